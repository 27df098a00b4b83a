/*
 * Hosts a three-page ViewPager (storage, RAM, CPU fragments) under a title indicator, recolors the
 * background while pages are swiped and opens a detail screen when the user swipes up on an idle
 * page. A slide-in settings popup offers toggles backed by UnionSdk, rating stars, shortcut
 * creation, feedback, basic info, notification settings and an update check over HTTP. onCreate
 * must run bindViews before initViewPager and initListeners, because both dereference the bound
 * views. The page index, scroll flag and the RAM and CPU color types are fields shared by the
 * scroll callbacks, the gradient helpers and openPageActivity; the color types are only changed
 * through their public setters.
 */
package com.smart.plus.modules.mainpage.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.smart.plus.R;
import com.smart.plus.common.AppContext;
import com.smart.plus.util.AppUtils;
import com.smart.plus.util.GradientColors;
import com.smart.plus.util.HttpClient;
import com.smart.plus.util.Logger;
import com.smart.plus.util.ShortcutHelper;
import com.smart.plus.common.ThreadUtils;
import com.smart.plus.base.BaseActivity;
import com.smart.plus.modules.deepCleanAndUninstall.activity.UninstallAndCleanActivity;
import com.smart.plus.modules.mainpage.adapter.CommonNavigator;
import com.smart.plus.modules.mainpage.adapter.IndicatorAdapter;
import com.smart.plus.modules.mainpage.adapter.Indicator;
import com.smart.plus.modules.mainpage.adapter.MagicIndicator;
import com.smart.plus.modules.mainpage.adapter.MainPagerAdapter;
import com.smart.plus.modules.mainpage.adapter.PagerTitle;
import com.smart.plus.modules.mainpage.bean.VersionBean;
import com.smart.plus.modules.mainpage.fragment.CpuFragment;
import com.smart.plus.modules.mainpage.fragment.RamFragment;
import com.smart.plus.modules.mainpage.fragment.StorageFragment;
import com.smart.plus.modules.mainpage.view.ColorEvaluator;
import com.smart.plus.modules.mainpage.view.LineIndicator;
import com.smart.plus.modules.mainpage.view.PagerTitleView;
import com.smart.plus.modules.mainpage.view.SimpleTitleView;
import com.smart.plus.modules.mainpage.view.UpdateDialog;
import com.smart.plus.modules.settings.activity.BasicInfoActivity;
import com.smart.plus.modules.settings.activity.FeedBookActivity;
import com.smart.plus.modules.storage.StorageActivity;
import com.smart.plus.modules.storage.util.DensityUtils;
import com.calrarix.audience.unionsdk.UnionSdk;
import com.calrarix.notification.sdk.NotifDispatcher;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Resolved once, when the class is first loaded, from AppContext's resources, so AppContext
     * must already hold a context by then. The three entries follow the fragment order in
     * initViewPager, and their count sets the indicator's tab count.
     */
    private static String[] tabTitles = new String[]{
            AppContext.getContext().getResources().getString(R.string.storage),
            AppContext.getContext().getResources().getString(R.string.ram),
            AppContext.getContext().getResources().getString(R.string.cpu),
    };
    /**
     * Picks the CPU color pair: 0 gives CPU_NORMAL in applyCpuGradient (NORMAL when blending from
     * the RAM side), 1 gives MEDIUM, 2 gives HIGH. Any other value makes those branches set
     * nothing. It is also sent as the from_activity_color extra when the CPU page is swiped up.
     */
    private int cpuColorType = 0;
    /**
     * Same scheme for RAM: 0 gives RAM_NORMAL in applyRamGradient but NORMAL in applyPageGradient,
     * 1 gives MEDIUM, 2 gives HIGH. It is sent as from_activity_color from the RAM page.
     */
    private int ramColorType = 0;
    /**
     * The settings views are static, so every instance shares them. bindSettingsViews rebinds them
     * each time a new popup view is inflated.
     */
    private static RelativeLayout updateLayout;
    /**
     * Holds the five rating stars in order, so index i is star i+1; updateRating depends on that
     * order.
     */
    private static List<ImageView> starViews;
    private static ImageView memorySwitch;
    private static ImageView chargeSwitch;
    private static RelativeLayout basicLayout;
    private static RelativeLayout
            createLayout;
    private static RelativeLayout
            feedbackLayout;
    private static ImageView ratingStar1;
    private static ImageView ratingStar2;
    private static ImageView ratingStar3;
    private static ImageView ratingStar4;
    private static ImageView ratingStar5;
    private static RelativeLayout notificationLayout;
    /**
     * True while the pager is dragging or settling. The upward-swipe launch in the touch listener
     * is skipped while it is set.
     */
    private boolean isPageScrolling;
    /**
     * Recorded on ACTION_DOWN and compared with the ACTION_UP position to classify the gesture.
     */
    private float touchDownX;
    private float touchDownY;
    /**
     * The last page reported by onPageSelected. onPageScrolled reads it to choose the target
     * colors when the RAM-to-CPU offset is reported.
     */
    private int currentPageIndex;
    /**
     * Created on first use and reused afterwards, so repeated shortcut taps update one toast
     * instead of queuing several.
     */
    private Toast shortcutToast;
    /**
     * Set just before the popup launches another screen, so the onPause that follows leaves the
     * popup open. onResume clears it, and any other pause dismisses the popup.
     */
    private boolean isStartingActivity;

    /**
     * 是否 是从设置界面点击Ram进入
     */
    public boolean openedFromSettings;

    /**
     * True only after onNewIntent receives from_where_activity equal to FROM_SETTINGS_ACTIVITY,
     * and reset on every later onNewIntent.
     */
    public boolean isOpenedFromSettings() {
        return openedFromSettings;
    }

    /**
     * Receives each ViewPager scroll state after the indicator has been told about it.
     */
    public interface ScrollStateListener {
        public void onScrollStateChanged(int state);
    }

    /**
     * Receives the newly selected page index after currentPageIndex has been updated.
     */
    public interface PageSelectListener {
        public void onPageChanged(int pageIndex);
    }

    /**
     * Built in showSettingsPopup. A new window and view replace it each time the popup is opened
     * again after being dismissed.
     */
    private PopupWindow settingsPopup;

    /**
     * Listeners are never removed and are notified in the order they were added.
     */
    private List<PageSelectListener> pageSelectListeners = new ArrayList<>();
    private List<ScrollStateListener> scrollStateListeners = new ArrayList<>();

    /**
     * Null is ignored. Duplicates are kept and will be called once per registration.
     */
    public void addPageSelectListener(PageSelectListener listener) {
        if (listener != null) {
            pageSelectListeners.add(listener);
        }
    }

    public void addScrollStateListener(ScrollStateListener listener) {
        if (listener != null) {
            scrollStateListeners.add(listener);
        }
    }

    /**
     * Builds the title strip and links it to the pager in both directions: title clicks move the
     * pager, and pager callbacks drive the indicator, the background gradient and the registered
     * listeners. It needs viewPager and magicIndicator to be bound already.
     */
    private void initMagicIndicator() {
        Logger.log("ywc", "initMagicIndicator");
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setSkimOver(true);
        // Pads each side of the title strip by half the screen width. On a 1080-pixel-wide screen
        // that is 540 pixels on the left and 540 on the right.
        int dis = getResources().getDisplayMetrics().widthPixels / 2;
        commonNavigator.setRightPadding(dis);
        commonNavigator.setLeftPadding(dis);

        commonNavigator.setAdapter(new IndicatorAdapter() {
            @Override
            public int getCount() {
                Logger.log("ywc", "CHANNELS.length:" + tabTitles.length);

                return tabTitles.length;
            }

            @Override
            public PagerTitle getTitleView(Context context, final int index) {
                // index is final so the click listener can capture it, which makes tapping a title
                // jump the pager to that page.
                PagerTitleView pagerTitleView = new SimpleTitleView(context);
                pagerTitleView.setText(tabTitles[index]);
                pagerTitleView.setTextSize(20.0F);
                // Unselected titles use white with alpha 0xaa, and the selected title uses opaque
                // white.
                pagerTitleView.setNormalColor(Color.parseColor("#aaffffff"));
                pagerTitleView.setSelectedColor(Color.parseColor("#ffffff"));
                pagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(index);
                    }
                });
                return pagerTitleView;
            }

            @Override
            public Indicator getIndicator(Context context) {
                LineIndicator indicator = new LineIndicator(context);
                indicator.setMode(2);
                // The line indicator is offset by 21 dp, converted to pixels by AppUtils.
                indicator.setYOffset(AppUtils.dpToPx(21.0));
                indicator.setColors(Color.parseColor("#ffffff"));
                return indicator;
            }
        });

        magicIndicator.setNavigator(commonNavigator);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // ViewPager reports position as the page at the left edge and positionOffset as
                // the fraction (0 up to 1) moved toward position+1. So position 0 covers storage
                // to RAM, position 1 covers RAM to CPU, and position 2 is the CPU page at rest
                // with offset 0.
                Logger.log("moveywc", "position:" + position);
                Logger.log("moveywc", "getCurrentItem:" + viewPager.getCurrentItem());

                // 几种直角渐变色的显示
                // RAM部分
                if (position == 1) {
                    // While page 0 is still the selected page, the target pair is RAM_NORMAL
                    // whatever cpuColorType is. Otherwise cpuColorType picks the target. For
                    // example, halfway from RAM to CPU with cpuColorType 1 this calls
                    // applyRamGradient(0.5, MEDIUM[0], MEDIUM[1]).
                    if (currentPageIndex == 0) { //从存储过渡到 RAM
                        applyRamGradient(positionOffset, GradientColors.RAM_NORMAL[0], GradientColors.RAM_NORMAL[1]);
                    } else {

                        if (cpuColorType == 0) { // 从cpu 过渡到Ram CPU 颜色和RAM 颜色的 交集
                            applyRamGradient(positionOffset, GradientColors.NORMAL[0], GradientColors.NORMAL[1]);
                        } else if (cpuColorType == 1) {
                            applyRamGradient(positionOffset, GradientColors.MEDIUM[0], GradientColors.MEDIUM[1]);
                        } else if (cpuColorType == 2) {
                            applyRamGradient(positionOffset, GradientColors.HIGH[0], GradientColors.HIGH[1]);
                        }

                    }
                }
                // CPU 部分
                if (position == 2) {
                    // Here applyCpuGradient takes its first pair from cpuColorType and its target
                    // pair from ramColorType. Because this page is the last one, the offset passed
                    // is 0.
                    if (ramColorType == 0) { //从Ram 过渡到CPU Ram 颜色和CPU 颜色的 交集
                        applyCpuGradient(positionOffset, GradientColors.CPU_NORMAL[0], GradientColors.CPU_NORMAL[1]);
                    } else if (ramColorType == 1) { //从Ram 过渡到CPU Ram 颜色和CPU 颜色的 交集
                        applyCpuGradient(positionOffset, GradientColors.MEDIUM[0], GradientColors.MEDIUM[1]);
                    } else if (ramColorType == 2) {
                        applyCpuGradient(positionOffset, GradientColors.HIGH[0], GradientColors.HIGH[1]);
                    }
                }

                // 整体色板部分
                if (position == 0) {
                    // The storage pair is blended toward the pair for ramColorType as the user
                    // swipes toward RAM.
                    applyPageGradient(positionOffset);
                }

                // The indicator is forwarded every scroll frame, after the background has been
                // redrawn.
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
                Logger.log("moveywc", "onPageSelected:" + position);
                // Stored before the listeners run, so the next scroll frame already uses the new
                // page to choose its colors.
                currentPageIndex = position;

                for (PageSelectListener l : pageSelectListeners) {
                    l.onPageChanged(position);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Logger.log("moveywc", "state:" + state);
                magicIndicator.onPageScrollStateChanged(state);
                for (ScrollStateListener l : scrollStateListeners) {
                    l.onScrollStateChanged(state);
                }

                // 只有静止的时候才允许通过上滑跳转到其他页面
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    isPageScrolling = false;
                } else {
                    isPageScrolling = true;
                }
            }
        });
    }


    /**
     * At positionOffset = 0 the background shows the CPU pair for cpuColorType, and it moves toward
     * the given pair as positionOffset grows. Below API 16 it uses setBackgroundDrawable, because
     * setBackground only exists from API 16. Nothing happens if the layout is not bound.
     */
    private void applyCpuGradient(float positionOffset, String firstColorStart, String firstColorEnd) {
        if (backgroundLayout != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                // A cpuColorType outside 0..2 matches no branch, and the background keeps its
                // previous drawable.
                if (cpuColorType == 0) {
                    backgroundLayout.setBackgroundDrawable(createBlendGradient(positionOffset, GradientColors.CPU_NORMAL[0], GradientColors.CPU_NORMAL[1], firstColorStart, firstColorEnd));
                } else if (cpuColorType == 1) {
                    backgroundLayout.setBackgroundDrawable(createBlendGradient(positionOffset, GradientColors.MEDIUM[0], GradientColors.MEDIUM[1], firstColorStart, firstColorEnd));
                } else if (cpuColorType == 2) {
                    backgroundLayout.setBackgroundDrawable(createBlendGradient(positionOffset, GradientColors.HIGH[0], GradientColors.HIGH[1], firstColorStart, firstColorEnd));
                }
            } else {
                if (cpuColorType == 0) {
                    backgroundLayout.setBackground(createBlendGradient(positionOffset, GradientColors.CPU_NORMAL[0], GradientColors.CPU_NORMAL[1], firstColorStart, firstColorEnd));
                } else if (cpuColorType == 1) {
                    backgroundLayout.setBackground(createBlendGradient(positionOffset, GradientColors.MEDIUM[0], GradientColors.MEDIUM[1], firstColorStart, firstColorEnd));
                } else if (cpuColorType == 2) {
                    backgroundLayout.setBackground(createBlendGradient(positionOffset, GradientColors.HIGH[0], GradientColors.HIGH[1], firstColorStart, firstColorEnd));
                }
            }

        }
    }

    //    RAM_COLOR_TYPE
    private void applyRamGradient(float positionOffset, String colorStart, String colorEnd) {
        // ramColorType picks the first pair (RAM_NORMAL, MEDIUM or HIGH), and the caller's colors
        // are the target. The checks are separate ifs, but the values exclude each other, so at
        // most one runs. Below API 16 it uses setBackgroundDrawable, because setBackground only
        // exists from API 16.
        if (backgroundLayout != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                if (ramColorType == 0) {
                    backgroundLayout.setBackgroundDrawable(createBlendGradient(positionOffset, GradientColors.RAM_NORMAL[0], GradientColors.RAM_NORMAL[1], colorStart, colorEnd));
                }
                if (ramColorType == 1) {
                    backgroundLayout.setBackgroundDrawable(createBlendGradient(positionOffset, GradientColors.MEDIUM[0], GradientColors.MEDIUM[1], colorStart, colorEnd));
                }
                if (ramColorType == 2) {
                    backgroundLayout.setBackgroundDrawable(createBlendGradient(positionOffset, GradientColors.HIGH[0], GradientColors.HIGH[1], colorStart, colorEnd));
                }
            } else {
                if (ramColorType == 0) {
                    backgroundLayout.setBackground(createBlendGradient(positionOffset, GradientColors.RAM_NORMAL[0], GradientColors.RAM_NORMAL[1], colorStart, colorEnd));
                }
                if (ramColorType == 1) {
                    backgroundLayout.setBackground(createBlendGradient(positionOffset, GradientColors.MEDIUM[0], GradientColors.MEDIUM[1], colorStart, colorEnd));
                }
                if (ramColorType == 2) {
                    backgroundLayout.setBackground(createBlendGradient(positionOffset, GradientColors.HIGH[0], GradientColors.HIGH[1], colorStart, colorEnd));
                }
            }

        }
    }


    /**
     * Blends the STORAGE pair toward the pair for ramColorType: NORMAL for 0, MEDIUM for 1, HIGH
     * for 2. For example, ramColorType 2 at offset 0.25 builds createBlendGradient(0.25,
     * STORAGE[0], STORAGE[1], HIGH[0], HIGH[1]). Other values, or an unbound layout, change
     * nothing.
     */
    private void applyPageGradient(float positionOffset) {

        if (backgroundLayout != null) {
            if (ramColorType == 0) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    backgroundLayout.setBackgroundDrawable(createBlendGradient(positionOffset, GradientColors.STORAGE[0], GradientColors.STORAGE[1], GradientColors.NORMAL[0], GradientColors.NORMAL[1]));
                } else {
                    backgroundLayout.setBackground(createBlendGradient(positionOffset, GradientColors.STORAGE[0], GradientColors.STORAGE[1], GradientColors.NORMAL[0], GradientColors.NORMAL[1]));
                }
            }
            else if (ramColorType == 1) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    backgroundLayout.setBackgroundDrawable(createBlendGradient(positionOffset, GradientColors.STORAGE[0], GradientColors.STORAGE[1], GradientColors.MEDIUM[0], GradientColors.MEDIUM[1]));
                } else {
                    backgroundLayout.setBackground(createBlendGradient(positionOffset, GradientColors.STORAGE[0], GradientColors.STORAGE[1], GradientColors.MEDIUM[0], GradientColors.MEDIUM[1]));
                }
            }
            else if (ramColorType == 2) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    backgroundLayout.setBackgroundDrawable(createBlendGradient(positionOffset, GradientColors.STORAGE[0], GradientColors.STORAGE[1], GradientColors.HIGH[0], GradientColors.HIGH[1]));
                } else {
                    backgroundLayout.setBackground(createBlendGradient(positionOffset, GradientColors.STORAGE[0], GradientColors.STORAGE[1], GradientColors.HIGH[0], GradientColors.HIGH[1]));
                }
            }

        }
    }


    private ViewPager viewPager;
    private MagicIndicator magicIndicator;
    private MainPagerAdapter pagerAdapter;
    private RelativeLayout menuButton;
    private RelativeLayout backgroundLayout;

    /**
     * Measures the screen before anything else, then binds views, sets up the pager and attaches
     * listeners, in that order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The height in pixels of the default display becomes the popup height in
        // showSettingsPopup.
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        screenHeight = outMetrics.heightPixels;
        isPageScrolling = false;

        bindViews();

        initViewPager();

        initListeners();

        Logger.log("ywc", "onStart");
    }

    /**
     * Attaches the menu button, which opens the settings popup, and a touch observer on the pager
     * that detects upward swipes.
     */
    private void initListeners() {
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("ywc", "onclick");
                showSettingsPopup(v, screenHeight);
            }
        });

        // Returns false, so the pager still receives every event and horizontal paging keeps
        // working. The listener only watches the gesture. Events other than down and up, including
        // cancel, are ignored.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float endX, endY, offestx, offesty;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Logger.log("viewToch", "ACTION_DOWN");
                        //当手指按下的时候
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        Logger.log("viewToch", "startX:" + touchDownX);
                        Logger.log("viewToch", "startY:" + touchDownY);
                        break;
                    case MotionEvent.ACTION_UP:
                        Logger.log("viewToch", "ACTION_UP");
                        //当手指离开的时候
                        endX = event.getX();
                        endY = event.getY();
                        Logger.log("viewToch", "endX:" + endX);
                        Logger.log("viewToch", "endY:" + endY);
                        offestx = endX - touchDownX;
                        offesty = endY - touchDownY;
                        Logger.log("viewToch", "offestx:" + offestx);
                        Logger.log("viewToch", "offesty:" + offesty);

                        // 竖直向上滑动且页面未在滑动时 打开当前页面对应的界面
                        if (Math.abs(offesty) > Math.abs(offestx)) {
                            if (offesty < -DensityUtils.dpToPx(15.0F)) {
                                if (!isPageScrolling) {
                                    openPageActivity();
                                }
                            }
                        }
                        break;
                }
                return false;
            }
        });

    }

    /**
     * 启动类型  settings activity
     */
    private static final int FROM_SETTINGS_ACTIVITY = 1;

    /**
     * 首页 onNewIntent 的处理
     * 1.from_where_activity 为 FROM_SETTINGS_ACTIVITY 时 关闭设置弹窗并滑动到 ram 界面
     * 2.带有 to_settings_activity 时 显示设置弹窗
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("wwq", "onNewIntent");
        // Cleared first, so a relaunch without the settings extra leaves the flag false.
        openedFromSettings = false;
        int intExtra = intent.getIntExtra("from_where_activity", 0);
        Logger.log("ywc", "intExtra:" + intExtra);
        if (intExtra == FROM_SETTINGS_ACTIVITY) {
            if (settingsPopup != null && settingsPopup.isShowing()) {
                settingsPopup.dismiss();
            }
            // Page 1 is the RAM fragment in the order set by initViewPager.
            viewPager.setCurrentItem(1);
            openedFromSettings = true;
        } else {
            openedFromSettings = false;
        }
        if (intent.getBooleanExtra("to_settings_activity", false)) {
            showSettingsPopup(menuButton, screenHeight);
        }
        // Stores the new intent, so later getIntent calls return it instead of the intent that
        // first created the activity.
        setIntent(intent);
    }

    /**
     * Only stored. The background picks it up on the next scroll callback, and openPageActivity
     * reads it on the next upward swipe.
     */
    public void setCpuColorType(int cpuColorType) {
        this.cpuColorType = cpuColorType;
    }

    public void setRamColorType(int ramColorType) {
        Logger.log("ywc", "colors:" + ramColorType);
        this.ramColorType = ramColorType;
        Logger.log("ywc", "RAM_COLOR_TYPE:" + this.ramColorType);
    }

    /**
     * If the popup survived a trip to another screen, its switch icons are refreshed from
     * UnionSdk, since the settings may have changed meanwhile.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (settingsPopup != null && settingsPopup.isShowing()) {
            updateMemorySwitch(UnionSdk.isMemoryCleanEnabled());
            updateChargeSwitch(UnionSdk.isChargeEnabled());
        }
    }

    /**
     * Sets the NORMAL pair with no blending. It dereferences backgroundLayout, so it must only be
     * called after bindViews.
     */
    public void applyBackground() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            backgroundLayout.setBackgroundDrawable(createGradient(GradientColors.NORMAL[0], GradientColors.NORMAL[1]));
        } else {
            backgroundLayout.setBackground(createGradient(GradientColors.NORMAL[0], GradientColors.NORMAL[1]));
        }
    }

    /**
     * Reads the pager's live item; the local variable shadows the field of the same name. Page 0
     * opens StorageActivity. Pages 1 and 2 open UninstallAndCleanActivity with the matching color
     * type, so the CPU page with cpuColorType 2 sends from_activity_color 2.
     */
    private void openPageActivity() {
        int currentPageIndex = viewPager.getCurrentItem();
        if (currentPageIndex == 0) {
            startActivity(new Intent(this, StorageActivity.class));
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        } else {
            Intent intent = new Intent(this, UninstallAndCleanActivity.class);
            if (currentPageIndex == 1) {  //RAM
                Logger.log("ywc", "RAM_COLOR_TYPE:" + ramColorType);
                intent.putExtra("from_activity_color", ramColorType);
            } else {   //CPU
                Logger.log("ywc", "CPU_COLOR_TYPE:" + cpuColorType);
                intent.putExtra("from_activity_color", cpuColorType);
            }
            startActivity(intent);
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting here means the next pause that no popup action caused will dismiss the popup.
        isStartingActivity = false;
    }

    @Override
    protected void onPause() {
        // Dismisses an open popup unless a popup action has just started another screen. The flag
        // is set while dismissing, so repeated pauses do not dismiss it again before onResume.
        super.onPause();
        Logger.log("ywc", "isStartAc:" + isStartingActivity);
        if (settingsPopup != null && settingsPopup.isShowing()) {
            if (!isStartingActivity) {
                isStartingActivity = true;
                settingsPopup.dismiss();
            }
        }
    }


    private void initViewPager() {
        Logger.log("ywc", "initData");
        // The class order fixes the page indices: 0 storage, 1 RAM, 2 CPU. tabTitles, the scroll
        // handlers and openPageActivity all rely on this order.
        Class[] fragmentClasses = {
                StorageFragment.class,
                RamFragment.class,
                CpuFragment.class
        };

        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragmentClasses);
        pagerAdapter.setTitles(tabTitles);

        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 is more than the two neighbors a three-page pager can have, so all
        // fragments stay alive while swiping.
        viewPager.setOffscreenPageLimit(3);

        // Runs after setAdapter, so the indicator is built against a pager that already has its
        // pages.
        initMagicIndicator();


        viewPager.setCurrentItem(0);  //指向存储
        // Seeds the field from the pager, so scroll callbacks before the first onPageSelected
        // compare against 0.
        currentPageIndex =  viewPager.getCurrentItem();
    }

    /**
     * Every later setup step dereferences these fields, so this must run first after
     * setContentView.
     */
    private void bindViews() {
        menuButton = (RelativeLayout) findViewById(R.id.menu_btn);
        backgroundLayout = (RelativeLayout) findViewById(R.id.rl_back);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        magicIndicator = (MagicIndicator) findViewById(R.id.magic);
    }

    /**
     * The colors are color strings handed to Color.parseColor, which throws
     * IllegalArgumentException for an unknown format. The first color is the top of the gradient
     * and the second is the bottom.
     */
    private GradientDrawable createGradient(String colorTop, String colorBottom) {
        GradientDrawable startGradient = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{
                        Color.parseColor(colorTop),
                        Color.parseColor(colorBottom)
                });
        return startGradient;
    }

    /**
     * 按滑动偏移量混合两组渐变色
     */
    private GradientDrawable createBlendGradient(float positionOffset, String startColor1, String endColor1, String startColor2, String endColor2) {
        // The top color comes from ColorEvaluator given the offset and the two start colors. The
        // bottom color comes the same way from the two end colors.
        int start = ColorEvaluator.evaluate(positionOffset, startColor1, startColor2);
        int end = ColorEvaluator.evaluate(positionOffset, endColor1, endColor2);
        GradientDrawable drawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{
                        start,
                        end
                }
        );
        return drawable;
    }

    /**
     * Compares against the pager's live item, not the currentPageIndex field.
     */
    public boolean isCurrentPage(int pageIndex) {
        return pageIndex == viewPager.getCurrentItem();
    }

    /**
     * Set once in onCreate; showSettingsPopup receives it as a parameter of the same name.
     */
    private int screenHeight;

    /**
     * If the popup is already showing it returns at once, so a double tap cannot stack two
     * windows. Otherwise it inflates a new view, rebinds the static fields, and shows a
     * 277-dp-wide window that is as tall as the screen, pinned at the top-left of the anchor's
     * window. Any exception is printed, and the popup may then stay unshown.
     */
    public void showSettingsPopup(View view, int screenHeight) {
        Logger.log("ywc", "getSettingsView");
        try {
            Logger.log("ywc", "window:" + settingsPopup);
            if (settingsPopup != null && settingsPopup.isShowing()) {
                Logger.log("ywc", "isShowing:" + settingsPopup.isShowing());
                return;
            }
            View settingsView = View.inflate(AppContext.getContext(), R.layout.settings_view, null);
            settingsPopup = new PopupWindow(settingsView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            Logger.log("ywc", "isShowing:" + settingsPopup.isShowing());
            bindSettingsViews(settingsView);

            settingsPopup.setAnimationStyle(R.style.PopupAnimation);
            int popup_width = AppUtils.dpToPx(277.0);
            // The width and height set here replace the WRAP_CONTENT and MATCH_PARENT passed to
            // the constructor.
            settingsPopup.setWidth(AppUtils.dpToPx(277.0));
            settingsPopup.setHeight(screenHeight);
            // Turning clipping off lets the window extend past the screen bounds instead of being
            // pushed inside them.
            settingsPopup.setClippingEnabled(false);


            // Focus, outside touch and a background drawable together let a tap outside, or the
            // back key, dismiss the popup.
            settingsPopup.setFocusable(true);
            settingsPopup.setOutsideTouchable(true);
            ColorDrawable dw = new ColorDrawable(Color.WHITE);
            settingsPopup.setBackgroundDrawable(dw);

            Logger.log("ywc", "popup_width:" + popup_width);
            Logger.log("ywc", "popup_right:" + screenHeight);

            settingsPopup.showAtLocation(view, Gravity.TOP | Gravity.LEFT, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.log("ywc", "getSettingsView");

    }

    /**
     * Binds every control of the freshly inflated settings view, fills the star list in order,
     * sets the switch icons and routes all clicks to onClick.
     */
    private void bindSettingsViews(View view) {
        updateLayout = (RelativeLayout) view.findViewById(R.id.rl_update);
        ratingStar1 = (ImageView) view.findViewById(R.id.ivStar1);
        ratingStar2 = (ImageView) view.findViewById(R.id.ivStar2);
        ratingStar3 = (ImageView) view.findViewById(R.id.ivStar3);
        ratingStar4 = (ImageView) view.findViewById(R.id.ivStar4);
        ratingStar5 = (ImageView) view.findViewById(R.id.ivStar5);
        memorySwitch = (ImageView) view.findViewById(R.id.iv_memory_open);
        chargeSwitch = (ImageView) view.findViewById(R.id.iv_charge_open);
        basicLayout = (RelativeLayout) view.findViewById(R.id.rl_basic);
        notificationLayout = (RelativeLayout) view.findViewById(R.id.rl_quiet);
        createLayout = (RelativeLayout) view.findViewById(R.id.rl_create);
        feedbackLayout = (RelativeLayout) view.findViewById(R.id.rl_feedbook);

        starViews = new ArrayList<>();
        starViews.add(ratingStar1);
        starViews.add(ratingStar2);
        starViews.add(ratingStar3);
        starViews.add(ratingStar4);
        starViews.add(ratingStar5);

        // The notification row is shown only on API 18 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            notificationLayout.setVisibility(View.VISIBLE);
        } else {
            notificationLayout.setVisibility(View.GONE);
        }

        // The icons are taken from the current UnionSdk state, so a new popup always matches the
        // saved settings.
        updateMemorySwitch(UnionSdk.isMemoryCleanEnabled());
        updateChargeSwitch(UnionSdk.isChargeEnabled());

        setClickListeners();
    }

    private void setClickListeners() {
        ratingStar1.setOnClickListener(this);
        ratingStar2.setOnClickListener(this);
        ratingStar3.setOnClickListener(this);
        ratingStar4.setOnClickListener(this);
        ratingStar5.setOnClickListener(this);
        updateLayout.setOnClickListener(this);
        memorySwitch.setOnClickListener(this);
        chargeSwitch.setOnClickListener(this);
        notificationLayout.setOnClickListener(this);
        createLayout.setOnClickListener(this);
        basicLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
    }

    /**
     * Dispatches on view id. The memory and charge cases read the current UnionSdk value, store
     * its inverse and redraw the icon with that inverse.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_quiet:
                openNotification();
                break;
            case R.id.rl_basic:
                openBasicInfo();
                break;
            case R.id.rl_create:
                createShortcut();
                break;
            case R.id.iv_memory_open:
                boolean cleanOpen = UnionSdk.isMemoryCleanEnabled();
                UnionSdk.setMemoryCleanEnabled(!cleanOpen);
                updateMemorySwitch(!cleanOpen);
                break;
            case R.id.iv_charge_open:
                boolean batteryOpen = UnionSdk.isChargeEnabled();
                UnionSdk.setChargeEnabled(!batteryOpen);
                updateChargeSwitch(!batteryOpen);
                break;
            case R.id.rl_update:
                // The update row stays disabled until checkUpdate reaches an outcome; each outcome
                // path shown re-enables it, which blocks repeated requests.
                updateLayout.setEnabled(false);
                checkUpdate();
                break;
            case R.id.ivStar1:
                updateRating(1);
                break;
            case R.id.ivStar2:
                updateRating(2);
                break;
            case R.id.ivStar3:
                updateRating(3);
                break;
            case R.id.ivStar4:
                updateRating(4);
                break;
            case R.id.ivStar5:
                updateRating(5);
                break;
            case R.id.rl_feedbook:
                openFeedback();
                break;
            default:
                break;
        }
    }

    /**
     * Sets the flag before launching, so onPause keeps the popup open.
     */
    private void openFeedback() {
        isStartingActivity = true;
        startActivity(new Intent(this, FeedBookActivity.class));
    }

    /**
     * The null check covers calls from onStart or onClick before any popup view has been bound.
     */
    private void updateMemorySwitch(boolean isOpen) {
        if (memorySwitch != null) {
            if (isOpen) {
                memorySwitch.setImageResource(R.drawable.open_switch_btn_94);
            } else {
                memorySwitch.setImageResource(R.drawable.close_switch_btn_94);
            }
        }
    }

    private void updateChargeSwitch(boolean isOpen) {
        if (chargeSwitch != null) {
            if (isOpen) {
                chargeSwitch.setImageResource(R.drawable.open_switch_btn_94);
            } else {
                chargeSwitch.setImageResource(R.drawable.close_switch_btn_94);
            }
        }
    }

    /**
     * Runs removal and then addition. A failed removal is only logged and the add is still tried;
     * a failed add returns before the success toast.
     */
    private void createShortcut() {
        try {
            ShortcutHelper.removeShortcut();
        } catch (Exception e) {
            Logger.logError("qglshortcut 删除快捷方式出错 " + e.getMessage());
        }
        try {
            ShortcutHelper.addShortcut();
        } catch (Exception e) {
            Logger.logError("qglshortcut 添加快捷方式出错 " + e.getMessage());
            // Not added: no success toast.
            return;
        }
        if (shortcutToast == null) {
            shortcutToast = Toast.makeText(this, "Create Shortcut Success", Toast.LENGTH_SHORT);
        } else {
            shortcutToast.setText("Create Shortcut Success");
        }
        shortcutToast.show();
    }

    private void openBasicInfo() {
        Logger.log("ywc", "startBasic");
        isStartingActivity = true;
        startActivity(new Intent(this, BasicInfoActivity.class));
    }

    /**
     * Flags the launch so the popup survives onPause, then passes two ARGB color strings to
     * NotifDispatcher.
     */
    private void openNotification() {
        Logger.log("ywc", "startNotificationActivity");
        isStartingActivity = true;
        NotifDispatcher.getInstance(this).openTarget(new String[]{"#FF4592EA", "#FF1A75DE"});
    }

    /**
     * Stars whose index is below grade get star_y_ico_44 and the rest get star_g_ico_44; grade 3,
     * for example, changes indices 0 to 2. Only grade 5 goes on to open the store page. onClick
     * passes values 1 to 5.
     */
    private void updateRating(int grade) {
        for (int i = 0; i < 5; i++) {
            if (i < grade) {
                starViews.get(i).setImageResource(R.drawable.star_y_ico_44);
            } else {
                starViews.get(i).setImageResource(R.drawable.star_g_ico_44);
            }
        }
        if (grade == 5) {
            openMarket();
        }

    }

    private void openMarket() {
        try {
            Logger.log("ywc", "gotoGooglePlay");
            isStartingActivity = true;
            String marketUri = "market://details?id=" + getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception ignore) {

        }
    }

    /**
     * With no active connected network it shows an error toast and re-enables the row. Otherwise
     * it runs the request on ThreadUtils. A response code of 0 or an empty body gives the error
     * toast. Otherwise the body is parsed by Gson into VersionBean; ret 200 passes msg to
     * promptUpdate as the newest version code, and any other ret gives the error toast.
     */
    private void checkUpdate() {

        ConnectivityManager mConnectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = mConnectivity.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            Toast.makeText(this.getBaseContext(), getResources().getString(R.string.errorihttp), Toast.LENGTH_SHORT).show();
            updateLayout.setEnabled(true);
        } else {

            ThreadUtils.execute(new Runnable() {

                @Override
                public void run() {
                    HttpClient.getInstance().request("http://updates.example/apps/update?chl=GP&pack=" + getPackageName(), new HttpClient.HttpCallback() {
                        @Override
                        public void onResult(int response_code, String ret) {
                            Logger.log("version", "code:" + response_code);
                            Logger.log("version", "ret:" + ret);
                            if (response_code == 0 || TextUtils.isEmpty(ret)) {
                                Toast.makeText(MainActivity.this.getBaseContext(), getResources().getString(R.string.errorihttp), Toast.LENGTH_SHORT).show();
                                Logger.log("version", ret + "version");
                                updateLayout.setEnabled(true);
                            } else {
                                try {

                                    Logger.log("version", ret + "version");
                                    Gson gson = new Gson();
                                    VersionBean bean = gson.fromJson(ret, VersionBean.class);
                                    if (bean.ret != 200) {
                                        Toast.makeText(MainActivity.this.getBaseContext(), getResources().getString(R.string.errorihttp), Toast.LENGTH_SHORT).show();
                                        Logger.logMessage("versionret:" + bean.ret);
                                        updateLayout.setEnabled(true);
                                    } else {
                                        promptUpdate(bean.msg);

                                    }
                                } catch (Exception e) {
                                    updateLayout.setEnabled(true);
                                    Logger.logException(e);
                                }
                            }
                        }
                    });
                }
            });


        }

    }

    /**
     * Compares the installed versionCode with the server's. Installed 12 against server 12 shows
     * the already-latest toast; installed 12 against server 13 shows the dialog. The row is
     * re-enabled before either outcome.
     */
    private void promptUpdate(int newVersion) throws PackageManager.NameNotFoundException {
        PackageManager pm = getPackageManager();
        PackageInfo appInfo = pm.getPackageInfo(this.getPackageName(), 0);
        updateLayout.setEnabled(true);
        if (appInfo.versionCode >= newVersion) {
            Toast.makeText(this.getBaseContext(), getResources().getString(R.string.upadatemessage), Toast.LENGTH_SHORT).show();
        } else {

            final UpdateDialog dialog = new UpdateDialog(MainActivity.this);
            dialog.setTitleText(getResources().getString(R.string.update));
            dialog.setMessageText(getResources().getString(R.string.there_is_new_important_functions_n_update_it_now));
            // 确定按钮点击事件
            dialog.setConfirmClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Confirming opens the store page first and then dismisses the dialog. Cancel
                    // only dismisses it.
                    openMarket();
                    dialog.dismiss();
                }
            });
            // 取消按钮点击事件
            dialog.setCancelClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // The window is sized to wrap its content before show.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.show();
        }
    }

}
