/*
 * Shows Module entries as a name and an icon from the module_adapter_item layout: getView inflates
 * the row and tags it with its Holder, and fillView sets the text and drawable.
 */
package com.cms.peixun.adapter.mine;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class ModuleAdapter extends BaseAdapter<Module, ModuleAdapter.Holder> {

	List<Module> list = new ArrayList<>();
	public ModuleAdapter(Context context, List<Module> data) {
		super(context, data);
		this.list = data;
	}

	@Override
	protected android.view.View getView(int position) {
		Holder viewholder = new Holder();
		View convertView = mInflater.inflate(R.layout.module_adapter_item, null);
		viewholder.tv_name= (TextView) convertView.findViewById(R.id.tv_name);
		viewholder.iv= (ImageView) convertView.findViewById(R.id.iv);
		convertView.setTag(viewholder);
		return convertView;
	}

	@Override
	protected void fillView(Holder viewholder, Module info, final int position) {
		viewholder.tv_name.setText(info.name);
		// info.drawable must be a drawable resource ID; Context.getDrawable(int) needs API level
		// 21 or higher.
		viewholder.iv.setImageDrawable(mContext.getDrawable(info.drawable));
	}


	class Holder {
		ImageView iv;
		TextView tv_name;
	}

}
