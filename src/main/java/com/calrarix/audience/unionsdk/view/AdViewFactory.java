/*
 * Picks a view class for an ad placement, binds the first ad of the list into it and wraps the
 * bound view with the placement and network. createAdView compares placement.getName() against the
 * string form of each HybridPlacement constant in turn, and the first match decides the view. For
 * the floating, fast clean and deep clean placements, the host app's package name, read from
 * AppContextHolder, can switch the choice to CommonAdView. The view is bound before it is wrapped,
 * so a returned wrapper holds a filled view, and a name that matches nothing gives null.
 */
package com.calrarix.audience.unionsdk.view;

import android.content.Context;
import android.view.View;

import com.calrarix.audience.unionsdk.ad.AdInfo;
import com.calrarix.audience.unionsdk.ad.AdPlacement;
import com.calrarix.audience.unionsdk.ad.AdView;
import com.calrarix.audience.unionsdk.core.AdViewWrapper;
import com.calrarix.audience.unionsdk.core.HybridPlacement;
import com.calrarix.audience.unionsdk.util.AppContextHolder;

import java.util.List;

public class AdViewFactory {
	/**
	 * Shared instance created when the class loads. The field is public and not final, so
	 * getInstance returns whatever it holds at the time of the call.
	 */
	public static AdViewFactory instance = new AdViewFactory();

	public static AdViewFactory getInstance() {
		return instance;
	}

	/**
	 * nativeAdList must hold at least one element, because get(0) runs before any placement check.
	 * Only that first ad is used. network goes to every view constructor that takes it, while the
	 * result-screen and notification views get only the context.
	 */
	public AdViewWrapper createAdView(Context context,List<AdInfo> nativeAdList,AdPlacement placement,String network) {
		AdView adView = null;

		// Read even when no placement matches later, so an empty list fails here whatever the
		// placement.
		AdInfo nativeAd = nativeAdList.get(0);
		// placement.getName() must be non-null, since equals is called on it. Several placements
		// share one class: icon_ad, exit_ad and inappgift_ad all get FloatingAdView, and
		// applock_ad and weather_ad get CommonAdView.
		if (placement.getName().equals(HybridPlacement.clean_ad.toString())) {
			adView = new CleanAdView(context,network);
		} else if (placement.getName().equals(HybridPlacement.battery_ad.toString())) {
			adView = new BatteryAdView(context,network);
		} else if (placement.getName().equals(HybridPlacement.floating_ad.toString())) {
			// The host package decides which layout the floating placement uses
			if(AppContextHolder.getContext().getPackageName().equals("com.calrarix.callrecorder")) {
				adView = new CommonAdView(context, network);
			}else{
				adView = new FloatingAdView(context,network);
			}
		}else if (placement.getName().equals(HybridPlacement.intersitial_ad.toString())) {
			adView = new InterstitialAdView(context,network);
		} else if (placement.getName().equals(HybridPlacement.icon_ad.toString())) {
			adView = new FloatingAdView(context,network);
		} else if (placement.getName().equals(HybridPlacement.exit_ad.toString())) {
			adView = new FloatingAdView(context,network);
		} else if (placement.getName().equals(HybridPlacement.cleanicon_ad.toString())) {
			adView = new IconAdView(context,network);
		} else if (placement.getName().equals(HybridPlacement.applock_ad.toString())) {
			adView = new CommonAdView(context,network);
		} else if (placement.getName().equals(HybridPlacement.lockscreen_ad.toString())) {
			adView = new CommonAdView2(context,network);
		}  else if (placement.getName().equals(HybridPlacement.weather_ad.toString())) {
			adView = new CommonAdView(context,network);
		}  else if (placement.getName().equals(HybridPlacement.tools_ad.toString())) {
			adView = new ToolsAdView(context,network);
		} else if (placement.getName().equals(HybridPlacement.inappgift_ad.toString())) {
			adView = new FloatingAdView(context,network);
		}  else if (placement.getName().equals(HybridPlacement.fast_clean_ad.toString())) {
			// For fast_clean_ad and deep_clean_ad, one host package gets the general CommonAdView.
			// Every other host gets a result view built without the network.
			if(AppContextHolder.getContext().getPackageName().equals("com.fancy.locker")) {
				adView = new CommonAdView(context, network);
			}else{
				adView = new FastCleanResultAdView(context);
			}
		}  else if (placement.getName().equals(HybridPlacement.deep_clean_ad.toString())) {
			if(AppContextHolder.getContext().getPackageName().equals("com.fancy.locker")) {
				adView = new CommonAdView(context, network);
			}else{
				adView = new CleanResultAdView(context);
			}
		} else if (placement.getName().equals(HybridPlacement.storage_clean_ad.toString())) {
			adView = new CleanResultAdView(context);
		}   else if (placement.getName().equals(HybridPlacement.cpu_cooler_ad.toString())) {
			adView = new CleanResultAdView(context);
		}  else if (placement.getName().equals(HybridPlacement.shortcut_result_ad.toString())) {
			adView = new ShortcutResultAdView(context);
		}  else if (placement.getName().equals(HybridPlacement.notificatoin_ad.toString())) {
			adView = new NotificationAdView(context);
		}  else if (placement.getName().equals(HybridPlacement.notificatoin_icon_ad.toString())) {
			adView = new NotificationAdView(context);
		}  else if (placement.getName().equals(HybridPlacement.notificatoin_banner_ad.toString())) {
			adView = new BannerAdView(context);
		}

		// Stays null when no branch matched, so callers must check the result before using it.
		AdViewWrapper adViewWrapper = null;
		if (adView != null) {
			// bindAd inflates and fills the layout, so it runs before wrapping. The cast to View
			// assumes every AdView chosen above is also a View.
			adView.bindAd(nativeAd);
			adViewWrapper = new AdViewWrapper((View)adView,placement,network);
		}

		return adViewWrapper;
	}

}
