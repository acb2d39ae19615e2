/*
 * Lists invited users, one row per SalesInviteUserModel, with name, avatar and accumulated sales,
 * plus a button that opens a chat with that user. fillView binds the values and, on a tap, builds
 * a MessageRecordEntity for the conversation and passes it as JSON to ChatActivity. The
 * constructor without data leaves list as an empty list.
 */
package com.cms.peixun.modules.skills.adapter.coursedetail;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cms.activity.chat.activity.ChatActivity;
import com.cms.peixun.BaseApplication;
import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.chat.MessageRecordEntity;
import com.cms.peixun.bean.ke.SalesInviteUserModel;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class InviteUsersAdapter extends BaseAdapter<SalesInviteUserModel,InviteUsersAdapter.Holder> {
    List<SalesInviteUserModel> list = new ArrayList<>();

    public InviteUsersAdapter(Context context) {
        super(context);
    }

    public InviteUsersAdapter(Context context, List<SalesInviteUserModel> data) {
        super(context, data);
        list = data;
    }

    @Override
    protected View getView(int position) {
        Holder holder = new Holder();
        View view = mInflater.inflate(R.layout.skill_coursedetail_inviteusers_adapter_item,null);
        holder.tv_name = view.findViewById(R.id.tv_name);
        holder.tv_salesmoney = view.findViewById(R.id.tv_salesmoney);
        holder.tv_tochat = view.findViewById(R.id.tv_tochat);
        holder.iv_avator = view.findViewById(R.id.iv_avator);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(Holder holder, final SalesInviteUserModel info, final int position) {
        holder.tv_name.setText(info.realname);
        // SalesMoney is divided by 100.0 before formatting, so a stored 12345 becomes 123.45 and
        // is followed by the 元 suffix.
        holder.tv_salesmoney.setText("累计销售:"+ Util.toFixed2(info.SalesMoney/100.0)+"元");

        ImageLoader.getInstance().displayImage(Constants.getHttpBase(mContext) + info.avatar, holder.iv_avator, BaseApplication.getInstance().options);

        holder.tv_tochat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(mContext,ChatActivity.class);
                MessageRecordEntity entity = new MessageRecordEntity();
                // The logged-in user id is read when the button is tapped, with 0 as the fallback,
                // so the record names whoever is logged in at that moment.
                entity.UserId = SharedPreferencesUtils.getInstance(mContext).getParam("LOGIN_USER_ID", 0);
                entity.RecordType = 1;
                entity.SendId = info.UserId;
                entity.Name = info.realname;
                entity.Avatar = info.avatar;
                // The record, with RecordType 1 and SendId set to the invited user's id, travels
                // as a fastjson string under the chatRecord extra key.
                intent.putExtra("chatRecord", JSON.toJSONString(entity));
                mContext.startActivity(intent);
            }
        });
    }

    class Holder{
        TextView tv_name,tv_salesmoney,tv_tochat;
        ImageView iv_avator;
    }
}
