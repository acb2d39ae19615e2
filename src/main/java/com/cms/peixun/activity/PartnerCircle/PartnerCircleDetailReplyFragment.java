/*
 * Shows the replies of one partner-circle entry in a pull-to-refresh list and lets the user reply,
 * quote, annotate, edit and delete. onLazyLoad wires the list and asks for the first page.
 * loadPartnerCircleReplyList then posts an anchor reply id and a pull direction, merges the
 * returned ReplyData into ReplyAdapter, and stores OtherReply entries in a map that quoted replies
 * are read from. Each write action opens BaseReplyEditorActivity with its own request code.
 * onActivityResult passes the result to a handler, which uploads new attachments one at a time
 * through doUploadAttachment, then posts the text with the joined attachment ids and reloads.
 * ReplyAdapter nests adapters for attachments, annotations and references, and plays audio through
 * one shared player.
 */
package com.cms.peixun.activity.PartnerCircle;

import android.annotation.SuppressLint;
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
 * The unchecked suppression covers the cast of the serializable partner map read back from the
 * arguments.
 */
@SuppressWarnings("unchecked")
public class PartnerCircleDetailReplyFragment extends BasePageTitleLazyFragment {
    /**
     * Each editor launch carries one of these distinct codes, and onActivityResult picks the
     * result handler by it. Any other code falls through to the superclass.
     */
    private final static int REQUEST_CODE_EDITOR_REFERENCE = 1;//参考回复
    private final static int REQUEST_CODE_EDITOR_REPLY = 2;//回复
    private final static int REQUEST_CODE_EDITOR_EDIT_REPLY = 3;//编辑回复
    private final static int REQUEST_CODE_EDITOR_COMMENT = 4;//写批注
    private final static int REQUEST_CODE_EDITOR_EDIT_COMMENT = 5;//编辑批注

    /**
     * Extra keys written into the editor intent. The result handlers read the reply id and comment
     * id back from the intent the editor returns, so the editor must send them back or the handler
     * returns early.
     */
    private final static String EXTRA_POSITIONS = "positions";
    private final static String EXTRA_REPLY_ID = "replyId";
    private final static String EXTRA_COMMENT_ID = "commentId";
    /**
     * Partner record restored in onCreate. Its "teacheruserid" value is formatted with %d into the
     * reply-list, reply and edit-reply URLs, so it must hold an integer type.
     */
    private HashMap<String, ?> m_partner;
    /**
     * Logged-in user id, read in onLazyLoad and defaulting to 0. It is compared with reply and
     * annotation UserId values to decide which menu entries appear, and is sent as userId with
     * each upload.
     */
    private int myUserId;
    private TextView mReplyEmpty;
    private ReplyAdapter mReplyAdapter;
    private PullToRefreshListView mReplyListView;
    private ImageButton mGotoTopButton;

    /**
     * No-argument constructor for the system to rebuild the fragment; the title is empty here and
     * the partner comes back from the saved arguments.
     */
    public PartnerCircleDetailReplyFragment() {
        super("");
    }

    /**
     * Puts the partner into the arguments bundle as a Serializable so that onCreate can read it
     * again after the fragment is recreated.
     */
    public PartnerCircleDetailReplyFragment(String title, HashMap<String, ?> partner) {
        super(title);
        Bundle args = new Bundle();
        args.putSerializable("partner", partner);
        setArguments(args);
    }

