/*
 * Carries a welfare item's name, date, type and money for posting.
 */
package com.cms.peixun.bean.publicclass;

/**
 * 保存销售记录，向服务器提供Post
 */
public class PublicClassBoardModel {

    public String Name;
    public String Date;
    public int Type;
    public int Money;

}
