/*
 * Groups the child views of one tree row in a single object, with a generic slot for a holder the
 * caller defines; it has no logic.
 */
package com.cms.bean.selectuser;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class TreeViewHolder<HH> {

    public ImageView expandOrFoldIcon;
    public ImageView nodeIcon;
    public TextView description;
    public TreeViewLine line;
    public HH holder;
    public int color;

    public CheckBox mutilsel_cb;
    public TextView loadingmore_tv;
}
