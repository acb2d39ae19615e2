/*
 * Shows one user's business card, fetched from the server by user id and filled into a scrollable
 * body. onCreate reads the id from the intent and closes at once if it is not positive. It then
 * wires up the views and calls loadCardDetail, which swaps a loading label for the body on success
 * and back again on error. When the card belongs to the signed-in user, the title bar offers an
 * edit action. A RESULT_OK from the editor reloads the card and passes RESULT_OK on to this
 * screen's caller. Image fields go through loadImage, and their relative paths are kept as view
 * tags so the click handlers can build full URLs.
 */
package com.cms.peixun.activity.Card;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.videoplay.PlayVideoActivity;
import com.cms.common.widget.CircularImage2;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.activity.MySpaceImageDetailActivity;
import com.cms.peixun.bean.json.User;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.common.utils.UniversalImageLoader;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.DialogUtils;
import com.cms.peixun.widget.TitleBarView;
import com.google.android.material.tabs.TabLayout;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CardDetailActivity extends BaseFragmentActivity {

    /**
     * Intent extra keys: the user id must be a positive int, and the real name is only used to
     * build the title.
     */
    public static final String EXTRA_IN_USER_ID = "userId";
    public static final String EXTRA_IN_REAL_NAME = "realName";

    /**
     * Request code that onActivityResult matches to tell an editor result apart from others
     * handled by the base class.
     */
    private static final int REQUEST_CARD_DETAIL_EDITOR = 1;

    private TextView mDetailLoadingTextView;
    private ScrollView mDetailBodyScrollView;
    private TabLayout mDetailTabLayout;

    private CircularImage2 mAvatarImageView;
    private TextView mRealNameTextView;
    private TextView mCompanyNameTextView;
    private TextView mTitleTextView;
    private TextView mIndustryTextView;
    private TextView mLocationTextView;

    private TextView mPraiseTextView;
    private TextView mMobileTextView;
    private TextView mAddressTextView;
    private TextView mTelTextView;
    private TextView mFaxTextView;
    private TextView mEmailTextView;
    private TextView mTagsTextView;

    private ImageView mQrCodeImageView;
    private TextView mVideoEmptyTextView;
    private ImageView mVideoImageView;
    private ImageView mVideoPlayImageView;
    private TextView mCoverFrontEmptyTextView;
    private ImageView mCoverFrontImageView;
    private TextView mCoverBackEmptyTextView;
    private ImageView mCoverBackImageView;

    /**
     * myUserId is the signed-in user, sent as defineUserId and compared with m_userId to decide
     * the owner-only UI; m_userId is the card being shown, sent as id.
     */
    private int myUserId;
    private int m_userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A missing extra gives 0, which fails the check below, so the activity finishes before
        // setContentView and no request is ever sent.
        m_userId = intent.getIntExtra(EXTRA_IN_USER_ID, 0);
        if (m_userId <= 0) {
            finish();
            return;
        }

        setContentView(R.layout.activity_card_detail);

        TitleBarView titleBar = findViewById(R.id.tbv_card_detail_title);
        // The listener is attached for every viewer, but the edit text on the button is only
        // turned on below when the card is the viewer's own.
        titleBar.setOnOkClickListener(v -> {
            Intent intentTemp = new Intent();
            intentTemp.setClass(this, CardDetailEditorActivity.class);
            startActivityForResult(intentTemp, REQUEST_CARD_DETAIL_EDITOR);
        });
        String realName = intent.getStringExtra(EXTRA_IN_REAL_NAME);
        myUserId = User.userid(this);
        // The owner sees the passed name as the title as it is; other viewers see it wrapped in
        // the card label, with the anonymous placeholder when the name is null or empty.
        if (m_userId == myUserId) {
            titleBar.setTitle(realName);
            titleBar.showOkViewText(true, "编辑");
        } else {
            titleBar.setTitle(String.format("名片(%s)",
                    TextUtils.isEmpty(realName) ? "无名氏" : realName));
        }

        // LoadingView
        mDetailLoadingTextView = (TextView) findViewById(R.id.tv_card_detail_loading);
        // Tapping the label retries the load; loadCardDetail turns clicks off while a request
        // runs, and onError turns them back on.
        mDetailLoadingTextView.setClickable(true);
        mDetailLoadingTextView.setOnClickListener(v -> loadCardDetail());

        mDetailBodyScrollView = (ScrollView) findViewById(R.id.sv_card_detail_body);

        // TabLayout
        mDetailTabLayout = (TabLayout) findViewById(R.id.tl_card_detail_tab_layout);
        // Three action tabs tagged 0, 1 and 2 in the order share, call and reward, all with the
        // same icon.
        mDetailTabLayout.removeAllTabs();
        mDetailTabLayout.addTab(mDetailTabLayout.newTab()
                .setTag(0).setIcon(R.mipmap.share).setText("分享"));
        mDetailTabLayout.addTab(mDetailTabLayout.newTab()
                .setTag(1).setIcon(R.mipmap.share).setText("给Ta打电话"));
        mDetailTabLayout.addTab(mDetailTabLayout.newTab()
                .setTag(2).setIcon(R.mipmap.share).setText("赞赏"));
        mDetailTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The owner gets no action tabs on their own card.
        if (m_userId == myUserId) {
            mDetailTabLayout.setVisibility(View.GONE);
        }

        // view
        mPraiseTextView = (TextView) findViewById(R.id.tv_card_detail_praise);
        mAvatarImageView = (CircularImage2) findViewById(R.id.iv_card_detail_avatar);
        mRealNameTextView = (TextView) findViewById(R.id.tv_card_detail_real_name);
        mQrCodeImageView = (ImageView) findViewById(R.id.iv_card_detail_qr_code);
        // The tag holds the QR image path set in onSuccess; the view is hidden whenever that path
        // is empty.
        mQrCodeImageView.setOnClickListener(v -> {
            String url = (String) v.getTag();
            DialogUtils.showQrImage(this, url);
        });
        mCompanyNameTextView = (TextView) findViewById(R.id.tv_card_detail_company_name);
        mTitleTextView = (TextView) findViewById(R.id.tv_card_detail_title);
        mIndustryTextView = (TextView) findViewById(R.id.tv_card_detail_industry);
        mLocationTextView = (TextView) findViewById(R.id.tv_card_detail_location);

        mMobileTextView = (TextView) findViewById(R.id.tv_card_detail_mobile);
        mAddressTextView = (TextView) findViewById(R.id.tv_card_detail_address);

        mVideoEmptyTextView = (TextView) findViewById(R.id.tv_card_detail_video_empty);
        mVideoImageView = (ImageView) findViewById(R.id.iv_card_detail_video);
        mVideoPlayImageView = (ImageView) findViewById(R.id.iv_card_detail_video_play);
        // The play button and the front and back images read their target path from their own view
        // tags, which are set after each load.
        mVideoPlayImageView.setOnClickListener(v -> playVideo(v));
        mCoverFrontImageView = (ImageView) findViewById(R.id.iv_card_detail_front);
        mCoverFrontImageView.setOnClickListener(v -> showImage(v));
        mCoverFrontEmptyTextView = (TextView) findViewById(R.id.tv_card_detail_front_empty);
        mCoverBackImageView = (ImageView) findViewById(R.id.iv_card_detail_back);
        mCoverBackImageView.setOnClickListener(v -> showImage(v));
        mCoverBackEmptyTextView = (TextView) findViewById(R.id.tv_card_detail_back_empty);

        mTelTextView = (TextView) findViewById(R.id.tv_card_detail_tel);
        mFaxTextView = (TextView) findViewById(R.id.tv_card_detail_fax);
        mEmailTextView = (TextView) findViewById(R.id.tv_card_detail_email);
        mTagsTextView = (TextView) findViewById(R.id.tv_card_detail_tags);

        // The result stays cancelled unless an edit finishes with RESULT_OK, which tells the
        // caller the card changed.
        setResult(Activity.RESULT_CANCELED);

        loadCardDetail();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An editor result other than RESULT_OK leaves the screen and the result as they were.
        if (requestCode == REQUEST_CARD_DETAIL_EDITOR) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                loadCardDetail();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shows the loading label with clicks off and hides the body, then posts rootId, defineUserId
     * and id to /Card/GetCardDetailJson; on success it fills every field from the JSON reply, and
     * on error it shows the error text and makes the label clickable for a retry.
     */
    private void loadCardDetail() {
        mDetailLoadingTextView.setClickable(false);
        mDetailLoadingTextView.setText(R.string.loading);
        mDetailLoadingTextView.setVisibility(View.VISIBLE);
        mDetailBodyScrollView.setVisibility(View.GONE);

        SharedPreferencesUtils sp = SharedPreferencesUtils.getInstance(this);
        Map<String, String> parameters = new HashMap<>();
        // rootid is read from shared preferences with 0 as the default, and all three values are
        // sent as strings.
        parameters.put("rootId", "" + sp.getParam("rootid", 0));
        parameters.put("defineUserId", "" + myUserId);
        parameters.put("id", "" + m_userId);
        new NetManager(this).post("loadCardDetail", "/Card/GetCardDetailJson", parameters, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // The label is hidden and the body shown before any field is parsed.
                mDetailLoadingTextView.setText(R.string.loading_empty);
                mDetailLoadingTextView.setVisibility(View.GONE);
                mDetailBodyScrollView.setVisibility(View.VISIBLE);

                JSONObject result = JSON.parseObject(response.body());
                // The avatar uses a fallback drawable picked from Sex, which is also shown for an
                // empty path or a failed load.
                mPraiseTextView.setText(result.getString("ZanNum"));
                loadImage(result.getString("Avatar"),
                        mAvatarImageView, getAvatarResId(result.getIntValue("Sex")), null, null, null);
                mRealNameTextView.setText(TextUtils.isEmpty(result.getString("RealName")) ? "无名氏" : result.getString("RealName"));
                // The tag is only set when the path is non-empty; with an empty path the view is
                // hidden, so any earlier tag can't be clicked.
                if (TextUtils.isEmpty(result.getString("Imgurl"))) {
                    mQrCodeImageView.setVisibility(View.GONE);
                } else {
                    mQrCodeImageView.setVisibility(View.VISIBLE);
                    mQrCodeImageView.setTag(result.getString("Imgurl"));
                }
                setTextViewText(mCompanyNameTextView, result.getString("UnitName"), "无");
                setTextViewText(mTitleTextView, result.getString("Title"), "无");
                setTextViewText(mIndustryTextView, result.getString("IndustryText"), "无");
                // Province and city are joined by a space and trimmed; for example province
                // "Hubei" and a null city give "Hubei " and then "Hubei", while both null give "
                // ", then "", and then the placeholder.
                setTextViewText(mLocationTextView, String.format("%s %s",
                        result.getString("ProvinceName") == null ? "" : result.getString("ProvinceName"),
                        result.getString("CityName") == null ? "" : result.getString("CityName")).trim(), "无");
                setTextViewText(mMobileTextView, result.getString("MobilePhone"), "无");
                setTextViewText(mAddressTextView, result.getString("Address"), "无");
                // The thumbnail is the video path plus ".png", for example "/v/a.mp4" gives
                // "/v/a.mp4.png"; the play tag keeps the path without the suffix so playVideo
                // opens the video itself. An empty path becomes null, so loadImage shows the
                // no-video message.
                loadImage(TextUtils.isEmpty(result.getString("CardVideo")) ? null :
                                result.getString("CardVideo") + ".png",
                        mVideoImageView, 0, mVideoPlayImageView, mVideoEmptyTextView, "暂无视频");
                mVideoPlayImageView.setTag(result.getString("CardVideo"));
                // Front and back pass 0 as the fallback, so an empty path clears the image and
                // shows the message instead.
                loadImage(result.getString("CardFront"),
                        mCoverFrontImageView, 0, null, mCoverFrontEmptyTextView, "无名片正面");
                mCoverFrontImageView.setTag(result.getString("CardFront"));
                loadImage(result.getString("CardBehind"),
                        mCoverBackImageView, 0, null, mCoverBackEmptyTextView, "无名片被面");
                mCoverBackImageView.setTag(result.getString("CardBehind"));
                setTextViewText(mTelTextView, result.getString("Tel"), "无");
                setTextViewText(mFaxTextView, result.getString("Fax"), "无");
                setTextViewText(mEmailTextView, result.getString("Email"), "无");

                // Tag names are joined with ", ", so tags "A" and "B" show "A, B"; a missing or
                // empty array joins to "" and shows the placeholder.
                JSONArray myTagsList = result.getJSONArray("MyTags");
                List<CharSequence> myTagDatas = new LinkedList<>();
                if (myTagsList != null && myTagsList.size() > 0) {
                    for (int i = 0; i < myTagsList.size(); i++) {
                        JSONObject json = myTagsList.getJSONObject(i);
                        myTagDatas.add(json.getString("TagName"));
                    }
                }
                setTextViewText(mTagsTextView, TextUtils.join(", ", myTagDatas.toArray()), "无");
            }

            @Override
            public void onError(Response<String> response) {
                // Resets the screen to the error state and makes the label tappable again so the
                // user can retry.
                mDetailLoadingTextView.setClickable(true);
                mDetailLoadingTextView.setText(R.string.loading_error);
                mDetailLoadingTextView.setVisibility(View.VISIBLE);
                mDetailBodyScrollView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Null and empty text both fall back to textDefault.
     */
    private void setTextViewText(TextView textView, String text, String textDefault) {
        textView.setText(TextUtils.isEmpty(text) ? textDefault : text);
    }

    /**
     * For an empty path it sets the fallback drawable (or clears the image when srcBgImgResId is
     * 0), hides the play button and shows msg. Otherwise it loads the base URL plus the path with
     * memory and disk caching. The listener hides the play button and shows the loading text while
     * loading, shows the error text on failure, and on success shows the play button and hides the
     * message. playImageView and msgTextView may each be null.
     */
    private void loadImage(String imgUrl, ImageView imageView, int srcBgImgResId,
                           ImageView playImageView, TextView msgTextView, String msg) {
        if (TextUtils.isEmpty(imgUrl)) {
            if (srcBgImgResId != 0)
                imageView.setImageDrawable(getResources().getDrawable(srcBgImgResId));
            else
                imageView.setImageDrawable(null);
            if (playImageView != null)
                playImageView.setVisibility(View.GONE);
            if (msgTextView != null) {
                msgTextView.setVisibility(View.VISIBLE);
                msgTextView.setText(msg);
            }
        } else {
            DisplayImageOptions.Builder b = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(false);
            // Only a non-zero resource is registered as the empty-URI and failure image; with 0 a
            // failed load leaves only the error message.
            if (srcBgImgResId != 0) {
                b.showImageForEmptyUri(srcBgImgResId)
                        .showImageOnFail(srcBgImgResId);
            }
            // Runs the app's loader setup before the ImageLoader singleton is used.
            UniversalImageLoader.init(this);
            String httpBase = Constants.getHttpBase(this);
            ImageLoader.getInstance().displayImage(httpBase + imgUrl, imageView, b.build(),
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            if (playImageView != null)
                                playImageView.setVisibility(View.GONE);
                            if (msgTextView != null) {
                                msgTextView.setVisibility(View.VISIBLE);
                                msgTextView.setText(R.string.loading);
                            }
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            if (playImageView != null)
                                playImageView.setVisibility(View.GONE);
                            if (msgTextView != null) {
                                msgTextView.setVisibility(View.VISIBLE);
                                msgTextView.setText(R.string.loading_error);
                            }
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            if (playImageView != null)
                                playImageView.setVisibility(View.VISIBLE);
                            if (msgTextView != null)
                                msgTextView.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Opens the image viewer on a one-item list holding the full URL, with position 0; it does
     * nothing when the tag is empty.
     */
    private void showImage(View view) {
        String imgUrl = (String) view.getTag();
        if (TextUtils.isEmpty(imgUrl)) return;

        ArrayList<String> picUrls = new ArrayList<>();
        picUrls.add(String.format("%s%s", Constants.getHttpBase(this), imgUrl));

        Intent intent = new Intent(this, MySpaceImageDetailActivity.class);
        intent.putExtra("pic_position", 0);
        intent.putExtra("pic_list", picUrls);
        startActivity(intent);
    }

    /**
     * Prefixes the base URL to the tagged video path and opens the player with it; it does nothing
     * when the tag is empty.
     */
    private void playVideo(View view) {
        String videoUrl = (String) view.getTag();
        if (TextUtils.isEmpty(videoUrl)) return;
        videoUrl = String.format("%s%s", Constants.getHttpBase(this), videoUrl);

        Intent intent = new Intent(this, PlayVideoActivity.class);
        intent.putExtra("VIDEO_PATH", videoUrl);
        startActivity(intent);
    }

    /**
     * Sex 2 maps to the female default, 1 to the male default, and any other value, such as 0, to
     * the neutral image.
     */
    private int getAvatarResId(int sex) {
        int resId;
        if (sex == 2) {
            resId = R.mipmap.sex_woman_default;
        } else if (sex == 1) {
            resId = R.mipmap.sex_man_default;
        } else {
            resId = R.mipmap.sex_null;
        }
        return resId;
    }

}
