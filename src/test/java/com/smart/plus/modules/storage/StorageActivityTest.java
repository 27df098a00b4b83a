/*
 * Tests the storage clean screen against a fake external root, two installed packages and a
 * tab-separated rule file written to the app's files directory as temp.xml. A scan fills five
 * groups, in order: app cache, APK files, leftover folders of removed apps, custom paths and
 * installed apps. A clean then deletes the selected items on a background thread. The tests wait
 * for the header animation, then poll for the scan and the deletions to finish, and then check the
 * totals and the result text. Group sizes are multiplied by 1024 before formatSizeParts but passed
 * as they are to formatSize, so the two helpers take different units.
 */
package com.smart.plus.modules.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.smart.plus.modules.storage.StorageFiles.emptyRoot;
import static com.smart.plus.modules.storage.StorageFiles.install;
import static com.smart.plus.modules.storage.StorageFiles.waitFor;
import static com.smart.plus.modules.storage.StorageFiles.write;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.smart.plus.R;
import com.smart.plus.modules.storage.util.FileSizeUtils;
import com.smart.plus.modules.storage.views.AutoExpandableListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StorageActivityTest {

    private Context context;
    private File root;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Every test starts from an empty storage root, so files left by another test cannot add
        // to the totals.
        root = emptyRoot();
        // One ordinary package and one carrying FLAG_SYSTEM, so the scan has both kinds of
        // installed app to sort.
        install(context, "com.ex.app", 0);
        install(context, "com.android.sys", ApplicationInfo.FLAG_SYSTEM);
        // The rule file, in the tab-separated format FileDataSource reads.
        write(context.getFileStreamPath("temp.xml"), ("liontable\tcache\t1\n"
                + "0\tcom.ex.app\tEx\tCache\t@1\t1\t0\n"
                + "liontable\tapp\t1\n"
                + "0\tOld App\tcom.gone.app\t/OldAppDir\n"
                + "liontable\tcustompath\t1\n"
                + "/AdCache\tAd cache\n").getBytes("UTF-8"));
        // The three junk files are 2048, 3072 and 4096 bytes, which is 2, 3 and 4 KB, so each
        // group's size is distinct.
        write(new File(root, "Android/data/com.ex.app/cache/f.bin"), new byte[2048]);
        write(new File(root, "OldAppDir/x.bin"), new byte[3072]);
        write(new File(root, "AdCache/a.bin"), new byte[4096]);
        // A real archive of an installed package: the app's own, as aapt built it.
        write(new File(root, "Download/old.apk"), Files.readAllBytes(new File("target/resources.ap_").toPath()));
    }

    @Test
    public void scanListsTheFiveGroupsAndCleanDeletesTheSelection() throws Exception {
        StorageActivity activity = startAndScan();
        AutoExpandableListView list = activity.findViewById(R.id.pinnedheaderlistview);
        // The group indexes follow the fixed order: 0 app cache, 1 APK files, 2 leftover folders,
        // 3 custom paths, 4 installed apps.
        assertEquals("Ex", group(list, 0).items.get(0).getName());
        // Download/old.apk is the only APK file the scan finds.
        assertEquals(1, group(list, 1).items.size());
        assertEquals("Old App", group(list, 2).items.get(0).getName());
        assertEquals("Ad cache", group(list, 3).items.get(0).getName());
        assertEquals("com.ex.app", ((com.smart.plus.modules.storage.data.InstalledAppItem) group(list, 4).items.get(0)).packageName);
        long total = 0;
        for (int i = 0; i < 5; i++) {
            total += group(list, i).size;
        }
        // Group sizes are scaled by 1024 for formatSizeParts, whose two parts are the number and
        // the unit shown in the header.
        String[] parts = FileSizeUtils.formatSizeParts(total * 1024L);
        assertEquals(parts[0], text(activity, R.id.total_size_view));
        assertEquals(parts[1], text(activity, R.id.size_unit_view));

        activity.findViewById(R.id.cleanTv).performClick();
        // Deletion runs off the main thread, so the test polls until every selected path is gone,
        // including the whole OldAppDir and AdCache folders.
        waitFor(() -> !new File(root, "Download/old.apk").exists() && !new File(root, "OldAppDir").exists()
                && !new File(root, "AdCache").exists() && !new File(root, "Android/data/com.ex.app/cache").exists());
        // Ten seconds of looper time let the finish animation reach the result view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("Cleaned", text(activity, R.id.clean_result_desc));
        // The result shows the same total, this time passed to formatSize without scaling.
        assertEquals(FileSizeUtils.formatSize(total), text(activity, R.id.clean_result_unit));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_clean_finished).getVisibility());

        // Within ten minutes of a clean the screen shows the optimal state and scans nothing.
        StorageActivity again = Robolectric.buildActivity(StorageActivity.class,
                new Intent(context, StorageActivity.class)).setup().get();
        // A second screen opened right after a clean shows the optimal layout and hides the start
        // view, so no scan runs.
        assertEquals(View.VISIBLE, again.findViewById(R.id.clean_optimal_layout).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.init_rl_view).getVisibility());
    }

    @Test
    public void untickedRowsAndGroupsStayOutOfTheTotalAndTheClean() throws Exception {
        StorageActivity activity = startAndScan();
        AutoExpandableListView list = activity.findViewById(R.id.pinnedheaderlistview);
        // An opened group lays out its rows beside the group rows, with the header pinned above.
        list.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The flat list position of the first cache row, minus the first visible position, gives
        // the index of its child view; clicking that row unticks only that item.
        int cacheRow = list.getFlatListPosition(AutoExpandableListView.getPackedPositionForChild(0, 0));
        list.performItemClick(list.getChildAt(cacheRow - list.getFirstVisiblePosition()), cacheRow, 0);
        int apkGroupRow = list.getFlatListPosition(AutoExpandableListView.getPackedPositionForGroup(1));
        // The selector on the APK group row unticks the whole group, so all of its items leave the
        // total.
        list.getChildAt(apkGroupRow - list.getFirstVisiblePosition()).findViewById(R.id.selector).performClick();
        assertFalse(group(list, 0).items.get(0).isSelected());
        assertFalse(group(list, 1).checked);
        // Only groups 2, 3 and 4 are still selected; their sum, scaled by 1024, must match the
        // number and unit in the header.
        long selected = group(list, 2).size + group(list, 3).size + group(list, 4).size;
        String[] parts = FileSizeUtils.formatSizeParts(selected * 1024L);
        assertEquals(parts[0] + parts[1], text(activity, R.id.total_size_view) + text(activity, R.id.size_unit_view));

        // A tap on the pinned header closes its group.
        long now = android.os.SystemClock.uptimeMillis();
        // A down and up at (5, 5), inside the pinned header at the top, count as a tap on group
        // 0's header.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        assertFalse(list.isGroupExpanded(0));

        activity.findViewById(R.id.cleanTv).performClick();
        waitFor(() -> !new File(root, "OldAppDir").exists() && !new File(root, "AdCache").exists());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The unticked APK file and the unticked cache file survive the clean, and the result
        // shows only the selected total.
        assertTrue(new File(root, "Download/old.apk").exists());
        assertTrue(new File(root, "Android/data/com.ex.app/cache/f.bin").exists());
        assertEquals(FileSizeUtils.formatSize(selected), text(activity, R.id.clean_result_unit));
    }

    @Test
    public void leavingWhileTheHeadersSlideInStartsNoScan() {
        // left while the first of the five headers slides in
        ActivityController<StorageActivity> screen = Robolectric.buildActivity(StorageActivity.class,
                new Intent(context, StorageActivity.class)).create().start().resume();
        // The screen is destroyed before the 3 s header animation ends; idling the full 3 s
        // afterwards would start a scan if the animation were still running.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // the list that the scan fills stays hidden: no further header slid in, no scan began
        assertEquals(View.GONE, screen.get().findViewById(R.id.pinnedheaderlistview).getVisibility());
    }

    private StorageActivity startAndScan() throws Exception {
        StorageActivity activity = Robolectric.buildActivity(StorageActivity.class,
                new Intent(context, StorageActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)).setup().get();
        // The five headers slide in, then the scan starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View cleanButton = activity.findViewById(R.id.cleanBtn);
        // The scan runs off the main looper, so the test polls until the clean button becomes
        // visible, which marks the scan as done.
        waitFor(() -> cleanButton.getVisibility() == View.VISIBLE);
        // One more second lets the header totals finish updating before they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    private static StorageActivity.JunkGroup group(AutoExpandableListView list, int index) {
        // Group objects come straight from the list's adapter, so checks read the data the list
        // shows rather than parsing its rows.
        return (StorageActivity.JunkGroup) list.getExpandableListAdapter().getGroup(index);
    }

    private static String text(StorageActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
