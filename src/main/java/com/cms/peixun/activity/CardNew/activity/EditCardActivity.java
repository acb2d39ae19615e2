/*
 * Edits a card passed in as JSON under the "cardInfo" extra. It fills the form rows, the public
 * switch, the tag chips and a video preview from a typed copy of that card. Edits made outside the
 * text rows are written into the typed copy `cardInfo`: video path, format, background and region.
 * Those come from the upload callback, delVideo and the style screen's result. The text rows are
 * read only at submit time. submitCard checks the rows and the region, builds the parameter map,
 * and sends it to "/Card/AddOrEditCardInfo". On a non-negative Result the screen closes.
 */
package com.cms.peixun.activity.CardNew.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import cn.cynelin.cms.ffmpegrecord.FFmpegRecordActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.base.widget.MainProgressDialog;
import com.cms.base.widget.fragmentdialog.DialogAlertDialog;
import com.cms.common.PermissionUtils;
import com.cms.common.widget.tag.FlowLayout;
import com.cms.common.widget.tag.TaskTagAdapter;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.card.CardPoolModelList;
import com.cms.peixun.bean.tag.TagsEntity;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.DisplayUtil;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.FileUtils;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.DialogUtils;
import com.cms.peixun.widget.TitleBarView;
import com.cms.peixun.widget.UserInfoItemView;
import com.cms.peixun.widget.card.CardView;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A single onClick handles the video, submit, delete-video and style taps, keyed by view id.
 */
public class EditCardActivity extends BaseFragmentActivity implements View.OnClickListener {

