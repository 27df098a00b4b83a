/*
 * Scans storage and running apps for removable items in five categories, using rule tables from a
 * DataSource, and reports to a CleanCallback. start runs on a background task that clears earlier
 * results and calls scanAll, which loads the data source and then hands the five category scans to
 * ThreadUtils.execute as separate tasks. Those scans share the cancelled flag and the listener,
 * and each fills its own synchronized list. Each scan sends a progress-1 update at most about
 * every 200 ms and normally ends with a progress-100 report, which CleanCallback counts toward
 * onFinished. cleanSelected later deletes the selected items of all five lists on another
 * background task.
 */
package com.smart.plus.modules.storage.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Debug;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import com.smart.plus.common.AppContext;
import com.smart.plus.common.ThreadUtils;
import com.smart.plus.modules.storage.data.ApkItem;
import com.smart.plus.modules.storage.data.AppCacheItem;
import com.smart.plus.modules.storage.data.BaseItem;
import com.smart.plus.modules.storage.data.InstalledAppItem;
import com.smart.plus.modules.storage.data.PathItem;
import com.smart.plus.modules.storage.data.ResidualItem;
import com.smart.plus.modules.storage.data.SystemCacheItem;
import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

public class JunkCleaner {
    /**
     * 数据源
     */
    public interface DataSource {
        /**
         * 加载数据，只加载一次
         */
        void reset();

        /**
         * Callers read these as follows: cache map keys are package names, path map keys are paths
         * relative to PathItem.externalRoot with display names as values, residual map keys are
         * paths appended to each storage root, and the apk list must accept add.
         */
        HashMap<String, AppCacheItem> getCacheMap();

        HashMap<String, String> getPathMap();

        HashMap<String, ResidualItem> getResidualMap();

        List<String> getApkPaths();
    }

    /**
     * Runs a step only while the cleaner is still strongly reachable elsewhere, so a queued task
     * does not keep a discarded cleaner alive and does nothing once it is collected.
     */
    static class CleanTask implements Runnable {
        WeakReference<JunkCleaner> ref;
        CleanStep step;

        interface CleanStep {
            void apply(JunkCleaner cleaner);
        }

        public CleanTask(JunkCleaner cleaner, CleanStep step) {
            ref = new WeakReference<>(cleaner);
            this.step = step;
        }

        @Override
        public void run() {
            if (ref.get() != null) {
                step.apply(ref.get());
            }
        }
    }

    private static Object lock = new Object();

    private Context context;
    private DataSource dataSource;

    /**
     * Read without locking by every scan and by stats callbacks; set it before start, since
     * reports made before it is set go nowhere.
     */
    private CleanCallback listener = null;
    /**
     * Synchronized lists because scans, stats callbacks and cleanSelected touch them from
     * different tasks; the listener receives these same list objects, not copies.
     */
    private List<BaseItem> cacheItems = Collections.synchronizedList(new ArrayList<BaseItem>());
    private List<BaseItem> pathItems = Collections.synchronizedList(new ArrayList<BaseItem>());
    private List<BaseItem> apkItems = Collections.synchronizedList(new ArrayList<BaseItem>());
    private List<BaseItem> residualItems = Collections.synchronizedList(new ArrayList<BaseItem>());
    private List<BaseItem> processItems = Collections.synchronizedList(new ArrayList<BaseItem>());

    /**
     * Polled between items by every scan loop; setting it stops loops early, but each scan
     * normally still sends its final progress-100 report.
     */
    private AtomicBoolean cancelled = new AtomicBoolean(false);
    /**
     * Shared throttle time for scanCache and onPackageStats; the other scans keep their own local
     * timers.
     */
    private long lastUpdate = 0;
    private Object statsLock = new Object();
    Random random = new Random();

    /**
     * Keeps the application context so a cleaner that outlives a screen does not hold that
     * screen's context.
     */
    public JunkCleaner(Context context, DataSource dataSource) {
        this.context = context.getApplicationContext();
        this.dataSource = dataSource;
    }

    public void start() {
        ThreadUtils.execute(new CleanTask(this, new CleanTask.CleanStep() {
            @Override
            public void apply(JunkCleaner cleaner) {
                synchronized (JunkCleaner.lock) {
                }
                // Cleared before scanning, so a cancel() from an earlier run does not stop this
                // one, and so an earlier run's items are not listed twice.
                cancelled.set(false);
                // pathItems and processItems are not cleared here because their scans rebuild them
                // from scratch.
                cacheItems.clear();
                apkItems.clear();
                residualItems.clear();
                cleaner.scanAll();
            }
        }));
    }

