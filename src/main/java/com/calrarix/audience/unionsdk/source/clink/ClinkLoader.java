/*
 * Delivers one ClinkInfo offer per load to an AdLoadListener, chosen at random from the list
 * AdDataStore returns for getClinkList(10). ClinkFetchTask builds the offers query, parses the
 * body with Gson, replaces the stored offers and prefetches their images with Picasso, then posts
 * a ClinkResultTask to the main thread. ClinkResultTask reads the store again rather than the
 * parsed response, records the success time in PrefsHelper under the key loadCachedAds uses for
 * expiry, and reports to the listener. Fetched results arrive on the main looper, while cached
 * ones are reported on the caller's thread.
 */
package com.calrarix.audience.unionsdk.source.clink;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;

import com.google.gson.Gson;
import com.calrarix.audience.unionsdk.ad.AdInfo;
import com.calrarix.audience.unionsdk.ad.AdLoadListener;
import com.calrarix.audience.unionsdk.ad.AdPlacement;
import com.calrarix.audience.unionsdk.db.AdDataStore;
import com.calrarix.audience.unionsdk.bean.ClinkAdBean;
import com.calrarix.audience.unionsdk.bean.ClinkInfo;
import com.calrarix.audience.unionsdk.core.AdRequestScheduler;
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

/**
 * Serves Clink offers from AdDataStore when it has entries, and otherwise fetches them over HTTP
 * on the scheduler. Each loader's fetch reports to that loader's own listener; the context is
 * static and overwritten by each constructor.
 */
public class ClinkLoader {

    /**
     * Static so the static ClinkResultTask can read it; each new ClinkLoader replaces it for any
     * task still pending.
     */
    private static Context appContext;
    private AdPlacement placement;
    private AdLoadListener loadListener;
    /**
     * Bound to the main looper when the class loads, so every ClinkResultTask runs on the UI
     * thread whatever thread the fetch used.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private ClinkFetchTask fetchTask;

    public ClinkLoader(Context context, AdLoadListener listener, AdPlacement config) {
        this.placement = config;
        this.loadListener = listener;
        appContext = context.getApplicationContext();
        // this.appContext is the static field assigned on the line above, so this order hands the
        // task the application context of this call.
        fetchTask = new ClinkFetchTask(this.appContext, listener);
    }

    public void loadCachedAds() {
        List<ClinkInfo> adList = AdDataStore.getInstance(appContext).getClinkList(10);
        // The default of -1 means no success was ever recorded; then now minus -1 exceeds 30
        // minutes, so the check below clears the store right after serving one offer.
        long lastFetchTime = PrefsHelper.getLong("last_clink_load_success_time", -1L);

        // An empty store goes to the network, and the listener then hears from the fetch instead
        // of from here.
        if (adList == null || adList.size() <= 0) {
            fetchRemoteAds();
            return;
        }

        // With a null listener nothing is reported and the expiry check below is skipped as well.
        if (loadListener != null) {
            ArrayList<AdInfo> infoList = new ArrayList<>();
            // The index is (int)(Math.random() * size). With 3 cached offers that gives 0, 1 or
            // 2, and with 1 offer it is always 0.
            infoList.add(new ClinkAd(adList.get((int) (Math.random() * adList.size()))));

            // Stored offers need no fetch, yet they are still withheld with 4444 while the device
            // has no network.
            if (AppVersion.isNetworkAvailable(appContext)) {


                loadListener.onAdsLoaded(infoList);
            } else {


                loadListener.onAdFailed(4444);
            }

            // Cached offers are dropped once the last successful fetch is 30 minutes old or more
            if (System.currentTimeMillis() - lastFetchTime >= DateUtils.MINUTE_IN_MILLIS * 30) {
                // Clearing happens after the offer was reported, so this call still delivers and
                // the next call fetches again.
                AdDataStore.getInstance(appContext).clearClinks();
            }
        }
    }

    public void fetchRemoteAds() {
        // Returns at once; the outcome reaches loadListener later through mainHandler.
        AdRequestScheduler.execute(fetchTask);
    }


    private static class ClinkFetchTask implements Runnable {

        private final Context context;
        private final AdLoadListener loadListener;
        /**
         * One static client is shared by every fetch task.
         */
        private static final OkHttpClient httpClient = new OkHttpClient();
        private Response response;
        private ClinkAdBean adBean;

