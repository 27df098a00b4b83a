/*
 * Shows memory use on the page MainActivity reports as 1. LoadDataTask gathers running apps and
 * memory totals. The first non-empty load plays a rocket intro; later loads fill in the counts and
 * sizes and start a once-a-second refresh driven by message 1. Tapping the rocket pulses its glow,
 * then shakes it while killing the listed background apps, then flies and fades it out and opens
 * RamActivity with a size. Result 3 from RamActivity lowers the figures, and result 2 only resumes
 * the refresh. The refresh stops on a drag, on leaving the page, on pause and when the view is
 * destroyed.
 */
package com.smart.plus.modules.mainpage.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.plus.R;
import com.smart.plus.View.LineChartView;
import com.smart.plus.base.BaseFragment;
import com.smart.plus.modules.mainpage.activity.MainActivity;
import com.smart.plus.modules.mainpage.bean.ScrollState;
import com.smart.plus.modules.storage.RamActivity;
import com.smart.plus.modules.storage.apps.AppEntity2;
import com.smart.plus.modules.storage.apps.AppListUtils;
import com.smart.plus.modules.storage.util.DensityUtils;
import com.smart.plus.modules.storage.util.FileSizeUtils;
import com.smart.plus.modules.storage.util.ProcessKiller;
import com.smart.plus.system.SystemInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Random;

public class RamFragment extends BaseFragment implements View.OnClickListener, MainActivity.ScrollStateListener {

    private View rootView;
    private ImageView rocketImage;
    private ImageView rocketGlow;
    private TextView appSizeText;
    private DecimalFormat decimalFormat = new DecimalFormat("#.##");

