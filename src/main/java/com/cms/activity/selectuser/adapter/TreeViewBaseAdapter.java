/*
 * Shows a tree of TreeViewNode objects as a flat list. setRoot walks the whole tree depth-first
 * into mList. setNodeListToShow then collects into mNodeListToShow the root plus every node whose
 * ancestors are all expanded, and getCount, getItem and getView read only that visible list.
 * OnListItemClick restyles the attached rows by hand and remembers the selected position. On a
 * repeated click on a type-0 node it toggles expansion through changeNodeExpand and rebuilds the
 * visible list. getView paints the icon, colours and padding, calls fillView, then configures the
 * connecting-line view from the node's place among its siblings and ancestors.
 */
package com.cms.activity.selectuser.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cms.bean.selectuser.TreeViewHolder;
import com.cms.bean.selectuser.TreeViewNode;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.common.Util;

import java.util.Vector;

/**
 * 树形结构基础适配器
 * <p/>
 * 适配器的使用方法：
 * 1. 调用setRoot 将根节点传入
 * 2. 如果需要某个节点展开，则调用：node.setExpanded(true);
 * 3. 当节点状态发生变化时，调用setNodeListToShow() 方法<br/>
 *
 */
public abstract class TreeViewBaseAdapter<T, H> extends BaseAdapter<TreeViewNode<T>, TreeViewHolder<H>> {
    /**
     * 需要显示的树节点
     */
    protected final Vector<TreeViewNode<T>> mNodeListToShow = new Vector<TreeViewNode<T>>();
    /**
     * Stays null until setRoot gets a non-null node. setNodeListToShow needs it set, because the
     * walk starts by calling isExpanded on it.
     */
    private TreeViewNode<T> mRoot = null;
    /**
     * 当前选中项
     */
    protected int mSelectedPosition = -1;
    /**
     * 选中项背景
     */
    protected int mSelectedBackgroundResId = 0;
    /**
     * 未选中项背景
     */
    protected int mUnselectedBackgroundResId = 0;
    /**
     * Text colour resource for the highlighted row.
     */
    protected int mSelectedTextColorResId = 0;
    /**
     * Text colour for unselected non-root rows whose holder has no colour of its own.
     */
    protected int mUnSelectedTextColorResId = 0;

    /**
     * Text colour for unselected root rows, used whatever colour the holder carries.
     */
    protected int mUnRootSelectedTextColorResId = 0;

    /**
     * Used as raw pixels for the top, right and bottom padding of the description, whereas
     * mLeftTextPadding goes through Util.dp2px.
     */
    protected int mTextPadding = 5;
    protected int mLeftTextPadding = 0;

    /**
     * 构造函数
     * @param context
     */
    public TreeViewBaseAdapter(Context context) {
        super(context);
        isFadeIn=false;
    }

    /**
     * Builds both lists at once; the one-argument constructor leaves them empty until setRoot is
     * called.
     */
    public TreeViewBaseAdapter(Context context, TreeViewNode<T> root) {
        super(context);
        isFadeIn=false;
        setRoot(root);
    }

    /**
     * 获取节点在显示列表中的位置
     * @param node
     * @return
     */
    public int getItemPosition(TreeViewNode<T> node) {
        // Vector.indexOf compares with equals, so a node that is hidden under a collapsed branch,
        // or unknown, gives -1.
        return mNodeListToShow.indexOf(node);
    }

    /**
     * 设置根节点并重建节点列表
     */
    public void setRoot(TreeViewNode<T> root) {
        // mList is cleared before the null check, so a null root empties mList but leaves mRoot
        // and mNodeListToShow holding their earlier contents.
        mList.clear();
        if (root == null) {
            return;
        }
        mRoot = root;
        // mList is filled first; changeNodeExpand later finds nodes in it by oid.
        establishNodeList(mRoot);
        setNodeListToShow();
    }

    /**
     * 设置需要显示的树节点
     */
    public void setNodeListToShow() {
        // Rebuilt from scratch, so this must run after every change to an expanded flag. It does
        // not notify the list view, so callers still call notifyDataSetChanged, as OnListItemClick
        // does.
        mNodeListToShow.clear();
        establishNodeListToShow(mRoot);
    }

