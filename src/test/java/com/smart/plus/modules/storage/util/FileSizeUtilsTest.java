/*
 * Checks that FileSizeUtils formats sizes given in KB and adds up a folder tree with a fixed cost
 * per folder. It also checks that FileUtils.deletePath removes a tree and returns false once the
 * tree is gone.
 */
package com.smart.plus.modules.storage.util;

import static com.smart.plus.modules.storage.StorageFiles.emptyRoot;
import static com.smart.plus.modules.storage.StorageFiles.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileSizeUtilsTest {

    @Test
    public void itemSizesInKbAreShownInTheirUnit() {
        // formatSize takes KB. 512 stays in KB, 1536 / 1024 = 1.5 gives 1.50 MB with two decimals,
        // and 2 × 1024 × 1024 KB gives 2.00 GB.
        assertEquals("0 B", FileSizeUtils.formatSize(0));
        assertEquals("512 KB", FileSizeUtils.formatSize(512));
        assertEquals("1.50 MB", FileSizeUtils.formatSize(1536));
        assertEquals("2.00 GB", FileSizeUtils.formatSize(2 * 1024 * 1024));
        // an unknown size reads as none
        assertEquals("0 B", FileSizeUtils.formatSize(-1));
        // formatSizeParts, unlike formatSize, takes bytes and uses one decimal. 1023 stays in B,
        // and 10 × 1024 = 10240 bytes gives 10.0 KB.
        assertArrayEquals(new String[] {"1023", "B"}, FileSizeUtils.formatSizeParts(1023));
        assertArrayEquals(new String[] {"10.0", "KB"}, FileSizeUtils.formatSizeParts(10 * 1024));
    }

    @Test
    public void foldersCountTheirFilesPlusAPageEachAndDeleteWithThem() throws Exception {
        File dir = new File(emptyRoot(), "junk");
        write(new File(dir, "a.bin"), new byte[2048]);
        write(new File(dir, "sub/b.bin"), new byte[1024]);
        // 2 KB + 1 KB of files and 4 KB for each of the two folders.
        assertEquals(11.0, FileSizeUtils.getFileSize(dir.getPath(), 2), 0.001);
        // A path that does not exist counts as 0 rather than failing.
        assertEquals(0.0, FileSizeUtils.getFileSize(new File(dir, "none").getPath(), 2), 0.001);
        assertTrue(FileUtils.deletePath(dir.getPath()));
        assertFalse(dir.exists());
        // Deleting a path that is already gone returns false.
        assertFalse(FileUtils.deletePath(dir.getPath()));
    }
}
