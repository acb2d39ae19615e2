// Stand-in for the OkGo HTTP library (com.lzy.okgo): a GET request; its parameters go in the query
// string.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;

public class GetRequest<T> extends Request<T, GetRequest<T>> {
    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected okhttp3.Request.Builder generateRequest() {
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) throw new IllegalArgumentException("unexpected url: " + url);
        HttpUrl.Builder builder = parsed.newBuilder();
        for (Map.Entry<String, List<String>> p : params.entrySet()) {
            for (String value : p.getValue()) builder.addQueryParameter(p.getKey(), value);
        }
        return new okhttp3.Request.Builder().url(builder.build()).get();
    }
}
