/*
 * Displays the second card format: the same personal fields as format 1, without a title bar but
 * with one of five themed backgrounds. getInstance packs the page index and card JSON into the
 * arguments and holds the pager. onCreate parses the card into a CardPoolModelList. onCreateView
 * binds the fields, applies the card's stored Background and resizes the pager for this page.
 * setBackground can be called again later to restyle the card, but only after the views exist.
 */
package com.cms.peixun.widget.card.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.R;
import com.cms.peixun.activity.BasePageTitleLazyFragment;
import com.cms.peixun.bean.card.CardPoolModelList;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.widget.AutoHeightViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CardViewFormat2Fragment extends BasePageTitleLazyFragment implements View.OnClickListener{
        View view;
        AutoHeightViewPager vp;
        /**
         * Page position in the pager and key for its height measurement.
         */
        int moduleid = 0;

        TextView tv_username;
        TextView tv_Title;
        TextView tv_UnitName;
        TextView tv_Email;
        TextView tv_MobilePhone;
        TextView tv_region;
        String title;
        LinearLayout ll_card_container;
        /**
         * Card data parsed in onCreate and read by onCreateView.
         */
        CardPoolModelList cardInfo;

        @Override
        public void onLazyLoad() {

        }


        public CardViewFormat2Fragment() {
                super("format2");
        }

        public CardViewFormat2Fragment(String title) {
                super(title);
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // Arguments come from getInstance and survive re-creation, and they must contain
                // "cardInfoJson".
                Bundle bundle = getArguments();
                moduleid = bundle.getInt("moduleid");
                String cardInfoJson = bundle.getString("cardInfoJson");
                // The JSON string is parsed, re-serialised and mapped onto the CardPoolModelList
                // bean.
                JSONObject cardInfoObject = JSON.parseObject(cardInfoJson);
                cardInfo = JSON.parseObject(cardInfoObject.toJSONString(),CardPoolModelList.class);
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
                view = inflater.inflate(R.layout.fragment_card_view_format2,container,false);
                // vp comes from getInstance, or after re-creation from the container when that is
                // the pager; the view is registered under moduleid so the pager can measure this
                // page.
                vp = AutoHeightViewPager.register(vp, container, view, moduleid);

                // Receives the background drawable chosen in setBackground.
                ll_card_container = view.findViewById(R.id.ll_card_container);
                tv_UnitName = view.findViewById(R.id.tv_UnitName);
                tv_username = view.findViewById(R.id.tv_username);
                tv_Title = view.findViewById(R.id.tv_Title);
                // Held only locally, since only the image load below uses it.
                ImageView iv_avatar = view.findViewById(R.id.iv_avatar);
                tv_Email = view.findViewById(R.id.tv_Email);
                tv_MobilePhone = view.findViewById(R.id.tv_MobilePhone);
                tv_region = view.findViewById(R.id.tv_region);

                // The avatar URL has the same form as in format 1, with the base read again from
                // Constants here: base + Avatar + ".60.png".
                ImageLoader.getInstance().displayImage(Constants.getHttpBase(this.getActivity())+cardInfo.Avatar+".60.png", iv_avatar, Util.getAvatarOption(cardInfo.Sex));

                tv_username.setText(cardInfo.RealName);
                tv_Title.setText(cardInfo.Title);
                tv_UnitName.setText(cardInfo.UnitName);
                // Empty or null contact fields fall back to the placeholder "暂未填写".
                tv_Email.setText(TextUtils.isEmpty(cardInfo.Email)?"暂未填写":cardInfo.Email);
                tv_MobilePhone.setText(TextUtils.isEmpty(cardInfo.MobilePhone)?"暂未填写":cardInfo.MobilePhone);
                // Missing province or city parts are dropped before the empty check. A null
                // province with city "B" shows "B".
                String region = (cardInfo.ProvinceName == null ? "" : cardInfo.ProvinceName) + (cardInfo.CityName == null ? "" : cardInfo.CityName);
                tv_region.setText(TextUtils.isEmpty(region)?"暂未填写":region);

                // The card's own Background is applied before the height reset, so the page is
                // measured with its final styling.
                setBackground(cardInfo.Background);

                resetHeight();
                return view;
        }

        /**
         * Skipped when no pager is known, so the page still shows but the pager is not resized.
         */
        public void resetHeight(){
                if (vp != null) {
                        vp.resetHeight(moduleid);
                }
        }

    /**
     * Writes straight into the bound views, so it may only run after onCreateView, for example
     * when CardView later forwards a user's choice. Types 1 to 5 each pick a background and text
     * colours. Any other value, such as 0, leaves the current look untouched.
     */
    public void setBackground(int bgType){
            switch (bgType){
                // Type 1 uses yellow_card text on all six lines.
                case 1:
                    ll_card_container.setBackground(getResources().getDrawable(R.mipmap.card_bgimg_1));
                    tv_username.setTextColor(getResources().getColor(R.color.yellow_card));
                    tv_Title.setTextColor(getResources().getColor(R.color.yellow_card));
                    tv_UnitName.setTextColor(getResources().getColor(R.color.yellow_card));
                    tv_Email.setTextColor(getResources().getColor(R.color.yellow_card));
                    tv_MobilePhone.setTextColor(getResources().getColor(R.color.yellow_card));
                    tv_region.setTextColor(getResources().getColor(R.color.yellow_card));
                    break;
                // Types 2 to 4 differ only in their image and use white text throughout.
                case 2:
                    ll_card_container.setBackground(getResources().getDrawable(R.mipmap.card_bgimg_2));
                    tv_username.setTextColor(getResources().getColor(R.color.white));
                    tv_Title.setTextColor(getResources().getColor(R.color.white));
                    tv_UnitName.setTextColor(getResources().getColor(R.color.white));
                    tv_Email.setTextColor(getResources().getColor(R.color.white));
                    tv_MobilePhone.setTextColor(getResources().getColor(R.color.white));
                    tv_region.setTextColor(getResources().getColor(R.color.white));
                    break;
                case 3:
                    ll_card_container.setBackground(getResources().getDrawable(R.mipmap.card_bgimg_3));
                    tv_username.setTextColor(getResources().getColor(R.color.white));
                    tv_Title.setTextColor(getResources().getColor(R.color.white));
                    tv_UnitName.setTextColor(getResources().getColor(R.color.white));
                    tv_Email.setTextColor(getResources().getColor(R.color.white));
                    tv_MobilePhone.setTextColor(getResources().getColor(R.color.white));
                    tv_region.setTextColor(getResources().getColor(R.color.white));
                    break;
                case 4:
                    ll_card_container.setBackground(getResources().getDrawable(R.mipmap.card_bgimg_4));
                    tv_username.setTextColor(getResources().getColor(R.color.white));
                    tv_Title.setTextColor(getResources().getColor(R.color.white));
                    tv_UnitName.setTextColor(getResources().getColor(R.color.white));
                    tv_Email.setTextColor(getResources().getColor(R.color.white));
                    tv_MobilePhone.setTextColor(getResources().getColor(R.color.white));
                    tv_region.setTextColor(getResources().getColor(R.color.white));
                    break;
                // Type 5 shows name, title and unit in color_blue, while email, phone and region
                // stay white.
                case 5:
                    ll_card_container.setBackground(getResources().getDrawable(R.mipmap.card_bgimg_5));
                    tv_username.setTextColor(getResources().getColor(R.color.color_blue));
                    tv_Title.setTextColor(getResources().getColor(R.color.color_blue));
                    tv_UnitName.setTextColor(getResources().getColor(R.color.color_blue));
                    tv_Email.setTextColor(getResources().getColor(R.color.white));
                    tv_MobilePhone.setTextColor(getResources().getColor(R.color.white));
                    tv_region.setTextColor(getResources().getColor(R.color.white));
                    break;
            }
    }

        /**
         * Unlike format 1 no title is passed, so the title field here is never filled from the
         * arguments.
         */
        public static CardViewFormat2Fragment getInstance(AutoHeightViewPager vp,int moduleid, JSONObject cardInfoJson){
                CardViewFormat2Fragment fragment = new CardViewFormat2Fragment("format2");
                Bundle bundle = new Bundle();
                bundle.putInt("moduleid",moduleid);
                bundle.putString("cardInfoJson",cardInfoJson.toJSONString());
                // Kept in a field rather than the Bundle. After re-creation it is recovered from
                // the container in onCreateView.
                fragment.vp = vp;
                fragment.setArguments(bundle);
                return fragment;
        }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.iv_back){
            getActivity().finish();
        }
    }
}
