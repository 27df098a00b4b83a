/*
 * Robolectric tests of each ad source the waterfall can pick: the Facebook ad cache with its
 * background refill, AdMob express views, Clink and PubNative offers kept in the SDK database, and
 * Avocarrot. Each test starts the app with a flow configuration for one placement and seeds the
 * source's cache or next answer. It requests through UnionSdk and then checks the Result, the view
 * it carries, or what is left in AdDataStore. The static builders nativeAd and offer are shared
 * with the other test classes.
 */
package com.calrarix.audience.unionsdk;

import static com.calrarix.audience.unionsdk.UnionSdkTestSupport.flows;
import static com.calrarix.audience.unionsdk.UnionSdkTestSupport.showsText;
import static com.calrarix.audience.unionsdk.UnionSdkTestSupport.start;
import static com.calrarix.audience.unionsdk.UnionSdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.avocarrot.androidsdk.CustomModel;
import com.avocarrot.androidsdk.e;
import com.calrarix.audience.unionsdk.UnionSdkTestSupport.Result;
import com.calrarix.audience.unionsdk.ad.AdInfo;
import com.calrarix.audience.unionsdk.bean.ClinkInfo;
import com.calrarix.audience.unionsdk.bean.PubNativeBean;
import com.calrarix.audience.unionsdk.core.AdCacheManager;
import com.calrarix.audience.unionsdk.core.HybridPlacement;
import com.calrarix.audience.unionsdk.db.AdDataStore;
import com.calrarix.audience.unionsdk.facebook.FbNativeAd;
import com.calrarix.audience.unionsdk.pubnative.PubNativeAd;
import com.calrarix.audience.unionsdk.util.PrefsHelper;
import com.calrarix.audience.unionsdk.view.CleanAdView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.gson.Gson;
import com.smart.plus.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Each ad network behind the waterfall: Facebook's cache, AdMob, Clink and PubNative offers
 * cached in the SDK database, and Avocarrot.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSourcesTest {

    @After
    public void stopServer() {
        UnionSdkTestSupport.stop();
    }

    /**
     * A Facebook NativeAd with fixed texts and image links. The last argument is the AdChoices
     * page that AdClickTest expects the privacy icon to open.
     */
    static NativeAd nativeAd(String title) {
        return new NativeAd(title, "Body", "Social", "Install", "http://api.adservice.example/i.png",
                "http://api.adservice.example/c.png", "http://api.adservice.example/choices.png",
                "http://api.adservice.example/choices");
    }

    /**
     * The click link is the market URL of packageName. AdViewsTest relies on that package name
     * when it installs an app to hide its offer.
     */
    static ClinkInfo offer(String offerId, String title, String packageName) {
        ClinkInfo info = new ClinkInfo();
        info.offerId = offerId;
        info.title = title;
        info.packageName = packageName;
        info.clickUtrl = "market://details?id=" + packageName;
        return info;
    }

    @Test
    public void facebookServesACachedAdAtOnceAndRefillsTheCacheInTheBackground() throws Exception {
        start(flows("notification_result_adconfig", "facebook"));
        // Seeds the placement's cache by hand, so the first request needs no network load.
        FbNativeAd cached = new FbNativeAd(nativeAd("Cached"), HybridPlacement.notificatoin_result_ad, 0L, "unit0");
        AdCacheManager.getInstance().addAd(HybridPlacement.notificatoin_result_ad, cached);
        NativeAdsManager.serve(nativeAd("Refill"));

        Result first = new Result();
        UnionSdk.requestAdList(HybridPlacement.notificatoin_result_ad, first);
        // A cached ad is answered synchronously, before the main looper has run.
        assertSame(cached, first.ads.get(0));
        // Idling the main looper lets the background refill finish. The refill must not report a
        // failure on a request that was already answered.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(first.failed);

        Result second = new Result();
        UnionSdk.requestAdList(HybridPlacement.notificatoin_result_ad, second);
        // The refill primed through NativeAdsManager is what the next request receives.
        assertEquals("Refill", second.ads.get(0).getTitle());
    }

    @Test
    public void admobBannerComesBackAsItsOwnView() throws Exception {
        start(flows("clean_adconfig", "admob"));
        NativeExpressAdView.serve(true);
        final Result result = new Result();
        UnionSdk.requestAd(HybridPlacement.clean_ad, result);
        waitFor(result::answered);
        assertTrue(result.view.getView() instanceof NativeExpressAdView);
    }

    @Test
    public void clinkServesCachedOffersAndDropsThemOnceTheLastFetchIsStale() throws Exception {
        Application app = start(flows("notification_banner_adconfig", "clink"));
        AdDataStore store = AdDataStore.getInstance(app);
        store.saveClink(offer("o1", "Offer one", "app.one"));
        store.saveClink(offer("o2", "Offer two", "app.two"));
        // A fetch time of now marks the saved offers as fresh.
        PrefsHelper.putLong("last_clink_load_success_time", System.currentTimeMillis());

        Result fresh = new Result();
        UnionSdk.requestAd(HybridPlacement.notificatoin_banner_ad, fresh);
        assertEquals("clink", fresh.view.getFlowType());
        // Serving from a fresh cache keeps both offers stored.
        assertEquals(2, store.getClinkList(-1).size());

        // A fetch time 31 minutes back is stale. The request is still answered from the cache with
        // a clink view, but afterwards the store holds no offers. So the freshness limit lies
        // somewhere below 31 minutes.
        PrefsHelper.putLong("last_clink_load_success_time", System.currentTimeMillis() - 31 * 60 * 1000L);
        Result stale = new Result();
        UnionSdk.requestAd(HybridPlacement.notificatoin_banner_ad, stale);
        assertEquals("clink", stale.view.getFlowType());
        assertEquals(0, store.getClinkList(-1).size());
    }

    @Test
    public void clinkPicksEveryCachedOfferIncludingTheLast() throws Exception {
        Application app = start(flows("notification_banner_adconfig", "clink"));
        AdDataStore.getInstance(app).saveClink(offer("o1", "Offer one", "app.one"));
        AdDataStore.getInstance(app).saveClink(offer("o2", "Offer two", "app.two"));
        PrefsHelper.putLong("last_clink_load_success_time", System.currentTimeMillis());
        boolean lastShown = false;
        // Up to 40 requests, stopping as soon as the second offer shows. If each request picked
        // either of the two offers with equal odds, missing the second one 40 times would have
        // odds of 1 in 2^40.
        for (int i = 0; i < 40 && !lastShown; i++) {
            Result result = new Result();
            UnionSdk.requestAd(HybridPlacement.notificatoin_banner_ad, result);
            lastShown = showsText(result.view.getView(), "Offer two");
        }
        assertTrue(lastShown);
    }

    @Test
    public void clinkAndPubNativeAnswerEachOfTwoPlacementsLoadingAtOnce() throws Exception {
        // A one-flow configuration template whose %s takes the source type. Two placements get
        // clink and two get pubnative, all under the key unit0.
        String flow = "{\"flows\":[{\"key\":\"unit0\",\"type\":\"%s\"}]}";
        start("{\"notification_banner_adconfig\":" + String.format(flow, "clink") + ",\"notification_adconfig\":" + String.format(flow, "clink")
                + ",\"clean_adconfig\":" + String.format(flow, "pubnative") + ",\"battery_adconfig\":" + String.format(flow, "pubnative") + "}");
        final Result[] results = {new Result(), new Result(), new Result(), new Result()};
        // All four requests start before any wait, so their loads run at the same time.
        UnionSdk.requestAd(HybridPlacement.notificatoin_banner_ad, results[0]);
        UnionSdk.requestAd(HybridPlacement.notificatoin_ad, results[1]);
        UnionSdk.requestAd(HybridPlacement.clean_ad, results[2]);
        UnionSdk.requestAd(HybridPlacement.battery_ad, results[3]);
        // Both offer hosts are HTTPS, which the stand-in server refuses: each placement's fetch
        // fails and it moves past its last flow.
        waitFor(() -> results[0].answered() && results[1].answered() && results[2].answered() && results[3].answered());
        // Every placement must report its own failure code 1002; none is lost to the concurrent
        // loads.
        for (Result result : results) {
            assertEquals(Integer.valueOf(1002), result.failed);
        }
    }

    @Test
    public void pubNativeCacheOlderThan15MinutesGoesToTheNetwork() throws Exception {
        Application app = start(flows("notification_banner_adconfig", "pubnative"));
        AdDataStore.getInstance(app).saveAd(UnionSdkTest.pubNativeAd("c1", "Old"));
        // 16 minutes is past the 15-minute limit in the test's name, so the stored ad is bypassed
        // and a fetch starts.
        PrefsHelper.putLong("last_pubnative_load_success_time", System.currentTimeMillis() - 16 * 60 * 1000L);
        final Result result = new Result();
        UnionSdk.requestAd(HybridPlacement.notificatoin_banner_ad, result);
        // Nothing is answered synchronously while the fetch is running.
        assertNull(result.view);
        // The offer host is HTTPS, which the stand-in server refuses: the fetch fails once and the
        // waterfall moves past the last flow.
        waitFor(result::answered);
        assertEquals(Integer.valueOf(1002), result.failed);
        // The failed fetch does not remove the old ad from the store.
        assertEquals(1, AdDataStore.getInstance(app).getPubnativeAds(-1).size());
    }

    @Test
    public void pubNativeAnswerIsParsedAndStoredOncePerCampaign() throws Exception {
        Application app = start(null);
        // A one-ad answer with both a click beacon and an impression beacon, campaign id 77 and a
        // store id.
        String json = "{\"status\":\"ok\",\"ads\":[{\"title\":\"Game\",\"description\":\"Fun\",\"click_url\":\"https://click.example/1\","
                + "\"icon_url\":\"https://img.example/i.png\",\"banner_url\":\"https://img.example/b.png\",\"cta_text\":\"Play\","
                + "\"revenue_model\":\"CPI\",\"cid\":\"77\",\"beacons\":[{\"type\":\"click\",\"url\":\"https://b.example/c\"},"
                + "{\"type\":\"impression\",\"url\":\"https://b.example/i\"}],\"app_details\":{\"store_id\":\"com.game\"}}]}";
        PubNativeAd ad = new PubNativeAd(new Gson().fromJson(json, PubNativeBean.class).ads.get(0));
        AdDataStore store = AdDataStore.getInstance(app);
        // Saving the same campaign twice must leave a single row.
        store.saveAd(ad);
        store.saveAd(ad);

        List<PubNativeAd> stored = store.getPubnativeAds(-1);
        assertEquals(1, stored.size());
        AdInfo info = stored.get(0);
        assertEquals("Game", info.getTitle());
        assertEquals("Play", info.getCallToAction());
        // Traced from the JSON: getCoverUrl comes from banner_url, getCallToAction from cta_text,
        // impressionUrl from the beacon of type impression, and storeId from app_details.store_id.
        assertEquals("https://img.example/b.png", info.getCoverUrl());
        assertEquals("https://b.example/i", stored.get(0).impressionUrl);
        assertEquals("com.game", stored.get(0).storeId);
    }

    @Test
    public void avocarrotAdBindsTheLayoutsAdChoicesBadge() throws Exception {
        start(flows("clean_adconfig", "avocarrot"));
        CustomModel model = new CustomModel("Avo title", "Avo text", "Open", null, null);
        e.serve(model);
        final Result result = new Result();
        UnionSdk.requestAd(HybridPlacement.clean_ad, result);
        waitFor(result::answered);
        View view = result.view.getView();
        assertTrue(view instanceof CleanAdView);
        assertTrue(showsText(view, "Avo title"));

        // attachPrivacyIcon must show the layout's adChoices view and tag it with the very model
        // that was served, which assertSame checks by identity.
        result.view.attachPrivacyIcon(view);
        View adChoices = view.findViewById(R.id.adChoices);
        assertEquals(View.VISIBLE, adChoices.getVisibility());
        assertSame(model, adChoices.getTag());
    }
}
