/*
 * Reads a ZIP archive over HTTP without downloading all of it. A HEAD request gives the file
 * length, then ranged requests walk backward from the end of the file until the
 * end-of-central-directory record parses. The central directory is then fetched, parsed into a
 * ZipModel, serialized to a cache file under the destination folder and reused on later runs.
 * getZipModel keeps the model in a field, and the lookup methods turn a local path into an entry
 * name by dropping everything up to the zave id segment. Single entries are fetched by a Range
 * starting at their local header offset and read with ZipInputStream, either asynchronously into
 * files or synchronously as a stream.
 */
package com.ralvavan.utils.web.stream;

import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.debug.DebugUtils;
import com.ralvavan.utils.web.stream.exception.ZipException;
import com.ralvavan.utils.web.stream.model.EndCentralDirRecord;
import com.ralvavan.utils.web.stream.model.FileHeader;
import com.ralvavan.utils.web.stream.model.HeaderByteReader;
import com.ralvavan.utils.web.stream.model.ZipModel;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.IOUtils;

/**
 * Although it extends Observable, progress goes straight to the one Observer set by setObserver,
 * through direct update calls in getStream.
 */
public class RemoteZip extends Observable {

    public static int ID = 0;
    /**
     * Chunk sizes for the backward search of the file tail, indexed by bytesSizeIndex in
     * findCentralDirectory; the first search uses the 256 entry.
     */
    int fetchBytesSize[] = {256, 1024, 65_536};
    /**
     * Created lazily by getOkHttpClient and shared by every instance.
     */
    private static OkHttpClient _okHttpClient = null;
    /**
     * Set from the HEAD content-length only when the model is not loaded from the cache file, so
     * it stays 0 after a cache hit.
     */
    private int _fileLength = 0;
    private String _url = null;
    private ZipModel _zipModel = null;
    private Observer _obs;
    private String _zaveId = null;
    /**
     * Cache file for the serialized ZipModel, read by loadZipModel and written by saveZipModel.
     */
    private String _centralDirectoryPath = null;
    private String _zaveDestination = null;

    /**
     * Does no I/O; network and disk work start with the first getZipModel call.
     */
    public RemoteZip(String url, String zaveId, @NonNull String zaveDestination) {

        _zaveId = zaveId;
        _url = url;
        _zaveDestination = zaveDestination;
        _centralDirectoryPath = _zaveDestination + "/.centralDirectory";
    }

    /**
     * In emulate mode the read, write and connect timeouts are all set to STREAMING_ERROR_TIMEOUT
     * milliseconds; otherwise OkHttp defaults apply.
     */
    public static OkHttpClient getOkHttpClient() {
        if (_okHttpClient == null) {
            if (DebugUtils.STREAMING_EMULATE_ENABLE) {
                _okHttpClient = new OkHttpClient().newBuilder()
                        .readTimeout(DebugUtils.STREAMING_ERROR_TIMEOUT, TimeUnit.MILLISECONDS)
                        .writeTimeout(DebugUtils.STREAMING_ERROR_TIMEOUT, TimeUnit.MILLISECONDS)
                        .connectTimeout(DebugUtils.STREAMING_ERROR_TIMEOUT, TimeUnit.MILLISECONDS)
                        .build();
            } else {
                _okHttpClient = new OkHttpClient();
            }
        }

        return _okHttpClient;
    }

    /**
     * Sends a HEAD request. A non-success status throws IOException, and a missing header falls
     * back to "0", which throws ZipException. The value is parsed as an int, so a length beyond
     * int range makes Integer.valueOf throw NumberFormatException. The response is closed in the
     * finally block on every path.
     */
    private int getContentLength() throws IOException {
        final Request request = new Request.Builder()
                .url(_url)
                .head()
                .build();

        Response response = null;
        try {
            response = getOkHttpClient().newCall(request).execute();
            if (!response.isSuccessful()) throw new IOException(
                    "Unexpected code " + response);

            int contentLength = Integer.valueOf(response.header("content-length", "0"));

            if(contentLength <= 0) {
                throw new ZipException("Invalid File");
            }

            return contentLength;

        } finally {
            IOUtils.closeQuietly(response);
        }
    }

