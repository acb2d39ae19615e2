/*
 * Shows a configurable confirm dialog for a public class, which either collects a refund reason or
 * takes a withdrawal amount, and returns the typed text to a callback on confirm. getInstance
 * serialises a Params object and the course info to JSON in the arguments, and onCreate parses
 * them back. onCreateView shows only the parts that the Params flags switch on. On confirm,
 * confirmStatus picks which input's text goes to the listener, and the dialog is dismissed either
 * way.
 */
package com.cms.peixun.widget.dialogfragment;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.alibaba.fastjson.JSON;
import com.cms.peixun.R;
import com.cms.peixun.bean.publicclass.PublicClassInfoModel;
import com.cms.peixun.common.Util;
import com.cms.peixun.widget.DialogUtils;

public class DialogPublicClassRefundDrawal extends DialogFragment {

    TextView tv_title;
    TextView tv_content;
    TextView tv_text;
    TextView et_reason_input;
    LinearLayout ll_isWithdrawal;
    TextView tv_isAllow;

    TextView tv_cancel;
    TextView tv_ok;

    EditText et_input_drawal_money;
    TextView tv_drawal_total_money, tv_drawal_all, tv_money_tip;


    View view;

    /**
     * Replaced in onCreate by the parsed arguments, so this default only matters before then.
     */
    Params params = new Params();
    /**
     * Stays null when the courseInfo argument is empty. Only the withdrawal section reads it.
     */
    PublicClassInfoModel courseInfo = null;

    /**
     * Set by getInstance rather than stored in the arguments. Confirm skips the callback when it
     * is null.
     */
    public OnConfirmClickListener onConfirmClickListener;

    public interface OnConfirmClickListener {
        /**
         * confirmStatus is echoed from Params. The text is the reason for status 1, or the
         * withdrawal amount for status 2, exactly as typed.
         */
        public void onComrimClick(int confirmStatus,String text);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // The "Params" key is required, and its JSON is turned back into a Params with the field
        // values that getInstance serialised.
        params = JSON.parseObject(bundle.getString("Params"), Params.class);
        // Checked before parsing so that a missing or empty courseInfo string leaves the field
        // null.
        if (!TextUtils.isEmpty(bundle.getString("courseInfo"))) {
            courseInfo = JSON.parseObject(bundle.getString("courseInfo"), PublicClassInfoModel.class);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated against the container with attachToRoot false, so the layout's root parameters
        // are resolved but the host adds the view itself.
        view = inflater.inflate(R.layout.dialog_publicclass_refund_drawal, container, false);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_content = (TextView) view.findViewById(R.id.tv_content);
        tv_text = (TextView) view.findViewById(R.id.tv_text);
        et_reason_input = (TextView) view.findViewById(R.id.et_reason_input);
        ll_isWithdrawal = (LinearLayout) view.findViewById(R.id.ll_isWithdrawal);
        tv_isAllow = (TextView) view.findViewById(R.id.tv_isAllow);

        tv_ok = (TextView) view.findViewById(R.id.tv_ok);
        tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);

        et_input_drawal_money = (EditText) view.findViewById(R.id.et_input_drawal_money);
        tv_drawal_total_money = (TextView) view.findViewById(R.id.tv_drawal_total_money);
        tv_drawal_all = (TextView) view.findViewById(R.id.tv_drawal_all);
        tv_money_tip = (TextView) view.findViewById(R.id.tv_money_tip);

        // Each optional text is set and made visible only when it is non-empty. An empty field
        // leaves its view as the layout declares it.
        if (!TextUtils.isEmpty(params.title)) {
            tv_title.setText(params.title);
            tv_title.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(params.content)) {
            tv_content.setText(params.content);
            tv_content.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(params.text)) {
            tv_text.setText(params.text);
            tv_text.setVisibility(View.VISIBLE);
        }

        // The reason box starts with allowReason as its text and placeholder as its hint. Its text
        // is what confirmStatus 1 returns.
        if (params.isshowinput) {
            et_reason_input.setVisibility(View.VISIBLE);
            et_reason_input.setText(params.allowReason);
            et_reason_input.setHint(params.placeholder);
        }

