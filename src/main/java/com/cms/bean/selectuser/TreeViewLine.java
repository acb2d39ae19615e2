/*
 * Custom view that draws the marker at the left of a tree row: an expand or fold arrow bitmap, or
 * a branch-organisation bitmap, placed by indentation depth. Callers set the node type, the
 * expansion state, nodeLevel and the flags through the setters. The setters only store values;
 * nothing is re-measured or redrawn here. onMeasure derives the cell size w/h and the centre cx/cy
 * from iconWidth/iconHeight and the screen density, and widens the view by one cell per nodeLevel
 * entry. draw then checks nodeType and lineStyle, derives the radii r and l, and hands off to one
 * of four private bitmap drawers. Every constructor decodes the bitmaps once, through initIcon.
 */
package com.cms.bean.selectuser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import com.cms.peixun.R;

/**
 * 树形树形控件-绘制点
 */
public class TreeViewLine extends View {

	/**
	 * 根
	 */
    public static final int NODE_TYPE_ROOT = 1;
	/**
	 * 子节点
	 */
    public static final int NODE_TYPE_CHILD = 2;

    /**
     * Only these two values pass the check in draw; any other stored value makes draw throw.
     */
    public static final int LINE_STYLE_DASH = 1;
    public static final int LINE_STYLE_SOLID = 2;

    /**
     * Stroke widths that the root and child drawers set on the paint.
     */
    private static final int ROOT_LINE_WIDTH = 4;
    private static final int CHILD_LINE_WIDTH = 1;

    private final Context context;

    /**
     * One entry per ancestor level. Only its length is read here, to shift cx right and widen the
     * measured width by one cell per entry. The empty default means no indentation.
     */
    private boolean[] nodeLevel;
    private boolean isLeaf;//如果不是叶子节点,则有展开/收缩的功能
    private boolean isExpend;//节点是否展开
    private boolean isFirstNode;//是否是第一个
    private boolean isLastNode;//是否是最后一个
    private boolean isSingleRootNode;// 是否存在唯一根

    private int nodeType;//第一层或中间层
    private int lineStyle;//虚线 或 实线
    private int lineColor;

    private int iconWidth;//图标宽度
    private int iconHeight;//图标高度
    /**
     * r is recomputed on every root draw, but a child node computes it only while it is still zero
     * and then keeps that first value. l is recomputed on every child draw.
     */
    private int r;//大圆半径
    private int l;
    private int cx;//圆点x坐标
    private int cy;//圆点y坐标
    /**
     * Cell size minus padding, set in onMeasure; both stay zero until the first measure.
     */
    private int w;//绘图区宽度(可能比容器大)
    private int h;//绘图区高度(可能比容器大)
    private boolean isBranchOrgNode; // 是否是分支机构节点
    private boolean isBranchOrgRoot; // 是否是分支机构的根；
    /**
     * 展开/收缩 图标
     */
    private Bitmap closeBmp;
    private Bitmap expendBmp;
    private Bitmap branchOrgBmp; // 分支机构图标
    private Bitmap branchOrgRootBmp; // 有分支机构就显示

    /**
     * This constructor also calls initIcon.
     */
    public TreeViewLine(Context context) {
        super(context);

        // All three constructors apply the same defaults: a child, leaf, expanded node with no
        // indentation, a dashed opaque black line and a 30 by 30 dp icon cell.
        this.context = context;
        this.nodeType = NODE_TYPE_CHILD;
        this.isLeaf = true;
        this.isExpend = true;
        this.isFirstNode = false;
        this.isLastNode = false;
        this.nodeLevel = new boolean[0];
        this.isSingleRootNode = false;
        this.isBranchOrgNode = false;
        this.isBranchOrgRoot = false;
        this.lineStyle = LINE_STYLE_DASH;
        this.lineColor = 0xff000000;
        this.iconWidth = 30;
        this.iconHeight = 30;
        initIcon();
    }

