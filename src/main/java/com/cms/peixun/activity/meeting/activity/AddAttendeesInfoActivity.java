/*
 * Collects attendee names and phone numbers for a meeting purchase and shows the count and total
 * price. Each attendee is an inflated row in ll_users. Rows are tagged with their current child
 * position, and those tags are renumbered after every delete. The unit Price comes from meeting
 * details, either passed as JSON in the intent or fetched from the server. Then it is multiplied
 * by the row count whenever rows change. Pay reads the typed values straight from the rows and
 * hands them to MeetingBuyActivity, and this screen closes when that purchase returns RESULT_OK.
 */
package com.cms.peixun.activity.meeting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.base.widget.fragmentdialog.DialogAlertDialog;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.meeting.MeetingBuyPersonnel;
import com.cms.peixun.bean.meeting.MeetingDetailInfo;
import com.cms.peixun.bean.meeting.PlatformMeetingBoard;
import com.cms.peixun.bean.meeting.PlatformMeetingBoardShow;
import com.cms.peixun.bean.meeting.PlatformMeetingUnderLineEntity;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.LogUtil;
import com.cms.peixun.common.utils.ParseMeetingDetailUtils;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 添加参会人员
 *
 */
public class AddAttendeesInfoActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * type, replyusers, meetingId and isBoard come from the launching intent; limitNum is read
     * only when isBoard is true and otherwise stays 0.
     */
    int type, limitNum, meetingId, replyusers;

    LinearLayout ll_users;
    ImageView iv_add,iv_back;
    TextView tv_pay, tv_numbers, tv_totalmoney, tv_rule;

    Context context = this;

    String Tag = AddAttendeesInfoActivity.class.getSimpleName();

    // 当前View的下标
    int currentIndex = 0;
    boolean isBoard;

    /**
     * Filled by addAttenddes, but deletes and pay work on the views in ll_users, not on this list.
     */
    ArrayList<MeetingBuyPersonnel> personnels = new ArrayList<>();
    MeetingDetailInfo clubMeetingInfo;
    Util utils = new Util();

    /**
     * Price is a whole-number unit amount; totalmoney is rows times Price, e.g. 3 rows at 150
     * gives 450.
     */
    int numbers, Price, totalmoney;

    PlatformMeetingUnderLineEntity underLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_attenddes_info);
        initView();
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 matches startActivityForResult in go2MeetingBuyActivity, so a completed
        // purchase also closes this screen.
        if (resultCode == RESULT_OK && requestCode == 100) {
            this.finish();
        }
    }

    private void initView() {

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_numbers = (TextView) findViewById(R.id.tv_numbers);
        tv_totalmoney = (TextView) findViewById(R.id.tv_totalmoney);

        ll_users = (LinearLayout) findViewById(R.id.ll_users);

        iv_add = (ImageView) findViewById(R.id.iv_add);
        iv_add.setOnClickListener(this);

        tv_pay = (TextView) findViewById(R.id.tv_pay);
        tv_pay.setOnClickListener(this);

        tv_rule = (TextView) findViewById(R.id.tv_rule);
        tv_rule.setOnClickListener(this);
        tv_rule.setText(Html.fromHtml("在退费截止日期之前您可以申请退费，详情请查阅  <font color='#03A9F4'>有关退费规则</font>"));

    }

    private void initData() {
        type = getIntent().getIntExtra("type", 0);
        replyusers = getIntent().getIntExtra("replyusers", 0);
        isBoard = getIntent().getBooleanExtra("isBoard", false);
        meetingId = getIntent().getIntExtra("meetingId", 0);

        // Starts with two blank attendee rows before any price is known; the labels are filled
        // only when parseDetail runs.
        addAttenddes(null);
        addAttenddes(null);

        // With meetingInfo present, the price is set at once; otherwise it waits for the network
        // reply, and the count and total labels keep their layout text until then.
        String meetingInfo = getIntent().getStringExtra("meetingInfo");
        if (!TextUtils.isEmpty(meetingInfo)) {
            clubMeetingInfo = JSON.parseObject(meetingInfo, MeetingDetailInfo.class);
            parseDetail();
        } else {
            loadMeetingDetai();
        }

        if (isBoard) {
            limitNum = getIntent().getIntExtra("limitNum", 0);
        }

    }

    /**
     * 添加与会人员
     */
    private void addAttenddes(MeetingBuyPersonnel personnel) {
        final View view = View.inflate(context, R.layout.layout_add_attenddes_info_item, null);
        // 为View设置Tag
        view.setTag(currentIndex);
        // The delete handler reads the row view's tag rather than tv_del's, because only row tags
        // are renumbered after a delete.
        TextView tv_del = (TextView) view.findViewById(R.id.tv_del);
        tv_del.setTag(currentIndex);
        tv_del.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int pos = (int) view.getTag();
                deleteAttenddes(pos);
            }
        });
        // A null argument produces an empty personnel and leaves the fields blank; a given
        // personnel pre-fills the name and phone fields.
        if (personnel == null) {
            personnel = new MeetingBuyPersonnel();
            personnel.RealName = "";
            personnel.MobilePhone = "";
        } else {
            EditText et_name = (EditText) view.findViewById(R.id.et_name);
            EditText et_phone = (EditText) view.findViewById(R.id.et_phone);
            et_name.setText(personnel.RealName);
            et_phone.setText(personnel.MobilePhone);
        }

        personnels.add(personnel);
        // 将新的view添加到主布局中
        ll_users.addView(view);
        // currentIndex equals the child count here, because deleteAttenddes resets it to the
        // count, so the next row's tag is its own position.
        currentIndex++;
    }

    /**
     * 删除与会人员
     */
    private void deleteAttenddes(int pos) {
        // Nothing to delete on an empty list.
        if (ll_users.getChildCount() < 1) {
            return;
        }
        //要删除一个view，首先遍历查找tag
        for (int i = 0; i < ll_users.getChildCount(); i++) {
            // Tags equal child positions, so the match found here is also the index passed to
            // removeViewAt.
            int index = (int) ll_users.getChildAt(i).getTag();
            if (pos == index) {
                ll_users.removeViewAt(index);
            }
        }
        // 重要的是 要给每个item 更新tag值
        currentIndex = 0;
        for (int i = 0; i < ll_users.getChildCount(); i++) {
            ll_users.getChildAt(i).setTag(currentIndex);
            // 注意：要随着View的删除 更新tag值
            currentIndex++;
        }

        // Recomputes the count and total after removal, e.g. 2 rows left at Price 150 shows 300.
        int vCount = ll_users.getChildCount();
        tv_numbers.setText("数量： " + vCount);
        totalmoney = vCount * Price;
        tv_totalmoney.setText("支付金额为： " + utils.getDecimal2(totalmoney));

    }

    private void pay() {
        // Values are taken from the EditTexts at pay time, so edits made after adding a row are
        // included.
        int count = ll_users.getChildCount();
        ArrayList<MeetingBuyPersonnel> joinUsers = new ArrayList<>();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                View view = ll_users.getChildAt(i);
                EditText et_name = (EditText) view.findViewById(R.id.et_name);
                EditText et_phone = (EditText) view.findViewById(R.id.et_phone);
                String name = et_name.getText().toString();
                String phone = et_phone.getText().toString();
                LogUtil.d(Tag, name + phone);

                // Validation stops at the first row with an empty name or phone, shows a toast and
                // starts no purchase.
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(context, "姓名不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(context, "电话不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                MeetingBuyPersonnel personnel = new MeetingBuyPersonnel();
                personnel.RealName = name;
                personnel.MobilePhone = phone;
                joinUsers.add(personnel);

            }
        }

        // With no rows nothing happens and no message is shown.
        if (count > 0) {
            if (underLine != null) {
                // The cap applies only when underLine is non-null; for example limitNum 10,
                // replyusers 8 and 2 rows gives 10 <= 10, which blocks the purchase.
                if (limitNum <= replyusers + count) {
                    Toast.makeText(context, "会议参加人数已达上限！", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            go2MeetingBuyActivity(joinUsers);
        }

    }

    private void go2MeetingBuyActivity(final ArrayList<MeetingBuyPersonnel> joinUsers) {

        Intent it = new Intent();
        it.setClass(context, MeetingBuyActivity.class);
        it.putExtra("meetingId", meetingId);
        it.putExtra("type", type);
        it.putExtra("isGroupBuy", true);
        // Passed as a parcelable list, so MeetingBuyPersonnel must implement Parcelable.
        it.putParcelableArrayListExtra("joinUsers", joinUsers);
        // Re-serialised under the same meetingInfo key that initData reads, so the buy screen gets
        // the already parsed details.
        it.putExtra("meetingInfo", JSON.toJSONString(clubMeetingInfo));
        it.putExtra("isBoard", isBoard);
        startActivityForResult(it, 100);
    }

    private void showRuleDialog() {
        DialogAlertDialog.getInstance("有关退费规则", "1、会议报名截止时间之前可以申请退费；\r\n2、退费申请之后等待审核，预计需3-5个工作日；\r\n3、退费审核通过之后，费用将退回到原付款账号；\r\n4、会议开始之后，未审批的，将视作退费。",
                new DialogAlertDialog.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick() {
                    }
                }).show(getSupportFragmentManager(), "");
    }

    // 获取会议详情
    private void loadMeetingDetai() {
        NetManager net = new NetManager(context);
        // Posts an empty parameter map to the meeting info endpoint for meetingId; the callback
        // runs parseDetail once the details arrive.
        net.post("", "/PlatformMeeting/GetPlatformMeetingInfonew/" + meetingId, new HashMap(), new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LogUtil.d(Tag, response.body());
                try {
                    JSONObject result = JSON.parseObject(response.body());
                    Log.w(Tag,result.toJSONString());
                    // Only a positive Result is treated as success; otherwise Price and the labels
                    // are left unchanged.
                    int code = result.getIntValue("Result");
                    if (code > 0) {
                        ParseMeetingDetailUtils utils = new ParseMeetingDetailUtils();
                        clubMeetingInfo = utils.parseMeetingDetail(result);

                        parseDetail();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);

            }

            @Override
            public void onFinish() {
                super.onFinish();

            }
        });
    }

    // 解析会议详情
    private void parseDetail() {
        if (clubMeetingInfo != null) {
            if (isBoard) {
                // For board purchases the price is the sum of every selected board across all
                // groups, e.g. selected boards of 100 and 50 give Price 150; with no board groups
                // Price keeps its previous value.
                if (clubMeetingInfo.getUnderLineInfo().getBoardListShow() != null && clubMeetingInfo.getUnderLineInfo().getBoardListShow().size() > 0) {
                    int moneys = 0;
                    for (int i = 0; i < clubMeetingInfo.getUnderLineInfo().getBoardListShow().size(); i++) {
                        PlatformMeetingBoardShow platformMeetingBoardShow = clubMeetingInfo.getUnderLineInfo().getBoardListShow().get(i);
                        for (int j = 0; j < platformMeetingBoardShow.getBoardList().size(); j++) {
                            PlatformMeetingBoard platformMeetingBoard = platformMeetingBoardShow.getBoardList().get(j);
                            if (platformMeetingBoard.isselect) {
                                moneys += platformMeetingBoard.getMoney();
                            }
                        }
                    }

                    Price = moneys;
                }
            } else {
                // Type 2 takes the price from the offline info; any other type uses the platform
                // meeting's ChargeAmount.
                if (type == 2) {
                    Price = clubMeetingInfo.getUnderLineInfo().getMoney();
                } else {
                    Price = clubMeetingInfo.getPlatformMeetingInfo().ChargeAmount;
                }
            }
        }
        // Runs even when clubMeetingInfo is null, then using whatever Price already holds (0
        // initially).
        numbers = ll_users.getChildCount();
        totalmoney = numbers * Price;
        tv_numbers.setText("数量： " + numbers);
        tv_totalmoney.setText("支付金额为： " + utils.getDecimal2(totalmoney));
    }

    // 获取数量和总金额
    private void getNumsAndMoney() {
        // Same count and total update as the end of parseDetail, but Price is not recomputed.
        int vCount = ll_users.getChildCount();

        numbers = vCount;
        tv_numbers.setText("数量： " + numbers);

        totalmoney = numbers * Price;
        tv_totalmoney.setText("支付金额为： " + utils.getDecimal2(totalmoney));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add:
                // A new row is blank, and the total is refreshed immediately with the current
                // Price.
                addAttenddes(null);
                getNumsAndMoney();
                break;

            case R.id.tv_pay:
                pay();
                break;
            case R.id.tv_rule:
                showRuleDialog();
                break;
            default:
                break;
        }
    }
}
