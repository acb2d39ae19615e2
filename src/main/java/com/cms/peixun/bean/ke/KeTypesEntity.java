/*
 * Course type node that holds its child nodes in list, forming a tree through ParentId.
 */
package com.cms.peixun.bean.ke;

import java.util.List;

public class KeTypesEntity {

	public int TypeId;
	public String TypeName;
	/**
	 * This defaults to 0, so both the two-argument constructor and the no-argument constructor
	 * leave ParentId at 0.
	 */
	public int ParentId = 0;
	/**
	 * This stays null until a caller assigns it, because no constructor creates the list.
	 */
	public List<KeTypesEntity> list;
	public boolean selected;
	public int TotalChild;
	public int RootId;

	public KeTypesEntity(int typeId, int parentId, String typeName) {
		this.TypeId = typeId;
		this.TypeName = typeName;
		this.ParentId = parentId;
	}

	public KeTypesEntity(int typeId, String typeName) {
		this.TypeId = typeId;
		this.TypeName = typeName;
	}

	public KeTypesEntity() {
	}

}
