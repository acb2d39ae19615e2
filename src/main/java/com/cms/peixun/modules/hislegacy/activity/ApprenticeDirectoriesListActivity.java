/*
 * Shows the people returned by a teacher's apprentice list endpoint as an alphabetised contact
 * list with a letter side bar, and shows a banner counting pending applications. onCreate reads
 * the logged-in user id and the teacherId extra, and initView wires the views and the
 * pull-to-refresh listener. onResume fires both requests. The list request pages 20 at a time
 * through the shared page and noMore fields; each result becomes a SortModel with a sort letter
 * and token, is appended to mAllContactsList, and is sorted and pushed to the adapter. The pending
 * request only sets the banner, whose tap opens StudentApplyActivity.
 */
package com.cms.peixun.modules.hislegacy.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.NoScrollListView;
import com.cms.common.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.widget.pulltorefresh.PullToRefreshScrollView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.apprentice.Apprentice;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.fragment.addressbook.contacts.CharacterParser;
import com.cms.peixun.fragment.addressbook.contacts.PinyinComparator;
import com.cms.peixun.fragment.addressbook.contacts.SideBar;
import com.cms.peixun.fragment.addressbook.contacts.SortModel;
import com.cms.peixun.fragment.addressbook.contacts.SortToken;
import com.cms.peixun.modules.hislegacy.adapter.ApprenticeListAdapter;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 弟子列表页面
 * <p>
 * 基本上和全部学生一个结构
 *
 */
