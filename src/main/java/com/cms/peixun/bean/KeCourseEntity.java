/*
 * Public-field record of one course: content, teacher, typing, pricing and money splits, question
 * counts, live and video details, and state flags. No logic ties the fields together, so
 * StateText, IsEnd or IsLiveing are only as consistent with State and the time strings as whatever
 * sets them. Times are held as strings and never parsed here.
 */
package com.cms.peixun.bean;

public class KeCourseEntity {

    public int CourseId;

    public String Contents;

    public String CreateTime;

    public String DelReason;

    public String EndTime;

    public String ImgUrl;

    public boolean IsCopy;

    public boolean IsDel;

    public boolean IsEnd;

    public boolean IsRecommend;

    public int LibraryCourseId;

    public int LibraryCourseSource;

    public String MainTypeName;

    public int AuxiliaryTypeId;

    public int MainTypeId;

    /**
     * Price, OriginalPrice and the money fields are ints with no unit or range enforced; nothing
     * here keeps Price below OriginalPrice or the shares summing to a total.
     */
    public int Price;

    public int Property;

    public int Sort;

    public int State;

    public int TeacherUserId;

    public String UpdateTime;

    public int RootId;

    public int UserId;

    public String StateText;

    public int CompanyMoney;

    public boolean IsUnderCarriage;

    public boolean IsAddKeLibrary;

    public int SystemVideoMoney;

    public int VideoMoney;

    public int QuestionCount;

    public int GratuityTotalNumber;

    public int Num;

    public String TeacherContents;

    public int OriginalPrice;

    public String AuxiliaryTypeName;

    public String TeacherRealName;

    public int ProductId;

    public int JudgeQuestionCount;

    public int MultipleQuestionCount;

    public int SingleQuestionCount;

    public int GratuityTotalMoney;

    /**
     * AvgScore is the only floating-point field; the counts beside it are ints.
     */
    public double AvgScore;

    public String CourseName;

    public int SystemLiveMoney;

    public int LiveMoney;

    public int TeacherMoney;

    public boolean IsSupportDiscount;

    public boolean IsLive;

    public String LiveStartTime;

    public String LiveEndTime;

    public String StartTime;

    public boolean IsLiveing;

    public boolean IsVod;

    public int PlatManagerFree;

    public String Share;

    public String UnderCarriageReason;

    public boolean IsNewCreate;

    public int MessageGroupId;

    public boolean IsBuy;

    public int CourseType;

    public String TagName;

    public String LearnTime;

    public int BuyUserCount;

    public String Courseware;

    public boolean IsLianMai;

    public int LianMaiNum;

    /**
     * IsHf is an int despite its Is prefix, unlike the boolean flags around it.
     */
    public int IsHf;

    public String PosterContents;

    public String TeacherAvatar;

    public String Attachment;

    public String VideoUrl;

    public String WebinarId;

    public String WorkName;


}
