/*
 * Renders apprenticeship applications into rows: avatar, sex icon, names, time, reason, admin
 * review state, and either the agree/disagree buttons or a result label. getView only inflates a
 * new row and attaches its Holder. fillView binds one Apprentice to that Holder. Button taps are
 * handed to an OnButtonsClickListener set by the owner, which does the confirmation and the server
 * call.
 */
package com.cms.peixun.modules.hislegacy.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.apprentice.Apprentice;
import com.cms.peixun.common.Constants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class StudentApplyAdapter extends BaseAdapter<Apprentice, StudentApplyAdapter.Holder> {
    /**
     * The prefix put before each Avatar path, read from Constants in the constructor.
     */
    String httpbase = "";

    public StudentApplyAdapter(Context context) {
        super(context);
        httpbase = Constants.getHttpBase(context);
        // A placeholder shows for an empty URI or a failed load, and images are cached in memory
        // and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.sex_null_2)
                .showImageOnFail(R.mipmap.sex_null_2)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .build();
    }

    DisplayImageOptions options;

    @Override
    protected View getView(int position) {
        Holder holder = new Holder();
        View view = mInflater.inflate(R.layout.hislegacy_student_apply_item, null);
        holder.iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
        holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
        holder.iv_sex = (ImageView) view.findViewById(R.id.iv_sex);
        holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
        holder.tv_agree = (TextView) view.findViewById(R.id.tv_agree);
        holder.tv_disagree = (TextView) view.findViewById(R.id.tv_disagree);
        holder.tv_status = (TextView) view.findViewById(R.id.tv_status);
        holder.tv_apply_username = (TextView) view.findViewById(R.id.tv_apply_username);
        holder.tv_reason = (TextView) view.findViewById(R.id.tv_reason);
        holder.tv_adminverifystatus = (TextView) view.findViewById(R.id.tv_adminverifystatus);
        holder.ll_agree_buttons = (LinearLayout) view.findViewById(R.id.ll_agree_buttons);

        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(Holder holder, final Apprentice info, int position) {
        // Unlike the contact list, no size suffix is added to the avatar path.
        ImageLoader.getInstance().displayImage(httpbase + info.Avatar, holder.iv_avatar, options);
        // Sex 1 shows the male icon. Any other value, including 0, shows the female icon.
        if (info.Sex == 1) {
            holder.iv_sex.setImageDrawable(mContext.getDrawable(R.mipmap.nan2));
        } else
            holder.iv_sex.setImageDrawable(mContext.getDrawable(R.mipmap.nv2));

        holder.tv_name.setText(info.UserName);
        holder.tv_time.setText(info.CreateTime);
        // Status 0 means pending, so the decision buttons show and the label hides. Status 1 or 2
        // hides the buttons and shows the matching result label.
        if (info.Status == 0) {
            holder.ll_agree_buttons.setVisibility(View.VISIBLE);
            holder.tv_status.setVisibility(View.GONE);
        } else {
            holder.ll_agree_buttons.setVisibility(View.GONE);
            if (info.Status == 1 || info.Status == 2) {
                holder.tv_status.setVisibility(View.VISIBLE);
                holder.tv_status.setText(info.Status == 1 ? "已同意" : "不同意");
            }
        }
        // The listeners are rebound on every fill, so a tap reports this row's info. They do
        // nothing until a listener is set.
        holder.tv_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onButtonsClickListener != null)
                    onButtonsClickListener.onAgree(info);
            }
        });
        holder.tv_disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onButtonsClickListener != null)
                    onButtonsClickListener.onDisAgree(info);
            }
        });
        holder.tv_apply_username.setText("申请人姓名：" + info.UserName);
        // TextUtils.isEmpty covers both null and "", and either case shows the fallback text.
        holder.tv_reason.setText("申请理由：" + (TextUtils.isEmpty(info.Reason) ? "无" : info.Reason));
        // AdminVerifyStatus 0 is shown as unhandled and 1 as agreed. Any other value is shown as
        // refused.
        holder.tv_adminverifystatus.setText("师门管理员审核：" + (info.AdminVerifyStatus == 0 ? "未处理" : (info.AdminVerifyStatus == 1 ? "同意" : "不同意")));
    }




    /**
     * Holds one listener at a time, and a later call to setOnButtonsClickListener replaces it.
     */
    OnButtonsClickListener onButtonsClickListener;

    public void setOnButtonsClickListener(OnButtonsClickListener onButtonsClickListener) {
        this.onButtonsClickListener = onButtonsClickListener;
    }

    public interface OnButtonsClickListener {
        void onAgree(Apprentice info);

        void onDisAgree(Apprentice info);
    }

    class Holder {
        ImageView iv_avatar;
        TextView tv_name;
        ImageView iv_sex;
        TextView tv_time;
        TextView tv_agree;
        TextView tv_disagree;
        TextView tv_status;
        TextView tv_apply_username;
        TextView tv_reason;
        TextView tv_adminverifystatus;
        LinearLayout ll_agree_buttons;
    }

}
