/*
 * Alert dialog fragment with a title, a content text and ok and cancel buttons, created through
 * static getInstance factories. Texts travel in the arguments bundle and are read back in
 * onCreate, while the click listeners are held in plain fields set by the factory. onCreateView
 * hides the cancel button when no cancel listener was given and applies custom button labels;
 * clicks run the matching listener and dismiss, and every dismissal clears two download-dialog
 * preference flags.
 */
package com.cms.base.widget.fragmentdialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.cms.peixun.R;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.SharedPreferencesUtils;

public class DialogAlertDialog extends DialogFragment implements
		View.OnClickListener {

	/**
	 * Keys for the arguments bundle written by getInstance and read in onCreate.
	 */
	public static final String TITLE = "title";
	public static final String CONTENT = "content";
	public static final String OKBTNSTR="okBtnStr";
	public static final String CancleBTNSTR="cancleBTNStr";
	public static final String LISTENER_OK = "listener_ok";
	public static final String LISTENER_CANCEL = "listener_cancel";

	private OnSubmitClickListener onSubmitClickListener;
	private OnCancleClickListener onCancleClickListener;
	private String title;
	private String defContent;
	private String okBtnStr;
	private String cancleBtnStr;
	private SharedPreferencesUtils sharedPrefsUtils=null;

	public DialogAlertDialog() {
	}

	/**
	 * Ok-only variant: without a cancel listener the cancel button is hidden, and the ok button
	 * keeps its layout label.
	 */
	public static DialogAlertDialog getInstance(String title, String content,
			OnSubmitClickListener onSubmitClickListener) {
		DialogAlertDialog newFragment = new DialogAlertDialog();
		Bundle bundle = new Bundle();
		bundle.putString(TITLE, title);
		bundle.putString(CONTENT, content);
		newFragment.onSubmitClickListener = onSubmitClickListener;
		newFragment.setArguments(bundle);
		return newFragment;
	}
	/**
	 * Full variant with both labels and both listeners; a label that Util.isNullOrEmpty rejects
	 * leaves that button's layout text in place.
	 */
	public static DialogAlertDialog getInstance(String title, String content,String okBtnStr,String cancleBtnStr,
												OnSubmitClickListener onSubmitClickListener,OnCancleClickListener onCancleClickListener) {
		DialogAlertDialog newFragment = new DialogAlertDialog();
		Bundle bundle = new Bundle();
		bundle.putString(TITLE, title);
		bundle.putString(CONTENT, content);
		newFragment.onSubmitClickListener = onSubmitClickListener;
		newFragment.onCancleClickListener = onCancleClickListener;
		bundle.putString(OKBTNSTR, okBtnStr);
		bundle.putString(CancleBTNSTR, cancleBtnStr);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	/**
	 * Two-listener variant without custom labels; the cancel button shows and both buttons keep
	 * their layout text.
	 */
	public static DialogAlertDialog getInstance(String title, String content,
												OnSubmitClickListener onSubmitClickListener,OnCancleClickListener onCancleClickListener) {
		DialogAlertDialog newFragment = new DialogAlertDialog();
		Bundle bundle = new Bundle();
		bundle.putString(TITLE, title);
		bundle.putString(CONTENT, content);
		newFragment.onSubmitClickListener = onSubmitClickListener;
		newFragment.onCancleClickListener = onCancleClickListener;
		newFragment.setArguments(bundle);
		return newFragment;
	}

	/**
	 * Ok-only variant with a custom ok label; the cancel button is hidden because no cancel
	 * listener is set.
	 */
	public static DialogAlertDialog getInstance(String title, String content,String okBtnStr,
										  OnSubmitClickListener onSubmitClickListener) {
		DialogAlertDialog newFragment = new DialogAlertDialog();
		Bundle bundle = new Bundle();
		bundle.putString(TITLE, title);
		bundle.putString(CONTENT, content);
		bundle.putString(OKBTNSTR, okBtnStr);
		newFragment.onSubmitClickListener = onSubmitClickListener;
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setStyle must be called before the fragment's dialog is created, so it runs in onCreate
		// ahead of super.
		this.setCancelable(true);
		setStyle(DialogFragment.STYLE_NO_FRAME,R.style.CustomDialog);
		Bundle bundle = getArguments();
		title = bundle.getString(TITLE);
		defContent = bundle.getString(CONTENT);
		okBtnStr=bundle.getString(OKBTNSTR);
		cancleBtnStr=bundle.getString(CancleBTNSTR);
		// Preferences are fetched here so onDismiss can clear its flags.
		sharedPrefsUtils=SharedPreferencesUtils.getInstance(getActivity());
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_dialog_context, null);
		TextView titleTv = (TextView) view.findViewById(R.id.title_dl);
		TextView contentTv = (TextView) view.findViewById(R.id.add_content_et);
		Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
		Button okBtn = (Button) view.findViewById(R.id.okBtn);
		if(onCancleClickListener==null){
			cancelBtn.setVisibility(View.GONE);
		}
		if(!Util.isNullOrEmpty(okBtnStr)) {
			okBtn.setText(okBtnStr);
		}
		if(!Util.isNullOrEmpty(cancleBtnStr)) {
			cancelBtn.setText(cancleBtnStr);
		}
		// The ok button gets the standard button height and a left margin of 60 raw pixels, not
		// scaled by screen density.
		float height=getResources().getDimension(R.dimen.abc_common_button_height);
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,(int)height);
		params.leftMargin=60;
		okBtn.setLayoutParams(params);
		cancelBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);
		okBtn.setTag(contentTv);
		titleTv.setText(title);
		if (defContent != null) {
			contentTv.setText(defContent);
		}
		return view;
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Runs on every dismissal, from either button or from cancelling by back or an outside
		// touch, so both flags are cleared whichever way the dialog closes.
		sharedPrefsUtils.removeParam("DOWNLOAD_APK_DIALOG_ISHOW");
		sharedPrefsUtils.removeParam("DOWNLOAD_APK_DIALOG_TIP_HOW");
		super.onDismiss(dialog);
	}


	public interface OnSubmitClickListener {
		public void onSubmitClick();
	}
	public interface OnCancleClickListener {
		public void onCancleClick();
	}


    public void onClick(View view) {
		switch (view.getId()) {
		case R.id.cancelBtn:
			if(onCancleClickListener!=null) {
				onCancleClickListener.onCancleClick();
			}
				// Only the cancel path hides the soft keyboard before dismissing.
				Util.hideSoftInputWindow(getActivity(), view);
				this.dismiss();
			break;
		case R.id.okBtn:
			// Every getInstance takes a submit listener, but a recreated instance has none.
			if(onSubmitClickListener!=null) {
				onSubmitClickListener.onSubmitClick();
			}
		this.dismiss();
			break;
		default:
			break;
		}
	}

}
