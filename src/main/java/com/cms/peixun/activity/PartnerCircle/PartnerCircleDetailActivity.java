/*
 * Shows one partner circle owner's profile with tabs under it. The "user" map from the intent
 * fills the title, avatar and name at once. A server request for the owner's details then replaces
 * the avatar and name and fills the description and grade. The reply tab is always present. The
 * partners tab is added only when the logged-in user id equals the owner's teacheruserid. The view
 * fields are bound in onCreate before the request starts, because the request callback writes into
 * them.
 */
package com.cms.peixun.activity.PartnerCircle;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.activity.BasePageTitleLazyFragment;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.TitleBarView;
import com.google.android.material.tabs.TabLayout;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class PartnerCircleDetailActivity extends BaseFragmentActivity {
    /**
     * Shows teachergrade against a maximum of 5 that is set in the request callback, so it reads
     * as a star count.
     */
    private ProgressBar pb_grade;
    private ImageView iv_avatar;
    private TextView tv_userName;
    private TextView tv_description;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The map must hold teacherrealname, teacheravatar and an Integer teacheruserid. The list
        // activity passes a HashMap copy of the row it shows.
        @SuppressWarnings("unchecked")
        HashMap<String,Object> user = (HashMap<String, Object>) getIntent().getSerializableExtra("user");
        // Defaults to 0 when no login id is stored, so the partners tab would then appear only for
        // an owner whose id is 0.
        int loginUserId = SharedPreferencesUtils.getInstance(this).getParam("LOGIN_USER_ID",0);
        setContentView(R.layout.activity_partner_circle_detail);
        TitleBarView title = findViewById(R.id.tbv_partner_circle_detail_title);
        title.setTitle(String.format("%s的合作伙伴圈",user.get("teacherrealname")));
        iv_avatar = findViewById(R.id.iv_partner_circle_detail_avatar);
        String avatorFullPath = "http://"+SharedPreferencesUtils.getInstance(this).getParam("HOST","")+":"+
                SharedPreferencesUtils.getInstance(this).getParam("HTTP_PORT","80")+
                user.get("teacheravatar");
        ImageLoader.getInstance().displayImage(avatorFullPath,iv_avatar);
        tv_userName = findViewById(R.id.tv_partner_circle_detail_username);
        tv_userName.setText((String)user.get("teacherrealname"));
        tv_description = findViewById(R.id.tv_partner_circle_detail_desc);
        pb_grade = findViewById(R.id.pb_partner_circle_detail_stars);
        ArrayList<BasePageTitleLazyFragment> pages = new ArrayList<>();
        pages.add(new PartnerCircleDetailReplyFragment("回复意见",user));
        // Unboxing with (int) throws NullPointerException when teacheruserid is missing from the
        // map.
        if (loginUserId == (int)user.get("teacheruserid"))
            pages.add(new PartnerCircleDetailPartnerFragment("我的合作伙伴",user));
        ViewPager vpTabBody = findViewById(R.id.vp_partner_circle_detail_tab_body);
        PagerAdapter pagerAdapter = BasePageTitleLazyFragment.newPageTitleFragmentPagerAdapter(getSupportFragmentManager(),pages);
        vpTabBody.setAdapter(pagerAdapter);
        // The limit equals the page count, 1 or 2, so each tab is kept alive once created and is
        // not rebuilt when the user switches tabs.
        vpTabBody.setOffscreenPageLimit(Objects.requireNonNull(vpTabBody.getAdapter()).getCount());
        TabLayout tabLayout =  findViewById(R.id.tl_partner_circle_detail_tab);
        tabLayout.setupWithViewPager(vpTabBody);
        // This runs last because the callback writes into the views bound above.
        loadTeacherDetailInfo((Integer) user.get("teacheruserid"));
    }
    //获取专家信息
    private void loadTeacherDetailInfo(int teacheruserid){
        NetManager netManager = new NetManager(this);
        netManager.get("loadTeacherDetailInfo",String.format("/api/sales/teacher/%d/info",teacheruserid),
                null, new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Toast.makeText(PartnerCircleDetailActivity.this,"专家信息加载失败，请检查网络!",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject result = JSON.parseObject(response.body());
                        // A code of 0 or less counts as failure. The server message is shown, and
                        // the views keep the values taken from the intent map.
                        if (result.getIntValue("code") <= 0){
                            Toast.makeText(PartnerCircleDetailActivity.this,result.getString("msg"),Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String avatorFullPath = "http://"+SharedPreferencesUtils.getInstance(PartnerCircleDetailActivity.this).getParam("HOST","")+":"+
                                SharedPreferencesUtils.getInstance(PartnerCircleDetailActivity.this).getParam("HTTP_PORT","80")+
                                result.getJSONObject("data2").getString("Avatar");
                        ImageLoader.getInstance().displayImage(avatorFullPath,iv_avatar);
                        // The position is appended only when present. For example, RealName "Li"
                        // and position "Manager" give "Li ● Manager".
                        if(result.getJSONObject("data").getString("position")!=null){
                        tv_userName.setText(result.getJSONObject("data2").getString("RealName")
                                  +" ● "+result.getJSONObject("data").getString("position"));}
                        else{
                            tv_userName.setText(result.getJSONObject("data2").getString("RealName"));
                        }
                        // A missing trade shows a fixed placeholder instead of an empty
                        // description.
                        tv_description.setText(
                                result.getJSONObject("data").getString("trade")!=null?
                                result.getJSONObject("data").getString("trade"):"暂无");
                        // getIntValue yields 0 when teachergrade is absent. ProgressBar clamps
                        // progress to the 0..5 range set here.
                        pb_grade.setMax(5);
                        pb_grade.setProgress(result.getJSONObject("data").getIntValue("teachergrade")
                        );
                    }
                });
    }
}
