/*
 * Sells places in a meeting: it works out a per-person price and a total from meeting details,
 * lets the user pick one of three payment methods, and submits the purchase. The details come
 * either as JSON in the Intent or from a server request. Pricing follows one of three paths chosen
 * by the isBoard flag and the type extra, and the same flags later pick the endpoint that receives
 * the order. The first payment method runs a separate payment screen for Price and submits the
 * order only when that screen returns RESULT_OK, while the other two submit at once. Wallet
 * balances for the second and third methods are requested alongside the meeting details.
 */
package com.cms.peixun.activity.meeting.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.meeting.MeetingBuyPersonnel;
import com.cms.peixun.bean.meeting.MeetingDetailInfo;
import com.cms.peixun.bean.meeting.PlatformMeetingBoard;
import com.cms.peixun.bean.meeting.PlatformMeetingBoardShow;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.LogUtil;
import com.cms.peixun.common.utils.ParseMeetingDetailUtils;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.wxapi.WXPayEntryActivity;
import com.cms.peixun.zhifu.PayTasks;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;

public class MeetingBuyActivity extends BaseFragmentActivity implements
View.OnClickListener{

    Button btn_buy;
    ImageView iv_back;
    private String OutTradeNo;
    CheckBox cb_weixin,cb_zhuanyoong,cb_my;
    TextView tv_personPrice,tv_meeting_type,tv_money,tv_meeting_joinuser_num;
    int meetingId;
    /**
     * Meeting details that parseDetail reads prices from, set either from the meetingInfo extra or
     * from the detail request.
     */
    MeetingDetailInfo clubMeetingInfo;
    /**
     * People being signed up, replaced in initData by the joinUsers extra; an empty list is priced
     * and shown as one person.
     */
    ArrayList<MeetingBuyPersonnel> joinUsers=new ArrayList<MeetingBuyPersonnel>();
    //0未选择，1微信，2企业，3个人
    private int paytype=0;
    private PayTasks payTasks;
    Util utils=new Util();
    ArrayList<PlatformMeetingBoardShow> BoardListShow;
    /**
     * personPrice is the price for one person and Price is the total; parseDetail writes both and
     * they are shown through getDecimal2. Price is also the amount handed to the payment screen,
     * and type 2 selects the underline-info pricing path.
     */
    int type,personPrice,Price;
    /**
     * isBoard switches pricing and submission to the selected board items; isGroupBuy defaults to
     * true when the extra is absent and picks between the group and personal endpoints.
     */
    boolean isGroupBuy,isBoard;
    /**
     * Board items chosen for purchase, filled by parseDetail when isBoard is set and serialized as
     * the boards parameter of every purchase request.
     */
    ArrayList<Board> boards=new ArrayList<>();
    Context context=this;
    String Tag="MeetingBuyActivity";
    private final int SDK_PAY_FLAG=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_buy);
        initView();
        initData();
    }

    /**
     * Clears all three boxes, then checks only the one matching type, so 1, 2 and 3 map to
     * cb_weixin, cb_zhuanyoong and cb_my; any other value leaves all three unchecked.
     */
    private void buyTpyeSelect(int type) {
        resetSelect();
        switch (type){
            case 1:
                cb_weixin.setChecked(true);
                break;
            case 2:
                cb_zhuanyoong.setChecked(true);
                break;
            case 3:
                cb_my.setChecked(true);
                break;
        }
    }

    private void resetSelect() {
        cb_weixin.setChecked(false);
        cb_zhuanyoong.setChecked(false);
        cb_my.setChecked(false);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        btn_buy= (Button) findViewById(R.id.btn_buy);
        btn_buy.setOnClickListener(this);
        iv_back= (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_personPrice= (TextView) findViewById(R.id.tv_personPrice);
        tv_meeting_type= (TextView) findViewById(R.id.tv_meeting_type);
        tv_money= (TextView) findViewById(R.id.tv_money);
        tv_meeting_joinuser_num= (TextView) findViewById(R.id.tv_meeting_joinuser_num);
        //支付方式选择框选中状态发生改变时的处理
        cb_weixin= (CheckBox) findViewById(R.id.cb_weixin);
        cb_zhuanyoong= (CheckBox) findViewById(R.id.cb_zhuanyoong);
        cb_my= (CheckBox) findViewById(R.id.cb_my);
        // Only a check sets paytype and unchecking is ignored, so paytype holds the last method
        // checked and stays 0 until one is.
        cb_weixin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    paytype=1;
                    buyTpyeSelect(paytype);
                }
            }
        });
        cb_zhuanyoong.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
               if(isChecked){
                   paytype=2;
                   buyTpyeSelect(paytype);
           }
            }
        });
        cb_my.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    paytype=3;
                    buyTpyeSelect(paytype);
                }
            }
        });
    }
    /**
     * 初始化数据
     */
    private void initData() {
        // Absent extras give meetingId 0, type 0, isGroupBuy true and isBoard false.
        meetingId=this.getIntent().getIntExtra("meetingId",0);
        joinUsers=this.getIntent().getParcelableArrayListExtra("joinUsers");
        type=this.getIntent().getIntExtra("type",0);
        isGroupBuy=this.getIntent().getBooleanExtra("isGroupBuy",true);
        isBoard=this.getIntent().getBooleanExtra("isBoard",false);
        String meetingInfo=this.getIntent().getStringExtra("meetingInfo");
        // Details passed as JSON skip the network request; otherwise they are fetched and
        // parseDetail runs once the response arrives.
        if(!TextUtils.isEmpty(meetingInfo)){
            clubMeetingInfo=JSON.parseObject(meetingInfo,MeetingDetailInfo.class);
            parseDetail();
        }else{
            loadMeetingDetai();  //加载会议内容
        }
        // The wallet request is made in both cases, independent of how the details are obtained.
        loadWalletInfo();  //加载钱包信息
    }

    /**
     * 获取会议详情
     */
    private void loadMeetingDetai() {
        HashMap<String,String> params=new HashMap<>();
        NetManager manager=new NetManager(context);
        // Posts an empty parameter map, since the meeting id is part of the path.
        manager.post("","/PlatformMeeting/GetPlatformMeetingInfonew/"+meetingId,params,
                new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.d(Tag,response.body());
                        try{
                            JSONObject resultObject= JSON.parseObject(response.body());
                            Log.w(Tag, resultObject.toJSONString());
                            int Result=resultObject.getIntValue("Result");
                            // Only a positive Result is parsed. On any other Result, or when
                            // parsing throws, parseDetail is not called and the price labels are
                            // never filled.
                            if(Result>0){
                                ParseMeetingDetailUtils parseMeetingDetailUtils=new ParseMeetingDetailUtils();
                                clubMeetingInfo=parseMeetingDetailUtils.parseMeetingDetail(resultObject);
                                parseDetail();
                            }
                        }catch(Exception e){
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
     * body加载数据后的数据处理
     */
    private void parseDetail() {
        if(isBoard){
            ArrayList<Board> boards=new ArrayList<>();
            int showMoney=0;
            //判断服务器的BoardListShow是否为null，且size大于0
            if(clubMeetingInfo.getUnderLineInfo().getBoardListShow()!=null&&clubMeetingInfo.getUnderLineInfo().getBoardListShow().size()>0){
                //循环服务器的BoardListShow
                for(int i=0;i<clubMeetingInfo.getUnderLineInfo().getBoardListShow().size();i++){
                    // Walks every group and every board inside it, keeping only the items flagged
                    // as selected.
                    PlatformMeetingBoardShow platformMeetingBoardShow=clubMeetingInfo.getUnderLineInfo().getBoardListShow().get(i);
                    //循环platformMeetingBoardShow的BoardList
                    for(int k=0;k<platformMeetingBoardShow.getBoardList().size();k++){
                        PlatformMeetingBoard platformMeetingBoard=platformMeetingBoardShow.getBoardList().get(k);
                        String[] str=platformMeetingBoard.getDateString().split("");
                        if(platformMeetingBoard.isselect){
                            // Each item's getMoney is divided by 100 and truncated before adding,
                            // so 12345 adds 123 and 199 adds 1.
                            showMoney=(int) (platformMeetingBoard.getMoney()/100.0)+showMoney;
                            Board board=new Board();
                            board.type=platformMeetingBoard.getType();
                            board.date=str[0];
                            board.name=platformMeetingBoard.getName();
                            // money keeps the undivided value from getMoney, unlike showMoney.
                            board.money=platformMeetingBoard.getMoney();
                            boards.add(board);
                        }
                    }
                }
            }
            personPrice=showMoney;
            // With people listed, the total is the per-person price times the head count, e.g. 3
            // people at 123 give 369; an empty list charges for one person.
            if(this.joinUsers.size()>0){
                Price=showMoney*this.joinUsers.size();
            }else{
                Price=showMoney;
            }
            // The local list replaces the field only after the loop, so purchases send the boards
            // selected in the latest parse.
            this.boards=boards;
        }else if(type==2){
            personPrice=clubMeetingInfo.getUnderLineInfo().getMoney();
            if(this.joinUsers.size()>0){
                this.Price=this.clubMeetingInfo.getUnderLineInfo().getMoney() * this.joinUsers.size();
            }else{
                this.Price=this.clubMeetingInfo.getUnderLineInfo().getMoney();
            }
        }else{
            // When platform info is missing, personPrice and Price keep their earlier values, 0 on
            // the first load.
            if(clubMeetingInfo.getPlatformMeetingInfo()!=null){
                personPrice=clubMeetingInfo.getPlatformMeetingInfo().ChargeAmount;
                if(this.joinUsers.size()>0){
                    this.Price=this.clubMeetingInfo.getPlatformMeetingInfo().ChargeAmount*this.joinUsers.size();
                }else{
                    this.Price=this.clubMeetingInfo.getPlatformMeetingInfo().ChargeAmount;
                }
            }
        }
        tv_money.setText("¥"+utils.getDecimal2(this.Price));
        tv_meeting_type.setText(isBoard?"食宿信息：":type==2?"现场会议：":"线上会议：");
        tv_personPrice.setText("¥"+utils.getDecimal2(this.personPrice)+"元/人");
        // An empty joinUsers list is shown as one registrant, matching the pricing above.
        tv_meeting_joinuser_num.setText("报名人数： "+(this.joinUsers.size()==0?"1":this.joinUsers.size()+""));
    }

    private void loadWalletInfo() {
        HashMap<String,String> params=new HashMap<String, String>();
        NetManager manager=new NetManager(context);
        // Reads Balance from both the SpecialWallet and Wallet objects of the response; the first
        // goes to the label next to the second pay method and the second to the label next to the
        // third.
        manager.get("", "/api/Wallet/GetMyWallet",params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject object= JSON.parseObject(response.body());
                LogUtil.d(Tag, object.toJSONString());
                JSONObject userSpecialWalletObj=object.getJSONObject("SpecialWallet");
                JSONObject userWalletObj=object.getJSONObject("Wallet");
                int SpecialBalance=userSpecialWalletObj.getInteger("Balance");
                int balance=userWalletObj.getInteger("Balance");

                //设置以下余额显示的文字
                TextView tv_zhuanyong_balance=(TextView)findViewById(R.id.tv_zhuanyong_balance);
                TextView tv_my_balance=(TextView)findViewById(R.id.tv_my_balance);
                tv_zhuanyong_balance.setText("(可用余额： "+ utils.getDecimal2(SpecialBalance) + "元)");
                tv_my_balance.setText("(可用余额： "+  utils.getDecimal2(balance) + "元)");
            }
        });
    }
    class Board{
        int type;
        String date;
        String name;
        int money;
    }
    /**
     * A toast stops submission until a pay method is chosen.
     */
    private void buy() {
        if(paytype==0){
            Toast.makeText(context,"请选择支付方式",Toast.LENGTH_SHORT).show();
            return;
        }
        // Method 1 passes the stored login user id as the wallet id, and Price as the amount, to
        // WXPayEntryActivity. The order itself is submitted later in onActivityResult under
        // request code 1.
        if (paytype== 1) {
            int userId= SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID",0);
            final Intent i = new Intent();
            i.putExtra("walletid", userId);
            i.putExtra("iscompany", false);
            i.putExtra("money", Price);
            i.putExtra("type", WXPayEntryActivity.TYPE_QIANBAO);
            i.putExtra("tip", "购买会议");
            i.setClass(context, WXPayEntryActivity.class);
            startActivityForResult(i, 1);

        }
       else if(paytype==2){
            // Methods 2 and 3 submit at once through the same request; paytype is not among the
            // parameters sent.
            _buyMeeting();
        }else if(paytype==3){
            _buyMeeting();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the payment screen started in buy: success submits the order, and
        // cancellation shows a failure toast with nothing submitted.
        if (resultCode == Activity.RESULT_OK) {
            if(requestCode==1){
                _buyMeeting();
            }
        }else if(resultCode == Activity.RESULT_CANCELED) {
            if(requestCode==1){
                Toast.makeText(context, "充值失败", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    private void _buyMeeting() {
        HashMap<String,String> params=new HashMap<>();
        String url=null;
        // isBoard is tested before isGroupBuy, so a board purchase always uses the board endpoint
        // and sends boards and joinUsers but no type.
        if(isBoard){
            params.put("id",meetingId + "");
            params.put("boards", JSON.toJSONString(boards));
            params.put("joinUsers", JSON.toJSONString(joinUsers));
            url = "/PlatformMeeting/GroupBuyBoardJson";

        }else if(!isGroupBuy) {
            params.put("id",meetingId + "");
            params.put("type",type+"");
            params.put("boards", JSON.toJSONString(boards));
            url = "/ClubMeeting/PersonalPayJoinMeetingJson";

        }else{
            params.put("id",meetingId + "");
            params.put("type",type+"");
            params.put("joinUsers", JSON.toJSONString(joinUsers));
            params.put("boards", JSON.toJSONString(boards));
            url = "/PlatformMeeting/GroupPayJoinMeetingJson";
        }
        submit(url,params);

    }

    /**
     * Result -2 gets a fixed balance toast and every other Result shows the server Message. Only a
     * positive Result reports RESULT_OK to the caller and closes the screen.
     */
    private void submit(String url, HashMap<String, String> params) {
        NetManager manager=new NetManager(context);
        manager.post("", url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject object= JSON.parseObject(response.body());
                int Result=object.getIntValue("Result");
                if (Result==-2) {
                    Toast.makeText(context, "余额不足", Toast.LENGTH_SHORT).show();
                }else{
                    String Message=object.getString("Message");
                    Toast.makeText(context,Message,Toast.LENGTH_SHORT).show();
                }
                if(Result>0){
                    setResult(Activity.RESULT_OK);
                    MeetingBuyActivity.this.finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Back closes without setting a result; the buy button starts the purchase flow in buy.
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_buy:
                buy();        //点击立即购买
                break;
        }
    }
}
