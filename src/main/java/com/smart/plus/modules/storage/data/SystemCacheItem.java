/*
 * Adds the cache bytes reported for each package into one running total and reports it in KB. On
 * delete it asks the package manager, through reflection, to free storage. The item starts
 * selected, and its name and icon are fixed.
 */
package com.smart.plus.modules.storage.data;

import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.smart.plus.R;

import java.lang.reflect.Method;

/**
 * The system cache row (API 22 and below): the caches of every installed package, summed in KB
 * like every other item. delete asks the package manager to free all app caches.
 */
public class SystemCacheItem extends BaseItem
{
	private long cacheBytes = 0;

	public SystemCacheItem(Context context)
	{
		this.context = context;
		setSelected(isSelectedByDefault());
	}

	public synchronized void addCache(String packageName, long bytes)
	{
		// Synchronized with getSize, so adds from several threads are never lost and reads always
		// see a whole sum.
		cacheBytes += bytes;
	}

	public String getName()
	{
		return "System Cache";
	}

	public Bitmap getIcon()
	{
		return BitmapFactory.decodeResource(this.context.getResources(), R.drawable.cachetick_ico_w_44);
	}

	public boolean isSelectedByDefault()
	{
		return true;
	}

	public synchronized double getSize()
	{
		// For example, 3,145,728 bytes reads as 3072.0 KB.
		return cacheBytes / 1024.0;
	}

	public void delete()
	{
		try
		{
			// Hidden API, looked up by reflection like getPackageSizeInfo; needs CLEAR_APP_CACHE.
			PackageManager pm = context.getPackageManager();
			Method method = pm.getClass().getMethod("freeStorageAndNotify", long.class, IPackageDataObserver.class);
			// Requesting Long.MAX_VALUE bytes of free space makes the system clear as much cache
			// as it can; the null observer means no completion callback arrives.
			method.invoke(pm, Long.MAX_VALUE, null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
