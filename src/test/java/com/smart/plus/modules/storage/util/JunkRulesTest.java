/*
 * Exercises the junk-scan rules. It covers the ten-minute window TimeUtils.isExpired applies to
 * the last clean time kept in Prefs, and AppCacheItem templates that pick folders by pattern. It
 * also covers JunkCleaner scans run with and without a rule file. The scan tests register a
 * CleanCallback that records the item lists handed to it and counts calls to onFinished. They then
 * block through StorageFiles.waitFor until that count is reached. The rule file is temp.xml in the
 * app's files folder, written by the test as tab-separated text.
 */
package com.smart.plus.modules.storage.util;

import static com.smart.plus.modules.storage.StorageFiles.emptyRoot;
import static com.smart.plus.modules.storage.StorageFiles.install;
import static com.smart.plus.modules.storage.StorageFiles.waitFor;
import static com.smart.plus.modules.storage.StorageFiles.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.smart.plus.modules.storage.data.AppCacheItem;
import com.smart.plus.modules.storage.data.BaseItem;
import com.smart.plus.utils.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JunkRulesTest {

    /**
     * Robolectric's application, which gives the package manager and the files folder used below.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aCleanCountsAsRecentForTenMinutes() {
        // With no time stored yet, the key counts as expired.
        assertTrue(TimeUtils.isExpired("clean_current_time"));
        // 9 min 50 s ago is 590000 ms, inside the 600000 ms window, so the key is not expired.
        Prefs.putLong("clean_current_time", System.currentTimeMillis() - 9 * 60000L - 50000L);
        assertFalse(TimeUtils.isExpired("clean_current_time"));
        // Ten minutes ago, plus the few milliseconds the calls take, already counts as expired.
        Prefs.putLong("clean_current_time", System.currentTimeMillis() - 600000L);
        assertTrue(TimeUtils.isExpired("clean_current_time"));
    }

    @Test
    public void deepScanTemplatesMatchFolderNamesByPattern() throws Exception {
        File files = new File(emptyRoot(), "Android/data/com.ex.app/files");
        write(new File(files, "img1/thumbs/t.bin"), new byte[1024]);
        write(new File(files, "img22/thumbs/u.bin"), new byte[1024]);
        write(new File(files, "other/thumbs/v.bin"), new byte[1024]);
        // Given the package and this template, resolvePaths finds img1/thumbs and img22/thumbs
        // under the app's files folder but not other/thumbs, so the folder names are matched by
        // the regular expression.
        AppCacheItem item = new AppCacheItem(context, "com.ex.app", "Ex", "Thumbs", "@2/<<<img\\d+/thumbs", 1, 1);
        assertEquals(2, item.resolvePaths().size());
        // 10 KB: each matched folder counts 4 KB plus its 1 KB file (2 × 5), the same per-folder
        // cost as in FileSizeUtilsTest.
        assertEquals(10.0, item.getSize(), 0.001);
        // delete removes both matched folders with their contents, and leaves other/thumbs in
        // place.
        item.delete();
        assertFalse(new File(files, "img1/thumbs").exists());
        assertFalse(new File(files, "img22/thumbs").exists());
        assertTrue(new File(files, "other/thumbs/v.bin").exists());
    }

    @Test
    public void withoutTheRuleFileTheScanStillFinishesOnce() throws Exception {
        // No rule file is written in this test, so the rule-driven groups have nothing to match.
        emptyRoot();
        // Collects every list handed to the cache, path and residual callbacks. Each list must be
        // empty without rules.
        final List<List<BaseItem>> ruleGroups = new ArrayList<List<BaseItem>>();
        // A one-element array, so the anonymous callback can change the count.
        final int[] finished = {0};
        JunkCleaner cleaner = new JunkCleaner(context, new FileDataSource(context));
        cleaner.setListener(new CleanCallback() {
            protected void onItemScanned(String id) {
            }

            protected void onCacheUpdate(int progress, List<BaseItem> items) {
                ruleGroups.add(items);
            }

            protected void onPathUpdate(int progress, List<BaseItem> items) {
                ruleGroups.add(items);
            }

            protected void onApkUpdate(int progress, List<BaseItem> items) {
            }

            protected void onResidualUpdate(int progress, List<BaseItem> items) {
                ruleGroups.add(items);
            }

            protected void onProcessUpdate(int progress, List<BaseItem> items) {
            }

            // synchronized, so calls arriving at the same moment each add to the count.
            protected synchronized void onFinished() {
                finished[0]++;
            }
        });
        cleaner.start();
        waitFor(() -> finished[0] == 1);
        // Waits 200 ms of real time after the first finish, so that a second, late onFinished call
        // would show in the check below.
        Thread.sleep(200);
        assertEquals(1, finished[0]);
        for (List<BaseItem> items : ruleGroups) {
            assertTrue(items.isEmpty());
        }
    }

    @Test
    public void aSecondScanListsEachItemOnce() throws Exception {
        File root = emptyRoot();
        install(context, "com.ex.app", 0);
        // A header line and one cache rule naming com.ex.app, the package install just registered.
        // The 2 KB file written below, in that app's cache folder, is what the scan must list.
        write(context.getFileStreamPath("temp.xml"), "liontable\tcache\t1\n0\tcom.ex.app\tEx\tCache\t@1\t1\t0\n".getBytes("UTF-8"));
        write(new File(root, "Android/data/com.ex.app/cache/f.bin"), new byte[2048]);
        // Keeps only the latest cache list, so the second scan's list replaces the first scan's
        // list.
        final List<?>[] cache = {null};
        final int[] finished = {0};
        JunkCleaner cleaner = new JunkCleaner(context, new FileDataSource(context));
        cleaner.setListener(new CleanCallback() {
            protected void onItemScanned(String id) {
            }

            protected void onCacheUpdate(int progress, List<BaseItem> items) {
                cache[0] = items;
            }

            protected void onPathUpdate(int progress, List<BaseItem> items) {
            }

            protected void onApkUpdate(int progress, List<BaseItem> items) {
            }

            protected void onResidualUpdate(int progress, List<BaseItem> items) {
            }

            protected void onProcessUpdate(int progress, List<BaseItem> items) {
            }

            protected synchronized void onFinished() {
                finished[0]++;
            }
        });
        cleaner.start();
        waitFor(() -> finished[0] == 1);
        // One rule and one installed package give exactly one cache item.
        assertEquals(1, cache[0].size());
        // the callback counts on, so each of the second scan's five ends finishes again
        cleaner.start();
        waitFor(() -> finished[0] == 6);
        // Still one item: the second scan reports its own list rather than adding to what the
        // first scan found.
        assertEquals(1, cache[0].size());
    }
}
