/*
 * Lets the user build and edit a list of daily service time ranges, then return them to the
 * calling screen. The list arrives in the intent extras as JSON. Each range is kept twice, in two
 * lists that share the same index order: once as a display string in slotStrs and once as a
 * TeacherSlotsModel in minutes since midnight in slots. The add icon and a tap on a row open the
 * range dialog. That dialog asks the handler to open an hour-minute picker, which writes into the
 * shared start and end fields. On submit, the range is validated and then added or replaced, and
 * confirm returns both lists as JSON.
 */
package com.cms.peixun.modules.consult.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.cms.base.widget.fragmentdialog.DialogSelectStartDateAndEndDate;
import com.cms.base.widget.fragmentdialog.DialogSelectTimeHM;
import com.cms.common.widget.NoScrollListView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.consult.ConsultConfigEntity;
import com.cms.peixun.bean.consult.TeacherSlotDayModel;
import com.cms.peixun.bean.consult.TeacherSlotsModel;
import com.cms.peixun.common.utils.LogUtil;
import com.cms.peixun.modules.consult.adapter.SetTimeIntervalAdapter;
import com.cms.peixun.widget.TitleBarView;

import java.util.ArrayList;
import java.util.List;

public class ConsultSetTimeIntervalActivity extends BaseFragmentActivity implements View.OnClickListener {

    Context context = this;
    SetTimeIntervalAdapter adapter;
    NoScrollListView listview;
    ImageView iv_add;
    Button btn_confirm;
    TitleBarView titleBarView;
    LinearLayout rootview;

    /**
     * Display strings of the form HH:mm-HH:mm followed by a pricing-period count. The adapter
     * shows them, and each one must stay at the same index as its model in slots.
     */
    List<String> slotStrs = new ArrayList<String>();

