/*
 * First registration step: the user enters a phone number, which must be exactly 11 characters,
 * and the activity asks the server whether it is already registered. The text watcher keeps the
 * register button enabled only at that length. onClick repeats the check and calls verifyAccount.
 * The task callback then either opens RegistNewNextActivity with the number in the "phone" extra
 * or reports that the number is taken. Tapping user_used_tv instead opens the agreement link from
 * string resources via ACTION_VIEW.
 */
package com.cms.peixun.activity.regist;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.common.Util;
import com.cms.peixun.tasks.regist.NewRegistPersonHttpTask;
import com.cms.peixun.widget.TitleBarView;

public class RegistNewActivity extends BaseFragmentActivity implements View.OnClickListener {

	private EditText etName;
	private TextView user_used_tv;
	private Button btnRegist;
	private TitleBarView header;
	// 手机验证码
	public static final int TASK_CREATEMOBILEACTIVECODE = 0;
	// 验证手机号是否已注册
	public static final int TASK_CHECKUSER = 1;
	// 手机注册
	public static final int TASK_REGISTER = 2;
	// 校验验证码的正确性
	public static final int TASK_VERIFYACTIVECODE = 3;
	// 找回密码发送短信验证码
	public static final int TASK_FIND_PWD = 4;

	// 第一步获取验证码验证用户请求
	private NewRegistPersonHttpTask registPersonTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_regist_new);
		user_used_tv = (TextView) findViewById(R.id.user_used_tv);
		user_used_tv.setOnClickListener(this);
		etName = (EditText) findViewById(R.id.etName);
		etName.addTextChangedListener(nameWatcher);

		btnRegist = (Button) findViewById(R.id.btnRegist);
		btnRegist.setOnClickListener(this);

		header = (TitleBarView) findViewById(R.id.ui_navigation_header);
	}

	TextWatcher nameWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Only the character count is checked, not that the characters are digits: ten
			// characters disable the button, the eleventh enables it, and a twelfth disables it
			// again.
			String phone = etName.getText().toString();
			if (phone != null && phone.length() == 11) {
				btnRegist.setEnabled(true);
			} else {
				btnRegist.setEnabled(false);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRegist:
			String userName = etName.getText().toString();
			// The watcher's rule is repeated here because this click path starts the network call;
			// empty input gets its own message before the length message.
			if (Util.isNullOrEmpty(userName)) {
				Toast.makeText(RegistNewActivity.this, "请填写手机号码!", Toast.LENGTH_SHORT).show();
				return;
			} else if (userName.length() != 11) {
				Toast.makeText(RegistNewActivity.this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
				return;
			} else {
				verifyAccount(userName);
			}
			break;
		case R.id.user_used_tv:
			Uri uri = Uri.parse(getResources().getString(R.string.str_www_user_protocal_vling));
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
			break;
		default:
			break;
		}

	}

	private void verifyAccount(final String phone) {
		registPersonTask = new NewRegistPersonHttpTask(this, new NewRegistPersonHttpTask.OnRegistPersonCompleteListener() {

			@Override
			public void onRegistPersonComplete(String result) {
				// A null or empty reply, or a number of zero or less, is taken as "not registered"
				// and moves on to the code step with the phone number. Any positive value stops
				// here with a toast: "0" proceeds, "1" does not.
				if (Util.isNullOrEmpty(result) || Integer.parseInt(result) <= 0) {
					Intent intent = new Intent(RegistNewActivity.this, RegistNewNextActivity.class);
					intent.putExtra("phone", phone);
					startActivity(intent);
				} else {
					Toast.makeText(RegistNewActivity.this, "手机号码已注册！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		registPersonTask.setShowDialog(true);
		// TASK_CHECKUSER (1) selects the already-registered check in the shared task class, and
		// the dialog flag is set before the request runs.
		registPersonTask.executeVerify(phone, TASK_CHECKUSER);
	}
}
