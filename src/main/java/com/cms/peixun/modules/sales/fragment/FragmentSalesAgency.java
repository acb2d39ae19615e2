/*
 * Shows a sales agent's promoted training courses, meetings and public classes in one
 * pull-to-refresh list, loading them a page at a time from three server endpoints. salesType
 * decides which loader runs, which adapter the list shows and which detail screen an item tap
 * opens. getDatas dispatches to the loader for the current type. Each loader skips the request
 * once noMore is set, drops responses that arrive for a type no longer selected, clears its
 * adapter on page 1, appends the page and then advances page or sets noMore. Search, pull-down,
 * type switches and filter choices all reset page to 1 and noMore to false before loading again.
 */
package com.cms.peixun.modules.sales.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.ToWx;
import com.cms.common.widget.popup.ComplexPopup;
import com.cms.common.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.R;
import com.cms.peixun.activity.meeting.activity.MeetingDetailActivity;
import com.cms.peixun.bean.NamePair;
import com.cms.peixun.bean.sales.KeSaleCourseEntity;
import com.cms.peixun.bean.sales.SalesClubMeetingInviteSearchModel;
import com.cms.peixun.bean.sales.SalesPublicClassInviteSearchModel;
import com.cms.peixun.modules.publicclass.activity.PublicclassDetailActivity;
import com.cms.peixun.modules.sales.activity.ProjectListActivity;
import com.cms.peixun.modules.sales.activity.SalesSearchResultActivity;
import com.cms.peixun.modules.sales.adapter.SalesCourseAdapter;
import com.cms.peixun.modules.sales.adapter.SalesMeetingAdapter;
import com.cms.peixun.modules.sales.adapter.SalesPublicClassAdapter;
import com.cms.peixun.modules.training.activity.TrainingDetailNewActivity;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The fragment is its own click listener for the type selector, the bind button and the filter
 * icon, which initView registers with it; onClick routes those taps by view id.
 */
public class FragmentSalesAgency extends Fragment implements View.OnClickListener {
    //推介员，销售管理

    View view;
    /**
     * Passed to setDimView for every popup this screen opens.
     */
    LinearLayout rootview;
    RelativeLayout rl_sales_type;
    TextView tv_sales_type;
    EditText et_search;
    TextView tv_bindBottomTap;
    ImageView iv_search_adv;
    PullToRefreshListView pullToRefreshListView;
    SalesCourseAdapter salesCourseAdapter;     //培训
    SalesMeetingAdapter meetingAdapter;     //会议
    SalesPublicClassAdapter publicClassAdapter;     //公开课
    TextView tv_noreuslt;

    /**
     * Holds the popup most recently created; each popup's item listener dismisses it through this
     * field, so the field must point at that popup when an item is tapped.
     */
    ComplexPopup mComplexPopup;

    int salesType = 0;     //0--培训  1--会议  2--公开课
    int formatType = 0;     //0为全部
    /**
     * 1-based number of the next page to request; it only advances after a successful response
     * that still leaves rows on the server.
     */
    private int page = 1;
    /**
     * Page size sent to all three endpoints.
     */
    private int size = 10;
    /**
     * courseType and isLiving are training filters that searchAdv sets together; only
     * inviteCourses sends them.
     */
    private int courseType = 0;        //0为全部
    private boolean isLiving = false;

    /**
     * Becomes true once the rows loaded reach the server's total count; page, type and filter are
     * shared, so every reset must clear this as well.
     */
    private boolean noMore = false;

    /**
     * Each successful response replaces these lists with just the rows of that page.
     */
    List<KeSaleCourseEntity> courseList = new ArrayList<>();     //培训
    List<SalesClubMeetingInviteSearchModel> meetingList = new ArrayList<>();    //会议
    List<SalesPublicClassInviteSearchModel> publicclassList = new ArrayList<>();    //公开课

