/*
 * Shows a course's sales agent policy: an apply button that opens a web page, two tabs that fetch
 * the current or historical commission settings from the server, and texts showing the returned
 * percentages. newInstance supplies the course model. setPrice, setIsEnd and setKeText must be
 * called before onCreateView, because initView reads them once to set visibility and label texts.
 * A tab tap goes through onClick to bindPolicyTap, which recolors the tabs and calls
 * loadSalesList, and the asynchronous reply fills the percentage fields and texts. The course
 * model is read without null checks, so a fragment built without newInstance fails in initView.
 */
package com.cms.peixun.modules.skills.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.R;
import com.cms.peixun.activity.ShowWebViewActivity;
import com.cms.peixun.bean.json.Company;
import com.cms.peixun.bean.ke.CouresInfoModel;
import com.cms.peixun.bean.ke.TeamsPercentsModel;
import com.cms.peixun.bean.sales.SalesTeacherPercent;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.DialogUtils;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SalesAgentPolicyFragment extends Fragment implements View.OnClickListener{
    View view;
    TextView tv_bindApplyCourseTap;
    LinearLayout ll_policyTap;
    TextView tv_bindPolicyTap_dianbo;
    TextView tv_bindPolicyTap_zhibo;
    TextView tv_instructions;
    TextView tv_instructions1;
    LinearLayout ll_systempercent;
    TextView tv_percent1;
    TextView tv_percent2;
    TextView tv_percent3;
    CouresInfoModel courseInfo = null;
    /**
     * The logged-in user id, read from shared preferences on each onCreateView. It is 0 when no
     * value is stored.
     */
    int myid;
    int Price = 0;
    boolean isEnd = false;
    /**
     * Placed into both tab labels and into the apply page title. It is empty by default and must
     * be set before onCreateView to appear in the tabs.
     */
    String keText = "";
    List<TeamsPercentsModel> teamsPercents = new ArrayList<TeamsPercentsModel>();
    /**
     * These values are filled from the server reply in loadSalesList. They stay 0 until a reply
     * with data arrives.
     */
    double systempercent;
    double percent1;
    double percent2;
    double percent3;
    double assistantuserid;
    double assistantpercent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_skill_salesagentpolicy, container, false);
        myid = SharedPreferencesUtils.getInstance(getActivity()).getParam("LOGIN_USER_ID", 0);
        initView();
        return view;
    }

    private void initView(){
        tv_bindApplyCourseTap = (TextView) view.findViewById(R.id.tv_bindApplyCourseTap);
        // The button shows only when all conditions hold: Company.isjx is false, the price is
        // positive, and the course is not invited, not taught by this user and not ended. For
        // example, Price 0 hides it whatever the other flags are.
        if (!Company.isjx(getActivity()) && Price > 0 && !courseInfo.Isinvite && !courseInfo.IsTeacher && !isEnd) {
            tv_bindApplyCourseTap.setVisibility(View.VISIBLE);
        } else {
            tv_bindApplyCourseTap.setVisibility(View.GONE);
        }
        tv_bindApplyCourseTap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindApplyCourseTap();
            }
        });
        ll_policyTap = (LinearLayout) view.findViewById(R.id.ll_policyTap);
        // Course types 1 and 3 get no policy tabs, and any other type shows them.
        if (courseInfo.coursetype == 1 || courseInfo.coursetype == 3) {
            ll_policyTap.setVisibility(View.GONE);
        } else {
            ll_policyTap.setVisibility(View.VISIBLE);
        }
        tv_bindPolicyTap_dianbo = (TextView) view.findViewById(R.id.tv_bindPolicyTap_dianbo);
        tv_bindPolicyTap_zhibo = (TextView) view.findViewById(R.id.tv_bindPolicyTap_zhibo);
        tv_bindPolicyTap_dianbo.setText("点播" + keText + "代理销售政策");
        tv_bindPolicyTap_zhibo.setText("直播" + keText + "代理销售政策(历史)");
        // Both tabs share this fragment's onClick, which tells them apart by view id.
        tv_bindPolicyTap_dianbo.setOnClickListener(this);
        tv_bindPolicyTap_zhibo.setOnClickListener(this);
        tv_instructions = (TextView) view.findViewById(R.id.tv_instructions);
        tv_instructions.setText(getResources().getString(R.string.instructions));
        tv_instructions1 = (TextView) view.findViewById(R.id.tv_instructions1);
        ll_systempercent = (LinearLayout) view.findViewById(R.id.ll_systempercent);
        tv_instructions1.setText(getResources().getString(R.string.instructions1));
        // When Isinvite is true, the system percentage block is hidden.
        if (!courseInfo.Isinvite) {
            ll_systempercent.setVisibility(View.VISIBLE);
        } else {
            ll_systempercent.setVisibility(View.GONE);
        }
        // The percent views are only looked up here. Nothing in initView starts a request, so a
        // tab tap or reloadSalesList fetches the first data.
        tv_percent1 = (TextView) view.findViewById(R.id.tv_percent1);
        tv_percent2 = (TextView) view.findViewById(R.id.tv_percent2);
        tv_percent3 = (TextView) view.findViewById(R.id.tv_percent3);
    }

    private void bindApplyCourseTap() {
        // User id 21 gets an alert dialog and returns without opening the web page.
        if (myid == 21) {
            DialogUtils.showSingleButtonAlterDialog(getActivity(), "提示", "您是体验用户请先登录！", null);
            return;
        }
        // The wording depends on Isinvite, and keText appears in both forms.
        String title = "申请代理推介此" + keText;
        if (courseInfo.Isinvite) {
            title = "我作为推介员代理推介该" + keText;
        }
        // A relative path whose only variable part is the course's Share value.
        // ShowWebViewActivity receives it, together with the title, under the extras url and
        // title.
        String url = "/Sales/ApplySalesInviteManager?&isToAgent=1&share=" + courseInfo.Share;
        Intent intent = new Intent();
        intent.setClass(getActivity(), ShowWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    /**
     * The last tab chosen: 0 for tv_bindPolicyTap_dianbo and 1 for tv_bindPolicyTap_zhibo.
     */
    int selectType = 0;
    private void bindPolicyTap(int type) {
        selectType = type;
        review_selectType();
        // Type 0 highlights the dianbo tab and loads with isHistory false. Type 1 highlights the
        // zhibo tab and loads with isHistory true. Any other value only updates selectType.
        if (type == 0) {
            tv_bindPolicyTap_dianbo.setTextColor(getResources().getColor(R.color.white));
            tv_bindPolicyTap_dianbo.setBackgroundColor(getResources().getColor(R.color.color_blue));
            tv_bindPolicyTap_zhibo.setTextColor(getResources().getColor(R.color.black));
            tv_bindPolicyTap_zhibo.setBackgroundColor(getResources().getColor(R.color.white));
            loadSalesList(false);
        } else if (type == 1) {
            tv_bindPolicyTap_zhibo.setTextColor(getResources().getColor(R.color.white));
            tv_bindPolicyTap_zhibo.setBackgroundColor(getResources().getColor(R.color.color_blue));
            tv_bindPolicyTap_dianbo.setTextColor(getResources().getColor(R.color.black));
            tv_bindPolicyTap_dianbo.setBackgroundColor(getResources().getColor(R.color.white));
            loadSalesList(true);
        }
    }

    private void review_selectType() {
    }

    /**
     * Always loads with isHistory true and leaves the tab colors unchanged.
     */
    public void reloadSalesList() {
        loadSalesList(true);
    }

    private void loadSalesList(boolean isHistory) {
        // For example, CourseId 42 gives /api/ke/sales/42/list. The isHistory flag is sent as the
        // text true or false.
        String url = "/api/ke/sales/" + courseInfo.CourseId + "/list";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("isHistory", isHistory + "");
        NetManager mNetManager = new NetManager(getActivity());
        // The request runs asynchronously, and loadSalesList returns before any reply arrives.
        mNetManager.get("", url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Runs when the response arrives; a reply after the page was left is dropped, as
                // getResources() below needs the fragment still attached. A negative code, or
                // data that parses to null, leaves the texts unchanged.
                if (!isAdded()) return;
                JSONObject result = JSON.parseObject(response.body());
                int code = result.getInteger("code");
                if (code >= 0) {
                    JSONObject data = result.getJSONObject("data");
                    // The data object maps onto SalesTeacherPercent, and the data2 array maps onto
                    // a list of TeamsPercentsModel stored in teamsPercents.
                    SalesTeacherPercent salesTeacherPercent = JSON.parseObject(data.toJSONString(), SalesTeacherPercent.class);
                    JSONArray data2 = result.getJSONArray("data2");
                    teamsPercents = JSON.parseArray(data2.toJSONString(), TeamsPercentsModel.class);
                    if (salesTeacherPercent != null) {
                        systempercent = salesTeacherPercent.SystemPercent;
                        assistantuserid = salesTeacherPercent.AssistantUserId;
                        assistantpercent = salesTeacherPercent.SystemPercent;
                        percent1 = salesTeacherPercent.Percent1;
                        percent2 = salesTeacherPercent.Percent2;
                        percent3 = salesTeacherPercent.Percent3;
                        // Double values print with a decimal point, so a percent1 of 10 shows as
                        // 10.0%.
                        tv_percent1.setText("直销销售收入提成比例：" + percent1 + "%");
                        tv_percent2.setText("下级销售收入提成比例：" + percent2 + "%");
                        tv_percent3.setText("下下级销售收入提成比例：" + percent3 + "%");
                        // Put the system percentage into the instructions text at a fixed position
                        StringBuffer stringBuffer = new StringBuffer(getResources().getString(R.string.instructions1));
                        // The resource string must have at least 72 characters, or insert throws.
                        // The value goes in as a double, so 5 is inserted as 5.0.
                        stringBuffer.insert(72, systempercent);
                        tv_instructions1.setText(stringBuffer.toString());
                    }
                }
            }
        });
    }
    /**
     * The model is stored in a field rather than the arguments bundle, so it holds only for this
     * instance, and initView needs it to be non-null.
     */
    public static SalesAgentPolicyFragment newInstance(CouresInfoModel courseInfo) {
        SalesAgentPolicyFragment fragment = new SalesAgentPolicyFragment();
        fragment.courseInfo = courseInfo;
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // Only the two tab ids are handled. Clicks from other views do nothing.
        switch (v.getId()) {
            case R.id.tv_bindPolicyTap_dianbo:
                bindPolicyTap(0);
                break;
            case R.id.tv_bindPolicyTap_zhibo:
                bindPolicyTap(1);
                break;
        }
    }

    /**
     * Read only in initView, so calls made after the view exists do not change the button's
     * visibility.
     */
    public void setPrice(int price) {
        this.Price = price;
    }

    /**
     * Like setPrice, this takes effect only if called before onCreateView.
     */
    public void setIsEnd(boolean isEnd) {
        this.isEnd = isEnd;
    }

    /**
     * Also read when building the apply page title, so a later call changes that title but not the
     * tab labels.
     */
    public void setKeText(String keText) {
        this.keText = keText;
    }
}
