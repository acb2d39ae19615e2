/*
 * Shows the replies of one public class in a pull-to-refresh list and lets the user post, quote,
 * annotate, edit, delete and resend them. onLazyLoad starts the first fetch through
 * _requestsubjectReplyListNew. That method pages by the ReplyId of the last received page and
 * stops once a reply numbered 1 arrives. Pull-down and each successful post or action reset to the
 * top and reload. Tapping a row builds a popup from createPopItems, and _replyOperation either
 * opens ReplyActivity for a result or confirms and posts through _requestResultsReply. The form,
 * replies and noMore fields are shared by these requests, and form must exist before a pull
 * gesture writes to it.
 */
package com.cms.peixun.modules.publicclass.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.ReplyActivity;
import com.cms.common.widget.fragmentdialog.DialogGo;
import com.cms.common.widget.popup.ComplexPopup;
import com.cms.common.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.widget.reply.ReplyBarView2;
import com.cms.peixun.R;
import com.cms.peixun.activity.BasePageTitleLazyFragment;
import com.cms.peixun.bean.NamePair;
import com.cms.peixun.bean.attachment.AttachmentEntityNew;
import com.cms.peixun.bean.publicclass.PublicClassReplyJsonNew;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.modules.publicclass.adapter.PublicclassReplyListAdapter;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.dialogfragment.DialogAlertDialog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements View.OnClickListener so that taps on tv_go open the jump-to-number dialog.
 */
public class ReplyListFragment extends BasePageTitleLazyFragment implements View.OnClickListener{

    /**
     * Paging request state that stays null until the first _requestsubjectReplyListNew call
     * creates it; the pull listeners set form.pullType before calling, so they rely on onLazyLoad
     * having run first.
     */
    Form form=null;
    PublicclassReplyListAdapter adapter;
    PullToRefreshListView pullToRefreshListView;
    ReplyBarView2 replyBarView;
    TextView tv_noreuslt,tv_go;
    int publicclassid;
    View view;
    ComplexPopup mComplexPopup;
    /**
     * Id of the logged-in user read from shared preferences, or 0 when none is stored; it is
     * compared with each reply's UserId to decide which menu items appear.
     */
    int myid =0;
    boolean reload;
    /**
     * Reassigned rather than appended to, and the same objects are also handed to the adapter.
     */
    List<PublicClassReplyJsonNew> replies = new ArrayList<>();
    /**
     * Set once a page ends with ReplyNo 1, meaning the last reply has been reached; while it is
     * set, pull-ups only close the refresh indicator, and each reset to the top clears it.
     */
    boolean noMore=false;
    boolean show_replyBarView = true;

    /**
     * Constructor with an empty title; the class id still has to arrive through the arguments.
     */
    public ReplyListFragment() {
        super("");
    }

