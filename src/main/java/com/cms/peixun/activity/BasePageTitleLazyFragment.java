/*
 * Base fragment for titled pager pages that calls onLazyLoad once per view lifetime, the first
 * time the page is both resumed and visible. Visibility comes from setUserVisibleHint when a pager
 * sets it, otherwise from the hidden state, and onHiddenChanged updates it for show/hide
 * transactions. onDestroyView resets every flag, so a recreated view loads again. The static
 * factory builds a pager adapter that serves the given fragments in order and takes tab titles
 * from them.
 */
package com.cms.peixun.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.cms.peixun.R;
import com.cms.peixun.common.utils.KeyboardUtil;

import java.util.ArrayList;
import java.util.Collection;

public abstract class BasePageTitleLazyFragment extends Fragment {
    protected boolean DEBUG = false;
    private final String m_pageTitle;
    private boolean isLazyLoaded = false;
    private boolean isVisibleToUser = false;

    private boolean isResumeCalled = false;
    private boolean isUserVisibleHintCalled = false;

    public BasePageTitleLazyFragment(String pageTitle) {
        super();
        m_pageTitle = pageTitle;
    }

    @Override
    public void onResume() {
        super.onResume();
        // isHidden is used only when no user-visible hint was ever given, so a pager's hint takes
        // precedence.
        isResumeCalled = true;
        if (!isUserVisibleHintCalled)
            isVisibleToUser = !isHidden();
        lazyLoad("onResume()");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isVisibleToUser = !hidden;
        lazyLoad(String.format("onHiddenChanged(%s)", hidden));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the flags lets onLazyLoad fire again once a new view is resumed and visible.
        isLazyLoaded = false;
        isVisibleToUser = false;

        isResumeCalled = false;
        isUserVisibleHintCalled = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        isUserVisibleHintCalled = true;
        // A pager may call this before onResume; lazyLoad then does nothing until onResume sets
        // isResumeCalled.
        lazyLoad(String.format("setUserVisibleHint(%s)", isVisibleToUser));
    }

    protected void lazyLoad(String from) {
        if (DEBUG)
            Log.d("lazyLoad", String.format("%s, isLazyLoaded = %s, isVisibleToUser = %s, isResumeCalled = %s", from, isLazyLoaded, isVisibleToUser, isResumeCalled));
        // 只在页面可见且已 resume 时加载一次
        if (!isLazyLoaded && isVisibleToUser && isResumeCalled) {
            // Set before onLazyLoad runs. For example, a hint of true before resume does nothing,
            // onResume then loads, and a later hint of false then true does not reload.
            isLazyLoaded = true;
            if (DEBUG)
                Log.d("lazyLoad", "onLazyLoad()");
            onLazyLoad();
        }
    }

    public abstract void onLazyLoad();

    public String getPageTitle() {
        return m_pageTitle;
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // requireActivity throws if the fragment is not attached when the animation is applied.
        requireActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        requireActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
    }
    /**
     * 是否显示输入法
     *
     * @return boolean
     */
    protected boolean isShownKeyboard() {
        return KeyboardUtil.isShownKeyboard(requireActivity());
    }
    /**
     * 隐藏输入法
     */
    protected void hideSoftKeyboardInput() {
        View view = getView();
        if (view != null) {
            KeyboardUtil.hideKeyboard(view.findFocus());
        }
    }
    /**
     * 页面分类标题 view pager 的 default Adapter
     */
    public static FragmentPagerAdapter newPageTitleFragmentPagerAdapter(FragmentManager fm,
                                                               Collection<BasePageTitleLazyFragment> fragments) {
        return new PageTitleFragmentPagerAdapter(fm, fragments);
    }

    private static class PageTitleFragmentPagerAdapter extends FragmentPagerAdapter {
        private final ArrayList<BasePageTitleLazyFragment> m_fragments;

        public PageTitleFragmentPagerAdapter(FragmentManager fm,
                                             Collection<BasePageTitleLazyFragment> fragments) {
            super(fm);
            // The collection is copied into a list, so page positions follow its iteration order.
            m_fragments = new ArrayList<>(fragments);
        }

        @Override
        public BasePageTitleLazyFragment getItem(int position) {
            return m_fragments.get(position);
        }

        @Override
        public int getCount() {
            return m_fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getItem(position).getPageTitle();
        }
    }
}
