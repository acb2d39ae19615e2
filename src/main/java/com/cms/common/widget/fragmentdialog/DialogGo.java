/*
 * Asks the user for one piece of text and passes it to a submit listener. getInstance stores only
 * the submit listener. onCreateView wires the two buttons and the input field, and onClick reads
 * the field when ok is tapped. The back key and outside taps are blocked, so only the buttons
 * close the dialog, and each dismissal removes two stored preference keys.
 */
package com.cms.common.widget.fragmentdialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.cms.peixun.R;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.SharedPreferencesUtils;

public class DialogGo extends DialogFragment implements View.OnClickListener {
	private  OnSubmitClickListener onSubmitClickListener;
	private  OnCancleClickListener onCancleClickListener;
    private SharedPreferencesUtils sharedPrefsUtils=null;
	/**
	 * Assigned in onCreateView and read by onClick when ok is tapped.
	 */
	EditText et_go;

	public static DialogGo getInstance(OnSubmitClickListener onSubmitClickListener){
		DialogGo dialog = new DialogGo();
		Bundle args = new Bundle();
		dialog.onSubmitClickListener = onSubmitClickListener;
		dialog.setArguments(args);
		return dialog;
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setCancelable(true);
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialog);
		sharedPrefsUtils=SharedPreferencesUtils.getInstance(getActivity());

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_dialog_go, null);
		TextView cancelBtn = (TextView) view.findViewById(R.id.cancelBtn);
		TextView okBtn = (TextView) view.findViewById(R.id.okBtn);
		et_go = (EditText) view.findViewById(R.id.et_go);
		cancelBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);

		getDialog().setCancelable(false);
		
		getDialog().setCanceledOnTouchOutside(false);
		
		getDialog().setCanceledOnTouchOutside(false);
		// Returning true for KEYCODE_BACK swallows the back key, while other keys are handled as
		// usual.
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
		// Both keys are removed on every dismissal, whether it came from ok or cancel.
		sharedPrefsUtils.removeParam("DOWNLOAD_APK_DIALOG_ISHOW");
		sharedPrefsUtils.removeParam("DOWNLOAD_APK_DIALOG_TIP_HOW");
		super.onDismiss(dialog);
	}

	@Override
	public void onClick(View v) {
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
				String context = et_go.getText().toString();
				// Only null or zero-length text is refused; a string of spaces passes and is sent
				// unchanged. When text is refused the dialog stays open for another try.
				if (TextUtils.isEmpty(context)) {
					Toast.makeText(getActivity(),"请输入内容",Toast.LENGTH_SHORT).show();
					return;
				}
				// A recreated dialog has no listener, since it is kept only in a field.
				if(onSubmitClickListener!=null){
					onSubmitClickListener.onSubmitClick(context);
				}
				dismiss();
				break;
			default:
				break;
		}
	}
	
	public interface OnSubmitClickListener {
        void onSubmitClick(String content);
	}
	
	public interface OnCancleClickListener {
        void onCancleClick();
	}
}
