/*
 * Lets the user choose a cover picture from the gallery or take one with the camera, uploads it,
 * and previews the result. A tap on the photo view opens a bottom menu, and each choice passes a
 * permission check and then starts an activity with one of this instance's request codes.
 * onActivityResult turns the result into a file path and calls uploadCover. On a positive Result,
 * uploadCover builds coverImgUrl from the first Data entry and shows it, with the HTTP base in
 * front, through ImageLoader. newInstance can seed an existing cover that onCreateView shows, and
 * the close button clears it again.
 */
package com.cms.common.widget.reply;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.PermissionUtils;
import com.cms.peixun.R;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.DisplayUtil;
import com.cms.peixun.common.Util;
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
 * Fragment that lets the user pick a cover image from the gallery, or take one with the camera,
 * and upload it. It keeps the resulting relative path in coverImgUrl, which getCoverImg returns.
 */
public class CoverImgFragment extends Fragment implements View.OnClickListener {
    /**
     * An empty value means no cover; the close button resets it to "" and a successful upload
     * replaces it.
     */
    String coverImgUrl = "";
    /**
     * Taken from the instance hash so that separate fragments get different codes, e.g. a hash of
     * 100000 gives 100000 % 32767 = 1699.
     */
    private final int REQUEST_PICKUP_PICTURE = hashCode() % Short.MAX_VALUE;
    private final int REQUEST_PICKUP_VIDEO = REQUEST_PICKUP_PICTURE + 1;

