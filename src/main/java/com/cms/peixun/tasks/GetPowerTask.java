/*
 * Asks the server, through NetManager, whether the isshowweike flag is on and hands the boolean to
 * a listener; a failed request or an unreadable response reports false.
 */
package com.cms.peixun.tasks;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

public class GetPowerTask {
    UserInfoTask.LoadDataFinishListener listener;

    /**
     * Static, so it uses only the listener passed in; with a null listener the result is dropped.
     */
    public static void loadData(Context context, LoadDataFinishListener listener) {
        HashMap<String, String> map = new HashMap<>();
        new NetManager(context).post("", "/api/sales/details/power/show", map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    // A missing key yields a null Boolean, and unboxing it throws, so that case
                    // also reports false.
                    boolean isShowWeike = JSON.parseObject(response.body()).getBoolean("isshowweike");
                    if(listener!=null){
                        listener.isshowweike(isShowWeike);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if(listener!=null){
                        listener.isshowweike(false);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if(listener!=null){
                    listener.isshowweike(false);
                }
            }

        });
    }

    public interface LoadDataFinishListener {
        void isshowweike(boolean isshowweike);
    }
}
