/*
 * Renders DialogUtils.Menu entries as rows of a dialog list. getView inflates a row and tags it
 * with an ItemHolder, and fillView binds one menu item into that holder. Three settings are shared
 * by all rows: the checked id, whether the check icon shows, and the last row's text color.
 * fillView reads them each time it binds a row, so they must be set before the rows are bound to
 * take effect.
 */
package com.cms.common.widget.fragmentdialog.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.common.Util;
import com.cms.peixun.widget.DialogUtils;

/**
 * Dialog的适配器
 */
public class DialogListItemAdapter extends BaseAdapter<DialogUtils.Menu, DialogListItemAdapter.ItemHolder> {
	/**
	 * Compared against Menu.id, not the row position; -1 matches no item unless some menu has id
	 * -1.
	 */
	private int checkedItem = -1;
	private boolean isShowCheckBox = true;
	/**
	 * Color resource id for the last row's text. 0 means unset, and every row then uses the
	 * default black.
	 */
	private int lastItemColor;

	public DialogListItemAdapter(Context context) {
		super(context);
	}

	public void setShowCheckBox(boolean isShowCheckBox) {
		this.isShowCheckBox = isShowCheckBox;
	}

	public void setCheckedItem(int checkedItem) {
		this.checkedItem = checkedItem;
	}

	@Override
	protected View getView(int position) {
		ItemHolder holder = new ItemHolder();
		View convertView = mInflater.inflate(R.layout.dialog_list_view_item, null);
		holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
		holder.ivCheck = (ImageView) convertView.findViewById(R.id.ivCheck);
		holder.tip = (TextView) convertView.findViewById(R.id.tip);
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	protected void fillView(ItemHolder holder, final DialogUtils.Menu item, int position) {
		holder.name_tv.setText(item.name);
		if (isShowCheckBox) {
			holder.ivCheck.setVisibility(View.VISIBLE);
			if (item.id == checkedItem) {
				holder.ivCheck.setImageResource(R.mipmap.single_checked);
			} else {
				holder.ivCheck.setImageResource(R.mipmap.single_normal);
			}
		} else {
			holder.ivCheck.setVisibility(View.GONE);
		}

		// Only the final row takes lastItemColor, e.g. position 4 of a 5-item list.
		if (lastItemColor != 0 && position == mList.size() - 1) {
			holder.name_tv.setTextColor(mContext.getResources().getColor(lastItemColor));
		} else {
			holder.name_tv.setTextColor(mContext.getResources().getColor(R.color.abc_text_black_color2));
		}

		// Hidden first so an item whose tip Util.isNullOrEmpty rejects ends with no tip shown,
		// whatever state the view was in.
		holder.tip.setVisibility(View.GONE);
		if (!Util.isNullOrEmpty(item.tip)) {
			holder.tip.setVisibility(View.VISIBLE);
			holder.tip.setText(item.tip);
		}

	}

	class ItemHolder {
		TextView name_tv;
		ImageView ivCheck;
		TextView tip;
	}

	public void setLastItemColor(int lastItemColor) {
		this.lastItemColor = lastItemColor;
	}

}
