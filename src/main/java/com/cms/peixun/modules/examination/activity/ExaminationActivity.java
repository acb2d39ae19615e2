/*
 * Shows a paged, pull-to-refresh list of the user's exams or practice sets and sends a tapped item
 * to answering, reviewing, or a face-verified exam flow. onCreate reads the mode flags, initView
 * builds the two tab rows and both adapters, and getList hands off to getExamList or getTestList.
 * Those two loaders share the page, noMore, state and testType fields, and each clears its adapter
 * when page is 1. A tap on a topic item (testType 3) goes through bindExamItemTap, which may query
 * the face-verification service through _faceStatus before getExamInfo loads the exam and shows
 * the answer dialog. Camera permission results come back as MyHandler messages 100 and 101.
 */
package com.cms.peixun.modules.examination.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.PermissionUtils;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.examination.ElectricityExamInfoModel;
import com.cms.peixun.bean.examination.ElectricityExamUserEntity;
import com.cms.peixun.bean.examination.ElectricityExamUserModel;
import com.cms.peixun.bean.examination.MyExamEntity;
import com.cms.peixun.bean.json.Power;
import com.cms.peixun.modules.examination.adapter.ExamListAdapter;
import com.cms.peixun.modules.examination.adapter.MyExamListAdapter;
import com.cms.peixun.modules.face.activity.AuthSetActivity;
import com.cms.peixun.modules.skills.activity.QuestionActivity;
import com.cms.peixun.modules.skills.activity.QuestionAnswerActivity;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.TitleBarView;
import com.cms.peixun.widget.dialogfragment.DialogAlertDialog;
import com.cms.peixun.widget.dialogfragment.DialogExamAnswerBox;
import com.cms.peixun.widget.dialogfragment.DialogRollCall2Exam;
import com.google.android.material.tabs.TabLayout;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.List;

public class ExaminationActivity extends BaseFragmentActivity{

    /**
     * The activity itself, kept under a shorter name. It is used for intents, NetManager requests,
     * adapters and Power role checks.
     */
    Context context = this;
    PullToRefreshListView pullToRefreshListView;
    TitleBarView titleBarView;
    ExamListAdapter examListAdapter;
    MyExamListAdapter testAdapter;
    TabLayout tabLayout;
    TabLayout tabLayout_exam;

    TextView tv_noreuslt;

    /**
     * Chooses the loader and the adapter for the whole screen. When true, getExamList fills
     * examListAdapter and row taps are handled. When false, getTestList fills testAdapter and the
     * row tap listener does nothing.
     */
    boolean isExam = false;       //考试、练习
    /**
     * Filled in by every successful _faceStatus reply, which stores the raw status number.
     * bindExamItemTap treats only the value 1 as verified.
     */
    int authCode = 0;  //-1：未通过，0：未认证，1：已认证，2：认证中
    /**
     * Text label that matches authCode and is passed with it to AuthSetActivity. It stays empty
     * until a status reply arrives, and it becomes empty for any status outside -1 to 2.
     */
    String authStatus = "";

    /**
     * Set in initView from the role (admins are forced to false). getExamInfo then overwrites it
     * according to whether the tapped item's user appears in the exam's user list, and that value
     * is what DialogExamAnswerBox receives.
     */
    boolean isStudent = false;  //是否是学员
    /**
     * Changes the tab labels and the title, is sent as the istest request parameter
     * ("true"/"false"), and is passed to both adapters and to QuestionActivity.
     */
    boolean isTest = false;     //是否是练习


