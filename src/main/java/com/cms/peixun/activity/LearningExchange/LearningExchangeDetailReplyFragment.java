/*
 * Loads the replies of one discussion subject from the server in pages and shows each reply with
 * the replies it quotes, its annotations and its attachments; the user can quote, reply, annotate,
 * edit or delete. onLazyLoad builds the views and a ReplyAdapter, and
 * loadLearningExchangeReplyList then fetches pages anchored on the first or last ReplyId already
 * loaded. Each write action opens BaseReplyEditorActivity under its own request code.
 * onActivityResult routes the result to a handler, which uploads new attachments one by one
 * through doUploadAttachment and then posts the form held in an OnAllAttachmentUploadComplete. The
 * subject passed to setSubject drives which reply buttons appear.
 */
package com.cms.peixun.activity.LearningExchange;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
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
import android.widget.LinearLayout;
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
import com.cms.peixun.bean.json.User;
import com.cms.peixun.common.AsyncMediaPlayer;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.DisplayUtil;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.FileUtils;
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
 * Owns the reply list state for a single subject id. m_subject may arrive before or after the
 * views exist, so changeReplyButtons is called both from setSubject and from lazyLoad, and it does
 * nothing until the button bar has been found.
 */
public class LearningExchangeDetailReplyFragment extends BasePageTitleLazyFragment {
    /**
     * Intent extra keys are written when the editor is started, and the result handlers read the
     * same keys back from the returned Intent. A handler ignores a result whose reply id or
     * comment id is missing or not positive.
     */
    private static final String EXTRA_OUT_POSITIONS = "positions";
    private static final String EXTRA_OUT_REPLY_ID = "replyId";
    private static final String EXTRA_OUT_COMMENT_ID = "commentId";
    private static final String EXTRA_OUT_USER_ID = "userId";
    /**
     * Each request code maps to exactly one handler in onActivityResult, so a new editor action
     * needs its own distinct value and its own branch there.
     */
    private static final int REQUEST_CODE_EDITOR_REFERENCE = 1;
    private static final int REQUEST_CODE_EDITOR_REPLY = 2;
    private static final int REQUEST_CODE_EDITOR_EDIT_REPLY = 3;
    private static final int REQUEST_CODE_EDITOR_COMMENT = 4;
    private static final int REQUEST_CODE_EDITOR_EDIT_COMMENT = 5;
    /**
     * The subject id is fixed at construction. It is sent as the list query id and the speak
     * request dataId, and it is also part of the reply and reply-edit URLs.
     */
    private final int m_subjectId;
    /**
     * Filled in onLazyLoad. It is compared with each reply's and comment's UserId to decide
     * whether edit and delete entries are offered, and it is sent as userId with uploads and speak
     * requests.
     */
    private int myUserId;
    /**
     * Stays null until setSubject is called. While it is null, canReply returns false and the
     * button bar stays hidden.
     */
    private JSONObject m_subject;
    private PullToRefreshListView mReplyListView;
    private ReplyAdapter mReplyAdapter;
    private TextView mReplyEmpty;
    private ImageButton mGotoTopButton;
    private OnRequestSpeakListener m_onRequestSpeakListener;
    private LinearLayout mReplyButtonBarLayout;
    private Button mReplyButton;
    private ImageButton mReplyToButton;

    public LearningExchangeDetailReplyFragment(int subjectId, String title) {
        super(title);
        m_subjectId = subjectId;
    }

