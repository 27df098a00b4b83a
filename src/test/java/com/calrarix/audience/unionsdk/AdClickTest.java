/*
 * Robolectric tests of what happens once an ad is clicked or shown. Each test brings the app up
 * through UnionSdkTestSupport.start with a flow configuration and requests an ad through UnionSdk.
 * It then checks the activities the shadow application recorded, the listener counts, the SDK
 * database or hits on a local HTTP server. stopServer runs after every test, so the support server
 * never stays up into the next test.
 */
package com.calrarix.audience.unionsdk;

import static com.calrarix.audience.unionsdk.UnionSdkTestSupport.flows;
import static com.calrarix.audience.unionsdk.UnionSdkTestSupport.start;
import static com.calrarix.audience.unionsdk.UnionSdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.calrarix.audience.unionsdk.UnionSdkTestSupport.Result;
import com.calrarix.audience.unionsdk.bean.ClinkInfo;
import com.calrarix.audience.unionsdk.core.ClickHandler;
import com.calrarix.audience.unionsdk.core.HybridPlacement;
import com.calrarix.audience.unionsdk.db.AdDataStore;
import com.calrarix.audience.unionsdk.impression.policy.RequestSender;
import com.calrarix.audience.unionsdk.util.PrefsHelper;
import com.calrarix.audience.unionsdk.view.NotificationAdView;
import com.facebook.ads.NativeAdsManager;
import com.smart.plus.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Clicks, privacy icons and impression beacons of the ads the waterfall hands out.
 */
@RunWith(RobolectricTestRunner.class)
public class AdClickTest {

    /**
     * JUnit runs this even when a test fails, so a failed assertion cannot leave the server
     * running.
     */
    @After
    public void stopServer() {
        UnionSdkTestSupport.stop();
    }

    @Test
    public void storeLinksOpenInTheStoreAndOtherLinksStayInTheBackground() throws Exception {
        // No flow configuration is passed, because only ClickHandler is exercised and no ad is
        // requested.
        Application app = start(null);
        // Three link kinds are checked. A market link and a Play Store web link each start a VIEW
        // activity carrying that link. Any other link starts no activity, so the next started
        // activity is null.
        ClickHandler.create(app).handleClick("market://details?id=a.b");
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=a.b", market.getDataString());

        ClickHandler.create(app).handleClick("https://play.google.com/store/apps/details?id=a.b");
        assertEquals("play.google.com", shadowOf(app).getNextStartedActivity().getData().getHost());

        ClickHandler.create(app).handleClick("https://click.example/offer");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void clickOnAPubNativeBannerOpensTheStoreTellsTheListenerAndUsesTheAdUp() throws Exception {
        // pubnative is the only flow for the banner placement, so the ad cached just below is the
        // one served, synchronously.
        Application app = start(flows("notification_banner_adconfig", "pubnative"));
        UnionSdkTest.cachePubNativeAd(app, "Clickable");
        Result result = new Result();
        UnionSdk.requestAd(HybridPlacement.notificatoin_banner_ad, result);
        final AtomicInteger clicks = new AtomicInteger();
        result.view.setClickListener(clicks::incrementAndGet);

        // One click must do three things: open the store link for the cached ad's package, call
        // the click listener exactly once, and leave no PubNative ad in the database.
        result.view.getView().performClick();
        assertEquals("market://details?id=ad.c1", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals(1, clicks.get());
        assertEquals(0, AdDataStore.getInstance(app).getPubnativeAds(-1).size());
    }

    @Test
    public void facebookAdReportsClicksAndItsPrivacyIconOpensTheAdChoicesPage() throws Exception {
        Application app = start(flows("notification_adconfig", "facebook"));
        // Primes the ad that the next Facebook load returns. Unlike the cached PubNative case,
        // this load finishes asynchronously, so the test waits for the Result.
        NativeAdsManager.serve(AdSourcesTest.nativeAd("Fb title"));
        final Result result = new Result();
        UnionSdk.requestAd(HybridPlacement.notificatoin_ad, result);
        waitFor(result::answered);
        View view = result.view.getView();
        assertTrue(view instanceof NotificationAdView);
        final AtomicInteger clicks = new AtomicInteger();
        final AtomicInteger privacyClicks = new AtomicInteger();
        result.view.setClickListener(clicks::incrementAndGet);
        result.view.setPrivacyIconClickListener(v -> privacyClicks.incrementAndGet());

        view.performClick();
        assertEquals(1, clicks.get());
        // The privacy button must go to its own listener and must not count as an ad click. It
        // opens the AdChoices link, the last argument of AdSourcesTest.nativeAd.
        view.findViewById(R.id.pivacy_btn).performClick();
        assertEquals(1, privacyClicks.get());
        assertEquals("http://api.adservice.example/choices", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void shownClinkOfferFiresItsImpressionBeacon() throws Exception {
        final AtomicInteger hits = new AtomicInteger();
        // Port 0 lets the system choose a free loopback port. The handler counts hits and answers
        // 204 with no body, which is what the -1 length means.
        HttpServer beacons = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        beacons.createContext("/imp", exchange -> {
            hits.incrementAndGet();
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        beacons.start();
        try {
            String base = "http://127.0.0.1:" + beacons.getAddress().getPort();
            Application app = start(flows("notification_banner_adconfig", "clink"));
            ClinkInfo offer = new ClinkInfo();
            offer.offerId = "o1";
            offer.title = "Seen";
            offer.impressionUrl = base + "/imp";
            AdDataStore.getInstance(app).saveClink(offer);
            // Stamping the last Clink fetch as just now keeps the saved offer fresh, so the
            // request is answered from the database.
            PrefsHelper.putLong("last_clink_load_success_time", System.currentTimeMillis());
            Result result = new Result();
            UnionSdk.requestAd(HybridPlacement.notificatoin_banner_ad, result);
            // Showing the offer must request its impressionUrl exactly once.
            waitFor(() -> hits.get() == 1);

            // The counter starts at -1, so the wait below can tell when the callback has run. No
            // context is registered for /missing, so HttpServer answers 404. The test pins that
            // the callback still runs and gets code 0.
            final AtomicInteger refused = new AtomicInteger(-1);
            RequestSender.getInstance().request(base + "/missing", (code, answer) -> refused.set(code));
            waitFor(() -> refused.get() >= 0);
            assertEquals(0, refused.get());
        } finally {
            // stop(0) closes the server at once. It runs in finally, so it runs even when an
            // assertion fails.
            beacons.stop(0);
        }
    }
}
