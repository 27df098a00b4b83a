/*
 * Tests the basic-info screen by reaching it the way a user would: it starts the launcher, opens
 * the settings popup from the menu button, taps its basic-info row, and builds the activity from
 * the intent that tap fired. The launcher controller and the popup are kept in fields so the boost
 * test can later restart the launcher, hand it the returned intent and check that the popup
 * closed. The default time zone is changed before each test and put back afterwards. Intents are
 * read from the application's queue of started activities, so each read consumes the oldest one
 * not yet taken.
 */
package com.smart.plus.modules.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.smart.plus.R;
import com.smart.plus.modules.cpucool.CpuCoolActivity;
import com.smart.plus.modules.mainpage.Launcher;
import com.smart.plus.modules.mainpage.MainLooper;
import com.smart.plus.modules.mainpage.activity.MainActivity;
import com.smart.plus.modules.storage.RamActivity;
import com.smart.plus.modules.storage.StorageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class BasicInfoActivityTest {

    /**
     * The launcher is kept as a controller, not an activity, so the boost test can run it through
     * restart, new intent and resume.
     */
    private ActivityController<MainActivity> launcher;
    /**
     * This is the popup that is still showing when the info screen opens; the boost test checks
     * that it closes once the launcher gets its intent.
     */
    private PopupWindow panel;
    private BasicInfoActivity info;
    private final TimeZone zone = TimeZone.getDefault();

    /**
     * Opened from the launcher's settings panel, which stays up behind it, in a zone 5.5 h east,
     * before the phone-state permission is granted.
     */
    @Before
    public void openFromTheSettingsPanel() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
        Launcher.device();
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        launcher = Launcher.start();
        launcher.get().findViewById(R.id.menu_btn).performClick();
        panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        panel.getContentView().findViewById(R.id.rl_basic).performClick();
        // The launcher pauses before the info screen is set up and stops only after it, in the
        // order a real switch between activities runs its callbacks.
        launcher.pause();
        // The activity is built from the intent that the rl_basic click queued, not from a fresh
        // one, so it receives whatever extras the panel sent.
        info = Robolectric.buildActivity(BasicInfoActivity.class, started()).setup().get();
        launcher.stop();
    }

    @After
    public void restoreZone() throws Exception {
        TimeZone.setDefault(zone);
        // This runs after the zone is restored, so a test that fails still waits here before the
        // next test starts.
        Launcher.awaitScans();
    }

    /**
     * Each call removes the intent it returns, so two calls give two different starts; callers
     * must read them in the order the clicks fired them.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private String text(int id) {
        return ((TextView) info.findViewById(id)).getText().toString();
    }

    @Test
    public void itShowsTheDevicesValuesAndItsButtonsOpenTheirScreens() throws Exception {
        // The RAM line is filled later than the other fields, so the looper runs for up to 5000 ms
        // until it has text, and only then are the fields checked.
        assertTrue(MainLooper.idleUntil(() -> !text(R.id.tv_ram_use).isEmpty(), 5000));
        assertEquals(Build.MANUFACTURER, text(R.id.tv_manufacturer));
        assertEquals(Build.MODEL, text(R.id.tv_model));
        assertEquals(Build.VERSION.RELEASE, text(R.id.tv_version));
        assertEquals(Locale.getDefault().getLanguage(), text(R.id.tv_language));
        long up = SystemClock.elapsedRealtime() / 1000;
        // Hours are not wrapped at 24: for example 90061 s gives 25 hours, 1 minute and 1 second,
        // shown as "25:01:01".
        assertEquals(String.format(Locale.US, "%02d:%02d:%02d", up / 3600, up / 60 % 60, up % 60), text(R.id.tv_UpTime));
        assertEquals(Runtime.getRuntime().availableProcessors() + "", text(R.id.tv_cpu_cores));
        // The expected status text ends with a space, so the screen must produce exactly that
        // trailing space.
        assertEquals("Discharging ", text(R.id.tv_status));
        assertEquals("80%", text(R.id.tv_level));
        assertEquals("60°C/140℉", text(R.id.tv_temperature));
        assertEquals("3800mV", text(R.id.tv_voltage));
        assertEquals("Li-ion", text(R.id.tv_technology));
        DisplayMetrics screen = info.getResources().getDisplayMetrics();
        // Width and height are joined by "* ", with a space only after the star; for example 480
        // and 800 give "480* 800".
        assertEquals(screen.widthPixels + "* " + screen.heightPixels, text(R.id.tv_resolution));
        assertTrue(text(R.id.tv_screen_size).endsWith(" inch"));
        // 3 GB used of 4 GB, of both storage and RAM
        assertEquals(Formatter.formatFileSize(info, 3 * Launcher.GB), text(R.id.tv_stroage_use));
        assertEquals("/" + Formatter.formatFileSize(info, 4 * Launcher.GB), text(R.id.tv_storage_nouse));
        // Both bars hold the used share as a percentage: 3 GB of 4 GB is 3/4, which is 75.
        assertEquals(75, ((ProgressBar) info.findViewById(R.id.pro_storage)).getProgress());
        assertEquals(Formatter.formatFileSize(info, 3 * Launcher.GB), text(R.id.tv_ram_use));
        assertEquals(75, ((ProgressBar) info.findViewById(R.id.pro_ram)).getProgress());

        info.findViewById(R.id.btn_clean).performClick();
        assertEquals(StorageActivity.class.getName(), started().getComponent().getClassName());
        info.findViewById(R.id.btn_cool_down).performClick();
        assertEquals(CpuCoolActivity.class.getName(), started().getComponent().getClassName());
        // The title row works as a back control and finishes the screen.
        info.findViewById(R.id.rl_title).performClick();
        assertTrue(info.isFinishing());
    }

    @Test
    public void theUptimeCountsItsHoursPastADay() {
        // Moving the clock 25 hours ahead pushes the hours field past 24, which checks that the
        // hours are not reduced to a single day.
        ShadowSystemClock.advanceBy(Duration.ofHours(25));
        shadowOf(Looper.getMainLooper()).idle();
        long up = SystemClock.elapsedRealtime() / 1000;
        assertEquals(String.format(Locale.US, "%02d:%02d:%02d", up / 3600, up / 60 % 60, up % 60), text(R.id.tv_UpTime));
    }

    @Test
    public void boostBringsTheLauncherToTheRamPageWhichBoosts() throws Exception {
        info.findViewById(R.id.btn_boost).performClick();
        assertTrue(info.isFinishing());
        Intent back = started();
        // The default of 0 makes the check fail when the extra is missing, so only an explicit
        // value of 1 passes.
        assertEquals(1, back.getIntExtra("from_where_activity", 0));

        // singleTask: the running launcher starts again and is handed the intent
        launcher.restart().newIntent(back).resume();
        // The popup that was left open behind the info screen must be closed by the time the
        // launcher has handled the returned intent.
        assertFalse(panel.isShowing());
        assertEquals(1, ((ViewPager) launcher.get().findViewById(R.id.viewpager)).getCurrentItem());
        // The RAM screen is started for a result some time after resume, so the looper keeps
        // running until the launcher's next started-for-result intent names RamActivity.
        assertTrue(MainLooper.runUntil(() -> RamActivity.class.getName().equals(
                shadowOf(launcher.get()).peekNextStartedActivityForResult().intent.getComponent().getClassName())));
    }
}
