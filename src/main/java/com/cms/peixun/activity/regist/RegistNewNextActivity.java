/*
 * Middle registration step: requests an SMS code for the number in the "phone" extra as soon as
 * the screen opens, then collects six digits across six one-character boxes. The watcher moves
 * focus forward when a box gets text and back when it is cleared, and enables the button only when
 * all six boxes are filled. checkVerifyCode joins the digits and verifyCode asks the server; a
 * "true" reply opens RegistNewFinishActivity with the phone and code. After a successful send, the
 * resend text stays unclickable until the 60-second countdown reaches zero.
 */
package com.cms.peixun.activity.regist;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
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
import com.cms.peixun.tasks.regist.NewRegistPersonHttpTask;
import com.cms.peixun.widget.TitleBarView;

public class RegistNewNextActivity extends BaseFragmentActivity implements View.OnClickListener {

	private TextView tip1_tv, send_tv;
	private EditText step_1, step_2, step_3, step_4, step_5, step_6;// 验证码
	private Button btnRegist;
	private TitleBarView header;
	private CountdownTask countdownTask;
	private NewRegistPersonHttpTask verfiyCodeTask;
	/**
	 * Seconds handed to CountdownTask each time a code is sent successfully.
	 */
	private final int TIMEWAIT = 60;

	// 第一步获取验证码验证用户请求
	private NewRegistPersonHttpTask registPersonTask;
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_regist_new_next);
		phone = getIntent().getStringExtra("phone");

		// The span runs from just after "号" up to, but not including, "发", covering "+86 " and the
		// number. For an 11-digit phone, "号" is at index 6, the digits end at 21 and "发" is at 22,
		// so characters 7 to 21 turn red.
		String str = "我们已给手机号+86 " + phone + "发送了一个6位数验证码";// 定义一个变量给TextView赋值
		int startIndex = str.indexOf("号");// 定义起始位置
		int endIndex = str.indexOf("发", startIndex);// 定义结束位置
		int color = getResources().getColor(R.color.abc_red_button_color);// 将颜色定义为红色
		SpannableString style = new SpannableString(str);// 定义spannableString为我们创建的str
		style.setSpan(new ForegroundColorSpan(color), startIndex + 1, endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		// 创建一个ForegroundColorSpan，指定颜色和起始及结束位置,在style中设置起始和结束位置，并指定扩充类型
		tip1_tv = (TextView) findViewById(R.id.tip1_tv);// 定义我们用于显示的组件

		tip1_tv.setText(style);// 将style设定为TextView里的内容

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

		btnRegist = (Button) findViewById(R.id.btnRegist);
		btnRegist.setOnClickListener(this);

		header = (TitleBarView) findViewById(R.id.ui_navigation_header);
		// The first code request is sent from onCreate; later ones come from send_tv clicks once
		// the countdown has restored its listener.
		getVerifyCode();
	}

	/**
	 * Each box gets its own instance, which remembers that box so afterTextChanged can choose the
	 * neighbour to focus.
	 */
	class NextnameWatcher implements TextWatcher {

		EditText editText;

		public NextnameWatcher(EditText view) {
			editText = view;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Typing into boxes 1 to 5 moves focus to the next box, and the sixth has no
			// successor. Clearing boxes 6 to 2 moves focus back one box, while clearing the first
			// leaves focus where it is.
			if (!Util.isNullOrEmpty(s.toString())) {
				if (editText.getId() == R.id.step_1) {
					step_2.requestFocus();
				} else if (editText.getId() == R.id.step_2) {
					step_3.requestFocus();
				} else if (editText.getId() == R.id.step_3) {
					step_4.requestFocus();
				} else if(editText.getId() == R.id.step_4){
					step_5.requestFocus();
				}else if(editText.getId() == R.id.step_5){
					step_6.requestFocus();
				}
			} else {
				if (editText.getId() == R.id.step_6) {
					step_5.requestFocus();
				} else if(editText.getId() == R.id.step_5){
					step_4.requestFocus();
				}else if(editText.getId() == R.id.step_4){
					step_3.requestFocus();
				} else if (editText.getId() == R.id.step_3) {
					step_2.requestFocus();
				} else if (editText.getId() == R.id.step_2) {
					step_1.requestFocus();
				}
			}

			// This is recomputed on every change in any box, so deleting one digit after all six
			// were filled disables the button again.
			if (!Util.isNullOrEmpty(step_1.getText().toString()) && !Util.isNullOrEmpty(step_2.getText().toString())
					&& !Util.isNullOrEmpty(step_3.getText().toString()) && !Util.isNullOrEmpty(step_4.getText().toString())
					&& !Util.isNullOrEmpty(step_5.getText().toString()) && !Util.isNullOrEmpty(step_6.getText().toString())) {
				btnRegist.setEnabled(true);
			} else {
				btnRegist.setEnabled(false);
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_tv:
			getVerifyCode();
			break;
		case R.id.btnRegist:
			checkVerifyCode();
			break;
		default:
			break;
		}
	}

	private void checkVerifyCode() {
		String one = step_1.getText().toString();
		String two = step_2.getText().toString();
		String there = step_3.getText().toString();
		String four = step_4.getText().toString();
		String five = step_5.getText().toString();
		String six = step_6.getText().toString();

		// The watcher's all-filled check is repeated here, so a click with an empty box only shows
		// a toast.
		if (Util.isNullOrEmpty(step_1.getText().toString()) || Util.isNullOrEmpty(step_2.getText().toString())
				|| Util.isNullOrEmpty(step_3.getText().toString()) || Util.isNullOrEmpty(step_4.getText().toString())
				|| Util.isNullOrEmpty(step_5.getText().toString()) || Util.isNullOrEmpty(step_6.getText().toString())) {
			Toast.makeText(RegistNewNextActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
			return;
		}
		// Boxes are joined in order 1 to 6: digits 1,2,3,4,5,6 give "123456". verifyCode sends
		// that string and, if it is accepted, forwards it as the "code" extra.
		StringBuffer one_two_there_four = new StringBuffer();
		one_two_there_four.append(one).append(two).append(there).append(four).append(five).append(six);
		verifyCode(one_two_there_four.toString());
	}

	// 验证验证码是否正确
	private void verifyCode(final String code) {
		verfiyCodeTask = new NewRegistPersonHttpTask(this, new NewRegistPersonHttpTask.OnRegistPersonCompleteListener() {

			@Override
			public void onRegistPersonComplete(String result) {
				if (result != null) {
					// Only the exact text "true" counts as a valid code. Any other non-null reply
					// means the code was wrong, and null means the request itself failed.
					if ("true".equals(result)) {
						// 有效
						Intent intent = new Intent(RegistNewNextActivity.this, RegistNewFinishActivity.class);
						intent.putExtra("phone", phone);
						intent.putExtra("code", code);
						startActivity(intent);
					} else {
						Toast.makeText(RegistNewNextActivity.this, "验证码不正确!", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(RegistNewNextActivity.this, "验证失败!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		verfiyCodeTask.setShowDialog(true);
		verfiyCodeTask.executeVerify(phone, code, RegistNewActivity.TASK_VERIFYACTIVECODE);
	}

	// 获取验证码
	private void getVerifyCode() {
		registPersonTask = new NewRegistPersonHttpTask(this, new NewRegistPersonHttpTask.OnRegistPersonCompleteListener() {

			@Override
			public void onRegistPersonComplete(String result) {
				if (result != null) {
					JSONObject json = JSON.parseObject(result);
					int flag = json.getInteger("Result");
					// A Result of 0 or above means the SMS was sent: the click listener is removed
					// so send_tv cannot start another request, and the countdown begins. A
					// negative Result leaves send_tv clickable and shows nothing.
					if (flag >= 0) {
						send_tv.setOnClickListener(null);
						startCountDown();
					}
				} else {
					Toast.makeText(RegistNewNextActivity.this, "验证码获取失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
		registPersonTask.setShowDialog(true);
		// 0 is the value of TASK_CREATEMOBILEACTIVECODE, the send-SMS request type in the shared
		// task.
		registPersonTask.executeVerify(phone, 0);
	}

	private void startCountDown() {
		// The task object and its listener are created once and reused for every later countdown.
		if (countdownTask == null) {
			countdownTask = new CountdownTask(new CountdownTask.OnCountdownListener() {

				@Override
				public void onCountdown(int time) {
					// Each tick shows the remaining seconds, so 37 displays as "重新发送(37s)". At 0
					// the activity is set back as the click listener and the text returns to the
					// get-code label, so send_tv works again.
					send_tv.setText(String.format("重新发送(%ss)", time));
					if (time <= 0) {
						send_tv.setOnClickListener(RegistNewNextActivity.this);
						send_tv.setText("获取验证码");
						return;
					}
				}
			});
		}
		countdownTask.execute(TIMEWAIT);
	}
}
