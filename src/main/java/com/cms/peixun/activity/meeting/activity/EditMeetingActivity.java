/*
 * Screen for creating a meeting, adding a sub-venue under a parent meeting, or editing an existing
 * one; the meetingId and parentId extras decide which. On start it builds the form and fetches the
 * fee percentages. When editing, it also loads the meeting, parses the reply into
 * meetingDetailInfo and copies that into the views. Agenda items, live venue rows and per-day
 * catering and accommodation rows are dynamic child views whose tags are kept equal to their
 * positions, while boardList holds the per-day board data behind the calendar. On submit,
 * submitMeeting reads every view into an AddPlatformMeetingModel, validates it step by step,
 * passes a LoadPersonTrtcNumbe check and posts the model as JSON to the add, edit or
 * turn-to-demand endpoint. A new top-level meeting can then reopen this screen with its new id as
 * parentId to add sub-venues.
 */
package com.cms.peixun.activity.meeting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.cms.activity.selectuser.SelectUserActivity;
import com.cms.base.widget.MainProgressDialog;
import com.cms.base.widget.UICommonPopwindow;
import com.cms.base.widget.fragmentdialog.DialogAlertDialog;
import com.cms.base.widget.fragmentdialog.DialogBoardInput;
import com.cms.base.widget.fragmentdialog.DialogSelectDateTime;
import com.cms.base.widget.fragmentdialog.DialogSelectTime;
import com.cms.common.Adapter00HourTo24Hour;
import com.cms.common.widget.reply.ContentFragment;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.NamePair;
import com.cms.peixun.bean.PersonInfo;
import com.cms.peixun.bean.attachment.AttachmentEntityNew;
import com.cms.peixun.bean.json.User;
import com.cms.peixun.bean.ke.EditCatalogModel;
import com.cms.peixun.bean.meeting.AddPlatformMeetingModel;
import com.cms.peixun.bean.meeting.BoardBean;
import com.cms.peixun.bean.meeting.BoardParam;
import com.cms.peixun.bean.meeting.LiveCatalogEntity;
import com.cms.peixun.bean.meeting.MeetingCourse;
import com.cms.peixun.bean.meeting.MeetingDetailInfo;
import com.cms.peixun.bean.meeting.PlatformMeetingArrangeModel;
import com.cms.peixun.bean.meeting.PlatformMeetingBoard;
import com.cms.peixun.bean.meeting.PlatformMeetingRefund;
import com.cms.peixun.bean.meeting.PlatformMeetingSaleRecord;
import com.cms.peixun.bean.meeting.PlatformMeetingShow;
import com.cms.peixun.bean.meeting.PlatformMeetingUnderLineEntity;
import com.cms.peixun.bean.meeting.PlatformMeetingUserModel;
import com.cms.peixun.bean.meeting.PlatformMeetingUsersEntity;
import com.cms.peixun.bean.meeting.SetPlatformMeetingCourseModel;
import com.cms.peixun.bean.meeting.UnderLineModel;
import com.cms.peixun.bean.meeting.VenueCompere;
import com.cms.peixun.bean.red_packet.RedPacketEntity;
import com.cms.peixun.bean.sales.SalesTeacherPercent;
import com.cms.peixun.bean.user.GraduallyUsersEntity;
import com.cms.peixun.bean.wallet.WalletEntity;
import com.cms.peixun.common.PostUrls;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.LogUtil;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.LoadPersonTrtcNumbe;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.UICityPopWindow;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.othershe.calendarview.bean.DateBean;
import com.othershe.calendarview.listener.OnMultiChooseListener;
import com.othershe.calendarview.listener.OnPagerChangeListener;
import com.othershe.calendarview.weiget.CalendarView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class EditMeetingActivity extends BaseFragmentActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private static final int onlineAddress = 2001;
	/**
	 * Passed to addressbyMap when the offline address row is tapped; addressbyMap starts the map
	 * chooser with intent_request_address whatever this value is.
	 */
	private static final int offlineAddress = 2000;
	ImageView iv_bak;
	TextView tv_title;
	Button btn_submit;
	Switch sw_outtime_speak;
	Context context = this;
	View root_view;
	String Tag = "EditMeetingActivity";
	LinearLayout ll_confirm;
	LinearLayout ll_input_proxy;
	TextView tv_proxy_content_all;
	RelativeLayout rl_proxy_pingtai_feiyong;
	RelativeLayout rl_proxy_jishu_feiyong;
	TextView tv_proxy_tec_percent;
	TextView tv_proxy_systempercent;
	TextView tv_proxy_content;
	Switch sw_confirm;
	/**
	 * Percent strings from /PlatformMeeting/GetPercentSetJson, filled by getSystempercent and
	 * placed into the two fee labels and the two fee explanation dialogs; they stay null until
	 * that request succeeds.
	 */
	String systempercent;
	String technologypercent;
	int createType = 0;//0 创建 1 编辑
	/**
	 * Read from the isturn extra; for an existing meeting a value of 1 selects the
	 * TurnToDemandJson endpoint instead of the edit endpoint, and the participant rule for
	 * MeetingType 2 applies only while it is 0.
	 */
	int isturn = 0;
	/**
	 * Id of the parent meeting when this screen adds a sub-venue; a nonzero value changes the
	 * title and, after a successful create, links the new meeting to the parent through
	 * AddPlatformMeetingCourse.
	 */
	int parentId = 0;
	/**
	 * A value above 0 puts the screen in edit mode: intiView skips the default agenda and venue
	 * rows, and initData starts getEditClubMeetingInfo.
	 */
	int meetingId = 0;//待编辑的会议id
	/**
	 * Filled by parseMeetingDetail from the server reply and then read by setMeetingDetailView; in
	 * create mode nothing is written into it.
	 */
	MeetingDetailInfo meetingDetailInfo = new MeetingDetailInfo();
	/**
	 * Null in create mode and set in setMeetingDetailView; setOnlineVisable and showConfirmView
	 * branch on it, so they decide differently before and after the detail has loaded.
	 */
	PlatformMeetingShow platformMeeting = null;
	PlatformMeetingUnderLineEntity underLineEntity = null;
	/**
	 * Submit guard: set false just before the save request is posted and reset in its onFinish, so
	 * a LoadPersonTrtcNumbe callback that arrives while a save is pending only shows a toast.
	 */
	boolean clickable = true;
	/**
	 * True when a meetingId was passed; setMeetingDetailView then stops the format switches and
	 * the charge type from taking clicks, and the success handler skips the sub-venue prompt.
	 */
	boolean isEdit = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_meeting);
		// The extras are read before intiView because the title text, the default agenda and venue
		// rows and the calendar setup all depend on createType, parentId and meetingId.
		createType = getIntent().getIntExtra("createType", 0);
		meetingId = getIntent().getIntExtra("meetingId", 0);
		if (meetingId > 0) {
			isEdit = true;
		}
		isturn = getIntent().getIntExtra("isturn", 0);
		parentId = getIntent().getIntExtra("parentId", 0);
		// The logged-in user id, sent as userid with uploaded files.
		myid = SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0).intValue();
		intiView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	List<GraduallyUsersEntity> selectUsers = new ArrayList<GraduallyUsersEntity>();
	ImageView iv_meeting_agenda_add;
	private ContentFragment contentFrg;
	private ContentFragment dataFrg;
	private FragmentManager fmanger;
	LinearLayout ll_meeting_agenda;//添加议程布局
	LinearLayout ll_main_venue;
	TextView tv_meeting_charge_type;
	TextView tv_offline_address;
	TextView tv_online_apply_endtime;
	TextView tv_online_return_premium_endtime;
	TextView tv_offline_deadline;
	TextView tv_creat_user;
	EditText et_offline_limit_num, et_online_money;
	EditText et_percent1;
	EditText et_percent2;
	EditText et_percent3;
	EditText et_offline_money;
	/**
	 * Rows shown or hidden by setOnlineVisable and setOfflineVisable. Hiding a row does not clear
	 * its field: the online price is read on submit even when its row is hidden, and the offline
	 * fields are read whenever the offline switch is on.
	 */
	RelativeLayout rl_meeting_offline_input_format_price;
	RelativeLayout rl_offline_catering;
	RelativeLayout rl_meeting_online_input_format_price;
	RelativeLayout rl_online_apply_endtime;
	RelativeLayout rl_online_return_premium_endtime;
	RelativeLayout rl_offline_apply_endtime;
	RelativeLayout rl_offline_return_premium_endtime;
	TextView tv_offline_return_premium_endtime;
	RelativeLayout rl_offline_limit_num;
	RelativeLayout rl_offline_address;
	EditText et_meeting_title;
	TextView tv_classify, tv_industry, tv_region;
	TextView tv_input_joinuser_user, tv_input_joinuser_leader, tv_input_joinuser_worker;
	TextView tv_meeting_direct;
	RelativeLayout rl_meeting_speak;
	Switch sw_public;
	Switch sw_online;
	Switch sw_offline;
	LinearLayout layout_edit_meeting_input_main_venue;
	Switch sw_catering;
	LinearLayout ll_calendar;
	LinearLayout layout_input_public;
	/**
	 * Region chosen in showCityDialog or loaded with the meeting; submit sends these ids, while
	 * the required-region check reads the text of tv_region.
	 */
	int proviceId = 0;
	int cityId = 0;
	String proviceName = "";
	String cityName = "";

	Switch sw_speak;
	ImageView iv_cover;
	TextView tv_start_time, tv_end_time;
	ImageView iv_meeting_catering_add, iv_meeting_accommodation_add;

	/**
	 * Last picks from the four pop-up lists; only each pick's id and name are copied into the
	 * plain fields below, which are what submit reads.
	 */
	NamePair industryNp, classifyNp, chargeTypeNp, directNp;
	int industryId = 0;
	String IndustryName = "";
	int classifyId = 0;
	String classifyName = "";
	int chargeType = 0;
	int isDirect = 0;// 0 分别 1 共同

	/**
	 * Created in initData and used again by the second submitMeeting overload, which asks it about
	 * the meeting's time range before posting.
	 */
	LoadPersonTrtcNumbe loadPersonTrtcNumbe;
	int myid;
	private ProgressBar loading_progressbar;

	/**
	 * Looks up every view, wires the click and switch listeners to this activity, installs the two
	 * price filters and the two attachment fragments, and in create mode adds one empty agenda
	 * row, one empty venue row and the calendar. The containers must be looked up before the
	 * default rows are added into them.
	 */
	private void intiView() {
		iv_bak = findViewById(R.id.iv_back);
		iv_bak.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_title = findViewById(R.id.tv_title);
		// createType 0 without a parent gives the new-meeting title, createType 0 with a parent
		// gives the add-sub-venue title, and any other createType gives the edit title.
		tv_title.setText(createType == 0 ? parentId == 0 ? "发起会议" : "添加分会场" : "修改会议");
		root_view = this.findViewById(R.id.root_view);
		loading_progressbar = findViewById(R.id.loading_progressbar);
		//-----------------推广视图初始化--------------------------------------------------------------------0
		ll_input_proxy = findViewById(R.id.ll_input_proxy);
		tv_proxy_content_all = findViewById(R.id.tv_proxy_content_all);
		rl_proxy_pingtai_feiyong = findViewById(R.id.rl_proxy_pingtai_feiyong);
		rl_proxy_jishu_feiyong = findViewById(R.id.rl_proxy_jishu_feiyong);
		tv_proxy_tec_percent = findViewById(R.id.tv_proxy_tec_percent);
		tv_proxy_systempercent = findViewById(R.id.tv_proxy_systempercent);
		tv_proxy_content = findViewById(R.id.tv_proxy_content);
		ll_confirm = findViewById(R.id.ll_confirm);
		sw_confirm = (Switch) findViewById(R.id.sw_confirm);
		et_percent1 = findViewById(R.id.et_percent1);
		et_percent2 = findViewById(R.id.et_percent2);
		et_percent3 = findViewById(R.id.et_percent3);
		tv_proxy_content_all.setOnClickListener(this);
		rl_proxy_pingtai_feiyong.setOnClickListener(this);
		rl_proxy_jishu_feiyong.setOnClickListener(this);
//------------------------------------------------------------------------------------0
		sw_outtime_speak = (Switch) findViewById(R.id.sw_outtime_speak);
		rl_offline_limit_num = findViewById(R.id.rl_offline_limit_num);
		rl_offline_address = findViewById(R.id.rl_offline_address);
		rl_offline_apply_endtime = findViewById(R.id.rl_offline_apply_endtime);
		tv_online_apply_endtime = findViewById(R.id.tv_online_apply_endtime);
		tv_online_return_premium_endtime = findViewById(R.id.tv_online_return_premium_endtime);
		tv_online_apply_endtime.setOnClickListener(this);
		tv_online_return_premium_endtime.setOnClickListener(this);

		rl_meeting_offline_input_format_price = findViewById(R.id.rl_meeting_offline_input_format_price);
		rl_offline_catering = findViewById(R.id.rl_offline_catering);
		rl_offline_return_premium_endtime = findViewById(R.id.rl_offline_return_premium_endtime);
		et_online_money = (EditText) findViewById(R.id.et_online_money);

		//线上费用价格
		rl_meeting_online_input_format_price = findViewById(R.id.rl_meeting_online_input_format_price);
		// 线上报名结束时间
		rl_online_apply_endtime = findViewById(R.id.rl_online_apply_endtime);
		rl_online_return_premium_endtime = findViewById(R.id.rl_online_return_premium_endtime);
		tv_creat_user = findViewById(R.id.tv_creat_user);

		et_meeting_title = (EditText) findViewById(R.id.et_meeting_title);
		tv_meeting_charge_type = (TextView) findViewById(R.id.tv_meeting_charge_type);
		tv_meeting_charge_type.setOnClickListener(this);

		tv_offline_address = (TextView) findViewById(R.id.tv_offline_address);
		tv_offline_address.setOnClickListener(this);
		tv_offline_deadline = (TextView) findViewById(R.id.tv_offline_deadline);
		tv_offline_deadline.setOnClickListener(this);
		et_offline_limit_num = (EditText) findViewById(R.id.et_offline_limit_num);
		iv_meeting_agenda_add = (ImageView) findViewById(R.id.iv_meeting_agenda_add);
		iv_meeting_agenda_add.setOnClickListener(this);
		tv_offline_return_premium_endtime = (TextView) findViewById(R.id.tv_offline_return_premium_endtime);
		tv_offline_return_premium_endtime.setOnClickListener(this);

		et_offline_money = (EditText) findViewById(R.id.et_offline_money);
		ll_meeting_agenda = (LinearLayout) findViewById(R.id.ll_meeting_agenda);//增加视图
		ll_main_venue = (LinearLayout) findViewById(R.id.ll_main_venue);
		// Keeps the online price a yuan amount with at most two decimals. Worked examples: in
		// '12.345' the dot is at index 2, so 6-1-2=3 digits follow it and the text is cut to
		// '12.34'; a lone '.' becomes '0.' with the cursor after it; '05' starts with 0 and its
		// second character is not a dot, so it is reset to '0'. Each setText fires this watcher
		// again, but the new text already passes every test, so the calls stop there.
		et_online_money.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().contains(".")) {
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString()
								.subSequence(0,
										s.toString().indexOf(".") + 3);
						et_online_money.setText(s);
						et_online_money.setSelection(s.length());
					}
				}
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					et_online_money.setText(s);
					et_online_money.setSelection(2);
				}

				if (s.toString().startsWith("0")
						&& s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						et_online_money.setText(s.subSequence(0, 1));
						et_online_money.setSelection(1);
						return;
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Same filter as the online price, applied to the offline price field, e.g. '3.999'
		// becomes '3.99'.
		et_offline_money.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().contains(".")) {
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString()
								.subSequence(0,
										s.toString().indexOf(".") + 3);
						et_offline_money.setText(s);
						et_offline_money.setSelection(s.length());
					}
				}
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					et_offline_money.setText(s);
					et_offline_money.setSelection(2);
				}

				if (s.toString().startsWith("0")
						&& s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {

						et_offline_money.setText(s.subSequence(0, 1));
						et_offline_money.setSelection(1);
						return;
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Two ContentFragment instances: contentFrg takes the meeting text with faces and
		// attachment buttons, dataFrg takes only attachments, with its text hidden. Submit reads
		// the text from contentFrg and the attachment ids from both.
		fmanger = getSupportFragmentManager();
		Bundle bundle = new Bundle();
		bundle.putInt("intent_from", 11);
		bundle.putString("content", "");
		bundle.putBoolean("showFaces", true);
		bundle.putBoolean("content_show", true);
		contentFrg = new ContentFragment();
		bundle.putString("PARAM_ET_HINT", getResources().getString(R.string.et_hint_at));
		bundle.putBoolean("showAttaButtons", true);
		contentFrg.setArguments(bundle);
		Bundle dataBundle = new Bundle();
		dataFrg = new ContentFragment();
		dataBundle.putBoolean("content_show", false);
		dataBundle.putBoolean("showFaces", false);
		dataBundle.putBoolean("showAttaButtons", true);
		dataFrg.setArguments(dataBundle);
		FragmentTransaction frgTrans = fmanger.beginTransaction();
		frgTrans.replace(R.id.att_content_fl,contentFrg);
		frgTrans.replace(R.id.att_data_fl,dataFrg);
		frgTrans.commit();
		//添加一条默认数据
		if (meetingId == 0) {
			// Only new meetings start with one blank agenda row and one blank venue row; in edit
			// mode setMeetingDetailView adds rows built from the loaded data instead.
			addAgenda("");
			addMainVenue();
		}
		iv_cover = (ImageView) findViewById(R.id.iv_cover);
		iv_cover.setOnClickListener(this);
		tv_start_time = (TextView) findViewById(R.id.tv_start_time);
		tv_end_time = (TextView) findViewById(R.id.tv_end_time);
		tv_start_time.setOnClickListener(this);
		tv_end_time.setOnClickListener(this);
		tv_classify = (TextView) findViewById(R.id.tv_classify);
		tv_classify.setOnClickListener(this);
		tv_region = (TextView) findViewById(R.id.tv_region);
		tv_region.setOnClickListener(this);

		tv_industry = (TextView) findViewById(R.id.tv_industry);
		tv_industry.setOnClickListener(this);
		tv_meeting_direct = (TextView) findViewById(R.id.tv_meeting_direct);
		tv_meeting_direct.setOnClickListener(this);
		rl_meeting_speak = (RelativeLayout) findViewById(R.id.rl_meeting_speak);
		sw_speak = (Switch) findViewById(R.id.sw_speak);
		sw_public = (Switch) findViewById(R.id.sw_public);
		sw_speak.setOnCheckedChangeListener(this);
		sw_public.setOnCheckedChangeListener(this);
		sw_online = (Switch) findViewById(R.id.sw_online);
		sw_offline = (Switch) findViewById(R.id.sw_offline);
		sw_online.setOnCheckedChangeListener(this);
		sw_offline.setOnCheckedChangeListener(this);
		layout_edit_meeting_input_main_venue = findViewById(R.id.layout_edit_meeting_input_main_venue);
		sw_catering = (Switch) findViewById(R.id.sw_catering);
		sw_catering.setOnCheckedChangeListener(this);
		ll_calendar = (LinearLayout) findViewById(R.id.ll_calendar);
		layout_input_public = findViewById(R.id.layout_input_public);
		//初始化日历
		if (meetingId == 0) {
			// initCllendarView is where ll_meeting_catering and ll_meeting_accommodation are
			// looked up, so it must run before resetBoardView. Edit mode hides the public block
			// here; setMeetingDetailView shows it again for free meetings and builds the calendar
			// only for the offline and mixed formats.
			initCllendarView(null);
			resetBoardView();
		} else {
			layout_input_public.setVisibility(View.GONE);
		}

		tv_input_joinuser_user = (TextView) findViewById(R.id.tv_input_joinuser_user);
		tv_input_joinuser_user.setOnClickListener(this);
		tv_input_joinuser_leader = (TextView) findViewById(R.id.tv_input_joinuser_leader);
		tv_input_joinuser_leader.setOnClickListener(this);
		tv_input_joinuser_worker = (TextView) findViewById(R.id.tv_input_joinuser_worker);
		tv_input_joinuser_worker.setOnClickListener(this);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);

		showConfirmView();

	}

	/**
	 * Starts the background loads. The meeting detail is fetched only when editing, with the
	 * progress bar shown until that request finishes; the fee percentages are fetched in every
	 * case. The first LoadPersonTrtcNumbe call passes empty times, and its result is ignored.
	 */
	private void initData() {
		loadPersonTrtcNumbe = new LoadPersonTrtcNumbe();
		loadPersonTrtcNumbe.getData(context, "", "", new LoadPersonTrtcNumbe.OnFinishListener() {
			@Override
			public void onFinishListener(int state, int count, String message) {

			}
		});
		if (meetingId > 0) {
			loading_progressbar.setVisibility(View.VISIBLE);
			getEditClubMeetingInfo();
		} else {
			// In create mode the creator label shows the logged-in user's real name; in edit mode
			// setMeetingDetailView fills it with CreateUserName from the server.
			tv_creat_user.setText(User.realname(context));
		}
		getSystempercent();
	}

	/**
	 * Fetches the platform and technology fee percentages. The reply must hold a Percent object
	 * with SystemPercent and TechnologyPercent; any parse failure is caught and leaves both the
	 * labels and the fields as they were.
	 */
	private void getSystempercent() {
		NetManager netManager = new NetManager(context);
		HashMap<String, String> params = new HashMap<>();
		netManager.post("", "/PlatformMeeting/GetPercentSetJson", params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				try {
					JSONObject json = JSON.parseObject(response.body());
					JSONObject percentJson = json.getJSONObject("Percent");
					systempercent = percentJson.getString("SystemPercent");
					tv_proxy_systempercent.setText("平台管理费 销售收入的" + systempercent + "%");
					technologypercent = percentJson.getString("TechnologyPercent");
					tv_proxy_tec_percent.setText("技术服务费 销售收入的" + technologypercent + "%");

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Loads the meeting being edited. Only a reply whose Result is above 0 is parsed and shown.
	 * Exceptions from parsing or from filling the views are caught, so the form can stay partly
	 * filled. The progress bar is hidden in onFinish, which runs after success and after error.
	 */
	private void getEditClubMeetingInfo() {
		{
			NetManager manager = new NetManager(context);
			HashMap<String, String> params = new HashMap<String, String>();
			manager.post("", "/PlatformMeeting/GetPlatformMeetingInfonew/" + meetingId, params,
					new StringCallback() {
						@Override
						public void onSuccess(Response<String> response) {
							LogUtil.d(Tag, response.body());
							try {
								JSONObject json = JSON.parseObject(response.body());
								Log.w(Tag, json.toJSONString());
								int result = json.getIntValue("Result");
								if (result > 0) {
									parseMeetingDetail(json);
									setMeetingDetailView();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onError(Response<String> response) {
							super.onError(response);
						}

						@Override
						public void onFinish() {
							super.onFinish();
							loading_progressbar.setVisibility(View.GONE);
						}
					});

		}
	}

	/**
	 * Copies meetingDetailInfo into the form. Charge type and format come first because
	 * setOnlineVisable and showConfirmView read platformMeeting and the switches. Setting a switch
	 * fires onCheckedChanged, which runs the visibility methods, and those may flip the other
	 * switch. Board rows need the containers that initCllendarView looks up, so the calendar is
	 * set up before they are rebuilt.
	 */
	private void setMeetingDetailView() {
		tv_creat_user.setText(meetingDetailInfo.getCreateUserName());
		platformMeeting = meetingDetailInfo.getPlatformMeetingInfo();
		et_meeting_title.setText(platformMeeting.Title);
		if (platformMeeting != null) {
			if (platformMeeting.IsCharge == 1) {
				tv_meeting_charge_type.setText("收费");
			} else if (platformMeeting.IsCharge == 0) {
				tv_meeting_charge_type.setText("免费");
			}
			chargeType = platformMeeting.IsCharge;
			if (chargeType == 1) {
				ll_input_proxy.setVisibility(View.VISIBLE);
			} else if (chargeType == 0) {
				ll_input_proxy.setVisibility(View.GONE);
			}
			if (platformMeeting.MeetingFormat == 1) {
				sw_online.setChecked(true);

			} else if (platformMeeting.MeetingFormat == 2) {
				sw_offline.setChecked(true);
			} else if (platformMeeting.MeetingFormat == 3) {
				sw_online.setChecked(true);
				sw_offline.setChecked(true);
			}
		}

		// An existing meeting's format and charge type cannot be changed here, so their controls
		// stop taking clicks while still showing the loaded values.
		if (isEdit) {
			//设置不能编辑
			sw_offline.setClickable(false);
			sw_online.setClickable(false);
			tv_meeting_charge_type.setClickable(false);

		}
		setOnlineVisable();

		// The public block is shown again only for free meetings, with its switch preset from
		// IsExtend; charged meetings keep it hidden as intiView left it.
		if (platformMeeting.IsCharge == 0) {
			layout_input_public.setVisibility(View.VISIBLE);
			if (meetingDetailInfo.isExtend()) {
				sw_public.setChecked(true);
			} else {
				sw_public.setChecked(false);
			}
		}
		showConfirmView();
		underLineEntity = meetingDetailInfo.getUnderLineInfo();

		if (underLineEntity != null) {
			tv_offline_address.setText(underLineEntity.getAddress());
			String joinAndConfirmEndTimeStr = underLineEntity.getJoinAndConfirmEndTimeStr();
			// Server time strings longer than 16 characters are cut to their first 16 before
			// display; empty or shorter strings are shown as they came.
			if (!TextUtils.isEmpty(joinAndConfirmEndTimeStr)) {
				if (joinAndConfirmEndTimeStr.length() > 16) {
					joinAndConfirmEndTimeStr = joinAndConfirmEndTimeStr.substring(0, 16);
				}
			}
			tv_offline_deadline.setText(joinAndConfirmEndTimeStr);
			String refundEndTimeStr = underLineEntity.getRefundEndTimeStr();
			if (!TextUtils.isEmpty(refundEndTimeStr)) {
				if (refundEndTimeStr.length() > 16) {
					refundEndTimeStr = refundEndTimeStr.substring(0, 16);
				}
			}
			tv_offline_return_premium_endtime.setText(refundEndTimeStr);
			et_offline_limit_num.setText(underLineEntity.getLimitNumber() + "");
			// Money arrives in cents and is shown in yuan, e.g. 2550 / 100.0 prints as '25.5',
			// which the offline price filter accepts.
			et_offline_money.setText(underLineEntity.getMoney() / 100.0 + "");
			if (this.underLineEntity.IsBoard) {
				sw_catering.setChecked(true);
			} else {
				sw_catering.setChecked(false);
			}

			// The calendar and board rows apply only to the offline (2) and mixed (3) formats. The
			// dates of the loaded board entries become the calendar's initial selection, and then
			// both board lists are rebuilt from the server's entries. Online-only meetings hide
			// the calendar.
			List<PlatformMeetingBoard> boardList = underLineEntity.getBoardList();
			{
				//餐饮和住宿 则需要显示时间选择器
				if (platformMeeting.MeetingFormat == 2 || platformMeeting.MeetingFormat == 3) {
					List<String> multiDate = new ArrayList<>();
					if (boardList != null && boardList.size() > 0) {
						for (int i = 0; i < boardList.size(); i++) {
							PlatformMeetingBoard platformMeetingBoard =
									boardList.get(i);
							String dateString =
									platformMeetingBoard.getDateString();
							if (!TextUtils.isEmpty(dateString)) {
								multiDate.add(dateString);
							}
						}
					}
					//获取行程日期 加入到日历表内
					initCllendarView(multiDate);
					setCalendarViewVisable();
					// These containers exist only because initCllendarView has run on the lines
					// above; both are emptied so that only the server's entries are shown.
					ll_meeting_catering.removeAllViews();
					ll_meeting_accommodation.removeAllViews();

					//餐饮
					addCateringViews();
					//住宿
					addAccommodationViews();

				} else {
					ll_calendar.setVisibility(View.GONE);
				}
			}
		}
		List<AttachmentEntityNew> attachmant = meetingDetailInfo.getAttachmant();
		if (attachmant != null && attachmant.size() > 0) {
			contentFrg.setAttachments(attachmant);
		}
		List<AttachmentEntityNew> meetDataAttList =
				meetingDetailInfo.getMeetDataAttList();
		if (meetDataAttList != null && meetDataAttList.size() > 0) {
			dataFrg.setAttachments(meetDataAttList);
		}
		// The schedule is stored as one string with the items joined by '||.||' (see getAgendas);
		// each piece becomes an agenda row, and a string without the separator becomes a single
		// row.
		String meetSchedule = platformMeeting.MeetSchedule;
		if (!TextUtils.isEmpty(meetSchedule)) {
			if (meetSchedule.contains("||.||")) {
				String[] split = meetSchedule.split("\\|\\|.\\|\\|");
				if (split != null) {
					for (int i = 0; i < split.length; i++) {
						addAgenda(split[i]);
					}
				}
			} else {
				addAgenda(meetSchedule);
			}
		}
		List<PlatformMeetingArrangeModel> mainMeetingList =
				meetingDetailInfo.getMainMeetingList();
		//主场代码
		if (mainMeetingList != null && mainMeetingList.size() > 0) {
			// Each loaded venue gets its own row through the model overload, which also keeps the
			// venue's catalog id for conver2Catalog.
			for (int i = 0; i < mainMeetingList.size(); i++) {
				PlatformMeetingArrangeModel platformMeetingArrangeModel =
						mainMeetingList.get(i);
				addMainVenue(platformMeetingArrangeModel);
			}
		}
		// ChargeAmount is formatted by Util.getDecimal2. Failures here are caught so that the
		// cover, content, times and user lists below are still filled.
		try {
			et_online_money.setText(Util.getDecimal2(platformMeeting.ChargeAmount));
			tv_online_apply_endtime.setText(platformMeeting.JoinEndTimeStr);
			tv_online_return_premium_endtime.setText(platformMeeting.OnlineRefundEndTimeStr);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The cover address is PostUrls.HTTP_BASE followed by ImgUrl; the content is shown with
		// its HTML tags removed by Util.delHTMLTag.
		ImageLoader.getInstance().displayImage(PostUrls.HTTP_BASE + platformMeeting.ImgUrl, iv_cover);
		contentFrg.setTextContent(Util.delHTMLTag(platformMeeting.Content));
		tv_start_time.setText(meetingDetailInfo.getStartTime());
		tv_end_time.setText(meetingDetailInfo.getEndTime());
		if (platformMeeting.AllowSpeakOutOfTime == 1) {
			sw_outtime_speak.setChecked(true);
		} else if (platformMeeting.AllowSpeakOutOfTime == 0) {
			sw_outtime_speak.setChecked(false);
		}

		classifyId = platformMeeting.TypeId;
		tv_classify.setText(platformMeeting.TypeName);
		industryId = platformMeeting.IndustryId;
		IndustryName = platformMeeting.IndustryName;
		tv_industry.setText(IndustryName);

		// 设置所在地区字段
		proviceId = platformMeeting.ProvinceId;
		cityId = platformMeeting.CityId;
		proviceName = platformMeeting.ProvinceName;
		cityName = platformMeeting.CityName;
		// Missing province or city names are left out of the label, so a meeting with only a
		// province shows just that name.
		String adress = (TextUtils.isEmpty(proviceName) ? "" : proviceName) +
				(TextUtils.isEmpty(cityName) ? "" : cityName);
		tv_region.setText(adress);
		isDirect = platformMeeting.IsDirect;
		if (isDirect == 1) {
			tv_meeting_direct.setText("共同(参会者发言彼此可见)");
		} else if (isDirect == 0) {
			tv_meeting_direct.setText("分别(参会者发言彼此不可见)");
		}

		// Server user lists are turned into PersonInfo, the same type that onActivityResult stores
		// for picker results. convert2PersonInfo expects a non-null list.
		joinUserList = convert2PersonInfo(meetingDetailInfo.getJoinUser());

		if (joinUserList != null && joinUserList.size() > 0) {
			String personsStr = getPersonsStr(joinUserList);
			tv_input_joinuser_user.setText(personsStr);
		}

		leaderUserList = convert2PersonInfo(meetingDetailInfo.getJoinLeaderUser());

		if (leaderUserList != null && leaderUserList.size() > 0) {
			String personsStr = getPersonsStr(leaderUserList);
			tv_input_joinuser_leader.setText(personsStr);
		}
		workerUserList = convert2PersonInfo(meetingDetailInfo.getWorkingUser());
		if (workerUserList != null && workerUserList.size() > 0) {
			String personsStr = getPersonsStr(workerUserList);
			tv_input_joinuser_worker.setText(personsStr);
		}

	}

	/**
	 * Shows the attendance-confirmation row only when the offline switch is on; both alternatives
	 * in the first test require it. New meetings then always show the row. Existing meetings show
	 * it only for format 1 when the meeting is charged, or when it is free and not a video
	 * meeting. This method only ever makes the row visible and never hides it.
	 */
	private void showConfirmView() {
		if ((!sw_online.isChecked() && sw_offline.isChecked()) || (sw_online.isChecked() && sw_offline.isChecked())) {
			//创建时显示参会确认
			if (meetingId == 0) {
				ll_confirm.setVisibility(View.VISIBLE);
			} else if (meetingId > 0) {
				//编辑时按收费与会议形式决定是否显示
				if ((platformMeeting.IsCharge == 1 && platformMeeting.MeetingFormat == 1) ||
						(platformMeeting.IsCharge == 0 &&
								platformMeeting.MeetingFormat == 1
								&&
								!platformMeeting.IsVideoMeeting)) {
					ll_confirm.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Copies only UserId and RealName from each server entry; RealName goes into the user name,
	 * and the other PersonInfo fields stay unset.
	 */
	private ArrayList<PersonInfo> convert2PersonInfo(List<PlatformMeetingUsersEntity> joinUser) {
		ArrayList<PersonInfo> personInfos = new ArrayList<PersonInfo>();
		for (int i = 0; i < joinUser.size(); i++) {
			PlatformMeetingUsersEntity entity = joinUser.get(i);
			PersonInfo person = new PersonInfo();
			person.setUserName(entity.RealName);
			person.setUserId(entity.UserId);
			personInfos.add(person);
		}
		return personInfos;
	}

	/**
	 * Copies the detail reply into meetingDetailInfo field by field. Keys tested with containsKey
	 * are optional; the rest are read unconditionally. getInteger or getBoolean on a missing key
	 * returns null, and unboxing that into int or boolean throws, which ends the parse; the caller
	 * catches it and skips setMeetingDetailView. Array and object values are re-serialised and
	 * parsed into their bean types.
	 */
	private void parseMeetingDetail(JSONObject json) {
		int result = json.getIntValue("Result");
		// The Result value that the caller has already checked to be above 0 is stored as the
		// detail id.
		meetingDetailInfo.setId(result);

		if (json.containsKey("ArrangeList")) {
			if (json.getJSONArray("ArrangeList") != null) {

				JSONArray arrangeArray = json.getJSONArray("ArrangeList");
				String arrangeListStr = arrangeArray.toJSONString();
				List<PlatformMeetingArrangeModel> arrangeList = JSON.parseArray(arrangeListStr,
						PlatformMeetingArrangeModel.class);
				meetingDetailInfo.setArrangeList(arrangeList);
			}
		}
		if (json.containsKey("IsEnshrine")) {
			boolean isEnshrine = json.getBoolean("IsEnshrine");
			meetingDetailInfo.setEnshrine(isEnshrine);
		}
		if (json.containsKey("MainMeetingList")) {
			if (json.getJSONArray("MainMeetingList") != null) {
				JSONArray mainMeetingListArray = json.getJSONArray("MainMeetingList");
				String listString = mainMeetingListArray.toJSONString();
				List<PlatformMeetingArrangeModel> mainMeetingList = JSON.parseArray(listString,
						PlatformMeetingArrangeModel.class);
				meetingDetailInfo.setMainMeetingList(mainMeetingList);
			}
		}
		if (json.containsKey("PartMeetingList")) {
			if (json.getJSONArray("PartMeetingList") != null) {
				JSONArray partMeetingListArray = json.getJSONArray("PartMeetingList");
				String listString = partMeetingListArray.toJSONString();
				List<PlatformMeetingArrangeModel> partMeetingList = JSON.parseArray(listString,
						PlatformMeetingArrangeModel.class);
				meetingDetailInfo.setPartMeetingList(partMeetingList);
			}
		}
		if (json.containsKey("CatalogInfo")) {
			if (json.getJSONObject("CatalogInfo") != null) {

				JSONObject obj = json.getJSONObject("CatalogInfo");
				LiveCatalogEntity catalogInfo =
						JSON.parseObject(obj.toJSONString(), LiveCatalogEntity.class);
				meetingDetailInfo.setCatalogInfo(catalogInfo);
			}
		}
		if (json.containsKey("WalletInfo")) {
			if (json.getJSONObject("WalletInfo") != null) {
				JSONObject obj = json.getJSONObject("WalletInfo");
				WalletEntity walletInfo = JSON.parseObject(obj.toJSONString(), WalletEntity.class);
				meetingDetailInfo.setWalletInfo(walletInfo);
			}
		}

		boolean isVisitor = json.getBoolean("IsVisitor");
		meetingDetailInfo.setVisitor(isVisitor);
		String tagClass = json.getString("TagClass");
		meetingDetailInfo.setTagClass(tagClass);
		String tagText = json.getString("TagText");
		meetingDetailInfo.setTagText(tagText);
		boolean isLive = json.getBoolean("IsLive");
		meetingDetailInfo.setLive(isLive);
		boolean isCanEnter = json.getBoolean("IsCanEnter");
		meetingDetailInfo.setCanEnter(isCanEnter);
		String liveStartTime = json.getString("LiveStartTime");
		meetingDetailInfo.setLiveStartTime(liveStartTime);
		if (json.containsKey("HaveCatalog")) {
			if (json.getJSONObject("CatalogInfo") != null) {
				JSONObject obj = json.getJSONObject("CatalogInfo");
				LiveCatalogEntity catalogInfo = JSON.parseObject(obj.toJSONString(), LiveCatalogEntity.class);
				meetingDetailInfo.setHaveCatalog(catalogInfo);
			}
		}
		boolean isCanLive = json.getBoolean("IsCanLive");
		meetingDetailInfo.setCanLive(isCanLive);
		int meetingState = json.getInteger("MeetingState");
		meetingDetailInfo.setMeetingState(meetingState);

		int meetingType = json.getInteger("MeetingType");
		meetingDetailInfo.setMeetingType(meetingType);
		String meetingStartTime = json.getString("MeetingStartTime");
		meetingDetailInfo.setStartTime(meetingStartTime);
		String serverTime = json.getString("ServerTime");
		meetingDetailInfo.setServerTime(serverTime);
		String hlsUrl = json.getString("HlsUrl");
		meetingDetailInfo.setHlsUrl(hlsUrl);
		String flvUrl = json.getString("FlvUrl");
		meetingDetailInfo.setFlvUrl(flvUrl);
		String rtmpUrl = json.getString("RtmpUrl");
		meetingDetailInfo.setRtmpUrl(rtmpUrl);
		String videoUrl = json.getString("VideoUrl");
		meetingDetailInfo.setVideoUrl(videoUrl);
		String fileId = json.getString("FileId");
		meetingDetailInfo.setFileId(fileId);
		boolean isSalesInvite = json.getBoolean("IsSalesInvite");
		meetingDetailInfo.setSalesInvite(isSalesInvite);
		boolean isSalesAssistant = json.getBoolean("IsSalesAssistant");
		meetingDetailInfo.setSalesAssistant(isSalesAssistant);
		String posterUrl = json.getString("PosterUrl");
		meetingDetailInfo.setPosterUrl(posterUrl);
		String share = json.getString("Share");
		meetingDetailInfo.setShare(share);
		int posterId = json.getInteger("PosterId");
		meetingDetailInfo.setPosterId(posterId);
		String message = json.getString("Message");
		meetingDetailInfo.setMessage(message);
		if (json.containsKey("PlatformMeetingInfo")) {
			if (json.getJSONObject("PlatformMeetingInfo") != null) {
				JSONObject obj = json.getJSONObject("PlatformMeetingInfo");
				PlatformMeetingShow platFormMeeting = JSON.parseObject(obj.toJSONString(),
						PlatformMeetingShow.class);
				meetingDetailInfo.setPlatformMeetingInfo(platFormMeeting);
			}
		}
		String attachmentIds = json.getString("AttachmentIds");
		meetingDetailInfo.setAttachmentIds(attachmentIds);
		if (json.containsKey("Attachmant")) {
			if (json.getJSONArray("Attachmant") != null) {
				JSONArray attachmantArray = json.getJSONArray("Attachmant");
				String attListString = attachmantArray.toJSONString();
				List<AttachmentEntityNew> attListObject = JSON.parseArray(attListString, AttachmentEntityNew.class);
				meetingDetailInfo.setAttachmant(attListObject);
			}
		}
		if (json.containsKey("CurUser")) {
			boolean CurUser = json.getBoolean("CurUser");
			meetingDetailInfo.setCurUser(CurUser);
		}
		if (json.containsKey("CurUser3")) {
			boolean CurUser3 = json.getBoolean("CurUser3");
			meetingDetailInfo.setCurUser3(CurUser3);
		}
		if (json.containsKey("CurUser4")) {
			boolean CurUser4 = json.getBoolean("CurUser4");
			meetingDetailInfo.setCurUser4(CurUser4);
		}

		String alluserJson = json.getString("AlluserJson");
		meetingDetailInfo.setAlluserJson(alluserJson);
		if (json.containsKey("Users")) {
			if (json.getJSONArray("Users") != null) {
				JSONArray usersArray = json.getJSONArray("Users");
				String usersString = usersArray.toJSONString();
				List<PlatformMeetingUsersEntity> usersList =
						JSON.parseArray(usersString, PlatformMeetingUsersEntity.class);
				meetingDetailInfo.setUsers(usersList);
			}
		}
		int createUserId = json.getInteger("CreateUserId");
		meetingDetailInfo.setCreateUserId(createUserId);
		String createUserName = json.getString("CreateUserName");
		meetingDetailInfo.setCreateUserName(createUserName);
		int anchorUserId = json.getInteger("AnchorUserId");
		meetingDetailInfo.setAnchorUserId(anchorUserId);
		String anchorUserName = json.getString("AnchorUserName");
		meetingDetailInfo.setAnchorUserName(anchorUserName);
		int anchorUserSex = json.getInteger("AnchorUserSex");
		meetingDetailInfo.setAnchorUserSex(anchorUserSex);
		String anchorUserAvatar = json.getString("AnchorUserAvatar");
		meetingDetailInfo.setAnchorUserAvatar(anchorUserAvatar);
		if (json.containsKey("JoinUser")) {
			if (json.getJSONArray("JoinUser") != null) {
				JSONArray joinUserArray = json.getJSONArray("JoinUser");
				String joinUserString = joinUserArray.toJSONString();
				List<PlatformMeetingUsersEntity> joinUserList =
						JSON.parseArray(joinUserString, PlatformMeetingUsersEntity.class);
				meetingDetailInfo.setJoinUser(joinUserList);
			}
		}
		String joinUserId = json.getString("JoinUserId");
		meetingDetailInfo.setJoinUserId(joinUserId);
		if (json.containsKey("InviteJoinUser")) {
			if (json.getJSONArray("InviteJoinUser") != null) {
				JSONArray inviteJoinUserArray = json.getJSONArray("InviteJoinUser");
				String inviteJoinUserString = inviteJoinUserArray.toJSONString();
				List<PlatformMeetingUsersEntity> inviteJoinUserList =
						JSON.parseArray(inviteJoinUserString, PlatformMeetingUsersEntity.class);
				meetingDetailInfo.setInviteJoinUser(inviteJoinUserList);
			}
		}
		if (json.containsKey("PayOnlineJoinUser")) {
			if (json.getJSONArray("PayOnlineJoinUser") != null) {
				JSONArray payOnlineJoinUserArray = json.getJSONArray("PayOnlineJoinUser");
				String payOnlineJoinUserString = payOnlineJoinUserArray.toJSONString();
				List<PlatformMeetingUsersEntity> payOnlineJoinUserList = JSON.parseArray(payOnlineJoinUserString,
						PlatformMeetingUsersEntity.class);
				meetingDetailInfo.setPayOnlineJoinUser(payOnlineJoinUserList);
			}
		}
		String payOnlineJoinUserIds = json.getString("PayOnlineJoinUserIds");
		meetingDetailInfo.setPayOnlineJoinUserIds(payOnlineJoinUserIds);
		if (json.containsKey("PayUnderLineJoinUser")) {
			if (json.getJSONArray("PayUnderLineJoinUser") != null) {
				JSONArray payUnderLineJoinUserArray = json.getJSONArray("PayUnderLineJoinUser");
				String payUnderLineJoinUserString = payUnderLineJoinUserArray.toJSONString();
				List<PlatformMeetingUsersEntity> payUnderLineJoinUserList = JSON.parseArray(payUnderLineJoinUserString,
						PlatformMeetingUsersEntity.class);
				meetingDetailInfo.setPayUnderLineJoinUser(payUnderLineJoinUserList);
			}
		}
		String payUnderLineJoinUserIds = json.getString("PayUnderLineJoinUserIds");
		meetingDetailInfo.setPayUnderLineJoinUserIds(payUnderLineJoinUserIds);
		if (json.containsKey("JoinLeaderUser")) {
			if (json.getJSONArray("JoinLeaderUser") != null) {
				JSONArray joinLeaderUserArray = json.getJSONArray("JoinLeaderUser");
				String joinLeaderUserString = joinLeaderUserArray.toJSONString();
				List<PlatformMeetingUsersEntity> joinLeaderUserList =
						JSON.parseArray(joinLeaderUserString, PlatformMeetingUsersEntity.class);
				meetingDetailInfo.setJoinLeaderUser(joinLeaderUserList);
			}
		}
		String joinLeaderUserId = json.getString("JoinLeaderUserId");
		meetingDetailInfo.setJoinLeaderUserId(joinLeaderUserId);
		if (json.containsKey("WorkingUser")) {
			if (json.getJSONArray("WorkingUser") != null) {
				JSONArray workingUserArray = json.getJSONArray("WorkingUser");
				String workingUserString = workingUserArray.toJSONString();
				List<PlatformMeetingUsersEntity> workingUserList =
						JSON.parseArray(workingUserString, PlatformMeetingUsersEntity.class);
				meetingDetailInfo.setWorkingUser(workingUserList);
			}
		}
		String workingUserId = json.getString("WorkingUserId");
		meetingDetailInfo.setWorkingUserId(workingUserId);
		if (json.containsKey("SmsRemindUsers")) {
			if (json.getJSONArray("SmsRemindUsers") != null) {
				JSONArray smsRemindUsersArray = json.getJSONArray("SmsRemindUsers");
				String smsRemindUsersString = smsRemindUsersArray.toJSONString();
				List<PlatformMeetingUserModel> smsRemindUsersList =
						JSON.parseArray(smsRemindUsersString, PlatformMeetingUserModel.class);
				meetingDetailInfo.setSmsRemindUsers(smsRemindUsersList);
			}
		}
		String smsRemindUserIds = json.getString("SmsRemindUserIds");
		meetingDetailInfo.setSmsRemindUserIds(smsRemindUserIds);
		if (json.containsKey("ReplyUsers")) {
			if (json.getJSONArray("ReplyUsers") != null) {
				JSONArray replyUsersArray = json.getJSONArray("ReplyUsers");
				String replyUsersString = replyUsersArray.toJSONString();
				List<PlatformMeetingUserModel> replyUsersList =
						JSON.parseArray(replyUsersString, PlatformMeetingUserModel.class);
				meetingDetailInfo.setReplyUsers(replyUsersList);
			}
		}
		boolean isDirect = json.getBoolean("IsDirect");
		meetingDetailInfo.setDirect(isDirect);
		boolean imDirectUser = json.getBoolean("ImDirectUser");
		meetingDetailInfo.setImDirectUser(imDirectUser);
		boolean ImJoinUser = json.getBoolean("ImJoinUser");
		meetingDetailInfo.setImJoinUser(ImJoinUser);
		boolean IsExtend = json.getBoolean("IsExtend");
		meetingDetailInfo.setExtend(IsExtend);
		int isSpeak = json.getInteger("IsSpeak");
		meetingDetailInfo.setSpeak(isSpeak);
		// StartTime goes through the same setter as MeetingStartTime above, so this value is the
		// one kept.
		String startTime = json.getString("StartTime");
		meetingDetailInfo.setStartTime(startTime);
		String preStartTime = json.getString("PreStartTime");
		meetingDetailInfo.setPreStartTime(preStartTime);
		String endTime = json.getString("EndTime");
		meetingDetailInfo.setEndTime(endTime);
		int state = json.getInteger("State");
		meetingDetailInfo.setState(state);
		if (json.containsKey("IsEnd")) {
			boolean IsEnd = json.getBoolean("IsEnd");
			meetingDetailInfo.setEnd(IsEnd);
		}
		// IsSpeaker is also stored through setSpeak, so it replaces the IsSpeak value stored
		// above.
		int isSpeaker = json.getInteger("IsSpeaker");
		meetingDetailInfo.setSpeak(isSpeaker);
		int SpeakerState = json.getIntValue("SpeakerState");
		meetingDetailInfo.setSpeakerState(SpeakerState);
		int myUserRole = json.getInteger("MyUserRole");
		meetingDetailInfo.setMyUserRole(myUserRole);
		if (json.containsKey("ImUserInfo")) {
			if (json.getJSONObject("ImUserInfo") != null) {
				JSONObject obj = json.getJSONObject("ImUserInfo");
				PlatformMeetingUsersEntity imUserInfo = JSON.parseObject(obj.toJSONString(),
						PlatformMeetingUsersEntity.class);
				meetingDetailInfo.setImUserInfo(imUserInfo);
			}
		}
		boolean canConvertDemand = json.getBoolean("CanConvertDemand");
		meetingDetailInfo.setCanConvertDemand(canConvertDemand);
		// BuyRecordList, PersonalBuyRecord, GroupBuyRecordList and BuyBoardRecordList are all
		// stored through setBuyRecordList, so the last one present in this order is the list that
		// remains.
		if (json.containsKey("BuyRecordList")) {
			if (json.getJSONArray("BuyRecordList") != null) {
				JSONArray buyRecordListArray = json.getJSONArray("BuyRecordList");
				String buyRecordListString = buyRecordListArray.toJSONString();
				List<PlatformMeetingSaleRecord> buyRecordList =
						JSON.parseArray(buyRecordListString, PlatformMeetingSaleRecord.class);
				meetingDetailInfo.setBuyRecordList(buyRecordList);
			}
		}
		if (json.containsKey("PersonalBuyRecord")) {
			if (json.getJSONArray("PersonalBuyRecord") != null) {
				JSONArray personalBuyRecordArray = json.getJSONArray("PersonalBuyRecord");
				String personalBuyRecordString = personalBuyRecordArray.toJSONString();
				List<PlatformMeetingSaleRecord> buyRecordList =
						JSON.parseArray(personalBuyRecordString, PlatformMeetingSaleRecord.class);
				meetingDetailInfo.setBuyRecordList(buyRecordList);
			}
		}
		if (json.containsKey("BoardRefundInfo")) {
			if (json.getJSONObject("BoardRefundInfo") != null) {
				JSONObject obj = json.getJSONObject("BoardRefundInfo");
				PlatformMeetingRefund platformMeetingRefund =
						JSON.parseObject(obj.toJSONString(), PlatformMeetingRefund.class);
				meetingDetailInfo.setBoardRefundInfo(platformMeetingRefund);
			}
		}
		if (json.containsKey("PersonalRefundInfo")) {
			if (json.getJSONObject("PersonalRefundInfo") != null) {
				JSONObject obj = json.getJSONObject("PersonalRefundInfo");
				PlatformMeetingRefund platformMeetingRefund = JSON.parseObject(obj.toJSONString(),
						PlatformMeetingRefund.class);
				meetingDetailInfo.setPersonalRefundInfo(platformMeetingRefund);
			}
		}
		if (json.containsKey("GroupBuyRecordList")) {
			if (json.getJSONArray("GroupBuyRecordList") != null) {
				JSONArray groupBuyRecordListArray = json.getJSONArray("GroupBuyRecordList");
				String groupBuyRecordListString = groupBuyRecordListArray.toJSONString();
				List<PlatformMeetingSaleRecord> groupBuyRecordList =
						JSON.parseArray(groupBuyRecordListString, PlatformMeetingSaleRecord.class);
				meetingDetailInfo.setBuyRecordList(groupBuyRecordList);
			}
		}
		if (json.containsKey("BuyBoardRecordList")) {
			if (json.getJSONArray("BuyBoardRecordList") != null) {
				JSONArray buyBoardRecordListArray = json.getJSONArray("BuyBoardRecordList");
				String buyBoardRecordListString = buyBoardRecordListArray.toJSONString();
				List<PlatformMeetingSaleRecord> buyBoardRecordList =
						JSON.parseArray(buyBoardRecordListString, PlatformMeetingSaleRecord.class);
				meetingDetailInfo.setBuyRecordList(buyBoardRecordList);
			}
		}
		boolean IsPlatformMeetingUser = json.getBoolean("IsPlatformMeetingUser");
		meetingDetailInfo.setPlatformMeetingUser(IsPlatformMeetingUser);
		if (json.containsKey("Percent")) {
			if (json.getJSONObject("Percent").toJSONString() != null) {
				JSONObject obj = json.getJSONObject("Percent");
				SalesTeacherPercent percent = JSON.parseObject(obj.toJSONString(),
						SalesTeacherPercent.class);
				meetingDetailInfo.setPercent(percent);
			}
		}
		if (json.containsKey("RedPacketInfo")) {
			if (json.getJSONObject("RedPacketInfo") != null) {
				JSONObject obj = json.getJSONObject("RedPacketInfo");
				RedPacketEntity redPacketInfo = JSON.parseObject(obj.toJSONString(),
						RedPacketEntity.class);
				meetingDetailInfo.setRedPacketInfo(redPacketInfo);
			}
		}
		if (json.containsKey("UnderLineInfo")) {
			if (json.getJSONObject("UnderLineInfo") != null) {
				JSONObject obj = json.getJSONObject("UnderLineInfo");
				PlatformMeetingUnderLineEntity underLineInfo =
						JSON.parseObject(obj.toJSONString(), PlatformMeetingUnderLineEntity.class);
				meetingDetailInfo.setUnderLineInfo(underLineInfo);
			}
		}
		String Share2 = json.getString("Share2");
		meetingDetailInfo.setShare2(Share2);
		boolean canPublish = json.getBoolean("canPublish");
		meetingDetailInfo.setCanPublish(canPublish);
		if (json.containsKey("MeetDataAttList")) {
			if (json.getJSONArray("MeetDataAttList") != null) {
				JSONArray meetDataAttListArray = json.getJSONArray("MeetDataAttList");
				String meetDataAttListString = meetDataAttListArray.toJSONString();
				List<AttachmentEntityNew> meetDataAttList =
						JSON.parseArray(meetDataAttListString, AttachmentEntityNew.class);
				meetingDetailInfo.setMeetDataAttList(meetDataAttList);
			}
		}

		LogUtil.d(Tag, meetingDetailInfo.toString());

	}

	//选择时间弹窗
	private void showDatePicker(View v) {
		// Opens the date-time dialog for the tapped TextView. Only the meeting start view gets the
		// start title; every other caller, including end times, deadlines and venue times, gets
		// the end title. The chosen Calendar is kept as the view's tag and shown formatted by
		// Util.DATE_FORMAT_DATE_TIME; submit reads only the text.
		TextView tv = (TextView) v;
		Adapter00HourTo24Hour.getInstance();
		String title = "";
		if (v.getId() == R.id.tv_start_time) {
			title = "选择开始时间";
		} else {
			title = "选择结束时间";
		}
		DialogSelectDateTime dialog = DialogSelectDateTime.getInstance(this, title, null, null, null,
				new DialogSelectTime.OnSubmitClickListener() {
					@Override
					public void onSubmitClick(Calendar calendar) {
						tv.setTag(calendar);
						String selectDate = Util.DATE_FORMAT_DATE_TIME.format(calendar.getTime());
						tv.setText(selectDate);
					}
				});
		dialog.show();
	}

	/**
	 * Province and city are stored separately. A null city resets the city id to 0 and its name to
	 * '' and shows a prompt, while the label still shows the province alone. The pop-up is
	 * anchored at the bottom of root_view.
	 */
	private void showCityDialog() {
		UICityPopWindow popWindow = new UICityPopWindow(getApplicationContext());

		popWindow.setOnCityConfirmListener((province, city) -> {
			if (province != null) {
				proviceId = province.id;
				proviceName = province.name;
			} else {
				proviceId = 0;
				proviceName = "";
			}
			if (city != null) {
				cityId = city.id;
				cityName = city.name;
			} else {
				cityId = 0;
				cityName = "";
				Toast.makeText(context, "请选择市", Toast.LENGTH_SHORT).show();
			}
			tv_region.setText(proviceName + cityName);
		});

		popWindow.showAtLocation(root_view, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Industry list pop-up built from orgindustry2.json; a null pick leaves the previous id, name
	 * and label in place.
	 */
	private void selectIndustry() {
		UICommonPopwindow mMFPopwindow =
				new UICommonPopwindow(context, "orgindustry2.json");
		mMFPopwindow.setOnConfirmListener(new UICommonPopwindow.OnConfirmListener() {
			@Override
			public void onClick(NamePair np) {
				industryNp = np;
				if (industryNp != null) {
					tv_industry.setText(industryNp.name);
					IndustryName = industryNp.name;
					industryId = industryNp.id;
				}
			}

			@Override
			public void onChanged(String name) {

			}
		});
		mMFPopwindow.showAtLocation(root_view, Gravity.BOTTOM, 0, 0);

	}

	/**
	 * Classification list pop-up built from classify2.json; submit refuses to continue while
	 * classifyId is still 0.
	 */
	private void selectClassify() {
		UICommonPopwindow mMFPopwindow = new UICommonPopwindow(context, "classify2.json");
		mMFPopwindow.setOnConfirmListener(new UICommonPopwindow.OnConfirmListener() {
			@Override
			public void onClick(NamePair np) {
				classifyNp = np;
				if (classifyNp != null) {
					tv_classify.setText(classifyNp.name);
					classifyId = classifyNp.id;
					classifyName = classifyNp.name;
				}
			}

			@Override
			public void onChanged(String name) {

			}
		});
		mMFPopwindow.showAtLocation(root_view, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Hides the soft keyboard before showing the charge-type list from chargetype.json. The label
	 * is set before setOnlineVisable runs because in create mode that method decides by comparing
	 * the label text. Id 1 shows the fee section and 0 hides it, and both visibility methods run
	 * again so that the price and deadline rows follow the new type.
	 */
	private void selectChargeType() {
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		UICommonPopwindow mMFPopwindow = new UICommonPopwindow(context, "chargetype.json");
		mMFPopwindow.setOnConfirmListener(new UICommonPopwindow.OnConfirmListener() {
			@Override
			public void onClick(NamePair np) {
				chargeTypeNp = np;
				if (chargeTypeNp != null) {
					tv_meeting_charge_type.setText(chargeTypeNp.name);
					chargeType = chargeTypeNp.id;
					setOnlineVisable();
					setOfflineVisable();
					if (chargeType == 1) {
						ll_input_proxy.setVisibility(View.VISIBLE);
					} else if (chargeType == 0) {
						ll_input_proxy.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onChanged(String name) {

			}
		});
		mMFPopwindow.showAtLocation(root_view, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Speech visibility list from directtype.json; isDirect takes the picked id, and
	 * setMeetingDetailView maps 1 and 0 back to their labels when editing.
	 */
	private void selectDirect() {
		UICommonPopwindow mMFPopwindow = new UICommonPopwindow(context, "directtype.json");
		mMFPopwindow.setOnConfirmListener(new UICommonPopwindow.OnConfirmListener() {
			@Override
			public void onClick(NamePair np) {
				directNp = np;
				if (directNp != null) {
					tv_meeting_direct.setText(directNp.name);
					isDirect = directNp.id;
				}
			}

			@Override
			public void onChanged(String name) {

			}
		});
		mMFPopwindow.showAtLocation(root_view, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Request code for the user picker; the requestType extra in the returned data tells which
	 * list the result belongs to.
	 */
	private int intent_to_selected_users = 1010;

	// 返回请求结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// User picker result: the selectUsers JSON is converted to PersonInfo and routed by
		// requestType (0 when missing) to the join, leader or worker list and its label, or, for
		// values of 10000 and above, to a venue host. An empty selection only resets the label to
		// its prompt; the stored list keeps its previous members and is still submitted.
		if (requestCode == intent_to_selected_users) {
			//返回选人结果
			if (data == null) {
				return;
			}
			String stringExtra = data.getStringExtra("selectUsers");
			List<GraduallyUsersEntity> users = JSON.parseArray(stringExtra, GraduallyUsersEntity.class);
			ArrayList<PersonInfo> personInfos = converUserInfos(users);//将选择到人转换实体
			int requestType = data.getIntExtra("requestType", 0);
			String personsStr = getPersonsStr(personInfos);
			if (personInfos != null && personInfos.size() > 0) {
				if (requestType == requestTypeJoinUser) {
					this.joinUserList = personInfos;
					tv_input_joinuser_user.setText(personsStr);
				} else if (requestType == requestTypeLeader) {
					this.leaderUserList = personInfos;
					tv_input_joinuser_leader.setText(personsStr);
				} else if (requestType == requestTypeWorker) {
					this.workerUserList = personInfos;
					tv_input_joinuser_worker.setText(personsStr);

				} else if (requestType >= 10000) {
					changeVenueCompereUsername(requestType, personInfos);
				}
			} else {
				if (requestType == requestTypeJoinUser) {
					tv_input_joinuser_user.setText("请选择参会人员");
				} else if (requestType == requestTypeLeader) {
					tv_input_joinuser_leader.setText("请选择参会领导");
				} else if (requestType == requestTypeWorker) {
					tv_input_joinuser_worker.setText("请选择会务人员");
				}
			}
		} else if (requestCode == intent_request_address) {

			// Map chooser result: latitude and longitude default to 0 when missing and are later
			// sent as floats with the offline info; the address text is what submit sends.
			if (data != null) {
				latitude = data.getDoubleExtra("latitude", 0);
				longitude = data.getDoubleExtra("longitude", 0);
				String address = data.getStringExtra("address");
				//展示地址
				tv_offline_address.setText(address);
			}

		}
	}
	/**
	 * Element-wise conversions between the picker's GraduallyUsersEntity and PersonInfo;
	 * converUserInfo and converGraduallyUser copy the same five fields in opposite directions.
	 */
	private ArrayList<PersonInfo> converUserInfos(List<GraduallyUsersEntity> users) {
		ArrayList<PersonInfo> list = new ArrayList<PersonInfo>();
		for (int i = 0; i < users.size(); i++) {
			list.add(converUserInfo(users.get(i)));
		}
		return list;
	}
	private List<GraduallyUsersEntity> converGraduallyUsers(List<PersonInfo> infos) {
		List<GraduallyUsersEntity> list = new ArrayList<>();
		for (int i = 0; i < infos.size(); i++) {
			list.add(converGraduallyUser(infos.get(i)));
		}
		return list;
	}

	private GraduallyUsersEntity converGraduallyUser(PersonInfo personInfo) {
		GraduallyUsersEntity entity = new GraduallyUsersEntity();
		entity.UserId = personInfo.getUserId();
		entity.Sex = personInfo.getSex();
		entity.UserName = personInfo.getUserName();
		entity.RealName = personInfo.getRealName();
		entity.Avatar = personInfo.getAvator();
		return entity;
	}

	private PersonInfo converUserInfo(GraduallyUsersEntity singleUser) {
		PersonInfo personInfo = new PersonInfo();
		personInfo.setUserId(singleUser.UserId);
		personInfo.setSex(singleUser.Sex);
		personInfo.setUserName(singleUser.UserName);
		personInfo.setRealName(singleUser.RealName);
		personInfo.setAvator(singleUser.Avatar);
		return personInfo;
	}

	//将选择的人设为对应会场的主持人
	private void changeVenueCompereUsername(int requestType, ArrayList<PersonInfo> personInfos) {
		int position = requestType - 10000;
		int childCount = ll_main_venue.getChildCount();
		if (personInfos == null || personInfos.size() == 0) {
			return;
		}
		PersonInfo person = personInfos.get(0);
		if (childCount > 0) {
			for (int i = 0; i < childCount; i++) {
				View child = ll_main_venue.getChildAt(i);
				TextView tv_main_venue_item_user =
						(TextView) child.findViewById(R.id.tv_main_venue_item_user);
				VenueCompere tag = (VenueCompere) tv_main_venue_item_user.getTag();
				if (position == tag.getVenueNum()) {
					tv_main_venue_item_user.setText(person.getUserName());
					tag.setPersonInfo(person);
					tv_main_venue_item_user.setTag(tag);
				}
			}
		}
	}

	/**
	 * Builds the label for a user list: null or empty gives '', one user gives the real name, and
	 * more give the first real name followed by ' 等' and the count, e.g. three users give the
	 * first name plus ' 等3人'.
	 */
	private String getPersonsStr(ArrayList<PersonInfo> infos) {

		if (infos == null || infos.size() == 0) {
			return "";
		} else if (infos.size() == 1) {
			return infos.get(0).getRealName();
		}
		String name = infos.get(0).getRealName() + " 等" + infos.size() + "人";
		return name;
	}

	/**
	 * Uploads a file. When Result is above 0, it sets imgURL to FilePath + FileId + FileExt of the
	 * first Data entry, and submit later sends imgURL as ImgUrl. A missing file returns at once,
	 * and a failed or unparsable reply leaves imgURL unchanged.
	 */
	private void uploadFile(File file) {
		if (!file.exists()) {
			return;
		}
		NetManager nm = new NetManager(context);
		HashMap<String, String> params = new HashMap<>();
		params.put("modelId", "47");

		params.put("userid", myid + "");

		nm.uploadFile("/Attachment/UploadFile", params, file, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				try {
					Log.i("", response.body());
					NetManager.JSONResult resultJson = new NetManager.JSONResult(response.body());
					if (resultJson.getResult() > 0) {
						JSONArray jsonArray = resultJson.getJSONArrayData("Data");
						if (jsonArray != null && jsonArray.size() > 0) {
							JSONObject jsonObject = jsonArray.getJSONObject(0);
							imgURL =
									jsonObject.getString("FilePath") + jsonObject.getString("FileId") +
											jsonObject.getString("FileExt");
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Response<String> response) {
				super.onError(response);
			}
		});
	}

	/**
	 * Request types sent to the user picker and read back in onActivityResult. They stay apart
	 * from the venue host range, which starts at 10000 and is tested after these exact matches.
	 */
	private int requestTypeJoinUser = 1000;
	private int requestTypeLeader = 1001;
	private int requestTypeWorker = 1002;
	/**
	 * Cover path set by uploadFile; it stays null until an upload succeeds and is sent as it is.
	 */
	String imgURL;
	double latitude = 0;
	double longitude = 0;

	/**
	 * Next tag to hand out for a venue row. deleteMainVenue resets it to the row count after
	 * renumbering, which keeps every row's tag equal to its child position.
	 */
	int mainVenueNum = 0;//主会场个数


	/**
	 * Builds a venue row from a loaded model. Times, title, host name and phone are filled in, the
	 * catalog id is stored as the tag of view_catalogid for conver2Catalog, and the row is tagged
	 * with the running mainVenueNum. The three small delete icons only clear a text field; the
	 * row's delete link removes the whole row through deleteMainVenue.
	 */
	private void addMainVenue(PlatformMeetingArrangeModel model) {

		View itemView = View.inflate(context, R.layout.layout_edit_meeting_main_venue_item, null);
		TextView main_venue_item_starttime = (TextView) itemView.findViewById(R.id.main_venue_item_starttime);
		TextView main_venue_item_endtime = (TextView) itemView.findViewById(R.id.main_venue_item_endtime);
		itemView.findViewById(R.id.view_catalogid).setTag(model.getCatalogId());
		EditText et_catalogtitle = (EditText) itemView.findViewById(R.id.et_catalogtitle);
		//赋值数据
		EditText et_username = (EditText) itemView.findViewById(R.id.et_username);
		et_username.setText(model.getTeacherRealName());
		ImageView iv_meeting_main_venue_username_del =
				itemView.findViewById(R.id.iv_meeting_main_venue_username_del);
		iv_meeting_main_venue_username_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_username.setText("");
			}
		});

		EditText et_phone_number = (EditText) itemView.findViewById(R.id.et_phone_number);
		et_phone_number.setText(model.getTeacherMobilePhone());
		ImageView iv_meeting_main_venue_phone_del =
				itemView.findViewById(R.id.iv_meeting_main_venue_phone_del);
		iv_meeting_main_venue_phone_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_phone_number.setText("");
			}
		});
		ImageView iv_meeting_main_venue_item_del =
				itemView.findViewById(R.id.iv_meeting_main_venue_item_del);
		iv_meeting_main_venue_item_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_catalogtitle.setText("");
			}
		});
		//赋值数据
		main_venue_item_starttime.setText(model.getStartTime());
		main_venue_item_endtime.setText(model.getEndTime());
		et_catalogtitle.setText(model.getCatalogTitle());

		TextView tv_main_venue_item_add = (TextView) itemView.findViewById(R.id.tv_main_venue_item_add);
		TextView tv_main_venue_item_del = (TextView) itemView.findViewById(R.id.tv_main_venue_item_del);
		VenueCompere venueCompere = new VenueCompere();
		venueCompere.setVenueNum(mainVenueNum);
		//赋值数据
		PersonInfo personInfo = new PersonInfo();
		personInfo.setUserId(model.getTeacherUserId());
		personInfo.setUserName(model.getTeacherRealName());
		personInfo.setMobile(et_phone_number.getText().toString());
		venueCompere.setPersonInfo(personInfo);

		// Only the row created while the counter is 0 loses its delete link, so the first row
		// added cannot remove itself.
		if (mainVenueNum == 0) {
			tv_main_venue_item_del.setVisibility(View.GONE);
		}
		itemView.setTag(mainVenueNum);
		mainVenueNum = mainVenueNum + 1;
		tv_main_venue_item_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addMainVenue();
			}
		});
		tv_main_venue_item_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemView != null && itemView.getTag() != null) {
					deleteMainVenue((Integer) itemView.getTag());
				}

			}
		});
		main_venue_item_starttime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePicker(main_venue_item_starttime);
			}
		});
		main_venue_item_endtime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePicker(main_venue_item_endtime);
			}
		});


		ll_main_venue.addView(itemView);
	}

	/**
	 * Same row as the model overload, but empty and with no catalog id on view_catalogid, so
	 * conver2Catalog leaves CatalogId unset for rows made here.
	 */
	private void addMainVenue() {

		View itemView = View.inflate(context, R.layout.layout_edit_meeting_main_venue_item, null);
		TextView main_venue_item_starttime = (TextView) itemView.findViewById(R.id.main_venue_item_starttime);
		TextView main_venue_item_endtime = (TextView) itemView.findViewById(R.id.main_venue_item_endtime);
		EditText et_catalogtitle = (EditText) itemView.findViewById(R.id.et_catalogtitle);
		EditText et_username = (EditText) itemView.findViewById(R.id.et_username);
		ImageView iv_meeting_main_venue_username_del =
				itemView.findViewById(R.id.iv_meeting_main_venue_username_del);
		iv_meeting_main_venue_username_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_username.setText("");
			}
		});
		EditText et_phone_number = (EditText) itemView.findViewById(R.id.et_phone_number);
		ImageView iv_meeting_main_venue_phone_del =
				itemView.findViewById(R.id.iv_meeting_main_venue_phone_del);
		iv_meeting_main_venue_phone_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_phone_number.setText("");
			}
		});
		ImageView iv_meeting_main_venue_item_del =
				itemView.findViewById(R.id.iv_meeting_main_venue_item_del);
		iv_meeting_main_venue_item_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_catalogtitle.setText("");
			}
		});
		TextView tv_main_venue_item_add = (TextView) itemView.findViewById(R.id.tv_main_venue_item_add);
		TextView tv_main_venue_item_del = (TextView) itemView.findViewById(R.id.tv_main_venue_item_del);
		VenueCompere venueCompere = new VenueCompere();
		venueCompere.setVenueNum(mainVenueNum);
		if (mainVenueNum == 0) {
			tv_main_venue_item_del.setVisibility(View.GONE);
		}
		itemView.setTag(mainVenueNum);
		mainVenueNum = mainVenueNum + 1;
		tv_main_venue_item_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addMainVenue();
			}
		});
		tv_main_venue_item_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteMainVenue((Integer) itemView.getTag());
			}
		});
		main_venue_item_starttime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePicker(main_venue_item_starttime);
			}
		});
		main_venue_item_endtime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePicker(main_venue_item_endtime);
			}
		});


		ll_main_venue.addView(itemView);

	}

	/**
	 * Removes the row whose tag equals position, using the tag as the child index; this works
	 * because tags are renumbered to positions after every removal. This method never removes the
	 * last row. Example: with rows tagged 0, 1 and 2, deleting 1 leaves two rows retagged 0 and 1,
	 * and mainVenueNum becomes 2.
	 */
	private void deleteMainVenue(int position) {
		if (ll_main_venue.getChildCount() <= 1) {
			return;
		}

		for (int i = 0; i < ll_main_venue.getChildCount(); i++) {
			View itemChild = ll_main_venue.getChildAt(i);
			int childCatalogId = (int) itemChild.getTag();
			if (position == childCatalogId) {
				ll_main_venue.removeViewAt(childCatalogId);
			}
		}
		mainVenueNum = 0;
		{
			{
				for (int i = 0; i < ll_main_venue.getChildCount(); i++) {
					View itemChild = ll_main_venue.getChildAt(i);
					itemChild.setTag(mainVenueNum);
					mainVenueNum = mainVenueNum + 1;
				}
			}
		}

	}


	/**
	 * Next agenda tag. The tag is 0-based while the number shown is 1-based; deleteAgendaView
	 * resets the counter before rebuilding.
	 */
	private int agendaNum = 0;
	/**
	 * Scratch list used only inside deleteAgendaView to carry the texts across a rebuild; it is
	 * cleared at the end of each use.
	 */
	ArrayList<String> agendaList = new ArrayList<>();

	/**
	 * Appends one agenda row of fixed height holding the given text. The row's tag is the counter
	 * before the increment and its shown number is the counter after, so the third row has tag 2
	 * and shows '3'. The delete icon reads the tag when clicked, so renumbering by a rebuild is
	 * picked up.
	 */
	private void addAgenda(String content) {


		View agenda_view = View.inflate(context, R.layout.layout_meeting_agenda_item, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// 50dp converted to pixels for the screen's density, e.g. 100 px on a density-2 screen;
		// the same conversion sizes every board row.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
		params.height = px;
		agenda_view.setLayoutParams(params);
		agenda_view.setTag(agendaNum);
		agendaNum = agendaNum + 1;
		TextView tv_meeting_agenda_item_num = (TextView) agenda_view.findViewById(R.id.tv_meeting_agenda_item_num);
		tv_meeting_agenda_item_num.setText("" + agendaNum);
		EditText et_meeting_agenda_item_content =
				(EditText) agenda_view.findViewById(R.id.et_meeting_agenda_item_content);
		et_meeting_agenda_item_content.setText(content);
		ImageView iv_meeting_agenda_item_del =
				(ImageView) agenda_view.findViewById(R.id.iv_meeting_agenda_item_del);
		iv_meeting_agenda_item_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteAgendaView((int) agenda_view.getTag());
			}
		});


		ll_meeting_agenda.addView(
				agenda_view);
	}

	/**
	 * With one row left, the row's text is cleared instead of the row being removed. Otherwise
	 * every row's text is copied, the entry at position is dropped, and the whole list is rebuilt
	 * through addAgenda with the counter reset, so the numbers stay consecutive. Example: rows a,
	 * b, c with position 1 are rebuilt as a and c, numbered 1 and 2.
	 */
	private void deleteAgendaView(int position) {

		int childCount = ll_meeting_agenda.getChildCount();
		if (childCount <= 1) {
			for (int i = 0; i < ll_meeting_agenda.getChildCount(); i++) {
				View itemChild = ll_meeting_agenda.getChildAt(i);
				EditText et_meeting_agenda_item_content =
						(EditText) itemChild.findViewById(R.id.et_meeting_agenda_item_content);
				et_meeting_agenda_item_content.setText("");
			}
			return;
		}

		for (int i = 0; i < ll_meeting_agenda.getChildCount(); i++) {
			View itemChild = ll_meeting_agenda.getChildAt(i);
			EditText et_meeting_agenda_item_content =
					(EditText) itemChild.findViewById(R.id.et_meeting_agenda_item_content);
			String content = et_meeting_agenda_item_content.getText().toString();
			agendaList.add(content);
		}

		agendaList.remove(position);
		ll_meeting_agenda.removeAllViews();
		agendaNum = 0;
		for (int i = 0; i < agendaList.size(); i++) {
			String content = agendaList.get(i);
			addAgenda(content);
		}
		agendaList.clear();
	}

	/**
	 * These views are looked up only in initCllendarView, so every calendar and board method
	 * depends on it having run first.
	 */
	TextView tv_calendar_title;
	LinearLayout ll_meeting_catering;
	CalendarView calendarView;
	LinearLayout ll_meeting_accommodation;
	/**
	 * finalCurrentDay is the day selected when the calendar was set up; finalLastDay is the day
	 * handled by the last tap, which is how a repeat tap is told apart from a new day.
	 */
	String finalCurrentDay;
	String finalLastDay;

	/**
	 * Sets up the multi-select calendar from the current month to the same month next year and
	 * wires the two board add buttons. With null (create), the current day is selected. With a
	 * list (edit), the dates are converted by Util.changeDateFormat for selection, the first date
	 * is also turned into dotted form by getDatedotFormat, and the catering switch is turned on.
	 * Each call adds a BoardBean for that first day to boardList.
	 */
	private void initCllendarView(List<String> multiDate) {
		tv_calendar_title = (TextView) findViewById(R.id.tv_calendar_title);
		ll_meeting_catering = (LinearLayout) findViewById(R.id.ll_meeting_catering);
		ll_meeting_accommodation = (LinearLayout) findViewById(R.id.ll_meeting_accommodation);
		iv_meeting_catering_add = (ImageView) findViewById(R.id.iv_meeting_catering_add);
		iv_meeting_accommodation_add = (ImageView) findViewById(R.id.iv_meeting_accommodation_add);
		iv_meeting_catering_add.setOnClickListener(this);
		iv_meeting_accommodation_add.setOnClickListener(this);
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DATE);
		// Calendar.MONTH is 0-based, hence the +1. Day strings here are year, month and day joined
		// by dots with no zero padding, the same form onMultiChoose builds from getSolar().
		String startMonth = year + "." + month;
		String endMonth = (year + 1) + "." + month;
		String currentDaydot = year + "." + month + "." + day;
		String yearAndMonth = year + "年" + month + "月";
		tv_calendar_title.setText(yearAndMonth);

		//创建时选中当天，编辑时选中已有日期
		if (multiDate == null) {
			multiDate = new ArrayList<>();
			multiDate.add(currentDaydot);
			currentBoard = currentDaydot;
		} else {
			// currentBoard keeps the first server date exactly as it was sent, while currentDaydot
			// holds its dotted form; addCateringView and addAccommodationView look up their
			// BoardBean by comparing against currentBoard.
			if (multiDate.size() > 0) {
				currentBoard = multiDate.get(0);
				currentDaydot = getDatedotFormat(multiDate.get(0));
				List<String> formats = new ArrayList<>();
				//格式化
				for (int i = 0; i < multiDate.size(); i++) {
					String changeDateFormat = Util.changeDateFormat(multiDate.get(i));
					formats.add(changeDateFormat);
				}
				sw_catering.setChecked(true);
				multiDate = formats;
			} else {
				currentBoard = currentDaydot;
			}
		}
		//首次添加
		BoardBean boardBean = new BoardBean();
		// This first entry is the one that the add-row buttons and saveBoardData() find through
		// currentBoard.
		boardBean.setDate(currentDaydot);
		boardList.add(boardBean);
		StringBuffer dateBuffer = new StringBuffer();

		calendarView = (CalendarView) findViewById(R.id.calendar);
		calendarView.setStartEndDate(startMonth, endMonth)
				.setInitDate(startMonth).setSingleDate(currentDaydot)
				.setMultiDate(multiDate)
				.init();
		finalCurrentDay = currentDaydot;

		// Handles each tap on a day. With an empty boardList the tapped day becomes the first
		// entry with fresh rows. Tapping the same day as last time removes that day's entry and
		// shows the rows of the first day still selected. Any other day first saves the rows on
		// screen under the previous day, then shows the tapped day's stored rows or empty ones,
		// and adds an entry for it if none exists. Afterwards the selection is rebuilt from
		// boardList.
		calendarView.setOnMultiChooseListener(new OnMultiChooseListener() {
			@Override
			public void onMultiChoose(View v, DateBean date, boolean callByClick) {
				int[] solar = date.getSolar();
				String stringBuffer = solar[0] + "." + date.getSolar()[1] + "." + date.getSolar()[2];
				List<String> multiDate = new ArrayList<>();
				if (boardList.size() == 0) {
					//第一个时间
					BoardBean boardBeanFirst = new BoardBean();
					boardBeanFirst.setDate(stringBuffer);
					saveBoardData(stringBuffer);
					boardList.add(boardBeanFirst);
					resetBoardView();

				} else if (stringBuffer.equals(finalLastDay)) {
					//再次点击上一次选中的日期 取消该日期
					deleteBoard(stringBuffer);
					List<DateBean> selectedDates = calendarView.getMultiDate();
					if (selectedDates != null && selectedDates.size() > 0) {
						DateBean dateBean = selectedDates.get(0);
						int[] firstSolar = dateBean.getSolar();
						if (firstSolar != null && firstSolar.length > 0) {
							//显示第一个选中日期的数据
							StringBuffer buffer = new StringBuffer();
							for (int i = 0; i < firstSolar.length; i++) {
								if (i == 0) {
									buffer.append(firstSolar[0]);
								} else {
									buffer.append(".");
									buffer.append(firstSolar[i]);
								}

							}
							BoardBean firstDayBoard = new BoardBean();
							firstDayBoard.setDate(buffer.toString());
							// The lookup uses a new bean that carries only the date, so indexOf
							// finds the stored entry through BoardBean equality.
							int lastDayIndex = boardList.indexOf(firstDayBoard);//获取位置

							ll_meeting_catering.removeAllViews();
							ll_meeting_accommodation.removeAllViews();
							addCateringViews(boardList.get(lastDayIndex));
							addAccommodationViews(boardList.get(lastDayIndex));
						}
						LogUtil.e("", firstSolar.toString());
					}
				} else {
					//选择另一天 保存上一天的数据 显示这一天的数据
					BoardBean currBoard = new BoardBean();
					currBoard.setDate(stringBuffer);
					// Before any tap has been handled, the previous day is taken to be the date of
					// the first entry in boardList.
					if (TextUtils.isEmpty(finalLastDay)) {
						finalLastDay = boardList.get(0).getDate();
					}
					saveBoardData(finalLastDay);
					if (boardList.contains(currBoard)) {
						int index = boardList.indexOf(currBoard);
						ll_meeting_catering.removeAllViews();
						ll_meeting_accommodation.removeAllViews();
						addCateringViews(boardList.get(index));
						addAccommodationViews(boardList.get(index));
					} else {
						ll_meeting_catering.removeAllViews();
						ll_meeting_accommodation.removeAllViews();
						addCateringView();
						addAccommodationView();
					}
					BoardBean boardBeanNew = new BoardBean();
					boardBeanNew.setDate(stringBuffer);
					if (!boardList.contains(boardBeanNew)) {
						boardList.add(boardBeanNew);
					}

				}

				// Remembered so that a second tap on the same day is treated as deselecting it.
				finalLastDay = stringBuffer;

				for (int i = 0; i < boardList.size(); i++) {
					BoardBean boardBean = boardList.get(i);
					multiDate.add(boardBean.getDate());
				}
				// Initialising again with the dates from boardList makes the calendar highlight
				// exactly the stored days, whatever the tap did to its own selection.
				calendarView.setMultiDate(multiDate).init();

			}

		});
		calendarView.setOnPagerChangeListener(new OnPagerChangeListener() {
			@Override
			public void onPagerChanged(int[] date) {
				String yearAndMonth = date[0] + "年" + date[1] + "月";
				tv_calendar_title.setText(yearAndMonth);

			}
		});

	}

	/**
	 * Turns a 'yyyy年MM月dd日' string into zero-padded 'yyyy.MM.dd'; a string that does not parse
	 * yields ''.
	 */
	private String getDatedotFormat(String date) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy.MM.dd");
		try {
			return sdf2.format(sdf.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return "";
	}


	/**
	 * Copies the texts of the catering and accommodation rows on screen into a new BoardBean for
	 * date, skipping empty texts. Both containers use the catering item layout, so both are read
	 * through tv_meeting_catering_item_content, and only direct children of each row are searched
	 * for that id.
	 */
	private void saveBoardData(String date) {

		BoardBean boardBean = new BoardBean();
		boardBean.setDate(date);

		int foodChildCount = ll_meeting_catering.getChildCount();
		int accommodationChildCount = ll_meeting_accommodation.getChildCount();
		//餐饮页
		for (int i = 0; i < foodChildCount; i++) {
			ViewGroup itemView = (ViewGroup) ll_meeting_catering.getChildAt(i);
			int childCount = itemView.getChildCount();
			for (int j = 0; j < childCount; j++) {
				int id = itemView.getChildAt(j).getId();

				if (id == R.id.tv_meeting_catering_item_content) {
					TextView tv_meeting_catering_item_content =
							(TextView) itemView.getChildAt(j);
					String content = tv_meeting_catering_item_content.getText().toString();
					if (!TextUtils.isEmpty(content)) {
						boardBean.getCateringList().add(content);
					}
				}
			}
		}
		for (int i = 0; i < accommodationChildCount; i++) {
			ViewGroup itemView = (ViewGroup) ll_meeting_accommodation.getChildAt(i);
			int childCount = itemView.getChildCount();
			for (int j = 0; j < childCount; j++) {
				int id = itemView.getChildAt(j).getId();

				if (id == R.id.tv_meeting_catering_item_content) {
					TextView tv_meeting_catering_item_content =
							(TextView) itemView.getChildAt(j);
					String content = tv_meeting_catering_item_content.getText().toString();
					if (!TextUtils.isEmpty(content)) {
						boardBean.getAccommodationList().add(content);
					}
				}
			}
		}
		// An equal entry is removed and the new bean appended, so the saved day moves to the end
		// of boardList and carries a fresh bean's row counters.
		if (boardList.contains(boardBean)) {
			boardList.remove(boardBean);
			boardList.add(boardBean);
			LogUtil.e("----", boardList.toString());
		} else {
			boardList.add(boardBean);
			LogUtil.e("----", boardList.toString());
		}
	}

	/**
	 * Appends the texts now on screen to the entry whose date equals currentBoard. Unlike
	 * saveBoardData(String), it adds to that entry's existing lists instead of replacing the bean.
	 * getUnderLineBoard calls it before building the board JSON.
	 */
	private void saveBoardData() {

		int foodChildCount = ll_meeting_catering.getChildCount();
		int accommodationChildCount = ll_meeting_accommodation.getChildCount();

		for (int i = 0; i < boardList.size(); i++) {
			BoardBean boardBean = boardList.get(i);
			if (currentBoard.equals(boardBean.getDate())) {
				//餐饮页
				for (int j = 0; j < foodChildCount; j++) {
					ViewGroup itemView = (ViewGroup) ll_meeting_catering.getChildAt(j);
					int childCount = itemView.getChildCount();
					for (int k = 0; k < childCount; k++) {
						int id =
								itemView.getChildAt(k).getId();
						if (id == R.id.tv_meeting_catering_item_content) {
							TextView content = (TextView) itemView.getChildAt(k);
							String contentString = content.getText().toString();
							if (!TextUtils.isEmpty(contentString)) {
								boardList.get(i).getCateringList().add(contentString);
							}
						}
					}
				}
//					住宿
				for (int l = 0; l < accommodationChildCount; l++) {
					ViewGroup itemView = (ViewGroup) ll_meeting_accommodation.getChildAt(l);
					int childCount = itemView.getChildCount();
					for (int j = 0; j < childCount; j++) {
						int id =
								itemView.getChildAt(j).getId();
						if (id == R.id.tv_meeting_catering_item_content) {
							TextView content = (TextView) itemView.getChildAt(j);
							String contentString = content.getText().toString();
							if (!TextUtils.isEmpty(contentString)) {
								boardList.get(i).getAccommodationList().add(contentString);
							}
						}
					}
				}
			}
		}
		LogUtil.d(Tag, boardList.toString());

	}


	/**
	 * Empties both board containers and adds one empty catering row and one empty accommodation
	 * row for the currentBoard entry.
	 */
	private void resetBoardView() {
		ll_meeting_catering.removeAllViews();
		ll_meeting_accommodation.removeAllViews();
		addCateringView();
		addAccommodationView();
	}

	/**
	 * Removes the first entry whose date equals date and resets the rows on screen; entries with
	 * an empty date are skipped, and a date that is not found changes nothing.
	 */
	private void deleteBoard(String date) {
		if (boardList == null || boardList.size() == 0) {
			return;
		}
		for (int i = 0; i < boardList.size(); i++) {
			BoardBean boardBean = boardList.get(i);
			if (TextUtils.isEmpty(boardBean.getDate())) {
				continue;
			}
			if (boardBean.getDate().equals(date)) {
				boardList.remove(i);
				resetBoardView();
				break;
			}
		}
	}


	/**
	 * Per-day board data behind the calendar, one BoardBean per stored date. The saveBoardData
	 * methods fill it from the rows on screen, and getUnderLineBoard turns it into JSON.
	 */
	ArrayList<BoardBean> boardList = new ArrayList<>();
	/**
	 * Date whose entry the add-row buttons attach to; it is set only in initCllendarView.
	 */
	String currentBoard = "";

	//上一月
	public void lastMonth(View view) {
		calendarView.lastMonth();

	}

	//下一月
	public void nextMonth(View view) {
		calendarView.nextMonth();
	}


	/**
	 * Adds a catering row preset with content and tied to finalBoard. The row and its delete icon
	 * are tagged with the board's current catering counter, which is then incremented; the icon
	 * passes its tag to deleteCateringView. Tapping the text opens the input dialog with type 0.
	 */
	private void addCateringView(final BoardBean finalBoard, String content) {
		View view = View.inflate(context, R.layout.layout_meeting_catering_item, null);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
		params.height = px;
		view.setLayoutParams(params);
		view.setTag(finalBoard.getCateringNum());
		final ImageView iv_meeting_catering_item_del = (ImageView) view.findViewById(R.id.iv_meeting_catering_item_del);
		iv_meeting_catering_item_del.setTag(finalBoard.getCateringNum());
		iv_meeting_catering_item_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteCateringView(finalBoard, (int) iv_meeting_catering_item_del.getTag());
			}
		});
		finalBoard.addCateringNum();

		final TextView tv_meeting_catering_item_content =
				(TextView) view.findViewById(R.id.tv_meeting_catering_item_content);

		tv_meeting_catering_item_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//打开弹窗输入内容
				inputCatering(tv_meeting_catering_item_content, 0);
			}
		});
		tv_meeting_catering_item_content.setText(content);
		ll_meeting_catering.addView(view);
	}

	/**
	 * Adds an empty catering row for the BoardBean whose date equals currentBoard. Every entry in
	 * boardList needs a date for this comparison. If no entry matches, a detached BoardBean
	 * supplies the counter, and that bean is not added to boardList.
	 */
	private void addCateringView() {

		BoardBean board = null;
		if (boardList != null && boardList.size() != 0) {
			for (int i = 0; i < boardList.size(); i++) {
				BoardBean boardBean = boardList.get(i);
				if (boardBean.getDate().equals(currentBoard)) {
					board = boardBean;
					break;
				}
			}
			if (board == null) {
				board = new BoardBean();
			}
		} else {
			board = new BoardBean();
		}
		View view = View.inflate(context, R.layout.layout_meeting_catering_item, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
		params.height = px;
		view.setLayoutParams(params);
		view.setTag(board.getCateringNum());
		final ImageView iv_meeting_catering_item_del = (ImageView) view.findViewById(R.id.iv_meeting_catering_item_del);
		iv_meeting_catering_item_del.setTag(board.getCateringNum());
		BoardBean finalBoard = board;
		iv_meeting_catering_item_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteCateringView(finalBoard, (int) iv_meeting_catering_item_del.getTag());
			}
		});
		board.addCateringNum();

		final TextView tv_meeting_catering_item_content =
				(TextView) view.findViewById(R.id.tv_meeting_catering_item_content);

		tv_meeting_catering_item_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//打开弹窗输入内容
				inputCatering(tv_meeting_catering_item_content, 0);
			}
		});
		ll_meeting_catering.addView(view);
	}

	/**
	 * Rebuilds the catering rows from a stored BoardBean, or adds one empty row when it holds
	 * none.
	 */
	private void addCateringViews(BoardBean boardBean) {

		List cateringList = boardBean.getCateringList();

		if (cateringList != null && cateringList.size() > 0) {
			for (int i = 0; i < cateringList.size(); i++) {
				String row = (String) cateringList.get(i);
				addCateringView(boardBean, row);
			}
		} else {
			addCateringView();
		}
	}

	/**
	 * Accommodation counterpart of addCateringViews(BoardBean): one row per stored text, or one
	 * empty row.
	 */
	private void addAccommodationViews(BoardBean boardBean) {

		List accommodationList = boardBean.getAccommodationList();

		if (accommodationList != null && accommodationList.size() > 0) {
			for (int i = 0; i < accommodationList.size(); i++) {
				String row = (String) accommodationList.get(i);
				addAccommodationView(boardBean, row);
			}
		} else {
			addAccommodationView();
		}
	}

	Util utils = new Util();

	/**
	 * Edit-mode rows from the server's board list. Every entry whose type is not 2 is shown as
	 * name, ':', the amount from Util.getDecimal2, and '元'. getUnderLineBoard parses that same
	 * shape back into cents. Row tags are the entry's index in the full server list.
	 */
	private void addCateringViews() {
		List<PlatformMeetingBoard> boardList = underLineEntity.getBoardList();
		if (boardList == null || boardList.size() == 0) {
			return;
		}
		for (int i = 0; i < boardList.size(); i++) {
			PlatformMeetingBoard platformMeetingBoard = boardList.get(i);
			int type = platformMeetingBoard.getType();
			if (type == 2) {
				continue;
			}
			View view = View.inflate(context, R.layout.layout_meeting_catering_item, null);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
					getResources().getDisplayMetrics());
			params.height = px;
			view.setLayoutParams(params);
			view.setTag(i);
			int index = i;
			final ImageView iv_meeting_catering_item_del =
					(ImageView) view.findViewById(R.id.iv_meeting_catering_item_del);
			iv_meeting_catering_item_del.setTag(index);
			iv_meeting_catering_item_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			final TextView tv_meeting_catering_item_content =
					(TextView) view.findViewById(R.id.tv_meeting_catering_item_content);
			String content =
					platformMeetingBoard.getName() + ":" + Util.getDecimal2(platformMeetingBoard.getMoney()) + "元";
			tv_meeting_catering_item_content.setText(content);

			tv_meeting_catering_item_content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//打开弹窗输入内容
					inputCatering(tv_meeting_catering_item_content, 0);
				}
			});
			ll_meeting_catering.addView(view);

		}
	}

	/**
	 * Opens DialogBoardInput with empty text and the given type, 0 from catering rows and 1 from
	 * accommodation rows, and writes the submitted text into the row.
	 */
	private void inputCatering(TextView tv_meeting_catering_item_content, int type) {

		String content = "";

		DialogBoardInput dialog = null;
		dialog = DialogBoardInput.getInstance(content, "", type,
				new DialogBoardInput.OnSubmitClickListener() {
					@Override
					public void onSubmitClick(String content) {
						tv_meeting_catering_item_content.setText(content);
					}
				});
		dialog.show(getSupportFragmentManager(), "inputCatering");
	}


	/**
	 * Same removal scheme as deleteMainVenue, applied to the catering container. The last row
	 * stays, the row whose tag equals position is removed with the tag used as its index, and the
	 * remaining rows are retagged 0 to n-1, leaving the board's catering counter at n. Exceptions
	 * are caught and logged, and the rows stay as they were at that point.
	 */
	private void deleteCateringView(BoardBean boardBean, int position) {
		try {
			if (ll_meeting_catering.getChildCount() <= 1) {
				return;
			}
			for (int i = 0; i < ll_meeting_catering.getChildCount(); i++) {
				View itemChild = ll_meeting_catering.getChildAt(i);
				int childCatalogId = (int) itemChild.getTag();
				if (position == childCatalogId) {
					ll_meeting_catering.removeViewAt(childCatalogId);
					break;
				}

			}
			boardBean.setCateringNum(0);
			{
				{
					for (int i = 0; i < ll_meeting_catering.getChildCount(); i++) {
						View itemChild = ll_meeting_catering.getChildAt(i);
						itemChild.setTag(boardBean.getCateringNum());
						boardBean.addCateringNum();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Accommodation row preset with content, tagged from the board's accommodation counter;
	 * tapping the text opens the input dialog with type 1.
	 */
	private void addAccommodationView(final BoardBean finalBoard, String content) {
		View view = View.inflate(context, R.layout.layout_meeting_catering_item, null);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
		params.height = px;
		view.setLayoutParams(params);
		view.setTag(finalBoard.getAccommodationNum());
		final ImageView iv_meeting_catering_item_del = (ImageView) view.findViewById(R.id.iv_meeting_catering_item_del);
		iv_meeting_catering_item_del.setTag(finalBoard.getAccommodationNum());
		iv_meeting_catering_item_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteAccommodationView(finalBoard, (int) iv_meeting_catering_item_del.getTag());
			}
		});
		finalBoard.addAccommodationNum();
		final TextView tv_meeting_catering_item_content =
				(TextView) view.findViewById(R.id.tv_meeting_catering_item_content);

		tv_meeting_catering_item_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//打开弹窗输入内容
				inputCatering(tv_meeting_catering_item_content, 1);

			}
		});
		tv_meeting_catering_item_content.setText(content);

		ll_meeting_accommodation.addView(view);
	}

	/**
	 * Adds an empty accommodation row for the currentBoard entry, using a detached BoardBean when
	 * no entry matches, as addCateringView() does.
	 */
	private void addAccommodationView() {

		BoardBean board = null;
		if (boardList != null && boardList.size() != 0) {
			for (int i = 0; i < boardList.size(); i++) {
				BoardBean boardBean = boardList.get(i);
				if (boardBean.getDate().equals(currentBoard)) {
					board = boardBean;
					break;
				}
			}
			if (board == null) {
				board = new BoardBean();
			}
		} else {
			board = new BoardBean();
		}
		View view = View.inflate(context, R.layout.layout_meeting_catering_item, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
		params.height = px;
		view.setLayoutParams(params);
		view.setTag(board.getAccommodationNum());
		final ImageView iv_meeting_catering_item_del = (ImageView) view.findViewById(R.id.iv_meeting_catering_item_del);
		iv_meeting_catering_item_del.setTag(board.getAccommodationNum());
		BoardBean finalBoard = board;
		iv_meeting_catering_item_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteAccommodationView(finalBoard, (int) iv_meeting_catering_item_del.getTag());
			}
		});
		board.addAccommodationNum();

		final TextView tv_meeting_catering_item_content =
				(TextView) view.findViewById(R.id.tv_meeting_catering_item_content);

		tv_meeting_catering_item_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//打开弹窗输入内容
				inputCatering(tv_meeting_catering_item_content, 1);

			}
		});
		ll_meeting_accommodation.addView(view);
	}

	/**
	 * Accommodation counterpart of addCateringViews(): entries of type 1 are skipped, and the
	 * others are shown in the same name, amount and '元' form.
	 */
	private void addAccommodationViews() {
		List<PlatformMeetingBoard> accommodationBoards = underLineEntity.getBoardList();
		if (accommodationBoards == null || accommodationBoards.size() == 0) {
			return;
		}
		for (int i = 0; i < accommodationBoards.size(); i++) {
			PlatformMeetingBoard platformMeetingBoard = accommodationBoards.get(i);
			int type = platformMeetingBoard.getType();
			if (type == 1) {
				continue;
			}
			View view = View.inflate(context, R.layout.layout_meeting_catering_item, null);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
					getResources().getDisplayMetrics());
			params.height = px;
			view.setLayoutParams(params);
			view.setTag(i);
			int index = i;
			final ImageView iv_meeting_catering_item_del =
					(ImageView) view.findViewById(R.id.iv_meeting_catering_item_del);
			iv_meeting_catering_item_del.setTag(index);
			iv_meeting_catering_item_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			final TextView tv_meeting_catering_item_content =
					(TextView) view.findViewById(R.id.tv_meeting_catering_item_content);
			String content = platformMeetingBoard.getName() + ":" + Util.getDecimal2(platformMeetingBoard.
					getMoney()) + "元";
			tv_meeting_catering_item_content.setText(content);
			tv_meeting_catering_item_content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//打开弹窗输入内容
					inputCatering(tv_meeting_catering_item_content, 1);

				}
			});
			ll_meeting_accommodation.addView(view);

		}
	}


	/**
	 * Accommodation counterpart of deleteCateringView: the last row stays, and the remaining rows
	 * are retagged in order with the board's accommodation counter.
	 */
	private void deleteAccommodationView(BoardBean boardBean, int position) {
		try {
			if (ll_meeting_accommodation.getChildCount() <= 1) {
				return;
			}
			for (int i = 0; i < ll_meeting_accommodation.getChildCount(); i++) {
				View itemChild = ll_meeting_accommodation.getChildAt(i);
				int childCatalogId = (int) itemChild.getTag();
				if (position == childCatalogId) {
					ll_meeting_accommodation.removeViewAt(childCatalogId);
					break;
				}

			}
			boardBean.setAccommodationNum(0);
			{
				{
					for (int i = 0; i < ll_meeting_accommodation.getChildCount(); i++) {
						View itemChild = ll_meeting_accommodation.getChildAt(i);
						itemChild.setTag(boardBean.getAccommodationNum());
						boardBean.addAccommodationNum();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Selected join, leader and working users. Submit joins their user ids with commas, and the
	 * attendance-limit check adds the three sizes together.
	 */
	ArrayList<PersonInfo> joinUserList = new ArrayList<PersonInfo>();
	ArrayList<PersonInfo> leaderUserList = new ArrayList<PersonInfo>();
	ArrayList<PersonInfo> workerUserList = new ArrayList<PersonInfo>();
	private List<PersonInfo> users = new ArrayList<>();

	/**
	 * Returns the stored list itself for one of the three request types, or a new empty list for
	 * any other value.
	 */
	private List<PersonInfo> getUserInfos(int requestType) {
		StringBuilder userIdsBuilder = new StringBuilder();
		StringBuilder userNameBuilder = new StringBuilder();
		List<PersonInfo> personInfoList = new ArrayList<PersonInfo>();
		if (requestType == requestTypeJoinUser) {
			personInfoList = joinUserList;
		} else if (requestType == requestTypeLeader) {
			personInfoList = leaderUserList;

		} else if (requestType == requestTypeWorker) {
			personInfoList = workerUserList;

		}
		return personInfoList;
	}

	/**
	 * Starts the multi-select user picker with the current list as JSON under selectedUsers and
	 * the request type, using intent_to_selected_users so that onActivityResult can tell it apart
	 * from the map chooser.
	 */
	private void showSelectUserActivity(int requestType) {


		List<PersonInfo> infos = getUserInfos(requestType);
		List<GraduallyUsersEntity> users = converGraduallyUsers(infos);
		Intent intent = new Intent(context, SelectUserActivity.class);
		String jsonString = JSON.toJSONString(users);
		intent.putExtra("selectedUsers", jsonString);
		intent.putExtra("isMultipleSelected", true);
		intent.putExtra("moduleId", 69);
		intent.putExtra("requestType", requestType);
		intent.putExtra("requestType", requestType);
		startActivityForResult(intent, intent_to_selected_users);
	}

	/**
	 * Joins the non-empty agenda texts with '||.||', the separator setMeetingDetailView splits on.
	 * The separator is written before every non-empty row after the first child, e.g. rows 'A', ''
	 * and 'B' give 'A||.||B'; with no rows the result is ''.
	 */
	private String getAgendas() {
		String schedule = "";
		StringBuffer stringBuffer = new StringBuffer();
		int childCount = ll_meeting_agenda.getChildCount();

		if (childCount > 0) {
			for (int i = 0; i < childCount; i++) {
				View childAt = ll_meeting_agenda.getChildAt(i);
				EditText et_meeting_agenda_item_content =
						(EditText) childAt.findViewById(R.id.et_meeting_agenda_item_content);
				String content = et_meeting_agenda_item_content.getText().toString();
				if (!TextUtils.isEmpty(content)) {
					if (i == 0) {
						stringBuffer.append(content);
					} else {
						stringBuffer.append("||.||");
						stringBuffer.append(content);
					}
				}
			}
			schedule = stringBuffer.toString();
		}
		return schedule;
	}

	/**
	 * Reads one venue row into an EditCatalogModel. The catalog id is read last: rows made by
	 * addMainVenue() have no tag on view_catalogid, so unboxing it throws, the exception is
	 * caught, and the model still carries the title, times, phone and host name read before it.
	 */
	private EditCatalogModel conver2Catalog(View view) {
		EditCatalogModel c = new EditCatalogModel();
		try {
			EditText et_catalogtitle = view.findViewById(R.id.et_catalogtitle);
			if (et_catalogtitle != null) {
				c.CatalogTitle = et_catalogtitle.getText().toString();
			}
			View view_catalogid = view.findViewById(R.id.view_catalogid);
			TextView main_venue_item_starttime =
					(TextView) view.findViewById(R.id.main_venue_item_starttime);
			TextView main_venue_item_endtime =
					(TextView) view.findViewById(R.id.main_venue_item_endtime);
			EditText et_phone_number = view.findViewById(R.id.et_phone_number);
			c.StartTime = main_venue_item_starttime.getText().toString();
			c.EndTime = main_venue_item_endtime.getText().toString();
			c.CatalogUserPhone = et_phone_number.getText().toString();

			EditText et_username = view.findViewById(R.id.et_username);
			c.CatalogUserName = et_username.getText().toString();
			c.CatalogId = (int) view_catalogid.getTag();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return c;
	}

	//仅有一个直播会场且其内容全部为空时返回true
	private boolean checkNotCatalogEmpty() {
		// The flag starts true and can only turn false, by ANDing with false when a field holds
		// text. Any row count other than one returns true. The times count as empty when either
		// one is blank or both still show the two prompt texts.
		boolean noNull = true;
		int childCount = ll_main_venue.getChildCount();
		if (childCount == 1) {

				View childAt = ll_main_venue.getChildAt(0);
				TextView tv_main_venue_item_user =
						(TextView) childAt.findViewById(R.id.tv_main_venue_item_user);
				EditText et_username = childAt.findViewById(R.id.et_username);
				EditText et_phone_number = childAt.findViewById(R.id.et_phone_number);
				EditText et_catalogtitle = childAt.findViewById(R.id.et_catalogtitle);
				TextView main_venue_item_starttime =
						(TextView) childAt.findViewById(R.id.main_venue_item_starttime);
				TextView main_venue_item_endtime =
						(TextView) childAt.findViewById(R.id.main_venue_item_endtime);
				String title = et_catalogtitle.getText().toString();
				String startTime = main_venue_item_starttime.getText().toString();
				String endTime = main_venue_item_endtime.getText().toString();
				if(TextUtils.isEmpty(et_username.getText().toString())){
					noNull = true&noNull;
				}else{
					noNull = noNull&false;

				}

				if(TextUtils.isEmpty(et_phone_number.getText().toString())){
					noNull = true&noNull;
				}else{
					noNull = noNull&false;
				}

				if (TextUtils.isEmpty(startTime)
						|| TextUtils.isEmpty(endTime) ||
						(startTime.equals("请选择开始时间") && endTime.equals("请选择结束时间"))) {
					noNull = true&noNull;
				}else{
					noNull = noNull&false;
				}
				if(TextUtils.isEmpty(title)){
					noNull = true&noNull;
				}else{
					noNull = noNull&false;
				}
		}

		return noNull;
	}

	/**
	 * Checks every venue row against the meeting and against each later row, returning the first
	 * problem as a message, or '' when all pass. Each row needs a host, a phone, both times and a
	 * title, and its start must differ from its end. Against each later row, the end may not equal
	 * the other's start, the start may not equal the other's end, and two compareTime tests reject
	 * overlaps. Any exception yields the generic data-error message.
	 */
	private String checkCatalog(AddPlatformMeetingModel model) {

		Util utils = new Util();

		List<String> startlist = new ArrayList<String>();

		int childCount = ll_main_venue.getChildCount();
		if (childCount > 0) {
			for (int i = 0; i < childCount; i++) {
				try {
					View childAt = ll_main_venue.getChildAt(i);
					TextView tv_main_venue_item_user =
							(TextView) childAt.findViewById(R.id.tv_main_venue_item_user);
					EditText et_username = childAt.findViewById(R.id.et_username);
					EditText et_phone_number = childAt.findViewById(R.id.et_phone_number);
					EditText et_catalogtitle = childAt.findViewById(R.id.et_catalogtitle);
					TextView main_venue_item_starttime =
							(TextView) childAt.findViewById(R.id.main_venue_item_starttime);
					TextView main_venue_item_endtime =
							(TextView) childAt.findViewById(R.id.main_venue_item_endtime);
					String title = et_catalogtitle.getText().toString();
					String startTime = main_venue_item_starttime.getText().toString();
					String endTime = main_venue_item_endtime.getText().toString();

					if (TextUtils.isEmpty(et_username.getText().toString())) {
						return "请填写第" + (i + 1) + "个直播会场的主持人";
					}
					if (TextUtils.isEmpty(et_phone_number.getText().toString())) {
						return "请填写第" + (i + 1) + "个直播会场的主持人手机号";
					}

					if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
						return "请填写第" + (i + 1) + "个直播会场的" + (TextUtils.isEmpty(startTime) ? "开始" :
								"结束") + "时间";
					}
					if (TextUtils.isEmpty(title)) {
						return "请填写第" + (i + 1) + "个直播会场的主题";
					}
					if (startTime.equals(endTime)) {
						return "开始时间不能等于结束时间";
					}

					// MStartTime and MEndTime come from the model, which submitMeeting(int) has
					// already filled from the time labels before calling this.
					if (!utils.compareTime(model.MStartTime, startTime) ||
							utils.compareTime(model.MEndTime, endTime)) {
						return "会议安排的直播时间要在会议时间内";
					}
					//比较时间前后不能相等
					for (int a = i + 1; a < ll_main_venue.getChildCount(); a++) {
						childAt = ll_main_venue.getChildAt(a);
						main_venue_item_starttime =
								(TextView) childAt.findViewById(R.id.main_venue_item_starttime);
						main_venue_item_endtime =
								(TextView) childAt.findViewById(R.id.main_venue_item_endtime);
						String nextstartTime = main_venue_item_starttime.getText().toString();
						String nextendTime = main_venue_item_endtime.getText().toString();
						if (endTime.equals(nextstartTime)) {
							return "第" + (i + 1) + "个直播会场的结束时间不能等于第" + (a + 1) + "个直播会场的开始时间";
						}
						if (nextendTime.equals(startTime)) {
							return "第" + (i + 1) + "个直播会场的开始时间不能等于第" + (a + 1) + "个直播会场的结束时间";
						}
						if (!utils.compareTime(endTime, nextstartTime) &&
								utils.compareTime(endTime, nextendTime)) {
							return "您的直播会场有时间交叉，请调整！";
						}

						if (!utils.compareTime(nextendTime, startTime) &&
								utils.compareTime(nextendTime, endTime)) {
							return "您的直播会场有时间交叉，请调整！";
						}
					}


				} catch (Exception e) {
					e.printStackTrace();
					return "数据异常";
				}
			}
		}


		return "";
	}

	/**
	 * Converts every venue row with conver2Catalog; an exception ends the loop and returns the
	 * rows collected up to that point.
	 */
	private ArrayList<EditCatalogModel> getCatalog() {

		ArrayList<EditCatalogModel> catalog = new ArrayList<EditCatalogModel>();

		int childCount = ll_main_venue.getChildCount();
		if (childCount > 0) {
			for (int i = 0; i < childCount; i++) {
				try {
					View childAt = ll_main_venue.getChildAt(i);
					TextView tv_main_venue_item_user =
							(TextView) childAt.findViewById(R.id.tv_main_venue_item_user);
					catalog.add(conver2Catalog(childAt));

				} catch (Exception e) {
					e.printStackTrace();
					return catalog;
				}
			}
		}


		return catalog;
	}

	/**
	 * With one venue row that is completely empty, the user must confirm saving without live
	 * venues before submitMeeting runs; cancelling does nothing. Any other venue state goes
	 * straight to submitMeeting.
	 */
	private void submit() {
		if (ll_main_venue.getChildCount() == 1 && checkNotCatalogEmpty()) {
			String message = "您尚未进行直播会场设置，默认为图文会议形式？";
			DialogAlertDialog.getInstance("提示", message, new DialogAlertDialog.OnSubmitClickListener() {
				@Override
				public void onSubmitClick() {
					submitMeeting(0);
				}
			}, new DialogAlertDialog.OnCancleClickListener() {
				@Override
				public void onCancleClick() {

				}
			}).show(((BaseFragmentActivity) context).getSupportFragmentManager(), "dialog");
		} else {
			submitMeeting(0);
		}

	}

	/**
	 * Builds the AddPlatformMeetingModel from the form, then validates it in a fixed order,
	 * showing a toast and returning at the first failure: format, title, prices, online and
	 * offline details, region, participants, classification, industry, meeting times,
	 * charged-meeting deadlines, attendance limit and venue rows. Only after all of these pass is
	 * the endpoint chosen and the save started.
	 */
	private void submitMeeting(int flag) {
		AddPlatformMeetingModel model = new AddPlatformMeetingModel();
		int meetingFormatTypeId = 0;
		//安排
		String meetSchedule = getAgendas();
		LogUtil.d(Tag, meetSchedule);
		model.MeetSchedule = meetSchedule;//会议日程
		model.IsCharge = chargeType;
		boolean isOnLineChecked = sw_online.isChecked();
		boolean isOffLineChecked = sw_offline.isChecked();
		// MeetingFormat is 3 when both switches are on, 1 for online only and 2 for offline only.
		// MeetingType is set to 0 only for offline-only meetings; otherwise it keeps the model's
		// own value.
		if (isOnLineChecked && isOffLineChecked) {
			meetingFormatTypeId = 3;
			model.MeetingFormat = meetingFormatTypeId;//模式 1为 线上 2为线下 3 为混合
		} else {
			if (isOnLineChecked || isOffLineChecked) {
				if (isOnLineChecked) {
					meetingFormatTypeId = 1;
					model.MeetingFormat = meetingFormatTypeId;//模式 1为 线上 2为线下 3 为混合
				} else if (isOffLineChecked) {
					meetingFormatTypeId = 2;
					model.MeetingFormat = meetingFormatTypeId;//模式 1为 线上 2为线下 3 为混合
					model.MeetingType = 0;
				}
			} else {
				Toast.makeText(context, "请选择会议形式", Toast.LENGTH_SHORT).show();
				return;
			}

		}

		model.CatalogList = getCatalog();
		model.Content = contentFrg.getTextContent();//会议内容
		model.ImgUrl = imgURL;
		model.Title = et_meeting_title.getText().toString();
		boolean isNeedConfirm = sw_confirm.isChecked();
		//确认是否参会
		if (isNeedConfirm) {
			model.NeedConfirm = 1;
		} else {
			model.NeedConfirm = 0;
		}
		model.CityId = cityId;
		model.ProvinceId = proviceId;
		model.IsDirect = isDirect;
		model.IndustryId = industryId;
		//classifyId 分类字段
		model.TypeId = classifyId;

		//只要存在线下会议 就需要进行填写数据
		if (isOffLineChecked) {
			// An empty limit counts as 0, and Integer.parseInt throws on any other non-numeric
			// text. The offline price is rounded to cents, so '25.5' gives 2550. getUnderLineBoard
			// also copies the rows on screen into boardList before building its JSON.
			model.UnderLineInfo = new UnderLineModel();
			String limitNumber = et_offline_limit_num.getText().toString();
			int i = Integer.parseInt(TextUtils.isEmpty(limitNumber) ? "0" : limitNumber);
			model.UnderLineInfo.LimitNumber = i;
			model.UnderLineInfo.Address = tv_offline_address.getText().toString();
			model.UnderLineInfo.Latitude = (float) latitude;//纬度
			model.UnderLineInfo.Longitude = (float) longitude;//经度
			String mon = et_offline_money.getText().toString();
			double parseD = Double.parseDouble(TextUtils.isEmpty(mon) ? "0" : mon);//线下会议费用
			model.UnderLineInfo.UnderLineMoney = (int) Math.round(parseD * 100);
			model.UnderLineInfo.JoinAndConfirmEndTime = tv_offline_deadline.getText().toString();
			model.UnderLineInfo.RefundEndTime = tv_offline_return_premium_endtime.getText().toString();//线下退款
			String board = getUnderLineBoard();
			model.UnderLineInfo.UnderLineBoard = board;
			model.UnderLineInfo.IsBoard = sw_catering.isChecked();
		}
		// The online price is always converted, even for free meetings: '12.34' gives 1234 cents,
		// and a blank field counts as 0.
		String yuanOnLineMoney = et_online_money.getText().toString();
		int onLinePrice =
				(int) Math.round(Double.parseDouble(TextUtils.isEmpty(yuanOnLineMoney) ? "0" : yuanOnLineMoney) * 100);
		model.ChargeAmount = onLinePrice;
		model.AllowSpeakOutOfTime = sw_outtime_speak.isChecked() ? 1 : 0;
		//创建用户
		model.AnchorUserId = SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0).intValue();
		model.Content = contentFrg.getTextContent();
		model.IsExtend = sw_public.isChecked() ? 1 : 0;
		model.IsSpeak = sw_speak.isChecked() ? 1 : 0;
		// IsVideoMeeting is 0 for offline-only meetings and whenever MeetingType is 0 or above 2;
		// every other case sends 1.
		if (model.MeetingType > 2 || model.MeetingType == 0 || model.MeetingFormat == 2) {
			model.IsVideoMeeting = 0;
		} else {
			model.IsVideoMeeting = 1;
		}
		model.MEndTime = tv_end_time.getText().toString();
		model.MStartTime = tv_start_time.getText().toString();
		model.JoinEndTime = tv_online_apply_endtime.getText().toString();
		model.OnlineRefundEndTime = tv_online_return_premium_endtime.getText().toString();
		// The three percent fields are sent as strings inside a small JSON object under percent1
		// to percent3, without any numeric check here.
		String percent1 = et_percent1.getText().toString();
		String percent2 = et_percent2.getText().toString();
		String percent3 = et_percent3.getText().toString();


		JSONObject percentJson = new JSONObject();
		percentJson.put("percent1", percent1);
		percentJson.put("percent2", percent2);
		percentJson.put("percent3", percent3);

		model.Percent = percentJson.toJSONString();


		// Attachment ids from contentFrg and from dataFrg are each joined with commas; when a
		// fragment has none, its field is left unset.
		List<AttachmentEntityNew> attachments = contentFrg.getAttachments();

		if (attachments != null && attachments.size() > 0) {
			StringBuffer stringBuffer = new StringBuffer();
			for (int i = 0; i < attachments.size(); i++) {
				AttachmentEntityNew attachmentEntityNew = attachments.get(i);
				if (i == 0) {
					stringBuffer.append(attachmentEntityNew.AttachmentId);
				} else {
					stringBuffer.append(",");
					stringBuffer.append(attachmentEntityNew.AttachmentId);
				}
			}
			model.AttIds = stringBuffer.toString();
		}
		List<AttachmentEntityNew> dataAttachments = dataFrg.getAttachments();

		if (dataAttachments != null && dataAttachments.size() > 0) {
			StringBuffer stringBuffer = new StringBuffer();
			for (int i = 0; i < dataAttachments.size(); i++) {
				AttachmentEntityNew attachmentEntityNew = dataAttachments.get(i);
				if (i == 0) {
					stringBuffer.append(attachmentEntityNew.AttachmentId);
				} else {
					stringBuffer.append(",");
					stringBuffer.append(attachmentEntityNew.AttachmentId);
				}
			}
			model.MeetDataAttIds = stringBuffer.toString();
		}

		// Empty user lists are sent as '' instead of being left unset.
		if (leaderUserList != null && leaderUserList.size() > 0) {
			StringBuffer stringBuffer = new StringBuffer();
			for (int i = 0; i < leaderUserList.size(); i++) {
				int userId = leaderUserList.get(i).getUserId();
				if (i == 0) {
					stringBuffer.append(userId);
				} else {
					stringBuffer.append(",");
					stringBuffer.append(userId);
				}
			}
			model.JoinLeaderUserIds = stringBuffer.toString();
		} else {
			model.JoinLeaderUserIds = "";

		}
		if (joinUserList != null && joinUserList.size() > 0) {
			StringBuffer stringBuffer = new StringBuffer();
			for (int i = 0; i < joinUserList.size(); i++) {
				int userId = joinUserList.get(i).getUserId();
				if (i == 0) {
					stringBuffer.append(userId);
				} else {
					stringBuffer.append(",");
					stringBuffer.append(userId);
				}
			}
			model.JoinUserIds = stringBuffer.toString();

		} else {
			model.JoinUserIds = "";
		}

		if (workerUserList != null && workerUserList.size() > 0) {
			StringBuffer stringBuffer = new StringBuffer();
			for (int i = 0; i < workerUserList.size(); i++) {
				int userId = workerUserList.get(i).getUserId();
				if (i == 0) {
					stringBuffer.append(userId);
				} else {
					stringBuffer.append(",");
					stringBuffer.append(userId);
				}
			}
			model.WorkingUserIds = stringBuffer.toString();
		} else {
			model.WorkingUserIds = "";
		}
		String url = "";
		String title = model.Title;
		if (TextUtils.isEmpty(title)) {
			Toast.makeText(context, "会议主题不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

		// Charged meetings must carry a price above 0 cents for each format that is on; the
		// offline test also needs the UnderLineInfo built above.
		if (isOnLineChecked && model.IsCharge == 1 && model.ChargeAmount <= 0) {
			Toast.makeText(context, "线上收费价格必须大于0！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (isOffLineChecked && model.UnderLineInfo != null && model.IsCharge == 1 &&
				model.UnderLineInfo.UnderLineMoney <= 0) {
			Toast.makeText(context, "线下收费价格必须大于0！", Toast.LENGTH_SHORT).show();
			return;
		}

		// Charged online meetings also need both the registration deadline and the refund
		// deadline.
		if (isOnLineChecked && (TextUtils.isEmpty(model.JoinEndTime) ||
				TextUtils.isEmpty(model.OnlineRefundEndTime) ||
				model.ChargeAmount <= 0) && model.IsCharge == 1) {
			Toast.makeText(context, "请填写线上会议相关信息！", Toast.LENGTH_SHORT).show();
			return;
		}

		// Applies only when a nonzero attendance limit was entered; then the offline address and
		// the join-and-confirm deadline must both be filled.
		if (isOffLineChecked && model.UnderLineInfo != null &&
				model.UnderLineInfo.LimitNumber != 0 && (model.UnderLineInfo.LimitNumber == 0 ||
				TextUtils.isEmpty(model.UnderLineInfo.Address) ||
				TextUtils.isEmpty(model.UnderLineInfo.JoinAndConfirmEndTime))) {
			Toast.makeText(context, "请填写现场会议相关信息！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(tv_region.getText().toString())) {
			Toast.makeText(context, "所在地区不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// The participant rules apply only to free, non-public meetings. With MeetingType 2 and
		// isturn 0, join users and leaders may not both be empty; in every other such case at
		// least one join user is needed.
		if (model.IsExtend == 0 && model.IsCharge == 0) {
			if (model.IsCharge == 0 && model.MeetingType == 2 && isturn == 0) {
				if (joinUserList.size() == 0 && leaderUserList.size() == 0) {
					Toast.makeText(context, "参会者和参会领导不能同时为空", Toast.LENGTH_SHORT).show();
					return;
				}
			} else {
				if (this.joinUserList.size() == 0 && model.IsCharge == 0) {
					Toast.makeText(context, "参会者不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
			}
		}

		if (model.TypeId == 0) {
			Toast.makeText(context, "请选择分类", Toast.LENGTH_SHORT).show();
			return;
		}

		if (model.IndustryId == 0) {
			Toast.makeText(context, "请选择所属行业", Toast.LENGTH_SHORT).show();
			return;
		}

		String mStartTime = tv_start_time.getText().toString();
		String mEndTime = tv_end_time.getText().toString();

		if (TextUtils.isEmpty(mStartTime)) {
			Toast.makeText(context, "请输入会议开始时间", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(mEndTime)) {
			Toast.makeText(context, "请输入会议结束时间", Toast.LENGTH_SHORT).show();
			return;
		}
		if(mStartTime.equals(mEndTime)){
			Toast.makeText(context, "开始时间和结束时间不能相等", Toast.LENGTH_SHORT).show();
			return;
		}
		//收费验证
		if (model.IsCharge == 1) {
			// For charged meetings, Util.compareTime must accept each registration deadline
			// against the meeting start and each refund deadline against the meeting end, for
			// whichever formats are on.
			Util utils = new Util();
			if (isOffLineChecked) {
				if (!utils.compareTime(model.UnderLineInfo.JoinAndConfirmEndTime, model.MStartTime)) {
					Toast.makeText(context, "线下报名及确认参会截止时间不能超过会议开始时间", Toast.LENGTH_SHORT).show();
					return;
				}
				if (!utils.compareTime(model.UnderLineInfo.RefundEndTime, model.MEndTime)) {
					Toast.makeText(context, "线下退费截止时间不能超过结束时间", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			if (isOnLineChecked) {
				if (!utils.compareTime(model.JoinEndTime, model.MStartTime)) {
					Toast.makeText(context, "线上报名截止时间不能超过会议开始时间", Toast.LENGTH_SHORT).show();
					return;
				}
				if (!utils.compareTime(model.OnlineRefundEndTime, model.MEndTime)) {
					Toast.makeText(context, "线上退费截止时间不能超过结束时间", Toast.LENGTH_SHORT).show();
					return;
				}
			}


		}
		// When a limit is set, the three selected lists together may not exceed it, e.g. a limit
		// of 10 with 6 join users, 3 leaders and 2 workers (11) is rejected.
		if (isOffLineChecked && model.UnderLineInfo != null && model.UnderLineInfo.LimitNumber != 0 &&
				(joinUserList.size() + leaderUserList.size() + workerUserList.size()) > model.UnderLineInfo.LimitNumber) {
			Toast.makeText(context, "会议参加人数已达上限！", Toast.LENGTH_SHORT).show();
			return;
		}
		// Charged meetings always have their venue rows checked; free meetings have them checked
		// only when checkNotCatalogEmpty reports that the venues are not empty.
		if ((isOnLineChecked || isOffLineChecked)) {
			if (model.IsCharge == 1) {
				if (model.CatalogList != null && model.CatalogList.size() > 0) {
					String state = checkCatalog(model);
					if (!TextUtils.isEmpty(state)) {
						Toast.makeText(context, state, Toast.LENGTH_SHORT).show();
						return;
					}
				}
			} else if (model.IsCharge == 0) {
				//直播会场信息完善
				if (!checkNotCatalogEmpty()) {
					if (model.CatalogList != null && model.CatalogList.size() > 0) {
						String state = checkCatalog(model);
						if (!TextUtils.isEmpty(state)) {
							Toast.makeText(context, state, Toast.LENGTH_SHORT).show();
							return;
						}
					}
				}

			}
		} else {
			Toast.makeText(context, "请选择会议形式", Toast.LENGTH_SHORT).show();
			return;
		}


		// An existing meeting goes to the turn-to-demand endpoint when isturn is 1 and to the edit
		// endpoint otherwise, both suffixed with its id; a new meeting goes to the add endpoint.
		if (meetingId > 0) {
			if (isturn == 1) {
				url = "/PlatformMeeting/TurnToDemandJson/" + meetingId;
			} else {
				url = "/platformmeeting/EditPlatformMeetingInfoJson/" + meetingId;
			}
		} else {
			url = "/platformmeeting/AddPlatformMeetingJson";
		}
		submitMeeting(url, model);


	}

	/**
	 * Last step of a save. It takes the times from the labels again, gives the model an empty
	 * UnderLineInfo when none was built, clears the venue list whenever checkNotCatalogEmpty
	 * returns true, and serialises with IgnoreNonFieldGetter so that getters without a backing
	 * field are skipped. LoadPersonTrtcNumbe is then asked about the time range; state 1 allows
	 * the post.
	 */
	private void submitMeeting(String url, AddPlatformMeetingModel model) {
		String message = "";
		String startTime = tv_start_time.getText().toString();
		String endTime = tv_end_time.getText().toString();
		model.MStartTime = startTime;
		model.MEndTime = endTime;
		try {
			if (model.UnderLineInfo == null) {
				model.UnderLineInfo = new UnderLineModel();
			}

			boolean noCatalog = checkNotCatalogEmpty();
			if(noCatalog){
				model.CatalogList.clear();
			}

			message = JSON.toJSONString(model, new SerializerFeature[]{SerializerFeature.IgnoreNonFieldGetter});
			LogUtil.d("-------------------", message);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// An empty message means serialisation failed, and nothing is sent.
		if (TextUtils.isEmpty(message)) {
			return;
		}

		String final_srt = message;
		loadPersonTrtcNumbe.getData(context, startTime, endTime, new LoadPersonTrtcNumbe.OnFinishListener() {
			@Override
			public void onFinishListener(int state, int count, String message) {
				if (state == 1) {
					// A check result that arrives while a save is still pending only shows a toast
					// with the checker's message or a submitting notice.
					if (!clickable) {
						if (TextUtils.isEmpty(message)) {
							Toast.makeText(context, "正在提交", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
						}
						return;
					}
					clickable = false;// 防止重复提交
					if (progressDialog == null) {
						progressDialog = new MainProgressDialog(context);
					}
					progressDialog.setMsg("正在提交");
					progressDialog.show();
					NetManager instance = new NetManager(context);
					instance.post("", url, final_srt, new StringCallback() {

						@Override
						public void onSuccess(Response<String> response) {
							try {
								JSONObject json = JSON.parseObject(response.body());
								int result = json.getIntValue("Result");
								String Message = json.getString("Message");
								// On success, a new top-level meeting asks whether it has
								// sub-venues. Yes reopens this screen with the new id as parentId;
								// no opens MeetingDetailActivity for it. Both paths close this
								// screen after a second confirmation, and the return skips the
								// generic success dialog below.
								if (result > 0) {
									if (!isEdit && meetingId == 0 && parentId == 0) {
										if (result > 0) {
											DialogAlertDialog.getInstance("提示", "会议发布成功,本会议是否有分会场？",
													new DialogAlertDialog.OnSubmitClickListener() {
														@Override
														public void onSubmitClick() {
															DialogAlertDialog.getInstance("提示", "会议发布成功",
																	new DialogAlertDialog.OnSubmitClickListener() {
																		@Override
																		public void onSubmitClick() {
																			Intent intent = new Intent();
																			intent.setClass(context, EditMeetingActivity.class);
																			intent.putExtra("parentId", result);
																			startActivity(intent);
																			finish();
																		}
																	}).show(getSupportFragmentManager(), "");


														}
													}, new DialogAlertDialog.OnCancleClickListener() {
												@Override
												public void onCancleClick() {
													DialogAlertDialog.getInstance("提示", "会议发布成功",
															new DialogAlertDialog.OnSubmitClickListener() {
																@Override
																public void onSubmitClick() {
																	Intent intent = new Intent();
																	intent.setClass(context, MeetingDetailActivity.class);
																	intent.putExtra("meetingId", result);
																	startActivity(intent);
																	finish();
																}
															}).show(getSupportFragmentManager(), "");
												}
											}).show(((BaseFragmentActivity) context).getSupportFragmentManager(),
													"dialog");

										}
										return;
									}
									// A new sub-venue is linked to its parent by posting a course
									// entry with the parent as platformcourseid and the new id as
									// both courseid and dataid; the screen closes when that
									// reply's code is positive. The generic success dialog below
									// is shown as well.
									if (parentId > 0 && meetingId == 0) {
										//分会场添加
										SetPlatformMeetingCourseModel setPlatformMeetingOrderModel =
												new SetPlatformMeetingCourseModel();
										setPlatformMeetingOrderModel.platformcourseid = parentId;
										setPlatformMeetingOrderModel.datatype = 1;
										MeetingCourse meetingCourse = new MeetingCourse();
										meetingCourse.courseid = result;
										meetingCourse.dataid = result;
										setPlatformMeetingOrderModel.courses.add(meetingCourse);
										String body =
												JSON.toJSONString(setPlatformMeetingOrderModel, new SerializerFeature[]{SerializerFeature.IgnoreNonFieldGetter});
										NetManager netManager = new NetManager(context);
										netManager.post("", "/PlatformMeeting/AddPlatformMeetingCourse", body,
												new StringCallback() {

													@Override
													public void onSuccess(Response<String> response) {
														try {
															JSONObject json = JSON.parseObject(response.body());
															// This reply is read through a lowercase code key; a
															// missing key throws on unboxing and is caught,
															// leaving the screen open.
															int code = json.getInteger("code");
															if (code > 0) {
																finish();
															}
														} catch (Exception e) {
															e.printStackTrace();
														}
													}

													@Override
													public void onError(Response<String> response) {
														super.onError(response);
													}
												});
									}

									DialogAlertDialog.getInstance("提示", Message,
											new DialogAlertDialog.OnSubmitClickListener() {
										@Override
										public void onSubmitClick() {
											finish();
										}
									}).show(getSupportFragmentManager(), "");

								} else {

									// A Result of 0 or below shows the server's Message as a toast
									// and keeps the form open for another try.
									Toast.makeText(context, Message, Toast.LENGTH_SHORT).show();
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onError(Response<String> response) {
							super.onError(response);
						}

						@Override
						public void onFinish() {
							// Resets the submit guard and closes the progress dialog after both
							// success and error.
							super.onFinish();
							clickable = true;
							progressDialog.dismiss();
						}
					});
				} else {

					// Any state other than 1 shows the checker's message in a dialog; confirming
					// it closes the screen without saving.
					DialogAlertDialog.getInstance("提示", message,
							new DialogAlertDialog.OnSubmitClickListener() {
								@Override
								public void onSubmitClick() {
									finish();
								}
							}).show(getSupportFragmentManager(), "");
				}

			}
		});
	}

	/**
	 * Copies the rows on screen into boardList and turns every stored row into a BoardParam. Each
	 * row must read name, ':', amount and one trailing character; the text after ':' loses its
	 * last character and is parsed as yuan, e.g. 'Lunch:30.00元' gives name 'Lunch' and 3000 cents.
	 * A row without ':' makes split[1] throw. Catering rows get type '1' and accommodation rows
	 * type '2', each with its day's date.
	 */
	private String getUnderLineBoard() {
		saveBoardData();

		if (boardList == null || boardList.size() == 0) {
			return "";
		}
		List<BoardParam> boardParamList = new ArrayList<>();

		for (int i = 0; i < boardList.size(); i++) {
			BoardBean boardBean = boardList.get(i);
			String date = boardBean.getDate();
			for (int j = 0; j < boardBean.getCateringList().size(); j++) {
				String row = boardBean.getCateringList().get(j);
				if (TextUtils.isEmpty(row)) {
					continue;
				}
				String[] split = row.split(":");
				String name = split[0];
				String moneyString = split[1].substring(0, split[1].length() - 1);
				double money = Double.parseDouble(moneyString);
				// Rounded to whole hundredths, so 25.50 gives 2550 and 0.29 gives 29.
				int cents = (int) Math.round(money * 100);
				BoardParam boardParam = new BoardParam();
				boardParam.setDate(date);
				boardParam.setMoney(cents);
				boardParam.setName(name);
				boardParam.setType("1");//餐饮
				boardParamList.add(boardParam);
			}

			for (int j = 0; j < boardBean.getAccommodationList().size(); j++) {
				String row = boardBean.getAccommodationList().get(j);
				if (TextUtils.isEmpty(row)) {
					continue;
				}
				String[] split = row.split(":");
				String name = split[0];
				String moneyString = split[1].substring(0, split[1].length() - 1);
				double money = Double.parseDouble(moneyString);
				int cents = (int) Math.round(money * 100);

				BoardParam boardParam = new BoardParam();
				boardParam.setDate(date);
				boardParam.setMoney(cents);
				boardParam.setName(name);
				boardParam.setType("2");//住宿
				boardParamList.add(boardParam);
			}
		}

		// The list is serialised and parsed back once only to produce the JSON array text that
		// goes into UnderLineBoard.
		JSONArray array = JSONArray.parseArray(JSON.toJSONString(boardParamList));
		return array.toJSONString();
	}


	/**
	 * Platform fee explanation; the percentage in the text is the one getSystempercent stored.
	 */
	private void showPingtaiFeiyyongDailog() {

		DialogAlertDialog.getInstance("平台管理费",
				"说明：平台管理费是卖家使用本平台产生销售后，销售收入中支付给本平台的部分，目前仅针对收费型课程、会议和咨询业务收取。现行收取比例为销售收入的" +
						systempercent +
						"%，平台有权根据运行情况适当调整，并提前一周通知有关卖家。卖家发布有报价的收费项目，即视为接受平台管理费的相关政策。平台管理费会在系统财务结算时自动扣除，卖家在自己的销售详情中可以清楚查阅有关明细。",
				new DialogAlertDialog.OnSubmitClickListener() {

					@Override
					public void onSubmitClick() {

					}
				}).show(((BaseFragmentActivity) context).getSupportFragmentManager(), "dialog");
	}

	/**
	 * Technology fee explanation, using the technology percentage that getSystempercent stored.
	 */
	private void shwoJishuFeiyongDialog() {
		DialogAlertDialog.getInstance("技术服务费",
				"说 明：技术服务费是总平台对当前平台收取的费用。现行收取比例为销售收入的" +
						technologypercent +
						"%，总平台有权根据运行情况适当调整，并提前一周通知有关卖家。卖家发布有报价的收费项目，即视为接受技术服务费的相关政策。技术服务费会在系统财务结算时自动扣除，卖家在自己的销售详情中可以清楚查阅有关明细。",
				new DialogAlertDialog.OnSubmitClickListener() {

					@Override
					public void onSubmitClick() {

					}
				}).show(((BaseFragmentActivity) context).getSupportFragmentManager(), "dialog");

	}

	/**
	 * Opens MapPlaceChooseActivity with intent_request_address; onActivityResult reads latitude,
	 * longitude and address from its result.
	 */
	private void addressbyMap(int inputType) {

		Intent intent=new Intent();
		intent.setClass(context, MapPlaceChooseActivity.class);
		this.startActivityForResult(intent, intent_request_address);
	}

	private int intent_request_address = 200;

	@Override
	public void onClick(View v) {
		// Dispatches every click registered with this activity as the listener; all time fields
		// share showDatePicker, which picks the dialog title from the tapped view's id.
		switch (v.getId()) {
			case R.id.iv_cover:
				selectCover();
				break;
			case R.id.tv_start_time://选择开始日期
			{
				showDatePicker(v);
				break;
			}
			case R.id.tv_end_time://选择结束日期
				showDatePicker(v);
				break;
			case R.id.tv_classify://选择会议分类
				selectClassify();
				break;
			case R.id.tv_region://选择所在地区
				showCityDialog();
				break;
			case R.id.tv_industry://选择所属行业
				selectIndustry();
				break;

			case R.id.tv_meeting_direct:
				selectDirect();
				break;

			case R.id.tv_meeting_charge_type:
				selectChargeType();
				break;

			case R.id.iv_meeting_agenda_add:
				//增加
				addAgenda("");
				break;
			case R.id.iv_meeting_catering_add:
				//添加布局
				addCateringView();
				break;
			case R.id.iv_meeting_accommodation_add:
				//添加布局
				addAccommodationView();
				break;
			case R.id.tv_offline_deadline:
				showDatePicker(v);
				break;
			case R.id.tv_offline_return_premium_endtime:
				//线下会议退费截止时间
				showDatePicker(v);
				break;
			case R.id.tv_online_apply_endtime:
				showDatePicker(v);
				break;

			case R.id.tv_online_return_premium_endtime:
				showDatePicker(v);
				break;


			// show_all_proxy_content starts false, so the first tap sets it true, collapses the
			// text to three lines and labels the toggle 'view all'; the next tap expands the text
			// to 50 lines and labels the toggle 'collapse'.
			case R.id.tv_proxy_content_all:
				show_all_proxy_content = !show_all_proxy_content;
				if (show_all_proxy_content) {
					tv_proxy_content.setMaxLines(3);
					tv_proxy_content_all.setText("查看全部");
				} else {
					tv_proxy_content.setMaxLines(50);
					tv_proxy_content_all.setText("收起");
				}
				break;
			case R.id.rl_proxy_pingtai_feiyong:
				showPingtaiFeiyyongDailog();
				break;
			case R.id.rl_proxy_jishu_feiyong:
				shwoJishuFeiyongDialog();
				break;
			case R.id.btn_submit:
				submit();
				break;
			case R.id.tv_offline_address:
				addressbyMap(offlineAddress);
				break;
			case R.id.tv_input_joinuser_user:
				//请求跳转选择参会人
				showSelectUserActivity(requestTypeJoinUser);
				break;
			case R.id.tv_input_joinuser_leader:
				//请求跳转选择参会领导
				showSelectUserActivity(requestTypeLeader);
				break;
			case R.id.tv_input_joinuser_worker:
				//请求跳转选择会务人员
				showSelectUserActivity(requestTypeWorker);
				break;
		}

	}

	boolean show_all_proxy_content = false;
	MainProgressDialog progressDialog = null;

	/**
	 * Shows or hides the online price and deadline rows and sets the offline switch to the
	 * opposite state. With a loaded meeting it decides by platformMeeting.IsCharge; before that,
	 * by comparing the charge-type label with the free and charged texts. Changing the offline
	 * switch fires onCheckedChanged and so setOfflineVisable, and the chain stops once a
	 * setChecked call leaves a switch unchanged, because a Switch only notifies on a real change.
	 */
	private void setOnlineVisable() {
		boolean isOnLineChecked = sw_online.isChecked();

		if (isOnLineChecked) {
			sw_offline.setChecked(false);
			if (platformMeeting != null) {
				if (platformMeeting.IsCharge == 1) {
					layout_edit_meeting_input_main_venue.setVisibility(View.VISIBLE);
					rl_meeting_online_input_format_price.setVisibility(View.VISIBLE);
					rl_online_apply_endtime.setVisibility(View.VISIBLE);
					rl_online_return_premium_endtime.setVisibility(View.VISIBLE);
				} else {
					rl_meeting_online_input_format_price.setVisibility(View.GONE);
					rl_online_apply_endtime.setVisibility(View.GONE);
					rl_online_return_premium_endtime.setVisibility(View.GONE);
				}
			} else if (tv_meeting_charge_type.getText().equals("免费")) {
				rl_meeting_online_input_format_price.setVisibility(View.GONE);
				rl_online_apply_endtime.setVisibility(View.GONE);
				rl_online_return_premium_endtime.setVisibility(View.GONE);
			} else if (tv_meeting_charge_type.getText().equals("收费")) {
				layout_edit_meeting_input_main_venue.setVisibility(View.VISIBLE);
				rl_meeting_online_input_format_price.setVisibility(View.VISIBLE);
				rl_online_apply_endtime.setVisibility(View.VISIBLE);
				rl_online_return_premium_endtime.setVisibility(View.VISIBLE);
			}

		} else {
			sw_offline.setChecked(true);

			rl_meeting_online_input_format_price.setVisibility(View.GONE);
			rl_online_apply_endtime.setVisibility(View.GONE);
			rl_online_return_premium_endtime.setVisibility(View.GONE);
		}
	}

	/**
	 * Offline counterpart: shows the limit, address and registration rows, plus the price, board
	 * and refund rows when chargeType is 1, and unchecks online. Turning offline off hides all of
	 * these rows and checks online.
	 */
	private void setOfflineVisable() {
		if (sw_offline.isChecked()) {
			rl_offline_limit_num.setVisibility(View.VISIBLE);
			rl_offline_address.setVisibility(View.VISIBLE);
			rl_offline_apply_endtime.setVisibility(View.VISIBLE);
			if (chargeType == 1) {
				rl_meeting_offline_input_format_price.setVisibility(View.VISIBLE);
				
				rl_offline_catering.setVisibility(View.VISIBLE);
				rl_offline_return_premium_endtime.setVisibility(View.VISIBLE);
			}
			sw_online.setChecked(false);

		} else {
			rl_offline_limit_num.setVisibility(View.GONE);
			rl_offline_address.setVisibility(View.GONE);
			rl_meeting_offline_input_format_price.setVisibility(View.GONE);
			rl_offline_catering.setVisibility(View.GONE);
			rl_offline_return_premium_endtime.setVisibility(View.GONE);
			rl_offline_apply_endtime.setVisibility(View.GONE);
			sw_online.setChecked(true);
		}
	}

	/**
	 * The calendar, with its catering and accommodation rows, is shown only while the catering
	 * switch is on.
	 */
	private void setCalendarViewVisable() {


		if (sw_catering.isChecked()) {
			ll_calendar.setVisibility(View.VISIBLE);
		} else {
			ll_calendar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Switch changes land here, including those made by setChecked in code; format changes
		// also run showConfirmView again. Turning the public switch off hides the speak row and
		// unchecks speaking, so speaking cannot stay on after public is turned off.
		switch (buttonView.getId()) {
			case R.id.sw_offline:
				setOfflineVisable();
				showConfirmView();
				break;
			case R.id.sw_online:
				setOnlineVisable();
				showConfirmView();
				break;
			case R.id.sw_catering:
				setCalendarViewVisable();
				break;
			case R.id.sw_public:
				if (sw_public.isChecked()) {
					rl_meeting_speak.setVisibility(View.VISIBLE);
				} else {
					rl_meeting_speak.setVisibility(View.GONE);
					sw_speak.setChecked(false);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Maps a meeting type id to its display name: 0 gives '', the listed ids give their names, and
	 * any other id gives the 'please choose' text.
	 */
	private String getMeetingTypeName(int typeId) {
		String typeName = "";
		switch (typeId) {
			case 0:
				typeName = "";
				break;
			case 55:
				typeName = "交流会";
				break;
			case 56:
				typeName = "研讨会";
				break;
			case 57:
				typeName = "发布会";
				break;
			case 58:
				typeName = "洽谈会";
				break;
			case 59:
				typeName = "其他";
				break;
			case 3:
				typeName = "培训";
				break;
			case 1:
				typeName = "展览";
				break;
			default:
				typeName = "请选择";
				break;
		}
		return typeName;
	}

	private void selectCover() {
	}

}
