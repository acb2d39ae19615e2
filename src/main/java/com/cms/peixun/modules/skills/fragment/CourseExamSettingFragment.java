/*
 * Shows a course's exam settings and lets permitted users open the question bank or the essay
 * questions. newInstance puts planId and isheadmaster in the arguments, and onCreateView reads
 * them and builds the views. The host passes the course and its catalog through setContent. The
 * drawing callback runs from initListener or from setContent, whichever comes last, so either
 * order of view creation and setContent works. QuestionSetType 0 shows a per-catalog list, and
 * tapping a row fetches that catalog's questions. Type 1 shows fixed counts and weights for each
 * question kind. Fetched questions open in a dialog.
 */
package com.cms.peixun.modules.skills.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.NoScrollListView;
import com.cms.common.widget.fragmentdialog.question.DialogQuestionList;
import com.cms.peixun.R;
import com.cms.peixun.bean.json.Power;
import com.cms.peixun.bean.ke.CouresInfoModel;
import com.cms.peixun.bean.ke.LiveCatalogEntity;
import com.cms.peixun.bean.plan.ElectricityPlanQuestionBankEntity;
import com.cms.peixun.modules.skills.activity.EssaytestActivity;
import com.cms.peixun.modules.skills.adapter.coursedetail.CourseExamSettingListAdapter;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 考试设置
 */
public class CourseExamSettingFragment extends Fragment implements View.OnClickListener {
    /**
     * Root view inflated in onCreateView; initView looks up every widget from it.
     */
    View view;
    /**
     * Null until setContent runs. The drawing callback, the question fetch and the essay button
     * all read it.
     */
    CouresInfoModel courseInfo;

