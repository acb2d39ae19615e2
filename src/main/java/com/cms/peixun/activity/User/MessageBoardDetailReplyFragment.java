/*
 * Shows the replies to one message-board entry in a fragment page that loads lazily. onLazyLoad
 * connects a pull-to-refresh list to ReplyAdapter and fetches the first page. Pulling down or up
 * calls loadMessageBoardReplyList with the first or last loaded ReplyId as the anchor; results are
 * inserted at the top or appended. New and edited replies come back from BaseReplyEditorActivity
 * through onActivityResult, and doUploadAttachment uploads their files one at a time before the
 * final post refreshes the list. ReplyAdapter draws normal and deleted replies with a nested
 * attachment grid, and plays audio through one shared AsyncMediaPlayer.
 */
package com.cms.peixun.activity.User;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.videoplay.PlayVideoActivity;
import com.cms.common.widget.CircularImage2;
import com.cms.common.widget.NoScrollGridView;
import com.cms.common.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BasePageTitleLazyFragment;
import com.cms.peixun.activity.BaseReplyEditorActivity;
import com.cms.peixun.activity.MySpaceImageDetailActivity;
import com.cms.peixun.common.AsyncMediaPlayer;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.DisplayUtil;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.FileUtils;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.DialogUtils;
import com.cms.peixun.widget.chatface.TextForTextToImage;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * The view setup is deferred to onLazyLoad, so the adapter, list and button fields stay null until
 * that method has run.
 */
public class MessageBoardDetailReplyFragment extends BasePageTitleLazyFragment {

    /**
     * Intent extra keys sent to the editor. EXTRA_REPLY_ID must come back in the editor's result,
     * because onEditReplyResult reads the reply to update from there.
     */
    private static final String EXTRA_POSITIONS = "positions";
    private static final String EXTRA_REPLY_ID = "replyId";

    /**
     * onActivityResult uses these request codes to tell a new reply from an edit; any other code
     * is passed to the superclass.
     */
    private static final int REQUEST_CODE_EDITOR_REPLY = 2;
    private static final int REQUEST_CODE_EDITOR_EDIT_REPLY = 3;

    /**
     * Fixed at construction and sent with the list, reply and edit requests.
     */
    private final int m_messageId;
    /**
     * Read in onLazyLoad, with 0 when no value is stored. It is compared with each reply's UserId
     * to decide whether edit and delete are offered, and it is sent as userId with every upload.
     */
    private int myUserId;

