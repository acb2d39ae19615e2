/*
 * Renders a form row with a title, an optional star, an optional arrow and a content area. The
 * content area shows one of three widgets chosen by type: plain text, an editable field or an
 * image loaded from a URL. The constructors inflate the layout first, then read XML attributes for
 * the title, hint, star, arrow and type, and then render the content area again for that type.
 * Callers change the mode and the value together through setContent and read values back with
 * getEditContent or getContentText. Taps on the inner row go to a single OnItemClickListener.
 */
package com.cms.peixun.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.common.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

public class UserInfoItemView extends RelativeLayout {

	TextView tv_name;
	TextView tv_star;
	RelativeLayout rl_item;
	TextView tv_content;
	EditText et_content;
	ImageView iv_content;
	ImageView iv_jiantou;

	CharSequence titleText;
	Context context;
	// 内容的显示类型
	int type;
	public static final int TYPE_text = 0;
	public static final int TYPE_edit = 1;
	public static final int TYPE_image = 2;

	// itemClick
	public interface OnItemClickListener {
		public void onClick();
	}

	OnItemClickListener onItemClickListener;

	public UserInfoItemView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public UserInfoItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
		initAttributes(attrs);
	}

	public UserInfoItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
		initAttributes(attrs);
	}

	private void initView() {
		View item = View.inflate(context, R.layout.layout_userinfo_item, this);
		tv_name = (TextView) item.findViewById(R.id.tv_name);
		tv_star = (TextView) item.findViewById(R.id.tv_star);
		rl_item = (RelativeLayout) item.findViewById(R.id.rl_item);
		tv_content = (TextView) item.findViewById(R.id.tv_content);
		et_content = (EditText) item.findViewById(R.id.et_content);
		iv_content = (ImageView) item.findViewById(R.id.iv_content);
		iv_jiantou = (ImageView) item.findViewById(R.id.iv_jiantou);
		//默认值
		setTypeView("");
		// The listener is read at click time, so it can be set after construction; the arrow
		// attribute does not control whether clicks fire.
		rl_item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					onItemClickListener.onClick();
				}
			}
		});
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	private void initAttributes(AttributeSet attrs) {
		if (attrs == null)
			return;
		TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.UserInfoItemView);

		// 样式属性下标：0 箭头，1 提示，2 星号，3 标题，4 类型
		CharSequence title = arr.getText(3);
		CharSequence hint = arr.getText(1);
		// The same hint goes to both the edit field and the text view, so it shows in whichever
		// mode is active.
		et_content.setHint(hint);
		tv_content.setHint(hint);
		boolean canClick = arr.getBoolean(0, false);
		if (title != null) {
			titleText = title;
			setTitle(titleText);
		} else {
			// Without a title attribute, the title text from the layout stays in place and
			// titleText just records an empty string.
			titleText = "";
		}
		if (canClick) {
			iv_jiantou.setVisibility(View.VISIBLE);
		} else {
			iv_jiantou.setVisibility(View.GONE);
		}
		boolean showStar = arr.getBoolean(2, false);
		if (showStar) {
			tv_star.setVisibility(View.VISIBLE);
		} else {
			tv_star.setVisibility(View.GONE);
		}
		// An integer outside the three types falls to the default branch of setTypeView, which
		// leaves every content widget as it was.
		type = arr.getInteger(4, TYPE_text);
		arr.recycle();
		// Renders again now that the type is known, because initView rendered with the default
		// text type.
		setTypeView("");
	}

	public void setTitle(CharSequence title) {
		tv_name.setText(title);
	}
	
	/**
	 * Returns the title text, not the content.
	 */
	public String getText() {
		return tv_name.getText().toString();
	}
	
	private void setTypeView(String content) {
		switch (type) {
		case TYPE_text:
			tv_content.setVisibility(View.VISIBLE);
			et_content.setVisibility(View.GONE);
			iv_content.setVisibility(View.GONE);
			tv_content.setText(content);
			break;
		case TYPE_edit:
			et_content.setVisibility(View.VISIBLE);
			tv_content.setVisibility(View.GONE);
			iv_content.setVisibility(View.GONE);
			et_content.setText(content);
			break;
		case TYPE_image:
			iv_content.setVisibility(View.VISIBLE);
			tv_content.setVisibility(View.GONE);
			et_content.setVisibility(View.GONE);
			// content is treated as a path and appended to the base from Constants.getHttpBase
			// before ImageLoader displays it.
			ImageLoader.getInstance().displayImage(Constants.getHttpBase(context) + content, iv_content);
			break;
		default:
			break;
		}
	}

	/**
	 * The type is set before rendering, so only the widget for the new mode is shown and filled;
	 * the other widgets keep their earlier values.
	 */
	public void setContent(int type, String content) {
		this.type = type;
		setTypeView(content);
	}
	
	/**
	 * Reads the field even when it is hidden, so in text or image mode this returns whatever the
	 * field last held.
	 */
	public String getEditContent() {
		return et_content.getText().toString();
	}

	public String getContentText() {
		return tv_content.getText().toString();
	}
}
