package com.cms.peixun.bean.examination;

/**
 * 电子考试
 */
public class ElectricityExamModel {

    public int PaperId;//试卷id

    public int RootId;//企业id

    public int BankId;

    public String PaperName;//试卷名称

    public String Title;//考试标题

    public String Contents;

    public String BeginTime;//考试开始时间

    public String EndTime;//考试结束时间

    public int Duration;//考试时长

    public double ExamScore;//分数

    /**
     * Subclasses add a text ExamState; this class does not keep the two in step.
     */
    public int ExamStatus;//考试状态  0.还未开始  1.进行中   2.已结束

    public boolean IsMakeUpExam;//是否允许回顾考试

    public boolean IsSetAuth;

}
