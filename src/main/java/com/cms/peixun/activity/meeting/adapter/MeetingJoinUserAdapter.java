/*
 * Shows meeting participants, one row per PlatformMeetingUsersEntity, each with an avatar loaded
 * over the network, a user name and a real name. getView inflates a row and keeps a Holder of its
 * child views as the view's tag, and fillView then writes one entity into such a Holder.
 */
package com.cms.peixun.activity.meeting.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.meeting.PlatformMeetingUsersEntity;
import com.cms.peixun.common.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 网络直播参会人员
 * 
 */
public class MeetingJoinUserAdapter extends BaseAdapter<PlatformMeetingUsersEntity, MeetingJoinUserAdapter.Holder> {

    public MeetingJoinUserAdapter(Context context, List<PlatformMeetingUsersEntity> list) {
        super(context, list);
    }

    @Override
    protected View getView(int position) {
        Holder holder = new Holder();
        // Inflating with a null parent leaves the layout_ attributes of the item's root unresolved
        // against the list.
        View view = mInflater.inflate(R.layout.meeting_join_user_item, null);
        holder.iv = (ImageView) view.findViewById(R.id.iv);
        holder.tv_realname = (TextView) view.findViewById(R.id.tv_realname);
        holder.tv_username = (TextView) view.findViewById(R.id.tv_username);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(Holder holder, PlatformMeetingUsersEntity item, int position) {
        try {
            String http_base = Constants.getHttpBase(mContext);
            // The avatar path is appended to the server base, which is read from the context on
            // every fill, and the image loads asynchronously.
            ImageLoader.getInstance().displayImage(http_base + item.Avatar, holder.iv);
            holder.tv_username.setText(item.UserName);
            holder.tv_realname.setText(item.RealName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class Holder {
        ImageView iv;
        TextView tv_realname, tv_username;
    }

}
