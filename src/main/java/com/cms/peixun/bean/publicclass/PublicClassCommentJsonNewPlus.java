/*
 * Adds the parent reply id and index to a discussion comment.
 */
package com.cms.peixun.bean.publicclass;

public class PublicClassCommentJsonNewPlus extends PublicClassCommentJsonNew {
    /**
     * 父ID
     */
    public long ReplyId;
    /**
     * 父索引
     */
    public int GlobalNo;
}
