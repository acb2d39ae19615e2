/*
 * Holds the full detail of one meeting or live session as a mutable, serializable data holder. It
 * carries the session's identity, its schedule strings, its push and playback addresses, the
 * current viewer's own role and flags, and lists of people grouped by role. It also holds
 * chapters, attachments, and sale, refund and red-packet records. Each accessor reads or assigns
 * exactly one field and computes nothing, so a value is only what the builder of the object put
 * in, and unset fields keep Java defaults of 0, false or null. A user list and its matching id
 * string are set through separate setters, so callers must keep each pair consistent themselves.
 */
package com.cms.peixun.bean.meeting;

import com.cms.peixun.bean.attachment.AttachmentEntityNew;
import com.cms.peixun.bean.red_packet.RedPacketEntity;
import com.cms.peixun.bean.sales.SalesTeacherPercent;
import com.cms.peixun.bean.wallet.WalletEntity;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization writes all of these non-transient fields, so each non-null nested object and
 * every element of every list must itself be serializable, or writing throws
 * NotSerializableException.
 */
public class MeetingDetailInfo implements Serializable{

    /**
     * Read through isEnd and written through setEnd, so under JavaBeans naming the property is
     * called end rather than IsEnd; IsDirect, IsExtend and the other Is-prefixed booleans follow
     * the same pattern.
     */
    boolean IsEnd;//线上完结（包括已转点播）
    String InviteJoinUserIds;//参与者ids

    /**
     * The only lowercase identifier field; an instance reports 0 here until setId is called.
     */
    int id;//活动id

    String VideoUrl;
    String FileId;

    /**
     * Nothing in this class ties this flag to State code 5 or to IsEnd, so code that records a
     * conversion must set each of them itself.
     */
    boolean IsDirect;//是否已转点播

    boolean IsExtend;//是否延期
    /**
     * Kept as an int rather than a boolean, so callers compare against 1; a fresh instance reads
     * 0, meaning not yet spoken.
     */
    int IsSpeak;//我是否已发言过 0:否，1:是

    /**
     * A new instance starts false, so whoever builds the object must set it to true before any
     * conversion check that rejects false.
     */
    boolean CanConvertDemand;//是否可以转点播(定时器中回调自动转点播需其值，校验中不可为false)
    /**
     * All schedule times are plain strings with no parsing or ordering check, so this class does
     * not ensure that PreStartTime comes before StartTime or that StartTime comes before EndTime.
     */
    String StartTime;//正式开始时间
    String PreStartTime;//预开播时间
    String EndTime;//结束时间
    String MeetingStartTime;
    int MeetingState;
    /**
     * The default 0 matches none of the listed types, so an unfilled value can be told apart from
     * a real one.
     */
    int MeetingType;//1 课程 2 微讲堂 3直播间
    /**
     * When left unset, State is 0, which the listed codes read as not started; 99 is the one code
     * outside the run from 0 to 7.
     */
    int State;//状态 0 未开播 1 倒计时 2预开播 3预开播未开始 4直播中 5已转点播 6短时断开 7长时断开 99已完结
    boolean IsLive;
    boolean IsCanEnter;//是否可以进入直播间（用于倒计时进入时显示的标识）
    String LiveStartTime;//开播时间
    boolean IsCanLive;//是否可以开播
    /**
     * This numeric id and PosterUrl are stored and set separately, and neither is derived from the
     * other.
     */
    int PosterId;//海报Id（分享时不需要填值）
    boolean IsEnshrine;//是否收藏

    String AttachmentIds;
    String AttachmentJson;
    /**
     * JSON text kept beside the typed Users list; this class neither parses it nor keeps the two
     * in step.
     */
    String AlluserJson;
    /**
     * The push address and the two playback addresses are independent strings, and any of them may
     * be null if the builder did not fill it.
     */
    String RtmpUrl;// 推流url
    String HlsUrl;// hls播放url
    String FlvUrl;// flv播放url

