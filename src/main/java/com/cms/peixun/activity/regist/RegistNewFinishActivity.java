/*
 * Last registration step: collects a real name and a password and submits them with the phone and
 * verification code that RegistNewNextActivity put into the launching intent. One watcher class
 * enables the register button once both fields have text, and the eye icon toggles how the
 * password field displays. submit validates the input before doRegist calls the task with
 * TASK_REGISTER. A JSON reply whose Result is 1 or more sends the user to LoginActivity; anything
 * else shows a failure toast.
 */
package com.cms.peixun.activity.regist;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.activity.LoginActivity;
import com.cms.peixun.common.Util;
import com.cms.peixun.tasks.regist.NewRegistPersonHttpTask;

public class RegistNewFinishActivity extends BaseFragmentActivity implements View.OnClickListener {

	private EditText password_et, name_et;
	private ImageView sea_iv;
	private Button btnRegist;
	private NewRegistPersonHttpTask verfiyCodeTask;
	private String phone, code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_regist_new_finish);
		// Both extras are set by RegistNewNextActivity; here they are only read and passed
		// unchanged to executeRegist.
		phone = getIntent().getStringExtra("phone");
		code = getIntent().getStringExtra("code");

		sea_iv = (ImageView) findViewById(R.id.sea_iv);

		password_et = (EditText) findViewById(R.id.password_et);
		password_et.addTextChangedListener(new NextnameWatcher(password_et));

		name_et = (EditText) findViewById(R.id.name_et);
		name_et.addTextChangedListener(new NextnameWatcher(name_et));
		btnRegist = (Button) findViewById(R.id.btnRegist);
		btnRegist.setOnClickListener(this);

		sea_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 切换密码明文/密文显示，并保持光标在末尾
				int type = password_et.getInputType();
				// The length is read before setInputType so the cursor can be put back at the end
				// of the same text.
				int length = password_et.length();
				// Only the exact value 129 switches to 145 with the eye1 icon. Any other current
				// type, whatever the layout started with, is set to 129 with eye2, so repeated
				// taps alternate between the two values.
				if (type == 129) {
					sea_iv.setImageResource(R.mipmap.eye1);
					password_et.setInputType(145);
					password_et.setSelection(length);
				} else {
					sea_iv.setImageResource(R.mipmap.eye2);
					password_et.setInputType(129);
					password_et.setSelection(length);

				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRegist:
			submit();
			break;
		default:
			break;
		}
	}

	private void submit() {
		String trueName = name_et.getText().toString();
		String password = password_et.getText().toString();
		if (Util.isNullOrEmpty(password) || Util.isNullOrEmpty(trueName)) {
			Toast.makeText(RegistNewFinishActivity.this, "请输入密码或真实姓名", Toast.LENGTH_SHORT).show();
			return;
		}
		// Only the lower bound is checked here: 5 characters stop with the toast, while 6 or more
		// go on to doRegist.
		if (password.length() < 6) {
			Toast.makeText(RegistNewFinishActivity.this, "密码长度6-30个字符", Toast.LENGTH_SHORT).show();
			return;
		}
		doRegist(trueName, password);
	}

	// 注册
	private void doRegist(String trueName, String password) {
		verfiyCodeTask = new NewRegistPersonHttpTask(this, new NewRegistPersonHttpTask.OnRegistPersonCompleteListener() {

			@Override
			public void onRegistPersonComplete(String result) {
				// The reply is parsed as JSON and its integer Result field decides the outcome. A
				// null reply is treated as a failure, the same as a Result of 0 or below.
				if (result != null) {
					JSONObject json = JSON.parseObject(result);
					int flag = json.getInteger("Result");
					if (flag >= 1) {
						Toast.makeText(RegistNewFinishActivity.this, "注册成功!", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(RegistNewFinishActivity.this, LoginActivity.class);
						// FLAG_ACTIVITY_CLEAR_TOP closes the activities stacked above a
						// LoginActivity already in the task, so the registration screens are
						// removed from the back stack when one is found.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					} else {
						Toast.makeText(RegistNewFinishActivity.this, "注册失败!", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(RegistNewFinishActivity.this, "注册失败!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		verfiyCodeTask.setShowDialog(true);
		// RegistNewActivity.TASK_REGISTER (2) tells the shared task which request to send with
		// these four values.
		verfiyCodeTask.executeRegist(phone, code, trueName, password, RegistNewActivity.TASK_REGISTER);
	}

	/**
	 * Attached to both fields, it checks both texts on every change to either one, so the button
	 * is enabled only while password and name are both non-empty.
	 */
	class NextnameWatcher implements TextWatcher {

		EditText editText;

		public NextnameWatcher(EditText view) {
			editText = view;
		}

		@Override
		public void afterTextChanged(Editable s) {
			String password = password_et.getText().toString();
			String name = name_et.getText().toString();

			if (!Util.isNullOrEmpty(password) && !Util.isNullOrEmpty(name)) {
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
}
