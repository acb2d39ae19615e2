/*
 * Serializable record of one catalog entry: an owner id, an id, a title, start and end times and a
 * deletion flag that starts false. Its getters and setters only read and write fields, so the
 * times stay as text and no order between start and end is checked.
 */
package com.cms.peixun.bean.meeting;

import java.io.Serializable;

public class Catalog implements Serializable {

	int catalogUserId;
	int catalogid;
	String catalogtitle;
	String endtime;
	String starttime;
	boolean isDel=false;

	public int getCatalogUserId() {
		return catalogUserId;
	}

	public void setCatalogUserId(int catalogUserId) {
		this.catalogUserId = catalogUserId;
	}

	public int getCatalogid() {
		return catalogid;
	}
	public void setCatalogid(int catalogid) {
		this.catalogid = catalogid;
	}
	public String getCatalogtitle() {
		return catalogtitle;
	}
	public void setCatalogtitle(String catalogtitle) {
		this.catalogtitle = catalogtitle;
	}
	public String getEndtime() {
		return endtime;
	}
	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public boolean isDel() {
		return isDel;
	}

	public void setDel(boolean del) {
		isDel = del;
	}

	public String getStarttime() {
		return starttime;
	}
	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}
}
