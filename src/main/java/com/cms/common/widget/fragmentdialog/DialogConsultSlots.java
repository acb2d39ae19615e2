/*
 * Lets the user pick one contiguous run of time slots from a list and hands that run to a submit
 * listener. getInstance passes the slot list and the listeners through fields. The adapter reports
 * each tap through OnTimeSelectListener, and the callback keeps selectTimes sorted by sort, all on
 * one bespekday and setid, with no gaps. A rejected tap resets that slot's checked flag and
 * refreshes the list. Ok passes the selectTimes list itself to the listener, and the back key and
 * outside taps cannot close the dialog.
 */
package com.cms.common.widget.fragmentdialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.cms.common.widget.fragmentdialog.adapter.DialogTeacherSlotsAdapter;
import com.cms.peixun.R;
import com.cms.peixun.bean.consult.TeacherSlotsModel;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.LogUtil;
import com.cms.peixun.common.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DialogConsultSlots extends DialogFragment implements View.OnClickListener {
	private  OnSubmitClickListener onSubmitClickListener;
	private  OnCancleClickListener onCancleClickListener;
	public static final String OKBTNSTR = "okBtnStr";
	public static final String CancleBTNSTR = "cancleBTNStr";	
    private SharedPreferencesUtils sharedPrefsUtils=null;
	DialogTeacherSlotsAdapter adapter;
	ListView listView;
	List<TeacherSlotsModel> slots = new ArrayList<>();
	/**
	 * Chosen slots in ascending sort order; the first and last entries bound the selected run.
	 */
	List<TeacherSlotsModel> selectTimes = new ArrayList<>();
	/**
	 * slots and the listeners go into fields, not the arguments bundle, so they are absent if the
	 * system recreates the fragment.
	 */
	public static DialogConsultSlots getInstance(List<TeacherSlotsModel>slots, OnSubmitClickListener onSubmitClickListener, OnCancleClickListener onCancleClickListener){
		DialogConsultSlots dialog = new DialogConsultSlots();
		Bundle args = new Bundle();
		dialog.onSubmitClickListener = onSubmitClickListener;
		dialog.onCancleClickListener = onCancleClickListener;
		dialog.slots = slots;
		dialog.setArguments(args);
		return dialog;
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setCancelable(true);
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialog);
		getArguments();
		sharedPrefsUtils=SharedPreferencesUtils.getInstance(getActivity());

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_dialog_consult_slots, null);
		adapter = new DialogTeacherSlotsAdapter(getActivity(), slots);
		adapter.setOnTimeSelectListener(new DialogTeacherSlotsAdapter.OnTimeSelectListener() {
			@Override
			public void onSelectListener(TeacherSlotsModel slot, boolean isAdd) {
				// current, first and last are only set when something is already selected; each
				// branch handles the empty case on its own.
				TeacherSlotsModel current=null, firstSoltModel=null, endSoltModel=null;
				int listSize = selectTimes.size();
				if (selectTimes.size() > 0) {
					current = slot;
					firstSoltModel = selectTimes.get(0);
					endSoltModel = selectTimes.get(listSize - 1);
				}

				if (isAdd) {
					if (selectTimes.size() == 0){
						selectTimes.add(slot);
					}
					else if (current.bespekday.equals(firstSoltModel.bespekday) &&  current.setid == firstSoltModel.setid) {
						// Tapping either end of the run again changes nothing.
						if (current.sort == firstSoltModel.sort || current.sort == endSoltModel.sort) return;
						// A slot strictly inside the run is marked checked again and kept; with
						// sorts 3 to 6 selected, tapping 4 leaves the run unchanged after sorting.
						if (firstSoltModel.sort < current.sort && endSoltModel.sort > current.sort) {
							current.checked = true;
							if(!selectTimes.contains(current)) selectTimes.add(current);
							Collections.sort(selectTimes, new Comparator<TeacherSlotsModel>() {
								@Override
								public int compare(TeacherSlotsModel o1, TeacherSlotsModel o2) {
									return o1.sort - o2.sort;
								}
							});
							LogUtil.i("", selectTimes.toString());
							return;
						}
						// Only a neighbour of one end may extend the run: with sorts 3 and 4
						// selected, tapping 5 gives i=2 and j=1, so it is added, while tapping 7
						// gives i=4 and j=3, so it is refused.
						int i = Math.abs(firstSoltModel.sort - current.sort);
						int j = Math.abs(endSoltModel.sort - current.sort);
						if (i != 1 && j != 1) {
							current.checked = false;
							adapter.notifyDataSetChanged();
							Toast.makeText(getActivity(), "针对一个咨询问题您只能选择一个连续的时长，所以目前时段不可再选。你可以选择取消上一时段后再选择本时段，或者保留上一时段，不再选择本时段。", Toast.LENGTH_SHORT).show();
							return;
						}
						current.checked = true;
						selectTimes.add(current);
						Collections.sort(selectTimes, new Comparator<TeacherSlotsModel>() {
							@Override
							public int compare(TeacherSlotsModel o1, TeacherSlotsModel o2) {
								return o1.sort - o2.sort;
							}
						});
						LogUtil.i("", selectTimes.toString());
					} else {
						current.checked = false;
						adapter.notifyDataSetChanged();
						Toast.makeText(getActivity(), "针对一个咨询问题您只能选择一个连续的时长，您已经选择了" +
								firstSoltModel.name + " - " + endSoltModel.name
								+ "的时段，所以目前时段不可再选。你可以选择取消上一时段后再选择本时段，或者保留上一时段，不再选择本时段。", Toast.LENGTH_SHORT).show();
					}
				} else {
					// Removal is allowed only at an end, which keeps the run contiguous: with 3, 4
					// and 5 selected, unchecking 3 or 5 removes it, while unchecking 4 re-checks
					// it and refreshes the list.
					if (current == null || firstSoltModel == null || endSoltModel == null) return;
					if (current.sort == firstSoltModel.sort || current.sort == endSoltModel.sort) {
						selectTimes.remove(current);
					} else {
						current.checked = true;
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
		listView = (ListView) view.findViewById(R.id.listview);
		listView.setAdapter(adapter);
		TextView cancelBtn = (TextView) view.findViewById(R.id.tv_cancel);
		TextView okBtn = (TextView) view.findViewById(R.id.tv_ok);
		cancelBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);

		getDialog().setCancelable(false);
		
		getDialog().setCanceledOnTouchOutside(false);
		
		getDialog().setCanceledOnTouchOutside(false);
		// Consuming KEYCODE_BACK keeps the back key from closing the dialog, so only the two
		// buttons end it.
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
		super.onDismiss(dialog);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			// 关闭对话框
			if(onCancleClickListener!=null){
				onCancleClickListener.onCancleClick();
			}
			Util.hideSoftInputWindow(getActivity(), v);
			dismiss();
			break;
		case R.id.tv_ok:
			if(onSubmitClickListener!=null){
				// The listener gets selectTimes in sort order, and the list is empty if nothing
				// was picked.
				onSubmitClickListener.onSubmitClick(selectTimes);
			}
			dismiss();			
			break;
		default:
			break;
		}
	}
	
	public interface OnSubmitClickListener {
        void onSubmitClick(List<TeacherSlotsModel> slots);
	}
	
	public interface OnCancleClickListener {
        void onCancleClick();
	}
}
