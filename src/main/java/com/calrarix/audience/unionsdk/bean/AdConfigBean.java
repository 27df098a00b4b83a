/*
 * Gson-mapped set of per-placement ad configurations. Each field is filled from the JSON key named
 * in its SerializedName annotation, and each getter overrides a BaseConfigBean method by returning
 * that field unchanged. A key missing from the JSON leaves its field null, and no default is
 * applied here, so callers of any getter must handle null. Because Gson matches on the annotation,
 * renaming a Java field does not change the mapping, but changing an annotation string does.
 */
package com.calrarix.audience.unionsdk.bean;

import com.google.gson.annotations.SerializedName;

public class AdConfigBean extends BaseConfigBean{

    /**
     * Keys must match the JSON exactly, since Gson compares names exactly and is case-sensitive.
     */
    @SerializedName("clean_adconfig")
    private BasePlacementConfig cleanConfig;

    @SerializedName("battery_adconfig")
    private BasePlacementConfig batteryConfig;

    @SerializedName("floating_adconfig")
    private BasePlacementConfig floatingAdConfig;

    /**
     * icon_adconfig, cleanicon_adconfig and notification_icon_adconfig are three separate keys
     * with three separate fields, so they are configured independently.
     */
    @SerializedName("icon_adconfig")
    private BasePlacementConfig iconConfig;

    /**
     * The JSON key says exit_clean, while the getter is getExitCleanAdConfig.
     */
    @SerializedName("exit_clean_adconfig")
    private BasePlacementConfig exitCleanAdConfig;

    /**
     * The key is spelled "intersitial"; it must stay that way for this field to be filled from
     * JSON that uses that spelling.
     */
    @SerializedName("intersitial_adconfig")
    private BasePlacementConfig intersitialAdConfig;

    @SerializedName("cleanicon_adconfig")
    private BasePlacementConfig cleanIconAdConfig;

    @SerializedName("applock_adconfig")
    private BasePlacementConfig appLockAdConfig;

    @SerializedName("lockscreen_adconfig")
    private BasePlacementConfig lockscreenAdConfig;
    @SerializedName("weather_adconfig")
    private  BasePlacementConfig weatherAdConfig;

    @SerializedName("tools_adconfig")
    private BasePlacementConfig toolsAdConfig;

    /**
     * The key carries a _gift suffix that the field and getter names drop.
     */
    @SerializedName("inapp_gift_adconfig")
    private BasePlacementConfig inappGiftConfig;

    @SerializedName("fast_clean_adconfig")
    private BasePlacementConfig fastCleanConfig;

    @SerializedName("deep_clean_adconfig")
    private BasePlacementConfig deepCleanConfig;

    @SerializedName("cpu_cooler_adconfig")
    private BasePlacementConfig cpuCoolerConfig;

    @SerializedName("storage_clean_adconfig")
    private  BasePlacementConfig storageCleanConfig;

    /**
     * The notification area has four independent keys: icon, plain, result and banner.
     */
    @SerializedName("notification_icon_adconfig")
    private BasePlacementConfig notificationIconConfig;

    @SerializedName("notification_adconfig")
    private BasePlacementConfig notificationConfig;

    @SerializedName("notification_result_adconfig")
    private BasePlacementConfig notificationResultConfig;

    @SerializedName("notification_banner_adconfig")
    private BasePlacementConfig notificationBannerConfig;

    @SerializedName("shortcut_result_adconfig")
    private BasePlacementConfig shortcutResultConfig;

    /**
     * Like every getter below, this returns the raw deserialized object, or null if the key was
     * absent.
     */
    @Override
    public BasePlacementConfig getCleanConfig() {
        return cleanConfig;
    }

    @Override
    public BasePlacementConfig getBatteryConfig() {
        return batteryConfig;
    }

    @Override
    public BasePlacementConfig getIconConfig() {
        return iconConfig;
    }


    @Override
    public BasePlacementConfig getFloatingAdConfig() {
        return floatingAdConfig;
    }

    @Override
    public BasePlacementConfig getExitCleanAdConfig() {
        return exitCleanAdConfig;
    }

    @Override
    public BasePlacementConfig getIntersitialAdConfig() {
        return intersitialAdConfig;
    }

    @Override
    public BasePlacementConfig getCleanIconAdConfig() {
        return cleanIconAdConfig;
    }

    @Override
    public BasePlacementConfig getAppLockAdConfig() {
        return appLockAdConfig;
    }

    @Override
    public BasePlacementConfig getLockscreenAdConfig() {
        return lockscreenAdConfig;
    }

    @Override
    public BasePlacementConfig getWeatherAdConfig() {
        return weatherAdConfig;
    }

    @Override
    public BasePlacementConfig getToolsAdConfig() {
        return toolsAdConfig;
    }

    @Override
    public  BasePlacementConfig getInappGiftConfig() {
        return inappGiftConfig;
    }

    @Override
    public BasePlacementConfig getFastCleanConfig() {
        return fastCleanConfig;
    }

    @Override
    public BasePlacementConfig getDeepCleanConfig() {
        return deepCleanConfig;
    }

    @Override
    public BasePlacementConfig getStorageCleanConfig() {
        return storageCleanConfig;
    }

    @Override
    public BasePlacementConfig getCpuCoolerConfig() {
        return cpuCoolerConfig;
    }

    @Override
    public BasePlacementConfig getNotificationConfig() {
        return notificationConfig;
    }

    @Override
    public BasePlacementConfig getNotificationIconConfig() {
        return notificationIconConfig;
    }

    @Override
    public BasePlacementConfig getNotificationResultConfig() {
        return notificationResultConfig;
    }

    @Override
    public BasePlacementConfig getNotificationBannerConfig() {
        return notificationBannerConfig;
    }

    @Override
    public BasePlacementConfig getShortcutResultConfig() {
        return shortcutResultConfig;
    }

}
