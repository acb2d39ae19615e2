/*
 * Shows a withdrawal dialog for a platform meeting. getInstance puts the meeting into the
 * arguments and keeps the two callbacks as fields; onCreate reads the meeting back, and
 * onCreateView fills in the totals text. Tapping the "withdraw all" link copies the available
 * amount into the input. Confirming checks the input, posts it with the meeting id, and closes the
 * dialog at once without waiting for the reply. The server reply reaches MyHandler, which shows
 * the returned message and, on success, calls the submit listener.
 */
package com.cms.peixun.activity.meeting.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.R;
import com.cms.peixun.bean.meeting.PlatformMeetingShow;
import com.cms.peixun.common.Util;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

public class DialogMeetingWithdraw extends DialogFragment implements View.OnClickListener {
    public static final String CONTENT = "content";
    public static final String LISTENER_OK = "listener_ok";
    public static final String LISTENER_CANCEL = "listener_cancel";
    public static final String MONEY = "MONEY";
    private OnSubmitClickListener onSubmitClickListener = null;
    private OnCancleClickListener onCancleClickListener = null;

    /**
     * Set in onCreateView; onClick and withdrawSubmit read its text, so both need the view to have
     * been created first.
     */
    EditText et_moeny;
    PlatformMeetingShow platformMeetingInfo;
    /**
     * Computed once in onCreateView from the sale and cash-out totals; tv_withdraw_all copies it
     * verbatim into et_moeny.
     */
    String all_money;
    Util utils = new Util();
    /**
     * Created lazily on the first submit, so its context is taken from getActivity() at that
     * moment, before dismiss runs.
     */
    MyHandler handler;



    public interface OnSubmitClickListener {
        public void onSubmitClick();
    }

    public interface OnCancleClickListener {
        public void onCancleClick();
    }

    /**
     * Only the meeting goes into the arguments bundle; the listeners are set directly on the
     * instance, so either may be null and neither survives the system recreating the fragment.
     */
    public static DialogMeetingWithdraw getInstance(PlatformMeetingShow PlatformMeetingInfo, OnSubmitClickListener onSubmitClickListener,
                                                OnCancleClickListener onCancleClickListener) {
        DialogMeetingWithdraw dialog = new DialogMeetingWithdraw();
        Bundle args = new Bundle();
        args.putSerializable("platformMeetingInfo", PlatformMeetingInfo);
        dialog.onSubmitClickListener = onSubmitClickListener;
        dialog.onCancleClickListener = onCancleClickListener;
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setStyle(STYLE_NO_FRAME, R.style.CustomDialog);
        Bundle args = getArguments();
        // getArguments is only filled by getInstance, so a dialog built any other way fails here.
        platformMeetingInfo = (PlatformMeetingShow) args.getSerializable("platformMeetingInfo");
        // This second setStyle replaces the values set above, so the dialog ends up untitled with
        // the Holo light min-width theme.
        int style = DialogFragment.STYLE_NO_TITLE;
        int theme = android.R.style.Theme_Holo_Light_Dialog_MinWidth;
        setStyle(style, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_dialog_meeting_withdraw, null);
        Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
        Button okBtn = (Button) view.findViewById(R.id.okBtn);
        // The dimension comes back in pixels and the cast truncates it; the left margin of 20 is
        // also raw pixels.
        float button_height = getResources().getDimension(R.dimen.abc_common_button_height);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                (int) button_height);
        lp.leftMargin = 20;
        okBtn.setLayoutParams(lp);

        //输入的待提现金额
        et_moeny = (EditText) view.findViewById(R.id.et_moeny);

        TextView tv_draw_money = (TextView) view.findViewById(R.id.tv_draw_money);
        //全部提现
        TextView tv_withdraw_all = (TextView) view.findViewById(R.id.tv_withdraw_all);
        //可提现的总金额
        all_money = Util.getDecimal2(platformMeetingInfo.SaleTotalMoney+platformMeetingInfo.CashOutTotalMoney);
        //可提现总金额为：XXX.XX
        tv_draw_money.setText("可提现总金额为："+all_money+"元");


