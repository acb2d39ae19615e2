/*
 * Shows the replies of one exchange, given by exchangeId, in a pull-to-refresh list and lets the
 * user act on a reply. onCreateView reads the arguments, initView builds the list, popup and pull
 * handlers, and getReplyList pages replies from the server into the shared adapter. The form
 * cursor and the noMore flag carry paging state between calls. Each write action posts through
 * _requestResultsReply, which reloads from the start on success. Screens are opened with
 * getActivity().startActivityForResult, so their results reach the host activity and come back
 * here only if it passes them to onUserInputConfirm or setParams.
 */
package com.cms.peixun.modules.studentcircle.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.ReplyActivity;
import com.cms.activity.selectuser.SelectUserActivity;
import com.cms.base.widget.MainProgressDialog;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.widget.popup.ComplexPopup;
import com.cms.peixun.R;
import com.cms.peixun.bean.NamePair;
import com.cms.peixun.bean.attachment.AttachmentEntityNew;
import com.cms.peixun.bean.exchange.ExchangeReplyJsonNew;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.modules.studentcircle.activity.SearchDateActivity;
import com.cms.peixun.modules.studentcircle.adapter.ReplyListAdapter;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.dialogfragment.DialogAlertDialog;
import com.cms.peixun.widget.dialogfragment.SameclassGoDialog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements View.OnClickListener only for the tv_go button, which opens the go-to and search
 * dialog.
 */
public class ReplyListFragment extends Fragment implements View.OnClickListener{

