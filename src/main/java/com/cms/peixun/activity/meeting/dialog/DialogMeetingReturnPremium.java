/*
 * Shows a refund (return premium) dialog for a meeting, driven by three flags in a
 * DialogReturnPremiumParams object. The getInstance factories copy the title, content and flags
 * into the arguments Bundle, and onCreate reads them back. onCreateView uses the flags to show or
 * hide the reason input, the refund-rule link and the cancel button. OK hands the typed reason to
 * OnSubmitClickListener only when the options flag is set. The rule link opens a second alert with
 * the refund rules.
 */
package com.cms.peixun.activity.meeting.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.cms.base.widget.fragmentdialog.DialogAlertDialog;
import com.cms.peixun.R;
import com.cms.peixun.bean.meeting.DialogReturnPremiumParams;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.LogUtil;
import com.cms.peixun.common.utils.SharedPreferencesUtils;

public class DialogMeetingReturnPremium extends DialogFragment implements
		View.OnClickListener {

	public static final String TITLE = "title";
	public static final String CONTENT = "content";
	public static final String OKBTNSTR = "okBtnStr";
	LinearLayout rootview;
	public static final String LISTENER_CANCEL = "listener_cancel";
	public static final String LISTENER_OK = "listener_ok";
	private OnSubmitClickListener onSubmitClickListener;
	private OnCancleClickListener onCancleClickListener;
	private String title, okBtnStr, content;
	long meetingId;

	private SharedPreferencesUtils sharedPrefsUtils = null;

	/**
	 * @param meetingId
	 *            会议ID
	 * @param onSubmitClickListener
	 *            按钮回调事件
	 * @return
	 */
	public static DialogMeetingReturnPremium getInstance(DialogReturnPremiumParams dialogReturnPremiumParams,
                                                         long meetingId, OnSubmitClickListener onSubmitClickListener) {
		// Both factories copy the same three flags; only the second one also sets a custom OK
		// label.
		DialogMeetingReturnPremium dialog = new DialogMeetingReturnPremium();
		Bundle bundle = new Bundle();
		bundle.putString(TITLE, dialogReturnPremiumParams.title);
		bundle.putString(CONTENT, dialogReturnPremiumParams.content);
		// The string keys here must match those read in onCreate; a missing key reads back as
		// false.
		bundle.putBoolean("isshowinput",dialogReturnPremiumParams.isshowinput);
		bundle.putBoolean("isAllow",dialogReturnPremiumParams.isAllow);
		bundle.putBoolean("isshowOptins",dialogReturnPremiumParams.isshowOptins);
		bundle.putLong("meetingId", meetingId);
		dialog.onSubmitClickListener = onSubmitClickListener;
		dialog.setArguments(bundle);
		return dialog;
	}

	/**
	 * @param meetingId
	 *            会议ID
	 * @param okBtnStr
	 *            按钮文字
	 * @param onSubmitClickListener
	 *            按钮回调事件
	 * @return
	 */
	public static DialogMeetingReturnPremium getInstance(DialogReturnPremiumParams dialogReturnPremiumParams,
                                                         long meetingId, String okBtnStr,
                                                         OnSubmitClickListener onSubmitClickListener) {
		DialogMeetingReturnPremium dialog = new DialogMeetingReturnPremium();
		Bundle bundle = new Bundle();
		bundle.putString(TITLE, dialogReturnPremiumParams.title);
		bundle.putString(CONTENT, dialogReturnPremiumParams.content);
		bundle.putBoolean("isshowinput",dialogReturnPremiumParams.isshowinput);
		bundle.putBoolean("isAllow",dialogReturnPremiumParams.isAllow);
		bundle.putBoolean("isshowOptins",dialogReturnPremiumParams.isshowOptins);
		bundle.putLong("meetingId", meetingId);
		bundle.putString(OKBTNSTR, okBtnStr);
		dialog.onSubmitClickListener = onSubmitClickListener;
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setCancelable(true);
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialog);
		Bundle bundle = getArguments();
		title = bundle.getString(TITLE);
		content = bundle.getString(CONTENT);
		isshowinput = bundle.getBoolean("isshowinput");
		isAllow = bundle.getBoolean("isAllow");
		isshowOptins = bundle.getBoolean("isshowOptins");
		okBtnStr = bundle.getString(OKBTNSTR);
		// Kept as a long, unlike the extend-meeting dialog; it is stored but not used by the code
		// here.
		meetingId = bundle.getLong("meetingId");
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(getActivity());
		super.onCreate(savedInstanceState);
	}

	TextView tv_content;
	boolean isshowinput;
	boolean isAllow;
	boolean isshowOptins;
	EditText et_allowReason;
	TextView tv_rule;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_dialog_return_premium_meeting, null);
		TextView tv_title = (TextView) view.findViewById(R.id.title_dl);
		rootview = (LinearLayout) view.findViewById(R.id.rootview);
		tv_content = (TextView) view.findViewById(R.id.tv_content);
		et_allowReason = (EditText) view.findViewById(R.id.et_allowReason);
		tv_rule = (TextView) view.findViewById(R.id.tv_rule);
		// This placeholder click handler only logs; when isAllow is true, it is replaced below by
		// this fragment's onClick.
		tv_rule.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.d("", "");
			}
		});
		// Hides the content line when no content was given, so an empty string leaves no blank
		// row.
		if (TextUtils.isEmpty(content)){
			tv_content.setVisibility(View.GONE);
		}else{
			tv_content.setVisibility(View.VISIBLE);
		}
		// The rule text is built from HTML so the link phrase is drawn in a different colour.
		tv_rule.setText(Html.fromHtml(
				"在退费截止日期之前您可以申请退费，详情请查阅 " +
				" <font color='#03A9F4'>有关退费规则</font>"
		));
		// isAllow controls both whether the rule link is visible and whether tapping it opens the
		// rules alert.
		if (isAllow){
			tv_rule.setVisibility(View.VISIBLE);
			tv_rule.setOnClickListener(this);
		}else{
			tv_rule.setVisibility(View.GONE);
		}
		// isshowinput only controls whether the reason field is visible; OK reads the field either
		// way.
		if (isshowinput){
			et_allowReason.setVisibility(View.VISIBLE);
		}else{
			et_allowReason.setVisibility(View.GONE);
		}

		tv_title.setText(title);
		tv_content.setText(content);
		Button bt_cancel = (Button) view.findViewById(R.id.cancelBtn);
		Button bt_ok = (Button) view.findViewById(R.id.okBtn);

		if (!Util.isNullOrEmpty(okBtnStr)) {
			bt_ok.setText(okBtnStr);
		}
		float h = getResources().getDimension(
				R.dimen.abc_common_button_height);
		LinearLayout.LayoutParams lp_ok = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, (int) h);
		lp_ok.leftMargin = 0;
		bt_ok.setLayoutParams(lp_ok);

		bt_cancel.setOnClickListener(this);
		bt_ok.setOnClickListener(this);
		// isshowOptins both shows the cancel button and decides in onClick whether OK calls the
		// submit listener.
		if (isshowOptins){
			bt_cancel.setVisibility(View.VISIBLE);
		}else{
			bt_cancel.setVisibility(View.GONE);
		}
		tv_title.setText(title);
		return view;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Clears these two stored keys on every dismissal, the same way the extend-meeting dialog
		// does.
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
				// When isshowOptins is false, OK just closes the dialog without notifying anyone;
				// when it is true, the reason is passed on even if the field is hidden or empty.
				if (isshowOptins){
					if (onSubmitClickListener != null) {
						String allowReason = et_allowReason.getText().toString();
						onSubmitClickListener.onSubmitClick(allowReason);
					}
				}
				dismiss();
				break;
			// Only reachable when isAllow has wired tv_rule to this handler; the alert's own OK
			// callback does nothing.
			case R.id.tv_rule:
				DialogAlertDialog.getInstance("有关退费规则", "1、会议报名截止时间之前可以申请退费；\r\n" +
						"2、退费申请之后等待审核，预计需3-5个工作日；\r\n" +
						"3、退费审核通过之后，费用将退回到原付款账号；\r\n" +
						"4、会议开始之后，未审批的，将视作退费。",
						new DialogAlertDialog
								.OnSubmitClickListener() {
							@Override
							public void onSubmitClick() {

							}
						}).show(getFragmentManager(),
						"");
				break;
			default:
				break;
		}
	}

	/**
	 * Receives the raw text of the reason field, which may be empty.
	 */
	public interface OnSubmitClickListener {
		void onSubmitClick(String allowReason);
	}

	public interface OnCancleClickListener {
		void onCancleClick();
	}
}
