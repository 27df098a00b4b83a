/*
 * Drives the ad SDK only through UnionSdk's static calls under Robolectric. Each test restarts it
 * with UnionSdkTestSupport.start, usually with a one-placement config built by flows, and
 * sometimes puts a PubNative ad straight into the local store. It then requests a banner view or
 * an ad list and reads the answer from a Result callback. Answers that come through network
 * callbacks are awaited on the main looper with waitFor, while the others are checked as soon as
 * the call returns. The SDK keeps its state in statics and preferences, so every test starts it
 * afresh and stops the server afterwards.
 */
package com.calrarix.audience.unionsdk;

import static com.calrarix.audience.unionsdk.UnionSdkTestSupport.flows;
import static com.calrarix.audience.unionsdk.UnionSdkTestSupport.showsText;
import static com.calrarix.audience.unionsdk.UnionSdkTestSupport.start;
import static com.calrarix.audience.unionsdk.UnionSdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.calrarix.audience.unionsdk.UnionSdkTestSupport.Result;
import com.calrarix.audience.unionsdk.core.HybridPlacement;
import com.calrarix.audience.unionsdk.db.AdDataStore;
import com.calrarix.audience.unionsdk.impression.UnionService;
import com.calrarix.audience.unionsdk.impression.UpdateConfigIntentService;
import com.calrarix.audience.unionsdk.pubnative.PubNativeAd;
import com.calrarix.audience.unionsdk.tracking.TrackingIntentService;
import com.calrarix.audience.unionsdk.util.PrefsHelper;
import com.calrarix.audience.unionsdk.view.BannerAdView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Start, config and the waterfall, through UnionSdk's public calls.
 */
@RunWith(RobolectricTestRunner.class)
public class UnionSdkTest {

    /**
     * Runs after every test; each test calls start, which sets the server that stop shuts down and
     * the proxy properties that stop clears.
     */
    @After
    public void stopServer() {
        UnionSdkTestSupport.stop();
    }

    /**
     * Builds a PubNative ad whose store id and click target are derived from the campaign id, so
     * cid "c1" gives storeId "ad.c1"; the "Get" call-to-action is the text the banner test later
     * looks for on screen.
     */
    static PubNativeAd pubNativeAd(String cid, String title) {
        PubNativeAd ad = new PubNativeAd();
        ad.campaignId = cid;
        ad.title = title;
        ad.ctaText = "Get";
        ad.clickUrl = "market://details?id=ad." + cid;
        ad.revenueModel = "CPA";
        ad.storeId = "ad." + cid;
        return ad;
    }

    /** One fresh PubNative ad in the SDK's cache. */
    static void cachePubNativeAd(Context context, String title) {
        AdDataStore.getInstance(context).saveAd(pubNativeAd("c1", title));
        // The load time is set to the current clock; the ad is always saved under campaign "c1",
        // whatever the title.
        PrefsHelper.putLong("last_pubnative_load_success_time", System.currentTimeMillis());
    }

    @Test
    public void initializeStoresChannelAndInstallTimeOnceSchedulesConfigAndStartsServices() throws Exception {
        // No config is passed, so the "config" preference is left alone and only channel "GP" and
        // the install time get recorded.
        Application app = start(null);
        long installTime = PrefsHelper.getLong("install_time", 0L);
        assertEquals("GP", PrefsHelper.getString("channel_id", ""));
        assertTrue(installTime > 0);

        // The config refresh must be a repeating alarm with an interval of 4 * 60 * 60 * 1000 =
        // 14,400,000 ms, which is four hours, and its PendingIntent must target
        // UpdateConfigIntentService.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(4 * 60 * 60 * 1000L, alarm.interval);
        assertEquals(UpdateConfigIntentService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        List<String> started = new ArrayList<>();
        Intent intent;
        // Drains Robolectric's queue of started services; their order is not checked, only that
        // both services are among them.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            started.add(intent.getComponent().getClassName());
        }
        assertTrue(started.contains(TrackingIntentService.class.getName()));
        assertTrue(started.contains(UnionService.class.getName()));

        // The short sleep moves the clock on, so a second initialize that rewrote install_time
        // would store a different value and fail the check below.
        Thread.sleep(5);
        // Initializes again with an empty channel; both the first channel and the first install
        // time must survive.
        UnionSdk.initialize(app, "");
        assertEquals(installTime, PrefsHelper.getLong("install_time", 0L));
        assertEquals("GP", PrefsHelper.getString("channel_id", ""));
    }

    @Test
    public void configPreferenceReachesTheWaterfallWhenTheAlarmRuns() throws Exception {
        Application app = start(null);
        Result before = new Result();
        // With no config the banner request fails with 1002 before requestAd returns.
        UnionSdk.requestAd(HybridPlacement.notificatoin_banner_ad, before);
        assertEquals(Integer.valueOf(1002), before.failed);

        // Writes the config as a refresh would leave it, with version 1, the same version start
        // writes.
        PrefsHelper.putString("config", flows("notification_banner_adconfig", "pubnative"));
        PrefsHelper.putInt("configversion", 1);
        // Robolectric does not fire alarms by itself, so the alarm's saved intent is run through
        // the service by hand; this is the step that brings the preference into the ad manager's
        // config.
        Intent alarmIntent = shadowOf(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm().operation).getSavedIntent();
        Robolectric.buildIntentService(UpdateConfigIntentService.class, alarmIntent).create().handleIntent();

        assertEquals("pubnative", UnionSdk.getAdManager().getConfig().getNotificationBannerConfig().flows[0].type);
        // With the reloaded pubnative flow and a freshly cached ad, the same request now answers
        // with a banner view before returning.
        cachePubNativeAd(app, "Fresh title");
        Result after = new Result();
        UnionSdk.requestAd(HybridPlacement.notificatoin_banner_ad, after);
        assertTrue(after.view.getView() instanceof BannerAdView);
    }

