/*
 * Lets the user edit card-pool search filters (keyword, title, industry, province, city) that
 * arrive as intent extras, and returns the edited values as an activity result. onCreate loads
 * industry and city lists from bundled JSON assets and fills the fields. It resolves each incoming
 * ID to a display name and drops any ID it cannot find. Selected IDs live as String tags on the
 * TextViews: the pop-up pickers write them and doSearch reads them. doSearch compares each output
 * with its input through isChanged and reports RESULT_OK only when something differs.
 */
package com.cms.peixun.activity.Card;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.widget.TitleBarView;
import com.cms.peixun.widget.UICityPopWindow;
import com.cms.peixun.widget.UIIndustryPopWindow;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * The IN_OUT keys are used both to read the starting intent and to write the result intent, so a
 * result carries the same keys this screen reads on entry.
 */
public class CardPoolSearcherActivity extends BaseFragmentActivity {

    // 【输入输出参数】（关键字）
    public static String EXTRA_IN_OUT_STR_KEYWORD = "keyword";
    // 【输入输出参数】（标题）
    public static String EXTRA_IN_OUT_STR_TITLE = "title";
    // 【输入输出参数】（行业ID）
    public static String EXTRA_IN_OUT_STR_INDUSTRY_ID = "industryId";
    // 【输入输出参数】（省份ID）
    public static String EXTRA_IN_OUT_STR_PROVINCE_ID = "provinceId";
    // 【输入输出参数】（城市ID）
    public static String EXTRA_IN_OUT_STR_CITY_ID = "cityId";

    // 【输出参数】（行业名称）
    public static String EXTRA_OUT_INDUSTRY_NAME = "industryName";
    // 【输出参数】（省份名称）
    public static String EXTRA_OUT_PROVINCE_NAME = "provinceName";
    // 【输出参数】（城市名称）
    public static String EXTRA_OUT_CITY_NAME = "cityName";
    // 【输入输出参数】（会议ID）
    public static String EXTRA_IN_OUT_STR_MEETING_ID = "meetingId";
    // 【输出参数】（会议名称）
    public static String EXTRA_OUT_MEETING_NAME = "meetingName";

    /**
     * The tag of each of these three TextViews holds the selected ID as a String, or null when
     * nothing is chosen. The text holds the matching name or a placeholder.
     */
    private TextView mIndustryTextView;
    private TextView mProvinceTextView;
    private TextView mCityTextView;
    private EditText mKeywordEditText;
    private EditText mTitleEditText;
    private TitleBarView titleBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // readJSONArray returns an empty array when an asset cannot be read, so the lookups below
        // then match nothing and every incoming ID is cleared.
        super.onCreate(savedInstanceState);

        // 【初始化行业数据】
        JSONArray mIndustryData = readJSONArray("orgindustry2.json");
        // 【初始化城市数据】
        JSONArray mCityData = readJSONArray("orgcity.json");

        setContentView(R.layout.activity_card_pool_searcher);

        Intent intentIn = getIntent();
        // 【输入参数】（关键字）
        String keyword = intentIn.getStringExtra(EXTRA_IN_OUT_STR_KEYWORD);
        // 【输入参数】（标题）
        String title = intentIn.getStringExtra(EXTRA_IN_OUT_STR_TITLE);
        // 【输入参数】（行业）
        String industryId = intentIn.getStringExtra(EXTRA_IN_OUT_STR_INDUSTRY_ID);
        // 【输入参数】（省份）
        String provinceId = intentIn.getStringExtra(EXTRA_IN_OUT_STR_PROVINCE_ID);
        // 【输入参数】（城市）
        String cityId = intentIn.getStringExtra(EXTRA_IN_OUT_STR_CITY_ID);

        // 【初始化关键字】
        mKeywordEditText = (EditText) findViewById(R.id.et_card_pool_searcher_keyword);
        mKeywordEditText.setText(keyword);

        // 【初始化标题】
        mTitleEditText = (EditText) findViewById(R.id.et_card_pool_searcher_title);
        mTitleEditText.setText(title);

        // 【初始化行业】
        mIndustryTextView = (TextView) findViewById(R.id.tv_card_pool_searcher_industry);
        mIndustryTextView.setOnClickListener(v -> {
            showSelectIndustry();
        });

