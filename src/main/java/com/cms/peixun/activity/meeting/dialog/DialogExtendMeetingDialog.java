/*
 * Shows a dialog where the user picks a start and an end date-time for a meeting and submits them
 * to the server. The static getInstance factories put the title, content, button label and meeting
 * id into the arguments Bundle, and store the listeners directly on the instance. onCreate reads
 * the Bundle back into fields. onCreateView wires both time fields and both buttons to onClick.
 * Tapping a time field opens a date-time picker that writes formatted text into that field. OK
 * validates the two texts, posts them through extendMeeting and dismisses at once, and the server
 * reply later reaches OnSubmitClickListener with state 1 or 0.
 */
package com.cms.peixun.activity.meeting.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.cms.base.widget.fragmentdialog.DialogSelectDateTime;
import com.cms.base.widget.fragmentdialog.DialogSelectTime;
import com.cms.common.Adapter00HourTo24Hour;
import com.cms.peixun.R;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.LogUtil;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class DialogExtendMeetingDialog extends DialogFragment implements
		View.OnClickListener {

	public static final String TITLE = "title";
	public static final String CONTENT = "content";
	public static final String OKBTNSTR = "okBtnStr";
	LinearLayout rootview;
	public static final String LISTENER_CANCEL = "listener_cancel";
	public static final String LISTENER_OK = "listener_ok";
	private OnSubmitClickListener onSubmitClickListener;
	private OnCancleClickListener onCancleClickListener;
	private String title, okBtnStr;
	/**
	 * Narrowed from the long in the Bundle; it is sent as the DataId form field.
	 */
	int meetingId;

	private SharedPreferencesUtils sharedPrefsUtils = null;

	/**
	 * @param title
	 *            标题
	 * @param meetingId
	 *            会议ID
	 * @param onSubmitClickListener
	 *            按钮回调事件
	 * @return
	 */
	public static DialogExtendMeetingDialog getInstance(String title,
														long meetingId, OnSubmitClickListener onSubmitClickListener) {
		// Only this factory stores a meeting id; dialogs built by the other two factories read the
		// absent key as 0 in onCreate.
		DialogExtendMeetingDialog dialog = new DialogExtendMeetingDialog();
		Bundle bundle = new Bundle();
		bundle.putString(TITLE, title);
		// The literal key must match the one read in onCreate.
		bundle.putLong("meetingId", meetingId);
		dialog.onSubmitClickListener = onSubmitClickListener;
		dialog.setArguments(bundle);
		return dialog;
	}

	/**
	 * @param title
	 *            标题
	 * @param content
	 *            详细说明
	 * @param onSubmitClickListener
	 *            按钮回调事件
	 * @return
	 */
	public static DialogExtendMeetingDialog getInstance(String title,
														String content, OnSubmitClickListener onSubmitClickListener,
														OnCancleClickListener onCancleClickListener) {
		// Sets the cancel listener, which only this factory does; the other factories leave it
		// null, so cancel then just closes the dialog.
		DialogExtendMeetingDialog dialog = new DialogExtendMeetingDialog();
		Bundle bundle = new Bundle();
		bundle.putString(TITLE, title);
		bundle.putString(CONTENT, content);
		dialog.onSubmitClickListener = onSubmitClickListener;
		dialog.onCancleClickListener = onCancleClickListener;
		dialog.setArguments(bundle);
		return dialog;
	}

	/**
	 * @param title
	 *            标题
	 * @param content
	 *            详细说明
	 * @param okBtnStr
	 *            按钮文字
	 * @param onSubmitClickListener
	 *            按钮回调事件
	 * @return
	 */
	public static DialogExtendMeetingDialog getInstance(String title,
														String content, String okBtnStr,
														OnSubmitClickListener onSubmitClickListener) {
		DialogExtendMeetingDialog dialog = new DialogExtendMeetingDialog();
		Bundle bundle = new Bundle();
		bundle.putString(TITLE, title);
		bundle.putString(CONTENT, content);
		bundle.putString(OKBTNSTR, okBtnStr);
		dialog.onSubmitClickListener = onSubmitClickListener;
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setCancelable(true);
		// Must run before the dialog is created, which is why it sits in onCreate rather than
		// onCreateView.
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialog);
		Bundle bundle = getArguments();
		title = bundle.getString(TITLE);
		okBtnStr = bundle.getString(OKBTNSTR);
		// meetingId is stored as a long by getInstance
		meetingId = (int) bundle.getLong("meetingId");
		// Kept so onDismiss can clear preference keys.
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(getActivity());
		super.onCreate(savedInstanceState);
	}

	TextView tv_start_time;
	TextView tv_end_time;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout's root layout params are not applied by the
		// inflater.
		View view = inflater.inflate(R.layout.view_dialog_extend_meeting, null);
		TextView tv_title = (TextView) view.findViewById(R.id.title_dl);
		rootview = (LinearLayout) view.findViewById(R.id.rootview);

		tv_start_time = (TextView) view.findViewById(R.id.tv_start_time);

		tv_end_time = (TextView) view.findViewById(R.id.tv_end_time);
		tv_start_time.setOnClickListener(this);
		tv_end_time.setOnClickListener(this);

		Button bt_cancel = (Button) view.findViewById(R.id.cancelBtn);
		Button bt_ok = (Button) view.findViewById(R.id.okBtn);

		// Keeps the layout's default OK label when no okBtnStr was passed; only the third factory
		// passes one.
		if (!Util.isNullOrEmpty(okBtnStr)) {
			bt_ok.setText(okBtnStr);
		}
		// Replaces the OK button's params with wrap-content width, the common button height and no
		// left margin.
		float h = getResources().getDimension(
				R.dimen.abc_common_button_height);
		LinearLayout.LayoutParams lp_ok = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, (int) h);
		lp_ok.leftMargin = 0;
		bt_ok.setLayoutParams(lp_ok);

		bt_cancel.setOnClickListener(this);
		bt_ok.setOnClickListener(this);
		tv_title.setText(title);
		return view;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Runs on every dismissal, whether by cancel, OK or touching outside, and clears these two
		// stored keys.
		sharedPrefsUtils.removeParam("DOWNLOAD_APK_DIALOG_ISHOW");
		sharedPrefsUtils.removeParam("DOWNLOAD_APK_DIALOG_TIP_HOW");
		super.onDismiss(dialog);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// cancleBtn
			case R.id.cancelBtn:
				if (onCancleClickListener != null) {
					onCancleClickListener.onCancleClick();
				}
				Util.hideSoftInputWindow(getActivity(), v);
				dismiss();
				break;

			case R.id.okBtn:
				// The picker writes formatted text into these fields, so validation works on
				// display strings, not on the Calendar saved in each view's tag.
				String startTime = tv_start_time.getText().toString();
				String endTime = tv_end_time.getText().toString();
				if (TextUtils.isEmpty(startTime)) {
					Toast.makeText(getActivity(), "请选择开始时间", Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.isEmpty(endTime)) {
					Toast.makeText(getActivity(), "请选择结束时间", Toast.LENGTH_SHORT).show();
					return;
				}
				// Compares the formatted strings, so two picks that format to the same text count
				// as equal.
				if (startTime.equals(endTime)){
					Toast.makeText(getActivity(), "开始时间和结束时间不能相同", Toast.LENGTH_SHORT).show();
					return;
				}
				// The request is asynchronous and the dialog is dismissed right away; the result
				// is reported later only through onSubmitClickListener.
				extendMeeting(startTime, endTime);
				dismiss();
				break;
			case R.id.tv_end_time:
				showDatePicker(tv_end_time);
				break;
			case R.id.tv_start_time:
				showDatePicker(tv_start_time);
				break;
			default:
				break;
		}
	}



	/**
	 * Builds the form fields and posts them to the meeting-apply endpoint, then maps the JSON
	 * reply to a state for the listener.
	 */
	private void extendMeeting(String starttime, String endtime) {
		NetManager netManager = new NetManager(getActivity());

		Map<String, String> params = new HashMap<>();
		params.put("StartTime",starttime);
		params.put("EndTime",endtime);
		// Reads the stored "rootid" preference, which falls back to 29 when nothing is stored, and
		// sends it as text.
		params.put("ToRootId",""+SharedPreferencesUtils
				.getInstance(getActivity())
				.getParam("rootid", 29));
		params.put("DataId",""+meetingId);
		params.put("DataType","1");
		netManager.post("", "/api/chinameetingapi/ApplyMeetingHot", params, new
				StringCallback() {
					@Override
					public void onSuccess(Response<String> response) {
						LogUtil.d("", response.body());
						com.alibaba.fastjson.JSONObject object = com.alibaba.fastjson
								.JSON.parseObject(response.body());
						String msg = object.getString("msg");
						// A code above zero reports state 1; zero or negative reports 0, and msg
						// from the reply is passed through either way.
						if (object.getInteger("code") > 0) {
							if (onSubmitClickListener != null) {
								onSubmitClickListener.onSubmitClick(1, msg);
							}
						} else {
							if (onSubmitClickListener != null) {
								onSubmitClickListener.onSubmitClick(0, msg);
							}
						}
					}

					// On a network error the listener is not called at all.
					@Override
					public void onError(Response<String> response) {
						super.onError(response);
					}
				});
	}


	/**
	 * Picks the picker title from the clicked view's id, so any view other than tv_start_time gets
	 * the end-time title.
	 */
	private void showDatePicker(View v) {
		final TextView tv = (TextView) v;
		Adapter00HourTo24Hour.getInstance();
		String title;
		if (v.getId()==R.id.tv_start_time){
			title="选择开始时间";
		}else {
			title="选择结束时间";
		}

		DialogSelectDateTime.getInstance(getActivity(),
				title, null,
				null,
				null, new DialogSelectTime.OnSubmitClickListener() {
					@Override
					public void onSubmitClick(Calendar time) {
						// Stores the picked Calendar as the view's tag and shows it formatted with
						// Util.DATE_FORMAT_DATE_TIME; for example, choosing a start time fills
						// tv_start_time with that formatted text.
						tv.setTag(time);
						tv.setText(Util.DATE_FORMAT_DATE_TIME.format(time.getTime()));
					}
				}).show();
	}

	/**
	 * Called with state 1 when the server returns a positive code and 0 otherwise, together with
	 * the server's msg.
	 */
	public interface OnSubmitClickListener {
		/**
		 * @param state 1:申请成功
		 * @param msg 提示信息
		 */
		void onSubmitClick(int state, String msg);
	}

	public interface OnCancleClickListener {
		void onCancleClick();
	}
}
