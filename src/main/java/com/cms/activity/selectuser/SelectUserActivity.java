/*
 * Lets the user pick one or more people and returns them to the caller as a JSON list. Preselected
 * users arrive as JSON in the intent, fill the strip of chosen users and supply the ids handed to
 * the org-tree and search fragments. Those fragments report picks through onSelectUserListener,
 * which keeps selectUsers and the adapter in step. A drag-to-expand panel shows the chosen users,
 * resized by the touch listener and animated by openOrCloseSelectedUserPanel. Confirming finishes
 * with RESULT_OK, selectUsers as JSON and the caller's requestType echoed back.
 */
package com.cms.activity.selectuser;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.cms.activity.selectuser.adapter.DisplayUserAdapter;
import com.cms.activity.selectuser.fragment.FragmentSelectUserGroup;
import com.cms.activity.selectuser.fragment.FragmentSelectUserOrg;
import com.cms.activity.selectuser.fragment.FragmentSelectUserSearch;
import com.cms.activity.selectuser.fragment.OnSelectUserListener;
import com.cms.bean.selectuser.UserLevel;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.user.GraduallyUsersEntity;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectUserActivity extends BaseFragmentActivity implements View.OnClickListener {
    Context context = SelectUserActivity.this;
    Button btn_ok;
    GridView hlv_selectedusers;
    DisplayUserAdapter userAdapter;
    FragmentSelectUserOrg fragmentSelectUserOrg;
    FragmentSelectUserSearch fragmentSelectUserSearch;
    FragmentSelectUserGroup fragmentSelectUserGroup;
    /**
     * Handed unchanged to both fragments; nothing in this class adds to it.
     */
    List<Integer> exceptUsers = new ArrayList<Integer>();
    /**
     * Ids of preselected users, filled in initView before the fragments are built so they receive
     * these ids.
     */
    List<Integer> selectedUsers = new ArrayList<Integer>();
    public static final String EXTRA_IN_USER_LEVEL = "userLevel";//选择游标
    public static final String EXTRA_IN_ALLOW_MULTIPLE_SELECTED = "isMultipleSelected";//是否多选true：多选  false:单选
    public static final String EXTRA_IN_ALLOW_SELECT_SELF = "isIncludeMyselfUserId";//是否包含自己true：包含自己  false:不包含自己

    public static final String EXTRA_IN_SELECTED_USERS_JSON = "selectedUsers";//已选中信息
    public static final String EXTRA_OUT_SELECTED_USERS_JSON = "selectUsers";//选择结果

    public static final String RESULT_PERSON_ARRAYLIST = "RESULT_PERSON_ARRAYLIST";

    public static final String EXTRA_IN_OUT_REQUEST_TYPE = "requestType";//标识,用来区分请求
    public static final String EXTRA_IN_USER_IDS = "userIds";//已选标识

    UserLevel userLevel;
    boolean isMultipleSelected = false;
    boolean isIncludeMyselfUserId = false;
    int departId = 0;
    String moduleType = "";
    int moduleId=0;
    int ischeckleapfrog=0;
    /**
     * Chosen users shown in the strip and returned by btn_ok; changed only through the listener
     * callbacks and the strip's item click.
     */
    List<GraduallyUsersEntity> selectUsers = new ArrayList<GraduallyUsersEntity>();
    TextView tv_title;
    ImageView iv_back, iv_search;
    /**
     * True while the chosen-user panel is expanded and the mask is visible.
     */
    private boolean isOpenSelectedUserPanel;
    private FrameLayout mask_fl;
    private ImageView arrow_up_iv;
    /**
     * Per-gesture totals of horizontal and vertical finger travel, plus the last touch point;
     * reset on ACTION_DOWN.
     */
    private float xDistance = 0f, yDistance = 0f, xLast = 0f, yLast = 0f;
    private ViewGroup selected_user_container;
    /**
     * Set when a move event changed the panel height during the current gesture, so ACTION_UP can
     * tell a drag from a tap.
     */
    private boolean isMove;
    int requestType;
    String userIds="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pans the window instead of resizing it when the keyboard opens.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        int userleveltype = this.getIntent().getIntExtra(EXTRA_IN_USER_LEVEL, 0);
        userLevel = new UserLevel(userleveltype, "");
        // Root department id saved in preferences, 0 when absent; it is passed to the fragments as
        // a string.
        departId = SharedPreferencesUtils.getInstance(context).getParam("rootid", 0);
        isMultipleSelected = this.getIntent().getBooleanExtra(EXTRA_IN_ALLOW_MULTIPLE_SELECTED, false);
        // Unlike the other flags, allowing the user to pick themself defaults to true when the
        // extra is missing.
        isIncludeMyselfUserId = this.getIntent().getBooleanExtra(EXTRA_IN_ALLOW_SELECT_SELF, true);
        String selectusers = this.getIntent().getStringExtra(EXTRA_IN_SELECTED_USERS_JSON);
        userIds = this.getIntent().getStringExtra(EXTRA_IN_USER_IDS);
        requestType = this.getIntent().getIntExtra(EXTRA_IN_OUT_REQUEST_TYPE, 0);
        // Only a non-empty JSON string replaces the list, so without the extra selection starts
        // empty.
        if (!TextUtils.isEmpty(selectusers)) {
            selectUsers.clear();
            selectUsers = JSON.parseArray(selectusers, GraduallyUsersEntity.class);
        }
        // The layout must be set before initView, whose findViewById calls would otherwise find no
        // views.
        setContentView(R.layout.activity_select_use);
        initView();
    }

    private void initView() {
        iv_back = (ImageView) this.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_title = (TextView) this.findViewById(R.id.tv_title);
        tv_title.setText("选择人员");
        iv_search = (ImageView) this.findViewById(R.id.iv_search);
        iv_search.setOnClickListener(this);

        hlv_selectedusers = (GridView) this.findViewById(R.id.hlv_selectedusers);
        userAdapter = new DisplayUserAdapter(context);
        hlv_selectedusers.setAdapter(userAdapter);
        // Removing a user from the strip rebuilds the adapter from selectUsers and tells the org
        // fragment to clear that user's selection too.
        userAdapter.setOnItemClickListener(item -> {
            selectUsers.remove(item);
            userAdapter.clear();
            userAdapter.addAll(selectUsers);
            userAdapter.notifyDataSetChanged();
            fragmentSelectUserOrg.setUnSelectUser(item);
        });

        btn_ok = (Button) this.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(this);
        //	******************************被选人列表View***********
        arrow_up_iv = findViewById(R.id.arrow_up_iv);
        mask_fl = findViewById(R.id.mask_fl);
        ViewGroup slide_rl = findViewById(R.id.open_selectedLayer_rl);
        selected_user_container = findViewById(R.id.selected_user_container);
        //得到屏幕实际高度
        double screenheight = Util.getWindowSize(this)[1];
        // 内容的最大高度
        final int maxHeight = (int) (0.63 * screenheight);
        ViewGroup.LayoutParams layoutParams = selected_user_container.getLayoutParams();
        // The collapsed height is the container's layout height at startup, before any drag
        // changes it.
        final int minHeight = layoutParams.height;
        mask_fl.setOnClickListener(v -> {// 收起被选人列表
            if (isOpenSelectedUserPanel) {
                isOpenSelectedUserPanel = false;
                mask_fl.setVisibility(View.GONE);
                arrow_up_iv.setImageResource(R.mipmap.arrow_drop_up);
                openOrCloseSelectedUserPanel(maxHeight, minHeight, 300);
            }
        });
        // Returns true only for move events; down and up return false after updating state.
        slide_rl.setOnTouchListener((view, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    float x = event.getX();
                    float y = event.getY();
                    // h is the vertical step since the last event: negative when the finger moves
                    // up (grow), positive when it moves down (shrink).
                    float h = y - yLast;
                    xDistance += Math.abs(x - xLast);
                    yDistance += Math.abs(y - yLast);
                    xLast = x;
                    yLast = y;
                    // Resizes only when the gesture has been mostly vertical and this step is over
                    // 5 px. The cast binds to Math.abs(h) alone, so a step of −12.7 px gives
                    // (int)12.7 × 0.5 = 6, and the height grows by 6 px.
                    if (yDistance > xDistance && h < 0 && Math.abs(h) - 5 > 0) { // 手指滑动时，不断改变内容的高度
                        if (layoutParams.height > maxHeight) {
                            layoutParams.height = maxHeight;
                        } else {
                            layoutParams.height += (int) Math.abs(h) * 0.5; // 0.5是个系数，使变化不太快
                        }
                        isMove = true;
                        selected_user_container.requestLayout();
                    } else if (yDistance > xDistance && h > 0 && Math.abs(h) - 5 > 0) { // 手指滑动时，不断改变内容的高度
                        if (layoutParams.height < minHeight) {
                            layoutParams.height = minHeight;
                        } else {
                            layoutParams.height -= (int) Math.abs(h) * 0.5; // 0.5是个系数，使变化不太快
                        }
                        isMove = true;
                        selected_user_container.requestLayout();

                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    // Expands when a closed panel has been dragged above 30% of the maximum (378
                    // px for a 1260 px maximum), and toggles on a plain tap; any other release
                    // collapses it.
                    if ((layoutParams.height > (maxHeight * 0.3) && !isOpenSelectedUserPanel) || !isMove) {//判断是否展开或收起
                        if (!isOpenSelectedUserPanel) {
                            isOpenSelectedUserPanel = true;
                            mask_fl.setVisibility(View.VISIBLE);
                            // Duration scales with the distance left: at 630 px of 1260 px the
                            // expansion takes 630 × 300 / 1260 = 150 ms.
                            float duration = layoutParams.height * 300f / maxHeight;
                            arrow_up_iv.setImageResource(R.mipmap.abc_arrow_drop_down_black);
                            openOrCloseSelectedUserPanel(layoutParams.height, maxHeight, (int) duration);
                        } else {
                            isOpenSelectedUserPanel = false;
                            mask_fl.setVisibility(View.GONE);
                            // Collapse time is minHeight × 300 / current height; with a 200 px
                            // minimum from 1260 px that is (int)47.6 = 47 ms.
                            float duration = minHeight * 300f / layoutParams.height;
                            arrow_up_iv.setImageResource(R.mipmap.arrow_drop_up);
                            openOrCloseSelectedUserPanel(layoutParams.height, minHeight, (int) duration);
                        }
                    } else {
                        isOpenSelectedUserPanel = false;
                        mask_fl.setVisibility(View.GONE);
                        float duration = minHeight * 300f / layoutParams.height;
                        arrow_up_iv.setImageResource(R.mipmap.arrow_drop_up);
                        openOrCloseSelectedUserPanel(layoutParams.height, minHeight, (int) duration);
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    xDistance = yDistance = 0f;
                    xLast = event.getX();
                    yLast = event.getY();
                    isMove = false;
                    break;
            }
            return false;
        });
        // Fills the strip and the id list from preselected users before the fragments are created,
        // so the fragments start with those ids.
        if (selectUsers != null && selectUsers.size() > 0) {//填充被选人信息view
            userAdapter.setList(selectUsers);
            for (int i = 0; i < selectUsers.size(); i++) {
                selectedUsers.add(selectUsers.get(i).UserId);
            }
        }
        fragmentSelectUserGroup = FragmentSelectUserGroup.newInstance();
        fragmentSelectUserOrg = FragmentSelectUserOrg.newInstance(userLevel, exceptUsers, selectedUsers, isMultipleSelected, isIncludeMyselfUserId, departId + "", moduleType, moduleId,ischeckleapfrog,userIds);
        fragmentSelectUserSearch = FragmentSelectUserSearch.newInstance(userLevel, exceptUsers, selectedUsers, isMultipleSelected, isIncludeMyselfUserId, departId + "", moduleType, moduleId,ischeckleapfrog,userIds);
        fragmentSelectUserSearch.setOnSelectUserListener(onSelectUserListener);
        fragmentSelectUserOrg.setOnSelectUserListener(onSelectUserListener);
        // Only the org fragment is shown at start. The search fragment is swapped in later by
        // changeFragment under its own tag.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container_fl, fragmentSelectUserOrg, "userOrgFragment");
        transaction.commit();
    }

    /**
     * Animates the container from the first argument to the second, whichever is larger, so
     * callers pass the start height as minHeight and the end height as maxHeight.
     */
    private void openOrCloseSelectedUserPanel(int minHeight, int maxHeight, int time) {
        ViewGroup.LayoutParams layoutParams = selected_user_container.getLayoutParams();
        ValueAnimator anim = ValueAnimator.ofFloat(minHeight, maxHeight);
        anim.setDuration(time);
        anim.addUpdateListener(animation -> {
            // rate is the animated value as a fraction of the larger endpoint.
            float rate = ((float) animation.getAnimatedValue()) / Math.max(Math.abs(maxHeight), Math.abs(minHeight));

            if (minHeight > maxHeight) {
                // This reduces to rate × minHeight, and since minHeight is the larger endpoint
                // here, the height equals the animated value: with 1260 → 200, a value of 630
                // gives rate 0.5 and height 630.
                layoutParams.height = (int) (minHeight - (minHeight - rate * minHeight));
            } else {
                // When growing, the animated value is used directly as the height.
                layoutParams.height = (int) ((float) animation.getAnimatedValue());
            }
            selected_user_container.requestLayout();
        });
        anim.setInterpolator(new DecelerateInterpolator());
        anim.start();
    }

    /**
     * Receives picks from the org and search fragments and mirrors each change into selectUsers
     * and the strip.
     */
    OnSelectUserListener onSelectUserListener = new OnSelectUserListener() {
        @Override
        public void onSingleSelectUser(GraduallyUsersEntity result) {
            // Single-select mode keeps at most one user: the list and the strip are replaced by
            // the new pick.
            selectUsers.clear();
            selectUsers.add(result);
            userAdapter.clear();
            userAdapter.add(result);
            userAdapter.notifyDataSetChanged();
        }

        @Override
        public void onMulSelectUser(GraduallyUsersEntity result) {
            // Appends without a duplicate check, so the fragments must not report the same user
            // twice.
            selectUsers.add(result);
            userAdapter.add(result);
            userAdapter.notifyDataSetChanged();
        }

        @Override
        public void onMulUnSelectUser(GraduallyUsersEntity result) {
            // remove relies on GraduallyUsersEntity equality to find the entry; the strip is
            // rebuilt from the list afterwards.
            selectUsers.remove(result);
            userAdapter.clear();
            userAdapter.addAll(selectUsers);
            userAdapter.notifyDataSetChanged();
        }
    };


    /**
     * An empty selection still returns RESULT_OK with an empty JSON array. requestType is sent
     * back so the caller can tell which request this answers.
     */
    private void btn_ok() {
        Intent data = new Intent();
        data.putExtra(EXTRA_OUT_SELECTED_USERS_JSON, JSON.toJSONString(selectUsers));
        data.putExtra(EXTRA_IN_OUT_REQUEST_TYPE, requestType);
        setResult(RESULT_OK, data);
        this.finish();

    }

    /**
     * Index 0 shows the org tree and 1 the search fragment; any other index does nothing. The
     * replace reuses the instances built in initView.
     */
    private void changeFragment(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (index == 0) {
            transaction.replace(R.id.container_fl, fragmentSelectUserOrg, "userOrgFragment");
            transaction.commit();
        } else if (index == 1) {
            transaction.replace(R.id.container_fl, fragmentSelectUserSearch, "selectUserSearch");
            transaction.commit();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                btn_ok();
                break;
            case R.id.iv_back:
                // Finishes without calling setResult, so the caller receives RESULT_CANCELED and
                // no data.
                SelectUserActivity.this.finish();
                break;
            case R.id.iv_search:
                changeFragment(1);
                break;
        }
    }
}
