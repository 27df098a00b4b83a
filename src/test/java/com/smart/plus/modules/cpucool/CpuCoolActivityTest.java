/*
 * Runs the CPU cooling screen twice against ten installed packages. The first run waits for icons
 * to appear and advances the main looper six seconds for the freeze and fall animation. It then
 * checks the time saved under cpu_cool_time and the result that the back view sets. The second run
 * starts right after the first, so it must read that stored time, show the already-optimized state
 * and set a different result when back is pressed.
 */
package com.smart.plus.modules.cpucool;

import static com.smart.plus.modules.storage.StorageFiles.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.plus.R;
import com.smart.plus.modules.cpucool.view.IceIconView;
import com.smart.plus.utils.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CpuCoolActivityTest {

    @Test
    public void iconsFreezeAndFallThenTheTimeIsStoredAndACoolWithinTenMinutesIsOptimal() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Ten packages are installed but eight icons are expected, so the icon row holds fewer
        // than the installed packages.
        for (int i = 0; i < 10; i++) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.ex.app" + i;
            shadowOf(context.getPackageManager()).installPackage(info);
        }
        CpuCoolActivity activity = start(context);
        LinearLayout icons = activity.findViewById(R.id.ll_icon);
        waitFor(() -> icons.getChildCount() > 0);
        assertEquals(8, icons.getChildCount());
        // Taken before the animation runs, so a stored time not smaller than this shows it was
        // written during this run.
        long before = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        IceIconView icon = (IceIconView) icons.getChildAt(0);
        assertEquals(View.VISIBLE, icon.getIceView().getVisibility());
        // A y above zero shows the icon has moved down from the top of its parent.
        assertTrue(icon.getY() > 0);
        assertTrue(Prefs.getLong("cpu_cool_time", 0L) >= before);
        assertEquals(context.getString(R.string.cpu_temperature_is_dropping), status(activity));
        activity.findViewById(R.id.ll_back).performClick();
        // Leaving through ll_back sets result code 1; the key event on the second screen gives 2.
        assertEquals(1, shadowOf(activity).getResultCode());

        CpuCoolActivity again = start(context);
        // Only seconds have passed since the stored time, well within the ten minutes in the test
        // name, so the screen opens already optimized.
        assertEquals(context.getString(R.string.just_optimized), status(again));
        assertEquals(View.VISIBLE, again.findViewById(R.id.iv_tick).getVisibility());
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(2, shadowOf(again).getResultCode());
    }

    private static CpuCoolActivity start(Context context) {
        return Robolectric.buildActivity(CpuCoolActivity.class, new Intent(context, CpuCoolActivity.class)).setup().get();
    }

    private static String status(CpuCoolActivity activity) {
        TextView text = activity.findViewById(R.id.tv_cpu_cool);
        // Visibility is asserted here too, so an invisible text fails even when it holds the right
        // string.
        assertEquals(View.VISIBLE, text.getVisibility());
        return text.getText().toString();
    }
}
