/*
 * Shows a company's department tree in a sliding menu and, beside it, the people of the chosen
 * department in a pull-to-refresh list, so the user can pick one or several people. onCreateView
 * builds a root department from the company settings and sets up the views. It then asks the
 * server for that department's sub-departments through getRosterDeparts and loads its users page
 * by page through loadChildOrgUsers. Clicking a department makes it mCurrentSelectedDepart, clears
 * the person list and reloads both parts for that department, while pulling the tree reloads
 * everything from the root. Picks are kept in selectedUsers and reported through
 * OnSelectUserListener, and the caller can change them back with setSelectUser and
 * setUnSelectUser. newInstance sets the fields that onCreateView and initView read, so it must be
 * used before the view is created.
 */
package com.cms.activity.selectuser.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.selectuser.adapter.SelectDepartmentTreeNewAdapter;
import com.cms.activity.selectuser.adapter.SelectPersonNewAdapter;
import com.cms.activity.selectuser.task.LoadChildOrgUsersTask;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.base.widget.slidement.SlidingMenu;
import com.cms.bean.selectuser.TreeViewHolder;
import com.cms.bean.selectuser.TreeViewNode;
import com.cms.bean.selectuser.UserLevel;
import com.cms.peixun.R;
import com.cms.peixun.bean.depart.GraduallyDepartEntity;
import com.cms.peixun.bean.json.Company;
import com.cms.peixun.bean.user.GraduallyUsersEntity;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 选择联系人 组织架构显示fragment
 */
public class FragmentSelectUserOrg extends Fragment {
    /**
     * createDepartNode gives ICON_ROOT to departments whose ParentId is 0 or less and ICON_CHILD
     * to all others.
     */
    private static final int ICON_ROOT = R.mipmap.abc_organization_root;
    private static final int ICON_CHILD = R.mipmap.abc_organization_child;
    /**
     * Both are 0 and are passed as all three icon arguments of the "-999" and "-998" marker nodes
     * built in the tree click handler.
     */
    private static final int FOICON = 0;
    private static final int EXICON = 0;

    private SlidingMenu slidingMenu;

    View organizationTreeContainer;
    View personListContainer;

    private SelectDepartmentTreeNewAdapter mOrganizationAdapter;
    private PullToRefreshListView mOrganizationTreeView;
    private SelectPersonNewAdapter mPersonAdapter;

    // 组织架构根节点
    private TreeViewNode<GraduallyDepartEntity> mRoot;
    /**
     * Its DepartId picks whose users loadChildOrgUsers fetches, and unless isLoadingMore is set,
     * sub-departments from a getRosterDeparts response are attached under it.
     */
    private TreeViewNode<GraduallyDepartEntity> mCurrentSelectedDepart; //点击的部门节点
    private CharSequence mOrganizationText;

    private int myid;
    /**
     * rootid is compared with each requested DepartId to tell a root response from a
     * sub-department response, while parentDepartId records which department's children were last
     * requested.
     */
    private int rootid;
    private int parentDepartId;
    private int ischeckleapfrog;

    private GraduallyDepartEntity rootDepart = null;
    private LoadChildOrgUsersTask loadChildOrgUsersTask;
    /**
     * Replaced by the parsed "Data" list on each successful getRosterDeparts response, with
     * rootDepart appended when the root was requested.
     */
    private List<GraduallyDepartEntity> departs = new ArrayList<GraduallyDepartEntity>();
    private String pullType = "down";// 下拉的类型，是刷新头，还是下面刷新列表（up）
    /**
     * While true, a pull on the tree only ends the refresh indicator, and a click that reloads the
     * current department is ignored.
     */
    private boolean mIsLoading = false;
    // 右侧的list
    private PullToRefreshListView mPersonPullListView;

    /**
     * Passed to the person adapter and to every LoadChildOrgUsersTask; a click in the person list
     * overwrites the adapter's copy with the clicked user's id.
     */
    private String userIds = "";

    private UserLevel mUserLevel;
    /**
     * Joined by commas into the notuserids request parameter and also handed to the user loading
     * task.
     */
    private List<Integer> exceptUsers = new ArrayList<>();//排除的用户Id
    private List<Integer> selectedUsers = new ArrayList<>();

