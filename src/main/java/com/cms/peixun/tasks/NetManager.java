/*
 * Wraps OkGo HTTP calls to the app's server so that each request carries the mosoa authority
 * value. Most request methods rebuild the URL from the stored HOST and HTTP_PORT, then call
 * getAuthority. getAuthority takes the value from a one-hour ACache entry or fetches it through
 * GetCookieForNetHttp. The value is saved as a mosoa cookie in OkGo's cookie jar for that URL
 * before the request is sent. If the authority cannot be obtained, fail ends the request's
 * callback as a failed call would. postWithoutProtocol skips all of this, and JSONResult reads the
 * server's JSON replies.
 */
package com.cms.peixun.tasks;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.common.ACache;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.https.HttpsUtils;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.RequestBody;

public class NetManager {
    /**
     * These fields are read once here; host and port are also re-read by each request method, but
     * the cache key built below is not rebuilt.
     */
    int iuserid;
    private String host;
    private String port;
    SharedPreferencesUtils preferencesUtils;
    private int rootid;
    ACache aCache;
    private String COOKIE_CACHE_KEY = "cookie_cache_key";
    Context context;
    public NetManager(Context context) {
        this.context = context;
        preferencesUtils = SharedPreferencesUtils.getInstance(context);
        iuserid = preferencesUtils.getParam("LOGIN_USER_ID", 0);
        host = preferencesUtils.getParam("HOST", "");
        port = preferencesUtils.getParam("HTTP_PORT", "80");
        rootid = preferencesUtils.getParam("rootid", -1);
        // The key ties a cached cookie to server and user: host a.b, port 80, rootid -1 and user 7
        // give cookie_cache_key.a.b.80.-1.7, so a different server or user finds no entry.
        COOKIE_CACHE_KEY = COOKIE_CACHE_KEY + "." + host + "." + port + "." + rootid + "." + iuserid;
        aCache = ACache.get(context);
    }

    /**
     * 保存Cookie
     * @param value
     */
    public synchronized void saveCookie(String value) {
        // ACache.get is tried again in case it gave null in the constructor.
        if (aCache == null) {
            aCache = ACache.get(context);
        }

        if (aCache != null) {
            //设置1小时的过期时间
            aCache.put(COOKIE_CACHE_KEY, value, 60 * 60);
        }
        // mosoa and mosoa_cookie get the same value, and mosoa_timeout records when it was saved,
        // in milliseconds since the epoch.
        if (value != null) {
            preferencesUtils.saveParam("mosoa", value);
            preferencesUtils.saveParam("mosoa_cookie", value);
            preferencesUtils.saveParam("mosoa_timeout", System.currentTimeMillis());
            //保存cookie
            HttpUrl httpUrl = HttpUrl.parse(Constants.getHttpBase(context));
            // The cookie is set for the base URL from Constants.getHttpBase, with its domain
            // widened by getDomain.
            Cookie cookie = new Cookie.Builder().name("mosoa").value(value).domain(getDomain(httpUrl.host())).build();
            OkGo.getInstance().getCookieJar().getCookieStore().saveCookie(httpUrl, cookie);//保存cookie
        }
    }

    /**
     * 获取Cookie
     * @param onGetAuthorityListener
     */
    public void getAuthority(final OnGetAuthorityListener onGetAuthorityListener) {
        if (aCache == null) {
            aCache = ACache.get(context);
        }
        // Without a cache the method returns and neither listener method is called, so the request
        // waiting on it is neither sent nor ended.
        if (aCache == null)
            return;

        String value = aCache.getAsString(COOKIE_CACHE_KEY);
        if (!TextUtils.isEmpty(value)) {
            // The cached string may carry a mosoa= prefix; it is stripped so listeners on this
            // path get the bare value.
            if (value.contains("mosoa="))
                value = value.replace("mosoa=", "");
            if (onGetAuthorityListener != null)
                onGetAuthorityListener.onGetAuthority(value);
        } else {
            // On a cache miss the value is fetched asynchronously; this method does not cache the
            // result itself.
            GetCookieForNetHttp getCookieForNetHttp = new GetCookieForNetHttp(context);
            getCookieForNetHttp.getCookie(new GetCookieForNetHttp.GetCookieFinishListener() {
                @Override
                public void onFinish(String authority) {
                    if (onGetAuthorityListener != null)
                        onGetAuthorityListener.onGetAuthority(authority);
                }

                @Override
                public void onError(String error) {
                    if (onGetAuthorityListener != null)
                        onGetAuthorityListener.onErr(error);
                }
            });
        }

    }

