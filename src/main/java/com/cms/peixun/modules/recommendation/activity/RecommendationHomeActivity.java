package com.cms.peixun.modules.recommendation.activity;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;

import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;

public class RecommendationHomeActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * This is the PersistableBundle variant of onCreate. Android calls it only for activities
     * declared with persistAcrossReboots.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        setContentView(R.layout.activity_recommendation_home);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommendation_home);
    }

    @Override
    public void onClick(View v) {

    }
}
