package com.smart.plus.modules.mainpage.adapter;

/**
 * A title in the strip.
 */
public interface PagerTitle {

    /**
     * How far this title's page is the current one: 1 when it is, 0 when it is not, and in between
     * while the pager moves to or from it.
     */
    void onSelectedFraction(float fraction);
}
