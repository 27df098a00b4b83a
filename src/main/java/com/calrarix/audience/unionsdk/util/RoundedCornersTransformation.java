/*
 * transform draws the source through a bitmap shader into a new ARGB_8888 bitmap of the same size,
 * so the area outside the rounded rectangle stays transparent.
 */
package com.calrarix.audience.unionsdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that rounds an image's corners by a radius in pixels.
 */
public class RoundedCornersTransformation implements Transformation {

    private final int radius;

    public RoundedCornersTransformation(int radius) {
        this.radius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        // Picasso requires a transformation that returns a new bitmap to recycle the source. The
        // source must not be used after this call.
        source.recycle();
        return output;
    }

    @Override
    public String key() {
        // Picasso uses the key in its cache, so the radius is part of it: radius 8 caches as
        // "rounded(8)", apart from other radii.
        return "rounded(" + radius + ")";
    }
}
