/*
 * Shows a teacher's profile and reloads it from the server on every onResume, so edits made in
 * ModifyInfoActivity appear on return. The teacher id comes from the "userid" extra; 0 or the
 * logged-in user's own id switches to the own-profile wording. The fetched model is normalised
 * before it fills the widgets: the avatar path is set, the comma lists are split into arrays and
 * HTML is stripped from the introduction. Editing hands the whole model as JSON to
 * ModifyInfoActivity, unless Power.isreadyteacher is true, in which case a notice dialog appears
 * instead.
 */
package com.cms.activity.person;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.videoplay.PlayVideoActivity;
import com.cms.common.widget.tag.FlowLayout;
import com.cms.common.widget.tag.TaskTagAdapter;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.json.Company;
import com.cms.peixun.bean.json.Power;
import com.cms.peixun.bean.ke.KeTeacherInfoModel;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.DialogUtils;
import com.cms.peixun.widget.TitleBarView;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PersonalInfoActivity extends BaseFragmentActivity implements View.OnClickListener {
    Context context = this;
    TextView tv_edituser;
    TitleBarView title_bar;
    TextView tv_Introduction;
    ImageView iv_avatar;
    ImageView iv_sex;
    TextView tv_username;
    ImageView tv_video_url;
    ImageView iv_play;
    FlowLayout layout_fields;
    RelativeLayout rl_no_fields;
    RelativeLayout rl_no_trades;
    FlowLayout layout_trades;
    /**
     * Null until a fetch succeeds; the video click checks for that, and editing serializes
     * whatever the field holds at the time.
     */
    KeTeacherInfoModel keTeacherInfo;
    TextView tv_no_video;
    /**
     * 0 means no teacher id was passed in the intent.
     */
    int userId = 0;
    int myid = 0;
    boolean isAssistant;
    TextView tv_isMe;
    String isMe = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        _getTeacherInfoJson();
    }

    private void initView() {
        userId = getIntent().getIntExtra("userid", 0);
        // The logged-in user's id from preferences, 0 when none is stored.
        myid = SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0).intValue();
        isAssistant = getIntent().getBooleanExtra("isAssistant", false);
        title_bar = (TitleBarView) findViewById(R.id.title_bar);
        tv_Introduction = (TextView) findViewById(R.id.tv_Introduction);//简介
        // Counts as the own profile when the ids match or no id was passed; only in that case is
        // the title bar text changed.
        if (userId == myid || userId == 0) {
            isMe = "本人简介";
            title_bar.setTitle("个人信息");
        } else {
            isMe = "专家个人简介";
        }
        tv_isMe = (TextView) findViewById(R.id.tv_isMe);
        tv_isMe.setText(isMe);
        iv_play = (ImageView) findViewById(R.id.iv_play);//播放小视频
        tv_no_video = (TextView) findViewById(R.id.tv_no_video);//暂未上传视频
        tv_edituser = (TextView) findViewById(R.id.tv_edituser);//编辑个人
        tv_edituser.setOnClickListener(this);

        iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
        iv_avatar.setOnClickListener(this);
        iv_sex = (ImageView) findViewById(R.id.iv_sex);
        tv_username = (TextView) findViewById(R.id.tv_username);
        tv_video_url = (ImageView) findViewById(R.id.tv_video_url);//小视频
        tv_video_url.setOnClickListener(this);

        layout_fields = (FlowLayout) findViewById(R.id.layout_fields);//擅长领域
        layout_trades = (FlowLayout) findViewById(R.id.layout_trades);//擅长行业
        rl_no_fields = (RelativeLayout) findViewById(R.id.rl_no_fields);
        rl_no_trades = (RelativeLayout) findViewById(R.id.rl_no_trades);

    }

    private void _getTeacherInfoJson() {
        // When no id was passed, teacherUserId is sent as 0.
        String api = "/api/ke/GetTeacherInfoJson?rootid=" + Company.rootid(context) + "&teacherUserId=" + userId;

        HashMap<String, String> params = new HashMap<>();
        NetManager nm = new NetManager(context);
        nm.get("", api, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject result = JSON.parseObject(response.body());
                int status = result.getInteger("Result");
                // Any Result of 1 or more counts as success; other values show a generic error
                // toast and leave the page as it was.
                if (status >= 1) {
                    keTeacherInfo = JSON.parseObject(result.getJSONObject("TeacherInfo").toJSONString(), KeTeacherInfoModel.class);
                    if (keTeacherInfo != null) {
                        // A missing avatar falls back to a default chosen by sex, and ".180.png"
                        // is appended in every case. Example: Sex 1 with no avatar becomes
                        // "/Images/Avatar/1.png.180.png".
                        if (TextUtils.isEmpty(keTeacherInfo.Avatar)) {
                            keTeacherInfo.Avatar = "/Images/Avatar/" + keTeacherInfo.Sex + ".png";
                        }
                        keTeacherInfo.Avatar = keTeacherInfo.Avatar + ".180.png";
                        // Field and Trade arrive as comma lists. The split arrays feed the tag
                        // layouts here and, through the serialized model, ModifyInfoActivity.
                        if (!TextUtils.isEmpty(keTeacherInfo.Field)) {
                            keTeacherInfo.Fields = keTeacherInfo.Field.split(",");
                        }
                        if (!TextUtils.isEmpty(keTeacherInfo.Trade)) {
                            keTeacherInfo.Trades = keTeacherInfo.Trade.split(",");
                        }

                        // The cleaned text is also what the edit screen receives, since the model
                        // is passed on after this change.
                        keTeacherInfo.Introduction = Util.deleteAllHTMLTag(keTeacherInfo.Introduction);

                        ImageLoader.getInstance().displayImage(Constants.getHttpBase(context) + keTeacherInfo.Avatar, iv_avatar);
                        // Sex 1 picks one bundled drawable, and every other value picks the other.
                        if (keTeacherInfo.Sex == 1) {
                            ImageLoader.getInstance().displayImage("drawable://2131232765", iv_sex);
                        } else {
                            ImageLoader.getInstance().displayImage("drawable://2131232766", iv_sex);
                        }
                        tv_username.setText(keTeacherInfo.RealName);

                        tv_Introduction.setText(TextUtils.isEmpty(keTeacherInfo.Introduction) ? "暂无信息" : keTeacherInfo.Introduction);
                        // The preview image is the video path with ".png" appended, the same rule
                        // ModifyInfoActivity uses; without a video, only the play icon and prompt
                        // are toggled.
                        if (!TextUtils.isEmpty(keTeacherInfo.VideoUrl)) {
                            ImageLoader.getInstance().displayImage(Constants.getHttpBase(context) + keTeacherInfo.VideoUrl + ".png", tv_video_url);
                            iv_play.setVisibility(View.VISIBLE);
                            tv_no_video.setVisibility(View.GONE);
                        } else {
                            iv_play.setVisibility(View.GONE);
                            tv_no_video.setVisibility(View.VISIBLE);
                        }
                        // An empty comma list shows the placeholder row instead of tags; otherwise
                        // a fresh adapter fills the layout on each successful fetch.
                        if (TextUtils.isEmpty(keTeacherInfo.Field)) {
                            rl_no_fields.setVisibility(View.VISIBLE);
                        } else {
                            TaskTagAdapter adapter_fields = new TaskTagAdapter(context);
                            adapter_fields.fill(layout_fields, getTags(keTeacherInfo.Fields));
                            rl_no_fields.setVisibility(View.GONE);
                        }
                        if (TextUtils.isEmpty(keTeacherInfo.Trade)) {
                            rl_no_trades.setVisibility(View.VISIBLE);
                        } else {
                            TaskTagAdapter adapter_trades = new TaskTagAdapter(context);
                            adapter_trades.fill(layout_trades, getTags(keTeacherInfo.Trades));
                            rl_no_trades.setVisibility(View.GONE);
                        }


                    }

                } else {
                    Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


    /**
     * Same mapping as in ModifyInfoActivity: the array index becomes the tag id and the string
     * becomes its name, with an empty list for null or empty input.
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

    private void go2EditUserActivity() {
        if (Power.isreadyteacher(context)) {
            DialogUtils.showSingleButtonAlterDialog(context, "提示", "您当前是“预备专家”身份，需要管理员审核通过后才能进行“智库专家”有关的功能操作。请耐心等待。", null);
        } else {
            Intent intent = new Intent();
            intent.setClass(context, ModifyInfoActivity.class);
            // The edit screen gets the normalised model, with split arrays and stripped
            // introduction, rather than the raw server JSON.
            intent.putExtra("info", JSON.toJSONString(keTeacherInfo));
            startActivity(intent);
        }

    }

    private void go2EditAvatar() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_edituser:
                this.go2EditUserActivity();
                break;
            case R.id.iv_avatar:
                this.go2EditAvatar();
                break;
            case R.id.tv_video_url:
                //播放视频
                if (keTeacherInfo == null || TextUtils.isEmpty(keTeacherInfo.VideoUrl)) {
                    break;
                }
                Intent intent = new Intent(context, PlayVideoActivity.class);
                intent.putExtra("VIDEO_PATH", Constants.getHttpBase(context) + keTeacherInfo.VideoUrl);
                startActivity(intent);
                break;
        }
    }

}
