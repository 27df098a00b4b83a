/*
 * Decides whether ten minutes or more have passed since a time recorded in preferences under a
 * key.
 */
package com.smart.plus.modules.storage.util;

import com.smart.plus.utils.Prefs;

import java.util.Date;

public class TimeUtils
{
	
	public static boolean isExpired(String key)
	{
		Date d1 = new Date(getStoredTime(key));
		Date d2 = new Date();
		int minutes = minutesBetween(d1, d2);
		return minutes >= 10;
	}
	
	public static long getStoredTime(String key)
	{
		// With no stored value, the default lies 100,000,000 ms (about 1666 minutes) in the past,
		// so an unrecorded key counts as expired.
		return Prefs.getLong(key, System.currentTimeMillis() - 100000000);
	}
	
	public static int minutesBetween(Date from, Date to)
	{
		// Integer division truncates, so 9 minutes 59 seconds counts as 9; a stored time in the
		// future gives a negative value and is not expired.
		return (int) ((to.getTime() - from.getTime()) / 60000L);
	}
	
	public static void recordTime(String key)
	{
		Prefs.putLong(key, System.currentTimeMillis());
	}
	
}
