/*
 * Lets a consulting teacher choose a date range and a scheduling mode (weekly, every day, or by
 * date), loads the teacher's slot list for that choice from the server, and posts the edited list
 * back. Both configs arrive as JSON extras. Any change of tab or date calls
 * _getTeacherSetDayListJson, which rebuilds slotList and refills the adapter. Tapping a row opens
 * ConsultSetTimeIntervalActivity with request code 1000, and onActivityResult writes its result
 * into that row. The save button checks the range and sends slotList to the server.
 */
package com.cms.peixun.modules.consult.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.NoScrollListView;
import com.cms.common.widget.fragmentdialog.DialogSelectDate;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.consult.ConsultConfigEntity;
import com.cms.peixun.bean.consult.ConsultTeacherConfigEntity;
import com.cms.peixun.bean.consult.TeacherSlotDayModel;
import com.cms.peixun.bean.consult.TeacherSlotsModel;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.LogUtil;
import com.cms.peixun.modules.consult.adapter.SlotDayAdapter;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.DialogUtils;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

//预约咨询老师 设置时间
public class ConsultSetTimeActivity extends BaseFragmentActivity implements View.OnClickListener
{
	Context context;
	TextView tv_begin_time, tv_end_time;
	RelativeLayout rl_month, rl_day, rl_date;
	TextView tv_month, tv_day, tv_date;
	View view_month_tip, view_day_tip, view_date_tip;
	NoScrollListView listview;
	SlotDayAdapter adapter;
	Button btn_bindSaveTap;

	/**
	 * The field initializer runs in the constructor, so context refers to this activity before
	 * onCreate runs.
	 */
	public ConsultSetTimeActivity()
	{
		context = ConsultSetTimeActivity.this;
	}

	/**
	 * manner is the mode code sent to the server. changeTabView maps it to the adapter's
	 * selectType: 2 becomes 0, 4 becomes 1, and 3 becomes 2.
	 */
	int manner = 2; // 2 表示按周设置, 3表示按日期设置, 4表示按天设置
	int selectType = 0; // 0 表示按星期, 1表示按天, 2:表示按日期

