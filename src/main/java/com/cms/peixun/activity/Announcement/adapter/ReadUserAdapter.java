/*
 * Binds each user entity to a row inflated from announcement_readuser_item, and the row's tv_user
 * shows the entity's RealName.
 */
package com.cms.peixun.activity.Announcement.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.announcement.SystemAnnouncementViewUsersEntity;

import java.util.List;

public class ReadUserAdapter extends BaseAdapter<SystemAnnouncementViewUsersEntity, ReadUserAdapter.Holder> {
    public ReadUserAdapter(Context context, List<SystemAnnouncementViewUsersEntity> list) {
        super(context, list);
    }

    @Override
    protected View getView(int position) {
        // A new row and holder are created on every call, and the holder is stored as the view's
        // tag with tv_user already looked up.
        Holder holder = new Holder();
        View view = mInflater.inflate(R.layout.announcement_readuser_item, null);
        holder.tv_user = view.findViewById(R.id.tv_user);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(Holder holder, SystemAnnouncementViewUsersEntity entity, int position) {
        // Only RealName is shown; the entity's other fields are not used.
        holder.tv_user.setText(entity.RealName);
    }

    class Holder{
        TextView tv_user;
    }
}
