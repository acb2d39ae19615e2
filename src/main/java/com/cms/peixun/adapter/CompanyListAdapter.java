/*
 * Shows a list of companies: getView inflates a company_list_item row and keeps its four child
 * views in a Holder set as the row's tag, and fillView writes one Company into them. The name
 * turns grey and gets status prefixes for expired companies or SeaApplyType 2, a count badge shows
 * only for positive MsgCount, and the banner loads through the shared ImageLoader.
 */
package com.cms.peixun.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.bean.company.Company;
import com.cms.peixun.common.Constants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class CompanyListAdapter extends BaseAdapter<Company, CompanyListAdapter.Holder> {
	/**
	 * Field initializers run after the superclass constructor, so this reads mContext as that
	 * constructor left it.
	 */
	String http_base=Constants.getHttpBase(mContext);
	/**
	 * No memory or disk caching; the same placeholder shows for an empty URI or a failed load.
	 */
	private DisplayImageOptions options=new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.mipmap.cynelin_webinar)
				.showImageOnFail(R.mipmap.cynelin_webinar).cacheInMemory(false)
				.cacheOnDisk(false).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	public CompanyListAdapter(Context context) {
		super(context);
	}

	@Override
	protected View getView(int position) {
		Holder holder = new Holder();
		View view = mInflater.inflate(R.layout.company_list_item, null);
		holder.tv_company_name = (TextView) view
				.findViewById(R.id.tv_company_name);
		holder.tv_company_desc = (TextView) view
				.findViewById(R.id.tv_company_desc);
		holder.iv_company_logo = (ImageView) view
				.findViewById(R.id.iv_company_logo);
		holder.tv_count = (TextView) view
				.findViewById(R.id.tv_count);
		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(Holder holder, Company data, int position) {
		if(data.ExpiredTime>0||data.SeaApplyType==2){
			holder.tv_company_name.setTextColor(mContext.getResources().getColor(R.color.grey));
		}else{
			holder.tv_company_name.setTextColor(mContext.getResources().getColor(R.color.black));
			holder.tv_company_name.setText(data.CompanyName);
		}
		// Both flags stack, applied marker first: ExpiredTime 5 with SeaApplyType 2 gives
		// "(已申请)(已过期)" before the name.
		String prefix="";
		if(data.ExpiredTime >0){
			prefix="(已过期)";
		}
		if(data.SeaApplyType==2){
			prefix="(已申请)"+prefix;
		}
		holder.tv_company_name.setText( prefix+data.CompanyName);
		holder.tv_company_desc.setText("简称:" + data.SmallName+",组织号:"+data.CompanyNo);
		if(data.MsgCount>0){
			holder.tv_count.setVisibility(View.VISIBLE);
			holder.tv_count.setText(data.MsgCount+"");
		}else{
			// GONE hides the badge and frees its layout space.
			holder.tv_count.setVisibility(View.GONE);
		}
		ImageLoader.getInstance().displayImage(
				http_base+data.BannerImg, holder.iv_company_logo,
				options);

	}

	class Holder {
		TextView tv_company_name;
		TextView tv_company_desc;
		TextView tv_count;
		ImageView iv_company_logo;
	}
}