    /**
     * 接口获取
     *
     * @param tag
     * @param url
     * @param params
     * @param stringCallback
     */
    public void get(String tag, String url, Map params, final StringCallback stringCallback) {
        host = SharedPreferencesUtils.getInstance(context).getParam("HOST", "");
        port = SharedPreferencesUtils.getInstance(context).getParam("HTTP_PORT", "80");

        final String httpurl = "http://" + host + ":" + port + url;

        getAuthority(new OnGetAuthorityListener() {
            @Override
            public void onGetAuthority(String mosoa) {
                // A null authority skips the cookie step, but the request is still sent.
                if (mosoa != null) {
                    //生成OKHTTP的HTTPURL
                    HttpUrl httpUrl = HttpUrl.parse(httpurl);
                    //生成cookie
                    Cookie cookie = new Cookie.Builder().name("mosoa").value(mosoa).domain(getDomain(httpUrl.host())).build();
                    //保存cookie
                    OkGo.getInstance().getCookieJar().getCookieStore().saveCookie(httpUrl, cookie);
                }
                HttpsUtils.getSslSocketFactory();
                GetRequest getRequest = OkGo.get(httpurl).tag(tag);
                // Of the request methods here, only get also sends the value as a mosoa header
                // alongside the cookie.
                getRequest.params(params).headers("mosoa", mosoa).execute(stringCallback);
            }

            @Override
            public void onErr(String err) {
                fail(stringCallback, err);
            }
        });

    }


    /**
     * 人脸相关的请求
     *
     * @param tag
     * @param url
     * @param params
     * @param stringCallback
     */
    public void faceGet(String tag, String url, Map params, final StringCallback stringCallback) {

        // The URL is the face host followed by url; HOST and HTTP_PORT are not part of it.
        port = SharedPreferencesUtils.getInstance(context).getParam(Constants.getFaceHost(), "80");

        final String httpurl = Constants.getFaceHost() + url;

        getAuthority(new OnGetAuthorityListener() {
            @Override
            public void onGetAuthority(String mosoa) {
                if (mosoa != null) {
                    //生成OKHTTP的HTTPURL
                    HttpUrl httpUrl = HttpUrl.parse(httpurl);
                    //生成cookie
                    Cookie cookie = new Cookie.Builder().name("mosoa").value(mosoa).domain(getDomain(httpUrl.host())).build();
                    //保存cookie
                    OkGo.getInstance().getCookieJar().getCookieStore().saveCookie(httpUrl, cookie);
                }
                // No mosoa header is added; only the cookie saved above goes with the value.
                GetRequest getRequest = OkGo.get(httpurl).tag(tag);
                getRequest.params(params).execute(stringCallback);
            }

            @Override
            public void onErr(String err) {
                fail(stringCallback, err);
            }
        });

    }

    /**
     * 人脸相关的请求
     */
    public void facePost(String tag, String url, HashMap params, final StringCallback stringCallback) {

        port = SharedPreferencesUtils.getInstance(context).getParam(Constants.getFaceHost(), "80");

        final String httpurl = Constants.getFaceHost() + url;

        getAuthority(new OnGetAuthorityListener() {
            @Override
            public void onGetAuthority(String mosoa) {
                if (mosoa != null) {
                    //生成OKHTTP的HTTPURL
                    HttpUrl httpUrl = HttpUrl.parse(httpurl);
                    //生成cookie
                    Cookie cookie = new Cookie.Builder().name("mosoa").value(mosoa).domain(getDomain(httpUrl.host())).build();
                    //保存cookie
                    OkGo.getInstance().getCookieJar().getCookieStore().saveCookie(httpUrl, cookie);
                }
                // Sent as form parameters to the face host, after the same cookie step as faceGet.
                PostRequest getRequest = OkGo.post(httpurl).tag(tag);
                getRequest.params(params).execute(stringCallback);
            }

            @Override
            public void onErr(String err) {
                fail(stringCallback, err);
            }
        });

    }

    /**
     * 取消所有请求
     */
    public void cancelAll() {
        // OkGo is a single shared instance, so this cancels every pending request, not only those
        // started by this object.
        OkGo.getInstance().cancelAll();
    }

    /**
     * 根据tag取消某个请求
     * @param tag
     */
    public void cancel(String tag) {
        // Matches the tag passed to get, post, faceGet, facePost or getFile; uploadFile tags with
        // its listener object, which a string tag cannot match.
        OkGo.getInstance().cancelTag(tag);
    }

