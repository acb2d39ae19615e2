/*
 * Holds one exam entry for a user, covering plan, course, chapter and paper ids, timing, score and
 * flags such as CanExam. CatalogList and CourseList hold the same type, so entries can nest into a
 * tree; both stay null until filled.
 */
package com.cms.peixun.bean.examination;

import java.util.List;

/**
 * 我的考试
 */
public class MyExamEntity {
    public int UserId;
    public String EndTime;
    public int QCount;
    public String CourseName;
    public int CatalogId;
    public String Title;
    public String ExamState;
    public List<MyExamEntity> CatalogList;
    public List<MyExamEntity> CourseList;
    public String DepartName;
    public double AnswerScore;
    public int PlanId;
    public int DepartId;
    public String BeginTime;
    public int paperid;
    public int bankid;
    public int CourseId;
    public int examid;
    public int PlanSource;
    public int RootId;
    public boolean CanExam;
    /**计划和考试分离*/
    public boolean PlanMode=false;
    public boolean CatalogHasExam;
    public boolean isSpecial;
    public int UserNums;
    public String CatalogTitle;
    public long _rowid;

    public boolean IsSetAuth;
}
