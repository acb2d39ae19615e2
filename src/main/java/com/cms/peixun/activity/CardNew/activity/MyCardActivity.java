/*
 * Shows a business card either for the logged-in user or for another user; comparing the "userid"
 * extra with the stored login id decides which. onCreate resolves the ids and the own/other flag,
 * initView binds views and picks the matching bottom bar, and getCardDetail posts to the
 * card-detail endpoint. On a positive Result the response is kept both as raw JSON and as a parsed
 * model, and reviewCardInfo fills the tags, video, praise avatars and contact fields from them.
 * onClick sends taps on to the edit, call, video, card-code and card-list screens, and several of
 * these read cardInfo, which stays null until a load succeeds.
 */
package com.cms.peixun.activity.CardNew.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.videoplay.PlayVideoActivity;
import com.cms.base.widget.CircularImage2;
import com.cms.base.widget.MainProgressDialog;
import com.cms.common.PermissionUtils;
import com.cms.common.widget.tag.FlowLayout;
import com.cms.common.widget.tag.TaskTagAdapter;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.card.CardPoolModelList;
import com.cms.peixun.bean.json.Company;
import com.cms.peixun.bean.json.User;
import com.cms.peixun.bean.leader.LeaderPraiseEntity;
import com.cms.peixun.bean.tag.TagsEntity;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.TitleBarView;
import com.cms.peixun.widget.card.CardView;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyCardActivity extends BaseFragmentActivity implements View.OnClickListener {

    Context context = this;
    /**
     * When the intent carries no "userid", onCreate sets this to myid, so the screen shows the
     * user's own card.
     */
    int userid = 0;
    int myid = 0;
    /**
     * Must be settled before initView, which chooses the bottom bar from it only once.
     */
    boolean isSelf = true;
    TitleBarView titleBarView;
    CardView cardView;
    TextView tv_praise;
    Button btn_bindEditorTap;
    Button btn_bindCardCodeTap;
    Button btn_bindshareTap;
    LinearLayout layout_my_card_bottom_item_my;
    RelativeLayout layout_my_card_bottom_item_other;
    RelativeLayout layout_other_card_praise;

    FlowLayout fl_tags;
    LinearLayout ll_card_info;

    ImageView iv_video;
    ImageView iv_video_play;
    LinearLayout ll_video;
    TextView tv_no_video;

    TextView tv_tel;
    TextView tv_url;
    TextView tv_address;

    LinearLayout layout_my_card_func;
    /**
     * Raw response object; it supplies Result and PraiseList and is passed to cardView and the
     * edit screen. It is null until a response arrives.
     */
    JSONObject cardInfoJson;
    /**
     * Typed view of the same response body; it is only set when Result is positive.
     */
    CardPoolModelList cardInfo;

    TextView tv_bindItemTap_mingpianjia;
    TextView tv_bindItemTap_mingpianchi;
    TextView tv_bindItemTap_call;

    String username;
    MainProgressDialog progressDialog;
    boolean isShare = false;
    /**
     * Prefix for the praise avatar image paths.
     */
    String http_base = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The login user id comes from shared preferences and is 0 when none is stored.
        myid = SharedPreferencesUtils.getInstance(context).getParam(
                "LOGIN_USER_ID", 0);
        userid = getIntent().getIntExtra("userid", myid);
        http_base = Constants.getHttpBase(context);
        if (myid == userid) {
            isSelf = true;
        } else {
            isSelf = false;
        }
        username = getIntent().getStringExtra("username");
        isShare = getIntent().getBooleanExtra("isShare", false);
        // The layout must be inflated before initView, because initView looks up every view with
        // findViewById.
        setContentView(R.layout.activity_card_new_my_card);
        initView();
        // The load starts after initView because its callback writes to the views bound there.
        getCardDetail();
    }

    private void initView() {
        titleBarView = findViewById(R.id.title_bar);

        cardView = findViewById(R.id.cardView);

        tv_praise = findViewById(R.id.tv_praise);

        layout_my_card_bottom_item_my = findViewById(R.id.layout_my_card_bottom_item_my);
        layout_my_card_bottom_item_other = findViewById(R.id.layout_my_card_bottom_item_other);

        if (isSelf) {
            layout_my_card_bottom_item_my.setVisibility(View.VISIBLE);
            layout_my_card_bottom_item_other.setVisibility(View.GONE);
        } else {
            layout_my_card_bottom_item_other.setVisibility(View.VISIBLE);
            layout_my_card_bottom_item_my.setVisibility(View.GONE);
        }


        fl_tags = findViewById(R.id.fl_tags);
        btn_bindEditorTap = findViewById(R.id.btn_bindEditorTap);
        btn_bindEditorTap.setOnClickListener(this);

        ll_card_info = findViewById(R.id.ll_card_info);
        ll_video = findViewById(R.id.ll_video);
        iv_video = findViewById(R.id.iv_video);
        iv_video_play = findViewById(R.id.iv_video_play);
        iv_video_play.setOnClickListener(this);
        tv_no_video = findViewById(R.id.tv_no_video);

        tv_tel = findViewById(R.id.tv_tel);
        tv_url = findViewById(R.id.tv_url);
        tv_url.setOnClickListener(this);
        tv_address = findViewById(R.id.tv_address);

        layout_my_card_func = findViewById(R.id.layout_my_card_func);

        layout_other_card_praise = findViewById(R.id.layout_other_card_praise);
        tv_bindItemTap_mingpianjia = findViewById(R.id.tv_bindItemTap_mingpianjia);
        tv_bindItemTap_mingpianchi = findViewById(R.id.tv_bindItemTap_mingpianchi);
        tv_bindItemTap_mingpianjia.setOnClickListener(this);
        tv_bindItemTap_mingpianchi.setOnClickListener(this);
        tv_bindItemTap_call = findViewById(R.id.tv_bindItemTap_call);
        btn_bindCardCodeTap = findViewById(R.id.btn_bindCardCodeTap);
        btn_bindshareTap = findViewById(R.id.btn_bindshareTap);

        tv_bindItemTap_call.setOnClickListener(this);

        btn_bindCardCodeTap.setOnClickListener(this);
        btn_bindshareTap.setOnClickListener(this);


    }


    private void getCardDetail() {
        // With no stored login id and no extra, userid is 0, so no request is sent, no dialog
        // appears and the card area stays unfilled.
        if (userid == 0) return;

        // The dialog is created once and reused on later loads.
        if (progressDialog == null) {
            progressDialog = new MainProgressDialog(context);
        }
        progressDialog.setMsg("正在加载");
        progressDialog.show();
        HashMap<String, String> maps = new HashMap<>();
        // "id" is the owner of the card being shown and "defineUserId" is the viewer.
        maps.put("rootId", Company.rootid(context));
        maps.put("id", "" + userid);
        maps.put("defineUserId", "" + myid);
        new NetManager(context).post("", "/Card/GetCardDetailJson", maps, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    // The body is parsed twice: generically here for Result and PraiseList, and
                    // into CardPoolModelList below for typed fields.
                    cardInfoJson = JSON.parseObject(response.body());
                    int rs = cardInfoJson.getInteger("Result");
                    // With a Result of zero or less the screen is left as it is, and onFinish
                    // still dismisses the dialog.
                    if (rs > 0) {
                        cardInfo = JSON.parseObject(response.body(), CardPoolModelList.class);
                        if (cardInfo != null) {
                            // If the card has no avatar, the current user's avatar is used
                            // instead.
                            if (TextUtils.isEmpty(cardInfo.Avatar)) {
                                cardInfo.Avatar = User.avator(context);
                            }
                            // reviewCardInfo reads the field cardInfo, so that field must be set
                            // before this call.
                            reviewCardInfo(cardInfoJson);
                            cardView.init(getSupportFragmentManager(), cardInfo.Format, userid, isSelf ? "我的名片" : username + "的名片", cardInfoJson);
                            titleBarView.setTitle(isSelf ? "我的名片" : username + "的名片");
                            // Format above 1 gives the card 20 dp margins on every side and shows
                            // the title bar; Format 1 or lower hides the title bar and keeps the
                            // card's layout parameters from XML.
                            if (cardInfo.Format > 1) {
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                params.setMargins(Util.dp2px(context,20), Util.dp2px(context,20), Util.dp2px(context,20), Util.dp2px(context,20));
                                cardView.setLayoutParams(params);
                                titleBarView.setVisibility(View.VISIBLE);
                            } else {
                                titleBarView.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after both success and failure, so the dialog always closes.
                progressDialog.dismiss();
            }
        });
    }

    /**
     * The parameter is the raw JSON and shadows the typed field, which is why typed reads use
     * this.cardInfo. The card section appears when a card exists (CardId not 0) or when someone
     * else's card is shown; for the user's own card with CardId 0, only the edit button shows.
     * Callers must set this.cardInfo first.
     */
    private void reviewCardInfo(JSONObject cardInfo) {
        if ((this.cardInfo != null && this.cardInfo.CardId != 0) || isSelf == false) {
            ll_card_info.setVisibility(View.VISIBLE);
            btn_bindEditorTap.setVisibility(View.GONE);
            new TaskTagAdapter(context).fill(fl_tags, getTags(this.cardInfo.MyTags));
            // The video block always shows for the card's owner, including an empty placeholder,
            // while other viewers see it only when a video path exists. Ownership here is judged
            // by UserId, not by isSelf.
            if ((this.cardInfo.UserId != myid && !TextUtils.isEmpty(this.cardInfo.CardVideo))
                    || this.cardInfo.UserId == myid) {
                ll_video.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(this.cardInfo.CardVideo)) {
                    // The thumbnail is loaded from the video path with ".png" appended.
                    ImageLoader.getInstance().displayImage(Constants.getHttpBase(context) + this.cardInfo.CardVideo + ".png", iv_video);
                    tv_no_video.setVisibility(View.GONE);
                    iv_video_play.setVisibility(View.VISIBLE);
                } else {
                    tv_no_video.setVisibility(View.VISIBLE);
                    iv_video_play.setVisibility(View.GONE);
                    iv_video.setBackgroundColor(getColor(R.color.white));
                }


            } else {
                ll_video.setVisibility(View.GONE);
            }
            if (isSelf) {
                layout_my_card_func.setVisibility(View.VISIBLE);
                layout_other_card_praise.setVisibility(View.GONE);
                tv_praise.setVisibility(View.VISIBLE);
                // These function views are looked up and wired only here, so their taps work only
                // once the card section is shown for the user's own card.
                TextView tv_bindEditorTap = findViewById(R.id.tv_bindEditorTap);
                TextView tv_bindCardCodeTap = findViewById(R.id.tv_bindCardCodeTap);
                TextView tv_bindShareCardTap = findViewById(R.id.tv_bindShareCardTap);
                tv_bindEditorTap.setOnClickListener(this);
                tv_bindCardCodeTap.setOnClickListener(this);
                tv_bindShareCardTap.setOnClickListener(this);
            } else {
                tv_praise.setVisibility(View.GONE);
                layout_other_card_praise.setVisibility(View.VISIBLE);
                layout_my_card_func.setVisibility(View.GONE);
                RelativeLayout rl_praise_imgs = findViewById(R.id.rl_praise_imgs);
                RelativeLayout rl_bindItemTap_praise = findViewById(R.id.rl_bindItemTap_praise);
                rl_bindItemTap_praise.setOnClickListener(this);
                // The praisers are read from the raw JSON's PraiseList array, because the typed
                // model is not used for them.
                List<LeaderPraiseEntity> leaderPraiseEntities = JSON.parseArray(cardInfo.getJSONArray("PraiseList").toJSONString(), LeaderPraiseEntity.class);
                if (leaderPraiseEntities != null && leaderPraiseEntities.size() > 0) {
                    int count = leaderPraiseEntities.size();
                    // At most five praise avatars are drawn; for example, 8 praisers give 5
                    // avatars.
                    if (count > 5) {
                        count = 5;
                    }
                    //每个点赞头像比前一个右移20dp
                    int left = 0;
                    // Each avatar is 30 dp wide, and the left margins step 0, 20, 40, 60, 80 dp.
                    // Each avatar therefore overlaps the one before it by 10 dp, and five avatars
                    // span 110 dp.
                    for (int i = 0; i < count; i++) {
                        CircularImage2 praiseAvatar = new CircularImage2(this);
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Util.dp2Pixel(this, 30), Util.dp2px(this, 30));
                        layoutParams.leftMargin = left;
                        left += Util.dp2Pixel(this, 20);
                        LeaderPraiseEntity leaderPraiseEntity = leaderPraiseEntities.get(i);
                        ImageLoader.getInstance().displayImage(
                                http_base + leaderPraiseEntity.Avatar + ".60.png",
                                praiseAvatar,
                                Util.getAvatarOption(leaderPraiseEntity.Sex));
                        praiseAvatar.setLayoutParams(layoutParams);
                        rl_praise_imgs.addView(praiseAvatar);
                    }
                }
            }

            // An empty phone, URL or address shows a fixed placeholder text instead of a blank.
            tv_tel.setText(TextUtils.isEmpty(this.cardInfo.Tel) ? "无" : this.cardInfo.Tel);
            tv_url.setText(TextUtils.isEmpty(this.cardInfo.Url) ? "无" : this.cardInfo.Url);
            tv_address.setText(!TextUtils.isEmpty(this.cardInfo.Address) ? this.cardInfo.Address : "无");
        } else {
            btn_bindEditorTap.setVisibility(View.VISIBLE);
            ll_card_info.setVisibility(View.GONE);
        }

    }

    /**
     * Maps card tags onto tag-view entries in the same order, keeping only the id and the name; a
     * null or empty list gives an empty result.
     */
    private List<TaskTagAdapter.TagInfo> getTags(List<TagsEntity> tags) {
        List<TaskTagAdapter.TagInfo> infos = new ArrayList<TaskTagAdapter.TagInfo>();
        if (tags == null || tags.size() == 0) return infos;
        for (int i = 0; i < tags.size(); i++) {
            TaskTagAdapter.TagInfo info = new TaskTagAdapter.TagInfo();
            info.id = (int) tags.get(i).Id;
            info.name = tags.get(i).TagName;
            infos.add(info);
        }
        return infos;
    }

    //编辑名片
    private void go2EditActivity() {
        Intent intent = new Intent();
        intent.setClass(context, EditCardActivity.class);
        // The whole raw card JSON is handed to the editor as a string, so this needs a load to
        // have succeeded first.
        intent.putExtra("cardInfo", cardInfoJson.toJSONString());
        startActivity(intent);
    }

    //名片夹
    private void go2mingpianjia() {
        Intent intent = new Intent();
        intent.setClass(context, CardListActivity.class);
        intent.putExtra("title", "名片夹");
        // The list screen receives request type 1 together with its title.
        intent.putExtra("requstType", 1);
        startActivity(intent);
    }

    //名片池
    private void go2mingpianchi() {
        Intent intent = new Intent();
        intent.setClass(context, CardPoolActivity.class);
        startActivity(intent);
    }

    //拨打电话
    private void call() {
        // Does nothing until the card has loaded.
        if (cardInfo == null) return;
        // The number is dialled directly with ACTION_CALL, and only after the permission check
        // reports that permission was granted; otherwise nothing happens.
        PermissionUtils.checkCall(context, new PermissionUtils.CheckPermissionFinishListener() {
            @Override
            public void onFinish(boolean result) {
                if (result) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + cardInfo.MobilePhone));
                    startActivity(intent);
                }
            }
        });
    }

    //展示名片码
    private void go2CardCodeActivity() {
        // Does nothing until the card has loaded, because every extra comes from cardInfo.
        if (cardInfo == null) return;
        Intent intent = new Intent();
        intent.setClass(context, CardCodeActivity.class);
        intent.putExtra("avatar", cardInfo.CardAvatar);
        intent.putExtra("username", cardInfo.RealName);
        intent.putExtra("codeImage", cardInfo.Imgurl);
        intent.putExtra("userid", cardInfo.UserId);
        startActivity(intent);
    }


    @Override
    public void onClick(View v) {
        // Each tv_/btn_ pair below runs the same action. The tv_ views get their listener in
        // reviewCardInfo, and the btn_ views get theirs in initView.
        switch (v.getId()) {
            case R.id.tv_bindEditorTap:
            case R.id.btn_bindEditorTap:
                go2EditActivity();
                break;
            case R.id.tv_bindItemTap_call:
                call();
                break;
            case R.id.iv_video_play:
                Intent intent = new Intent(context, PlayVideoActivity.class);
                // The player gets the video path with no suffix, while the thumbnail above adds
                // ".png".
                intent.putExtra("VIDEO_PATH", Constants.getHttpBase(context) + cardInfo.CardVideo);
                startActivity(intent);
                break;
            case R.id.tv_bindCardCodeTap:
            case R.id.btn_bindCardCodeTap:
                go2CardCodeActivity();
                break;
            case R.id.tv_bindShareCardTap:
                Toast.makeText(context,"未实现",Toast.LENGTH_SHORT).show();
                break;

            case R.id.tv_bindItemTap_mingpianjia:
                go2mingpianjia();
                break;
            case R.id.tv_bindItemTap_mingpianchi:
                go2mingpianchi();
                break;
            default:
                break;
        }
    }
}
