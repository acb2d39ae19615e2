/*
 * Plain holder of a club meeting's sales and publishing fields, read and written through public
 * fields because the class has no methods. Each value keeps Java's default until set.
 */
package com.cms.peixun.bean.meeting;

public class ClubMeetingSalesEntity {

    public int AllowSpeakOutOfTime;
    public String AttachmentsList;
    public String AuditTime;
    public int AuditUserId;
    public int AuthorPercent;
    public int ChargeAmount;
    public int Client;
    /**
     * Three separate long ids are kept: this record's own Id, a ClubMeetingId and a
     * PlatformMeetingId.
     */
    public long ClubMeetingId;
    public int ComapnyPercent;
    public String Contents;
    public String CreateDate;
    public int CreateUserId;
    public String CreateUserName;
    public String EndTime;
    public int GratuityMoney;
    public int GratuityTotalMoney;
    public int GratuityTotalNumber;
    public boolean HavePermission;
    public long Id;
    public String ImgUrl;
    public int IsAudit; //1,已发布,2-申请修改中,3-待审核,4-驳回,5-编辑中
    public int IsCharge;
    public boolean IsDel;
    public int IsDirect;
    public int IsExtend;
    public int IsHaveLive;
    /**
     * IsLianMai and IsVideoMeeting are boolean here but int in AddPlatformMeetingModel, so values
     * must be converted when copying between the two classes.
     */
    public boolean IsLianMai;
    public boolean IsOpenRedPacket;
    public int IsSpeak;
    public boolean IsVideoMeeting;
    public boolean IsVod; // 是否已经是录播视频
    public int LianMaiNum;
    public int MeetingFormat; // 会议形式:1-线下面授,2-线上直播
    public int MeetingType; //1-普通会议;2-内部会议;3-擎天会议;4-私董会议
    public String MobileAttIds;
    public String MobileContent;
    public int NeedConfirm;
    public long PlatformMeetingId;
    public String PosterContents;
    public int Price;
    public int RedPacketId;
    public int RedPoolPercent;
    public int ReplyPercent;
    public int RootId;
    public String Share;
    public String StartTime;
    public String StateName;
    public String Title;
    public int TypeId;
    public String TypeName;
    public String UpdateTime;


}
