/*
 * Shows one paged list of speakers for a subject, loaded from the server ten rows at a time. The
 * type argument picks either pending applications or current speakers. The list is built in
 * onLazyLoad: pull-down reloads page 1, pull-up asks for the page after m_page, and JSON responses
 * are appended to the adapter. On the pending list a tap opens an allow/reject menu. A successful
 * state change removes the row and notifies the hosting activity through OnSpeakerChanged, which
 * flags the speakers list to reload on its next lazyLoad.
 */
package com.cms.peixun.activity.LearningExchange;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BasePageTitleLazyFragment;
import com.cms.peixun.adapter.BaseAdapter2;
import com.cms.peixun.common.DisplayUtil;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.DialogUtils;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class LearningExchangeSpeakersFragment extends BasePageTitleLazyFragment {
    /**
     * 0 for pending applications, 1 for current speakers. It sets the request type, whether rows
     * can be tapped and whether the state label shows.
     */
    private int m_type;
    /**
     * Last page that returned rows; pull-up requests m_page + 1.
     */
    private int m_page;
    private TextView mSpeakerEmpty;
    private SpeakerAdapter mSpeakerAdapter;

    /**
     * Used when the framework recreates the fragment; onCreate still reads subject and type from
     * the saved arguments.
     */
    public LearningExchangeSpeakersFragment() {
        super("");
    }

    public LearningExchangeSpeakersFragment(String title, int subjectId, int type) {
        super(title);
        Bundle args = new Bundle();
        args.putInt("subjectId", subjectId);
        args.putInt("type", type);
        setArguments(args);
    }

    /**
     * Set from outside through speakerChanged and cleared once lazyLoad has reloaded the list.
     */
    private boolean mSpeakersChanged = false;
    private int m_subjectId;

    /**
     * Subject and type come from the arguments, which the fragment manager keeps when it makes
     * the page again.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_subjectId = requireArguments().getInt("subjectId");
        m_type = requireArguments().getInt("type");
    }

    private void performSpeakersChanged() {
        // Does nothing when the fragment is detached or the host does not implement
        // OnSpeakerChanged.
        if (getActivity() != null && getActivity() instanceof OnSpeakerChanged) {
            ((OnSpeakerChanged) getActivity()).onSpeakerChanged();
        }
    }

    public void speakerChanged() {
        mSpeakersChanged = true;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_learning_exchange_speakers, container, false);
    }

    @Override
    protected void lazyLoad(String title) {
        super.lazyLoad(title);
        // Only the speakers list (type 1) reacts to the flag, reloading from page 1 so it shows
        // the latest states.
        if (mSpeakersChanged && m_type == 1) {
            loadLearningExchangeSpeakers(1);
            mSpeakersChanged = false;
        }
    }

    @Override
    public void onLazyLoad() {
        m_page = 1;
        // requireNonNull throws if the view has not been created yet.
        final View view = Objects.requireNonNull(getView());
        mSpeakerAdapter = new SpeakerAdapter(requireContext(), m_type);
        mSpeakerEmpty = view.findViewById(R.id.tv_learning_exchange_detail_speakers_empty);
        PullToRefreshListView speakerView = view.findViewById(R.id.lv_learning_exchange_detail_speakers);
        speakerView.setEmptyView(mSpeakerEmpty);
        speakerView.setAdapter(mSpeakerAdapter);
        speakerView.setMode(PullToRefreshBase.Mode.BOTH);
        speakerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadLearningExchangeSpeakers(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadLearningExchangeSpeakers(m_page + 1);
            }
        });
        // Only pending rows can be tapped; the speakers list gets no click handler.
        if (m_type == 0) {
            speakerView.setOnItemClickListener((parent, view1, position, id) -> {
                List<DialogUtils.Menu> menus = new ArrayList<>();
                menus.add(new DialogUtils.Menu(1, "允许发言"));
                menus.add(new DialogUtils.Menu(2, "拒绝发言"));
                menus.add(new DialogUtils.Menu(0, "取消"));
                // Each menu entry gets a bottom value of 15dp converted to pixels.
                for (int i = 0; i < menus.size(); i++) {
                    menus.get(i).bottom = DisplayUtil.dip2px(requireContext(), 15.0F);
                }
                // The row is looked up at tap time, offset by one to match the index that
                // changeSpeakerState removes on success.
                JSONObject speaker = mSpeakerAdapter.getItem(position - 1);
                DialogUtils.showPopupMenuFromBottom(requireActivity(), menus, (dialog, menu) -> {
                    // Menu id 0 is cancel and sends nothing; 1 (allow) and 2 (reject) are sent as
                    // the new state.
                    if (menu.id > 0) {
                        changeSpeakerState(speaker.getIntValue("UserId"), menu.id, position);
                    }
                });
            });
        }
        loadLearningExchangeSpeakers(1);
    }

    /**
     * Posts the new state for one user in this subject; the first argument is sent as userId. No
     * failure callback is set, so on error the row stays where it is.
     */
    private void changeSpeakerState(int subjectId, final int status, final int position) {
        HashMap<String, String> params = new HashMap<>();
        params.put("dataId", m_subjectId + "");
        params.put("userId", subjectId + "");
        params.put("moduleId", "23");
        params.put("state", status + "");
        new NetManager(requireContext()).post("changeSpeakerState", "/SpeakUser/SetSpeakState", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // list positions include the pull-to-refresh header
                mSpeakerAdapter.remove(position - 1);
                mSpeakerAdapter.notifyDataSetChanged();
                // Lets the activity set its result and flag the speakers page.
                performSpeakersChanged();
            }
        });
    }

    private void loadLearningExchangeSpeakers(final int page) {
        // The empty view shows a loading text while the request runs and a no-data text once it
        // finishes, whatever the outcome.
        mSpeakerEmpty.setText("正在加载...");
        HashMap<String, String> params = new HashMap<>();
        params.put("moduleId", "23");
        params.put("pageSize", "10");
        params.put("type", m_type + "");
        params.put("dataId", m_subjectId + "");
        params.put("page", page + "");
        new NetManager(requireContext()).post("loadLearningExchangeSpeakers", "/SpeakUser/GetSpeakUserByPage", params, new StringCallback() {
            @Override
            public void onFinish() {
                mSpeakerEmpty.setText("暂无数据");
            }

            @Override
            public void onSuccess(Response<String> response) {
                JSONObject data = JSON.parseObject(response.body());
                JSONArray array = data.getJSONArray("PageData");
                // Page 1 replaces the list and resets m_page; later pages append.
                if (page == 1) {
                    m_page = 1;
                    mSpeakerAdapter.clear();
                }
                // An empty page leaves m_page unchanged, so the next pull-up asks for the same
                // page again. With m_page 2, a pull-up requests 3; if page 3 is empty, m_page
                // stays 2 and the next pull-up requests 3 again.
                if (array.size() == 0) {
                    // 没有数据
                    mSpeakerAdapter.notifyDataSetChanged();
                } else {
                    m_page = page;
                    for (int i = 0; i < array.size(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        mSpeakerAdapter.add(item);
                    }
                    mSpeakerAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    public interface OnSpeakerChanged {
        void onSpeakerChanged();
    }

    /**
     * Binds speaker JSON rows to the item layout; the type tells each Holder whether to show the
     * state label.
     */
    private static class SpeakerAdapter extends BaseAdapter2<JSONObject, SpeakerAdapter.Holder> {
        private final int m_type;

        public SpeakerAdapter(Context context, int type) {
            super(context);
            m_type = type;
        }

        @Override
        protected View getView(int position) {
            View convertView = mInflater.inflate(R.layout.activity_learning_exchange_speakers_item, null);
            convertView.setTag(new Holder(convertView, m_type));
            return convertView;
        }

        @Override
        protected void fillView(Holder view, JSONObject data, int position) {
            view.fillView(data);
        }

        public class Holder {
            private final ImageView iv_avatar;
            private final TextView tv_userName;
            private final TextView tv_role;
            private final TextView tv_time;

            public Holder(View container, int type) {
                iv_avatar = container.findViewById(R.id.iv_learning_exchange_speakers_item_avatar);
                tv_userName = container.findViewById(R.id.tv_learning_exchange_speakers_item_name);
                tv_role = container.findViewById(R.id.tv_learning_exchange_speakers_item_role);
                tv_time = container.findViewById(R.id.tv_learning_exchange_speakers_item_time);
                TextView state = container.findViewById(R.id.tv_learning_exchange_speakers_item_state);
                // The speakers list hides the state label.
                if (type == 1) {
                    state.setVisibility(View.GONE);
                }
            }

            public void fillView(JSONObject data) {
                // The avatar is loaded through the adapter base, which also gets the Sex value.
                SpeakerAdapter.this.loadUserImageHeader(data.getString("Avatar"), iv_avatar, data.getIntValue("Sex"));
                tv_userName.setText(data.getString("UserName"));
                // Company and role are joined as "company - role".
                tv_role.setText(String.format("%s - %s", data.getString("CompanyName"), data.getString("RoleName")));
                tv_time.setText(data.getString("CreateTime"));
            }
        }
    }
}
