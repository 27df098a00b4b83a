/*
 * Measures file and directory sizes on disk and turns byte counts into rounded numbers, or into
 * short text with a B, KB, MB or GB unit. getFileSize sums lengths recursively, then roundToUnit
 * scales the total to the requested unit. formatSizeParts picks the unit by magnitude and the
 * digit pattern through getDecimalPattern; formatSize feeds it kilobytes.
 */
package com.smart.plus.modules.storage.util;

import android.util.Log;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FileSizeUtils {

	private static DecimalFormat sizeFormat = new DecimalFormat("#.##");

	/**
	 * unit：1为B，2为KB，3为MB，4为GB，其他返回0
	 */
	public static double getFileSize(String path, int unit) {
		File file = new File(path);
		long size = 0;
		try {
			// Any exception during the walk is logged and leaves size at 0, so a failure reads the
			// same as an empty file.
			size = file.isDirectory() ? getDirectoryLength(file)
					: getFileLength(file);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("获取文件大小", "获取失败!");
		}
		return roundToUnit(size, unit);
	}

	private static long getFileLength(File file) {
		if (file.exists()) {
			return file.length();
		} else {
			Log.e("获取文件大小", "文件不存在!");
			return 0;
		}
	}

	private static long getDirectoryLength(File dir) {
		// Each directory adds 4096 bytes for itself, so an empty folder holding one empty
		// subfolder totals 8192.
		long dirSize = 4096;
		File[] files = dir.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					dirSize += getDirectoryLength(files[i]);
				} else {
					dirSize += getFileLength(files[i]);
				}
			}
		}
		return dirSize;
	}

	/**
	 * 动态改变格式化样式，使得数字精度在控件中显示范围达到最合理状态
	 */
	public static String getDecimalPattern(double value) {
		// Below 10 it keeps two decimals (3.456 becomes 3.46), below 100 one decimal (42.37
		// becomes 42.4), otherwise none (512.6 becomes 513).
		String pattern = value < 10 ? "0.00" : (value < 100 ? "##.0" : "###");
		return pattern;
	}

	public static String[] formatSizeParts(long size) {
		String[] parts = new String[2];
		String[] initParts = { "0", "B" };
		if (size == 0) {
			return initParts;
		}
		if (size < 1024) {
			// Locale.US keeps a dot as the decimal separator on any device locale.
			parts[0] = new DecimalFormat(getDecimalPattern(size), new DecimalFormatSymbols(Locale.US)).format((double) size);
			parts[1] = "B";
		} else if (size < 1048576) {
			// Example: 1536 bytes is 1.5 KB, which the 0.00 pattern prints as 1.50.
			parts[0] = new DecimalFormat(getDecimalPattern(size * 1.00 / 1024), new DecimalFormatSymbols(Locale.US)).format(size * 1.00 / 1024);
			parts[1] = "KB";
		} else if (size < 1073741824) {
			parts[0] = new DecimalFormat(getDecimalPattern(size * 1.00 / (1024 * 1024)), new DecimalFormatSymbols(Locale.US)).format(size * 1.00 / (1024 * 1024));
			parts[1] = "MB";
		} else {
			parts[0] = new DecimalFormat(getDecimalPattern(size * 1.00 / (1024 * 1024 * 1024)), new DecimalFormatSymbols(Locale.US)).format(size * 1.00 / (1024 * 1024 * 1024));
			parts[1] = "GB";
		}
		return parts;
	}

	private static double roundToUnit(long size, int unit) {
		double value = 0.0;
		final DecimalFormat format = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
		switch (unit) {
		case 1:
			// Formats to two decimals, then parses the text back; Locale.US keeps the dot that
			// Double.valueOf expects. At unit 2, 1536 bytes gives 1.5. A unit outside 1 to 4
			// returns 0.0.
			value = Double.valueOf(format.format(size * 1.00));
			break;
		case 2:
			value = Double.valueOf(format.format(size * 1.00 / (1024)));
			break;
		case 3:
			value = Double.valueOf(format.format(size * 1.00 / (1024 * 1024)));
			break;
		case 4:
			value = Double.valueOf(format.format(size * 1.00 / (1024 * 1024 * 1024)));
			break;
		default:
			break;
		}
		return value;
	}

	/**
	 * size is in KB, like every item size. A negative (unknown) size reads as none.
	 */
	public static String formatSize(long size) {
		String hrSize = null;
		if (size < 0) {
			hrSize = "0 B";
		} else {
			// Converts KB to bytes first: 2048 KB becomes 2097152 bytes, which prints as 2.00 MB.
			String[] parts = formatSizeParts(size * 1024L);
			hrSize = parts[0] + " " + parts[1];
		}
		return hrSize;
	}
}