    String PosterUrl; //海报URL
    String Share; //分享 参数 $PosterUrl
    String Share2; //强制分享
    String Message;
    PlatformMeetingShow PlatformMeetingInfo;

    int Client;

    LiveCatalogEntity CatalogInfo;

    //1：creator 2:anchor speaker 3：join
    int MyUserRole;

    String ServerTime;

    WalletEntity WalletInfo;

    //是否是游客
    boolean IsVisitor;
    String TagClass;//标签样式
    String TagText;//标签文本

    /**
     * getCurUser, getCurUser3 and getCurUser4 use the get prefix rather than is; JavaBeans accepts
     * either form for a boolean, so the property names are curUser, curUser3 and curUser4.
     */
    boolean CurUser;
    boolean CurUser3;
    boolean CurUser4;

    /**
     * These id strings sit beside the user lists JoinUser, JoinLeaderUser and WorkingUser, but
     * each has its own setter, so updating one without the other leaves them out of step.
     */
    String JoinUserId;
    String JoinLeaderUserId;
    String WorkingUserId;

    /**
     * The only lowercase field in the SMS group, although its accessors still use the capitalized
     * form getSmsRemindRangeUserIds and setSmsRemindRangeUserIds.
     */
    String smsRemindRangeUserIds;//短信通知范围可设置多选用户id
    String SmsRemindUserIds;//短信通知参加者，多个逗号连接
    /**
     * Typed counterpart of SmsRemindUserIds; it is assigned separately and is never derived from
     * that string.
     */
    List<PlatformMeetingUserModel> SmsRemindUsers;

    boolean imDirectUser;//IM方式参会，是否作为直播观看
    boolean imJoinUser;//IM方式参会，是否作为参加者

    /**
     * ArrangeList, MainMeetingList and PartMeetingList are three independent lists of the same
     * chapter type, and nothing here derives the latter two from the first.
     */
    List<PlatformMeetingArrangeModel> ArrangeList;//所有章节

    List<PlatformMeetingArrangeModel> MainMeetingList;//主版安排
    List<PlatformMeetingArrangeModel> PartMeetingList;//数据管理安排
    List<PlatformMeetingUserModel> ReplyUsers;
    LiveCatalogEntity HaveCatalog;
    /**
     * Its note ties the value to MeetingType 3, but the class does not enforce that, so the flag
     * can be true for any type.
     */
    boolean IsSalesInvite;//是否是销售邀约(会议类型为3时，若为true|1时需要弹出邀约转换框，0不必弹出)
    boolean IsSalesAssistant;//是否是销售助理
    /**
     * The field and its accessors share this spelling, getAttachmant and setAttachmant, so calling
     * code and any accessor-based mapping must use it as written.
     */
    List<AttachmentEntityNew> Attachmant;//会议附件列表

    /**
     * A single entry object, separate from the imDirectUser and imJoinUser booleans; the class
     * does not keep the two in agreement.
     */
    PlatformMeetingUsersEntity ImUserInfo;//是否分别为直播用户和参与者

    /**
     * Setters store the caller's list reference as given and getters return that same reference,
     * so later changes to a list show through this object, and a null list stays null rather than
     * becoming empty.
     */
    List<PlatformMeetingUsersEntity> Users;
    int CreateUserId;
    String CreateUserName;

    int AnchorUserId;
    String AnchorUserName;
    /**
     * Stored as a raw int; no codes for it are defined in this class.
     */
    int AnchorUserSex;
    String AnchorUserAvatar;

    List<PlatformMeetingUsersEntity> JoinUser;
    List<PlatformMeetingUsersEntity> InviteJoinUser;
    List<PlatformMeetingUsersEntity> WorkingUser;//助理
    List<PlatformMeetingUsersEntity> JoinLeaderUser;//学员

    /**
     * Online and offline paid joiners each have a list plus an id string, and all four are written
     * through separate setters.
     */
    List<PlatformMeetingUsersEntity> PayOnlineJoinUser;
    String PayOnlineJoinUserIds;
    List<PlatformMeetingUsersEntity> PayUnderLineJoinUser;
    String PayUnderLineJoinUserIds;


