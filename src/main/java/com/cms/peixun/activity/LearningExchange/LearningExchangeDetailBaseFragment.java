/*
 * Shows one learning-exchange subject in a lazily loaded page: title, time, content, attachments,
 * author, participants, type, study mode, creator-only settings, a red-packet section and tags.
 * onLazyLoad binds the views and adapters, then loadLearningExchangeBaseInfo fetches the subject
 * and rebuilds every section. Tag changes, edits and speaker review each end by reloading, either
 * in a request callback or through onActivityResult. The parsed response is kept in m_subject,
 * which the participant dialog reads and OnLoadedSubjectListener receives. Audio attachments share
 * one lazily created player that toggles per attachment and animates the tapped row's icon.
 */
package com.cms.peixun.activity.LearningExchange;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.videoplay.PlayVideoActivity;
import com.cms.common.widget.NoScrollGridView;
import com.cms.common.widget.tag.FlowLayout;
import com.cms.common.widget.tag.TagFlowAdapter;
import com.cms.common.widget.tag.TagFlowListView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BasePageTitleLazyFragment;
import com.cms.peixun.activity.MySpaceImageDetailActivity;
import com.cms.peixun.activity.Tags.TagManagerActivity;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.adapter.BaseAdapter2;
import com.cms.peixun.bean.json.User;
import com.cms.peixun.common.AsyncMediaPlayer;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.DisplayUtil;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.DateUtils;
import com.cms.peixun.common.utils.FileUtils;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.DialogUtils;
import com.cms.peixun.widget.chatface.TextForTextToImage;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Objects;

/**
 * The subject id is fixed at construction and is used by every request and every screen launched
 * from here. The page argument goes straight to the lazy base fragment.
 */
public class LearningExchangeDetailBaseFragment extends BasePageTitleLazyFragment {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. They must
     * stay distinct so that each result triggers the right reload.
     */
    private static final int REQUEST_MANAGER_TAGS = 1;
    private static final int REQUEST_ADD_OR_EDIT = 2;
    private static final int REQUEST_SPEAKERS_UPDATED = 3;
    private final int m_subjectId;

