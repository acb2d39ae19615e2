/*
 * Generic tree node that holds a payload of type T, display text, icon resource ids and an
 * expanded flag, linked to a parent and an ordered list of children. The add and insert methods
 * set parent links, which lets getLevel count depth by walking up to the root. Equality and
 * hashing use oid when one is present, so list and set lookups match nodes by id. isLeaf is
 * derived from the child list rather than stored.
 */
package com.cms.bean.selectuser;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

/**
 * 树形节点
 */
public class TreeViewNode<T> implements Serializable {

    private static final long serialVersionUID = -7208029702213237735L;
    /**
     * Serializing one node also writes its parent and children, and through them the whole
     * connected tree. data must be Serializable or null for that to succeed.
     */
    private TreeViewNode<T> parent;
    private final Vector<TreeViewNode<T>> children;
    private String oid;
    private String description;
    private String value;
    private boolean isExpanded;
    private int icon;//图标
    private int iconForExpanding;//展开图标
    private int iconForFolding;//收起图标
    private boolean tableItem;
    private int type;
    private int position;
    private T data;

    public TreeViewNode(String oid, String description, int icon, int iconForExpanding, int iconForFolding) {
        // Every field is first reset to a default, then the arguments overwrite oid, description
        // and the icons. value and data stay null and position stays -1.
        this.parent = null;
        this.children = new Vector<>();
        this.oid = null;
        this.description = null;
        this.value = null;
        this.isExpanded = false;
        this.icon = 0;
        this.iconForExpanding = 0;
        this.iconForFolding = 0;
        this.tableItem = false;
        this.type = 0;
        this.position = -1;
        this.oid = oid;
        this.description = description;
        this.icon = icon;
        this.iconForExpanding = iconForExpanding;
        this.iconForFolding = iconForFolding;
    }

    public TreeViewNode<T> getParent() {
        return this.parent;
    }

    public void setParent(TreeViewNode<T> parent) {
        this.parent = parent;
    }

    /**
     * Sets the back link, so getLevel and isRoot reflect the new parent. The node is not removed
     * from a previous parent's child list.
     */
    public void addChildNode(TreeViewNode<T> node) {
        this.children.add(node);
        node.parent = this;
    }

    /**
     * Vector.remove removes the first child that is equal by oid (see equals). The removed node
     * keeps its parent link, so its getLevel is unchanged.
     */
    public void delChildNode(TreeViewNode<T> node) {
        this.children.remove(node);
    }

    public void addAllChildNode(List<TreeViewNode<T>> nodelist) {
        for (TreeViewNode<T> s : nodelist) {
            addChildNode(s);
        }
    }

    /**
     * Parent links are set first, then the list is inserted as a block at index, shifting later
     * children right. index must lie between 0 and the child count, or Vector throws.
     */
    public void insertAllChildNode(int index, List<TreeViewNode<T>> nodelist) {
        for (TreeViewNode<T> node : nodelist) {
            node.parent = this;
        }
        this.children.addAll(index, nodelist);
    }

    /**
     * The children leave this list only; their parent links still point here.
     */
    public void clearChildren() {
        this.children.clear();
    }

    /**
     * Returns the live Vector, so edits made through it skip the parent-link bookkeeping of
     * addChildNode.
     */
    public Vector<TreeViewNode<T>> getChildren() {
        return this.children;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getExpandOrFoldIcon() {
        if (this.isExpanded) {
            return this.iconForExpanding;
        } else {
            return this.iconForFolding;
        }
    }

    public int getIcon() {
        return this.icon;
    }

    /**
     * Recurses up the parent chain: a root is 0, its child 1 and its grandchild 2, and the cost
     * grows with depth.
     */
    public int getLevel() {
        return this.parent == null ? 0 : this.parent.getLevel() + 1;
    }

    public String getOid() {
        return this.oid;
    }

    public String getValue() {
        return this.value;
    }

    public boolean isExpanded() {
        return this.isExpanded;
    }

    /**
     * A node whose children have all been removed or cleared becomes a leaf again.
     */
    public boolean isLeaf() {
        return this.children.size() == 0;
    }

    public boolean isRoot() {
        return this.parent == null;
    }

    public boolean isTableItem() {
        return this.tableItem;
    }

    public void setExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
    }

    public void setExpandIcon(int iconForExpanding) {
        this.iconForExpanding = iconForExpanding;
    }

    public void setFoldIcon(int iconForFolding) {
        this.iconForFolding = iconForFolding;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setTableItem(boolean isTableItem) {
        this.tableItem = isTableItem;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public T getData() {
        return this.data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return this.description;
    }

    /**
     * Compares by oid only when both nodes have one; otherwise it falls back to identity. Two
     * nodes with oid "7" are equal even if their descriptions differ.
     */
    @Override
    public boolean equals(Object oo) {
        if (!(oo instanceof TreeViewNode)) {
            return super.equals(oo);
        }
        if (this.oid == null) {
            return super.equals(oo);
        }
        TreeViewNode node = (TreeViewNode) oo;
        if (node.getOid() == null) {
            return super.equals(oo);
        }
        return this.oid.equals(node.getOid());
    }

    /**
     * Consistent with equals: nodes with the same oid hash alike, and nodes without an oid use the
     * identity hash.
     */
    @Override
    public int hashCode() {
        return this.oid != null ? this.oid.hashCode() : super.hashCode();
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return this.position;
    }
}
