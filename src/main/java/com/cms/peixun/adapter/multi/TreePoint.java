/*
 * One node of the tree TreeAdapter shows: PARENTID links to a parent's ID, ISLEAF "1" marks a
 * leaf, isExpand is mutable expand state, and User or Depart holds JSON for an entity.
 */
package com.cms.peixun.adapter.multi;

public class TreePoint{
	public String ID;
	public String NNAME;
	public String PARENTID;
	public String ISLEAF;

	public boolean isExpand=false;

	public boolean isUser=false;
	public String User;
	public String Depart;
	public TreePoint(){}
	public TreePoint(String iD, String nNAME, String pARENTID, String iSLEAF, boolean isExpand, boolean isUser, String user, String depart) {
		ID = iD;
		NNAME = nNAME;
		PARENTID = pARENTID;
		ISLEAF = iSLEAF;
		this.isExpand = isExpand;
		this.isUser=isUser;
		User=user;
		Depart=depart;
	}

}
