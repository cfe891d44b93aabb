/*
 * Opens downloads through HttpURLConnection. It records the content length when positive, returns
 * the body only for status 200 and throws HttpException with the status otherwise. downloadFile
 * wraps the base download so the connection is disconnected afterwards, even when it throws.
 */
package com.ralvavan.framework.utils.net;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.framework.utils.net.exceptions.HttpException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpDownloadUtils extends BaseHttpFileDownloader
{
	/**
	 * The connection is kept from openInputStream until downloadFile ends, so one download per
	 * instance at a time.
	 */
	HttpURLConnection _httpURLConnection;
	
	@Override
	public InputStream openInputStream(@NonNull String url) throws HttpException,IOException
	{
		InputStream is = null;
		
		try
		{
			_totalLoadedBytes = 0;
			_lengthOfFile = 0;
			
			 // A malformed URL is caught below, printed, and leaves the returned stream null.
			 URL originalUrl = new URL(url);
			 _httpURLConnection = (HttpURLConnection)
			 originalUrl.openConnection();

			// getContentLength gives -1 when the server sends no length, which leaves
			// _lengthOfFile at 0.
			final long length = _httpURLConnection.getContentLength();
			
			if (length > 0)
			{
				_lengthOfFile = length;
			}
			
			if (_httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				is = _httpURLConnection.getInputStream();
			}
			else
			{
				throw new HttpException(_httpURLConnection.getResponseCode());
			}
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
		return is;
	}
	
	@Override
	public void downloadFile(@NonNull String url, @NonNull String localPath,
			@Nullable String destinationFolder) throws Exception
	{
		try {
			super.downloadFile(url, localPath, destinationFolder);
		} finally {
			// Released also when super.downloadFile throws.
			if (_httpURLConnection != null) {
				_httpURLConnection.disconnect();
			}
		}
	}
}
