/*
 * Requests chat messages with a GET to /Api/WeiXin/GetChatMessages and passes the parsed JSON body
 * to a caller-supplied listener, then signals the listener again when the request finishes.
 */
package com.cms.activity.chat.task;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

public class ChatMessageTask {

    public interface OnGetResultListener{
        void getMessages(JSONObject jsonObject);
        void onFinish();
    }


    /**
     * With a null listener the body is never parsed. onFinish is forwarded after the request ends,
     * separately from getMessages.
     */
    public static void chatMessages(final Context context, HashMap<String,String> params, final OnGetResultListener listener){

        NetManager nm = new NetManager(context);
        nm.get("","/Api/WeiXin/GetChatMessages",params,new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                if(listener != null){
                    JSONObject jsonObject = JSON.parseObject(response.body());
                    listener.getMessages(jsonObject);
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
                if(listener != null){
                    listener.onFinish();
                }
            }
        });

    }

}
