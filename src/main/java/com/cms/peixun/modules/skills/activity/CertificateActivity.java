/*
 * Shows the current user's qualification certificates for one company and lets them fill in
 * missing certificate numbers and photos, then submit them. onCreate loads the list from the
 * server and adds one row per entry to ll_certificateList, in the same order as certificateList. A
 * row with no photo path opens the camera when tapped; onActivityResult then shows the photo and
 * uploads it, and the returned server path is stored on that entry. submit reads each row's number
 * field by the same index, checks that number and photo are filled together, posts the list, and
 * reloads it.
 */
package com.cms.peixun.modules.skills.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.PermissionUtils;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.attachment.AttLocalPath;
import com.cms.peixun.bean.skill.CredentialsModel;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 资质证书
 */
public class CertificateActivity extends BaseFragmentActivity implements View.OnClickListener{

    Context context=this;

    /**
     * Holds one inflated row per certificateList entry; child i belongs to entry i, and submit and
     * showView rely on that.
     */
    LinearLayout ll_certificateList;

    /**
     * Replaced on each load with the parsed server list; entries are changed in place by camera,
     * upload and submit.
     */
    List<CredentialsModel> certificateList=new ArrayList<>();

    /**
     * Indexed by CredentialsModel.IsCheck: 0 pending review, 1 approved, 2 rejected, 3 not
     * submitted.
     */
    String [] stateTxt=new String[]{"待审核","审核通过","审核未通过","待提交"};

    TextView tv_submit;

    boolean isShowBtn;

    int departId;//当前公司ID

