/*
 * Runs a WeChat payment from request to result. onCreate registers the SDK and reads the payment
 * extras. init() then asks PayTasks for an order, and its listener turns the returned PayInfo into
 * a PayReq sent to WeChat. WeChat's reply comes back through handleIntent to onResp. On success,
 * onResp swaps the PayTasks listener and confirms the order with paySuccess. The activity then
 * finishes with RESULT_OK or RESULT_CANCELED, sometimes after a PayResultDialog. payTasks,
 * OutTradeNo, type, isrevoke and dialog are shared between these steps, so onResp depends on state
 * that init's flow has already set.
 */
package com.cms.peixun.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.widget.CProgressDialog;
import com.cms.peixun.zhifu.PayResultDialog;
import com.cms.peixun.zhifu.PayTasks;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付回调Activity，包名(.wxapi)与类名WXPayEntryActivity由微信SDK约定。
 * 发起下单、调起微信支付，并在onResp()中处理支付结果。
 */
public class WXPayEntryActivity extends BaseFragmentActivity implements IWXAPIEventHandler{

    /**
     * The same id registers the app, goes into every order request and fills PayReq.appId, so all
     * three uses must agree.
     */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";//微信appid
    private IWXAPI api;
    public static int TYPE_QIANBAO = 1;//充值钱包
    public static int TYPE_DASHANG = 2;//打赏
    public static int TYPE_MINGPIANCHI_REDPACKET = 3;//名片持红包
    public static int TYPE_goumai_kecheng = 4;//购买课程

    int money;
    boolean isCompany;
    private String tip;
    private int walletId;
    private int type;
    private int isrevoke;
    private String dataid;
    private String OutTradeNo;

