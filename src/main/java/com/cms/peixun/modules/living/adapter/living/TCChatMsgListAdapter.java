/*
 * Builds one styled text line per chat entry for a list view and keeps that list scrolled to the
 * bottom. getView makes a plain TextView the first time and reuses it after that, rebuilding the
 * spanned text on each call. notifyDataSetChanged adds the scroll after the usual refresh. The
 * list view passed in is used only for that scroll and may be null.
 */
package com.cms.peixun.modules.living.adapter.living;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cms.peixun.bean.living.TCChatEntity;
import com.cms.peixun.widget.chatface.TextForTextToImage;

import java.util.ArrayList;

/**
 * The live room's chat lines over the video: "sender：text", the sender in a colour of its own and
 * face codes shown as faces. The list is the caller's own (it adds lines and notifies); each
 * change scrolls the list to the newest line.
 */
public class TCChatMsgListAdapter extends BaseAdapter {
    private static final int NAME_COLOR = 0xFFFFD54F;

    private final Context context;
    private final ListView listView;
    private final TextForTextToImage faceParser;
    private ArrayList<TCChatEntity> list;

    public TCChatMsgListAdapter(Context context, ListView listView, ArrayList<TCChatEntity> list) {
        this.context = context;
        this.listView = listView;
        this.list = list == null ? new ArrayList<TCChatEntity>() : list;
        this.faceParser = new TextForTextToImage(context);
    }

    /**
     * Shows the given list (kept, not copied) in place of the current one; the caller notifies.
     */
    public void setList(ArrayList<TCChatEntity> list) {
        this.list = list == null ? new ArrayList<TCChatEntity>() : list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public TCChatEntity getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every row this adapter makes is a bare TextView, so a recycled view can be cast back
        // directly.
        TextView line = (TextView) convertView;
        if (line == null) {
            line = new TextView(context);
            // 4dp turned into pixels, used once vertically and twice sideways: at density 2 that
            // is 8px top and bottom and 16px left and right.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                    context.getResources().getDisplayMetrics());
            line.setPadding(padding * 2, padding, padding * 2, padding);
            line.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            line.setTextColor(Color.WHITE);
        }
        TCChatEntity entity = list.get(position);
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(entity.getSenderName())) {
            text.append(entity.getSenderName());
            // The colour spans only the name, because it is set before the colon goes in;
            // exclusive ends keep later text from taking it on.
            text.setSpan(new ForegroundColorSpan(NAME_COLOR), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.append("：");
        }
        text.append(faceParser.replace(entity.getContent()));
        line.setText(text);
        return line;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Posting lets the list take in the new count before jumping. getCount is read again when
        // the task runs, so the list lands on the last line even if more lines arrived in the
        // meantime.
        if (listView != null && getCount() > 0) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(getCount() - 1);
                }
            });
        }
    }
}
