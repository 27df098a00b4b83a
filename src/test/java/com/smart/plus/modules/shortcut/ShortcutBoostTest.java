/*
 * Tests the home-screen boost shortcut: tapping it starts TransparentActivity with the icon's
 * bounds, which finishes at once and puts overlay windows on the window manager. One window is a
 * ring drawn over the icon; the other is a toast that shows the freed size or, after a recent
 * boost, only the boost text. Choreographer frames are paused, so every animation and timer moves
 * only when the idle helper advances the main looper in 16 ms steps. Memory is fixed at 4 GiB
 * total and 1 GiB free for every test, and the time of the last boost is kept in Prefs under
 * "short_clean_times".
 */
package com.smart.plus.modules.shortcut;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.plus.R;
import com.smart.plus.common.AppContext;
import com.smart.plus.modules.deepCleanAndUninstall.activity.UninstallAndCleanActivity;
import com.smart.plus.modules.settings.activity.FeedBookActivity;
import com.smart.plus.modules.shortcut.overlay.CleanToastView;
import com.smart.plus.utils.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShortcutBoostTest {

    @Before
    public void fourGigabytesOneFreeAndPausedFrames() {
        // Animations move only as the test moves the clock.
        ShadowChoreographer.setPaused(true);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4L << 30 is 4 GiB and 1L << 30 is 1 GiB, so 3 GiB count as in use.
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        shadowOf((ActivityManager) AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    private static View window(int id) {
        // Overlay windows are read from the shadow window manager. The first view with a matching
        // id is returned, and null means that window is not showing.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(AppContext.getContext().getSystemService(Context.WINDOW_SERVICE))).getViews();
        for (View view : views) {
            if (view.getId() == id) {
                return view;
            }
        }
        return null;
    }

    /** Starts the activity as the launcher's shortcut does, and waits for its worker. */
    private static TransparentActivity tap(Rect bounds) throws InterruptedException {
        Intent intent = new Intent(AppContext.getContext(), TransparentActivity.class).setAction(Intent.ACTION_MAIN);
        intent.setSourceBounds(bounds);
        TransparentActivity activity = Robolectric.buildActivity(TransparentActivity.class, intent).setup().get();
        // Setup returns before the activity's background work ends, so this polls up to 300 times
        // at 10 ms (3 s in all) until the private field "unit" is set.
        for (int i = 0; i < 300 && ReflectionHelpers.getField(activity, "unit") == null; i++) {
            Thread.sleep(10);
        }
        // The shortcut activity has no screen of its own and must already be finishing by the time
        // its work is done.
        assertTrue(activity.isFinishing());
        return activity;
    }

    /** Moves the clock frame by frame, as the paused frames need. */
    private static void idle(long ms) {
        // The clock advances in whole 16 ms steps, so the total rounds up to the next multiple of
        // 16; for example 3100 ms runs 194 steps, which is 3104 ms.
        for (long t = 0; t < ms; t += 16) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    @Test
    public void shortcutTapTurnsTheRingOverTheIconThenShowsTheFreedSize() throws Exception {
        // A screen of the app that is open closes.
        FeedBookActivity feedback = Robolectric.buildActivity(FeedBookActivity.class).setup().get();
        tap(new Rect(100, 300, 200, 400));
        assertTrue(feedback.isFinishing());
        RelativeLayout ring = (RelativeLayout) window(R.id.rlCutBack);
        View back = ring.findViewById(R.id.rl_back);
        // The ring is centred on the tapped icon: Rect(100, 300, 200, 400) has its centre at x
        // 150, and the back view's left margin plus half its width must land there within 1 px.
        assertEquals(150, ((RelativeLayout.LayoutParams) back.getLayoutParams()).leftMargin + back.getMeasuredWidth() / 2, 1);

        // After about 3.1 s the ring window is gone and the toast with the freed size has taken
        // its place.
        idle(3100);
        assertNull(window(R.id.rlCutBack));
        View toast = window(R.id.rl_click);
        String freed = ((TextView) toast.findViewById(R.id.tv_cleanNumber)).getText().toString();
        // The freed size must be a whole positive number of MB with no leading zero, such as "12
        // MB"; the message shows the actual text if it does not match.
        assertTrue(freed, freed.matches("[1-9]\\d* MB"));

        // Tapping the toast opens the clean-and-uninstall screen and removes the toast window.
        toast.performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UninstallAndCleanActivity.class.getName(), open.getComponent().getClassName());
        assertNull(window(R.id.rl_click));
    }

    @Test
    public void withinThirtySecondsOnlyTheBoostTextShowsAndWithoutBoundsNothingIsDrawn() throws Exception {
        // The first tap and the tap on its toast record a boost, so the second tap falls inside
        // the 30-second window.
        tap(new Rect(0, 0, 100, 100));
        idle(3100);
        window(R.id.rl_click).performClick();

        // A tap within 30 s of the last boost draws no ring and shows a toast with the size hidden
        // and only the boost text.
        tap(new Rect(0, 0, 100, 100));
        assertNull(window(R.id.rlCutBack));
        View toast = window(R.id.rl_click);
        assertEquals(View.GONE, toast.findViewById(R.id.tv_cleanNumber).getVisibility());
        assertEquals(AppContext.getContext().getString(R.string.boost_features), ((TextView) toast.findViewById(R.id.tv_text)).getText().toString());
        idle(5000);
        assertNull(window(R.id.rl_click));

        // A toast shown again after a dismiss stays its own five seconds.
        CleanToastView again = new CleanToastView(AppContext.getContext());
        again.setView(View.inflate(AppContext.getContext(), R.layout.layout_cleantoast_view, null));
        again.show();
        again.dismiss();
        // The toast is shown and dismissed, and the second show comes 3 s later; at 3 s after that
        // show it is still up.
        idle(3000);
        again.show();
        idle(3000);
        assertNotNull(window(R.id.rl_click));
        // A further 2.1 s, about 5.1 s after the second show, and the toast is gone. A timer left
        // over from the first show would instead have removed it after 2 s.
        idle(2100);
        assertNull(window(R.id.rl_click));

        // The app reads the wall clock: the last boost is put 31 s back.
        Prefs.putLong("short_clean_times", System.currentTimeMillis() - 31000);
        // Even though the last boost is now more than 30 s back, a tap without source bounds puts
        // up neither the ring nor the toast.
        tap(null);
        assertNull(window(R.id.rlCutBack));
        assertNull(window(R.id.rl_click));
    }
}