    private String checkDepartId;

    /**
     * Number of sub-department nodes built from the latest getRosterDeparts response.
     */
    int loadedSize = 0;

    OnSelectUserListener onSelectUserListener;

    private boolean isFirstLoadRightData = false;

    private boolean isIncludeMyselfUserId;
    private String moduleType;
    private int moduleId;

    /**
     * isLoading is true from the start of loadChildOrgUsers until its result arrives, so
     * getRosterDeparts does not start a second user load meanwhile; isLoadingMore sends new
     * department nodes to clickedNode's parent instead of the current department.
     */
    private boolean isLoading;
    private boolean isLoadingMore;

    TextView origanization_name;
    private boolean isMultipleSelected;
    private ProgressBar loading_progressbar;
    private ViewGroup noresultll;
    private int selfMainDepartId;

    /**
     * Marker node whose parent tells getRosterDeparts where to insert nodes when isLoadingMore is
     * set.
     */
    private TreeViewNode<GraduallyDepartEntity> clickedNode;

    /**
     * Page size sent as the "count" parameter of each department request.
     */
    private int count = 30;

    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The tree container and person container are inflated separately because initView places
        // them in the sliding menu as its menu and its content.
        view = inflater.inflate(R.layout.fragment_selectuser_userorg, container, false);
        organizationTreeContainer = inflater.inflate(R.layout.organization_treeview_container, container, false);
        personListContainer = inflater.inflate(R.layout.fragment_select_origanization_personcontainer, container, false);

        initRootDepart(); //初始化根部门
        initView();
        // The own id is added to exceptUsers before the first request so that it is already in
        // notuserids and in the user task's exclusion list.
        if (isIncludeMyselfUserId) {
            myid = SharedPreferencesUtils.getInstance(getActivity()).getParam("LOGIN_USER_ID", 0).intValue();
            exceptUsers.add(myid);
        }
        // The department request is asynchronous, so the next line sets mCurrentSelectedDepart to
        // the root before the response comes back and compares parentDepartId with it.
        getRosterDeparts(rootDepart); //根据根部门获取部门集合
        mCurrentSelectedDepart = createDepartNode(rootDepart);
        // With childPersons still empty, this first user load starts at rowId 0 for the root
        // DepartId.
        loadChildOrgUsers();

