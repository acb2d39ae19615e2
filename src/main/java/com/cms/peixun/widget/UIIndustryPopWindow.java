/*
 * Shows a full-screen popup with one wheel of industry names and passes the chosen industry to a
 * listener on confirm. The constructor inflates the layout, hides the second wheel, wires the
 * buttons and then calls setUpData. setUpData parses the bundled JSON asset into allData and a
 * parallel name array mData, then gives mData to the wheel. Each wheel change refreshes
 * mCurrentIndustryName from mData, and the confirm button maps that name back to an IndustryItem
 * through getIndustry. allData and mData share one order, so wheel index i names allData entry i.
 */
package com.cms.peixun.widget;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cms.common.widget.wheelview.OnWheelChangedListener;
import com.cms.common.widget.wheelview.WheelView;
import com.cms.peixun.R;
import com.cms.peixun.widget.wheel.ArrayWheelAdapter;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UIIndustryPopWindow extends PopupWindow implements View.OnClickListener, OnWheelChangedListener {

	public interface OnIndustryConfirmListener {
		void onClick(IndustryItem v);
	}
	
	/**
	 * A plain id and name pair taken from each JSON object; a fixed first entry with id 0 is added
	 * ahead of the asset entries.
	 */
	public static class IndustryItem {
		public int id;
		public String name;

		public IndustryItem() {
		}

		public IndustryItem(int id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	/**
	 * Filled by initProvinceData: index 0 is the fixed entry, followed by the asset entries in
	 * file order.
	 */
	List<IndustryItem> allData = new ArrayList<IndustryItem>();

	private final TextView btnSure;
	private final Context context;
	private final WheelView mView;

	private OnIndustryConfirmListener onIndustryConfirmListener;
	protected String mCurrentIndustryName;

	/**
	 * Wheel labels built from allData in the same order, so one wheel index selects the same entry
	 * in both arrays.
	 */
	protected String[] mData;

	public UIIndustryPopWindow(Context context) {
		super(context);

		this.context = context;
		View view = View.inflate(context, R.layout.sea_dialog_pop_city, null);
		mView = (WheelView) view.findViewById(R.id.id_province);
		// Only the first wheel is used; the layout's second wheel is hidden.
		view.findViewById(R.id.id_city).setVisibility(View.GONE);

		btnSure = (TextView) view.findViewById(R.id.btn_myinfo_sure);
		TextView btnCancel = (TextView) view.findViewById(R.id.btn_myinfo_cancel);

		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);

		ColorDrawable dw = new ColorDrawable(0xb0000000);
		setBackgroundDrawable(dw);
		setAnimationStyle(R.style.AnimationsPopMenuFromBottom);

		// The root fills the screen, so a tap that lands on it, rather than on a child with its
		// own handler, dismisses the popup.
		view.setClickable(true);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		mView.addChangingListener(this);
		btnSure.setOnClickListener(this);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// Runs last because it needs context and mView to be set already.
		setUpData();
	}

	protected void initProvinceData() {
		InputStream input = null;
		InputStreamReader inputStreamReader = null;
		BufferedReader reader = null;
		StringBuilder sb = new StringBuilder();
		try {
			AssetManager assetManager = context.getAssets();
			// Lines are joined with no separator, so the JSON must not depend on line breaks
			// inside string values.
			input = assetManager.open("orgindustry2.json");
			inputStreamReader = new InputStreamReader(input);
			reader = new BufferedReader(inputStreamReader);

			String str = null;
			while ((str = reader.readLine()) != null) {
				sb.append(str);
			}

			JSONArray industryItems = new JSONArray(sb.toString());
			// Clearing first stops a repeated call from duplicating entries; the fixed entry is
			// then added again with id 0.
			allData.clear();
			allData.add(new IndustryItem(0, "全部"));
			for(int i = 0; i < industryItems.length(); i ++) {
				JSONObject object = industryItems.getJSONObject(i);
				IndustryItem item = new IndustryItem();
				item.id = object.getInt("id");
				item.name = object.getString("name");
				allData.add(item);
			}
			
			mData = new String[allData.size()];
			for(int i = 0; i < allData.size(); i ++) {
				IndustryItem item = allData.get(i);
				mData[i] = item.name;
			}
		} catch (FileNotFoundException e) {
			// A missing asset or a read failure aborts construction, while a JSONException is only
			// printed and leaves mData as it was.
			throw new RuntimeException("FileNotFoundException occurred. ", e);
		} catch (IOException e) {
			throw new RuntimeException("IOException occurred. ", e);
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// The outer reader is closed first, and failures while closing are ignored.
			try {
				if (reader != null) {
					reader.close();
				}
				if (inputStreamReader != null) {
					inputStreamReader.close();
				}
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
			}
		}
	}

	public void setOnIndustryConfirmListener(OnIndustryConfirmListener onIndustryConfirmListener) {
		this.onIndustryConfirmListener = onIndustryConfirmListener;
	}

	public IndustryItem getIndustry(String industryName) {
		// The literal "---" is treated like null and yields no item.
		if(industryName == null || industryName.equals("---")) {
			return null;
		}
		// Linear scan by name; if names repeat, the first match wins.
		for(IndustryItem item : allData) {
			if(item.name.equals(industryName))
				return item;
		}
		return null;
	}
	
	public IndustryItem getIndustryById(int industryId) {
		// For id 0 this returns the fixed first entry, because it comes before every asset entry.
		for(IndustryItem item : allData) {
			if(item.id == industryId)
				return item;
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		// The listener may get null if the current name matches no item; the popup is dismissed
		// whether or not a listener is set.
		if (v == btnSure) {
			if (onIndustryConfirmListener != null) {
				IndustryItem item = getIndustry(mCurrentIndustryName);
				onIndustryConfirmListener.onClick(item);
			}
		}
		dismiss();
	}

	private void setUpData() {
		initProvinceData();
		mView.setViewAdapter(new ArrayWheelAdapter<String>(context, mData));
		mView.setVisibleItems(7);
		// Seeds mCurrentIndustryName from the wheel's starting position, because onChanged fires
		// only on later moves.
		updateIndustry();
	}

	/**
	 * Uses an exact string match against the labels; null or an unknown name leaves the wheel
	 * where it is.
	 */
	public void setSelected(String industry) {
		if(industry == null) {
			return;
		}
		for(int i = 0; i < mData.length; i ++) {
			if(mData[i].equals(industry)) {
				mView.setCurrentItem(i);
				return;
			}
		}
	}
	
	/**
	 * An unknown id goes through setSelected(null), which returns at once, so the selection does
	 * not change.
	 */
	public void setSelected(int industryId) {
		IndustryItem item = getIndustryById(industryId);
		if(item == null) {
			setSelected(null);
		} else {
			setSelected(item.name);
		}
	}
	
	private void updateIndustry() {
		int pCurrent = mView.getCurrentItem();
		// Stores the label, not the item; getIndustry resolves it back by name on confirm.
		mCurrentIndustryName = mData[pCurrent];
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == mView) {
			updateIndustry();
		}
	}

}
