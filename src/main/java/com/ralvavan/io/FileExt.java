package com.ralvavan.io;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.jvm.functions.Function1;

/**
 * A File that is written through a temporary file, so that a reader never sees it half written.
 */
public class FileExt extends File
{
	/**
	 * One lock per absolute path, shared by the lock helpers of FileExt.kt.
	 */
	public static final ConcurrentHashMap<String, ReentrantLock> ConcurrentMap = new ConcurrentHashMap<String, ReentrantLock>();

	public FileExt(String pathname)
	{
		super(pathname);
	}

	/**
	 * @return true when the directory exists afterwards
	 */
	public boolean mkdirsIfNotExists()
	{
		return exists() || mkdirs();
	}

	/**
	 * Lets block write a hidden temporary file beside this one, then moves it onto this path. If
	 * block throws, the temporary file is deleted and this file is left as it was.
	 */
	public <R> R useTmp(Function1<? super FileExt, ? extends R> block) throws IOException
	{
		File parent = getAbsoluteFile().getParentFile();
		// The second exists() covers another thread creating the folder between the check and
		// mkdirs.
		if (parent != null && !parent.exists() && !parent.mkdirs() && !parent.exists())
		{
			throw new IOException("Cannot create directory " + parent);
		}
		// The temporary file sits in the same folder, so renameTo stays on one volume.
		FileExt tmp = new FileExt(File.createTempFile("." + getName() + "-", ".tmp", parent).getPath());
		try
		{
			R result = block.invoke(tmp);
			if (!tmp.renameTo(this))
			{
				throw new IOException("Cannot move " + tmp + " to " + this);
			}
			return result;
		}
		finally
		{
			// After a successful rename tmp no longer exists, so this delete only cleans up after
			// a failure.
			tmp.delete();
		}
	}
}
