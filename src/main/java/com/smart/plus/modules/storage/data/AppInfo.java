/*
 * Carries an app's launch intent, icon, label, component, timestamp and flags, and lets them be
 * passed through a Parcel; CREATOR rebuilds the object through the Parcel constructor.
 */
package com.smart.plus.modules.storage.data;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class AppInfo implements Parcelable
{
	public Intent intent;
	public Bitmap icon;
	public String label;
	public ComponentName component;
	public long timestamp;
	
	public int flags = 0;
	
	public AppInfo(Parcel p)
	{
		// Fields must be read in exactly the order writeToParcel writes them; the context class
		// loader is used to instantiate the parcelable fields.
		final ClassLoader loader = Thread.currentThread().getContextClassLoader();
		intent = p.readParcelable(loader);
		icon = p.readParcelable(loader);
		label = p.readString();
		component = p.readParcelable(loader);
		timestamp = p.readLong();
		flags = p.readInt();
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel p, int flags)
	{
		// The flags parameter is the Parcelable write flag passed on to nested objects; the field
		// this.flags is written separately as the last int.
		p.writeParcelable(intent, flags);
		p.writeParcelable(icon, flags);
		p.writeString(label);
		p.writeParcelable(component, flags);
		p.writeLong(timestamp);
		p.writeInt(this.flags);
	}
	
	public static final Parcelable.Creator<AppInfo> CREATOR =
			new Parcelable.Creator<AppInfo>()
			{
				public AppInfo createFromParcel(Parcel source)
				{
					return new AppInfo(source);
				}
				
				public AppInfo[] newArray(int size)
				{
					return new AppInfo[size];
				}
			};
	
}
