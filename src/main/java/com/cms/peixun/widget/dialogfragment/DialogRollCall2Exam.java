/*
 * Shows a full-width dialog at the bottom of the screen that checks the user's face before an
 * exam. It embeds a camera fragment, takes a photo, encodes it as a base64 data URI and posts it
 * to the exam's user auth endpoint. When the embedded camera reports an error, the photo comes
 * from the system camera through an activity result instead. The fields status, signing and
 * isShowCamera hold the screen state, and the review_* methods redraw the views from them, so each
 * state change needs the matching review call after it. Camera callbacks pass work to MyHandler,
 * which runs the later steps on the main thread and, after a pass, calls the submit listener and
 * closes the dialog.
 */
package com.cms.peixun.widget.dialogfragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.MainProgressDialog;
import com.cms.peixun.R;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.camera2.rhcamera2.Camera2Fragment;
import com.cms.peixun.common.utils.FileUtils;
import com.cms.peixun.common.utils.LogUtil;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 考试人脸识别
 */
public class DialogRollCall2Exam extends DialogFragment implements View.OnClickListener {

    /**
     * Created in initTimer and cancelled in stopTimer. Both are set back to null after cancelling,
     * because a cancelled Timer cannot schedule again.
     */
    Timer timer;
    TimerTask timerTask;

    TextView tv_tip, tv_success_tip, tv_status, btn_takePhoto, btn_bindResignTap, btn_cancel, tv_errMessage;
    FrameLayout container_isShowCamera;
    LinearLayout ll_not_isShowCamera, ll_signing, ll_not_signing;
    ImageView iv_bindChangeTap, iv_shibie, iv_status_not_1;
    RelativeLayout rl_success;

    MainProgressDialog progressDialog;

    View view;

    String Tag = "test=DialogRollCall2";

    /**
     * Message codes read by MyHandler.handleMessage. Each one picks a step to run on the handler's
     * thread.
     */
    public int MESSAGE_auth_toserver = 100;
    public int MESSAGE_cancel = 101;
    public int MESSAGE_review_signing = 102;
    public int MESSAGE_Toast = 103;
    public int MESSAGE_takephoto_success = 104;
    public int MESSAGE_review_countDown = 105;

    private Window window;

    /**
     * True once a photo attempt has finished; review_signing uses it to choose between the signing
     * layout and the waiting layout.
     */
    boolean signing = false;
    int status = 0;//0=待签到，1=成功，-1=签到失败，-2=显示错误信息
    String errorMsg = "";

    /**
     * imagePath is the photo file on disk. imagePathBase64 is that file as a
     * "data:image/png;base64," URI and is the value sent to the server.
     */
    public String imagePath = "";
    public String imagePathBase64 = "";
    String countDown = "";

    /**
     * Switched to false after a passed check, so review_isShowCamera hides the camera container
     * and shows the result layout.
     */
    boolean isShowCamera = true;
    boolean isShowContainer = false;
    /**
     * Guard against taps that overlap: _takePhoto returns at once while this is true.
     */
    boolean isClicking = false;
    boolean isAgain = false;//是否是重拍签到
    String failtip = "";

    int examId = 0;

    private OnSubmitClickListener onSubmitClickListener;//提交成功后处理业务
    private OnCancleClickListener onCancleClickListener;
    private OnAutomaticCloseListener onAutomaticCloseListener;
    private OnCameraInitListener onCameraInitListener;//相机初始化结果监听

    /**
     * examId travels in the arguments bundle and is read back in onCreate. The four listeners are
     * set straight on the new instance, so they are not kept in the bundle and are null after the
     * system recreates the fragment.
     */
    public static DialogRollCall2Exam getInstance(int examId, OnSubmitClickListener submitClickListener,
                                                  OnCancleClickListener onCancleClickListener, OnAutomaticCloseListener onAutomaticCloseListener, OnCameraInitListener onCameraInitListener) {
        DialogRollCall2Exam dialogRollCall = new DialogRollCall2Exam();
        Bundle bundle = new Bundle();
        bundle.putInt("examId", examId);
        dialogRollCall.onSubmitClickListener = submitClickListener;
        dialogRollCall.onCancleClickListener = onCancleClickListener;
        dialogRollCall.onAutomaticCloseListener = onAutomaticCloseListener;
        dialogRollCall.onCameraInitListener = onCameraInitListener;
        dialogRollCall.setArguments(bundle);
        return dialogRollCall;
    }

