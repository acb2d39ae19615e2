/*
 * Describes one chapter entry of a course schedule: its course and teacher, chapter kind, times,
 * durations in seconds, purchase, booking, audit and live status. Most fields are package-private
 * and reached through plain getter and setter pairs that store values unchanged. IsAudit and state
 * are public and have no accessors, so they are read and written directly.
 */
package com.cms.peixun.bean.meeting;

import java.io.Serializable;

/**
 * Java serialization writes every field, public ones included, and instances travel inside the
 * detail object's chapter lists.
 */
public class PlatformMeetingArrangeModel implements Serializable{
    int PlatformCourseId;//	平台主版课程Id
    int CourseId;//	直播课程Id
    int TeacherUserId;//	讲师编号，点播的时候需要用到
    String TeacherRealName;//	讲师名称
    String TeacherMobilePhone;//手机号
    String CourseName;
    int CourseType;
    int CatalogId;//	章节Id
    /**
     * The default 0 is none of the codes 1 to 4, so it marks an unfilled chapter type.
     */
    int Type;//	章节类型 1:目录，2：直播，3：录播，4：直播回放
    String CatalogTitle;//	章节名称
    String StartTime;//	开始时间
    String EndTime;//	结束时间
    /**
     * Both durations are in seconds, so a one-hour chapter stores 3600, and a LearnDuration of
     * 1800 against it means half of it has been studied.
     */
    int Duration;//	时长 单位 秒
    int LearnDuration;//	学习时长 单位：秒
    boolean Finished;//	章节是否完成
    int Money;//	当前章节课时数
    String LearnTime;//	学习时间
    int DataType;//	数据类型
    int Status;
    boolean IsBuy;//是否已购买
    int Sort;//序号
    String ImgUrl;
    boolean IsPlanOrder;//预约
    /**
     * Public with no getter or setter, so tools that map only through accessors will not see it;
     * the default 0 reads as no audit needed.
     */
    public int IsAudit;//是否需要审核，0不需要审核，1需要审核
    /**
     * The default 0 reads as pending, so an entry with IsAudit set to 1 appears to await review
     * until this field is set to 1 or -1.
     */
    public int state;//已审核状态，-1审核拒绝，0待审核，1审核通过
    /**
     * The default 0 is the unknown state, and the codes run up to 6.
     */
    int IsLiving;//直播状态，0: 未知状态 1: 直播中 2: 未开始 3: 已结束 4: 禁播 5: 暂停中 6: 异常中断
    /**
     * A new instance starts false, so the code building the entry must set it to true before any
     * check that rejects false.
     */
    boolean CanConvertDemand;//是否可以转点播(定时器中回调自动转点播需其值，校验中不可为false)
    String VodTaskId;//腾讯云转码任务id


    public int getPlatformCourseId() {
        return PlatformCourseId;
    }

    public void setPlatformCourseId(int platformCourseId) {
        PlatformCourseId = platformCourseId;
    }

    public int getCourseId() {
        return CourseId;
    }

    public void setCourseId(int courseId) {
        CourseId = courseId;
    }

    public int getTeacherUserId() {
        return TeacherUserId;
    }

    public void setTeacherUserId(int teacherUserId) {
        TeacherUserId = teacherUserId;
    }

    public String getTeacherRealName() {
        return TeacherRealName;
    }

    public void setTeacherRealName(String teacherRealName) {
        TeacherRealName = teacherRealName;
    }

    public String getCourseName() {
        return CourseName;
    }

    public void setCourseName(String courseName) {
        CourseName = courseName;
    }

    public int getCourseType() {
        return CourseType;
    }

    public void setCourseType(int courseType) {
        CourseType = courseType;
    }

    public int getCatalogId() {
        return CatalogId;
    }

    public void setCatalogId(int catalogId) {
        CatalogId = catalogId;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public String getCatalogTitle() {
        return CatalogTitle;
    }

    public void setCatalogTitle(String catalogTitle) {
        CatalogTitle = catalogTitle;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String startTime) {
        StartTime = startTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }

    public int getDuration() {
        return Duration;
    }

    public void setDuration(int duration) {
        Duration = duration;
    }

    public int getLearnDuration() {
        return LearnDuration;
    }

    public void setLearnDuration(int learnDuration) {
        LearnDuration = learnDuration;
    }

    public boolean isFinished() {
        return Finished;
    }

    public void setFinished(boolean finished) {
        Finished = finished;
    }

    public String getLearnTime() {
        return LearnTime;
    }

    public void setLearnTime(String learnTime) {
        LearnTime = learnTime;
    }

    public int getMoney() {
        return Money;
    }

    public void setMoney(int money) {
        Money = money;
    }

    public int getDataType() {
        return DataType;
    }

    public void setDataType(int dataType) {
        DataType = dataType;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public boolean isBuy() {
        return IsBuy;
    }

    public void setBuy(boolean buy) {
        IsBuy = buy;
    }

    public int getSort() {
        return Sort;
    }

    public void setSort(int sort) {
        Sort = sort;
    }

    public String getImgUrl() {
        return ImgUrl;
    }

    public void setImgUrl(String imgUrl) {
        ImgUrl = imgUrl;
    }

    /**
     * The accessors keep the Is prefix because the field is an int, which gives the property name
     * isLiving.
     */
    public int getIsLiving() {
        return IsLiving;
    }

    public void setIsLiving(int isLiving) {
        IsLiving = isLiving;
    }

    public boolean isCanConvertDemand() {
        return CanConvertDemand;
    }

    public void setCanConvertDemand(boolean canConvertDemand) {
        CanConvertDemand = canConvertDemand;
    }

    public String getVodTaskId() {
        return VodTaskId;
    }

    public void setVodTaskId(String vodTaskId) {
        VodTaskId = vodTaskId;
    }

    /**
     * Paired with setPlanOrder, so the JavaBeans property is named planOrder.
     */
    public boolean isPlanOrder() {
        return IsPlanOrder;
    }

    public void setPlanOrder(boolean planOrder) {
        IsPlanOrder = planOrder;
    }

    public String getTeacherMobilePhone() {
        return TeacherMobilePhone;
    }

    /**
     * Stores the string unchanged, with no format check on the phone number.
     */
    public void setTeacherMobilePhone(String teacherMobilePhone) {
        TeacherMobilePhone = teacherMobilePhone;
    }
}
