/*
 * Shows a searchable list of users and reports picks to an OnSelectUserListener. onCreateView
 * inflates the layout, initView wires up the search box, adapter and click handler, and a first
 * load with an empty query fills the list. Each load runs a LoadChildOrgUsersTask whose callback
 * appends users to the adapter, so submitting a query or clearing the box empties the adapter
 * first. Selection state lives in selectedUsers, the list object handed to newInstance, and the
 * adapter is given the same list.
 */
package com.cms.activity.selectuser.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.cms.activity.selectuser.adapter.SelectPersonNewAdapter;
import com.cms.activity.selectuser.task.LoadChildOrgUsersTask;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.bean.selectuser.UserLevel;
import com.cms.peixun.R;
import com.cms.peixun.bean.user.GraduallyUsersEntity;
import com.cms.peixun.common.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class FragmentSelectUserSearch extends Fragment {

    View view;
    OnSelectUserListener onSelectUserListener;
    private PullToRefreshListView mPersonPullListView;
    private LoadChildOrgUsersTask loadChildOrgUsersTask;
    private UserLevel mUserLevel;
    private SelectPersonNewAdapter mPersonAdapter;
    private String checkDepartId;
    private int ischeckleapfrog;
    private String moduleType;
    /**
     * Starting id string for the adapter; each click replaces it with the clicked user's id.
     */
    private String userIds = "";

    SearchView search_view;

    /**
     * newInstance stores the caller's own list object here, not a copy, so additions and removals
     * show in the caller's list.
     */
    private List<Integer> selectedUsers = new ArrayList<>();
    private boolean isMultipleSelected;
    private boolean isIncludeMyselfUserId;
    private int moduleId;
    /**
     * Passed both to the adapter and to every loadUsers call.
     */
    private List<Integer> exceptUsers = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_selectuser_search,container,false);

        // initView must run before the first load, because loadChildOrgUsers reads mPersonAdapter.
        initView();

        loadChildOrgUsers("");

        return view;
    }

    private void initView() {
        mPersonPullListView=view.findViewById(R.id.person_listView);
        search_view=view.findViewById(R.id.search_view);

        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // The load callback only appends, so clearing first makes the new query's results
                // replace what was shown. Returning false keeps the SearchView's default submit
                // handling.
                mPersonAdapter.clear();
                mPersonAdapter.notifyDataSetChanged();
                loadChildOrgUsers(s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Only an emptied box triggers a reload, with an empty query as on first show;
                // typed text waits for submit.
                if (TextUtils.isEmpty(s)){
                    mPersonAdapter.clear();
                    mPersonAdapter.notifyDataSetChanged();
                    loadChildOrgUsers("");
                }
                return false;
            }
        });

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The second argument is 42 dp in pixels plus one, truncated: at density 2.0 it is 85.
        mPersonAdapter = new SelectPersonNewAdapter(getActivity(), (int) (dm.density * 42 + 1));
        mPersonAdapter.setUserIds(userIds);
        mPersonAdapter.setSelectedUsers(selectedUsers);
        // A null user level is sent as 0, here and in loadChildOrgUsers.
        mPersonAdapter.level = mUserLevel != null ? mUserLevel.toInteger() : 0;
        mPersonAdapter.setExceptUsers(exceptUsers);
        mPersonAdapter.setLoadChildUsers(new SelectPersonNewAdapter.LoadChildUsers() {
            @Override
            public void loadChilds() {
            }
        });
        mPersonPullListView.setAdapter(mPersonAdapter);

        mPersonPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is one past the adapter index, so position 1 maps to entry
                // 0.
                GraduallyUsersEntity uObj = mPersonAdapter.getList().get(position - 1);
                mPersonAdapter.setUserIds("" + uObj.UserId);
                if(isMultipleSelected){
                    // Multiple mode toggles: an id already present is removed and reported as
                    // unselected; otherwise it is added and reported as selected.
                    if(!selectedUsers.contains( uObj.UserId)) {
                        selectedUsers.add(uObj.UserId);
                        if (onSelectUserListener != null)
                            onSelectUserListener.onMulSelectUser(uObj);
                    }else{
                        // Boxed so that List.remove(Object) removes by value; remove(int) would
                        // treat the id as an index.
                        Integer integer = uObj.UserId;
                        selectedUsers.remove(integer);
                        if (onSelectUserListener != null)
                            onSelectUserListener.onMulUnSelectUser(uObj);
                    }
                    mPersonAdapter.setSelectedUsers(selectedUsers);
                }else{
                    // Single mode keeps exactly one id and reports every click, including a repeat
                    // on the same user.
                    selectedUsers.clear();
                    selectedUsers.add(uObj.UserId);
                    if (onSelectUserListener != null)
                        onSelectUserListener.onSingleSelectUser(uObj);
                }

                mPersonAdapter.notifyDataSetChanged();
            }
        });
    }


    public void setOnSelectUserListener(OnSelectUserListener onSelectUserListener){
        this.onSelectUserListener=onSelectUserListener;
    }


    /**
     * 加载当前(除外选中人员之外）公司下的人员
     */
    private void loadChildOrgUsers(String query) {
        loadChildOrgUsersTask = new LoadChildOrgUsersTask(getActivity(), new LoadChildOrgUsersTask.OnLoadFinishListener() {

            @Override
            public void onLoadFinish(List<GraduallyUsersEntity> users) {
                // Stops the pull-to-refresh indicator once the load returns.
                if (mPersonPullListView != null)
                    mPersonPullListView.onRefreshComplete();
                // Results go both into childPersons, which supplies the next rowid, and into the
                // adapter's list. Neither is cleared here, so repeated loads accumulate.
                mPersonAdapter.childPersons.addAll(users);
                mPersonAdapter.addAll(users);
                mPersonAdapter.notifyDataSetChanged();
            }
        });
        // RowId of the last user in childPersons, or 0 when it is empty; after a load ending at
        // RowId 40, the next call passes 40.
        int rowid = mPersonAdapter.childPersons.size() > 0 ? (int) (mPersonAdapter.childPersons.get(mPersonAdapter.childPersons.size() - 1).RowId) : 0;
        // Read from the SharedPreferences key rootid, defaulting to 0.
        int rootId = SharedPreferencesUtils.getInstance(getActivity()).getParam("rootid", 0).intValue();
        loadChildOrgUsersTask.loadUsers(rowid, rootId, 2,
                mUserLevel != null ? mUserLevel.toInteger() : 0, false, exceptUsers, query);
    }


    /**
     * Values go into fields, not into the arguments Bundle, so a fragment the system recreates
     * starts with them unset and with an empty selectedUsers.
     */
    public static FragmentSelectUserSearch newInstance(UserLevel mUserLevel, List<Integer> exceptUsers, List<Integer> selectedUsers,
                                                       boolean isMultipleSelected, boolean isIncludeMyselfUserId,
                                                       String checkDepartId, String moduleType, int moduleId,int ischeckleapfrog,String userIds) {
        FragmentSelectUserSearch fragment= new FragmentSelectUserSearch();
        fragment.checkDepartId = checkDepartId;
        fragment.mUserLevel = mUserLevel;
        fragment.exceptUsers = exceptUsers;
        fragment.selectedUsers = selectedUsers;
        fragment.isMultipleSelected = isMultipleSelected;
        fragment.isIncludeMyselfUserId = isIncludeMyselfUserId;
        fragment.moduleType = moduleType;
        fragment.moduleId = moduleId;
        fragment.ischeckleapfrog=ischeckleapfrog;
        fragment.userIds=userIds;

        return fragment;
    }

}
