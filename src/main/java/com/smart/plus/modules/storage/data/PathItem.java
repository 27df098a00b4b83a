/*
 * Groups named paths relative to external storage into one item with a fixed icon. Its size is the
 * sum over those paths, and delete removes them one by one. Items start selected.
 */
package com.smart.plus.modules.storage.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.smart.plus.R;
import com.smart.plus.modules.storage.util.FileSizeUtils;
import com.smart.plus.modules.storage.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class PathItem extends BaseItem
{
	
	public String name;
	public List<String> paths = new ArrayList<String>();
	public static final String externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();


	public PathItem(Context context, String name, String path)
	{
		this.context = context;
		this.name = name;
		this.paths.add(path);
		setSelected(isSelectedByDefault());
	}
	
	public String getName()
	{
		return name;
	}

	public Bitmap getIcon()
	{
		// Decodes a new bitmap on each call without storing it in icon, so recycleIcon does not
		// release it.
		return BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ad_ico_w_44);
	}
	
	public boolean isSelectedByDefault()
	{
		return true;
	}

	public double getSize()
	{
		if(this.size >= 0)
		{
			return this.size;
		}
		// size is set to 0 before summing so the total accumulates in the cache field; paths added
		// after the first call are not counted until resetSize.
		this.size = 0;
		for(String path : paths)
		{
			this.size += FileSizeUtils.getFileSize(externalRoot + path, 2);
		}
		return this.size;
	}

	public void delete()
	{
		for(String path : paths)
		{
			FileUtils.deletePath(externalRoot + path);
		}
	}
}
