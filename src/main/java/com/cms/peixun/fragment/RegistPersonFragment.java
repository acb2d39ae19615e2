/*
 * Drives a phone-number registration form. A valid number is checked against the server through
 * RegistPersonHttpTask, and a free number unlocks the code button, whose request starts a
 * 60-second countdown. Typing a six-digit code sends it for server verification. A verified code
 * plus non-empty password, confirmation and real name enables the register button. Every network
 * result comes back through onRegistPersonComplete, routed by the task number passed with each
 * request. A successful registration posts a login request and closes the host activity once the
 * user confirms. The flags isLoadCode, isCodeVeriry and verify_flag carry state between these
 * asynchronous callbacks.
 */
package com.cms.peixun.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.fragmentdialog.DialogAlertDialog;
import com.cms.peixun.R;
import com.cms.peixun.activity.LoginActivity;
import com.cms.peixun.activity.MainActivity;
import com.cms.peixun.activity.xieyi.ShowXieyiActivity;
import com.cms.peixun.common.MainType;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.CountdownTask;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.tasks.regist.LoginWithTask;
import com.cms.peixun.tasks.regist.RegistPersonHttpTask;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The fragment itself is the listener for clicks, countdown ticks, registration task results and
 * login results, so every task created here calls back into this instance.
 */
