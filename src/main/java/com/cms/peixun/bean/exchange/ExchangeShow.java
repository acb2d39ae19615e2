/*
 * Holds one exchange for its detail view: content, tip totals, share percentages for reply, red
 * pool, author and company, tags, edit and follow flags, and red packet details. All are public
 * fields with no methods, and nothing checks that the percentages add up to any total.
 */
package com.cms.peixun.bean.exchange;

import com.cms.peixun.bean.red_packet.RedPacketEntity;
import com.cms.peixun.bean.tag.TagsEntity;

import java.util.List;

public class ExchangeShow {

    public long ExchangeId;
    public int RootId;
    public int UserId;
    public String Title;
    public String Content;
    public String Attachment;
    public String UpdateTime;
    public String CreateDate;
    public String AddTime;
    public int GratuityTotalMoney;
    public int GratuityTotalNumber;
    public boolean IsDelete;
    public int CreateType;
    public int ReplyPercent;
    public int RedPoolPercent;
    public int AuthorPercent;
    public int ComapnyPercent;
    public boolean IsOpenRedPacket;
    public List<TagsEntity> Tags;
    public boolean CanEditUser;
    public boolean CanEditExchange;
    public boolean IsFollow;
    public int RedPacketId;
    public int RedPacketMoney;
    public boolean IsCanGratuity;
    public RedPacketEntity RedPacketInfo;
    public String ErrorMsage;
    public int GratuityMoney;
}