    /**
     * Used only to close the refresh indicator after a delay when a loader skips its request.
     */
    Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_sales_agency, container, false);
        initView();

        // The first load is training, which matches salesType 0 and the course adapter set up in
        // initView; page and noMore still hold their initial values.
        inviteCourses();

        return view;
    }

    private void initView() {
        rootview = view.findViewById(R.id.rootview);
        rl_sales_type = view.findViewById(R.id.rl_sales_type);
        rl_sales_type.setOnClickListener(this);
        tv_sales_type = view.findViewById(R.id.tv_sales_type);

        et_search = view.findViewById(R.id.et_search);

        tv_bindBottomTap = view.findViewById(R.id.tv_bindBottomTap);
        tv_bindBottomTap.setOnClickListener(this);

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a query; returning false for other
                // actions leaves them to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //隐藏键盘
                    View decorView = getActivity().getWindow().peekDecorView();
                    // peekDecorView returns null if the window has no decor view yet, so the
                    // keyboard is hidden only when there is one.
                    if (decorView != null) {
                        InputMethodManager mManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        mManager.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
                    }


                    // A new keyword starts over from page 1; the keyword itself is read from
                    // et_search when the request is built.
                    page = 1;
                    noMore = false;
                    getDatas();
                    return true;
                }
                return false;
            }
        });

        iv_search_adv = view.findViewById(R.id.iv_search_adv);
        iv_search_adv.setOnClickListener(this);

        pullToRefreshListView = view.findViewById(R.id.pullToRefreshListView);
        // BOTH enables both gestures: pull-down reloads from page 1, and pull-up requests whatever
        // page the last success left in page.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        // Only the training adapter exists at first; meetingAdapter and publicClassAdapter are
        // created when the user picks that type in selectSalesType.
        salesCourseAdapter = new SalesCourseAdapter(getActivity(), courseList);
        pullToRefreshListView.setAdapter(salesCourseAdapter);
        salesCourseAdapter.setOnMoreItemsClickListener(new SalesCourseAdapter.OnMoreItemsClickListener() {
            @Override
            public void onButtonClickListener(int posterid) {
                bindItemMoreTap(posterid);
            }
        });
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                noMore = false;
                getDatas();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Page is not changed here; if noMore is already set, the loader just closes the
                // indicator without a request.
                getDatas();
            }
        });
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each branch opens the detail screen for the current type and reads its id from
                // that type's adapter.
                if (salesType == 0) {    //培训
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), TrainingDetailNewActivity.class);
                    // The list position is reduced by one before the lookup: tapping the first
                    // data row arrives as position 1 and reads adapter item 0.
                    intent.putExtra("CourseId", salesCourseAdapter.getItem(position-1).CourseId);
                    startActivity(intent);
                } else if (salesType == 1) {     //会议
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), MeetingDetailActivity.class);
                    intent.putExtra("clubMeetingId", meetingAdapter.getItem(position-1).DataId);
                    // The adapter row index is passed along with the meeting id.
                    intent.putExtra("index", position-1);
                    intent.putExtra("isAssistant", false);
                    startActivity(intent);
                } else if (salesType == 2) {     //公开课
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), PublicclassDetailActivity.class);
                    intent.putExtra("publicclassid", publicClassAdapter.getItem(position-1).DataId);
                    startActivity(intent);
                }
            }
        });

        tv_noreuslt = view.findViewById(R.id.tv_noreuslt);
    }

    /**
     * 获取数据
     */
    private void getDatas() {
        // Dispatches on salesType; values other than 0, 1 or 2 load nothing.
        if (salesType == 0) {
            inviteCourses();
        } else if (salesType == 1) {
            inviteMeeting();
        } else if (salesType == 2) {
            inviteGKCourses();
        }
    }

    /**
     * 查看更多tap
     */
    private void bindItemMoreTap(int posterid) {
        // Item ids: 1 shares, 2 opens sales details, and 0 only dismisses the popup.
        final ArrayList<NamePair> list = new ArrayList<>();
        list.add(new NamePair("分享", 1));
        list.add(new NamePair("销售详情", 2));
        list.add(new NamePair("取消", 0));

        mComplexPopup = ComplexPopup.create(getActivity(), list, new ComplexPopup.OnItemClickListener() {
            @Override
            public void onItemClick(int itemId) {
                mComplexPopup.dismiss();

                if (itemId == 1) {    //分享
                    // The poster id is appended to the share path, e.g. posterid 42 gives
                    // "/pages/modules/training/share?posterId=42".
                    ToWx.getInstance(getActivity()).go("/pages/modules/training/share?posterId=" + posterid);
                } else if (itemId == 2) {    //销售详情
                    long dataid = 0;      //培训、会议或者公开课的id
                    String name = "";     //课程名称、会议标题或公开课名称
                    String typeName = "";     //培训、会议或者公开课对应的名称
                    if (salesType == 0) {
                        // Looks up the row with this poster id in the current type's adapter; if
                        // no row matches, dataid stays 0 and name stays empty.
                        for (int i = 0; i < salesCourseAdapter.getCount(); i++) {
                            if (salesCourseAdapter.getItem(i).PosterId == posterid) {
                                dataid = salesCourseAdapter.getItem(i).CourseId;
                                name = salesCourseAdapter.getItem(i).CourseName;
                                break;
                            }
                        }

                        typeName = "培训";
                    } else if (salesType == 1) {
                        // Meetings and public classes take their id from DataId, while training
                        // rows use CourseId.
                        for (int i = 0; i < meetingAdapter.getCount(); i++) {
                            if (meetingAdapter.getItem(i).PosterId == posterid) {
                                dataid = meetingAdapter.getItem(i).DataId;
                                name = meetingAdapter.getItem(i).Title;
                                break;
                            }
                        }

                        typeName = "会议";
                    } else if (salesType == 2) {
                        for (int i = 0; i < publicClassAdapter.getCount(); i++) {
                            if (publicClassAdapter.getItem(i).PosterId == posterid) {
                                dataid = publicClassAdapter.getItem(i).DataId;
                                name = publicClassAdapter.getItem(i).CourseName;
                                break;
                            }
                        }

                        typeName = "公开课";
                    }

                    Intent intent = new Intent();
                    intent.setClass(getActivity(), SalesSearchResultActivity.class);
                    intent.putExtra("isDetail", true);
                    intent.putExtra("dataid", dataid);
                    // The title joins the type name and the item name, e.g. salesType 1 with title
                    // "Annual Forum" gives "【会议】Annual Forum销售明细".
                    intent.putExtra("title", "【" + typeName + "】" + name + "销售明细");
                    intent.putExtra("role", "推介员");
                    intent.putExtra("isAgent", true);
                    startActivity(intent);
                }
            }
        }).setDimView(rootview).apply();

        // All popups on this screen open at the bottom of the fragment's root view.
        mComplexPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 推介线上培训列表
     */
    private void inviteCourses() {
        // With everything already loaded, no request is sent; the indicator is closed after 500
        // ms, and control returns before the onFinish callback that would normally close it.
        if (noMore) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshListView.onRefreshComplete();
                }
            }, 500);
            return;
        }

        // All parameters travel as strings, so isLiving is sent as "true" or "false".
        HashMap<String, String> params = new HashMap<>();
        params.put("size", "" + size);
        params.put("page", "" + page);
        params.put("keyword", et_search.getText().toString());
        params.put("courseType", "" + courseType);
        params.put("isLiving", "" + isLiving);
        // The callback runs after the fragment may have changed type, which is why onSuccess first
        // checks salesType.
        new NetManager(getActivity()).get("", "/api/sales/course/invite/list", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jsonObject;
                try {
                    // A response that arrives after the user has switched to another type is
                    // dropped, so it cannot change the shared page and noMore.
                    if (salesType != 0) {
                        return;
                    }
                    jsonObject = JSON.parseObject(response.body());
                    // getInteger returns an Integer; if "code" is missing, unboxing it throws, and
                    // the catch below only logs the error.
                    int code = jsonObject.getInteger("code");
                    if (code < 0) {
                        Toast.makeText(getActivity(), "培训列表加载失败!", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // On page 1 the old rows are cleared so a reload replaces the list instead of
                    // appending to it.
                    if (page == 1) {
                        salesCourseAdapter.clear();
                        salesCourseAdapter.notifyDataSetChanged();
                    }

                    int count = jsonObject.getInteger("count");
                    // The field gets only this page's rows, while addAll appends them to the rows
                    // the adapter already shows.
                    courseList = JSON.parseArray(jsonObject.getJSONArray("data").toJSONString(), KeSaleCourseEntity.class);
                    salesCourseAdapter.addAll(courseList);
                    salesCourseAdapter.notifyDataSetChanged();

                    // Compares rows shown with the server total. With count 25 and size 10: after
                    // page 1 the adapter has 10, so page becomes 2; after page 2 it has 20, so
                    // page becomes 3; after page 3 it has 25, so noMore is set.
                    if (salesCourseAdapter.getCount() >= count) {
                        noMore = true;
                    } else {
                        page++;
                    }

                    // The no-result text depends on the server total, not on the rows of this
                    // page.
                    if (count == 0) {
                        tv_noreuslt.setVisibility(View.VISIBLE);
                    } else {
                        tv_noreuslt.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();

                // onFinish runs after both success and failure, including the early returns in
                // onSuccess, so every request ends by closing the indicator.
                pullToRefreshListView.onRefreshComplete();
            }
        });
    }

    /**
     * 推介公开课列表
     */
    private void inviteGKCourses() {
        // Same skip-and-close rule as the training loader.
        if (noMore) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshListView.onRefreshComplete();
                }
            }, 500);
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("size", "" + size);
        params.put("page", "" + page);
        params.put("keyword", et_search.getText().toString());
        // Public classes send no filter beyond the keyword.
        new NetManager(getActivity()).get("", "/api/sales/publicclass/invite/list", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jsonObject;
                try {
                    // Drops a late response once the user has left the public class type.
                    if (salesType != 2) {
                        return;
                    }
                    jsonObject = JSON.parseObject(response.body());
                    int code = jsonObject.getInteger("code");
                    if (code < 0) {
                        Toast.makeText(getActivity(), "公开课列表加载失败!", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Reloading from page 1 replaces the public class rows.
                    if (page == 1) {
                        publicClassAdapter.clear();
                        publicClassAdapter.notifyDataSetChanged();
                    }

                    int count = jsonObject.getInteger("count");
                    publicclassList = JSON.parseArray(jsonObject.getJSONArray("data").toJSONString(), SalesPublicClassInviteSearchModel.class);
                    publicClassAdapter.addAll(publicclassList);
                    publicClassAdapter.notifyDataSetChanged();

                    // Same paging rule as training: stop at the server total, otherwise move to
                    // the next page.
                    if (publicClassAdapter.getCount() >= count) {
                        noMore = true;
                    } else {
                        page++;
                    }

                    if (count == 0) {
                        tv_noreuslt.setVisibility(View.VISIBLE);
                    } else {
                        tv_noreuslt.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();

                pullToRefreshListView.onRefreshComplete();
            }
        });
    }

    /**
     * 推介会议列表
     */
    private void inviteMeeting() {
        // Same skip-and-close rule as the other loaders.
        if (noMore) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshListView.onRefreshComplete();
                }
            }, 500);
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("size", "" + size);
        params.put("page", "" + page);
        params.put("keyword", et_search.getText().toString());
        // formatType comes from the meeting filter in searchAdv and is 0 when no filter has been
        // chosen.
        params.put("formatType", "" + formatType);
        new NetManager(getActivity()).get("", "/api/sales/meeting/invite/list", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jsonObject;

                // Parsing errors are caught below and shown as the failure toast.
                try {
                // Drops a late response once the user has left the meeting type.
                if (salesType != 1) {
                    return;
                }
                jsonObject = JSON.parseObject(response.body());
                int code = jsonObject.getInteger("code");
                if (code < 0) {
                    Toast.makeText(getActivity(), "会议列表加载失败!", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Reloading from page 1 replaces the meeting rows.
                if (page == 1) {
                    meetingAdapter.clear();
                    meetingAdapter.notifyDataSetChanged();
                }

                int count = jsonObject.getInteger("count");
                // As with courses, the field holds only this page while the adapter accumulates.
                meetingList = JSON.parseArray(jsonObject.getJSONArray("data").toJSONString(), SalesClubMeetingInviteSearchModel.class);
                meetingAdapter.addAll(meetingList);
                meetingAdapter.notifyDataSetChanged();

                // Same paging rule: stop at the server total, otherwise move to the next page.
                if (meetingAdapter.getCount() >= count) {
                    noMore = true;
                } else {
                    page++;
                }

                if (count == 0) {
                    tv_noreuslt.setVisibility(View.VISIBLE);
                } else {
                    tv_noreuslt.setVisibility(View.GONE);
                }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Unlike the other two loaders, a thrown error here also shows the failure
                    // toast.
                    Toast.makeText(getActivity(), "会议列表加载失败!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                pullToRefreshListView.onRefreshComplete();
            }
        });
    }

    /**
     * 切换销售类型
     */
    private void selectSalesType() {
        // Popup item ids run one higher than the salesType they select, and 0 is cancel.
        final ArrayList<NamePair> list = new ArrayList<>();
        list.add(new NamePair("培训", 1));
        list.add(new NamePair("会议", 2));
        list.add(new NamePair("公开课", 3));
        list.add(new NamePair("取消", 0));

        mComplexPopup = ComplexPopup.create(getActivity(), list, new ComplexPopup.OnItemClickListener() {
            @Override
            public void onItemClick(int itemId) {
                mComplexPopup.dismiss();

                if (itemId == 1) {
                    tv_sales_type.setText("培训");
                    // Each branch sets the label, the type, the filter icon, the reset of page and
                    // noMore, a new adapter and then the first load, in that order, so the loader
                    // reads page 1 and its response passes the type check.
                    salesType = 0;
                    iv_search_adv.setVisibility(View.VISIBLE);
                    page = 1;
                    noMore = false;
                    // A new adapter is built on every switch, over the type's list field, so its
                    // more-items listener has to be registered again.
                    salesCourseAdapter = new SalesCourseAdapter(getActivity(), courseList);
                    salesCourseAdapter.setOnMoreItemsClickListener(new SalesCourseAdapter.OnMoreItemsClickListener() {
                        @Override
                        public void onButtonClickListener(int posterid) {
                            bindItemMoreTap(posterid);
                        }
                    });
                    // The new adapter is set on the list before loading, so the page-1 clear and
                    // append reach the adapter that is on screen.
                    pullToRefreshListView.setAdapter(salesCourseAdapter);

                    inviteCourses();
                } else if (itemId == 2) {
                    tv_sales_type.setText("会议");
                    salesType = 1;
                    iv_search_adv.setVisibility(View.VISIBLE);
                    page = 1;
                    noMore = false;
                    meetingAdapter = new SalesMeetingAdapter(getActivity(), meetingList);
                    meetingAdapter.setOnMoreItemsClickListener(new SalesMeetingAdapter.OnMoreItemsClickListener() {
                        @Override
                        public void onButtonClickListener(int posterid) {
                            bindItemMoreTap(posterid);
                        }
                    });
                    pullToRefreshListView.setAdapter(meetingAdapter);

                    inviteMeeting();
                } else if (itemId == 3) {
                    tv_sales_type.setText("公开课");
                    salesType = 2;
                    // Public classes have no advanced filter; searchAdv has no branch for
                    // salesType 2, so the icon is hidden.
                    iv_search_adv.setVisibility(View.GONE);
                    page = 1;
                    noMore = false;
                    publicClassAdapter = new SalesPublicClassAdapter(getActivity(), publicclassList);
                    publicClassAdapter.setOnMoreItemsClickListener(new SalesPublicClassAdapter.OnMoreItemsClickListener() {
                        @Override
                        public void onButtonClickListener(int posterid) {
                            bindItemMoreTap(posterid);
                        }
                    });
                    pullToRefreshListView.setAdapter(publicClassAdapter);

                    inviteGKCourses();
                }
            }
        }).setDimView(rootview).apply();

        mComplexPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 高级搜索
     */
    private void searchAdv() {
        final ArrayList<NamePair> list = new ArrayList<>();
        // The filter popup depends on the current type; for training and meetings a choice resets
        // paging and reloads that type only.
        if (salesType == 0) {
            list.add(new NamePair("全部", 0));
            list.add(new NamePair("正在直播", 1));
            list.add(new NamePair("视频直播预告", 2));
            list.add(new NamePair("视频点播", 3));
            list.add(new NamePair("音频直播预告", 4));
            list.add(new NamePair("音频点播", 5));
            list.add(new NamePair("取消", -1));

            mComplexPopup = ComplexPopup.create(getActivity(), list, new ComplexPopup.OnItemClickListener() {
                @Override
                public void onItemClick(int itemId) {
                    mComplexPopup.dismiss();

                    if (itemId == -1) {
                        return;
                    }

                    // Item 1 means live now: courseType 0 with isLiving true. Every other item has
                    // isLiving false.
                    if (itemId == 1) {
                        courseType = 0;
                        isLiving = true;
                    } else {
                        // The course type is one less than the item id, e.g. item 3 gives 2 and
                        // item 5 gives 4; item 0 gives -1.
                        courseType = itemId - 1;
                        isLiving = false;
                    }

                    page = 1;
                    noMore = false;
                    inviteCourses();
                }
            }).setDimView(rootview).apply();

            mComplexPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        } else if (salesType == 1) {
            list.add(new NamePair("全部", 0));
            list.add(new NamePair("线上大会", 1));
            list.add(new NamePair("线上小会", 2));
            list.add(new NamePair("线下+线上（大会）", 3));
            list.add(new NamePair("线下+线上（小会）", 4));
            list.add(new NamePair("线下会议", 5));
            list.add(new NamePair("取消", -1));

            mComplexPopup = ComplexPopup.create(getActivity(), list, new ComplexPopup.OnItemClickListener() {
                @Override
                public void onItemClick(int itemId) {
                    mComplexPopup.dismiss();

                    if (itemId == -1) {
                        return;
                    }

                    // Item ids map to formatType as 1→1, 2→2, 3→4, 4→5 and 5→7; item 0 keeps the
                    // default 0.
                    formatType = 0;
                    if (itemId == 1) {
                        formatType = 1;
                    } else if (itemId == 2) {
                        formatType = 2;
                    } else if (itemId == 3) {
                        formatType = 4;
                    } else if (itemId == 4) {
                        formatType = 5;
                    } else if (itemId == 5) {
                        formatType = 7;
                    }

                    // A new filter reloads meetings from page 1.
                    page = 1;
                    noMore = false;
                    inviteMeeting();
                }
            }).setDimView(rootview).apply();

            mComplexPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 绑定项目
     */
    private void go2AgentProjectListActivity() {
        // Opens the project list screen with no extras.
        Intent intent = new Intent();
        intent.setClass(getActivity(), ProjectListActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Routes taps from the three views registered in initView; other ids are ignored.
        switch (v.getId()) {
            case R.id.rl_sales_type:
                selectSalesType();
                break;
            case R.id.tv_bindBottomTap:
                go2AgentProjectListActivity();
                break;
            case R.id.iv_search_adv:
                searchAdv();
                break;
        }
    }
}
