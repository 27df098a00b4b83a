/*
 * Models one app's cache as a cleanable item built from path templates relative to external
 * storage. resolvePaths expands each template into existing absolute paths and caches the result;
 * when deepScan is 1 it also follows directory levels matched by regex. getSize sums the sizes of
 * those paths once, and delete removes each of them. The item starts selected only when scanMode
 * is 1.
 */
package com.smart.plus.modules.storage.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;

import com.smart.plus.common.AppContext;
import com.smart.plus.modules.storage.util.DensityUtils;
import com.smart.plus.modules.storage.util.FileSizeUtils;
import com.smart.plus.modules.storage.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppCacheItem extends BaseItem
{
	
	public String name;
	public String packageName;
	public List<String> dirPaths = new ArrayList<String>();
	public List<String> pathTemplates = new ArrayList<String>();
	public List<String> resolvedPaths = new ArrayList<String>();
	public int scanMode;
	public int deepScan;
	
	public static final String externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
	
	public AppCacheItem(Context context, String packageName, String name, String dirPath, String pathTemplate, int scanMode, int deepScan)
	{
		this.context = context;
		this.packageName = packageName;
		this.name = name;
		this.dirPaths.add(dirPath);
		this.pathTemplates.add(pathTemplate);
		this.scanMode = scanMode;
		this.deepScan = deepScan;
		setSelected(isSelectedByDefault());
	}
	
	public String getName()
	{
		return name;
	}
	
	//获取icon
	public Bitmap getIcon()
	{

		// The icon comes from the installed app through the application context; an unknown
		// package leaves icon null and a later call retries.
		if (null != icon)
		{
			return icon;
		}
		
		try
		{
			PackageManager pm = AppContext.getContext().getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
			Drawable drawable = pm.getApplicationIcon(ai);
			icon = DensityUtils.drawableToBitmap(drawable);
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}

		return icon;
	}
	
	public boolean isSelectedByDefault()
	{
		return scanMode == 1;
	}
	
	//缓存大小
	public double getSize()
	{
		if(this.size >= 0)
		{
			return this.size;
		}
		double s = 0;
		List<String> list = resolvePaths();
		for(String p : list)
		{
			s += FileSizeUtils.getFileSize(p, 2);
		}
		this.size = s;
		return this.size;
	}
	
	public void delete()
	{
		List<String> list = resolvePaths();
		for(String p : list)
		{
			FileUtils.deletePath(p);
		}
	}
	
	//获取缓存路径
	public List<String> resolvePaths()
	{
		// The expansion is cached in resolvedPaths and reused. If it yielded nothing, it runs
		// again on each call. resetSize does not clear this list.
		if(resolvedPaths.size() == 0)
		{
			//应用缓存路径模板
			if(pathTemplates.size() == 0)
			{
				return resolvedPaths;
			}
			
			for(String pathTemplate : pathTemplates)
			{
				List<String> list = resolvePath(pathTemplate);
				resolvedPaths.addAll(list);
			}
		}
		return resolvedPaths;
	}
	
	//获取该缓存路径模板下存在的文件
	private List<String> resolvePath(String pathTemplate)
	{
			
		// Only the first marker found is replaced, checked in the order @1, @2, @3; for package
		// a.b, "@1" becomes "/Android/data/a.b/cache".
		if(pathTemplate.contains("@1"))
		{
			pathTemplate = pathTemplate.replace("@1", "/Android/data/" + packageName +"/cache");
		}
		else if(pathTemplate.contains("@2"))
		{
			pathTemplate = pathTemplate.replace("@2", "/Android/data/" + packageName +"/files");
		}
		else if(pathTemplate.contains("@3"))
		{
			pathTemplate = pathTemplate.replace("@3", "/Android/data/" + packageName +"/");
		}
		
		
			List<String> list = new ArrayList<String>();
			// The expanded template itself is kept only if that path exists under externalRoot;
			// with deep scan on, the regex-matched paths are added after it.
			if(new File(externalRoot + pathTemplate).exists())
			{
				list.add(externalRoot + pathTemplate);
			}
			if(deepScan == 1)
			{
				List<String> deepPaths = resolveDeepPaths(pathTemplate);
				if(deepPaths.size() > 0)
				{
					list.addAll(deepPaths);
				}
			}
			return list;
	}
	
	//获取要删除的路径
	//每段 "/<<<" 之后到下一个 "/" 为止的部分是匹配目录名的正则表达式
	private List<String> resolveDeepPaths(String pathTemplate)
	{
		List<String> list = new ArrayList<String>();
		// A template without a "<<<" segment has nothing to match, so it yields no deep paths.
		if(TextUtils.isEmpty(pathTemplate) || !pathTemplate.contains("<<<"))
		{
			return list;
		}
		list = new ArrayList<String>();
		
		// Worked example: "/x/<<<\d+/cache" splits into ["/x", "\d+/cache"]. The part before the
		// first "/" is the regex "\d+", and the rest, "/cache", is appended. A folder x/42 then
		// yields externalRoot/x/42/cache when that path exists.
		String[] packList = pathTemplate.split("/<<<");

		List<String> startPaths = new ArrayList<String>();
		startPaths.add(packList[0]);
		// Each level starts from the paths matched by the previous level, so list ends up holding
		// the last level's matches. A level with no matches leaves nothing for the levels after
		// it.
		for (int j = 0; j < packList.length - 1; j++)
		{
			list = new ArrayList<String>();
			for (String path : startPaths)
			{

				String pathStr = "";
				String regex = packList[j + 1];
				
				int length = packList[j + 1].indexOf("/");
				if (length == -1)
				{
					regex = packList[j + 1];
					pathStr = "";
				}
				else
				{
					regex = packList[j + 1].substring(0, length);
					pathStr = packList[j + 1].substring(length);
				}

				list.addAll(findMatchingDirs(path , pathStr, regex));
			}
			startPaths = list;
		}
		
		return list;
	}
		
	private List<String> findMatchingDirs(String path, String pathStr, String regex)
	{
		List<String> list = new ArrayList<String>();
		// The first level's start path is relative while later ones already carry externalRoot, so
		// the prefix is added only when it is missing.
		if(!path.contains(externalRoot))
		{
			path = externalRoot + path;
		}
		File startFile = new File(path);
		if(startFile.isDirectory())
		{
			File[] files = startFile.listFiles();
			if (null != files && files.length > 0)
			{
				for(File f : files)
				{
					String innerFilename = f.getName();
					// String.matches requires the regex to match the whole entry name; a built
					// path is kept only if it exists after the remainder is appended.
					if(innerFilename.matches(regex) )
					{
						String fullPath = (path + File.separator + f.getName() + pathStr);
						if(new File(fullPath).exists())
						{
							list.add(fullPath);
						}
					}
				}
			}
		}
		return list;
	}
}
