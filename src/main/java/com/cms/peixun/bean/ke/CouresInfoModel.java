/*
 * Detailed course view built on the course list fields it extends. It adds exam settings, the
 * viewer's roles, purchase and invite state, teacher profile fields and plan learning data. All
 * members are public mutable fields with no logic, so callers fill and read them directly. Integer
 * codes follow the meanings noted beside each field.
 */
package com.cms.peixun.bean.ke;

import com.cms.peixun.bean.plan.ElectricityPlanLearnEntity;

public class CouresInfoModel extends CouresListModel {
	/**考试类型（0不考，1学习交考试、2学习完才考试）*/
	public int AssessType;
	public String Attachment;
	public String Contents;
	/**主类别名*/
	public String MainTypeName;
	/**主类别id*/
	public int MainTypeId;
	/**辅助类别名*/
	public String AuxiliaryTypeName;
	/**辅助类别id*/
	public int AuxiliaryTypeId;
	/**
	 * The lowercase fields from here on are separate from similarly named capitalised fields, such
	 * as coursetype here and CourseType in the parent, so the two spellings can hold different
	 * values.
	 */
	public int userid;
	public String avatar;
	public String field;
	public String introduction;
	public int sex;
	public String realname;
	public int coursetype;
	public String coursename;
	/**是否已完成此课程的学习*/
	public boolean isallcataloglearnfinished;
	/**
	 * This is a separate field from the lowercase isallcataloglearnfinished above, because Java
	 * names are case-sensitive. Setting one leaves the other at its default of false.
	 */
	public boolean IsAllCatalogLearnFinished;
	/**是否已购买*/
	public boolean isbuy;
	/**是否邀请*/
	public boolean Isinvite;
	/**
	 * This is a separate field from the IsLiveing flag inherited from CouresListModel, and nothing
	 * here keeps the two in step.
	 */
	public boolean isLiving;//正在直播
	/**用户是否已参加该考试*/
	public boolean IsAnswer;
	/**考试需要回答的题目数量*/
	public int questionCount;
	/**考试需要答对的题目分数*/
	public double questionWeight;
	/**是否设置问答题*/
	public boolean IsSetQuestion;
	/**答题的最大时间，单位 分钟，0则不限制*/
	public int AuthInterval;
	/**是否存在答题模式(0，无答题；1，课前答题；2，课堂中点播答题；3，答题设为问卷)*/
	public int AuthModel;
	/**试题类型，0：用分数控制，1：用试题控制*/
	public int QuestionSetType;
	/**设置的单选题数量 ( QuestionSetType 为1）*/
	public int SingleQuestionNumber;
	/**单选题分数（QuestionSetType为1）*/
	public double SingleQuestionWeight;
	/**设置的判断题数量*/
	public int JudgeQuestionNumber;
	/**判断题分数*/
	public double JudgeQuestionWeight;
	/**设置的多选题数量*/
	public int MultipleQuestionNumber;
	/**多选题分数*/
	public double MultipleQuestionWeight;
	/**设置的总题数*/
	public int TotalQuestionNumber;
	/**答题状态：0未答且需答题、1未答已过期、2未答但不需答题、3已答*/
	public int IsCanAnswerQuestionnaire;
	/**是否是助教*/
	public boolean IsAistant;
	/**是否是管理员*/
	public boolean IsAdmin;
	/**是否是老师*/
	public boolean IsTeacher;
	/**是否可以做习讲义(目前以是否有视频文件来判断，无则不可做习，直播课不可以做习)*/
	public boolean GotoAssess;
	/**是否有考试权限，0 个人考试，1 公司考试*/
	public int IsMustSetAuthNumber;
	public boolean GoToAnswer;
	/**课程是否参加计划学习*/
	public boolean IsXxyzd;
	/**计划课程学习记录信息*/
	public ElectricityPlanLearnEntity PlanLearnInfo;
	/* 最后阅读的目录ID（课件） */
	public int LastLearnCatalogId;
	/** 同步直播回放失败提示规则（专用于用户过程操作后显示的提示语（如：取消收藏）） */
	public String PlayErrorTip;
	/** 是否管理员 */
	public boolean HasManager;
	/** 是否收藏 */
	public boolean IsEnshrine;
	/**
	 * This is distinct from the lowercase issupportdiscount inherited from CouresListModel.
	 * HasManager and the inherited hasmanager are likewise two independent fields.
	 */
	public boolean IsSupportDiscount;
	public boolean IsLianMaiLive;
	public int ReplyNum;
	public int QuestionBankCount;
	public String Share;
	public String TeacherContents;
	public int TeacherGrade;
	public int TeacherMoney;
	public String Courseware;
	public int IsSignFor;
	public int AuthType;
	public String PosterUrl;
	public String PosterContents;
	public int Sort;
	public int PosterId;
	public boolean CanConvertDemand;
	public int GratuityTotalNumber;
	public int GratuityTotalMoney;
}
