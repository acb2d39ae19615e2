/*
 * Second step of password recovery: requests a verification code for the phone number passed in,
 * then sends back the code the user types into six boxes. A request fires as soon as onCreate has
 * set up the views. After each successful request the resend text is locked for a countdown. Text
 * watchers move focus forward and enable the button only when all six boxes hold text, and key
 * listeners on boxes two to six clear the box and step back on delete. A reply of "true" opens
 * RegistFindPwdFinishActivity with the phone and joined code.
 */
package com.cms.peixun.activity.regist;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.CountdownTask;
import com.cms.peixun.common.utils.CountdownTask.OnCountdownListener;
import com.cms.peixun.tasks.regist.NewRegistPersonHttpTask;
import com.cms.peixun.tasks.regist.NewRegistPersonHttpTask.OnRegistPersonCompleteListener;
import com.cms.peixun.widget.TitleBarView;

public class RegistFindPwdNextActivity extends BaseFragmentActivity implements OnClickListener{

	private Button btnRegist;
	private EditText step_1;
	private EditText step_2;
	private EditText step_3;
	private EditText step_4;
	private EditText step_5;
	private EditText step_6;
	private TextView send_tv;

	private NewRegistPersonHttpTask registPersonTask;
	private NewRegistPersonHttpTask verfiyCodeTask;
	private CountdownTask countdownTask;
	private String phone;
	private TitleBarView header;
	private final int TIMEWAIT = 60;
	private TextView tip1_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_find_next);

		phone = getIntent().getStringExtra("phone");
		// The highlighted range starts just after the first 号 and ends before the following 发, so
		// it covers "+86 " and the number. The prefix before 号 is 6 characters, so with an
		// 11-digit number the span runs from index 7 to 22.
		String strTemp = "我们已给手机号+86 "+phone+"发送了一个6位数验证码";
		int startIndex = strTemp.indexOf("号");
		int endIndex = strTemp.indexOf("发", startIndex);
		int color = getResources().getColor(R.color.abc_red_button_color);

		SpannableString spannableString = new SpannableString(strTemp);
		spannableString.setSpan(new ForegroundColorSpan(color), startIndex+1, endIndex,Spanned.SPAN_INCLUSIVE_INCLUSIVE);

		tip1_tv = (TextView) findViewById(R.id.tip1_tv);
		tip1_tv.setText(spannableString);
		
		
		send_tv = (TextView) findViewById(R.id.send_tv);
		send_tv.setOnClickListener(this);

		step_1 = (EditText) findViewById(R.id.step_1);
		step_1.addTextChangedListener(new NextnameWatcher(step_1));

		step_2 = (EditText) findViewById(R.id.step_2);
		step_2.addTextChangedListener(new NextnameWatcher(step_2));

		step_3 = (EditText) findViewById(R.id.step_3);
		step_3.addTextChangedListener(new NextnameWatcher(step_3));

		step_4 = (EditText) findViewById(R.id.step_4);
		step_4.addTextChangedListener(new NextnameWatcher(step_4));

		step_5 = (EditText) findViewById(R.id.step_5);
		step_5.addTextChangedListener(new NextnameWatcher(step_5));

		step_6 = (EditText) findViewById(R.id.step_6);
		step_6.addTextChangedListener(new NextnameWatcher(step_6));

		// step_1 gets no key listener, so delete in the first box keeps the default behaviour;
		// there is no earlier box to move to.
		step_2.setOnKeyListener(new MyOnKeyListener(step_2));
		step_3.setOnKeyListener(new MyOnKeyListener(step_3));
		step_4.setOnKeyListener(new MyOnKeyListener(step_4));
		step_5.setOnKeyListener(new MyOnKeyListener(step_5));
		step_6.setOnKeyListener(new MyOnKeyListener(step_6));

		btnRegist = (Button) findViewById(R.id.btnRegist);
		btnRegist.setOnClickListener(this);

		header = (TitleBarView) findViewById(R.id.ui_navigation_header);

		// Requests a code immediately. send_tv stays clickable until that request reports success.
		getVerifyCode();
	}

	class NextnameWatcher implements TextWatcher {
		EditText editText;

		public NextnameWatcher(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Only a non-empty change moves focus forward, and box six has no successor. Clearing
			// a box, as MyOnKeyListener does, therefore leaves focus where the key listener put
			// it.
			if (!Util.isNullOrEmpty(s.toString())) {
				if (editText.getId() == R.id.step_1) {
					step_2.requestFocus();
				}else if (editText.getId() == R.id.step_2) {
					step_3.requestFocus();
				}else if (editText.getId() == R.id.step_3) {
					step_4.requestFocus();
				}else if (editText.getId() == R.id.step_4) {
					step_5.requestFocus();
				}else if (editText.getId() == R.id.step_5) {
					step_6.requestFocus();
				}
			}
			// The button depends on all six boxes. For example, five filled boxes and one empty
			// box keep it disabled.
			if (Util.isNullOrEmpty(step_1.getText().toString()) ||
					Util.isNullOrEmpty(step_2.getText().toString()) ||
					Util.isNullOrEmpty(step_3.getText().toString()) ||
					Util.isNullOrEmpty(step_4.getText().toString()) ||
					Util.isNullOrEmpty(step_5.getText().toString()) ||
					Util.isNullOrEmpty(step_6.getText().toString())) {
				btnRegist.setEnabled(false);
				return;
			}
			btnRegist.setEnabled(true);

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRegist:
			checkVerifyCode();
			break;
		case R.id.send_tv:
			getVerifyCode();
			break;
		default:
			break;
		}

	}

	private void checkVerifyCode() {
		String s1 = step_1.getText().toString();
		String s2 = step_2.getText().toString();
		String s3 = step_3.getText().toString();
		String s4 = step_4.getText().toString();
		String s5 = step_5.getText().toString();
		String s6 = step_6.getText().toString();

		if (Util.isNullOrEmpty(step_1.getText().toString()) ||
				Util.isNullOrEmpty(step_2.getText().toString()) ||
				Util.isNullOrEmpty(step_3.getText().toString()) ||
				Util.isNullOrEmpty(step_4.getText().toString()) ||
				Util.isNullOrEmpty(step_5.getText().toString()) ||
				Util.isNullOrEmpty(step_6.getText().toString())) {
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			return;
		}
		// Boxes are joined in order 1 to 6, and each box's whole content is appended. The code is
		// six characters only if each box holds one.
		StringBuffer code = new StringBuffer();
		code.append(s1).append(s2).append(s3).append(s4).append(s5).append(s6);

		verifyCode(code.toString());
	}

	private void verifyCode(final String code) {
		
		verfiyCodeTask = new NewRegistPersonHttpTask(this, new OnRegistPersonCompleteListener() {
			@Override
			public void onRegistPersonComplete(String result) {
				if (result != null) {
					// Only the exact string "true" counts as a correct code. Any other non-null
					// reply shows the wrong-code toast, and a null reply shows the general failure
					// toast.
					if ("true".equals(result)) {
						Intent intent = new Intent(RegistFindPwdNextActivity.this, RegistFindPwdFinishActivity.class);
						intent.putExtra("phone", phone);
						intent.putExtra("code", code);
						startActivity(intent);
					}else {
						Toast.makeText(RegistFindPwdNextActivity.this, "验证码不正确!", Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(RegistFindPwdNextActivity.this, "验证失败!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		verfiyCodeTask.setShowDialog(true);
		verfiyCodeTask.executeVerify(phone, code, 3);
	}

	private void getVerifyCode() {

		registPersonTask = new NewRegistPersonHttpTask(this, new OnRegistPersonCompleteListener() {

			@Override
			public void onRegistPersonComplete(String result) {
				if (result != null) {
					JSONObject json = JSON.parseObject(result);
					int value = json.getInteger("Result");
					// A Result of zero or more removes the click listener, so send cannot be
					// tapped again, and starts the countdown. A negative Result leaves the screen
					// unchanged.
					if (value >= 0 ) {
						// 控制发送
						send_tv.setOnClickListener(null);
						startCountDown();
					}
		
				}else {
					Toast.makeText(RegistFindPwdNextActivity.this, "验证码获取失败", Toast.LENGTH_SHORT).show();
				}

			}
		});
		registPersonTask.setShowDialog(true);
		registPersonTask.executeVerify(phone, 0);
	}

	private void startCountDown() {
		// The task object is created once and reused. Each call starts a run of TIMEWAIT seconds.
		if (countdownTask == null) {
			countdownTask = new CountdownTask(new OnCountdownListener() {
				@Override
				public void onCountdown(int seconds) {
					send_tv.setText(String.format("重新发送(%ss)", seconds));
					// At zero the label returns to its idle text and this activity is reattached
					// as the listener, which onClick routes to getVerifyCode.
					if (seconds<=0) {
						send_tv.setOnClickListener(RegistFindPwdNextActivity.this);
						send_tv.setText("获取验证码");
					}
				}
			});

		}
		countdownTask.execute(TIMEWAIT);
	}

	/** 自定义删除事件 */
	class MyOnKeyListener implements OnKeyListener {
		EditText editText;
		public MyOnKeyListener(EditText editText) {
			this.editText = editText;
		}
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only the press (ACTION_DOWN) of delete is handled, so one keystroke clears one box
			// instead of acting again on release.
			if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
				// Clearing fires this box's watcher with empty text, which disables the button
				// without moving focus forward.
				editText.setText("");
				
				if (editText.getId() == R.id.step_6) {
					step_5.requestFocus();
				}else if (editText.getId() == R.id.step_5) {
					step_4.requestFocus();
				}else if (editText.getId() == R.id.step_4) {
					step_3.requestFocus();
				}else if (editText.getId() == R.id.step_3) {
					step_2.requestFocus();
				}else if (editText.getId() == R.id.step_2) {
					step_1.requestFocus();
				}
			}
			// Returning false lets the event continue to the field's default handling after the
			// box has been cleared and focus moved.
			return false;
		}
	}

}
