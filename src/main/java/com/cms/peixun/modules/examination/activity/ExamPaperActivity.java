/*
 * Runs a timed exam. It fetches a paper for the exam, bank and paper ids passed in the launching
 * intent, shows each question as a QuestionFragment in a ViewPager, and submits the collected
 * answers. Answers flow from each fragment's select listener back into both the fragment list and
 * questionList, and answer() reads them from the fragments by question id when it builds the
 * hand-in payload. When the paper has a time limit, a java.util.Timer ticks once a second on its
 * own thread and posts the countdown text through MyHandler to the main thread; when time runs out
 * the paper is submitted without confirmation. The timer and the handler queue are cleared on a
 * successful submit and in onDestroy.
 */
package com.cms.peixun.modules.examination.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ExamPaperActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * context is declared before handler, so MyHandler receives a non-null activity: field
     * initializers run in declaration order.
     */
    Context context = this;
    TitleBarView title_bar;
    RelativeLayout root_view;
    RelativeLayout rl_timeout;
    TextView tv_time;
    ViewPager viewPager;
    TextView tv_datika;
    Button btn_next_question;

    FragmentQuestionAdapter adapter;
    /**
     * Holds one QuestionFragment per entry of questionList, in the same order, so page position i
     * shows questionList.get(i).
     */
    List<Fragment> questions = new ArrayList<>();


    /**
     * Time limit in seconds, set from AnswerLimitTime minutes (30 minutes gives 1800); zero means
     * no countdown, and it is set back to zero when time runs out.
     */
    int totalSec = 0;
    /**
     * Seconds already counted down, incremented on the timer thread after each tick, so the
     * remaining time is totalSec - currentSec.
     */
    int currentSec = 0;
    /**
     * Index of the page being shown; the page listener, the answer-sheet popup and the next button
     * keep it in step, and it can go past the last page when the next button is pressed there.
     */
    int selectIndex = 0;

    /**
     * Replaced wholesale by the parsed server list; entries are replaced in place when a fragment
     * reports a selection.
     */
    List<ElectricityPlanQuestionBankEntity> questionList = new ArrayList<>();
    /**
     * Paper-level data parsed from the "data5" object; it is null until the fetch succeeds, and
     * answer() submits nothing while it is null.
     */
    ElectricityPlanQuestionResultModel questionInfo;
    MainProgressDialog progressDialog;
    int makeQuestionType = 1;

    /**
     * Both are null when no countdown is running; startTimeoutTimer creates them only while
     * timeoutTimer is null, and stopTimeoutTimer cancels and nulls both.
     */
    Timer timeoutTimer;
    TimerTask timeoutTask;


    int examid;
    int bankid;
    int paperid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_examination_exam_paper);
        // Missing extras default to 0, and that 0 still goes into the request path.
        examid = getIntent().getIntExtra("examid", 0);
        bankid = getIntent().getIntExtra("bankid", 0);
        paperid = getIntent().getIntExtra("paperid", 0);
        // Views must be bound before the fetch, because its callback writes to viewPager,
        // rl_timeout and the next button.
        initView();

        _getquestionList();

    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled first so its thread stops posting, and then any queued countdown
        // or time-up messages are dropped so none of them is handled after the activity is
        // destroyed.
        stopTimeoutTimer();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initView() {
        // The window stays at 60% opacity while the rl_tip overlay is shown; tapping the overlay
        // in onClick restores full opacity and hides it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.6f;
        getWindow().setAttributes(lp);

        rl_tip = findViewById(R.id.rl_tip);
        rl_tip.setOnClickListener(this);

        root_view = findViewById(R.id.root_view);
        title_bar = findViewById(R.id.title_bar);
        viewPager = findViewById(R.id.view_pager);

        tv_datika = findViewById(R.id.tv_datika);
        btn_next_question = findViewById(R.id.btn_next_question);

        tv_datika.setOnClickListener(this);
        btn_next_question.setOnClickListener(this);
        progressDialog = new MainProgressDialog(context);

        rl_timeout = findViewById(R.id.rl_timeout);
        tv_time = findViewById(R.id.tv_time);

    }

    private void _getquestionList() {
        // A GET request with no query parameters; the exam, bank and paper ids travel in the path.
        String url = "/api/electricity/exam/" + examid + "/bank/" + bankid + "/paper/" + paperid + "/random";
        Map<String, String> params = new HashMap<>();
        new NetManager(context).get("", url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = JSON.parseObject(response.body());
                    // "data5" holds the paper settings and "data" the question array; if either is
                    // missing, the resulting exception is caught below and only printed, which
                    // leaves an empty paper.
                    questionInfo = JSON.parseObject(jsonObject.getJSONObject("data5").toJSONString(), ElectricityPlanQuestionResultModel.class);
                    questionList = JSON.parseArray(jsonObject.getJSONArray("data").toJSONString(), ElectricityPlanQuestionBankEntity.class);
                    // With a null or empty list nothing is built: no adapter is set, totalSec
                    // stays 0 and the timer never starts.
                    if (questionList != null && questionList.size() > 0) {
                        for (int i = 0; i < questionList.size(); i++) {
                            ElectricityPlanQuestionBankEntity entity = questionList.get(i);

                            // Every selection field is cleared so each question starts unanswered,
                            // whatever the server sent.
                            entity.selectanswer = "";
                            entity.selectoption = "";
                            entity.multiselectanswer = "";
                            entity.answer = false;
                            entity.option1check = false;
                            entity.option2check = false;
                            entity.option3check = false;
                            entity.option4check = false;

                            //答题时间
                            totalSec = questionInfo.AnswerLimitTime * 60;
                            // This is called once per question, but startTimeoutTimer only creates
                            // a timer while timeoutTimer is null, so only the first call starts
                            // the countdown.
                            showTimeoutView();

                            // Each fragment receives its index, the total count, and JSON copies
                            // of the paper info and of its entity.
                            QuestionFragment questionFragment = QuestionFragment.newInstance(entity.QuestionType, i, questionList.size(), entity.Title, false, JSON.toJSONString(questionInfo), JSON.toJSONString(entity));

                            // 设置监听,选择选项时更新试题状态
                            questionFragment.setOnQuestionSelectListener(new QuestionFragment.OnQuestionSelectListener() {
                                @Override
                                public void onSelectListener(ElectricityPlanQuestionBankEntity modelEntity) {
                                    // The selected entity is matched by QuestionId, not by
                                    // position, and the first matching fragment and questionList
                                    // entry are both overwritten, so the hand-in reads the new
                                    // answer from either source.
                                    try {
                                        for (int i = 0; i < questions.size(); i++) {
                                            if (((QuestionFragment) questions.get(i)).getQuestion() != null) {
                                                if (((QuestionFragment) questions.get(i)).getQuestion().QuestionId == modelEntity.QuestionId) {
                                                    ((QuestionFragment) questions.get(i)).setQuestion(modelEntity);
                                                    break;
                                                }
                                            }
                                        }

                                        for (int i = 0; i < questionList.size(); i++) {
                                            if (questionList.get(i).QuestionId == modelEntity.QuestionId) {
                                                questionList.set(i, modelEntity);
                                                break;
                                            }
                                        }
                                        // This runs only on user selection, after the adapter
                                        // below has been assigned and attached.
                                        adapter.notifyDataSetChanged();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                            questions.add(questionFragment);
                        }

                        adapter = new FragmentQuestionAdapter(getSupportFragmentManager(), questions);


                        // Keeps selectIndex and the button label in step when the user swipes
                        // between pages.
                        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            }

                            @Override
                            public void onPageSelected(int position) {
                                selectIndex = position;
                                setCurrentItem();
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {
                            }
                        });

                        // The next button is shown only when at least one page exists.
                        if (questions.size() > 0) {
                            btn_next_question.setVisibility(View.VISIBLE);
                        } else {
                            btn_next_question.setVisibility(View.GONE);
                        }
                        viewPager.setAdapter(adapter);


                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    private void showTimeoutView() {
        // A non-positive totalSec hides the countdown bar; the time-up path reuses this method
        // after zeroing totalSec, just to hide the bar.
        if (totalSec > 0) {
            rl_timeout.setVisibility(View.VISIBLE);
            startTimeoutTimer();
        } else {
            rl_timeout.setVisibility(View.GONE);
        }
    }

    private void changeCountDownView(String countDown) {
        tv_time.setText("距离答题结束：" + countDown);
    }

    /**
     * The first tick comes one second after the start and then every second, on the Timer's
     * background thread; a second call while a timer exists does nothing.
     */
    private void startTimeoutTimer() {
        if (timeoutTimer == null) {
            timeoutTimer = new Timer();
            if (timeoutTask == null) {
                timeoutTask = new TimerTask() {
                    @Override
                    public void run() {
                        countDown();
                    }
                };
            }
            timeoutTimer.schedule(timeoutTask, 1000, 1000);
        }
    }

    private void stopTimeoutTimer() {
        // The task is also nulled so a later start builds a fresh TimerTask, because a cancelled
        // TimerTask cannot be scheduled again.
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    /**
     * This runs on the timer thread, so it only builds the text and posts it to handler instead of
     * touching views.
     */
    private void countDown() {
        if (totalSec - currentSec > 0) {
            int leftsec = totalSec - currentSec;
            // Worked example: leftsec 3725 gives day 0, hour 1, min 2, sec 5.
            int day = leftsec / (24 * 60 * 60);
            int hour = (leftsec / (60 * 60)) % 24;
            int min = (leftsec / 60) % 60;
            int sec = leftsec % 60;
            String countDown = "";
            // Leading units are dropped while they are zero, but once a higher unit is printed
            // every lower one is printed: 3725 gives "01:02:05", 3605 gives "01:00:05", 65 gives
            // "01:05" and 5 gives "05".
            if (day > 0) {
                countDown = timeFormat(day) + ":";
            }
            if (hour > 0 || !countDown.isEmpty()) {
                countDown += timeFormat(hour) + ":";
            }
            if (min > 0 || !countDown.isEmpty()) {
                countDown += timeFormat(min) + ":";
            }
            countDown += timeFormat(sec);
            Message msg = Message.obtain();
            msg.what = Message_changeTimeoutView;
            Bundle bundle = new Bundle();
            bundle.putString("countDown", countDown);
            msg.setData(bundle);
            handler.sendMessage(msg);
            // currentSec advances after posting, so the first tick shows the full limit, e.g.
            // "30:00" for 1800 seconds.
            currentSec++;
        } else {
            // Once the remaining time is not positive, totalSec is zeroed and a time-up message is
            // posted; later ticks land here again until the handler stops the timer.
            totalSec = 0;
            Message msg = Message.obtain();
            msg.what = Message_hindTimeoutView;
            handler.sendMessage(msg);

        }
    }

    private String timeFormat(int time) {
        // Pads to two digits: 5 gives "05" and 12 gives "12"; values of 100 or more print
        // unpadded.
        return (time < 10 ? "0" : "") + time;
    }

    /**
     * Created on the main thread while the activity is constructed, so its messages are handled on
     * the main looper.
     */
    MyHandler handler = new MyHandler(context);
    /**
     * These message codes are shared by countDown, which sends them, and MyHandler, which receives
     * them.
     */
    private final int Message_changeTimeoutView = 1000;
    private final int Message_hindTimeoutView = 1001;

    /**
     * Inner handler that reads the activity through a WeakReference and ignores messages once it
     * is cleared; otherwise it calls the enclosing activity's methods directly.
     */
    class MyHandler extends Handler {
        WeakReference<Context> weakReference;

        public MyHandler(Context context) {
            if (weakReference == null) {
                weakReference = new WeakReference<>(context);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final ExamPaperActivity activity = (ExamPaperActivity) weakReference.get();
            Bundle bundle = msg.getData();
            if (activity != null) {
                if (msg.what == Message_changeTimeoutView) {
                    if (bundle != null) {
                        String countDown = bundle.getString("countDown");
                        changeCountDownView(countDown);
                    }
                } else if (msg.what == Message_hindTimeoutView) {
                    // Time-up path: it hides the bar (totalSec is now 0), stops the timer, then
                    // submits without a confirmation dialog.
                    Toast.makeText(context, "已到规定时间，即将自动交卷！", Toast.LENGTH_LONG).show();
                    showTimeoutView();

                    stopTimeoutTimer();
                    answer(false);
                }
            }
        }
    }

    private void bindoptionsTap() {
        // The answer-sheet popup is built from questionList and the current index; its submit
        // action goes through the confirmation dialog.
        QuestionPopwindow optionsPopupWindow = new QuestionPopwindow(context, questionList, false, selectIndex, new QuestionPopwindow.OnSubmitClickListener() {
            @Override
            public void onClickListener() {
                answer(true);
            }
        });

        optionsPopupWindow.setOnItemClickListener(new QuestionPopwindow.OnItemClickListener() {
            @Override
            public void onItemClickListener(ElectricityPlanQuestionBankEntity modelEntity) {
                // The jump uses the entity's own index field, and the button label is refreshed
                // here as well as in the page listener.
                selectIndex = modelEntity.index;
                viewPager.setCurrentItem(selectIndex);
                setCurrentItem();
            }
        });
        optionsPopupWindow.showAtLocation(root_view, Gravity.BOTTOM, 0, 0);
    }


    RelativeLayout rl_tip;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_next_question) {
            // On the last page selectIndex becomes questions.size(), which asks to submit with
            // confirmation; if the dialog is cancelled, the index stays past the end, so further
            // presses keep asking to submit.
            selectIndex++;
            viewPager.setCurrentItem(selectIndex);
            setCurrentItem();
            if (selectIndex >= questions.size()) {
                answer(true);
            }
        } else if (id == R.id.tv_datika) {
            bindoptionsTap();
        } else if (id == R.id.rl_tip) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 1f;
            getWindow().setAttributes(lp);
            rl_tip.setVisibility(View.GONE);
        }
    }

    private void setCurrentItem() {
        // With 5 questions, indexes 4 and above show the submit label and 0 to 3 show the
        // next-question label; with no pages, size() - 1 is -1, so every index shows submit.
        if (selectIndex >= questions.size() - 1) {
            btn_next_question.setText("交卷");
        } else {
            btn_next_question.setText("下一题");
        }
    }

    private void answer(boolean showDialog) {
        // This local array shadows the questions fragment field, while hasQuestion still reads the
        // field.
        JSONArray questions = new JSONArray();
        for (int i = 0; i < questionList.size(); i++) {
            // The answer held by the fragment with the same QuestionId is preferred;
            // questionList's own selectanswer is used only when no fragment matches.
            JSONObject item = hasQuestion(questionList.get(i));

            if (item != null) {
                questions.add(item);
            } else {
                item = new JSONObject();
                item.put("questionid", questionList.get(i).QuestionId);
                item.put("answerSolution", questionList.get(i).selectanswer);
                questions.add(item);
            }
        }

        String url = "/api/electricity/exam/" + examid + "/question/handpaper";
        PlanHandExaminationPaperModel handPaper = new PlanHandExaminationPaperModel();
        // Without paper info, because the fetch failed or has not finished, neither the dialog nor
        // the request happens.
        if (questionInfo == null) {
            return;
        }
        handPaper.AnswerStartTime = questionInfo.AnswerStartTime;
        // The {questionid, answerSolution} objects are round-tripped through JSON to turn them
        // into PlanAnswerQuestionModel instances.
        handPaper.AnswerQuestionList = JSON.parseArray(questions.toJSONString(), PlanAnswerQuestionModel.class);

        if (showDialog) {
            // Cancelling leaves the paper open with the countdown still running.
            DialogAlertDialog.getInstance("提示", "确认现在交卷吗？",
                    new DialogAlertDialog.OnSubmitClickListener() {
                        @Override
                        public void onSubmitClick() {
                            submitAnswer(url, handPaper);
                        }
                    }, new DialogAlertDialog.OnCancleClickListener() {
                        @Override
                        public void onCancleClick() {

                        }
                    })
                    .show(getSupportFragmentManager(), "");
        } else {
            submitAnswer(url, handPaper);
        }
    }

    /**
     * Returns null when no fragment holds a question with this QuestionId, fragments whose
     * question is null are skipped, and the first match wins.
     */
    private JSONObject hasQuestion(ElectricityPlanQuestionBankEntity entity) {
        JSONObject item = null;

        for (int i = 0; i < questions.size(); i++) {
            ElectricityPlanQuestionBankEntity questionBankEntity = ((QuestionFragment) questions.get(i)).getQuestion();
            if (questionBankEntity != null && questionBankEntity.QuestionId == entity.QuestionId) {
                item = new JSONObject();
                item.put("questionid", questionBankEntity.QuestionId);
                item.put("answerSolution", questionBankEntity.selectanswer);
                break;
            }
        }
        return item;
    }

    /**
     * Shows a progress dialog, which onFinish dismisses whether the post succeeds or fails.
     */
    final void submitAnswer(String url, PlanHandExaminationPaperModel handPaper) {
        progressDialog.setMsg("正在交卷");
        progressDialog.show();

        new NetManager(context).post("", url, JSON.toJSONString(handPaper), new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jsonObject = JSON.parseObject(response.body());
                // Only a positive "code" counts as success, and "data" is then read as the score.
                // Any other code shows a failure toast.
                if (jsonObject.getInteger("code") > 0) {
                    // The countdown is stopped and queued messages are cleared so a pending
                    // time-up message cannot submit the paper a second time after it was accepted.
                    stopTimeoutTimer();
                    handler.removeCallbacksAndMessages(null);
                    // The score is shown to two decimals through Util.toFixed2, and the activity
                    // closes only when the dialog's button is pressed.
                    double score = jsonObject.getDouble("data");
                    DialogUtils.showSingleButtonAlterDialog(context, "提示", "本考试得分为：\n " + Util.toFixed2(score) + "分", new DialogUtils.OnDialogListener<Void>() {
                        @Override
                        public void onDialogShow(View contentView) {
                        }

                        @Override
                        public void onDialogSubmit(Void selectedItem) {
                            finish();
                        }

                        @Override
                        public void onDialogCancel() {
                        }

                        @Override
                        public void onDialogDismiss(View contentView) {
                        }
                    });
                } else {
                    Toast.makeText(context, "交卷失败", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // Nothing is stopped on a request error, so the countdown keeps running and
                // submission can be tried again.
                Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progressDialog.dismiss();
            }
        });
    }
}
