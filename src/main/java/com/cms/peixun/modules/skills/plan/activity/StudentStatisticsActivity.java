/*
 * Shows a paged, filterable list of each student's assessment results for one training plan, and
 * opens a detail screen for the student that is tapped. On creation it reads the plan settings
 * from the launching intent and builds the views. It then asks the server to recalculate the
 * plan's results, and loads the first page only once that call reports a positive code. Every load
 * goes through loadgainlist, which reads the shared page, noMore and four where-filter fields. The
 * keyword box, the pull gestures, the filter chips and the advanced search result each reset or
 * advance that state and then call loadgainlist.
 */
package com.cms.peixun.modules.skills.plan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.MainProgressDialog;
import com.cms.common.widget.WrapLayout;
import com.cms.common.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.ElectricityBaseUserInfoModel;
import com.cms.peixun.bean.plan.ElectricityPlanUserGainModel;
import com.cms.peixun.common.Util;
import com.cms.peixun.modules.skills.plan.adapter.StudentStatisticsListAdapter;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.TitleBarView;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudentStatisticsActivity extends BaseFragmentActivity implements View.OnClickListener {

    Context context = this;
    TitleBarView titleBarView;
    TextView tv_noreuslt;
    PullToRefreshListView pullToRefreshListView;
    /**
     * Rows shown by the adapter; the adapter is built over this list in initView, and resetList
     * clears it before a fresh search.
     */
    List<ElectricityPlanUserGainModel> userList = new ArrayList<ElectricityPlanUserGainModel>();
    /**
     * Profile records returned alongside each page; they are matched to rows by UserId to fill in
     * avatar, name and sex.
     */
    List<ElectricityBaseUserInfoModel> baseUserInfoList = new ArrayList<ElectricityBaseUserInfoModel>();
    StudentStatisticsListAdapter adapter;
    private MainProgressDialog LoadingDialog;
    EditText et_search;
    TextView tv_search_adv;
    WrapLayout wraplayout_search;
    /**
     * Labels of the active advanced filters, kept in the same order as the chips in
     * wraplayout_search, so a chip's position indexes this list.
     */
    List<String> searchConditionList = new ArrayList<String>();

    /**
     * Plan whose results are recalculated and listed; it comes from the "planid" extra and is 0 if
     * that extra is absent.
     */
    int planId;

    /**
     * Set once the adapter holds at least the server's total count; it stops further requests
     * until a reset or a pull-down.
     */
    boolean noMore;

    /**
     * Filter expressions from the advanced search screen, each an optional operator followed by a
     * value, sent as query parameters; an empty string means no filter on that column.
     */
    String whereTotalClassRate = "";
    String whereTotalClassTime = "";
    String whereAskAnswerScore = "";
    String whereTotalPlanExam = "";

    /**
     * Next page to request; it starts at 1 and is advanced after each non-empty page.
     */
    int page = 1;
    int pageSize = 10;

    boolean istianjinplan;

    /**
     * These flags are only passed on to the detail screen, except issetplanexam, which also
     * decides whether per-question scores are computed and whether the row is sent as JSON.
     */
    int videoonhook;

    int videostartface;

    int issetplanexam;

    int isopensign = 0;

    int needtrainingaudits = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skill_plan_student_statistics);

        planId = getIntent().getIntExtra("planid", 0);
        issetplanexam = getIntent().getIntExtra("issetplanexam", 0);

        istianjinplan = getIntent().getBooleanExtra("istianjinplan", false);
        videoonhook = getIntent().getIntExtra("videoonhook", 0);
        videostartface = getIntent().getIntExtra("videostartface", 0);
        isopensign = getIntent().getIntExtra("isopensign", 0);
        needtrainingaudits = getIntent().getIntExtra("needtrainingaudits", 0);

        // The views must exist before planResult runs, because it shows LoadingDialog and its
        // callback calls loadgainlist, which reads et_search and the adapter.
        initView();

        planResult();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code used by go2SearchAdv; a cancelled search returns no RESULT_OK,
        // so the current filters are left unchanged.
        if(resultCode == RESULT_OK && requestCode == 100 && data!=null){

            ///高级搜索后，先把曾经的搜索条件清空；然后重新添加搜索条件
            clearSearchConditionList();
            wraplayout_search.removeAllViews();

            // All four values are replaced, so a filter left blank on the search screen clears the
            // one set before.
            this.whereTotalClassRate  = data.getStringExtra("whereTotalClassRate");
            this.whereTotalClassTime  = data.getStringExtra("whereTotalClassTime");
            this.whereAskAnswerScore  = data.getStringExtra("whereAskAnswerScore");
            this.whereTotalPlanExam   = data.getStringExtra("whereTotalPlanExam");

            if(!TextUtils.isEmpty(this.whereTotalClassRate)){
                // Each label begins with a fixed column name, which clearCondition later matches
                // to find the filter a removed chip belongs to; for example ">=80" becomes
                // "到课率>=80%".
                this.searchConditionList.add("到课率"+this.whereTotalClassRate+"%");
            }
            if(!TextUtils.isEmpty(this.whereTotalClassTime)){
                this.searchConditionList.add("有效课时"+this.whereTotalClassTime);
            }
            if(!TextUtils.isEmpty(this.whereAskAnswerScore)){
                this.searchConditionList.add("课程考试得分"+this.whereAskAnswerScore);
            }
            if(!TextUtils.isEmpty(this.whereTotalPlanExam)){
                this.searchConditionList.add("培训计划得分"+this.whereTotalPlanExam);
            }

            // With no conditions the chip area stays empty, since it was cleared above.
            if(this.searchConditionList.size()>0){
                this.wraplayout_search.setData(this.searchConditionList, this, 15, 10, 10, 10, 10, 10, 10, 10, 10);
            }
            // The filters changed, so paging restarts from page 1 before reloading.
            resetList();
            loadgainlist();
        }
    }

    private void clearSearchConditionList() {
        if(this.searchConditionList!=null) {
            this.searchConditionList.clear();
        }
    }

    private void initView() {
        titleBarView = (TitleBarView) findViewById(R.id.title_bar);

        titleBarView.setTitle("PX"+ Util.getFormatId(""+planId)+"培训过程考核统计");

        wraplayout_search = (WrapLayout) findViewById(R.id.wraplayout_search);
        wraplayout_search.showDelIcon(true);
        wraplayout_search.setMarkClickListener(new WrapLayout.MarkClickListener() {

            @Override
            public void clickMark(int position) {
                try {
                    // The label is read before removal so that clearCondition can tell which
                    // filter to blank.
                    String conditionDescr = searchConditionList.get(position);

                    clearCondition(conditionDescr);

                    searchConditionList.remove(position);
                    wraplayout_search.removeAllViews();
                    // All chips are rebuilt so their positions again match the list indices.
                    wraplayout_search.setData(searchConditionList, context, 15, 10, 10, 10, 10, 10, 10, 10, 10);
                    resetList();
                    loadgainlist();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });


        tv_noreuslt = (TextView) findViewById(R.id.tv_noreuslt);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        adapter = new StudentStatisticsListAdapter(context,userList);
        adapter.setTJ(istianjinplan);
        pullToRefreshListView.setAdapter(adapter);

        // 设置PullToRefresh的模式
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // 设置列表项的点击事件监听器
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // One is subtracted because the pull-to-refresh list puts a row ahead of the
                // adapter's items, so position 1 is adapter item 0.
                ElectricityPlanUserGainModel mode = adapter.getItem(position-1);
                go2StatisticsDetailActivity(mode);
            }
        });

        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts from the first page; loadgainlist clears the adapter when
                // page is 1, so the results replace the list instead of being appended.
                page=1;
                noMore = false;
                loadgainlist();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up fetches the next page; if noMore is set, it only closes the pull
                // indicator.
                loadgainlist();

            }
        });

        LoadingDialog = new MainProgressDialog(this);

        tv_search_adv = (TextView) findViewById(R.id.tv_search_adv);
        tv_search_adv.setOnClickListener(this);

        et_search = (EditText) findViewById(R.id.et_search);

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    // loadgainlist reads the keyword from et_search, and only the search key
                    // action starts a new query; typing alone does not.
                    final View view = getWindow().peekDecorView();//为了隐藏软键盘
                    if (view != null) {
                        InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }

                    // 清空列表数据
                    // 加载列表数据

                    resetList();
                    loadgainlist();
                    handled = true;
                }
                return handled;
            }
        });

    }

    private void go2StatisticsDetailActivity(ElectricityPlanUserGainModel mode) {
        Intent intent = new Intent();
        intent.setClass(context, StatisticsDetailActivity.class);

        // The face and on-hook video settings are sent only for this kind of plan.
        if(istianjinplan) {
            intent.putExtra("istianjinplan", istianjinplan);
            intent.putExtra("videostartface",videostartface);
            intent.putExtra("videoonhook",videoonhook);
        }
        intent.putExtra("userId", mode.UserId);
        intent.putExtra("planId", mode.PlanId);
        intent.putExtra("realname", mode.RealName);
        intent.putExtra("issetplanexam", issetplanexam);
        intent.putExtra("isopensign", isopensign);
        intent.putExtra("needtrainingaudits",needtrainingaudits);
        // The plan-level score and question counts are copied into the generic fields of the
        // tapped row before it is serialised; this also changes the model held by the adapter.
        if(issetplanexam==1) {
            mode.answerscore = istianjinplan?mode.CompulsoryScore:mode.PlanAnswerScore;
            mode.singlequestionnumber = mode.PlanSingleQuestionNumber;
            mode.multiplequestionnumber = mode.PlanMultipleQuestionNumber;
            mode.judgequestionnumber = mode.PlanJudgeQuestionNumber;

            intent.putExtra("userPlaninfo", JSON.toJSONString(mode));
        }
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tv_search_adv){
            go2SearchAdv();
        }
    }

    /**
     * Matches the column name inside a chip label built in onActivityResult and blanks that one
     * filter; a label that matches none leaves all filters unchanged.
     */
    private void clearCondition(String conditionDescr) {
        if(conditionDescr.contains("到课率")){
            this.whereTotalClassRate = "";
        }else if(conditionDescr.contains("有效课时")){
            this.whereTotalClassTime = "";
        }else if(conditionDescr.contains("课程考试得分")){
            this.whereAskAnswerScore = "";
        }else if(conditionDescr.contains("培训计划得分")){
            this.whereTotalPlanExam = "";
        }
    }

    /**
     * Asks the server to recalculate the plan's results while a progress dialog is shown; the list
     * is loaded only when the reply's code is positive, otherwise it stays empty until the user
     * refreshes.
     */
    private void planResult() {
        LoadingDialog.setMsg("核算中...");
        LoadingDialog.show();
        String realurl = "/api/electricity/plan/result/"+planId+"/calc";
        Map<String,String> params = new HashMap<>();
        NetManager netManager = new NetManager(context);
        netManager.get("", realurl, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject obj = JSON.parseObject(response.body());
                int result_code = obj.getInteger("code");
                // Only a positive code counts as success here, the same rule that loadgainlist
                // uses.
                if (result_code > 0) {
                    loadgainlist();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after both success and failure, so the dialog is dismissed either
                // way.
                LoadingDialog.dismiss();
            }
        });

    }

    /**
     * Returns paging to the first page and empties both lists and the adapter, so the next load
     * starts fresh.
     */
    private void resetList() {
        page = 1;
        userList.clear();
        baseUserInfoList.clear();
        adapter.clear();
        adapter.notifyDataSetChanged();
        noMore = false;
    }

    /**
     * Requests the current page with the keyword and all four filters, merges each row with its
     * profile data, appends the rows to the adapter and advances the page; on a non-positive code
     * or a zero count it shows the no-result text.
     */
    private void loadgainlist() {
        if(noMore){

            // No request is made here; the pull indicator is closed after a delay so it does not
            // keep spinning.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshListView.onRefreshComplete();
                }
            }, 1500);
            return;
        }
        String realurl = "/api/electricity/plan/"+planId+"/gainlist";

        Map<String,String> params = new HashMap<>();

        params.put("page", ""+page);
        params.put("size", ""+pageSize);

        // An empty keyword is still sent, as an empty parameter.
        params.put("keyword", et_search.getText().toString());
        params.put("planAnswer", "1");
        params.put("whereTotalClassRate",""+whereTotalClassRate);
        params.put("whereTotalClassTime",""+whereTotalClassTime);
        params.put("whereAskAnswerScore",""+whereAskAnswerScore);
        params.put("whereTotalPlanExam",""+whereTotalPlanExam);

        NetManager netManager = new NetManager(context);
        netManager.get("", realurl, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject obj = JSON.parseObject(response.body());
                int result_code = obj.getInteger("code");
                if (result_code > 0) {
                    // The first page replaces what is shown instead of being added to it.
                    if(page==1) {
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                    }

                    int count = obj.getInteger("count");
                    if(count>0) {
                        // Both lists are replaced with this page's data only; earlier pages stay
                        // in the adapter.
                        userList = JSON.parseArray(obj.getJSONArray("data").toJSONString(), ElectricityPlanUserGainModel.class);
                        baseUserInfoList = JSON.parseArray(obj.getJSONArray("data2").toJSONString(), ElectricityBaseUserInfoModel.class);

                        for (int i = 0; i < userList.size(); i++) {
                            ElectricityPlanUserGainModel plantuser = userList.get(i);

                            // Rows whose UserId has no match keep the name and avatar values they
                            // came with.
                            for (int j = 0; j < baseUserInfoList.size(); j++) {
                                if (plantuser.UserId == baseUserInfoList.get(j).UserId) {
                                    plantuser.Avatar = baseUserInfoList.get(j).Avatar;
                                    plantuser.RealName = baseUserInfoList.get(j).RealName;
                                    plantuser.Sex = baseUserInfoList.get(j).Sex;

                                    // The per-question value is weight times 100 divided by the
                                    // question count; for example, a single-choice weight of 20
                                    // over 8 questions gives 2000 / 8 = 250. A zero weight or
                                    // count leaves the score at 0 and avoids dividing by zero.
                                    if (issetplanexam==1) {
                                        plantuser.singlescore = 0;
                                        plantuser.multiplescore = 0;
                                        plantuser.judgescore = 0;

                                        if (plantuser.SetPlanSingleQuestionWeight > 0 && plantuser.SetPlanSingleQuestionNumber > 0) {
                                            plantuser.singlescore = (plantuser.SetPlanSingleQuestionWeight * 100) / plantuser.SetPlanSingleQuestionNumber;
                                        }


                                        if (plantuser.SetPlanMultipleQuestionWeight > 0 && plantuser.SetPlanMultipleQuestionNumber > 0) {
                                            plantuser.multiplescore = (plantuser.SetPlanMultipleQuestionWeight * 100) / plantuser.SetPlanMultipleQuestionNumber;
                                        }

                                        if (plantuser.SetPlanJudgeQuestionWeight > 0 && plantuser.SetPlanJudgeQuestionNumber > 0) {
                                            plantuser.judgescore = (plantuser.SetPlanJudgeQuestionWeight * 100) / plantuser.SetPlanJudgeQuestionNumber;
                                        }

                                    }
                                }
                            }
                        }

                        adapter.addAll(userList);
                        adapter.notifyDataSetChanged();

                        // For example, with count 25 and pageSize 10, the adapter holds 25 rows
                        // after the third page, so noMore is set and page stands at 4.
                        page++;
                        if (adapter.getCount() >= count) {
                            noMore = true;
                        }

                        tv_noreuslt.setVisibility(View.GONE);

                    }else{
                        tv_noreuslt.setVisibility(View.VISIBLE);
                    }

                } else {
                    tv_noreuslt.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // This runs for every outcome, so the pull indicator always closes.
                pullToRefreshListView.onRefreshComplete();
            }
        });

    }

    /**
     * The result comes back in onActivityResult under request code 100.
     */
    private void go2SearchAdv() {
        Intent intent = new Intent();
        intent.setClass(context, StudentStatisticsSearchAdvActivity.class);
        startActivityForResult(intent, 100);
    }
}
