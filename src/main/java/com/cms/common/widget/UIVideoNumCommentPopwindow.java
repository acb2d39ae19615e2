/*
 * Shows a full-screen popup that lists the replies to one video entry and lets the user post a new
 * reply. getComments fetches comments page by page and appends them to the adapter. The
 * pull-to-refresh list drives the paging, with pullType and replyId acting as the shared cursor
 * sent to the server. A pull down or a successful reply clears the adapter and resets the cursor
 * before fetching again, while a pull up keeps the cursor so the next page follows the last loaded
 * reply. The close icon dismisses the popup and then notifies the registered listener.
 */
package com.cms.common.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.widget.reply.ReplyBarView3;
import com.cms.peixun.R;
import com.cms.peixun.bean.entertainment.VideoNumberReplyJsonNew;
import com.cms.peixun.modules.entertainment.adapter.VideoNumReplyCommentAdapter;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.List;

/**
 * 影音，评论
 */
public class UIVideoNumCommentPopwindow extends PopupWindow implements View.OnClickListener {

    private Context context;
    OnClickListener onEventListener;

    public interface OnClickListener {
        void onCloseClick();

        void onSendClick(String replyText);

        void onPullListUp();

        void onPullListDown();
    }

    private TextView tv_title;
    private ImageView iv_close;
    ReplyBarView3 replyBarView;
    PullToRefreshListView listview;
    VideoNumReplyCommentAdapter adapter;
    /**
     * Id of the video entry whose replies are loaded and to which new replies are posted.
     */
    int videoNumId = 0;
    /**
     * Paging direction sent to the server: 0 when loading from the start, -1 when loading more
     * after replyId.
     */
    int pullType = 0;
    /**
     * Paging cursor: the ReplyId of the last reply appended, or 0 after a reset.
     */
    long replyId = 0;
    List<VideoNumberReplyJsonNew> CommentList;

    public UIVideoNumCommentPopwindow(final Context context, int videoNumId) {
        super(context);
        this.context = context;
        this.videoNumId = videoNumId;
        View conentView = View.inflate(context, R.layout.dialog_popup_comment, null);
        tv_title = conentView.findViewById(R.id.tv_title);
        iv_close = conentView.findViewById(R.id.iv_close);
        replyBarView = conentView.findViewById(R.id.reply_bar);
        replyBarView.setOnSendClickListener(new ReplyBarView3.OnSendClickListener() {
            @Override
            public void onSendClickListener(String html) {
                reply(html);
            }
        });
        setContentView(conentView);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        // Focusable so that the reply bar's text field can take keyboard input while the popup is
        // shown.
        setFocusable(true);

        setBackgroundDrawable(new ColorDrawable(0xb0000000));

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed first and the listener is told afterwards; with no
                // listener set, only the dismiss happens.
                UIVideoNumCommentPopwindow.this.dismiss();
                if (onEventListener != null) {
                    onEventListener.onCloseClick();
                }
            }
        });
        listview = conentView.findViewById(R.id.listview);
        adapter = new VideoNumReplyCommentAdapter(context);
        listview.setAdapter(adapter);
        listview.setMode(PullToRefreshBase.Mode.BOTH);
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A refresh starts over: the list is emptied and the cursor reset, so the first
                // page is requested again.
                adapter.clear();
                pullType = 0;
                replyId = 0;
                getComments();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // replyId is left as it is, so the request asks for replies after the last one
                // already shown.
                pullType = -1;
                getComments();
            }
        });
        // The first page is requested as soon as the popup is built, while pullType and replyId
        // are still 0.
        getComments();
    }

    private void reply(String html) {
        String url = "/VideoNumber/Reply/" + videoNumId;
        String replyText = html;

        HashMap<String, String> map = new HashMap<String, String>();
        // replyHtml and replyText carry the same string from the reply bar, and no attachment is
        // sent.
        map.put("replyHtml", html);
        map.put("replyText", replyText);
        map.put("attach", "");
        NetManager mNetManager = new NetManager(context);
        mNetManager.post("", url, map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject object = JSON.parseObject(response.body());
                    // A Result of 0 or more counts as success. A missing Result unboxes from null
                    // and throws, and the catch below swallows it, leaving the list unchanged.
                    if (object.getInteger("Result") >= 0){
                        // After a reply the list is rebuilt from the first page, with the cursor
                        // reset exactly as a pull down does.
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        pullType = 0;
                        replyId = 0;
                        getComments();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private void getComments() {
        String getCommentUrl = "/VideoNumber/ReplyListNew/";

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("id", videoNumId + "");
        map.put("lookId", "0");
        map.put("pullType", pullType + "");
        map.put("replyId", replyId + "");
        map.put("type", "0");
        NetManager mNetManager = new NetManager(context);
        mNetManager.post("", getCommentUrl, map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject object = JSON.parseObject(response.body());
                    // If ReplyData is absent this line throws, and the catch leaves the adapter as
                    // it was.
                    CommentList = JSON.parseArray(object.getJSONArray("ReplyData").toJSONString(), VideoNumberReplyJsonNew.class);
                    if (CommentList != null && CommentList.size() > 0) {
                        // For example, a page whose last reply has ReplyId 812 sets replyId to
                        // 812, and the next pull up sends replyId=812 with pullType=-1. An empty
                        // page leaves the cursor unchanged.
                        replyId = CommentList.get(CommentList.size() - 1).ReplyId;
                    }
                    // Replies are appended, so earlier pages stay in the list.
                    adapter.addAll(CommentList);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs once the request ends, so the refresh indicator stops whether or
                // not the body parsed.
                listview.onRefreshComplete();
            }
        });
    }

    /**
     * Appends replies supplied by the caller and stops the refresh indicator. replyId is not
     * updated, so paging still follows the last page fetched by getComments.
     */
    public void setComments(List<VideoNumberReplyJsonNew> list) {
        adapter.addAll(list);
        adapter.notifyDataSetChanged();
        listview.onRefreshComplete();
    }

    public void setListviewOnRefreshComplete() {
        listview.onRefreshComplete();
    }

    /**
     * Empties the list without touching pullType or replyId.
     */
    public void clearComments() {
        adapter.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Dismisses without calling onEventListener, unlike the close icon.
        this.dismiss();
    }

    public void setOnEventListener(OnClickListener onEventListener) {
        this.onEventListener = onEventListener;
    }
}
