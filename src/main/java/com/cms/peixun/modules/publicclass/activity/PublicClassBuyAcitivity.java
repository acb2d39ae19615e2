/*
 * Runs the checkout screen for a public class, or for its meal and lodging items, and pays from
 * the user's wallet. onCreate reads the course, the buy mode and the participants from the Intent
 * extras, then initData works out the total in cents and shows it. It also fetches the wallet
 * balance. The two checkboxes act as a single choice and set paytype. The buy button either posts
 * the purchase at once or first opens a WeChat top-up. After a successful top-up, onActivityResult
 * reloads the balance, and that reload sends the purchase.
 */
package com.cms.peixun.modules.publicclass.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.base.widget.MainProgressDialog;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.json.User;
import com.cms.peixun.bean.publicclass.PlatformMeetingJoinUserModel;
import com.cms.peixun.bean.publicclass.PublicClassBoard;
import com.cms.peixun.bean.publicclass.PublicClassBoardModel;
import com.cms.peixun.bean.publicclass.PublicClassBoardShow;
import com.cms.peixun.bean.publicclass.PublicClassInfoModel;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.wxapi.WXPayEntryActivity;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PublicClassBuyAcitivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Kept so the anonymous listeners and callbacks below can use the activity as their Context.
     */
    Context context = this;
    /**
     * Views that show the course, the per-person and total prices, and the wallet balance;
     * initView binds them.
     */
    TextView tv_coursetype, tv_coursename, tv_account, tv_price, tv_num, tv_total_money,tv_my_balance;
    CheckBox cb_weixin, cb_my;
    Button btn_buy;
    /**
     * Stays null when the "courseInfo" extra is empty, and initData reads it without a check, so
     * callers must pass it.
     */
    PublicClassInfoModel courseInfo = null;
    int type = 0;//2=线下，其他为线上
    boolean isGroupBuy = false;
    List<PlatformMeetingJoinUserModel> joinUsers = new ArrayList<>();
    MainProgressDialog progressDialog;
    //是否购买食宿
    boolean isBoard = false;
    //团购时为参与人数，否则为1
    int number = 1;
    //-1 未选择 0 我的钱包 1微信
    int paytype = -1;
    /**
     * Meal and lodging items ticked by the user, copied in initData and sent as JSON with the meal
     * and lodging purchase.
     */
    List<PublicClassBoardModel> boards = new ArrayList<>();
    //钱包余额
    int walletBalance = 0;
    //是否选择了食宿
    boolean isShowFootOrHotel;
    //总价钱
    int price;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView comes after the extras are read but before initView, because findViewById
        // needs the layout to be inflated.
        super.onCreate(savedInstanceState);
        isBoard = getIntent().getBooleanExtra("isBoard", false);
        type = getIntent().getIntExtra("type", 0);
        isGroupBuy = getIntent().getBooleanExtra("isGroupBuy", false);
        String courseInfostr = getIntent().getStringExtra("courseInfo");
        if (!TextUtils.isEmpty(courseInfostr)){
            courseInfo = JSON.parseObject(courseInfostr, PublicClassInfoModel.class);
        }
        // The participant list is parsed from the extra whether or not this is a group buy; only
        // its size and its JSON form are used later.
        joinUsers = JSON.parseArray(getIntent().getStringExtra("joinUsers"), PlatformMeetingJoinUserModel.class);
        setContentView(R.layout.activity_publicclass_buy);
        initView();
        initData();
    }

    private void initView() {
        progressDialog = new MainProgressDialog(context);
        tv_coursetype = (TextView) findViewById(R.id.tv_coursetype);
        tv_coursename = (TextView) findViewById(R.id.tv_coursename);
        tv_account = (TextView) findViewById(R.id.tv_account);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_total_money = (TextView) findViewById(R.id.tv_total_money);
        tv_my_balance = (TextView) findViewById(R.id.tv_my_balance);
        cb_weixin = (CheckBox) findViewById(R.id.cb_weixin);
        cb_my = (CheckBox) findViewById(R.id.cb_my);
        btn_buy = (Button) findViewById(R.id.btn_buy);
        btn_buy.setOnClickListener(this);

        // Checking one box sets paytype and resetCB unchecks the other box. That uncheck fires the
        // other listener with isChecked false, which only refreshes the button state.
        cb_weixin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    paytype = 1;
                    resetCB(paytype);
                }
                checkBtnpayEnable();
            }
        });
        cb_my.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    paytype = 0;
                    resetCB(paytype);
                }
                checkBtnpayEnable();
            }
        });
    }

    /**
     * Only the button colour changes here; the button stays clickable, and buy() itself rejects
     * paytype -1. When neither box is ticked, paytype goes back to -1.
     */
    private void checkBtnpayEnable() {
        if (!cb_weixin.isChecked()&&!cb_my.isChecked()){

            btn_buy.setBackgroundColor(getResources().getColor(R.color.green2));
            paytype = -1;
        }else{

            btn_buy.setBackgroundColor(getResources().getColor(R.color.green));
        }
    }

    private void initData() {
        // For meal and lodging, price is the sum of Money for every selected item across all
        // groups. For example, two selected items of 3000 and 5000 give 8000 cents. The stored
        // date keeps only the text before the first space of the formatted time.
        if (isBoard) {
            if (courseInfo.UnderLineInfo.BoardListShow != null) {
                for (int i = 0; i < courseInfo.UnderLineInfo.BoardListShow.size(); ++i) {
                    PublicClassBoardShow boardShow = courseInfo.UnderLineInfo.BoardListShow.get(i);
                    for (int j = 0; j < boardShow.BoardList.size(); ++j) {
                        PublicClassBoard board = boardShow.BoardList.get(j);
                        String[] datas = Util.formatTimeToSeconds(board.Date,true).split(" ");
                        if (board.isselect) {
                            isShowFootOrHotel = true;
                            price +=board.Money;
                            PublicClassBoardModel boardModel = new PublicClassBoardModel();
                            boardModel.Type = board.Type;
                            boardModel.Date = (datas!= null&& datas.length>0)?datas[0]:"";
                            boardModel.Name = board.Name;
                            boardModel.Money = board.Money;
                            boards.add(boardModel);
                        }
                    }
                }
            }
        } else {
            // Without meal and lodging, type 2 takes the offline fee and any other type takes the
            // course price.
            if (type == 2) {
                price = courseInfo.UnderLineInfo.Money;
            } else {
                price = courseInfo.Price;
            }
        }
        // In a group buy the head count is the size of the participant list; otherwise it is 1.
        // Math.max below stops an empty list from dividing by zero.
        number = isGroupBuy ? joinUsers.size() : 1;

        tv_coursename.setText(courseInfo.CourseName);
        tv_account.setText(User.username(context));
        // The amount is divided by number and then rounded to two decimals. For example, price
        // 12345 with number 1 shows ¥123.45元/人.
        tv_price.setText("¥" + Util.toFixed2(price / 100.0 / Math.max(number, 1)) + "元/人");
        tv_num.setText(number + "");
        // The total is the full price and is not multiplied by number, so the per-person figure is
        // this total split across participants.
        tv_total_money.setText(Util.toFixed2(price / 100.0) + "元");
        tv_coursetype.setText(isBoard ? "食宿信息：" : (type == 2 ? "线下公开课：" : "线上公开课："));
        // Argument 0 only shows the balance; it does not trigger a purchase.
        loadMyWalletInfo(0);
    }

    /**
     * A paytype other than 0 or 1 leaves both boxes unchanged.
     */
    private void resetCB(int paytype) {

        if (paytype == 0) {
            cb_weixin.setChecked(false);
            cb_my.setChecked(true);
        } else if (paytype == 1) {
            cb_weixin.setChecked(true);
            cb_my.setChecked(false);
        }
    }

    /**
     * The parameter hides the type field. Here 1 means "buy right after refreshing", which
     * onActivityResult uses after a top-up. walletBalance is in cents, like price.
     */
    private void loadMyWalletInfo(final int type) {
        HashMap<String, String> params = new HashMap<>();
        new NetManager(context).get("", "/api/Wallet/GetMyWallet", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jsonObject = JSON.parseObject(response.body());
                JSONObject specialWallet = jsonObject.getJSONObject("SpecialWallet");
                JSONObject wallet = jsonObject.getJSONObject("Wallet");

                int specailWalletInteger = specialWallet.getInteger("Balance");
                walletBalance = wallet.getInteger("Balance");

                tv_my_balance.setText("(可用余额："+ Util.toFixed2(walletBalance/100.0)+"元)");
                // 充值成功后重新加载余额再购买
                if (type==1){
                    publicclassBuy();
                }

            }
        });
    }

    /**
     * Wallet payment buys at once. WeChat payment opens the top-up screen with request code 1, and
     * the purchase then runs from onActivityResult.
     */
    private void buy() {
        if (paytype == -1) {
            Toast.makeText(context, "请选择支付方式！", Toast.LENGTH_SHORT).show();
        } else if (paytype == 0) {
            publicclassBuy();
        } else {
            int iUserId = SharedPreferencesUtils.getInstance(context).getParam(
                    "LOGIN_USER_ID", 0);
            Intent intent = new Intent();
            intent.putExtra("walletid", iUserId);
            intent.putExtra("iscompany", false);
            // The amount sent is price * 100. For example, price 8000 is sent as 800000.
            intent.putExtra("money", price * 100);
            intent.putExtra("type", WXPayEntryActivity.TYPE_QIANBAO);
            intent.putExtra("tip", "购买课程");
            intent.setClass(context, WXPayEntryActivity.class);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Both sides are in cents, so a total equal to the balance is allowed. Meal and lodging orders
     * go to one endpoint with the selected items and the participants. Course orders go to the
     * other with share, group-buy and meeting-type fields plus a random "rnd" value.
     */
    private void publicclassBuy() {
        if (price > walletBalance) {
            Toast.makeText(context, "余额不足！", Toast.LENGTH_SHORT).show();
        } else {
            HashMap<String, String> params = new HashMap<>();
            String url = "";
            if (isBoard) {
                params.put("id", "" + courseInfo.PublicClassId);
                params.put("boards", JSON.toJSONString(boards));
                params.put("joinUsers", JSON.toJSONString(joinUsers));
                url = "/PublicClass/GroupBuyBoardJson";
            } else {
                params.put("share", courseInfo.Share);
                params.put("dataId", "" + courseInfo.PublicClassId);
                params.put("isGroupBuy", "" + isGroupBuy);
                params.put("meetingType", "" + type);
                // An individual purchase sends an empty participant string instead of JSON.
                params.put("meetingJoinUsers", isGroupBuy ? JSON.toJSONString(joinUsers) : "");
                params.put("rnd", Util.getRandom());
                url = "/Sales/BuyPosterJson/";
            }
            progressDialog.setMsg("正在请求");
            progressDialog.show();
            new NetManager(context).post("", url, params, new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    JSONObject jsonObject = JSON.parseObject(response.body());
                    final int result = jsonObject.getInteger("Result");
                    String msg = jsonObject.getString("Message");
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    // Any Result of zero or more counts as success, and the screen closes two
                    // seconds later so the server message toast stays visible. Negative results
                    // only show the message.
                    if (result >= 0) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 2000);
                    }
                }

                // The progress dialog shown before the request is dismissed here once the request
                // ends, whether it succeeded or not.
                @Override
                public void onFinish() {
                    super.onFinish();
                    progressDialog.dismiss();
                }
            });

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, the WeChat top-up, is handled. Success reloads the balance in buy
        // mode, and a cancel shows a top-up failure toast.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                loadMyWalletInfo(1);
            }
        } else if (resultCode == RESULT_CANCELED) {
            if (requestCode == 1) {
                Toast.makeText(context, "充值失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_buy) {
            buy();
        }
    }
}
