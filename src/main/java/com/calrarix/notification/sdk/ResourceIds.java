/*
 * A final holder of three nested classes that mirror R's own layout, id and drawable classes, so
 * ResourceIds.id.x reads like R.id.x and gives the same value. Each field is a static final copy
 * of one R field. A new resource gets no alias here until a line is added by hand, and removing a
 * resource breaks the build at its alias.
 */
package com.calrarix.notification.sdk;

/**
 * The module's resource ids under the name its classes use: each field is the id that aapt
 * generates in {@link R}.
 */
public final class ResourceIds {

    /**
     * Eight layout aliases. Each name must match a layout file name, since aapt builds the
     * R.layout field from the file name.
     */
    public static final class layout {
        public static final int clean_end_adview_init = R.layout.clean_end_adview_init;
        public static final int layout_notification_listener = R.layout.layout_notification_listener;
        public static final int notif_clan_child_item = R.layout.notif_clan_child_item;
        public static final int notif_clean_app_select = R.layout.notif_clean_app_select;
        public static final int notif_clean_item = R.layout.notif_clean_item;
        public static final int notif_permission_layout = R.layout.notif_permission_layout;
        public static final int notif_select_item = R.layout.notif_select_item;
        public static final int notification_tip = R.layout.notification_tip;
    }

    /**
     * View ids from the module's layouts. Names that look alike, such as iv_icon_one and
     * iv_icon_two, or big_ad_image_back and big_ad_image_full, are separate ids; findViewById with
     * one never finds a view tagged with the other. An id used in several layouts has one value,
     * so findViewById on each inflated layout finds that layout's own view.
     */
    public static final class id {
        public static final int ad_icon_img = R.id.ad_icon_img;
        public static final int ad_subtitle_text = R.id.ad_subtitle_text;
        public static final int ad_title_text = R.id.ad_title_text;
        public static final int bgLayout = R.id.bgLayout;
        public static final int big_ad_image_back = R.id.big_ad_image_back;
        public static final int big_ad_image_full = R.id.big_ad_image_full;
        public static final int btnActive = R.id.btnActive;
        public static final int call_to_action_button = R.id.call_to_action_button;
        public static final int child_item_point = R.id.child_item_point;
        public static final int fb_privacy_image = R.id.fb_privacy_image;
        public static final int imageButton = R.id.imageButton;
        public static final int ivCamera = R.id.ivCamera;
        public static final int ivClose = R.id.ivClose;
        public static final int ivGuest = R.id.ivGuest;
        public static final int ivMsg = R.id.ivMsg;
        public static final int ivMusic = R.id.ivMusic;
        public static final int iv_icon_four = R.id.iv_icon_four;
        public static final int iv_icon_one = R.id.iv_icon_one;
        public static final int iv_icon_tree = R.id.iv_icon_tree;
        public static final int iv_icon_two = R.id.iv_icon_two;
        public static final int listview = R.id.listview;
        public static final int llCamera = R.id.llCamera;
        public static final int llInfo = R.id.llInfo;
        public static final int llMsg = R.id.llMsg;
        public static final int llMusic = R.id.llMusic;
        public static final int ll_rt = R.id.ll_rt;
        public static final int notifSelectBarRl = R.id.notifSelectBarRl;
        public static final int notif_app_check = R.id.notif_app_check;
        public static final int notif_app_cion = R.id.notif_app_cion;
        public static final int notif_app_name = R.id.notif_app_name;
        public static final int notif_clean_close = R.id.notif_clean_close;
        public static final int notif_clean_item_content = R.id.notif_clean_item_content;
        public static final int notif_clean_item_icon = R.id.notif_clean_item_icon;
        public static final int notif_clean_item_listview = R.id.notif_clean_item_listview;
        public static final int notif_clean_item_name = R.id.notif_clean_item_name;
        public static final int notif_clean_item_time = R.id.notif_clean_item_time;
        public static final int progressbar = R.id.progressbar;
        public static final int rlAll = R.id.rlAll;
        public static final int rlBack = R.id.rlBack;
        public static final int rlRoot = R.id.rlRoot;
        public static final int rlSwitch = R.id.rlSwitch;
        public static final int rl_noti = R.id.rl_noti;
        public static final int selectDesc = R.id.selectDesc;
        public static final int tv_notification_number = R.id.tv_notification_number;
        public static final int tv_numbers = R.id.tv_numbers;
        public static final int unEnableView = R.id.unEnableView;
    }

    /**
     * Drawable aliases. Each names one drawable resource whatever its density variants, and
     * Android picks the variant that matches the screen when the drawable is loaded.
     */
    public static final class drawable {
        public static final int clean_bg_logo = R.drawable.clean_bg_logo;
        public static final int close_switch_btn_94 = R.drawable.close_switch_btn_94;
        public static final int notification_btn_e_36 = R.drawable.notification_btn_e_36;
        public static final int notification_btn_g_36 = R.drawable.notification_btn_g_36;
        public static final int open_switch_btn_79 = R.drawable.open_switch_btn_79;
        public static final int permission_animator = R.drawable.permission_animator;
        public static final int switch_on_img_92 = R.drawable.switch_on_img_92;
        public static final int tick_bright = R.drawable.tick_bright;
    }
}