    /**
     * Style and the arguments are read before super.onCreate, so the frameless dialog style
     * applies when the dialog is built.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setCancelable(true);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialog);

        Bundle bundle = getArguments();
        if (bundle != null) {
            failtip = bundle.getString("failtip");
            examId = bundle.getInt("examId");
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * The handler is created before initView because the later steps post to it. cameraContainer
     * then attaches the camera fragment into the inflated layout.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_rollcall_exam, null);
        handler = new MyHandler(this);

        initView();
        cameraContainer();
        initTimer();
        return view;
    }

    /**
     * The window exists only once the dialog is started, so the bottom gravity and full screen
     * width are set here and not in onCreateView.
     */
    @Override
    public void onStart() {
        super.onStart();

        window = getDialog().getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setWindowAnimations(R.style.bottomDialog);
        // 设置宽度屏宽、位置靠下
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels; //手机屏幕的宽度

        params.width = width;
        window.setAttributes(params);

    }

    /**
     * Makes the dialog modal: the back key, outside touches and cancel are all ignored, so it
     * closes only through dismiss calls in this class.
     */
    private void initView() {
        // Returning true for KEYCODE_BACK consumes the event. Any other key returns false and is
        // handled as usual.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        // 屏蔽返回键
                        return true;
                    default:
                        return false;
                }
            }
        });
        if (getDialog() != null){
            if (getDialog().getWindow() != null){
                getDialog().getWindow().requestFeature(STYLE_NO_TITLE);
            }
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().setCancelable(false);
        }
        tv_tip = view.findViewById(R.id.tv_tip);
        container_isShowCamera = view.findViewById(R.id.container_isShowCamera);
        ll_not_signing = view.findViewById(R.id.ll_not_signing);
        ll_signing = view.findViewById(R.id.ll_signing);
        tv_status = view.findViewById(R.id.tv_status);
        btn_bindResignTap = view.findViewById(R.id.btn_bindResignTap);
        btn_bindResignTap.setOnClickListener(this);
        iv_bindChangeTap = view.findViewById(R.id.iv_bindChangeTap);
        tv_success_tip = view.findViewById(R.id.tv_success_tip);
        rl_success = view.findViewById(R.id.rl_success);
        iv_shibie = view.findViewById(R.id.iv_shibie);
        btn_takePhoto = view.findViewById(R.id.btn_takePhoto);
        btn_takePhoto.setOnClickListener(this);
        btn_cancel = view.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);
        progressDialog = new MainProgressDialog(getActivity());

        ll_not_isShowCamera = view.findViewById(R.id.ll_not_isShowCamera);
        iv_status_not_1 = view.findViewById(R.id.iv_status_not_1);

        // Called after the status views are bound, because init redraws them. tv_errMessage is
        // bound afterwards because init does not touch it.
        observer(true);

        tv_errMessage = view.findViewById(R.id.tv_errMessage);
    }

    Camera2Fragment camera2Fragment = null;
    private FragmentManager fm;//fragment批量嵌套转场，用fragmentmanager。

    /**
     * With true it resets state and shows the dialog. With false it stops the timer and closes the
     * dialog through hide.
     */
    private void observer(boolean isShowContainer) {
        if (isShowContainer) {
            init();
            show();
        } else {
            stopTimer();
            hide();
        }
    }

    MyHandler handler;

    /**
     * Resets to the waiting state (status 0, no error, not signing) and redraws the status,
     * signing and title views in that order.
     */
    private void init() {
        stopTimer();
        status = 0;
        errorMsg = "";
        signing = false;
        review_status();
        review_signing();
        review_signtype();
    }

    /**
     * Reuses any existing timer and task, and only makes new ones when stopTimer has cleared them.
     */
    private void initTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                }
            };
        }
        // The task first runs one second after scheduling, then once every second.
        timer.schedule(timerTask, 1000, 1000);

    }

    private void hide() {
        isShowContainer = false;
        review_isShowContainer();
    }

    /**
     * Safe to call repeatedly: the null checks skip work that is already done, and the cleared
     * fields let initTimer start again.
     */
    public void stopTimer() {
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        timerTask = null;
        timer = null;
    }

    /**
     * Shows the progress dialog and stops the timer while the check runs. On a pass, the existing
     * flow hands the close-out to MyHandler after two seconds.
     */
    private void _faceVerify() {
        progressDialog.setMsg("正在点名...");
        progressDialog.show();
        stopTimer();
        // examId comes from the arguments. For example, examId 42 gives
        // /api/electricity/exam/42/user/auth.
        String subUrl = "/api/electricity/exam/" + examId + "/user/auth";

        HashMap<String, String> params = new HashMap<>();
        // Sends the data URI built in _takePhoto or onActivityResult under the key authImgUrl.
        params.put("authImgUrl", imagePathBase64);

        new NetManager(getActivity()).post("", subUrl, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = JSON.parseObject(response.body());
                    int responseCode = jsonObject.getInteger("code");

                    // A code above zero counts as passed, and the camera area is swapped for the
                    // result view; two seconds later the submit listener runs and the dialog
                    // closes. On failure both image fields are cleared, so the next attempt
                    // needs a new photo, and the server's msg is shown. A body that is not JSON or
                    // has no integer code ends in the catch block, which fails as onError does.
                    progressDialog.dismiss();
                    if (responseCode > 0) {
                        status = 1;
                        review_status();
                        isShowCamera = false;
                        review_isShowCamera();
                        tv_errMessage.setVisibility(View.GONE);
                        handler.sendEmptyMessageDelayed(MESSAGE_auth_toserver, 2000);
                    } else {
                        status = -1;
                        review_status();
                        imagePathBase64 = "";
                        imagePath = "";
                        errorMsg = jsonObject.getString("msg");
                        tv_errMessage.setVisibility(View.VISIBLE);
                        tv_errMessage.setText(errorMsg);

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    onError(response);
                }
            }

            // Network failures and unreadable bodies land here. The status drops to -1, so
            // review_status shows the retake button, and imagePath is cleared so a new photo is
            // needed.
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                LogUtil.e(Tag, "Rollcall :_faceVerify  onError " + response.body());
                progressDialog.dismiss();
                errorMsg = "拍照失败，请重新拍照后再试！";
                status = -1;
                review_status();
                imagePath = "";
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });

    }

    /**
     * Writes the countdown text into the capture button. The status line changes only while
     * waiting (status 0), so a result message is not overwritten.
     */
    private void review_countDown(String desc) {
        btn_takePhoto.setText("接受点名(" + desc + ")");
        if (status == 0) {
            tv_status.setText("正在点名..." + "(" + desc + ")");
        }
        btn_bindResignTap.setText("重新点名");
    }


    /**
     * When signing, the signing layout replaces the waiting one. The retake button shows only
     * after the camera area has been swapped out.
     */
    private void review_signing() {
        if (signing) {
            ll_signing.setVisibility(View.VISIBLE);
            ll_not_signing.setVisibility(View.GONE);
            if (!isShowCamera) {
                btn_bindResignTap.setVisibility(View.VISIBLE);
            } else {
                btn_bindResignTap.setVisibility(View.GONE);
            }
        } else {
            ll_signing.setVisibility(View.GONE);
            ll_not_signing.setVisibility(View.VISIBLE);
            review_status();
        }
    }

    /**
     * Drives the status views from status. 1 shows the success block. 0 and -2 hide the retake
     * button and set the status text. -1 shows the retake button labelled for another roll call.
     */
    private void review_status() {
        if (status == 1) {
            iv_status_not_1.setVisibility(View.GONE);
            tv_status.setVisibility(View.GONE);
            btn_bindResignTap.setVisibility(View.GONE);
            rl_success.setVisibility(View.VISIBLE);
        } else {
            iv_status_not_1.setVisibility(View.VISIBLE);
            tv_status.setVisibility(View.GONE);
            // -1 is left out here so that the final else can show the retake button.
            if(status == 0 || status == -2){
                btn_bindResignTap.setVisibility(View.GONE);
            }

            if (status == 0) {
                tv_status.setText("正在点名..." + countDown);
            } else if (status == -2) {//直接显示错误信息
                tv_status.setText(errorMsg + "(2秒后自动关闭)!");
            } else {
                btn_bindResignTap.setVisibility(View.VISIBLE);
                btn_bindResignTap.setText("重新点名");
            }
        }
    }

    private void review_signtype() {
        tv_tip.setText("答题前人脸识别核验");
        tv_tip.setTextColor(getActivity().getResources().getColor(R.color.black));
    }

    /**
     * True shows the dialog again through the fragment manager, and false dismisses it.
     */
    private void review_isShowContainer() {
        if (isShowContainer) {
            show(getFragmentManager(), "");
        } else {
            dismiss();
        }
    }

    /**
     * The camera container and the result layout are exclusive: exactly one is visible.
     */
    private void review_isShowCamera() {
        if (isShowCamera) {
            container_isShowCamera.setVisibility(View.VISIBLE);
            ll_not_isShowCamera.setVisibility(View.GONE);
        } else {
            container_isShowCamera.setVisibility(View.GONE);
            ll_not_isShowCamera.setVisibility(View.VISIBLE);
        }
    }

    private void show() {
    }

    /**
     * Reuses the fragment and manager when they already exist. executePendingTransactions attaches
     * the camera fragment at once, before the init listener is set on it.
     */
    private void cameraContainer() {
        if (camera2Fragment == null) {
            camera2Fragment = Camera2Fragment.newInstance();
        }
        if (fm == null) {
            fm = getChildFragmentManager();
        }
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.container_isShowCamera, camera2Fragment);
        transaction.commitAllowingStateLoss();
        //调用它可以立即刷新
        fm.executePendingTransactions();
        // A result of 0 counts as success. Any other value, for example -1, stops the timer and
        // closes the dialog after the listener hears about it.
        camera2Fragment.setCameraInitResultListener(new Camera2Fragment.CameraInitResultListener() {
            @Override
            public void initResultListener(int result) {
                if (onCameraInitListener != null) {
                    onCameraInitListener.init(result);
                }
                if (result != 0) {
                    //相机初始化失败
                    stopTimer();
                    dismiss();
                }
            }
        });
    }

    /**
     * The listener is set again on each call, so the most recent capture request decides how the
     * photo is handled.
     */
    public void _takePhoto() {
        if (isClicking) {
            return;
        }
        isClicking = true;

        camera2Fragment.setTackPhotoResultListener(new Camera2Fragment.TakePhotoResultListener() {
            @Override
            public void takePhotoListener(File photofile) {
                if (photofile != null && photofile.exists()) {
                    imagePath = photofile.getAbsolutePath();

                    // The file is encoded here, on the capture callback, so the base64 string is
                    // ready before _faceVerify runs.
                    imagePathBase64 = "data:image/png;base64," + Util.imageToBase64(imagePath);

                    //拍摄照片成功
                    signing = true;


                    // Passing through the handler keeps the view updates on the thread that
                    // created it in onCreateView. The 100 ms step shows the signing layout, and
                    // the 300 ms step then starts verification.
                    handler.sendEmptyMessageDelayed(MESSAGE_review_signing, 100);
                    handler.sendEmptyMessageDelayed(MESSAGE_takephoto_success, 300);
                } else {

                    // No usable file: isClicking is reset so the button works again, and the toast
                    // is sent to the handler with its text in the "toast" bundle key.
                    signing = true;
                    status = -1;
                    isClicking = false;
                    Message message = Message.obtain();
                    message.what = MESSAGE_Toast;
                    Bundle bundle = new Bundle();
                    bundle.putString("toast", "拍摄照片失败，请重试！");
                    message.setData(bundle);
                    handler.sendMessage(message);

                }

            }

            @Override
            public void takePhotoErr(String msg) {
                _takingPictures();

            }
        });
        camera2Fragment.capture();
    }

    /**
     * Only the first denied permission is handled. When the system will no longer show its own
     * prompt, an alert offers to open this app's settings page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                //若用户选择了不再提示，则弹出Dialog，引导用户手动授权
                if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i])) {
                    new AlertDialog.Builder(getActivity()).setMessage("\r\n获取相关权限失败:xxxxxx,将导致部分功能无法正常使用，需要到设置页面手动授权")
                            .setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getActivity().getApplicationContext().getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(getActivity(), "权限获取失败", Toast.LENGTH_SHORT).show();
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {

                        }
                    }).show();
                }
                // Stops after the first denial so that at most one alert appears.
                break;
            }

        }
    }

    /**
     * With isAgain set, it clears the flag and the photo and goes straight to the system camera.
     * Otherwise it asks the embedded camera for a new capture.
     */
    public void bindResignTap() {
        LogUtil.e(Tag, "重新点名");
        if (isAgain) {
            isAgain = false;
            imagePath = "";
            _takingPictures();
            return;
        }

        _takePhoto();

        // These resets run right after the capture request. The screen returns to the waiting
        // state (status 0), and the next tap is no longer blocked by isClicking.
        isClicking = false;
        signing = false;
        errorMsg = "";
        status = 0;
        imagePath = "";
        review_status();
        review_signing();
    }

    /**
     * Request code that onActivityResult matches to recognise results from _takingPictures.
     */
    static int REQUEST_TAKE_PHOTO_CODE = 10000;

    Uri mImageUri = null;

    /**
     * Only REQUEST_TAKE_PHOTO_CODE is handled. On RESULT_OK, imagePath already names the file the
     * camera wrote through EXTRA_OUTPUT.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_TAKE_PHOTO_CODE) {
            if (resultCode == getActivity().RESULT_OK) {
                try {
                    LogUtil.e(Tag, "拍摄照片成功");
                    // An exception while encoding or verifying is only printed, so the dialog
                    // stays in its current state.
                    imagePathBase64 = "data:image/png;base64," + Util.imageToBase64(imagePath);
                    signing = true;
                    review_signing();
                    _faceVerify();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // A cancelled or failed capture clears the path and shows the -1 state with the
                // retake button. signing is set so that the signing layout shows.
                imagePath = "";
                LogUtil.e(Tag, "拍摄照片失败，请重试！");
                errorMsg = "拍摄照片失败，请重试！";
                status = -1;
                review_status();
                signing = true;
                review_signing();
                isClicking = false;
            }
        }

    }

    /**
     * Does nothing when no camera app can handle the intent or the image file cannot be created.
     * In those cases no result ever arrives.
     */
    private void _takingPictures() {
        LogUtil.e(Tag, "调系统相机");
        //调用系统相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {

            File imgFile = FileUtils.createRollCallImageFile(getActivity());//创建用来保存照片的文件
            if (imgFile != null) {
                imagePath = imgFile.getAbsolutePath();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mImageUri = FileProvider.getUriForFile(getContext(), "com.cms.peixun.fileprovider", imgFile);
                } else {
                    mImageUri = Uri.fromFile(imgFile);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
                startActivityForResult(intent, REQUEST_TAKE_PHOTO_CODE);

            }
        }
    }

    /**
     * Leaves the signing layout and redraws the waiting layout with the current status.
     */
    private void bindCloseTap() {
        signing = false;
        review_signing();
    }

    /**
     * Routes the three buttons by view id. Cancel dismisses the dialog without calling the cancel
     * listener.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_takePhoto) {
            _takePhoto();
        } else if (id == R.id.btn_cancel) {
            dismiss();
        } else if (id == R.id.btn_bindResignTap) {
            bindResignTap();
        }
    }

    /**
     * Holds the fragment through a WeakReference so that queued messages do not keep the dialog
     * alive. The steps it runs call this dialog's own fields and methods.
     */
    class MyHandler extends Handler {
        private final WeakReference<Fragment> myFragment;

        public MyHandler(Fragment fragment) {
            myFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (myFragment == null) return;
            // Sent two seconds after a passed check. It tells the submit listener first, then
            // closes the dialog.
            if (msg.what == MESSAGE_auth_toserver) {
                if (onSubmitClickListener != null) {
                    onSubmitClickListener.onSubmitClick();
                }
                dismiss();
            } else if (msg.what == MESSAGE_cancel) {
                if (onCancleClickListener != null) {
                    onCancleClickListener.onCancleClick();
                }
                dismiss();
            } else if (msg.what == MESSAGE_review_signing) {
                review_signing();
            } else if (msg.what == MESSAGE_Toast) {

                Bundle bundle = msg.getData();
                if (bundle == null) {
                    return;
                }
                String msg_str = bundle.getString("toast");
                if (!TextUtils.isEmpty(msg_str)) {
                    Toast.makeText(getActivity(), msg_str, Toast.LENGTH_LONG).show();
                }

            } else if (msg.what == MESSAGE_takephoto_success) {
                signing = true;
                review_signing();
                _faceVerify();
            } else if (msg.what == MESSAGE_review_countDown) {
                Bundle bundle = msg.getData();
                if (bundle == null) {
                    return;
                }
                String countDownText = bundle.getString("countDown");

                review_countDown(countDownText);

            }
        }
    }

    /**
     * Called once the face check has passed, just before the dialog closes.
     */
    public interface OnSubmitClickListener {
        void onSubmitClick();
    }

    public interface OnCancleClickListener {
        void onCancleClick();
    }

    public interface OnAutomaticCloseListener {
        void onCloseListener();
    }

    /**
     * Receives the camera fragment's init result as is. cameraContainer treats 0 as success.
     */
    public interface OnCameraInitListener {
        void init(int result);
    }

}
