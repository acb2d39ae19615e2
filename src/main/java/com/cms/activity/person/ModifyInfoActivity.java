/*
 * Lets a teacher edit a profile received as JSON in the "info" extra: name, sex, introduction, an
 * optional short video, and two tag lists of fields and trades. onCreate parses the model before
 * initView fills the widgets. The model is then shared state that the sex radio group, the video
 * buttons and onActivityResult all change in place. The fields and trades lists hold the current
 * tags: getTags builds them from string arrays, joinNames turns them back into comma lists for the
 * pickers and the upload, and tag clicks delete from them. modify posts everything and closes the
 * screen two seconds after a success result.
 */
package com.cms.activity.person;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.ReplyActivity;
import com.cms.activity.videoplay.PlayVideoActivity;
import com.cms.base.widget.fragmentdialog.DialogAlertDialog;
import com.cms.common.widget.tag.FlowLayout;
import com.cms.common.widget.tag.TaskTagAdapter;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.activity.FieldActivity;
import com.cms.peixun.activity.TradeActivity;
import com.cms.peixun.bean.ke.KeTeacherInfoModel;
import com.cms.peixun.common.Constants;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ModifyInfoActivity extends BaseFragmentActivity implements View.OnClickListener {
    Context context = this;
    /**
     * Parsed from the "info" extra; it stays null when the extra is missing or empty, and initView
     * then leaves every widget unfilled.
     */
    KeTeacherInfoModel keTeacherInfo;
    FlowLayout layout_fields;
    FlowLayout layout_trades;
    EditText et_username;
    RadioGroup rg_sex;
    RadioButton rb_man;
    RadioButton rb_woman;
    ImageView tv_video_url;
    ImageView iv_play;
    TextView tv_no_video;
    ImageView iv_add_field;
    ImageView iv_add_trade;
    ImageView iv_del_video;
    TextView tv_submit;
    EditText et_Introduction;

    /**
     * The tags shown in each FlowLayout, with ids equal to array positions from getTags. modify
     * sends these lists, not the model's arrays, and the pickers receive them as their
     * preselection.
     */
    List<TaskTagAdapter.TagInfo> fields = new ArrayList<>();
    List<TaskTagAdapter.TagInfo> trades = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String info = getIntent().getStringExtra("info");
        if (!TextUtils.isEmpty(info)) {
            keTeacherInfo = JSON.parseObject(info, KeTeacherInfoModel.class);
        }
        // The layout must be set before initView looks up its views.
        setContentView(R.layout.activity_modify_info);
        initView();
    }

    private void initView() {

        et_username = (EditText) findViewById(R.id.et_username);
        rg_sex = (RadioGroup) findViewById(R.id.rg_sex);
        rb_man = (RadioButton) findViewById(R.id.rb_man);
        rb_woman = (RadioButton) findViewById(R.id.rb_woman);

        tv_video_url = (ImageView) findViewById(R.id.tv_video_url);
        tv_video_url.setOnClickListener(this);
        iv_play = (ImageView) findViewById(R.id.iv_play);
        tv_no_video = (TextView) findViewById(R.id.tv_no_video);
        tv_no_video.setOnClickListener(this);


        layout_fields = (FlowLayout) findViewById(R.id.layout_fields);
        layout_trades = (FlowLayout) findViewById(R.id.layout_trades);

        iv_add_field = (ImageView) findViewById(R.id.iv_add_field);
        iv_add_trade = (ImageView) findViewById(R.id.iv_add_trade);
        iv_add_field.setOnClickListener(this);
        iv_add_trade.setOnClickListener(this);

        tv_submit = (TextView) findViewById(R.id.tv_submit);
        tv_submit.setOnClickListener(this);

        iv_del_video =(ImageView) findViewById(R.id.iv_del_video);
        iv_del_video.setOnClickListener(this);

        et_Introduction = (EditText) findViewById(R.id.et_Introduction);

        // Writes the choice straight into the model, so modify sends the latest sex without
        // reading the buttons; 1 is man and 2 is woman.
        rg_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_man) {
                    keTeacherInfo.Sex = 1;
                } else if (checkedId == R.id.rb_woman) {
                    keTeacherInfo.Sex = 2;
                }
            }
        });

        if (keTeacherInfo != null) {
            et_username.setText(keTeacherInfo.RealName);
            // Any Sex other than 1, including 0, preselects woman. The listener above is already
            // attached, so setChecked also fires it: a stored 0 is written back as 2, while 1
            // stays 1.
            if (keTeacherInfo.Sex == 1) {
                rb_man.setChecked(true);
            } else {
                rb_woman.setChecked(true);
            }

            // A missing introduction puts the placeholder text into the editable field, so
            // submitting without touching it sends that placeholder as the introduction.
            et_Introduction.setText(TextUtils.isEmpty(keTeacherInfo.Introduction) ? "暂无信息" : keTeacherInfo.Introduction);

            showVideo();
            // Tags are built only when the comma string is non-empty, but they come from the
            // already split array. PersonalInfoActivity fills that array from the same string
            // before it serializes the model into the extra.
            if (!TextUtils.isEmpty(keTeacherInfo.Field)) {
                final TaskTagAdapter adapter_fields = new TaskTagAdapter(context);
                fields = getTags(keTeacherInfo.Fields);
                adapter_fields.fill(layout_fields, fields);
                bindTagDelete(adapter_fields, layout_fields, true);
            }

            if (!TextUtils.isEmpty(keTeacherInfo.Trade)) {
                final TaskTagAdapter adapter_trades = new TaskTagAdapter(context);
                trades = getTags(keTeacherInfo.Trades);
                adapter_trades.fill(layout_trades, trades);
                bindTagDelete(adapter_trades, layout_trades, false);
            }
        }

    }

    /**
     * Keeps the video widgets in step with the model's VideoUrl. With a URL, the preview loads the
     * server base plus the URL with ".png" appended, and the delete button shows. Without one, the
     * upload prompt shows instead.
     */
    private void showVideo() {
        if (!TextUtils.isEmpty(keTeacherInfo.VideoUrl)) {
            ImageLoader.getInstance().displayImage(Constants.getHttpBase(context) + keTeacherInfo.VideoUrl + ".png", tv_video_url);
            tv_video_url.setVisibility(View.VISIBLE);
            iv_play.setVisibility(View.VISIBLE);
            tv_no_video.setVisibility(View.GONE);
            iv_del_video.setVisibility(View.VISIBLE);
        } else {
            iv_play.setVisibility(View.GONE);
            tv_no_video.setVisibility(View.VISIBLE);
            iv_del_video.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the field picker with the current names as a comma list for preselection; request code
     * 100 routes its answer back through onActivityResult.
     */
    private void selectLingyu() {
        Intent intent = new Intent(context, FieldActivity.class);
        intent.putExtra("typenames", joinNames(fields));
        startActivityForResult(intent, 100);
    }

    /**
     * Same as for fields, with request code 200. The extra sent here is keyed "trades", but the
     * reply is read under "typenames".
     */
    private void selectTrade() {
        Intent intent = new Intent(context, TradeActivity.class);
        intent.putExtra("trades", joinNames(trades));
        startActivityForResult(intent, 200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or upload changes nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                String typenames_lingyu = data.getStringExtra("typenames");
                // The comma list is split back into the model array, the old tags are removed from
                // the layout, and a fresh adapter redraws them. Example: "A,B" gives tag A with id
                // 0 and tag B with id 1.
                keTeacherInfo.Fields = typenames_lingyu.split(",");
                layout_fields.removeAllViews();
                TaskTagAdapter adapter_fields = new TaskTagAdapter(context);
                // Replacing fields here is what lets the delete listeners, which read the list at
                // click time, act on the new tags.
                fields = getTags(keTeacherInfo.Fields);
                adapter_fields.fill(layout_fields, fields);
                bindTagDelete(adapter_fields, layout_fields, true);
            } else if (requestCode == 200) {
                String trades_trade = data.getStringExtra("typenames");
                keTeacherInfo.Trades = trades_trade.split(",");
                layout_trades.removeAllViews();

                TaskTagAdapter adapter_trades = new TaskTagAdapter(context);
                trades = getTags(keTeacherInfo.Trades);
                adapter_trades.fill(layout_trades, trades);
                bindTagDelete(adapter_trades, layout_trades, false);
            } else if (requestCode == Constants.REQUEST_reply) {//上传小视频
                String videoUrl = data.getStringExtra("videoUrl");
                keTeacherInfo.VideoUrl = videoUrl;
                showVideo();

            }
        }
    }

    /**
     * Tapping a tag asks for confirmation before it is dropped from fields (isField) or trades
     * and the layout is redrawn. The list is read when the click happens, so after
     * onActivityResult replaces it, deletions act on the new one. Ids come from getTags, so at
     * most one entry matches.
     */
    private void bindTagDelete(final TaskTagAdapter adapter, final FlowLayout layout, final boolean isField) {
        adapter.setOnTagClickListener(new TaskTagAdapter.OnTagClickListener() {
            @Override
            public void onClick(final TaskTagAdapter.TagInfo info) {
                DialogAlertDialog.getInstance("提示", "您确定删除" + info.name + "吗？", new DialogAlertDialog.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick() {
                        List<TaskTagAdapter.TagInfo> list = isField ? fields : trades;
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).id == info.id) {
                                list.remove(i);
                            }
                        }
                        adapter.fill(layout, list);
                    }
                }, new DialogAlertDialog.OnCancleClickListener() {
                    @Override
                    public void onCancleClick() {

                    }
                }).show(getSupportFragmentManager(), "");
            }
        });
    }

    /**
     * Maps each string to a tag whose id is its array index and whose name is the string. A null
     * or empty array gives an empty list.
     */
    private List<TaskTagAdapter.TagInfo> getTags(String[] strings) {
        List<TaskTagAdapter.TagInfo> tags = new ArrayList<>();
        if (strings != null && strings.length != 0) {
            for (int i = 0; i < strings.length; i++) {
                TaskTagAdapter.TagInfo info = new TaskTagAdapter.TagInfo();
                info.id = i;
                info.name = strings[i];
                tags.add(info);
            }
        }
        return tags;
    }

    /**
     * Joins tag names with commas and no spaces, the format that getTags' callers split again.
     * Example: tags A, B, C give "A,B,C"; a null or empty list gives "".
     */
    private String joinNames(List<TaskTagAdapter.TagInfo> list) {
        if (list != null && list.size() != 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < list.size(); i++) {
                if (i == 0) {
                    sb.append(list.get(i).name);
                } else {
                    sb.append(",");
                    sb.append(list.get(i).name);
                }
            }
            return sb.toString();

        }
        return "";
    }

    /**
     * Name and introduction come from the edit texts, and sex and video URL from the model, which
     * the radio listener and video actions keep current. Field and trade come from the tag lists,
     * so an empty list is sent as an empty string, and a deleted video is sent as "".
     */
    private void modify() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", "" + keTeacherInfo.UserId);
        params.put("position", keTeacherInfo.Position);
        params.put("field", joinNames(fields));
        params.put("trade", joinNames(trades));
        params.put("introduction", et_Introduction.getText().toString());
        params.put("videoUrl", keTeacherInfo.VideoUrl);
        params.put("userName", et_username.getText().toString());
        params.put("sex", "" + keTeacherInfo.Sex);

        NetManager nm = new NetManager(context);
        // The server's Message is shown whatever the result; only Result 1 schedules finish, 2000
        // ms later. A parse error is printed and swallowed, and the screen stays open.
        nm.post("", "/ke/SetTeacherIntroductionJson", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject result = JSON.parseObject(response.body());
                    int status = result.getInteger("Result");
                    String Message = result.getString("Message");
                    Toast.makeText(context,  Message, Toast.LENGTH_SHORT).show();
                    if (status == 1) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                              finish();
                            }
                        }, 2000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; each branch either opens another screen or edits the model in
        // place, and nothing is saved until tv_submit calls modify.
        switch (v.getId()) {
            case R.id.iv_add_field:
                selectLingyu();
                break;
            case R.id.iv_add_trade:
                selectTrade();
                break;
            case R.id.tv_submit:
                modify();
                break;
            // Uploads go through ReplyActivity as optional and video-only, with the text content
            // hidden; the result comes back under Constants.REQUEST_reply.
            case R.id.tv_no_video: {
                //上传小视频
                Intent it = new Intent();
                it.setClass(context, ReplyActivity.class);
                it.putExtra("must", false);
                it.putExtra("onlyVideo", true);
                it.putExtra("content_show", false);
                it.putExtra("content_tip", "视频内容");
                it.putExtra("title", "视频");
                startActivityForResult(it, Constants.REQUEST_reply);
            }
            break;
            // The playable path is the server base plus the stored relative VideoUrl, the same
            // prefix the preview image uses.
            case R.id.tv_video_url: {
                //播放视频
                Intent intent = new Intent(context, PlayVideoActivity.class);
                intent.putExtra("VIDEO_PATH", Constants.getHttpBase(context) + keTeacherInfo.VideoUrl);
                startActivity(intent);
            }
            break;
            // Deleting only clears VideoUrl in the model and hides the video widgets; the server
            // sees the change only when modify sends the empty URL.
            case R.id.iv_del_video:
                tv_no_video.setVisibility(View.VISIBLE);
                iv_play.setVisibility(View.GONE);
                tv_video_url.setVisibility(View.GONE);
                iv_del_video.setVisibility(View.GONE);
                keTeacherInfo.VideoUrl = "";

                break;
        }
    }


}
