/*
 * Shows a full-screen wheel picker whose entries are read from a JSON asset, and reports the
 * chosen entry as a NamePair. The constructor inflates the layout, registers this object for wheel
 * changes and for both buttons, then loads the file and fills the wheel. mCurrentProviceName holds
 * the name under the wheel and is updated on each wheel change and by setDefault. The confirm
 * button looks that name up in allDatas and passes the pair to onConfirmListener, and either
 * button closes the window. mDatas and allDatas run in parallel, so wheel index i is the name of
 * allDatas entry i.
 */
package com.cms.common.widget;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.base.widget.wheelview.ArrayWheelAdapter;
import com.cms.base.widget.wheelview.OnWheelChangedListener;
import com.cms.base.widget.wheelview.WheelView;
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

public class UICommonPopwindow extends PopupWindow implements
		View.OnClickListener, OnWheelChangedListener {
	private Context context;
	/**
	 * 所有选项的名称
	 */
	protected String[] mDatas;
	/**
	 * 当前选中项的名称
	 */
	protected String mCurrentProviceName;


	private TextView btnSure;

	private TextView btnCancel;

	private WheelView mView;
	
	/**
	 * 构造函数
	 */
	public UICommonPopwindow(Context context, String fileName) {

		// fileName is a path inside the app's assets and must hold a JSON array of objects, each
		// with an int "id" and a string "name".
		super(context);
		this.context = context;

		View view = View.inflate(context, R.layout.dialog_popup_selector, null);
		mView = (WheelView) view.findViewById(R.id.id_province);
		btnSure = (TextView) view.findViewById(R.id.btn_myinfo_sure);
		btnCancel = (TextView) view.findViewById(R.id.btn_myinfo_cancel);

		setContentView(view);

		// 设置弹出窗体的宽和高
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

		// 设置弹出窗体可点击
		this.setFocusable(true);
		this.setBackgroundDrawable(new ColorDrawable(0xB0000000));

		mView.addChangingListener(this);

		btnSure.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		setUpData(fileName);
	}

	/**
	 * Filled only by initDatas and never cleared; it keeps the full id and name pair behind each
	 * wheel entry.
	 */
	List<NamePair> allDatas = new ArrayList<NamePair>();

	/**
	 * The whole asset is read into one string with the line breaks dropped, which is fine for
	 * JSON. A missing file or a read error becomes a RuntimeException. Bad JSON, or an object
	 * without id or name, is only printed: pairs parsed before the error stay in allDatas, and
	 * mDatas is not assigned.
	 */
	protected void initDatas(String fileName) {
		AssetManager asset = context.getAssets();

		InputStream is = null;
		BufferedReader bf = null;
		InputStreamReader isr = null;
		try {
			// 读取json文件
			StringBuffer sb = new StringBuffer();
			is = asset.open(fileName);
			isr = new InputStreamReader(is);
			bf = new BufferedReader(isr);
			String line = "";
			while ((line = bf.readLine()) != null) {
				sb.append(line);
			}

			JSONArray array = new JSONArray(sb.toString());
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);

				NamePair item = new NamePair();
				item.id = obj.getInt("id");
				item.name = obj.getString("name");

				allDatas.add(item);
			}

			// mDatas copies the names in order. For [{"id":3,"name":"A"},{"id":7,"name":"B"}],
			// allDatas is (3,A),(7,B) and mDatas is ["A","B"].
			mDatas = new String[allDatas.size()];
			for (int i = 0; i < mDatas.length; i++) {
				mDatas[i] = allDatas.get(i).name;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			throw new RuntimeException(
					"FileNotFoundException occurred. ", e);
		} catch (IOException e) {
			throw new RuntimeException("IOException occurred. ", e);
		} finally {
			// Closes in the reverse order of opening; errors from close are only printed.
			try {
				if (bf != null) {
					bf.close();
				}
				if (isr != null) {
					isr.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * A null or empty name is ignored. Any other name is stored even if it is not in mDatas, and
	 * the wheel only moves if an exact match is found, to the first match.
	 */
	public void setDefault(String cityStr) {
		if (cityStr == null)
			return;
		if (Util.isNullOrEmpty(cityStr))
			return;
		mCurrentProviceName = cityStr;
		int index = 0;
		for (String city : mDatas) {
			if (city.equals(cityStr)) {
				mView.setCurrentItem(index);
				break;
			}
			index++;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btnSure) {
			if (onConfirmListener != null) {
				// If the current name is not in allDatas, getNamePairBy returns null and the
				// listener gets null.
				NamePair item = getNamePairBy(mCurrentProviceName);
				onConfirmListener.onClick(item);
			}
		} else {
			dismiss();
		}
		dismiss();
	}

	/**
	 * A linear scan by exact name; with duplicate names the first pair wins, and no match returns
	 * null.
	 */
	public NamePair getNamePairBy(String city) {
		for (NamePair pair : allDatas) {
			if (pair.name.equals(city)) {
				return pair;
			}
		}
		return null;
	}

	public OnConfirmListener getOnConfirmListener() {
		return onConfirmListener;
	}

	public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
		this.onConfirmListener = onConfirmListener;
	}

	private OnConfirmListener onConfirmListener;

	public interface OnConfirmListener {
		void onClick(NamePair pair);
		
		void onChanged(String province);
	}

	private void setUpData(String fileName) {
		// The data has to be loaded before the adapter is built from mDatas. updateCities then
		// sets the current name from the wheel's starting item. onConfirmListener is not yet set
		// at this point, so onChanged is not called.
		initDatas(fileName);
		mView.setViewAdapter(new ArrayWheelAdapter<String>(context, mDatas));
		// 设置可见条目数量
		mView.setVisibleItems(7);
		updateCities();
	}

	private void updateCities() {
		int pCurrent = mView.getCurrentItem();
		// The wheel's current index points into mDatas; index 1 in the example above gives "B".
		mCurrentProviceName = mDatas[pCurrent];
		
		// 通知选中项变化
		if (onConfirmListener != null) {
			onConfirmListener.onChanged(mCurrentProviceName);
		}
	}

	private void showSelectedResult() {
		Toast.makeText(
				context,
				"当前选中:" + mCurrentProviceName,
				Toast.LENGTH_SHORT).show();

	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {

		// Only changes from this popup's own wheel update the selection.
		if (wheel == mView) {
			updateCities();
		} 
	}
}
