/*
 * Shows a list of user cells, each with a name and an avatar, and passes a tapped cell's
 * GraduallyUsersEntity to a registered listener. BaseAdapter drives each row: getView inflates a
 * cell and tags it with an ItemHolder of its views, and fillView writes one entity into that
 * holder. For each row, fillView first picks a placeholder by Sex and stores it in the shared
 * defaultDrawable field. That placeholder is the failure image for a remote avatar, or the image
 * itself when the user has no avatar.
 */
package com.cms.activity.selectuser.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.user.GraduallyUsersEntity;
import com.cms.peixun.common.Constants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DisplayUserAdapter extends BaseAdapter<GraduallyUsersEntity, DisplayUserAdapter.ItemHolder> {
	
	/**
	 * Replaces the whole content rather than appending: existing rows are cleared before the new
	 * list is added.
	 */
	@Override
	public void setList(List<GraduallyUsersEntity> list) {
		this.clear();
		this.addAll(list);
	}
	
	public DisplayUserAdapter(Context context) {
		super(context);
	}
	
	@Override
	public long getItemId(int position) {
		return getItem(position).UserId;
	}
	
	@Override
	protected View getView(int position) {
		ItemHolder holder = new ItemHolder();
		View view = mInflater.inflate(R.layout.disply_user_item, null);
		
		holder.photo_iv = (ImageView) view.findViewById(R.id.photo_iv);
		holder.userName_tv = (TextView) view.findViewById(R.id.user_name_tv);
		holder.layout = (FrameLayout) view.findViewById(R.id.layout);
		view.setTag(holder);
		return view;
	}
	
	@Override
	protected void fillView(ItemHolder holder, final GraduallyUsersEntity info, int position) {
		holder.userName_tv.setText(info.RealName);
		// Sex 2 selects the woman placeholder and 1 the man placeholder; any other value,
		// including 0, gets the neutral one.
		if (info.Sex == 2) {
			defaultDrawable = mContext.getResources().getDrawable(R.mipmap.sex_woman_default);
		} else if (info.Sex == 1) {
			defaultDrawable = mContext.getResources().getDrawable(R.mipmap.sex_man_default);
		} else {
			defaultDrawable = mContext.getResources().getDrawable(R.mipmap.sex_null);
		}
		// A null, empty or whitespace-only Avatar skips the network load. Otherwise the URL is the
		// HTTP base plus Avatar plus ".90.png", so "a/b" becomes base + "a/b.90.png", and the
		// image is cached in memory and on disk.
		if (info.Avatar != null && !info.Avatar.trim().equals("")) {
			DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(defaultDrawable).cacheInMemory(true).cacheOnDisk(true).considerExifParams(false).build();
			ImageLoader.getInstance().displayImage(Constants.getHttpBase(mContext) + info.Avatar + ".90.png", holder.photo_iv, options);
		} else {
			holder.photo_iv.setImageDrawable(defaultDrawable);
		}
		
		// A new click listener is bound on every fill, so it reports the entity filled now. The
		// listener field is read at click time, so one set after binding still receives the tap.
		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(info);
				}
			}
		});
		
	}
	
	class ItemHolder {
		ImageView photo_iv;
		TextView userName_tv;
		FrameLayout layout;
	}
	
	/**
	 * Overwritten on every fillView call, so it only holds the placeholder of the row filled most
	 * recently.
	 */
	private Drawable defaultDrawable;
	OnItemClickListener onItemClickListener;
	
	public interface OnItemClickListener {
		public void onItemClick(GraduallyUsersEntity info);
	}
	
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
	
}
