/*
 * Supplies the title strip with how many titles there are, a title view for each index, and one
 * indicator shared by all titles.
 */
package com.smart.plus.modules.mainpage.adapter;

import android.content.Context;

/**
 * Hands the title strip its titles and its indicator. The titles and the indicator must be views.
 */
public abstract class IndicatorAdapter {

    public abstract int getCount();

    public abstract PagerTitle getTitleView(Context context, int index);

    public abstract Indicator getIndicator(Context context);
}
