/*
 * Lists the days of a teacher's schedule, each row showing a day label and one TextView per slot
 * string of that day. selectType, set through setSelectType, chooses the label for every row: 2
 * shows part of SlotDayStr plus the weekday, 1 shows "每天", and any other value shows SlotDayStr
 * unchanged. setSelectType does not refresh the list, so the caller must notify the adapter for
 * the new label to appear.
 */
package com.cms.peixun.modules.consult.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.consult.TeacherSlotDayModel;
import com.cms.peixun.common.Util;

import java.util.List;

public class SlotDayAdapter extends BaseAdapter<TeacherSlotDayModel, SlotDayAdapter.Holder> {

    /**
     * 1 每天，2 显示日期和星期，其他显示 SlotDayStr
     */
    int selectType = 0;

    public SlotDayAdapter(Context context, List<TeacherSlotDayModel> list) {
        super(context, list);
    }

    @Override
    protected View getView(int position) {
        // A fresh Holder is attached as the view tag so that fillView can be given the cached
        // child views.
        Holder holder = new Holder();
        View v = mInflater.inflate(R.layout.consult_slot_day_adapter_item, null);
        holder.tv_SlotDayStr = (TextView) v.findViewById(R.id.tv_SlotDayStr);
        holder.ll_slotItems = (LinearLayout) v.findViewById(R.id.ll_slotItems);
        v.setTag(holder);
        return v;
    }

    @Override
    protected void fillView(Holder holder, TeacherSlotDayModel info, int position) {
        try {
            if (selectType == 2) {
                // Characters at indices 5 through 9 of SlotDayStr go on the first line and the
                // weekday from Util.getWeek(SlotDay) on the second; a SlotDayStr shorter than 10
                // characters throws, and the catch below prints it.
                holder.tv_SlotDayStr.setText(info.SlotDayStr.substring(5, 10) + "\n" + Util.getWeek(info.SlotDay));
            } else if (selectType == 1) {
                holder.tv_SlotDayStr.setText("每天");
            } else {
                holder.tv_SlotDayStr.setText(info.SlotDayStr);
            }
            // Clears slot views left from any earlier fill of this row, so the slots are not added
            // a second time.
            holder.ll_slotItems.removeAllViews();
            // One TextView is added per entry in slotStrs, in list order; a null slotStrs ends up
            // in the catch.
            for (int j = 0; j < info.slotStrs.size(); j++) {
                TextView tvSlot = new TextView(mContext);
                tvSlot.setText(info.slotStrs.get(j));
                tvSlot.setTextColor(mContext.getResources().getColor(R.color.subtitle));
                holder.ll_slotItems.addView(tvSlot);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class Holder {
        TextView tv_SlotDayStr;
        LinearLayout ll_slotItems;
    }

    public void setSelectType(int selectType) {
        this.selectType = selectType;
    }

}
