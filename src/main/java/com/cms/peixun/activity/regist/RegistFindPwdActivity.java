/*
 * Collects a phone number, asks the server through NewRegistPersonHttpTask whether that number is
 * registered, and on a positive answer opens RegistFindPwdNextActivity with the number as the
 * "phone" extra. A text watcher keeps the next button enabled only while the field holds exactly
 * 11 characters. onClick repeats that length check before any request is sent. A separate tappable
 * text view opens a web address taken from a string resource.
 */
package com.cms.peixun.activity.regist;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.common.Util;
import com.cms.peixun.tasks.regist.NewRegistPersonHttpTask;
import com.cms.peixun.tasks.regist.NewRegistPersonHttpTask.OnRegistPersonCompleteListener;
import com.cms.peixun.widget.TitleBarView;

public class RegistFindPwdActivity extends BaseFragmentActivity implements OnClickListener{

	private Button btnRegist;
	private EditText etName;

	private NewRegistPersonHttpTask registPersonTask;

	private TitleBarView header;
	private TextView user_used_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_find);

		user_used_tv = (TextView) findViewById(R.id.user_used_tv);
		user_used_tv.setOnClickListener(this);

		etName = (EditText) findViewById(R.id.etName);
		etName.addTextChangedListener(nameWatcher);

		btnRegist = (Button) findViewById(R.id.btnRegist);
		btnRegist.setOnClickListener(this);

		header = (TitleBarView) findViewById(R.id.ui_navigation_header);

	}

	/**
	 * Runs after every edit and reads the whole field. For example, typing the 11th digit enables
	 * the button and deleting one digit disables it again, so length is the only rule checked
	 * here.
	 */
	TextWatcher nameWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String name = etName.getText().toString();
			if (name != null && name.length() == 11) {
				btnRegist.setEnabled(true);
			}else {
				btnRegist.setEnabled(false);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRegist:// 下一步
			String phone = etName.getText().toString();
			// Empty input and wrong length get different toasts. The empty case is tested first,
			// so a blank field never reaches the length message.
			if (Util.isNullOrEmpty(phone)) {
				Toast.makeText(this, "请填写手机号码!", Toast.LENGTH_SHORT).show();
				return;
			}else if (phone.length()!=11) {
				Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
				return;
			}
			verifyAccount(phone);
			break;
		case R.id.user_used_tv:
			// The address comes from a string resource and is handed to whichever app handles
			// ACTION_VIEW for that URI.
			Uri uri = Uri.parse(getResources().getString(R.string.str_www_user_protocal_vling));
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	private void verifyAccount(final String phone) {

		registPersonTask = new NewRegistPersonHttpTask(this, new OnRegistPersonCompleteListener() {

			@Override
			public void onRegistPersonComplete(String result) {
				// The reply is read as an integer. Any value above zero counts as a registered
				// number and moves on with the phone attached. An empty reply, zero or a negative
				// value shows the not-registered toast.
				if (!Util.isNullOrEmpty(result) && Integer.parseInt(result) > 0) {
					Intent intent = new Intent(RegistFindPwdActivity.this, RegistFindPwdNextActivity.class);
					intent.putExtra("phone", phone);
					startActivity(intent);
				}else {
					Toast.makeText(RegistFindPwdActivity.this, "手机号码未注册！", Toast.LENGTH_SHORT).show();
				}

			}
		});
		registPersonTask.setShowDialog(true);
		registPersonTask.executeVerify(phone, 1);

	}
}
