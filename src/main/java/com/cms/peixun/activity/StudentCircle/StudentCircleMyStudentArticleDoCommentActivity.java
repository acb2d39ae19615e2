/*
 * Lets the user write a comment on an article or a reply to an existing comment, and posts it to
 * the server. The intent extras choose the mode: a positive comment id means a reply, which also
 * needs a target user id and name. onCreate checks these and closes the screen when they are
 * invalid. The TextWatcher and mSendLocked together decide when Send is enabled. The post's
 * callbacks either unlock for a retry or set RESULT_OK for the caller.
 */
package com.cms.peixun.activity.StudentCircle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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

public class StudentCircleMyStudentArticleDoCommentActivity extends BaseFragmentActivity {

    /**
     * Extra keys that callers use to pass the article, the target comment and its author.
     */
    public static final String EXTRA_ARTICLE_ID = "articleId";
    public static final String EXTRA_TO_COMMENT_ID = "toCommentId";
    public static final String EXTRA_TO_USER_ID = "toUserId";
    public static final String EXTRA_TO_USER_NAME = "toUserName";

    private EditText mContentEditText;
    private Button mSendButton;
    private int m_articleId;
    private int m_toCommentId;
    private int m_toUserId;
    private String m_toUserName;
    // True while a post is pending or after it succeeded; Send then stays disabled.
    private boolean mSendLocked;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_circle_my_student_article_do_comment);
        // 获取传递的参数
        Intent intent = getIntent();
        // A missing extra becomes -1, which fails every greater-than-zero check below.
        m_articleId = intent.getIntExtra(EXTRA_ARTICLE_ID, -1);
        m_toCommentId = intent.getIntExtra(EXTRA_TO_COMMENT_ID, -1);
        m_toUserId = intent.getIntExtra(EXTRA_TO_USER_ID, -1);
        m_toUserName = intent.getStringExtra(EXTRA_TO_USER_NAME);

        mContentEditText = findViewById(R.id.et_student_circle_detail_my_student_article_do_comment_content);
        mContentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Send is enabled only while the field holds text and no post is pending or done,
                // and whitespace alone counts as text.
                mSendButton.setEnabled(!mSendLocked && !mContentEditText.getText().toString().isEmpty());
            }
        });
        mSendButton = findViewById(R.id.btn_student_circle_detail_my_student_article_do_comment);
        mSendButton.setOnClickListener(view -> doSendCommentContent());
        mSendButton.setEnabled(false);

        // CANCELED is the default result, returned with the caller's own intent, so leaving
        // without a successful post reports CANCELED.
        setResult(Activity.RESULT_CANCELED, getIntent());
        // 判断参数是否合法，是否可以进行下一步
        // 如果回复评论，那么 m_toCommentId 大于 0
        // 如果回复评论，那么 m_toUserId 大于 0
        // 如果回复评论，那么 m_toUserName 不为空
        if (m_articleId <= 0) {
            // finish() is posted rather than called, so it runs after onCreate has returned. For
            // example, articleId 5 with toCommentId 0 stays open as a plain comment, while
            // toCommentId 7 with toUserId -1 closes.
            mContentEditText.postDelayed(() -> finish(), 0);
        } else if (m_toCommentId > 0) {
            if (!(m_toUserId > 0 && m_toUserName != null && !m_toUserName.isEmpty())) {
                mContentEditText.postDelayed(() -> finish(), 0);
            }
        }
    }

    private void doSendCommentContent() {
        String content = mContentEditText.getText().toString();
        // Send can be re-enabled on error after the field was cleared while the request was
        // pending, so an empty field is checked here as well.
        if (content.isEmpty()) {
            Toast.makeText(StudentCircleMyStudentArticleDoCommentActivity.this,
                    "请输入评论内容", Toast.LENGTH_SHORT).show();
            return;
        }
        // Locking before the request means a second tap cannot send the same comment twice.
        mSendLocked = true;
        mSendButton.setEnabled(false);

        HashMap<String, Object> params = new HashMap<>();
        String interfaceUrl;
        params.put("articleId", "" + m_articleId);
        params.put("content", content);
        if (m_toCommentId > 0) {
            // 回复
            params.put("commentId", "" + m_toCommentId);
            params.put("userId", "" + m_toUserId);
            // The reply branch is only reached after onCreate has checked that the name is
            // non-empty, so this string is never the text "null".
            params.put("userName", "" + m_toUserName);
            interfaceUrl = "/Article/CommentToComment";
        } else {
            // 评论
            interfaceUrl = "/Article/Comment";
        }
        new NetManager(this).post(
                "doSendCommentContent",
                interfaceUrl,
                params, new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        doSendCommentContentError();
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        // Any successful HTTP response counts as success; the body is not read.
                        doSendCommentContentSuccess();
                    }
                }
        );
    }

    private void doSendCommentContentError() {
        // Unlocking lets the user retry, and the result is set back to CANCELED.
        mSendLocked = false;
        mSendButton.setEnabled(true);
        setResult(Activity.RESULT_CANCELED, getIntent());
        Toast.makeText(StudentCircleMyStudentArticleDoCommentActivity.this,
                "评论失败,请检查网络", Toast.LENGTH_SHORT).show();
    }

    private void doSendCommentContentSuccess() {
        // The lock stays set and the screen stays open, so the caller receives OK when the user
        // leaves it.
        setResult(Activity.RESULT_OK, getIntent());
        Toast.makeText(StudentCircleMyStudentArticleDoCommentActivity.this,
                "评论成功", Toast.LENGTH_SHORT).show();
    }
}
