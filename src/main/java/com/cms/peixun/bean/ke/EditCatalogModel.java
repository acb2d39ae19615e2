/*
 * Editable fields of one catalog item, covering its media source, schedule, assigned user and
 * transcoding state. The catalog info view extends it with per-user progress.
 */
package com.cms.peixun.bean.ke;

public class EditCatalogModel {
	public int CatalogId;
	public int Type;
	public String CatalogTitle;
	public String StartTime;
	public String EndTime;
	public int Duration;
	/**书籍id*/
	public long BookId;
	public String VideoUrl;
	public int CatalogUserId;
	public String CatalogUserName;
	public String CatalogUserPhone;
	public int Sort;
	/**视频文件id*/
	public String FileId;
	/**直播房间号*/
	public String RoomId;
	/**转码状态：0转码完成，1准备转码，2转码中,3：转码失败*/
	public int TransCodeIng;
	public int AppPlatform;
	/**
	 * 目录修改状态（0表示直播目录不是有效的，1表示目录详细数据更新了）
	 */
	public int IsChanged;
}