	/**
	 * Weekday labels, indexed by row position when the list is in week mode.
	 */
	String[] slotListWeeks = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };
	String slotListDay = "每天";
	String beginTime = "";
	String endTime = "";
	Calendar beginCal = Calendar.getInstance();
	Calendar endCal = Calendar.getInstance();

	ConsultConfigEntity consultConfig = null;
	ConsultTeacherConfigEntity teacherConfig = null;
	List<TeacherSlotDayModel> slotList = new ArrayList<TeacherSlotDayModel>();
	/**
	 * Each fetch takes the next number. A response whose number is no longer current is ignored,
	 * so a slow reply cannot overwrite a newer one.
	 */
	int fetchSeq = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consult_set_time);

		// Either extra may be missing, and then its config stays null. The fetch callback reads
		// consultConfig.Slots without a null check, so a successful fetch expects the
		// consultConfig extra to be present.
		String consultConfigJson = getIntent().getStringExtra("consultConfig");
		String teacherConfigJson = getIntent().getStringExtra("teacherConfig");
		if (!TextUtils.isEmpty(consultConfigJson))
			consultConfig = JSON.parseObject(consultConfigJson, ConsultConfigEntity.class);
		if (!TextUtils.isEmpty(teacherConfigJson))
			teacherConfig = JSON.parseObject(teacherConfigJson, ConsultTeacherConfigEntity.class);

		initView();
	}

	private void initView()
	{
		tv_begin_time = (TextView) findViewById(R.id.tv_begin_time);
		tv_end_time = (TextView) findViewById(R.id.tv_end_time);
		tv_begin_time.setOnClickListener(this);
		tv_end_time.setOnClickListener(this);

		if (teacherConfig != null) {
			if (!TextUtils.isEmpty(teacherConfig.StartTime))
			{
				// Only the first ten characters are kept and shown, so a non-empty StartTime or
				// EndTime must be at least that long.
				beginTime = teacherConfig.StartTime.substring(0, 10);
				tv_begin_time.setText(beginTime);
				beginCal = Util.str2Calender(beginTime);
			}
			if (!TextUtils.isEmpty(teacherConfig.EndTime))
			{
				endTime = teacherConfig.EndTime.substring(0, 10);
				tv_end_time.setText(endTime);
				endCal = Util.str2Calender(endTime);
			}
		}

		rl_month = (RelativeLayout) findViewById(R.id.rl_month);
		rl_day = (RelativeLayout) findViewById(R.id.rl_day);
		rl_date = (RelativeLayout) findViewById(R.id.rl_date);
		tv_month = (TextView) findViewById(R.id.tv_month);
		tv_day = (TextView) findViewById(R.id.tv_day);
		tv_date = (TextView) findViewById(R.id.tv_date);
		view_month_tip = findViewById(R.id.view_month_tip);
		view_day_tip = findViewById(R.id.view_day_tip);
		view_date_tip = findViewById(R.id.view_date_tip);
		rl_month.setOnClickListener(this);
		rl_day.setOnClickListener(this);
		rl_date.setOnClickListener(this);

		// The adapter gets the initial, empty slotList. Later fetches assign a new list to
		// slotList and give the adapter its models through addAll.
		adapter = new SlotDayAdapter(context, slotList);
		listview = (NoScrollListView) findViewById(R.id.listview);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				TeacherSlotDayModel model = adapter.getItem(position);
				// The title for the interval screen depends on the mode. Week mode uses the
				// weekday label, day mode uses the range start, and date mode uses the first ten
				// characters of the row's day string.
				String day = selectType == 0 ? model.SlotDayStr
						: selectType == 1 ? beginTime : model.SlotDayStr.substring(0, 10);

				Intent intent = new Intent();
				intent.setClass(context, ConsultSetTimeIntervalActivity.class);
				intent.putExtra("title", day);
				intent.putExtra("slotStrs", JSON.toJSONString(model.slotStrs));
				intent.putExtra("consultConfig", JSON.toJSONString(consultConfig));
				intent.putExtra("slotLists", JSON.toJSONString(adapter.getList()));
				// The position goes along with the row data and comes back in the result bundle,
				// which is how onActivityResult finds the row to update.
				intent.putExtra("index", position);
				intent.putExtra("slots", JSON.toJSONString(model.Slots));

				startActivityForResult(intent, 1000);
			}
		});

		changeTabView();

		btn_bindSaveTap = (Button) findViewById(R.id.btn_bindSaveTap);
		btn_bindSaveTap.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// A result that is not for request 1000 or was not confirmed leaves the list unchanged.
		if (resultCode == RESULT_OK && requestCode == 1000)
		{
			Bundle bd = data.getBundleExtra("data");
			if (bd != null)
			{
				int index = bd.getInt("index");
				// The returned index is an adapter position, used here on slotList. The fetch
				// callback adds the same model objects to the adapter, so changing the model here
				// also updates the row that is shown.
				TeacherSlotDayModel model = slotList.get(index);

				String slots = bd.getString("slots");
				// An empty or missing value keeps the row's current slots and strings.
				if (!TextUtils.isEmpty(slots))
				{
					model.Slots = JSON.parseArray(slots, TeacherSlotsModel.class);
				}

				String slotStrs = bd.getString("slotStrs");
				if (!TextUtils.isEmpty(slotStrs))
				{
					model.slotStrs = JSON.parseArray(slotStrs, String.class);
				}

				adapter.notifyDataSetChanged();
			}

			LogUtil.i("", "");
		}

	}

	/**
	 * Highlights the tab that matches manner, sets selectType to match, then reloads the list, so
	 * each tab switch starts a new fetch.
	 */
	private void changeTabView()
	{
		resetTabView();

		if (manner == 2) // 2 表示按周设置, 3表示按日期设置, 4表示按天设置
		{
			selectType = 0;
			tv_month.setTextColor(getResources().getColor(R.color.color_blue));
			view_month_tip.setVisibility(View.VISIBLE);
		}
		else if (manner == 4)
		{
			selectType = 1;
			tv_day.setTextColor(getResources().getColor(R.color.color_blue));
			view_day_tip.setVisibility(View.VISIBLE);
		}
		else if (manner == 3)
		{
			selectType = 2;
			tv_date.setTextColor(getResources().getColor(R.color.color_blue));
			view_date_tip.setVisibility(View.VISIBLE);
		}

		_getTeacherSetDayListJson();
	}

	private void resetTabView()
	{
		tv_month.setTextColor(getResources().getColor(R.color.consult_settime_tab_text));
		tv_day.setTextColor(getResources().getColor(R.color.consult_settime_tab_text));
		tv_date.setTextColor(getResources().getColor(R.color.consult_settime_tab_text));
		view_month_tip.setVisibility(View.GONE);
		view_day_tip.setVisibility(View.GONE);
		view_date_tip.setVisibility(View.GONE);
	}

	private void _getTeacherSetDayListJson()
	{
		// The list is cleared before the request goes out, so it stays empty until the matching
		// response arrives or if the request fails.
		final int seq = ++fetchSeq;
		adapter.clear();
		adapter.notifyDataSetChanged();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("beginTime", beginTime);
		params.put("endTime", endTime);
		params.put("manner", manner + "");

		NetManager nm = new NetManager(context);
		nm.post("", "/Consult/GetTeacherSetDayListJson", params, new StringCallback()
		{
			@Override
			public void onSuccess(Response<String> response)
			{
				try
				{
					if (seq != fetchSeq)
						return;
					JSONObject obj = JSON.parseObject(response.body());
					int code = obj.getInteger("code");
					// A code of zero or below leaves the list empty. A parse failure is caught by
					// the catch below and also leaves it empty.
					if (code > 0)
					{
						slotList = JSON.parseArray(obj.getJSONArray("SlotList").toJSONString(),
								TeacherSlotDayModel.class);
						// 添加星期
						List<TeacherSlotDayModel> modelList = new ArrayList<TeacherSlotDayModel>();
						for (int i = 0; i < slotList.size(); i++)
						{
							TeacherSlotDayModel model = slotList.get(i);

							List<String> slotStrs = new ArrayList<>();
							// slotCount is the length of one priced period: the configured slot
							// length plus the spacing after it.
							int slotCount = consultConfig.Slots + consultConfig.Spaces;
							for (int j = 0; j < model.Slots.size(); j++)
							{
								TeacherSlotsModel tsm = model.Slots.get(j);
								// The interval length is divided by slotCount and cut to a whole
								// number. For example, StartTime 540 and EndTime 660 with Slots 50
								// and Spaces 10 give 120 / 60 = 2 periods.
								double periodCount = (tsm.EndTime - tsm.StartTime) / slotCount;
								slotStrs.add(tsm.StartTimeStr + "-" + tsm.EndTimeStr + "（共计" + (int) periodCount + "个计价时段）");
							}
							model.slotStrs = slotStrs;

							// In week mode the server's day string is replaced by a weekday label
							// chosen by position, so this mode expects at most seven rows, in
							// order from Monday.
							if (selectType == 0)
								model.SlotDayStr = slotListWeeks[i];

							modelList.add(model);

						}
						// selectType is set before the rows are added, so the adapter can draw
						// each row for the current mode.
						adapter.setSelectType(selectType);
						adapter.addAll(modelList);
						adapter.notifyDataSetChanged();

					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * 选择时间
	 * 
	 * @param type
	 *            ：0:表示开始时间, 1:表示结束时间
	 */
	private void selectTime(final int type)
	{
		// The dialog opens on the Calendar that is currently stored for that end of the range.
		// Confirming replaces that Calendar and its text, then reloads the list for the new range.
		DialogSelectDate dialog = DialogSelectDate.getInstance((type == 0 ? "开始时间" : "结束时间"),
				type == 0 ? beginCal : endCal, null, null, new DialogSelectDate.OnSubmitClickListener()
				{
					@Override
					public void onSubmitClick(Calendar mCalendar)
					{
						if (type == 0)
						{
							beginTime = Util.getDate(mCalendar);
							tv_begin_time.setText(beginTime);
							beginCal = mCalendar;
						}
						else if (type == 1)
						{
							endTime = Util.getDate(mCalendar);
							tv_end_time.setText(endTime);
							endCal = mCalendar;
						}

						_getTeacherSetDayListJson();
					}
				});
		dialog.show(getSupportFragmentManager(), "");
	}

	private void bindSaveTap()
	{
		if (manner == 2) // 2 表示按周设置, 3表示按日期设置, 4表示按天设置
		{
			// The millisecond difference is divided by the number of milliseconds in a day. For
			// example, a range from the 1st to the 8th at the same time of day gives 7, which is
			// accepted, while the 1st to the 7th gives 6, which is refused.
			double day = Math.floor((endCal.getTimeInMillis() - beginCal.getTimeInMillis()) / (1000 * 60 * 60 * 24));
			if (day < 7)
			{
				DialogUtils.showSingleButtonAlterDialog(context, "提示", "按周设置最少7天！", null);
				return;
			}

		}
		// Only each row's SlotDay and the start and end of each slot are sent. The display strings
		// built during the fetch are left out.
		List<Slots> slots = new ArrayList<ConsultSetTimeActivity.Slots>();

		for (int i = 0; i < slotList.size(); i++)
		{
			Slots ss = new Slots();
			TeacherSlotDayModel model = slotList.get(i);
			List<Slot> ssList = new ArrayList<Slot>();

			for (int j = 0; j < model.Slots.size(); j++)
			{
				TeacherSlotsModel tsm = model.Slots.get(j);
				Slot slot = new Slot();
				slot.StartTime = tsm.StartTime;
				slot.EndTime = tsm.EndTime;
				ssList.add(slot);
			}

			ss.Slots = ssList;
			ss.SlotDay = model.SlotDay;
			slots.add(ss);
		}
		HashMap<String, String> params = new HashMap<String, String>();
		// The saved range uses the key startTime, while the fetch sends the same value under
		// beginTime.
		params.put("startTime", beginTime);
		params.put("endTime", endTime);
		params.put("manner", manner + "");
		params.put("slots", JSON.toJSONString(slots));

		NetManager nm = new NetManager(context);
		nm.post("", "/Consult/SetConsultTeacherSlotJson", params, new StringCallback()
		{
			@Override
			public void onSuccess(Response<String> response)
			{
				try
				{
					JSONObject obj = JSON.parseObject(response.body());
					final int code = obj.getInteger("code");
					String msg = obj.getString("msg");
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

					// After a success the toast shows the server's message, and the screen closes
					// two seconds later. After a failure the screen stays open so the user can
					// edit again.
					if (code > 0)
					{
						(new Handler()).postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								finish();
							}
						}, 2000);
					}

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * The form of one interval in the saved JSON. Its start and end are copied straight from the
	 * loaded model.
	 */
	class Slot
	{
		public int StartTime;
		public int EndTime;
	}

	/**
	 * The form of one day in the saved JSON: the day key from the server plus its list of
	 * intervals.
	 */
	class Slots
	{
		public String SlotDay;
		public List<Slot> Slots = new ArrayList<Slot>();
	}

	@Override
	public void onClick(View v)
	{
		// Each tab sets its own manner code before changeTabView runs, and the two date fields
		// share selectTime, told apart by type 0 or 1.
		switch (v.getId())
		{
		case R.id.rl_month:
			manner = 2;
			changeTabView();

			break;
		case R.id.rl_day:
			manner = 4;
			changeTabView();

			break;
		case R.id.rl_date:
			manner = 3;
			changeTabView();

			break;

		case R.id.tv_begin_time:
			selectTime(0);
			break;
		case R.id.tv_end_time:
			selectTime(1);
			break;
		case R.id.btn_bindSaveTap:
			bindSaveTap();
			break;
		default:
			break;
		}

	}

}
