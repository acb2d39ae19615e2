/*
 * Binds TeacherAssistantModel records into rows of a single layout showing the person's avatar and
 * name, the company's logo and name, and an appointment time. getView builds each row and caches
 * its views in a Holder tag, and fillView fills them from the record. When the record has no
 * avatar path, a default avatar chosen by sex is shown instead.
 */
package com.cms.peixun.activity.export_assistant.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.export_assistant.TeacherAssistantModel;
import com.cms.peixun.common.Constants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AssistantOthersAdapter extends BaseAdapter<TeacherAssistantModel, AssistantOthersAdapter.Holder> {

    class Holder {
        ImageView iv_avatar, iv_company_logo;
        TextView tv_name, tv_company_name, tv_time;

    }

    DisplayImageOptions options;


    /**
     * Server base URL, prepended to both the avatar path and the company banner path.
     */
    String httpbase = "";

    public AssistantOthersAdapter(Context context) {
        super(context);
        httpbase = Constants.getHttpBase(context);
        // Used only for the avatar; a missing or failing avatar URL shows the neutral placeholder.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.sex_null_2)
                .showImageOnFail(R.mipmap.sex_null_2)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(false)
                .build();


    }

    @Override
    protected View getView(int position) {
        Holder holder = new Holder();
        View v = null;


        v = mInflater.inflate(R.layout.assistant_others_adapter_item, null);

        holder.iv_avatar = (ImageView) v.findViewById(R.id.iv_avatar);
        holder.tv_name = (TextView) v.findViewById(R.id.tv_name);

        holder.iv_company_logo = (ImageView) v.findViewById(R.id.iv_company_logo);
        holder.tv_company_name = (TextView) v.findViewById(R.id.tv_company_name);

        holder.tv_time = (TextView) v.findViewById(R.id.tv_time);
        v.setTag(holder);
        return v;
    }

    @Override
    protected void fillView(Holder vh, TeacherAssistantModel item, int position) {


        if (!TextUtils.isEmpty(item.Avatar))
            ImageLoader.getInstance().displayImage(httpbase + item.Avatar, vh.iv_avatar, options);
        else {
            // Sex 1 selects the male default image; any other value selects the female one.
            if (item.Sex == 1)
                vh.iv_avatar.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.sex_man_default));
            else
                vh.iv_avatar.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.sex_woman_default));
        }
        vh.tv_name.setText(item.RealName);

        // The logo load passes no options, so it uses the ImageLoader's configured default display
        // options rather than the avatar options built above.
        ImageLoader.getInstance().displayImage(httpbase + item.BannerImg, vh.iv_company_logo);

        vh.tv_company_name.setText(item.CompanyName);

        // Unlike AssistantAdapter, this label is fixed and does not depend on any page or tab.
        vh.tv_time.setText("任命时间：" + item.UpdateTime);


    }
}
