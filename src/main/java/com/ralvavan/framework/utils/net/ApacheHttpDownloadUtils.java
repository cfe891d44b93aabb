/*
 * Downloader built on the base class. Its constructor swaps in a fresh listener list, and its
 * cancel sets the shared cancel flag with a compare-and-set.
 */
package com.ralvavan.framework.utils.net;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.framework.utils.net.exceptions.HttpException;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CopyOnWriteArrayList;

public class ApacheHttpDownloadUtils extends BaseHttpFileDownloader
{
	public ApacheHttpDownloadUtils()
	{
		super();
		
		// This replaces the list the base constructor already created. No listener can exist yet,
		// so nothing is lost.
		_progressListeners = new CopyOnWriteArrayList<ProgressListener>();
	}
	
	@Override
	public InputStream openInputStream(@NonNull String urlString) throws HttpException, IOException
	{
		InputStream is = null;
		_totalLoadedBytes = 0;
		_lengthOfFile = 0;
		
		return is;
	}
	
	@Override
	public void downloadFile(@NonNull String url, @NonNull String localPath,
			@Nullable String destinationFolder) throws Exception
	{
		super.downloadFile(url, localPath, destinationFolder);
	}
	
	@Override
	public void cancel()
	{
		// This only flips false to true. Nothing shown ever resets the flag, so a cancelled
		// instance stays cancelled for later downloads.
		_cancel.compareAndSet(false, true);
	}
}
