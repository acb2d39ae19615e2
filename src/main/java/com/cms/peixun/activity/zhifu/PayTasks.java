/*
 * Sends wallet payment requests and hands each reply to one shared listener as a PayInfo. Four
 * load methods funnel into getPayInfo, which creates a payment record; paySuccess confirms one by
 * trade number, and payCancel sends the same parameters to curl. Every request builds a new
 * NetManager, issues a GET, converts the reply's JSON object into PayInfo and calls
 * onFinishListener. The listener is read when the reply arrives, so it must be set before the
 * request, and a later set also receives replies still pending.
 */
package com.cms.peixun.activity.zhifu;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

public class PayTasks {
    String TAG = "PayTasks";
    String aurl = "/api/Wallet/MakePayCheckin";
    String surl = "/api/Wallet/PayCheckinSuccess";
    String curl = "/api/Wallet/MakePayCheckin";
    Context context;
    NetManager netManager;
    /**
     * One listener serves all three request kinds; callers tell replies apart only by which
     * listener they set before each call.
     */
    OnFinishListener onFinishListener;

    public PayTasks(Context attachView) {
        this.context = attachView;
    }

    public void setOnFinishListener(OnFinishListener onFinishListener) {
        this.onFinishListener = onFinishListener;
    }


    //微信充值
    public void loadWeiXinPay(int walletid, boolean b, float amount) {
        getPayInfo("apwx", "支付", walletid, b, amount, 1);
    }

    //支付宝充值
    public void loadZhiFuBaoPay(int walletid, boolean b, float amount) {
        getPayInfo("apzfb", "支付", walletid, b, amount, 2);
    }

    //微信打赏
    public void loadDaShangWeiXinPay(int walletid, String name, boolean b, float amount) {
        getPayInfo("agwx", name, walletid, b, amount, 1);

    }

    //支付宝打赏
    public void loadDaShangZhiFuBaoPay(int walletid, String name, boolean b, float amount) {
        getPayInfo("agzfb", name, walletid, b, amount, 2);
    }


    /**
     * amount is cast to int, dropping any fraction, so 1250.9f becomes "1250"; MyPayActivity
     * passes whole cents. b goes out as "true" or "false".
     */
    private void getPayInfo(String orderprefix, String payCheckinName, int walletid, boolean b, float amount, int payTypeId) {
        Map<String, String> params = new HashMap<>();
        params.put("orderprefix", orderprefix);
        params.put("payCheckinName", payCheckinName);
        params.put("walletId", "" + walletid);
        params.put("isCompany", "" + b);
        params.put("money", "" + (int) amount);
        params.put("payTypeId", payTypeId + "");
        // A fresh NetManager per request overwrites the field. The reply's JSON object is
        // converted to PayInfo, and with no listener set the reply is dropped.
        netManager = new NetManager(context);
        netManager.get(TAG, aurl, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult jsonResult = new NetManager.JSONResult(response.body());
                PayInfo payInfo = JSONObject.toJavaObject(jsonResult.getJSONObject(), PayInfo.class);
                if (onFinishListener != null) {
                    onFinishListener.onFinish(payInfo);
                }
            }

        });
    }

    //支付成功
    public void paySuccess(String OutTradeNO, int payTypeId) {
        Map<String, String> params = new HashMap<>();
        params.put("outTradeNo", OutTradeNO);
        params.put("payTypeId", "" + payTypeId);
        netManager = new NetManager(context);
        netManager.get(TAG, surl, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult jsonResult = new NetManager.JSONResult(response.body());
                PayInfo payInfo = JSONObject.toJavaObject(jsonResult.getJSONObject(), PayInfo.class);
                if (onFinishListener != null) {
                    onFinishListener.onFinish(payInfo);
                }
            }

        });
    }

    //支付取消
    public void payCancel(String OutTradeNO, int payTypeId) {
        Map<String, String> params = new HashMap<>();
        params.put("outTradeNo", OutTradeNO);
        params.put("payTypeId", "" + payTypeId);
        netManager = new NetManager(context);
        netManager.get(TAG, curl, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult jsonResult = new NetManager.JSONResult(response.body());
                PayInfo payInfo = JSONObject.toJavaObject(jsonResult.getJSONObject(), PayInfo.class);
                if (onFinishListener != null) {
                    onFinishListener.onFinish(payInfo);
                }
            }

        });
    }


    public interface OnFinishListener {
        void onFinish(PayInfo payInfo);
    }

    /**
     * One shape for every reply: MyPayActivity reads Result, Message, OutTradeNo and AlipayData,
     * while AppId through NonceStr have only getters and setters.
     */
    public static class PayInfo {
        String AppId;
        String PartnerId;
        String PrePayId;
        String Sign;
        String Package;
        String TimeStamp;
        String NonceStr;
        /**
         * An int, so it reads 0 when the reply omits it. MyPayActivity treats a value below 0 as
         * an order failure and exactly 1 as a confirmed payment.
         */
        int Result;
        String OutTradeNo;
        String Message;
        String AlipayData;

        public int getResult() {
            return Result;
        }

        public void setResult(int result) {
            Result = result;
        }

        public String getOutTradeNo() {
            return OutTradeNo;
        }

        public void setOutTradeNo(String outTradeNo) {
            OutTradeNo = outTradeNo;
        }

        public String getMessage() {
            return Message;
        }

        public void setMessage(String message) {
            Message = message;
        }

        public String getAlipayData() {
            return AlipayData;
        }

        public void setAlipayData(String alipayData) {
            AlipayData = alipayData;
        }

        public String getAppId() {
            return AppId;
        }

        public void setAppId(String appId) {
            AppId = appId;
        }

        public String getPartnerId() {
            return PartnerId;
        }

        public void setPartnerId(String partnerId) {
            PartnerId = partnerId;
        }

        public String getPrePayId() {
            return PrePayId;
        }

        public void setPrePayId(String prePayId) {
            PrePayId = prePayId;
        }

        public String getSign() {
            return Sign;
        }

        public void setSign(String sign) {
            Sign = sign;
        }

        public String getPackage() {
            return Package;
        }

        public void setPackage(String aPackage) {
            Package = aPackage;
        }

        public String getTimeStamp() {
            return TimeStamp;
        }

        public void setTimeStamp(String timeStamp) {
            TimeStamp = timeStamp;
        }

        public String getNonceStr() {
            return NonceStr;
        }

        public void setNonceStr(String nonceStr) {
            NonceStr = nonceStr;
        }
    }


}
