/*
 * Full state of one course catalog entry as used for playback and live streaming: stream
 * addresses, the linked book or video, transcoding and live status codes, and the viewer's
 * learning and answering progress. Question numbers, counts and weights are kept per question
 * type, next to set durations and class hours. Like the other beans here, it holds only public
 * mutable fields. The code meanings noted beside fields such as DataType, TransCodeIng and
 * LiveState are the only rules it states.
 */
package com.cms.peixun.bean.ke;

public class LiveCatalogEntity {
	public int CatalogId;
	public int Type;
	public String CatalogTitle;
	public int RootId;
	public String VideoUrl;
	/** 书本Id */
	public long BookId;
	/** 直播推流地址 */
	public String RtmpUrl;
	/** 直播拉流地址 */
	public String FlvUrl;
	public String HlsUrl;
	public String StreamName;
	/** 访问类型（1-书籍2-视频文件3-直播间4-讨论会5-标题分类） */
	public int DataType;
	/** 数据Id */
	public long DataId;
	public int Sort;
	public boolean Finished;
	public String CreateTime;
	public String RoomId;
	public String StartTime;
	public String EndTime;
	/** 是否下载 */
	public boolean IsOffline;
	/**
	 * These are string fields kept beside StartTime and EndTime, and nothing here derives one from
	 * the other.
	 */
	public String StartTimeStr;
	public String EndTimeStr;
	/** 用户要求分钟数 */
	public int Duration;
	public int state;
	/** 书籍名称 */
	public String BookPath;
	/** 是否考试 */
	public boolean IsAssess;
	/** 视频文件Id */
	public String FileId;
	/** 转码状态：0转码完成，1准备转码，2转码中,3：转码失败 */
	public int TransCodeIng;
	/** 教师名称 */
	public String UserName;
	/** 教师ID */
	public int UserId;
	/** 是否删除 */
	public boolean IsDel;
	public double Score;
	/** 学习回放状态：1直播未开始，2直播中，3正在转码，4转码成功，5转码失败，6未开启云回放 */
	public String statevalue;
	/** 剩余直播时间 */
	public String duration;
	/** 直播回放课时 */
	public String learnduration;
	/** 书籍扩展名*/
	public String BookExt;
	/** 是否需要验证头像 */
	public boolean IsNeedVideoStartFace;
	/**课程是否为计划学习中，1学习*/
	public boolean IsNeedLeard;
	public int AppPlatform;
	/** 移动电话 */
	public String MobilePhone;
	/** 请假码所属人 */
	public String RealName;
	/** 已学完的课程课时 */
	public double ClassHour;
	/**
	 * HasAnswer, HasAssess and IsAnswer are independent booleans, and no field is computed from
	 * another.
	 */
	public boolean HasAnswer;
	public boolean HasAssess;
	/** 完成此章节学习答对的题数 */
	public double AnswerGrade;
	public boolean IsAnswer;
	/** 这一章节的答对总分 */
	public double QuestionNumber;
	/** 这一章节已做过的题数 */
	public int QuestionCount;
	/** 这一章节答对一题的分数 */
	public double QuestionWeight;
	public boolean isCanAnswer;
	/**
	 * For each of single, judge and multiple choice there is a Number, a Count and a Weight field.
	 * Nothing here checks them against the chapter totals above.
	 */
	public int SingleQuestionNumber;
	public int SingleQuestionCount;
	public double SingleQuestionWeight;
	public int JudgeQuestionNumber;

	public int JudgeQuestionCount;
	public double JudgeQuestionWeight;
	public int MultipleQuestionNumber;
	public int MultipleQuestionCount;
	public double MultipleQuestionWeight;
	public int LearnDuration;
	public String LearnTime;
	/** 回放播放时长，单位：分钟(四舍五入之后) */
	public int PlayDuration;
	/** 视频实际总时长，单位：分钟 */
	public int SetDuration;
	public double SetClassHour;
	public int AuthInterval;
	public int SetAuthInterval;
	public String LinkMicUserIds;
	public boolean CanConvertDemand;
	public int BookSize;
	public String BookSizeStr;
	public int DownloadPrice;
	public String ImgUrl;
	/**课程直播状态：0:正常，1:正在直播，2:停播，3:被禁播，4:直播录制中，5:已结束，9校验中转态*/
	public int LiveState;
	/**设置的总学时*/
	public double SetQuestionNumber;
	/**学习进度（完成率）*/
	public double LearnRate;
	public String VodTaskId;
}
