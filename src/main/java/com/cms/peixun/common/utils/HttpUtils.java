/*
 * Sends a URL-encoded form by POST over HttpURLConnection and wraps the status, status text, body
 * and content type in a BasicHttpResponse. The whole body is buffered into a byte array before the
 * connection is disconnected, so the returned entity can be read afterwards and more than once.
 */
package com.cms.peixun.common.utils;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Plain HTTP requests, answered as Apache HttpCore responses (the form the callers read).
 */
public class HttpUtils {

    /**
     * Twenty seconds, applied separately to connecting and to each read.
     */
    private static final int TIMEOUT_MS = 20000;

    /**
     * Posts the parameters as a UTF-8 form. The answer's body is read in full, so it can be used
     * after the connection is closed.
     */
    public static HttpResponse performPostRequest(String url, Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Pairs are joined with & in the map's iteration order, and a null value is sent
                // as an empty string; {a=1, b=x y} gives a=1&b=x+y.
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            // setDoOutput lets the connection send a request body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            // Reading the status code sends the request and waits for the status line.
            int code = connection.getResponseCode();
            // A status of 400 or above carries its body on the error stream, which can be null;
            // the body is then left empty.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try {
                    byte[] buffer = new byte[8192];
                    // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                    for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
                } finally {
                    in.close();
                }
            }
            // The response is labelled HTTP/1.1 whatever protocol the server used.
            BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, code, connection.getResponseMessage());
            ByteArrayEntity entity = new ByteArrayEntity(body.toByteArray());
            // The content type comes from the response header and may be null.
            entity.setContentType(connection.getContentType());
            response.setEntity(entity);
            return response;
        } finally {
            connection.disconnect();
        }
    }
}
