/*
 * Robolectric tests of what the SDK shows and stores. One test builds a view for every
 * HybridPlacement from the same Clink ad through AdViewFactory, and checks the view class and the
 * text bound to it. Another checks that AdDataStore replaces an offer saved again under the same
 * id and hides offers whose package is installed. The last checks that TextViewNoPadding loads its
 * bundled font, adds its own margins, and measures the same before and after a draw.
 */
package com.calrarix.audience.unionsdk;

import static com.calrarix.audience.unionsdk.UnionSdkTestSupport.showsText;
import static com.calrarix.audience.unionsdk.UnionSdkTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.view.View;

import com.calrarix.audience.unionsdk.ad.AdInfo;
import com.calrarix.audience.unionsdk.core.AdViewWrapper;
import com.calrarix.audience.unionsdk.core.HybridPlacement;
import com.calrarix.audience.unionsdk.db.AdDataStore;
import com.calrarix.audience.unionsdk.source.clink.ClinkAd;
import com.calrarix.audience.unionsdk.util.AppVersion;
import com.calrarix.audience.unionsdk.view.AdViewFactory;
import com.calrarix.audience.unionsdk.view.BannerAdView;
import com.calrarix.audience.unionsdk.view.BatteryAdView;
import com.calrarix.audience.unionsdk.view.CleanAdView;
import com.calrarix.audience.unionsdk.view.CleanResultAdView;
import com.calrarix.audience.unionsdk.view.CommonAdView;
import com.calrarix.audience.unionsdk.view.CommonAdView2;
import com.calrarix.audience.unionsdk.view.FastCleanResultAdView;
import com.calrarix.audience.unionsdk.view.FloatingAdView;
import com.calrarix.audience.unionsdk.view.IconAdView;
import com.calrarix.audience.unionsdk.view.InterstitialAdView;
import com.calrarix.audience.unionsdk.view.NotificationAdView;
import com.calrarix.audience.unionsdk.view.ShortcutResultAdView;
import com.calrarix.audience.unionsdk.view.TextViewNoPadding;
import com.calrarix.audience.unionsdk.view.ToolsAdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The ad views each placement gets, the SDK database's upserts and filters, and the no-padding
 * text view the app uses.
 */
@RunWith(RobolectricTestRunner.class)
public class AdViewsTest {

    @After
    public void stopServer() {
        UnionSdkTestSupport.stop();
    }

    @Test
    public void everyPlacementGetsItsViewWithTheAdBound() throws Exception {
        Application app = start(null);
        // The expected view class for each placement. A placement missing from this map must get a
        // null wrapper, which the loop below checks for every value of HybridPlacement.
        Map<HybridPlacement, Class<?>> views = new HashMap<>();
        views.put(HybridPlacement.clean_ad, CleanAdView.class);
        views.put(HybridPlacement.battery_ad, BatteryAdView.class);
        views.put(HybridPlacement.floating_ad, FloatingAdView.class);
        views.put(HybridPlacement.intersitial_ad, InterstitialAdView.class);
        views.put(HybridPlacement.icon_ad, FloatingAdView.class);
        views.put(HybridPlacement.exit_ad, FloatingAdView.class);
        views.put(HybridPlacement.inappgift_ad, FloatingAdView.class);
        views.put(HybridPlacement.cleanicon_ad, IconAdView.class);
        views.put(HybridPlacement.applock_ad, CommonAdView.class);
        views.put(HybridPlacement.weather_ad, CommonAdView.class);
        views.put(HybridPlacement.lockscreen_ad, CommonAdView2.class);
        views.put(HybridPlacement.tools_ad, ToolsAdView.class);
        views.put(HybridPlacement.fast_clean_ad, FastCleanResultAdView.class);
        views.put(HybridPlacement.deep_clean_ad, CleanResultAdView.class);
        views.put(HybridPlacement.storage_clean_ad, CleanResultAdView.class);
        views.put(HybridPlacement.cpu_cooler_ad, CleanResultAdView.class);
        views.put(HybridPlacement.shortcut_result_ad, ShortcutResultAdView.class);
        views.put(HybridPlacement.notificatoin_ad, NotificationAdView.class);
        views.put(HybridPlacement.notificatoin_icon_ad, NotificationAdView.class);
        views.put(HybridPlacement.notificatoin_banner_ad, BannerAdView.class);

        for (HybridPlacement placement : HybridPlacement.values()) {
            // The same one-offer list is used for every placement, with the flow type clink.
            AdViewWrapper wrapper = AdViewFactory.getInstance().createAdView(app,
                    Collections.<AdInfo>singletonList(new ClinkAd(AdSourcesTest.offer("o1", "Offer title", "app.one"))),
                    placement, "clink");
            Class<?> expected = views.get(placement);
            if (expected == null) {
                assertNull(placement.name(), wrapper);
                continue;
            }
            View view = wrapper.getView();
            assertEquals(placement.name(), expected, view.getClass());
            // Icon and shortcut-result views do not have to show the title.
            if (!(view instanceof IconAdView) && !(view instanceof ShortcutResultAdView)) {
                assertTrue(placement.name(), showsText(view, "Offer title"));
            }
            // Every view except IconAdView must show INSTALL, even though the offer sets no
            // call-to-action text.
            assertTrue(placement.name(), view instanceof IconAdView || showsText(view, "INSTALL"));
        }
    }