        //餐饮/住宿：XXX    会议净收益：XXX
        TextView tv_withdraw_detail = (TextView) view.findViewById(R.id.tv_withdraw_detail);
        //餐饮/住宿预定费总金额
        String all_food_money = Util.getDecimal2(platformMeetingInfo.FoodTotalMoney+platformMeetingInfo.StayTotalMoney);
        //会议净收益
         String net = Util.getDecimal2(platformMeetingInfo.AuthorTotalMoney);
        tv_withdraw_detail.setText("其中餐饮/住宿预定费总金额为："+all_food_money+"元；"+"会议净收益总金额为"+net+"元");

        tv_withdraw_all.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
        okBtn.setTag("");
        return view;
    }

    /**
     * 提现申请
     */

    private void withdrawSubmit() {
        // One handler is reused across submits, and it must exist before the request returns
        // because onSuccess calls it.
        if (handler == null) {
            handler = new MyHandler();
        }
        HashMap<String, String> params = new HashMap<String, String>();
        // Appending "" turns the id into its decimal text.
        params.put("platformMeetingId", platformMeetingInfo.PlatformMeetingId+"");
        // The input text is sent exactly as typed; the only checks are the two in onClick.
        params.put("money", et_moeny.getText().toString());
        NetManager netManager = new NetManager(getActivity());
        netManager.post("", "/PlatformMeeting/ApplyCashOutJson", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Expects a JSON body with Result and Message; a missing Result gives null from
                // getInteger, and unboxing it into int throws.
                JSONObject ret = JSON.parseObject(response.body());
                int result = ret.getInteger("Result");
                String msg = ret.getString("Message");
                Message m = Message.obtain();
                Bundle data = new Bundle();
                data.putString("msg", msg);
                m.setData(data);
                // Any Result other than 1 counts as failure, e.g. 0 gives what = -1, so only the
                // message is shown and the listener is not called.
                if (result == 1) {
                    m.what = 1;
                    // handleMessage is called directly instead of being sent, so it runs
                    // synchronously in the callback and the Message is never queued.
                    handler.handleMessage(m);
                } else {
                    m.what = -1;
                    handler.handleMessage(m);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
             case R.id.cancelBtn:
                if (onCancleClickListener != null) {
                    onCancleClickListener.onCancleClick();
                }
                Util.hideSoftInputWindow(getActivity(), v);
                dismiss();
                break;
            case R.id.okBtn:
                String money = et_moeny.getText().toString();
                if (TextUtils.isEmpty(money)) {
                    Toast.makeText(getActivity(), "请输入金额", Toast.LENGTH_SHORT).show();
                    return;
                }
                 // Only the exact text "0" is stopped here; input such as "0.00" or "00" passes on
                 // to the server.
                 if(money.equals("0")){
                    Toast.makeText(getActivity(), "提现金额不能为0！", Toast.LENGTH_SHORT).show();
                    return;

                }
                // The request is started and the dialog dismissed straight away; the outcome is
                // reported later through MyHandler, which still holds the context it captured when
                // it was made.
                withdrawSubmit();

                dismiss();
                break;

             case R.id.tv_withdraw_all:
                // Fills the field with the formatted total, which the user can still edit before
                // confirming.
                et_moeny.setText(all_money);
                break;
            default:
                break;

        }
    }

    //在handler中更新UI
    class MyHandler extends Handler {
        // The screen the dialog was shown on: by the answer the dialog is dismissed.
        final Context context = getActivity();

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String message = msg.getData().getString("msg");
            // Both 1 and -1 show the server's message; any other what value does nothing.
            if (msg.what == 1) {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                // Called only when a submit listener is held; a dialog rebuilt by the system has none.
                if (onSubmitClickListener != null) {
                    onSubmitClickListener.onSubmitClick();
                }
            } else if (msg.what == -1) {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
