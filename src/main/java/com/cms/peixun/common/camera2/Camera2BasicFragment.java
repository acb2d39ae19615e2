package com.cms.peixun.common.camera2;

import com.cms.peixun.common.camera2.rhcamera2.Camera2Fragment;

/**
 * The roll-call camera under the name the first roll-call dialog uses: Camera2Fragment, whose
 * capture is called tackPhoto here (TakePhotoResultListener is Camera2Fragment's).
 */
public class Camera2BasicFragment extends Camera2Fragment {

    public static Camera2BasicFragment newInstance() {
        return new Camera2BasicFragment();
    }

    public void tackPhoto() {
        capture();
    }
}
