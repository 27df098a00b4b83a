package com.avocarrot.androidsdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the Avocarrot SDK's AdChoices badge, placed in the ad layouts.
 */
public class AdChoicesView extends View {

    public AdChoicesView(Context context) {
        super(context);
    }

    public AdChoicesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
