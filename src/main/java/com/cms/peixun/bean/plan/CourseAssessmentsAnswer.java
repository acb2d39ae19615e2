/*
 * Public-field record of one user's answer to a course catalog assessment. It holds the questions
 * and answers with their attachment ids, and the assessor's identity, time, score, attachments and
 * notes.
 */
package com.cms.peixun.bean.plan;

public class CourseAssessmentsAnswer {
    public int RootId;
    public int PlanId;
    public int CourseId;
    public int CatalogId;
    public int UserId;
    public int Sort;

    //1 筛选 （0全部/1未提交/2摸底考试/3过程考/4终结考/5 未考试）
    // 2 审阅 （0未审阅/1完成审阅/2待审阅）
    // 3 阅卷 （1摸底考试/2过程考/3终结考） -1全部（需拼接test）
    /*   筛选0：{未提交：0/未阅：1/已阅：2}; 筛选2：{未考试：0/已考试：1}*/
    public int Status;

    public String CatalogTitle;
    public String CourseName;
    public String UserName;
    public String RealName;
    public String Questions;
    public String QAttachmentIds;
    public String Answers;
    public String AttachmentIds;

    /**
     * The Json fields sit beside the plain attachment id strings. Nothing in this class keeps each
     * pair in step.
     */
    public String AttachmentIdsJson;

    public String CreateTime;
    public int AssessUserId;
    public String AssessUserName;
    public String AssessRealName;
    public String AssessTime;
    public double Score;
    public String AssessAttachmentIds;
    public String AssessAttachmentIdsJson;
    public String AssessInfo;
    public boolean IsAnswer;
}
