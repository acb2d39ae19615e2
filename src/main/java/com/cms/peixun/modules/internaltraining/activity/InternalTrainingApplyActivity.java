/*
 * Shows a company's in-house training page and the current user's application status for it.
 * onResume calls checkExistJoinInternalApply each time. That method posts to the server, copies
 * the reply into fields (state, stateTitle, videoUrl, internalContent, applyOrganRoot,
 * companyName) and then calls review_apply to fill the title, description, video and button texts.
 * Clicks go through onClick to bindTap, which either opens the admin company list or, when state
 * is -1 or 2, opens ApplyFormActivity. A RESULT_OK return with request code 100 reloads the
 * status, and hind_content uses isAN to toggle the description between collapsed and expanded.
 */
package com.cms.peixun.modules.internaltraining.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.MainProgressDialog;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.internaltraining.ApplyJoinInternalEntity;
import com.cms.peixun.bean.json.Power;
import com.cms.peixun.bean.json.User;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.DialogUtils;
import com.cms.peixun.widget.TitleBarView;
import com.jalmerex.LandLayoutVideo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * 企业培训 用户申请状态界面
 * 
 */
public class InternalTrainingApplyActivity extends BaseFragmentActivity implements View.OnClickListener {
	Context context = InternalTrainingApplyActivity.this;
	TitleBarView titleBarView;

	// 控件
	private ImageView iv_hind_state;// 隐藏内容图标
	private RelativeLayout rl_InternalContent;// 内部活动描述
	private TextView tv_InternalContent;// 企业内训描述
	private TextView tv_apply;// 申请开通
	private TextView tv_apply2;// 进入内训

	LandLayoutVideo detailPlayer;
	LinearLayout ll_video;// 视频
	LinearLayout ll_apply;// 申请开通布局

	String stateTitle = "申请开通本单位内训平台";// 根据state 显示文字
	/**
	 * Starts at -1 and is changed only by a reply that carries ApplyInfo, so with no application
	 * record bindTap still lets the user open the apply form.
	 */
	int state = -1;// 状态 -1:申请失败 0:申请中 1：申请通过 2:准备申请
	ApplyJoinInternalEntity applyInfo;
	String internalContent = "";
	String tempContent = "";

	String videoUrl = "";
	boolean applyOrganRoot = false;// 是否有权限
	/**
	 * Set true when the loaded description is longer than 200 characters; hind_content flips it on
	 * every tap of iv_hind_state.
	 */
	boolean isAN = false; // true：点击展开 false：点击隐藏
	/**
	 * Stays 0 unless a status reply arrives while rootid is above 0, in which case it is read from
	 * User.userid.
	 */
	int userid = 0;
	int rootid;

	boolean isAdmin = false;
	String companyName, companylogo;// 单位信息

	MainProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newtaining_apply);
		// rootid is 0 when the extra is absent; only a positive value makes the status reply load
		// userid.
		rootid = getIntent().getIntExtra("rootid", 0);
		companyName = getIntent().getStringExtra("companyName");
		companylogo = getIntent().getStringExtra("companylogo");

		initView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here refreshes the status every time the screen returns to the foreground, not
		// only on first start.
		checkExistJoinInternalApply();
	}

	private void initView() {
		progressDialog = new MainProgressDialog(context);

		tv_InternalContent = (TextView) findViewById(R.id.tv_InternalContent);
		titleBarView = (TitleBarView) findViewById(R.id.title_bar);
		if (!TextUtils.isEmpty(companyName)) {
			titleBarView.setTitle(companyName);// 设置标题
		}
		iv_hind_state = (ImageView) findViewById(R.id.iv_hind_state);
		iv_hind_state.setOnClickListener(this);
		rl_InternalContent = (RelativeLayout) findViewById(R.id.rl_InternalContent);

		tv_apply = (TextView) findViewById(R.id.tv_apply);
		tv_apply2 = (TextView) findViewById(R.id.tv_apply2);
		tv_apply.setOnClickListener(this);
		tv_apply2.setOnClickListener(this);

		detailPlayer = (LandLayoutVideo) findViewById(R.id.detail_player);
		ll_video = (LinearLayout) findViewById(R.id.ll_video);
		ll_apply = (LinearLayout) findViewById(R.id.ll_apply);

		initVideo();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// The player is paused only while it is in a playing state.
		if (detailPlayer != null && detailPlayer.isInPlayingState()) {
			detailPlayer.onVideoPause();
		}
	}

	private void initVideo() {
		// 增加封面
		ImageView imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoader.getInstance().displayImage(
				Constants.getHttpBase(context) + "/themes/23/images/InternalSchoolWeb/video_poster.png", imageView);

		// The player is built with an empty URL and only the poster image; review_apply later
		// gives it the real address through setUp if the reply has one.
		new GSYVideoOptionBuilder().setThumbImageView(imageView).setIsTouchWiget(true).setIsTouchWigetFull(true)
				.setRotateViewAuto(false).setLockLand(false).setAutoFullWithSize(false).setShowFullAnimation(false)
				.setNeedLockFull(true).setUrl("").setCacheWithPlay(false).setVideoTitle("").build(detailPlayer);
	}

	/**
	 * 检测是否存在内部培训申请记录
	 */
	private void checkExistJoinInternalApply() {
		progressDialog.setMsg("正在加载...");
		progressDialog.show();
		Map<String, String> params = new HashMap<String, String>();
		NetManager nm = new NetManager(context);
		// Sends an empty parameter map; the dialog shown above is dismissed in onFinish whether
		// the request succeeds or fails.
		nm.post("", "/GongXin/GetJoinInternalApplyInfoJson", params, new StringCallback() {

			@Override
			public void onSuccess(Response<String> response) {

				try {
					JSONObject result = JSON.parseObject(response.body());// 转成json

					// A Result of 0 or below leaves every field and the screen as they were; any
					// exception while reading the reply is printed by the catch below, and
					// review_apply is then skipped.
					if (result.getInteger("Result") > 0) {

						if (result.containsKey("ApplyInfo")) {
							if (result.getJSONObject("ApplyInfo") != null) {
								// 将json转成model-JsonModel
								applyInfo = JSON.parseObject(result.getJSONObject("ApplyInfo").toJSONString(),
										ApplyJoinInternalEntity.class);
								if (applyInfo != null) {
									// States other than 0, -1 and 1 still overwrite state but keep
									// the previous stateTitle.
									if (applyInfo.State == 0) {
										stateTitle = "申请中，请耐心等待！";
									} else if (applyInfo.State == -1) {
										stateTitle = "申请失败，点击重新申请！";
									} else if (applyInfo.State == 1) {
										stateTitle = "进入企业内训";

									}
									state = applyInfo.State;
								}
							}
						}
						videoUrl = result.getString("InternalVideoUrl");// 视频地址
						internalContent = result.getString("InternalContent");// 描述信息
						applyOrganRoot = result.getBoolean("IsInternalApplyOrganRoot");
						// This only switches isAN on and never off, so a later, shorter
						// description keeps the earlier value.
						if (internalContent.length() > 200) {
							isAN = true;
						}
						if (rootid > 0) {
							userid = User.userid(context);
						}
						companyName = result.getString("CompanyName");
						review_apply();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Response<String> response) {
				super.onError(response);
				DialogUtils.showSingleButtonAlterDialog(context, "提示", "获取状态失败，请稍后重试！", null);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				progressDialog.dismiss();
			}
		});

	}

	/**
	 * 根据申请状态显示
	 */
	private void review_apply() {
		// companyName here is the one from the reply, replacing the intent extra used in initView.
		titleBarView.setTitle(companyName);// 设置标题

		tv_InternalContent.setText(internalContent);

		if (!TextUtils.isEmpty(videoUrl)) {
			ll_video.setVisibility(View.VISIBLE);
			detailPlayer.setUp(videoUrl, true, "");// 设置视频地址
		} else {
			ll_video.setVisibility(View.GONE);
		}

		// Admins see the company-list text whatever the state. Otherwise both buttons show only
		// when state is 1 and applyOrganRoot is true, and stateTitle is used in every other case.
		isAdmin = Power.isAdmin(context);

		if (isAdmin) {// 运维示图
			tv_apply.setText("查看企业内训单位");// 查看企业内训单位
		} else {
			if (state == 1 && applyOrganRoot) {
				tv_apply2.setVisibility(View.VISIBLE);
				tv_apply.setText("进入企业内训");
				tv_apply2.setText("进入培训机构");
			} else {
				tv_apply.setText(stateTitle);
			}
		}

	}

	// 操作按钮
	private void bindTap(int type) {
		// Type 4 opens AdminCompaniesActivity; every other type goes to the apply branch, which
		// acts only for state -1 or 2, so a tap with state 0 or 1 does nothing.
		if (type == 4) {
			Intent intent = new Intent();
			intent.setClass(context, AdminCompaniesActivity.class);
			startActivity(intent);
		} else {
			if (state == -1 || state == 2) {
				// A userid of 21 gets the toast instead of the form; userid is still 0 here unless
				// rootid was positive.
				if (userid == 21) {
					Toast.makeText(context, "您是访客，不能操作", Toast.LENGTH_SHORT).show();
				} else {
					// 申请开通
					Intent intent = new Intent();
					intent.setClass(context, ApplyFormActivity.class);
					intent.putExtra("applyOrganRoot", applyOrganRoot);
					// Request code 100 is matched in onActivityResult to reload the status after a
					// successful submission.
					startActivityForResult(intent, 100);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 提交申请成功后，刷新
		if (resultCode == RESULT_OK && requestCode == 100) {
			checkExistJoinInternalApply();
		}
	}

	/**
	 * 隐藏与展开内容
	 */
	private void hind_content() {
		try {
			// Expanding allows up to 60 lines in a wrap-content container, while collapsing allows
			// 9 lines in a fixed 350dp container. Both branches keep the 80dp icon anchored above
			// tv_apply.
			if (isAN) { // 展开
				isAN = false;
				tv_InternalContent.setMaxLines(60);
				LinearLayout.LayoutParams pms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				rl_InternalContent.setLayoutParams(pms);
				ImageLoader.getInstance().displayImage("drawable://2131232864", iv_hind_state);
				RelativeLayout.LayoutParams pms2 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, Util.dp2px(context, 80));
				pms2.addRule(RelativeLayout.ABOVE, tv_apply.getId());
				iv_hind_state.setLayoutParams(pms2);
			} else {// 隐藏
				isAN = true;
				tv_InternalContent.setMaxLines(9);
				LinearLayout.LayoutParams pms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						Util.dp2px(context, 350));
				rl_InternalContent.setLayoutParams(pms);
				ImageLoader.getInstance().displayImage("drawable://2131230855", iv_hind_state);

				RelativeLayout.LayoutParams pms2 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, Util.dp2px(context, 80));
				pms2.addRule(RelativeLayout.ABOVE, tv_apply.getId());
				iv_hind_state.setLayoutParams(pms2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_hind_state:// 隐藏内容
			hind_content();
			break;
		case R.id.tv_apply:// 申请按钮
			// Both non-admin branches call bindTap(3), so what happens depends only on state
			// inside bindTap.
			if (isAdmin) {
				bindTap(4);// 查看企业内训单位
			} else {
				if (state == 1 && applyOrganRoot) { // 有权限
					bindTap(3);
				} else {
					bindTap(3);// 申请开通
				}
			}
			break;
		case R.id.tv_apply2:// 第二个按钮
			// Passing 1 is handled by bindTap the same way as 3.
			bindTap(1);
			break;
		}
	}
}
