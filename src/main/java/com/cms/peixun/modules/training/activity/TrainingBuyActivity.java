/*
 * Checkout screen for buying a course. The course, the price, the buyer and the plan flags come
 * from the intent. The user picks one of three mutually exclusive payment methods, and paytype
 * records the choice. The wallet balances fetched on creation decide whether the buy button is
 * shown. WeChat payment first opens the payment activity with request code 1 and only calls _buyKe
 * when it returns RESULT_OK. Either wallet calls _buyKe at once. A successful purchase closes the
 * screen one second later through the handler.
 */
package com.cms.peixun.modules.training.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.MainProgressDialog;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.PersonInfo;
import com.cms.peixun.bean.ke.CouresInfoModel;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.wxapi.WXPayEntryActivity;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TrainingBuyActivity extends BaseFragmentActivity implements View.OnClickListener {
    Context context = this;
    /**
     * Mirrors paytype for the checked box and is passed to resetCB, so it uses the same numbering.
     */
    int defaultTabIndex = 0;

    TextView tv_coursename, tv_name, tv_currentDate, tv_Price, tv_balance, tv_my_balance, tv_bindTeamTap;
    CheckBox cb_weixin, cb_wallet, cb_my_wallet;
    Button btn_buy;
    RelativeLayout rl_zhuanyong_wallet;

    List<PersonInfo> usersSY = new ArrayList<PersonInfo>();  //购买人员

    CouresInfoModel couresInfo = null;
    MainProgressDialog progressDialog;
    Handler handler;

    /**
     * Money values are in hundredths of a yuan: a Price of 12345 is shown as 123.45 yuan after
     * dividing by 100.0.
     */
    int CourseId = 0, Price = 0, Balance = 0, myBalance = 0, isTeam = 0, planId = 0;
    String currentDate = "", coursename = "", buyUserName = "";
    boolean isUserFree = false, isCanBuy = true, iszxjh = false, isSupportDiscount = false;
    /**
     * -1 means no method chosen, 0 WeChat, 1 my wallet, 2 special wallet; the value is sent to the
     * server as buytype.
     */
    int paytype = -1;
    int plantype = 0;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training_buy);

        CourseId = getIntent().getIntExtra("CourseId", 0);
        isUserFree = getIntent().getBooleanExtra("isUserFree", false);
        iszxjh = getIntent().getBooleanExtra("iszxjh", false);
        isSupportDiscount = getIntent().getBooleanExtra("isSupportDiscount", false);//是否支持专用钱包支付
        Price = getIntent().getIntExtra("price", 0);
        coursename = getIntent().getStringExtra("coursename");
        isTeam = getIntent().getIntExtra("isTeam", 0);//是否是业务团队用户
        String users = getIntent().getStringExtra("usersSY");
        // Parsed only when the extra is non-empty; otherwise the list stays empty.
        if (!TextUtils.isEmpty(users))
            usersSY = JSON.parseArray(users, PersonInfo.class);
        buyUserName = getIntent().getStringExtra("name");
        planId = getIntent().getIntExtra("planId", 0);
        plantype = getIntent().getIntExtra("plantype", 0);

        initView();
        loadMyWalletInfo();
        // Message 100 finishes the activity; _buyKe sends it with a delay after a successful
        // purchase.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 100) {
                    finish();
                }
            }
        };
    }

    private void initView() {
        tv_coursename = (TextView) findViewById(R.id.tv_coursename);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_currentDate = (TextView) findViewById(R.id.tv_currentDate);
        tv_Price = (TextView) findViewById(R.id.tv_Price);
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        tv_my_balance = (TextView) findViewById(R.id.tv_my_balance);
        cb_weixin = (CheckBox) findViewById(R.id.cb_weixin);
        cb_wallet = (CheckBox) findViewById(R.id.cb_wallet);
        cb_my_wallet = (CheckBox) findViewById(R.id.cb_my_wallet);
        btn_buy = (Button) findViewById(R.id.btn_buy);
        btn_buy.setOnClickListener(this);
        tv_bindTeamTap = (TextView) findViewById(R.id.tv_bindTeamTap);
        // Any nonzero isTeam shows the team tag.
        if (isTeam != 0)
            tv_bindTeamTap.setVisibility(View.VISIBLE);
        else
            tv_bindTeamTap.setVisibility(View.GONE);
        rl_zhuanyong_wallet = (RelativeLayout) findViewById(R.id.rl_zhuanyong_wallet);  //专用钱包支付区域 布局

        //微信支付 checkbox
        cb_weixin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a check picks a method. resetCB then unchecks the other two boxes, and
                // their listeners run with false, which only re-runs checkBtnpayEnable. That call
                // still sees this box checked, so paytype stays 0.
                if (isChecked) {
                    defaultTabIndex = 0;
                    paytype = 0;
                    resetCB(defaultTabIndex);
                }

                checkBtnpayEnable();
            }
        });
        //专用钱包 checkbox
        cb_wallet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    defaultTabIndex = 2;
                    paytype = 2;
                    resetCB(defaultTabIndex);
                }

                checkBtnpayEnable();
            }
        });
        //我的钱包 checkbox
        cb_my_wallet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    defaultTabIndex = 1;
                    paytype = 1;
                    resetCB(defaultTabIndex);
                }

                checkBtnpayEnable();
            }
        });

        progressDialog = new MainProgressDialog(context);
        tv_coursename.setText("课程名称：" + coursename);
        tv_name.setText("购买人员：" + buyUserName);
        tv_currentDate.setText("购买时间：" + Util.getCurrentDateStr());
        Util.setTextViewGrayTitleRedContent(tv_Price, "支付金额：", Util.toFixed2(Price / 100.0) + "元");

        // The special-wallet row appears only when the plan is a special plan and also supports
        // special-wallet payment.
        if (iszxjh && isSupportDiscount) {//是专项计划且支持专用钱包支付
            rl_zhuanyong_wallet.setVisibility(View.VISIBLE);    //显示专用钱包支付区域，否则不显示
        } else {
            rl_zhuanyong_wallet.setVisibility(View.GONE);
        }
    }

    /** 检查支付按钮 改变样式 */
    private void checkBtnpayEnable() {
        // When no box is checked, the button switches to the second colour and paytype falls back
        // to -1, so buy() stops with a prompt.
        if (cb_weixin.isChecked() || cb_wallet.isChecked() || cb_my_wallet.isChecked()) {
            btn_buy.setBackgroundColor(getResources().getColor(R.color.green));
        } else {
            btn_buy.setBackgroundColor(getResources().getColor(R.color.green2));
            paytype = -1;
        }
    }

    /** 重置 3个支付方式的选中状态 */
    private void resetCB(int index) {
        // Keeps the box at the given index checked and clears the other two; the indexes follow
        // the paytype numbering.
        if (index == 0) {
            cb_wallet.setChecked(false);
            cb_my_wallet.setChecked(false);
        } else if (index == 1) {
            cb_weixin.setChecked(false);
            cb_wallet.setChecked(false);
        } else if (index == 2) {
            cb_weixin.setChecked(false);
            cb_my_wallet.setChecked(false);
        }
    }

    /** 加载我的钱包，专用钱包信息 */
    private void loadMyWalletInfo() {
        String url = "/api/Wallet/GetMyWallet";
        HashMap<String, String> params = new HashMap<String, String>();
        NetManager manager = new NetManager(context);
        manager.get("", url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jsonResult = JSON.parseObject(response.body());
                JSONObject jsonob_SpecialWallet = jsonResult.getJSONObject("SpecialWallet");    //专用钱包信息
                JSONObject jsonob_Wallet = jsonResult.getJSONObject("Wallet");                //我的钱包信息
                // Both balances use the same hundredth units as Price.
                int specialwallet_Balance = jsonob_SpecialWallet.getInteger("Balance");
                int wallet_Balance = jsonob_Wallet.getInteger("Balance");
                //专用钱包金额大于支付金额 或者 我的钱包金额大于支付金额
                boolean canBuy = (specialwallet_Balance > Price) || (wallet_Balance > Price);

                // This hides the buy button for every method, WeChat included, when neither
                // balance is larger than the price.
                review_isCanBuy(canBuy);
                review_MyWalletInfo(specialwallet_Balance, wallet_Balance);
            }
        });
    }

    /** 是否支付按钮 */
    private void review_isCanBuy(boolean canBuy) {
        if (canBuy) {
            btn_buy.setVisibility(View.VISIBLE);
        } else {
            btn_buy.setVisibility(View.GONE);
        }
    }

    //专用钱包余额-参数1, 我的钱包余额-参数2
    private void review_MyWalletInfo(int balance, int myBalance) {
        // Each balance is divided by 100.0 for display: 250 is shown as 2.50.
        tv_balance.setText("(可用余额：" + Util.toFixed2(balance / 100.0) + ")");
        tv_my_balance.setText("(可用余额：" + Util.toFixed2(myBalance / 100.0) + ")");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // Request code 1 is the WeChat payment started in buy(); the course purchase follows
            // only after it returns OK.
            if (requestCode == 1) {
                //支付成功，通知服务端购买课程
                _buyKe();
            }
        } else if (resultCode == RESULT_CANCELED) {
            if (requestCode == 1) {
                Toast.makeText(context, "充值失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** 购买 */
    private void buy() {
        if(paytype == -1){
            Toast.makeText(context, "先选择支付方式", Toast.LENGTH_SHORT).show();
            return;
        }

        if (paytype == 0) {
            //微信充值
            int userId = SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0);

            Intent intent = new Intent();
            intent.putExtra("walletid", userId);
            intent.putExtra("iscompany", false);
            // Money is passed in the same hundredth units as Price, and walletid is the logged-in
            // user id.
            intent.putExtra("money", (int) (this.Price));
            intent.putExtra("type", WXPayEntryActivity.TYPE_QIANBAO);
            intent.putExtra("tip", "购买课程");
            intent.setClass(context, WXPayEntryActivity.class);
            startActivityForResult(intent, 1);
        } else {
            _buyKe();
        }
    }

    /** 购买课程，通知服务端，执行购买课程逻辑 */
    private void _buyKe() {
        // The course id goes in the path. rnd adds a random value to each request, next to the
        // payment method and the plan id.
        String url = "/api/ke/buy/" + CourseId;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("isUserFree", isUserFree + "");
        params.put("planId", planId + "");
        params.put("buytype", paytype + "");
        params.put("rnd", Util.getRandom());

        progressDialog.setMsg("正在请求");
        progressDialog.show();
        NetManager manager = new NetManager(context);
        manager.get("", url, params, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jsonResult = JSON.parseObject(response.body());

                int code = jsonResult.getInteger("code");
                // Code -2 means the balance is too low and shows fixed text; every other code
                // shows the server's msg.
                if (code == -2) {
                    Toast.makeText(context, "余额不足", Toast.LENGTH_SHORT).show();
                } else {
                    String msg = jsonResult.getString("msg");
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }

                // Codes of zero or more count as success: message 100 is sent after 1000 ms, so
                // the toast stays up for a second before the activity finishes.
                if (code >= 0) {    //购买成功，1s 后执行 关闭当前activity
                    handler.sendEmptyMessageDelayed(100, 1000);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // OkGo calls onFinish after the request ends, whether it succeeded or failed, so
                // the progress dialog is closed either way.
                progressDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the buy button has this listener.
        if (v.getId() == R.id.btn_buy) {
            //购买
            buy();
        }
    }
}
