/*
 * Represents an APK archive file found on storage as a cleanable item. Its icon is taken from the
 * archive, its size is measured once and cached, and deletion removes the file. Items start
 * selected.
 */
package com.smart.plus.modules.storage.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;

import com.smart.plus.modules.storage.util.FileSizeUtils;
import com.smart.plus.modules.storage.util.FileUtils;

public class ApkItem extends BaseItem
{
	
	public String name;
	public String apkPath;
	public static final String externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
	private final IconLoader iconLoader;
	
	public ApkItem(Context context, String name, String apkPath)
	{
		this.context = context;
		this.name = name;
		this.apkPath = apkPath;
		this.iconLoader = new IconLoader(context);
		setSelected(isSelectedByDefault());
	}
	
	public String getName()
	{
		return name;
	}
	
	//加载APK的图标
	public Bitmap getIcon()
	{
		if (null != icon)
		{
			return icon;
		}
		
		// getPackageArchiveInfo parses the uninstalled archive, and pointing sourceDir and
		// publicSourceDir at the archive lets its resources be loaded from that file. The icon
		// comes from the shared IconLoader, which returns its default icon when no installed
		// package of this name has a launch activity. Any exception leaves icon null, so the next
		// call tries again.
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
		if (null != packageInfo)
		{
			final ApplicationInfo applicationInfo = packageInfo.applicationInfo;
			applicationInfo.sourceDir = apkPath;
			applicationInfo.publicSourceDir = apkPath;
			try
			{
				icon = iconLoader.getCachedIcon(applicationInfo);
			}
			catch (Exception e)
			{
			}
		}
		
		return icon;
	}
	
	public boolean isSelectedByDefault()
	{
		return true;
	}
	
	public double getSize()
	{
		// size starts at -1 in BaseItem, so a non-negative value means it was already measured;
		// resetSize forces a new measurement.
		if (size >= 0)
		{
			return size;
		}
		size = FileSizeUtils.getFileSize(apkPath, 2);
		return size;
	}
	
	public void delete()
	{
		FileUtils.deletePath(apkPath);
	}
}
