/*
 * Builds lists of AppEntity2, capped at a limit, for installed user apps, system apps, cleanable
 * user apps and running apps, plus screen-size and random-position helpers. Each list method asks
 * the PackageManager through AppContext and filters packages by the FLAG_SYSTEM bit or by
 * classifyPackage. It skips duplicates and stops adding once the list holds limit entries. The
 * list methods are static synchronized, so two of them never run at the same time.
 */
package com.smart.plus.modules.storage.apps;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.smart.plus.common.AppContext;
import com.smart.plus.modules.storage.util.PackageFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AppListUtils {
    public static int getScreenWidth() {
        DisplayMetrics dm = AppContext.getContext().getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int dpToPx(float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: at density 2.75, 10dp gives
        // 27.5 + 0.5, which becomes 28px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenHeight() {
        DisplayMetrics dm = AppContext.getContext().getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * Walks user packages in the order the PackageManager returns them. A limit of 0 returns an
     * empty list, and a negative limit never matches the size check, so every app is returned.
     * Duplicates are judged by label, not package, so two packages with the same label yield only
     * the first.
     */
    public synchronized static ArrayList<AppEntity2> getUserApps(int limit) {
        ArrayList<AppEntity2> appList = new ArrayList<AppEntity2>();
        PackageManager pm = AppContext.getContext().getPackageManager();
        List<PackageInfo> packs = getNonSystemPackages(AppContext.getContext());
        for (int i = 0; i < packs.size(); i++) {
            if(appList.size()==limit)break;
            PackageInfo p = packs.get(i);
            boolean had = false;
            for(AppEntity2 info:appList){
                if(info.getAppName().equals(pm.getApplicationLabel(p.applicationInfo).toString())){
                    had=true;
                    break;
                }
            }
            // This app's own package is skipped before it is added, so it never takes a slot
            // toward limit.
            if(had ||p.packageName.equals(AppContext.getContext().getPackageName()))
                continue;
            AppEntity2 app = new AppEntity2();
            app.setAppIcon(pm.getApplicationIcon(p.applicationInfo));
            app.setAppName(pm.getApplicationLabel(p.applicationInfo).toString());
            app.setPkgName(p.applicationInfo.packageName);
            appList.add(app);
        }
        return appList;
    }

    private static List<PackageInfo> getNonSystemPackages(Context appContext){
        List<PackageInfo> packageInfos=new ArrayList<PackageInfo>();
        List<PackageInfo> packages =appContext.getPackageManager().getInstalledPackages(0);
        for(int i=0;i<packages.size();i++){
            PackageInfo packageInfo=packages.get(i);
            // The masked value is either 0 or the positive FLAG_SYSTEM bit, so <=0 means the bit
            // is clear and the package counts as user-installed.
            if((packageInfo.applicationInfo.flags&ApplicationInfo.FLAG_SYSTEM)<=0){
                packageInfos.add(packageInfo);
            }
        }
        return packageInfos;
    }

    /**
     * Runs the same loop as getUserApps over packages with FLAG_SYSTEM set, including the label
     * duplicate check and the own-package skip.
     */
    public synchronized static ArrayList<AppEntity2> getSystemApps(int limit) {
        ArrayList<AppEntity2> appList = new ArrayList<AppEntity2>();
        PackageManager pm = AppContext.getContext().getPackageManager();
        List<PackageInfo> packs = getSystemPackages(AppContext.getContext());
        for (int i = 0; i < packs.size(); i++) {
            if(appList.size()==limit)break;
            PackageInfo p = packs.get(i);
            boolean had = false;
            for(AppEntity2 info:appList){
                if(info.getAppName().equals(pm.getApplicationLabel(p.applicationInfo).toString())){
                    had=true;
                    break;
                }
            }
            if(had ||p.packageName.equals(AppContext.getContext().getPackageName()))
                continue;
            AppEntity2 app = new AppEntity2();
            app.setAppIcon(pm.getApplicationIcon(p.applicationInfo));
            app.setAppName(pm.getApplicationLabel(p.applicationInfo).toString());
            app.setPkgName(p.applicationInfo.packageName);
            appList.add(app);
        }
        return appList;
    }

    private static List<PackageInfo> getSystemPackages(Context appContext){
        List<PackageInfo> packageInfos=new ArrayList<PackageInfo>();
        List<PackageInfo> packages =appContext.getPackageManager().getInstalledPackages(0);
        for(int i=0;i<packages.size();i++){
            PackageInfo packageInfo=packages.get(i);
            if((packageInfo.applicationInfo.flags&ApplicationInfo.FLAG_SYSTEM)>0){
                packageInfos.add(packageInfo);
            }
        }
        return packageInfos;
    }

    /**
     * Keeps only user packages that classifyPackage rates 1. There is no separate own-package
     * check because classifyPackage already gives this app -1.
     */
    public synchronized static ArrayList<AppEntity2> getCachedApps(int limit) {
        ArrayList<AppEntity2> appList = new ArrayList<AppEntity2>();
        PackageManager pm = AppContext.getContext().getPackageManager();
        List<PackageInfo> packs = getNonSystemPackages(AppContext.getContext());
        for (int i = 0; i < packs.size(); i++) {
            if(appList.size()==limit)break;
            if(classifyPackage(packs.get(i).packageName)>0) {
                PackageInfo p = packs.get(i);

                boolean had = false;
                for (AppEntity2 info : appList) {
                    if (info.getAppName().equals(pm.getApplicationLabel(p.applicationInfo).toString())) {
                        had = true;
                        break;
                    }
                }
                if (had)
                    continue;
                AppEntity2 app = new AppEntity2();
                app.setAppIcon(pm.getApplicationIcon(p.applicationInfo));
                app.setAppName(pm.getApplicationLabel(p.applicationInfo).toString());
                app.setPkgName(p.applicationInfo.packageName);
                appList.add(app);
            }
        }
        return appList;
    }

    /**
     * Running apps that may be stopped, one per package, at most limit.
     */
    public synchronized static ArrayList<AppEntity2> getRunningApps(int limit) {
        ArrayList<AppEntity2> appList = new ArrayList<AppEntity2>();
        PackageManager pm = AppContext.getContext().getPackageManager();
        // One package can run several processes; the package-name check below collapses them into
        // a single entry.
        for (AndroidAppProcess process : AndroidProcesses.getRunningAppProcesses()) {
            String pkgName = process.getPackageName();
            boolean had = false;
            for (AppEntity2 info : appList) {
                // Unlike the other lists, duplicates here are judged by package name, and the loop
                // only ORs results instead of breaking.
                had = had || info.getPkgName().equals(pkgName);
            }
            // Reaching limit only skips adding, so every remaining process is still visited.
            // Packages rated 0 (protected) or -1 (own or excluded) are left out.
            if (appList.size() == limit || had || classifyPackage(pkgName) <= 0)
                continue;
            try {
                // A package name the PackageManager cannot resolve throws NameNotFoundException,
                // and that process is dropped.
                ApplicationInfo ai = pm.getApplicationInfo(pkgName, 0);
                AppEntity2 app = new AppEntity2(pm.getApplicationLabel(ai).toString(), pm.getApplicationIcon(ai));
                app.setPkgName(pkgName);
                appList.add(app);
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return appList;
    }

    /**
     * Returns -1 for this app or an excluded package, 0 for a protected one, and 1 otherwise. The
     * checks run in that order, so a package that is both excluded and protected gets -1.
     */
    private static int classifyPackage(String pkgName){
        int type=0;
        if(pkgName.equals(AppContext.getContext().getPackageName())){
            type=-1;
        }else if(PackageFilter.getExcludedPackages().contains(pkgName)){
            type=-1;
        }else if(PackageFilter.getProtectedPackages().contains(pkgName)){
            type=0;
        }else{
            type=1;
        }
        return type;
    }
    /**
     * Returns x uniformly in [0, width) and y in [0, height); nextInt throws
     * IllegalArgumentException unless both are positive.
     */
    public static Point randomPoint(int width, int height){
        Point plusPoint = new Point();
        plusPoint.x=width;
        plusPoint.y=dpToPx(50f);
        Random xRandom=new Random();
        Random yRandom=new Random();
        plusPoint.x=xRandom.nextInt(width);
        plusPoint.y=yRandom.nextInt(height);
        return plusPoint;
    }
}
