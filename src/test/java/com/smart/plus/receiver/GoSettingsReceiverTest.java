/*
 * Checks that the settings broadcast, sent while the launcher activity is stopped, starts
 * MainActivity in a new task, and that the resumed activity shows its panel popup. The activity is
 * driven through Robolectric's ActivityController: set up, paused and stopped, then restarted and
 * handed the captured start intent. This hands the intent to the instance already running. The
 * main looper is idled after the broadcast so the receiver runs before the started activity is
 * read.
 */
package com.smart.plus.receiver;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.PopupWindow;

import com.smart.plus.R;
import com.smart.plus.modules.mainpage.Launcher;
import com.smart.plus.modules.mainpage.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GoSettingsReceiverTest {

    @Test
    public void theSettingsBroadcastBringsTheLauncherUpWithItsPanelOpen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
        // Stopped, so the launcher is in the background when the broadcast arrives.
        launcher.pause().stop();

        // setPackage limits the broadcast to this app's own receivers.
        app.sendBroadcast(new Intent("com.zms.catwords.gosettings").setPackage(app.getPackageName()));
        shadowOf(getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
        // The activity is started from a receiver's context rather than from an activity, and
        // Android requires FLAG_ACTIVITY_NEW_TASK for that.
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // singleTask: the running launcher starts again and is handed the intent
        launcher.restart().newIntent(start).resume();
        // The latest popup the app showed is taken to be the panel, and its content must hold the
        // rl_basic view.
        PopupWindow panel = shadowOf(app).getLatestPopupWindow();
        assertTrue(panel.isShowing());
        assertNotNull(panel.getContentView().findViewById(R.id.rl_basic));
        Launcher.awaitScans();
    }
}
