/*
 * Lists exchange search items as rows showing title, creator name, a shortened update time and a
 * coloured tip bar. getView builds a row and keeps its widgets in a Holder set as the view's tag;
 * fillView copies one item into those widgets.
 */
package com.cms.peixun.adapter.exchange;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.exchange.ExchangeSearchItem;

public class OrgMineExchangeListAdapter extends BaseAdapter<ExchangeSearchItem, OrgMineExchangeListAdapter.Holder> {

    public OrgMineExchangeListAdapter(Context mContext) {
        super(mContext);
    }

    class Holder {
        TextView tv_name;
        TextView tv_desc;
        TextView tv_time;
        View view_tip;
    }

    @Override
    protected View getView(int position) {
        Holder holder = new Holder();
        View view = mInflater.inflate(R.layout.org_mine_exchange_list_item, null);
        holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
        holder.tv_desc = (TextView) view.findViewById(R.id.tv_desc);
        holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
        holder.view_tip = view.findViewById(R.id.view_tip);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(Holder holder, ExchangeSearchItem item, int position) {
        holder.tv_name.setText(item.Title);
        holder.tv_desc.setText(item.CreateUserName);
        // A null or empty UpdateTime sets empty text rather than leaving whatever the TextView
        // held before.
        if (TextUtils.isEmpty(item.UpdateTime)) {
            holder.tv_time.setText("");
        }else {
            // Only the first 10 characters are kept, so a 19-character timestamp is cut to its
            // first 10; strings of 10 characters or fewer pass unchanged.
            holder.tv_time.setText(item.UpdateTime.length() > 10 ? item.UpdateTime.substring(0, 10) : item.UpdateTime);
        }
        // The tip colour alternates by position: rows 0, 2, 4 use the default tip drawable and
        // rows 1, 3, 5 use the green one.
        if (position % 2 == 0) {
            holder.view_tip.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.item_view_home_org_tip));
        } else {
            holder.view_tip.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.item_view_home_org_tip_green));
        }
    }
}
