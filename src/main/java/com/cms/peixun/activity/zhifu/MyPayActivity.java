/*
 * Lets the user pay or top up an amount with one of three radio-button methods, and finishes with
 * RESULT_OK when payment succeeds. onCreate copies launch extras into fields, initView wires the
 * buttons, and getBalance fetches the wallet balance asynchronously to set balanceNotEnough. pay
 * handles the balance option at once; otherwise it validates the typed amount and converts it to
 * cents. zhifubao_rb goes through PayTasks for order data, runs the Alipay SDK on a worker thread
 * and posts the outcome to mHandler, which confirms with the server. weixin_rb hands off to
 * WXPayEntryActivity, and this screen closes when that returns RESULT_OK.
 */
package com.cms.peixun.activity.zhifu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.common.Util;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.CProgressDialog;
import com.cms.peixun.widget.TitleBarView;
import com.cms.peixun.wxapi.WXPayEntryActivity;
import com.cms.peixun.zhifu.PayResultDialog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

public class MyPayActivity extends BaseFragmentActivity {
    TitleBarView header;
    TextView tv_balance;
    RelativeLayout rl_qianbao;
    private int walletid;
    private int iscompany;
    String title;
    LinearLayout ll_info;
    EditText amount_et;
    TextView tip1_tv;
    TextView tv_name;
    TextView tv_orderid;
    TextView tv_time;
    String name;
    String orderid;
    String time;
    RadioButton zhifubao_rb;
    RadioButton weixin_rb;
    RadioButton qianbao_rb;
    Button pay_btn;

    boolean showQianbao = false; //是否展示钱包支付方式
    boolean canChangeMoney = true;//是否可以改变支付金额
    /**
     * Amount in cents: 1250 is shown in the field as "12.5" and is compared directly with balance.
     */
    int money = 0;       //默认支付金额
    boolean showInfo = false;  //显示要支付的产品信息

    /**
     * Cents as returned by the wallet info request; stays 0 until that request succeeds.
     */
    int balance = 0;           //钱包内的余额
    /**
     * Set only by getBalance and never cleared. It makes the pay button unclickable when the
     * balance option is picked, and makes pay do nothing for that option.
     */
    boolean balanceNotEnough = false;  //余额不足

    //阿里SDK支付结果返回码
    private final int SDK_PAY_FLAG = 1;
    /**
     * Trade number from the order-creation response, kept so the handler can pass it to paySuccess
     * once the SDK reports success.
     */
    private String OutTradeNo;//支付单号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_pay);

        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        walletid = intent.getIntExtra("walletid", 0);
        iscompany = intent.getIntExtra("iscompany", 0);
        showQianbao = intent.getBooleanExtra("showQianbao", false);
        canChangeMoney = intent.getBooleanExtra("canChangeMoney", true);
        money = intent.getIntExtra("money", 0);
        showInfo = intent.getBooleanExtra("showInfo", false);
        name = intent.getStringExtra("name");
        orderid = intent.getStringExtra("orderid");
        time = intent.getStringExtra("time");