    public LearningExchangeDetailBaseFragment(int subjectId, String pageArgument) {
        super(pageArgument);
        m_subjectId = subjectId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container. Views are looked up later
        // in onLazyLoad, not here.
        return inflater.inflate(R.layout.activity_learning_exchange_detail_base_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        // The player exists only after the first audio attachment was tapped, so it may still be
        // null. Stopping it here keeps playback from outliving the fragment.
        if (player != null && player.isPlaying()) {
            player.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code reloads only what the launched screen could have changed, and nothing
        // is reloaded on any result other than RESULT_OK. Unknown codes fall through to the base
        // class.
        if (requestCode == REQUEST_MANAGER_TAGS) {
            if (resultCode == Activity.RESULT_OK) {
                // The tag manager returns the chosen tag's name. It is sent to the server, and the
                // base info reloads once that call succeeds.
                addNewTag(data.getStringExtra("selectedTagName"));
            }
        } else if (requestCode == REQUEST_ADD_OR_EDIT) {
            if (resultCode == Activity.RESULT_OK) {
                loadLearningExchangeBaseInfo();
            }
        } else if (requestCode == REQUEST_SPEAKERS_UPDATED) {
            if (resultCode == Activity.RESULT_OK) {
                loadLearningExchangeSpeakers();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * View fields are bound once in onLazyLoad and written by the network callbacks, so they must
     * be bound before any load starts.
     */
    private LinearLayout mBaseBodyLayout;
    private TextView mLoadingTextView;
    private TextView mTitleTextView;
    private TextView mTimeTextView;
    private EmojiconTextView mContentTextView;
    private LinearLayout mBaseAttachmentLayout;
    private AttachmentAdapter mAttachmentAdapter;
    private LinearLayout mBaseAuthorLayout;
    private TextView mBaseAuthorTextView;
    private LinearLayout mBaseJoinUserLayout;
    private TextView mBaseJoinUserTextView;
    private LinearLayout mBaseTypeLayout;
    private TextView mBaseTypeTextView;
    private LinearLayout mBaseDirectLayout;
    private TextView mBaseDirectTextView;
    private LinearLayout mBaseExtendLayout;
    private TextView mBaseExtendTextView;
    private LinearLayout mBaseSpeakLayout;
    private TextView mBaseSpeakTextView;
    private LinearLayout mBaseSpeakersLayout;
    private TextView mBaseSpeakersTextView;
    private LinearLayout mBaseRedPackageLayout;
    private TextView mBaseRedPackageTotalTextView;
    private TextView mBaseRedPackageTimeTextView;
    private TextView mBaseRedPackagePercentTextView;
    private LinearLayout mBaseTagLayout;
    /**
     * Package-visible and typed as the base adapter. It holds the subject's tags plus, when at
     * least one tag exists, a trailing add-tag entry.
     */
    TagFlowAdapter<JSONObject, TextView> mBaseTagAdapter;

    private TextForTextToImage mTextHelper;
    /**
     * The server base address, read in onLazyLoad. It prefixes every attachment, thumbnail and
     * image URL built below.
     */
    private String httpBase;
    /**
     * Null until the first audio tap in play creates it; that instance is then reused for all
     * later taps.
     */
    private AsyncMediaPlayer player;

    @Override
    public void onLazyLoad() {
        // Context-dependent helpers are created here, not in the constructor, because
        // requireContext needs the fragment to be attached.
        httpBase = Constants.getHttpBase(requireContext());
        mTextHelper = new TextForTextToImage(requireContext());
        // getView is non-null once onCreateView has returned; requireNonNull turns any other case
        // into an immediate failure.
        View rootView = Objects.requireNonNull(getView());
        mLoadingTextView = rootView.findViewById(R.id.tv_learning_exchange_detail_loading);
        mBaseBodyLayout = rootView.findViewById(R.id.ll_learning_exchange_detail_body);
        mTitleTextView = rootView.findViewById(R.id.tv_learning_exchange_detail_title);
        mTimeTextView = rootView.findViewById(R.id.tv_learning_exchange_detail_time);
        mContentTextView = rootView.findViewById(R.id.tv_learning_exchange_detail_content);

        mBaseAttachmentLayout = rootView.findViewById(R.id.ll_learning_exchange_detail_attachment);
        NoScrollGridView attachmentGridView = rootView.findViewById(R.id.gv_learning_exchange_detail_attachment);
        // The adapter starts empty. loadLearningExchangeBaseInfo clears and refills it on every
        // successful load.
        attachmentGridView.setAdapter(mAttachmentAdapter = new AttachmentAdapter(requireContext()));
        attachmentGridView.setOnItemClickListener((parent, view, position, id) -> onAttachmentItemClickListener(parent, view, position));
        mBaseAuthorLayout = rootView.findViewById(R.id.ll_learning_exchange_detail_author);
        mBaseAuthorTextView = rootView.findViewById(R.id.tv_learning_exchange_detail_author);
        mBaseJoinUserLayout = rootView.findViewById(R.id.ll_learning_exchange_detail_join_user);
        mBaseJoinUserTextView = rootView.findViewById(R.id.tv_learning_exchange_detail_join_user);
        // The participant dialog reads m_subject, which is filled by the first successful load.
        mBaseJoinUserTextView.setOnClickListener(view -> showJoinUserList());
        mBaseTypeLayout = rootView.findViewById(R.id.ll_learning_exchange_detail_type);
        mBaseTypeTextView = rootView.findViewById(R.id.tv_learning_exchange_detail_type);
        mBaseDirectLayout = rootView.findViewById(R.id.ll_learning_exchange_detail_direct);
        mBaseDirectTextView = rootView.findViewById(R.id.tv_learning_exchange_detail_direct);
        mBaseExtendLayout = rootView.findViewById(R.id.ll_learning_exchange_detail_extend);
        mBaseExtendTextView = rootView.findViewById(R.id.tv_learning_exchange_detail_extend);
        mBaseSpeakLayout = rootView.findViewById(R.id.ll_learning_exchange_detail_speak);
        mBaseSpeakTextView = rootView.findViewById(R.id.tv_learning_exchange_detail_speak);
        mBaseSpeakersLayout = rootView.findViewById(R.id.ll_learning_exchange_detail_speakers);
        mBaseSpeakersTextView = rootView.findViewById(R.id.tv_learning_exchange_detail_speakers);
        // Opens the speaker screen for this subject. A RESULT_OK return reloads only the
        // pending-speaker count.
        mBaseSpeakersTextView.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setClass(requireContext(), LearningExchangeSpeakersActivity.class);
            intent.putExtra("subjectId", m_subjectId);
            startActivityForResult(intent, REQUEST_SPEAKERS_UPDATED);
        });
        mBaseRedPackageLayout = rootView.findViewById(R.id.ll_learning_exchange_detail_red_package);
        mBaseRedPackageTotalTextView = rootView.findViewById(R.id.tv_learning_exchange_detail_red_package_total);
        mBaseRedPackageTimeTextView = rootView.findViewById(R.id.tv_learning_exchange_detail_red_package_time);
        mBaseRedPackagePercentTextView = rootView.findViewById(R.id.tv_learning_exchange_detail_red_package_percent);
        mBaseTagLayout = rootView.findViewById(R.id.ll_learning_exchange_detail_tags);
        // The tag list shows this view whenever its adapter is empty, so an untagged subject still
        // offers a tap target that opens the tag manager.
        TextView tv_learning_exchange_detail_tags_empty = rootView.findViewById(R.id.tv_learning_exchange_detail_tags_empty);
        tv_learning_exchange_detail_tags_empty.setClickable(true);
        tv_learning_exchange_detail_tags_empty.setOnClickListener(v -> startManagerTagsActivityForResult());
        TagFlowListView lv_learning_exchange_detail_tags = rootView.findViewById(R.id.lv_learning_exchange_detail_tags);
        lv_learning_exchange_detail_tags.setEmptyView(tv_learning_exchange_detail_tags_empty);
        lv_learning_exchange_detail_tags.setOnItemClickListener((parent, view, position, id) -> {
            // the last item is the "add tag" entry
            if (position == mBaseTagAdapter.getCount() - 1) {
                startManagerTagsActivityForResult();
            } else {
                // Tapping any other tag asks for confirmation before deleting it on the server.
                DialogUtils.showCustomButtonDialog(requireContext(),
                        "提示", "是否删除标签?", "删除",
                        new DialogUtils.DefaultOnDialogListener<Void>() {
                            // The id is read when the listener is created, at tap time, so it
                            // stays fixed even if the adapter is refilled before the user
                            // confirms.
                            private final int tagId = mBaseTagAdapter.getItem(position).getIntValue("TagId");

                            @Override
                            public void onDialogSubmit(Void value) {
                                deleteTag(tagId);
                            }
                        });
            }
        });
        lv_learning_exchange_detail_tags.setAdapter(mBaseTagAdapter = new TagAdapter(requireContext()));

        // Until the first load succeeds, only the loading message is visible; the success callback
        // shows the body and the optional sections. The speak and speakers rows keep their
        // layout-defined visibility until the creator branch of the load sets them.
        mLoadingTextView.setVisibility(View.VISIBLE);
        mLoadingTextView.setText("正在加载...");
        mBaseBodyLayout.setVisibility(View.GONE);
        mBaseAttachmentLayout.setVisibility(View.GONE);
        mBaseAuthorLayout.setVisibility(View.GONE);
        mBaseJoinUserLayout.setVisibility(View.GONE);
        mBaseTypeLayout.setVisibility(View.GONE);
        mBaseDirectLayout.setVisibility(View.GONE);
        mBaseExtendLayout.setVisibility(View.GONE);
        mBaseRedPackageLayout.setVisibility(View.GONE);
        mBaseTagLayout.setVisibility(View.GONE);

        // This is the first fetch; later fetches come from edits and activity results.
        loadLearningExchangeBaseInfo();
    }

    /**
     * Builds a dialog listing every participant with their read state. It returns silently when
     * there are none, and in that case the load has already hidden the participant row.
     */
    private void showJoinUserList() {
        final JSONArray joinUsers = m_subject.getJSONArray("JoinUser");
        if (joinUsers.size() == 0) {
            return;
        }

        final Context context = requireContext();
        final JoinUserAdapter adapter = new JoinUserAdapter(context);
        for (int i = 0; i < joinUsers.size(); i++) {
            adapter.add(joinUsers.getJSONObject(i));
        }

        View viewlist = View.inflate(context, R.layout.view_dialog_list, null);
        ((TextView) viewlist.findViewById(R.id.textview_alert_title)).setText("参与者");
        ImageButton btn_close = viewlist.findViewById(R.id.btn_alert_close);
        btn_close.setVisibility(View.VISIBLE);
        TextView emptyView = viewlist.findViewById(R.id.textview_alert_empty);
        ListView list = viewlist.findViewById(R.id.textview_alert_text);
        list.setEmptyView(emptyView);
        list.setAdapter(adapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setView(viewlist);

        // show creates and displays the dialog. The item and close listeners are attached
        // afterwards because they need the dialog instance.
        AlertDialog dialog = builder.show();
        dialog.setCanceledOnTouchOutside(true);

        // Tapping a participant dismisses the dialog and the close button cancels it; both only
        // close it.
        list.setOnItemClickListener((parent, view, position, id) -> dialog.dismiss());
        btn_close.setOnClickListener(v -> dialog.cancel());
    }

    /**
     * Opens the tag manager for this subject. The chosen tag name arrives in onActivityResult
     * under REQUEST_MANAGER_TAGS.
     */
    private void startManagerTagsActivityForResult() {
        Intent intent = new Intent();
        intent.setClass(requireContext(), TagManagerActivity.class);
        intent.putExtra("moduleId", 3);
        intent.putExtra("dataId", m_subjectId);
        startActivityForResult(intent, REQUEST_MANAGER_TAGS);
    }

    /**
     * Sends the tag name as a GET parameter. On success it reloads the whole base info, which
     * rebuilds the tag list.
     */
    private void addNewTag(String selectedTagName) {
        HashMap<String, String> httpMap = new HashMap<>();
        httpMap.put("newTag", selectedTagName);
        new NetManager(requireContext()).get("addNewTag", String.format("/Subject/AddNewTag/%d", m_subjectId), httpMap, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                loadLearningExchangeBaseInfo();
            }
        });
    }

    /**
     * Removes one tag through the edit endpoint with isAdd set to false, then reloads the base
     * info so the tag list is rebuilt.
     */
    final void deleteTag(int tagId) {
        HashMap<String, String> httpMap = new HashMap<>();
        // Parameters are strings, so the id is concatenated: 42 becomes "42".
        httpMap.put("tagId", "" + tagId);
        httpMap.put("isAdd", "false");
        new NetManager(requireContext()).get("deleteTag", String.format("/Subject/EditTags/%d", m_subjectId), httpMap, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                loadLearningExchangeBaseInfo();
            }
        });
    }

