/*
 * Lists a teacher's bookable time slots as check boxes in a dialog, one row per slot showing its
 * day and time range. Toggling a box reports the slot and its new state to the
 * OnTimeSelectListener, if one is set. Each box's starting state comes from the slot's checked
 * flag.
 */
package com.cms.common.widget.fragmentdialog.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.consult.TeacherSlotsModel;

import java.util.List;

/**
 * Dialog的适配器
 */
public class DialogTeacherSlotsAdapter extends BaseAdapter<TeacherSlotsModel, DialogTeacherSlotsAdapter.Holder> {

	public DialogTeacherSlotsAdapter(Context context, List<TeacherSlotsModel> list) {
		super(context, list);
	}

	@Override
	protected View getView(int position) {
		Holder holder = new Holder();
		View convertView = mInflater.inflate(R.layout.dialog_teacherslots_adapter_item, null);
		holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
		holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	protected void fillView(Holder holder, final TeacherSlotsModel info, int position) {
		// The listener is attached before the setChecked call below, so setChecked invokes it
		// whenever it changes the box's state; binding a slot with checked true into an unchecked
		// box reports (info, true).
		holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				if (onTimeSelectListener != null) {
					onTimeSelectListener.onSelectListener(info, isChecked);
				}
			}
		});
		if (info.checked) {
			holder.cb.setChecked(true);
		} else {
			holder.cb.setChecked(false);
		}
		// Joins the day, start and end strings with the day and range characters, e.g. 12, 09:00
		// and 10:00 give 12日09:00至10:00.
		holder.tv_time.setText(info.bespekday + "日" + info.StartTimeStr + "至" + info.EndTimeStr);
	}

	class Holder {
		CheckBox cb;
		TextView tv_time;
	}

	public interface OnTimeSelectListener {
		void onSelectListener(TeacherSlotsModel info, boolean isCheck);
	}

	OnTimeSelectListener onTimeSelectListener;

	public void setOnTimeSelectListener(OnTimeSelectListener onTimeSelectListener) {
		this.onTimeSelectListener = onTimeSelectListener;
	}

}
