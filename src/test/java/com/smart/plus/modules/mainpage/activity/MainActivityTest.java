/*
 * Runs MainActivity on the device from Launcher. Every test builds the device and starts the
 * launcher, and afterwards waits for its scans so background work cannot spill into the next test.
 * The tests drive the ViewPager of Storage, RAM and CPU pages through drags, title clicks, swipes
 * and returned results. They also drive the menu popup's update check, switches, rating stars and
 * shortcut row. Results are delivered between stop and restart, and started activities are taken
 * off Robolectric's queue one at a time in the order the code starts them.
 */
package com.smart.plus.modules.mainpage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.format.Formatter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calrarix.audience.unionsdk.UnionSdk;
import com.calrarix.notification.sdk.NotifDispatcher;
import com.calrarix.notification.sdk.NotifPermissionActivity;
import com.calrarix.notification.sdk.NotifTestSupport;
import com.smart.plus.R;
import com.smart.plus.modules.cpucool.CpuCoolActivity;
import com.smart.plus.modules.deepCleanAndUninstall.activity.UninstallAndCleanActivity;
import com.smart.plus.modules.mainpage.Launcher;
import com.smart.plus.modules.mainpage.MainLooper;
import com.smart.plus.modules.settings.activity.FeedBookActivity;
import com.smart.plus.modules.shortcut.ShortcutManager;
import com.smart.plus.modules.shortcut.TransparentActivity;
import com.smart.plus.modules.storage.RamActivity;
import com.smart.plus.modules.storage.StorageActivity;
import com.smart.plus.util.GradientColors;
import com.smart.plus.utils.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Kept beside the activity so tests can drive its lifecycle, for example
     * pause().stop().restart().resume(), and watch the pages reload.
     */
    private ActivityController<MainActivity> launcher;
    private MainActivity main;
    private ViewPager pager;

    @Before
    public void startOnTheDevice() throws Exception {
        Launcher.device();
        launcher = Launcher.start();
        main = launcher.get();
        pager = (ViewPager) main.findViewById(R.id.viewpager);
    }

    @After
    public void awaitTheScans() throws Exception {
        Launcher.awaitScans();
    }

    /**
     * Throws a ClassCastException if the view with that id is not a TextView.
     */
    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static Intent started() {
        // Takes the oldest started activity off the queue, or returns null when there is none;
        // tests use the null to assert that nothing opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Depth-first in child order, stopping at each TextView, so the list follows the strip's
     * titles from left to right: Storage, RAM, CPU.
     */
    private static void collectTitles(View view, List<TextView> titles) {
        if (view instanceof TextView) {
            titles.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTitles(((ViewGroup) view).getChildAt(i), titles);
            }
        }
    }

    /** The selected page's title is white and centred over the strip; the others are dimmed. */
    private static void assertSelectedTitle(View magic, List<TextView> titles, int index) {
        for (int i = 0; i < titles.size(); i++) {
            // Unselected titles are white at alpha 0xaa, so they differ from the selected title
            // only in alpha.
            assertEquals(Color.parseColor(i == index ? "#ffffff" : "#aaffffff"), titles.get(i).getCurrentTextColor());
        }
        TextView title = titles.get(index);
        // The strip is the title's great-grandparent, the container that scrolls.
        View strip = (View) title.getParent().getParent().getParent();
        // The title's midpoint must equal the strip's scroll plus half the magic view's width,
        // within 1 px. With a 480 px magic view and scroll 0, the midpoint must lie between 239
        // and 241.
        assertEquals((title.getLeft() + title.getRight()) / 2, strip.getScrollX() + magic.getWidth() / 2, 1);
    }

    /** The start: run alone, it prints what the launcher shows. */
    @Test
    public void theLauncherComesUpWithItsThreePagesUnderTheTitleStrip() throws Exception {
        // The manifest's launch intent must resolve to MainActivity, which shows the test starts
        // the same activity Android would.
        Intent launch = main.getPackageManager().getLaunchIntentForPackage(main.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        List<TextView> titles = new ArrayList<>();
        collectTitles(main.findViewById(R.id.magic), titles);
        List<String> shown = new ArrayList<>();
        for (TextView title : titles) {
            shown.add(title.getText().toString());
        }
        System.out.println("Launcher up, pages: " + shown);
        assertEquals("[Storage, RAM, CPU]", shown.toString());
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertSelectedTitle(main.findViewById(R.id.magic), titles, 0);

        // half way from storage to RAM the background is between their colours, and so are the
        // two titles
        pager.beginFakeDrag();
        // A negative drag of half the pager's width moves the content left, halfway toward page 1.
        pager.fakeDragBy(-pager.getWidth() / 2f);
        int top = ((GradientDrawable) main.findViewById(R.id.rl_back).getBackground()).getColors()[0];
        int from = Color.parseColor(GradientColors.STORAGE[0]);
        int to = Color.parseColor(GradientColors.NORMAL[0]);
        // Passes only while STORAGE's first colour has more red than NORMAL's; the halfway value
        // must lie strictly between the two.
        assertTrue(Color.red(top) < Color.red(from) && Color.red(top) > Color.red(to));
        // Halfway, both titles have faded to the same colour, which is not yet white.
        assertEquals(titles.get(0).getCurrentTextColor(), titles.get(1).getCurrentTextColor());
        assertNotEquals(Color.WHITE, titles.get(0).getCurrentTextColor());
        pager.endFakeDrag();

        titles.get(2).performClick();
        // One second of looper time lets the pager's scroll settle on the clicked page.
        MainLooper.runFor(1000);
        assertEquals(2, pager.getCurrentItem());
    }

    private void swipe(float dx, float dy) {
        // A down and an up 50 ms apart from (200, 400), with no move events between; swipe(0,
        // -100) is a 100 px flick upward.
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 400, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 200 + dx, 400 + dy, 0));
    }

    @Test
    public void aSwipeUpOpensThePagesScreenWithThePagesColour() throws Exception {
        // On page 0 an upward swipe opens StorageActivity.
        swipe(0, -100);
        assertEquals(StorageActivity.class.getName(), started().getComponent().getClassName());
        // too short, or more sideways than up: nothing opens
        swipe(0, -10);
        // -10 is too short, and -120 across against -100 up is more sideways than up. The single
        // null check covers both swipes, since neither started anything.
        swipe(-120, -100);
        assertNull(started());

        // 75 % of the RAM used reads 79 to 83 before the jitter, the medium level, once the page is left
        pager.setCurrentItem(1);
        assertTrue(MainLooper.runUntil(() -> !text(R.id.tv_ram_percent).isEmpty()));
        pager.setCurrentItem(0);
        MainLooper.runFor(1000);
        // The medium level tints the rocket with the cpuHighColor resource in SRC_IN mode.
        int medium = main.getResources().getColor(R.color.cpuHighColor);
        assertEquals(new PorterDuffColorFilter(medium, PorterDuff.Mode.SRC_IN), ((ImageView) main.findViewById(R.id.rocketIv)).getColorFilter());
        pager.setCurrentItem(1);
        MainLooper.runFor(1000);
        swipe(0, -100);
        Intent clean = started();
        assertEquals(UninstallAndCleanActivity.class.getName(), clean.getComponent().getClassName());
        // from_activity_color carries 1 when the clean screen is opened from the RAM page.
        assertEquals(1, clean.getIntExtra("from_activity_color", -1));
    }

    @Test
    public void theStoragePageShowsTheScannedSizesAndItsAppsAndOpensStorage() throws Exception {
        // Waits for the storage scan to write its first size, then gives the counting animations
        // three more seconds.
        assertTrue(MainLooper.runUntil(() -> !text(R.id.free_tv_unit).isEmpty()));
        MainLooper.runFor(3000);
        // Free space is the 1 GB registered in Launcher.device.
        assertEquals(Formatter.formatFileSize(main, Launcher.GB), text(R.id.free_tv_unit));
        View ring = main.findViewById(R.id.progressCircle);
        // Read by reflection from the ring's private fields usedText and items, so renaming those
        // fields breaks this test. Used space is the 4 GB total less 1 GB free.
        assertEquals(Formatter.formatFileSize(main, 3 * Launcher.GB), ReflectionHelpers.getField(ring, "usedText"));
        assertEquals(4, ReflectionHelpers.<List<?>>getField(ring, "items").size());
        for (int id : new int[]{R.id.apps_tv_unit, R.id.media_tv_unit, R.id.system_tv_unit}) {
            // Matches formatted sizes such as 12 MB or 1,5 GB: digits with dot or comma, a space,
            // then B with an optional k, M or G.
            assertTrue(text(id).matches("[\\d.,]+ [kMG]?B"));
        }
        // five of the six apps and the "..." after them
        ViewGroup icons = (ViewGroup) main.findViewById(R.id.app_container);
        // Six children: five app icons plus the "..." label, which sits at child 0.
        assertEquals(6, icons.getChildCount());
        assertEquals("...", ((TextView) icons.getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.clean_img).getVisibility());

        // A click on the icon container itself opens the storage screen.
        icons.performClick();
        assertEquals(StorageActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void theStorageRingCountsTheAppsDataAndTheSystemPartition() throws Exception {
        // six apps of 10 MB data each, and a system partition of 2 GB beside the 4 GB
        PackageManager pm = main.getPackageManager();
        // Each app gets 10 MB (10 << 20 bytes) of data through the package manager shadow, which
        // the page's size query then reports.
        for (int i = 0; i < 6; i++) {
            PackageStats stats = new PackageStats("com.example.app" + i);
            stats.dataSize = 10L << 20;
            shadowOf(pm).addPackage(pm.getPackageInfo(stats.packageName, 0), stats);
        }
        // 2^19 blocks of 4096 bytes make a 2 GB system partition with nothing free.
        ShadowStatFs.registerStats(Environment.getRootDirectory(), 1 << 19, 0, 0);
        // Pause and resume make the page scan again with the new stats.
        launcher.pause().resume();
        String system = Formatter.formatFileSize(main, 2 * Launcher.GB);
        assertTrue(MainLooper.runUntil(() -> system.equals(text(R.id.system_tv_unit))));
        // Six apps at 10 MB each give 60 MB.
        assertEquals(Formatter.formatFileSize(main, 60L << 20), text(R.id.apps_tv_unit));
        // 6 GB less 1 GB free, the system and the apps' data
        assertEquals(Formatter.formatFileSize(main, 3 * Launcher.GB - (60L << 20)), text(R.id.media_tv_unit));
    }

    private int figure(int id) {
        // Drops the degree sign and parses the rest. Empty text throws, which is why tests wait
        // for the text before reading it.
        return Integer.parseInt(text(id).replace("°", ""));
    }

    private Rect inWindow(int id) {
        View view = main.findViewById(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Window coordinates, so rectangles of views under different parents can be compared.
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    @Test
    public void theRamPageTicksAndTheRocketsBoostTakesTheResult() throws Exception {
        pager.setCurrentItem(1);
        assertTrue(MainLooper.runUntil(() -> !text(R.id.tv_ram_percent).isEmpty()));
        // 75 % used shows as 79 to 92
        assertTrue(figure(R.id.tv_ram_percent) >= 79 && figure(R.id.tv_ram_percent) <= 92);
        // the rocket block rests in a slot of its own, clear of the figure and its line
        assertFalse(Rect.intersects(inWindow(R.id.rocketBg), inWindow(R.id.tv_ram_percent)));
        // Rect.intersects uses strict bounds, so edges that only touch still pass; both checks
        // rely on layout having run.
        assertFalse(Rect.intersects(inWindow(R.id.rocketBg), inWindow(R.id.tvAppSize)));

        main.findViewById(R.id.rocketIv).performClick();
        // The rocket plays for up to three seconds before RamActivity is started for a result.
        MainLooper.runFor(3000);
        ShadowActivity.IntentForResult boost = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RamActivity.class.getName(), boost.intent.getComponent().getClassName());
        // The size extra carries a formatted amount in GB.
        assertTrue(boost.intent.getStringExtra("size").endsWith(" GB"));

        // cleaned: the figure drops to 44..66 and keeps ticking; Android hands an app of target
        // SDK 25 its result before onRestart
        launcher.pause().stop();
        // Result code 3 is the cleaned case, delivered while the activity is stopped.
        shadowOf(main).receiveResult(boost.intent, 3, null);
        launcher.restart().resume();
        MainLooper.runFor(2500);
        // After 2.5 s of ticking the figure is at most 66.
        assertTrue(figure(R.id.tv_ram_percent) <= 66);
        // The rocket is fully opaque again after the boost.
        assertEquals(1f, main.findViewById(R.id.rocketIv).getAlpha(), 0f);
        // left and opened again later, the page loads afresh and ticks: 75 % used again
        launcher.pause().stop().restart().resume();
        assertTrue(MainLooper.runUntil(() -> figure(R.id.tv_ram_percent) >= 79));

        // already optimal: the stopped figure starts again
        main.findViewById(R.id.rocketIv).performClick();
        MainLooper.runFor(3000);
        boost = shadowOf(main).getNextStartedActivityForResult();
        ((TextView) main.findViewById(R.id.tv_ram_percent)).setText("");
        launcher.pause().stop();
        // Result code 2 is the already-optimal case. The figure was cleared just before, so the
        // wait below passes only once the page writes the figure again.
        shadowOf(main).receiveResult(boost.intent, 2, null);
        launcher.restart().resume();
        assertTrue(MainLooper.runUntil(() -> !text(R.id.tv_ram_percent).isEmpty()));
    }

    @Test
    public void theCpuPageShowsTheTemperatureAndTheCoolDownLowersIt() throws Exception {
        pager.setCurrentItem(2);
        // Waits until the figure differs from 45 before reading it.
        assertTrue(MainLooper.runUntil(() -> figure(R.id.tv_cpu_temperature) != 45));
        // the battery's 60 °C reads 64..68, and so do the highest and lowest so far
        int hot = figure(R.id.tv_cpu_temperature);
        assertTrue(hot >= 64 && hot <= 68);
        // Highest and lowest stay within the same 64 to 68 band and bracket the current figure.
        assertTrue(figure(R.id.tv_highest) >= hot && figure(R.id.tv_highest) <= 68);
        assertTrue(figure(R.id.tv_lowest) <= hot && figure(R.id.tv_lowest) >= 64);

        main.findViewById(R.id.iv_cool_btn).performClick();
        // The cool button starts CpuCoolActivity for a result at once, with no animation to wait
        // out.
        ShadowActivity.IntentForResult cool = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CpuCoolActivity.class.getName(), cool.intent.getComponent().getClassName());
        launcher.pause().stop();
        // Result code 1 after the cool-down. The figure reads 46 to 49 straight after resume, and
        // the background's top colour returns to NORMAL's.
        shadowOf(main).receiveResult(cool.intent, 1, null);
        launcher.restart().resume();
        int cooled = figure(R.id.tv_cpu_temperature);
        assertTrue(cooled >= 46 && cooled <= 49);
        int top = ((GradientDrawable) main.findViewById(R.id.rl_back).getBackground()).getColors()[0];
        assertEquals(Color.parseColor(GradientColors.NORMAL[0]), top);
    }

    @Test
    public void forTenMinutesAfterACoolDownTheCpuPageReads46To50() throws Exception {
        // Stamping cpu_cool_time with the current time puts the page inside the ten minutes after
        // a cool-down.
        Prefs.putLong("cpu_cool_time", System.currentTimeMillis());
        pager.setCurrentItem(2);
        assertTrue(MainLooper.runUntil(() -> figure(R.id.tv_cpu_temperature) != 45));
        int cool = figure(R.id.tv_cpu_temperature);
        assertTrue(cool >= 46 && cool <= 50);
    }

    private View openPanel() {
        // Opens the menu popup; the latest popup window must be showing, and its content view is
        // returned.
        main.findViewById(R.id.menu_btn).performClick();
        PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(panel.isShowing());
        return panel.getContentView();
    }

    @Test
    public void theUpdateCheckAsksTheServerAndAnswersOnTheMainThread() throws Exception {
        // The installed versionCode is the baseline: one above it means an update is offered,
        // equal to it means up to date.
        int installed = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionCode;
        // The server takes a free port (0) and serves as the proxy, so the check's HTTP request
        // reaches it.
        StandInServer server = StandInServer.start(0).useAsProxy();
        try {
            View row = openPanel().findViewById(R.id.rl_update);
            server.setLatestVersionCode(installed + 1);
            row.performClick();
            // The row stays disabled while the request runs and is enabled again once the answer
            // is handled.
            assertFalse(row.isEnabled());
            // idleUntil rather than runFor, because the answer arrives on another thread and posts
            // back; it waits up to 10 s of real time.
            assertTrue(MainLooper.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 10000));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(main.getString(R.string.update), ((TextView) dialog.findViewById(R.id.tv_update_title)).getText().toString());
            assertTrue(row.isEnabled());
            dialog.findViewById(R.id.btn_update_confirm).performClick();
            // Confirm opens the store page for the app's package and closes the dialog.
            assertEquals("market://details?id=com.smart.plus", started().getDataString());
            assertFalse(dialog.isShowing());

            server.setLatestVersionCode(installed);
            row.performClick();
            String upToDate = main.getString(R.string.upadatemessage);
            assertTrue(MainLooper.idleUntil(() -> upToDate.equals(ShadowToast.getTextOfLatestToast()), 10000));

            // with no version to give, the server answers ret 500
            server.setLatestVersionCode(-1);
            // With -1 the server answers ret 500, which shows the network error toast.
            row.performClick();
            String error = main.getString(R.string.errorihttp);
            assertTrue(MainLooper.idleUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()), 10000));
            assertTrue(row.isEnabled());

            // no answer at all: the error too
            int port = server.port();
            // The server is stopped and the proxy properties are pointed at its now-closed port,
            // so the request finds nothing listening.
            server.stop();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(port));
            // Clears the earlier error toast, so the wait below can pass only on a new one.
            ShadowToast.reset();
            row.performClick();
            assertTrue(MainLooper.idleUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()), 10000));
            assertTrue(row.isEnabled());
        } finally {
            server.stop();
        }
    }

    @Test
    public void withoutNetworkTheUpdateCheckShowsTheErrorAtOnce() {
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the check shows the error toast without making a request, so no
        // looper run is needed.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        View row = openPanel().findViewById(R.id.rl_update);
        row.performClick();
        assertEquals(main.getString(R.string.errorihttp), ShadowToast.getTextOfLatestToast());
        assertTrue(row.isEnabled());
    }

    private static int icon(View panel, int id) {
        // The resource id the image's drawable was created from, which tells a switch's or star's
        // state.
        return shadowOf(((ImageView) panel.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void thePanelsRowsOpenTheirScreens() throws Exception {
        View panel = openPanel();
        // A second menu click while the panel is open, then openPanel clicks again. Getting the
        // same content view back shows the panel is kept, not rebuilt.
        main.findViewById(R.id.menu_btn).performClick();
        assertSame(panel, openPanel());

        panel.findViewById(R.id.rl_feedbook).performClick();
        assertEquals(FeedBookActivity.class.getName(), started().getComponent().getClassName());
        // Clears the notification library's singletons, including NotifDispatcher's static
        // instance field, before the quiet row opens the notification permission screen.
        NotifTestSupport.resetSingletons();
        NotifTestSupport.clear(NotifDispatcher.class, "instance");
        panel.findViewById(R.id.rl_quiet).performClick();
        assertEquals(NotifPermissionActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void theSwitchesKeepTheirStateWhenThePanelOpensAgainAndFiveStarsOpenTheStore() throws Exception {
        View panel = openPanel();
        // The memory switch starts off.
        assertEquals(R.drawable.close_switch_btn_94, icon(panel, R.id.iv_memory_open));
        panel.findViewById(R.id.iv_memory_open).performClick();
        panel.findViewById(R.id.iv_charge_open).performClick();
        // Each switch click turns its feature on in UnionSdk.
        assertTrue(UnionSdk.isMemoryCleanEnabled());
        assertTrue(UnionSdk.isChargeEnabled());

        panel.findViewById(R.id.ivStar3).performClick();
        // Three stars colour stars up to the third yellow, leave the fourth grey and open nothing.
        assertEquals(R.drawable.star_y_ico_44, icon(panel, R.id.ivStar3));
        assertEquals(R.drawable.star_g_ico_44, icon(panel, R.id.ivStar4));
        assertNull(started());
        panel.findViewById(R.id.ivStar5).performClick();
        // Five stars open an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, started().getAction());

        // the panel stays while the store is in front, and closes when the screen is left otherwise;
        // opened again, it shows both switches on
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // A full stop and restart while the popup shows leaves it showing.
        launcher.pause().stop().restart().resume();
        assertTrue(popup.isShowing());
        launcher.pause().stop();
        assertFalse(popup.isShowing());
        launcher.restart().resume();
        panel = openPanel();
        assertEquals(R.drawable.open_switch_btn_94, icon(panel, R.id.iv_memory_open));
        assertEquals(R.drawable.open_switch_btn_94, icon(panel, R.id.iv_charge_open));
    }

    @Test
    public void createShortcutInTheSettingsPanelPutsTheBoostOnTheHomeScreen() {
        openPanel().findViewById(R.id.rl_create).performClick();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last two broadcasts: an uninstall comes just before the install, and both carry an
        // equal shortcut intent.
        Intent remove = sent.get(sent.size() - 2);
        Intent install = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT", remove.getAction());
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        assertEquals("Smart Plus", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(TransparentActivity.class.getName(), shortcut.getComponent().getClassName());
        // filterEquals compares action, data, type, class, package and categories, but not extras.
        assertTrue(shortcut.filterEquals(remove.<Intent>getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)));
        Intent.ShortcutIconResource icon = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertEquals("com.smart.plus:mipmap/ic_launcher", icon.resourceName);
        // ShortcutManager records that the shortcut has been made.
        assertTrue(ShortcutManager.getInstance().hasShortcut());
        assertEquals("Create Shortcut Success", ShadowToast.getTextOfLatestToast());
    }
}