        return view;
    }

    /**
     * Builds the synthetic root entity; Integer.parseInt throws NumberFormatException if the
     * stored root id is not a number.
     */
    private void initRootDepart() {
        rootDepart = new GraduallyDepartEntity();
        //根部门Id
        rootDepart.DepartId = Integer.parseInt(Company.rootid(getActivity()));
        //根部门名称
        rootDepart.DepartName = Company.companyname(getActivity());
        // ParentId 0 makes createDepartNode use the root icon and makes getRosterDeparts treat
        // this entity as mRoot.
        rootDepart.ParentId = 0;
        rootDepart.RowId = 0;
        rootDepart.Indent = 0;
        rootDepart.expand = true;
        rootDepart.childLastRowId = 0;

        // parentDepartId starts as the root so that the first department response passes the check
        // made before it attaches nodes.
        rootid = Integer.parseInt(Company.rootid(getActivity()));
        parentDepartId = rootDepart.DepartId;
    }

    private void initView() {

        loading_progressbar = ((ProgressBar) personListContainer.findViewById(R.id.loading_progressbar));
        noresultll = (ViewGroup) personListContainer.findViewById(R.id.noresult_ll);
        noresultll.setVisibility(View.GONE);
        int size = 42;
        DisplayMetrics metrics = new DisplayMetrics();

        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Turns 42 dp into pixels for the person avatars, for example density 2.0 gives (int)(84 +
        // 1) = 85 and density 1.5 gives 64.
        int imageSizePixel = (int) (size * metrics.density + 1);

        mPersonAdapter = new SelectPersonNewAdapter(getActivity(), imageSizePixel);
        mPersonAdapter.setUserIds(userIds);
        mPersonAdapter.setSelectedUsers(selectedUsers);
        // Level 0 is used when no UserLevel was given, the same default that both requests send.
        mPersonAdapter.level = mUserLevel != null ? mUserLevel.toInteger() : 0;
        mPersonAdapter.setExceptUsers(exceptUsers);

        // When the adapter asks for more people, loadChildOrgUsers continues from the RowId of the
        // last user already in childPersons.
        mPersonAdapter.setLoadChildUsers(new SelectPersonNewAdapter.LoadChildUsers() {
            @Override
            public void loadChilds() {
                loadChildOrgUsers();
            }
        });
        mPersonPullListView = (PullToRefreshListView) personListContainer.findViewById(R.id.person_listView);
        mPersonPullListView.setAdapter(mPersonAdapter);
        mPersonPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // 包括head
                GraduallyUsersEntity gusersentity = mPersonAdapter
                        .getList().get(position - 1);
                mPersonAdapter.setUserIds("" + gusersentity.UserId);

                // Multi-select toggles the clicked id in and out of selectedUsers, while
                // single-select replaces the whole list with that one id.
                if (isMultipleSelected) {
                    if (!selectedUsers.contains(gusersentity.UserId)) {
                        selectedUsers.add(gusersentity.UserId);
                        if (onSelectUserListener != null)
                            onSelectUserListener.onMulSelectUser(gusersentity);
                    } else {
                        // The id is boxed so remove(Object) drops the value; remove(int) would
                        // drop the element at that index, so for UserId 5 it would remove the
                        // sixth entry.
                        Integer unSelectUserId = gusersentity.UserId;
                        selectedUsers.remove(unSelectUserId);
                        if (onSelectUserListener != null)
                            onSelectUserListener.onMulUnSelectUser(gusersentity);
                    }
                    mPersonAdapter.setSelectedUsers(selectedUsers);
                } else {
                    selectedUsers.clear();
                    selectedUsers.add(gusersentity.UserId);
                    if (onSelectUserListener != null)
                        onSelectUserListener.onSingleSelectUser(gusersentity);
                }
                mPersonAdapter.notifyDataSetChanged();
            }
        });
        origanization_name = (TextView) personListContainer
                .findViewById(R.id.origanization_name);
        // 初始化组织结构
        mOrganizationTreeView = (PullToRefreshListView) organizationTreeContainer.findViewById(R.id.origanization_depart_tree);
        mOrganizationAdapter = new SelectDepartmentTreeNewAdapter(getActivity());
        mOrganizationAdapter.setSelectedBackgroundResId(R.color.common_blue_title_bg);
        mOrganizationAdapter.setSelectedTextColorResId(R.color.white);
        mOrganizationAdapter.setUnSelectedTextColorResId(R.color.abc_text_black_color2);
        mOrganizationAdapter.setUnRootSelectedTextColorResId(R.color.common_blue_title_bg);
        mOrganizationAdapter.setUnselectedBackgroundResId(R.drawable.organization_item_bg);
        mOrganizationTreeView.setAdapter(mOrganizationAdapter);
        mOrganizationTreeView.getRefreshableView().setSelector(android.R.color.transparent);
        mOrganizationTreeView.getRefreshableView().setDividerHeight(0);
        mOrganizationTreeView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // 组织结构点击条目监听
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The adapter gets position - 1 to skip the header and returns either null or the
                // clicked node, whose type picks the branch below.
                TreeViewNode<GraduallyDepartEntity> clickedTreeNode = mOrganizationAdapter
                        .OnListItemClick(parent, view, position - 1, id);
                //重新加载当前部门
                if (clickedTreeNode == null) {
                    // On null with the current department expanded, its children are replaced by
                    // one type 2 "-999" node, and its sub-departments and users are fetched again
                    // from the start.
                    if (mIsLoading) return;

                    if (mCurrentSelectedDepart.isExpanded()) {
                        //清除当前部门的子节点
                        mCurrentSelectedDepart.clearChildren();
                        TreeViewNode<GraduallyDepartEntity> childNode = new TreeViewNode<>("-999", "", FOICON, FOICON, FOICON);
                        childNode.setType(2);
                        childNode.setParent(mCurrentSelectedDepart);
                        mCurrentSelectedDepart.addChildNode(childNode);
                        mOrganizationAdapter.notifyDataSetChanged();
                        // The "-998" node is parented to the current department, so a later
                        // load-more insert would go under that same department.
                        clickedNode = new TreeViewNode<>("-998", "", EXICON, EXICON, EXICON);
                        clickedNode.setParent(mCurrentSelectedDepart);
                        parentDepartId = mCurrentSelectedDepart.getData().DepartId;
                        mCurrentSelectedDepart.setExpanded(true);
                        origanization_name.setText(mCurrentSelectedDepart
                                .getData().DepartName);
                        getRosterDeparts(mCurrentSelectedDepart
                                .getData());
                        mPersonAdapter.clear();
                        mPersonAdapter.childPersons.clear();
                        mPersonAdapter.notifyDataSetChanged();
                        loadChildOrgUsers();
                    }
                    return;
                }
                // A type 1 node is switched to type 2, and clickedNode keeps its parent and data.
                if (clickedTreeNode.getType() == 1) {
                    clickedNode = new TreeViewNode<>("-998", "", EXICON,
                            EXICON, EXICON);
                    clickedNode.setParent(clickedTreeNode.getParent());
                    clickedNode.setData(clickedTreeNode.getData());
                    clickedTreeNode.setType(2);
                    mOrganizationAdapter.notifyDataSetChanged();
                    getOrgTreeMinRowId(clickedTreeNode);
                    return;
                } else if (clickedTreeNode.getType() == 2 || clickedTreeNode.getType() == 3) {
                    //恢复当前选中部门的位置
                    mOrganizationAdapter.setSelectedPosition(mOrganizationAdapter.getItemPosition(mCurrentSelectedDepart));
                    return;
                }

                //加载其他部门信息
                loading_progressbar.setVisibility(View.VISIBLE);

                //根据点击节点的部门Id来获取人员
                mCurrentSelectedDepart = clickedTreeNode;
                pullType = "down";

                parentDepartId = mCurrentSelectedDepart.getData().DepartId;

                mPersonAdapter.clear();
                mPersonAdapter.childPersons.clear();
                mCurrentSelectedDepart.setExpanded(true);

                origanization_name.setText(mCurrentSelectedDepart
                        .getData().DepartName);
                getRosterDeparts(mCurrentSelectedDepart
                        .getData());
                loadChildOrgUsers();

                // Row views carry a TreeViewHolder tag, and its description text is kept as the
                // shown organization name.
                TreeViewHolder treeViewHolder = (TreeViewHolder) view
                        .getTag();
                mOrganizationText = treeViewHolder.description.getText();
            }
        });

        PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                isLoading = false;
                // Refreshing clears the tree, the selection and the person list and reloads them
                // from the root unless a load is marked as running; in that case the refresh
                // indicator is simply ended.
                if (!mIsLoading) {
                    // Clearing both adapters and the childPersons cursor lets the reload start at
                    // rowId 0 with an empty tree.
                    isFirstLoadRightData = false;
                    mOrganizationAdapter.clear();
                    mOrganizationAdapter.notifyDataSetChanged();
                    mPersonAdapter.clear();
                    mPersonAdapter.childPersons.clear();
                    mPersonAdapter.notifyDataSetChanged();
                    // Resetting parentDepartId to the root lets the root response pass the
                    // department check in getRosterDeparts.
                    parentDepartId = rootDepart.DepartId;
                    getRosterDeparts(rootDepart);
                    mCurrentSelectedDepart = createDepartNode(rootDepart);
                    loadChildOrgUsers();
                } else {
                    mOrganizationTreeView.onRefreshComplete();
                }
            }
        };

        mOrganizationTreeView.setOnRefreshListener(onRefreshListener);
        // The tree goes into the sliding menu as its menu and the person list as its content, and
        // showMenu(false) opens the tree at first without animation.
        slidingMenu = new SlidingMenu(getActivity());
        LinearLayout slideContainer = (LinearLayout) view.findViewById(R.id.slideContainer);
        slideContainer.addView(slidingMenu);
        slidingMenu.setMenu(organizationTreeContainer);
        slidingMenu.setContent(personListContainer);
        slidingMenu.setTouchModeAbove(1);
        slidingMenu.setShadowWidthRes(R.dimen.slidingmenu_shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.shape_slidingmenu_shadow_left);
        slidingMenu.setBehindOffsetRes(R.dimen.orgnization_slidingmenu_offset);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.showMenu(false);

        // Both listeners are empty and only satisfy the SlidingMenu API.
        slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
            @Override
            public void onClose() {
            }
        });

        slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
            @Override
            public void onOpened() {
            }
        });
    }

    /**
     * Lets the caller drop a pick made elsewhere; it does not call onSelectUserListener, so a
     * listener can call it without causing a loop.
     */
    public void setUnSelectUser(GraduallyUsersEntity entity) {
        Integer unSelectUserId = entity.UserId;
        if (selectedUsers.contains(unSelectUserId)) {
            selectedUsers.remove(unSelectUserId);
            mPersonAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds the id only if absent, so selectedUsers never holds the same id twice through this
     * method.
     */
    public void setSelectUser(GraduallyUsersEntity entity) {
        Integer selectUserId = entity.UserId;
        if (!selectedUsers.contains(selectUserId)) {
            selectedUsers.add(selectUserId);
            mPersonAdapter.notifyDataSetChanged();
        }
    }

    public void setOnSelectUserListener(OnSelectUserListener onSelectUserListener) {
        this.onSelectUserListener = onSelectUserListener;
    }

    // 获取左边部门的一个member list集合
    private void loadChildOrgUsers() {
        isLoading = true;
        loadChildOrgUsersTask = new LoadChildOrgUsersTask(getActivity(), new LoadChildOrgUsersTask.OnLoadFinishListener() {
            @Override
            public void onLoadFinish(List<GraduallyUsersEntity> users) {
                isLoading = false;
                if (mPersonPullListView != null)
                    mPersonPullListView.onRefreshComplete();
                mPersonAdapter.childPersons.addAll(users);
                mPersonAdapter.addAll(users);
                mPersonAdapter.notifyDataSetChanged();
                loading_progressbar.setVisibility(View.GONE);
            }
        });
        int rowId = 0;
        // childPersons is the paging cursor, for example if the last loaded user has RowId 60 the
        // request starts from rowId 60, and an empty list starts at 0.
        if (mPersonAdapter.childPersons.size() > 0) {
            GraduallyUsersEntity lastItem = mPersonAdapter.childPersons.get(mPersonAdapter.childPersons.size() - 1);
            rowId = (int) lastItem.RowId;
        }
        // departId stays 0 when no department is selected.
        int departId = 0;
        if (mCurrentSelectedDepart != null)
            departId = mCurrentSelectedDepart.getData().DepartId;

        loadChildOrgUsersTask.setUserIds(userIds);
        loadChildOrgUsersTask.loadUsers(rowId, departId, 2, mUserLevel != null ? mUserLevel.toInteger() : 0, false, exceptUsers, "");
    }

    // 获取左边一个部门列表
    private void getRosterDeparts(GraduallyDepartEntity departEntity) {
        HashMap<String, String> params = new HashMap<>();
        params.put("rowId", "" + departEntity.childLastRowId);
        params.put("departId", departEntity.DepartId + "");
        //部门以逗号分割
        params.put("departIds", "");
        params.put("count", "" + count);
        params.put("level", "" + (mUserLevel != null ? mUserLevel.toInteger() : 0));
        // For example exceptUsers [3, 7] is sent as "3,7".
        params.put("notuserids", getUserIds(exceptUsers));
        new NetManager(getActivity()).post("", "/home/GetGraduallyDepartListJson", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> value) {
                try {
                    JSONObject jsonObject = JSON.parseObject(value.body());
                    // This local count hides the page-size field of the same name.
                    int count = jsonObject.getInteger("Result");
                    // A Result of 0 or less means there are no child departments. For the root
                    // department the tree is rebuilt with the root as its only node; for any other
                    // department the tree is left as it is. The method returns before "Data" is read.
                    if (count <= 0) {
                        if (departEntity.DepartId != rootid) {
                            if (mOrganizationTreeView != null)
                                mOrganizationTreeView.onRefreshComplete();
                            return;
                        }
                        TreeViewNode<GraduallyDepartEntity> entityTreeViewNode = createDepartNode(rootDepart);
                        mCurrentSelectedDepart = entityTreeViewNode;
                        if (departEntity.DepartId == rootid)
                            departs.add(rootDepart);
                        mRoot = entityTreeViewNode;
                        mRoot.setExpanded(true);
                        if (!isLoadingMore)
                            mCurrentSelectedDepart = mRoot;

                        mOrganizationAdapter.setRoot(mRoot);
                        mOrganizationAdapter
                                .setSelectedPosition(mOrganizationAdapter
                                        .getItemPosition(mCurrentSelectedDepart));

                        if (mCurrentSelectedDepart != null)
                            mOrganizationText = String.format("%s",
                                    mCurrentSelectedDepart.getDescription());
                        origanization_name.setText(mOrganizationText);
                        mOrganizationAdapter.notifyDataSetChanged();

                        if (mOrganizationTreeView != null)
                            mOrganizationTreeView.onRefreshComplete();
                        return;
                    }

                    // Parsing fails with an exception if "Data" is missing, and the catch at the
                    // end handles it.
                    List<GraduallyDepartEntity> departsData = JSON.parseArray(jsonObject.getJSONArray("Data").toJSONString(), GraduallyDepartEntity.class);

                    departs = departsData;
                    // Appending the root lets the loop below find an entry with ParentId 0 and
                    // make it mRoot again.
                    if (departEntity.DepartId == rootid) departs.add(rootDepart);

                    List<TreeViewNode<GraduallyDepartEntity>> list = new LinkedList<>();
                    if (departs != null && departs.size() > 0) {
                        for (int i = 0; i < departs.size(); i++) {
                            GraduallyDepartEntity departmentEntity = departs.get(i);
                            TreeViewNode<GraduallyDepartEntity> node = createDepartNode(departmentEntity);

                            // Every entry with ParentId 0 becomes mRoot and starts a user load when
                            // none is running or loaded. Only the root entity added above is
                            // expected to match.
                            if (departmentEntity.ParentId == 0) {
                                mRoot = node;
                                mRoot.setExpanded(true);
                                if (!isLoadingMore)
                                    mCurrentSelectedDepart = mRoot;
                                if (!isLoading && mPersonAdapter.childPersons.size() == 0)
                                    loadChildOrgUsers();
                            } else {
                                // Nodes from a load-more go under clickedNode's parent, and all
                                // other nodes go under the current department.
                                if (isLoadingMore) {
                                    node.setParent(clickedNode.getParent());
                                } else {
                                    node.setParent(mCurrentSelectedDepart);
                                }
                                list.add(node);
                            }
                        }
                    } else {
                        // An empty department list still starts a user load.
                        loadChildOrgUsers();
                    }
                    loadedSize = list.size();
                    // New nodes go in before the target's last existing child, for example with 5
                    // children they start at index 4, so that last child, such as the "-999" node
                    // from a reload click, stays at the end.
                    if (isLoadingMore) {
                        TreeViewNode<GraduallyDepartEntity> targetNode = clickedNode.getParent();
                        int parentbrotherCount = targetNode.getChildren().size();
                        if (parentbrotherCount > 0) {
                            targetNode.insertAllChildNode(parentbrotherCount - 1, list);
                        } else {
                            targetNode.addAllChildNode(list);
                        }
                    } else {
                        // If the user chose another department before this reply came back,
                        // parentDepartId no longer matches and the reply is dropped without ending
                        // the refresh indicator.
                        if (mCurrentSelectedDepart == null || parentDepartId != mCurrentSelectedDepart.getData().DepartId)
                            return;
                        // A current department whose description is "无可选上级" never gets children
                        // attached.
                        if (!TextUtils.isEmpty(mCurrentSelectedDepart.getDescription()) && mCurrentSelectedDepart.getDescription().equals("无可选上级"))
                            return;
                        int childCount = mCurrentSelectedDepart.getChildren().size();
                        if (childCount > 0) {
                            mCurrentSelectedDepart.insertAllChildNode(childCount - 1, list);
                        } else {
                            mCurrentSelectedDepart.addAllChildNode(list);
                        }
                    }

                    // With no root found, an empty nameless root is shown together with the
                    // no-result view so the tree adapter still has a root.
                    if (mRoot == null) {
                        loading_progressbar.setVisibility(View.GONE);
                        noresultll.setVisibility(View.VISIBLE);
                        GraduallyDepartEntity departmentEntity = new GraduallyDepartEntity();
                        departmentEntity.DepartName = "";
                        mRoot = createDepartNode(departmentEntity);

                        mOrganizationAdapter.setRoot(mRoot);
                        mOrganizationAdapter.notifyDataSetChanged();
                        if (mOrganizationTreeView != null) {
                            mOrganizationTreeView.onRefreshComplete();
                        }
                    } else {
                        mOrganizationAdapter.setRoot(mRoot);

                        // After the root is set, the highlight goes to the current department's
                        // position, and its description becomes the shown organization name.
                        mOrganizationAdapter.setSelectedPosition(mOrganizationAdapter.getItemPosition(mCurrentSelectedDepart));

                        if (mCurrentSelectedDepart != null)
                            mOrganizationText = String.format("%s", mCurrentSelectedDepart.getDescription());
                        origanization_name.setText(mOrganizationText);
                        mOrganizationAdapter.notifyDataSetChanged();

                        if (mOrganizationTreeView != null)
                            mOrganizationTreeView.onRefreshComplete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private int getSelfDepartmentId() {
        return selfMainDepartId;
    }

    // create a department node
    private TreeViewNode<GraduallyDepartEntity> createDepartNode(GraduallyDepartEntity department) {
        int icon = ICON_CHILD;
        if (department.ParentId <= 0) {
            icon = ICON_ROOT;
        }
        TreeViewNode<GraduallyDepartEntity> node = new TreeViewNode<>("" + department.DepartId, department.DepartName, icon, 0, 0);

        GraduallyDepartEntity newdepartment = new GraduallyDepartEntity();
        newdepartment.DepartId = department.DepartId;
        newdepartment.DepartName = department.DepartName;
        newdepartment.EnterpriseId = department.EnterpriseId;
        newdepartment.ParentId = department.ParentId;
        newdepartment.TotalChild = department.TotalChild;
        newdepartment.CompanyUsersCount = department.CompanyUsersCount;
        newdepartment.OnlinesUsersCount = department.OnlinesUsersCount;
        newdepartment.SpaceCount = department.SpaceCount;
        newdepartment.IsSpace = department.IsSpace;
        newdepartment.EnterpriseName = department.EnterpriseName;
        node.setData(newdepartment);
        return node;
    }

    /**
     * Joins the ids with commas, for example [12, 40, 7] becomes "12,40,7"; null or an empty list
     * gives "".
     */
    private String getUserIds(List<Integer> userIds) {
        StringBuffer ids = new StringBuffer();
        if (userIds != null && userIds.size() > 0) {
            for (int i = 0; i < userIds.size(); i++) {
                if (i == 0)
                    ids.append(userIds.get(i));
                else {
                    ids.append(",");
                    ids.append(userIds.get(i));
                }
            }
        }
        return ids.toString();
    }

    /**
     * Gives the index of the last child of the node's parent, for example 3 when the parent has
     * four children; the node must have a parent.
     */
    private int getOrgTreeMinRowId(TreeViewNode<GraduallyDepartEntity> node) {
        if (node == null) return 0;
        int size = node.getParent().getChildren().size();
        return size - 1;
    }

    /**
     * The lists are stored by reference, so later changes to selectedUsers and exceptUsers here
     * are seen by the caller that passed them.
     */
    public static FragmentSelectUserOrg newInstance(
            UserLevel userLevel, List<Integer> exceptUsers,
            List<Integer> selectedUsers,
            boolean isMultipleSelected, boolean isIncludeMyselfUserId, String checkDepartId, String moduleType, int moduleId, int ischeckleapfrog, String userIds) {
        FragmentSelectUserOrg fragment = new FragmentSelectUserOrg();
        fragment.checkDepartId = checkDepartId;
        fragment.mUserLevel = userLevel;
        fragment.exceptUsers = exceptUsers;
        fragment.selectedUsers = selectedUsers;
        fragment.isMultipleSelected = isMultipleSelected;
        fragment.isIncludeMyselfUserId = isIncludeMyselfUserId;
        fragment.moduleType = moduleType;
        fragment.moduleId = moduleId;
        fragment.ischeckleapfrog = ischeckleapfrog;
        fragment.userIds = userIds;

        return fragment;
    }

}
