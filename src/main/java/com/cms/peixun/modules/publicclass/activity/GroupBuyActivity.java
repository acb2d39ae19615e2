/*
 * Prepares a public-class purchase, optionally with extra attendees, before passing it to
 * PublicClassBuyAcitivity. onCreate reads isBoard, type and a JSON courseInfo from the intent,
 * initView wires the widgets, then initData works out a unit price in yuan from amounts stored in
 * hundredths. Turning the switch on reveals a list where name-and-phone rows can be added or
 * deleted. Each change resets the shared numbers field and shows numbers times price. Paying
 * gathers those rows plus the current user if not yet bought, checks the seat limit and sends
 * everything on as JSON extras.
 */
package com.cms.peixun.modules.publicclass.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.json.User;
import com.cms.peixun.bean.publicclass.PlatformMeetingJoinUserModel;
import com.cms.peixun.bean.publicclass.PublicClassBoard;
import com.cms.peixun.bean.publicclass.PublicClassBoardShow;
import com.cms.peixun.bean.publicclass.PublicClassInfoModel;
import com.cms.peixun.common.Util;
import com.cms.peixun.widget.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 团购页面
 */
public class GroupBuyActivity extends BaseFragmentActivity implements View.OnClickListener{
	
	/**
	 * Alias of this activity, used wherever a Context is needed.
	 */
	Context context = this;
	PublicClassInfoModel courseInfo = null;
	
	TextView tv_username,tv_mobile,tv_num,tv_price,tv_rule;
	RelativeLayout rl_add_other;
	Button btn_pay;
	Switch  sw_add_other;
	boolean isGroupBuy = false;//是否为拼团    false=独自   	true=拼团
	LinearLayout ll_other_user;
	ImageView iv_add_person;
	ScrollView sv_other_persons;
	/**
	 * Maps each added row's id to its view; deleting rebuilds the layout from this map, so the
	 * remaining rows come back in HashMap iteration order.
	 */
	HashMap<Integer,View> others;
	double price = 0.0;//  单位为 元
	int numbers;//要购买的课程的数量
	/**
	 * onCreate always overwrites this with the intent extra, which defaults to 0; only the value 2
	 * changes the price source.
	 */
	int type = 1;
    boolean isBoard ; //是否为开团购买
	
