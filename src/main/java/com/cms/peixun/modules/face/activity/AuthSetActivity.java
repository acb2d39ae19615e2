/*
 * Runs a real-name verification screen that either collects two ID-card photos plus a face photo
 * for submission, or shows the photos already on record, depending on the authCode passed in the
 * launching Intent. On start it sends three separate network requests: page configuration text and
 * sample images, the user's real name and ID number, and the user's stored face and ID-card
 * images. Each callback fills its views whenever it returns, so their order is not fixed. Card
 * photos go from camera or album to the crop screen and back to onActivityResult, where
 * currClickedPic decides which side the cropped file belongs to. Submitting checks that all three
 * paths are set, Base64-encodes the images on a worker thread into the shared params map, then
 * hands control back to the main thread through MyHandler, which posts the request.
 */
package com.cms.peixun.modules.face.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.PermissionUtils;
import com.cms.common.widget.MainProgressDialog;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.activity.CropCardPicActivity;
import com.cms.peixun.activity.MySpaceImageDetailActivity;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.MainType;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.FileUtils;
import com.cms.peixun.common.utils.LogUtil;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.DialogUtils;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//实名认证
public class AuthSetActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Reads authCode (0 when the extra is absent) and authStatus before initView, because initView
     * picks the visible layout block from authCode. The handler must exist before any submit,
     * since the worker thread started in bindAuthTap posts to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_set);
        authCode = getIntent().getIntExtra("authCode", 0);
        authStatus = getIntent().getStringExtra("authStatus");
        handler = new MyHandler(context);
        initView();
        initData();
    }

    /**
     * Holds the activity itself; it serves as the Context for toasts, NetManager requests,
     * permission checks and Intents.
     */
    Context context = this;
    TextView tv_name_tip;
    TextView tv_name;
    TextView tv_idcard;
    TextView tv_idcard_tip;
    TextView tv_status;
    TextView tv_status_tip;
    RelativeLayout rl_status;

    /**
     * Views from here down to iv_faces_poto belong to the read-only block ll_auth_code_else, which
     * shows images already on record.
     */
    TextView tv_idcard_front_title_tip;
    TextView tv_idcard_back_title_tip;
    ImageView iv_idImage;
    ImageView iv_coverImage;

    TextView tv_face_title_tip;
    ImageView iv_faces_poto;

    LinearLayout ll_auth_code_else;
    LinearLayout ll_auth_code;
    TextView tv_audit_waiting;

    /**
     * Views from here down to iv_face_input_default belong to the upload block ll_auth_code, where
     * the user supplies new photos.
     */
    TextView tv_idcard_label_title;
    TextView tv_idcard_label_desc;
    TextView tv_idcard_label_idcard_front;
    ImageView iv_id_image;
    ImageView iv_del_id_image;
    ImageView iv_idcard_input_idcard_front;
    TextView tv_idcard_back_tip;
    ImageView iv_cover_image;
    ImageView iv_del_cover_image;
    ImageView iv_idcard_input_idcard_back;

    TextView tv_face_label_title;
    TextView tv_face_label_desc;
    LinearLayout ll_face_label_desc;
    ImageView iv_face;
    ImageView iv_face_input_default;
    private DisplayImageOptions options;

    Button btn_auth;
    String TAG = "AuthSetActivity";

    private void initView() {
        LoadingDialog = new MainProgressDialog(this);
        tv_name_tip = findViewById(R.id.tv_name_tip);
        tv_name = findViewById(R.id.tv_name);
        tv_idcard = findViewById(R.id.tv_idcard);
        tv_idcard_tip = findViewById(R.id.tv_idcard_tip);
        tv_status = findViewById(R.id.tv_status);
        tv_status_tip = findViewById(R.id.tv_status_tip);
        rl_status = findViewById(R.id.rl_status);

        tv_idcard_front_title_tip = findViewById(R.id.tv_idcard_front_title_tip);
        tv_idcard_back_title_tip = findViewById(R.id.tv_idcard_back_title_tip);

        iv_idImage = findViewById(R.id.iv_idImage);
        iv_idImage.setOnClickListener(this);

        iv_coverImage = findViewById(R.id.iv_coverImage);
        iv_coverImage.setOnClickListener(this);

        tv_face_title_tip = findViewById(R.id.tv_face_title_tip);
        iv_faces_poto = findViewById(R.id.iv_faces_poto);
        iv_faces_poto.setOnClickListener(this);

        ll_auth_code_else = findViewById(R.id.ll_auth_code_else);
        ll_auth_code = findViewById(R.id.ll_auth_code);
        tv_audit_waiting = findViewById(R.id.tv_audit_waiting);
        // An authCode of -1 or 0 shows the upload block; any other value shows the read-only
        // block. getConfigpage and _facePerson repeat the same test, so all three must change
        // together.
        if (authCode == -1 || authCode == 0) {
            ll_auth_code.setVisibility(View.VISIBLE);
            ll_auth_code_else.setVisibility(View.GONE);
        } else {
            ll_auth_code.setVisibility(View.GONE);
            ll_auth_code_else.setVisibility(View.VISIBLE);
        }

        tv_idcard_label_title = findViewById(R.id.tv_idcard_label_title);
        tv_idcard_label_desc = findViewById(R.id.tv_idcard_label_desc);
        tv_idcard_label_idcard_front = findViewById(R.id.tv_idcard_label_idcard_front);
        iv_id_image = findViewById(R.id.iv_id_image);
        iv_del_id_image = findViewById(R.id.iv_del_id_image);
        iv_idcard_input_idcard_front = findViewById(R.id.iv_idcard_input_idcard_front);
        tv_idcard_back_tip = findViewById(R.id.tv_idcard_back_tip);
        iv_cover_image = findViewById(R.id.iv_cover_image);
        iv_del_cover_image = findViewById(R.id.iv_del_cover_image);
        iv_idcard_input_idcard_back = findViewById(R.id.iv_idcard_input_idcard_back);

        tv_face_label_title = findViewById(R.id.tv_face_label_title);
        tv_face_label_desc = findViewById(R.id.tv_face_label_desc);
        ll_face_label_desc = findViewById(R.id.ll_face_label_desc);
        iv_face = findViewById(R.id.iv_face);
        iv_face_input_default = findViewById(R.id.iv_face_input_default);

        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.place_card)
                .showImageOnFail(R.mipmap.place_card)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();

        // Tapping these upload views starts photo capture. The read-only image views registered
        // above instead open a full-screen viewer, as onClick shows.
        iv_id_image.setOnClickListener(this);
        iv_cover_image.setOnClickListener(this);
        iv_face.setOnClickListener(this);

        btn_auth = findViewById(R.id.btn_auth);
        btn_auth.setOnClickListener(this);
    }

    /**
     * Defaults to 0 when the Intent carries no authCode, and 0 is treated the same as -1, so the
     * screen opens in upload mode.
     */
    int authCode;
    String authStatus;
    private MainProgressDialog LoadingDialog;

    /**
     * The three requests are fired back to back without waiting for one another. submit later
     * needs both config (from getConfigpage) and the ID number and name (from getIdentity).
     */
    private void initData() {
        getConfigpage();
        getIdentity();
        //获取用户已有人脸照片
        _facePerson();
    }

    /**
     * Request codes only need to be distinct; onActivityResult uses them to tell the four
     * returning screens apart.
     */
    final static int request_Album = 1;
    final static int request_take_picture = 2;
    final static int request_crop = 3;
    final static int request_face = 4;
    /**
     * Rebuilt each time the picker menu opens, with the view id in the file name, so the front and
     * back camera shots get separate files.
     */
    String takePhotoSavePath;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so any path chosen earlier stays in place.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case request_take_picture:
                // The camera app wrote its image to takePhotoSavePath through EXTRA_OUTPUT, so the
                // result is read back from that file rather than from data.
                startPhotoZoom(Uri.fromFile(new File(takePhotoSavePath)));
                break;
            case request_Album:
                startPhotoZoom(data.getData());
                break;
            case request_crop:
                // The crop screen returns the path of the cropped file as a serializable extra
                // named "data".
                String croppedPath = (String) data.getSerializableExtra("data");
                setpic(croppedPath);
                // Deletes the raw camera file once the crop result lives at a different path.
                // After an album pick the file may not exist, and File.delete then just returns
                // false.
                if (takePhotoSavePath != null && !takePhotoSavePath.equals(croppedPath))
                    new File(takePhotoSavePath).delete();
                break;
            case request_face:
                setFacePic(data.getStringExtra("FACE_BITMAP_PATH"));
                break;
        }
    }

    String idcardFrontPath;//正面照
    String idcardBackPath;//反面照

    /**
     * Routes the cropped file by currClickedPic: the front view fills idcardFrontPath and the back
     * view fills idcardBackPath. The path is stored even when decoding for the preview throws, and
     * for any other id nothing is stored.
     */
    private void setpic(String bitmapPath) {
        //将保存在本地的图片取出显示在界面上
        String TempImagePath = "file://" + bitmapPath;
        if (currClickedPic == R.id.iv_id_image) {//正面照
            try {
                Bitmap originalBitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.fromFile(new File(bitmapPath)));
                iv_id_image.setImageBitmap(originalBitmap);
            } catch (Exception e) {
            }
            idcardFrontPath = bitmapPath;
        } else if (currClickedPic == R.id.iv_cover_image) {//反面照
            try {
                Bitmap originalBitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.fromFile(new File(bitmapPath)));
                iv_cover_image.setImageBitmap(originalBitmap);
            } catch (Exception e) {
            }
            idcardBackPath = bitmapPath;
        }
    }

    String facePath;//人脸照

    /**
     * Shows the captured face image straight from its file and records its path for check and
     * submit.
     */
    private void setFacePic(String bitmapPath) {
        String TempImagePath = "file://" + bitmapPath;
        iv_face.setImageURI(Uri.fromFile(new File(bitmapPath)));
        facePath = bitmapPath;
    }

    /**
     * Set in onClick just before the menu opens. It must keep that value until the crop result
     * returns, because both startPhotoZoom and setpic read it.
     */
    int currClickedPic;


    /**
     * Offers camera (menu id 1), album (id 2) or cancel (id 12, which falls through to default).
     * Each action runs only if its permission callback reports it enabled. For example, with id
     * R.id.iv_id_image the camera writes to face_ plus that id plus .jpg under
     * FileUtils.getIdcardPath.
     */
    public void showDefaultPagePop(int id) {
        takePhotoSavePath = FileUtils.getIdcardPath(context) + "/" + "face_" + id + ".jpg";
        List<DialogUtils.Menu> menus = new ArrayList<>();
        menus.add(new DialogUtils.Menu(1, "拍照", R.color.title1, 0, 0, 0, 0, R.drawable.shape_radius_single));
        menus.add(new DialogUtils.Menu(2, "从相册选择", R.color.title1, 0, 0, 0, 0, R.drawable.shape_radius_bottom));
        menus.add(new DialogUtils.Menu(12, "取消", R.color.title1, 10, 10, 0, 0, R.drawable.shape_radius_single));
        DialogUtils.showPopupMenuFromBottom(AuthSetActivity.this, menus, new DialogUtils.BottomPopupMenuEvent() {
            @Override
            public void onMenuClicked(int position, DialogUtils.Menu menu) {
                switch (menu.id) {
                    case 1://拍照
                        PermissionUtils.checkCamera(context, new PermissionUtils.CheckPermissionFinishListener() {
                            @Override
                            public void onFinish(boolean isEnable) {
                                if (isEnable) {
                                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(takePhotoSavePath)));
                                    startActivityForResult(intent, request_take_picture);
                                }
                            }
                        });
                        break;
                    case 2://从图库选择
                        //检查读写权限
                        PermissionUtils.checkStorage(context, new PermissionUtils.CheckPermissionFinishListener() {
                            @Override
                            public void onFinish(boolean isEnable) {
                                if (isEnable) {
                                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                    startActivityForResult(intent, request_Album);
                                }
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Sends the picked image to CropCardPicActivity with type 101 for the card front or 102 for
     * the back. No type extra is added when currClickedPic matches neither view.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent(this, CropCardPicActivity.class);
        intent.putExtra("uri", uri);
        intent.putExtra("headerTitile", "修改图片");
        if (currClickedPic == R.id.iv_id_image)
            intent.putExtra("type", 101);
        else if (currClickedPic == R.id.iv_cover_image)
            intent.putExtra("type", 102);
        startActivityForResult(intent, request_crop);
    }

    /**
     * Filled by getIdentity and copied into params by bindAuthTap as idCard and realName.
     */
    String IdCardNo;
    String RealName;
    boolean IsIdentity;

    /**
     * Appended to on each successful _facePerson response. Only the first entry is ever displayed
     * or opened in the viewer.
     */
    ArrayList<String> faces_poto = new ArrayList<>();
    JSONObject idCard = null;

    /**
     * Reads the person object for a code of 0 or higher: it collects the face image paths, then
     * keeps the idCard object. Those images are drawn, prefixed with Constants.getFaceHost(), only
     * in read-only mode. Any parse failure, such as a missing person object, ends the callback
     * without a message.
     */
    private void _facePerson() {//获取用户已有人脸照片
        HashMap<String, String> params = new HashMap<>();
        NetManager service = new NetManager(context);
        service.faceGet("", "/face/api/face/person", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject res = JSON.parseObject(response.body());
                    int code = res.getInteger("code");
                    if (code >= 0) {
                        JSONArray faceImages = res.getJSONObject("person").getJSONArray("faceImages");
                        if (faceImages != null) {
                            if (faceImages.size() > 0) {
                                for (int i = 0; i < faceImages.size(); i++) {
                                    faces_poto.add(faceImages.getJSONObject(i).getString("path"));
                                }
                            }
                        }

                        // idCard is kept in upload mode too, which makes its two image paths
                        // available to onClick.
                        idCard = res.getJSONObject("person").getJSONObject("idCard");
                        if (idCard != null && authCode != -1 && authCode != 0) {
                            ImageLoader.getInstance().displayImage(Constants.getFaceHost() + idCard.getString("facePath"), iv_idImage);
                            ImageLoader.getInstance().displayImage(Constants.getFaceHost() + idCard.getString("coverPath"), iv_coverImage);
                            if (faces_poto != null && faces_poto.size() > 0) {
                                ImageLoader.getInstance().displayImage(Constants.getFaceHost() + faces_poto.get(0), iv_faces_poto);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Copies IdCardNo, IsIdentity and RealName from the response body and shows the name and
     * number. Unlike the other callbacks here, it has no try block around the parsing.
     */
    private void getIdentity() {//获取认证信息
        HashMap<String, String> params = new HashMap<>();
        NetManager service = new NetManager(context);
        service.get("", "/api/users/getidentity", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject res = JSON.parseObject(response.body());
                IdCardNo = res.getString("IdCardNo");
                IsIdentity = res.getBoolean("IsIdentity");
                RealName = res.getString("RealName");

                tv_name.setText(RealName);
                tv_idcard.setText(IdCardNo);
            }
        });
    }

    /**
     * Read-only views (iv_idImage, iv_coverImage, iv_faces_poto) open the image viewer. Upload
     * views (iv_id_image, iv_cover_image) record currClickedPic and open the picker. iv_face
     * starts face capture, and btn_auth submits.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_idImage://查看人脸照图片
                // idCard stays null until _facePerson returns, so a tap made before that does
                // nothing.
                if (idCard != null)
                    go2IdcardImageActivity(Constants.getFaceHost() + idCard.getString("facePath"));
                break;
            case R.id.iv_id_image:
                currClickedPic = R.id.iv_id_image;
                showDefaultPagePop(R.id.iv_id_image);
                break;
            case R.id.iv_coverImage:
                if (idCard != null)
                    go2IdcardImageActivity(Constants.getFaceHost() + idCard.getString("coverPath"));
                break;
            case R.id.iv_cover_image:
                currClickedPic = R.id.iv_cover_image;
                showDefaultPagePop(R.id.iv_cover_image);
                break;
            case R.id.iv_faces_poto:
                // The face photo list fills asynchronously, so the empty check covers taps made
                // before the response arrives.
                if (faces_poto != null && faces_poto.size() > 0)
                    go2IdcardImageActivity(Constants.getFaceHost() + faces_poto.get(0));
                break;
            case R.id.iv_face:
                go2AuthAddActivity();
                break;

            case R.id.btn_auth://触发认证
                bindAuthTap();
                break;
            default:
                break;
        }
    }

    JSONObject config = null;

    /**
     * Fetches the labels and sample image URLs for the page face_auth-set. A negative code shows
     * the server msg as a toast. Otherwise the data object fills the shared labels, then either
     * the upload-mode texts and samples or the read-only titles, following the same authCode test
     * as initView.
     */
    private void getConfigpage() {//---获取页面配置
        HashMap<String, String> params = new HashMap<>();
        params.put("appName", MainType.getFaceAppName());
        params.put("pageName", "face_auth-set");
        NetManager service = new NetManager(context);
        service.faceGet("", "/face/api/face/wxapp/microapp/config/page", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject res = JSON.parseObject(response.body());
                    int code = res.getInteger("code");
                    if (code < 0) {
                        String msg = res.getString("msg");
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    } else {
                        config = res.getJSONObject("data");
                        if (config != null) {
                            //认证基本信息
                            tv_name_tip.setText(config.getJSONObject("person").getJSONObject("label").getString("realname"));
                            tv_status_tip.setText(config.getJSONObject("person").getJSONObject("label").getString("status"));
                            tv_status.setText(authStatus);
                            // Only the exact status text 未通过 switches the status row to the red
                            // "not passed" styling; any other status keeps the default look.
                            if (!TextUtils.isEmpty(authStatus) && authStatus.equals("未通过")) {
                                rl_status.setBackground(getResources().getDrawable(R.drawable.shape_corners_idcard_status_notpass));
                                tv_status.setTextColor(getResources().getColor(R.color.red));
                                tv_status_tip.setTextColor(getResources().getColor(R.color.red));
                            }
                            tv_idcard_tip.setText(config.getJSONObject("person").getJSONObject("label").getString("idcard"));
                            btn_auth.setText(config.getString("submit"));
                            if (authCode == -1 || authCode == 0) {
                                //认证标题
                                tv_idcard_label_title.setText(config.getJSONObject("idcard").getJSONObject("label").getString("title"));
                                tv_idcard_label_desc.setText(config.getJSONObject("idcard").getJSONObject("label").getString("desc"));
                                //身份证正面照
                                tv_idcard_label_idcard_front.setText(config.getJSONObject("idcard").getJSONObject("label").getString("idcard_front"));
                                String idcard_front_url = config.getJSONObject("idcard").getJSONObject("input").getString("idcard_front");
                                ImageLoader.getInstance().displayImage(idcard_front_url, iv_idcard_input_idcard_front);
                                //身份证反面照
                                tv_idcard_back_tip.setText(config.getJSONObject("idcard").getJSONObject("label").getString("idcard_back"));
                                String idcard_back_url = config.getJSONObject("idcard").getJSONObject("input").getString("idcard_back");
                                ImageLoader.getInstance().displayImage(idcard_back_url, iv_idcard_input_idcard_back);
                                //认证标题
                                tv_face_label_title.setText(config.getJSONObject("face").getJSONObject("label").getString("title"));
                                tv_face_label_desc.setText(config.getJSONObject("face").getJSONObject("label").getString("desc_title"));
                                // Each entry of the desc array becomes its own grey TextView
                                // appended under ll_face_label_desc, so three strings produce
                                // three lines.
                                JSONArray desc = config.getJSONObject("face").getJSONObject("label").getJSONArray("desc");
                                if (desc != null) {
                                    if (desc.size() > 0) {
                                        for (int i = 0; i < desc.size(); i++) {
                                            TextView tv = new TextView(context);
                                            tv.setTextColor(getResources().getColor(R.color.grey));
                                            tv.setText((String) desc.get(i));
                                            ll_face_label_desc.addView(tv);
                                        }
                                    }
                                }
                                String face_url = config.getJSONObject("face").getJSONObject("input").getString("face");
                                ImageLoader.getInstance().displayImage(face_url, iv_face_input_default);
                            } else {
                                tv_idcard_front_title_tip.setText(config.getJSONObject("auth").getString("idcard_front_title"));
                                tv_idcard_back_title_tip.setText(config.getJSONObject("auth").getString("idcard_back_title"));
                                tv_face_title_tip.setText(config.getJSONObject("auth").getString("face_title"));
                                // An authCode of 2 is the only value that shows the waiting notice
                                // in read-only mode.
                                if (authCode == 2)
                                    tv_audit_waiting.setVisibility(View.VISIBLE);
                                else
                                    tv_audit_waiting.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens the face capture screen only with camera permission. Otherwise it toasts a request to
     * enable the camera, and facePath stays unset.
     */
    private void go2AuthAddActivity() {
        PermissionUtils.checkCamera(context, new PermissionUtils.CheckPermissionFinishListener() {
            @Override
            public void onFinish(boolean isEnable) {
                if (isEnable) {
                    Intent intent = new Intent();
                    intent.setClass(context, AuthAddActivity2.class);
                    startActivityForResult(intent, request_face);
                } else {
                    Toast.makeText(context, "请打开摄像头权限，进行实名认证", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Checks in a fixed order: front, back, then face. Only the first missing item is reported, so
     * with none selected the user sees just the front-photo message.
     */
    private boolean check() {
        if (TextUtils.isEmpty(idcardFrontPath)) {
            Toast.makeText(context, "请上传身份证正面照", Toast.LENGTH_SHORT).show();
            return false;
        } else if (TextUtils.isEmpty(idcardBackPath)) {
            Toast.makeText(context, "请上传身份证反面照", Toast.LENGTH_SHORT).show();
            return false;
        } else if (TextUtils.isEmpty(facePath)) {
            Toast.makeText(context, "请添加一张人脸照片", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Blocks a second tap while a request is in flight. It is set in submit and cleared in
     * onFinish.
     */
    boolean isAuthClick = false;

    private void bindAuthTap() {
        if (isAuthClick)
            return;

        // The dialog is shown before validation, which is why the failing branch dismisses it
        // again.
        LoadingDialog.setMsg("正在认证...");
        LoadingDialog.show();
        if (check() == false) {
            if (LoadingDialog != null)
                LoadingDialog.dismiss();
            return;
        } else {
            // Base64 encoding of three image files runs off the main thread. The shared params
            // field is written here and read by submit only after message 1000 arrives.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //身份证正面照片
                    params.put("idImage", "data:image/png;base64," + util.imageToBase64(idcardFrontPath));
                    //身份证反面照片
                    params.put("coverImage", "data:image/png;base64," + util.imageToBase64(idcardBackPath));
                    //人脸识别照片
                    params.put("faceImage", "data:image/png;base64," + util.imageToBase64(facePath));
                    //身份证
                    params.put("idCard", IdCardNo);
                    //身份证姓名
                    params.put("realName", RealName);
                    // 1000 is the only message MyHandler acts on. The handler was created on the
                    // main thread, so submit and its UI work run there.
                    handler.sendEmptyMessage(1000);
                }
            }).start();
        }
    }

    Util util = new Util();
    HashMap<String, String> params = new HashMap<>();
    MyHandler handler;

    /**
     * Created in onCreate with no explicit Looper, so it is bound to the main thread. Being an
     * inner class, it reaches submit through the enclosing activity.
     */
    class MyHandler extends android.os.Handler {
        WeakReference<Context> weakReference;

        public MyHandler(Context context) {
            if (weakReference == null) {
                weakReference = new WeakReference<Context>(context);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1000) {
                submit();
            }
        }
    }

    /**
     * Posts the prepared params. On code 0 it sets the status to 已通过 ("passed"), hides the button
     * and notifies the identity-status endpoint. Any other code only toasts the server msg. If
     * config never loaded, the first line of the success branch throws and the catch skips the
     * rest.
     */
    private void submit() {//提交数据进行认证
        NetManager service = new NetManager(context);
        isAuthClick = true;
        service.facePost("", "/face/api/face/person/auth", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject res = JSON.parseObject(response.body());
                    int code = res.getInteger("code");
                    String msg = res.getString("msg");
                    LogUtil.i(TAG, res.toJSONString());
                    if (code == 0) {
                        tv_status_tip.setText(config.getJSONObject("person").getJSONObject("label").getString("status"));
                        tv_status.setText("已通过");
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                        btn_auth.setVisibility(View.GONE);
                        //用户认证后调用
                        editIdentityStatus();
                    } else {
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                isAuthClick = false;
                try {
                    if (LoadingDialog != null)
                        LoadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts an empty map to the identity-status endpoint and does nothing with the reply.
     */
    private void editIdentityStatus() {//用户认证后调用
        NetManager service = new NetManager(context);
        service.post("", "/api/electricity/edit/identity/status", new HashMap<>(), new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {

            }
        });
    }

    /**
     * Wraps the single URL in a one-element list and opens the viewer at position 0.
     */
    private void go2IdcardImageActivity(String imageUrl) {
        ArrayList<String> imageIdList = new ArrayList<String>();
        imageIdList.add(imageUrl);
        Intent intent = new Intent(context, MySpaceImageDetailActivity.class);
        intent.putExtra("pic_position", 0);
        intent.putExtra("pic_list", imageIdList);
        startActivity(intent);
    }
}
