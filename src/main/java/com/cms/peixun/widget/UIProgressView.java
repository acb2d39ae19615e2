/*
 * Shows a compact vertical progress box, with a bar and a caption inflated from a layout into this
 * LinearLayout, a popup background and a 100 dp minimum width.
 */
package com.cms.peixun.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.common.Util;

public class UIProgressView extends LinearLayout {
	private ProgressBar mProgressBar;
	private TextView mProgressText;

	public UIProgressView(Context context) {
		this(context, null);
	}

	public UIProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public UIProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Attaches the layout's children directly to this view, so the findViewById calls below
		// find them.
		inflate(context, R.layout.view_dialog_progress, this);
		initContext(context);
	}

	private void initContext(Context context) {
		mProgressText = (TextView) findViewById(R.id.textview_progress_text);
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);

		setMinimumWidth(Util.dp2px(context, 100));
		setBackgroundResource(R.drawable.abc_popupwindow_background);
		setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setOrientation(LinearLayout.VERTICAL);
	}

	public void setProgressText(CharSequence text) {
		mProgressText.setText(text);
	}

	/**
	 * Takes a View visibility constant such as VISIBLE or GONE and applies it only to the bar; the
	 * caption stays visible.
	 */
	public void setProgressVisibility(int isVisible) {
		mProgressBar.setVisibility(isVisible);
	}
}
