package com.cms.peixun.bean.attachment;

public class AttachmentObj {
    public String FileId;//文件的ID（相当于文件的唯一标识）
    public String FileExt;//文件扩展名
    public String FileName;//文件显示的名字
    public long id;//文件ID
    public String Path;
    /**
     * An unset origin is 0, which this comment maps to local.
     */
    public int origin;//来源  1：Ftp  0：本地
    public int size;//文件大小
}
