/*
 * Tests the notification listener service. It checks which posted notifications the service takes
 * off the status bar, what it stores, and the summary notification it shows under id 112. setUp
 * resets the singletons, installs two apps, selects only CHAT, creates the service and records the
 * pool's completed-task count, because storing runs on that pool. post registers a
 * StatusBarNotification as active in the service's shadow and then calls onNotificationPosted, so
 * shown reveals whether the service cancelled it. The last two tests skip posting and build the
 * summary from stored rows and the refresh broadcast.
 */
package com.calrarix.notification.sdk.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrarix.notification.sdk.NotifCLeanActivity;
import com.calrarix.notification.sdk.NotifTestSupport;
import com.calrarix.notification.sdk.ResourceIds;
import com.calrarix.notification.sdk.bean.AppModel;
import com.calrarix.notification.sdk.bean.NotifResult;
import com.calrarix.notification.sdk.util.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationListenerTest {

    private static final String CHAT = "com.example.chat";
    private static final String OTHER = "com.example.other";

    private Application app;
    private DatabaseManager database;
    private NotificationManager notificationManager;
    private NotificationListener service;
    /**
     * Baseline for awaitTasks, taken at setUp from the background pool's completed-task count.
     */
    private long tasksDone;

    @Before
    public void setUp() throws Exception {
        NotifTestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        database = DatabaseManager.getInstance(app);
        notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        NotifTestSupport.installLaunchable(CHAT, "Chat");
        NotifTestSupport.installLaunchable(OTHER, "Other");
        database.insertSelectedApp(new AppModel(CHAT, "Chat"));
        service = Robolectric.buildService(NotificationListener.class).create().get();
        // Read after the service is created, so the baseline counts what finished before the
        // test's first post.
        tasksDone = NotifTestSupport.pool().getCompletedTaskCount();
    }

    private static Notification notification(CharSequence title, CharSequence text, boolean ongoing) {
        return new NotificationCompat.Builder(RuntimeEnvironment.getApplication())
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(text)
                .setOngoing(ongoing)
                .build();
    }

    /**
     * Posts through the status bar that the service watches, then hands it to the service.
     */
    private void post(String packageName, int id, Notification notification) {
        StatusBarNotification sbn = new StatusBarNotification(packageName, packageName, id, null, 0, 0,
                notification, Process.myUserHandle(), null, System.currentTimeMillis());
        // Unless it is in the shadow's active list, getActiveNotifications would not report it,
        // and a cancel by the service could not be seen.
        shadowOf(service).addActiveNotification(sbn);
        service.onNotificationPosted(sbn);
    }

    private int shown() {
        return service.getActiveNotifications().length;
    }

    @Test
    public void aSelectedAppsNotificationIsTakenStoredAnnouncedAndSummedUp() throws Exception {
        post(CHAT, 7, notification("Ann", "hi there", false));

        // Zero active means the service cancelled the taken notification before the background
        // store is awaited.
        assertEquals(0, shown());
        // The store runs on the pool, so the database is read only after one more task has
        // completed.
        NotifTestSupport.awaitTasks(tasksDone, 1);
        List<NotifResult> stored = database.getAllNotifications();
        assertEquals(1, stored.size());
        assertEquals(CHAT, stored.get(0).packageName);
        assertEquals("hi there", stored.get(0).content);
        assertEquals(7, stored.get(0).id);
        // The first recorded broadcast is the announcement that a notification was taken.
        Intent announced = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.notifications.common.send", announced.getAction());

        Notification summary = shadowOf(notificationManager).getNotification(112);
        assertNotNull(summary);
        // The summary's RemoteViews are inflated into a real view tree so its texts and icons can
        // be read.
        View content = summary.contentView.apply(app, new FrameLayout(app));
        assertEquals("1", ((TextView) content.findViewById(ResourceIds.id.tv_notification_number)).getText().toString());
        assertNotNull(((ImageView) content.findViewById(ResourceIds.id.iv_icon_one)).getDrawable());
        // With one app the overflow text stays empty; the five-app test expects an ellipsis there.
        assertEquals("", ((TextView) content.findViewById(ResourceIds.id.tv_numbers)).getText().toString());

        // The click on rl_noti is followed to the started activity, which must be the clean screen
        // with two colours.
        content.findViewById(ResourceIds.id.rl_noti).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(NotifCLeanActivity.class.getName(), opened.getComponent().getClassName());
        assertArrayEquals(new String[]{"#FF4592EA", "#FF1A75DE"}, opened.getStringArrayExtra("colorId"));
    }

    @Test
    public void ongoingUnselectedOrSwitchedOffNotificationsAreLeftAlone() throws Exception {
        // Three posts: an ongoing one from a selected app, one from an app never selected, and one
        // after notifkey is set false. None may be cancelled, stored or summed up.
        post(CHAT, 1, notification("Ann", "call in progress", true));
        post(OTHER, 2, notification("Bob", "hello", false));
        PrefsUtil.putBoolean(app, "notifkey", false);
        post(CHAT, 3, notification("Ann", "hi", false));

        assertEquals(3, shown());
        assertTrue(database.getAllNotifications().isEmpty());
        assertNull(shadowOf(notificationManager).getNotification(112));
    }

    @Test
    public void aDeselectedAppIsNoLongerTaken() throws Exception {
        // Removing CHAT from the selected table before posting must stop the service from taking
        // its notifications.
        database.deleteSelectedApp(CHAT);
        post(CHAT, 1, notification("Ann", "hi", false));

        assertEquals(1, shown());
        assertTrue(database.getAllNotifications().isEmpty());
    }

    @Test
    public void aNotificationWithoutTextIsDroppedAndStyledTextIsKept() throws Exception {
        // Title and text are both null. This post is cancelled yet not stored, while the styled
        // post is stored, so two pool tasks are awaited but only one row results.
        post(CHAT, 1, notification(null, null, false));
        SpannableString styled = new SpannableString("see you at 8");
        // The bold span covers the first three characters; content is compared as a String, so
        // only the characters need to survive.
        styled.setSpan(new StyleSpan(Typeface.BOLD), 0, 3, 0);
        post(CHAT, 2, notification("Ann", styled, false));

        assertEquals(0, shown());
        NotifTestSupport.awaitTasks(tasksDone, 2);
        List<NotifResult> stored = database.getAllNotifications();
        assertEquals(1, stored.size());
        assertEquals("see you at 8", stored.get(0).content);
    }

    @Test
    public void theRefreshBroadcastRebuildsTheSummaryWithFourIconsAndAnEllipsis() throws Exception {
        // Five apps are stored directly, one more than the four icon slots on the summary.
        for (int i = 0; i < 5; i++) {
            String packageName = "com.example.app" + i;
            NotifTestSupport.installLaunchable(packageName, "App " + i);
            NotifTestSupport.store(packageName, "message " + i, i);
        }

        // This broadcast makes the service rebuild the summary from the stored rows; the wait runs
        // the looper until the summary is posted.
        app.sendBroadcast(new Intent("com.notifications.update.receiver"));
        NotifTestSupport.waitFor(() -> shadowOf(notificationManager).getNotification(112) != null);

        View content = shadowOf(notificationManager).getNotification(112).contentView.apply(app, new FrameLayout(app));
        assertEquals("5", ((TextView) content.findViewById(ResourceIds.id.tv_notification_number)).getText().toString());
        assertNotNull(((ImageView) content.findViewById(ResourceIds.id.iv_icon_four)).getDrawable());
        // The count shows all five, iv_icon_four is filled, and the overflow text becomes a single
        // ellipsis character.
        assertEquals("\u2026", ((TextView) content.findViewById(ResourceIds.id.tv_numbers)).getText().toString());
    }

    @Test
    public void anUninstalledAppsStoredNotificationStillGetsTheSummary() throws Exception {
        // The package was never installed, so the package manager has no icon for it; the summary
        // must still count it and fill the first icon.
        NotifTestSupport.store("com.example.removed", "hi", 1);

        app.sendBroadcast(new Intent("com.notifications.update.receiver"));
        NotifTestSupport.waitFor(() -> shadowOf(notificationManager).getNotification(112) != null);

        View content = shadowOf(notificationManager).getNotification(112).contentView.apply(app, new FrameLayout(app));
        assertEquals("1", ((TextView) content.findViewById(ResourceIds.id.tv_notification_number)).getText().toString());
        assertNotNull(((ImageView) content.findViewById(ResourceIds.id.iv_icon_one)).getDrawable());
    }
}
