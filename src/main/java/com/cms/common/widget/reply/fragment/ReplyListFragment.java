/*
 * Base fragment for reply lists: onCreateView inflates fragment_reply_list into the public view
 * field and then calls the initView hook before returning it. A subclass that overrides initView
 * can therefore look up its widgets in view and start loading.
 */
package com.cms.common.widget.reply.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cms.peixun.R;
import com.cms.peixun.activity.BasePageTitleLazyFragment;

public class ReplyListFragment  extends BasePageTitleLazyFragment{
    public View view;

    public ReplyListFragment(String title) {
        super(title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_reply_list,container,false);
        initView();
        return view;
    }

    public void initView() {

    }

    @Override
    public void onLazyLoad() {

    }

    public static ReplyListFragment newInstance() {
        return new ReplyListFragment("");
    }
}
