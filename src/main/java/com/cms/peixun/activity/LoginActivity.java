/*
 * Runs the login screen: it refills the saved account from shared preferences, shows the agreement
 * dialog until it is accepted, and puts default host and port values in place on every resume. A
 * tap on the login button saves the typed account, checks that host settings exist, and posts
 * LOGINING to LoginHandler. That handler locks the form and calls loginhttp, which posts the
 * credentials to the DoLogin API. When the result code is positive, the user id, root id, password
 * and session cookie are stored, and dologin loads user info and opens CompanyListActivity. A
 * global layout listener scrolls the root view so the login button stays above the soft keyboard,
 * and a broadcast of FINISH_LOGIN_ACTIVITY_ACTION closes the screen.
 */
package com.cms.peixun.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.R;
import com.cms.peixun.activity.regist.RegistFindPwdActivity;
import com.cms.peixun.activity.regist.RegistPersonActivity;
import com.cms.peixun.common.MainType;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.KeyboardUtil;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.tasks.UserInfoTask;
import com.cms.peixun.widget.dialogfragment.DialogAgreement;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener{

	/**
	 * Login modes. login(), dologin() and the button listener branch on indexSelectLoginway to
	 * decide whether the second field holds a password that should be remembered.
	 */
	private static final int LOGIN_WAY_PASSWORD = 0; // 密码登陆
	private static final int LOGIN_WAY_AUTH = 1; // 免密码登陆，验证码登陆

	// 登录时，输入的账号
	public static final String INTENT_EXISTNAME = "existname";

	private RelativeLayout thisView;
	private BroadcastReceiver finishReceiver;
	/**
	 * Any broadcast with this action finishes the screen. The receiver is registered in onCreate
	 * and unregistered in onDestroy.
	 */
	public static final String FINISH_LOGIN_ACTIVITY_ACTION = "finish_login_activity_action";
	private int defaultSelectTabCard;
	private EditText edtUsername;
	private EditText edtPassword;
	private Button btnLogin;
	private ProgressBar pbLogin;
	private boolean isAutoLogin = false;
	private boolean isExitApp = true;
	Context context = LoginActivity.this;

	/**
	 * Built with the no-argument Handler constructor while the activity is constructed on the main
	 * thread, so its messages run on the main looper and may touch views.
	 */
	private final LoginHandler loginHandler = new LoginHandler();
	private final OnButtonClickListener onButtonClickListener = new OnButtonClickListener();
	private final OnSysemSettingClickListener onSysemSettingClickListener = new OnSysemSettingClickListener();
	private final TextWatcher onTextChangedListener = new OnTextChangedListener();
	private SharedPreferencesUtils sharedPrefsUtils;
	private String shareFrom;

	private int indexSelectLoginway = LOGIN_WAY_PASSWORD;

	/**
	 * Countdown state for a verification code request: authCodeCount loses one per message 1000
	 * and is reset to 60 when it reaches zero, at which point enableClickAuthCode becomes true
	 * again.
	 */
	boolean enableClickAuthCode = true;
	int authCodeCount = 60;
	TextView tv_authcode,tv_regist,tv_find_pwd,tv_down_url;

	int userid,rootId;
	/**
	 * Handles countdown ticks (1000) and the delayed close after the agreement is refused (2000).
	 * It holds the activity only through a weak reference.
	 */
	MyHandler handler = new MyHandler(LoginActivity.this);
	Timer timer = new Timer();
	/**
	 * Each time the timer fires, this task posts message 1000, which MyHandler turns into one
	 * countdown tick on the handler's thread.
	 */
	MyTimerTask task = new MyTimerTask(){

		@Override
		public void run() {
			handler.sendEmptyMessage(1000);
		}
		
	};
	
	Context mContext = LoginActivity.this;
	private ImageView top_logo_iv;
	private ImageView dropdown_iv;
	private LinearLayout username_ll;
	/**
	 * 装配数据的集合
	 */
	private ArrayList<String> datas = new ArrayList<String>();
	/**
	 * Set once onWindowFocusChanged has installed the dropdown listener, so later focus changes do
	 * not install it again.
	 */
	private boolean flag = false;

	/**
	 * Current upward scroll of the root view. The old value holds the first offset computed while
	 * the keyboard is shown, so later layout passes reuse it instead of measuring an already
	 * scrolled button.
	 */
	private float rootViewTranslateDis;
	private float oldRootViewTranslateDis = 0;

	/**
	 * Which field got focus first: 0 means none, 1 the account field, 2 the password field. It is
	 * reset to 0 when the keyboard hides.
	 */
	private int firstClickEdit = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The inflated root is kept in thisView because the layout listener measures it and
		// scrolls it.
		thisView = (RelativeLayout) View.inflate(this, R.layout.activity_login,
				null);
		setContentView(thisView);

		sharedPrefsUtils = SharedPreferencesUtils.getInstance(this);

		showXieyi();

		edtUsername = (EditText) findViewById(R.id.editview_login_account_name);
		edtUsername.addTextChangedListener(onTextChangedListener);

		edtPassword = (EditText) findViewById(R.id.editview_login_account_password);
		edtPassword.addTextChangedListener(onTextChangedListener);

		btnLogin = (Button) findViewById(R.id.button_login_account_login);
		btnLogin.setOnClickListener(onButtonClickListener);

		pbLogin = (ProgressBar) findViewById(R.id.progressbar_login_progress);
		pbLogin.setVisibility(View.GONE);

		// Stores the launcher icon resource id under NOTIFICATION_ICON in shared preferences.
		sharedPrefsUtils.saveParam("NOTIFICATION_ICON",
				R.mipmap.ic_launcher);

		dropdown_iv = (ImageView) findViewById(R.id.dropdown_iv);
		username_ll = (LinearLayout) findViewById(R.id.username_ll);

		// Defaults to 29 when the intent carries no rootId. loginhttp replaces this value before
		// sending.
		rootId = getIntent().getIntExtra("rootId", 29);

		String username = sharedPrefsUtils.getParam("USERNAME", "");
		String password = sharedPrefsUtils.getParam("PASSWORD", "");
		// A missing key counts as remember-me on, so a fresh install still prefills whatever
		// USERNAME and PASSWORD hold.
		boolean remember = sharedPrefsUtils.getParam("ACCOUNT_REMEBER_ME",
				true);
		// Prefill only on a fresh start. After recreation the EditTexts restore their own text,
		// and stored values would overwrite what the user typed.
		if (savedInstanceState == null) {
			if(remember){
				edtUsername.setText(username);
				edtPassword.setText(password);
			}
		}

		tv_regist = (TextView) findViewById(R.id.tv_regist);
		tv_find_pwd = (TextView) findViewById(R.id.tv_find_pwd);

		tv_regist.setOnClickListener(this);
		tv_find_pwd.setOnClickListener(this);

		thisView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// 获取当前根视图在屏幕上显示的大小
						Rect rect = new Rect();
						thisView.getWindowVisibleDisplayFrame(rect);
						int visibleHeight = rect.bottom - rect.top;
						try {
							// The hidden height is the root height minus the visible frame. For
							// example, a root of 1920 with 1200 visible stores 720. With no
							// keyboard the difference is only the system bars, and that value is
							// stored too.
							int keyboardHeight = thisView.getRootView().getHeight()
									- visibleHeight;
							KeyboardUtil.saveKeyboardHeight(LoginActivity.this, keyboardHeight);
						} catch (Exception e) {
							e.printStackTrace();
						}

						int[] location = new int[2];
						btnLogin.getLocationOnScreen(location);
						// Screen y coordinate of the button's bottom edge. It already includes any
						// scroll applied to thisView, which is why the old offset is reused rather
						// than recomputed.
						float loginButtonBottom = location[1] + btnLogin.getHeight();
						// Account field first, keyboard still up (the visible height differs from
						// the root height) and an offset already exists: apply the same offset
						// again so the view does not jump.
						if (firstClickEdit == 1 && visibleHeight > loginButtonBottom
								&& visibleHeight != thisView.getHeight()
								&& oldRootViewTranslateDis != 0) {
							thisView.scrollTo(0, (int) oldRootViewTranslateDis);
						} else if (visibleHeight < loginButtonBottom) {
							if (oldRootViewTranslateDis != 0) {
								thisView.scrollTo(0, (int) oldRootViewTranslateDis);
							} else {
								rootViewTranslateDis = loginButtonBottom - visibleHeight;
								if (firstClickEdit == 1) {// 如果先点击的手机号码输入框，则使视图向上移动密码输入框的高度
									rootViewTranslateDis += edtPassword.getHeight();
								}
								if (oldRootViewTranslateDis == 0) {
									oldRootViewTranslateDis = rootViewTranslateDis;
								}
								
								thisView.scrollTo(0, (int) rootViewTranslateDis);
							}
						} else {
							firstClickEdit = 0;
							// 根视图显示的高度变大，说明此时软件盘被隐藏，则使根视图也回到原始位置
							if (rootViewTranslateDis > 0
									|| oldRootViewTranslateDis > 0) {
								rootViewTranslateDis = 0;
								oldRootViewTranslateDis = 0;
								thisView.scrollTo(0, 0);
							}
						}
					}
				});

		// A click and a focus gain both record the first field touched, but only while nothing is
		// recorded yet. The password listeners below do the same with value 2.
		edtUsername.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (firstClickEdit == 0) {
					firstClickEdit = 1;
				}
			}
		});
		edtUsername.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (firstClickEdit == 0 && b) {
					firstClickEdit = 1;
				}
			}
		});
		edtPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (firstClickEdit == 0) {
					firstClickEdit = 2;
				}
			}
		});
		edtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (firstClickEdit == 0 && b) {
					firstClickEdit = 2;
				}
			}
		});

		dropdown_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});

		// Closes this screen when another component broadcasts FINISH_LOGIN_ACTIVITY_ACTION.
		finishReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				final String action = intent.getAction();
				if (FINISH_LOGIN_ACTIVITY_ACTION.equals(action)) {
					LoginActivity.this.finish();
				}
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction(FINISH_LOGIN_ACTIVITY_ACTION);
		registerReceiver(finishReceiver, filter);

	}

	/**
	 * Shows the agreement dialog unless AGREEMENT is already true. Accepting stores the flag.
	 * Refusing shows the dialog's message and posts message 2000 after 3000 ms, and MyHandler then
	 * finishes the activity.
	 */
	private void showXieyi() {
		boolean result = sharedPrefsUtils.getParam("AGREEMENT", false);
		if (result == true) {
			return;
		}

		final DialogAgreement dialogAgreement = DialogAgreement.getInstance();

		dialogAgreement.setOnSubmitClickListener(new DialogAgreement.OnSubmitClickListener() {
			@Override
			public void onSubmitClick(String submit) {
				sharedPrefsUtils.saveParam("AGREEMENT", true);
				dialogAgreement.dismiss();
			}
		});

		dialogAgreement.setOnCancleClickListener(new DialogAgreement.OnCancleClickListener() {
			@Override
			public void onCancleClick(String unSubmit) {
				Toast.makeText(LoginActivity.this, unSubmit, Toast.LENGTH_LONG).show();
				handler.sendEmptyMessageDelayed(2000, 3000);
			}
		});
		dialogAgreement.show(getSupportFragmentManager(), "deletedepart");
	}

	/**
	 * Stops before any request when HOST or MOBILE_PORT is empty. Since onResume fills defaults
	 * into both, this branch runs only if they are cleared in between.
	 */
	private void login() {
		if (Util
				.isNullOrEmpty(sharedPrefsUtils.getParam(
						"HOST", ""))
				|| sharedPrefsUtils.getParam("MOBILE_PORT", "")
						.isEmpty()) {

			openHostSettingsActivity();

			return;
		}

		Log.i("LoginActivity", "HOST: "+sharedPrefsUtils.getParam("HOST", ""));
		Log.i("LoginActivity", "MOBILE_PORT: "+sharedPrefsUtils.getParam("MOBILE_PORT", ""));
		Log.i("LoginActivity", "HTTP_PORT: "+sharedPrefsUtils.getParam("HTTP_PORT", ""));

		String targetString = null;
		if (indexSelectLoginway == LOGIN_WAY_PASSWORD) {
			targetString = sharedPrefsUtils.getParam("PASSWORD", "");
			if (Util.isNullOrEmpty(targetString)) {
				targetString = edtPassword.getText().toString();
			}
		} else if (indexSelectLoginway == LOGIN_WAY_AUTH) {
			targetString = edtPassword.getText().toString();
		}

		// The request is started through LoginHandler so the form is disabled and the progress bar
		// shown before loginhttp runs.
		loginHandler.sendEmptyMessage(LoginHandler.LOGINING);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (finishReceiver != null) {
			unregisterReceiver(finishReceiver);
		}

		if (timer != null) {
			timer.cancel();
			timer = null;
		}

	}

	@Override
	protected void onPause() {
		isFinishing();

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so keys cleared while the app was in the background are restored
		// before the next login.
		preDefaultHostSetting();

	}

	/**
	 * Writes a default only for a key that is empty. Values the user already set are never
	 * overwritten.
	 */
	private void preDefaultHostSetting() {
		String defaultHost = sharedPrefsUtils.getParam("HOST", "");
		String defaultMobilePort = sharedPrefsUtils.getParam("MOBILE_PORT", "");
		String defaultHttpPort = sharedPrefsUtils.getParam("HTTP_PORT", "");

		if(Util.isNullOrEmpty(defaultHost)){
			sharedPrefsUtils.saveParam("HOST", "server.example");
		}

		if(Util.isNullOrEmpty(defaultMobilePort)){
			sharedPrefsUtils.saveParam("MOBILE_PORT", "5222");
		}
		if(Util.isNullOrEmpty(defaultHttpPort)){
			sharedPrefsUtils.saveParam("HTTP_PORT", "80");
		}
	}

	private void openHostSettingsActivity() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 100) {
				String userName = data.getStringExtra("username");
				if (!TextUtils.isEmpty(userName)){
					edtUsername.setText(userName);
				}
			}
		}
	}

	private void regist(){
		Intent intent = new Intent(LoginActivity.this,RegistPersonActivity.class);
		startActivityForResult(intent,100);
	}
	private void forgetPwd(){
		Intent intent = new Intent(LoginActivity.this,RegistFindPwdActivity.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){

			case R.id.tv_regist:
				regist();
				break;
			case R.id.tv_find_pwd:
				forgetPwd();
				break;
		}
	}

	public void dismiss(){

	}

	private void loginhttp() {
		final String username = edtUsername.getText().toString();
		final String password = edtPassword.getText().toString();

		if(TextUtils.isEmpty(username)){
			Toast.makeText(context,"请输入登录账号",Toast.LENGTH_SHORT).show();
			return;
		}
		if(TextUtils.isEmpty(password)){
			Toast.makeText(context,"请输入登录密码",Toast.LENGTH_SHORT).show();
			return;
		}
		HashMap<String, String> map = new HashMap<>();

		// A stored rootid of 0 means none is known, as after the button listener removes it on an
		// account change, so the default from MainType is sent instead.
		if(SharedPreferencesUtils.getInstance(context).getParam("rootid",0) == 0){
			rootId = MainType.getDefaultRootId();
		}else {
			rootId = SharedPreferencesUtils.getInstance(context).getParam("rootid",0);
		}
		map.put("rootid",rootId+"");
		map.put("usefor",32+"");
		map.put("username",username);
		map.put("password",password);

		String host = SharedPreferencesUtils.getInstance(context).getParam("HOST","server.example");
		String port = SharedPreferencesUtils.getInstance(context).getParam("HTTP_PORT","80");

		String rnd = Util.getRandom();
		map.put("rnd",rnd);
		final String url = "http://"+host+":"+port+"/api/LoginApi/DoLogin";
		OkGo.<String>post(url).tag("").params(map).execute(new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {

				// The result code is read through NetManager.JSONResult, and the body is parsed a
				// second time with fastjson to read the other fields.
				NetManager.JSONResult result = new NetManager.JSONResult(response.body());
				int code = result.getCode();

				JSONObject object = JSONObject.parseObject(response.body());

				// On success the server's username, user id and root id are saved along with the
				// typed password. The returned cookie is stored as "mosoa" for the login URL in
				// OkGo's cookie store, so later OkGo requests to that host send it. If any field
				// is missing, the exception is only printed and dologin is not reached.
				if (code > 0) {
					try {
						String username= object.getString("username");
						userid = object.getInteger("userid");
						int rootid = object.getInteger("rootid");
						SharedPreferencesUtils.getInstance(context).saveParam("LOGIN_USER_ID", userid);
						SharedPreferencesUtils.getInstance(context).saveParam("USERNAME", username);
						SharedPreferencesUtils.getInstance(context).saveParam("rootid", rootid);
						SharedPreferencesUtils.getInstance(context).saveParam("PASSWORD", password);
						Util util = new Util();
						String cookie = object.getString("cookie");
						Cookie saveCookie = null;
						HttpUrl httpUrl = HttpUrl.parse(url);
						saveCookie = new Cookie.Builder().name("mosoa")
								.value(cookie).domain(Util.getDomain(context,httpUrl.host())).build();

						OkGo.getInstance().getCookieJar().getCookieStore().saveCookie(httpUrl,saveCookie);
						NetManager netManager = new NetManager(context);
						netManager.saveCookie(cookie);

						dologin();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// A code of 0 or below shows the server's msg and posts LOGIN_FAILURE to
					// unlock the form.
					String msg = object.getString("msg");
					Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
					loginHandler.sendEmptyMessage(LoginHandler.LOGIN_FAILURE);
				}
			}

			@Override
			public void onError(Response<String> response) {
				super.onError(response);

				loginHandler.sendEmptyMessage(LoginHandler.LOGIN_FAILURE);

			}

			@Override
			public void onFinish() {
				btnLogin.setEnabled(true);
				btnLogin.setText(R.string.button_login);
				pbLogin.setVisibility(View.GONE);
				edtUsername.setEnabled(true);
				edtPassword.setEnabled(true);
			}
		});

	}


	/**
	 * Marks NEED_LOGIN false, then loads user info. When loading finishes, CompanyListActivity
	 * opens and this screen closes, whatever the returned code is.
	 */
	private void dologin() {
		btnLogin.setText(R.string.str_login_success);

		if (indexSelectLoginway == LOGIN_WAY_PASSWORD) {
			sharedPrefsUtils.saveParam("PASSWORD", edtPassword.getText());
		}

		SharedPreferencesUtils.getInstance(context).saveParam("NEED_LOGIN",false);

		if (pbLogin != null) {
			pbLogin.setVisibility(View.GONE);
		}


		UserInfoTask userInfoTask = new UserInfoTask();
		userInfoTask.loadData(context, new UserInfoTask.LoadDataFinishListener() {
			@Override
			public void FinishListener(JSONObject object) {
				int code = object.getInteger("code");
				Intent intent = new Intent();
				intent.setClass(context, CompanyListActivity.class);
				startActivity(intent);
				LoginActivity.this.finish();
			}

			@Override
			public void ErrorListener(String msg) {

			}
		});

	}

	/**
	 * Switches both field hints and shows the verification code label only in verification code
	 * mode.
	 */
	private void selectLoginwayChangeView(final int index) {
		if (index == LOGIN_WAY_PASSWORD) {
			tv_authcode.setVisibility(View.GONE);
			edtUsername.setHint("请输入您的帐号");
			edtPassword.setHint("请输入您的密码");
		} else if (index == LOGIN_WAY_AUTH) {
			tv_authcode.setVisibility(View.VISIBLE);
			edtUsername.setHint("请输入手机号");
			edtPassword.setHint("请输入验证码");
		}
	}

	/**
	 * 登录按钮事件处理类
	 * 
	 */
	class OnButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			switch (view.getId()) {

			// Saves the typed account before the request, so it is remembered even if the login
			// fails. On success loginhttp overwrites it with the name the server returns.
			case R.id.button_login_account_login:
				String name = edtUsername.getText().toString();
				String lastName = sharedPrefsUtils.getString("USERNAME");
				// 换了账号时清除上次保存的 rootid
				if(lastName!=null&&!lastName.equals(name)){
					sharedPrefsUtils.removeParam("rootid");
				}

				sharedPrefsUtils.saveParam("USERNAME",
						name);
				if (indexSelectLoginway == LOGIN_WAY_PASSWORD) {
					sharedPrefsUtils.saveParam("PASSWORD",
							edtPassword.getText());
				}

				login();
				break;

			}

		}

	}

	class OnSysemSettingClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

		}
	}

	/**
	 * 登录输入框文档内容变化类
	 * 
	 */
	class OnTextChangedListener implements TextWatcher {

		/**
		 * One watcher instance serves both fields, so this holds the length of whichever field
		 * changed last, captured just before the change.
		 */
		int beforeLength;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			beforeLength = s.length();
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Example: the account field has focus and goes from "abc" to "ab"; 2 is less than 3,
			// so the password is cleared.
			String name = edtUsername.getText().toString().trim();
			// 当光标聚焦在用户名输入框时，如果之前长度大于当前长度则清空密码
			// 因为无法准确了解到删除或截断内容，所以如果之前长度大于当前长度即清空密码
			if (edtUsername.isFocused() && s.length() < beforeLength) {
				edtPassword.setText("");
			}

			// 当输入账号和密码长度大于0时才可以点击登录按钮
			String password = edtPassword.getText().toString().trim();
			if (name.isEmpty() || password.isEmpty()) {
				btnLogin.setEnabled(false);
			} else {
				btnLogin.setEnabled(true);
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

	}

	/**
	 * setIntent makes later getIntent calls return the new intent, and a non-null existname extra
	 * replaces the account text.
	 */
	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);

		setIntent(intent);
		if (intent != null) {
			String newExistname = intent.getStringExtra(INTENT_EXISTNAME);
			if (newExistname != null) {
				edtUsername.setText(newExistname);
			}
		}

	}

	/**
	 * Drives the form state on the main thread. LOGINING locks the form and starts the request,
	 * the failure codes unlock it, and the username codes edit the saved account list.
	 */
	class LoginHandler extends Handler {

		public static final int LOGINING = 0;
		public static final int LOGIN_FAILURE = 1;
		public static final int LOGIN_SUCCESS = 2;
		public static final int LOGIN_IP_FAILURE = 3;
		public static final int USER_NAME_SET = 4;
		public static final int USER_NAME_DELETE = 5;
		public static final int isleave = 6;

		//1 登录失败        0开启登录  初始化  2登录成功
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			switch (msg.what) {

			// The form stays locked until loginhttp's onFinish or a failure message unlocks it.
			case LOGINING:
				edtUsername.setEnabled(false);
				edtPassword.setEnabled(false);
				btnLogin.setEnabled(false);
				btnLogin.setText(R.string.button_logining);
				pbLogin.setVisibility(View.VISIBLE);
				loginhttp();

				break;
			// All three codes restore the same idle state and clear isAutoLogin.
			case LOGIN_IP_FAILURE:
			case LOGIN_FAILURE:
			case isleave:
				isAutoLogin = false;
				edtUsername.setEnabled(true);
				edtPassword.setEnabled(true);
				btnLogin.setEnabled(true);
				btnLogin.setText(R.string.button_login);
				pbLogin.setVisibility(View.GONE);
				break;

			case LOGIN_SUCCESS:

				break;

				//当点击item时，给输入框添加文字
			case USER_NAME_SET:
				// The index comes from the message bundle and is used only when it falls inside
				// datas.
				int selIndex = data.getInt("selIndex");
				if(datas != null && datas.size() > selIndex) {
					edtUsername.setText(datas.get(selIndex));
				}
				dismiss();
				break;
				//删除一条保存的账号
			case USER_NAME_DELETE:
				// If the removed name is the saved USERNAME, both fields are cleared. USERNAME is
				// then rewritten as the remaining names joined by commas; for example, removing
				// index 1 from a, b, c stores "a,c". An empty list stores an empty string.
				int delIndex = data.getInt("delIndex");
				if(datas != null && datas.size() > delIndex) {
					if(datas.get(delIndex).equals(sharedPrefsUtils.getString("USERNAME"))){
						sharedPrefsUtils.removeParam("USERNAME");
						edtUsername.setText(null);
						edtPassword.setText(null);
					}
					datas.remove(delIndex);
					StringBuffer sBuffer = new StringBuffer();
					for(int i = 0; i< datas.size(); i++){
						sBuffer.append(datas.get(i)).append(",");
					}
					if(sBuffer.length()>0){
						sBuffer.setLength(sBuffer.length() - 1);
					}
					sharedPrefsUtils.saveParam("USERNAME",sBuffer.toString());
					if(datas.size()<=0){
						dismiss();
					}
				}

				break;
			}
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The loop body runs once, because flag becomes true inside it, so only the first focus
		// change installs the dropdown listener.
		while (flag == false) {
			dropdown_iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (flag == true) {
						datas.size();
					}
				}
			});

			flag = true;
		}
	}

	/**
	 * 监听手机返回屏幕的按钮，退出时将activity进行回收，防止重新打开时activity嵌套
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes every activity in ActivityStack before default handling, so returning
		// later does not stack another login screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityStack.getInstance().finishAllActivity();
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Runs on the Timer's own thread and only posts to the handler, so all view work stays on the
	 * handler's looper.
	 */
	class MyTimerTask extends TimerTask {

		@Override
		public void run() {

			handler.sendEmptyMessage(1000);
		}

	}

	class MyHandler extends Handler {
		WeakReference<Context> reference;

		public MyHandler(Context context) {
			if (reference == null) {
				reference = new WeakReference<Context>(context);
			}
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each tick lowers the count and shows the remaining seconds. At zero the task and
			// timer are cancelled and set to null, the count goes back to 60, and the label and
			// blue color are restored.
			if (msg.what == 1000) {
				LoginActivity loginActivity = (LoginActivity) reference.get();
				if (loginActivity != null) {
					authCodeCount--;
					tv_authcode.setText(authCodeCount + "秒后重新获取");
				}
				if (authCodeCount <= 0) {
					enableClickAuthCode = true;

					if (task != null) {
						task.cancel();
						task = null;
					}

					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					authCodeCount = 60;
					loginActivity.tv_authcode.setText("获取验证码");
					loginActivity.tv_authcode.setTextColor(getResources().getColor(R.color.color_blue));
				}

			} else if (msg.what == 2000) {
				LoginActivity.this.finish();
			}
		}

	}
}
