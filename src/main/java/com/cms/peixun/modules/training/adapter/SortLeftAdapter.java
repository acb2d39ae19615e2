/*
 * Fills the left column of the category picker. Each row shows TypeName plus a marker view that
 * appears only when the entity's selected flag is true, so the activity highlights a row by
 * flipping flags and notifying.
 */
package com.cms.peixun.modules.training.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.ke.KeTypesEntity;

import java.util.ArrayList;
import java.util.List;

public class SortLeftAdapter extends BaseAdapter<KeTypesEntity, SortLeftAdapter.Holder> {
	List<KeTypesEntity> list = new ArrayList<KeTypesEntity>();
	public SortLeftAdapter(Context context, List<KeTypesEntity> list) {
		super(context,list);
		this.list = list;
	}


	@Override
	protected View getView(int position) {
		Holder holder = new Holder();
		View view = mInflater.inflate(R.layout.training_sort_left_adapter_item, null);
		holder.iv_select = view.findViewById(R.id.view_select_tip);
		holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(Holder holder, KeTypesEntity model, int position) {
		holder.tv_name.setText(model.TypeName);
		// Both branches set the visibility, so the marker always follows the flag, including when
		// a row is bound again after the selection moves.
		if(model.selected==true){
			holder.iv_select.setVisibility(View.VISIBLE);
		}else{
			holder.iv_select.setVisibility(View.GONE);
		}
	}
	class Holder {
		View iv_select;
		TextView tv_name;
	}
}
