/*
 * Input holder for adding a harvest entry, carrying the desktop contents and attachment ids next
 * to separate mobile HTML contents and mobile attachment ids.
 */
package com.cms.peixun.bean.harvest;

public class AddHarvestInfoModel {
    public String Contents;

    /**
     * 引用图标
     */
    public String Icon;

    /**
     * 内容
     */
    public String Title;

    /**
     * 附件ids
     */
    public String AttachmentIds;

    /**
     * 用户id
     */
    public int UserId;

    /**
     * Client has no initialiser, so it stays 0 unless a caller sets it.
     */
    public int Client;

    /**
     * 移动端 内容 html 版
     */
    public String MobileContents;

    /**
     * MobileAttIds is kept apart from AttachmentIds, so the two attachment lists can differ.
     */
    public String MobileAttIds;


}
