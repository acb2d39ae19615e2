/*
 * Loads from the server which roles the user may act in, picks a starting role, and then shows
 * either a tabbed set of four sales sub-screens (roles 0 and 1) or a single assistant screen (role
 * 2) inside the container view. Control runs from onCreateView through initView to an asynchronous
 * request; its callback sets roleType, builds the tabs, creates the child fragments and applies
 * the role, in that order. Later, tapping the role label opens a popup that switches roleType and
 * rebuilds the tabs or swaps in the assistant screen. Selecting a tab changes currentTab and shows
 * the matching fragment. The search icon opens a search screen for the current tab.
 */
package com.cms.peixun.modules.sales.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.popup.ComplexPopup;
import com.cms.peixun.R;
import com.cms.peixun.bean.NamePair;
import com.cms.peixun.modules.sales.activity.SalesSearchActivity;
import com.cms.peixun.modules.sales.fragment.my.FragmentSalesAssistant;
import com.cms.peixun.modules.sales.fragment.my.FragmentSalesBuyUsers;
import com.cms.peixun.modules.sales.fragment.my.FragmentSalesInvite;
import com.cms.peixun.modules.sales.fragment.my.FragmentSalesJournal;
import com.cms.peixun.modules.sales.fragment.my.FragmentSalesProject;
import com.cms.peixun.tasks.NetManager;
import com.google.android.material.tabs.TabLayout;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentSalesMy extends Fragment implements View.OnClickListener {

    TextView tv_roletype;
    RelativeLayout rl_tabs;
    private static final int TYPE_role = 0;
    /**
     * Only ever TYPE_role in this class, so selectRoleType always builds the role list.
     */
    int type = TYPE_role;
    /**
     * 0, 1 or 2; it is set together with the role label text and passed to each child fragment's
     * setRole.
     */
    int roleType = 0;
    View view;
    TabLayout tabLayout;
    ImageView iv_search;
    // 是否显示助理
    boolean isshowassistant = true;
    // 是否显示推介员
    boolean isshowinvite = true;
    // 是否显示专家
    boolean isshowteacher = true;
    // 是否显示销售明细
    boolean isshowsalesdetails = true;
    /**
     * NamePairs behind the current tabs; each tab's tag is one of these, and its id becomes
     * currentTab.
     */
    List<NamePair> modules = new ArrayList<>();
    int expertsId = 0;
    /**
     * Both the id of the selected tab and the index into fragmentList, so tab ids 0–3 must match
     * the order in which createFragments fills that list.
     */
    int currentTab = 0;

    ComplexPopup mComplexPopup;

    FragmentSalesJournal fragmentSalesJournal;
    FragmentSalesAssistant fragmentSalesAssistant;

    RelativeLayout rootview;

    FragmentSalesProject fragmentSalesProject;
    FragmentSalesInvite fragmentSalesInvite;

    FragmentSalesBuyUsers fragmentSalesBuyUsers;

    /**
     * Holds exactly four fragments once createFragments has run: journal, project, invite, buy
     * users. The assistant fragment is kept outside this list.
     */
    List<Fragment> fragmentList = new ArrayList<>();
    /**
     * When true, the next onTabSelected call is swallowed and the flag is cleared. This stops tab
     * rebuilding in initModules from switching fragments.
     */
    boolean dontTouchSelect = true;
    FragmentManager fm;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_sales_my, container, false);
        initView();
        // Called after initView, because the response handler uses tabLayout, tv_roletype and fm.
        _getPower();
        return view;
    }

    private void initView() {
        // This is the manager that hosts this fragment, and every transaction here targets
        // R.id.container.
        fm = getFragmentManager();
        rootview = view.findViewById(R.id.rootview);
        rl_tabs = view.findViewById(R.id.rl_tabs);
        tv_roletype = view.findViewById(R.id.tv_roletype);
        tv_roletype.setOnClickListener(this);
        tabLayout = view.findViewById(R.id.tabLayout);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // TabLayout selects the first tab added to an empty layout, and that fires this
                // callback. Code that rebuilds tabs sets dontTouchSelect first so that this
                // automatic selection is ignored.
                if (dontTouchSelect) {
                    dontTouchSelect = false;
                } else {
                    NamePair namePair = (NamePair) tab.getTag();
                    currentTab = namePair.id;
                    changeFragment();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        iv_search = view.findViewById(R.id.iv_search);
        iv_search.setOnClickListener(this);

    }

    /**
     * Shows the fragment at index currentTab and passes it the current roleType. It returns when
     * no fragments exist yet. This happens when initModules triggers a selection before
     * createFragments has run in the server callback.
     */
    private void changeFragment() {
        if (fragmentList == null || fragmentList.size() == 0)
            return;
        FragmentTransaction transaction = fm.beginTransaction();
        if (currentTab == 0) {
            transaction.show(fragmentList.get(0)).hide(fragmentList.get(1)).hide(fragmentList.get(2)).hide(fragmentList.get(3));
            // replace clears the container and leaves only the chosen fragment in it. The show and
            // hide calls before it belong to the same transaction.
            transaction.replace(R.id.container, fragmentList.get(0));
            transaction.commit();

            // commit is asynchronous, so setRole runs before the transaction itself is carried
            // out.
            fragmentSalesJournal.setRole(roleType);
        } else if (currentTab == 1) {
            transaction.show(fragmentList.get(1)).hide(fragmentList.get(0)).hide(fragmentList.get(2)).hide(fragmentList.get(3));
            transaction.replace(R.id.container, fragmentList.get(1));
            transaction.commit();

            fragmentSalesProject.setRole(roleType);

        } else if (currentTab == 2) {
            transaction.show(fragmentList.get(2)).hide(fragmentList.get(1)).hide(fragmentList.get(0)).hide(fragmentList.get(3));
            transaction.replace(R.id.container, fragmentList.get(2));
            transaction.commit();

            fragmentSalesInvite.setRole(roleType);
        } else if (currentTab == 3) {
            transaction.show(fragmentList.get(3)).hide(fragmentList.get(1)).hide(fragmentList.get(2)).hide(fragmentList.get(0));
            transaction.replace(R.id.container, fragmentList.get(3));
            transaction.commit();

            fragmentSalesBuyUsers.setRole(roleType);
        }
    }

    /**
     * The null checks create each child fragment only once. The three role-aware fragments get the
     * roleType that showRoleText has just set. After this, fragmentList holds four entries at
     * indices 0–3.
     */
    private void createFragments() {
        if (fragmentSalesJournal == null) {
            fragmentSalesJournal = FragmentSalesJournal.newInstance(roleType);
            fragmentList.add(fragmentSalesJournal);
        }
        if (fragmentSalesProject == null) {
            fragmentSalesProject = FragmentSalesProject.newInstance(roleType);
            fragmentList.add(fragmentSalesProject);
        }
        if (fragmentSalesInvite == null) {
            fragmentSalesInvite = FragmentSalesInvite.newInstance(roleType);
            fragmentList.add(fragmentSalesInvite);
        }
        if (fragmentSalesBuyUsers == null) {
            fragmentSalesBuyUsers = new FragmentSalesBuyUsers();
            fragmentList.add(fragmentSalesBuyUsers);
        }
        if (fragmentSalesAssistant == null) {
            fragmentSalesAssistant = new FragmentSalesAssistant();
        }
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < fragmentList.size(); i++) {
            transaction.add(R.id.container, fragmentList.get(i));
        }

        // Starts on the journal fragment (index 0) and hides the other three.
        for (int i = 0; i < fragmentList.size(); i++) {
            if (i == 0) {
                transaction.show(fragmentList.get(0));
            } else {
                transaction.hide(fragmentList.get(i));
            }
        }
        // commitAllowingStateLoss does not throw if the host's state was already saved. This can
        // happen because the method runs from a network callback.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Rebuilds the tab bar for the current roleType. Roles 0 and 1 get four tabs with ids 0–3.
     * With roleType 2 and expertsId 0, the bar is left empty.
     */
    private void initModules() {
        modules.clear();
        tabLayout.removeAllTabs();
        if (roleType == 2 && expertsId == 0) {

            tabLayout.removeAllTabs();
        } else {
            if (roleType == 0) {
                modules.add(new NamePair("销售日记", 0));
                modules.add(new NamePair("销售项目", 1));
                if (roleType == 1) {
                    modules.add(new NamePair("项目所有者", 2));
                } else {
                    modules.add(new NamePair("推介员", 2));
                }
                modules.add(new NamePair("购买人", 3));

            } else if (roleType == 1) {
                modules.add(new NamePair("销售日记", 0));
                modules.add(new NamePair("销售项目", 1));
                if (roleType == 1) {
                    modules.add(new NamePair("项目所有者", 2));
                } else {
                    modules.add(new NamePair("推介员", 2));
                }
                modules.add(new NamePair("购买人", 3));
            }
            // Each tab stores its NamePair as a tag, and onTabSelected reads the id back from it.
            for (int i = 0; i < modules.size(); i++) {
                tabLayout.addTab(tabLayout.newTab().setText(modules.get(i).name).setTag(modules.get(i)));
            }

            // Re-selects the tab that was active before the rebuild and refreshes that fragment's
            // role. For example, with currentTab 2 the invite fragment gets the new roleType and
            // tab 2 is selected. Because the automatic selection of tab 0 already used up
            // dontTouchSelect, this select triggers changeFragment.
            if (currentTab == 0) {
                if (fragmentSalesJournal != null) {
                    fragmentSalesJournal.setRole(roleType);
                }
                tabLayout.getTabAt(0).select();
            } else if (currentTab == 1) {
                if (fragmentSalesProject != null) {
                    fragmentSalesProject.setRole(roleType);
                }
                tabLayout.getTabAt(1).select();
            } else if (currentTab == 2) {
                if (fragmentSalesInvite != null) {
                    fragmentSalesInvite.setRole(roleType);
                }
                tabLayout.getTabAt(2).select();
            } else if (currentTab == 3) {
                if (fragmentSalesBuyUsers != null) {
                    fragmentSalesBuyUsers.setRole(roleType);
                }
                tabLayout.getTabAt(3).select();
            }


        }
    }

    private void _getPower() {
        NetManager netManager = new NetManager(getActivity());
        String url = "/api/sales/details/power/show";
        Map<String, String> params = new HashMap<>();
        // Posts an empty parameter map. The handler below does not check the status, and it runs
        // only on success.
        netManager.post("", url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject js = JSON.parseObject(response.body());
                // All four keys must be present, because each Boolean value is unboxed into a
                // primitive field.
                isshowassistant = js.getBoolean("isshowassistant");
                isshowinvite = js.getBoolean("isshowinvite");
                isshowsalesdetails = js.getBoolean("isshowsalesdetails");
                isshowteacher = js.getBoolean("isshowteacher");
                // The order matters. showRoleText sets roleType, which initModules and
                // createFragments read, and setRole needs the fragments that createFragments has
                // just created.
                showRoleText();
                initModules();
                createFragments();
                setRole();
            }
        });
    }

    /**
     * Applies the starting role with the same flag table as showRoleText. Roles 0 and 1 call
     * setRole on the journal or invite fragment. The assistant-only case replaces the container
     * with the assistant screen and hides the tab strip. If all three flags are false, nothing
     * happens.
     */
    private void setRole() {
        if (isshowteacher && isshowinvite && isshowassistant) {
            fragmentSalesJournal.setRole(0);
        } else if (isshowteacher && isshowinvite && !isshowassistant) {

            fragmentSalesJournal.setRole(0);
        } else if (isshowteacher && !isshowinvite && isshowassistant) {

            fragmentSalesJournal.setRole(0);
        } else if (!isshowteacher && isshowinvite && isshowassistant) {

            fragmentSalesInvite.setRole(1);
        } else if (isshowteacher && !isshowinvite && !isshowassistant) {

            fragmentSalesJournal.setRole(0);
        } else if (!isshowteacher && isshowinvite && !isshowassistant) {

            fragmentSalesInvite.setRole(1);
        } else if (!isshowteacher && !isshowinvite && isshowassistant) {
            tv_roletype.setText("作为助理");
            roleType = 2;
            FragmentTransaction trc = fm.beginTransaction();
            trc.replace(R.id.container, fragmentSalesAssistant);
            trc.commitAllowingStateLoss();
            rl_tabs.setVisibility(View.GONE);
        }
    }


    /**
     * Maps the three permission flags to a role. For example, teacher false, invite true and
     * assistant true gives roleType 1. Teacher is checked first, so any combination with teacher
     * true gives 0. If all three flags are false, neither the label nor roleType changes.
     */
    private void showRoleText() {
        if (isshowteacher && isshowinvite && isshowassistant) {
            tv_roletype.setText("作为专家");
            roleType = 0;
        } else if (isshowteacher && isshowinvite && !isshowassistant) {
            tv_roletype.setText("作为专家");
            roleType = 0;
        } else if (isshowteacher && !isshowinvite && isshowassistant) {
            tv_roletype.setText("作为专家");
            roleType = 0;
        } else if (!isshowteacher && isshowinvite && isshowassistant) {
            tv_roletype.setText("作为推介员");
            roleType = 1;
        } else if (isshowteacher && !isshowinvite && !isshowassistant) {
            tv_roletype.setText("作为专家");
            roleType = 0;
        } else if (!isshowteacher && isshowinvite && !isshowassistant) {
            tv_roletype.setText("作为推介员");
            roleType = 1;
        } else if (!isshowteacher && !isshowinvite && isshowassistant) {

            tv_roletype.setText("作为助理");
            roleType = 2;
        }
    }


    /**
     * Lists the allowed roles as NamePairs with ids 0, 1 and 2, following the same flags. A cancel
     * entry with id -1 is always added last, so the list is never empty.
     */
    private ArrayList<NamePair> getRoleItems() {
        ArrayList<NamePair> list = new ArrayList<NamePair>();

        if (isshowteacher && isshowinvite && isshowassistant) {
            list.add(new NamePair("专家", 0));
            list.add(new NamePair("推介员", 1));
            list.add(new NamePair("助理", 2));


        } else if (isshowteacher && isshowinvite && !isshowassistant) {
            list.add(new NamePair("专家", 0));
            list.add(new NamePair("推介员", 1));

        } else if (isshowteacher && !isshowinvite && isshowassistant) {
            list.add(new NamePair("专家", 0));
            list.add(new NamePair("助理", 2));


        } else if (!isshowteacher && isshowinvite && isshowassistant) {

            list.add(new NamePair("推介员", 1));
            list.add(new NamePair("助理", 2));

        } else if (isshowteacher && !isshowinvite && !isshowassistant) {
            list.add(new NamePair("专家", 0));
        } else if (!isshowteacher && isshowinvite && !isshowassistant) {

            list.add(new NamePair("推介员", 1));
        } else if (!isshowteacher && !isshowinvite && isshowassistant) {

            list.add(new NamePair("助理", 2));
        }
        list.add(new NamePair("取消", -1));

        return list;
    }


    /**
     * Builds the popup from getRoleItems and shows it at the bottom, dimming rootview behind it.
     */
    private void selectRoleType() {
        ArrayList<NamePair> nps = new ArrayList<>();
        if (type == TYPE_role) {
            nps = getRoleItems();
        }

        mComplexPopup = ComplexPopup.create(getActivity(), nps, new ComplexPopup.OnItemClickListener() {

            @Override
            public void onItemClick(int position) {

                // 角色选择
                mComplexPopup.dismiss();
                // The popup is dismissed first, so a value of -1 only closes it and keeps the
                // current role.
                if (position == -1) {
                    return;
                }
                if (type == TYPE_role) {
                    if (position == 0) {
                        tv_roletype.setText("作为专家");
                        roleType = 0;
                        // Setting the flag before initModules makes the first-tab auto-selection a
                        // no-op. changeFragment then shows the fragment for currentTab with the
                        // new role.
                        dontTouchSelect = true;
                        initModules();
                        changeFragment();
                        rl_tabs.setVisibility(View.VISIBLE);
                    } else if (position == 1) {
                        tv_roletype.setText("作为推介员");
                        roleType = 1;
                        dontTouchSelect = true;
                        initModules();
                        changeFragment();
                        rl_tabs.setVisibility(View.VISIBLE);
                    } else if (position == 2) {
                        // Stops before the assistant switch if the server callback has not yet
                        // created the fragments, because the hide calls below index 0–3 of
                        // fragmentList.
                        if (fragmentList.size() == 0 || fragmentSalesAssistant == null) {
                            return;
                        }
                        tv_roletype.setText("作为助理");
                        roleType = 2;

                        FragmentTransaction trc = fm.beginTransaction();
                        trc.hide(fragmentList.get(3)).hide(fragmentList.get(1)).hide(fragmentList.get(2)).hide(fragmentList.get(0));
                        // The assistant screen replaces the tab fragments in the container, and
                        // the tab strip is hidden because it does not apply to role 2.
                        trc.replace(R.id.container, fragmentSalesAssistant);
                        trc.commitAllowingStateLoss();
                        rl_tabs.setVisibility(View.GONE);
                    }
                }

            }
        }).setDimView(rootview).apply();

        mComplexPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);


    }

    /**
     * Looks up tabLayout again and clears its tabs, without touching modules or the fragments.
     */
    private void showTabView() {
        tabLayout = view.findViewById(R.id.tabLayout);
        tabLayout.removeAllTabs();

    }

    private void search() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), SalesSearchActivity.class);
        intent.putExtra("showType", true);
        intent.putExtra("searchInNewActivity", true);
        // Passes the selected tab id so the search screen can use it, together with two boolean
        // flags.
        intent.putExtra("currentTab", currentTab);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // Only the search icon and the role label register this class as their click listener in
        // initView.
        switch (view.getId()) {
            case R.id.iv_search:
                search();
                break;
            case R.id.tv_roletype:
                selectRoleType();
                break;

        }
    }
}
