/*
 * Describes one attachment by path, name, extension, time, origin, user, size and two ids, a
 * string Id and a numeric AttachmentId.
 */
package com.cms.peixun.bean.attachment;

public class AttachmentNewModel {

    public String Path;//路径

    public String Name;//名称

    public String Ext;//后缀名称

    public String Time;

    public int Origin;

    public String User;

    public String Id;

    public int Size;

    public long AttachmentId;//附件ID
}
