/*
 * Shows one consult with its status history on a pull-to-refresh screen, and lets the user act on
 * it. Depending on role and the latest status, the user can edit the title, content and
 * attachments, add or delete tags, and accept, reject, check in or append. onCreateView reads
 * consultid and the logged-in user id, binds views and adapters in initView, then calls
 * loadConsultInfo. A successful load replaces consultInfo, the server flags, statusList and tags,
 * derives display strings in getAuth, getUserTo and getStatus, notifies the listener, and calls
 * showView, which refills every widget and ends with initOptions. Edits and decisions go through
 * ReplyActivity or TagAddActivity and return in onActivityResult keyed by request code. Each
 * resulting request reloads the whole consult on a positive server code, except tag deletion,
 * which rebuilds only the tag chips from the server's reply.
 */
package com.cms.peixun.modules.consult.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.ReplyActivity;
import com.cms.base.widget.fragmentdialog.DialogAlertDialog;
import com.cms.common.widget.NoScrollGridView;
import com.cms.common.widget.NoScrollListView;
import com.cms.common.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.widget.pulltorefresh.PullToRefreshScrollView;
import com.cms.common.widget.tag.FlowLayout;
import com.cms.peixun.R;
import com.cms.peixun.activity.TagAddActivity;
import com.cms.peixun.adapter.AttachmentAdapter;
import com.cms.peixun.bean.attachment.AttachmentEntityNew;
import com.cms.peixun.bean.consult.ConsultInfoEntity;
import com.cms.peixun.bean.consult.ConsultStatusEntity;
import com.cms.peixun.bean.json.Power;
import com.cms.peixun.bean.json.User;
import com.cms.peixun.bean.tag.TagsEntity;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.modules.consult.activity.ConsultDetailActivity;
import com.cms.peixun.modules.consult.activity.ConsultStatusActivity;
import com.cms.peixun.modules.consult.adapter.ConsultStatusAdapter;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.ConsultTitleItemView;
import com.cms.peixun.widget.DialogUtils;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Renders one consult and its statuses. The host must be ConsultDetailActivity, since showView
 * casts the host to that class to toggle its reply bar.
 */
public class FragmentConsultDetail extends Fragment implements View.OnClickListener{
    View view;
    /**
     * Id of the logged-in user, read from preferences in onCreateView, or 0 when none is stored.
     * It is compared with the author, recipient and status owner ids to decide which edit icons
     * and option buttons appear.
     */
    int myid = 0;
    AttachmentAdapter attAdapter;
    /**
     * Consult being shown; every request this fragment makes carries it.
     */
    int consultid;
    //下拉刷新主view
    PullToRefreshScrollView  pullToRefreshScrollView;


    TextView tv_authName,tv_authDatetime;

    ConsultTitleItemView consult_item_title;
    TextView tv_consult_title;

    TextView tv_consult_content;
    ConsultTitleItemView consult_item_content;

    ConsultTitleItemView consult_item_attrs;
    NoScrollGridView gv_attachment;

    TextView tv_userTO;
    NoScrollListView listview_status;

    ConsultTitleItemView consult_item_tag;

    TextView no_result_tag;

    FlowLayout tag_fl;
    /**
     * Replaced by a new list on each successful load; showView copies it into the status adapter.
     * reject, apply and initOptions treat its last entry as the current status.
     */
    List<ConsultStatusEntity> statusList = new ArrayList<>();
    List<TagsEntity> tags = new ArrayList<>();
    /**
     * auth and userTo hold display strings that getAuth and getUserTo compute from consultInfo
     * before showView reads them.
     */
    Auth auth = new Auth();

    ConsultInfoEntity consultInfo;
    /**
     * Flags copied from the latest load. IsCanSpeak gates the reply bar, PunishStr fills the
     * warning banner, and RealtimeState refines the status text of realtime consults in getStatus.
     */
    boolean IsCanSpeak ;
    boolean IsFollow ;
    String PunishStr;
    int RealtimeState ;
    String ServerTime;

    RelativeLayout rl_warning;
    TextView tv_warning;
    List<AttachmentEntityNew> atts = new ArrayList<>();

    //option
    LinearLayout ll_buttons;
    ConsultStatusAdapter consultStatusAdapter;
    UserTo userTo = new UserTo();

