/*
 * Deletes files and directory trees by path and reports whether everything was removed. deletePath
 * sends files to deleteFile and directories to deleteDirectory, which empties a directory
 * depth-first before removing it.
 */
package com.smart.plus.modules.storage.util;

import java.io.File;

public class FileUtils {
	/**
	 * 文件操作相关的
	 */
	
	public static boolean deleteFile(String fileName) {
		File file = new File(fileName);
		if (file.isFile() && file.exists()) {
			return file.delete();
		}
		return false;
	}

	public static boolean deleteDirectory(String dir) {
		// The first child that fails to delete stops the walk and returns false, leaving the
		// remaining entries and the directory in place.
		if (!dir.endsWith(File.separator))
			dir = dir + File.separator;
		File dirFile = new File(dir);
		if ((!dirFile.exists()) || (!dirFile.isDirectory())) {
			return false;
		}

		boolean flag = true;

		File[] files = dirFile.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; ++i) {
				if (files[i].isFile()) {
					flag = deleteFile(files[i].getAbsolutePath());
					if (!flag)
						break;
				} else {
					flag = deleteDirectory(files[i].getAbsolutePath());
					if (!flag)
						break;
				}
			}

		}

		if (!flag)
			return false;

		return dirFile.delete();
	}
	
	/**
	 * 根据路径删除指定的目录或文件，不存在时返回 false
	 */
	public static boolean deletePath(String filePath) {
		boolean flag = false;
		File file = new File(filePath);
		if (!file.exists()) { // 不存在返回 false
			return flag;
		} else {
			if (file.isFile()) { // 判断是否为文件
				return deleteFile(filePath);
			} else { // 为目录时调用删除目录方法
				return deleteDirectory(filePath);
			}
		}
	}
}