    public MessageBoardDetailReplyFragment(String title, int id) {
        super(title);
        this.m_messageId = id;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_user_detail_message_board_detail_reply_fragment, container, false);
    }

    /**
     * Assigned only in onLazyLoad. loadMessageBoardReplyList uses mReplyAdapter without a null
     * check, so it must not run before that; onDestroyView does check for null.
     */
    private ReplyAdapter mReplyAdapter;
    private TextView mReplyEmpty;
    private PullToRefreshListView mReplyListView;
    private ImageButton mGotoTopButton;

    @Override
    public void onLazyLoad() {
        this.myUserId = SharedPreferencesUtils.getInstance(requireContext()).getParam("LOGIN_USER_ID", 0);
        // Needs the layout inflated by onCreateView; requireNonNull throws here at once instead of
        // failing later at the first findViewById.
        View view = Objects.requireNonNull(getView());
        mReplyAdapter = new ReplyAdapter(getContext());
        mReplyAdapter.setOnReplyClickListener((adapter, v, position, object) -> {
            // The tapped row is disabled for 1000 ms, so a quick double tap cannot open two menus.
            v.setEnabled(false);
            v.postDelayed(() -> v.setEnabled(true), 1000);
            // Deleted replies get no menu at all.
            if (object.getBooleanValue("IsDel")) {
                return;
            }
            List<DialogUtils.Menu> menus = new ArrayList<>();
            // Edit (id 3) and delete (id 4) appear only on the user's own replies. Every user gets
            // cancel (id 0), which matches no branch in onMenuClicked and so does nothing beyond
            // closing the menu.
            if (object.getIntValue("UserId") == myUserId) {
                menus.add(new DialogUtils.Menu(3, "编辑"));
                menus.add(new DialogUtils.Menu(4, "删除", R.color.red));
            }
            menus.add(new DialogUtils.Menu(0, "取消"));
            // Every entry gets 15 dp of bottom spacing, converted to pixels for the current screen
            // density.
            for (DialogUtils.Menu menu : menus) {
                menu.bottom = DisplayUtil.dip2px(requireContext(), 15f);
            }
            DialogUtils.showPopupMenuFromBottom(requireActivity(), menus, new DialogUtils.BottomPopupMenuEvent() {
                @Override
                public void onMenuClicked(int which, DialogUtils.Menu menu) {
                    if (menu.id == 3) {
                        startEditReplyForResult(position, object);
                    } else if (menu.id == 4) {
                        // Deletion needs a second confirmation that names the reply's GlobalNo;
                        // doDeleteReply runs only when that dialog is submitted.
                        DialogUtils.showCustomButtonDialog(requireContext(),
                                "提示", String.format("是否要删除(第%d条)？", object.getIntValue("GlobalNo")), "删除", new DialogUtils.DefaultOnDialogListener<Void>() {
                                    @Override
                                    public void onDialogSubmit(Void data) {
                                        doDeleteReply(adapter, object);
                                    }
                                });
                    }
                }
            });
        });

        mReplyEmpty = view.findViewById(R.id.tv_user_detail_message_board_detail_reply_empty);

        mReplyListView = view.findViewById(R.id.lv_user_detail_message_board_detail_reply_list);
        // Mode BOTH enables both pull down and pull up. The empty view shows the loading, error or
        // empty text that loadMessageBoardReplyList sets.
        mReplyListView.setMode(PullToRefreshBase.Mode.BOTH);
        mReplyListView.setEmptyView(mReplyEmpty);
        mReplyListView.setAdapter(mReplyAdapter);
        mReplyListView.getRefreshableView().setSmoothScrollbarEnabled(true);

        mReplyListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.setRefreshing();
                // pullType 1 anchors on the first loaded reply, and its results are inserted at
                // the top of the list.
                loadMessageBoardReplyList(1, 0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.setRefreshing();
                // pullType -1 anchors on the last loaded reply, and its results are appended.
                loadMessageBoardReplyList(-1, 0);
            }
        });

        // Reaching the last row loads more in the same way as a pull up, without the user having
        // to drag.
        mReplyListView.setOnLastItemVisibleListener(() -> {
            mReplyListView.setRefreshing(false);
            loadMessageBoardReplyList(-1, 0);
        });

        mReplyListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The go-to-top button shows once the first visible position is past 1. For
                // example, it is hidden at positions 0 and 1 and shown at 2.
                if (firstVisibleItem > 1) {
                    mGotoTopButton.setVisibility(View.VISIBLE);
                } else {
                    mGotoTopButton.setVisibility(View.GONE);
                }
            }
        });

        mGotoTopButton = view.findViewById(R.id.btn_user_detail_message_board_detail_reply_goto_top);
        // Hidden until the list scrolls. Tapping it jumps straight to position 0 through
        // setSelection, without a smooth scroll.
        mGotoTopButton.setVisibility(View.GONE);
        mGotoTopButton.setOnClickListener(v -> mReplyListView.setSelection(0));

        ImageButton mAddReplyButton = view.findViewById(R.id.btn_user_detail_message_board_detail_reply_add);
        mAddReplyButton.setOnClickListener(v -> startReplyForResult());

        // First load: the adapter is still empty, so the anchor stays 0, and pullType 0 fills the
        // list with the returned page.
        loadMessageBoardReplyList(0, 0);
    }

    /**
     * Renders each reply JSONObject from the server. Items with IsDel true use a compact deleted
     * layout; the others show time, HTML content, a system notice and an attachment grid. A tap on
     * a row, or on blank space in its grid, goes to onReplyClickListener with the row's current
     * position. Audio attachments from every row share one player.
     */
    private static class ReplyAdapter extends com.cms.peixun.adapter.BaseAdapter<JSONObject, ReplyAdapter.Holder> {

        /**
         * View type ids given to ListView must lie in 0 to REPLY_VIEW_COUNT-1. The count is
         * therefore derived as the last id plus one, and a new type must keep that relation.
         */
        private static final int REPLY_VIEW_Normal = 0;
        private static final int REPLY_VIEW_Deleted = 1;
        private static final int REPLY_VIEW_COUNT = REPLY_VIEW_Deleted + 1;

        private final TextForTextToImage face_parser;
        private final HashMap<String, JSONObject> otherReplies = new HashMap<>();
        /**
         * Created on the first audio tap and kept for the adapter's lifetime. Outside code stops
         * it only through stopPlayer.
         */
        private AsyncMediaPlayer player;
        private final String httpBase;
        /**
         * Used by every image and video thumbnail: a placeholder while loading, for an empty URL
         * and on failure, memory and disk caching, and corners rounded with radius 20.
         */
        private final DisplayImageOptions imageOptions;
        private OnReplyClickListener onReplyClickListener;

        public ReplyAdapter(Context context) {
            super(context);
            httpBase = Constants.getHttpBase(context);
            face_parser = new TextForTextToImage(context);
            imageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.tag_no_result)
                    .showImageForEmptyUri(R.mipmap.tag_no_result)
                    .showImageOnFail(R.mipmap.tag_no_result).cacheInMemory(true)
                    .cacheOnDisk(true)
                    .displayer(new RoundedBitmapDisplayer(20))
                    .build();
        }

        @Override
        public void clear() {
            super.clear();
            otherReplies.clear();
        }

        /**
         * Overwrites in place every item whose ReplyId matches, so the positions and order of the
         * rows stay the same; no match means no change. It does not notify the list, so the caller
         * must call notifyDataSetChanged.
         */
        public void replaceReply(JSONObject reply) {
            for (int i = 0; i < mList.size(); i++) {
                if (mList.get(i).getIntValue("ReplyId") == reply.getIntValue("ReplyId")) {
                    mList.set(i, reply);
                }
            }
        }

        /**
         * The adapter is handed to the listener so the handler can refresh the list after it
         * changes the reply object, as doDeleteReply does.
         */
        public interface OnReplyClickListener {
            void onReplyClick(BaseAdapter adapter, View view, int position, JSONObject object);
        }

        public void setOnReplyClickListener(OnReplyClickListener onReplyClickListener) {
            this.onReplyClickListener = onReplyClickListener;
        }

        @Override
        protected View getView(int position) {
            // Picks the layout from the item's IsDel flag and binds the Holder to that view type,
            // so each holder's fields match the layout it was built from.
            int viewType = getItemViewType(position);
            View view = mInflater.inflate(viewType == REPLY_VIEW_Normal ? R.layout.activity_user_detail_message_board_detail_reply_fragment_item : R.layout.activity_user_detail_message_board_detail_reply_fragment_item_deleted, null);
            view.setTag(new Holder(view, viewType));
            return view;
        }

        @Override
        public int getViewTypeCount() {
            return REPLY_VIEW_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            // A missing or false IsDel counts as a normal reply. doDeleteReply sets it to true
            // locally, which moves the row to the deleted layout on the next refresh.
            JSONObject object = getItem(position);
            return object.getBooleanValue("IsDel") ? REPLY_VIEW_Deleted : REPLY_VIEW_Normal;
        }

        @Override
        protected void fillView(Holder holder, JSONObject object, int position) {
            holder.fillView(object, position);
        }

        /**
         * Holds the widgets of one row. Deleted rows leave tv_time, tv_system_notice, tv_content
         * and the grid null, so fillView may touch those only for the normal type.
         */
        public class Holder {
            private final int view_type;

            private CircularImage2 iv_avatar;
            private TextView tv_username;
            private ImageView iv_is_phone;
            private TextView tv_floor_number;
            private TextView tv_deleted_tip;
            private TextView tv_time;
            private TextView tv_system_notice;
            private EmojiconTextView tv_content;

            private NoScrollGridView gv_container_attachments;

            public Holder(View view, int viewType) {
                view_type = viewType;

                // The listener reads the position field when the click happens, not a value
                // captured here, so it follows whichever item fillView last bound to this row.
                view.setOnClickListener(v -> {
                    if (onReplyClickListener != null) {
                        JSONObject object = getItem(position);
                        onReplyClickListener.onReplyClick(ReplyAdapter.this, v, position, object);
                    }
                });

                if (viewType == REPLY_VIEW_Deleted) {
                    iv_avatar = view.findViewById(R.id.iv_user_detail_message_board_detail_reply_fragment_item_deleted_avatar);
                    tv_username = view.findViewById(R.id.tv_user_detail_message_board_detail_reply_fragment_item_deleted_username);
                    iv_is_phone = view.findViewById(R.id.iv_user_detail_message_board_detail_reply_fragment_item_deleted_is_phone);
                    tv_floor_number = view.findViewById(R.id.tv_user_detail_message_board_detail_reply_fragment_item_deleted_floor_number);
                    tv_deleted_tip = view.findViewById(R.id.tv_user_detail_message_board_detail_reply_fragment_item_deleted_tip);
                } else if (viewType == REPLY_VIEW_Normal) {
                    iv_avatar = view.findViewById(R.id.iv_user_detail_message_board_detail_reply_fragment_item_avatar);
                    tv_username = view.findViewById(R.id.tv_user_detail_message_board_detail_reply_fragment_item_username);
                    iv_is_phone = view.findViewById(R.id.iv_user_detail_message_board_detail_reply_fragment_item_is_phone);
                    tv_floor_number = view.findViewById(R.id.tv_user_detail_message_board_detail_reply_fragment_item_floor_number);
                    tv_time = view.findViewById(R.id.tv_user_detail_message_board_detail_reply_fragment_item_time);
                    tv_system_notice = view.findViewById(R.id.tv_user_detail_message_board_detail_reply_fragment_item_system_notice);
                    // Hidden by default; fillView shows it only when SysContent is non-empty.
                    tv_system_notice.setVisibility(View.GONE);
                    tv_content = view.findViewById(R.id.tv_user_detail_message_board_detail_reply_fragment_item_content);

                    gv_container_attachments = view.findViewById(R.id.gv_user_detail_message_board_detail_reply_fragment_item_attachments);
                    // Each normal row owns its own attachment adapter, with the icon size taken in
                    // pixels from the space_90 dimension. fillView empties and refills this
                    // adapter on every bind.
                    gv_container_attachments.setAdapter(new ReplyAttachmentAdapter(mContext, DisplayUtil.read_dip2px(mContext, R.dimen.space_90)));
                    gv_container_attachments.setOnItemClickListener((parent, v, vPosition, vId) -> onAttachmentItemClickListener(parent, v, vPosition));

                    gv_container_attachments.setVisibility(View.GONE);

                    // Touches on the empty area of the grid count as a click on the reply itself
                    gv_container_attachments.setOnTouchBlankPositionListener(() -> {
                        if (onReplyClickListener != null) {
                            JSONObject object = getItem(position);
                            onReplyClickListener.onReplyClick(ReplyAdapter.this, view, position, object);
                        }
                        return true;
                    });
                }
            }

            /**
             * The position last set by fillView; both click listeners of this row read it.
             */
            private int position;

            public void fillView(JSONObject object, int position) {
                this.position = position;
                loadUserImageHeader(object.getString("Avatar"), iv_avatar, object.getIntValue("Sex"));

                tv_username.setText(object.getString("UserName"));
                tv_floor_number.setText(String.format("第%d条", object.getIntValue("GlobalNo")));
                // A Client value of 1 hides the phone icon. Any other value, including a missing
                // one read as 0, shows the icon.
                iv_is_phone.setVisibility(object.getIntValue("Client") == 1 ? View.GONE : View.VISIBLE);

                if (view_type == REPLY_VIEW_Deleted) {
                    tv_deleted_tip.setVisibility(View.VISIBLE);
                } else if (view_type == REPLY_VIEW_Normal) {
                    tv_time.setText(object.getString("ReplyTime"));
                    // Visibility is set in both branches, so a row always reflects the item it
                    // currently holds. The stored HTML is parsed first and then passed through
                    // face_parser before it is displayed.
                    if (TextUtils.isEmpty(object.getString("ReplyContent"))) {
                        tv_content.setVisibility(View.GONE);
                    } else {
                        tv_content.setVisibility(View.VISIBLE);
                        Spanned spanned = Html.fromHtml(object.getString("ReplyContent"));
                        tv_content.setText(face_parser.replace(spanned));
                    }

                    if (TextUtils.isEmpty(object.getString("SysContent"))) {
                        tv_system_notice.setVisibility(View.GONE);
                    } else {
                        tv_system_notice.setVisibility(View.VISIBLE);
                        tv_system_notice.setText(object.getString("SysContent"));
                    }

                    JSONArray attachments = object.getJSONArray("Attachments");
                    ReplyAttachmentAdapter adapter = (ReplyAttachmentAdapter) gv_container_attachments.getAdapter();
                    // The grid adapter is emptied before it is refilled, so no attachment of a
                    // previously bound reply can remain. A null or empty Attachments array leaves
                    // the grid hidden.
                    adapter.clear();
                    gv_container_attachments.setVisibility(attachments == null || attachments.size() <= 0 ? View.GONE : View.VISIBLE);

                    for (int i = 0; attachments != null && i < attachments.size(); i++) {
                        adapter.add(attachments.getJSONObject(i));
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }

        /**
         * Dispatches a grid tap on the attachment type found from its Ext. Audio toggles playback,
         * images open the gallery activity, video opens the player, and any other type is opened
         * through FileUtils by id.
         */
        private void onAttachmentItemClickListener(AdapterView<?> parent, View view, int position) {
            ReplyAttachmentAdapter adapter = (ReplyAttachmentAdapter) parent.getAdapter();
            JSONObject object = adapter.getItem(position);

            switch (Util.getAttachmentType(object.getString("Ext"))) {
                case "audio": {
                    // The tapped cell's Holder supplies the size label and the icon that playback
                    // will update.
                    ReplyAttachmentAdapter.Holder tag = (ReplyAttachmentAdapter.Holder) view.getTag();
                    play(object, tag.tv_size, tag.iv_icon);
                }
                break;
                case "image": {
                    // Collects every image attachment of this reply, in grid order, into one URL
                    // list. pic_position records the grid index of the tapped attachment.
                    ArrayList<String> pic_list = new ArrayList<>();
                    int pic_position = 0;
                    for (int j = 0; j < adapter.getCount(); j++) {
                        JSONObject o = adapter.getItem(j);
                        if (Util.getAttachmentType(o.getString("Ext")).equals("image")) {
                            // The image URL is httpBase, Path, id and Ext joined with no
                            // separator, the same form the grid uses to show the thumbnail.
                            pic_list.add(String.format("%s%s%s%s", httpBase, o.getString("Path"), o.getString("id"), o.getString("Ext")));
                            if (object.getIntValue("AttachmentId") == o.getIntValue("AttachmentId")) {
                                pic_position = j;
                            }
                        }
                    }

                    // If no image matched, the gallery is not opened.
                    if (pic_list.size() == 0) {
                        break;
                    }

                    Intent intent = new Intent(mContext, MySpaceImageDetailActivity.class);
                    intent.putExtra("pic_position", pic_position);
                    intent.putExtra("pic_list", pic_list);
                    mContext.startActivity(intent);
                }
                break;
                case "video": {
                    // Video plays from the same joined URL form that images use, while its grid
                    // thumbnail comes from downloadpic.
                    String path = String.format("%s%s%s%s", httpBase, object.getString("Path"), object.getString("id"), object.getString("Ext"));
                    Intent intent = new Intent(mContext, PlayVideoActivity.class);
                    intent.putExtra("VIDEO_PATH", path);
                    mContext.startActivity(intent);
                }
                break;
                default: {
                    FileUtils.openAttachment(mContext, object.getString("id"));
                }
                break;
            }
        }

        /**
         * Toggles or switches audio. A playing player is stopped first, and the row of the last
         * command is reset to its duration and to the first animation frame. When that last
         * command had this same AttachmentId, the tap ends there; otherwise this attachment
         * starts. Example: with attachment 7 playing, tapping 7 stops it and returns, while
         * tapping 9 stops 7, resets its views and plays 9.
         */
        private void play(JSONObject attachment, TextView tv_size, ImageView iv_icon) {
            boolean isStop = false;
            if (player != null) {
                AsyncMediaPlayer.Command command = player.getLastCommand();
                if (command != null) {
                    // Tapping the attachment that is currently playing only stops it
                    if (player.isPlaying()) {
                        player.stop();
                        // isStop is true only when something was playing and it was this same
                        // attachment.
                        isStop = command.id == attachment.getIntValue("AttachmentId");
                    }

                    // The previous row's views are reset even when nothing is playing, so an old
                    // animation cannot keep running.
                    if (command.args != null) {
                        JSONObject object = (JSONObject) command.args.get(0);
                        ((TextView) command.args.get(1)).setText(Util.calHMS2(false, object.getIntValue("Size")));
                        ImageView imageView = (ImageView) command.args.get(2);
                        if (imageView.getDrawable() != null && imageView.getDrawable() instanceof AnimationDrawable) {
                            ((AnimationDrawable) imageView.getDrawable()).stop();
                            ((AnimationDrawable) imageView.getDrawable()).selectDrawable(0);
                        }
                    }
                    if (isStop) {
                        return;
                    }
                }
            } else {
                // The first audio tap creates the player and its listener. The listener casts
                // command.args by index, so args must always be built as attachment, size
                // TextView, icon ImageView, as done below.
                player = new AsyncMediaPlayer("ReplyAdapter");
                player.setOnPlayerListener(new AsyncMediaPlayer.OnPlayerListener() {
                    // Progress arrives in milliseconds and is passed to calHMS2 as whole seconds;
                    // for example, 65400 ms becomes 65. The icon animation is restarted from frame
                    // 0 if it is not already running.
                    @Override
                    public void onPlayProgress(AsyncMediaPlayer.Command command, int milliSecond, int maxProgress) {
                        ((TextView) command.args.get(1)).setText(Util.calHMS2(false, milliSecond / 1000));
                        ImageView imageView = (ImageView) command.args.get(2);
                        if (imageView.getDrawable() != null && imageView.getDrawable() instanceof AnimationDrawable) {
                            AnimationDrawable ad = (AnimationDrawable) imageView.getDrawable();
                            if (!ad.isRunning()) {
                                ad.selectDrawable(0);
                                ad.start();
                            }
                        }
                    }

                    // Stop, completion and error all restore the label to the attachment's Size,
                    // the value the grid shows before playback, and rewind the animation to frame
                    // 0.
                    @Override
                    public void onPlayStop(AsyncMediaPlayer.Command command) {
                        JSONObject object = (JSONObject) command.args.get(0);
                        ((TextView) command.args.get(1)).setText(Util.calHMS2(false, object.getIntValue("Size")));
                        ImageView imageView = (ImageView) command.args.get(2);
                        if (imageView.getDrawable() != null && imageView.getDrawable() instanceof AnimationDrawable) {
                            ((AnimationDrawable) imageView.getDrawable()).stop();
                            ((AnimationDrawable) imageView.getDrawable()).selectDrawable(0);
                        }
                    }

                    // Once the audio is prepared, the icon animation starts from frame 0.
                    @Override
                    public void onPlayPrepared(AsyncMediaPlayer.Command command) {
                        ImageView imageView = (ImageView) command.args.get(2);
                        if (imageView.getDrawable() != null && imageView.getDrawable() instanceof AnimationDrawable) {
                            ((AnimationDrawable) imageView.getDrawable()).selectDrawable(0);
                            ((AnimationDrawable) imageView.getDrawable()).start();
                        }
                    }

                    @Override
                    public void onPlayCompletion(AsyncMediaPlayer.Command command) {
                        JSONObject object = (JSONObject) command.args.get(0);
                        ((TextView) command.args.get(1)).setText(Util.calHMS2(false, object.getIntValue("Size")));
                        ImageView imageView = (ImageView) command.args.get(2);
                        if (imageView.getDrawable() != null && imageView.getDrawable() instanceof AnimationDrawable) {
                            ((AnimationDrawable) imageView.getDrawable()).stop();
                            ((AnimationDrawable) imageView.getDrawable()).selectDrawable(0);
                        }
                    }

                    @Override
                    public void onPlayError(AsyncMediaPlayer.Command command) {
                        JSONObject object = (JSONObject) command.args.get(0);
                        ((TextView) command.args.get(1)).setText(Util.calHMS2(false, object.getIntValue("Size")));
                        ImageView imageView = (ImageView) command.args.get(2);
                        if (imageView.getDrawable() != null && imageView.getDrawable() instanceof AnimationDrawable) {
                            ((AnimationDrawable) imageView.getDrawable()).stop();
                            ((AnimationDrawable) imageView.getDrawable()).selectDrawable(0);
                        }
                    }
                });
            }
            // Audio streams from the DownloadFile endpoint by attachment id, unlike images, which
            // are fetched by Path.
            String url = String.format("%s/Attachment/DownloadFile/%s", httpBase, attachment.getString("id"));
            ArrayList<Object> args = new ArrayList<>();
            args.add(attachment);
            args.add(tv_size);
            args.add(iv_icon);
            // The AttachmentId becomes the command id that the next tap compares against, and args
            // are in the order the listener expects.
            player.play(mContext, url, false, AudioManager.STREAM_MUSIC, attachment.getIntValue("AttachmentId"), args);
        }

        /**
         * Stops playback if a player was ever created; onDestroyView calls it.
         */
        private void stopPlayer() {
            if (player != null) {
                player.stop();
            }
        }

        /**
         * Feeds the attachment grid of one reply. As an inner class, its holders can reach
         * httpBase and imageOptions of the enclosing ReplyAdapter.
         */
        private class ReplyAttachmentAdapter extends com.cms.peixun.adapter.BaseAdapter<JSONObject, ReplyAttachmentAdapter.Holder> {

            /**
             * The icon edge in pixels, applied as both the minimum and the maximum size of the
             * icon and of the video overlay.
             */
            private final int m_iconSize;

            public ReplyAttachmentAdapter(Context context, int iconSize) {
                super(context);
                m_iconSize = iconSize;
            }

            @Override
            protected View getView(int viewType) {
                View view = mInflater.inflate(R.layout.activity_user_detail_message_board_detail_reply_fragment_item_attachment_item, null);
                view.setTag(new Holder(view));
                return view;
            }

            @Override
            protected void fillView(Holder holder, JSONObject object, int position) {
                holder.fillView(object);
            }

            public class Holder {
                private final ImageView iv_icon;
                private final ImageView iv_video_play;
                private final TextView tv_size;
                private final TextView tv_name;

                public Holder(View view) {
                    iv_icon = view.findViewById(R.id.iv_user_detail_message_board_detail_reply_fragment_item_attachment_item_icon);
                    iv_icon.setMaxHeight(m_iconSize);
                    iv_icon.setMaxWidth(m_iconSize);
                    iv_icon.setMinimumHeight(m_iconSize);
                    iv_icon.setMinimumWidth(m_iconSize);

                    iv_video_play = view.findViewById(R.id.iv_user_detail_message_board_detail_reply_fragment_item_attachment_item_video_play);
                    iv_video_play.setMaxHeight(m_iconSize);
                    iv_video_play.setMaxWidth(m_iconSize);
                    iv_video_play.setMinimumHeight(m_iconSize);
                    iv_video_play.setMinimumWidth(m_iconSize);

                    tv_size = view.findViewById(R.id.tv_user_detail_message_board_detail_reply_fragment_item_attachment_item_size);
                    tv_name = view.findViewById(R.id.tv_user_detail_message_board_detail_reply_fragment_item_attachment_item_name);
                }

                /**
                 * Chooses the icon and the size label by attachment type. Audio and video show
                 * Size as a duration through calHMS2; images and other files show it as a file
                 * size through formatFileSize.
                 */
                public void fillView(JSONObject object) {
                    switch (Util.getAttachmentType(object.getString("Ext"))) {
                        case "audio": {
                            // Audio uses a fixed drawable, which the player callbacks animate only
                            // when it is an AnimationDrawable.
                            iv_icon.setImageResource(R.drawable.attachment_audio_playing);
                            iv_video_play.setVisibility(View.GONE);
                            tv_size.setText(Util.calHMS2(false, object.getIntValue("Size")));
                        }
                        break;
                        case "image": {
                            String url = String.format("%s%s%s%s", httpBase, object.getString("Path"), object.getString("id"), object.getString("Ext"));
                            ImageLoader.getInstance().displayImage(url, iv_icon, imageOptions);
                            iv_video_play.setVisibility(View.GONE);
                            tv_size.setText(Util.formatFileSize(object.getDoubleValue("Size")));
                        }
                        break;
                        case "video": {
                            // Video cells load a picture by id from downloadpic and show the play
                            // overlay, which every other type hides.
                            String url = String.format("%s/attachment/downloadpic/%s", httpBase, object.getString("id"));
                            ImageLoader.getInstance().displayImage(url, iv_icon, imageOptions);

                            iv_video_play.setVisibility(View.VISIBLE);
                            tv_size.setText(Util.calHMS2(false, object.getIntValue("Size")));
                        }
                        break;
                        default: {
                            // Other files get an icon chosen from Ext by Util.setAttImage.
                            Util.setAttImage(iv_icon, object.getString("Ext"));
                            iv_video_play.setVisibility(View.GONE);
                            tv_size.setText(Util.formatFileSize(object.getDoubleValue("Size")));
                        }
                        break;
                    }

                    tv_name.setText(object.getString("Name"));
                }
            }
        }
    }

    /**
     * Stops audio before the views go away, because the player callbacks hold row views and write
     * to them.
     */
    @Override
    public void onDestroyView() {
        if (mReplyAdapter != null) {
            mReplyAdapter.stopPlayer();
        }
        super.onDestroyView();
    }

    // Uploads the attachments one after another; attachments that already exist on the server are reused as they are
    private void doUploadAttachment(
            ArrayList<BaseReplyEditorActivity.Attachment> attachments,
            OnAllAttachmentUploadComplete onComplete) {
        // A null or empty list goes straight to onComplete. Otherwise each call handles only the
        // head element and removes it from the caller's list before recursing, so the list is used
        // up as the chain runs. Example: for [kept A, new B], A is added as it is, B is uploaded,
        // and then onComplete runs with both, in that order.
        if (attachments != null && attachments.size() > 0) {
            HashMap<String, String> args = new HashMap<>();
            // Form fields sent with each upload: modelId 2 and the current userId.
            args.put("modelId", String.valueOf(2));
            args.put("userId", myUserId + "");
            BaseReplyEditorActivity.Attachment rest = attachments.get(0);
            // A positive att_att_id marks an attachment that is already on the server, as set in
            // startEditReplyForResult. It is described in a JSON object without any upload, and
            // that object's id is the AttachmentId, which onComplete later reads as id.
            if (rest.att_att_id > 0) {
                attachments.remove(rest);
                JSONObject object = new JSONObject();
                object.put("id", rest.att_att_id);
                object.put("FileId", rest.att_id);
                object.put("FilePath", rest.att_path);
                object.put("FileName", rest.att_name);
                object.put("FileExt", rest.att_ext);
                object.put("size", rest.att_size);
                onComplete.uploadedAttachments.add(object);
                doUploadAttachment(attachments, onComplete);
            } else {
                // Uploads the file at att_path. The chain continues only from onSuccess, so the
                // next file starts after this one has finished and the order is kept.
                new NetManager(requireContext()).uploadFile("/Attachment/UploadFile", args, new File(rest.att_path), new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        attachments.remove(rest);
                        JSONObject object = JSON.parseObject(response.body());
                        JSONArray array = object.getJSONArray("Data");
                        // Only the first entry of the response's Data array is kept, and its id
                        // ends up in the attach list.
                        onComplete.uploadedAttachments.add(array.getJSONObject(0));
                        doUploadAttachment(attachments, onComplete);
                    }
                });
            }
        } else {
            // Every attachment has been handled, and uploadedAttachments is ready for the final
            // post.
            onComplete.onComplete();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_EDITOR_REPLY) {
            onReplyResult(resultCode, data);
        } else if (requestCode == REQUEST_CODE_EDITOR_EDIT_REPLY) {
            onEditReplyResult(resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Opens an empty editor for a new reply. Its result comes back to onReplyResult through
     * REQUEST_CODE_EDITOR_REPLY.
     */
    private void startReplyForResult() {
        Intent intent = new Intent();
        intent.setClass(requireContext(), BaseReplyEditorActivity.class);
        intent.putExtra("title", "回复");
        intent.putExtra("content_allow_empty", false);
        startActivityForResult(intent, REQUEST_CODE_EDITOR_REPLY);
    }

    /**
     * Carries state across the asynchronous upload chain. args holds the form fields of the final
     * post, and uploadedAttachments collects one JSON object per attachment in upload order.
     * onComplete can run more than once, for example from a retry dialog, and each run reuses both
     * as they are.
     */
    private static abstract class OnAllAttachmentUploadComplete {
        HashMap<String, String> args = new HashMap<>();
        JSONArray uploadedAttachments = new JSONArray();

        abstract void onComplete();
    }

    /**
     * Handles a new reply: it fills the form fields, uploads the attachments and then posts the
     * reply. Only RESULT_OK goes on; a cancelled editor does nothing.
     */
    private void onReplyResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) return;
        String content = data.getStringExtra("content");
        ArrayList<BaseReplyEditorActivity.Attachment> attachments = data.getParcelableArrayListExtra("attachments");
        OnAllAttachmentUploadComplete onComplete = new OnAllAttachmentUploadComplete() {
            @Override
            void onComplete() {
                // The reply is posted to the message's Reply endpoint with attach as
                // comma-separated ids, so ids 15 and 16 become 15,16; with no attachments the
                // value is empty.
                String url = String.format("/bug/Reply/%d", m_messageId);
                ArrayList<String> a = new ArrayList<>();
                for (int i = 0; i < uploadedAttachments.size(); i++) {
                    a.add(uploadedAttachments.getJSONObject(i).getString("id"));
                }
                args.put("attach", TextUtils.join(",", a));
                new NetManager(requireContext()).post("onEditReplyResult", url, args, new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject object = JSON.parseObject(response.body());
                        int result = object.getInteger("Result");
                        // Any non-zero Result counts as a failure. A toast appears along with a
                        // dialog whose retry sends the post again with the files already uploaded,
                        // without uploading them again.
                        if (result != 0) {
                            DialogUtils.showCustomButtonDialog(requireContext(), "错误", "回复失败, 是否重试?", "重试", new DialogUtils.DefaultOnDialogListener<Void>() {
                                @Override
                                public void onDialogSubmit(Void data) {
                                    onComplete();
                                }
                            });
                            Toast.makeText(requireContext(), "回复失败", Toast.LENGTH_SHORT).show();
                        } else {
                            // On success the list is reloaded with pullType 1, as a pull down
                            // would, to pick up the new reply.
                            loadMessageBoardReplyList(1, 0);
                        }
                    }
                });
            }
        };
        // The same text goes into both replyText and replyHtml, and SMS reminders are turned off.
        onComplete.args.put("replyText", content);
        onComplete.args.put("replyHtml", content);
        onComplete.args.put("smsRemindReplyer", "false");
        onComplete.args.put("smsRemindUserIds", "");
        doUploadAttachment(attachments, onComplete);
    }

    /**
     * Opens the editor on an existing reply. Its attachments become editor attachments that keep
     * their AttachmentId in att_att_id, which later lets doUploadAttachment skip them. The reply's
     * id travels in EXTRA_REPLY_ID so the result can name the reply to update.
     */
    final void startEditReplyForResult(final int position, final JSONObject object) {
        JSONArray json = object.getJSONArray("Attachments");
        ArrayList<BaseReplyEditorActivity.Attachment> attachments = new ArrayList<>();
        for (int i = 0; json != null && i < json.size(); i++) {
            BaseReplyEditorActivity.Attachment attachment = new BaseReplyEditorActivity.Attachment();
            attachment.att_name = json.getJSONObject(i).getString("Name");
            attachment.att_path = json.getJSONObject(i).getString("Path");
            attachment.att_ext = json.getJSONObject(i).getString("Ext");
            attachment.att_size = json.getJSONObject(i).getIntValue("Size");
            attachment.att_id = json.getJSONObject(i).getString("id");
            attachment.att_att_id = json.getJSONObject(i).getIntValue("AttachmentId");
            attachments.add(attachment);
        }

        Intent intent = new Intent();
        intent.setClass(requireContext(), BaseReplyEditorActivity.class);
        intent.putExtra("title", "编辑回复");
        // The editor starts with the stored ReplyContent, which is the HTML string the row
        // renders.
        intent.putExtra("content", object.getString("ReplyContent"));
        intent.putExtra("content_allow_empty", false);
        intent.putExtra(MessageBoardDetailReplyFragment.EXTRA_POSITIONS, position);
        intent.putExtra(MessageBoardDetailReplyFragment.EXTRA_REPLY_ID, object.getIntValue("ReplyId"));
        intent.putParcelableArrayListExtra("attachments", attachments);
        startActivityForResult(intent, REQUEST_CODE_EDITOR_EDIT_REPLY);
    }

    /**
     * Handles an edited reply in the same way as a new one, but posts newReply and replyId to the
     * ReplyEdit endpoint.
     */
    private void onEditReplyResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) return;
        int replyId = data.getIntExtra(MessageBoardDetailReplyFragment.EXTRA_REPLY_ID, 0);
        // The result must carry the reply id. A missing or non-positive id ends handling before
        // anything is uploaded.
        if (replyId <= 0) return;
        String content = data.getStringExtra("content");
        ArrayList<BaseReplyEditorActivity.Attachment> attachments = data.getParcelableArrayListExtra("attachments");
        OnAllAttachmentUploadComplete onComplete = new OnAllAttachmentUploadComplete() {
            @Override
            void onComplete() {
                String url = String.format("/bug/ReplyEdit/%d", m_messageId);
                ArrayList<String> a = new ArrayList<>();
                for (int i = 0; i < uploadedAttachments.size(); i++) {
                    a.add(uploadedAttachments.getJSONObject(i).getString("id"));
                }
                args.put("attach", TextUtils.join(",", a));
                new NetManager(requireContext()).post("onEditReplyResult", url, args, new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject object = JSON.parseObject(response.body());
                        int result = object.getInteger("Result");
                        if (result != 0) {
                            DialogUtils.showCustomButtonDialog(requireContext(), "错误", "回复编辑失败, 是否重试?", "重试", new DialogUtils.DefaultOnDialogListener<Void>() {
                                @Override
                                public void onDialogSubmit(Void data) {
                                    onComplete();
                                }
                            });
                            Toast.makeText(requireContext(), "回复编辑失败", Toast.LENGTH_SHORT).show();
                        } else {
                            // Success reloads only this reply: a positive replyId makes
                            // loadMessageBoardReplyList replace the matching row in place instead
                            // of paging.
                            loadMessageBoardReplyList(0, replyId);
                        }
                    }
                });
            }
        };
        // The edited text goes into both newReply and replyHtml.
        onComplete.args.put("newReply", content);
        onComplete.args.put("replyHtml", content);
        onComplete.args.put("replyId", replyId + "");
        doUploadAttachment(attachments, onComplete);
    }

    /**
     * Deletes a reply on the server, sending its BaseId as replyId. On success the reply is only
     * marked IsDel locally and the list is refreshed, which swaps the row to the deleted layout
     * without a reload. On error a toast names the reply's GlobalNo.
     */
    final void doDeleteReply(BaseAdapter adapter, JSONObject reply) {
        HashMap<String, String> args = new HashMap<>();
        args.put("replyId", reply.getString("BaseId"));
        new NetManager(requireContext()).post("doDeleteReply", "/bug/ReplyDelete", args, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                Toast.makeText(requireContext(), String.format("删除(第%d条)失败", reply.getIntValue("GlobalNo")), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Response<String> response) {
                reply.put("IsDel", true);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Fetches a page of replies or a single reply. pullType 0 replaces the list, 1 inserts the
     * results at the top and -1 appends them. A positive replyId means a single-reply refresh:
     * returned items replace matching rows and nothing else changes.
     */
    private void loadMessageBoardReplyList(final int pullType, int replyId) {
        HashMap<String, String> args = new HashMap<>();

        boolean isSignalReply = replyId > 0;
        if (!isSignalReply && mReplyAdapter.getCount() > 0) {
            // Paging anchor: the first item's ReplyId for pullType 1 and the last item's
            // otherwise; an empty list keeps 0. Example: with ReplyIds 50, 49 and 48 loaded, a
            // pull down sends 50 and a pull up sends 48.
            replyId = mReplyAdapter.getItem(pullType == 1 ? 0 : mReplyAdapter.getCount() - 1).getIntValue("ReplyId");
        }

        args.put("id", String.valueOf(m_messageId));
        args.put("replyId", String.valueOf(replyId));
        args.put("pullType", String.valueOf(pullType));
        // type and lookId are always sent as 0.
        args.put("type", String.valueOf(0));
        args.put("lookId", String.valueOf(0));

        new NetManager(getContext()).post("loadMessageBoardReplyList", "/bug/ReplyListNew/", args, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                // The empty view text follows the request: loading on start, error on failure and
                // empty on success. That view is shown only while the adapter has no items.
                mReplyEmpty.setText(R.string.loading);
            }

            @Override
            public void onFinish() {
                // Ends the pull-to-refresh indicator whether the request succeeded or failed.
                mReplyListView.onRefreshComplete();
            }

            @Override
            public void onError(Response<String> response) {
                mReplyEmpty.setText(R.string.loading_error);
            }

            @Override
            public void onSuccess(Response<String> response) {
                mReplyEmpty.setText(R.string.loading_empty);
                JSONObject object = JSON.parseObject(response.body());
                JSONArray replys = object.getJSONArray("ReplyData");

                if (isSignalReply) {
                    for (int i = 0; i < replys.size(); i++) {
                        mReplyAdapter.replaceReply(replys.getJSONObject(i));
                    }
                } else {
                    if (pullType == 0) {
                        // Only a fresh load clears the list; paging keeps the existing rows.
                        mReplyAdapter.clear();
                    }

                    for (int i = 0; i < replys.size(); i++) {
                        if (pullType > 0) {
                            // Inserting at index i keeps the response order; for example, [A, B]
                            // placed on top of [C] gives [A, B, C].
                            mReplyAdapter.insert(replys.getJSONObject(i), i);
                        } else {
                            mReplyAdapter.add(replys.getJSONObject(i));
                        }
                    }
                }

                // One notify covers all three paths, including replaceReply, which does not notify
                // on its own.
                mReplyAdapter.notifyDataSetChanged();
            }
        });
    }

}
