/*
 * Lets the user accept an expert invitation described by a JSON model passed in the intent. The
 * screen can collect both sides of an ID card and a self-introduction, then posts them to the
 * agree-invite endpoint. Tapping a card image stores that side in currClickedPic, and a bottom
 * menu starts either the camera or the gallery. Both routes pass through a crop screen; the
 * cropped file is shown and uploaded at once. The upload callback stores that side's server path,
 * and when ID cards are required submit waits until both local and server paths are filled.
 */
package com.cms.peixun.modules.experts.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.PermissionUtils;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.activity.CropCardPicActivity;
import com.cms.peixun.attachment.Attachment;
import com.cms.peixun.bean.sales.SalesAssistantModel;
import com.cms.peixun.common.utils.FileUtils;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.DialogUtils;
import com.cms.peixun.widget.TitleBarView;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AgreeActivity extends BaseFragmentActivity implements View.OnClickListener {

    TitleBarView titleBarView;

    /**
     * Stays null when the "expert" extra is missing or empty; then both input sections stay
     * visible.
     */
    SalesAssistantModel expert;
    Context context = this;

    LinearLayout ll_IdCard, ll_Profiles;
    EditText et_content;
    Button btn_submit;
    ImageView iv_idcord_front, iv_idcord_behind;

    /**
     * Request codes that tell apart the camera, gallery and crop results in onActivityResult.
     */
    static final int request_Album = 2;
    static final int request_crop = 3;
    static final int request_face = 4;
    /**
     * Logged-in user id, 0 when none is stored; it is sent as the upload's userid and used in the
     * capture file name.
     */
    int myid;
    private DisplayImageOptions options;
    /**
     * View id of the card image tapped last; it decides which side the capture name, crop type,
     * displayed image and upload apply to.
     */
    int currClickedPic;
    /**
     * Server-side paths filled by the upload callback; an empty value means that side has not
     * finished uploading.
     */
    String upload_front_idcard_path = "", upload_behind_idcard_path = "";
    /**
     * Local cropped files; a non-empty value means a picture was chosen for that side.
     */
    String idcardFrontPath = "", idcardBackPath = "";
    static final int request_take_picture = 1;
    /**
     * Set just before the camera starts and read again when its result returns; it keeps its last
     * value through later gallery picks.
     */
    String takePhotoSavePath;//拍照保存路径

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experts_agree);
        String expertString = getIntent().getStringExtra("expert");
        if (!TextUtils.isEmpty(expertString))
            expert = JSON.parseObject(expertString, SalesAssistantModel.class);
        myid = SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0).intValue();
        initView();
    }

    private void initView() {
        titleBarView = (TitleBarView) findViewById(R.id.title_bar);
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            titleBarView.setTitle(title);
        }
        ll_IdCard = (LinearLayout) findViewById(R.id.ll_IdCard);
        ll_Profiles = (LinearLayout) findViewById(R.id.ll_Profiles);
        et_content = (EditText) findViewById(R.id.et_content);

        // Shows the placeholder card for an empty URI or a failed load, and caches in memory and
        // on disk, which is why setpic clears both caches.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.place_card)
                .showImageOnFail(R.mipmap.place_card)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();//构建完成

        iv_idcord_front = (ImageView) findViewById(R.id.iv_idcord_front);
        iv_idcord_behind = (ImageView) findViewById(R.id.iv_idcord_behind);
        iv_idcord_front.setOnClickListener(this);
        iv_idcord_behind.setOnClickListener(this);

        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);

        // A section is hidden only when its flag is false; with no model both stay shown.
        if (expert != null) {
            if (!expert.IsRequireIdCard)
                ll_IdCard.setVisibility(View.GONE);
            if (!expert.IsRequireProfiles)
                ll_Profiles.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the crop screen with the source URI, tagged 101 for the front and 102 for the back;
     * the result returns under request_crop.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent(this, CropCardPicActivity.class);
        intent.putExtra("uri", uri);
        intent.putExtra("headerTitile", "修改图片");
        if (currClickedPic == R.id.iv_idcord_front) {
            intent.putExtra("type", 101);
        } else if (currClickedPic == R.id.iv_idcord_behind) {
            intent.putExtra("type", 102);
        }
        startActivityForResult(intent, request_crop);
    }

    /**
     * The id argument is the user id, used only in the capture file name.
     */
    public void showDefaultPagePop(final int id) {
        List<DialogUtils.Menu> menus = new ArrayList<>();
        menus.add(new DialogUtils.Menu(1, "拍照", R.color.title1, 0, 0, 0, 0, R.drawable.shape_radius_single));
        menus.add(new DialogUtils.Menu(2, "从相册选择", R.color.title1, 0, 0, 0, 0, R.drawable.shape_radius_bottom));
        // Id 12 matches no case in the switch below, so choosing it starts nothing.
        menus.add(new DialogUtils.Menu(12, "取消", R.color.title1, 10, 10, 0, 0, R.drawable.shape_radius_single));
        DialogUtils.showPopupMenuFromBottom(this, menus, new DialogUtils.BottomPopupMenuEvent() {
            @Override
            public void onMenuClicked(int position, DialogUtils.Menu menu) {
                switch (menu.id) {
                    case 1: {

                        PermissionUtils.checkCamera(context, new PermissionUtils.CheckPermissionFinishListener() {
                            @Override
                            public void onFinish(boolean hasPermisson) {
                                // If camera permission is denied, no capture starts.
                                if (!hasPermisson) {
                                    return;
                                }
                                // The capture path is fixed per side and id. For id 57 the front
                                // photo goes to the app's own pictures folder as "idcard_front_57.jpg".
                                if (currClickedPic == R.id.iv_idcord_front) {
                                    takePhotoSavePath = FileUtils.getIdcardPath(context) + "/idcard_front_" + id + ".jpg";
                                } else if (currClickedPic == R.id.iv_idcord_behind) {
                                    takePhotoSavePath = FileUtils.getIdcardPath(context) + "/idcard_behind_" + id + ".jpg";
                                }
                                // A file left from an earlier capture of the same side is removed
                                // so the camera writes a new one.
                                File file = new File(takePhotoSavePath);
                                if (file.exists()) {
                                    file.delete();
                                }
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // With EXTRA_OUTPUT the camera writes the full image to this file,
                                // so onActivityResult reads takePhotoSavePath rather than the
                                // returned intent.
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(takePhotoSavePath)));
                                startActivityForResult(intent, request_take_picture);
                            }
                        });

                    }
                    break;
                    case 2: {
                        //从相册选取 -- 剪切
                        Intent intent1 = new Intent(Intent.ACTION_PICK, null);
                        intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(intent1, request_Album);
                    }
                    break;
                }
            }
        });
    }

    /**
     * 将选择的图片上传的服务器
     */
    private void uploadFile(String path) {
        // Sends the user id and a modelId of "0" along with the file.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userid", myid + "");
        params.put("modelId", "0");
        NetManager nm = new NetManager(context);
        File file = new File(path);
        // The side is fixed now, so a response that arrives after the user taps the other card
        // still fills the right field.
        final int side = currClickedPic;
        nm.uploadFile("/Attachment/UploadFile", params, file, new StringCallback() {
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject job = JSON.parseObject(response.body());
                    // A Result above 0 means success; only the first attachment is used, its path
                    // built by joining parts, e.g. "/up/" + "abc" + ".jpg" gives "/up/abc.jpg".
                    if (job.getInteger("Result") > 0) {
                        List<Attachment> attachments = JSON.parseArray(job.getJSONArray("Data").toJSONString(), Attachment.class);
                        if (attachments != null && attachments.size() > 0) {
                            Attachment attachment = attachments.get(0);
                            if (side == R.id.iv_idcord_front) {
                                upload_front_idcard_path = attachment.FilePath + attachment.FileId + attachment.FileExt;
                            } else if (side == R.id.iv_idcord_behind) {
                                upload_behind_idcard_path = attachment.FilePath + attachment.FileId + attachment.FileExt;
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
        });
    }

    /**
     * 清空后重新设置
     */
    private void setpic(String path) {
        // The capture path for a side and user never changes, so cached images keyed by that URI
        // must be cleared or the old picture would show.
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();
        String pic = "file://" + path;
        if (currClickedPic == R.id.iv_idcord_front) {
            ImageLoader.getInstance().displayImage(pic, iv_idcord_front);
            idcardFrontPath = path;
            // Clearing the server path makes submit wait for this new upload instead of sending
            // the path of the previous picture.
            upload_front_idcard_path = "";
            uploadFile(path);
        } else if (currClickedPic == R.id.iv_idcord_behind) {
            ImageLoader.getInstance().displayImage(pic, iv_idcord_behind);
            idcardBackPath = path;
            upload_behind_idcard_path = "";
            uploadFile(path);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled camera or crop, are ignored and the
        // previous picture stays.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == request_take_picture) {//拍照返回
                this.startPhotoZoom(Uri.fromFile(new File(takePhotoSavePath)));
            } else if (requestCode == request_Album) {//从相册选取返回
                this.startPhotoZoom(data.getData());
            } else if (requestCode == request_crop) {//剪切之后返回
                // The crop screen returns the cropped file's path as a String in the "data" extra.
                String croppedPath = (String) data.getSerializableExtra("data");
                setpic(croppedPath);
                // Once a cropped copy exists the raw capture is deleted, unless the crop wrote to
                // that same file.
                if (takePhotoSavePath != null && !takePhotoSavePath.equals(croppedPath))
                    new File(takePhotoSavePath).delete();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit: {
                submit();
            }
            break;
            case R.id.iv_idcord_front: {
                currClickedPic = R.id.iv_idcord_front;
                showDefaultPagePop(myid);
            }
            break;
            case R.id.iv_idcord_behind: {
                currClickedPic = R.id.iv_idcord_behind;
                showDefaultPagePop(myid);
            }
            break;
        }
    }

    private void submit() {
        // Checks run in order: both pictures chosen, front uploaded, back uploaded, then
        // introduction filled; the first failing check shows its message and stops.
        if (expert.IsRequireIdCard && (TextUtils.isEmpty(idcardFrontPath) || TextUtils.isEmpty(idcardBackPath))) {
            Toast.makeText(context, "请选择身份证照片!", Toast.LENGTH_SHORT).show();
            return;
        } else if (expert.IsRequireIdCard && TextUtils.isEmpty(upload_front_idcard_path)) {
            Toast.makeText(context, "身份证照片，正面正在上传", Toast.LENGTH_SHORT).show();
            return;
        } else if (expert.IsRequireIdCard && TextUtils.isEmpty(upload_behind_idcard_path)) {
            Toast.makeText(context, "身份证照片，背面正在上传", Toast.LENGTH_SHORT).show();
            return;
        } else if (expert.IsRequireProfiles && TextUtils.isEmpty(et_content.getText().toString())) {
            Toast.makeText(context, "请填写自我介绍!", Toast.LENGTH_SHORT).show();
            return;
        } else {
            // For example, InviteId 5 and TeacherUserId 9 give
            // "/api/sales/assistant/5/agreeinvite/9".
            final String agreeInviteUrl = "/api/sales/assistant/" + expert.InviteId + "/agreeinvite/" + expert.TeacherUserId;
            HashMap<String, String> params = new HashMap<String, String>();
            // All three fields are always sent; a part that is not required may go as an empty
            // string.
            params.put("idcardfront", "" + upload_front_idcard_path);
            params.put("idcardbehind", "" + upload_behind_idcard_path);
            params.put("profiles", "" + et_content.getText().toString());
            NetManager nm = new NetManager(context);
            nm.post("", agreeInviteUrl, params, new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    JSONObject job = JSON.parseObject(response.body());
                    // A code below 1 is a failure, and the server's msg is shown; otherwise a
                    // confirmation toast appears.
                    if (job.getInteger("code") < 1) {
                        String msg = job.getString("msg");
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "已同意！", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
