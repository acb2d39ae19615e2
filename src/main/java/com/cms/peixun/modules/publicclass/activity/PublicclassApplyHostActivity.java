/*
 * Collects a sponsor application: the real name is prefilled from the stored user, the sex is
 * displayed, and the user types an ID number and supplies front and back photos of the ID card.
 * Tapping either photo area sets idcard_type and opens a gallery/camera menu. The chosen image
 * comes back through onActivityResult, is previewed and is uploaded at once. The upload callback
 * stores the server path in idcard_front or idcard_back according to idcard_type. submit only
 * posts once the name, a valid ID number and both uploaded paths are present, and closes the
 * screen when the server accepts.
 */
package com.cms.peixun.modules.publicclass.activity;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.BaseColumns;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.PermissionUtils;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.json.User;
import com.cms.peixun.common.DisplayUtil;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.JunitIDCardTest;
import com.cms.peixun.common.utils.ShareToolUtil;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.DialogUtils;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @ClassName: PublicclassApplyHostActivity
 * @Description: 申请主办方实体认证
 */
public class PublicclassApplyHostActivity extends BaseFragmentActivity implements View.OnClickListener {

    Context context = this;

    TextView tv_name_tip;
    EditText et_name;

    TextView tv_sex_tip;
    TextView tv_sex;

    TextView tv_idcard_tip;
    EditText et_idcard;

    TextView tv_idcard_front_title_tip;
    ImageView iv_idcard_front;
    TextView tv_idcard_back_title_tip;
    ImageView iv_idcard_back;

