/*
 * Base text view for a strip title: centred, single-line text with 10 dp of side padding, holding
 * a normal and a selected colour for subclasses to blend in onSelectedFraction.
 */
package com.smart.plus.modules.mainpage.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.smart.plus.modules.mainpage.adapter.PagerTitle;
import com.smart.plus.util.AppUtils;

/**
 * A title of the strip, drawn in the normal colour, or the selected colour for the current page.
 */
public abstract class PagerTitleView extends TextView implements PagerTitle {

    /**
     * Both colours start at 0, which is fully transparent, until their setters run.
     */
    protected int normalColor;
    protected int selectedColor;

    public PagerTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setSingleLine();
        int padding = AppUtils.dpToPx(10.0);
        setPadding(padding, 0, padding, 0);
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }
}
