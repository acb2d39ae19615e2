/*
 * Renders each card JSON object as a list row: a business card whose layout comes from its Format
 * value (1 to 5) and whose colors come from its Background value. getView inflates the
 * format-specific card and nests it inside a shared row layout. It then stores the needed views in
 * a Holder, which is set as the row's tag, and fillView writes the entity's avatar, name, contact
 * fields and colors into those views. The card's UserId is compared with the logged-in user id
 * read in the constructor: a match shows own-card controls, and any other card shows other-user
 * controls with up to five praise avatars. A final step sets the know-status text from IsKnown and
 * Sex.
 */
package com.cms.peixun.activity.CardNew.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.base.widget.CircularImage2;
import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.leader.LeaderPraiseEntity;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CardPoolAdapter extends BaseAdapter<JSONObject, CardPoolAdapter.Holder> {


    /**
     * Logged-in user id read from shared preferences, 0 when none is stored; fillView compares
     * each card's UserId against it to decide which controls the row shows.
     */
    int myid = 0;
    /**
     * Server base URL, read once here and used as the prefix of every praise avatar image path.
     */
    String http_base;

    public CardPoolAdapter(Context mContext) {
        super(mContext);
        myid = SharedPreferencesUtils.getInstance(mContext).getParam("LOGIN_USER_ID", 0);
        http_base = Constants.getHttpBase(mContext);
    }

    @Override
    protected View getView(int position) {
        // The layout is chosen per position from the entity's Format, so rows of different formats
        // get different view trees; each of the values 1 through 5 maps to one card layout.
        JSONObject entity = mList.get(position);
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

        // The outer row holds the card in rl_container, plus the button bars, praise strip and
        // know-status text, which sit outside the card layout; that is why those lookups further
        // down use view rather than vw.
        View view = mInflater.inflate(R.layout.activity_card_new_card_pool_item, null, false);
        Holder holder = new Holder();
        holder.rl_container = (RelativeLayout) view.findViewById(R.id.rl_container);
        holder.layout_other_card_praise = (RelativeLayout) view.findViewById(R.id.layout_other_card_praise);

        holder.rl_container.addView(vw);

        // Card fields are looked up on vw, the format-specific card, so each format layout
        // supplies these ids for its own fields.
        holder.tv_UnitName = (TextView) vw.findViewById(R.id.tv_UnitName);
        holder.tv_username = (TextView) vw.findViewById(R.id.tv_username);
        holder.tv_Title = (TextView) vw.findViewById(R.id.tv_Title);
        holder.iv_avatar = (ImageView) vw.findViewById(R.id.iv_avatar);
        holder.tv_Email = (TextView) vw.findViewById(R.id.tv_Email);
        holder.tv_MobilePhone = (TextView) vw.findViewById(R.id.tv_MobilePhone);
        holder.tv_region = (TextView) vw.findViewById(R.id.tv_region);
        holder.ll_card_container = (LinearLayout) vw.findViewById(R.id.ll_card_container);
        holder.rl_my_buttons = (RelativeLayout) view.findViewById(R.id.rl_my_buttons);
        holder.rl_other_buttons = (RelativeLayout) view.findViewById(R.id.rl_other_buttons);
        holder.iv_my_tip = (ImageView) view.findViewById(R.id.iv_my_tip);
        holder.rl_praise_imgs = (RelativeLayout) view.findViewById(R.id.rl_praise_imgs);
        holder.rl_bindItemTap_praise = (RelativeLayout) view.findViewById(R.id.rl_bindItemTap_praise);
        holder.tv_know_ta = (TextView) view.findViewById(R.id.tv_know_ta);
        holder.tv_praise_ta = (TextView) view.findViewById(R.id.tv_praise_ta);

        // The holder travels with the row as its tag, and fillView writes only into the views it
        // references.
        view.setTag(holder);

        return view;
    }

    @Override
    protected void fillView(Holder holder, JSONObject entity, int position) {
        // The image URL is the base URL, then CardAvatar, then the .60.png suffix; display options
        // come from Util.getAvatarOption keyed by the card owner's Sex.
        ImageLoader.getInstance().displayImage(Constants.getHttpBase(mContext)
                + entity.getString("CardAvatar") + ".60.png", holder.iv_avatar,
                Util.getAvatarOption(entity.getInteger("Sex")));

        holder.tv_username.setText(entity.getString("RealName"));
        holder.tv_Title.setText(entity.getString("Title"));
        holder.tv_UnitName.setText(entity.getString("UnitName"));
        String _Email = entity.getString("Email");
        String _MobilePhone = entity.getString("MobilePhone");
        // Null province or city parts become empty strings before joining: ProvinceName "Hubei"
        // with a null CityName gives "Hubei", and both null give "", which later shows the
        // placeholder.
        String _ProvinceCity = (entity.getString("ProvinceName") == null ? "" : entity.getString("ProvinceName"))
                + (entity.getString("CityName") == null ? "" : entity.getString("CityName"));

        // Format 5 adds a label in front of each non-empty value, so an empty value still shows
        // the placeholder.
        if (entity.getInteger("Format") == 5) {
            _Email = TextUtils.isEmpty(_Email) ? _Email : "邮箱：" + _Email;
            _MobilePhone = TextUtils.isEmpty(_MobilePhone) ? _MobilePhone : "电话：" + _MobilePhone;
            _ProvinceCity = TextUtils.isEmpty(_ProvinceCity) ? _ProvinceCity : "地区：" + _ProvinceCity;
        }

        // Any value still empty at this point shows the placeholder text instead of leaving a
        // blank line.
        holder.tv_Email.setText(TextUtils.isEmpty(_Email) ? "暂无填写" : _Email);
        holder.tv_MobilePhone.setText(TextUtils.isEmpty(_MobilePhone) ? "暂无填写" : _MobilePhone);
        holder.tv_region.setText(TextUtils.isEmpty(_ProvinceCity) ? "暂无填写" : _ProvinceCity);
        // Background picks the card image and the text colors. 1 uses yellow on every field, 2 to
        // 4 use white throughout, and 5 uses blue for name, title and unit with white contact
        // lines; any other value leaves background and colors unchanged.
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

        int userId = entity.getInteger("UserId");
        // The praise-tap area is hidden on every card, whoever owns it.
        holder.rl_bindItemTap_praise.setVisibility(View.GONE);
        // An own card shows the own-card buttons and tip icon and hides the praise block; any
        // other card shows the other-user buttons and builds the praise avatars.
        if (userId == myid) {
            holder.rl_my_buttons.setVisibility(View.VISIBLE);
            holder.rl_other_buttons.setVisibility(View.GONE);
            holder.iv_my_tip.setVisibility(View.VISIBLE);
            holder.layout_other_card_praise.setVisibility(View.GONE);
        } else {
            holder.rl_my_buttons.setVisibility(View.GONE);
            holder.rl_other_buttons.setVisibility(View.VISIBLE);
            holder.iv_my_tip.setVisibility(View.GONE);

            // PraiseList is serialized back to a string and parsed into LeaderPraiseEntity objects
            // so each praiser's Avatar and Sex can be read as fields.
            String jarray = entity.getJSONArray("PraiseList").toJSONString();
            List<LeaderPraiseEntity> praiseList = JSON.parseArray(jarray, LeaderPraiseEntity.class);
            if (praiseList != null && praiseList.size() > 0) {
                int size = praiseList.size();
                // At most five praise avatars are drawn, however many entries the list holds.
                if (size > 5)
                    size = 5;
                CircularImage2 avatar;
                RelativeLayout.LayoutParams wrapParams;
                int marginLeft = 0;
                // Each avatar is 30dp square and placed 20dp further right than the one before, so
                // neighbours overlap by 10dp; with five avatars the left edges fall at 0, 20, 40,
                // 60 and 80dp, and the strip spans 110dp.
                for (int i = 0; i < size; i++) {
                    avatar = new CircularImage2(mContext);
                    wrapParams = new RelativeLayout.LayoutParams(Util.dp2Pixel(mContext, 30),
                            Util.dp2px(mContext, 30));
                    wrapParams.leftMargin = marginLeft;
                    marginLeft += Util.dp2Pixel(mContext, 20);
                    LeaderPraiseEntity praise = praiseList.get(i);
                    // Praise images use the cached base URL and the same .60.png suffix as the
                    // card avatar, with options chosen by each praiser's own Sex.
                    ImageLoader.getInstance().displayImage(http_base + praise.Avatar + ".60.png", avatar,
                            Util.getAvatarOption(praise.Sex));
                    avatar.setLayoutParams(wrapParams);
                    holder.rl_praise_imgs.addView(avatar);
                }
            }
        }

        //认识他
        boolean isKnow = entity.getBoolean("IsKnown");
        // The male pronoun is used only when Sex is 1; every other value gets the female form.
        String pronoun;
        if (entity.getInteger("Sex") == 1) {
            pronoun = "他";
        } else
            pronoun = "她";

        // A card not yet known gets a blue, clickable prompt to mark the person as known; a known
        // card shows a grey, non-clickable known label with the same pronoun.
        if (!isKnow) {
            holder.tv_know_ta.setTextColor(mContext.getColor(R.color.color_blue2));
            holder.tv_know_ta.setText("标记认识" + pronoun);
            holder.tv_know_ta.setClickable(true);
        } else {
            holder.tv_know_ta.setTextColor(mContext.getColor(R.color.grey));
            holder.tv_know_ta.setText("认识" + pronoun);
            holder.tv_know_ta.setClickable(false);
        }

    }

    /**
     * Holds the views found in getView: card fields from the format layout, and the outer row's
     * controls for ownership, praise and know status.
     */
    class Holder {
        RelativeLayout rl_container, rl_my_buttons, rl_praise_imgs, rl_bindItemTap_praise, rl_other_buttons;
        LinearLayout ll_card_container;
        TextView tv_UnitName, tv_username, tv_Title, tv_Email, tv_MobilePhone, tv_region,tv_praise_ta,tv_know_ta;
        ImageView iv_avatar, iv_my_tip;
        RelativeLayout layout_other_card_praise;
    }


}
