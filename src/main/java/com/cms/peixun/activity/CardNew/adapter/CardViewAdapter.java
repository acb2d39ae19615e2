/*
 * Renders each card JSON object as a standalone business card whose layout comes from its Format
 * value (1 to 5) and whose background and text colors come from its Background value. getView
 * inflates only the format-specific card, stores its text, avatar and container views in a Holder,
 * and sets that Holder as the view's tag. fillView then fills those views with the avatar, name,
 * title, unit and contact details. The returned view is the card itself, with no button bar,
 * praise strip or know-status control.
 */
package com.cms.peixun.activity.CardNew.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CardViewAdapter extends BaseAdapter<JSONObject, CardViewAdapter.Holder> {

    /**
     * Logged-in user id read from shared preferences, defaulting to 0 when nothing is stored.
     */
    int myid = 0;
    /**
     * FragmentManager supplied by the caller and kept for the adapter's lifetime.
     */
    FragmentManager fm;

    public CardViewAdapter(Context mContext, FragmentManager fm) {
        super(mContext);
        myid = SharedPreferencesUtils.getInstance(mContext).getParam("LOGIN_USER_ID", 0);
        this.fm = fm;
    }

    @Override
    protected View getView(int position) {
        JSONObject entity = mList.get(position);
        // The card layout is picked per position from Format, where each of the values 1 to 5
        // selects one layout, so entries in one list can render in different card styles.
        int format = entity.getInteger("Format");
        View vw = null;
        if (format == 1) {
            vw = mInflater.inflate(R.layout.fragment_card_view_format, null, false);
        } else if (format == 2) {
            vw = mInflater.inflate(R.layout.fragment_card_view_format2, null, false);
        } else if (format == 3) {
            vw = mInflater.inflate(R.layout.fragment_card_view_format3, null, false);

        } else if (format == 4) {
            vw = mInflater.inflate(R.layout.fragment_card_view_format4, null, false);
        } else if (format == 5) {
            vw = mInflater.inflate(R.layout.fragment_card_view_format5, null, false);
        }
        Holder holder = new Holder();


        // All lookups run on the card itself, because no outer row wraps it here, so each format
        // layout provides these ids directly.
        holder.tv_UnitName = (TextView) vw.findViewById(R.id.tv_UnitName);
        holder.tv_username = (TextView) vw.findViewById(R.id.tv_username);
        holder.tv_Title = (TextView) vw.findViewById(R.id.tv_Title);
        holder.iv_avatar = (ImageView) vw.findViewById(R.id.iv_avatar);
        holder.tv_Email = (TextView) vw.findViewById(R.id.tv_Email);
        holder.tv_MobilePhone = (TextView) vw.findViewById(R.id.tv_MobilePhone);
        holder.tv_region = (TextView) vw.findViewById(R.id.tv_region);
        holder.ll_card_container = (LinearLayout) vw.findViewById(R.id.ll_card_container);


        // The holder is attached as the card's tag, and fillView writes only into the views it
        // references.
        vw.setTag(holder);

        return vw;
    }

    @Override
    protected void fillView(Holder holder, JSONObject entity, int position) {
        // The image URL is the base URL, then CardAvatar, then the .60.png suffix, with display
        // options from Util.getAvatarOption keyed by Sex.
        ImageLoader.getInstance().displayImage(Constants.getHttpBase(mContext)
                        + entity.getString("CardAvatar") + ".60.png", holder.iv_avatar,
                Util.getAvatarOption(entity.getInteger("Sex")));
        holder.tv_username.setText(entity.getString("RealName"));
        holder.tv_Title.setText(entity.getString("Title"));
        holder.tv_UnitName.setText(entity.getString("UnitName"));
        String _Email = entity.getString("Email");
        String _MobilePhone = entity.getString("MobilePhone");
        // Null province or city parts count as empty before joining: a null ProvinceName with
        // CityName "Wuhan" gives "Wuhan", and both null give "", which then shows the placeholder.
        String _ProvinceCity = (entity.getString("ProvinceName") == null ? "" : entity.getString("ProvinceName"))
                + (entity.getString("CityName") == null ? "" : entity.getString("CityName"));

        // On format 5 the label is prefixed only to non-empty values, so missing ones still show
        // the placeholder.
        if (entity.getInteger("Format") == 5) {
            if (!TextUtils.isEmpty(_Email)) _Email = "邮箱：" + _Email;
            if (!TextUtils.isEmpty(_MobilePhone)) _MobilePhone = "电话：" + _MobilePhone;
            if (!TextUtils.isEmpty(_ProvinceCity)) _ProvinceCity = "地区：" + _ProvinceCity;
        }

        // Values still empty at this point show the placeholder text rather than a blank line.
        holder.tv_Email.setText(TextUtils.isEmpty(_Email) ? "暂无填写" : _Email);
        holder.tv_MobilePhone.setText(TextUtils.isEmpty(_MobilePhone) ? "暂无填写" : _MobilePhone);
        holder.tv_region.setText(TextUtils.isEmpty(_ProvinceCity) ? "暂无填写" : _ProvinceCity);
        // Background selects the card image and text colors. 1 is yellow on every field, 2 to 4
        // are white throughout, and 5 is blue for name, title and unit with white contact lines;
        // other values leave the current background and colors in place.
        int Background = entity.getInteger("Background");
        if (Background == 1) {
            holder.ll_card_container.setBackground(mContext.getDrawable(R.mipmap.card_bgimg_1));
            holder.tv_username.setTextColor(mContext.getResources().getColor(R.color.yellow_card));
            holder.tv_Title.setTextColor(mContext.getResources().getColor(R.color.yellow_card));
            holder.tv_UnitName.setTextColor(mContext.getResources().getColor(R.color.yellow_card));
            holder.tv_Email.setTextColor(mContext.getResources().getColor(R.color.yellow_card));
            holder.tv_MobilePhone.setTextColor(mContext.getResources().getColor(R.color.yellow_card));
            holder.tv_region.setTextColor(mContext.getResources().getColor(R.color.yellow_card));

        } else if (Background == 2) {
            holder.ll_card_container.setBackground(mContext.getDrawable(R.mipmap.card_bgimg_2));
            holder.tv_username.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.tv_Title.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.tv_UnitName.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.tv_Email.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.tv_MobilePhone.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.tv_region.setTextColor(mContext.getResources().getColor(R.color.white));
        } else if (Background == 3) {

            holder.ll_card_container.setBackground(mContext.getDrawable(R.mipmap.card_bgimg_3));
            holder.tv_username.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.tv_Title.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.tv_UnitName.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.tv_Email.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.tv_MobilePhone.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.tv_region.setTextColor(mContext.getResources().getColor(R.color.white));

        } else if (Background == 4) {
            holder.ll_card_container.setBackground(mContext.getDrawable(R.mipmap.card_bgimg_4));
            holder.tv_username.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.tv_Title.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.tv_UnitName.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.tv_Email.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.tv_MobilePhone.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.tv_region.setTextColor(mContext.getResources().getColor(R.color.white));

        } else if (Background == 5) {
            holder.ll_card_container.setBackground(mContext.getDrawable(R.mipmap.card_bgimg_5));
            holder.tv_username.setTextColor(mContext.getResources().getColor(R.color.color_blue));
            holder.tv_Title.setTextColor(mContext.getResources().getColor(R.color.color_blue));
            holder.tv_UnitName.setTextColor(mContext.getResources().getColor(R.color.color_blue));
            holder.tv_Email.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.tv_MobilePhone.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.tv_region.setTextColor(mContext.getResources().getColor(R.color.white));
        }

    }

    /**
     * Holds the card's field views and container, found on the format layout in getView and filled
     * in fillView.
     */
    class Holder {
        LinearLayout ll_card_container;
        TextView tv_UnitName, tv_username, tv_Title, tv_Email, tv_MobilePhone, tv_region;
        ImageView iv_avatar;
    }


}