    Context context = this;
    TitleBarView titleBarView;
    CardView cardView;
    RelativeLayout rl_bindStyleTap;
    UserInfoItemView item_UnitName,item_Title,item_Address,item_Tel,item_url,item_Email,item_realname,item_MobilePhone,item_Region;
    Switch sw_IsOpen;
    ImageView iv_video, iv_del_video;
    TextView tv_video_noresult, tv_video_tip;
    FlowLayout fl_tags;
    Button btn_submitCard;
    /**
     * Typed card. Values that have no editable row live only here until submit, so every path that
     * changes them must write them into this object.
     */
    CardPoolModelList cardInfo;
    MainProgressDialog progressDialog;
    /**
     * Raw card JSON. The card view receives it, and before opening the style screen the current
     * edits are copied into it.
     */
    JSONObject cardInfoJson;
    /**
     * Server base prefixed to the stored video path when building the preview image URL.
     */
    String http_base = "";
    /**
     * Logged-in user id, 0 when the preference is absent. It is passed to the card view and sent
     * as "userid" on uploads.
     */
    int myid = 0;
    /**
     * Stays null until the first tag deletion or submit, and is then built from cardInfo.MyTags.
     * After that it is the list that submit sends.
     */
    List<TaskTagAdapter.TagInfo> tags;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        http_base = Constants.getHttpBase(context);
        myid = SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0);
        String strCardInfo = getIntent().getStringExtra("cardInfo");
        // A missing or empty extra closes the screen before any layout is set.
        if(TextUtils.isEmpty(strCardInfo)) {
            finish();
            return;
        }

        // The same extra is parsed twice. The raw JSON object goes to the card view and, with the
        // current edits written in, to the style screen. The typed copy holds every edit made on
        // this screen.
        cardInfoJson = JSON.parseObject(getIntent().getStringExtra("cardInfo"));
        cardInfo = JSON.parseObject(getIntent().getStringExtra("cardInfo"), CardPoolModelList.class);
        // The null check must come before setContentView, because initView reads cardInfo fields
        // straight away.
        if(cardInfo == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_card_new_edit);
        initView();
    }

    private void initView() {
        titleBarView = findViewById(R.id.title_bar);
        rl_bindStyleTap = findViewById(R.id.rl_bindStyleTap);
        rl_bindStyleTap.setOnClickListener(this);
        item_realname = findViewById(R.id.item_realname);
        item_UnitName = findViewById(R.id.item_UnitName);
        item_Title = findViewById(R.id.item_Title);
        item_Email = findViewById(R.id.item_Email);
        item_MobilePhone = findViewById(R.id.item_MobilePhone);
        item_Region = findViewById(R.id.item_Region);
        item_Tel = findViewById(R.id.item_Tel);
        item_url = findViewById(R.id.item_url);
        item_Address = findViewById(R.id.item_Address);
        iv_video = (ImageView) findViewById(R.id.iv_video);
        tv_video_noresult = (TextView) findViewById(R.id.tv_video_noresult);
        tv_video_noresult.setOnClickListener(this);
        iv_del_video = (ImageView) findViewById(R.id.iv_del_video);
        iv_del_video.setOnClickListener(this);
        tv_video_tip = (TextView) findViewById(R.id.tv_video_tip);
        btn_submitCard = (Button) findViewById(R.id.btn_submitCard);
        btn_submitCard.setOnClickListener(this);
        // init data
        item_realname.setContent(1, cardInfo.RealName);
        item_UnitName.setContent(1, cardInfo.UnitName);
        item_Title.setContent(1, cardInfo.Title);
        item_Email.setContent(1, cardInfo.Email);
        item_MobilePhone.setContent(1, cardInfo.MobilePhone);
        // On entry the region row shows only the province name. After a style result it shows city
        // followed by province.
        item_Region.setContent(1, cardInfo.ProvinceName);
        item_Tel.setContent(1, cardInfo.Tel);
        item_url.setContent(1, cardInfo.Url);
        item_Address.setContent(1, cardInfo.Address);
        // A stored video path gets a preview fetched at base + path + ".png", and the delete icon
        // is shown. With no path the placeholder, the "no video" text and the tip are shown
        // instead.
        if(!TextUtils.isEmpty(cardInfo.CardVideo)) {
            ImageLoader.getInstance().displayImage(http_base+cardInfo.CardVideo+".png", iv_video);
            iv_del_video.setVisibility(View.VISIBLE);
        } else {
            tv_video_noresult.setVisibility(View.VISIBLE);;
            iv_del_video.setVisibility(View.GONE);
            iv_video.setImageDrawable(getDrawable(R.mipmap.bg_white));
            tv_video_tip.setVisibility(View.VISIBLE);;
        }

        sw_IsOpen = findViewById(R.id.sw_IsOpen);
        // Only IsOpen == 1 turns the switch on; any other value leaves it off.
        if(cardInfo.IsOpen == 1)
            sw_IsOpen.setChecked(true);
        else
            sw_IsOpen.setChecked(false);


        cardView = findViewById(R.id.cardView);
        cardView.init(getSupportFragmentManager(), cardInfo.Format,  myid, "编辑名片",cardInfoJson);
        // Formats above 1 get 20dp margins on every side and a visible title bar. Format 1 or
        // lower hides the title bar.
        if(cardInfo.Format > 1) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(Util.dp2px(context, 20), Util.dp2px(context, 20),Util.dp2px(context, 20), Util.dp2px(context, 20));
            cardView.setLayoutParams(layoutParams);
            titleBarView.setVisibility(View.VISIBLE);
        } else {
            titleBarView.setVisibility(View.GONE);
        }

        // 标签
        fl_tags = (FlowLayout) findViewById(R.id.fl_tags);
        TaskTagAdapter adapter_fields = new TaskTagAdapter(context);
        // The chips are filled from a fresh list. The tags field is not set here, so it is still
        // null until a deletion or submit.
        adapter_fields.fill(fl_tags, getTags(cardInfo.MyTags));
        adapter_fields.setOnTagClickListener(new TaskTagAdapter.OnTagClickListener() {
            @Override
            public void onClick(TaskTagAdapter.TagInfo entity) {

                // Deleting a chip first asks for confirmation. Only the submit button changes the
                // list.
                DialogAlertDialog dialogDialog = DialogAlertDialog.getInstance("提示", "您确定删除" + entity.name+ "吗？", new DialogAlertDialog.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick() {
                        // 删除一个标签
                        if (tags == null) {
                            tags = getTags(cardInfo.MyTags);
                        }
                        // Every entry whose id equals the tapped chip's id is compared for
                        // removal. The chips are then refilled from the list.
                        for (int i = 0; i < tags.size(); i++) {
                            if (tags.get(i).id == entity.id) {
                                tags.remove(i);
                            }
                        }
                        adapter_fields.fill(fl_tags, tags);
                    }
                }, new DialogAlertDialog.OnCancleClickListener() {
                    @Override
                    public void onCancleClick() {

                    }
                });
                dialogDialog.show(getSupportFragmentManager(), "");
            }
        });

    }

    /**
     * Turns server tag entities into chip entries, casting each Id to int. Null or empty input
     * gives an empty list, never null.
     */
    private List<TaskTagAdapter.TagInfo> getTags (List<TagsEntity> entities) {
        List<TaskTagAdapter.TagInfo> tagInfos = new ArrayList();
        if(entities == null || entities.size() == 0)
            return tagInfos;
        for (int i = 0; i < entities.size(); i++) {
            TaskTagAdapter.TagInfo tagInfo = new TaskTagAdapter.TagInfo();
            tagInfo.id = (int) entities.get(i).Id;
            tagInfo.name = entities.get(i).TagName;
            tagInfos.add(tagInfo);
        }
        return tagInfos;
    }
    /**
     * Only clears the path in cardInfo and restores the placeholder UI. No request is made here;
     * the empty CardVideo reaches the server at submit.
     */
    private void delVideo() {
        cardInfo.CardVideo = "";
        tv_video_noresult.setVisibility(View.VISIBLE);
        iv_del_video.setVisibility(View.GONE);
        tv_video_tip.setVisibility(View.VISIBLE);;
        iv_video.setImageDrawable(getDrawable(R.mipmap.bg_white));
    }
    // 视频附件信息
    private static class Attachment {
        public int att_att_id;
        public String att_id;
        public int view_type;
        public String att_name;
        public String att_path;
        public int att_size;
        public String att_ext;

        Bitmap cached_video;
    }
    //选择
    private final int REQUEST_CODE_PICKUP_VIDEO = 2;
    private final int REQUEST_CODE_CAPTURE_VIDEO = 4;

    /**
     * Path of the most recently picked or recorded video.
     */
    private String videoPath = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PICKUP_VIDEO) {
            if (resultCode != Activity.RESULT_OK)
                return;
            if (data == null) {
                return;
            }
            // Resolves the picker result to a file path. A null or empty path shows a toast and
            // nothing is uploaded.
            videoPath = FileUtils.getPath(this, data);
            if (videoPath != null && !videoPath.isEmpty()) {
                File file = new File(videoPath);
                Attachment attachment = new Attachment();
                attachment.att_name = file.getName();
                attachment.att_path = videoPath;
                attachment.att_size = (int) Util.getMediaMataTime(videoPath);
                attachment.att_ext = getExtName(file.getName());
                uploadFile(videoPath);
            } else {
                Toast.makeText(this, "无法读取视频文件", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_CODE_CAPTURE_VIDEO) {
            if (resultCode != Activity.RESULT_OK)
                return;
            if (data == null) {
                return;
            }

            // The recorder hands back the written file under the "path" extra, and that file is
            // uploaded right away.
            videoPath = data.getStringExtra("path");
            File file = new File(videoPath);
            Attachment attachment = new Attachment();
            attachment.att_name = file.getName();
            attachment.att_path = videoPath;
            attachment.att_size = (int) Util.getMediaMataTime(videoPath);
            attachment.att_ext = getExtName(file.getName());
            uploadFile(videoPath);
        } else if(requestCode == 101) { //样式
            if (resultCode != Activity.RESULT_OK)
                return;
            if (data == null) {
                return;
            }
            Bundle bundleFormat = data.getBundleExtra("data");
            if(bundleFormat == null) return;
            int Format = bundleFormat.getInt("Format");
            int Background = bundleFormat.getInt("Background");
            cardInfo.RealName = bundleFormat.getString("realname");
            cardInfo.UnitName = bundleFormat.getString("UnitName");
            cardInfo.Title = bundleFormat.getString("Title");
            cardInfo.Email = bundleFormat.getString("Email");
            cardInfo.MobilePhone = bundleFormat.getString("MobilePhone");
            // The address field is taken from the bundle's "Region" key.
            cardInfo.Address = bundleFormat.getString("Region");
            cardInfo.CityName = bundleFormat.getString("CityName");
            cardInfo.ProvinceName = bundleFormat.getString("ProvinceName");
            cardInfo.Shi = bundleFormat.getInt("Shi");
            cardInfo.Sheng = bundleFormat.getInt("Sheng");
            cardInfo.Format = Format;
            cardInfo.Background = Background;
            // The card preview is redrawn with the returned format and background before the rows
            // are refreshed.
            cardView.setFormat(Format);
            cardView.setCardBackground(Background);

            item_realname.setContent(1, cardInfo.RealName);
            item_UnitName.setContent(1, cardInfo.UnitName);
            item_Title.setContent(1, cardInfo.Title);
            item_Email.setContent(1, cardInfo.Email);
            item_MobilePhone.setContent(1, cardInfo.MobilePhone);
            // Null parts count as empty. For example, CityName null and ProvinceName "P" shows
            // "P", and "C" plus "P" shows "CP".
            String region = (cardInfo.CityName == null ? "" : cardInfo.CityName) + (cardInfo.ProvinceName == null ? "" : cardInfo.ProvinceName);
            item_Region.setContent(1, region);
        }
    }
    /**
     * 提交名片
     */
    private void submitCard() {
        // Checks run in order, and the first failure shows a toast and returns before any request.
        // Name and company come from the rows.
        if(TextUtils.isEmpty(item_realname.getEditContent())) {
            Toast.makeText(context, "请填写姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        if(TextUtils.isEmpty(item_UnitName.getEditContent())) {
            Toast.makeText(context, "请填写公司名称", Toast.LENGTH_SHORT).show();
            return;
        }
        // Province and city are checked on cardInfo, not on the rows, because only the style
        // screen sets them.
        if(TextUtils.isEmpty(cardInfo.ProvinceName)) {
            Toast.makeText(context, "请选择省份", Toast.LENGTH_SHORT).show();
            return;
        }
        if(TextUtils.isEmpty(cardInfo.CityName)) {
            Toast.makeText(context, "请选择市", Toast.LENGTH_SHORT).show();
            return;
        }
        if(TextUtils.isEmpty(item_realname.getEditContent())) {
            Toast.makeText(context, "请填写姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        if(TextUtils.isEmpty(item_Address.getEditContent())) {
            Toast.makeText(context, "请填写办公地址", Toast.LENGTH_SHORT).show();
            return;
        }
        if(TextUtils.isEmpty(item_MobilePhone.getEditContent())) {
            Toast.makeText(context, "请填写手机号", Toast.LENGTH_SHORT).show();
            return;
        } else { //手机号码
            // A non-empty mobile number must also pass checkUserName.
            if(!checkUserName(item_MobilePhone.getEditContent())) {
                Toast.makeText(context, "请填写正确的手机号", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        HashMap<String, String> mParamsMap = new HashMap<>();
        mParamsMap.put("CardId", ""+cardInfo.CardId);
        mParamsMap.put("RealName", item_realname.getEditContent());
        mParamsMap.put("UnitName", item_UnitName.getEditContent());
        mParamsMap.put("IndustryId", "0");
        mParamsMap.put("Sheng", ""+cardInfo.Sheng);
        mParamsMap.put("Shi", ""+cardInfo.Shi);
        mParamsMap.put("Url", item_url.getEditContent());
        mParamsMap.put("Address", item_Address.getEditContent());
        // The switch state is sent as the text "true" or "false".
        mParamsMap.put("IsOpen", ""+sw_IsOpen.isChecked());
        mParamsMap.put("MobilePhone", item_MobilePhone.getEditContent());
        mParamsMap.put("Tel", item_Tel.getEditContent());
        mParamsMap.put("Email", item_Email.getEditContent());

        StringBuffer sb = new StringBuffer();
        // If no tag was ever deleted, the card's original tags are sent.
        if (tags == null) {
            tags = getTags(cardInfo.MyTags);
        }
        // Tag names are joined with commas, for example "A" and "B" gives "A,B". No tags gives "".
        if (tags != null && tags.size() > 0) {
            for (int i = 0; i < tags.size(); i++) {
                TaskTagAdapter.TagInfo tagInfo = tags.get(i);
                if (i == 0) {
                    sb.append(tagInfo.name);
                } else {
                    sb.append(",");
                    sb.append(tagInfo.name);
                }
            }

        }
        mParamsMap.put("Tags", sb.toString());
        // Empty after delVideo, or the uploaded path after a successful upload.
        mParamsMap.put("CardVideo", cardInfo.CardVideo);
        mParamsMap.put("Title", item_Title.getEditContent());
        mParamsMap.put("Format", ""+cardInfo.Format);
        mParamsMap.put("Background", ""+cardInfo.Background);
        // Sent as a GET with the map as parameters.
        new NetManager(context).get("", "/Card/AddOrEditCardInfo", mParamsMap, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = JSON.parseObject(response.body());
                    int Result = jsonObject.getInteger("Result");
                    // A non-negative Result shows the server's Message and closes the screen. A
                    // negative Result leaves the screen open with no toast. A parse failure shows
                    // "提交失败".
                    if(Result >= 0) {
                        String Message = jsonObject.getString("Message");
                        Toast.makeText(context, Message, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, "提交失败", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
            }
        });

    }


    private boolean checkUserName(String username) {
        // matches() needs the whole input to fit: a 1 followed by 10 digits, or a 1 followed by 13
        // digits. "10000000000" (11 chars) passes; a 10-digit string fails.
        String strPattern = "^((1\\d{10}$)|(1\\d{13})$)";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(username);
        return m.matches();
    }
    private void uploadFile(String path) {
        // One progress dialog is created on first use and reused for later uploads.
        if(progressDialog == null) progressDialog = new MainProgressDialog(context);
        progressDialog.setMsg("正在上传视频简介");
        progressDialog.show();
        File uploadFile = new File(path);
        HashMap<String, String> mParamsMap = new HashMap<>();
        mParamsMap.put("userid", ""+myid);
        mParamsMap.put("modelId", "0");
        new NetManager(context).uploadFile("/Attachment/UploadFile", mParamsMap, uploadFile, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = JSON.parseObject(response.body());
                    int Result = jsonObject.getInteger("Result");
                    // A Result of zero or less counts as failure; a toast is shown and cardInfo is
                    // left unchanged.
                    if(Result <= 0) {
                        Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Only the first attachment in the Data array is used.
                    String Data = jsonObject.getJSONArray("Data").toJSONString();
                    List<com.cms.peixun.attachment.Attachment> attachments = JSON.parseArray(Data, com.cms.peixun.attachment.Attachment.class);
                    if(attachments != null && attachments.size() > 0) {
                        com.cms.peixun.attachment.Attachment Attachment = attachments.get(0);
                        // The path is FilePath + FileId + FileExt. For example "/f/" + "abc" +
                        // ".mp4" gives "/f/abc.mp4", and the preview loads from base +
                        // "/f/abc.mp4.png".
                        cardInfo.CardVideo = Attachment.FilePath + Attachment.FileId + Attachment.FileExt;
                        ImageLoader.getInstance().displayImage(http_base+cardInfo.CardVideo+".png", iv_video);
                        Toast.makeText(context, "上传成功", Toast.LENGTH_SHORT).show();
                        iv_del_video.setVisibility(View.VISIBLE);
                        tv_video_noresult.setVisibility(View.GONE);
                        tv_video_tip.setVisibility(View.GONE);;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after either success or error, so the dialog closes in both cases.
                progressDialog.dismiss();
            }
        });

    }
    /**
     * Returns the text from the last dot on, including the dot: "clip.mp4" gives ".mp4". A name
     * with no dot gives "".
     */
    private static String getExtName(String path) {
        if (path.lastIndexOf(".") >= 0) {
            return path.substring(path.lastIndexOf("."));
        }
        return "";
    }
    /**
     * Bottom menu with ids 0 (gallery), 1 (record) and 2 (cancel). Id 2 has no branch, so choosing
     * it only closes the menu.
     */
    private void showSelectOrCaptureVideoDialog() {

        List<DialogUtils.Menu> menus = new ArrayList<>();
        menus.add(new DialogUtils.Menu(0, "从相册选择"));
        menus.add(new DialogUtils.Menu(1, "使用相机录制"));
        menus.add(new DialogUtils.Menu(2, "取消"));
        for (DialogUtils.Menu menu : menus) {
            // Each menu item gets a 1dp bottom value converted to pixels.
            menu.bottom = DisplayUtil.dip2px(this, 1.0F);
        }

        DialogUtils.showPopupMenuFromBottom(this, menus, new DialogUtils.BottomPopupMenuEvent() {
            @Override
            public void onMenuClicked(int position, DialogUtils.Menu menu) {
                if (menu.id == 0) {
                    PermissionUtils.checkStorage(EditCardActivity.this, allow -> {
                        if (allow) {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("video/*");
                            startActivityForResult(intent, REQUEST_CODE_PICKUP_VIDEO);
                        }
                    });
                } else if (menu.id == 1) {
                    // Named with the current millisecond time, for example tmp_cap_1000.mp4, under
                    // cache/chat_input/video.
                    String fileName = String.format("tmp_cap_%d.mp4", new Date().getTime());
                    String path = getCacheDir().getAbsolutePath() + File.separator + "chat_input" + File.separator + "video" + File.separator + fileName;
                    File f = new File(path);
                    // Any old file at that path is deleted and the folders are created before the
                    // permission check. This happens even if permission is then refused.
                    if (f.exists()) {
                        f.delete();
                    }
                    Objects.requireNonNull(f.getParentFile()).mkdirs();
                    PermissionUtils.checkVideo(EditCardActivity.this, allow -> {
                        if (allow) {

                            // Maximum recording length from preferences, 60 when unset, passed to
                            // the recorder as "max".
                            final int max = SharedPreferencesUtils.getInstance(context).getParam("RECORD_VIDEO_TIME_LENGTH", 60);
                            Intent i = new Intent(EditCardActivity.this, FFmpegRecordActivity.class);
                            i.putExtra("max", max);
                            i.putExtra("file", f.getAbsolutePath());
                            i.putExtra("fileName", f.getName());
                            startActivityForResult(i, REQUEST_CODE_CAPTURE_VIDEO);
                        }
                    });
                }
            }
        });

    }
    //跳转到样式页
    private void go2SelectStyleActivity() {
        Intent data = new Intent();
        data.setClass(context, EditCardStyleActivity.class);
        // The style screen is given the JSON with the values as they are now, since the fields
        // it returns replace this screen's.
        cardInfoJson.put("RealName", item_realname.getEditContent());
        cardInfoJson.put("UnitName", item_UnitName.getEditContent());
        cardInfoJson.put("Title", item_Title.getEditContent());
        cardInfoJson.put("Email", item_Email.getEditContent());
        cardInfoJson.put("MobilePhone", item_MobilePhone.getEditContent());
        cardInfoJson.put("Format", cardInfo.Format);
        cardInfoJson.put("CityName", cardInfo.CityName);
        cardInfoJson.put("ProvinceName", cardInfo.ProvinceName);
        cardInfoJson.put("Shi", cardInfo.Shi);
        cardInfoJson.put("Sheng", cardInfo.Sheng);
        data.putExtra("cardInfo", cardInfoJson.toJSONString());
        // Results come back to the requestCode 101 branch of onActivityResult.
        startActivityForResult(data, 101);
    }
    @Override
    public void onClick(View v) {
        // Ids with no case are ignored.
        switch (v.getId()) {
            case R.id.tv_video_noresult:
                showSelectOrCaptureVideoDialog();
                break;
            case R.id.btn_submitCard:
                submitCard();
                break;
            case R.id.iv_del_video:
                delVideo();
                break;
            case R.id.rl_bindStyleTap:
                go2SelectStyleActivity();
                break;
        }
    }
}
