/*
 * Shows a two-choice share dialog where each of the two rows fires its own listener and then
 * closes the dialog. The factory stores both listeners on the instance and sets an empty arguments
 * Bundle.
 */
package com.cms.peixun.activity.meeting.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;

import com.cms.peixun.R;
import com.cms.peixun.common.Util;

public class DialogMeetingShare extends DialogFragment implements
		View.OnClickListener {

	public static final String CONTENT = "content";
	public static final String MONEY = "MONEY";
	public static final String LISTENER_CANCEL = "listener_cancel";
	public static final String LISTENER_OK = "listener_ok";
	private OnZhixiaoClickListener onZhixiaoClickListener;
	private OnFenxiaoClickListener onFenxiaoClickListener;
	private EditText editview_content;
	private EditText add_money;
	/**
	 * Read from the arguments in onCreate; the factory never sets it, so it stays 0.
	 */
	int type=0;

	/**
	 * @param onZhixiaoClickListener
	 *            直销按钮回调事件
	 * @param onFenxiaoClickListener
	 *            分销按钮回调事件
	 * @return
	 */
	public static DialogMeetingShare getInstance(
			OnZhixiaoClickListener onZhixiaoClickListener,
			OnFenxiaoClickListener onFenxiaoClickListener) {
		DialogMeetingShare dialog = new DialogMeetingShare();
		Bundle bundle = new Bundle();
		dialog.onZhixiaoClickListener = onZhixiaoClickListener;
		dialog.onFenxiaoClickListener = onFenxiaoClickListener;
		// An empty Bundle is still set so that getArguments in onCreate is not null.
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setCancelable(true);
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialog);
		Bundle bundle = getArguments();
		// Key "type" is absent from the Bundle built by getInstance, so getInt returns its default
		// of 0.
		type = bundle.getInt("type");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_dialog_meeting_share, null);
		RelativeLayout rl_share_zhixiao = (RelativeLayout) view.findViewById(R.id.rl_share_zhixiao);
		RelativeLayout rl_share_fenxiao = (RelativeLayout) view.findViewById(R.id.rl_share_fenxiao);
		rl_share_zhixiao.setOnClickListener(this);
		rl_share_fenxiao.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// 分销
			case R.id.rl_share_fenxiao:
				// Each row calls its listener if it is non-null, then hides the soft keyboard and
				// dismisses; both branches follow the same order.
				if (onFenxiaoClickListener != null) {
					onFenxiaoClickListener.onClick( );
				}
				Util.hideSoftInputWindow(getActivity(), v);
				dismiss();
				break;
			// 直销
			case R.id.rl_share_zhixiao:
			if (onZhixiaoClickListener != null) {
				onZhixiaoClickListener.onClick();
			}
			Util.hideSoftInputWindow(getActivity(), v);
			dismiss();
				break;
			default:
				break;
		}
	}



	/**
	 * The two listener interfaces have identical signatures, so a caller tells the choices apart
	 * only by which instance it passed in which slot.
	 */
	public interface OnZhixiaoClickListener {
		void onClick();
	}

	public interface OnFenxiaoClickListener {
		void onClick();
	}

}
