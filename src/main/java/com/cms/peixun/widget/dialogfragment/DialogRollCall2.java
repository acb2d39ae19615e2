/*
 * Runs a timed roll-call dialog: the user can accept by taking a face photo, refuse, or let a
 * countdown close the dialog. getInstance packs the call parameters into arguments, which onCreate
 * reads back. onCreateView then builds the views, embeds a Camera2BasicFragment and starts a
 * one-second Timer. The timer posts ticks to MyHandler, which updates the labels on the main
 * thread. A captured photo becomes a base64 data URI and goes to the face-verify endpoint, then to
 * the plan-verify endpoint. The status, errorMsg and isClicking fields carry state between these
 * asynchronous callbacks, and the success or cancel listener fires two seconds after the outcome
 * is known.
 */
package com.cms.peixun.widget.dialogfragment;

import android.app.Activity;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.camera2.Camera2BasicFragment;
import com.cms.peixun.common.utils.FileUtils;
import com.cms.peixun.common.utils.LogUtil;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.tasks.auth.Auth;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.https.HttpsUtils;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import pl.droidsonroids.gif.GifImageView;

/**
 * 新的弹框点名界面
 */
public class DialogRollCall2 extends DialogFragment implements View.OnClickListener{
    /**
     * Log tag for every LogUtil call here except the one in MyHandler.handleMessage, which uses
     * its own literal.
     */
    String Tag = "test=DialogRollCall2";
    FrameLayout container_isShowCamera;
    LinearLayout ll_not_signing,ll_signing,ll_val_notplay,ll_val_play,ll_val_type0,ll_val;
    GifImageView gif_val_play;
    ImageView iv_bindChangeTap,iv_val,iv_shibie,iv_status_not_1;
    RelativeLayout rl_success;
    LinearLayout ll_val_type1;
    TextView tv_status,tv_failtip,tv_input_tip,tv_success_tip,tv_signtype;
    EditText et_input_val;
    View view;
    Button btn_takePhoto,btn_refusedPhoto,btn_bindResignTap;
    boolean isShowContainer = false;
    boolean signing = false;//识别中
    /**
     * Values used below: 0 means waiting or in progress, 1 means plan verification succeeded, -1
     * means a retryable failure that shows the retry button, and -2 means plan verification was
     * refused and the dialog is about to close.
     */
    int status = 0; //这个表示识别状态
    String errorMsg = ""; //出错时,错误信息
    String imagePath = ""; //项目拍照后图片地址
    String imagePathBase64 = ""; //项目拍照后图片的base64
    MainProgressDialog progressDialog;
    String countDown = "";
    MyHandler handler;
    boolean passive = false;
    boolean isShowCamera = false; //是否显示相机界面
    LinearLayout ll_not_isShowCamera;
    private FragmentManager fm;
    boolean cameraInited = false;
    boolean authCamera = false; //是否授权
    int type = 0;
    String path = "";
    String userCode = ""; //验证码
    boolean isVal = false; //是否显示验证码界面
    /**
     * Re-entry guard set by _takePhoto and refusedPhoto so repeated taps do not start a second
     * capture or request. Every path that ends a capture or request without closing must reset it
     * to false, or the buttons stop responding.
     */
    boolean isClicking = false;
    boolean isAgain = false; //是否是重新识别
    TimerTask timerTask;
    Timer timer;
    /**
     * Seconds left on the countdown. The 120 default is replaced in onCreate by the "maxtime"
     * argument, and Bundle.getInt yields 0 when that key is absent.
     */
    int maxtime = 2 * 60;
    boolean isPlay;
    String failtip = ""; //点名失败的原因
    int signtype = 0;
    /**
     * Request code that links _takingPictures' system-camera launch to the branch in
     * onActivityResult.
     */
    static int REQUEST_TAKE_PHOTO_CODE = 10000;
    boolean showRollCall = false;
    /**
     * The three callbacks are set directly on the instance by getInstance rather than passed
     * through the arguments bundle.
     */
    private OnSubmitClickListener onSubmitClickListener;
    private OnCancleClickListener onCancleClickListener;
    private OnAutomaticCloseListener onAutomaticCloseListener;
    int planId;
    String sign = "";
    String groupid = "";
    String timestamp = "";
    String args = "";
    String vcode = "";

    public interface OnSubmitClickListener {
        /**
         * Receives the signtype passed in at creation, after a successful verification.
         */
        void onSubmitClick(int signtype);
    }
    public interface OnCancleClickListener {
        /**
         * Called when verification fails or the user refuses, just before the dialog dismisses
         * itself.
         */
        void onCancleClick();
    }

    //倒计时结束自动关闭界面时回调
    public interface OnAutomaticCloseListener {
        void onCloseListener();
    }

