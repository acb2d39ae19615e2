/*
 * Shows a department and user tree as a flat list. pointList holds every node and pointMap finds a
 * node by ID; a node is a row only when its PARENTID equals departId or its parent's isExpand is
 * true. getCount and convertPostion apply that same filter, so adapter positions map back to list
 * indexes. getView inflates a user or department row and indents departments by
 * TreeUtils.getLevel. An expanded department also gets the children from its Depart JSON inflated
 * into the row itself. Taps flip isExpand and are reported as "user" or "depart".
 */
package com.cms.peixun.adapter.multi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.cms.common.widget.CircularImage2;
import com.cms.peixun.BaseApplication;
import com.cms.peixun.R;
import com.cms.peixun.bean.depart.GraduallyDepartEntity;
import com.cms.peixun.bean.user.GraduallyUsersEntity;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

/**适配器的说明：集合中的所有数据都会在Parent中显示，那么Item在显示的时候，根据item的层次关系，确定具体显示左边空格(使用setPadding)
 * 如果是Parent，需要展开所有子节点
 * 如果是Leef，则不需展开(ID的判断已经递归确认了该节点是展开才将该节点放在集合当中的)
 * 数据的传入：根据父节点的ID获取该节点的所有子节点
 * 层次关系：通过递归获取该节点的层次关系，根据ID和PARENTID作比较，获得节点在集合中最大父节点的ID，然后通过该ID获得最大父节点的对象，递归出parent的层次，最大节点的层次为0，其他的在此基础上增加
 *
 */

public class TreeAdapter extends BaseAdapter {
	public @interface Mode{
	}
	private static final int ModeClick = 1 ;//点击模式
	private static final int ModeSelect= 2 ;//选择模式

