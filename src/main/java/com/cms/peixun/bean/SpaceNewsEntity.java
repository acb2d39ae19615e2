/*
 * Public-field record of one news item with author, anchor and attachment details. It has no
 * logic, is not Serializable, and keeps times as strings.
 */
package com.cms.peixun.bean;

public class SpaceNewsEntity {

    public int NewsId;
    public int RootId;
    public int EnterpriseId;
    public int UserId;
    public String Title;
    public String Icon;
    public String Icon2;
    public String Describe;
    public int Sort;
    public String TypeName;
    public String CreateTime;
    public String UpdateTime;
    public boolean IsDel;
    public String AttachPhoto;
    public String AttachmentIds;
    public int TypeId;
    public int Status;

    public String RealName;
    public String Avatar;
    public int Sex;

    /**
     * IsTop is an int while IsDel is a boolean; any int value is accepted.
     */
    public int IsTop;
    public int AnchorUserId;
    public String AnchorUserName;
    public String AnchorRealName;
    public String AnchorUserTitle;
    
    public int LookNum;

}
