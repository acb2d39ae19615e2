package com.cms.peixun.bean.attachment;

import java.io.Serializable;

/**
 * 描述：新附件保存实体类
 */
public class AttachmentEntityNew implements Serializable {

    /**
     * Every field is a primitive or a String, so default Java serialization covers the whole
     * object.
     */
    public long AttachmentId;//附件表ID
    public int RootId;//公司ID
    public String AttachmentFile;//附件表文件名
    public String AttachmentName;//附件表名称名
    public String AttachmentContentType;//附件内容类型
    public String AttachmentFileExt;//附件后缀
    public int AttachmentOrigin;//附件来源，如来自于聊天、应用等
    public String AttachmentPath;//附件保存目录，以日期年月组成
    /**
     * Held in an int, so the largest size it can carry is 2,147,483,647.
     */
    public int AttachmentSize;//附件大小，单位为直接
    public int UserId;//上传用户Id
    public String CreateTime;//创建时间
    public short Module;//模块类型
    public String AttachmentFileId;//附件Id
    public int Sex;//性别（2：女、1:男、0:不显示）
    public String Avatar;//用户头像
    public String UserName;//用户真实姓名
    public int tempid = 0;//辅助本地标记
    public boolean HasSmallImg;//是否有缩略图
    public boolean choose;//是否勾选
    /**
     * Only 0 to 3 carry a meaning, and a new instance starts at 0.
     */
    public int state = 0;  //状态  0:初始化  1:正在上传   2:成功   3:失败
    public int percent;
    public boolean IsDeleted;
    public int Client;//客户端类型
}
