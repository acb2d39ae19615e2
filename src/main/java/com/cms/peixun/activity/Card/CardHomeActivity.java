/*
 * Shows a three-row menu for the card feature and opens the matching screen when a row is tapped.
 * Each row is a JSONObject holding an icon resource id and a label. The click handler switches on
 * that icon id to pick the target, so the icon is also the row's key. The "my card" row opens
 * CardDetailActivity with the signed-in user's id.
 */
package com.cms.peixun.activity.Card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.adapter.BaseAdapter2;
import com.cms.peixun.bean.json.User;

public class CardHomeActivity extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_card_home);

        final CardItemAdapter adapter = new CardItemAdapter(this);
        // The order of adds sets the list positions; each icon must be distinct and match a case
        // in the click switch.
        adapter.addNewItem(R.mipmap.business_icon_wodemingpian, "我的名片");
        adapter.addNewItem(R.mipmap.business_icon_shoudao, "名片夹");
        adapter.addNewItem(R.mipmap.business_icon_mingpianchi, "名片池");

        ListView listView = (ListView) findViewById(R.id.lv_card_home_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            JSONObject json = adapter.getItem(position);
            Intent intent = new Intent();
            // The item is read back by position and routed by its stored icon id; the label text
            // plays no part in the choice.
            switch (json.getIntValue("icon")) {
                case R.mipmap.business_icon_wodemingpian:
                    intent.setClass(this, CardDetailActivity.class);
                    // Passing the signed-in user's id makes CardDetailActivity treat this as the
                    // owner's card and show the edit action.
                    intent.putExtra(CardDetailActivity.EXTRA_IN_USER_ID, User.userid(this));
                    intent.putExtra(CardDetailActivity.EXTRA_IN_REAL_NAME, "我的名片");
                    break;
                case R.mipmap.business_icon_shoudao:
                    intent.setClass(this, MyCardListActivity.class);
                    break;
                case R.mipmap.business_icon_mingpianchi:
                    intent.setClass(this, CardPoolActivity.class);
                    break;
                default:
                    // An icon with no case returns without starting anything, so the empty intent
                    // is never launched.
                    return;
            }
            startActivity(intent);
        });

    }


    /**
     * getView inflates a row and attaches a Holder to it as the tag, and fillView binds an item
     * through that holder.
     */
    private static class CardItemAdapter extends BaseAdapter2<JSONObject, CardItemAdapter.Holder> {

        public CardItemAdapter(Context context) {
            super(context);
        }

        /**
         * Wraps an icon resource id and a label in a JSONObject so the row renderer and the click
         * handler read the same keys.
         */
        public void addNewItem(int icon, String name) {
            JSONObject object = new JSONObject();
            object.put("icon", icon);
            object.put("name", name);
            add(object);
        }

        @Override
        protected View getView(int position) {
            // The row is inflated with no parent, so each call builds a fresh view with a new
            // Holder.
            View view = mInflater.inflate(R.layout.activity_card_home_item, null);
            view.setTag(new Holder(view));
            return view;
        }

        @Override
        protected void fillView(Holder holder, JSONObject item, int position) {
            holder.fillView(item);
        }

        public static class Holder {
            private final ImageView iv_icon;
            private final TextView tv_name;

            public Holder(View view) {
                iv_icon = (ImageView) view.findViewById(R.id.iv_card_item_icon);
                tv_name = (TextView) view.findViewById(R.id.tv_card_item_name);
            }

            public void fillView(JSONObject item) {
                // The icon is read as an int resource id; a missing key reads as 0.
                iv_icon.setImageResource(item.getIntValue("icon"));
                tv_name.setText(item.getString("name"));
            }
        }
    }
}