    int myid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skill_certificate);

        // Defaults to 0 when the caller sends no company ID.
        departId=getIntent().getIntExtra("departId",0);

        // Defaults to 0 when no login user ID is stored.
        myid=SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID",0);

        initView();
        // The list request needs departId and myid, so they are read first.
        getCredentialsManage();

    }

    private void initView(){
        ll_certificateList=(LinearLayout)findViewById(R.id.ll_certificateList);
        tv_submit=(TextView) findViewById(R.id.tv_submit);

        tv_submit.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture does nothing, so the row keeps its old image and its
        // certificatePhotoPath stays set.
        if(Activity.RESULT_OK==resultCode){
            switch (requestCode){
                case intent_take_photo_request_code:
                    // index is the row that was tapped before the camera opened, so the photo goes
                    // to that row.
                    showView(certificateList.get(index).certificatePhotoPath);
                    break;
            }
        }
    }

    /**
     * Sent with the camera intent; onActivityResult acts only on this code.
     */
    private final int intent_take_photo_request_code = 115;

    private String getImagePath(){
        // Builds a per-user, per-row file in the external storage root; for example, myid 7 and
        // index 2 give certificate_7_2.jpg.
        return   Environment.getExternalStorageDirectory() +
                "/certificate_" + myid + "_" + index +".jpg";
    }

    /**
     * Row whose photo is being taken; set from position in the row's click handler and read after
     * the camera returns.
     */
    private int index = 0;
    private void showView(String mPicPath) {
        // Any failure while decoding or displaying is printed and ignored, and then no upload
        // starts.
        try {
            for (int i = 0; i < ll_certificateList.getChildCount(); i++) {
                if(index==i){
                    ImageView iv = (ImageView) ll_certificateList.getChildAt(i).findViewById(R.id.iv_cert);

                    String photoUrl = "file://" + mPicPath;
                    // The full-size image is decoded from the file the camera wrote to the
                    // EXTRA_OUTPUT path.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(),
                            Uri.fromFile(new File(mPicPath)));
                    iv.setImageBitmap(bitmap); //这里是显示图片的主要代码。
                    // Uploads from the entry's own path, which is the same file just shown, since
                    // i equals index here.
                    _uploadLive(certificateList.get(i).certificatePhotoPath);
                }
            }
        }catch (Exception e){e.printStackTrace();}
    }


    //上传图片
    private void _uploadLive(String mPicPath) {
        File file = new File(mPicPath);
        // If the camera left no file, the path is cleared so the row counts as having no local
        // photo.
        if (!file.exists()) {
            certificateList.get(index).certificatePhotoPath="";
            return;
        }
        HashMap<String,String> params = new HashMap<>();
        // Taken now, so the response updates this entry even if index changes before the upload
        // finishes.
        final CredentialsModel uploadItem = certificateList.get(index);
        NetManager netManager = new NetManager(context);
        netManager.uploadFile("/company/uploadavatar",params,file,new StringCallback(){
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject rspObj = JSON.parseObject(response.body());
                    int resultFlg = rspObj.getInteger("Result");
                    if (resultFlg > 0) {
                        JSONObject oriObj=rspObj.getJSONArray("Data").getJSONObject(0);
                        // The stored server path joins folder, file ID and extension from the
                        // first Data element; submit later sends it as CredentialsPath.
                        String imageUrl=oriObj.getString("FilePath")+oriObj.getString("FileId")+oriObj.getString("FileExt");
                        uploadItem.CredentialsPath=imageUrl;
                    }else{
                        // A non-positive Result drops only the local photo path; CredentialsPath
                        // stays empty, so submit treats the photo as missing.
                        uploadItem.certificatePhotoPath="";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void getCredentialsManage(){
        HashMap<String,String> params = new HashMap<>();
        params.put("departId",""+departId);
        params.put("userId",""+myid);
        NetManager netManager = new NetManager(context);
        netManager.post("","/electricity/plan/aip/electricityCredentialsManage", params, new StringCallback(){
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject rspObj = JSON.parseObject(response.body());
                    // isShowBtn is set on every response, before parsing.
                    isShowBtn=true;
                    // Replaces the list. A response without a data array throws here, and the
                    // catch leaves the screen empty.
                    certificateList=JSON.parseArray(rspObj.getJSONArray("data").toJSONString(),CredentialsModel.class);
                    for(int i=0;i<certificateList.size();i++) {
                        final CredentialsModel item = certificateList.get(i);
                        final int position = i;
                        View view = LayoutInflater.from(context).inflate(R.layout.layout_certificate_item, null);
                        TextView tv_title=(TextView) view.findViewById(R.id.tv_title);
                        EditText et_number=(EditText) view.findViewById(R.id.et_number);
                        // A number the server already has is shown and locked, so submit sends it
                        // back unchanged.
                        if(!TextUtils.isEmpty(item.CredentialsValue)){
                            et_number.setText(item.CredentialsValue);
                            et_number.setEnabled(false);
                        }
                        tv_title.setText(item.CredentialsName);
                        TextView tv_state = (TextView) view.findViewById(R.id.tv_state);
                        ImageView iv_cert = (ImageView) view.findViewById(R.id.iv_cert);
                        //未上传证书图时,点击拍照上传
                        if(TextUtils.isEmpty(item.CredentialsPath)) {
                            iv_cert.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The camera permission is checked twice in a chain; the inner
                                    // result alone decides whether the camera opens.
                                    PermissionUtils.checkCamera(context, new PermissionUtils.CheckPermissionFinishListener() {

                                        @Override
                                        public void onFinish(boolean b) {
                                            //检查照相权限
                                            PermissionUtils.checkCamera(context, new PermissionUtils.CheckPermissionFinishListener() {
                                                @Override
                                                public void onFinish(boolean b) {
                                                    // Set before the permission branch, so index moves
                                                    // to this row even when the permission is refused.
                                                    index=position;
                                                    if (b) {//拍照
                                                        // The capture path is stored on the entry before
                                                        // launch, because onActivityResult reads it back
                                                        // from certificateList.
                                                        item.certificatePhotoPath = AttLocalPath.getTakePictureOutPath(context);
                                                        Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                        takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(item.certificatePhotoPath)));
                                                        startActivityForResult(takeIntent, intent_take_photo_request_code);
                                                    } else {
                                                        Toast.makeText(context, "您没有打开允许使用摄像头的权限", Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            });
                                        }
                                    });
                                }
                            });
                        }else{
                            // Server paths are relative and are prefixed with the HTTP base.
                            ImageLoader.getInstance().displayImage(Constants.getHttpBase(context)+item.CredentialsPath,iv_cert);
                        }
                        ll_certificateList.addView(view);
                        // An entry with neither photo nor number counts as not submitted and shows
                        // no review state.
                        if(TextUtils.isEmpty(item.CredentialsPath) && TextUtils.isEmpty(item.CredentialsValue)){//未提交
                            item.isNoSubmit=true;
                        }else{
                            item.isNoSubmit=false;
                        }
                        if(item.isNoSubmit){
                            tv_state.setVisibility(View.GONE);
                        }else{
                            tv_state.setVisibility(View.VISIBLE);
                            // IsCheck must be 0 to 3; any other value throws, and the catch stops
                            // adding the remaining rows.
                            tv_state.setText(stateTxt[item.IsCheck]);
                        }
                    }

                    // The button shows only when at least one certificate came back.
                    if(certificateList!=null && certificateList.size()>0){//显示提交按钮
                        tv_submit.setVisibility(View.VISIBLE);
                    }else{//隐藏提交按钮
                        tv_submit.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void submit(){
        List<CredentialsModel> list=new ArrayList<>();
        int size=0;
        CredentialsModel halfFilledItem=null;
        for(int i=0;i<certificateList.size();i++){
            CredentialsModel item= certificateList.get(i);
            // Reads the number from the row at the same index, so rows and list must stay aligned.
            EditText et_number=(EditText) ll_certificateList.getChildAt(i).findViewById(R.id.et_number);
            String num=et_number.getText().toString();
            item.IsNeed=1;
            item.CredentialsValue=num;
            // A null path is turned into an empty string so the JSON sends "".
            item.CredentialsPath=!TextUtils.isEmpty(item.CredentialsPath)?item.CredentialsPath:"";
            list.add(item);
            // size counts rows with neither value; for example, three rows with the first empty
            // and the second having only a number give size 1, then the loop stops at the second.
            if(TextUtils.isEmpty(item.CredentialsPath) && TextUtils.isEmpty(item.CredentialsValue)){
                size=size+1;
            }else{
                if(TextUtils.isEmpty(item.CredentialsPath) || TextUtils.isEmpty(item.CredentialsValue)){
                    //证件号与证件图只填了其中一项
                    halfFilledItem=item;
                    // Stops at the first half-filled row; only that row is named in the message.
                    break;
                }
            }
        }
        // Rejects a submit where every row is empty; an empty list also gets here, since 0 equals
        // 0.
        if(size==certificateList.size()){
            Toast.makeText(context,"内容不能为空！",Toast.LENGTH_SHORT).show();
            return;
        }
        if(halfFilledItem!=null){
            Toast.makeText(context,halfFilledItem.CredentialsName+"的证件号与证件图应同时上传！",Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String,String> params = new HashMap<>();
        params.put("departId",""+departId);
        // Sends every entry, including empty ones, each marked IsNeed 1.
        params.put("jsonstr",JSON.toJSONString(list));
        params.put("type","1");
        NetManager netManager = new NetManager(context);
        netManager.post("","/electricity/plan/AddOrUpdatelectricityCredentialsUpload", params, new StringCallback(){
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject rspObj = JSON.parseObject(response.body());
                    // This endpoint reports success in "code", while the upload uses "Result".
                    int resultFlg = rspObj.getInteger("code");
                    if (resultFlg > 0) {
                        Toast.makeText(context,"提交成功",Toast.LENGTH_SHORT).show();
                        // Old rows are removed before reloading; getCredentialsManage only adds
                        // rows, so skipping this would show every row twice.
                        ll_certificateList.removeAllViews();
                        getCredentialsManage();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        switch (id){
            case R.id.tv_submit:
                submit();
                break;
        }
    }
}
