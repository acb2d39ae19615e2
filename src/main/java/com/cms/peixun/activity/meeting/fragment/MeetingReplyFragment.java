/*
 * Shows the replies posted on one meeting as a list and lets the user act on each one through a
 * bottom popup menu. Replies load page by page through loadMeetingList, which reads paging state
 * from the shared Form and the noMore flag and converts each server page with convertReply before
 * handing it to the adapter. Reference, comment and edit open ReplyActivity. Delete, cancel-resend
 * and resend confirm in a dialog, post to the server through _requestResultsReply, and then reload
 * from the first page. loadDatasByGlobalNo loads a list around one global number and scrolls to
 * that entry.
 */
package com.cms.peixun.activity.meeting.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.ReplyActivity;
import com.cms.base.widget.NoScrollListView;
import com.cms.common.widget.popup.ComplexPopup;
import com.cms.peixun.R;
import com.cms.peixun.activity.BasePageTitleLazyFragment;
import com.cms.peixun.activity.meeting.adapter.MeetingReplyListAdapter;
import com.cms.peixun.bean.NamePair;
import com.cms.peixun.bean.attachment.AttachmentEntityNew;
import com.cms.peixun.bean.meeting.PlatformMeetingReplyJsonNew;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.dialogfragment.DialogAlertDialog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MeetingReplyFragment extends BasePageTitleLazyFragment implements View.OnClickListener {

    View view;

    NoScrollListView listView;
    TextView tv_noreuslt;

    MeetingReplyListAdapter adapter;
    /**
     * Logged-in user id read from shared preferences when the view is created, defaulting to 0;
     * canEdit compares it with each reply's UserId.
     */
    int myid = 0;

    /**
     * Stays 0 unless the "meetingId" argument was set; while it is 0, loadMeetingList sends no
     * request.
     */
    int meetingId = 0;
    boolean reload;
    Form form = null;

    /**
     * Set once a loaded page ends with ReplyNo 1; while true, loadMeetingList returns at once,
     * until a reset path clears it.
     */
    boolean noMore = false;
    /**
     * Holds the latest page, and its first and last entries give the paging anchor; server
     * callbacks replace it with a new list.
     */
    List<PlatformMeetingReplyJsonNew> replies = new ArrayList<>();
    List<PlatformMeetingReplyJsonNew> otherReplies = new ArrayList<>();

    int type = 0;

    /**
     * Codes attached to popup entries through NamePair; _replyOperation compares the clicked
     * position against them.
     */
    private static final int ITEM_cancel = 0;
    private static final int ITEM_reference = 1;
    private static final int ITEM_comment = 2;
    private static final int ITEM_edit = 3;
    private static final int ITEM_del = 4;
    private static final int ITEM_cancel_re_send = 5;
    private static final int ITEM_re_send = 6;
    private static final int ITEM_edit_comment = 7;
    private static final int ITEM_del_comment = 8;

    public MeetingReplyFragment(String pageTitle) {
        super(pageTitle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments meetingId stays 0, so no list request is made.
        Bundle args = getArguments();
        if (args != null) {
            meetingId = args.getInt("meetingId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_meeting_reply_list, container, false);

        // Read before initView because the adapter is built with this id.
        myid = SharedPreferencesUtils.getInstance(getActivity()).getParam("LOGIN_USER_ID", 0);

        initView();

        return view;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onLazyLoad() {

    }

    public void initView() {

        // The adapter starts on the replies list, while later pages are added to it with addAll.
        adapter = new MeetingReplyListAdapter(getActivity(), replies, myid);
        listView = (NoScrollListView) view.findViewById(R.id.listview);
        listView.setAdapter(adapter);

        tv_noreuslt = (TextView) view.findViewById(R.id.tv_noreuslt);

        // The first load starts here, as soon as the list view exists.
        initData();
        adapter.setOnItemClickListener(new MeetingReplyListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PlatformMeetingReplyJsonNew pmrjn) {
                if (pmrjn.IsDelete) {//删除了的意见 不显示菜单
                    return;
                }
                // A new popup is built for every click and bound to the clicked reply, replacing
                // the previous mComplexPopup.
                createPopWindow(pmrjn, createPopItems(pmrjn));
                if (mComplexPopup != null) {
                    mComplexPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                }
            }
        });
    }

    ComplexPopup mComplexPopup;

    private void createPopWindow(final PlatformMeetingReplyJsonNew reply, ArrayList<NamePair> popItems) {
        mComplexPopup = ComplexPopup.create(getActivity(),
                popItems,
                new ComplexPopup.OnItemClickListener() {
                    @Override
                    public void onItemClick(final int position) {//1.回复(引用) 2.添加批注 3.编辑 4.删除 5.撤销重发 6.重发
                        // Dialog-based operations only show their dialog here, so dismissing the
                        // popup does not cancel them.
                        _replyOperation(reply, position);

                        mComplexPopup.dismiss();
                    }
                })
                .setDimView(listView)
                .apply();
    }

    /**
     * 回复(引用)菜单
     */
    private void _replyOperation(final PlatformMeetingReplyJsonNew reply, int position) {

        // Reference and comment pass ReplyId to ReplyActivity; the edit branch below switches to
        // BaseId.
        long replyId = reply.ReplyId;
        String editContent = "";
        List<AttachmentEntityNew> attachmentEntities = new ArrayList<>();
        String type = "", toolBarTitle = "";
        boolean mustHaveText = false;
        if (position == ITEM_cancel) {//取消
            return;
        } else if (position == ITEM_reference) {//引用
            mustHaveText = true;
            toolBarTitle = "引用(第" + reply.ReplyNo + "条";

            type = "reference";
            toolBarTitle = "引用内容";
            mustHaveText = true;
        } else if (position == ITEM_comment) {//批注
            reload = false;
            type = "add";
            toolBarTitle = "批注内容";
            mustHaveText = true;
        } else if (position == ITEM_edit) {//编辑
            reload = false;
            type = "editReply";
            toolBarTitle = "回复内容";
            mustHaveText = true;

            // Editing prefills the text with HTML tags removed and passes the existing
            // attachments, which are serialised to JSON for the intent.
            replyId = reply.BaseId;
            editContent = Util.deleteAllHTMLTag(reply.ReplyContent);
            attachmentEntities = reply.Attachments;
        } else if (position == ITEM_del) {//删除
            //dialog confirm -> server delete -> refresh ui

            DialogAlertDialog dialogAlertDialog = DialogAlertDialog.getInstance("删除提示", "您确定要删除此意见吗？",
                    new DialogAlertDialog.OnSubmitClickListener() {
                        @Override
                        public void onSubmitClick() {
                            HashMap<String, String> parameters = new HashMap<>();
                            // Delete sends BaseId, while cancel-resend calls the same endpoint
                            // with ReplyId.
                            parameters.put("replyId", reply.BaseId + "");
                            String command = "/PlatformMeeting/ReplyDelete";
                            _requestResultsReply(command, parameters);

                        }
                    }, new DialogAlertDialog.OnCancleClickListener() {
                        @Override
                        public void onCancleClick() {

                        }
                    });
            dialogAlertDialog.show(getFragmentManager(), "");
            return;


        } else if (position == ITEM_cancel_re_send) {//撤销重发
            //dialog confirm -> server delete -> refresh ui

            DialogAlertDialog dialogAlertDialog = DialogAlertDialog.getInstance("操作提示", "您确定要撤销重发吗？",
                    new DialogAlertDialog.OnSubmitClickListener() {
                        @Override
                        public void onSubmitClick() {
                            HashMap<String, String> parameters = new HashMap<>();
                            parameters.put("replyId", reply.ReplyId + "");
                            String command = "/PlatformMeeting/ReplyDelete";
                            _requestResultsReply(command, parameters);

                        }
                    }, new DialogAlertDialog.OnCancleClickListener() {
                        @Override
                        public void onCancleClick() {

                        }
                    });
            dialogAlertDialog.show(getFragmentManager(), "");
            return;
        } else if (position == ITEM_re_send) {//重发
            //dialog confirm -> server reply to top -> refresh ui

            DialogAlertDialog dialogAlertDialog = DialogAlertDialog.getInstance("操作提示", "您确定要重发吗？",
                    new DialogAlertDialog.OnSubmitClickListener() {
                        @Override
                        public void onSubmitClick() {
                            // Resend puts ReplyId in the path and always sends userId "0".
                            String command = "/PlatformMeeting/ReplyToTop/" + reply.ReplyId;
                            HashMap<String, String> parameters = new HashMap<>();
                            parameters.put("userId", "0");
                            _requestResultsReply(command, parameters);

                        }
                    }, new DialogAlertDialog.OnCancleClickListener() {
                        @Override
                        public void onCancleClick() {

                        }
                    });
            dialogAlertDialog.show(getFragmentManager(), "");
            return;
        }
        // Only reference, comment and edit reach this point, because every other branch returns
        // above.
        Intent intent = new Intent();
        intent.setClass(getActivity(), ReplyActivity.class);
        intent.putExtra("title", toolBarTitle);
        intent.putExtra("must", mustHaveText);
        intent.putExtra("content_value", editContent);
        intent.putExtra("attachment_show", true);
        intent.putExtra("attachments", JSON.toJSONString(attachmentEntities));
        intent.putExtra("type", type);
        intent.putExtra("module", "ke");
        intent.putExtra("replyId", replyId);

        // Started from the host activity, so the result with REQUEST_reply goes to that activity
        // and not to this fragment.
        getActivity().startActivityForResult(intent, Constants.REQUEST_reply);
    }

    private void initData() {
        // Form is created once and then reused, so paging fields carry over between loads.
        if (form == null) {
            form = new Form();
        }

        loadMeetingList();
    }

    /**
     * Example: for your own reply with ReplyNo 3 and ReplyGlobalNo 3 the menu is reference,
     * comment, edit, delete, resend, cancel. With ReplyNo 3 and ReplyGlobalNo 7 it shows
     * cancel-resend in place of resend. Other users' replies get only reference, comment and
     * cancel.
     */
    private ArrayList<NamePair> createPopItems(PlatformMeetingReplyJsonNew reply) {
        //所有意见显示 引用、添加批注；自己的意见另显示 编辑、删除、撤销重发(或重发)
        ArrayList<NamePair> popItems = new ArrayList<>();
        if (reply == null) {
            return popItems;
        }

        if (reply.IsDelete) {//删除了的意见 不显示菜单
            return popItems;
        }

        popItems.add(new NamePair("引用(第" + reply.ReplyNo + ")条", ITEM_reference));
        popItems.add(new NamePair("添加批注", ITEM_comment));
        if (canEdit(reply)) {
            popItems.add(new NamePair("编辑", ITEM_edit));
            popItems.add(new NamePair("删除", ITEM_del));
            if (reply.ReplyNo != reply.ReplyGlobalNo) {
                popItems.add(new NamePair("撤销重发", ITEM_cancel_re_send));
            } else {
                popItems.add(new NamePair("重发", ITEM_re_send));
            }
        }
        popItems.add(new NamePair("取消", ITEM_cancel));

        return popItems;
    }

    /**
     * 是否能删除或者编辑意见或批注
     */
    private boolean canEdit(PlatformMeetingReplyJsonNew reply) {
        if (reply == null) {
            return false;
        }

        // Ownership is decided only by comparing user ids, and it gates both editing and deleting.
        return (myid == reply.UserId);
    }


    /**
     * Posts one operation, and on a Result of 0 or more reloads from the first page. The server's
     * Message is shown as a toast in either case. Parse errors, such as a body that is not JSON,
     * are caught and printed.
     */
    public void _requestResultsReply(final String command, HashMap<String, String> parameters) {

        NetManager netManager = new NetManager(getActivity());

        netManager.post("", command, parameters, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {

                try {

                    final JSONObject json = JSON.parseObject(response.body());

                    // A missing "Result" gives a null Integer; its unboxing throws, and the catch
                    // below handles it.
                    if (json.getInteger("Result") >= 0) {
                        form.pullType = 0;
                        noMore = false;
                        loadMeetingList();

                    }
                    String msg = json.getString("Message");
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();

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

    private void loadMeetingList() {
        if (noMore) {
            return;
        }
        if (meetingId == 0) {
            return;
        }
        // Example: with loaded ReplyIds [40, 39, 38], pullType -1 sends replyId 38 and pullType 1
        // sends 40; an empty list sends 0 for both.
        if (form.pullType == -1) {
            form.replyId = replies.size() > 0 ? replies.get(replies.size() - 1).ReplyId : 0;
        } else if (form.pullType == 1) {
            form.replyId = replies.size() > 0 ? replies.get(0).ReplyId : 0;
        } else {
            form.replyId = 0;
            form.pullType = 0;

            replies.clear();
            adapter.clear();
            adapter.notifyDataSetChanged();
            noMore = false;
        }

        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("replyId", form.replyId + "");
        parameters.put("pullType", form.pullType + "");
        parameters.put("type", form.type + "");
        // Form.type and Form.look are sent as "type" and "lookId".
        parameters.put("lookId", form.look + "");

        String command = "/PlatformMeeting/ReplyListNew/" + meetingId;
        NetManager netManager = new NetManager(getActivity());

        netManager.post("", command, parameters, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {

                    JSONObject jsonObject = JSON.parseObject(response.body());
                    int code = jsonObject.getInteger("Result");
                    if (code < 0) {
                        Toast.makeText(getActivity(), "加载失败,请稍后重试！", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The parsed page replaces the replies field and is then appended to the
                    // adapter, so on paged loads the earlier adapter rows stay.
                    replies = JSON.parseArray(jsonObject.getJSONArray("ReplyData").toJSONString(), PlatformMeetingReplyJsonNew.class);
                    otherReplies = JSON.parseArray(jsonObject.getJSONArray("OtherReply").toJSONString(), PlatformMeetingReplyJsonNew.class);

                    replies = convertReply(replies, otherReplies);

                    // An empty page shows the no-result text but leaves noMore unchanged.
                    if (replies == null || replies.size() == 0) {
                        tv_noreuslt.setVisibility(View.VISIBLE);


                    } else {
                        adapter.addAll(replies);
                        adapter.notifyDataSetChanged();


                        tv_noreuslt.setVisibility(View.GONE);

                        // Example: a page numbered 3, 2, 1 ends with ReplyNo 1, so noMore becomes
                        // true; a page ending with 4 leaves it false.
                        int no = replies.get(replies.size() - 1).ReplyNo;

                        if (no == 1) {//最近一个的序号是1，则没有下一页数据了
                            noMore = true;
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
            }
        });
    }

    /**
     * 意见转换成回复: 回复替换意见的属性再添加意见进去
     */
    private List<PlatformMeetingReplyJsonNew> convertReply(List<PlatformMeetingReplyJsonNew> reply, List<PlatformMeetingReplyJsonNew> others) {
        // Works in place on the given reply objects and returns them in the same order. It copies
        // BaseNo and GlobalNo into ReplyNo and ReplyGlobalNo and fills a default avatar path from
        // Sex. It resolves RefContent, a comma-separated id list, against others by ReplyId, and
        // each item's RefReply list must already exist.
        List<PlatformMeetingReplyJsonNew> results = new ArrayList<>();

        for (int i = 0; i < reply.size(); i++) {

            PlatformMeetingReplyJsonNew replyJsonTmp = reply.get(i);
            if (TextUtils.isEmpty(replyJsonTmp.Avatar)) {
                // Example: an empty Avatar with Sex 1 becomes "/Images/Avatar/1.png".
                replyJsonTmp.Avatar = "/Images/Avatar/" + replyJsonTmp.Sex + ".png";
            }

            replyJsonTmp.ReplyNo = replyJsonTmp.BaseNo;
            replyJsonTmp.ReplyGlobalNo = replyJsonTmp.GlobalNo;

            if (!TextUtils.isEmpty(reply.get(i).RefContent)) {
                // Example: "12,,15" skips the empty middle entry and looks up 12 and 15; ids with
                // no match in others are dropped silently.
                String[] baseIds = reply.get(i).RefContent.split(",");
                for (int j = 0; j < baseIds.length; j++) {
                    if (baseIds[j] == null || TextUtils.isEmpty(baseIds[j])) {
                        continue;
                    }
                    // A non-numeric entry throws NumberFormatException, which reaches the caller's
                    // callback.
                    int baseId = Integer.parseInt(baseIds[j]);
                    PlatformMeetingReplyJsonNew refReply = null;
                    for (int k = 0; k < others.size(); k++) {
                        if (baseId == others.get(k).ReplyId) {
                            // The matched object from others is renumbered in place and shared, so
                            // two replies that cite the same id hold the same instance.
                            refReply = others.get(k);
                            refReply.ReplyNo = others.get(k).BaseNo;
                            refReply.ReplyGlobalNo = others.get(k).GlobalNo;
                            break;
                        }
                    }
                    if (refReply != null) {
                        reply.get(i).RefReply.add(refReply);
                    }
                }
            }

            results.add(replyJsonTmp);
        }

        return results;

    }

    /**
     * Resets the list and then fetches the page around one global number by GET from a different
     * endpoint. This response is checked under "code" instead of "Result", and the parsing here
     * has no try/catch. After loading, it scrolls to the entry whose GlobalNo matches.
     */
    public void loadDatasByGlobalNo(final String globalNo) {
        form.pullType = 0;
        adapter.clear();
        adapter.notifyDataSetChanged();
        replies.clear();
        noMore = false;

        // replies was just cleared, so this gives 0.
        form.replyId = replies.size() > 0 ? replies.get(0).ReplyId : 0;

        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("id", meetingId + "");
        parameters.put("globalNo", globalNo);
        parameters.put("pullType", "-1");
        parameters.put("type", "0");
        parameters.put("lookid", "0");

        String command = "/PlatformMeeting/ReplyListByGlobalNo/";
        NetManager netManager = new NetManager(getActivity());

        netManager.get("", command, parameters, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jsonObject = JSON.parseObject(response.body());
                int code = jsonObject.getInteger("code");
                if (code < 0) {
                    Toast.makeText(getActivity(), "加载失败,请稍后重试！", Toast.LENGTH_SHORT).show();
                    return;
                }

                replies = JSON.parseArray(jsonObject.getJSONArray("ReplyData").toJSONString(), PlatformMeetingReplyJsonNew.class);
                otherReplies = JSON.parseArray(jsonObject.getJSONArray("OtherReply").toJSONString(), PlatformMeetingReplyJsonNew.class);

                replies = convertReply(replies, otherReplies);
                adapter.addAll(replies);
                adapter.notifyDataSetChanged();

                // Example: a match at adapter index 4 calls setSelection(5) one second later;
                // every matching entry schedules its own scroll.
                for (int i = 0; i < adapter.getList().size(); i++) {

                    if (globalNo.equals(adapter.getList().get(i).GlobalNo + "")) {
                        final int position = i + 1;
                        // 延时定位到指定序号的意见
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.setSelection(position);
                            }
                        }, 1000);
                    }


                }

                // Uses the same end-of-data rule as loadMeetingList.
                if (replies.size() > 0) {
                    int no = replies.get(replies.size() - 1).ReplyNo;

                    if (no == 1) {//最近一个的序号是1，则没有下一页数据了
                        noMore = true;
                    }
                }

                if (replies == null || replies.size() == 0) {
                    tv_noreuslt.setVisibility(View.VISIBLE);


                } else {
                    tv_noreuslt.setVisibility(View.GONE);
                }

            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
            }
        });
    }

    /**
     * The meeting id travels through the fragment arguments and is read back in onCreate; the page
     * title is empty.
     */
    public static MeetingReplyFragment getInstance(int meetingId) {
        MeetingReplyFragment sf = new MeetingReplyFragment("");
        Bundle args = new Bundle();
        args.putInt("meetingId", meetingId);
        sf.setArguments(args);
        return sf;
    }


    /**
     * Forces a reload from the first page and clears noMore so the loadMeetingList guard does not
     * block it.
     */
    public void sendReply() {
        form.pullType = 0;
        noMore = false;

        loadMeetingList();
    }

    /**
     * Paging state sent with every list request: the anchor reply id, the pull direction, and the
     * type and look values.
     */
    class Form {
        public long replyId = 0; //意见编号，下拉上拉加载列表数据填写
        public int pullType = 0;
        //0：首次加载（默认）
        //1：下拉刷新
        //-1：上拉加载
        public int type = 0;
        public int look = 0;
    }
}
