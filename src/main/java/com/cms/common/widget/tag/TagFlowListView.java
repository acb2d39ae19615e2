/*
 * A FlowLayout that wraps each adapter item in a TagFlowItem and rebuilds all children when the
 * adapter is set or reports a change. It turns wrapper clicks into item click, long-click and
 * select/unselect callbacks. mSelectedView holds selected positions, which are also child indices
 * because wrappers are added in order. It is emptied on every rebuild, and mMaxSelectCount picks
 * none, single or unlimited selection. Selection is pushed into the adapter through setSelected
 * and onSelected, saved as a '|'-joined string, and reapplied on restore. An optional empty view
 * trades visibility with the list.
 */
package com.cms.common.widget.tag;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.Set;

/**
 * Tag流式布局的ListView
 * <br/>
 * <br/>
 * Tag首尾相连，自动换行的
 * <br/>
 * 布局容器。与 {@link TagFlowAdapter} 配合进行使用。
 */
public class TagFlowListView extends FlowLayout {
    /**
     * Positions of selected items. Since wrappers are added in adapter order, each position is
     * also the index of its wrapper in getChildAt.
     */
    private final Set<Integer> mSelectedView;
    private AdapterDataSetObserver mAdapterDataSetObserver;
    private OnItemClickListener mOnItemClickListener;
    private OnItemSelectedListener mOnItemSelectedListener;
    private OnItemLongClickListener mOnItemLongClickListener;
    private TagFlowAdapter<?, ?> mAdapter;
    private View mEmptyView;

    /**
     * 最多可选数量：-1 不限，1 单选，0 不可选
     */
    private int mMaxSelectCount = -1;

    /**
     * 数据发生变化观察者
     */
    class AdapterDataSetObserver extends DataSetObserver {
        /**
         * Any data change rebuilds every child and discards the current selection.
         */
        @Override
        public void onChanged() {
            resetList();
            checkFocus();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            resetList();
            checkFocus();
            requestLayout();
        }
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(FlowLayout parent, View view, int position,
                                long id);
    }

    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        // An AUTO setting is raised to YES so accessibility services report the empty view.
        if (emptyView != null && emptyView.getImportantForAccessibility() == IMPORTANT_FOR_ACCESSIBILITY_AUTO) {
            emptyView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
        }

