/*
 * Shows the user's friends as an alphabetically sectioned list with a letter side bar and a
 * keyword search box. onCreateView inflates the layout, init builds the handler, views and
 * listeners, and then _getMyFridesList fetches a page of friends using the current search text.
 * For each returned SortModel, a sort letter and a SortToken are derived from RealName, the model
 * is appended to mAllContactsList, and the list is sorted with PinyinComparator and given to the
 * adapter. The keyboard search action clears the adapter, resets page to 1 and fetches again. Row
 * taps open UserDetailActivity, and the new-friend row opens NewFriendsActivity.
 */
package com.cms.peixun.fragment.addressbook;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.R;
import com.cms.peixun.activity.BasePageTitleLazyFragment;
import com.cms.peixun.activity.NewFriendsActivity;
import com.cms.peixun.activity.User.UserDetailActivity;
import com.cms.peixun.fragment.addressbook.contacts.CharacterParser;
import com.cms.peixun.fragment.addressbook.contacts.ContactsSortAdapter;
import com.cms.peixun.fragment.addressbook.contacts.PinyinComparator;
import com.cms.peixun.fragment.addressbook.contacts.SideBar;
import com.cms.peixun.fragment.addressbook.contacts.SortModel;
import com.cms.peixun.fragment.addressbook.contacts.SortToken;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 通讯录
 * 我的联系人列表
 */
public class FragmentAddressbookKnow extends BasePageTitleLazyFragment implements View.OnClickListener {
    /**
     * Root view from onCreateView; initView finds every child view through it, so inflation must
     * happen before init.
     */
    View view;
    /**
     * Set only through newInstance.
     */
    int rootId = 0;
    /**
     * Created in init on the UI thread; it receives message 1001 to hide the letter bubble.
     */
    MyHandler handler;

    private CharacterParser characterParser;
    /**
     * Each parsed model is appended here, and this same list is passed to the adapter's
     * constructor and to addAll.
     */
    private List<SortModel> mAllContactsList;//字段的data
    /**
     * Letter bubble handed to the SideBar and shown or hidden by the load-time side bar listener
     * and MyHandler.
     */
    private TextView dialog;
    private SideBar sideBar;
    private PinyinComparator pinyinComparator;//排序

    RelativeLayout rl_bindNewFriendTap;
    ImageView ivClearText;
    EditText etSearch;
    ListView mListView;
    TextView tv_noreuslt;
    /**
     * Page sent with each request; a keyboard search resets it to 1, and it advances only when the
     * server count exceeds the rows covered so far.
     */
    int page = 1;
    int pagesize = 20;
    View view_fridesApplyCount;
    private ContactsSortAdapter adapter;
    /**
     * Read only once in initView, so setFridesApplyCount must be called before onCreateView for
     * the badge to show.
     */
    int fridesApplyCount = 0;

    public FragmentAddressbookKnow(String str) {
        super(str);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_contacts, container, false);
        init();
        // The first fetch runs with an empty keyword at page 1.
        _getMyFridesList();

