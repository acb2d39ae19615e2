// Stand-in for the OkGo HTTP library (com.lzy.okgo): what a request reports to. convertResponse
// runs on an okhttp3 thread; the other methods are called on the main thread, in the order
// onStart, then onSuccess or onError, then onFinish.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public interface Callback<T> {
    void onStart(Request<T, ? extends Request> request);

    void onSuccess(Response<T> response);

    void onError(Response<T> response);

    void onFinish();

    T convertResponse(okhttp3.Response response) throws Throwable;
}
