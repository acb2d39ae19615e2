// Stand-in for the OkGo HTTP library (com.lzy.okgo): a set of request headers, and the User-Agent
// sent with every request.
package com.lzy.okgo.model;

import java.util.LinkedHashMap;

public class HttpHeaders {
    private static String userAgent;

    public final LinkedHashMap<String, String> headersMap = new LinkedHashMap<>();

    public void put(String key, String value) {
        if (key != null && value != null) headersMap.put(key, value);
    }

    public void put(HttpHeaders headers) {
        if (headers != null) headersMap.putAll(headers.headersMap);
    }

    public static synchronized String getUserAgent() {
        if (userAgent == null) {
            String agent = System.getProperty("http.agent");
            userAgent = agent == null || agent.isEmpty() ? okhttp3.internal.Version.userAgent() : agent;
        }
        return userAgent;
    }

    public static synchronized void setUserAgent(String agent) {
        userAgent = agent;
    }
}