    /**
     * 建立显示的树节点列表
     *
     * @param parent
     */
    protected void establishNodeListToShow(TreeViewNode<T> parent) {
        // Each visited node is shown, but its children only when it is expanded, not a leaf and
        // has a child vector. For root R, expanded, with children A (collapsed) and B, the list is
        // R, A, B, and A's children are skipped.
        mNodeListToShow.add(parent);
        if ((parent.isExpanded())
                && (!parent.isLeaf())
                && (parent.getChildren() != null)) {
            Vector<TreeViewNode<T>> nodes = parent.getChildren();
            for (int i = 0; i < nodes.size(); i++) {
                TreeViewNode<T> node = nodes.get(i);
                establishNodeListToShow(node);
            }
        }
    }

    /**
     * 建立所有的树节点列表
     *
     * @param node
     */
    protected void establishNodeList(TreeViewNode<T> node) {
        // Pre-order walk: a node is added before its children. Leaf children are added without
        // recursing, so children held by a leaf never enter mList.
        mList.add(node);
        Vector<TreeViewNode<T>> nodes = node.getChildren();
        if (nodes != null) {
            for (int i = 0; i < nodes.size(); i++) {
                TreeViewNode<T> tmpNode = nodes.get(i);
                if (tmpNode.isLeaf()) {
                    mList.add(tmpNode);
                } else
                    establishNodeList(tmpNode);
            }
        }
    }

    /**
     * 改变节点展开状态
     *
     * @param selectedPosition
     */
    public void changeNodeExpand(int selectedPosition) {
        // Matches by oid, not by object, so every node in mList sharing that oid is toggled.
        // getOid of mList entries must be non-null, since equals is called on it. The visible list
        // is not rebuilt here.
        String oid = mNodeListToShow.get(selectedPosition).getOid();
        for (int inx = 0; inx < mList.size(); inx++) {
            if (mList.get(inx).getOid().equals(oid)) {
                boolean bExpanded = mList.get(inx).isExpanded();
                mList.get(inx).setExpanded(!bExpanded);
            }
        }
    }

    /**
     * 处理选中项事件，返回当前选中节点，如果节点展开收起事件，则返回null
     *
     * @param l
     * @param v
     * @param position
     * @param id
     * @return TreeViewNode
     */
    public TreeViewNode<T> OnListItemClick(AdapterView<?> l, View v, int position, long id) {
        // Only rows currently attached to the AdapterView are reset to the unselected look here;
        // other rows take their style from getView when bound. Root rows are recognised by line
        // node type 1, which getView sets.
        for (int i = l.getChildCount(); i > 0; i--) {
            @SuppressWarnings("unchecked")
            TreeViewHolder<H> mViewHolder = (TreeViewHolder<H>) l.getChildAt(i - 1).getTag();
            if (mViewHolder != null) {
                mViewHolder.description.setBackgroundResource(mUnselectedBackgroundResId);
                // Same colour rule as getView: a row with its own colour uses it, unless it is a
                // root row, which uses mUnRootSelectedTextColorResId.
                if (mViewHolder.color != 0){
                    if (mViewHolder.line != null && mViewHolder.line.getNodeType()==1){
                        mViewHolder.description.setTextColor(mContext.getResources().getColor(mUnRootSelectedTextColorResId));
                    }else {
                        mViewHolder.description.setTextColor(mContext.getResources().getColor(mViewHolder.color));
                    }
                }else {
                    if (mViewHolder.line != null && mViewHolder.line.getNodeType()==1){
                        mViewHolder.description.setTextColor(mContext.getResources().getColor(mUnRootSelectedTextColorResId));
                    }else {
                        mViewHolder.description.setTextColor(mContext.getResources().getColor(mUnSelectedTextColorResId));
                    }
                }
                mViewHolder.description.setPadding(
                        Util.dp2px(mContext, mLeftTextPadding),
                        mTextPadding,
                        mTextPadding,
                        mTextPadding);
            }
        }

        // The previous position tells a repeated click from a new one. mSelectedPosition changes
        // even when the clicked view has no holder and null is returned.
        int lastSelected = mSelectedPosition;
        mSelectedPosition = position;

        @SuppressWarnings("unchecked")
        TreeViewHolder<H> mViewHolder = (TreeViewHolder<H>) v.getTag();
        if (mViewHolder==null)
            return null;
        mViewHolder.description.setBackgroundResource(mSelectedBackgroundResId);
        mViewHolder.description.setTextColor(mContext.getResources().getColor(mSelectedTextColorResId));

        mViewHolder.description.setPadding(
                Util.dp2px(mContext, mLeftTextPadding),
                mTextPadding,
                mTextPadding,
                mTextPadding);
        // position indexes mNodeListToShow directly, so it must be a visible-list index. A node
        // with a non-zero type is returned on every click and never toggles.
        TreeViewNode<T> node = mNodeListToShow.get(mSelectedPosition);
        if (node.getType() != 0) {
            return node;
        }
        // A type-0 node is returned on the first click. Clicking the same position again toggles
        // its expansion, rebuilds the visible list, redraws and returns null. For example, two
        // clicks on position 3 return the node, then null with that branch opened or closed.
        if (lastSelected == mSelectedPosition) {
            changeNodeExpand(mSelectedPosition);
            setNodeListToShow();
            notifyDataSetChanged();
        } else {
            return node;
        }
        return null;
    }

