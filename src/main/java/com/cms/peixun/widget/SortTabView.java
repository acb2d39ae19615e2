/*
 * A three-column sort header: each column shows a label with an up arrow and a down arrow, and
 * tapping a column makes it active and sets or flips its sort direction. All three rows share one
 * click handler, which works from two fields: the active column and whether its sort is ascending.
 * After each tap the handler tells the registered listener the zero-based column and the
 * direction, recolours the labels so only the active one is black, and redraws the arrows.
 * resetTab puts labels and state back to column one, ascending.
 */
package com.cms.peixun.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.peixun.R;

public class SortTabView extends RelativeLayout implements View.OnClickListener{
    RelativeLayout rl_1;
    RelativeLayout rl_2;
    RelativeLayout rl_3;
    TextView tv_1;
    TextView tv_2;
    TextView tv_3;
    ImageView iv_1_up;
    ImageView iv_1_down;
    ImageView iv_2_up;
    ImageView iv_2_down;
    ImageView iv_3_up;
    ImageView iv_3_down;

    /**
     * Direction of the active column: true means the up arrow is drawn black. It flips only when
     * the same column is tapped again and goes back to true whenever another column becomes
     * active.
     */
    boolean isup = true;
    /**
     * One-based index of the active column (1 to 3), compared at the top of each onClick case; the
     * positions passed to the listener are zero-based (0 to 2).
     */
    int currentIndex = 1;

    Context context;
    OnTabClickListener onTabClickListener;

