/*
 * Shows the signed-in user's colleagues as an expandable tree of departments and users, loaded
 * from the server one level at a time. onCreateView reads the user id and builds the starting
 * department in initView, then asks _getColleaguesList for that department. Each reply becomes
 * TreePoint rows whose parent ID is "0" at the rootId level, or the requested DepartId below it.
 * Replies for rootId go through updateData, which replaces the adapter's rows; deeper replies go
 * through addData, which stores them in the shared pointMap and as the matching department row's
 * child list. Tapping a user opens its detail screen, and tapping a department fetches that
 * department's level with the same method.
 */
package com.cms.peixun.fragment.addressbook;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.R;
import com.cms.peixun.activity.BasePageTitleLazyFragment;
import com.cms.peixun.activity.ShowWebViewActivity;
import com.cms.peixun.activity.User.UserDetailActivity;
import com.cms.peixun.adapter.multi.TreeAdapter;
import com.cms.peixun.adapter.multi.TreePoint;
import com.cms.peixun.bean.depart.GraduallyDepartEntity;
import com.cms.peixun.bean.json.Company;
import com.cms.peixun.bean.json.Power;
import com.cms.peixun.bean.json.User;
import com.cms.peixun.bean.json.UserDepart;
import com.cms.peixun.bean.user.GraduallyUsersEntity;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.utils.LogUtil;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentAddressbookColleague extends BasePageTitleLazyFragment implements View.OnClickListener {


    String Tag = "FragmentAddressbookColleague";

    View view;

    TreeAdapter adapter;

    private ListView listView;
    LinearLayout ll_zypx_depart_name;

    TextView tv_enterprisename;
    RelativeLayout rl_enterprise;


    /**
     * Set only by newInstance. When true, the first department of a DepartId 0 reply is loaded at
     * once, the department header can show, and taps on row 0 fetch nothing.
     */
    boolean isAdmin = false;
    /**
     * Every point loaded so far, keyed by TreePoint.ID ("u" plus UserId for users, DepartId as
     * text for departments). It is handed to the adapter in both addData and updateData.
     */
    private HashMap<String, TreePoint> pointMap = new HashMap<>();

    /**
     * userList, departList and treePoints are overwritten by each reply.
     */
    List<GraduallyUsersEntity> userList = new ArrayList<>();
    List<GraduallyDepartEntity> departList = new ArrayList<>();
    List<TreePoint> treePoints = new ArrayList<>();

    /**
     * First department of a reply for DepartId 0.
     */
    GraduallyDepartEntity departTree;

    public FragmentAddressbookColleague(String title) {
        super(title);
    }

    /**
     * Nothing is loaded here; loading starts in onCreateView.
     */
    @Override
    public void onLazyLoad() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_addressbook_colleague, container, false);
        // Read before the request so that the reply can leave out the viewer's own entry. It is 0
        // when no id is stored.
        myid = SharedPreferencesUtils.getInstance(getActivity()).getParam("LOGIN_USER_ID", 0).intValue();
        // initView must run first, because it sets rootDepart and the listView that the callback
        // writes to.
        initView();
        _getColleaguesList(0, rootDepart);


        return view;
    }


    private void initView() {

        ll_zypx_depart_name = (LinearLayout) view.findViewById(R.id.ll_zypx_depart_name);
        listView = (ListView) view.findViewById(R.id.listView);

        tv_enterprisename = (TextView) view.findViewById(R.id.tv_enterprisename);
        rl_enterprise = (RelativeLayout) view.findViewById(R.id.rl_enterprise);
        rl_enterprise.setOnClickListener(this);
        // The enterprise row starts hidden, though its click handler is still set.
        rl_enterprise.setVisibility(View.GONE);
        tv_enterprisename.setText(User.enterprisename(getActivity()));

        rootDepart = getRootDepart();
    }


    /**
     * Fetches one level for depart, then scrolls to row index. The request sends childLastRowId as
     * userRowId, departRowId, departId and a count of 100.
     */
    private void _getColleaguesList(final int index, final RootDepart depart) {
        HashMap<String, String> map = new HashMap<>();

        map.put("userRowId", "" + depart.childLastRowId);
        map.put("departRowId", "" + depart.departRowId);
        map.put("departId", "" + depart.DepartId);
        map.put("count", "100");
        NetManager httpManager = new NetManager(getActivity());
        httpManager.post("", "/home/GetGraduallyTreeJson", map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject result = JSON.parseObject(response.body());
                    int res = result.getInteger("Result");
                    // A negative Result or a missing Data object leaves the list unchanged.
                    if (res >= 0) {
                        JSONObject jsonData = result.getJSONObject("Data");
                        if (jsonData != null) {

                            // A fresh list on each reply keeps lists already passed to the adapter
                            // as they were.
                            treePoints = new ArrayList<>();
                            userList = JSON.parseArray(jsonData.getJSONArray("Users").toJSONString(), GraduallyUsersEntity.class);
                            for (int i = 0; i < userList.size(); i++) {
                                if (userList.get(i).UserId != myid) {
                                    if (depart.DepartId == rootId) {
                                        treePoints.add(getUserTreePoint(userList.get(i)));
                                    } else {
                                        treePoints.add(getUserChildTreePoint(depart.DepartId, userList.get(i)));
                                    }
                                }
                            }

                            departList = JSON.parseArray(jsonData.getJSONArray("Departs").toJSONString(), GraduallyDepartEntity.class);
                            for (int i = 0; i < departList.size(); i++) {
                                if (depart.DepartId == rootId) {
                                    treePoints.add(getDepartTreePoint(departList.get(i)));
                                } else {
                                    treePoints.add(getDeparChildtTreePoint(depart.DepartId, departList.get(i)));
                                }
                            }


                            // Example: an admin opens with rootId 0 and the reply holds
                            // departments [A, B]. departTree becomes A and a second request loads
                            // A as expanded. If A's DepartId is not rootId, its rows go through
                            // addData.
                            if (depart.DepartId == 0 && departList.size() > 0) {
                                departTree = departList.get(0);
                                if (isAdmin) {
                                    _getColleaguesList(index, convert2RootDepart(departTree));
                                }
                            }


                            LogUtil.i(Tag, "");
                            // The header shows only for an admin whose root reply holds
                            // departments.
                            if (depart.DepartId == rootId) {
                                updateData("" + depart.DepartId, treePoints);

                                if ((departList.size() > 0) && isAdmin) {
                                    ll_zypx_depart_name.setVisibility(View.VISIBLE);

                                } else {
                                    ll_zypx_depart_name.setVisibility(View.GONE);
                                }

                            } else {
                                addData(depart, treePoints);

                            }


                            listView.setSelection(index);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * rootDepart is built by getRootDepart in initView. rootId stays 0 unless newInstance sets it.
     */
    RootDepart rootDepart;
    int rootId;

    /**
     * Copies the id, name, RowId and ParentId and marks the department expanded. childLastRowId is
     * not set here.
     */
    private RootDepart convert2RootDepart(GraduallyDepartEntity depart) {
        RootDepart rootDepart1 = new RootDepart();
        rootDepart1.DepartId = depart.DepartId;
        rootDepart1.DepartName = depart.DepartName;
        rootDepart1.departRowId = depart.RowId;
        rootDepart1.expand = true;
        rootDepart1.ParentId = depart.ParentId;
        return rootDepart1;
    }

    /**
     * Adds a level below depart. Its points go into pointMap, and the list is written into the
     * JSON of the matching department row.
     */
    private void addData(RootDepart depart, List<TreePoint> trees) {
        for (TreePoint point : trees
                ) {
            pointMap.put(point.ID, point);
        }

        // An existing adapter is kept, and trees are not added to its rows here.
        if (null == adapter) {
            adapter = new TreeAdapter(getActivity(), depart.DepartId + "", trees, pointMap);
        }


        // The listener is set again on each call. User rows open UserDetailActivity with userId,
        // realName and avatar; department rows go to bindDepartTap.
        adapter.setOnItemClickListener(new TreeAdapter.OnItemClickListener() {
            @Override
            public int onClickListener(String ID, TreePoint point, int index) {
                if (point.isUser) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), UserDetailActivity.class);
                    GraduallyUsersEntity users = JSON.parseObject(point.User, GraduallyUsersEntity.class);
                    intent.putExtra("userId", users.UserId);
                    intent.putExtra("realName", users.RealName);
                    intent.putExtra("avatar", users.Avatar);
                    startActivity(intent);
                } else {
                    bindDepartTap(index, point);
                }
                return 0;
            }
        });

        listView.setAdapter(adapter);

        // Department rows carry their department as JSON, so setting child means parse, assign and
        // serialize back. Example: after loading department 7, the row whose JSON has DepartId 7
        // gets child = trees.
        for (int i = 0; i < adapter.getCount(); i++) {
            TreePoint point = (TreePoint) adapter.getItem(i);

            if (!TextUtils.isEmpty(point.Depart)) {
                GraduallyDepartEntity tempDepart = JSON.parseObject(point.Depart, GraduallyDepartEntity.class);
                if ((tempDepart != null) && (tempDepart.DepartId == depart.DepartId)) {

                    tempDepart.child = trees;
                    point.Depart = JSON.toJSONString(tempDepart);

                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private TreePoint getUserTreePoint(GraduallyUsersEntity user) {
        // User point IDs are "u" and the UserId, so UserId 42 becomes "u42" and never meets a
        // depart's ID. pointMap is keyed by this ID, so a later point with the same ID replaces the
        // earlier one.
        return new TreePoint("u" + user.UserId, user.RealName, "0", "0", false, true, JSON.toJSONString(user), null);
    }

    /**
     * Same ID scheme as getUserTreePoint, but with pid as the parent, so a user under department 7
     * has parent "7".
     */
    private TreePoint getUserChildTreePoint(int pid, GraduallyUsersEntity user) {
        return new TreePoint("u" + user.UserId, user.RealName, "" + pid, "0", false, true, JSON.toJSONString(user), null);
    }

    private TreePoint getDeparChildtTreePoint(int pid, GraduallyDepartEntity depart) {
        // Depart IDs are the DepartId as text, the form children give as their parent ID. The
        // depart itself travels as JSON in the last argument.
        return new TreePoint("" + depart.DepartId, depart.DepartName, pid + "", "0", false, false, null, JSON.toJSONString(depart));
    }


    /**
     * Root-level department row, so its parent ID is "0".
     */
    private TreePoint getDepartTreePoint(GraduallyDepartEntity depart) {
        return new TreePoint("" + depart.DepartId, depart.DepartName, "0", "0", false, false, null, JSON.toJSONString(depart));
    }

    /**
     * DepartId is the enterprise depart id when the user lacks the iscanuser power and that id is
     * above 0. Example: 15 without the power gives 15; with the power it gives 0. The name is the
     * main department's DepartName, or "" when none is stored.
     */
    private RootDepart getRootDepart() {
        boolean isUser = Power.iscanuser(getActivity());
        RootDepart rootDepart1 = new RootDepart((!isUser && User.enterprisedepartid(getActivity()) > 0) ? User.enterprisedepartid(getActivity()) : 0,
                (UserDepart.maindepart(getActivity()) == null || TextUtils.isEmpty(UserDepart.maindepart(getActivity()).DepartName)) ? "" : UserDepart.maindepart(getActivity()).DepartName,
                0, 0, 0, true, 0, 0);
        return rootDepart1;
    }

    /**
     * Replaces the adapter's rows with data, passing the whole pointMap along.
     */
    private void updateData(String pid, List<TreePoint> data) {
        for (TreePoint point : data
                ) {
            pointMap.put(point.ID, point);
        }

        // The adapter is created with empty rows and attached to the list only once. Later calls
        // refill it through clear and addAll.
        if (null == adapter) {
            adapter = new TreeAdapter(getActivity(), pid, new ArrayList<TreePoint>(), pointMap);
            listView.setAdapter(adapter);
        }
        adapter.clear();
        adapter.addAll(data);
        adapter.addAllPointMap(pointMap);

        adapter.notifyDataSetChanged();

        adapter.setOnItemClickListener(new TreeAdapter.OnItemClickListener() {
            @Override
            public int onClickListener(String ID, TreePoint point, int index) {
                if (point.isUser) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), UserDetailActivity.class);
                    GraduallyUsersEntity users = JSON.parseObject(point.User, GraduallyUsersEntity.class);
                    intent.putExtra("userId", users.UserId);
                    intent.putExtra("realName", users.RealName);
                    intent.putExtra("avatar", users.Avatar);
                    startActivity(intent);
                } else {
                    bindDepartTap(index, point);
                }
                return 0;
            }
        });
    }

    /**
     * An admin's tap on row 0 reads the row's expand state and takes no further action. Any other
     * tap builds a RootDepart from the department's id. If its expand flag is false, the flag is
     * set to the opposite of the row's isExpand, and that level is fetched with scrolling to
     * index.
     */
    private void bindDepartTap(int index, TreePoint point) {
        try {
            GraduallyDepartEntity depart = JSON.parseObject(point.Depart, GraduallyDepartEntity.class);
            if (isAdmin && index == 0) {
                boolean expand = point.isExpand;

            } else {
                RootDepart rootDepart = getDepart(depart);

                if (!rootDepart.expand) {

                    if (point.isExpand) {
                        rootDepart.expand = false;
                    } else {
                        rootDepart.expand = true;
                    }

                    _getColleaguesList(index, rootDepart);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only DepartId is copied; the other fields keep the values from RootDepart's no-argument
     * constructor.
     */
    private RootDepart getDepart(GraduallyDepartEntity depart) {
        RootDepart rootDepart1 = new RootDepart();
        rootDepart1.DepartId = depart.DepartId;
        return rootDepart1;
    }


    /**
     * Sets rootId and isAdmin before onCreateView reads them. The title is "".
     */
    public static FragmentAddressbookColleague newInstance(int rootId, boolean isAdmin) {
        FragmentAddressbookColleague fragment = new FragmentAddressbookColleague("");
        fragment.rootId = rootId;
        fragment.isAdmin = isAdmin;
        return fragment;
    }


    /**
     * Hides the enterprise row unless enterpriseId is non-zero and expiredtime is 0 or less; in
     * that case visibility is left as it is.
     */
    private void checkEnterprise() {
        int enterpriseId = User.enterpriseid(getActivity());
        int expiredtime = Company.ExpiredTime(getActivity());
        if (enterpriseId != 0 && expiredtime <= 0) {
        } else {
            this.rl_enterprise.setVisibility(View.GONE);
        }
    }


    int myid;


    /**
     * Opens the enterprise page in a web view, titled with the enterprise name. Example:
     * enterprise 12 gives the HTTP base plus "/Space/phoneindex/12".
     */
    private void bindJGTap() {
        String url = Constants.getHttpBase(getActivity()) + "/Space/phoneindex/" + User.enterpriseid(getActivity());
        Intent intent = new Intent();
        intent.setClass(getActivity(), ShowWebViewActivity.class);
        intent.putExtra("title", User.enterprisename(getActivity()));
        intent.putExtra("url", url);
        startActivity(intent);
    }


    @Override
    public void onClick(View view) {
        // Only the enterprise row is handled; clicks on other views do nothing.
        switch (view.getId()) {
            case R.id.rl_enterprise:
                bindJGTap();
                break;
        }

    }
}
