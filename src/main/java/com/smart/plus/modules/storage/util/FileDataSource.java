/*
 * Loads junk-cleaning rule tables from a tab-separated file named temp.xml in the app's private
 * files directory and exposes them to JunkCleaner. The file is a series of sections, each opened
 * by a line starting with liontable that names a table and a row count, followed by exactly that
 * many rows. Rows are merged on the way in: cache rows for one package extend one AppCacheItem,
 * and residual rows sharing a name extend one ResidualItem. reset loads on its first call only,
 * and the getters return the live collections.
 */
package com.smart.plus.modules.storage.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import com.smart.plus.modules.storage.data.AppCacheItem;
import com.smart.plus.modules.storage.data.ResidualItem;

public class FileDataSource implements JunkCleaner.DataSource {
    private Context context;

    private HashMap<String, AppCacheItem> cacheMap = new HashMap<String, AppCacheItem>();
    /**
     * Keyed by column 0 of each custompath row, with column 1 as the value; a repeated key keeps
     * the last row's value.
     */
    private HashMap<String, String> pathMap = new HashMap<String, String>();
    /**
     * Keyed by column 3 of each app row, so rows sharing that column merge into one ResidualItem.
     */
    private HashMap<String, ResidualItem> residualMap = new HashMap<String, ResidualItem>();
    private List<String> apkPaths = new ArrayList<String>();
    private boolean loaded = false;

    public FileDataSource(Context context) {
        this.context = context;
    }

    /**
     * Any exception, such as a missing file, a short row or a non-numeric count, ends the load and
     * is only printed; whatever was parsed before it stays in the collections.
     */
    public void loadTempFile() {
        try {
            File file = context.getFileStreamPath("temp.xml");
            InputStreamReader inStream = new InputStreamReader(new FileInputStream(file));
            BufferedReader br = new BufferedReader(inStream);
            String line;
            while ((line = br.readLine()) != null) {
                if (!line.startsWith("liontable"))
                    continue;

                // StringTokenizer drops empty fields, so an empty column shifts later ones left.
                // For a header of liontable, cache and 3 separated by tabs, parts[1] picks the
                // cache parser and the next three lines are read as its rows.
                StringTokenizer st = new StringTokenizer(line, "\t");
                String[] parts = new String[st.countTokens()];
                int i = 0;
                while (st.hasMoreTokens()) {
                    parts[i] = st.nextToken();
                    i++;
                }

                String table = parts[1];
                int rows = Integer.valueOf(parts[2]);
                // A table name not listed here consumes no rows; its rows then reach the liontable
                // check above and are skipped.
                switch (table) {
                    case "cache":
                        for (int r = 0; r < rows; r++) {
                            parseCacheLine(br.readLine());
                        }
                        break;
                    case "app":
                        for (int r = 0; r < rows; r++) {
                            parseResidualLine(br.readLine());
                        }
                        break;
                    case "custompath":
                        for (int r = 0; r < rows; r++) {
                            parsePathLine(br.readLine());
                        }
                        break;
                    case "apkpath":
                        for (int r = 0; r < rows; r++) {
                            // Each row is taken whole; if the file ends early, readLine gives null
                            // and null is added.
                            String apkPath = br.readLine();
                            apkPaths.add(apkPath);
                        }
                        break;
                }
            }

            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseCacheLine(String line) {
        StringTokenizer st = new StringTokenizer(line, "\t");
        String[] parts = new String[st.countTokens()];
        int i = 0;
        while (st.hasMoreTokens()) {
            parts[i] = st.nextToken();
            i++;

        }

        // Column 0 is ignored; columns 1 to 6 are package, label, description, path template, scan
        // mode and deep scan.
        String pkgname = parts[1];
        String label = parts[2];
        String description = TextUtils.isEmpty(parts[3]) ? "Cache" : parts[3];
        String path = parts[4];
        int scanMode = Integer.valueOf(parts[5]);
        int deepScan = Integer.valueOf(parts[6]);

        AppCacheItem item = cacheMap.get(pkgname);
        // The first row for a package builds the item. Later rows append their description and
        // path, and scanMode or deepScan becomes 1 if any row has 1, so rows with modes 0 then 1
        // leave 1.
        if (item == null) {
            cacheMap.put(pkgname, new AppCacheItem(context, pkgname, label, description, path, scanMode, deepScan));
        } else {
            item.dirPaths.add(description);
            item.pathTemplates.add(path);
            if (scanMode == 1)
                item.scanMode = 1;
            if (deepScan == 1)
                item.deepScan = 1;
        }
    }

    private void parseResidualLine(String line) {
        StringTokenizer st = new StringTokenizer(line, "\t");
        String[] parts = new String[st.countTokens()];
        int i = 0;
        while (st.hasMoreTokens()) {
            parts[i] = st.nextToken();
            i++;
        }

        String pkgname = parts[1];
        String path = parts[2];
        String name = parts[3];

        ResidualItem item = residualMap.get(name);
        if (item == null) {
            // Later rows with the same name contribute only their path column; their package
            // column is dropped.
            residualMap.put(name, new ResidualItem(context, path, pkgname, name));
        } else {
            item.paths.add(path);
        }
    }

    private void parsePathLine(String line) {
        StringTokenizer st = new StringTokenizer(line, "\t");
        String[] parts = new String[st.countTokens()];
        int i = 0;
        while (st.hasMoreTokens()) {
            parts[i] = st.nextToken();
            i++;

        }
        String path = parts[1];
        String id = parts[0];

        pathMap.put(id, path);
    }

    @Override
    public void reset() {
        // loaded is set even when loadTempFile failed, since that method catches everything, so a
        // failed load is not retried.
        if (!loaded) {
            loadTempFile();
            loaded = true;
        }
    }

    @Override
    public HashMap<String, AppCacheItem> getCacheMap() {
        return cacheMap;
    }

    @Override
    public HashMap<String, String> getPathMap() {
        return pathMap;
    }

    @Override
    public HashMap<String, ResidualItem> getResidualMap() {
        return residualMap;
    }

    /**
     * Returns the live list; JunkCleaner.scanApks appends to it on every call.
     */
    @Override
    public List<String> getApkPaths() {
        return apkPaths;
    }
}
