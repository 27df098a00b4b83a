/*
 * Runs a simulated CPU-cooling screen. If the time stored under "cpu_cool_time" is more than ten
 * minutes old, it loads the installed packages on a background thread, shows up to eight app
 * icons, then chains fan, ring, snow and ice animations before it saves the time and shows the
 * status text with a tick. Otherwise it shows the just-optimized text at once. Every animator goes
 * into animators and every delayed step goes through handler, so onDestroy can cancel both;
 * isActive stops late callbacks from building views or saving the time after destruction.
 */
package com.smart.plus.modules.cpucool;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.plus.R;
import com.smart.plus.base.BaseActivity;
import com.smart.plus.modules.cpucool.view.IceIconView;
import com.smart.plus.modules.cpucool.view.TickView;
import com.smart.plus.modules.storage.util.DensityUtils;
import com.smart.plus.util.AppUtils;
import com.smart.plus.util.Logger;
import com.smart.plus.utils.Prefs;

import java.util.ArrayList;
import java.util.List;

public class CpuCoolActivity extends BaseActivity {

    private RelativeLayout circleContainer;
    private RelativeLayout backButton;
    private ImageView fanImage;
    private TickView tickView;
    private TextView statusText;
    private LinearLayout iconContainer;
    private RelativeLayout snowContainer;
    private List<ImageView> snowViews = new ArrayList<>();
    private List<IceIconView> iceIconViews = new ArrayList<>();
    private Handler handler = new Handler();
    /**
     * Holds every animator started here so onDestroy can cancel the ones still running; no entry
     * is ever removed.
     */
    private List<ValueAnimator> animators = new ArrayList<>();

