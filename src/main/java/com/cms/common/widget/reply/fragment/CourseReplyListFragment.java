/*
 * Shows a course's replies in a pull-to-refresh list and runs actions on them. Pages come from a
 * POST to /Ke/ReplyListNew/ keyed by the Form cursor; convertReply fills display fields and
 * attaches quoted replies before the rows are appended to the adapter, and noMore stops paging.
 * Tapping a reply or comment opens a ComplexPopup whose item id goes to _replyOperation, which
 * either confirms and posts through _requestKeReply, reloading from the first page on success, or
 * opens ReplyActivity for a result. CourseId must come from newInstance, and myid is read in
 * onCreate before initView builds the adapter.
 */
package com.cms.common.widget.reply.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.ReplyActivity;
import com.cms.common.widget.popup.ComplexPopup;
import com.cms.common.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.widget.reply.adapter.CourseReplyListAdapter;
import com.cms.common.widget.reply.bean.course.CourseCommentsEntity;
import com.cms.common.widget.reply.bean.course.CourseReplyJsonNew;
import com.cms.common.widget.reply.bean.course.CourseUsersEntity;
import com.cms.peixun.R;
import com.cms.peixun.bean.NamePair;
import com.cms.peixun.bean.attachment.AttachmentEntityNew;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.LogUtil;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.dialogfragment.DialogAlertDialog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseReplyListFragment extends ReplyListFragment {
    CourseReplyListAdapter adapter;
    PullToRefreshListView pullToRefreshListView;
    final String Tag = "CourseReplyListFragment";
    /**
     * Zero means no course; loadKeReplyList returns at once while it stays zero, and only
     * newInstance sets it.
     */
    int CourseId = 0;
    TextView tv_noreuslt;
    /**
     * Logged-in user id, 0 when the preference is absent; canEdit compares it with each reply's
     * UserId.
     */
    int myid = 0;
    ShowGoViewListener showGoViewListener;
    public CourseReplyListFragment(String title) {
        super(title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate runs before onCreateView, so myid is ready when initView passes it to the
        // adapter.
        myid = SharedPreferencesUtils.getInstance(getActivity()).getParam("LOGIN_USER_ID",0).intValue();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void initView() {
        adapter = new CourseReplyListAdapter(getActivity(),replies,myid);
        // A comment tap gets a menu with edit, delete and cancel, shown at the bottom of the
        // fragment's root view.
        adapter.setOnCommentItemClickListener(new CourseReplyListAdapter.OnCommentItemClickListener() {
            @Override
            public void onItemClick(CourseReplyJsonNew reply, CourseCommentsEntity comment) {
                ArrayList<NamePair> list = createPopCommentItems(reply,comment);
                createPopWindow(reply,comment,list);
                if(mComplexPopup != null){
                    mComplexPopup.showAtLocation(view,Gravity.BOTTOM,0,0);
                }
            }
        });
        pullToRefreshListView = (PullToRefreshListView)view.findViewById(R.id.listview);
        pullToRefreshListView.setAdapter(adapter);
        // Deleted replies get no menu at all.
        adapter.setOnItemClickListener(reply -> {
            if(reply.IsDel)return;
            ArrayList<NamePair> list = createPopItems(reply);
            createPopWindow(reply,null,list);
            if(mComplexPopup != null){
                mComplexPopup.showAtLocation(view,Gravity.BOTTOM,0,0);
            }
        });
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down restarts from the newest page: pullType 0 sends replyId 0, and
                // noMore must be cleared, or loadKeReplyList would return without loading.
                form.pullType = 0;
                adapter.clear();
                adapter.notifyDataSetChanged();
                replies.clear();
                noMore = false;
                loadKeReplyList();
            }
        });

        pullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Requests older rows: with pullType -1, loadKeReplyList uses the last reply's
                // ReplyId as the cursor, e.g. a page ending at ReplyId 120 sends replyId=120.
                form.pullType = -1;
                loadKeReplyList();
            }
        });
        tv_noreuslt = (TextView)view.findViewById(R.id.tv_noreuslt);

        // Called last because the load callback touches the adapter, the list view and
        // tv_noreuslt, which must already be bound.
        initData();

    }
   //弹出菜单按钮定义
    private static final int ITEM_cancel = 0;
    /**
     * These ids travel inside NamePair items and come back from ComplexPopup clicks;
     * _replyOperation dispatches on them, and ITEM_cancel does nothing.
     */
    private static final int ITEM_reference = 1;
    private static final int ITEM_comment = 2;
    private static final int ITEM_edit = 3;
    private static final int ITEM_del = 4;
    private static final int ITEM_cancel_re_send = 5;
    private static final int ITEM_re_send = 6;

    private static final int ITEM_edit_comment = 7;
    private static final int ITEM_del_comment = 8;
    /**
     * Replaced on every tap, so the click listener always dismisses the popup it was created for.
     */
    ComplexPopup mComplexPopup;
    /**
     * Builds the popup from the given items and dims the list behind it; a click runs the action
     * for the chosen id and then dismisses the popup.
     */
    private void createPopWindow(CourseReplyJsonNew reply,CourseCommentsEntity comment,ArrayList<NamePair> items) {
        mComplexPopup = ComplexPopup.create(getActivity(), items, new ComplexPopup.OnItemClickListener() {
            @Override
            public void onItemClick(int namePair) {
                _replyOperation(reply,comment,namePair);
                mComplexPopup.dismiss();
            }
        }).setDimView(pullToRefreshListView).apply();

    }


    boolean reload;
    /**
     * Delete, cancel-resend and resend return early after showing a confirm dialog whose submit
     * posts through _requestKeReply. Every other id except cancel falls through to launch
     * ReplyActivity with a type string. replyId defaults to reply.ReplyId, and only edit switches
     * it to BaseId.
     */
    private void _replyOperation(CourseReplyJsonNew reply, CourseCommentsEntity comment, int id) {
        String type = "";
        String title = "";
        String content = "";
        long replyId = reply.ReplyId;
        boolean must = false;
        List<AttachmentEntityNew> attachments = new ArrayList<>();
        if(id == ITEM_cancel){
            return;
        }else if(id == ITEM_reference){//引用
            type = "reference";
            title = "引用内容";
            must = true;
            String refTitle = "引用(第"+reply.ReplyNo+"条";
        }else if(id == ITEM_comment){
            reload = false;
            type = "add";
            title = "批注内容";
            must = true;
        }else if(id == ITEM_edit){
            reload = false;
            type = "editReply";
            title = "回复内容";
            must = true;
            replyId = reply.BaseId;
            // HTML tags are stripped so the editor starts from plain text; the attachments go
            // along as JSON.
            content = Util.deleteAllHTMLTag(reply.ReplyContent);
            attachments = Util.convertAttachmentEntityList(reply.Attachments);
        }else if(id == ITEM_edit_comment){
            type = "editComment";
            title = "批注内容";
            must = true;
            // comment is non-null here because ITEM_edit_comment is offered only by
            // createPopCommentItems, which is used only from the comment click listener.
            content = Util.deleteAllHTMLTag(comment.CommentContent);
            attachments = Util.convertAttachmentEntityList(comment.Attachments);
        }else if(id == ITEM_del || id == ITEM_del_comment){
            DialogAlertDialog.getInstance("删除提示", "您确定要删除此意见吗？", new DialogAlertDialog.OnSubmitClickListener() {
                @Override
                public void onSubmitClick() {
                    // The ternary reads comment.CommentId only for ITEM_del_comment, so a null
                    // comment from the reply menu is never touched. Both deletes send the reply's
                    // BaseId as replyId.
                    String url = id == ITEM_del ? "/Ke/ReplyDelete" : "/Ke/CommentDelete/"+comment.CommentId;
                    HashMap<String,String> map = new HashMap<>();
                    map.put("replyId",""+reply.BaseId);
                    _requestKeReply(url,map);
                }
            }, new DialogAlertDialog.OnCancleClickListener() {
                @Override
                public void onCancleClick() {

                }
            }).show(getFragmentManager(), "");
            // The dialog answers asynchronously, so returning here keeps the method from also
            // opening ReplyActivity.
            return;
        }else if(id == ITEM_cancel_re_send){
            DialogAlertDialog.getInstance("操作提示", "您确定要撤销重发吗？", new DialogAlertDialog.OnSubmitClickListener() {
                @Override
                public void onSubmitClick() {
                    String url = "/Ke/ReplyDelete";
                    HashMap<String,String> map = new HashMap<>();
                    // Cancelling a resend deletes by ReplyId, while a plain delete sends BaseId.
                    map.put("replyId",""+reply.ReplyId);
                    _requestKeReply(url,map);
                }
            }, new DialogAlertDialog.OnCancleClickListener() {
                @Override
                public void onCancleClick() {

                }
            }).show(getFragmentManager(), "");
            return;
        }else if(id == ITEM_re_send){
            DialogAlertDialog.getInstance("操作提示", "您确定要重发吗？", new DialogAlertDialog.OnSubmitClickListener() {
                @Override
                public void onSubmitClick() {
                    // The reply id goes in the path; the body carries only userId "0".
                    String url = "/Ke/ReplyToTop/"+reply.ReplyId;
                    HashMap<String,String> map = new HashMap<>();
                    map.put("userId","0");
                    _requestKeReply(url,map);
                }
            }, new DialogAlertDialog.OnCancleClickListener() {
                @Override
                public void onCancleClick() {

                }
            }).show(getFragmentManager(), "");
            return;
        }

        // ReplyActivity is started on the host activity, so the Constants.REQUEST_reply result
        // reaches the activity rather than this fragment.
        Intent intent = new Intent();
        intent.setClass(getActivity(), ReplyActivity.class);
        intent.putExtra("title",title);
        intent.putExtra("must",must);
        intent.putExtra("content_value",content);
        intent.putExtra("attachment_show",true);
        intent.putExtra("attachments", JSON.toJSONString(attachments));
        intent.putExtra("type",type);
        intent.putExtra("module","ke");
        intent.putExtra("replyId",replyId);
        // Only comment actions carry a commentId; a reply-menu action passes a null comment and
        // skips it.
        if(comment != null) intent.putExtra("commentId",(int)comment.CommentId);
        getActivity().startActivityForResult(intent,Constants.REQUEST_reply);
    }


    /**
     * Created in initData; _requestKeReply, sendReply and loadKeByGlobalNo write to it, so they
     * need initView to have run first.
     */
    Form form = null;
    private void initData() {

        if(form == null){
            form = new Form();
        }
        loadKeReplyList();

    }

    /**
     * On Result 0 the list is cleared and reloaded from the first page. The toast shows returnText
     * with every "。" removed, or Message when returnText is empty. Any exception, such as an
     * unparseable body or a missing Result unboxed for the comparison, is printed and swallowed,
     * so the user gets no toast then.
     */
    public void _requestKeReply(String url, Map<String, String> params) {
        NetManager netManager = new NetManager(getActivity());
        netManager.post("",url,params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try{
                    JSONObject jsonObject = JSON.parseObject(response.body());
                    if (jsonObject.getInteger("Result") == 0) {
                         form.pullType = 0;
                        noMore = false;
                         adapter.clear();
                        adapter.notifyDataSetChanged();
                        replies.clear();
                        loadKeReplyList();
                    }
                    String text = jsonObject.getString("returnText");
                    if(!TextUtils.isEmpty(text)){
                        text = text.replace("。","");
                        Toast.makeText(getActivity(),text,Toast.LENGTH_SHORT).show();
                    }else{
                        String msg = jsonObject.getString("Message");
                        Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

    }
    private ArrayList<NamePair> createPopCommentItems(CourseReplyJsonNew reply,CourseCommentsEntity comment){
        ArrayList<NamePair> items = new ArrayList<>();
        // reply is used only for its number in the label, which convertReply set from BaseNo.
        items.add(new NamePair("编辑批注(第"+reply.ReplyNo+")条",ITEM_edit_comment));
        items.add(new NamePair("删除",ITEM_del_comment));
        items.add(new NamePair("取消",ITEM_cancel));
        return items;
    }
    /**
     * Returns an empty list for a null or deleted reply. Every other reply offers quote and add
     * comment; only its author also gets edit, delete, and either cancel-resend or resend. For
     * example, ReplyNo 3 with ReplyGlobalNo 7 offers 撤销重发, while equal numbers offer 重发.
     */
    private ArrayList<NamePair> createPopItems(CourseReplyJsonNew reply){
        ArrayList<NamePair> items = new ArrayList<>();
        if(reply == null)return items;
        if(reply.IsDel)return items;
        items.add(new NamePair("引用(第"+reply.ReplyNo+")条",ITEM_reference));
        items.add(new NamePair("添加批注",ITEM_comment));
        if(canEdit(reply)){
            items.add(new NamePair("编辑",ITEM_edit));
            items.add(new NamePair("删除",ITEM_del));
            if(reply.ReplyNo != reply.ReplyGlobalNo) {
                items.add(new NamePair("撤销重发", ITEM_cancel_re_send));
            }else{
                items.add(new NamePair("重发", ITEM_re_send));
            }

        }

        items.add(new NamePair("取消",ITEM_cancel));
        return items;
    }
    private boolean canEdit(CourseReplyJsonNew reply) {
        if(reply == null)return false;
        // A user with no stored id (myid 0) can edit only replies whose UserId is also 0.
        return myid == reply.UserId;
    }
    /**
     * After each load this holds only the latest converted page; the adapter's list holds every
     * row shown, so paging cursors come from the last page received.
     */
    List<CourseReplyJsonNew> replies = new ArrayList<>();
    List<CourseReplyJsonNew> otherReplies = new ArrayList<>();
    /**
     * Set when a page comes back empty or its last row has ReplyNo 1; loadKeReplyList does nothing
     * until a caller clears it.
     */
    boolean noMore = false;
    /**
     * Sets the cursor from pullType, posts the request and appends the converted page to the
     * adapter. Refresh completion runs in onFinish whether the call succeeds or fails.
     */
    private void loadKeReplyList() {
        if(noMore)return;
        if(CourseId == 0)return;

        if(form.pullType == -1){//加载更多
            form.replyId = 0;
            if(replies.size() > 0) {
                form.replyId = replies.get(replies.size() - 1).ReplyId;
            }
        }else if(form.pullType == 1){//刷新
            form.replyId = 0;
            if(replies.size() > 0) {
                form.replyId = replies.get(0).ReplyId;
            }
        } else{
            // Any other pullType becomes a full reload: cursor 0 and an emptied list.
            form.replyId = 0;
            form.pullType = 0;
            adapter.clear();
            adapter.notifyDataSetChanged();
            replies.clear();
            noMore = false;
        }
        String replyListUrl = "/Ke/ReplyListNew/";
        HashMap<String,String> params = new HashMap<>();
        params.put("id",""+CourseId);

        params.put("replyId",""+form.replyId);
        params.put("pullType",""+form.pullType);
        params.put("type",""+form.type);
        params.put("lookId",""+form.look);

        NetManager netManager = new NetManager(getActivity());
        netManager.post("",replyListUrl,params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jsonObject = JSON.parseObject(response.body());
                // Only negative results count as failures; zero and positive results go on to
                // parse the arrays.
                if(jsonObject.getInteger("Result") < 0){
                    Toast.makeText(getActivity(),"加载失败,请稍后重试！",Toast.LENGTH_SHORT).show();
                    return;
                }

                // OtherReply holds the replies that rows quote; convertReply looks them up by
                // ReplyId.
                replies = JSON.parseArray(jsonObject.getJSONArray("ReplyData").toJSONString(),CourseReplyJsonNew.class);
                otherReplies = JSON.parseArray(jsonObject.getJSONArray("OtherReply").toJSONString(),CourseReplyJsonNew.class);
                replies = convertReply(replies,otherReplies)   ;
                LogUtil.i(Tag,"");
                adapter.addAll(replies);
                adapter.notifyDataSetChanged();

                // An empty page ends paging, and shows tv_noreuslt only when nothing is listed.
                if(replies == null || (replies.size() == 0)) {
                    noMore = true;
                    if (adapter.getList().size() == 0) {
                        tv_noreuslt.setVisibility(View.VISIBLE);
                    }
                    return;
                }  else {
                    tv_noreuslt.setVisibility(View.GONE);
                }

                //加载完成
                if(replies.get(replies.size() - 1).ReplyNo == 1){
                    noMore = true;
                }
                // Once more than 10 rows are listed the listener is told to show the back-to-top
                // button; nothing here hides it again.
                if (adapter.getList().size()>10){
                    if (showGoViewListener!=null){
                        showGoViewListener.showViewListener(true);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or error, so the pull-to-refresh spinner always stops.
                pullToRefreshListView.onRefreshComplete();
            }
        });

    }

    /**
     * 显示或隐藏回到顶部的按钮
     */
    public  interface  ShowGoViewListener{
        void showViewListener(boolean show);
    }


    public void setShowGoViewListener(ShowGoViewListener showGoViewListener) {
        this.showGoViewListener = showGoViewListener;
    }
    /**
     * Reloads from the first page, for example after a new reply; pullType 0 makes loadKeReplyList
     * clear the list first.
     */
    public void sendReply(){
        form.pullType = 0;
        noMore = false;
        loadKeReplyList();
    }

    /**
     * 补全回复的显示字段，并把引用的回复挂到RefReply上
     * @param replies
     * @return
     */
    private List<CourseReplyJsonNew> convertReply(List<CourseReplyJsonNew> replies,List<CourseReplyJsonNew> otherReplys) {
        List<CourseReplyJsonNew> replyEntityList = new ArrayList<>();
        if(replies == null)return replyEntityList;
        try {
            if (replies != null && replies.size() > 0) {
                for (int i = 0; i < replies.size(); i++) {
                    CourseReplyJsonNew crjn = null;

                    List<CourseUsersEntity> ToUsers = replies.get(i).ToUsers;
                    crjn = replies.get(i);
                    crjn.ToUserName = "";
                    if(ToUsers != null && ToUsers.size() > 0){
                        crjn.ToUserName = ToUsers.get(0).UserName;
                    }

                    if(TextUtils.isEmpty(crjn.Avatar)){
                        crjn.Avatar = "/Images/Avatar/"+crjn.Sex+".png";
                    }
                    // The menus and the end-of-list check read ReplyNo and ReplyGlobalNo, so they
                    // must mirror BaseNo and GlobalNo.
                    crjn.ReplyNo = crjn.BaseNo;
                    crjn.ReplyGlobalNo = crjn.GlobalNo;
                    int ReplyId = 0;
                    if(!TextUtils.isEmpty(replies.get(i).RefContent)) {
                        //解析refReply数据
                        CourseReplyJsonNew refJson = null;
                        String refIds[] = replies.get(i).RefContent.split(",");
                        for (int j = 0; j < refIds.length; j++) {
                            if(refIds[j] == null)continue;
                            // Empty pieces, such as those from "12,,15", are skipped before
                            // parsing.
                            if(TextUtils.isEmpty(refIds[j]))continue;
                            ReplyId = Integer.parseInt(refIds[j]);

                            for(int k = 0;k < otherReplys.size();k++){
                                // Reset on each pass so that, when no entry matches, refJson ends
                                // as null and nothing is appended.
                                refJson = null;
                                if(ReplyId == otherReplys.get(k).ReplyId){
                                    refJson = otherReplys.get(k);
                                    // A quoted reply never goes through the outer loop, so its
                                    // ReplyNo is set here for display.
                                    refJson.ReplyNo = otherReplys.get(k).BaseNo;
                                    break;
                                }
                            }
                            if(refJson != null) {
                                replies.get(i).RefReply.add(refJson);
                            }
                        }
                    }
                    replyEntityList.add(crjn);
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return replyEntityList;
    }

    /**
     * 加载依据globalNo加载当前某一条评论所在位置
     * @param globalNo
     */
    public void loadKeByGlobalNo(String globalNo){
        form.pullType = 0;
        adapter.clear();
        adapter.notifyDataSetChanged();
        replies.clear();
        noMore = false;
        form.replyId = 0;
        if(replies.size() > 0) {
            form.replyId = replies.get(0).ReplyId;
        }

        String replyListUrl = "/Ke/ReplyListByGlobalNo/";
        HashMap<String,String> params = new HashMap<>();
        params.put("id","" + CourseId);
        params.put("globalNo", globalNo);
        params.put("pullType", "-1");
        params.put("type", "0");
        params.put("lookid", "0");

        NetManager netManager = new NetManager(getActivity());
        netManager.get("",replyListUrl,params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jsonObject = JSON.parseObject(response.body());
                if(jsonObject.getInteger("Result") < 0){
                    Toast.makeText(getActivity(),"加载失败,请稍后重试！",Toast.LENGTH_SHORT).show();
                    return;
                }

                replies = JSON.parseArray(jsonObject.getJSONArray("ReplyData").toJSONString(), CourseReplyJsonNew.class);
                otherReplies = JSON.parseArray(jsonObject.getJSONArray("OtherReply").toJSONString(), CourseReplyJsonNew.class);
                replies = convertReply(replies,otherReplies)   ;
                LogUtil.i(Tag,"");
                adapter.addAll(replies);
                adapter.notifyDataSetChanged();
                // Compares the text of each row's GlobalNo, so "42" matches GlobalNo 42; if
                // several rows match, the last one sets the selection. The position is shifted by
                // one from the adapter index.
                for (int i = 0; i < adapter.getList().size();i++ ){
                    if (globalNo.equals(adapter.getList().get(i).GlobalNo+"")){
                        pullToRefreshListView.setSelection(i+1);
                    }
                }

                // Unlike loadKeReplyList, an empty result here leaves noMore unchanged.
                if(replies == null || (replies.size() == 0)) {
                    tv_noreuslt.setVisibility(View.VISIBLE);
                    return;
                }
                tv_noreuslt.setVisibility(View.GONE);

                //加载完成
                if(replies.get(replies.size() - 1).ReplyNo == 1){
                    noMore = true;
                }
            }

        });

    }

    /**
     * 获取CourseReplyListFragment实例
     * @param KeId
     * @return
     */
    public static CourseReplyListFragment newInstance(int KeId){
        CourseReplyListFragment fragment = new CourseReplyListFragment("");
        fragment.CourseId = KeId;
        return fragment;
    }
    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
    }

    class Form{
        /**
         * Cursor sent as replyId; 0 means no cursor.
         */
        public long replyId = 0;//startId
        public int pullType = 0;//-1 加载更多 0 重新加载 1 刷新
        /**
         * type and look are sent as the type and lookId parameters; nothing here changes them from
         * 0.
         */
        public int type = 0;
        public int look = 0;
    }
}
