/*
 * Runs a one-tap clean behind a transparent activity. onCreate calls finishAll on the activity
 * stack and starts a worker that passes each package from AppListUtils.getUserApps to
 * ProcessKiller.killBackgroundApp, then turns used memory into displaySize and unit. onResume
 * shows only the boost toast if a run started under 30 seconds ago; otherwise it adds a
 * full-screen overlay placed over the launcher icon's bounds. Either way the activity finishes at
 * once. On the overlay a pulse, a spin and a shrink run in turn, then the overlay is removed and
 * the result toast shows the worker's displaySize and unit.
 */
package com.smart.plus.modules.shortcut;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.plus.R;
import com.smart.plus.common.AppContext;
import com.smart.plus.util.Logger;
import com.smart.plus.utils.Prefs;
import com.smart.plus.utils.StatusBarHelper;
import com.smart.plus.common.ThreadUtils;
import com.smart.plus.base.ActivityStack;
import com.smart.plus.base.BaseActivity;
import com.smart.plus.modules.deepCleanAndUninstall.activity.UninstallAndCleanActivity;
import com.smart.plus.modules.shortcut.overlay.CleanToastView;
import com.smart.plus.modules.storage.apps.AppEntity2;
import com.smart.plus.modules.storage.apps.AppListUtils;
import com.smart.plus.modules.storage.util.DensityUtils;
import com.smart.plus.modules.storage.util.ProcessKiller;
import com.smart.plus.system.SystemInfo;

import java.util.ArrayList;
import java.util.Random;

public class TransparentActivity extends BaseActivity {

