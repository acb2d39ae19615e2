/*
 * Lets the user pick a card format and a background, edit the card's text fields, and return all
 * of these choices to the calling screen. The card data arrives as a JSON string extra. It is
 * parsed both into a JSONObject for the preview CardView and into a CardPoolModelList whose fields
 * fill the editors. Five format tiles and a per-format row of background tiles are built as views
 * with 1-based tags; tapping one updates selectFormat or selectBackground, rebuilds the background
 * row and refreshes the preview. Confirming packs the selections, edited texts and region ids into
 * a Bundle under "data" and finishes with RESULT_OK.
 */
package com.cms.peixun.activity.CardNew.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.activity.CardNew.CardBackGround;
import com.cms.peixun.bean.card.CardPoolModelList;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.widget.TitleBarView;
import com.cms.peixun.widget.UICityPopWindow;
import com.cms.peixun.widget.UserInfoItemView;
import com.cms.peixun.widget.card.CardView;

import java.util.ArrayList;

/**
 *  选择名片样式
 * */

public class EditCardStyleActivity extends BaseFragmentActivity implements View.OnClickListener {
    Context context=this;
    UserInfoItemView item_realname, item_UnitName, item_Title, item_Email, item_MobilePhone, item_Region;
    TitleBarView titleBarView;
    Button btn_ok;
    LinearLayout ll_select_format, ll_select_format_background, ll_rootview;
    /**
     * Logged-in user id read from shared preferences in onCreate, with 0 as the default passed to
     * getParam; it is handed to CardView.init.
     */
    int myid=0;
    CardView cardView;
    JSONObject cardInfoJson;
    CardPoolModelList cardInfo;
    /**
     * Background names for the current format, refilled by addFormatBackground; the tile tagged n
     * shows entry n-1.
     */
    private ArrayList<String> backgrounds = new ArrayList<>();
    /**
     * 1-based format tile selection; the default 1 is replaced by cardInfo.Format in initView
     * before any tile is built.
     */
    private int selectFormat = 1;
    /**
     * 1-based background tile selection; tapping a format resets it to 1 to match the first tile
     * of the rebuilt background row.
     */
    private int selectBackground = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same extra is parsed twice: the untyped JSONObject goes to CardView.init, while the
        // typed model feeds the editors and the result bundle.
        cardInfoJson = JSON.parseObject(getIntent().getStringExtra("cardInfo"));
        cardInfo = JSON.parseObject(getIntent().getStringExtra("cardInfo"), CardPoolModelList.class);
        myid = SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0).intValue();
        // Finishing before setContentView means initView never runs, so all later uses of cardInfo
        // see a non-null model.
        if (cardInfo == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_card_new_edit_style);
        initView();
    }

    private void initView() {
        item_realname = findViewById(R.id.item_realname);
        item_UnitName = findViewById(R.id.item_UnitName);
        item_Title = findViewById(R.id.item_Title);
        item_Email = findViewById(R.id.item_Email);
        item_MobilePhone = findViewById(R.id.item_MobilePhone);
        item_Region = findViewById(R.id.item_Region);
        btn_ok = findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(this);
        ll_rootview = findViewById(R.id.ll_rootview);
        ll_select_format = findViewById(R.id.ll_select_format);
        ll_select_format_background = findViewById(R.id.ll_select_format_background);

        // Editors are prefilled from the model; on confirm their current text is read back with
        // getEditContent.
        item_realname.setContent(1, cardInfo.RealName);
        item_UnitName.setContent(1, cardInfo.UnitName);
        item_Title.setContent(1, cardInfo.Title);
        item_Email.setContent(1, cardInfo.Email);
        item_MobilePhone.setContent(1, cardInfo.MobilePhone);
        item_Region.setContent(0, cardInfo.ProvinceName);

        item_Region.setOnItemClickListener(new UserInfoItemView.OnItemClickListener() {
            @Override
            public void onClick() {
                showCityDialog();
            }
        });
        cardView = findViewById(R.id.cardView);
        cardView.init((getSupportFragmentManager()), cardInfo.Format, myid, "选择名片样式", cardInfoJson);
        selectFormat = cardInfo.Format;
        // titleBarView must be found before resetCardView, which toggles its visibility.
        titleBarView = findViewById(R.id.title_bar);
        resetCardView();
        // Both builders read selectFormat, for the initial format marker and for the choice of
        // background row, so they must run after it is copied from cardInfo.Format.
        addFormatViews();
        addFormatBackground();
    }

    /**
     * 显示地址选择界面
     */
    private void showCityDialog() {
        UICityPopWindow popWop = new UICityPopWindow(getApplicationContext());
        popWop.setOnCityConfirmListener((province, city) -> {
            // Either name being non-empty is enough. The region text becomes province and city
            // joined by "|", and the names and ids are written into cardInfo for the result
            // bundle.
            if (!Util.isNullOrEmpty(province.name) || !Util.isNullOrEmpty(city.name)) {
                String CityName = province.name + "|" + city.name;
                item_Region.setContent(0, CityName);
                cardInfo.CityName = city.name;
                cardInfo.ProvinceName = province.name;
                cardInfo.Shi = city.id;
                cardInfo.Sheng = province.id;
            }
        });
        popWop.showAtLocation(ll_rootview, Gravity.BOTTOM, 0, 0);
    }

    private void resetFromatBackground() {
        // Clearing backgrounds is required because addFormatBackground only appends; without it a
        // rebuild would duplicate every name and tile.
        ll_select_format_background.removeAllViews();
        backgrounds.clear();
        addFormatBackground();
    }

    /**
     * 添加背景
     */
    private void addFormatBackground() {
        // selectFormat n picks row n-1 of CardBackGround.formatBackground; a value outside 1 to 5
        // leaves the list empty and no background tiles are added.
        if (selectFormat == 1) {
            for (int i = 0; i < CardBackGround.formatBackground[0].length; i++) {
                String bgName = CardBackGround.formatBackground[0][i];
                backgrounds.add(bgName);
            }
        } else if (selectFormat == 2) {
            for (int i = 0; i < CardBackGround.formatBackground[1].length; i++) {
                String bgName = CardBackGround.formatBackground[1][i];
                backgrounds.add(bgName);
            }
        } else if (selectFormat == 3) {
            for (int i = 0; i < CardBackGround.formatBackground[2].length; i++) {
                String bgName = CardBackGround.formatBackground[2][i];
                backgrounds.add(bgName);
            }
        } else if (selectFormat == 4) {
            for (int i = 0; i < CardBackGround.formatBackground[3].length; i++) {
                String bgName = CardBackGround.formatBackground[3][i];
                backgrounds.add(bgName);
            }
        } else if (selectFormat == 5) {
            for (int i = 0; i < CardBackGround.formatBackground[4].length; i++) {
                String bgName = CardBackGround.formatBackground[4][i];
                backgrounds.add(bgName);
            }
        }
        for (int i = 0; i < backgrounds.size(); i++) {
            View v = View.inflate(context, R.layout.view_card_style_format, null);
            ImageView imageView = v.findViewById(R.id.iv_card_view_style_format);
            ImageView iv_selected = v.findViewById(R.id.iv_selected);
            // Tags are 1-based to match selectBackground. The first tile is always marked here,
            // and click handling moves the marker afterwards.
            int tag = i + 1;
            v.setTag(tag);
            if (i == 0) {
                iv_selected.setVisibility(View.VISIBLE);
            } else {
                iv_selected.setVisibility(View.GONE);
            }
            selectCardBackground(imageView, backgrounds.get(i));
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int tag = Integer.parseInt(view.getTag().toString());
                    selectBackground = tag;
                    // The row is rebuilt before the marker is moved because the rebuild marks the
                    // first tile again. For example, tapping the third tile sets selectBackground
                    // to 3, the rebuilt row marks tile 1, and changeSelectBackgroundView then
                    // shows the marker only on child index 2.
                    resetFromatBackground();
                    changeSelectBackgroundView();
                    // The preview receives the same 1-based tag that is later returned as
                    // Background.
                    cardView.setCardBackground(selectBackground);
                }
            });
            ll_select_format_background.addView(v);
        }
    }

    /**
     * 适配名片样式
     */
    private void resetCardView() {
        // Format 1 shows the card edge to edge with no title bar; any higher format gets 20dp
        // margins on every side and a visible title bar. Format taps update cardInfo.Format before
        // this runs.
        if (cardInfo.Format > 1) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(Util.dp2px(context, 20), Util.dp2px(context, 20), Util.dp2px(context, 20), Util.dp2px(context, 20));
            cardView.setLayoutParams(lp);
            titleBarView.setVisibility(View.VISIBLE);
        } else {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, 0, 0);
            cardView.setLayoutParams(lp);
            titleBarView.setVisibility(View.GONE);
        }
    }

    private void changeSelectBackgroundView() {
        // Child index i holds the tile tagged i+1, so the marker shows where selectBackground
        // equals i+1; with selectBackground 0 every marker is hidden.
        int count = ll_select_format_background.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = ll_select_format_background.getChildAt(i);
            ImageView iv_selected = view.findViewById(R.id.iv_selected);
            if (selectBackground == (i + 1)) {
                iv_selected.setVisibility(View.VISIBLE);
            } else {
                iv_selected.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 添加样式
     */
    private void addFormatViews() {
        for (int i = 0; i < 5; i++) {
            View v = View.inflate(context, R.layout.view_card_style_format, null);
            ImageView imageView = v.findViewById(R.id.iv_card_view_style_format);
            ImageView iv_selected = v.findViewById(R.id.iv_selected);
            int tag = i + 1;
            v.setTag(tag);
            // The format tile matching the starting selectFormat is marked initially.
            if (tag == selectFormat) {
                iv_selected.setVisibility(View.VISIBLE);
            } else {
                iv_selected.setVisibility(View.GONE);
            }
            setCardStyleBackground(imageView, tag);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Steps in order: record the format and reset the background to 1, sync
                    // cardInfo.Format so resetCardView sees it, move the format marker and update
                    // the preview, then rebuild the background row for the new format, whose first
                    // tile is marked to match selectBackground 1.
                    int tag = Integer.parseInt(view.getTag().toString());
                    selectFormat = tag;
                    selectBackground = 1;
                    cardInfo.Format = selectFormat;
                    resetCardView();
                    changeSelectFromatView();
                    resetFromatBackground();
                }
            });
            ll_select_format.addView(v);
        }
    }

    private void selectCardBackground(ImageView imageView, String Background) {
        if (TextUtils.isEmpty(Background)) {
            return;
        }
        // Only these six names map to drawables; an empty or unmatched name leaves the tile image
        // as the layout set it.
        if (Background.equals("bg_2")) {
            imageView.setImageDrawable(getDrawable(R.mipmap.bg_2));
        } else if (Background.equals("bg_4")) {
            imageView.setImageDrawable(getDrawable(R.mipmap.bg_4));
        } else if (Background.equals("bg_5")) {
            imageView.setImageDrawable(getDrawable(R.mipmap.bg_5));
        } else if (Background.equals("bg_6")) {
            imageView.setImageDrawable(getDrawable(R.mipmap.bg_6));
        } else if (Background.equals("bg_7")) {
            imageView.setImageDrawable(getDrawable(R.mipmap.bg_7));
        } else if (Background.equals("bg_8")) {
            imageView.setImageDrawable(getDrawable(R.mipmap.bg_8));
        }
    }

    /**
     * 设置样式图片
     */
    private void setCardStyleBackground(ImageView imageView, int type) {
        // Tags 1 to 5 map to format images, and tag 1 uses format_0; any other value leaves the
        // image unchanged.
        if (type == 1) {
            imageView.setImageDrawable(getDrawable(R.mipmap.format_0));
        } else if (type == 2) {
            imageView.setImageDrawable(getDrawable(R.mipmap.format_2));
        } else if (type == 3) {
            imageView.setImageDrawable(getDrawable(R.mipmap.format_3));
        } else if (type == 4) {
            imageView.setImageDrawable(getDrawable(R.mipmap.format_4));
        } else if (type == 5) {
            imageView.setImageDrawable(getDrawable(R.mipmap.format_5));
        }
    }

    private void changeSelectFromatView() {
        // Assumes exactly five children, as addFormatViews adds. The preview is switched to the
        // new format with background 1 only inside the matching branch, so it changes at most once
        // per call.
        for (int i = 0; i < 5; i++) {
            View view = ll_select_format.getChildAt(i);
            ImageView iv_selected = view.findViewById(R.id.iv_selected);
            if (selectFormat == (i + 1)) {
                iv_selected.setVisibility(View.VISIBLE);
                cardView.setFormat(selectFormat);
                cardView.setCardBackground(1);
            } else {
                iv_selected.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // In the shown code, only the confirm button is registered with this listener.
        if (id == R.id.btn_ok) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // Format and Background are the 1-based tile selections. Background is 0 if no
            // background or format tile was tapped.
            bundle.putInt("Format", selectFormat);
            bundle.putInt("Background", selectBackground);
            // Text values come from the editors, but region names and ids come from cardInfo,
            // which only the city picker changes; if no city was confirmed, the values that
            // arrived with the card are returned.
            bundle.putString("realname", item_realname.getEditContent());
            bundle.putString("UnitName", item_UnitName.getEditContent());
            bundle.putString("Title", item_Title.getEditContent());
            bundle.putString("Email", item_Email.getEditContent());
            bundle.putString("MobilePhone", item_MobilePhone.getEditContent());
            bundle.putString("Region", item_Region.getEditContent());
            bundle.putString("CityName", cardInfo.CityName);
            bundle.putString("ProvinceName", cardInfo.ProvinceName);
            bundle.putInt("Shi", cardInfo.Shi);
            bundle.putInt("Sheng", cardInfo.Sheng);
            // All values travel inside one Bundle under the "data" extra rather than as separate
            // intent extras.
            intent.putExtra("data", bundle);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
