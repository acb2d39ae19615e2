/*
 * Shows a course's training text with non-breaking-space entities and HTML tags removed, and a
 * grid of its attachments. The host calls setContent and setAtts after the view exists, since both
 * use views assigned in initView.
 */
package com.cms.peixun.modules.skills.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cms.common.widget.NoScrollGridView;
import com.cms.peixun.R;
import com.cms.peixun.adapter.AttachmentAdapter;
import com.cms.peixun.bean.attachment.AttachmentEntityNew;
import com.cms.peixun.common.Util;

import java.util.ArrayList;
import java.util.List;

public class TrainContentFragment extends Fragment {
    View view;
    TextView tv_content;
    AttachmentAdapter attachmentAdapter;
    NoScrollGridView gv_attachment;
    List<AttachmentEntityNew> attList = new ArrayList<>();

    public TrainContentFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_skill_train_content, container, false);
        initView();
        return view;
    }

    private void initView() {
        tv_content = view.findViewById(R.id.tv_content);
        gv_attachment = view.findViewById(R.id.gv_attachment);
        // The grid adapter starts from attList, which no other method here assigns; attachments
        // arrive later through setAtts.
        attachmentAdapter = new AttachmentAdapter(getActivity(), attList);
        gv_attachment.setAdapter(attachmentAdapter);
    }

    public static TrainContentFragment newInstance() {
        TrainContentFragment fragment = new TrainContentFragment();
        return fragment;
    }

    public void setContent(String txt) {
        if (TextUtils.isEmpty(txt)) {
            // Null or empty text shows a fixed placeholder message.
            tv_content.setText("暂无内容");
        } else {
            // "&nbsp;" is removed, not turned into a space, before tags are stripped: "a&nbsp;b"
            // becomes "ab".
            String cont = txt.replace("&nbsp;", "");
            tv_content.setText(Util.delHTMLTag(cont));
        }
    }

    /**
     * The adapter is cleared first, so repeated calls replace the attachments instead of piling
     * them up.
     */
    public void setAtts(List<AttachmentEntityNew> list) {
        attachmentAdapter.clear();
        attachmentAdapter.addAll(list);
        attachmentAdapter.notifyDataSetChanged();
    }
}
