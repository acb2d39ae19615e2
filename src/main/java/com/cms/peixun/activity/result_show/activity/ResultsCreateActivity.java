/*
 * Creates a new harvest entry or edits an existing one, depending on whether the launching intent
 * carries a JSON "info" extra. onCreate parses that extra and sets the mode, and initView fills
 * the title and content fields and mounts two fragments: one for content with attachments and one
 * for the cover image. The publish button checks the input, builds an add or edit model from the
 * fields and both fragments, and posts it as JSON. The server's message then appears in a dialog
 * whose confirm button closes the screen.
 */
package com.cms.peixun.activity.result_show.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.MainProgressDialog;
import com.cms.common.widget.reply.ContentFragment;
import com.cms.common.widget.reply.CoverImgFragment;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.attachment.AttachmentEntityNew;
import com.cms.peixun.bean.harvest.AddHarvestInfoModel;
import com.cms.peixun.bean.harvest.HarvestInfoEntity;
import com.cms.peixun.bean.harvest.HarvestOperateModel;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.DialogUtils;
import com.cms.peixun.widget.TitleBarView;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

public class ResultsCreateActivity extends BaseFragmentActivity implements View.OnClickListener {
    Context context = this;
    TitleBarView titleBarView;

    EditText et_title;
    EditText et_content;
    TextView tv_publish;

    /**
     * Null means create mode; a parsed entry means edit mode, which changes the button label in
     * initView and the endpoint and model chosen in publish.
     */
    HarvestInfoEntity info = null;
    /**
     * Owner id from the intent, default 0; sent as UserId only when creating a new entry, ignored
     * when editing.
     */
    int      anchorUserId = 0;
    /**
     * Starts empty for create mode; in edit mode it is replaced by the entry's existing
     * attachments before initView hands it to the content fragment.
     */
    List<AttachmentEntityNew> attachments = new ArrayList<>();

    /**
     * Created on the first publish and reused on later attempts; dismissed in the request's
     * onFinish.
     */
    MainProgressDialog progressDialog        = null;
    ContentFragment    contentFragment;
    CoverImgFragment   coverImgFragment;
    FragmentManager    fm;

    String title;
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_results_create);

        String json = getIntent().getStringExtra("info");
        anchorUserId = getIntent().getIntExtra("anchorUserId",0);
        title = getIntent().getStringExtra("title");
        // Only a non-empty extra switches to edit mode; the attachments come from the parsed entry
        // so the content fragment opens with them.
        if (!TextUtils.isEmpty(json)) {
            info = JSON.parseObject(json, HarvestInfoEntity.class);
            attachments = info.Attachmant;
        }

        initView();
    }

    private void initView() {
        titleBarView = findViewById(R.id.title_bar);
        // The title bar keeps its layout text unless the caller passed a non-empty title.
        if (!TextUtils.isEmpty(title)){
            titleBarView.setTitle(title);
        }
        tv_publish = findViewById(R.id.tv_publish);
        tv_publish.setOnClickListener(this);
        et_title   = findViewById(R.id.et_title);
        et_content = findViewById(R.id.et_content);

        if (info == null) {
            tv_publish.setText("发布成果");
        } else {
            et_title.setText(info.Title);
            et_content.setText(info.Contents);
            tv_publish.setText("修改成果");
        }

        //初始化内容编辑框
        if (contentFragment == null) {
            if (fm == null) {
                fm = getSupportFragmentManager();
            }
            // The fragment gets the current attachments, and its arguments turn on the attachment
            // buttons while hiding the content view and the face picker.
            contentFragment = ContentFragment.newInstance("", "", attachments);
            Bundle bundle = new Bundle();
            bundle.putBoolean("showAttaButtons", true);
            bundle.putBoolean("content_show", false);
            bundle.putBoolean("showFace", false);
            contentFragment.setArguments(bundle);

            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.content_layout, contentFragment);
            ft.commit();
            // Runs the queued add synchronously, so the fragment is attached before initView
            // returns rather than on a later main-loop pass.
            fm.executePendingTransactions();
        }
        //初始化封面图
        if (coverImgFragment == null) {
            if (fm == null) {
                fm = getSupportFragmentManager();
            }
            // In edit mode the cover fragment opens with the entry's Icon; in create mode it opens
            // with an empty string.
            coverImgFragment = CoverImgFragment.newInstance(info != null ? info.Icon : "");

            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.cover_img_layout, coverImgFragment);
            ft.commit();
            fm.executePendingTransactions();
        }
    }

    private void publish() {
        // Checks run in order, and the first failure shows a toast and returns before any dialog
        // or request: title first, then cover image. The content text may be empty. isEmpty
        // rejects only zero length, so a title made of spaces passes.
        if (TextUtils.isEmpty(et_title.getText().toString())) {
            Toast.makeText(context, "成果标题不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(coverImgFragment.getCoverImg())) {
            Toast.makeText(context, "请上传封面配图", Toast.LENGTH_SHORT).show();
            return;
        }

        if(this.progressDialog==null){
            this.progressDialog=new MainProgressDialog(this.context);
        }
        this.progressDialog.setMsg("正在提交");
        this.progressDialog.show();

        // Both branches read title, content, attachment ids and cover the same way. Edit adds the
        // entry's HarvestId and posts to the edit endpoint; create adds anchorUserId as UserId and
        // posts to the add endpoint.
        if (info != null) {
            HarvestOperateModel operateModel = new HarvestOperateModel();
            operateModel.Title         = et_title.getText().toString();
            operateModel.Contents      = et_content.getText().toString();
            operateModel.AttachmentIds = contentFragment.getAttIds();
            operateModel.Icon          = coverImgFragment.getCoverImg();
            operateModel.HarvestId     = info.HarvestId;
            submit("/Api/Harvest/EditHarvestInfoJson", operateModel);
        } else {
            AddHarvestInfoModel operateModel = new AddHarvestInfoModel();
            operateModel.Title         = et_title.getText().toString();
            operateModel.Contents      = et_content.getText().toString();
            operateModel.AttachmentIds = contentFragment.getAttIds();
            operateModel.Icon          = coverImgFragment.getCoverImg();
            operateModel.UserId        = anchorUserId;
            submit("/Api/Harvest/AddHarvestInfoJson", operateModel);
        }
    }

    /**
     * Posts the model serialized to a JSON string. Any response that parses, whatever its code,
     * shows its msg field in a dialog whose confirm finishes the activity. A body that fails to
     * parse shows a toast saying the result is unknown instead.
     */
    private void submit(String url,Object model) {
        NetManager netManager = new NetManager(context);
        netManager.post("", url, JSON.toJSONString(model), new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject res = JSON.parseObject(response.body());
                    String     msg = res.getString("msg");
                    DialogUtils.showSingleButtonAlterDialog(context, "提示", msg, new DialogUtils.OnDialogListener<Void>() {
                        @Override
                        public void onDialogSubmit(Void object) {
                            finish();
                        }

                        @Override
                        public void onDialogCancel() {

                        }

                        @Override
                        public void onDialogShow(View dialogView) {

                        }

                        @Override
                        public void onDialogDismiss(View dialogView) {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, "提交结果未知，请稍后刷新确认", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish() {
                // onFinish runs after the request ends either way, so the progress dialog opened
                // in publish closes on both success and error.
                super.onFinish();
                progressDialog.dismiss();
            }
        });
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_publish:
                publish();
                break;
        }
    }
}
