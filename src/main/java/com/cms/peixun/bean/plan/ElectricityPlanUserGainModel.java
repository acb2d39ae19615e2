package com.cms.peixun.bean.plan;

//计划用户收益
public class ElectricityPlanUserGainModel {
    /**
     * _rowId is a long key, separate from UserId and PlanId, which are int.
     */
    public long _rowId;
    public String Avatar;
    public String RealName;
    public int Sex;
    public double TotalClassRate;//课程进度总平均
    public double TotalLearnRate;//学习进度总平均度
    public boolean IsNoLearn;

    /*
     *学时要求
     */
    //课程要求时长
    public int SetDuration;
    //课程要求分钟数
    public double SetClassHour;

    /*
     * 选修
     */

    public int ElectiveNums;//选修课程数量
    public double ElectiveScore;//选修学生积分
    /*
     * 必修
     */
    public int CompulsoryNums;//必修课程数量
    public double CompulsoryScore;//必修学生积分
    /*
     * 签到
     */
    public int SignSetInterval;//签到次数
    public double SignInterval;//签到学生积分

    /*
     * 巡查
     */
    public int PatrolSetInterval;//巡查次数
    public double PatrolInterval;//巡查学生积分
    /*
     * 认证
     */
    public int JgSetAuthInterval;//静默认证次数
    public double JgAuthInterval;//静默认证学生积分

    //初次认证
    public int SetAuthInterval;//初次认证次数
    public double AuthInterval;//初次认证学生积分
    public double AuthRatio;
    //初次静默认证
    public int JgFirstSetAuthInterval;//初次静默认证次数
    public double JgFirstAuthInterval;//初次静默认证学生积分

    //录像情况
    public int JgSetVideoRecord;//总录像次数
    public double JgVideoRecord;//录像学生积分
    /*
        学习题库情况
     */
    public int PlanMultipleQuestionNumber;//多选个数
    public int PlanSingleQuestionNumber;//单选个数
    public int PlanJudgeQuestionNumber;//判断个数
    public int SetPlanMultipleQuestionNumber;//多选应回答个数
    public double SetPlanMultipleQuestionWeight;//多选满分
    public int SetPlanSingleQuestionNumber;//单选应回答个数
    public double SetPlanSingleQuestionWeight;//单选满分
    public int SetPlanJudgeQuestionNumber;//判断应回答个数
    public double SetPlanJudgeQuestionWeight;//判断满分


    /*
        答题情况
     */
    public double QuestionWeight;
    //答题情况
    public int AuditsState; // 审核状态
    public double PlanAnswerScore;//答题得分
    public int PlanAnswerState;//答题状态（-1未批阅，0初学，1合格）
    public double answerscore; //自评分
    public String LearnDurationFormat;
    /**
     * LearnDuration counts seconds, while SetDuration and ClassHour state no unit, so convert
     * before comparing them.
     */
    public int LearnDuration;//学习时长（秒）
    public double LearnRate;//学习进度（%）
    public double ClassHour;//课程时长
    public int UserId;//用户ID
    public String UpdateTime;
    public int PlanId;//计划ID
    /**
     * This is an int, not a boolean. Only 1 is listed as qualified, so test for 1 rather than for
     * non-zero.
     */
    public int IsQualified;//是否合格（0不合格，1合格）
    public String PlanTitle;//培训计划标题
    /**
     * 配置情况
     */
    public int multiplequestionnumber;// 多选
    public double multiplescore;// 多选满分值
    public int singlequestionnumber; // 单选
    public double singlescore; // 单选满分值
    public int judgequestionnumber; // 判断
    public double judgescore; // 判断满分值
    /**
     * QuestionNumber is a double, though every per-kind question count is an int.
     */
    public double QuestionNumber;
    public int PlanNum;
}
