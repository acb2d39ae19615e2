/*
 * Lets the user start a live broadcast from a dialog pinned to the bottom of the screen. When the
 * view is built, getMinutes fetches the available minutes and wallet balance, stores them in
 * fields and shows the minutes. The confirm button checks the typed duration and title against
 * those fields, posts a create request and, on success, opens LivingActivity with the returned
 * ids. The buy button hands the stored wallet balance to the caller's listener. Until the fetch
 * succeeds, both fields stay 0, so any positive duration is refused.
 */
package com.cms.peixun.widget.dialogfragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.R;
import com.cms.peixun.modules.living.LivingActivity;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

/**
 * Dialog - start a live broadcast
 */
public class DialogStartLiving extends DialogFragment implements View.OnClickListener{
    String http_base;
    ImageView iv_close;
    TextView tv_allowLinkMicMinutes,tv_bindBuyTap,tv_bindSureTap;
    EditText et_title,et_bindDurationTap;
    /**
     * Written only by a successful getMinutes response. bindSureTap refuses any duration larger
     * than this value.
     */
    int allowLinkMicMinutes=0;
    /**
     * Written by a successful getMinutes response and passed as-is to
     * OnButtonClickListener.bindBuyTap. It stays 0 until then.
     */
    int walletBalance=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setCancelable(true);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialog);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window exists only once the dialog is shown; without this guard the attribute calls
        // below would dereference null.
        if (getDialog() == null || getDialog().getWindow() == null) return;
        // These attributes belong to this dialog's window: full width,
        // content height, bottom-centre gravity.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM | Gravity.CENTER;
        // The attributes are a copy, so they must be written back for the new size and gravity to
        // apply.
        getDialog().getWindow().setAttributes(params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_start_living, null);
        iv_close=(ImageView)view.findViewById(R.id.iv_close);
        tv_allowLinkMicMinutes=(TextView)view.findViewById(R.id.tv_allowLinkMicMinutes);
        et_title=(EditText)view.findViewById(R.id.et_title);
        et_bindDurationTap=(EditText)view.findViewById(R.id.et_bindDurationTap);
        tv_bindBuyTap=(TextView)view.findViewById(R.id.tv_bindBuyTap);
        tv_bindSureTap=(TextView)view.findViewById(R.id.tv_bindSureTap);

        tv_bindBuyTap.setOnClickListener(this);
        tv_bindSureTap.setOnClickListener(this);

        getArguments();

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Called after every view is bound, because the response callback writes to
        // tv_allowLinkMicMinutes.
        getMinutes();
        return view;
    }

    /**
     * 获取信息
     */
    public void getMinutes() {
        HashMap<String, String> params = new HashMap<String, String>();

        NetManager nm = new NetManager(getActivity());
        // Sends a GET with no parameters. On this endpoint a code of 0 means success; any other
        // code shows the server's msg in a long toast.
        nm.get("", "/api/weapp/trtc/minutes/get", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // A body that is not JSON, or a missing integer key that cannot be unboxed, throws
                // here. The empty catch then leaves both fields at their earlier values and shows
                // nothing.
                try {
                    JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(response.body());
                    if(jsonObject.getInteger("code")==0){
                        walletBalance = jsonObject.getInteger("walletBalance");
                        allowLinkMicMinutes = jsonObject.getInteger("allowLinkMicMinutes");
                        tv_allowLinkMicMinutes.setText("本人当前可用直播时长："+allowLinkMicMinutes+"分钟");
                    }else{
                        String msg = jsonObject.getString("msg");
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                    }
                }catch(Exception e){

                }
            }
        });

    }


    /**
     * The listener goes into a field, not the empty Bundle. onClick checks it for null before use.
     */
    public static DialogStartLiving getInstance(OnButtonClickListener onButtonClickListener) {
        DialogStartLiving dialogStartLiving = new DialogStartLiving();
        Bundle args = new Bundle();
        dialogStartLiving.onButtonClickListener = onButtonClickListener;
        dialogStartLiving.setArguments(args);
        return dialogStartLiving;
    }

    OnButtonClickListener onButtonClickListener;
    public interface OnButtonClickListener {
        void bindBuyTap(int moneyMinutes);
    }

    /**
     * Checks run in a fixed order: empty duration, non-numeric duration, duration above
     * allowLinkMicMinutes, empty title. Each failure shows a toast and returns before any request
     * is sent. For example, with 30 minutes available, "45" is refused and "30" goes on to the
     * title check.
     */
    private void bindSureTap(){

        String bindDurationTap = et_bindDurationTap.getText().toString();

        if(TextUtils.isEmpty(bindDurationTap)){
            //输入框为空
            Toast.makeText(getActivity(), "请填写直播时长！", Toast.LENGTH_SHORT).show();
            return;
        }

        int duration;
        try {
            duration = Integer.parseInt(bindDurationTap);
        } catch (NumberFormatException e) {
            // A value outside int range, such as "99999999999", also lands here and gets the same
            // message as too few minutes.
            Toast.makeText(getActivity(), "当前可用直播时长不足！", Toast.LENGTH_SHORT).show();
            return;
        }
        if(allowLinkMicMinutes < duration){
            //分钟不足
            Toast.makeText(getActivity(), "当前可用直播时长不足！", Toast.LENGTH_SHORT).show();
            return;
        }
        String title = et_title.getText().toString();

        if(TextUtils.isEmpty(title)){
            //输入框为空
            Toast.makeText(getActivity(), "请填写直播主题！", Toast.LENGTH_SHORT).show();
            return;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        // The duration is sent as the typed text, not the parsed int. type is always "2".
        params.put("duration", bindDurationTap);
        params.put("type", "2");
        params.put("title", title);
        NetManager nm = new NetManager(getActivity());
        nm.post("", "/api/ke/happyplatform/live/add", params, new StringCallback() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                try {
                    JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(response.body());
                    // On this endpoint success is a code above 0, unlike the minutes endpoint.
                    // data is read as the course id and data2 as the catalog id.
                    if(jsonObject.getInteger("code")>0){
                        int courseId = jsonObject.getInteger("data");
                        int catalogid = jsonObject.getInteger("data2");
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), LivingActivity.class);
                        intent.putExtra("needbuy",true);
                        intent.putExtra("isWork",true);
                        intent.putExtra("courseId",courseId);
                        intent.putExtra("catalogid",catalogid);
                        intent.putExtra("title",title);
                        startActivity(intent);

                        // The dialog closes only after LivingActivity is started. On failure it
                        // stays open with the server message shown.
                        dismiss();
                    }else{
                        String msg = jsonObject.getString("msg");
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    }
                }catch(Exception e){

                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.tv_bindSureTap:
                bindSureTap();
                break;
            case R.id.tv_bindBuyTap:
                // Passes the wallet balance even though the listener's parameter is named
                // moneyMinutes; this is 0 if getMinutes has not succeeded.
                if (onButtonClickListener != null)
                    onButtonClickListener.bindBuyTap(walletBalance);
                break;
        }
    }

}
