/*
 * Bottom-sheet dialog for buying live-streaming minutes. It loads purchasable packages from
 * /sms/GetPersonalBuySetListJson into a grid and lets the user pick one, adjust a quantity on the
 * last package and choose wallet or online payment. It then hands the totals to the caller. The
 * grid click handler, the network callback and onClick share selection state through selectItem,
 * buyNum and each entry's selected flag. Create it through getInstance, because onCreateView reads
 * the wallet balance from the arguments and the buy callback is set only there. Prices and the
 * balance are integers divided by 100.0 for display.
 */
package com.cms.peixun.widget.dialogfragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.R;
import com.cms.peixun.bean.sms.PersonalBuySetEntity;
import com.cms.peixun.common.Util;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles clicks for the two payment tabs, cancel, buy and the minus/plus quantity buttons through
 * one switch on the view id.
 */
public class DialogBuyLivingMinutes extends DialogFragment implements View.OnClickListener{
    GridView gv_buy_set;
    TextView tv_buy,tv_cancel,tv_balance,tv_buy_money;
    TextView tv_bindWayTap_wallet,tv_bindWayTap_online;
    LinearLayout ll_wechat_buy;
    BuySetAdapter adapter;
    RelativeLayout rl_showNum;
    //减号、数量、加号
    TextView tv_jian,tv_jia,tv_num;
    //购买数量
    int buyNum=1;
    /**
     * Wallet balance taken from the "walletBalance" argument; it is divided by 100.0 before
     * display, so 1234 is shown as 12.34 after Util.toFixed2.
     */
    int balance;

    /**
     * Set only by getInstance and not stored in the arguments, so a dialog rebuilt by the
     * framework has no callback and the buy button does nothing.
     */
    OnButtonClickListener onButtonClickListener;
    /**
     * Replaced wholesale by the parsed server list in getBuySetList; the adapter is built on that
     * new list, so both refer to the same entries.
     */
    List<PersonalBuySetEntity> buySets = new ArrayList<>();
    /**
     * The package currently priced and bought; set to the first entry when the list loads and to
     * the clicked entry on each grid tap.
     */
    PersonalBuySetEntity selectItem=null;