        // The tag is set before the lookup so a matched ID survives. If no entry's "id" equals it,
        // the tag is cleared below. For example, industryId "15" with no entry "15" leaves the
        // placeholder text and a null tag, so an unknown ID is never returned.
        mIndustryTextView.setTag(industryId);
        mIndustryTextView.setText("请选择行业");
        if ( !TextUtils.isEmpty(industryId) ) {

            boolean isFind = false;
            for ( int i = 0 ; i < mIndustryData.size() ; i++ ) {
                if ( industryId.equals(mIndustryData.getJSONObject(i).getString("id")) ) {
                    isFind = true;
                    mIndustryTextView.setText(mIndustryData.getJSONObject(i).getString("name"));
                    break;
                }
            }

            if ( isFind == false ) {
                mIndustryTextView.setTag(null);
            }
        }

        // 【初始化省份】
        mProvinceTextView = (TextView) findViewById(R.id.tv_card_pool_searcher_province);
        mProvinceTextView.setOnClickListener(v -> {
            showSelectProvinceAndCity();
        });

        mProvinceTextView.setTag(provinceId);
        mProvinceTextView.setText("请选择省份");
        if ( !TextUtils.isEmpty(provinceId) ) {

            boolean isFind = false;
            for ( int i = 0 ; i < mCityData.size() ; i++ ) {
                // Top-level entries of the city data are provinces, matched on their "p" field.
                if ( provinceId.equals(mCityData.getJSONObject(i).getString("p")) ) {
                    isFind = true;
                    mProvinceTextView.setText(mCityData.getJSONObject(i).getString("name"));
                    break;
                }
            }

            if ( isFind == false ) {
                mProvinceTextView.setTag(null);
            }
        }

        // 【初始化城市】
        mCityTextView = (TextView) findViewById(R.id.tv_card_pool_searcher_city);
        mCityTextView.setOnClickListener(v -> {
            showSelectProvinceAndCity();
        });

        mCityTextView.setText("请选择城市");
        // The city tag is only taken when a province ID is present, so a cityId without a
        // provinceId is ignored. If the province ID was not found, no entry passes the "p" check
        // below, and the city tag is cleared as well.
        if ( !TextUtils.isEmpty(provinceId) ) {
            mCityTextView.setTag(cityId);

            if ( !TextUtils.isEmpty(cityId) ) {

                boolean isFind = false;
                for ( int i = 0 ; i < mCityData.size() ; i++ ) {
                    JSONObject province = mCityData.getJSONObject(i);

                    if ( !provinceId.equals(province.getString("p")) ) {
                        continue;
                    }

                    JSONArray cityData = province.getJSONArray("citys");
                    for ( int j = 0 ; j < cityData.size() ; j++ ) {
                        // Cities inside a province use "Value" for the ID and "Text" for the name,
                        // unlike the provinces.
                        if ( cityId.equals(cityData.getJSONObject(j).getString("Value")) ) {
                            isFind = true;
                            mCityTextView.setText(cityData.getJSONObject(j).getString("Text"));
                            break;
                        }
                    }
                    // Stops after the first province whose "p" matches, so only that province's
                    // cities are searched.
                    break;
                }

                if ( isFind == false ) {
                    mCityTextView.setTag(null);
                }
            }
        }

        // 【初始化搜索按钮】
        ((Button) findViewById(R.id.btn_card_pool_searcher_submit)).setOnClickListener(v -> {
            doSearch();
        });

        // 【头部导览】
        titleBarView = (TitleBarView)findViewById(R.id.tbv_card_pool_searcher_title);
        titleBarView.showOkViewText(true, "清空");
        // Only resets the on-screen fields. The result is set only in doSearch, so clearing and
        // then leaving still returns RESULT_CANCELED.
        titleBarView.setOnOkClickListener(v -> {

            // 重置条件
            mKeywordEditText.setText(null);
            mTitleEditText.setText(null);
            mIndustryTextView.setTag(null);
            mIndustryTextView.setText("请选择行业");
            mProvinceTextView.setTag(null);
            mProvinceTextView.setText("请选择省份");
            mCityTextView.setTag(null);
            mCityTextView.setText("请选择城市");
        });

