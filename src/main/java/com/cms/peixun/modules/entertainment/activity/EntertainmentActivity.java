/*
 * Builds an entertainment home screen with two grids: two live-course slots from the course list
 * API, and the first 10 video entries from the video endpoint. A pull-down clears both adapters
 * and reloads both lists. The counters `courseLoadGen` and `videoLoadGen` drop responses from
 * loads that a newer one has replaced. Tapping a course fetches its detail, then opens the live
 * room, opens a training detail page for the user's own course, or shows a toast. Tapping a video
 * opens the player with the loaded list, and the two "more" links open the full list screens.
 */
package com.cms.peixun.modules.entertainment.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.base.widget.NoScrollGridView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshScrollView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.entertainment.VideoNumberEntity;
import com.cms.peixun.bean.ke.CouresInfoModel;
import com.cms.peixun.bean.ke.CouresListModel;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.modules.entertainment.adapter.CourseLivingAdapter;
import com.cms.peixun.modules.entertainment.adapter.VideoNumAdapter;
import com.cms.peixun.modules.living.LivingActivity;
import com.cms.peixun.modules.training.activity.TrainingDetailNewActivity;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EntertainmentActivity extends BaseFragmentActivity implements View.OnClickListener {
    PullToRefreshScrollView pullToRefreshScrollView;

    Context context = this;
    NoScrollGridView gv_living_courseList;
    NoScrollGridView gv_video_courseList;
    CourseLivingAdapter livingAdapter;
    VideoNumAdapter videoNumAdapter;
    /**
     * Latest loaded video page, sent whole to the player on tap; each successful load replaces it
     * instead of appending.
     */
    List<VideoNumberEntity> videos = new ArrayList<>();
    TextView tv_living_more, tv_video_more;
    TextView tv_noreuslt_video;
    int myid = 0;
    /**
     * Each request raises its counter and keeps the new value; if a later request raised it again
     * before the response arrives, the response is ignored.
     */
    int courseLoadGen = 0;
    int videoLoadGen = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entertainment_list);
        myid = SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0);
        initView();
        // Both sections load at the same time, and each result fills its own adapter.
        _getCourseList(2, 27);
        _getVideoList();
    }

    private void initView() {
        pullToRefreshScrollView = findViewById(R.id.pullToRefreshScrollView);
        gv_living_courseList = findViewById(R.id.gv_living_courseList);
        gv_video_courseList = findViewById(R.id.gv_video_courseList);
        tv_noreuslt_video = findViewById(R.id.tv_noreuslt_video);
        livingAdapter = new CourseLivingAdapter(context);
        gv_living_courseList.setAdapter(livingAdapter);
        gv_living_courseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                CouresListModel couresListModel = livingAdapter.getItem(position);
                go2CourseActivity(couresListModel);
            }
        });
        // Pull-down only: this screen shows one fixed page per section and has no paging.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Both adapters append in `addAll`, so they are cleared first; without this a
                // refresh would show each row twice.
                livingAdapter.clear();
                livingAdapter.notifyDataSetChanged();
                _getCourseList(2, 27);

                videoNumAdapter.clear();
                videoNumAdapter.notifyDataSetChanged();
                _getVideoList();
            }
        });
        videoNumAdapter = new VideoNumAdapter(context);
        gv_video_courseList.setAdapter(videoNumAdapter);
        gv_video_courseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(context, VideoListActivity.class);
                // The tapped position indexes into `videos`, the list from the most recent
                // successful video load.
                intent.putExtra("videos", JSON.toJSONString(videos));
                intent.putExtra("videoIndex", position);
                startActivity(intent);
            }
        });
        tv_living_more = findViewById(R.id.tv_living_more);
        tv_living_more.setOnClickListener(this);
        tv_video_more = findViewById(R.id.tv_video_more);
        tv_video_more.setOnClickListener(this);
    }

    private void go2CourseActivity(CouresListModel item) {
        // Placeholder entries have no teacher and are not clickable
        if (item.TeacherUserId == 0) return;
        loadCourseDetail(item);
    }

    private void loadCourseDetail(CouresListModel item) {
        // The course id is formatted into the path; no query parameters are sent.
        String url = String.format("/api/ke/course/%s/info/0", item.CourseId);
        HashMap<String, String> params = new HashMap<>();
        NetManager nm = new NetManager(context);
        nm.get("", url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jo = JSONObject.parseObject(response.body());
                    // A negative code is ignored silently and nothing opens.
                    if (jo.getInteger("code") < 0) {
                    } else {
                        JSONObject dataObj = jo.getJSONObject("data");
                        CouresInfoModel courseInfo = JSON.parseObject(dataObj.toJSONString(), CouresInfoModel.class);

                        // Live courses open the live room with the catalog id from the detail.
                        // Other courses act only when the detail has a video URL: the course's own
                        // teacher goes to the training detail page, and everyone else gets a
                        // toast.
                        if (item.IsLiveing) {
                            go2LivingActivity(courseInfo.CatalogInfo.CatalogId, item.CourseId);
                        } else {
                            if (!TextUtils.isEmpty(courseInfo.CatalogInfo.VideoUrl)) {
                                // Compared with the user id read in onCreate; placeholders never
                                // get here because `go2CourseActivity` filters out teacher id 0.
                                if (item.TeacherUserId == myid) {
                                    Intent intent = new Intent();
                                    intent.setClass(context, TrainingDetailNewActivity.class);
                                    intent.putExtra("isSteadyWork", true);
                                    intent.putExtra("CourseId", item.CourseId);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(context, "直播已结束！", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    private void go2LivingActivity(int catalogid, int courseId) {
        Intent intent = new Intent();
        intent.setClass(context, LivingActivity.class);
        // Fixed extras that LivingActivity reads alongside the catalog and course ids.
        intent.putExtra("needbuy", true);
        intent.putExtra("isWork", true);
        intent.putExtra("catalogid", catalogid);
        intent.putExtra("courseId", courseId);
        startActivity(intent);
    }

    /**
     * `pagesize` is sent as the page size and also sets how many slots the grid shows.
     */
    private void _getCourseList(int pagesize, int auxiliaryTypeId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("size", pagesize + "");
        params.put("page", "1");
        params.put("auxiliaryTypeId", auxiliaryTypeId + "");
        params.put("property", "4");
        final int gen = ++courseLoadGen;

        NetManager nm = new NetManager(context);
        nm.get("", "/api/ke/course/list", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // A response from a replaced course load is discarded before any parsing.
                if (gen != courseLoadGen) return;
                try {
                    JSONObject jo = JSON.parseObject(response.body());
                    if (jo.getInteger("code") < 0) {
                        Toast.makeText(context, "数据加载失败!", Toast.LENGTH_LONG).show();
                    } else {
                        // `count` is treated as the number of returned courses. Example with
                        // pagesize 2 and count 1: slot 0 holds the real course and slot 1 a
                        // placeholder with teacher id 0, so tapping it does nothing; count 0 gives
                        // two placeholders.
                        int count = jo.getInteger("count");
                        List<CouresListModel> slotCourses = new ArrayList<>();
                        List<CouresListModel> couresListModels = JSON.parseArray(jo.getJSONArray("data").toJSONString(), CouresListModel.class);
                        if (count < pagesize) {
                            // Fill the remaining slots with placeholder entries
                            for (int i = 0; i < pagesize; i++) {
                                if (i < count) {
                                    slotCourses.add(couresListModels.get(i));
                                } else {
                                    CouresListModel item = new CouresListModel();
                                    item.TeacherUserId = 0;
                                    item.TeacherRealName = "";
                                    item.TeacherAvatar = "";
                                    item.CourseName = "";
                                    // Fixed image path shown in empty slots; the other text fields
                                    // stay blank.
                                    item.ImgUrl = "/steadywork/home_studio.png";
                                    slotCourses.add(item);
                                }
                            }
                        } else {
                            slotCourses.addAll(couresListModels);
                        }

                        // Appends to the adapter; a refresh has already cleared it.
                        livingAdapter.addAll(slotCourses);
                        livingAdapter.notifyDataSetChanged();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Only the course request ends the pull indicator; the video request has no
                // onFinish handler.
                pullToRefreshScrollView.onRefreshComplete();
            }
        });
    }

    /**
     * Always requests page 1 with 10 rows, no keyword and isMe 0, the same endpoint the full video
     * list pages through.
     */
    private void _getVideoList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("page", "1");
        params.put("pagesize", "10");
        params.put("id", "");
        params.put("keyword", "");
        params.put("isMe", "0");
        final int gen = ++videoLoadGen;

        NetManager nm = new NetManager(context);
        nm.post("", "/VideoNumber/GetVideoNumberListJson", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (gen != videoLoadGen) return;
                try {
                    JSONObject jo = JSON.parseObject(response.body());
                    int Result = jo.getInteger("Result");
                    if (Result > 0) {
                        // Replaces the field and appends the same rows to the adapter, so grid
                        // positions line up with `videos` after a cleared refresh.
                        videos = JSON.parseArray(jo.getJSONArray("PageData").toJSONString(), VideoNumberEntity.class);
                        videoNumAdapter.addAll(videos);
                        videoNumAdapter.notifyDataSetChanged();
                        tv_noreuslt_video.setVisibility(View.GONE);
                    } else {
                        // A Result of zero or less shows the empty message and keeps the previous
                        // `videos` list.
                        tv_noreuslt_video.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    void go2LivingListActivity() {
        Intent intent = new Intent();
        intent.setClass(context, LivingListActivity.class);
        startActivity(intent);
    }

    void go2CourseListActivity() {
        Intent intent = new Intent();
        intent.setClass(context, CourseListActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // The two "more" links open the full live-course list and the full video list.
        switch (v.getId()) {
            case R.id.tv_living_more:
                go2LivingListActivity();
                break;
            case R.id.tv_video_more:
                go2CourseListActivity();
                break;
        }
    }
}
