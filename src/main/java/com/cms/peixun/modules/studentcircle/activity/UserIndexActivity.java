/*
 * Shows the users who joined one exchange in a grid and opens a search screen scoped to them. The
 * exchange id comes from the launching intent. A single GET request returns the first page of up
 * to 100 users. The response callback fills the grid adapter and builds a comma-joined string of
 * those users' ids in `exchangeUserIds`. That string is the only state shared with the click
 * handler, which forwards it with the exchange id, so a tap before the response arrives sends an
 * empty string.
 */
package com.cms.peixun.modules.studentcircle.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.base.widget.NoScrollGridView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.utils.LogUtil;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public class UserIndexActivity extends BaseFragmentActivity implements
        View.OnClickListener {

    RelativeLayout rl_search;

    NoScrollGridView gv_users;

    MyAdapter adapter;

    /**
     * The activity itself, used as the context for the adapter, the network manager and the search
     * intent.
     */
    Context context = this;


    /**
     * Stays 0 when the launching intent carries no "exchangeId" extra.
     */
    long exchangeId = 0;
    /**
     * Comma-separated user ids such as "3,7,12", with no leading or trailing comma once the
     * response is parsed.
     */
    String exchangeUserIds = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sameclass_studentcircle_userindex);
        exchangeId = getIntent().getLongExtra("exchangeId", 0);

        // initView must run first because the response callback writes into the adapter it
        // creates.
        initView();
        loadUserList();
    }

    private void initView() {
        rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        rl_search.setOnClickListener(this);

        adapter = new MyAdapter(context);
        gv_users = (NoScrollGridView) findViewById(R.id.gv_users);
        gv_users.setAdapter(adapter);
    }

    private void loadUserList() {
        // Cleared before each request so a failed or non-positive response leaves no ids from an
        // earlier load.
        exchangeUserIds = "";
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", exchangeId + "");
        // Requests only page 1 with size 100, so at most the first 100 joined users are listed.
        params.put("page", 1 + "");
        params.put("size", 100 + "");

        NetManager netManager = new NetManager(context);

        String url = "/exchange/GetExchangeUser";

        String interfaceName = "";

        netManager.get(interfaceName, url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> paramResponse) {
                try {
                    JSONObject json = JSON.parseObject(paramResponse.body());
                    int result = json.getInteger("Result");
                    // Only a positive "Result" is treated as success; any other value leaves the
                    // grid and the id string unchanged.
                    if (result > 0) {
                        JSONArray joinUsers = json.getJSONArray("JoinUser");
                        StringBuffer sb = new StringBuffer();
                        for(Object obj:joinUsers){
                            // Each JSON object is handed to the adapter as is; MyAdapter later
                            // reads its "Avatar" and "UserName" keys.
                            adapter.add((JSONObject) obj);
                            int userId = ((JSONObject) obj).getInteger("UserId");
                            // Each id is prefixed with a comma: ids 3 and 7 build ",3,7", which
                            // the strip below turns into "3,7".
                            sb.append(",");
                            sb.append(userId);
                        }
                        // Notified once after the loop, so the grid redraws after all users are
                        // added.
                        adapter.notifyDataSetChanged();
                        exchangeUserIds = sb.toString();
                        // strip the leading comma
                        if (exchangeUserIds.startsWith(",")) {
                            exchangeUserIds = exchangeUserIds.substring(1);
                        }
                        LogUtil.e("",exchangeUserIds);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // rl_search is the only view this listener is registered on.
        if (id == R.id.rl_search) {
            Intent intent = new Intent();
            intent.setClass(context, SearchDetailActivity.class);
            intent.putExtra("exchangeId", exchangeId);
            intent.putExtra("exchangeUserIds", exchangeUserIds);
            startActivity(intent);
        }
    }

    /**
     * Grid adapter whose items are the raw "JoinUser" JSON objects from the response.
     */
    private static class MyAdapter extends BaseAdapter<JSONObject, MyAdapter.Holder> {

        String httpBase = "";

        public MyAdapter(Context context) {
            super(context);
            // Base URL resolved once per adapter and prefixed to every avatar path.
            httpBase = Constants.getHttpBase(mContext);
        }

        @Override
        protected View getView(int position) {
            // Inflates a new row for each call and stores its Holder as the tag.
            View convertView = mInflater
                    .inflate(
                            R.layout.activity_sameclass_studentcircle_userindex_item,
                            null);

            Holder holder = new Holder(convertView);

            convertView.setTag(holder);
            return convertView;
        }

        @Override
        protected void fillView(Holder holder, JSONObject info, int position) {

            // Avatar URL is base + "Avatar" + ".60.png"; for example, an Avatar "/a/5" becomes
            // httpBase + "/a/5.60.png".
            ImageLoader.getInstance().displayImage(
                    httpBase + info.getString("Avatar") + ".60.png",
                    holder.iv_avatar, options);
            holder.tv_name.setText(info.getString("UserName"));
        }


        class Holder {

            ImageView iv_avatar;
            TextView tv_name;

            public Holder(View view) {
                iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
                tv_name = (TextView) view.findViewById(R.id.tv_name);
            }
        }

    }
}