    @Test
    public void configSavedForAnotherVersionIsNotUsed() throws Exception {
        // Version 2 differs from the 1 that start writes with a config; start(null) writes neither
        // preference, so these values stay, the saved config is ignored and getConfig stays null.
        PrefsHelper.putString("config", flows("notification_banner_adconfig", "pubnative"));
        PrefsHelper.putInt("configversion", 2);
        start(null);
        assertNull(UnionSdk.getAdManager().getConfig());
        Result result = new Result();
        UnionSdk.requestAd(HybridPlacement.notificatoin_banner_ad, result);
        assertEquals(Integer.valueOf(1002), result.failed);
    }

    @Test
    public void bannerRequestServedFromPubNativeCacheShowsTheAd() throws Exception {
        // The answer comes from the local cache, so no waitFor is needed.
        Application app = start(flows("notification_banner_adconfig", "pubnative"));
        cachePubNativeAd(app, "Cached title");
        Result result = new Result();
        UnionSdk.requestAd(HybridPlacement.notificatoin_banner_ad, result);

        assertTrue(result.view.getView() instanceof BannerAdView);
        assertEquals("pubnative", result.view.getFlowType());
        assertTrue(showsText(result.view.getView(), "Cached title"));
        assertTrue(showsText(result.view.getView(), "Get"));
    }

    @Test
    public void waterfallFallsThroughNetworksWithoutFillToTheNextFlow() throws Exception {
        // start gave NativeAdsManager and NativeExpressAdView no fill, so the first four flows
        // yield nothing and the waterfall reaches the cached PubNative ad.
        Application app = start(flows("notification_banner_adconfig", "facebook", "admob", "avocarrot", "clink", "pubnative"));
        cachePubNativeAd(app, "Last in line");
        final Result result = new Result();
        UnionSdk.requestAd(HybridPlacement.notificatoin_banner_ad, result);
        // The fall-through runs across several network callbacks, so the answer is awaited on the
        // main looper.
        waitFor(result::answered);
        assertEquals("pubnative", result.view.getFlowType());
        assertTrue(showsText(result.view.getView(), "Last in line"));
    }

    @Test
    public void requestsFailWith1002PastTheLastFlowAnd1005BeforeInitialize() throws Exception {
        // A single Facebook flow with no fill; after it answers there is no next flow, which
        // yields 1002.
        start(flows("notification_banner_adconfig", "facebook"));
        final Result pastLast = new Result();
        UnionSdk.requestAd(HybridPlacement.notificatoin_banner_ad, pastLast);
        waitFor(pastLast::answered);
        assertEquals(Integer.valueOf(1002), pastLast.failed);
        Result empty = new Result();
        // clean_ad has no entry in this config, so the list request fails with 1002 at once.
        UnionSdk.requestAdList(HybridPlacement.clean_ad, empty);
        assertEquals(Integer.valueOf(1002), empty.failed);

        // Clearing the static adManager by reflection puts UnionSdk back into its not-initialized
        // state, where a request fails with 1005.
        java.lang.reflect.Field adManager = UnionSdk.class.getDeclaredField("adManager");
        adManager.setAccessible(true);
        adManager.set(null, null);
        Result beforeInit = new Result();
        UnionSdk.requestAd(HybridPlacement.notificatoin_banner_ad, beforeInit);
        assertEquals(Integer.valueOf(1005), beforeInit.failed);
    }

    @Test
    public void adListRequestHandsTheRawAdsToTheCaller() throws Exception {
        // Avocarrot is first in the flow and gives nothing here, so the list comes from the
        // Facebook ad served below.
        start(flows("notification_result_adconfig", "avocarrot", "facebook"));
        // The fields must come through unchanged: the title to getTitle, the third constructor
        // argument "Social" to getSubtitle and "Install" to getCallToAction.
        NativeAdsManager.serve(new NativeAd("List title", "Body", "Social", "Install", "http://api.adservice.example/i.png",
                "http://api.adservice.example/c.png", null, null));
        final Result result = new Result();
        UnionSdk.requestAdList(HybridPlacement.notificatoin_result_ad, result);
        waitFor(result::answered);
        assertNotNull(result.ads);
        assertEquals("List title", result.ads.get(0).getTitle());
        assertEquals("Social", result.ads.get(0).getSubtitle());
        assertEquals("Install", result.ads.get(0).getCallToAction());
    }

    @Test
    public void featureSwitchesKeepTheirOwnPreferences() throws Exception {
        start(null);
        // Turning memory clean on must leave charge off; each switch writes its own key,
        // is_clean_function_open or is_battery_function_open.
        UnionSdk.setMemoryCleanEnabled(true);
        assertTrue(UnionSdk.isMemoryCleanEnabled());
        assertEquals(false, UnionSdk.isChargeEnabled());
        UnionSdk.setChargeEnabled(true);
        assertTrue(PrefsHelper.getBoolean("is_battery_function_open", false));
        assertTrue(PrefsHelper.getBoolean("is_clean_function_open", false));
    }
}
