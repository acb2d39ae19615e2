/*
 * Handles the string response of a refund audit request. It parses the body with fastjson and,
 * only when its Result field is 1, calls the owning RefundUserAdapter's listener with
 * onFinish(type, 0). Other results raise no callback, and errors go only to the base class
 * handler.
 */
package com.cms.peixun.activity.meeting.adapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

class RefundUserAuditCallback extends StringCallback {
    final int type;
    final RefundUserAdapter adapter;
    RefundUserAuditCallback(RefundUserAdapter adapter,int type){
        this.adapter=adapter;
        this.type=type;
    }

    @Override
    public void onSuccess(Response<String> response) {
        String json=response.body();
        JSONObject jo = JSON.parseObject(json);
        if(jo.getIntValue("Result")==1){
            if(adapter.auditPassListener!=null){//执行回调
                adapter.auditPassListener.onFinish(type,0);
            }
        }
    }

    @Override
    public void onError(Response<String> response) {
        super.onError(response);
    }
}
