/*
 * Holds state shared by cleanable items: the context, a lazily loaded icon, a size cache where -1
 * means not yet computed, and the selection flag.
 */
package com.smart.plus.modules.storage.data;

import android.content.Context;
import android.graphics.Bitmap;

public abstract class BaseItem implements Item
{
	
	protected Context context;
	protected Bitmap icon = null;
	protected double size = -1;
	private boolean selected = false;

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}
	
	public void resetSize()
	{
		size = -1;
	}

	public boolean isSelected()
	{
		return selected;
	}

	public abstract void delete();
	
	//回收操作
	public void recycleIcon()
	{
		// Setting icon to null after recycling makes the next getIcon load a fresh bitmap instead
		// of returning a recycled one.
		if (null != icon && !icon.isRecycled())
		{
			icon.recycle();
			icon = null;
		}
	}
}
