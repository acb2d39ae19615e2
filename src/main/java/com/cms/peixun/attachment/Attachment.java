/*
 * Serializable record for one attachment: server ids, names, extensions, paths, size, the AttState
 * TYPE code in fileType, the AttState status code in state, and display hints such as tip text and
 * voice duration. Several fields come in differently cased pairs, such as fileid and FileId, and
 * are set independently.
 */
package com.cms.peixun.attachment;

import java.io.Serializable;

/**
 * description：附件
 */
public class Attachment implements Serializable {

	/**
	 * Fixed so that stored copies, such as those inside cached UploadFile entries, can still be
	 * deserialized.
	 */
	private static final long serialVersionUID = 1360063961076476641L;

	public String fileid;
	public String fileext;
	public String fileName;
	public int fileType;//类型(参见AttState类中的TYPE定义)
	public int isDel;
	public String FilePath; //文件路径
	public int id;
	public int userId;
	public String path;
	public String attaid;
	public String type;
	public String name;
	public String FileId; // fileid
	public String FileExt; // .doc  后缀名
	public long fileLength; //文件长度
	public String fileSize;//反馈附件大小
	public String createtime;
	public String localPath; //本地路径
	public String downloadPath; //下载后的文件路径
	public int origin;
	public int submitFlag;//定稿状态

	public int state;//下载状态(状态码参见AttState类中的定义)
	public boolean showMoreTipPic;//提示图片
	public int moreTipPicResid;//提示图片的ResID
	public String loaddingtip;//提示文字
	public String timeTip;//语音持续时间提示
	public long timeLength;// 语音时长

	public Attachment(){}

	public static Attachment getInstance() {
		return new Attachment(null, null, null);
	}

	public Attachment(String fileid, String fileext, String fileName) {
		this.fileid = fileid;
		this.fileext = fileext;
		this.fileName = fileName;
	}
}