    /**
     * The partner comes from the arguments, which the fragment manager keeps when it makes the
     * page again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws when no bundle was set, so this constructor path relies on
        // arguments being present, as they are after the two-argument constructor or a restore.
        m_partner = (HashMap<String, ?>) requireArguments().getSerializable("partner");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to the container. The widgets are not looked up here;
        // onLazyLoad finds them later through getView(), so this view must exist before the lazy
        // load runs.
        View view = inflater.inflate(R.layout.activity_student_circle_detail_reply_fragment, null);
        return view;
    }


    /**
     * Runs the deferred setup. It reads the user id, builds the adapter and its click callbacks,
     * configures the list, the go-to-top button and the reply button, then starts a full load with
     * pullType 0 and no anchor.
     */
    @Override
    public void onLazyLoad() {
        // Read here, not in onCreate, so the owner checks in the menus below use the value stored
        // when the page first becomes visible.
        myUserId = SharedPreferencesUtils.getInstance(requireContext()).getParam("LOGIN_USER_ID", 0);

        View view = Objects.requireNonNull(getView());
        mReplyAdapter = new ReplyAdapter(getContext());
        // The listener must be set before the adapter creates any rows, because each row Holder
        // copies the current listener into its ReplyCommentAdapter when it is built.
        mReplyAdapter.setOnReplyClickListener(new ReplyAdapter.OnReplyClickListener() {
            @Override
            public void onReplyClick(final BaseAdapter replyAdapter, final View replyView, final int replyPos, final JSONObject reply) {
                // Disabling the row for one second swallows a quick second tap, so a double tap
                // cannot open two bottom menus.
                replyView.setEnabled(false);
                replyView.postDelayed(() -> replyView.setEnabled(true), 1000);

                // Deleted replies get no menu at all; the tap only triggers the short disable
                // above.
                if (reply.getBooleanValue("IsDel"))
                    return;

                final int globalNo = reply.getIntValue("GlobalNo");
                // Menu ids: 1 quotes the reply, 2 adds an annotation, 3 edits and 4 deletes. Edit
                // and delete appear only when the reply's UserId equals myUserId. Id 0 cancels and
                // matches no branch in onMenuClicked, so it just closes the menu.
                List<DialogUtils.Menu> menuList = new ArrayList<>();
                menuList.add(new DialogUtils.Menu(1, String.format("引用(第%d条)", globalNo)));
                menuList.add(new DialogUtils.Menu(2, "添加批注"));
                if (reply.getIntValue("UserId") == myUserId) {
                    menuList.add(new DialogUtils.Menu(3, "编辑"));
                    menuList.add(new DialogUtils.Menu(4, "删除", R.color.red));
                }
                menuList.add(new DialogUtils.Menu(0, "取消"));

                // Gives every menu entry, cancel included, the same 15dp bottom spacing, converted
                // to pixels for this device.
                for (DialogUtils.Menu menu : menuList) menu.bottom = DisplayUtil.dip2px(requireContext(), 15);
                DialogUtils.showPopupMenuFromBottom(requireActivity(), menuList, new DialogUtils.BottomPopupMenuEvent() {
                    @Override
                    public void onMenuClicked(int position, DialogUtils.Menu menu) {
                        if (menu.id == 1) {
                            startReferenceReplyForResult(reply);
                        } else if (menu.id == 2) {
                            startCommentForResult(replyPos, reply);
                        } else if (menu.id == 3) {
                            startEditReplyForResult(replyPos, reply);
                        } else if (menu.id == 4) {
                            // Deleting first asks for confirmation showing the reply's GlobalNo.
                            // Only a confirmed submit reaches doDeleteReply, which gets the
                            // adapter so it can redraw the row.
                            DialogUtils.showCustomButtonDialog(requireContext(), "提示", String.format("是否要删除(第%d条)？", reply.getIntValue("GlobalNo")), "删除", new DialogUtils.DefaultOnDialogListener<Void>() {
                                @Override
                                public void onDialogSubmit(Void value) {
                                    doDeleteReply(replyAdapter, reply);
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onCommentClick(final BaseAdapter replyAdapter, final BaseAdapter commentAdapter, final View commentView, final int replyPos, final JSONObject reply, final int commentPos, final JSONObject comment) {
                commentView.setEnabled(false);
                commentView.postDelayed(() -> commentView.setEnabled(true), 1000);

                // Only the author of an annotation gets a menu; a tap on someone else's annotation
                // does nothing beyond the one-second disable.
                if (comment.getIntValue("UserId") != myUserId) {
                    return;
                }

                final int globalNo = reply.getIntValue("GlobalNo");
                List<DialogUtils.Menu> menuList = new ArrayList<>();
                // Both actions name the owning reply's GlobalNo, because the annotation itself
                // carries no number of its own in this code.
                menuList.add(new DialogUtils.Menu(1, String.format("编辑批注(第%d条)", globalNo)));
                menuList.add(new DialogUtils.Menu(2, "删除批注"));
                menuList.add(new DialogUtils.Menu(0, "取消"));

                for (DialogUtils.Menu menu : menuList) menu.bottom = DisplayUtil.dip2px(requireContext(), 15);
                DialogUtils.showPopupMenuFromBottom(requireActivity(), menuList, new DialogUtils.BottomPopupMenuEvent() {
                    @Override
                    public void onMenuClicked(int position, DialogUtils.Menu menu) {
                        if (menu.id == 1) {
                            startEditCommentForResult(replyPos, reply, commentPos, comment);
                        } else if (menu.id == 2) {
                            // The confirmation passes both adapters and the annotation's position
                            // on to doDeleteComment, so the deletion can be reflected locally
                            // without a reload.
                            DialogUtils.showCustomButtonDialog(requireContext(), "提示", String.format("是否要删除(第%d条)批注？", reply.getIntValue("GlobalNo")), "删除", new DialogUtils.DefaultOnDialogListener<Void>() {
                                @Override
                                public void onDialogSubmit(Void value) {
                                    doDeleteComment(replyAdapter, commentAdapter, reply, commentPos, comment);
                                }
                            });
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
        // The empty view is the text that the load callbacks switch between loading, error and
        // empty messages.
        mReplyListView.setEmptyView(mReplyEmpty);
        mReplyListView.setAdapter(mReplyAdapter);
        mReplyListView.getRefreshableView().setSmoothScrollbarEnabled(true);
        mReplyListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadPartnerCircleReplyList(1, 0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadPartnerCircleReplyList(-1, 0);
            }
        });
        // Reaching the last visible row loads older replies too, the same request as a pull-up, so
        // scrolling to the end pages on without a pull.
        mReplyListView.setOnLastItemVisibleListener(() -> loadPartnerCircleReplyList(-1, 0));
        mReplyListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            // The go-to-top button shows once the first visible index is above 1 and hides again
            // near the top. For example, index 2 shows it and index 1 hides it.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem > 1) {
                    mGotoTopButton.setVisibility(View.VISIBLE);
                } else {
                    mGotoTopButton.setVisibility(View.GONE);
                }
            }
        });
        mGotoTopButton = view.findViewById(R.id.btn_student_circle_detail_reply_goto_top);
        mGotoTopButton.setVisibility(View.GONE);
        // setSelection jumps straight to the first row without a smooth scroll.
        mGotoTopButton.setOnClickListener((v) -> mReplyListView.setSelection(0));

        Button btnReply = view.findViewById(R.id.btn_student_circle_detail_reply_add);
        // Opens the editor for a new top-level reply; the result arrives through onActivityResult
        // with REQUEST_CODE_EDITOR_REPLY.
        btnReply.setOnClickListener((v) -> startReplyForResult());

        // First load: pullType 0 with replyId 0. loadPartnerCircleReplyList clears the adapter and
        // fills it in server order.
        loadPartnerCircleReplyList(0, 0);
    }

    /**
     * Uploads the attachments one after another by recursion and collects the server record of
     * each into resultCallback.uploadedAttachments, in list order. Each step takes the head of the
     * list, removes it, and calls itself again; once the list is empty it calls onComplete. The
     * caller's list is emptied as it goes. When an upload fails, a toast is shown and the chain
     * stops there without reaching onComplete.
     */
    private void doUploadAttachment(final ArrayList<BaseReplyEditorActivity.Attachment> attachments, final OnAllAttachmentUploadComplete resultCallback) {
        // A null or empty list completes at once, so text-only posts skip the upload step.
        if (attachments == null || attachments.size() <= 0) {
            resultCallback.onComplete();
            return;
        }

        HashMap<String, String> args = new HashMap<String, String>();
        args.put("modelId", "2");
        args.put("userId", "" + myUserId);

        final BaseReplyEditorActivity.Attachment att = attachments.get(0);
        // A positive att_att_id marks a file that already exists on the server, for example one
        // loaded from a reply being edited. Instead of uploading it again, it is turned into a
        // record with the same "id" key that uploaded files carry, so onComplete can treat both
        // kinds alike.
        if (att.att_att_id > 0) {
            // Removing the head before recursing makes each call shorten the list by one, so the
            // chain ends.
            attachments.remove(att);

            JSONObject rst_obj = new JSONObject();
            rst_obj.put("id", att.att_att_id);
            rst_obj.put("FileId", att.att_id);
            rst_obj.put("FilePath", att.att_path);
            rst_obj.put("FileName", att.att_name);
            rst_obj.put("FileExt", att.att_ext);
            rst_obj.put("size", att.att_size);
            resultCallback.uploadedAttachments.add(rst_obj);
            doUploadAttachment(attachments, resultCallback);
            return;
        }

        // Sends the local file at att_path. Only on success does the chain move on, so files are
        // uploaded in order and never at the same time.
        new NetManager(requireContext()).uploadFile("/Attachment/UploadFile", args, new File(att.att_path), new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                attachments.remove(att);

                JSONObject result = JSON.parseObject(response.body());
                JSONArray array = result.getJSONArray("Data");
                // Only the first element of the response's Data array is kept, as the record of
                // the single file sent in this request.
                resultCallback.uploadedAttachments.add(array.getJSONObject(0));
                doUploadAttachment(attachments, resultCallback);
            }

            @Override
            public void onError(Response<String> response) {
                Toast.makeText(requireContext(), "附件上传失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shared state between the upload chain and the final post. Handlers fill args before starting
     * the uploads, the chain appends to uploadedAttachments, and onComplete reads both. A retry
     * calls onComplete again with the same collected attachments, so files are not uploaded twice.
     */
    private static abstract class OnAllAttachmentUploadComplete {
        HashMap<String, String> args = new HashMap<String, String>();
        JSONArray uploadedAttachments = new JSONArray();

        abstract void onComplete();
    }

    /**
     * Sends each editor result to the handler for its request code. Every handler ignores a result
     * other than RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_EDITOR_REFERENCE) {//参考回复
            onReferenceReplyResult(resultCode, data);
        } else if (requestCode == REQUEST_CODE_EDITOR_REPLY) {//回复
            onReplyResult(resultCode, data);
        } else if (requestCode == REQUEST_CODE_EDITOR_EDIT_REPLY) {//编辑回复
            onEditReplyResult(resultCode, data);
        } else if (requestCode == REQUEST_CODE_EDITOR_COMMENT) {//写批注
            onCommentResult(resultCode, data);
        } else if (requestCode == REQUEST_CODE_EDITOR_EDIT_COMMENT) {//编辑批注
            onEditCommentResult(resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    //region 引用
    private void startReferenceReplyForResult(JSONObject reply) {
        // Opens the editor titled with the quoted reply's GlobalNo and requires text. The ReplyId
        // travels as an extra so the result handler knows which reply is being quoted.
        Intent intent = new Intent();
        intent.setClass(requireContext(), BaseReplyEditorActivity.class);
        intent.putExtra("title", String.format("引用(第%d条)", reply.getIntValue("GlobalNo")));
        intent.putExtra("content_allow_empty", false);
        intent.putExtra(EXTRA_REPLY_ID, reply.getIntValue("ReplyId"));

        startActivityForResult(intent, REQUEST_CODE_EDITOR_REFERENCE);
    }

    /**
     * Handles a finished quote. A missing reply id defaults to 0 and stops here. Otherwise the
     * text and attachments are posted to ReplyRef for that reply id, and newer replies are
     * reloaded when the response's Result is non-zero.
     */
    private void onReferenceReplyResult(int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_OK) return;

        final int replyId = intent.getIntExtra(EXTRA_REPLY_ID, 0);
        if (replyId <= 0) return;

        final String content = intent.getStringExtra("content");
        final ArrayList<BaseReplyEditorActivity.Attachment> attachments = intent.getParcelableArrayListExtra("attachments");

        OnAllAttachmentUploadComplete resultCallback = new OnAllAttachmentUploadComplete() {
            @Override
            void onComplete() {
                // Unlike the other posts, the target in this URL is the quoted reply's id, not the
                // partner's teacheruserid.
                String reply_url = String.format("/PartnerCircle/ReplyRef/%d", replyId);

                // Joins the collected attachment ids with commas. For example, ids 12 and 15
                // become "12,15"; with no attachments the value is empty. This endpoint takes the
                // list under the key attachmentIds, while the others use attach.
                List<String> ids = new ArrayList<>();
                for (int i = 0; i < uploadedAttachments.size(); i++)
                    ids.add(uploadedAttachments.getJSONObject(i).getString("id"));
                args.put("attachmentIds", TextUtils.join(",", ids));
                NetManager netManager = new NetManager(requireContext());
                netManager.post("onReferenceReplyResult", reply_url, this.args, new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject result = JSON.parseObject(response.body());
                        int Result = result.getInteger("Result");
                        if (Result != 0) {//重新加载回复列表
                            loadPartnerCircleReplyList(1, 0);
                        }
                    }
                });
            }
        };
        // The args must be filled before doUploadAttachment runs, since onComplete posts
        // this.args. The same editor content is sent as both the plain and the HTML field.
        resultCallback.args.put("replyText", content);
        resultCallback.args.put("replyHtml", content);
        resultCallback.args.put("smsRemindReplyer", "false");
        resultCallback.args.put("smsRemindUserIds", "");

        doUploadAttachment(attachments, resultCallback);
    }
    //endregion

    //region 回复
    private void startReplyForResult() {
        // Opens the editor for a new reply to the entry itself; no reply id or position is
        // attached.
        Intent intent = new Intent();
        intent.setClass(requireContext(), BaseReplyEditorActivity.class);
        intent.putExtra("title", "回复");
        intent.putExtra("content_allow_empty", false);
        startActivityForResult(intent, REQUEST_CODE_EDITOR_REPLY);
    }

    /**
     * Uploads any attachments, then posts the reply to Reply for the partner's teacheruserid. On
     * success it loads newer replies; on failure it offers a retry.
     */
    private void onReplyResult(int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_OK) return;

        final String content = intent.getStringExtra("content");
        final ArrayList<BaseReplyEditorActivity.Attachment> attachments = intent.getParcelableArrayListExtra("attachments");

        OnAllAttachmentUploadComplete resultCallback = new OnAllAttachmentUploadComplete() {
            @Override
            void onComplete() {
                String reply_url = String.format("/PartnerCircle/Reply/%d", m_partner.get("teacheruserid"));

                List<String> ids = new ArrayList<>();
                for (int i = 0; i < uploadedAttachments.size(); i++)
                    ids.add(uploadedAttachments.getJSONObject(i).getString("id"));
                args.put("attach", TextUtils.join(",", ids));
                NetManager netManager = new NetManager(requireContext());
                netManager.post("onEditReplyResult", reply_url, this.args, new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject result = JSON.parseObject(response.body());
                        int Result = result.getInteger("Result");
                        // A non-zero Result opens a retry dialog, and a confirmed retry reruns
                        // onComplete with the same args and uploaded attachments, so files are not
                        // uploaded again. The toast appears alongside the dialog.
                        if (Result != 0) {
                            DialogUtils.showCustomButtonDialog(requireContext(), "错误", "回复失败, 是否重试?", "重试", new DialogUtils.DefaultOnDialogListener<Void>() {
                                @Override
                                public void onDialogSubmit(Void value) {
                                    onComplete();
                                }
                            });
                            Toast.makeText(requireContext(), "回复失败", Toast.LENGTH_SHORT).show();
                        } else {//回复成功, 重新加载回复列表
                            // A pull-down style reload anchored at the first row, so the new reply
                            // is inserted at the top.
                            loadPartnerCircleReplyList(1, 0);
                        }
                    }
                });
            }
        };
        resultCallback.args.put("replyText", content);
        resultCallback.args.put("replyHtml", content);
        resultCallback.args.put("smsRemindReplyer", "false");
        resultCallback.args.put("smsRemindUserIds", "");

        doUploadAttachment(attachments, resultCallback);
    }
    //endregion

    //region 编辑回复
    private void startEditReplyForResult(int replyPos, JSONObject reply) {
        // Turns the reply's existing attachments into editor items. AttachmentId goes into
        // att_att_id so that doUploadAttachment recognises them as already on the server and
        // reposts only their ids. A missing Attachments array gives an empty list.
        JSONArray attachments = reply.getJSONArray("Attachments");
        ArrayList<BaseReplyEditorActivity.Attachment> list = new ArrayList<>();
        for (int i = 0; attachments != null && i < attachments.size(); i++) {
            BaseReplyEditorActivity.Attachment item = new BaseReplyEditorActivity.Attachment();
            item.att_name = attachments.getJSONObject(i).getString("Name");
            item.att_path = attachments.getJSONObject(i).getString("Path");
            item.att_ext = attachments.getJSONObject(i).getString("Ext");
            item.att_size = attachments.getJSONObject(i).getIntValue("Size");
            item.att_id = attachments.getJSONObject(i).getString("id");
            item.att_att_id = attachments.getJSONObject(i).getIntValue("AttachmentId");
            list.add(item);
        }

        Intent intent = new Intent();
        intent.setClass(requireContext(), BaseReplyEditorActivity.class);
        intent.putExtra("title", "编辑回复");
        // Pre-fills the editor with the current reply text.
        intent.putExtra("content", reply.getString("ReplyContent"));
        intent.putExtra("content_allow_empty", false);
        intent.putExtra(EXTRA_POSITIONS, replyPos);
        intent.putExtra(EXTRA_REPLY_ID, reply.getIntValue("ReplyId"));
        intent.putParcelableArrayListExtra("attachments", list);

        startActivityForResult(intent, REQUEST_CODE_EDITOR_EDIT_REPLY);
    }

    /**
     * Posts the edited text under newReply together with replyId and the joined attachment ids to
     * ReplyEdit. On success only that reply is fetched again and replaced in place.
     */
    private void onEditReplyResult(int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_OK) return;

        final int replyId = intent.getIntExtra(EXTRA_REPLY_ID, 0);
        if (replyId <= 0) return;

        final String content = intent.getStringExtra("content");
        final ArrayList<BaseReplyEditorActivity.Attachment> attachments = intent.getParcelableArrayListExtra("attachments");

        OnAllAttachmentUploadComplete resultCallback = new OnAllAttachmentUploadComplete() {
            @Override
            void onComplete() {
                String reply_url = String.format("/PartnerCircle/ReplyEdit/%d", m_partner.get("teacheruserid"));

                List<String> ids = new ArrayList<>();
                for (int i = 0; i < uploadedAttachments.size(); i++)
                    ids.add(uploadedAttachments.getJSONObject(i).getString("id"));
                args.put("attach", TextUtils.join(",", ids));
                NetManager netManager = new NetManager(requireContext());
                netManager.post("onEditReplyResult", reply_url, this.args, new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject result = JSON.parseObject(response.body());
                        int Result = result.getInteger("Result");
                        if (Result != 0) {
                            DialogUtils.showCustomButtonDialog(requireContext(), "错误", "回复编辑失败, 是否重试?", "重试", new DialogUtils.DefaultOnDialogListener<Void>() {
                                @Override
                                public void onDialogSubmit(Void value) {
                                    onComplete();
                                }
                            });
                            Toast.makeText(requireContext(), "回复编辑失败", Toast.LENGTH_SHORT).show();
                        } else {//回复成功, 重新加载回复列表
                            // Passing the reply id makes loadPartnerCircleReplyList refresh that
                            // single entry instead of paging, so the list keeps its position and
                            // other rows.
                            loadPartnerCircleReplyList(0, replyId);
                        }
                    }
                });
            }
        };
        resultCallback.args.put("newReply", content);
        resultCallback.args.put("replyHtml", content);
        // The reply id is sent in the form as well as read back from the editor result; without
        // it, the handler has already returned above.
        resultCallback.args.put("replyId", "" + replyId);
        doUploadAttachment(attachments, resultCallback);
    }
    //endregion

    //region 删除回复
    private void doDeleteReply(final BaseAdapter adapter, final JSONObject reply) {
        // Deletion sends the reply's BaseId field as replyId, not ReplyId, which the other
        // requests use.
        HashMap<String, String> args = new HashMap<>();
        args.put("replyId", reply.getString("BaseId"));

        NetManager netManager = new NetManager(requireContext());
        netManager.post("doDeleteReply", "/PartnerCircle/ReplyDelete", args, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                Toast.makeText(requireContext(), String.format("删除(第%d条)失败", reply.getIntValue("GlobalNo")), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Response<String> response) {
                JSONObject result = JSON.parseObject(response.body());
                // Only a parsed body with a non-zero Result counts as failure. A body that does
                // not parse into an object falls through to the success path.
                if (result != null && result.getIntValue("Result") != 0) {
                    Toast.makeText(requireContext(), String.format("删除(第%d条)失败", reply.getIntValue("GlobalNo")), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The reply is not removed from the list but flagged as deleted. getItemViewType
                // then reports the deleted type, and the notify redraws the row with the deleted
                // layout.
                reply.put("IsDel", true);
                adapter.notifyDataSetChanged();
            }
        });
    }
    //endregion

    //region 回复批注
    private void startCommentForResult(int replyPos, JSONObject reply) {
        // The reply's list position and id travel through the editor so that onCommentResult can
        // find the reply again.
        Intent intent = new Intent();
        intent.setClass(requireContext(), BaseReplyEditorActivity.class);
        intent.putExtra("title", String.format("批注(第%d条)", reply.getIntValue("GlobalNo")));
        intent.putExtra("content_allow_empty", false);
        intent.putExtra(EXTRA_POSITIONS, replyPos);
        intent.putExtra(EXTRA_REPLY_ID, reply.getIntValue("ReplyId"));
        startActivityForResult(intent, REQUEST_CODE_EDITOR_COMMENT);
    }

    /**
     * Posts a new annotation for the reply id from the result, which defaults to -1 and stops here
     * when missing. On success the owning reply is fetched again and replaced in place.
     */
    private void onCommentResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) return;

        final int replyId = data.getIntExtra(EXTRA_REPLY_ID, -1);
        if (replyId <= 0) return;

        // A missing position stays -1. The success branch then returns without reloading, so the
        // annotation shows only after a later refresh.
        final int replyPos = data.getIntExtra(EXTRA_POSITIONS, -1);
        final String content = data.getStringExtra("content");
        final ArrayList<BaseReplyEditorActivity.Attachment> attachments = data.getParcelableArrayListExtra("attachments");

        OnAllAttachmentUploadComplete resultCallback = new OnAllAttachmentUploadComplete() {
            @Override
            void onComplete() {
                // A fixed URL; the target reply travels in the form as replyId.
                String reply_url = "/PartnerCircle/ReplyComment/";

                List<String> ids = new ArrayList<>();
                for (int i = 0; i < uploadedAttachments.size(); i++)
                    ids.add(uploadedAttachments.getJSONObject(i).getString("id"));
                args.put("attach", TextUtils.join(",", ids));
                NetManager netManager = new NetManager(requireContext());
                netManager.post("onCommentResult", reply_url, this.args, new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject result = JSON.parseObject(response.body());
                        int Result = result.getInteger("Result");
                        if (Result != 0) {
                            DialogUtils.showCustomButtonDialog(requireContext(), "错误", "回复批注失败, 是否重试?", "重试", new DialogUtils.DefaultOnDialogListener<Void>() {
                                @Override
                                public void onDialogSubmit(Void value) {
                                    onComplete();
                                }
                            });
                            // As with the other posts, a failure shows both a retry dialog and a
                            // toast, and a retry reruns onComplete with the attachments already
                            // collected.
                            Toast.makeText(requireContext(), "回复编辑失败", Toast.LENGTH_SHORT).show();
                        } else {
                            if (replyPos < 0) return;
                            loadPartnerCircleReplyList(0, replyId);
                        }
                    }
                });
            }
        };
        resultCallback.args.put("replyHtml", content);
        resultCallback.args.put("replyText", content);
        resultCallback.args.put("replyId", "" + replyId);
        resultCallback.args.put("smsRemindReplyer", "false");
        resultCallback.args.put("smsRemindUserIds", "");

        doUploadAttachment(attachments, resultCallback);
    }
    //endregion

