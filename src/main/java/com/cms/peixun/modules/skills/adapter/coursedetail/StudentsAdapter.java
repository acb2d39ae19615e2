/*
 * Lists students, one row per SalesStudentModel, with each student's real name, a type name and an
 * avatar. getView inflates the row and tags it with its Holder, and fillView sets the two texts
 * and starts loading the avatar.
 */
package com.cms.peixun.modules.skills.adapter.coursedetail;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.peixun.BaseApplication;
import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.sales.SalesStudentModel;
import com.cms.peixun.common.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class StudentsAdapter extends BaseAdapter<SalesStudentModel,StudentsAdapter.Holder> {
    List<SalesStudentModel> list = new ArrayList<>();
    public StudentsAdapter(Context context, List<SalesStudentModel> data) {
        super(context, data);
        list = data;
    }

    @Override
    protected View getView(int position) {
        Holder holder = new Holder();
        View view = mInflater.inflate(R.layout.skill_coursedetail_student_adapter_item,null);
        holder.tv_name = view.findViewById(R.id.tv_name);
        holder.tv_typename = view.findViewById(R.id.tv_typename);
        holder.iv_avator = view.findViewById(R.id.iv_avator);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(Holder holder, final SalesStudentModel model, final int position) {
        holder.tv_name.setText(model.RealName);
        holder.tv_typename.setText(model.typename);
        // The avatar URL is the server base joined with the model's relative Avatar path. Loading
        // uses the display options shared from BaseApplication rather than options built here.
        ImageLoader.getInstance().displayImage(Constants.getHttpBase(mContext) +model.Avatar, holder.iv_avator, BaseApplication.getInstance().options);
    }

    class Holder{
        TextView tv_name,tv_typename;
        ImageView iv_avator;
    }
}
