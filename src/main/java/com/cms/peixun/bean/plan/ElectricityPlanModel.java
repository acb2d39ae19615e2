package com.cms.peixun.bean.plan;

/**
 * Base of ElectricityPlanInfoModel. Many on/off settings are ints, while RealNameAuthentication,
 * VideoPlayRecord, IsNeedAuth, IsTest and IsTianJinPlan are booleans. Check each field's type
 * before copying.
 */
public class ElectricityPlanModel {
    public int RootId;
    public int PlanStatus;
    public int PlanType;
    public String Title;
    public String Contents;
    public String ReviewTime;
    public boolean RealNameAuthentication; //  是否实名认证
    public int OrganChargingStandard; // 机构收费标准
    public int PlanAuthType; // 认证方式
    public String Profession; // 专业分类
    public int ProfessionLevel; // 专业级别
    public int AskAnswerScore; // 问答分数
    public int IsSequentialLearn;
    public int IsSetLianmi;
    public int IsAllowFreeExam;
    public int IsSetPlanExam;
    public int PlanCostMoney;
    public int TotalClassTime;



    public String BeginTime;
    public String EndTime;
    public int DayLearnMinuteLimit; //  每日最多学习分钟数
    public int IsOpenSign; //是否开启签到
    public int VideoOnHook;//是否开启查岗
    public int VideoStartFace;//摄像头抽样间隔时长（分钟）
    public boolean VideoPlayRecord;// 录屏
    public int SetSingleQuestionNumber;// 单选题数
    public double SetSingleQuestionWeight;// 单选题占比
    public int SetMultipleQuestionNumber;// 多选题数量
    public double SetMultipleQuestionWeight;// 多选题占比
    public int SetJudgeQuestionNumber;// 判断题数
    public double SetJudgeQuestionWeight;// 判断题占比

    public int RecordVideoTime;//提醒录屏时长（分钟）
    public int RecordVideoState;//开启录屏
    public int QualifiedNums;//合格人数
    public double TotalClassRate; //弹性培训（选修）完成率
    public double TotalPlanExam;//平均成绩
    public int CertificateAutoAudits;//证书自动审核
    public int DepartId;//负责人部门id
    public int HeadmasterUserId;//负责人id
    public String HeadmasterRealName;//负责人姓名
    /**
     * Completion rates are doubles, so partial percentages are kept.
     */
    public double CompulsoryScore;//	必修完成率（百分比）
    public double ElectiveScore;//	选修完成率（百分比）
    public double TotalLearnRate;//总培训完成率

    public int NewMsg;//最新消息未读数
    public int QuestionBankCount;
    public boolean IsNeedAuth;// -- 计划 是否需要学习认证
    public int IsSetAuth;// 认证占比
    public int IsMustSetAuthNumber;// 试题数
    public int NeedTrainingAudits;//0 不需要 1需要
    public boolean IsTest;//是否有预考试
    public boolean IsTianJinPlan;//是否是天津促销

    //TriggerType:触发条件
    public int TriggerType;//触发类型 ( 节点消息提醒   0无 ，1值  2比例  3金额)
    /**
     * TriggerValue is an int for every TriggerType, so a ratio stored here has no fractional part.
     */
    public int TriggerValue;//触发数值或比例
}