	private int operateMode = ModeSelect;
	/**
	 * Root parent ID: nodes whose PARENTID equals it are top-level rows and are always visible;
	 * the constructor replaces the "0" default.
	 */
	String departId="0";
	OnItemClickListener onItemClickListener;
	private List<TreePoint> pointList; //所有的节点，但要根据是否展开来确定当前的节点的判定
	private HashMap<String, TreePoint >pointMap=new HashMap<String, TreePoint>();
	String http_base;
	//构造器，传入部门或人员的集合，和所有数据的集合//
	public TreeAdapter(Context context, String departId, List<TreePoint> pointList, HashMap<String, TreePoint> pointMap) {
		this.mContext = context;
		this.pointList = pointList;
		this.pointMap=pointMap;
		this.departId = departId;
		http_base = Constants.getHttpBase(mContext);
	}
	//设置操作模式//
	public void setOperateMode(@Mode int operationMode){
		this.operateMode = operationMode ;
	}
	private Context mContext ;
	//展开该节点的所有父节点//
	private void openExpand(TreePoint treePoint){
		if(departId.equals(treePoint.PARENTID)){
			treePoint.isExpand=true;
		}else{
			TreePoint trPoint=pointMap.get(treePoint.PARENTID);
			trPoint.isExpand=true;
			openExpand(pointMap.get(treePoint.PARENTID));
		}
	}
	@Override
	public int getCount() {	//这里需要重新计算集合的Size，根据是否展开来确定是否计入
		int count = 0 ;
		for(TreePoint treePoint:pointList){
			//遍历所有的节点对象
			if(departId.equals(treePoint.PARENTID)||getItemIsExpand(treePoint.PARENTID)){//如果父节点是根部门或者父节点是展开的
				count++ ;
			}
		}
		return count;
	}
	//根据父节点的ID来获取其属性isExpand
	private boolean getItemIsExpand(String pointID){
		for(TreePoint treePoint:pointList){
			if(pointID.equals(treePoint.ID)){
				return treePoint.isExpand;
			}
		}
		return false;
	}
	@Override
	public Object getItem(int position) {//重写getItem，需要让转得到的参数对应数据集合当中的
		return pointList.get(convertPostion(position));
	}
	//根据当前的position从新计算其在集合中的位置
	private int convertPostion(int position){
		int count=0;//用来确定position的参数
		for(int i=0;i<pointList.size();i++){
			TreePoint treePoint=pointList.get(i);
			if(departId.equals(treePoint.PARENTID)||getItemIsExpand(treePoint.PARENTID)){//根root节点，根root直接相连的Point
				count++ ;
			}
			if(position==count-1){
				return i;
			}
		}

		return 0;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final TreePoint treePoint=(TreePoint) getItem(position);
		final ViewHolder holder;
		boolean isUser=treePoint.isUser;
		View _v=null;
		if(isUser){
			_v=LayoutInflater.from(mContext).inflate(R.layout.addressbook_user, null);
			holder= new ViewHolder();
			holder.iv_avatar = (CircularImage2) _v.findViewById(R.id.iv_avatar);
			holder.tv_username = (TextView) _v.findViewById(R.id.tv_username);
			holder.ll_user= (LinearLayout) _v.findViewById(R.id.ll_user);

			holder.ll_user.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.onClickListener("user", treePoint, position);
					}
				}
			});

			_v.setTag(holder);
		}else{
			_v=LayoutInflater.from(mContext).inflate(R.layout.addressbook_depart, null);
			holder= new ViewHolder();
			holder.text = (TextView)_v.findViewById(R.id.text);
			holder.icon = (ImageView) _v.findViewById(R.id.icon);
			holder.ll_child= (LinearLayout) _v.findViewById(R.id.ll_child);
			holder.rl_item = (RelativeLayout) _v.findViewById(R.id.rl_item);
			holder.rl_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Collapsing clears the inline children at once, but expanding only flips the
					// flag: children are added when getView builds this row again, and nothing
					// here refreshes the list.
					if(treePoint.isExpand){
						treePoint.isExpand=false;

						holder.ll_child.removeAllViews();
					}else{
						treePoint.isExpand=true;
					}
					if (onItemClickListener != null) {
						onItemClickListener.onClickListener("depart", treePoint, position);
					}
				}
			});
			_v.setTag(holder);
		}
		final TreePoint treePointnew = treePoint;
		// Level counts the ancestors below departId; departments get 25 pixels of left icon
		// padding per level, so level 2 gives 50.
		final int level = TreeUtils.getLevel(departId,treePointnew, pointMap);
		if(isUser){
			GraduallyUsersEntity user= JSON.parseObject(treePointnew.User, GraduallyUsersEntity.class);
			ImageLoader.getInstance().displayImage(http_base + user.Avatar + ".60.png",
					holder.iv_avatar, BaseApplication.getInstance().options);
			holder.tv_username.setText(user.RealName);
		}else{
			holder.icon.setPadding(25*level, holder.icon.getPaddingTop(), 0, holder.icon.getPaddingBottom());
			// ISLEAF "1" marks a leaf; its icon is INVISIBLE rather than GONE, so it keeps its
			// space in the layout.
			if(!"1".equals(treePointnew.ISLEAF)){//父类
				if(!treePointnew.isExpand){
					holder.icon.setVisibility(View.VISIBLE);
					holder.icon.setImageResource(R.drawable.outline_list_collapse);
				}else{
					holder.icon.setVisibility(View.VISIBLE);
					holder.icon.setImageResource(R.drawable.outline_list_expand);
				}
			}else{//子类
				holder.icon.setVisibility(View.INVISIBLE);
			}
			GraduallyDepartEntity depart= JSON.parseObject(treePointnew.Depart, GraduallyDepartEntity.class);
			// Children come from the Depart JSON, not from pointList, and are inflated only for an
			// expanded department with a non-empty child list.
			if(treePoint.isExpand&&depart!=null&&depart.child!=null&&depart.child.size()>0){
				addChildView(holder.ll_child, depart, treePointnew);
			}

			holder.text.setText(treePointnew.NNAME);
			holder.text.setCompoundDrawablePadding(Util.dp2px(mContext, 10));
		}

		return _v;
	}

	class ViewHolder {
		private TextView text;
		private ImageView icon;
		private RelativeLayout rl_item;
		private LinearLayout ll_child;

		private LinearLayout ll_user;
		private CircularImage2 iv_avatar;
		private TextView tv_username;
	}
	/**
	 * Adds one view per child, one level deep; child departments show only their name and are not
	 * expanded further. Child taps report position 0 because these views are not adapter rows, and
	 * a child department reacts only to taps on its icon.
	 */
	private void addChildView(LinearLayout llChang, GraduallyDepartEntity departEntity, TreePoint point) {
		List<TreePoint> list = departEntity.child;
		for (int x = 0;x < list.size();x++) {
			TreePoint treePoint=list.get(x);
			boolean isUser=treePoint.isUser;
			View _v=null;
			LayoutInflater inflater = LayoutInflater.from(mContext);
			if(isUser){
				_v=inflater.inflate(R.layout.addressbook_user_child, null);

				CircularImage2 iv_avatar = (CircularImage2) _v.findViewById(R.id.iv_avatar);
				TextView tv_username = (TextView) _v.findViewById(R.id.tv_username);

				GraduallyUsersEntity user= JSON.parseObject(treePoint.User, GraduallyUsersEntity.class);
				ImageLoader.getInstance().displayImage(http_base + user.Avatar + ".60.png",
						iv_avatar, BaseApplication.getInstance().options);
				tv_username.setText(user.RealName);

				LinearLayout ll_user= (LinearLayout) _v.findViewById(R.id.ll_user);
				ll_user.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onItemClickListener != null) {
							onItemClickListener.onClickListener("user", treePoint, 0);
						}
					}
				});
			}else{
				_v=inflater.inflate(R.layout.addressbook_depart_child, null);
				TextView departname = (TextView) _v.findViewById(R.id.text);
				ImageView ivicon= (ImageView) _v.findViewById(R.id.icon);
				LinearLayout ll_child= (LinearLayout) _v.findViewById(R.id.ll_child);
				GraduallyDepartEntity depart= JSON.parseObject(treePoint.Depart, GraduallyDepartEntity.class);
				departname.setText(depart.DepartName);
				ivicon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onItemClickListener != null) {
							onItemClickListener.onClickListener("depart", treePoint, 0);
						}
					}
				});
			}

			llChang.addView(_v);
		}
	}
	/*
	* 集合数据变化，刷新数据，更新
	* 根据position来从新核算其级别
	* 如果子节点已经被展开了的话，那么此时会带着子节点一起更新。
	* */
	public void onItemClick(int position, OnItemClickListener onItemClickListener){
		final TreePoint treePoint = (TreePoint) getItem(position);
		if("1".equals(treePoint.ISLEAF)){
			Toast.makeText(mContext, getSubmitResult(treePoint), Toast.LENGTH_SHORT).show();
			//获取选择好的结果
		}else{
			if(treePoint.isExpand){//已经展开，关闭
				for(TreePoint tp:pointList){
					if(tp.PARENTID.equals(treePoint.ID)){//子节点
						if(!"1".equals(treePoint.ISLEAF)){//有展开子类的情况
							tp.isExpand=false;
						}
					}
				}
				treePoint.isExpand=false;
			}else{//展开
				treePoint.isExpand = true;
			}
		}
		if (treePoint.isUser) {
			onItemClickListener.onClickListener("user", treePoint, position);
		} else {
			onItemClickListener.onClickListener("depart", treePoint, position);
		}
		notifyDataSetChanged();
	}
	//添加所有数据//
	public void addAll(List<TreePoint> pointList){
		this.pointList.addAll(pointList);
	}
	public void clear(){
		pointList.clear();
		pointMap.clear();
	}
	/**
	 * Replaces the map reference rather than merging entries.
	 */
	public void addAllPointMap(HashMap<String, TreePoint> pointMap){
		this.pointMap=pointMap;
	}
	//遍历节点后刷新列表//
	public void clearAllSelect(){
		for(int i=0;i<pointList.size();i++){
			TreePoint treePoint=pointList.get(i);
		}
		notifyDataSetChanged();
	}
	//根据选择的TreePoint获取其所有父节点，自己，跟root
	private String getSubmitResult(TreePoint treePoint){
		StringBuilder sb = new StringBuilder();
		addResult(treePoint, sb);
		String result = sb.toString();
		if(result.endsWith("-")){
			result = result.substring(0, result.length()-1);
		}
		return result;
	}
	/**
	 * Prepends before recursing so ancestors come first; it stops at a top-level node, or at a
	 * parent missing from pointMap because get then returns null.
	 */
	private void addResult(TreePoint treePoint, StringBuilder sb){
		if(treePoint!=null&&sb!=null){
			sb.insert(0, treePoint.NNAME+"-");
			if(!departId.equals(treePoint.PARENTID)){
				TreePoint parentPoint = pointMap.get(treePoint.PARENTID);
				addResult(parentPoint, sb);
			}
		}
	}
	/**
	 * type is "user" or "depart"; no call here reads the returned int.
	 */
	public interface OnItemClickListener {
		int onClickListener(String type, TreePoint depart, int position);
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
}