    /**
     * Returns the cached model from disk when present; otherwise fetches the tail of the file,
     * parses the end record, fetches the central directory, parses it and saves it to the cache
     * file before returning.
     */
    public ZipModel findCentralDirectory() throws IOException {

        ZipModel centralDirectory = loadZipModel();

        if(centralDirectory != null) {
            return centralDirectory;
        }

        _fileLength = getContentLength();

        // 22 is the minimum size of the end of central directory record
        int bytesFetched = Math.max(0, _fileLength - fetchBytesSize[0] - 22);

        // HTTP Range ends are inclusive and _fileLength is one past the last byte index, so the
        // first range reaches the end of the file. Example: length 10000 gives bytes=9722-10000.
        int range_start = bytesFetched, range_end = _fileLength;

        int bytesSizeIndex = 0;

        boolean hasError = true;

        // Accumulates every fetched chunk. Each new chunk lies earlier in the file and is written
        // before the old bytes, so the buffer always covers range_start through the end of the
        // file.
        byte[] bytes = null;

        EndCentralDirRecord endCentralDirRecord = null;

        // Fetch ever larger chunks backwards from the end of the file until the end record is found
        while (hasError) {

            Request request = new Request.Builder()
                    .url(_url)
                    .header("Range", "bytes=" + range_start + "-" + range_end)
                    .build();

            Response response = null;
            ByteArrayOutputStream outputStream = null;
            ByteArrayInputStream byteArrayInputStream = null;
            try {

                response = getOkHttpClient().newCall(request).execute();

                // The status code is not checked here; a bad body simply fails to parse in the
                // reader.
                byte content[] = response.body().bytes();
                outputStream = new ByteArrayOutputStream();
                outputStream.write(content);

                if(bytes != null) {
                    outputStream.write(bytes);
                }

                bytes = outputStream.toByteArray();

                byteArrayInputStream = new ByteArrayInputStream(bytes);

                HeaderByteReader headerByteReader = new HeaderByteReader(byteArrayInputStream, bytes.length, _fileLength);
                endCentralDirRecord = headerByteReader.readEndOfCentralDirectoryRecord();

                // The loop ends only when the end record parses; any other outcome throws out of
                // the method.
                hasError = false;

            } catch (ZipException z) {

                // Code 7: end record not in the fetched bytes yet, so widen the range
                if(z.getCode() != 7) {
                    z.printStackTrace();
                    throw z;
                }

                // Chunk sizes grow 256, 1024, then 65536. The reader scans only the last 3000
                // bytes, so once the whole file or a 65536 chunk is fetched, more cannot help.
                if (range_start <= 0 || bytesSizeIndex == fetchBytesSize.length - 1) {
                    throw z;
                }
                if(bytesSizeIndex < fetchBytesSize.length - 1) {
                    bytesSizeIndex++;
                }

                // Step back to just before the current start so that the inclusive ranges do not
                // overlap. Example: with start 9722 and index now 1, the next range is 8697-9721;
                // one more failure gives 0-8696, and a third failure throws. So at most three
                // range requests are made.
                range_end = range_start - 1;
                range_start = Math.max(0, range_end - fetchBytesSize[bytesSizeIndex]);


            } finally {
                IOUtils.closeQuietly(outputStream);
                IOUtils.closeQuietly(byteArrayInputStream);
                IOUtils.closeQuietly(response);
            }
        }

        // The central directory is read from this offset up to the end of the file, which includes
        // the end record already held.
        long startOffsetCentralDir = endCentralDirRecord.getOffsetOfStartOfCentralDir();

        ByteArrayOutputStream outputStream = null;
        ByteArrayInputStream byteArrayInputStream = null;

        ZipModel zipModel = null;
        try {

            outputStream = new ByteArrayOutputStream();

            // When the directory starts before the bytes already held, only the gap from the
            // offset to range_start minus 1 is fetched and placed in front of them. Otherwise the
            // held buffer is cut at the offset: with range_start 9722 and offset 9800, the first
            // 78 bytes are skipped.
            if(startOffsetCentralDir < range_start) {

                Request request = new Request.Builder()
                        .url(_url)
                        .header("Range", "bytes=" + startOffsetCentralDir + "-" + (range_start - 1))
                        .build();

                Response response = null;
                try {
                    response = getOkHttpClient().newCall(request).execute();
                    outputStream.write(response.body().bytes());
                    if(bytes != null) {
                        outputStream.write(bytes);
                    }
                } finally {
                    IOUtils.closeQuietly(response);
                }

            } else {
                outputStream.write(bytes, (int) (startOffsetCentralDir - range_start), bytes.length - ((int) (startOffsetCentralDir - range_start)));
            }

            // The buffer now starts exactly at the central directory's first header and runs to
            // the end of the file.
            bytes = outputStream.toByteArray();

            byteArrayInputStream = new ByteArrayInputStream(bytes);

            HeaderByteReader headerByteReader = new HeaderByteReader(byteArrayInputStream, bytes.length, _fileLength);
            zipModel = headerByteReader.readAllHeaders();

        } finally {
            IOUtils.closeQuietly(byteArrayInputStream);
            IOUtils.closeQuietly(outputStream);
        }

        // Only a fully parsed model reaches this point and is written to the cache, so the next
        // findCentralDirectory call can skip the network.
        saveZipModel(zipModel);
        return zipModel;
    }

