package com.ralvavan.framework.utils.io;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the files under a directory, at every depth, so that a download can move them one by one.
 */
public class FileWalker
{
	private File _root;

	private ArrayList<File> _files = new ArrayList<File>();

	public FileWalker(File root)
	{
		_root = root;
	}

	/**
	 * Collects the files (not the directories) under the root; the root itself when it is a file.
	 */
	public void walk()
	{
		_files.clear();
		walk(_root);
	}

	private void walk(File file)
	{
		File[] children = file.listFiles();
		// listFiles gives null for a file, a missing path or an unreadable directory. Only a file
		// is kept.
		if (children == null)
		{
			if (file.isFile())
			{
				_files.add(file);
			}
			return;
		}
		for (File child : children)
		{
			walk(child);
		}
	}

	public File[] listAllFileRecursively()
	{
		// Empty until walk() has been called.
		return _files.toArray(new File[_files.size()]);
	}
}
