/*
 * Lets the user type a requirement and returns it to the screen that started this one; sure gives
 * the text, cancel gives nothing.
 */
package com.cms.peixun.activity.export_assistant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;

/**
 * Form screen for appointing an assistant: the requirement text goes back to the calling screen
 * as "require" with RESULT_OK; cancel returns RESULT_CANCELED.
 */
public class RMAssistantActivity extends BaseFragmentActivity implements View.OnClickListener {
    TextView tv_cancel, tv_sure;
    EditText et_require;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export_assistant_rm);
        tv_sure = (TextView) findViewById(R.id.tv_sure);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        et_require = (EditText) findViewById(R.id.et_require);
        tv_sure.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                // Closing without setResult hands the caller RESULT_CANCELED and no data.
                finish();
                break;
            case R.id.tv_sure:
                // The text is not trimmed, so only an empty field is refused; spaces alone pass.
                String require = et_require.getText().toString();
                if (TextUtils.isEmpty(require)) {
                    Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
                    // Returning keeps the screen open so the user can type and press sure again.
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("require", require);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
}
