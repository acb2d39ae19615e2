/*
 * Lists the students enrolled in a public class as a page of an AutoHeightViewPager, one row per
 * user with avatar and real name. Tapping a row opens that user's detail screen. getInstance
 * serializes the course model, page index and user list into the arguments and sets the pager
 * reference. onCreate parses them back. onCreateView registers the view under moduleid, fills
 * UserAdapter, and shows the no-result text when the list is empty. The click handler reads
 * userList by position, so userList and the adapter must hold the same entries in the same order.
 */
package com.cms.peixun.modules.publicclass.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cms.base.widget.NoScrollListView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BasePageTitleLazyFragment;
import com.cms.peixun.activity.User.UserDetailActivity;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.publicclass.PublicClassInfoModel;
import com.cms.peixun.bean.publicclass.PublicClassUsersEntity;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.widget.AutoHeightViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 学员列表
 */
public class ItemUsersFragment extends BasePageTitleLazyFragment {

    PublicClassInfoModel courseInfo;
    AutoHeightViewPager vp;
    int myid = 0;
    int moduleid = 0;
    View view;
    NoScrollListView listview;
    UserAdapter userAdapter;
    TextView tv_noreuslt;
    List<PublicClassUsersEntity> userList = new ArrayList<PublicClassUsersEntity>();

    /**
     * No-argument constructor for framework recreation, using the same title as getInstance.
     */
    public ItemUsersFragment() {
        super("ItemUsersFragment");
    }

    public ItemUsersFragment(String title) {
        super(title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        myid = SharedPreferencesUtils.getInstance(getActivity()).getParam( "LOGIN_USER_ID",  0);
        if (!TextUtils.isEmpty(bundle.getString("courseInfo"))) {
            courseInfo = JSON.parseObject(bundle.getString("courseInfo"), PublicClassInfoModel.class);
        }
        moduleid = bundle.getInt("moduleid");
        // The user list is rebuilt from its JSON array. The emptiness test in onCreateView also
        // treats a null result as empty.
        userList = JSON.parseArray(bundle.getString("userList"),PublicClassUsersEntity.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_publicclass_detail_users, container, false);
        // The pager registers this page's view under moduleid; vp is set through getInstance, or
        // taken from the container after the fragment is recreated.
        vp = AutoHeightViewPager.register(vp, container, view, moduleid);
        tv_noreuslt = view.findViewById(R.id.tv_noreuslt);
        listview = (NoScrollListView) view.findViewById(R.id.listview);
        userAdapter = new UserAdapter(getActivity());
        userAdapter.addAll(userList);
        // A null or empty list makes the no-result text visible, and any entry hides it. The list
        // view gets the adapter in both cases.
        if (userList == null || userList.size() == 0){
            tv_noreuslt.setVisibility(View.VISIBLE);
        }else {
            tv_noreuslt.setVisibility(View.GONE);
        }
        listview.setAdapter(userAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes userList directly. This matches the rows because the adapter
                // was filled from userList in the same order.
                PublicClassUsersEntity userModel = userList.get(position);
                Intent intent = new Intent();
                intent.setClass(getActivity(), UserDetailActivity.class);
                // The detail screen receives the user's id, real name and avatar path as extras
                // under these keys.
                intent.putExtra("userId", userModel.UserId);
                intent.putExtra("realName", userModel.RealName);
                intent.putExtra("avatar", userModel.Avatar);
                startActivity(intent);
            }
        });
        return view;
    }

    /**
     * A static nested class, so it holds no reference to the fragment. getView inflates a row and
     * attaches a fresh Holder as its tag, and fillView binds one entry's avatar and name to that
     * holder.
     */
    private static class UserAdapter extends BaseAdapter<PublicClassUsersEntity, UserAdapter.Holder>{

        /**
         * Read once in the constructor from Constants, then used as the prefix of every avatar
         * URL.
         */
        String http_base = "";
        public UserAdapter(Context context) {
            super(context);
            this.http_base = Constants.getHttpBase(context);
        }
        @Override
        protected View getView(int position) {
            View view = mInflater.inflate(R.layout.layout_publicclass_detail_users_item, null, false);
            Holder holder = new Holder();
            holder.iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
            holder.tv_username = (TextView) view.findViewById(R.id.tv_username);
            // The holder is stored as the view's tag so it can be found again when the row is
            // filled.
            view.setTag(holder);
            return view;
        }

        @Override
        protected void fillView(Holder holder, PublicClassUsersEntity bean, int position) {
            // The avatar URL is base plus path plus ".60.png", the same form as the teacher page.
            // Display options come from getAvatarOption, which is given the user's Sex value.
            ImageLoader.getInstance().displayImage(http_base + bean.Avatar + ".60.png", holder.iv_avatar, getAvatarOption(bean.Sex));
            holder.tv_username.setText(bean.RealName);
        }

        class Holder {
            ImageView iv_avatar;
            TextView tv_username;
        }
    }

    public static ItemUsersFragment getInstance(AutoHeightViewPager vp, PublicClassInfoModel courseInfo, int moduleid,List<PublicClassUsersEntity> userList) {
        ItemUsersFragment fragment = new ItemUsersFragment("ItemUsersFragment");
        Bundle bundle = new Bundle();
        bundle.putString("courseInfo", JSON.toJSONString(courseInfo));
        bundle.putInt("moduleid", moduleid);
        // Serialized as a JSON array so onCreate can rebuild it with parseArray.
        bundle.putString("userList",JSON.toJSONString(userList));
        // Set on the instance because the pager cannot be stored in the arguments.
        fragment.vp = vp;
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onLazyLoad() {

    }


}
