/*
 * Shows the replies of one student circle thread as a pull-to-refresh list fetched from the
 * server, and lets the user quote, reply to, annotate, edit and delete entries. Tapping a row or a
 * comment opens a bottom menu; each action starts the shared reply editor activity for a result,
 * and the matching result handler passes the returned attachments to doUploadAttachment, which
 * uploads them one at a time before the handler posts the form and reloads the affected rows.
 * loadStudentCircleReplyList fills ReplyAdapter from the server by clearing, prepending, appending
 * or swapping single rows, and also stores the referenced replies that rows show as quotes.
 * ReplyAdapter builds each row with nested adapters for quoted replies, comments and attachments,
 * and one lazily created audio player serves every audio attachment it shows. onLazyLoad has to
 * run before any load or editor result, because it creates the adapter and reads the user id the
 * menus depend on.
 */
package com.cms.peixun.activity.StudentCircle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.cms.common.widget.NoScrollListView;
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
 * The teacher map and myUserId are the state the handlers below share; the list, reply and
 * reply-edit URLs take their path id from the map's teacheruserid entry, while quote, comment-edit
 * and comment-delete URLs take a reply or comment id instead.
 */
public class StudentCircleDetailReplyFragment extends BasePageTitleLazyFragment {

    private final HashMap<String, ?> m_teacher;
    /**
     * Set in onLazyLoad from the stored login id, defaulting to 0 when none is stored. Compared
     * with each reply's and comment's UserId to decide whether edit and delete entries appear in
     * the menus, and sent as userId with every attachment upload.
     */
    private int myUserId;

    /**
     * The five codes route editor results in onActivityResult; each must stay distinct, or one
     * flow's result would be parsed by another flow's handler with different extras.
     */
    private static final int REQUEST_CODE_EDITOR_REFERENCE = 1;
    private static final int REQUEST_CODE_EDITOR_REPLY = 2;
    private static final int REQUEST_CODE_EDITOR_EDIT_REPLY = 3;
    private static final int REQUEST_CODE_EDITOR_COMMENT = 4;
    private static final int REQUEST_CODE_EDITOR_EDIT_COMMENT = 5;

    /**
     * Null until onLazyLoad runs; loadStudentCircleReplyList and its callbacks dereference it
     * directly, so no load may start earlier.
     */
    private ReplyAdapter mReplyAdapter;
    private TextView mReplyEmpty;
    private PullToRefreshListView mReplyListView;
    private ImageButton mGotoTopButton;

    /**
     * The title goes to the base lazy fragment; the teacher map is kept as given and read later
     * for teacheruserid whenever a URL needs it.
     */
    public StudentCircleDetailReplyFragment(String title, HashMap<String, ?> teacher) {
        super(title);
        m_teacher = teacher;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the view comes back unattached and the fragment framework
        // attaches it; views are looked up later in onLazyLoad through getView().
        return inflater.inflate(R.layout.activity_student_circle_detail_reply_fragment, null);
    }

    @Override
    public void onDestroyView() {
        // Stops audio when the view goes away, since the player's callbacks write into TextViews
        // and ImageViews of list rows that belong to this view.
        if (mReplyAdapter != null && mReplyAdapter.player != null && mReplyAdapter.player.isPlaying()) {
            mReplyAdapter.player.stop();
        }
        super.onDestroyView();
    }

