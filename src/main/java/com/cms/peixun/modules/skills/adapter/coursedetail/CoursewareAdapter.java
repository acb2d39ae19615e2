/*
 * Lists course attachments, one row per AttachmentEntityNew, with the file name and a second line
 * holding the formatted creation time and file size. getView inflates the row and tags it with its
 * Holder, and fillView fills the two TextViews.
 */
package com.cms.peixun.modules.skills.adapter.coursedetail;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.attachment.AttachmentEntityNew;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class CoursewareAdapter extends BaseAdapter<AttachmentEntityNew,CoursewareAdapter.Holder> {
    List<AttachmentEntityNew> list = new ArrayList<>();
    public CoursewareAdapter(Context context, List<AttachmentEntityNew> data) {
        super(context, data);
        list = data;
        http_base = Constants.getHttpBase(context);
    }

    /**
     * Although it is declared below the constructor, this initializer runs before the constructor
     * body, so the value from Constants.getHttpBase replaces the empty string.
     */
    String http_base = "";

    @Override
    protected View getView(int position) {
        Holder holder = new Holder();
        View view = mInflater.inflate(R.layout.skill_courseware_adapter_item,null);
        holder.tv_name = view.findViewById(R.id.tv_name);
        holder.tv_content = view.findViewById(R.id.tv_content);
        holder.iv = view.findViewById(R.id.iv);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(Holder holder, AttachmentEntityNew aen, int position) {
        holder.tv_name.setText(aen.AttachmentFile);
        // Two spaces separate the date from the size, and Util helpers format both.
        holder.tv_content.setText(Util.getDataStr2(aen.CreateTime)+"  "+Util.formatFileSize(aen.AttachmentSize));
    }

    class Holder{
        TextView tv_name,tv_content;
        ImageView iv;
    }


}
