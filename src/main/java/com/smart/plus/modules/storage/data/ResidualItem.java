/*
 * Represents leftover files as a named item with a fixed icon; its size is measured once, and
 * delete removes the same location.
 */
package com.smart.plus.modules.storage.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.smart.plus.R;
import com.smart.plus.modules.storage.util.FileSizeUtils;
import com.smart.plus.modules.storage.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class ResidualItem extends BaseItem
{

	public String name;
	public String path;
	public List<String> paths = new ArrayList<String>();


	public ResidualItem(Context context, String path, String name, String pathTemplate)
	{
		this.context = context;
		this.paths.add(path);
		this.name = name;
		// The path field gets the pathTemplate argument, while the path argument goes into paths.
		// getSize and delete use the path field as given, without the external storage prefix.
		this.path = pathTemplate;
		setSelected(isSelectedByDefault());
	}
	
	public String getName()
	{
		return name;
	}

	public Bitmap getIcon()
	{
		return BitmapFactory.decodeResource(this.context.getResources(), R.drawable.residual_ico_w_44);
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
		this.size = FileSizeUtils.getFileSize(path, 2);
		return this.size;
	}

	public void delete()
	{
		FileUtils.deletePath(path);
	}
}
