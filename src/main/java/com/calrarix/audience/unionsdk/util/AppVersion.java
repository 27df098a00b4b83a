/*
 * Static helpers: screen math for layouts, package and version lookups, device identifiers,
 * network state, time formatting, hex digests and URL opening. Lookups that can fail catch the
 * exception and return "", 0 or false instead, so callers always get a value but must treat empty
 * as unknown. Each call reads the system afresh; nothing is cached.
 */
package com.calrarix.audience.unionsdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

/**
 * Device and app facts the SDK reports and lays out with.
 */
public class AppVersion {

    public static int dpToPx(Context context, int dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 3 dp at density
        // 2.625 is 7.875; plus 0.5 is 8.375, which casts to 8.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getCarrier(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // With no telephony service the carrier is "", not null.
        return telephony == null ? "" : telephony.getNetworkOperatorName();
    }

    public static String getAppVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        // A failed lookup gives "" here and 0 in getVersionCode, never an exception.
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError(e);
            return null;
        }
    }

    /**
     * Remembers the app version the tracking posts were last sent from.
     */
    public static void recordVersion(Context context) {
        // Stored under app_version through PrefsHelper, so AppContextHolder must already hold a
        // context.
        PrefsHelper.putString("app_version", getAppVersion(context));
    }

    public static String md5(String text) {
        return digest("MD5", text);
    }

    public static String sha1(String text) {
        return digest("SHA-1", text);
    }

    private static String digest(String algorithm, String text) {
        // Null text gives "", and so does any failure, so a caller cannot tell the two apart.
        if (text == null) {
            return "";
        }
        try {
            StringBuilder hex = new StringBuilder();
            // Hashes the UTF-8 bytes and writes each byte as two lowercase hex digits, so MD5
            // yields 32 characters and SHA-1 yields 40.
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            Logger.logError(e);
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // A null service or null connection info throws inside the try and yields "".
            return wifi.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            Logger.logDebug(e);
            return "";
        }
    }

    /**
     * The Google advertising id needs the Play services ads-identifier client, which this build
     * does not hold, so none is known.
     */
    public static String getGaid() {
        return "";
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        try {
            // Without the phone-state permission this throws a SecurityException, which is caught
            // and turned into "", as is a null service. getImsi does the same.
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            Logger.logDebug(e);
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImsi(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        } catch (Exception e) {
            Logger.logDebug(e);
            return "";
        }
    }

    public static String getCountry() {
        // Taken from the default locale, not from the SIM or network. It can be "" when the locale
        // has no country.
        return Locale.getDefault().getCountry();
    }

    public static String getDateTime() {
        return getDateTime(System.currentTimeMillis());
    }

    public static String getDateTime(long time) {
        // A new formatter per call means no threads share SimpleDateFormat state. The text is in
        // the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }

    public static long getClientTime() {
        // Epoch milliseconds, the value stored as an event's client_time.
        return System.currentTimeMillis();
    }

    public static boolean isFacebookInstalled(Context context) {
        return isInstalled(context, "com.facebook.katana");
    }

    public static boolean isGooglePlayServicesAvailable(Context context) {
        // Only tests that the package is installed, not that its version is usable.
        return isInstalled(context, "com.google.android.gms");
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // Only NameNotFoundException means the package is absent. Other exceptions still
            // propagate to the caller.
            return false;
        }
    }

    public static String getInstaller(Context context) {
        // Can be null, for example when the app was installed outside a store.
        return context.getPackageManager().getInstallerPackageName(context.getPackageName());
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        // Connected means a network link is up, not that the internet is reachable.
        return network != null && network.isConnected();
    }

    public static HashSet<String> getInstalledPackages(Context context) {
        HashSet<String> packages = new HashSet<String>();
        // The set drops duplicates and keeps no order, so it suits membership tests with contains.
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            packages.add(info.packageName);
        }
        return packages;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-activity context such
        // as the application context. If no app can open the URL, the exception is caught and
        // logged.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }
}
