package com.ralvavan.framework.utils.io;

import java.io.Closeable;

/**
 * Stream helpers of the downloaders (an OkHttp response is Closeable).
 */
public class IOUtils
{
	public static void closeQuietly(Closeable closeable)
	{
		// Same behaviour as FileUtils: null is ignored and close errors are swallowed.
		FileUtils.closeQuietly(closeable);
	}
}
