/*
 * Lists a department's users with avatar, name, role and a check box, and keeps track of the
 * selected UserIds. setPersonList keeps a full source list; when filterDepartId is above 0, the
 * shown list is rebuilt by getPersonList, which keeps each user of that department once. A row
 * whose UserId is -99 is a toggle. Opening it calls loadChildUsers, and the task callback drops
 * exceptUsers and appends the rest to both childPersons and the adapter. Closing it removes
 * childPersons from the adapter. Selection lives in the list given to setSelectedUsers, which
 * selectedUser and selectAll change in place before redrawing.
 */
package com.cms.activity.selectuser.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.cms.activity.selectuser.task.LoadChildOrgUsersTask;
import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.PersonInfo;
import com.cms.peixun.bean.user.GraduallyUsersEntity;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.LogUtil;
import com.cms.peixun.common.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class SelectPersonNewAdapter extends BaseAdapter<GraduallyUsersEntity, SelectPersonNewAdapter.PersonHolder> {
	private static final String TAG = LogUtil.makeLogTag(SelectPersonNewAdapter.class);
	private int filterDepartId = 0;
	private final List<GraduallyUsersEntity> sourceList = new ArrayList<GraduallyUsersEntity>();
	private Drawable defaultAvator = null;
	private Drawable defaultAvatorMan = null;
	private Drawable defaultAvatorWoman = null;
	/**
	 * Read once from the LOGIN_USER_ID preference, defaulting to 0; fillView uses it to highlight
	 * the signed-in user's row.
	 */
	private final int iSelfId = SharedPreferencesUtils.getInstance(mContext).getParam("LOGIN_USER_ID", 0);
	/**
	 * Collects every batch the child-user task delivers, so that closing the toggle row can remove
	 * exactly those rows.
	 */
	public List<GraduallyUsersEntity> childPersons = new ArrayList<>();
	public String userIds;
	public int currentDepartId;
	public boolean isOpenChildPerson;
	public int level = 0;
	boolean yueji = false;
	
	public void setUserIds(String userIds) {
		this.userIds = userIds;
	}
	
	/**
	 * Passes departId as both department arguments.
	 */
	public SelectPersonNewAdapter(FragmentActivity activity, int departId) {
		this(activity, departId, departId);
	}
	
	public SelectPersonNewAdapter(FragmentActivity activity, int departId, int maindepartId) {
		super(activity);
		// defaultAvator starts as the man placeholder; fillView reassigns it on every row
		// according to Sex.
		defaultAvator = activity.getResources().getDrawable(R.mipmap.sex_man_default);
		defaultAvatorMan = activity.getResources().getDrawable(R.mipmap.sex_man_default);
		defaultAvatorWoman = activity.getResources().getDrawable(R.mipmap.sex_woman_default);
		defaultNull = activity.getResources().getDrawable(R.mipmap.sex_null);
		nameColor = mContext.getResources().getColor(R.color.abc_text_black_color2);
		dutyColor = mContext.getResources().getColor(R.color.abc_text_gray_color);
		// One task is created per adapter, and its callback runs each time a batch of
		// child-department users arrives.
		loadChildOrgUsersTask = new LoadChildOrgUsersTask(activity, new LoadChildOrgUsersTask.OnLoadFinishListener() {
			@Override
			public void onLoadFinish(List<GraduallyUsersEntity> result) {
				try {
					List<GraduallyUsersEntity> tmpList = new ArrayList<>();
					// Filtering runs only for a non-empty exceptUsers list. For example, with
					// exceptUsers [5] and result users 4, 5 and 6, only 4 and 6 are appended.
					if (exceptUsers != null && exceptUsers.size() != 0) {
						for (GraduallyUsersEntity userInfo : result) {
							if (!exceptUsers.contains(userInfo.UserId)) {
								tmpList.add(userInfo);
							}
						}
						result = tmpList;
					}
					childPersons.addAll(result);
					SelectPersonNewAdapter.this.addAll(result);
					SelectPersonNewAdapter.this.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private LoadChildOrgUsersTask loadChildOrgUsersTask;
	private List<Integer> exceptUsers;
	
	public void setExceptUsers(List<Integer> exceptUsers) {
		this.exceptUsers = exceptUsers;
	}
	
	public void setYueji(boolean yueji) {
		this.yueji = yueji;
	}
	
	/**
	 * Sends the stored userIds, currentDepartId, level and yueji to the task, so callers must set
	 * these before the toggle row is opened. Results arrive later through the callback set in the
	 * constructor.
	 */
	public void loadChildUsers() {
		loadChildOrgUsersTask.setUserIds(userIds);
		loadChildOrgUsersTask.loadUsers(0, currentDepartId, 2, level, yueji, null, "");
	}
	
	public List<GraduallyUsersEntity> getSourceList() {
		return sourceList;
	}
	
	/**
	 * Copies the given users into sourceList, and a null argument simply empties it. The shown
	 * list changes only when filterDepartId is above 0.
	 */
	public void setPersonList(List<GraduallyUsersEntity> users) {
		sourceList.clear();
		if (users != null) {
			sourceList.addAll(users);
		}
		if (filterDepartId > 0) {
			setList(getPersonList(filterDepartId));
		}
	}
	
	HashSet<Integer> mainUseridSet = new HashSet<Integer>();
	
	/**
	 * Returns the users of one department in source order, keeping the first entry for each
	 * UserId. mainUseridSet is cleared on each call. For example, with source rows (1, dept 3),
	 * (2, dept 3), (1, dept 3), (4, dept 5) and departId 3, the result is users 1 and 2.
	 */
	public List<GraduallyUsersEntity> getPersonList(int departId) {
		mainUseridSet.clear();
		List<GraduallyUsersEntity> depUsers = new ArrayList<GraduallyUsersEntity>();
		for (GraduallyUsersEntity user : sourceList) {
			if (user.DepartId == departId && !mainUseridSet.contains(user.UserId)) {
				mainUseridSet.add(user.UserId);
				depUsers.add(user);
			}
		}
		return depUsers;
	}
	
	@Override
	protected View getView(int position) {
		View view = mInflater.inflate(R.layout.select_org_listview_personal_new, null);
		PersonHolder holder = new PersonHolder();
		holder.iv_person_avator = (ImageView) view.findViewById(R.id.iv_person_avator);
		holder.tv_person_name = (TextView) view.findViewById(R.id.tv_person_name);
		holder.tv_person_role = (TextView) view.findViewById(R.id.tv_person_role);
		holder.iv_selected = (CheckBox) view.findViewById(R.id.iv_selected);
		holder.iv_sex = (ImageView) view.findViewById(R.id.iv_sex);
		holder.child_person_open_btn = (TextView) view.findViewById(R.id.child_person_open_btn);
		holder.person_container_rl = (RelativeLayout) view.findViewById(R.id.person_container_rl);
		holder.child_person_container_rl = (RelativeLayout) view.findViewById(R.id.child_person_container_rl);
		view.setTag(holder);
		return view;
	}
	
	private LoadChildUsers loadChildUsers;
	
	public void setLoadChildUsers(LoadChildUsers loadChildUsers) {
		this.loadChildUsers = loadChildUsers;
	}
	
	private Drawable defaultNull;
	
	private int nameColor;
	private int dutyColor;
	
	/**
	 * Orders users by ascending RoleId with explicit comparisons, returning -1, 0 or 1.
	 */
	public static class PersonListLevelComparator implements Comparator<GraduallyUsersEntity> {
		@Override
		public int compare(GraduallyUsersEntity nodeL, GraduallyUsersEntity nodeR) {
			int retCode = 1;
			final GraduallyUsersEntity left = nodeL;
			final GraduallyUsersEntity right = nodeR;
			if (left.RoleId < right.RoleId) {
				retCode = -1;
			} else if (left.RoleId > right.RoleId) {
				retCode = 1;
			} else {
				retCode = 0;
			}
			return retCode;
		}
	}
	
	@Override
	protected void fillView(final PersonHolder holder, GraduallyUsersEntity person, int position) {
		// Both containers live in the same cell, so each fill first restores the normal person
		// layout; the -99 branch then swaps which one is visible.
		holder.person_container_rl.setVisibility(View.VISIBLE);
		holder.person_container_rl.setBackgroundResource(R.drawable.selector_common_item_clicked_bg);
		holder.child_person_container_rl.setVisibility(View.GONE);
		// dutyColor is reset on every fill because the signed-in user's row overwrites it below.
		// Without the reset, rows filled afterwards would keep that highlight color.
		dutyColor = mContext.getResources().getColor(R.color.abc_text_black_color6);
		// UserId -99 marks the row that shows or hides the users of child departments
		if (person.UserId == -99) {
			holder.person_container_rl.setVisibility(View.GONE);
			holder.child_person_container_rl.setVisibility(View.VISIBLE);
			holder.child_person_open_btn.setText(isOpenChildPerson ? "关闭全部人员" : "查看全部人员");
			holder.child_person_container_rl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Closing needs a non-null childPersons, then removes those rows and redraws
					// at once. Opening starts an asynchronous load instead, and the new rows
					// appear when the callback adds them. In both cases the button label follows
					// isOpenChildPerson on the next redraw.
					if (isOpenChildPerson && childPersons != null) {
						isOpenChildPerson = false;
						removeAll(childPersons);
						notifyDataSetChanged();
					} else {
						isOpenChildPerson = true;
						loadChildUsers();
					}
				}
			});
		}
		
		// The signed-in user's row shows both the name and the role in orange red.
		int tmpNameColor = nameColor;
		if (person.UserId == iSelfId) {
			tmpNameColor = mContext.getResources().getColor(R.color.orange_red);
			dutyColor = tmpNameColor;
		}
		holder.tv_person_name.setTextColor(tmpNameColor);
		holder.tv_person_role.setTextColor(dutyColor);
		
		holder.tv_person_name.setText(person.RealName);
		holder.tv_person_role.setText(person.RoleName);
		// A department name is appended in parentheses; for example, RoleName "Manager" with
		// DepartName "Sales" shows "Manager(Sales)".
		if (!Util.isNullOrEmpty(person.DepartName)) {
			holder.tv_person_role.setText(person.RoleName + "(" + person.DepartName + ")");
		}
		if (person.Sex == 2) {
			defaultAvator = defaultAvatorWoman;
		} else if (person.Sex == 1) {
			defaultAvator = defaultAvatorMan;
		} else {
			defaultAvator = defaultNull;
		}
		
		if (person.Avatar != null && !person.Avatar.trim().equals("")) {
			// The avatar path gets the ".90.png" suffix, and the call also receives Sex and
			// whether OnLine equals 1.
			loadUserImageHeader(person.Avatar + ".90.png", holder.iv_person_avator, person.Sex, person.OnLine == 1);
		} else {
			// Users without an avatar get the placeholder chosen by Sex above, grayed when OnLine
			// is not 1.
			Drawable placeholder = person.OnLine != 1 ? Util.convertoGrayImage(defaultAvator) : defaultAvator;
			holder.iv_person_avator.setImageDrawable(placeholder);
		}
		
		// The box is unchecked first so a reused view never keeps an earlier row's state. It is
		// checked only when selectedUsers is set and contains this UserId.
		holder.iv_selected.setChecked(false);
		if (selectedUsers != null) {
			if (selectedUsers.contains(person.UserId)) {
				holder.iv_selected.setChecked(true);
			}
		}
		holder.iv_sex.setVisibility(View.VISIBLE);
		// The sex icon appears only for Sex 1 or 2 and is hidden for any other value.
		if (person.Sex == 1) {
			holder.iv_sex.setImageResource(R.mipmap.nan);
		} else if (person.Sex == 2) {
			holder.iv_sex.setImageResource(R.mipmap.nv);
		} else {
			holder.iv_sex.setVisibility(View.GONE);
		}
		
	}
	
	private List<Integer> selectedUsers;
	
	public List<Integer> getSelectedUsers() {
		return selectedUsers;
	}
	
	public void setSelectedUsers(List<Integer> selectedUsers) {
		this.selectedUsers = selectedUsers;
	}
	
	/**
	 * Toggles one user in or out of selectedUsers, then redraws. Integer.valueOf makes List.remove
	 * take the overload that removes by value rather than by index. When no selection list has
	 * been set, nothing happens and nothing is redrawn.
	 */
	public void selectedUser(PersonInfo person) {
		if (selectedUsers != null) {
			if (selectedUsers.contains(person.getUserId())) {
				selectedUsers.remove(Integer.valueOf(person.getUserId()));
			} else {
				selectedUsers.add(person.getUserId());
			}
			notifyDataSetChanged();
		}
	}
	
	public interface LoadChildUsers {
		void loadChilds();
	}
	
	/**
	 * With true, adds every shown user's UserId not already present. With false, clears the whole
	 * selection, including users not in the current list. selectedUsers must have been set
	 * beforehand. Either way it redraws, then returns the shown entries as an array.
	 */
	public PersonInfo[] selectAll(boolean select) {
		final List<GraduallyUsersEntity> list = this.getList();
		if (select) {
			if (list != null) {
				for (GraduallyUsersEntity person : list) {
					if (!selectedUsers.contains(person.UserId)) {
						selectedUsers.add(person.UserId);
					}
				}
			}
		} else {
			selectedUsers.clear();
		}
		notifyDataSetChanged();
		return list.toArray(new PersonInfo[list.size()]);
	}
	
	class PersonHolder {
		ImageView iv_person_avator;
		TextView tv_person_name;
		TextView tv_person_role;
		ImageView iv_sex;
		CheckBox iv_selected;
		RelativeLayout person_container_rl;
		RelativeLayout child_person_container_rl;
		TextView child_person_open_btn;
	}
	
}
