/*
 * Asks the server for the user's remaining real-time audio/video amount and turns it into a
 * warning for the caller. getData posts empty parameters through NetManager and reads the integer
 * Data field from the reply. It then calls the listener with code 1, that value and a message that
 * may be empty.
 */
package com.cms.peixun.tasks;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.common.Util;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

/**
 * 从服务器加载个人实时音视频的时长
 */
public class LoadPersonTrtcNumbe {


    public void getData(Context context, String starttime, String endtime, final OnFinishListener onFinishListener){
        NetManager netManager = new NetManager(context);
        String url = "/Wallet/GetPersonTrtcNumber";
        // Only onSuccess is overridden, so the listener is called only when a response arrives.
        netManager.post("",url , new HashMap<String, String>(), new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jsonObject = JSON.parseObject(response.body());
                // getIntValue yields 0 when Data is absent, so a missing field takes the same path
                // as a balance of 0.
                int data = jsonObject.getIntValue("Data");
                // Without both times only the balance decides: 0 gives the "insufficient" text, 1
                // to 29 the "running low" text, and 30 or more no message; for example, data 12
                // gets the low warning.
                if (TextUtils.isEmpty(starttime)||TextUtils.isEmpty(endtime)){
                    if (data==0){
                        onFinishListener.onFinishListener(1,data,"您的实时音视频时长不足，请及时到“我的钱包”界面购买，以免影响直播功能的使用！");
                    }else if (data<30){
                        onFinishListener.onFinishListener(1,data,"您的实时音视频时长已经很少了，请及时到“我的钱包”界面购买，以免影响直播功能的使用！");
                    }else {
                        onFinishListener.onFinishListener(1,data,"");
                    }
                }else {
                    Util util = new Util();
                    // With both times set, b is true when the value getPoorMinutes returns for the
                    // range exceeds the balance, for example 90 against 60.
                    boolean b = util.getPoorMinutes(starttime,endtime)>data;
                    if (b) {
                        if (data > 30) {
                            onFinishListener.onFinishListener(1, data, "您的实时音视频时长不足，请及时到“我的钱包”界面购买，以免影响直播功能的使用！");
                        } else {
                            onFinishListener.onFinishListener(1, data, "");
                        }
                    }else {
                        onFinishListener.onFinishListener(1, data, "");
                    }
                }
            }
        });
    }
    public interface OnFinishListener{
        void onFinishListener(int code,int data,String msg);
    }
}