    /**
     * POST传参
     *
     * @param tag
     * @param url
     * @param params
     * @param stringCallback
     */
    public void post(String tag, String url, Map params, final StringCallback stringCallback) {
        host = SharedPreferencesUtils.getInstance(context).getParam("HOST", "");
        port = SharedPreferencesUtils.getInstance(context).getParam("HTTP_PORT", "80");
        final String httpurl = "http://" + host + ":" + port + url;
        getAuthority(new OnGetAuthorityListener() {
            @Override
            public void onGetAuthority(String mosoa) {
                if (mosoa != null) {
                    //生成OKHTTP的HTTPURL
                    HttpUrl httpUrl = HttpUrl.parse(httpurl);
                    //生成cookie
                    Cookie cookie = new Cookie.Builder().name("mosoa").value(mosoa).domain(getDomain(httpUrl.host())).build();
                    //保存cookie
                    OkGo.getInstance().getCookieJar().getCookieStore().saveCookie(httpUrl, cookie);
                }
                PostRequest getRequest = OkGo.post(httpurl).tag(tag);
                getRequest.params(params).execute(stringCallback);
            }

            @Override
            public void onErr(String err) {
                fail(stringCallback, err);
            }
        });

    }


    /**
     * POST传参，url为完整地址
     *
     * @param tag
     * @param url
     * @param params
     * @param stringCallback
     */
    public void postWithoutProtocol(String tag, String url, HashMap params, final StringCallback stringCallback) {
        // No authority lookup or cookie step happens here; the URL is used exactly as given.
        PostRequest getRequest = OkGo.post(url).tag(tag);
        getRequest.params(params).execute(stringCallback);
    }

    /**
     * As above, with data, a JSON string, as the request body.
     */
    public void postWithoutProtocol(String tag, String url, String data, final StringCallback stringCallback) {
        // Same JSON body as the authorised post below, but sent without getAuthority.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data);
        PostRequest getRequest = OkGo.post(url).tag(tag);
        getRequest.upRequestBody(requestBody).execute(stringCallback);
    }

    /**
     * 以json传递的方式传输到服务器
     * @param tag
     * @param url
     * @param data  json string
     * @param stringCallback
     */
    public void post(String tag, String url, String data, final StringCallback stringCallback) {
        host = SharedPreferencesUtils.getInstance(context).getParam("HOST", "");
        port = SharedPreferencesUtils.getInstance(context).getParam("HTTP_PORT", "80");
        final String httpurl = "http://" + host + ":" + port + url;
        getAuthority(new OnGetAuthorityListener() {
            @Override
            public void onGetAuthority(String mosoa) {
                if (mosoa != null) {
                    //生成OKHTTP的HTTPURL
                    HttpUrl httpUrl = HttpUrl.parse(httpurl);
                    //生成cookie
                    Cookie cookie = new Cookie.Builder().name("mosoa").value(mosoa).domain(getDomain(httpUrl.host())).build();
                    //保存cookie
                    OkGo.getInstance().getCookieJar().getCookieStore().saveCookie(httpUrl, cookie);
                }
                // data is sent as the raw body with a JSON media type and no form parameters, so
                // it must already be serialised JSON.
                MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
                RequestBody requestBody = RequestBody.create(MEDIA_TYPE_JSON, data);
                PostRequest getRequest = OkGo.post(httpurl).tag(tag);
                getRequest.upRequestBody(requestBody).execute(stringCallback);
            }

            @Override
            public void onErr(String err) {
                fail(stringCallback, err);
            }
        });
    }

    /**
     * 文件下载
     *
     * @param tag
     * @param url
     * @param params
     * @param fileCallback
     */
    public void getFile(String tag, String url, HashMap params, final FileCallback fileCallback) {
        host = SharedPreferencesUtils.getInstance(context).getParam("HOST", "");
        port = SharedPreferencesUtils.getInstance(context).getParam("HTTP_PORT", "80");
        final String httpurl = "http://" + host + ":" + port + url;
        getAuthority(new OnGetAuthorityListener() {
            @Override
            public void onGetAuthority(String mosoa) {
                if (mosoa != null) {
                    //生成OKHTTP的HTTPURL
                    HttpUrl httpUrl = HttpUrl.parse(httpurl);
                    //生成cookie
                    Cookie cookie = new Cookie.Builder().name("mosoa").value(mosoa).domain(getDomain(httpUrl.host())).build();
                    //保存cookie
                    OkGo.getInstance().getCookieJar().getCookieStore().saveCookie(httpUrl, cookie);
                }
                // Sent as a POST with form parameters; the FileCallback receives the response body
                // as a file.
                PostRequest getRequest = (PostRequest) OkGo.post(httpurl).tag(tag);
                getRequest.params(params).execute(fileCallback);
            }

            @Override
            public void onErr(String err) {
                fail(fileCallback, err);
            }
        });
    }