    /**
     * Minimum gap between runs: 10 × 60 × 1000 = 600000 ms, ten minutes.
     */
    private long coolInterval = 10 * 60 * 1000L;
    /**
     * Pixel height of the display, used as the end y of each falling icon.
     */
    private float screenHeight;
    private int screenWidth;
    //模拟的耗时过程，是否正在整理
    private boolean isScanning = false;
    //当前activity是否处于活动
    private boolean isActive = false;
    /**
     * Replaced by AppLoader from the worker thread. addIconView reads its size, which counts every
     * package and not only the eight shown.
     */
    private List<PackageInfo> installedApps;
    private List<ImageView> circleViews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cpu_cool);
        DisplayMetrics dm = new DisplayMetrics();
        //取得窗口属性
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        //窗口的高度
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        installedApps = new ArrayList<>();
        isScanning = false;
        isActive = true;
        // Order matters: the views must be looked up before hideViews and refreshStatus touch
        // them, and the loader that refreshStatus may start expects them hidden.
        initViews();
        hideViews();
        bindListeners();
        refreshStatus();
    }

    private void hideViews() {
        fanImage.setVisibility(View.GONE);
        iconContainer.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
        tickView.setVisibility(View.GONE);
        snowContainer.setVisibility(View.GONE);
    }

    private void refreshStatus() {
        // With no stored time the default 0 makes the gap the whole current epoch time, so a first
        // launch always runs the animation.
        long lastTime = Prefs.getLong("cpu_cool_time", 0L);
        long curTime = System.currentTimeMillis();
        // For example, a run saved five minutes ago gives 300000 ms, which is not above 600000, so
        // the else branch shows the short result instead.
        if (curTime - lastTime > coolInterval) {
            isScanning = true;
            statusText.setText(getResources().getString(R.string.cpu_temperature_is_dropping));
            //开启线程去获取应用
            new AppLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            isScanning = false;
            statusText.setText(getResources().getString(R.string.just_optimized));
            showStatusText();
        }
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before finish so the caller receives it.
                setCoolResult();
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            isActive = false;
            if (animators != null) {
                Logger.d("CpuCool", "animatorList:" + animators.size());
                // By index, as cancelling fires end listeners that add animators to the list;
                // those are cancelled in turn.
                for (int i = 0; i < animators.size(); i++) {
                    Animator animator = animators.get(i);
                    if (animator != null && animator.isRunning()) {
                        animator.cancel();
                    }
                }
            }
            // Drops pending delayed steps (ring starts, fan start, status text) so none of them
            // run on a destroyed screen.
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 设置整理结果
     */
    private void setCoolResult() {
        // Code 1 when refreshStatus started a scan that found apps, and also after its animation
        // has completed, since isScanning is not cleared then; code 2 when the just-optimized text
        // was shown.
        if (isScanning) {
            setResult(1);
        } else {
            setResult(2);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back reports the result and finishes; the key event is still passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setCoolResult();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 初始化控件
     */
    private void initViews() {

        circleContainer = (RelativeLayout) findViewById(R.id.rl_back);
        backButton = (RelativeLayout) findViewById(R.id.ll_back);
        fanImage = (ImageView) findViewById(R.id.iv_fan);
        tickView = (TickView) findViewById(R.id.iv_tick);
        statusText = (TextView) findViewById(R.id.tv_cpu_cool);
        iconContainer = (LinearLayout) findViewById(R.id.ll_icon);
        snowContainer = (RelativeLayout) findViewById(R.id.rl_snow);

    }

    /**
     * 加载应用图标到图标容器
     */
    private void addIconView(Drawable iconDrawable) {
        // rand falls in 1..10 and randSize in 5..14, so the icon side is 35–44 dp for rand 1–3,
        // 45–54 dp for 4–6 and 55–64 dp for 7–10.
        int rand = (int) (Math.random() * 10 + 1);
        int randSize = (int) (Math.random() * 10 + 5);
        IceIconView iceIconView = new IceIconView(this);
        iceIconView.setIconDrawable(iconDrawable);
        //在每次添加属性时，要设置 LinearLayout.LayoutParams，确保子视图的宽度和高度正确
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Over five apps the icons share the row by equal weight; with five or fewer they sit side
        // by side with 2 dp margins.
        if (installedApps.size() > 5) {
            lp.weight = 1.0f;
        } else {
            lp.leftMargin = DensityUtils.dp2px(2f);
            lp.rightMargin = DensityUtils.dp2px(2f);
        }
        lp.gravity = Gravity.TOP;
        if (rand >= 1 && rand < 4) {
            lp.width = AppUtils.dp2px(randSize + 30);
            lp.height = AppUtils.dp2px(randSize + 30);
        } else if (rand >= 4 && rand < 7) {
            lp.width = AppUtils.dp2px(randSize + 40);
            lp.height = AppUtils.dp2px(randSize + 40);
        } else {
            lp.width = AppUtils.dp2px(randSize + 50);
            lp.height = AppUtils.dp2px(randSize + 50);
        }
        // Random tilt between 10 and 130 degrees.
        iceIconView.setRotation((float) (Math.random() * 120 + 10));
        iconContainer.addView(iceIconView, lp);
        // Kept so the freeze and drop steps can reach every icon later.
        iceIconViews.add(iceIconView);
    }

    /**
     * 图标结冰动画
     */
    private void animateIceIcons() {
        Logger.d("CpuCool", "startAnimalIcon");
        for (int i = 0; i < iceIconViews.size(); i++) {
            animateIceIcon(iceIconViews.get(i));
        }
    }

    /**
     * 环形动画
     */
    private void startCircleAnimations() {
        // Four 130 dp rings are stacked at the centre and stay hidden until their delayed start.
        for (int i = 0; i < 4; i++) {
            ImageView circleView = new ImageView(this);
            circleView.setBackgroundResource(R.drawable.circle_img_w_468);
            //在每次添加属性时，要设置 RelativeLayout.LayoutParams，确保子视图的宽度和高度正确
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    AppUtils.dp2px(130.0), AppUtils.dp2px(130.0));
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            circleContainer.addView(circleView, lp);
            circleView.setVisibility(View.GONE);
            circleViews.add(circleView);
        }
        Logger.d("CpuCool", "cirLists:" + circleViews.size());
        // Ring i starts i × 500 ms later, so at 0, 500, 1000 and 1500 ms.
        for (int i = 0; i < circleViews.size(); i++) {
            final ImageView circleView = circleViews.get(i);
            animateCircleDelayed(circleView, i);
        }
    }

    /**
     * 环形动画延后绘制
     */
    private void animateCircleDelayed(final ImageView v, final int index) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateCircleView(v);
            }
        }, index * 500);
    }

    /**
     * 圆形扩散动画
     *
     * @param v
     */
    private void animateCircleView(final View v) {
        v.setVisibility(View.VISIBLE);
        // Each ring grows from nothing to twice its size, fades out and turns 60 degrees over 2 s.
        ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(v,
                PropertyValuesHolder.ofFloat("rotation", 0, 60),
                PropertyValuesHolder.ofFloat("scaleX", 0f, 2f),
                PropertyValuesHolder.ofFloat("scaleY", 0f, 2f),
                PropertyValuesHolder.ofFloat("alpha", 1f, 0f));
        animation.setDuration(2000);
        animation.setInterpolator(new LinearInterpolator());
        animators.add(animation);
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Runs on cancel as well as on normal end, so a cancelled ring also leaves the
                // container.
                circleContainer.removeView(v);
            }
        });
        animation.start();
    }

    /**
     * 冰块淡入动画
     */
    private void animateIceIcon(final IceIconView v) {
        if (v != null) {
            Logger.d("CpuCool", "startIceIconAimal");
            // Fades in the ice overlay of the icon over 500 ms.
            ImageView iceView = v.getIceView();
            iceView.setVisibility(View.VISIBLE);
            ObjectAnimator animator = ObjectAnimator.ofFloat(iceView, "alpha", 0f, 1f);
            animator.setDuration(500);
            animator.setInterpolator(new LinearInterpolator());
            animators.add(animator);
            animator.start();
        }
    }

    /**
     * 雪花掉落
     *
     * @param v
     */
    private void dropIceIcon(final IceIconView v) {
        if (v != null) {
            Logger.d("AppCpuCool", "view.getMeasuredWidth()：" + v.getMeasuredWidth() * 12);
            // Moves the whole icon from y 0 down to the screen height, off the bottom.
            ObjectAnimator animator = ObjectAnimator.ofFloat(v, "y", 0f, screenHeight);
            // Duration is the value of getIconWith times 12 ms; a value of 150 gives 1800 ms.
            animator.setDuration(v.getIconWith() * 12);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animators.add(animator);
            animator.start();
        }
    }

    /**
     * 加到雪花的容器中
     */
    private void addSnowViews() {
        Logger.d("CpuCool", "addIceView(");
        if (snowContainer != null) {
            //为了防止在为雪花的恢复年那个位置重新添加时出现叠加的情况，需要移除所有
            snowContainer.removeAllViews();
            //添加三个雪花
            for (int i = 0; i < 3; i++) {
                ImageView snowView = new ImageView(this);
                snowView.setImageResource(R.drawable.snow_img_w_68);
                //在每次添加属性时，要设置 RelativeLayout.LayoutParams，确保子视图的宽度和高度正确
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                snowContainer.addView(snowView, lp);
                // Flakes start hidden; animateSnowFlake shows each one when its flight begins.
                snowView.setVisibility(View.GONE);
                snowViews.add(snowView);
                Logger.d("CpuCool", "rlAcBack：" + snowContainer.getChildCount());
            }
        }
    }

    /**
     * 三个雪花动画
     */
    private void animateSnow() {
        snowContainer.setVisibility(View.VISIBLE);
        // The three flakes fly from the centre to (-100, -100), (-100, 100) and (100, -100) dp,
        // each starting its y translation at its current getY.
        for (int i = 0; i < snowViews.size(); i++) {
            if (i == 0) {
                ImageView firstView = snowViews.get(0);
                animateSnowFlake(firstView, 0f, -AppUtils.dp2px(100.0), firstView.getY(),
                        -AppUtils.dp2px(100.0));
            } else if (i == 1) {
                ImageView secondView = snowViews.get(1);
                animateSnowFlake(secondView, 0f, -AppUtils.dp2px(100.0), secondView.getY(),
                        AppUtils.dp2px(100.0));
            } else if (i == 2) {
                ImageView thirdView = snowViews.get(2);
                animateSnowFlake(thirdView, 0f, AppUtils.dp2px(100.0), thirdView.getY(),
                        -AppUtils.dp2px(100.0));
            }

        }
    }

    /**
     * 单个弹空雪花飞散
     */
    private void animateSnowFlake(final ImageView v, float startX, float endX, float startY,
                                  float endY) {
        if (v != null) {
            Logger.d("CpuCool", "startIceAnimal");
            v.setVisibility(View.VISIBLE);
            ObjectAnimator animatorSnow = ObjectAnimator.ofPropertyValuesHolder(v,
                    PropertyValuesHolder.ofFloat("translationX", startX, endX),
                    PropertyValuesHolder.ofFloat("translationY", startY, endY),
                    PropertyValuesHolder.ofFloat("alpha", 1f, 0f),
                    PropertyValuesHolder.ofFloat("rotation", 0, 60));
            animatorSnow.setDuration(2000);
            animatorSnow.setInterpolator(new LinearInterpolator());
            animatorSnow.start();
            animators.add(animatorSnow);
            animatorSnow.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Removes the flake when its flight ends or is cancelled.
                    snowContainer.removeView(v);
                }
            });
        }
    }

    /**
     * 风扇转动动画
     */
    private void startFanAnimation() {
        if (fanImage != null) {
            Logger.d("CpuCool", "startAniMal");
            fanImage.setVisibility(View.VISIBLE);
            // Eight full turns, 2880 degrees, in 3 s with easing at both ends.
            ObjectAnimator operatingAnim = ObjectAnimator.ofFloat(fanImage, "rotation", 0, 360 * 8);
            operatingAnim.setDuration(3000);
            operatingAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            animators.add(operatingAnim);
            operatingAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // This listener also runs when onDestroy cancels the spin, so freezing and the
                    // fade can start on a closing screen.
                    animateIceIcons();//激活雪花
                    endFanAnimation();//结束转动动画
                }
            });
            Logger.d("CpuCool", "start");
            operatingAnim.start();
            // Rings and snow start together with the spin, not after it.
            startCircleAnimations();//环形动画
            addSnowViews();
            animateSnow();//三个雪花
        }
    }

    /**
     * 转动动画结束
     */
    private void endFanAnimation() {
        Logger.d("CpuCool", "startAniMalEnd");
        if (fanImage != null) {
            ObjectAnimator operatingAnim = ObjectAnimator.ofFloat(fanImage, "alpha", 1, 0);
            operatingAnim.setDuration(600);
            operatingAnim.setInterpolator(new LinearInterpolator());
            operatingAnim.start();
            animators.add(operatingAnim);
            operatingAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // After the 600 ms fade the icons fall.
                    for (int i = 0; i < iceIconViews.size(); i++) {
                        dropIceIcon(iceIconViews.get(i));//雪花掉落
                    }
                    if (isActive) {
                        // Only a live screen saves the time, which opens the next ten-minute
                        // window; the status text follows 200 ms later.
                        Prefs.putLong("cpu_cool_time", System.currentTimeMillis());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showStatusText();
                            }
                        }, 200);
                    }
                }
            });
        }
    }

    /**
     * 显示状态文字和勾
     */
    private void showStatusText() {
        if (statusText != null || tickView == null) {
            Logger.d("CpuCool", "startendAnimal");
            statusText.setVisibility(View.VISIBLE);
            tickView.setVisibility(View.VISIBLE);
            // The text fades in over 1.6 s while the tick is drawn.
            ObjectAnimator operatingAnim = ObjectAnimator.ofFloat(statusText, "alpha", 0f, 1f);
            operatingAnim.setDuration(1600);
            animators.add(operatingAnim);
            operatingAnim.setInterpolator(new LinearInterpolator());
            tickView.drawTick();//画勾
            operatingAnim.start();
        }
    }

    /**
     * Reads the package list off the main thread, then builds the icon row and starts the
     * animation chain back on the main thread.
     */
    private class AppLoader extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            // Assigns the shared field from the worker thread; onPostExecute reads it on the main
            // thread after this returns.
            installedApps = AppUtils.getInstalledPackages();
            Logger.d("AppCpuCool", "allApps:" + installedApps.size());
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // A null result leaves every view hidden and isScanning true; after onDestroy nothing
            // is built or posted.
            if (installedApps != null && isActive) {
                //没有发现程序
                if (installedApps.size() <= 0) {
                    // An empty list ends the run at once with the short text and result code 2.
                    isScanning = false;
                    statusText.setText(getResources().getString(R.string.just_optimized));
                    showStatusText();
                } else {
                    //激活应用区域的显示
                    iconContainer.setVisibility(View.VISIBLE);
                    //为了防止在为雪花的恢复年那个位置重新添加时出现叠加的情况，需要移除所有
                    iconContainer.removeAllViews();
                    Logger.d("AppCpuCool", "allApps:" + installedApps.size());
                    Logger.d("AppCpuCool", "visibility:" + iconContainer.getVisibility());
                    for (int i = 0; i < installedApps.size(); i++) {
                        // Only indices 0–7 get icons, so at most eight are shown while the loop
                        // still runs over every package.
                        if (i <= 7) {
                            PackageInfo packageInfo = installedApps.get(i);
                            Drawable iconDrawable = AppUtils.getAppIcon(packageInfo.packageName);
                            addIconView(iconDrawable);
                        }
                    }
                    // The fan sequence starts 500 ms after the icons are added.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startFanAnimation();
                        }
                    }, 500);
                }
            }
        }
    }
}
