/*
 * Hosts a FragmentSkill2 list in rl_container under an optional title from the intent's "title"
 * extra. It first reuses a FragmentSkill2 the fragment manager already holds, as after the
 * activity is recreated, and builds a new one only when none is found, passing the logged-in user
 * id from shared preferences.
 */
package com.cms.peixun.modules.skills.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.fragment.FragmentSkill2;
import com.cms.peixun.widget.TitleBarView;

public class SkillListActivity extends BaseFragmentActivity {

    TitleBarView titleBarView;

    Context context = this;

    private FragmentManager fm;
    FragmentSkill2 fragmentSkill;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skill_list);
        initView();
    }

    private void initView() {
        titleBarView = (TitleBarView) findViewById(R.id.title_bar);

        String title = getIntent().getStringExtra("title");
        // A missing or empty title leaves the title bar's layout text in place.
        if (!TextUtils.isEmpty(title)) {
            titleBarView.setTitle(title);
        }

        fm = getSupportFragmentManager();
        if (fm.findFragmentById(R.id.rl_container) instanceof FragmentSkill2) {
            fragmentSkill = (FragmentSkill2) fm.findFragmentById(R.id.rl_container);
        }
        if (fragmentSkill == null) {
            // LOGIN_USER_ID falls back to 0 when nothing is stored.
            int userId = SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0).intValue();
            fragmentSkill = FragmentSkill2.newInstance(userId);
        }
        // Adds the fragment to rl_container unless a restored one is already there.
        if (!fragmentSkill.isAdded()) {
            fm.beginTransaction().add(R.id.rl_container, fragmentSkill).show(fragmentSkill).commit();
        }
    }


}
