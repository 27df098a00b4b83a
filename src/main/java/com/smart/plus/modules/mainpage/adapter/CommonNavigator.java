/*
 * A horizontal scroll view holds a frame that stacks the title row and the indicator; setAdapter
 * fills both from an IndicatorAdapter. onPageScrolled stores the pager's position and offset and
 * calls followPager. followPager blends the edges of two neighbouring titles to scroll the strip
 * and place the indicator. onPageSelected only records the index, and showSelection applies it to
 * the titles. onLayout runs followPager again, because the titles' positions exist only after
 * layout.
 */
package com.smart.plus.modules.mainpage.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The title strip: the adapter's titles in a row that scrolls sideways, with the indicator over
 * them. It keeps the current page's title in the middle; the padding on each side lets the first
 * and last titles get there.
 */
public class CommonNavigator extends FrameLayout {

    private final HorizontalScrollView scrollView;
    private final FrameLayout content;
    private final LinearLayout titleRow;
    private final List<PagerTitle> titles = new ArrayList<>();
    private Indicator indicator;
    private boolean skimOver;
    private int selectedIndex;
    /**
     * The last position and offset reported by the pager, kept so that onLayout can apply them
     * again.
     */
    private int scrollPosition;
    private float scrollOffset;

    public CommonNavigator(Context context) {
        super(context);
        scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        content = new FrameLayout(context);
        titleRow = new LinearLayout(context);
        // A WRAP_CONTENT width lets the row grow wider than the screen, which gives the scroll
        // view room to scroll.
        content.addView(titleRow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        scrollView.addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * With skim-over the titles blend as the pager moves past them; without it they change once
     * the pager comes to rest.
     */
    public void setSkimOver(boolean skimOver) {
        this.skimOver = skimOver;
    }

    public void setLeftPadding(int padding) {
        // Only the left side changes; the top and bottom padding are always set to 0.
        titleRow.setPadding(padding, 0, titleRow.getPaddingRight(), 0);
    }

    public void setRightPadding(int padding) {
        titleRow.setPadding(titleRow.getPaddingLeft(), 0, padding, 0);
    }

    public void setAdapter(IndicatorAdapter adapter) {
        // Clearing first means calling setAdapter again replaces the titles instead of adding to
        // them.
        titleRow.removeAllViews();
        titles.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            PagerTitle title = adapter.getTitleView(getContext(), i);
            titles.add(title);
            titleRow.addView((View) title, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        if (indicator != null) {
            content.removeView((View) indicator);
        }
        indicator = adapter.getIndicator(getContext());
        // The indicator is added after the title row, so it draws over the titles across the
        // frame's full size.
        content.addView((View) indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // selectedIndex is 0 until onPageSelected runs, so a new adapter starts with the first
        // title selected.
        showSelection();
    }

    public void onPageScrolled(int position, float positionOffset) {
        scrollPosition = position;
        scrollOffset = positionOffset;
        followPager();
        if (skimOver) {
            for (int i = 0; i < titles.size(); i++) {
                // Example: position 2 with offset 0.25 gives title 2 the value 0.75, title 3 the
                // value 0.25 and every other title 0.
                titles.get(i).onSelectedFraction(i == position ? 1 - positionOffset : i == position + 1 ? positionOffset : 0);
            }
        }
    }

    public void onPageSelected(int index) {
        // The index is only stored here. Without skim-over the titles pick it up when the pager
        // comes to rest or on the next setAdapter.
        selectedIndex = index;
    }

    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE && !skimOver) {
            showSelection();
        }
    }

    private void showSelection() {
        for (int i = 0; i < titles.size(); i++) {
            titles.get(i).onSelectedFraction(i == selectedIndex ? 1 : 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The titles have their places only now, so the strip catches up with the pager here.
        followPager();
    }

    /**
     * Centres the strip on the spot between the title under the pager and the next one, and moves
     * the indicator there.
     */
    private void followPager() {
        if (titles.isEmpty()) {
            return;
        }
        View from = titleRow.getChildAt(scrollPosition);
        // On the last page the title is paired with itself, so the offset has no effect.
        View to = titleRow.getChildAt(Math.min(scrollPosition + 1, titles.size() - 1));
        // Example: from spans 100-180, to spans 180-300 and the offset is 0.5, so left is 140 and
        // right is 240.
        float left = from.getLeft() + (to.getLeft() - from.getLeft()) * scrollOffset;
        float right = from.getRight() + (to.getRight() - from.getRight()) * scrollOffset;
        // Continuing the example, the centre is 190 and a width of 360 gives scrollTo(10).
        // HorizontalScrollView clamps scrollTo to its range, so near the ends the side padding is
        // what lets a title reach the middle.
        scrollView.scrollTo((int) ((left + right - getWidth()) / 2), 0);
        indicator.onTitleMoved(left, right);
    }
}
