// Stand-in for the OkGo HTTP library (com.lzy.okgo): a request with a body: the given RequestBody
// (upRequestBody), or the parameters and files as multipart/form-data (with files, or when
// isMultipart(true)), or else the parameters as a urlencoded form.
package com.lzy.okgo.request.base;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

@SuppressWarnings("unchecked")
public abstract class BodyRequest<T, R extends BodyRequest> extends Request<T, R> {
    private final List<Map.Entry<String, File>> files = new ArrayList<>();
    private boolean isMultipart;
    private RequestBody requestBody;

    public BodyRequest(String url) {
        super(url);
    }

    public R params(String key, File file) {
        if (key != null && file != null) files.add(new java.util.AbstractMap.SimpleEntry<>(key, file));
        return (R) this;
    }

    public R isMultipart(boolean isMultipart) {
        this.isMultipart = isMultipart;
        return (R) this;
    }

    public R upRequestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
        return (R) this;
    }

    protected RequestBody generateRequestBody() {
        if (requestBody != null) return requestBody;
        if (isMultipart || !files.isEmpty()) {
            MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, List<String>> p : params.entrySet()) {
                for (String value : p.getValue()) body.addFormDataPart(p.getKey(), value);
            }
            for (Map.Entry<String, File> f : files) {
                String type = URLConnection.guessContentTypeFromName(f.getValue().getName());
                MediaType mediaType = MediaType.parse(type == null ? "application/octet-stream" : type);
                body.addFormDataPart(f.getKey(), f.getValue().getName(), RequestBody.create(mediaType, f.getValue()));
            }
            return body.build();
        }
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, List<String>> p : params.entrySet()) {
            for (String value : p.getValue()) form.add(p.getKey(), value);
        }
        return form.build();
    }
}
