/*
 * Unpacks every entry of a zip archive into a destination folder, creating folders as needed and
 * overwriting existing files. Entries whose resolved path would fall outside the folder are
 * skipped.
 */
package com.smart.plus.modules.storage.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipExtractor
{
	
	public static void extract(File archive, String destPath) throws IOException
	{
		File dest = new File(destPath);
		if(!dest.exists())
		{
			dest.mkdirs();
		}
		
		ZipFile zipFile = new ZipFile(archive);
		Enumeration<?> entries = zipFile.entries();
		
		while(entries.hasMoreElements())
		{
			ZipEntry entry = (ZipEntry) entries.nextElement();
			InputStream inputStream = zipFile.getInputStream(entry);
			// ZipFile has already decoded the entry name, so the path is used as it is.
			File file = new File(destPath + File.separator + entry.getName());
			// Skipped entries still have their stream closed before the loop moves on.
			if(!isInside(dest, file))
			{
				inputStream.close();
				continue;
			}
			if(entry.isDirectory())
			{
				file.mkdirs();
				inputStream.close();
				continue;
			}
			if(!file.exists())
			{
				File parent = file.getParentFile();
				if(!parent.exists())
				{
					parent.mkdirs();
				}
				file.createNewFile();
			}
			// FileOutputStream truncates an existing file, so its old content is replaced.
			FileOutputStream outputStream = new FileOutputStream(file);
			int read = 0;
			byte[] buffer = new byte[1024 * 64];
			// read returns -1 at the end of the stream; data is copied in 64 KB chunks until then.
			while((read = inputStream.read(buffer)) > 0)
			{
				outputStream.write(buffer, 0, read);
				outputStream.flush();
			}
			inputStream.close();
			outputStream.close();
		}
		
		zipFile.close();
	}
	
	private static boolean isInside(File base, File file) throws IOException
	{
		String basePath = base.getCanonicalPath();
		// The trailing separator stops a sibling such as /out2 from passing as inside /out through
		// a plain prefix match.
		if(!basePath.endsWith(File.separator))
		{
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}
}
