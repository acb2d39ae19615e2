/*
 * Request holder for operations on a harvest item, with public fields for content, ids and client.
 * It also declares matching private underscore fields, which have their own initial values and are
 * not linked to the public ones by any code here.
 */
package com.cms.peixun.bean.harvest;

public class HarvestOperateModel {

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
     * 应用id
     */
    public int RootId;

    /**
     * 撤热度id
     */
    public int HarvestId;

    public int ReplyId;

    public int CommentId;

    public int StatusId;

    /**
     * The public Client starts at 0, unlike the private _client below.
     */
    public int Client;

    /**
     * The private string fields start as empty strings, while their public counterparts start
     * null.
     */
    private String _contents = "";

    /**
     * 引用图标
     */
    private String _icon = "";

    /**
     * 内容
     */
    private String _title = "";

    /**
     * 附件ids
     */
    private String _attachmentIds = "";


    /**
     * 应用id
     */
    private int _rootId;

    /**
     * 撤热度id
     */
    private int _harvestId;

    private int _replyId;

    private int _commentId;

    private int _statusId;

    /**
     * The private client value starts at 1.
     */
    private int _client=1;
}
