package com.cms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.cms.common.widget.reply.ContentFragment;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.attachment.AttachmentEntityNew;
import com.cms.peixun.widget.TitleBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * The full reply editor: text and attachments in a ContentFragment, which uploads each attachment
 * as it is added (a recorded video arrives through the "ffmpeg" broadcast).
 * Extras in: title, content_tip, content_value, attachments (JSON of AttachmentEntityNew, already
 * on the server), module, must (text required, default true), content_show, attachment_show,
 * onlyVideo, showTitleInput; the rest (type, replyId, ...) are the caller's own.
 * Submit returns the caller's own intent with "content" and "attachmentIds" (comma list of ids)
 * added, "title" set to the typed title when showTitleInput, and "videoUrl" (FilePath + FileId +
 * FileExt of the uploaded video) when onlyVideo.
 */
public class ReplyActivity extends BaseFragmentActivity {

    private ContentFragment contentFragment;
    private EditText et_title;
    private boolean must;
    private boolean contentShow;
    private boolean showTitleInput;
    private boolean onlyVideo;
    private String contentTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply);

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content_value");
        contentTip = intent.getStringExtra("content_tip");
        must = intent.getBooleanExtra("must", true);
        contentShow = intent.getBooleanExtra("content_show", true);
        showTitleInput = intent.getBooleanExtra("showTitleInput", false);
        onlyVideo = intent.getBooleanExtra("onlyVideo", false);

        TitleBarView titleBar = (TitleBarView) findViewById(R.id.title_bar);
        titleBar.setTitle(TextUtils.isEmpty(title) ? "回复" : title);
        titleBar.showOkViewText(true, "提交");
        titleBar.setOnOkClickListener(v -> submit());

        et_title = (EditText) findViewById(R.id.et_title);
        et_title.setVisibility(showTitleInput ? View.VISIBLE : View.GONE);
        TextView tv_content_tip = (TextView) findViewById(R.id.tv_content_tip);
        tv_content_tip.setText(contentTip);
        tv_content_tip.setVisibility(TextUtils.isEmpty(contentTip) ? View.GONE : View.VISIBLE);

        List<AttachmentEntityNew> attachments = null;
        String attachmentsJson = intent.getStringExtra("attachments");
        if (!TextUtils.isEmpty(attachmentsJson)) {
            attachments = JSON.parseArray(attachmentsJson, AttachmentEntityNew.class);
        }
        if (attachments == null) {
            attachments = new ArrayList<>();
        }
        // These are on the server already: marked uploaded, their ids go back with the new ones.
        for (AttachmentEntityNew att : attachments) {
            att.state = 2;
        }

        contentFragment = savedInstanceState == null ? null
                : (ContentFragment) getSupportFragmentManager().findFragmentById(R.id.content_layout);
        if (contentFragment == null) {
            contentFragment = ContentFragment.newInstance(intent.getStringExtra("module"), content, attachments);
            Bundle args = new Bundle();
            args.putBoolean("showAttaButtons", intent.getBooleanExtra("attachment_show", true));
            args.putBoolean("content_show", contentShow);
            args.putString(ContentFragment.PARAM_CONTENT, content);
            args.putBoolean("onlyVideo", onlyVideo);
            contentFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.content_layout, contentFragment).commit();
            getSupportFragmentManager().executePendingTransactions();
        } else {
            // The restored fragment keeps its arguments but not the given attachments.
            contentFragment.setAttachments(attachments);
        }
    }

    private void submit() {
        String attachmentIds = contentFragment.getAttIds();
        if (attachmentIds.startsWith("err:")) {
            Toast.makeText(this, attachmentIds.substring(4), Toast.LENGTH_SHORT).show();
            return;
        }
        String title = et_title.getText().toString().trim();
        if (showTitleInput && TextUtils.isEmpty(title)) {
            Toast.makeText(this, "请输入标题", Toast.LENGTH_SHORT).show();
            return;
        }
        String content = contentFragment.getTextContent().trim();
        if (must && contentShow && TextUtils.isEmpty(content)) {
            Toast.makeText(this, "请输入" + (TextUtils.isEmpty(contentTip) ? "内容" : contentTip), Toast.LENGTH_SHORT).show();
            return;
        }

        Intent data = getIntent();
        data.putExtra("content", content);
        data.putExtra("attachmentIds", attachmentIds);
        if (showTitleInput) {
            data.putExtra("title", title);
        }
        if (onlyVideo) {
            data.putExtra("videoUrl", videoUrl(contentFragment.getAttachments()));
        }
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * The server path of the last uploaded attachment, as the app stores video paths; "" when
     * there is none.
     */
    private static String videoUrl(List<AttachmentEntityNew> attachments) {
        if (attachments == null || attachments.isEmpty()) {
            return "";
        }
        AttachmentEntityNew att = attachments.get(attachments.size() - 1);
        return att.AttachmentFile + att.AttachmentFileId + att.AttachmentFileExt;
    }
}