    /**
     * The whole parsed response of the last successful load, null until then. Sections read both
     * its top-level fields and its nested SubjectInfo object.
     */
    private JSONObject m_subject;
    private OnLoadedSubjectListener m_onLoadedSubjectListener;

    /**
     * If a subject is already loaded, the new listener is called at once. Callers can therefore
     * register before or after the first load and still receive it, and later loads call it again.
     */
    public void setOnLoadedSubjectListener(OnLoadedSubjectListener onLoadedSubjectListener) {
        this.m_onLoadedSubjectListener = onLoadedSubjectListener;
        if (m_subject != null && m_onLoadedSubjectListener != null) {
            m_onLoadedSubjectListener.onLoaded(m_subject);
        }
    }

    /**
     * Fetches the subject and rebuilds every section from the response; it is public so the host
     * can force a refresh. Each call replaces m_subject and clears both adapters before refilling
     * them, so repeated loads do not duplicate items.
     */
    public void loadLearningExchangeBaseInfo() {
        new NetManager(requireContext()).post("loadLearningExchangeBaseInfo", String.format("/Subject/GetSubjectInfo/%d", m_subjectId), (HashMap<String, String>) null, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                // On failure only the loading text changes; the sections keep whatever they
                // showed.
                mLoadingTextView.setText("加载失败,请检查网络");
            }

            @Override
            public void onSuccess(Response<String> response) {
                mLoadingTextView.setVisibility(View.GONE);

                // m_subject is replaced before the listener is notified, so the listener and later
                // dialog reads see the same object.
                m_subject = JSON.parseObject(response.body());

                // Title, time, content, type, flags and tags come from SubjectInfo. Attachments,
                // participants, author, creator id and red packet come from the top level.
                final JSONObject subject = m_subject.getJSONObject("SubjectInfo");

                if (m_onLoadedSubjectListener != null) {
                    m_onLoadedSubjectListener.onLoaded(m_subject);
                }

                mBaseBodyLayout.setVisibility(View.VISIBLE);
                mTitleTextView.setText(subject.getString("Title"));
                mTimeTextView.setText(subject.getString("AddTime"));
                mContentTextView.setText(mTextHelper.replace(subject.getString("MobileContent")));

                final JSONArray Attachmant = m_subject.getJSONArray("Attachmant");
                // The section is hidden when the array is empty. The adapter is still cleared, so
                // stale rows from an earlier load disappear.
                mBaseAttachmentLayout.setVisibility(Attachmant.size() > 0 ? View.VISIBLE : View.GONE);
                mAttachmentAdapter.clear();
                for (int i = 0; i < Attachmant.size(); i++) {
                    JSONObject att = Attachmant.getJSONObject(i);
                    mAttachmentAdapter.add(att);
                }
                mAttachmentAdapter.notifyDataSetChanged();

                mBaseAuthorLayout.setVisibility(View.VISIBLE);
                mBaseAuthorTextView.setText(m_subject.getString("CreateUserName").trim());


                final JSONArray JoinUser = m_subject.getJSONArray("JoinUser");
                mBaseJoinUserLayout.setVisibility(JoinUser.size() > 0 ? View.VISIBLE : View.GONE);
                // The current user's id, compared both with participant ids and with the creator
                // id below.
                final int userId = User.userid(requireContext());
                if (JoinUser.size() > 0) {
                    // show the current user if present, otherwise the first participant
                    JSONObject user = JoinUser.getJSONObject(0);
                    int readCount = 0;
                    // One pass counts readers and finds the current user; if several entries
                    // match, the last wins. Example: with three participants, the second being the
                    // current user and two of them read, the text shows the second's name, a total
                    // of 3 and 2 read. With one participant, readCount is 0 or 1 and selects the
                    // read or unread label.
                    for (int i = 0; i < JoinUser.size(); i++) {
                        if (JoinUser.getJSONObject(i).getIntValue("UserId") == userId) {
                            user = JoinUser.getJSONObject(i);
                        }
                        readCount += JoinUser.getJSONObject(i).getBooleanValue("IsRead") ? 1 : 0;
                    }
                    String realName = user.getString("RealName");
                    // Falls back to the trimmed user name when the real name is null or empty.
                    if (TextUtils.isEmpty(realName)) {
                        realName = user.getString("UserName").trim();
                    }
                    if (JoinUser.size() == 1) {
                        mBaseJoinUserTextView.setText(String.format("%s(%s)", realName, readCount == 1 ? "已读" : "未读"));
                    } else {
                        mBaseJoinUserTextView.setText(String.format("%s 等%d人(已读%d人)", realName, JoinUser.size(), readCount));
                    }
                }

                mBaseTypeLayout.setVisibility(View.VISIBLE);
                // The server's type name is shown first. It is replaced by the name of any entry
                // in LearningExchangeUtils.typeArray whose id equals TypeId; with several matches
                // the last one wins.
                mBaseTypeTextView.setText(subject.getString("TypeName"));
                for (int j = 0; j < LearningExchangeUtils.typeArray.size(); j++) {
                    if (LearningExchangeUtils.typeArray.getJSONObject(j).getIntValue("id") == subject.getIntValue("TypeId")) {
                        mBaseTypeTextView.setText(LearningExchangeUtils.typeArray.getJSONObject(j).getString("typeName"));
                    }
                }

                mBaseDirectLayout.setVisibility(View.VISIBLE);
                // An IsDirect of 0 selects the joint-study label; any other value selects the
                // separate-study label.
                mBaseDirectTextView.setText(subject.getIntValue("IsDirect") == 0 ? "共同学习" : "分别学习");
                // The extension and speaker rows are filled only for the creator. For other users
                // the extend row is hidden and the nested rows are left untouched.
                mBaseExtendLayout.setVisibility(m_subject.getIntValue("CreateUserId") == userId ? View.VISIBLE : View.GONE);
                if (m_subject.getIntValue("CreateUserId") == userId) {
                    mBaseExtendTextView.setText(subject.getIntValue("IsExtend") == 1 ? "是" : "否");
                    // The speak row appears only when IsExtend is 1. Within it, the speakers row
                    // and its pending count appear only when IsSpeak is not 1.
                    mBaseSpeakLayout.setVisibility(subject.getIntValue("IsExtend") == 1 ? View.VISIBLE : View.GONE);
                    if (subject.getIntValue("IsExtend") == 1) {
                        mBaseSpeakersLayout.setVisibility(subject.getIntValue("IsSpeak") != 1 ? View.VISIBLE : View.GONE);
                        mBaseSpeakTextView.setText(subject.getIntValue("IsSpeak") == 1 ? "是" : "否");
                        if (subject.getIntValue("IsSpeak") != 1) {
                            loadLearningExchangeSpeakers();
                        }
                    } else {
                        mBaseSpeakersLayout.setVisibility(View.GONE);
                    }
                }

                // A missing RedPacketInfo object hides the section; otherwise its three fields are
                // formatted.
                final JSONObject redPack = m_subject.getJSONObject("RedPacketInfo");
                mBaseRedPackageLayout.setVisibility(redPack != null ? View.VISIBLE : View.GONE);
                if (redPack != null) {
                    Calendar date = DateUtils.jsDate2Calendar(redPack.getString("GrabStareTime"));
                    // The integer amount is divided by 100.0 and shown with two decimals, so 1250
                    // becomes ￥12.50.
                    mBaseRedPackageTotalTextView.setText(String.format("￥%.2f", redPack.getIntValue("RedPacketMaxMoney") / 100.0));
                    mBaseRedPackageTimeTextView.setText(DateUtils.getDateYMD(date));
                    // %% prints a literal percent sign, so 30 becomes 30%.
                    mBaseRedPackagePercentTextView.setText(String.format("%d%%", redPack.getIntValue("RedPacketPercent")));
                }

                // The tag section is always shown once loaded. With no tags, the list's empty view
                // stands in for it.
                mBaseTagLayout.setVisibility(View.VISIBLE);
                JSONArray tags = subject.getJSONArray("Tags");
                mBaseTagAdapter.clear();
                for (int i = 0; i < tags.size(); i++) {
                    mBaseTagAdapter.add(tags.getJSONObject(i));
                }
                // The add-tag entry is appended only after real tags, so it is always last; the
                // click handler and TagAdapter's colouring both rely on that. With no tags nothing
                // is appended and the empty view is shown instead.
                if (mBaseTagAdapter.getCount() > 0) {
                    JSONObject addTagItem = new JSONObject();
                    addTagItem.put("TagName", "添加标签");
                    mBaseTagAdapter.add(addTagItem);
                }
                mBaseTagAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Requests the first page of speaker entries for this subject and shows the Result count as
     * pending review.
     */
    private void loadLearningExchangeSpeakers() {
        HashMap<String, String> httpMap = new HashMap<>();
        httpMap.put("moduleId", "23");
        httpMap.put("pageSize", "1");
        httpMap.put("type", "0");
        httpMap.put("dataId", m_subjectId + "");
        httpMap.put("page", "1");

        new NetManager(requireContext()).post("loadLearningExchangeSpeakers", "/SpeakUser/GetSpeakUserByPage", httpMap, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jo = JSON.parseObject(response.body());
                // getIntValue gives 0 when Result is absent, and any value of zero or less clears
                // the text.
                int result = jo.getIntValue("Result");
                if (result > 0) {
                    mBaseSpeakersTextView.setText(String.format("%d 人待审核", result));
                } else {
                    mBaseSpeakersTextView.setText("");
                }
            }
        });
    }

