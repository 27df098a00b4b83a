/*
 * Gives the SDK and notification tests one way to bring UnionSdk up and take it down around a
 * StandInServer held in a static field. It also has small helpers that build a flow config, wait
 * on the main looper, search a view tree for text and collect request answers. start and stop must
 * be paired in each test, because the server field and the proxy system properties are
 * process-wide and outlive the test.
 */
package com.calrarix.audience.unionsdk;

import static org.junit.Assert.fail;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avocarrot.androidsdk.e;
import com.calrarix.audience.unionsdk.ad.AdErrorCallback;
import com.calrarix.audience.unionsdk.ad.AdInfo;
import com.calrarix.audience.unionsdk.ad.AdListCallback;
import com.calrarix.audience.unionsdk.core.AdCacheManager;
import com.calrarix.audience.unionsdk.core.AdViewWrapper;
import com.calrarix.audience.unionsdk.core.HybridPlacement;
import com.calrarix.audience.unionsdk.db.AdDataStore;
import com.calrarix.audience.unionsdk.db.AdDatabaseHelper;
import com.calrarix.audience.unionsdk.util.PrefsHelper;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.NativeExpressAdView;

import com.smart.plus.modules.mainpage.MainLooper;

import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Starts the SDK afresh for a test. Robolectric keeps static fields from test to test, so the
 * SDK's singletons (made for an earlier test's application) are dropped first; then the config
 * goes into the "config" preference and the SDK is initialized as the application does it. All
 * HTTP and HTTPS traffic goes to the stand-in server, which serves the tracking paths and refuses
 * the HTTPS offer hosts.
 */
public class UnionSdkTestSupport {

    public static StandInServer server;

    public static Application start(String configJson) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The port in use is read back through port() below, so no fixed port is assumed.
        server = StandInServer.start(0).useAsProxy();
        // The JVM-wide https.proxyHost and https.proxyPort properties route HttpsURLConnection
        // traffic to the local server.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.port()));
        // Drops four cached singletons; without this, a later test would reuse a store and a
        // manager bound to an earlier test's application and database.
        for (Object[] field : new Object[][]{{UnionSdk.class, "configCache"}, {UnionSdk.class, "adManager"},
                {AdDataStore.class, "instance"}, {AdDatabaseHelper.class, "instance"}}) {
            Field f = ((Class<?>) field[0]).getDeclaredField((String) field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        // getAds is called for every placement and the results are thrown away, so only its effect
        // on the ad cache singleton, which is not cleared above, matters before each test.
        for (HybridPlacement placement : HybridPlacement.values()) {
            AdCacheManager.getInstance().getAds(placement);
        }
        // Resets the Facebook and AdMob sources to no fill; tests that want an ad serve one after
        // start returns.
        NativeAdsManager.serve();
        NativeExpressAdView.serve(false);
        e.serve();
        // With null, neither preference is written, so a test can store its own config or version
        // beforehand and start leaves it.
        if (configJson != null) {
            PrefsHelper.putString("config", configJson);
            PrefsHelper.putInt("configversion", 1);
        }
        UnionSdk.initialize(app, "GP");
        return app;
    }

    public static void stop() {
        // Cleared so later code does not send HTTPS to a stopped server; stop relies on start
        // having set the server in this test.
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        server.stop();
    }

    /** A config whose one placement tries the given networks in order. */
    public static String flows(String configKey, String... types) {
        // For example, flows("k", "facebook", "pubnative") gives
        // {"k":{"flows":[{"key":"unit0","type":"facebook"},{"key":"unit1","type":"pubnative"}]}},
        // and no types gives an empty flows array.
        StringBuilder json = new StringBuilder("{\"" + configKey + "\":{\"flows\":[");
        for (int i = 0; i < types.length; i++) {
            json.append(i == 0 ? "" : ",").append("{\"key\":\"unit").append(i).append("\",\"type\":\"").append(types[i]).append("\"}");
        }
        return json.append("]}}").toString();
    }

    /** Runs the main looper until the condition holds; background requests get 10 s. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        // idleUntil returns false once 10000 ms pass without the condition holding, and that fails
        // the test.
        if (!MainLooper.idleUntil(done, 10000)) {
            fail("timed out");
        }
    }

    /** Whether the view, or a view inside it, shows the text. */
    public static boolean showsText(View view, String text) {
        // Matches the whole text exactly, not a substring; the search goes depth first and stops
        // at the first match.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Records what an ad request answers. */
    public static class Result implements AdErrorCallback, AdListCallback {
        /**
         * Volatile so answers given on another thread are seen by the thread that polls answered.
         */
        public volatile AdViewWrapper view;
        public volatile List<AdInfo> ads;
        public volatile Integer failed;

        @Override
        public void onAdViewLoaded(AdViewWrapper adView) {
            view = adView;
        }

        @Override
        public void onAdsLoaded(List<AdInfo> adInfos) {
            ads = adInfos;
        }

        @Override
        public void onAdFailed(int code) {
            failed = code;
        }

        /**
         * True after any one callback; the fields are never cleared, so each request needs its own
         * Result.
         */
        public boolean answered() {
            return view != null || ads != null || failed != null;
        }
    }
}
