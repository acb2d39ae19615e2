/*
 * Shows one contact card in a page of an AutoHeightViewPager, using the format 4 layout, with the
 * same flow as the format 3 card. getInstance stores the page position and card JSON in the
 * arguments and keeps the pager in a field. onCreate turns the JSON back into a CardPoolModelList.
 * onCreateView finds the views, fills them, styles the card and asks the pager to recompute this
 * page's height. Unlike format 3, background style 5 is handled here, with blue headline text and
 * white contact lines.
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.R;
import com.cms.peixun.activity.BasePageTitleLazyFragment;
import com.cms.peixun.bean.card.CardPoolModelList;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.widget.AutoHeightViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 名片查看格式4
 *
 */
public class CardViewFormat4Fragment extends BasePageTitleLazyFragment implements View.OnClickListener {
	View view;
	/**
	 * Set by getInstance and not stored in the arguments. After the fragment is recreated it is
	 * taken from the container in onCreateView when that container is the pager.
	 */
	AutoHeightViewPager vp;
	/**
	 * Page index shared by register and resetHeight; it comes from the "moduleid" argument and is
	 * 0 when that key is absent.
	 */
	int moduleid = 0;
	LinearLayout ll_card_container;
	TextView tv_UnitName, tv_username, tv_Title,
			tv_Email, tv_MobilePhone;
	CardPoolModelList cardInfo;
	TextView tv_region;

	/**
	 * Needed when the framework recreates the fragment. It gives the same "format4" tag that
	 * getInstance passes.
	 */
	public CardViewFormat4Fragment() {
		super("format4");
	}

	public CardViewFormat4Fragment(String tag) {
		super(tag);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Arguments are read without a null check, so creating the fragment without getInstance
		// (or equivalent arguments) fails here.
		moduleid = bundle.getInt("moduleid");
		// Round trip from string to JSONObject to string to bean. The "cardInfoJson" value must be
		// a JSON object.
		JSONObject jParam = JSON.parseObject(bundle.getString("cardInfoJson"));
		String jsonResult = jParam.toJSONString();
		cardInfo = JSON.parseObject(jsonResult, CardPoolModelList.class);
	}

	@Override
	public void onLazyLoad() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Not attached to the container here, because the fragment framework adds the returned
		// view itself.
		view = inflater.inflate(R.layout.fragment_card_view_format4, container, false);
		vp = AutoHeightViewPager.register(vp, container, view, moduleid);
		ll_card_container = (LinearLayout)view.findViewById(R.id.ll_card_container);
		tv_UnitName = (TextView) view.findViewById(R.id.tv_UnitName);
		tv_username = (TextView) view.findViewById(R.id.tv_username);
		tv_Title = (TextView) view.findViewById(R.id.tv_Title);
		ImageView iv_avatar = (ImageView)view.findViewById(R.id.iv_avatar);
		tv_Email = (TextView) view.findViewById(R.id.tv_Email);
		tv_MobilePhone = (TextView) view.findViewById(R.id.tv_MobilePhone);
		tv_region = (TextView)view.findViewById(R.id.tv_region);
		// The image URL is base + Avatar + ".60.png": avatar "x/y" becomes base + "x/y.60.png".
		// The loading options depend on Sex through Util.
		ImageLoader.getInstance().displayImage(Constants.getHttpBase(getActivity()) + cardInfo.Avatar + ".60.png",
				iv_avatar, Util.getAvatarOption(cardInfo.Sex));
		tv_username.setText(cardInfo.RealName);
		tv_Title.setText(cardInfo.Title);
		tv_UnitName.setText(cardInfo.UnitName);
		// A null or empty email or phone shows the placeholder instead of blank text.
		tv_Email.setText(TextUtils.isEmpty(cardInfo.Email) ? "暂未填写" : cardInfo.Email);
		tv_MobilePhone.setText(TextUtils.isEmpty(cardInfo.MobilePhone) ? "暂未填写" : cardInfo.MobilePhone);
		// Province and city are joined with no separator, so "A" and "B" become "AB". A null part
		// counts as empty, so the placeholder shows when both are missing or empty.
		String region = (cardInfo.ProvinceName == null ? "" : cardInfo.ProvinceName) + (cardInfo.CityName == null ? "" : cardInfo.CityName);
		tv_region.setText(!TextUtils.isEmpty(region) ? region : "暂未填写");
		// Must come after all findViewById calls, because it recolors every text field and the
		// container.
		setBackground(cardInfo.Background);
		resetHeight();
		return view;
	}
	
	public void resetHeight() {
		// With no pager, from getInstance or from register, the height is left alone.
		if (vp != null) {
			vp.resetHeight(moduleid);
		}
	}

	/**
	 * 设置卡片背景样式
	 */
	public void setBackground(int id) {
		// Ids 1 to 5 each select their own background image. Text is yellow_card for 1, white for
		// 2 to 4, and for 5 the name, title and unit are color_blue while email, phone and region
		// stay white. Other ids change nothing.
		switch (id) {
			case 1:
				ll_card_container.setBackground(getResources().getDrawable(R.mipmap.card_bgimg_1));
				tv_username.setTextColor(getResources().getColor(R.color.yellow_card));
				tv_Title.setTextColor(getResources().getColor(R.color.yellow_card));
				tv_UnitName.setTextColor(getResources().getColor(R.color.yellow_card));
				tv_Email.setTextColor(getResources().getColor(R.color.yellow_card));
				tv_MobilePhone.setTextColor(getResources().getColor(R.color.yellow_card));
				tv_region.setTextColor(getResources().getColor(R.color.yellow_card));
				break;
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
	 * The position becomes moduleid and the card goes into the arguments as a JSON string. The
	 * pager is kept only in the vp field.
	 */
	public static CardViewFormat4Fragment getInstance(AutoHeightViewPager vp, int position, JSONObject cardInfo) {
		CardViewFormat4Fragment fragment = new CardViewFormat4Fragment("format4");
		Bundle bundle = new Bundle();
		bundle.putInt("moduleid", position);
		bundle.putString("cardInfoJson", cardInfo.toJSONString());
		fragment.vp = vp;
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onClick(View view) {
		// Clicking a view with id iv_back finishes the host activity; other ids are ignored.
		switch (view.getId()) {
			case R.id.iv_back:
				getActivity().finish();
				break;
		}
	}
}
