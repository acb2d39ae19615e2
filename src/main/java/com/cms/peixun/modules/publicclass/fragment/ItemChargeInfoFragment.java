/*
 * Shows the online and offline price blocks of a class and lets the user pick one, reporting the
 * choice to a listener. getInstance stores the course as JSON in the arguments and puts the
 * listener in a field. onCreate parses the course, and initView fills and shows the blocks
 * according to ClassFormat. ClassFormat 1 hides the offline block, 2 hides the online block, and
 * any other value shows both. A tap on a block sets select to 2 for offline or 1 for online, moves
 * the orange border to that block and calls onSelect.
 */
package com.cms.peixun.modules.publicclass.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.cms.peixun.R;
import com.cms.peixun.bean.publicclass.PublicClassInfoModel;
import com.cms.peixun.common.Util;

public class ItemChargeInfoFragment  extends Fragment {
    /**
     * Must be parsed before onCreateView: initView reads ClassFormat, isCharge and Price from it,
     * and UnderLineInfo unless ClassFormat is 1.
     */
    PublicClassInfoModel courseInfo;
    /** 当前选择*/
    public int select=0;
    LinearLayout ll_charge_standard_offline;
    LinearLayout ll_charge_standard_online;
    TextView tv_charge_standard_underline_price;
    TextView tv_charge_standard_underline_limit_num;
    TextView tv_charge_standard_underline_time;
    TextView tv_charge_standard_underline_close_time;
    TextView tv_charge_standard_online_price;
    View view;
    /**选择监听*/
    public OnSelectListener onSelectListener;

    @Override
    public void onCreate(  Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle=getArguments();
        if(!TextUtils.isEmpty(bundle.getString("courseInfo"))){
            courseInfo= JSON.parseObject(bundle.getString("courseInfo"),PublicClassInfoModel.class);
        }
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_publicclass_detail_charge_info, container, false);
        //结构初始化
        initView();
        return view;
    }
    private void initView() {
        ll_charge_standard_offline=view.findViewById(R.id.ll_charge_standard_offline);
        tv_charge_standard_underline_price=view.findViewById(R.id.tv_charge_standard_underline_price);
        tv_charge_standard_underline_limit_num=view.findViewById(R.id.tv_charge_standard_underline_limit_num);
        tv_charge_standard_underline_time=view.findViewById(R.id.tv_charge_standard_underline_time);
        tv_charge_standard_underline_close_time=view.findViewById(R.id.tv_charge_standard_underline_close_time);
        ll_charge_standard_online=view.findViewById(R.id.ll_charge_standard_online);
        tv_charge_standard_online_price=view.findViewById(R.id.tv_charge_standard_online_price);
        if(courseInfo.ClassFormat!=1){
            ll_charge_standard_offline.setVisibility(View.VISIBLE);
            if(courseInfo.isCharge==1){
                // Money and Price are divided by 100D before Util.toFixed2, so a stored 12800
                // becomes 128.0 before formatting.
                tv_charge_standard_underline_price.setText("¥"+ Util.toFixed2(courseInfo.UnderLineInfo.Money/100D)+"元/人");
            }else{
                tv_charge_standard_underline_price.setText("免费");
            }
            tv_charge_standard_underline_limit_num.setText("人数限制："+courseInfo.UnderLineInfo.LimitNumber);
            tv_charge_standard_underline_time.setText("开始时间："+courseInfo.UnderLineInfo.StartTime+" | 结束时间："+courseInfo.UnderLineInfo.EndTime);
            tv_charge_standard_underline_close_time.setText("报名截止时间："+courseInfo.UnderLineInfo.JoinAndConfirmEndTime+" | 退费截止时间："+courseInfo.UnderLineInfo.RefundEndTime);
        }else{
            ll_charge_standard_offline.setVisibility(View.GONE);
        }
        if(courseInfo.ClassFormat!=2){
            ll_charge_standard_online.setVisibility(View.VISIBLE);
            if(courseInfo.isCharge==1){
                tv_charge_standard_online_price.setText("¥"+Util.toFixed2(courseInfo.Price/100D)+"元/人");
            }else{
                tv_charge_standard_online_price.setText("免费");
            }
        }else{
            ll_charge_standard_online.setVisibility(View.GONE);
        }
        // Only the border is set for the default block. select stays 0 until a tap, so getSelect
        // reports 0 on a freshly shown fragment whatever ClassFormat is; format 3 shows both
        // blocks with offline highlighted.
        if((courseInfo.ClassFormat==2)||(courseInfo.ClassFormat==3)){//线下和双线默认选中线下
            ll_charge_standard_offline.setBackgroundDrawable(getActivity().getDrawable(R.drawable.meeting_textview_border_orange));
        }else if(courseInfo.ClassFormat==1){//线上默认选中线上
            ll_charge_standard_online.setBackgroundDrawable(getActivity().getDrawable(R.drawable.meeting_textview_border_orange));
        }
        ll_charge_standard_offline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These values, 2 for offline and 1 for online, are what getSelect returns and
                // onSelect receives.
                select=2;
                ll_charge_standard_online.setBackgroundDrawable(getActivity().getDrawable(R.drawable.meeting_textview_border));
                ll_charge_standard_offline.setBackgroundDrawable(getActivity().getDrawable(R.drawable.meeting_textview_border_orange));
                // The listener is held only in a field set by getInstance, not in the arguments,
                // so it can be null; the check skips the callback in that case.
                if(onSelectListener!=null){
                    onSelectListener.onSelect(select);
                }
            }
        });
        ll_charge_standard_online.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select=1;
                ll_charge_standard_offline.setBackgroundDrawable(getActivity().getDrawable(R.drawable.meeting_textview_border));
                ll_charge_standard_online.setBackgroundDrawable(getActivity().getDrawable(R.drawable.meeting_textview_border_orange));
                if(onSelectListener!=null){
                    onSelectListener.onSelect(select);
                }
            }
        });
    }

    /**获取当前选择*/
    public int getSelect(){
        // 0 means no block has been tapped yet.
        return select;
    }

    public static ItemChargeInfoFragment getInstance(PublicClassInfoModel courseInfo,OnSelectListener onSelectListener){
        ItemChargeInfoFragment fragment=new ItemChargeInfoFragment();
        Bundle bundle=new Bundle();
        bundle.putString("courseInfo",JSON.toJSONString(courseInfo));
        // The listener is set straight on the new instance, outside the arguments bundle that
        // carries the course.
        fragment.onSelectListener=onSelectListener;
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Called on each block tap with 1 for online or 2 for offline.
     */
    public interface OnSelectListener{
        void onSelect(int select);
    }
}