    //region 编辑批注
    private void startEditCommentForResult(int replyPos, JSONObject reply, int commentPos, JSONObject comment) {
        // Like the reply edit, existing annotation attachments become editor items marked by
        // AttachmentId, so they are not uploaded again.
        JSONArray attachments = comment.getJSONArray("Attachments");
        ArrayList<BaseReplyEditorActivity.Attachment> list = new ArrayList<>();
        for (int i = 0; attachments != null && i < attachments.size(); i++) {
            BaseReplyEditorActivity.Attachment item = new BaseReplyEditorActivity.Attachment();
            item.att_name = attachments.getJSONObject(i).getString("Name");
            item.att_path = attachments.getJSONObject(i).getString("Path");
            item.att_ext = attachments.getJSONObject(i).getString("Ext");
            item.att_size = attachments.getJSONObject(i).getIntValue("Size");
            item.att_id = attachments.getJSONObject(i).getString("id");
            item.att_att_id = attachments.getJSONObject(i).getIntValue("AttachmentId");
            list.add(item);
        }

        // Reply and annotation positions are packed into one Integer list under the positions key,
        // in that order.
        ArrayList<Integer> positions = new ArrayList<>();
        positions.add(replyPos);
        positions.add(commentPos);

        Intent intent = new Intent();
        intent.setClass(requireContext(), BaseReplyEditorActivity.class);
        intent.putExtra("title", "编辑批注");
        // Pre-fills the editor with the annotation's own text, not the reply's.
        intent.putExtra("content", comment.getString("CommentContent"));
        intent.putParcelableArrayListExtra("attachments", list);
        intent.putIntegerArrayListExtra(EXTRA_POSITIONS, positions);
        intent.putExtra(EXTRA_REPLY_ID, reply.getIntValue("ReplyId"));
        intent.putExtra(EXTRA_COMMENT_ID, comment.getIntValue("CommentId"));
        intent.putExtra("content_allow_empty", false);
        startActivityForResult(intent, REQUEST_CODE_EDITOR_EDIT_COMMENT);
    }