        // Tapping this line opens a single-button alert that lists the refund rules.
        if (params.isAllow) {
            tv_isAllow.setVisibility(View.VISIBLE);
            tv_isAllow.setText(Html.fromHtml("<font color='#bfbfbf'>在退费截止日期之前您可以申请退费，详情请查阅</font><font color='#2e77af'>有关退费规则</font>"));
            tv_isAllow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtils.showSingleButtonAlterDialog(getActivity(), "有关退费规则", "1、课程报名截止时间之前可以申请退费；" +
                            "\t2、退费申请之后等待审核，预计需3-5个工作日；" +
                            "\t3、退费审核通过之后，费用将退回到原付款账号；" +
                            "\t4、课程开始之后，未审批的，将视作退费。", null);

                }
            });
        }

        // This branch dereferences courseInfo, so callers that set isWithdrawal must pass course
        // data to getInstance.
        if (params.isWithdrawal) {
            ll_isWithdrawal.setVisibility(View.VISIBLE);
            // Available amount = SaleTotalMoney − CashOutTotalMoney in yuan (the money is in fen),
            // formatted by Util.toFixed2. For example, 100000 − 25050 gives 749.5 before formatting.
            final String totalmoney = "" + Util.toFixed2((courseInfo.SaleTotalMoney - courseInfo.CashOutTotalMoney) / 100.0);
            tv_drawal_total_money.setText("可提现总金额为：" + totalmoney + "元" );
            // Fills the amount box with the full available amount computed above, already
            // formatted.
            tv_drawal_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    et_input_drawal_money.setText(totalmoney);
                }
            });

            // Food and stay totals are summed in fen and then divided by 100, so 3000 + 4500 gives
            // 75.0 before Util.toFixed2. Net income is TeacherMoney divided by 100 in the same
            // way.
            tv_money_tip.setText("其中餐饮/住宿预定费总金额为：" + Util.toFixed2((courseInfo.FoodTotalMoney + courseInfo.StayTotalMoney) / 100.0) + "元；" +
                    "公开课净收入总金额为" + Util.toFixed2(courseInfo.TeacherMoney / 100.0));


        }

        // The cancel button appears only when isshowOptins is set. Otherwise confirm is the only
        // button shown.
        if (params.isshowOptins) {
            tv_cancel.setVisibility(View.VISIBLE);
        } else {
            tv_cancel.setVisibility(View.GONE);
        }


        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onConfirmClickListener != null) {
                    // Only statuses 1 and 2 reach the listener. Any other value, such as the
                    // default 0, closes the dialog without a callback.
                    if (params.confirmStatus == 1) {
                        onConfirmClickListener.onComrimClick(params.confirmStatus, et_reason_input.getText().toString());
                    } else if (params.confirmStatus == 2) {
                        onConfirmClickListener.onComrimClick(params.confirmStatus, et_input_drawal_money.getText().toString());
                    }

                }
                // Runs whether or not a callback fired, so confirm always closes the dialog.
                dismiss();
            }
        });
        return view;
    }


    /**
     * Carries the display options through the arguments as JSON, and fastjson serialises and
     * restores its public fields.
     */
    public static class Params {
        public String title = "";
        public String content = "";
        public String text = "";
        public String allowReason = "";     // 输入框的初始文字
        public String placeholder = "";     // 输入提示
        public String confirmtext = "";
        public String whycontent = "";

        public boolean isshowinput = false;
        public boolean isShowtextarea = false;
        public boolean isshowOptins = false;
        public boolean isAllow = false;
        public boolean isWithdrawal = false;
        /**
         * A value of 1 returns the reason text on confirm and 2 returns the withdrawal amount.
         * Other values return nothing.
         */
        public int confirmStatus = 0;

    }

    public static DialogPublicClassRefundDrawal getInstance(PublicClassInfoModel courseInfo, Params params,
                                                            OnConfirmClickListener onConfirmClickListener) {
        DialogPublicClassRefundDrawal dialogPublicClassRefundDrawal = new DialogPublicClassRefundDrawal();
        Bundle bundle = new Bundle();
        bundle.putString("Params", JSON.toJSONString(params));
        // Course info is serialised even when it is null. onCreate parses it only if the stored
        // string is non-empty.
        bundle.putString("courseInfo", JSON.toJSONString(courseInfo));
        dialogPublicClassRefundDrawal.setArguments(bundle);
        dialogPublicClassRefundDrawal.onConfirmClickListener = onConfirmClickListener;
        return dialogPublicClassRefundDrawal;
    }


}
