package com.smart.plus.modules.storage.views;

/**
 * A junk group's view, the value type of StorageActivity's junkViews map, which nothing fills.
 */
public class JunkView {
}
