/*
 * Gives the storage tests one temporary folder, registered as the sandbox's external storage, plus
 * helpers to write files into it, register fake installed packages and wait on the main looper
 * with a time limit. Each test calls emptyRoot first. That call points external storage at the
 * folder again and clears out what earlier tests left behind. After that, write, install and
 * waitFor can be called in any order.
 */
package com.smart.plus.modules.storage;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.smart.plus.modules.mainpage.MainLooper;
import com.smart.plus.modules.storage.util.FileUtils;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * Test helpers: one external storage folder for the whole run (the items keep its path in static
 * fields), emptied for each test; files, packages, and waiting for the scan threads.
 */
public class StorageFiles {

    /**
     * Created by the first emptyRoot call and reused by every later call while this class stays
     * loaded, so the storage path never changes between tests.
     */
    private static File root;

    public static File emptyRoot() throws Exception {
        if (root == null) {
            root = Files.createTempDirectory("sdcard").toFile();
        }
        // Set on every call, not only when the folder is created, because the shadow's setting may
        // be reset between tests while the folder is kept.
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        // Only the children are deleted, never the root itself, so the path that the items kept in
        // static fields stays valid.
        for (File file : root.listFiles()) {
            FileUtils.deletePath(file.getPath());
        }
        return root;
    }

    public static void write(File file, byte[] data) throws Exception {
        // Missing parent folders are created first. An existing file is truncated and replaced,
        // because FileOutputStream opens it for overwrite.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    /**
     * Registers pkg with the shadow package manager under the given ApplicationInfo flags, so code
     * that looks up installed packages or their flags finds it.
     */
    public static void install(Context context, String pkg, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = flags;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /**
     * Runs the main looper's due tasks until the condition holds, for at most about 20 s of real
     * time (the sandbox's clocks stand still).
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        assertTrue("timed out", MainLooper.idleUntil(condition, 20000));
    }
}