    /**
     * Public entry point for the host to open the edit screen. A RESULT_OK return reloads the base
     * info.
     */
    public void beginEdit() {
        Intent intent = new Intent();
        intent.setClass(requireContext(), AddOrEditLearningExchangeActivity.class);
        intent.putExtra("subjectId", m_subjectId);
        startActivityForResult(intent, REQUEST_ADD_OR_EDIT);
    }


    /**
     * Toggles audio playback for one attachment; the first call creates the player and its
     * listener. Later calls stop whatever is playing and reset the previous row's duration text
     * and icon. Tapping the row that is currently playing stops it and returns. Tapping another
     * row, or the same row after playback ended, starts the new source.
     */
    private void play(JSONObject attachment, TextView tv_size, ImageView iv_icon) {
        if (player != null) {
            AsyncMediaPlayer.Command command = player.getLastCommand();
            if (command != null) {
                // clicking the attachment that is currently playing only stops it
                boolean isStop = false;
                if (player.isPlaying()) {
                    player.stop();
                    // isStop is true only when the playing command belongs to this same
                    // attachment, compared by AttachmentId.
                    isStop = command.id == attachment.getIntValue("AttachmentId");
                }
                // Restores the previous row's duration text and first animation frame whether or
                // not it was still playing.
                if (command.args != null) {
                    JSONObject preAtt = (JSONObject) command.args.get(0);
                    TextView tv_old_size = (TextView) command.args.get(1);
                    tv_old_size.setText(Util.calHMS2(false, preAtt.getIntValue("AttachmentSize")));
                    ImageView iv_old_icon = (ImageView) command.args.get(2);
                    if (iv_old_icon.getDrawable() != null && iv_old_icon.getDrawable() instanceof AnimationDrawable) {
                        ((AnimationDrawable) iv_old_icon.getDrawable()).stop();
                        ((AnimationDrawable) iv_old_icon.getDrawable()).selectDrawable(0);
                    }
                }
                if (isStop) {
                    return;
                }
            }
        } else {
            // A single player serves every audio attachment. Its listener updates whichever row
            // the current command's args point to.
            player = new AsyncMediaPlayer("ReplyAdapter");
            player.setOnPlayerListener(new AsyncMediaPlayer.OnPlayerListener() {
                @Override
                public void onPlayProgress(AsyncMediaPlayer.Command command, int position, int duration) {
                    TextView tv_size = (TextView) command.args.get(1);
                    // position is divided by 1000 before formatting, so 65000 becomes 65.
                    tv_size.setText(Util.calHMS2(false, position / 1000));
                    ImageView iv_icon = (ImageView) command.args.get(2);
                    if (iv_icon.getDrawable() != null && iv_icon.getDrawable() instanceof AnimationDrawable) {
                        AnimationDrawable animationDrawable = (AnimationDrawable) iv_icon.getDrawable();
                        // The animation starts only if it is not already running, so repeated
                        // progress ticks do not restart it.
                        if (!animationDrawable.isRunning()) {
                            animationDrawable.selectDrawable(0);
                            animationDrawable.start();
                        }
                    }
                }

                // Stop, completion and error all return the row to rest. The text goes back to the
                // attachment's stored size and the animation stops on its first frame.
                @Override
                public void onPlayStop(AsyncMediaPlayer.Command command) {
                    JSONObject attachment = (JSONObject) command.args.get(0);
                    TextView tv_size = (TextView) command.args.get(1);
                    tv_size.setText(Util.calHMS2(false, attachment.getIntValue("AttachmentSize")));
                    ImageView iv_icon = (ImageView) command.args.get(2);
                    if (iv_icon.getDrawable() != null && iv_icon.getDrawable() instanceof AnimationDrawable) {
                        ((AnimationDrawable) iv_icon.getDrawable()).stop();
                        ((AnimationDrawable) iv_icon.getDrawable()).selectDrawable(0);
                    }
                }

                @Override
                public void onPlayPrepared(AsyncMediaPlayer.Command command) {
                    // Starts the icon animation from frame 0 once the source is ready.
                    ImageView iv_icon = (ImageView) command.args.get(2);
                    if (iv_icon.getDrawable() != null && iv_icon.getDrawable() instanceof AnimationDrawable) {
                        ((AnimationDrawable) iv_icon.getDrawable()).selectDrawable(0);
                        ((AnimationDrawable) iv_icon.getDrawable()).start();
                    }
                }

                @Override
                public void onPlayCompletion(AsyncMediaPlayer.Command command) {
                    JSONObject attachment = (JSONObject) command.args.get(0);
                    TextView tv_size = (TextView) command.args.get(1);
                    tv_size.setText(Util.calHMS2(false, attachment.getIntValue("AttachmentSize")));
                    ImageView iv_icon = (ImageView) command.args.get(2);
                    if (iv_icon.getDrawable() != null && iv_icon.getDrawable() instanceof AnimationDrawable) {
                        ((AnimationDrawable) iv_icon.getDrawable()).stop();
                        ((AnimationDrawable) iv_icon.getDrawable()).selectDrawable(0);
                    }
                }

                @Override
                public void onPlayError(AsyncMediaPlayer.Command command) {
                    JSONObject attachment = (JSONObject) command.args.get(0);
                    TextView tv_size = (TextView) command.args.get(1);
                    tv_size.setText(Util.calHMS2(false, attachment.getIntValue("AttachmentSize")));
                    ImageView iv_icon = (ImageView) command.args.get(2);
                    if (iv_icon.getDrawable() != null && iv_icon.getDrawable() instanceof AnimationDrawable) {
                        ((AnimationDrawable) iv_icon.getDrawable()).stop();
                        ((AnimationDrawable) iv_icon.getDrawable()).selectDrawable(0);
                    }
                }
            });
        }

        // Audio is streamed from the download endpoint by file id rather than from the attachment
        // path.
        String dataSource = String.format("%s/Attachment/DownloadFile/%s", httpBase, attachment.getString("AttachmentFileId"));
        // The order attachment, size view, icon view must match the indexes that the listener
        // callbacks and the next call to play read.
        ArrayList<Object> args = new ArrayList<>();
        args.add(attachment);
        args.add(tv_size);
        args.add(iv_icon);
        // The attachment id becomes the command id, which the next call compares to decide between
        // stopping and switching.
        player.play(requireContext(), dataSource, false, AudioManager.STREAM_MUSIC, attachment.getIntValue("AttachmentId"), args);
    }

