package com.smart.plus.modules.mainpage.adapter;

/**
 * The mark drawn under the current title.
 */
public interface Indicator {

    /**
     * The left and right edges of the title the mark belongs under; between two titles while the
     * pager moves.
     */
    void onTitleMoved(float left, float right);
}
