/*
 * Shows a lecture's reply list as one page of a pager and loads it in pages from
 * "/Lecture/ReplyListNew". A tap on a reply opens a bottom popup menu of actions on that reply.
 * getInstance packs the lecture and module id into the arguments and hands over the pager and a
 * load-finish listener; onCreate unpacks them and reads the logged-in user id, onCreateView builds
 * the list, and onLazyLoad starts the first load. The Form object holds the paging cursor
 * (replyId, pullType) that loadReplyList shares with its callers, and noMore stops further
 * requests once a page ends with reply number 1 or comes back empty. Delete, cancel-resend and
 * resend post after a confirm dialog and then reload, while reference, comment and edit open
 * ReplyActivity for a result.
 */
package com.cms.peixun.modules.course.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.ReplyActivity;
import com.cms.base.widget.NoScrollListView;
import com.cms.common.widget.popup.ComplexPopup;
import com.cms.common.widget.reply.fragment.ReplyListFragment;
import com.cms.peixun.R;
import com.cms.peixun.bean.NamePair;
import com.cms.peixun.bean.attachment.AttachmentEntityNew;
import com.cms.peixun.bean.lecture.LectureInfoModel;
import com.cms.peixun.bean.lecture.LectureReplyJsonNew;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.modules.course.adapter.LectureReplyListAdapter;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.AutoHeightViewPager;
import com.cms.peixun.widget.dialogfragment.DialogAlertDialog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CourseReplyListFragment extends ReplyListFragment {
    /**
     * Menu item ids stored in each NamePair by createPopItems and switched on in _replyOperation;
     * ITEM_cancel makes _replyOperation return without doing anything.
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
    View view;
    AutoHeightViewPager vp;
    LectureReplyListAdapter adapter;
    ComplexPopup mComplexPopup;
    NoScrollListView listview;
    TextView tv_noresult;
    /**
     * Logged-in user id read from shared preferences, 0 when absent; canEdit compares it with a
     * reply's UserId to decide whether edit and delete items are offered.
     */
    int myid = 0;
    /**
     * Paging state, null until onLazyLoad runs initData; loadReplyList, loadReplyListNext,
     * reloadReplyList and the post callbacks all dereference it, so they need the first lazy load
     * to have happened.
     */
    Form form = null;
    /**
     * While true, loadReplyList sends no request and only notifies the listener after 500 ms; a
     * refresh (pullType 0) clears it again.
     */
    boolean noMore = false;
    /**
     * Reassigned to each newly received page in the load callback, so the next-page cursor reads
     * the last item of the most recent page; the adapter keeps the list that is shown.
     */
    List<LectureReplyJsonNew> replies = new ArrayList<>();

    /**
     * Referenced replies returned beside each page; convertReply searches them by ReplyId to fill
     * each reply's RefReply list.
     */
    List<LectureReplyJsonNew> otherReplies = new ArrayList<>();

    int type = 0;
    LectureInfoModel lectureInfo = null;
    /**
     * Passed to AutoHeightViewPager when registering and when resizing, so the pager measures this
     * page.
     */
    int moduleid = 0;
    OnLoadFinishListener onLoadFinishListener;
    /**
     * Uses the same fragment name "replyList" that getInstance passes.
     */
    public CourseReplyListFragment() {
        this("replyList");
    }

    public CourseReplyListFragment(String fragmentName) {
        super(fragmentName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments bundle that getInstance sets; lectureInfo stays null when its JSON
        // string is empty, and later calls that read LectureId depend on it being set.
        Bundle args = getArguments();
        if(!TextUtils.isEmpty(args.getString("lectureInfo")))
            lectureInfo = JSON.parseObject(args.getString("lectureInfo"),LectureInfoModel.class);
        moduleid = args.getInt("moduleid");
        myid = SharedPreferencesUtils.getInstance(getActivity()).getParam("LOGIN_USER_ID", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_course_reply_list,container,false);
        // vp is a field set by getInstance; a restored fragment takes its pager from the container.
        vp = AutoHeightViewPager.register(vp, container, view, moduleid);
        initView();
        return view;
    }
    @Override
    public void initView(){
        adapter = new LectureReplyListAdapter(getActivity(),replies,myid);
        // 将Adapter 添加到ListView
        listview = (NoScrollListView)view.findViewById(R.id.listview);
        listview.setAdapter(adapter);
        // Item 的点击事件
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        adapter.setOnItemClickListener(new LectureReplyListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(LectureReplyJsonNew lrjn) {
                //若为已经删除的意见，则直接返回
                boolean isDel = lrjn.IsDel;
                if(isDel) return;
                //根据回复内容，组织Items
                ArrayList<NamePair> items = createPopItems(lrjn);
                //根据组织的菜单项，创建弹出窗口
                createPopWindow(lrjn, items);
                // Here view is the fragment's root view, since this callback has no view
                // parameter, so the popup is anchored to the bottom of the whole page.
                if(mComplexPopup != null)
                    mComplexPopup.showAtLocation(view, Gravity.BOTTOM,0,0);
            }

        });
        tv_noresult = (TextView)view.findViewById(R.id.tv_noresult);
    }
    /**
     * Asks the pager to remeasure this module's page after the list grows; does nothing when no
     * pager was handed over.
     */
    public void resetHeight(){
        if(vp != null)
            vp.resetHeight(moduleid);
    }
    /**
     * Example: an own reply with ReplyNo 5 and ReplyGlobalNo 5 gets reference, comment, edit,
     * delete, resend and cancel; with ReplyNo 5 and ReplyGlobalNo 12 it gets cancel-resend instead
     * of resend. Someone else's reply gets only reference, comment and cancel, and a null or
     * deleted reply gets an empty list.
     */
    private ArrayList<NamePair> createPopItems(LectureReplyJsonNew lrjn){
        ArrayList<NamePair> items = new ArrayList<>();
        if(lrjn == null) return items;
        if(lrjn.IsDel) return items;
        //引用
        items.add(new NamePair("引用(第" + lrjn.ReplyNo+ ")条", ITEM_reference));
        //批注
        items.add(new NamePair("添加批注", ITEM_comment));
        //若有权限编辑或删除
        if(canEdit(lrjn)){
            //编辑
            items.add(new NamePair("编辑", ITEM_edit));
            //删除
            items.add(new NamePair("删除", ITEM_del));
            //重发、撤销重发菜单项
            if(lrjn.ReplyNo != lrjn.ReplyGlobalNo){//原回复
                items.add(new NamePair("撤销重发", ITEM_cancel_re_send));
            }else{//重发回复
                items.add(new NamePair("重发", ITEM_re_send));
            }
        }
        items.add(new NamePair("取消", ITEM_cancel));
        return items;
    }
    /**
     * Only the reply's author may edit or delete, judged by comparing myid with the reply's
     * UserId.
     */
    private boolean canEdit(LectureReplyJsonNew lrjn){
        if(lrjn == null) return false;
        return myid == lrjn.UserId;
    }
    /**
     * Builds a new popup on every tap and replaces mComplexPopup; the value i that the popup
     * passes back is handed to _replyOperation, which reads it as one of the ITEM ids, and the
     * popup is dismissed afterwards.
     */
    private void createPopWindow(final LectureReplyJsonNew reply, ArrayList<NamePair> items){
        //创建弹出窗口
        mComplexPopup = ComplexPopup.create(getActivity(), items, new ComplexPopup.OnItemClickListener() {
            @Override
            public void onItemClick(int i) {
                _replyOperation(reply, i);
                mComplexPopup.dismiss();
            }
        }).setDimView(listview).apply();//设置处理条具体操作

    }



    /**
     * Delete, cancel-resend and resend each show a confirm dialog, post on confirm and return.
     * Reference, comment and edit fall through to open ReplyActivity. replyId starts as the
     * reply's ReplyId and only edit switches it to BaseId.
     */
    private void _replyOperation(LectureReplyJsonNew reply, int i){
        long replyId = reply.ReplyId;

        String title = "";
        boolean must = false;
        String content = "";
        String type = "";
        List<AttachmentEntityNew> attachments = new ArrayList<>();
        switch (i){
            case ITEM_cancel:{
                return;
            }
            case ITEM_reference:{
                String referenceTitle = "引用(第" + reply.ReplyNo +"条";
                title = "引用内容";
                must = true;
                type = "reference";
                break;
            }
            case ITEM_comment:
                //添加批注
                    title = "批注内容";
                    must = true;
                    type = "add";
                break;
            case ITEM_edit:{
                // Editing targets BaseId and preloads the editor with the reply's text stripped of
                // HTML tags and its attachments converted for the editor.
                replyId = reply.BaseId;
                content = Util.deleteAllHTMLTag(reply.ReplyContent);
                attachments = Util.convertAttachmentEntityNewList(reply.Attachments);
                title = "回复内容";
                must = true;
                type = "editReply";
                break;
            }
            case ITEM_del:{
                final DialogAlertDialog.OnSubmitClickListener onSubmitClickListener = new DialogAlertDialog.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick() {
                        // On confirm, the reply's BaseId is posted to the delete endpoint, and
                        // _requestResultsReply reloads the list when the result is not negative.
                        String urldel = "/PublicClass/ReplyDelete";
                        HashMap<String,String> params = new HashMap<>();
                        params.put("replyId",reply.BaseId+"");
                        _requestResultsReply(urldel,params);
                    }
                };
                DialogAlertDialog.OnCancleClickListener onCancleClickListener = new DialogAlertDialog.OnCancleClickListener() {
                    @Override
                    public void onCancleClick() {

                    }
                };
                DialogAlertDialog dialogAlertDialog = DialogAlertDialog.getInstance("删除提示",
                        "您确定要删除此意见吗？",onSubmitClickListener,onCancleClickListener);
                dialogAlertDialog.show(getFragmentManager(),"");
                return;
            }
            case ITEM_cancel_re_send:{
                DialogAlertDialog.OnSubmitClickListener onSubmitClickListener = new DialogAlertDialog.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick() {
                        // Uses the same endpoint and the same BaseId parameter as delete; only the
                        // dialog text differs.
                        String url = "/PublicClass/ReplyDelete";
                        HashMap<String,String> params = new HashMap<>();
                        params.put("replyId",reply.BaseId + "");
                        _requestResultsReply(url,params);
                    }
                };
                DialogAlertDialog.OnCancleClickListener onCancleClickListener = new DialogAlertDialog.OnCancleClickListener() {
                    @Override
                    public void onCancleClick() {

                    }
                };
                DialogAlertDialog dialogAlertDialog = DialogAlertDialog.getInstance("操作提示",
                        "您确定要撤销重发吗？",onSubmitClickListener,onCancleClickListener);
                dialogAlertDialog.show(getFragmentManager(),"");
                return;
            }
            case ITEM_re_send:{
                DialogAlertDialog.OnSubmitClickListener onSubmitClickListener = new DialogAlertDialog.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick() {
                        // Resend puts ReplyId in the path rather than BaseId and sends userId as
                        // 0.
                        String url = "/PublicClass/ReplyToTop/" + reply.ReplyId;
                        HashMap<String, String> params = new HashMap<>();
                        params.put("userId", 0+"");
                        _requestResultsReply(url, params);
                    }
                };
                DialogAlertDialog.OnCancleClickListener onCancleClickListener = new DialogAlertDialog.OnCancleClickListener() {
                    @Override
                    public void onCancleClick() {

                    }
                };
                DialogAlertDialog dialogAlertDialog = DialogAlertDialog.getInstance("操作提示",
                        "您确定要重发吗？",onSubmitClickListener,onCancleClickListener);
                dialogAlertDialog.show(getFragmentManager(),"");
                return;
            }
            default:{
                break;
            }
        }

        // Attachments travel as a JSON string, and "module" is set to "ke" for ReplyActivity.
        Intent intent = new Intent();
        intent.setClass(getActivity(), ReplyActivity.class);
        intent.putExtra("title",title);
        intent.putExtra("must",must);
        intent.putExtra("content_value",content);
        intent.putExtra("attachment_show",true);
        intent.putExtra("attachments",JSON.toJSONString(attachments));
        intent.putExtra("type",type);
        intent.putExtra("module","ke");
        intent.putExtra("replyId",replyId);
        // Started through the host activity, so the result for Constants.REQUEST_reply arrives in
        // the activity's onActivityResult, not in this fragment's.
        getActivity().startActivityForResult(intent,Constants.REQUEST_reply);
    }
    /**
     * Posts the operation. When Result is zero or more, it resets the cursor to a refresh, clears
     * noMore and reloads. The server's Message is toasted whatever the result; a body that does
     * not parse is only printed, with no toast.
     */
    public void _requestResultsReply(String url,HashMap<String,String> params) {
        new NetManager(getActivity()).post("",url,params,new StringCallback(){
            @Override
            public void onSuccess(Response<String> response) {
                try{
                    JSONObject jsonObject = JSON.parseObject(response.body());
                    int result = jsonObject.getInteger("Result");
                    if(result >= 0 ){
                        form.pullType = 0;
                        noMore = false;
                        loadReplyList();
                    }
                    String message = jsonObject.getString("Message");
                    Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
            }
        });
    }
    public void bindInputSendReply(String content){
        bindInputSendReply(content,"");
    }
    /**
     * Posts the reply HTML and attach string to "/Lecture/Reply/{LectureId}" with SMS reminders
     * off. The returnText is toasted for any result, and the list reloads from the top on success.
     * Needs lectureInfo to be set.
     */
    public void bindInputSendReply(String content,String attach){
        // 请求联网接口
        String urlreply="/Lecture/Reply/"+lectureInfo.LectureId;
        HashMap<String,String> params = new HashMap<>();
        params.put("attach",attach);
        params.put("replyHtml",content);
        params.put("smsRemindReplyer", "false");
        params.put("smsRemindUserIds", "");
        new NetManager(getActivity()).post("",urlreply,params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> stringResponse) {
                try {
                    JSONObject jsonObject = JSON.parseObject(stringResponse.body());
                    int result = jsonObject.getInteger("Result");
                    String returnText = jsonObject.getString("returnText");
                    Toast.makeText(getActivity(),returnText,Toast.LENGTH_SHORT).show();
                    if(result >= 0){
                        form.pullType = 0;//下拉刷新
                        noMore = false;
                        loadReplyList();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The pager and the listener are set as plain fields, not in the bundle, so a fragment
     * recreated by the system has no listener and skips the load-finish calls.
     */
    public static CourseReplyListFragment getInstance(AutoHeightViewPager vp, LectureInfoModel lectureInfo,int moduleid,OnLoadFinishListener onLoadFinishListener){
        CourseReplyListFragment fragment = new CourseReplyListFragment("replyList");
        Bundle bundle = new Bundle();
        bundle.putString("lectureInfo", JSON.toJSONString(lectureInfo));
        bundle.putInt("moduleid",moduleid);
        fragment.vp = vp;
        fragment.onLoadFinishListener = onLoadFinishListener;
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onLazyLoad() {
        initData();
    }
    private void initData(){
        if(form == null){
            form = new Form();
        }
        loadReplyList();
    }
    /**
     * Requests the page after the oldest loaded reply, using pullType -1 as the cursor direction.
     */
    public void loadReplyListNext(){
        form.pullType = -1;
        loadReplyList();
    }

    public void reloadReplyList(){
        form.pullType = 0;
        // Must be reset before loading, or loadReplyList returns at once after the last page.
        noMore = false;
        loadReplyList();
    }
    /**
     * Picks the cursor from pullType. Example: with -1 and a last reply of ReplyId 840, it
     * requests replyId=840; with 1 it uses the first reply's id. Any other value becomes 0, which
     * clears the adapter and replies and requests from replyId 0.
     */
    private void loadReplyList(){
        if(noMore){
            // The Handler is bound to the calling thread's looper; the delayed call still ends the
            // caller's loading state even though no request is made.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(onLoadFinishListener!=null) onLoadFinishListener.onFinish();
                }
            },500);
            return;
        }
        // No request and no finish callback are made when the lecture id is 0.
        if(lectureInfo.LectureId == 0) return;
        if(form.pullType == -1){//下一页
            form.replyId = replies.size()>0?replies.get(replies.size() - 1).ReplyId:0;
        }
        else if(form.pullType == 1){
            form.replyId = replies.size()>0?replies.get(0).ReplyId:0;
        }
        else{
            form.replyId = 0;
            form.pullType = 0;
            //清空原有数据和回复列表
            adapter.clear();
            adapter.notifyDataSetChanged();
            replies.clear();
            noMore = false;
        }
        String url = "/Lecture/ReplyListNew";
        //拼装参数
        HashMap<String,String> params = new HashMap<>();
        params.put("id",lectureInfo.LectureId+"");
        params.put("replyId",form.replyId+"");
        params.put("pullType",form.pullType+"");
        params.put("type",form.type+"");
        // form.type and form.look are never changed in this class, so both are always sent as 0.
        params.put("lookId",form.look+"");

        // OkGo calls onFinish after success or error, so the listener is notified in both cases.
        new NetManager(getActivity()).get("",url,params,new StringCallback(){
            @Override
            public void onSuccess(Response<String> response) {
                try{
                    JSONObject jsonObject = JSON.parseObject(response.body());
                    int result = jsonObject.getInteger("Result");
                    if(result < 0 ){
                        Toast.makeText(getActivity(),"加载失败,请稍后重试！",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The parsed page replaces the replies field; it is appended to the adapter
                    // below and is not merged into the old list.
                    replies = JSON.parseArray(jsonObject.getJSONArray("ReplyData").toJSONString(),LectureReplyJsonNew.class);
                    otherReplies = JSON.parseArray(jsonObject.getJSONArray("OtherReply").toJSONString(),LectureReplyJsonNew.class);
                    //重新开始转换（如果头像为空，则根据性别生成默认头像。如果reference存在，则需要在otherRely中找出对应的回复信息，放进返回值）
                    replies = convertReply(replies,otherReplies);
                    // An empty page ends paging, and shows the no-result text only when nothing
                    // is listed.
                    if(replies == null || replies.size() == 0){
                        noMore = true;
                        if(adapter.getList().size() == 0){
                            tv_noresult.setVisibility(View.VISIBLE);
                        }
                        return;
                    }
                    adapter.addAll(replies);
                    adapter.notifyDataSetChanged();

                    tv_noresult.setVisibility(View.GONE);
                    // A page whose last reply has ReplyNo 1 is treated as the final page; for
                    // example, a page ending 3, 2, 1 sets noMore.
                    if(replies.get(replies.size() - 1).ReplyNo == 1)noMore = true;
                    resetHeight();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if(onLoadFinishListener!=null) onLoadFinishListener.onFinish();
            }

        });
    }
    /**
     * Mutates and returns the same reply objects. An empty Avatar becomes
     * "/Images/Avatar/{Sex}.png". RefContent such as "12,,30" splits into "12", "" and "30"; the
     * empty part is skipped, and each id is matched against otherReplies by ReplyId. A match gets
     * ReplyNo and ReplyGlobalNo set to its GlobalNo and is appended to RefReply, and an id with no
     * match is dropped.
     */
    private List<LectureReplyJsonNew> convertReply(List<LectureReplyJsonNew> replies,List<LectureReplyJsonNew> otherReplies){
        int length = replies.size();
        List<LectureReplyJsonNew> returnUrls = new ArrayList<>();
        LectureReplyJsonNew replyItem = null;
        for(int i=0;i<length;i++){
            replyItem = replies.get(i);
            String avatar = replyItem.Avatar;
            if(TextUtils.isEmpty(avatar)) {
                replyItem.Avatar = "/Images/Avatar/" + replyItem.Sex + ".png";
            }
            if(!TextUtils.isEmpty(replies.get(i).RefContent)){
                //若有引用，则在otherReply中找出对应的回复信息
                String[] psStrings = replies.get(i).RefContent.split(",");
                for(int j=0;j < psStrings.length; j++){
                    String refString = psStrings[j];
                    if(refString == null||TextUtils.isEmpty(refString)) continue;
                    LectureReplyJsonNew refReply = null;
                    // A part that is not a number throws NumberFormatException, which the caller's
                    // catch swallows, so the whole page is discarded.
                    int refReplyId = Integer.parseInt(refString);
                    for(int k=0; k<otherReplies.size(); k++){
                        LectureReplyJsonNew otherReplyItem = otherReplies.get(k);
                        long otherReplyId = otherReplyItem.ReplyId;
                        if(refReplyId == otherReplyId){
                            refReply = otherReplyItem;
                            //注意这里的若不设定其中的replyNo变量，依照设计，可能会产生no=0显示
                            refReply.ReplyNo = otherReplies.get(k).GlobalNo;
                            refReply.ReplyGlobalNo = otherReplies.get(k).GlobalNo;
                            break;
                        }
                    }
                    if(refReply != null){
                        replies.get(i).RefReply.add(refReply);
                    }
                }
            }
            returnUrls.add(replyItem);

        }
        return returnUrls;
    }

    public void sendReply(){
        reloadReplyList();
    }

    /**
     * replyId is the cursor reply, and pullType is -1 for the next older page, 1 for newer replies
     * above the first one, or 0 for a full refresh.
     */
    class Form{
        public long replyId = 0;//当前页码,即当前加载到哪条回复
        public int pullType = 0;//刷新类型上拉或下拉，在请求前面
        public int  type = 0;
        public int look = 0;
    }
    /**
     * Called when a load attempt ends, including the delayed call made while noMore is set.
     */
    public interface OnLoadFinishListener{
        void onFinish();
    }
}
