/*
 * Shows the detail page of one public class. On lazy load it fetches the class info from the
 * server and parses it into a model plus attachment, student, sales-percent and speaker lists. It
 * then rebuilds the header, poster tags and address row, a fee tab strip that swaps child
 * fragments inside rl_container, a content tab strip driving a ViewPager, a "more" popup and a
 * bottom button bar. Which of these appear depends on whether the logged-in user id equals the
 * class's teacher id, on assistant and invite flags, on class format and on buy records. onCreate
 * must run first, since publicclassid and myid come from there, and initView must bind the views
 * before any review method touches them.
 */
package com.cms.peixun.modules.publicclass.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.popup.ComplexPopup;
import com.cms.common.widget.tag.FlowLayout;
import com.cms.common.widget.tag.TaskTagAdapter;
import com.cms.peixun.R;
import com.cms.peixun.activity.BasePageTitleLazyFragment;
import com.cms.peixun.activity.ShowWebViewActivity;
import com.cms.peixun.activity.meeting.activity.MapPlaceChooseActivity;
import com.cms.peixun.bean.Module;
import com.cms.peixun.bean.NamePair;
import com.cms.peixun.bean.attachment.AttachmentNewModel;
import com.cms.peixun.bean.ke.KeTeacherInfoModel;
import com.cms.peixun.bean.publicclass.PublicClassInfoModel;
import com.cms.peixun.bean.publicclass.PublicClassUsersEntity;
import com.cms.peixun.bean.sales.SalesTeacherPercent;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.fragment.adapter.CommonFragmentPagerAdapter;
import com.cms.peixun.fragment.adapter.FragmentAdapter;
import com.cms.peixun.modules.publicclass.activity.GroupBuyActivity;
import com.cms.peixun.modules.publicclass.activity.PublicClassRefundUserListActivity;
import com.cms.peixun.modules.publicclass.activity.PublicClassSignListActivity;
import com.cms.peixun.modules.publicclass.activity.SalesPolicyActivity;
import com.cms.peixun.modules.publicclass.activity.SalesUserListActivity;
import com.cms.peixun.modules.sales.activity.SalesSearchResultActivity;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.AutoHeightViewPager;
import com.cms.peixun.widget.DialogUtils;
import com.cms.peixun.widget.dialogfragment.DialogAlertDialog;
import com.cms.peixun.widget.dialogfragment.DialogPublicClassRefundDrawal;
import com.cms.peixun.widget.dialogfragment.DialogShare;
import com.google.android.material.tabs.TabLayout;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DetailFragment extends BasePageTitleLazyFragment implements View.OnClickListener {
    ImageView iv_img;
    ImageView iv_share;
    LinearLayout ll_teacher_buttons;
    RelativeLayout rl_other_buttons;
    LinearLayout ll_other_buttons;
    ImageView iv_more_button_items;

    RelativeLayout rl_container;
    LinearLayout rootview;

    TextView tv_coursename,tv_publicclassid;

    FlowLayout fl_postercontents;

    TextView tv_classify, tv_format;
    TextView tv_address;
    RelativeLayout rl_address;

    /**
     * Class id taken from the fragment arguments in onCreate; it is the path segment of the detail
     * request and the id sent with refund, cash-out and list requests.
     */
    int publicclassid=0;

    TabLayout tabLayout_charge;
    ImageView iv_open_chargeview;
    private CommonFragmentPagerAdapter adapter;

    TabLayout tabLayout;
    AutoHeightViewPager viewPager;

    /**
     * Stays null until the first successful load; most methods below dereference it without a null
     * check, so they assume a load has already finished.
     */
    PublicClassInfoModel courseInfo = null;
    List<AttachmentNewModel> attachmentList = new ArrayList<AttachmentNewModel>();
    List<PublicClassUsersEntity> userList = new ArrayList<PublicClassUsersEntity>();
    SalesTeacherPercent salesTeacherPercent=null;

    List<KeTeacherInfoModel> keTeacherList = null;

    /**
     * Set to true by review_ShareButton when the share conditions hold; nothing here sets it back
     * to false.
     */
    boolean isHaveShare=false;  //有没有分享数据
    /**
     * Logged-in user id read from shared preferences, defaulting to 0. Comparing it with
     * TeacherUserId decides between the teacher view and the other-user view in buttons, tabs and
     * menu items.
     */
    int myid=0;
    ComplexPopup mComplexPopup;
    /**
     * Entries of the "more" popup; each Module id is the number that showMoreItems dispatches on.
     */
    List<Module> moreList=new ArrayList<Module>();

    /**
     * Child fragment manager, used both for the fee fragment transactions and for the content
     * pager adapter.
     */
    FragmentManager fm;
    FragmentAdapter adapter_charge;
    /**
     * Fee tabs rebuilt by getChargeModule; ids 0 to 3 map to fee fragments through
     * getChargeFragment.
     */
    List<Module> modules_charge=new ArrayList<Module>();

    /**
     * Content tabs, cleared and refilled by review_tabLayout on every reload; positions match the
     * pages in fragmentList.
     */
    List<Module> modules = new ArrayList<Module>();

    /**
     * Fee fragments shown one at a time inside rl_container. Each is created only while its field
     * below is null, so repeated loads do not add duplicates.
     */
    private List<Fragment> fragmentList_charge = new ArrayList<Fragment>();

    /**
     * Pages of viewPager, in the same order the modules are added in getModule.
     */
    private List<Fragment> fragmentList=new ArrayList<Fragment>() ;
    ItemBoardFragment itemBoardFragment;
    ItemChargeInfoFragment itemChargeInfoFragment;
    ItemMyBuyInfoFragment itemMyBuyInfoFragment;
    ItemMyBoardInfoFragment itemMyBoardInfoFragment;

    TextView tv_bindPersonalPayTap;
    TextView tv_daili,tv_share;

    View view;

    /**
     * Public no-argument constructor so Android can recreate the fragment; the page title is left
     * empty.
     */
    public DetailFragment() {
        super("");
    }

    public DetailFragment(String title) {
        super(title);
    }

    /**
     * Reads the class id from the arguments, which getInstance sets. A fragment built through a
     * constructor without setArguments has null arguments and fails here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        publicclassid = getArguments().getInt("publicclassid");
        myid = SharedPreferencesUtils.getInstance(getActivity()).getParam("LOGIN_USER_ID", 0).intValue();
    }

    /**
     * Only inflates and binds the views; the network load happens later in onLazyLoad.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_publicclass_detail, container, false);
        initView();
        return view;
    }

    /**
     * Binds every view and registers this fragment as click listener; rl_address gets its listener
     * later in reviewDetail, and only for classes that are not online-only.
     */
    private void initView() {
        rl_container = (RelativeLayout) view.findViewById(R.id.rl_container);
        rootview = (LinearLayout) view.findViewById(R.id.rootview);
        tv_bindPersonalPayTap = (TextView) view.findViewById(R.id.tv_bindPersonalPayTap);
        tv_bindPersonalPayTap.setOnClickListener(this);

        tv_daili=(TextView)view.findViewById(R.id.tv_daili);
        tv_share=(TextView)view.findViewById(R.id.tv_share);

        tv_daili.setOnClickListener(this);
        tv_share.setOnClickListener(this);

        // Fetched here and fetched again in reviewDetail before the fee transaction.
        fm = getChildFragmentManager();

        iv_img = (ImageView)view.findViewById(R.id.iv_img);

        iv_share = (ImageView)view.findViewById(R.id.iv_share);
        iv_share.setOnClickListener(this);

        ll_teacher_buttons = (LinearLayout)view.findViewById(R.id.ll_teacher_buttons);
        ll_other_buttons = (LinearLayout)view.findViewById(R.id.ll_other_buttons);
        rl_other_buttons = (RelativeLayout)view.findViewById(R.id.rl_other_buttons);
        iv_more_button_items=(ImageView)view.findViewById(R.id.iv_more_button_items);
        iv_more_button_items.setOnClickListener(this);

        tv_coursename = (TextView)view.findViewById(R.id.tv_coursename);
        tv_publicclassid = (TextView) view.findViewById(R.id.tv_publicclassid);

        fl_postercontents = (FlowLayout) view.findViewById(R.id.fl_postercontents);

        tv_classify = (TextView)view.findViewById(R.id.tv_classify);
        tv_format = (TextView)view.findViewById(R.id.tv_format);
        tv_address = (TextView) view.findViewById(R.id.tv_address);
        rl_address = (RelativeLayout)view.findViewById(R.id.rl_address);

        tabLayout_charge = (TabLayout)view.findViewById(R.id.tabLayout_charge);
        iv_open_chargeview = (ImageView) view.findViewById(R.id.iv_open_chargeview);
        iv_open_chargeview.setOnClickListener(this);

        tabLayout  = (TabLayout) view.findViewById(R.id.tabLayout);

        viewPager = (AutoHeightViewPager)view.findViewById(R.id.viewpager);
    }

    /**
     * Clears both bars first so a reload does not stack duplicate buttons, then fills the teacher
     * bar or the other-user bar from options, which initOptions must have filled beforehand.
     */
    private void showBottomButtons() {
        ll_teacher_buttons.removeAllViews();
        ll_other_buttons.removeAllViews();
        if(courseInfo.TeacherUserId == myid) {
            ll_teacher_buttons.setVisibility(View.VISIBLE);
            rl_other_buttons.setVisibility(View.GONE);

            addTeacherButtons();
        }
        else {
            ll_teacher_buttons.setVisibility(View.GONE);
            rl_other_buttons.setVisibility(View.VISIBLE);

            addOtherButtons();
        }
    }

    /**
     * Adds one button per options entry, picking its look by the style key; entries with any other
     * style are skipped.
     */
    private void addTeacherButtons() {
        for(int i=0;i<options.size();++i) {
            JSONObject jobj = options.getJSONObject(i);
            String style = jobj.getString("style");
            if(style.equals("common"))
                ll_teacher_buttons.addView(getCommonButton(jobj));
           else if(style.equals("refund-button"))
               ll_teacher_buttons.addView(getRefundButton(jobj));
        }
    }

    /**
     * Zero width with weight 1 makes the buttons share the bar width equally; the click goes to
     * the inner OnClickListener carrying the option id.
     */
    private TextView getCommonButton(JSONObject jobj) {
        TextView tv = new TextView(getActivity());
        LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        tv.setText(jobj.getString("text"));
        tv.setTextSize(16);
        tv.setTextColor(getActivity().getColor(R.color.blue_button_text));
        tv.setLayoutParams(params);
        tv.setOnClickListener(new OnClickListener(jobj.getInteger("id")));
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(10, 0, 10, 0);
        return tv;
    }

    /**
     * Branches on the refund record: no record opens a new application (or a notice once the
     * deadline has passed), state 1 reports a pending review, 2 an approval, and 3 a rejection
     * with a retry. Any other state does nothing.
     */
    private void bindPersonalRefundTap() {
        //申请退款
        if(courseInfo.PersonalRefundInfo == null) { //还没有退款申请
            String nowTime =Util.getDateMinuteToday();
            // With no personal buy record, or a record of Type 1, the method returns without
            // showing any dialog.
            if(courseInfo.PersonalBuyRecord == null || courseInfo.PersonalBuyRecord.Type == 1) //个人账号没有参加
                return;
            // Once RefundEndTime is past, only a notice is shown, and its confirm callback does
            // nothing.
            if( Util.compareTime(Util.formatTimeToSeconds(courseInfo.UnderLineInfo.RefundEndTime,true), nowTime)) {
                // Title, content and isAllow are the only fields set here, so this notice shows no
                // input and no reason options.
                DialogPublicClassRefundDrawal.Params params = new DialogPublicClassRefundDrawal.Params();
                params.title = "操作提示";
                params.content = "您申请退费的时间已超过退费截止时间，不能申请退费了！";
                params.isAllow = true;
                DialogPublicClassRefundDrawal.getInstance(courseInfo, params,new DialogPublicClassRefundDrawal.OnConfirmClickListener() {
                    @Override
                    public void onComrimClick(int status, String reason) {

                    }
                }).show(getChildFragmentManager(), "");
            }
            else {
                // Shows the reason form with options; confirmStatus 1 is the status the dialog
                // hands back on confirm, which is the one value the callback forwards.
                DialogPublicClassRefundDrawal.Params params = new DialogPublicClassRefundDrawal.Params();
                params.title = "申请退费";
                params.content = "请填写申请退费理由";
                params.isAllow = true;
                params.isshowinput = true;
                params.isShowtextarea=false;
                params.isshowOptins=true;
                params.confirmStatus=1;
                DialogPublicClassRefundDrawal.getInstance(courseInfo, params,new DialogPublicClassRefundDrawal.OnConfirmClickListener() {

                    // Only status 1 reaches onDialogConfirm; any other status returned by the
                    // dialog is dropped.
                    public void onComrimClick(int status,String reason) {
                        if(status == 1) {
                            onDialogConfirm(status,reason);
                        }
                    }
                }).show(getChildFragmentManager(), "");
            }
        } else if(courseInfo.PersonalRefundInfo.State == 1) {
            // Pending review: acknowledging the notice reloads the detail so the page reflects the
            // latest refund state.
            DialogAlertDialog.getInstance("申请退费", "您的退费申请正在审批，请耐心等待！", new DialogAlertDialog.OnSubmitClickListener() {
                @Override
                public void onSubmitClick() {
                   loadCourseDetail();
                }
            }).show(getChildFragmentManager(), "");
        } else if(courseInfo.PersonalRefundInfo.State == 2) { //退费申请审核成功
            // Approved: acknowledging the notice also reloads the detail.
            DialogAlertDialog.getInstance("退费审核成功", "您的退费申请已审核通过，费用将退回到原付款账户，预计3-7个工作日内到账。", new DialogAlertDialog.OnSubmitClickListener() {
                @Override
                public void onSubmitClick() {
                    loadCourseDetail();
                }
            }).show(getChildFragmentManager(), "");
        } else if(courseInfo.PersonalRefundInfo.State==3) {//申请退費审核失败
            // Rejected: shows the AuditReason from the server, and the confirm button labelled for
            // a retry opens the same reason form used for a first application.
            DialogAlertDialog.getInstance("申请审核失败", "很遗憾，您的退款申请审核失败！\r\n失败原因：" +    courseInfo.PersonalRefundInfo.AuditReason,"继续申请" ,new DialogAlertDialog.OnSubmitClickListener() {
                @Override
                public void onSubmitClick() {
                    DialogPublicClassRefundDrawal.Params params = new DialogPublicClassRefundDrawal.Params();
                    params.title = "申请退费";
                    params.content = "请填写申请退费理由";
                    params.isAllow = true;
                    params.isshowinput = true;
                    params.isShowtextarea=false;
                    params.isshowOptins=true;
                    params.confirmStatus=1;
                    DialogPublicClassRefundDrawal.getInstance(courseInfo, params,new DialogPublicClassRefundDrawal.OnConfirmClickListener() {

                        public void onComrimClick(int status,String reason) {
                            if(status == 1) {
                                onDialogConfirm(status,reason);
                            }
                        }
                    }).show(getChildFragmentManager(), "");
                }
            }).show(getChildFragmentManager(), "");
        }
    }
    /**
     * Overload that sends the refund with an empty reason.
     */
    private void onDialogConfirm(int status) {
        onDialogConfirm(status,"");
    }
    /**
     * Builds the refund request from the personal buy record: class id, sale record id, amount and
     * reason, all as strings. It requires PersonalBuyRecord to be non-null, and only status 1
     * sends anything.
     */
    private void onDialogConfirm(int status,String reason) {
        if(status == 1) { //申请退费
            HashMap<String,String> hm = new HashMap<String,String>();
            hm.put("publicClassId", ""+ publicclassid);
            hm.put("saleRecordId",""+courseInfo.PersonalBuyRecord.SaleRecordId);
            hm.put("money",""+courseInfo.PersonalBuyRecord.Money);
            hm.put("reason",  reason);
            add("/PublicClass/ApplyRefundJson", hm);
        }
    }
    /**
     * Posts the form and reads the reply: Result equal to 1 shows a pending-review notice and
     * reloads the detail, any other Result or a missing Result shows the server's Message, and a
     * parse failure is only printed.
     */
    private void add(String action, HashMap<String, String> hm) {
        NetManager net = new NetManager(getActivity());
        net.post("",action,hm,new StringCallback(){
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jo = JSON.parseObject(response.body());
                    if (jo.containsKey("Result")) {
                        if (jo.getInteger("Result") == 1) { //申请退费成功
                            DialogUtils.showSingleButtonAlterDialog(getActivity(),"申请退费","您的退费申请正在审批，请耐心等待！",null);
                            loadCourseDetail();
                        } else {
                            String msg = jo.getString("Message");
                            DialogUtils.showSingleButtonAlterDialog(getActivity(),"提示",msg,null);
                        }
                    } else {
                        String msg = jo.getString("Message");
                        DialogUtils.showSingleButtonAlterDialog(getActivity(),"提示",msg,null);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }


    /**
     * Same sizing and click wiring as getCommonButton, but with a filled background, white text
     * and centred layout gravity so it stands out.
     */
    private TextView getRefundButton(JSONObject jobj) {
        TextView tv = new TextView(getActivity());
        LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        params.gravity = Gravity.CENTER;
        tv.setText(jobj.getString("text"));
        tv.setBackgroundColor(getActivity().getColor(R.color.refund_button));
        tv.setTextColor(getActivity().getColor(R.color.white));
        tv.setLayoutParams(params);
        tv.setOnClickListener(new OnClickListener(jobj.getInteger("id")));
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(16);
        tv.setPadding(10, 0, 10, 0);
        return tv;
    }

    /**
     * Adds the option buttons, then decides whether the pay button is shown and which label it
     * gets, based on the selected fee tab held in actionindex.
     */
    private void addOtherButtons() {
        for(int i=0;i<options.size();++i) {
            JSONObject jobj = options.getJSONObject(i);
            String style = jobj.getString("style");
            if(style.equals("common"))
                ll_other_buttons.addView(getCommonButton(jobj));
            else if(style.equals("refund-button"))
                ll_other_buttons.addView(getRefundButton(jobj));
        }

        // && binds tighter than ||, so the bought case means (group records non-empty and the
        // first not Type 1) or (personal record present and not Type 1). Example: isshowbuy true,
        // not bought, tab 0 shows the pay label; bought with the board tab (3) selected shows the
        // board label.
        if(isshowbuy&&((courseInfo.IsBuy==false&&actionindex==0)||(actionindex==3&&courseInfo.IsBuy&&(courseInfo.GroupBuyRecordList!=null&&courseInfo.GroupBuyRecordList.size()>0&&courseInfo.GroupBuyRecordList.get(0).Type!=1||courseInfo.PersonalBuyRecord!=null&&courseInfo.PersonalBuyRecord.Type!=1)))){
            tv_bindPersonalPayTap.setVisibility(View.VISIBLE);
            if(actionindex==3){
                tv_bindPersonalPayTap.setText("购买食宿");
            }else{
                tv_bindPersonalPayTap.setText("付费参加");
            }

        }
        else{
            tv_bindPersonalPayTap.setVisibility(View.GONE);
        }
    }




    /**
     * Routes bottom-bar clicks by the option id set in initOptions: 0 shows a toast, 2 does
     * nothing, 10 starts the refund flow, and other ids are ignored.
     */
    class OnClickListener implements View.OnClickListener {
        private int id=0;
        public OnClickListener(int id) {
            this.id = id;
        }

        @Override
        public void onClick(View view) {
            if(id==0) { //修改
                Toast.makeText(getActivity(),"请在PC端操作",Toast.LENGTH_LONG).show();
            }
            else if(id==2) {  //发布
            }
            else if(id==10) {  //申请退费
                bindPersonalRefundTap();
            }
        }
    }

    /**
     * JSON list of {id, style, text} entries that initOptions rebuilds and the button builders
     * read.
     */
    JSONArray options = new JSONArray();
    /**
     * Set by initOptions and read by addOtherButtons to decide whether the pay button can be
     * shown.
     */
    boolean isshowbuy=false;
    /**
     * Clears the previous state, then adds entries in a fixed order: edit for IsTeacher, publish
     * for the teacher of an unpublished class (status 0), then, for a published class seen by
     * someone other than the teacher, the buy flag and the refund button.
     */
    private void initOptions() {
        options.clear();
        isshowbuy=false;
        if(courseInfo.IsTeacher == true) {
            JSONObject jo = new JSONObject();
            jo.put("id", 0); //修改
            jo.put("style", "common"); //样式
            jo.put("text", "修改");
            options.add(jo);
        }
        if(courseInfo.TeacherUserId == myid &&courseInfo.PublicClassStatus==0) {
            JSONObject jo = new JSONObject();
            jo.put("id", 2); //发布
            jo.put("style", "common");
            jo.put("text", "发布公开课");
            options.add(jo);
        }
        if(courseInfo.PublicClassStatus != 0 && courseInfo.TeacherUserId != myid) {
            // Buy needs a charged class, no assistant role, and either no purchase yet or (a class
            // that is not online-only with board options and board purchases). It also needs
            // either an online class or the compareTime check between now and
            // JoinAndConfirmEndTime.
            if(courseInfo.isCharge == 1 && (courseInfo.IsBuy==false||(courseInfo.ClassFormat!=1&&courseInfo.UnderLineInfo.BoardListShow.size()>0&&courseInfo.BuyBoardRecordList!=null&&courseInfo.BuyBoardRecordList.size()>0)) && !courseInfo.isAssistant &&
                    (courseInfo.ClassFormat == 1 || Util.compareTime(Util.getDateSecondsToday(), courseInfo.UnderLineInfo.JoinAndConfirmEndTime))) {
                isshowbuy=true;
            }
            // Refund needs a charged, bought class, no assistant role, a personal or first group
            // record whose Type is not 1, an UnderLineInfo, and the same compareTime check against
            // JoinAndConfirmEndTime.
            if(courseInfo.isCharge==1&&courseInfo.IsBuy&&!courseInfo.isAssistant&&(courseInfo.PersonalBuyRecord!=null&&courseInfo.PersonalBuyRecord.Type!=1||(courseInfo.GroupBuyRecordList!=null&&courseInfo.GroupBuyRecordList.size()>0 && courseInfo.GroupBuyRecordList.get(0).Type!=1)) && courseInfo.UnderLineInfo!=null && Util.compareTime(Util.getDateSecondsToday(),courseInfo.UnderLineInfo.JoinAndConfirmEndTime)) {
                JSONObject jo = new JSONObject();
                jo.put("id", 10); //申请退费
                jo.put("style", "refund-button");
                jo.put("text", "申请退费");
                options.add(jo);
            }
        }
    }

    /**
     * GETs the class info. A code above 0 means the body carries data (class model), data2
     * (attachments), data3 (students), data4 (sales percent) and data5 (speakers). Any exception,
     * including a missing key, is swallowed, leaving the previous state and views untouched.
     */
    private void loadCourseDetail() {
        String route = "/api/electricity/publicclass/"+publicclassid+"/info";
        HashMap<String,String> params = new HashMap();

        NetManager query = new NetManager(getActivity());
        query.get("",route,params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try{
                JSONObject jo = JSON.parseObject(response.body());
                if(jo.getInteger("code")>0){
                    JSONObject res = jo.getJSONObject("data");
                    courseInfo = JSON.parseObject(res.toJSONString(),PublicClassInfoModel.class);
                    JSONArray opt = jo.getJSONArray("data2");
                    attachmentList = JSON.parseArray(opt.toJSONString(),AttachmentNewModel.class);
                    opt = jo.getJSONArray("data3");
                    userList  = JSON.parseArray(opt.toJSONString(),PublicClassUsersEntity.class);


                    JSONObject percent = jo.getJSONObject("data4");
                    salesTeacherPercent = JSON.parseObject(percent.toJSONString(),SalesTeacherPercent.class);


                        opt = jo.getJSONArray("data5");
                    keTeacherList  = JSON.parseArray(opt.toJSONString(),KeTeacherInfoModel.class);

                // Charged when either price is positive. Example: Price 0 with UnderLineInfo.Money
                // 50 gives 1; Price 0 with no UnderLineInfo gives 0.
                courseInfo.isCharge = (courseInfo.Price > 0  || ( courseInfo.UnderLineInfo!=null?courseInfo.UnderLineInfo.Money:0)  > 0)? 1 : 0;

                // Formats 1, 2 and 3 get labels; any other value leaves format as parsed.
                if(courseInfo.ClassFormat == 1)
                    courseInfo.format ="线上";
                if(courseInfo.ClassFormat == 2)
                    courseInfo.format ="线下";
                if(courseInfo.ClassFormat == 3)
                    courseInfo.format ="线下+线上";

                // Runs only after all lists are parsed, since the review methods read them.
                reviewDetail();
            }}catch(Exception ee){

                }
            }
        });
    }

    /**
     * Redraws the whole page from courseInfo. The order matters: initOptions must fill options
     * before showBottomButtons reads it, and the fee fragments are created after the fee tabs so
     * both follow the same conditions.
     */
    private void reviewDetail() {
        // ImgUrl is relative and is prefixed with the server base from Constants.
        String imageUrl = Constants.getHttpBase(getActivity()) + courseInfo.ImgUrl;
        ImageLoader.getInstance().displayImage(imageUrl,iv_img);
        review_ShareButton();
        review_moreButtonItems();

        tv_coursename.setText(  courseInfo.CourseName);
        // The id is passed through Util.getFormatId and shown behind a fixed prefix.
        tv_publicclassid.setText("公开课编号: GKK" + Util.getFormatId(""+ courseInfo.PublicClassId));
        review_posters();


        // Shows "main>auxiliary" only when MainTypeName is non-empty, otherwise an empty string.
        tv_classify.setText(!TextUtils.isEmpty( courseInfo.MainTypeName)?courseInfo.MainTypeName+">"+ courseInfo.AuxiliaryTypeName:"");
        tv_format.setText(courseInfo.format);
        // Every format except 1 shows the address row and makes it open the map.
        if(courseInfo.ClassFormat != 1) {  //线下才有地址
            rl_address.setVisibility(View.VISIBLE);
            if(courseInfo.UnderLineInfo!=null)
                tv_address.setText(courseInfo.UnderLineInfo.Address);
            rl_address.setOnClickListener(this);
        } else {
            rl_address.setVisibility(View.GONE);
        }

        review_tabLayout_charge();
        review_tabLayout();
        initOptions();
        showBottomButtons();
        fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The fee info fragment is created on the first load, so it is always at position 0 of
        // fragmentList_charge; its callback stores the chosen fee type in typeindex for
        // bindPersonalPayTap.
        if(itemChargeInfoFragment==null){
             itemChargeInfoFragment = ItemChargeInfoFragment.getInstance(courseInfo,new ItemChargeInfoFragment.OnSelectListener(){

                public void onSelect(int index) {
                    typeindex=index;
                }
            });
            fragmentList_charge.add(itemChargeInfoFragment);
        }
        // These three conditions match those in getChargeModule, so every fee tab has a fragment
        // to show.
        if(courseInfo.UnderLineInfo!=null&&courseInfo.UnderLineInfo.IsBoard&&itemBoardFragment==null) {
            itemBoardFragment = ItemBoardFragment.getInstance(courseInfo);
            fragmentList_charge.add(itemBoardFragment);
        }
        if(courseInfo.GroupBuyRecordList!=null&&(courseInfo.GroupBuyRecordList.size()>0||courseInfo.PersonalBuyRecord!=null)&&itemMyBuyInfoFragment==null) {
            itemMyBuyInfoFragment= ItemMyBuyInfoFragment.getInstance(courseInfo);
            fragmentList_charge.add(itemMyBuyInfoFragment);
        }
        if(courseInfo.BuyBoardRecordList!=null&&courseInfo.BuyBoardRecordList.size()>0&&itemMyBoardInfoFragment==null) {
            itemMyBoardInfoFragment=ItemMyBoardInfoFragment.getInstance(courseInfo);
            fragmentList_charge.add(itemMyBoardInfoFragment);
        }
        // Adds to rl_container only the fragments not already attached, so a reload does not
        // attach a fragment twice.
        for(int i=0;i<fragmentList_charge.size();i++)
            if(!fragmentList_charge.get(i).isAdded()) transaction.add(R.id.rl_container,fragmentList_charge.get(i));
            // Hides every fee fragment and shows the fee info fragment at position 0 in one
            // committed transaction.
            for(int i=0;i<fragmentList_charge.size();i++)
            transaction.hide(fragmentList_charge.get(i));
            transaction.show(fragmentList_charge.get(0)).commit();

    }

    /**
     * Content page fragments, each created once and then reused across reloads.
     */
    ItemLivingCourseFragment itemLivingCourseFragment=null;
    ItemVodCourseFragment itemVodCourseFragment =null;
    ItemContentFragment itemContentFragment =null;
    ItemUsersFragment itemUsersFragment = null;
    ItemTeacherInfoFragment itemTeacherInfoFragment=null;

    /**
     * Rebuilds modules (its caller clears it) but creates each page fragment only while its field
     * is null, so fragmentList grows only on the first load. Module ids 0 to 4 are also the index
     * argument handed to each page.
     */
    private void getModule() {
        List<String> titls=new ArrayList<String>();
        if(courseInfo.LiveCatalogList!=null&&courseInfo.LiveCatalogList.size()>0){
            modules.add(new Module(0,"直播课程"));
            if(itemLivingCourseFragment==null){
                itemLivingCourseFragment = ItemLivingCourseFragment.getInstance(viewPager,courseInfo,0);
                fragmentList.add(itemLivingCourseFragment);
                titls.add("直播课程");
            }

        }
        if(courseInfo.VodCatalogList!=null&&courseInfo.VodCatalogList.size()>0){
            modules.add(new Module(1,"点播课程"));
            if(itemVodCourseFragment==null) {
                itemVodCourseFragment = ItemVodCourseFragment.getInstance(viewPager,courseInfo, 1);
                fragmentList.add(itemVodCourseFragment);
            }
               }
        modules.add(new Module(2,"公开课内容"));
        if(itemContentFragment==null) {
            itemContentFragment = ItemContentFragment.getInstance(viewPager,courseInfo,2,attachmentList);
            fragmentList.add(itemContentFragment);
            titls.add("公开课内容");
        }
        if(courseInfo.TeacherUserId == myid) {
            modules.add(new Module(3,"学员列表"));
            if(itemUsersFragment==null) {
                itemUsersFragment = ItemUsersFragment.getInstance(viewPager,courseInfo, 3, userList);
                fragmentList.add(itemUsersFragment);
                titls.add("学员列表");
            }
        }
        modules.add(new Module(4,"主讲人介绍"));
        if(itemTeacherInfoFragment==null) {
            // Expects keTeacherList to hold at least one entry; only the first speaker is shown.
            KeTeacherInfoModel keinfo = keTeacherList.get(0);
            itemTeacherInfoFragment = ItemTeacherInfoFragment.getInstance(viewPager,courseInfo,4,  keinfo);
            fragmentList.add(itemTeacherInfoFragment);
            titls.add("主讲人介绍");
        }

        try {
            // A new adapter is set on each reload; an offscreen limit equal to the page count
            // keeps every page alive instead of destroying distant ones.
            adapter = new CommonFragmentPagerAdapter(fm,fragmentList);
            viewPager.setAdapter(adapter);
            viewPager.setOffscreenPageLimit(adapter.getCount());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Tabs carry their Module as tag; the listener is cleared before adding so reloads do not
     * stack listeners.
     */
    private void review_tabLayout() {
        tabLayout.removeAllTabs();
        modules.clear();
        getModule();
        for (int i = 0; i < modules.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(modules.get(i).title).setTag(modules.get(i)));
        }
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                try {
                    // Maps the tapped module id to its pager position. Example: a non-teacher with
                    // no live or on-demand catalogue has modules [2, 4], so tapping id 4 selects
                    // page 1.
                    Module module = (Module) tab.getTag();
                    int showindex=0;
                    for (int i = 0; i < modules.size(); i++) {
                        int mid = modules.get(i).id;
                        if (module.id == mid) {
                            showindex = i;
                        }
                    }
                    viewPager.setCurrentItem(showindex);
                    // The height is reset with the module id, not the position.
                    viewPager.resetHeight(module.id);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Fee info (id 0) is always present; board info, my purchase and my board info are added only
     * when their data exists.
     */
    private void getChargeModule() {
        modules_charge.clear();
        modules_charge.add(new Module(0, "收费标准"));
        if(courseInfo.UnderLineInfo!=null&&courseInfo.UnderLineInfo.IsBoard)
            modules_charge.add(new Module(1,"食宿信息" ));
        if(courseInfo.GroupBuyRecordList!=null&&(courseInfo.GroupBuyRecordList.size()>0||courseInfo.PersonalBuyRecord!=null))
            modules_charge.add(new Module(2,  "我的购买信息"));
        if(courseInfo.BuyBoardRecordList!=null&&courseInfo.BuyBoardRecordList.size()>0)
            modules_charge.add(new Module(3 ,"我的食宿信息"));
    }

    /**
     * Fee type reported by the fee info fragment; bindPersonalPayTap sends it as the purchase
     * type.
     */
    int typeindex=0;

    /**
     * Shown only for charged classes; otherwise the strip is hidden and no tabs or listener are
     * added.
     */
    private void review_tabLayout_charge() {
        tabLayout_charge.removeAllTabs();
        if(courseInfo.isCharge == 1) {
            tabLayout_charge.setVisibility(View.VISIBLE);
            getChargeModule();
            for (int i = 0; i < modules_charge.size(); i++) {
                tabLayout_charge.addTab(tabLayout_charge.newTab().setText(modules_charge.get(i).title).setTag(modules_charge.get(i)));
            }
            tabLayout_charge.setTabMode(TabLayout.MODE_SCROLLABLE);
            tabLayout_charge.clearOnTabSelectedListeners();
            tabLayout_charge.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    Module module = (Module) tab.getTag();
                    // actionindex holds the module id of the selected charge tab, not its
                    // position. addOtherButtons and bindPersonalPayTap treat 3 as the board-info
                    // tab. The id also selects the matching charge fragment to show.
                    actionindex = module.id;
                    // Hides all fee fragments, then shows the one for the tapped id in a single
                    // committed transaction.
                    FragmentTransaction transaction=fm.beginTransaction();
                    for(int i=0;i<fragmentList_charge.size();i++)
                        transaction.hide(fragmentList_charge.get(i));
                    transaction.show(getChargeFragment(actionindex)).commit();
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        }
        else {
            tabLayout_charge.setVisibility(View.GONE);
        }
    }

    /**
     * Module id of the selected fee tab; starts at 0, the fee info tab.
     */
    int actionindex=0;
    /**
     * Ids 1 to 3 pick their fragment; any other id falls back to the fee info fragment.
     */
    private Fragment getChargeFragment(int id) {
        if(id==1) return itemBoardFragment;
        if(id==2) return itemMyBuyInfoFragment;
        if(id==3) return itemMyBoardInfoFragment;
        return itemChargeInfoFragment;
    }
    /**
     * Returns before filling when there are no poster contents. The split regex is two pipes, any
     * one character, then two pipes, so "A||,||B" yields the tags "A" and "B".
     */
    private void review_posters() {
        TaskTagAdapter adapter = new TaskTagAdapter(getActivity());
        if(TextUtils.isEmpty(courseInfo.PosterContents))
            return;
        adapter.fill(fl_postercontents,getTags(courseInfo.PosterContents.split("\\|\\|.\\|\\|")));

        adapter.setOnTagClickListener(new TaskTagAdapter.OnTagClickListener() {
            @Override
            public void onClick(TaskTagAdapter.TagInfo item) {
                // Tapping a tag shows its full text in a single-button dialog.
                DialogUtils.showSingleButtonAlterDialog(getActivity(),"适学人员",item.name,null);
            }
        });
    }

    /**
     * Turns the split strings into tags whose id is their position; a null or empty array gives an
     * empty list.
     */
    private List<TaskTagAdapter.TagInfo> getTags(String[] tagList) {
        List<TaskTagAdapter.TagInfo> list = new ArrayList<TaskTagAdapter.TagInfo>();
        if(tagList==null || tagList.length == 0)
            return list;
        for (int i=0;i<tagList.length;++i)
        {
            TaskTagAdapter.TagInfo info = new TaskTagAdapter.TagInfo();
            info.id = i;
            info.name = tagList[i];
            list.add(info);
        }
        return list;
    }

    /**
     * Share data exists for a published class with a poster, when the class is not format 2 or the
     * compareTime check against EndTime holds. The icon is shown only to the teacher or an
     * assistant.
     */
    private void review_ShareButton() {
        String nowDate= Util.getTimeToday();
        if (courseInfo.PublicClassStatus!= 0&&  courseInfo.PosterId> 0&&(courseInfo.ClassFormat!=2 ||Util.compareTime(nowDate, courseInfo.UnderLineInfo.EndTime))){
            isHaveShare = true;
        }
        if(isHaveShare==true && (courseInfo.TeacherUserId == myid ||courseInfo.isAssistant)){
            iv_share.setVisibility(View.VISIBLE);
        }else{
            iv_share.setVisibility(View.GONE);
        }
    }
    /**
     * Example: the teacher of a charged class that is not online-only gets ids 1 to 5, plus 6 when
     * board options exist and the start-time check holds; an invited non-teacher gets 1 and 3. An
     * empty list hides the button.
     */
    private void review_moreButtonItems() {
        moreList.clear();
        if(courseInfo.PublicClassStatus!= 0 && courseInfo.isCharge > 0){
            if(courseInfo.isAssistant || courseInfo.TeacherUserId ==myid){
                moreList.add(new Module(1, "销售明细"));
                moreList.add(new Module(2, "推介员列表"));
                moreList.add(new Module(3, "销售代理政策"));
            }else{
                if (courseInfo.isinvite) {
                    moreList.add(new Module(1, "销售明细"));
                    moreList.add(new Module(3, "销售代理政策"));
                }
            }
            if(courseInfo.TeacherUserId == myid){
                if(courseInfo.ClassFormat!= 1){
                    moreList.add(new Module(4, "退费人员列表"));
                    moreList.add(new Module(5, "学员签到"));
                }
                if (courseInfo.ClassFormat != 1  && courseInfo.UnderLineInfo.BoardListShow != null
                        && courseInfo.UnderLineInfo.BoardListShow.size() > 0 && Util.compareTime(Util.getDateMinuteToday(),Util.formatTimeToSeconds(courseInfo.UnderLineInfo.StartTime,true))) {
                    moreList.add(new Module(6, "申请课前提现"));
                }
            }
        }
        if(moreList!= null && moreList.size()> 0) {
            iv_more_button_items.setVisibility(View.VISIBLE);
        }
        else {
            iv_more_button_items.setVisibility(View.GONE);
        }
    }
    /**
     * Starts true, so the first tap hides the fee area.
     */
    boolean showChargeView = true;
    /**
     * Toggles the fee tab strip and its fragment container together and flips the arrow icon to
     * match.
     */
    private void show_chargeview() {
        showChargeView = !showChargeView;
        if(showChargeView) {
            iv_open_chargeview.setImageDrawable(getActivity().getDrawable(R.mipmap.ic_jiantou_shang));
            tabLayout_charge.setVisibility(View.VISIBLE);
            rl_container.setVisibility(View.VISIBLE);
        }
        else {
            tabLayout_charge.setVisibility(View.GONE);
            iv_open_chargeview.setImageDrawable(getActivity().getDrawable(R.mipmap.ic_jiantou_xia));
            rl_container.setVisibility(View.GONE);
        }
    }
    /**
     * Opens the map screen on the class coordinates; "visable" is passed as false.
     */
    private void go2MapAddress() {
        if(courseInfo == null || courseInfo.UnderLineInfo == null)
            return;
        Intent intent=new Intent();
        intent.setClass(getActivity(),MapPlaceChooseActivity.class);
        intent.putExtra("lat", courseInfo.UnderLineInfo.Latitude);
        intent.putExtra("lng", courseInfo.UnderLineInfo.Longitude);
        intent.putExtra("visable", false);
        startActivity(intent);
    }
    /**
     * IsTeacher takes precedence: teacher gives role 0, assistant 2, anyone else 1. The bundle
     * marks the search as a public-class detail for this class id.
     */
    private void bindsalesTap(){
        int role = 0;
        if(courseInfo.IsTeacher){
            role = 0;
        }else if(courseInfo.isAssistant){
            role = 2;
        }else {
            role = 1;
        }
        Intent intent=new Intent();
        intent.setClass(getActivity(),SalesSearchResultActivity.class);
        Bundle bd = new Bundle();
        bd.putString("title","销售明细");
        bd.putBoolean("isDetail",true);
        bd.putInt("role",role);
        bd.putLong("dataid", (long) courseInfo.PublicClassId);
        bd.putBoolean("ispublicclass",true);
        intent.putExtra("data", bd);
        startActivity(intent);

    }
    private void go2salesUserList(){
        Intent intent=new Intent();
        intent.setClass(getActivity(),SalesUserListActivity.class);
        intent.putExtra("publicclassid",courseInfo.PublicClassId);
        startActivity(intent);
    }
    /**
     * Sends the sales percent loaded from data4 as a JSON string.
     */
    private void go2SalesPolicyActivity(){
        Intent intent=new Intent();
        intent.setClass(getActivity(),SalesPolicyActivity.class);
        String policy = JSON.toJSONString(salesTeacherPercent);
        intent.putExtra("policy",policy);
        startActivity(intent);
    }
    /**
     * Uses the id from the arguments rather than courseInfo.
     */
    private void go2RefuneUserListActivity(){
        Intent intent=new Intent();
        intent.setClass(getActivity(),PublicClassRefundUserListActivity.class);
        intent.putExtra("publicclassid",publicclassid);
        startActivity(intent);
    }
    private void go2SignListActivity(){
        Intent intent=new Intent();
        intent.setClass(getActivity(),PublicClassSignListActivity.class);
        intent.putExtra("publicclassid",publicclassid);
        startActivity(intent);
    }
    /**
     * Lists the moreList titles with their ids and appends a cancel entry with 0, which matches no
     * branch and only dismisses the popup.
     */
    private void showMoreItems() {
        List<NamePair> namelist = new ArrayList<NamePair>();
        for(int index=0; index < moreList.size(); ++index) {
            Module item = moreList.get(index);
            namelist.add(new NamePair(item.title,item.id));
        }
        namelist.add(new NamePair("取消",0));
        mComplexPopup = ComplexPopup.create(getActivity(), namelist, new ComplexPopup.OnItemClickListener() {

            @Override
            public void onItemClick(int index) {
                mComplexPopup.dismiss();
                // The branch numbers match the Module ids that review_moreButtonItems puts in
                // moreList.
                if (index == 1) {  //销售明细
                    bindsalesTap();
                }else if(index==2){
                    go2salesUserList();
                }else if(index==3){
                    go2SalesPolicyActivity();
                }else if(index==4){
                    go2RefuneUserListActivity();
                }else if(index==5){
                    go2SignListActivity();
                }else if(index ==6) { //申请课前提现
                    getCanCashOut();
                }
            }
        }).setDimView(rootview).apply();
        // The popup dims rootview and appears at the bottom of the fragment's view.
        mComplexPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Asks the server whether a cash-out may be applied for. A Result other than 1 opens the
     * amount form, Result 1 shows a pending-review notice, and a parse failure shows a toast.
     */
    private void getCanCashOut() {
        HashMap<String,String> hm = new HashMap<String,String>();
        hm.put("publicClassId",""+publicclassid);
        NetManager net = new NetManager(getActivity());
        net.post("", "/PublicClass/GetCanCashOut", hm, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject json = JSON.parseObject(response.body());
                    int status = json.getInteger("Result");
                    if(status != 1) {//可以提现
                        DialogPublicClassRefundDrawal.Params params = new DialogPublicClassRefundDrawal.Params();
                        params.title = "申请课前提现";
                        params.content = "提现金额";
                        params.confirmtext = "提交";
                        params.isWithdrawal = true;
                        params.isshowOptins=true;
                        // The amount form hands back status 2 on confirm, with the typed amount as
                        // the second argument.
                        params.confirmStatus = 2;
                        DialogPublicClassRefundDrawal.getInstance(courseInfo, params,new DialogPublicClassRefundDrawal.OnConfirmClickListener() {
                            @Override
                            public void onComrimClick(int status,String reason) {
                                if(status == 2) { //申请课前提现
                                    // An empty amount is rejected with a toast before any
                                    // confirmation is asked.
                                    if(TextUtils.isEmpty(reason)) {
                                        Toast.makeText(getActivity(),"提现金额不能为0！",Toast.LENGTH_SHORT).show();
                                    } else {
                                        DialogAlertDialog.getInstance("请确认","您确定要提现"+ reason +"元吗?",new DialogAlertDialog.OnSubmitClickListener() {
                                            @Override
                                            public void onSubmitClick() {
                                                // The entered amount is read as yuan and sent as a
                                                // whole number of hundredths, rounded to the nearest
                                                // one, so "12.34" becomes 1234 and "0.29" becomes 29.
                                                int  sendreason;
                                                try {
                                                    sendreason = (int)Math.round(Double.parseDouble(reason)*100);
                                                } catch (NumberFormatException e) {
                                                    Toast.makeText(getActivity(),"请输入正确的提现金额！",Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                                // Posts the class id with the amount in hundredths
                                                // as a whole-number string.
                                                HashMap<String,String> hm1 = new HashMap<String,String>();
                                                hm1.put("publicClassId",""+publicclassid);
                                                hm1.put("money",sendreason+"");
                                                NetManager net = new NetManager(getActivity());
                                                net.post("", "/PublicClass/ApplyCashOutJson", hm1, new StringCallback() {
                                                    @Override
                                                    public void onSuccess(Response<String> response) {
                                                        try {
                                                            JSONObject json = JSON.parseObject(response.body());
                                                            // Both outcomes show the server Message; only the
                                                            // dialog title differs between Result 1 and the
                                                            // rest.
                                                            int r = json.getInteger("Result");
                                                            String msg = json.getString("Message");
                                                            if(r == 1) {
                                                                DialogUtils.showSingleButtonAlterDialog(getActivity(),"申请课前提现",msg,null);
                                                            }else {
                                                                DialogUtils.showSingleButtonAlterDialog(getActivity(),"提示",msg,null);
                                                            }
                                                        }catch (Exception ee) {
                                                            ee.printStackTrace();
                                                        }
                                                    }

                                                    @Override
                                                    public void onError(Response<String> response) {
                                                        super.onError(response);

                                                    }
                                                });
                                            }
                                        }).show(getChildFragmentManager(),"");
                                    }
                                }
                            }
                        }).show(getChildFragmentManager(), "");
                    }else{
                        DialogUtils.showSingleButtonAlterDialog(getActivity(),"提示","您有正在审核中的提现申请，请等待审核完成后再次申请！",null);
                    }
                }catch (Exception ee) {
                    ee.printStackTrace();
                    Toast.makeText(getActivity(),"获取提现信息失败！",Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * For format 3 an unset fee type (0) is changed to 2 and kept in typeindex. Online classes
     * always open the purchase screen; others only while LimitNumber exceeds UnderBuyUserCount.
     * Example: limit 30 with 30 buyers shows the full-class toast.
     */
    private void bindPersonalPayTap() {
        int courseType = courseInfo.ClassFormat;
        if(typeindex==0&&courseInfo.ClassFormat==3)
            typeindex=2;
        if(courseType == 1) {
            Intent intent=new Intent();
            intent.setClass(getActivity(),GroupBuyActivity.class);
            intent.putExtra("courseInfo", JSON.toJSONString(courseInfo));
            intent.putExtra("type",typeindex);
            startActivity(intent);
        } else {
            if(courseInfo.UnderLineInfo.LimitNumber>courseInfo.UnderBuyUserCount){       // 未达到限制人数的情况
                Intent intent=new Intent();
                intent.setClass(getActivity(),GroupBuyActivity.class);
                intent.putExtra("courseInfo", JSON.toJSONString(courseInfo));
                intent.putExtra("type",typeindex);
                // isBoard tells the purchase screen that the board tab (id 3) was selected.
                intent.putExtra("isBoard",actionindex==3);
                startActivity(intent);
            } else {
                Toast.makeText(getActivity(),"公开课参加人数已达上限！",Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Both share choices open the same relative share page in the web view and differ only in
     * isdirectsale (1 or 0); CatalogInfo must be non-null.
     */
    private void share() {
        DialogShare.getInstance(new DialogShare.OnZhixiaoClickListener() {
            @Override
            public void onClick() {
                String url = "/sales/ShareFriendPhone?dataId="+courseInfo.CatalogInfo.DataId+"&posterType=10&posterId="+courseInfo.PosterId+"&isdirectsale=1";
                Intent intent = new Intent();
                intent.setClass(getActivity(), ShowWebViewActivity.class);
                intent.putExtra("moduleid",888);
                intent.putExtra("url",url);
                startActivity(intent);
            }
        }, new DialogShare.OnFenxiaoClickListener() {
            @Override
            public void onClick() {
                String url = "/sales/ShareFriendPhone?posterType=10&dataId="+courseInfo.CatalogInfo.DataId+"&posterId="+courseInfo.PosterId+"&isdirectsale=0";
                Intent intent = new Intent();
                intent.setClass(getActivity(), ShowWebViewActivity.class);
                intent.putExtra("moduleid",888);
                intent.putExtra("url",url);
                startActivity(intent);
            }
        }).show(getChildFragmentManager(),"");    }

    /**
     * Stores the class id in the arguments, where onCreate reads it, so it survives fragment
     * recreation.
     */
    public static DetailFragment getInstance(int publicclassid) {
        DetailFragment mine = new DetailFragment("");
        Bundle args = new Bundle();
        args.putInt("publicclassid",publicclassid);
        mine.setArguments(args);
        return mine;
    }

    /**
     * Each call refetches the detail and rebuilds the whole page.
     */
    @Override
    public void onLazyLoad() {
        loadCourseDetail();
    }

    /**
     * Dispatches by view id: the share icon and the share text both open the share dialog, and
     * tv_daili opens the agent invite page for courseInfo.Share.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_open_chargeview:
                show_chargeview();
                break;
            case R.id.iv_share:
            case R.id.tv_share:
                share();
                break;
            case R.id.iv_more_button_items:
                showMoreItems();
                break;
            case R.id.rl_address:
                go2MapAddress();
                break;
            case R.id.tv_bindPersonalPayTap:
                bindPersonalPayTap();
                break;
            case R.id.tv_daili:
                String url = "/Sales/ApplySalesInvite?share=" + courseInfo.Share;
                Intent intent = new Intent();
                intent.setClass(getActivity(), ShowWebViewActivity.class);
                intent.putExtra("moduleid",888);
                intent.putExtra("url",url);
                startActivity(intent);
                break;
        }
    }
}