    /**
     * Dispatches a tapped attachment by the type Util derives from its extension. Audio plays
     * inline, images open a gallery, video opens a player, and anything else is opened by file id.
     */
    private void onAttachmentItemClickListener(AdapterView<?> parent, View view, int position) {
        AttachmentAdapter adapter = (AttachmentAdapter) parent.getAdapter();
        JSONObject item = adapter.getItem(position);
        switch (Util.getAttachmentType(item.getString("AttachmentFileExt"))) {
            case "audio":
                // The Holder tag set in AttachmentAdapter.getView gives access to the row's own
                // views, so playback updates the tapped row.
                AttachmentAdapter.Holder holder = (AttachmentAdapter.Holder) view.getTag();
                play(item, holder.tv_size, holder.iv_icon);
                break;
            case "image": {
                ArrayList<String> imageSizeList = new ArrayList<>();
                int pic_position = 0;
                // Collects every image attachment's URL in adapter order and records where the
                // tapped one falls. Example: for attachments [document, image A, audio, image B],
                // tapping image B gives the list [A, B] and pic_position 1.
                for (int i = 0; i < adapter.getCount(); i++) {
                    JSONObject att = adapter.getItem(i);
                    if (Util.getAttachmentType(att.getString("AttachmentFileExt")).equals("image")) {
                        // The URL joins base, path, file id and extension with no separators
                        // added.
                        String imagePath = String.format("%s%s%s%s", httpBase, att.getString("AttachmentPath"), att.getString("AttachmentFileId"), att.getString("AttachmentFileExt"));
                        imageSizeList.add(imagePath);
                        if (item.getIntValue("AttachmentId") == att.getIntValue("AttachmentId")) {
                            pic_position = imageSizeList.size() - 1;
                        }
                    }
                }
                if (imageSizeList.size() == 0) {
                    return;
                }
                Intent intent = new Intent(requireContext(), MySpaceImageDetailActivity.class);
                intent.putExtra("pic_position", pic_position);
                intent.putExtra("pic_list", imageSizeList);
                requireContext().startActivity(intent);
                break;
            }
            case "video": {
                // Built the same way as image URLs: base, path, file id and extension joined
                // directly.
                String path = String.format("%s%s%s%s", httpBase, item.getString("AttachmentPath"), item.getString("AttachmentFileId"), item.getString("AttachmentFileExt"));
                Intent intent = new Intent(requireContext(), PlayVideoActivity.class);
                intent.putExtra("VIDEO_PATH", path);
                requireContext().startActivity(intent);
                break;
            }
            default:
                FileUtils.openAttachment(requireContext(), item.getString("AttachmentFileId"));
        }
    }

