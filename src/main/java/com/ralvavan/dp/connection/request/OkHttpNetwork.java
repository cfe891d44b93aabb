/*
 * Implements Volley's Network by running each request synchronously over OkHttp on the calling
 * thread. It copies the request's headers, posts the body when there is one, and derives a client
 * whose connect and read timeouts equal the request's timeout. The result is then mapped to
 * Volley's types: status 500 and above becomes ServerError, 400 to 499 ClientError, a socket
 * timeout TimeoutError, and any other I/O failure NoConnectionError.
 */
package com.ralvavan.dp.connection.request;

import com.android.volley.AuthFailureError;
import com.android.volley.ClientError;
import com.android.volley.Header;
import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the queue's requests with OkHttp (Volley's own http stacks need the Apache http classes),
 * within each request's timeout.
 */
public class OkHttpNetwork implements Network {

    /**
     * Base client; each call derives from it with newBuilder, which shares its connection pool and
     * dispatcher.
     */
    private final OkHttpClient _client = new OkHttpClient();

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        // Start time, used for the network time recorded in the response.
        long start = System.currentTimeMillis();
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        byte[] body = request.getBody();
        // Without a body the builder keeps OkHttp's default method, GET.
        if (body != null) {
            builder.post(RequestBody.create(MediaType.parse(request.getBodyContentType()), body));
        }
        // For a CCRequest this is the retry policy's TIMEOUT_MS, 10000 by default, so the connect
        // phase and the read phase each get 10 s.
        int timeout = request.getTimeoutMs();
        OkHttpClient client = _client.newBuilder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();
        // Try-with-resources closes the response and its body.
        try (Response response = client.newCall(builder.build()).execute()) {
            List<Header> headers = new ArrayList<Header>();
            for (String name : response.headers().names()) {
                for (String value : response.headers(name)) {
                    headers.add(new Header(name, value));
                }
            }
            // The whole body is read into memory before the status is checked, so a ServerError or
            // ClientError still carries the body and headers.
            NetworkResponse networkResponse = new NetworkResponse(response.code(), response.body().bytes(), false, System.currentTimeMillis() - start, headers);
            if (response.code() >= 500) {
                throw new ServerError(networkResponse);
            }
            if (response.code() >= 400) {
                throw new ClientError(networkResponse);
            }
            return networkResponse;
        } catch (SocketTimeoutException e) {
            throw new TimeoutError();
        } catch (IOException e) {
            throw new NoConnectionError(e);
        }
    }
}