    /**
     * Returns null when the cache file is absent or its class cannot be resolved. Other read
     * errors, such as a corrupted file, propagate as IOException to findCentralDirectory rather
     * than causing a refetch.
     */
    private ZipModel loadZipModel() throws IOException {

        File file = new File(_centralDirectoryPath);

        if (file.exists()) {

            ObjectInputStream objectInputStream = null;
            try {
                objectInputStream = new ObjectInputStream(new FileInputStream(file));
                return (ZipModel) objectInputStream.readObject();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(objectInputStream);
            }
        }

        return null;
    }

    /**
     * Creates the destination folder if needed and overwrites any existing cache file.
     */
    private void saveZipModel(ZipModel zipModel) throws IOException {

        ObjectOutputStream objectOutputStream = null;
        try {
            File file = new File(_zaveDestination);
            if (!file.exists()) {
                file.mkdirs();
            }

            objectOutputStream = new ObjectOutputStream(new FileOutputStream(_centralDirectoryPath));
            objectOutputStream.writeObject(zipModel);

        } finally {
            IOUtils.closeQuietly(objectOutputStream);
        }
    }

    /**
     * A null or empty filename extracts every entry; otherwise each header whose name equals it
     * exactly. getZipModel may make blocking network calls on the calling thread, and any failure
     * there goes to callback.onFailure. File entries download asynchronously, so this returns
     * before they finish, and no callback fires when no name matches.
     */
    public void extract(final String filename, final String outputPath,  final ExtractCallback callback) {

        try {

            getZipModel();

            if (_zipModel == null || _zipModel.getCentralDirectory() == null) {
                throw new ZipException("Invalid Zip");
            }

            for (FileHeader fileHeader : _zipModel.getCentralDirectory().getFileHeaders()) {
                if (!TextUtils.isEmpty(filename)) {
                    if (fileHeader.getFileName().equals(filename)) {
                        extract(fileHeader, outputPath, callback);
                    }
                } else {
                    extract(fileHeader, outputPath, callback);
                }
            }

        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure(e);
            }
        }
    }

    /**
     * Uses the _zipModel field, so getZipModel must have loaded it first. Exceptions are routed to
     * the callback instead of being thrown.
     */
    public void extract(FileHeader fileHeader, String outputPath,  ExtractCallback callback) {

        try {
            unzip(_zipModel, fileHeader, outputPath, callback);
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure(e);
            }
        }
    }

    public void extractAll(final String outputPath, final ExtractCallback callback) {
        // The cast selects the String overload; null means every entry.
        extract((String) null, outputPath, callback);
    }

    /**
     * Directory entries are created synchronously and report no success callback; an empty name is
     * ignored. A file entry is requested from its local header offset to the end of the file.
     * ZipInputStream stops at the end of that first entry, and closing the response in finally
     * ends the download there.
     */
    public void unzip(ZipModel zipModel,
                      final FileHeader fileHeader,
                      final String outputPath,
                      final ExtractCallback callback)
            throws IOException, ZipException {

        if(fileHeader.isDirectory()) {

            try {

                String fileName = fileHeader.getFileName();

                if (TextUtils.isEmpty(fileName)) {
                    return;
                }

                // resolveEntry throws ZipException when the name resolves outside outputPath.
                File outputFile = resolveEntry(outputPath, fileName);

                if (!outputFile.exists()) {
                    outputFile.mkdirs();
                }

            } catch (Exception e) {
                throw e;
            }

        } else {

            final Request request = new Request.Builder()
                    .url(_url)
                    .header("Range", "bytes=" + fileHeader.getOffsetLocalHeader() + "-")
                    .build();

            // OkHttp runs these callbacks on its own dispatcher threads, not on the caller's
            // thread.
            getOkHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.d("Debug", "onFailure: " + e.getMessage());
                    if (callback != null) {
                        callback.onFailure(e);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    ZipInputStream zipInputStream = null;
                    try {
                        InputStream inputStream = response.body().byteStream();
                        zipInputStream = new ZipInputStream(inputStream);

                        // The entry name comes from the local header in the downloaded bytes, not
                        // from the central directory header. A null entry makes getName throw, and
                        // the catch below reports that to the callback.
                        ZipEntry zipEntry = zipInputStream.getNextEntry();
                        zipEntry.getName();
                        File entryFile = resolveEntry(outputPath, zipEntry.getName());
                        File parentDir = new File(entryFile.getParent());

                        if (!parentDir.exists() && !parentDir.mkdirs()) {
                            throw new FileNotFoundException("Directory not found: "+parentDir.getAbsolutePath());
                        }

                        // This path has the same text that resolveEntry checked, so the write
                        // stays inside outputPath.
                        writeFile(zipInputStream, outputPath + "/" + zipEntry.getName());
                        if (callback != null) {
                            callback.onSuccess(entryFile.getAbsolutePath());
                        }

                    } catch (Exception e) {
                        if (callback != null) {
                            callback.onFailure(e);
                        }

                    } finally {
                        // currentThreadTimeMillis measures this thread's CPU time, so the log
                        // shows the CPU cost of closing the response.
                        long start = SystemClock.currentThreadTimeMillis();
                        IOUtils.closeQuietly(response);
                        Log.d("Debug", "Close: " + fileHeader.getFileName() + " " + (SystemClock.currentThreadTimeMillis() - start));
                    }
                }
            });
        }
    }

    /**
     * Both paths are canonicalized, and the target must equal the base or lie under it with a
     * trailing separator. Example: outputPath /data/out with entry ../x resolves to /data/x, which
     * does not start with /data/out/, so ZipException is thrown. The returned File is the
     * non-canonical target.
     */
    private static File resolveEntry(String outputPath, String entryName) throws IOException {
        File base = new File(outputPath + "/").getCanonicalFile();
        File target = new File(outputPath + "/" + entryName);
        String basePath = base.getPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        String targetPath = target.getCanonicalPath();
        if (!targetPath.startsWith(basePath) && !targetPath.equals(base.getPath())) {
            throw new ZipException("Invalid entry: " + entryName);
        }
        return target;
    }

    /**
     * Loads the model on a new thread and joins it, so the caller blocks, but the network work
     * never runs on the caller's thread. On IOException the list stays empty. If the join is
     * interrupted it returns at once, and the list may still be empty.
     */
    public ArrayList<FileHeader> getAllFilesHeader() {

        final ArrayList<FileHeader> fileHeaders = new ArrayList<>();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    fileHeaders.addAll(getZipModel().getCentralDirectory().getFileHeaders());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return fileHeaders;
    }

    /**
     * Returns an empty map if loading the model fails, as getAllFilesHeader returns an empty list.
     */
    public Map<String, FileHeader> getMappedFilesHeader() {

        // getZipModel runs on the calling thread here, not on a worker.
        Map<String, FileHeader> fileHeaders = Collections.emptyMap();
        try {
            fileHeaders = getZipModel().getMappedFileHeaders();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return fileHeaders;
    }

    /**
     * Memoizes the model in _zipModel. The first call loads it from the cache file or the network;
     * later calls return the same object.
     */
    public ZipModel getZipModel() throws IOException {

        if (_zipModel != null) {
            return _zipModel;
        }

        _zipModel = findCentralDirectory();
        return _zipModel;
    }

    public ReadAndWriteInputStream getStream(File file, ZaveStreamManager.StreamProgressListener listener) throws IOException {
        return getStream(file.getPath(), listener);
    }

    /**
     * Tells the observer false first, then true. On the main looper, true is sent after the worker
     * finishes, and a null stream becomes IOException. Off the main thread, true is sent before
     * the request, and callInputStream's null result is returned as is.
     */
    public ReadAndWriteInputStream getStream(String pathFile, ZaveStreamManager.StreamProgressListener listener) throws IOException {

        if(_obs != null) {
            _obs.update(this, false);
        }

        // Network calls are not allowed on the main thread, so run the request on a worker and wait for it
        if (Looper.myLooper() == Looper.getMainLooper()) {

            StreamThread streamThread = new StreamThread(pathFile, listener);
            streamThread.start();

            try {
                streamThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if(_obs != null) {
                _obs.update(this, true);
            }

            ReadAndWriteInputStream stream = streamThread.getInputStream();

            if (stream == null) {
                throw new IOException("Stream remote zip request error");
            }

            return stream;
        }

        if(_obs != null) {
            _obs.update(this, true);
        }

        return callInputStream(pathFile, listener);
    }

    /**
     * An endOffset of 0 or less leaves the range open-ended, so offset 100 with endOffset 0 sends
     * bytes=100-. The response is not closed here; closing the returned stream closes the body. If
     * the emulated sleep is interrupted, null is returned.
     */
    public ZipInputStream getStream(long offset, long endOffset) throws IOException {

        if (DebugUtils.STREAMING_EMULATE_ENABLE) {
            if (DebugUtils.isStreamingRandom()) {
                throw new IOException("Emulated random error form debugActivity");
            }
        }

        String offSetEndRange = "";

        if(endOffset > 0) {
            offSetEndRange = offSetEndRange + endOffset;
        }

        final Request request = new Request.Builder()
                .url(_url)
                .header("Range", "bytes=" + offset + "-" + offSetEndRange)
                .build();

        ZipInputStream zipInputStream = null;
        try {

            Response response = getOkHttpClient().newCall(request).execute();

            if (DebugUtils.STREAMING_EMULATE_ENABLE) {
                Thread.sleep(DebugUtils.STREAMING_EMULATE_DELAY);
            }

            zipInputStream = new ZipInputStream(response.body().byteStream());

            // Moves the stream to the first entry's data, so reads return that entry's
            // decompressed bytes.
            zipInputStream.getNextEntry();
        } catch (IOException e) {
            throw e;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return zipInputStream;
    }

    /**
     * Same as the offset overload, but the range runs from the local header of from to the local
     * header offset of to, or to the end of the file when to is null.
     */
    public ZipInputStream getStream(FileHeader from, FileHeader to) throws IOException {

        if (DebugUtils.STREAMING_EMULATE_ENABLE) {
            if (DebugUtils.isStreamingRandom()) {
                throw new IOException("Emulated random error form debugActivity");
            }
        }

        String offSetEndRange = "";

        if(to != null) {
            offSetEndRange = offSetEndRange + to.getOffsetLocalHeader();
        }

        final Request request = new Request.Builder()
                .url(_url)
                .header("Range", "bytes=" + from.getOffsetLocalHeader() + "-" + offSetEndRange)
                .build();

        ZipInputStream zipInputStream = null;
        try {

            Response response = getOkHttpClient().newCall(request).execute();

            if (DebugUtils.STREAMING_EMULATE_ENABLE) {
                Thread.sleep(DebugUtils.STREAMING_EMULATE_DELAY);
            }

            zipInputStream = new ZipInputStream(response.body().byteStream());

            zipInputStream.getNextEntry();
        } catch (IOException e) {
            throw e;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return zipInputStream;
    }

    /**
     * Directory entries carry a trailing separator in the map, so both forms of the name are
     * tried.
     */
    public boolean fileExists(String pathFile) {

        String filename = buildFileName(pathFile);

        Map<String, FileHeader> fileHeaders = getMappedFilesHeader();

        if (fileHeaders.keySet().contains(filename) || fileHeaders.keySet().contains(filename + File.separator)) {
            return true;
        }


        return false;
    }

    public boolean isDirectory(String pathFile) {

        String filename = buildFileName(pathFile);

        Map<String, FileHeader> fileHeaders = getMappedFilesHeader();

        FileHeader fileHeader = fileHeaders.get(filename);

        if(fileHeader == null) {
            fileHeader = fileHeaders.get(filename + File.separator);
        }

        // False when neither form of the name is present.
        return fileHeader != null && fileHeader.isDirectory();
    }

    /**
     * Returns the uncompressed size from the central directory, without any download.
     */
    public long fileLength(String pathFile) {

        String filename = buildFileName(pathFile);

        Map<String, FileHeader> fileHeaders = getMappedFilesHeader();

        FileHeader fileHeader = fileHeaders.get(filename);

        if(fileHeader == null) {
            fileHeader = fileHeaders.get(filename + File.separator);
        }

        // 0 when neither form of the name is present, as File.length gives for a missing file.
        return fileHeader != null ? fileHeader.getUncompressedSize() : 0;
    }

    /**
     * Copies into a file named outputPath plus "_tmp" and renames it only after the whole stream
     * is read, so a failed read never leaves a partial file under the final name. The input stream
     * is left open for the caller.
     */
    public void writeFile(InputStream in, String outputPath) throws IOException {

        BufferedOutputStream bos = null;
        File f = new File(outputPath + "_tmp");

        try {

            int len;
            byte[] buff = new byte[4096];
            bos = new BufferedOutputStream(new FileOutputStream(f));

            while ((len = in.read(buff)) > -1) {
                bos.write(buff, 0, len);
            }

            f.renameTo(new File(outputPath));

        } finally {
            IOUtils.closeQuietly(bos);
        }
    }

    // Returns the part of the path after the zave id segment, i.e. the entry name inside the zip
    private String buildFileName(String pathFile) {

        // Example: with _zaveId "abc", "/data/abc/img/a.png" splits to "", "data", "abc", "img",
        // "a.png"; indexBundle is 2, giving "img/a.png". When no segment matches, indexBundle
        // stays 0 and only the first segment is dropped. The first match wins when the id appears
        // twice.
        String[] split = TextUtils.split(pathFile, File.separator);

        int indexBundle = 0;
        for (int index = 0; index < split.length; index++) {
            if (split[index].trim().equals(_zaveId)) {
                indexBundle = index;
                break;
            }
        }

        String fileName = "";

        for (int index = indexBundle + 1; index < split.length; index++) {
            if (!fileName.isEmpty()) {
                fileName += File.separator;
            }
            fileName += split[index];
        }

        return fileName;
    }

    /**
     * Matches only the exact entry name, without the trailing-separator form. It returns null when
     * the entry is absent or when ZipException or FileNotFoundException is raised, since those are
     * only printed. The listener is called with the compressed size only after the stream opens,
     * so it must be non-null whenever the entry exists.
     */
    private ReadAndWriteInputStream callInputStream(String pathFile, ZaveStreamManager.StreamProgressListener listener) throws IOException {

        ReadAndWriteInputStream inputStream = null;
        try {

            String filename = buildFileName(pathFile);

            getZipModel();

            if (_zipModel == null || _zipModel.getCentralDirectory() == null) {
                throw new ZipException("Invalid Zip");
            }

            Map<String, FileHeader> mappedFilesHeader = getMappedFilesHeader();

            FileHeader fileHeader = mappedFilesHeader.get(filename);

            if (fileHeader != null) {

                ZipInputStream zipInputStream = null;
                zipInputStream = getStream(fileHeader.getOffsetLocalHeader(), fileHeader.getEndOffsetLocalHeader());
                inputStream = new ReadAndWriteInputStream(zipInputStream, pathFile);
                listener.onFileDownload(fileHeader.getCompressedSize());
            }
        } catch (ZipException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return inputStream;
    }

    /**
     * Sums compressed sizes, which is the byte count that downloading every entry would fetch. It
     * blocks through getAllFilesHeader and gives 0 when the model fails to load.
     */
    public long getTotalSize() {

        ArrayList<FileHeader> allFilesHeader = getAllFilesHeader();

        long total = 0;

        for (FileHeader fileHeader : allFilesHeader) {
            total += fileHeader.getCompressedSize();
        }

        return total;
    }

    public String getUrl() {
        return _url;
    }

    /**
     * Only one observer is kept; a later call replaces the earlier one.
     */
    public void setObserver(Observer observer) {
        _obs = observer;
    }

    /**
     * On file entries both methods are called from OkHttp threads; failures before a download
     * starts arrive on the caller's thread.
     */
    public interface ExtractCallback {
        void onSuccess(String filePath);

        void onFailure(Exception e);
    }

    /**
     * Runs callInputStream off the main thread for getStream. The caller reads the result after
     * join, which makes the field write visible, and an IOException leaves the result null.
     */
    private class StreamThread extends Thread {

        private String _pathFile = null;
        private ZaveStreamManager.StreamProgressListener _listener = null;
        private ReadAndWriteInputStream _inputStream = null;

        public StreamThread(String pathFile, ZaveStreamManager.StreamProgressListener listener) {
            _pathFile = pathFile;
            _listener = listener;
        }

        @Override
        public void run() {

            try {

                _inputStream = callInputStream(_pathFile, _listener);

            } catch (IOException e) {
                _inputStream = null;
            }
        }

        public ReadAndWriteInputStream getInputStream() {
            return _inputStream;
        }
    }


}
