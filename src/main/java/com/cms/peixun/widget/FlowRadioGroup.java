/*
 * A RadioGroup that places its children left to right and starts a new row when the next child
 * would pass the available width. onMeasure sums row widths and heights, with margins, to size the
 * group, and onLayout applies the same wrap rule to position each child. Every child's layout
 * params are cast to MarginLayoutParams.
 */
package com.cms.peixun.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

/**
 * 子控件按行排列、放不下时自动换行的RadioGroup
 */
public class FlowRadioGroup extends RadioGroup {
    /**
     *  onMeasure：控制子控件的大小和自身控件的大小
     *  onLayout：控制子控件的摆放位置
     */
    public FlowRadioGroup(Context context) {
        super(context);
    }

    public FlowRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Children are measured first so their sizes and margins can be added up row by row; with no
     * children, the size is just the padding.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //首先取得大小与模式
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        //然后测量每个子控件
        int cWidth = 0, cHeight = 0;
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int sumWidth = 0;
        int sumHeight = 0;

        int rowWidth = 0;
        int rowHeight = 0;

        for(int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
            cWidth = child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
            cHeight = child.getMeasuredHeight() + params.topMargin + params.bottomMargin;

            //保存每一行的信息，目的是得出当前控件的宽高
            if(rowWidth + cWidth + getPaddingLeft() + getPaddingRight() > widthSize){
                //子控件加上左右padding已经超过总宽度了，该换行了，
                //记录下这一行的宽度
                sumWidth = Math.max(rowWidth, sumWidth);
                //累加高度
                sumHeight += rowHeight;

                //记录下下一行的第一个数值
                rowWidth = cWidth;
                rowHeight = cHeight;
            }else{
                //累加当前行宽，行高取最大值
                rowWidth += cWidth;
                rowHeight = Math.max(rowHeight, cHeight);
            }

            //最后一行不会再触发换行，需要单独加上它的行高和行宽
            if(i == getChildCount() - 1){
                //最后一个控件
                sumHeight += rowHeight;
                sumWidth = Math.max(rowWidth, sumWidth);
            }
        }

        int totalW = sumWidth + getPaddingLeft() + getPaddingRight();
        int totalH = sumHeight + getPaddingTop() + getPaddingBottom();

        // EXACTLY keeps the parent's size; any other mode uses the content total plus padding.
        setMeasuredDimension(
                (widthMode == MeasureSpec.EXACTLY) ? widthSize : totalW,
                (heightMode == MeasureSpec.EXACTLY) ? heightSize : totalH
        );
    }

    /**
     * Wraps against r - l, the width assigned by the parent; lineW starts at the left padding, so
     * that padding is counted once per row.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cCount = getChildCount();   //总共多少控件

        //当前行已占用的宽度和当前行顶部的偏移
        int lineW = getPaddingLeft(), lineH = getPaddingTop();
        //用于保存当前行最高控件的高度，用于换行时计算垂直方向的偏移量
        int lastLineH = 0;
        //水平和垂直的margin
        int childHMargin = 0, childVMargin = 0;

        int cLeft, cTop, cRight, cBottom;

        for(int i=0; i<cCount; i++) {
            View child = getChildAt(i);

            MarginLayoutParams params =
                    (MarginLayoutParams) child.getLayoutParams();
            //得到测量后的宽高数据
            int cMeasureWidth = child.getMeasuredWidth();
            int cMeasureHeight = child.getMeasuredHeight();

            //获取当前控件margin
            childHMargin = params.leftMargin + params.rightMargin;
            childVMargin = params.topMargin + params.bottomMargin;

            //加上当前控件后超过控件的宽度，则应该换行
            if(lineW + childHMargin + cMeasureWidth + getPaddingRight()
                    > r - l){
                lineW = getPaddingLeft();
                // The new row starts below the tallest child, margins included, of the row just
                // finished.
                lineH = lineH + lastLineH;   //表示新行相对于左上角的偏移
                lastLineH = cMeasureHeight + params.topMargin + params.bottomMargin;
            }else{
                // lastLineH tracks the tallest child in the current row, margins included, so the
                // next row's offset clears it.
                lastLineH = Math.max(lastLineH, cMeasureHeight + childVMargin);
            }

            //给子控件布局，根据lineW和lineH
            cLeft = lineW + params.leftMargin;
            cTop = lineH + params.topMargin;
            cRight = cLeft + child.getMeasuredWidth();
            cBottom = cTop + child.getMeasuredHeight();
            child.layout(cLeft, cTop, cRight, cBottom);
            //此控件已计入当前行，累加行宽
            lineW = lineW + cMeasureWidth + childHMargin;
        }

    }
}
