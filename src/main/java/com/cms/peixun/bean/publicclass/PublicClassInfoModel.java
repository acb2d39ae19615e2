/*
 * Holds everything a public-class detail view needs, extending the list entry with the offline
 * content, deadlines and money totals. It adds the live and recorded catalog lists and the
 * purchase, group and welfare sale records. It also carries refund info for the user and for
 * welfare, the offline session, and role flags for the current user.
 */
package com.cms.peixun.bean.publicclass;

import com.cms.peixun.bean.attachment.AttachmentNewModel;
import com.cms.peixun.bean.ke.LiveCatalogEntity;
import com.cms.peixun.bean.user.UserBaseEntity;

import java.util.List;

public class PublicClassInfoModel extends PublicClassListModel {

    /** 线下课程*/
    /**
     * 主要类别
     */
    public int MainTypeId;
    /**
     * 讲师简介
     */
    public String TeacherContents;
    /**
     * 简要信息
     */
    public String Contents;
    /**
     * 学习资料
     */
    public String LearnMaterials;
    /**
     * Attachment models for the learning materials, kept beside the LearnMaterials text.
     */
    public List<AttachmentNewModel> LearnMaterialsAtt;
    /**
     * 附件ID
     */
    public String Attachment;
    /**
     * 讲师费
     */
    public int TeacherMoney;
    /**
     * 培训计划
     */
    public String ClassSchedule;
    /**
     * 报名及确认截止日期 yyyy/MM/dd HH:mm
     */
    public String JoinEndTime;
    /**
     * 在线退款截止日期 yyyy/MM/dd HH:mm
     */
    public String OnlineRefundEndTime;
    /**
     * 主要类别
     */
    public String MainTypeName;
    /**
     * 创建时间
     */
    public String CreateTime;
    /**
     * Deletion flag, apart from ClassState.
     */
    public boolean IsDel;
    /**
     * 分享信息标题
     */
    public String Share;
    /**
     * 销售资料
     */
    public String PosterContents;
    public String PosterUrl;
    /**
     * 图片银行Id
     */
    public int PosterId;
    /**
     * 线上人数
     */
    public int OnLineBuyUserCount;
    /**
     * 线下面授人数
     */

    public int UnderBuyUserCount;
    /**
     * 住宿费
     */
    public int StayTotalMoney;

    /**
     * 餐饮费
     */
    public int FoodTotalMoney;
    /**
     * 售卖金额
     */
    public int SaleTotalMoney;
    /**
     * 退款金额
     */
    public int CashOutTotalMoney;
    /**
     * Auxiliary type id, paired with AuxiliaryTypeName below.
     */
    public int AuxiliaryTypeId;
    /**
     * 类别名称
     */
    public String AuxiliaryTypeName;
    /**
     * 个人购买记录
     */
    public PublicClassSaleRecord PersonalBuyRecord;
    /**
     * 已购用户Id
     */
    public String AlluserJson;
    /**
     * 课程到期时间
     */
    public String ClassStartTime;
    /**
     * 相应课程目录List
     */
    public List<PublicClassArrangeModel> LiveCatalogList;

    /**
     * 现在状态
     */
    public int ClassState;
    /**
     * Whether the current user can go live and can enter the class, held as two independent flags.
     */
    public boolean IsCanLive;
    public boolean IsCanEnter;
   

    /**
     * 当前时间
     */
    public String ServerTime;
    /**
     * 线下售卖记录
     */
    public List<PublicClassSaleRecord> BuyRecordList;

    /**
     * 群售卖记录
     */
    public List<PublicClassSaleRecord> GroupBuyRecordList;
    /**
     * 公告记录
     */
    public List<PublicClassSaleRecord> BuyBoardRecordList;

    /**
     * 线上课程讲座时间
     */
    public String ArrangeTime;
    /**
     * 视频目录
     */
    public List<PublicClassArrangeModel> VodCatalogList;
    /**
     * Lowercase flags kept apart from IsSalesAssistant and IsSalesInvite below.
     */
    public boolean isAssistant;
    public boolean isinvite;
    /**
     * Refunds for the user's own purchase and for welfare purchases, each a PublicClassRefund
     * whose State runs from -1 (no refund) to 2 (refunded).
     */
    public PublicClassRefund PersonalRefundInfo;
    public PublicClassRefund BoardRefundInfo;
    /**
     * Offline session details held as a separate object, whereas PublicClassEntity inherits the
     * same fields.
     */
    public PublicClassUnderLineEntity UnderLineInfo;
    /**
     * Int flag, unlike the boolean flags around it.
     */
    public int isCharge;
    public LiveCatalogEntity CatalogInfo;
    /**
     * Users to remind by SMS as objects, with their ids also as text in SmsRemindUserIds;
     * SmsRemindRangeUserIds is a separate id string.
     */
    public List<UserBaseEntity> SmsRemindUsers;
    public String SmsRemindUserIds;
    public String SmsRemindRangeUserIds;
    /**
     * 是否是销售助理
     */
    public boolean IsSalesAssistant;
    /**
     * Whether the class has a catalog, alongside LiveCatalogList and VodCatalogList.
     */
    public boolean HaveCatalog;
    /**
     * 是否为培训助理,1:是
     */
    public boolean IsTeacher;
    public boolean ImBuyUnderlineUser;
    public boolean IsSalesInvite;
    /**
     * 新增公开课讨论消息提醒数
     */
    public int NewMsg;
    public String format;

}
