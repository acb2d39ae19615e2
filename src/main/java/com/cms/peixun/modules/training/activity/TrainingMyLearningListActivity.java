/*
 * Shows two lists of the user's courses, one from the bought endpoint and one from the plan
 * endpoint, each with its own page counter and end-of-data flag. onCreate binds the views and then
 * fires both requests at once. Pulling down resets both page counters and fetches both lists
 * again. Each response clears its adapter when it is for page 1, appends the returned rows, and
 * compares the adapter size with the server's count to decide whether to stop or move to the next
 * page. CourseAdapter turns each raw JSONObject row into a card with cover, media type, name and
 * progress.
 */
package com.cms.peixun.modules.training.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.base.widget.NoScrollListView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshScrollView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

/**
 * 我的学习-列表
 */
public class TrainingMyLearningListActivity extends BaseFragmentActivity {
    Context context = this;

    PullToRefreshScrollView pullToRefreshScrollView;
    NoScrollListView lv_buy_courseList;
    NoScrollListView lv_training_courseList;
    CourseAdapter buyCourseAdapter;
    CourseAdapter trainingCourseAdapter;

    /**
     * Paging state for the bought list; the page goes into the request and only advances after a
     * successful response that still leaves rows unloaded.
     */
    int pageMyBuy = 1;
    boolean noMoreMyBuy = false;

    /**
     * Paging state for the plan list, kept apart from the bought list so each endpoint can run out
     * of rows on its own.
     */
    int pageMyPlan = 1;
    boolean noMoreMyPlan = false;