    /**
     * The default 0 means not on the mic, but SpeakerState's default 0 means an application is
     * pending, so a freshly built instance reads as having applied until SpeakerState is set, for
     * example to -1 for refused.
     */
    int IsSpeaker; //是否连麦状态 0未连麦 1 连麦
    int SpeakerState;//我的连麦申请状态 -1:拒绝 0:申请中 1:通过 2:超时 3:已连线

    /**
     * Like every list here, these record lists default to null rather than empty, so readers must
     * check for null before iterating.
     */
    List<PlatformMeetingSaleRecord> BuyRecordList;//课程购买记录 + 学员购买记录
    PlatformMeetingSaleRecord PersonalBuyRecord;//学员课时购买记录
    PlatformMeetingRefund BoardRefundInfo;//学员退款信息
    PlatformMeetingRefund PersonalRefundInfo;//销售退款信息
    List<PlatformMeetingSaleRecord> GroupBuyRecordList;//小组拼团记录
    List<PlatformMeetingSaleRecord> BuyBoardRecordList;//广播课程购买记录
    /**
     * Exposed through isPlatformMeetingUser and setPlatformMeetingUser, which gives the JavaBeans
     * property name platformMeetingUser.
     */
    boolean IsPlatformMeetingUser; //是否是销售助理或讲师

    SalesTeacherPercent Percent;//是否显示课时比例编辑(拼团|广播)

    /**
     * A single object rather than a list, so only one red packet can be held at a time; assigning
     * a new one replaces the previous reference.
     */
    RedPacketEntity RedPacketInfo;   //当前拼团红包

    PlatformMeetingUnderLineEntity UnderLineInfo;//当前活动对应的线下活动

    /**
     * A lowercase field read through isCanPublish; it is false by default, so it reads as not
     * allowed until it is set.
     */
    boolean canPublish;//是否能发布文章讨论，1显示，0不显示
    List<AttachmentEntityNew> MeetDataAttList;//老师上传的会议回放及数据

    /**
     * 是否结束
     */
    public boolean isEnd() {
        return IsEnd;
    }

    /**
     * Only this flag changes; State, IsDirect and EndTime keep whatever they held before.
     */
    public void setEnd(boolean end) {
        IsEnd = end;
    }

    public String getInviteJoinUserIds() {
        return InviteJoinUserIds;
    }