    String title = "";
    List<TeacherSlotDayModel> slotLists = new ArrayList<>();
    /**
     * Ranges in minutes since midnight, used for overlap checks and returned on confirm. Row
     * positions from the adapter index into this list directly.
     */
    List<TeacherSlotsModel> slots = new ArrayList<>();
    /**
     * Stays null unless the intent carries a non-empty config. The period count in the submit
     * handler divides by its Slots plus Spaces, so a null config throws there and the submit is
     * silently dropped by the catch.
     */
    ConsultConfigEntity consultConfig = null;
    /**
     * Not changed here; it is only echoed back in the result so the caller can tell which item was
     * edited.
     */
    int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consult_set_time_interval);

        // Each JSON extra is parsed only when present and non-empty; otherwise the field keeps its
        // empty list or null default.
        title = getIntent().getStringExtra("title");
        String slotStrsStr = getIntent().getStringExtra("slotStrs");
        if(!TextUtils.isEmpty(slotStrsStr)){
            slotStrs = JSON.parseArray(slotStrsStr,String.class);
        }
        String slotListsStr = getIntent().getStringExtra("slotLists");
        if(!TextUtils.isEmpty(slotListsStr)){
            slotLists = JSON.parseArray(slotListsStr,TeacherSlotDayModel.class);
        }
        String slotsStr = getIntent().getStringExtra("slots");
        if(!TextUtils.isEmpty(slotsStr)){
            slots = JSON.parseArray(slotsStr,TeacherSlotsModel.class);
        }
        String consultConfigStr = getIntent().getStringExtra("consultConfig");
        if(!TextUtils.isEmpty(consultConfigStr)){
            consultConfig = JSON.parseObject(consultConfigStr,ConsultConfigEntity.class);
        }
        index = getIntent().getIntExtra("index",0);
        initView();
    }

    private void initView() {
        rootview = (LinearLayout) findViewById(R.id.rootview);
        listview = (NoScrollListView) findViewById(R.id.listview);
        titleBarView = (TitleBarView)findViewById(R.id.title_bar);
        titleBarView.setTitle(title + "服务时间设定");
        adapter = new SetTimeIntervalAdapter(context,slotStrs);
        adapter.setOnItemClickListener(new SetTimeIntervalAdapter.OnItemClickListener() {

            @Override
            public void onClick(final String slot,final int position) {
                // Passes the tapped row's string and position so the dialog edits that entry
                // instead of appending.
                showSelectDateDailog(slot,position);
            }
        });
        adapter.setOnDeleteListener(new SetTimeIntervalAdapter.OnDeleteListener() {
            @Override
            public void onDelete(String slotStr) {
                try {
                    // List.remove(Object) drops only the first equal string, so if two rows are
                    // identical only one display entry goes.
                    if(slotStrs.contains(slotStr)){
                        slotStrs.remove(slotStr);
                        // The adapter is rebuilt from slotStrs so that row positions match list
                        // indexes again after the removal.
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        adapter.addAll(slotStrs);
                        adapter.notifyDataSetChanged();
                        if(slots.size() > 0){
                            for (int i = 0; i < slots.size(); i++) {
                                TeacherSlotsModel slotsModel = slots.get(i);
                                // Assumes the string starts with an 11-character HH:mm-HH:mm
                                // prefix; for example, "09:00-10:30（…" gives start 540 and end
                                // 630. Any other shape throws and is swallowed by the catch below.
                                String[] strs = slotStr.substring(0,11).split("-");
                                String[] startTimes = strs[0].split(":");
                                String[] endTimes = strs[1].split(":");
                                int startTime = Integer.parseInt(startTimes[0]) * 60 + Integer.parseInt( startTimes[1]);
                                int endTime = Integer.parseInt(endTimes[0]) * 60 + Integer.parseInt( endTimes[1]);
                                // The matching model is found by comparing minute values, not by
                                // position.
                                if(slotsModel.StartTime == startTime&&slotsModel.EndTime == endTime){
                                    slots.remove(slotsModel);
                                }
                            }
                            LogUtil.i("","");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        listview.setAdapter(adapter);
        iv_add = (ImageView) findViewById(R.id.iv_add);
        iv_add.setOnClickListener(this);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(this);
    }

    /**
     * Shared between the picker callback and the range dialog's submit handler. The picker writes
     * them, submit reads them, and a successful submit resets them.
     */
    String startTimeHour = "07",startTimeMinute = "00",endTimeHour = "07", endTimeMinute = "00";
    /**
     * Position 0 edits the start time and 1 edits the end time. Besides storing the values, it
     * pushes them into the open range dialog so its display follows the choice.
     */
    private void showSelectHM(int position){
        DialogSelectTimeHM
                .getInstance(position, new DialogSelectTimeHM.OnSubmitClickListener() {
                    public void onSubmitClick(int position, String hm, String minute) {
                        if(position == 0){
                            startTimeHour = hm;
                            startTimeMinute = minute;
                            if(startDateAndEndDateDialog != null)
                                startDateAndEndDateDialog.setStartTime(startTimeHour,startTimeMinute);
                        }else if(position == 1){
                            endTimeHour = hm;
                            endTimeMinute = minute;
                            if(startDateAndEndDateDialog != null)
                                startDateAndEndDateDialog.setEndTime(endTimeHour,endTimeMinute);
                        }
                    }
                }).show(getSupportFragmentManager(), "");
    }

    DialogSelectStartDateAndEndDate startDateAndEndDateDialog;
    /**
     * Append mode: a null slot makes the submit handler add a new range.
     */
    private void showSelectDateDailog() {
        showSelectDateDailog(null,0);
    }

    /**
     * The dialog opens with the current shared field values, not with the times of the slot being
     * edited.
     */
    private void showSelectDateDailog(final String slot, final int position) {

        startDateAndEndDateDialog = DialogSelectStartDateAndEndDate
                .getInstance(startTimeHour,startTimeMinute,endTimeHour,endTimeMinute, new DialogSelectStartDateAndEndDate.OnSubmitClickListener() {
                    public void onSubmitClick() {
                        try {
                            // Converts both times to minutes since midnight, so 07:30 becomes 450.
                            int startTime = Integer.parseInt(startTimeHour) * 60 + Integer.parseInt( startTimeMinute);
                            int endTime = Integer.parseInt(endTimeHour) * 60 + Integer.parseInt( endTimeMinute);
                            if(startTime > endTime){
                                Toast.makeText(context,"结束时间要大于开始时间!",Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // A range of zero length is rejected separately from a reversed one,
                            // each with its own toast.
                            if(startTime == endTime){
                                Toast.makeText(context,"开始时间不能等于结束时间!",Toast.LENGTH_SHORT).show();
                                return;
                            }
                            boolean isOK = true;
                            // An empty slot means a new range. It is checked against every
                            // existing range and then appended to both lists.
                            if(TextUtils.isEmpty(slot)){
                                for (int i = 0; i < slots.size(); i++) {
                                    TeacherSlotsModel slotsModel = slots.get(i);
                                    // Ranges are half-open. Against an existing 540–600, a new
                                    // 570–630 overlaps by its start, 500–560 overlaps by its end,
                                    // and 500–660 covers it. A range of 600–660 that only touches
                                    // the end passes.
                                    if ((startTime >= slotsModel.StartTime&&startTime < slotsModel.EndTime )
                                            || (endTime > slotsModel.StartTime && endTime <= slotsModel.EndTime)
                                            || (startTime < slotsModel.StartTime && endTime > slotsModel.EndTime)){
                                        isOK = false;
                                        continue;
                                    }
                                }
                                if(!isOK){
                                    Toast.makeText(context,"时间段不能重叠!",Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                String startTimeStr = startTimeHour + ":" + startTimeMinute;
                                String endTimeStr = endTimeHour + ":" + endTimeMinute;
                                // The count uses integer division; for example, 90 minutes with
                                // Slots 30 and Spaces 15 gives 90 / 45 = 2, and any remainder is
                                // dropped.
                                String dateStr = startTimeStr + "-" + endTimeStr + "（共计" + ((endTime - startTime) / (consultConfig.Slots + consultConfig.Spaces)) + "个计价时段）";

                                // The string and the model are appended together so both lists
                                // keep the same index order.
                                slotStrs.add(dateStr);
                                TeacherSlotsModel tmpslotsModel = new TeacherSlotsModel();
                                tmpslotsModel.StartTime = startTime;
                                tmpslotsModel.EndTime = endTime;
                                tmpslotsModel.StartTimeStr = startTimeStr;
                                tmpslotsModel.EndTimeStr = endTimeStr;
                                slots.add(tmpslotsModel);
                                adapter.add(dateStr);
                                adapter.notifyDataSetChanged();
                            }else{

                                for (int i = 0; i < slots.size(); i++) {
                                    // When editing, the range's own old values at this position
                                    // are skipped, so moving a range within its own span is not
                                    // seen as an overlap.
                                    if(i != position){
                                        TeacherSlotsModel slotsModel = slots.get(i);
                                        if ((startTime >= slotsModel.StartTime&&startTime < slotsModel.EndTime )
                                                || (endTime > slotsModel.StartTime && endTime <= slotsModel.EndTime)
                                                || (startTime < slotsModel.StartTime && endTime > slotsModel.EndTime)){
                                            isOK = false;
                                            continue;
                                        }
                                    }

                                }
                                if(!isOK){
                                    Toast.makeText(context,"时间段不能重叠!",Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // The adapter is emptied and refilled from slotStrs after the set
                                // below, so the edited row shows its new text.
                                adapter.clear();
                                adapter.notifyDataSetChanged();

                                String startTimeStr = startTimeHour + ":" + startTimeMinute;
                                String endTimeStr = endTimeHour + ":" + endTimeMinute;
                                String dateStr = startTimeStr + "-" + endTimeStr + "（共计" + ((endTime - startTime) / (consultConfig.Slots + consultConfig.Spaces))+"个计价时段）";


                                // Replaces in place, which keeps the index pairing with slots; the
                                // model at the same position is changed rather than replaced.
                                slotStrs.set(position, dateStr);
                                adapter.addAll(slotStrs);

                                TeacherSlotsModel tmpslotsModel = slots.get(position);
                                tmpslotsModel.StartTime = startTime;
                                tmpslotsModel.EndTime = endTime;
                                tmpslotsModel.StartTimeStr = startTimeStr;
                                tmpslotsModel.EndTimeStr = endTimeStr;

                                adapter.notifyDataSetChanged();
                            }
                            // After a successful submit the fields reset to 00:00, so the next
                            // dialog opens at midnight rather than at the 07:00 used at first. A
                            // rejected submit returns before this and keeps the chosen times.
                            startTimeHour = "00";startTimeMinute = "00";endTimeHour = "00";endTimeMinute = "00";
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new DialogSelectStartDateAndEndDate.OnSelectTimeListener() {
                    @Override
                    public void onSelectTime(int position) {
                        // The picker request goes through the handler as message 100, carrying the
                        // 0/1 position under the key "type".
                        Message msg = Message.obtain();
                        msg.what = 100;
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", position);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                });
        startDateAndEndDateDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Message 100 is the only one handled; it opens the hour-minute picker for the position in the
     * bundle.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                Bundle bundle = msg.getData();
                int position = bundle.getInt("type");
                showSelectHM(position);
            }
        }
    };

    /**
     * Both lists are sent back as JSON strings inside a bundle under "data", with result code
     * RESULT_OK. The caller must read slots and slotStrs from that bundle rather than from
     * top-level extras.
     */
    private void bindSaveTap() {
        Intent result = new Intent();
        Bundle date = new Bundle();
        date.putString("slots",JSON.toJSONString(slots));
        date.putString("slotStrs",JSON.toJSONString(slotStrs));
        date.putInt("index",index);
        result.putExtra("data", date);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onClick(View v) {
        // The confirm button returns the result and closes the screen; the add icon opens the
        // range dialog in append mode.
        switch (v.getId()){
            case R.id.btn_confirm:
                bindSaveTap();
                break;
            case R.id.iv_add:
                showSelectDateDailog();
                break;
        }
    }
}
