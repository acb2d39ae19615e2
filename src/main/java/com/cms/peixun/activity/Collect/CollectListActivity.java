/*
 * Shows the user's saved items as a paged, pull-to-refresh list, filtered by a module tab and a
 * search keyword, and lets the user remove an item or open its attachments. Every list change goes
 * through loadCollectList, which posts the page, the module tag and the keyword to the server and
 * fills CollectAdapter. The tab listener, the search key, both pull gestures and the last-item
 * listener all call it with the currently selected tab's tag. m_page and mLoadingMore are shared
 * by those callers so that next-page loads advance one page at a time. Each row holds its own
 * attachment grid, whose taps open an image viewer, a video player or a file, or play audio
 * through one lazily created player that onDestroy stops.
 */
package com.cms.peixun.activity.Collect;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.videoplay.PlayVideoActivity;
import com.cms.common.widget.NoScrollGridView;
import com.cms.common.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.activity.MySpaceImageDetailActivity;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.adapter.BaseAdapter2;
import com.cms.peixun.common.AsyncMediaPlayer;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.FileUtils;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.DialogUtils;
import com.cms.peixun.widget.chatface.TextForTextToImage;
import com.google.android.material.tabs.TabLayout;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class CollectListActivity extends BaseFragmentActivity {
    private TabLayout mModelTabLayout;
    private PullToRefreshListView mCollectListView;
    private CollectAdapter mCollectAdapter;
    private EditText mKeywordEditText;
    /**
     * Set to the requested page whenever that page returns rows, and to 1 when a first-page
     * request returns none; an empty later page leaves it unchanged, so with m_page at 2 an empty
     * page 3 makes the next pull-up ask for page 3 again.
     */
    private int m_page;
    /**
     * True while a request for page 2 or later is in flight; first-page loads neither check nor
     * set it.
     */
    private boolean mLoadingMore;
    /**
     * Serves as the list's empty view and as a status line: loadCollectList shows a loading
     * message before each request and a no-data message when the request finishes.
     */
    private TextView mEmptyTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_list);
        // Starting at 1 makes the first pull-up ask for page 2.
        m_page = 1;

        mKeywordEditText = (EditText) findViewById(R.id.et_collect_list_keyword);
        // The listener reads mModelTabLayout only when a key action fires, so it works even though
        // that field is assigned a few lines below.
        mKeywordEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                loadCollectList(1,
                        (String) Objects.requireNonNull(mModelTabLayout.getTabAt(mModelTabLayout.getSelectedTabPosition())).getTag(),
                        mKeywordEditText.getText().toString());
                hideSoftKeyboardInput();
            }

            // Returning false leaves the IME action to the view's default handling after the
            // search has started.
            return false;
        });
        mModelTabLayout = (TabLayout) findViewById(R.id.tb_collect_list_mode);
        // Tabs are rebuilt here in code; each tab's tag is the model value sent to the server, and
        // the non-empty tags are the same numbers that showDetail switches on, while the first
        // tab's tag is an empty string.
        mModelTabLayout.removeAllTabs();
        mModelTabLayout.addTab(mModelTabLayout.newTab().setTag("").setText("全部"));
        mModelTabLayout.addTab(mModelTabLayout.newTab().setTag("4").setText("聊天"));
        mModelTabLayout.addTab(mModelTabLayout.newTab().setTag("7").setText("师生圈"));
        mModelTabLayout.addTab(mModelTabLayout.newTab().setTag("38").setText("课程"));
        mModelTabLayout.addTab(mModelTabLayout.newTab().setTag("39").setText("咨询"));
        mModelTabLayout.addTab(mModelTabLayout.newTab().setTag("60").setText("会议"));
        // The listener is attached only after all tabs exist, and it clears mCollectAdapter, which
        // is created further down, so it must not run during tab setup.
        mModelTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Clearing at once removes the previous filter's rows while the new page 1 loads;
                // the load clears again when it succeeds.
                mCollectAdapter.clear();
                mCollectAdapter.notifyDataSetChanged();
                loadCollectList(1, (String) tab.getTag(), mKeywordEditText.getText().toString());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        mEmptyTextView = (TextView) findViewById(R.id.tv_collect_list_empty);
        mCollectAdapter = new CollectAdapter(this);
        mCollectListView = (PullToRefreshListView) findViewById(R.id.lv_collect_list);
        mCollectListView.setEmptyView(mEmptyTextView);
        // BOTH enables pull-down, which reloads page 1, and pull-up, which fetches the next page.
        mCollectListView.setMode(PullToRefreshBase.Mode.BOTH);
        mCollectListView.setAdapter(mCollectAdapter);
        mCollectListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Each gesture rereads the selected tab and the keyword box, so text that was
                // typed but not yet submitted still applies.
                TabLayout.Tab tab = Objects.requireNonNull(mModelTabLayout.getTabAt(mModelTabLayout.getSelectedTabPosition()));
                loadCollectList(1, (String) tab.getTag(), mKeywordEditText.getText().toString());
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                TabLayout.Tab tab = Objects.requireNonNull(mModelTabLayout.getTabAt(mModelTabLayout.getSelectedTabPosition()));
                // Requests the page after the last one that returned rows; loadCollectList drops
                // this call if another next-page load is still running.
                loadCollectList(m_page + 1, (String) tab.getTag(), mKeywordEditText.getText().toString());
            }
        });

        // Reaching the last row triggers the same next-page load as a pull-up; the mLoadingMore
        // guard keeps the two from sending duplicate requests.
        mCollectListView.setOnLastItemVisibleListener(() -> {
            TabLayout.Tab tab = Objects.requireNonNull(mModelTabLayout.getTabAt(mModelTabLayout.getSelectedTabPosition()));
            loadCollectList(m_page + 1, (String) tab.getTag(), mKeywordEditText.getText().toString());
        });

        // Initial load: page 1 of whichever tab is selected after setup, with the keyword box's
        // current text.
        loadCollectList(1,
                (String) Objects.requireNonNull(mModelTabLayout.getTabAt(mModelTabLayout.getSelectedTabPosition())).getTag(),
                mKeywordEditText.getText().toString());
    }

    // 获取收藏列表
    private void loadCollectList(final int page, final String model, String keyword) {
        // Only one next-page request runs at a time. Its onFinish also ends a pull-up spinner.
        if (page > 1) {
            // A second next-page call made while one is pending returns here without touching the
            // status text or the refresh spinner.
            if (mLoadingMore)
                return;
            mLoadingMore = true;
        }
        // The list shows this view only while it has no rows, so the message appears only on an
        // empty list.
        mEmptyTextView.setText("正在加载...");
        HashMap<String, String> maps = new HashMap<>();
        // Ten rows per page; the page number is sent as a decimal string, for example page 3 as
        // "3".
        maps.put("pageSize", "10");
        maps.put("model", model);//模块类型
        maps.put("key", keyword);
        maps.put("page", page + "");
        NetManager taskManager = new NetManager(this);
        taskManager.post("loadCollectList", "/Enshrine/EnshrineList", maps, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // The body is expected to be a JSON object whose "result" array holds this page's
                // rows.
                JSONObject rst = JSON.parseObject(response.body());
                JSONArray messages = rst.getJSONArray("result");
                // A page-1 result replaces the list, so the list is cleared even when the result
                // is empty; a refresh with no matches leaves an empty list and the no-data text.
                if (page == 1)
                    mCollectAdapter.clear();
                if (messages.size() == 0) {
                    // An empty later page changes nothing, so m_page keeps pointing at the last
                    // page that had rows.
                    if (page == 1)
                        m_page = page;
                    mCollectAdapter.notifyDataSetChanged();
                    return;
                }

                // Rows of a later page are appended after the rows already shown.
                m_page = page;
                for (int i = 0; i < messages.size(); i++) {
                    mCollectAdapter.add(messages.getJSONObject(i));
                }

                mCollectAdapter.notifyDataSetChanged();
            }

            // OkGo calls onFinish after the request ends, whether it succeeded or failed, so the
            // guard is released and the pull spinner stopped on both outcomes.
            @Override
            public void onFinish() {
                if (page > 1)
                    mLoadingMore = false;
                mEmptyTextView.setText("暂无数据");
                mCollectListView.onRefreshComplete();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops any audio started from a row before the activity goes away; the player exists only
        // if an audio attachment was tapped.
        if (mCollectAdapter != null && mCollectAdapter.player != null) {
            mCollectAdapter.player.stop();
            mCollectAdapter.player = null;
        }
        super.onDestroy();
    }

    // 删除收藏
    private void deleteCollect(final int position) {
        // Asks for confirmation first; the network call and the removal happen only on submit.
        DialogUtils.showCustomButtonDialog(this, "提示", "是否要取消该收藏？", "取消收藏", new DialogUtils.DefaultOnDialogListener<Void>() {
            @Override
            public void onDialogSubmit(Void data) {
                // The row is looked up by the position captured when the cancel button was tapped.
                JSONObject o = mCollectAdapter.getItem(position);
                HashMap<String, String> maps = new HashMap<>();
                maps.put("EnshrineId", o.getString("EnshrineId"));

                NetManager taskManager = new NetManager(CollectListActivity.this);

                taskManager.post("deleteCollect", "/enshrine/DelEnshrine", maps, new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The row is removed locally only after the server call succeeds;
                        // otherwise the list stays as it was.
                        mCollectAdapter.remove(position);
                        mCollectAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    private void showDetail(int position) {
        JSONObject o = mCollectAdapter.getItem(position);
        // Module values without a case here do nothing on tap.
        int Module = o.getIntValue("Module");
        switch (Module) {
            case 4:
                Toast.makeText(CollectListActivity.this, "收藏打开聊天", Toast.LENGTH_SHORT).show();
                break;
            case 7:
                Toast.makeText(CollectListActivity.this, "收藏打开师生圈", Toast.LENGTH_SHORT).show();
                break;
            case 38:
                Toast.makeText(CollectListActivity.this, "收藏打开课程", Toast.LENGTH_SHORT).show();
                break;
            case 60:
                Toast.makeText(CollectListActivity.this, "收藏打开会议", Toast.LENGTH_SHORT).show();
                break;
            case 39:
                Toast.makeText(CollectListActivity.this, "收藏打开咨询", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Row adapter for the saved-item list; it also owns the shared audio player, the emoji parser
     * for row text and the image display options used by every attachment cell.
     */
    private class CollectAdapter extends BaseAdapter2<JSONObject, CollectAdapter.Holder> {
        /**
         * Server root from Constants, prefixed to every attachment, thumbnail and download URL
         * built below.
         */
        private final String httpBase;
        /**
         * Created on the first audio tap and reused for every later one; the activity's onDestroy
         * stops and clears it.
         */
        private AsyncMediaPlayer player;
        private final TextForTextToImage face_parser;
        private final DisplayImageOptions imageOptions;

        public class Holder {
            private final ImageView iv_avatar;
            private final TextView tv_source;
            private final TextView tv_time;
            private final TextView tv_realName;
            private final EmojiconTextView tv_content;
            private final NoScrollGridView gv_attachments;
            /**
             * Row index of the item last bound by fillView; the click handlers read this field at
             * click time, so they follow the item currently shown.
             */
            private int position;

            public Holder(View v) {
                iv_avatar = v.findViewById(R.id.iv_collect_item_avatar);
                tv_realName = v.findViewById(R.id.tv_collect_item_real_name);
                tv_time = v.findViewById(R.id.tv_collect_item_time);
                tv_source = v.findViewById(R.id.tv_collect_item_source);
                tv_content = v.findViewById(R.id.tv_collect_item_content);
                gv_attachments = v.findViewById(R.id.gv_collect_item_attachment);
                // Each row gets its own attachment grid adapter with icon size 100, refilled in
                // fillView.
                gv_attachments.setAdapter(new AttachmentAdapter(mContext, 100));
                // The lambda's position parameter is the cell index within this grid, not the row
                // index.
                gv_attachments.setOnItemClickListener((parent, view, position, id) -> onAttachmentItemClickListener(parent, view, position));
                Button btn_collect_item_cancel = v.findViewById(R.id.btn_collect_item_cancel);
                // Here position is the Holder field, read when the button is clicked rather than
                // captured when the row was built.
                btn_collect_item_cancel.setOnClickListener(v1 -> deleteCollect(position));
                v.setOnClickListener(v12 -> showDetail(position));
            }

            public void fillView(final JSONObject o, int position) {
                this.position = position;
                // The Avatar URL and the Sex value go to loadUserImageHeader; NoHtmlContent passes
                // through face_parser before it is displayed.
                loadUserImageHeader(o.getString("Avatar"), iv_avatar, o.getIntValue("Sex"));
                tv_realName.setText(o.getString("UserName"));
                tv_time.setText(o.getString("CreateDate"));
                tv_source.setText(o.getString("Src"));
                tv_content.setText(face_parser.replace(o.getString("NoHtmlContent")));
                AttachmentAdapter adapter = (AttachmentAdapter) gv_attachments.getAdapter();
                // The grid adapter is cleared and refilled on every bind, so no attachments from
                // an earlier bind remain.
                adapter.clear();
                JSONArray attachments = o.getJSONArray("Attachments");
                for (int i = 0; i < attachments.size(); i++) {
                    JSONObject oi = attachments.getJSONObject(i);
                    adapter.add(oi);
                }

                adapter.notifyDataSetChanged();
            }
        }

        public CollectAdapter(Context context) {
            super(context);
            face_parser = new TextForTextToImage(context);
            // One placeholder image covers loading, an empty URI and failure; images are cached in
            // memory and on disk and drawn with corners rounded at radius 20.
            imageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.tag_no_result)
                    .showImageForEmptyUri(R.mipmap.tag_no_result)
                    .showImageOnFail(R.mipmap.tag_no_result)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .displayer(new RoundedBitmapDisplayer(20))
                    .build();
            httpBase = Constants.getHttpBase(context);
        }

        @Override
        protected View getView(int position) {
            // Each call inflates a new row and tags it with a new Holder, which keeps the row's
            // views and click handlers.
            View v = mInflater.inflate(R.layout.activity_collect_item, null);
            v.setTag(new Holder(v));
            return v;
        }

        @Override
        protected void fillView(Holder holder, JSONObject o, int position) {
            holder.fillView(o, position);
        }

        /**
         * 播放音频
         */
        private void play(JSONObject o, TextView tv_size, ImageView iv_icon) {
            // Tapping audio toggles: if the last command is still playing and has the same
            // AttachmentId, the tap only stops it; otherwise the previous cell is reset and the
            // new attachment starts. For example, with A playing, tapping A stops and resets A;
            // tapping B instead stops A, resets A's cell, then plays B.
            if (player != null) {
                AsyncMediaPlayer.Command cmd = player.getLastCommand();
                if (cmd != null) {
                    boolean isSameVideo = false;
                    if (player.isPlaying()) {
                        player.stop();
                        //如果2次点击的是同一个音频，则只是停止而不用再播放
                        if (cmd.id == o.getIntValue("AttachmentId"))
                            isSameVideo = true;
                    }

                    // cmd.args is the list built at the end of this method: the attachment JSON,
                    // its size TextView and its icon ImageView, in that order.
                    if (cmd.args != null) {
                        //停止上一次的音频播放
                        JSONObject oi = (JSONObject) cmd.args.get(0);
                        TextView tv = (TextView) cmd.args.get(1);
                        // Restores the size text to the full duration from "Size", replacing the
                        // progress time.
                        tv.setText(Util.calHMS2(false, oi.getIntValue("Size")));

                        ImageView iv = (ImageView) cmd.args.get(2);
                        // Stops the icon animation and shows its first frame, which is the idle
                        // look.
                        if (iv.getDrawable() != null && (iv.getDrawable() instanceof AnimationDrawable)) {
                            ((AnimationDrawable) iv.getDrawable()).stop();
                            ((AnimationDrawable) iv.getDrawable()).selectDrawable(0);
                        }
                    }

                    // When the same attachment was tapped while playing, the stop above is the
                    // whole action.
                    if (isSameVideo)
                        return;
                }
            } else {
                // The listener below is set once, when the player is created, and serves every
                // later play command through the views stored in that command's args.
                player = new AsyncMediaPlayer("ReplyAdapter");
                player.setOnPlayerListener(new AsyncMediaPlayer.OnPlayerListener() {
                    @Override
                    public void onPlayPrepared(AsyncMediaPlayer.Command cmd) {
                        // When playback is ready, the icon animation restarts from its first
                        // frame.
                        ImageView iv = (ImageView) cmd.args.get(2);
                        if (iv.getDrawable() != null && (iv.getDrawable() instanceof AnimationDrawable)) {
                            ((AnimationDrawable) iv.getDrawable()).selectDrawable(0);
                            ((AnimationDrawable) iv.getDrawable()).start();
                        }
                    }

                    @Override
                    public void onPlayError(AsyncMediaPlayer.Command cmd) {
                        // On error, completion and stop, the cell returns to its idle look: full
                        // duration text and the animation on frame 0.
                        JSONObject oi = (JSONObject) cmd.args.get(0);
                        TextView tv = (TextView) cmd.args.get(1);
                        tv.setText(Util.calHMS2(false, oi.getIntValue("Size")));

                        ImageView iv = (ImageView) cmd.args.get(2);
                        if (iv.getDrawable() != null && (iv.getDrawable() instanceof AnimationDrawable)) {
                            ((AnimationDrawable) iv.getDrawable()).stop();
                            ((AnimationDrawable) iv.getDrawable()).selectDrawable(0);
                        }
                    }

                    @Override
                    public void onPlayCompletion(AsyncMediaPlayer.Command cmd) {
                        JSONObject oi = (JSONObject) cmd.args.get(0);
                        TextView tv = (TextView) cmd.args.get(1);
                        tv.setText(Util.calHMS2(false, oi.getIntValue("Size")));

                        ImageView iv = (ImageView) cmd.args.get(2);
                        if (iv.getDrawable() != null && (iv.getDrawable() instanceof AnimationDrawable)) {
                            ((AnimationDrawable) iv.getDrawable()).stop();
                            ((AnimationDrawable) iv.getDrawable()).selectDrawable(0);
                        }
                    }

                    @Override
                    public void onPlayProgress(AsyncMediaPlayer.Command cmd, int msec, int totalms) {
                        TextView tv = (TextView) cmd.args.get(1);
                        // Progress shows elapsed whole seconds, so msec 12500 passes 12 to
                        // calHMS2; the same formatter shows "Size" elsewhere, so for audio "Size"
                        // is treated as seconds.
                        tv.setText(Util.calHMS2(false, msec / 1000));

                        ImageView iv = (ImageView) cmd.args.get(2);
                        // Starts the animation if it is not already running, so the cell animates
                        // even if onPlayPrepared did not start it.
                        if (iv.getDrawable() != null && (iv.getDrawable() instanceof AnimationDrawable)) {
                            if (!((AnimationDrawable) iv.getDrawable()).isRunning()) {
                                ((AnimationDrawable) iv.getDrawable()).selectDrawable(0);
                                ((AnimationDrawable) iv.getDrawable()).start();
                            }
                        }
                    }

                    @Override
                    public void onPlayStop(AsyncMediaPlayer.Command cmd) {
                        JSONObject oi = (JSONObject) cmd.args.get(0);
                        TextView tv = (TextView) cmd.args.get(1);
                        tv.setText(Util.calHMS2(false, oi.getIntValue("Size")));

                        ImageView iv = (ImageView) cmd.args.get(2);
                        if (iv.getDrawable() != null && (iv.getDrawable() instanceof AnimationDrawable)) {
                            ((AnimationDrawable) iv.getDrawable()).stop();
                            ((AnimationDrawable) iv.getDrawable()).selectDrawable(0);
                        }
                    }
                });
            }

            // Audio is fetched from the download endpoint by the attachment's "id", while
            // AttachmentId identifies the command for the same-audio check.
            String path = String.format("%s/Attachment/DownloadFile/%s", httpBase, o.getString("id"));
            // This order is fixed: every listener reads index 0 as the JSON, index 1 as the size
            // text and index 2 as the icon.
            ArrayList<Object> args = new ArrayList<>();
            args.add(o);
            args.add(tv_size);
            args.add(iv_icon);
            player.play(mContext, path, false, 3, o.getIntValue("AttachmentId"), args);
        }

        // 附件点击事件
        private void onAttachmentItemClickListener(AdapterView<?> parent, View v, int position) {
            // parent is the tapped grid, so its adapter holds only this row's attachments.
            AttachmentAdapter adapter = (AttachmentAdapter) parent.getAdapter();
            JSONObject o = adapter.getItem(position);
            String ext = o.getString("Ext");
            // Util.getAttachmentType maps the extension to a type string; "image", "audio" and
            // "video" get their own handling, and anything else is opened as a file by id.
            String type = Util.getAttachmentType(ext);
            switch (type) {
                case "image":
                    ArrayList<String> images = new ArrayList<>();
                    int initIndex = 0;
                    // Collects every image in this row, skipping other types, so the viewer can
                    // page through them. Example: cells [image, audio, image, image] with index 2
                    // tapped gives 3 URLs and initIndex 1.
                    for (int i = 0; i < adapter.getCount(); i++) {
                        JSONObject oi = adapter.getItem(i);
                        ext = oi.getString("Ext");
                        type = Util.getAttachmentType(ext);
                        if (!type.equals("image"))
                            continue;
                        // The full file URL is httpBase, Path, id and Ext joined with nothing
                        // between them.
                        images.add(String.format("%s%s%s%s", httpBase, oi.getString("Path"), oi.getString("id"), oi.getString("Ext")));
                        if (o.getIntValue("AttachmentId") == oi.getIntValue("AttachmentId"))
                            initIndex = images.size() - 1;
                    }

                    if (images.size() == 0)
                        return;

                    Intent intent = new Intent(mContext, MySpaceImageDetailActivity.class);
                    intent.putExtra("pic_position", initIndex);
                    intent.putExtra("pic_list", images);
                    mContext.startActivity(intent);
                    break;
                case "audio":
                    // The tapped cell's own Holder is passed, so playback progress and animation
                    // show in that cell.
                    AttachmentAdapter.Holder holder = (AttachmentAdapter.Holder) v.getTag();
                    play(o, holder.tv_size, holder.iv_icon);
                    break;
                case "video":
                    String videopath = String.format("%s%s%s%s", httpBase, o.getString("Path"), o.getString("id"), o.getString("Ext"));
                    Intent intent2 = new Intent(mContext, PlayVideoActivity.class);
                    intent2.putExtra("VIDEO_PATH", videopath);
                    mContext.startActivity(intent2);
                    break;
                default:
                    FileUtils.openAttachment(mContext, o.getString("id"));
                    break;
            }
        }

        public class AttachmentAdapter extends BaseAdapter<JSONObject, AttachmentAdapter.Holder> {
            /**
             * Both icon views of every cell take this value as their minimum and maximum width and
             * height.
             */
            private final int m_iconSize;

            public AttachmentAdapter(Context context, int iconSize) {
                super(context);
                this.m_iconSize = iconSize;
            }

            @Override
            protected View getView(int position) {
                View v = mInflater.inflate(R.layout.activity_student_circle_detail_reply_fragment_item_attachment_item, null);
                v.setTag(new Holder(v));
                return v;
            }

            @Override
            protected void fillView(Holder holder, JSONObject o, int position) {
                holder.fillView(o);
            }

            public class Holder {
                private final TextView tv_size;
                private final TextView tv_name;
                private final ImageView iv_icon;
                private final ImageView iv_video_play;

                public Holder(View v) {
                    iv_icon = v.findViewById(R.id.iv_student_circle_detail_reply_fragment_item_attachment_item_icon);
                    iv_icon.setMaxHeight(m_iconSize);
                    iv_icon.setMaxWidth(m_iconSize);
                    iv_icon.setMinimumHeight(m_iconSize);
                    iv_icon.setMinimumWidth(m_iconSize);
                    iv_video_play = (ImageView) v.findViewById(R.id.iv_student_circle_detail_reply_fragment_item_attachment_item_video_play);
                    iv_video_play.setMaxHeight(m_iconSize);
                    iv_video_play.setMaxWidth(m_iconSize);
                    iv_video_play.setMinimumHeight(m_iconSize);
                    iv_video_play.setMinimumWidth(m_iconSize);
                    tv_size = v.findViewById(R.id.tv_student_circle_detail_reply_fragment_item_attachment_item_size);
                    tv_name = v.findViewById(R.id.tv_student_circle_detail_reply_fragment_item_attachment_item_name);
                }

                public void fillView(JSONObject o) {
                    String type = Util.getAttachmentType(o.getString("Ext"));
                    switch (type) {
                        case "image":
                            // Images use the file itself as the thumbnail, and "Size" is shown as
                            // a file size.
                            String path = String.format("%s%s%s%s", httpBase, o.getString("Path"), o.getString("id"), o.getString("Ext"));
                            ImageLoader.getInstance().displayImage(path, iv_icon, imageOptions);
                            iv_video_play.setVisibility(View.GONE);
                            tv_size.setText(Util.formatFileSize(o.getDoubleValue("Size")));
                            break;
                        case "video":
                            // Videos show a preview from the downloadpic endpoint with the play
                            // overlay visible, and "Size" is shown as a duration.
                            String url = String.format("%s/attachment/downloadpic/%s", httpBase, o.getString("id"));
                            ImageLoader.getInstance().displayImage(url, iv_icon, imageOptions);
                            iv_video_play.setVisibility(View.VISIBLE);
                            tv_size.setText(Util.calHMS2(false, o.getIntValue("Size")));
                            break;
                        case "audio":
                            // Audio uses a fixed drawable; play() animates it only if that
                            // drawable is an AnimationDrawable.
                            iv_icon.setImageResource(R.drawable.attachment_audio_playing);
                            iv_video_play.setVisibility(View.GONE);
                            tv_size.setText(Util.calHMS2(false, o.getIntValue("Size")));
                            break;
                        default:
                            // Other files get an icon chosen by extension and a file-size label.
                            Util.setAttImage(iv_icon, o.getString("Ext"));
                            iv_video_play.setVisibility(View.GONE);
                            tv_size.setText(Util.formatFileSize(o.getDoubleValue("Size")));
                            break;
                    }
                    // Every type shows the attachment's Name.
                    tv_name.setText(o.getString("Name"));
                }
            }
        }
    }
}