    @Test
    public void storeUpsertsByOfferAndHidesAppsAlreadyInstalled() throws Exception {
        Application app = start(null);
        AdDataStore store = AdDataStore.getInstance(app);
        // Both saves use offer id o1, so the second one replaces the first instead of adding a
        // row.
        store.saveClink(AdSourcesTest.offer("o1", "Old title", "app.one"));
        store.saveClink(AdSourcesTest.offer("o1", "New title", "app.one"));
        store.saveClink(AdSourcesTest.offer("o2", "Installed", "app.two"));
        // These ads are expected under the packages ad.c1 and ad.c2, and the install of ad.c2
        // below relies on that.
        store.saveAd(UnionSdkTest.pubNativeAd("c1", "Not installed"));
        store.saveAd(UnionSdkTest.pubNativeAd("c2", "Installed"));
        PackageInfo installed = new PackageInfo();
        installed.packageName = "app.two";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = "app.two";
        // Installing app.two and ad.c2 in the shadow package manager must hide the offer and the
        // ad for those packages.
        shadowOf(app.getPackageManager()).installPackage(installed);
        PackageInfo installedAd = new PackageInfo();
        installedAd.packageName = "ad.c2";
        installedAd.applicationInfo = new ApplicationInfo();
        installedAd.applicationInfo.packageName = "ad.c2";
        shadowOf(app.getPackageManager()).installPackage(installedAd);

        // Left after the upsert and the filter: one Clink offer, under its newest title, and one
        // PubNative ad.
        assertEquals(1, store.getClinkList(-1).size());
        assertEquals("New title", store.getClinkList(-1).get(0).title);
        assertEquals(1, store.getPubnativeAds(-1).size());
        assertEquals("Not installed", store.getPubnativeAds(-1).get(0).title);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void textViewNoPaddingLoadsTheBundledFontAndAddsItsOwnMargins() throws Exception {
        Application app = start(null);
        // The font asset must be present for TextViewNoPadding to load it.
        assertNotNull(Typeface.createFromAsset(app.getAssets(), "HelveticaNeueThn.ttf"));
        TextViewNoPadding text = new TextViewNoPadding(app);
        text.setText("1024 MB");
        // Unconstrained specs make the view report its natural size.
        text.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Even a text this short must measure at least 6 dp wide and 10 dp tall, the view's own
        // margins.
        assertTrue(text.getMeasuredWidth() >= AppVersion.dpToPx(app, 6));
        assertTrue(text.getMeasuredHeight() >= AppVersion.dpToPx(app, 10));
        int width = text.getMeasuredWidth();
        // Drawing must not change the size: measuring again after a draw has to give the same
        // width.
        text.draw(new Canvas(Bitmap.createBitmap(200, 50, Bitmap.Config.ARGB_8888)));
        text.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(width, text.getMeasuredWidth());
    }
}
