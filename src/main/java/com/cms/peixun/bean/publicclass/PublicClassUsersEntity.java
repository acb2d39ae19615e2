/*
 * Links one user to a public class in a role (buyer, sales helper or teacher assistant), with
 * department, sex, avatar, timestamps and the related sale record.
 */
package com.cms.peixun.bean.publicclass;

public class PublicClassUsersEntity {
    /**
     * 用户名
     */
    public String UserName;
    /**
     * 真实姓名
     */
    public String RealName;
    public int UserId;
    /**
     * 部门ID
     */
    public int DepartId;
    /**
     * 部门名称
     */
    public String DepartName;
    /**
     * 0：购买者，1：销售助手，2：讲师助理
     */
    public int Type;
    /**
     * 根
     */
    public int RootId;
    public String CreateTime;
    public String UpdateTime;
    public long PublicClassId;
    public int SaleRecordId;
    /**
     * 性别
     */
    public int Sex;
    /**
     * 头像
     */
    public String Avatar;
}
