/*
 * Shows the paged list of replies on one harvest record and runs the actions offered on each
 * reply. loadResultsList builds a request from form and the ids of the page last loaded.
 * convertReply links each reply to the replies it quotes, and each page is appended to the adapter
 * until a page ending with number 1 sets noMore. Tapping a reply opens a popup built by
 * createPopItems. _replyOperation then either confirms and posts through _requestResultsReply,
 * which reloads from the start when the server reports success, or opens ReplyActivity for
 * writing.
 */
package com.cms.peixun.activity.result_show.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.ReplyActivity;
import com.cms.common.widget.popup.ComplexPopup;
import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.widget.reply.fragment.ReplyListFragment;
import com.cms.peixun.R;
import com.cms.peixun.activity.result_show.adapter.ResultsReplyListAdapter;
import com.cms.peixun.bean.NamePair;
import com.cms.peixun.bean.attachment.AttachmentEntityNew;
import com.cms.peixun.bean.consult.ConsultCommentsEntity;
import com.cms.peixun.bean.harvest.HarvestRepliesEntity;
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

public class ResultsReplyListFragment extends ReplyListFragment implements View.OnClickListener {
    PullToRefreshListView pullToRefreshListView;
    TextView tv_noreuslt;

    /**
     * Paging state sent with every list request: pullType 0 reloads from the start, -1 uses the
     * last loaded ReplyId as the cursor and 1 uses the first.
     */
    class Form {
        public long replyId = 0;
        public int pullType = 0;
        public int type = 0;
        public int look = 0;
    }

    /**
     * Created lazily by loadResultsList; sendReply and _requestResultsReply write form.pullType,
     * so they rely on a list load having run first.
     */
    Form form = null;
    /**
     * Logged-in user id from SharedPreferences with default 0; canEdit compares it with each
     * reply's UserId, and the adapter also receives it.
     */
    int myid = 0;
    int harvestId = 0;
    /**
     * Set once a page ends with ReplyNo 1. While it is set, loadResultsList sends nothing;
     * sendReply and _requestResultsReply clear it.
     */
    boolean noMore = false;
    boolean reload;
    /**
     * After each response this holds only the page just converted, not everything shown, so the
     * paging cursors in loadResultsList come from that page while the adapter keeps the
     * accumulated items.
     */
    List<HarvestRepliesEntity> replies = new ArrayList<>();
    List<HarvestRepliesEntity> otherReplies = new ArrayList<>();

    ResultsReplyListAdapter adapter;

