/*
 * Displays a user's profile as label rows filled from two models, basic account data and extended
 * personal data, which one request returns together. onCreate reads the logged-in id, the optional
 * target "userid" and the assistant flag, then binds the rows. onResume reloads, so changes made
 * on the edit screen appear on return. The success callback stores both models, shows "无" for
 * empty values, decides phone visibility and the edit button, and shows the enterprise block only
 * when an enterprise id is set. The edit button passes both models and the target id to the edit
 * screen as JSON.
 */
package com.cms.activity.person;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.ElectricityBaseUserInfoModel;
import com.cms.peixun.bean.ElectricityUserInfoModel;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.UserInfoItemView;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

/**
 * 电子化个人信息展示页面
 */
public class UserInfoActivity extends BaseFragmentActivity implements View.OnClickListener {

	Context context=this;
	/**
	 * userid is the profile asked for by extra, where 0 means the own profile; myid is the
	 * logged-in id, default 0.
	 */
	int myid=0,userid=0;
	/**
	 * Filled from the response's "data" object; userInfoModel below comes from "data2". Both stay
	 * null until the first successful load.
	 */
	ElectricityBaseUserInfoModel baseUserInfoModel;
	ElectricityUserInfoModel userInfoModel;
	Button btn_edit;
	UserInfoItemView item_realname,
			item_education,
			item_school,
			item_birthday,
			item_sex,
			item_field,
			item_hometown,
			item_description,
			item_mobilephone,
			item_extnumber,
			item_fixphone,
			item_enterprisename,
			item_enterprisetypes,
			item_enterpriseindustryname,
			item_duties,
			item_name,
			item_avatar,
			item_enterprisedescribe;
	LinearLayout ll_enterprise;
	/**
	 * Labels indexed by EnterpriseTypeId, so id 3 shows the fourth entry.
	 */
	String [] enterprisetypes={"无","政府","央企","一般企业","院校","事业单位","社会团体","其它组织"};
	boolean isAssistant;
	/**
	 * EnterpriseId from the last response; a value above 0 shows the enterprise block.
	 */
	int enterpriseid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		myid= SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0);
		isAssistant = getIntent().getBooleanExtra("isAssistant",false);
		userid = getIntent().getIntExtra("userid",0);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();

		initData();
	}

	private void initView(){

		item_avatar = (UserInfoItemView) findViewById(R.id.item_avatar);
		item_name = (UserInfoItemView) findViewById(R.id.item_name);
		item_realname = (UserInfoItemView) findViewById(R.id.item_realname);
		item_sex = (UserInfoItemView) findViewById(R.id.item_sex);
		item_education = (UserInfoItemView) findViewById(R.id.item_education);
		item_school = (UserInfoItemView) findViewById(R.id.item_school);
		item_birthday = (UserInfoItemView) findViewById(R.id.item_birthday);
		item_field = (UserInfoItemView) findViewById(R.id.item_field);
		item_hometown = (UserInfoItemView) findViewById(R.id.item_hometown);
		item_description = (UserInfoItemView) findViewById(R.id.item_description);
		item_mobilephone = (UserInfoItemView) findViewById(R.id.item_mobilephone);
		item_extnumber = (UserInfoItemView) findViewById(R.id.item_extnumber);
		item_fixphone = (UserInfoItemView) findViewById(R.id.item_fixphone);
		btn_edit = (Button) findViewById(R.id.btn_edit);
		btn_edit.setOnClickListener(this);
		ll_enterprise=(LinearLayout) findViewById(R.id.ll_enterprise);
		item_enterprisename = (UserInfoItemView) findViewById(R.id.item_enterprisename);
		item_enterprisetypes = (UserInfoItemView)findViewById(R.id.item_enterprisetypes);
		item_enterpriseindustryname = (UserInfoItemView)findViewById(R.id.item_enterpriseindustryname);
		item_duties = (UserInfoItemView)findViewById(R.id.item_duties);
		item_enterprisedescribe = (UserInfoItemView) findViewById(R.id.item_enterprisedescribe);
	}

	private void initData() {
		HashMap<String,String>map=new HashMap<>();
		// Queries myid unless a different, non-zero userid was passed; userid 0, or userid equal
		// to myid, both query myid.
		int tempid=myid;
		if (userid!=0&&userid!=myid){
			tempid=userid;
		}
		map.put("userId",tempid+"");

		NetManager netManager = new NetManager(context);
		netManager.get("", "/api/electricity/user/get", map, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				try {
					JSONObject jsonObject=JSON.parseObject(response.body());
					// Only a positive code fills the page; otherwise nothing changes and no
					// message appears. Any exception in this block is caught and printed, and the
					// rows keep their earlier content.
					if (jsonObject.getInteger("code")>0){
						baseUserInfoModel=JSON.parseObject(jsonObject.getJSONObject("data").toJSONString(),ElectricityBaseUserInfoModel.class);
						userInfoModel=JSON.parseObject(jsonObject.getJSONObject("data2").toJSONString(),ElectricityUserInfoModel.class);
						enterpriseid=baseUserInfoModel.EnterpriseId;
						String avatarPath=baseUserInfoModel.Avatar;
						int sex = baseUserInfoModel.Sex;
						if(TextUtils.isEmpty(avatarPath)) {
							avatarPath="/Images/Avatar/" + sex + ".png";
						}
						item_name.setContent(0, baseUserInfoModel.UserName);
						// The avatar row receives the path with a first argument of 2, while every
						// text row here uses 0.
						item_avatar.setContent(2,avatarPath);
						item_realname.setContent(0,baseUserInfoModel.RealName);
						// Sex 0 shows blank, 1 shows 男, and any other value shows 女.
						item_sex.setContent(0,baseUserInfoModel.Sex == 0 ?"": baseUserInfoModel.Sex==1?"男":"女");
						item_education.setContent(0,TextUtils.isEmpty(userInfoModel.Education)?"无": userInfoModel.Education);
						item_school.setContent(0,TextUtils.isEmpty(userInfoModel.School)?"无": userInfoModel.School);
						item_birthday.setContent(0,TextUtils.isEmpty(userInfoModel.Birthday)?"无": userInfoModel.Birthday);
						item_field.setContent(0,TextUtils.isEmpty( userInfoModel.Field) ?"无": userInfoModel.Field);
						item_hometown.setContent(0,TextUtils.isEmpty(userInfoModel.Hometown) ?"无": userInfoModel.Hometown);
						item_description.setContent(0,TextUtils.isEmpty( userInfoModel.Description) ?"无": userInfoModel.Description);
						// The real number shows when MobilePhoneIsPublic is 2, when no userid was
						// passed, or for an assistant; otherwise "未公开" replaces it, even when a
						// non-zero userid equals myid.
						item_mobilephone.setContent(0,baseUserInfoModel.MobilePhoneIsPublic!=2&&userid!=0&&!isAssistant?"未公开":baseUserInfoModel.MobilePhone);
						// Edit is offered only without a userid extra or for an assistant, which
						// is stricter than the query id, where userid equal to myid also counts as
						// own.
						if(userid==0||isAssistant) {
							btn_edit.setVisibility(View.VISIBLE);
						} else {
							btn_edit.setVisibility(View.GONE);
						}
						item_extnumber.setContent(0,TextUtils.isEmpty(userInfoModel.ExtNumber)?"无":userInfoModel.ExtNumber);
						item_fixphone.setContent(0,TextUtils.isEmpty(userInfoModel.FixPhone)? "无" :userInfoModel.FixPhone);
						// The enterprise block is shown when an enterprise is set, hidden otherwise.
						if (enterpriseid>0){
							showEnterPriseView();
						} else {
							ll_enterprise.setVisibility(View.GONE);
						}

					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}

		});
	}

	private void showEnterPriseView(){
		ll_enterprise.setVisibility(View.VISIBLE);
		item_enterprisename.setContent(0,TextUtils.isEmpty(userInfoModel.EnterpriseName)?"无":userInfoModel.EnterpriseName);
		item_enterprisetypes.setContent(0,TextUtils.isEmpty(enterprisetypes[userInfoModel.EnterpriseTypeId])?"无":enterprisetypes[userInfoModel.EnterpriseTypeId]);
		item_enterpriseindustryname.setContent(0,TextUtils.isEmpty(userInfoModel.EnterpriseIndustryName)?"无":userInfoModel.EnterpriseIndustryName);
		// Duties is read from the base model, while the other enterprise rows come from the
		// extended model.
		item_duties.setContent(0,TextUtils.isEmpty(baseUserInfoModel.Duties)?"无":baseUserInfoModel.Duties);
		item_enterprisedescribe.setContent(0,TextUtils.isEmpty(userInfoModel.EnterpriseDescribe)?"无":userInfoModel.EnterpriseDescribe);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btn_edit://编辑
				Intent intent = new Intent();
				intent.setClass(context, UserInfoEditActivity.class);
				// Both models go as JSON strings together with the raw userid, so the edit screen
				// sees 0 when the own profile was opened without an id.
				intent.putExtra("userInfoModel", JSON.toJSONString(userInfoModel));
				intent.putExtra("baseUserInfoModel", JSON.toJSONString(baseUserInfoModel));
				intent.putExtra("userid", userid);
				startActivity(intent);
				break;
			default:
				break;
		}
	}
}
