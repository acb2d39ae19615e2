/*
 * Lists users as rows: avatar, real name, department, mobile number and an icon showing whether
 * that number is public. The constructor builds shared avatar options whose fallback for empty or
 * failed URIs is the sex_null image. getView inflates a row and tags it with a Holder, and
 * fillView binds one UserEntity to it.
 */
package com.cms.peixun.adapter.mine;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.user.UserEntity;
import com.cms.peixun.common.Constants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class MineMyServerUsersListAdapter extends BaseAdapter<UserEntity, MineMyServerUsersListAdapter.Holder> {

    /**
     * Replaced in the constructor by the list handed to the base class, so both refer to the same
     * list object.
     */
    List<UserEntity> list = new ArrayList<UserEntity>();
    String http_base;
    /**
     * Built once in the constructor for every avatar: the sex_null image for empty or failed URIs,
     * memory and disk caching off, EXIF orientation respected.
     */
    private DisplayImageOptions options;  // DisplayImageOptions是用于设置图片显示的类

    public MineMyServerUsersListAdapter(Context context, List<UserEntity> list) {
        super(context, list);
        this.list = list;
        http_base = Constants.getHttpBase(mContext);
        // imageScaleType( )这个属性成员，
        // 可以选择的值有IN_SAMPLE_INT/IN_SAMPLE_POWER_OF_2/EXACTLY/NONE
        // 表示如何缩放原始图片来适应ImageView控件的尺寸
        // IN_SAMPLE_INT/IN_SAMPLE_POWER_OF_2表示通过整数或2的幂次值
        // 缩放(然后自动根据ImageView的scaleType属性值进行缩放展示)
        // EXACTLY表示严格按照ImageView的控件大小进行缩放
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.sex_null).showImageOnFail(R.mipmap.sex_null).cacheInMemory(false).cacheOnDisk(false).considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
    }

    class Holder {
        ImageView iv_avatar;
        TextView tv_name;
        TextView tv_depart;
        TextView tv_phonenum;
        ImageView iv_public;
    }

    //  在这个方法中，为成员变量赋值
    @Override
    protected View getView(final int position) {
        // A new Holder for each inflated row, attached as the tag so the widgets can be fetched
        // again without repeating findViewById.
        Holder holder = new Holder();
        View view = mInflater.inflate(R.layout.mine_serveruser_adapter_item, null);
        holder.iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
        holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
        holder.tv_depart = (TextView) view.findViewById(R.id.tv_depart);
        holder.tv_phonenum = (TextView) view.findViewById(R.id.tv_phonenum);
        holder.iv_public = (ImageView) view.findViewById(R.id.iv_public);
        view.setTag(holder);
        return view;
    }

    //  在此方法中，为控件填充数据
    @Override
    protected void fillView(Holder holder, UserEntity item, int position) {
        holder.tv_name.setText(item.RealName);

        holder.tv_depart.setText(item.DepartName);
        // The avatar URL is the base URL, then Avatar, then the ".60.png" suffix, loaded with the
        // shared options.
        ImageLoader.getInstance().displayImage(http_base + item.Avatar + ".60.png", holder.iv_avatar, options);
        holder.tv_phonenum.setText(item.MobilePhone);

        // 手机号是否公开
        if (item.MobilePhoneIsPublic == 1) {
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.ic_open, holder.iv_public);
        } else {
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.ic_close, holder.iv_public);
        }
    }
}
