/*
 * Lets the user view and change the commission amount, which the server holds in hundredths of a
 * yuan and this screen edits in yuan. onCreate reads the logged-in id, then getCommission fills
 * et_money with the stored value divided by 100. Tapping OK runs bindComSetTap, which turns the
 * input back into hundredths and sends it. On a positive server code, confirming the message
 * dialog closes the screen; otherwise the message is shown and the screen stays open.
 */
package com.cms.peixun.activity.his.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.DialogUtils;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * 佣金设置
 */
public class CommissionManagerSetActivity extends BaseFragmentActivity {

    Context context = this;

    /**
     * Logged-in user id, 0 if absent, sent as teacherid when loading the current amount.
     */
    int myid;

    int commission;//当前设置的佣金数（分）

    Button btn_ok;

    EditText et_money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_his_commission_manager_set);
        myid = SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0);
        initView();
        getCommission();
    }

    private void initView() {
        et_money = findViewById(R.id.et_money);
        btn_ok = findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindComSetTap();
            }
        });
    }

    /**
     * Checks the text before any request is made: empty or non-numeric input shows a toast and
     * stops.
     */
    private void bindComSetTap() {
        String moneyStr = et_money.getText().toString();
        if (TextUtils.isEmpty(moneyStr)) {
            Toast.makeText(context, "请输入正确的佣金", Toast.LENGTH_SHORT).show();
            return;
        }
        int moneyDouble;
        try {
            // Example: "3.456" times 100 gives 345.6, Math.round gives 346, and the result is cast
            // to int; rounding instead of cutting keeps input like 0.29, which is 28.999… as a
            // double, at 29.
            moneyDouble = (int) Math.round(Double.parseDouble(moneyStr) * 100);
        } catch (NumberFormatException e) {
            Toast.makeText(context, "请输入正确的佣金", Toast.LENGTH_SHORT).show();
            return;
        }
        final String url = "/api/ke/commission/set";
        Map<String, String> params = new HashMap<>();
        params.put("commission", moneyDouble + "");
        final NetManager netManager = new NetManager(context);
        netManager.get("", url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject resultJsonObject = JSON.parseObject(response.body());
                    int resultcode = resultJsonObject.getInteger("code");
                    String msg = resultJsonObject.getString("msg");
                    // A positive code means the amount was saved, and the dialog's submit closes
                    // the screen so the user goes back to the list.
                    if (resultcode > 0) {
                        DialogUtils.showSingleButtonAlterDialog(context, "提示", msg, new DialogUtils.OnDialogListener<Void>() {
                            @Override
                            public void onDialogSubmit(Void data) {
                                finish();
                            }

                            @Override
                            public void onDialogCancel() {

                            }

                            @Override
                            public void onDialogDismiss(View view) {

                            }

                            @Override
                            public void onDialogShow(View view) {

                            }
                        });
                    } else {
                        // With a null listener the dialog only shows the message, and the screen
                        // stays open so the amount can be changed.
                        DialogUtils.showSingleButtonAlterDialog(context, "提示", msg, null);
                    }
                } catch (Exception ex) {
                }
            }
        });
    }

    /**
     * Runs once from onCreate and fills the field when the reply arrives, so anything typed before
     * then can be replaced.
     */
    private void getCommission() {
        final String url = "/api/ke/apprentice/commission/get";
        Map<String, String> params = new HashMap<>();
        params.put("teacherid", "" + myid);
        final NetManager netManager = new NetManager(context);
        netManager.get("", url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject resultJsonObject = JSON.parseObject(response.body());
                    // data is in hundredths, so 1250 becomes 12.5 before Util.toFixed2 formats it;
                    // if parsing fails the field keeps its current text.
                    commission = resultJsonObject.getInteger("data");
                    et_money.setText(Util.toFixed2(commission / 100.0d));
                } catch (Exception ex) {
                }
            }
        });
    }
}