    private WindowManager windowManager;
    /**
     * Screen rectangle of the icon that started this activity; when the intent has none, no
     * overlay is added.
     */
    private Rect sourceBounds;
    private RelativeLayout backLayout;
    /**
     * Root of the overlay window, added in showShortcutView and removed by hideOverlay after the
     * animations.
     */
    private RelativeLayout cutBackLayout;
    private ImageView shortcutIcon;
    private WindowManager.LayoutParams windowParams;
    private Context context = AppContext.get();
    private RelativeLayout cleanLayout;
    private ArrayList<AppEntity2> junkList;
    /**
     * Either KB or MB, set by computeCleanSize; null before it runs.
     */
    private String unit;
    private long displaySize;
    private Random random = new Random();
    /**
     * Starts as total minus available memory, read as bytes; computeCleanSize divides it in place
     * to KB, so that must happen once per value.
     */
    private long cleanSizeBytes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ActivityStack.getInstance().finishAll();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transparent);

        // The clean runs off the main thread and onResume does not wait for it; the result toast
        // reads whatever the worker has written by then.
        ThreadUtils.execute(cleanRunnable);
    }

    /**
     * Worker body: calls the killer for each listed package, then sets cleanSizeBytes from memory
     * use and calls computeCleanSize.
     */
    Runnable cleanRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Any exception in this block is printed and swallowed, so unit stays null and
                // the toast shows only the boost text.
                junkList = AppListUtils.getUserApps(50);
                Logger.log("ywc", "cleanData:" + junkList.size());
                for (int i = 0; i < junkList.size(); i++) {
                    ProcessKiller.killBackgroundApp(junkList.get(i).getPkgName());
                }

                // Used memory is total minus available, e.g. 4 GiB total with 1.5 GiB available
                // gives 2.5 GiB.
                long availableMemory = SystemInfo.getAvailableMemory(getBaseContext());
                long totalMemory = SystemInfo.getTotalMemory(getBaseContext());
                cleanSizeBytes = totalMemory - availableMemory;
                computeCleanSize();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Divides cleanSizeBytes by 1024 in place, giving KB, then picks the shown size; at 1024 KB or
     * less the KB count is shown as is, e.g. 800 gives 800 KB.
     */
    private void computeCleanSize() {
        cleanSizeBytes /= 1024;//化为KB

        displaySize = cleanSizeBytes;
        unit = "KB";
        if (cleanSizeBytes > 1024) {//大于1MB 全部改为MB
            // Above 1024 KB the -20 here and the +20 below cancel, leaving MB minus a random 0 to
            // MB-1, so the shown value is 1 to MB; e.g. 2097152 KB is 2048 MB and shows 1 to 2048
            // MB.
            displaySize = (cleanSizeBytes / 1024 - (random.nextInt((int) cleanSizeBytes / 1024) + 20));
            unit = "MB";
            displaySize += 20;

        }
    }

    /**
     * Scales cleanLayout from 0.9 to 1.1 over 500 ms, linearly, then hands the same views to
     * startRotateAnimation.
     */
    private void startPulseAnimation(final View view, final View rotateView) { //脉冲动画
        // Stamps the time onResume compares against; a launch within 30 seconds of it shows only
        // the boost toast.
        Prefs.putLong("short_clean_times", System.currentTimeMillis());
        Logger.log("ywc", "view");
        ValueAnimator pulseAnimation = ValueAnimator.ofFloat(0.9f, 1.1f);
        pulseAnimation.setDuration(500);
        pulseAnimation.setInterpolator(new LinearInterpolator());
        pulseAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                view.setScaleX(animatedValue);
                view.setScaleY(animatedValue);

            }
        });
        pulseAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                startRotateAnimation(view, rotateView);
            }
        });
        pulseAnimation.start();
    }

    /**
     * Spins rotateView from 0 to 1800 degrees, five full turns, over 2000 ms with ease-in and
     * ease-out, then passes the pulse view to hideOverlay.
     */
    private void startRotateAnimation(final View view, final View rotateView) {//圆环动画

        Logger.log("ywc", "view:" + (rotateView == null));

        ValueAnimator rotateAnimation = ValueAnimator.ofFloat(0f, 1800f);

        rotateAnimation.setDuration(2000);
        rotateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        rotateAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                rotateView.setRotation(animatedValue);
            }
        });
        rotateAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                hideOverlay(view);
            }
        });
        rotateAnimation.start();
    }

    /**
     * Shrinks the pulse view from 1.1 back to 0.9 over 500 ms, then removes the overlay and shows
     * the result toast, about 3000 ms after the overlay was added.
     */
    private void hideOverlay(final View view) {//隐藏圆环动画
        Logger.log("ywc", "view");
        ValueAnimator pulseAnimation = ValueAnimator.ofFloat(1.1f, 0.9f);
        pulseAnimation.setDuration(500);
        pulseAnimation.setInterpolator(new LinearInterpolator());
        pulseAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                view.setScaleX(animatedValue);
                view.setScaleY(animatedValue);

            }
        });
        pulseAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (windowManager != null && cutBackLayout != null) {
                    windowManager.removeView(cutBackLayout);
                }

                // Without a computed size, as when the worker failed, only the boost text shows.
                showCleanToast(unit == null);

            }
        });
        pulseAnimation.start();
    }

    /**
     * boostTextOnly true shows only the boost text with no number; false shows displaySize and
     * unit.
     */
    private void showCleanToast(boolean boostTextOnly) {//显示结果页
        // The toast gets its own window through the application context, while its content is
        // inflated with this activity as context.
        final CleanToastView toastView = new CleanToastView(AppContext.get());
        View toast = View.inflate(this, R.layout.layout_cleantoast_view, null);
        final TextView tvText =  toast.findViewById(R.id.tv_text);

        RelativeLayout rl_click = toast.findViewById(R.id.rl_click);
        // Tapping the toast opens UninstallAndCleanActivity and dismisses the toast before its
        // 5-second timeout.
        rl_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AppContext.get(), UninstallAndCleanActivity.class);
                // Needed to start an activity from a context that is not an activity, here the
                // application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppContext.get().startActivity(intent);
                toastView.dismiss();
            }
        });

        TextView tvCleanNumber =  toast.findViewById(R.id.tv_cleanNumber);
        if (boostTextOnly) {
            tvCleanNumber.setVisibility(View.GONE);
            // Only this branch changes tvText; otherwise it keeps the layout's text.
            tvText.setText(getResources().getString(R.string.boost_features));
        } else {
            tvCleanNumber.setVisibility(View.VISIBLE);
            tvCleanNumber.setText(displaySize + " " + unit);
        }
        toastView.setView(toast);
        toastView.show();

    }


    @Override
    protected void onResume() {
        super.onResume();

        // 0 means no run was stamped, so the difference is large and the overlay path is taken.
        long shortClean = Prefs.getLong("short_clean_times", 0L);
        // 30000 ms is 30 seconds; a repeat launch in that window gets only the toast, with no
        // number and no new overlay.
        if (System.currentTimeMillis() - shortClean < 30000) {
            showCleanToast(true);
            // Both branches finish at once; the overlay and toast were added through WindowManager
            // as windows of their own, not into this activity's layout.
            finish();
        } else {
            showShortcutView();
            finish();
        }

    }

    private void showShortcutView() {
        // Bounds of the sender in screen coordinates, as Intent defines them; without them the
        // activity just finishes.
        sourceBounds = getIntent().getSourceBounds();
        if (sourceBounds == null) {
            finish();
        } else {
            View view = View.inflate(this, R.layout.layout_shortcuts, null);
            cutBackLayout = (RelativeLayout) view.findViewById(R.id.rlCutBack);
            backLayout = (RelativeLayout) view.findViewById(R.id.rl_back);
            shortcutIcon = (ImageView) view.findViewById(R.id.iv_short);
            cleanLayout = (RelativeLayout) view.findViewById(R.id.rl_clean);
            int statusBarHeight = 0;
            try {
                // Reads the platform's internal status_bar_height resource id by reflection; any
                // failure is printed and leaves the height at 0, which only the pre-KitKat branch
                // uses.
                Class<?> clazz = Class.forName("com.android.internal.R$dimen");
                Object object = clazz.newInstance();
                int heightResId = Integer.parseInt(clazz.getField("status_bar_height")
                        .get(object).toString());
                statusBarHeight = getResources().getDimensionPixelSize(heightResId);


            } catch (Exception e) {
                e.printStackTrace();
            }


            backLayout.measure(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            int measuredHeight = backLayout.getMeasuredHeight();
            int measuredWidth = backLayout.getMeasuredWidth();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) backLayout.getLayoutParams();


            if (windowManager == null) {
                windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            }
            // Centres backLayout horizontally on the icon: left 100, width 160 and measured width
            // 200 give 100 + (80 - 100) = 80.
            layoutParams.leftMargin = (sourceBounds.left + ((sourceBounds.width() / 2 - measuredWidth / 2)));
            // From KitKat the status bar is made translucent with dark icons and only 10 dp is
            // taken off the top; older versions also subtract the status bar height.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                setTranslucentStatus(true);
                new StatusBarHelper(this).setDarkIcons(true);
                // For example top 400, height 160 and measured height 200 give 400 + (80 - 100) =
                // 380, then minus 10 dp.
                layoutParams.topMargin = ((sourceBounds.top + ((sourceBounds.height() / 2 - measuredHeight / 2)))) - DensityUtils.dpToPx(10);
            } else {
                layoutParams.topMargin = ((sourceBounds.top + ((sourceBounds.height() / 2 - measuredHeight / 2)))) - statusBarHeight - DensityUtils.dpToPx(10);

            }


            cutBackLayout.updateViewLayout(backLayout, layoutParams);

            if (windowManager == null) {
                windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            }
            if (windowParams == null) {
                windowParams = new WindowManager.LayoutParams(); // 获取WindowMaager.LayoutParams 对象实例
                // The overlay covers the whole screen, so the margins above position the layout
                // in screen coordinates.
                windowParams.width = WindowManager.LayoutParams.MATCH_PARENT; // 窗口宽度
                windowParams.height = WindowManager.LayoutParams.MATCH_PARENT; // 窗口高度
                // The window type depends on SDK level: TYPE_TOAST from API 19, TYPE_PHONE before
                // it.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    // target api 19
                    windowParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                } else {
                    windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                }
                windowParams.format = PixelFormat.RGBA_8888;
                // These flags let the overlay show over the lock screen, dismiss a non-secure
                // keyguard and lay out in full-screen coordinates.
                windowParams.flags = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON;
                windowParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
            // Added once per showShortcutView call; hideOverlay removes it after the pulse, spin
            // and shrink.
            windowManager.addView(cutBackLayout, windowParams);
            Logger.log("ywc", "addView");


            // Starts the chain: the pulse and final shrink act on cleanLayout, the spin on
            // shortcutIcon.
            startPulseAnimation(cleanLayout, shortcutIcon);

        }
    }


    /**
     * Sets or clears FLAG_TRANSLUCENT_STATUS on this activity's window; here it is only called
     * with true.
     */
    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
}
