/*
 * Builds RelativeLayout.LayoutParams that arrange video views in a container of the given pixel
 * width and height, leaving a 50dp strip at the bottom. Every dp size passes through dip2px first.
 * initFloatParamList gives one full-screen entry plus six small floating windows. initGrid4Param
 * and initGrid9Param give equal cells of a 2×2 or 3×3 grid, listed row by row from the top-left.
 */
package com.cms.peixun.modules.living.widget.videolayout;

import android.content.Context;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class Utils {
	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel: at density 1.5, 15dp gives 22.5 +
	 * 0.5 = 23.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Returns seven entries. Index 0 fills the parent, 1 to 3 form a right column of 120×180dp
	 * windows, and 4 to 6 form a matching left column. Each column stacks upward from above the
	 * bottom strip. No alignment rules are added, so the margins are measured from the parent's
	 * top-left corner, e.g. x = 400 − 15 − 120 = 265 for the right column at width 400 and density
	 * 1.
	 */
	public static ArrayList<RelativeLayout.LayoutParams> initFloatParamList(Context context, int width, int height) {
		int verticalMargin = dip2px(context,10);
		int horizontalMargin = dip2px(context,15);
		int bottomSeiBarHeight = dip2px(context,50);
		int floatVideoWidth = dip2px(context,120);
		int floatVideoHeight = dip2px(context,180);

		ArrayList<RelativeLayout.LayoutParams> floatViewParams = new ArrayList<>();
		floatViewParams.add(new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		
		for (int i = 0; i < 3; i++) {
			RelativeLayout.LayoutParams viewParam = new RelativeLayout.LayoutParams(floatVideoWidth,floatVideoHeight);
			viewParam.leftMargin = width - horizontalMargin - floatVideoWidth;
			// topMargin = height − 50dp − 10dp·(i+1) − (i+1)·180dp. At density 1 and height 800
			// this is 560, 370 and 180 for i = 0, 1 and 2. Nothing clamps it, so a short container
			// gives negative margins.
			viewParam.topMargin = height - bottomSeiBarHeight - verticalMargin * (i + 1) - i * floatVideoHeight - floatVideoHeight;
			floatViewParams.add(viewParam);
		}
		for (int i = 0; i < 3; i++) {
			RelativeLayout.LayoutParams viewParam = new RelativeLayout.LayoutParams(floatVideoWidth,floatVideoHeight);
			viewParam.leftMargin = horizontalMargin;
			viewParam.topMargin = height - bottomSeiBarHeight - verticalMargin * (i + 1) - i * floatVideoHeight - floatVideoHeight;
			floatViewParams.add(viewParam);
		}

		return floatViewParams;
	}

	/**
	 * Each cell size splits the space left after padding on both sides, and the bottom strip for
	 * height, in two by integer division. At density 1 a 400×800 container gives 190×365 cells.
	 * Top cells are pinned to the parent's top, and bottom cells to its bottom.
	 */
	public static ArrayList<RelativeLayout.LayoutParams> initGrid4Param(Context context, int width, int height) {

		int padding = dip2px(context,10);
		int bottomSeiBarHeight = dip2px(context,50);
		ArrayList<RelativeLayout.LayoutParams> supportViewParams = new ArrayList<>();

		int view_width = (width - 2 * padding) / 2;
		int view_height = (height - 2 * padding - bottomSeiBarHeight) / 2;

		RelativeLayout.LayoutParams viewParam1 = new RelativeLayout.LayoutParams(view_width,view_height);
		viewParam1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);;
		viewParam1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		viewParam1.topMargin = padding;
		viewParam1.leftMargin = padding;
		supportViewParams.add(viewParam1);

		RelativeLayout.LayoutParams viewParam2  = new RelativeLayout.LayoutParams(view_width,view_height);
		viewParam2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		viewParam2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		viewParam2.topMargin = padding;
		viewParam2.rightMargin = padding;
		supportViewParams.add(viewParam2);

		RelativeLayout.LayoutParams viewParam3 = new RelativeLayout.LayoutParams(view_width,view_height);
		viewParam3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		viewParam3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Bottom cells are measured from the parent's bottom, so their margin must cover the strip
		// as well as the padding.
		viewParam3.bottomMargin = bottomSeiBarHeight + padding;
		viewParam3.leftMargin = padding;
		supportViewParams.add(viewParam3);

		RelativeLayout.LayoutParams viewParam4 = new RelativeLayout.LayoutParams(view_width, view_height);
		viewParam4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		viewParam4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		viewParam4.bottomMargin = bottomSeiBarHeight + padding;
		viewParam4.rightMargin = padding;
		supportViewParams.add(viewParam4);
		
		return supportViewParams;
	}
	
	/**
	 * Uses the same scheme in thirds, so 400×800 at density 1 gives 126×243 cells. Columns use
	 * ALIGN_PARENT_LEFT, CENTER_HORIZONTAL and ALIGN_PARENT_RIGHT. Rows are pinned to the top,
	 * offset from the top, or pinned above the strip.
	 */
	public static ArrayList<RelativeLayout.LayoutParams> initGrid9Param(Context context, int width, int height) {

		int padding = dip2px(context,10);
		int bottomSeiBarHeight = dip2px(context,50);
		ArrayList<RelativeLayout.LayoutParams> supportViewParams = new ArrayList<>();

		int video_width = (width - 2 * padding) / 3;
		int video_height = (height - 2 * padding - bottomSeiBarHeight) / 3;

		RelativeLayout.LayoutParams viewParam1 = new RelativeLayout.LayoutParams(video_width,video_height);
		viewParam1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);;
		viewParam1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		viewParam1.topMargin = padding;
		viewParam1.leftMargin = padding;
		supportViewParams.add(viewParam1);

		RelativeLayout.LayoutParams viewParam2 = new RelativeLayout.LayoutParams(video_width,video_height);
		viewParam2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		viewParam2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		viewParam2.topMargin = padding;
		supportViewParams.add(viewParam2);

		RelativeLayout.LayoutParams viewParam3 = new RelativeLayout.LayoutParams(video_width,video_height);
		viewParam3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		viewParam3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		viewParam3.topMargin = padding;
		viewParam3.rightMargin = padding;
		supportViewParams.add(viewParam3);

		RelativeLayout.LayoutParams viewParam4 = new RelativeLayout.LayoutParams(video_width,video_height);
		viewParam4.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		viewParam4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		viewParam4.leftMargin = padding;
		// The middle row's topMargin of one cell height plus padding puts it directly under the
		// first row, at 253 in the example above.
		viewParam4.topMargin = video_height + padding;
		supportViewParams.add(viewParam4);

		RelativeLayout.LayoutParams viewParam5 = new RelativeLayout.LayoutParams(video_width,video_height);
		viewParam5.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// This cell has no ALIGN_PARENT_TOP, but RelativeLayout places a child at the top by
		// default, so the margin still counts from the top.
		viewParam5.topMargin = video_height + padding;
		supportViewParams.add(viewParam5);

		RelativeLayout.LayoutParams viewParam6 = new RelativeLayout.LayoutParams(video_width,video_height);
		viewParam6.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		viewParam6.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		viewParam6.topMargin = video_height + padding;
		viewParam6.rightMargin = padding;
		supportViewParams.add(viewParam6);

		RelativeLayout.LayoutParams viewParam7 = new RelativeLayout.LayoutParams(video_width,video_height);
		viewParam7.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		viewParam7.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		viewParam7.leftMargin = padding;
		viewParam7.bottomMargin = bottomSeiBarHeight + padding;
		supportViewParams.add(viewParam7);

		RelativeLayout.LayoutParams viewParam8 = new RelativeLayout.LayoutParams(video_width,video_height);
		viewParam8.addRule(RelativeLayout.CENTER_HORIZONTAL);
		viewParam8.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		viewParam8.bottomMargin = bottomSeiBarHeight + padding;
		supportViewParams.add(viewParam8);

		RelativeLayout.LayoutParams viewParam9 = new RelativeLayout.LayoutParams(video_width,video_height);
		viewParam9.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		viewParam9.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		viewParam9.bottomMargin = bottomSeiBarHeight + padding;
		viewParam9.rightMargin = padding;
		supportViewParams.add(viewParam9);

		return supportViewParams;
	}
}
