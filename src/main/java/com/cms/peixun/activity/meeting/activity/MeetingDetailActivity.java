/*
 * Shows one meeting and opens the screens that act on it. onCreate reads the id, adds the reply
 * fragment and builds the rows that need only the id, then loadMeetingDetail fetches the meeting.
 * On success it parses the meeting into meetingInfo and rebuilds the rows, adding the ones that
 * read the loaded data. Each row's listener fills an Intent with the extras its screen reads.
 * Results from the reply editor are posted through the reply fragment, and results from buying or
 * tagging reload the meeting, which rebuilds every row again.
 */
package com.cms.peixun.activity.meeting.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.ReplyActivity;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.activity.meeting.fragment.MeetingReplyFragment;
import com.cms.peixun.bean.meeting.MeetingBuyPersonnel;
import com.cms.peixun.bean.meeting.MeetingDetailInfo;
import com.cms.peixun.bean.meeting.PlatformMeetingSaleRecord;
import com.cms.peixun.bean.meeting.PlatformMeetingShow;
import com.cms.peixun.bean.meeting.PlatformMeetingUsersEntity;
import com.cms.peixun.common.utils.ParseMeetingDetailUtils;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.TitleBarView;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The meeting hub: the meeting ("meetingId", or a sales invite's "clubMeetingId") loaded from
 * GetPlatformMeetingInfonew, one row per meeting screen, opened with the extras that screen reads,
 * and the meeting's replies (MeetingReplyFragment). Replies written in ReplyActivity, by the row
 * here or by the fragment's menu, come back under 10000 and are posted by their "type".
 */
public class MeetingDetailActivity extends BaseFragmentActivity {

    /** datatype of a platform meeting in the sales and promotion records. */
    private static final int DATATYPE_PLATFORM_MEETING = 8;
    /**
     * Request codes that onActivityResult uses to tell the returning screens apart. REQUEST_REPLY
     * goes to onUserInputConfirm, while REQUEST_BUY and REQUEST_TAG both trigger a reload.
     */
    private static final int REQUEST_BUY = 1;
    private static final int REQUEST_TAG = 2;
    private static final int REQUEST_REPLY = 10000;

    /**
     * Id of the shown meeting, set once in onCreate and used in every request path and extra. It
     * is 0 when neither extra was given.
     */
    private int meetingId;
    /**
     * Null until the first successful load. showEntries tests it to decide whether the
     * data-dependent rows can be built.
     */
    private MeetingDetailInfo meetingInfo;
    private LinearLayout ll_entries;
    private TextView tv_meeting_title, tv_meeting_info;
    private MeetingReplyFragment replyFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_detail);
        // "meetingId" arrives as an int extra and "clubMeetingId" as a long one. The long value is
        // cast down to int and read only when the int extra is missing or 0.
        meetingId = getIntent().getIntExtra("meetingId", 0);
        if (meetingId == 0) {
            meetingId = (int) getIntent().getLongExtra("clubMeetingId", 0);
        }

        ((TitleBarView) findViewById(R.id.title_bar)).setTitle("会议详情");
        tv_meeting_title = (TextView) findViewById(R.id.tv_meeting_title);
        tv_meeting_info = (TextView) findViewById(R.id.tv_meeting_info);
        ll_entries = (LinearLayout) findViewById(R.id.ll_entries);

        // The fragment must exist before any reply comes back, because onUserInputConfirm posts
        // through it.
        replyFragment = MeetingReplyFragment.getInstance(meetingId);
        getSupportFragmentManager().beginTransaction().add(R.id.fl_reply, replyFragment).commit();

        // Builds the id-only rows now so the screen is usable before the network answers.
        // loadMeetingDetail rebuilds them after it succeeds.
        showEntries();
        loadMeetingDetail();
    }

    private void loadMeetingDetail() {
        new NetManager(this).post("", "/PlatformMeeting/GetPlatformMeetingInfonew/" + meetingId,
                new HashMap<String, String>(), new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject result = JSON.parseObject(response.body());
                            // Only a positive "Result" counts as success. Otherwise, or when
                            // parsing throws, the error is only logged and the screen keeps its
                            // id-only rows.
                            if (result.getIntValue("Result") > 0) {
                                meetingInfo = new ParseMeetingDetailUtils().parseMeetingDetail(result);
                                showMeeting();
                                // showEntries clears the list first, so calling it again after
                                // each load replaces the rows instead of duplicating them.
                                showEntries();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Writes the title and an info block. With both times and a state set, the block reads "时间：S 至
     * E" then "状态：X" on a second line. A missing start time drops the end time as well, and the
     * line break is added only when a time line precedes the state.
     */
    private void showMeeting() {
        PlatformMeetingShow show = meetingInfo.getPlatformMeetingInfo();
        if (show == null) {
            return;
        }
        tv_meeting_title.setText(show.Title);
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(show.StartTime)) {
            text.append("时间：").append(show.StartTime);
            if (!TextUtils.isEmpty(show.EndTime)) {
                text.append(" 至 ").append(show.EndTime);
            }
        }
        if (!TextUtils.isEmpty(show.StateNameNoHtml)) {
            text.append(text.length() > 0 ? "\n" : "").append("状态：").append(show.StateNameNoHtml);
        }
        tv_meeting_info.setText(text);
    }

    /** The rows that need only the meeting id first; the rest once the meeting has loaded. */
    private void showEntries() {
        // Rows are rebuilt from scratch on every call, in a fixed order: the reply row, the loaded
        // rows, then the four id-only rows.
        ll_entries.removeAllViews();
        addEntry("发表意见", v -> {
            Intent intent = new Intent(this, ReplyActivity.class);
            intent.putExtra("title", "发表意见");
            intent.putExtra("content_tip", "意见内容");
            intent.putExtra("module", "ke");
            // The editor's result returns under REQUEST_REPLY. Because no "type" extra is set
            // here, onUserInputConfirm posts it as a new reply.
            startActivityForResult(intent, REQUEST_REPLY);
        });
        // The loaded rows sit between the reply row and the id-only rows, and appear only after a
        // successful load.
        if (meetingInfo != null) {
            addLoadedEntries();
        }
        addEntry("退费审核", v -> open(RefundUserListActivity.class));
        addEntry("代理政策", v -> open(MeetingPolicyActivity.class));
        addEntry("销售人员", v -> open(SalesUserListActivity.class));
        addEntry("自定义标签", v -> {
            Intent intent = new Intent(this, MeetingCustomTagActivity.class);
            intent.putExtra("title", "自定义标签");
            intent.putExtra("module", DATATYPE_PLATFORM_MEETING);
            intent.putExtra("dataid", meetingId);
            // A confirmed tag edit returns RESULT_OK under REQUEST_TAG and reloads the meeting.
            startActivityForResult(intent, REQUEST_TAG);
        });
    }

    /**
     * Builds the rows that read meetingInfo. Their order is sign-up, group sign-up, an optional
     * board row, one row per group-buy record, the three people lists, promotion info, and the
     * optional live room. show may be null, so the promotion and live-room rows fall back to 0 or
     * null for its fields.
     */
    private void addLoadedEntries() {
        final PlatformMeetingShow show = meetingInfo.getPlatformMeetingInfo();
        final boolean underLine = meetingInfo.getUnderLineInfo() != null;
        // 2: the offline (on-site) meeting, 1: the online one.
        final int type = underLine ? 2 : 1;
        // Single sign-up starts with an empty attendee list and the whole meeting serialised as
        // JSON. A successful buy returns under REQUEST_BUY and reloads the meeting.
        addEntry("报名", v -> {
            Intent intent = new Intent(this, MeetingBuyActivity.class);
            intent.putExtra("meetingId", meetingId);
            intent.putExtra("type", type);
            intent.putExtra("isGroupBuy", false);
            intent.putExtra("isBoard", false);
            intent.putParcelableArrayListExtra("joinUsers", new ArrayList<MeetingBuyPersonnel>());
            intent.putExtra("meetingInfo", JSON.toJSONString(meetingInfo));
            startActivityForResult(intent, REQUEST_BUY);
        });
        addEntry("团体报名", v -> openAttendees(type, false));
        // Board booking is offered only when underline info exists, which is the same test that
        // makes type 2.
        if (underLine) {
            addEntry("食宿预订", v -> openAttendees(type, true));
        }
        addGroupBuyRecords(meetingInfo.getGroupBuyRecordList());
        addPersons(meetingInfo.getJoinUser(), "参会人员");
        addPersons(meetingInfo.getJoinLeaderUser(), "参会领导");
        addPersons(meetingInfo.getWorkingUser(), "会务人员");
        addEntry("推广信息", v -> {
            Intent intent = new Intent(this, MeetingExtendHistoryActivity.class);
            intent.putExtra("meetingId", meetingId);
            intent.putExtra("datatype", DATATYPE_PLATFORM_MEETING);
            intent.putExtra("rootId", show == null ? 0 : show.RootId);
            startActivity(intent);
        });
        // The live-room row exists only when catalog info came with the meeting. The catalog id is
        // read when the row is tapped.
        if (meetingInfo.getCatalogInfo() != null) {
            addEntry("进入直播间", v -> {
                Intent intent = new Intent(this, MeetingLivingActivity.class);
                intent.putExtra("catalogId", meetingInfo.getCatalogInfo().getCatalogId());
                intent.putExtra("ImgUrl", show == null ? null : show.ImgUrl);
                intent.putExtra("title", show == null ? null : show.Title);
                startActivity(intent);
            });
        }
    }

    /**
     * Shared by group sign-up (isBoard false) and board booking (isBoard true). A missing
     * reply-user list sends 0, and so does a missing underline limit. For an online meeting,
     * limitNum is therefore always 0.
     */
    private void openAttendees(int type, boolean isBoard) {
        Intent intent = new Intent(this, AddAttendeesInfoActivity.class);
        intent.putExtra("meetingId", meetingId);
        intent.putExtra("type", type);
        intent.putExtra("isBoard", isBoard);
        intent.putExtra("replyusers", meetingInfo.getReplyUsers() == null ? 0 : meetingInfo.getReplyUsers().size());
        intent.putExtra("limitNum", meetingInfo.getUnderLineInfo() == null ? 0 : meetingInfo.getUnderLineInfo().getLimitNumber());
        intent.putExtra("meetingInfo", JSON.toJSONString(meetingInfo));
        startActivity(intent);
    }

    /**
     * Adds one row per group-buy record, labelled with its time: CreateTimeStr when it is not
     * empty, otherwise CreateTime, otherwise no time at all.
     */
    private void addGroupBuyRecords(List<PlatformMeetingSaleRecord> records) {
        if (records == null) {
            return;
        }
        for (PlatformMeetingSaleRecord record : records) {
            String time = TextUtils.isEmpty(record.getCreateTimeStr()) ? record.getCreateTime() : record.getCreateTimeStr();
            // Each lambda captures its own record and time, so each row opens its own record.
            addEntry("拼团记录 " + (time == null ? "" : time), v -> {
                Intent intent = new Intent(this, MeetingGroupBuyRecordActivity.class);
                // meetingId is cast to long here, so this extra is a long, unlike the int that the
                // other screens receive.
                intent.putExtra("meetingId", (long) meetingId);
                intent.putExtra("saleRecordId", record.getSaleRecordId());
                intent.putExtra("isBoard", false);
                intent.putExtra("title", "拼团记录");
                intent.putExtra("createTime", time);
                startActivity(intent);
            });
        }
    }

    /**
     * Adds no row for a null or empty list. Otherwise the title carries the count, for example
     * "参会人员（3）" for three users. The list goes to the next screen serialised as JSON.
     */
    private void addPersons(List<PlatformMeetingUsersEntity> users, String title) {
        if (users == null || users.isEmpty()) {
            return;
        }
        addEntry(title + "（" + users.size() + "）", v -> {
            Intent intent = new Intent(this, MeetingPersonsActivity.class);
            intent.putExtra("users", JSON.toJSONString(users));
            intent.putExtra("title", title);
            intent.putExtra("type", 0);
            startActivity(intent);
        });
    }

    /**
     * Opens a screen that needs only the meeting id, passed as an int extra.
     */
    private void open(Class<?> screen) {
        Intent intent = new Intent(this, screen);
        intent.putExtra("meetingId", meetingId);
        startActivity(intent);
    }

    private void addEntry(String text, View.OnClickListener onClick) {
        // Inflating against ll_entries without attaching takes that parent's layout params. The
        // row is added at the end, so rows appear in call order.
        TextView row = (TextView) getLayoutInflater().inflate(R.layout.activity_meeting_detail_entry, ll_entries, false);
        row.setText(text);
        row.setOnClickListener(onClick);
        ll_entries.addView(row);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed screens leave the page as it is.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // A reply with no data Intent is dropped, because its content and type travel in that
        // Intent.
        if (requestCode == REQUEST_REPLY && data != null) {
            onUserInputConfirm(data);
        } else if (requestCode == REQUEST_BUY || requestCode == REQUEST_TAG) {
            loadMeetingDetail();
        }
    }

    /**
     * Picks the route from the "type" the reply editor hands back: "reference" quotes reply
     * replyId, "add" comments on it, "editReply" edits it; without a type a new reply is posted.
     */
    private void onUserInputConfirm(Intent data) {
        String attachmentIds = data.getStringExtra("attachmentIds");
        String content = data.getStringExtra("content");
        String type = data.getStringExtra("type");
        // replyId defaults to 0 when the editor sends none. That is the case for a new reply,
        // whose path uses meetingId instead.
        long replyId = data.getLongExtra("replyId", 0);
        HashMap<String, String> params = new HashMap<>();
        String path;
        if ("reference".equals(type)) {
            path = "/PlatformMeeting/ReplyRef/" + replyId;
            params.put("attachmentIds", attachmentIds);
            params.put("replyHtml", content);
            params.put("smsRemindReplyer", "false");
            params.put("smsRemindUserIds", "");
        } else if ("add".equals(type)) {
            // The comment path carries no id; the reply it targets travels in the "replyid"
            // parameter.
            path = "/PlatformMeeting/ReplyComment/";
            params.put("replyid", replyId + "");
            params.put("attach", attachmentIds);
            params.put("replyHtml", content);
        } else if ("editReply".equals(type)) {
            path = "/PlatformMeeting/ReplyEdit/" + meetingId;
            params.put("replyId", replyId + "");
            params.put("attach", attachmentIds);
            params.put("replyHtml", content);
        } else {
            path = "/PlatformMeeting/Reply/" + meetingId;
            params.put("attach", attachmentIds);
            params.put("replyHtml", content);
            params.put("replyText", content);
            params.put("smsRemindReplyer", "false");
            params.put("smsRemindUserIds", "");
        }
        // Only the path and parameters are built here. Posting them and showing the outcome is
        // left to the reply fragment.
        replyFragment._requestResultsReply(path, params);
    }
}
