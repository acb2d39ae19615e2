/*
 * Shows a full-screen popup on a translucent dimmed background with one wheel whose entries come
 * from a JSON array in the app's assets. The constructor reads and parses that file into allDatas
 * and the parallel name array mDatas, gives the names to the wheel and reads its position once.
 * Wheel moves update mCurrentProviceName and report it through OnConfirmListener.onChanged. The
 * confirm button looks that name up in allDatas and passes the pair to onClick, and both buttons
 * close the window.
 */
package com.cms.common.widget.popup;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.common.widget.wheelview.ArrayWheelAdapter;
import com.cms.common.widget.wheelview.OnWheelChangedListener;
import com.cms.common.widget.wheelview.WheelView;
import com.cms.peixun.R;
import com.cms.peixun.bean.NamePair;
import com.cms.peixun.common.Util;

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

public class UICommonPopwindow extends PopupWindow implements View.OnClickListener, OnWheelChangedListener {
	/**
	 * 当前选中项的名称
	 */
	protected String mCurrentProviceName;
	/**
	 * 所有选项的名称
	 */
	protected String[] mDatas;

	List<NamePair> allDatas = new ArrayList<NamePair>();
	private Context context;

	private WheelView mView;

	private TextView btnSure;

	private TextView btnCancel;

	public UICommonPopwindow(Context context, String dataFileName) {
		super(context);
		this.context = context;
		View view = View.inflate(context, R.layout.dialog_popup_selector,
				null);
		mView = (WheelView) view.findViewById(R.id.id_province);
		btnSure = (TextView) view.findViewById(R.id.btn_myinfo_sure);
		btnCancel = (TextView) view.findViewById(R.id.btn_myinfo_cancel);
		// 设置弹出窗体的View
		this.setContentView(view);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

		// 设置弹出窗体可点击
		this.setFocusable(true);

		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		mView.addChangingListener(this);
		btnSure.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		// This is called from the constructor, before any OnConfirmListener can be set, so the
		// first onChanged from updateCities reaches no listener.
		setUpData(dataFileName);

	}

	/**
	 * 从assets中的JSON文件解析选项数据
	 */

	protected void initDatas(String dataFileName) {
		// Reads the whole asset line by line into one string and expects a JSON array of objects,
		// each with an integer id and a string name. For example, [{"id":1,"name":"A"}] gives one
		// pair with id 1 and name A. Dropping the line breaks does not affect JSON parsing.
		AssetManager asset = context.getAssets();

		InputStream input = null;
		InputStreamReader intputreader = null;
		BufferedReader reader = null;
		try {
			StringBuffer sb = new StringBuffer();

			input = asset.open(dataFileName);
			intputreader = new InputStreamReader(input);
			reader = new BufferedReader(intputreader);

			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}

			JSONArray jsonArray = new JSONArray(sb.toString());
			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject jsonObj = jsonArray.getJSONObject(i);

				NamePair item = new NamePair();
				item.id = jsonObj.getInt("id");
				item.name = jsonObj.getString("name");
				allDatas.add(item);
			}
			// Names are copied only after every object has parsed, which keeps index i of mDatas
			// aligned with allDatas.get(i).
			mDatas = new String[allDatas.size()];
			for (int i = 0; i < mDatas.length; i++) {
				mDatas[i] = allDatas.get(i).name;
			}

		} catch (JSONException e) {
			// Malformed JSON or a missing key is only printed. Pairs parsed before the error stay
			// in allDatas, but mDatas is not built.
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			// A missing asset or any other read error is rethrown unchecked and aborts
			// construction.
			throw new RuntimeException("FileNotFoundException occurred. ", e);
		} catch (IOException e) {
			throw new RuntimeException("IOException occurred. ", e);
		} finally {
			// Closes the buffered reader, then the reader it wraps, then the stream. A failure
			// while closing is only printed.
			try {
				if (reader != null) {
					reader.close();
				}

				if (intputreader != null) {
					intputreader.close();
				}
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Moves the wheel to the first entry equal to name and ignores null or empty input. The name
	 * is stored even without a match, so a later confirm then passes null.
	 */
	public void setDefault(String name) {

		if (name == null)
			return;

		if (Util.isNullOrEmpty(name))
			return;

		mCurrentProviceName = name;

		int pos = 0;

		for (String str : mDatas) {
			if (str.equals(name)) {
				mView.setCurrentItem(pos);
				return;
			}
			pos++;
		}

	}

	/**
	 * Confirm passes the pair for the current name, or null when none matches. Every click ends by
	 * dismissing the popup.
	 */
	public void onClick(View v) {
		if (v == btnSure) {
			if (onConfirmListener != null) {
				NamePair namePair = getNamePairBy(mCurrentProviceName);
				onConfirmListener.onClick(namePair);
			}
		} else {
			dismiss();
		}

		dismiss();
	}

	/**
	 * When names repeat, the first pair with an equal name wins.
	 */
	public NamePair getNamePairBy(String name) {
		for (NamePair item : allDatas) {
			if (item.name.equals(name)) {
				return item;
			}
		}
		return null;
	}

	public static interface OnConfirmListener {

		public void onClick(NamePair item);

		public void onChanged(String currentProvinceName);
	}

	private OnConfirmListener onConfirmListener;

	public OnConfirmListener getOnConfirmListener() {
		return onConfirmListener;
	}

	public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
		this.onConfirmListener = onConfirmListener;
	}

	private void setUpData(String dataFileName) {
		initDatas(dataFileName);
		mView.setViewAdapter(new ArrayWheelAdapter<String>(context, mDatas));
		mView.setVisibleItems(7);
		updateCities();
	}

	/**
	 * Stores the name at the wheel's current index and reports it to the listener if one is set.
	 */
	private void updateCities() {
		int pCurrent = mView.getCurrentItem();
		mCurrentProviceName = mDatas[pCurrent];
		if (onConfirmListener != null) {
			onConfirmListener.onChanged(mCurrentProviceName);
		}
	}

	private void showSelectedResult() {
		Toast.makeText(context,
				"当前选中:" + mCurrentProviceName,
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == mView) {
			updateCities();
		}
	}

}
