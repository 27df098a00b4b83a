/*
 * Static readers for CPU, network, display and camera figures, taken from kernel files under /sys
 * and /proc, framework settings and display metrics. Each falls back to a default when its source
 * is missing.
 */
package com.smart.plus.utils;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Build;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.DisplayMetrics;

import com.smart.plus.common.AppContext;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Hardware figures for the basic info screen, read from the kernel and the framework.
 */
public class HardwareUtils {

    public static int getCpuCores() {
        // Counts the processors available to the VM at this moment.
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * The first core's top clock in MHz, or 0 when the kernel does not tell it.
     */
    public static int getCpuFrequency() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
            String kHz = reader.readLine();
            reader.close();
            // The file holds kHz, so 1804800 becomes 1804 MHz. Any failure, including a missing
            // file, an empty file or a non-number, gives 0.
            return Integer.parseInt(kHz.trim()) / 1000;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The processor's name from /proc/cpuinfo ("Hardware" on ARM, "model name" elsewhere), or the
     * board's hardware name when it has neither.
     */
    public static String getCpuModel() {
        String model = Build.HARDWARE;
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Hardware") || line.startsWith("model name")) {
                    // Every matching line overwrites model, so the last match in the file wins.
                    model = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * "a.b.c.d" from the address as WifiInfo gives it, lowest byte first.
     */
    @SuppressWarnings("deprecation")
    public static String formatIpAddress(int ipAddress) {
        // For example, 0x0101A8C0 formats as 192.168.1.1.
        return Formatter.formatIpAddress(ipAddress);
    }

    /**
     * The screen brightness setting, 0 to 255, or -1 when it is not set.
     */
    public static int getBrightness() {
        return Settings.System.getInt(AppContext.getContext().getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, -1);
    }

    /**
     * The screen's diagonal in inches, from its pixels and their density.
     */
    public static double getScreenSizeInches(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Pixels divided by dots per inch give inches: at 400 dpi, 1080 px is 2.7 in and 1920 px
        // is 4.8 in, so the diagonal is about 5.51 in.
        double width = dm.widthPixels / dm.xdpi;
        double height = dm.heightPixels / dm.ydpi;
        return Math.sqrt(width * width + height * height);
    }

    /**
     * The camera's largest picture size in megapixels.
     */
    @SuppressWarnings("deprecation")
    public static double getCameraPixels(Camera.Parameters parameters) {
        long pixels = 0;
        for (Camera.Size size : parameters.getSupportedPictureSizes()) {
            // The long cast keeps width times height from overflowing int.
            pixels = Math.max(pixels, (long) size.width * size.height);
        }
        // For example, 4000 x 3000 gives 12,000,000 pixels, or 12.0 megapixels.
        return pixels / 1000000.0;
    }
}
