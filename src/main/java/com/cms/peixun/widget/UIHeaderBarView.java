/*
 * Builds a title bar view. It inflates a fixed layout into itself, then styles a back button, a
 * second button beside it, a title with an optional second line, and next, last and second-to-last
 * buttons. The styling comes from XML attributes or, with the one-argument constructor, from field
 * defaults. Construction reads attributes, then sets up the layout, then wires events, since each
 * step reads what the one before it stored. Clicks from every button go through one shared
 * dispatcher, which prefers a per-button listener and falls back to a navigation listener. The
 * title area can act as a toggle whose state is a tag of 0 or 1, shown as a down or up arrow
 * beside the title text.
 */
package com.cms.peixun.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.peixun.R;

/**导航栏， 可以自定义返回、下一步等按钮及标题 */
public class UIHeaderBarView extends RelativeLayout {

	/**
	 * Kept hidden by initTextViewTitle. Its tag, an Integer of 0 or 1, is the open or closed state
	 * that every title click handler and resetTitleImageView read and write; the arrow itself is
	 * drawn on mTitle, not on this view.
	 */
	private ImageView down_up_iv;
	/**
	 * The clickable area around the title; each title listener setter replaces whatever click
	 * listener it held before.
	 */
	private RelativeLayout title_rl;
	private TextView textviewTitle2;
	/**
	 * The bar's own background; initContent paints it with backgroundColor, and
	 * setBackgroundColor(String) paints only this layout, not the view itself.
	 */
	private RelativeLayout header_rl;
	private TextView netText;
	/**
	 * Hidden when the layout is built; only setProgressbarVisiable shows it again.
	 */
	private ProgressBar loading_progressbar;
	/** 返回按钮的可用、不可用的文字颜色 */
	private int mButtonPrevTextColor;
	/**
	 * Like the other colour fields, this holds a resolved colour value, not a resource id, once
	 * initAttributes has run; with the one-argument constructor it stays 0, and the text colour
	 * code then leaves the layout's colour in place.
	 */
	private int mButtonPrevTextDisabledColor;
	/** 返回按钮的背景图片、左右绘制的默认图片ID */
	private int mButtonPrevDrawable;
	private int mButtonPrevDrawableLeft;
	private int mButtonPrevDrawableRight;
	/** 设置返回按钮可用还是不可用 */
	private boolean mButtonPrevEnabled;
	/** 设置返回按钮是否可见 */
	private boolean mButtonPrevVisible;
	/** 返回按钮的提示文字 */
	private CharSequence mButtonPrevText;

	/**
	 * mButtonPrevNext shares the back button's left and right compound drawables; only its
	 * background, visibility and text are set separately.
	 */
	protected Button mButtonPrev, mButtonNext, mButtonPrevNext;
	/** 下一步按钮的可用、不可用的文字颜色 */
	private int mButtonNextTextColor;
	private int mButtonNextTextDisabledColor;
	/**
	 * Holds a resolved colour after initAttributes (the red_title resource when the attribute is
	 * unset). With the one-argument constructor it stays 0, a fully transparent colour, when
	 * initContent applies it.
	 */
	private int backgroundColor;
	/** 下一步按钮的背景图片、左右绘制的默认图片ID */
	private int mButtonNextDrawable;
	private int mButtonNextDrawableLeft;
	private int mButtonNextDrawableRight;
	/** 下一步按钮可用还是不可用 */
	private boolean mButtonNextEnabled;
	/** 下一步按钮是否可见 */
	private boolean mButtonNextVisible;
	/**
	 * Never null after initAttributes reads XML: an unset text becomes an empty string, unlike
	 * mTitleText, which stays null so the layout's title text is kept.
	 */
	private CharSequence mButtonNextText;
	private boolean mButtonPrevNextVisible;
	private int mButtonPrevNextDrawable;

	/** 最后按钮 */
	protected Button mButtonLast;
	/** 最后第二个按钮 */
	protected Button mButtonLastLast;

	private int mButtonLastDrawable;
	private int mButtonLastLastDrawable;

	private int mButtonLastDrawableLeft;
	private int mButtonLastLastDrawableLeft;

	private int mButtonLastDrawableRight;
	private int mButtonLastLastDrawableRight;

	private boolean mButtonLastVisible;
	private boolean mButtonLastLastVisible;

	private boolean mButtonLastEnabled;
	private boolean mButtonLastLastEnabled;

	private CharSequence mButtonLastText;

	private CharSequence mButtonLastLastText;

	private int mButtonLastTextColor;
	private int mButtonLastLastTextColor;

	/** 最后/最后第二个按钮的不可用的文字颜色 */
	private int mButtonLastTextDisabledColor;
	private int mButtonLastLastTextDisabledColor;

	private TextView mTitle;

	/** 标题的文字颜色 */
	private int mTitleTextColor;
	/** 标题名称 */
	private CharSequence mTitleText;
	/**
	 * Fallback for button clicks when no per-button OnClickListener is set. Only an
	 * OnNavigationButtonClick subclass also receives the last-last and prev-next clicks, because
	 * the interface declares no methods for them.
	 */
	private OnNavigationButtonClickListener onNavigationButtonClickListener;

	/**
	 * Consulted by the long-click handler on the next button at press time, so it may be set or
	 * changed after construction.
	 */
	private OnLongClickListener onButtonNextLongClickListener;

	private OnClickListener onButtonPrevClicklistener;
	private OnClickListener onButtonNextClicklistener;
	private OnClickListener onButtonLastClicklistener;
	private OnClickListener onButtonLastLastClicklistener;

