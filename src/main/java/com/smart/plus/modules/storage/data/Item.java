/*
 * A common view of a cleanable entry: its display name, icon and size.
 */
package com.smart.plus.modules.storage.data;

import android.graphics.Bitmap;

public interface Item
{
	
	String getName();

	Bitmap getIcon();

	double getSize();
}
