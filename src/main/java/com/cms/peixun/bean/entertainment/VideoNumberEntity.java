/*
 * Holds one video post with its author details, praise and tip totals, and flags such as IsPraise
 * and Agreement, all as public fields with no methods.
 */
package com.cms.peixun.bean.entertainment;

public class VideoNumberEntity {

    public int VideoNumberId;
    public int UserId;
    public int RootId;
    public String Title;
    public String VideoUrl;

    public int PraiseCount;
    public boolean IsDel;

    public String CreateTime;

    public String UpdateTime;

    public int Sex;
    public String Avatar;
    public String RealName;
    public String UserName;
    public String DeptName;
    public String RoleName;
    public int RoleId;
    public int GratuityTotalMoney;
    public int GratuityTotalNumber;
    public String MobileContent;
    public boolean Agreement;
    public int ReplyNum;
    public boolean IsPraise;
    public String CreateTimeStr;

    /**
     * The private m_ fields are stored apart from the public ones of like names, so writing
     * VideoNumberId leaves m_VideoNumberId unchanged. m_IsDel is a boxed Boolean that starts null,
     * not false.
     */
    private int m_VideoNumberId;
    private int m_UserId;
    private String m_Title;
    private String m_VideoUrl;
    private int m_PraiseCount;
    private Boolean m_IsDel;
    private String m_CreateTime;
    private String m_UpdateTime;
    private String m_CreateTimeStr;
    private int m_GratuityTotalMoney;
    private int m_GratuityTotalNumber;

}
