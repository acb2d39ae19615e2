/*
 * A compound view for placing a consultation order: the user picks a consultation type, then a
 * quantity, and the view shows the computed amount and two mutually exclusive pay-method
 * checkboxes. Calling init or setTouserid with a positive user id starts a chain of requests:
 * consult config, then teacher config, then OnDataListener.getConfig; the wallet balance loads on
 * its own. The type popup does nothing until both configs are loaded, because it reads the unit
 * size and price from them. The quantity popup then sets money = price × number. Type 1 uses a
 * slot list fetched from the server, which is handed to the listener, and its amount comes back
 * through seSlotstMoney.
 */
package com.cms.peixun.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.popup.UICommon2Popwindow;
import com.cms.peixun.R;
import com.cms.peixun.bean.NamePair;
import com.cms.peixun.bean.consult.ConsultConfigEntity;
import com.cms.peixun.bean.consult.ConsultTeacherConfigEntity;
import com.cms.peixun.bean.consult.TeacherSlotDayModel;
import com.cms.peixun.bean.consult.TeacherSlotsModel;
import com.cms.peixun.bean.consult.UnitType;
import com.cms.peixun.common.Util;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Fields are shared between the two popups, the checkbox listeners and the network callbacks;
 * price and money are integers that are shown divided by 100.
 */
public class ConsultUnitTypeView extends RelativeLayout implements View.OnClickListener {
    TextView tv_typeName;
    RelativeLayout rl_unit;
    TextView tv_unit;
    TextView tv_unit_name;
    RelativeLayout rl_money;
    TextView tv_money;

