/*
 * Supplies one PubNative ad per load. It reuses ads kept in AdDataStore when the last successful
 * fetch is under 15 minutes old, and otherwise fetches new ones from the PubNative HTTP API. A
 * network fetch runs PubNativeRequestTask on AdRequestScheduler. The task builds the request URL,
 * parses the JSON with Gson, replaces the stored ads, and posts a PubNativeResultNotifier to the
 * main thread. The notifier reads the store again, gives the listener the first ad and records the
 * success time in PrefsHelper, or it reports code 4444.
 */
package com.calrarix.audience.unionsdk.pubnative;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.calrarix.audience.unionsdk.ad.AdInfo;
import com.calrarix.audience.unionsdk.ad.AdLoadListener;
import com.calrarix.audience.unionsdk.ad.AdPlacement;
import com.calrarix.audience.unionsdk.bean.PubNativeBean;
import com.calrarix.audience.unionsdk.core.AdRequestScheduler;
import com.calrarix.audience.unionsdk.db.AdDataStore;
import com.calrarix.audience.unionsdk.util.AppContextHolder;
import com.calrarix.audience.unionsdk.util.AppVersion;
import com.calrarix.audience.unionsdk.util.Logger;
import com.calrarix.audience.unionsdk.util.PrefsHelper;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PubNativeLoader {

    private AdPlacement placement;

    /**
     * The listener is this loader's own, and its request's result goes to it. The context is
     * static, so every loader shares it, and the newest constructor wins.
     */
    private AdLoadListener listener;
    private static Context appContext;

    /**
     * The handler uses the main looper, so every listener callback from the background task runs
     * on the main thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The task is built once per loader and keeps the listener it was given then.
     */
    private PubNativeRequestTask requestTask;

    public PubNativeLoader(Context context, AdLoadListener listener, AdPlacement placement) {
        Logger.logInfo("PubnativeLoader");

        this.placement = placement;
        this.listener = listener;
        this.appContext = context.getApplicationContext();
        requestTask = new PubNativeRequestTask(appContext, listener);
    }

    public void loadAds() {
        List<? extends AdInfo> ads = AdDataStore.getInstance(appContext).getPubnativeAds(10);
        // The default of -1 makes the time difference very large when no success was ever saved,
        // so a fetch follows. Stored ads older than 15 minutes also lead to a fetch.
        long lastSuccessTime = PrefsHelper.getLong("last_pubnative_load_success_time", -1);
        // Reuse the stored ads if the last successful load is less than 15 minutes old
        if (ads != null && ads.size() > 0 &&
                System.currentTimeMillis() - lastSuccessTime < 900000L) {
            if (listener != null) {
                ArrayList<AdInfo> pubAds = new ArrayList<AdInfo>();

                // The index is (int)(random * size). One ad gives 0; ten ads give an index from
                // 0 to 9.
                pubAds.add(ads.get((int) (Math.random() * ads.size())));

                listener.onAdsLoaded(pubAds);
            }
        } else {
            fetchFromNetwork();
        }
    }

    /**
     * Public, so callers can skip the stored ads and force a request.
     */
    public void fetchFromNetwork() {
        AdRequestScheduler.execute(requestTask);
    }

    /**
     * Posted to mainHandler with the outcome of one request, and reads the shared static
     * appContext when it runs.
     */
    private static class PubNativeResultNotifier implements Runnable {
        private boolean success;
        private AdLoadListener listener;

        public PubNativeResultNotifier(boolean success, AdLoadListener listener) {
            this.success = success;
            this.listener = listener;
        }

        @Override
        public void run() {
            if (success) {
                Logger.logInfo("pubnative success");
                // The ads are re-read from the store rather than taken from the parsed response,
                // and the first one is delivered, whereas the cached path in loadAds picks one at
                // random.
                List<? extends AdInfo> ads = AdDataStore.getInstance(appContext).getPubnativeAds(10);
                if (ads != null && ads.size() > 0) {
                    if (listener != null) {
                        ArrayList<AdInfo> pubAds = new ArrayList<AdInfo>();

                        pubAds.add(ads.get(0));
                        listener.onAdsLoaded(pubAds);
                        // The timestamp is saved only when a listener exists. A success with a
                        // null listener reaches the failure branch, which then does nothing, and
                        // no time is recorded.
                        PrefsHelper.putLong("last_pubnative_load_success_time", System.currentTimeMillis());
                        return;
                    }
                }
            }

            // Reached on a network or parse failure, and also on a success when the store turns
            // out empty.
            if (listener != null) {
                Logger.logInfo("pubnative not success");
                listener.onAdFailed(4444);
            }
        }
    }

    private static class PubNativeRequestTask implements Runnable {
        private final Context context;
        private final AdLoadListener listener;
        /**
         * One static OkHttpClient is shared by every request task.
         */
        private static final OkHttpClient httpClient = new OkHttpClient();
        private Response httpResponse;
        private PubNativeBean nativeBean;

        public PubNativeRequestTask(Context context, AdLoadListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        public void run() {
            String advertisingId = AppVersion.getGaid();

            StringBuilder requestUrlBuilder = new StringBuilder();

            requestUrlBuilder.append("https://api.pubnative.net/api/partner/v2/promotions/native?app_token=YOUR_APP_TOKEN&bundle_id=com.example.app&icon_size=80x80&banner_size=1200x627&os=android");
            requestUrlBuilder.append(String.format("&os_version=%s", AppVersion.getOsVersion()));
            requestUrlBuilder.append(String.format("&device_model=%s", AppVersion.getDeviceModel()));
            // This matches the 10 passed to getPubnativeAds when the stored ads are read back.
            requestUrlBuilder.append(String.format("&ad_count=%s", 10));
            // Without an advertising id the request sends no_user_id=1 instead of
            // android_advertiser_id.
            if (TextUtils.isEmpty(advertisingId)) {
                requestUrlBuilder.append(String.format("&no_user_id=1"));
            } else {
                requestUrlBuilder.append(String.format("&android_advertiser_id=%s", advertisingId));
            }

            String requestUrl = requestUrlBuilder.toString();

            // noCache() makes OkHttp refuse an unvalidated cached response, so each load asks the
            // server.
            Request httpRequest = new Request.Builder()
                    .cacheControl(new CacheControl.Builder().noCache().build())
                    .get()
                    .url(requestUrl)
                    .build();
            try {
                // execute() blocks, so this must run off the main thread, as it does under
                // AdRequestScheduler. An IOException posts a failure.
                httpResponse = httpClient.newCall(httpRequest).execute();
            } catch (IOException e) {
                mainHandler.post(new PubNativeResultNotifier(false, listener));
                return;
            }

            if (httpResponse != null && httpResponse.isSuccessful()) {
                try {
                    // string() reads the whole body and closes it. A read or Gson error posts a
                    // failure.
                    String jsonStr = httpResponse.body().string();
                    Logger.logInfo("jsonStr" + jsonStr);
                    nativeBean = new Gson().fromJson(jsonStr, PubNativeBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    mainHandler.post(new PubNativeResultNotifier(false, listener));
                    return;
                }

                // status is compared with "ok" ignoring case, and at least one ad is required.
                // Otherwise the stored ads are left untouched.
                if (nativeBean != null && (nativeBean.status.equalsIgnoreCase("ok") && nativeBean.ads != null && nativeBean.ads.size() > 0)) {
                    // Replace the stored ads with the fresh ones and preload their images
                    AdDataStore.getInstance(context).clearAds();
                    for (PubNativeBean.PubnativeAd ad : nativeBean.ads) {
                        PubNativeAd pubNativeAd = new PubNativeAd(ad);

                        Picasso.with(AppContextHolder.getContext()).load(ad.icon_url).fetch();
                        Picasso.with(AppContextHolder.getContext()).load(ad.banner_url).fetch();

                        AdDataStore.getInstance(context).saveAd(pubNativeAd);
                    }

                    // Posted only after every ad is saved, because the notifier reads them back
                    // from the store.
                    mainHandler.post(new PubNativeResultNotifier(true, listener));
                } else {
                    mainHandler.post(new PubNativeResultNotifier(false, listener));
                }
            } else {
                // On a non-2xx reply the response is closed here, since its body is never read.
                if (httpResponse != null) {
                    httpResponse.close();
                }
                mainHandler.post(new PubNativeResultNotifier(false, listener));
            }
        }
    }
}