        return view;
    }

    public static FragmentAddressbookKnow newInstance(int rootId) {
        FragmentAddressbookKnow contacts = new FragmentAddressbookKnow("");
        contacts.rootId = rootId;
        return contacts;
    }

    private void init() {
        handler = new MyHandler(this);

        // initView must run before initListener, because the listeners are attached to views that
        // initView looks up.
        initView();
        initListener();
    }

    /**
     * 初始化监听
     */
    private void initListener() {
        ivClearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text does not fetch again; the list changes only on the next search
                // action.
                etSearch.setText("");
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action triggers a fetch; any other action returns
                // false so default handling continues.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    //隐藏软键盘
                    View view = getActivity().getWindow().peekDecorView();
                    if(view != null){
                        InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(view.getWindowToken(),0);
                    }
                    if("".equals(etSearch.getText().toString()))
                        ivClearText.setVisibility(View.INVISIBLE);
                    else ivClearText.setVisibility(View.VISIBLE);

                    // Empties the shown rows and restarts paging at 1 so the new keyword is
                    // queried from its first page.
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                    page = 1;
                    _getMyFridesList();
                    return true;
                }
                return false;
            }
        });
        // This first listener only scrolls; a successful load replaces it with one that also shows
        // the bubble.
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                scrollToLetter(s);

            }
        });
    }

    /**
     * Asks the adapter for the first position of the section keyed by the letter's first char; -1
     * means no contact has that letter, so the list is not moved.
     */
    private void scrollToLetter(String letter) {
        //该字母首次出现的位置
        int position = adapter.getPositionForSection(letter.charAt(0));
        if (position != -1) {
            mListView.setSelection(position);
        }
    }

    private void initView() {
        tv_noreuslt = (TextView) view.findViewById(R.id.tv_noreuslt);
        sideBar = (SideBar) view.findViewById(R.id.sidrbar);
        dialog = (TextView) view.findViewById(R.id.dialog);
        sideBar.setTextView(dialog);

        ivClearText = (ImageView) view.findViewById(R.id.ivClearText);
        etSearch = (EditText) view.findViewById(R.id.et_search);
        mListView = (ListView) view.findViewById(R.id.lv_contacts);
        rl_bindNewFriendTap = (RelativeLayout) view.findViewById(R.id.rl_bindNewFriendTap);
        rl_bindNewFriendTap.setOnClickListener(this);

        view_fridesApplyCount = view.findViewById(R.id.view_fridesApplyCount);

        characterParser = CharacterParser.getInstance();

        mAllContactsList = new ArrayList<SortModel>();

        pinyinComparator = new PinyinComparator();

        Collections.sort(mAllContactsList, pinyinComparator);
        adapter = new ContactsSortAdapter(getActivity(), mAllContactsList);
        // Passes userId, realName and avatar of the tapped model as extras to UserDetailActivity.
        adapter.setOnItemClickListener(new ContactsSortAdapter.OnItemClickListener() {
            @Override
            public void onClickListener(SortModel sortModel) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), UserDetailActivity.class);
                intent.putExtra("userId", sortModel.UserId);
                intent.putExtra("realName", sortModel.RealName);
                intent.putExtra("avatar", sortModel.Avatar);
                startActivity(intent);
            }
        });
        mListView.setAdapter(adapter);

        // The new-request badge is decided once, from the value stored before the views were
        // built.
        if(fridesApplyCount > 0) view_fridesApplyCount.setVisibility(View.VISIBLE);
        else view_fridesApplyCount.setVisibility(View.GONE);
    }

    /**
     * Only stores the count; it does not change the badge once initView has run.
     */
    public void setFridesApplyCount(int fridesApplyCount) {
        this.fridesApplyCount = fridesApplyCount;
    }

    /**
     * Holds the models parsed from the most recent response.
     */
    List<SortModel> friends = new ArrayList<SortModel>();
    /**
     * Distinct sort letters collected by getLetters while loading.
     */
    List<String> letters = new ArrayList<String>();

    /**
     * 获取我的所有好友列表
     */
    private void _getMyFridesList() {
        // Keyword comes from the search box; address, isFriend and isDoctor are always sent empty.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("keyword", etSearch.getText().toString());
        params.put("page", page + "");
        params.put("size", pagesize+"");
        params.put("address", "");
        params.put("isFriend", "");
        params.put("isDoctor", "");
        NetManager uploadManager = new NetManager(getActivity());
        uploadManager.get("", "/api/electricity/frides/my/list", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try  {
                    JSONObject json = JSON.parseObject(response.body());
                    // getInteger returns an Integer, so a missing count fails on unboxing and
                    // falls into the catch, which shows the no-result view.
                    int count = json.getInteger("count");
                    // A negative count shows the no-result view and leaves the list unchanged.
                    if(count < 0) {
                        tv_noreuslt.setVisibility(View.VISIBLE);
                        return;
                    }
                    friends = JSON.parseArray(json.getJSONArray("data").toJSONString(), SortModel.class);
                    for (int i = 0; i < friends.size(); i++) {
                        SortModel model = friends.get(i);
                        // Null or blank names give a null letter, which getLetters ignores.
                        String pinyin = getSortLetterBySortKey(model.RealName);
                        // Below API 21, parseSortKey keeps only non-Chinese pieces; from 21 on,
                        // parseSortKeyLollipop converts pieces through CharacterParser.
                        if (Build.VERSION.SDK_INT < 21)
                            model.sortToken = parseSortKey(model.RealName);
                        else
                            model.sortToken = parseSortKeyLollipop(model.RealName);
                        model.sortLetters = pinyin;

                        getLetters(pinyin);
                        mAllContactsList.add(model);
                    }
                    // Example: count 45, page 1, size 20 gives 45 > 20, so page becomes 2; at page
                    // 3, 45 > 60 is false and page stays.
                    if(count > page * pagesize) page++;
                    // Sorting before handing rows to the adapter keeps each letter's rows
                    // together, which scrollToLetter relies on.
                    Collections.sort(mAllContactsList, pinyinComparator);

                    // This replaces the listener set in initListener. After a load, touching a
                    // letter jumps to its section, shows it in the bubble and message 1001 hides it
                    // 2000 ms later.
                    sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
                        @Override
                        public void onTouchingLetterChanged(String letterStr) {
                            scrollToLetter(letterStr);
                            dialog.setText(letterStr);
                            dialog.setVisibility(View.VISIBLE);
                            handler.sendEmptyMessageDelayed(1001, 2000);
                        }
                    });
                    adapter.addAll(mAllContactsList);
                    adapter.notifyDataSetChanged();
                    // The no-result view tracks whether the adapter holds any row after the load.
                    if(adapter.getCount() > 0) tv_noreuslt.setVisibility(View.GONE);
                    else tv_noreuslt.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                    tv_noreuslt.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void bindNewFriendTap() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), NewFriendsActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // Only the new-friend row registers this fragment as its click listener.
        switch (view.getId()) {
            case R.id.rl_bindNewFriendTap:
                bindNewFriendTap();
                break;
        }
    }

    /**
     * Adds each letter once and skips null or empty ones; for example, "A", "B", "A" leaves [A,
     * B].
     */
    private void getLetters(String letter) {
        if (TextUtils.isEmpty(letter)) {
            return;
        }
        boolean isContains = isContainsLetter(letter);
        if (!isContains) {
            letters.add(letter);
        }
    }

    /**
     * Scans the whole list with no early exit; it holds at most 27 entries (A–Z and "#").
     */
    private boolean isContainsLetter(String word) {
        boolean isContains = false;
        for (int i = 0; i < letters.size(); i++) {
            if (letters.get(i).equals(word)) {
                isContains = true;
            }
        }
        return isContains;
    }

    /**
     * A null input gives "#"; otherwise it takes the first char of CharacterParser.getSelling
     * upper-cased, and anything outside A–Z becomes "#".
     */
    private String getSortLetter(String pinyin) {
        if(pinyin == null) return "#";
        String pinyinStr = characterParser.getSelling(pinyin).substring(0, 1).toUpperCase(Locale.CHINESE);
        if (pinyinStr.matches("[A-Z]")) {
            pinyinStr = pinyinStr.toUpperCase(Locale.CHINESE);
        } else {
            pinyinStr = "#";
        }
        return pinyinStr;
    }


    /**
     * getSortLetterBySortKey
     * 获取汉字串拼音首字母，英文字符不变
     *
     * @param sortKey 汉字串
     * @return 汉语拼音首字母
     */
    private String getSortLetterBySortKey(String sortKey) {
        /**
         * 判断是否是字母
         */

        if (sortKey == null || "".equals(sortKey.trim()))
            return null;
        // Uses the first char after trim: " bob" gives "B", a leading Chinese character goes
        // through getSortLetter, and "3D" gives "#".
        String firstChar = sortKey.trim().substring(0, 1).toUpperCase(Locale.CHINESE);
        if (firstChar.matches("[A-Z]")) {
            firstChar = firstChar.toUpperCase(Locale.CHINESE);
        } else if (firstChar.matches("^[\u4e00-\u9fff]+$")) {
            firstChar = getSortLetter(firstChar.toUpperCase(Locale.CHINESE));
        } else {
            firstChar = "#";
        }

        return firstChar;
    }

    /**
     * 搜索
     */
    private List<SortModel> search(String str) {
        // Input starting with a digit, "+" or "/" has hyphens and whitespace removed (e.g. "+86
        // 1-2" becomes "+8612") and is matched as a substring of RealName. Other input is matched
        // case-insensitively against RealName, simpleSpell and wholeSpell. That branch reads
        // sortToken, so the models must already have been loaded. Duplicate models are skipped.
        List<SortModel> contactsSearchList = new ArrayList<SortModel>();
        if (str.matches("^([0-9]|[/+]).*")) {
            str = str.replaceAll("\\-|\\s", "");            //去掉空格和-
            for (SortModel contacts : mAllContactsList) {
                if (contacts.RealName == null)
                    continue;
                String sortkey = contacts.RealName;
                if(contacts.RealName == null)
                    continue;
                String allpinyin = contacts.RealName;
                if(contacts.RealName == null)
                    continue;
                String simplepinyin = contacts.RealName;
                if ((sortkey != null && sortkey.contains(str)) ||
                        (allpinyin != null && allpinyin.contains(str)) ||
                        (simplepinyin != null && simplepinyin.contains(str))) {
                    if (!contactsSearchList.contains(contacts)) {
                        contactsSearchList.add(contacts);
                    }
                }
            }
        } else {
            for (SortModel contacts : mAllContactsList) {
                if (contacts.RealName == null)
                    continue;
                String name = contacts.RealName;
                if ((name != null && name.toLowerCase(Locale.CHINESE).contains(str.toLowerCase(Locale.CHINESE))) ||
                        (contacts.sortToken.simpleSpell != null && contacts.sortToken.simpleSpell.toLowerCase(Locale.CHINESE).contains(str.toLowerCase(Locale.CHINESE))) ||
                        (contacts.sortToken.wholeSpell != null && contacts.sortToken.wholeSpell.toLowerCase(Locale.CHINESE).contains(str.toLowerCase(Locale.CHINESE)))) {
                    if (!contactsSearchList.contains(contacts)) {
                        contactsSearchList.add(contacts);
                    }
                }
            }
        }
        return contactsSearchList;
    }

    String chReg = "[\\u4E00-\\u9FA5]+";

    /**
     * 解析sortToken
     */
    public SortToken parseSortKey(String sortKey) {
        // Removes spaces and splits on Chinese runs, so only the non-Chinese pieces remain. Each
        // piece appends its first char to simpleSpell and the whole piece to wholeSpell; for
        // "Tom李Lee", the pieces "Tom" and "Lee" append "T" and "L".
        SortToken token = new SortToken();
        if (sortKey != null && sortKey.length() > 0) {
            // 去掉空格
            sortKey = sortKey.replace(" ", "");
            // 分割中文和英文
            String[] strArray = sortKey.split(chReg);
            for (String aStrArray : strArray) {
                if (aStrArray.length() > 0) {
                    token.simpleSpell += aStrArray.charAt(0);
                    token.wholeSpell += aStrArray;
                }
            }
        }
        return token;
    }


    /**
     * 汉字转换为汉语拼音
     */
    public SortToken parseSortKeyLollipop(String chStr) {
        SortToken token = new SortToken();
        if (chStr != null && chStr.length() > 0) {
            // An all-Chinese string is split on the empty pattern, giving one piece per character.
            // Any other string splits before each uppercase letter or at whitespace; "JohnSmith"
            // becomes "John" and "Smith".
            String pattern = (chStr.matches(chReg)) ? "" : "(?=[A-Z])|\\s";  //字母前分隔
            String[] array = chStr.split(pattern);
            for (String str : array) {
                if (str.length() > 0) {
                    // Each piece appends the sort letter of its first char to simpleSpell and its
                    // CharacterParser spelling to wholeSpell.
                    token.simpleSpell += getSortLetter(String.valueOf(str.charAt(0)));
                    token.wholeSpell += characterParser.getSelling(str);
                }
            }
        }
        return token;
    }

    /**
     * Left empty because loading already happens in onCreateView.
     */
    @Override
    public void onLazyLoad() {

    }


    /**
     * 延时隐藏字母提示框
     */
    class MyHandler extends Handler {
        private final WeakReference<FragmentAddressbookKnow> fragment;

        public MyHandler(FragmentAddressbookKnow fragment) {
            this.fragment = new WeakReference<FragmentAddressbookKnow>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (fragment == null)
                return;
            switch (msg.what) {
                // Sent 2000 ms after each letter touch on the side bar to hide the bubble again.
                case 1001:
                    dialog.setVisibility(View.GONE);
                    break;
            }
        }
    }

}
