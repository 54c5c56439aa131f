/*
 * Sends one HTTP GET per instance. The constructor builds the URL with withQuery, runs get on a
 * new thread, and posts exactly one callback to the main looper. Any IOException or
 * RuntimeException, including one thrown for a non-2xx status, leaves the result null and becomes
 * onGetRequestError.
 */
package com.taltator.addapptr.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.taltator.addapptr.module.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * An HTTP GET that starts on a background thread as soon as it is made. The body of a 2xx answer,
 * or the error, goes to the listener on the main thread. Query parameters with a null value are
 * left out.
 */
public class GetRequest {

    public interface GetRequestListener {
        void onGetRequestResponse(String result);

        void onGetRequestError();
    }

    public GetRequest(final String url, final Map<String, String> params, final GetRequestListener listener,
                      final int connectionTimeout, final int readTimeout) {
        // The handler is created on the calling thread but bound to the main looper, so callbacks
        // reach the main thread whichever thread made the request.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                try {
                    result = get(withQuery(url, params), connectionTimeout, readTimeout);
                } catch (IOException | RuntimeException e) {
                    if (Logger.isLoggable(Log.DEBUG)) {
                        Logger.d(GetRequest.this, "GET " + url + " failed: " + e);
                    }
                }
                // An empty body "" is still a response; only a caught failure, which leaves result
                // null, becomes an error.
                final String response = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null) {
                            listener.onGetRequestResponse(response);
                        } else {
                            listener.onGetRequestError();
                        }
                    }
                });
            }
        }).start();
    }

    private static String withQuery(String url, Map<String, String> params) throws UnsupportedEncodingException {
        if (params == null) {
            return url;
        }
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() != null) {
                query.append(query.length() == 0 ? "" : "&")
                        .append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        }
        if (query.length() == 0) {
            return url;
        }
        // A URL that already has a query gets the new parameters after an ampersand instead of a
        // second question mark.
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    private static String get(String url, int connectionTimeout, int readTimeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(connectionTimeout);
            connection.setReadTimeout(readTimeout);
            // getResponseCode sends the request and waits for the status line, so both timeouts
            // must be set before it is called.
            int status = connection.getResponseCode();
            // A 3xx, 4xx or 5xx status throws here, so the listener gets onGetRequestError instead
            // of the error page's body.
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP status " + status);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the server names.
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
