/*
 * Shows a two-pane course category picker and returns the chosen pair to the caller. On start it
 * fetches all types from /api/ke/course/typelist. Types with ParentId 0 go into mainList behind a
 * synthetic "全部" entry at index 0, and each real parent gets a child list that also starts with
 * its own "全部" entry. The left list shows the parents and the right grid shows the children of the
 * selected parent. Both click handlers read left_selectNum and right_selectNum, which the network
 * callback seeds from the incoming mainTypeId and auxiliaryTypeId extras. Each tap ends by putting
 * both entities as JSON into the result intent and finishing.
 */
package com.cms.peixun.modules.training.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.ke.KeTypesEntity;
import com.cms.peixun.modules.training.adapter.SortLeftAdapter;
import com.cms.peixun.modules.training.adapter.SortRightAdapter;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrainingSortActivity extends BaseFragmentActivity{

	SortLeftAdapter leftAdapter;
	ListView listview_left;
	SortRightAdapter rightAdapter;
	GridView listview_right;
	Context context = this;
	int mainTypeId = 0;
	int auxiliaryTypeId = 0;
	int type = 0;
	/**
	 * Index into mainList. It starts at 1, the first real parent, because index 0 is the synthetic
	 * entry with no child list, and it stays 1 when mainTypeId matches nothing.
	 */
	int left_selectNum = 1;
	/**
	 * Index into the selected parent's child list, where 0 is that parent's "全部" entry.
	 */
	int right_selectNum = 0;
	boolean isScreen = false;
	boolean isAll = false;
	List<KeTypesEntity> list = new ArrayList<KeTypesEntity>();
	List<KeTypesEntity> mainList = new ArrayList<KeTypesEntity>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_training_sort);
		type = getIntent().getIntExtra("type", 0);
		mainTypeId = getIntent().getIntExtra("mainTypeId", 0);
		auxiliaryTypeId = getIntent().getIntExtra("auxiliaryTypeId", 0);
		initView();
		coursetTypelist();
	}
	private void initView(){
		listview_left = (ListView) findViewById(R.id.listview_left);
		listview_right = (GridView) findViewById(R.id.listview_right);
		
		listview_left.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,int position, long arg3) {
				// Position 0 leaves the selection as it is and returns the pair currently
				// selected.
				if(position == 0){
					selectItem();
				}else{
					showLeftSelect(position);
					// Reset so that a later return picks the new parent's "全部" child rather than
					// an index left over from the previous parent.
					right_selectNum = 0;
					rightAdapter.clear();
					rightAdapter.addAll(leftAdapter.getItem(position).list);
					rightAdapter.notifyDataSetChanged();
				}
			}
		});
		listview_right.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
				// The grid holds mainList.get(left_selectNum).list, so its position is used
				// directly as the child index.
				right_selectNum = position;
				selectItem();
			}
		});
		
	}
	private void selectItem(){
		Intent intent = new Intent();
		// The "left" and "right" extras carry fastjson serializations of the parent and the chosen
		// child.
		intent.putExtra("left", JSON.toJSONString(mainList.get(left_selectNum)));
		intent.putExtra("right", JSON.toJSONString(mainList.get(left_selectNum).list.get(right_selectNum)));
		setResult(RESULT_OK, intent);
		finish();
	}
	/**
	 * Clears the flag on every row before setting one, so only one left row shows the marker; it
	 * also records the index for selectItem.
	 */
	private void showLeftSelect(int selectNum){
		for(int i=0;i<leftAdapter.getCount();i++){
			leftAdapter.getItem(i).selected = false;
		}
		leftAdapter.getItem(selectNum).selected = true;
		leftAdapter.notifyDataSetChanged();
		left_selectNum = selectNum;
	}
	/**
	 * Loads the course type list and builds the main and sub type lists.
	 */
	private void coursetTypelist() {

		Map<String, String> params = new HashMap<String, String>();
		NetManager nm = new NetManager(context);
		nm.get("", "/api/ke/course/typelist", params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				try {

					JSONObject json = JSON.parseObject(response.body());

					// A missing code unboxes null and throws, which the catch below turns into the
					// failure toast; any negative code stops before the lists are touched.
					int code = json.getInteger("code");
					if (code < 0) {
						Toast.makeText(context, "分类加载失败!", Toast.LENGTH_SHORT).show();
						return;
					}

					list = JSON.parseArray(json.getJSONArray("data")
							.toJSONString(), KeTypesEntity.class);
					mainList.add(new KeTypesEntity(0, "全部"));
					for(int i=0;i<list.size();i++){
						if(list.get(i).ParentId==0){
							mainList.add(list.get(i));
						}
					}
					// Starts at 1 to skip the synthetic entry. Each parent scans the whole flat
					// list, keeping the server's order for its children.
					for(int i=1;i<mainList.size();i++){
						KeTypesEntity main=mainList.get(i);
						List<KeTypesEntity> auxiliaryTypeIdList=new ArrayList<KeTypesEntity>();
						auxiliaryTypeIdList.add(new KeTypesEntity(0, 0, "全部"));
						// For example, if mainTypeId 7 is the parent at mainList index 3,
						// left_selectNum becomes 3.
						if(mainTypeId>0){
							if(main.TypeId==mainTypeId){
								left_selectNum=i;
							}
						}
						for(int j=0;j<list.size();j++){
							KeTypesEntity child=list.get(j);
							if(main.TypeId==child.ParentId){
								if(auxiliaryTypeId>0){
									if(child.TypeId==auxiliaryTypeId){
										// position of the child inside the sub type list
										right_selectNum=auxiliaryTypeIdList.size();
									}
								}
								// The child is added after the size is read, so the recorded index
								// is its own slot: after "全部" and two earlier children it is 3.
								auxiliaryTypeIdList.add(child);
							}
						}
						main.list=auxiliaryTypeIdList;
					}
					
					Log.i("", mainList.toString());
					leftAdapter = new SortLeftAdapter(context, mainList);
					listview_left.setAdapter(leftAdapter);
					leftAdapter.notifyDataSetChanged();
					// Runs after the adapter is attached because it reads rows through
					// leftAdapter. If there is no real parent, index 1 is out of range and the
					// catch shows the failure toast.
					showLeftSelect(left_selectNum);
					
					rightAdapter = new SortRightAdapter(context, mainList.get(left_selectNum).list);
					listview_right.setAdapter(rightAdapter);
					rightAdapter.notifyDataSetChanged();
					
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, "分类加载失败!", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