    Button btn_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publicclass_apply_host);
        initView();
    }

    private void initView() {
        tv_name_tip = (TextView) findViewById(R.id.tv_name_tip);
        et_name = (EditText) findViewById(R.id.et_name);
        tv_sex_tip = (TextView) findViewById(R.id.tv_sex_tip);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_idcard_tip = (TextView) findViewById(R.id.tv_idcard_tip);
        et_idcard = (EditText) findViewById(R.id.et_idcard);
        tv_idcard_front_title_tip = (TextView) findViewById(R.id.tv_idcard_front_title_tip);
        tv_idcard_back_title_tip = (TextView) findViewById(R.id.tv_idcard_back_title_tip);
        iv_idcard_front = (ImageView) findViewById(R.id.iv_idcard_front);
        iv_idcard_back = (ImageView) findViewById(R.id.iv_idcard_back);
        btn_submit = (Button) findViewById(R.id.btn_submit);

        Util.setTextViewWithStar(tv_name_tip, "姓名");
        et_name.setText(User.realname(context));

        Util.setTextViewWithStar(tv_sex_tip, "性别");
        int sex = User.sex(context);
        // Sex value 1 shows male; any other value shows female.
        tv_sex.setText(sex == 1 ? "男" : "女");

        Util.setTextViewWithStar(tv_idcard_tip, "身份证号");

        Util.setTextViewWithStar(tv_idcard_front_title_tip, "身份证正面");
        Util.setTextViewWithStar(tv_idcard_back_title_tip, "身份证反面");

        iv_idcard_front.setOnClickListener(this);
        iv_idcard_back.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
    }

    /**
     * Uploads one local image; a path that does not exist is dropped without any message.
     */
    private void uploadFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        NetManager manger = new NetManager(context);
        manger.uploadFile("/Attachment/UploadFile", params, file, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                JSONObject json = JSONObject.parseObject(response.body());
                int result = json.getInteger("Result");
                // Success here requires Result > 0. The stored value is FilePath + FileId +
                // FileExt, e.g. "/up/" + "abc" + ".jpg" gives "/up/abc.jpg".
                if (result > 0) {
                    JSONArray jsonArray = json.getJSONArray("Data");
                    // A reply with an empty or missing Data array stores nothing and shows no
                    // message.
                    if (jsonArray != null && jsonArray.size() > 0) {
                        JSONObject object = jsonArray.getJSONObject(0);
                        String FilePath = object.getString("FilePath");// 文件地址
                        String FileId = object.getString("FileId");// 文件ID
                        String FileExt = object.getString("FileExt");// 后缀
                        // idcard_type is read when the reply arrives, so the path goes to
                        // whichever side is selected at that moment.
                        if (idcard_type == 1) {
                            idcard_front = (FilePath + FileId + FileExt);
                            Toast.makeText(context, "上传身份证正面成功", Toast.LENGTH_SHORT).show();
                        } else if (idcard_type == 2) {
                            idcard_back = (FilePath + FileId + FileExt);
                            Toast.makeText(context, "上传身份证背面成功", Toast.LENGTH_SHORT).show();
                        }
                    }

                } else {
                    Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Checks the fields in order (name, ID number, ID format, front photo, back photo); the first
     * failure shows a toast and stops.
     */
    private void submit() {
        String name = et_name.getText().toString();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(context, "请输入姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        String idcardno = et_idcard.getText().toString();
        if (TextUtils.isEmpty(idcardno)) {
            Toast.makeText(context, "请输入身份证号", Toast.LENGTH_SHORT).show();
            return;
        }
        // An empty message means the number passed verification; anything else is shown as the
        // error.
        String msg = JunitIDCardTest.IdentityCardVerification(idcardno);
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(idcard_front)) {
            Toast.makeText(context, "请上传身份证正面", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(idcard_back)) {
            Toast.makeText(context, "请上传身份证反面", Toast.LENGTH_SHORT).show();
            return;
        }
        String uri = "/api/sales/assistant/applyclasssponsor";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("realname", name);
        params.put("idcardno", idcardno);
        params.put("idcardfront", idcard_front);
        // The back-side path is sent under the key idcardbehind.
        params.put("idcardbehind", idcard_back);
        NetManager manger = new NetManager(context);
        manger.post("", uri, params, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject json = JSON.parseObject(response.body());
                    int code = json.getInteger("code");
                    // On code >= 0 the screen closes after 2 seconds; a negative code or an
                    // unparsable reply leaves the screen open with no message.
                    if (code >= 0) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                PublicclassApplyHostActivity.this.finish();
                            }
                        }, 2000);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Server paths from successful uploads; an empty string means that side has not been uploaded
     * yet, which blocks submit.
     */
    private String idcard_front = "";
    private String idcard_back = "";
    /**
     * Request codes come from this instance's hash code modulo Short.MAX_VALUE, e.g. 100000 gives
     * 1699. The capture code is one higher, so the two codes differ.
     */
    private final int REQUEST_PICKUP_PICTURE = (hashCode() % Short.MAX_VALUE);
    private final int REQUEST_CAPTURE_PICTURE = (REQUEST_PICKUP_PICTURE + 1);

    private void showSelectOrCaptureImageDialog() {
        List<DialogUtils.Menu> list = new ArrayList<DialogUtils.Menu>();
        list.add(new DialogUtils.Menu(0, "从相册选择"));
        list.add(new DialogUtils.Menu(1, "使用相机拍照"));
        list.add(new DialogUtils.Menu(2, "取消"));

        for (DialogUtils.Menu menu : list) {
            menu.bottom = DisplayUtil.dip2px(context, 1);
        }
        DialogUtils.BottomPopupMenuEvent event = new DialogUtils.BottomPopupMenuEvent() {

            @Override
            public void onMenuClicked(int index, DialogUtils.Menu menu) {
                // Menu ids: 0 opens the gallery, 1 opens the camera, and 2 (cancel) matches
                // neither branch, so nothing is launched.
                if (menu.id == 0) {
                    // The picker is started only if the permission check passes; a refusal does
                    // nothing.
                    PermissionUtils.checkStorage(context, isGranted -> {
                        if (isGranted) {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("image/*");
                            startActivityForResult(intent, REQUEST_PICKUP_PICTURE);
                        }
                    });
                } else if (menu.id == 1) {
                    PermissionUtils.checkCamera(context, isGranted -> {
                        if (isGranted) {
                            Intent capture_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            startActivityForResult(capture_intent, REQUEST_CAPTURE_PICTURE);
                        }
                    });
                }
            }

        };
        DialogUtils.showPopupMenuFromBottom(this, list, event);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick is ignored; idcard_type keeps its value until the next tap.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Gallery picks and camera photos are handled here. The preview goes to the side chosen
        // by idcard_type.
        if (requestCode == REQUEST_PICKUP_PICTURE || requestCode == REQUEST_CAPTURE_PICTURE) {
            String path;
            if (requestCode == REQUEST_PICKUP_PICTURE) {
                path = getPath(context, data);
            } else {
                // The camera was given no output file, so only a small bitmap arrives under
                // "data". It is saved to the app's pictures folder first.
                File shot = ShareToolUtil.saveSharePic(context, (Bitmap) data.getExtras().get("data"));
                path = shot == null ? null : shot.getPath();
            }
            // Without a readable path there is no preview and no upload, only a toast.
            if (path != null && !path.isEmpty()) {
                if (idcard_type == 1) {
                    ImageLoader.getInstance().displayImage("file://" + path, iv_idcard_front);
                } else if (idcard_type == 2) {
                    ImageLoader.getInstance().displayImage("file://" + path, iv_idcard_back);
                }
                // The preview comes from the local file, while the server path is stored only
                // after the upload succeeds.
                uploadFile(path);
            } else {
                Toast.makeText(context, "无法读取图片文件", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Turns a gallery result URI into a file path. Document URIs are resolved by authority, plain
     * content URIs are queried directly, and other URIs give their path. Returns null when nothing
     * matches.
     */
    private static String getPath(Context context, Intent data) {
        Uri uri = data.getData();
        final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        if (!isKitKat) {
            return getDataColumn(context, uri, null);
        }
        String documentId = null;
        try {
            // documentId stays null when the URI is not a document URI.
            documentId = DocumentsContract.getDocumentId(uri);
        } catch (Exception e) {
        }

        if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {

            // Example: "primary:DCIM/a.jpg" becomes the external storage directory +
            // "/DCIM/a.jpg"; other volumes fall through to the final null.
            String[] split = documentId.split(":");
            String type = split[0];
            if ("primary".equalsIgnoreCase(type)) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
        } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {

            String selection = null;
            String[] split = documentId.split(":");
            // Example: "image:42" becomes selection "_id=42" against the images table.
            selection = BaseColumns._ID + "=" + split[1];

            Uri contentUri = null;
            String type = split[0];
            if (type.equals("image")) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if (type.equals("audio")) {
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            } else if (type.equals("video")) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            }
            // Media types other than image, audio and video cannot be resolved.
            if (contentUri == null) {
                return null;
            }
            return getDataColumn(context, contentUri, selection);
        } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority()) && TextUtils.isDigitsOnly(documentId)) {
            Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(documentId));
            return getDataColumn(context, contentUri, null);
        } else if ("content".equals(uri.getScheme())) {
            return getDataColumn(context, uri, null);
        } else if (DocumentsContract.isDocumentUri(context, uri)) {
            // Document URIs from any other provider are not resolved.
            return null;
        } else {
            // Reached for URIs such as file ones, whose path is used as-is.
            return uri.getPath();
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri,
                                        String selection) {
        // Returns the DATA column of the first matching row. The result is null when there is no
        // cursor, no row or no such column, and the cursor is closed whenever one was returned.
        Cursor cursor = context.getContentResolver().query(uri, null, selection, null, null);
        String path = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                if (columnIndex >= 0)
                    path = cursor.getString(columnIndex);
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Which side is being captured: 0 none yet, 1 front, 2 back. It is set before the menu opens
     * and read both in onActivityResult and in the upload reply.
     */
    int idcard_type = 0;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_idcard_front:
                idcard_type = 1;
                showSelectOrCaptureImageDialog();
                break;
            case R.id.iv_idcard_back:
                idcard_type = 2;
                showSelectOrCaptureImageDialog();
                break;
            case R.id.btn_submit:
                submit();
                break;
        }
    }
}
