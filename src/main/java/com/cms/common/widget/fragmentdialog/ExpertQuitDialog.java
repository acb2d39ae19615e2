/*
 * Asks for a written reason in a dialog fragment and passes non-empty text to the listener that
 * getInstance stores.
 */
package com.cms.common.widget.fragmentdialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.cms.peixun.R;

public class ExpertQuitDialog extends DialogFragment {

	public interface OnItemClickListener{
		void onSubmitClick(String reason);
	}
	
	
	
	View view;
	OnItemClickListener onItemClickListener;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflated against the container but not attached to it; the fragment attaches the
		// returned view itself.
		view = inflater.inflate(R.layout.dialog_expert_quit, container, false);
		
		final EditText et_reason = (EditText) view.findViewById(R.id.et_reason);
		Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
		ImageView iv_close = (ImageView)view.findViewById(R.id.iv_close);
		
		iv_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dismiss();
				
			}
		});
		
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String quitReason  = et_reason.getText().toString();
				// An empty reason shows a toast and keeps the dialog open.
				if(TextUtils.isEmpty(quitReason)){
					Toast.makeText(getActivity(), "请填写辞职理由", Toast.LENGTH_SHORT).show();
				}else{
					// With a listener, the callback runs before dismiss. Without one, a non-empty
					// reason does nothing and the dialog stays open.
					if(onItemClickListener!=null){
						onItemClickListener.onSubmitClick(quitReason);
						dismiss();
					}
				}	
			}
		});
		
		
		return view;
	}

	
	
	/**
	 * No arguments Bundle is set; the listener is kept only in the field.
	 */
	public static ExpertQuitDialog getInstance(OnItemClickListener onItemClickListener){
		ExpertQuitDialog dialogMenu = new ExpertQuitDialog();
		dialogMenu.onItemClickListener =onItemClickListener;
		return dialogMenu;
	}
	
}
