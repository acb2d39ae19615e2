/*
 * Displays the first card format: a person's avatar, name, job title, unit, email, phone and
 * region, under a title bar with a back button. getInstance packs the page index, the title and
 * the card JSON into the arguments and keeps a pager reference in a field. onCreate parses the
 * arguments back into a CardPoolModelList. onCreateView binds that model to the views and asks the
 * pager to resize itself for this page.
 */
package com.cms.peixun.widget.card.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

public class CardViewFormat1Fragment extends BasePageTitleLazyFragment implements View.OnClickListener{
    View view;
    AutoHeightViewPager vp;
    /**
     * Page position in the pager, used as the key when the pager measures this page.
     */
    int moduleid = 0;
    /**
     * URL prefix for the avatar image, read in onCreate.
     */
    String http_base;

    ImageView iv_avatar;
    TextView tv_username;
    TextView tv_Title;
    TextView tv_UnitName;
    TextView tv_Email;
    TextView tv_MobilePhone;
    TextView tv_region;
    ImageView iv_back;
    TextView tv_title;
    String title;
    RelativeLayout rl_title;
    ImageView iv_bg;
    CardPoolModelList cardInfo;
    JSONObject cardInfoJson;

    @Override
    public void onLazyLoad() {

    }


    public CardViewFormat1Fragment() {
        super("format1");
    }

    public CardViewFormat1Fragment(String title) {
        super(title);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments come from getInstance and are restored by the framework when the fragment is
        // re-created. "cardInfoJson" has to be present there for the parsing below.
        Bundle bundle = getArguments();
        moduleid = bundle.getInt("moduleid");
        title = bundle.getString("title");
        this.http_base = Constants.getHttpBase(this.getActivity());
        String cardInfoJson = bundle.getString("cardInfoJson");
        // The string is turned into a JSONObject and then re-serialised into the CardPoolModelList
        // bean whose fields fill the views.
        JSONObject cardInfoObject = JSON.parseObject(cardInfoJson);
        cardInfo = JSON.parseObject(cardInfoObject.toJSONString(),CardPoolModelList.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_card_view_format1,container,false);
        // vp is set by getInstance, or after re-creation taken from the container when that is the
        // pager. Registering the view under moduleid lets the pager size itself to this page.
        vp = AutoHeightViewPager.register(vp, container, view, moduleid);
        tv_title = view.findViewById(R.id.tv_title);
        tv_title.setText(title);

        iv_back = view.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        iv_avatar = view.findViewById(R.id.iv_avatar);
        tv_username = view.findViewById(R.id.tv_username);
        tv_Title = view.findViewById(R.id.tv_Title);
        tv_UnitName = view.findViewById(R.id.tv_UnitName);
        tv_Email = view.findViewById(R.id.tv_Email);
        tv_MobilePhone = view.findViewById(R.id.tv_MobilePhone);
        tv_region = view.findViewById(R.id.tv_region);
        iv_bg = view.findViewById(R.id.iv_bg);
        rl_title = view.findViewById(R.id.rl_title);

        // With an empty or null title, for example a CardView initialised with "", both the
        // background image and the title bar are hidden.
        if(TextUtils.isEmpty(title)){
            iv_bg.setVisibility(View.GONE);
            rl_title.setVisibility(View.GONE);
        }

        // The avatar URL is http_base + Avatar + ".60.png", so an Avatar of "x" loads http_base +
        // "x.60.png". The display options are chosen from Sex by Util.getAvatarOption.
        ImageLoader.getInstance().displayImage(http_base+cardInfo.Avatar+".60.png", iv_avatar, Util.getAvatarOption(cardInfo.Sex));

        tv_username.setText(cardInfo.RealName);
        tv_Title.setText(cardInfo.Title);
        tv_UnitName.setText(cardInfo.UnitName);
        // An empty or null email or phone shows the placeholder "暂未填写".
        tv_Email.setText(TextUtils.isEmpty(cardInfo.Email)?"暂未填写":cardInfo.Email);
        tv_MobilePhone.setText(TextUtils.isEmpty(cardInfo.MobilePhone)?"暂未填写":cardInfo.MobilePhone);
        // Null parts are skipped: province "A" with a null city gives "A", and when both are null
        // the empty result falls back to the placeholder.
        String region = (cardInfo.ProvinceName == null ? "" : cardInfo.ProvinceName) + (cardInfo.CityName == null ? "" : cardInfo.CityName);
        tv_region.setText(TextUtils.isEmpty(region)?"暂未填写":region);

        // Runs after every field is filled, so the pager measures the page with its final content.
        resetHeight();
        return view;
    }

    public void resetHeight(){
        // vp stays null when neither getInstance nor the container supplied a pager, and resizing
        // is then skipped.
        if (vp != null) {
            vp.resetHeight(moduleid);
        }
    }

    public static CardViewFormat1Fragment getInstance(AutoHeightViewPager vp,int moduleid,String title,JSONObject cardInfoJson){
        CardViewFormat1Fragment fragment = new CardViewFormat1Fragment("format1");
        Bundle bundle = new Bundle();
        bundle.putInt("moduleid",moduleid);
        bundle.putString("title",title);
        bundle.putString("cardInfoJson",cardInfoJson.toJSONString());
        // The pager cannot go into the Bundle, so it is kept in a field. That field is lost on
        // re-creation, which onCreateView's register call covers.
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
