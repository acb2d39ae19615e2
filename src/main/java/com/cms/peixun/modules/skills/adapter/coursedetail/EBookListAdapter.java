/*
 * Lists a course's e-books, one row per LiveCatalogEntity, with a cover image, title, size text
 * and a download label. The constructor reads the logged-in user id and builds the image display
 * options once, and fillView reuses those options for every row's cover. getView inflates the row
 * and tags it with a Holder of its views.
 */
package com.cms.peixun.modules.skills.adapter.coursedetail;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.ke.CouresInfoModel;
import com.cms.peixun.bean.ke.LiveCatalogEntity;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class EBookListAdapter extends BaseAdapter<LiveCatalogEntity,EBookListAdapter.Holder> {
    public EBookListAdapter(Context context, List<LiveCatalogEntity> data) {
        super(context, data);
        list = data;
        myid = SharedPreferencesUtils.getInstance(mContext).getParam("LOGIN_USER_ID", 0);
        // Covers fall back to the R.mipmap.red drawable when the URL is empty or loading fails.
        // Loaded images are cached in memory and on disk, so scrolling back does not fetch them
        // again.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.red)
                .showImageOnFail(R.mipmap.red)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .build();
    }

    List<LiveCatalogEntity> list = new ArrayList<>();
    int myid = 0;
    CouresInfoModel courseInfo;

    public void setCourseInfo(CouresInfoModel courseInfo) {
        this.courseInfo = courseInfo;
    }

    DisplayImageOptions options;

    @Override
    protected View getView(int position) {
        Holder holder = new Holder();
        View view = mInflater.inflate(R.layout.skill_coursedetail_ebook_adapter_item,null);
        holder.iv_pic = view.findViewById(R.id.iv_pic);
        holder.tv_name = view.findViewById(R.id.tv_name);
        holder.tv_down = view.findViewById(R.id.tv_down);
        holder.tv_filesize = view.findViewById(R.id.tv_filesize);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(Holder holder, LiveCatalogEntity entity, int position) {
        // The cover URL is the server base joined with the entity's relative ImgUrl, and the base
        // is fetched again on every bind rather than kept in a field.
        String http_base = Constants.getHttpBase(mContext);
        ImageLoader.getInstance().displayImage(http_base+entity.ImgUrl, holder.iv_pic,options);
        holder.tv_name.setText(entity.CatalogTitle);
        holder.tv_filesize.setText(entity.BookSizeStr);
        holder.tv_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    class Holder{
        ImageView iv_pic;
        TextView tv_name,tv_down,tv_filesize;
    }

}
