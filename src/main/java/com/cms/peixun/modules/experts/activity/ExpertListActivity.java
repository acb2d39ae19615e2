/*
 * Shows a list screen limited to teachers and offers two taps: one opens an invite poster page in
 * the app's web view screen, the other opens the teacher registration screen. onCreate either
 * reuses the list fragment already in the container or adds a new one, and in both cases sets it
 * to search teachers only. Both taps go to onClick, which tells them apart by view id and starts
 * the matching screen through an Intent built on the shared context field.
 */
package com.cms.peixun.modules.experts.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.activity.ShowWebViewActivity;
import com.cms.peixun.activity.his.activity.TeacherRegisterActivity;
import com.cms.peixun.bean.json.Company;
import com.cms.peixun.fragment.home.FragmentHomeShizilist;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.DialogUtils;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

public class ExpertListActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Holds the activity itself so the Intent and dialog calls below, including those inside
     * anonymous callbacks, can use a plain context reference.
     */
    Context context = this;

    FragmentManager fm;

    FragmentHomeShizilist fragmentHomeShizilist;

    TextView tv_inviteTap, tv_applyTap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expert_list);
        fm = getSupportFragmentManager();
        // Looking the fragment up first means a fragment the manager restored after recreation,
        // such as a rotation, is reused rather than a second copy being stacked in the same
        // container.
        fragmentHomeShizilist = (FragmentHomeShizilist) fm.findFragmentById(R.id.rl_container);
        if (fragmentHomeShizilist == null) {
            fragmentHomeShizilist = FragmentHomeShizilist.newInstance();
            // The transaction is committed without waiting, so the fragment is attached only after
            // onCreate continues; the setter below is called on the object reference directly.
            fm.beginTransaction().add(R.id.rl_container, fragmentHomeShizilist).show(fragmentHomeShizilist).commit();
        }
        // Called on both the new and the reused path, so the teacher-only setting applies
        // whichever fragment ends up in the container.
        fragmentHomeShizilist.setOnlySearchTeacher(true);

        tv_inviteTap = findViewById(R.id.tv_inviteTap);
        tv_applyTap = findViewById(R.id.tv_applyTap);
        // The activity is the listener for both taps, so every click on either view lands in
        // onClick.
        tv_inviteTap.setOnClickListener(this);
        tv_applyTap.setOnClickListener(this);
    }

    /**
     * Passes a relative path under the "url" extra; the web view screen receives it exactly as
     * written, with both query values fixed in the string.
     */
    private void go2InviteWebView() {
        Intent intent = new Intent();
        intent.setClass(context, ShowWebViewActivity.class);
        intent.putExtra("url", "/Sales/ViewPoster?posterType=5&dataId=0");
        startActivity(intent);
    }

    private void apply() {
        Map<String, String> params = new HashMap<>();
        String url = "/ElectricityWeb/GetTeacherApplyJson";
        new NetManager(context).post("", url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject json = JSON.parseObject(response.body());
                    int Result = json.getInteger("Result");
                    if (Result >= 0) {
                        int expertType = json.getInteger("ExpertType");
                        boolean isShowTeacherTip = json.getBoolean("IsShowTeacherTip");
                        int teacherTipState = json.getInteger("TeacherTipState");
                        int teacherTipTeacherId = json.getInteger("TeacherTipTeacherId");
                        if (teacherTipState == 0) {
                            DialogUtils.showSingleButtonAlterDialog(context, "申请正在审核中，请耐心等待...", "审核通过后平台会以短信方式通知您！", null);
                        } else if (teacherTipState == 1) {
                            String roletype = "技能大师";
                            if (expertType == 1) {
                                roletype = "专家";
                            } else if (expertType == 2) {
                                roletype = "技能大师";
                            } else if (expertType == 3) {
                                roletype = "突出贡献技师";
                            }
                            DialogUtils.showSingleButtonAlterDialog(context, "申请成功！", "您已成功申请为" + Company.companyname(context) + "的" + roletype, null);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(context, ShowWebViewActivity.class);
                            intent.putExtra("url", "/ElectricityWeb/AddExpertc/" + Company.rootid(context));
                            startActivity(intent);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
    }

    @Override
    public void onClick(View view) {
        // A click whose view id matches neither case falls out of the switch and does nothing.
        switch (view.getId()) {
            case R.id.tv_inviteTap:
                go2InviteWebView();
                break;
            case R.id.tv_applyTap:
                // Opens the registration screen with no extras, so that screen gets no data from
                // this one.
                Intent intent = new Intent();
                intent.setClass(context, TeacherRegisterActivity.class);
                startActivity(intent);
                break;
        }
    }
}
