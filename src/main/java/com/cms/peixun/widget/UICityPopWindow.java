/*
 * Shows a full-screen dimmed popup with two linked wheels for picking a province and then one of
 * its cities, loaded from a JSON asset. The constructor wires the views and then calls setUpData,
 * which parses the asset into the allData tree and into flat name arrays that back the wheel
 * adapters. Turning the province wheel rebuilds the city wheel and resets it to its first entry,
 * and each wheel change refreshes mCurrentProvinceName and mCurrentCityName. Confirm looks up the
 * items for those names, hands them to the listener and dismisses. The lookup helpers search
 * allData linearly by name or id.
 */
package com.cms.peixun.widget;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 类名称：UICityPopWindow
 * 类描述：省市区弹出处理
 */
public class UICityPopWindow extends PopupWindow implements View.OnClickListener,
		OnWheelChangedListener
{

	/**
	 * 所有省
	 */
	protected String[] mProvinceData;
	/**
	 * key：省， value：市
	 */
	protected Map<String, String[]> mCityDataMap = new HashMap<String, String[]>();

	/**
	 * 当前省的名称
	 */
	protected String mCurrentProvinceName;
	/**
	 * 当前市的名称
	 */
	protected String mCurrentCityName;

	/**
	 * Used to read the asset and to build both wheel adapters.
	 */
	private final Context context;
	private final WheelView mViewProvince;
	private final WheelView mViewCity;
	private final TextView btnSure;
	private OnCityConfirmListener onCityConfirmListener;
	/**
	 * Parsed tree in file order, so wheel index i in mProvinceData matches allData.get(i); each
	 * province's children begin with a "全部" item whose id is 0.
	 */
	List<ProvinceAndCityItem> allData = new ArrayList<UICityPopWindow.ProvinceAndCityItem>();

	public UICityPopWindow(Context context)
	{
		super(context);
		this.context = context;

		View view = View.inflate(context, R.layout.sea_dialog_pop_city, null);
		TextView btnCancel;
		mViewProvince = (WheelView) view.findViewById(R.id.id_province);
		mViewCity = (WheelView) view.findViewById(R.id.id_city);
		btnSure = (TextView) view.findViewById(R.id.btn_myinfo_sure);
		btnCancel = (TextView) view.findViewById(R.id.btn_myinfo_cancel);

		setContentView(view);
		// 设置弹出窗体的宽
		setWidth(LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		setHeight(LayoutParams.FILL_PARENT);
		// 设置弹出窗体可点击
		setFocusable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		setBackgroundDrawable(dw);

		setAnimationStyle(R.style.AnimationsPopMenuFromBottom);

		// 添加change事件
		mViewProvince.addChangingListener(this);
		// 添加change事件
		mViewCity.addChangingListener(this);

		// A tap on the root layout that no clickable child handles dismisses the window, so
		// tapping the dimmed area closes it.
		view.setClickable(true);
		view.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});

		btnSure.setOnClickListener(this);
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// 销毁弹出框
				dismiss();
			}
		});

		// Runs last because it reads both wheels, which must already be assigned and have their
		// listeners attached.
		setUpData();
	}

	/**
	 * 解析省市区的json数据
	 */

	protected void initProvinceData()
	{
		// 解析省市区的json数据格式，存放到本地的List中
		AssetManager asset = context.getAssets();
		// Declared outside the try so the finally block can close whichever streams were opened.
		InputStream input = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		try
		{
			input = asset.open("orgcity.json");
			isr = new InputStreamReader(input);
			br = new BufferedReader(isr);
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = br.readLine()) != null)
			{
				sb.append(line);
			}
			// All lines are joined without newlines and parsed as one array; each element needs an
			// int "p" and a string "name", and may have a "citys" array of objects with "Value"
			// and "Text".
			JSONArray array = new JSONArray(sb.toString());
			for (int i = 0; i < array.length(); i++)
			{
				JSONObject item = array.getJSONObject(i);
				ProvinceAndCityItem province = new ProvinceAndCityItem();
				province.id = item.getInt("p");
				province.name = item.getString("name");
				// Because this item is added before the real cities, every province has at least
				// one city, and index 0 on the city wheel means the whole province.
				province.children.add(new ProvinceAndCityItem(0, "全部"));// 市级添加全部项
				JSONArray citys = item.optJSONArray("citys");
				if (citys != null)
				{
					for (int j = 0; j < citys.length(); j++)
					{
						JSONObject city = citys.getJSONObject(j);
						ProvinceAndCityItem it = new ProvinceAndCityItem();
						it.id = city.getInt("Value");
						it.name = city.getString("Text");
						province.children.add(it);
					}
				}
				allData.add(province);
			}
			// 保存到本地数组Arr
			mProvinceData = new String[allData.size()];
			for (int i = 0; i < allData.size(); i++)
			{
				// 遍历所有省的数据
				ProvinceAndCityItem region = allData.get(i);
				mProvinceData[i] = region.name;
				List<ProvinceAndCityItem> cities = region.children;
				// The placeholder keeps children non-empty, so every parsed province gets a map
				// entry.
				if (cities != null && cities.size() > 0)
				{
					// 遍历省下面的所有市的数据
					String[] mCitiesDataArr = new String[cities.size()];
					for (int j = 0; j < cities.size(); j++)
					{
						mCitiesDataArr[j] = cities.get(j).name;
					}
					// key=省名，value=省下面的所有市
					mCityDataMap.put(mProvinceData[i], mCitiesDataArr);
				}
			}
		} catch (JSONException e)
		{
			// Malformed JSON is only logged, which keeps whatever was parsed before it; read
			// errors below are rethrown as unchecked exceptions.
			e.printStackTrace();
		} catch (FileNotFoundException e)
		{
			throw new RuntimeException("FileNotFoundException occurred. ", e);
		} catch (IOException e)
		{
			throw new RuntimeException("IOException occurred. ", e);
		} finally
		{
			// 关闭流，关闭失败时忽略
			try
			{
				// Closed outermost first; close failures are ignored.
				if (br != null)
					br.close();
				if (isr != null)
					isr.close();
				if (input != null)
					input.close();
			} catch (IOException e)
			{
			}
		}
	}

	public void setOnCityConfirmListener(OnCityConfirmListener onCityConfirmListener)
	{
		this.onCityConfirmListener = onCityConfirmListener;
	}

	public ProvinceAndCityItem getProvince(String provnice)
	{
		// "---" is treated like null and yields no province.
		if (provnice != null && !provnice.equals("---"))
		{
			for (ProvinceAndCityItem item : allData)
			{
				if (item.name.equals(provnice))
					return item;
			}
		}
		return null;
	}
	
	public ProvinceAndCityItem getProvinceById(int pid)
	{
		for (ProvinceAndCityItem item : allData)
		{
			// On duplicate ids the first province in file order wins.
			if (item.id==pid)
				return item;
		}
		return null;
	}

	public ProvinceAndCityItem getCity(String province, String city)
	{
		ProvinceAndCityItem provinceItem = getProvince(province);
		if (provinceItem == null)
			return null;
		List<ProvinceAndCityItem> array = provinceItem.children;
		if (array.size() > 0)
		{
			for (ProvinceAndCityItem item : array)
			{
				if (item.name.equals(city))
				{
					return item;
				}
			}
		}
		return null;
	}

	public ProvinceAndCityItem getCityById(int id)
	{
		// Provinces are scanned in order, and every one holds a placeholder with id 0, so
		// getCityById(0) returns the first province's "全部" item.
		for (int i = 0; i < allData.size(); i++)
		{
			ProvinceAndCityItem province =getCityById(allData.get(i), id);
			if (province!=null)
				return province;
		}
		return null;
	}

	public ProvinceAndCityItem getCityById(ProvinceAndCityItem province, int id)
	{
		for (int i = 0; i < province.children.size(); i++)
		{
			if (province.children.get(i).id==id)
				return province.children.get(i);
		}
		return null;
	}

	@Override
	public void onClick(View v)
	{
		// The city passed on may be the "全部" placeholder; the window dismisses on every click,
		// even with no listener.
		if (v == btnSure && onCityConfirmListener != null)
		{
			ProvinceAndCityItem province = getProvince(mCurrentProvinceName);
			ProvinceAndCityItem city = getCity(mCurrentProvinceName, mCurrentCityName);
			onCityConfirmListener.onClick(province,city);
		}
		dismiss();
	}

	/**
	 * 初始化数据
	 */
	private void setUpData()
	{
		initProvinceData();

		ArrayWheelAdapter<String> provinceAdapter = new ArrayWheelAdapter<String>(context,
				mProvinceData);
		mViewProvince.setViewAdapter(provinceAdapter);
		// Before this, updateCities fills the city wheel from whichever province the wheel
		// currently shows.
		mViewProvince.setVisibleItems(7);
		mViewCity.setVisibleItems(7);
		updateCities();
		updateAreas();
	}

	/**
	 * 更新当前选中的市
	 */
	private void updateAreas()
	{
		// 获取第二项(市)的item
		int pCurrent = mViewCity.getCurrentItem();
		// 当前类型的市
		String[] cityNames = mCityDataMap.get(mCurrentProvinceName);
		if (cityNames != null && cityNames.length > 0)
		{
			// Safe indexing relies on the city wheel's adapter having been built from this same
			// array in updateCities.
			mCurrentCityName = cityNames[pCurrent];
		}
	}

	/**
	 * 
	 * 方法描述：设置选中省市
	 */
	public void setSelected(String provinceName, String cityName)
	{
		if (provinceName != null)
		{
			int position = 0;
			// If the name is not found, province stays "", the map returns null, and the city
			// wheel is left untouched.
			String province = "";
			for (String str : mProvinceData)
			{
				if (str.equals(provinceName))
				{
					mViewProvince.setCurrentItem(position);
					province = str;
					break;
				}
				position++;
			}
			if (cityName != null)
			{
				// The city is searched only within the province matched above.
				String[] cityNames = mCityDataMap.get(province);
				if (cityNames != null)
				{
					position = 0;
					for (String city : cityNames)
					{
						if (city.equals(cityName))
						{
							mViewCity.setCurrentItem(position);
							break;
						}
						position++;
					}
				}
			}
		}
	}
	
	public void setSelected(int provinceId, int cityId)
	{
		ProvinceAndCityItem province=getProvinceById(provinceId);
		if (province==null)
		{
			// An unknown province id makes this call a no-op, so the wheels keep their current
			// positions.
			setSelected(null,null);
			return;
		}
		ProvinceAndCityItem city=getCityById(province, cityId);
		if (city==null)
		{
			// A known province with an unknown city id moves only the province wheel.
			setSelected(province.name,null);
		}else{
			setSelected(province.name,city.name);
		}
	}

	/**
	 * 更新城市
	 */
	private void updateCities()
	{
		int pCurrent = mViewProvince.getCurrentItem();
		mCurrentProvinceName = mProvinceData[pCurrent];
		String[] cityNames = mCityDataMap.get(mCurrentProvinceName);
		if (cityNames == null)
		{
			// Fallback of one blank entry so the wheel never gets an empty adapter; parsed
			// provinces always have the placeholder, so this is not reached for them.
			cityNames = new String[] { "" };
		}
		ArrayWheelAdapter<String> cityAdapter = new ArrayWheelAdapter<String>(context, cityNames);
		mViewCity.setViewAdapter(cityAdapter);
		// The old index may not exist in the new list; for example, index 5 carried into a
		// province with 3 entries would go out of range, so selection restarts at the first entry.
		mViewCity.setCurrentItem(0);

		updateAreas();
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue)
	{
		// Listeners on both wheels share this method, so the wheel reference decides which state
		// is refreshed.
		if (wheel == mViewProvince)
		{
			updateCities();
		} else if (wheel == mViewCity)
		{
			updateAreas();
		} 
	}

	public interface OnCityConfirmListener
	{
		/**
		 * Receives the looked-up items; either may be null when a name has no match.
		 */
		public void onClick(ProvinceAndCityItem province, ProvinceAndCityItem city);
	}

	/**
	 * One node type serves both levels: province ids come from "p" and city ids from "Value", and
	 * a city's children list stays empty.
	 */
	public static class ProvinceAndCityItem
	{
		public int id;
		public String name;
		public List<ProvinceAndCityItem> children=new ArrayList<UICityPopWindow.ProvinceAndCityItem>();
		
		public ProvinceAndCityItem(){		
		}
		
		public ProvinceAndCityItem(int id,String name)
		{
			this.id=id;
			this.name=name;
		}
	}
}
