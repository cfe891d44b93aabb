package com.ralvavan.utils.web.stream;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.ralvavan.dp.connection.request.manager.RequestManager;
import com.ralvavan.framework.utils.net.BaseHttpFileDownloader;
import com.ralvavan.utils.web.stream.exception.NotInitializedException;
import com.ralvavan.utils.web.stream.model.FileHeader;
import com.ralvavan.utils.web.stream.util.ZaveStreamDownloadManager;
import com.ralvavan.utils.zave.ZaveFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.IOUtils;

/**
 * Manages reading a remote zave zip by byte ranges. Only one instance is held in _instance at a
 * time, and cancel() clears it.
 */
public class ZaveStreamManager {
	
	public static interface StreamProgressListener {
		public void onFileDownload(long progress);
	}
	
	public static interface StreamGlobalProgressListener {
		public void onFileDownload(long progress, long total);
	}

	private static ZaveStreamManager _instance;
	private static File _cacheDir;

	private ZaveFile _zaveFile;
	private ZaveStreamDownloadManager _downloadManager;
	private Context _context;
	private String _zaveDestination;
	private String _baseUrl;
	private String _url;
	private RemoteZip _zip;
	private boolean _streamable;
	private boolean _enableManager;
	private long _totalSize;
	private long _zaveSize;
	private StreamGlobalProgressListener _progressListener;

