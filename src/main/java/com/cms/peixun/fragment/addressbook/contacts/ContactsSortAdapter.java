package com.cms.peixun.fragment.addressbook.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.common.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The address book's contacts, filed by letter: the first row of each letter carries the letter
 * as a header, and getPositionForSection finds a letter's first row for the side bar. Tapping a
 * row hands its contact to the listener.
 */
public class ContactsSortAdapter extends BaseAdapter implements SectionIndexer {
    private final Context mContext;
    private final String http_base;
    private List<SortModel> mList;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onClickListener(SortModel sortModel);
    }

    /**
     * The list is kept, not copied: clear() empties the caller's list too.
     */
    public ContactsSortAdapter(Context mContext, List<SortModel> mList) {
        this.mContext = mContext;
        this.http_base = Constants.getHttpBase(mContext);
        this.mList = mList == null ? new ArrayList<SortModel>() : mList;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Shows the given list in place of the current one (the caller keeps all loaded contacts in
     * it); the caller notifies.
     */
    public void addAll(List<SortModel> data) {
        mList = data == null ? new ArrayList<SortModel>() : data;
    }

    public void clear() {
        mList.clear();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public SortModel getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_contacts_sort, parent, false);
            holder = new ViewHolder();
            holder.tvLetter = (TextView) view.findViewById(R.id.catalog);
            holder.iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final SortModel model = mList.get(position);
        if (position == getPositionForSection(getSectionForPosition(position))) {
            holder.tvLetter.setVisibility(View.VISIBLE);
            holder.tvLetter.setText(letter(model));
        } else {
            holder.tvLetter.setVisibility(View.GONE);
        }
        holder.tv_name.setText(model.RealName);
        holder.iv_avatar.setImageResource(model.Sex == 2 ? R.mipmap.sex_woman_default
                : model.Sex == 1 ? R.mipmap.sex_man_default : R.mipmap.sex_null_2);
        ImageLoader.getInstance().displayImage(http_base + model.Avatar + ".60.png", holder.iv_avatar);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onClickListener(model);
                }
            }
        });
        return view;
    }

    /**
     * "#" for a contact without a letter.
     */
    private static String letter(SortModel model) {
        return model.sortLetters == null || model.sortLetters.length() == 0 ? "#"
                : model.sortLetters.toUpperCase(Locale.CHINESE);
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * A row's section is the char of its letter.
     */
    @Override
    public int getSectionForPosition(int position) {
        return letter(mList.get(position)).charAt(0);
    }

    /**
     * The first row filed under the letter, or -1 when none is.
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            if (letter(mList.get(i)).charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    static class ViewHolder {
        TextView tvLetter;
        ImageView iv_avatar;
        TextView tv_name;
    }
}
