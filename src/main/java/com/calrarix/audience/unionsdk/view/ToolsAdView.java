/*
 * Builds a tools-screen card from one ad: thumbnail, cover stretched to fill its bounds, title,
 * subtitle, an install label and a privacy icon. bindAd runs initInflater, inflateLayout and
 * setAdInfo in that order, because the image loaders use the context that initInflater sets and
 * the text setters need the views that inflateLayout finds. Picasso loads use the context from
 * AppContextHolder rather than the constructor's context, which is not stored. The touch, click
 * and privacy setters delegate to the bound ad.
 */
package com.calrarix.audience.unionsdk.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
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
import com.calrarix.audience.unionsdk.util.AppContextHolder;
import com.calrarix.audience.unionsdk.util.RoundedCornersTransformation;
import com.squareup.picasso.Picasso;

/**
 * Tools ad card. For "facebook" ads the install button is registered during bind. Other networks
 * register through registerView instead.
 */
public class ToolsAdView extends LinearLayout implements AdView {
	private Context context;
	private LayoutInflater inflater;

	private ImageView thumbView;
	private TextView subtitleView;
	private TextView titleView;
	private TextView installButton;

	private ImageView fbIconView;
	private ImageView coverView;

	private AdCancelListener cancelListener;

	private AdClickListener adClickListener;

	private String network;

	private AdInfo nativeAd;

	/**
	 * The constructor context goes only to LinearLayout. The context field is filled later by
	 * initInflater.
	 */
	public ToolsAdView(Context context, String network) {
		super(context);
		this.network = network;
	}

	@Override
	public void bindAd(AdInfo adInfo) {
		if (adInfo != null) {
			this.nativeAd = adInfo;
			initInflater();
			// The returned layout is not used. What setAdInfo reads are the view fields that this
			// call fills.
			inflateLayout();
			setAdInfo(nativeAd);
			// network must be non-null. Registration and the Facebook icon happen here only for
			// "facebook", which registerView then skips.
			if (network.equals("facebook")) {
				setOnClick(nativeAd);
				loadFbIcon(nativeAd, nativeAd.getPrivacyIconUrl());
			}

		}
	}

	/**
	 * Does nothing for a null listener or an unbound ad. setOnAdTouchListener below instead throws
	 * when nothing is bound, and it also puts the listener on this view for networks other than
	 * "facebook".
	 */
	public void setAdOnTouchListener(View.OnTouchListener listener) {
		if (listener != null&&nativeAd!=null) {
			nativeAd.setOnAdTouchListener(listener);
		}
	}

	private void initInflater() {
		// Until this runs, context is null, so setIconUrl, setCoverUrl or loadFbIcon called before
		// bindAd would give Picasso a null context.
		this.context = AppContextHolder.getContext();
		inflater = LayoutInflater.from(context);
	}

	private View inflateLayout() {
		View itemLayout = inflater.inflate(
				LayoutIds.layout_tools_adview, null);

		thumbView = (ImageView) itemLayout.findViewById(IdRes.charge_ad_thum);
		fbIconView = (ImageView)itemLayout.findViewById(IdRes.charge_ad_fb_icon_image);
		titleView = (TextView) itemLayout.findViewById(IdRes.charge_ad_title);
		subtitleView = (TextView) itemLayout.findViewById(IdRes.charge_ad_subtitle);
		// The install control is a TextView here, and it is also what setOnClick registers.
		installButton = (TextView) itemLayout.findViewById(IdRes.charge_ad_install_btn);
		coverView = (ImageView) itemLayout.findViewById(IdRes.charge_ad_image);

		addView(itemLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		return itemLayout;
	}

	public void setAdInfo(AdInfo nativeAd) {
		// Public, but the view fields are null before bindAd, so call it only after binding.
		titleView.setText(nativeAd.getTitle());
		subtitleView.setText(nativeAd.getSubtitle());
		installButton.setText(nativeAd.getCallToAction());
		setIconUrl(nativeAd.getIconUrl());
		setCoverUrl(nativeAd.getCoverUrl());

	}

	private void setOnClick(AdInfo nativeAd) {
		// Registers this whole card, passing the install label as the second argument.
		nativeAd.registerView(this, installButton);
	}

	/**
	 * Uses the context and fbIconView set during bind. A null or non-http(s) URL does nothing.
	 */
	public void loadFbIcon(AdInfo nativeAd, String fbIconUrl) {
		if (URLUtil.isNetworkUrl(fbIconUrl)) {
			Picasso.with(context).load(fbIconUrl).into(fbIconView);
			this.nativeAd.registerPrivacyIcon(context,fbIconView);
			nativeAd.registerPrivacyIcon(context,fbIconView);
		}
	}

	public void setIconUrl(String iconUrl) {
		if(URLUtil.isNetworkUrl(iconUrl)){
			Picasso.with(context).load(iconUrl).transform(new
					RoundedCornersTransformation(8)).
					into(thumbView);
		}
	}

	public void setCoverUrl(String coverImg) {

		if (URLUtil.isNetworkUrl(coverImg)) {
			Picasso.with(context).load(coverImg).into(coverView);
			// FIT_XY stretches the cover to the view's bounds without keeping its aspect ratio. It
			// is set only when a load starts.
			coverView.setScaleType(ImageView.ScaleType.FIT_XY);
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
		// Throws before bindAd, because nativeAd is null.
		nativeAd.setOnAdClickListener(clickListener);
		this.adClickListener = clickListener;
	}

	public void setOnAdTouchListener(View.OnTouchListener listener) {
		nativeAd.setOnAdTouchListener(listener);
		// Non-"facebook" networks also get the listener on this whole view, matching registerView
		// below.
		if(!network.equals("facebook")){
			setOnTouchListener(listener);
		}
	}

	@Override
	public void setOnPrivacyIconClickListener(OnClickListener listener) {
		nativeAd.setOnPrivacyIconClickListener(listener);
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
		// The inverse of bindAd: "facebook" ads were registered there, so only the others register
		// here.
		if(!network.equals("facebook")){
			// A null view or an unbound ad is skipped without error, and null is passed as the
			// second argument.
			if(view!=null&&nativeAd!=null){
				nativeAd.registerView(view,null);
			}
		}

	}


}
