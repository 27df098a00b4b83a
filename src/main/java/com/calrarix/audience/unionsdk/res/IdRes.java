/*
 * Every field copies the matching R.id value, so a lookup by IdRes.title finds the same view as
 * R.id.title. Renaming a view id means changing the layout and this alias together. Names that
 * look alike, such as ad_title and ad_title_text, are separate ids and find separate views.
 */
package com.calrarix.audience.unionsdk.res;

import com.smart.plus.R;

/**
 * The view ids of the ad layouts, under the names the ad views use (aliases of R.id).
 */
public class IdRes {
    public static final int adChoices = R.id.adChoices;
    public static final int ad_icon = R.id.ad_icon;
    public static final int ad_icon_img = R.id.ad_icon_img;
    public static final int ad_subtitle = R.id.ad_subtitle;
    public static final int ad_subtitle_text = R.id.ad_subtitle_text;
    public static final int ad_title = R.id.ad_title;
    public static final int ad_title_text = R.id.ad_title_text;
    public static final int big_ad_image = R.id.big_ad_image;
    public static final int big_ad_image_back = R.id.big_ad_image_back;
    public static final int big_ad_image_full = R.id.big_ad_image_full;
    public static final int big_img = R.id.big_img;
    public static final int call_to_action_button = R.id.call_to_action_button;
    public static final int charge_ad_fb_icon_image = R.id.charge_ad_fb_icon_image;
    public static final int charge_ad_image = R.id.charge_ad_image;
    public static final int charge_ad_install_btn = R.id.charge_ad_install_btn;
    public static final int charge_ad_subtitle = R.id.charge_ad_subtitle;
    public static final int charge_ad_thum = R.id.charge_ad_thum;
    public static final int charge_ad_title = R.id.charge_ad_title;
    public static final int close_btn = R.id.close_btn;
    public static final int ctaBtn = R.id.ctaBtn;
    public static final int cta_button = R.id.cta_button;
    public static final int fbIcon = R.id.fbIcon;
    public static final int fb_cover = R.id.fb_cover;
    public static final int fb_icon = R.id.fb_icon;
    public static final int fb_privacy_image = R.id.fb_privacy_image;
    public static final int icon = R.id.icon;
    public static final int icon_img = R.id.icon_img;
    public static final int install_btn = R.id.install_btn;
    public static final int main_ad_layout = R.id.main_ad_layout;
    public static final int pivacy_btn = R.id.pivacy_btn;
    public static final int subTitle = R.id.subTitle;
    public static final int title = R.id.title;
}
