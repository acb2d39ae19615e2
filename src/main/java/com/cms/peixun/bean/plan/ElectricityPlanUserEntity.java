package com.cms.peixun.bean.plan;

public class ElectricityPlanUserEntity {
    public long _rowId;
    public int PlanUserId;
    public int UserId;
    public int RootId;
    public int PlanId;
    public int Money;
    public String CreateTime;
    public String RecoveryTime;
    public double LearnRate;
    public double AnswerScore;
    public double TotalLearnRate;
    /**
     * AuditsState defaults to 0, which means no review is needed, so an unset row reads as exempt
     * from review.
     */
    public int AuditsState;// 0不需要审核 1待审核 2审核通过 3审核不通过
    public int ElectiveNums; // 选修总数
    public int ElectiveMoney; //选修已安排课程消耗
    public double ElectiveScore; // 选修得分（百分比）
    public int CompulsoryNums;// 必修总数
    public int CompulsoryMoney; // 必修已安排课程消耗
    public double CompulsoryScore; // 必修得分（百分比）
    public int RecoveryMoney; // 需要返还课酬
    public double TotalClassRate; // 弹性培训（选修）完成率
    public double ClassHour;
    public double SetClassHour;
    public int LearnDuration;
    public int SetDuration;
    /**
     * QuestionNumber is a count stored as a double, while the plan answer counts below are ints.
     */
    public double QuestionNumber; //：已答总题数量 后台赋值
    public double QuestionWeight; //：总答题权重 后台赋值
    /**
     * Seconds. The minute-based intervals of ElectricityPlanUserCourseModel must be multiplied by
     * 60 to compare with it.
     */
    public int SetAuthInterval;//：设置认证时间间隔（秒）
    public double AuthRatio;//：总有效认证占比
    public int AuthInterval;
    public int PlanAnswerState;
    public double PlanAnswerScore;
    public boolean IsNoLearn;
    public int PlanNum; //操作计划参训人数
    public int PlanSingleQuestionNumber;//：考试已答单选题数量 后台赋值
    public int PlanMultipleQuestionNumber;//：考试已答多选题数量 后台赋值
    public int PlanJudgeQuestionNumber;//：考试已答判断题数量 后台赋值
    public int SetPlanSingleQuestionNumber;// 设置单选题数量 后台赋值
    public double SetPlanSingleQuestionWeight;// 设置单选题占比 后台赋值
    public int SetPlanMultipleQuestionNumber;// 设置多选题数量 后台赋值
    public double SetPlanMultipleQuestionWeight;// 设置多选题占比 后台赋值
    public int SetPlanJudgeQuestionNumber;// 设置判断题数量 后台赋值
    public double SetPlanJudgeQuestionWeight;// 设置判断题占比 后台赋值
    public String UpdateTime;

}
