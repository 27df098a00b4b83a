/*
 * Drives the notification-access screen under the Robolectric runner and checks the floating guide
 * window it leaves behind. setUp clears the database singletons, the dispatcher and the guide
 * window, then withdraws notification access, so each test starts with access denied. The first
 * test follows the full path. The tinted screen shows its button after a delay, and the button
 * opens listener settings and finishes the screen. The guide then animates, granting access leads
 * to the clean screen opening, and a tap on the guide removes it. The second test checks that
 * showing the guide twice leaves only one window.
 */
package com.calrarix.notification.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.calrarix.notification.sdk.util.TipWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NotifPermissionActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        NotifTestSupport.resetSingletons();
        // Cleared as well as the database singletons, so a dispatcher or guide kept from an
        // earlier test is not reused.
        NotifTestSupport.clear(NotifDispatcher.class, "instance");
        NotifTestSupport.clear(TipWindow.class, "instance");
        app = RuntimeEnvironment.getApplication();
        // Access starts withdrawn; the first test grants it midway to trigger the clean screen.
        NotifTestSupport.setNotificationAccess(false);
    }

    /**
     * The guide overlay among the windows on screen, or null.
     */
    private View guide() {
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The shadow window manager lists every view added to the window manager; the guide is the
        // one that contains the rlRoot id.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view.findViewById(ResourceIds.id.rlRoot) != null) {
                return view;
            }
        }
        return null;
    }

    @Test
    public void theButtonOpensListenerSettingsWithTheGuideAndGrantingAccessOpensTheCleanScreen() throws Exception {
        Intent intent = new Intent(app, NotifPermissionActivity.class);
        intent.putExtra("colorId", "#FF1A75DE");
        NotifPermissionActivity activity = Robolectric.buildActivity(NotifPermissionActivity.class, intent).setup().get();
        // The colorId string is parsed as ARGB into the background ColorDrawable, so the same hex
        // value is expected back as an int.
        assertEquals(0xFF1A75DE, ((ColorDrawable) activity.findViewById(ResourceIds.id.bgLayout).getBackground()).getColor());

        View button = activity.findViewById(ResourceIds.id.btnActive);
        // The button is expected visible and fully opaque only after about four seconds of
        // main-looper time, so the clock is advanced rather than waited on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(1f, button.getAlpha(), 0f);

        button.performClick();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
        View guide = guide();
        assertNotNull(guide);

        // Three more seconds let the guide's animation reach the frame that shows the switch
        // turned on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View guest = guide.findViewById(ResourceIds.id.ivGuest);
        assertEquals(ResourceIds.drawable.switch_on_img_92, shadowOf(guest.getBackground()).getCreatedFromResId());

        // Access changes only through the secure setting, so waitFor keeps running the main looper
        // until some code notices and queues an activity start.
        NotifTestSupport.setNotificationAccess(true);
        NotifTestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(NotifCLeanActivity.class.getName(), opened.getComponent().getClassName());
        // The clean screen receives two colours as a string array, not the single colour this
        // screen was given.
        assertArrayEquals(new String[]{"#FF4592EA", "#FF1A75DE"}, opened.getStringArrayExtra("colorId"));

        // A click on the guide's own root dismisses it, after which no window contains rlRoot.
        guide.performClick();
        assertNull(guide());
    }

    @Test
    public void aGuideShownAgainReplacesTheFirstSoOneTapClosesIt() throws Exception {
        // Two show calls on the one instance; a single click must then leave no guide, so the
        // second show may not stack a second window.
        TipWindow.getInstance().show();
        TipWindow.getInstance().show();

        guide().performClick();
        assertNull(guide());
    }
}
