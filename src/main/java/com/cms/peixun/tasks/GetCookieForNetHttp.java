/*
 * Logs in again with the username and password saved in preferences and turns the returned session
 * token into a cookie for later requests. getCookie posts the credentials with OkGo to the login
 * endpoint on the saved host. On success it writes the returned user id, username and root id back
 * to preferences, then stores the token as a cookie named mosoa in OkGo's cookie store and in
 * NetManager, and calls the listener. cancel only has an effect after getCookie has created
 * netManager.
 */
package com.cms.peixun.tasks;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.MainType;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.HashMap;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class GetCookieForNetHttp {
    private Context context;
    String Tag = "GetCookieForNetHttp";
    public boolean isAutoConnectNet = true;
    public GetCookieForNetHttp(Context context){
        this.context = context;
    }

    GetCookieFinishListener getCookieFinishListener;
    public void setGetCookieFinishListener(GetCookieFinishListener getCookieFinishListener){
        this.getCookieFinishListener = getCookieFinishListener;
    }

    private String host;
    private String port;
    public final static String MOSOA = "mosoa";

    NetManager netManager = null;

    /**
     * The callbacks notify the listener passed as this argument, not the field set by
     * setGetCookieFinishListener, because the parameter shadows the field.
     */
    public void getCookie(GetCookieFinishListener getCookieFinishListener){
        String savedUsername = SharedPreferencesUtils.getInstance(context).getParam("USERNAME", "");
        String savedPassword = SharedPreferencesUtils.getInstance(context).getParam("PASSWORD", "");
        int rootid = SharedPreferencesUtils.getInstance(context).getParam("rootid",   MainType.getLoginRootId(context));

        // With no saved username it returns at once and no callback fires.
        if(TextUtils.isEmpty(savedUsername))return;
        host = SharedPreferencesUtils.getInstance(context).getParam("HOST", "");
        // Port defaults to 80 when none is saved.
        port = SharedPreferencesUtils.getInstance(context).getParam("HTTP_PORT", "80");

        String url = "http://" + host+":" + port + "/api/LoginApi/DoLogin";
        netManager = new NetManager(context);
        HashMap<String, String> map = new HashMap<>();
        map.put("rootid", "" + rootid);
        map.put("usefor", "32");

        map.put("username", savedUsername);
        map.put("password", savedPassword);
        // A random value in the form makes each login request differ.
        map.put("rnd", "" + Util.getRandom());
        ((PostRequest)((PostRequest)OkGo.post(url).tag(Tag)).params(map))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = JSONObject.parseObject(response.body());
                            String username = jsonObject.getString("username");
                            // getInteger gives null for a missing key, and unboxing that null
                            // throws, which the catch reports through onError.
                            int userId = jsonObject.getInteger("userid");
                            int rootId = jsonObject.getInteger("rootid");
                            SharedPreferencesUtils.getInstance(context).saveParam("LOGIN_USER_ID", userId);
                            SharedPreferencesUtils.getInstance(context).saveParam("USERNAME", username);
                            SharedPreferencesUtils.getInstance(context).saveParam("rootid", rootId);
                            // Saves the password that was sent, since the response is not read for
                            // one.
                            SharedPreferencesUtils.getInstance(context).saveParam("PASSWORD", savedPassword);
                            String cookie = jsonObject.getString("cookie");

                            String host = SharedPreferencesUtils.getInstance(context).getParam("HOST", "cms.vendor.example");
                            String port = SharedPreferencesUtils.getInstance(context).getParam("HTTP_PORT", "80");
                            // The cookie is stored against the login URL, with its domain widened
                            // by getDomain.
                            HttpUrl httpUrl = HttpUrl.parse(url);
                            Cookie cook = new Cookie.Builder().name(MOSOA).value(cookie).domain(getDomain(httpUrl.host())).build();
                            OkGo.getInstance().getCookieJar().getCookieStore().saveCookie(httpUrl, cook);
                            netManager.saveCookie(cookie);

                            if(getCookieFinishListener!=null){
                                getCookieFinishListener.onFinish(cookie);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            if(getCookieFinishListener!=null){
                                getCookieFinishListener.onError(e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        if(getCookieFinishListener!=null){
                            getCookieFinishListener.onError(response.body());
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }

    public void cancel(){
        if(netManager!=null){
            netManager.cancel(Tag);
        }
    }

    public interface GetCookieFinishListener {
        void onFinish(String cookie);
        void onError(String error);
    }
    // 获取cookie 的domain
    private String getDomain(String host){
        // Returns the host unchanged unless it contains the domain chosen for the current build
        // mode by Constants.debug. In that case it returns that parent domain, so the cookie
        // covers its subdomains; for example, api.<that domain> maps to <that domain>. An empty
        // host gives an empty string.
        if(TextUtils.isEmpty(host))return "";
        int p = host.length()-3;
        String domain = host;
        if(!Constants.debug){
            if(host.contains("vendor.example")){
                domain = "vendor.example";
            }
        }else {
            if(host.contains("vendor-dev.example")){
                domain = "vendor-dev.example";
            }
        }


        return domain;
    }
}