        public ClinkFetchTask(Context context, AdLoadListener loadListener) {
            this.context = context;
            this.loadListener = loadListener;
        }

        @Override
        public void run() {


            StringBuilder sb = new StringBuilder();
            // Every parameter is prefixed with &, so the query begins with "?&"; ad_count is
            // formatted from the int 10 as "10".
            sb.append("https://clientapi.clinkad.com/v1/offers?").
                    append(String.format("&device_model=%s", AppVersion.getDeviceModel())).
                    append(String.format("&ad_count=%s", 10)).
                    append(String.format("&app_token=%s", "YOUR_APP_TOKEN")).
                    append(String.format("&pubid=%s", "YOUR_PUB_ID")).
                    append(String.format("&banner_size=%s", "1200x627")).
                    append(String.format("&app_pkgname=%s", context.getPackageName())).
                    append(String.format("&gaid=%s", AppVersion.getGaid())).
                    append(String.format("&os_version=%s", AppVersion.getOsVersion())).
                    append("&device_model=phone").
                    append("&os=android");
            String url = sb.toString();

            // noCache makes OkHttp send no-cache, so the server must validate instead of a cached
            // response being reused.
            Request request = new Request.Builder().cacheControl(new CacheControl.Builder().noCache().build()).url(url).get().build();

            try {
                response = httpClient.newCall(request).execute();
            } catch (IOException e) {

                // An IO failure is reported on the main thread like every other outcome, through
                // ClinkResultTask with false.
                mainHandler.post(new ClinkResultTask(false, loadListener));
                return;
            }

            if (null != response && response.isSuccessful()) {
                try {
                    // A parse error is only printed; adBean keeps its earlier value, and success
                    // is still posted, so the result task answers from whatever the store holds.
                    String jsonStr = response.body().string();
                    Logger.logInfo("jsonStr" + jsonStr);
                    Gson gson = new Gson();
                    adBean = gson.fromJson(jsonStr, ClinkAdBean.class);
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }

                // Stored offers are replaced only when status equals "success" ignoring case and
                // the list is non-empty; otherwise the old offers survive and can still be served.
                if (adBean != null && adBean.status.equalsIgnoreCase("success") && adBean.adList != null && adBean.adList.size() > 0) {
                    List<ClinkInfo> adList = new ArrayList<>();
                    AdDataStore.getInstance(context).clearClinks();
                    for (ClinkInfo adItem : adBean.adList) {
                        adList.add(adItem);
                        // Picasso's fetch() loads the icon and banner into its cache with no
                        // target, so a later display of the ad can be served from that cache.
                        Picasso.with(context).load(adItem.iconUrl).fetch();
                        Picasso.with(context).load(adItem.bannerUrl).fetch();
                        AdDataStore.getInstance(context).saveClink(adItem);
                    }
                }

                mainHandler.post(new ClinkResultTask(true, loadListener));

            } else {
                if (null != response) {
                    // Only an unsuccessful response is closed here; on success, body().string()
                    // reads the body, and OkHttp closes it once read.
                    response.close();
                }
                mainHandler.post(new ClinkResultTask(false, loadListener));
            }
        }

    }

    private static class ClinkResultTask implements Runnable {

        private boolean success;
        private AdLoadListener loadListener;

        public ClinkResultTask(boolean success, AdLoadListener loadListener) {
            this.success = success;
            this.loadListener = loadListener;
        }

        @Override
        public void run() {
            if (success) {
                // Reads the store instead of the parsed response, so a success with no new offers
                // can still deliver older stored ones.
                List<ClinkInfo> adList = AdDataStore.getInstance(appContext).getClinkList(10);
                if (adList != null && adList.size() > 0 && loadListener != null) {
                    ArrayList<AdInfo> infoList = new ArrayList<>();
                    infoList.add(new ClinkAd(adList.get((int) (Math.random() * adList.size()))));

                    // Recorded before the network check, so an offline result with error 4444
                    // still restarts the 30-minute window loadCachedAds checks.
                    PrefsHelper.putLong("last_clink_load_success_time", System.currentTimeMillis());

                    if (AppVersion.isNetworkAvailable(appContext)) {


                        loadListener.onAdsLoaded(infoList);
                    } else {


                        loadListener.onAdFailed(4444);
                    }
                    return;
                }
            }

            // Reached on failure or on an empty store; with a null listener nothing happens at
            // all.
            if (loadListener != null) {


                loadListener.onAdFailed(4444);
            }
        }
    }

}
