/*
 * Holds one wallet's data: its owner and balance, WeChat and Alipay binding details, agreement
 * consent, withdrawal purpose and region names. Every field is package-private and reached through
 * its own getter and setter, which store and return the value as given, with no checks or
 * conversion. Any validation therefore has to happen in the code that fills or reads the object.
 * Each field is a primitive or a String, so instances can go through Java serialization as
 * declared.
 */
package com.cms.peixun.bean.wallet;

import java.io.Serializable;

public class WalletEntity implements Serializable
{
    /**
     * Unset ints default to 0 and unset Strings to null, so a fresh object cannot tell an unset
     * value from a real zero.
     */
    int Id; // ID
    int WalletId; // 钱包ID
    String WalletName; // 钱包名称
    int Sex; // 性别
    /**
     * Balance is an int, so it holds only whole numbers; nothing here rejects a negative value or
     * sets the unit.
     */
    int Balance; // 钱包余额
    boolean IsCompany; // 是否是企业
    /**
     * 创建时间
     */
    String CreateTime;
    /**
     * 修改时间
     */
    String UpdateTime;

    String WxRealName; // 微信真实姓名
    String WxNickName; // 微信昵称
    String WxOppenId; // 微信OppenId
    String WxTime; // 微信绑定时间

    String AlipayRealName; // 支付宝真实姓名
    String AlipayAccount; // 支付宝账号
    String AlipayTime; // 支付宝绑定时间

    boolean Agreement; // 是否同意协议
    /**
     * UseFor is a raw int code, and any value is accepted, since no meanings are defined in this
     * class.
     */
    int UseFor;//提现用途
    String  ProvinceName;//省名称
    String  CityName;//城市名称

    public int getId()
    {
        return Id;
    }

    public void setId(int id)
    {
        Id = id;
    }

    public int getWalletId()
    {
        return WalletId;
    }

    public void setWalletId(int walletId)
    {
        WalletId = walletId;
    }

    public String getWalletName()
    {
        return WalletName;
    }

    public void setWalletName(String walletName)
    {
        WalletName = walletName;
    }

    public int getSex()
    {
        return Sex;
    }

    public void setSex(int sex)
    {
        Sex = sex;
    }

    public int getBalance()
    {
        return Balance;
    }

    public void setBalance(int balance)
    {
        Balance = balance;
    }

    /**
     * The accessors drop the Is prefix, so bean-style tools see this as the property company, not
     * IsCompany.
     */
    public boolean isCompany()
    {
        return IsCompany;
    }

    public void setCompany(boolean company)
    {
        IsCompany = company;
    }

    public String getCreateTime()
    {
        return CreateTime;
    }

    public void setCreateTime(String createTime)
    {
        CreateTime = createTime;
    }

    public String getUpdateTime()
    {
        return UpdateTime;
    }

    public void setUpdateTime(String updateTime)
    {
        UpdateTime = updateTime;
    }

    public String getWxRealName()
    {
        return WxRealName;
    }

    public void setWxRealName(String wxRealName)
    {
        WxRealName = wxRealName;
    }

    public String getWxNickName()
    {
        return WxNickName;
    }

    public void setWxNickName(String wxNickName)
    {
        WxNickName = wxNickName;
    }

    public String getWxOppenId()
    {
        return WxOppenId;
    }

    public void setWxOppenId(String wxOppenId)
    {
        WxOppenId = wxOppenId;
    }

    public String getWxTime()
    {
        return WxTime;
    }

    public void setWxTime(String wxTime)
    {
        WxTime = wxTime;
    }

    public String getAlipayRealName()
    {
        return AlipayRealName;
    }

    public void setAlipayRealName(String alipayRealName)
    {
        AlipayRealName = alipayRealName;
    }

    public String getAlipayAccount()
    {
        return AlipayAccount;
    }

    public void setAlipayAccount(String alipayAccount)
    {
        AlipayAccount = alipayAccount;
    }

    public String getAlipayTime()
    {
        return AlipayTime;
    }

    public void setAlipayTime(String alipayTime)
    {
        AlipayTime = alipayTime;
    }

    /**
     * Agreement is false until setAgreement(true) is called.
     */
    public boolean isAgreement()
    {
        return Agreement;
    }

    public void setAgreement(boolean agreement)
    {
        Agreement = agreement;
    }

    public int getUseFor() {
        return UseFor;
    }

    public void setUseFor(int useFor) {
        UseFor = useFor;
    }

    public String getProvinceName() {
        return ProvinceName;
    }

    public void setProvinceName(String provinceName) {
        ProvinceName = provinceName;
    }

    public String getCityName() {
        return CityName;
    }

    public void setCityName(String cityName) {
        CityName = cityName;
    }
}