public class RegistPersonFragment extends Fragment implements View.OnClickListener, CountdownTask.OnCountdownListener, RegistPersonHttpTask.OnRegistPersonCompleteListener,
        LoginWithTask.OnLoginCompleteListener {


    /**
     * Account type codes returned by checkUserName; the shown code returns only ACCOUNT_TYPE_NULL
     * or ACCOUNT_TYPE_PHONENUMBER, and callers only test for ACCOUNT_TYPE_NULL to stop early.
     */
    private final String ACCOUNT_TYPE_EMAIL = "1";
    private final String ACCOUNT_TYPE_PHONENUMBER = "2";
    private final String ACCOUNT_TYPE_NULL = "0";

    private final int VERFIFYCODE_LENGTH = 6;//验证码长度
    /**
     * Starting count handed to CountdownTask.execute; the button text built in onCountdown shows
     * it as seconds before retry.
     */
    private final int TIMEWAIT = 60;//验证码等待时间
    /**
     * Static, so it outlives this fragment; set to the entered number only when the register
     * response has Result greater than zero.
     */
    public static String managerAccount = "";
    private EditText etName, etVerify, etPwd;//账户名,验证码,密码
    private Button btnVerify, btnRegist;//请求验证码,注册
    private LinearLayout llUserNameError, llVerifyError, llPwdError;//错误信息提示
    private ImageView ivEye;//密码明文，密文显示切换
    private OnChangeFragmentListener onChangeFragmentListener;
    private LoginWithTask loginWithTask;
    /**
     * Read from the "argument_username" argument in onAttach and copied into etName in
     * onCreateView; null means no prefill.
     */
    private String userName;//登录页面带来的用户名
    //任务编号
    public static final int TASK_CREATEMOBILEACTIVECODE = 0;//生成激活码
    public static final int TASK_CHECKUSER = 1;//检查用户信息
    public static final int TASK_REGISTER = 2;//注册
    public static final int TASK_VERIFYACTIVECODE = 3;//验证激活码
    private RegistPersonHttpTask registPersonTask;
    /**
     * True from the first countdown tick until the count reaches zero; while true, checkUser and
     * getCodeResult leave btnVerify disabled so the countdown keeps control of it.
     */
    private boolean isLoadCode;//是否已经获取验证码了
    /**
     * Set true only by an accepted code and reset to false by every new code request; the checkbox
     * listener enables registration only while this is true.
     */
    private boolean isCodeVeriry;//是否通过了验证码验证
    private CountdownTask countdownTask;
    private TextView tvAccountExist, tvUserNameError, tvCheckVerify, tvCodeError,user_used_tv;
    private SharedPreferencesUtils sharedPrefsUtils;
    private LinearLayout llVerifyError1;
    private RelativeLayout userFl;
    private RelativeLayout rl_5;
    private CheckBox readMark_ch;
    private EditText etRealName;
    private TextView tv_yinsi_zhengce;
    EditText etPwd_confirm;
    /**
     * Password sent by the login branch of regist(); separate from the local pwd variable read
     * inside regist().
     */
    private String pwd;

    @Override
    public void onAttach(Activity activity) {
        // The listener stays null when the host activity does not implement
        // OnChangeFragmentListener.
        if (activity instanceof OnChangeFragmentListener) {
            onChangeFragmentListener = (OnChangeFragmentListener) activity;
        }
        // Arguments are read here, before onCreateView, so userName is ready for the prefill.
        if (getArguments() != null) {
            userName = getArguments().getString("argument_username");
        }
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    View view;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        view = inflater.inflate(R.layout.fragment_regist_person, container, false);
        initView(view);
        sharedPrefsUtils = SharedPreferencesUtils.getInstance(getActivity());
        // This prefill runs before initEvent registers nameWatcher in onViewCreated, so it does
        // not trigger a duplicate-account request.
        if (userName != null) {
            etName.setText(userName);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are attached only after onCreateView has found every view and applied the
        // prefill.
        initEvent();
    }

    private void initView(View view) {

        llUserNameError = (LinearLayout) view.findViewById(R.id.llUserNameError);
        llVerifyError = (LinearLayout) view.findViewById(R.id.llVerifyError);
        llPwdError = (LinearLayout) view.findViewById(R.id.llPwdError);
        etName = (EditText) view.findViewById(R.id.etName);
        etVerify = (EditText) view.findViewById(R.id.etVerify);
        etPwd = (EditText) view.findViewById(R.id.etPwd);
        btnRegist = (Button) view.findViewById(R.id.btnRegist);
        btnVerify = (Button) view.findViewById(R.id.btnVerify);
        // The code button stays disabled until checkUser receives -1, meaning the number is free.
        btnVerify.setEnabled(false);
        ivEye = (ImageView) view.findViewById(R.id.ivEye);
        tvAccountExist = (TextView) view.findViewById(R.id.tvAccountExist);
        etRealName = (EditText) view.findViewById(R.id.etRealName);
        llVerifyError1 = (LinearLayout) view.findViewById(R.id.llVerifyError1);
        userFl = (RelativeLayout) view.findViewById(R.id.userFl);
        rl_5 = (RelativeLayout) view.findViewById(R.id.rl_5);
        tvUserNameError = (TextView) view.findViewById(R.id.tvUserNameError);
        tvCheckVerify = (TextView) view.findViewById(R.id.tvCheckVerify);
        tvCodeError = (TextView) view.findViewById(R.id.tvCodeError);
        readMark_ch = (CheckBox) view.findViewById(R.id.readMark_ch);
        user_used_tv=(TextView)view.findViewById(R.id.user_used_tv);

        etPwd_confirm = (EditText) view.findViewById(R.id.etPwd_confirm);

        // These three watchers record the text of password, confirmation and real name so
        // registration can be enabled once all are filled after code verification.
        etPwd.addTextChangedListener(new MyTextChangedListener(etPwd));
        etPwd_confirm.addTextChangedListener(new MyTextChangedListener(etPwd_confirm));
        etRealName.addTextChangedListener(new MyTextChangedListener(etRealName));

        tv_yinsi_zhengce= (TextView) view.findViewById(R.id.tv_yinsi_zhengce);

    }

    private void initEvent() {

        btnRegist.setOnClickListener(this);
        btnVerify.setOnClickListener(this);
        ivEye.setOnClickListener(this);
        user_used_tv.setOnClickListener(this);
        tv_yinsi_zhengce.setOnClickListener(this);
        // Fires code verification as soon as the field holds exactly six characters; shorter or
        // longer input sends nothing.
        etVerify.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.toString().length()==6){
                    // checkAccount shows the format error itself, so an invalid number only needs
                    // an early return here.
                    String result=checkAccount();
                    if (ACCOUNT_TYPE_NULL.equals(result)) {
                        return;
                    }
                    llVerifyError.setVisibility(View.GONE);
                    llVerifyError1.setVisibility(View.VISIBLE);
                    tvCheckVerify.setText("正在识别中");
                    tvCheckVerify.setTextColor(getActivity().getResources().getColor(R.color.subtitle2));
                    // One task object is created lazily by whichever path needs it first and
                    // reused for all four task types.
                    if (registPersonTask == null) {
                        registPersonTask = new RegistPersonHttpTask(getActivity(), RegistPersonFragment.this);
                    }
                    // Shows the task's progress dialog for this request; the duplicate-account
                    // checks below turn it off to stay silent.
                    registPersonTask.setShowDialog(true);
                    registPersonTask.executeVerify(etName.getText().toString(),s.toString(), TASK_VERIFYACTIVECODE);
                }
            }
        });
        etName.addTextChangedListener(nameWatcher);
        // Leaving the number field re-checks it for duplicates without a dialog; the isVisible()
        // guard skips focus changes while the fragment is not shown.
        etName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocus) {
                if (!isFocus && isVisible()) {
                    String result=checkAccount();
                    if (ACCOUNT_TYPE_NULL.equals(result)) {
                        return;
                    }

                    if (registPersonTask == null) {
                        registPersonTask = new RegistPersonHttpTask(getActivity(), RegistPersonFragment.this);
                    }
                    registPersonTask.setShowDialog(false);
                    registPersonTask.executeVerify(etName.getText().toString(),TASK_CHECKUSER);

                }
            }
        });

        readMark_ch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Registration is enabled only when the code is verified and the box is checked;
                // unchecking always disables it.
                if (isCodeVeriry&&b) {
                    btnRegist.setEnabled(true);
                }else {
                    btnRegist.setEnabled(false);
                }

            }
        });
    }

    @Override
    public void onDetach() {
        // Removes the watcher added in initEvent.
        etName.removeTextChangedListener(nameWatcher);
        super.onDetach();
    }

    /**
     * Watches the number field. When the text really changes, it resets the form to its initial
     * registration state and disables both buttons. Whenever the new text matches the phone
     * pattern, it sends a silent duplicate check. For example, typing the eleventh digit of a
     * number starting with 1 fires the check. A twelfth digit fails the pattern, so nothing is
     * sent and the buttons stay disabled.
     */
    TextWatcher nameWatcher = new TextWatcher() {
        private String nameBefore;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Snapshot used in afterTextChanged to tell a real edit from a call that leaves the
            // text unchanged.
            nameBefore = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!s.toString().equals(nameBefore)) {
                tvAccountExist.setVisibility(View.GONE);
                userFl.setVisibility(View.VISIBLE);
                rl_5.setVisibility(View.VISIBLE);
                btnRegist.setText("注册并试用");
                btnRegist.setEnabled(false);
                btnVerify.setEnabled(false);
                llUserNameError.setVisibility(View.GONE);
            }
            // No format error is shown while typing; only checkAccount, called from focus loss and
            // the buttons, shows it.
            if (!ACCOUNT_TYPE_NULL.equals(checkUserName(s.toString()))) {
                if (registPersonTask == null) {
                    registPersonTask = new RegistPersonHttpTask(getActivity(), RegistPersonFragment.this);
                }
                registPersonTask.setShowDialog(false);

                registPersonTask.executeVerify(etName.getText().toString(),TASK_CHECKUSER);
            }
        }
    };
    /**
     * Opens the privacy policy in ShowXieyiActivity; the "from" extra is 1 here and 2 for the user
     * agreement below.
     */
    private void goYinsiZhengce(){
        Intent  intent = new Intent();
        intent.setClass(getActivity(), ShowXieyiActivity.class);
        intent.putExtra("url","http://www.vendor.example/privacy_4.html");
        intent.putExtra("from",1);
        intent.putExtra("title","隐私政策");
        startActivity(intent);
    }

    public String getUserName() {
        return etName.getText().toString();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; ids without a case are ignored.
        switch (v.getId()) {

            case R.id.btnVerify://获取验证码

                veriry();
                break;
            case R.id.btnRegist://注册、登录
                regist();
                break;

            case R.id.ivEye://密码可见
                changePwdVisible(v);
                break;
            case R.id.tv_yinsi_zhengce:
                goYinsiZhengce();
                break;
            case R.id.user_used_tv:
                Intent intent = new Intent();
                intent.setClass(getActivity(), ShowXieyiActivity.class);
                intent.putExtra("url","http://cms.vendor.example/Account/RegisterProtocol");
                intent.putExtra("from",2);
                intent.putExtra("title","用户协议");
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    /**
     * 密码是否可见
     */
    private void changePwdVisible(View v) {
        // The tag holds the state to apply on this tap, with null read as false. The first tap
        // therefore keeps the text masked and stores true, and the second tap shows the text.
        boolean visible = v.getTag() == null ? false : (boolean) v.getTag();
        if (visible) {
            etPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            ivEye.setImageResource(R.drawable.selector_eye_regist_see);
        } else {

            etPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            ivEye.setImageResource(R.drawable.selector_eye_regist_unsee);
        }
        v.setTag(!visible);
    }

    /**
     * 请求验证码
     */
    private void veriry() {
        // An empty field gets a toast instead of the format error shown by checkAccount.
        if (TextUtils.isEmpty(etName.getText().toString())) {
            Toast.makeText(this.getActivity(), "请先输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        // Clears the previous code, its verification state and any "account exists" layout, so a
        // newly requested code must be verified again before registering.
        llVerifyError.setVisibility(View.GONE);//错误提示
        llVerifyError1.setVisibility(View.GONE);//错误提示
        llUserNameError.setVisibility(View.GONE);
        btnRegist.setEnabled(false);
        isCodeVeriry = false;//获取验证码时要设置为false
        // Emptying the code field runs its watcher with length 0, which sends nothing.
        etVerify.setText("");
        btnRegist.setText("注册并试用");
        tvAccountExist.setVisibility(View.GONE);
        userFl.setVisibility(View.VISIBLE);
        rl_5.setVisibility(View.VISIBLE);
        String result=checkAccount();
        if (ACCOUNT_TYPE_NULL.equals(result)) {//验证账号格式
            return;
        }
        // Disabled until getCodeResult reports a failure or the countdown reaches zero.
        btnVerify.setEnabled(false);
        //请求验证码
        if (registPersonTask == null) {
            registPersonTask = new RegistPersonHttpTask(getActivity(), this);
        }
        registPersonTask.setShowDialog(true);
        registPersonTask.executeVerify(etName.getText().toString(), TASK_CREATEMOBILEACTIVECODE);
        btnVerify.setText("获取中");
    }

    /**
     * 注册、登录
     */
    private void regist() {

        llPwdError.setVisibility(View.GONE);//出错信息隐藏

        // The checks run in this order, and the first failure shows its toast and stops: agreement
        // box, password, confirmation, then whether the two match.
        if (!readMark_ch.isChecked()){
            Toast.makeText(getActivity(),"请先接受用户协议!",Toast.LENGTH_SHORT).show();
            return;
        }
        String pwd=etPwd.getText().toString();
        String pwd_confirm=etPwd_confirm.getText().toString();
        if(Util.isNullOrEmpty(pwd)){
            Toast.makeText(getActivity(),"请输入密码",Toast.LENGTH_SHORT).show();
            return;
        }
        if(Util.isNullOrEmpty(pwd_confirm)){
            Toast.makeText(getActivity(),"请输入确认密码",Toast.LENGTH_SHORT).show();
            return;
        }
        if(!pwd.equals(pwd_confirm)){
            Toast.makeText(getActivity(),"两次密码不一致",Toast.LENGTH_SHORT).show();
            return;
        }
        // The button label picks the branch: any label other than 下一步 registers, while 下一步 logs in
        // with the pwd field.
        if (!btnRegist.getText().equals("下一步")) {
            String result=checkAccount();
            if (ACCOUNT_TYPE_NULL.equals(result)) {//验证账号格式
                return;
            }
            // Length rule from isDataRight; on failure llPwdError stays visible until the next tap
            // hides it at the top of this method.
            if (!isDataRight(etPwd.getText().toString())) {
                llPwdError.setVisibility(View.VISIBLE);
                return;
            } else {
                llPwdError.setVisibility(View.GONE);
            }
            if (registPersonTask == null) {
                registPersonTask = new RegistPersonHttpTask(getActivity(), this);
            }
            //注册

            registPersonTask.executeRegist(etName.getText().toString(),etVerify.getText().toString(),etRealName.getText().toString(),etPwd.getText().toString(),"",TASK_REGISTER);

        }else {
            if (loginWithTask == null) {
                loginWithTask = new LoginWithTask(getActivity(), this);
            }
            //登录
            loginWithTask.executeWithPwd(etName.getText().toString(),this.pwd,true);
        }




    }

    /**
     * 密码合法检查
     */
    public static boolean isDataRight(String pwd) {

        // Accepts only lengths 6 through 30; for example a 5-character password returns false, 6
        // or 30 return true, and 31 returns false.
        if (pwd == null) {
            return false;
        }
        if (pwd.length() < 6) {
            return false;
        }
        return pwd.length() <= 30;
    }

    /**
     * 登录完成回调
     */
    @Override
    public void onLoginComplete(Boolean isComplete) {
        // On success MainActivity is started with a custom transition and the current activity is
        // finished so back does not return to registration.
        if(isComplete){
            startActivity(new Intent(getActivity(), MainActivity.class));
            getActivity().overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
            getActivity().finish();
        }else {
            Toast.makeText(getActivity(),"登录失败",Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 验证账号
     */
    private String checkAccount() {
        // Shows or hides the format error for the current number and returns the type, so callers
        // stop when it is ACCOUNT_TYPE_NULL.
        String result = checkUserName(etName.getText().toString());
        if (ACCOUNT_TYPE_NULL.equals(result)) {
            llUserNameError.setVisibility(View.VISIBLE);
            tvUserNameError.setText("手机号格式不正确");
        } else {
            llUserNameError.setVisibility(View.GONE);
        }
        return result;
    }

    @Override
    public void onRegistPersonComplete(HashMap<String, Object> parameters) {
        // The task puts the request's task number under "taskType" and the raw body under
        // "responseContents"; the cast unboxes, so a missing "taskType" throws.
        int taskType = (int) parameters.get("taskType");
        String responseContents = (String) parameters.get("responseContents");
        switch (taskType) {
            case TASK_VERIFYACTIVECODE://验证激活码
                checkCodeResult(responseContents);
                break;
            case TASK_REGISTER://注册
                registResult(responseContents);
                break;
            case TASK_CREATEMOBILEACTIVECODE://请求验证码
                getCodeResult(responseContents);
                break;
            case TASK_CHECKUSER://检查用户
                checkUser(responseContents);
                break;
            default:
                break;
        }
    }

    /**
     * 账号重复验证结果
     */
    private void checkUser(String responseContents) {

        // The body is an integer status: -1 means free, 2 means the number is already bound, 1
        // means it is already registered, and anything else is a failure. A non-numeric body makes
        // Integer.parseInt throw.
        if (responseContents != null && !Util.isNullOrEmpty(responseContents)) {

            int result = Integer.parseInt(responseContents);
            if (result == -1)//可以注册
            {
                // While the countdown runs, the button is left for onCountdown to re-enable.
                if (!isLoadCode) {
                    btnVerify.setEnabled(true);
                }

            } else if (result == 2)//手机号已被绑定
            {
                llUserNameError.setVisibility(View.VISIBLE);
                tvUserNameError.setText("手机号已被绑定");
            } else if (result == 1)//账号存在
            {
                llUserNameError.setVisibility(View.VISIBLE);
                tvUserNameError.setText("手机号已被注册");
                try {
                    // Offers to log in with the existing account, passing the number to
                    // LoginActivity as "existname" and finishing this activity; cancel does
                    // nothing. Any exception from building or showing the dialog is printed and
                    // otherwise ignored.
                    DialogAlertDialog.getInstance("提示", "帐号已存在,是否用该帐号登录？", new DialogAlertDialog.OnSubmitClickListener() {
                        @Override
                        public void onSubmitClick() {

                            Intent intent = new Intent(RegistPersonFragment.this.getActivity(), LoginActivity.class);
                            intent.putExtra("existname",etName.getText().toString());
                            startActivity(intent);
                            getActivity().finish();

                        }
                    }, new DialogAlertDialog.OnCancleClickListener() {
                        @Override
                        public void onCancleClick() {

                        }
                    }).show(getFragmentManager(),"");
                }catch (Exception e){
                    e.printStackTrace();
                }

            } else {
                Toast.makeText(getActivity(), "帐号验证失败", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), "帐号验证失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获得激活码返回信息
     */
    private void getCodeResult(String responseContents) {

        // The body is JSON with an integer "Result": 0 or a negative value is a failure, and -1
        // specifically means codes were requested too often. A positive value starts the
        // countdown.
        JSONObject object = JSON.parseObject(responseContents);
        int result = object.getInteger("Result");
        if (result==0) {
            Toast.makeText(getActivity(), "验证码获取失败", Toast.LENGTH_SHORT).show();
            // btnVerify is restored only when no countdown is running.
            if (!isLoadCode) {
                btnVerify.setEnabled(true);
                btnVerify.setText("获取验证码");
            }
            return;
        }

        if (result < 0) {
            if (result == -1) //动态密码过多
            {
                llVerifyError.setVisibility(View.VISIBLE);
                tvCodeError.setText("验证码获取太频繁");
            }
            else
            {
                llVerifyError.setVisibility(View.VISIBLE);//错误提示
                tvCodeError.setText("验证码获取失败");
            }

            if (!isLoadCode) {
                btnVerify.setEnabled(true);
                btnVerify.setText("获取验证码");
            }

        } else  {
            //获取验证码倒计时
            startCountDown();
        }
    }

    /**
     * 验证手机激活码结果
     */
    private void checkCodeResult(String responseContents) {

        llVerifyError1.setVisibility(View.GONE);
        // Only the exact body "true" counts as accepted; on any other body isCodeVeriry keeps its
        // value and the code error is shown.
        boolean result = "true".equals(responseContents);
        if (result) {
            isCodeVeriry = true;//验证是否通过
            etRealName.setEnabled(true);
            readMark_ch.isChecked();
            // Because verify_flag is set just before the test, the register button depends only on
            // the three recorded text fields here. The checkbox is not consulted, so regist()
            // checks it again.
            verify_flag=true;
            if (TextUtils.isEmpty(pwd_str) || TextUtils.isEmpty(pwd_confirm_str) || TextUtils.isEmpty(realname_str)||!verify_flag) {

            } else {
                btnRegist.setEnabled(true);
            }
            llVerifyError1.setVisibility(View.VISIBLE);
            tvCheckVerify.setText("验证码输入正确");
            tvCheckVerify.setTextColor(getActivity().getResources().getColor(R.color.text_finish));
            btnRegist.setText("注册并试用");
        } else {
            llVerifyError.setVisibility(View.VISIBLE);//错误提示
        }
    }

    /**
     * Sends a GET to GotoCompany with the default root id. A positive "Result" shows a toast and
     * finishes the activity, and onFinish finishes it again after any outcome.
     */
    private void gotoCompany() {

        NetManager netManager = new NetManager(getActivity());
        HashMap<String, String> params = new HashMap<>();
        params.put("rootId", "" + MainType.getDefaultRootId());
        netManager.get("", "/api/loginapi/GotoCompany", params, new StringCallback() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                Log.i("", response.body());
                JSONObject object = JSON.parseObject(response.body());
                int result = object.getInteger("Result");

                if (result > 0) {
                    Toast.makeText(getActivity(), "注册成功", Toast.LENGTH_LONG).show();
                    getActivity().finish();
                }

            }

            @Override
            public void onError(com.lzy.okgo.model.Response<String> response) {
                super.onError(response);

            }

            @Override
            public void onFinish() {
                super.onFinish();
                getActivity().finish();
            }
        });
    }

    /**
     * 注册账号返回结果
     */
    private void registResult(String responseContents) {
        // "Result" codes: 0 means failure, a positive value means success, -3 means the real name
        // is empty and -4 means the code expired or was empty. Other values produce no feedback.
        JSONObject object = JSON.parseObject(responseContents);
        int result = object.getInteger("Result");

        if (result==0) {
            Toast.makeText(getActivity(), "注册失败", Toast.LENGTH_SHORT).show();
            return;
        }
        if (result > 0) {
            managerAccount = etName.getText().toString();

            //登录
            String serverAddress = SharedPreferencesUtils.getInstance(getActivity()).getParam("HOST", "cms.vendor.example");
            String serverPort = SharedPreferencesUtils.getInstance(getActivity()).getParam("HTTP_PORT", "80");

            HashMap<String, String> params = new HashMap<>();
            params.put("username", etName.getText().toString());
            params.put("password", etPwd.getText().toString());
            // A fresh random value is sent with each login request.
            params.put("rnd", Util.getRandom());

            OkGo.<String>post("http://" + serverAddress + ":" + serverPort + "/api/LoginApi/DoLogin")
                    .tag("")
                    .params(params)
                    .execute(new StringCallback() {
                         @Override
                        public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                            NetManager.JSONResult jsonResult = new NetManager.JSONResult(response.body());
                            int code = jsonResult.getCode();
                            JSONObject.parseObject(response.body());
                            // Only a positive code shows the success dialog, whose confirm button
                            // finishes the activity; otherwise the response is silently ignored.
                            if (code > 0) {
                                try {
                                    DialogAlertDialog.getInstance("提示", "注册成功", new DialogAlertDialog.OnSubmitClickListener() {
                                        @Override
                                        public void onSubmitClick() {

                                            getActivity().finish();

                                        }
                                    }).show(getFragmentManager(),"");
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                            }
                        }

                        @Override
                        public void onError(com.lzy.okgo.model.Response<String> response) {
                            super.onError(response);
                            // The error response body is shown to the user as a long toast.
                            Toast.makeText(getActivity(),response.body(),Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onFinish() {

                        }
                    });
        }
        else if(result==-3){
            Toast.makeText(getActivity(),"真实姓名不能为空",Toast.LENGTH_SHORT).show();
        }
        else if (result==-4){
            // Only the message text changes; its container is not made visible here.
            tvCodeError.setText("验证码已过期或为空");

        }

    }

    /**
     * 验证账号
     */
    private String checkUserName(String account) {
        String type = ACCOUNT_TYPE_NULL;
        // Matches a whole string of "1" followed by 10 or 13 more digits. For example, an 11-digit
        // number starting with 1 returns ACCOUNT_TYPE_PHONENUMBER, a 12-digit one returns
        // ACCOUNT_TYPE_NULL, and a 14-digit one matches again.
        String phone = "^((1\\d{10}$)|(1\\d{13})$)";//以"1"开头的11位或14位数字
        Pattern p = Pattern.compile(phone);
        Matcher m = p.matcher(account);
        if (m.matches()) {
            type = ACCOUNT_TYPE_PHONENUMBER;
        }
        return type;
    }

    private void startCountDown() {
        // The countdown task is created once and reused for each later code request.
        if (countdownTask == null) {
            countdownTask = new CountdownTask(this);
        }
        countdownTask.execute(TIMEWAIT);
    }

    @Override
    public void onCountdown(int currentNum) {
        // Each tick shows the remaining count, e.g. 60 gives "60秒后重试"; at zero or below the button
        // is restored and isLoadCode is cleared so checks may enable it again.
        isLoadCode = true;
        btnVerify.setText(String.format("%s秒后重试", currentNum));
        if (currentNum <= 0) {
            btnVerify.setEnabled(true);
            btnVerify.setText("获取验证码");
            isLoadCode = false;
        }
    }

    /**
     * 触碰事件
     */
    public void onTouchEvent() {
        // Clearing focus from the number field runs its focus listener, which sends a duplicate
        // check when the number is valid.
        if (etName.isFocused()) {
            etName.clearFocus();//清除焦点
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels whichever of the three lazily created tasks exist before the views go away.
        if (countdownTask != null) {
            countdownTask.cancleTask();
        }
        if (registPersonTask != null) {
            registPersonTask.cancleTask();
        }
        if (loginWithTask != null) {
            loginWithTask.cancleTask();
        }
        super.onDestroyView();
    }

    /**
     * Last text seen in each watched field; each stays null until its field is first edited.
     */
    String pwd_str=null;
    String pwd_confirm_str=null;
    String realname_str=null;
    /**
     * Tells the three fields apart by view id, stores the changed text, and enables registration
     * once all three are non-empty after the code is accepted. It only enables the button;
     * emptying a field later leaves it enabled, and regist() checks the passwords again.
     */
    class MyTextChangedListener implements TextWatcher {
        TextView editText;
        public MyTextChangedListener(TextView editText){
            this.editText=editText;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            if (editText.getId() == R.id.etPwd) {
                pwd_str=s.toString();
            } else if (editText.getId() == R.id.etPwd_confirm) {
                pwd_confirm_str=s.toString();
            } else if (editText.getId() == R.id.etRealName) {
                realname_str=s.toString();
            }
            if (TextUtils.isEmpty(pwd_str)||TextUtils.isEmpty(pwd_confirm_str)||TextUtils.isEmpty(realname_str)||!verify_flag) {

            } else {
                    btnRegist.setEnabled(true);
            }

        }
    }

    /**
     * Set true when the server accepts the code and read by MyTextChangedListener and
     * checkCodeResult to allow enabling registration.
     */
    boolean verify_flag=false;
    /**
     * Implemented by a host activity that can switch to the login screen with a given user name;
     * onAttach stores it when the activity implements it.
     */
    public interface OnChangeFragmentListener {

        void onChangeToLoginFragment(String userName);
    }
}
