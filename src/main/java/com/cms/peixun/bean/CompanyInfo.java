package com.cms.peixun.bean;

import java.io.Serializable;

/**
 * 应用入口实体类
 */

public class CompanyInfo implements Serializable {
    /**
     * expiredtime and isexperience have no access modifier, unlike every other field here, so only
     * code in this package can read or set them.
     */
    public String Description;

    /**
     * A fixed id keeps older serialized copies loadable after compatible field changes; changing
     * the value makes them fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    public String bannerimg;
    public String companyno;
    public String companyname;
    public String smallname;//企业简称
    public int usefor;//-1:普通企业    0 是测试企业（教师和管理员手机绑定不提示错误）   1 官方企业   2 平台
    public String expiredtext;
    public boolean IsExpired;//如果Active = false  则IsExpired = true  如果Active = true 且过期 则 IsExpired=true  否则IsExpired=false
    public int active;  //0 为过期 1为一个月内过期 2为有效
    public int admin;
    public int xinhuacompanytype;//0 不隐藏 1隐藏
    public int isexperiencephone;
    String expiredtime;
    boolean isexperience;
    public int normal;
    public int msgcount;
    public int limituser;//最大用户数，值为-1不限制
    public String sloganimage;
    public int rootid;
    public String updatetime;//最后更新时间
    public int seaapplytype;//共享活动申请权限
    public int companytype;
    public String website;
}
