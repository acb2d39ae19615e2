/*
 * Holds one consult question with its asker and target user details, desktop and mobile content,
 * status, type, reply and stop data. It also holds attachment and tag lists that start empty. Id
 * and ConsultId are separate fields, as are AttachmentIds and ReplyAttachmentIds next to the typed
 * list.
 */
package com.cms.peixun.bean.consult;

import com.cms.peixun.bean.attachment.AttachmentEntityNew;
import com.cms.peixun.bean.tag.TagsEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe：我的问答实体
 */
public class ConsultInfoEntity {

    public int Id;
    public String Title;

    public String Contents;

    public String AttachmentIds;

    public String MobileContents;

    public String MobileAttIds;

    public int GlobalNO;

    public int RootId;

    public int UserId;

    public int ToUserId;

    public int ReplyId;

    public int Client;

    public String Avatar;

    public String ToAvatar;

    public String RealName;

    public String ToRealName;

    public String ToUserName;

    public int Sex;

    public int ToSex;

    public String CreateTime;

    public String UpdateTime;

    public String SortTime;

    public int Status;

    public int ConsultType;

    public String ReplyContent;

    public String UpString;

    /**
     * 是否终止
     */
    public boolean IsStop;

    public String StopTime;

    public int ReplyUserId;

    public String ReplyAttachmentIds;

    /**
     * Starts empty, so it can be iterated without a null check; it holds AttachmentEntityNew items
     * and is not filled from the id strings by this class.
     */
    public List<AttachmentEntityNew> Attachmant = new ArrayList<AttachmentEntityNew>();

    public int ConsultId;

    /**
     * Also starts empty and holds TagsEntity items.
     */
    public List<TagsEntity> TagList = new ArrayList<>();

}
