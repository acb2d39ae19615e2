/*
 * Lets the logged-in user apply to become a teacher through a form prefilled with their stored
 * name and sex. Taps on sex, region and field open a bottom popup, a city popup or a field picker
 * screen, and each writes its choice into fields that the submit step reads. The submit button
 * validates name and introduction, then posts the whole form and shows a confirmation dialog when
 * the server reports success.
 */
package com.cms.peixun.activity.his.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.UICommonPopwindow;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.activity.FieldActivity;
import com.cms.peixun.bean.NamePair;
import com.cms.peixun.bean.json.User;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.UICityPopWindow;
import com.cms.peixun.widget.dialogfragment.DialogTeacherRegister;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * 我要做老师
 *
 */
public class TeacherRegisterActivity extends BaseFragmentActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_register);
		// The stored login id is read before initView because the mobile row's visibility depends
		// on it; 0 is used when nothing is stored.
		myid = SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0);
		initView();
	}

	ScrollView scrollView;
	EditText et_name;
	TextView tv_sex;
	RelativeLayout rl_mobile;
	EditText et_mobile;
	TextView tv_region;
	EditText et_positional;
	TextView tv_field;
	EditText et_AssistantName;
	EditText et_AssistantMobile;
	EditText et_Content;
	Button btn_submit;

	Context context = this;
	int myid = 0;
	NamePair sexNp = null;
	String address = "";
	int proviceid = 0;
	int cityid = 0;

	private void initView() {
		scrollView = (ScrollView) this.findViewById(R.id.sv);
		et_name = (EditText) this.findViewById(R.id.et_name);
		et_name.setText(User.realname(context));
		tv_sex = (TextView) this.findViewById(R.id.tv_sex);
		tv_sex.setOnClickListener(this);
		// A stored sex of 1 shows 男; any other value, 0 included, shows 女.
		tv_sex.setText(User.sex(context) == 1 ? "男" : "女");
		tv_region = (TextView) this.findViewById(R.id.tv_region);
		tv_region.setOnClickListener(this);
		et_positional = (EditText) this.findViewById(R.id.et_positional);
		tv_field = (TextView) this.findViewById(R.id.tv_field);
		tv_field.setOnClickListener(this);
		et_AssistantName = (EditText) this.findViewById(R.id.et_AssistantName);
		et_AssistantMobile = (EditText) this.findViewById(R.id.et_AssistantMobile);
		et_Content = (EditText) this.findViewById(R.id.et_Content);
		rl_mobile = (RelativeLayout) this.findViewById(R.id.rl_mobile);
		et_mobile = (EditText) this.findViewById(R.id.et_mobile);
		if (myid == 21) {
			// 仅对该账号显示手机号输入
			rl_mobile.setVisibility(View.VISIBLE);
		} else {
			rl_mobile.setVisibility(View.GONE);
		}
		btn_submit = (Button) this.findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
	}

	private void selectSex() {
		// The options come from "sex.json", and the popup is anchored to the bottom of the scroll
		// view.
		UICommonPopwindow popwindow = new UICommonPopwindow(context, "sex.json");
		popwindow.setOnConfirmListener(new UICommonPopwindow.OnConfirmListener() {

			@Override
			public void onClick(NamePair np) {
				sexNp = np;
				// np is stored even when null, which makes the request fall back to the stored sex.
				if (np != null) {
					tv_sex.setText(np.name);
				}
			}

			@Override
			public void onChanged(String newValue) {
			}
		});
		popwindow.showAtLocation(scrollView, Gravity.BOTTOM, 0, 0);
	}

	private void showCityDialog() {
		UICityPopWindow pw = new UICityPopWindow(getApplicationContext());
		pw.setOnCityConfirmListener(new UICityPopWindow.OnCityConfirmListener() {

			@Override
			public void onClick(UICityPopWindow.ProvinceAndCityItem provice, UICityPopWindow.ProvinceAndCityItem city) {
				// A choice is ignored only when both names are empty; with an empty province name
				// and a city name, address still becomes "|" followed by the city, and both ids
				// are kept.
				if (Util.isNullOrEmpty(provice.name) && Util.isNullOrEmpty(city.name)) {
					return;
				}
				// address joins the two names with "|", and that text becomes the label that
				// submit sends as the address; the ids are sent separately as province and city.
				address = provice.name + "|" + city.name;
				proviceid = provice.id;
				cityid = city.id;
				if (!TextUtils.isEmpty(address)) {
					tv_region.setText(address);
				}
			}

		});
		pw.showAtLocation(scrollView, Gravity.BOTTOM, 0, 0);
	}

	private void selectField() {
		Intent it = new Intent();
		it.setClass(context, FieldActivity.class);
		// Request code 100 links this launch to the check in onActivityResult; another code or a
		// cancelled result leaves the field label as it is.
		startActivityForResult(it, 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 100) {
			String typenames = data.getStringExtra("typenames");
			// The picked type names go straight onto the label, and submit sends that label's text
			// as the field value.
			tv_field.setText(typenames);
		}
	}

	private void submit() {
		String realName = et_name.getText().toString();
		if (TextUtils.isEmpty(realName)) {
			Toast.makeText(context, "请输入姓名", Toast.LENGTH_SHORT).show();
			return;
		}
		String introduction = et_Content.getText().toString();
		if (TextUtils.isEmpty(introduction)) {
			Toast.makeText(context, "请输入简介", Toast.LENGTH_SHORT).show();
			return;
		}
		// length() counts UTF-16 code units, so 500 Chinese characters pass and 501 are rejected.
		if (introduction.length() > 500) {
			Toast.makeText(context, "简介内容不能超过500个字", Toast.LENGTH_SHORT).show();
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("realName", realName);
		// Without a picker choice the stored sex shown on the label is sent.
		params.put("sex", sexNp == null ? "" + User.sex(context) : "" + sexNp.id);
		// rootId comes from stored preferences, falling back to 0 when none is saved.
		params.put("rootId", "" + String.valueOf(SharedPreferencesUtils.getInstance(context).getParam("rootid", 0)));
		params.put("expertType", "1");
		params.put("expertGrade", "");
		params.put("officeName", "");
		params.put("field", tv_field.getText().toString());
		params.put("trade", "");
		params.put("introduction", introduction);
		params.put("videoUrl", "");
		params.put("attachment", "");
		params.put("idCardFront", "");
		params.put("idCardBehind", "");
		params.put("departName", "");
		params.put("address", tv_region.getText().toString());
		params.put("positionalTitle", et_positional.getText().toString());
		// The mobile number is sent whether or not its row is visible.
		params.put("mobilePhone", et_mobile.getText().toString());
		params.put("province", "" + proviceid);
		// proviceid and cityid stay 0 until a region is picked, so an untouched form sends 0 for
		// both.
		params.put("city", "" + cityid);
		params.put("assistantName", et_AssistantName.getText().toString());
		params.put("assistantMobilePhone", et_AssistantMobile.getText().toString());

		new NetManager(context).post("", "/ElectricityWeb/ElectricityWebApplyExpertJson", params, new StringCallback() {
			public void onSuccess(Response<String> response) {
				try {
					JSONObject json = JSON.parseObject(response.body());
					// Any server message is shown first, whatever Result is, so a failure reason
					// still reaches the user.
					String message = json.getString("Message");
					if (!TextUtils.isEmpty(message)) {
						Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					}
					int result = json.getInteger("Result");
					// Only a positive Result opens the confirmation dialog; otherwise the form
					// stays filled and can be submitted again.
					if (result > 0) {
						DialogTeacherRegister dialog = DialogTeacherRegister.getInstance();
						dialog.show(getSupportFragmentManager(), "");
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, "提交失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		// Clicks are routed by view id; submit, field, region and sex are the only views
		// registered with this listener in initView.
		switch (view.getId()) {
		case R.id.btn_submit:
			submit();
			break;
		case R.id.tv_field:
			selectField();
			break;
		case R.id.tv_region:
			showCityDialog();
			break;
		case R.id.tv_sex:
			selectSex();
			break;
		}
	}

}
