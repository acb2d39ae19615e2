/*
 * Shows the teacher's current sales assistant and lets the user dismiss that assistant with a
 * written reason. The host first passes in texts and the teacher id through the setters, then
 * calls review(). review() fills the instruction text and requests the first assistant record for
 * teacheruserid. In the response, the data list supplies the assistant and data2 supplies user
 * profiles, matched by user id to fill in name, sex and avatar before showView draws them. Tapping
 * tv_ct opens a bottom popup whose OK button posts the reason to the dismiss endpoint and, on
 * success, reloads the assistant.
 */
package com.cms.peixun.modules.skills.fragment;

import android.app.ActionBar;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.R;
import com.cms.peixun.bean.sales.SalesAssistantModel;
import com.cms.peixun.bean.user.UserBaseEntity;
import com.cms.peixun.common.Constants;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AssistantFragment extends Fragment implements View.OnClickListener{

    View view;
    /**
     * Kept as a field so bottomwindow can refuse to open a second popup while one is showing, and
     * so the button handlers can dismiss it.
     */
    PopupWindow popupWindow;
    TextView tv_instructions;
    ImageView iv_bindIdentityTap;
    TextView tv_realname;
    LinearLayout ll_assi_info;
    TextView tv_updatetime,tv_ct,tv_tochat;
    ImageView iv_avator;
    TextView tv_livepercent,tv_coursepercent,tv_meetingpercent,tv_consultpercent;
    TextView tv_require;
    LinearLayout ll_other_assi_info;
    boolean isAssistant = false;
    boolean isCT = false;
    /**
     * Sent as the userId query parameter; it stays 0 unless setTeacheruserid is called before
     * review().
     */
    int teacheruserid = 0;

    String peiText,keText;
    /**
     * Set by the latest successful load; bindSurePS reads its ids to build the dismiss URL.
     */
    SalesAssistantModel assistant;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_skill_assistant,container,false);

        initView();
        return view;
    }

    private void initView(){
        tv_instructions = (TextView) view.findViewById(R.id.tv_instructions);

        iv_bindIdentityTap = (ImageView) view.findViewById(R.id.iv_bindIdentityTap);
        iv_bindIdentityTap.setOnClickListener(this);

        tv_realname = (TextView) view.findViewById(R.id.tv_realname);
        ll_assi_info = (LinearLayout) view.findViewById(R.id.ll_assi_info);
        tv_updatetime = (TextView) view.findViewById(R.id.tv_updatetime);
        tv_ct = (TextView) view.findViewById(R.id.tv_ct);
        tv_tochat = (TextView) view.findViewById(R.id.tv_tochat);
        tv_ct.setOnClickListener(this);
        tv_tochat.setOnClickListener(this);
        iv_avator = (ImageView) view.findViewById(R.id.iv_avator);
        tv_livepercent = (TextView) view.findViewById(R.id.tv_livepercent);
        tv_coursepercent = (TextView) view.findViewById(R.id.tv_coursepercent);
        tv_meetingpercent = (TextView) view.findViewById(R.id.tv_meetingpercent);
        tv_consultpercent = (TextView) view.findViewById(R.id.tv_consultpercent);
        tv_require = (TextView) view.findViewById(R.id.tv_require);
        ll_other_assi_info = (LinearLayout) view.findViewById(R.id.ll_other_assi_info);
    }

    public void setPeiText(String peiText){
        this.peiText = peiText;
    }
    public void setkeText(String keText){
        this.keText = keText;
    }
    public void setIsAssistant(boolean isAssistant){
        this.isAssistant = isAssistant;
    }
    public void setTeacheruserid(int teacheruserid){
        this.teacheruserid = teacheruserid;
    }

    /**
     * Must run after onCreateView, since it writes to tv_instructions, which initView looks up.
     */
    public void review(){
        String instructions = getResources().getString(R.string.assistant);
        if (!TextUtils.isEmpty(instructions)) {
            StringBuffer s = new StringBuffer(instructions);
            // The offsets count positions in the buffer as it changes. peiText goes in at 19, then
            // keText at 25 of the now longer buffer. With a 2-character peiText, keText therefore
            // lands before character 23 of the original text. Each offset must not exceed the
            // current buffer length, and a null text is inserted as the four letters null.
            s.insert(19, peiText);
            s.insert(25, keText);
            tv_instructions.setText(s);
        }
        loadCourseSalesAssistant();
    }

    private void bindIdentityTap() {

    }

    private void bindCatalogTap() {
    }

    /**
     * Type 0 comes from tv_ct and opens the dismiss popup anchored to the fragment root; any other
     * type only shows a short toast.
     */
    private void bindAssistantTap(int type) {
        if (type == 0) {
            isCT = true;
            bottomwindow(view);
        } else {
            Toast.makeText(getActivity(),"未实现",Toast.LENGTH_SHORT).show();
        }
    }

    private void bottomwindow(View v) {
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        LinearLayout layout = (LinearLayout) getLayoutInflater()
                .inflate(R.layout.layout_ct, null);
        // 创建一个PopuWidow对象
        popupWindow = new PopupWindow(layout, ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.WRAP_CONTENT);

        popupWindow.setFocusable(true);//获取焦点
        // 控制popuwindow的背景
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        // Fades the activity window to 40% opacity while the popup is up; the dismiss listener
        // sets alpha back to 1.0.
        params.alpha = 0.4f;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getActivity().getWindow().setAttributes(params);
        // 控制popuwindow的单击属性
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);//获取焦点
        // 控制popuwindow的外部单机事件
        popupWindow.setOutsideTouchable(true);
        // Restoring alpha here covers every way the popup closes: OK, cancel or an outside touch.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 1.0f;
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getActivity().getWindow().setAttributes(params);
            }
        });
        // A non-null background lets touches outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // The y offset is the negative of the anchor's top on screen, so a root whose top is at
        // y=200 gives -200.
        popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, -location[1]);
        TextView btn_ok = (TextView) layout.findViewById(R.id.tv_ok);
        TextView btn_cancel = (TextView) layout.findViewById(R.id.tv_cancel);
        TextView et_reason = (TextView) layout.findViewById(R.id.et_reason);
        btn_ok .setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sends whatever was typed, even an empty string, then closes the popup without
                // waiting for the response.
                bindSurePS(et_reason.getText().toString());
                popupWindow.dismiss();

            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    private void loadCourseSalesAssistant() {
        Map<String, String> params = new HashMap<>();
        // Page 1 with size 1 asks for at most the first assistant record; state and type are fixed
        // filters.
        params.put("page", "1");
        params.put("size", "1");
        params.put("state", "0");
        params.put("type", "0");
        params.put("userId", teacheruserid + "");
        NetManager netManager = new NetManager(getActivity());
        netManager.get("", "/api/sales/assistant/teacherlist", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> result) {
                JSONObject jsonObject = JSON.parseObject(result.body());
                int code = jsonObject.getInteger("code");
                // A negative code leaves the views as they were, while any non-negative code is
                // handled as success.
                if (code >= 0) {
                    ll_assi_info.setVisibility(View.VISIBLE);
                    ll_other_assi_info.setVisibility(View.VISIBLE);
                    List<SalesAssistantModel> ary = JSON.parseArray(jsonObject.getJSONArray("data").toJSONString(), SalesAssistantModel.class);
                    List<UserBaseEntity> ary2 = JSON.parseArray(jsonObject.getJSONArray("data2").toJSONString(), UserBaseEntity.class);
                    if (ary.size() > 0) {
                        assistant = ary.get(0);
                        UserBaseEntity userBaseEntity = null;
                        // This linear search has no break, so if several profiles share the id,
                        // the last one wins.
                        for (int i = 0; i < ary2.size(); i++) {
                            if (ary2.get(i).UserId == assistant.AssistantUserId) {
                                userBaseEntity = ary2.get(i);
                            }
                        }
                        if (userBaseEntity != null) {
                            assistant.realname = userBaseEntity.RealName;
                            assistant.sex = userBaseEntity.Sex;
                            // A missing avatar falls back to a path built from Sex, and the size
                            // suffix is appended afterwards, so Sex 1 gives
                            // /images/avatar/1.png.60.png.
                            if (TextUtils.isEmpty(userBaseEntity.Avatar)) {
                                userBaseEntity.Avatar = "/images/avatar/" + userBaseEntity.Sex + ".png";
                            }
                            assistant.avatar = userBaseEntity.Avatar + ".60.png";
                        }
                        // Runs even when no profile matched, in which case this method leaves
                        // realname, sex and avatar untouched.
                        showView();
                    }else{
                        // An empty list hides both panels, so the assistant disappears after a
                        // successful dismiss reloads the data.
                        ll_assi_info.setVisibility(View.GONE);
                        ll_other_assi_info.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Draws the cached assistant; its avatar path is relative and gets the server base from
     * Constants prepended.
     */
    private void showView() {
        if (assistant != null) {
            ll_assi_info.setVisibility(View.VISIBLE);
            tv_realname.setText(assistant.realname);
            tv_updatetime.setText("任命时间：" + assistant.UpdateTime);
            ImageLoader.getInstance().displayImage(Constants.getHttpBase(getActivity()) + assistant.avatar, iv_avator);
            tv_livepercent.setText("培训" + assistant.LivePercent + "%");
            tv_coursepercent.setText("课程" + assistant.CoursePercent + "%");
            tv_meetingpercent.setText("会议" + assistant.MeetingPercent + "%");
            tv_consultpercent.setText("咨询" + assistant.ConsultPercent + "%");
            tv_require.setText(assistant.Require);
        } else {
            ll_assi_info.setVisibility(View.GONE);
        }
    }
    /**
     * Needs assistant from an earlier successful load. The path embeds TeacherPercentId and
     * AssistantUserId, so ids 7 and 42 give /api/sales/assistant/7/dismiss/42.
     */
    private void bindSurePS(String reason) {
        String url = "/api/sales/assistant/" + assistant.TeacherPercentId + "/dismiss/" + assistant.AssistantUserId;
        Map<String, String> data = new HashMap<>();
        data.put("reason",reason);
        data.put("type","1");

        NetManager netManager = new NetManager(getActivity());
        netManager.post("", url, data, new StringCallback() {
            @Override
            public void onSuccess(Response<String> result) {
                JSONObject jsonObject = JSON.parseObject(result.body());
                int code = jsonObject.getInteger("code");
                // Only code 1 counts as success here, unlike the load's code >= 0; the server
                // message is toasted and the assistant reloaded so the panels match the new state.
                if(code==1){
                    String msg = jsonObject.getString("msg");
                    Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
                    loadCourseSalesAssistant();
                }
            }
        });
    }
    /**
     * Creates the fragment with default fields; its state arrives later through the setters,
     * before review() is called.
     */
    public static AssistantFragment newInstance() {
        AssistantFragment fragment = new AssistantFragment();
        return fragment;
    }


    @Override
    public void onClick(View v) {
        // tv_ct goes to type 0 (the dismiss popup), and tv_tochat goes to type 1, the toast branch
        // of bindAssistantTap.
        switch (v.getId()) {
            case R.id.iv_bindIdentityTap:
                bindIdentityTap();
                break;
            case R.id.tv_ct:
                bindAssistantTap(0);
                break;
            case R.id.tv_tochat:
                bindAssistantTap(1);
                break;
        }

    }
}