	/**
	 * Initialize a new ZaveStreamManager instance. Checks if the url is streamable (Accept-Ranges = bytes).
	 *
	 * @param context
	 * @param url
	 * @param zaveDestination
	 * @param enableManager
	 */
	private ZaveStreamManager(Context context, String url, String zaveDestination, boolean enableManager) {
		// Keeps the application context so the singleton does not hold on to an activity.
		_context = context.getApplicationContext();
		_zaveDestination = zaveDestination;
		_url = url;
		_baseUrl = url;

		// An empty url skips the HEAD request entirely, so a poor instance is never streamable and
		// never touches the network.
		_streamable = !url.isEmpty() && isStreamable(_url);
		_enableManager = enableManager;

		_totalSize = 0;
		_zaveSize = 0;
		_progressListener = null;

		_zaveFile = new ZaveFile(_zaveDestination, null);
		// A zave already marked downloaded stops here, so no download manager is created even when
		// enableManager is true.
		if (_zaveFile.isDownloaded()) {
			return;
		}

		try {
			// Returns null for an empty url, which ends construction for poor instances.
			RemoteZip remote = getRemoteZip();
			if (remote == null) {
				return;
			}
			// This must run after getRemoteZip(), because it reads the _zip that call creates.
			// Until then it returns 0.
			_totalSize = downloadedFileCompressedSize();

			// It equals the remote total only when every entry is already on disk. Any gap
			// restarts streaming instead of marking the zave downloaded. A central directory that
			// failed to load reads as sizes of 0, and marks nothing either.
			if (_totalSize != remote.getTotalSize()) {
				start();
			} else if (_zaveSize > 0) {
				_zaveFile.markAsDownloaded();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		if (enableManager) {
			initmanager();
		}
	}
	
	/** Determines if the url is streamable by checking the "Accept-Ranges" http header
	 * @param url
	 * @return true if the server accepts byte ranges, false otherwise or on error
	 */
	public static boolean isStreamable(String url) {
		try {
			return isAllowingRange(url);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private static boolean isAllowingRange(String url) throws IOException {
		OkHttpClient httpClient = new OkHttpClient();
		Request request = new Request.Builder()
				.url(url)
				.head()
				.build();

		Response response = httpClient.newCall(request).execute();
		if (!response.isSuccessful()) {
			IOUtils.closeQuietly(response);
			throw new IOException("Unexpected code " + response);
		}

		int contentLenght = Integer.valueOf(response.header("content-length", "0"));
		if (contentLenght <= 0) {
			IOUtils.closeQuietly(response);
		}

		boolean isAllowingRange = false;
		// The last check finds an accept-ranges header of value bytes in any letter case.
		isAllowingRange = response.header("Accept-Ranges", "none").equals("bytes");
		isAllowingRange = isAllowingRange ? isAllowingRange : response.header("accept-ranges", "none").equals("bytes");
		isAllowingRange = isAllowingRange ? isAllowingRange : response.headers().toString().toLowerCase().contains("accept-ranges: bytes");

		IOUtils.closeQuietly(response);
		return isAllowingRange;
	}

	/**
	 * Initialize a new ZaveStreamManager instance. Checks if the url is streamable (Accept-Ranges = bytes).<br>
	 * The new instance replaces any previous one.
	 *
	 * @param context
	 * @param url			: zave remote URL
	 * @param zaveDestination
	 * @param enableManager	: enable download manager and sqlite db
	 * @return {@link ZaveStreamManager}
	 */
	public static ZaveStreamManager initialize(Context context, String url, String zaveDestination, boolean enableManager) {
		// Always replaces the previous instance, unlike initializePoorInstance(), which keeps an
		// existing one.
		_instance = new ZaveStreamManager(context, url, zaveDestination, enableManager);

		return _instance;
	}

	/**
	 * Initialize a new poor ZaveStreamManager instance. It doesn't check if the url is streamable (Accept-Ranges = bytes) but the getZaveDestination(), getZaveId() and getUrl() will return empty String.<br>
	 * By calling this method, you MUST call ZaveStreamManager.getInstance().cancel() for the instance to become null and call the initializePoorInstance() again.
	 *
	 * @param context
	 * @return {@link ZaveStreamManager}
	 */
	public static ZaveStreamManager initializePoorInstance(Context context) {
		// An existing instance, poor or full, is returned unchanged. cancel() must clear it first
		// before a new poor one is created.
		if (_instance == null) {
			_instance = new ZaveStreamManager(context, "", "", false);
		}

		return _instance;
	}

	/** Gets the ZaveStreamManager instance
	 * @return _instance
	 * @throws NotInitializedException if ZaveStreamManager wasn't initialized
	 */
	public static ZaveStreamManager getInstance() throws NotInitializedException {
		if (_instance == null) {
			throw new NotInitializedException("ZaveStreamManager isn't initialized");
		}
		return _instance;
	}
	
	
	private void initmanager() {
		if (_enableManager) {
			// files.db is fetched and waited on before the download manager is built, so the
			// manager can read it from the start.
			this.blockingDownload(_zaveDestination + "/files.db");

			try {
				_downloadManager = new ZaveStreamDownloadManager(this);
				getRemoteZip().setObserver(_downloadManager);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
	}

	/** Start the strem manager
	 * @throws MalformedURLException
	 * @throws FileNotFoundException
	 */
	public void start() throws MalformedURLException, FileNotFoundException {
		if (!isStreamable()) {
			// not streamable we leave
			return;
		}

		// create destination dir
		createDestinationDir();

		// create a .streamable file
		createStreamableFile();
	}
	
	private void createDestinationDir() {
		File destDir = new File(_zaveDestination);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
	}
	
	private void createStreamableFile() {
		File streamFile = new File(_zaveDestination + File.separator + ".streamable");

		if (!streamFile.exists()) {
			try {
				streamFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/** Gets a file inputstream from the stream zip
	 * @param fileName
	 * @return the InputStream
	 */
	public InputStream getFile(String fileName) {
		return getFile(new File(fileName));
	}

	/** Gets a file inputstream from the stream zip
	 * @param file
	 * @return the InputStream
	 */
	public InputStream getFile(File file) {
		try {
			// A poor instance has no remote zip, so there is no stream to give.
			RemoteZip remoteZip = getRemoteZip();
			if (remoteZip == null) {
				return null;
			}
			// Each progress value is an increment. It is added to _totalSize and reported against
			// _zaveSize, the compressed total taken from the central directory.
			return remoteZip.getStream(file, new StreamProgressListener() {

				@Override
				public void onFileDownload(long progress) {
					_totalSize += progress;
					if (_progressListener != null) {
						_progressListener.onFileDownload(_totalSize, _zaveSize);
					}
				}
			});

		} catch (SocketTimeoutException exception) {
			Intent errorIntent = new Intent(RequestManager.INTENT_NAME_ERROR);
			errorIntent.putExtra(RequestManager.INTENT_TYPE_ERROR, exception);
			errorIntent.putExtra(RequestManager.INTENT_VOLLEY_ERROR, exception);
			LocalBroadcastManager.getInstance(_context).sendBroadcast(errorIntent);

		} catch (SocketException | UnknownHostException | InterruptedIOException error) {
			// connection problems are silently ignored

		} catch (IOException e) {
			Intent errorIntent = new Intent(RequestManager.INTENT_NAME_ERROR);
			errorIntent.putExtra(RequestManager.INTENT_TYPE_ERROR, e);
			errorIntent.putExtra(RequestManager.INTENT_VOLLEY_ERROR, e);
			LocalBroadcastManager.getInstance(_context).sendBroadcast(errorIntent);
		}

		return null;
	}

	public void markAsDownloaded() {
		_zaveFile.markAsDownloaded();
	}

	/** Download in the corresponding destination
	 * @param fileName
	 * @return the destination file
	 */
	public File blockingDownload(String fileName) {
		// The returned stream is discarded. The File is built from fileName whether or not getFile
		// succeeded.
		getFile(fileName);
		
		return new File(fileName);
	}
	
	public RemoteZip getRemoteZip() throws MalformedURLException {
		if (TextUtils.isEmpty(_url)) {
			return null;
		}
		// The zip is rebuilt whenever _url no longer matches the cached one.
		if (_zip == null) {
			_zip = new RemoteZip(_url, getZaveId(), _zaveDestination);
		} else if (!_zip.getUrl().equals(_url)) {
			_zip = new RemoteZip(_url, getZaveId(), _zaveDestination);
		}

		try {
			// Refreshed on every call, so _zaveSize follows the current zip's compressed total.
			_zaveSize = _zip.getZipModel().getCompressedSizeTotal();

		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return _zip;
	}
	
	/** Determines if the remote zip contains the filename
	 * @param fileName
	 * @return boolean
	 */
	public boolean remoteFileExists(String fileName) {
		if (!_streamable) {
			return false;
		}
		RemoteZip zip = null;
		try {
			zip = this.getRemoteZip();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		return zip.fileExists(fileName);
	}
	
	public boolean isRemoteDirectory(String fileName) {
		if (!_streamable) {
			return false;
		}
		RemoteZip zip = null;
		try {
			zip = this.getRemoteZip();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		return zip.isDirectory(fileName);
	}
	
	/** Return the filesize from the remote zave for the corresponding file or the local size if not streamable
	 * @param fileName 
	 * @return long size of the file
	 */
	public long getRemoteFileLength(String fileName) {
		if (!_streamable) {
			File file = new File(fileName);
			return file.length();
		}
		RemoteZip zip = null;
		try {
			zip = this.getRemoteZip();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		return zip.fileLength(fileName);
	}
	
	/** Gets the fileName as seen in the tmp folder
	 * @param fileName
	 * @return tmp File Name
	 */
	public String localFileExistsAsTmp(String fileName) {
		String tmpFilesPath = this.buildTmpPath();
		File tmpFile = new File(tmpFilesPath);
		String tmpName = null;

		// A missing tmp directory gives a null listing, and this returns null.
		if (tmpFile.listFiles() == null) {
			return null;
		}

		for(int i = 0; i < tmpFile.listFiles().length; i++) {
			File file = tmpFile.listFiles()[i];

			// The contains test already covers equality. When several entries match, the last one
			// in listing order wins.
			if (file.getPath().contains(fileName)) {
				tmpName = file.getPath();

			} else if (file.getPath().equals(fileName)) {
				tmpName = file.getPath();
			}
		}
		
		return tmpName;
	}
	
	/** Determines if the file exists as a tmp copy or in the remote zip
	 * @param fileName
	 * @return true if files exists, false otherwise
	 * @throws MalformedURLException
	 */
	public boolean tmpOrRemoteFileExists(String fileName) throws MalformedURLException {
		// remoteFileExists() returns false when not streamable, so only then does the tmp copy
		// decide.
		return remoteFileExists(fileName) || !TextUtils.isEmpty(localFileExistsAsTmp(fileName));
	}
	
	/** Verifies if all files exists for the corresponding zave
	 * @return ArrayList<String> notExistingFiles of File.getPath();
	 */
	public ArrayList<String> checkDownloadIntegrity() {
		RemoteZip zip;
		ArrayList<String> notExistingFiles = new ArrayList<String>();
		
		try {
			zip = this.getRemoteZip();
			List<FileHeader> zipHeaders = zip.getAllFilesHeader();
			
			for(int i = 0; i < zipHeaders.size(); i++) {
				FileHeader currentHeader = zipHeaders.get(i);
				// Directories are skipped. Entry names are resolved under _zaveDestination, the
				// same way the header reader keeps them free of ".." segments.
				if (!currentHeader.isDirectory()) {
					File toVerify = new File(_zaveDestination + File.separator + currentHeader.getFileName());
					
					if (!toVerify.exists()) {
						notExistingFiles.add(toVerify.getPath());
					}
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		return notExistingFiles;
	}

	/** Build the tmpPath with the corresponding hash
	 * @return String : tmpDir
	 */
	public String buildTmpPath() {
		String hash = BaseHttpFileDownloader.md5(_url);

		// For "/data/zaves/1234" this gives "/data/zaves/." + md5(_url), the temp folder of the
		// downloader; a destination without a separator, such as a poor instance's "", lies in ".".
		int lastIndex = _zaveDestination.lastIndexOf(File.separator);
		String simpleZaveDestination = lastIndex >= 0 ? _zaveDestination.substring(0, lastIndex) : ".";

		return simpleZaveDestination + File.separator + "." + hash;
	}

	public long downloadedFileCompressedSize() {
		long totalFileLenght = 0;
		try {
			List<FileHeader> zipHeaders = null;
			// Only entries whose file exists locally are counted, using their compressed size. For
			// example, entries of 100 and 250 bytes with only the second on disk give 250.
			if (_zip != null && _zip.getZipModel() != null) {
				zipHeaders = _zip.getZipModel().getLocalFileHeaderList();
			}

			if (zipHeaders == null) {
				return 0;
			}

			for(int i = 0; i < zipHeaders.size(); i++) {
				FileHeader currentHeader = zipHeaders.get(i);
				File toVerify = new File(_zaveDestination + File.separator + currentHeader.getFileName());
				if (toVerify.exists()) {
					totalFileLenght += currentHeader.getCompressedSize();
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		return totalFileLenght;
	}

	public void notifyProgress() {
		if (_progressListener != null) {
			_progressListener.onFileDownload(_totalSize, _zaveSize);
		}
	}

	/** Cancel the current stream and the stream manager, destroying the references
	 */
	public void cancel() {
		this.cancelManager();
		_downloadManager = null;
		_zip = null;
		_progressListener = null;

		// Clearing the singleton lets initialize() or initializePoorInstance() create a fresh one.
		_instance = null;
	}

	/** Cancel the current stream manager
	 */
	public void cancelManager() {
		if (_downloadManager != null) {
			_downloadManager.cancel();
		}
	}
	
	public String getZaveDestination() {
		return _zaveDestination;
	}
	
	public String getUrl() {
		return _url;
	}
	
	public boolean isStreamable() {
		return _streamable;
	}
	
	public String getZaveId() {
		// The last "/" segment: "/sdcard/zaves/1234" gives "1234", and an empty destination gives
		// "".
		String[] zaveDestinationSplit = _zaveDestination.split("/");
		return zaveDestinationSplit[zaveDestinationSplit.length - 1];
	}
	
	public Context getContext() {
		return _context;
	}
	
	public ZaveStreamDownloadManager getDownloadManager() {
		return _downloadManager;
	}

	public void setGlobalProgressListener(StreamGlobalProgressListener listener) {
		// The listener must not be null. It is called at once with the current totals.
		_progressListener = listener;
		_progressListener.onFileDownload(_totalSize, _zaveSize);
	}

	public void setProgressFinish() {
		if (_progressListener != null) {
			// 1 of 1 reports completion no matter what the byte totals are.
			_progressListener.onFileDownload(1, 1);
		}
	}
	
}
