/*
 * Read-side holder for one harvest entry, with author display fields, a reply count and parallel
 * desktop and mobile content fields. Its only non-default member is the attachment list.
 */
package com.cms.peixun.bean.harvest;

import com.cms.peixun.bean.attachment.AttachmentEntityNew;

import java.util.ArrayList;
import java.util.List;

public class HarvestInfoEntity {

    public int Id;
    public int RootId;
    public int UserId;

    public String Contents;
    public String CreateTime;
    public String Icon;

    public int ReplyCount;
    public String RealName;
    public String Title;
    public String Avatar;
    public String AttachmentIds;

    public String UpdateTime;
    public int Sex;
    public int HarvestId;
    public String MobileContents;
    public String MobileAttIds;
    public int Client;




    /**
     * The attachment list starts as an empty ArrayList, so a newly built entity yields an empty
     * list rather than null until something replaces it.
     */
    public List<AttachmentEntityNew> Attachmant = new ArrayList<>();


}