    private LineChartView chart;
    private TextView percentText;
    /**
     * Base value for both the shown percent and the size. It is recomputed by refreshMemoryUi and
     * after a clean.
     */
    private float ramPercent;
    private Random random = new Random();
    private TextView appCountText;
    private MainActivity mainActivity;
    private AsyncTask loadTask;
    /**
     * randomIndex is 0..4. The task adds 3 to it when it asks for cached apps, so the request is
     * for 3..7.
     */
    private int randomIndex;
    private ArrayList<AppEntity2> appList;
    /**
     * Set by LoadDataTask from the real totals, and lowered after a clean.
     */
    private int usedPercent;
    private long totalMemory;
    private String[] totalSizeParts;
    /**
     * Stays false until the first non-empty load, which plays the intro instead of filling in the
     * text. It is reset when the view is destroyed.
     */
    private boolean dataLoaded = false;
    private String[] availableSizeParts;
    private String[] usedSizeParts;
    /**
     * Last formatted size. Its two parts are joined with a space and sent to RamActivity.
     */
    private String[] freeSize;
    private RelativeLayout rocketBgLayout;
    private ValueAnimator rocketSlideAnimator;
    private ValueAnimator rocketFadeAnimator;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 1 drives the refresh, and refreshMemoryUi sends it again each time.
            if (msg.what == 1) {
                refreshMemoryUi();
            }
        }
    };
    private int displayValue;
    /**
     * cleanApps checks this flag before each kill.
     */
    private boolean shakeFinished = false;
    private Animation shakeAnimation;
    private float rocketStartY;
    /**
     * Set when RamActivity returns result 3 and cleared when the page pauses. The path in onStart()
     * then skips reloading once, so the post-clean figures stay.
     */
    private boolean returnedFromCleaner = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (MainActivity) getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = View.inflate(getActivity(), R.layout.fragment_ram_main, null);
        rocketImage = (ImageView) rootView.findViewById(R.id.rocketIv);
        rocketBgLayout = (RelativeLayout) rootView.findViewById(R.id.rocketBg);
        rocketGlow = (ImageView) rootView.findViewById(R.id.ivRocketBg);
        chart = (LineChartView) rootView.findViewById(R.id.ll_ram_chart);
        appSizeText = (TextView) rootView.findViewById(R.id.tvAppSize);
        appCountText = (TextView) rootView.findViewById(R.id.tvAppCount);
        percentText = (TextView) rootView.findViewById(R.id.tv_ram_percent);

        rocketImage.setOnClickListener(this);
        rocketStartY = rocketImage.getY();
        Random random = new Random();
        // nextInt(5) gives 0..4.
        randomIndex = random.nextInt(5);


        mainActivity.addPageSelectListener(new MainActivity.PageSelectListener() {
            @Override
            public void onPageChanged(int item) {
                // Page 1 reloads the data. Any other page resets the chart to usedPercent,
                // recolors the rocket and stops the refresh; exceptions from this are ignored.
                if (item == 1) {

                    loadData();
                } else {
                    try {
                        chart.clearPoints();
                        chart.addPercentPoint(usedPercent);
                        updateRocketColor((int) ramPercent);
                        cancelRefresh();
                    } catch (Exception ex) {

                    }
                }
            }
        });
        mainActivity.addScrollStateListener(this);
        return rootView;
    }

    /**
     * The refresh stops before reloading. LoadDataTask builds a new list on the pool thread and
     * puts it in appList on the UI thread.
     */
    private void loadData() {
        // appList is created on first use and then emptied until the task hands over a new list.
        if (appList == null) {
            appList = new ArrayList<>();
        }
        Log.d("wwq", "initData");
        cancelRefresh();
        appList.clear();
        loadTask = new LoadDataTask();
        // Running on the thread pool executor keeps the task from waiting behind other tasks on
        // the default serial executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onScrollStateChanged(int state) {
        // A drag stops the refresh. An idle scroll elsewhere only recolors the rocket. An idle
        // scroll on page 1 resets the chart and resumes the refresh one second later.
        if (state == ScrollState.SCROLL_STATE_DRAGGING) {
            cancelRefresh();
        } else if (state == ScrollState.SCROLL_STATE_IDLE) {
            if (!mainActivity.isCurrentPage(1)) {
                updateRocketColor((int) ramPercent);
            } else {
                cancelRefresh();
                chart.clearPoints();
                chart.addPercentPoint(usedPercent);
                Log.d("wwq", "---startScollListener");
                handler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    }

    private void refreshMemoryUi() {
        int tempAdd = (int) (4.0 + Math.random() * 5.0);
        ramPercent = tempAdd + (usedPercent - 32) * 5 / 3;
        // ramPercent is usedPercent plus 4..8. Above 95 it drops by 0..9, and below 0 it becomes
        // 35 plus the offset. For example, 75 with an offset of 6 gives 81.
        ramPercent = tempAdd + usedPercent;
        if (ramPercent > 95) {
            ramPercent = ramPercent - random.nextInt(10);
        }
        if (ramPercent < 0) {
            ramPercent = 35 + tempAdd;
        }
        // The shown value adds a further 0..9, so 81 shows as 81..90. The size below uses
        // ramPercent without this extra.
        displayValue = (int) ramPercent + random.nextInt(10);
        chart.addPercentPoint(displayValue);
        percentText.setText(displayValue + "");
        // Bytes passed are totalMemory * ramPercent / 100. For example, 4000000000 at 66 gives
        // 2640000000. The result is also the size later sent to RamActivity.
        freeSize = FileSizeUtils.formatSizeParts((long) (totalMemory * (ramPercent * 1.0 / 100)));
        appSizeText.setText(freeSize[0] + freeSize[1]);
        // Rescheduling here keeps the refresh running each second until cancelRefresh removes the
        // message.
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("wwq", "onStart!!");
        // Opening from settings always reloads. Otherwise the reload is skipped once right after a
        // clean.
        if (mainActivity.isOpenedFromSettings()) {
            loadData();
        } else {
            if (!returnedFromCleaner) {
                loadData();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the flag makes the next view play the intro again.
        dataLoaded = false;
        cancelRefresh();
        // Only a task that is still running is cancelled; a pending or finished one is left alone.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (shakeAnimation != null) shakeAnimation.cancel();
        if (rocketSlideAnimator != null && rocketSlideAnimator.isRunning())
            rocketSlideAnimator.cancel();
        if (rocketFadeAnimator != null && rocketFadeAnimator.isRunning())
            rocketFadeAnimator.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void updateRocketColor(int ramPercent) {
        // 1..69 clears the filter and gives type 0. 70..84 tints with cpuHighColor and gives type
        // 1. 85..99 tints with cpuHighEndColor and gives type 2. 0, negative values and 100 or
        // more leave the tint and type unchanged. For example, 78 gives type 1.
        if (ramPercent > 0 && ramPercent < 70) {
            rocketImage.setColorFilter(null);

            mainActivity.setRamColorType(0);
        } else if (ramPercent == 70 || ramPercent > 70 && ramPercent < 85) {
            rocketImage.setColorFilter(getResources().getColor(R.color.cpuHighColor), PorterDuff.Mode.SRC_IN);
            mainActivity.setRamColorType(1);
        } else if (ramPercent == 85 || ramPercent > 85 && ramPercent < 100) {
            rocketImage.setColorFilter(getResources().getColor(R.color.cpuHighEndColor), PorterDuff.Mode.SRC_IN);

            mainActivity.setRamColorType(2);
        }


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rocketIv:
                animateRocketTap();
                break;
        }
    }

    private void animateRocketTap() {
        //点击时的放大缩小动画
        ValueAnimator tapAnimation = ValueAnimator.ofFloat(1, 1.2f, 1).setDuration(500);
        tapAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The glow scales from 1 to 1.2 and back to 1 over 500 ms.
                rocketGlow.setScaleX((Float) animation.getAnimatedValue());
                rocketGlow.setScaleY((Float) animation.getAnimatedValue());
            }
        });
        tapAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                handler.removeMessages(1);
                // The refresh stops before the shake, so the figures hold still during the clean.
                handler.removeCallbacksAndMessages(null);
                startShake();
            }
        });
        tapAnimation.start();


    }

    private void startShake() {
        //摇晃动画
        shakeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.shake_effect);
        rocketImage.startAnimation(shakeAnimation);
        shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The apps are killed when the shake starts, and the rocket flies out when it
                // ends.
                shakeFinished = false;
                cleanApps();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                shakeFinished = true;
                flyRocketOut();
            }
        });

    }

    private void cleanApps() {
        // appList is set by loadData or LoadDataTask; if it is null here, the loop throws.
        for (int i = 0; i < appList.size(); i++) {
            if (!shakeFinished) {
                ProcessKiller.killBackgroundApp(appList.get(i).getPkgName());
            }else{
                break;
            }
        }

    }

    private void flyRocketOut() {
        //飞出屏幕动画
        rocketSlideAnimator = ValueAnimator.ofFloat(rocketImage.getY(), -DensityUtils.getScreenHeight() / 10).setDuration(600);


        rocketSlideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rocketImage.setY((Float) animation.getAnimatedValue());
            }
        });


        // The fade lasts 700 ms, longer than the slide, so its end listener fires after the rocket
        // has left.
        rocketFadeAnimator = ValueAnimator.ofFloat(1.0f, 0.0f).setDuration(700);


        rocketFadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rocketImage.setAlpha((Float) animation.getAnimatedValue());
            }
        });
        rocketFadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                rocketGlow.setVisibility(View.INVISIBLE);
                // RamActivity opens only if isAdded() holds and a size exists. Otherwise the rocket
                // stays hidden until onPause() restores it.
                if (isAdded()) {
                    if (freeSize != null) {
                        Intent intent = new Intent(getActivity(), RamActivity.class);
                        intent.putExtra("size", freeSize[0] + " " + freeSize[1]);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        // Request code 1 is the one onActivityResult matches.
                        startActivityForResult(intent, 1);
                        // Together with the no-animation flag, this removes the transition into
                        // RamActivity.
                        getActivity().overridePendingTransition(0, 0);
                    }
                }

            }
        });
        rocketFadeAnimator.start();
        //执行动画
        rocketSlideAnimator.start();


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("wwq", "-onActivityResult----requestCode: " + requestCode);
        // Result 3 means a clean took place. At 70 or above, the new percent is 40..49. Below 70
        // it is ramPercent minus 20 plus 0..4, so 65 gives 45..49.
        if (requestCode == 1 && resultCode == 3) {
            returnedFromCleaner = true;
            Log.d("wwq", "-onActivityResult----");

            if (ramPercent > 70 || ramPercent == 70) {
                usedPercent = random.nextInt(10) + 40;
            } else {
                usedPercent = (int) (ramPercent - 20 + random.nextInt(5));
            }


            int tempAdd = (int) (4.0 + Math.random() * 5.0);

            // The new ramPercent is usedPercent plus 4..8, and above 99 it drops by 0..9. For
            // example, 45 with an offset of 5 gives 50.
            ramPercent = tempAdd + (usedPercent - 32) * 5 / 3;
            ramPercent = tempAdd + usedPercent;
            if (ramPercent > 99) {
                ramPercent = ramPercent - random.nextInt(10);
            }
            if (ramPercent < 0) {
                ramPercent = 35 + tempAdd;
            }

            cancelRefresh();
            // The refresh starts at once and rebuilds the shown figures from the lowered
            // usedPercent.
            handler.sendEmptyMessage(1);
        } else if (requestCode == 1 && resultCode == 2) {
            // Result 2 clears the flag and resumes the refresh with the figures unchanged.
            returnedFromCleaner = false;
            cancelRefresh();
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // This puts back the alpha, position and glow that the fly-out changed.
        rocketImage.setAlpha(1f);
        rocketImage.setTranslationY(0);
        rocketGlow.setVisibility(View.VISIBLE);
        chart.clearPoints();
        chart.addPercentPoint(usedPercent);
        cancelRefresh();
        // Clearing the flag here lets the next onStart reload.
        returnedFromCleaner = false;

    }

    private class LoadDataTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            // Runs on a pool thread and writes fields that onPostExecute reads on the UI thread.
            // The app list is its own until onPostExecute hands it over.
            ArrayList<AppEntity2> apps = AppListUtils.getRunningApps(50);
            // With fewer than 5 running apps, the list is topped up with 3..7 cached ones.
            if (apps.size() < 5) {
                apps.addAll(AppListUtils.getCachedApps(randomIndex + 3));
            }
            totalMemory = SystemInfo.getTotalMemory(getActivity());
            long availableMemory = SystemInfo.getAvailableMemory(getActivity());
            // usedPercent is (total minus available) / total. For example, 4 GB and 1 GB give 75.
            // A total of 0 makes the ratio NaN, which the int cast turns into 0.
            long usedMemory = totalMemory - availableMemory;
            // Each size is split into two parts, which callers join for display.
            totalSizeParts = FileSizeUtils.formatSizeParts(totalMemory);
            availableSizeParts = FileSizeUtils.formatSizeParts(availableMemory);
            usedSizeParts = FileSizeUtils.formatSizeParts(usedMemory);
            usedPercent = (int) ((usedMemory * 1.0 / totalMemory) * 100);
            return apps;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            appList = (ArrayList<AppEntity2>) result;
            // A null or empty result leaves the views as they are and starts no refresh.
            if (appList != null && appList.size() > 0) {
                // The first load only plays the intro. It sets no text and starts no refresh.
                if (!dataLoaded) {
                    dataLoaded = true;
                    showRocketIntro();
                } else {
                    appCountText.setText("" + appList.size());
                    chart.setCoordinateEndValue(totalSizeParts[0] + " " + totalSizeParts[1]);
                    appSizeText.setText(usedSizeParts[0] + usedSizeParts[1]);
                    // Seeding freeSize with the used size means a tap before the first refresh
                    // still has a size to send.
                    freeSize = usedSizeParts;
                    cancelRefresh();
                    // When opened from settings, the flag is cleared, the refresh runs at once and
                    // the tap sequence starts by itself, which also runs the clean.
                    if (mainActivity.isOpenedFromSettings()) {
                        mainActivity.openedFromSettings = false;
                        handler.sendEmptyMessage(1);
                        animateRocketTap();
                    } else {
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }

                }

            }
        }
    }

    private void showRocketIntro() {
        rocketBgLayout.setVisibility(View.VISIBLE);
        // The layout slides up from one screen height below to 0 while it fades in, both over 500
        // ms.
        ValueAnimator yTranslateAnimator = ValueAnimator.ofFloat(DensityUtils.getScreenHeight(), 0).setDuration(500);
        yTranslateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rocketBgLayout.setY((Float) animation.getAnimatedValue());
            }
        });
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0, 1).setDuration(500);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rocketBgLayout.setAlpha((Float) animation.getAnimatedValue());
            }
        });
        alphaAnimator.start();
        yTranslateAnimator.start();
    }

    private void cancelRefresh() {
        try {
            handler.removeMessages(1);
            // Passing null also removes any posted runnables, including the one-second refresher
            // posts.
            handler.removeCallbacksAndMessages(null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
