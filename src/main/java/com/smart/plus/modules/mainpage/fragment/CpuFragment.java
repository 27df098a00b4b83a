/*
 * Shows a CPU temperature figure, a line chart and the stored highest and lowest values on the
 * page that MainActivity reports as 2. The runnable temperatureRefresher works out a temperature,
 * saves any new extreme in Prefs and sends message 0. The handler then updates the views and posts
 * the next run one second later, so the two form a loop. Selecting the page, an idle scroll on
 * page 2 and onStart each clear pending work and restart the loop, while dragging and onPause stop
 * it. A result 1 from CpuCoolActivity lowers the shown figure and resets the CPU color type.
 */
package com.smart.plus.modules.mainpage.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart.plus.R;
import com.smart.plus.View.LineChartView;
import com.smart.plus.util.Logger;
import com.smart.plus.utils.Prefs;
import com.smart.plus.utils.TemperatureUtil;
import com.smart.plus.common.ThreadUtils;
import com.smart.plus.base.BaseFragment;
import com.smart.plus.modules.cpucool.CpuCoolActivity;
import com.smart.plus.modules.mainpage.activity.MainActivity;
import com.smart.plus.modules.mainpage.bean.ScrollState;

public class CpuFragment extends BaseFragment {

    private LineChartView chart;
    private TextView temperatureText;
    private TextView highestText;
    private TextView lowestText;
    private ImageView coolButton;
    private MainActivity mainActivity;
    /**
     * temperature is written by the refresher off the UI thread and read by the UI code; the two
     * extremes follow the same path.
     */
    private int temperature = 0;
    private int highestTemperature = 0;
    private int lowestTemperature = 0;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 0, sent by the refresher, leads to a UI update.
            if (msg.what == 0) {

                updateTemperatureUi();

            }

        }
    };
    /**
     * 10 * 60 * 1000 is 600000 ms. After a cool, the sensor path is skipped for this long.
     */
    private long refreshIntervalMs = 10 * 60 * 1000;
    Runnable temperatureRefresher = new Runnable() {
        @Override
        public void run() {
            // A default of 0 means no cool has been recorded, so the time difference is large and
            // the sensor path is taken.
            long lastCoolTime = Prefs.getLong("cpu_cool_time", 0L);
            Logger.log("ywc", "获取cpu");

            if (System.currentTimeMillis() - lastCoolTime > refreshIntervalMs) {
                Logger.log("ywc", "along:" + lastCoolTime);
                // The Fahrenheit value goes back to Celsius with integer math, plus an offset of
                // 4..8. For example, 104 gives (104-32)*5/9 = 40, and an offset of 6 makes 46.
                int externalTemperature = TemperatureUtil.getFahrenheit(TemperatureUtil.readTemperature());
                int tempAdd = (int) (4.0 + Math.random() * 5.0);
                temperature = tempAdd + (externalTemperature - 32) * 5 / 9;
            } else {
                Logger.log("ywc", "随机");
                int tempAdd = (int) (4.0 + Math.random() * 5.0);
                // Within ten minutes of a cool the figure is 42 plus 4..8, so 46..50.
                temperature = tempAdd + 42;
            }
            int savedHighest = Prefs.getInt("cpu_temperature_highest", 0);
            int saveLowest = Prefs.getInt("cpu_temperature_lowest", 0);
            highestTemperature = savedHighest;
            lowestTemperature = saveLowest;
            // A stored 0 counts as no record, so the first reading sets both extremes and persists
            // them.
            if (savedHighest == 0 || savedHighest < temperature) {
                highestTemperature = temperature;
                Prefs.putInt("cpu_temperature_highest", temperature);
            }
            if (saveLowest == 0 || saveLowest > temperature) {
                lowestTemperature = temperature;
                Prefs.putInt("cpu_temperature_lowest", temperature);

            }


            // The time 1000 is an absolute uptime that has already passed, so the message is
            // handled as soon as the handler's looper reaches it. This moves the UI work off the
            // refresher's thread.
            handler.sendEmptyMessageAtTime(0, 1000);
            Logger.log("ywc", "temperature:" + temperature);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must be a MainActivity, or the cast throws.
        mainActivity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return initView();
    }

    private View initView() {
        View view = View.inflate(getContext(), R.layout.layout_cpu_view, null);
        chart = (LineChartView) view.findViewById(R.id.ll_cpu_chart);
        temperatureText = (TextView) view.findViewById(R.id.tv_cpu_temperature);
        highestText = (TextView) view.findViewById(R.id.tv_highest);
        lowestText = (TextView) view.findViewById(R.id.tv_lowest);

        coolButton = (ImageView) view.findViewById(R.id.iv_cool_btn);
        // The figure starts at 45 unless a lowest value is saved, in which case that value is
        // shown instead.
        temperature = 45;
        int saveLowest = Prefs.getInt("cpu_temperature_lowest", 0);
        if (saveLowest == 0) {
            lowestText.setText(temperature + "°");
        } else {
            temperature = saveLowest;
            lowestText.setText(saveLowest + "°");
        }
        temperatureText.setText(temperature + "°");
        try {
            // This drops any refresh or message left from an earlier view, so two loops cannot run
            // at once.
            handler.removeCallbacksAndMessages(null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        int savedHighest = Prefs.getInt("cpu_temperature_highest", 0);
        if (savedHighest == 0) {
            highestText.setText(temperature + "°");
        } else {
            highestText.setText(savedHighest + "°");
        }
        bindListeners();
        return view;
    }

    private void bindListeners() {
        coolButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCoolActivity();
            }
        });


        mainActivity.addPageSelectListener(new MainActivity.PageSelectListener() {
            @Override
            public void onPageChanged(int item) {
                Logger.log("ywc", "item:" + item);
                // Page 2 restarts the loop after one second. Any other page cuts the chart down to
                // one point at the last temperature.
                if (item == 2) {
                    try {
                        handler.removeCallbacksAndMessages(null);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The delayed callback runs on the handler's thread, and the refresh
                            // itself goes to ThreadUtils.execute.
                            ThreadUtils.execute(temperatureRefresher);
                        }
                    }, 1000);
                } else {

                    chart.clearPoints();
                    chart.addPercentPoint(temperature);
                }
            }
        });
        mainActivity.addScrollStateListener(new MainActivity.ScrollStateListener() {
            @Override
            public void onScrollStateChanged(int state) {

                // A drag stops the loop, and it stays stopped until the scroll settles to idle.
                if (state == ScrollState.SCROLL_STATE_DRAGGING) {
                    try {
                        handler.removeCallbacksAndMessages(null);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } else if (state == ScrollState.SCROLL_STATE_IDLE) {

                    if (!mainActivity.isCurrentPage(2)) {
                        // The color type follows the temperature: below 50 gives 0, 50..59 gives
                        // 1, and 60 or more gives 2. For example, 55 gives 1.
                        if (temperature < 50) {
                            mainActivity.setCpuColorType(0);
                        } else if (temperature >= 50 && temperature < 60) {
                            mainActivity.setCpuColorType(1);
                        } else {
                            mainActivity.setCpuColorType(2);
                        }
                    } else {
                        // When the scroll is idle on page 2, pending work is cleared and the loop
                        // starts again one second later.
                        try {
                            handler.removeCallbacksAndMessages(null);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ThreadUtils.execute(temperatureRefresher);
                            }
                        }, 1000);

                    }
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The loop restarts on start only when page 2 is current, so other pages do no temperature
        // work.
        if (mainActivity.isCurrentPage(2)) {
            try {
                handler.removeCallbacksAndMessages(null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ThreadUtils.execute(temperatureRefresher);
                }
            }, 1000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // On pause the chart keeps one point at the current temperature, and the loop stops.
            chart.clearPoints();
            chart.addPercentPoint(temperature);
            handler.removeCallbacksAndMessages(null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log("ywc", "onActivityResult");
        Logger.log("ywc", "resultCode:" + resultCode);
        Logger.log("ywc", "requestCode:" + requestCode);

        // Request 0 comes from openCoolActivity, and result 1 marks a completed cool.
        if (requestCode == 0 && resultCode == 1) {
            // The delta is 3..6. Below 50, only the text drops and the field keeps its value. At
            // 50 or more, the field becomes 46..49; for example, a delta of 4 gives 48.
            int temperatureDelta = (int) (3.0 + Math.random() * 4.0);
            Logger.log("ywc", "tvTemperature");
            if (temperature < 50) {
                temperatureText.setText(temperature - temperatureDelta + "°");
            } else {
                temperature = 52 - temperatureDelta;
                temperatureText.setText(temperature + "°");
            }
            // The color type goes to 0 whatever the new figure is, and the background is applied
            // afterwards.
            mainActivity.setCpuColorType(0);
            mainActivity.applyBackground();
        }


    }

    private void openCoolActivity() {
        Intent intent = new Intent(getContext(), CpuCoolActivity.class);
        startActivityForResult(intent, 0);
    }

    private void updateTemperatureUi() {
        // This guard returns early when the views are not inflated yet, so nothing is drawn or
        // scheduled.
        if (temperatureText == null || highestText == null || lowestText == null) return;
        // Each cycle appends one point, so the chart grows until a page change or pause clears it.
        chart.addPercentPoint(temperature);
        temperatureText.setText(temperature + "°");
        highestText.setText(highestTemperature + "°");
        lowestText.setText(lowestTemperature + "°");
        // Posting the next refresh here closes the loop: refresher, then message, then UI, then
        // refresher again, roughly once a second plus the time the work takes.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ThreadUtils.execute(temperatureRefresher);
            }
        }, 1000);
        Logger.log("ywc", "handler");

    }
}
