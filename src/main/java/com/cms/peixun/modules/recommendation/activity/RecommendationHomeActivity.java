/*
 * Shows the recommendation home layout and nothing more, and the click interface it implements has
 * an empty handler.
 */
package com.cms.peixun.modules.recommendation.activity;

import android.os.Bundle;
import android.view.View;

import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;

public class RecommendationHomeActivity extends BaseFragmentActivity implements View.OnClickListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommendation_home);
    }

    @Override
    public void onClick(View v) {

    }
}
