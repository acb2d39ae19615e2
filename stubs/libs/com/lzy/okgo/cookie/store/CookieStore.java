// Stand-in for the OkGo HTTP library (com.lzy.okgo): where CookieJarImpl keeps cookies.
package com.lzy.okgo.cookie.store;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public interface CookieStore {
    void saveCookie(HttpUrl url, List<Cookie> cookies);

    void saveCookie(HttpUrl url, Cookie cookie);

    /** The unexpired cookies that go with a request to this URL. */
    List<Cookie> loadCookie(HttpUrl url);

    boolean removeAllCookie();
}
