/*
 * Lets the user write a comment and forward an article, whose int id comes from the launching
 * intent, to the server. onCreate reads the id and wires the text field so that its emptiness
 * toggles the send button. It presets a cancelled result and closes itself straight away when the
 * id is below 1. Sending posts the id and text to "/Article/Trans" through NetManager. Success
 * sets RESULT_OK and finishes; failure re-enables the button and keeps the cancelled result.
 */
package com.cms.peixun.activity.StudentCircle;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

public class StudentCircleMyStudentArticleDoForwardActivity extends BaseFragmentActivity {

    public static final String EXTRA_ARTICLE_ID = "articleId";
    public static final String EXTRA_ARTICLE_POSITION = "article_position";

    private EditText mContentEditText;
    private Button mSendButton;

    private int m_articleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra yields 0, which the check at the end of onCreate treats as invalid.
        m_articleId = getIntent().getIntExtra(EXTRA_ARTICLE_ID, 0);

        setContentView(R.layout.activity_student_circle_my_student_article_do_forward);

        mContentEditText = findViewById(R.id.et_student_circle_detail_my_student_article_do_forward_content);
        mContentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher reads mSendButton, which is assigned a few lines below; no text
                // change happens in between, so the field is set before the watcher can fire.
                mSendButton.setEnabled(!mContentEditText.getText().toString().isEmpty());
            }
        });
        mSendButton = findViewById(R.id.btn_student_circle_detail_my_student_article_do_forward);
        mSendButton.setOnClickListener(v -> doSendForwardContent());
        // Starts disabled, so sending needs at least one text change that leaves the field
        // non-empty.
        mSendButton.setEnabled(false);

        // Presetting the cancelled result means a back press or the early finish below reports
        // RESULT_CANCELED, with the launching intent and its extras as data.
        setResult(RESULT_CANCELED, getIntent());

        if (m_articleId < 1) {
            // A zero delay still queues the finish on the main looper, so it runs after onCreate
            // has returned and the layout is in place.
            mContentEditText.postDelayed(() -> {
                finish();
            }, 0);
        }
    }

    private void doSendForwardContent() {
        String content = mContentEditText.getText().toString();
        // The click path repeats the watcher's check; empty text shows a toast and sends nothing.
        if (content.isEmpty()) {
            Toast.makeText(StudentCircleMyStudentArticleDoForwardActivity.this, "请输入转发内容", Toast.LENGTH_SHORT).show();
            return;
        }
        // Stays disabled while the request is in flight so a second tap cannot post the forward
        // twice; only the error path enables it again.
        mSendButton.setEnabled(false);
        Map<String, String> params = new HashMap<>();
        params.put("articleId", "" + m_articleId);
        params.put("experience", content);
        NetManager task = new NetManager(this);
        task.post("doSendForwardContent", "/Article/Trans", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                doSendForwardContentSuccess();
            }

            @Override
            public void onError(Response<String> response) {
                doSendForwardContentError();
            }
        });
    }

    private void doSendForwardContentError() {
        mSendButton.setEnabled(true);
        // Re-asserts the cancelled result, so a back press after a failed send still reports
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED, getIntent());
        Toast.makeText(StudentCircleMyStudentArticleDoForwardActivity.this, "转发失败,请检查网络", Toast.LENGTH_SHORT).show();
    }

    private void doSendForwardContentSuccess() {
        setResult(RESULT_OK, getIntent());
        finish();

        // The toast is queued two seconds later on a Handler tied to the current thread's looper
        // and uses the already finished activity as its context.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(StudentCircleMyStudentArticleDoForwardActivity.this, "转发成功", Toast.LENGTH_SHORT).show();
            }
        }, 2000);
    }
}
