/*
 * Stacks two full-size image views in one layout. The icon goes underneath, and the ice image is
 * added second, so it draws on top. The ice starts invisible, and the screen reaches it through
 * getIceView to fade it in. setIconDrawable fills in the icon.
 */
package com.smart.plus.modules.cpucool.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.smart.plus.R;

/**
 * An app icon with an ice image over it; the ice stays hidden until the screen fades it in.
 */
public class IceIconView extends RelativeLayout {

    private ImageView iconView;
    private ImageView iceView;

    public IceIconView(Context context) {
        super(context);
        iconView = new ImageView(context);
        // FIT_XY stretches each image to the view's bounds, so the ice covers the icon exactly
        // whatever the two images' proportions.
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(iconView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        iceView = new ImageView(context);
        iceView.setScaleType(ImageView.ScaleType.FIT_XY);
        iceView.setImageResource(R.drawable.ice_img_w_120);
        // INVISIBLE keeps the ice view laid out, so making it visible or changing its alpha needs
        // no new layout pass.
        iceView.setVisibility(View.INVISIBLE);
        addView(iceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setIconDrawable(Drawable drawable) {
        iconView.setImageDrawable(drawable);
    }

    public ImageView getIceView() {
        return iceView;
    }

    /**
     * The icon's width in pixels; the screen times the icon's fall by it.
     */
    public int getIconWith() {
        // getWidth is 0 until the first layout pass, so a call before that gives 0.
        return iconView.getWidth();
    }
}
