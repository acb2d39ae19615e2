/*
 * Shows a list of DialogUtils.Menu entries in a frameless, cancelable dialog fragment and reports
 * the tapped entry to a listener. Only the title goes into the arguments Bundle. getInstance sets
 * the menus, the checked index, the checkbox flag and the listener on fields, and the chained
 * setLastItemColor sets the last-item colour. onCreateView hands all of these to a
 * DialogListItemAdapter and adds one item-click handler that closes the dialog and passes the
 * tapped entry on.
 */
package com.cms.common.widget.fragmentdialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.cms.common.widget.fragmentdialog.adapter.DialogListItemAdapter;
import com.cms.peixun.R;
import com.cms.peixun.common.Util;
import com.cms.peixun.widget.DialogUtils;

import java.util.List;

public class DialogSingleChoice extends DialogFragment{

	public interface OnSubmitClickListener{
		void onSubmitClick(DialogUtils.Menu menu);
	}
	
	public static final String TITLE ="title";
	public static final String CHOICE ="choice";
	
	private OnSubmitClickListener onSubmitClickListener;
	
	private String title;
	private int checkedItem;
	private List<DialogUtils.Menu> menus;
	/**
	 * True unless an overload that takes the flag sets it.
	 */
	private boolean isShowCheckBox = true;
	
	
	/**
	 * In this overload the checkbox flag keeps its default of true.
	 */
	public static DialogSingleChoice getInstance(String title,List<DialogUtils.Menu> menus,int checkedItem,OnSubmitClickListener onSubmitClickListener){
		DialogSingleChoice dialogMenu = new DialogSingleChoice();
		Bundle bundle = new Bundle();
		bundle.putString(TITLE, title);
		dialogMenu.menus =menus;
		dialogMenu.checkedItem =checkedItem;
		dialogMenu.onSubmitClickListener =onSubmitClickListener;
		dialogMenu.setArguments(bundle);
		return dialogMenu;
	}
	
	public static DialogSingleChoice getInstance(String title,List<DialogUtils.Menu> menus,int checkedItem,OnSubmitClickListener onSubmitClickListener, boolean isShowCheckBox){
		DialogSingleChoice dialogMenu = new DialogSingleChoice();
		Bundle bundle = new Bundle();
		bundle.putString(TITLE, title);
		dialogMenu.menus =menus;
		dialogMenu.checkedItem =checkedItem;
		dialogMenu.onSubmitClickListener =onSubmitClickListener;
		dialogMenu.isShowCheckBox = isShowCheckBox;
		dialogMenu.setArguments(bundle);
		return dialogMenu;
	}
	
	
	/**
	 * This overload leaves checkedItem at its default of 0.
	 */
	public static DialogSingleChoice getInstance(String title,List<DialogUtils.Menu> menus,OnSubmitClickListener onSubmitClickListener, boolean isShowCheckBox){
		DialogSingleChoice dialogMenu = new DialogSingleChoice();
		Bundle bundle = new Bundle();
		bundle.putString(TITLE, title);
		dialogMenu.menus =menus;
		dialogMenu.onSubmitClickListener =onSubmitClickListener;
		dialogMenu.setArguments(bundle);
		dialogMenu.isShowCheckBox = isShowCheckBox;
		return dialogMenu;
	}
	
	
	
	
	/**
	 * Stays 0 unless setLastItemColor is called. It is read only in onCreateView, so it must be
	 * set before the view is built.
	 */
	private int lastItemColor;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		 setCancelable(true);
		 setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialog);
		 Bundle bundle = getArguments();
		 title = bundle.getString(TITLE);

		 super.onCreate(savedInstanceState);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		final View  dialog = inflater.inflate(R.layout.view_dialog_list, null);
		TextView titleView = (TextView) dialog.findViewById(R.id.textview_alert_title);
		ListView listView = (ListView) dialog.findViewById(R.id.textview_alert_text);
		TextView emptyView = (TextView) dialog.findViewById(R.id.textview_alert_empty);
		// When the adapter has no items, the list is hidden and the empty text view shows instead.
		listView.setEmptyView(emptyView);
		
		// When Util.isNullOrEmpty accepts the title, the title view is set to GONE instead of
		// showing blank text.
		if(Util.isNullOrEmpty(title)){
			titleView.setVisibility(View.GONE);
		}else{
			titleView.setText(title);
		}
		
		final DialogListItemAdapter itemAdapter = new DialogListItemAdapter(getActivity());
		itemAdapter.setShowCheckBox(isShowCheckBox);
		itemAdapter.setCheckedItem(checkedItem);
		itemAdapter.setList(menus);
		itemAdapter.setLastItemColor(lastItemColor);
		listView.setAdapter(itemAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
				// Dismisses first, then looks up the tapped entry by position and passes it on;
				// with no listener, a tap only closes the dialog.
				dismiss();
				if(onSubmitClickListener!=null){
					DialogUtils.Menu menu = itemAdapter.getItem(position);
					onSubmitClickListener.onSubmitClick(menu);
				}
			}
		});

		return dialog;
	}
	
	
	/**
	 * Returns this so it can be chained after getInstance, before the dialog is shown.
	 */
	public DialogSingleChoice setLastItemColor(int color) {

		this.lastItemColor = color;
		return this;
	}

}