	/**
	 * Read at click time by the handler that setTitleClickEventEnable installs; the two
	 * setOnTitleClickListener methods store it here but call their own captured argument instead.
	 */
	private OnClickListener titleClickListener;

	private final Context context;

	private final Resources mResources;
	private OnClickListener onButtonPrevNextClicklistener;

	private boolean titleClickEventEnable;

	private BroadcastReceiver netStateBroadcastReceiver;
	private boolean mBottomLineShow;
	private int mBottomLineDrawable;

	private LinearLayout right_btn_rl;


	/**
	 * Skips initAttributes, so every field keeps its Java default: all visibility flags are false,
	 * so every button starts GONE, the colours are 0 and the texts are null.
	 */
	public UIHeaderBarView(Context context){
		super(context);
		this.context = context;
		this.mResources = getResources();
		initContent();
		initEvents();
	}

	/**
	 * Attribute reading must come before initContent, whose init methods read the fields it fills,
	 * and initEvents must follow initContent, because it needs the buttons that initContent looks
	 * up.
	 */
	public UIHeaderBarView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		this.context = context;
		this.mResources = getResources();
		initAttributes(attrs);
		initContent();
		initEvents();
	}

	public UIHeaderBarView(Context context, AttributeSet attrs){
		super(context, attrs);
		this.context = context;
		this.mResources = getResources();
		initAttributes(attrs);
		initContent();
		initEvents();
	}

	/**
	 * Returns the right-hand compound drawable id of the next button, not its background id.
	 */
	public int getNextDrawable() {
		return mButtonNextDrawableRight;
	}

	public CharSequence getNextText() {
		return mButtonNextText;
	}

	public int getNextTextColor() {
		return mButtonNextTextColor;
	}

	/**
	 * Returns the left-hand compound drawable id of the back button, not its background id.
	 */
	public int getPrevDrawable() {
		return mButtonPrevDrawableLeft;
	}

	public CharSequence getPrevText() {
		return mButtonPrevText;
	}

	public int getPrevTextColor() {
		return mButtonPrevTextColor;
	}

	public CharSequence getTitle() {
		return mTitleText;
	}

	public int getTitleColor() {
		return mTitleTextColor;
	}

	/**
	 * The numbers passed to the TypedArray getters are positions in the UIHeaderBarView styleable
	 * array, and the second argument is the value used when that attribute is absent. A null set,
	 * which the XML constructors pass through, leaves every field at its default.
	 */
	private void initAttributes(AttributeSet attrs) {
		if (attrs == null) {
			return;
		}
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.UIHeaderBarView);

		mButtonNextDrawable = a.getResourceId(19, 0);
		mButtonNextDrawableLeft = a.getResourceId(20, 0);
		mButtonNextDrawableRight = a.getResourceId(21, 0);
		mButtonNextVisible = a.getBoolean(26, true);
		mButtonNextEnabled = a.getBoolean(22, true);
		titleClickEventEnable = a.getBoolean(37, false);
		CharSequence tempText = a.getText(23);
		if (tempText != null) {
			mButtonNextText = tempText;
		} else {
			mButtonNextText = "";
		}
		// getColor
		mButtonNextTextColor = a.getResourceId(24, 0);
		// getResourceId returns 0 when the attribute is unset, so 0 selects a default colour;
		// otherwise the id is resolved. For example, an unset value here ends as the colour of
		// android.R.color.white, while a set id ends as that resource's colour. The same pattern
		// repeats for every colour below.
		if (mButtonNextTextColor != 0) {
			mButtonNextTextColor = mResources.getColor(mButtonNextTextColor);
		} else {
			mButtonNextTextColor = mResources.getColor(android.R.color.white);
		}
		mButtonNextTextDisabledColor = a.getResourceId(25, 0);
		if (mButtonNextTextDisabledColor != 0) {
			mButtonNextTextDisabledColor = mResources.getColor(mButtonNextTextDisabledColor);
		} else {
			mButtonNextTextDisabledColor = mResources.getColor(android.R.color.darker_gray);
		}

		// Unlike the text colours, the default here is the app's red_title colour rather than a
		// platform colour.
		backgroundColor = a.getResourceId(0, 0);
		if(backgroundColor==0){
			backgroundColor = mResources.getColor(R.color.red_title);
		}else {
			backgroundColor = mResources.getColor(backgroundColor);
		}


		mButtonPrevDrawable = a.getResourceId(27, 0);
		mButtonPrevDrawableLeft = a.getResourceId(28, 0);
		mButtonPrevDrawableRight = a.getResourceId(30, 0);
		mButtonPrevVisible = a.getBoolean(36, true);
		mButtonPrevEnabled = a.getBoolean(31, true);
		tempText = a.getText(33);
		if (tempText != null) {
			mButtonPrevText = tempText;
		} else {
			mButtonPrevText = "";
		}
		// getColor
		mButtonPrevTextColor = a.getResourceId(34, 0);
		if (mButtonPrevTextColor != 0) {
			mButtonPrevTextColor = mResources.getColor(mButtonPrevTextColor);
		} else {
			mButtonPrevTextColor = mResources.getColor(android.R.color.white);
		}
		mButtonPrevTextDisabledColor = a.getResourceId(35, 0);
		if (mButtonPrevTextDisabledColor != 0) {
			mButtonPrevTextDisabledColor = mResources.getColor(mButtonPrevTextDisabledColor);
		} else {
			mButtonPrevTextDisabledColor = mResources.getColor(android.R.color.darker_gray);
		}

		// Only a background and a visibility flag are read for this button, and its visibility
		// defaults to false, unlike the back and next buttons, which default to visible.
		mButtonPrevNextDrawable = a.getResourceId(29, 0);
		mButtonPrevNextVisible = a.getBoolean(32, false);

		mButtonLastDrawable = a.getResourceId(1, 0);
		mButtonLastLastDrawable = a.getResourceId(5, 0);

		mButtonLastDrawableLeft = a.getResourceId(2, 0);
		mButtonLastLastDrawableLeft = a.getResourceId(6, 0);

		mButtonLastDrawableRight = a.getResourceId(3, 0);
		mButtonLastLastDrawableRight = a.getResourceId(7, 0);

		// Both right-side extra buttons default to hidden and enabled.
		mButtonLastVisible = a.getBoolean(16, false);
		mButtonLastLastVisible = a.getBoolean(12, false);

		mButtonLastEnabled = a.getBoolean(4, true);
		mButtonLastLastEnabled = a.getBoolean(8, true);

		tempText = a.getText(13);
		if (tempText != null) {
			mButtonLastText = tempText;
		} else {
			mButtonLastText = "";
		}

		tempText = a.getText(9);
		if (tempText != null) {
			mButtonLastLastText = tempText;
		} else {
			mButtonLastLastText = "";
		}

		// getColor
		mButtonLastTextColor = a.getResourceId(14, 0);
		if (mButtonLastTextColor != 0) {
			mButtonLastTextColor = mResources.getColor(mButtonLastTextColor);
		} else {
			mButtonLastTextColor = mResources.getColor(android.R.color.white);
		}
		mButtonLastLastTextColor = a.getResourceId(10, 0);
		if (mButtonLastLastTextColor != 0) {
			mButtonLastLastTextColor = mResources.getColor(mButtonLastLastTextColor);
		} else {
			mButtonLastLastTextColor = mResources.getColor(android.R.color.white);
		}
		mButtonLastTextDisabledColor = a.getResourceId(15, 0);
		if (mButtonLastTextDisabledColor != 0) {
			mButtonLastTextDisabledColor = mResources.getColor(mButtonLastTextDisabledColor);
		} else {
			mButtonLastTextDisabledColor = mResources.getColor(android.R.color.darker_gray);
		}
		mButtonLastLastTextDisabledColor = a.getResourceId(11, 0);
		if (mButtonLastLastTextDisabledColor != 0) {
			mButtonLastLastTextDisabledColor = mResources.getColor(mButtonLastLastTextDisabledColor);
		} else {
			mButtonLastLastTextDisabledColor = mResources.getColor(android.R.color.darker_gray);
		}

		// The title is stored only when present, so an unset attribute leaves mTitleText null and
		// initTextViewTitle keeps whatever text the layout defines.
		tempText = a.getText(39);
		if (tempText != null) {
			mTitleText = tempText.toString();
		}
		mTitleTextColor = a.getResourceId(38, 0);
		if (mTitleTextColor != 0) {
			mTitleTextColor = mResources.getColor(mTitleTextColor);
		} else {
			mTitleTextColor = mResources.getColor(android.R.color.white);
		}
		//底部横线
		mBottomLineShow = a.getBoolean(18, false);
		mBottomLineDrawable = a.getResourceId(17, 0);
		// TypedArray instances are pooled by the framework and must be recycled once read; no
		// value can be read from it after this.
		a.recycle();
	}

	private void initContent() {
		// Passing this as the root attaches the inflated children to this view, so the returned
		// view is this view itself and every lookup below searches its own children.
		View contentView = View.inflate(context, R.layout.widget_header_bar, this);

		netText = (TextView) contentView.findViewById(R.id.tv_network_status);
		loading_progressbar=(ProgressBar)contentView.findViewById(R.id.headerbar_loading_progressbar);
		loading_progressbar.setVisibility(View.GONE);
		header_rl = (RelativeLayout) contentView.findViewById(R.id.header_rl);
		header_rl.setBackgroundColor(backgroundColor);
		// These run after the background is set and each reads the fields filled by
		// initAttributes; each button init returns early if its id is missing from the layout,
		// except the prev-next one.
		initButtonPrev(contentView);
		initButtonPrevNext(contentView);
		initTextViewTitle(contentView);
		initButtonLast(contentView);
		initButtonLastLast(contentView);
		initButtonNext(contentView);
	}

	private void initButtonPrev(View contentView) {
		mButtonPrev = (Button) contentView.findViewById(R.id.button_prev);
		if (mButtonPrev == null) {
			return;
		}
		// Text colour is chosen by enabled state: enabled with a non-zero colour uses the normal
		// colour, and disabled with a non-zero disabled colour uses that one. In any other case
		// the layout's colour is left, which happens when both fields are 0 after the one-argument
		// constructor.
		mButtonPrev.setVisibility(mButtonPrevVisible ? View.VISIBLE : View.GONE);
		mButtonPrev.setEnabled(mButtonPrevEnabled);

		setButtonCompoundDrawables(mButtonPrev, mButtonPrevDrawableLeft, mButtonPrevDrawableRight);
		// A 0 id means no background was configured, so a transparent background replaces the
		// layout's one instead of leaving it.
		if (mButtonPrevDrawable != 0) {
			mButtonPrev.setBackgroundResource(mButtonPrevDrawable);
		}else{
			mButtonPrev.setBackgroundResource(android.R.color.transparent);
		}

		if (mButtonPrevEnabled && mButtonPrevTextColor != 0) {
			mButtonPrev.setTextColor(mButtonPrevTextColor);
		} else {
			if (!mButtonPrevEnabled && mButtonPrevTextDisabledColor != 0) {
				mButtonPrev.setTextColor(mButtonPrevTextDisabledColor);
			}
		}
		if (mButtonPrevText != null) {
			mButtonPrev.setText(mButtonPrevText);
		}

	}

	private void initButtonPrevNext(View contentView) {
		mButtonPrevNext = (Button) contentView.findViewById(R.id.button_prev_next);

		mButtonPrevNext.setVisibility(mButtonPrevNextVisible ? View.VISIBLE : View.GONE);

		// Uses the back button's left and right drawable ids; with a 0 background id the layout's
		// background is left in place.
		setButtonCompoundDrawables(mButtonPrevNext, mButtonPrevDrawableLeft, mButtonPrevDrawableRight);
		if (mButtonPrevNextDrawable != 0) {
			mButtonPrevNext.setBackgroundResource(mButtonPrevNextDrawable);
		}

	}

	/**
	 * Same steps as initButtonPrev, applied to the next button's own fields.
	 */
	private void initButtonNext(View contentView) {
		mButtonNext = (Button) contentView.findViewById(R.id.button_next);
		if (mButtonNext == null) {
			return;
		}
		mButtonNext.setVisibility(mButtonNextVisible ? View.VISIBLE : View.GONE);
		mButtonNext.setEnabled(mButtonNextEnabled);
		setButtonCompoundDrawables(mButtonNext, mButtonNextDrawableLeft, mButtonNextDrawableRight);
		if (mButtonNextDrawable != 0) {
			mButtonNext.setBackgroundResource(mButtonNextDrawable);
		}else{
			mButtonNext.setBackgroundResource(android.R.color.transparent);
		}
		if (mButtonNextEnabled && mButtonNextTextColor != 0) {
			mButtonNext.setTextColor(mButtonNextTextColor);
		} else {
			if (!mButtonNextEnabled && mButtonNextTextDisabledColor != 0) {
				mButtonNext.setTextColor(mButtonNextTextDisabledColor);
			}
		}
		if (mButtonNextText != null) {
			mButtonNext.setText(mButtonNextText);
		}

	}

	private void initButtonLast(View contentView) {
		mButtonLast = (Button) contentView.findViewById(R.id.button_last);
		if(mButtonLast==null){
			return;
		}
		// right_rl is looked up only here, so it stays null when the layout has no button_last.
		right_btn_rl=(LinearLayout)contentView.findViewById(R.id.right_rl);
		mButtonLast.setVisibility(mButtonLastVisible ? View.VISIBLE : View.GONE);
		mButtonLast.setEnabled(mButtonLastEnabled);
		setButtonCompoundDrawables(mButtonLast, mButtonLastDrawableLeft, mButtonLastDrawableRight);
		if (mButtonLastDrawable != 0) {
			mButtonLast.setBackgroundResource(mButtonLastDrawable);
		}else{
			mButtonLast.setBackgroundResource(android.R.color.transparent);
		}
		if (mButtonLastEnabled && mButtonLastTextColor != 0) {
			mButtonLast.setTextColor(mButtonLastTextColor);
		} else {
			if (!mButtonLastEnabled && mButtonLastTextDisabledColor != 0) {
				mButtonLast.setTextColor(mButtonLastTextDisabledColor);
			}
		}

		if (mButtonLastText != null) {
			mButtonLast.setText(mButtonLastText);
		}
	}

	/**
	 * Same steps as initButtonLast for the second button from the end.
	 */
	private void initButtonLastLast(View contentView) {
		mButtonLastLast = (Button) contentView.findViewById(R.id.button_last_last);
		if(mButtonLastLast==null){
			return;
		}

		mButtonLastLast.setVisibility(mButtonLastLastVisible ? View.VISIBLE : View.GONE);
		mButtonLastLast.setEnabled(mButtonLastLastEnabled);
		setButtonCompoundDrawables(mButtonLastLast, mButtonLastLastDrawableLeft, mButtonLastLastDrawableRight);
		if (mButtonLastLastDrawable != 0) {
			mButtonLastLast.setBackgroundResource(mButtonLastLastDrawable);
		}else{
			mButtonLastLast.setBackgroundResource(android.R.color.transparent);
		}
		if (mButtonLastLastEnabled && mButtonLastLastTextColor != 0) {
			mButtonLastLast.setTextColor(mButtonLastLastTextColor);
		} else {
			if (!mButtonLastLastEnabled && mButtonLastLastTextDisabledColor != 0) {
				mButtonLastLast.setTextColor(mButtonLastLastTextDisabledColor);
			}
		}

		if (mButtonLastLastText != null) {
			mButtonLastLast.setText(mButtonLastLastText);
		}
	}

	private void initTextViewTitle(View contentView) {
		mTitle = (TextView) contentView.findViewById(R.id.textview_title);
		down_up_iv=(ImageView)contentView.findViewById(R.id.down_up_iv);
		// The tag starts at 0, the closed state, which every title click handler expects to find
		// as an Integer before it can toggle.
		down_up_iv.setVisibility(View.GONE);
		down_up_iv.setTag(0);
		title_rl=(RelativeLayout)contentView.findViewById(R.id.title_rl);
		textviewTitle2=(TextView)contentView.findViewById(R.id.textview_title_2);
		// The helper views above are looked up first, so they exist even when the layout lacks the
		// title; without the title nothing else is styled.
		if (mTitle == null) {
			return;
		}
		if (mTitleTextColor != 0) {
			mTitle.setTextColor(mTitleTextColor);
		}
		if (mTitleText != null) {
			mTitle.setText(mTitleText);
		}
		// Applies the attribute value, which may install the toggling title click handler straight
		// away.
		setTitleClickEventEnable(titleClickEventEnable);
	}
	//为标题添加第二行文字
	public void setSecondTitle(String str){
		// Does nothing if the layout has no textview_title_2; otherwise makes the line visible and
		// sets its text.
		if(textviewTitle2!=null){
			textviewTitle2.setVisibility(VISIBLE);
			textviewTitle2.setText(str);
		}
	}

	public TextView getSecondTitle(){

		return textviewTitle2;
	}

	public boolean isTitleClickEventEnable() {
		return titleClickEventEnable;
	}

	/**
	 * Enabling draws the down arrow and replaces title_rl's click listener with a toggle.
	 * Disabling removes the arrow and the listener, so a listener set through
	 * setOnTitleClickListener is dropped too.
	 */
	public void setTitleClickEventEnable(boolean titleClickEventEnable) {
		this.titleClickEventEnable = titleClickEventEnable;
		if(titleClickEventEnable){
			down_up_iv.setVisibility(GONE);
			Drawable drawable = context.getResources().getDrawable(R.mipmap.abc_button_down_white);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			mTitle.setCompoundDrawables(null, null, drawable, null);
			title_rl
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Without a title listener the click is ignored entirely and the arrow
							// does not change.
							if (titleClickListener != null) {
								// Toggle step: tag 0 becomes 1 with the up arrow, anything else
								// becomes 0 with the down arrow. The same value goes onto the
								// clicked view, so the listener can read the new state from
								// v.getTag(). For example, the first click passes tag 1 and the
								// second passes 0.
								if((Integer)down_up_iv.getTag()==0){
									v.setTag(1);
									down_up_iv.setTag(1);
									Drawable drawable = context.getResources().getDrawable(R.mipmap.abc_button_top_white);
									drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
									mTitle.setCompoundDrawables(null, null, drawable, null);
								}else{
									v.setTag(0);
									down_up_iv.setTag(0);
									Drawable drawable = context.getResources().getDrawable(R.mipmap.abc_button_down_white);
									drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
									mTitle.setCompoundDrawables(null, null, drawable, null);
								}
								titleClickListener.onClick(v);
							}
						}
					});
		}else{
			down_up_iv.setVisibility(GONE);
			mTitle.setCompoundDrawables(null, null, null, null);
			title_rl.setOnClickListener(null);
		}
	}
	/**
	 * Returns the shared state to closed and redraws the down arrow; the next click of any
	 * toggling handler then switches to the up state. The clicked area's own tag is not touched.
	 */
	public void resetTitleImageView(){
		down_up_iv.setTag(0);
		Drawable drawable = context.getResources().getDrawable(R.mipmap.abc_button_down_white);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		mTitle.setCompoundDrawables(null, null, drawable, null);
	}
	/**
	 * Installs one shared listener on all five buttons; the early return happens only when all
	 * four checked buttons are missing.
	 */
	private void initEvents() {
		if (mButtonPrev == null && mButtonNext == null && mButtonLast == null  && mButtonPrevNext == null) {
			return;
		}
		OnClickListener mClickListener = new OnClickListener() {
			@Override
			public void onClick(View view) {

				// Buttons are told apart by identity. A listener set for that button wins; only
				// when it is null does the navigation listener receive the call, so both are never
				// called for one click.
				if (view == mButtonPrev) {
					if (onButtonPrevClicklistener != null) {
						onButtonPrevClicklistener.onClick(view);
					} else {
						if (onNavigationButtonClickListener != null) {
							onNavigationButtonClickListener.onButtonPrevClick(view);
						}
					}
				} else if (view == mButtonNext) {
					if (onButtonNextClicklistener != null) {
						onButtonNextClicklistener.onClick(view);
					} else {
						if (onNavigationButtonClickListener != null) {
							onNavigationButtonClickListener.onButtonNextClick(view);
						}
					}
				} else if (view == mButtonLast) {
					if (onButtonLastClicklistener != null) {
						onButtonLastClicklistener.onClick(view);
					} else {
						if (onNavigationButtonClickListener != null) {
							onNavigationButtonClickListener.onButtonLastClick(view);
						}
					}
				} else if (view == mButtonLastLast) {
					// The interface has no method for this button, so the navigation listener is
					// called only when it is an OnNavigationButtonClick, through a cast.
					if (onButtonLastLastClicklistener != null) {
						onButtonLastLastClicklistener.onClick(view);
					} else {
						if (onNavigationButtonClickListener != null
								&& onNavigationButtonClickListener instanceof OnNavigationButtonClick) {
							((OnNavigationButtonClick) onNavigationButtonClickListener).onButtonLastLastClick(view);
						}
					}
				} else if (view == mButtonPrevNext) {
					if (onButtonPrevNextClicklistener != null) {
						onButtonPrevNextClicklistener.onClick(view);
					} else {
						if (onNavigationButtonClickListener != null
								&& onNavigationButtonClickListener instanceof OnNavigationButtonClick) {
							((OnNavigationButtonClick) onNavigationButtonClickListener).onButtonPrevNext(view);
						}
					}
				}

			}
		};

		mButtonPrev.setOnClickListener(mClickListener);
		mButtonNext.setOnClickListener(mClickListener);
		mButtonLast.setOnClickListener(mClickListener);
		mButtonLastLast.setOnClickListener(mClickListener);
		mButtonPrevNext.setOnClickListener(mClickListener);
		// Returning true marks the long press as handled, so releasing the button after a long
		// press does not also fire the normal click. That happens even when no long-click listener
		// is set.
		mButtonNext.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (onButtonNextLongClickListener != null) {
					return onButtonNextLongClickListener.onLongClick(v);
				}
				return true;
			}

		});

	}

	public OnLongClickListener getOnButtonNextLongClickListener() {
		return onButtonNextLongClickListener;
	}

	public void setOnButtonNextLongClickListener(OnLongClickListener onButtonNextLongClickListener) {
		this.onButtonNextLongClickListener = onButtonNextLongClickListener;
	}

	/*
	 * 获取指定的Drawable，并设定好显示的宽、高
	 */
	private Drawable getDrawable(int resId) {
		Drawable tempDrawable;
		// Ids of 0 or below give null, which setCompoundDrawables treats as no drawable on that
		// side.
		if (resId > 0) {
			tempDrawable = mResources.getDrawable(resId);
			// setCompoundDrawables draws with the bounds a drawable already has, so they are set
			// here to its minimum size; without them the image would have empty bounds.
			tempDrawable.setBounds(0, 0, tempDrawable.getMinimumWidth(), tempDrawable.getMinimumHeight());
		} else {
			tempDrawable = null;
		}
		return tempDrawable;
	}

	/*
	 * 在button的text左右绘制指定的图片
	 */
	private void setButtonCompoundDrawables(Button button, int leftResId, int rightResId) {
		// Passing 0 for a side clears it, and the top and bottom are always cleared. Both sides
		// are set on each call, which is why every single-side setter passes the stored id for the
		// other side.
		button.setCompoundDrawables(getDrawable(leftResId), null, getDrawable(rightResId), null);
	}

	public boolean isNextEnabled() {
		return mButtonNextEnabled;
	}

	public boolean isNextVisible() {
		return mButtonNextVisible;
	}

	public boolean isPrevEnabled() {
		return mButtonPrevEnabled;
	}

	public boolean isPrevVisible() {
		return mButtonPrevVisible;
	}

	public boolean isLastEnable() {
		return mButtonLastEnabled;
	}

	public boolean isLastLastEnable() {
		return mButtonLastLastEnabled;
	}

	public boolean isLastVisible() {
		return mButtonLastVisible;
	}

	public boolean isLastLastVisible() {
		return mButtonLastLastVisible;
	}

	public void removeOnNavigationButtonClickListener() {
		onNavigationButtonClickListener = null;
	}

	/**
	 * Unlike initButtonNext, this applies the given id as is, with no transparent fallback for 0.
	 */
	public void setButtonNextDrawable(int resId) {
		mButtonNextDrawable = resId;
		mButtonNext.setBackgroundResource(mButtonNextDrawable);
	}

	public void setButtonNextDrawableLeft(int resId) {
		mButtonNextDrawableLeft = resId;
		setButtonCompoundDrawables(mButtonNext, mButtonNextDrawableLeft, mButtonNextDrawableRight);
	}

	public void setButtonNextDrawableRight(int resId) {
		mButtonNextDrawableRight = resId;
		setButtonCompoundDrawables(mButtonNext, mButtonNextDrawableLeft, mButtonNextDrawableRight);
	}

	/**
	 * Besides the enabled state and matching text colour, this makes the button visible whatever
	 * mButtonNextVisible holds, and leaves that flag unchanged.
	 */
	public void setButtonNextEnabled(boolean enabled) {
		mButtonNextEnabled = enabled;
		mButtonNext.setEnabled(mButtonNextEnabled);
		mButtonNext.setVisibility(View.VISIBLE);
		if (mButtonNextEnabled && mButtonNextTextColor != 0) {
			mButtonNext.setTextColor(mButtonNextTextColor);
		} else {
			if (!mButtonNextEnabled && mButtonNextTextDisabledColor != 0) {
				mButtonNext.setTextColor(mButtonNextTextDisabledColor);
			}
		}
	}

	public void setButtonNextText(String text) {
		mButtonNextText = text;
		mButtonNext.setText(text);
	}

	/**
	 * Takes a colour resource id, stores the resolved colour as the enabled colour and applies it
	 * at once, even while the button is disabled.
	 */
	public void setButtonNextTextColor(int resId) {
		int color = mResources.getColor(resId);
		mButtonNextTextColor = color;
		mButtonNext.setTextColor(color);
	}

	public void setButtonNextVisible(boolean visible) {
		mButtonNextVisible = visible;
		mButtonNext.setVisibility(mButtonNextVisible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Replaces any earlier navigation listener; per-button OnClickListeners still take precedence
	 * over it in the shared dispatcher.
	 */
	public void setOnButtonClickListener(OnNavigationButtonClickListener navigationButtonClickListener) {
		this.onNavigationButtonClickListener = navigationButtonClickListener;
	}

	public void setButtonPrevDrawable(int resId) {
		mButtonPrevDrawable = resId;
		mButtonPrev.setBackgroundResource(mButtonPrevDrawable);
	}

	public void setButtonPrevDrawableLeft(int resId) {
		mButtonPrevDrawableLeft = resId;
		setButtonCompoundDrawables(mButtonPrev, mButtonPrevDrawableLeft, mButtonPrevDrawableRight);
	}

	public void setButtonPrevDrawableRight(int resId) {
		mButtonPrevDrawableRight = resId;
		setButtonCompoundDrawables(mButtonPrev, mButtonPrevDrawableLeft, mButtonPrevDrawableRight);
	}

	/**
	 * Updates the stored flag, the button and its text colour by the same rule as initButtonPrev;
	 * unlike setButtonNextEnabled, visibility is not touched.
	 */
	public void setButtonPrevEnabled(boolean enabled) {
		mButtonPrevEnabled = enabled;
		mButtonPrev.setEnabled(mButtonPrevEnabled);
		if (mButtonPrevEnabled && mButtonPrevTextColor != 0) {
			mButtonPrev.setTextColor(mButtonPrevTextColor);
		} else {
			if (!mButtonPrevEnabled && mButtonPrevTextDisabledColor != 0) {
				mButtonPrev.setTextColor(mButtonPrevTextDisabledColor);
			}
		}
	}

	public void setButtonPrevText(String text) {
		mButtonPrevText = text;
		mButtonPrev.setText(text);
	}

	public void setButtonPrevTextColor(int resId) {
		int color = mResources.getColor(resId);
		mButtonPrevTextColor = color;
		mButtonPrev.setTextColor(color);
	}

	public void setButtonPrevVisible(boolean visible) {
		mButtonPrevVisible = visible;
		mButtonPrev.setVisibility(mButtonPrevVisible ? View.VISIBLE : View.GONE);
	}

	public void setButtonPrevNextVisible(boolean visible) {
		mButtonPrevNextVisible = visible;
		mButtonPrevNext.setVisibility(mButtonPrevNextVisible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Shows the button as a side effect of setting its text; the text is not kept in any field.
	 */
	public void setButtonPrevNextText(String text) {
		setButtonPrevNextVisible(true);
		mButtonPrevNext.setText(text);
	}

	public void setButtonLastDrawable(int resId) {
		mButtonLastDrawable = resId;
		mButtonLast.setBackgroundResource(mButtonLastDrawable);
	}

	public void setButtonLastLastDrawable(int resId) {
		mButtonLastLastDrawable = resId;
		mButtonLastLast.setBackgroundResource(mButtonLastLastDrawable);
	}

	public void setButtonLastDrawableLeft(int resId) {
		mButtonLastDrawableLeft = resId;
		setButtonCompoundDrawables(mButtonLast, mButtonLastDrawableLeft, mButtonLastDrawableRight);
	}

	public void setButtonLastLastDrawableLeft(int resId) {
		mButtonLastLastDrawableLeft = resId;
		setButtonCompoundDrawables(mButtonLastLast, mButtonLastLastDrawableLeft, mButtonLastLastDrawableRight);
	}

	public void setButtonLastDrawableRight(int resId) {
		mButtonLastDrawableRight = resId;
		setButtonCompoundDrawables(mButtonLast, mButtonLastDrawableLeft, mButtonLastDrawableRight);
	}

	public void setButtonLastLastDrawableRight(int resId) {
		mButtonLastLastDrawableRight = resId;
		setButtonCompoundDrawables(mButtonLastLast, mButtonLastLastDrawableLeft, mButtonLastLastDrawableRight);
	}

	/**
	 * Applies the enabled flag and picks the text colour by the same rule used at construction.
	 */
	public void setButtonLastEnabled(boolean enabled) {
		mButtonLastEnabled = enabled;
		mButtonLast.setEnabled(mButtonLastEnabled);
		if (mButtonLastEnabled && mButtonLastTextColor != 0) {
			mButtonLast.setTextColor(mButtonLastTextColor);
		} else {
			if (!mButtonLastEnabled && mButtonLastTextDisabledColor != 0) {
				mButtonLast.setTextColor(mButtonLastTextDisabledColor);
			}
		}
	}

	public void setButtonLastLastEnable(boolean enabled) {
		mButtonLastLastEnabled = enabled;
		mButtonLastLast.setEnabled(mButtonLastLastEnabled);
		if (mButtonLastLastEnabled && mButtonLastLastTextColor != 0) {
			mButtonLastLast.setTextColor(mButtonLastLastTextColor);
		} else {
			if (!mButtonLastLastEnabled && mButtonLastLastTextDisabledColor != 0) {
				mButtonLastLast.setTextColor(mButtonLastLastTextDisabledColor);
			}
		}
	}

	public void setButtonLastText(String text) {
		mButtonLastText = text;
		mButtonLast.setText(text);
	}


	/**
	 * Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
	 * IllegalArgumentException on an unknown string. The inherited int overload colours this whole
	 * view, while this one colours only header_rl.
	 */
	public void setBackgroundColor(String color){
		header_rl.setBackgroundColor(Color.parseColor(color));
	}

	public void setButtonLastLastText(String text) {
		mButtonLastLastText = text;
		mButtonLastLast.setText(text);
	}

	public void setButtonLastTextColor(int resId) {
		int color = mResources.getColor(resId);
		mButtonLastTextColor = color;
		mButtonLast.setTextColor(color);
	}

	public void setButtonLastLastTextColor(int resId) {
		int color = mResources.getColor(resId);
		mButtonLastLastTextColor = color;
		mButtonLastLast.setTextColor(color);
	}

	public void setButtonLastVisible(boolean visible) {
		mButtonLastVisible = visible;
		mButtonLast.setVisibility(mButtonLastVisible ? View.VISIBLE : View.GONE);
	}

	public void setButtonLastLastVisible(boolean visible) {
		mButtonLastLastVisible = visible;
		mButtonLastLast.setVisibility(mButtonLastLastVisible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Overwrites the stored title, so getTitle returns this value afterwards.
	 */
	public void setTitle(CharSequence charSequence) {
		mTitleText = charSequence;
		mTitle.setText(mTitleText);
	}

	/**
	 * The field keeps the resource id passed in, not the resolved colour, so after this call
	 * getTitleColor returns that id.
	 */
	public void setTitleColor(int resId) {
		mTitleTextColor = resId;
		int color = mResources.getColor(mTitleTextColor);
		mTitle.setTextColor(color);
	}

	public Button getButtonPrev() {
		return mButtonPrev;
	}

	public Button getButtonNext() {
		return mButtonNext;
	}

	public Button getButtonLast() {
		return mButtonLast;
	}

	public Button getButtonLastLast() {
		return mButtonLastLast;
	}

	public Button getButtonPrevNext() {
		return mButtonPrevNext;
	}

	public TextView getTitleTextView() {
		return mTitle;
	}

	/* ===========================getters&setters============ */

	public View.OnClickListener getOnButtonPrevClicklistener() {
		return onButtonPrevClicklistener;
	}

	public void setOnButtonPrevClicklistener(View.OnClickListener onButtonPrevClicklistener) {
		this.onButtonPrevClicklistener = onButtonPrevClicklistener;
	}

	public View.OnClickListener getOnButtonNextClicklistener() {
		return onButtonNextClicklistener;
	}

	public void setOnButtonNextClicklistener(View.OnClickListener onButtonNextClicklistener) {
		this.onButtonNextClicklistener = onButtonNextClicklistener;
	}

	public View.OnClickListener getOnButtonLastClicklistener() {
		return onButtonLastClicklistener;
	}

	public void setOnButtonLastClicklistener(View.OnClickListener onButtonLastClicklistener) {
		this.onButtonLastClicklistener = onButtonLastClicklistener;
	}

	public View.OnClickListener getOnButtonLastLastClicklistener() {
		return onButtonLastLastClicklistener;
	}

	public void setOnButtonLastLastClicklistener(View.OnClickListener onButtonLastLastClicklistener) {
		this.onButtonLastLastClicklistener = onButtonLastLastClicklistener;
	}

	public View.OnClickListener getOnButtonPrevNextClicklistener() {
		return onButtonPrevNextClicklistener;
	}

	public void setOnButtonPrevNextClicklistener(View.OnClickListener onButtonPrevNextClicklistener) {
		this.onButtonPrevNextClicklistener = onButtonPrevNextClicklistener;
	}

	/**
	 * The listener and flag are captured by the new handler, which replaces title_rl's previous
	 * one. With isShowArrow false the tags and arrow are never changed, and the handler only
	 * forwards the click.
	 */
	public void setOnTitleClickListener(final OnClickListener onClickListener,final boolean isShowArrow) {
		this.titleClickListener = onClickListener;
		if(isShowArrow) {
			down_up_iv.setVisibility(GONE);
			Drawable drawable = context.getResources().getDrawable(R.mipmap.abc_button_down_white);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			mTitle.setCompoundDrawables(null, null, drawable, null);
		}
		title_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same toggle as in setTitleClickEventEnable: tag 0 becomes 1 with the up arrow,
				// any other value becomes 0 with the down arrow, and the clicked view gets the new
				// tag.
				if(isShowArrow){
					if((Integer)down_up_iv.getTag()==0){
						v.setTag(1);
						down_up_iv.setTag(1);
						Drawable drawable = context.getResources().getDrawable(R.mipmap.abc_button_top_white);
						drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
						mTitle.setCompoundDrawables(null, null, drawable, null);
					}else{
						v.setTag(0);
						down_up_iv.setTag(0);
						Drawable drawable = context.getResources().getDrawable(R.mipmap.abc_button_down_white);
						drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
						mTitle.setCompoundDrawables(null, null, drawable, null);
					}
				}
				// A null listener still lets the arrow toggle when isShowArrow is true; only the
				// forwarding is skipped.
				if (onClickListener != null) {

					onClickListener.onClick(v);
				}
			}
		});
	}
	/**
	 * Expects one of View.VISIBLE, View.INVISIBLE or View.GONE.
	 */
	public void setProgressbarVisiable(int visiable)
	{
		loading_progressbar.setVisibility(visiable);
	}

	/**
	 * Always toggles the shared tag and arrow on each click, even if no arrow was drawn before, so
	 * the first click draws the up arrow.
	 */
	public void setOnTitleClickListener(final OnClickListener onClickListener) {
		this.titleClickListener = onClickListener;
		title_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					if((Integer)down_up_iv.getTag()==0){
						v.setTag(1);
						down_up_iv.setTag(1);
						Drawable drawable = context.getResources().getDrawable(R.mipmap.abc_button_top_white);
						drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
						mTitle.setCompoundDrawables(null, null, drawable, null);
					}else{
						v.setTag(0);
						down_up_iv.setTag(0);
						Drawable drawable = context.getResources().getDrawable(R.mipmap.abc_button_down_white);
						drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
						mTitle.setCompoundDrawables(null, null, drawable, null);
					}
				if (onClickListener != null) {

					onClickListener.onClick(v);
				}
			}
		});
	}

	public OnClickListener getOnTitleClickListener() {
		return this.titleClickListener;
	}

	// ==========================listener for button click events============
	public static interface OnNavigationButtonClickListener {

		/** 返回按钮点击 */
		public void onButtonPrevClick(View view);

		/** 下一步按钮点击 */
		public void onButtonNextClick(View view);

		/** mButtonLast点击 */
		public void onButtonLastClick(View view);

	}

	/**
	 * Empty implementations let a caller override only the callbacks it needs. This subclass is
	 * also the only way to receive the last-last and prev-next callbacks, which the dispatcher
	 * reaches through a cast.
	 */
	public static class OnNavigationButtonClick implements OnNavigationButtonClickListener {

		/** 返回按钮点击 */
		@Override
		public void onButtonPrevClick(View view) {

		}

		/** 下一步按钮点击 */
		@Override
		public void onButtonNextClick(View view) {

		}

		/** mButtonLast点击 */
		@Override
		public void onButtonLastClick(View view) {

		}

		public void onButtonLastLastClick(View view) {

		}

		public void onButtonPrevNext(View view) {

		}

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

}
