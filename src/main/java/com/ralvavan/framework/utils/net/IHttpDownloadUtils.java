package com.ralvavan.framework.utils.net;

import com.ralvavan.framework.utils.net.exceptions.HttpException;

import java.io.IOException;
import java.io.InputStream;

/**
 * A downloader of one url into a local folder, extracting zips on the way, with progress
 * listeners and cancellation.
 */
public interface IHttpDownloadUtils
{
	/**
	 * Thrown when the volume has less free space than the file to download.
	 */
	class NotEnoughSpaceDiskException extends Exception
	{
	}

	/**
	 * Opens the body of url; also records its length when the server gives one.
	 */
	InputStream openInputStream(String url) throws HttpException, IOException;

	/**
	 * Downloads url under localPath, into destinationFolder (by default the last segment of url).
	 */
	void downloadFile(String url, String localPath, String destinationFolder) throws Exception;

	/**
	 * Writes the stream under outDir/subFolder: the entries of a zip, or else one plain file.
	 *
	 * @return false when cancelled
	 */
	boolean writeDistantStream(InputStream is, String outDir, String subFolder)
			throws NotEnoughSpaceDiskException, IOException;

	/**
	 * Listeners count compressed bytes when the download is a zip.
	 */
	void addProgressListener(ProgressListener progressListener);

	void removeProgressListener(ProgressListener progressListener);

	/**
	 * writeDistantStream returns false once cancelled, so callers check its result rather than
	 * wait for an exception.
	 */
	void cancel();

	/**
	 * Lets a caller tell a cancelled download from a failed one.
	 */
	boolean isCanceled();

	/**
	 * Sets the expected length, for servers that send none.
	 */
	void setFileSize(long size);
}