    // 进度框
    CProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp(APP_ID);
        // The launch intent is passed to the SDK first, so a launch that carries a WeChat response
        // is dispatched to onResp.
        api.handleIntent(getIntent(), this);
        if (api.isWXAppInstalled()) {
            Intent intent = getIntent();
            // Missing extras default to 0, false or null. A type of 0 matches none of the cases in
            // init, so no order is requested.
            walletId = intent.getIntExtra("walletid", 0);
            isCompany = intent.getBooleanExtra("iscompany", false);
            money = intent.getIntExtra("money", 0);
            type = intent.getIntExtra("type", 0);
            tip = intent.getStringExtra("tip");
            isrevoke = intent.getIntExtra("isrevoke", 0);
            dataid = intent.getStringExtra("dataid");

            init();
        } else {
            Toast.makeText(this, "未检测到微信", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void init() {
        // The progress dialog stays up until the order result arrives or onResp dismisses it.
        dialog = new CProgressDialog(this);
        dialog.setMsg("微信支付");
        dialog.show();

        payTasks = new PayTasks(this);
        payTasks.setOnFinishListener(new PayTasks.OnFinishListener() {
            @Override
            public void onFinish(PayTasks.PayInfo payInfo) {

                // A negative result means no order was created. The server's message is shown and
                // the activity finishes without calling setResult.
                if (payInfo.getResult() < 0) {
                    Toast.makeText(WXPayEntryActivity.this, payInfo.getMessage(), Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    finish();
                } else {
                    // Kept so that onResp can confirm this exact order with paySuccess.
                    OutTradeNo = payInfo.getOutTradeNo();

                    // Every signing field is copied unchanged from the server's PayInfo. WeChat
                    // checks sign against these values, so none may be altered here.
                    PayReq payRequest = new PayReq();
                    payRequest.appId = APP_ID;
                    payRequest.partnerId = payInfo.getPartnerId();
                    payRequest.prepayId = payInfo.getPrePayId();
                    payRequest.packageValue = payInfo.getPackage();
                    payRequest.nonceStr = payInfo.getNonceStr();
                    payRequest.timeStamp = payInfo.getTimeStamp();
                    payRequest.sign = payInfo.getSign();

                    api.sendReq(payRequest);
                }
            }
        });
        // Type 3 uses the same request as type 2. Any other type, including 4, issues no request
        // and leaves the dialog showing.
        if (type == TYPE_QIANBAO)
            payTasks.loadWeiXinPay(APP_ID, walletId, isCompany, money);
        else if (type == TYPE_DASHANG)
            payTasks.loadDaShangWeiXinPay(APP_ID, walletId, tip, isCompany, money);
        else if (type == TYPE_MINGPIANCHI_REDPACKET)
            payTasks.loadDaShangWeiXinPay(APP_ID, walletId, tip, isCompany, money);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newer intent, not the launch intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Every response is shown as a toast, whatever its type.
        Toast.makeText(WXPayEntryActivity.this, resp.errCode + " " + resp.errStr, Toast.LENGTH_LONG).show();

        // Only payment responses are acted on. Other response types leave the activity open.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (dialog != null) {
                dialog.dismiss();
            }
            // errCode 0 is success. The listener is replaced before paySuccess runs, so the
            // confirmation result reaches this new handler and not the order handler from init.
            if (resp.errCode == 0) {
                dialog = new CProgressDialog(WXPayEntryActivity.this);
                dialog.show();
                payTasks.setOnFinishListener(new PayTasks.OnFinishListener() {
                    @Override
                    public void onFinish(PayTasks.PayInfo payInfo) {

                        dialog.dismiss();

                        // The confirmation must report result 1 to count as paid. Type 1 returns
                        // the outTradeNo in the result data, unless isrevoke equals 4, in which
                        // case it finishes at once.
                        if (payInfo.getResult() == 1) {
                            if (type == TYPE_QIANBAO) {
                                if (isrevoke == TYPE_goumai_kecheng) {
                                    setResult(RESULT_OK);
                                    finish();
                                } else {
                                    PayResultDialog.getInstance(true, "充值成功", null, new PayResultDialog.OnDialogDismissListener() {
                                        @Override
                                        public void onDismiss() {
                                            Intent data = new Intent();
                                            data.putExtra("outTradeNo", payInfo.getOutTradeNo());
                                            setResult(RESULT_OK, data);
                                            finish();
                                        }
                                    }).show(getSupportFragmentManager(), "onResp");
                                }
                            } else if (type == TYPE_DASHANG) {
                                setResult(RESULT_OK);
                                finish();
                            } else if (type == TYPE_MINGPIANCHI_REDPACKET) {
                                setResult(RESULT_OK);
                                finish();
                            }
                        } else {
                            // For type 3 a failed confirmation finishes silently. Other types
                            // first show a failure dialog and finish once it is dismissed.
                            if (type==TYPE_MINGPIANCHI_REDPACKET){
                                setResult(RESULT_CANCELED);
                                finish();
                            }else {
                                PayResultDialog.getInstance(false, "充值失败", null, new PayResultDialog.OnDialogDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        setResult(RESULT_CANCELED);
                                        finish();
                                    }
                                }).show(getSupportFragmentManager(), "onResp");
                            }
                        }

                    }
                });
                payTasks.paySuccess(OutTradeNo, 1);
            }else {
                // A nonzero errCode, such as a cancel or an error in WeChat, is never confirmed
                // with the server. The activity finishes as cancelled, either directly or after
                // the failure dialog.
                if (type==TYPE_MINGPIANCHI_REDPACKET){
                    setResult(RESULT_CANCELED);
                    finish();
                }else{
                    if (isrevoke == TYPE_goumai_kecheng) {
                        setResult(RESULT_CANCELED);
                        finish();
                    } else {
                        PayResultDialog.getInstance(false, "充值失败", null, new PayResultDialog.OnDialogDismissListener() {
                            @Override
                            public void onDismiss() {
                                setResult(RESULT_CANCELED);
                                finish();
                            }
                        }).show(getSupportFragmentManager(), "onResp");
                    }
                }
            }
        }
    }

    /**
     * Created in init and reused by onResp. It is still null when WeChat is not installed, because
     * init is skipped in that case.
     */
    private PayTasks payTasks;

}