    /**
     * consultid must be set before onCreateView, because the first load uses it. It is kept in
     * the arguments too, so a re-created fragment loads the same consult.
     */
    public static FragmentConsultDetail getInstance(int consultid) {
        FragmentConsultDetail fragment = new FragmentConsultDetail();
        fragment.consultid = consultid;
        Bundle args = new Bundle();
        args.putInt("consultid", consultid);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Receives the consult and its processed status list after each successful load, before the
     * views are refreshed.
     */
    public interface GetConsultInfoListener {
        void getInfo(ConsultInfoEntity entity,List<ConsultStatusEntity> list);
    }
    /**
     * Optional; when null the load simply skips the notification.
     */
    GetConsultInfoListener getConsultInfoListener;
    public void setGetConsultInfoListener(GetConsultInfoListener getConsultInfoListener) {
        this.getConsultInfoListener = getConsultInfoListener;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_consult_detail, container, false);
        if (getArguments() != null) {
            // The stored argument wins when present; the field value only serves as the default
            // for getInt.
            consultid = getArguments().getInt("consultid", consultid);
        }
        myid = SharedPreferencesUtils.getInstance(getActivity()).getParam("LOGIN_USER_ID", 0);
        // initView must run before the load, because the load's callbacks use the views and
        // adapters it creates.
        this.initView();
        //请求数据
        this.loadConsultInfo();
        return view;
    }
    class UserTo {
        public String text;
    }
    class Auth {
        public String consult;
        public String name;
        public String datetime;
        public int userid;
    }
    /**
     * Looks up every view and binds the two adapters once; nothing here depends on loaded data.
     */
    private void initView() {
        pullToRefreshScrollView = (PullToRefreshScrollView)view.findViewById(R.id.pullToRefreshScrollView);//初始化上拉下拉控件
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);//设置为下拉刷新
        // Only pull-down is enabled, and it reloads the whole consult; the load's onFinish ends
        // the refresh animation.
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadConsultInfo();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });


        rl_warning = (RelativeLayout)view.findViewById(R.id.rl_warning);
        tv_warning = (TextView)view.findViewById(R.id.tv_warning);
        tv_authName = (TextView)view.findViewById(R.id.tv_authName);
        tv_authDatetime = (TextView)view.findViewById(R.id.tv_authDatetime);
        consult_item_title = (ConsultTitleItemView)view.findViewById(R.id.consult_item_title);
        consult_item_title.setIconDrawable(getActivity().getDrawable(R.mipmap.editor));
        tv_consult_title = (TextView)view.findViewById(R.id.tv_consult_title);
        tv_consult_content = (TextView)view.findViewById(R.id.tv_consult_content);
        consult_item_content = (ConsultTitleItemView)view.findViewById(R.id.consult_item_content);
        consult_item_content.setIconDrawable(getActivity().getDrawable(R.mipmap.editor));
        consult_item_attrs = (ConsultTitleItemView)view.findViewById(R.id.consult_item_attrs);
        gv_attachment = (NoScrollGridView)view.findViewById(R.id.gv_attachment);
        // Adapters are created once over the initial lists; later loads refill them through clear
        // and addAll in showView instead of creating new ones.
        attAdapter = new AttachmentAdapter(getActivity(),atts);
        gv_attachment.setAdapter(attAdapter);

        tv_userTO = (TextView)view.findViewById(R.id.tv_userTO);
        listview_status = (NoScrollListView)view.findViewById(R.id.listview_status);
        consultStatusAdapter = new ConsultStatusAdapter(getActivity(),statusList);
        listview_status.setAdapter(consultStatusAdapter);

        consult_item_tag = (ConsultTitleItemView)view.findViewById(R.id.consult_item_tag);
        consult_item_tag.setIconDrawable(getActivity().getDrawable(R.mipmap.add));
        tag_fl = (FlowLayout)view.findViewById(R.id.tag_fl);
        no_result_tag = (TextView)view.findViewById(R.id.no_result_tag);


        ll_buttons = (LinearLayout)view.findViewById(R.id.ll_buttons);
    }

    //加载咨询详情数据
    private void loadConsultInfo() {
        // The consult id travels in the query string; the posted map is empty.
        String url = "/Api/Consult/GetConsultInfo?consultId="+consultid;
        HashMap map = new HashMap();
        NetManager netManager = new NetManager(getActivity());
        netManager.post("",url,map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject result = JSON.parseObject(response.body());
                    Integer code = result.getInteger("code");
                    // A code of 0 or below is a failure and leaves the screen unchanged. A missing
                    // code fails the unboxing here and ends in the catch below, like any other
                    // parse error.
                    if (code <= 0) {
                        Toast.makeText(getActivity(),"由于网络原因咨询详情加载失败",Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // getBoolean and getInteger return wrappers, and assigning null to the
                    // primitive fields throws, so these keys must be present or processing stops
                    // in the catch.
                    consultInfo = JSON.parseObject(result.getJSONObject("ConsultInfo").toJSONString(),
                            ConsultInfoEntity.class);
                    IsCanSpeak = result.getBoolean("IsCanSpeak");
                    IsFollow = result.getBoolean("IsFollow");
                    PunishStr = result.getString("PunishStr");
                    RealtimeState = result.getInteger("RealtimeState");
                    ServerTime = result.getString("ServerTime");
                    statusList = JSON.parseArray(result.getJSONArray("StatusList").toJSONString(), ConsultStatusEntity.class);
                    tags = JSON.parseArray(result.getJSONArray("Tags").toJSONString(),TagsEntity.class);

                    // Only the empty-tags label is set here; the chips themselves are built in
                    // showView.
                    if (tags != null && tags.size() != 0) {
                        no_result_tag.setVisibility(View.GONE);
                    } else {
                        no_result_tag.setVisibility(View.VISIBLE);
                    }
                    // Order matters: these three fill auth, userTo and the per-status display
                    // fields that both the listener and showView read.
                    getAuth();
                    getUserTo();
                    getStatus();

                    if (getConsultInfoListener != null) {
                        getConsultInfoListener.getInfo(consultInfo,statusList);
                    }

                    showView();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                pullToRefreshScrollView.onRefreshComplete();
            }
        });
    }
    /**
     * Fills the lowercase display fields of each status entry from its capitalised server fields,
     * using consultInfo, myid and RealtimeState.
     */
    private void getStatus() {
        if (statusList !=null && statusList.size() > 0) {
            for (int i=0; i < statusList.size(); i++) {
                ConsultStatusEntity entity = statusList.get(i);
                // The first entry is titled 咨询状态, and every later entry gets the 追加 prefix.
                entity.Title = ((i > 0) ? "追加" : "") + "咨询状态";
                // Any ConsultType other than 1, 2 or 3 gets the video label, while unit below is
                // set only for types 1 to 4.
                if (entity.ConsultType == 1) {
                    entity.consulttype = "实时互动咨询";
                } else if (entity.ConsultType == 2) {
                    entity.consulttype = "文字留言咨询";
                } else if (entity.ConsultType == 3) {
                    entity.consulttype ="音频留言咨询";
                } else {
                    entity.consulttype = "视频留言咨询";
                }
                if (entity.ConsultType == 1) {
                    entity.unit = entity.Number + "个时段";
                } else if (entity.ConsultType == 2) {
                    // Worked example: Unit 500 and Number 2 give "1000字". For type 1, Number alone
                    // counts the time slots.
                    entity.unit = entity.Unit * entity.Number + "字";
                } else if (entity.ConsultType == 3) {
                    entity.unit = entity.Unit * entity.Number + "分钟";
                } else if (entity.ConsultType == 4) {
                    entity.unit = entity.Unit * entity.Number + "分钟";
                }
                if (entity.Status == 0) {
                    entity.status = "等待接受咨询";
                } else if (entity.Status == 1) {
                    // Only realtime consults (type 1) distinguish accepted, in progress
                    // (RealtimeState 2) and finished (RealtimeState 3).
                    if (entity.ConsultType == 1) {
                        if (RealtimeState == 2) {
                            entity.status = "正在咨询";
                        } else  if (RealtimeState==3) {
                            entity.status = "咨询已结束";
                        } else {
                            entity.status = "预约已接受";
                        }
                    } else {
                        entity.status = "预约已接受";
                    }
                } else if (entity.Status ==2) {
                    entity.status = "预约已被拒绝";
                } else if (entity.Status ==3) {
                    entity.status = "未按时咨询退款";
                } else if (entity.Status == 4) {
                    entity.status = "咨询已结束";

                    // For a finished status, the consult's author (UserId equals myid) gets a
                    // prompt flag for scoring or appraising not yet done, and an ok flag for what
                    // is done. Anyone else only gets the ok flags.
                    if (consultInfo.UserId == myid) {
                        if (!entity.IsScroe) {
                            entity.isshowscroe = true;
                        } else {
                            entity.isshowscroeok = true;
                        }
                        if (!entity.IsAppraise) {
                            entity.isappraise = true;
                        } else {
                            entity.isappraiseok = true;
                        }
                    } else {
                        if (entity.IsScroe) {
                            entity.isshowscroeok = true;
                        }
                        if (entity.IsAppraise) {
                            entity.isappraise2ok = true;
                        }
                    }
                }
                // StartTime and EndTime are split by /60 and %60 into hour and minute, each
                // zero-padded to two digits. For example, StartTime 545 and EndTime 600 give
                // "09:05-10:00" after the first ten characters of BespeakDay. BespeakDay needs at
                // least ten characters, or substring throws and the load's catch ends processing.
                if (entity.ConsultType == 1) {
                    int startH1 = entity.StartTime / 60;
                    int startM1 = entity.StartTime % 60;
                    int endH1 = entity.EndTime / 60;
                    int endM1 = entity.EndTime % 60;
                    entity.timetext = "预约时间：";
                    entity.time = entity.BespeakDay.substring(0,10) + " " + ((startH1 < 10) ? ("0" + startH1) : startH1 ) + ":" +((startM1 < 10) ? ("0" + startM1) : startM1 ) + "-"+((endH1 < 10) ? ("0" + endH1) : endH1 ) +":"+((endM1 < 10) ? ("0" + endM1) : endM1 );

                } else {
                    // Message-type consults show the Deadline string as is.
                    entity.timetext = "最晚答复时间：";
                    entity.time = entity.Deadline;
                }
            }
        }
    }

    /**
     * Names of nine or more characters are cut to the first eight plus "...". A 10-character name
     * keeps 8 characters and gains the ellipsis; an 8-character name is unchanged. auth.userid
     * later decides whether the title and content edit icons show.
     */
    private void getAuth() {
        auth.name = consultInfo.RealName.length() < 9? consultInfo.RealName : consultInfo.RealName.substring(0,8)+"...";
        auth.consult = consultInfo.RealName.length() < 9? consultInfo.RealName : consultInfo.RealName.substring(0,8)+"...";
        auth.datetime = consultInfo.CreateTime;
        auth.userid = consultInfo.UserId;
    }
    private void getUserTo() {
        // Same truncation rule as getAuth, applied to the recipient's name.
        userTo.text = consultInfo.ToRealName.length() < 9? consultInfo.ToRealName : consultInfo.ToRealName.substring(0,8)+"...";
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, so a cancelled editor sends nothing. Each request
        // code maps to one server call, whose success reloads the consult.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Constants.REQUEST_reply_consult_title) {
                String value = data.getStringExtra("content");
                modifyTitle(value);
            } else if (requestCode == Constants.REQUEST_reply_consult_content) {
                String content = data.getStringExtra("content");
                // modifyContent always posts both halves. Editing content therefore resends the
                // current attachment ids, and editing attachments resends the displayed content
                // text.
                String attids = getAttIds(consultInfo.Attachmant);
                modifyContent(content,attids);
            } else if (requestCode == Constants.REQUEST_reply_consult_atts) {
                String attids = data.getStringExtra("attachmentIds");
                String content = tv_consult_content.getText().toString();
                modifyContent(content,attids);
            } else if (requestCode == Constants.REQUEST_reply_consult_apply) {
                String content = data.getStringExtra("content");
                apply(content);
            } else if (requestCode == Constants.REQUEST_reply_consult_reject) {
                String content = data.getStringExtra("content");
                reject(content);
            } else if (requestCode == 1000) {
                String tagnames = null;
                String content = null;
                if (data != null)
                {
                    content = data.getStringExtra("content");
                    tagnames = data.getStringExtra("tagids");
                }
                if (TextUtils.isEmpty(content))
                    return;
                addNetTags(content);
            }
        }
    }
    /**
     * Sends one new tag name. The server's msg is toasted whatever the code, and only a positive
     * code reloads the consult.
     */
    private void addNetTags(String newTag) {
        HashMap map = new HashMap();
        map.put("consultid",""+consultid);
        map.put("newTag",newTag);
        NetManager netManager = new NetManager(getActivity());
        netManager.get("","/Api/Consult/AddNewTag/",map,new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {

                try {
                    JSONObject result = JSON.parseObject(response.body());
                    int code = result.getInteger("code");
                    String msg = result.getString("msg");
                    Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
                    if (code > 0) {
                        loadConsultInfo();
                    }

                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Posts the consult id, the id of the last status entry, the reply text and the current
     * attachment ids, plus isAccept=false. apply uses the same endpoint without isAccept. With an
     * empty status list, statusId is left out.
     */
    private void reject(String content) {
        HashMap map = new HashMap();
        map.put("consultId",""+consultid);
        if (statusList !=null && statusList.size() > 0) {
            map.put("statusId", "" + statusList.get(statusList.size() -1).StatusId);
        }
        map.put("client", "1");
        map.put("isAccept", "false");
        map.put("contents",content);
        map.put("attachmentIds",getAttIds(consultInfo.Attachmant));
        NetManager netManager = new NetManager(getActivity());
        netManager.post("","/Api/Consult/AcceptConsultJson",map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject result = JSON.parseObject(response.body());
                    int code = result.getInteger("code");

                    // The server picks the feedback: an alert dialog with AlertMessage when
                    // IsShowAlert is true, otherwise a toast of msg. A positive code then reloads.
                    if (result.getBoolean("IsShowAlert")) {
                        String alert = result.getString("AlertMessage");
                        DialogUtils.showSingleButtonAlterDialog(getActivity(),"操作提示",alert,null);
                    } else {
                        String msg = result.getString("msg");
                        Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
                    }
                    if (code > 0) {
                        loadConsultInfo();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Reached from the accept option's reply; same request shape as reject, minus isAccept.
     */
    private void apply(String content) {
        HashMap map = new HashMap();
        map.put("consultId",""+consultid);
        if (statusList !=null && statusList.size() > 0) {
            map.put("statusId", "" + statusList.get(statusList.size() -1).StatusId);
        }
        map.put("client", "1");
        map.put("contents",content);
        map.put("attachmentIds",getAttIds(consultInfo.Attachmant));
        NetManager netManager = new NetManager(getActivity());
        netManager.post("","/Api/Consult/AcceptConsultJson",map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject result = JSON.parseObject(response.body());
                    int code = result.getInteger("code");

                    if (result.getBoolean("IsShowAlert")) {
                        String alert = result.getString("AlertMessage");
                        DialogUtils.showSingleButtonAlterDialog(getActivity(),"操作提示",alert,null);
                    } else {
                        String msg = result.getString("msg");
                        Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
                    }
                    if (code > 0) {
                        loadConsultInfo();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Joins attachment ids with commas in list order, so ids 12 and 34 give "12,34". A null or
     * empty list gives an empty string.
     */
    private String getAttIds(List<AttachmentEntityNew> attachmentList) {
        if (attachmentList != null && attachmentList.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < attachmentList.size(); i++) {
                if (i==0) sb.append(attachmentList.get(i).AttachmentId);
                else {
                    sb.append(",");
                    sb.append(attachmentList.get(i).AttachmentId);
                }
            }
            return sb.toString();
        }
        return "";
    }
    /**
     * Sends the new title by GET. code is null-checked here, so a missing code only skips the
     * reload after the toast.
     */
    private void modifyTitle(String value) {
        HashMap map = new HashMap();
        map.put("consultId",""+consultid);
        map.put("newtitle",value);
        NetManager netManager = new NetManager(getActivity());
        netManager.get("","/Api/Consult/EditConsultTitleJson",map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject result = JSON.parseObject(response.body());
                    String msg = result.getString("msg");
                    Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
                    Integer code = result.getInteger("code");
                    if (code != null && code > 0) {
                        loadConsultInfo();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Replaces content and attachment ids together; callers supply whichever half they are not
     * changing.
     */
    private void modifyContent(String content,String attids) {
        HashMap map = new HashMap();
        map.put("consultId",""+consultid);
        map.put("contents",content);
        map.put("attachmentIds",attids);
        NetManager netManager = new NetManager(getActivity());
        netManager.post("","/Api/Consult/EditConsultContentsJson?consultId",map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject result = JSON.parseObject(response.body());
                    String msg = result.getString("msg");
                    Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
                    Integer code = result.getInteger("code");
                    if (code != null && code > 0) {
                        loadConsultInfo();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Rebuilds every widget from the fields set by the last load. It runs on each reload, so click
     * listeners are reassigned and lists and chips are cleared before refilling.
     */
    private void showView() {
        if (!TextUtils.isEmpty(PunishStr)) {
            rl_warning.setVisibility(View.VISIBLE);
            tv_warning.setText(PunishStr);
        } else {
            rl_warning.setVisibility(View.GONE);
        }
        tv_authName.setText("咨询者    "+auth.name);
        tv_authDatetime.setText(auth.datetime);
        tv_consult_title.setText(consultInfo.Title);
        // The header appends the consult id, formatted by Util.getFormatId, after "ZX".
        consult_item_title.setTitle("咨询标题(ZX" + Util.getFormatId(""+consultid)+")");
        // The title and content edit icons show only when the logged-in user wrote the consult.
        if (auth.userid == myid) {
            consult_item_title.setIconVisable(true);
        } else {
            consult_item_title.setIconVisable(false);
        }
        consult_item_title.setOnTabClickListener(new ConsultTitleItemView.OnTabClickListener() {
            @Override
            public void onTabClickListener() {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ReplyActivity.class);
                intent.putExtra("attachment_show",false);
                intent.putExtra("title","修改标题");
                intent.putExtra("content_value",tv_consult_title.getText().toString());
                intent.putExtra("content_tip","咨询标题");
                startActivityForResult(intent,Constants.REQUEST_reply_consult_title);
            }
        });
        consult_item_content.setOnTabClickListener(new ConsultTitleItemView.OnTabClickListener() {
            @Override
            public void onTabClickListener() {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ReplyActivity.class);
                intent.putExtra("attachment_show",false);
                intent.putExtra("title","修改内容");
                intent.putExtra("content_value",tv_consult_content.getText().toString());
                intent.putExtra("content_tip","咨询内容");
                startActivityForResult(intent,Constants.REQUEST_reply_consult_content);
            }
        });
        if (auth.userid == myid) {
            consult_item_content.setIconVisable(true);
        } else {
            consult_item_content.setIconVisable(false);
        }
        tv_consult_content.setText(Html.fromHtml(consultInfo.Contents));
        // The attachment edit icon is hidden when the logged-in user is the consult's recipient.
        if (consultInfo.ToUserId == myid) {
            consult_item_attrs.setIconVisable(false);
        }
        consult_item_attrs.setIconDrawable(getActivity().getDrawable(R.mipmap.add));
        consult_item_attrs.setOnTabClickListener(new ConsultTitleItemView.OnTabClickListener() {
            @Override
            public void onTabClickListener() {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ReplyActivity.class);
                intent.putExtra("attachment_show",true);
                intent.putExtra("title","修改附件");
                intent.putExtra("content_show",false);
                intent.putExtra("content_tip","咨询附件");
                // The current attachments go to the editor as JSON; the edited set comes back as
                // attachmentIds in onActivityResult.
                intent.putExtra("attachments", JSON.toJSONString(consultInfo.Attachmant));

                startActivityForResult(intent,Constants.REQUEST_reply_consult_atts);
            }
        });
        consult_item_tag.setOnTabClickListener(new ConsultTitleItemView.OnTabClickListener() {
            @Override
            public void onTabClickListener() {
                Intent intent = new Intent();
                intent.setClass(getActivity(), TagAddActivity.class);
                // onActivityResult matches request code 1000 to read the new tag name.
                startActivityForResult(intent,1000);
            }
        });
        // The adapter instances stay the same; clear, addAll and notifyDataSetChanged swap in the
        // new data.
        attAdapter.clear();
        attAdapter.addAll(consultInfo.Attachmant);
        attAdapter.notifyDataSetChanged();

        tv_userTO.setText(userTo.text);
        consultStatusAdapter.clear();
        consultStatusAdapter.addAll(statusList);
        consultStatusAdapter.notifyDataSetChanged();

        // Old chips are removed first so a reload doesn't duplicate them.
        tag_fl.removeAllViews();
        if (tags!=null && tags.size() > 0) {
            for (TagsEntity entity : tags) {
                TextView btn = getTagTextView(entity);
                tag_fl.addView(btn);
            }
        }
        // The reply bar shows only when the consult is loaded, the server allows speaking, and
        // myid is not 21.
        if (consultInfo !=null && IsCanSpeak && myid !=21) {
            ((ConsultDetailActivity)getActivity()).showReplyBar(true);
        } else {
            ((ConsultDetailActivity)getActivity()).showReplyBar(false);
        }
        // Runs last because it reads the status text that getStatus produced.
        initOptions();
    }
    /**
     * Builds one tag chip: view id from entity.Id, the entity stored as the view tag, 5dp right
     * and top margins, 12dp by 8dp padding and 14sp text. Tapping a chip asks to delete that tag.
     */
    private TextView getTagTextView(TagsEntity entity) {
        FlowLayout.LayoutParams param = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT,FlowLayout.LayoutParams.WRAP_CONTENT);
        int left = Util.dp2Pixel(getActivity(),3);
        int right = Util.dp2Pixel(getActivity(),5);
        int top = Util.dp2Pixel(getActivity(),5);
        param.rightMargin = right;
        param.topMargin = top;


        int px_h_padding = Util.dp2Pixel(getActivity(),12);
        int px_v_padding = Util.dp2Pixel(getActivity(),8);
        final TextView btn = new TextView(getActivity());
        btn.setId((int)entity.Id);
        btn.setText(entity.TagName);
        btn.setTag(entity);
        btn.setPadding(px_h_padding,px_v_padding,px_h_padding,px_v_padding);
        btn.setLayoutParams(param);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        btn.setTextColor(getResources().getColor(R.color.no_confirm_button));
        btn.setBackgroundColor(getResources().getColor(R.color.abc_text_gray_color_14));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TagsEntity entity = (TagsEntity)btn.getTag();
                deleteTag(entity);
            }
        });
        return btn;
    }

    private void deleteTag(final TagsEntity entity) {
        // Deletion runs only after the user confirms. On a positive code, the chips are rebuilt
        // from the Data list the server returns, without a full reload, and the empty label
        // follows that list's size.
        DialogAlertDialog dialog = DialogAlertDialog.getInstance("操作提示", "您确定要删除标签\"" + entity.TagName + "\"吗？", new DialogAlertDialog.OnSubmitClickListener() {
            @Override
            public void onSubmitClick() {
                HashMap map = new HashMap();
                map.put("consultid", "" + consultid);
                map.put("tagid", "" + entity.TagId);
                map.put("isadd","false");
                NetManager netManager = new NetManager(getActivity());
                netManager.get("","/Api/Consult/DeleteTags/",map, new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject result = JSON.parseObject(response.body());
                        Integer code = result.getInteger("code");
                        if (code > 0) {
                            List<TagsEntity> alltages = JSONArray.parseArray(result.getJSONArray("Data").toJSONString(), TagsEntity.class);
                            tag_fl.removeAllViews();
                            if (alltages != null && alltages.size() > 0) {
                                for (TagsEntity a : alltages) {
                                    TextView btn = getTagTextView(a);
                                    tag_fl.addView(btn);
                                }
                            }
                            if (alltages == null || (alltages != null && alltages.size()==0)) {
                                no_result_tag.setVisibility(View.VISIBLE);
                            } else {
                                no_result_tag.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }
        });
        dialog.show(getFragmentManager(),"");
    }
    //选项按钮
    private void initOptions() {
        // No options are built for user id 21, for guests, or for a user who passes
        // Power.isreadyteacher but not Power.isteacher. In those cases the bar keeps whatever it
        // showed before.
        if (myid == 21) return;
        if (User.isguest(getActivity())) return;
        if (Power.isreadyteacher(getActivity()) && !Power.isteacher(getActivity())) return;
        List<Option> buttons = new ArrayList<>();
        ConsultStatusEntity _status = null;
        // The loop leaves _status on the last entry, the latest status.
        for (int i=0; i < statusList.size(); i++) {
            _status = statusList.get(i);
        }
        // The author can append a consult once the latest status is finished (4), refunded (3) or
        // rejected (2). Others get accept and reject while it is pending (0), or a check-in option
        // for an accepted realtime consult not yet checked in.
        if (consultInfo.UserId == myid) {
            if (_status.Status == 4 || _status.Status == 3 || _status.Status == 2) {
                buttons.add(new Option(1, "追加咨询"));
            }
        } else {
            if (_status.Status == 0 && !_status.status.equals("咨询已结束")) {
                buttons.add(new Option(3,"接受"));
                buttons.add(new Option(4,"拒绝"));
            } else if (_status.Status == 1 && _status.ConsultType == 1 && !_status.IsCheckin) {
                // The check-in window runs from StartTime minus 3 to plus 3, split into
                // zero-padded hour and minute. StartTime 600 gives "09:57-10:03", prefixed by the
                // first ten characters of BespeakDay and 日.
                int _startH1 = (_status.StartTime-3) / 60;
                int _startM1 = (_status.StartTime-3) % 60;
                int _endH1 = (_status.StartTime+3) / 60;
                int _endM1 = (_status.StartTime+3) % 60;
                String duration = _status.BespeakDay.substring(0,10)+"日" + ((_startH1 < 10) ? ("0" + _startH1) : _startH1 ) + ":" +((_startM1 < 10) ? ("0" + _startM1) : _startM1 ) + "-"+((_endH1 < 10) ? ("0" + _endH1) : _endH1 ) +":"+((_endM1 < 10) ? ("0" + _endM1) : _endM1 );
                // Option 5 offers check-in when the server allows it now; otherwise option 6 only
                // shows the window as text.
                if (_status.IsCanCheckin) {
                    buttons.add(new Option(5,"报到"));
                } else {
                    buttons.add(new Option(6,"请在"+duration+"内进行“报到”"));
                }
            }
        }
        showOptionButtonsView((buttons.size() > 0),buttons);
    }
    class Option {
        public int id;
        public String text;
        public Option(int id,String text) {
            this.id = id;
            this.text = text;
        }
    }
    /**
     * IsTray only controls visibility of the bar; the buttons of an earlier load are removed and
     * the given ones added in order.
     */
    private void showOptionButtonsView(boolean IsTray,List<Option> buttons) {
        android.widget.LinearLayout.LayoutParams param = null;
        ll_buttons.removeAllViews();
        if (IsTray) {
            ll_buttons.setVisibility(View.VISIBLE);
        } else {
            ll_buttons.setVisibility(View.GONE);
        }
        if (buttons!=null && buttons.size() > 0) {
            for (int i=0; i<buttons.size(); i++) {
                TextView btn = new TextView(getActivity());
                // Width 0, height -1 (MATCH_PARENT) and weight 1 give every button an equal share
                // of the bar's width.
                param = new android.widget.LinearLayout.LayoutParams(0, -1, 1);
                btn.setLayoutParams(param);
                btn.setText(buttons.get(i).text);
                btn.setTextColor(getActivity().getResources().getColor(R.color.red));
                btn.setGravity(Gravity.CENTER);
                btn.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
                // The Option is kept as the view tag, so the click handler reads its id from the
                // tapped view.
                btn.setTag(buttons.get(i));
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Option op = (Option)v.getTag();
                        int optionId = op.id;
                        bindOptionItemTap(optionId);
                    }
                });
                ll_buttons.addView(btn);
            }
        }
    }

    /**
     * Maps option ids to screens. Option 1 opens ConsultStatusActivity with the consult id and the
     * consult as JSON. Options 3 and 4 open ReplyActivity, whose results reach apply or reject
     * through onActivityResult.
     */
    private void bindOptionItemTap(int type) {
        if (type == 1) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), ConsultStatusActivity.class);
            intent.putExtra("consultid",consultid);
            intent.putExtra("consult",JSON.toJSONString(consultInfo));
            // Started without a request code, so returning from it triggers no reload; pulling
            // down refreshes the screen.
            startActivity(intent);
        } else if (type == 3) {//接受
            Intent intent = new Intent();
            intent.setClass(getActivity(), ReplyActivity.class);
            intent.putExtra("must",false);

            intent.putExtra("content_tip","回复内容");
            intent.putExtra("title","回复");
            startActivityForResult(intent,Constants.REQUEST_reply_consult_apply);

        } else if (type ==4) {//拒绝
            Intent intent = new Intent();
            intent.setClass(getActivity(), ReplyActivity.class);
            intent.putExtra("must",true);
            intent.putExtra("content_tip","回复内容");
            intent.putExtra("title","回复");
            startActivityForResult(intent,Constants.REQUEST_reply_consult_reject);
        }
    }

    @Override
    public void onClick(View v) {

    }
}
