/*
 * Shows one ad card. Its two cover images slide in from opposite sides while the text block rises
 * and fades in, and later it fades to half opacity and then tells a listener it was dismissed.
 * bindAd must run first with a non-null ad: it inflates the layout, finds each child view, fills
 * it from the AdInfo and registers the view with the ad. The animation and setter methods use the
 * child fields that bindAd sets, so calling them before a successful bindAd throws a
 * NullPointerException. The slide distance comes from a static width shared by every instance.
 */
package com.calrarix.notification.sdk.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrarix.audience.unionsdk.ad.AdInfo;
import com.calrarix.audience.unionsdk.util.IconTransformation;
import com.calrarix.audience.unionsdk.util.Logger;
import com.calrarix.audience.unionsdk.view.FixedW2HImageView;
import com.calrarix.notification.sdk.ResourceIds;
import com.calrarix.notification.sdk.util.NotifUtils;
import com.squareup.picasso.Picasso;

public class CleanEndAdView extends RelativeLayout {

    private Context context;
    /**
     * Static, so each bindAd call overwrites it for every instance; it stays 0 until the first
     * call.
     */
    private static int screenWidth = 0;
    private FixedW2HImageView backImage;
    private FixedW2HImageView fullImage;
    private ImageView privacyImage;
    private ImageView iconImage;
    private TextView titleText;
    private TextView subtitleText;
    private TextView ctaButton;
    private LinearLayout infoLayout;

    /**
     * Optional; fadeOutAndNotify skips the callback when this is null.
     */
    private DismissListener listener;

    public interface DismissListener {
        void onDismissed();
    }

    public CleanEndAdView(Context context) {
        this(context, null);
    }

    public CleanEndAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void bindAd(AdInfo adInfo) {
        // The width is read before the null check, so even a null ad refreshes the shared static
        // value.
        screenWidth = NotifUtils.getScreenWidth(getContext());
        // A null ad only logs: nothing is inflated, no child is added and every view field stays
        // null.
        if (adInfo == null) {
            Logger.logWithTag("csc", "ad is null");
        } else {
            Logger.logWithTag("csc", "ad not null");
            // Inflating with a null root drops the layout's own root params, so MATCH_PARENT
            // params are supplied when the view is added below.
            View initView = LayoutInflater.from(getContext()).inflate(ResourceIds.layout.clean_end_adview_init, null);
            backImage = (FixedW2HImageView) initView.findViewById(ResourceIds.id.big_ad_image_back);
            fullImage = (FixedW2HImageView) initView.findViewById(ResourceIds.id.big_ad_image_full);
            privacyImage = (ImageView) initView.findViewById(ResourceIds.id.fb_privacy_image);
            iconImage = (ImageView) initView.findViewById(ResourceIds.id.ad_icon_img);
            titleText = (TextView) initView.findViewById(ResourceIds.id.ad_title_text);
            subtitleText = (TextView) initView.findViewById(ResourceIds.id.ad_subtitle_text);
            ctaButton = (Button) initView.findViewById(ResourceIds.id.call_to_action_button);
            infoLayout = (LinearLayout) initView.findViewById(ResourceIds.id.llInfo);

            //Add init view to root group
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(initView, params);

            setAdInfo(adInfo);
            adInfo.registerView(this, null);
        }
    }


    public void setListener(DismissListener listener) {
        this.listener = listener;
    }

    public void startEntranceAnimation() {
        // Kept hidden until the info slide's start listener shows it, so the block never appears
        // at its resting place before it moves.
        infoLayout.setVisibility(INVISIBLE);
        animateImagesIn();
        animateInfoIn();
    }

    private void animateImagesIn() {
        int margin = NotifUtils.dpToPx(15);

        // Both images come to rest at x = margin: the back image arrives from the left and the
        // full image from the right. With screenWidth 1080 and a margin of 45 px, back moves from
        // -990 to 45 and full moves from 1080 to 45.
        ValueAnimator leftAnimator = ValueAnimator.ofFloat(-(screenWidth - margin*2), margin);
        leftAnimator.setDuration(300);
        leftAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                backImage.setX((Float) valueAnimator.getAnimatedValue());
            }
        });
        ValueAnimator rightAnimator = ValueAnimator.ofFloat(screenWidth, margin);
        rightAnimator.setDuration(300);
        rightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                fullImage.setX((Float) valueAnimator.getAnimatedValue());
            }
        });

        leftAnimator.start();
        rightAnimator.start();
    }

    private void animateInfoIn() {

        // Moves the block from 180 dp down to y = 0 while alphaAnimator takes its alpha from 0 to
        // 1; both last 300 ms and start together.
        ValueAnimator infoAnimator = ValueAnimator.ofFloat(NotifUtils.dpToPx(180), 0);
        infoAnimator.setDuration(300);
        infoAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                infoLayout.setY((Float) valueAnimator.getAnimatedValue());
            }
        });
        // The block becomes visible here because startEntranceAnimation hid it first.
        infoAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                infoLayout.setVisibility(VISIBLE);
            }
        });


        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0, 1);
        alphaAnimator.setDuration(300);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                infoLayout.setAlpha((Float) valueAnimator.getAnimatedValue());
            }
        });

        infoAnimator.start();
        alphaAnimator.start();
    }

    public void fadeOutAndNotify() {
        // Fades only to half opacity over 500 ms; the call-to-action text and the privacy icon
        // keep their alpha.
        ValueAnimator animator = ValueAnimator.ofFloat(1, 0.5f);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();
                backImage.setAlpha(value);
                fullImage.setAlpha(value);
                iconImage.setAlpha(value);
                titleText.setAlpha(value);
                subtitleText.setAlpha(value);
            }
        });
        // The dismissal callback waits for the fade to end and is skipped when no listener is set.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (listener != null) {
                    listener.onDismissed();
                }
            }
        });
        animator.start();
    }

    /**
     * Needs the child views that bindAd looks up; a null adInfo throws at the first getter.
     */
    public void setAdInfo(AdInfo adInfo) {
        setIconUrl(adInfo.getIconUrl());
        setCoverUrl(adInfo.getCoverUrl());
        setHandlePrivacy(adInfo);
        titleText.setText(adInfo.getTitle());
        subtitleText.setText(adInfo.getSubtitle());
        ctaButton.setText(adInfo.getCallToAction());
    }

    /**
     * Only http or https URLs load the icon, through IconTransformation; any other value leaves
     * the icon as it was inflated.
     */
    public void setIconUrl(String url) {
        if (URLUtil.isNetworkUrl(url)) {
            Picasso.with(context).load(url).transform(new IconTransformation()).into(iconImage);
        }
    }

    public void setHandlePrivacy(AdInfo adInfo) {
        // The privacy icon is loaded and registered with the ad only when its URL is a network
        // URL.
        if (URLUtil.isNetworkUrl(adInfo.getPrivacyIconUrl())) {
            Picasso.with(context).load(adInfo.getPrivacyIconUrl()).into(privacyImage);
            adInfo.registerPrivacyIcon(context, privacyImage);
        }
    }

    public void setCoverUrl(String url) {
        // The same cover URL fills both the back and the full image, and FIT_XY stretches each one
        // to its bounds only when a URL was loaded.
        if (URLUtil.isNetworkUrl(url)) {
            Picasso.with(context).load(url).into(fullImage);
            Picasso.with(context).load(url).into(backImage);

            fullImage.setScaleType(ImageView.ScaleType.FIT_XY);
            backImage.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

}
