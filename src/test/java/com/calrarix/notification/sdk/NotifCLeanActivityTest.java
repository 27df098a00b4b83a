/*
 * Opens NotifCLeanActivity the way the app does, through NotifDispatcher.openTarget with
 * notification access granted. Before that, it starts the ad SDK with a per-test banner and result
 * network and stores three notifications for two apps. Assertions read the screen through view
 * ids, fresh adapter rows and showsText. Animations are stepped by hand: after cleanAll pauses the
 * Choreographer, idle moves the main looper on 10 ms at a time, and the timings asserted come from
 * those steps. The result page is settled by 2 s, the ad slot by 4 s and the gif appears by 5 s.
 */
package com.calrarix.notification.sdk;

import static com.calrarix.audience.unionsdk.UnionSdkTestSupport.showsText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrarix.audience.unionsdk.UnionSdkTestSupport;
import com.calrarix.audience.unionsdk.view.BannerAdView;
import com.calrarix.notification.sdk.data.DatabaseManager;
import com.calrarix.notification.sdk.util.NotifUtils;
import com.calrarix.notification.sdk.view.CleanEndAdView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.NativeExpressAdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The clean screen as the app opens it: grouped notifications, dismissal and live refresh, clean
 * all with the result page, and its two ad slots filled by the ad SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class NotifCLeanActivityTest {

    /**
     * The first colour is the screen's solid background and the one handed on to the settings
     * screen; both colours make up the result page gradient.
     */
    private static final String[] COLORS = {"#FF4592EA", "#FF1A75DE"};
    private static final String CHAT = "com.example.chat";
    private static final String MAIL = "com.example.mail";

    private Application app;
    private DatabaseManager database;
    private NotifCLeanActivity activity;
    private ListView list;

    @After
    public void tearDown() {
        UnionSdkTestSupport.stop();
    }

    /**
     * The ad SDK started with one network for the banner and one for the result slot (none: no
     * config for it), the networks' fill handed over, two selected apps with stored notifications,
     * and the clean screen opened as the app opens it.
     */
    private void open(String bannerNetwork, String resultNetwork, Runnable fill) throws Exception {
        // Notification singletons and the dispatcher instance are cleared first, so both bind to
        // this test's application.
        NotifTestSupport.resetSingletons();
        NotifTestSupport.clear(NotifDispatcher.class, "instance");
        // For example, open("admob", null, ...) gives
        // {"notification_banner_adconfig":{"flows":[{"key":"b","type":"admob"}]}}, leaving the
        // result slot with no config.
        app = UnionSdkTestSupport.start("{\"notification_banner_adconfig\":{\"flows\":[{\"key\":\"b\",\"type\":\""
                + bannerNetwork + "\"}]}" + (resultNetwork == null ? "}" : ",\"notification_result_adconfig\":"
                + "{\"flows\":[{\"key\":\"r\",\"type\":\"" + resultNetwork + "\"}]}}"));
        // Runs after start, because start resets the ad sources to no fill and would wipe anything
        // served before it.
        fill.run();
        database = DatabaseManager.getInstance(app);
        NotifTestSupport.installLaunchable(CHAT, "Chat");
        NotifTestSupport.installLaunchable(MAIL, "Mail");
        // Chat gets two notifications and Mail one, so the screen shows two groups and a count of
        // "(2)".
        NotifTestSupport.store(CHAT, "hi", 1);
        NotifTestSupport.store(CHAT, "are you there", 2);
        NotifTestSupport.store(MAIL, "invoice", 3);
        NotifTestSupport.setNotificationAccess(true);

        // The intent that openTarget starts, carrying the colour extras, is built into the
        // activity, so the screen sees exactly what the app sends.
        NotifDispatcher.getInstance(app).openTarget(COLORS);
        activity = Robolectric.buildActivity(NotifCLeanActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        list = (ListView) activity.findViewById(R.id.mListView);
        // The list is filled off the main thread, so the adapter only appears later.
        NotifTestSupport.waitFor(() -> list.getAdapter() != null);
    }

    private static NativeAd ad(String title) {
        return new NativeAd(title, "Body", "Social", "Install", "http://api.adservice.example/i.png",
                "http://api.adservice.example/c.png", null, null);
    }

    /**
     * Generic so callers get the view type they assign to without a cast.
     */
    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private String count() {
        return ((TextView) view(R.id.notifCleanNumTv)).getText().toString();
    }

    /**
     * The label shown on each group row, in order.
     */
    private String groups() {
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows come from getView with no recycled view rather than from the ListView's
            // children, so every entry is read even if it is not laid out; the result is
            // "Chat,Mail" or "Mail,Chat".
            View row = list.getAdapter().getView(i, null, list);
            labels.append(i == 0 ? "" : ",")
                    .append(((TextView) row.findViewById(ResourceIds.id.notif_clean_item_name)).getText());
        }
        return labels.toString();
    }

    /**
     * Advances the main looper's clock in small steps until the condition holds.
     */
    private static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Up to 1000 steps of 10 ms, so at most 10 s of looper time pass before the final
        // assertion fails.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(condition.call());
    }

    private static void idle(int seconds) {
        // seconds * 100 steps of 10 ms; idle(2) moves the clock 2 s in 200 steps, so paused
        // Choreographer frames run one after another as their time comes, not all at once.
        for (int i = 0; i < seconds * 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /**
     * Taps "clean all" and waits for the result page; from here on, animations run in step with
     * the clock, frame by frame.
     */
    private void cleanAll() throws Exception {
        // Paused before the tap so the slide-out and result page animations start under the
        // stepped clock.
        ShadowChoreographer.setPaused(true);
        view(R.id.notifCleanBtn).performClick();
        // The count drops to "(0)" as soon as the click returns, before any animation runs.
        assertEquals("(0)", count());
        idleUntil(() -> view(R.id.notifCleanResultRl).getVisibility() == View.VISIBLE);
    }

    @Test
    public void opensWithTheNotificationsGroupedByAppTheCountAndTheBanner() throws Exception {
        open("facebook", "facebook", () -> NativeAdsManager.serve(ad("Banner ad")));

        assertEquals(0xFF4592EA, ((ColorDrawable) view(R.id.bgLayout).getBackground()).getColor());
        assertEquals("(2)", count());
        assertEquals(2, list.getChildCount());
        // Group order is not fixed, so each row is identified by its label.
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i);
            boolean chat = "Chat".equals(((TextView) row.findViewById(ResourceIds.id.notif_clean_item_name)).getText());
            ListView messages = (ListView) row.findViewById(ResourceIds.id.notif_clean_item_listview);
            assertEquals(chat ? 2 : 1, messages.getChildCount());
            assertTrue(showsText(messages, chat ? "are you there" : "invoice"));
            assertTrue(showsText(messages, "14:05"));
            assertTrue(((ImageView) row.findViewById(ResourceIds.id.notif_clean_item_icon)).getDrawable()
                    instanceof AdaptiveIconDrawable);
        }
        assertTrue(groups().contains("Mail"));

        // The banner arrives through the ad SDK's callback, so the test waits for it to be added
        // to its container.
        NotifTestSupport.waitFor(() -> ((ViewGroup) view(R.id.notifCleanBannerRl)).getChildCount() == 1);
        View banner = ((ViewGroup) view(R.id.notifCleanBannerRl)).getChildAt(0);
        assertTrue(banner instanceof BannerAdView);
        assertTrue(showsText(banner, "Banner ad"));
    }

    @Test
    public void aDismissedGroupIsDeletedAndStaysGoneWhenNewNotificationsArrive() throws Exception {
        open("admob", "admob", () -> { });
        // Finds the Chat row's position, since the adapter order is not fixed.
        int chat = groups().startsWith("Chat") ? 0 : 1;

        // Closing a group removes it at once, updates the count, deletes its stored messages and
        // sends the update broadcast.
        list.getChildAt(chat).findViewById(ResourceIds.id.notif_clean_close).performClick();
        assertEquals("Mail", groups());
        assertEquals("(1)", count());
        assertTrue(database.getMessages(CHAT).isEmpty());
        assertEquals("com.notifications.update.receiver", shadowOf(app).getBroadcastIntents().get(0).getAction());

        // Dismissing the last group switches to the empty-state layout.
        list.getAdapter().getView(0, null, list).findViewById(ResourceIds.id.notif_clean_close).performClick();
        assertEquals(View.VISIBLE, view(R.id.notifCleanNullRl).getVisibility());
        assertEquals(View.GONE, view(R.id.notifCleanRl).getVisibility());

        // The listener stores a new one and tells the open screen.
        NotifTestSupport.store(CHAT, "one more", 4);
        // setPackage keeps the broadcast within the app; the screen reloads and Chat returns with
        // only the new message, while the two dismissed ones stay deleted.
        app.sendBroadcast(new Intent("com.notifications.common.send").setPackage(app.getPackageName()));
        NotifTestSupport.waitFor(() -> "(1)".equals(count()) && "Chat".equals(groups()));
        assertEquals(View.GONE, view(R.id.notifCleanNullRl).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.notifCleanRl).getVisibility());
        assertEquals(1, database.getMessages(CHAT).size());
    }

    @Test
    public void cleanAllSlidesTheRowsOutAndShowsTheResultPageWithTheAdAndLaterTheGif() throws Exception {
        open("admob", "facebook", () -> NativeAdsManager.serve(ad("Result ad")));
        // Captured before the clean so its position can be checked after the rows slide out.
        View firstRow = list.getChildAt(0).findViewById(ResourceIds.id.ll_rt);

        cleanAll();
        // The row has slid past the left edge: its x is below minus the screen width.
        assertTrue(firstRow.getX() < -NotifUtils.getScreenWidth(activity));
        assertTrue(database.getAllNotifications().isEmpty());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.GONE, view(R.id.notifCleanRl).getVisibility());
        assertEquals(View.GONE, view(R.id.notifCleanSetRl).getVisibility());
        assertEquals(View.GONE, view(R.id.notifCleanBannerRl).getVisibility());
        assertEquals("com.notifications.update.receiver", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertArrayEquals(new int[]{0xFF4592EA, 0xFF1A75DE},
                ((GradientDrawable) view(R.id.notifCleanResultRl).getBackground()).getColors());

        // After 2 s the page has slid into place, the tick has scaled up, the text has faded in
        // and the result ad is in the slot.
        idle(2);
        assertEquals(0f, view(R.id.notifCleanResultRl).getTranslationY(), 0f);
        assertEquals(View.VISIBLE, view(R.id.tickView).getVisibility());
        assertEquals(1f, view(R.id.tickView).getScaleX(), 0f);
        assertEquals(1f, view(R.id.notifCleanResultDesc).getAlpha(), 0f);
        ViewGroup slot = view(R.id.notifCleanResultAd);
        assertTrue(slot.getChildAt(0) instanceof CleanEndAdView);
        assertTrue(showsText(slot, "Result ad"));
        assertTrue(showsText(slot, "Install"));

        // At 4 s the slot has settled but the gif is still gone; it becomes visible within the
        // next second.
        idle(2);
        assertEquals(0f, slot.getTranslationY(), 0f);
        assertEquals(View.GONE, view(R.id.notifCleanGif).getVisibility());
        idle(1);
        assertEquals(View.VISIBLE, view(R.id.notifCleanGif).getVisibility());
    }

    @Test
    public void cleanAllTappedWhileTheListStillLoadsDoesNothing() throws Exception {
        open("admob", "admob", () -> { });
        // Holding the database keeps the reopened screen's list loading.
        synchronized (database) {
            activity = Robolectric.buildActivity(NotifCLeanActivity.class, activity.getIntent()).setup().get();
            // The tap comes while the list is still loading and must be ignored: once loading
            // ends, both groups remain, the result page stays hidden and all 3 stored
            // notifications are kept.
            view(R.id.notifCleanBtn).performClick();
        }
        list = view(R.id.mListView);
        NotifTestSupport.waitFor(() -> list.getAdapter() != null);
        assertEquals("(2)", count());
        assertEquals(View.GONE, view(R.id.notifCleanResultRl).getVisibility());
        assertEquals(3, database.getAllNotifications().size());
    }

    @Test
    public void tappingTheGifSwapsInANewAd() throws Exception {
        open("admob", "facebook", () -> NativeAdsManager.serve(ad("First ad")));
        cleanAll();
        // Five seconds lets the result ad and the gif appear, following the timings checked in the
        // clean-all test.
        idle(5);
        ViewGroup slot = view(R.id.notifCleanResultAd);
        View first = slot.getChildAt(0);

        // Served before the tap so the swap has a second ad to load.
        NativeAdsManager.serve(ad("Second ad"));
        View gif = view(R.id.gifImageView);
        gif.performClick();
        // The gif is disabled and set to INVISIBLE rather than GONE at once; it comes back enabled
        // and visible 3 s later.
        assertFalse(gif.isEnabled());
        assertEquals(View.INVISIBLE, gif.getVisibility());
        idle(1);
        assertEquals(1, slot.getChildCount());
        assertTrue(slot.getChildAt(0) instanceof CleanEndAdView);
        // A new CleanEndAdView replaces the first one; the old view is not refilled.
        assertTrue(slot.getChildAt(0) != first);
        assertTrue(showsText(slot, "Second ad"));

        idle(2);
        assertTrue(gif.isEnabled());
        assertEquals(View.VISIBLE, gif.getVisibility());
    }

    @Test
    public void aHybridResultAdIsShownWithMarginsAndNoGif() throws Exception {
        // Serving true gives the AdMob result flow an ad, and this view goes into the slot as it
        // is rather than inside a CleanEndAdView.
        open("admob", "admob", () -> NativeExpressAdView.serve(true));
        cleanAll();
        idle(6);

        ViewGroup slot = view(R.id.notifCleanResultAd);
        assertEquals(View.VISIBLE, slot.getVisibility());
        assertTrue(slot.getChildAt(0) instanceof NativeExpressAdView);
        // The left margin is 15 dp converted through dpToPx.
        assertEquals(NotifUtils.dpToPx(15), ((RelativeLayout.LayoutParams) slot.getChildAt(0).getLayoutParams()).leftMargin);
        assertEquals(View.GONE, view(R.id.gifImageView).getVisibility());
        assertEquals(View.GONE, view(R.id.notifCleanGif).getVisibility());
    }

    @Test
    public void withoutAnAdTheResultSlotIsHidden() throws Exception {
        open("admob", null, () -> { });
        cleanAll();
        ViewGroup slot = view(R.id.notifCleanResultAd);
        // The slot is hidden as soon as the result page shows, and 6 s later it is still empty and
        // no gif has appeared.
        assertEquals(View.GONE, slot.getVisibility());
        idle(6);
        assertEquals(0, slot.getChildCount());
        assertEquals(View.GONE, view(R.id.notifCleanGif).getVisibility());
    }

    @Test
    public void theSettingsIconOpensTheSelectScreenWithTheFirstColour() throws Exception {
        open("admob", "admob", () -> { });
        view(R.id.notifCleanSetIv).performClick();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(NotifSelectActivity.class.getName(), opened.getComponent().getClassName());
        // The settings screen gets only the first colour as a String under colorId; the array form
        // that the clean screen received is absent.
        assertEquals("#FF4592EA", opened.getStringExtra("colorId"));
        assertNull(opened.getStringArrayExtra("colorId"));
    }
}
