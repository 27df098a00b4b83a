package com.avocarrot.androidsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.avocarrot.androidsdk.ui.AdChoicesView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Avocarrot SDK's native ad loader. A load answers on the main thread: an error
 * (no fill), unless a test's own call to serve has handed it ads, which every later load returns.
 */
public class e {

    private static List<CustomModel> served = new ArrayList<CustomModel>();

    private f listener;

    public e(Context context, String apiKey, String placementId) {
    }

    /** For tests only: the ads every later load returns; none means no fill. */
    public static void serve(CustomModel... ads) {
        served = new ArrayList<CustomModel>(Arrays.asList(ads));
    }

    /** Sandbox mode. */
    public void a(boolean sandbox) {
    }

    /** Logging and its level. */
    public void a(boolean logging, String level) {
    }

    public void a(f listener) {
        this.listener = listener;
    }

    /** Loads the ads. */
    public void a() {
        final List<CustomModel> fill = new ArrayList<CustomModel>(served);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (fill.isEmpty()) {
                    listener.a(new AdError("No fill"));
                } else {
                    listener.a(fill);
                }
            }
        });
    }

    /** A click on the ad: reported to the listener. */
    public void a(CustomModel ad) {
        if (listener != null) {
            listener.b();
        }
    }

    /** Binds the AdChoices badge to the ad shown in the view. */
    public void a(CustomModel ad, View view, AdChoicesView adChoicesView) {
        adChoicesView.setTag(ad);
    }
}
