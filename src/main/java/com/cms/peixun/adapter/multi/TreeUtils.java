/*
 * Finds a node's depth by recursing through parent IDs until PARENTID is empty or equals departId,
 * which is level 0. A node under a top-level node is level 1. getTreePoint logs and returns null
 * for a missing ID, so getLevel needs every ancestor in the map.
 */
package com.cms.peixun.adapter.multi;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

public class TreeUtils {
	public static int getLevel(String departId, TreePoint treePoint,HashMap<String, TreePoint> pointMap){
		if(!TextUtils.isEmpty(treePoint.PARENTID)&&!departId.equals(treePoint.PARENTID)){
			return getLevel(departId, getTreePoint(treePoint.PARENTID, pointMap), pointMap)+1;
		}else{
			return 0;
		}
	}
	public static TreePoint getTreePoint(String parentId, HashMap<String, TreePoint> pointMap){
		if(pointMap.containsKey(parentId)){//该部门或用户的父节点
			return pointMap.get(parentId);
		}else{
			Log.e("xlc", "ID:"+parentId);
			return null;
		}
	}
}