    /**
     * Both the reply id and the comment id must come back positive, or nothing is posted. The edit
     * goes to CommentEdit for that comment, and on success the owning reply is fetched again so
     * its annotation list redraws.
     */
    private void onEditCommentResult(int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_OK) return;

        final int replyId = intent.getIntExtra(EXTRA_REPLY_ID, -1);
        if (replyId <= 0) return;

        final int commentId = intent.getIntExtra(EXTRA_COMMENT_ID, -1);
        if (commentId <= 0) return;

        final String content = intent.getStringExtra("content");
        final ArrayList<BaseReplyEditorActivity.Attachment> attachments = intent.getParcelableArrayListExtra("attachments");

        OnAllAttachmentUploadComplete resultCallback = new OnAllAttachmentUploadComplete() {
            @Override
            void onComplete() {
                String reply_url = String.format("/PartnerCircle/CommentEdit/%d", commentId);

                List<String> ids = new ArrayList<>();
                for (int i = 0; i < uploadedAttachments.size(); i++)
                    ids.add(uploadedAttachments.getJSONObject(i).getString("id"));
                args.put("attach", TextUtils.join(",", ids));
                NetManager netManager = new NetManager(requireContext());
                netManager.post("onEditCommentResult", reply_url, this.args, new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject result = JSON.parseObject(response.body());
                        int Result = result.getInteger("Result");
                        if (Result != 0) {
                            DialogUtils.showCustomButtonDialog(requireContext(), "错误", "回复批注失败, 是否重试?", "重试", new DialogUtils.DefaultOnDialogListener<Void>() {
                                @Override
                                public void onDialogSubmit(Void value) {
                                    onComplete();
                                }
                            });
                            Toast.makeText(requireContext(), "回复编辑失败", Toast.LENGTH_SHORT).show();
                        } else {
                            loadPartnerCircleReplyList(0, replyId);
                        }
                    }
                });
            }
        };
        resultCallback.args.put("replyHtml", content);
        // The edited text is sent as newComment, with replyHtml carrying the same content.
        resultCallback.args.put("newComment", content);
        resultCallback.args.put("replyId", "" + replyId);

        doUploadAttachment(attachments, resultCallback);
    }
    //endregion

    //region 删除批注
    private void doDeleteComment(final BaseAdapter replyAdapter, final BaseAdapter commentAdapter, final JSONObject reply, int commentPos, final JSONObject comment) {
        // Sends the reply's ReplyId in the form and the annotation's CommentId in the URL. On
        // success the annotation is removed from both the reply's data and the nested adapter, so
        // the change shows without a reload.
        HashMap<String, String> args = new HashMap<>();
        args.put("replyId", reply.getString("ReplyId"));

        NetManager netManager = new NetManager(requireContext());
        // The reply's GlobalNo appears in the failure toast, since annotations have no number of
        // their own here.
        netManager.post("doDeleteComment", String.format("/PartnerCircle/CommentDelete/%d", comment.getIntValue("CommentId")), args, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                Toast.makeText(requireContext(), String.format("删除批注(第%d条)失败", reply.getIntValue("GlobalNo")), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Response<String> response) {
                // The comment object was taken from this same Comments array when the row was
                // filled, so removing it keeps the reply data in line with what the adapter shows.
                reply.getJSONArray("Comments").remove(comment);
                ((ReplyAdapter.ReplyCommentAdapter) commentAdapter).remove(commentPos);
                // When the last annotation is gone, the whole reply list is refreshed so that the
                // row's fillView hides the empty annotation area. Otherwise only the nested list
                // is redrawn.
                if (commentAdapter.isEmpty()) {
                    replyAdapter.notifyDataSetChanged();
                } else {
                    commentAdapter.notifyDataSetChanged();
                }
            }
        });
    }
    //endregion

    private void loadPartnerCircleReplyList(final int pullType, int replyId) {
        // pullType is 0 for a full reload, 1 for newer replies and -1 for older ones. A positive
        // replyId means a single reply is refreshed in place.
        HashMap<String, String> args = new HashMap<String, String>();

        final boolean isSignalReply = replyId > 0;
        // For paging, the anchor is the first row's ReplyId when pulling newer and the last row's
        // otherwise. For example, with rows 90, 85 and 80, a pull-down sends 90 and a pull-up
        // sends 80. An empty list keeps the anchor at 0.
        if (!isSignalReply && mReplyAdapter.getCount() > 0)
            replyId = mReplyAdapter.getItem((pullType == 1) ? 0 : mReplyAdapter.getCount() - 1).getIntValue("ReplyId");
        args.put("replyId", "" + replyId);
        args.put("pullType", "" + pullType);
        // Fixed values sent with every list request.
        args.put("type", "0");
        args.put("lookId", "0");

        NetManager netManager = new NetManager(getContext());
        netManager.post("loadPartnerCircleReplyList", String.format("/PartnerCircle/ReplyListNew/%d", m_partner.get("teacheruserid")), args, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                // While the request runs, the empty view shows the loading text, so an empty list
                // never shows a stale message.
                mReplyEmpty.setText(R.string.loading);
            }

            @Override
            public void onFinish() {
                // onFinish stops the pull-to-refresh spinner whether the request succeeded or
                // failed.
                mReplyListView.onRefreshComplete();
            }

            @Override
            public void onError(Response<String> response) {
                mReplyEmpty.setText(R.string.loading_error);
            }

            @Override
            public void onSuccess(Response<String> response) {
                // Set before the rows are merged, so if the list stays empty the empty view reads
                // as "no data" and not "loading".
                mReplyEmpty.setText(R.string.loading_empty);
                JSONObject result = JSON.parseObject(response.body());
                JSONArray replyData = result.getJSONArray("ReplyData");
                JSONArray otherReply = result.getJSONArray("OtherReply");

                // A single-reply refresh replaces every row whose ReplyId matches. A returned
                // reply that is not in the list is ignored, not added.
                if (isSignalReply) {//定位回复
                    for (int i = 0; i < replyData.size(); i++)
                        mReplyAdapter.replaceReply(replyData.getJSONObject(i));
                } else {
                    // A full reload empties the rows and, through the overridden clear, the map of
                    // quoted replies as well.
                    if (pullType == 0) mReplyAdapter.clear();
                    for (int i = 0; i < replyData.size(); i++) {
                        // Newer replies are inserted at index i and not at 0, which keeps the
                        // server's order on top. For example, a response of B, A over rows C, D
                        // gives B, A, C, D.
                        if (pullType > 0) {
                            mReplyAdapter.insert(replyData.getJSONObject(i), i);
                        } else {
                            // Full reloads and older pages append in the order the server returned
                            // them.
                            mReplyAdapter.add(replyData.getJSONObject(i));
                        }
                    }
                }

                // Quoted replies go into the lookup map, and a fresh copy replaces an older one
                // with the same ReplyId.
                for (int i = 0; i < otherReply.size(); i++) {
                    mReplyAdapter.addOrReplaceOtherReply(otherReply.getJSONObject(i));
                }

                // A single notify after all rows and quoted replies are merged redraws the list
                // once.
                mReplyAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Adapter for the reply rows, built on the project's base adapter with a Holder type. Deleted
     * and normal replies use separate layouts. It owns the map of quoted replies, the click
     * listener and one media player shared by every row's audio.
     */
    private static class ReplyAdapter extends com.cms.peixun.adapter.BaseAdapter<JSONObject, ReplyAdapter.Holder> {
        /**
         * Callbacks for row taps. Annotation taps carry both adapters and both positions so the
         * handler can update the reply and its annotation list locally.
         */
        public interface OnReplyClickListener {
            void onReplyClick(BaseAdapter adapter, View replyView, int replyPos, JSONObject reply);

            void onCommentClick(BaseAdapter replyAdapter, BaseAdapter commentAdapter, View commentView, int replyPos, JSONObject reply, int commentPos, JSONObject comment);
        }

        /**
         * The view types must run from 0 to REPLY_VIEW_COUNT - 1 so the ListView can keep separate
         * recycle pools for the two row layouts.
         */
        private static final int REPLY_VIEW_Normal = 0;
        private static final int REPLY_VIEW_Deleted = 1;
        private static final int REPLY_VIEW_COUNT = 2;

        private final String httpBase;
        private final TextForTextToImage face_parser;
        private final DisplayImageOptions imageOptions;
        /**
         * Quoted replies keyed by their ReplyId as a string, which matches the tokens split from a
         * reply's RefContent.
         */
        private final HashMap<String, JSONObject> otherReplies = new HashMap<>();
        /**
         * Created on the first audio tap and kept for the adapter's life, so only one audio clip
         * plays at a time across all rows.
         */
        private AsyncMediaPlayer player;
        private OnReplyClickListener onReplyClickListener;

        public ReplyAdapter(Context context) {
            super(context);
            this.httpBase = Constants.getHttpBase(context);
            face_parser = new TextForTextToImage(context);
            // Image attachments show a placeholder while loading, for an empty URL and on failure.
            // They are cached in memory and on disk and drawn with a 20-pixel corner radius.
            imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.tag_no_result)
                    .showImageForEmptyUri(R.mipmap.tag_no_result).showImageOnFail(R.mipmap.tag_no_result)
                    .cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(20)).build();
        }

        /**
         * Also clears the quoted-reply map, so a full reload cannot resolve references from the
         * previous data.
         */
        @Override
        public void clear() {
            super.clear();
            otherReplies.clear();
        }

        /**
         * Replaces each entry with the same ReplyId but adds nothing new and does not notify; the
         * caller refreshes the list after merging.
         */
        public void replaceReply(JSONObject reply) {
            for (int i = 0; i < mList.size(); i++)
                if (mList.get(i).getIntValue("ReplyId") == reply.getIntValue("ReplyId"))
                    mList.set(i, reply);
        }

        public void addOrReplaceOtherReply(JSONObject reply) {
            otherReplies.put(reply.getString("ReplyId"), reply);
        }

        /**
         * Returns null for any token that is not all digits or is not in the map. For example, a
         * RefContent of "12,15" yields lookups for "12" and "15", and a token with a space, such
         * as " 15", finds nothing.
         */
        private JSONObject getOtherReply(final String replyId) {
            if (TextUtils.isDigitsOnly(replyId) && otherReplies.containsKey(replyId))
                return otherReplies.get(replyId);
            return null;
        }

        public void setOnReplyClickListener(OnReplyClickListener l) {
            onReplyClickListener = l;
        }

        /**
         * Inflates the layout for the item's view type and tags it with a Holder built for that
         * same type, so binding later finds the right widgets.
         */
        @SuppressLint("InflateParams")
        @Override
        protected View getView(int position) {
            int viewType = getItemViewType(position);
            View view = mInflater.inflate(viewType == REPLY_VIEW_Normal ? R.layout.activity_student_circle_detail_reply_fragment_item : R.layout.activity_student_circle_detail_reply_fragment_item_deleted, null);
            view.setTag(new Holder(view, viewType));
            return view;
        }

        @Override
        public int getViewTypeCount() {
            return REPLY_VIEW_COUNT;
        }

        /**
         * Reads IsDel on every call, so flipping that flag after a delete switches the row to the
         * deleted layout at the next notify.
         */
        @Override
        public int getItemViewType(int position) {
            JSONObject reply = getItem(position);
            return reply.getBooleanValue("IsDel") ? REPLY_VIEW_Deleted : REPLY_VIEW_Normal;
        }

        @Override
        protected void fillView(Holder holder, JSONObject reply, int position) {
            holder.fillView(reply, position);
        }

        /**
         * Holds the widgets of one row. The view type is fixed when the row is created, while
         * position is updated on every bind so that the listeners, created once, act on the item
         * currently shown.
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
            private TextView tv_resend;
            private TextView tv_reference_tip;
            private EmojiconTextView tv_content;
            private NoScrollGridView gv_container_attachments;
            private NoScrollListView lv_container_comments;
            private NoScrollListView lv_container_references;

            private int position;

            @SuppressLint("ClickableViewAccessibility")
            public Holder(final View view, final int view_type) {
                this.view_type = view_type;

                // A tap on the row reports the position stored by the latest fillView, not the
                // position the row was created for.
                view.setOnClickListener(v -> {
                    if (onReplyClickListener != null) {
                        JSONObject reply = getItem(position);
                        onReplyClickListener.onReplyClick(ReplyAdapter.this, v, position, reply);
                    }
                });

                // The deleted layout has only avatar, name, phone icon, number and tip. The other
                // fields stay null, and fillView touches them only for the normal type.
                if (view_type == REPLY_VIEW_Deleted) {//已删除的
                    iv_avatar = view.findViewById(R.id.iv_student_circle_detail_reply_fragment_item_deleted_avatar);
                    tv_username = view.findViewById(R.id.tv_student_circle_detail_reply_fragment_item_deleted_username);
                    iv_is_phone = view.findViewById(R.id.iv_student_circle_detail_reply_fragment_item_deleted_is_phone);
                    tv_floor_number = view.findViewById(R.id.tv_student_circle_detail_reply_fragment_item_deleted_floor_number);
                    tv_deleted_tip = view.findViewById(R.id.tv_student_circle_detail_reply_fragment_item_deleted_tip);
                } else if (view_type == REPLY_VIEW_Normal) {//正常的
                    iv_avatar = view.findViewById(R.id.iv_student_circle_detail_reply_fragment_item_avatar);

                    tv_username = view.findViewById(R.id.tv_student_circle_detail_reply_fragment_item_username);
                    iv_is_phone = view.findViewById(R.id.iv_student_circle_detail_reply_fragment_item_is_phone);
                    tv_floor_number = view.findViewById(R.id.tv_student_circle_detail_reply_fragment_item_floor_number);
                    tv_time = view.findViewById(R.id.tv_student_circle_detail_reply_fragment_item_time);
                    tv_system_notice = view.findViewById(R.id.tv_student_circle_detail_reply_fragment_item_system_notice);
                    // Optional parts start hidden, and fillView shows each one only when the reply
                    // has data for it.
                    tv_system_notice.setVisibility(View.GONE);
                    tv_resend = view.findViewById(R.id.tv_student_circle_detail_reply_fragment_item_resend);
                    tv_resend.setVisibility(View.GONE);
                    tv_reference_tip = view.findViewById(R.id.tv_student_circle_detail_reply_fragment_item_reference_tip);
                    tv_reference_tip.setVisibility(View.GONE);
                    // setFlags replaces the paint's whole flag set with the underline flag,
                    // marking the reference tip as tappable.
                    tv_reference_tip.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    // Toggles the reference list and stores the state on the reply itself as
                    // references_is_shown, so a recycled row shows the same state when bound
                    // again. For example, false becomes true and the list shows.
                    tv_reference_tip.setOnClickListener(v -> {
                        JSONObject reply = getItem(position);
                        boolean is_shown = reply.getBooleanValue("references_is_shown");
                        reply.put("references_is_shown", !is_shown);
                        lv_container_references.setVisibility(!is_shown ? View.VISIBLE : View.GONE);
                    });
                    tv_content = view.findViewById(R.id.tv_student_circle_detail_reply_fragment_item_content);
                    gv_container_attachments = view.findViewById(R.id.gv_student_circle_detail_reply_fragment_item_attachments);
                    // Reply attachments use the space_90 dimension for their icons, larger than
                    // the space_80 used inside annotations and references.
                    gv_container_attachments.setAdapter(new ReplyAttachmentAdapter(mContext, DisplayUtil.read_dip2px(mContext, R.dimen.space_90)));
                    gv_container_attachments.setOnItemClickListener((parent, view1, position1, id) -> onAttachmentItemClickListener(parent, view1, position1));
                    gv_container_attachments.setVisibility(View.GONE);
                    // A tap on the grid's empty area counts as a tap on the reply row. Returning
                    // true marks the touch as handled.
                    gv_container_attachments.setOnTouchBlankPositionListener(() -> {
                        if (onReplyClickListener != null) {
                            JSONObject reply = getItem(position);
                            onReplyClickListener.onReplyClick(ReplyAdapter.this, view, position, reply);
                        }
                        return true;
                    });
                    lv_container_comments = view.findViewById(R.id.lv_student_circle_detail_reply_fragment_item_comments);
                    lv_container_comments.setVisibility(View.GONE);
                    // The listener is copied into the annotation adapter at this moment, which is
                    // why it must be set before rows are created.
                    lv_container_comments.setAdapter(new ReplyCommentAdapter(mContext, onReplyClickListener));

                    lv_container_references = view.findViewById(R.id.lv_student_circle_detail_reply_fragment_item_references);
                    lv_container_references.setVisibility(View.GONE);
                    lv_container_references.setAdapter(new ReplyReferenceAdapter(mContext));
                }
            }

            /**
             * Binds the fields both layouts share, then the parts that exist only in the normal
             * layout. Each nested adapter is cleared and refilled on every bind, because recycled
             * rows keep the previous reply's data.
             */
            public void fillView(final JSONObject reply, final int position) {
                this.position = position;

                String userFace = reply.getString("Avatar");
                int sex = reply.getIntValue("Sex");
                loadUserImageHeader(userFace, iv_avatar, sex);
                tv_username.setText(reply.getString("UserName"));
                tv_floor_number.setText(String.format("第%d条", reply.getIntValue("GlobalNo")));
                // The phone icon is hidden only when Client equals 1 and shown for any other
                // value.
                iv_is_phone.setVisibility(reply.getIntValue("Client") == 1 ? View.GONE : View.VISIBLE);

                if (view_type == REPLY_VIEW_Deleted) {//已删除的
                    tv_deleted_tip.setVisibility(View.VISIBLE);
                } else if (view_type == REPLY_VIEW_Normal) {//正常的
                    tv_time.setText(reply.getString("ReplyTime"));
                    if (TextUtils.isEmpty(reply.getString("ReplyContent"))) {
                        tv_content.setVisibility(View.GONE);
                    } else {
                        tv_content.setVisibility(View.VISIBLE);
                        // The reply's HTML is parsed first, then face_parser swaps emoticon codes
                        // for images in the resulting text.
                        tv_content.setText(face_parser.replace(Html.fromHtml(reply.getString("ReplyContent"))));
                    }

                    if (TextUtils.isEmpty(reply.getString("SysContent"))) {
                        tv_system_notice.setVisibility(View.GONE);
                    } else {
                        tv_system_notice.setVisibility(View.VISIBLE);
                        tv_system_notice.setText(reply.getString("SysContent"));
                    }

                    // When ReplyNo differs from ReplyGlobalNo, the row shows a resend label built
                    // from ReplyNo.
                    if (reply.getIntValue("ReplyNo") == reply.getIntValue("ReplyGlobalNo")) {//非重发
                        tv_resend.setVisibility(View.GONE);
                    } else {
                        tv_resend.setVisibility(View.VISIBLE);
                        tv_resend.setText(String.format("重发第%d条", reply.getIntValue("ReplyNo")));
                    }

                    ReplyReferenceAdapter referencesAdapter = (ReplyReferenceAdapter) lv_container_references.getAdapter();
                    referencesAdapter.clear();
                    // RefContent holds the quoted reply ids separated by commas. Each id is
                    // resolved through the map that OtherReply fills, and ids without an entry are
                    // skipped.
                    String refContent = reply.getString("RefContent");
                    if (refContent != null && !TextUtils.isEmpty(refContent)) {
                        String[] refIds = refContent.split(",");
                        for (String refId : refIds) {
                            JSONObject refReply = getOtherReply(refId);
                            if (refReply == null) continue;
                            referencesAdapter.add(refReply);
                        }
                    }
                    // The tip names only the first resolved reference. The list itself opens only
                    // when the reply's stored flag says it was shown.
                    if (referencesAdapter.getCount() == 0) {
                        tv_reference_tip.setVisibility(View.GONE);
                        lv_container_references.setVisibility(View.GONE);
                    } else {
                        JSONObject refReply = referencesAdapter.getItem(0);
                        tv_reference_tip.setVisibility(View.VISIBLE);
                        tv_reference_tip.setText(String.format("引用第(%d)条", refReply.getIntValue("GlobalNo")));
                        lv_container_references.setVisibility(reply.getBooleanValue("references_is_shown") ? View.VISIBLE : View.GONE);
                    }
                    referencesAdapter.notifyDataSetChanged();

                    ReplyCommentAdapter commentAdapter = (ReplyCommentAdapter) lv_container_comments.getAdapter();
                    commentAdapter.clear();
                    // The annotation adapter is told which reply it belongs to, so annotation taps
                    // report the right reply position.
                    commentAdapter.setReply(position);
                    JSONArray comments = reply.getJSONArray("Comments");

                    for (int i = 0; comments != null && i < comments.size(); i++)
                        commentAdapter.add(comments.getJSONObject(i));
                    commentAdapter.notifyDataSetChanged();
                    // The annotation list is shown only when Comments exists and is not empty.
                    lv_container_comments.setVisibility((comments != null && comments.size() > 0) ? View.VISIBLE : View.GONE);

                    JSONArray attachments = reply.getJSONArray("Attachments");
                    ReplyAttachmentAdapter attachmentAdapter = (ReplyAttachmentAdapter) gv_container_attachments.getAdapter();
                    attachmentAdapter.clear();
                    // The attachment grid is shown only when Attachments exists and is not empty.
                    gv_container_attachments.setVisibility((attachments != null && attachments.size() > 0) ? View.VISIBLE : View.GONE);
                    for (int i = 0; attachments != null && i < attachments.size(); i++)
                        attachmentAdapter.add(attachments.getJSONObject(i));
                    attachmentAdapter.notifyDataSetChanged();
                }
            }
        }

        /**
         * Plays or toggles one audio attachment. Any clip that is playing is stopped and its row's
         * label and animation are reset. A tap on the same clip ends there, which acts as a stop
         * toggle; otherwise the tapped clip is streamed from its download URL. The command
         * arguments carry the attachment, its size label and its icon, so the callbacks can update
         * that row.
         */
        private void play(JSONObject attachment, TextView tv_size, ImageView iv_icon) {//播放语音
            if (player == null) {
                player = new AsyncMediaPlayer("ReplyAdapter");
                player.setOnPlayerListener(new AsyncMediaPlayer.OnPlayerListener() {
                    @Override
                    public void onPlayError(AsyncMediaPlayer.Command command) {
                        // The arguments are read in the fixed order that play builds them: the
                        // attachment, then the label, then the icon.
                        JSONObject attachment = (JSONObject) command.args.get(0);
                        ((TextView) command.args.get(1)).setText(Util.calHMS2(false, attachment.getIntValue("Size")));
                        ImageView iv_icon = (ImageView) command.args.get(2);
                        if (iv_icon.getDrawable() != null && iv_icon.getDrawable() instanceof AnimationDrawable) {
                            ((AnimationDrawable) iv_icon.getDrawable()).stop();
                            ((AnimationDrawable) iv_icon.getDrawable()).selectDrawable(0);
                        }
                    }

                    @Override
                    public void onPlayCompletion(AsyncMediaPlayer.Command command) {
                        JSONObject attachment = (JSONObject) command.args.get(0);
                        ((TextView) command.args.get(1)).setText(Util.calHMS2(false, attachment.getIntValue("Size")));
                        ImageView iv_icon = (ImageView) command.args.get(2);
                        if (iv_icon.getDrawable() != null && iv_icon.getDrawable() instanceof AnimationDrawable) {
                            ((AnimationDrawable) iv_icon.getDrawable()).stop();
                            ((AnimationDrawable) iv_icon.getDrawable()).selectDrawable(0);
                        }
                    }

                    @Override
                    public void onPlayPrepared(AsyncMediaPlayer.Command command) {
                        // Once the clip is ready, the icon animation restarts from its first
                        // frame.
                        ImageView iv_icon = (ImageView) command.args.get(2);
                        if (iv_icon.getDrawable() != null && iv_icon.getDrawable() instanceof AnimationDrawable) {
                            ((AnimationDrawable) iv_icon.getDrawable()).selectDrawable(0);
                            ((AnimationDrawable) iv_icon.getDrawable()).start();
                        }
                    }

                    @Override
                    public void onPlayStop(AsyncMediaPlayer.Command command) {
                        JSONObject attachment = (JSONObject) command.args.get(0);
                        ((TextView) command.args.get(1)).setText(Util.calHMS2(false, attachment.getIntValue("Size")));
                        ImageView iv_icon = (ImageView) command.args.get(2);
                        if (iv_icon.getDrawable() != null && iv_icon.getDrawable() instanceof AnimationDrawable) {
                            ((AnimationDrawable) iv_icon.getDrawable()).stop();
                            ((AnimationDrawable) iv_icon.getDrawable()).selectDrawable(0);
                        }
                    }

                    @Override
                    public void onPlayProgress(AsyncMediaPlayer.Command command, int current, int total) {
                        ((TextView) command.args.get(1)).setText(Util.calHMS2(false, current / 1000));
                        ImageView iv_icon = (ImageView) command.args.get(2);
                        if (iv_icon.getDrawable() != null && iv_icon.getDrawable() instanceof AnimationDrawable) {
                            // The animation is started only when it is not already running, so
                            // frequent progress ticks do not reset it to its first frame.
                            if (!((AnimationDrawable) iv_icon.getDrawable()).isRunning()) {
                                ((AnimationDrawable) iv_icon.getDrawable()).selectDrawable(0);
                                ((AnimationDrawable) iv_icon.getDrawable()).start();
                            }
                        }
                    }
                });
            }

            if (player != null) {
                // The last command identifies the clip that played before, so its row can be reset
                // and a repeat tap can be detected.
                AsyncMediaPlayer.Command cmd = player.getLastCommand();
                if (cmd != null) {
                    boolean return_ = false;
                    if (player.isPlaying()) {
                        player.stop();
                        // The last command's id is compared with the tapped AttachmentId. A match
                        // means the user tapped the playing clip, so it stays stopped.
                        return_ = (Integer.valueOf(cmd.id).intValue() == attachment.getIntValue("AttachmentId"));
                    }

                    // The previous row's label and icon are reset even if the clip had already
                    // finished, so no row keeps a running animation.
                    if (cmd.args != null) {
                        JSONObject pre_attachment = (JSONObject) cmd.args.get(0);
                        ((TextView) cmd.args.get(1)).setText(Util.calHMS2(false, pre_attachment.getIntValue("Size")));
                        ImageView pre_iv_icon = (ImageView) cmd.args.get(2);
                        if (pre_iv_icon.getDrawable() != null && pre_iv_icon.getDrawable() instanceof AnimationDrawable) {
                            ((AnimationDrawable) pre_iv_icon.getDrawable()).stop();
                            ((AnimationDrawable) pre_iv_icon.getDrawable()).selectDrawable(0);
                        }
                    }
                    if (return_) return;
                }
            }

            // Audio is streamed from the download endpoint for the attachment id, and the
            // AttachmentId becomes the command id used for the repeat-tap check.
            String path = String.format("%s/Attachment/DownloadFile/%s", httpBase, attachment.getString("id"));
            ArrayList<Object> list = new ArrayList<Object>();
            list.add(attachment);
            list.add(tv_size);
            list.add(iv_icon);
            player.play(mContext, path, false, AudioManager.STREAM_MUSIC, attachment.getIntValue("AttachmentId"), list);
        }

        /**
         * Acts on the tapped attachment by the type worked out from its extension: images open a
         * gallery, videos a player, audio plays in place, and anything else is opened by
         * FileUtils.
         */
        private void onAttachmentItemClickListener(AdapterView<?> parent, View view, int position) {
            ReplyAttachmentAdapter adapter = (ReplyAttachmentAdapter) parent.getAdapter();
            JSONObject attachment = adapter.getItem(position);
            String type = Util.getAttachmentType(attachment.getString("Ext"));
            String url;
            switch (type) {
                case "image":// 如果是图片，查看所有图片
                    // Collects every image in this grid so the viewer can swipe through them, and
                    // records where the tapped one lands. For example, a grid of image A, a
                    // document and image B, with B tapped, gives A and B with position 1.
                    ArrayList<String> imgList = new ArrayList<String>();
                    int imgPos = 0;
                    for (int i = 0; i < adapter.getCount(); i++) {
                        JSONObject attachment1 = adapter.getItem(i);
                        String type1 = Util.getAttachmentType(attachment1.getString("Ext"));
                        if (type1.equals("image")) {
                            // The image URL is the base address, Path, id and Ext joined with
                            // nothing in between.
                            imgList.add(String.format("%s%s%s%s", httpBase, attachment1.getString("Path"), attachment1.getString("id"), attachment1.getString("Ext")));
                            if (attachment.getIntValue("AttachmentId") == attachment1.getIntValue("AttachmentId"))
                                imgPos = imgList.size() - 1;
                        }
                    }
                    if (imgList.size() == 0) return;

                    Intent imgIntent = new Intent(mContext, MySpaceImageDetailActivity.class);
                    imgIntent.putExtra("pic_position", imgPos);
                    imgIntent.putExtra("pic_list", imgList);
                    mContext.startActivity(imgIntent);
                    break;
                case "video":// 视频附件，播放视频
                    url = String.format("%s%s%s%s", httpBase, attachment.getString("Path"), attachment.getString("id"), attachment.getString("Ext"));
                    Intent videoIntent = new Intent(mContext, PlayVideoActivity.class);
                    videoIntent.putExtra("VIDEO_PATH", url);
                    mContext.startActivity(videoIntent);
                    break;
                case "audio":
                    // Audio uses the tapped cell's own label and icon, so the progress and the
                    // animation show in that cell.
                    ReplyAttachmentAdapter.Holder holder = (ReplyAttachmentAdapter.Holder) view.getTag();
                    play(attachment, holder.tv_size, holder.iv_icon);
                    break;
                default:// 其他附件,打开
                    FileUtils.openAttachment(mContext, attachment.getString("id"));
                    break;
            }
        }

        /**
         * Grid adapter for attachments, used by replies, annotations and references. It is an
         * inner class so it can reach the outer adapter's base URL, image options and player.
         */
        private class ReplyAttachmentAdapter extends com.cms.peixun.adapter.BaseAdapter<JSONObject, ReplyAttachmentAdapter.Holder> {
            /**
             * Icon edge length in pixels, chosen by whoever creates the adapter.
             */
            private final int m_iconSize;

            public ReplyAttachmentAdapter(Context context, final int iconSize) {
                super(context);
                m_iconSize = iconSize;
            }

            public class Holder {
                private final ImageView iv_icon;
                private final ImageView iv_video_play;
                private final TextView tv_size;
                private final TextView tv_name;

                public Holder(View view) {
                    iv_icon = view.findViewById(R.id.iv_student_circle_detail_reply_fragment_item_attachment_item_icon);
                    // Setting both the minimum and the maximum to the same size fixes icons and
                    // the video overlay as squares of m_iconSize.
                    iv_icon.setMaxHeight(m_iconSize);
                    iv_icon.setMaxWidth(m_iconSize);
                    iv_icon.setMinimumHeight(m_iconSize);
                    iv_icon.setMinimumWidth(m_iconSize);
                    iv_video_play = view.findViewById(R.id.iv_student_circle_detail_reply_fragment_item_attachment_item_video_play);
                    iv_video_play.setMaxHeight(m_iconSize);
                    iv_video_play.setMaxWidth(m_iconSize);
                    iv_video_play.setMinimumHeight(m_iconSize);
                    iv_video_play.setMinimumWidth(m_iconSize);
                    tv_size = view.findViewById(R.id.tv_student_circle_detail_reply_fragment_item_attachment_item_size);
                    tv_name = view.findViewById(R.id.tv_student_circle_detail_reply_fragment_item_attachment_item_name);
                }

                /**
                 * Fills a cell by attachment type. Images load their own URL, videos load a
                 * thumbnail with a play overlay, audio shows a fixed icon, and other files get an
                 * icon picked by extension.
                 */
                public void fillView(JSONObject attachment) {
                    String ext = attachment.getString("Ext");
                    String type = Util.getAttachmentType(ext);
                    switch (type) {
                        case "image": {
                            String url = String.format("%s%s%s%s", httpBase, attachment.getString("Path"), attachment.getString("id"), ext);
                            ImageLoader.getInstance().displayImage(url, iv_icon, imageOptions);
                            iv_video_play.setVisibility(View.GONE);
                            tv_size.setText(Util.formatFileSize(attachment.getDoubleValue("Size")));
                            break;
                        }
                        case "video": {
                            // Videos show a thumbnail from the downloadpic endpoint, not the video
                            // file itself.
                            String url = String.format("%s/attachment/downloadpic/%s", httpBase, attachment.getString("id"));
                            ImageLoader.getInstance().displayImage(url, iv_icon, imageOptions);
                            iv_video_play.setVisibility(View.VISIBLE);
                            // For video and audio, Size goes to calHMS2 as a duration. For images
                            // and other files it goes to formatFileSize.
                            tv_size.setText(Util.calHMS2(false, attachment.getIntValue("Size")));
                            break;
                        }
                        case "audio":
                            iv_icon.setImageResource(R.drawable.attachment_audio_playing);
                            iv_video_play.setVisibility(View.GONE);
                            tv_size.setText(Util.calHMS2(false, attachment.getIntValue("Size")));
                            break;
                        default:
                            Util.setAttImage(iv_icon, ext);
                            iv_video_play.setVisibility(View.GONE);
                            tv_size.setText(Util.formatFileSize(attachment.getDoubleValue("Size")));
                            break;
                    }
                    tv_name.setText(attachment.getString("Name"));
                }
            }

            @Override
            @SuppressLint("InflateParams")
            protected View getView(int position) {
                View view = mInflater.inflate(R.layout.activity_student_circle_detail_reply_fragment_item_attachment_item, null);
                view.setTag(new Holder(view));
                return view;
            }

            @Override
            protected void fillView(Holder holder, JSONObject attachment, int position) {
                holder.fillView(attachment);
            }
        }

        /**
         * Lists the annotations under one reply. The listener may be null, as it is for
         * annotations inside references, and then taps do nothing.
         */
        private class ReplyCommentAdapter extends com.cms.peixun.adapter.BaseAdapter<JSONObject, ReplyCommentAdapter.Holder> {
            private final OnReplyClickListener onCommentClickListener;
            /**
             * Position of the owning reply, set by the parent row on each bind and shared by every
             * annotation holder in this adapter.
             */
            private int reply_position;

            public ReplyCommentAdapter(Context context, final OnReplyClickListener listener) {
                super(context);
                onCommentClickListener = listener;
            }

            public void setReply(int reply_position) {
                this.reply_position = reply_position;
            }

            public class Holder {
                private final TextView tv_username;
                private final TextView tv_time;
                private final TextView tv_content;
                private final NoScrollGridView gv_container_attachments;

                private int comment_position;

                public Holder(final View view) {
                    // Reports the owning reply and this annotation, each looked up by its current
                    // position, together with both adapters so a delete can update the list
                    // locally.
                    view.setOnClickListener(v -> {
                        if (onCommentClickListener != null) {
                            JSONObject reply = ReplyAdapter.this.getItem(reply_position);
                            JSONObject comment = getItem(comment_position);
                            onCommentClickListener.onCommentClick(ReplyAdapter.this, ReplyCommentAdapter.this, v, reply_position, reply, comment_position, comment);
                        }
                    });

                    tv_username = view.findViewById(R.id.tv_student_circle_detail_reply_fragment_item_comment_item_username);
                    tv_time = view.findViewById(R.id.tv_student_circle_detail_reply_fragment_item_comment_item_time);
                    tv_content = view.findViewById(R.id.tv_student_circle_detail_reply_fragment_item_comment_item_content);
                    gv_container_attachments = view.findViewById(R.id.gv_student_circle_detail_reply_fragment_item_comment_item_attachments);
                    gv_container_attachments.setAdapter(new ReplyAttachmentAdapter(mContext, DisplayUtil.read_dip2px(mContext, R.dimen.space_80)));
                    gv_container_attachments.setOnItemClickListener((parent, view1, position1, id) -> onAttachmentItemClickListener(parent, view1, position1));
                    // The grid is made clickable so that taps on its empty area reach the
                    // blank-position listener and count as a tap on the annotation.
                    gv_container_attachments.setClickable(true);
                    gv_container_attachments.setOnTouchBlankPositionListener(() -> {
                        if (onCommentClickListener != null) {
                            JSONObject reply = ReplyAdapter.this.getItem(reply_position);
                            JSONObject comment = getItem(comment_position);
                            onCommentClickListener.onCommentClick(ReplyAdapter.this, ReplyCommentAdapter.this, view, reply_position, reply, comment_position, comment);
                        }
                        return true;
                    });
                }

                /**
                 * Stores the annotation position for the listeners, then fills name, time,
                 * emoticon-parsed HTML content and the attachment grid. The grid is hidden when
                 * there are no attachments.
                 */
                public void fillView(JSONObject comment, int comment_position) {
                    this.comment_position = comment_position;
                    tv_username.setText(comment.getString("UserName"));
                    tv_time.setText(comment.getString("CreateTime"));
                    if (TextUtils.isEmpty(comment.getString("CommentContent"))) {
                        tv_content.setVisibility(View.GONE);
                    } else {
                        tv_content.setVisibility(View.VISIBLE);
                        tv_content.setText(face_parser.replace(Html.fromHtml(comment.getString("CommentContent"))));
                    }
                    JSONArray attachments = comment.getJSONArray("Attachments");
                    ReplyAttachmentAdapter attachmentAdapter = (ReplyAttachmentAdapter) gv_container_attachments.getAdapter();
                    attachmentAdapter.clear();
                    if (attachments == null || attachments.size() == 0) {
                        gv_container_attachments.setVisibility(View.GONE);
                    } else {
                        gv_container_attachments.setVisibility(View.VISIBLE);
                        for (int i = 0; i < attachments.size(); i++)
                            attachmentAdapter.add(attachments.getJSONObject(i));
                    }
                    attachmentAdapter.notifyDataSetChanged();
                }
            }

            @Override
            @SuppressLint("InflateParams")
            protected View getView(int position) {
                View view = mInflater.inflate(R.layout.activity_student_circle_detail_reply_fragment_item_comment_item, null);
                view.setTag(new Holder(view));
                return view;
            }

            @Override
            protected void fillView(Holder holder, JSONObject reply, int position) {
                holder.fillView(reply, position);
            }
        }

        /**
         * Lists the replies quoted by one reply as stacked cards. Deleted and normal quotes use
         * separate layouts, and the card background and padding change with the card's place in
         * the stack.
         */
        private class ReplyReferenceAdapter extends com.cms.peixun.adapter.BaseAdapter<JSONObject, ReplyReferenceAdapter.Holder> {
            /**
             * Base padding and the extra step per stack level, both converted from dimension
             * resources to pixels.
             */
            private final int padding;
            private final int lineSpace;

            /**
             * Here the deleted type is 0 and the normal type 1, the reverse of ReplyAdapter; both
             * ranges stay within 0 to REFERENCE_VIEW_COUNT - 1 as the ListView needs.
             */
            private static final int REFERENCE_VIEW_DELETED = 0;
            private static final int REFERENCE_VIEW_NORMAL = 1;
            private static final int REFERENCE_VIEW_COUNT = 2;

            public ReplyReferenceAdapter(Context context) {
                super(context);
                padding = DisplayUtil.read_dip2px(mContext, R.dimen.space_5);
                lineSpace = DisplayUtil.read_dip2px(mContext, R.dimen.space_2);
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

                public Holder(final View view, final int view_type) {
                    rootView = view;
                    if (view_type == REFERENCE_VIEW_DELETED) {
                        tv_username = view.findViewById(R.id.tv_student_circle_detail_reply_fragment_item_reference_item_deleted_username);
                        iv_is_phone = view.findViewById(R.id.iv_student_circle_detail_reply_fragment_item_reference_item_deleted_is_phone);
                        tv_floor_number = view.findViewById(R.id.tv_student_circle_detail_reply_fragment_item_reference_item_deleted_floor_number);
                        tv_deleted_tip = view.findViewById(R.id.tv_student_circle_detail_reply_fragment_item_reference_item_deleted_tip);
                    } else if (view_type == REFERENCE_VIEW_NORMAL) {
                        tv_username = view.findViewById(R.id.tv_student_circle_detail_reply_fragment_item_reference_item_username);
                        iv_is_phone = view.findViewById(R.id.iv_student_circle_detail_reply_fragment_item_reference_item_is_phone);
                        tv_floor_number = view.findViewById(R.id.tv_student_circle_detail_reply_fragment_item_reference_item_floor_number);

                        tv_time = view.findViewById(R.id.tv_student_circle_detail_reply_fragment_item_reference_item_time);
                        tv_content = view.findViewById(R.id.tv_student_circle_detail_reply_fragment_item_reference_item_content);
                        gv_container_attachments = view.findViewById(R.id.gv_student_circle_detail_reply_fragment_item_reference_item_attachments);
                        gv_container_attachments.setAdapter(new ReplyAttachmentAdapter(mContext, DisplayUtil.read_dip2px(mContext, R.dimen.space_80)));
                        gv_container_attachments.setOnItemClickListener((parent, view1, position1, id) -> onAttachmentItemClickListener(parent, view1, position1));
                        lv_container_comments = view.findViewById(R.id.lv_student_circle_detail_reply_fragment_item_reference_item_comments);
                        // Annotations inside a quote get no listener, so they cannot be tapped for
                        // edit or delete.
                        lv_container_comments.setAdapter(new ReplyCommentAdapter(mContext, null));
                    }
                }

                /**
                 * Fills shared fields, then for normal quotes the time, content, annotations and
                 * attachments, each refilled from scratch because rows are recycled.
                 */
                public void fillView(JSONObject reference, final int view_type, final int position) {
                    tv_username.setText(reference.getString("UserName"));
                    tv_floor_number.setText(String.format("第%d条", reference.getIntValue("GlobalNo")));
                    iv_is_phone.setVisibility(reference.getIntValue("Client") == 1 ? View.GONE : View.VISIBLE);

                    if (view_type == REFERENCE_VIEW_DELETED) {//已删除的
                        tv_deleted_tip.setVisibility(View.VISIBLE);
                    } else if (view_type == REFERENCE_VIEW_NORMAL) {//正常的
                        tv_time.setText(reference.getString("ReplyTime"));
                        if (TextUtils.isEmpty(reference.getString("ReplyContent"))) {
                            tv_content.setVisibility(View.GONE);
                        } else {
                            tv_content.setVisibility(View.VISIBLE);
                            tv_content.setText(face_parser.replace(Html.fromHtml(reference.getString("ReplyContent"))));
                        }
                        ReplyCommentAdapter commentAdapter = (ReplyCommentAdapter) lv_container_comments.getAdapter();
                        commentAdapter.clear();
                        // This sets the quote's position in the reference list, while the
                        // adapter's own lookup is based on the outer reply list. With no listener
                        // on these adapters, the value is never used in a tap.
                        commentAdapter.setReply(position);
                        JSONArray comments = reference.getJSONArray("Comments");
                        for (int i = 0; comments != null && i < comments.size(); i++)
                            commentAdapter.add(comments.getJSONObject(i));
                        commentAdapter.notifyDataSetChanged();
                        lv_container_comments.setVisibility((comments != null && comments.size() > 0) ? View.VISIBLE : View.GONE);

                        JSONArray attachments = reference.getJSONArray("Attachments");
                        ReplyAttachmentAdapter attachmentAdapter = (ReplyAttachmentAdapter) gv_container_attachments.getAdapter();
                        attachmentAdapter.clear();
                        gv_container_attachments.setVisibility((attachments != null && attachments.size() > 0) ? View.VISIBLE : View.GONE);
                        for (int i = 0; attachments != null && i < attachments.size(); i++)
                            attachmentAdapter.add(attachments.getJSONObject(i));
                        attachmentAdapter.notifyDataSetChanged();
                    }
                }

                /**
                 * Picks the card style from the stack size. One card uses style 1_1 with base
                 * padding. Two cards use 2_1 and then 2_2 with one extra step. Three or more use
                 * 3_1 first, 3_2 in the middle and 3_3 last with two extra steps. For example,
                 * with base 10 and step 4 pixels, the last of three cards gets 18 on each side. A
                 * size of 0 changes nothing.
                 */
                public void changeLayout(final int position, final int size) {
                    if (size == 1) {
                        rootView.setBackgroundResource(R.drawable.reply_item_ref_1_1);
                        rootView.setPadding(padding, padding, padding, padding);
                    } else if (size == 2) {
                        if (position == 0) {
                            rootView.setBackgroundResource(R.drawable.reply_item_ref_2_1);
                            rootView.setPadding(padding, padding, padding, padding);
                        } else {
                            rootView.setBackgroundResource(R.drawable.reply_item_ref_2_2);
                            rootView.setPadding(padding + lineSpace, padding + lineSpace, padding + lineSpace, padding + lineSpace);
                        }
                    } else if (size > 2) {
                        if (position == 0) {
                            rootView.setBackgroundResource(R.drawable.reply_item_ref_3_1);
                            rootView.setPadding(padding, padding, padding, padding);
                        } else if (position < size - 1) {
                            rootView.setBackgroundResource(R.drawable.reply_item_ref_3_2);
                            rootView.setPadding(padding + lineSpace, padding + lineSpace, padding + lineSpace, padding + lineSpace);
                        } else {
                            rootView.setBackgroundResource(R.drawable.reply_item_ref_3_3);
                            rootView.setPadding(padding + lineSpace * 2, padding + lineSpace * 2, padding + lineSpace * 2, padding + lineSpace * 2);
                        }
                    }
                }
            }

            @Override
            @SuppressLint("InflateParams")
            protected View getView(int position) {
                final int view_type = getItemViewType(position);
                View view;
                if (view_type == REFERENCE_VIEW_DELETED) {
                    view = mInflater.inflate(R.layout.activity_student_circle_detail_reply_fragment_item_reference_item_deleted, null);
                } else {
                    view = mInflater.inflate(R.layout.activity_student_circle_detail_reply_fragment_item_reference_item, null);
                }
                view.setTag(new Holder(view, view_type));
                return view;
            }

            @Override
            protected void fillView(Holder holder, JSONObject reference, int position) {
                int view_type = getItemViewType(position);
                // The layout is set again on every bind, because a recycled card may now sit at a
                // different place or in a stack of a different size.
                holder.changeLayout(position, getCount());
                holder.fillView(reference, view_type, position);
            }

            @Override
            public int getViewTypeCount() {
                return REFERENCE_VIEW_COUNT;
            }

            /**
             * Reads IsDel on the quoted reply, so quotes of deleted replies use the short deleted
             * layout.
             */
            @Override
            public int getItemViewType(int position) {
                JSONObject reference = getItem(position);
                return reference.getBooleanValue("IsDel") ? REFERENCE_VIEW_DELETED : REFERENCE_VIEW_NORMAL;
            }
        }
    }
}