    /**
     * Preselected type passed to init; when it is 1, the config callbacks set unit from Slots and
     * price from SlotMoney without the type popup ever being used.
     */
    int typeId;
    /**
     * Size of one unit of the chosen type from the consult config; the quantity options are
     * labelled with multiples of it.
     */
    int unit = 0;
    /**
     * Always price × number; reset to 0 whenever a new type is confirmed.
     */
    int money;
    /**
     * For types 2 to 4 this is the picked option id, 1 to 10; for slots it is the count passed to
     * seSlotstMoney.
     */
    int number;
    /**
     * Per-unit price parsed from the teacher config's string field, or 0 when that string is
     * empty.
     */
    int price = 0;
    /**
     * Stays 0 until an expert is set; onClick refuses to open the type popup while it is 0.
     */
    int touserid = 0;       //专家用户ID
    /**
     * Both configs stay null until their requests succeed, and the type popup's confirm handler
     * returns early until both are set.
     */
    ConsultConfigEntity consultConfig = null;
    ConsultTeacherConfigEntity teacherConfig = null;
    ArrayList<NamePair> unitArray = new ArrayList<>();
    /**
     * 0 until a type is confirmed; a value of 1 makes selectUnit hand the slot list to the
     * listener instead of opening a popup.
     */
    int selectType = 0;     //选则的类型
    View rootview;
    /**
     * Holds the last picked quantity option and, for type 1, the slot list loaded by
     * getTeacherSlotDayList.
     */
    UnitType unitType = new UnitType();
    Context context;
    /**
     * Set only when a box becomes checked; unchecking a box leaves the last value in place.
     */
    int payType = 0;  //1:微信 2:余额
    LinearLayout ll_pay;
    TextView tv_balance;
    CheckBox cb_balance,cb_weixin;
    RelativeLayout rl_wx_pay;
    /**
     * Re-read by every showPayView call to show or hide rl_wx_pay.
     */
    boolean showWxPay  =true;
    public ConsultUnitTypeView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public ConsultUnitTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();

    }

    public ConsultUnitTypeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    /**
     * Host callbacks: getConfig after the teacher config loads, bindTypeChange on type confirm,
     * bindUntiChange on quantity confirm with the amount, selectSlots when the quantity row is
     * tapped for type 1, and changePayType when a pay box is checked.
     */
    public interface OnDataListener {
        void  getConfig(ConsultTeacherConfigEntity teacherConfig, ConsultConfigEntity consultConfig);
        void  bindTypeChange(int typeId, String typeName);
        void  bindUntiChange(int unitId, String unitName, int money);
        void  selectSlots(List<TeacherSlotsModel> datalist);
        void  changePayType(int payType);
    }
    OnDataListener onDataListener;

    ArrayList<NamePair> stateItems = new ArrayList<>();
    /**
     * The ids 1 to 4 select the branches in selectType's confirm handler; the list is cleared
     * first so repeated init calls do not duplicate entries.
     */
    private void initStateDailogItems() {
        stateItems.clear();
        stateItems.add(new NamePair("实时互动咨询", 1));
        stateItems.add(new NamePair("文字留言咨询", 2));
        stateItems.add(new NamePair("音频留言咨询", 3));
        stateItems.add(new NamePair("视频留言咨询", 4));
    }

    /**
     * The popup is anchored to rootview, so init or setRootView must have supplied it before the
     * user taps.
     */
    private void selectType() {
        UICommon2Popwindow dlg = new UICommon2Popwindow(context, stateItems);
        dlg.setOnConfirmListener(new UICommon2Popwindow.OnConfirmListener() {
            @Override
            public void onClick(NamePair pair) {
                if (pair == null)
                    return;
                // Unit size and price are read from both configs below, so a pick made before both
                // requests finish is dropped.
                if (consultConfig == null || teacherConfig == null)
                    return;

                selectType = pair.id;
                // A new type discards the previous amount and hides the pay section, which also
                // unchecks both pay boxes.
                rl_unit.setVisibility(View.VISIBLE);
                rl_money.setVisibility(View.GONE);
                tv_money.setText("");
                money = 0;
                showPayView(false);
                if(onDataListener!=null)
                    onDataListener.bindTypeChange(pair.id,pair.name);

                String unitName = "";
                // Each branch takes the unit size from the consult config and the price from the
                // matching teacher field, falling back to a price of 0 when that field is empty.
                if (pair.id == 1) {
                    //咨询时段
                    unit = consultConfig.Slots;
                    if(!TextUtils.isEmpty(teacherConfig.SlotMoney))
                        price = Integer.parseInt(teacherConfig.SlotMoney);
                    else
                        price = 0;
                    // The slot list for the coming week arrives asynchronously into
                    // unitType.array.
                    getTeacherSlotDayList();

                    unitName = "咨询时段";

                } else if (pair.id == 2) {
                    //回复字数
                    unit = consultConfig.Words;
                    if(!TextUtils.isEmpty(teacherConfig.WordMoney))
                        price = Integer.parseInt(teacherConfig.WordMoney);
                    else
                        price = 0;
                    unitName = "回复字数";

                } else if (pair.id == 3) {
                    //语音时长
                    unit = consultConfig.Audios;
                    if(!TextUtils.isEmpty(teacherConfig.AudioMoney))
                        price = Integer.parseInt(teacherConfig.AudioMoney);
                    else
                        price = 0;
                    unitName = "语音时长";

                } else if (pair.id == 4) {
                    //视频时长
                    unit = consultConfig.Videos;
                    if(!TextUtils.isEmpty(teacherConfig.VideoMoney))
                        price = Integer.parseInt(teacherConfig.VideoMoney);
                    else
                        price = 0;
                    unitName = "视频时长";
                }


                // Types 2 to 4 get ten options whose id is the multiplier; for example, a unit of
                // 100 for type 2 gives "100字" with id 1 up to "1000字" with id 10, and types 3 and
                // 4 use 分钟 instead.
                if (pair.id > 1) {
                    unitArray.clear();
                    for (int i = 1; i < 11; ++i) {
                        unitArray.add(new NamePair((unit * i) + (pair.id == 2 ? "字" : "分钟"), i));
                    }
                }

                tv_unit_name.setText(unitName);
                tv_unit.setText("请选择" + unitName);
                tv_typeName.setText(pair.name);
            }

            @Override
            public void onChanged(String title) {

            }
        });
        dlg.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
    }

    private void selectUnit() {
        // Slots are chosen by the host from the list; the amount is then set through seSlotstMoney
        // rather than through this popup.
        if (selectType == 1) {
            //咨询时段,不需要选择
            if(onDataListener!=null){
                onDataListener.selectSlots(unitType.array);
            }
            return;
        }


        UICommon2Popwindow dlg = new UICommon2Popwindow(context, unitArray);
        dlg.setOnConfirmListener(new UICommon2Popwindow.OnConfirmListener() {
            @Override
            public void onClick(NamePair pair) {
                if (pair == null)
                    return;
                // The picked id is the multiplier and becomes number.
                unitType.typeId = pair.id;
                unitType.typeName = pair.name;
                number = unitType.typeId;

                tv_unit.setText(pair.name);
                rl_money.setVisibility(View.VISIBLE);
                // For example, price 200 with option id 3 gives money 600, shown as "6.0元".
                money = price * number;
                tv_money.setText(money / 100.0 + "元");
                showPayView(true);

                if(onDataListener!=null)
                    onDataListener.bindUntiChange(pair.id,pair.name,money);
            }

            @Override
            public void onChanged(String title) {

            }
        });
        dlg.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
    }

    /**
     * The getters expose the current selection state for building the order; each reads fields
     * that are reset or changed by the popups.
     */
    public int getUnit() {
        return unit;
    }

    public int getMoney() {
        return money;
    }
    public int getNumber(){
        return number;
    }
    public int getPrice(){return price;}

    private void initView() {
        // The layout is inflated into this view itself, so the later findViewById calls on this
        // find the same children.
        View view = View.inflate(context, R.layout.layout_consult_unit_type_view, this);

        tv_typeName = (TextView) view.findViewById(R.id.tv_typeName);
        tv_typeName.setOnClickListener(this);

        rl_unit = (RelativeLayout) view.findViewById(R.id.rl_unit);
        tv_unit_name = (TextView) view.findViewById(R.id.tv_unit_name);
        tv_unit = (TextView) view.findViewById(R.id.tv_unit);
        tv_unit.setOnClickListener(this);

        rl_money = (RelativeLayout) view.findViewById(R.id.rl_money);
        tv_money = (TextView) view.findViewById(R.id.tv_money);

        ll_pay = (LinearLayout)findViewById(R.id.ll_pay);
        cb_balance = (CheckBox)findViewById(R.id.cb_balance);
        tv_balance = (TextView)findViewById(R.id.tv_balance);
        cb_weixin = (CheckBox)findViewById(R.id.cb_weixin);

        rl_wx_pay  = (RelativeLayout)findViewById(R.id.rl_wx_pay);
        // The two boxes behave like a radio pair: checking one unchecks the other, records payType
        // (2 for cb_balance, 1 for cb_weixin) and notifies the listener.
        cb_balance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    cb_weixin.setChecked(false);
                    payType = 2;
                    if(onDataListener!=null)
                        onDataListener.changePayType(payType);
                }
            }
        });

        cb_weixin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    cb_balance.setChecked(false);
                    payType = 1;
                    if(onDataListener!=null)
                        onDataListener.changePayType(payType);
                }
            }
        });
    }

    /**
     * Changes only the label; selection state and the amount are left as they are.
     */
    public void setUnitTypeName(String name){
        tv_unit.setText(name);
    }
    /**
     * The argument is a slot count, not an amount; for example, price 300 with 2 slots gives money
     * 600, shown as "6.0元", and the pay section is shown.
     */
    public void seSlotstMoney(int money){
        rl_money.setVisibility(View.VISIBLE);
        showPayView(true);
        number = money;
        this.money = price * money;
        tv_money.setText(this.money / 100.0 + "元");
    }

    /**
     * Stores the anchor view, expert id, preselected type and pay-row flag; the loads start only
     * when userid is positive.
     */
    public void init(View rootView,int userid,int typeId,boolean showWxPay){
        setRootView(rootView);
        this.touserid = userid;
        this.typeId = typeId;
        this.showWxPay = showWxPay;
        if(touserid>0) {
            initStateDailogItems();
            getConsultConfigJson();
            loadMyWalletInfo();
        }
    }

    /**
     * Shows the wallet Balance divided by 100 to two decimals; nothing changes when Result is not
     * positive, and parse errors are only printed.
     */
    private void loadMyWalletInfo() {
        HashMap<String, String> params = new HashMap<>();
        NetManager manager = new NetManager(context);
        manager.get("", "/api/Wallet/GetMyWallet", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject json = JSON.parseObject(response.body());
                    int result = json.getInteger("Result");
                    if (result > 0) {
                        //钱包信息
                        JSONObject walletObj = json.getJSONObject("Wallet");
                        if (walletObj != null) {
                            double balance = walletObj.getInteger("Balance") / 100.0;
                            tv_balance.setText("可用余额： ¥："+Util.toFixed2(balance)+"元");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Must be set before either popup is shown, since both anchor to this view.
     */
    public void setRootView(View rootView) {
        this.rootview = rootView;
    }

    /**
     * Starts the config chain; getTeacherConfig is called only after consultConfig has been
     * parsed, so the teacher config always arrives second. The rnd parameter carries a random
     * value from Util.
     */
    private void  getConsultConfigJson(){
        HashMap<String, String> params = new HashMap<>();
        params.put("rnd",Util.getRandom());
        NetManager manager = new NetManager(context);
        manager.post("","/Api/Consult/GetConsultConfigJson",params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject json = JSON.parseObject(response.body());
                    int code = json.getInteger("code");
                    // A negative code shows the server message and stops the chain, so the teacher
                    // config is not requested.
                    if (code < 0) {
                        String msg = json.getString("msg");
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONObject configObj = json.getJSONObject("Config");
                    consultConfig  = JSON.parseObject(configObj.toJSONString(),ConsultConfigEntity.class);
                    // With a preselected type 1, the unit is set here because the type popup may
                    // never be opened.
                    if(typeId==1&&consultConfig!=null){
                        unit  = consultConfig.Slots;
                    }
                    getTeacherConfig();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs the same loads as init but keeps the current typeId, rootview and showWxPay.
     */
    public void setTouserid(int touserid) {
        this.touserid = touserid;
        if(touserid>0){
            initStateDailogItems();
            getConsultConfigJson();
            loadMyWalletInfo();
        }
    }

    /**
     * Hiding the section also unchecks both boxes; their listeners react only to checking, so
     * payType keeps its last value.
     */
    private void showPayView(boolean isShow){
        if(showWxPay){
            rl_wx_pay.setVisibility(View.VISIBLE);
        }else
            rl_wx_pay.setVisibility(View.GONE);

        if(isShow) {
            ll_pay.setVisibility(View.VISIBLE);
        }else {
            ll_pay.setVisibility(View.GONE);
            cb_balance.setChecked(false);
            cb_weixin.setChecked(false);
        }
    }
    public void setOnDataListener(OnDataListener onDataListener) {
        this.onDataListener = onDataListener;
    }

    private void getTeacherConfig(){
        // The expert id goes in the query string, while rnd goes in the post parameters.
        String url = "/Api/Consult/GetTeacherConfigJson?teacherUserId=" + touserid;
        HashMap<String, String> params = new HashMap<>();
        params.put("rnd", Util.getRandom());
        NetManager manager = new NetManager(context);
        manager.post("", url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject json = JSON.parseObject(response.body());
                    int code = json.getInteger("code");
                    if (code < 0) {
                        String msg = json.getString("msg");
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONObject configObj = json.getJSONObject("TeacherConfig");
                    teacherConfig  = JSON.parseObject(configObj.toJSONString(),ConsultTeacherConfigEntity.class);
                    // Mirrors the type 1 branch of selectType, so a preselected type 1 has its
                    // price without a popup pick.
                    if(typeId==1){
                        //默认实时互动咨询
                        if(!TextUtils.isEmpty(teacherConfig.SlotMoney))
                            price = Integer.parseInt(teacherConfig.SlotMoney);
                        else
                            price = 0;
                    }

                    // consultConfig was set earlier in the chain, so the listener receives both
                    // configs together.
                    if(onDataListener!=null){
                        onDataListener.getConfig(teacherConfig,consultConfig);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 老师咨询时段列表
     */
    private void getTeacherSlotDayList() {
        // The range runs from today to seven days later, with both dates formatted as yyyy-MM-dd.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String beginTime = format.format(c.getTime());

        c.add(Calendar.DAY_OF_MONTH,7);
        String endTime = format.format(c.getTime());
        HashMap<String, String> params = new HashMap<>();
        params.put("beginTime",beginTime);
        params.put("endTime",endTime);
        params.put("teacherUserId",touserid+"");
        params.put("rnd", Util.getRandom());
        NetManager manager = new NetManager(context);
        manager.get("", "/Api/Consult/GetTeacherSlotDayListJson", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject json = JSON.parseObject(response.body());
                    int code = json.getInteger("code");
                    if (code < 0) {
                        String msg = json.getString("msg");
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    //解析咨询时段
                    List<TeacherSlotDayModel> daylist = new ArrayList<>();
                    JSONArray slotArray = json.getJSONArray("SlotList");
                    daylist = JSON.parseArray(slotArray.toJSONString(),TeacherSlotDayModel.class);
                    // The list is cleared before refilling, so picking type 1 again does not
                    // duplicate slots.
                    if(unitType.array!=null)
                        unitType.array.clear();

                    for(int i=0;i<daylist.size();++i){
                        // The first ten characters of SlotDay are used as the day; each slot gets
                        // an id "i-j" from its day and position, and a display name joining the
                        // day with its start and end times.
                        String slotDay = daylist.get(i).SlotDay.substring(0,10);
                        for(int j=0;j<daylist.get(i).Slots.size();++j){
                            TeacherSlotsModel item = daylist.get(i).Slots.get(j);
                            item.id = ""+i+"-"+j;
                            item.name = slotDay+"日"+ item.StartTimeStr+"至"+item.EndTimeStr;
                            item.bespekday = slotDay;
                            item.slots = item.SlotConfigId;
                            item.checked = false;
                            item.setid = item.TeacherSetId;
                            item.sort = item.Sort;
                            // Slots are appended to unitType.array, which is cleared before each load.
                            unitType.array.add(item);
                        }
                    }

                    // An empty slot list produces a toast telling the user to choose another
                    // consultation type.
                    if(unitType.array==null||unitType.array.size()==0){
                        Toast.makeText(context, "专家暂时没有设置实时互动咨询，请选择其他方式咨询。", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the type label and the quantity label register this listener in initView.
        int id = view.getId();
        switch (id) {
            case R.id.tv_typeName://咨询方式
                if(touserid==0){
                    Toast.makeText(context,"请先选择咨询师资",Toast.LENGTH_SHORT).show();
                    return;
                }
                selectType();
                break;
            case R.id.tv_unit://咨询时段(回复字数、时长、视频)
                selectUnit();
                break;
        }
    }
}
