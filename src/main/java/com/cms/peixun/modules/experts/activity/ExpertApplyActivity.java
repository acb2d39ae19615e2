/*
 * Lets the signed-in user apply to become an assistant to an expert. The user chooses the expert,
 * enters five commission percentages and a self-introduction, and attaches front and back ID-card
 * photos. On start and after each expert choice, the server's percentage shares are fetched and
 * turned into upper limits for the inputs. Each ID photo comes from the camera or album, passes
 * through a crop screen, and is then shown and uploaded at once; the server path returned by the
 * upload is what submission sends. currClickedPic records which photo is in progress and must be
 * set before the picker opens, because cropping, display and upload all branch on it.
 */
package com.cms.peixun.modules.experts.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.selectuser.SelectUserActivity;
import com.cms.common.PermissionUtils;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.activity.CropCardPicActivity;
import com.cms.peixun.attachment.Attachment;
import com.cms.peixun.bean.PersonInfo;
import com.cms.peixun.bean.expert.ApplyAssistantModel;
import com.cms.peixun.bean.sales.SalesTeacherPercent;
import com.cms.peixun.bean.user.GraduallyUsersEntity;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.utils.FileUtils;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.DialogUtils;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExpertApplyActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Alias of the activity, used where anonymous callbacks need a Context.
     */
    Context context = this;
    RelativeLayout rl_select_expert;
    EditText et_livepercent, et_coursepercent,et_meetingpercent,et_consultpercent,et_publicClassPercent;
    TextView tv_submit, et_introduce, tv_select_teacher;
    /**
     * 0 means no expert is chosen yet, and submit refuses to send in that state.
     */
    int teacherUserId = 0;//专家
    /**
     * Upper limits for the percentage inputs, derived in _allPercent. They stay 0 until a
     * successful response arrives, so any positive input is rejected before then.
     */
    double maxPercent1 = 0;
    double maxPercent2 = 0;
    double maxPercent3 = 0;
    double maxPercent4 = 0;
    /**
     * Parsed from the inputs in submit just before validation; they hold no meaning between
     * submissions.
     */
    int livepercent = 0;
    int coursepercent = 0;
    int meetingpercent = 0;
    int consultpercent = 0;
    int publicClassPercent = 0;
    boolean isHas = false;//是否有专家助理
    int myid = 0;
    /**
     * Parsed from the "expert" JSON extra and used only to pre-fill teacherUserId.
     */
    PersonInfo expert = null;
    //上传身份证
    ImageView iv_idcord_front,iv_idcord_behind;
    /**
     * Request codes that onActivityResult uses to tell camera, album and crop results apart;
     * expert selection uses Constants.REQUEST_selectuser.
     */
    static final int request_take_picture = 1;//拍照
    static final int request_Album = 2;// 从相册中选择
    static final int request_crop = 3;
    /**
     * Where the camera writes its full-size image; the file is deleted after cropping when the
     * crop returns a different path.
     */
    String takePhotoSavePath;
    /**
     * View id of the ID image last tapped, either iv_idcord_front or iv_idcord_behind.
     */
    int currClickedPic;
    /**
     * Server-side paths returned by the upload. An empty value means no successful upload for that
     * side yet, and setpic empties it whenever a new picture replaces the old one.
     */
    String upload_front_idcard_path ="",upload_behind_idcard_path="";
    /**
     * The last selection from the user picker, sent back to it so it can show the current choice.
     */
    List<GraduallyUsersEntity> selectUsers = new ArrayList<>();
    /**
     * Local paths of the cropped images, set as soon as cropping returns.
     */
    String idcardFrontPath="",idcardBackPath="";
    /**
     * 1 while an application request is in flight, 0 otherwise; this blocks repeated submissions
     * from double taps.
     */
    int isSend = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The login id is sent with uploads and is also used in the names of captured photo files.
        myid = SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0);
        setContentView(R.layout.activity_expert_apply);
        // When isHas is true, the expert-selection row is hidden, so only an expert passed in
        // through the "expert" extra can supply teacherUserId.
        isHas = getIntent().getBooleanExtra("isHas", false);
        String str = getIntent().getStringExtra("expert");
        if (!TextUtils.isEmpty(str)) {
            expert = JSON.parseObject(str, PersonInfo.class);
            if (expert != null) {
                teacherUserId = expert.getUserId();
            }
        }
        // initView must run first, because the percent callback writes hints into the EditText
        // fields it binds.
        initView();
        _allPercent();
    }

    private void initView() {
        rl_select_expert = (RelativeLayout) findViewById(R.id.rl_select_expert);
        if (!isHas) {
            rl_select_expert.setVisibility(View.VISIBLE);
        }else{
            rl_select_expert.setVisibility(View.GONE);
        }
        et_livepercent = (EditText) findViewById(R.id.et_livepercent);
        et_coursepercent = (EditText) findViewById(R.id.et_coursepercent);
        et_meetingpercent = (EditText) findViewById(R.id.et_meetingpercent);
        et_consultpercent = (EditText) findViewById(R.id.et_consultpercent);
        et_publicClassPercent = (EditText) findViewById(R.id.et_publicClassPercent);
        et_introduce = (TextView) findViewById(R.id.et_introduce);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        tv_submit.setOnClickListener(this);
        tv_select_teacher = (TextView) findViewById(R.id.tv_select_teacher);
        tv_select_teacher.setOnClickListener(this);
        //绑定身份证照片
        iv_idcord_front = (ImageView) findViewById(R.id.iv_idcord_front);
        iv_idcord_behind = (ImageView) findViewById(R.id.iv_idcord_behind);
        iv_idcord_front.setOnClickListener(this);
        iv_idcord_behind.setOnClickListener(this);
    }

    private void _allPercent() {
        // The maxima are fetched for the expert known at start (0 if none was passed in), and
        // again whenever an expert is chosen with tv_select_teacher.
        String url = "/api/ke/sales/all/percent?teacherUserId=" + teacherUserId;
        NetManager serverMgr = new NetManager(context);
        HashMap<String, String> params = new HashMap<>();
        // Asynchronous request; the hints and maxima change only when a parseable success arrives,
        // and any parse error is printed and ignored.
        serverMgr.get("", url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject result = JSON.parseObject(response.body());
                    int code = result.getInteger("code");
                    // A positive code means success for this endpoint, and "data" is expected to
                    // be an array of at least four share records.
                    if (code > 0) {
                        String data = result.getJSONArray("data").toJSONString();
                        List<SalesTeacherPercent> salesTeacherPercentList = JSON.parseArray(data, SalesTeacherPercent.class);
                        // Each limit is 100 minus the shares already taken. For example, System
                        // 10, Percent1 20, Percent2 10, Percent3 5 and Technology 5 give 50. The
                        // second record feeds live and course, the first meeting, the third
                        // consult and the fourth public class. A shorter array throws inside the
                        // try, leaving the previous maxima in place.
                        maxPercent1 = (100 - salesTeacherPercentList.get(1).SystemPercent - salesTeacherPercentList.get(1).Percent1 - salesTeacherPercentList.get(1).Percent2 - salesTeacherPercentList.get(1).Percent3 - salesTeacherPercentList.get(1).TechnologyPercent);
                        maxPercent2 = (100 - salesTeacherPercentList.get(0).SystemPercent - salesTeacherPercentList.get(0).Percent1 - salesTeacherPercentList.get(0).Percent2 - salesTeacherPercentList.get(0).Percent3 - salesTeacherPercentList.get(0).TechnologyPercent);
                        maxPercent3 = (100 - salesTeacherPercentList.get(2).SystemPercent - salesTeacherPercentList.get(2).TechnologyPercent - salesTeacherPercentList.get(2).Percent1 - salesTeacherPercentList.get(2).Percent2 - salesTeacherPercentList.get(2).Percent3);
                        maxPercent4 = (100 - salesTeacherPercentList.get(3).SystemPercent - salesTeacherPercentList.get(3).Percent1 - salesTeacherPercentList.get(3).Percent2 - salesTeacherPercentList.get(3).Percent3 - salesTeacherPercentList.get(3).TechnologyPercent);
                        // The limits are doubles, so the hint reads, for example, "最大不得超过50.0".
                        et_livepercent.setHint("最大不得超过" + maxPercent1);
                        et_coursepercent.setHint("最大不得超过" + maxPercent1);
                        et_meetingpercent.setHint("最大不得超过" + maxPercent2);
                        et_consultpercent.setHint("最大不得超过" + maxPercent3);
                        et_publicClassPercent.setHint("最大不得超过" + maxPercent4);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //选择身份证照片来源
    public void showDefaultPagePop(int id) {
        // Three entries, with ids 1 for camera, 2 for album and 12 for cancel; onMenuClicked
        // switches on these ids.
        List<DialogUtils.Menu> menuList = new ArrayList<DialogUtils.Menu>();
        menuList.add(new DialogUtils.Menu(1, "拍照", R.color.title1, 0, 0,0,0,R.drawable.shape_radius_single));
        menuList.add(new DialogUtils.Menu(2, "从相册选择", R.color.title1, 0, 0,0,0,R.drawable.shape_radius_bottom));
        menuList.add(new DialogUtils.Menu(12, "取消", R.color.title1, 10, 10,0,0,R.drawable.shape_radius_single));
        DialogUtils.showPopupMenuFromBottom(this, menuList, new DialogUtils.BottomPopupMenuEvent() {
            @Override
            public void onMenuClicked(int tag, DialogUtils.Menu menuItem) {
                switch (menuItem.id) {
                    case 1:
                        // The camera opens only after the permission check grants access; a denial
                        // returns without doing anything.
                        PermissionUtils.checkCamera(context, new PermissionUtils.CheckPermissionFinishListener() {
                            @Override
                            public void onFinish(boolean getpermission) {
                                if (!getpermission) {
                                    return;
                                }
                                // The file name depends on the side and on the passed id, so front
                                // and back captures never share a file.
                                if(currClickedPic==R.id.iv_idcord_front) {
                                    takePhotoSavePath = FileUtils.getIdcardPath(context)+ "/idcard_front_" + String.valueOf(id) + ".jpg";
                                }else if(currClickedPic==R.id.iv_idcord_behind){
                                    takePhotoSavePath = FileUtils.getIdcardPath(context)+ "/idcard_behind_" + String.valueOf(id) + ".jpg";
                                }
                                File imageFile = new File(takePhotoSavePath);
                                // Any earlier capture under the same name is removed before the
                                // camera writes a new one.
                                if (imageFile.exists()) {
                                    imageFile.delete();
                                }
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // With EXTRA_OUTPUT the image is written to takePhotoSavePath,
                                // which is why onActivityResult reads from that path instead of
                                // from the returned intent.
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(takePhotoSavePath)));
                                startActivityForResult(intent, request_take_picture);
                            }
                        });
                        break;
                    case 2:
                        // The picked image arrives as a content Uri in the result's data.
                        Intent openAlbumIntent = new Intent(Intent.ACTION_PICK, null);
                        openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(openAlbumIntent, request_Album);
                        break;
                    case 12:
                        break;
                }
            }
        });

    }

    // 进入裁剪页
    public void startPhotoZoom(Uri uri) {
        // The crop screen receives the source Uri and a type of 101 for the front or 102 for the
        // back; if currClickedPic matches neither, no type is sent.
        Intent intent = new Intent(this, CropCardPicActivity.class);
        intent.putExtra("uri", uri);
        intent.putExtra("headerTitile", "修改图片");
        if(currClickedPic==R.id.iv_idcord_front) {
            intent.putExtra("type", 101);
        }else if(currClickedPic==R.id.iv_idcord_behind){
            intent.putExtra("type", 102);
        }
        startActivityForResult(intent, request_crop);
    }
    private void uploadFile(String filePath) {
        //上传身份证照片
        HashMap<String, String> params = new HashMap<>();
        // Upload parameters are the user id and a fixed modelId of "0".
        params.put("userid", "" + myid);
        params.put("modelId", "0");
        NetManager serverMgr = new NetManager(context);
        File file = new File(filePath);
        // The side is captured when the upload starts, so the callback stores the path for the
        // right side even if the user taps the other image meanwhile.
        final int side = currClickedPic;
        serverMgr.uploadFile("/Attachment/UploadFile", params, file, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject result = JSON.parseObject(response.body());
                    int code = result.getInteger("Result");
                    // This endpoint signals success with a positive "Result" and returns files in
                    // "Data", unlike the "code" and "data" keys of the other endpoints here.
                    if (code > 0) {
                        String temp = result.getJSONArray("Data").toJSONString();
                        List<Attachment> list = JSON.parseArray(temp, Attachment.class);
                        // An empty or missing list leaves the upload path empty, so submit then
                        // reports the photo as not uploaded.
                        if(list!=null && list.size() > 0) {
                            Attachment att = list.get(0);
                            if(side==R.id.iv_idcord_front) {
                                // The server path is the concatenation of directory, id and
                                // extension, e.g. "/files/" + "123" + ".jpg" gives
                                // "/files/123.jpg".
                                upload_front_idcard_path = att.FilePath+ att.FileId + att.FileExt;
                            }else if(side==R.id.iv_idcord_behind){
                                upload_behind_idcard_path = att.FilePath+ att.FileId + att.FileExt;
                            }
                        }
                    } else {
                        Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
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
            }
        });
    }

    private void getTeacher() {
        Intent intent = new Intent();
        intent.setClass(context, SelectUserActivity.class);
        // Single selection limited to users of level 10, which the picker's caller marks as
        // experts.
        intent.putExtra("isMultipleSelected", false);
        intent.putExtra("userLevel", 10);//专家
        intent.putExtra("selectedUsers", JSON.toJSONString(selectUsers));
        startActivityForResult(intent, Constants.REQUEST_selectuser);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            if (requestCode == Constants.REQUEST_selectuser) {
                String list = data.getStringExtra("selectUsers");
                if (!TextUtils.isEmpty(list)) {
                    // Only the first selected user is used: its id replaces teacherUserId, its
                    // name is shown, and the limits are fetched again for that expert.
                    selectUsers = JSON.parseArray(list, GraduallyUsersEntity.class);
                    if (selectUsers != null & selectUsers.size() > 0) {
                        GraduallyUsersEntity selectExpert = selectUsers.get(0);
                        teacherUserId = selectExpert.UserId;
                        tv_select_teacher.setText(selectExpert.RealName);
                        _allPercent();
                    }
                }
            } else if(requestCode == request_take_picture){
                // The camera's result is read from the path it was told to write to.
                Uri uri = Uri.fromFile(new File(takePhotoSavePath));
                startPhotoZoom(uri);
            }else if(requestCode == request_Album){
                Uri uri = data.getData();
                startPhotoZoom(uri);
            }else if(requestCode == request_crop){
                // The crop screen returns the cropped file's path as a serializable extra named
                // "data".
                String croppedPath = (String) data.getSerializableExtra("data");
                setpic(croppedPath);
                // The original capture is deleted only when cropping produced a separate file, so
                // the cropped image itself is never removed.
                if (takePhotoSavePath != null && !takePhotoSavePath.equals(croppedPath))
                    new File(takePhotoSavePath).delete();
            }
        }
    }

    private void setpic(String filePath) {
        // Both image caches are cleared so that a new file at a reused path shows the new picture,
        // not a cached one.
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();
        String imageUri ="file://"+filePath;
        if(currClickedPic==R.id.iv_idcord_front) {
            ImageLoader.getInstance().displayImage(imageUri, iv_idcord_front);
            idcardFrontPath = filePath;
            // The old server path is cleared before the new upload, so submit cannot send a stale
            // photo while this upload is pending or after it fails.
            upload_front_idcard_path = "";
            uploadFile(filePath);
        }else if(currClickedPic==R.id.iv_idcord_behind){
            ImageLoader.getInstance().displayImage(imageUri, iv_idcord_behind);
            idcardBackPath = filePath;
            upload_behind_idcard_path = "";
            uploadFile(filePath);
        }
    }

    private void submit() {
        // An expert must be chosen, either passed in or picked.
        if (teacherUserId == 0) {
            Toast.makeText(context, "请选择专家!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Empty inputs count as 0; each value is parsed as an int.
        String liveper = TextUtils.isEmpty(et_livepercent.getText().toString())?"0":et_livepercent.getText().toString();
        livepercent = Integer.parseInt(liveper);
        String couper = TextUtils.isEmpty(et_coursepercent.getText().toString())?"0":et_coursepercent.getText().toString();
        coursepercent = Integer.parseInt(couper);
        String meetper = TextUtils.isEmpty(et_meetingpercent.getText().toString())?"0":et_meetingpercent.getText().toString();
        meetingpercent = Integer.parseInt(meetper);
        String consultper = TextUtils.isEmpty(et_consultpercent.getText().toString())?"0":et_consultpercent.getText().toString();
        consultpercent = Integer.parseInt(consultper);
        String publicper = TextUtils.isEmpty(et_publicClassPercent.getText().toString())?"0":et_publicClassPercent.getText().toString();
        publicClassPercent = Integer.parseInt(publicper);
        // Each int is compared with its double limit. With maxPercent1 at 50.0, 50 passes and 51
        // is rejected. Live and course are both checked against maxPercent1.
        if (livepercent > maxPercent1) {
            Toast.makeText(context, "直播培训 佣金设置总额，不能超过" + maxPercent1, Toast.LENGTH_SHORT).show();
            return;
        }
        if (coursepercent > maxPercent1) {
            Toast.makeText(context, "点播课程 佣金设置总额，不能超过" + maxPercent1, Toast.LENGTH_SHORT).show();
            return;
        }
        if (meetingpercent > maxPercent2) {
            Toast.makeText(context, "会议 佣金设置总额，不能超过" + maxPercent2, Toast.LENGTH_SHORT).show();
            return;
        }
        if (consultpercent > maxPercent3) {
            Toast.makeText(context, "咨询 佣金设置总额，不能超过" + maxPercent3, Toast.LENGTH_SHORT).show();
            return;
        }
        if (publicClassPercent > maxPercent4) {
            Toast.makeText(context, "公开课 佣金设置总额，不能超过" + maxPercent4, Toast.LENGTH_SHORT).show();
            return;
        }
        // The local paths are set as soon as cropping returns, even if their upload later fails.
        // Only the uploaded paths are sent below, so they are checked as well.
        if(TextUtils.isEmpty(idcardFrontPath)||TextUtils.isEmpty(idcardBackPath)){
            Toast.makeText(context, "请选择身份证照片!", Toast.LENGTH_SHORT).show();
            return;
        }
        if(TextUtils.isEmpty(upload_front_idcard_path)||TextUtils.isEmpty(upload_behind_idcard_path)){
            Toast.makeText(context, "身份证照片未上传成功!", Toast.LENGTH_SHORT).show();
            return;
        }
        // A self-introduction is required as well.
        if(TextUtils.isEmpty(et_introduce.getText().toString())) {
            Toast.makeText(context, "请填写自我介绍!", Toast.LENGTH_SHORT).show();
            return;
        }
        // A second tap while a request is pending falls through without sending.
        if(isSend==0){
            isSend = 1;
            String url = "/api/sales/assistant/applyassistant";
            final NetManager serverMgr = new NetManager(context);
            // The model carries the validated percentages, the introduction and the server paths
            // of both ID photos, never the local files.
            ApplyAssistantModel applyAssistantModel = new ApplyAssistantModel();
            applyAssistantModel.TeacherUserId = teacherUserId;
            applyAssistantModel.Profiles = et_introduce.getText().toString();
            applyAssistantModel.LivePercent = livepercent;
            applyAssistantModel.CoursePercent = coursepercent;
            applyAssistantModel.MeetingPercent = meetingpercent;
            applyAssistantModel.ConsultPercent = consultpercent;
            applyAssistantModel.PublicClassPercent = publicClassPercent;
            applyAssistantModel.IdCardFront = upload_front_idcard_path;
            applyAssistantModel.IdCardBehind = upload_behind_idcard_path;
            serverMgr.post("",url, JSON.toJSONString(applyAssistantModel), new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    try {
                        JSONObject result = JSON.parseObject(response.body());
                        int code = result.getInteger("code");
                        // Here any non-negative code counts as success. The activity closes after
                        // 3 seconds so that the long toast can still be read.
                        if (code >= 0) {
                            Toast.makeText(context, "申请成功！", Toast.LENGTH_LONG).show();
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    ExpertApplyActivity.this.finish();
                                }
                            }, 3000);

                        } else {
                            // On failure the server's "msg" is shown and the screen stays open for
                            // another attempt.
                            String msg = result.getString("msg");
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // onFinish runs after both success and error, so isSend is always reset and
                    // the user can retry.
                    isSend = 0;
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                submit();
                break;
            case R.id.tv_select_teacher:
                getTeacher();
                break;
            case R.id.iv_idcord_front:
                // currClickedPic must be set before the popup opens, because the camera file name,
                // crop type, display and upload all branch on it later.
                currClickedPic = R.id.iv_idcord_front;
                // myid is passed so that captured file names include the user's id.
                showDefaultPagePop(myid);
                break;
            case R.id.iv_idcord_behind:
                currClickedPic = R.id.iv_idcord_behind;
                showDefaultPagePop(myid);
                break;
        }
    }
}
