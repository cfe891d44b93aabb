package com.ralvavan.framework.utils.io;

import android.os.StatFs;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * File helpers of the downloaders and of the unzip task.
 */
public class FileUtils
{
	/**
	 * Deletes a file, or a directory with everything in it.
	 *
	 * @return true when nothing is left at path
	 */
	public static boolean deleteDirectory(String path)
	{
		return deleteRecursively(new File(path));
	}

	private static boolean deleteRecursively(File file)
	{
		File[] children = file.listFiles();
		if (children != null)
		{
			for (File child : children)
			{
				// Results of the children are ignored; a failure shows up as the parent directory
				// failing to delete.
				deleteRecursively(child);
			}
		}
		// A path that is already gone counts as success.
		return file.delete() || !file.exists();
	}

	/**
	 * Free space, in megabytes, of the volume that holds path. A path not created yet is measured
	 * on its nearest existing parent, since StatFs needs an existing path.
	 */
	public static float megabytesAvailable(String path)
	{
		File file = new File(path).getAbsoluteFile();
		while (!file.exists() && file.getParentFile() != null)
		{
			file = file.getParentFile();
		}
		StatFs stat = new StatFs(file.getPath());
		// Example: 52,428,800 available bytes give 50.0.
		return stat.getAvailableBytes() / (1024f * 1024f);
	}

	public static void closeQuietly(Closeable closeable)
	{
		if (closeable == null)
		{
			return;
		}
		try
		{
			closeable.close();
		}
		catch (IOException e)
		{
			// nothing to do: the stream is given up anyway
		}
	}
}