    /**
     * Non-static so that Holder can read the fragment's httpBase. Each row has an icon of fixed
     * size, an optional video-play overlay, a size or duration label and the file name.
     */
    private class AttachmentAdapter extends BaseAdapter<JSONObject, AttachmentAdapter.Holder> {
        private final DisplayImageOptions imageOptions;
        private final int m_iconSize;

        public AttachmentAdapter(Context context) {
            super(context);
            // The icon side length in pixels, taken from the space_100 dimension. It is applied as
            // both minimum and maximum so every icon has the same size.
            this.m_iconSize = DisplayUtil.read_dip2px(context, R.dimen.space_100);

            // A placeholder is shown while loading, for an empty URI and on failure. Images are
            // cached in memory and on disk and drawn with rounded corners of 20.
            imageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.tag_no_result)
                    .showImageForEmptyUri(R.mipmap.tag_no_result)
                    .showImageOnFail(R.mipmap.tag_no_result)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .displayer(new RoundedBitmapDisplayer(20))
                    .build();
        }

        @Override
        protected View getView(int Position) {
            // Each row is inflated fresh and tagged with its Holder; the click handler reads that
            // tag to reach the row's views.
            View view = mInflater.inflate(R.layout.activity_student_circle_detail_reply_fragment_item_attachment_item, null);
            view.setTag(new Holder(view));
            return view;
        }

