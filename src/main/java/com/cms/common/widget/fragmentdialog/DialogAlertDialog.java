/*
 * Builds a titled message dialog as a DialogFragment with an ok button and an optional cancel
 * button. The static getInstance overloads put the title, content and button labels into the
 * arguments bundle, which onCreate reads back, while the listeners are kept only in fields.
 * onCreateView fills the layout, hides cancel when no cancel listener was given, and blocks
 * outside taps and the back key, so only the two buttons can close it. Every dismissal also
 * removes two stored preference keys.
 */
package com.cms.common.widget.fragmentdialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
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

public class DialogAlertDialog extends DialogFragment implements View.OnClickListener {
	private String title;
	private String defContent;
	private String okBtnStr;
	private String cancleBtnStr;	
	private  OnSubmitClickListener onSubmitClickListener;
	private  OnCancleClickListener onCancleClickListener;
	public static final String TITLE = "title";
	public static final String CONTENT = "content";
	public static final String LISTENER_OK = "listener_ok";
	public static final String LISTENER_CANCEL = "listener_cancel";
	public static final String OKBTNSTR = "okBtnStr";
	public static final String CancleBTNSTR = "cancleBTNStr";	
    private SharedPreferencesUtils sharedPrefsUtils=null;
	/**
	 * Ok-only form: with no cancel listener the cancel button is hidden, and the layout's default
	 * labels are kept.
	 */
	public static DialogAlertDialog getInstance(String title, String content, OnSubmitClickListener onSubmitClickListener){
		DialogAlertDialog dialog = new DialogAlertDialog();
		Bundle args = new Bundle();
		args.putString(TITLE, title);
		args.putString(CONTENT, content);
		dialog.onSubmitClickListener = onSubmitClickListener;
		dialog.setArguments(args);
		return dialog;
	}
	
	/**
	 * Full form with both labels and both listeners; a null or empty label keeps the layout's text
	 * for that button.
	 */
	public static DialogAlertDialog getInstance(String title,String content,String okBtnStr,String cancleBtnStr,
			OnSubmitClickListener onSubmitClickListener, OnCancleClickListener onCancleClickListener){
		DialogAlertDialog dialog = new DialogAlertDialog();
		Bundle args = new Bundle();
		args.putString(TITLE, title);
		args.putString(CONTENT, content);
		dialog.onSubmitClickListener = onSubmitClickListener;
		dialog.onCancleClickListener = onCancleClickListener;
		args.putString(OKBTNSTR, okBtnStr);
		args.putString(CancleBTNSTR, cancleBtnStr);		
		dialog.setArguments(args);
		return dialog;
	}
	
	/**
	 * Both listeners with default labels, so both buttons show with the layout's own text.
	 */
	public static DialogAlertDialog getInstance(String title, String content, OnSubmitClickListener onSubmitClickListener,OnCancleClickListener onCancleClickListener){
		DialogAlertDialog dialog = new DialogAlertDialog();
		Bundle args = new Bundle();
		args.putString(TITLE, title);
		args.putString(CONTENT, content);
		dialog.onSubmitClickListener = onSubmitClickListener;
		dialog.onCancleClickListener = onCancleClickListener;
		dialog.setArguments(args);
		return dialog;
	}
	
	/**
	 * Custom ok label but no cancel listener, so only the ok button is shown.
	 */
	public static DialogAlertDialog getInstance(String title, String content,String okBtnStr, OnSubmitClickListener onSubmitClickListener){
		DialogAlertDialog dialog = new DialogAlertDialog();
		Bundle args = new Bundle();
		args.putString(TITLE, title);
		args.putString(CONTENT, content);
		args.putString(OKBTNSTR, okBtnStr);
		dialog.onSubmitClickListener = onSubmitClickListener;	
		dialog.setArguments(args);
		return dialog;
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setCancelable(true);
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialog);
		// Needs arguments set by a getInstance overload; keys that overload did not store, such as
		// OKBTNSTR in the short forms, read back as null.
		Bundle bundle = getArguments();
		title = bundle.getString(TITLE);
		defContent = bundle.getString(CONTENT);		
		okBtnStr = bundle.getString(OKBTNSTR);
		cancleBtnStr = bundle.getString(CancleBTNSTR);		
		sharedPrefsUtils=SharedPreferencesUtils.getInstance(getActivity());

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_dialog_context, null);
		TextView title_tv = (TextView) view.findViewById(R.id.title_dl);
		final TextView content_et = (TextView) view.findViewById(R.id.add_content_et);
		Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
		Button okBtn = (Button) view.findViewById(R.id.okBtn);
		// Whether cancel is visible depends on the listener, not the label: a cancel label without
		// a listener still leaves the button hidden.
		if(onCancleClickListener==null){
			cancelBtn.setVisibility(View.GONE);
		}
		if(!Util.isNullOrEmpty(okBtnStr)){
			okBtn.setText(okBtnStr);
		}
		if(!Util.isNullOrEmpty(cancleBtnStr)){
			cancelBtn.setText(cancleBtnStr);
		}				
		// The ok button gets a fixed height from the dimension resource and a left margin of 40;
		// LayoutParams margins are in pixels, so the gap on screen shrinks as density rises.
		float getDimension = this.getResources().getDimension(R.dimen.abc_common_button_height);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) getDimension);
		param.leftMargin = 40;
		okBtn.setLayoutParams(param);
		cancelBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);
		okBtn.setTag(content_et);
		title_tv.setText(title);
		// A null content keeps the layout's text, while the title is always set, even to null.
		if(defContent != null){
			content_et.setText(defContent);
		}
		
		getDialog().setCancelable(false);
		
		getDialog().setCanceledOnTouchOutside(false);
		
		getDialog().setCanceledOnTouchOutside(false);
		// Returning true for KEYCODE_BACK consumes both its down and up events, so back never
		// closes the dialog; all other keys pass through.
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// 不使用系统的返回键
				if (keyCode==KeyEvent.KEYCODE_BACK){
				return true;
				}else {
				return false;
				} 
			} 
		});
		return view;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// These keys are removed on every dismissal, whichever button caused it.
		sharedPrefsUtils.removeParam("DOWNLOAD_APK_DIALOG_ISHOW");
		sharedPrefsUtils.removeParam("DOWNLOAD_APK_DIALOG_TIP_HOW");
		super.onDismiss(dialog);
	}

	@Override
	public void onClick(View v) {
		// Each branch calls its listener before dismiss; only the cancel path also calls
		// Util.hideSoftInputWindow for the tapped view.
		switch (v.getId()) {
		case R.id.cancelBtn:
			// 关闭对话框
			if(onCancleClickListener!=null){
				onCancleClickListener.onCancleClick();
			}
			Util.hideSoftInputWindow(getActivity(), v);
			dismiss();
			break;
		case R.id.okBtn:
			if(onSubmitClickListener!=null){
				onSubmitClickListener.onSubmitClick();
			}
			dismiss();			
			break;
		default:
			break;
		}
	}
	
	public interface OnSubmitClickListener {
        void onSubmitClick();
	}
	
	public interface OnCancleClickListener {
        void onCancleClick();
	}
}