        // This is the default result when the user leaves without searching: RESULT_CANCELED,
        // carrying the caller's own intent unchanged.
        setResult(Activity.RESULT_CANCELED, intentIn);
    }

    /**
     * Preselects the current industry in the picker. An empty tag gives 0, and 0 means no
     * preselection.
     */
    private void showSelectIndustry() {

        int selectedIndustry = 0;
        if ( !TextUtils.isEmpty((String) mIndustryTextView.getTag()) ) {
            selectedIndustry = Integer.parseInt((String) mIndustryTextView.getTag());
        }

        UIIndustryPopWindow popIndustry = new UIIndustryPopWindow(CardPoolSearcherActivity.this);

        popIndustry.setOnIndustryConfirmListener(obj -> {
            // A null pick or an id of 0 is treated as clearing the industry.
            if ( obj == null || obj.id == 0 ) {
                mIndustryTextView.setTag(null);
                mIndustryTextView.setText("请选择行业");
                return;
            }
            // The id is stored as a String by concatenation, because every reader casts the tag to
            // String.
            mIndustryTextView.setTag("" + obj.id);
            mIndustryTextView.setText(obj.name);
        });

        if ( selectedIndustry > 0 ) {
            popIndustry.setSelected(selectedIndustry);
        }

        // 【弹出窗口】
        popIndustry.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0,  titleBarView.getHeight());
    }

    /**
     * Builds the province/city picker, preselecting from the current tags. The city is only passed
     * along when a province is set, and it may be 0.
     */
    private void showSelectProvinceAndCity() {

        int selectedProvince = 0;
        if ( !TextUtils.isEmpty((String) mProvinceTextView.getTag()) ) {
            selectedProvince = Integer.parseInt((String) mProvinceTextView.getTag());
        }

        int selectedCity = 0;
        if ( !TextUtils.isEmpty((String) mCityTextView.getTag()) ) {
            selectedCity = Integer.parseInt((String) mCityTextView.getTag());
        }

        UICityPopWindow popCity = new UICityPopWindow(CardPoolSearcherActivity.this);

        popCity.setOnCityConfirmListener((objProvince, objCity) -> {
            // With no province picked, the city is cleared too, so a city never stands without its
            // province.
            if ( objProvince == null || objProvince.id == 0 ) {
                mProvinceTextView.setTag(null);
                mProvinceTextView.setText("请选择省份");

                mCityTextView.setTag(null);
                mCityTextView.setText("请选择城市");
                return;
            }

            mProvinceTextView.setTag("" + objProvince.id);
            mProvinceTextView.setText(objProvince.name);

            // A province picked without a city keeps the province and clears only the city.
            if ( objCity == null || objCity.id == 0 ) {
                mCityTextView.setTag(null);
                mCityTextView.setText("请选择城市");
                return;
            }

            mCityTextView.setTag("" + objCity.id);
            mCityTextView.setText(objCity.name);
        });

        if ( selectedProvince > 0 ) {
            popCity.setSelected(selectedProvince, selectedCity);
        }

        // 【弹出窗口】
        popCity.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, titleBarView.getHeight());
    }

    private void doSearch() {
        // Comparison is against the values the screen was opened with, not against any earlier
        // edit.
        Intent intentIn = getIntent();

        // 【输入参数】（关键字）
        String insKeyword = intentIn.getStringExtra(EXTRA_IN_OUT_STR_KEYWORD);
        // 【输入参数】（标题）
        String insTitle = intentIn.getStringExtra(EXTRA_IN_OUT_STR_TITLE);
        // 【输入参数】（行业）
        String insIndustryId = intentIn.getStringExtra(EXTRA_IN_OUT_STR_INDUSTRY_ID);
        // 【输入参数】（省份）
        String insProvinceId = intentIn.getStringExtra(EXTRA_IN_OUT_STR_PROVINCE_ID);
        // 【输入参数】（城市）
        String insCityId = intentIn.getStringExtra(EXTRA_IN_OUT_STR_CITY_ID);

        // 【输出参数】（关键字）
        String outKeyword = mKeywordEditText.getText().toString();
        // 【输出参数】（标题）
        String outTitle = mTitleEditText.getText().toString();
        // 【输出参数】（行业）
        String outIndustryId = (String) mIndustryTextView.getTag();
        // 【输出参数】（省份）
        String outProvinceId = (String) mProvinceTextView.getTag();
        // 【输出参数】（城市）
        String outCityId = (String) mCityTextView.getTag();

        // `|=` evaluates every comparison; any single change makes the result OK. For example:
        // keyword "abc" to "abc" is unchanged, title null to "" is unchanged, industry null to
        // "12" is changed, so the result is RESULT_OK.
        boolean isChanged = false;
        isChanged |= isChanged(insKeyword, outKeyword);
        isChanged |= isChanged(insTitle, outTitle);
        isChanged |= isChanged(insIndustryId, outIndustryId);
        isChanged |= isChanged(insProvinceId, outProvinceId);
        isChanged |= isChanged(insCityId, outCityId);

        Intent data = new Intent();
        data.putExtra(EXTRA_IN_OUT_STR_KEYWORD, outKeyword);
        data.putExtra(EXTRA_IN_OUT_STR_TITLE, outTitle);
        data.putExtra(EXTRA_IN_OUT_STR_INDUSTRY_ID, outIndustryId);
        data.putExtra(EXTRA_IN_OUT_STR_PROVINCE_ID, outProvinceId);
        data.putExtra(EXTRA_IN_OUT_STR_CITY_ID, outCityId);
        // A name is sent only when an ID is selected. Otherwise the placeholder text would be
        // returned as a name, so null is sent instead.
        CharSequence industryName = TextUtils.isEmpty((String) mIndustryTextView.getTag()) ? null : mIndustryTextView.getText();
        data.putExtra(EXTRA_OUT_INDUSTRY_NAME, industryName);
        CharSequence provinceName = TextUtils.isEmpty((String) mProvinceTextView.getTag()) ? null : mProvinceTextView.getText();
        data.putExtra(EXTRA_OUT_PROVINCE_NAME, provinceName);
        CharSequence cityName = TextUtils.isEmpty((String) mCityTextView.getTag()) ? null : mCityTextView.getText();
        data.putExtra(EXTRA_OUT_CITY_NAME, cityName);
        // The meeting extras are always written as "0" and an empty name, whatever came in.
        data.putExtra(EXTRA_IN_OUT_STR_MEETING_ID, "0");
        data.putExtra(EXTRA_OUT_MEETING_NAME, "");
        // The result intent carries the edited values even when nothing changed and the code is
        // RESULT_CANCELED.
        setResult(isChanged ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        finish();
    }

    /**
     * null and "" count as equal. Two non-empty strings are compared by content, and empty versus
     * non-empty counts as changed. For example, ("5", null) gives true and (null, "") gives false.
     */
    private static boolean isChanged(String oldStr, String newStr) {
        if ( TextUtils.isEmpty(oldStr) && TextUtils.isEmpty(newStr) ) {
            return false;
        } else if ( !TextUtils.isEmpty(oldStr) && !TextUtils.isEmpty(newStr) ) {
            return !oldStr.equals(newStr);
        }
        return true;
    }

    /**
     * Reads a whole asset as text with the platform default charset, which is UTF-8 on Android,
     * and parses it as a JSON array. Both streams are closed by the try-with-resources.
     */
    private JSONArray readJSONArray(String resName) {
        try (InputStream data = getAssets().open(resName);
             InputStreamReader reader = new InputStreamReader(data)) {

            StringBuilder stringBuilder = new StringBuilder();

            int count;
            char[] cbuf = new char[1024];
            // read returns -1 at end of stream, which ends the loop. Each chunk is appended up to
            // its actual length, so the last, partly filled buffer adds no stale characters.
            while ((count = reader.read(cbuf, 0, cbuf.length)) > 0) {
                stringBuilder.append(cbuf, 0, count);
            }
            // Only IOException is caught below, so a malformed file propagates fastjson's runtime
            // parse exception instead of yielding an empty array.
            return JSON.parseArray(stringBuilder.toString());
        } catch (IOException e) {
            // 读取失败时返回空数组
        }
        // Reached only after an IOException. The empty array makes every ID lookup in onCreate
        // fail softly.
        return new JSONArray();
    }
}
