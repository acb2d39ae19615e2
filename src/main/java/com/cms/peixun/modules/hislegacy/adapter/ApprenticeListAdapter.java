/*
 * Binds contact SortModel rows (avatar, real name, create time) and shows a letter header above
 * the first row of each group. A section is the char code of an item's first sortLetters
 * character. getView shows the header only when getPositionForSection finds this row first for
 * that section. The list is kept by reference, and replacing it through addAll or updateListView
 * swaps the reference. A separate selection list is toggled by position.
 */
package com.cms.peixun.modules.hislegacy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.common.Constants;
import com.cms.peixun.fragment.addressbook.contacts.SortModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ApprenticeListAdapter extends BaseAdapter implements SectionIndexer {
    private Context mContext;

    /**
     * Replaces mList with the given reference rather than appending, and does not notify, so the
     * caller must call notifyDataSetChanged.
     */
    public void addAll(List<SortModel> data){
            mList = data;
    }

    /**
     * null becomes a new empty list, so getCount and getView never see null.
     */
    public void updateListView(List<SortModel> data){
        if(data == null){
            mList = new ArrayList<>();
        }else{
            mList = data;
        }
        notifyDataSetChanged();
    }

    /**
     * Empties the held list in place, which also empties the caller's list when it was passed by
     * reference.
     */
    public void clear(){
        mList.clear();
        notifyDataSetChanged();
    }

    private List<SortModel> mList;

    /**
     * A null list becomes an empty one. The avatar URL prefix is read once here.
     */
    public ApprenticeListAdapter(Context mContext,List<SortModel> mList) {
        this.mContext = mContext;
        mSelectedList = new ArrayList<>();
        http_base = Constants.getHttpBase(mContext);
        if(mList==null){
            this.mList = new ArrayList<>();
        }else{
            this.mList = mList;
        }
    }

    public int getCount() {
        return this.mList.size();
    }

    public Object getItem(int position) {
        return mList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }
    LayoutInflater mInflater;
    String http_base;

    /**
     * Reuses the recycled row's ViewHolder from its tag, and only inflates and finds views when no
     * row is passed in.
     */
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;
        final SortModel mContent = mList.get(position);
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.apprentice_list_item, null);
            viewHolder.iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
            viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            viewHolder.tv_time = (TextView)view.findViewById(R.id.tv_time);
            viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // If rows 3 and 4 both start with "B", the section is 66 and getPositionForSection(66)
        // returns 3, so only row 3 shows the header.
        int section = getSectionForPosition(position);

        if(position == getPositionForSection(section)){
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(mContent.sortLetters);
        }else{
            viewHolder.tvLetter.setVisibility(View.GONE);
        }
        viewHolder.tv_time.setText(mList.get(position).CreateTime);
        viewHolder.tv_name.setText(mList.get(position).RealName);
        // The avatar URL is http_base, then Avatar, then ".60.png".
        ImageLoader.getInstance().displayImage(http_base+mList.get(position).Avatar+".60.png",viewHolder.iv_avatar);
        return view;

    }
    public static class ViewHolder{
        public CheckBox cbChecked;
        public ImageView iv_avatar;
        public TextView tv_name;
        public TextView tvLetter;
        public TextView tv_time;
    }

    public Object[] getSections() {
        return null;
    }

    /**
     * Each item's sortLetters must be non-empty, because charAt(0) is read with no check.
     */
    public int getSectionForPosition(int position) {
        return mList.get(position).sortLetters.charAt(0);
    }

    /**
     * A linear scan compares each item's uppercased first char, returns the first match, and
     * returns -1 when none match.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = mList.get(i).sortLetters;
            char firstChar = sortStr.toUpperCase(Locale.CHINESE).charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Created empty in the constructor. Membership uses List.contains, so it follows SortModel's
     * equals.
     */
    private List<SortModel> mSelectedList = null;
    private boolean isSelected(SortModel item) {
        if (mSelectedList.contains(item))
            return true;
        return false;
    }

    /**
     * Adds the item at position if it is absent and removes it if present, with no duplicates
     * either way.
     */
    public void toggleChecked(int position) {
        if (isSelected(mList.get(position))) {
            removeSelected(position);
        } else {
            setSelected(position);
        }
    }
    private void setSelected(int position) {
        if (!mSelectedList.contains(mList.get(position))) {
           mSelectedList.add(mList.get(position));
        }
    }
    private void removeSelected(int position) {
        if (mSelectedList.contains(mList.get(position))) {
            mSelectedList.remove(mList.get(position));
        }
    }
    /**
     * Returns the live selection list, so changes by the caller affect the adapter.
     */
    public List<SortModel> getSelectedList() {
        return this.mSelectedList;
    }

}
