/*
 * Loads and shows the replies to one consultation in a pull-to-refresh list, paging by reply id.
 * The consult id comes from the arguments bundle and the user id from shared preferences, and
 * initView builds the adapter and starts the first load. loadConsultList reads form.pullType to
 * pick an anchor reply id or to reset the list, requests a page, and appends the result once
 * convertReply has attached each reply's referenced replies from the OtherReply array.
 * loadDatasByGlobalNo resets the list, loads the replies around one global number and scrolls to
 * it, while sendReply reloads from the start. The fields replies, noMore and form carry paging
 * state between these calls.
 */
package com.cms.peixun.modules.consult.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.widget.reply.fragment.ReplyListFragment;
import com.cms.peixun.R;
import com.cms.peixun.bean.consult.ConsultCommentsEntity;
import com.cms.peixun.bean.consult.ConsultInfoEntity;
import com.cms.peixun.bean.consult.ConsultRepliesEntity;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.modules.consult.adapter.ConsultReplyListAdapter;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentConsultReplyList extends ReplyListFragment implements View.OnClickListener {
    /**
     * Logged-in user id from preferences, defaulting to 0; it is passed to the adapter.
     */
    int myid = 0;
    Form form = null;
    PullToRefreshListView pullToRefreshListView;
    ConsultReplyListAdapter adapter;
    /**
     * Set when the last reply of a page has ReplyNo 1, after which loadConsultList returns at once
     * until sendReply or loadDatasByGlobalNo clears it.
     */
    boolean noMore = false;
    /**
     * The adapter is built over this list, but each response reassigns the field to that page's
     * converted list, so the paging anchors come from the latest page.
     */
    List<ConsultRepliesEntity> replies = new ArrayList<>();
    List<ConsultRepliesEntity> otherReplies = new ArrayList<>();
    ConsultInfoEntity consultInfoEntity = null;
    TextView tv_noreuslt;
    /**
     * 0 means no consultation, and loadConsultList then sends nothing.
     */
    int consultid;
    int type = 0;

    public FragmentConsultReplyList(String GlobalNo) {
        super(GlobalNo);
    }

    /**
     * Public no-argument constructor that the framework uses to recreate the fragment; onCreate
     * then restores consultid from the arguments.
     */
    public FragmentConsultReplyList() {
        super("");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Keeps the current value as the default when the key is absent.
            consultid = getArguments().getInt("consultid", consultid);
        }
        myid = SharedPreferencesUtils.getInstance(getActivity()).getParam("LOGIN_USER_ID", 0).intValue();
    }

    @Override
    public void initView() {
        // Must run before any load, because both response callbacks use adapter and tv_noreuslt.
        adapter = new ConsultReplyListAdapter(getActivity(), replies, myid);
        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.listview);
        pullToRefreshListView.setAdapter(adapter);
        tv_noreuslt = (TextView) view.findViewById(R.id.tv_noreuslt);
        initData();
    }

    /**
     * Sets the field and the bundle, so the id survives recreation through the no-argument
     * constructor.
     */
    public static FragmentConsultReplyList getInstance(int consultid) {
        FragmentConsultReplyList fragmentConsultReplyList = new FragmentConsultReplyList("");
        fragmentConsultReplyList.consultid = consultid;
        Bundle args = new Bundle();
        args.putInt("consultid", consultid);
        fragmentConsultReplyList.setArguments(args);
        return fragmentConsultReplyList;
    }

    private void initData() {
        if (form == null) {
            form = new Form();
        }
        loadConsultList();
    }

    private void loadConsultList() {
        if (noMore) {
            return;
        }
        if (consultid == 0) {
            return;
        }
        // pullType -1 anchors on the last reply's id and 1 on the first reply's id; an empty list
        // gives 0 either way.
        if (form.pullType == -1) {
            form.replyId = replies.size() > 0 ? replies.get(replies.size() - 1).ReplyId : 0;
        } else if (form.pullType == 1) {
            form.replyId = replies.size() > 0 ? replies.get(0).ReplyId : 0;
        } else {
            form.replyId = 0;
            form.pullType = 0;
            adapter.clear();
            adapter.notifyDataSetChanged();
            replies.clear();
            noMore = false;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("consultid", consultid + "");
        params.put("replyId", form.replyId + "");
        params.put("pullType", form.pullType + "");
        params.put("type", form.type + "");
        // form.look is sent under the key lookId; type and look stay 0 because nothing here
        // changes them.
        params.put("lookId", form.look + "");
        NetManager manager = new NetManager(getActivity());
        manager.get("", "/Api/Consult/ReplyListNew/", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = JSON.parseObject(response.body());
                    // A negative code shows a toast and leaves the rows already shown untouched.
                    if (jsonObject.getInteger("code") < 0) { // 判断返回状态码是否小于0,即抛异常信息
                        Toast.makeText(getActivity(), "加载失败,请稍后重试！", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        replies = JSON.parseArray(jsonObject.getJSONArray("ReplyData").toJSONString(), ConsultRepliesEntity.class);
                        otherReplies = JSON.parseArray(jsonObject.getJSONArray("OtherReply").toJSONString(), ConsultRepliesEntity.class);
                        replies = convertReply(replies, otherReplies);
                        // An empty page shows tv_noreuslt but leaves earlier rows in the adapter.
                        if (replies == null || replies.size() == 0) {
                            tv_noreuslt.setVisibility(View.VISIBLE);
                        } else {
                            adapter.addAll(replies);
                            adapter.notifyDataSetChanged();
                            tv_noreuslt.setVisibility(View.GONE);
                            // A last reply with ReplyNo equal to 1 marks the end of the thread for
                            // further page loads.
                            if (replies.get(replies.size() - 1).ReplyNo == 1) {
                                noMore = true;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Changes each reply in place and returns a new list holding the same objects in the same
     * order. An empty Avatar becomes a path built from Sex; for example, Sex 1 gives
     * "/Images/Avatar/1.png". RefContent is a comma-separated list of reply ids, each looked up by
     * ReplyId in otherReplies. A non-numeric id throws NumberFormatException, which the caller's
     * catch prints.
     */
    private List<ConsultRepliesEntity> convertReply(List<ConsultRepliesEntity> replies, List<ConsultRepliesEntity> otherReplies) {
        List<ConsultRepliesEntity> newReply = new ArrayList<>();
        for (int i = 0; i < replies.size(); i++) {
            ConsultRepliesEntity replyModel = replies.get(i);
            String avatar = replyModel.Avatar;
            if (TextUtils.isEmpty(avatar)) {
                replyModel.Avatar = "/Images/Avatar/" + replyModel.Sex + ".png";
            }
            if (!TextUtils.isEmpty(replies.get(i).RefContent)) {
                String[] refReplyIds = replies.get(i).RefContent.split(",");
                for (int j = 0; j < refReplyIds.length; j++) {
                    // Empty pieces are skipped; for example, "12,,30" looks up only 12 and 30.
                    if (refReplyIds[j] != null && !TextUtils.isEmpty(refReplyIds[j])) {
                        ConsultRepliesEntity refReply = null;
                        int currentRefId = Integer.parseInt(refReplyIds[j]);
                        for (int m = 0; m < otherReplies.size(); m++) {
                            if (currentRefId == otherReplies.get(m).ReplyId) {
                                refReply = otherReplies.get(m);
                                // The first match is used, and its ReplyNo is overwritten with
                                // BaseNo on the shared object, so every reply that references it
                                // sees the change.
                                refReply.ReplyNo = otherReplies.get(m).BaseNo;
                                break;
                            }
                        }
                        if (refReply != null) {
                            replies.get(i).RefReply.add(refReply);
                        }
                    }
                }
            }
            // Comments must not be null; each comment's CommentTime is copied from UpdateTime for
            // display.
            for (int k = 0; k < replyModel.Comments.size(); k++) {
                ConsultCommentsEntity comment = replyModel.Comments.get(k);
                comment.CommentTime = comment.UpdateTime;
            }
            newReply.add(replyModel);
        }
        return newReply;
    }

    public void loadDatasByGlobalNo(final String refNo) {
        // Resets paging state the same way as the reset branch of loadConsultList.
        form.pullType = 0;
        adapter.clear();
        adapter.notifyDataSetChanged();
        replies.clear();
        noMore = false;
        // replies was just cleared, so this is always 0; the value is not sent with this request.
        form.replyId = replies.size() > 0 ? replies.get(0).ReplyId : 0;
        HashMap<String, String> params = new HashMap<>();
        // This endpoint uses different key spellings (consultId, lookid) and fixed values, with
        // only set to 1.
        params.put("consultId", consultid + "");
        params.put("globalNo", refNo);
        params.put("pullType", "-1");
        params.put("type", "0");
        params.put("lookid", "0");
        params.put("only", "1");
        NetManager manager = new NetManager(getActivity());
        manager.get("", "/Api/Consult/ReplyListByGlobalNo", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = JSON.parseObject(response.body());
                    if (jsonObject.getInteger("code") < 0) { // 判断返回状态码是否小于0,即抛异常信息
                        Toast.makeText(getActivity(), "加载失败,请稍后重试！", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        replies = JSON.parseArray(jsonObject.getJSONArray("ReplyData").toJSONString(), ConsultRepliesEntity.class);
                        otherReplies = JSON.parseArray(jsonObject.getJSONArray("OtherReply").toJSONString(), ConsultRepliesEntity.class);
                        replies = convertReply(replies, otherReplies);
                        adapter.addAll(replies);
                        adapter.notifyDataSetChanged();
                        // Every row whose GlobalNo, as a string, equals refNo schedules its own
                        // scroll to index i + 1 after 1000 ms, so with several matches the last
                        // one to run decides the final position.
                        for (int i = 0; i < adapter.getList().size(); i++) {
                            if (refNo.equals(adapter.getList().get(i).GlobalNo + "")) {
                                final int go = i + 1;
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        pullToRefreshListView.setSelection(go);
                                    }
                                }, 1000);
                            }
                        }
                        // The size check comes before get, so an empty page does not throw here.
                        if (replies.size() > 0 && replies.get(replies.size() - 1).ReplyNo == 1) {
                            noMore = true;
                        }
                        if (replies == null || replies.size() == 0) {
                            tv_noreuslt.setVisibility(View.VISIBLE);
                        } else {
                            tv_noreuslt.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
            }
        });
    }

    /**
     * Setting pullType to 0 makes loadConsultList take its reset branch and reload from the first
     * page.
     */
    public void sendReply() {
        form.pullType = 0;
        noMore = false;
        loadConsultList();
    }

    /**
     * Paging request state kept across loads: replyId is the anchor, and pullType is -1 or 1 to
     * page from an end, or 0 to reset.
     */
    class Form {
        public long replyId = 0;
        public int pullType = 0;
        public int type = 0;
        public int look = 0;
    }

    @Override
    public void onClick(View v) {

    }
}