    /**
     * Created when the activity is constructed, so it is bound to that thread's looper. Camera
     * permission results posted from PermissionUtils are therefore handled there, and the dialogs
     * are shown from there.
     */
    MyHandler handler = new MyHandler();
    /**
     * Holds the face roll-call dialog that MyHandler builds when the camera permission is granted.
     */
    DialogRollCall2Exam dialogRollCall2Exam;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_examination);

        // Both flags default to false when the extras are absent. A bare intent therefore shows
        // the 考试 title but loads through getTestList into testAdapter.
        isExam = getIntent().getBooleanExtra("isExam", false);
        isTest = getIntent().getBooleanExtra("isTest", false);

        // Must run before getList. The loaders use pullToRefreshListView, both adapters and
        // tv_noreuslt, and initView assigns them all.
        initView();

        getList();

        // Fetches the face-verification status up front without acting on it, so a later tap on an
        // exam that needs verification can go straight on when authCode already shows verified.
        _faceStatus(false, null);
    }

    /**
     * The single entry point for loading, used by onCreate, by both refresh directions and by both
     * tab listeners. It does not reset paging: callers set page to 1 and clear noMore first when
     * they want a fresh first page.
     */
    private void getList(){
        if(isExam){
            getExamList();
        }else{
            getTestList();
        }
    }

    //初始化组件
    private void initView(){
        titleBarView = (TitleBarView) findViewById(R.id.title_bar);
        // The admin check runs after the student check, so an account that is both is treated as a
        // non-student.
        isStudent = Power.isStudent(context);
        if (Power.isAdmin(context)) {
            isStudent = false;
        }
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout_exam = (TabLayout) findViewById(R.id.tabLayout_exam);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);


        // Both branches build the category tab row. Practice mode hides the state row outright. In
        // exam mode the row is hidden by showExamTabLayoutView until the topic tab is selected.
        if(isTest){
            titleBarView.setTitle("练习");
            tabLayout.setVisibility(View.VISIBLE);
            // The tab listener is attached after the four tabs are added, so the first tab's
            // initial selection does not start a load here. The first page comes from the getList
            // call in onCreate.
            showTabLayoutView();
            tabLayout_exam.setVisibility(View.GONE);

        }else{
            //考试
            showTabLayoutView();
            titleBarView.setTitle("考试");
            tabLayout.setVisibility(View.VISIBLE);
        }

        showExamTabLayoutView();

        tv_noreuslt = (TextView) findViewById(R.id.tv_noreuslt);
        // testType is still 0 (its field initializer) when both adapters are built. Later category
        // changes reach them through setTestType in the loaders. The adapter calls this listener
        // with a question type: topic items go to the face-checked exam path, and other items go
        // to a question screen.
        examListAdapter = new ExamListAdapter(context, isTest, testType, new ExamListAdapter.OnGo2QuestionListener() {
            @Override
            public void onItemClick(final int type, final MyExamEntity exam) {

                if(testType == 3){
                    bindExamItemTap(exam);
                }else{
                    // An item with QCount of zero opens QuestionActivity directly. Any other count
                    // first shows a dialog with the item's AnswerScore, giving a choice between a
                    // new attempt and viewing the details.
                    if (exam.QCount == 0)
                    {
                        //去做题
                        Intent intent = new Intent();
                        intent.setClass(context, QuestionActivity.class);
                        intent.putExtra("makeQuestionType", type);
                        intent.putExtra("catalogId", exam.CatalogId);
                        intent.putExtra("planId", exam.PlanId);
                        intent.putExtra("courseid", exam.CourseId);
                        intent.putExtra("isTest", isTest);
                        startActivity(intent);
                    }
                    else{
                        // The submit callback starts a new attempt in QuestionActivity and passes
                        // isTest along. The cancel callback opens QuestionAnswerActivity with the
                        // same ids but without the isTest extra.
                        DialogAlertDialog.getInstance("提示", "本课程问答题考核得分为： " + exam.AnswerScore, "重考", "查看详情", new DialogAlertDialog.OnSubmitClickListener() {
                            @Override
                            public void onSubmitClick() {
                                Intent intent = new Intent();
                                intent.setClass(context, QuestionActivity.class);
                                intent.putExtra("makeQuestionType", type);
                                intent.putExtra("catalogId", exam.CatalogId);
                                intent.putExtra("planId", exam.PlanId);
                                intent.putExtra("courseid", exam.CourseId);
                                intent.putExtra("isTest", isTest);
                                startActivity(intent);
                            }
                        }, new DialogAlertDialog.OnCancleClickListener() {
                            @Override
                            public void onCancleClick() {

                                Intent intent = new Intent();
                                intent.setClass(context, QuestionAnswerActivity.class);
                                intent.putExtra("makeQuestionType", type);
                                intent.putExtra("catalogId", exam.CatalogId);
                                intent.putExtra("planId", exam.PlanId);
                                intent.putExtra("courseid", exam.CourseId);
                                startActivity(intent);

                            }
                        }).show(getSupportFragmentManager(), "");
                    }
                }
            }
        });


        // Only one adapter is attached at a time. Each loader re-attaches its own adapter whenever
        // it loads page 1.
        testAdapter = new MyExamListAdapter(context, isTest , testType);
        if (isExam)
            pullToRefreshListView.setAdapter(examListAdapter);
        else
            pullToRefreshListView.setAdapter(testAdapter);


        // BOTH turns on pull-down and pull-up gestures, which map to the two callbacks below.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down resets paging. The loader then takes its page-1 branch, clears the
                // adapter and replaces the list instead of appending.
                page = 1;
                noMore = false;
                getList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up keeps the current page, which the last successful load advanced. It
                // therefore appends the next page, or, once noMore is set, only closes the spinner
                // after the delay.
                getList();
            }
        });
        // Row taps act only in exam mode. Topic rows go through the face-verification check, and
        // all other categories go through bindPlanTap.
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(isExam){

                    if(testType == 3){
                        // The list position is shifted down by one before the adapter is read, so
                        // list position 1 maps to adapter item 0.
                        bindExamItemTap(examListAdapter.getItem(position-1));
                    }else{
                        bindPlanTap(examListAdapter.getItem(position-1));
                    }

                }
            }
        });


    }

    /**
     * Each tab's tag (0 to 3) becomes testType when the tab is selected, and that value picks the
     * endpoint in the loaders. removeAllTabs runs first so the row never holds leftover tabs
     * before the four are added.
     */
    private void showTabLayoutView(){
        tabLayout.removeAllTabs();
        tabLayout.addTab(tabLayout.newTab().setText("培训班" + (isTest ? "练习" : "考试")).setTag(0));
        tabLayout.addTab(tabLayout.newTab().setText("课程" + (isTest ? "练习" : "考试")).setTag(1));
        tabLayout.addTab(tabLayout.newTab().setText("小节" + (isTest ? "练习" : "考试")).setTag(2));
        tabLayout.addTab(tabLayout.newTab().setText("专题" + (isTest ? "练习" : "考试")).setTag(3));
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Every tab in this row was given an Integer tag, so the unboxing cast holds for
                // any tab selected here.
                testType = (int) tab.getTag();
                // The state filter row is shown only for the topic tab outside practice mode. The
                // state value is sent only in the topic branch of the loaders.
                if (isTest) {
                    tabLayout_exam.setVisibility(View.GONE);
                }else{
                    if(testType == 0){
                        tabLayout_exam.setVisibility(View.GONE);
                    }else if(testType == 1){
                        tabLayout_exam.setVisibility(View.GONE);
                    }else if(testType == 2){
                        tabLayout_exam.setVisibility(View.GONE);
                    }else if(testType == 3){
                        tabLayout_exam.setVisibility(View.VISIBLE);
                    }
                }
                // A category change resets paging so that the next load replaces the list with the
                // first page of the new category.
                page = 1;
                noMore = false;
                getList();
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
     * Builds the exam-state filter row. Its tags (0 to 3, plus 4 for admins only) become the state
     * field, which topic requests send as both fast and state. The row starts hidden and is shown
     * only by the category listener.
     */
    private void showExamTabLayoutView(){
        tabLayout_exam.setVisibility(View.GONE);
        tabLayout_exam.removeAllTabs();
        tabLayout_exam.addTab(tabLayout_exam.newTab().setText("全部考试").setTag(0));
        tabLayout_exam.addTab(tabLayout_exam.newTab().setText("进行中的").setTag(1));
        tabLayout_exam.addTab(tabLayout_exam.newTab().setText("未开始").setTag(2));
        tabLayout_exam.addTab(tabLayout_exam.newTab().setText("已结束").setTag(3));
        if (Power.isAdmin(context)) {
            tabLayout_exam.addTab(tabLayout_exam.newTab().setText("创建中").setTag(4));
        }
        tabLayout_exam.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout_exam.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The chosen state persists when the user switches category, and it is reused the
                // next time the topic tab is loaded.
                state = (int) tab.getTag();
                noMore = false;
                page = 1;
                getList();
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
     * Read by both loaders to choose the endpoint and by both tap paths to choose between the exam
     * flow and the question screens. bindPlanTap also maps it to a makeQuestionType value.
     */
    int testType = 0;    //0:培训班，1：课程，2：小节，3：专题

    /**
     * Loads one page of ten practice items into testAdapter. Worked example with a server count of
     * 25: page 1 leaves 10 items (10 < 25, so page becomes 2), page 2 leaves 20 (page becomes 3),
     * page 3 leaves 25 (25 >= 25, so noMore is set). The next pull-up then only closes the
     * spinner.
     */
    private void getTestList(){
        if (noMore) {
            // With nothing left to fetch, no request is made. The refresh indicator is closed
            // after a 500 ms delay instead.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshListView.onRefreshComplete();
                }
            }, 500);
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("page", page + "");
        params.put("size", "10");
        params.put("istest", isTest+"");
        String api = "/api/electricity/myexam/plan/list";
        // The endpoint follows the category. Course and section lists add grouptype 1. The topic
        // list uses the user exam list and sends the state filter under both the fast and state
        // keys.
        switch (testType) {
            case 0:
                //培训班
                api = "/api/electricity/myexam/plan/list";
                break;
            case 1:
                //课程
                params.put("grouptype", "1");
                api = "/api/electricity/myexam/course/list";
                break;
            case 2:
                //小节
                params.put("grouptype", "1");
                api = "/api/electricity/myexam/catalog/list";
                break;
            case 3:
                //暂且是考试
                boolean Istudent = isStudent;
                api = "/api/electricity/exam/user/examlist";
                params.put("fast", state + "");
                params.put("state", state + "");
                break;

            default:
                break;
        }
        new NetManager(context).get("", api, params, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                try {
                    com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSON
                            .parseObject(response.body());
                    int code = json.getInteger("code");
                    // The clear happens before the response code is checked, so a failed first
                    // page still leaves an empty list. Re-attaching testAdapter also replaces
                    // examListAdapter if that one was on the list.
                    if (page == 1) {
                        testAdapter.clear();
                        testAdapter.notifyDataSetChanged();
                        pullToRefreshListView.setAdapter(testAdapter);
                    }

                    // Only a positive code is treated as success here. getExamList also accepts a
                    // code of 0.
                    if (code > 0) {
                        int count = json.getInteger("count");
                        String data = json.getJSONArray("data").toJSONString();
                        List<MyExamEntity> list = com.alibaba.fastjson.JSON
                                .parseArray(data, MyExamEntity.class);

                        testAdapter.setTestType(testType);
                        testAdapter.addAll(list);
                        testAdapter.notifyDataSetChanged();
                        // Paging ends when the adapter's total item count reaches the server's
                        // count. It does not depend on the size of the page just received.
                        if (testAdapter.getCount() >= count) {
                            noMore = true;
                        } else {
                            page = page + 1;
                        }

                        // Whether the no-result label shows depends on the server count, not on
                        // how many rows were parsed.
                        if(count>0){
                            tv_noreuslt.setVisibility(View.GONE);
                        }else{
                            tv_noreuslt.setVisibility(View.VISIBLE);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                pullToRefreshListView.onRefreshComplete();
            }
        });
    }

    /**
     * Asks the face service for the user's verification status. When ispush is false, the reply
     * only updates authCode and authStatus. When ispush is true, status 1 continues to getExamInfo
     * for the item, and any other status shows the verification prompt. A negative code leaves the
     * cached status unchanged and does nothing.
     */
    private void _faceStatus(boolean ispush, final MyExamEntity item){
        new NetManager(context).faceGet("", "/face/api/face/person/status", new HashMap<String, String>(), new StringCallback() {
            @Override
            public void onSuccess(Response<String> stringResponse) {
                try {
                    JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(stringResponse.body());
                    if(jsonObject.getInteger("code") < 0){

                    }else{
                        int status = jsonObject.getInteger("status");
                        String statusText = "";
                        if(status == -1)
                            statusText = "未通过";
                        else if(status == 0)
                            statusText = "未认证";
                        else if(status == 1)
                            statusText = "已认证";
                        else if(status == 2)
                            statusText = "认证中";
                        // The raw status is stored even outside -1 to 2. For such a value
                        // statusText stays empty, and bindExamItemTap still treats it as
                        // unverified.
                        authCode = status;
                        authStatus = statusText;

                        if(ispush){
                            if(authCode == 1){
                                getExamInfo(item);
                            }else{
                                gotoAuth();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
            }
        });
    }

    /**
     * The most recently loaded exam, shared with gotoAnswer and MyHandler. Every successful
     * getExamInfo reply replaces it, so later steps act on the last exam that was loaded.
     */
    ElectricityExamInfoModel examInfo = null;
    /**
     * Loads one exam's details. The response keys hold the exam model (data), the exam's user list
     * (data2) and the current user's answer record (data4). Example: if the item's UserId is in
     * data2, isStudent becomes true and data4's AnswerState and AnswerScore are copied into
     * examInfo. Otherwise isStudent becomes false and the answer fields stay as parsed. The answer
     * dialog is then shown.
     */
    private void getExamInfo(final MyExamEntity item){
        String api = "/api/electricity/exam/"+item.examid+"/info";
        new NetManager(context).get("", api, new HashMap<String, String>(), new StringCallback() {
            @Override
            public void onSuccess(Response<String> stringResponse) {
                try {
                    JSONObject json = com.alibaba.fastjson.JSON
                            .parseObject(stringResponse.body());
                    int code = json.getInteger("code");
                    if (code > 0) {
                        examInfo = com.alibaba.fastjson.JSON
                                .parseObject(json.getJSONObject("data").toJSONString(), ElectricityExamInfoModel.class);
                        //学员
                        List<ElectricityExamUserModel> examUserList = com.alibaba.fastjson.JSON
                                .parseArray(json.getJSONArray("data2").toJSONString(), ElectricityExamUserModel.class);
                        ElectricityExamUserModel model = null;
                        if (examUserList != null && examUserList.size() > 0) {
                            // The loop does not stop at the first match, so with duplicate user
                            // ids the last matching entry is kept.
                            for (int i = 0; i < examUserList.size(); i++) {
                                if(item.UserId == examUserList.get(i).UserId)
                                {
                                    model = examUserList.get(i);
                                }
                            }
                        }
                        if (model != null) {
                            // This overwrites the role computed in initView for the rest of the
                            // activity's life, based only on the exam that was last opened.
                            isStudent = true;
                        } else {
                            isStudent = false;
                        }
                        if (isStudent) {
                            if(json.getJSONObject("data4") != null){
                                ElectricityExamUserEntity examUserEntity = com.alibaba.fastjson.JSON
                                        .parseObject(json.getJSONObject("data4").toJSONString(), ElectricityExamUserEntity.class);
                                if (examInfo != null) {
                                    examInfo.answerState = (examUserEntity != null ? examUserEntity.AnswerState : 0);
                                    examInfo.answerScore = (examUserEntity != null ? examUserEntity.AnswerScore : 0);
                                }

                            }else{
                                examInfo.answerState = 0;
                                examInfo.answerScore = 0;
                            }

                        }

                        if(examInfo!=null){
                            // The dialog has three actions. The answer action checks the camera
                            // first when the exam requires face verification. The other two open
                            // the answer review screen and the statistics screen.
                            DialogExamAnswerBox.getInstance(examInfo, isStudent, new DialogExamAnswerBox.OnItemClickListener() {
                                @Override
                                public void onbindAnswerTap() {
                                    // For exams with IsSetAuth, the camera permission result is
                                    // posted to the handler: 100 opens the roll-call dialog, which
                                    // leads to gotoAnswer, and 101 asks the user to grant the
                                    // permission. Other exams go straight to the paper.
                                    if(examInfo.IsSetAuth){
                                        PermissionUtils.checkCamera(context, new PermissionUtils.CheckPermissionFinishListener() {
                                            @Override
                                            public void onFinish(boolean success) {
                                                if(success)
                                                    handler.sendEmptyMessage(100);
                                                else
                                                    handler.sendEmptyMessage(101);
                                            }
                                        });
                                    }else{
                                        gotoAnswer();
                                    }
                                }

                                @Override
                                public void onbindSeeAnswerTap() {
                                    Intent intent = new Intent();
                                    intent.setClass(context, SeeExamPaperActivity.class);
                                    intent.putExtra("examid", examInfo.ExamId);
                                    startActivity(intent);
                                }

                                @Override
                                public void onbindSeeTap() {
                                    Intent intent = new Intent();
                                    intent.setClass(context, ExamStatisticsActivity.class);
                                    // Only the statistics screen receives the issetauth flag. The
                                    // review screen gets just the exam id.
                                    intent.putExtra("issetauth", examInfo.IsSetAuth);
                                    intent.putExtra("examid", examInfo.ExamId);
                                    startActivity(intent);
                                }
                            }).show(getSupportFragmentManager(), "");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads examInfo, so it works only after a successful getExamInfo. It passes the exam, bank
     * and paper ids that ExamPaperActivity is started with.
     */
    private void gotoAnswer(){
        Intent intent = new Intent();
        intent.setClass(context, ExamPaperActivity.class);
        intent.putExtra("examid", examInfo.ExamId);
        intent.putExtra("bankid", examInfo.BankId);
        intent.putExtra("paperid", examInfo.PaperId);
        startActivity(intent);
    }

    /**
     * Shows the message that face verification is required. Confirming opens AuthSetActivity with
     * the cached authCode and authStatus, and cancelling closes the prompt without further action.
     */
    private void gotoAuth(){
        DialogAlertDialog.getInstance("提示", "该考试需要人脸识别点名，请先进行实名认证！",
                new DialogAlertDialog.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick() {
                        Intent intent = new Intent();
                        intent.setClass(context, AuthSetActivity.class);
                        intent.putExtra("authCode", authCode);
                        intent.putExtra("authStatus", authStatus);
                        startActivity(intent);
                    }
                },
                new DialogAlertDialog.OnCancleClickListener() {
                    @Override
                    public void onCancleClick() {
                    }
                }).show(getSupportFragmentManager(), "");
    }

    private void bindExamItemTap(final MyExamEntity item) {
        //查询是否已认证
        boolean flag = (item.IsSetAuth && authCode == 1) || !item.IsSetAuth;
        if (flag) {
            getExamInfo(item);
        } else {
            // Not verified yet: the status is fetched again, and the reply opens the exam or the
            // verification prompt.
            _faceStatus(true, item);
        }
    }

    /**
     * Maps the category to the makeQuestionType sent to the question screens: class 0 gives 3,
     * course 1 gives 2, section 2 gives 1, and any other value keeps the default 1. Practice mode
     * always opens a new attempt. Exam mode follows the same QCount rule as the adapter listener.
     */
    private void bindPlanTap(final MyExamEntity item) {
        int type = 1;
        switch (testType) {
            case 0:
                type = 3;
                break;
            case 1:
                //课程
                type = 2;
                break;
            case 2:
                //小节
                type = 1;
                break;
        }
        if (isTest) {
            Intent intent = new Intent();
            intent.setClass(context, QuestionActivity.class);
            intent.putExtra("makeQuestionType", type);
            intent.putExtra("catalogId", item.CatalogId);
            intent.putExtra("planId", item.PlanId);
            intent.putExtra("courseid", item.CourseId);
            intent.putExtra("isTest", isTest);
            startActivity(intent);
        } else if (item.QCount == 0) {
            //去做题
            Intent intent = new Intent();
            intent.setClass(context, QuestionActivity.class);
            intent.putExtra("makeQuestionType", type);
            intent.putExtra("catalogId", item.CatalogId);
            intent.putExtra("planId", item.PlanId);
            intent.putExtra("courseid", item.CourseId);
            intent.putExtra("isTest", isTest);
            startActivity(intent);
        } else {
            // type is reassigned in the switch, so the listeners below cannot capture it. Java
            // requires an effectively final local for anonymous classes, hence this copy.
            final int finalType = type;
            DialogAlertDialog.getInstance("提示", "本课程问答题考核得分为： " + item.AnswerScore, "重考", "查看详情", new DialogAlertDialog.OnSubmitClickListener() {
                @Override
                public void onSubmitClick() {
                    Intent intent = new Intent();
                    intent.setClass(context, QuestionActivity.class);
                    intent.putExtra("makeQuestionType", finalType);
                    intent.putExtra("catalogId", item.CatalogId);
                    intent.putExtra("planId", item.PlanId);
                    intent.putExtra("courseid", item.CourseId);
                    intent.putExtra("isTest", isTest);
                    startActivity(intent);
                }
            }, new DialogAlertDialog.OnCancleClickListener() {
                @Override
                public void onCancleClick() {

                    Intent intent = new Intent();
                    intent.setClass(context, QuestionAnswerActivity.class);
                    intent.putExtra("makeQuestionType", finalType);
                    intent.putExtra("catalogId", item.CatalogId);
                    intent.putExtra("planId", item.PlanId);
                    intent.putExtra("courseid", item.CourseId);
                    startActivity(intent);

                }
            }).show(getSupportFragmentManager(), "");
        }
    }

    /**
     * The next page to request. It starts at 1 and is advanced only by a successful load that
     * leaves items still to fetch.
     */
    int page = 1;
    /**
     * The exam-state filter from the state tab row, sent only with topic requests.
     */
    int state = 0;
    /**
     * Set once the adapter holds the server's full count. It is cleared by pull-down and by both
     * tab listeners.
     */
    boolean noMore = false;

    /**
     * Loads one page of ten items into examListAdapter, using the same category-to-endpoint
     * mapping and the same paging fields as getTestList.
     */
    private void getExamList(){
        if (noMore) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshListView.onRefreshComplete();
                }
            }, 500);
            return;
        }

        boolean isAdmin = Power.isAdmin(context);
        String api = "";
        boolean Istudent = isStudent;
        // Picks a starting endpoint by role. The category switch below then sets the endpoint for
        // each testType from 0 to 3.
        if (!isAdmin)

            api = "/api/electricity/exam/user/examlist";
        else

            api = "/api/electricity/exam/list";

        HashMap<String, String> params = new HashMap<>();
        params.put("page", page + "");
        params.put("size", "10");
        params.put("istest", isTest + "");

        switch (testType) {
            case 0:
                //培训班
                api = "/api/electricity/myexam/plan/list";
                break;
            case 1:
                //课程
                params.put("grouptype", "1");
                api = "/api/electricity/myexam/course/list";
                break;
            case 2:
                //小节
                params.put("grouptype", "1");
                api = "/api/electricity/myexam/catalog/list";
                break;
            case 3:
                //暂且是考试
                params.put("fast", state + "");
                params.put("state", state + "");
                api = "/api/electricity/exam/user/examlist";
                break;

            default:
                break;
        }
        new NetManager(context).get("", api, params, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                try {
                    com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSON
                            .parseObject(response.body());
                    int code = json.getInteger("code");

                    if (page == 1) {
                        examListAdapter.clear();
                        examListAdapter.notifyDataSetChanged();
                        pullToRefreshListView.setAdapter(examListAdapter);
                    }

                    // A code of 0 is treated as success here. A count of 0 shows the no-result
                    // label and leaves page and noMore unchanged, so a later pull-up asks for page
                    // 1 again.
                    if (code >= 0) {
                        int count = json.getInteger("count");

                        if (count > 0) {
                            String data = json.getJSONArray("data").toJSONString();
                            List<MyExamEntity> list = com.alibaba.fastjson.JSON
                                    .parseArray(data, MyExamEntity.class);
                            examListAdapter.setTestType(testType);
                            examListAdapter.addAll(list);
                            examListAdapter.notifyDataSetChanged();
                            tv_noreuslt.setVisibility(View.GONE);
                            // Example with a count of 12: the first page leaves 10 items and page
                            // becomes 2. The second page adds the remaining 2, which reaches 12
                            // and sets noMore.
                            if (examListAdapter.getCount() >= count) {
                                noMore = true;

                            } else {
                                page = page + 1;
                            }
                        }else{
                            tv_noreuslt.setVisibility(View.VISIBLE);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                pullToRefreshListView.onRefreshComplete();
            }
        });
    }

    /**
     * Receives the camera permission result posted from the answer dialog. Message 100 opens the
     * face roll-call dialog for the current exam, and 101 shows a prompt to enable camera access.
     * Any other message is ignored.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 100){
                try {
                    // Uses examInfo from the getExamInfo reply that opened the answer dialog. Only
                    // a submit from the roll-call dialog continues to the exam paper through
                    // gotoAnswer. The other callbacks do nothing.
                    dialogRollCall2Exam = DialogRollCall2Exam.getInstance(examInfo.ExamId,
                            new DialogRollCall2Exam.OnSubmitClickListener() {
                                @Override
                                public void onSubmitClick() {
                                    gotoAnswer();
                                }
                            }, new DialogRollCall2Exam.OnCancleClickListener() {
                                @Override
                                public void onCancleClick() {
                                }
                            }, new DialogRollCall2Exam.OnAutomaticCloseListener() {
                                @Override
                                public void onCloseListener() {
                                }
                            }, new DialogRollCall2Exam.OnCameraInitListener() {
                                @Override
                                public void init(int frist) {
                                }
                            });
                    // Any exception while building or showing the roll-call dialog is caught and
                    // printed, so the screen stays on the list.
                    dialogRollCall2Exam.show(getSupportFragmentManager(), "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if(msg.what == 101){
                // Only a notice is shown here. The dialog's submit callback does not retry the
                // permission check or open the exam.
                DialogAlertDialog.getInstance("提示", "请打开手机的相机使用权限", new DialogAlertDialog.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick() {
                    }
                }).show(getSupportFragmentManager(), "");
            }
        }
    }
}