    /**
     * Factory method. The nine scalar values go into the arguments bundle under the same keys
     * onCreate reads back. The listeners are assigned to fields before the fragment is shown.
     */
    public static DialogRollCall2 getInstance(String sign, String groupid, String timestamp, String args, int maxtime, String failtip, int signtype, int planId, String vcode, OnSubmitClickListener onSubmitClickListener, OnCancleClickListener onCancleClickListener, OnAutomaticCloseListener onAutomaticCloseListener) {
        DialogRollCall2 fragment = new DialogRollCall2();
        Bundle bundle = new Bundle();
        bundle.putString("sign", sign);
        bundle.putString("groupid", groupid);
        bundle.putString("timestamp", timestamp);
        bundle.putString("args", args);
        bundle.putInt("maxtime", maxtime);
        bundle.putString("failtip", failtip);
        bundle.putInt("signtype", signtype);
        bundle.putInt("planId", planId);
        bundle.putString("vcode", vcode);
        fragment.onSubmitClickListener = onSubmitClickListener;
        fragment.onCancleClickListener = onCancleClickListener;
        fragment.onAutomaticCloseListener = onAutomaticCloseListener;
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The dialog-level setCancelable(false) in initView later overrides this for the Dialog
        // instance itself.
        setCancelable(true);//是否可取消

        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialog);
        // Missing string keys leave the fields null rather than "", so later TextUtils.isEmpty
        // checks treat a missing value as empty.
        Bundle bundle = getArguments();
        if (bundle != null) {
            sign = bundle.getString("sign");
            groupid = bundle.getString("groupid");
            timestamp = bundle.getString("timestamp");
            args = bundle.getString("args");
            maxtime = bundle.getInt("maxtime");
            failtip = bundle.getString("failtip");
            signtype = bundle.getInt("signtype");
            planId = bundle.getInt("planId");
            vcode = bundle.getString("vcode");
        }
        LogUtil.e(Tag,"onCreate");
        LogUtil.e(Tag,sign);
        LogUtil.e(Tag,groupid);
        LogUtil.e(Tag,timestamp);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, so the dialog window supplies the size. The
        // STYLE_NO_FRAME and CustomDialog style set in onCreate control the frame.
        view=inflater.inflate(R.layout.layout_rollcall_pop,null);  //绑定布局文件
        // The handler must exist before initView and initTimer, because timer ticks and camera
        // callbacks post through it.
        handler = new MyHandler(this);
        initView();
        cameraContainer();
        initTimer();
        // Restarts the timer from the current maxtime. Because initTimer already scheduled a task,
        // CountDown first cancels it, so only one task ticks. With maxtime 0 the first tick drops
        // it to -1 and closes the dialog after about one second.
        CountDown(maxtime);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Cancels the timer so no tick runs against views that are about to be released.
        stopTimer();
        super.onDestroyView();
    }

    private void initView() {
        //当点击返回键时的监听
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming the back key keeps the roll call open. The user can leave only through
                // the accept, refuse or timeout paths.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;  //这个 return 一定要设置成 true, 才不会让这个弹层自动消失了
                }
                return false;
            }
        });

        //没有标题
        if (getDialog() != null) {
            if (getDialog().getWindow() != null) {
                // requestFeature only takes effect before the window content is set.
                getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE); //去除标题
            }
            // Together with the back-key listener above, this leaves no touch or key path that
            // closes the dialog.
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().setCancelable(false);
        }

        container_isShowCamera = (FrameLayout) view.findViewById(R.id.container_isShowCamera);

        ll_not_signing = (LinearLayout) view.findViewById(R.id.ll_not_signing);

        ll_signing = (LinearLayout) view.findViewById(R.id.ll_signing);

        //正在点名
        tv_status = (TextView) view.findViewById(R.id.tv_status);

        //点名失败时，重新点名
        btn_bindResignTap = (Button) view.findViewById(R.id.btn_bindResignTap);
        btn_bindResignTap.setOnClickListener(this);

        //点名失败的提示
        tv_failtip = (TextView) view.findViewById(R.id.tv_failtip);

        //验证码
        et_input_val = (EditText) view.findViewById(R.id.et_input_val);
        gif_val_play = (GifImageView) view.findViewById(R.id.gif_val_play);
        ll_val_play = (LinearLayout) view.findViewById(R.id.ll_val_play);
        ll_val_notplay = (LinearLayout) view.findViewById(R.id.ll_val_notplay);
        ll_val_notplay.setOnClickListener(this);
        ll_val_type0 = (LinearLayout) view.findViewById(R.id.ll_val_type0);
        iv_bindChangeTap = (ImageView) view.findViewById(R.id.iv_bindChangeTap);
        iv_val = (ImageView) view.findViewById(R.id.iv_val);

        ll_val_type1 = (LinearLayout) view.findViewById(R.id.ll_val_type1);

        //成功（绿色界面）
        tv_input_tip = (TextView) view.findViewById(R.id.tv_input_tip);
        ll_val = (LinearLayout) view.findViewById(R.id.ll_val);
        tv_success_tip = (TextView) view.findViewById(R.id.tv_success_tip);
        rl_success = (RelativeLayout) view.findViewById(R.id.rl_success);
        iv_shibie = (ImageView)view.findViewById(R.id.iv_shibie);
        tv_signtype = (TextView) view.findViewById(R.id.tv_signtype);

        //未识别相片
        btn_takePhoto = view.findViewById(R.id.btn_takePhoto);
        btn_takePhoto.setOnClickListener(this);
        btn_refusedPhoto = view.findViewById(R.id.btn_refusedPhoto);
        btn_refusedPhoto.setOnClickListener(this);

        // One progress dialog is shared by the face-verify, plan-verify and refuse requests. Each
        // of them sets its own message before showing it.
        progressDialog = new MainProgressDialog(getActivity());
        ll_not_isShowCamera = (LinearLayout) view.findViewById(R.id.ll_not_isShowCamera);
        iv_status_not_1 = (ImageView) view.findViewById(R.id.iv_status_not_1);
        // Always called with true here, so the dialog starts in the reset state with status 0.
        observer(true);
    }

    /**
     * A true argument resets and redraws the state; false stops the countdown and dismisses the
     * dialog through hide.
     */
    private void observer(boolean showRollCall) {
        if (showRollCall) {
            init();
            show();
        } else {
            stopTimer();
            hide();
        }
    }

    /**
     * Stops any running timer and resets status, errorMsg and signing before redrawing. Every view
     * used by review_status must therefore already be bound, which is why initView calls this
     * last.
     */
    private void init() {
        stopTimer();
        status = 0;
        errorMsg = "";
        signing = false;
        review_status();
        review_signing();
        review_vcode();
    }

    /**
     * A fired or cancelled Timer or TimerTask cannot be scheduled again. That is why stopTimer
     * nulls both references and this method builds fresh ones when they are null. The task runs on
     * the Timer's background thread, first after 1000 ms and then every 1000 ms.
     */
    private void initTimer(){
        if(timer==null){
            timer =new Timer();
        }
        if(timerTask==null){
            // Each tick decrements maxtime and formats the remaining seconds. For example, 120
            // becomes 119, giving "119秒". The tick passes the text to the UI thread through
            // MESSAGE_review_countDown and also stores it in countDown for review_status.
            timerTask =new TimerTask() {
                @Override
                public void run() {
                    maxtime--;
                    String countDown = maxtime +"秒";
                    DialogRollCall2.this.countDown = countDown;
                    Message message = Message.obtain();
                    message.what=MESSAGE_review_countDown;
                    Bundle bundle = new Bundle();
                    bundle.putString("countDown",countDown);
                    message.setData(bundle);
                    handler.sendMessage(message);
                    LogUtil.i(Tag,"max==="+maxtime);
                    // Timeout path, the same steps as the negative branch of CountDown. It reports
                    // the delay through Auth.authDelay with the same parameters, clears the
                    // verification code, fires the automatic-close listener and dismisses the
                    // dialog.
                    if(maxtime<=0){
                        LogUtil.i(Tag,"两分钟倒计时完了，点名页面关闭");
                        isClicking = false;
                        stopTimer();
                        Auth.authDelay(getActivity(),groupid,sign,timestamp,args);
                        vcode = "";
                        isVal = false;
                        review_isVal();
                        if(onAutomaticCloseListener!=null){
                            onAutomaticCloseListener.onCloseListener();
                        }
                        dismiss();
                    }
                }
            };
        }

        //delay是delay多长时间后开始执行  period是每间隔多长时间执行一次
        timer.schedule(timerTask, 1000, 1000);
    }

    private void show(){

    }

    /**
     * Clearing isShowContainer makes review_isShowContainer dismiss the dialog.
     */
    private void hide(){
        isShowContainer = false;
        review_isShowContainer();
    }

    /**
     * 取消并清空定时任务
     */
    private void stopTimer(){
        // Both objects are cancelled and then dropped, so the next initTimer creates new ones.
        // Calling this when nothing is scheduled is a no-op.
        if (timerTask!=null) {
            timerTask.cancel();
        }
        if (timer!=null) {
            timer.cancel();
        }
        timerTask=null;
        timer =null;
    }

    /**
     * Picks the code display from the parity of type. An even value such as 4 becomes 0. An odd
     * value such as 3 becomes 1 and turns vcode into a PNG data URI in path.
     */
    private void decode64(){
        if(type%2==0){
            type=0;
        }else{
            type=1;
            path ="data:image/png;base64,"+vcode;
        }
        isVal =true;
        review_isVal();
        review_val_type();
        review_val_path();
    }
    private void review_val_type() {

    }
    private void review_val_path() {

    }

    /**
     * First verification step. It pauses the countdown, obtains an authority cookie, posts the
     * photo and codes to the face endpoint, and continues to _planVerify only when the face check
     * passes. Every failure branch restarts the countdown from the remaining seconds, or stops the
     * progress dialog, and sets status to -1 so the retry button appears.
     */
    private void _faceVerify() {
        LogUtil.e(Tag, "Rollcall :_faceVerify");
        LogUtil.e(Tag,sign);
        LogUtil.e(Tag, groupid);
        LogUtil.e(Tag, timestamp);
        progressDialog.setMsg("正在点名...");
        progressDialog.show();
        // The countdown is paused while the request runs, so network time does not use up the
        // remaining seconds.
        stopTimer();
        NetManager netManager = new NetManager(getActivity());
        String host = SharedPreferencesUtils.getInstance(getActivity()).getParam("HOST", "");
        String port = SharedPreferencesUtils.getInstance(getActivity()).getParam("HTTP_PORT", "80");
        String verifyApi = "/face/api/face/person/verify";
        // Host and port come from shared preferences, with the port defaulting to "80". The URL is
        // used only to scope the cookie, because facePost receives the bare path.
        String url = "http://" + host + ":" + port + verifyApi;
        netManager.getAuthority(new NetManager.OnGetAuthorityListener() {
            @Override
            public void onGetAuthority(String cookie) {
                // When a cookie is returned, it is stored in OkGo's cookie store for this host
                // under the name "mosoa", with its domain normalised by getDomain. The following
                // request then carries it.
                if (cookie != null) {
                    HttpUrl httpUrl = HttpUrl.parse(url);
                    String httpUrlDomain = getDomain(httpUrl.host());
                    Cookie c = new Cookie.Builder()
                            .name("mosoa")
                            .value(cookie)
                            .domain(httpUrlDomain)
                            .build();
                    OkGo.getInstance().getCookieJar().getCookieStore().saveCookie(httpUrl, c);
                }
                HttpsUtils.getSslSocketFactory();


                // imagePathBase64 already includes the data URI prefix. userCode is the text the
                // user typed, and vcode is not sent itself.
                HashMap map = new HashMap();
                map.put("sign", sign);
                map.put("groupId", groupid);
                map.put("timestamp", timestamp);
                map.put("image", imagePathBase64);
                map.put("args", args);
                map.put("vcode", userCode);

                netManager.facePost("", verifyApi, map,
                        new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                try {
                                    LogUtil.e(Tag, "Rollcall :_faceVerify  " + response.body());
                                    JSONObject json = JSON.parseObject(response.body());
                                    // Unboxing a missing "code" or "result" throws
                                    // NullPointerException, which the catch below turns into the
                                    // onError path.
                                    int code = json.getInteger("code");
                                    boolean result = json.getBoolean("result");
                                    // Both conditions must hold. For example, code 0 with result
                                    // false still counts as a failure.
                                    if (code == 0 && result) {
                                        _planVerify();
                                    } else {
                                        progressDialog.dismiss();
                                        // Resumes the countdown only if time remains.
                                        if(maxtime>0){
                                            CountDown(maxtime);
                                        }
                                        String msg = json.getString("msg");
                                        // When the server says the user is not in this person
                                        // library and a plan id exists, addperson enrols the user.
                                        // The message shown is replaced with a generic retry
                                        // prompt.
                                        if(msg.equals("您不在该人员库中")&&planId>0){
                                            addperson();
                                            msg = "点名认证失败，请重试";
                                        }
                                        // Code -100 clears the typed code, and any other failure
                                        // clears vcode. Clearing vcode means later captures skip
                                        // the code requirement in takePhoto and _takePhoto.
                                        if(code==-100){
                                            userCode = "";
                                        }else{
                                            vcode = "";
                                        }
                                        // After a failure, both image fields are cleared so the
                                        // next attempt starts a fresh capture rather than
                                        // resending the old photo.
                                        status =-1;
                                        errorMsg = msg;
                                        review_status();
                                        review_vcode();
                                        review_userCode();
                                        imagePathBase64 = "";
                                        imagePath = "";
                                    }
                                } catch (Exception e) {
                                    // Parse failures, including a null "msg" on the equals call,
                                    // are treated the same as a network error.
                                    e.printStackTrace();
                                    onError(response);
                                }
                            }

                            @Override
                            public void onError(Response<String> response) {
                                super.onError(response);
                                LogUtil.e(Tag, "Rollcall :_faceVerify  onError " + response.body());
                                progressDialog.dismiss();
                                if(maxtime>0){
                                    CountDown(maxtime);
                                }
                                // This branch does not clear imagePathBase64, only imagePath.
                                errorMsg = "拍照失败，请重新拍照后再试！";
                                status =-1;
                                review_status();
                                imagePath = "";
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                            }
                        });
            }

            @Override
            public void onErr(String errmsg) {
                LogUtil.e(Tag, "Rollcall :_faceVerify err " + errmsg);
                progressDialog.dismiss();
                // This branch leaves the countdown paused: it neither calls CountDown nor restarts
                // the timer.
                errorMsg = "点名失败，请重试！";
                status =-1;
                review_status();
                imagePathBase64 = "";
                imagePath = "";
                isClicking = false;
            }
        });
    }

    /**
     * Restarts the countdown from the current maxtime when it is zero or more. A negative value
     * takes the same timeout-close path as the timer task.
     */
    private void CountDown(int max) {
        // Cancelling before initTimer ensures exactly one scheduled task, because initTimer reuses
        // existing objects.
        if(max>=0) {
            stopTimer();
            initTimer();
        }else{
            LogUtil.i(Tag,"两分钟倒计时完了，点名页面关闭");
            isClicking = false;
            stopTimer();
            Auth.authDelay(getActivity(),groupid,sign,timestamp,args);
            vcode = "";
            isVal = false;
            review_isVal();
            if(onAutomaticCloseListener!=null){
                onAutomaticCloseListener.onCloseListener();
            }
            dismiss();
        }
    }

    /**
     * Calls the plan's add-person endpoint with no parameters. The response is ignored, so the
     * user must retry the roll call afterwards.
     */
    private void addperson() {
        String addperson = "/api/electricity/plan/face/"+planId+"/addperson";
        NetManager netManager = new NetManager(getActivity());
        HashMap map = new HashMap();
        netManager.get("", addperson, map,
                new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                    }
                });

    }
    /**
     * Second verification step, reached only after a successful face check. It posts the roll-call
     * parameters, sets status from the reply and closes the dialog with a two-second delay.
     */
    private void _planVerify() {
        LogUtil.e(Tag, "Rollcall :_planVerify");
        HashMap map = new HashMap();
        map.put("groupid", groupid);
        map.put("sign", sign);
        map.put("timestamp", timestamp);
        map.put("args", args);
        NetManager netManager = new NetManager(getActivity());
        netManager.post("", "/api/electricity/plan/auth/verify", map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LogUtil.e(Tag, "_planVerify onSuccess " + response.body());
                // The countdown stays stopped from here on, since the dialog closes after the
                // delay whatever the outcome.
                isClicking = false;
                stopTimer();
                JSONObject object = JSON.parseObject(response.body());
                int code = object.getInteger("code");
                // Any positive code counts as success. For example, code 1 gives status 1, shows
                // the success view and hides the camera container.
                if (code > 0) {
                    LogUtil.i(Tag, "点名成功");
                    status = 1;
                    review_status();
                    isShowCamera = false;
                    review_isShowCamera();
                    userCode = "";
                    review_userCode();
                } else {
                    String msg = object.getString("msg");
                    LogUtil.i(Tag, "点名失败==" + msg);
                    errorMsg = msg;
                    // Status -2 makes review_status append the auto-close notice and hide the
                    // retry button.
                    status = -2;
                    review_status();
                }

            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                LogUtil.e(Tag, "由于网络原因点名失败，请稍后重试 " + response.body());
                errorMsg = "由于网络原因点名失败，请稍后重试";
                // A network error is marked -1, but the dialog still closes through MESSAGE_cancel
                // in onFinish, because only status 1 leads to MESSAGE_success.
                status = -1;
                review_status();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish reads the status that onSuccess or onError set. Status 1 posts
                // MESSAGE_success and any other value posts MESSAGE_cancel, two seconds later, so
                // the user can read the result first.
                progressDialog.dismiss();
                imagePath = "";
                imagePathBase64 = "";
                isVal = false;
                review_isVal();
                handler.sendEmptyMessageDelayed(status == 1 ? MESSAGE_success : MESSAGE_cancel,2000);
            }
        });
    }

    /**
     * Returns the cookie domain for a host. An empty host gives "". Otherwise, a host containing
     * the build's marker domain collapses to that marker. For example, "api.debug.example" becomes
     * "debug.example" in debug builds, and any other host is returned unchanged.
     */
    private String getDomain(String domain) {
        if (TextUtils.isEmpty(domain))
            return "";
        // Constants.debug decides which of the two domains is matched. The other domain is never
        // collapsed.
        if (Constants.debug) {
            if (domain.contains("debug.example")) {
                domain = "debug.example";
            }
        } else {
            if (domain.contains("prod.example")) {
                domain = "prod.example";
            }
        }

        return domain;
    }

    /**
     * Delivers timer ticks and camera results on the thread that created it, which is the UI
     * thread in onCreateView. The weak reference lets a collected fragment stop further handling.
     */
    class MyHandler extends Handler {
        private final WeakReference<Fragment> myFragment;

        public MyHandler(Fragment dialogFragment) {
            myFragment = new WeakReference<>(dialogFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtil.e("TrainingAVDetailActivity", "handleMessage" + msg.what);
            final Fragment fragment = myFragment.get();
            // Messages are ignored once the fragment is no longer referenced.
            if (fragment != null) {
                // Success and cancel each notify their listener and then dismiss the dialog.
                if (msg.what == MESSAGE_success) {
                    if(onSubmitClickListener!=null){
                        onSubmitClickListener.onSubmitClick(signtype);
                    }
                    dismiss();
                } else if (msg.what == MESSAGE_cancel) {
                    if(onCancleClickListener!=null){
                        onCancleClickListener.onCancleClick();
                    }
                    dismiss();
                } else if (msg.what == MESSAGE_review_signing) {
                    review_signing();
                } else if (msg.what == MESSAGE_Toast) {
                    Bundle bundle = msg.getData();
                    if(bundle == null){
                        return;
                    }
                    String toastText = bundle.getString("toast");
                    if(!TextUtils.isEmpty(toastText)) {
                        Toast.makeText(getActivity(),toastText, Toast.LENGTH_LONG).show();
                    }
                } else if (msg.what == MESSAGE_takephoto_success) {
                    // The camera callback only records the photo. Verification starts here, 300 ms
                    // later, after the signing view has been shown by MESSAGE_review_signing at
                    // 100 ms.
                    signing = true;
                    review_signing();
                    _faceVerify();
                } else if (msg.what == MESSAGE_review_countDown){
                    Bundle bundle = msg.getData();
                    if(bundle == null){
                        return;
                    }
                    String countDown = bundle.getString("countDown");
                    review_countDown(countDown);
                }
            }
        }
    }

    /**
     * Message codes for MyHandler. Each value is distinct, so the if-chain in handleMessage
     * matches at most one branch.
     */
    public int MESSAGE_success = 100;
    public int MESSAGE_cancel = 101;
    public int MESSAGE_review_signing = 102;
    public int MESSAGE_Toast = 103;
    public int MESSAGE_takephoto_success = 104;
    public int MESSAGE_review_countDown = 105;


    /**
     * Writes the remaining time into both button labels on every tick. The status line is only
     * updated while status is 0, so an error message stays visible.
     */
    private void review_countDown(String countDown) {
        btn_takePhoto.setText("接受点名("+countDown+")");
        if(status == 0){
            tv_status.setText("正在点名..."+"("+countDown+")");
        }
        btn_bindResignTap.setText("重新点名("+countDown+")");
    }

    /**
     * 根据isShowContainer显示或关闭弹框
     */
    private void review_isShowContainer() {
        // Only ever reached with false from hide, which dismisses the dialog.
        if(isShowContainer) {
            show(getFragmentManager(), "");
        } else {
            dismiss();
        }

    }

    /**
     * 有识别框
     */
    private void review_signing() {
        // While a recognition is running, the retry button is offered only when the embedded
        // camera container is hidden. When not signing, the idle panel is shown and the status
        // views are refreshed.
        if(signing){
            ll_signing.setVisibility(View.VISIBLE);
            ll_not_signing.setVisibility(View.GONE);
            if(!isShowCamera){
                btn_bindResignTap.setVisibility(View.VISIBLE);
            }else{
                btn_bindResignTap.setVisibility(View.GONE);
            }
        }else{
            ll_signing.setVisibility(View.GONE);
            ll_not_signing.setVisibility(View.VISIBLE);
            review_status();
        }
    }

    /**
     * Maps status to views. Status 1 shows only the success panel. Status 0 shows the in-progress
     * text with the latest countdown. Status -2 shows the error with an auto-close notice and no
     * retry button. Any other value, in practice -1, shows the error and a retry button labelled
     * with the countdown.
     */
    private void review_status(){
        if(status == 1){
            iv_status_not_1.setVisibility(View.GONE);
            tv_status.setVisibility(View.GONE);
            btn_bindResignTap.setVisibility(View.GONE);
            rl_success.setVisibility(View.VISIBLE);
        } else {
            iv_status_not_1.setVisibility(View.VISIBLE);
            tv_status.setVisibility(View.VISIBLE);
            // Status -1 and other values fall through to the final else branch, which makes the
            // retry button visible.
            if(status == 0||status == -2) {
                btn_bindResignTap.setVisibility(View.GONE);
            }
            if (status == 0) {
                tv_status.setText("正在点名..." + countDown);
            } else if(status==-2){
                tv_status.setText(errorMsg+"(2秒后自动关闭)!");
            }else{
                tv_status.setText(errorMsg);
                btn_bindResignTap.setVisibility(View.VISIBLE);
                btn_bindResignTap.setText("重新点名("+countDown+")");
            }
        }
    }

    /**
     * Sign type 3 shows the type label, plus the failure tip when failtip is non-empty. Other
     * types hide the label but leave tv_failtip as it was.
     */
    private void review_signtype(){
        if(signtype==3){
            tv_signtype.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(failtip)) {
                tv_failtip.setVisibility(View.VISIBLE);
            } else {
                tv_failtip.setVisibility(View.GONE);
            }
        }else{
            tv_signtype.setVisibility(View.GONE);
        }
    }

    private void review_isVal() {

    }

    private void review_userCode() {

    }

    /**
     * Only ever makes the code panel visible; an empty vcode leaves its visibility unchanged.
     */
    private void review_vcode() {
        if (!TextUtils.isEmpty(vcode)) ll_val.setVisibility(View.VISIBLE);
    }

    /**
     * Switches between the embedded camera container and the panel shown when the camera is
     * hidden.
     */
    private void review_isShowCamera() {
        if (isShowCamera){
            container_isShowCamera.setVisibility(View.VISIBLE);
            ll_not_isShowCamera.setVisibility(View.GONE);
        } else {
            container_isShowCamera.setVisibility(View.GONE);
            ll_not_isShowCamera.setVisibility(View.VISIBLE);
        }
    }

    Camera2BasicFragment camera2BasicFragment = null;
    /**
     * Attaches the camera fragment into container_isShowCamera, creating it once per dialog
     * instance. executePendingTransactions commits the transaction at once, so the fragment is
     * attached before any tap can reach _takePhoto.
     */
    private void cameraContainer(){
        // 没有加载过相机,加载
        if(camera2BasicFragment == null) {
            camera2BasicFragment = Camera2BasicFragment.newInstance();
        }
        if (fm==null) {
            fm=getChildFragmentManager();
        }
        FragmentTransaction fragmentTransaction=fm.beginTransaction();
        fragmentTransaction.replace(R.id.container_isShowCamera, camera2BasicFragment);
        fragmentTransaction.commit();
        fm.executePendingTransactions();
    }

    /**
     * Only shows a toast; no audio is played here.
     */
    public void bindPlayTap(){
        Toast.makeText(getActivity(),"播放验证码",Toast.LENGTH_SHORT).show();
    }
    /**
     * Handles the accept button. Without a stored photo it starts a capture. With a photo and a
     * required code, it verifies only after the user has typed the code. This covers a photo taken
     * while the code field was still empty.
     */
    public void takePhoto(){
        LogUtil.e(Tag,"拍照 takePhoto");
        // The typed code is read before any branch, so both capture paths see the current input.
        userCode = et_input_val.getText().toString();
        if(TextUtils.isEmpty(imagePath)){
            _takePhoto();
        }else{
            // With a photo stored but vcode empty, this path reports the empty code and does not
            // verify.
            if(!TextUtils.isEmpty(vcode)) {
                if(TextUtils.isEmpty(userCode)){
                    Toast.makeText(getActivity(),"请输入验证码！",Toast.LENGTH_LONG).show();
                }else{
                    signing = true;
                    review_signing();
                    _faceVerify();
                }
            } else {
                Toast.makeText(getActivity(),"vcode是空",Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Captures with the embedded camera. The result callback either queues verification through
     * the handler or reports failure. takePhotoErr falls back to the system camera through
     * _takingPictures.
     */
    public void _takePhoto(){
        // A second tap while a capture or verification is running is ignored.
        if(isClicking==true){
            return;
        }
        isClicking = true;
        LogUtil.e(Tag,"点击了接受点名按钮");
        camera2BasicFragment.setTackPhotoResultListener(new Camera2BasicFragment.TakePhotoResultListener() {
            @Override
            public void takePhotoListener(File appDir) {
                // The capture counts as successful only if the returned file exists.
                if(appDir != null && appDir.exists()) {
                    LogUtil.e(Tag,"拍照成功");
                    imagePath = appDir.getAbsolutePath();
                    // The file is encoded right away and prefixed as a PNG data URI, which is the
                    // form _faceVerify sends.
                    imagePathBase64 = "data:image/png;base64,"+ Util.imageToBase64(imagePath);
                    // If a code is required but none was typed, the photo is kept and the guard
                    // released. The next tap on accept then goes straight to verification through
                    // takePhoto.
                    if(!TextUtils.isEmpty(vcode) && TextUtils.isEmpty(userCode)){
                        Toast.makeText(getActivity(),"请输入验证码！",Toast.LENGTH_LONG).show();
                        isClicking = false;
                    }else {
                        signing = true;
                        // Posting to the handler moves the view updates and the verification call
                        // onto the UI thread, in order: signing view at 100 ms, verification at
                        // 300 ms.
                        handler.sendEmptyMessageDelayed(MESSAGE_review_signing, 100);
                        handler.sendEmptyMessageDelayed(MESSAGE_takephoto_success, 300);
                    }
                } else {
                    LogUtil.e(Tag,"拍照失败");
                    // Capture failure marks status -1 and releases the guard. The toast is posted
                    // through the handler rather than shown here.
                    signing = true;
                    status = -1;
                    isVal = false;
                    isClicking = false;
                    Message message = Message.obtain();
                    message.what=MESSAGE_Toast;
                    Bundle bundle = new Bundle();
                    bundle.putString("toast","拍摄照片失败，请重试！");
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            }

            @Override
            public void takePhotoErr(String msg) {
                // Any camera error switches to the system camera app, whose result arrives in
                // onActivityResult.
                _takingPictures();
            }
        });
        camera2BasicFragment.tackPhoto();
    }

    /**
     * Walks the results in order and stops at the first denied permission. When the system will no
     * longer show a rationale, it offers to open this app's settings page instead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i]==PackageManager.PERMISSION_GRANTED){

            } else {
                // False here after a denial means the user asked not to be prompted again, so only
                // the settings page can grant the permission.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i])){
                    new AlertDialog.Builder(getActivity()).setMessage("\r\n获取相关权限失败:xxxxxx,将导致部分功能无法正常使用，需要到设置页面手动授权")
                            .setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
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
                break;
            }
        }
    }

    /**
     * Handles refusal. Without a group id it cancels locally after one second. Otherwise it posts
     * the refusal, and onFinish cancels after one second whether the post succeeded or failed.
     */
    public void refusedPhoto(){
        LogUtil.i(Tag,"拒绝== refusedPhoto");
        // A null or empty group id skips the network call entirely.
        if(TextUtils.isEmpty(groupid)) {
            LogUtil.i(Tag,"拒绝");
            stopTimer();
            vcode="";
            isVal = false;
            review_isVal();
            userCode = "";
            review_userCode();
            handler.sendEmptyMessageDelayed(MESSAGE_cancel,1000);
            return;
        }
        // The guard is checked only for the network path, so the local cancel above can still run
        // during another request.
        if(isClicking==true){
            return;
        }
        isClicking = true;
        progressDialog.setMsg("正在拒绝...");
        progressDialog.show();
        HashMap map = new HashMap();
        map.put("groupid",groupid);
        map.put("sign",sign);
        map.put("timestamp",timestamp);
        map.put("args",args);
        NetManager netManager = new NetManager(getActivity());
        netManager.post("", "/api/electricity/plan/auth/refuse", map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LogUtil.i(Tag,"拒绝点名成功=="+response.body());
            }
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                LogUtil.i(Tag,"拒绝点名失败=="+response.body());
            }

            @Override
            public void onFinish() {
                // Shared cleanup for both outcomes: release the guard, stop the countdown, clear
                // the code, then cancel after one second.
                super.onFinish();
                isClicking = false;
                progressDialog.dismiss();
                stopTimer();
                vcode="";
                isVal = false;
                review_isVal();
                review_userCode();
                handler.sendEmptyMessageDelayed(MESSAGE_cancel,1000);
            }
        });
    }

    /**
     * Retry after a failure. Both branches clear the stored photo and open the system camera. The
     * second branch also resets the dialog to status 0 with the idle panel, so the new result is
     * shown from a clean state.
     */
    public void bindResignTap(){
        LogUtil.e(Tag,"重新点名");
        // The first branch does not reset status or isClicking.
        if(isAgain) {
            isAgain = false;
            imagePath = "";
            _takingPictures();

        }else{
            _takingPictures();
            isClicking = false;
            signing = false;
            errorMsg = "";
            status = 0; //这个表示识别状态
            imagePath = "";
            review_status();
            review_signing();
        }
    }


    /**
     * Target URI handed to the camera app. The photo itself is read back through imagePath, which
     * _takingPictures sets.
     */
    Uri mImageUri = null;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only results from the _takingPictures launch are handled here.
        if(requestCode == REQUEST_TAKE_PHOTO_CODE) {
            switch (resultCode){
                case Activity.RESULT_OK://成功
                    try {
                        LogUtil.e(Tag,"拍摄照片成功");
                        // imagePath still holds the file path set before the camera launched, and
                        // the camera app wrote the photo to that file.
                        imagePathBase64 = "data:image/png;base64,"+ Util.imageToBase64(imagePath);
                        if(!TextUtils.isEmpty(vcode) && TextUtils.isEmpty(userCode)){
                            Toast.makeText(getActivity(),"请输入验证码！",Toast.LENGTH_LONG).show();
                            isClicking = false;
                        }else {
                            signing = true;
                            review_signing();
                            _faceVerify();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                // Any non-OK result, such as the user backing out of the camera, clears the path
                // and shows the retry state with status -1.
                default://失败
                    imagePath = "";
                    LogUtil.e(Tag,"拍摄照片失败，请重试！");
                    errorMsg = "拍摄照片失败，请重试！";
                    status = -1;
                    review_status();
                    signing = true;
                    review_signing();
                    isClicking = false;
                    break;
            }
        }
    }

    /**
     * Launches the system camera only if an app can handle the capture intent. The photo is saved
     * to a new file whose path is stored in imagePath before launch.
     */
    private void _takingPictures() {
        LogUtil.e(Tag,"调系统相机");
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (openCameraIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            File photoFile = FileUtils.createRollCallImageFile(getActivity());
            // Setting imagePath before the result arrives is what lets onActivityResult find the
            // photo.
            imagePath = photoFile.getAbsolutePath();
            if (photoFile != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mImageUri = FileProvider.getUriForFile(getContext(),
                            "com.cms.peixun.fileprovider", photoFile);
                } else {
                    mImageUri = Uri.fromFile(photoFile);
                }
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
                startActivityForResult(openCameraIntent, REQUEST_TAKE_PHOTO_CODE);
            }
        }
    }


    /**
     * Returns to the idle panel by clearing signing and redrawing.
     */
    private void bindCloseTap(){
        signing = false;
        review_signing();
    }

    @Override
    public void onClick(View v){
        // Dispatches clicks for the four views registered in initView; other ids are ignored.
        switch (v.getId()) {
            case R.id.btn_takePhoto:
                takePhoto();
                break;
            case R.id.btn_refusedPhoto:
                refusedPhoto();
                break;
            case R.id.btn_bindResignTap:
                bindResignTap();
                break;
            case R.id.ll_val_notplay:
                bindPlayTap();
                break;
            default:
                break;
        }
    }

}
