/*
 * On creation it inflates the activity_skill_question layout as its whole content, with no further
 * view setup, data loading or click handling of its own.
 */
package com.cms.peixun.modules.skills.activity;

import android.os.Bundle;
import android.view.View;

import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;

public class SkillQuestionActivity extends BaseFragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skill_question);

    }

    @Override
    public void onClick(View v) {

    }
}
