/*
 * Names the three scroll states, 0 to 2, that the page fragments compare against.
 */
package com.smart.plus.modules.mainpage.bean;

public interface ScrollState {

    int SCROLL_STATE_IDLE = 0; //空闲的，没有任何滑动处于闲置状态

    int SCROLL_STATE_DRAGGING = 1; //拖拽的时候

    int SCROLL_STATE_SETTLING = 2; //释放手指的时候

}
