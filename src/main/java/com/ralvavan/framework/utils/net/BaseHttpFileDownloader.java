/*
 * Downloads a URL into a local folder, unpacking it on the fly when the stream is a zip and saving
 * it as one file otherwise. Subclasses supply openInputStream, which resets the byte counters and
 * may record the content length. downloadFile writes into a hidden temporary name built from the
 * URL's MD5, or into the destination directly if it already exists. It then moves the result into
 * place and cleans up. Listeners get start, throttled progress and finish callbacks, and a shared
 * cancel flag is checked between reads and entries. Counters and the zip stream are instance
 * state, so an instance handles one download at a time.
 */
package com.ralvavan.framework.utils.net;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.framework.utils.io.FileUtils;
import com.ralvavan.framework.utils.io.FileWalker;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public abstract class BaseHttpFileDownloader implements IHttpDownloadUtils
{
	/**
	 * The same 256 KB size serves as the copy buffer and as the mark limit used to sniff a zip
	 * header.
	 */
	protected static final int BUF_SIZE = 256 * 1024;
	
	/**
	 * Minimum number of milliseconds between two progress callbacks.
	 */
	public int PROGRESS_REFRESH_MIN_DELAY = 500;
	
	protected ZipInputStream _zis;
	
	protected AtomicBoolean _cancel;
	
	protected AtomicBoolean _automaticallyExtractZIP;
	
	protected float _lastProgressTime;
	
	/**
	 * Bytes counted toward progress. For zip entries, the count is scaled to compressed size so it
	 * tracks the download length.
	 */
	protected long _totalLoadedBytes;
	
	/**
	 * Expected download length: -1 before a stream is opened, otherwise the content length or 0
	 * when it is unknown.
	 */
	protected long _lengthOfFile;
	
	protected CopyOnWriteArrayList<ProgressListener> _progressListeners;
	
	public BaseHttpFileDownloader()
	{
		_cancel = new AtomicBoolean(false);
		_automaticallyExtractZIP = new AtomicBoolean(true);
		_lastProgressTime = SystemClock.uptimeMillis();
		_totalLoadedBytes = 0;
		_lengthOfFile = -1;
		_progressListeners = new CopyOnWriteArrayList<ProgressListener>();
	}
	
	/**
	 * Each byte is hex-encoded without zero padding, so a byte 0x0A gives "a" and the result can
	 * be shorter than 32 characters. It is still the same for the same URL, which is all
	 * getTmpFile needs. The string is encoded with the platform default charset, and the result is
	 * "" if MD5 is not available.
	 */
	public static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            
            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i=0; i<messageDigest.length; i++) {
                hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
            }
            return hexString.toString();
            
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
	
	@Override
	public void downloadFile(@NonNull String url, @NonNull String localPath,
                             @Nullable String destinationFolder) throws Exception
    {
        String pathTmpFile = getTmpFile(url);
        // The temporary entry is localPath/.<md5 of url>, a hidden file or folder next to the
        // destination.
        File tmpFile = new File(localPath + File.separator + pathTmpFile);

        if (TextUtils.isEmpty(destinationFolder))
        {
            destinationFolder = url.substring(url.lastIndexOf("/") + 1, url.length());
        }

        if (TextUtils.isEmpty(destinationFolder))
        {
            destinationFolder = "downloaded_file_" + System.currentTimeMillis();
        }

        String localFilePath = localPath + File.separator + destinationFolder;

        File zipFile = new File(localFilePath);
        boolean success = false;
        InputStream is = null;
        try
        {
            if (url == null || (localPath == null && _cancel.get()))
            {
                return;
            }

            is = openInputStream(url);

            if (!this.isCanceled())
            {
                // notify started
                performStart(_lengthOfFile);

                // A new destination is built in the temporary entry and renamed afterwards. An
                // existing destination is extracted into directly, and entries already on disk are
                // skipped.
                if (!zipFile.exists())
                {
                    success = writeDistantStream(is, localPath, pathTmpFile);
                }
                else
                {
                    success = writeDistantStream(is, localPath, destinationFolder);
                }
            }

            // Manage mix of (names and hash)
            // files, resolve conflicting hash names.
            if (tmpFile.exists())
            {
                // Each file in the temporary tree is moved under the destination. Its path is kept
                // from the segment after the first one that starts with ".", which is the
                // temporary entry itself.
                if (zipFile.exists())
                {
                    FileWalker tmpDirectoryWalker = new FileWalker(tmpFile);
                    tmpDirectoryWalker.walk();
                    File[] listAllFileRecursively = tmpDirectoryWalker.listAllFileRecursively();

                    for (File file : listAllFileRecursively)
                    {
                        // Splitting "/data/app/.3f9a/img/a.png" gives ["", "data", "app", ".3f9a",
                        // "img", "a.png"]. The loop stops at index 3, the suffix becomes
                        // "/img/a.png", and the target is "<dest>/img/a.png".
                        String[] splitPath = file.getPath().split(File.separator);

                        int length = splitPath.length;
                        int i = 0;
                        for (; i < length; i++)
                        {
                            // if f*** server add some? then test
                            // "startsWith"
                            if (splitPath[i].startsWith("."))
                            {
                                break;
                            }
                        }

                        // No hidden segment found: keep the path from its second segment
                        if (i >= length)
                        {
                            i = 0;
                        }

                        String concat = "";
                        for (i++; i < length; i++)
                        {
                            concat += File.separator + splitPath[i];
                        }

                        String targetPath = zipFile.getPath() + concat;
                        File targetFile = new File(targetPath);
                        // A rename fails when the target's parent folder is missing, so the folder
                        // is created and the rename tried once more.
                        if (!file.renameTo(targetFile))
                        {
                            targetFile.getParentFile().mkdirs();
                            file.renameTo(targetFile);
                        }
                    }
                }
                else
                {
                    // The whole temporary file or folder becomes the destination in a single
                    // rename.
                    tmpFile.renameTo(zipFile);
                }
            }
        }
        catch (Exception e)
        {
            // Errors during a cancelled download are swallowed, so cancellation ends quietly. The
            // finally block still cleans up and reports finish.
            if (!this.isCanceled())
            {
                throw e;
            }
        }
        finally
        {
            // The network stream is closed whether or not the zip reader took and closed it.
            FileUtils.closeQuietly(is);
            // Whatever remains of the temporary entry after a failure, a cancel or a merge is
            // deleted. After the rename above it no longer exists.
            if (tmpFile.exists())
            {
                FileUtils.deleteDirectory(tmpFile.getPath());
            }
            // On failure or cancel the destination is removed, including one that existed before
            // this call.
            if (!success && zipFile.exists())
            {
                FileUtils.deleteDirectory(localFilePath);
            }
            performFinish((int) _totalLoadedBytes, (int) _lengthOfFile, success);
        }
    }

	public String getTmpFile(@NonNull String url)
	{
		// The leading dot hides the entry, and it is the marker the merge loop uses to find where
		// the temporary part of a path ends.
		return "." + md5(url);
	}

	/**
	 * The byte count is integer-divided down to whole megabytes before comparing, so 1.5 MB counts
	 * as 1. An unknown length of 0 or -1 always passes.
	 */
	private void checkAvailableSpace(String outDir, int size) throws NotEnoughSpaceDiskException
	{
	    float megabytesAvailable = FileUtils.megabytesAvailable(outDir);
	    if (size / (1024 * 1024) > megabytesAvailable) {
	        throw new NotEnoughSpaceDiskException();
	    }
	}
	
	@Override
	public boolean writeDistantStream(@NonNull InputStream is,
			@NonNull String outDir, @Nullable String sousDossier)
			throws NotEnoughSpaceDiskException, IOException
	{
		checkAvailableSpace(outDir, (int)_lengthOfFile);
		ZipEntry entry = null;

		_zis = null;
		try
		{
			if (_automaticallyExtractZIP.get())
			{
				// On décompresse le flux
				// The head is marked so that a stream which is not a zip is saved from its start.
				is = new BufferedInputStream(is);
				is.mark(BUF_SIZE);
				_zis = new ZipInputStream(is);
				entry = _zis.getNextEntry();
				// No first entry means the stream is not a zip. Resetting to the mark replays the
				// bytes the zip reader consumed, so the plain-file path gets the whole stream.
				if (entry == null)
				{
					is.reset();
				}
			}

			// S'il y en a au moins une => c'est un .zip
			if (entry != null)
			{
				// The subfolder is used as a directory only for zips. For a plain file it becomes
				// the file name inside writeFile.
				if (!TextUtils.isEmpty(sousDossier))
				{
					outDir = outDir + File.separator + sousDossier;
				}
				File dir = new File(outDir);
				if (!dir.exists())
				{
					dir.mkdirs();
				}
				while (entry != null)
				{

					File entryFile = new File(outDir + File.separator
							+ entry.getName());
					// This rejects entries whose canonical path leaves the output folder, such as
					// "../x".
					ensureInsideDirectory(dir, entryFile);
					// Entries already on disk are not overwritten. The zip reader skips their data
					// when the next entry is fetched.
					if (!entryFile.exists())
					{
						// Entry sizes are passed so progress counts compressed bytes. getSize can
						// be -1 when the size is unknown, and writeFile then counts raw bytes.
						writeFile(_zis, outDir, entry.getName(),
								entry.isDirectory(), entry.getSize(),
								entry.getCompressedSize());
					}

					entry = _zis.getNextEntry();

					// Cancel is checked after each entry. Returning false makes downloadFile
					// delete the partial output.
					if (this.isCanceled())
					{
						return false;
					}
				}
			}
			else
			// Sinon c'est un fichier "normal"
			{
				writeFile(is, outDir, sousDossier, false);
			}
		}
		finally
		{
			// Closing the zip reader also closes the wrapped network stream. downloadFile closes
			// the stream again.
			FileUtils.closeQuietly(_zis);
		}

		// A cancel during a plain-file copy only breaks the loop in writeFile, so it is turned
		// into a false result here.
		if (this.isCanceled())
		{
			return false;
		}

		return true;
	}

	private static void ensureInsideDirectory(File baseDir, File target) throws IOException
	{
		String basePath = baseDir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		// The trailing separator stops a sibling such as "/out/dir2" from passing as inside
		// "/out/dir".
		String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!targetPath.equals(basePath) && !targetPath.startsWith(basePrefix))
		{
			throw new IOException("Zip entry outside of target directory: " + target.getPath());
		}
	}

	/**
	 * Single-file form: the download length stands for both sizes, so the ratio is 1 and bytes are
	 * counted as read.
	 */
	public void writeFile(InputStream is, String outDir, String sousDossier,
                          boolean isDir) throws IOException
	{
		writeFile(is, outDir, sousDossier, isDir, this._lengthOfFile,
				this._lengthOfFile);
	}

	/**
	 * A directory entry deletes any existing folder at that path and recreates it empty. A file
	 * entry creates its parent folders and overwrites the file.
	 */
	public void writeFile(InputStream is, String outDir, String sousDossier,
			boolean isDir, long unzippedSize, long zippedSize)
			throws IOException
	{
		String fileName = outDir + File.separator + sousDossier;
		BufferedOutputStream os = null;
		try
		{
			File out = new File(fileName);
			if (isDir)
			{
				if (out.exists())
				{
					FileUtils.deleteDirectory(out.getAbsolutePath());
				}
				if (!out.mkdirs())
				{
					throw new FileNotFoundException("Directory not found: "
							+ out.getAbsolutePath());
				}
			}
			else
			{
				File outParent = new File(out.getParent());
				if (!outParent.exists())
				{
					if (!outParent.mkdirs())
					{
						throw new FileNotFoundException("Directory not found: "
								+ outParent.getAbsolutePath());
					}
				}
			}

			if (!isDir)
			{
				int numRead;
				byte[] buf = new byte[BUF_SIZE];

				os = new BufferedOutputStream(new FileOutputStream(fileName));

				while ((numRead = is.read(buf)) > -1)
				{
					os.write(buf, 0, numRead);

					if (unzippedSize > 0)
					{
						// An entry of 1000 bytes unpacked and 250 compressed adds 400 * 250 / 1000
						// = 100 after reading 400 bytes. The arithmetic is done in long.
						_totalLoadedBytes += (numRead * zippedSize)
								/ unzippedSize;
					}
					else
					{
						_totalLoadedBytes += numRead;
					}

					// Pour ne pas que ce soit trop lourd de
					// faire
					// updater l'interface à chaque fois, je
					// n'envoie
					// de valeur que toute les *...*
					long nowTime = SystemClock.uptimeMillis();

					// Progress is sent only when more than PROGRESS_REFRESH_MIN_DELAY ms have
					// passed since the last callback.
					if (_lastProgressTime + PROGRESS_REFRESH_MIN_DELAY < nowTime)
					{
						// The percentage is whole by integer division, for example 500 of 2000
						// gives 25. It is 0 when the length is unknown.
						performProgress((int) _totalLoadedBytes,
								(int) _lengthOfFile, _lengthOfFile > 0
										? (_totalLoadedBytes * 100) / _lengthOfFile
										: 0);
						_lastProgressTime = SystemClock.uptimeMillis();
					}

					// Cancel stops the copy and leaves a partial file, which is still closed in
					// the finally block.
					if (this.isCanceled())
					{
						break;
					}
				}
			}
		}
		finally
		{
			FileUtils.closeQuietly(os);
		}
	}

	@Override
	public void addProgressListener(@NonNull ProgressListener progressListener)
	{
		if (progressListener != null)
		{
			_progressListeners.add(progressListener);
		}
	}
	
	@Override
	public void removeProgressListener(@NonNull ProgressListener progressListener)
	{
		if (progressListener != null) {
			_progressListeners.remove(progressListener);
		}
	}

	/**
	 * Same effect as removeProgressListener.
	 */
	public void removeListener(@NonNull ProgressListener progressListener)
	{
		if (progressListener != null)
		{
			_progressListeners.remove(progressListener);
		}
	}

	public void performStart(long lengthOfFile)
	{
		// Callbacks run on the thread that called downloadFile, over a snapshot of the
		// copy-on-write list.
		for (ProgressListener progressListener : _progressListeners)
		{
			progressListener.onStart(lengthOfFile);
		}
	}

	public void performFinish(int progress, int maxProgress, boolean isSuccess)
	{
		for (ProgressListener progressListener : _progressListeners)
		{
			progressListener.onFinish(progress, maxProgress, isSuccess);
		}
	}

	public void performProgress(int progress, int maxProgress,
			float percentageProgress)
	{
		for (ProgressListener progressListener : _progressListeners)
		{
			progressListener.onProgress(progress, maxProgress, percentageProgress);
		}
	}

	@Override
	public void cancel()
	{
		// Nothing shown clears this flag, so later downloads on the same instance also stop.
		_cancel.set(true);
	}

	@Override
	public boolean isCanceled()
	{
		return this._cancel.get();
	}

	public boolean isAutomaticallyExtractZIP()
	{
		return _automaticallyExtractZIP.get();
	}

	/**
	 * This is read at the start of each writeDistantStream call, so it must be set before
	 * downloadFile.
	 */
	public void setAutomaticallyExtractZIP(boolean isAutomaticallyExtractZIP)
	{
		this._automaticallyExtractZIP.set(isAutomaticallyExtractZIP);
	}
	
	/**
	 * A subclass's openInputStream may overwrite this value when it reads the content length.
	 */
	@Override
	public void setFileSize(long size)
	{
		this._lengthOfFile = size;
	}
}