    View view;
    ReplyListAdapter adapter;
    /**
     * Handed to the adapter when it is built; getReplyList later reassigns this field to each
     * parsed page, so its first and last elements give the paging cursor for the next request.
     */
    List<ExchangeReplyJsonNew> replies = new ArrayList<>();
    /**
     * Replies that the current page refers to, returned beside it; convertReply looks these up by
     * ReplyId.
     */
    List<ExchangeReplyJsonNew> otherReplies = new ArrayList<>();
    PullToRefreshListView pullToRefreshListView;
    long exchangeId ;
    Form form = new Form();
    /**
     * Once true, getReplyList returns without a request. Every full reload resets it, while
     * pull-up leaves it as it is.
     */
    boolean noMore = false;
    MainProgressDialog progressDialog;
    TextView tv_noreuslt;
    String startTime;
    String endTime;
    String keyword;
    /**
     * Passed as the userIds extra when the user picker is opened.
     */
    String exchangeUserIds = "";
    TextView tv_go;
    String userid;
    /**
     * Logged-in user id, 0 if none is stored; canEdit compares it with each reply's UserId.
     */
    int myid = 0;
    /**
     * False only for the four-argument factory; then tv_go is hidden and tapping a reply opens no
     * popup.
     */
    boolean canClick = true;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_sameclass_studentcircle_replylist, container, false);
        myid = SharedPreferencesUtils.getInstance(getActivity()).getParam("LOGIN_USER_ID",0);
        Bundle bundle = getArguments();
        // Assumes arguments set by a getInstance factory; the bundle is used without a null check.
        exchangeId = bundle.getLong("exchangeId");
        startTime = bundle.getString("startTime" );
        endTime = bundle.getString("endTime");
        userid = bundle.getString("userid");
        canClick = bundle.getBoolean("canClick",true);
        // An empty or null userid means look 0, all users. Otherwise it must be numeric, e.g. "15"
        // gives look 15 so only that user's replies are requested; non-numeric text throws
        // NumberFormatException.
        if(TextUtils.isEmpty(userid)){
            form.look = 0;
        }else{
            form.look = Integer.parseInt(userid);
        }
        initView();
        getReplyList();
        return view;
    }

    private void initView(){
        // Shown before the first request; getReplyList's onFinish or its early returns dismiss it.
        progressDialog = new MainProgressDialog(getActivity());
        progressDialog.setMsg("正在加载...");
        progressDialog.show();
        tv_noreuslt = (TextView)view.findViewById(R.id.tv_noreuslt);
        pullToRefreshListView = (PullToRefreshListView)view.findViewById(R.id.listview);
        adapter = new ReplyListAdapter(getActivity(),replies,myid);
        pullToRefreshListView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ReplyListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ExchangeReplyJsonNew erjn) {
                // Deleted replies and read-only mode get no action popup.
                if(erjn.IsDelete||!canClick){
                    return;
                }
                createPopWindow(erjn,createPopItems(erjn));
                if (mComplexPopup != null){
                    mComplexPopup.showAtLocation(pullToRefreshListView, Gravity.BOTTOM, 0, 0);
                }
            }
        });
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down clears the keyword and forces a full reload; the dates and form.look
                // stay as they were.
                form.pullType = 0;
                noMore = false;
                keyword="";
                getReplyList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up asks for the replies after the last one loaded. noMore is not reset, so
                // once the end is reached the request is skipped.
                form.pullType = -1;
                getReplyList();
            }
        });
        tv_go = (TextView)view.findViewById(R.id.tv_go);
        tv_go.setOnClickListener(this);
        if(!canClick){
            tv_go.setVisibility(View.GONE);
        }
    }

    /**
     * Turns the result of ReplyActivity into a POST. The type extra picks the endpoint, e.g. "add"
     * with replyId 42 posts to /Exchange/ReplyComment/ with replyid=42. A null or unknown type
     * posts a new reply to /Exchange/Reply/{exchangeId} with type 0.
     */
    public void onUserInputConfirm(Intent data) {
        String attachmentIds;
        String content;
        String type;
        long replyId;
        String url;
        Bundle bundle = data.getExtras();
        // With no extras nothing is sent.
        if(bundle == null){
            return;
        }

        attachmentIds = bundle.getString("attachmentIds");
        content = bundle.getString("content");
        type = bundle.getString("type");
        replyId = bundle.getLong("replyId");
        HashMap<String, String> params = new HashMap<String, String>();
        if(!TextUtils.isEmpty(type)&&type.equals("reference")){
            // 引用
            url = "/Exchange/ReplyRef/" + replyId;
            params.put("attachmentIds", attachmentIds);
            params.put("replyHtml", content);
        }else if(!TextUtils.isEmpty(type)&&type.equals("add")){
            // 批注
            url = "/Exchange/ReplyComment/";
            params.put("replyid", ""+replyId);
            params.put("attach", attachmentIds);
            params.put("replyHtml", content);
        }else if(!TextUtils.isEmpty(type)&&type.equals("editReply")){
            // 编辑回复
            url = "/Exchange/ReplyEdit/" + replyId;
            params.put("attach", attachmentIds);
            params.put("replyHtml", content);
            params.put("replyId", ""+replyId);
        }else if(!TextUtils.isEmpty(type)&&type.equals("editComment")){
            // 编辑批注
            int commentId = data.getIntExtra("commentId", 0);
            url = "/Exchange/CommentEdit/" + commentId;
            params.put("replyId", ""+replyId);
            params.put("attach", attachmentIds);
            params.put("newComment", content);
            params.put("replyHtml", content);
        }else{
            // 回复
            url = "/Exchange/Reply/" + exchangeId;
            params.put("attach", attachmentIds);
            params.put("replyHtml", content);
            params.put("type", "0");
        }
        _requestResultsReply(url, params);
    }

    /**
     * The popup sends the chosen action code to _replyOperation and then closes itself.
     * mComplexPopup keeps the instance so that both the caller and this listener can reach it.
     */
    private void createPopWindow(final ExchangeReplyJsonNew replyGive, ArrayList<NamePair> popItems) {
        mComplexPopup = ComplexPopup.create(getActivity(), popItems,new ComplexPopup.OnItemClickListener() {
            @Override
            public void onItemClick(int action) {
                _replyOperation(replyGive, action);
                mComplexPopup.dismiss();
            }
        }).setDimView(pullToRefreshListView).apply();
    }
    ComplexPopup mComplexPopup;
    /**
     * Handles one popup action. Delete, cancel re-send and re-send first ask in a confirm dialog
     * and then post straight away. Reference, comment and edit open ReplyActivity with a type
     * string that onUserInputConfirm later maps to an endpoint.
     */
    private void _replyOperation(final ExchangeReplyJsonNew reply, int action) {
        String content = "", type = "", title = "";
        long replyId = reply.ReplyId;
        boolean must = false;
        List<AttachmentEntityNew> attachments = new ArrayList<AttachmentEntityNew>();
        switch (action) {
            case ITEM_cancel://取消
                return;
            case ITEM_reference:// 引用
                must = true;
                type = "reference";
                title = "引用内容";
                String refTitle = "引用(第" + reply.ReplyNo + "条";
                break;
            case ITEM_comment:// 批注
                must = true;
                type = "add";
                title = "批注内容";
                break;
            case ITEM_edit:// 编辑
                must = true;
                // Edit targets BaseId, not ReplyId, and prefills the editor with the reply text,
                // HTML tags removed, and its attachments.
                replyId = reply.BaseId;
                type = "editReply";
                title = "回复内容";
                content = Util.deleteAllHTMLTag(reply.ReplyContent);
                attachments = Util.convertAttachmentEntityList(reply.Attachments);
                break;
            case ITEM_del:// 删除
                // Delete uses the reply's BaseId both in the path and as the replyId parameter.
                DialogAlertDialog.getInstance("删除提示", "您确定要删除此意见吗？", new DialogAlertDialog.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick() {
                        String url = "/Exchange/CommentDelete/" + reply.BaseId;
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("replyId", ""+reply.BaseId);
                        _requestResultsReply(url, params);
                    }
                }, new DialogAlertDialog.OnCancleClickListener() {
                    @Override
                    public void onCancleClick() {

                    }
                }).show(getFragmentManager(),"");
                return;
            case ITEM_cancel_re_send:// 撤销重发

                // Offered only when ReplyNo differs from ReplyGlobalNo; posts the ReplyId to
                // /Exchange/ReplyDelete.
                DialogAlertDialog.getInstance("操作提示", "您确定要撤销重发吗？", new DialogAlertDialog.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick() {
                        String url = "/Exchange/ReplyDelete";
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("replyId", ""+reply.ReplyId);
                        _requestResultsReply(url, params);
                    }
                }, new DialogAlertDialog.OnCancleClickListener() {
                    @Override
                    public void onCancleClick() {

                    }
                }).show(getFragmentManager(),"");

                return;
            case ITEM_re_send:// 重发

                // Offered when ReplyNo equals ReplyGlobalNo; posts to
                // /Exchange/ReplyToTop/{ReplyId} with userId 0.
                DialogAlertDialog.getInstance("操作提示", "您确定要重发吗？", new DialogAlertDialog.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick() {
                        String url = "/Exchange/ReplyToTop/" + reply.ReplyId;
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("userId", "0");
                        _requestResultsReply(url, params);
                    }
                }, new DialogAlertDialog.OnCancleClickListener() {
                    @Override
                    public void onCancleClick() {

                    }
                }).show(getFragmentManager(),"");

                return;
            default:
                break;
        }

        // Reached only by the reference, comment and edit cases, since every other case returns
        // first. The attachment list goes as a JSON string, empty unless editing.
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
     * Shared by every write action. A Result of 0 or more resets to a full reload. returnText is
     * toasted whatever the Result. A body that does not parse, or lacks Result, throws, and the
     * exception is only printed.
     */
    public void _requestResultsReply(String url, HashMap<String, String> params) {
        NetManager netManager = new NetManager(getActivity());
        netManager.post("",url, params,new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try{
                    JSONObject jsonObject = JSON.parseObject(response.body());
                    if (jsonObject.getInteger("Result") >= 0) {
                        form.pullType = 0;
                        noMore = false;
                        getReplyList();
                    }
                    String showText = jsonObject.getString("returnText");
                    Toast.makeText(getActivity(), showText, Toast.LENGTH_SHORT).show();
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
     * Replaces the search filters and reloads from the first page. userId becomes the look filter,
     * 0 meaning all users.
     */
    public void setParams(String keyword,String startTime,String endTime,int userId){
        this.startTime = startTime;
        this.endTime = endTime;
        this.keyword = keyword;
        form.look = userId;
        form.pullType = 0;
        noMore = false;
        getReplyList();
    }

    /**
     * Builds the paging cursor from form.pullType and requests one page. For example, if the last
     * loaded reply has ReplyId 87, a pull-up sends replyId=87 and pullType=-1. pullType 1 uses the
     * first loaded reply's id instead. Any other value clears the list and starts from replyId 0.
     */
    public void getReplyList(){
        // Ends the spinner and the pull animation so the UI does not wait on a request that is
        // never sent.
        if(noMore){
            progressDialog.dismiss();
            pullToRefreshListView.onRefreshComplete();
            return;
        }
        if(exchangeId==0){
            progressDialog.dismiss();
            return;
        }
        if (form.pullType == -1) {// 上拉加载
            form.replyId = 0;
            if (replies.size() > 0) {
                form.replyId = replies.get(replies.size() - 1).ReplyId;
            }
        } else if (form.pullType == 1) {
            form.replyId = 0;
            if (replies.size() > 0) {
                form.replyId = replies.get(0).ReplyId;
            }
        } else {
            form.replyId = 0;
            form.pullType = 0;
            adapter.clear();
            adapter.notifyDataSetChanged();
            replies.clear();
            noMore = false;
        }

        HashMap<String,String> params = new HashMap<>();
        params.put("id", "" + exchangeId);
        params.put("replyId", "" + form.replyId);
        params.put("pullType", "" + form.pullType);
        params.put("type", "" + form.type);
        params.put("lookId", "" + form.look);
        params.put("keyword", keyword);
        // String concatenation turns a null startTime or endTime into the text "null". keyword is
        // put as it is, so it may be null.
        params.put("addstime", ""+ startTime);
        params.put("addetime", ""+ endTime);
        NetManager netManager = new NetManager(getActivity());
        netManager.get("","/Exchange/ReplyListNew/",params,new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try{
                    JSONObject jsonObject = JSON.parseObject(response.body());
                    if (jsonObject.getInteger("Result") < 0) {
                        Toast.makeText(getActivity(), "加载失败,请稍后重试！", Toast.LENGTH_SHORT).show();
                    }else{
                        // This field now holds only the new page, which is added to the adapter's
                        // existing items below.
                        replies = JSON.parseArray(jsonObject.getJSONArray("ReplyData").toJSONString(), ExchangeReplyJsonNew.class);
                        otherReplies = JSON.parseArray(jsonObject.getJSONArray("OtherReply").toJSONString(), ExchangeReplyJsonNew.class);
                        replies = convertReply(replies,otherReplies);
                        if(replies!=null&&replies.size()!=0){
                            adapter.addAll(replies);
                            adapter.notifyDataSetChanged();
                            tv_noreuslt.setVisibility(View.GONE);
                            // 判断是否加载完所有数据
                            if (replies.get(replies.size() - 1).ReplyNo == 1) {
                                noMore = true;
                            }
                        }else{
                            // An empty page shows the no-result text and stops further paging.
                            tv_noreuslt.setVisibility(View.VISIBLE);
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
                pullToRefreshListView.onRefreshComplete();
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Action codes carried by each NamePair and passed back by ComplexPopup to _replyOperation.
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
     * Builds the popup entries. A null or deleted reply gets an empty list. Otherwise the order is
     * reference, comment, then edit, delete and one of cancel re-send or re-send for the author
     * only, then cancel. E.g. an own reply with ReplyNo 5 and ReplyGlobalNo 9 gets cancel re-send.
     */
    private ArrayList<NamePair>  createPopItems(ExchangeReplyJsonNew reply) {
        ArrayList<NamePair> popItems = new ArrayList<>();
        if (reply == null) {
            return popItems;
        }
        if (reply.IsDelete) {
            return popItems;
        }
        popItems.add(new NamePair("引用(第" + reply.BaseNo + ")条", ITEM_reference));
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
     * Only the reply's author may edit. If no id is stored, myid is 0 and matches only replies
     * whose UserId is 0.
     */
    private boolean canEdit(ExchangeReplyJsonNew reply) {
        if (reply == null) {
            return false;
        }
        if (this.myid == reply.UserId) {
            return true;
        }
        return false;
    }

    /**
     * Prepares a page for display. A missing avatar becomes a path built from Sex, e.g. Sex 1
     * gives "/Images/Avatar/1.png". RefContent is a comma list of ReplyIds, e.g. "12,,30" checks
     * 12 and 30 and skips the blank. Each id found in otherReplies is added to RefReply; ids not
     * found are ignored.
     */
    private List<ExchangeReplyJsonNew> convertReply(List<ExchangeReplyJsonNew> replies, List<ExchangeReplyJsonNew> otherReplies) {
        List<ExchangeReplyJsonNew> reply = new ArrayList<>();
        for(int i =0;i<replies.size();i++){
            ExchangeReplyJsonNew erjn = replies.get(i);
            String avatar = erjn.Avatar;//头像

            if(avatar == null || avatar.isEmpty()){
                erjn.Avatar = "/Images/Avatar/" + erjn.Sex + ".png";
            }

            if(!TextUtils.isEmpty(replies.get(i).RefContent)){
                String refContents = replies.get(i).RefContent;//原回复的id
                String[] refContentArray = refContents.split(",");
                //引用回复
                for(int k = 0;k<refContentArray.length;k++){
                    if(refContentArray[k] == null || TextUtils.isEmpty(refContentArray[k])){
                        continue;
                    }
                    // A non-numeric id throws here, and the caller's catch then drops the whole
                    // page.
                    int refId = Integer.parseInt(refContentArray[k]);
                    ExchangeReplyJsonNew refReply = null;
                    for(int j = 0;j<otherReplies.size();j++){
                        if(refId == otherReplies.get(j).ReplyId){
                            refReply = otherReplies.get(j);
                            // Overwrites the referenced reply's ReplyNo with its BaseNo, changing
                            // the shared object in otherReplies.
                            refReply.ReplyNo = otherReplies.get(j).BaseNo;
                            break;
                        }
                    }
                    if(refReply!=null){
                        ExchangeReplyJsonNew refer = replies.get(i);
                        refer.RefReply.add(refReply);
                    }
                }
            }
            reply.add(erjn);
        }
        return reply;
    }

    /**
     * 跳至楼层的内容
     *
     * @param globalNo 楼层号
     * @return true：成功，false：失败
     */
    private boolean gotoGlobalNo(String globalNo) {
        // Matches by text, so the input must equal an item's GlobalNo exactly: "7" finds 7 but
        // "07" does not. A match on GlobalNo 0 still returns false, because no stays 0.
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        int index = 0;
        int no = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (globalNo.equals(adapter.getItem(i).GlobalNo + "")) {
                no = Integer.parseInt(globalNo);
                index = i;
                break;
            }
        }
        if (no == 0) {
            return false;
        }
        pullToRefreshListView.setSelection(index);
        return true;
    }

    /**
     * Clears the list and loads the page around one global floor number. It sends fixed type 0 and
     * lookid 0 and no keyword or dates, so the current filters are not applied. Unlike
     * getReplyList, an empty result leaves noMore false.
     */
    private void loadExchangeReplyListByGlobalNo(String globalNo) {
        adapter.clear();
        adapter.notifyDataSetChanged();
        replies.clear();
        noMore = false;
        HashMap<String,String> params = new HashMap<>();
        params.put("id", "" + exchangeId);
        params.put("globalNo", globalNo);
        params.put("pullType", "-1");
        params.put("type", "0");
        params.put("lookid", "0");
        NetManager netManager = new NetManager(getActivity());
        netManager.get("","/Exchange/ReplyListByGlobalNo/",params,new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try{
                    JSONObject jsonObject = JSON.parseObject(response.body());
                    if (jsonObject.getInteger("Result") < 0) {
                        Toast.makeText(getActivity(), "加载失败,请稍后重试！", Toast.LENGTH_SHORT).show();
                    }else{
                        replies = JSON.parseArray(jsonObject.getJSONArray("ReplyData").toJSONString(), ExchangeReplyJsonNew.class);
                        otherReplies = JSON.parseArray(jsonObject.getJSONArray("OtherReply").toJSONString(), ExchangeReplyJsonNew.class);
                        replies = convertReply(replies,otherReplies);
                        if(replies!=null&&replies.size()!=0){
                            adapter.addAll(replies);
                            adapter.notifyDataSetChanged();
                            tv_noreuslt.setVisibility(View.GONE);
                            // 判断是否加载完所有数据
                            if (replies.get(replies.size() - 1).ReplyNo == 1) {
                                noMore = true;
                            }
                        }else{
                            tv_noreuslt.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The dialog's callbacks are the go-to, keyword, user and date searches. A floor number
     * already in the adapter is scrolled to; otherwise it is fetched from the server. A keyword
     * reloads from the start. The user and date pickers return their results to the host activity.
     */
    private void go() {
        SameclassGoDialog.getInstance(new SameclassGoDialog.OnItemClickListener() {
            @Override
            public void onGoClick(String globalNo) {
                if (!gotoGlobalNo(globalNo)) {
                    form.pullType = 0;
                    loadExchangeReplyListByGlobalNo(globalNo);
                }
            }
            @Override
            public void onKeywordClick(String keyword) {
                form.pullType = 0;
                noMore = false;
                ReplyListFragment.this.keyword = keyword;
                getReplyList();
            }
            @Override
            public void onUserSearchClick() {
                Intent intent = new Intent();
                intent.setClass(getActivity(), SelectUserActivity.class);
                intent.putExtra("userIds",exchangeUserIds);
                getActivity().startActivityForResult(intent, Constants.REQUEST_selectuser);
            }

            @Override
            public void onDateSearchClick() {
                Intent intent = new Intent();
                intent.setClass(getActivity(), SearchDateActivity.class);
                getActivity().startActivityForResult(intent, Constants.REQUEST_search_date);
            }
        }).show(getFragmentManager(), "");
    }

    /**
     * Paging cursor and filters sent with every getReplyList request; type stays 0 in this class.
     */
    class Form {
        public long replyId = 0;
        public int pullType = 0;// 0:默认加载,-1:上拉加载
        public int type = 0;
        public int look = 0;// 0:全部数据，否则只看该用户的数据
    }

    /**
     * Read-only instance with date and user filters: canClick false hides tv_go and the action
     * popup.
     */
    public static ReplyListFragment getInstance(long exchangeId ,String startTime ,String endTime, String userid){
        ReplyListFragment fragment = new ReplyListFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("exchangeId",exchangeId);
        bundle.putString("startTime",startTime);
        bundle.putString("endTime",endTime);
        bundle.putString("userid",userid);
        bundle.putBoolean("canClick",false);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Interactive instance: canClick defaults to true, userid is null so look is 0, and the dates
     * are null.
     */
    public static ReplyListFragment getInstance(long exchangeId){
        ReplyListFragment fragment = new ReplyListFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("exchangeId",exchangeId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // Only tv_go is handled; any other view is ignored.
        switch (v.getId()){
            case R.id.tv_go:
                go();
                break;
            default:
                break;
        }
    }
}
