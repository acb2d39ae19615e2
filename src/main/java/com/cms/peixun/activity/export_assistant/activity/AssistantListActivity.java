/*
 * Shows two tabs of assistant relationships. Each tab has a main list filtered by a status picked
 * from a bottom popup, and a second paged list of other-platform entries filtered by a search
 * keyword. The fields tabIndex and currentIndex decide how the main list loads: tab 0 uses a GET
 * teacher-list request and tab 1 posts to the sales assistant list endpoint, and both rebuild the
 * adapter before setting the action buttons. The other-platform list pages with its own counter
 * and stop flag, which tab switches, searches and pull-down refreshes reset before fetching.
 */
package com.cms.peixun.activity.export_assistant.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.NoScrollListView;
import com.cms.common.widget.popup.ComplexPopup;
import com.cms.common.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.widget.pulltorefresh.PullToRefreshScrollView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.activity.export_assistant.adapter.AssistantAdapter;
import com.cms.peixun.activity.export_assistant.adapter.AssistantOthersAdapter;
import com.cms.peixun.bean.NamePair;
import com.cms.peixun.bean.export_assistant.TeacherAssistantModel;
import com.cms.peixun.bean.sales.SalesAssistantModel;
import com.cms.peixun.bean.user.UserBaseEntity;
import com.cms.peixun.modules.experts.activity.ExpertApplyActivity;
import com.cms.peixun.modules.experts.activity.ExpertDetailActivity;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AssistantListActivity extends BaseFragmentActivity implements View.OnClickListener{
    Context context = this;

    LinearLayout root_view;

    TextView tv_tab_my_assistant, tv_assistant_teacher, tv_bindCreateTap, btnTap, bindExpertsTap, tv_tabIndex_tip;
    TextView tv_others_tip;
    RelativeLayout rl_bindSwitchTap;
    NoScrollListView listviewAssistants, lv_others;
    TextView tv_status;
    TextView tv_noreuslt;
    AssistantAdapter assistantAdapter;
    AssistantOthersAdapter othersAdapter;
    PullToRefreshScrollView pullToRefreshScrollView;
    ComplexPopup mComplexPopup;
    SalesAssistantModel assistant;
    EditText et_search;


    /**
     * Tab selector: 0 picks the classify labels, the GET teacher-list load and the assistant
     * detail screen; 1 picks itemList, loadData and the expert detail screen.
     */
    int tabIndex = 0;
    /**
     * Index into classify or itemList. Both arrays have five entries, so any popup index 0–4 is
     * valid for either tab; this matters because switching tabs keeps currentIndex as it is.
     */
    int currentIndex = 0;
    String[] classify = new String[]{"现任助理","申请作为我助理的人","我邀请作为助理的人","我辞退的助理","辞职的助理"};
    String[] itemList = new String[]{"当前助理的老师","邀请我的","我申请的","我被辞退的","我辞职的"};
    /**
     * type follows currentIndex after a popup choice; loadData sends it and showButtons checks it.
     * page and size drive the main list, while pageIndex_O is the next page of the other-platform
     * list.
     */
    int type = 0, page = 1, size = 10, pageIndex_O = 1;
    /**
     * Set once the other-platform adapter holds at least the server's record count; while it is
     * true, getSalesAssistantList makes no request.
     */
    boolean noMore_0 = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export_assistant_list);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        getSalesAssistantList();
        if(tabIndex == 0) {
            _getAssistant();
        } else {
            loadData();
        }
    }

    private void initView(){
        root_view = (LinearLayout)findViewById(R.id.root_view);

        tv_tab_my_assistant = (TextView)findViewById(R.id.tv_tab_my_assistant);
        tv_assistant_teacher = (TextView)findViewById(R.id.tv_assistant_teacher);
        tv_tab_my_assistant.setOnClickListener(this);
        tv_assistant_teacher.setOnClickListener(this);
        tv_tabIndex_tip = (TextView)findViewById(R.id.tv_tabIndex_tip);

        tv_status = (TextView)findViewById(R.id.tv_status);
        // tabIndex is still 0 here, so the first classify label is shown.
        tv_status.setText(tabIndex == 0?classify[currentIndex]:itemList[currentIndex]);
        rl_bindSwitchTap = (RelativeLayout)findViewById(R.id.rl_bindSwitchTap);
        rl_bindSwitchTap.setOnClickListener(this);
        listviewAssistants = (NoScrollListView)findViewById(R.id.listviewAssistants);
        assistantAdapter = new AssistantAdapter(context);
        listviewAssistants.setAdapter(assistantAdapter);
        tv_noreuslt = (TextView)findViewById(R.id.tv_noreuslt);
        tv_bindCreateTap = (TextView)findViewById(R.id.tv_bindCreateTap);
        btnTap = (TextView)findViewById(R.id.btnTap);
        bindExpertsTap = (TextView)findViewById(R.id.bindExpertsTap);
        tv_bindCreateTap.setOnClickListener(this);
        btnTap.setOnClickListener(this);
        bindExpertsTap.setOnClickListener(this);
        // Reads the assistantAdapter field at click time, so it follows the adapter that each load
        // swaps in.
        listviewAssistants.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                bindDetailTap(assistantAdapter.getItem(i));
            }
        });

        et_search = (EditText)findViewById(R.id.et_search);
        et_search.setHint("请输入" + (tabIndex == 0?"助理":"老师") + "/平台关键字检索'");
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the keyboard search action counts. It restarts the other-platform list at
                // page 1 and clears the stop flag; the main list is not refiltered, because its
                // requests always send an empty keyword.
                if(i == EditorInfo.IME_ACTION_SEARCH) {
                    pageIndex_O = 1;
                    noMore_0 = false;
                    getSalesAssistantList();

                    hideSoftKeyboardInput();
                    return true;
                }
                return false;
            }
        });

        lv_others = (NoScrollListView)findViewById(R.id.lv_others);
        othersAdapter = new AssistantOthersAdapter(context);
        lv_others.setAdapter(othersAdapter);

        pullToRefreshScrollView = (PullToRefreshScrollView)findViewById(R.id.pullToRefreshScrollView);
        // BOTH mode: a pull down reloads both lists from their first page, and a pull up only
        // appends the next other-platform page.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                pageIndex_O = 1;
                noMore_0 = false;
                getSalesAssistantList();

                page = 1;
                if(tabIndex == 0){
                    _getAssistant();
                }else{
                    loadData();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // When noMore_0 is already true, this only closes the refresh indicator after 500
                // ms.
                getSalesAssistantList();
            }
        });

        tv_others_tip = (TextView)findViewById(R.id.tv_others_tip);
        tv_others_tip.setText(tabIndex == 0 ? "其他平台工作助理" : "其他平台助理的老师");
    }

    /**
     * Runs after onClick has set tabIndex. It recolours the tabs, swaps the tab-dependent texts
     * and reloads the main list with the status index kept from the previous tab. It then restarts
     * the other-platform list at page 1, because roleType in that request depends on the tab.
     */
    private void bindTabTap(){
        if(tabIndex == 0) {
            tv_tab_my_assistant.setTextColor(getColor(R.color.red));
            tv_assistant_teacher.setTextColor(getColor(R.color.tab_text_unselect));
        }else{
            tv_assistant_teacher.setTextColor(getColor(R.color.red));
            tv_tab_my_assistant.setTextColor(getColor(R.color.tab_text_unselect));
        }

        tv_tabIndex_tip.setText(tabIndex == 0?"本平台工作助理":"本平台助理的老师");

        tv_others_tip.setText(tabIndex == 0 ? "其他平台工作助理" : "其他平台助理的老师");

        et_search.setHint("请输入" + (tabIndex == 0?"助理":"老师") + "/平台关键字检索'");

        tv_status.setText(tabIndex == 0?classify[currentIndex]:itemList[currentIndex]);
        if(tabIndex == 0) {
            _getAssistant();
        } else {
            loadData();
        }

        pageIndex_O = 1;
        noMore_0 = false;
        getSalesAssistantList();
    }

    /**
     * Net effect: tab 0 shows only the create button. Tab 1 shows btnTap and bindExpertsTap only
     * when type is 0 and the main list has at least one row; for example, tab 1 with type 0 and an
     * empty list fails the outer test, so all three buttons are hidden.
     */
    private void showButtons(){
        if(tabIndex == 0 || (assistantAdapter.getCount() > 0 && type == 0)){
            if(tabIndex == 0){
                tv_bindCreateTap.setVisibility(View.VISIBLE);
                btnTap.setVisibility(View.GONE);
                bindExpertsTap.setVisibility(View.GONE);
            }else{
                tv_bindCreateTap.setVisibility(View.GONE);
                if(type == 0){
                    if(assistantAdapter.getCount() > 0 && type == 0){
                        btnTap.setVisibility(View.VISIBLE);
                    }else{
                        btnTap.setVisibility(View.GONE);
                    }
                    bindExpertsTap.setVisibility(View.VISIBLE);
                }else{
                    btnTap.setVisibility(View.GONE);
                    bindExpertsTap.setVisibility(View.GONE);
                }
            }
        }else{
            tv_bindCreateTap.setVisibility(View.GONE);
            btnTap.setVisibility(View.GONE);
            bindExpertsTap.setVisibility(View.GONE);
        }
    }

    /**
     * Each popup entry carries its array index, so a choice maps directly to currentIndex. The
     * extra cancel entry carries -1.
     */
    private void bindSwitchTap(){
        List<NamePair> list = new ArrayList<>();
        if(tabIndex == 0) {
            for (int i = 0; i < classify.length; i++) {
                list.add(new NamePair(classify[i], i));
            }
        }else{
            for(int i = 0;i < itemList.length;i++){
                list.add(new NamePair(itemList[i], i));
            }
        }
        list.add(new NamePair("取消", -1));

        mComplexPopup = ComplexPopup.create(context, list, new ComplexPopup.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                mComplexPopup.dismiss();
                // -1 is the cancel entry
                if(index == -1)
                    return;

                currentIndex = index;
                // Both indexes are needed: currentIndex feeds _getAssistant and the labels, while
                // type feeds loadData and showButtons.
                type = index;

                page = 1;
                tv_status.setText(tabIndex == 0?classify[currentIndex]:itemList[currentIndex]);

                if(tabIndex == 0) {
                    _getAssistant();
                } else {
                    loadData();
                }
            }
        })
                .setDimView(root_view)
                .apply();

        mComplexPopup.showAtLocation(root_view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Tab 1 main list, requested with roleType 2 and isother 0. A Result above 0 fills the list; 0
     * or below clears it and shows the no-result text. A parse error is only printed and leaves
     * the list as it was, while onFinish still ends the refresh.
     */
    private void loadData(){
        HashMap<String, String> map = new HashMap<>();
        map.put("pagesize", "" + size);
        map.put("pageIndex", "" + page);
        map.put("keyword", "");
        map.put("roleType", "2");
        map.put("type", "" + type);
        map.put("state", "0");
        map.put("isother", "0");

        new NetManager(context).post("", "/Sales/GetSalesAssistantListJson", map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try{
                    JSONObject obj = JSON.parseObject(response.body());
                    int code = obj.getInteger("Result");
                    if(code > 0){
                        // A fresh adapter replaces the old one so a reload does not append to the
                        // previous rows.
                        assistantAdapter = new AssistantAdapter(context);
                        listviewAssistants.setAdapter(assistantAdapter);

                        List<SalesAssistantModel> list = JSON.parseArray(obj.getJSONArray("PageData").toJSONString(),SalesAssistantModel.class);


                        analysisData(list);

                        tv_noreuslt.setVisibility(View.GONE);
                    }else{
                        assistantAdapter.clear();
                        assistantAdapter.notifyDataSetChanged();
                        tv_noreuslt.setVisibility(View.VISIBLE);
                    }

                    showButtons();
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();

                pullToRefreshScrollView.onRefreshComplete();
            }
        });
    }

    /**
     * The row travels to the next screen as a JSON string. Tab 0 adds the status index as
     * currentState, and tab 1 adds type, each with the matching label as title.
     */
    private void bindDetailTap(SalesAssistantModel assistant){
        if(tabIndex == 0) {
            Intent intent = new Intent();
            intent.setClass(context, AssistantDetailActivity.class);
            intent.putExtra("detail", JSON.toJSONString(assistant));
            intent.putExtra("currentState", currentIndex);
            intent.putExtra("title", classify[currentIndex]);
            startActivity(intent);
        }else{
            Intent intent = new Intent();
            intent.setClass(context, ExpertDetailActivity.class);
            intent.putExtra("expert", JSON.toJSONString(assistant));
            intent.putExtra("type", type);
            intent.putExtra("title", itemList[currentIndex]);
            startActivity(intent);
        }
    }

    /**
     * Tab 0 main list; the status index is sent as type. A non-negative code hands control to
     * count, which decides between filling and clearing the list. A negative code leaves the list
     * untouched, but the buttons are still refreshed.
     */
    private void _getAssistant(){
        HashMap<String, String> map = new HashMap<>();
        map.put("page", "" + page);
        map.put("size", "" + size);
        map.put("keyword", "");
        map.put("type", "" + currentIndex);
        map.put("state", "0");

        new NetManager(context).get("", "/api/sales/assistant/teacherlist", map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject obj = JSON.parseObject(response.body());
                    int code = obj.getInteger("code");

                    if (code >= 0) {
                        int count = obj.getInteger("count");
                        if (count > 0) {
                            assistantAdapter = new AssistantAdapter(context);
                            listviewAssistants.setAdapter(assistantAdapter);

                            // data holds the relationship rows and data2 the user records;
                            // analysisData joins them by user id.
                            List<SalesAssistantModel> list = JSON.parseArray(obj.getJSONArray("data").toJSONString(), SalesAssistantModel.class);
                            List<UserBaseEntity> users = JSON.parseArray(obj.getJSONArray("data2").toJSONString(), UserBaseEntity.class);

                            analysisData(list, users);

                            tv_noreuslt.setVisibility(View.GONE);
                        } else {
                            assistantAdapter.clear();
                            assistantAdapter.notifyDataSetChanged();
                            tv_noreuslt.setVisibility(View.VISIBLE);
                        }
                    }

                    showButtons();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();

                pullToRefreshScrollView.onRefreshComplete();
            }
        });
    }

    /**
     * Tab and index go to the adapter before the rows do, so rows are drawn for the current mode.
     * The assistant field ends up holding the last row.
     */
    private void analysisData(List<SalesAssistantModel> list){
        assistantAdapter.setTab(this.tabIndex);
        assistantAdapter.setCurrentIndex(this.currentIndex);

        List<SalesAssistantModel> rows = new ArrayList<>();
        for(int i = 0;i < list.size();i++){
            assistant = list.get(i);

            rows.add(assistant);
        }
        assistantAdapter.addAll(rows);
        assistantAdapter.notifyDataSetChanged();

        showButtons();
    }

    /**
     * Joins each model with the user whose UserId equals its AssistantUserId; if several users
     * match, the last one wins. For status 0 only the first model is added to the list.
     */
    private void analysisData(List<SalesAssistantModel> list,List<UserBaseEntity> users){
        assistantAdapter.setTab(this.tabIndex);
        assistantAdapter.setCurrentIndex(this.currentIndex);

        if(currentIndex == 0){
            if(list.size() >  0){
                assistant = list.get(0);
                UserBaseEntity user = null;
                for(int j = 0;j < users.size();j++){
                    if(users.get(j).UserId == assistant.AssistantUserId){
                        user = users.get(j);
                    }
                }

                if(user != null) {
                    assistant.realname = user.RealName;
                    assistant.sex = user.Sex;
                    if(TextUtils.isEmpty(user.Avatar))
                        user.Avatar = "/images/avatar/" + user.Sex +".png";
                    assistant.avatar = user.Avatar + ".60.png";
                }
            }
            assistantAdapter.add(assistant);
            assistantAdapter.notifyDataSetChanged();
        }else {
            // For the other statuses, every row is enriched the same way and the whole batch is
            // added at once.
            List<SalesAssistantModel> rows = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                assistant = list.get(i);
                UserBaseEntity user = null;
                for (int j = 0; j < users.size(); j++) {
                    if (users.get(j).UserId == assistant.AssistantUserId) {
                        user = users.get(j);
                    }
                }

                if (user != null) {
                    assistant.realname = user.RealName;
                    assistant.sex = user.Sex;
                    if(TextUtils.isEmpty(user.Avatar))
                        user.Avatar = "/images/avatar/" + user.Sex +".png";
                    assistant.avatar = user.Avatar + ".60.png";
                }

                rows.add(assistant);
            }
            assistantAdapter.addAll(rows);
            assistantAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends one page of other-platform entries. roleType is tabIndex + 1, so tab 0 sends 1 and
     * tab 1 sends 2, and the keyword comes from the search box.
     */
    private void getSalesAssistantList() {
        if (noMore_0) {
            // The stop-flag path sends no request, so the refresh indicator is closed from a
            // delayed runnable instead.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshScrollView.onRefreshComplete();
                }
            }, 500);
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("pageIndex", "" + pageIndex_O);
        map.put("pagesize", "" + 10);
        map.put("roleType", "" + (tabIndex + 1));
        map.put("type", "" + 0);
        map.put("state", "");
        map.put("keyword", et_search.getText().toString());
        map.put("isother", "1");

        new NetManager(context).post("", "/Sales/GetSalesAssistantListJson", map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject obj = JSONObject.parseObject(response.body());
                    int code = obj.getInteger("Result");
                    if (code >= 0) {
                        // Page 1 replaces the list; later pages append to it.
                        if (pageIndex_O == 1) {
                            othersAdapter.clear();
                            othersAdapter.notifyDataSetChanged();
                        }
                        int recordCount = obj.getInteger("recoedCount");
                        List<TeacherAssistantModel> tmp_list = JSON.parseArray(obj.getJSONArray("PageData").toJSONString(), TeacherAssistantModel.class);
                        othersAdapter.addAll(tmp_list);

                        othersAdapter.notifyDataSetChanged();
                        // Paging example with recoedCount 23: page 1 brings the count to 10, so
                        // pageIndex_O becomes 2. Page 2 brings it to 20, so pageIndex_O becomes 3.
                        // Page 3 brings it to 23, which sets noMore_0.
                        if (othersAdapter.getCount() >= recordCount) {
                            noMore_0 = true;
                        } else {
                            noMore_0 = false;
                            pageIndex_O++;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * The main list reloads in onResume when the user comes back from the create screen.
     */
    private void bindCreateTap(){
        Intent intent = new Intent();
        intent.setClass(context, AssistantCreateActivity.class);
        startActivity(intent);
    }

    /**
     * Reached from btnTap, which is only visible on tab 1 with status 0 and a non-empty list.
     */
    private void go2ExpertApplyActivity(){
        Intent intent = new Intent();
        intent.setClass(context, ExpertApplyActivity.class);
        startActivity(intent);
    }

    /**
     * The tab cases must set tabIndex before calling bindTabTap, which reads it for every label
     * and request.
     */
    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.tv_tab_my_assistant:// 本平台助理
                tabIndex = 0;
                bindTabTap();
                break;
            case R.id.tv_assistant_teacher:// 本平台助理的老师
                tabIndex = 1;
                bindTabTap();
                break;
            case R.id.tv_bindCreateTap:
                bindCreateTap();
                break;
            case R.id.rl_bindSwitchTap:// 选择不同类型的列表
                bindSwitchTap();
                break;
            case R.id.btnTap:
                go2ExpertApplyActivity();
                break;
        }
    }
}
