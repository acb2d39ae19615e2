/*
 * Builds and sends a consultation request to one chosen teacher: a title, body text, attachments
 * from the embedded ContentFragment, the teacher picked in SelectUserActivity, and the form, unit,
 * pay type and time slots reported by ConsultUnitTypeView and its slot dialog. The listener
 * callbacks write the shared fields (typeId, money, number, payType, selectTimes, bespekday,
 * starttime, endtime), and submit() reads them to validate. With wallet pay, submit() opens the
 * payment screen, and onActivityResult() posts the request after it succeeds; otherwise submit()
 * posts at once. _addConsult() sends the form to /Api/Consult/AddConsultInfoJson, blocks duplicate
 * posts with isAdding, and closes the screen after a positive result code.
 */
package com.cms.peixun.modules.consult.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.selectuser.SelectUserActivity;
import com.cms.common.widget.fragmentdialog.DialogConsultSlots;
import com.cms.common.widget.reply.ContentFragment;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.consult.ConsultConfigEntity;
import com.cms.peixun.bean.consult.ConsultTeacherConfigEntity;
import com.cms.peixun.bean.consult.TeacherSlotsModel;
import com.cms.peixun.bean.user.GraduallyUsersEntity;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.LogUtil;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.ConsultUnitTypeView;
import com.cms.peixun.widget.DialogUtils;
import com.cms.peixun.wxapi.WXPayEntryActivity;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConsultCreateActivity extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * Alias for this activity, used for toasts, intents, dialogs and the NetManager request.
	 */
	Context context = this;
	
	
	EditText et_title;//标题
	EditText et_content;//正文
	FragmentManager fm;//fragment管理器
	ContentFragment contentFragment;//内容点击控件fragment

	ConsultUnitTypeView consult_unit_type;//咨询形式选择
	
	/**
	 * Both configs are filled by the getConfig callback, and the price lines are redrawn only when
	 * both are non-null.
	 */
	ConsultConfigEntity consultConfig = null;
	ConsultTeacherConfigEntity teacherConfig = null;
	
	/**
	 * Replaced by the slot dialog, emptied on every type change, and joined by commas into
	 * SlotConfigIds when posting.
	 */
	List<TeacherSlotsModel> selectTimes = new ArrayList<TeacherSlotsModel>();
	
	/**
	 * Zero means no teacher is chosen, and submit() refuses to go on.
	 */
	int teacherId = 0;//老师
	int typeId;//咨询类型ID
	/**
	 * Set only by changePayType, so it stays 0 until the widget reports a choice; submit() treats
	 * 0 as "none chosen" when the unit has a price.
	 */
	int payType;
	
	/**
	 * The last unit price reported by bindUntiChange, reset to 0 on a type change; it decides
	 * whether a pay type is required and is the amount handed to the payment screen.
	 */
	int money;

	/**
	 * Holds the unit type from bindUntiChange, or the slot count after the slot dialog; 0 blocks
	 * submission.
	 */
	int number;
	
	//咨询时间字段
				String bespekday;
				/**
				 * Filled from the last slot selection; with no slot picked they are posted as "0"
				 * and a null BespeakDay.
				 */
				int starttime;
				int endtime;
	
	
	TextView tv_teacher;//老师姓名
	TextView tv_SlotMoney;
	TextView tv_WordMoney;
	TextView tv_AudioMoney;
	TextView tv_VideoMoney;
	TextView tv_submit;//提交按钮
	LinearLayout rootview;
	
	List<GraduallyUsersEntity> selectUsers = new ArrayList<GraduallyUsersEntity>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consult_create);
		
		initView();
	}

	/**
	 * Set when a post starts and cleared in the request's onFinish, so repeated taps cannot send
	 * the consult twice.
	 */
	boolean isAdding = false;
	private void initView() {
		rootview = (LinearLayout) findViewById(R.id.rootview);
		et_title = (EditText) findViewById(R.id.et_title);
		et_content = (EditText) findViewById(R.id.et_content);
		consult_unit_type = (ConsultUnitTypeView) findViewById(R.id.consult_unit_type);
		consult_unit_type.init(rootview,0,0, true);
		//添加附件 fragment
		if(contentFragment == null){
			if(fm==null){
				fm = this.getSupportFragmentManager();
			}
			contentFragment = ContentFragment.newInstance("");
			
			Bundle args = new Bundle();
			args.putBoolean("content_show", false);
			contentFragment.setArguments(args);
			
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.rl_att, contentFragment);
			ft.commit();
			fm.executePendingTransactions();
		}
		
		
		tv_teacher = (TextView) findViewById(R.id.tv_teacher);
		tv_teacher.setOnClickListener(this);
		
		tv_SlotMoney = (TextView) findViewById(R.id.tv_SlotMoney);
		tv_WordMoney = (TextView) findViewById(R.id.tv_WordMoney);
		tv_AudioMoney = (TextView) findViewById(R.id.tv_AudioMoney);
		tv_VideoMoney = (TextView) findViewById(R.id.tv_VideoMoney);
		

		tv_submit = (TextView) findViewById(R.id.tv_submit);
		tv_submit.setOnClickListener(this);
	}
	
	/**
	 * 选择老师
	 */
	private void getTeacher() {		
		Intent intent = new Intent();
		intent.setClass(context, SelectUserActivity.class);
		intent.putExtra("isMultipleSelected", false);
		// Single selection limited to user level 9; the current selection is sent as JSON so the
		// picker can start from it.
		intent.putExtra("userLevel", 9);// 老师级别的
		intent.putExtra("selectedUsers", JSON.toJSONString(selectUsers)); // 已经选择过的人
		startActivityForResult(intent, Constants.REQUEST_selectuser);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 passes this test with any result code, so a cancelled payment still
		// reaches the toast below.
		if (resultCode == Activity.RESULT_OK || requestCode == 1) {
			if (requestCode == Constants.REQUEST_selectuser){
				String selectUsersJson = data.getStringExtra("selectUsers");
				if (!TextUtils.isEmpty(selectUsersJson)) {
					// Only the first selected user becomes the teacher.
					selectUsers = JSON.parseArray(selectUsersJson, GraduallyUsersEntity.class);
					if (selectUsers != null && selectUsers.size() > 0) {
						GraduallyUsersEntity teacher = selectUsers.get(0);
						teacherId = teacher.UserId;
						tv_teacher.setText(teacher.RealName);//设置老师名字
						// Registers the widget listener again with the new teacher id each time a
						// teacher is chosen.
						initConsult_unit_type();
					}else{
						// An empty selection clears the teacher and marks all four prices as not
						// configured.
						teacherId = 0;
						tv_teacher.setText("请选择咨询师资");
						Util.setTextViewBlackTitleRedContentBlack(tv_SlotMoney, "实时互动咨询：", "未配置", "");
						Util.setTextViewBlackTitleRedContentBlack(tv_WordMoney, "文字留言咨询：", "未配置", "");
						Util.setTextViewBlackTitleRedContentBlack(tv_AudioMoney, "音频留言咨询：", "未配置", "");
						Util.setTextViewBlackTitleRedContentBlack(tv_VideoMoney, "视频留言咨询：", "未配置", "");
					}
				}
				
			}else if(requestCode == 1){
				if(resultCode == Activity.RESULT_OK){//支付成功
					// Payment succeeded, so the consult is posted with the values already on the
					// form.
					_addConsult();
				}else if(resultCode == Activity.RESULT_CANCELED && requestCode == 1){
					Toast.makeText(context, "充值失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * 初始化咨询形式
	 */
	private void initConsult_unit_type() {
		consult_unit_type.setTouserid(teacherId);
		consult_unit_type.setOnDataListener(new ConsultUnitTypeView.OnDataListener() {

			@Override
			public void getConfig(ConsultTeacherConfigEntity teacherConfig,ConsultConfigEntity consultConfig) {
				try {
					ConsultCreateActivity.this.teacherConfig=teacherConfig;
					ConsultCreateActivity.this.consultConfig=consultConfig;
					// If either config is missing, the price lines keep their previous text.
					if (ConsultCreateActivity.this.teacherConfig == null|| ConsultCreateActivity.this.consultConfig == null) {
						return;
					}

					// Prices arrive as strings in cents: null shows 未配置, "0" shows 免费, and any
					// other value is divided by 100 with the unit size appended, for example
					// SlotMoney "1500" with Slots 30 gives 15.0元/30分钟.
					Util.setTextViewBlackTitleRedContentBlack(
							tv_SlotMoney,
							"实时互动咨询：",
							teacherConfig.SlotMoney == null ? "未配置" : (teacherConfig.SlotMoney.equals("0") ? "免费": (Double.parseDouble(teacherConfig.SlotMoney) / 100+ "元")),
							teacherConfig.SlotMoney == null ? "" : (teacherConfig.SlotMoney.equals("0") ? "" : ("/"+ consultConfig.Slots + "分钟")));
					Util.setTextViewBlackTitleRedContentBlack(
							tv_WordMoney,
							"文字留言咨询：",
							teacherConfig.WordMoney == null ? "未配置"	: (teacherConfig.WordMoney.equals("0") ? "免费": (Double.parseDouble(teacherConfig.WordMoney) / 100+ "元")),
							teacherConfig.WordMoney == null ? "" : (teacherConfig.WordMoney.equals("0") ? "" : ("/"+ consultConfig.Words + "字")));
					Util.setTextViewBlackTitleRedContentBlack(
							tv_AudioMoney,
							"音频留言咨询：",
							teacherConfig.AudioMoney == null ? "未配置": (teacherConfig.AudioMoney.equals("0") ? "免费": (Double.parseDouble(teacherConfig.AudioMoney) / 100 + "元")),
							teacherConfig.AudioMoney == null ? ""
									: (teacherConfig.AudioMoney.equals("0") ? "": ("/" + consultConfig.Audios + "分钟")));
					Util.setTextViewBlackTitleRedContentBlack(
							tv_VideoMoney,
							"视频留言咨询：",
							teacherConfig.VideoMoney == null ? "未配置": (teacherConfig.VideoMoney.equals("0") ? "免费": Double.parseDouble(teacherConfig.VideoMoney) / 100+ "元"),
							teacherConfig.VideoMoney == null ? ""
									: (teacherConfig.VideoMoney.equals("0") ? "": ("/" + consultConfig.Videos + "分钟")));
				} catch (Exception e) {
					// A price that is not numeric throws here; the lines already set stay as they
					// are, and the later ones are not redrawn.
					e.printStackTrace();
				}
				
			}

			@Override
			public void bindTypeChange(int consultType, String value) {
			
				LogUtil.i("", consultType+" - "+value);
				// Clearing money on a type change keeps the previous type's price from counting in
				// the pay-type check before a unit is picked; the time slots chosen under the
				// previous type are cleared too.
				money = 0;
				typeId = consultType;
				selectTimes = new ArrayList<TeacherSlotsModel>();
				starttime = 0;
				endtime = 0;
				bespekday = null;
			}

			@Override
			public void bindUntiChange(int unitType, String unitName, int money) {
				LogUtil.i("", unitType+" - "+unitName+" - "+money);	
				// The unit type is stored as the count, so a chosen unit makes number non-zero.
				ConsultCreateActivity.this.money = money;
				number = unitType;
			}

			@Override
			public void changePayType(int payType) {
				ConsultCreateActivity.this.payType = payType;
			}

			@Override
			public void selectSlots(List<TeacherSlotsModel> slots) {

				// Cancelling the dialog does nothing, so the earlier slot selection stays in
				// effect.
				DialogConsultSlots.getInstance(slots, new DialogConsultSlots.OnSubmitClickListener() {
					
					@Override
					public void onSubmitClick(List<TeacherSlotsModel> slots) {
						selectTimes = slots;
						// If the dialog returns an empty list, starttime stays at 99990 and
						// endtime at 0, while bespekday and number keep their old values.
						starttime=99990;
						endtime=0;
						if(selectTimes!=null&&selectTimes.size()>0){
							int number = selectTimes.size();
							// The start time comes from the first slot and the end time and day
							// from the last, so the list order sets the range; three slots give
							// number 3, the label ends in 共3个字段, and seSlotstMoney(3) is called.
							starttime=selectTimes.get(0).StartTime;
							endtime=selectTimes.get(number-1).EndTime;
							String StartTimeStr=selectTimes.get(0).StartTimeStr;
							String EndTimeStr=selectTimes.get(number-1).EndTimeStr;
							bespekday=selectTimes.get(number-1).bespekday;
							ConsultCreateActivity.this.number=number;	
							consult_unit_type.setUnitTypeName(bespekday+"日"+StartTimeStr+"-"+EndTimeStr+"共"+number+"个字段");
							consult_unit_type.seSlotstMoney(number);
						}
					}
				}, new DialogConsultSlots.OnCancleClickListener() {
					
					@Override
					public void onCancleClick() {

					}
				}).show(getSupportFragmentManager(), "");
						
			}
			
		});
	}
	
	/**
	 * 提交创建
	 */
	private void submit() {
		// Only the title is required; the body may be empty.
		if (TextUtils.isEmpty(et_title.getText().toString())) {
			Toast.makeText(context, "咨询标题不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		et_content.getText().toString();
		if(teacherId==0){
			Toast.makeText(context, "请选择咨询师资", Toast.LENGTH_SHORT).show();
			return;
		}
		// Zero means neither a unit nor a slot has been chosen yet.
		if(number==0){
			Toast.makeText(context, "请选择咨询方式", Toast.LENGTH_SHORT).show();
			return;
		}
		// A pay type is demanded only when the chosen unit costs something.
		if(payType==0&&money>0){
			Toast.makeText(context, "请选择支付方式！", Toast.LENGTH_SHORT).show();
			return;
		}
		contentFragment.getAttIds();
		// With payType 1 the consult is posted only after WXPayEntryActivity returns RESULT_OK for
		// request code 1; payType 2, or none for a free unit, posts at once.
		if(payType==1){//余额请求线上支付
			// The wallet id is the logged-in user id from shared preferences, 0 if none is stored.
			int walletid = SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0);
			Intent intent = new Intent();
			intent.putExtra("walletid", walletid);//当前登录用户id
			intent.putExtra("iscompany", false);//是否是企业
			intent.putExtra("money", money);
			intent.putExtra("type", WXPayEntryActivity.TYPE_QIANBAO);
			intent.putExtra("tip", "购买咨询");
			intent.setClass(context, WXPayEntryActivity.class);
			startActivityForResult(intent, 1);
		}else if(payType==2||payType==0){//直接发起咨询
			
			_addConsult();
		}
	}
	
	/**
	 * 发起咨询
	 */
	private void _addConsult(){
		// Slot ids are joined with commas, for example slots a and b give "a,b", and the string is
		// empty when no slot is chosen.
		String selectslots="";
		if(selectTimes!=null&&selectTimes.size()>0){
			StringBuffer sb = new StringBuffer();
			for(int i=0;i<selectTimes.size();i++){
				if(i==0){
					sb.append(selectTimes.get(i).slots);
				}else{
					sb.append(",");
					sb.append(selectTimes.get(i).slots);
				}
			}
			selectslots = sb.toString();
		}
		// The guard comes after the slot string is built; while a post is in flight, further calls
		// return here.
		if(isAdding){
			return;
		}
		isAdding = true;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Title", et_title.getText().toString());
		params.put("Contents", et_content.getText().toString());
		params.put("AttachmentIds", contentFragment.getAttIds());
		params.put("ToUserId", teacherId+"");
		params.put("Client","1");
		params.put("ConsultType",typeId+"");
		params.put("BespeakDay",bespekday);
		params.put("SlotConfigIds",selectslots);
		params.put("StartTime",starttime+"");
		params.put("EndTime",endtime+"");
		//提交咨询价格数据
		params.put("Unit", consult_unit_type.getUnit() + "");// 单位
		params.put("Price", consult_unit_type.getPrice() + "");// 单价
		params.put("Number", consult_unit_type.getNumber() + "");// 数量
		params.put("Money", consult_unit_type.getMoney() + "");// 金额
		// A fresh random value is sent with each request.
		params.put("rnd", Util.getRandom());
		NetManager nm = new NetManager(context);
		nm.post("", "/Api/Consult/AddConsultInfoJson", params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response_str) {
				JSONObject result = JSON.parseObject(response_str.body());
				final int code = result.getInteger("code");
				String message = result.getString("msg");
				// A free consult that the server accepts shows this text; code -6 is checked
				// after and wins.
				if(consult_unit_type.getMoney()==0&&code>0){
					message="咨询已发起";
				}
				if(code==-6){
					message="你的账号余额不足，请充值后再发起咨询！";
				}
				DialogUtils.showSingleButtonAlterDialog(context, "提示", message, new DialogUtils.OnDialogListener<Void>() {

					@Override
					public void onDialogSubmit(Void t) {
					// Only a positive code closes the screen, 2 seconds after the dialog is
					// confirmed; any other code leaves the form open for changes.
					if (code > 0) {
							//延迟关闭页面
							Handler mHandler = new Handler();
							mHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										ConsultCreateActivity.this.finish();
									}
							}, 2000);
						}
						
					}

					@Override
					public void onDialogCancel() {
						
					}

					@Override
					public void onDialogDismiss(View view) {
						
					}

					@Override
					public void onDialogShow(View view) {
						
					}
				});
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after the request ends, so the guard is released on failure as well as on
				// success.
				isAdding = false;
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// Only the teacher label and the submit button register this listener.
		int id = v.getId();
		switch (id) {
		case R.id.tv_teacher:
			getTeacher();
			break;
		case R.id.tv_submit:
			submit();
			break;
		}
	}
}