    @Override
    public int getCount() {
        return mNodeListToShow.size();
    }

    @Override
    public TreeViewNode<T> getItem(int position) {
        // A position past the end gives null; a negative position still reaches Vector.get and
        // throws.
        if (position >= mNodeListToShow.size())
            return null;
        return mNodeListToShow.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The view returned by the base class must carry a TreeViewHolder tag, because holder is
        // dereferenced below without a null check.
        View view = super.getView(position, convertView, parent);
        @SuppressWarnings("unchecked")
        TreeViewHolder<H> holder = (TreeViewHolder<H>) view.getTag();
        TreeViewNode<T> data = this.getItem(position);

        if (holder.expandOrFoldIcon != null) {
            // Leaves hide the icon, and so do branches whose getExpandOrFoldIcon returns 0.
            if (!data.isLeaf()) {
                int iconId = data.getExpandOrFoldIcon();
                if (iconId == 0) {
                    holder.expandOrFoldIcon.setVisibility(View.GONE);
                } else {
                    holder.expandOrFoldIcon.setImageResource(iconId);
                    holder.expandOrFoldIcon.setVisibility(View.VISIBLE);
                }
            } else {
                holder.expandOrFoldIcon.setVisibility(View.GONE);
            }
        }
        if (holder.description != null) {
            holder.description.setText(data.getDescription());
            // Background and colour are set on every bind, so a recycled view does not keep the
            // look of the row it showed before.
            if (mSelectedPosition == position) {
                holder.description.setBackgroundResource(mSelectedBackgroundResId);
                holder.description.setTextColor(mContext.getResources().getColor(mSelectedTextColorResId));
            } else {
                holder.description.setBackgroundResource(mUnselectedBackgroundResId);
                if (holder.color != 0){
                    if (data.isRoot()){
                        holder.description.setTextColor(mContext.getResources().getColor(mUnRootSelectedTextColorResId));
                    }else {
                        holder.description.setTextColor(mContext.getResources().getColor(holder.color));
                    }
                }else {
                    if (data.isRoot()){
                        holder.description.setTextColor(mContext.getResources().getColor(mUnRootSelectedTextColorResId));
                    }else {
                        holder.description.setTextColor(mContext.getResources().getColor(mUnSelectedTextColorResId));
                    }
                }
            }
        }

        // fillView runs after the shared styling, and padding is set again after it, so any
        // padding fillView puts on description is overwritten.
        fillView(holder, data, position);
        if (holder.description != null)        {
            holder.description.setPadding(
                    Util.dp2px(mContext, mLeftTextPadding),
                    mTextPadding,
                    mTextPadding,
                    mTextPadding);
        }
        if (holder.line != null) {
            // Node type 1 marks root rows; OnListItemClick reads it back to choose the root text
            // colour.
            holder.line.setNodeType(data.isRoot() ? 1 : 2);
            holder.line.setIsLeaf(data.isLeaf());
            holder.line.setExpanded(data.isExpanded());
            holder.line.setLineStyle(1);
            holder.line.setLineColorRes(mSelectedBackgroundResId);
            holder.line.setSingleRootNode(true);
            // A root is drawn as both first and last of its group, with a level array of
            // getLevel() entries that Java initialises to all false.
            if (data.isRoot()) {
                holder.line.setIsFirstNode(true);
                holder.line.setIsLastNode(true);
                holder.line.setNodeLevel(new boolean[data.getLevel()]);
            } else {
                TreeViewNode<T> dataParent = data.getParent();
                if (dataParent.getChildren() != null && dataParent.getChildren().size() > 0) {
                    boolean isFirstNode = false;
                    boolean isLastNode = false;
                    boolean[] isLastNodeLevel = new boolean[data.getLevel()];
                    // Uses identity (==), so only the exact node object at the end of the parent's
                    // vector counts as first or last.
                    isFirstNode = (dataParent.getChildren().firstElement() == data) ? true : false;
                    isLastNode = (dataParent.getChildren().lastElement() == data) ? true : false;

                    TreeViewNode<T> ancestor = dataParent;
                    // Fills the array from the end: index length-1 describes the parent, the next
                    // lower index the grandparent, and so on. An entry is true when that ancestor
                    // is not its own parent's last child, and false when it is, or when it has no
                    // parent. For a level-2 node under A, which sits under root R, index 1 is true
                    // if A is not R's last child, and index 0 is false.
                    for (int inx = isLastNodeLevel.length - 1; inx >= 0; inx--) {
                        TreeViewNode<T> ancestorParent = null;
                        if (ancestor != null) {
                            ancestorParent = ancestor.getParent();
                        }
                        if (ancestorParent == null) {
                            isLastNodeLevel[inx] = false;
                        } else {
                            isLastNodeLevel[inx] = ancestorParent.getChildren().lastElement() != ancestor;
                        }
                        ancestor = ancestorParent;
                    }

                    holder.line.setIsFirstNode(isFirstNode);
                    holder.line.setIsLastNode(isLastNode);
                    holder.line.setNodeLevel(isLastNodeLevel);
                }
            }

            // Layout and a redraw are requested so the line view takes up the new settings at
            // once.
            holder.line.requestLayout();
            holder.line.invalidate();
        }
        return view;
    }

