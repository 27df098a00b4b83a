/*
 * Draws a pinned copy of the top group's header over the list, after its rows. On every scroll and
 * layout it asks the adapter, which must implement ExpandableStateListener, for the header's state
 * and contents, and repositions the header. While the next group's row reaches the header, the
 * pinned copy slides up and fades out. Touches that start on the pinned header are consumed; on
 * release the tap either toggles the group's selection or expands or collapses the group, and the
 * adapter is told which.
 */
package com.smart.plus.modules.storage.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.smart.plus.R;

/**
 * An ExpandableListView that pins the header of the top group over the list, pushed up by the
 * next group. A tap on the pinned header expands or collapses its group; a tap on its selector
 * toggles the group's selection. The adapter answers through ExpandableStateListener.
 */
public class AutoExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

    public interface ExpandableStateListener {
        /**
         * 0: no pinned header, 1: header at the top, 2: header pushed up by the next group.
         * childPosition is -1 for a group row.
         */
        int getHeaderState(int groupPosition, int childPosition);

        void bindHeaderView(View header, int groupPosition, int childPosition, int alpha);

        /**
         * 1 when the pinned header expanded the group, 0 when it collapsed it.
         */
        void setGroupState(int groupPosition, int state);

        int getGroupState(int groupPosition);

        void toggleGroupSelection(View header, int groupPosition);
    }

    private ExpandableStateListener listener;
    private View headerView;
    /**
     * Set by updateHeader; both drawing and touch handling depend on it.
     */
    private boolean headerVisible;
    /**
     * Records whether the current gesture began on the pinned header; it is decided at
     * ACTION_DOWN.
     */
    private boolean headerTouched;

    public AutoExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setHeaderView(View view) {
        headerView = view;
        requestLayout();
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // The adapter must implement ExpandableStateListener, or this cast throws
        // ClassCastException.
        listener = (ExpandableStateListener) adapter;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            // The header is not a child of the list, so it has to be measured here by hand.
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (headerView != null) {
            updateHeader(getFirstVisiblePosition());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerVisible) {
            // Drawn after the rows so that it covers them.
            drawChild(canvas, headerView, getDrawingTime());
        }
    }

    private void updateHeader(int position) {
        long packed = getExpandableListPosition(position);
        int group = getPackedPositionGroup(packed);
        int child = getPackedPositionChild(packed);
        // No listener, no rows or no valid group means no header.
        int state = listener == null || group < 0 || getChildCount() == 0 ? 0
                : listener.getHeaderState(group, child);
        headerVisible = state != 0;
        if (headerVisible) {
            int height = headerView.getMeasuredHeight();
            int bottom = getChildAt(0).getBottom();
            // In state 2 the header slides up with the first row's bottom. A 60 px header over a
            // row ending at 45 px gets y = -15 and alpha 255 * 45 / 60 = 191.
            int y = state == 2 && bottom < height ? bottom - height : 0;
            listener.bindHeaderView(headerView, group, child, 255 * (height + y) / height);
            // The texts just bound may change the header's size.
            measureChild(headerView, MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
            headerView.layout(0, y, headerView.getMeasuredWidth(), headerView.getMeasuredHeight() + y);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (headerView != null) {
            updateHeader(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * A gesture that starts on the pinned header belongs to it; the list underneath never sees it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Only the header's visible area counts, judged by the touch's y against the header's
            // bottom.
            headerTouched = headerVisible && isEnabled() && ev.getY() < headerView.getBottom();
        }
        if (!headerTouched) {
            return super.dispatchTouchEvent(ev);
        }
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            headerTouched = false;
            // y is converted to the header's own coordinates for the selector hit test.
            onHeaderClick((int) ev.getX(), (int) ev.getY() - headerView.getTop());
        }
        // Every event of a header gesture is consumed, so the list never scrolls or clicks from
        // it.
        return true;
    }

    private void onHeaderClick(int x, int y) {
        // The group comes from the first visible row, the same row that updateHeader pinned.
        int group = getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
        // The header must be a ViewGroup that contains a view with the id selector.
        View selector = headerView.findViewById(R.id.selector);
        Rect rect = new Rect();
        selector.getDrawingRect(rect);
        ((ViewGroup) headerView).offsetDescendantRectToMyCoords(selector, rect);
        if (rect.contains(x, y)) {
            listener.toggleGroupSelection(headerView, group);
        } else if (isGroupExpanded(group)) {
            collapseGroup(group);
            // Brings the collapsed group's row to the top of the list.
            setSelectedGroup(group);
            listener.setGroupState(group, 0);
        } else {
            expandGroup(group);
            listener.setGroupState(group, 1);
        }
    }
}