        @Override
        protected void fillView(Holder holder, JSONObject data, int position) {
            holder.fillView(data);
        }

        public class Holder {
            private final ImageView iv_icon;
            private final ImageView iv_video_play;
            private final TextView tv_size;
            private final TextView tv_name;

            public Holder(View view) {
                iv_icon = view.findViewById(R.id.iv_student_circle_detail_reply_fragment_item_attachment_item_icon);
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

            public void fillView(JSONObject item) {
                // Video and audio show AttachmentSize as a time through calHMS2, while images and
                // other files show it as a file size through formatFileSize.
                switch (Util.getAttachmentType(item.getString("AttachmentFileExt"))) {
                    case "video": {
                        // Video thumbnails come from the downloadpic endpoint, not from the file
                        // itself.
                        String thumbnailUrl = String.format("%s/attachment/downloadpic/%s", httpBase, item.getString("AttachmentFileId"));
                        ImageLoader.getInstance().displayImage(thumbnailUrl, iv_icon, imageOptions);
                        iv_video_play.setVisibility(View.VISIBLE);
                        tv_size.setText(Util.calHMS2(false, item.getIntValue("AttachmentSize")));
                        break;
                    }
                    case "audio":
                        // Audio uses a fixed drawable, which play animates only when it is an
                        // AnimationDrawable.
                        iv_icon.setImageResource(R.drawable.attachment_audio_playing);
                        iv_video_play.setVisibility(View.GONE);
                        tv_size.setText(Util.calHMS2(false, item.getIntValue("AttachmentSize")));
                        break;
                    case "image": {
                        String imagePath = String.format("%s%s%s%s", httpBase, item.getString("AttachmentPath"), item.getString("AttachmentFileId"), item.getString("AttachmentFileExt"));
                        ImageLoader.getInstance().displayImage(imagePath, iv_icon, imageOptions);
                        iv_video_play.setVisibility(View.GONE);
                        tv_size.setText(Util.formatFileSize(item.getDoubleValue("AttachmentSize")));
                        break;
                    }
                    default:
                        Util.setAttImage(iv_icon, item.getString("AttachmentFileExt"));
                        iv_video_play.setVisibility(View.GONE);
                        tv_size.setText(Util.formatFileSize(item.getDoubleValue("AttachmentSize")));

                }

                tv_name.setText(item.getString("AttachmentFile"));
            }
        }
    }

