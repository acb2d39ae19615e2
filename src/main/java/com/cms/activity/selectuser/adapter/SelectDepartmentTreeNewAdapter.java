/*
 * Renders department tree nodes in three styles chosen by the node. Root nodes get bold text at
 * the root size. Child nodes of type 0 get normal text at the smaller size and a visible connector
 * line. Nodes of any other type act as "load more" rows that show a status label instead. Both
 * text sizes are read once from integer resources when the adapter is created.
 * DepartTreeComparator offers an ordering of nodes by department id.
 */
package com.cms.activity.selectuser.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.bean.selectuser.TreeViewHolder;
import com.cms.bean.selectuser.TreeViewLine;
import com.cms.bean.selectuser.TreeViewNode;
import com.cms.peixun.R;
import com.cms.peixun.bean.depart.GraduallyDepartEntity;

import java.util.Comparator;

public class SelectDepartmentTreeNewAdapter extends TreeViewBaseAdapter<GraduallyDepartEntity, SelectDepartmentTreeNewAdapter.DepartHolder> {
	/**
	 * Values are sp sizes applied with COMPLEX_UNIT_SP in fillView.
	 */
	private int sizeRoot = mContext.getResources().getInteger(R.integer.organization_root);
	private int sizeNoRoot = mContext.getResources().getInteger(R.integer.organization_noroot);
	
	public SelectDepartmentTreeNewAdapter(Context context) {
		super(context);
	}
	
	/**
	 * Orders nodes by ascending DepartId with explicit comparisons, returning -1, 0 or 1. For
	 * example, DepartId 3 against 7 gives -1, so department 3 sorts first; equal ids give 0.
	 */
	public static class DepartTreeComparator implements Comparator<TreeViewNode<GraduallyDepartEntity>> {
		@Override
		public int compare(TreeViewNode<GraduallyDepartEntity> nodeL, TreeViewNode<GraduallyDepartEntity> nodeR) {
			int retCode = 1;
			final GraduallyDepartEntity left = nodeL.getData();
			final GraduallyDepartEntity right = nodeR.getData();
			if (left.DepartId < right.DepartId) {
				retCode = -1;
			} else if (left.DepartId > right.DepartId) {
				retCode = 1;
			} else {
				retCode = 0;
			}
			return retCode;
		}
	}
	
	@Override
	public long getItemId(int position) {
		// Uses the department id of the node's data as the row id, and 0 when the node or its data
		// is null, so all such rows share id 0.
		return super.getItem(position) != null && super.getItem(position).getData() != null ? super.getItem(position).getData().DepartId : 0;
	}
	
	@Override
	protected View getView(int position) {
		final View view = mInflater.inflate(R.layout.organization_treeview_node, null);
		// The tag holds a TreeViewHolder, not a DepartHolder, because fillView receives a
		// TreeViewHolder. It carries the connector line, name, icon, expand icon and load-more
		// label.
		TreeViewHolder holder = new TreeViewHolder();
		holder.line = (TreeViewLine) view.findViewById(R.id.tvl_line_icon);
		holder.description = (TextView) view.findViewById(R.id.tv_depart_name);
		holder.nodeIcon = (ImageView) view.findViewById(R.id.iv_depart_avator);
		holder.expandOrFoldIcon = (ImageView) view.findViewById(R.id.imageview_expandedImage);
		holder.loadingmore_tv = (TextView) view.findViewById(R.id.loadingmore_tv);
		view.setTag(holder);
		return view;
	}
	
	@Override
	protected void fillView(TreeViewHolder<DepartHolder> holder, TreeViewNode<GraduallyDepartEntity> node, int position) {
		// The root branch hides the load-more label and restyles the name, but it leaves the
		// connector line's visibility as it was.
		if (node.isRoot()) {
			holder.loadingmore_tv.setVisibility(View.GONE);
			holder.description.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeRoot);
			holder.description.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			int companyUsersCount = node.getData().CompanyUsersCount;
			int onlinesUsersCount = node.getData().OnlinesUsersCount;
			// The root's text comes from the node's own description, not from a field of the
			// department entity.
			holder.description.setText(node.getDescription());
		} else {
			// Type 0 is an ordinary department row: the label is hidden, the line is shown, and
			// the style is reset to normal. This reset undoes the bold style a root row may have
			// left on the same view.
			if (node.getType() == 0) {
				holder.loadingmore_tv.setVisibility(View.GONE);
				holder.line.setVisibility(View.VISIBLE);
				holder.description.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeNoRoot);
				holder.description.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			} else {
				// Non-zero types are "load more" rows: 1 = tap to load, 2 = loading, 3 = all loaded
				holder.loadingmore_tv.setVisibility(View.VISIBLE);
				// INVISIBLE rather than GONE keeps the line's space in the layout, so the label
				// stays where a department name would start.
				holder.line.setVisibility(View.INVISIBLE);
				if (node.getType() == 1) {
					holder.loadingmore_tv.setText("点击加载更多");
				} else if (node.getType() == 2) {
					holder.loadingmore_tv.setText("加载中...");
				} else if (node.getType() == 3) {
					// A type other than 1, 2 or 3 shows the label but leaves its previous text in
					// place.
					holder.loadingmore_tv.setText("已加载全部");
				}
			}
		}
	}
	
	public static class DepartHolder {
	}
}