public class ApprenticeDirectoriesListActivity extends BaseFragmentActivity implements View.OnClickListener {
    Context context = this;
    TextView tv_noreuslt;
    /**
     * Backing list handed to the adapter's constructor; each page's entries are appended here,
     * then the list is re-sorted and passed to the adapter.
     */
    private List<SortModel> mAllContactsList = new ArrayList<SortModel>();
    NoScrollListView mListView;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    PullToRefreshScrollView pullToRefreshScrollView;
    ApprenticeListAdapter apprenticeListAdapter;
    EditText etSearch;
    private SideBar sideBar;
    private TextView dialog;
    /**
     * Next page to request; it starts at 1 and advances only after a successful page that did not
     * reach the server's total.
     */
    int page = 1;
    int pagesize = 20;
    /**
     * Once set, _getMyFridesList sends no request; only a pull-down clears it.
     */
    boolean noMore = false;
    /**
     * Matches a run of one or more characters in the CJK range 4E00 to 9FA5, so matches() is true
     * only for an all-Chinese name.
     */
    String chReg = "[\\u4E00-\\u9FA5]+";
    ImageView ivClearText;
    TextView tv_new_apprentice_num;
    RelativeLayout rl_new_apprentice;
    int teacherId = 0;
    int myid = 0;
    /**
     * Distinct sort letters in first-seen order, filled by getLetters.
     */
    List<String> letters = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hislegacy_apprentice_direcoties);
        myid = SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0);
        // With no teacherId extra, this falls back to the logged-in user's id, so the screen lists
        // that user's own entries.
        teacherId = getIntent().getIntExtra("teacherId", myid);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both requests run on every resume, so the banner count is refreshed after returning from
        // StudentApplyActivity; the list request does nothing if noMore is already set.
        _getMyFridesList();
        _getNewMyFridesList();
    }

    private void initView() {
        tv_noreuslt = (TextView) findViewById(R.id.tv_noreuslt);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        ivClearText = (ImageView) findViewById(R.id.ivClearText);
        etSearch = (EditText) findViewById(R.id.et_search);
        mListView = (NoScrollListView) findViewById(R.id.lv_contacts);
        tv_new_apprentice_num = (TextView) findViewById(R.id.tv_new_apprentice_num);
        tv_new_apprentice_num.setOnClickListener(this);
        rl_new_apprentice = (RelativeLayout) findViewById(R.id.rl_new_apprentice);
        apprenticeListAdapter = new ApprenticeListAdapter(context, mAllContactsList);
        mListView.setAdapter(apprenticeListAdapter);
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        Collections.sort(mAllContactsList, pinyinComparator);

        pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pullToRefreshScrollView);
        // BOTH enables pull-down (reload) and pull-up (next page).
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> pullToRefreshBase) {
                // Resetting to page 1 makes the next successful response clear the adapter before
                // refilling it.
                page = 1;
                noMore = false;
                _getMyFridesList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> pullToRefreshBase) {
                // Uses the page number the previous success already advanced, so no increment
                // happens here.
                _getMyFridesList();
            }
        });

    }

    private void _getMyFridesList() {
        // When everything is loaded, no request is sent, but the pull gesture still has to be
        // ended, here after half a second.
        if (noMore) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshScrollView.onRefreshComplete();
                }
            }, 500);
            return;
        }
        String url = "/api/ke/" + teacherId + "/apprentice/list?status=1&adminStatus=1";
        HashMap<String, String> param = new HashMap<>();
        param.put("status", "1");
        param.put("adminStatus", "1");
        // The keyword comes from the search box, page from the paging field and size is fixed at
        // 20.
        param.put("keyword", etSearch.getText().toString());
        param.put("page", "" + page);
        param.put("size", 20 + "");

        NetManager taskManager = new NetManager(context);

        taskManager.get("", url, param,
                new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {

                        try {
                            JSONObject jsonObject = JSON.parseObject(response.body());
                            // getInteger returns an Integer, so a missing count or code unboxes to
                            // a NullPointerException, which the catch below absorbs, leaving the
                            // list unchanged.
                            int count = jsonObject.getInteger("count");
                            int code = jsonObject.getInteger("code");
                            // A negative code drops the page without touching paging; onFinish
                            // still ends the refresh.
                            if (code < 0) {
                                return;
                            }
                            if (page == 1) {
                                apprenticeListAdapter.clear();
                                apprenticeListAdapter.notifyDataSetChanged();
                            }
                            List<Apprentice> list = JSON.parseArray(jsonObject.getJSONArray("data").toJSONString(), Apprentice.class);
                            for (int i = 0; i < list.size(); i++) {
                                SortModel sortModel = convert2Sort(list.get(i));
                                // The letter comes from the trimmed name's first character:
                                // "Zhang" gives "Z", a Chinese character gives its pinyin initial,
                                // anything else gives "#", and a null or blank name gives null,
                                // which getLetters ignores.
                                String sortKey = sortModel.sortLetters = getSortLetterBySortKey(sortModel.RealName);
                                // Below API 21 the simpler parseSortKey builds the token; newer
                                // versions split the name and use pinyin.
                                if (Build.VERSION.SDK_INT < 21) {
                                    sortModel.sortToken = parseSortKey(sortModel.RealName);
                                } else {

                                    sortModel.sortToken = parseSortKeyLollipop(sortModel.RealName);
                                }

                                getLetters(sortKey);

                                mAllContactsList.add(sortModel);
                            }

                            // Sorting after every page merges new entries into alphabetical order
                            // instead of leaving them in page order.
                            Collections.sort(mAllContactsList, pinyinComparator);
                            apprenticeListAdapter.addAll(mAllContactsList);
                            apprenticeListAdapter.notifyDataSetChanged();

                            // With count 45, an adapter count of 20 then 40 moves page to 2 and
                            // then 3; reaching 45 sets noMore instead.
                            if (apprenticeListAdapter.getCount() >= count) {
                                noMore = true;
                            } else {
                                page++;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // onFinish runs after the response is handled, success or not, so the
                        // refresh indicator is always stopped here.
                        super.onFinish();
                        pullToRefreshScrollView.onRefreshComplete();
                    }
                });
    }

    /**
     * An all-Chinese name is split into single characters; any other name is split before each
     * capital or at whitespace. For "Li Ming" that gives "Li", an empty piece and "Ming"; the
     * empty piece is skipped. The result is simpleSpell "LM", built from each piece's pinyin
     * initial, with the pinyin of each piece appended to wholeSpell.
     */
    public SortToken parseSortKeyLollipop(String sortKey) {
        SortToken token = new SortToken();
        if (sortKey != null && sortKey.length() > 0) {
            String[] strs = sortKey.split(sortKey.matches(chReg) ? "" : "(?=[A-Z])|\\s");
            for (int i = 0, len = strs.length; i < len; i++) {
                if (strs[i].length() > 0) {
                    token.simpleSpell += getSortLetter(String.valueOf(strs[i].charAt(0)));
                    token.wholeSpell += characterParser.getSelling(strs[i]);
                }
            }
        }
        return token;
    }

    /**
     * Spaces are removed and the name is split on runs of Chinese characters, so only the
     * non-Chinese pieces are kept. "Anna 王" gives simpleSpell "A" and wholeSpell "Anna", while an
     * all-Chinese name appends nothing.
     */
    public SortToken parseSortKey(String sortKey) {
        SortToken token = new SortToken();
        if (sortKey != null && sortKey.length() > 0) {
            String[] strs = sortKey.replace(" ", "").split(chReg);
            for (int i = 0, len = strs.length; i < len; i++) {
                if (strs[i].length() > 0) {
                    token.simpleSpell += strs[i].charAt(0);
                    token.wholeSpell += strs[i];
                }
            }
        }
        return token;
    }

    /**
     * Only the user name, sex, creation time and avatar are copied; the sort fields are filled in
     * by the caller.
     */
    private SortModel convert2Sort(Apprentice student) {
        SortModel sortModel = new SortModel();
        sortModel.RealName = student.UserName;
        sortModel.Sex = student.Sex;
        sortModel.CreateTime = student.CreateTime;
        sortModel.Avatar = student.Avatar;
        return sortModel;
    }

    /**
     * 查询新弟子申请
     */
    private void _getNewMyFridesList() {
        // Only the first page with an empty keyword is asked for, because only the total count
        // from the response is used.
        String url = "/api/ke/" + teacherId + "/apprentice/list?status=0";
        HashMap<String, String> param = new HashMap<>();
        param.put("status", "0");
        param.put("keyword", "");
        param.put("page", "1");
        param.put("size", 20 + "");

        NetManager taskManager = new NetManager(context);

        taskManager.get("", url, param,
                new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {

                        try {
                            JSONObject jsonObject = JSON.parseObject(response.body());
                            int count = jsonObject.getInteger("count");
                            // A count of 3 shows the banner as "新弟子申请(3)"; zero hides it, and a
                            // failed parse leaves the banner as it was.
                            if (count > 0) {
                                rl_new_apprentice.setVisibility(View.VISIBLE);
                                tv_new_apprentice_num.setText("新弟子申请(" + count + ")");
                            } else {
                                rl_new_apprentice.setVisibility(View.GONE);
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                });
    }

    /**
     * Null or empty keys are ignored, and each letter is stored at most once.
     */
    private void getLetters(String sortKey) {
        if (TextUtils.isEmpty(sortKey)) {
            return;
        }
        if (!isContainsLetter(sortKey))
            letters.add(sortKey);
    }

    /**
     * Linear scan with no early exit; the letter counts as present if any entry is equal to it.
     */
    private boolean isContainsLetter(String letter) {
        boolean contains = false;
        for (int i = 0; i < letters.size(); i++) {
            if (letters.get(i).equals(letter))
                contains = true;
        }
        return contains;
    }

    /**
     * Takes the first character of the pinyin and uppercases it. The result is returned if it is A
     * to Z and "#" otherwise, and a null input also gives "#".
     */
    private String getSortLetter(String str) {
        String letter = "#";
        if (str == null) {
            return letter;
        }
        String pinyin = characterParser.getSelling(str);
        String sortString = pinyin.substring(0, 1).toUpperCase(Locale.CHINESE);
        if (sortString.matches("[A-Z]")) {
            letter = sortString.toUpperCase(Locale.CHINESE);
        }
        return letter;
    }

    private String getSortLetterBySortKey(String sortKey) {
        if (sortKey == null) {
            return null;
        }

        if ("".equals(sortKey.trim())) {
            return null;
        }
        String letter = "#";
        // Only the first character of the trimmed name decides the section.
        String key = sortKey.trim().substring(0, 1).toUpperCase(Locale.CHINESE);
        if (key.matches("[A-Z]")) {
            letter = key.toUpperCase(Locale.CHINESE);
        } else if (key.matches("^[\u4E00-\u9FFF]+$")) { // 正则表达式判断是都是汉字
            letter = getSortLetter(key.toUpperCase(Locale.CHINESE));
        }
        return letter;
    }


    /**
     * Opens the application screen without passing teacherId or any other extra.
     */
    private void go2StudnetApplyActivity() {
        Intent intent = new Intent();
        intent.setClass(context, StudentApplyActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {

        // Only the banner's count text is registered with this listener, so it is the only case
        // handled.
        switch (view.getId()) {
            case R.id.tv_new_apprentice_num:
                go2StudnetApplyActivity();
                break;
        }
    }
}
