/*
 * Shows a bottom-anchored roll-call dialog that cannot be dismissed by the user. It runs a
 * per-second countdown, takes a face photo with an embedded Camera2Fragment (falling back to the
 * system camera app), and submits the photo for verification. onCreateView builds the views,
 * attaches the camera fragment and starts a java.util.Timer whose ticks reach the UI through
 * MyHandler. On the accept path, _takePhoto captures, _faceVerify posts the image to the face
 * endpoint, and on a match _planVerify confirms the roll call; after two seconds the handler calls
 * onSubmitClick or onCancleClick and dismisses. The fields status, signing, errorMsg, the image
 * strings and the isClicking lock are shared by every path, and each review_* method repaints
 * views from them, so those fields must be set before the matching review_* call.
 */
package com.cms.peixun.widget.dialogfragment;

import android.Manifest;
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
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
import com.cms.common.PermissionUtils;
import com.cms.common.widget.MainProgressDialog;
import com.cms.db.RecordToDbUtils;
import com.cms.db.table.Constants_LearnCourse;
import com.cms.peixun.R;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.camera2.rhcamera2.Camera2Fragment;
import com.cms.peixun.common.utils.FileUtils;
import com.cms.peixun.common.utils.LogUtil;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.tasks.auth.Auth;
import com.cms.peixun.widget.DialogUtils;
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

public class DialogRollCall2New extends DialogFragment implements View.OnClickListener {

    View view;
    String Tag="test=DialogRollCall2";
    private FragmentManager fm;
    private Window window;

    boolean signing=false;//点击了 接受点名按钮
    int status=0;//点名结果  0 .正在点名|1.点名成功|-1点名失败  -2校验失败
    String errorMsg="";//点名结果提示
    public String imagePath="";//点名图片
    public String imagePathBase64="";//点名图片base64
    /**
     * Last countdown label produced by the timer task, for example "119秒"; review_status appends
     * it while status is 0. It stays empty until the first tick.
     */
    String countDown="";//倒计时文案  60秒
    boolean passive=false;//是否被动点名

    boolean isShowCamera =true;//是否显示相机
    boolean isShowContainer =false;//整个弹框是否显示
    boolean cameraInited=false;//相机是否初始化
    boolean authCamera=false;//是否验证相机
    TextView tv_tip,tv_status,btn_takePhoto,btn_refusedPhoto,btn_bindResignTap,tv_failtip,tv_input_tip;
    EditText et_input_val;
    GifImageView gif_val_play;
    LinearLayout ll_signing,ll_not_signing,ll_val_play,ll_val_notplay,ll_val_type0,ll_val_type1,ll_val,ll_not_isShowCamera;
    FrameLayout container_isShowCamera;
    ImageView iv_bindChangeTap,iv_val,iv_shibie,iv_status_not_1;
    TextView tv_success_tip,tv_signtype;

    int type=0;//0.字母验证码  1.图片验证码
    String path="";//图片地址
    String userCode="";//用户输入的验证码
    String vcode="";//验证码
    boolean isVal=false;//是否需要验证码
    /**
     * Re-entry lock for the accept, refuse and resign actions. It is set when a capture or refuse
     * request starts and cleared on failure, on a missing verification code, or when the request
     * finishes, so repeated taps are ignored in between.
     */
    boolean isClicking=false;
    boolean isAgain=false;

    Timer timer;
    TimerTask timerTask;
    /**
     * Remaining time in seconds, despite the millisecond-style default. onCreate replaces it with
     * the "maxtime" argument, and the timer task subtracts one per tick.
     */
    int maxtime=2*60*1000;
    String failtip="";
    /**
     * Roll-call kind passed in by the caller; 3 switches review_signtype to the red supervision
     * heading and returns the value unchanged through onSubmitClick.
     */
    int signtype=0;
    boolean showRollCall=false;


    /**
     * Opaque request parameters: sign, groupid, timestamp and args are forwarded as received to
     * the face verify, plan verify and refuse requests and to Auth.authDelay on timeout.
     */
    String sign="";
    String groupid="";
    String timestamp="";
    String args="";

    int planId;//计划ID


    /**
     * The four callbacks are assigned straight onto the instance by getInstance rather than stored
     * in the arguments bundle; each use checks them for null.
     */
    private OnSubmitClickListener onSubmitClickListener;

    public interface OnSubmitClickListener {
        void onSubmitClick(int signtype);
    }

    private OnCancleClickListener onCancleClickListener;

    public interface OnCancleClickListener {
        void onCancleClick();
    }
    private OnAutomaticCloseListener onAutomaticCloseListener;

    public interface OnAutomaticCloseListener {
        void onCloseListener();
    }

    private OnCameraInitListener onCameraInitListener;

    public interface OnCameraInitListener {
        void init(int code);
    }

