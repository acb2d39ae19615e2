/*
 * Lets the user pick or type tags for one meeting record and saves them. It loads the existing
 * tags for the dataid extra and shows each as a toggle in a flow layout. Toggling keeps the search
 * field in step with the checked names. The confirm view tv_sure appears only while the field has
 * text; pressing it sends the text to the server and returns it to the caller as the "tagnames"
 * extra. initContext must run before initEvents and loadTagsList, which use the views it looks up.
 */
package com.cms.peixun.activity.meeting.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.tag.FlowLayout;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.tag.TagsEntity;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.LogUtil;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.TitleBarView;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.rockerhieu.emojicon.EmojiconEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MeetingCustomTagActivity extends BaseFragmentActivity {

	private ProgressBar pb;

	private FlowLayout flowl;
	private View ly_tag_no_result;
	private View mView;
	private String tagids;
	private String tagNames;
	private TitleBarView mHeader;
	private Button btn_ok;
	private ImageView quickSearchBtn;
	private EmojiconEditText search_keyword_et;
	public  static final String TAGCHECKED = "tagchecked";

	Context context = this;
	/**
	 * page and pageSize stay at 1 and 50, so only that first page of tags is ever requested.
	 */
	int page = 1;
	int pageSize = 50;
	String Tag = "MeetingCustomTagActivity";
	private int mModule;
	private List<TagsEntity> mTagList;
	private String mTitle;
	int dataid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mView = View.inflate(this, R.layout.activity_custom_tag_search, null);
		setContentView(mView);
		mTagList = new ArrayList<>();
		Intent intent = getIntent();
		mTitle = intent.getStringExtra("title");
		mModule = intent.getIntExtra("module",0);
		// dataid defaults to 0 and is used both in the tag query and in the save URL.
		dataid=intent.getIntExtra("dataid",0);
		initContext();
		initEvents();
		loadTagsList();
	}

	private void initContext() {
		mHeader = (TitleBarView) findViewById(R.id.title_bar);
		mHeader.setTitle(mTitle);
		tv_sure=(TextView)findViewById(R.id.tv_sure);
		tv_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				savaData();
			}
		});
		flowl = (FlowLayout) findViewById(R.id.tag_fl);
		pb = (ProgressBar) findViewById(R.id.loading_progressbar);
		pb.setVisibility(View.VISIBLE);

		search_keyword_et = (EmojiconEditText) findViewById(R.id.search_keyword_et);
		search_keyword_et.setHint("请输入");
		quickSearchBtn = (ImageView) findViewById(R.id.quickSearchBtn);
		quickSearchBtn.setVisibility(View.GONE);
		ly_tag_no_result = findViewById(R.id.ly_tag_no_result);
	}
	/**
	 * Shown or hidden by the text watcher; a tap calls savaData.
	 */
	TextView tv_sure;

	private void initEvents() {
		search_keyword_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
				// Runs on every edit, including the setText done by a tag toggle, so checking a
				// tag shows tv_sure and clearing the last name hides it.
				if (!TextUtils.isEmpty(search_keyword_et.getText().toString())) {
					tv_sure.setVisibility(View.VISIBLE);
				}else{
					tv_sure.setVisibility(View.GONE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * 加载标签列表
	 */
	public void loadTagsList() {
		HashMap<String,String> params = new HashMap<>();
		// module is always sent as "0", whatever the module extra holds.
		params.put("module","0");        //0会议
		params.put("dataid", dataid + "");
		params.put("page",page + "");
		params.put("pageSize",pageSize + "");
		NetManager manager = new NetManager(context);
		manager.post("", "/Tag/LoadTags/", params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				try{
					JSONObject object = JSONObject.parseObject(response.body());
					int Result = object.getInteger("Result");
					// A Result of 0 or more replaces mTagList with the "mytag" array and redraws;
					// a negative Result or a parse error leaves the flow layout empty.
					if (Result >= 0) {
						mTagList = JSON.parseArray(object.getJSONArray("mytag").toJSONString(),
								TagsEntity.class);
						showCustomTag("");
					}
					LogUtil.d(Tag, object.toJSONString());
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// The progress bar is hidden once the request ends, after success or error.
				pb.setVisibility(View.GONE);
			}
		});

	}

	private void showCustomTag(String str) {
		// Rebuilds from scratch so repeated calls don't stack buttons; an empty list leaves no
		// children and shows the no-result view.
		flowl.removeAllViews();

		for (TagsEntity v : this.mTagList) {
			Button skilltb = getTagButton(v);
			flowl.addView(skilltb);
		}
		if (flowl.getChildCount() > 0) {
			ly_tag_no_result.setVisibility(View.GONE);
		} else {
			ly_tag_no_result.setVisibility(View.VISIBLE);
		}
	}

	private Button getTagButton(TagsEntity tag) {

		FlowLayout.LayoutParams p = new FlowLayout.LayoutParams(
				FlowLayout.LayoutParams.WRAP_CONTENT,
				FlowLayout.LayoutParams.WRAP_CONTENT);

		int padding9 = Util.dp2Pixel(this, 3.0F);

		p.rightMargin = Util.dp2Pixel(this, 5.0F);
		p.topMargin = Util.dp2Pixel(this, 5.0F);
		int left = Util.dp2Pixel(this, 12.0F);
		int rigth = left;
		int top = Util.dp2Pixel(this, 8.0F);
		int bottom = top;

		// A CheckBox with a transparent button drawable looks like a label, and its checked state
		// drives the colours and the field text. Its TagsEntity is kept as the view tag for the
		// listener.
		CheckBox skilltb = new CheckBox(this);
		// The view id is tag.Id narrowed to int.
		skilltb.setId((int) tag.Id);
		skilltb.setText(tag.TagName);
		skilltb.setTag(tag);
		skilltb.setChecked(false);
		skilltb.setPadding(left, top, rigth, bottom);
		skilltb.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
		skilltb.setBackgroundResource(R.drawable.abc_button_custom_grey_lable);
		skilltb.setTextColor(getResources().getColor(R.color.subtitle2));
		skilltb.setLayoutParams(p);
		skilltb.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.abc_textsize_10_2));

		skilltb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				if (isChecked) {
					button.setBackgroundResource(R.drawable.abc_button_custom_blue2);
					button.setTextColor(getResources().getColor(R.color.white));

				} else {
					button.setBackgroundResource(R.drawable.abc_button_custom_grey_lable);
					button.setTextColor(getResources().getColor(R.color.subtitle2));
				}
				// Checking appends the tag name, separated by a space, and unchecking removes it.
				// For example, field "A" and tag "B" give "A B".
				TagsEntity mTagsEntity = (TagsEntity) button.getTag();
				String str = search_keyword_et.getText().toString();
				if (!isChecked) {
					// Padding both ends with a space lets the first and last names match as whole
					// words, so field "A B C" with "B" unchecked becomes " A C " and trims to "A
					// C".
					str = (" " + str + " ").replace(" " + mTagsEntity.TagName + " ", " ").trim();
				} else if (TextUtils.isEmpty(str)) {
					str = mTagsEntity.TagName;
				} else {
					str += " " + mTagsEntity.TagName;
				}
				// setText fires the text watcher, which updates tv_sure's visibility.
				search_keyword_et.setText(str);//编辑框中显示已选中的标签
			}
		});
		return skilltb;
	}
	String newTag;
	private void savaData() {
		//编辑框中显示的最新的标签
		newTag=search_keyword_et.getText().toString();
		// An empty field shows a toast and sends nothing.
		if(TextUtils.isEmpty(newTag)){
			Toast.makeText(context,"请输入标签内容",Toast.LENGTH_SHORT).show();
			return;
		}
		String url="/PlatformMeeting/AddNewTag/" + dataid;
		HashMap<String,String> params=new HashMap<>();
		params.put("newTag",newTag);
		NetManager netManager=new NetManager(context);
		netManager.get("", url, params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				Intent intent=new Intent();
				intent.putExtra("tagnames",newTag);
				setResult(Activity.RESULT_OK,intent);
				finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}
		});
	}
}
