/*
 * Unlike the EasyNavigation library, which is also given a list of fragments and a fragment
 * manager and shows the fragment of the selected tab, this bar only draws the tabs; a tap changes
 * only how the tabs look.
 */
package com.next.easynavigation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for EasyNavigation's EasyNavigationBar: a bottom bar of tabs (icon over title) built
 * from the items given; the selected tab shows its select icon and colour. A tap asks the
 * OnTabClickListener first (select or reselect event); unless it returns true, the tab is selected.
 */
public class EasyNavigationBar extends LinearLayout {
    private String[] titles = new String[0];
    private int[] normalIcons = new int[0];
    private int[] selectIcons = new int[0];
    private int iconSizeDp = 24;
    private int textSizeSp = 12;
    private int normalTextColor = 0xFF666666;
    private int selectTextColor = 0xFF333333;
    private int current = -1;
    private OnTabClickListener onTabClickListener;

    public interface OnTabClickListener {
        /** A tap on a tab that is not selected; true keeps it from being selected. */
        boolean onTabSelectEvent(View view, int position);

        /** A tap on the selected tab. */
        boolean onTabReSelectEvent(View view, int position);
    }

    public EasyNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public EasyNavigationBar titleItems(String[] titles) {
        this.titles = titles;
        return this;
    }

    public EasyNavigationBar normalIconItems(int[] icons) {
        this.normalIcons = icons;
        return this;
    }

    public EasyNavigationBar selectIconItems(int[] icons) {
        this.selectIcons = icons;
        return this;
    }

    public EasyNavigationBar iconSize(int dp) {
        this.iconSizeDp = dp;
        return this;
    }

    public EasyNavigationBar tabTextSize(int sp) {
        this.textSizeSp = sp;
        return this;
    }

    public EasyNavigationBar normalTextColor(int color) {
        this.normalTextColor = color;
        return this;
    }

    public EasyNavigationBar selectTextColor(int color) {
        this.selectTextColor = color;
        return this;
    }

    public EasyNavigationBar navigationBackground(int color) {
        setBackgroundColor(color);
        return this;
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.onTabClickListener = listener;
    }

    /** Makes one tab per title and selects the first. */
    public void build() {
        removeAllViews();
        int iconPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, iconSizeDp, getResources().getDisplayMetrics());
        for (int i = 0; i < titles.length; i++) {
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, iconPx / 6, 0, iconPx / 6);
            tab.addView(new ImageView(getContext()), new LayoutParams(iconPx, iconPx));
            TextView title = new TextView(getContext());
            title.setText(titles[i]);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
            tab.addView(title);
            final int position = i;
            tab.setOnClickListener(v -> onTabClick(v, position));
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        current = -1;
        if (titles.length > 0) selectTab(0, false);
    }

    private void onTabClick(View tab, int position) {
        boolean intercepted = false;
        if (onTabClickListener != null) {
            intercepted = position == current
                    ? onTabClickListener.onTabReSelectEvent(tab, position)
                    : onTabClickListener.onTabSelectEvent(tab, position);
        }
        if (!intercepted) selectTab(position, true);
    }

    /** Shows tab position as selected; no listener is called. */
    public void selectTab(int position, boolean showAnim) {
        if (position < 0 || position >= getChildCount()) return;
        for (int i = 0; i < getChildCount(); i++) {
            LinearLayout tab = (LinearLayout) getChildAt(i);
            boolean selected = i == position;
            int[] icons = selected ? selectIcons : normalIcons;
            ImageView icon = (ImageView) tab.getChildAt(0);
            if (i < icons.length) icon.setImageResource(icons[i]);
            ((TextView) tab.getChildAt(1)).setTextColor(selected ? selectTextColor : normalTextColor);
            tab.setSelected(selected);
            if (selected && showAnim && position != current) {
                icon.setScaleX(0.8f);
                icon.setScaleY(0.8f);
                icon.animate().scaleX(1f).scaleY(1f).setDuration(150).start();
            }
        }
        current = position;
    }
}
