/*
 * Fragment-based activity that registers as a click listener but takes no action on clicks.
 */
package com.cms.activity.person;

import android.view.View;

import com.cms.peixun.activity.BaseFragmentActivity;

public class EditAvatarActivity extends BaseFragmentActivity implements View.OnClickListener{
    @Override
    public void onClick(View v) {

    }
}