    /**
     * The codes are consecutive, so with the example above they are 1699 to 1702 in declaration
     * order.
     */
    private final int REQUEST_CAPTURE_PICTURE = REQUEST_PICKUP_VIDEO + 1;
    private final int REQUEST_CAPTURE_VIDEO = REQUEST_CAPTURE_PICTURE + 1;
    ImageView photo;
    View view;
    ImageView iv_close,iv_cover;
    RelativeLayout rl_cover;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_cover_img, container, false);
        Bundle args = getArguments();
        if (args != null) {
            // Bundle.getString returns null when the key is absent, and the TextUtils.isEmpty
            // check below treats null like "".
            coverImgUrl = args.getString("coverImgUrl");
        }
        // All views must be looked up before setCoverImgUrl runs, because it touches rl_cover,
        // iv_cover and iv_close.
        photo = view.findViewById(R.id.photo);
        photo.setOnClickListener(this);
        iv_close = view.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(this);
        iv_cover = view.findViewById(R.id.iv_cover);
        rl_cover = view.findViewById(R.id.rl_cover);
        if(!TextUtils.isEmpty(coverImgUrl)){
            setCoverImgUrl(coverImgUrl);
        }
        return view;
    }

    /**
     * Uploads the file at path. A path with no existing file returns without a request or a
     * message.
     */
    private void uploadCover(String path) {

        File file = new File(path);

        if (!file.exists()) return;

        // The request carries only the file; no other form fields are sent.
        HashMap params = new HashMap();

        new NetManager(getActivity()).uploadFile("/company/uploadavatar", params, file, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {

                try {
                    // Any parse failure, or a missing "Result" (a null Integer fails on unboxing),
                    // falls into the catch below and leaves coverImgUrl unchanged.
                    JSONObject retData = JSON.parseObject(response.body());

                    int result = retData.getInteger("Result");

                    // The success toast appears whenever Result is positive, even if Data turns
                    // out to be empty and nothing is shown.
                    if (result > 0) {
                        Toast.makeText(getActivity(), "封面上传成功！", Toast.LENGTH_SHORT).show();

                        JSONArray data = retData.getJSONArray("Data");

                        if (data != null && data.size() > 0) {

                          // Only the first entry is used; any further entries are ignored.
                          JSONObject jsonObject = data.getJSONObject(0);

                            String fileExt = jsonObject.getString("FileExt");
                            String fileId = jsonObject.getString("FileId");
                            String filePath = jsonObject.getString("FilePath");

                            // The relative path is a plain concatenation, e.g. FilePath "/up/",
                            // FileId "abc" and FileExt ".jpg" give "/up/abc.jpg".
                            coverImgUrl = filePath + fileId + fileExt;

                            //显示封面
                            rl_cover.setVisibility(View.VISIBLE);
                            // iv_cover is made visible again here because the close button sets it
                            // to GONE.
                            iv_cover.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().displayImage(Constants.getHttpBase(getActivity()) + coverImgUrl, iv_cover);
                            iv_close.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request codes are only ever passed to this fragment's own startActivityForResult
        // calls, so checking them here separates these results from any others.
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful gallery or camera result is acted on here. A null or empty resolved
        // path shows a toast instead of uploading.
        if ((requestCode == REQUEST_PICKUP_PICTURE || requestCode == REQUEST_CAPTURE_PICTURE) && resultCode == Activity.RESULT_OK) {
            String path;
            if (requestCode == REQUEST_PICKUP_PICTURE) {
                path = Util.getPath(getActivity(), data);
            } else {
                // The camera was given no output file, so only a small bitmap arrives under
                // "data". It is saved to the app's pictures folder first.
                File shot = ShareToolUtil.saveSharePic(getActivity(), (Bitmap) data.getExtras().get("data"));
                // saveSharePic returning null means the bitmap could not be saved, which leads to
                // the toast below.
                path = shot == null ? null : shot.getPath();
            }
            if (path == null || path.isEmpty()) {
                Toast.makeText(getActivity(), "无法读取图片文件", Toast.LENGTH_SHORT).show();
            } else {
                uploadCover(path);
            }
        }
    }

    public String getCoverImg(){
        return coverImgUrl;
    }

    /**
     * Unlike the upload path, this leaves iv_cover's visibility as it is and only shows the
     * container and the close button.
     */
    private void setCoverImgUrl(String coverImgUrl_) {
         coverImgUrl = coverImgUrl_;
        //显示封面
        rl_cover.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(Constants.getHttpBase(getActivity()) + coverImgUrl, iv_cover);
        iv_close.setVisibility(View.VISIBLE);
    }

    //选择或拍摄图片
    private void showSelectOrCaptureImageDialog() {

        // The ids matter: onMenuClicked treats id 0 as the gallery and any other id as the camera.
        List<DialogUtils.Menu> menus = new ArrayList<>();

        menus.add(new DialogUtils.Menu(0, "从相册选择"));

        menus.add(new DialogUtils.Menu(1, "使用相机拍照"));

        for (DialogUtils.Menu m : menus) {
            // Converts 15 dp of bottom spacing to pixels for each menu entry.
            m.bottom = DisplayUtil.dip2px(getActivity(), 15);
        }

        DialogUtils.showPopupMenuFromBottom(getActivity(), menus, new DialogUtils.BottomPopupMenuEvent() {
            @Override
            public void onMenuClicked(int position, DialogUtils.Menu menu) {
                if (menu.id == 0) {
                    // The picker starts only after permission is granted; a denial does nothing
                    // and shows no message.
                    PermissionUtils.checkStorage(getActivity(), granted -> {
                        if (granted) {
                            Intent intent;
                            // GET_CONTENT with an image MIME type lets any app that serves images
                            // answer; its Intent reaches onActivityResult for Util.getPath.
                            intent = new Intent("android.intent.action.GET_CONTENT");
                            intent.setType("image/*");
                            startActivityForResult(intent, REQUEST_PICKUP_PICTURE);
                        }
                    });

                } else {
                    PermissionUtils.checkCamera(getActivity(), granted -> {
                        if (granted) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // REQUEST_CAPTURE_PICTURE routes the result into the bitmap branch of
                            // onActivityResult.
                            startActivityForResult(intent, REQUEST_CAPTURE_PICTURE);
                        }
                    });
                }
            }
        });
    }

    /**
     * The URL goes into the arguments so that onCreateView can read it, also when the fragment is
     * recreated.
     */
    public static CoverImgFragment newInstance(String coverImgUrl){
        CoverImgFragment fragment = new CoverImgFragment();
        Bundle bundle = new Bundle();
        bundle.putString("coverImgUrl",coverImgUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view id fall through and are ignored.
        switch (v.getId()){
            case R.id.photo:
                showSelectOrCaptureImageDialog();
                break;
            case R.id.iv_close:
                // rl_cover stays visible; only the image and the close button are hidden, and
                // getCoverImg returns "" from now on.
                iv_cover.setVisibility(View.GONE);
                iv_close.setVisibility(View.GONE);
                coverImgUrl = "";
                break;
        }

    }
}
