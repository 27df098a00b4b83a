/*
 * Reads storage volumes through StatFs and RAM through ActivityManager's MemoryInfo, returning
 * every size as a plain byte count.
 */
package com.smart.plus.system;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.smart.plus.modules.mainpage.bean.SDCardInfo;

import java.io.File;

/**
 * Storage and memory figures of the device, all in bytes.
 */
public class SystemInfo {

    /**
     * The external storage volume, or null when none is mounted.
     */
    public static SDCardInfo getExternalStorageInfo() {
        // Only the MEDIA_MOUNTED state counts; read-only or removed storage gives null.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return getInfo(Environment.getExternalStorageDirectory());
    }

    public static SDCardInfo getInternalStorageInfo(Context context) {
        return getInfo(Environment.getDataDirectory());
    }

    public static long getAvailableMemory(Context context) {
        // Each call takes a fresh snapshot, so the value can differ between calls.
        return getMemoryInfo(context).availMem;
    }

    public static long getTotalMemory(Context context) {
        return getMemoryInfo(context).totalMem;
    }

    private static SDCardInfo getInfo(File path) {
        StatFs stat = new StatFs(path.getPath());
        SDCardInfo info = new SDCardInfo();
        // Sizes are block counts times block size: 1,000,000 blocks of 4096 bytes make
        // 4,096,000,000 bytes.
        info.total = stat.getBlockCountLong() * stat.getBlockSizeLong();
        // free counts only the blocks available to apps, not the blocks the file system reserves.
        info.free = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        return info;
    }

    private static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }
}
