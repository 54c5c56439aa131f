/*
 * Makes one blocking HTTP GET and returns the body as an Optional, empty for any code other than
 * 200 and for any exception.
 */
package com.ixdenor.analytics.mobile.aol;

import com.ixdenor.analytics.mobile.aol.base.functional.Optional;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

final class HttpFetcher {

    private HttpFetcher() {
    }

    /**
     * GETs the url; the body of a 200 answer, or empty on any failure.
     */
    static Optional<String> fetch(String url) {
        // Declared outside the try so finally can disconnect even when a later step throws.
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            // The 10 000 ms limits apply to connecting and to each read separately.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any code but 200, even another 2xx code, yields empty without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return Optional.empty();
            }
            StringBuilder body = new StringBuilder();
            // The body is decoded as UTF-8 whatever charset the response names.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
                char[] buffer = new char[4096];
                for (int n; (n = reader.read(buffer)) != -1; ) {
                    body.append(buffer, 0, n);
                }
            }
            return Optional.of(body.toString());
        } catch (Exception e) {
            // Catching Exception covers malformed URLs, I/O errors and timeouts alike; the caller
            // only sees empty.
            return Optional.empty();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
