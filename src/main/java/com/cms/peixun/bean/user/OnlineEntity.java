/*
 * Records a user's online state, client and last active time as plain fields, with Client and
 * Status held as shorts.
 */
package com.cms.peixun.bean.user;

public class OnlineEntity {
    public String LastTime;
    public int UserId;
    public short Client;
    public int Level;
    public String UserName;
    public short Status;
}
