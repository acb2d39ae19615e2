/*
 * Holds one contact person so it can move between Android components as a Parcelable and be stored
 * through Java serialization. writeToParcel and CREATOR transfer only fourteen fields (ids, names,
 * pinyin, role, sort, phones, client, online, avatar, sex) in one fixed order. Email, realName,
 * departName, isMain and every public field are lost on that path. A shared HanziToPinyin instance
 * backs toPinYin, which getRoleNamePinYin calls lazily and caches.
 */
package com.cms.peixun.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.HanziToPinyin;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

/**
 * 人员实体类
 */

public class PersonInfo implements Parcelable, Serializable {
    /**
     * MAN and WOMAN are the two sex codes declared here; setSex and the parcel path store any int
     * without checking against them.
     */
    public static final int MAN = 1;
    public static final int WOMAN = 2;

    /**
     * The fixed serialVersionUID keeps Java serialization compatible across field changes. Every
     * non-static field is serialized, including those the Parcel skips, since none is transient.
     */
    private static final long serialVersionUID = 8545419632043839123L;
    private int sex;
    private int userId;
    private String username;
    private String pinYin;

    public int rowid;
    public int maxid;

    private String roleNamePinYin;
    public String mobilePhoneIsPublic;
    /**
     * This single converter is shared by all instances through toPinYin. Because it is static, it
     * is not part of the serialized state.
     */
    private static HanziToPinyin toPinYin = HanziToPinyin.getInstance();

    private int departId;
    private int roleId;
    private String roleName;
    private String telephone;
    private String mobile;
    private String email;
    private String realName;
    private int client;
    private int online;
    private String avator;
    private int sort;
    private int roleLevel;
    public boolean isChecked;
    public boolean isLeader;
    private String departName;
    /**
     * Initialized to true, so an instance rebuilt from a Parcel reports true whatever the sender
     * held, because isMain is not written.
     */
    private boolean isMain = true;//联系人是否是当前企业

    public boolean isShowDepartName;//是否显示部门名称
    public boolean isChild;//是否从部门队列移除

    public boolean isTeacher;//是否是教师信息

    /**
     * Reads the same fourteen values in the same order that writeToParcel writes them. Any change
     * to one list must be mirrored in the other, or later fields read the wrong data.
     */
    public static final Parcelable.Creator<PersonInfo> CREATOR = new Parcelable.Creator<PersonInfo>() {

        @Override
        public PersonInfo[] newArray(int size) {
            return new PersonInfo[size];
        }

        @Override
        public PersonInfo createFromParcel(Parcel source) {
            PersonInfo p = new PersonInfo();
            p.setUserId(source.readInt());
            p.setUserName(source.readString());
            p.setPinYin(source.readString());
            p.setDepartId(source.readInt());
            p.setRoleId(source.readInt());
            p.setRoleName(source.readString());
            p.setRoleLevel(source.readInt());
            p.setSort(source.readInt());
            p.setTelephone(source.readString());
            p.setMobile(source.readString());
            p.setClient(source.readInt());
            p.setOnline(source.readInt());
            p.setAvator(source.readString());
            p.setSex(source.readInt());
            return p;
        }
    };

    /**
     * Returns null or blank input unchanged. Otherwise it joins each token's target when its type
     * is 2 and its source otherwise, then upper-cases the result. For example, tokens (type 2,
     * target "zhang") and (other type, source "3") give "ZHANG3". Non-blank input with no tokens
     * yields "".
     */
    private static String toPinYin(String pinyin) {
        if (pinyin == null || pinyin.trim().isEmpty())
            return pinyin;
        StringBuilder sb = new StringBuilder();
        List<HanziToPinyin.Token> mTokens = toPinYin.get(pinyin);
        int size;
        if (mTokens != null && mTokens.size() > 0) {
            size = mTokens.size();
            HanziToPinyin.Token token;
            for (int i = 0; i < size; i++) {
                token = mTokens.get(i);
                // type 2: token carries a pinyin transliteration
                if (2 == token.type) {
                    sb.append(token.target);
                } else {
                    sb.append(token.source);
                }
            }
        }
        // Locale.getDefault makes the result depend on the device language; in a Turkish locale,
        // for example, "i" becomes a dotted capital I.
        return sb.toString().toUpperCase(Locale.getDefault());
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userid) {
        this.userId = userid;
    }

    public String getUserName() {
        return username;
    }

    public void setUserName(String username) {
        this.username = username;
    }

    /**
     * Converts roleName on first need and caches it. setRoleName does not reset the cache, so
     * after a role name change the old pinyin is returned unless the cache is empty per
     * Util.isNullOrEmpty.
     */
    public String getRoleNamePinYin() {
        if (Util.isNullOrEmpty(roleNamePinYin))
            roleNamePinYin = toPinYin(roleName);
        return roleNamePinYin;
    }

    public String getPinYin() {
        // Never returns null: a missing value becomes a single space, and nothing here derives it
        // from username.
        return pinYin == null ? " " : pinYin;
    }

    public void setPinYin(String pinyin) {
        this.pinYin = pinyin;
    }

    public int getDepartId() {
        return departId;
    }

    public void setDepartId(int departid) {
        this.departId = departid;
    }

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleid) {
        this.roleId = roleid;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String rolename) {
        this.roleName = rolename;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telphone) {
        this.telephone = telphone;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getClient() {
        return client;
    }

    public void setClient(int client) {
        this.client = client;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public String getAvator() {
        return avator;
    }

    public void setAvator(String avator) {
        this.avator = avator;
    }


    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public boolean isMain() {
        return isMain;
    }

    public void setIsMain(boolean isMain) {
        this.isMain = isMain;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(userId);
        dest.writeString(username);
        dest.writeString(pinYin);
        dest.writeInt(departId);
        dest.writeInt(roleId);
        dest.writeString(roleName);
        dest.writeInt(roleLevel);
        dest.writeInt(sort);
        dest.writeString(telephone);
        dest.writeString(mobile);
        dest.writeInt(client);
        dest.writeInt(online);
        dest.writeString(avator);
        dest.writeInt(sex);
    }

    @Override
    public boolean equals(Object o) {
        // Keeps Object identity equality, so two instances with the same userId are unequal, and
        // collection lookups match only the same object.
        return super.equals(o);
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getDepartName() {
        return departName;
    }

    public void setDepartName(String departName) {
        this.departName = departName;
    }
}