    public void uploadFile(String url, Map params, File file, final StringCallback stringCallback) {
        host = SharedPreferencesUtils.getInstance(context).getParam("HOST", "");
        port = SharedPreferencesUtils.getInstance(context).getParam("HTTP_PORT", "80");
        final String httpurl = "http://" + host + ":" + port + url;

        getAuthority(new OnGetAuthorityListener() {
            @Override
            public void onGetAuthority(String mosoa) {
                if (mosoa != null) {
                    //生成OKHTTP的HTTPURL
                    HttpUrl httpUrl = HttpUrl.parse(httpurl);
                    //生成cookie
                    Cookie cookie = new Cookie.Builder().name("mosoa").value(mosoa).domain(httpUrl.host()).build();
                    //保存cookie
                    OkGo.getInstance().getCookieJar().getCookieStore().saveCookie(httpUrl, cookie);
                }
                // The cookie domain here is the raw host, not widened by getDomain; the file goes
                // as multipart part icon beside the form params.
                OkGo.<String>post(httpurl)     // 请求方式和请求url
                        .tag(this)                           // 请求的 tag, 主要用于取消对应的请求
                        .params("icon", file)                       // 这里可以上传参数
                        .params(params) // 这里可以上传参数
                        .isMultipart(true)
                        .execute(stringCallback);
            }

            @Override
            public void onErr(String err) {
                fail(stringCallback, err);
            }
        });


    }

    /**
     * Same upload as above, with any OkGo Callback instead of a StringCallback.
     */
    public void uploadFile(String url, Map params, File file, final Callback callback) {
        host = SharedPreferencesUtils.getInstance(context).getParam("HOST", "");
        port = SharedPreferencesUtils.getInstance(context).getParam("HTTP_PORT", "80");
        final String httpurl = "http://" + host + ":" + port + url;

        getAuthority(new OnGetAuthorityListener() {
            @Override
            public void onGetAuthority(String mosoa) {
                if (mosoa != null) {
                    //生成OKHTTP的HTTPURL
                    HttpUrl httpUrl = HttpUrl.parse(httpurl);
                    //生成cookie
                    Cookie cookie = new Cookie.Builder().name("mosoa").value(mosoa).domain(httpUrl.host()).build();
                    //保存cookie
                    OkGo.getInstance().getCookieJar().getCookieStore().saveCookie(httpUrl, cookie);
                }
                OkGo.<String>post(httpurl)     // 请求方式和请求url
                        .tag(this)                           // 请求的 tag, 主要用于取消对应的请求
                        .params("icon", file)                       // 这里可以上传参数
                        .params(params) // 这里可以上传参数
                        .isMultipart(true)
                        .execute(callback);
            }

            @Override
            public void onErr(String err) {
                fail(callback, err);
            }
        });


    }

    /**
     * 取域名
     * @param domain
     * @return
     */
    private String getDomain(String domain){
        // A null or empty host gives an empty domain.
        if(TextUtils.isEmpty(domain)){
            return "";
        }
        // Side effect: creates the shared MqttManager if none exists yet; the return value is not
        // used.
        MqttManager.getInstance(context);
         // Constants.debug chooses which base domain is checked; a host containing it collapses to
         // that domain so the cookie also covers its subdomains, and any other host is returned
         // unchanged.
         if (Constants.debug==false){
            if(domain.contains("prod-training.example")){
                domain="prod-training.example";
            }
        }else {
            if(domain.contains("dev-training.example")){
                domain="dev-training.example";
            }
        }
        return domain;

    }