    public ReplyListFragment(String title) {
        super(title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Expects the bundle built by getInstance; a missing key yields 0, and
        // _requestsubjectReplyListNew then sends no request at all.
        publicclassid = bundle.getInt("publicclassid");
        myid = SharedPreferencesUtils.getInstance(getActivity()).getParam("LOGIN_USER_ID", 0).intValue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated and wired each time the view is created, but data loading waits
        // for onLazyLoad.
        view = inflater.inflate(R.layout.fragment_publicclass_replylist, container, false);
        initView();
        return view;
    }

    private void initView() {
        adapter = new PublicclassReplyListAdapter(getActivity(),myid);
        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.listview);
        pullToRefreshListView.setAdapter(adapter);
        tv_noreuslt = (TextView) view.findViewById(R.id.tv_noreuslt);
        tv_go = (TextView) view.findViewById(R.id.tv_go);
        tv_go.setOnClickListener(this);
        // Deleted replies get no menu; for any other reply a new popup is built on each tap,
        // holding only the items this user may use.
        adapter.setOnItemClickListener(new PublicclassReplyListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PublicClassReplyJsonNew r) {
                if(r.IsDel)
                    return;
                ArrayList<NamePair> replyitems = createPopItems(r);
                createPopWindow(r,replyitems);
                if (mComplexPopup != null) {
                    mComplexPopup.showAtLocation(view,
                            Gravity.BOTTOM, 0, 0);
                }
            }
        });
        // BOTH enables pull-down to reload from the start and pull-up to fetch the next page
        // toward reply number 1.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Pull-down clears noMore first so the guard in
                        // _requestsubjectReplyListNew lets the reload through; pullType 0 makes it
                        // empty the list before fetching.
                        form.pullType =0;
                        noMore=false;
                        _requestsubjectReplyListNew();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Leaves noMore unchanged, so once the last reply has arrived, further
                        // pull-ups send nothing.
                        form.pullType=-1;
                        _requestsubjectReplyListNew();
                    }
                });

        replyBarView = ((ReplyBarView2)view.findViewById(R.id.reply_bar));
        replyBarView.setOnSendClickListener(new ReplyBarView2.OnSendClickListener() {
            @Override
            public void onSendClickListener(String content) {
                // Empty text is ignored here, while the audio send below skips this check and
                // posts with empty text.
                if(TextUtils.isEmpty(content))
                    return;
                bindInputSendReply(content);
            }
        });
        replyBarView.setOnAudioSendListener(new ReplyBarView2.OnAudioSendListener() {
            @Override
            public void onAudioSendListener(String attach) {
                // The recorded audio goes in the attach parameter, and the reply text is left
                // empty.
                bindInputSendReply("",attach);
            }
        });
        replyBarView.setOnAdvenceButtonClickListener(new ReplyBarView2.OnAdvenceButtonClickListener() {
            @Override
            public void onButtonClick() {
                // Opens ReplyActivity with only a hint and a title, so it starts as a blank new
                // reply, unlike the edit path in _replyOperation.
                Intent intent = new Intent();
                intent.setClass(getActivity(), ReplyActivity.class);
                intent.putExtra("content_tip", "回复内容");
                intent.putExtra("title", "回复");
                getActivity().startActivityForResult(intent, Constants.REQUEST_reply);
            }
        });
    }

    private void bindInputSendReply(String content) {
        bindInputSendReply(content,"");
    }

    /**
     * Posts a new reply to this class; the same content fills both replyHtml and replyText, and
     * SMS reminders are switched off with no user ids.
     */
    private void bindInputSendReply(String content, String attach) {
        String url = "/PublicClass/Reply/" + publicclassid;
        HashMap<String, String> params = new HashMap<>();
        params.put("attach",attach);
        params.put("replyHtml", content);
        params.put("replyText", content);
        params.put("smsRemindReplyer", "false");
        params.put("smsRemindUserIds", "");
        NetManager manager = new NetManager(getActivity());
        manager.post("",url,params, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject json = JSON.parseObject(response.body());
                    // getInteger yields null when Result is absent, and unboxing that null throws;
                    // the catch below absorbs it without showing any toast.
                    int result = json.getInteger("Result");
                    String msg = json.getString("returnText");
                    // The server's returnText is shown whatever the result, but only a
                    // non-negative Result triggers a reload from the top so that the new reply
                    // appears.
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();

                    if (result >= 0)
                    {
                        form.pullType = 0;
                        noMore=false;
                        _requestsubjectReplyListNew();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Menu ids are stored in each NamePair and handed back by the popup's click listener to
     * _replyOperation.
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
     * Builds the popup items for one reply: quoting and annotating for any reply, then edit,
     * delete and one resend option only for the user's own reply, with cancel last. A null or
     * deleted reply gives an empty list.
     */
    private ArrayList<NamePair> createPopItems(PublicClassReplyJsonNew r) {
        ArrayList<NamePair> replyitems = new ArrayList<>();
        if(r==null)
            return replyitems;
        if(r.IsDel)
            return replyitems;
        replyitems.add(new NamePair("引用(第" + r.ReplyNo + ")条", ITEM_reference));
        replyitems.add(new NamePair("添加批注", ITEM_comment));
        if(canEdit(r)){
            replyitems.add(new NamePair("编辑", ITEM_edit));
            replyitems.add(new NamePair("删除", ITEM_del));
            // ReplyNo and ReplyGlobalNo are copied from BaseNo and GlobalNo in convertReply. When
            // they differ, for example BaseNo 3 and GlobalNo 7, the menu offers undoing the
            // resend; otherwise it offers resending.
            if(r.ReplyNo!=r.ReplyGlobalNo)
                replyitems.add(new NamePair("撤销重发", ITEM_cancel_re_send));
            else
                replyitems.add(new NamePair("重发", ITEM_re_send));
        }
        replyitems.add(new NamePair("取消", ITEM_cancel));
        return replyitems;

    }

    /**
     * Ownership test only: true when the reply's UserId equals myid.
     */
    private boolean canEdit(PublicClassReplyJsonNew r) {
        if(r==null)
            return false;
        return myid==r.UserId;
    }

    /**
     * Replaces mComplexPopup on every tap; the chosen id goes to _replyOperation before the popup
     * is dismissed, and the list view is dimmed while the popup is open.
     */
    private void createPopWindow(PublicClassReplyJsonNew r, ArrayList<NamePair> replyitems) {
        mComplexPopup=ComplexPopup.create(getActivity(), replyitems, new ComplexPopup.OnItemClickListener() {
            @Override
            public void onItemClick(int id) {
                _replyOperation(r,id);
                mComplexPopup.dismiss();
            }
        }).setDimView(pullToRefreshListView).apply();
    }

    /**
     * Handles a menu choice. Delete, resend and undo-resend ask for confirmation, post directly
     * and return early. Reference, comment and edit fall through to open ReplyActivity with the
     * fields set in their branch, and cancel does nothing.
     */
    private void _replyOperation(final PublicClassReplyJsonNew r, int id) {
        String title ="";
        // Reference and comment target r.ReplyId, while edit switches to r.BaseId.
        long replyid = r.ReplyId;
        boolean must = false;
        String type="";
        String contnet="";
        List<AttachmentEntityNew> attachments =new ArrayList<>();
        if(id==ITEM_cancel)
            return;
        if(id==ITEM_reference){
            String contentTitle = "引用(第" + r.ReplyNo+"条";
            type = "reference";
            title="引用内容";
            must = true;
        }
        else if(id==ITEM_comment){
            reload=false;
            type = "add";
            title="批注内容";
            must = true;
        }
        else if(id==ITEM_edit){
            reload=false;
            replyid = r.BaseId;
            // Edit prefills the editor with the reply's text stripped of HTML tags, together with
            // its converted attachments, so both can be changed.
            contnet=Util.deleteAllHTMLTag(r.ReplyContent);
            attachments = Util.convertAttachmentEntityNewList(r.Attachments);
            type = "editReply";
            title="回复内容";
            must = true;
        }else if(id==ITEM_re_send) {

            DialogAlertDialog.getInstance("操作提示","您确定要重发吗？",new DialogAlertDialog.OnSubmitClickListener(){

                @Override
                public void onSubmitClick() {
                    // Resend posts to ReplyToTop with the ReplyId in the path and userId 0; the
                    // server's result then decides whether the list reloads from the top.
                    String url = "/PublicClass/ReplyToTop/" + r.ReplyId;
                    HashMap<String, String> params = new HashMap<>();
                    params.put("userId", "0");
                    _requestResultsReply(url,params);
                }
            }, new DialogAlertDialog.OnCancleClickListener() {
                @Override
                public void onCancleClick() {

                }
            }).show(getFragmentManager(),"");
            return;
        }
        else if(id==ITEM_del){
            DialogAlertDialog.getInstance("删除提示", "您确定要删除此意见吗？", new DialogAlertDialog.OnSubmitClickListener() {

                @Override
                public void onSubmitClick() {
                    HashMap<String, String> params = new HashMap<>();
                    // Delete identifies the reply by BaseId, not by ReplyId.
                    params.put("replyId", "" + r.BaseId);
                    String url = "/PublicClass/ReplyDelete";
                    _requestResultsReply(url, params);
                }
            }, new DialogAlertDialog.OnCancleClickListener() {
                @Override
                public void onCancleClick() {

                }
            }).show(getFragmentManager(), "");

            return;
        }
        else if(id==ITEM_cancel_re_send){
                DialogAlertDialog.getInstance("操作提示","您确定要撤销重发吗？",new DialogAlertDialog.OnSubmitClickListener(){
                    @Override
                    public void onSubmitClick() {
                        HashMap<String, String> params = new HashMap<>();
                        // Undoing a resend uses the same ReplyDelete endpoint and BaseId as a
                        // plain delete; only the prompt text differs.
                        params.put("replyId", r.BaseId + "");
                        String url = "/PublicClass/ReplyDelete";
                        _requestResultsReply(url,params);

                    }
                }, new DialogAlertDialog.OnCancleClickListener() {
                    @Override
                    public void onCancleClick() {

                    }
                }).show(getFragmentManager(),"");
                return;
        }
        // Reached only by reference, comment and edit; for the first two, the empty attachment
        // list serialises to an empty JSON array.
        Intent intent = new Intent();
        intent.setClass(getActivity(), ReplyActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("must", must);
        intent.putExtra("content_value", contnet);
        intent.putExtra("attachment_show",true);
        intent.putExtra("attachments", JSON.toJSONString(attachments));
        intent.putExtra("type", type);
        intent.putExtra("module","ke");
        intent.putExtra("replyId", replyid);
        // This starts from the hosting activity, so the result with code 10000 goes to the
        // activity's onActivityResult, not this fragment's, as the advanced reply button's does.
        getActivity().startActivityForResult(intent, Constants.REQUEST_reply);
    }

    /**
     * 回复结果提交action
     */
    public void _requestResultsReply(String url,HashMap<String, String> params) {

        // Shared poster for the delete and resend actions: a non-negative Result resets to the top
        // and reloads, then the server's Message is toasted whenever the body parses.
        NetManager manager = new NetManager(getActivity());
        manager.post("",url,params, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject json = JSON.parseObject(response.body());
                    int result = json.getInteger("Result");
                    if (result >= 0) {
                        form.pullType =0;
                        noMore=false;
                        _requestsubjectReplyListNew();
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

    /**
     * Loads one page of replies. The noMore guard runs first, so a pull-up after the end only
     * stops the spinner, and a zero publicclassid sends nothing. pullType -1 anchors on the last
     * ReplyId of the previous page.
     */
    private void _requestsubjectReplyListNew() {
        HashMap<String, String> params = new HashMap<>();
        if(form==null){
            form = new Form();
        }
        if(noMore) {
            // No request goes out on this path, so the indicator is closed here after 500 ms
            // instead of from onFinish.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshListView.onRefreshComplete();
                }
            },500);
            return;
        }
        if(publicclassid==0){
            return;
        }

            // replies holds only the most recently received non-empty page, not the whole adapter
            // list. Both anchors therefore come from that page. An empty list anchors on 0.
            if(form.pullType ==-1){
                form.replyId = replies.size()>0?replies.get(replies.size()-1).ReplyId:0;
            }
            else if(form.pullType==1){
                form.replyId = replies.size()>0?replies.get(0).ReplyId:0;
            }
            else{
                // Reset branch: the adapter and replies are emptied before the request, so the new
                // first page replaces the list instead of being appended to it.
                form.replyId =0;
                form.pullType = 0;
                adapter.clear();
                adapter.notifyDataSetChanged();
                replies.clear();
                noMore=false;
            }

                params.put("id", ""+ publicclassid);
            params.put("replyId", form.replyId + "");
            params.put("pullType", "" + form.pullType);//0代表正常加载数据
            // type and lookId keep Form's defaults of 0 here.
            params.put("type", "" + form.type);
            params.put("lookId", "" + form.look);
            NetManager manager = new NetManager(getActivity());
        // onFinish closes the refresh indicator after success and error alike.
        manager.get("", "/PublicClass/ReplyListNew/", params, new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject json = JSON.parseObject(response.body());
                            int result = json.getInteger("Result");
                            if (result>=0) {
                                // replies is replaced by this page only when it is not empty. The
                                // adapter keeps the accumulated rows.
                                List<PublicClassReplyJsonNew> page = JSON.parseArray(json.getJSONArray("ReplyData").toJSONString(), PublicClassReplyJsonNew.class);
                                List<PublicClassReplyJsonNew> otherReplies = JSON.parseArray(json.getJSONArray("OtherReply").toJSONString(), PublicClassReplyJsonNew.class);
                                // convertReply resolves quoted replies; a non-numeric id in
                                // RefContent throws there, and the catch then drops the whole
                                // page.
                                page = convertReply(page,otherReplies);
                                if (page == null || page.size() == 0) {
                                    // The no-result text appears only when nothing at all is
                                    // listed; an empty later page leaves the existing rows
                                    // visible.
                                    if (adapter.getList().size() == 0)
                                        tv_noreuslt.setVisibility(View.VISIBLE);
                                } else {
                                    replies = page;
                                    adapter.addAll(replies);
                                    adapter.notifyDataSetChanged();
                                    tv_noreuslt.setVisibility(View.GONE);
                                    // A page whose last reply is numbered 1 has reached the end,
                                    // so later pull-ups stop at the noMore guard.
                                    if(replies.get(replies.size()-1).ReplyNo==1)
                                      noMore=true;
                                }
                            } else{
                                Toast.makeText(getActivity(),
                                        "加载失败,请稍后重试！", Toast.LENGTH_SHORT).show();//获取信息失败，返回值小于0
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
                        // Runs for every request that is sent, so the pull indicator closes
                        // whatever the outcome.
                        pullToRefreshListView.onRefreshComplete();
                    }
                });

    }

    /**
     * Normalises each reply in place and returns them in the same order. A blank Avatar becomes
     * /Images/Avatar/<Sex>.png, BaseNo and GlobalNo are copied to ReplyNo and ReplyGlobalNo, and
     * RefContent, a comma-separated list of ReplyIds, is resolved against otherReplies.
     */
    private List<PublicClassReplyJsonNew> convertReply(List<PublicClassReplyJsonNew> replies,List<PublicClassReplyJsonNew> otherReplies) {
        List<PublicClassReplyJsonNew> result = new ArrayList<>();
        for (int i = 0; i < replies.size(); i++) {

            PublicClassReplyJsonNew r = replies.get(i);

            String avatarName = r.Avatar;
            if (TextUtils.isEmpty(avatarName)) {
                avatarName = "/Images/Avatar/" + r.Sex + ".png";
            }

            r.Avatar = avatarName;
            r.ReplyNo = r.BaseNo;
            r.ReplyGlobalNo = r.GlobalNo;
            if (!TextUtils.isEmpty(replies.get(i).RefContent)) {
                String[] ids = replies.get(i).RefContent.split(",");
                // Empty tokens, as in "12,,15", are skipped. For "12,15" with only ReplyId 15
                // present in otherReplies, one quoted reply is added.
                for (int j=0;j<ids.length;j++) {
                    if (ids[j] == null || TextUtils.isEmpty(ids[j])) continue;
                    int id = Integer.parseInt(ids[j]);
                    PublicClassReplyJsonNew refReply = null;
                    // Linear search that stops at the first match, and ids not found are ignored.
                    // The match's ReplyNo is also set from BaseNo, because otherReplies never go
                    // through the outer conversion.
                    for (int k = 0; k < otherReplies.size(); k++) {
                        if (id == otherReplies.get(k).ReplyId) {
                            refReply =  otherReplies.get(k);
                            refReply.ReplyNo = otherReplies.get(k).BaseNo;
                            break;
                        }
                    }
                    if(refReply !=null)
                        replies.get(i).RefReply.add(refReply);
                }
            }

            result.add(r);
        }
        return result;
    }

    /**
     * Jumps to the reply with the given global number: it clears the list, fetches from
     * ReplyListByGlobalNo, and scrolls to the matching row once the rows are added.
     */
    private  void loadDatasByGlobalNo(final String globalno){
        form.pullType=0;//从顶图重新加载
        adapter.clear();
        adapter.notifyDataSetChanged();
        replies.clear();
        noMore=false;
        form.replyId = replies.size()>0?replies.get(0).ReplyId:0;
        HashMap<String, String> params = new HashMap<>();
        params.put("id", ""+publicclassid);
        params.put("globalNo", globalno);
        // The request sends pullType -1 while form.pullType stays 0; a later pull-up sets -1
        // itself and anchors on the last reply of the set loaded here.
        params.put("pullType", "-1");
        params.put("type", "0");
        params.put("lookid", "0");
        NetManager manager = new NetManager(getActivity());
        manager.get("", "/PublicClass/ReplyListByGlobalNo/", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject json = JSON.parseObject(response.body());
                int result = json.getInteger("Result");
                if (result>=0) {
                    // Unlike the paged load, replies is replaced even when the response holds no
                    // rows.
                    replies = JSON.parseArray(json.getJSONArray("ReplyData").toJSONString(), PublicClassReplyJsonNew.class);
                    List<PublicClassReplyJsonNew> otherReplies = JSON.parseArray(json.getJSONArray("OtherReply").toJSONString(), PublicClassReplyJsonNew.class);
                    replies = convertReply(replies,otherReplies);
                    adapter.addAll(replies);
                    adapter.notifyDataSetChanged();
                    // Each row whose GlobalNo, as text, equals the requested number schedules its
                    // own scroll, run one second later.
                    for(int i=0;i<adapter.getList().size();i++){
                        if(globalno.equals(""+adapter.getList().get(i).GlobalNo) ){
                            final int position = i+1;//幕头的位置没算进去
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    pullToRefreshListView.setSelection(position);
                                }
                            },1000);
                        }
                    }
                    // Same end-of-list rule as the paged load: a last reply numbered 1 sets
                    // noMore.
                    if(replies != null && replies.size() > 0 && replies.get(replies.size()-1).ReplyNo==1)
                        noMore=true;
                    if (replies == null || replies.size() == 0) {
                        tv_noreuslt.setVisibility(View.VISIBLE);
                    }
                } else{
                    Toast.makeText(getActivity(),
                            "加载失败,请稍后重试！", Toast.LENGTH_SHORT).show();//获取信息失败，返回值小于0
                }
            }
            @Override
            public void onError(Response<String> response) {
                super.onError(response);

            }
        });
    }
    /**
     * Opens the jump dialog; the number entered is passed on as text to loadDatasByGlobalNo.
     */
    private void showGoView() {
        DialogGo.getInstance(new DialogGo.OnSubmitClickListener(){

            @Override
            public void onSubmitClick(String globalNo) {
                loadDatasByGlobalNo(globalNo);
            }
        }).show(getFragmentManager(), "");
    }
    /**
     * Factory that stores the class id in the arguments read by onCreate; the constructors alone
     * set no arguments.
     */
    public static ReplyListFragment getInstance(int parm){
        ReplyListFragment fragment = new ReplyListFragment("");
        Bundle bundle = new Bundle();
        bundle.putInt("publicclassid",parm);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Entry point for the first load, and the place where form is first created.
     */
    @Override
    public void onLazyLoad() {
        _requestsubjectReplyListNew();

    }
    /**
     * Request state sent with each page query; replyId and pullType change with each pull, while
     * type and look stay 0 in the code here.
     */
    class Form{
        public long replyId=0;
        public int pullType=0;
        public int type=0;
        public int look=0;
    }

    /**
     * Only tv_go is registered with this listener, in initView.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_go:
                showGoView();
                break;
        }
    }

}
