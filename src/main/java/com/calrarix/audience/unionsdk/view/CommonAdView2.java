/*
 * Shows one ad as a card with cover, rounded icon, title, subtitle and a call-to-action button,
 * and wires click and touch handling by network string. bindAd must run first, because it stores
 * the ad that the click, privacy-icon and touch setters delegate to. For "clink" ads the whole
 * view gets a click handler that opens the ad's click URL and then notifies the stored
 * AdClickListener. For "facebook" ads, registerView hands a view to the ad instead.
 */
package com.calrarix.audience.unionsdk.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrarix.audience.unionsdk.ad.AdCallback;
import com.calrarix.audience.unionsdk.ad.AdCancelListener;
import com.calrarix.audience.unionsdk.ad.AdClickListener;
import com.calrarix.audience.unionsdk.ad.AdInfo;
import com.calrarix.audience.unionsdk.ad.AdView;
import com.calrarix.audience.unionsdk.res.IdRes;
import com.calrarix.audience.unionsdk.res.LayoutIds;
import com.calrarix.audience.unionsdk.source.clink.ClinkAd;
import com.calrarix.audience.unionsdk.core.ClickHandler;
import com.calrarix.audience.unionsdk.util.RoundedCornersTransformation;
import com.squareup.picasso.Picasso;

public class CommonAdView2 extends LinearLayout implements AdView {

	private Context context;
	private String network;
    private AdInfo nativeAd;
	private Button ctaButton;

	private AdCancelListener cancelListener;

    private AdClickListener adClickListener;

	/**
	 * network must be non-null, because bindAd, setOnAdTouchListener and registerView all call
	 * equals on it.
	 */
	public CommonAdView2(Context context, String network) {
		super(context);
		this.context = context;
		this.network = network;
	}

	@Override
	public void bindAd(AdInfo adInfo) {
		// A null ad leaves the view empty and nativeAd null, so the listener setters would then
		// throw.
		if (adInfo != null) {
			this.nativeAd = adInfo;

			LayoutInflater layoutInflater = LayoutInflater.from(getContext());
			View itemLayout = layoutInflater.inflate(
					LayoutIds.layout_common_adview, null);

			FixedW2HImageView coverView = (FixedW2HImageView) itemLayout.findViewById(IdRes.fb_cover);
			ImageView thumbView = (ImageView) itemLayout.findViewById(IdRes.fb_icon);
			TextView titleView = (TextView) itemLayout.findViewById(IdRes.title);
			TextView subTitleView = (TextView) itemLayout.findViewById(IdRes.subTitle);
			ctaButton = (Button) itemLayout.findViewById(IdRes.ctaBtn);
			String iconUrl= this.nativeAd.getIconUrl();
			String coverUrl = this.nativeAd.getCoverUrl();
			// isNetworkUrl is false for null and for anything but http or https, so a missing URL
			// leaves the inflated image in place. The icon gets rounded corners of radius 8.
			if(URLUtil.isNetworkUrl(iconUrl)){
				Picasso.with(context).load(iconUrl).transform(new
						RoundedCornersTransformation(8)).
						into(thumbView);
			}
			if(URLUtil.isNetworkUrl(coverUrl)){
				Picasso.with(context).load(coverUrl).into(coverView);
			}
			titleView.setText(this.nativeAd.getTitle());
			subTitleView.setText(this.nativeAd.getSubtitle());
			ctaButton.setText(this.nativeAd.getCallToAction());

			// Full width and as tall as its content. A second bind appends another card, because
			// nothing is removed first.
			addView(itemLayout, new LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			// The "clink" path requires the AdInfo to be a ClinkAd, because setupClickTracking
			// casts it.
			if(network.equals("clink")){
				setupClickTracking();
			}

		}
	}

	public String getIconUrl() {
		return nativeAd!=null?nativeAd.getIconUrl():null;
	}

	public String getFeaturePicUrl() {
		return null;
	}

	@Override
	public void setOnCancelAdListener(AdCancelListener listener) {
		this.cancelListener = listener;
	}

	@Override
	public void setOnAdClickListener(AdClickListener clickListener) {
		// Throws if called before bindAd. The listener is also kept in a field so that the "clink"
		// click handler can notify it after opening the URL.
		nativeAd.setOnAdClickListener(clickListener);
		this.adClickListener = clickListener;
	}

	@Override
	public void setOnPrivacyIconClickListener(OnClickListener listener) {
		nativeAd.setOnPrivacyIconClickListener(listener);
	}

	public void setOnAdTouchListener(View.OnTouchListener listener) {
		nativeAd.setOnAdTouchListener(listener);
		// Other networks also get the listener on this whole view, while "facebook" ads get it
		// only through the ad object.
		if(!network.equals("facebook")){

			setOnTouchListener(listener);
		}
	}

	//Clink
	private void setupClickTracking() {
		// Read once, at bind time, and captured by the handler. With an empty or null URL a click
		// does nothing, and the click listener is not notified either.
		final String clickUrl = ((ClinkAd)this.nativeAd).getClickUrl();
		this.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(clickUrl)) {
					return;
				}
				ClickHandler.create(context).handleClick(clickUrl);
				// Read at click time, so a listener set after bind is still notified.
				if(adClickListener!=null){
					adClickListener.onClick();
				}
			}
		});
	}

	@Override
	public void setAdShowListener(AdCallback callback) {
	}

	@Override
	public boolean isValid() {
		return false;
	}

	@Override
	public void registerView(View view) {
        // Only "facebook" ads register here. A null view or an unbound ad is skipped without
        // error, and null is passed as the second argument.
        if(network.equals("facebook")){
        	if(view!=null&&nativeAd!=null){
        		nativeAd.registerView(view,null);
			}
		}

	}
}
