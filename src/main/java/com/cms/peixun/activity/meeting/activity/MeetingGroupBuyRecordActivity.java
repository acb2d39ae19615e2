/*
 * Shows one meeting sign-up record, either a group-buy registration or a food-and-lodging booking,
 * and lets the user apply for a refund on it. The intent supplies the meeting id, the sale record
 * id and the mode flag, and they decide which JSON endpoint is called. The network callback fills
 * the shared entity fields (meeting info, offline info, sale record, participants), normalises
 * them, and then calls the matching view builder. The refund dialog reads those same fields, so it
 * does nothing until a response has been parsed. A successful refund submission calls initData
 * again to reload the record.
 */
package com.cms.peixun.activity.meeting.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.base.widget.fragmentdialog.DialogAlertDialog;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.activity.meeting.adapter.MeetingJoinUserAdapter;
import com.cms.peixun.activity.meeting.dialog.DialogMeetingReturnPremium;
import com.cms.peixun.bean.meeting.DialogReturnPremiumParams;
import com.cms.peixun.bean.meeting.PlatformMeetingBoard;
import com.cms.peixun.bean.meeting.PlatformMeetingBoardShow;
import com.cms.peixun.bean.meeting.PlatformMeetingEntity;
import com.cms.peixun.bean.meeting.PlatformMeetingRefund;
import com.cms.peixun.bean.meeting.PlatformMeetingSaleRecord;
import com.cms.peixun.bean.meeting.PlatformMeetingUnderLineEntity;
import com.cms.peixun.bean.meeting.PlatformMeetingUsersEntity;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.LogUtil;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Runs in one of two modes fixed at launch by the "isBoard" extra; the other class members
 * describe the layout sections and the parsed server data.
 */
public class MeetingGroupBuyRecordActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Log tag passed to LogUtil when a response body is dumped.
     */
    String TAG = "MeetingGroupBuyRecordActivity";
    Context context = this;
    /**
     * Meeting id from the intent; 0 means it was absent, and initData then loads nothing.
     */
    long meetingId;

    Util utils = new Util();
    /**
     * Sale record id from the intent; like meetingId, 0 stops loading.
     */
    int saleRecordId;

    TextView tv_title;
    ImageView iv_back;
    TextView tv_createtime;
    /**
     * Sale record parsed from the response; it stays null until a request succeeds, and the refund
     * click handler checks for that.
     */
    PlatformMeetingSaleRecord saleRecord;

    // 拼团
    LinearLayout ll_group;
    TextView tv_group_money;
    TextView tv_group_time;
    /**
     * Meeting-level info; its OnlineRefundEndTime is the refund deadline for online group-buy
     * records.
     */
    PlatformMeetingEntity platformMeetingInfo;
    /**
     * Offline meeting info; it supplies the refund deadline for type-2 records and in board mode.
     */
    PlatformMeetingUnderLineEntity underLineInfo;
    PlatformMeetingRefund refundInfo;
    /**
     * Participants shown in listview_user; each Avatar is rewritten to a thumbnail path before
     * display.
     */
    List<PlatformMeetingUsersEntity> clubMeetingUsers;
    TextView tv_return_premium;

    // 食宿
    LinearLayout ll_board;
    TextView tv_salesmoney;
    List<PlatformMeetingBoardShow> platformMeetingBoardShowList;
    List<PlatformMeetingBoard> boardList;
    /**
     * True when the record is a food/lodging booking rather than a group-buy registration; it
     * selects the endpoints for loading and for refunds.
     */
    boolean isBoard = false;
    /**
     * Set while scanning board items when any item has type 1; it decides whether the food section
     * is shown.
     */
    boolean isFood = false;
    /**
     * Set while scanning board items when any item has type 2; it decides whether the lodging
     * section is shown.
     */
    boolean isHome = false;
    /**
     * Index of the date whose board items are listed; it is never changed here, so the first date
     * is always used.
     */
    int selectIndex = 0;
    ListView listview_user;
    MeetingJoinUserAdapter userAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_group_buy_record);

        // A missing extra yields 0 for both ids, and initData treats that as nothing to load.
        meetingId = getIntent().getLongExtra("meetingId", 0);
        saleRecordId = getIntent().getIntExtra("saleRecordId", 0);
        isBoard = getIntent().getBooleanExtra("isBoard", false);
        // Views must be bound before initData, because initData toggles ll_group and ll_board
        // straight away.
        initView();
        initData();
    }

    private void initView() {

        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        // The caller's title overrides the layout's title only when it is non-empty.
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        }
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_createtime = (TextView) findViewById(R.id.tv_createtime);
        getIntent().getStringExtra("createTime");

        ll_group = (LinearLayout) findViewById(R.id.ll_group);
        ll_board = (LinearLayout) findViewById(R.id.ll_board);
        tv_salesmoney = (TextView) findViewById(R.id.tv_salesmoney);

        tv_return_premium = (TextView) findViewById(R.id.tv_return_premium);
        // The refund button picks a deadline, compares it with the current time, and opens either
        // the reason form or a notice that the deadline has passed.
        tv_return_premium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogReturnPremiumParams dialogReturnPremiumParams = new DialogReturnPremiumParams();
                String endTime = "";
                // Bail out until a response has been parsed; offline and board records also need
                // underLineInfo, because their deadline comes from it.
                if (saleRecord == null || ((saleRecord.getType() == 2 || isBoard) && underLineInfo == null)) {
                    return;
                }
                // Type 2 or board mode takes the offline refund deadline; anything else takes the
                // meeting's online deadline.
                if (saleRecord.getType() == 2 || isBoard) {
                    endTime = underLineInfo.getRefundEndTimeStr();
                } else {
                    endTime = platformMeetingInfo.OnlineRefundEndTime;
                }

                // The current time is formatted as "yyyy-MM-dd HH:mm:ss" so it can be compared as
                // a string with the deadline string through Util.compareTimeSecond.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String nowTime = formatter.format(new Date());
                // When the comparison returns true, the dialog is configured with an input field
                // and options for the refund reason.
                if (utils.compareTimeSecond(nowTime, endTime)) {

                    dialogReturnPremiumParams.title = "申请退费";
                    dialogReturnPremiumParams.content = "请填写申请退费理由";
                    dialogReturnPremiumParams.isAllow = true;
                    dialogReturnPremiumParams.showModal = true;
                    dialogReturnPremiumParams.isshowinput = true;
                    dialogReturnPremiumParams.isShowtextarea = false;
                    dialogReturnPremiumParams.isshowOptins = true;
                } else {
                    // Otherwise the same dialog only shows the past-deadline message, with no
                    // input configured.
                    dialogReturnPremiumParams.title = "操作提示";
                    dialogReturnPremiumParams.content = "您申请退费的时间已超过退费截止时间，不能申请退费了！";
                    dialogReturnPremiumParams.isAllow = true;
                    dialogReturnPremiumParams.showModal = true;
                }
                // The reason typed in the dialog is passed to returnPreminu, which sends the
                // refund request.
                DialogMeetingReturnPremium.getInstance(dialogReturnPremiumParams, meetingId, new DialogMeetingReturnPremium.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick(String input) {
                        returnPreminu(input);//申请退款
                    }
                }).show(getSupportFragmentManager(), "inputCatering");
            }
        });
    }

    /**
     * Requests the record only when both intent ids are non-zero; the mode flag chooses the
     * visible section and the endpoint. It is also the reload path after a successful refund.
     */
    private void initData() {

        if (meetingId == 0 || saleRecordId == 0) {
            return;
        }

        if (isBoard) {
            ll_group.setVisibility(View.GONE);
            ll_board.setVisibility(View.VISIBLE);
            getBoardInfo();
        } else {
            ll_group.setVisibility(View.VISIBLE);
            ll_board.setVisibility(View.GONE);
            getGroupBuyInfo();
        }
    }

    //获取会议食宿详情
    private void getBoardInfo() {
        // The meeting id goes in the URL path, while the sale record id is sent as a POST
        // parameter.
        String url = "/PlatformMeeting/GetGroupBuyBoardInfoJson/" + meetingId;
        NetManager netManager = new NetManager(context);
        HashMap<String, String> paramsmap = new HashMap<>();
        paramsmap.put("saleRecordId", "" + saleRecordId);
        netManager.post("", url, paramsmap, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject obj = JSON.parseObject(response.body());
                    // PlatformMeetingInfo, BoardListShow, BoardList, PlatformMeetingUsers and
                    // SaleRecord are dereferenced without null checks, so a missing key throws,
                    // lands in the catch, and leaves the screen unfilled.
                    platformMeetingInfo = JSONObject.parseObject(obj.getJSONObject("PlatformMeetingInfo").toJSONString(), PlatformMeetingEntity.class);

                    // UnderLineInfo and RefundInfo are optional in this response, so they are
                    // parsed only when present.
                    if (obj.getJSONObject("UnderLineInfo") != null) {
                        underLineInfo = JSONObject.parseObject(obj.getJSONObject("UnderLineInfo").toJSONString(), PlatformMeetingUnderLineEntity.class);
                    }
                    platformMeetingBoardShowList = JSONObject.parseArray(obj.getJSONArray("BoardListShow").toJSONString(), PlatformMeetingBoardShow.class);
                    boardList = JSONObject.parseArray(obj.getJSONArray("BoardList").toJSONString(), PlatformMeetingBoard.class);

                    clubMeetingUsers = JSONObject.parseArray(obj.getJSONArray("PlatformMeetingUsers").toJSONString(), PlatformMeetingUsersEntity.class);

                    saleRecord = JSONObject.parseObject(obj.getJSONObject("SaleRecord").toJSONString(), PlatformMeetingSaleRecord.class);
                    if (obj.getJSONObject("RefundInfo") != null) {
                        refundInfo = JSONObject.parseObject(obj.getJSONObject("RefundInfo").toJSONString(), PlatformMeetingRefund.class);
                    }
                    // Marks the first date as active and clears every item's selection. It also
                    // records which board types exist: for items of types [1, 2, 1], both isFood
                    // and isHome end up true.
                    if (platformMeetingBoardShowList != null && platformMeetingBoardShowList.size() > 0) {
                        for (int i = 0; i < platformMeetingBoardShowList.size(); i++) {
                            final PlatformMeetingBoardShow item = platformMeetingBoardShowList.get(i);
                            if (i == 0) {
                                platformMeetingBoardShowList.get(i).isactive = true;
                            } else {
                                platformMeetingBoardShowList.get(i).isactive = false;
                            }
                            for (int j = 0; j < item.getBoardList().size(); j++) {
                                PlatformMeetingBoard boardItem = item.getBoardList().get(j);
                                boardItem.isselect = false;
                                if (boardItem.getType() == 2 && !isHome) {
                                    isHome = true;
                                } else if (boardItem.getType() == 1 && !isFood) {
                                    isFood = true;
                                }
                            }

                        }
                    }

                    // Gives users with no avatar a default path built from Sex, then appends the
                    // thumbnail suffix to every avatar. For example, an empty avatar with Sex 1
                    // becomes "/images/avatar/1.png.60.png", and "/a/b.jpg" becomes
                    // "/a/b.jpg.60.png".
                    for (int i = 0; i < clubMeetingUsers.size(); i++) {
                        PlatformMeetingUsersEntity item = clubMeetingUsers.get(i);
                        String avatar = item.Avatar;
                        if (TextUtils.isEmpty(avatar)) {
                            avatar = "/images/avatar/" + item.Sex + ".png";
                        }
                        item.Avatar = avatar + ".60.png";

                    }
                    // Runs inside the callback after all the fields and flags are set, because
                    // parseBoardView reads them directly.
                    parseBoardView();

                    LogUtil.d(TAG, obj.toJSONString());

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Fills the board section from the fields parsed by getBoardInfo: the amount, the sign-up
     * time, a strip of dates, the food and lodging item lists, and the participant list.
     */
    private void parseBoardView() {
        ll_group.setVisibility(View.GONE);
        ll_board.setVisibility(View.VISIBLE);

        // saleRecord must already be set here; the amount is formatted with Util.getDecimal2.
        tv_salesmoney.setText(utils.getDecimal2(saleRecord.getSaleMoney()));

        String timeStr = utils.formatTimeToSeconds(saleRecord.getCreateTime(), true);
        tv_createtime.setText("报名时间： " + timeStr);

        LinearLayout ll_time = (LinearLayout) findViewById(R.id.ll_board_time);
        // Adds one TextView per date. The first date is red, matching the isactive flag set on
        // index 0, and the rest are gray.
        if (platformMeetingBoardShowList != null && platformMeetingBoardShowList.size() > 0) {
            for (int i = 0; i < platformMeetingBoardShowList.size(); i++) {
                TextView tv_item = new TextView(context);
                tv_item.setText(platformMeetingBoardShowList.get(i).getDateString());
                if (i == 0) {
                    tv_item.setTextColor(getResources().getColor(R.color.red));
                } else {
                    tv_item.setTextColor(getResources().getColor(R.color.gray));
                }
                ll_time.addView(tv_item);

            }
        }

        LinearLayout ll_food = (LinearLayout) findViewById(R.id.ll_food);
        LinearLayout ll_home = (LinearLayout) findViewById(R.id.ll_home);
        LinearLayout ll_food_content = (LinearLayout) findViewById(R.id.ll_food_content);
        LinearLayout ll_home_content = (LinearLayout) findViewById(R.id.ll_home_content);
        listview_user = (ListView) findViewById(R.id.listview_user);


        userAdapter = new MeetingJoinUserAdapter(context, clubMeetingUsers);
        listview_user.setAdapter(userAdapter);

        // The food section lists only type-1 items of the date at selectIndex, each shown as
        // "name:amount元"; without any type-1 item the whole section is hidden.
        if (isFood) {
            ll_food.setVisibility(View.VISIBLE);
            if (platformMeetingBoardShowList != null && platformMeetingBoardShowList.size() > 0) {
                List<PlatformMeetingBoard> list = platformMeetingBoardShowList.get(selectIndex).getBoardList();
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getType() == 1) {
                            TextView tv_item = new TextView(context);
                            tv_item.setText(list.get(i).getName() + ":" + utils.getDecimal2(list.get(i).getMoney()) + "元");
                            ll_food_content.addView(tv_item);
                        }
                    }
                }

            }
        } else {
            ll_food.setVisibility(View.GONE);
        }

        // The same listing for lodging, restricted to type-2 items.
        if (isHome) {
            ll_home.setVisibility(View.VISIBLE);
            if (platformMeetingBoardShowList != null && platformMeetingBoardShowList.size() > 0) {
                List<PlatformMeetingBoard> list = platformMeetingBoardShowList.get(selectIndex).getBoardList();
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getType() == 2) {
                            TextView tv_item = new TextView(context);
                            tv_item.setText(list.get(i).getName() + ":" + utils.getDecimal2(list.get(i).getMoney()) + "元");
                            ll_home_content.addView(tv_item);
                        }
                    }
                }

            }

        } else {
            ll_home.setVisibility(View.GONE);

        }


    }

    //获取拼团详情
    private void getGroupBuyInfo() {
        NetManager netManager = new NetManager(context);
        HashMap<String, String> paramsmap = new HashMap<>();
        paramsmap.put("id", "" + meetingId);
        paramsmap.put("saleRecordId", "" + saleRecordId);

        netManager.get("", "/PlatformMeeting/GetGroupBuyInfoJson", paramsmap, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject obj = JSON.parseObject(response.body());

                    // Fields are parsed only when Result is positive; otherwise the response is
                    // just logged and the views are left as they are.
                    int result = obj.getIntValue("Result");
                    if (result > 0) {
                        platformMeetingInfo = JSONObject.parseObject(obj.getJSONObject("PlatformMeetingInfo").toJSONString(), PlatformMeetingEntity.class);
                        // Unlike the board response, UnderLineInfo is required here, because its
                        // board list is iterated straight afterwards.
                        underLineInfo = JSONObject.parseObject(obj.getJSONObject("UnderLineInfo").toJSONString(), PlatformMeetingUnderLineEntity.class);
                        clubMeetingUsers = JSONObject.parseArray(obj.getJSONArray("PlatformMeetingUsers").toJSONString(), PlatformMeetingUsersEntity.class);
                        saleRecord = JSONObject.parseObject(obj.getJSONObject("SaleRecord").toJSONString(), PlatformMeetingSaleRecord.class);
                        if (obj.getJSONObject("RefundInfo") != null) {
                            refundInfo = JSONObject.parseObject(obj.getJSONObject("RefundInfo").toJSONString(), PlatformMeetingRefund.class);
                        }

                        // Resets the offline info's board selection state in the same way as board
                        // mode: the first date is active and no item is selected.
                        if (underLineInfo.getBoardListShow() != null && underLineInfo.getBoardListShow().size() > 0) {
                            for (int i = 0; i < underLineInfo.getBoardListShow().size(); i++) {
                                PlatformMeetingBoardShow item = underLineInfo.getBoardListShow().get(i);
                                if (i == 0) {
                                    underLineInfo.getBoardListShow().get(i).isactive = true;
                                } else {
                                    underLineInfo.getBoardListShow().get(i).isactive = false;
                                }
                                for (int j = 0; j < item.getBoardList().size(); j++) {
                                    underLineInfo.getBoardListShow().get(i).getBoardList().get(j).isselect = false;
                                }

                            }
                        }

                        // Same avatar normalisation as in getBoardInfo, so both modes pass the
                        // same avatar format to MeetingJoinUserAdapter.
                        for (int i = 0; i < clubMeetingUsers.size(); i++) {
                            PlatformMeetingUsersEntity item = clubMeetingUsers.get(i);
                            String avatar = item.Avatar;
                            if (TextUtils.isEmpty(avatar)) {
                                avatar = "/images/avatar/" + item.Sex + ".png";
                            }
                            item.Avatar = avatar + ".60.png";

                        }

                        // Called only on the success branch, after every field has been populated.
                        parseGroupView();
                    }
                    LogUtil.d(TAG, obj.toJSONString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Fills the group-buy section. The sale type picks the label and the deadline source: 2 reads
     * the offline info, 1 reads the meeting info, and any other type leaves the amount and time
     * text unchanged.
     */
    private void parseGroupView() {

        tv_group_money = (TextView) findViewById(R.id.tv_group_money);
        tv_group_time = (TextView) findViewById(R.id.tv_group_time);

        tv_salesmoney.setText(utils.getDecimal2(saleRecord.getSaleMoney()));

        // Paid offline meetings show the amount in red through an HTML font tag; meetings with
        // IsCharge other than 1 show "免费".
        if (saleRecord.getType() == 2) {
            if (platformMeetingInfo.IsCharge == 1) {
                String money = "现场会议： <font color='#FF0000'>¥" + utils.getDecimal2(underLineInfo.getMoney()) + "元";
                tv_group_money.setText(Html.fromHtml(money));
            } else {
                tv_group_money.setText("免费");
            }

            // Offline records show the refund deadline first and then the join-and-confirm
            // deadline, both taken from underLineInfo.
            tv_group_time.setText("退费截止时间：" + underLineInfo.getRefundEndTimeStr() + " | 报名截止时间：" + underLineInfo.getJoinAndConfirmEndTimeStr());
        } else if (saleRecord.getType() == 1) {
            if (platformMeetingInfo.IsCharge == 1) {
                String money = "线上会议： <font color='#FF0000'>¥" + utils.getDecimal2(underLineInfo.getMoney()) + "元";
                tv_group_money.setText(Html.fromHtml(money));
            } else {
                tv_group_money.setText("免费");
            }
            // Online records show the join deadline first and then the refund deadline, both taken
            // from the meeting info.
            tv_group_time.setText("报名截止时间：" + platformMeetingInfo.JoinEndTime + " | 退费截止时间：" + platformMeetingInfo.OnlineRefundEndTime);
        }

        TextView tv_group_join_user_num = (TextView) findViewById(R.id.tv_group_join_user_num);
        // The participant count shown is the size of the parsed list, for example "共3人" for three
        // users.
        tv_group_join_user_num.setText("共" + clubMeetingUsers.size() + "人");

        String timeStr = utils.formatTimeToSeconds(saleRecord.getCreateTime(), true);
        tv_createtime.setText("报名时间： " + timeStr);

        listview_user = (ListView) findViewById(R.id.listview_user);


        userAdapter = new MeetingJoinUserAdapter(context, clubMeetingUsers);
        listview_user.setAdapter(userAdapter);
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Submits a refund for the loaded sale record. Board mode uses its own endpoint, and the
     * amount sent is the record's full sale money.
     */
    private void returnPreminu(String reason) {

        String url = "/PlatformMeeting/ApplyRefundJson";
        if (isBoard) {
            url = "/PlatformMeeting/ApplyBoardRefundJson";
        }

        NetManager netManager = new NetManager(context);
        HashMap<String, String> paramsmap = new HashMap<>();
        paramsmap.put("platformMeetingId", "" + meetingId);
        // The id sent comes from the parsed record, not from the intent extra.
        paramsmap.put("saleRecordId", "" + saleRecord.getSaleRecordId());
        paramsmap.put("money", "" + saleRecord.getSaleMoney());
        paramsmap.put("reason", "" + reason);

        netManager.post("", url, paramsmap, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LogUtil.d("", response.body());

                JSONObject obj = JSON.parseObject(response.body());

                obj.getString("msg");
                int result = obj.getInteger("Result");
                // Only Result 1 counts as accepted; any other value is ignored without feedback.
                if (result == 1) {
                    DialogAlertDialog.getInstance("申请退费", "您的退费申请已提交，请等待审核！审核成功后，费用将退回到原付款账户。",
                                    new DialogAlertDialog.OnSubmitClickListener() {
                                        @Override
                                        public void onSubmitClick() {
                                            // Confirming the dialog reloads the record by running
                                            // the load path again.
                                            initData();
                                        }
                                    })
                            .show(getSupportFragmentManager(), "");
                }

            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);

            }
        });
    }
}
