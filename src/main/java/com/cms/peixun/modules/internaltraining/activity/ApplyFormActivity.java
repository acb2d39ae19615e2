/*
 * Lets the user apply to join internal training by filling in a unit name, applicant name and
 * phone, with an optional category chosen from a bottom popup. The intent decides whether the
 * category row is shown. On submit the fields are checked in order, the category's id becomes the
 * apply type, and the form is posted while a progress dialog is shown. A positive Result opens a
 * confirmation dialog whose button returns RESULT_OK and closes the screen; a network error shows
 * a retry message and leaves the form open.
 */
package com.cms.peixun.modules.internaltraining.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.MainProgressDialog;
import com.cms.common.widget.UICommonPopwindow;
import com.cms.common.widget.fragmentdialog.DialogAlertDialog;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.NamePair;
import com.cms.peixun.bean.json.User;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.DialogUtils;
import com.cms.peixun.widget.TitleBarView;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

public class ApplyFormActivity extends BaseFragmentActivity implements View.OnClickListener {
    Context context = this;
    LinearLayout root_view;
    TitleBarView titleBarView;
    RelativeLayout rl_category;
    EditText et_bindEnterpriseTap;
    TextView tv_bindCategoryTap;
    EditText et_bindNameTap;
    EditText et_bindNumberTap;
    Button btn_apply;

    String category = "内训客户";
    String enterprise;
    String username;
    String iphone;

    /**
     * Apply type sent when no category has been picked from the popup.
     */
    int applyType = 1;
    /**
     * Read from the intent, defaulting to true; it shows or hides the category row.
     */
    boolean applyOrganRoot = true;
    boolean isFromLogin = false;


    /**
     * Category picked in the popup; stays null until the user confirms a choice.
     */
    NamePair categoryNp = null;
    MainProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internaltraining_applyform);
        isFromLogin = getIntent().getBooleanExtra("isFromLogin", false);
        applyOrganRoot = getIntent().getBooleanExtra("applyOrganRoot", true);
        initView();
    }

    private void initView() {
        root_view = (LinearLayout) findViewById(R.id.root_view);
        titleBarView = (TitleBarView) findViewById(R.id.title_bar);

        rl_category = (RelativeLayout) findViewById(R.id.rl_category);
        if(applyOrganRoot)
            rl_category.setVisibility(View.VISIBLE);
        else
            rl_category.setVisibility(View.GONE);

        et_bindEnterpriseTap = (EditText) findViewById(R.id.et_bindEnterpriseTap);
        tv_bindCategoryTap = (TextView) findViewById(R.id.tv_bindCategoryTap);
        et_bindNameTap = (EditText) findViewById(R.id.et_bindNameTap);
        et_bindNumberTap = (EditText) findViewById(R.id.et_bindNumberTap);

        tv_bindCategoryTap.setOnClickListener(this);

        // Name and phone are prefilled from the stored user profile but can still be edited before
        // submitting.
        et_bindNameTap.setText(User.realname(context));
        et_bindNumberTap.setText(User.mobilephone(context));
        btn_apply = (Button) findViewById(R.id.btn_apply);
        btn_apply.setOnClickListener(this);
        progressDialog = new MainProgressDialog(context);

    }


    private void bindCategoryTap() {
        // Options come from the category.json list; a confirmed NamePair supplies the label shown
        // here and the id sent as applyType.
        UICommonPopwindow popwindow = new UICommonPopwindow(context, "category.json");
        popwindow.setOnConfirmListener(new UICommonPopwindow.OnConfirmListener() {
            @Override
            public void onClick(NamePair namePair) {
                categoryNp = namePair;
                // A null selection keeps the previous label and leaves categoryNp null, so the
                // default apply type is used.
                if (categoryNp != null)
                    tv_bindCategoryTap.setText(categoryNp.name);
            }
            @Override
            public void onChanged(String name) {
            }
        });
        popwindow.showAtLocation(root_view, Gravity.BOTTOM, 0, 0);
    }

    private void apply() {
        if (applyOrganRoot && TextUtils.isEmpty(category)) {
            DialogUtils.showSingleButtonAlterDialog(context, "'提示'", "请选择申请类别", null);
            return;
        }
        // Fields are checked in order, unit name, applicant name, then phone, and the first empty
        // one shows a single alert and stops the submission.
        enterprise = et_bindEnterpriseTap.getText().toString();
        if (TextUtils.isEmpty(enterprise)) {
            DialogUtils.showSingleButtonAlterDialog(context, "'提示'", "请填写单位名称", null);
            return;
        }
        username = et_bindNameTap.getText().toString();
        if (TextUtils.isEmpty(username)) {
            DialogUtils.showSingleButtonAlterDialog(context, "'提示'", "请填写申请人姓名", null);
            return;
        }
        iphone = et_bindNumberTap.getText().toString();
        if (TextUtils.isEmpty(iphone)) {
            DialogUtils.showSingleButtonAlterDialog(context, "'提示'", "请填写申请人电话", null);
            return;
        }

        // Example: with no category picked applyType is 1; picking a category whose id is 2 sends
        // "2".
        if (categoryNp == null) {
            applyType = 1;
        } else {
            applyType = categoryNp.id;
        }

        NetManager task = new NetManager(context);
        Map<String, String> params = new HashMap<>();
        params.put("realName", username);
        params.put("applyType", "" + applyType);
        params.put("departName", enterprise);
        params.put("mobilePhone", iphone);
        // The dialog is dismissed in onFinish, which runs after both success and error.
        progressDialog.setMsg("正在提交");
        progressDialog.show();
        task.post("", "/GongXin/ApplyJoinInternalJson", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    String result = response.body();
                    JSONObject json = JSON.parseObject(result);
                    // Only a positive Result counts as submitted; zero or negative, or a body that
                    // fails to parse, closes the progress dialog without any message.
                    if (json.getInteger("Result") > 0) {
                        DialogAlertDialog.getInstance("提示", "申请已提交，请耐心等待审核...", new DialogAlertDialog.OnSubmitClickListener() {
                            @Override
                            public void onSubmitClick() {
                                // Reports success to the starting screen and closes the form once
                                // the user acknowledges the dialog.
                                setResult(RESULT_OK);
                                finish();
                            }
                        }).show(getSupportFragmentManager(), "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // On a request error the user is told to retry later and stays on the form with
                // the entered data.
                DialogAlertDialog.getInstance("提示", "数据提交失败，请稍后重试", new DialogAlertDialog.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick() {
                    }
                }).show(getSupportFragmentManager(), "");

            }

            @Override
            public void onFinish() {
                super.onFinish();
                progressDialog.dismiss();
            }
        });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_bindCategoryTap: {
                bindCategoryTap();
                break;
            }
            case R.id.btn_apply: {
                apply();
                break;
            }
        }
    }
}
