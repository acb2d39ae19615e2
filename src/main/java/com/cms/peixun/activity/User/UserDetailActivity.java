/*
 * Shows one user's profile page. The user id, name and avatar path come from the launching intent,
 * and the avatar and name appear at once. loadUserInfo then fetches the user's flags from the
 * server. Its callback sets the title and puts either a teacher or a student fragment into the
 * container, using the fields that onCreate filled.
 */
package com.cms.peixun.activity.User;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.activity.BasePageTitleLazyFragment;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.TitleBarView;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

public class UserDetailActivity extends BaseFragmentActivity {

    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_REAL_NAME = "realName";
    public static final String EXTRA_AVATAR = "avatar";

    /**
     * Stays 0 when the intent carries no user id, and 0 is still sent to the server as is.
     */
    private int m_userId;
    private String m_realName;
    private String m_avatar;
    /**
     * Both flags are filled only from a successful response and are passed on only to the student
     * fragment.
     */
    private boolean isknow;
    private boolean ishavecard;

    TitleBarView titleBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detail);

        Intent intent = getIntent();
        m_userId = intent.getIntExtra(EXTRA_USER_ID, 0);
        m_realName = intent.getStringExtra(EXTRA_REAL_NAME);
        m_avatar = intent.getStringExtra(EXTRA_AVATAR);

        ImageView avatar = findViewById(R.id.iv_user_detail_avatar);
        String host = SharedPreferencesUtils.getInstance(this).getParam("HOST", "");
        String HTTP_PORT = SharedPreferencesUtils.getInstance(this).getParam("HTTP_PORT", "80");
        // The avatar extra is appended straight after the port, so it is expected to be a path
        // starting with a slash. The port falls back to "80" when none is stored.
        String url = "http://" + host + ":" + HTTP_PORT + m_avatar;
        ImageLoader.getInstance().displayImage(url, avatar);

        TextView realName = findViewById(R.id.tv_user_detail_real_name);
        realName.setText(m_realName);
        titleBarView = findViewById(R.id.title_bar);
        // Called last because the response callback writes to titleBarView, which must already be
        // found.
        loadUserInfo();
    }
    private void loadUserInfo() {
        HashMap<String, String> map = new HashMap<>();
        // The id is sent as its decimal text, so 42 becomes "42".
        map.put("userId", m_userId + "");
        NetManager httpManager = new NetManager(this);
        httpManager.get("loadStudentInfo", "/api/electricity/user/get", map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject param = JSON.parseObject(response.body());
                int code = param.getIntValue("code");
                // Any positive code counts as success. Zero, a negative code or a missing code
                // (read as 0) leads to the delayed failure toast.
                if(code > 0 ) {
                    JSONObject data = param.getJSONObject("data");
                    boolean isTeacher = data.getBooleanValue("isteacher");
                    isknow = data.getBooleanValue("isknow");
                    ishavecard = data.getBooleanValue("ishavecard");
                    if(isTeacher){
                        // A teacher's title appends a suffix to the name, while a student's title
                        // is the bare name.
                        titleBarView.setTitle(m_realName+"的师门");
                    } else {
                        titleBarView.setTitle(m_realName);
                    }
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    BasePageTitleLazyFragment fragment;
                    if(isTeacher){
                        fragment = new UserDetailTeacherFragment(m_userId, m_realName, m_avatar);
                    }else{
                        fragment = new UserDetailStudentFragment(m_userId, m_realName, m_avatar, isknow , ishavecard);
                    }
                    // Replaces the page the system restored after a rotation, so only this one shows.
                    ft.replace(R.id.ll_user_detail_fragment, fragment).hide(fragment).show(fragment);
                    // Skipped when the fragment manager is already destroyed, so nothing is
                    // committed to a closed activity. commitAllowingStateLoss still commits after
                    // the activity's state is saved.
                    if (!fm.isDestroyed()) {
                        ft.commitAllowingStateLoss();
                    }
                }else{
                    // The failure toast appears two seconds after the response, not at once.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(UserDetailActivity.this,"用户信息加载失败,请检查网络",Toast.LENGTH_SHORT).show();
                        }
                    },2000);

                }
            }
        });
    }
}