    @Override
    public void onLazyLoad() {
        //判断是否是自己回复
        myUserId = SharedPreferencesUtils.getInstance(requireContext()).getParam("LOGIN_USER_ID", 0).intValue();

        // Throws if the lazy load runs before onCreateView has produced a view.
        View view = Objects.requireNonNull(getView());
        mReplyAdapter = new ReplyAdapter(getContext());
        // The listener must be set before setAdapter and before any row exists, because each reply
        // Holder copies onReplyClickListener into its comment adapter when the holder is built;
        // rows built earlier would keep a null listener and ignore comment taps.
        mReplyAdapter.setOnReplyClickListener(new ReplyAdapter.OnReplyClickListener() {
            @Override
            public void onReplyClick(BaseAdapter adapter, View view, int position, JSONObject reply) {
                // Disabling the tapped view for one second swallows a quick second tap that would
                // otherwise open a second menu; the re-enable is posted on the view itself.
                view.setEnabled(false);
                view.postDelayed(() -> view.setEnabled(true), 1000L);
                // Deleted replies still get the one-second disable but show no menu at all.
                if (reply.getBooleanValue("IsDel")) return;
                int _gid = reply.getIntValue("GlobalNo");
                // Menu entries are matched by id in onMenuClicked, not by their list index, so
                // entries can be added or reordered freely: 1 quote, 2 add comment, 3 edit, 4
                // delete, 0 cancel.
                List<DialogUtils.Menu> menus = new ArrayList<>();
                menus.add(new DialogUtils.Menu(1, String.format("引用(第%d条)", _gid)));
                menus.add(new DialogUtils.Menu(2, "添加批注"));
                // Edit and delete are offered only when the reply's UserId equals myUserId; with
                // no stored login id myUserId is 0 and matches only replies whose UserId is 0.
                if (reply.getIntValue("UserId") == myUserId) {
                    menus.add(new DialogUtils.Menu(3, "编辑"));
                    menus.add(new DialogUtils.Menu(4, "删除", R.color.red));
                }
                menus.add(new DialogUtils.Menu(0, "取消"));

                // Gives every menu row a one-dp bottom margin, converted to pixels for the current
                // screen density.
                for (DialogUtils.Menu menu : menus) menu.bottom = DisplayUtil.dip2px(requireContext(), 1f);

                DialogUtils.showPopupMenuFromBottom(requireActivity(), menus, new DialogUtils.BottomPopupMenuEvent() {
                    @Override
                    public void onMenuClicked(int index, DialogUtils.Menu menu) {
                        // Id 0 (cancel) and any other id fall through every branch and do nothing
                        // beyond closing the menu.
                        if (menu.id == 1) {
                            startReferenceReplyForResult(reply);
                        } else if (menu.id == 2) {
                            startCommentForResult(position, reply);
                        } else if (menu.id == 3) {
                            startEditReplyForResult(position, reply);
                        } else if (menu.id == 4) {
                            // Deletion goes through a confirmation dialog first; doDeleteReply
                            // runs only when the user submits it, with the same adapter the click
                            // came from so it can be notified afterwards.
                            DialogUtils.showCustomButtonDialog(
                                    requireContext(), "提示", String.format("是否要删除(第%d条)？", reply.getIntValue("GlobalNo")), "删除",
                                    new DialogUtils.DefaultOnDialogListener<Void>() {
                                        @Override
                                        public void onDialogSubmit(Void unused) {
                                            doDeleteReply(adapter, reply);
                                        }
                                    }
                            );
                        }
                    }
                });
            }

            @Override
            public void onCommentClick(BaseAdapter reply_adapter, BaseAdapter comment_adapter, View view, int r_position, JSONObject reply, int c_position, JSONObject comment) {
                view.setEnabled(false);
                view.postDelayed(() -> view.setEnabled(true), 1000L);
                // Comments written by anyone else produce no menu; the tap is still disabled for
                // one second.
                if (comment.getIntValue("UserId") != myUserId) return;
                int _gid = reply.getIntValue("GlobalNo");
                List<DialogUtils.Menu> menus = new ArrayList<>();
                menus.add(new DialogUtils.Menu(1, String.format("编辑批注(第%d条)", _gid)));
                menus.add(new DialogUtils.Menu(2, "删除批注"));
                menus.add(new DialogUtils.Menu(0, "取消"));
                for (DialogUtils.Menu menu : menus) menu.bottom = DisplayUtil.dip2px(requireContext(), 1f);
                // The comment menu ignores its own index argument and uses r_position, c_position,
                // reply and comment captured from the click, so the edit and delete calls address
                // the tapped comment.
                DialogUtils.showPopupMenuFromBottom(requireActivity(), menus, new DialogUtils.BottomPopupMenuEvent() {
                    @Override
                    public void onMenuClicked(int position, DialogUtils.Menu menu) {
                        if (menu.id == 1) {
                            startEditCommentForResult(r_position, reply, c_position, comment);
                        } else if (menu.id == 2) {
                            DialogUtils.showCustomButtonDialog(
                                    requireContext(),
                                    "提示",
                                    String.format("是否要删除(第%d条)批注？", reply.getIntValue("GlobalNo")),
                                    "删除",
                                    new DialogUtils.DefaultOnDialogListener<Void>() {
                                        @Override
                                        public void onDialogSubmit(Void unused) {
                                            doDeleteComment(reply_adapter, comment_adapter, reply, c_position, comment);
                                        }
                                    }
                            );
                        }
                    }
                });
            }
        });

        mReplyEmpty = view.findViewById(R.id.tv_student_circle_detail_reply_empty);
        mReplyListView = view.findViewById(R.id.lv_student_circle_detail_reply_list);

        // BOTH enables pull-down, which loads newer replies with pullType 1, and pull-up, which
        // loads older ones with pullType -1.
        mReplyListView.setMode(PullToRefreshBase.Mode.BOTH);
        mReplyListView.setEmptyView(mReplyEmpty);
        mReplyListView.setAdapter(mReplyAdapter);
        mReplyListView.getRefreshableView().setSmoothScrollbarEnabled(true);
        mReplyListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadStudentCircleReplyList(1, 0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadStudentCircleReplyList(-1, 0);
            }
        });
        // Reaching the last row triggers the same older-replies load as pulling up, so the list
        // pages in by scrolling alone.
        mReplyListView.setOnLastItemVisibleListener(() -> loadStudentCircleReplyList(-1, 0));
        mReplyListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The go-to-top button shows once the first visible row index is above 1 and hides
                // at 0 or 1.
                if (firstVisibleItem > 1) {
                    mGotoTopButton.setVisibility(View.VISIBLE);
                } else {
                    mGotoTopButton.setVisibility(View.GONE);
                }
            }
        });

        mGotoTopButton = view.findViewById(R.id.btn_student_circle_detail_reply_goto_top);
        mGotoTopButton.setVisibility(View.GONE);
        // setSelection jumps to the first row without a smooth scroll.
        mGotoTopButton.setOnClickListener(v -> mReplyListView.setSelection(0));

        Button button = view.findViewById(R.id.btn_student_circle_detail_reply_add);
        button.setOnClickListener(v -> startReplyForResult());

        // First load: the adapter is empty, so replyId 0 is sent with pullType 0, and success
        // clears the adapter before adding rows.
        loadStudentCircleReplyList(0, 0);
    }

    /**
     * Carries the form fields and the server records of uploaded attachments through the chain of
     * uploads; a handler fills args, starts doUploadAttachment, and its onComplete then reads each
     * record's "id" and joins them into a comma list for the final post.
     */
    private static abstract class OnAllAttachmentUploadComplete {
        HashMap<String, String> args;
        JSONArray uploadedAttachments;

        public OnAllAttachmentUploadComplete() {
            args = new HashMap<String, String>();
            uploadedAttachments = new JSONArray();
        }

        /**
         * Called once per chain, after the attachment list has been emptied; the retry dialogs
         * call it again, which reposts with the same args and ids without uploading anything
         * again.
         */
        abstract void onComplete();
    }

    /**
     * Works through the attachment list head first and recurses, removing each entry as it is
     * handled, so the caller's list ends up empty and uploadedAttachments keeps the original
     * order. Example: [A with att_att_id 7, B new] adds a record built from A, uploads B and adds
     * the server's record for it, then calls onComplete with two records. A null or empty list
     * goes straight to onComplete, so that can run before this method returns.
     */
    private void doUploadAttachment(final ArrayList<BaseReplyEditorActivity.Attachment> attachments, final OnAllAttachmentUploadComplete onAllAttachmentUploadComplete) {
        if (attachments != null && attachments.size() > 0) {
            HashMap<String, String> _args = new HashMap<>();
            _args.put("modelId", "2");
            _args.put("userId", "" + myUserId);
            final BaseReplyEditorActivity.Attachment _att = attachments.get(0);
            // A positive att_att_id marks an attachment already stored on the server, as set by
            // the edit flows; it is not uploaded again, and a record with the same keys the upload
            // response is read for is built locally, with "id" taken from att_att_id.
            if (_att.att_att_id > 0) {
                attachments.remove(_att);
                JSONObject _att_obj = new JSONObject();
                _att_obj.put("id", _att.att_att_id);
                _att_obj.put("FileId", _att.att_id);
                _att_obj.put("FilePath", _att.att_path);
                _att_obj.put("FileName", _att.att_name);
                _att_obj.put("FileExt", _att.att_ext);
                _att_obj.put("size", _att.att_size);
                onAllAttachmentUploadComplete.uploadedAttachments.add(_att_obj);
                doUploadAttachment(attachments, onAllAttachmentUploadComplete);
            } else {
                NetManager netManager = new NetManager(requireContext());
                // Only onSuccess continues the chain; when an upload does not succeed, nothing
                // here advances to the next attachment or reaches onComplete.
                netManager.uploadFile("/Attachment/UploadFile", _args, new File(_att.att_path), new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The entry is removed only after the server answers, so until then it
                        // stays at the head of the list.
                        attachments.remove(_att);
                        JSONObject json = JSON.parseObject(response.body());
                        JSONArray _atts = json.getJSONArray("Data");
                        // Only the first record of the response's Data array is kept for each
                        // uploaded file.
                        onAllAttachmentUploadComplete.uploadedAttachments.add(_atts.getJSONObject(0));
                        doUploadAttachment(attachments, onAllAttachmentUploadComplete);
                    }
                });
            }
        } else {
            onAllAttachmentUploadComplete.onComplete();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes editor results by request code; codes not listed here go to the base
        // implementation.
        if (requestCode == REQUEST_CODE_EDITOR_REFERENCE) {
            onReferenceReplyResult(resultCode, data);
        } else if (requestCode == REQUEST_CODE_EDITOR_REPLY) {
            onReplyResult(resultCode, data);
        } else if (requestCode == REQUEST_CODE_EDITOR_EDIT_REPLY) {
            onEditReplyResult(resultCode, data);
        } else if (requestCode == REQUEST_CODE_EDITOR_COMMENT) {
            onCommentResult(resultCode, data);
        } else if (requestCode == REQUEST_CODE_EDITOR_EDIT_COMMENT) {
            onEditCommentResult(resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Sends the quoted reply's ReplyId to the editor; onReferenceReplyResult reads replyId back
     * from the result and does nothing unless it is above 0.
     */
    private void startReferenceReplyForResult(JSONObject reply) {
        Intent intent = new Intent();
        intent.setClass(requireContext(), BaseReplyEditorActivity.class);
        intent.putExtra("title", String.format("引用(第%d条)", reply.getIntValue("GlobalNo")));
        intent.putExtra("content_allow_empty", false);
        intent.putExtra("replyId", reply.getIntValue("ReplyId"));
        startActivityForResult(intent, REQUEST_CODE_EDITOR_REFERENCE);
    }

    /**
     * The quote goes to a URL carrying the quoted replyId, so the result Intent must hold both
     * that id and the edited content and attachments.
     */
    private void onReferenceReplyResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) return;
        final int replyId = data.getIntExtra("replyId", 0);
        if(replyId <= 0) return;
        String content = data.getStringExtra("content");
        ArrayList<BaseReplyEditorActivity.Attachment> attachments = data.getParcelableArrayListExtra("attachments");

        OnAllAttachmentUploadComplete onAllAttachmentUploadComplete = new OnAllAttachmentUploadComplete() {
            @Override
            void onComplete() {
                // Example: replyId 42 gives /StudentCircle/ReplyRef/42.
                String submitUrl = String.format("/StudentCircle/ReplyRef/%d", replyId);
                ArrayList<String> ids = new ArrayList<>();
                for (int i = 0; i < uploadedAttachments.size(); ++i) {
                    JSONObject f = uploadedAttachments.getJSONObject(i);
                    ids.add(f.getString("id"));
                }
                // Quotes send the joined ids as attachmentIds, while the reply and comment flows
                // send them as attach; with two records whose ids are 12 and 15 the value is
                // "12,15", and with none it is an empty string.
                args.put("attachmentIds", TextUtils.join(",", ids));
                NetManager netManager = new NetManager(requireContext());
                netManager.post("onReferenceReplyResult", submitUrl, args, new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject json = JSON.parseObject(response.body());
                        // Any Result of 0 or above counts as success here, stricter flows below
                        // require exactly 0; on success pullType 1 fetches replies newer than the
                        // current first row, which puts the new quote at the top.
                        int errCode = json.getInteger("Result");
                        if (errCode >= 0) {
                            loadStudentCircleReplyList(1, 0);
                        }
                    }
                });
            }
        };
        // The form fields are filled before doUploadAttachment because an empty attachment list
        // makes it call onComplete at once, which reads args immediately.
        onAllAttachmentUploadComplete.args.put("replyText", content);
        onAllAttachmentUploadComplete.args.put("replyHtml", content);
        onAllAttachmentUploadComplete.args.put("smsRemindReplyer", "false");
        onAllAttachmentUploadComplete.args.put("smsRemindUserIds", "");

        doUploadAttachment(attachments, onAllAttachmentUploadComplete);
    }

    private void startReplyForResult() {
        Intent intent = new Intent();
        intent.setClass(requireContext(), BaseReplyEditorActivity.class);
        intent.putExtra("title", "回复");
        intent.putExtra("content_allow_empty", false);
        startActivityForResult(intent, REQUEST_CODE_EDITOR_REPLY);
    }

    /**
     * A plain reply carries no replyId; the post goes to the thread's teacheruserid and a Result
     * of exactly 0 is success.
     */
    private void onReplyResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) return;
        String content = data.getStringExtra("content");
        ArrayList<BaseReplyEditorActivity.Attachment> attachments = data.getParcelableArrayListExtra("attachments");

        OnAllAttachmentUploadComplete onAllAttachmentUploadComplete = new OnAllAttachmentUploadComplete() {
            @Override
            void onComplete() {
                String submitUrl = String.format("/StudentCircle/Reply/%d", m_teacher.get("teacheruserid"));
                ArrayList<String> ids = new ArrayList<>();
                for (int i = 0; i < uploadedAttachments.size(); ++i) {
                    JSONObject f = uploadedAttachments.getJSONObject(i);
                    ids.add(f.getString("id"));
                }
                args.put("attach", TextUtils.join(",", ids));
                NetManager netManager = new NetManager(requireContext());
                netManager.post("onEditReplyResult", submitUrl, args, new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject json = JSON.parseObject(response.body());
                        int errCode = json.getInteger("Result");
                        // Success loads newer replies above the current first row, so the new
                        // reply appears at the top of the list.
                        if (errCode == 0) {
                            loadStudentCircleReplyList(1, 0);
                        } else {
                            // On failure the dialog offers a retry that calls onComplete again
                            // with the same args and already uploaded ids; the toast is shown at
                            // the same time as the dialog.
                            DialogUtils.showCustomButtonDialog(
                                    requireContext(), "错误", "回复失败, 是否重试?", "重试",
                                    new DialogUtils.DefaultOnDialogListener<Void>() {
                                        @Override
                                        public void onDialogSubmit(Void unused) {
                                            onComplete();
                                        }
                                    }
                            );
                            Toast.makeText(requireContext(), "回复失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        };
        onAllAttachmentUploadComplete.args.put("replyText", content);
        onAllAttachmentUploadComplete.args.put("replyHtml", content);
        onAllAttachmentUploadComplete.args.put("smsRemindReplyer", "false");
        onAllAttachmentUploadComplete.args.put("smsRemindUserIds", "");

        doUploadAttachment(attachments, onAllAttachmentUploadComplete);
    }

    /**
     * Converts the reply's Attachments JSON into editor attachments; copying AttachmentId into
     * att_att_id is what later lets doUploadAttachment skip files already on the server. A reply
     * without an Attachments array sends an empty list.
     */
    private void startEditReplyForResult(int position, JSONObject reply) {
        JSONArray attachments = reply.getJSONArray("Attachments");
        ArrayList<BaseReplyEditorActivity.Attachment> list_attachments = new ArrayList<>();
        for (int i = 0; attachments != null && i < attachments.size(); ++i) {
            BaseReplyEditorActivity.Attachment att = new BaseReplyEditorActivity.Attachment();
            att.att_name = attachments.getJSONObject(i).getString("Name");
            att.att_path = attachments.getJSONObject(i).getString("Path");
            att.att_ext = attachments.getJSONObject(i).getString("Ext");
            att.att_size = attachments.getJSONObject(i).getIntValue("Size");
            att.att_id = attachments.getJSONObject(i).getString("id");
            att.att_att_id = attachments.getJSONObject(i).getIntValue("AttachmentId");
            list_attachments.add(att);
        }
        Intent intent = new Intent();
        intent.setClass(requireContext(), BaseReplyEditorActivity.class);
        intent.putExtra("title", "编辑回复");
        intent.putExtra("content", reply.getString("ReplyContent"));
        intent.putExtra("content_allow_empty", false);
        // Here "positions" is a single int; the comment-edit flow stores the same key as an
        // Integer list, so a reader of that extra must know which flow produced it.
        intent.putExtra("positions", position);
        intent.putExtra("replyId", reply.getIntValue("ReplyId"));
        intent.putParcelableArrayListExtra("attachments", list_attachments);
        startActivityForResult(intent, REQUEST_CODE_EDITOR_EDIT_REPLY);
    }

    /**
     * Edits post newReply, replyHtml and replyId to the teacher's ReplyEdit URL; success refreshes
     * just the edited reply through the single-reply path of loadStudentCircleReplyList.
     */
    private void onEditReplyResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) return;
        final int replyId = data.getIntExtra("replyId", 0);
        if(replyId <= 0) return;
        String content = data.getStringExtra("content");
        ArrayList<BaseReplyEditorActivity.Attachment> attachments = data.getParcelableArrayListExtra("attachments");

        OnAllAttachmentUploadComplete onAllAttachmentUploadComplete = new OnAllAttachmentUploadComplete() {
            @Override
            void onComplete() {
                String submitUrl = String.format("/StudentCircle/ReplyEdit/%d", m_teacher.get("teacheruserid"));
                ArrayList<String> ids = new ArrayList<>();
                for (int i = 0; i < uploadedAttachments.size(); ++i) {
                    JSONObject f = uploadedAttachments.getJSONObject(i);
                    ids.add(f.getString("id"));
                }
                args.put("attach", TextUtils.join(",", ids));
                NetManager netManager = new NetManager(requireContext());
                netManager.post("onEditReplyResult", submitUrl, args, new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject json = JSON.parseObject(response.body());
                        int errCode = json.getInteger("Result");
                        if (errCode == 0) {
                            // pullType 0 with a positive replyId makes the load replace matching
                            // rows in place instead of clearing the list.
                            loadStudentCircleReplyList(0, replyId);
                        } else {
                            DialogUtils.showCustomButtonDialog(
                                    requireContext(), "错误", "回复编辑失败, 是否重试?", "重试",
                                    new DialogUtils.DefaultOnDialogListener<Void>() {
                                        @Override
                                        public void onDialogSubmit(Void unused) {
                                            onComplete();
                                        }
                                    }
                            );
                            Toast.makeText(requireContext(), "回复编辑失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        };
        onAllAttachmentUploadComplete.args.put("newReply", content);
        onAllAttachmentUploadComplete.args.put("replyHtml", content);
        onAllAttachmentUploadComplete.args.put("replyId", "" + replyId);

        doUploadAttachment(attachments, onAllAttachmentUploadComplete);
    }

    /**
     * Deletion is marked locally rather than reloaded: on success IsDel is set on the row's JSON,
     * getItemViewType then reports the deleted type, and the notify rebuilds that row with the
     * deleted layout.
     */
    private void doDeleteReply(BaseAdapter adapter, JSONObject reply) {
        HashMap<String, String> _args = new HashMap<String, String>();
        // The server id sent as replyId comes from the reply's BaseId field, not from ReplyId.
        _args.put("replyId", reply.getString("BaseId"));
        NetManager netManager = new NetManager(requireContext());
        netManager.post("doDeleteReply", "/StudentCircle/ReplyDelete", _args, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                reply.put("IsDel", true);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Response<String> response) {
                Toast.makeText(requireContext(), String.format("删除(第%d条)失败", reply.getIntValue("GlobalNo")), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The row position travels to the editor as "positions"; onCommentResult uses it only to
     * decide whether to refresh after success.
     */
    private void startCommentForResult(int position, JSONObject reply) {
        Intent intent = new Intent();
        intent.setClass(requireContext(), BaseReplyEditorActivity.class);
        intent.putExtra("title", String.format("批注(第%d条)", reply.getIntValue("GlobalNo")));
        intent.putExtra("content_allow_empty", false);
        intent.putExtra("positions", position);
        intent.putExtra("replyId", reply.getIntValue("ReplyId"));
        startActivityForResult(intent, REQUEST_CODE_EDITOR_COMMENT);
    }

    /**
     * Comments post to a fixed URL with the target replyId in the form; a missing replyId defaults
     * to -1 and a missing or non-positive one ends the handler before anything is uploaded.
     */
    private void onCommentResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) return;
        final int replyId = data.getIntExtra("replyId", -1);
        if(replyId <= 0) return;
        String content = data.getStringExtra("content");
        ArrayList<BaseReplyEditorActivity.Attachment> attachments = data.getParcelableArrayListExtra("attachments");

        OnAllAttachmentUploadComplete onAllAttachmentUploadComplete = new OnAllAttachmentUploadComplete() {
            @Override
            void onComplete() {
                ArrayList<String> ids = new ArrayList<>();
                for (int i = 0; i < uploadedAttachments.size(); ++i) {
                    JSONObject f = uploadedAttachments.getJSONObject(i);
                    ids.add(f.getString("id"));
                }
                args.put("attach", TextUtils.join(",", ids));
                NetManager netManager = new NetManager(requireContext());
                netManager.post("onCommentResult", "/StudentCircle/ReplyComment/", args, new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject json = JSON.parseObject(response.body());
                        int errCode = json.getInteger("Result");
                        if (errCode == 0) {
                            // If the editor returned no positions extra, the comment is saved but
                            // no refresh follows.
                            int position = data.getIntExtra("positions", -1);
                            if(position < 0) return;
                            loadStudentCircleReplyList(0, replyId);
                        } else {
                            DialogUtils.showCustomButtonDialog(
                                    requireContext(), "错误", "回复批注失败, 是否重试?", "重试",
                                    new DialogUtils.DefaultOnDialogListener<Void>() {
                                        @Override
                                        public void onDialogSubmit(Void unused) {
                                            onComplete();
                                        }
                                    }
                            );
                            Toast.makeText(requireContext(), "回复编辑失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        };
        onAllAttachmentUploadComplete.args.put("replyHtml", content);
        onAllAttachmentUploadComplete.args.put("replyText", content);
        onAllAttachmentUploadComplete.args.put("replyId", "" + replyId);
        onAllAttachmentUploadComplete.args.put("smsRemindReplyer", "false");
        onAllAttachmentUploadComplete.args.put("smsRemindUserIds", "");

        doUploadAttachment(attachments, onAllAttachmentUploadComplete);
    }

    /**
     * Rebuilds the comment's attachments the same way as startEditReplyForResult, so stored files
     * keep att_att_id and are not uploaded again, and sends both row and comment positions as an
     * Integer list together with replyId and commentId.
     */
    private void startEditCommentForResult(int r_pos, JSONObject reply, int c_pos, JSONObject comment) {
        JSONArray attachments = comment.getJSONArray("Attachments");
        ArrayList<BaseReplyEditorActivity.Attachment> list_attachments = new ArrayList<>();
        for (int i = 0; attachments != null && i < attachments.size(); ++i) {
            BaseReplyEditorActivity.Attachment att = new BaseReplyEditorActivity.Attachment();
            att.att_name = attachments.getJSONObject(i).getString("Name");
            att.att_path = attachments.getJSONObject(i).getString("Path");
            att.att_ext = attachments.getJSONObject(i).getString("Ext");
            att.att_size = attachments.getJSONObject(i).getIntValue("Size");
            att.att_id = attachments.getJSONObject(i).getString("id");
            att.att_att_id = attachments.getJSONObject(i).getIntValue("AttachmentId");
            list_attachments.add(att);
        }
        ArrayList<Integer> positions = new ArrayList<>();
        positions.add(r_pos);
        positions.add(c_pos);
        Intent intent = new Intent();
        intent.setClass(requireContext(), BaseReplyEditorActivity.class);
        intent.putExtra("title", "编辑批注");
        intent.putExtra("content", comment.getString("CommentContent"));
        intent.putParcelableArrayListExtra("attachments", list_attachments);
        intent.putIntegerArrayListExtra("positions", positions);
        intent.putExtra("replyId", reply.getIntValue("ReplyId"));
        intent.putExtra("commentId", comment.getIntValue("CommentId"));
        intent.putExtra("content_allow_empty", false);
        startActivityForResult(intent, REQUEST_CODE_EDITOR_EDIT_COMMENT);
    }

    /**
     * Both replyId and commentId must be above 0; the URL carries commentId while replyId goes in
     * the form, and success refreshes the parent reply in place.
     */
    private void onEditCommentResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) return;
        final int replyId = data.getIntExtra("replyId", -1);
        if(replyId <= 0) return;
        final int commentId = data.getIntExtra("commentId", -1);
        if(commentId <= 0) return;
        String content = data.getStringExtra("content");
        ArrayList<BaseReplyEditorActivity.Attachment> attachments = data.getParcelableArrayListExtra("attachments");

        OnAllAttachmentUploadComplete onAllAttachmentUploadComplete = new OnAllAttachmentUploadComplete() {
            @Override
            void onComplete() {
                String submitUrl = String.format("/StudentCircle/CommentEdit/%d", commentId);
                ArrayList<String> ids = new ArrayList<>();
                for (int i = 0; i < uploadedAttachments.size(); ++i) {
                    JSONObject f = uploadedAttachments.getJSONObject(i);
                    ids.add(f.getString("id"));
                }
                args.put("attach", TextUtils.join(",", ids));
                NetManager netManager = new NetManager(requireContext());
                netManager.post("onEditCommentResult", submitUrl, args, new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject json = JSON.parseObject(response.body());
                        int errCode = json.getInteger("Result");
                        if (errCode == 0) {
                            loadStudentCircleReplyList(0, replyId);
                        } else {
                            DialogUtils.showCustomButtonDialog(
                                    requireContext(), "错误", "回复批注失败, 是否重试?", "重试",
                                    new DialogUtils.DefaultOnDialogListener<Void>() {
                                        @Override
                                        public void onDialogSubmit(Void unused) {
                                            onComplete();
                                        }
                                    }
                            );
                            Toast.makeText(requireContext(), "回复编辑失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        };
        onAllAttachmentUploadComplete.args.put("replyHtml", content);
        // The edited text goes out as both replyHtml and newComment, with the same value in each.
        onAllAttachmentUploadComplete.args.put("newComment", content);
        onAllAttachmentUploadComplete.args.put("replyId", "" + replyId);

        doUploadAttachment(attachments, onAllAttachmentUploadComplete);
    }

    /**
     * On success the comment is removed both from the reply's Comments JSON and from the comment
     * adapter; the JSON removal matters because every rebind of the reply row refills its comment
     * list from that array.
     */
    private void doDeleteComment(BaseAdapter reply_adapter, BaseAdapter comment_adapter, JSONObject reply, int c_pos, JSONObject comment) {
        HashMap<String, String> _args = new HashMap<String, String>();
        _args.put("replyId", reply.getString("ReplyId"));
        NetManager netManager = new NetManager(requireContext());
        netManager.post("doDeleteComment", String.format("/StudentCircle/CommentDelete/%d", comment.getIntValue("CommentId")), _args, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                reply.getJSONArray("Comments").remove(comment);
                ((ReplyAdapter.ReplyCommentAdapter) comment_adapter).remove(c_pos);

                // When the last comment goes, the reply list is notified so the row rebinds and
                // hides its empty comment container; otherwise refreshing the comment list alone
                // is enough.
                if (comment_adapter.isEmpty()) {
                    reply_adapter.notifyDataSetChanged();
                } else {
                    comment_adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Response<String> response) {
                Toast.makeText(requireContext(), String.format("删除批注(第%d条)失败", reply.getIntValue("GlobalNo")), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * pullType 0 reloads the whole list, 1 fetches replies newer than the first row and -1 older
     * than the last, using that row's ReplyId as the anchor. Example with rows whose ReplyId is
     * 50, 49, 48: pulling down sends replyId 50 and pullType 1, pulling up sends 48 and -1. A
     * positive updatedReplyId replaces the anchor and switches to in-place replacement of that
     * reply.
     */
    private void loadStudentCircleReplyList(final int pullType, final int updatedReplyId) {
        HashMap<String, String> _args = new HashMap<String, String>();
        boolean isSignalReply = updatedReplyId > 0;
        int replyId = updatedReplyId;
        if (!isSignalReply && mReplyAdapter.getCount() > 0) {
            int index = pullType == 1 ? 0 : mReplyAdapter.getCount() - 1;
            replyId = mReplyAdapter.getItem(index).getIntValue("ReplyId");
        }
        // With an empty adapter and no updatedReplyId the anchor stays 0.
        _args.put("replyId", "" + replyId);
        _args.put("pullType", "" + pullType);
        _args.put("type", "0");
        _args.put("lookId", "0");
        NetManager netManager = new NetManager(getContext());
        netManager.post("loadStudentCircleReplyList", String.format("/StudentCircle/ReplyListNew/%d", m_teacher.get("teacheruserid")), _args, new StringCallback() {

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                mReplyEmpty.setText(R.string.loading);
            }

            @Override
            public void onFinish() {
                mReplyListView.onRefreshComplete();
            }

            @Override
            public void onError(Response<String> response) {
                mReplyEmpty.setText(R.string.loading_error);
            }

            @Override
            public void onSuccess(Response<String> response) {
                // Set before the data is applied; the empty view shows this text only if the list
                // remains empty afterwards.
                mReplyEmpty.setText(R.string.loading_empty);
                JSONObject json = JSON.parseObject(response.body());
                JSONArray reply_list = json.getJSONArray("ReplyData");
                JSONArray other_reply = json.getJSONArray("OtherReply");
                // In the single-reply path rows are only swapped; a returned reply with no
                // matching row is dropped.
                if (isSignalReply) {
                    for (int i = 0; i < reply_list.size(); ++i) {
                        mReplyAdapter.replaceReply(reply_list.getJSONObject(i));
                    }
                } else {
                    if (pullType == 0) {
                        // A full reload also clears the referenced-reply map through the
                        // overridden clear, so stale quotes are not kept.
                        mReplyAdapter.clear();
                    }
                    for (int i = 0; i < reply_list.size(); ++i) {
                        if (pullType > 0) {
                            // Inserting at index i keeps the server's order above the existing
                            // rows: returned [A, B] become rows 0 and 1, ahead of everything
                            // already loaded.
                            mReplyAdapter.insert(reply_list.getJSONObject(i), i);
                        } else {
                            mReplyAdapter.add(reply_list.getJSONObject(i));
                        }
                    }
                }
                // Referenced replies are merged on every successful load, including paging loads,
                // so quotes pointing into older pages can still resolve.
                for (int i = 0; i < other_reply.size(); ++i) {
                    mReplyAdapter.addOrReplaceOtherReply(other_reply.getJSONObject(i));
                }
                mReplyAdapter.notifyDataSetChanged();

                // This runs after every successful load. Once the delay passes, it scrolls back
                // to the first row if the list holds anything, except after loading rows below.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // The single-reply refresh uses pullType 0, so edits and new comments also
                        // scroll back to the top.
                        if (pullType >= 0 && mReplyAdapter.getList() != null && mReplyAdapter.getList().size() > 0) {
                            mReplyListView.setSelection(0);
                        }
                    }
                }, 200);
            }
        });
    }

    /**
     * Each row's layout depends on IsDel; getView inflates the layout for the row's type and
     * fillView binds through the Holder kept in the view's tag.
     */
    private static class ReplyAdapter extends com.cms.peixun.adapter.BaseAdapter<JSONObject, ReplyAdapter.Holder> {

        /**
         * Android requires getItemViewType to return values from 0 up to getViewTypeCount minus
         * one; both values here fall in that range of 2.
         */
        private static final int REPLY_VIEW_Normal = 0;
        private static final int REPLY_VIEW_Deleted = 1;
        private static final int REPLY_VIEW_COUNT = 2;

        /**
         * face_parser, imageOptions and httpBase are shared by this adapter and all its nested
         * adapters; imageOptions shows a placeholder while loading, for empty URIs and on failure,
         * caches in memory and on disk, and rounds corners with radius 20.
         */
        private final TextForTextToImage face_parser;
        private final DisplayImageOptions imageOptions;
        private final String httpBase;

        public ReplyAdapter(Context context) {
            super(context);
            httpBase = Constants.getHttpBase(context);
            face_parser = new TextForTextToImage(context);
            imageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.tag_no_result)// 设置图片在下载期间显示的图片
                    .showImageForEmptyUri(R.mipmap.tag_no_result)// 设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail(R.mipmap.tag_no_result) // 设置图片加载/解码过程中错误时候显示的图片
                    .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                    .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
                    .displayer(new RoundedBitmapDisplayer(20))// 设置成圆角图片
                    .build();
        }

        //被引用的回复
        private final HashMap<String, JSONObject> otherReplies = new HashMap<>();

        /**
         * otherReplies is keyed by each referenced reply's ReplyId as a string; clearing it
         * together with the rows keeps quotes from outliving a full reload, while paging keeps and
         * extends it.
         */
        @Override
        public void clear() {
            super.clear();
            otherReplies.clear();
        }

        /**
         * Replaces every row whose ReplyId matches with the new object; any local flags on the old
         * object, such as references_is_shown, are lost, so quotes collapse again after a refresh.
         */
        public void replaceReply(JSONObject reply) {
            for (int i = 0; i < this.mList.size(); ++i) {
                if (this.mList.get(i).getIntValue("ReplyId") == reply.getIntValue("ReplyId")) {
                    this.mList.set(i, reply);
                }
            }
        }

        /**
         * A later record with the same ReplyId overwrites the earlier one.
         */
        public void addOrReplaceOtherReply(JSONObject reply) {
            otherReplies.put(reply.getString("ReplyId"), reply);
        }

        /**
         * RefContent tokens are looked up only when they consist of digits; for "12, 15" the
         * second token " 15" contains a space and returns null, so that quote is skipped.
         */
        private JSONObject getOtherReply(String replyId) {
            if (TextUtils.isDigitsOnly(replyId) && otherReplies.containsKey(replyId)) {
                return otherReplies.get(replyId);
            }
            return null;
        }

        /**
         * Both callbacks receive the adapters involved so a handler can notify them after changing
         * the data they show.
         */
        public interface OnReplyClickListener {
            void onReplyClick(BaseAdapter adapter, View view, int position, JSONObject object);

            void onCommentClick(BaseAdapter reply_adapter, BaseAdapter comment_adapter, View view, int r_position, JSONObject reply, int c_position, JSONObject comment);
        }

        private OnReplyClickListener onReplyClickListener;

        public void setOnReplyClickListener(OnReplyClickListener listener) {
            onReplyClickListener = listener;
        }

        /**
         * Inflates a fresh view for the row's type and attaches a Holder built for that type; the
         * holder's field set differs by type, so a view must only be bound to rows of its own
         * type.
         */
        @Override
        protected View getView(int position) {
            final int type = getItemViewType(position);
            View view = mInflater.inflate(type == REPLY_VIEW_Normal ?
                    R.layout.activity_student_circle_detail_reply_fragment_item :
                    R.layout.activity_student_circle_detail_reply_fragment_item_deleted, null);
            view.setTag(new Holder(view, type));
            return view;
        }

        @Override
        public int getViewTypeCount() {
            return REPLY_VIEW_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            // Setting IsDel on a row's JSON, as doDeleteReply does, switches that row to the
            // deleted layout on the next notify.
            return getItem(position).getBooleanValue("IsDel") ? REPLY_VIEW_Deleted : REPLY_VIEW_Normal;
        }

        @Override
        protected void fillView(Holder holder, JSONObject data, int position) {
            holder.fillView(data, position);
        }

        /**
         * Created on the first audio tap and kept for the adapter's lifetime; one instance serves
         * every audio attachment in replies, quotes and comments, and onDestroyView stops it.
         */
        private AsyncMediaPlayer player;

        /**
         * Acts as a toggle. Tapping A plays it; tapping A again while it plays stops it, resets
         * its row and returns; tapping B while A plays stops A, resets A's row and starts B. After
         * A finishes on its own, the player is no longer playing, so tapping A again starts it
         * anew.
         */
        private void play(JSONObject att, TextView tv_size, ImageView iv_icon) {
            if (player != null) {
                AsyncMediaPlayer.Command lastCommand = player.getLastCommand();
                if (lastCommand != null) {
                    boolean isSameAtt = false;
                    // isSameAtt can only become true when something is still playing, matched by
                    // AttachmentId against the command id given to play.
                    if (player.isPlaying()) {
                        player.stop();
                        isSameAtt = lastCommand.id == att.getIntValue("AttachmentId");
                    }
                    // The previous row's size label goes back to the stored Size and its animation
                    // to the first frame, whatever the new target is.
                    if (lastCommand.args != null) {
                        JSONObject l_att = (JSONObject) lastCommand.args.get(0);
                        TextView l_tv_size = (TextView) lastCommand.args.get(1);
                        l_tv_size.setText(Util.calHMS2(false, l_att.getIntValue("Size")));
                        ImageView l_iv_icon = (ImageView) lastCommand.args.get(2);
                        if (l_iv_icon.getDrawable() != null && l_iv_icon.getDrawable() instanceof AnimationDrawable) {
                            AnimationDrawable l_aDrawable = (AnimationDrawable) l_iv_icon.getDrawable();
                            l_aDrawable.stop();
                            l_aDrawable.selectDrawable(0);
                        }
                    }
                    if (isSameAtt) return;
                }
            } else {
                // The listener is registered once, when the player is created; every callback
                // reads the command's args by index, so the order att, size label, icon built
                // below must stay as it is.
                player = new AsyncMediaPlayer("ReplyAdapter");
                player.setOnPlayerListener(new AsyncMediaPlayer.OnPlayerListener() {

                    @Override
                    public void onPlayProgress(AsyncMediaPlayer.Command command, int current, int total) {
                        // Progress arrives in milliseconds and is shown as whole seconds: 65400 ms
                        // becomes 65 before formatting.
                        TextView _tv_size = (TextView) command.args.get(1);
                        _tv_size.setText(Util.calHMS2(false, current / 1000));
                        ImageView _iv_icon = (ImageView) command.args.get(2);
                        if (_iv_icon.getDrawable() != null && _iv_icon.getDrawable() instanceof AnimationDrawable) {
                            AnimationDrawable aDrawable = (AnimationDrawable) _iv_icon.getDrawable();
                            // The animation is started only when not already running, so repeated
                            // progress ticks do not restart it from the first frame.
                            if (!aDrawable.isRunning()) {
                                aDrawable.selectDrawable(0);
                                aDrawable.start();
                            }
                        }
                    }

                    @Override
                    public void onPlayStop(AsyncMediaPlayer.Command command) {
                        // Stop, completion and error all restore the label to the attachment's
                        // Size and freeze the animation on its first frame.
                        JSONObject att = (JSONObject) command.args.get(0);
                        TextView _tv_size = (TextView) command.args.get(1);
                        _tv_size.setText(Util.calHMS2(false, att.getIntValue("Size")));
                        ImageView _iv_icon = (ImageView) command.args.get(2);
                        if (_iv_icon.getDrawable() != null && _iv_icon.getDrawable() instanceof AnimationDrawable) {
                            AnimationDrawable aDrawable = (AnimationDrawable) _iv_icon.getDrawable();
                            aDrawable.stop();
                            aDrawable.selectDrawable(0);
                        }
                    }

                    @Override
                    public void onPlayPrepared(AsyncMediaPlayer.Command command) {
                        // Preparation starts the speaker animation before any progress arrives.
                        ImageView _iv_icon = (ImageView) command.args.get(2);
                        if (_iv_icon.getDrawable() != null && _iv_icon.getDrawable() instanceof AnimationDrawable) {
                            AnimationDrawable aDrawable = (AnimationDrawable) _iv_icon.getDrawable();
                            aDrawable.selectDrawable(0);
                            aDrawable.start();
                        }
                    }

                    @Override
                    public void onPlayCompletion(AsyncMediaPlayer.Command command) {
                        JSONObject att = (JSONObject) command.args.get(0);
                        TextView _tv_size = (TextView) command.args.get(1);
                        _tv_size.setText(Util.calHMS2(false, att.getIntValue("Size")));
                        ImageView _iv_icon = (ImageView) command.args.get(2);
                        if (_iv_icon.getDrawable() != null && _iv_icon.getDrawable() instanceof AnimationDrawable) {
                            AnimationDrawable aDrawable = (AnimationDrawable) _iv_icon.getDrawable();
                            aDrawable.stop();
                            aDrawable.selectDrawable(0);
                        }
                    }

                    @Override
                    public void onPlayError(AsyncMediaPlayer.Command command) {
                        JSONObject att = (JSONObject) command.args.get(0);
                        TextView _tv_size = (TextView) command.args.get(1);
                        _tv_size.setText(Util.calHMS2(false, att.getIntValue("Size")));
                        ImageView _iv_icon = (ImageView) command.args.get(2);
                        if (_iv_icon.getDrawable() != null && _iv_icon.getDrawable() instanceof AnimationDrawable) {
                            AnimationDrawable aDrawable = (AnimationDrawable) _iv_icon.getDrawable();
                            aDrawable.stop();
                            aDrawable.selectDrawable(0);
                        }
                    }
                });
            }
            // Audio streams from the download address built from httpBase and the attachment's id;
            // AttachmentId becomes the command id that the next tap compares against.
            String url = String.format("%s/Attachment/DownloadFile/%s", httpBase, att.getString("id"));
            ArrayList<Object> args = new ArrayList<>();
            args.add(att);
            args.add(tv_size);
            args.add(iv_icon);
            player.play(
                    mContext, url, false,
                    AudioManager.STREAM_MUSIC, att.getIntValue("AttachmentId"), args
            );
        }

        /**
         * Chooses the action from the type derived from the tapped attachment's Ext: audio toggles
         * playback, images open a gallery, video opens a player, and anything else is handed to
         * FileUtils.openAttachment by id.
         */
        private void onAttachmentItemClickListener(AdapterView<?> parent, View view, int position) {
            ReplyAttachmentAdapter adapter = (ReplyAttachmentAdapter) parent.getAdapter();
            JSONObject att = adapter.getItem(position);
            switch (Util.getAttachmentType(att.getString("Ext"))) {
                case "audio":
                    // The audio row's own size label and icon come from the Holder stored in the
                    // tapped view's tag, so playback callbacks update the row that was tapped.
                    ReplyAttachmentAdapter.Holder attHolder = (ReplyAttachmentAdapter.Holder) (view.getTag());
                    play(att, attHolder.tv_size, attHolder.iv_icon);
                    break;
                case "image":
                    // The gallery holds only the images of this one grid, not the whole thread.
                    // Example: attachments [document, image X, image Y] with Y tapped give a list
                    // of X and Y and start position 1.
                    ArrayList<String> list_pic = new ArrayList<>();
                    int pic_position = 0;
                    for (int i = 0; i < adapter.getCount(); ++i) {
                        JSONObject _att = adapter.getItem(i);
                        if (Util.getAttachmentType(_att.getString("Ext")).equals("image")) {
                            // Path, id and Ext are joined with nothing between them, so any slash
                            // or dot has to come from Path or Ext themselves. The video address
                            // below is built the same way.
                            list_pic.add(String.format("%s%s%s%s", httpBase, _att.getString("Path"), _att.getString("id"), _att.getString("Ext")));
                            // index within the image list, not within all attachments
                            if (att.getIntValue("AttachmentId") == _att.getIntValue("AttachmentId")) pic_position = list_pic.size() - 1;
                        }
                    }
                    // Skips opening the viewer when no image was collected.
                    if (list_pic.size() == 0) break;
                    Intent intent = new Intent(this.mContext, MySpaceImageDetailActivity.class);
                    intent.putExtra("pic_position", pic_position);
                    intent.putExtra("pic_list", list_pic);
                    this.mContext.startActivity(intent);
                    break;
                // The video is played from an address built the same way as image addresses,
                // unlike the preview thumbnail, which uses a separate download address.
                case "video":
                    String videoUrl = String.format("%s%s%s%s", httpBase, att.getString("Path"), att.getString("id"), att.getString("Ext"));
                    Intent intent_video = new Intent(this.mContext, PlayVideoActivity.class);
                    intent_video.putExtra("VIDEO_PATH", videoUrl);
                    this.mContext.startActivity(intent_video);
                    break;
                default:
                    FileUtils.openAttachment(mContext, att.getString("id"));
                    break;
            }
        }

        /**
         * Inner rather than static so it can use the outer adapter's httpBase and imageOptions;
         * reply rows create it with a 90-unit icon size, quoted replies and comments with 80.
         */
        private class ReplyAttachmentAdapter extends com.cms.peixun.adapter.BaseAdapter<JSONObject, ReplyAttachmentAdapter.Holder> {

            private final int m_iconSize;

            public ReplyAttachmentAdapter(Context mContext, int m_iconSize) {
                super(mContext);
                this.m_iconSize = m_iconSize;
            }

            public class Holder {
                private final TextView tv_size;
                private final TextView tv_name;
                private final ImageView iv_icon;
                private final ImageView iv_video_play;

                /**
                 * Max and min width and height are both set to m_iconSize, which fixes the icon
                 * and the video overlay at that size.
                 */
                public Holder(View view) {
                    this.iv_icon = view.findViewById(R.id.iv_student_circle_detail_reply_fragment_item_attachment_item_icon);
                    this.iv_icon.setMaxHeight(m_iconSize);
                    this.iv_icon.setMaxWidth(m_iconSize);
                    this.iv_icon.setMinimumHeight(m_iconSize);
                    this.iv_icon.setMinimumWidth(m_iconSize);
                    this.iv_video_play = view.findViewById(R.id.iv_student_circle_detail_reply_fragment_item_attachment_item_video_play);
                    this.iv_video_play.setMaxHeight(m_iconSize);
                    this.iv_video_play.setMaxWidth(m_iconSize);
                    this.iv_video_play.setMinimumHeight(m_iconSize);
                    this.iv_video_play.setMinimumWidth(m_iconSize);
                    this.tv_size = view.findViewById(R.id.tv_student_circle_detail_reply_fragment_item_attachment_item_size);
                    this.tv_name = view.findViewById(R.id.tv_student_circle_detail_reply_fragment_item_attachment_item_name);
                }

                /**
                 * The audio icon is set to a drawable that the player callbacks start and stop
                 * when it is an AnimationDrawable. Audio and video sizes are formatted as
                 * durations from Size, images and other files as file sizes.
                 */
                public void fillView(JSONObject att) {
                    switch (Util.getAttachmentType(att.getString("Ext"))) {
                        case "audio":
                            this.iv_icon.setImageResource(R.drawable.attachment_audio_playing);
                            this.iv_video_play.setVisibility(View.GONE);
                            this.tv_size.setText(Util.calHMS2(false, att.getIntValue("Size")));
                            break;
                        case "image": {
                            // Image thumbnails load from httpBase, Path, id and Ext concatenated,
                            // the same address the gallery opens.
                            String att_url = String.format("%s%s%s%s", httpBase, att.getString("Path"), att.getString("id"), att.getString("Ext"));
                            ImageLoader.getInstance().displayImage(att_url, this.iv_icon, imageOptions);
                            this.iv_video_play.setVisibility(View.GONE);
                            this.tv_size.setText(Util.formatFileSize(att.getDoubleValue("Size")));
                            break;
                        }
                        // Video cells load a still image from a separate download address and show
                        // the play overlay on top of it.
                        case "video": {
                            //暂时以图片形式显示
                            String att_url = String.format("%s/attachment/downloadpic/%s", httpBase, att.getString("id"));
                            ImageLoader.getInstance().displayImage(att_url, this.iv_icon, imageOptions);
                            this.iv_video_play.setVisibility(View.VISIBLE);
                            this.tv_size.setText(Util.calHMS2(false, att.getIntValue("Size")));
                            break;
                        }
                        default:
                            Util.setAttImage(this.iv_icon, att.getString("Ext"));
                            this.iv_video_play.setVisibility(View.GONE);
                            this.tv_size.setText(Util.formatFileSize(att.getDoubleValue("Size")));
                            break;
                    }
                    this.tv_name.setText(att.getString("Name"));
                }

            }

            @Override
            protected void fillView(Holder holder, JSONObject data, int position) {
                holder.fillView(data);
            }

            @Override
            protected View getView(int position) {
                View view = mInflater.inflate(R.layout.activity_student_circle_detail_reply_fragment_item_attachment_item, null);
                view.setTag(new Holder(view));
                return view;
            }
        }

        /**
         * Lists the replies a row quotes. Its view type numbers are the reverse of ReplyAdapter's
         * (deleted is 0 here, 1 there), so the two sets of constants must not be mixed.
         */
        private class ReplyReferenceAdapter extends com.cms.peixun.adapter.BaseAdapter<JSONObject, ReplyReferenceAdapter.Holder> {

            private static final int REFERENCE_VIEW_DELETED = 0;
            private static final int REFERENCE_VIEW_NORMAL = 1;
            private static final int REFERENCE_VIEW_COUNT = 2;

            /**
             * Field initializers run after the base constructor returns, so mContext is already
             * set when these dimensions are read.
             */
            private final int padding = DisplayUtil.read_dip2px(mContext, R.dimen.space_5);
            private final int lineSpace = DisplayUtil.read_dip2px(mContext, R.dimen.space_2);

            public ReplyReferenceAdapter(Context mContext) {
                super(mContext);
            }

            public class Holder {
                private final View rootView;
                private TextView tv_username;
                private ImageView iv_is_phone;
                private TextView tv_floor_number;
                //删除
                private TextView tv_deleted_tip;
                //正常
                private TextView tv_time;
                private TextView tv_content;
                private NoScrollGridView gv_container_attachments;
                private NoScrollListView lv_container_comments;

                /**
                 * Deleted quotes bind only four views; normal ones also get an attachment grid
                 * with tap handling and a comment list whose adapter has no listener, so comments
                 * under a quote open no menu.
                 */
                public Holder(View view, int type) {
                    this.rootView = view;
                    if (type == REFERENCE_VIEW_DELETED) {
                        this.tv_username = view.findViewById(R.id.tv_student_circle_detail_reply_fragment_item_reference_item_deleted_username);
                        this.iv_is_phone = view.findViewById(R.id.iv_student_circle_detail_reply_fragment_item_reference_item_deleted_is_phone);
                        this.tv_floor_number = view.findViewById(R.id.tv_student_circle_detail_reply_fragment_item_reference_item_deleted_floor_number);
                        this.tv_deleted_tip = view.findViewById(R.id.tv_student_circle_detail_reply_fragment_item_reference_item_deleted_tip);
                    } else if (type == REFERENCE_VIEW_NORMAL) {
                        this.tv_username = view.findViewById(R.id.tv_student_circle_detail_reply_fragment_item_reference_item_username);
                        this.iv_is_phone = view.findViewById(R.id.iv_student_circle_detail_reply_fragment_item_reference_item_is_phone);
                        this.tv_floor_number = view.findViewById(R.id.tv_student_circle_detail_reply_fragment_item_reference_item_floor_number);
                        this.tv_time = view.findViewById(R.id.tv_student_circle_detail_reply_fragment_item_reference_item_time);
                        this.tv_content = view.findViewById(R.id.tv_student_circle_detail_reply_fragment_item_reference_item_content);

                        this.gv_container_attachments = view.findViewById(R.id.gv_student_circle_detail_reply_fragment_item_reference_item_attachments);
                        ReplyAttachmentAdapter adapter_attachments = new ReplyAttachmentAdapter(
                                mContext, DisplayUtil.read_dip2px(mContext, R.dimen.space_80)
                        );
                        this.gv_container_attachments.setAdapter(adapter_attachments);
                        this.gv_container_attachments.setOnItemClickListener((parent, view1, position, id) -> onAttachmentItemClickListener(parent, view1, position));

                        this.lv_container_comments = view.findViewById(R.id.lv_student_circle_detail_reply_fragment_item_reference_item_comments);
                        ReplyCommentAdapter adapter_comments = new ReplyCommentAdapter(
                                mContext, null
                        );
                        this.lv_container_comments.setAdapter(adapter_comments);
                    }

                }

                /**
                 * Client 1 hides the phone icon and any other value shows it, the same rule reply
                 * rows use.
                 */
                public void fillView(JSONObject reference, int type, int position) {
                    this.tv_username.setText(reference.getString("UserName"));
                    this.tv_floor_number.setText(String.format("第%d条", reference.getIntValue("GlobalNo")));
                    this.iv_is_phone.setVisibility(reference.getIntValue("Client") == 1 ? View.GONE : View.VISIBLE);
                    if (type == REFERENCE_VIEW_DELETED) {
                        this.tv_deleted_tip.setVisibility(View.VISIBLE);
                    } else if (type == REFERENCE_VIEW_NORMAL) {
                        //时间
                        this.tv_time.setText(reference.getString("ReplyTime"));
                        //内容
                        if (TextUtils.isEmpty(reference.getString("ReplyContent"))) {
                            this.tv_content.setVisibility(View.GONE);
                        } else {
                            this.tv_content.setVisibility(View.VISIBLE);
                            this.tv_content.setText(face_parser.replace(Html.fromHtml(reference.getString("ReplyContent"))));
                        }
                        //打开批注List
                        ReplyCommentAdapter adapter_comments = (ReplyCommentAdapter) this.lv_container_comments.getAdapter();
                        // The comment and attachment lists are cleared before refilling, so a
                        // rebound view never keeps entries from the quote it showed before.
                        adapter_comments.clear();
                        adapter_comments.setReply(position);
                        JSONArray arr_comments = reference.getJSONArray("Comments");
                        for (int i = 0; arr_comments != null && i < arr_comments.size(); ++i) {
                            JSONObject comment = arr_comments.getJSONObject(i);
                            adapter_comments.add(comment);
                        }
                        adapter_comments.notifyDataSetChanged();
                        this.lv_container_comments.setVisibility(arr_comments != null && arr_comments.size() > 0 ? View.VISIBLE : View.GONE);
                        //打开附件
                        JSONArray arr_attachments = reference.getJSONArray("Attachments");
                        ReplyAttachmentAdapter adapter_attachments = (ReplyAttachmentAdapter) this.gv_container_attachments.getAdapter();
                        adapter_attachments.clear();
                        this.gv_container_attachments.setVisibility(arr_attachments != null && arr_attachments.size() > 0 ? View.VISIBLE : View.GONE);
                        for (int i = 0; arr_attachments != null && i < arr_attachments.size(); ++i) {
                            JSONObject attachment = arr_attachments.getJSONObject(i);
                            adapter_attachments.add(attachment);
                        }
                        adapter_attachments.notifyDataSetChanged();
                    }
                }

                /**
                 * Picks background and padding from the quote's place in the list. With padding 10
                 * px, line space 4 px and four quotes, index 0 gets 10, indexes 1 and 2 get 14,
                 * and index 3 gets 18; a single quote gets 10, and of two, the second gets 14.
                 */
                public void changeLayout(int index, int count) {
                    if (count == 1) {
                        //整个只有一个
                        this.rootView.setBackgroundResource(R.drawable.reply_item_ref_1_1);
                        this.rootView.setPadding(padding, padding, padding, padding);
                    } else if (count == 2) {
                        //只有2个
                        if (index == 0) {
                            this.rootView.setBackgroundResource(R.drawable.reply_item_ref_2_1);
                            this.rootView.setPadding(padding, padding, padding, padding);
                        } else {
                            this.rootView.setBackgroundResource(R.drawable.reply_item_ref_2_2);
                            this.rootView.setPadding(padding + lineSpace, padding + lineSpace, padding + lineSpace, padding + lineSpace);
                        }
                    } else if (count > 2) {
                        if (index == 0) {
                            this.rootView.setBackgroundResource(R.drawable.reply_item_ref_3_1);
                            this.rootView.setPadding(padding, padding, padding, padding);
                        } else if (index < count - 1) {
                            this.rootView.setBackgroundResource(R.drawable.reply_item_ref_3_2);
                            this.rootView.setPadding(padding + lineSpace, padding + lineSpace, padding + lineSpace, padding + lineSpace);
                        } else {
                            this.rootView.setBackgroundResource(R.drawable.reply_item_ref_3_3);
                            this.rootView.setPadding(padding + lineSpace * 2, padding + lineSpace * 2, padding + lineSpace * 2, padding + lineSpace * 2);
                        }
                    }
                }

            }

            @Override
            protected void fillView(Holder holder, JSONObject data, int position) {
                int type = getItemViewType(position);
                // Layout is set before content, and depends on getCount, so it reflects the list
                // size at bind time.
                holder.changeLayout(position, getCount());
                holder.fillView(data, type, position);
            }

            @Override
            protected View getView(int position) {
                int view_layout_res = R.layout.activity_student_circle_detail_reply_fragment_item_reference_item;
                int type = getItemViewType(position);
                if (type == REFERENCE_VIEW_DELETED) {
                    view_layout_res = R.layout.activity_student_circle_detail_reply_fragment_item_reference_item_deleted;
                }
                View view = mInflater.inflate(view_layout_res, null);
                view.setTag(new Holder(view, type));
                return view;
            }

            @Override
            public int getViewTypeCount() {
                return REFERENCE_VIEW_COUNT;
            }

            @Override
            public int getItemViewType(int position) {
                // Quotes marked IsDel use the deleted layout, which shows only the author, floor
                // number and a deleted notice.
                return getItem(position).getBooleanValue("IsDel") ? REFERENCE_VIEW_DELETED : REFERENCE_VIEW_NORMAL;
            }

        }

        /**
         * Shows a reply's comments; the parent holder sets reply_position on every bind so a
         * comment tap can look up its reply through ReplyAdapter.getItem.
         */
        private class ReplyCommentAdapter extends com.cms.peixun.adapter.BaseAdapter<JSONObject, ReplyCommentAdapter.Holder> {

            /**
             * Holds the parent reply's row index, refreshed by setReply each time the parent row
             * is bound.
             */
            private int reply_position;
            private final OnReplyClickListener onCommentClickListener;

            public ReplyCommentAdapter(Context mContext, OnReplyClickListener commentClickListener) {
                super(mContext);
                onCommentClickListener = commentClickListener;
            }

            public void setReply(int position) {
                reply_position = position;
            }

            @Override
            protected View getView(int position) {
                View view = mInflater.inflate(R.layout.activity_student_circle_detail_reply_fragment_item_comment_item, null);
                view.setTag(new Holder(view));
                return view;
            }

            public class Holder {
                private int comment_position;
                private final TextView tv_username;
                private final TextView tv_time;
                private final TextView tv_content;
                private final NoScrollGridView gv_container_attachments;

                public Holder(View view) {
                    // Positions are read when the tap happens, not when the view is built, so a
                    // rebound view reports the comment it currently shows.
                    view.setOnClickListener(view1 -> {
                        if (onCommentClickListener != null) {
                            JSONObject reply = ReplyAdapter.this.getItem(ReplyCommentAdapter.this.reply_position);
                            JSONObject comment = ReplyCommentAdapter.this.getItem(comment_position);
                            onCommentClickListener.onCommentClick(ReplyAdapter.this, ReplyCommentAdapter.this, view1, reply_position, reply, comment_position, comment);
                        }
                    });
                    this.tv_username = view.findViewById(R.id.tv_student_circle_detail_reply_fragment_item_comment_item_username);
                    this.tv_time = view.findViewById(R.id.tv_student_circle_detail_reply_fragment_item_comment_item_time);
                    this.tv_content = view.findViewById(R.id.tv_student_circle_detail_reply_fragment_item_comment_item_content);

                    this.gv_container_attachments = view.findViewById(R.id.gv_student_circle_detail_reply_fragment_item_comment_item_attachments);
                    ReplyAttachmentAdapter adapter_attachments = new ReplyAttachmentAdapter(
                            mContext, DisplayUtil.read_dip2px(mContext, R.dimen.space_80)
                    );
                    this.gv_container_attachments.setAdapter(adapter_attachments);
                    this.gv_container_attachments.setOnItemClickListener((parent, view1, position, id) -> onAttachmentItemClickListener(parent, view1, position));
                    this.gv_container_attachments.setClickable(true);
                    // A touch on an empty part of the attachment grid is passed on as a tap on the
                    // comment itself and is consumed by returning true.
                    this.gv_container_attachments.setOnTouchBlankPositionListener(() -> {
                        if (onCommentClickListener != null) {
                            JSONObject reply = ReplyAdapter.this.getItem(ReplyCommentAdapter.this.reply_position);
                            JSONObject comment = ReplyCommentAdapter.this.getItem(comment_position);
                            onCommentClickListener.onCommentClick(ReplyAdapter.this, ReplyCommentAdapter.this, view, reply_position, reply, comment_position, comment);
                        }
                        return true;
                    });
                }

                public void fillView(JSONObject comment, int position) {
                    // The position is stored first so taps arriving after this bind resolve the
                    // right comment.
                    this.comment_position = position;
                    this.tv_username.setText(comment.getString("UserName"));
                    this.tv_time.setText(comment.getString("CreateTime"));
                    if (TextUtils.isEmpty(comment.getString("CommentContent"))) {
                        this.tv_content.setVisibility(View.GONE);
                    } else {
                        this.tv_content.setVisibility(View.VISIBLE);
                        this.tv_content.setText(face_parser.replace(Html.fromHtml(comment.getString("CommentContent"))));
                    }
                    JSONArray attachments = comment.getJSONArray("Attachments");
                    ReplyAttachmentAdapter adapter_attachments = (ReplyAttachmentAdapter) this.gv_container_attachments.getAdapter();
                    adapter_attachments.clear();
                    // An empty or absent attachment array hides the grid; the adapter is still
                    // notified so it drops old entries.
                    if (attachments == null || attachments.size() == 0) {
                        this.gv_container_attachments.setVisibility(View.GONE);
                    } else {
                        this.gv_container_attachments.setVisibility(View.VISIBLE);
                        for (int i = 0; i < attachments.size(); ++i) {
                            adapter_attachments.add(attachments.getJSONObject(i));
                        }
                    }
                    adapter_attachments.notifyDataSetChanged();
                }

            }

            @Override
            protected void fillView(Holder holder, JSONObject data, int position) {
                holder.fillView(data, position);
            }

        }


        /**
         * Built for one view type; fields belonging to the other layout stay null, and fillView
         * branches on view_type so only the assigned views are touched.
         */
        public class Holder {

            private final int view_type;
            private CircularImage2 iv_avatar;
            private TextView tv_username;
            private ImageView iv_is_phone;
            private TextView tv_floor_number;
            //删除
            private TextView tv_deleted_tip;
            //正常
            private TextView tv_time;
            private TextView tv_system_notice;       //系统通知
            private TextView tv_resend;
            private TextView tv_reference_tip;
            private NoScrollListView lv_container_references;
            private EmojiconTextView tv_content;
            private NoScrollGridView gv_container_attachments;
            private NoScrollListView lv_container_comments;
            /**
             * Updated by fillView on every bind; the click handlers read it at tap time to find
             * the current reply.
             */
            private int position;

            public Holder(View view, int view_type) {
                this.view_type = view_type;
                // A tap anywhere on the row, deleted or not, reaches onReplyClick; the handler
                // itself ignores deleted replies.
                view.setOnClickListener(v -> {
                    if (onReplyClickListener != null) {
                        JSONObject reply = getItem(position);
                        onReplyClickListener.onReplyClick(ReplyAdapter.this, v, position, reply);
                    }
                });
                if (view_type == REPLY_VIEW_Deleted) {
                    this.iv_avatar = view.findViewById(R.id.iv_student_circle_detail_reply_fragment_item_deleted_avatar);
                    this.tv_username = view.findViewById(R.id.tv_student_circle_detail_reply_fragment_item_deleted_username);
                    this.iv_is_phone = view.findViewById(R.id.iv_student_circle_detail_reply_fragment_item_deleted_is_phone);
                    this.tv_floor_number = view.findViewById(R.id.tv_student_circle_detail_reply_fragment_item_deleted_floor_number);
                    this.tv_deleted_tip = view.findViewById(R.id.tv_student_circle_detail_reply_fragment_item_deleted_tip);
                } else if (view_type == REPLY_VIEW_Normal) {
                    this.iv_avatar = view.findViewById(R.id.iv_student_circle_detail_reply_fragment_item_avatar);
                    this.tv_username = view.findViewById(R.id.tv_student_circle_detail_reply_fragment_item_username);
                    this.iv_is_phone = view.findViewById(R.id.iv_student_circle_detail_reply_fragment_item_is_phone);
                    this.tv_floor_number = view.findViewById(R.id.tv_student_circle_detail_reply_fragment_item_floor_number);
                    this.tv_time = view.findViewById(R.id.tv_student_circle_detail_reply_fragment_item_time);
                    this.tv_system_notice = view.findViewById(R.id.tv_student_circle_detail_reply_fragment_item_system_notice);
                    this.tv_system_notice.setVisibility(View.GONE);
                    this.tv_resend = view.findViewById(R.id.tv_student_circle_detail_reply_fragment_item_resend);
                    this.tv_resend.setVisibility(View.GONE);
                    this.tv_reference_tip = view.findViewById(R.id.tv_student_circle_detail_reply_fragment_item_reference_tip);
                    this.tv_reference_tip.setVisibility(View.GONE);
                    this.tv_reference_tip.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    // The expanded state is stored on the reply's JSON, so it survives rebinding
                    // while that object stays in the list; the old value decides the new
                    // visibility, so a shown list is hidden and a hidden one shown.
                    this.tv_reference_tip.setOnClickListener(v -> {
                        JSONObject reply = getItem(position);
                        boolean is_shown = reply.getBooleanValue("references_is_shown");
                        reply.put("references_is_shown", !is_shown);
                        this.lv_container_references.setVisibility(is_shown ? View.GONE : View.VISIBLE);
                    });
                    this.lv_container_references = view.findViewById(R.id.lv_student_circle_detail_reply_fragment_item_references);
                    this.lv_container_references.setVisibility(View.GONE);
                    ReplyReferenceAdapter adapter_reference = new ReplyReferenceAdapter(
                            mContext
                    );
                    this.lv_container_references.setAdapter(adapter_reference);
                    this.tv_content = view.findViewById(R.id.tv_student_circle_detail_reply_fragment_item_content);

                    this.gv_container_attachments = view.findViewById(R.id.gv_student_circle_detail_reply_fragment_item_attachments);
                    ReplyAttachmentAdapter adapter_attachments = new ReplyAttachmentAdapter(
                            mContext, DisplayUtil.read_dip2px(mContext, R.dimen.space_90)
                    );
                    this.gv_container_attachments.setAdapter(adapter_attachments);
                    this.gv_container_attachments.setOnItemClickListener((parent, view1, position, id) -> onAttachmentItemClickListener(parent, view1, position));
                    this.gv_container_attachments.setVisibility(View.GONE);
                    this.gv_container_attachments.setOnTouchBlankPositionListener(() -> {
                        if (onReplyClickListener != null) {
                            JSONObject reply = getItem(position);
                            onReplyClickListener.onReplyClick(ReplyAdapter.this, view, position, reply);
                        }
                        return true;
                    });

                    this.lv_container_comments = view.findViewById(R.id.lv_student_circle_detail_reply_fragment_item_comments);
                    this.lv_container_comments.setVisibility(View.GONE);
                    // onReplyClickListener is copied at construction, so rows built before a
                    // listener is set keep null and ignore comment taps.
                    ReplyCommentAdapter adapter_comments = new ReplyCommentAdapter(
                            mContext, onReplyClickListener
                    );
                    this.lv_container_comments.setAdapter(adapter_comments);
                }
            }

            /**
             * Fields shared by both layouts are bound first; everything after the type check
             * applies only to normal rows.
             */
            public void fillView(JSONObject reply, int position) {
                this.position = position;
                loadUserImageHeader(reply.getString("Avatar"), this.iv_avatar, reply.getIntValue("Sex"));
                this.tv_username.setText(reply.getString("UserName"));
                this.tv_floor_number.setText(String.format("第%d条", reply.getIntValue("GlobalNo")));
                // Client 1 hides the phone icon; any other value shows it.
                this.iv_is_phone.setVisibility(reply.getIntValue("Client") == 1 ? View.GONE : View.VISIBLE);
                if (view_type == REPLY_VIEW_Deleted) {
                    this.tv_deleted_tip.setVisibility(View.VISIBLE);
                } else if (view_type == REPLY_VIEW_Normal) {
                    //时间
                    this.tv_time.setText(reply.getString("ReplyTime"));
                    //内容
                    if (TextUtils.isEmpty(reply.getString("ReplyContent"))) {
                        this.tv_content.setVisibility(View.GONE);
                    } else {
                        this.tv_content.setVisibility(View.VISIBLE);
                        this.tv_content.setText(face_parser.replace(Html.fromHtml(reply.getString("ReplyContent"))));
                    }
                    //系统通知
                    if (TextUtils.isEmpty(reply.getString("SysContent"))) {
                        this.tv_system_notice.setVisibility(View.GONE);
                    } else {
                        this.tv_system_notice.setVisibility(View.VISIBLE);
                        this.tv_system_notice.setText(reply.getString("SysContent"));
                    }
                    //重发
                    if (reply.getIntValue("ReplyNo") == reply.getIntValue("ReplyGlobalNo")) {
                        this.tv_resend.setVisibility(View.GONE);
                    } else {
                        // Shown when ReplyNo differs from ReplyGlobalNo: ReplyNo 5 with
                        // ReplyGlobalNo 9 shows the resend note for entry 5, while equal numbers
                        // hide it.
                        this.tv_resend.setVisibility(View.VISIBLE);
                        this.tv_resend.setText(String.format("重发第%d条", reply.getIntValue("ReplyNo")));
                    }
                    //打开引用List
                    ReplyReferenceAdapter adapter_reference = (ReplyReferenceAdapter) this.lv_container_references.getAdapter();
                    // Quotes are rebuilt from RefContent on every bind, because the view may have
                    // shown another reply before.
                    adapter_reference.clear();
                    String ref_content = reply.getString("RefContent");
                    // RefContent is a comma list of reply ids resolved through otherReplies; ids
                    // not yet loaded are skipped, so a reply can end up with no visible quote.
                    if (ref_content != null && !TextUtils.isEmpty(ref_content)) {
                        String[] otherIds = reply.getString("RefContent").split(",");
                        for (String otherId : otherIds) {
                            JSONObject other = getOtherReply(otherId);
                            if (other != null) adapter_reference.add(other);
                        }
                    }
                    if (adapter_reference.getCount() == 0) {
                        this.tv_reference_tip.setVisibility(View.GONE);
                        this.lv_container_references.setVisibility(View.GONE);
                    } else {
                        JSONObject first_ref = adapter_reference.getItem(0);
                        this.tv_reference_tip.setVisibility(View.VISIBLE);
                        // The tip names only the first quote's floor number even when several are
                        // listed; the list itself stays collapsed unless references_is_shown was
                        // set by a tap.
                        this.tv_reference_tip.setText(String.format("引用第(%d)条", first_ref.getIntValue("GlobalNo")));
                        this.lv_container_references.setVisibility(
                                reply.getBooleanValue("references_is_shown") ? View.VISIBLE : View.GONE
                        );
                    }
                    adapter_reference.notifyDataSetChanged();
                    //打开批注List
                    ReplyCommentAdapter adapter_comments = (ReplyCommentAdapter) this.lv_container_comments.getAdapter();
                    adapter_comments.clear();
                    // The reply position is set before the comments are added, so any comment tap
                    // resolves to this reply.
                    adapter_comments.setReply(position);
                    JSONArray arr_comments = reply.getJSONArray("Comments");
                    for (int i = 0; arr_comments != null && i < arr_comments.size(); ++i) {
                        JSONObject comment = arr_comments.getJSONObject(i);
                        adapter_comments.add(comment);
                    }
                    adapter_comments.notifyDataSetChanged();
                    this.lv_container_comments.setVisibility(arr_comments != null && arr_comments.size() > 0 ? View.VISIBLE : View.GONE);
                    //打开附件
                    JSONArray arr_attachments = reply.getJSONArray("Attachments");
                    ReplyAttachmentAdapter adapter_attachments = (ReplyAttachmentAdapter) this.gv_container_attachments.getAdapter();
                    adapter_attachments.clear();
                    // Visibility is set from the JSON array before the grid is refilled, and an
                    // absent array counts as empty.
                    this.gv_container_attachments.setVisibility(arr_attachments != null && arr_attachments.size() > 0 ? View.VISIBLE : View.GONE);
                    for (int i = 0; arr_attachments != null && i < arr_attachments.size(); ++i) {
                        JSONObject attachment = arr_attachments.getJSONObject(i);
                        adapter_attachments.add(attachment);
                    }
                    adapter_attachments.notifyDataSetChanged();
                }
            }

        }

    }

}
