/*
 * Reads the battery temperature from the sticky battery-changed broadcast in degrees Celsius, and
 * converts Celsius to a rounded Fahrenheit value.
 */
package com.smart.plus.utils;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.smart.plus.common.AppContext;

/**
 * The device temperature that the CPU page starts from: the battery's, as the last battery
 * broadcast reports it.
 */
public class TemperatureUtil {

    /**
     * Degrees Celsius, or 0 when no battery broadcast has been sent yet.
     */
    public static float readTemperature() {
        // A null receiver registers nothing; the call only returns the last sticky intent, or null
        // if there is none.
        Intent battery = AppContext.getContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return 0;
        }
        // reported in tenths of a degree
        return battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f;
    }

    public static int getFahrenheit(float celsius) {
        // For example, 36.5 °C gives 36.5 * 9 / 5 + 32 = 97.7, which rounds to 98.
        return Math.round(celsius * 9 / 5 + 32);
    }
}
