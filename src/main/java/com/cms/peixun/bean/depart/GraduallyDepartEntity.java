/*
 * Holds one department node for a tree built step by step. It carries counts, an indent level, an
 * expand flag and a list of TreePoint children.
 */
package com.cms.peixun.bean.depart;

import com.cms.peixun.adapter.multi.TreePoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class GraduallyDepartEntity {
    public int DepartId;
    public int ParentId;
    public int TotalChild;
    public String DepartName;
    public int CompanyUsersCount;
    public int OnlinesUsersCount;
    public long RowId;
    public int EnterpriseId;
    public int SpaceCount;
    public boolean IsSpace;
    public String EnterpriseName;
    /**
     * Starts as an empty list, so callers can add children without a null check.
     */
    public List<TreePoint> child = new ArrayList<>();
    public int childLastRowId = 0;
    public int Indent = 0;
    public boolean expand = false;

    /**
     * Compares only DepartId, and hashCode hashes the same single field, so the two agree. Name,
     * counts, Indent and expand are ignored, so changing them never affects equality or a node's
     * place in a hash set.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        GraduallyDepartEntity that = (GraduallyDepartEntity) o;
        return !(DepartId != that.DepartId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(DepartId);
    }
}