    /**
     * The listener is called only from the success callback of requestSpeak. Nothing is reported
     * on failure.
     */
    public void setOnRequestSpeakListener(OnRequestSpeakListener onRequestSpeakListener) {
        m_onRequestSpeakListener = onRequestSpeakListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_learning_exchange_detail_reply_fragment, container, false);
    }

    @Override
    public void onLazyLoad() {
        // Runs once when the lazy fragment first becomes visible. getView() must already be
        // non-null here, or requireNonNull throws. The click listener is set before the adapter is
        // attached to the list, so every row Holder and comment adapter it creates receives that
        // listener.
        myUserId = User.userid(requireContext());
        View rootView = Objects.requireNonNull(getView());
        mReplyAdapter = new ReplyAdapter(requireContext());
        mReplyAdapter.setOnReplyClickListener(new ReplyAdapter.OnReplyClickListener() {
            @Override
            public void onReplyClick(BaseAdapter adapter, View view, int position, JSONObject reply) {
                // Disabling the tapped view for one second keeps a double tap from opening two
                // popup menus.
                view.setEnabled(false);
                view.postDelayed(() -> view.setEnabled(true), 1000);

                // Replies already marked deleted get no menu, because every action on them would
                // target a removed reply.
                if (reply.getBooleanValue("IsDel")) {
                    return;
                }

                int global_no = reply.getIntValue("GlobalNo");
                // Menu ids drive onMenuClicked. 1 quotes the reply, 2 adds an annotation, 3 edits
                // and 4 deletes. Ids 3 and 4 are added only when the reply's UserId equals the
                // current user. 0 is the cancel entry.
                List<DialogUtils.Menu> menus = new ArrayList<>();
                menus.add(new DialogUtils.Menu(1, String.format("引用(第%d条)", global_no)));
                menus.add(new DialogUtils.Menu(2, "添加批注"));
                if (reply.getIntValue("UserId") == myUserId) {
                    menus.add(new DialogUtils.Menu(3, "编辑"));
                    menus.add(new DialogUtils.Menu(4, "删除", R.color.red));
                }
                menus.add(new DialogUtils.Menu(0, "取消"));
                // A 15dp bottom spacing is converted to pixels once and applied to every menu
                // entry, so all entries share the same spacing.
                int bottom = DisplayUtil.dip2px(requireContext(), 15);
                for (DialogUtils.Menu menu : menus) {
                    menu.bottom = bottom;
                }

                DialogUtils.showPopupMenuFromBottom(requireActivity(), menus, new DialogUtils.BottomPopupMenuEvent() {
                    @Override
                    public void onMenuClicked(int tag, DialogUtils.Menu menu) {
                        // The cancel entry, id 0, matches none of these branches, so choosing it
                        // runs no action here.
                        if (menu.id == 1) {
                            // 引用
                            startReferenceReplyForResult(reply);
                        } else if (menu.id == 2) {
                            // 添加批注
                            startCommentForResult(position, reply);
                        } else if (menu.id == 3) {
                            // 编辑
                            startEditReplyForResult(position, reply);
                        } else if (menu.id == 4) {
                            // 删除
                            DialogUtils.showCustomButtonDialog(requireContext(),
                                    "提示",
                                    String.format("是否要删除(第%d条)？", reply.getIntValue("GlobalNo")),
                                    "删除",
                                    new DialogUtils.DefaultOnDialogListener<Void>() {
                                        @Override
                                        public void onDialogSubmit(Void v) {
                                            // The delete request is sent only after the user
                                            // confirms. The reply adapter is passed along so the
                                            // row can switch to its deleted layout when the server
                                            // reports success.
                                            doDeleteReply(adapter, reply);
                                        }
                                    });
                        }
                    }
                });
            }

            @Override
            public void onCommentClick(BaseAdapter replyAdapter, BaseAdapter adapter, View view, int replyPositions, JSONObject reply, int commentPositions, JSONObject comment) {
                view.setEnabled(false);
                view.postDelayed(() -> view.setEnabled(true), 1000);

                // Only the comment's author gets a menu. Tapping someone else's comment only
                // triggers the one-second disable.
                if (comment.getIntValue("UserId") != myUserId) {
                    return;
                }

                // The comment menu title and the delete prompt use the parent reply's GlobalNo,
                // because comments carry no number of their own.
                int global_no = reply.getIntValue("GlobalNo");
                List<DialogUtils.Menu> menus = new ArrayList<>();
                menus.add(new DialogUtils.Menu(1, String.format("编辑批注(第%d条)", global_no)));
                menus.add(new DialogUtils.Menu(2, "删除批注"));
                menus.add(new DialogUtils.Menu(0, "取消"));
                int bottom = DisplayUtil.dip2px(requireContext(), 15);
                for (DialogUtils.Menu menu : menus) {
                    menu.bottom = bottom;
                }

                DialogUtils.showPopupMenuFromBottom(requireActivity(), menus, new DialogUtils.BottomPopupMenuEvent() {
                    @Override
                    public void onMenuClicked(int tag, DialogUtils.Menu menu) {
                        if (menu.id == 1) {
                            // 编辑批注
                            startEditCommentForResult(replyPositions, reply, commentPositions, comment);
                        } else if (menu.id == 2) {
                            // 删除批注
                            DialogUtils.showCustomButtonDialog(requireContext(),
                                    "提示",
                                    String.format("是否要删除(第%d条)批注？", reply.getIntValue("GlobalNo")),
                                    "删除",
                                    new DialogUtils.DefaultOnDialogListener<Void>() {
                                        @Override
                                        public void onDialogSubmit(Void v) {
                                            doDeleteComment(replyAdapter, adapter, reply, commentPositions, comment);
                                        }
                                    });
                        }
                    }
                });
            }
        });
        mReplyEmpty = (TextView) rootView.findViewById(R.id.tv_learning_exchange_detail_reply_empty);
        mReplyListView = (PullToRefreshListView) rootView.findViewById(R.id.lv_learning_exchange_detail_reply_list);
        // BOTH turns on pull-down, which loads with pullType 1 before the first row, and pull-up,
        // which loads with pullType -1 after the last row.
        mReplyListView.setMode(PullToRefreshBase.Mode.BOTH);
        mReplyListView.setEmptyView(mReplyEmpty);
        mReplyListView.setAdapter(mReplyAdapter);
        mReplyListView.getRefreshableView().setSmoothScrollbarEnabled(true);
        mReplyListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // pullType : 1 top, 0 init, -1 bottom
                loadLearningExchangeReplyList(1, 0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadLearningExchangeReplyList(-1, 0);
            }
        });
        // Reaching the last visible row triggers the same bottom load as pulling up, so the list
        // also pages forward without a pull gesture.
        mReplyListView.setOnLastItemVisibleListener(() -> LearningExchangeDetailReplyFragment.this.loadLearningExchangeReplyList(-1, 0));
        mReplyListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The go-to-top button appears once the first visible row index is above 1, and
                // hides again near the top.
                if (firstVisibleItem > 1) {
                    mGotoTopButton.setVisibility(View.VISIBLE);
                } else {
                    mGotoTopButton.setVisibility(View.GONE);
                }
            }
        });
        mGotoTopButton = (ImageButton) rootView.findViewById(R.id.btn_learning_exchange_detail_reply_goto_top);
        mGotoTopButton.setOnClickListener(v -> mReplyListView.setSelection(0));
        mGotoTopButton.setVisibility(View.GONE);
        mReplyButtonBarLayout = (LinearLayout) rootView.findViewById(R.id.ll_learning_exchange_detail_reply_button_bar);
        mReplyButtonBarLayout.setVisibility(View.GONE);
        mReplyButton = (Button) rootView.findViewById(R.id.btn_learning_exchange_detail_reply_add);
        // Speakers must pass the SpeakerState gate. -1 and 2 send a speak request, 1 opens the
        // editor, and 0 (pending review) falls through and does nothing. Non-speakers always open
        // the editor. userId -1 means the reply has no chosen recipient.
        mReplyButton.setOnClickListener(v -> {
            if (isSpeaker()) {
                int speakstatus = m_subject.getIntValue("SpeakerState");
                if (speakstatus == -1 | speakstatus == 2) {
                    requestSpeak();//申请发言
                } else if (speakstatus == 1) {
                    //可以发言
                    startReplyForResult(-1, null);
                }
            } else {
                //可以发言
                startReplyForResult(-1, null);
            }
        });
        mReplyToButton = (ImageButton) rootView.findViewById(R.id.btn_learning_exchange_detial_reply_to);
        mReplyToButton.setOnClickListener(v -> {
            startReplyToForResult();
        });
        mReplyToButton.setVisibility(View.GONE);

        // The initial load uses pullType 0 with no anchor. The adapter is still empty, so replyId
        // stays 0 and the list is cleared and filled from the response.
        loadLearningExchangeReplyList(0, 0);
    }


    @Override
    public void onDestroyView() {
        // Stops audio that a reply attachment started, so it does not keep playing after the list
        // views are gone.
        if (mReplyAdapter != null && mReplyAdapter.player != null && mReplyAdapter.player.isPlaying()) {
            mReplyAdapter.player.stop();
        }
        super.onDestroyView();
    }

    @Override
    protected void lazyLoad(String args) {
        super.lazyLoad(args);
        // Re-evaluates the buttons every time the lazy load runs, covering a subject that was set
        // before onLazyLoad found the button bar.
        changeReplyButtons();
    }

    public void setSubject(JSONObject subject) {
        m_subject = subject;
        changeReplyButtons();
    }

    private void changeReplyButtons() {
        // Returns without changes before onLazyLoad, because the views are not looked up yet. For
        // speakers the label follows SpeakerState: -1 or 2 shows the speak-request text, 0 the
        // awaiting-review text, and any other value the plain reply text.
        if (mReplyButtonBarLayout != null) {
            if (canReply()) {
                mReplyButtonBarLayout.setVisibility(View.VISIBLE);
                if (isDirect()) {
                    mReplyToButton.setVisibility(View.VISIBLE);
                } else {
                    mReplyToButton.setVisibility(View.GONE);
                }
                if (isSpeaker()) {
                    int speakstatus = m_subject.getIntValue("SpeakerState");
                    if (speakstatus == -1 | speakstatus == 2) {
                        mReplyButton.setText("申请发言");
                    } else if (speakstatus == 0) {
                        mReplyButton.setText("发言待审核");
                    } else {
                        mReplyButton.setText("回复");
                    }
                }
            } else {
                mReplyButtonBarLayout.setVisibility(View.GONE);
            }
        }
    }

    private boolean canReply() {
        // Returns false only while no subject is set. Every other path, speaker or not, ends in
        // true.
        if (m_subject == null) return false;
        if (isDirect()) return true;
        if (isSpeaker()) //发言人员
        {
        }
        return true;
    }

    private boolean isDirect() {
        // True only when the current user created the subject and the nested SubjectInfo object
        // has IsDirect equal to 1. Only then is the reply-to button shown.
        return m_subject.getIntValue("CreateUserId") == myUserId
                && m_subject.getJSONObject("SubjectInfo").getIntValue("IsDirect") == 1;
    }

    private boolean isSpeaker() {
        // A user counts as a speaker needing the SpeakerState gate when IsSpeaker is true and
        // IsSpeak is false.
        return !m_subject.getBooleanValue("IsSpeak") && m_subject.getBooleanValue("IsSpeaker");
    }

    private void doUploadAttachment(final ArrayList<BaseReplyEditorActivity.Attachment> attachments, final LearningExchangeDetailReplyFragment.OnAllAttachmentUploadComplete onAllAttachmentUploadComplete) {
        // Works through the list recursively from its head and removes each entry only once it is
        // handled. An entry with att_att_id above 0 is already on the server and is turned into
        // JSON with no upload. Any other entry is uploaded from its local path, and the first
        // object in the response's Data array is kept. When the list is empty, or is null from the
        // start, onComplete runs. For example, [existing 7, new file] appends 7's JSON, uploads
        // the file, appends its result, then posts.
        if (attachments == null || attachments.size() <= 0) {
            onAllAttachmentUploadComplete.onComplete();
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        // Sent with every upload together with the current user id.
        params.put("modelId", "2");
        params.put("userId", "" + myUserId);

        final BaseReplyEditorActivity.Attachment att = attachments.get(0);
        if (att.att_att_id > 0){
            attachments.remove(att);

            JSONObject attach = new JSONObject();
            // The key id holds att_att_id, which is the key each onComplete reads from every
            // uploadedAttachments entry. The other keys mirror the fields copied from the editor's
            // attachment.
            attach.put("id",att.att_att_id);
            attach.put("FileId", att.att_id);
            attach.put("FilePath",att.att_path);
            attach.put("FileName",att.att_name);
            attach.put("FileExt",att.att_ext);
            attach.put("size",att.att_size);
            onAllAttachmentUploadComplete.uploadedAttachments.add(attach);
            doUploadAttachment(attachments, onAllAttachmentUploadComplete);

        }
        else {
            new NetManager(requireContext()).uploadFile(
                    "/Attachment/UploadFile",
                    params,
                    new File(att.att_path),
                    new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            // The entry is removed only on success, so a failed upload leaves it
                            // at the head of the list, ready for the retry below.
                            attachments.remove(att);

                            JSONObject jo = JSON.parseObject(response.body());
                            JSONArray attach = jo.getJSONArray("Data");
                            onAllAttachmentUploadComplete.uploadedAttachments.add(attach.getJSONObject(0));
                            doUploadAttachment(attachments, onAllAttachmentUploadComplete);
                        }

                        @Override
                        public void onError(Response<String> response) {
                            // On failure the user gets both a retry dialog and a toast. Retry
                            // calls doUploadAttachment again with the same remaining list and the
                            // same collector, so items that already succeeded are not uploaded
                            // twice.
                            DialogUtils.showCustomButtonDialog(requireContext(),
                                    "错误",
                                    "附件上传失败, 是否重试?",
                                    "重试",
                                    new DialogUtils.DefaultOnDialogListener<Void>() {
                                        @Override
                                        public void onDialogSubmit(Void v) {
                                            doUploadAttachment(attachments, onAllAttachmentUploadComplete);
                                        }
                                    });
                            Toast.makeText(requireContext(), "附件上传失败", Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes each editor result by request code. Codes this fragment did not issue go to the
        // superclass.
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
        } else super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 申请发言
     */
    private void requestSpeak() {
        // Posts a speaker state change for this subject and the current user. The subject's
        // SpeakerState is not changed locally; the listener is left to refresh whatever shows it.
        HashMap<String, String> params = new HashMap<>();
        params.put("dataId", "" + m_subjectId);
        params.put("userId", "" + myUserId);
        params.put("moduleId", "23");
        params.put("state", "0");
        new NetManager(requireContext()).post(
                "changeSpeakerState",
                "/SpeakUser/SetSpeakState",
                params,
                new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (m_onRequestSpeakListener != null) m_onRequestSpeakListener.onRequest();
                    }
                });
    }

    /**
     * 回复给
     */
    private void startReplyToForResult() {
        // AlluserJson is a JSON array stored as a string in the subject and parsed on each call.
        // The first choice has id 0 and the all-members label. Each user entry uses UserId as its
        // id and RealName, or the trimmed UserName when RealName is empty, as its label. Picking
        // the all-members entry passes userId 0, which is not negative, so the editor opens with a
        // named title and onReplyResult later sends toUserId 0.
        JSONArray jo = JSON.parseArray(m_subject.getString("AlluserJson"));
        List<DialogUtils.Menu> dialogListItem = new ArrayList<>();
        dialogListItem.add(new DialogUtils.Menu(0, "全部人员"));
        for (int i = 0; i < jo.size(); i++) {
            JSONObject dt = jo.getJSONObject(i);
            String realName = dt.getString("RealName");
            if (TextUtils.isEmpty(realName)) {
                realName = dt.getString("UserName").trim();
            }
            dialogListItem.add(new DialogUtils.Menu(dt.getIntValue("UserId"), realName));
        }
        DialogUtils.showSingleChoiceDialog(requireContext(),
                "选择回复的人员",
                dialogListItem,
                new DialogUtils.DefaultOnDialogListener<DialogUtils.Menu>() {
                    @Override
                    public void onDialogSubmit(DialogUtils.Menu v) {
                        startReplyForResult(v.id, v.name);
                    }
                });
    }


    /**
     * 引用其他人的回复
     *
     * @param obj 其他人的回复数据
     */
    private void startReferenceReplyForResult(JSONObject obj) {
        // The quoted reply's ReplyId goes out as an extra so onReferenceReplyResult can read it
        // back and build /Subject/ReplyRef/{id}.
        Intent intent = new Intent();
        intent.setClass(requireContext(), BaseReplyEditorActivity.class);
        intent.putExtra("title", String.format("引用(第%d条)", obj.getIntValue("GlobalNo")));
        intent.putExtra("content_allow_empty", false);
        intent.putExtra(EXTRA_OUT_REPLY_ID, obj.getIntValue("ReplyId"));
        startActivityForResult(intent, REQUEST_CODE_EDITOR_REFERENCE);
    }

    private void onReferenceReplyResult(int resultCode, Intent data) {
        // Drops cancelled results and results without a positive reply id. content and attachments
        // come from the editor's result extras.
        if (resultCode != Activity.RESULT_OK) return;
        int reply_id = data.getIntExtra(EXTRA_OUT_REPLY_ID, 0);
        if (reply_id <= 0) return;
        String content = data.getStringExtra("content");
        ArrayList<BaseReplyEditorActivity.Attachment> attachments = data.getParcelableArrayListExtra(
                "attachments");

        LearningExchangeDetailReplyFragment.OnAllAttachmentUploadComplete onComplete = new LearningExchangeDetailReplyFragment.OnAllAttachmentUploadComplete() {
            @Override
            void onComplete() {
                // Attachment ids are comma-joined into attachmentIds for this endpoint; the other
                // handlers use the key attach. With no attachments, TextUtils.join gives an empty
                // string.
                String url = String.format("/Subject/ReplyRef/%d", reply_id);
                ArrayList<String> attachmentIds = new ArrayList<>();
                for (int i = 0; i < uploadedAttachments.size(); ++i) {
                    attachmentIds.add(uploadedAttachments.getJSONObject(i).getString("id"));
                }
                args.put("attachmentIds", TextUtils.join(",", attachmentIds));
                new NetManager(requireContext()).post(
                        "onReferenceReplyResult",
                        url,
                        args,
                        new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                JSONObject jo = JSON.parseObject(response.body());
                                if (jo.getInteger("Result") != 0) {
                                    loadLearningExchangeReplyList(1, 0);
                                }
                            }
                        });
            }
        };
        // The form fields are filled before doUploadAttachment is called, because with no
        // attachments it calls onComplete at once and posts immediately.
        onComplete.args.put("replyText", content);
        onComplete.args.put("replyHtml", content);
        onComplete.args.put("smsRemindReplyer", "false");
        onComplete.args.put("smsRemindUserIds", "");

        doUploadAttachment(attachments, onComplete);
    }

    private void startReplyForResult(int userId, String name) {
        // A negative userId opens a plain reply. Any other value, including 0 from the all-members
        // choice, adds a name to the title and puts the target user id into the extras.
        Intent intent = new Intent();
        intent.setClass(requireContext(), BaseReplyEditorActivity.class);
        intent.putExtra("content_allow_empty", false);
        if (userId < 0) {
            intent.putExtra("title", "回复");
        } else {
            intent.putExtra("title", String.format("回复(%s)", name));
            intent.putExtra(EXTRA_OUT_USER_ID, userId);
        }
        startActivityForResult(intent, REQUEST_CODE_EDITOR_REPLY);
    }

    private void onReplyResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) return;
        // -1 is the default when no target was chosen, and it keeps toUserId out of the form
        // below.
        int toUserId = data.getIntExtra(EXTRA_OUT_USER_ID, -1);
        String content = data.getStringExtra("content");
        ArrayList<BaseReplyEditorActivity.Attachment> attachments = data.getParcelableArrayListExtra(
                "attachments");

        LearningExchangeDetailReplyFragment.OnAllAttachmentUploadComplete onComplete = new LearningExchangeDetailReplyFragment.OnAllAttachmentUploadComplete() {
            @Override
            void onComplete() {
                // New replies are posted to the subject's reply URL, with uploaded attachment ids
                // comma-joined under attach.
                String url = String.format("/Subject/Reply/%d", m_subjectId);

                ArrayList<String> attachIds = new ArrayList<>();
                for (int i = 0; i < uploadedAttachments.size(); ++i) {
                    attachIds.add(uploadedAttachments.getJSONObject(i).getString("id"));
                }
                args.put("attach", TextUtils.join(",", attachIds));
                new NetManager(requireContext()).post(
                        "onEditReplyResult",
                        url,
                        args,
                        new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                JSONObject jo = JSON.parseObject(response.body());
                                // A non-zero Result is treated as a failure and answered with a
                                // retry dialog plus a toast. On success the list loads with
                                // pullType 1, anchored on the first loaded ReplyId, and the
                                // response rows are inserted at the top.
                                if (jo.getInteger("Result") != 0) {
                                    DialogUtils.showCustomButtonDialog(requireContext(),
                                            "错误",
                                            "回复失败, 是否重试?",
                                            "重试",
                                            new DialogUtils.DefaultOnDialogListener<Void>() {
                                                @Override
                                                public void onDialogSubmit(Void v) {
                                                    onComplete();
                                                }
                                            });
                                    Toast.makeText(requireContext(), "回复失败", Toast.LENGTH_SHORT).show();
                                } else {
                                    loadLearningExchangeReplyList(1, 0);
                                }
                            }
                        });
            }
        };
        onComplete.args.put("replyText", content);
        onComplete.args.put("replyHtml", content);
        onComplete.args.put("smsRemindReplyer", "false");
        onComplete.args.put("smsRemindUserIds", "");
        if (toUserId >= 0) {
            onComplete.args.put("toUserId", "" + toUserId);
        }

        doUploadAttachment(attachments, onComplete);
    }

    private void startEditReplyForResult(int positions, JSONObject obj) {
        // Converts the reply's server-side attachments into editor Attachment objects.
        // AttachmentId becomes att_att_id, so when the edit result comes back doUploadAttachment
        // treats the ones the user kept as already uploaded and only uploads files newly added in
        // the editor.
        JSONArray attachments = obj.getJSONArray("Attachments");
        ArrayList<BaseReplyEditorActivity.Attachment> al = new ArrayList<>();
        for (int i = 0; attachments != null && i < attachments.size(); ++i) {
            BaseReplyEditorActivity.Attachment att = new BaseReplyEditorActivity.Attachment();
            att.att_name = attachments.getJSONObject(i).getString("Name");
            att.att_path = attachments.getJSONObject(i).getString("Path");
            att.att_ext = attachments.getJSONObject(i).getString("Ext");
            att.att_size = attachments.getJSONObject(i).getIntValue("Size");
            att.att_id = attachments.getJSONObject(i).getString("id");
            att.att_att_id = attachments.getJSONObject(i).getIntValue("AttachmentId");
            al.add(att);
        }
        Intent intent = new Intent();
        intent.setClass(requireContext(), BaseReplyEditorActivity.class);
        intent.putExtra("title", "编辑回复");
        intent.putExtra("content", obj.getString("ReplyContent"));
        intent.putExtra("content_allow_empty", false);
        intent.putExtra(EXTRA_OUT_POSITIONS, positions);
        intent.putExtra(EXTRA_OUT_REPLY_ID, obj.getIntValue("ReplyId"));
        intent.putParcelableArrayListExtra("attachments", al);

        startActivityForResult(intent, REQUEST_CODE_EDITOR_EDIT_REPLY);
    }

    private void onEditReplyResult(int resultCode, Intent data) {
        // Edits post newReply and replyHtml plus the reply id. On success only that reply is
        // fetched again: a positive replyId makes loadLearningExchangeReplyList replace the
        // matching row in place.
        if (resultCode != Activity.RESULT_OK) return;
        int reply_id = data.getIntExtra(EXTRA_OUT_REPLY_ID, 0);
        if (reply_id <= 0) return;
        String content = data.getStringExtra("content");
        ArrayList<BaseReplyEditorActivity.Attachment> attachments = data.getParcelableArrayListExtra(
                "attachments");

        LearningExchangeDetailReplyFragment.OnAllAttachmentUploadComplete onComplete = new LearningExchangeDetailReplyFragment.OnAllAttachmentUploadComplete() {
            @Override
            void onComplete() {
                String url = String.format("/Subject/ReplyEdit/%d", m_subjectId);

                ArrayList<String> attachIds = new ArrayList<>();
                for (int i = 0; i < uploadedAttachments.size(); ++i) {
                    attachIds.add(uploadedAttachments.getJSONObject(i).getString("id"));
                }
                args.put("attach", TextUtils.join(",", attachIds));
                new NetManager(requireContext()).post(
                        "onEditReplyResult",
                        url,
                        args,
                        new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                JSONObject jo = JSON.parseObject(response.body());
                                if (jo.getInteger("Result") != 0) {
                                    DialogUtils.showCustomButtonDialog(requireContext(),
                                            "错误",
                                            "回复编辑失败, 是否重试?",
                                            "重试",
                                            new DialogUtils.DefaultOnDialogListener<Void>() {
                                                @Override
                                                public void onDialogSubmit(Void v) {
                                                    onComplete();
                                                }
                                            });
                                    Toast.makeText(requireContext(), "回复编辑失败", Toast.LENGTH_SHORT).show();
                                } else {
                                    // Passing the edited reply id refreshes just that row and
                                    // leaves the list position unchanged.
                                    loadLearningExchangeReplyList(0, reply_id);
                                }
                            }
                        });
            }
        };
        onComplete.args.put("newReply", content);
        onComplete.args.put("replyHtml", content);
        onComplete.args.put("replyId", "" + reply_id);

        doUploadAttachment(attachments, onComplete);
    }

    /**
     * The server request uses the reply's BaseId. On success nothing is reloaded. Setting IsDel on
     * the shared JSON object makes getItemViewType pick the deleted layout when the adapter
     * redraws, so the row stays in place as a deleted marker.
     */
    private void doDeleteReply(BaseAdapter adapter, JSONObject obj) {
        HashMap<String, String> params = new HashMap<>();
        params.put("replyId", obj.getString("BaseId"));
        new NetManager(requireContext()).post(
                "doDeleteReply",
                "/Subject/ReplyDelete",
                params,
                new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        // A failed delete only shows a toast naming the reply's GlobalNo; the row
                        // is left untouched.
                        Toast.makeText(requireContext(),
                                String.format("删除(第%d条)失败", obj.getIntValue("GlobalNo")),
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        obj.put("IsDel", true);
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Stores the row position as an int extra and the reply's ReplyId. onCommentResult refreshes
     * the row only when the positions extra comes back non-negative.
     */
    private void startCommentForResult(int positions, JSONObject obj) {
        Intent intent = new Intent();
        intent.setClass(requireContext(), BaseReplyEditorActivity.class);
        intent.putExtra("title", String.format("批注(第%d条)", obj.getIntValue("GlobalNo")));
        intent.putExtra("content_allow_empty", false);
        intent.putExtra(EXTRA_OUT_POSITIONS, positions);
        intent.putExtra(EXTRA_OUT_REPLY_ID, obj.getIntValue("ReplyId"));
        startActivityForResult(intent, REQUEST_CODE_EDITOR_COMMENT);
    }

    private void onCommentResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) return;
        // A missing reply id reads as -1 and is rejected by the check below. The comment endpoint
        // URL has no id in its path, so the reply id travels in the form as replyId.
        int reply_id = data.getIntExtra(EXTRA_OUT_REPLY_ID, -1);
        if (reply_id <= 0) return;
        String content = data.getStringExtra("content");
        ArrayList<BaseReplyEditorActivity.Attachment> attachments = data.getParcelableArrayListExtra(
                "attachments");

        LearningExchangeDetailReplyFragment.OnAllAttachmentUploadComplete onComplete = new LearningExchangeDetailReplyFragment.OnAllAttachmentUploadComplete() {
            @Override
            void onComplete() {
                String url = "/Subject/ReplyComment/";

                ArrayList<String> attachIds = new ArrayList<>();
                for (int i = 0; i < uploadedAttachments.size(); ++i) {
                    attachIds.add(uploadedAttachments.getJSONObject(i).getString("id"));
                }
                args.put("attach", TextUtils.join(",", attachIds));
                new NetManager(requireContext()).post(
                        "onCommentResult",
                        url,
                        args,
                        new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                JSONObject jo = JSON.parseObject(response.body());
                                if (jo.getInteger("Result") != 0) {
                                    DialogUtils.showCustomButtonDialog(requireContext(),
                                            "错误",
                                            "回复批注失败, 是否重试?",
                                            "重试",
                                            new DialogUtils.DefaultOnDialogListener<Void>() {
                                                @Override
                                                public void onDialogSubmit(Void v) {
                                                    onComplete();
                                                }
                                            });
                                    Toast.makeText(requireContext(), "回复编辑失败", Toast.LENGTH_SHORT).show();
                                } else {
                                    // The reply is fetched again only when the positions extra is
                                    // present. Every row position passed in by
                                    // startCommentForResult is 0 or greater.
                                    if (data.getIntExtra(EXTRA_OUT_POSITIONS, -1) < 0) return;
                                    loadLearningExchangeReplyList(0, reply_id);
                                }
                            }
                        }
                );
            }
        };
        onComplete.args.put("replyHtml", content);
        onComplete.args.put("replyText", content);
        onComplete.args.put("replyId", "" + reply_id);
        onComplete.args.put("smsRemindReplyer", "false");
        onComplete.args.put("smsRemindUserIds", "");

        doUploadAttachment(attachments, onComplete);
    }

    private void startEditCommentForResult(int replyPositions, JSONObject reply, int commentPositions, JSONObject comment) {
        // Works like the reply edit preparation but reads the comment's attachments. Both
        // positions are sent together as an Integer list under the same positions key, unlike the
        // single int used for comments and reply edits.
        JSONArray attachments = comment.getJSONArray("Attachments");
        ArrayList<BaseReplyEditorActivity.Attachment> al = new ArrayList<>();
        for (int i = 0; attachments != null && i < attachments.size(); ++i) {
            BaseReplyEditorActivity.Attachment att = new BaseReplyEditorActivity.Attachment();
            att.att_name = attachments.getJSONObject(i).getString("Name");
            att.att_path = attachments.getJSONObject(i).getString("Path");
            att.att_ext = attachments.getJSONObject(i).getString("Ext");
            att.att_size = attachments.getJSONObject(i).getIntValue("Size");
            att.att_id = attachments.getJSONObject(i).getString("id");
            att.att_att_id = attachments.getJSONObject(i).getIntValue("AttachmentId");
            al.add(att);
        }

        ArrayList<Integer> positions = new ArrayList<>();
        positions.add(replyPositions);
        positions.add(commentPositions);

        Intent intent = new Intent();
        intent.setClass(requireContext(), BaseReplyEditorActivity.class);
        intent.putExtra("title", "编辑批注");
        intent.putExtra("content", comment.getString("CommentContent"));
        intent.putParcelableArrayListExtra("attachments", al);
        intent.putIntegerArrayListExtra(EXTRA_OUT_POSITIONS, positions);
        intent.putExtra(EXTRA_OUT_REPLY_ID, reply.getIntValue("ReplyId"));
        intent.putExtra(EXTRA_OUT_COMMENT_ID, comment.getIntValue("CommentId"));
        intent.putExtra("content_allow_empty", false);
        startActivityForResult(intent, REQUEST_CODE_EDITOR_EDIT_COMMENT);
    }

    private void onEditCommentResult(int resultCode, Intent data) {
        // Needs both a positive reply id and a positive comment id. The comment id goes into the
        // edit URL, and the reply id is used to refresh the parent reply afterwards.
        if (resultCode != Activity.RESULT_OK) return;
        int reply_id = data.getIntExtra(EXTRA_OUT_REPLY_ID, -1);
        if (reply_id <= 0) return;
        int comment_id = data.getIntExtra(EXTRA_OUT_COMMENT_ID, -1);
        if (comment_id <= 0) return;
        String content = data.getStringExtra("content");
        ArrayList<BaseReplyEditorActivity.Attachment> attachments = data.getParcelableArrayListExtra(
                "attachments");

        LearningExchangeDetailReplyFragment.OnAllAttachmentUploadComplete onComplete = new LearningExchangeDetailReplyFragment.OnAllAttachmentUploadComplete() {
            @Override
            void onComplete() {
                String url = String.format("/Subject/CommentEdit/%d", comment_id);

                ArrayList<String> attachIds = new ArrayList<>();
                for (int i = 0; i < uploadedAttachments.size(); ++i) {
                    attachIds.add(uploadedAttachments.getJSONObject(i).getString("id"));
                }
                args.put("attach", TextUtils.join(",", attachIds));
                new NetManager(requireContext()).post(
                        "onEditCommentResult",
                        url,
                        args,
                        new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                JSONObject jo = JSON.parseObject(response.body());
                                if (jo.getInteger("Result") != 0) {
                                    DialogUtils.showCustomButtonDialog(requireContext(),
                                            "错误",
                                            "回复批注失败, 是否重试?",
                                            "重试",
                                            new DialogUtils.DefaultOnDialogListener<Void>() {
                                                @Override
                                                public void onDialogSubmit(Void v) {
                                                    onComplete();
                                                }
                                            });
                                    Toast.makeText(requireContext(), "回复编辑失败", Toast.LENGTH_SHORT).show();
                                } else {
                                    // A successful comment edit refreshes the whole parent reply
                                    // in place, which rebuilds its comment list from the server's
                                    // Comments array.
                                    loadLearningExchangeReplyList(0, reply_id);
                                }
                            }
                        }
                );
            }
        };
        onComplete.args.put("replyHtml", content);
        onComplete.args.put("newComment", content);
        onComplete.args.put("replyId", "" + reply_id);

        doUploadAttachment(attachments, onComplete);
    }

    /**
     * The comment id goes into the URL and the parent ReplyId into the form.
     */
    private void doDeleteComment(BaseAdapter replyAdapter, BaseAdapter commentAdapter, JSONObject reply, int comment_position, JSONObject comment) {
        HashMap<String, String> params = new HashMap<>();
        params.put("replyId", reply.getString("ReplyId"));
        new NetManager(requireContext()).post(
                "doDeleteComment",
                String.format("/Subject/CommentDelete/%d", comment.getIntValue("CommentId")),
                params,
                new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        Toast.makeText(requireContext(),
                                String.format("删除批注(第%d条)失败", reply.getIntValue("GlobalNo")),
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        // On success the comment is removed from both the reply JSON's Comments
                        // array and the comment adapter, so the next rebind does not bring it
                        // back. If none are left, the reply adapter redraws the row and its
                        // fillView hides the empty comment list. Otherwise only the comment list
                        // redraws.
                        reply.getJSONArray("Comments").remove(comment);
                        ((ReplyAdapter.ReplyCommentAdapter) commentAdapter).remove(comment_position);
                        if (commentAdapter.isEmpty()) {
                            replyAdapter.notifyDataSetChanged();
                        } else {
                            commentAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * A positive replyId fetches just that reply and replaces its row. Otherwise, with rows
     * loaded, the anchor is the first row's ReplyId for pullType 1 and the last row's for 0 or -1.
     * An empty adapter sends anchor 0. For example, with rows A..Z, pulling down sends A with 1
     * and pulling up sends Z with -1.
     */
    private void loadLearningExchangeReplyList(int pullType, int replyId) {
        // pullType : 1, top; -1, buttom; 0, init, refresh.
        final boolean isSignalReply = replyId > 0;
        if (!isSignalReply && mReplyAdapter.getCount() > 0) {
            replyId = mReplyAdapter.getItem(pullType == 1 ? 0 : mReplyAdapter.getCount() - 1).getIntValue("ReplyId");
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("id", "" + m_subjectId);
        params.put("replyId", "" + replyId);
        params.put("pullType", "" + pullType);
        params.put("type", "0");
        params.put("lookId", "0");
        new NetManager(getContext()).post(
                "loadLearningExchangeReplyList",
                "/Subject/ReplyListNew/",
                params,
                new StringCallback() {
                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        // While a request runs, the empty view text changes to the loading string;
                        // it only shows when the list has no rows.
                        mReplyEmpty.setText(R.string.loading);
                    }

                    @Override
                    public void onFinish() {
                        // Runs after both success and error, so the pull indicator always stops.
                        mReplyListView.onRefreshComplete();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        mReplyEmpty.setText(R.string.loading_error);
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        mReplyEmpty.setText(R.string.loading_empty);

                        JSONObject jobj = JSON.parseObject(response.body());
                        JSONArray replies = jobj.getJSONArray("ReplyData");
                        JSONArray otherReplies = jobj.getJSONArray("OtherReply");

                        // In the single-reply case the returned rows only replace existing rows
                        // with the same ReplyId and never add new ones.
                        if (isSignalReply) {
                            for (int i = 0; i < replies.size(); ++i) {
                                mReplyAdapter.replaceReply(replies.getJSONObject(i));
                            }
                        } else {
                            // pullType 0 clears the rows and the otherReplies map before
                            // refilling. pullType 1 inserts each row at index i, so a response
                            // [r1, r2] lands as r1, r2 ahead of the old first row. -1 appends at
                            // the end.
                            if (pullType == 0) mReplyAdapter.clear(); //清空数据
                            for (int i = 0; i < replies.size(); ++i) {
                                if (pullType > 0) {
                                    mReplyAdapter.insert(replies.getJSONObject(i), i);
                                } else {
                                    mReplyAdapter.add(replies.getJSONObject(i));
                                }
                            }
                        }
                        // OtherReply holds replies that loaded rows quote. They are stored on
                        // every successful load so RefContent ids can be resolved, then the list
                        // redraws once.
                        for (int i = 0; i < otherReplies.size(); ++i) {
                            mReplyAdapter.addOrReplaceOtherReply(otherReplies.getJSONObject(i));
                        }

                        mReplyAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Implemented by the host to react after a speak request has been accepted by the server.
     */
    public interface OnRequestSpeakListener {
        void onRequest();
    }

    /**
     * List adapter over reply JSON objects built on the app's generic BaseAdapter. The base class
     * calls getView to create a row and fillView to bind it. Nested adapters for references,
     * attachments and comments reuse this adapter's image options, emoji parser, base URL and
     * audio player.
     */
    private static class ReplyAdapter extends com.cms.peixun.adapter.BaseAdapter<JSONObject, ReplyAdapter.Holder> {
        /**
         * The view type values are what getItemViewType returns, and there are REPLY_VIEW_COUNT of
         * them in total.
         */
        private static final int REPLY_VIEW_Normal = 0;
        private static final int REPLY_VIEW_Deleted = 1;
        private static final int REPLY_VIEW_COUNT = 2;
        private final DisplayImageOptions imageOptions;
        /**
         * Quoted replies keyed by ReplyId as a string, looked up while binding RefContent. clear()
         * empties it along with the rows, so a full reload drops old quotes.
         */
        private final HashMap<String, JSONObject> otherReplies;
        private final String httpBase;
        private final TextForTextToImage face_parser;
        private OnReplyClickListener onReplyClickListener;
        /**
         * Single audio player shared by all rows, created on the first audio tap. Only one
         * attachment plays at a time, and onDestroyView stops it.
         */
        private AsyncMediaPlayer player;

        public ReplyAdapter(Context context) {
            super(context);
            otherReplies = new HashMap<>();
            httpBase = Constants.getHttpBase(context);
            face_parser = new TextForTextToImage(context);
            
            // 初始化imageOptions
            imageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.tag_no_result)
                    .showImageForEmptyUri(R.mipmap.tag_no_result)
                    .showImageOnFail(R.mipmap.tag_no_result)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .displayer(new RoundedBitmapDisplayer(20))
                    .build();
        }

        public void clear() {
            super.clear();
            otherReplies.clear();
        }

        /**
         * Replaces every row whose ReplyId matches. When no row matches, the reply is not added.
         */
        public void replaceReply(JSONObject o) {
            for (int i = 0; i < mList.size(); ++i) {
                if (mList.get(i).getIntValue("ReplyId") == o.getIntValue("ReplyId")) {
                    mList.set(i, o);
                }
            }
        }

        public void addOrReplaceOtherReply(JSONObject o) {
            otherReplies.put(o.getString("ReplyId"), o);
        }

        private JSONObject getOtherReply(String id) {
            // RefContent pieces that are not digits-only are rejected. In "12, 15" the second
            // piece " 15" has a leading space and returns null, so that quote is not shown.
            if (TextUtils.isDigitsOnly(id)) {
                if (otherReplies.containsKey(id))
                    return otherReplies.get(id);
            }
            return null;
        }

        public void setOnReplyClickListener(OnReplyClickListener onReplyClickListener) {
            this.onReplyClickListener = onReplyClickListener;
        }

        @Override
        protected View getView(int position) {
            // Each call inflates a new layout for the row's view type and tags it with a Holder
            // that finds only the widgets that layout contains.
            int view_type = getItemViewType(position);
            View convertView;
            if (view_type == REPLY_VIEW_Normal) {
                convertView = mInflater.inflate(R.layout.activity_learning_exchange_detail_reply_fragment_item, null);
            } else {
                convertView = mInflater.inflate(R.layout.activity_learning_exchange_detail_reply_fragment_item_deleted, null);
            }
            convertView.setTag(new Holder(convertView, view_type));
            return convertView;
        }


        @Override
        public int getItemViewType(int position) {
            JSONObject obj = getItem(position);
            // Deleted replies use a separate layout. Setting IsDel after a delete therefore
            // switches the row's layout on the next redraw.
            return obj.getBooleanValue("IsDel") ? REPLY_VIEW_Deleted : REPLY_VIEW_Normal;
        }

        @Override
        protected void fillView(Holder holder, JSONObject obj, int position) {
            holder.fillView(obj, position);
        }

        @Override
        public int getViewTypeCount() {
            return REPLY_VIEW_COUNT;
        }

        private void play(JSONObject obj, TextView tv_size, ImageView iv_icon) {
            // Works as a toggle. If something is playing it is stopped and its row's label and
            // animation are reset from the stored command args. If the tapped attachment is the
            // one that was playing, the method returns, so the tap only stops it. Otherwise the
            // new attachment starts. For example, tapping 7 while 7 plays stops it; tapping 9
            // while 7 plays stops 7 and starts 9.
            boolean isPlaying = false;
            if (this.player != null) {
                AsyncMediaPlayer.Command command = player.getLastCommand();
                if (command != null) {
                    if (player.isPlaying()) {
                        this.player.stop();
                        isPlaying = command.id == obj.getIntValue("AttachmentId");
                    }
                    if (command.args != null) {
                        JSONObject attach = (JSONObject) command.args.get(0);
                        TextView tv = (TextView) command.args.get(1);
                        // Resets the label to the attachment's Size formatted by calHMS2, the same
                        // text fillView shows for audio before playback.
                        tv.setText(Util.calHMS2(false, attach.getIntValue("Size")));
                        ImageView iv = (ImageView) command.args.get(2);
                        if (iv.getDrawable() != null && iv.getDrawable() instanceof AnimationDrawable) {
                            ((AnimationDrawable) iv.getDrawable()).stop();
                            ((AnimationDrawable) iv.getDrawable()).selectDrawable(0);
                        }
                    }
                    if (isPlaying) return;
                }
            } else {
                // Every callback reads command.args by index: 0 is the attachment JSON, 1 the size
                // label and 2 the icon. That matches the order the list is built in below, so the
                // two must change together.
                this.player = new AsyncMediaPlayer("ReplyAdapter");
                this.player.setOnPlayerListener(new AsyncMediaPlayer.OnPlayerListener() {
                    @Override
                    public void onPlayProgress(AsyncMediaPlayer.Command command, int progress, int cacheProgress) {
                        TextView tv = (TextView) command.args.get(1);
                        // Progress is divided by 1000 before being formatted with calHMS2, so the
                        // label counts up while playing. The icon animation is restarted if it has
                        // stopped.
                        tv.setText(Util.calHMS2(false, progress / 1000));
                        ImageView iv = (ImageView) command.args.get(2);
                        if (iv.getDrawable() != null && iv.getDrawable() instanceof AnimationDrawable) {
                            if (!((AnimationDrawable) iv.getDrawable()).isRunning()) {
                                ((AnimationDrawable) iv.getDrawable()).selectDrawable(0);
                                ((AnimationDrawable) iv.getDrawable()).start();
                            }
                        }
                    }

                    @Override
                    public void onPlayStop(AsyncMediaPlayer.Command command) {
                        JSONObject attach = (JSONObject) command.args.get(0);
                        TextView tv = (TextView) command.args.get(1);
                        tv.setText(Util.calHMS2(false, attach.getIntValue("Size")));
                        ImageView iv = (ImageView) command.args.get(2);
                        if (iv.getDrawable() != null && iv.getDrawable() instanceof AnimationDrawable) {
                            ((AnimationDrawable) iv.getDrawable()).stop();
                            ((AnimationDrawable) iv.getDrawable()).selectDrawable(0);
                        }
                    }

                    @Override
                    public void onPlayPrepared(AsyncMediaPlayer.Command command) {
                        ImageView iv = (ImageView) command.args.get(2);
                        if (iv.getDrawable() != null && iv.getDrawable() instanceof AnimationDrawable) {
                            ((AnimationDrawable) iv.getDrawable()).selectDrawable(0);
                            ((AnimationDrawable) iv.getDrawable()).start();
                        }
                    }

                    @Override
                    public void onPlayCompletion(AsyncMediaPlayer.Command command) {
                        JSONObject attach = (JSONObject) command.args.get(0);
                        TextView tv = (TextView) command.args.get(1);
                        tv.setText(Util.calHMS2(false, attach.getIntValue("Size")));
                        ImageView iv = (ImageView) command.args.get(2);
                        if (iv.getDrawable() != null && iv.getDrawable() instanceof AnimationDrawable) {
                            ((AnimationDrawable) iv.getDrawable()).stop();
                            ((AnimationDrawable) iv.getDrawable()).selectDrawable(0);
                        }
                    }

                    @Override
                    public void onPlayError(AsyncMediaPlayer.Command command) {
                        JSONObject attach = (JSONObject) command.args.get(0);
                        TextView tv = (TextView) command.args.get(1);
                        tv.setText(Util.calHMS2(false, attach.getIntValue("Size")));
                        ImageView iv = (ImageView) command.args.get(2);
                        if (iv.getDrawable() != null && iv.getDrawable() instanceof AnimationDrawable) {
                            ((AnimationDrawable) iv.getDrawable()).stop();
                            ((AnimationDrawable) iv.getDrawable()).selectDrawable(0);
                        }
                    }
                });
            }
            // Streams from the download URL built from the attachment's id. AttachmentId is passed
            // as the command id, which is how a later tap recognises the same attachment.
            String url = String.format("%s/Attachment/DownloadFile/%s", httpBase, obj.getString("id"));
            ArrayList<Object> al = new ArrayList<>();
            al.add(obj);
            al.add(tv_size);
            al.add(iv_icon);
            player.play(mContext, url, false, AudioManager.STREAM_MUSIC, obj.getIntValue("AttachmentId"), al);
        }

        /**
         * The click is dispatched on the attachment type derived from Ext. Images open the image
         * viewer with the URLs of all images in the same grid, videos open the video player, audio
         * toggles playback in place, and any other type is handed to FileUtils by id.
         */
        private void onAttachmentItemClickListener(AdapterView<?> parent, final View v, int position) {
            ReplyAttachmentAdapter adapter = (ReplyAttachmentAdapter) parent.getAdapter();
            final JSONObject obj = adapter.getItem(position);
            switch (Util.getAttachmentType(obj.getString("Ext"))) {
                case "image": {
                    ArrayList<String> al = new ArrayList<>();
                    int pos = 0;
                    for (int i = 0; i < adapter.getCount(); ++i) {
                        JSONObject current_obj = adapter.getItem(i);
                        if (Util.getAttachmentType(current_obj.getString("Ext")).equals("image")) {
                            // The file URL is the base URL, Path, id and Ext joined with no
                            // separators, the same form fillView uses to load image thumbnails.
                            al.add(String.format("%s%s%s%s", httpBase,
                                    current_obj.getString("Path"),
                                    current_obj.getString("id"),
                                    current_obj.getString("Ext")));
                            if (obj.getIntValue("AttachmentId") == current_obj.getIntValue("AttachmentId"))
                                pos = i;
                        }
                    }
                    if (al.size() == 0)
                        return;
                    Intent intent = new Intent(mContext, MySpaceImageDetailActivity.class);
                    intent.putExtra("pic_position", pos);
                    intent.putExtra("pic_list", al);
                    mContext.startActivity(intent);
                }
                break;
                case "video": {
                    String url = String.format("%s%s%s%s", httpBase,
                            obj.getString("Path"),
                            obj.getString("id"),
                            obj.getString("Ext"));
                    Intent intent = new Intent(mContext, PlayVideoActivity.class);
                    intent.putExtra("VIDEO_PATH", url);
                    mContext.startActivity(intent);
                }
                break;
                case "audio": {
                    // The Holder tag gives the play routine the row's size label and icon, so
                    // progress and animation show in that grid cell.
                    ReplyAttachmentAdapter.Holder holder = (ReplyAttachmentAdapter.Holder) v.getTag();
                    play(obj, holder.tv_size, holder.iv_icon);
                }
                break;
                default: {
                    FileUtils.openAttachment(mContext, obj.getString("id"));
                }
                break;
            }
        }

        /**
         * Implemented by the fragment. A reply tap passes the reply adapter, the row view, the row
         * position and the reply JSON. A comment tap also passes the comment adapter and the
         * comment's position and JSON.
         */
        public interface OnReplyClickListener {
            void onReplyClick(BaseAdapter adapter, View view, int position, JSONObject obj);

            void onCommentClick(BaseAdapter replyAdapter, BaseAdapter adapter, View view, int replyPositions, JSONObject reply, int commentPositions, JSONObject comment);
        }

        /**
         * Deleted rows find only the avatar, name, phone icon, number and deleted tip, so the
         * fields used by normal rows stay null for them. position is updated on every bind so
         * click listeners read the row currently shown.
         */
        public class Holder {
            private final int view_type;
            private int position;
            private CircularImage2 iv_avatar;
            private TextView tv_username;
            private ImageView iv_is_phone;
            private TextView tv_floor_number;
            private TextView tv_deleted_tip;
            private TextView tv_time;
            private TextView tv_system_notice;
            private TextView tv_resend;
            private TextView tv_reference_tip;
            private EmojiconTextView tv_content;
            private NoScrollGridView gv_container_attachments;
            private NoScrollListView lv_container_comments;
            private NoScrollListView lv_container_references;

            public Holder(View view, int view_type) {
                this.view_type = view_type;
                // A tap anywhere on the row reports the reply at the Holder's current position,
                // not the position it was created for.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onReplyClickListener != null) {
                            JSONObject obj = getItem(position);
                            onReplyClickListener.onReplyClick(ReplyAdapter.this, v, position, obj);
                        }
                    }
                });
                if (view_type == REPLY_VIEW_Deleted) {
                    iv_avatar = (CircularImage2) view.findViewById(R.id.iv_learning_exchange_detail_reply_fragment_item_deleted_avatar);
                    tv_username = (TextView) view.findViewById(R.id.tv_learning_exchange_detail_reply_fragment_item_deleted_username);
                    iv_is_phone = (ImageView) view.findViewById(R.id.iv_learning_exchange_detail_reply_fragment_item_deleted_is_phone);
                    tv_floor_number = (TextView) view.findViewById(R.id.tv_learning_exchange_detail_reply_fragment_item_deleted_floor_number);
                    tv_deleted_tip = (TextView) view.findViewById(R.id.tv_learning_exchange_detail_reply_fragment_item_deleted_tip);
                } else if (view_type == REPLY_VIEW_Normal) {
                    iv_avatar = (CircularImage2) view.findViewById(R.id.iv_learning_exchange_detail_reply_fragment_item_avatar);
                    tv_username = (TextView) view.findViewById(R.id.tv_learning_exchange_detail_reply_fragment_item_username);
                    iv_is_phone = (ImageView) view.findViewById(R.id.iv_learning_exchange_detail_reply_fragment_item_is_phone);
                    tv_floor_number = (TextView) view.findViewById(R.id.tv_learning_exchange_detail_reply_fragment_item_floor_number);
                    tv_time = (TextView) view.findViewById(R.id.tv_learning_exchange_detail_reply_fragment_item_time);
                    tv_system_notice = (TextView) view.findViewById(R.id.tv_learning_exchange_detail_reply_fragment_item_system_notice);
                    tv_system_notice.setVisibility(View.GONE);
                    tv_resend = (TextView) view.findViewById(R.id.tv_learning_exchange_detail_reply_fragment_item_resend);
                    tv_resend.setVisibility(View.GONE);
                    tv_reference_tip = (TextView) view.findViewById(R.id.tv_learning_exchange_detail_reply_fragment_item_reference_tip);
                    tv_reference_tip.setVisibility(View.GONE);
                    tv_reference_tip.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    // The shown or hidden state is stored in the reply JSON under
                    // references_is_shown, so fillView restores it when the row is bound again.
                    tv_reference_tip.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            JSONObject obj = getItem(position);
                            boolean is_shown = obj.getBooleanValue("references_is_shown");
                            obj.put("references_is_shown", !is_shown);
                            lv_container_references.setVisibility(!is_shown ? View.VISIBLE : View.GONE);
                        }
                    });
                    tv_content = (EmojiconTextView) view.findViewById(R.id.tv_learning_exchange_detail_reply_fragment_item_content);
                    gv_container_attachments = (NoScrollGridView) view.findViewById(R.id.gv_learning_exchange_detail_reply_fragment_item_attachments);
                    // Reply attachments use space_90 icons; references and comments use the
                    // smaller space_80.
                    gv_container_attachments.setAdapter(new ReplyAttachmentAdapter(mContext, DisplayUtil.read_dip2px(mContext, R.dimen.space_90)));
                    gv_container_attachments.setOnItemClickListener((parent, v, position, id) -> onAttachmentItemClickListener(parent, v, position));
                    gv_container_attachments.setVisibility(View.GONE);
                    // Tapping empty grid space counts as a tap on the reply row and returns true
                    // so the grid does not treat it as anything else.
                    gv_container_attachments.setOnTouchBlankPositionListener(() -> {
                        if (onReplyClickListener != null) {
                            JSONObject obj = getItem(position);
                            onReplyClickListener.onReplyClick(ReplyAdapter.this, view, position, obj);
                        }
                        return true;
                    });
                    lv_container_comments = (NoScrollListView) view.findViewById(R.id.lv_learning_exchange_detail_reply_fragment_item_comments);
                    lv_container_comments.setVisibility(View.GONE);
                    // The listener is captured when the Holder is built, so
                    // setOnReplyClickListener must run before any row is created, or comment taps
                    // find a null listener and do nothing.
                    lv_container_comments.setAdapter(new ReplyCommentAdapter(mContext, onReplyClickListener));
                    lv_container_references = (NoScrollListView) view.findViewById(R.id.lv_learning_exchange_detail_reply_fragment_item_references);
                    lv_container_references.setVisibility(View.GONE);
                    lv_container_references.setAdapter(new ReplyReferenceAdapter(mContext));
                }
            }

            public void fillView(JSONObject obj, int position) {
                // Every bind resets each widget's text and visibility, because a Holder can be
                // bound to a different reply later.
                this.position = position;
                loadUserImageHeader(obj.getString("Avatar"), iv_avatar, obj.getIntValue("Sex"));
                tv_username.setText(obj.getString("UserName"));
                tv_floor_number.setText(String.format("第%d条", obj.getIntValue("GlobalNo")));
                // The phone icon is hidden when Client equals 1 and shown for any other value.
                iv_is_phone.setVisibility(obj.getIntValue("Client") == 1 ? View.GONE : View.VISIBLE);

                if (view_type == REPLY_VIEW_Deleted) {
                    tv_deleted_tip.setVisibility(View.VISIBLE);
                } else if (view_type == REPLY_VIEW_Normal) {
                    tv_time.setText(obj.getString("ReplyTime"));
                    if (TextUtils.isEmpty(obj.getString("ReplyContent"))) {
                        tv_content.setVisibility(View.GONE);
                    } else {
                        tv_content.setVisibility(View.VISIBLE);
                        tv_content.setText(face_parser.replace(Html.fromHtml(obj.getString("ReplyContent"))));
                    }
                    if (TextUtils.isEmpty(obj.getString("SysContent"))) {
                        tv_system_notice.setVisibility(View.GONE);
                    } else {
                        tv_system_notice.setVisibility(View.VISIBLE);
                        tv_system_notice.setText(obj.getString("SysContent"));
                    }
                    // The resend label appears only when ReplyNo differs from ReplyGlobalNo.
                    // ReplyNo 3 with ReplyGlobalNo 8 shows the label built from 3.
                    if (obj.getIntValue("ReplyNo") == obj.getIntValue("ReplyGlobalNo")) {
                        tv_resend.setVisibility(View.GONE);
                    } else {
                        tv_resend.setVisibility(View.VISIBLE);
                        tv_resend.setText(String.format("重发第%d条", obj.getIntValue("ReplyNo")));
                    }

                    ReplyReferenceAdapter ref_adapter = (ReplyReferenceAdapter) lv_container_references.getAdapter();
                    ref_adapter.clear();
                    // RefContent is a comma list of ReplyIds resolved through otherReplies. Ids
                    // not found are skipped, so "12,15" with only 12 known shows one quote.
                    String refContent = obj.getString("RefContent");
                    if (refContent != null && !TextUtils.isEmpty(refContent)) {
                        String[] refs = refContent.split(",");
                        for (final String ref : refs) {
                            JSONObject ref_obj = ReplyAdapter.this.getOtherReply(ref);
                            if (ref_obj != null) {
                                ref_adapter.add(ref_obj);
                            }
                        }
                    }
                    if (ref_adapter.getCount() == 0) {
                        tv_reference_tip.setVisibility(View.GONE);
                        lv_container_references.setVisibility(View.GONE);
                    } else {
                        // The tip names only the first quoted reply's GlobalNo, even when several
                        // are attached.
                        JSONObject ref_obj = ref_adapter.getItem(0);
                        tv_reference_tip.setVisibility(View.VISIBLE);
                        tv_reference_tip.setText(String.format("引用第(%d)条", ref_obj.getIntValue("GlobalNo")));
                        lv_container_references.setVisibility(obj.getBooleanValue("references_is_shown") ? View.VISIBLE : View.GONE);
                    }
                    ref_adapter.notifyDataSetChanged();
                    ReplyCommentAdapter commentAdapter = (ReplyCommentAdapter) lv_container_comments.getAdapter();
                    commentAdapter.clear(); //清空
                    // The reply position is stored in the comment adapter so a comment tap can
                    // fetch its parent reply from this adapter.
                    commentAdapter.setReply(position);
                    JSONArray comments = obj.getJSONArray("Comments");
                    for (int i = 0; comments != null && i < comments.size(); ++i) {
                        commentAdapter.add(comments.getJSONObject(i));
                    }
                    commentAdapter.notifyDataSetChanged();
                    lv_container_comments.setVisibility(comments != null && comments.size() > 0 ? View.VISIBLE : View.GONE);

                    JSONArray attachments = obj.getJSONArray("Attachments");
                    ReplyAttachmentAdapter adapter = (ReplyAttachmentAdapter) gv_container_attachments.getAdapter();
                    adapter.clear();
                    gv_container_attachments.setVisibility(attachments != null && attachments.size() > 0 ? View.VISIBLE : View.GONE);
                    for (int i = 0; attachments != null && i < attachments.size(); ++i) {
                        adapter.add(attachments.getJSONObject(i));
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }

        /**
         * Shows replies quoted by a reply. The nested look comes from changeLayout, which picks a
         * background and padding by position within the list.
         */
        private class ReplyReferenceAdapter extends com.cms.peixun.adapter.BaseAdapter<JSONObject, ReplyReferenceAdapter.Holder> {
            /**
             * These values are the reverse of ReplyAdapter's, with deleted as 0. Both sets are
             * only compared within their own adapter.
             */
            private static final int REFERENCE_VIEW_DELETED = 0;
            private static final int REFERENCE_VIEW_NORMAL = 1;
            private static final int REFERENCE_VIEW_COUNT = 2;
            private final int padding;
            private final int lineSpace;

            public ReplyReferenceAdapter(Context context) {
                super(context);

                padding = DisplayUtil.read_dip2px(mContext, R.dimen.space_5);
                lineSpace = DisplayUtil.read_dip2px(mContext, R.dimen.space_2);
            }

            @Override
            public int getItemViewType(int position) {
                JSONObject obj = getItem(position);
                return obj.getBooleanValue("IsDel") ? REFERENCE_VIEW_DELETED : REFERENCE_VIEW_NORMAL;
            }

            @Override
            protected View getView(int position) {
                int view_type = getItemViewType(position);
                View convertView;
                if (view_type == REFERENCE_VIEW_DELETED) {
                    convertView = mInflater.inflate(R.layout.activity_learning_exchange_detail_reply_fragment_item_reference_item_deleted, null);
                } else {
                    convertView = mInflater.inflate(R.layout.activity_learning_exchange_detail_reply_fragment_item_reference_item, null);
                }
                convertView.setTag(new Holder(convertView, view_type));
                return convertView;
            }

            @Override
            protected void fillView(Holder holder, JSONObject obj, int position) {
                int view_type = getItemViewType(position);
                // Layout is set before binding because it depends on the total count as well as
                // the row's position.
                holder.changeLayout(position, getCount());
                holder.fillView(obj, view_type, position);
            }

            @Override
            public int getViewTypeCount() {
                return REFERENCE_VIEW_COUNT;
            }

            public class Holder {
                private final View rootView;
                private TextView tv_username;
                private ImageView iv_is_phone;
                private TextView tv_floor_number;
                private TextView tv_deleted_tip;
                private TextView tv_time;
                private TextView tv_content;
                private NoScrollGridView gv_container_attachments;
                private NoScrollListView lv_container_comments;

                public Holder(View rootView, int view_type) {
                    this.rootView = rootView;
                    if (view_type == REFERENCE_VIEW_DELETED) {
                        tv_username = (TextView) rootView.findViewById(R.id.tv_learning_exchange_detail_reply_fragment_item_reference_item_deleted_username);
                        iv_is_phone = (ImageView) rootView.findViewById(R.id.iv_learning_exchange_detail_reply_fragment_item_reference_item_deleted_is_phone);
                        tv_floor_number = (TextView) rootView.findViewById(R.id.tv_learning_exchange_detail_reply_fragment_item_reference_item_deleted_floor_number);
                        tv_deleted_tip = (TextView) rootView.findViewById(R.id.tv_learning_exchange_detail_reply_fragment_item_reference_item_deleted_tip);
                    } else if (view_type == REFERENCE_VIEW_NORMAL) {
                        tv_username = (TextView) rootView.findViewById(R.id.tv_learning_exchange_detail_reply_fragment_item_reference_item_username);
                        iv_is_phone = (ImageView) rootView.findViewById(R.id.iv_learning_exchange_detail_reply_fragment_item_reference_item_is_phone);
                        tv_floor_number = (TextView) rootView.findViewById(R.id.tv_learning_exchange_detail_reply_fragment_item_reference_item_floor_number);
                        tv_time = (TextView) rootView.findViewById(R.id.tv_learning_exchange_detail_reply_fragment_item_reference_item_time);
                        tv_content = (TextView) rootView.findViewById(R.id.tv_learning_exchange_detail_reply_fragment_item_reference_item_content);
                        gv_container_attachments = (NoScrollGridView) rootView.findViewById(R.id.gv_learning_exchange_detail_reply_fragment_item_reference_item_attachments);
                        gv_container_attachments.setAdapter(new ReplyAttachmentAdapter(mContext, DisplayUtil.read_dip2px(mContext, R.dimen.space_80)));
                        gv_container_attachments.setOnItemClickListener((parent, view, position, id) -> onAttachmentItemClickListener(parent, view, position));
                        lv_container_comments = (NoScrollListView) rootView.findViewById(R.id.lv_learning_exchange_detail_reply_fragment_item_reference_item_comments);
                        // Comments inside quotes get a null listener, so tapping them opens no
                        // menu.
                        lv_container_comments.setAdapter(new ReplyCommentAdapter(mContext, null));
                    }
                }

                public void fillView(JSONObject obj, int view_type, int position) {
                    tv_username.setText(obj.getString("UserName"));
                    tv_floor_number.setText(String.format("第%d条", obj.getIntValue("GlobalNo")));
                    iv_is_phone.setVisibility(obj.getIntValue("Client") == 1 ? View.GONE : View.VISIBLE);
                    if (view_type == REFERENCE_VIEW_DELETED) {
                        tv_deleted_tip.setVisibility(View.VISIBLE);
                    } else if (view_type == REFERENCE_VIEW_NORMAL) {
                        tv_time.setText(obj.getString("ReplyTime"));
                        if (TextUtils.isEmpty(obj.getString("ReplyContent"))) {
                            tv_content.setVisibility(View.GONE);
                        } else {
                            tv_content.setVisibility(View.VISIBLE);
                            tv_content.setText(face_parser.replace(Html.fromHtml(obj.getString("ReplyContent"))));
                        }
                        ReplyCommentAdapter commentAdapter = (ReplyCommentAdapter) lv_container_comments.getAdapter();
                        commentAdapter.clear(); //清空
                        commentAdapter.setReply(position);
                        JSONArray comments = obj.getJSONArray("Comments");
                        for (int i = 0; comments != null && i < comments.size(); ++i) {
                            commentAdapter.add(comments.getJSONObject(i));
                        }
                        commentAdapter.notifyDataSetChanged();
                        lv_container_comments.setVisibility(comments != null && comments.size() > 0 ? View.VISIBLE : View.GONE);

                        JSONArray attachments = obj.getJSONArray("Attachments");
                        ReplyAttachmentAdapter adapter = (ReplyAttachmentAdapter) gv_container_attachments.getAdapter();
                        adapter.clear();
                        gv_container_attachments.setVisibility(attachments != null && attachments.size() > 0 ? View.VISIBLE : View.GONE);
                        for (int i = 0; attachments != null && i < attachments.size(); ++i) {
                            adapter.add(attachments.getJSONObject(i));
                        }
                        adapter.notifyDataSetChanged();
                    }
                }

                /**
                 * Picks a background by count and position, and each row further down gets wider
                 * padding. With three or more quotes the first row gets padding, the middle rows
                 * padding plus lineSpace, and the last padding plus twice lineSpace. A count of 0
                 * changes nothing.
                 */
                public void changeLayout(int position, int count) {
                    if (count == 1) {
                        rootView.setBackgroundResource(R.drawable.reply_item_ref_1_1);
                        rootView.setPadding(padding, padding, padding, padding);
                    } else if (count == 2) {
                        if (position == 0) {
                            rootView.setBackgroundResource(R.drawable.reply_item_ref_2_1);
                            rootView.setPadding(padding, padding, padding, padding);
                        } else {
                            rootView.setBackgroundResource(R.drawable.reply_item_ref_2_2);
                            rootView.setPadding(padding + lineSpace, padding + lineSpace, padding + lineSpace, padding + lineSpace);
                        }
                    } else if (count > 2) {
                        if (position == 0) {
                            rootView.setBackgroundResource(R.drawable.reply_item_ref_3_1);
                            rootView.setPadding(padding, padding, padding, padding);
                        } else if (position < count - 1) {
                            rootView.setBackgroundResource(R.drawable.reply_item_ref_3_2);
                            rootView.setPadding(padding + lineSpace, padding + lineSpace, padding + lineSpace, padding + lineSpace);
                        } else {
                            rootView.setBackgroundResource(R.drawable.reply_item_ref_3_3);
                            rootView.setPadding(padding + lineSpace * 2, padding + lineSpace * 2, padding + lineSpace * 2, padding + lineSpace * 2);
                        }
                    }
                }
            }
        }

        /**
         * Grid adapter for attachment tiles. The icon size is fixed per instance and applied as
         * both minimum and maximum so every tile is square at that size.
         */
        private class ReplyAttachmentAdapter extends com.cms.peixun.adapter.BaseAdapter<JSONObject, ReplyAttachmentAdapter.Holder> {
            private final int m_iconSize;

            public ReplyAttachmentAdapter(Context context, int size) {
                super(context);
                m_iconSize = size;
            }

            @Override
            protected View getView(int position) {
                View view = mInflater.inflate(R.layout.activity_learning_exchange_detail_reply_fragment_item_attachment_item, null);
                view.setTag(new Holder(view));
                return view;
            }

            @Override
            protected void fillView(Holder holder, JSONObject obj, int position) {
                holder.fillView(obj);
            }

            public class Holder {
                private final ImageView iv_icon;
                private final ImageView iv_video_play;
                private final TextView tv_size;
                private final TextView tv_name;

                public Holder(View view) {
                    iv_icon = (ImageView) view.findViewById(R.id.iv_learning_exchange_detail_reply_fragment_item_attachment_item_icon);
                    iv_icon.setMaxHeight(m_iconSize);
                    iv_icon.setMaxWidth(m_iconSize);
                    iv_icon.setMinimumHeight(m_iconSize);
                    iv_icon.setMinimumWidth(m_iconSize);
                    iv_video_play = (ImageView) view.findViewById(R.id.iv_learning_exchange_detail_reply_fragment_item_attachment_item_video_play);
                    iv_video_play.setMaxHeight(m_iconSize);
                    iv_video_play.setMaxWidth(m_iconSize);
                    iv_video_play.setMinimumHeight(m_iconSize);
                    iv_video_play.setMinimumWidth(m_iconSize);
                    tv_size = (TextView) view.findViewById(R.id.tv_learning_exchange_detail_reply_fragment_item_attachment_item_size);
                    tv_name = (TextView) view.findViewById(R.id.tv_learning_exchange_detail_reply_fragment_item_attachment_item_name);
                }

                public void fillView(JSONObject obj) {
                    // Image tiles load the file itself, video tiles load a thumbnail from
                    // downloadpic by id, audio uses a fixed drawable, and other types get an icon
                    // chosen by Ext. Images and other files show a formatted file size; video and
                    // audio show Size through calHMS2.
                    switch (Util.getAttachmentType(obj.getString("Ext"))) {
                        case "image": {
                            String http_url = String.format("%s%s%s%s", httpBase,
                                    obj.getString("Path"), obj.getString("id"), obj.getString("Ext"));
                            ImageLoader.getInstance().displayImage(http_url, iv_icon, imageOptions);
                            iv_video_play.setVisibility(View.GONE);
                            tv_size.setText(Util.formatFileSize(obj.getDoubleValue("Size")));
                        }
                        break;
                        case "video": {
                            String http_url = String.format("%s/attachment/downloadpic/%s", httpBase, obj.getString("id"));
                            ImageLoader.getInstance().displayImage(http_url, iv_icon, imageOptions);
                            iv_video_play.setVisibility(View.VISIBLE);
                            tv_size.setText(Util.calHMS2(false, obj.getIntValue("Size")));
                        }
                        break;
                        case "audio": {
                            // This icon is the drawable play() animates while the attachment
                            // plays, when it is an AnimationDrawable.
                            iv_icon.setImageResource(R.drawable.attachment_audio_playing);
                            iv_video_play.setVisibility(View.GONE);
                            tv_size.setText(Util.calHMS2(false, obj.getIntValue("Size")));
                        }
                        break;
                        default: {
                            Util.setAttImage(iv_icon,obj.getString("Ext"));
                            
                            iv_video_play.setVisibility(View.GONE);
                            tv_size.setText(Util.formatFileSize(obj.getDoubleValue("Size")));
                        }
                        break;
                    }
                    tv_name.setText(obj.getString("Name"));
                }
            }
        }

        /**
         * Comment list for one reply. The listener is null for comments shown inside quotes, which
         * turns taps off.
         */
        private class ReplyCommentAdapter extends com.cms.peixun.adapter.BaseAdapter<JSONObject, ReplyCommentAdapter.Holder> {
            private final OnReplyClickListener onCommentClickListener;
            private int reply_position;

            public ReplyCommentAdapter(Context context, OnReplyClickListener onCommentClickListener) {
                super(context);
                this.onCommentClickListener = onCommentClickListener;
            }

            /**
             * Set by the parent Holder on every bind, before the comments are added.
             */
            public void setReply(int position) {
                this.reply_position = position;
            }

            @Override
            protected View getView(int position) {
                View view = mInflater.inflate(R.layout.activity_learning_exchange_detail_reply_fragment_item_comment_item, null);
                view.setTag(new Holder(view));
                return view;
            }

            @Override
            protected void fillView(Holder holder, JSONObject obj, int position) {
                holder.fillView(obj, position);
            }

            public class Holder {
                private final TextView tv_username;
                private final TextView tv_time;
                private final TextView tv_content;
                private final NoScrollGridView gv_container_attachments;
                private int comment_position;

                public Holder(View view) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onCommentClickListener != null) {
                                // The reply is fetched from the outer ReplyAdapter by the stored
                                // reply position, so these positions must still match the current
                                // rows when the tap arrives.
                                JSONObject reply = ReplyAdapter.this.getItem(reply_position);
                                JSONObject comment = ReplyCommentAdapter.this.getItem(comment_position);
                                onCommentClickListener.onCommentClick(ReplyAdapter.this, ReplyCommentAdapter.this, v, reply_position, reply, comment_position, comment);
                            }
                        }
                    });
                    tv_username = (TextView) view.findViewById(R.id.tv_learning_exchange_detail_reply_fragment_item_comment_item_username);
                    tv_time = (TextView) view.findViewById(R.id.tv_learning_exchange_detail_reply_fragment_item_comment_item_time);
                    tv_content = (TextView) view.findViewById(R.id.tv_learning_exchange_detail_reply_fragment_item_comment_item_content);
                    gv_container_attachments = (NoScrollGridView) view.findViewById(R.id.gv_learning_exchange_detail_reply_fragment_item_comment_item_attachments);
                    gv_container_attachments.setAdapter(new ReplyAdapter.ReplyAttachmentAdapter(mContext, DisplayUtil.read_dip2px(mContext, R.dimen.space_80)));
                    gv_container_attachments.setOnItemClickListener((parent, v, position, id) -> onAttachmentItemClickListener(parent, v, position));
                    gv_container_attachments.setClickable(true);
                    // As with the reply grid, tapping empty attachment space counts as tapping the
                    // comment.
                    gv_container_attachments.setOnTouchBlankPositionListener(() -> {
                        if (onCommentClickListener != null) {
                            JSONObject reply = ReplyAdapter.this.getItem(reply_position);
                            JSONObject comment = ReplyCommentAdapter.this.getItem(comment_position);
                            onCommentClickListener.onCommentClick(ReplyAdapter.this, ReplyCommentAdapter.this, view, reply_position, reply, comment_position, comment);
                        }
                        return true;
                    });
                }

                public void fillView(JSONObject obj, int comment_position) {
                    // Stored so both click paths report the comment this Holder currently shows.
                    this.comment_position = comment_position;
                    tv_username.setText(obj.getString("UserName"));
                    tv_time.setText(obj.getString("CreateTime"));
                    if (TextUtils.isEmpty(obj.getString("CommentContent"))) {
                        tv_content.setVisibility(View.GONE);
                    } else {
                        tv_content.setVisibility(View.VISIBLE);
                        tv_content.setText(face_parser.replace(Html.fromHtml(obj.getString("CommentContent"))));
                    }

                    JSONArray attachments = obj.getJSONArray("Attachments");
                    ReplyAttachmentAdapter adapter = (ReplyAttachmentAdapter) gv_container_attachments.getAdapter();
                    adapter.clear();
                    // A missing or empty Attachments array hides the grid; the adapter is cleared
                    // first either way.
                    if (attachments == null || attachments.size() == 0) {
                        gv_container_attachments.setVisibility(View.GONE);
                    } else {
                        gv_container_attachments.setVisibility(View.VISIBLE);
                        for (int i = 0; i < attachments.size(); ++i) {
                            adapter.add(attachments.getJSONObject(i));
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Holds one editor submission. The caller fills args before uploading, doUploadAttachment
     * appends each uploaded or already stored attachment to uploadedAttachments in list order, and
     * onComplete posts the form once the list is used up.
     */
    private abstract static class OnAllAttachmentUploadComplete {
        HashMap<String, String> args = new HashMap<>();
        JSONArray uploadedAttachments = new JSONArray();

        abstract void onComplete();
    }
}
