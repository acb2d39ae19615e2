// Stand-in for the OkGo HTTP library (com.lzy.okgo): a callback that gets the response body as
// text (charset from Content-Type, UTF-8 otherwise).
package com.lzy.okgo.callback;

public abstract class StringCallback extends AbsCallback<String> {
    @Override
    public String convertResponse(okhttp3.Response response) throws Throwable {
        return response.body() == null ? null : response.body().string();
    }
}
