/*
 * Checks where NotifDispatcher.openTarget sends the user, depending on notification access, and
 * what it does to the stored app selection along the way. Each test resets the notification
 * singletons, installs two launchable apps and then calls openTarget. The background work that
 * call starts is awaited before the database is read.
 */
package com.calrarix.notification.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.calrarix.notification.sdk.bean.AppModel;
import com.calrarix.notification.sdk.data.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotifDispatcherTest {

    private static final String[] COLORS = {"#FF4592EA", "#FF1A75DE"};

    private Application app;
    private DatabaseManager database;

    @Before
    public void setUp() throws Exception {
        // Reset before getInstance so the database and the dispatcher bind to this test's
        // application.
        NotifTestSupport.resetSingletons();
        NotifTestSupport.clear(NotifDispatcher.class, "instance");
        app = RuntimeEnvironment.getApplication();
        database = DatabaseManager.getInstance(app);
        NotifTestSupport.installLaunchable("com.example.chat", "Chat");
        NotifTestSupport.installLaunchable("com.example.mail", "Mail");
    }

    @Test
    public void withoutAccessItSeedsTheLaunchableAppsAndOpensThePermissionScreen() throws Exception {
        NotifTestSupport.setNotificationAccess(false);
        NotifDispatcher.getInstance(app).openTarget(COLORS);

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(NotifPermissionActivity.class.getName(), opened.getComponent().getClassName());
        // The permission screen gets only the first colour, as a String extra.
        assertEquals("#FF4592EA", opened.getStringExtra("colorId"));
        // Seeding the selection runs in the background, so both apps become selected only later.
        NotifTestSupport.waitFor(() -> database.getSelectedApps().size() == 2);
        assertTrue(database.isAppSelected("com.example.chat"));
        assertTrue(database.isAppSelected("com.example.mail"));
    }

    @Test
    public void withAccessItOpensTheCleanScreenAndKeepsAnExistingSelection() throws Exception {
        database.insertSelectedApp(new AppModel("com.example.chat", "Chat"));
        NotifTestSupport.setNotificationAccess(true);

        // Read before openTarget so awaitTasks can wait for one more finished pool task; only
        // after that does the check show that the selection holding Chat alone was not widened to
        // Mail.
        long done = NotifTestSupport.pool().getCompletedTaskCount();
        NotifDispatcher.getInstance(app).openTarget(COLORS);

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(NotifCLeanActivity.class.getName(), opened.getComponent().getClassName());
        // The clean screen gets the whole colour array under the same key.
        assertArrayEquals(COLORS, opened.getStringArrayExtra("colorId"));
        NotifTestSupport.awaitTasks(done, 1);
        assertEquals(1, database.getSelectedApps().size());
    }
}
