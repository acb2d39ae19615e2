/*
 * Shows a searchable grid of video entries that loads 10 rows per page from the server. Pulling up
 * loads the next page, while pulling down, a search action or a finished publish reloads from page
 * 1. `page`, `noMore`, `keyword` and `requestSeq` are shared by every `_getVideoList` call and its
 * callback, and responses to a superseded page-1 request are dropped. The publish button checks
 * storage permission, then sends handler message 1000 to show a publish dialog. That dialog's
 * add-video action opens a file picker, and the chosen path comes back through `onActivityResult`
 * into the dialog.
 */
package com.cms.peixun.modules.entertainment.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.base.widget.NoScrollGridView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshScrollView;
import com.cms.common.PermissionUtils;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.entertainment.VideoNumberEntity;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.modules.entertainment.adapter.VideoNumAdapter;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.dialogfragment.DialogVideoPublish;
import com.leon.lfilepickerlibrary.LFilePicker;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.List;

public class CourseListActivity extends BaseFragmentActivity implements View.OnClickListener {
    Context context = this;
    NoScrollGridView gv_courseList;
    TextView tv_publish;
    VideoNumAdapter adapter;
    TextView tv_noreuslt;
    /**
     * Logged-in user id from shared preferences, 0 when none is stored.
     */
    int myid = 0;
    EditText et_search;
    /**
     * Next 1-based page to request; it advances only after a successful load that still leaves
     * rows on the server.
     */
    int page = 1;
    /**
     * Set once the adapter holds at least the server's total; while true, `_getVideoList` sends no
     * request.
     */
    boolean noMore = false;
    /**
     * Search text captured when page 1 is requested and reused for every later page.
     */
    String keyword = "";
    /**
     * Incremented for each page-1 request; a callback whose captured value no longer matches is
     * ignored, so an older refresh or search cannot overwrite a newer one.
     */
    int requestSeq = 0;
    PullToRefreshScrollView pullToRefreshScrollView;
    MyHandler handler;
    /**
     * Request code that links the file picker's result back to `onActivityResult`.
     */
    int REQUESTCODE_FROM_ACTIVITY = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entertainment_course_list);
        myid = SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0);
        initView();
        _getVideoList();
    }

    private void initView() {
        pullToRefreshScrollView = findViewById(R.id.pullToRefreshScrollView);
        // BOTH lets a pull down reload the list and a pull up fetch the next page.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Both are reset first, so the request starts at page 1 and is not blocked by a
                // previous end-of-list.
                page = 1;
                noMore = false;
                _getVideoList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Fetches whatever `page` now holds, which the previous successful load already
                // advanced.
                _getVideoList();
            }
        });

        et_search = findViewById(R.id.et_search);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //先隐藏键盘
                    View decorView = getWindow().peekDecorView();
                    if (null != decorView) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
                    }
                    //搜索code
                    page = 1;
                    noMore = false;
                    _getVideoList();

                    // Returning true consumes the search key so the editor takes no default
                    // action.
                    return true;
                }
                return false;
            }
        });
        adapter = new VideoNumAdapter(context);
        gv_courseList = findViewById(R.id.gv_courseList);
        gv_courseList.setAdapter(adapter);
        gv_courseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(context, VideoListActivity.class);
                // Sends every row loaded so far plus the tapped index, so the player opens on that
                // item within the full loaded list.
                intent.putExtra("videos", JSON.toJSONString(adapter.getList()));
                intent.putExtra("videoIndex", position);
                startActivity(intent);
            }
        });
        tv_noreuslt = findViewById(R.id.tv_noreuslt);
        tv_publish = findViewById(R.id.tv_publish);
        tv_publish.setOnClickListener(this);

        handler = new MyHandler();
    }

    private void _getVideoList() {
        if (noMore) {
            // No request is made here, so no network callback will end the pull indicator; it is
            // stopped after 500 ms instead.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshScrollView.onRefreshComplete();
                }
            }, 500);
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("page", page + "");
        params.put("pagesize", "10");
        params.put("id", "");
        // The search text is taken for page 1, and later pages repeat it, so paging stays within
        // the same filter.
        if (page == 1) {
            keyword = et_search.getText().toString();
        }
        params.put("keyword", keyword);
        params.put("isMe", "0");
        // Example: a search sends page 1 and raises requestSeq to 3, so seq is 3; pull-ups reuse
        // 3; if a pull-down then raises it to 4, late responses carrying 3 are discarded.
        final int seq = page == 1 ? ++requestSeq : requestSeq;
        NetManager nm = new NetManager(context);
        nm.post("", "/VideoNumber/GetVideoNumberListJson", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (seq != requestSeq) {
                    return;
                }
                try {
                    JSONObject jo = JSON.parseObject(response.body());
                    // Only a page-1 response clears the adapter; later pages append to it.
                    if (page == 1) {
                        adapter.clear();
                    }
                    // Result is used as the total number of matches. Example with 23: page 1 gives
                    // 10 < 23 and page becomes 2, page 2 gives 20 and page becomes 3, page 3 gives
                    // 23 >= 23 and noMore is set.
                    int Result = jo.getInteger("Result");
                    if (Result > 0) {
                        List<VideoNumberEntity> videos = JSON.parseArray(jo.getJSONArray("PageData").toJSONString(), VideoNumberEntity.class);
                        adapter.addAll(videos);
                        adapter.notifyDataSetChanged();
                        tv_noreuslt.setVisibility(View.GONE);
                        if (adapter.getCount() >= Result) {
                            noMore = true;
                        } else {
                            page++;
                        }
                    } else {
                        // A Result of zero or less shows the empty message and leaves page and
                        // noMore unchanged; on page 1 the adapter was already cleared above.
                        tv_noreuslt.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    // Parse errors are only logged; the list keeps whatever it held before.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Ends the pull indicator once the request is done, whether or not `onSuccess`
                // added anything, including for ignored stale responses.
                pullToRefreshScrollView.onRefreshComplete();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to an OK result from this screen's file-picker request.
        if (resultCode == RESULT_OK && requestCode == REQUESTCODE_FROM_ACTIVITY) {
            List<String> list = data.getStringArrayListExtra("paths");
            if (list != null && list.size() > 0) {
                // The picker runs in single-selection mode, so only the first path is used.
                String path = list.get(0);
                // The path goes to the dialog only while it is still showing; otherwise it is
                // dropped.
                if (dialog != null && dialog.getDialog().isShowing()) {
                    dialog.setFilePath(path);
                }
            }
        }
    }

    /**
     * Message 1000 builds and shows the publish dialog; the handler is created in `initView` on
     * the main thread, so it runs there.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000: {
                    dialog = DialogVideoPublish.getInstance(new DialogVideoPublish.OnButtonClickListener() {
                        @Override
                        public void onAddVideoClick() {
                            // Opens a picker limited to .mp4 files and single selection, starting
                            // in the Download folder of external storage; its result arrives in
                            // `onActivityResult` under REQUESTCODE_FROM_ACTIVITY.
                            new LFilePicker()
                                    .withActivity(CourseListActivity.this)
                                    .withRequestCode(REQUESTCODE_FROM_ACTIVITY)
                                    .withStartPath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download")
                                    .withFileFilter(new String[]{".mp4"})
                                    .withMutilyMode(false)
                                    .withTitle("选择上传视频")
                                    .withIconStyle(1)
                                    .start();
                        }

                        @Override
                        public void onPublishFinish(int count) {
                            // Reloads from page 1 only when at least one video was published.
                            if (count > 0) {
                                page = 1;
                                noMore = false;
                                _getVideoList();
                            }
                        }
                    });
                    dialog.show(getSupportFragmentManager(), "");
                    break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_publish:
                publish();
                break;
        }
    }

    private void publish() {
        // The dialog is shown only after storage permission is granted; a refusal shows a toast
        // instead.
        PermissionUtils.checkStorage(context, new PermissionUtils.CheckPermissionFinishListener() {
            @Override
            public void onFinish(boolean result) {
                if (result) {
                    handler.sendEmptyMessage(1000);
                } else {
                    Toast.makeText(context, "需要打开手机的存储权限", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Current publish dialog, null until the first publish; `onActivityResult` passes the picked
     * path to it.
     */
    DialogVideoPublish dialog = null;
}