        final TagFlowAdapter<?, ?> adapter = getAdapter();
        final boolean empty = (adapter == null || adapter.isEmpty());
        updateEmptyStatus(empty);
    }

    public View getEmptyView() {
        return mEmptyView;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    /**
     * @param maxSelectCount -1 for no limit, 1 for single, 0 for non select
     */
    public void setMaxSelectCount(int maxSelectCount) {
        this.mMaxSelectCount = maxSelectCount;
    }

    public int getMaxSelectCount() {
        return mMaxSelectCount;
    }

    public TagFlowListView(Context context) {
        this(context, null);
    }

    public TagFlowListView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagFlowListView(final Context context, final AttributeSet attrs,
                           final int defStyle) {
        super(context, attrs, defStyle);
        mSelectedView = new HashSet<Integer>();
    }

    /**
     * Every child is cast to TagFlowItem, so only views added by resetList may be children. A
     * wrapper whose tag view is GONE is hidden too, so it takes no space. Later passes skip it, so
     * it stays hidden until the list is rebuilt.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        for (int index = 0; index < count; index++) {
            TagFlowItem item = (TagFlowItem) getChildAt(index);
            if (item == null || item.getVisibility() == GONE) {
                continue;
            }

            View tagView = item.getTagView();
            if (tagView.getVisibility() == GONE) {
                item.setVisibility(GONE);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setAdapter(TagFlowAdapter<?, ?> adapter) {
        // The old adapter is detached first so its changes no longer rebuild this list.
        if (mAdapter != null && mAdapterDataSetObserver != null) {
            mAdapter.unregisterDataSetObserver(mAdapterDataSetObserver);
        }
        mAdapter = adapter;
        // With a null adapter, resetList alone sets visibility, showing the empty view if there is
        // one.
        resetList();
        if (mAdapter != null) {
            mAdapterDataSetObserver = new AdapterDataSetObserver();
            mAdapter.registerDataSetObserver(mAdapterDataSetObserver);
            updateEmptyStatus(mAdapter.isEmpty());
        }
    }

    public TagFlowAdapter<?, ?> getAdapter() {
        return mAdapter;
    }

    /**
     * The list takes focus only while the adapter has items.
     */
    private void checkFocus() {
        final TagFlowAdapter<?, ?> adapter = getAdapter();
        final boolean empty = (adapter == null || adapter.getCount() == 0);
        final boolean focusable = !empty;
        super.setFocusableInTouchMode(focusable);
        super.setFocusable(focusable);

        if (mEmptyView != null) {
            updateEmptyStatus((adapter == null || adapter.isEmpty()));
        }
    }

    /**
     * Rebuilds from scratch: selection and children are dropped, then one wrapper per item is
     * created with position i at child index i.
     */
    private void resetList() {
        mSelectedView.clear();
        removeAllViewsInLayout();
        final TagFlowAdapter<?, ?> adapter = mAdapter;
        if (null == adapter) {
            if (mEmptyView != null) {
                mEmptyView.setVisibility(VISIBLE);
                setVisibility(GONE);
            } else {
                setVisibility(VISIBLE);
            }
            return;
        }

        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh view each time.
            View v = adapter.getView(i, null, this);
            TagFlowItem container = new TagFlowItem(getContext());
            // The wrapper is added before it is filled, which keeps its child index equal to i.
            addView(container);
            // The tag view takes its drawable state from the wrapper, so pressed, enabled and
            // selected states on the wrapper show on the tag.
            v.setDuplicateParentStateEnabled(true);

            // The item's own layout params move to the wrapper, which the flow layout places. The
            // tag view is then stretched to fill the wrapper.
            if (v.getLayoutParams() != null) {
                container.setLayoutParams(v.getLayoutParams());
            }
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            v.setLayoutParams(lp);
            container.addView(v);
            container.setEnabled(adapter.isEnabled(i));
            container.setPosition(i);

            // A view with its own click listener keeps it, and its wrapper gets no listeners. Such
            // items never fire item click, long-click or selection.
            if (v.hasOnClickListeners()) {
                continue;
            }

            // Makes the tag view non-clickable so touches fall through to the wrapper's listeners.
            v.setClickable(false);

            container.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    performChildClick((TagFlowItem) v);
                }
            });
            container.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return performChildLongClick((TagFlowItem) v);
                }
            });
        }
    }

    /**
     * Shows the empty view and hides the list when empty, and otherwise the reverse. Without an
     * empty view the list stays visible.
     */
    private void updateEmptyStatus(boolean empty) {
        if (empty) {
            if (mEmptyView != null) {
                mEmptyView.setVisibility(VISIBLE);
                setVisibility(GONE);
            } else {
                // If the caller just removed our empty view, make sure the list
                // view is visible
                setVisibility(VISIBLE);
            }
        } else {
            if (mEmptyView != null)
                mEmptyView.setVisibility(GONE);
            setVisibility(VISIBLE);
        }
    }

    /**
     * Returns the listener's answer on whether the long click was consumed, or false when no
     * listener is set.
     */
    private boolean performChildLongClick(TagFlowItem v) {
        if (mOnItemLongClickListener != null) {
            int position = v.getPosition();
            long itemId = mAdapter.getItemId(position);
            return mOnItemLongClickListener.onItemLongClick(TagFlowListView.this,
                    v.getTagView(), position, itemId);
        }
        return false;
    }

    private void performChildSelect(TagFlowItem tag, int position, long itemId,
                                    boolean isSelect) {
        // Does nothing when the adapter already reports the requested state. Because the base
        // isSelected always returns false, unselect requests are skipped unless the subclass
        // tracks selection.
        if (mAdapter.isSelected(position) == isSelect) {
            return;
        }

        mAdapter.setSelected(position, isSelect);
        mAdapter.onSelected(tag.getTagView(), position, isSelect);
        if (isSelect) {
            mSelectedView.add(position);
            if (null != mOnItemSelectedListener) {
                mOnItemSelectedListener.onItemSelected(TagFlowListView.this,
                        tag.getTagView(), position, itemId);
            }
        } else {
            mSelectedView.remove(position);
            if (null != mOnItemSelectedListener) {
                mOnItemSelectedListener.onItemUnselected(TagFlowListView.this,
                        tag.getTagView(), position, itemId);
            }
        }
    }

    /**
     * Fires the click listener first, then toggles selection according to mMaxSelectCount. For
     * example, in single mode with {2} selected, clicking 5 gives select = true, unselects 2,
     * clears the set, and selects 5, leaving {5}. In mode 0 the click only asks to unselect. Any
     * other value, including counts above 1, toggles without a limit.
     */
    private void performChildClick(TagFlowItem v) {
        int position = v.getPosition();
        long itemId = mAdapter.getItemId(position);

        if (null != mOnItemClickListener) {
            mOnItemClickListener.onItemClick(TagFlowListView.this, v.getTagView(), position,
                    itemId);
        }

        boolean select = !mAdapter.isSelected(position);
        if (mMaxSelectCount == 0) {
            performChildSelect(v, position, itemId, false);
        } else if (mMaxSelectCount == 1 && mSelectedView.size() >= 1) {
            // Loops over a copy because performChildSelect removes entries from mSelectedView
            // while the loop runs.
            for (int sp : new HashSet<Integer>(mSelectedView)) {
                if (sp == position)
                    continue;
                performChildSelect(
                        (TagFlowItem) getChildAt(sp),
                        sp, mAdapter.getItemId(sp), false);
            }
            // Also drops the clicked position, so a click on the selected tag in single mode ends
            // with nothing selected.
            mSelectedView.clear();
            performChildSelect(v, position, itemId, select);
        } else {
            performChildSelect(v, position, itemId, select);
        }
    }

    /**
     * Wrapper that holds a single tag view at child 0 and its adapter position, which is -1 until
     * resetList sets it.
     */
    private static class TagFlowItem extends FrameLayout {
        private int mPosition = -1;

        public TagFlowItem(Context context) {
            super(context);
        }

        public View getTagView() {
            return getChildAt(0);
        }

        public int getPosition() {
            return mPosition;
        }

        public void setPosition(int mPosition) {
            this.mPosition = mPosition;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(FlowLayout parent, View view, int position, long id);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(FlowLayout parent, View view, int position, long id);

        void onItemUnselected(FlowLayout parent, View view, int position, long id);
    }

    /**
     * Bundle keys for the parent's own state and the joined string of selected positions.
     */
    private static final String KEY_DEFAULT = "key_default";
    private static final String KEY_CHOOSES = "key_choose_pos";

    /**
     * For example, selected {1, 4} is saved as "1|4" or "4|1", depending on HashSet order. No
     * selection saves an empty string.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_DEFAULT, super.onSaveInstanceState());

        StringBuilder sb = new StringBuilder();
        if (mSelectedView.size() > 0) {
            for (int lp : mSelectedView) {
                sb.append(lp).append("|");
            }
            // Drops the trailing separator left by the loop.
            sb = new StringBuilder(sb.substring(0, sb.length() - 1));
        }
        bundle.putString(KEY_CHOOSES, sb.toString());
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            String childrenStates = bundle.getString(KEY_CHOOSES);

            // Each position goes back into mSelectedView. The adapter hooks are called only for
            // positions whose wrapper already exists.
            if (!TextUtils.isEmpty(childrenStates)) {
                String[] split = childrenStates.split("\\|");
                for (String lp : split) {
                    int i = Integer.parseInt(lp);
                    mSelectedView.add(i);

                    TagFlowItem item = (TagFlowItem) getChildAt(i);
                    if (item == null) {
                        continue;
                    }

                    mAdapter.setSelected(i, true);
                    mAdapter.onSelected(item.getTagView(), i, true);
                }
            }
            // The parent's state is restored from the nested bundle.
            super.onRestoreInstanceState(bundle.getParcelable(KEY_DEFAULT));
        } else {
            super.onRestoreInstanceState(state);
        }
    }
}