    /**
     * Packs the roll-call parameters into the arguments Bundle, which onCreate reads back, and
     * sets the listener fields directly on the new fragment.
     */
    public static DialogRollCall2New getInstance(String sign, String groupid, String timestamp, String args, int maxtime, String failtip,int signtype
            ,int planId,String vcode
            , OnSubmitClickListener onSubmitClickListener, OnCancleClickListener onCancleClickListener
            , OnAutomaticCloseListener onAutomaticCloseListener, OnCameraInitListener onCameraInitListener) {
        DialogRollCall2New dialogFragment = new DialogRollCall2New();
        Bundle args2 = new Bundle();
        args2.putString("sign", sign);
        args2.putString("groupid", groupid);
        args2.putString("timestamp",timestamp);
        args2.putString("args",args);
        args2.putInt("maxtime",maxtime);
        args2.putString("failtip",failtip);
        args2.putInt("signtype",signtype);
        args2.putInt("planId",planId);
        args2.putString("vcode",vcode);
        dialogFragment.onSubmitClickListener = onSubmitClickListener;
        dialogFragment.onCancleClickListener = onCancleClickListener;
        dialogFragment.onAutomaticCloseListener = onAutomaticCloseListener;
        dialogFragment.onCameraInitListener = onCameraInitListener;
        dialogFragment.setArguments(args2);
        return dialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Argument values must be read here, before onCreateView, because onCreateView passes
        // maxtime straight to the countdown.
        setCancelable(true);
        setStyle(STYLE_NO_FRAME, R.style.CustomDialog);
        Bundle bundle = getArguments();
        if (bundle != null) {
            sign=bundle.getString("sign");
            groupid=bundle.getString("groupid");
            timestamp=bundle.getString("timestamp");
            args=bundle.getString("args");
            // Bundle.getInt returns 0 for a missing key, so a bundle without "maxtime" gives a
            // zero countdown, and the dialog closes on the first tick.
            maxtime=bundle.getInt("maxtime");
            failtip=bundle.getString("failtip");
            signtype=bundle.getInt("signtype");
            planId=bundle.getInt("planId");
            vcode=bundle.getString("vcode");
        }
        LogUtil.e(Tag,"onCreate");
        LogUtil.e(Tag,sign);
        LogUtil.e(Tag,groupid);
        LogUtil.e(Tag,timestamp);
        super.onCreate(savedInstanceState);
    }

    static int REQUEST_TAKE_PHOTO_CODE = 10000;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order matters: the handler must exist before the timer task posts to it; initView
        // fills the views that cameraContainer and the countdown labels use; and CountDown
        // restarts the Timer that initTimer just scheduled, so only one schedule stays active.
        view=inflater.inflate(R.layout.layout_rollcall_pop,null);
        handler=new MyHandler(this);
        initView();
        cameraContainer();
        initTimer();
        CountDown(maxtime);