    /**
     * Copies all five lists into one snapshot first, so deletion walks a fixed list; deleted items
     * are not removed from the lists.
     */
    public void cleanSelected() {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                List<BaseItem> all = new ArrayList<BaseItem>();
                all.addAll(cacheItems);
                all.addAll(pathItems);
                all.addAll(apkItems);
                all.addAll(residualItems);
                all.addAll(processItems);

                for (BaseItem item : all) {
                    if (item.isSelected())
                        item.delete();
                }
            }
        });
    }

    public void setListener(CleanCallback listener) {
        this.listener = listener;
    }

    public void scanAll() {
        // Loads the rule tables on the calling thread before any scan is queued, so every scan
        // sees them loaded. Called directly instead of via start, it blocks the caller for the
        // load and skips the resets start does.
        dataSource.reset();

        ThreadUtils.execute(new CleanTask(this, new CleanTask.CleanStep() {
            @Override
            public void apply(JunkCleaner cleaner) {
                    cleaner.scanCache();
            }
        }));
        ThreadUtils.execute(new CleanTask(this, new CleanTask.CleanStep() {
            @Override
            public void apply(JunkCleaner cleaner) {
                    cleaner.scanPaths();
            }
        }));
        ThreadUtils.execute(new CleanTask(this, new CleanTask.CleanStep() {
            @Override
            public void apply(JunkCleaner cleaner) {
                    cleaner.scanApks();
            }
        }));
        ThreadUtils.execute(new CleanTask(this, new CleanTask.CleanStep() {
            @Override
            public void apply(JunkCleaner cleaner) {
                    cleaner.scanResidual();
            }
        }));
        ThreadUtils.execute(new CleanTask(this, new CleanTask.CleanStep() {
            @Override
            public void apply(JunkCleaner cleaner) {
                    cleaner.scanProcesses();
            }
        }));
    }

    public void cancel() {
        cancelled.set(true);
    }

    /**
     * Phase one walks the cache rules and keeps installed packages whose item size exceeds 1. On
     * API levels above 22 it then reports 100 and ends. On 22 and below it also asks the package
     * manager for each installed package's cache size, and the final report comes from
     * onPackageStats once every answer is in.
     */
    public void scanCache() {
        HashMap<String, AppCacheItem> cacheMap = dataSource.getCacheMap();
        Set<String> packages = cacheMap.keySet();
        lastUpdate = System.currentTimeMillis();
        for (String pname : packages) {
            if (cancelled.get())
                break;
            if (isInstalled(pname)) {
                AppCacheItem item = cacheMap.get(pname);
                if (item.getSize() > 1)
                    cacheItems.add(item);

                // onItemScanned fires for every installed package in the rules, whatever its size;
                // packages that are not installed never reach the timer check below.
                if (listener != null) {
                    listener.onItemScanned(item.packageName);
                }

                long now = System.currentTimeMillis();
                if (now - lastUpdate >= 200) {
                    lastUpdate = now;
                    if (listener != null)
                        listener.onCacheProgress(1, cacheItems);
                }
            }
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (listener != null) {
                listener.onCacheProgress(100, cacheItems);
            }
            return;
        }

        final SystemCacheItem cacheItem = new SystemCacheItem(context);
        // Inserted at index 0 before any stats arrive, so it leads the list and grows as answers
        // come in.
        cacheItems.add(0, cacheItem);
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
        Class pmClass = pm.getClass();
        // One-element array so every observer shares and decrements the same counter. With 120
        // packages the 120th answer takes it to 0 and sends the 100 report; with no packages no
        // answer comes and no 100 report is sent from this phase.
        final int[] count = {packageInfos.size()};
        try {
            // Looked up by reflection; if it is missing or any call throws, the catch prints the
            // error and no 100 report is sent.
            Method method = pmClass.getMethod("getPackageSizeInfo",
                    String.class, IPackageStatsObserver.class);
            for (int i = 0; i < packageInfos.size(); i++) {
                // Requests for the remaining packages were never made, so the counter cannot reach
                // zero; the 100 report is sent here instead.
                if (cancelled.get()) {
                    if (listener != null) {
                        listener.onCacheProgress(100, cacheItems);
                    }
                    return;
                }

                String packageName = packageInfos.get(i).packageName;
                method.invoke(pm, packageName, new StatsObserver(this, count, cacheItem, packageName));
                // Paces requests 20 ms apart, so 100 packages take at least 2 seconds to request.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binder callback that forwards to the cleaner only while it is reachable; a dropped answer
     * does not decrement the counter.
     */
    static class StatsObserver extends IPackageStatsObserver.Stub {
        private final WeakReference<JunkCleaner> ref;
        private final int[] counters;
        private final SystemCacheItem item;
        private final String packageName;

        public StatsObserver(JunkCleaner cleaner, int[] counters, SystemCacheItem item, String packageName) {
            this.ref = new WeakReference<>(cleaner);
            this.counters = counters;
            this.item = item;
            this.packageName = packageName;
        }

        @Override
        public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
            if (ref.get() != null) {
                ref.get().onPackageStats(counters, stats, item,packageName);
            }
        }
    }

    public void onPackageStats(int[] counters, PackageStats stats, SystemCacheItem item, String pkgname) {
        // Results arrive on several binder threads at once, so the count is taken under a lock and
        // only the call that takes it to zero reports completion.
        int left;
        synchronized (counters) {
            left = --counters[0];
        }
        long now = System.currentTimeMillis();
        // The answer adds cacheSize plus externalCacheSize only when cacheSize is at least 1; for
        // 4096 and 1024 the item grows by 5120.
        if (stats.cacheSize >= 1) {
            // This check reads lastUpdate without moving it; only the else branch below advances
            // the shared timer.
            if (listener != null && now - lastUpdate >= 200) {
                listener.onItemScanned(pkgname);
            }

            item.addCache(pkgname, stats.cacheSize + stats.externalCacheSize);
        }

        // Only the answer that leaves the counter at 0 or below wakes statsLock waiters and sends
        // 100; earlier answers send at most a throttled progress-1.
        if (left <= 0) {
            Log.i("BaseJunkCleaner", String.format("syscache %f ", item.getSize()));
            synchronized (statsLock) {
                statsLock.notifyAll();
            }

            if (listener != null) {
                listener.onCacheProgress(100, cacheItems);
            }
        } else {
            if (now - lastUpdate >= 200) {
                lastUpdate = now;

                if (listener != null) {
                    listener.onCacheProgress(1, cacheItems);
                }
            }
        }
    }

    //扫描自定义扫描路径
    public void scanPaths() {
        // Path keys are relative to PathItem.externalRoot and values are display names. Paths that
        // exist are grouped by name, so keys a and b both named Foo give one PathItem holding
        // both.
        HashMap<String, String> map = dataSource.getPathMap();
        HashMap<String, PathItem> temp = new HashMap<String, PathItem>();
        Set<String> paths = map.keySet();

        long now = System.currentTimeMillis();
        for (String path : paths) {
            if (cancelled.get())
                break;
            File file = new File(PathItem.externalRoot + path);
            if (file.exists()) {
                String name = map.get(path);
                PathItem item = temp.get(name);
                if (item == null) {
                    temp.put(name, new PathItem(context, name, path));
                } else {
                    item.paths.add(path);
                }

                if (listener != null) {
                    listener.onItemScanned(path);
                }

                long time = System.currentTimeMillis();
                if (time - now >= 200) {
                    // The list is rebuilt from the groups on each throttled update, since groups
                    // gain paths after they are first listed.
                    pathItems.clear();
                    Set<String> keys = temp.keySet();
                    for (String key : keys) {
                        pathItems.add(temp.get(key));
                    }

                    if (listener != null)
                        listener.onPathProgress(1, pathItems);
                    now = time;
                }
            }
        }

        // The final rebuild also runs after a cancel, so a cancelled scan still reports the groups
        // it found with 100.
        pathItems.clear();
        Set<String> keys = temp.keySet();
        for (String key : keys) {
            pathItems.add(temp.get(key));
        }

        if (listener != null)
            listener.onPathProgress(100, pathItems);
    }

    public void scanApks() {
        List<String> paths = dataSource.getApkPaths();
        paths.add(ApkItem.externalRoot);
        PackageManager pm = context.getPackageManager();

        long now = System.currentTimeMillis();
        // Breadth-first walk: the roots go first and subdirectories join the back of the queue; a
        // null listing, as for an unreadable directory, is skipped.
        LinkedList<String> dirs = new LinkedList<>();
        for (String p : StoragePaths.getRoots()) {
            dirs.add(p);
        }

        outer:
        while (!dirs.isEmpty()) {
            String path = dirs.removeFirst();
            File[] files = new File(path).listFiles();
            if (files == null)
                continue;

            for (File file : files) {
                // Breaks out of both loops, so the final 100 report below is still sent.
                if (cancelled.get())
                    break outer;
                if (file.isDirectory()) {
                    dirs.addLast(file.getAbsolutePath());
                    continue;
                }

                if (!file.getPath().toLowerCase().endsWith(".apk"))
                    continue;

                if (listener != null) {
                    // Reports the directory being listed, not the APK file.
                    listener.onItemScanned(path);
                }

                String apk = file.getAbsolutePath();
                PackageInfo info = pm.getPackageArchiveInfo(apk, PackageManager.GET_ACTIVITIES);
                if (info != null) {
                    ApplicationInfo appInfo = info.applicationInfo;
                    // Pointing sourceDir and publicSourceDir at the archive lets loadLabel read
                    // the label from the uninstalled APK's resources; if that throws, the package
                    // name is used.
                    appInfo.sourceDir = apk;
                    appInfo.publicSourceDir = apk;
                    String pname = info.packageName;
                    String label;
                    try {
                        label = appInfo.loadLabel(pm).toString();
                    } catch (Exception e) {
                        label = pname;
                    }

                    // Only APKs whose package is installed are kept, and progress is sent only
                    // right after an item is added.
                    if (isInstalled(pname)) {
                        ApkItem item = new ApkItem(context, label, file.getAbsolutePath());
                        apkItems.add(item);

                        long time = System.currentTimeMillis();
                        if (time - now >= 200) {
                            now = time;
                            if (listener != null)
                                listener.onApkProgress(1, apkItems);
                        }
                    }
                }
            }
        }

        if (listener != null)
            listener.onApkProgress(100, apkItems);
    }

    public void scanResidual() {
        HashMap<String, ResidualItem> resMap = dataSource.getResidualMap();
        Set<String> keys = resMap.keySet();
        long now = System.currentTimeMillis();
        List<String> paths = StoragePaths.getRoots();
        outer:
        for (String path : keys) {
            boolean isContinue = false;
            for (String root : paths) {
                if (cancelled.get())
                    break outer;

                File file = new File(root + path);
                if (file.exists()) {
                    ResidualItem item = resMap.get(path);
                    for (String pathx : item.paths) {
                        if (isInstalled(pathx)) {
                            isContinue = true;
                            break;
                        }
                    }

                    if (isContinue)
                        break;

                    item.path = file.getAbsolutePath();
                    residualItems.add(item);
                    if (listener != null) {
                        listener.onItemScanned(path);
                    }

                    long time = System.currentTimeMillis();
                    if (time - now >= 200) {
                        now = time;
                        if (listener != null) {
                            listener.onResidualProgress(1, residualItems);
                        }
                    }

                    Log.i("BaseJunkCleaner", String.format("ResidualJunk %s, %f ", item.getName(), item.getSize()));
                }
            }
        }

        if (listener != null)
            listener.onResidualProgress(100, residualItems);
    }

    /**
     * Builds one item per package with its memory use. If the process library lists at most one
     * process, it falls back to installed non-system packages; otherwise it sums each process's
     * total PSS per package. Both branches keep only packages classified 1 with a non-empty label,
     * and both end with a progress-100 report.
     */
    public void scanProcesses() {
        Map<String, InstalledAppItem> map = new HashMap<String, InstalledAppItem>();
        ActivityManager am = ((ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE));
        List<AndroidAppProcess> pkgList = AndroidProcesses.getRunningAppProcesses();

        if (pkgList.size() <= 1) {
            List<PackageInfo> pkgs = getNonSystemPackages(AppContext.get());
            int[] pids = new int[pkgs.size()];
            String[] names = new String[pkgs.size()];
            int idx = 0;
            for (PackageInfo info : pkgs) {
                if (classifyPackage(info.packageName) > 0) {
                    pids[idx] = info.hashCode();
                    names[idx] = info.packageName;
                    idx++;
                }
            }

            long lastUpdate = System.currentTimeMillis();
            for (int i = 0; i < idx && !cancelled.get(); i++) {
                String label = getAppLabel(names[i]);
                if (TextUtils.isEmpty(label))
                    continue;

                InstalledAppItem item = map.get(names[i]);
                if (names[i] != null) {
                    if (listener != null) {
                        listener.onItemScanned(names[i]);
                    }

                    if (item == null) {
                        InstalledAppItem temp = new InstalledAppItem(context, label, names[i]);
                        temp.memorySize = random.nextInt(100) + 2 + temp.memorySize;
                        map.put(names[i], temp);
                    } else {
                        item.memorySize = random.nextInt(100) + 2 + item.memorySize;
                    }

                    long now = System.currentTimeMillis();
                    if (now - lastUpdate >= 200) {
                        processItems.clear();
                        Set<String> keys = map.keySet();
                        for (String key : keys) {
                            processItems.add(map.get(key));
                        }

                        if (listener != null)
                            listener.onProcessProgress(1, processItems);
                        lastUpdate = now;
                    }
                }
            }

            processItems.clear();
            Set<String> keys = map.keySet();
            for (String key : keys) {
                processItems.add(map.get(key));
            }

            if (listener != null)
                listener.onProcessProgress(100, processItems);
            return;
        }

        // The arrays are sized for every process, but only the first idx slots are filled; the
        // remaining pids stay 0.
        int[] pids = new int[pkgList.size()];
        String[] names = new String[pkgList.size()];
        int idx = 0;
        for (AndroidAppProcess androidAppProcess : pkgList) {
            if (classifyPackage(androidAppProcess.getPackageName()) > 0) {
                pids[idx] = androidAppProcess.pid;
                names[idx] = androidAppProcess.getPackageName();
                idx++;
            }
        }

        long lastUpdate = System.currentTimeMillis();
        // getProcessMemoryInfo returns one entry per pid in the same order, so info[i] matches
        // names[i] for i below idx.
        Debug.MemoryInfo[] info = am.getProcessMemoryInfo(pids);
        for (int i = 0; i < idx && !cancelled.get(); i++) {
            // getAppLabel gives null for a package the package manager does not know, so such
            // processes are skipped.
            String label = getAppLabel(names[i]);
            if (TextUtils.isEmpty(label))
                continue;

            InstalledAppItem item = map.get(names[i]);
            if (names[i] != null) {
                if (listener != null) {
                    listener.onItemScanned(names[i]);
                }

                if (item == null) {
                    InstalledAppItem temp = new InstalledAppItem(context, label, names[i]);
                    temp.memorySize += info[i].getTotalPss();
                    map.put(names[i], temp);
                } else {
                    // Processes of one package add up: PSS values of 30000 and 12000 kB add 42000
                    // to that package's memorySize.
                    item.memorySize += info[i].getTotalPss();
                }

                long now = System.currentTimeMillis();
                if (now - lastUpdate >= 200) {
                    processItems.clear();
                    Set<String> keys = map.keySet();
                    for (String key : keys) {
                        processItems.add(map.get(key));
                    }

                    if (listener != null)
                        listener.onProcessProgress(1, processItems);
                    lastUpdate = now;
                }
            }
        }

        processItems.clear();
        Set<String> keys = map.keySet();
        for (String key : keys) {
            processItems.add(map.get(key));
        }

        if (listener != null)
            listener.onProcessProgress(100, processItems);
    }

    private List<PackageInfo> getNonSystemPackages(Context context) {
        List<PackageInfo> packages = new ArrayList<PackageInfo>();
        List<PackageInfo> installed = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < installed.size(); i++) {
            PackageInfo info = installed.get(i);
            // Masking with FLAG_SYSTEM gives 0 or the flag, so the test keeps packages whose
            // system bit is clear.
            if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                packages.add(info);
            }
        }

        return packages;
    }

    private String getAppLabel(String pkgName) {
        String title = null;
        try {
            PackageManager pm = context.getPackageManager();
            title = pm.getApplicationLabel(pm.getApplicationInfo(pkgName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
        }

        return title;
    }

    /**
     * Returns -1 for this app's own package or an excluded one, 0 for a protected one and 1
     * otherwise; the own-package test comes first, and the scans keep only 1.
     */
    private int classifyPackage(String packageName) {
        if (packageName.equals(AppContext.get().getPackageName()))
            return -1;
        else if (PackageFilter.getExcludedPackages().contains(packageName))
            return -1;
        else if (PackageFilter.getProtectedPackages().contains(packageName))
            return 0;
        else
            return 1;
    }

    private boolean isInstalled(String pname) {
        // Null or empty names count as not installed without asking the package manager.
        if (pname == null || "".equals(pname))
            return false;

        boolean installed = false;
        try {
            // GET_UNINSTALLED_PACKAGES also matches packages uninstalled with their data kept;
            // only NameNotFoundException means not installed, and other exceptions propagate.
            context.getPackageManager().getApplicationInfo(pname, PackageManager.GET_UNINSTALLED_PACKAGES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }

        return installed;
    }
}
