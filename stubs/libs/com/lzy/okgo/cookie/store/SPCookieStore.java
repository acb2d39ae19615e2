// Stand-in for the OkGo HTTP library (com.lzy.okgo): a CookieStore kept in SharedPreferences, so
// cookies survive a restart until they expire. A cookie is replaced by one of the same domain,
// path and name, and removed when a response sets it already expired.
package com.lzy.okgo.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class SPCookieStore implements CookieStore {
    private static final String PREFS = "okgo_cookie_store";

    private final SharedPreferences prefs;
    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    public SPCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            try {
                cookies.put(e.getKey(), decode(new JSONObject(String.valueOf(e.getValue()))));
            } catch (JSONException | RuntimeException ex) {
                prefs.edit().remove(e.getKey()).apply();
            }
        }
    }

    @Override
    public synchronized void saveCookie(HttpUrl url, List<Cookie> list) {
        for (Cookie cookie : list) saveCookie(url, cookie);
    }

    @Override
    public synchronized void saveCookie(HttpUrl url, Cookie cookie) {
        String key = cookie.domain() + "|" + cookie.path() + "|" + cookie.name();
        if (cookie.expiresAt() <= System.currentTimeMillis()) {
            cookies.remove(key);
            prefs.edit().remove(key).apply();
        } else {
            cookies.put(key, cookie);
            prefs.edit().putString(key, encode(cookie).toString()).apply();
        }
    }

    @Override
    public synchronized List<Cookie> loadCookie(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        long now = System.currentTimeMillis();
        SharedPreferences.Editor editor = prefs.edit();
        for (Iterator<Map.Entry<String, Cookie>> it = cookies.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Cookie> e = it.next();
            if (e.getValue().expiresAt() <= now) {
                it.remove();
                editor.remove(e.getKey());
            } else if (e.getValue().matches(url)) {
                result.add(e.getValue());
            }
        }
        editor.apply();
        return result;
    }

    @Override
    public synchronized boolean removeAllCookie() {
        cookies.clear();
        return prefs.edit().clear().commit();
    }

    private static JSONObject encode(Cookie c) {
        try {
            return new JSONObject().put("name", c.name()).put("value", c.value())
                    .put("domain", c.domain()).put("path", c.path())
                    .put("expiresAt", c.persistent() ? c.expiresAt() : -1)
                    .put("secure", c.secure()).put("httpOnly", c.httpOnly()).put("hostOnly", c.hostOnly());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Cookie decode(JSONObject o) throws JSONException {
        Cookie.Builder b = new Cookie.Builder().name(o.getString("name")).value(o.getString("value")).path(o.getString("path"));
        if (o.getBoolean("hostOnly")) b.hostOnlyDomain(o.getString("domain"));
        else b.domain(o.getString("domain"));
        if (o.getLong("expiresAt") != -1) b.expiresAt(o.getLong("expiresAt"));
        if (o.getBoolean("secure")) b.secure();
        if (o.getBoolean("httpOnly")) b.httpOnly();
        return b.build();
    }
}