        initView();
        // Runs after initView because its callback writes tv_balance and reads qianbao_rb.
        getBalance();

    }


    private void initView() {
        header = (TitleBarView) findViewById(R.id.ui_navigation_header);
        if (!Util.isNullOrEmpty(title)) {
            header.setTitle(title);
        }

        amount_et = (EditText) findViewById(R.id.amount_et);
        amount_et.requestFocus();
        // Only a positive preset fills the field; money/100.0f turns cents into yuan, so 1250
        // gives "12.5".
        if (money > 0) {
            amount_et.setText("" + money / 100.0f);
        }
        tip1_tv = (TextView) findViewById(R.id.tip1_tv);
        if (!canChangeMoney) {
            tip1_tv.setVisibility(View.GONE);
        }
        ll_info = (LinearLayout) findViewById(R.id.ll_info);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_orderid = (TextView) findViewById(R.id.tv_orderid);
        tv_time = (TextView) findViewById(R.id.tv_time);
        if (showInfo) {
            ll_info.setVisibility(View.VISIBLE);
            tv_name.setText(name);
            tv_orderid.setText(orderid);
            tv_time.setText(time);
        }

        zhifubao_rb = (RadioButton) findViewById(R.id.zhifubao_rb);

        weixin_rb = (RadioButton) findViewById(R.id.weixin_rb);
        qianbao_rb = (RadioButton) findViewById(R.id.qianbao_rb);
        rl_qianbao = (RelativeLayout) findViewById(R.id.rl_qianbao);
        tv_balance = (TextView) findViewById(R.id.tv_balance);

        if (showQianbao) {
            rl_qianbao.setVisibility(View.VISIBLE);
        }


        // A fixed amount becomes read-only by removing focusability; the value stays whatever the
        // preset put there.
        if (!canChangeMoney) {
            amount_et.setFocusable(false);
            amount_et.setFocusableInTouchMode(false);
        }

        // The three buttons are kept mutually exclusive by hand: each listener unchecks the other
        // two when it becomes checked. pay_btn is assigned further down, which works because these
        // listeners only run on later check changes.
        zhifubao_rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    weixin_rb.setChecked(false);
                    qianbao_rb.setChecked(false);
                    pay_btn.setText("确认充值");
                    // Restores clickability that the balance listener may have turned off when
                    // funds were short.
                    pay_btn.setClickable(true);

                }
            }
        });
        weixin_rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    zhifubao_rb.setChecked(false);
                    qianbao_rb.setChecked(false);
                    pay_btn.setText("确认充值");
                    pay_btn.setClickable(true);
                }

            }
        });

        qianbao_rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    weixin_rb.setChecked(false);
                    zhifubao_rb.setChecked(false);
                    // With a short balance the button stops accepting clicks and the hint replaces
                    // the balance text; picking another method makes it clickable again.
                    if (balanceNotEnough) {
                        pay_btn.setClickable(false);
                        tv_balance.setText("余额不足，请选择其他支付方式");
                    }

                    pay_btn.setText("支付");
                }
            }
        });


        pay_btn = (Button) findViewById(R.id.pay_btn);
        pay_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pay();
            }
        });

    }

    private void getBalance() {
        NetManager netManager = new NetManager(this);
        Map<String, String> params = new HashMap<>();
        String url = "/Wallet/GetMyWalletInfo";
        // Wallet info GET with no parameters; the response updates the display and the shortfall
        // flag in the callback.
        netManager.get("", url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    NetManager.JSONResult jsonResult = new NetManager.JSONResult(response.body());
                    // A positive Result means success, and WalletInfo.Balance is read in cents.
                    // Any parse error, including a missing Balance, is printed and leaves balance
                    // and the flag unchanged.
                    if (jsonResult.getResult() > 0) {
                        JSONObject jsonObject = JSON.parseObject(response.body()).getJSONObject("WalletInfo");
                        balance = jsonObject.getInteger("Balance");
                        //设置余额
                        tv_balance.setText("余额:" + balance / 100.0f + "元");

                        // Compared in cents: a balance of 800 against money of 1250 marks a
                        // shortfall, and if the balance option is already checked the hint is
                        // shown at once.
                        if (balance < money) {
                            balanceNotEnough = true;
                            if (qianbao_rb.isChecked()) {
                                tv_balance.setText("余额不足，请选择其他支付方式");
                            }

                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        });
    }


    private void pay() {


        // The balance option needs no amount parsing. With enough funds it returns RESULT_OK to
        // the caller right away, and with a shortfall it returns without doing anything.
        if (qianbao_rb.isChecked()) {
            if (!balanceNotEnough) {
                //返回并成功
                setResult(RESULT_OK);
                finish();
            }
            return;
        }


        String amount_text = amount_et.getText().toString();
        if (Util.isNullOrEmpty(amount_text)) {
            Toast.makeText(this, "请输入充值金额,金额最少0.01元！", Toast.LENGTH_SHORT).show();
            return;
        }
        Double amount_d;
        try {
            amount_d = Double.parseDouble(amount_text);
        } catch (NumberFormatException e) {
            Toast.makeText(this, "请输入充值金额,金额最少0.01元！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Rejects values under one cent, such as "0.001" or "-5". The conversion below rounds
        // rather than truncates, so "0.29" gives 0.29*100 = 28.999999999999996, which rounds to 29
        // cents instead of 28.
        if (amount_d <= 0 || amount_d < 0.01) {
            Toast.makeText(this, "金额必须大于0,最少0.01元！", Toast.LENGTH_SHORT).show();
            return;
        }
        //元的金额转换成 分 的单位
        int amount = (int) Math.round(amount_d * 100);
        // Dispatches by the checked method; with none checked, nothing happens.
        if (zhifubao_rb.isChecked()) {
            loadZhiFuBaoInfo(amount);
        } else if (weixin_rb.isChecked()) {
            Intent intent = new Intent();
            intent.putExtra("walletid", walletid);
            intent.putExtra("iscompany", 1 == iscompany);
            intent.putExtra("money", amount);
            // The intent carries the amount in cents and iscompany as a boolean; request code 1 is
            // the one onActivityResult checks.
            intent.putExtra("type", WXPayEntryActivity.TYPE_QIANBAO);//充值
            intent.setClass(this, WXPayEntryActivity.class);
            startActivityForResult(intent, 1);

        } else if (qianbao_rb.isChecked()) {
            //返回并成功
            setResult(RESULT_OK);
            finish();
        }

    }


    /**
     * Shows a progress dialog and asks the server for order data. payTasks is kept in a field
     * because mHandler reuses it to confirm the payment.
     */
    private void loadZhiFuBaoInfo(int amount) {
        dialog = new CProgressDialog(this);
        dialog.show();
        payTasks = new PayTasks(this);
        payTasks.setOnFinishListener(new PayTasks.OnFinishListener() {
            @Override
            public void onFinish(PayTasks.PayInfo payInfo) {
                dialog.dismiss();
                // A negative Result shows the server's message and stops; any other value proceeds
                // with the returned trade number and order string.
                if (payInfo.getResult() < 0) {
                    Toast.makeText(MyPayActivity.this, payInfo.getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
                OutTradeNo = payInfo.getOutTradeNo();
                final String orderInfo = payInfo.getAlipayData();

                // payV2 blocks until the SDK's payment UI finishes, so it runs on a new thread and
                // sends its result map back through mHandler with what = SDK_PAY_FLAG. If it
                // throws, the error is only printed and no message is sent.
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            PayTask alipay = new PayTask(MyPayActivity.this);
                            Map<String, String> result = alipay.payV2(orderInfo, true);
                            Log.i("msp", result.toString());

                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                // 开启一个新线程进行支付
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }
        });
        payTasks.loadZhiFuBaoPay(walletid, (1 == iscompany), amount);
    }

    /**
     * Created with the no-argument constructor while the activity is being built, so handleMessage
     * runs on that thread's looper and may touch views and dialogs.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    ZhifubaoPayResult payResult = new ZhifubaoPayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        dialog = new CProgressDialog(MyPayActivity.this);
                        dialog.show();
                        // Replaces the order-creation listener on the same PayTasks so that the
                        // server's reply to paySuccess drives the dialog. Only Result == 1 counts
                        // as success, and dismissing the success dialog returns RESULT_OK. Payment
                        // type 2 matches the one loadZhiFuBaoPay sends.
                        payTasks.setOnFinishListener(new PayTasks.OnFinishListener() {
                            @Override
                            public void onFinish(PayTasks.PayInfo payInfo) {
                                dialog.dismiss();
                                if (payInfo.getResult() == 1) {
                                    PayResultDialog.getInstance(true, "充值成功", null, new PayResultDialog.OnDialogDismissListener() {
                                        @Override
                                        public void onDismiss() {
                                            //返回并成功
                                            setResult(RESULT_OK);
                                            finish();
                                        }
                                    }).show(getSupportFragmentManager(), "handleMessage");
                                } else {
                                    PayResultDialog.getInstance(false, "充值失败", null, new PayResultDialog.OnDialogDismissListener() {
                                        @Override
                                        public void onDismiss() {
                                        }
                                    }).show(getSupportFragmentManager(), "handleMessage");
                                }
                            }
                        });
                        payTasks.paySuccess(OutTradeNo, 2);

                    } else {
                        // Any other SDK status shows a failure dialog and leaves this screen open
                        // for another try.
                        PayResultDialog.getInstance(false, "充值失败", null, new PayResultDialog.OnDialogDismissListener() {
                            @Override
                            public void onDismiss() {
                            }
                        }).show(getSupportFragmentManager(), "handleMessageFail");
                    }
                    break;
                }

                default:
                    break;
            }
        }
    };

    /**
     * Null until loadZhiFuBaoInfo runs; SDK_PAY_FLAG messages are only posted from that flow, so
     * the handler finds it set.
     */
    private PayTasks payTasks;
    CProgressDialog dialog;

    /**
     * Request code 1 is the WXPayEntryActivity launch; when it reports RESULT_OK, this screen
     * closes too.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1) {
            finish();
        }
    }
}
