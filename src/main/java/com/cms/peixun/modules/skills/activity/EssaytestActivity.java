/*
 * Shows a searchable, paged list of learners' assessment results and opens a detail screen for the
 * row that is tapped. The boolean extra issetplanexam fixes the mode for the screen's whole
 * lifetime. True uses the plan gain-list endpoint with EssaytestListAdapter, and false uses the
 * course class-hour statistics endpoint with CourseLearnListAdapter. loadData sends each request
 * to the loader for that mode, which fetches one page of 10, fills in per-user profile fields from
 * a second array, appends the rows to the adapter and advances page. Pull-down and the keyboard
 * search action call resetParams before loadData, so the list restarts at page 1, while reaching
 * the last row only requests the next page until noMore is set.
 */
package com.cms.peixun.modules.skills.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.cms.common.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.ElectricityBaseUserInfoModel;
import com.cms.peixun.bean.plan.ElectricityPlanLearnCatalogModel;
import com.cms.peixun.bean.plan.ElectricityPlanUserGainModel;
import com.cms.peixun.bean.plan.PlanCourseLearnModel;
import com.cms.peixun.modules.skills.adapter.CourseLearnListAdapter;
import com.cms.peixun.modules.skills.adapter.EssaytestListAdapter;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EssaytestActivity extends BaseFragmentActivity implements View.OnClickListener
{
    Context context = this;
    PullToRefreshListView listView;
    /**
     * Only changes the title wording and is passed on to the detail screen; a value of 1 selects
     * the question-and-answer wording.
     */
    int type;
    int planId;
    int courseId;
    String coursename;
    List<ElectricityPlanUserGainModel> userList = new ArrayList<ElectricityPlanUserGainModel>();
    List<ElectricityBaseUserInfoModel> baseUserInfoList = new ArrayList<ElectricityBaseUserInfoModel>();
    List<PlanCourseLearnModel> learnList = new ArrayList<PlanCourseLearnModel>();
    /**
     * A 1-based page number sent to the server; it is incremented after each non-empty page is
     * appended and reset to 1 by resetParams.
     */
    int page = 1;
    /**
     * Set once the adapter holds at least the total the server reports; both loaders return early
     * while it is true, so scrolling to the end stops sending requests.
     */
    boolean noMore = false;
    EditText et_search;
    TextView tv_noreuslt;
    EssaytestListAdapter adapter;
    CourseLearnListAdapter adapterCourseLearn;
    TextView tv_title;
    /**
     * Read once from the intent and never changed. It selects the adapter, endpoint and row
     * conversion, so adapter is only created when it is true and adapterCourseLearn only when it
     * is false, and any code that touches either adapter must check this flag first.
     */
    boolean issetplanexam;
    /**
     * Used only as a query parameter of the gain-list request.
     */
    int planAnswer;
    int questionsettype;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skill_essaytest);
        // Missing extras fall back to 0 or false, so a launch without issetplanexam always takes
        // the course statistics path, with planId and courseId of 0 in its URL.
        type = this.getIntent().getIntExtra("type",0);
        issetplanexam = this.getIntent().getBooleanExtra("issetplanexam",false);
        planId = this.getIntent().getIntExtra("planId",0);
        planAnswer = this.getIntent().getIntExtra("planAnswer",0);
        courseId = this.getIntent().getIntExtra("courseId",0);
        coursename = this.getIntent().getStringExtra("coursename");
        questionsettype = this.getIntent().getIntExtra("questionsettype",0);
        // initView must run first, because initData binds an adapter to listView and loads data
        // that reads et_search, and initView assigns both.
        initView();
        initData();
    }

    private void initView()
    {
        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_noreuslt = (TextView)findViewById(R.id.tv_noreuslt);
        et_search = (EditText)findViewById(R.id.et_search);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean handled = false;
                // Only the keyboard's search action is consumed; other actions return false, so
                // the EditText keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    // The decor view can be null before the window is set up, so the keyboard is
                    // hidden only when a window token is available.
                    View view = getWindow().peekDecorView();
                    if (view != null)
                    {
                        InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    // Clearing first makes a new keyword start from page 1 instead of appending
                    // its results under the rows of the previous query.
                    resetParams();
                    loadData();
                    handled = true;
                }
                return handled;
            }
        });
        listView = (PullToRefreshListView)findViewById(R.id.listview);
        // Only pull-from-start is enabled, so the empty onPullUpToRefresh below never drives
        // paging; later pages come from the last-item-visible listener.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
        {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                resetParams();
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {

            }
        });

        // Fires each time the final row scrolls into view; loadData then appends the next page or,
        // once noMore is set, only ends the refresh indicator.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener()
        {
            @Override
            public void onLastItemVisible()
            {
                loadData();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent();
                List<ElectricityPlanLearnCatalogModel> list = new ArrayList<ElectricityPlanLearnCatalogModel>();
                if (issetplanexam)
                {
                    // The clicked position is one ahead of the adapter index, so position 1 maps
                    // to item 0, both here and in the course branch.
                    ElectricityPlanUserGainModel model = adapter.getItem(position-1);
                    intent.setClass(context, EssaytestDetailActivity.class);
                    list.add(userGainModelConvert2PlanLearnCatalogModel(model,intent));
                    intent.putExtra("list",JSON.toJSONString(list));
                }
                else
                {
                    intent.setClass(context, EssaytestDetailActivity.class);
                    PlanCourseLearnModel model = adapterCourseLearn.getItem(position - 1);
                    list.add(courseLearnModelConvert2PlanLearnCatalogModel(model, intent));
                    intent.putExtra("list", JSON.toJSONString(list));
                    // Only the course path forwards AnswerGrade; in plan mode the detail screen
                    // gets no such extra.
                    intent.putExtra("AnswerGrade",model.AnswerGrade);
                }
                // These extras are the same in both modes, so the detail screen receives the same
                // context whichever list the row came from.
                intent.putExtra("isInfo",true);
                intent.putExtra("type",type);
                intent.putExtra("planId",planId);
                intent.putExtra("courseId",courseId);
                intent.putExtra("coursename", coursename);
                intent.putExtra("questionsettype", questionsettype);
                intent.putExtra("issetplanexam", issetplanexam);
                startActivity(intent);
            }
        });

    }

    /**
     * Maps a course class-hour row to the catalog shape that the detail screen parses from the
     * JSON list extra. As a side effect it writes the learner's name and id into the given intent,
     * so it must be called on the intent that is later started.
     */
    private ElectricityPlanLearnCatalogModel courseLearnModelConvert2PlanLearnCatalogModel(PlanCourseLearnModel model,Intent intent)
    {
        ElectricityPlanLearnCatalogModel planLearnCatalogModel = new ElectricityPlanLearnCatalogModel();
        planLearnCatalogModel.judgequestionnumber = model.JudgeQuestionNumber;
        planLearnCatalogModel.multiplequestionnumber = model.MultipleQuestionNumber;
        planLearnCatalogModel.singlequestionnumber = model.SingleQuestionNumber;
        planLearnCatalogModel.setjudgequestionnumber = model.SetJudgeQuestionNumber;
        planLearnCatalogModel.judgequestionweight = model.JudgeQuestionWeight;
        planLearnCatalogModel.setmultiplequestionnumber = model.SetMultipleQuestionNumber;
        planLearnCatalogModel.setsinglequestionnumber = model.SetSingleQuestionNumber;
        planLearnCatalogModel.singlequestionweight = model.SingleQuestionWeight;
        planLearnCatalogModel.multiplequestionweight = model.MultipleQuestionWeight;
        // Each per-question score is the weight times 100 divided by the configured question
        // count; for a weight of 30 and 10 set questions that is 30 * 100.0 / 10 = 300.0. Because
        // 100.0 makes the division floating point, a set count of zero gives Infinity, or NaN if
        // the weight is also zero, instead of throwing.
        planLearnCatalogModel.singlescore = model.SingleQuestionWeight * 100.0 / model.SetSingleQuestionNumber;
        planLearnCatalogModel.multiplescore = model.MultipleQuestionWeight * 100.0 / model.SetMultipleQuestionNumber;
        planLearnCatalogModel.judgescore = model.JudgeQuestionWeight * 100.0 / model.SetJudgeQuestionNumber;
        // A course row carries no total, so the sum is fixed at zero here.
        planLearnCatalogModel.sumnumber = 0;

        intent.putExtra("username", model.RealName);
        intent.putExtra("userid",model.UserId);
        return planLearnCatalogModel;
    }

    /**
     * The same mapping for a plan gain row, reading the plan-level question counts and the SetPlan
     * weights; it also writes the learner's name and id into the intent.
     */
    private ElectricityPlanLearnCatalogModel userGainModelConvert2PlanLearnCatalogModel(ElectricityPlanUserGainModel model,Intent intent)
    {
        ElectricityPlanLearnCatalogModel planLearnCatalogModel = new ElectricityPlanLearnCatalogModel();
        planLearnCatalogModel.judgequestionnumber = model.PlanJudgeQuestionNumber;
        planLearnCatalogModel.multiplequestionnumber = model.PlanMultipleQuestionNumber;
        planLearnCatalogModel.singlequestionnumber = model.PlanSingleQuestionNumber;
        planLearnCatalogModel.setjudgequestionnumber = model.SetPlanJudgeQuestionNumber;
        planLearnCatalogModel.judgequestionweight = model.SetPlanJudgeQuestionWeight;
        planLearnCatalogModel.setmultiplequestionnumber = model.SetPlanMultipleQuestionNumber;
        planLearnCatalogModel.setsinglequestionnumber = model.SetPlanSingleQuestionNumber;
        planLearnCatalogModel.singlequestionweight = model.SetPlanSingleQuestionWeight;
        planLearnCatalogModel.multiplequestionweight = model.SetPlanMultipleQuestionWeight;
        planLearnCatalogModel.singlescore = model.SetPlanSingleQuestionWeight * 100.0 / model.SetPlanSingleQuestionNumber;
        planLearnCatalogModel.multiplescore = model.SetPlanMultipleQuestionWeight * 100.0 / model.SetPlanMultipleQuestionNumber;
        planLearnCatalogModel.judgescore = model.SetPlanJudgeQuestionWeight * 100.0 / model.SetPlanJudgeQuestionNumber;
        // Unlike the course path, the learner's plan answer score becomes the sum.
        planLearnCatalogModel.sumnumber = model.PlanAnswerScore;

        intent.putExtra("username", model.RealName);
        intent.putExtra("userid", model.UserId);
        return planLearnCatalogModel;
    }



    /**
     * Builds the title from coursename plus a suffix chosen by mode and type, binds the one
     * adapter this mode uses, then loads the first page. If the coursename extra is absent, string
     * concatenation shows "null" before the suffix.
     */
    private void initData()
    {
        if (issetplanexam)
        {
            tv_title.setText(coursename+"考核统计");
            adapter = new EssaytestListAdapter(context, userList);
            listView.setAdapter(adapter);
        }
        else
        {
            if (type == 1)
                tv_title.setText(coursename+"问答题考核统计");
            else
                tv_title.setText(coursename+"课时考核统计");
            adapterCourseLearn = new CourseLearnListAdapter(context,learnList);
            listView.setAdapter(adapterCourseLearn);
        }
        this.loadData();
    }

    private void loadData()
    {
        if (issetplanexam)
        {
            loadgainlist();
        }
        else
        {
            _getStatisticsList();
        }
    }

    /**
     * Must run before a fresh load; without clearing, page 1 would be appended after the old rows,
     * and the check of adapter size against the server total would count stale rows.
     */
    private void resetParams()
    {
        page = 1;
        noMore = false;
        if (issetplanexam)
        {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        else
        {
            adapterCourseLearn.clear();
            adapterCourseLearn.notifyDataSetChanged();
        }
    }

    /**
     * Fetches one page of the plan's gain list; on success it fills in profile data for each row
     * and appends the rows, and onFinish stops the refresh indicator whether or not the page
     * arrived.
     */
    private void loadgainlist()
    {
        // Ending the refresh here keeps a pull or scroll that arrives after the last page from
        // leaving the spinner running.
        if (noMore)
        {
            listView.onRefreshComplete();
            return;
        }
        String url = "/api/electricity/plan/" + planId + "/gainlist";
        Map<String, String> params = new HashMap<String, String>();
        // The page size is sent as "size" here but as "pagesize" in the statistics request; both
        // ask for 10 rows.
        params.put("page",""+page);
        params.put("size", "10");
        // The search text is read when the request is built, so an empty box sends an empty
        // keyword.
        params.put("keyword",et_search.getText().toString());
        params.put("planAnswer", planAnswer+"");
        new NetManager(context).get("", url, params, new StringCallback()
        {
            @Override
            public void onSuccess(Response<String> response)
            {
                try
                {
                    JSONObject object = JSON.parseObject(response.body());
                    // A code of zero or less, or a count of zero, shows the no-result text but
                    // leaves any rows already in the adapter in place.
                    if (object.getInteger("code") > 0)
                    {
                        int count = object.getInteger("count");
                        if (count > 0)
                        {
                            // userList is replaced by this page's rows only; rows build up across
                            // pages only through adapter.addAll below.
                            userList = JSON.parseArray(object.getJSONArray("data").toJSONString(), ElectricityPlanUserGainModel.class);
                            //人员信息
                            baseUserInfoList = JSON.parseArray(object.getJSONArray("data2").toJSONString(), ElectricityBaseUserInfoModel.class);
                            for (int i = 0; i < userList.size(); i++)
                            {
                                ElectricityPlanUserGainModel planUserGainModel = userList.get(i);//被修改的元素
                                for (int j = 0; j < baseUserInfoList.size(); j++)
                                {
                                    // Every data2 entry is compared with every row, so if a UserId
                                    // appears twice the last matching entry wins, and a row with
                                    // no match keeps its Avatar, RealName and Sex as parsed.
                                    if (planUserGainModel.UserId == baseUserInfoList.get(j).UserId)
                                    {
                                        planUserGainModel.Avatar = baseUserInfoList.get(j).Avatar;
                                        planUserGainModel.RealName = baseUserInfoList.get(j).RealName;
                                        planUserGainModel.Sex = baseUserInfoList.get(j).Sex;
                                    }
                                }
                            }
                            adapter.addAll(userList);
                            adapter.notifyDataSetChanged();
                            page++;
                            // The stop condition uses the server count, not page arithmetic: with
                            // a count of 25, pages of 10, 10 and 5 bring the adapter to 25, and
                            // the third load sets noMore.
                            if (adapter.getCount() >= count)
                                noMore = true;
                            tv_noreuslt.setVisibility(View.GONE);
                        }
                        else
                            tv_noreuslt.setVisibility(View.VISIBLE);
                    }
                    else
                        tv_noreuslt.setVisibility(View.VISIBLE);
                }
                catch (Exception ex)
                {
                    // A parse or missing-field error is only printed, so nothing is appended, page
                    // does not advance, and the next scroll to the end requests the same page
                    // again.
                    ex.printStackTrace();
                }
            }
            // Runs after both success and failure, so the pull-to-refresh indicator is always
            // cleared.
            @Override
            public void onFinish()
            {
                super.onFinish();
                listView.onRefreshComplete();
            }
        });

    }

    /**
     * Follows the same paging flow for the course class-hour statistics, building the URL from
     * both planId and courseId and appending to adapterCourseLearn.
     */
    private void _getStatisticsList()
    {
        if (noMore)
        {
            listView.onRefreshComplete();
            return;
        }
        String url = "/api/electricity/plan/" + planId+"/course/"+courseId+"/user/classhour/statistics";
        Map<String, String> params = new HashMap<String, String>();
        params.put("pagesize", "10");
        params.put("page",""+page);
        params.put("keyword",et_search.getText().toString());
        new NetManager(context).get("", url, params, new StringCallback()
        {
            @Override
            public void onSuccess(Response<String> response)
            {
                JSONObject object = JSON.parseObject(response.body());
                // getIntValue returns 0 when count is absent, so such a response falls into the
                // no-result branch.
                int count = object.getIntValue("count");
                if (object.getInteger("code") > 0)
                {
                    if (count > 0)
                    {
                        // As in the gain loader, learnList holds just this page's rows.
                        learnList = JSON.parseArray(object.getJSONArray("data").toJSONString(), PlanCourseLearnModel.class);
                        //人员信息
                        baseUserInfoList = JSON.parseArray(object.getJSONArray("data2").toJSONString(), ElectricityBaseUserInfoModel.class);
                        for (int i = 0; i < learnList.size(); i++)
                        {
                            PlanCourseLearnModel returnBeanUserModel = learnList.get(i);//被修改的元素
                            for (int j = 0; j < baseUserInfoList.size(); j++)
                            {
                                if (returnBeanUserModel.UserId == baseUserInfoList.get(j).UserId)
                                {
                                    // The profile avatar is copied into this row type's Avator
                                    // field; the rest of the fill-in matches the gain loader, with
                                    // the last matching entry winning.
                                    returnBeanUserModel.Avator = baseUserInfoList.get(j).Avatar;
                                    returnBeanUserModel.RealName = baseUserInfoList.get(j).RealName;
                                    returnBeanUserModel.Sex = baseUserInfoList.get(j).Sex;
                                }
                            }
                        }
                        adapterCourseLearn.addAll(learnList);
                        adapterCourseLearn.notifyDataSetChanged();
                        page++;
                        // noMore again compares the adapter size with the server total; for
                        // example, a count of 12 sets it after the second page, which holds 2
                        // rows.
                        if (adapterCourseLearn.getCount() >= count)
                            noMore = true;
                        tv_noreuslt.setVisibility(View.GONE);
                    }
                    else
                        tv_noreuslt.setVisibility(View.VISIBLE);
                }
                else
                    tv_noreuslt.setVisibility(View.VISIBLE);
            }
            // Clears the indicator after every request outcome, including a callback that throws
            // during parsing.
            @Override
            public void onFinish()
            {
                super.onFinish();
                listView.onRefreshComplete();
            }
        });
    }


    @Override
    public void onClick(View v)
    {
        int id = v.getId();
    }
}