    /**
     * 清除Cookie
     * @param url
     */
    public void clearCookie(String url) {
        host = SharedPreferencesUtils.getInstance(context).getParam("HOST", "");
        port = SharedPreferencesUtils.getInstance(context).getParam("HTTP_PORT", "80");
        final String httpurl = "http://" + host + ":" + port + url;

        getAuthority(new OnGetAuthorityListener() {
            @Override
            public void onGetAuthority(String mosoa) {
                // Only removeAllCookie has an effect: it clears every cookie in OkGo's store,
                // whatever url was given.
                if (mosoa != null) {
                    //生成OKHTTP的HTTPURL
                    HttpUrl httpUrl = HttpUrl.parse(httpurl);
                    //生成cookie
                    new Cookie.Builder().name("mosoa").value(mosoa).domain(httpUrl.host()).build();
                    //清除cookie
                    OkGo.getInstance().getCookieJar().getCookieStore().removeAllCookie();
                }
            }

            // If the authority lookup fails, all cookies stay in place.
            @Override
            public void onErr(String err) {

            }
        });

    }


    /**
     * Wraps one server reply; each getter reads the parsed object directly.
     */
    public static class JSONResult {

        private JSONObject jsonObj;

        // 将json字符串封装成JSONObject
        public JSONResult(String str) {
            try {
                jsonObj = JSON.parseObject(str);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A body that is no JSON object (an error page, an empty body) reads as a failed
            // request: Result and code -1, the other fields absent.
            if (jsonObj == null) {
                jsonObj = new JSONObject();
                jsonObj.put("Result", -1);
                jsonObj.put("code", -1);
            }
        }

        // 获取Result字段值
        public int getResult() {
            // fastjson's getIntValue gives 0 for a missing key, so a reply without Result reads 0,
            // unlike the -1 of an unparseable body.
            return jsonObj.getIntValue("Result");
        }

        public int getCode() {
            return jsonObj.getIntValue("code");
        }

        // 获取Message字段值
        public String getMessage() {
            // Replies use two message keys, Message here and msg in getMessage2; each returns null
            // when absent.
            return jsonObj.getString("Message");
        }

        public String getMessage2() {
            return jsonObj.getString("msg");
        }

        // 获取data字段值，JSONObject
        public JSONObject getData() {
            // Reads lower-case data, unlike the Data key LoadPersonTrtcNumbe reads; returns null
            // when it is absent.
            return jsonObj.getJSONObject("data");
        }

        // 获取PageData字段值，JSONArray
        public JSONArray getJSONArrayData() {
            // Reads the PageData array; null when absent.
            return jsonObj.getJSONArray("PageData");
        }

        public JSONArray getJSONArrayData(String name) {
            return jsonObj.getJSONArray(name);
        }

        // 获取JSONObject
        public JSONObject getJSONObject() {
            return jsonObj;
        }

        // 获取int字段值
        public int getIntValue(String key) {
            return jsonObj.getIntValue(key);
        }

        // 获取JSONObject对象
        public JSONObject getJSONObject(String key) {
            return jsonObj.getJSONObject(key);
        }

        // 获取String字段值
        public String getStringValue(String key) {
            return jsonObj.getString(key);
        }

        // 获取boolean字段值
        public boolean getBooleanValue(String key) {
            return jsonObj.getBooleanValue(key);
        }

        // 可以直接将字符串转为对象
        public <T> T toObject(String jsonString, Class<T> t) {
            // Ignores the wrapped reply and parses the given string instead.
            return JSON.parseObject(jsonString, t);
        }

        // JSONObject转为对象
        public <T> T toObject(Class<T> t) {
            // Maps the whole reply, Result and code included, onto the fields of the given class.
            return JSONObject.toJavaObject(getJSONObject(), t);
        }

        // 可以直接将JSONArray转为List
        public <T> List<T> toList(JSONArray jsonArray, Class<T> t) {
            // Round-trips through a JSON string so each element is converted to T.
            String jsonString = JSON.toJSONString(jsonArray);
            return JSON.parseArray(jsonString, t);
        }

        // 直接将json字符串转为List
        public <T> List<T> toList(String jsonString, Class<T> t) {
            return JSON.parseArray(jsonString, t);
        }
    }


    /** Tells a request's callback that the log-in for its cookie failed, as OkGo ends a failed call. */
    private static <T> void fail(Callback<T> callback, String err) {
        // Calls onError, then onFinish, the order OkGo uses for a failed call; the Response holds
        // only an exception whose message is err.
        callback.onError(Response.error(false, null, null, new Exception(err)));
        callback.onFinish();
    }

    /**
     * getAuthority reports through these: onGetAuthority with the value, or onErr with the message
     * from the fetch.
     */
    public interface OnGetAuthorityListener {
        void onGetAuthority(String mosoa);

        void onErr(String err);
    }
}
