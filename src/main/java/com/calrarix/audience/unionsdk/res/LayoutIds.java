/*
 * Each field copies an R.layout value, so inflating LayoutIds.layout_banner inflates the same file
 * as R.layout.layout_banner. A new layout needs its alias added here.
 */
package com.calrarix.audience.unionsdk.res;

import com.smart.plus.R;

/**
 * The ad layouts, under the names the ad views use (aliases of R.layout).
 */
public class LayoutIds {
    public static final int battery_lockscreen_ad_layout = R.layout.battery_lockscreen_ad_layout;
    public static final int icon_ad_layout = R.layout.icon_ad_layout;
    public static final int layout_banner = R.layout.layout_banner;
    public static final int layout_clean_ad_view = R.layout.layout_clean_ad_view;
    public static final int layout_clean_result_adview = R.layout.layout_clean_result_adview;
    public static final int layout_common_adview = R.layout.layout_common_adview;
    public static final int layout_fast_clean_result_adview = R.layout.layout_fast_clean_result_adview;
    public static final int layout_floating_adview = R.layout.layout_floating_adview;
    public static final int layout_intersitial_adview = R.layout.layout_intersitial_adview;
    public static final int layout_notification_adview = R.layout.layout_notification_adview;
    public static final int layout_shortcut_result = R.layout.layout_shortcut_result;
    public static final int layout_tools_adview = R.layout.layout_tools_adview;
}