    public void setInviteJoinUserIds(String inviteJoinUserIds) {
        InviteJoinUserIds = inviteJoinUserIds;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<PlatformMeetingArrangeModel> getArrangeList() {
        return ArrangeList;
    }

    public void setArrangeList(List<PlatformMeetingArrangeModel> arrangeList) {
        ArrangeList = arrangeList;
    }

    public List<PlatformMeetingArrangeModel> getMainMeetingList() {
        return MainMeetingList;
    }

    public void setMainMeetingList(List<PlatformMeetingArrangeModel> mainMeetingList) {
        MainMeetingList = mainMeetingList;
    }

    public List<PlatformMeetingArrangeModel> getPartMeetingList() {
        return PartMeetingList;
    }

    public void setPartMeetingList(List<PlatformMeetingArrangeModel> partMeetingList) {
        PartMeetingList = partMeetingList;
    }

    public LiveCatalogEntity getCatalogInfo() {
        return CatalogInfo;
    }

    public void setCatalogInfo(LiveCatalogEntity catalogInfo) {
        CatalogInfo = catalogInfo;
    }

    public WalletEntity getWalletInfo() {
        return WalletInfo;
    }

    public void setWalletInfo(WalletEntity walletInfo) {
        WalletInfo = walletInfo;
    }

    public boolean isVisitor() {
        return IsVisitor;
    }

    public void setVisitor(boolean visitor) {
        IsVisitor = visitor;
    }

    public String getTagClass() {
        return TagClass;
    }

    public void setTagClass(String tagClass) {
        TagClass = tagClass;
    }

    public String getTagText() {
        return TagText;
    }

    public void setTagText(String tagText) {
        TagText = tagText;
    }

    public boolean isLive() {
        return IsLive;
    }

    public void setLive(boolean live) {
        IsLive = live;
    }

    public boolean isCanEnter() {
        return IsCanEnter;
    }

    public void setCanEnter(boolean canEnter) {
        IsCanEnter = canEnter;
    }

    public String getLiveStartTime() {
        return LiveStartTime;
    }

    public void setLiveStartTime(String liveStartTime) {
        LiveStartTime = liveStartTime;
    }

    public LiveCatalogEntity getHaveCatalog() {
        return HaveCatalog;
    }

    public void setHaveCatalog(LiveCatalogEntity haveCatalog) {
        HaveCatalog = haveCatalog;
    }

    public boolean isCanLive() {
        return IsCanLive;
    }

    public void setCanLive(boolean canLive) {
        IsCanLive = canLive;
    }

    public int getMeetingState() {
        return MeetingState;
    }

    public void setMeetingState(int meetingState) {
        MeetingState = meetingState;
    }

    public int getMeetingType() {
        return MeetingType;
    }

    public void setMeetingType(int meetingType) {
        MeetingType = meetingType;
    }

    public String getMeetingStartTime() {
        return MeetingStartTime;
    }

    public void setMeetingStartTime(String meetingStartTime) {
        MeetingStartTime = meetingStartTime;
    }

    public String getServerTime() {
        return ServerTime;
    }

    public void setServerTime(String serverTime) {
        ServerTime = serverTime;
    }

    public String getHlsUrl() {
        return HlsUrl;
    }

    public void setHlsUrl(String hlsUrl) {
        HlsUrl = hlsUrl;
    }

    public String getFlvUrl() {
        return FlvUrl;
    }

    public void setFlvUrl(String flvUrl) {
        FlvUrl = flvUrl;
    }

    public String getRtmpUrl() {
        return RtmpUrl;
    }

    public void setRtmpUrl(String rtmpUrl) {
        RtmpUrl = rtmpUrl;
    }

    public String getVideoUrl() {
        return VideoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        VideoUrl = videoUrl;
    }

    public String getFileId() {
        return FileId;
    }

    public void setFileId(String fileId) {
        FileId = fileId;
    }

    public boolean isSalesInvite() {
        return IsSalesInvite;
    }

    public void setSalesInvite(boolean salesInvite) {
        IsSalesInvite = salesInvite;
    }

    public boolean isSalesAssistant() {
        return IsSalesAssistant;
    }

    public void setSalesAssistant(boolean salesAssistant) {
        IsSalesAssistant = salesAssistant;
    }

    public String getPosterUrl() {
        return PosterUrl;
    }

    public void setPosterUrl(String posterUrl) {
        PosterUrl = posterUrl;
    }

    public String getShare() {
        return Share;
    }

    public void setShare(String share) {
        Share = share;
    }

    public int getPosterId() {
        return PosterId;
    }

    public void setPosterId(int posterId) {
        PosterId = posterId;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public PlatformMeetingShow getPlatformMeetingInfo() {
        return PlatformMeetingInfo;
    }

    public void setPlatformMeetingInfo(PlatformMeetingShow platformMeetingInfo) {
        PlatformMeetingInfo = platformMeetingInfo;
    }

    public String getAttachmentIds() {
        return AttachmentIds;
    }

    public void setAttachmentIds(String attachmentIds) {
        AttachmentIds = attachmentIds;
    }

    public List<AttachmentEntityNew> getAttachmant() {
        return Attachmant;
    }

    public void setAttachmant(List<AttachmentEntityNew> attachmant) {
        Attachmant = attachmant;
    }

    public String getAttachmentJson() {
        return AttachmentJson;
    }

    public void setAttachmentJson(String attachmentJson) {
        AttachmentJson = attachmentJson;
    }

    /**
     * The getter uses get even though the value is a boolean, which JavaBeans also accepts.
     */
    public boolean getCurUser() {
        return CurUser;
    }

    public void setCurUser(boolean CurUser) {
        this.CurUser = CurUser;
    }

    public boolean getCurUser3() {
        return CurUser3;
    }

    public void setCurUser3(boolean CurUser3) {
        this.CurUser3 = CurUser3;
    }

    public boolean getCurUser4() {
        return CurUser4;
    }

    public void setCurUser4(boolean CurUser4) {
        this.CurUser4 = CurUser4;
    }

    public String getAlluserJson() {
        return AlluserJson;
    }

    public void setAlluserJson(String alluserJson) {
        AlluserJson = alluserJson;
    }

    public List<PlatformMeetingUsersEntity> getUsers() {
        return Users;
    }

    public void setUsers(List<PlatformMeetingUsersEntity> users) {
        Users = users;
    }

    public int getCreateUserId() {
        return CreateUserId;
    }

    public void setCreateUserId(int createUserId) {
        CreateUserId = createUserId;
    }

    public String getCreateUserName() {
        return CreateUserName;
    }

    public void setCreateUserName(String createUserName) {
        CreateUserName = createUserName;
    }

    public int getAnchorUserId() {
        return AnchorUserId;
    }

    public void setAnchorUserId(int anchorUserId) {
        AnchorUserId = anchorUserId;
    }

    public String getAnchorUserName() {
        return AnchorUserName;
    }

    public void setAnchorUserName(String anchorUserName) {
        AnchorUserName = anchorUserName;
    }

    public int getAnchorUserSex() {
        return AnchorUserSex;
    }

    public void setAnchorUserSex(int anchorUserSex) {
        AnchorUserSex = anchorUserSex;
    }

    public String getAnchorUserAvatar() {
        return AnchorUserAvatar;
    }

    public void setAnchorUserAvatar(String anchorUserAvatar) {
        AnchorUserAvatar = anchorUserAvatar;
    }

    public List<PlatformMeetingUsersEntity> getJoinUser() {
        return JoinUser;
    }

    public void setJoinUser(List<PlatformMeetingUsersEntity> joinUser) {
        JoinUser = joinUser;
    }

    public String getJoinUserId() {
        return JoinUserId;
    }

    public void setJoinUserId(String joinUserId) {
        JoinUserId = joinUserId;
    }

    public List<PlatformMeetingUsersEntity> getInviteJoinUser() {
        return InviteJoinUser;
    }

    public void setInviteJoinUser(List<PlatformMeetingUsersEntity> inviteJoinUser) {
        InviteJoinUser = inviteJoinUser;
    }

    public List<PlatformMeetingUsersEntity> getPayOnlineJoinUser() {
        return PayOnlineJoinUser;
    }

    public void setPayOnlineJoinUser(List<PlatformMeetingUsersEntity> payOnlineJoinUser) {
        PayOnlineJoinUser = payOnlineJoinUser;
    }

    public String getPayOnlineJoinUserIds() {
        return PayOnlineJoinUserIds;
    }

    public void setPayOnlineJoinUserIds(String payOnlineJoinUserIds) {
        PayOnlineJoinUserIds = payOnlineJoinUserIds;
    }

    public List<PlatformMeetingUsersEntity> getPayUnderLineJoinUser() {
        return PayUnderLineJoinUser;
    }

    public void setPayUnderLineJoinUser(List<PlatformMeetingUsersEntity> payUnderLineJoinUser) {
        PayUnderLineJoinUser = payUnderLineJoinUser;
    }

    public String getPayUnderLineJoinUserIds() {
        return PayUnderLineJoinUserIds;
    }

    public void setPayUnderLineJoinUserIds(String payUnderLineJoinUserIds) {
        PayUnderLineJoinUserIds = payUnderLineJoinUserIds;
    }

    public List<PlatformMeetingUsersEntity> getJoinLeaderUser() {
        return JoinLeaderUser;
    }

    public void setJoinLeaderUser(List<PlatformMeetingUsersEntity> joinLeaderUser) {
        JoinLeaderUser = joinLeaderUser;
    }

    public String getJoinLeaderUserId() {
        return JoinLeaderUserId;
    }

    public void setJoinLeaderUserId(String joinLeaderUserId) {
        JoinLeaderUserId = joinLeaderUserId;
    }

    public List<PlatformMeetingUsersEntity> getWorkingUser() {
        return WorkingUser;
    }

    public void setWorkingUser(List<PlatformMeetingUsersEntity> workingUser) {
        WorkingUser = workingUser;
    }

    public String getWorkingUserId() {
        return WorkingUserId;
    }

    public void setWorkingUserId(String workingUserId) {
        WorkingUserId = workingUserId;
    }

    public List<PlatformMeetingUserModel> getSmsRemindUsers() {
        return SmsRemindUsers;
    }

    public void setSmsRemindUsers(List<PlatformMeetingUserModel> smsRemindUsers) {
        SmsRemindUsers = smsRemindUsers;
    }

    public String getSmsRemindUserIds() {
        return SmsRemindUserIds;
    }

    public void setSmsRemindUserIds(String smsRemindUserIds) {
        SmsRemindUserIds = smsRemindUserIds;
    }

    public String getSmsRemindRangeUserIds() {
        return smsRemindRangeUserIds;
    }

    public void setSmsRemindRangeUserIds(String smsRemindRangeUserIds) {
        this.smsRemindRangeUserIds = smsRemindRangeUserIds;
    }

    public int getClient() {
        return Client;
    }

    public void setClient(int client) {
        Client = client;
    }

    public List<PlatformMeetingUserModel> getReplyUsers() {
        return ReplyUsers;
    }

    public void setReplyUsers(List<PlatformMeetingUserModel> replyUsers) {
        ReplyUsers = replyUsers;
    }


    /**
     * Paired with setDirect, so accessor-based tools see a property named direct.
     */
    public boolean isDirect() {
        return IsDirect;
    }

    public void setDirect(boolean direct) {
        IsDirect = direct;
    }

    public boolean isImDirectUser() {
        return imDirectUser;
    }

    public void setImDirectUser(boolean imDirectUser) {
        this.imDirectUser = imDirectUser;
    }

    public boolean isImJoinUser() {
        return imJoinUser;
    }

    public void setImJoinUser(boolean imJoinUser) {
        this.imJoinUser = imJoinUser;
    }

    public boolean isExtend() {
        return IsExtend;
    }

    public void setExtend(boolean extend) {
        IsExtend = extend;
    }

    /**
     * Named like a boolean getter but returns the int field; JavaBeans recognizes the is prefix
     * only for boolean return types, so accessor-based tools do not treat this method as the
     * reader for speak.
     */
    public int isSpeak() {
        return IsSpeak;
    }

    public void setSpeak(int speak) {
        IsSpeak = speak;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String startTime) {
        StartTime = startTime;
    }

    public String getPreStartTime() {
        return PreStartTime;
    }

    public void setPreStartTime(String preStartTime) {
        PreStartTime = preStartTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }

    public int getState() {
        return State;
    }

    public void setState(int state) {
        State = state;
    }

    /**
     * getIsSpeaker and setIsSpeaker keep Is in the property name, isSpeaker, unlike the boolean
     * fields, whose accessors drop it.
     */
    public int getIsSpeaker() {
        return IsSpeaker;
    }

    public void setIsSpeaker(int isSpeaker) {
        IsSpeaker = isSpeaker;
    }

    public int getSpeakerState() {
        return SpeakerState;
    }

    public void setSpeakerState(int speakerState) {
        SpeakerState = speakerState;
    }

    public int getMyUserRole() {
        return MyUserRole;
    }

    public void setMyUserRole(int myUserRole) {
        MyUserRole = myUserRole;
    }

    public PlatformMeetingUsersEntity getImUserInfo() {
        return ImUserInfo;
    }

    public void setImUserInfo(PlatformMeetingUsersEntity imUserInfo) {
        ImUserInfo = imUserInfo;
    }

    /**
     * Reads the same flag that the automatic-conversion note on the field refers to; it returns
     * false unless a setter has run.
     */
    public boolean isCanConvertDemand() {
        return CanConvertDemand;
    }

    public void setCanConvertDemand(boolean canConvertDemand) {
        CanConvertDemand = canConvertDemand;
    }

    public List<PlatformMeetingSaleRecord> getBuyRecordList() {
        return BuyRecordList;
    }

    public void setBuyRecordList(List<PlatformMeetingSaleRecord> buyRecordList) {
        BuyRecordList = buyRecordList;
    }

    public PlatformMeetingSaleRecord getPersonalBuyRecord() {
        return PersonalBuyRecord;
    }

    public void setPersonalBuyRecord(PlatformMeetingSaleRecord personalBuyRecord) {
        PersonalBuyRecord = personalBuyRecord;
    }

    public PlatformMeetingRefund getBoardRefundInfo() {
        return BoardRefundInfo;
    }

    public void setBoardRefundInfo(PlatformMeetingRefund boardRefundInfo) {
        BoardRefundInfo = boardRefundInfo;
    }

    public PlatformMeetingRefund getPersonalRefundInfo() {
        return PersonalRefundInfo;
    }

    public void setPersonalRefundInfo(PlatformMeetingRefund personalRefundInfo) {
        PersonalRefundInfo = personalRefundInfo;
    }

    public List<PlatformMeetingSaleRecord> getGroupBuyRecordList() {
        return GroupBuyRecordList;
    }

    public void setGroupBuyRecordList(List<PlatformMeetingSaleRecord> groupBuyRecordList) {
        GroupBuyRecordList = groupBuyRecordList;
    }

    public List<PlatformMeetingSaleRecord> getBuyBoardRecordList() {
        return BuyBoardRecordList;
    }

    public void setBuyBoardRecordList(List<PlatformMeetingSaleRecord> buyBoardRecordList) {
        BuyBoardRecordList = buyBoardRecordList;
    }

    public boolean isPlatformMeetingUser() {
        return IsPlatformMeetingUser;
    }

    public void setPlatformMeetingUser(boolean platformMeetingUser) {
        IsPlatformMeetingUser = platformMeetingUser;
    }

    /**
     * Returns the stored reference; the object may be null when no ratio applies.
     */
    public SalesTeacherPercent getPercent() {
        return Percent;
    }

    public void setPercent(SalesTeacherPercent percent) {
        Percent = percent;
    }

    public RedPacketEntity getRedPacketInfo() {
        return RedPacketInfo;
    }

    public void setRedPacketInfo(RedPacketEntity redPacketInfo) {
        RedPacketInfo = redPacketInfo;
    }

    /**
     * A single linked offline record; it is null until set, and nothing here checks that it
     * matches this object's id.
     */
    public PlatformMeetingUnderLineEntity getUnderLineInfo() {
        return UnderLineInfo;
    }

    public void setUnderLineInfo(PlatformMeetingUnderLineEntity underLineInfo) {
        UnderLineInfo = underLineInfo;
    }

    public String getShare2() {
        return Share2;
    }

    public void setShare2(String share2) {
        Share2 = share2;
    }

    public boolean isCanPublish() {
        return canPublish;
    }

    public void setCanPublish(boolean canPublish) {
        this.canPublish = canPublish;
    }

    public List<AttachmentEntityNew> getMeetDataAttList() {
        return MeetDataAttList;
    }

    /**
     * Stores the list as given; null and empty lists are both accepted unchanged.
     */
    public void setMeetDataAttList(List<AttachmentEntityNew> meetDataAttList) {
        MeetDataAttList = meetDataAttList;
    }

    /**
     * The JavaBeans property name is enshrine, and it defaults to false, meaning not saved as a
     * favourite.
     */
    public boolean isEnshrine() {
        return IsEnshrine;
    }

    public void setEnshrine(boolean enshrine) {
        IsEnshrine = enshrine;
    }
}
