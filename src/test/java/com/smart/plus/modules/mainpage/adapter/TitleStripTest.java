package com.smart.plus.modules.mainpage.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.smart.plus.modules.mainpage.view.LineIndicator;
import com.smart.plus.modules.mainpage.view.PagerTitleView;
import com.smart.plus.modules.mainpage.view.SimpleTitleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TitleStripTest {

    private static final int NORMAL = Color.parseColor("#aaffffff");
    private static final int SELECTED = Color.parseColor("#ffffff");

    /** Built as MainActivity builds it, over three pages. */
    private MagicIndicator showStrip(Activity activity) {
        CommonNavigator navigator = new CommonNavigator(activity);
        navigator.setSkimOver(true);
        int half = activity.getResources().getDisplayMetrics().widthPixels / 2;
        navigator.setRightPadding(half);
        navigator.setLeftPadding(half);
        navigator.setAdapter(new IndicatorAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public PagerTitle getTitleView(Context context, int index) {
                PagerTitleView title = new SimpleTitleView(context);
                title.setText(new String[]{"Storage", "RAM", "CPU"}[index]);
                title.setNormalColor(NORMAL);
                title.setSelectedColor(SELECTED);
                return title;
            }

            @Override
            public Indicator getIndicator(Context context) {
                LineIndicator indicator = new LineIndicator(context);
                indicator.setMode(2);
                indicator.setColors(SELECTED);
                return indicator;
            }
        });
        MagicIndicator magic = new MagicIndicator(activity);
        magic.setNavigator(navigator);
        activity.setContentView(magic, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
        shadowOf(Looper.getMainLooper()).idle();
        return magic;
    }

    private static TextView title(MagicIndicator magic, int index) {
        return (TextView) ((ViewGroup) ((ViewGroup) strip(magic).getChildAt(0)).getChildAt(0)).getChildAt(index);
    }

    private static HorizontalScrollView strip(MagicIndicator magic) {
        return (HorizontalScrollView) ((ViewGroup) magic.getChildAt(0)).getChildAt(0);
    }

    private static void assertCentred(MagicIndicator magic, int index) {
        View title = title(magic, index);
        assertEquals((title.getLeft() + title.getRight()) / 2, strip(magic).getScrollX() + magic.getWidth() / 2, 1);
    }

    @Test
    public void theCurrentPagesTitleIsWhiteAndCentredAndTitlesBlendWhileSwiping() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        MagicIndicator magic = showStrip(activity);
        assertEquals(SELECTED, title(magic, 0).getCurrentTextColor());
        assertEquals(NORMAL, title(magic, 1).getCurrentTextColor());
        assertCentred(magic, 0);

        // half way from the first page to the second: both titles between the two colours
        magic.a(0, 0.5f, 0);
        assertNotEquals(SELECTED, title(magic, 0).getCurrentTextColor());
        assertNotEquals(NORMAL, title(magic, 0).getCurrentTextColor());
        assertEquals(title(magic, 0).getCurrentTextColor(), title(magic, 1).getCurrentTextColor());

        magic.a(1, 0f, 0);
        magic.a(1);
        magic.b(0);
        assertEquals(NORMAL, title(magic, 0).getCurrentTextColor());
        assertEquals(SELECTED, title(magic, 1).getCurrentTextColor());
        assertEquals(NORMAL, title(magic, 2).getCurrentTextColor());
        assertCentred(magic, 1);
    }
}
