/*
 * Requests payment parameters from the server and reports the parsed result through one shared
 * listener. Each public pay method fixes an order prefix, a display name and a payment type, then
 * delegates to `getPayInfo`. `paySuccess` and `payCancel` send the trade number back on their own
 * endpoints. All three requests build a fresh `NetManager`, send a GET, convert the response's
 * JSON object into a `PayInfo` with fastjson, and hand it to `onFinishListener`. Because that
 * listener is shared, a caller that sends more than one request must tell the replies apart
 * itself.
 */
package com.cms.peixun.zhifu;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

public class PayTasks {

    /**
     * Passed to each request as its tag.
     */
    String TAG="PayTasks";

    String aurl="/api/Wallet/MakePayCheckin";
    String surl="/api/Wallet/PayCheckinSuccess";
    String curl="/api/Wallet/MakePayCheckin";

    /**
     * Replaced on every request, so it only holds the most recent `NetManager`.
     */
    NetManager netManager;
    Context context;

    /**
     * May be null, in which case responses are parsed and then dropped; set it before a request
     * returns.
     */
    OnFinishListener onFinishListener;
    public void setOnFinishListener(OnFinishListener onFinishListener) {
        this.onFinishListener = onFinishListener;
    }

    public PayTasks(Context context) {
        this.context = context;
    }

    // payTypeId: 1 = 微信, 2 = 支付宝
    public void loadWeiXinPay(String wxappId,int walletId, boolean isCompany, float money) {
        // Plain payments always use the fixed name "支付", while the reward variants below take the
        // caller's name.
        getPayInfo(wxappId,"apwx", "支付", walletId, isCompany, money,1);
    }
    public void loadZhiFuBaoPay(String wxappId,int walletId, boolean isCompany, float money) {
        getPayInfo(wxappId,"apzfb", "支付", walletId, isCompany, money,2);
    }

    public void loadDaShangWeiXinPay(String wxappId,int walletId,String payCheckinName, boolean isCompany, float money) {
        getPayInfo(wxappId,"agwx", payCheckinName, walletId, isCompany, money,1);
    }
    public void loadDaShangZhiFuBaoPay(String wxappId,int walletId,String payCheckinName, boolean isCompany, float money) {
        getPayInfo(wxappId,"agzfb", payCheckinName, walletId, isCompany, money,2);
    }

    /**
     * 获取付款参数
     *
     * @param wxappId
     * @param orderprefix
     * @param payCheckinName
     * @param walletId
     * @param isCompany
     * @param money
     * @param payTypeId
     */
    private void getPayInfo(String wxappId,String orderprefix, String payCheckinName, int walletId, boolean isCompany, float money,int payTypeId) {

        HashMap<String, String> params = new HashMap<>();
        params.put("orderprefix", orderprefix);
        params.put("payCheckinName", payCheckinName);
        params.put("walletId", walletId + "");
        params.put("isCompany", isCompany + "");
        // The amount is truncated toward zero before sending, so 9.99 is sent as "9" and 0.5 as
        // "0".
        params.put("money", ((int) money) + "");
        params.put("payTypeId", payTypeId + "");
        params.put("wxAppId", wxappId);

        netManager=new NetManager(context);

        netManager.get(TAG, aurl, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {

                // Only `onSuccess` is overridden, so the listener hears nothing from this class
                // when a request fails.
                NetManager.JSONResult jsonResult = new NetManager.JSONResult(response.body());

                // Fields that are missing from the JSON stay at their defaults: 0 for `Result` and
                // null for the strings.
                PayInfo payInfo = JSONObject.toJavaObject(jsonResult.getJSONObject(), PayInfo.class);

                if (onFinishListener!=null)
                onFinishListener.onFinish(payInfo);
            }
        });
    }

    /**
     * 订单完成
     *
     * @param outTradeNo
     * @param payTypeId
     */
    public void paySuccess(String outTradeNo, int payTypeId) {

        HashMap<String, String> params = new HashMap<>();
        params.put("outTradeNo", outTradeNo);
        params.put("payTypeId", payTypeId + "");

        netManager=new NetManager(context);

        netManager.get(TAG, surl, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {

                NetManager.JSONResult jsonResult = new NetManager.JSONResult(response.body());

                PayInfo payInfo = JSONObject.toJavaObject(jsonResult.getJSONObject(), PayInfo.class);

                if (onFinishListener!=null)
                onFinishListener.onFinish(payInfo);
            }
        });
    }

    /**
     * 取消订单
     *
     * @param outTradeNo
     * @param payTypeId
     */
    public void payCancel(String outTradeNo, int payTypeId) {

        HashMap<String, String> params = new HashMap<>();
        params.put("outTradeNo", outTradeNo);
        params.put("payTypeId", payTypeId + "");

        netManager=new NetManager(context);

        netManager.get(TAG, curl, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {

                NetManager.JSONResult jsonResult = new NetManager.JSONResult(response.body());

                PayInfo payInfo = JSONObject.toJavaObject(jsonResult.getJSONObject(), PayInfo.class);

                if (onFinishListener!=null)
                onFinishListener.onFinish(payInfo);
            }
        });
    }

    /**
     * 支付信息类
     */
    public static class PayInfo {

        /**
         * A `PayInfo` holds whichever fields the server returned, and fastjson fills it from the
         * response's JSON object.
         */
        int Result;
        String OutTradeNo;
        String Message;
        String AlipayData;
        String AppId;
        String PartnerId;
        String PrePayId;
        String Sign;
        String Package;
        String TimeStamp;
        String NonceStr;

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


    /**
     * Called with each parsed reply from `getPayInfo`, `paySuccess` and `payCancel` alike.
     */
    public interface OnFinishListener
    {
        void onFinish(PayInfo payInfo);
    }

}
