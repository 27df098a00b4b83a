package com.calrarix.audience.unionsdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.calrarix.audience.unionsdk.util.AppContextHolder;
import com.calrarix.audience.unionsdk.util.AppVersion;
import com.calrarix.audience.unionsdk.util.Logger;

// Remove padding around all 4 sides of the TextView
public class TextViewNoPadding extends TextView {
    private final Paint paint = new Paint();
    private final Rect textBounds = new Rect();

    public TextViewNoPadding(Context context) {
        super(context);
    }

    public TextViewNoPadding(Context context, AttributeSet attribs) {
        super(context, attribs);
    }

    public TextViewNoPadding(Context context, AttributeSet attribs, int defStyle) {
        super(context, attribs, defStyle);
    }

    /**
     * Draws the text itself and never calls super.onDraw, so TextView's own text drawing and
     * padding play no part.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Refills textBounds for the current text and text size before it is read below.
        String paddedText = buildPaddedText();
        // Read before textBounds is moved to the origin. Glyph bounds are relative to the
        // baseline, with top negative.
        int offsetX = textBounds.left;
        int offsetY = textBounds.bottom;
        textBounds.offset(-textBounds.left, -textBounds.top);
        // Set painter options:
        paint.setAntiAlias(true);
        paint.setColor(getCurrentTextColor());


        // Draw text on the canvas:
        canvas.drawText(
                paddedText,
                -offsetX + AppVersion.dpToPx(AppContextHolder.getContext(), 1),
                textBounds.bottom - offsetY+ AppVersion.dpToPx(AppContextHolder.getContext(), 4),
                paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs first, but its result is replaced. The size is text bounds plus 6dp
        // wide and 10dp high, whatever the measure specs say. Example: bounds 100 by 38 give
        // 100+6dp by 38+10dp.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        buildPaddedText();
        setMeasuredDimension(
                textBounds.width() + AppVersion.dpToPx(AppContextHolder.getContext(), 6),
                textBounds.bottom - textBounds.top + AppVersion.dpToPx(AppContextHolder.getContext(), 10));
    }

    private String buildPaddedText() {
        // Pad the text with one space on both ends:
        String newText = " " + getText().toString() + " ";
        // Store the text length to local variable:
        int textLength = newText.length();
        // Uses the TextView's size in pixels, so measuring and drawing match the configured text
        // size.
        paint.setTextSize(getTextSize());
        if (paint.getTypeface() == null) {
            try {
                // The typeface is loaded from assets once, before the first bounds are taken. On
                // failure the error is logged and the next measure or draw tries again.
                paint.setTypeface(Typeface.createFromAsset(AppContextHolder.getContext().getAssets(),"HelveticaNeueThn.ttf"));
            }catch (Exception e){
                Logger.logError(e);
            }
        }
        paint.getTextBounds(newText, 0, textLength, textBounds);
        // Collapse the bounds width for empty text:
        if (textLength == 0) {
            textBounds.right = textBounds.left;
        }
        // Contains spaces on both ends:
        return newText;
    }
}