	/**
	 * Starts at 1 and only grows, so row ids stay distinct even after deletions or clearing the
	 * map.
	 */
	private int otherUserId = 1;//其他人员信息ID
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publicclass_group_buy);
		others = new HashMap<Integer, View>();
		isBoard = getIntent().getBooleanExtra("isBoard", false);
		type = getIntent().getIntExtra("type", 0);
		String json = getIntent().getStringExtra("courseInfo");
		if(!TextUtils.isEmpty(json)){
			courseInfo = JSON.parseObject(json, PublicClassInfoModel.class);
		}
		// initView must run first, because initData writes to the views it finds; courseInfo must
		// be present, since initData reads it without a null check.
		initView();
		initData();
	}

	private void initData() {

		//这里计算该公开课所需要支付的金钱
		if(courseInfo.UnderLineInfo.BoardListShow != null && courseInfo.UnderLineInfo.BoardListShow.size()>0){
			// Price is the sum of every selected board's Money over 100, for example selected
			// boards of 5000 and 2500 give 50.0 + 25.0 = 75.0.
			double doublePrice = 0.0;
			for(int i=0;i<courseInfo.UnderLineInfo.BoardListShow.size();i++){
				PublicClassBoardShow show = courseInfo.UnderLineInfo.BoardListShow.get(i);
				for(int j=0;j<show.BoardList.size();j++){
					PublicClassBoard board = show.BoardList.get(j);
					if(board.isselect){
						doublePrice += (board.Money/100.0);
					}
				}
			}
			price = doublePrice;
		}else{
			// Without boards, type 2 takes the offline Money and any other type takes the course
			// Price, so Price 19900 gives 199.0.
			if(type==2){
				price = courseInfo.UnderLineInfo.Money / 100.0;
			}else{
				price = courseInfo.Price / 100.0;
			}
		}
		
		tv_rule.setText(Html.fromHtml("<font color='#bfbfbf'>在退费截止日期之前您可以申请退费，详情请查阅</font><font color='#2e77af'>有关退费规则</font>"));
		tv_price.setText("支付金额："+getPrice());
		tv_num.setText("数量："+getNum());
		tv_username.setText("姓 名："+User.realname(context));
		tv_mobile.setText("手机号："+User.mobilephone(context));
	}
	
	/**
	 * getNum resets numbers first, so this total counts only the current user and never the added
	 * rows.
	 */
	private String getPrice(){
		String realPrice = Util.toFixed2(getNum() * price);
		return realPrice;
	}
	
	// 要购买的人数
	private int getNum(){
		// 如果未购买 要加自己的一个
		if(isBoard) {
			// In board mode an existing PersonalBuyRecord means already bought; otherwise the
			// IsBuy flag decides. The result is 1 or 0.
			numbers = (courseInfo.PersonalBuyRecord == null)?1:0;
		}else{
			numbers = (!courseInfo.IsBuy)?1:0;
		}
		
		return numbers;
	}
	
	private void bindAddTap(){
		// This builds on the current numbers, which getNum set in initData. The price text here is
		// numbers * price formatted with toFixed2.
		numbers++;
		View view = View.inflate(context,R.layout.activity_publicclass_group_buy_person_item,null);
		ll_other_user.addView(view);
		tv_num.setText("数量："+numbers);
		tv_price.setText("支付金额："+Util.toFixed2(numbers*price));
		
		TextView tv = (TextView)view.findViewById(R.id.tv_delete);
		// The tag carries this row's id, so its delete button removes the matching map entry; the
		// first row gets 1, the second 2.
		tv.setTag(otherUserId);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = (Integer)v.getTag();
				deleteUser(id);
			}
		});

		others.put(otherUserId, view);


		otherUserId++;
		
	}
	
	private void deleteUser(int id){

		others.remove(id);
		
		// The count comes from the rebuilt layout rather than a decrement: rows 1, 2 and 3,
		// deleting 2, leave two children.
		ll_other_user.removeAllViews();
		for (Map.Entry<Integer,View> entry : others.entrySet()) { 
			View value = entry.getValue(); 
			ll_other_user.addView(value);
		}
		
		// Here the current user is counted through getNum on top of the remaining rows.
		numbers = ll_other_user.getChildCount() + getNum();
		tv_num.setText("数量："+numbers);
		tv_price.setText("支付金额："+Util.toFixed2(numbers*price));
	}
	
	private void initView() {
		
		tv_username = (TextView)findViewById(R.id.tv_username);
		
		tv_mobile = (TextView)findViewById(R.id.tv_mobile);
		
		tv_rule = (TextView)findViewById(R.id.tv_rule);
		tv_rule.setOnClickListener(this);
		
		tv_num = (TextView)findViewById(R.id.tv_num);
		
		tv_price = (TextView)findViewById(R.id.tv_price);
		
		sw_add_other = (Switch)findViewById(R.id.sw_add_other);
		
		//选择谁开团  
		//如果自己点击了开团 
		sw_add_other.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				
				isGroupBuy = isChecked;
				
				// Turning on shows the section and adds a first row at once; turning off resets
				// count and total to the current user and drops all rows, while otherUserId keeps
				// counting.
				if(isGroupBuy){//添加
					
					rl_add_other.setVisibility(View.VISIBLE);
					sv_other_persons.setVisibility(View.VISIBLE);
					// ll_other_user is assigned further down in initView, but this callback only
					// runs on user interaction after initView has finished.
					bindAddTap();
					
				}else{//撤销
					
					sv_other_persons.setVisibility(View.GONE);
					rl_add_other.setVisibility(View.GONE);
					
					tv_price.setText("支付金额："+getPrice());
					tv_num.setText("数量："+getNum());
					//清除所有的view和view的集合
					ll_other_user.removeAllViews();
					others.clear();
				}
				
			}
		});
		
		//这里是其他团员的入口
		ll_other_user = (LinearLayout)findViewById(R.id.ll_other_user);
		
		iv_add_person = (ImageView)findViewById(R.id.iv_add_person);
		iv_add_person.setOnClickListener(this);
		
		//添加的团员的滚动界面
		sv_other_persons = (ScrollView)findViewById(R.id.sv_other_persons);
		rl_add_other = (RelativeLayout)findViewById(R.id.rl_add_other);
		
		btn_pay = (Button)findViewById(R.id.btn_pay);
		btn_pay.setOnClickListener(this);
	}

	private void bindPayTap(){


		List<PlatformMeetingJoinUserModel> joinUsers = new ArrayList<PlatformMeetingJoinUserModel>();

		//判断是否选择开团了，如果没有开团，则直接提交该用户购买即可
		if(sw_add_other.isChecked()){

			// Extra rows are checked only when the switch is on; with it on, at least one row is
			// required.
			int count = ll_other_user.getChildCount();
			if(count == 0){
				// A duration of 0 is Toast.LENGTH_SHORT.
				Toast.makeText(context, "请添加其他人员", 0).show();
				return;
			}
			// Stops at the first row with an empty field, naming it by its 1-based position.
			for(int i=0;i<count;i++){

				View v = ll_other_user.getChildAt(i);
				EditText et_name = (EditText)v.findViewById(R.id.et_name);
				EditText et_mobile = (EditText)v.findViewById(R.id.et_mobile);
				String name = et_name.getText().toString();
				String mobile = et_mobile.getText().toString();
				if(TextUtils.isEmpty(name)){
					Toast.makeText(context, "第"+(i+1)+"组没有填写手机号", 0).show();
					return;
				}

				if(TextUtils.isEmpty(mobile)){
					Toast.makeText(context, "第"+(i+1)+"组填写的手机号不正确", 0).show();
					return;
				}

				PlatformMeetingJoinUserModel other = new PlatformMeetingJoinUserModel();
				other.RealName = name;
				other.MobilePhone = mobile;
				joinUsers.add(other);
			}
		}
		
		// The same test as getNum, so the list size matches the displayed quantity.
		if(isBoard){
			if(courseInfo.PersonalBuyRecord==null){
				PlatformMeetingJoinUserModel model = new PlatformMeetingJoinUserModel();
				model.RealName = User.realname(context);
				model.MobilePhone = User.mobilephone(context);
				joinUsers.add(model);
			}
		}else{
			if(!courseInfo.IsBuy){
				PlatformMeetingJoinUserModel model = new PlatformMeetingJoinUserModel();
				model.RealName = User.realname(context);
				model.MobilePhone = User.mobilephone(context);
				joinUsers.add(model);
			}			
		}
		
		//进行人数限制判断
		if(courseInfo.ClassFormat != 1 && (courseInfo.UnderLineInfo.LimitNumber < (courseInfo.UnderBuyUserCount + joinUsers.size()) )){
			// Reached when ClassFormat isn't 1 and earlier buyers plus this submission exceed
			// LimitNumber, for example limit 30 with 28 bought and 3 joining gives 31.
			Toast.makeText(context, "课程参加人数已达上限！", Toast.LENGTH_LONG).show();
			return;
		}
		
		// courseInfo and joinUsers travel as JSON strings, and isGroupBuy carries the switch
		// state.
		Intent intent = new Intent();
		intent.setClass(this, PublicClassBuyAcitivity.class);
		intent.putExtra("courseInfo", JSON.toJSONString(courseInfo));
		intent.putExtra("type", type);
		intent.putExtra("isGroupBuy", isGroupBuy);
		intent.putExtra("joinUsers", JSON.toJSONString(joinUsers));
		intent.putExtra("isBoard", isBoard);
		startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		// Only the pay button, the add icon and the refund-rules text register this listener.
		switch (id) {
		
			case R.id.btn_pay:
				
				bindPayTap();
				break;
				
			case R.id.iv_add_person:
				
				//添加
				bindAddTap();
				break;
				
			case R.id.tv_rule:
				
				//有关退费规则
				DialogUtils.showSingleButtonAlterDialog(context, "有关退费规则", "1、课程报名截止时间之前可以申请退费；	2、退费申请之后等待审核，预计需要3-5个工作日；	3、退费审核通过之后，费用将退回到原付款账号；	4、课程开始之后，未审批的，将视作退费。",null);
				break;
				
			default:
				break;
		}
		
	}
}
