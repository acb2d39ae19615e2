/*
 * Shows the courseware list for one course. On creation it reads the course id from the intent and
 * attaches a courseware fragment to the container, or reuses one already there. It then posts the
 * id to the server. A successful reply is parsed into attachment models, each one is reset, and
 * the list is handed to the fragment. The fragment is set up in initView before the request is
 * sent, so the callback can pass the list straight to it.
 */
package com.cms.peixun.modules.training.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.attachment.AttachmentEntityNew;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.modules.skills.fragment.CoursewareFragment;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KejianActivity extends BaseFragmentActivity {
    Context context = this;
    /**
     * Replaced as a whole by each successful reply; never appended to.
     */
    List<AttachmentEntityNew> courseware = new ArrayList<AttachmentEntityNew>(); //附件模型
    CoursewareFragment coursewareFragment;                                            //课件列表 Fragment
    int courseId = 0;                                //课程Id
    private FragmentManager fm;                 //Fragment管理器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kejian_list);

        // A missing extra gives 0, which loadCoursewareList treats as "no course" and skips the
        // request.
        courseId = this.getIntent().getIntExtra("courseId", 0);
        initView();
    }

    private void initView() {
        fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // 课件
        if (coursewareFragment == null) {
            // The fragment manager puts back fragments after the activity is recreated, so look in
            // the container first to avoid adding a second copy.
            coursewareFragment = (CoursewareFragment) fm.findFragmentById(R.id.rl_container);
        }
        if (coursewareFragment == null) {
            // The new fragment gets the logged-in user id from shared preferences, or 0 if none is
            // stored.
            coursewareFragment = CoursewareFragment.newInstance(SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0));
            transaction.add(R.id.rl_container, coursewareFragment);
        }
        // Show and commit run whether the fragment was just added or reused.
        transaction.show(coursewareFragment).commit();

        loadCoursewareList();
    }

    /**
     * 获取课程的课件列表
     */
    private void loadCoursewareList() {
        if (courseId == 0)
            return;

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("courseId", courseId + "");

        NetManager netManager = new NetManager(context);
        netManager.post("", "/Ke/GetCoursetCoursewareJson", params, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jsonResult = JSON.parseObject(response.body());
                int result = jsonResult.getInteger("Result");
                // A negative Result means failure: the server's Message is shown and the current
                // list is left unchanged.
                if (result < 0) {
                    String msg = jsonResult.getString("Message");
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The attachments are passed through a JSON string to get a typed list of
                // AttachmentEntityNew.
                courseware = JSON.parseArray(jsonResult.getJSONArray("Attachments").toJSONString(), AttachmentEntityNew.class);

                //初始化 课件
                for (int i = 0; i < courseware.size(); i++) {
                    // Each item starts unselected with 0 percent, whatever the server sent.
                    AttachmentEntityNew model = courseware.get(i);
                    model.choose = false;
                    model.percent = 0;
                }

                setCoursewareFragmentContent();
            }
        });
    }

    /**
     * 课件列表 Fragment
     */
    private void setCoursewareFragmentContent() {
        if (coursewareFragment == null) return;
        coursewareFragment.setList(courseware);
    }

}
