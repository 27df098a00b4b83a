package com.calrarix.audience.unionsdk.util;

import android.content.Context;

/**
 * Device and app facts the SDK reports and lays out with.
 */
public class AppVersion {

    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
