/*
 * Draws any drawable into a new square bitmap sized from the app_icon_size dimension, keeping its
 * aspect ratio and centering it. All rendering shares one static Canvas and is serialized on it.
 * Sizes and paints are set up lazily from the first caller's context.
 */
package com.smart.plus.modules.storage.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;

import com.smart.plus.R;

public final class IconRenderer
{
	
	private static int iconWidth = -1;
	private static int iconHeight = -1;
	
	public static int canvasWidth = -1;
	public static int canvasHeight = -1;
	
	private static final Paint blurPaint = new Paint();
	
	private static final Paint orangePaint = new Paint();
	private static final Paint redPaint = new Paint();
	
	private static final Paint alphaPaint = new Paint();
	private static final Rect savedBounds = new Rect();
	
	private static final Canvas drawCanvas = new Canvas();
	
	static int[] colors;
	static int colorIndex;
	
	static
	{
		drawCanvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG));
		colors = new int[]{0xffff0000, 0xff00ff00, 0xff0000ff};
		colorIndex = 0;
	}
	
	public static Bitmap renderIcon(Drawable iconSrc, Context context)
	{
		synchronized (drawCanvas)
		{
			// iconWidth stays -1 until initResources runs, so the first call fixes the sizes for
			// the whole process from that context's resources.
			if (iconWidth == -1)
			{
				initResources(context);
			}
			
			int clipWidth = iconWidth;
			int clipHeight = iconHeight;
			
			// A PaintDrawable is given the target size as its intrinsic size. A bitmap with no
			// density gets the display density so that its intrinsic size scales.
			if (iconSrc instanceof PaintDrawable)
			{
				PaintDrawable painter = (PaintDrawable) iconSrc;
				painter.setIntrinsicWidth(clipWidth);
				painter.setIntrinsicHeight(clipHeight);
			}
			else if (iconSrc instanceof BitmapDrawable)
			{
				final BitmapDrawable bmpDrawable = (BitmapDrawable) iconSrc;
				final Bitmap bitmap = bmpDrawable.getBitmap();
				if (bitmap.getDensity() == Bitmap.DENSITY_NONE)
				{
					bmpDrawable.setTargetDensity(context.getResources().getDisplayMetrics());
				}
			}
			
			int sw = iconSrc.getIntrinsicWidth();
			int sh = iconSrc.getIntrinsicHeight();
			
			// Worked example with a 96-pixel icon size: a 200x100 source has ratio 2.0, so
			// clipHeight becomes 48 while the width stays 96, and the icon is drawn at x 0, y 24.
			// Square or size-less sources fill the whole area.
			if (sw > 0 && sh > 0)
			{
				final float ratio = sw / (float) sh;
				if (sw > sh)
				{
					clipHeight = (int) (clipWidth / ratio);
				}
				else if (sh > sw)
				{
					clipWidth = (int) (clipHeight * ratio);
				}
			}
			
			final int textureWidth = canvasWidth;
			final int textureHeight = canvasHeight;
			final Bitmap bitmap = Bitmap.createBitmap(textureWidth, textureHeight, Bitmap.Config.ARGB_8888);
			
			final Canvas dest = drawCanvas;
			dest.setBitmap(bitmap);
			
			final int x = (textureWidth - clipWidth) / 2;
			final int y = (textureHeight - clipHeight) / 2;
			// The caller's bounds are saved and restored so that drawing here leaves the drawable
			// as it was.
			savedBounds.set(iconSrc.getBounds());
			iconSrc.setBounds(x, y, x + clipWidth, y + clipHeight);
			iconSrc.draw(dest);
			iconSrc.setBounds(savedBounds);
			
			// Detaching the bitmap stops the shared canvas from holding the returned bitmap.
			dest.setBitmap(null);
			
			return bitmap;
		}
	}
	
	private static void initResources(Context context)
	{
		final Resources resources = context.getResources();
		
		final float density = resources.getDisplayMetrics().density;
		
		// getDimension returns pixels for the current display, truncated here to an int; the icon
		// width, height and canvas size all use this value.
		int iconSize = (int) resources.getDimension(R.dimen.app_icon_size);
		
		iconWidth = iconSize;
		iconHeight = iconSize;
		
		canvasWidth = iconSize;
		canvasHeight = iconSize;
		
		blurPaint.setMaskFilter(new BlurMaskFilter(5 * density, BlurMaskFilter.Blur.NORMAL));
		
		orangePaint.setColor(0xffffc300);
		redPaint.setColor(0xffff8e00);
		
		final ColorMatrix colorM = new ColorMatrix();
		colorM.setSaturation(0.2f);
		alphaPaint.setColorFilter(new ColorMatrixColorFilter(colorM));
		alphaPaint.setAlpha(0x88);
	}
}
