/*
 * Shows a teacher profile: avatar, sex icon, name, plain-text introduction, an intro video
 * thumbnail, and two tag rows for knowledge fields and trade experience. initView reads the target
 * id from the Intent and the logged-in id from shared preferences, binds the views, and decides
 * the heading text and whether the edit link shows. Every onResume requests the profile again; the
 * callback stores it in keTeacherInfo and fills the views from it. Clicks on the video thumbnail
 * open the player, and the edit link passes keTeacherInfo as JSON to the edit screen.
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
import com.cms.common.widget.tag.TaskTagAdapter.TagInfo;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.json.Company;
import com.cms.peixun.bean.ke.KeTeacherInfoModel;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.TitleBarView;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 讲师简介，编辑
 */
public class TeacherInfoActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Holds the activity itself so the anonymous network callback can use it as a Context.
     */
    Context context = this;
    RelativeLayout rl_no_fields,rl_no_trades;//无标签时显示
    ImageView iv_avatar,//头像
            iv_sex, //性别
            iv_play, //播放按钮
            tv_video_url;//视频

    TextView tv_isMe,//本人简介 or 专家简介
            tv_edituser,//编辑
            tv_username,//名字
            tv_Introduction, //简介
            tv_no_video; //无视频时显示

    FlowLayout layout_fields,//知识领域
            layout_trades;//行业经验

    /**
     * Last profile parsed from the server; null until the first successful response, and read
     * later by the click handlers and the edit hand-off.
     */
    KeTeacherInfoModel keTeacherInfo;
    /**
     * userId is the profile to show, from the "userid" extra, where 0 means none was passed and is
     * treated as the logged-in user; myid is the logged-in id from preferences, default 0.
     */
    int userId = 0,myid = 0;
    String isMe = "";
    TitleBarView title_bar;
    /**
     * Comes from the "isAssistant" extra, default false, and only widens who sees the edit link.
     */
    boolean isAssistant;//是否是助理身份

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_info);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Loading here rather than in onCreate refreshes the page each time it comes back to the
        // foreground, for example after the edit screen closes.
        _getTeacherInfoJson();
    }

    private void initView() {
        userId = getIntent().getIntExtra("userid", 0);
        myid = SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0);
        isAssistant = getIntent().getBooleanExtra("isAssistant",false);

        title_bar=(TitleBarView)findViewById(R.id.title_bar);
        tv_Introduction = (TextView) findViewById(R.id.tv_Introduction);
        // A missing id (0) counts the same as the logged-in id, so opening the screen without
        // extras shows the own profile and switches the title.
        if(userId == myid || userId == 0) {
            isMe = "本人简介";

            title_bar.setTitle("个人信息");
        } else {
            isMe = "专家个人简介";
        }

        tv_isMe = (TextView) findViewById(R.id.tv_isMe);
        tv_isMe.setText(isMe);

        iv_play = (ImageView) findViewById(R.id.iv_play);
        tv_no_video =(TextView) findViewById(R.id.tv_no_video);

        tv_edituser =(TextView) findViewById(R.id.tv_edituser);
        tv_edituser.setOnClickListener(this);
        // The edit link is shown only on the own profile (userId equals the logged-in id or no id
        // was given) or when the caller is an assistant.
        if(userId == myid || userId == 0 || isAssistant) {
            tv_edituser.setVisibility(View.VISIBLE);
        } else {
            tv_edituser.setVisibility(View.GONE);
        }

        iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
        iv_avatar.setOnClickListener(this);
        iv_sex = (ImageView) findViewById(R.id.iv_sex);
        tv_username= (TextView) findViewById(R.id.tv_username);
        tv_video_url = (ImageView) findViewById(R.id.tv_video_url);
        tv_video_url.setOnClickListener(this);
        layout_fields=(FlowLayout) findViewById(R.id.layout_fields);
        layout_trades=(FlowLayout) findViewById(R.id.layout_trades);
        rl_no_fields=(RelativeLayout) findViewById(R.id.rl_no_fields);
        rl_no_trades=(RelativeLayout) findViewById(R.id.rl_no_trades);

    }

    /**
     * rootid and teacherUserId go straight into the URL, so the parameter map stays empty; with
     * userId 0 the request carries teacherUserId=0.
     */
    private void _getTeacherInfoJson(){
        String rootid= Company.rootid(context);
        String url = "/api/ke/GetTeacherInfoJson" +
                "?rootid=" + rootid +
                "&teacherUserId=" + userId;

        HashMap<String, String> mapCheck = new HashMap<String, String>();

        NetManager netManager = new NetManager(context);
        netManager.get("", url, mapCheck, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jsonObj = JSON.parseObject(response.body());
                int code = jsonObj.getInteger("Result");
                // A Result below 1 counts as failure: a toast is shown and the views keep whatever
                // they showed before.
                if (code < 1) {
                    Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The TeacherInfo object is serialized again and parsed into the model so fastjson
                // maps its keys onto the model fields.
                keTeacherInfo = JSON.parseObject(jsonObj.getJSONObject("TeacherInfo").toJSONString(), KeTeacherInfoModel.class);
                if (keTeacherInfo != null) {
                    // With no avatar, a default path by sex is used, and the size suffix is then
                    // appended in every case, so Sex 2 with an empty avatar gives
                    // "/Images/Avatar/2.png.180.png".
                    if (TextUtils.isEmpty(keTeacherInfo.Avatar)) {
                        keTeacherInfo.Avatar = "/Images/Avatar/" + keTeacherInfo.Sex + ".png";
                    }
                    keTeacherInfo.Avatar = keTeacherInfo.Avatar + ".180.png";
                    // Fields and Trades are split from comma lists, so "a,b" gives two entries;
                    // they stay unset when the source string is empty, which matches the empty
                    // checks further down.
                    if (!TextUtils.isEmpty(keTeacherInfo.Field)) {
                        keTeacherInfo.Fields = keTeacherInfo.Field.split(",");//知识领域
                    }
                    if (!TextUtils.isEmpty(keTeacherInfo.Trade)) {
                        keTeacherInfo.Trades = keTeacherInfo.Trade.split(",");//行业经验
                    }
                    //去除简介里的HTML标签
                    keTeacherInfo.Introduction = Util.deleteAllHTMLTag(keTeacherInfo.Introduction);

                    // Avatar and video paths are relative and get the HTTP base from Constants put
                    // in front.
                    ImageLoader.getInstance().displayImage(Constants.getHttpBase(context) + keTeacherInfo.Avatar,
                            iv_avatar);
                    // Sex 1 picks one fixed drawable resource, and any other value picks the
                    // other.
                    if (keTeacherInfo.Sex == 1) {
                        ImageLoader.getInstance().displayImage("drawable://2131232765", iv_sex);
                    } else {
                        ImageLoader.getInstance().displayImage("drawable://2131232766", iv_sex);
                    }
                    tv_username.setText(keTeacherInfo.RealName);
                    tv_Introduction.setText(TextUtils.isEmpty(keTeacherInfo.Introduction)?"暂无信息":keTeacherInfo.Introduction);
                    //视频
                    if (!TextUtils.isEmpty(keTeacherInfo.VideoUrl)) {//视频缩略图
                        // The thumbnail URL is the video path plus ".png"; the play overlay and
                        // the no-video text always switch visibility as a pair.
                        ImageLoader.getInstance().displayImage(Constants.getHttpBase(context) + keTeacherInfo.VideoUrl+ ".png", tv_video_url);
                        iv_play.setVisibility(View.VISIBLE);
                        tv_no_video.setVisibility(View.GONE);
                    } else {
                        iv_play.setVisibility(View.GONE);
                        tv_no_video.setVisibility(View.VISIBLE);
                    }

                    // 获取知识领域
                    if (TextUtils.isEmpty(keTeacherInfo.Field)) {
                        rl_no_fields.setVisibility(View.VISIBLE);
                    } else {
                        TaskTagAdapter adapter = new TaskTagAdapter(context);
                        adapter.fill(layout_fields, getTags(keTeacherInfo.Fields));
                        rl_no_fields.setVisibility(View.GONE);
                    }

                    //获取行业经验
                    if (TextUtils.isEmpty(keTeacherInfo.Trade)) {
                        rl_no_trades.setVisibility(View.VISIBLE);
                    } else {
                        TaskTagAdapter adapter = new TaskTagAdapter(context);
                        adapter.fill(layout_trades, getTags(keTeacherInfo.Trades));
                        rl_no_trades.setVisibility(View.GONE);
                    }

                }
            }

        });
    }

    /**
     * 获取标签
     */
    private List<TagInfo> getTags(String[] skills) {
        // Wraps each string as a TagInfo whose id is its array index, so ["x","y"] gives ids 0 and
        // 1; null or empty input returns an empty list, not null.
        List<TagInfo> tags = new ArrayList<TagInfo>();
        if(null == skills || skills.length == 0) {
            return tags;
        }
        for(int i = 0;i < skills.length;i++) {
            TagInfo tagInfo = new TagInfo();
            tagInfo.id = i;
            tagInfo.name = skills[i];
            tags.add(tagInfo);
        }

        return tags;
    }

    /**
     *
     * 进入编辑个人页面
     */
    private void go2EditUserActivity(){
        Intent intent = new Intent();
        intent.setClass(context, ModifyInfoActivity.class);
        // The model is sent as it stands after loading, including the split Fields and Trades, the
        // HTML-stripped Introduction and the Avatar path with its size suffix.
        intent.putExtra("info", JSON.toJSONString(keTeacherInfo));
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.iv_avatar://点击头像去编辑
                go2EditAvatar();
                break;

            case R.id.tv_video_url:
                // Covers both a profile not yet loaded and an empty video path before the player
                // is started.
                if (keTeacherInfo == null || TextUtils.isEmpty(keTeacherInfo.VideoUrl)) {
                    Toast.makeText(context, "还没有上传视频", Toast.LENGTH_SHORT).show();
                    return;
                }
                intent = new Intent(context, PlayVideoActivity.class);
                // The player gets the absolute URL, which is the HTTP base plus the relative video
                // path, without the ".png" used for the thumbnail.
                intent.putExtra("VIDEO_PATH",Constants.getHttpBase(context) + keTeacherInfo.VideoUrl);
                startActivity(intent);
                break;

            case R.id.tv_edituser://编辑
                go2EditUserActivity();
                break;
            default:
                break;
        }
    }

    private void go2EditAvatar() {
    }
}