    /**
     * Sent as-is with both requests; nothing in this class reassigns them, so both requests always
     * carry empty date filters.
     */
    String starttime = "";
    String endtime = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training_my_learning_list);

        initView();
        getMyBuy();
        getMyPlan();
    }

    private void initView() {
        pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pullToRefreshScrollView);
        // Only pull-down is enabled, so the only gesture here is the full reload below; there is
        // no pull-up to request later pages.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Both counters go back to 1 so each callback clears its adapter before adding
                // rows, which keeps rows from being shown twice after a refresh.
                pageMyBuy = 1;
                pageMyPlan = 1;
                getMyBuy();
                getMyPlan();
            }
        });

        lv_buy_courseList = findViewById(R.id.lv_buy_courseList);
        lv_training_courseList = findViewById(R.id.lv_training_courseList);
        // Each list gets its own adapter instance, so clearing or appending to one never touches
        // the other.
        buyCourseAdapter = new CourseAdapter(context);
        trainingCourseAdapter = new CourseAdapter(context);
        lv_buy_courseList.setAdapter(buyCourseAdapter);
        lv_training_courseList.setAdapter(trainingCourseAdapter);
    }

    private void getMyBuy() {
        // Requests 10 rows per page; the page value is whatever pageMyBuy holds when the call
        // starts.
        HashMap<String, String> p = new HashMap<String, String>();
        p.put("size", "10");
        p.put("page", pageMyBuy + "");
        p.put("starttime", starttime);
        p.put("endtime", endtime);

        new NetManager(context).get("",
                "/api/electricity/mylearn/buy", p,
                new StringCallback() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Runs whether the request succeeds or fails. Both requests call it, so
                        // the refresh indicator is told to stop as each one finishes.
                        pullToRefreshScrollView.onRefreshComplete();
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                        try {
                            JSONObject json = JSON.parseObject(response.body());

                            // Unboxing to int means a missing code or count throws, and the catch
                            // below then leaves the list as it was.
                            int code = json.getInteger("code");
                            if (code >= 0) {
                                int count = json.getInteger("count");
                                // 总课程数

                                if (pageMyBuy == 1) {
                                    // A page-1 response replaces the list; later pages append to
                                    // it.
                                    buyCourseAdapter.clear();
                                    buyCourseAdapter.notifyDataSetChanged();
                                }

                                JSONArray jsonArray = json.getJSONArray("data");
                                if (jsonArray != null && jsonArray.size() > 0) {
                                    for (int i = 0; i < jsonArray.size(); i++) {
                                        JSONObject jo = jsonArray.getJSONObject(i);
                                        buyCourseAdapter.add(jo);
                                    }
                                    buyCourseAdapter.notifyDataSetChanged();
                                }

                                // Example: count 25, the first page returns 10 rows, 10 < 25, so
                                // pageMyBuy becomes 2; once the adapter holds 25 or more rows the
                                // flag is set instead.
                                if (buyCourseAdapter.getCount() >= count) {
                                    noMoreMyBuy = true;
                                } else {
                                    pageMyBuy++;
                                }

                            }
                        } catch (Exception ex) {
                        }
                    }

                });
    }

    /**
     * Same flow as getMyBuy, but against the plan endpoint and using the plan counter, flag and
     * adapter.
     */
    private void getMyPlan() {
        HashMap<String, String> p = new HashMap<String, String>();
        p.put("size", "10");
        p.put("page", pageMyPlan + "");
        p.put("starttime", starttime);
        p.put("endtime", endtime);

        new NetManager(context).get("",
                "/api/electricity/mylearn/plan", p,
                new StringCallback() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        pullToRefreshScrollView.onRefreshComplete();
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                        try {
                            JSONObject json = JSON.parseObject(response.body());

                            int code = json.getInteger("code");
                            if (code >= 0) {
                                int count = json.getInteger("count");
                                // 总课程数

                                if (pageMyPlan == 1) {
                                    trainingCourseAdapter.clear();
                                    trainingCourseAdapter.notifyDataSetChanged();
                                }

                                JSONArray jsonArray = json.getJSONArray("data");
                                if (jsonArray != null && jsonArray.size() > 0) {
                                    for (int i = 0; i < jsonArray.size(); i++) {
                                        JSONObject jo = jsonArray.getJSONObject(i);
                                        trainingCourseAdapter.add(jo);
                                    }
                                    trainingCourseAdapter.notifyDataSetChanged();
                                }

                                // Same stop rule as the bought list: the flag is set once the
                                // adapter's row count reaches the server's count, and otherwise
                                // the page advances.
                                if (trainingCourseAdapter.getCount() >= count) {
                                    noMoreMyPlan = true;
                                } else {
                                    pageMyPlan++;
                                }

                            }
                        } catch (Exception ex) {
                        }
                    }

                });
    }


    /**
     * Holds the raw JSONObject rows from either endpoint. Row creation (getView) is kept apart
     * from binding (fillView), and the Holder is stored as the view's tag.
     */
    static class CourseAdapter extends BaseAdapter<JSONObject, CourseAdapter.Holder> {
        // 文件服务器地址
        String http_base = "";

        public CourseAdapter(Context context) {
            super(context);

            // Base URL prefixed to every row's relative ImgUrl; read once for each adapter.
            http_base = Constants.getHttpBase(context);
        }

        class Holder {
            ImageView iv_cover;
            ImageView iv_video_play;
            TextView tv_CourseType;
            TextView tv_course_name;
            TextView tv_Sort_SetDuration;
            TextView tv_duration;
        }

        @Override
        protected View getView(int position) {
            // A fresh row is inflated for every position, and its Holder is attached as the tag
            // for fillView.
            View view = mInflater.inflate(R.layout.activity_training_my_learning_list_item, null, false);
            Holder holder = new Holder();
            holder.iv_cover = (ImageView) view.findViewById(R.id.iv_cover);
            holder.iv_video_play = (ImageView) view.findViewById(R.id.iv_video_play);
            holder.tv_CourseType = (TextView) view.findViewById(R.id.tv_CourseType);
            holder.tv_course_name = (TextView) view.findViewById(R.id.tv_course_name);
            holder.tv_Sort_SetDuration = (TextView) view.findViewById(R.id.tv_Sort_SetDuration);
            holder.tv_duration = (TextView) view.findViewById(R.id.tv_duration);

            view.setTag(holder);
            return view;
        }

        @Override
        protected void fillView(Holder holder, JSONObject item, int position) {
            // The cover URL is http_base followed by the row's ImgUrl string.
            ImageLoader.getInstance().displayImage(http_base + item.getString("ImgUrl"), holder.iv_cover);

            // 2-视频、4-音频：显示播放按钮和课程类型，其余隐藏

            // 播放按钮
            int courseType = item.getInteger("CourseType");
            // CourseType is unboxed to int, so each row must carry it. Both views are set on every
            // branch, so a row never keeps an earlier row's visibility.
            if (courseType == 2 || courseType == 4) {
                holder.iv_video_play.setVisibility(View.VISIBLE);
                holder.tv_CourseType.setVisibility(View.VISIBLE);
                holder.tv_CourseType.setText(courseType == 2 ? "视频" : "音频");
            } else {
                holder.iv_video_play.setVisibility(View.GONE);
                holder.tv_CourseType.setVisibility(View.GONE);
            }

            // 课程名称
            holder.tv_course_name.setText(item.getString("CourseName"));

            // 学习到第N节 + 本节时长
            holder.tv_Sort_SetDuration.setText("学习到第" + item.getInteger("Sort") + "节  " + Util.formatSeconds(item.getInteger("SetDuration")));

            // 学习进度和已学时长
            String duration = "<font color='#28B28B'>已学" + item.getString("LearnRate") + "%  </font>" +
                    "<font color='#666666'>  |  已学" + Util.formatSeconds(item.getInteger("TotalDuration")) + "</font>";
            // Html.fromHtml applies the two font colours. LearnRate is inserted as text, and
            // TotalDuration is treated as seconds and passed through Util.formatSeconds.
            holder.tv_duration.setText(Html.fromHtml(duration));
        }
    }

}
