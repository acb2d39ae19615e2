/*
 * Shows a classroom assessment question and collects a text answer with photo attachments for one
 * course, catalog and plan. The ids and the isAnswer flag come from the launching intent. One
 * request loads the assessment's full score, question text and attachment ids, and a follow-up
 * request per attachment list converts the results into AttachmentEntityNew lists. A
 * ContentFragment embedded in content_layout holds the answer editor. Submit reads the fragment's
 * text and attachment ids, posts them, and closes the screen after the success dialog is
 * confirmed. When isAnswer is false, the title changes and the answer list is also requested.
 */
package com.cms.peixun.modules.skills.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.reply.ContentFragment;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.attachment.AttachmentEntityNew;
import com.cms.peixun.bean.attachment.AttachmentObj;
import com.cms.peixun.bean.plan.CourseAssessmentsDetail;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.DialogUtils;
import com.cms.peixun.widget.TitleBarView;
import com.cms.peixun.widget.dialogfragment.DialogAlertDialog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AssessmentActivity extends BaseFragmentActivity implements View.OnClickListener {

    Context context = this;
    /**
     * These three ids default to 0 when missing from the intent and are sent as strings in every
     * request here.
     */
    int coursid = 0;
    int planId = 0;
    int catalogId= 0;
    /**
     * Empty when the fragment is built, and replaced by the fragment's text each time submit is
     * tapped.
     */
    String answers = "";
    List<AttachmentEntityNew> attachments = new ArrayList<>();

    TextView tv_submit;
    ContentFragment contentFragment;
    FragmentManager fm;
    TitleBarView titleBarView;
    TextView tv_score;

    String contents = "";
    /**
     * Overwritten by each item of the assessment response, so it ends up holding the last item's
     * Score.
     */
    double score = 0;
    int myscore  = 0;
    boolean isAnswer = false;

    /**
     * Filled asynchronously by getQuestionAtt: answerAtt when its type is "answer", otherwise
     * questionsAtt.
     */
    List<AttachmentEntityNew> answerAtt =new ArrayList<>();
    List<AttachmentEntityNew> questionsAtt =new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skill_assessment);
        coursid = getIntent().getIntExtra("coursid",0);
        catalogId = getIntent().getIntExtra("catalogId",0);
        planId = getIntent().getIntExtra("planId",0);
        isAnswer = getIntent().getBooleanExtra("isAnswer",false);
        // This only starts the request. tv_score, which the response handler writes, is assigned
        // by initView on the next line.
        GetCourseAssessments();
        initView();
    }


    private void initView() {
        titleBarView = (TitleBarView)findViewById(R.id.title_bar);
        tv_submit = (TextView)findViewById(R.id.tv_submit);
        tv_submit.setOnClickListener(this);
        tv_score = (TextView)findViewById(R.id.tv_score);

        // Both checks keep the fragment from being added twice if initView runs again on the same
        // instance.
        if (contentFragment == null) {
            if (fm == null) {
                fm = getSupportFragmentManager();
            }
            // answers and attachments are still empty here, so the editor starts blank.
            contentFragment = ContentFragment.newInstance("", answers,attachments);
            Bundle bundle = new Bundle();
            bundle.putBoolean("showAttaButtons", true);
            bundle.putBoolean("content_show", true);
            bundle.putString("content", answers);
            bundle.putBoolean("onlyPhoto", true);
            contentFragment.setArguments(bundle);
            FragmentTransaction t = fm.beginTransaction();
            t.add(R.id.content_layout, contentFragment);
            t.commit();
            // Running the pending transaction now attaches the fragment at once, so bindSubmitTap
            // can call getTextContent and getAttIds on it.
            fm.executePendingTransactions();
        }
        // isAnswer defaults to false, so this branch runs unless the caller explicitly passed
        // true.
        if(!isAnswer){
            titleBarView.setTitle("查看课堂表现考核");
            GetCourseAssessmentsAnswer();
        }
    }

    private void GetCourseAssessments(){
        HashMap map =new HashMap();
        map.put("courseId",coursid+"");
        map.put("catalogId",catalogId+"");
        NetManager nm = new NetManager(context);
        nm.post("","/electricityplan/GetCourseAssessments", map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jobj = JSON.parseObject(response.body());
                    JSONArray mAssessments = jobj.getJSONArray("data");
                    // A missing or empty "data" array ends handling early, leaving score at 0 and
                    // the score label unchanged.
                    if(mAssessments==null||mAssessments.size()==0){
                        return;
                    }
                    String mAssessments2 = jobj.getString("data2");
                    if(mAssessments != null &&mAssessments.size()>0) {
                        List<CourseAssessmentsDetail> courseAssessmentsDetails = JSON.parseArray(mAssessments.toJSONString(), CourseAssessmentsDetail.class);
                        // Each item overwrites score and contents, so the last item wins. Every
                        // item that has attachment ids sends its own request, and each one
                        // replaces questionsAtt in turn.
                        for(int i=0;i<courseAssessmentsDetails.size();i++){
                            CourseAssessmentsDetail courseAssessmentsDetail = courseAssessmentsDetails.get(i);
                            score = courseAssessmentsDetail.Score;
                            // score is a double, so a Score of 100 is shown as "满分：100.0".
                            tv_score.setText("满分："+score);
                            contents = courseAssessmentsDetail.Questions;
                            if(!TextUtils.isEmpty(courseAssessmentsDetail.AttachmentIds)){
                                // The empty type sends the result into questionsAtt rather than
                                // answerAtt.
                                getQuestionAtt(courseAssessmentsDetail.AttachmentIds,"");

                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    private void GetCourseAssessmentsAnswer(){
        HashMap map =new HashMap();
        map.put("courseId",coursid+"");
        map.put("planId",planId+"");
        map.put("catalogId",catalogId+"");
        // status is sent as "-1", the same value bindSubmitTap posts.
        map.put("status",-1+"");
        NetManager nm = new NetManager(context);
        nm.post("","/electricityplan/GetCourseAssessmentsAnswerList", map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                   JSONObject jobj = JSON.parseObject(response.body());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    private void getQuestionAtt(String id,String type){
        HashMap map = new HashMap();
        map.put("ids",id);
        NetManager nm = new NetManager(context);
        nm.post("","/ke/GetAttachmentModel", map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jobj = JSON.parseObject(response.body());
                    JSONArray attachmentArray = jobj.getJSONArray("");
                    List<AttachmentObj> attachmentEntity = JSON.parseArray(attachmentArray.toJSONString(),AttachmentObj.class);
                    // type must not be null, because equals is called on it; the shown callers
                    // pass "".
                    if(type.equals("answer")){
                        answerAtt = convert2AttachmentNewList(attachmentEntity);

                    }else{
                        questionsAtt = convert2AttachmentNewList(attachmentEntity);

                        }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }



    /**
     * Copies each AttachmentObj's id, file id, name, extension, origin, size and path into a new
     * AttachmentEntityNew, keeping list order.
     */
    public List<AttachmentEntityNew> convert2AttachmentNewList(List<AttachmentObj> attachmentList) {
        List<AttachmentEntityNew> attachmentEntityNews = new ArrayList<AttachmentEntityNew>();
        // A null or empty input gives null rather than an empty list, so whichever of answerAtt or
        // questionsAtt is assigned becomes null.
        if (attachmentList == null || attachmentList.size() == 0)
            return null;
        for (int i = 0; i < attachmentList.size(); i++) {
            AttachmentEntityNew aen = new AttachmentEntityNew();
            aen.AttachmentId = attachmentList.get(i).id;
            aen.AttachmentFileId = attachmentList.get(i).FileId;
            aen.AttachmentName = attachmentList.get(i).FileName;
            aen.AttachmentFileExt = attachmentList.get(i).FileExt;
            aen.AttachmentOrigin = attachmentList.get(i).origin;
            aen.AttachmentSize = attachmentList.get(i).size;
            aen.AttachmentPath = attachmentList.get(i).Path;

            attachmentEntityNews.add(aen);
        }
        return attachmentEntityNews;
    }

    private void bindSubmitTap() {
        answers = contentFragment.getTextContent();
        // TextUtils.isEmpty treats both null and "" as empty. The alert is shown and no request is
        // sent.
        if (TextUtils.isEmpty(answers)) {
            DialogUtils.showSingleButtonAlterDialog(
                    context, "提示",
                    "请填写内容！", null);
            return;
        }
        HashMap map  =new HashMap();
        map.put("courseId",coursid+"");
        map.put("planId",planId+"");
        map.put("answers",answers);
        map.put("catalogId",catalogId+"");
        // The attachment ids come from whatever the fragment currently holds, not from answerAtt
        // or questionsAtt.
        map.put("attachmentIds",contentFragment.getAttIds());
        map.put("status",-1+"");
        NetManager nm = new NetManager(context);
        nm.post("","/electricityplan/AddOrEditCourseAssessmentsAnswer", map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jobj = JSONObject.parseObject(response.body());
                    int code = jobj.getInteger("code");
                    // Any positive code counts as success. The screen closes only when the
                    // dialog's submit button is pressed.
                    if (code > 0) {
                        DialogAlertDialog.getInstance("提示", "提交成功", new DialogAlertDialog.OnSubmitClickListener() {
                            @Override
                            public void onSubmitClick() {
                                finish();
                            }
                        }).show(getSupportFragmentManager(), "");
                    }else{
                        // For zero or negative codes, the server's "msg" text is shown as is.
                        String msg = jobj.getString("msg");
                        DialogUtils.showSingleButtonAlterDialog(
                                context, "提示",msg,null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        // tv_submit is the only view registered with this listener in the shown code.
        switch (v.getId()) {
            case R.id.tv_submit:
                bindSubmitTap();
                break;
        }
    }

}