    public SortTabView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * initView must run before initAttributes, because initAttributes writes into the text views
     * that initView looks up. The one-argument constructor skips attributes, so its labels are
     * whatever the layout holds.
     */
    public SortTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
        initAttributes(attrs);
    }

    public SortTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
        initAttributes(attrs);
    }

    private void initView(){
        // Passing this as the root attaches the inflated children to this view, so the lookups
        // below search this view's own subtree.
        View view = View.inflate(context, R.layout.layout_sort_tab_view, this);
        tv_1 = view.findViewById(R.id.tv_1);
        tv_2 = view.findViewById(R.id.tv_2);
        tv_3 = view.findViewById(R.id.tv_3);

        iv_1_up = view.findViewById(R.id.iv_1_up);
        iv_1_down = view.findViewById(R.id.iv_1_down);
        iv_2_up = view.findViewById(R.id.iv_2_up);
        iv_2_down = view.findViewById(R.id.iv_2_down);
        iv_3_up = view.findViewById(R.id.iv_3_up);
        iv_3_down = view.findViewById(R.id.iv_3_down);

        rl_1 = view.findViewById(R.id.rl_1);
        rl_2 = view.findViewById(R.id.rl_2);
        rl_3 = view.findViewById(R.id.rl_3);

        // All three rows share this one listener; onClick tells them apart by view id.
        rl_1.setOnClickListener(this);
        rl_2.setOnClickListener(this);
        rl_3.setOnClickListener(this);
    }

    private void initAttributes(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        // The three labels are read by position (indices 0, 1, 2) in the styleable's order, and
        // each is copied out before the array is recycled.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SortTabView);
        CharSequence text_1 = a.getText(0);
        CharSequence text_2 = a.getText(1);
        CharSequence text_3 = a.getText(2);
        a.recycle();

        tv_1.setText(text_1.toString());
        tv_2.setText(text_2.toString());
        tv_3.setText(text_3.toString());
    }

    public interface OnTabClickListener{
        public void onTabClick(int position, boolean ischeck);
    }

    public void setOnTabClickListener(OnTabClickListener onTabClickListener){
        this.onTabClickListener = onTabClickListener;
    }

    /**
     * Sets the three labels and returns to the start state: column one active, ascending, only its
     * up arrow and label black, everything else grey. The listener is not called.
     */
    public void resetTab(String s_1, String s_2, String s_3){
        tv_1.setText(s_1);
        tv_2.setText(s_2);
        tv_3.setText(s_3);

        currentIndex = 1;
        isup = true;
        iv_1_up.setImageDrawable(context.getDrawable(R.mipmap.ic_jiantou_shang_black));
        iv_1_down.setImageDrawable(context.getDrawable(R.mipmap.ic_jiantou_xia_grey));
        iv_2_up.setImageDrawable(context.getDrawable(R.mipmap.ic_jiantou_shang_grey));
        iv_2_down.setImageDrawable(context.getDrawable(R.mipmap.ic_jiantou_xia_grey));
        iv_3_up.setImageDrawable(context.getDrawable(R.mipmap.ic_jiantou_shang_grey));
        iv_3_down.setImageDrawable(context.getDrawable(R.mipmap.ic_jiantou_xia_grey));
        tv_1.setTextColor(context.getColor(R.color.black));
        tv_2.setTextColor(context.getColor(R.color.subtitle));
        tv_3.setTextColor(context.getColor(R.color.subtitle));
    }

    @Override
    public void onClick(View view) {
        // Worked example: column one active and ascending, tap column one, so isup becomes false
        // and the listener gets (0, false) with column one's down arrow black. Then tap column
        // three: isup becomes true, all arrows turn grey except column three's up arrow, and the
        // listener gets (2, true).
        switch (view.getId()){
            case R.id.rl_1:
                // A second tap on the active column only flips the direction. Switching columns
                // greys every arrow first, so the old column's black arrow does not stay lit.
                if(currentIndex == 1){
                    isup = !isup;
                }else{
                    isup = true;
                    iv_1_up.setImageDrawable(context.getDrawable(R.mipmap.ic_jiantou_shang_black));
                    iv_1_down.setImageDrawable(context.getDrawable(R.mipmap.ic_jiantou_xia_grey));

                    iv_2_up.setImageDrawable(context.getDrawable(R.mipmap.ic_jiantou_shang_grey));
                    iv_2_down.setImageDrawable(context.getDrawable(R.mipmap.ic_jiantou_xia_grey));

                    iv_3_up.setImageDrawable(context.getDrawable(R.mipmap.ic_jiantou_shang_grey));
                    iv_3_down.setImageDrawable(context.getDrawable(R.mipmap.ic_jiantou_xia_grey));
                }
                // The listener runs after isup is settled but before the labels and arrows below
                // are redrawn, so it already receives the new direction.
                if(onTabClickListener != null)
                    onTabClickListener.onTabClick(0, isup);
                tv_1.setTextColor(context.getColor(R.color.black));
                tv_2.setTextColor(context.getColor(R.color.subtitle));
                tv_3.setTextColor(context.getColor(R.color.subtitle));
                // Draws the active column's pair from isup. After a column switch this repeats
                // what the else branch just drew; after a repeat tap it is the only place the
                // arrows change.
                if(isup){
                    iv_1_up.setImageDrawable(context.getDrawable(R.mipmap.ic_jiantou_shang_black));
                    iv_1_down.setImageDrawable(context.getDrawable(R.mipmap.ic_jiantou_xia_grey));
                }else{
                    iv_1_up.setImageDrawable(context.getDrawable(R.mipmap.ic_jiantou_shang_grey));
                    iv_1_down.setImageDrawable(context.getDrawable(R.mipmap.ic_jiantou_xia_black));
                }
                // Stored last so that the check at the top of the next click compares against this
                // column.
                currentIndex = 1;
                break;
            case R.id.rl_2:
                if(currentIndex == 2){
                    isup = !isup;
                }else{
                    isup = true;
                    iv_1_up.setImageDrawable(context.getDrawable(R.mipmap.ic_jiantou_shang_grey));
                    iv_1_down.setImageDrawable(context.getDrawable(R.mipmap.ic_jiantou_xia_grey));

                    iv_2_up.setImageDrawable(context.getDrawable(R.mipmap.ic_jiantou_shang_black));
                    iv_2_down.setImageDrawable(context.getDrawable(R.mipmap.ic_jiantou_xia_grey));

                    iv_3_up.setImageDrawable(context.getDrawable(R.mipmap.ic_jiantou_shang_grey));
                    iv_3_down.setImageDrawable(context.getDrawable(R.mipmap.ic_jiantou_xia_grey));
                }
                if(onTabClickListener != null)
                    onTabClickListener.onTabClick(1, isup);
                tv_1.setTextColor(context.getColor(R.color.subtitle));
                tv_2.setTextColor(context.getColor(R.color.black));
                tv_3.setTextColor(context.getColor(R.color.subtitle));
                if(isup){
                    iv_2_up.setImageDrawable(context.getDrawable(R.mipmap.ic_jiantou_shang_black));
                    iv_2_down.setImageDrawable(context.getDrawable(R.mipmap.ic_jiantou_xia_grey));
                }else{
                    iv_2_up.setImageDrawable(context.getDrawable(R.mipmap.ic_jiantou_shang_grey));
                    iv_2_down.setImageDrawable(context.getDrawable(R.mipmap.ic_jiantou_xia_black));
                }
                currentIndex = 2;
                break;
            case R.id.rl_3:
                if(currentIndex == 3){
                    isup = !isup;
                }else{
                    isup = true;
                    iv_1_up.setImageDrawable(context.getDrawable(R.mipmap.ic_jiantou_shang_grey));
                    iv_1_down.setImageDrawable(context.getDrawable(R.mipmap.ic_jiantou_xia_grey));

                    iv_2_up.setImageDrawable(context.getDrawable(R.mipmap.ic_jiantou_shang_grey));
                    iv_2_down.setImageDrawable(context.getDrawable(R.mipmap.ic_jiantou_xia_grey));

                    iv_3_up.setImageDrawable(context.getDrawable(R.mipmap.ic_jiantou_shang_black));
                    iv_3_down.setImageDrawable(context.getDrawable(R.mipmap.ic_jiantou_xia_grey));
                }
                if(onTabClickListener != null)
                    onTabClickListener.onTabClick(2, isup);
                tv_1.setTextColor(context.getColor(R.color.subtitle));
                tv_2.setTextColor(context.getColor(R.color.subtitle));
                tv_3.setTextColor(context.getColor(R.color.black));
                if(isup){
                    iv_3_up.setImageDrawable(context.getDrawable(R.mipmap.ic_jiantou_shang_black));
                    iv_3_down.setImageDrawable(context.getDrawable(R.mipmap.ic_jiantou_xia_grey));
                }else{
                    iv_3_up.setImageDrawable(context.getDrawable(R.mipmap.ic_jiantou_shang_grey));
                    iv_3_down.setImageDrawable(context.getDrawable(R.mipmap.ic_jiantou_xia_black));
                }
                currentIndex = 3;
                break;
        }
    }
}
