/*
 * Final step of password recovery: takes the new password twice, checks it locally, and sends it
 * with the phone number and code that arrived as intent extras. The phone and code are read once
 * in onCreate and reused by doRegist, so this screen depends on the previous step having put both
 * extras. Two eye icons each switch their own field between masked and visible text. A shared
 * watcher keeps the submit button enabled only while both fields are non-empty. A successful reply
 * opens LoginActivity.
 */
package com.cms.peixun.activity.regist;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.cms.peixun.tasks.regist.NewRegistPersonHttpTask.OnRegistPersonCompleteListener;

public class RegistFindPwdFinishActivity extends BaseFragmentActivity implements OnClickListener{

	private Button btnRegist;
	private EditText password_et;
	private EditText password_et2;

	private NewRegistPersonHttpTask verfiyCodeTask;
	private String phone;
	private String code;
	private ImageView sea_iv;
	private ImageView sea_iv2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_find_finish);

		phone = getIntent().getStringExtra("phone");
		code = getIntent().getStringExtra("code");
		
		sea_iv = (ImageView) findViewById(R.id.sea_iv);
		sea_iv2 = (ImageView) findViewById(R.id.sea_iv2);

		password_et = (EditText) findViewById(R.id.password_et);
		password_et.addTextChangedListener(new NextnameWatcher(password_et));
		password_et2 = (EditText) findViewById(R.id.password_et2);
		password_et2.addTextChangedListener(new NextnameWatcher(password_et2));

		btnRegist = (Button) findViewById(R.id.btnRegist);
		btnRegist.setOnClickListener(this);
		
		sea_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int inputType = password_et.getInputType(); //密文
				int length = password_et.length();
				// 129 is InputType.TYPE_CLASS_TEXT (1) plus TYPE_TEXT_VARIATION_PASSWORD (128),
				// the value the else branch sets. So a masked field switches to visible text (1 +
				// 144 = 145), and any other type switches back to masked.
				if (inputType == 129) {
					sea_iv.setImageResource(R.mipmap.eye1);
					password_et.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD+InputType.TYPE_CLASS_TEXT);
					// Puts the cursor after the last character, using the length read before the
					// input type was changed.
					password_et.setSelection(length);
				} else {
					sea_iv.setImageResource(R.mipmap.eye2);
					password_et.setInputType(InputType.TYPE_CLASS_TEXT+InputType.TYPE_TEXT_VARIATION_PASSWORD);
					password_et.setSelection(length);
				}
			}
		});
		sea_iv2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int inputType = password_et2.getInputType(); //密文
				int length = password_et2.length();
				// Same toggle as above, applied to the confirmation field and its own icon.
				if (inputType == 129) {
					sea_iv2.setImageResource(R.mipmap.eye1);
					password_et2.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD+InputType.TYPE_CLASS_TEXT);
					password_et2.setSelection(length);
				} else {
					sea_iv2.setImageResource(R.mipmap.eye2);
					password_et2.setInputType(InputType.TYPE_CLASS_TEXT+InputType.TYPE_TEXT_VARIATION_PASSWORD);
					password_et2.setSelection(length);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRegist:// 下一步
			submit();
			break;
		default:
			break;
		}

	}

	/**
	 * Checks run in order and stop at the first failure: either field empty, then the first
	 * password shorter than six characters, then a mismatch. For example, "abc12" typed twice
	 * fails on length, and only input that passes all three checks reaches doRegist.
	 */
	private void submit() {
		String pawAc = password_et2.getText().toString();
		String paw = password_et.getText().toString();

		if (Util.isNullOrEmpty(paw) || Util.isNullOrEmpty(pawAc)) {
			Toast.makeText(this, "请输入密码或真实姓名", Toast.LENGTH_SHORT).show();
			return;
		}else if (paw.length()<6) {
			Toast.makeText(this, "密码长度6-30个字符", Toast.LENGTH_SHORT).show();
			return;
		}else if (!pawAc.equals(paw)) {
			Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT).show();
			return;
		}

		doRegist(paw);
	}

	private void doRegist(String paw) {
		verfiyCodeTask = new NewRegistPersonHttpTask(this, new OnRegistPersonCompleteListener() {
			@Override
			public void onRegistPersonComplete(String result) {
				if (result != null) {
					JSONObject json = JSON.parseObject(result);
					int value = json.getInteger("Result");
					// Result is read from the JSON reply, and a value of 1 or more counts as
					// success. Anything lower shows the server's Message, or a default failure
					// text when Message is empty.
					if (value >= 1 ) {
						Toast.makeText(RegistFindPwdFinishActivity.this, "修改密码成功!", Toast.LENGTH_SHORT).show();
						
						Intent intent = new Intent(RegistFindPwdFinishActivity.this, LoginActivity.class);
						// With FLAG_ACTIVITY_CLEAR_TOP, Android finishes the activities stacked
						// above an existing LoginActivity in the task, so the recovery screens are
						// removed when login is already there.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}else {
						String msg = json.getString("Message");
						Toast.makeText(RegistFindPwdFinishActivity.this, Util.isNullOrEmpty(msg) ? "修改密码失败!" : msg, Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(RegistFindPwdFinishActivity.this, "密码修改失败!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		verfiyCodeTask.setShowDialog(true);
		verfiyCodeTask.executeFindPwd(phone,paw,code, 4);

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

		/**
		 * Both fields are checked on every change, whichever one triggered it. This keeps the
		 * button state tied to the pair rather than to the field just edited.
		 */
		@Override
		public void afterTextChanged(Editable s) {
			if (Util.isNullOrEmpty(password_et.getText().toString()) || Util.isNullOrEmpty(password_et2.getText().toString())) {
				btnRegist.setEnabled(false);
				return;
			}
			btnRegist.setEnabled(true);

		}
	}
}
