/*
 * Adds the stored session cookie to every connection that the image loader opens. The cookie is
 * read from shared preferences each time a connection is made, so a cookie saved after this
 * downloader was built is still sent.
 */
package com.cms.common.imageloader;

import android.content.Context;
import android.text.TextUtils;

import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Image downloader that sends the session cookie (mosoa, kept by NetManager.saveCookie) with
 * every http(s) image request, so pictures behind the login load.
 */
public class AuthImageDownloader extends BaseImageDownloader {

    private static final String COOKIE_NAME = "mosoa";

    public AuthImageDownloader(Context context) {
        super(context);
    }

    public AuthImageDownloader(Context context, int connectTimeout, int readTimeout) {
        super(context, connectTimeout, readTimeout);
    }

    @Override
    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
        HttpURLConnection connection = super.createConnection(url, extra);
        String cookie = SharedPreferencesUtils.getInstance(context).getParam(COOKIE_NAME, "");
        if (!TextUtils.isEmpty(cookie)) {
            // The stored value may be the bare value or may already start with "mosoa="; either
            // way one "mosoa=value" header is sent. An empty value sends no Cookie header.
            connection.setRequestProperty("Cookie", cookie.startsWith(COOKIE_NAME + "=") ? cookie : COOKIE_NAME + "=" + cookie);
        }
        return connection;
    }
}
