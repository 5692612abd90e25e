/*
 * Copies a file or a whole directory tree. copyDir wraps the two paths in File, and copy recurses
 * depth first through directories, copying plain files byte for byte. It stops at the first
 * failure and leaves whatever was already copied in place.
 */
package com.my.heroesofutopia;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils
{
	private static final String LOG_TAG = "FileUtils";

	/**
	 * Copies the tree under srcDir into dstDir, making the directories it needs. Returns false when
	 * the source is missing or a copy fails.
	 */
	public static boolean copyDir(String srcDir, String dstDir)
	{
		return copy(new File(srcDir), new File(dstDir));
	}

	private static boolean copy(File src, File dst)
	{
		if (src.isDirectory())
		{
			String[] names = src.list();
			// list() returns null when src cannot be read; the destination directory must already
			// exist or be created here.
			if (names == null || !(dst.isDirectory() || dst.mkdirs()))
			{
				return false;
			}
			for (String name : names)
			{
				if (!copy(new File(src, name), new File(dst, name)))
				{
					return false;
				}
			}
			return true;
		}
		try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst))
		{
			byte[] buffer = new byte[8192];
			int count;
			// read returns -1 at end of stream; with an 8192-byte buffer it never returns 0 before
			// then.
			while ((count = in.read(buffer)) > 0)
			{
				out.write(buffer, 0, count);
			}
			return true;
		}
		catch (IOException e)
		{
			Log.e(LOG_TAG, "Cannot copy '" + src + "' to '" + dst + "'", e);
			return false;
		}
	}
}