    /**
     * Constructor used for layout inflation; it applies the same defaults.
     */
    public TreeViewLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.nodeType = NODE_TYPE_CHILD;
        this.isLeaf = true;
        this.isExpend = true;
        this.isFirstNode = false;
        this.isLastNode = false;
        this.nodeLevel = new boolean[0];
        this.isSingleRootNode = false;
        this.isBranchOrgNode = false;
        this.isBranchOrgRoot = false;
        this.lineStyle = LINE_STYLE_DASH;
        this.lineColor = 0xff000000;
        this.iconWidth = 30;
        this.iconHeight = 30;
        initIcon();
    }

    /**
     * Constructor that also takes a style; it applies the same defaults.
     */
    public TreeViewLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.nodeType = NODE_TYPE_CHILD;
        this.isLeaf = true;
        this.isExpend = true;
        this.isFirstNode = false;
        this.isLastNode = false;
        this.nodeLevel = new boolean[0];
        this.isSingleRootNode = false;
        this.isBranchOrgNode = false;
        this.isBranchOrgRoot = false;
        this.lineStyle = LINE_STYLE_DASH;
        this.lineColor = 0xff000000;
        this.iconWidth = 30;
        this.iconHeight = 30;
        initIcon();
    }

    /**
     * draw never decodes bitmaps itself and only reuses these four, so every constructor must call
     * this before the first draw.
     */
    private void initIcon() {
        this.closeBmp = BitmapFactory.decodeResource(this.getResources(), R.mipmap.org_h_arrow);
        this.expendBmp = BitmapFactory.decodeResource(this.getResources(), R.mipmap.org_d_arrow);
        this.branchOrgBmp = BitmapFactory.decodeResource(this.getResources(), R.mipmap.wait);
        this.branchOrgRootBmp = BitmapFactory.decodeResource(this.getResources(), R.mipmap.branch_org);

    }

    /**
     * Measures nodeLevel.length + 1 icon cells across. The width comes only from iconWidth,
     * density and padding, and widthMeasureSpec is never consulted.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5f rounds the dp-to-pixel product to the nearest pixel: 30 dp at density 2.0
        // gives (int) 60.5 = 60 px.
        int desiredWidth = (int) (iconWidth * density + 0.5f);
        int desiredHeight;
        // An EXACTLY height is used as given. AT_MOST and UNSPECIFIED both fall back to the icon
        // height, even when that is larger than an AT_MOST limit.
        if (heightSpecMode == MeasureSpec.EXACTLY)
            desiredHeight = heightSpecSize;
        else
            desiredHeight = (int) (iconHeight * density + 0.5f);

        this.w = desiredWidth - this.getPaddingLeft() - this.getPaddingRight();
        this.h = desiredHeight - this.getPaddingTop() - this.getPaddingBottom();
        // 圆点的坐标
        this.cx = this.w / 2 + this.getPaddingLeft() + this.w * nodeLevel.length;
        this.cy = this.h / 2 + this.getPaddingTop();

        // With w 60, no padding and two levels, the measured width is 60 * 3 = 180 px.
        int mw = this.w * (nodeLevel.length + 1) + this.getPaddingLeft() + this.getPaddingRight();
        int mh = desiredHeight;
        setMeasuredDimension(mw, mh);
    }

    @Override
    public void draw(Canvas canvas) {
        // 透明
        canvas.drawColor(0);
        super.draw(canvas);

        // Invalid values are rejected at draw time, not in the setters. IllegalAccessError is an
        // Error, so a catch (Exception) block does not catch it.
        if (this.nodeType != NODE_TYPE_ROOT && this.nodeType != NODE_TYPE_CHILD) {
            throw new IllegalAccessError("nodeType must be one of values NODE_TYPE_ROOT and " + "NODE_TYPE_CHILD.");
        }

        if (this.lineStyle != LINE_STYLE_DASH && this.lineStyle != LINE_STYLE_SOLID) {
            throw new IllegalAccessError("lineStyle must be one of values LINE_STYLE_DASH and " + "LINE_STYLE_SOLID.");
        }

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(this.lineColor);

        Path path = new Path();
        DashPathEffect dash = null;
        if (this.lineStyle == LINE_STYLE_DASH) {
            dash = new DashPathEffect(new float[]{1, 2}, 1);
        }

        switch (this.nodeType) {
            case NODE_TYPE_CHILD: { /** 子节点 **/
                // 半径
                if (this.r == 0)
                    this.r = ((Math.min(this.w, this.h) / 2 - 4) / 4) * 3;
                // 圆弧半径
                this.l = ((Math.min(this.w, this.h) / 2 - 1) / 3) * 2;
                // Integer division throughout. For w = h = 60, l = (29 / 3) * 2 = 18, which
                // becomes 18 + 0 + 1 = 19, and r = ((30 - 4) / 4) * 3 = 18. An odd l such as 19
                // would become 21, so the result is odd either way.
                this.l = this.l + this.l % 2 + 1; // 确保是奇数
                // isLeaf is not read here: a non-branch child always gets an arrow, and a branch
                // child gets the branch bitmap in its place.
                if (!this.isBranchOrgNode) {
                    drawLineForChildNode(canvas, paint, path, dash);
                } else {
                    drawBranchOrgNode(canvas, paint);
                }
                break;
            }

            case NODE_TYPE_ROOT: { /** 根节点 **/
                // Unlike the child case, r is recomputed on every root draw, so a later change in
                // cell size is picked up.
                this.r = ((Math.min(this.w, this.h) / 2 - 4) / 4) * 3;
                if (!this.isBranchOrgNode) {
                    drawLineForRootNote(canvas, paint, path, dash);
                } else {
                    // A branch node that is not also flagged as branch root draws nothing on the
                    // root path.
                    if (isBranchOrgRoot) {
                        drawBranchOrgRoot(canvas, paint);// 分支机构的根节点
                    }
                }
                break;
            }
        }
    }

    /**
     * A folded node shows closeBmp and an expanded one shows expendBmp, each placed relative to
     * the centre by r. With cx 150, cy 30 and r 18, the folded icon's top-left is (141, 12) and
     * the expanded one's is (141, 16).
     */
    private void drawLineForRootNote(Canvas canvas, Paint paint, Path path, PathEffect dash) {
        // 根节点
        paint.setStrokeWidth(ROOT_LINE_WIDTH);
        paint.setAntiAlias(true);
        paint.setPathEffect(null);
        // 节点展开图标
        if (!this.isExpend) {
            canvas.drawBitmap(closeBmp,
                    this.cx - this.r / 2,
                    this.cy - this.r, paint);
        } else {
            canvas.drawBitmap(expendBmp,
                    this.cx - this.r / 2,
                    this.cy - this.r / 2 - 5, paint);
        }

    }

    /**
     * Both states share one top-left point: with cx 150, cy 30, l 19 and r 18 it is (150 - 6 - 9,
     * 30 - 6 - 5) = (135, 19).
     */
    private void drawLineForChildNode(Canvas canvas, Paint paint, Path path, PathEffect dash) {
        // 中间节点
        paint.setStrokeWidth(CHILD_LINE_WIDTH);
        paint.setAntiAlias(true);
        paint.setPathEffect(null);

        if (!this.isExpend) {
            canvas.drawBitmap(closeBmp,
                    this.cx - this.l / 3 - this.r / 2,
                    this.cy - this.l / 3 - 5, paint);
        } else {
            canvas.drawBitmap(expendBmp,
                    this.cx - this.l / 3 - this.r / 2,
                    this.cy - this.l / 3 - 5, paint);
        }
    }

    /**
     * 画分支机构的root节点
     */
    private void drawBranchOrgRoot(Canvas canvas, Paint paint) {
        paint.setAntiAlias(true);
        canvas.drawBitmap(branchOrgRootBmp, this.cx - this.r / 3, this.cy - this.r / 2, paint);

    }

    /**
     * 画分支机构node节点
     */
    private void drawBranchOrgNode(Canvas canvas, Paint paint) {
        paint.setAntiAlias(true);
        canvas.drawBitmap(branchOrgBmp, this.cx - this.l / 2 - this.r / 2, this.cy - this.l - 2, paint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only when the bounds changed are the given edges written back through the View setters,
        // after super.onLayout has run.
        if (changed) {
            this.setLeft(left);
            this.setRight(right);
            this.setTop(top);
            this.setBottom(bottom);
        }
    }

    public boolean isExpanded() {
        return this.isExpend;
    }

    public void setExpanded(boolean isExpended) {
        this.isExpend = isExpended;
    }

    public boolean isLeaf() {
        return this.isLeaf;
    }

    public void setIsLeaf(boolean isLeaf) {
        this.isLeaf = isLeaf;
    }

    public int getNodeType() {
        return this.nodeType;
    }

    public void setNodeType(int nodeType) {
        this.nodeType = nodeType;
    }

    public int getLineStyle() {
        return this.lineStyle;
    }

    public void setLineStyle(int lineStyle) {
        this.lineStyle = lineStyle;
    }

    /**
     * The resource is resolved to an ARGB int at call time, so a later change to the resource is
     * not picked up until this is called again.
     */
    public void setLineColorRes(int resid) {
        this.lineColor = this.context.getResources().getColor(resid);
    }

    public int getLineColor() {
        return this.lineColor;
    }

    public void setLineColor(int color) {
        this.lineColor = color;
    }

    public boolean[] getNodeLevel() {
        return this.nodeLevel;
    }

    /**
     * Stores the array itself. It must not be null, because onMeasure reads its length, and a new
     * length takes effect only at the next measure.
     */
    public void setNodeLevel(boolean[] nodeLevel) {
        this.nodeLevel = nodeLevel;
    }

    public int getIconWidth() {
        return this.iconWidth;
    }

    /**
     * The value is in dp; onMeasure multiplies it by the display density and uses it from the next
     * measure.
     */
    public void setIconWidth(int w) {
        this.iconWidth = w;
    }

    public int getIconHeight() {
        return this.iconHeight;
    }

    /**
     * The value is in dp. The height is used only when the height spec is not EXACTLY.
     */
    public void setIconHeight(int h) {
        this.iconHeight = h;
    }

    public boolean isFirstNode() {
        return this.isFirstNode;
    }

    public void setIsFirstNode(boolean flag) {
        this.isFirstNode = flag;
    }

    public boolean isLastNode() {
        return this.isLastNode;
    }

    public void setIsLastNode(boolean flag) {
        this.isLastNode = flag;
    }

    public boolean isSingleRootNode() {
        return this.isSingleRootNode;
    }

    public void setSingleRootNode(boolean isSingleRootNode) {
        this.isSingleRootNode = isSingleRootNode;
    }

    public void setBranchOrgRoot(boolean isBranchOrgRoot) {
        this.isBranchOrgRoot = isBranchOrgRoot;
    }

    public void setBranchOrgNode(boolean isBranchOrgNode) {
        this.isBranchOrgNode = isBranchOrgNode;
    }

    /**
     * Reports the branch-node flag, not whether a bitmap is loaded.
     */
    public boolean isBranchOrgBmp() {

        return isBranchOrgNode;
    }
}
