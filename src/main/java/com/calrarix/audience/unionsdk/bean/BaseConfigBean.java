/*
 * Abstract, so the app's own config class supplies each slot's waterfall. Every getter returns the
 * same BasePlacementConfig shape, so one waterfall walker serves every slot once it has called the
 * right getter.
 */
package com.calrarix.audience.unionsdk.bean;

/**
 * The ad config as ConfigHolder reads it: one placement config per ad slot.
 */
public abstract class BaseConfigBean {
    /**
     * Nothing here rules out a null config, or a config whose flows is null. A caller of any of
     * these getters must check both before walking the waterfall.
     */
    public abstract BasePlacementConfig getCleanConfig();

    public abstract BasePlacementConfig getBatteryConfig();

    public abstract BasePlacementConfig getIconConfig();

    public abstract BasePlacementConfig getFloatingAdConfig();

    public abstract BasePlacementConfig getExitCleanAdConfig();

    public abstract BasePlacementConfig getIntersitialAdConfig();

    public abstract BasePlacementConfig getCleanIconAdConfig();

    public abstract BasePlacementConfig getAppLockAdConfig();

    public abstract BasePlacementConfig getLockscreenAdConfig();

    public abstract BasePlacementConfig getWeatherAdConfig();

    public abstract BasePlacementConfig getToolsAdConfig();

    public abstract BasePlacementConfig getInappGiftConfig();

    public abstract BasePlacementConfig getFastCleanConfig();

    public abstract BasePlacementConfig getDeepCleanConfig();

    public abstract BasePlacementConfig getStorageCleanConfig();

    public abstract BasePlacementConfig getCpuCoolerConfig();

    public abstract BasePlacementConfig getNotificationConfig();

    public abstract BasePlacementConfig getNotificationIconConfig();

    public abstract BasePlacementConfig getNotificationResultConfig();

    public abstract BasePlacementConfig getNotificationBannerConfig();

    public abstract BasePlacementConfig getShortcutResultConfig();
}
