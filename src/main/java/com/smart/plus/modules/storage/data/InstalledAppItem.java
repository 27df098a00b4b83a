/*
 * Represents a running installed app as an item whose size is the memorySize set by its creator
 * and whose delete kills its background processes through ProcessKiller. It starts selected, and
 * its icon is the installed app icon, loaded once.
 */
package com.smart.plus.modules.storage.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.smart.plus.modules.storage.util.DensityUtils;
import com.smart.plus.modules.storage.util.ProcessKiller;

public class InstalledAppItem extends BaseItem
{
	
	public String name;
	public String packageName;
	public int memorySize;
	
	public InstalledAppItem(Context context, String name, String packageName)
	{
		this.context = context;
		this.name = name;
		this.packageName = packageName;
		setSelected(isSelectedByDefault());
	}
	
	public String getName()
	{
		return name;
	}
	
	public Bitmap getIcon()
	{
		if (null != icon)
		{
			return icon;
		}

		// With no package name there is nothing to look up, so there is no icon; an unknown
		// package also leaves icon null, and a later call retries.
		if (TextUtils.isEmpty(packageName))
		{
			return null;
		}
		else
		{
			PackageManager pm = null;
			ApplicationInfo ai = null;
			try
			{
				pm = context.getPackageManager();
				ai = pm.getApplicationInfo(packageName, 0);
				Drawable drawable = pm.getApplicationIcon(ai);
				icon = DensityUtils.drawableToBitmap(drawable);
			}
			catch (PackageManager.NameNotFoundException e)
			{
			}
			return icon;
		}
	}
	
	public boolean isSelectedByDefault()
	{
		return true;
	}
	
	public double getSize()
	{
		// Returns memorySize as set by whoever built the item; it is 0 unless set.
		return memorySize;
	}
	
	public void delete()
	{
		ProcessKiller.killBackgroundApp(packageName);
	}
}
