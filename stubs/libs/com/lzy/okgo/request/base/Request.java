// Stand-in for the OkGo HTTP library (com.lzy.okgo): the common part of a request (URL, tag,
// headers, parameters) and execute(callback), which sends it through the shared okhttp3 client
// and reports to the callback on the main thread: onStart, then onSuccess (an HTTP response that
// converts) or onError (404 or a server error, I/O failure after the retries, or a failed
// conversion), then onFinish.
// A request cancelled by tag reports nothing more.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {
    protected final String url;
    protected Object tag;
    protected final HttpHeaders headers = new HttpHeaders();
    protected final LinkedHashMap<String, List<String>> params = new LinkedHashMap<>();

    public Request(String url) {
        this.url = url;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    /** Values are sent as text (callers also pass maps of numbers); a null value is sent empty. */
    public R params(Map<String, ?> map, boolean... isReplace) {
        if (map == null) return (R) this;
        boolean replace = isReplace.length == 0 || isReplace[0];
        for (Map.Entry<?, ?> e : ((Map<?, ?>) map).entrySet()) {
            if (e.getKey() == null) continue;
            String key = String.valueOf(e.getKey());
            List<String> values = params.get(key);
            if (values == null || replace) params.put(key, values = new ArrayList<>());
            values.add(e.getValue() == null ? "" : String.valueOf(e.getValue()));
        }
        return (R) this;
    }

    /** The method, URL and body of the okhttp3 request. */
    protected abstract okhttp3.Request.Builder generateRequest();

    public void execute(final Callback<T> callback) {
        final OkGo okGo = OkGo.getInstance();
        final Handler delivery = okGo.getDelivery();
        final Request<T, R> self = this;
        if (Looper.myLooper() == Looper.getMainLooper()) callback.onStart(self);
        else delivery.post(() -> callback.onStart(self));
        okhttp3.Request request;
        try {
            okhttp3.Request.Builder builder = generateRequest();
            builder.header("User-Agent", HttpHeaders.getUserAgent());
            for (Map.Entry<String, String> h : okGo.getCommonHeaders().headersMap.entrySet()) builder.header(h.getKey(), h.getValue());
            for (Map.Entry<String, String> h : headers.headersMap.entrySet()) builder.header(h.getKey(), h.getValue());
            request = builder.tag(tag).build();
        } catch (RuntimeException e) {
            deliver(null, callback, Response.<T>error(e, null));
            return;
        }
        enqueue(okGo.getOkHttpClient().newCall(request), callback, okGo.getRetryCount());
    }

    private void enqueue(Call call, final Callback<T> callback, final int retriesLeft) {
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled() && retriesLeft > 0) enqueue(call.clone(), callback, retriesLeft - 1);
                else deliver(call, callback, Response.<T>error(e, null));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                Response<T> response;
                try {
                    if (raw.code() == 404 || raw.code() >= 500) throw new IOException("HTTP " + raw.code() + " " + raw.message());
                    response = Response.success(callback.convertResponse(raw), raw);
                } catch (Throwable t) {
                    response = Response.error(t, raw);
                } finally {
                    raw.close();
                }
                deliver(call, callback, response);
            }
        });
    }

    private void deliver(final Call call, final Callback<T> callback, final Response<T> response) {
        OkGo.getInstance().getDelivery().post(() -> {
            if (call != null && call.isCanceled()) return;
            if (response.getException() == null) callback.onSuccess(response);
            else callback.onError(response);
            callback.onFinish();
        });
    }
}
