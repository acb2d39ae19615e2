/*
 * Hosts a RegistPersonFragment in fragmentContainer and passes the "num" extra as its username
 * argument when one was supplied. Touch-down events that reach the activity are forwarded to the
 * fragment, and back simply finishes. Through the fragment's listener interface, the activity
 * keeps the username the fragment reports and can later swap in a fresh fragment pre-filled with
 * it.
 */
package com.cms.peixun.activity.regist;

import android.os.Bundle;
import android.view.MotionEvent;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.fragment.RegistPersonFragment;
import com.cms.peixun.widget.TitleBarView;

public class RegistPersonActivity extends BaseFragmentActivity implements RegistPersonFragment.OnChangeFragmentListener {
	private TitleBarView header;

	public static final String ARGUMENT_USERNAME = "argument_username";
	private String userName;

	private RegistPersonFragment registPersonFragment;

	private String phoneNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_regist);
		phoneNum = getIntent().getStringExtra("num");

		initView();
		initEvents();
		initData();

	}

	private void initView() {
		header = (TitleBarView) findViewById(R.id.header);
	}

	private void initEvents() {
	}

	private void initData() {
		FragmentManager manager = getSupportFragmentManager();
		registPersonFragment = new RegistPersonFragment();
		Bundle bundle = new Bundle();
		// Without a "num" extra the bundle stays empty and the fragment gets no username argument.
		if(phoneNum!=null){
			bundle.putString(ARGUMENT_USERNAME, phoneNum);
		}
		registPersonFragment.setArguments(bundle);
		manager.beginTransaction().add(R.id.fragmentContainer, registPersonFragment).commit();

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN is forwarded, once per gesture, and the event still goes to the default
		// handler afterwards.
		if (registPersonFragment != null && event.getAction() == MotionEvent.ACTION_DOWN) {
			registPersonFragment.onTouchEvent();
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onChangeToLoginFragment(String pushUser) {
		// The name is read from the current fragment, not from pushUser, and kept for
		// onChangeToRegistFragment.
		userName = registPersonFragment.getUserName();
	}

	/**
	 * A new fragment replaces the current one. userName stays null until onChangeToLoginFragment
	 * has run, and in that case no argument is set.
	 */
	public void onChangeToRegistFragment() {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		registPersonFragment = new RegistPersonFragment();
		Bundle bundle = new Bundle();
		if (userName != null) {
			bundle.putString(ARGUMENT_USERNAME, userName);
		}
		registPersonFragment.setArguments(bundle);
		fragmentTransaction.setCustomAnimations(R.anim.in_from_left_half, R.anim.out_of_right);
		fragmentTransaction.replace(R.id.fragmentContainer, registPersonFragment);
		fragmentTransaction.commit();
		header.setTitle("注册");
	}
}
