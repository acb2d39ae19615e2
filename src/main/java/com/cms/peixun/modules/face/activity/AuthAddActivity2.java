/*
 * Shows a live camera preview and returns one captured photo to the calling screen. initView finds
 * the title bar, the bottom panel and the save button, then cameraContainer puts a Camera2Fragment
 * into the camera container. Clicking save_pic calls _takePhoto, which registers a result listener
 * on that fragment and then asks it to capture. When a file comes back that exists, its absolute
 * path goes back under the "FACE_BITMAP_PATH" extra with RESULT_OK and the activity finishes.
 */
package com.cms.peixun.modules.face.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.common.camera2.rhcamera2.Camera2Fragment;
import com.cms.peixun.widget.TitleBarView;

import java.io.File;

public class AuthAddActivity2 extends BaseFragmentActivity implements View.OnClickListener {
    private Context context;
    private RelativeLayout homecamera_bottom_relative;
    /**
     * Stays empty until a capture yields an existing file; then it holds that file's absolute
     * path, which is also what the result intent carries.
     */
    public String imagePath = "";
    public String imagePathBase64 = "";
    Button save_pic;
    TitleBarView titleBarView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_add2);
        this.context = this;
        initView();
        initData();
    }
    // ***********************************************************************照相****************************************************************************
    private FragmentManager fm;
    Camera2Fragment camera2Fragment = null;
    private void cameraContainer() {
        if (camera2Fragment == null)
            camera2Fragment = Camera2Fragment.newInstance();
        if (fm == null)
            fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.container_camera, camera2Fragment);
        transaction.commit();
        // Runs the committed replace at once instead of later, so the fragment is already in the
        // container before its listener is set or any capture is asked for.
        fm.executePendingTransactions();
        camera2Fragment.setCameraInitResultListener(new Camera2Fragment.CameraInitResultListener() {
            @Override
            public void initResultListener(int optimumPreviewWidth) {
            }
        });
    }

    /**
     * Guards against a second capture while one is in progress. It is cleared only on the failure
     * paths; after a success the activity finishes, so the flag stays true.
     */
    boolean isClicking = false;
    /*
     * 拍照
     */
    public void _takePhoto() {
        if (isClicking) {
            return;
        }
        isClicking = true;
        // The listener is set before capture() so the callback for this capture reaches it.
        camera2Fragment.setTackPhotoResultListener(new Camera2Fragment.TakePhotoResultListener() {

            @Override
            public void takePhotoListener(File path) {
                // Success is a file that is not null and exists; anything else clears the guard so
                // the user can press save again.
                if (path != null && path.exists()) {
                    imagePath = path.getAbsolutePath();
                    Intent intent = new Intent();
                    intent.putExtra("FACE_BITMAP_PATH", imagePath);
                    setResult(RESULT_OK, intent);
                    finish();

                } else {

                    isClicking = false;

                }
            }

            @Override
            public void takePhotoErr(String errMsg) {
                isClicking = false;
            }
        });
        camera2Fragment.capture();
    }
    /* 创建界面 */
    private void initView() {
        titleBarView = (TitleBarView) findViewById(R.id.title_bar);
        // bringToFront moves the view to the end of its parent's child order, so it draws over the
        // sibling views drawn before it.
        titleBarView.bringToFront();
        // 底部界面
        homecamera_bottom_relative = (RelativeLayout) findViewById(R.id.homecamera_bottom_relative);
        homecamera_bottom_relative.bringToFront();

        save_pic = (Button) findViewById(R.id.save_pic);
        save_pic.setOnClickListener(this);

        // 启动相机拍照界面
        cameraContainer();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.save_pic) {
            _takePhoto();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /* 初始化数据 */
    private void initData() {

    }
}
