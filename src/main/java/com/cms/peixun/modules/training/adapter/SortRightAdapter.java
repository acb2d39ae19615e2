/*
 * Fills the grid of child types in the category picker, one TypeName per cell. The red rounded
 * background depends only on position: cell 0, the "全部" entry that the activity inserts, always
 * gets it, whatever right_selectNum holds.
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

public class SortRightAdapter extends BaseAdapter<KeTypesEntity, SortRightAdapter.Holder> {
	List<KeTypesEntity> list = new ArrayList<KeTypesEntity>();
	public SortRightAdapter(Context context, List<KeTypesEntity> list) {
		super(context,list);
		this.list = list;
	}


	@Override
	protected View getView(int position) {
		Holder holder = new Holder();
		View view = mInflater.inflate(R.layout.training_sort_right_adapter_item, null);
		holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(Holder holder, KeTypesEntity model, int position) {
		holder.tv_name.setText(model.TypeName);
		if(position==0){
			holder.tv_name.setBackground(mContext.getResources().getDrawable(R.drawable.shape_corners_btn_red));
		}else{
			// Other cells get a null background, so no highlight is left over on a rebound cell.
			holder.tv_name.setBackground(null);
		}
	}
	class Holder {
		TextView tv_name;
	}
}
