/*
 * Shows one person's card in five selectable formats, each a fragment page in an auto-height
 * pager. Nothing is inflated until init stores the fragment manager, the 1-based format index, the
 * title and the card JSON, and then builds the pages. setFormat switches page and resizes the
 * pager. setCardBackground forwards a background choice to the fragment of the current format.
 * Both methods rely on the shared formatIndex and expect init to have run first.
 */
package com.cms.peixun.widget.card;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;

import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.R;
import com.cms.peixun.activity.BasePageTitleLazyFragment;
import com.cms.peixun.fragment.adapter.CommonLazyFragmentPagerAdapter;
import com.cms.peixun.widget.AutoHeightViewPager;
import com.cms.peixun.widget.card.fragment.CardViewFormat1Fragment;
import com.cms.peixun.widget.card.fragment.CardViewFormat2Fragment;
import com.cms.peixun.widget.card.fragment.CardViewFormat3Fragment;
import com.cms.peixun.widget.card.fragment.CardViewFormat4Fragment;
import com.cms.peixun.widget.card.fragment.CardViewFormat5Fragment;

import java.util.ArrayList;
import java.util.List;

public class CardView extends RelativeLayout implements View.OnClickListener{

    Context context;
    AutoHeightViewPager viewPager;
    View view = null;
    private List<BasePageTitleLazyFragment> fragmentList = new ArrayList<>();  //存放fragment集合
    CommonLazyFragmentPagerAdapter adapter;
    CardViewFormat1Fragment format1Fragment;
    CardViewFormat2Fragment format2Fragment;
    CardViewFormat3Fragment format3Fragment;
    CardViewFormat4Fragment format4Fragment;
    CardViewFormat5Fragment format5Fragment;
    /**
     * 1-based format number; the pager page is formatIndex - 1, so format 3 is page 2.
     */
    int formatIndex = 1;
    int userid = 0;
    String title = "";
    private FragmentManager fm;



    public CardView(Context context) {
        super(context);
        this.context = context;
    }


    public CardView(Context context, AttributeSet attrs) {
        super(context,attrs);
        this.context = context;
        initAttributes(attrs);

    }


    public CardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initAttributes(attrs);
    }



    /**
     * Reached only from init, so fm, title and cardInfoJson are already set when the fragments
     * receive them.
     */
    private void initView() {
        view = View.inflate(context, R.layout.layout_card_view, this);

        createFragments();
    }

    private void createFragments() {
        try {
            viewPager = (AutoHeightViewPager) view.findViewById(R.id.view_pager);
            // Each format fragment is created once per CardView. The second argument is its page
            // position, 0 to 4, and the fragments use it as their key for height measurement. Only
            // format 1 receives the title.
            if (format1Fragment == null) {
                format1Fragment = CardViewFormat1Fragment.getInstance(viewPager, 0, title, cardInfoJson);
                fragmentList.add(format1Fragment);
            }
            if (format2Fragment == null) {
                format2Fragment = CardViewFormat2Fragment.getInstance(viewPager, 1, cardInfoJson);
                fragmentList.add(format2Fragment);
            }
            if (format3Fragment == null) {
                format3Fragment = CardViewFormat3Fragment.getInstance(viewPager, 2, cardInfoJson);
                fragmentList.add(format3Fragment);
            }
            if (format4Fragment == null) {
                format4Fragment = CardViewFormat4Fragment.getInstance(viewPager, 3, cardInfoJson);
                fragmentList.add(format4Fragment);
            }
            if (format5Fragment == null) {
                format5Fragment = CardViewFormat5Fragment.getInstance(viewPager, 4, cardInfoJson);
                fragmentList.add(format5Fragment);
            }
            // The adapter uses the FragmentManager handed to init.
            adapter = new CommonLazyFragmentPagerAdapter(fm, fragmentList);
            viewPager.setAdapter(adapter);
            // The offscreen limit equals the page count of five, so every format page is kept
            // alive while the user switches between them.
            viewPager.setOffscreenPageLimit(viewPager.getAdapter().getCount());
            // For example, init with formatIndex 1 opens page 0.
            viewPager.setCurrentItem(formatIndex - 1);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires init to have run, because viewPager is assigned only there. The page index is also
     * used to recompute the pager height for the page that was selected.
     */
    public void setFormat(int formatIndex){
        viewPager.setCurrentItem(formatIndex-1);
        viewPager.resetHeight(formatIndex-1);
        // Stored after the switch so later setCardBackground calls reach the newly selected
        // format.
        this.formatIndex = formatIndex;
    }

    public void setCardBackground(int bgType){
        // Format 1 has no case, and neither does any other value, so for those the call does
        // nothing.
        switch (formatIndex){
            case 2:
                format2Fragment.setBackground(bgType);
                break;
            case 3:
                format3Fragment.setBackground(bgType);
                break;
            case 4:
                format4Fragment.setBackground(bgType);
                break;
            case 5:
                format5Fragment.setBackground(bgType);
                break;
        }
    }

    private void initAttributes(AttributeSet attrs) {
    }

    public void init(FragmentManager fm,int formatIndex,int userid,String title,JSONObject cardInfoJson) {
        this.fm = fm;
        this.formatIndex = formatIndex;
        this.userid = userid;
        this.title = title;
        this.cardInfoJson = cardInfoJson;
        initView();
    }

    @Override
    public void onClick(View view) {
        // Casting assumes the view was created with an Activity as its context.
        if(view.getId()==R.id.iv_back){
            ((Activity) context).finish();
        }
    }

    /**
     * Passed to all five fragments, and each of them serialises it into its own arguments.
     */
    JSONObject cardInfoJson;
}