    public ResultsReplyListFragment(String mTitle) {
        super(mTitle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myid = SharedPreferencesUtils.getInstance(getActivity()).getParam("LOGIN_USER_ID", 0);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // harvestId stays 0 without arguments, and loadResultsList then sends no request.
            harvestId = bundle.getInt("harvestId");
        }
    }

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        loadResultsList();
    }

    /**
     * 发送回复之后刷新
     */
    public void sendReply() {
        // Resetting to pullType 0 makes loadResultsList clear the list and fetch the first page;
        // noMore is cleared first because loadResultsList returns early while it is set.
        form.pullType = 0;
        noMore = false;
        loadResultsList();
    }

    @Override
    public void initView() {

        // The adapter is built on the initial replies list together with myid.
        adapter = new ResultsReplyListAdapter(getActivity(), replies, myid);
        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.listview);
        pullToRefreshListView.setAdapter(adapter);
        tv_noreuslt = (TextView) view.findViewById(R.id.tv_noreuslt);

        adapter.setOnItemClickListener(new ResultsReplyListAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(HarvestRepliesEntity reply) {
                // Deleted replies open no popup; any other tap rebuilds the popup for that reply
                // and shows it at the bottom of view.
                if (reply.IsDelete) return;
                createPopWindow(reply, createPopItems(reply));
                if (mComplexPopup != null) {
                    mComplexPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                }
            }
        });
    }

    private boolean canEdit(HarvestRepliesEntity reply) {
        // A null reply is never editable; otherwise only its author, matched by UserId, may edit.
        if (reply == null) return false;
        return myid == reply.UserId;
    }

    /**
     * Action codes carried by the popup items; _replyOperation branches on the values 1 to 6 and
     * returns at 0.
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

    /**
     * For another user's reply with ReplyNo 3 the entries are reference, comment and cancel. For
     * the user's own reply with ReplyNo 3 and ReplyGlobalNo 7, edit, delete and cancel-resend come
     * before cancel; with both numbers equal, resend replaces cancel-resend. Null or deleted
     * replies give an empty list.
     */
    private ArrayList<NamePair> createPopItems(HarvestRepliesEntity reply) {
        ArrayList<NamePair> items = new ArrayList<>();
        if (reply == null) return items;
        if (reply.IsDelete) return items;
        items.add(new NamePair("引用(第" + reply.ReplyNo + ")条", ITEM_reference));
        items.add(new NamePair("添加批注", ITEM_comment));
        if (canEdit(reply)) {
            items.add(new NamePair("编辑", ITEM_edit));
            items.add(new NamePair("删除", ITEM_del));
            if (reply.ReplyNo != reply.ReplyGlobalNo) {
                items.add(new NamePair("撤销重发", ITEM_cancel_re_send));
            } else {
                items.add(new NamePair("重发", ITEM_re_send));
            }
        }
        items.add(new NamePair("取消", ITEM_cancel));
        return items;
    }

    /**
     * 加载成果意见列表
     */
    private void loadResultsList() {
        HashMap<String, String> params = new HashMap<String, String>();

        // form is created before the early returns, so it exists after the first call even when no
        // request is sent.
        if (form == null) {
            form = new Form();
        }

        if (noMore) {
            return;
        }

        if (harvestId == 0) {
            return;
        }

        // Cursor choice, e.g. with a last page of ReplyIds 90, 85, 80: pullType -1 sends replyId
        // 80, pullType 1 sends 90, and an empty page sends 0 in both cases.
        if (form.pullType == -1) {
            form.replyId = (replies.size() > 0) ? replies.get(replies.size() - 1).ReplyId : 0;
        } else if (form.pullType == 1) {
            form.replyId = (replies.size() > 0) ? replies.get(0).ReplyId : 0;
        } else {
            form.replyId = 0;
            form.pullType = 0;
            adapter.clear();
            adapter.notifyDataSetChanged();
            replies.clear();
            noMore = false;
        }

        params.put("harvestId", harvestId + "");
        params.put("replyId", form.replyId + "");
        params.put("pullType", form.pullType + "");
        params.put("type", form.type + "");
        params.put("look", form.look + "");

        NetManager mNetManager = new NetManager(getActivity());
        mNetManager.get("", "/Api/Harvest/ReplyListNew/", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject json = JSON.parseObject(response.body());
                    int code = json.getInteger("code");
                    // On a negative code the toast appears and the shown list is left unchanged.
                    if (code < 0) {
                        Toast.makeText(getActivity(), "加载失败,请稍后重试！", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // Both arrays are parsed before conversion because ReplyData entries refer
                        // by id to OtherReply entries.
                        replies = JSON.parseArray(json.getJSONArray("ReplyData").toJSONString(), HarvestRepliesEntity.class);
                        otherReplies = JSON.parseArray(json.getJSONArray("OtherReply").toJSONString(), HarvestRepliesEntity.class);

                        replies = convertReply(replies, otherReplies);
                        // An empty page shows the no-result label and returns before the noMore
                        // check, so paging stays open.
                        if (replies == null || replies.size() == 0) {
                            tv_noreuslt.setVisibility(View.VISIBLE);
                            return;
                        } else {
                            adapter.addAll(replies);
                            adapter.notifyDataSetChanged();
                            tv_noreuslt.setVisibility(View.GONE);
                        }

                        // ReplyNo was copied from BaseNo in convertReply; a page whose last reply
                        // is number 1 counts as the end, and later loads are skipped until noMore
                        // is cleared.
                        if (replies.get(replies.size() - 1).ReplyNo == 1) {
                            noMore = true;
                        }
                    }
                } catch (Exception e) {
                    // Parse failures, including a non-numeric id in RefContent, drop the whole
                    // page and only print a stack trace.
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

    /**
     * Mutates the entries of replies in place and returns them in the same order. A missing Avatar
     * falls back to a path built from Sex, so Sex 1 gives "/Images/Avatar/1.png". ReplyNo and
     * ReplyGlobalNo are copied from BaseNo and GlobalNo, and each comment's CommentTime takes its
     * UpdateTime.
     */
    private List<HarvestRepliesEntity> convertReply(List<HarvestRepliesEntity> replies, List<HarvestRepliesEntity> otherReplies) {
        // The result holds the same objects as replies in the same order, so the changes also show
        // through the list passed in.
        List<HarvestRepliesEntity> list = new ArrayList<HarvestRepliesEntity>();
        for (int i = 0; i < replies.size(); i++) {
            HarvestRepliesEntity r = replies.get(i);
            if (r.Avatar == null || r.Avatar.isEmpty()) {
                r.Avatar = "/Images/Avatar/" + r.Sex + ".png";
            }
            r.ReplyNo = r.BaseNo;
            r.ReplyGlobalNo = r.GlobalNo;

            if (!TextUtils.isEmpty(replies.get(i).RefContent)) {

                // RefContent is a comma-separated list of ReplyIds. For "12,,15" the empty entry
                // is skipped, 12 and 15 are looked up in otherReplies, and ids not found there are
                // ignored.
                String RefConent[] = replies.get(i).RefContent.split(",");
                for (int j = 0; j < RefConent.length; j++) {
                    if (RefConent[j] == null || TextUtils.isEmpty(RefConent[j])) {
                        continue;
                    }

                    HarvestRepliesEntity reply = null;

                    // Integer.parseInt throws on a non-numeric entry; that ends convertReply and
                    // is caught in the caller's onSuccess.
                    int refContent = Integer.parseInt(RefConent[j]);
                    // Linear search: the first OtherReply with a matching ReplyId is used, and
                    // that shared object gets ReplyNo from BaseNo before it is added to RefReply.
                    for (int k = 0; k < otherReplies.size(); k++) {
                        if (refContent == otherReplies.get(k).ReplyId) {
                            reply = otherReplies.get(k);

                            reply.ReplyNo = otherReplies.get(k).BaseNo;
                            break;
                        }
                    }

                    if (reply != null) {
                        replies.get(i).RefReply.add(reply);
                    }
                }
            }

            for (int x = 0; x < r.Comments.size(); x++) {
                ConsultCommentsEntity c = r.Comments.get(x);
                c.CommentTime = c.UpdateTime;
            }

            list.add(r);
        }
        return list;
    }

    ComplexPopup mComplexPopup;

    /**
     * Replaces mComplexPopup on every tap; the listener captures this reply and dismisses the
     * popup after handling the chosen position, and setDimView dims the list while it shows.
     */
    private void createPopWindow(final HarvestRepliesEntity reply, ArrayList<NamePair> items) {
        mComplexPopup = ComplexPopup.create(getActivity(), items, new ComplexPopup.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                _replyOperation(reply, position);
                mComplexPopup.dismiss();
            }
        }).setDimView(pullToRefreshListView).apply();
    }

    private void _replyOperation(final HarvestRepliesEntity reply, int position) {
        String type = "";
        // Values 1 to 6 match the ITEM_ constants: 1 and 2 open ReplyActivity to quote or
        // annotate, 3 opens it to edit, 4 to 6 confirm and then post, and 0 does nothing.
        int index = position;
        boolean must = false;
        String title = "";
        String content = "";
        long replyId = reply.ReplyId;

        List<AttachmentEntityNew> attachments = new ArrayList<>();

        if (index == 0) return;
        if (index == 1) {//引用
            String reference = "引用(第" + reply.ReplyNo + "条";
            type = "reference";
            title = "引用内容";
            must = true;
        } else if (index == 2) {//批注
            reload = false;
            type = "add";
            title = "批注内容";
            must = true;
        } else if (index == 3) {//编辑回复
            reload = false;
            // Editing targets BaseId instead of ReplyId and prefills the text with HTML tags
            // removed, along with the converted attachments.
            replyId = reply.BaseId;
            content = Util.deleteAllHTMLTag(reply.ReplyContent);
            attachments = Util.convertAttachmentEntityList(reply.Attachments);
            type = "editReply";
            title = "回复内容";
            must = true;
        } else if (index == 4) {//删除回复
            DialogAlertDialog.getInstance("删除提示", "您确定要删除此意见吗？", new DialogAlertDialog.OnSubmitClickListener() {
                @Override
                public void onSubmitClick() {
                    HashMap<String, String> params = new HashMap<String, String>();
                    // Delete sends BaseId, while cancel-resend below posts ReplyId to the same
                    // endpoint path with a trailing slash.
                    params.put("replyId", reply.BaseId + "");
                    params.put("harvestId", harvestId + "");
                    _requestResultsReply("/Api/Harvest/ReplyDelete", params);
                }
            }, new DialogAlertDialog.OnCancleClickListener() {
                @Override
                public void onCancleClick() {

                }
            }).show(getFragmentManager(), "");
            return;
        } else if (index == 5) {//撤销重发
            DialogAlertDialog.getInstance("操作提示", "您确定要撤销重发吗？", new DialogAlertDialog.OnSubmitClickListener() {
                @Override
                public void onSubmitClick() {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("replyId", reply.ReplyId + "");
                    params.put("harvestId", harvestId + "");
                    _requestResultsReply("/Api/Harvest/ReplyDelete/", params);
                }
            }, new DialogAlertDialog.OnCancleClickListener() {
                @Override
                public void onCancleClick() {

                }
            }).show(getFragmentManager(), "");
            return;
        } else if (index == 6) {//重发
            DialogAlertDialog.getInstance("操作提示", "您确定要重发吗？", new DialogAlertDialog.OnSubmitClickListener() {
                @Override
                public void onSubmitClick() {

                    // Resend carries the reply id both in the path and in the query string, with
                    // only userId "0" as the posted parameter.
                    String url = "/Api/Harvest/ReplyToTop/" + reply.ReplyId + "?harvestId=" + harvestId + "&replyId=" + reply.ReplyId + "";
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("userId", "0");
                    _requestResultsReply(url, params);
                }
            }, new DialogAlertDialog.OnCancleClickListener() {
                @Override
                public void onCancleClick() {

                }
            }).show(getFragmentManager(), "");
            return;
        }

        // Only the quote, annotate and edit branches reach this launch. It is started through the
        // host activity, so the result arrives in that activity's onActivityResult under
        // Constants.REQUEST_reply rather than in this fragment.
        Intent intent = new Intent();
        intent.setClass(getActivity(), ReplyActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("must", must);
        intent.putExtra("content_value", content);
        intent.putExtra("attachment_show", true);
        intent.putExtra("attachments", JSON.toJSONString(attachments));
        intent.putExtra("type", type);
        intent.putExtra("module", "ke");
        intent.putExtra("replyId", replyId);
        getActivity().startActivityForResult(intent, Constants.REQUEST_reply);
    }

    /**
     * Posts an action and toasts the server's msg for any parsed response; only a positive code
     * also restarts the list from the first page, clearing noMore so the reload is not skipped.
     */
    public void _requestResultsReply(String url, HashMap<String, String> params) {

        NetManager mNetManager = new NetManager(getActivity());
        mNetManager.post("", url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject json = JSON.parseObject(response.body());
                    int code = json.getInteger("code");
                    if (code > 0) {
                        form.pullType = 0;
                        noMore = false;
                        loadResultsList();
                    }
                    String msg = json.getString("msg");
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

    @Override
    public void onClick(View view) {
    }

    /**
     * Only harvestId is passed; onCreate reads it back from the arguments, and the title is empty.
     */
    public static ResultsReplyListFragment getInstance(int harvestId) {
        ResultsReplyListFragment CommentReplyFragment = new ResultsReplyListFragment("");
        Bundle bundle = new Bundle();
        bundle.putInt("harvestId", harvestId);
        CommentReplyFragment.setArguments(bundle);
        return CommentReplyFragment;
    }
}