    LinearLayout ll_questionsettype0, ll_questionsettype1, ll_show_xiaojie_score;
    NoScrollListView listview;
    CourseExamSettingListAdapter adapter;
    /**
     * Catalog rows shown for question-set type 0. setContent replaces this reference, and the
     * callback hands it to the adapter.
     */
    List<LiveCatalogEntity> data6liveCatalogEntities = new ArrayList<LiveCatalogEntity>();
    /**
     * Draws courseInfo into the views. initListener creates it once, and its being non-null tells
     * setContent that the views are ready.
     */
    OnInitViewCallListener onInitViewCallListener;
    TextView tv_singlequestionnumber;
    TextView tv_singlequestionweight;
    TextView tv_multiplequestionnumber;
    TextView tv_multiplequestionweight;
    TextView tv_judgequestionnumber;
    TextView tv_judgequestionweight;
    TextView tv_bindShowTiTap;   //题库
    TextView tv_bindwendaTap;    //问答
    /**
     * Exam plan id from the arguments; 0 makes _getquestionList return without a request.
     */
    int planId = 0;
    /**
     * From the arguments. This flag, or any one of three Power checks, makes the two bind buttons
     * visible.
     */
    boolean isheadmaster = false;
    /**
     * Last fetched question list, replaced on each successful reply.
     */
    List<ElectricityPlanQuestionBankEntity> questionList = new ArrayList<ElectricityPlanQuestionBankEntity>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_skill_course_exam_setting, container, false);
        // Expects arguments set by newInstance; a fragment built with the bare constructor has
        // none here.
        planId = getArguments().getInt("planId");
        isheadmaster = getArguments().getBoolean("isheadmaster");
        initView();
        return view;
    }

    private void initView() {
        ll_questionsettype0 = (LinearLayout) view.findViewById(R.id.ll_questionsettype0);
        ll_questionsettype1 = (LinearLayout) view.findViewById(R.id.ll_questionsettype1);
        listview = (NoScrollListView) view.findViewById(R.id.listview);
        adapter = new CourseExamSettingListAdapter(getActivity(), data6liveCatalogEntities);
        // The adapter reads planId and isheadmaster only here, so onCreateView reads them from the
        // arguments newInstance set before this runs.
        adapter.setPlanId(planId);
        adapter.setIsheadmaster(isheadmaster);
        // The adapter passes the id of the tapped catalog row, and that catalog's questions are
        // fetched.
        adapter.setOnBindShowTiTapListener(new CourseExamSettingListAdapter.OnBindShowTiTapListener() {
            @Override
            public void onTipListener(int catalogid) {
                _getquestionList(catalogid);
            }
        });
        listview.setAdapter(adapter);
        tv_singlequestionnumber = (TextView) view.findViewById(R.id.tv_singlequestionnumber);
        tv_singlequestionweight = (TextView) view.findViewById(R.id.tv_singlequestionweight);
        tv_multiplequestionnumber = (TextView) view.findViewById(R.id.tv_multiplequestionnumber);
        tv_multiplequestionweight = (TextView) view.findViewById(R.id.tv_multiplequestionweight);
        tv_judgequestionnumber = (TextView) view.findViewById(R.id.tv_judgequestionnumber);
        tv_judgequestionweight = (TextView) view.findViewById(R.id.tv_judgequestionweight);
        tv_bindShowTiTap = (TextView) view.findViewById(R.id.tv_bindShowTiTap);
        tv_bindwendaTap = (TextView) view.findViewById(R.id.tv_bindwendaTap);
        tv_bindShowTiTap.setOnClickListener(this);
        tv_bindwendaTap.setOnClickListener(this);
        // This decides both buttons at first. Once content is drawn, the callback sets
        // tv_bindShowTiTap again by question-set type, but it never changes tv_bindwendaTap.
        if (Power.isuniversal(getActivity()) || isheadmaster || Power.trainingpatrol(getActivity()) || Power.trainingclassmanager(getActivity())) {
            tv_bindShowTiTap.setVisibility(View.VISIBLE);
            tv_bindwendaTap.setVisibility(View.VISIBLE);
        } else {
            tv_bindShowTiTap.setVisibility(View.GONE);
            tv_bindwendaTap.setVisibility(View.GONE);
        }
        ll_show_xiaojie_score = (LinearLayout) view.findViewById(R.id.ll_show_xiaojie_score);

        // Must come last, because the callback it may fire touches every view found above.
        initListener();
    }

    //设置 课时、考试设置内容；
    public void setContent(CouresInfoModel courseInfo, List<LiveCatalogEntity> data6liveCatalogEntities) {
        this.courseInfo = courseInfo;
        // Nothing is drawn until the listener exists, which initListener creates during
        // onCreateView. Calls made before that only store the values, and initListener draws them.
        this.data6liveCatalogEntities = data6liveCatalogEntities;
        if (onInitViewCallListener != null)
            onInitViewCallListener.call();
    }

    private void initListener() {
        // The first run creates the listener. Every run calls it once setContent has given a
        // courseInfo, so content stored before the view existed is drawn too.
        if (onInitViewCallListener == null) {
            onInitViewCallListener = new OnInitViewCallListener() {
                @Override
                public void call() {
                    // Only types 0 and 1 are handled; any other value leaves the layouts as
                    // inflated.
                    if (courseInfo.QuestionSetType == 0) {
                        ll_questionsettype0.setVisibility(View.VISIBLE);
                        ll_questionsettype1.setVisibility(View.GONE);
                        // setList replaces the rows, so a further setContent call shows its
                        // entries once.
                        adapter.setList(data6liveCatalogEntities);
                        adapter.notifyDataSetChanged();
                        // Type 0 hides the question-bank button whatever the permission check
                        // decided, and questions are reached per catalog row instead.
                        tv_bindShowTiTap.setVisibility(View.GONE);
                        ll_show_xiaojie_score.setVisibility(View.VISIBLE);
                    } else if (courseInfo.QuestionSetType == 1) {
                        ll_questionsettype0.setVisibility(View.GONE);
                        ll_questionsettype1.setVisibility(View.VISIBLE);
                        tv_singlequestionnumber.setText("" + courseInfo.SingleQuestionNumber);
                        // Each weight is shown multiplied by 100, so 0.25 displays as "25.0".
                        tv_singlequestionweight.setText("" + (courseInfo.SingleQuestionWeight * 100.0));
                        tv_multiplequestionnumber.setText("" + courseInfo.MultipleQuestionNumber);
                        tv_multiplequestionweight.setText("" + (courseInfo.MultipleQuestionWeight * 100.0));
                        tv_judgequestionnumber.setText("" + courseInfo.JudgeQuestionNumber);
                        tv_judgequestionweight.setText("" + (courseInfo.JudgeQuestionWeight * 100.0));
                        tv_bindShowTiTap.setVisibility(View.VISIBLE);
                        // The label carries the bank size, e.g. a count of 12 reads "查看题库 (12)".
                        tv_bindShowTiTap.setText("查看题库 (" + courseInfo.QuestionBankCount + ")");
                        ll_show_xiaojie_score.setVisibility(View.GONE);
                    }
                }
            };
        }
        if (courseInfo != null)
            onInitViewCallListener.call();

    }

    /**
     * Requires setContent to have run, since the request uses courseInfo.CourseId.
     */
    private void _getquestionList(int catalogId) {
        if (planId == 0)
            return;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("courseId", "" + courseInfo.CourseId);
        params.put("catalogId", "" + catalogId);
        params.put("planId", "" + planId);
        NetManager netManager = new NetManager(getActivity());
        // GET with courseId, catalogId and planId as query parameters. Only success is handled, so
        // a failed request shows nothing.
        netManager.get("", "/api/electricity/plan/question/getquestion", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject json = JSON.parseObject(response.body());
                // A reply without a "data" array (an error) or one that comes after the fragment
                // left its screen shows nothing.
                if (json.getJSONArray("data") == null || !isAdded()) return;
                // The reply's data array is parsed into question entities that replace
                // questionList.
                questionList = JSON.parseArray(json.getJSONArray("data").toJSONString(), ElectricityPlanQuestionBankEntity.class);
                // The dialog's submit listener does nothing, so the dialog only displays the list.
                DialogQuestionList dlg = DialogQuestionList.getInstance("提示", questionList, new DialogQuestionList.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick() {
                    }
                });
                dlg.show(getFragmentManager(), "");
            }
        });
    }

    /**
     * Uses catalog id 0 instead of the id of a catalog row.
     */
    private void bindShowTiTap() {
        _getquestionList(0);
    }

    /**
     * Opens EssaytestActivity with type 1. The course goes both as separate extras and as a whole
     * JSON string under "CourseInfo".
     */
    private void bindwendaTap() {
        Intent mIntent = new Intent();
        mIntent.setClass(getActivity(), EssaytestActivity.class);
        mIntent.putExtra("type", 1);
        mIntent.putExtra("planId", planId);
        mIntent.putExtra("courseId", courseInfo.CourseId);
        mIntent.putExtra("coursename", courseInfo.coursename);
        mIntent.putExtra("questionsettype", courseInfo.QuestionSetType);
        mIntent.putExtra("CourseInfo", JSON.toJSONString(courseInfo));
        startActivity(mIntent);
    }

    @Override
    public void onClick(View view) {
        // Only the two bind buttons register this fragment as their click listener.
        switch (view.getId()) {
            case R.id.tv_bindShowTiTap://绑定试题
                bindShowTiTap();
                break;
            case R.id.tv_bindwendaTap://绑定问答
                bindwendaTap();
                break;
        }
    }

    /**
     * 创建fragment方法
     *
     * @param planId       考试id，为0时不查询题目
     * @param isheadmaster 是否是班主任
     */
    public static CourseExamSettingFragment newInstance(int planId, boolean isheadmaster) {
        // The values go in the arguments, so a fragment recreated by the system keeps them.
        CourseExamSettingFragment pageFragment = new CourseExamSettingFragment();
        Bundle args = new Bundle();
        // A planId of 0 stored here stops every question fetch, per the check in _getquestionList.
        args.putInt("planId", planId);
        args.putBoolean("isheadmaster", isheadmaster);
        pageFragment.setArguments(args);
        return pageFragment;
    }


    /**
     * Callback that redraws the settings from courseInfo. It is implemented here in initListener.
     */
    interface OnInitViewCallListener {
        void call();
    }
}
