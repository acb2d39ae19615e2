/*
 * Binds chat records to list rows: getView inflates one row layout and tags it with a Holder
 * holding its four widgets, and fillView writes a MessageRecordEntity into that Holder. The server
 * base URL and the logged-in user's id are read once in the constructor and used for every row.
 */
package com.cms.peixun.adapter.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.common.ChatUtils;
import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.chat.MessageRecordEntity;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ChatListAdapter extends BaseAdapter<MessageRecordEntity, ChatListAdapter.Holder> {

    String http_base;
    int myid;

    public ChatListAdapter(Context mContext) {
        super(mContext);
        http_base = Constants.getHttpBase(mContext);
        // Falls back to 0 when no LOGIN_USER_ID has been stored; this id is handed to
        // ChatUtils.getChatMessage with each record.
        myid = SharedPreferencesUtils.getInstance(mContext).getParam("LOGIN_USER_ID", 0);
    }

    class Holder {
        ImageView iv_avatar;
        TextView tv_chat_name;
        TextView tv_chat_content;
        TextView tv_time;
    }

    @Override
    protected View getView(int position) {
        View view = mInflater.inflate(R.layout.chat_list_adapter_item, null, false);
        Holder holder = new Holder();
        holder.iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
        holder.tv_chat_name = (TextView) view.findViewById(R.id.tv_chat_name);
        holder.tv_chat_content = (TextView) view.findViewById(R.id.tv_chat_content);
        holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(Holder holder, MessageRecordEntity item, int position) {
        // The avatar URL is the base URL, then Avatar, then the ".60.png" suffix; the display
        // options are picked from the record's Sex.
        ImageLoader.getInstance().displayImage(http_base + item.Avatar + ".60.png", holder.iv_avatar, getAvatarOption(item.Sex));
        holder.tv_chat_name.setText(item.Name);
        holder.tv_chat_content.setText(ChatUtils.getChatMessage(item,myid));
        // A null or empty SendTime shows blank; otherwise every space becomes a line break, so a
        // date and time separated by one space display on two lines.
        String time = TextUtils.isEmpty(item.SendTime)?"":item.SendTime.replace(" ","\n");
        holder.tv_time.setText(time);
    }
}
