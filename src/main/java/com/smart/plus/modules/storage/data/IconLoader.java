/*
 * Produces launcher-sized app icons as bitmaps. getCachedIcon looks up the package's launch
 * activity, renders its icon once through IconRenderer, and keeps it in a map keyed by that
 * activity's component, guarded by the map's lock. Packages without a launch intent get a shared
 * default icon built once in the constructor. Drawables are loaded at the launcher large-icon
 * density and fall back to the system default app icon.
 */
package com.smart.plus.modules.storage.data;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.smart.plus.modules.storage.util.IconRenderer;

import java.util.HashMap;

public class IconLoader
{
	private static class IconEntry
	{
		public Bitmap icon;
		public String label;
	}
	
	public IconLoader(Context context)
	{
		final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		
		// launcherIconDensity and packageManager must be set before createDefaultIcon runs,
		// because it loads the default drawable through loadDrawable at that density.
		appContext = context.getApplicationContext();
		packageManager = context.getPackageManager();
		launcherIconDensity = activityManager.getLauncherLargeIconDensity();
		defaultIcon = createDefaultIcon();
	}
	
	//默认Drawable
	public Drawable getDefaultDrawable()
	{
		final Resources resources = Resources.getSystem();
		return this.loadDrawable(resources, android.R.mipmap.sym_def_app_icon);
	}
	
	public Drawable loadDrawable(Resources pResources, int resID)
	{
		Drawable result = null;
		
		try
		{
			// A missing resource and a null drawable both fall back to the system default icon.
			result = pResources.getDrawableForDensity(resID, launcherIconDensity);
		}
		catch (Resources.NotFoundException e)
		{
		}
		
		return result == null ? getDefaultDrawable() : result;
	}
	
	//获取app icon
	public Drawable getAppIcon(ApplicationInfo applicationInfo)
	{
		// Within this class it is reached only after getEntry has found a launch intent for the
		// package.
		Intent launchIntent = packageManager.getLaunchIntentForPackage(applicationInfo.packageName);
		return getActivityIcon(launchIntent.resolveActivityInfo(packageManager, 0));
	}
	
	public Drawable getActivityIcon(ActivityInfo activityInfo)
	{
		Resources resources = null;
		try
		{
			resources = packageManager.getResourcesForApplication(activityInfo.applicationInfo);
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}
		//获得资源文件成功
		if (resources != null)
		{
			// An icon resource of 0 means the activity has no icon of its own, so the default icon
			// is used, as it is when the app's resources cannot be loaded.
			int iconId = activityInfo.getIconResource();
			//資源文件图标不为0
			if (iconId != 0)
			{
				return loadDrawable(resources, iconId);
			}
		}
		//否则默认
		return getDefaultDrawable();
	}
	
	//默认的icon
	private Bitmap createDefaultIcon()
	{
		//得到一个默认Drawable类型图片
		Drawable defaultDrawable = getDefaultDrawable();
		// Intrinsic sizes can be -1 for drawables without a size, and createBitmap needs positive
		// dimensions, hence the floor of 1.
		final Bitmap bitmap = Bitmap.createBitmap(
									Math.max(defaultDrawable.getIntrinsicWidth(), 1),
									Math.max(defaultDrawable.getIntrinsicHeight(), 1),
									Bitmap.Config.ARGB_8888
								);
		final Canvas canvas = new Canvas(bitmap);
		defaultDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		defaultDrawable.draw(canvas);
		// Detaches the bitmap so the canvas no longer refers to it.
		canvas.setBitmap(null);
		return bitmap;
	}
	
	//app icon
	public Bitmap getCachedIcon(ApplicationInfo applicationInfo)
	{
		//lock
		synchronized (iconCache)
		{
			return getEntry(applicationInfo).icon;
		}
	}
	
	private IconEntry getEntry(ApplicationInfo applicationInfo)
	{
		Intent launchIntent = packageManager.getLaunchIntentForPackage(applicationInfo.packageName);
		
		IconEntry entry;
		// Icon is unreachable from non-launchable packages, return the default icon
		if (launchIntent == null)
		{
			// This entry is not cached, so every call for a non-launchable package returns the
			// same default bitmap.
			entry = new IconEntry();
			entry.icon = defaultIcon;
		}
		// Get the icon either from the cache or render it
		else
		{
			ComponentName componentName = launchIntent.getComponent();
			entry = iconCache.get(componentName);
			//cache
			if (entry == null)
			{
				entry = new IconEntry();
				iconCache.put(componentName, entry);
				entry.label = applicationInfo.loadLabel(packageManager).toString();
				entry.icon = IconRenderer.renderIcon(getAppIcon(applicationInfo), appContext);
			}
		}
		return entry;
	}
	
	/**
	 * The local icon cache
	 */
	private final HashMap<ComponentName, IconEntry> iconCache = new HashMap<ComponentName, IconEntry>(50);
	private final Context appContext;
	private final PackageManager packageManager;
	private int launcherIconDensity; //设备密度
	private final Bitmap defaultIcon; //默认的图标
}
