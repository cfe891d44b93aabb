/*
 * Opens downloads through a single OkHttp client shared by all instances, with 20 second connect
 * and read timeouts. The body stream is returned only for status 200, and the response is closed
 * on any failure. downloadFile closes the body after the base download finishes or throws,
 * releasing the connection.
 */
package com.ralvavan.framework.utils.net;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.framework.utils.io.IOUtils;
import com.ralvavan.framework.utils.net.exceptions.HttpException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpDownloadUtils extends BaseHttpFileDownloader
{
    ResponseBody _responseBody;
    
    /**
     * The client is static, so every instance shares its connection pool and timeouts.
     */
    static OkHttpClient _client = new OkHttpClient.Builder().connectTimeout(20, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build();
    
    public OkHttpDownloadUtils()
    {
        super();
        
        // This replaces the list the base constructor already created. No listener can exist yet,
        // so nothing is lost.
        _progressListeners = new CopyOnWriteArrayList<ProgressListener>();
    }
    
    public static OkHttpClient getOkHttpClient()
    {
        return _client;
    }

    @Override
    public InputStream openInputStream(@NonNull String urlString) throws HttpException, IOException {
        // _lengthOfFile is not reset here. When the body has no length, it keeps its earlier
        // value, such as -1 or one given to setFileSize.
        _totalLoadedBytes = 0;
        Response response = null;
        try {
            Request request = new Request.Builder().url(urlString).build();
            response = _client.newCall(request).execute();
            _responseBody = response.body();
            // A missing body or any status other than 200 becomes an HttpException carrying the
            // status code.
            if (_responseBody != null && response.code() == HttpURLConnection.HTTP_OK) {
                final long length = _responseBody.contentLength();
                if (length > 0)
                {
                    _lengthOfFile = length;
                }
                // The stream stays tied to _responseBody, which remains open until the finally
                // block in downloadFile.
                return _responseBody.byteStream();
            } else {
                throw new HttpException(response.code());
            }
        } catch (Exception e) {
            // The response is closed on every error here, including the HttpException thrown just
            // above, and the error is rethrown.
            IOUtils.closeQuietly(response);
            throw e;
        }
    }
    
    @Override
    public void downloadFile(@NonNull String url, @NonNull String localPath,
            @Nullable String destinationFolder) throws Exception
    {
        try 
        {
            super.downloadFile(url, localPath, destinationFolder);

        } finally {
            if (_responseBody != null)
            {
                _responseBody.close();
                // Clearing the field keeps a later call from closing the same body again.
                _responseBody = null;
            }
        }
    }
    
    @Override
    public void cancel()
    {
        // This only flips false to true. The flag is never reset, so a cancelled instance stays
        // cancelled.
        _cancel.compareAndSet(false, true);
    }
}
