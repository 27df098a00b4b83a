/*
 * Receives selection changes; the junk adapter always passes false.
 */
package com.smart.plus.modules.storage.views;

public interface SelectionListener {
    void onSelectionChanged(boolean isLockItem);
}