    /**
     * Static, so it cannot see the fragment. Each tag is a padded TextView with a right margin,
     * and every tag except the last gets one of three colours in turn.
     */
    private static class TagAdapter extends TagFlowAdapter<JSONObject, TextView> {
        /**
         * Field initializers run after super(context) returns, so mContext is available when 10 dp
         * is converted to pixels here.
         */
        private final int padding = DisplayUtil.dip2px(mContext, 10.0F);

        public TagAdapter(Context context) {
            super(context);
        }

        @Override
        protected View getView(int position) {
            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(
                    FlowLayout.LayoutParams.WRAP_CONTENT,
                    FlowLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, padding, 0);
            TextView tv = new TextView(mContext);
            tv.setLayoutParams(params);
            // Vertical padding is half the horizontal padding: with 30 px, the view gets 30, 15,
            // 30, 15.
            tv.setPadding(padding, padding / 2, padding, padding / 2);
            tv.setBackgroundResource(R.drawable.button_selector_white);
            tv.setTextColor(Color.BLACK);
            // The TextView is its own holder, matching the TextView holder type given to the base
            // adapter.
            tv.setTag(tv);
            return tv;
        }

        @Override
        protected void fillView(TextView view, JSONObject data, int position) {
            view.setText(data.getString("TagName"));
            // The last item keeps black text; when tags exist, it is the add-tag entry. Colours
            // cycle by position, so position 4 uses index 4 % 3 = 1, rgb(247, 49, 49).
            if (position != getCount() - 1) {
                view.setTextColor(TAG_COLORS[position % TAG_COLORS.length]);
            }
        }

        private final int[] TAG_COLORS = new int[]{Color.rgb(57, 179, 98), Color.rgb(247, 49, 49), Color.rgb(78, 110, 242)};
    }

    /**
     * Implemented by the host to receive the whole parsed subject after each successful load. It
     * is also called at once on registration when a subject is already loaded.
     */
    public interface OnLoadedSubjectListener {
        void onLoaded(JSONObject subject);
    }

    /**
     * Builds the participant dialog's rows: avatar, display name and read state.
     */
    private static class JoinUserAdapter extends BaseAdapter2<JSONObject, JoinUserAdapter.Holder> {
        public JoinUserAdapter(Context context) {
            super(context);
        }

        @Override
        protected View getView(int Position) {
            View convertView = mInflater.inflate(R.layout.activity_student_circle_list_item, null);
            convertView.setTag(new Holder(convertView));
            return convertView;
        }

        @Override
        protected void fillView(Holder holder, JSONObject data, int position) {
            holder.fillView(data);
        }

        public class Holder {
            private final ImageView iv_avatar;
            private final TextView tv_name;
            private final TextView tv_time;

            public Holder(View view) {
                iv_avatar = view.findViewById(R.id.iv_student_circle_item_avatar);
                tv_name = view.findViewById(R.id.tv_student_circle_item_name);
                tv_time = view.findViewById(R.id.tv_student_circle_item_time);
            }

            /**
             * The name falls back to the trimmed user name. An empty LookTime marks the
             * participant unread; otherwise the formatted look time is shown with the read label.
             */
            public void fillView(JSONObject data) {
                String realName = data.getString("RealName");
                if (TextUtils.isEmpty(realName)) {
                    realName = data.getString("UserName").trim();
                }
                loadUserImageHeader(data.getString("Avatar"), iv_avatar, data.getInteger("Sex"));
                tv_name.setText(realName);
                if (TextUtils.isEmpty(data.getString("LookTime"))) {
                    tv_time.setText("未读");
                } else {
                    tv_time.setText(String.format("已读(%s)", Util.formatTimeToSeconds(data.getString("LookTime"), true)));
                }
            }
        }
    }

}
