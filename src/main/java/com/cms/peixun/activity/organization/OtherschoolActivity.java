/*
 * Shows one teacher's page: it reads the teacher id and name from the launching intent, builds the
 * views, then sends two independent GET requests. One request loads the teacher's profile to show
 * the avatar. The other loads a short course list, adds section, duration and invite data to each
 * course, and fills the list adapter. Tapping a course opens its training detail screen, and the
 * two tab labels open full course or results lists for the same teacherId. The network callbacks
 * write into views and fields set up by initView, so initView must run before either request.
 */
package com.cms.peixun.activity.organization;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.base.widget.NoScrollListView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.activity.result_show.activity.ResultsListActivity;
import com.cms.peixun.bean.ElectricityBaseUserInfoModel;
import com.cms.peixun.bean.ElectricityUserInfoModel;
import com.cms.peixun.bean.ke.CouresListModel;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.fragment.adapter.HomeCouresListModelAdapter;
import com.cms.peixun.modules.course.activity.CourseListActivity;
import com.cms.peixun.modules.training.activity.TrainingDetailNewActivity;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.TitleBarView;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OtherschoolActivity  extends BaseFragmentActivity implements View.OnClickListener{
    /**
     * The activity itself, reused as the Context for NetManager, the adapter and every Intent
     * built here.
     */
    Context context = this;
    TitleBarView titleBarView;
    int teacherId;
    String teachername;
    TextView tv_bindModuleItemTap_kecheng;
    TextView tv_bindModuleItemTap_fengcai;

    ImageView iv_avatar;
    TextView tv_teacher_name;
    HomeCouresListModelAdapter courseAdapter;
    NoScrollListView listview;
    TextView tv_noresult;
    boolean isDisciple;
    ElectricityUserInfoModel userInfoModel;
    ElectricityBaseUserInfoModel baseUserInfoModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organization_other_school);

        // Falls back to 0 when the extra is absent; this id is sent as userId and teacherUserId
        // and passed to both list screens.
        teacherId = getIntent().getIntExtra("teacherId",0);
        teachername = getIntent().getStringExtra("teachername");
        isDisciple = getIntent().getBooleanExtra("isDisciple",false);
        // Views and the adapter must exist before the requests start, because both callbacks write
        // to them.
        initView();
        _getTeacherInfo();
        _getCourseList();

    }

    private void initView(){
        titleBarView = findViewById(R.id.title_bar);
        // Only a non-empty name replaces the title bar text, so a missing name leaves the title
        // unchanged.
        if (!TextUtils.isEmpty(teachername)){
            titleBarView.setTitle(teachername + "的师门");
        }
        tv_bindModuleItemTap_kecheng = findViewById(R.id.tv_bindModuleItemTap_kecheng);
        tv_bindModuleItemTap_fengcai = findViewById(R.id.tv_bindModuleItemTap_fengcai);
        tv_bindModuleItemTap_kecheng.setOnClickListener(this);
        tv_bindModuleItemTap_fengcai.setOnClickListener(this);

        iv_avatar = findViewById(R.id.iv_avatar);
        tv_teacher_name = findViewById(R.id.tv_teacher_name);
        tv_teacher_name.setText(teachername);

        courseAdapter = new HomeCouresListModelAdapter(context);
        tv_noresult = findViewById(R.id.tv_noresult);
        listview = (NoScrollListView)findViewById(R.id.lv_course);
        listview.setAdapter(courseAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent();
                intent.setClass(context,TrainingDetailNewActivity.class);
                // The clicked position indexes the adapter directly, so the CourseId sent belongs
                // to the tapped row.
                CouresListModel listModel = courseAdapter.getItem(i);
                intent.putExtra("CourseId",listModel.CourseId);
                startActivity(intent);
            }
        });
    }

    private void _getTeacherInfo(){
        HashMap<String, String> params = new HashMap<>();
        params.put("userId",teacherId+"");
        NetManager netManager = new NetManager(context);
        netManager.get("", "/api/electricity/user/get", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try{
                    com.alibaba.fastjson.JSONObject json = JSON.parseObject(response.body());
                    // Only a positive code counts as success here. Any missing field or parse
                    // error throws and is swallowed by the empty catch, which leaves the avatar
                    // unset.
                    if (json.getInteger("code") > 0) {
                        baseUserInfoModel = JSON.parseObject(json.getJSONObject("data").toJSONString(), ElectricityBaseUserInfoModel.class);
                        userInfoModel= JSON.parseObject(json.getJSONObject("data2").toJSONString(), ElectricityUserInfoModel.class);
                        // The image URL is the HTTP base plus the Avatar path plus ".60.png", and
                        // Util picks the display options from the Sex value.
                        ImageLoader.getInstance().displayImage(Constants.getHttpBase(context) + baseUserInfoModel.Avatar + ".60.png", iv_avatar, Util.getAvatarOption(baseUserInfoModel.Sex));
                    }
                }catch (Exception ex){

                }
            }
        });
    }

    private void _getCourseList(){
        HashMap<String, String> params = new HashMap<>();
        // Requests page 1 with size 4, so at most four courses appear here; the full list is
        // reached through the course tab.
        params.put("size","4");
        params.put("page","1");
        params.put("keyword","");
        params.put("mainTypeId","0");
        params.put("auxiliaryTypeId","0");
        params.put("courseType","0");
        params.put("isRecommend", "");
        params.put("isLiveing", "");
        params.put("isForenotice", "");
        params.put("isDemand","");
        params.put("isDel", "false");
        params.put("isBuy", "");
        params.put("isSelfRunType", "0");
        params.put("hasFinish", "0");
        // Restricts the list to courses of this teacher.
        params.put("teacherUserId", teacherId + "");
        NetManager netManager = new NetManager(context);
        netManager.get("", "/api/ke/course/list", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try{
                    com.alibaba.fastjson.JSONObject json = JSON.parseObject(response.body());
                    // Unlike the profile request, a zero code is accepted here; only a negative
                    // code falls through to the no-result branch.
                    if (json.getInteger("code") >= 0) {
                        // If count is positive but "data" or "data2" is missing, the code throws
                        // inside the loop and the catch hides it, leaving the list as it was.
                        int count = json.getInteger("count");
                        if (count > 0){
                            List<CouresListModel> list = JSON.parseArray(json.getJSONArray("data").toJSONString(), CouresListModel.class);
                            JSONObject data2Object = json.getJSONObject("data2");
                            for (int i = 0;i < list.size();i++){
                                CouresListModel info = list.get(i);
                                // CataAndDur maps course ids to bracketed pairs. Keys are compared
                                // as strings, so an int CourseId matches its key. For example,
                                // "[12, 340]" becomes "12, 340", then section "12" and time "340".
                                // A value with fewer than two parts throws and aborts the whole
                                // fill.
                                JSONObject CataAndDurObject = data2Object.getJSONObject("CataAndDur");
                                for (Map.Entry<String,Object> item  :CataAndDurObject.entrySet()) {
                                    if (("" + item.getKey()).equals("" + info.CourseId)){
                                        String value = item.getValue().toString();
                                        value = value.replace("[","").replace("]","");
                                        String[] values = value.split(",");
                                        info.section = values[0].trim();
                                        info.time = values[1].trim();

                                    }
                                }
                                // InviteIds is split on runs of characters that are neither word
                                // characters nor hyphens, so "3,17;42" gives 3, 17 and 42, and
                                // course 17 is marked invited. An empty string leaves isInvite at
                                // its existing value.
                                String InviteIds = data2Object.getString("InviteIds");
                                if (!TextUtils.isEmpty(InviteIds)){
                                    if (Arrays.asList(InviteIds.split("[^\\w-]+")).contains(""+info.CourseId)) info.isInvite = true;
                                    else info.isInvite = false;
                                }
                            }
                            // addAll appends rather than replaces, which is enough because
                            // onCreate requests the list only once.
                            courseAdapter.addAll(list);
                            courseAdapter.notifyDataSetChanged();
                            tv_noresult.setVisibility(View.GONE);
                        }else {
                            // A zero count empties the adapter and shows the no-result text
                            // instead of the list.
                            courseAdapter.clear();
                            courseAdapter.notifyDataSetChanged();
                            tv_noresult.setVisibility(View.VISIBLE);
                        }
                    }else {
                        // A negative code shows the no-result text but keeps whatever the adapter
                        // already holds.
                        tv_noresult.setVisibility(View.VISIBLE);
                    }
                }catch (Exception ex){

                }
            }
        });
    }

    private void go2CourseListActivity(){
        Intent intent = new Intent();
        intent.setClass(context,CourseListActivity.class);
        // Opens the course list filtered by anchorUserId, with both flags set true and a fixed
        // title.
        intent.putExtra("ishislegacy",true);
        intent.putExtra("isExperts",true);
        intent.putExtra("anchorUserId",teacherId);
        intent.putExtra("title","展示课程");
        startActivity(intent);
    }

    private void go2ResultsListActivity(){
        Intent intent = new Intent();
        intent.setClass(context,ResultsListActivity.class);
        // The results screen reads the teacher id under the lowercase key "userid".
        intent.putExtra("title","科研成果");
        intent.putExtra("userid",teacherId);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Only the two tab labels register this listener, so any other id falls to the empty
        // default.
        switch (v.getId()){
            case R.id.tv_bindModuleItemTap_kecheng:
                go2CourseListActivity();
                break;
            case R.id.tv_bindModuleItemTap_fengcai:
                go2ResultsListActivity();
                break;
            default:
                break;
        }
    }
}
