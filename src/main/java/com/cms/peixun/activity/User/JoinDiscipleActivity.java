/*
 * A form for applying to become a disciple of the teacher whose user id arrives in the intent.
 * Real name, gender and phone are filled from the stored User profile and disabled, leaving only
 * the reason field editable. Submitting checks the reason's length and posts the teacher id and
 * reason to "/api/ke/apprentice/add". The server's "msg" is shown in a dialog whose button closes
 * the activity. A network error shows a toast instead and keeps the form open for another try.
 */
package com.cms.peixun.activity.User;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.json.User;
import com.cms.peixun.common.DisplayUtil;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.DialogUtils;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JoinDiscipleActivity extends BaseFragmentActivity {

    public static final String EXTRA_TEACHER_ID = "teacherId";

    private EditText m_descriptionEditText;
    private EditText m_realNameEditText;
    private TextView m_genderTextView;
    private EditText m_phoneEditView;

    private int m_teacherId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The default of -1 and the check below reject a missing, zero or negative id before any
        // layout is set.
        m_teacherId = getIntent().getIntExtra(EXTRA_TEACHER_ID, -1);
        if (m_teacherId <= 0) {
            finish();
            // The return is needed because finish() does not end onCreate; without it the views
            // would still be built.
            return;
        }

        setContentView(R.layout.activity_user_detail_teacher_join_disciple);
        m_realNameEditText = (EditText) findViewById(R.id.et_user_detail_teacher_join_disciple_real_name);
        m_realNameEditText.setText(User.realname(this));
        m_realNameEditText.setEnabled(false);

        int gender = User.sex(this);
        m_genderTextView = findViewById(R.id.tv_user_detail_teacher_join_disciple_gender);
        // The tag keeps the numeric gender code; the text shows "未知" for 0, "男" for 1 and "女" for
        // any other value, so a code of 2 shows "女".
        m_genderTextView.setTag(gender);
        m_genderTextView.setText(gender == 0 ? "未知" : (gender == 1 ? "男" : "女"));
        m_genderTextView.setOnClickListener(this::changeGender);
        // A disabled view does not fire its click listener, so the gender picker cannot open while
        // this stays disabled.
        m_genderTextView.setEnabled(false);

        m_phoneEditView = findViewById(R.id.et_user_detail_teacher_join_disciple_phone);
        m_phoneEditView.setText(User.mobilephone(this));
        m_phoneEditView.setEnabled(false);

        m_descriptionEditText = (EditText) findViewById(R.id.et_user_detail_teacher_join_disciple_description);
        Button mJoinButton = (Button) findViewById(R.id.btn_user_detail_teacher_join_disciple_submit);
        mJoinButton.setOnClickListener(this::joinDisciple);
    }

    /**
     * Offers two choices with ids 1 and 2, matching the codes read in onCreate, each with 15 dp of
     * bottom spacing; the chosen name goes to the text and the id to the tag.
     */
    private void changeGender(View v) {
        List<DialogUtils.Menu> menus = new ArrayList<>();
        menus.add(new DialogUtils.Menu(1, "男"));
        menus.add(new DialogUtils.Menu(2, "女"));
        for (DialogUtils.Menu menu : menus) {
            menu.bottom = DisplayUtil.dip2px(this, 15);
        }
        DialogUtils.showPopupMenuFromBottom(this, menus, new DialogUtils.BottomPopupMenuListener() {
            @Override
            public void onMenuClicked(int position, DialogUtils.Menu menu) {
                m_genderTextView.setText(menu.name);
                m_genderTextView.setTag(menu.id);
            }
        });
    }

    private void joinDisciple(View v) {
        String description = m_descriptionEditText.getText().toString();
        // Length is counted in UTF-16 chars; 501 or more shows a dialog and sends nothing, while
        // an empty reason is allowed.
        if (description.length() > 500) {
            DialogUtils.showSingleButtonAlterDialog(this, "提示", "申请理由不能超过500字", null);
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("teacherUserId", "" + m_teacherId);
        params.put("reason", description);

        NetManager task = new NetManager(this);
        task.post("joinDisciple", "/api/ke/apprentice/add", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Shows the "msg" field whatever else the body contains, so a refusal from the
                // server also closes the form once the dialog is confirmed.
                JSONObject json = JSON.parseObject(response.body());
                DialogUtils.showSingleButtonAlterDialog(JoinDiscipleActivity.this,
                        "提示",
                        json.getString("msg"),
                        new DialogUtils.DefaultOnDialogListener<Void>() {
                            @Override
                            public void onDialogSubmit(Void param) {
                                JoinDiscipleActivity.this.finish();
                            }
                        });
            }

            @Override
            public void onError(Response<String> response) {
                // The form stays open with its input kept, so the user can submit again.
                Toast.makeText(JoinDiscipleActivity.this, "申请失败，请检查您的网络", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