        // Logs the opening with planId, the starting countdown and the timestamp to the local
        // record table.
        RecordToDbUtils.record(getActivity(), Constants_LearnCourse.type_popwindow_rollcall_onCreateView,"planId:"+planId+" maxtime:"+maxtime+" timestamp:"+timestamp);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Cancels the background Timer so no tick tries to update views after they are gone.
        stopTimer();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Styles the window each time the dialog starts: a transparent background, the bottom
        // slide animation, and bottom gravity at the full screen width.
        window = getDialog().getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setWindowAnimations(R.style.bottomDialog);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = getResources().getDisplayMetrics().widthPixels;
        window.setAttributes(params);
    }

    private void initView(){
        // Consuming KEYCODE_BACK, together with setCancelable(false) below, means the dialog
        // closes only through the code paths that call dismiss().
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        if (getDialog() != null) {
            if (getDialog().getWindow() != null) {
                // requestFeature must run before the window's content is set; here it runs during
                // onCreateView, before the fragment hands its view to the dialog.
                getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().setCancelable(false);
        }

        tv_tip=(TextView) view.findViewById(R.id.tv_tip);
        container_isShowCamera=(FrameLayout)view.findViewById(R.id.container_isShowCamera);

        ll_not_signing=(LinearLayout) view.findViewById(R.id.ll_not_signing);
        ll_signing=(LinearLayout) view.findViewById(R.id.ll_signing);
        tv_status=(TextView) view.findViewById(R.id.tv_status);
        btn_bindResignTap=(TextView) view.findViewById(R.id.btn_bindResignTap);//重新签到按钮
        btn_bindResignTap.setOnClickListener(this);
        tv_failtip=(TextView) view.findViewById(R.id.tv_failtip);


        et_input_val=(EditText) view.findViewById(R.id.et_input_val);
        gif_val_play=(GifImageView) view.findViewById(R.id.gif_val_play);
        ll_val_play=(LinearLayout) view.findViewById(R.id.ll_val_play);
        ll_val_notplay=(LinearLayout) view.findViewById(R.id.ll_val_notplay);
        ll_val_notplay.setOnClickListener(this);
        ll_val_type0=(LinearLayout) view.findViewById(R.id.ll_val_type0);
        iv_bindChangeTap=(ImageView) view.findViewById(R.id.iv_bindChangeTap);
        iv_val=(ImageView) view.findViewById(R.id.iv_val);
        ll_val_type1=(LinearLayout) view.findViewById(R.id.ll_val_type1);
        tv_input_tip=(TextView) view.findViewById(R.id.tv_input_tip);
        ll_val=(LinearLayout) view.findViewById(R.id.ll_val);


        tv_success_tip=(TextView) view.findViewById(R.id.tv_success_tip);
        rl_success=(RelativeLayout) view.findViewById(R.id.rl_success);
        iv_shibie=(ImageView) view.findViewById(R.id.iv_shibie);
        tv_signtype=(TextView) view.findViewById(R.id.tv_signtype);

        btn_takePhoto=(TextView) view.findViewById(R.id.btn_takePhoto);//点名
        btn_takePhoto.setOnClickListener(this);
        btn_refusedPhoto=(TextView) view.findViewById(R.id.btn_refusedPhoto);//拒绝
        btn_refusedPhoto.setOnClickListener(this);
        // The progress dialog is created once and reused with a different message by _faceVerify
        // ("正在点名...") and refusedPhoto ("正在拒绝...").
        progressDialog = new MainProgressDialog(getActivity());

        ll_not_isShowCamera=(LinearLayout) view.findViewById(R.id.ll_not_isShowCamera);
        iv_status_not_1=(ImageView) view.findViewById(R.id.iv_status_not_1);

        // Called only with true here, so every new view starts from the reset state built by
        // init().
        observer(true);
    }

    //监听所有状态，统一处理
    private void observer(boolean isOnCreate){
        // true resets the state and repaints; false stops the countdown and routes through hide(),
        // which dismisses the dialog.
        if (isOnCreate){
            init();
            show();
        }else {
            stopTimer();
            hide();
        }
    }

    private void init(){
        // Resets to the idle state: status 0, no error and not signing, then repaints status,
        // signing panels, heading and code area. stopTimer is a no-op at this point because
        // initTimer has not run yet.
        stopTimer();
        status=0;
        errorMsg="";
        signing=false;
        review_status();
        review_signing();
        review_signtype();
        review_vcode();
    }

    /**
     * Timer and TimerTask are created only when null. A cancelled Timer or TimerTask cannot be
     * scheduled again, so stopTimer nulls both and each restart builds fresh ones.
     */
    private void initTimer(){
        if (timer==null)
            timer=new Timer();
        if (timerTask==null){
            RecordToDbUtils.record(getActivity(), Constants_LearnCourse.type_camera_countDown," "+countDown);
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // run() executes on the Timer's background thread, so the label text goes to
                    // the main thread as a MESSAGE_review_countDown message instead of touching
                    // views here.
                    maxtime--;
                    String countDownText=(maxtime+"秒");
                    countDown=countDownText;
                    Message message = Message.obtain();
                    message.what = MESSAGE_review_countDown;
                    Bundle bundle = new Bundle();
                    bundle.putString("countDown",countDownText);
                    message.setData(bundle);
                    handler.sendMessage(message);

                    LogUtil.i(Tag,"max==="+maxtime);
                    // Timeout path, also reached through CountDown with a negative time. It
                    // reports the delay through Auth.authDelay, clears the code requirement,
                    // notifies onAutomaticCloseListener, records the timeout and dismisses.
                    // Example: maxtime 1 ticks to 0 one second after scheduling and takes this
                    // branch.
                    if (maxtime<=0){
                        LogUtil.i(Tag,"两分钟倒计时完了，点名页面关闭");
                        isClicking=false;
                        stopTimer();
                        Auth.authDelay(getActivity(),groupid,sign,timestamp,args);
                        vcode="";
                        isVal=false;
                        review_isVal();

                        if (onAutomaticCloseListener!=null){
                            onAutomaticCloseListener.onCloseListener();
                        }
                        RecordToDbUtils.record(getActivity(),Constants_LearnCourse.type_popwindow+Constants_LearnCourse.type_rollcall_timeout,"planId:"+planId);
                        dismiss();
                    }
                }
            };
        }

        // The first tick fires one second after scheduling and then once per second.
        timer.schedule(timerTask,1000,1000);

    }

    /**
     * Runs on the main thread from MyHandler and refreshes all three countdown labels; the status
     * line changes only while status is 0, so failure or success text is not overwritten.
     */
    private void review_countDown(String countDown){
        btn_takePhoto.setText("接受点名(" + countDown + ")");

        if (status == 0){
            tv_status.setText("正在点名...(" + countDown + ")");
        }
        btn_bindResignTap.setText("重新点名(" + countDown + ")");
    }

    RelativeLayout rl_success;
    MyHandler handler;
    MainProgressDialog progressDialog;



    private void review_signing(){
        if (signing){
            ll_signing.setVisibility(View.VISIBLE);
            ll_not_signing.setVisibility(View.GONE);
            // The resign button appears while signing only after the camera has been hidden, which
            // _planVerify does on success.
            if (!isShowCamera){
                btn_bindResignTap.setVisibility(View.VISIBLE);
            }else {
                btn_bindResignTap.setVisibility(View.GONE);
            }
        }else {
            ll_signing.setVisibility(View.GONE);
            ll_not_signing.setVisibility(View.VISIBLE);

            review_status();
        }
    }

    /**
     * Maps status to views. 1 shows only the success block. 0 shows the in-progress text with the
     * countdown. -2 shows errorMsg with the two-second auto-close note and no button, matching the
     * delayed MESSAGE_cancel from _planVerify. Any other value (-1) shows errorMsg plus the resign
     * button.
     */
    private void review_status(){
        if (status == 1){
            iv_status_not_1.setVisibility(View.GONE);
            tv_status.setVisibility(View.GONE);
            btn_bindResignTap.setVisibility(View.GONE);
            rl_success.setVisibility(View.VISIBLE);//显示点名成功
        }else {
            iv_status_not_1.setVisibility(View.VISIBLE);
            tv_status.setVisibility(View.VISIBLE);

            if (status == 0 || status == -2){
                btn_bindResignTap.setVisibility(View.GONE);//点名 和 失败不显示按钮
            }
            if (status == 0 ){//正在点名
                tv_status.setText("正在点名..." + countDown);
            }else if (status == -2){
                tv_status.setText(errorMsg+"(2秒后自动关闭)!");//自动关闭
            }else {
                tv_status.setText(errorMsg);
                btn_bindResignTap.setVisibility(View.VISIBLE);
                btn_bindResignTap.setText("重新点名(" + countDown + ")");
            }
        }
    }

    //点名主题
    private void review_signtype(){
        // signtype 3 uses the red supervision heading and shows failtip as item "3、" only when it
        // is non-empty; every other signtype gets the plain black heading and no fail tip.
        if (signtype == 3){
            tv_tip.setText("【主管部门监管抽查】");
            tv_tip.setTextColor(getActivity().getResources().getColor(R.color.red));
            if (!TextUtils.isEmpty(failtip)){
                tv_failtip.setVisibility(View.VISIBLE);
                tv_failtip.setText("3、"+failtip);
            }else {
                tv_failtip.setVisibility(View.GONE);
            }
        }else {
            tv_tip.setText("点名时间");
            tv_tip.setTextColor(getActivity().getResources().getColor(R.color.black));
            tv_failtip.setVisibility(View.GONE);
        }
    }
    private void hide(){
        isShowContainer =false;
        review_isShowContainer();
    }

    /**
     * Can be called any number of times: the null checks make extra calls no-ops. Nulling both
     * fields is what lets initTimer rebuild them.
     */
    public void stopTimer(){
        if (timerTask!=null){
            timerTask.cancel();
        }
        if (timer!=null){
            timer.cancel();
        }
        timerTask=null;
        timer=null;
    }

    private void review_isShowContainer(){

        if (isShowContainer){
            RecordToDbUtils.record(getActivity(),Constants_LearnCourse.type_popwindow_rollcall_show,"planId:"+planId);
            show(getFragmentManager(),"");
        }else {
            RecordToDbUtils.record(getActivity(),Constants_LearnCourse.type_popwindow_rollcall_dismiss,"planId:"+planId);
            dismiss();
        }
    }

    private void decode64(){
        if (type % 2 == 0){
            type = 0;
        } else {
            type = 1;
            path= "data:image/png;base64,"+vcode;
        }
        isVal=true;

        review_isVal();
        review_val_type();
        review_val_path();

    }
    private void review_isVal() {

    }
    private void review_val_type(){

    }
    private void review_val_path() {

    }

    private void show() {

    }

    /**
     * First verification step. The countdown pauses while the request runs. The session value from
     * getAuthority is stored as the "mosoa" cookie for the host. The photo and the user's typed
     * code are posted to the face verify endpoint, and only code 0 with result true moves on to
     * _planVerify.
     */
    private void _faceVerify() {
        progressDialog.setMsg("正在点名...");
        progressDialog.show();
        stopTimer();
        NetManager netManager=new NetManager(getActivity());
        // The host and port come from shared preferences ("HOST" and "HTTP_PORT", default port
        // "80"), and the URL is built only to scope the cookie and for logging; the request itself
        // passes the path to facePost.
        String url = "http://"+SharedPreferencesUtils.getInstance(getActivity()).getParam("HOST","")+":"+SharedPreferencesUtils.getInstance(getActivity()).getParam("HTTP_PORT","80")+"/face/api/face/person/verify";
        RecordToDbUtils.record(getActivity(),Constants_LearnCourse.type_server_to_server_url,""+url);
        netManager.getAuthority(new NetManager.OnGetAuthorityListener() {
            @Override
            public void onGetAuthority(String authority) {
                // The cookie is saved into OkGo's shared cookie store for this URL, so the
                // facePost below sends it; with a null authority, no cookie is added.
                if (authority != null) {
                    HttpUrl httpUrl = HttpUrl.parse(url);
                    Cookie cookie = new Cookie.Builder()
                            .name("mosoa")
                            .value(authority)
                            .domain(Util.getDomain(getActivity(),httpUrl.host()))
                            .build();
                    OkGo.getInstance().getCookieJar().getCookieStore().saveCookie(httpUrl, cookie);
                }
                HttpsUtils.getSslSocketFactory();
                // The face endpoint takes "groupId" in camel case, while the plan verify and
                // refuse requests use "groupid".
                HashMap<String,String> map=new HashMap<String, String>();
                map.put("sign",sign);
                map.put("groupId",groupid);
                map.put("timestamp",timestamp);
                map.put("image",imagePathBase64);
                map.put("args",args);
                map.put("vcode",userCode);
                RecordToDbUtils.record(getActivity(),Constants_LearnCourse.type_server_to_server_url,"/face/api/face/person/verify"+" "+map.toString());
                netManager.facePost("","/face/api/face/person/verify", map, new StringCallback(){
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            LogUtil.e(Tag,"Rollcall :_faceVerify  "+response.body());
                            JSONObject res= JSON.parseObject(response.body());
                            // A body that is not JSON, or a missing code or result field (null
                            // Integer or Boolean unboxed), throws and lands in the catch, which
                            // falls through to onError.
                            int code = res.getInteger("code");
                            boolean result = res.getBoolean("result");
                            if (code==0 && result){
                                _planVerify();
                            }else {
                                progressDialog.dismiss();
                                // On a rejected face, the countdown resumes from the remaining
                                // seconds, so the user can retry before the time runs out.
                                if (maxtime>0){
                                    CountDown(maxtime);
                                }
                                String msg="";
                                if (res.containsKey("msg")){
                                    msg = res.getString("msg");
                                    // For this server message with a known plan, addperson asks
                                    // the server to enroll the user, and the toast becomes a
                                    // generic retry message.
                                    if (msg.equals("您不在该人员库中") && planId>0){
                                        addperson();

                                        msg="点名认证失败，请重试";
                                    }
                                    Toast.makeText(getActivity(), msg,Toast.LENGTH_LONG).show();
                                }
                                // Code -100 clears the user's typed code; any other failure clears
                                // vcode instead, so review_vcode stops treating a code as
                                // required.
                                if (code==-100){
                                    userCode="";
                                }else {
                                    vcode="";
                                }
                                status = -1;
                                errorMsg=msg;
                                review_status();
                                review_vcode();
                                review_userCode();
                                imagePathBase64="";

                                imagePath="";
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            RecordToDbUtils.record(getActivity(),Constants_LearnCourse.type_server_from_server_data+Constants_LearnCourse.type_err_catch_server+url,e.getMessage());
                            // Reuses the error handler so parse failures get the same reset and
                            // restarted countdown as network errors.
                            onError(response);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        LogUtil.e(Tag,"Rollcall :_faceVerify  onError "+response.body());
                        progressDialog.dismiss();
                        if (maxtime>0){
                            CountDown(maxtime);
                        }
                        errorMsg="拍照失败，请重新拍照后再试！";
                        status = -1;
                        review_status();
                        RecordToDbUtils.record(getActivity(),Constants_LearnCourse.type_server_from_server_data+Constants_LearnCourse.type_err_catch_server+url,response.body());

                        imagePath="";
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
            }

            // Reached when getAuthority fails; no request is sent, and isClicking is released so
            // the accept button works again.
            @Override
            public void onErr(String err) {
                LogUtil.e(Tag,"Rollcall :_faceVerify err "+err);
                progressDialog.dismiss();
                errorMsg="点名失败，请重试！";
                status = -1;
                review_status();
                imagePathBase64="";
                imagePath="";
                isClicking=false;
                RecordToDbUtils.record(getActivity(),Constants_LearnCourse.type_server_from_server_data+Constants_LearnCourse.type_err_catch_server+url,err);
            }
        });
    }

    //剩余时间有效时重启倒计时，否则按超时关闭
    private void CountDown(int time){
        // time >= 0 restarts the one-second countdown from the current maxtime. Example:
        // CountDown(0) restarts it, the next tick brings maxtime to -1, and the timer's own
        // timeout branch closes the dialog.
        if (time>=0){
            stopTimer();
            initTimer();
        }else {
            LogUtil.i(Tag,"两分钟倒计时完了，点名页面关闭");
            isClicking=false;
            stopTimer();
            Auth.authDelay(getActivity(),groupid,sign,timestamp,args);
            vcode="";
            isVal=false;
            review_isVal();
            if (onAutomaticCloseListener!=null){
                onAutomaticCloseListener.onCloseListener();
            }
            RecordToDbUtils.record(getActivity(),Constants_LearnCourse.type_popwindow+Constants_LearnCourse.type_rollcall_timeout,"planId:"+planId);
            dismiss();
        }
    }

    /**
     * Fire-and-forget GET that enrolls the user in the plan's face group; the response is not
     * read, and the user retries through the normal flow.
     */
    private void addperson() {
        String url="/api/electricity/plan/face/"+planId+"/addperson";
        HashMap<String,String> map=new HashMap<String, String>();
        NetManager netManager=new NetManager(getActivity());
        netManager.get("", url, map, new StringCallback(){
            @Override
            public void onSuccess(Response<String> response) {
            }
        });
    }

    //点名
    private void _planVerify() {
        // Second verification step, reached only after a face match. It posts the roll-call
        // parameters to the plan verify endpoint; code > 0 sets status 1 and hides the camera, and
        // anything else sets status -2 with the server message.
        LogUtil.e(Tag,"Rollcall :_planVerify");
        HashMap<String,String> map=new HashMap<String, String>();
        map.put("groupid",groupid);
        map.put("sign",sign);
        map.put("timestamp",timestamp);
        map.put("args",args);
        NetManager netManager=new NetManager(getActivity());
        RecordToDbUtils.record(getActivity(),Constants_LearnCourse.type_server_from_server_url,"/api/electricity/plan/auth/verify");
        netManager.post("", "/api/electricity/plan/auth/verify", map, new StringCallback(){
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    LogUtil.e(Tag,"_planVerify onSuccess "+response.body());
                    isClicking=false;
                    // The countdown is stopped for good here: whether the result is success or
                    // failure, onFinish closes the dialog.
                    stopTimer();
                    JSONObject res= JSON.parseObject(response.body());
                    int code = res.getInteger("code");
                    if (code>0){
                        LogUtil.i(Tag,"点名成功");
                        status = 1;
                        review_status();
                        isShowCamera = false;
                        review_isShowCamera();
                        userCode="";
                        review_userCode();
                    }else {
                        String msg = res.getString("msg");
                        LogUtil.i(Tag,"点名失败=="+msg);
                        errorMsg=msg;
                        status = -2;
                        review_status();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    RecordToDbUtils.record(getActivity(), Constants_LearnCourse.type_server_from_server_data + Constants_LearnCourse.type_err_catch_server + "/api/electricity/plan/auth/verify", e.getMessage());
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                LogUtil.e(Tag,"由于网络原因点名失败，请稍后重试 "+response.body());
                errorMsg="由于网络原因点名失败，请稍后重试";
                status = -1;
                review_status();
                RecordToDbUtils.record(getActivity(), Constants_LearnCourse.type_server_from_server_data + Constants_LearnCourse.type_err_catch_server + "/api/electricity/plan/auth/verify", response.body());

            }

            // onFinish runs after onSuccess or onError, so status is already final. After two
            // seconds, status 1 sends MESSAGE_auth_toserver (onSubmitClick, then dismiss), and
            // every other status sends MESSAGE_cancel (onCancleClick, then dismiss).
            @Override
            public void onFinish() {
                super.onFinish();
                progressDialog.dismiss();
                imagePath="";
                imagePathBase64="";
                isVal=false;
                review_isVal();
                handler.sendEmptyMessageDelayed(status == 1 ? MESSAGE_auth_toserver : MESSAGE_cancel,2000);
            }
        });
    }

    //子域名归并为主域名
    private String getDomain(String host){
        if (TextUtils.isEmpty(host)){
            return "";
        }
        if (!Constants.debug){
            if (host.contains("prod-host.example")){
                host="prod-host.example";
            }
        }else if (host.contains("test-host.example")){
            host="test-host.example";
        }
        return host;
    }

    public final int camera_request_code=10000;
    /**
     * Used by takePhoto: if camera permission passes, it captures through _takePhoto; otherwise it
     * shows an error alert and requests the storage and camera permissions.
     */
    private void checkCamera() {
        PermissionUtils.checkCamera(getActivity(), new PermissionUtils.CheckPermissionFinishListener() {
            @Override
            public void onFinish(boolean isPass) {
                if (isPass){
                    authCamera=true;
                    _takePhoto();
                }else {
                    DialogUtils.showSingleButtonAlterDialog(getActivity(),"错误提示","检查摄像头授权失败!",null);
                    showCameraSetting();
                }
            }
        });
    }

    String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,

            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};
    private void showCameraSetting() {
        getPermission(Manifest.permission.CAMERA,permissions);
    }

    /**
     * The request code matches camera_request_code; the result arrives in
     * onRequestPermissionsResult. The rationale toast appears only when the system says an
     * explanation should be shown.
     */
    private void getPermission(String permissionStr,String[] permissions){
        ActivityCompat.requestPermissions(getActivity(),permissions,camera_request_code);
        //判断是否需要 向用户解释，为什么需要申请该权限
        if(ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissionStr)){
            Toast.makeText(getActivity(),"请开通相关权限，否则无法正常使用本应用！",Toast.LENGTH_SHORT).show();
        }
    }

    Camera2Fragment camera2Fragment=null;

    /**
     * Embeds a single Camera2Fragment in container_isShowCamera through the child fragment
     * manager. executePendingTransactions applies the replace at once, before this method returns.
     */
    private void cameraContainer(){
        if (camera2Fragment==null){
            camera2Fragment= Camera2Fragment.newInstance();
        }
        if (fm==null){
            fm=getChildFragmentManager();
        }

        FragmentTransaction transaction = fm.beginTransaction();

        transaction.replace(R.id.container_isShowCamera, camera2Fragment);

        transaction.commit();
        fm.executePendingTransactions();
        camera2Fragment.setCameraInitResultListener(new Camera2Fragment.CameraInitResultListener() {
            @Override
            public void initResultListener(final int code) {
                if (onCameraInitListener!=null){
                    onCameraInitListener.init(code);
                }
                // Any non-zero camera init code is reported to the host first; then the countdown
                // stops and the dialog closes, since no photo can be taken.
                if (code!=0){
                    stopTimer();
                    dismiss();
                }
            }
        });
    }

    private void review_isShowCamera() {
        if (isShowCamera){
            container_isShowCamera.setVisibility(View.VISIBLE);
            ll_not_isShowCamera.setVisibility(View.GONE);
        }else {
            container_isShowCamera.setVisibility(View.GONE);
            ll_not_isShowCamera.setVisibility(View.VISIBLE);
        }
    }

    public void bindPlayTap(){
        Toast.makeText(getActivity(),"播放验证码",Toast.LENGTH_SHORT).show();
    }

    /**
     * Alternate accept path. With no photo yet, it goes through the permission check; with a
     * photo, it requires a non-empty vcode and a typed code before verifying.
     */
    public void takePhoto(){
        LogUtil.e(Tag,"拍照 takePhoto");
        userCode=et_input_val.getText().toString();
        if (TextUtils.isEmpty(imagePath)){
            checkCamera();
        }else {

            if (TextUtils.isEmpty(vcode)){
                Toast.makeText(getActivity(), "vcode是空",Toast.LENGTH_LONG).show();
            }else {
                if (TextUtils.isEmpty(userCode)){
                    Toast.makeText(getActivity(), "请输入验证码！",Toast.LENGTH_LONG).show();
                }else {
                    signing=true;
                    review_signing();
                    _faceVerify();
                }
            }

        }

    }

    /**
     * Main accept path from btn_takePhoto. It locks isClicking, captures the typed code, registers
     * the result listener, then triggers capture; the listener must be set before capture() so the
     * result has somewhere to go.
     */
    public void _takePhoto(){
        if (isClicking){
            return;
        }
        isClicking=true;
        userCode=et_input_val.getText().toString();
        LogUtil.e(Tag,"点击了接受点名按钮");
        RecordToDbUtils.record(getActivity(), Constants_LearnCourse.type_camera_takphone_action,"");
        camera2Fragment.setTackPhotoResultListener(new Camera2Fragment.TakePhotoResultListener() {
            @Override
            public void takePhotoListener(File img) {
                if (img!=null && img.exists()){
                    LogUtil.e(Tag,"拍照成功");
                    imagePath=img.getAbsolutePath();
                    imagePathBase64="data:image/png;base64,"+Util.imageToBase64(imagePath);
                    // When the server issued a vcode, an empty typed code stops here with the lock
                    // released; the photo is kept, but the next tap captures a new one.
                    if (!TextUtils.isEmpty(vcode) && TextUtils.isEmpty(userCode)){
                        Toast.makeText(getActivity(), "请输入验证码！",Toast.LENGTH_LONG).show();
                        isClicking=false;
                        return;
                    }
                    RecordToDbUtils.record(getActivity(), Constants_LearnCourse.type_camera_takphone_success,""+imagePath);
                    signing=true;
                    // Posting to the handler moves the panel switch and the _faceVerify call onto
                    // the handler's thread, the main thread it was created on in onCreateView. The
                    // 100 ms and 300 ms delays keep the panel update ahead of the request.
                    handler.sendEmptyMessageDelayed(MESSAGE_review_signing,100);

                    handler.sendEmptyMessageDelayed(MESSAGE_takephoto_success, 300);
                }else {
                    LogUtil.e(Tag,"拍照失败");
                    signing=true;
                    status = -1;
                    isVal=false;
                    isClicking=false;
                    RecordToDbUtils.record(getActivity(), Constants_LearnCourse.type_camera_takphone_err,"");
                    Message message = Message.obtain();
                    message.what = MESSAGE_Toast;
                    Bundle bundle = new Bundle();
                    bundle.putString("toast","拍摄照片失败，请重试！");
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            }

            @Override
            public void takePhotoErr(String err) {
                _takingPictures();
            }
        });
        camera2Fragment.capture();

    }


    /**
     * Only the first denied permission is handled, because of the break. If the system will not
     * show a rationale, which happens after "don't ask again" is ticked, an alert offers to open
     * this app's settings page.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < grantResults.length; i++) { //循环判断
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {//检测到有 失败 的，
                String permissionName = permissions[i];
                //判断用户是否 勾选了不再询问
                boolean showRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissionName);

                if (!showRequestPermission) {
                    //用户勾选了 不再提示，或者 手机 的一些安全权限

                    new AlertDialog.Builder(getActivity())
                            .setMessage("\r\n获取相关权限失败:xxxxxx,将导致部分功能无法正常使用，需要到设置页面手动授权")
                            .setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getActivity().getApplicationContext().getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);

                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    Toast.makeText(getActivity(), "权限获取失败", Toast.LENGTH_SHORT).show();

                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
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
     * With an empty groupid, there is nothing to refuse on the server, so it only clears the code
     * state and closes through MESSAGE_cancel after one second. Otherwise it posts the refuse
     * request under the isClicking lock.
     */
    public void refusedPhoto(){
        LogUtil.i(Tag,"拒绝== refusedPhoto");
        if (TextUtils.isEmpty(groupid)){
            LogUtil.i(Tag,"拒绝");
            RecordToDbUtils.record(getActivity(), Constants_LearnCourse.type_button_click_rollcall_reject,"groupid "+groupid);
            stopTimer();
            vcode="";
            isVal=false;
            review_isVal();
            userCode="";
            review_userCode();
            handler.sendEmptyMessageDelayed(MESSAGE_cancel,1000);
            return;
        }
        if (isClicking)
            return;
        isClicking=true;

        progressDialog.setMsg("正在拒绝...");
        progressDialog.show();
        HashMap<String,String> map=new HashMap<String, String>();
        map.put("groupid",groupid);
        map.put("sign",sign);
        map.put("timestamp",timestamp);
        map.put("args",args);
        NetManager netManager=new NetManager(getActivity());
        RecordToDbUtils.record(getActivity(),Constants_LearnCourse.type_server_to_server_url,"/api/electricity/plan/auth/refuse");
        netManager.post("", "/api/electricity/plan/auth/refuse", map, new StringCallback(){
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    LogUtil.i(Tag,"拒绝点名成功=="+response.body());
                    JSONObject res= JSON.parseObject(response.body());
                    String msg = res.getString("msg");
                    Toast.makeText(getActivity(), msg,Toast.LENGTH_LONG).show();
                    btn_refusedPhoto.setClickable(false);
                } catch (Exception e) {
                    RecordToDbUtils.record(getActivity(),Constants_LearnCourse.type_server_from_server_data+Constants_LearnCourse.type_err_catch_server+"/api/electricity/plan/auth/refuse",e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                RecordToDbUtils.record(getActivity(),Constants_LearnCourse.type_server_from_server_data+Constants_LearnCourse.type_err_catch_server+"/api/electricity/plan/auth/refuse",response.body());
                Toast.makeText(getActivity(), "拒绝点名失败",Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                isClicking=false;
                progressDialog.dismiss();
                stopTimer();
                vcode="";
                isVal=false;
                review_isVal();
                review_userCode();
                handler.sendEmptyMessageDelayed(MESSAGE_cancel,1000);
            }
        });
    }


    /**
     * Retry after a -1 failure. With isAgain set, it clears the photo and goes to the system
     * camera; otherwise it starts a new embedded capture, then returns the UI to the idle,
     * not-signing state.
     */
    public void bindResignTap(){
        LogUtil.e(Tag,"重新点名");
        RecordToDbUtils.record(getActivity(), Constants_LearnCourse.type_button_click_rollcall_reapply,"");
        if (isAgain){
            isAgain=false;
            imagePath="";
            _takingPictures();
        }else {
            // _takePhoto runs before the reset below, so it sees the old isClicking value; the
            // reset then unlocks and sets status 0 while the capture result arrives later through
            // the handler.
            _takePhoto();
            isClicking=false;
            signing=false;
            errorMsg="";
            status=0;
            imagePath="";
            review_status();
            review_signing();
        }

    }

    /**
     * Receives the system camera result started by _takingPictures. imagePath already points at
     * the output file created before the launch, so only the base64 string is built here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_TAKE_PHOTO_CODE) return ;
        if (resultCode == Activity.RESULT_OK ) {

            try {

                LogUtil.e(Tag,"拍摄照片成功");
                imagePathBase64="data:image/png;base64,"+Util.imageToBase64(imagePath);
                // The same code check as in _takePhoto: a required vcode with an empty typed code
                // stops here and releases the lock.
                if (!TextUtils.isEmpty(vcode) && TextUtils.isEmpty(userCode)){
                    Toast.makeText(getActivity(), "请输入验证码！",Toast.LENGTH_LONG).show();
                    isClicking=false;
                    return;
                }

                signing=true;
                review_signing();//显示点名中
                _faceVerify();//开始验证
            } catch (Exception e) {
                e.printStackTrace();
            }

        }else {
            // Cancelled or failed capture: the file path is dropped and status -1 shows the error
            // with the resign button.
            imagePath="";
            LogUtil.e(Tag,"拍摄照片失败，请重试！");
            errorMsg="拍摄照片失败，请重试！";
            status = -1;
            review_status();
            signing=true;
            review_signing();
            isClicking=false;//解锁
        }
    }
    /**
     * Message ids handled by MyHandler; the timer thread and the camera callbacks use them to hand
     * work to the main thread.
     */
    public int MESSAGE_auth_toserver = 100;
    public int MESSAGE_cancel = 101;
    public int MESSAGE_review_signing = 102;
    public int MESSAGE_Toast = 103;
    public int MESSAGE_takephoto_success = 104;
    public int MESSAGE_review_countDown = 105;
    /**
     * Inner handler. It runs each message on the thread that created it, the main thread in
     * onCreateView, and dispatches on msg.what to close the dialog, repaint, show a toast or start
     * face verification.
     */
    class MyHandler extends Handler {
        private final WeakReference<Fragment> myFragment;

        public MyHandler(Fragment myFragment) {
            this.myFragment = new WeakReference<>(myFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (myFragment!=null){
                // Success close: the host receives signtype through onSubmitClick before the
                // dialog is dismissed.
                if (msg.what==MESSAGE_auth_toserver){
                    if (onSubmitClickListener!=null){
                        onSubmitClickListener.onSubmitClick(signtype);
                    }
                    RecordToDbUtils.record(getActivity(), Constants_LearnCourse.type_popwindow+Constants_LearnCourse.type_rollcall_auth_toserver,"planId:"+planId);
                    dismiss();
                }else if (msg.what==MESSAGE_cancel){
                    if (onCancleClickListener!=null){
                        onCancleClickListener.onCancleClick();
                    }
                    RecordToDbUtils.record(getActivity(), Constants_LearnCourse.type_popwindow+Constants_LearnCourse.type_button_click_rollcall_reject,"planId:"+planId);
                    dismiss();
                }else if (msg.what==MESSAGE_review_signing){
                    review_signing();
                }else if (msg.what==MESSAGE_Toast){
                    Bundle bundle = msg.getData();
                    if (bundle==null){
                        return;
                    }
                    String toastText=bundle.getString("toast");
                    if (!TextUtils.isEmpty( toastText)){
                        Toast.makeText(getActivity(), toastText,Toast.LENGTH_LONG).show();
                    }
                }else if (msg.what==MESSAGE_takephoto_success){
                    signing=true;
                    review_signing();
                    _faceVerify();
                }else if (msg.what==MESSAGE_review_countDown){
                    Bundle bundle = msg.getData();
                    if (bundle==null){
                        return;
                    }
                    String countDownText=bundle.getString("countDown");
                    review_countDown(countDownText);
                }
            }
        }
    }

    /**
     * Shows the code-input area only when vcode is non-empty; it never hides it again.
     */
    private void review_vcode() {
        if (!TextUtils.isEmpty(vcode)) ll_val.setVisibility(View.VISIBLE);
    }

    private void review_userCode() {

    }


    /**
     * Fallback capture through any app that handles ACTION_IMAGE_CAPTURE; it returns quietly when
     * none is installed or no output file can be created.
     */
    private void _takingPictures(){
        LogUtil.e(Tag,"调系统相机");
        RecordToDbUtils.record(getActivity(), Constants_LearnCourse.type_rollcall_sys_takephone,"");
        Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if(it.resolveActivity(getActivity().getPackageManager()) == null){
            return ;
        }

        File file = FileUtils.createRollCallImageFile(getActivity());
        if(file != null){
            imagePath = file.getAbsolutePath();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mImageUri = FileProvider.getUriForFile(getContext(), "com.cms.peixun.fileprovider", file);
            } else {
                mImageUri = Uri.fromFile(file);
            }
            it.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
            startActivityForResult(it, REQUEST_TAKE_PHOTO_CODE);
        }

    }

    Uri mImageUri = null;//图片uri

    private void bindCloseTap() {
        signing=false;
        review_signing();
    }

    /**
     * Routes the three buttons and the play area by view id; other ids are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_takePhoto:
                _takePhoto();
                break;
            case R.id.btn_refusedPhoto:
                refusedPhoto();//拒绝签到操作
                break;

            case R.id.btn_bindResignTap:
                bindResignTap();//点名重新开启拍摄
                break;
            case R.id.ll_val_notplay:
                bindPlayTap();
                break;
            default:
                break;
        }
    }
}
