/*
 * Holds one immutable size that the storage ring turns into an arc.
 */
package com.smart.plus.modules.storage.fragment.views;

/**
 * One segment of the storage ring: a size in bytes.
 */
public class StorageSizeItem {

    public final double size;

    public StorageSizeItem(double size) {
        this.size = size;
    }
}
