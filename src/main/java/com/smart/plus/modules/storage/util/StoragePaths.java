/*
 * Collects the primary external storage directory, plus the volume root behind each of this app's
 * external files directories. It then canonicalises them and keeps each existing directory once,
 * in that order.
 */
package com.smart.plus.modules.storage.util;

import android.os.Environment;
import android.support.v4.content.ContextCompat;

import com.smart.plus.common.AppContext;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The roots of the mounted storage volumes, primary and removable: canonical, each once and with
 * no trailing slash, so that rule paths such as "/OldAppDir" are appended to them.
 */
public class StoragePaths {

    public static List<String> getRoots() {
        List<File> dirs = new ArrayList<File>();
        dirs.add(Environment.getExternalStorageDirectory());
        for (File dir : ContextCompat.getExternalFilesDirs(AppContext.getContext(), null)) {
            // Each volume's own folder of this app is <root>/Android/data/<package>/files.
            int end = dir == null ? -1 : dir.getAbsolutePath().indexOf("/Android/data/");
            // end > 0 skips null entries (-1) and paths with nothing before the marker, so only a
            // real volume root is added.
            if (end > 0) {
                dirs.add(new File(dir.getAbsolutePath().substring(0, end)));
            }
        }
        List<String> roots = new ArrayList<String>();
        for (File dir : dirs) {
            try {
                // Canonical paths resolve links, so two routes to the same volume collapse into
                // one entry; a path that cannot be resolved is logged and skipped.
                String root = dir.getCanonicalPath();
                if (dir.isDirectory() && !roots.contains(root)) {
                    roots.add(root);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return roots;
    }
}
