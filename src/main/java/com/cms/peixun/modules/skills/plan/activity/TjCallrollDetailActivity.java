/*
 * An activity that only forwards onCreate to BaseFragmentActivity, loads no layout of its own and
 * does nothing in its click handler.
 */
package com.cms.peixun.modules.skills.plan.activity;

import android.os.Bundle;
import android.view.View;

import com.cms.peixun.activity.BaseFragmentActivity;

public class TjCallrollDetailActivity extends BaseFragmentActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View view) {

    }
}