    //支付方式
    int payType=0;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // setStyle runs before super.onCreate so the no-frame CustomDialog style is in place when
        // the dialog is created.
        setCancelable(true);
        setStyle(DialogFragment.STYLE_NO_FRAME,R.style.CustomDialog);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window exists only once the dialog is created, and onStart runs after that, so the
        // full-width, bottom-anchored size is applied here.
        if (getDialog() != null && getDialog().getWindow() != null) {
            // These attributes are applied to the dialog's window.
            WindowManager.LayoutParams attributes = getDialog().getWindow().getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height= WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.gravity= Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            getDialog().getWindow().setAttributes(attributes);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the layout root's own size is not applied; the window
        // attributes set in onStart decide the width.
        View view = inflater.inflate(R.layout.dialog_buy_living_minutes,null);
        // Arguments are set only by getInstance; a dialog built another way has none here.
        balance = getArguments().getInt("walletBalance");
        gv_buy_set = view.findViewById(R.id.gv_buy_set);
        tv_buy_money = view.findViewById(R.id.tv_buy_money);

        tv_bindWayTap_wallet = view.findViewById(R.id.tv_bindWayTap_wallet);
        tv_bindWayTap_online = view.findViewById(R.id.tv_bindWayTap_online);
        tv_bindWayTap_wallet.setOnClickListener(this);
        tv_bindWayTap_online.setOnClickListener(this);

        tv_balance = view.findViewById(R.id.tv_balance);
        ll_wechat_buy = view.findViewById(R.id.ll_wechat_buy);

        rl_showNum = view.findViewById(R.id.rl_showNum);
        tv_jian = view.findViewById(R.id.tv_jian);
        tv_jia = view.findViewById(R.id.tv_jia);
        tv_num = view.findViewById(R.id.tv_num);
        tv_jian.setOnClickListener(this);
        tv_jia.setOnClickListener(this);

        tv_buy = view.findViewById(R.id.tv_buy);
        tv_cancel = view.findViewById(R.id.tv_cancel);
        tv_buy.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        tv_balance.setText("当前余额："+ Util.toFixed2(balance/100.0)+"元");

        // Single selection: exactly the tapped entry gets selected=true and becomes selectItem,
        // every other entry is cleared.
        gv_buy_set.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (int i=0;i<buySets.size();i++){
                    if(i==position){
                        buySets.get(i).selected=true;
                        selectItem=buySets.get(i);
                    }
                    else {
                        buySets.get(i).selected=false;
                    }
                }

                // Resetting to 1 keeps the stepper from carrying a quantity chosen for a different
                // package.
                buyNum=1;//选中更换后buyNum还原
                tv_num.setText(""+buyNum);

                // Price times quantity, e.g. Money 990 and buyNum 1 gives 9.9 passed to
                // Util.toFixed2Double, multiplied by 1 and appended to an empty string.
                tv_buy_money.setText(
                        Util.toFixed2Double(selectItem.Money/100.0) * buyNum+""
                );

                // Only the last package in the grid offers the quantity stepper; tapping any other
                // hides it.
                if(position==adapter.getCount()-1){
                    rl_showNum.setVisibility(View.VISIBLE);
                }
                else {
                    rl_showNum.setVisibility(View.GONE);
                }
                // Redraws the cells so getView repaints the highlight from the updated selected
                // flags.
                adapter.notifyDataSetChanged();
            }
        });

        getBuySetList();
        return view;
    }

    /**
     * Puts the balance into the arguments, so it can be read again after recreation, but keeps the
     * listener only in a field.
     */
    public static DialogBuyLivingMinutes getInstance(int walletBalance,OnButtonClickListener onButtonClickListener){
        DialogBuyLivingMinutes dialogBuyLivingMinutes = new DialogBuyLivingMinutes();
        Bundle bundle = new Bundle();
        bundle.putInt("walletBalance",walletBalance);
        dialogBuyLivingMinutes.onButtonClickListener = onButtonClickListener;
        dialogBuyLivingMinutes.setArguments(bundle);
        return dialogBuyLivingMinutes;
    }

    /**
     * Grid adapter over the package list; each cell shows the price divided by 100.0 and "/" plus
     * the minute count, with a highlighted background for the selected entry.
     */
    class BuySetAdapter extends BaseAdapter {
        List<PersonalBuySetEntity> list;
        LayoutInflater inflater=null;

        public BuySetAdapter(List<PersonalBuySetEntity> list) {
            this.list = list;
            inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position as a boxed long, the same value as getItemId.
            return getItemId(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell is inflated on every call, so the background always reflects the current
            // selected flag.
            View root = inflater.inflate(R.layout.buy_living_minutes_item,parent, false);
            PersonalBuySetEntity item = list.get(position);

            TextView tv_money = root.findViewById(R.id.tv_money);
            TextView tv_unit = root.findViewById(R.id.tv_unit);
            RelativeLayout rl_rootview = root.findViewById(R.id.rl_rootview);
            if(item.selected){
                // The selected cell uses the vip_bg image; the others use the grey bordered shape.
                rl_rootview.setBackground(getResources().getDrawable(R.mipmap.vip_bg));
            }
            else {
                rl_rootview.setBackground(getResources().getDrawable(R.drawable.shape_corn_grey_border));
            }

            tv_money.setText(Util.toFixed2(item.Money/100.0));
            tv_unit.setText("/"+item.Number+"分钟");
            return root;
        }
    }

    private void getBuySetList(){
        Map<String, String> params = new HashMap<>();
        // Request parameter type=1 asks the server for the package list used by this dialog.
        params.put("type", "1");
        new NetManager(getActivity()).post("", "/sms/GetPersonalBuySetListJson", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject resultJson= JSON.parseObject(response.body());
                    int result =resultJson.getInteger("Result");
                    // A positive Result marks success; PageData is then parsed into
                    // PersonalBuySetEntity objects.
                    if(result>0){
                        buySets = JSON.parseArray(resultJson.getJSONArray("PageData").toJSONString(),PersonalBuySetEntity.class);
                        // The first package is preselected and its price shown before the grid is
                        // filled.
                        selectItem  = buySets.get(0);
                        tv_buy_money.setText(
                                Util.toFixed2Double(selectItem.Money/100.0) * buyNum+""
                        );
                        // The flag is set before the adapter is created so the first cell is drawn
                        // highlighted on the first layout pass.
                        buySets.get(0).selected=true;
                        adapter = new BuySetAdapter(buySets);
                        gv_buy_set.setAdapter(adapter);
                        // With a single package that entry is also the last one, so the stepper is
                        // shown at once instead of waiting for a tap.
                        if(buySets!=null&&buySets.size()==1){
                            rl_showNum.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        // A failed Result shows a price of 0.00 and leaves the grid without an
                        // adapter.
                        tv_buy_money.setText("0.00");
                    }


                }
                catch (Exception e){

                }

            }
        });
    }

    /**
     * payType 0 shows the wallet balance and highlights the wallet tab; payType 1 shows the online
     * payment area and highlights the online tab, swapping the two color pairs.
     */
    private void changePayTypeView(){
        if(payType==0){
            tv_balance.setVisibility(View.VISIBLE);
            ll_wechat_buy.setVisibility(View.GONE);
            tv_bindWayTap_wallet.setBackgroundColor(getResources().getColor(R.color.living_buy_text_bg));
            tv_bindWayTap_online.setBackgroundColor(getResources().getColor(R.color.living_buy_text_cancel_bg));
            tv_bindWayTap_wallet.setTextColor(getResources().getColor(R.color.white));
            tv_bindWayTap_online.setTextColor(getResources().getColor(R.color.living_buy_text_cancel));
        }
        else if(payType==1){
            tv_balance.setVisibility(View.GONE);
            ll_wechat_buy.setVisibility(View.VISIBLE);
            tv_bindWayTap_wallet.setBackgroundColor(getResources().getColor(R.color.living_buy_text_cancel_bg));
            tv_bindWayTap_online.setBackgroundColor(getResources().getColor(R.color.living_buy_text_bg));
            tv_bindWayTap_wallet.setTextColor(getResources().getColor(R.color.living_buy_text_cancel));
            tv_bindWayTap_online.setTextColor(getResources().getColor(R.color.white));
        }

    }


    /**
     * Receives the payment type (0 wallet, 1 online), the total minutes and the total price in the
     * same integer unit as Money.
     */
    public interface OnButtonClickListener {
        void bindBuyTap(int payType, int num,int amount);
    }
            @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_bindWayTap_wallet:{
                payType=0;
                changePayTypeView();
            }
            break;
            case R.id.tv_bindWayTap_online:{
                payType=1;
                changePayTypeView();
            }
            break;
            case R.id.tv_cancel:{
                dismiss();
            }
            break;
            case R.id.tv_buy:{
                if(onButtonClickListener!=null){
                    // Totals scale with the quantity, e.g. Number 60, Money 990 and buyNum 3 give
                    // num 180 and amount 2970; the dialog stays open after the callback.
                    onButtonClickListener.bindBuyTap(payType,selectItem.Number*buyNum,selectItem.Money*buyNum);
                }
            }
            break;
            case R.id.tv_jian:{
                    // The quantity never drops below 0; the shown price is recomputed from the new
                    // value.
                    buyNum--;
                    if(buyNum<0){
                        buyNum=0;
                    }
                    tv_num.setText(""+buyNum);

                    tv_buy_money.setText(
                            Util.toFixed2Double(selectItem.Money/100.0) * buyNum+""
                    );
            }
            break;
            case R.id.tv_jia:{
                // No upper limit is applied to the quantity.
                buyNum++;
                tv_num.setText(""+buyNum);

                tv_buy_money.setText(
                        Util.toFixed2Double(selectItem.Money/100.0) * buyNum+""
                );
            }
            break;
            default:

        }


    }
}
