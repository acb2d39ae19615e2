/*
 * Fetches one meeting's sales-agent commission policy from the server once, at creation, and shows
 * its percentages in five text labels. onCreate reads meetingId from the intent, initView binds
 * the views and the back button, and initData then posts to the policy endpoint. The callback
 * parses the JSON reply into the teacher and team percentage fields and the meeting info, then
 * fills the labels. The views must be bound before the request is sent because the callback writes
 * straight into them.
 */
package com.cms.peixun.activity.meeting.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.R;
import com.cms.peixun.bean.meeting.PlatformMeetingEntity;
import com.cms.peixun.bean.sales.SalesTeacherPercent;
import com.cms.peixun.common.utils.LogUtil;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.List;

public class MeetingPolicyActivity extends FragmentActivity {
    Context context = this;
    String Tag = "MeetingPolicyActivity";
    /**
     * Read from the "meetingId" intent extra; it is 0 when the extra is absent, and that 0 still
     * goes into the request path.
     */
    int meetingId;
    ImageView iv_back;
    TextView tv_title;

    TextView tv_platform_percent,tv_xiaxia_percent, tv_xia_percent, tv_direct_percent,tv_TechnologyPercent;

    // 3 时使用点播（Demand）提成比例，否则使用直播（Live）提成比例
    int meetingType;

    /**
     * Parsed from the reply's LiveTeamsPercents and DemandTeamsPercents arrays, in the same
     * response as the teacher percentages.
     */
    List<SalesTeacherPercent> demandTeamsPercents;
    List<SalesTeacherPercent> liveTeamsPercents;
    /**
     * Teacher-level rates for live and on-demand meetings. The three commission tiers come from
     * whichever object matches meetingType, while both fee labels always read the live object.
     */
    SalesTeacherPercent liveTeacherPercent;
    SalesTeacherPercent demandTeacherPercent;

    PlatformMeetingEntity platformMeeting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_policy);
        meetingId = getIntent().getIntExtra("meetingId", 0);
        initView();
        initData();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("销售代理政策");
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_platform_percent = (TextView) findViewById(R.id.tv_platform_percent);
        tv_xiaxia_percent = (TextView) findViewById(R.id.tv_xiaxia_percent);
        tv_xia_percent = (TextView) findViewById(R.id.tv_xia_percent);
        tv_direct_percent = (TextView) findViewById(R.id.tv_direct_percent);
        tv_TechnologyPercent = (TextView) findViewById(R.id.tv_TechnologyPercent);
    }

    private void initData() {
        salesAgentPolicyJson();
    }

    /*销售代理政策*/
    private void salesAgentPolicyJson() {
        // The id is appended as a path segment, e.g. meetingId 42 gives
        // "/PlatformMeeting/SalesAgentPolicyJson/42"; param is sent empty.
        String url = "/PlatformMeeting/SalesAgentPolicyJson"
                +"/"
                +meetingId;
        HashMap<String, String> param = new HashMap<>();
        NetManager manager = new NetManager(context);
        manager.post("", url, param, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject json = JSON.parseObject(response.body());
                    // Any non-negative Result counts as success; a negative one leaves every label
                    // unchanged.
                    int Result = json.getIntValue("Result");

                    if (Result >= 0) {
                        // fastjson returns null for a missing key, so toJSONString then throws and
                        // the catch below skips all the remaining label updates.
                        liveTeamsPercents = JSONArray.parseArray(json.getJSONArray("LiveTeamsPercents").toJSONString(), SalesTeacherPercent.class);
                        demandTeamsPercents = JSONArray.parseArray(json.getJSONArray("DemandTeamsPercents").toJSONString(), SalesTeacherPercent.class);

                        liveTeacherPercent = JSONObject.parseObject(json.getJSONObject("LiveTeacherPercent").toJSONString(), SalesTeacherPercent.class);
                        demandTeacherPercent = JSONObject.parseObject(json.getJSONObject("DemandTeacherPercent").toJSONString(), SalesTeacherPercent.class);
                        platformMeeting = JSONObject.parseObject(json.getJSONObject("PlatformMeetingInfo").toJSONString(), PlatformMeetingEntity.class);
                        // meetingType must be set before the three tier checks below.
                        meetingType = platformMeeting.MeetingType;

                        // For example, meetingType 3 with demandTeacherPercent.Percent1 = 10 shows
                        // the direct-sales label ending in "10%"; any other type reads
                        // liveTeacherPercent instead.
                        if (meetingType == 3)
                            tv_direct_percent.setText("直销销售收入提成比例：" + demandTeacherPercent.Percent1 + "%");
                        else
                            tv_direct_percent.setText("直销销售收入提成比例：" + liveTeacherPercent.Percent1 + "%");

                        if (meetingType == 3)
                            tv_xia_percent.setText("下级分销收入提成比例：" + demandTeacherPercent.Percent2 + "%");
                        else
                            tv_xia_percent.setText("下级分销收入提成比例：" + liveTeacherPercent.Percent2 + "%");

                        if (meetingType == 3)
                            tv_xiaxia_percent.setText("下下级分销收入提成比例：" + demandTeacherPercent.Percent3 + "%");
                        else
                            tv_xiaxia_percent.setText("下下级分销收入提成比例：" + liveTeacherPercent.Percent3 + "%");

                        // The platform-fee and technology-fee texts both take their rate from
                        // liveTeacherPercent, even for on-demand meetings.
                        tv_platform_percent.setText("平台管理费是卖家使用微令平台产生销售后，销售收入中支付给本平台的部分，目前仅针对收费型培训、会议和咨询业务收取。现行收取比例为销售收入的" +
                                liveTeacherPercent.SystemPercent +
                                "%，平台有权根据运行情况适当调整，并提前一周通知有关卖家。卖家发布有报价的收费项目，即视为接受平台管理费的相关政策。平台管理费会在系统财务结算时自动扣除，卖家在自己的销售详情中可以清楚查阅有关明细。");

                        tv_TechnologyPercent.setText("说 明：技术服务费是总平台对当前平台收取的费用。现行收取比例为销售收入的" +
                                liveTeacherPercent.TechnologyPercent +
                                "%，总平台有权根据运行情况适当调整，并提前一周通知有关卖家。卖家发布有报价的收费项目，即视为接受技术服务费的相关政策。技术服务费会在系统财务结算时自动扣除，卖家在自己的销售详情中可以清楚查阅有关明细。");

                        LogUtil.d(Tag, json.toJSONString());
                    }
                } catch (Exception e) {
                    // Failures are only printed, so the labels keep their layout defaults.
                    e.printStackTrace();
                }
            }
        });
    }


}
