/*
 * Device and app details shared by tracking payloads. Its public fields are serialized by Gson,
 * with a few renamed through SerializedName. loadInfo fills them from AppVersion helpers, Build,
 * the default locale and time zone, the package manager and stored preferences. ConversionBean and
 * HeartBeatBean extend it and call loadInfo after setting their own fields, so the fields stay
 * unset until loadInfo runs.
 */
package com.calrarix.audience.unionsdk.bean.trackingbean;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.gson.annotations.SerializedName;
import com.calrarix.audience.unionsdk.util.AppVersion;
import com.calrarix.audience.unionsdk.util.PrefsHelper;

import java.util.Locale;
import java.util.TimeZone;

public class BaseInfoBean {

    @SerializedName("android_id")
    public String androidId;
    public String os;
    public String osversion;
    public String model;
    public String carrier;
    @SerializedName("app_ver")
    public String appversion;
    public String timezone;
    public String language;
    public String gaid;
    public String macmd5;
    public String macsha1;
    public String mac;
    public String imei; //imei
    public String country;
    public String useragent;
    public String ip;
    public String pkgname;
    @SerializedName("install_date")
    public String installDate;
    /**
     * These two are 0 or 1 flags rather than booleans, as set at the end of loadInfo.
     */
    public int facebook;
    public int gpservice;

    /**
     * 赋值bean
     *
     * @param context
     */
    public void loadInfo(Context context) {
        // Every field is reassigned on each call except ip, which this method does not set.
        androidId = AppVersion.getAndroidId(context);
        os = "android";
        osversion = Build.VERSION.RELEASE;// 系统版本
        model = Build.MODEL; // 手机型号
        carrier = AppVersion.getCarrier(context); // 运营商
        appversion =  AppVersion.getAppVersion(context);
        // Both values are read from the JVM defaults at call time, for example an ID like
        // "Europe/Paris" and a language code like "en".
        timezone = TimeZone.getDefault().getID();
        language = Locale.getDefault().getLanguage();
        // The MAC address is fetched separately for the MD5 hash, the SHA-1 hash and the raw value
        // on the last line.
        macmd5 = AppVersion.md5(AppVersion.getMacAddress(context));
        macsha1=AppVersion.sha1(AppVersion.getMacAddress(context));
        gaid = AppVersion.getGaid();

        // IMEI的处理
        imei = AppVersion.getImei(context);

        // 国家码的处理
        country = AppVersion.getCountry();

        //ua的处理
        useragent = PrefsHelper.getString("user_agent", "");
        pkgname = context.getPackageName();
        // The time the app was first installed.
        try {
            // If the package lookup throws, installDate keeps its previous value, which is null on
            // a first call, and the remaining fields still load.
            installDate = AppVersion.getDateTime(
                    context.getPackageManager().getPackageInfo(pkgname, 0).firstInstallTime);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        facebook = AppVersion.isFacebookInstalled(context)?1:0;
        gpservice = AppVersion.isGooglePlayServicesAvailable(context)?1:0;
        mac = AppVersion.getMacAddress(context);

    }
}