    /**
     * 获取选中项索引
     *
     * @return 返回选中标志位置
     */
    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    /**
     * 设置选中标志位置
     *
     * @param selectedPosition the selectedPosition to set
     */
    public void setSelectedPosition(int selectedPosition) {
        // Only stores the value; the highlight moves on screen when rows are next bound through
        // getView.
        this.mSelectedPosition = selectedPosition;
    }

    /**
     * @return selectedBackgroundResId
     */
    public int getSelectedBackgroundResId() {
        return mSelectedBackgroundResId;
    }

    /**
     * @param selectedBackgroundResId the selectedBackgroundResId to set
     */
    public void setSelectedBackgroundResId(int selectedBackgroundResId) {
        this.mSelectedBackgroundResId = selectedBackgroundResId;
    }

    /**
     * @return the mUnselectedBackgroundResId
     */
    public int getUnselectedBackgroundResId() {
        return mUnselectedBackgroundResId;
    }

    /**
     * @param unselectedBackgroundResId the mUnselectedBackgroundResId to set
     */
    public void setUnselectedBackgroundResId(int unselectedBackgroundResId) {
        this.mUnselectedBackgroundResId = unselectedBackgroundResId;
    }

    /**
     * @return the mSelectedTextColorResId
     */
    public int getSelectedTextColorResId() {
        return mSelectedTextColorResId;
    }

    /**
     * @param mSelectedTextColorResId the mSelectedTextColorResId to set
     */
    public void setSelectedTextColorResId(int mSelectedTextColorResId) {
        this.mSelectedTextColorResId = mSelectedTextColorResId;
    }

    /**
     * @return the mUnSelectedTextColorResId
     */
    public int getUnSelectedTextColorResId() {
        return mUnSelectedTextColorResId;
    }

    /**
     * @param mUnSelectedTextColorResId the mUnSelectedTextColorResId to set
     */
    public void setUnSelectedTextColorResId(int mUnSelectedTextColorResId) {
        this.mUnSelectedTextColorResId = mUnSelectedTextColorResId;
    }

    /**
     * @return the mTextPadding
     */
    public int getTextPadding() {
        return mTextPadding;
    }

    /**
     * @param mTextPadding the mTextPadding to set
     */
    public void setTextPadding(int mTextPadding) {
        this.mTextPadding = mTextPadding;
    }

    public int getUnRootSelectedTextColorResId() {
        return mUnRootSelectedTextColorResId;
    }

    public void setUnRootSelectedTextColorResId(int mUnRootSelectedTextColorResId) {
        this.mUnRootSelectedTextColorResId = mUnRootSelectedTextColorResId;
    }

    @Override
    public void add(TreeViewNode<T> node) {
        // Nodes enter only through setRoot, so single additions are refused.
        throw new UnsupportedOperationException();
    }

    @Override
    public void remove(int position) {
        // Removes the node from both lists but not from its parent's children, so the next
        // setNodeListToShow puts it back into the visible list. No redraw is triggered here.
        TreeViewNode<T> node = mNodeListToShow.remove(position);
        mList.remove(node);
    }

    @Override
    public void insert(TreeViewNode<T> node, int sortNum) {
        // Refused like add; the visible order comes from the tree.
        throw new UnsupportedOperationException();
    }
}
