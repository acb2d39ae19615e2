/*
 * Shows the catering and accommodation options of an offline class, grouped by date, and lets an
 * eligible user toggle options into a selection list. getInstance stores the course as JSON in the
 * arguments. onCreate parses it back and reads the logged-in user id. onCreateView then builds one
 * tappable date label per BoardListShow entry. Choosing a date repaints the labels and rebuilds
 * both option containers from that date's BoardList. The toggled state lives on each
 * PublicClassBoard's isselect flag and in selectBoardList, and both keep their values when the
 * option views are rebuilt.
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
import com.cms.peixun.bean.publicclass.PublicClassBoard;
import com.cms.peixun.bean.publicclass.PublicClassBoardShow;
import com.cms.peixun.bean.publicclass.PublicClassInfoModel;
import com.cms.peixun.bean.publicclass.PublicClassUnderLineEntity;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.LogUtil;
import com.cms.peixun.common.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class ItemBoardFragment  extends Fragment {
    /**
     * Parsed from the arguments in onCreate and left null when the courseInfo string is empty.
     * initView and addBoardInfoContent dereference it, so the fragment relies on a non-empty
     * courseInfo argument.
     */
    PublicClassInfoModel courseInfo;
    int myid=0;//用户id
    /**结构*/
    View view;
    /**餐饮*/
    LinearLayout ll_board_info_catering;
    /**时间*/
    LinearLayout ll_board_info_dates;
    /**住宿*/
    LinearLayout ll_board_info_accommodations;
    /**当前时间*/
    int currentDateTag=0;
    /**选中住宿*/
    List <PublicClassBoard> selectBoardList=new ArrayList<PublicClassBoard>();
    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle=getArguments();
        // Read with 0 as the default argument; compared against TeacherUserId when deciding
        // whether options can be picked.
        myid= SharedPreferencesUtils.getInstance(getActivity()).getParam("LOGIN_USER_ID",0).intValue();
        if(!TextUtils.isEmpty(bundle.getString("courseInfo"))){
          courseInfo= JSON.parseObject(bundle.getString("courseInfo"),PublicClassInfoModel.class);
        }
    }
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_board_info, container, false);
        initView();
        return view;
    }

    private void initView(){
        ll_board_info_catering=view.findViewById(R.id.ll_board_info_catering);
        ll_board_info_dates=view.findViewById(R.id.ll_board_info_dates);
        ll_board_info_accommodations=view.findViewById(R.id.ll_board_info_accommodations);

        // Without UnderLineInfo nothing is added, so the date row and both option containers stay
        // as inflated.
        if(courseInfo.UnderLineInfo!=null){
            addViewBoardInfoDate(courseInfo.UnderLineInfo);
        }
    }

    private void addViewBoardInfoDate(PublicClassUnderLineEntity underLineInfo) {
        //用于显示餐饮和住宿住宿
        List <PublicClassBoardShow> boardList=underLineInfo.BoardListShow;
        // A null or empty BoardListShow leaves the date row and both option containers empty.
        if(boardList!=null&&boardList.size()!=0){
            for(int i=0;i<boardList.size();i++){
                PublicClassBoardShow boardShow=boardList.get(i);
                final TextView textView=new TextView(getActivity());
                LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(10,5,20,5);
                textView.setText(boardShow.DateString);
                textView.setBackgroundColor(getResources().getColor(R.color.white));
                // Only the first date starts red and has its options drawn, so the containers
                // already show date 0 before any tap.
                if(i==0){
                    //默认选中第一个时间
                    textView.setTextColor(getResources().getColor(R.color.red));
                    addBoardInfoContent(boardList.get(0));
                }else{
                    textView.setTextColor(getResources().getColor(R.color.gray));
                }
                textView.setPadding(0,20,10,20);
                textView.setLayoutParams(params);
                // The tag is the date's index in boardList; the click handler copies it into
                // currentDateTag, which resetBoardInfoDates matches against each label's tag.
                textView.setTag(i);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        currentDateTag=(int)textView.getTag();
                        resetBoardInfoDates(boardList);
                    }
                });
                ll_board_info_dates.addView(textView);
            }
        }
    }

    /**刷新时间点击*/
    private void resetBoardInfoDates(List<PublicClassBoardShow> boardList) {
        // Labels were added in boardList order with tag equal to index, so child i corresponds to
        // boardList.get(i). For example, tapping the third label sets currentDateTag to 2, redraws
        // the options of boardList.get(2), and turns that label red and the rest gray.
        for(int i=0;i<ll_board_info_dates.getChildCount();i++){
            TextView textView=(TextView)ll_board_info_dates.getChildAt(i);
            int tagc=(int)textView.getTag();
            if(currentDateTag==tagc){
               addBoardInfoContent(boardList.get(i));
                textView.setTextColor(getResources().getColor(R.color.red));
            }else{
                textView.setTextColor(getResources().getColor(R.color.gray));
            }
        }
    }

    /**添加住宿信息*/
    private void addBoardInfoContent(PublicClassBoardShow boardShow) {
        LogUtil.d("",boardShow.toString());
        // Both containers are cleared first, so each call replaces the previous date's options
        // rather than appending to them.
        ll_board_info_catering.removeAllViews();
        ll_board_info_accommodations.removeAllViews();
        List <PublicClassBoard> boardList= boardShow.BoardList;
        for(int i=0;i<boardList.size();i++){
            //餐饮住宿的内容
            PublicClassBoard board=boardList.get(i);
            if(board!=null){
                TextView textView=new TextView(getActivity());
                textView.setBackgroundColor(getResources().getColor(R.color.white));
                // Money is cast to float and formatted by Util.getMoneyDeci2 before the per-person
                // suffix is added.
                float price= (float)board.Money;
                textView.setText(board.Name+"： "+ Util.getMoneyDeci2(price)+"元/人");
                //按类型填充进不同布局
                if(board.Type==1){
                    //餐饮
                    ll_board_info_catering.addView(textView);
                }else if(board.Type==2){
                    //住宿
                    ll_board_info_accommodations.addView(textView);
                }
                //处理选中
                if(board.isselect){
                    textView.setBackgroundColor(getResources().getColor(R.color.red));
                    textView.setTextColor(getResources().getColor(R.color.white));
                }else{
                    textView.setBackgroundColor(getResources().getColor(R.color.white));
                    textView.setTextColor(getResources().getColor(R.color.red));
                }
                //判断当前是否可选择
                boolean isSelect=false;
                // Options become tappable when the class is charged (isCharge 1), the user is not
                // a sales assistant, and either the user has a group or personal purchase record
                // and is not the teacher, or has no purchase record at all. A teacher with no
                // record passes the second test; a teacher with one fails both and sees read-only
                // options. GroupBuyRecordList must be non-null here.
                if((courseInfo.isCharge==1)&&(courseInfo.TeacherUserId!=myid)&&(!courseInfo.IsSalesAssistant)&&((courseInfo.GroupBuyRecordList.size()>0||(courseInfo.PersonalBuyRecord!=null)))){
                    isSelect=true;
                }
                if(courseInfo.isCharge==1&&(!courseInfo.IsSalesAssistant)&&((courseInfo.GroupBuyRecordList.size()==0&&(courseInfo.PersonalBuyRecord==null)))){
                    //未开通购买的需要选择住宿
                    isSelect=true;
                }
                if(isSelect){
                    //设置可以购买
                    textView.setTag(board);
                    // The board object itself is the tag, so the handler flips the same isselect
                    // flag that this method reads when the date is redrawn.
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PublicClassBoard bo=(PublicClassBoard)view.getTag();
                            bo.isselect=!bo.isselect;
                            if(bo.isselect){
                                //添加进入集合 选中
                                ((TextView)view).setBackgroundColor(getResources().getColor(R.color.red));
                                ((TextView)view).setTextColor(getResources().getColor(R.color.white));
                                // selectBoardList is a field and keeps boards from every date; a
                                // board is added each time it is switched on.
                                selectBoardList.add(bo);
                            }else{
                                //移除选中 未选
                                ((TextView)view).setBackgroundColor(getResources().getColor(R.color.white));
                                ((TextView)view).setTextColor(getResources().getColor(R.color.red));
                                for(int i=0;i<selectBoardList.size();i++){
                                    // Removal matches on BoardId rather than object identity.
                                    if(bo.BoardId==selectBoardList.get(i).BoardId){
                                        selectBoardList.remove(i);
                                    }
                                }
                            }
                            LogUtil.d("",selectBoardList.toString());
                        }
                    });
                }
            }
        }

    }

    public static ItemBoardFragment getInstance(PublicClassInfoModel courseInfo){
        ItemBoardFragment itemBoardFragment= new ItemBoardFragment();
        Bundle bundle=new Bundle();
        // The course travels as a JSON string and is parsed again in onCreate, so the fragment
        // works on a new object, not the caller's.
        bundle.putString("courseInfo", JSON.toJSONString(courseInfo));
        itemBoardFragment.setArguments(bundle);
        return itemBoardFragment;
    }
}
