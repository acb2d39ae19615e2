/*
 * Inflates the assistant-joining layout on creation and does nothing else; EXTRA_TEACHER_ID names
 * the intent key for a teacher id.
 */
package com.cms.peixun.activity.User;

import android.os.Bundle;

import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;

public class JoinAssistantActivity extends BaseFragmentActivity {
    public static final String EXTRA_TEACHER_ID = "teacherId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_detail_teacher_join_assistant);
    }
}
