/*
 * Loads a question paper from the server, shows one page per question in a ViewPager, runs an
 * optional countdown and hands the answers back for scoring. onCreate copies the intent extras
 * into fields, and _getquestionList then builds a QuestionFragment for each question; each
 * fragment's selection listener writes the changed entity back into both that fragment and
 * questionList. A java.util.Timer calls countDown once a second on its own thread, which posts
 * either the formatted remaining time or a timeout message to MyHandler so that views change on
 * the main thread. Handing in always goes through answer, which gathers one answer per question
 * and passes it to submitAnswer to POST and show the score; a timeout hands in without asking.
 */
package com.cms.peixun.modules.skills.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.MainProgressDialog;
import com.cms.common.widget.QuestionPopwindow;
import com.cms.common.widget.fragmentdialog.DialogAlertDialog;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.plan.ElectricityPlanQuestionBankEntity;
import com.cms.peixun.bean.plan.ElectricityPlanQuestionResultModel;
import com.cms.peixun.bean.plan.question.PlanAnswerQuestionModel;
import com.cms.peixun.bean.plan.question.PlanHandExaminationPaperModel;
import com.cms.peixun.common.Util;
import com.cms.peixun.modules.skills.adapter.question.FragmentQuestionAdapter;
import com.cms.peixun.modules.skills.fragment.question.QuestionFragment;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.DialogUtils;
import com.cms.peixun.widget.TitleBarView;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class QuestionActivity extends BaseFragmentActivity implements View.OnClickListener {
    ViewPager viewPager;
    Context context = this;
    final String Tag = "QuestionActivity";
    TextView tv_datika;
    TitleBarView title_bar;
    FragmentQuestionAdapter adapter;
    /**
     * Filled from the response's data array in server order; the fragments in questions are built
     * from it in the same order, so page position i and list index i refer to the same question.
     */
    List<ElectricityPlanQuestionBankEntity> questionList = new ArrayList<>();//试题
    int courseid = 0, catalogId = 0, planId = 0;
    int length = 0;
    /**
     * Page currently shown. Pressing next on the last page pushes it to questions.size(), one past
     * the last page, which is what triggers handing in.
     */
    int selectIndex = 0;
    boolean isShow = false;
    boolean isHelpShow = false;//提示框显示
    RelativeLayout root_view, rl_timeout, rl_tip;
    boolean noAnswer = false;//答案未输入
    double questionWeight = 0;//题型分数
    int backNum = 1;//关闭页面的页面数
    int makeQuestionType = 1;
    String submittext = "下一题";
    boolean isTest = false;
    /**
     * Holds only QuestionFragment instances and is cast to that type everywhere it is read.
     */
    List<Fragment> questions = new ArrayList<>();
    MainProgressDialog progressDialog;
    ElectricityPlanQuestionResultModel questionInfo;
    Button btn_next_question;
    Timer timeoutTimer;
    TimerTask timeoutTask;
    /**
     * totalSec is the time limit in seconds, 0 meaning no limit or time already used up;
     * currentSec counts the ticks already shown, so the remaining time is their difference.
     */
    int totalSec = 0, currentSec = 0;
    TextView tv_time;
    /**
     * Created while the activity is being constructed on the main thread, so it binds to the main
     * looper and its messages run where views may be touched.
     */
    QuestionActivity.MyHandler handler = new QuestionActivity.MyHandler(context);
    private final int Message_changeTimeoutView = 1000;
    private final int Message_hindTimeoutView = 1001;
    boolean isSpecial;//是否为专项考试
    int bankid, paperid, examid;//题库、试卷、考试id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skill_question);
        // Each extra falls back to 0 or false when absent, so makeQuestionType becomes 0 instead
        // of its field default of 1 if the caller omits it.
        isTest = getIntent().getBooleanExtra("isTest", false);
        catalogId = getIntent().getIntExtra("catalogId", 0);
        planId = getIntent().getIntExtra("planId", 0);
        courseid = getIntent().getIntExtra("courseid", 0);
        length = getIntent().getIntExtra("length", 0);
        makeQuestionType = getIntent().getIntExtra("makeQuestionType", 0);
        backNum = getIntent().getIntExtra("backNum", 0);
        questionWeight = getIntent().getDoubleExtra("questionWeight", 0);
        isSpecial = getIntent().getBooleanExtra("isSpecial", false);
        examid = getIntent().getIntExtra("examid", 0);
        bankid = getIntent().getIntExtra("bankid", 0);
        paperid = getIntent().getIntExtra("paperid", 0);
        initView();
        _getquestionList();
    }

    private void initView() {
        // Dims the window to 0.6 while the rl_tip overlay is shown; tapping the overlay in onClick
        // restores full opacity and hides it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.6f;
        getWindow().setAttributes(lp);
        rl_tip = findViewById(R.id.rl_tip);
        rl_tip.setOnClickListener(this);
        root_view = findViewById(R.id.root_view);
        title_bar = findViewById(R.id.title_bar);
        if (isTest)
            title_bar.setTitle("练习");
        viewPager = findViewById(R.id.view_pager);
        tv_datika = findViewById(R.id.tv_datika);
        btn_next_question = findViewById(R.id.btn_next_question);
        tv_datika.setOnClickListener(this);
        btn_next_question.setOnClickListener(this);
        progressDialog = new MainProgressDialog(context);
        rl_timeout = findViewById(R.id.rl_timeout);
        tv_time = findViewById(R.id.tv_time);
    }

    /**
     * =========================================接口检索=========================================
     * */
    //课程试题
    private void _getquestionList(){
        // A special exam draws a random paper from its exam, bank and paper ids; any other paper
        // comes from the plan and course.
        String url;
        if (isSpecial){
            url = "/api/electricity/exam/"+examid+"/bank/"+bankid+"/paper/"+paperid+"/random";
        }
        else{
            url = "/api/electricity/plan/"+planId+"/course/"+courseid+"/question/examinationpaper";
        }
        HashMap<String,String> params = new HashMap<>();
        //专项考试只需传isTest
        if (isSpecial){
            params.put("isTest",""+isTest);
        }
        else {
            params.put("catalogId", "" + catalogId);
            params.put("makeQuestionType", "" + makeQuestionType);
            params.put("isTest", "" + isTest);
        }
        progressDialog.setMsg("正在加载");
        progressDialog.show();
        new NetManager(context).get("", url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    // The body carries paper settings, including AnswerLimitTime, under data5 and
                    // the questions under data. If either key is absent, fastjson returns null,
                    // the toJSONString call throws, and the catch below shows the data-error
                    // toast.
                    JSONObject json = JSON.parseObject(response.body());
                    questionInfo = JSON.parseObject(json.getJSONObject("data5").toJSONString(),
                            ElectricityPlanQuestionResultModel.class);
                    questionList = JSON.parseArray(json.getJSONArray("data").toJSONString(), ElectricityPlanQuestionBankEntity.class);
                    if (questionList != null && questionList.size() > 0) {
                        for (int i = 0; i < questionList.size(); i++) {
                            ElectricityPlanQuestionBankEntity entity = questionList.get(i);
                            // Clears every answer and option flag, so each page starts unanswered
                            // whatever the server sent.
                            entity.selectanswer = "";
                            entity.selectoption = "";
                            entity.multiselectanswer = "";
                            entity.answer = false;
                            entity.option1check = false;
                            entity.option2check = false;
                            entity.option3check = false;
                            entity.option4check = false;
                            // For example an AnswerLimitTime of 30 gives 1800 seconds. This runs
                            // once per question, but startTimeoutTimer creates a timer only when
                            // none exists, so the countdown is scheduled once; a limit of 0 hides
                            // the timer view instead.
                            totalSec = questionInfo.AnswerLimitTime * 60;
                            showTimeoutView();
                            // The paper settings and the entity travel to the fragment as JSON
                            // strings, together with its position, the question count, the title
                            // and the practice flag.
                            QuestionFragment fragment = QuestionFragment.newInstance(entity.QuestionType,
                                    i, questionList.size(), entity.Title, isTest,
                                    JSON.toJSONString(questionInfo), JSON.toJSONString(entity));
                            // Matches by QuestionId, not by position, and stops at the first match
                            // in each list, so the answer card, the adapter and answer all see the
                            // same updated entity.
                            fragment.setOnQuestionSelectListener(new QuestionFragment.OnQuestionSelectListener() {
                                @Override
                                public void onSelectListener(ElectricityPlanQuestionBankEntity selectQuestion) {
                                    try {
                                        for (int i = 0; i < questions.size(); i++) {
                                            if (((QuestionFragment) questions.get(i)).getQuestion() != null &&
                                                    ((QuestionFragment) questions.get(i)).getQuestion().QuestionId == selectQuestion.QuestionId) {
                                                ((QuestionFragment) questions.get(i)).setQuestion(selectQuestion);
                                                break;
                                            }
                                        }
                                        for (int j = 0; j < questionList.size(); j++) {
                                            if (questionList.get(j).QuestionId == selectQuestion.QuestionId) {
                                                questionList.set(j, selectQuestion);
                                                break;
                                            }
                                        }
                                        adapter.notifyDataSetChanged();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            questions.add(fragment);
                        }
                        adapter = new FragmentQuestionAdapter(getSupportFragmentManager(), questions);
                        // Keeps selectIndex and the button label in step when the user swipes
                        // instead of pressing the button.
                        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
                            @Override
                            public void onPageSelected(int position) {
                                selectIndex = position;
                                setCurrentItem();
                            }
                            @Override
                            public void onPageScrollStateChanged(int state) {}
                        });
                        if (questions.size()>0){
                            btn_next_question.setVisibility(View.VISIBLE);
                        }
                        else{
                            btn_next_question.setVisibility(View.GONE);
                        }
                        // The adapter is attached only after all fragments and listeners exist, so
                        // the pager never shows a partial paper.
                        viewPager.setAdapter(adapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context,"数据异常",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after both success and failure, so the loading dialog closes in
                // either case.
                progressDialog.dismiss();
            }
        });
    }

    //显示计时器视图
    private void showTimeoutView() {
        // Also called from the timeout path after totalSec has been set to 0, where it hides the
        // timer view.
        if (totalSec>0){
            rl_timeout.setVisibility(View.VISIBLE);
            startTimeoutTimer();
        }
        else{
            rl_timeout.setVisibility(View.GONE);
        }
    }
    //开始计时器
    private void startTimeoutTimer() {
        // The null check makes repeated calls harmless while a timer runs. A cancelled TimerTask
        // cannot be scheduled again, which is why stopTimeoutTimer nulls both objects and a fresh
        // pair is built here.
        if (timeoutTimer==null){
            timeoutTimer = new Timer();
            if (timeoutTask==null){
                timeoutTask = new TimerTask() {
                    @Override
                    public void run() {
                        countDown();
                    }
                };
            }
            // The first tick comes after one second, then one tick each second.
            timeoutTimer.schedule(timeoutTask,1000,1000);
        }
    }
    //停止计时器
    private void stopTimeoutTimer() {
        // Nulling both references is what allows startTimeoutTimer to build a new timer on the
        // next resume.
        if (timeoutTask!=null){
            timeoutTask.cancel();
            timeoutTask = null;
        }
        if (timeoutTimer!=null){
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    @Override
    protected void onPause() {
        // Stops the countdown whenever the activity leaves the foreground. onResume schedules it
        // again while time remains.
        stopTimeoutTimer();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // currentSec is not reset, so after a pause the countdown continues from where it stopped
        // and does not start over.
        if (totalSec>0){
            startTimeoutTimer();
        }
    }

    private void countDown(){
        // Runs on the timer thread, so the text goes to the main thread through handler. Example:
        // 3725 seconds left gives 0 days, 1 hour, 125 left, 2 minutes, 5 seconds, shown as
        // "01:02:05"; 3605 gives "01:00:05" because minutes are kept whenever hours show; 45 gives
        // just "45".
        if (totalSec-currentSec>0) {
            int time = totalSec - currentSec;
            int days = time / (3600 * 24);
            time = time % (3600 * 24);
            int hours = time / 3600;
            time = time % 3600;
            int mins = time / 60;
            time = time % 60;
            int senconds = time;
            String timeStr = "";
            if (days>0){
                timeStr = timeFormat(days)+":"+timeStr;
            }
            if (hours>0){
                timeStr = timeStr+timeFormat(hours)+":";
            }
            if (mins>0 || hours>0){
                timeStr = timeStr+timeFormat(mins)+":";
            }
            timeStr = timeStr+timeFormat(senconds);
            Message message = Message.obtain();
            message.what = Message_changeTimeoutView;
            Bundle bundle = new Bundle();
            bundle.putString("countDown", timeStr);
            message.setData(bundle);
            handler.sendMessage(message);
            currentSec++;
        }
        else{
            // Setting totalSec to 0 keeps onResume from restarting the timer; the handler then
            // stops the timer and hands in.
            totalSec = 0;
            Message message = Message.obtain();
            message.what = Message_hindTimeoutView;
            handler.sendMessage(message);
        }
    }

    /**
     * Pads to two digits: 7 becomes "07" and 12 stays "12".
     */
    private String timeFormat(int time){
        return time<10?"0"+time:time+"";
    }

    private void changeCountDownView(String time) {
        tv_time.setText("距离答题结束："+time);
    }

    /**
     * Holds the activity only through a WeakReference and acts on a message only while that
     * reference still returns the activity.
     */
    class MyHandler extends Handler{
        WeakReference<Context> weakReference;
        public MyHandler(Context activity){
            if (weakReference == null){
                weakReference = new WeakReference<Context>(activity);
            }
        }
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            QuestionActivity activity = (QuestionActivity)weakReference.get();
            Bundle bundle = msg.getData();
            if (activity != null){
                if (msg.what == Message_changeTimeoutView){
                    if (bundle != null){
                        String time = bundle.getString("countDown");
                        changeCountDownView(time);
                    }
                }
                else if (msg.what == Message_hindTimeoutView) {
                    // On timeout the view is hidden, since totalSec is already 0, the timer is
                    // stopped and the paper is handed in with no confirmation dialog.
                    Toast.makeText(context, "已到规定时间，即将自动交卷！",Toast.LENGTH_LONG).show();
                    showTimeoutView();
                    stopTimeoutTimer();
                    answer(false);
                }
            }
        }
    }

    /**
     * 显示答题卡
     */
    private void bindoptionsTap() {
        // The answer card receives questionList and the current page; its submit button hands in
        // through the confirmation path.
        QuestionPopwindow window = new QuestionPopwindow(context, questionList, isTest, selectIndex,
                new QuestionPopwindow.OnSubmitClickListener() {
                    @Override
                    public void onClickListener() {
                        answer(true);
                    }
                });
        window.setOnItemClickListener(new QuestionPopwindow.OnItemClickListener() {
            @Override
            public void onItemClickListener(ElectricityPlanQuestionBankEntity item) {
                // Jumps to the page given by the tapped entity's index field and refreshes the
                // button label for that page.
                selectIndex = item.index;
                viewPager.setCurrentItem(selectIndex);
                setCurrentItem();
            }
        });
        window.showAtLocation(root_view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 设置当前输入索引
     */
    private void setCurrentItem() {
        // With 5 questions, index 4 or higher reads "交卷" and indexes 0 to 3 read "下一题".
        if (selectIndex >= questions.size() - 1) {
            btn_next_question.setText("交卷");
        } else {
            btn_next_question.setText("下一题");
        }
    }

    /***
     * 提交答案
     * @param url 请求连接
     */
    private void submitAnswer(String url,PlanHandExaminationPaperModel answerModel){
        progressDialog.setMsg("正在交卷");
        progressDialog.show();
        // The body is the answer model serialized to JSON.
        new NetManager(context).post("", url,  JSON.toJSONString(answerModel), new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject json = JSON.parseObject(response.body());
                int code = json.getInteger("code");
                // Only a positive code counts as success; otherwise nothing is shown beyond
                // closing the loading dialog, and the timer keeps running.
                if (code>0){
                    // No time is left to count once the paper is in, so onResume starts nothing.
                    totalSec = 0;
                    stopTimeoutTimer();
                    // data holds the score, which the dialog shows through Util.toFixed2.
                    double resultScore = json.getDouble("data");
                    String typeName = "课程";
                    // Type 3 is worded as a plan in the score message; every other type as a
                    // course.
                    if (makeQuestionType==3){
                        typeName = "计划";
                    }
                    DialogUtils.showSingleButtonAlterDialog(context, "提示", "本"+typeName+"问答题考核得分为："+
                            "\n "+Util.toFixed2(resultScore)+"分", new DialogUtils.OnDialogListener<Void>() {
                        @Override
                        public void onDialogDismiss(View view) {}
                        @Override
                        public void onDialogCancel() { }
                        @Override
                        public void onDialogSubmit(Void entity) {
                            // The activity closes only when the user confirms the score dialog.
                            finish();
                        }
                        @Override
                        public void onDialogShow(View view) {}
                    });
                }
            }
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Toast.makeText(context,"数据异常",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progressDialog.dismiss();
            }
        });
    }

    /**
     * 提交答案
     */
    private void answer(boolean isShowQuestionNotice) {
        // The first loop only decides which confirmation text to show: it stops at the first
        // fragment whose entity has an empty or null selectanswer.
        JSONArray answerlist = new JSONArray();
        boolean needShowQuestionNotice = false;//显示试题信息
        //判断题目有无答完
        for (int i=0;i<questions.size();i++){
            ElectricityPlanQuestionBankEntity question = ((QuestionFragment)questions.get(i)).getQuestion();
            if (question!=null){
                if (TextUtils.isEmpty(question.selectanswer)){
                    needShowQuestionNotice = true;
                    break;
                }
            }
        }
        //判断答案
        for (int i = 0; i < questionList.size(); i++) {
            JSONObject json = hasQuestion(questionList.get(i));
            if (json != null) {
                answerlist.add(json);
            } else {
                JSONObject questionObj = new JSONObject();
                questionObj.put("questionid", questionList.get(i).QuestionId);
                questionObj.put("answerSolution", questionList.get(i).selectanswer);
                answerlist.add(questionObj);
            }
        }
        // These locals hide the fields. Type 1 sends course and catalog, type 2 only the course,
        // and any other type, such as 3, sends 0 for both.
        int courseid = 0;//课程id
        int catalogid = 0;//目录id
        // A special exam's paper, drawn through its exam as ExamPaperActivity draws one, is handed
        // in to that exam as there; every other paper to its plan.
        String url = isSpecial ? "/api/electricity/exam/"+examid+"/question/handpaper"
                : "/api/electricity/plan/"+planId+"/question/handexaminationpaper";
        if (makeQuestionType==1){
            courseid = this.courseid;
            catalogid = this.catalogId;
        }
        else if (makeQuestionType==2){
            courseid = this.courseid;
        }
        PlanHandExaminationPaperModel answerModel = new PlanHandExaminationPaperModel();
        answerModel.CatalogId = catalogid;
        answerModel.CourseId = courseid;
        answerModel.Type = makeQuestionType;
        // The JSONArray is turned into typed PlanAnswerQuestionModel objects by serializing it and
        // parsing it again.
        answerModel.AnswerQuestionList = JSON.parseArray(answerlist.toJSONString(),PlanAnswerQuestionModel.class);
        HashMap<String,String> params = new HashMap<>();
        params.put("catalogId",""+catalogid);
        params.put("courseid",""+courseid);
        params.put("type",""+makeQuestionType);
        params.put("answerQuestionList",answerlist.toJSONString());
        // The user-triggered path always asks for confirmation, with stronger wording when
        // something is unanswered; cancelling leaves the paper open. The timeout path passes false
        // and submits at once.
        if (isShowQuestionNotice){
            if (needShowQuestionNotice){
                DialogAlertDialog alterDialog = DialogAlertDialog
                        .getInstance("提示", "您还没有答完所有的题目，确认现在交卷吗？",
                                new DialogAlertDialog.OnSubmitClickListener() {

                                    @Override
                                    public void onSubmitClick() {
                                        submitAnswer(url,answerModel);
                                    }
                                }, new DialogAlertDialog.OnCancleClickListener() {

                                    @Override
                                    public void onCancleClick() {
                                    }
                                });
                alterDialog.show(getSupportFragmentManager(), "");
            }
            else{
                DialogAlertDialog alterDialog = DialogAlertDialog
                        .getInstance("提示", "确认现在交卷吗？",
                                new DialogAlertDialog.OnSubmitClickListener() {

                                    @Override
                                    public void onSubmitClick() {
                                        submitAnswer(url,answerModel);
                                    }
                                }, new DialogAlertDialog.OnCancleClickListener() {

                                    @Override
                                    public void onCancleClick() {
                                    }
                                });
                alterDialog.show(getSupportFragmentManager(), "");
            }
        }
        else{
            submitAnswer(url,answerModel);
        }
    }
    /**
     * 根据ID，判断是否存在在列表中
     */
    private JSONObject hasQuestion(ElectricityPlanQuestionBankEntity question) {
        // Linear search over the fragments by QuestionId. It returns null when no fragment holds
        // an entity with that id, including when every fragment's getQuestion is null.
        for (int i = 0; i < questions.size(); i++) {
            ElectricityPlanQuestionBankEntity ques = ((QuestionFragment)questions.get(i)).getQuestion();
            if (ques!=null){
                if (ques.QuestionId == question.QuestionId) {
                    JSONObject questionObj = new JSONObject();
                    questionObj.put("questionid", ques.QuestionId);
                    questionObj.put("answerSolution", ques.selectanswer);
                    return questionObj;
                }
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_tip:
                // Restores full opacity set lower in initView and removes the tip overlay.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                rl_tip.setVisibility(View.GONE);
                break;
            case R.id.tv_datika:
                bindoptionsTap();
                break;
            case R.id.btn_next_question:
                // The index is raised before moving. On the last page it becomes questions.size(),
                // for example 5 with 5 questions; ViewPager keeps the last page shown, and the
                // check below asks to hand in. If the user cancels, selectIndex stays past the
                // end, so the next press prompts again.
                selectIndex++;
                viewPager.setCurrentItem(selectIndex);
                setCurrentItem();
                if (selectIndex>=questions.size()){
                    answer(true);
                }
                break;
        }
    }
}
