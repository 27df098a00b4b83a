/*
 * Tests the screen that lists launchable apps and lets the user choose whose notifications get
 * blocked. setUp resets the database singletons, installs three launchable packages and
 * pre-selects com.example.alpha in the table, so every test begins with one app already blocked.
 * open starts the screen with a colour extra, and loadedList waits for the adapter that appears
 * once loading ends. label and check each inflate a row for a position and read its name or its
 * tick drawable. The tests cover ordering, toggling a row and the master switch stored under the
 * notifkey preference.
 */
package com.calrarix.notification.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrarix.notification.sdk.bean.AppModel;
import com.calrarix.notification.sdk.data.DatabaseManager;
import com.calrarix.notification.sdk.util.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotifSelectActivityTest {

    private DatabaseManager database;

    @Before
    public void setUp() throws Exception {
        NotifTestSupport.resetSingletons();
        // Obtained after the reset, so this test works with a new instance and an empty table.
        database = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
        // Installed out of alphabetical order, so the assertions show the list is sorted rather
        // than kept in install order.
        NotifTestSupport.installLaunchable("com.example.beta", "Beta");
        NotifTestSupport.installLaunchable("com.example.alpha", "Alpha");
        NotifTestSupport.installLaunchable("com.facebook.katana", "Facebook");
        // Only alpha starts selected; its row is expected with the g tick drawable and the other
        // rows with e.
        database.insertSelectedApp(new AppModel("com.example.alpha", "Alpha"));
    }

    private NotifSelectActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotifSelectActivity.class);
        intent.putExtra("colorId", "#FF4592EA");
        return Robolectric.buildActivity(NotifSelectActivity.class, intent).setup().get();
    }

    private ListView loadedList(NotifSelectActivity activity) throws Exception {
        final ListView list = (ListView) activity.findViewById(ResourceIds.id.listview);
        // The adapter is set only once loading has finished, so its presence marks the list as
        // ready.
        NotifTestSupport.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private static String label(ListView list, int position) {
        // getView with a null convertView inflates a fresh row, so the result does not depend on
        // which rows the ListView has laid out.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(ResourceIds.id.notif_app_name)).getText().toString();
    }

    private static int check(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return shadowOf(((ImageView) row.findViewById(ResourceIds.id.notif_app_check)).getDrawable())
                .getCreatedFromResId();
    }

    @Test
    public void listsLaunchableAppsByLabelWithFacebookFirstAndChecksFromTheTable() throws Exception {
        ListView list = loadedList(open());

        // Alpha sorts before Beta, yet the package whose label sorts last sits at position 0, so
        // one package is placed ahead of the sorted rest.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Facebook", label(list, 0));
        assertEquals("Alpha", label(list, 1));
        assertEquals("Beta", label(list, 2));
        assertEquals(ResourceIds.drawable.notification_btn_e_36, check(list, 0));
        assertEquals(ResourceIds.drawable.notification_btn_g_36, check(list, 1));
        assertEquals(ResourceIds.drawable.notification_btn_e_36, check(list, 2));
    }

    @Test
    public void tappingAnAppBlocksOrUnblocksItWithItsToast() throws Exception {
        ListView list = loadedList(open());

        // The click goes to the list's item click listener; position 2 is Beta, not yet selected,
        // so it becomes selected and the toast says it will be blocked.
        list.performItemClick(null, 2, 2);
        assertTrue(database.isAppSelected("com.example.beta"));
        assertEquals("Beta notification will be blocked", ShadowToast.getTextOfLatestToast());
        assertEquals(ResourceIds.drawable.notification_btn_g_36, check(list, 2));

        // Position 1 is Alpha, selected in setUp, so the same kind of click removes it from the
        // table.
        list.performItemClick(null, 1, 1);
        assertFalse(database.isAppSelected("com.example.alpha"));
        assertEquals("Alpha notification will not be blocked", ShadowToast.getTextOfLatestToast());
        assertEquals(ResourceIds.drawable.notification_btn_e_36, check(list, 1));
    }

    @Test
    public void theSwitchStoresNotifkeyAndLocksTheListWhileOff() throws Exception {
        NotifSelectActivity activity = open();
        ListView list = loadedList(activity);
        View switchButton = activity.findViewById(ResourceIds.id.imageButton);
        View cover = activity.findViewById(ResourceIds.id.unEnableView);

        switchButton.performClick();
        // notifkey is read with a default of true, so a missing value counts as on and the first
        // click turns it off.
        assertFalse(PrefsUtil.getBoolean(activity, "notifkey", true));
        assertEquals(View.VISIBLE, cover.getVisibility());
        // The cover is shown and the list disabled together, so rows cannot be tapped while the
        // switch is off.
        assertFalse(list.isEnabled());
        assertEquals(ResourceIds.drawable.close_switch_btn_94,
                shadowOf(switchButton.getBackground()).getCreatedFromResId());

        // Reopened while off, the screen shows the switch off.
        NotifSelectActivity reopened = open();
        // A second screen reads the stored preference when it is created, so it starts with the
        // cover visible.
        assertEquals(View.VISIBLE, reopened.findViewById(ResourceIds.id.unEnableView).getVisibility());

        // Clicking the first screen's switch again flips notifkey back to true and hides the
        // cover.
        switchButton.performClick();
        assertTrue(PrefsUtil.getBoolean(activity, "notifkey", true));
        assertEquals(View.GONE, cover.getVisibility());
        assertTrue(list.isEnabled());
        assertEquals(ResourceIds.drawable.open_switch_btn_79,
                shadowOf(switchButton.getBackground()).getCreatedFromResId());
    }
}
