/*
 * Shows the card editor layout and defaults its result to cancelled, which CardDetailActivity
 * treats as no change and does not reload.
 */
package com.cms.peixun.activity.Card;

import android.app.Activity;
import android.os.Bundle;

import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;

public class CardDetailEditorActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_card_detail_editor);

        setResult(Activity.RESULT_CANCELED);
    }
}
