package com.cms.peixun.bean.living;

/**
 * One line of a live room's chat: who sent it, its text and its kind.
 */
public class TCChatEntity {
    private String senderName;
    private String content;
    private int type;
    /** Id of the IM message the line came from, so a message is shown once. */
    public int message_unique_id;

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
