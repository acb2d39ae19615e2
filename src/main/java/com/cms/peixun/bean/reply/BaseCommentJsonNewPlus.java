/*
 * Adds ReplyId and GlobalNo to every inherited comment field.
 */
package com.cms.peixun.bean.reply;

public class BaseCommentJsonNewPlus extends BaseCommentJsonNew {
    public long ReplyId;
    public int GlobalNo;
}
