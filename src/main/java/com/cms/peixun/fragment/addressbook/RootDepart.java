/*
 * Plain data holder for one department row in a tree list: its id, name, parent id, row position,
 * indent depth, expanded flag and related row ids.
 */
package com.cms.peixun.fragment.addressbook;

/**
 * 根部门
 */
public class RootDepart {
    public int DepartId;
    public String DepartName;
    public int ParentId;
    public int RowId;
    public int Indent;
    public boolean expand = false;
    public long childLastRowId;
    public long departRowId;

    public RootDepart() {
    }

    /**
     * childLastRowId and departRowId arrive as int and are widened to the long fields.
     */
    public RootDepart(int departId, String departName, int parentId,
                      int rowId, int indent, boolean expand, int childLastRowId, int departRowId) {
        DepartId = departId;
        DepartName = departName;
        ParentId = parentId;
        RowId = rowId;
        Indent = indent;
        this.expand = expand;
        this.childLastRowId = childLastRowId;
        this.departRowId = departRowId;
    }
}
