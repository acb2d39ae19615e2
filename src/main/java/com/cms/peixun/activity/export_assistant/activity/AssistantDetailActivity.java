/*
 * Shows one sales assistant's record, parsed from a JSON intent extra, and offers dismiss, appoint
 * and reject actions. Which of these appear depends on the caller's currentState extra paired with
 * the record's State. onCreate reads the extras, then initView fills the fixed layout and builds
 * extra rows in code through the getTextView helpers and PercentAdapter grids. Taps open dialogs
 * or child activities. The dialog callback or onActivityResult then builds an /api/sales/assistant
 * URL from the record's ids and hands it to _operationInterface, which posts it, shows the
 * server's msg and closes the screen three seconds after a non-negative code.
 */
package com.cms.peixun.activity.export_assistant.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.base.widget.NoScrollGridView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.sales.SalesAssistantModel;
import com.cms.peixun.common.Constants;
import com.cms.peixun.modules.sales.activity.SalesListActivity;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.TitleBarView;
import com.cms.peixun.widget.assistant.AssistantItemView;
import com.cms.peixun.widget.dialogfragment.DialogAlertDialog;
import com.cms.peixun.widget.dialogfragment.DialogCT;
import com.cms.peixun.widget.dialogfragment.DialogIdcard;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 销售助理详情
 */
public class AssistantDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Request code for RMAssistantActivity; onActivityResult matches it to send the appoint
     * request with the returned require text.
     */
    public static final int Request_rm = 1000;

    /**
     * Request code for JJAssistantActivity; its result carries the reject reason and five percent
     * values.
     */
    public static final int Request_jj = 1001;

    TitleBarView
            titleBarView;
    TextView
            tv_name;
    ImageView
            iv_idcard,
            iv_avatar;
    /**
     * ll_time receives the rows that addTimeTextView appends; it is never cleared, so calling that
     * method again would add duplicate rows.
     */
    LinearLayout
            ll_time
            //RM_JJ的布局
            ,ll_rm_jj;
    //titlebar显示的标题
    String
            title;

    /**
     * Section containers from the layout; initView shows or hides each one according to
     * currentState and detail.State.
     */
    AssistantItemView
            item_profiles,
            item_reason,
            item_reject,
            item_require,
            item_percent;
    //按钮的作用和显示根据currentState标记判断
    Button btn_opt;
    Button
            btn_bindRMTap,
            btn_bindJJTap;

    /**
     * Stays null when the detail extra is missing or empty; initView then skips every section, and
     * the action methods dereference it, so they depend on it being set.
     */
    SalesAssistantModel detail = null;

    /**
     * The activity itself, used to build views, toasts and intents, including inside the anonymous
     * callbacks.
     */
    Context context = this;

    //辞退理由，辞退接口必备参数
    String reason = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, whose findViewById calls resolve against it.
        setContentView(R.layout.activity_export_assistant_detail);

        String detailStr = getIntent().getStringExtra("detail");
        if (!TextUtils.isEmpty(detailStr)) {
            // Parses the whole record with fastjson; nothing catches a parse failure here, so an
            // unparsable string throws out of onCreate.
            detail = JSON.parseObject(detailStr, SalesAssistantModel.class);
        }
        title = getIntent().getStringExtra("title");
        // Defaults to 0 when absent, which takes the branches that show the appointment time and
        // the dismiss button.
        currentState = getIntent().getIntExtra("currentState", 0);
        initView();
    }

    private void initView() {
        titleBarView = (TitleBarView) findViewById(R.id.title_bar);
        if (!TextUtils.isEmpty(title)) {
            titleBarView.setTitle(title);
        }
        tv_name = (TextView) findViewById(R.id.tv_name);
        iv_idcard = (ImageView) findViewById(R.id.iv_idcard);
        ll_time = (LinearLayout) findViewById(R.id.ll_time);
        iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
        // Without a record only the title is set; every click listener below is also skipped, so
        // no action can fire.
        if (detail != null) {
            tv_name.setText(detail.realname);
            addTimeTextView();
            ImageLoader.getInstance().displayImage(Constants.getHttpBase(this) + detail.avatar, iv_avatar);
            //查看身份证照片
            iv_idcard.setOnClickListener(this);
            //个人简历
            item_profiles = (AssistantItemView) findViewById(R.id.item_profiles);
            // The resume shows for currentState 1 with State 0, the case that also gets the
            // appoint/reject bar. It also shows for currentState 2 with State 1, the case that
            // gets the appoint button.
            if ((currentState == 1 && detail.State == 0) || (currentState == 2 && detail.State == 1)) {
                item_profiles.setVisibility(View.VISIBLE);
                item_profiles.addContentView(getTextView(detail.Profiles));
            } else {
                item_profiles.setVisibility(View.GONE);
            }
            //佣金要求
            item_percent = (AssistantItemView) findViewById(R.id.item_percent);
            item_percent.addContentView(addPercentView());
            // Label choice: currentState 1 gives 佣金要求; currentState 0, or 2 with State 3, gives
            // 佣金; every other case gives 佣金提成比例. For example, currentState 2 with State 1 falls
            // through to the last label.
            item_percent.setTipText(
                    currentState == 1 ? "佣金要求" :
                            (currentState == 0 || currentState == 1 || (currentState == 2 && detail.State == 3)) ?
                                    "佣金" :
                                    "佣金提成比例");
            // The item's button opens SalesListActivity with no extras and no result code.
            item_percent.setOnBtnClickListener(new AssistantItemView.OnBtnClickListener() {
                @Override
                public void onClickListener() {
                    Intent intent = new Intent();
                    intent.setClass(context, SalesListActivity.class);
                    startActivity(intent);
                }
            });
            //拒绝意见的view
            item_reject = (AssistantItemView) findViewById(R.id.item_reject);
            // Rejection details appear only for currentState 2 with State 2, and they use the
            // Reject* percent fields rather than the current ones.
            if (currentState == 2 && detail.State == 2) {
                item_reject.setVisibility(View.VISIBLE);
                item_reject.addContentView(addRejectView());
            } else {
                item_reject.setVisibility(View.GONE);
            }
            //要求
            item_require = (AssistantItemView) findViewById(R.id.item_require);
            if (currentState == 0 || currentState == 2) {
                item_require.setVisibility(View.VISIBLE);
                item_require.addContentView(getTextView(detail.Require));
            } else {
                item_require.setVisibility(View.GONE);
            }
            //理由（辞职理由）
            item_reason = (AssistantItemView) findViewById(R.id.item_reason);
            // Only currentState 1 with State 2 shows this reason row, filled from detail.Reason,
            // the same field the reject section reads.
            if (currentState == 1 && detail.State == 2) {
                item_reason.setVisibility(View.VISIBLE);
                item_reason.setTipText(
                        currentState == 3 ? "辞退理由" : "辞职原因"
                );
                item_reason.addContentView(getTextView(detail.Reason));
            } else {
                item_reason.setVisibility(View.GONE);
            }

            btn_opt = (Button) findViewById(R.id.btn_opt);
            //状态选择
            ll_rm_jj = (LinearLayout) findViewById(R.id.ll_rm_jj);
            btn_bindRMTap = (Button) findViewById(R.id.btn_bindRMTap);
            btn_bindJJTap = (Button) findViewById(R.id.btn_bindJJTap);

            btn_bindRMTap.setOnClickListener(this);
            btn_bindJJTap.setOnClickListener(this);
            btn_opt.setOnClickListener(this);

            // btn_opt has three looks. Grey dismiss text is for currentState 0 with an assigned
            // assistant, grey decline text for a system-recommended one (IsSysAppoint), and blue
            // appoint text for currentState 2 with State 1. onClick repeats these tests to pick
            // the action.
            if (currentState == 0 || (currentState == 2 && detail.State == 1)) {
                btn_opt.setVisibility(View.VISIBLE);
                if (currentState == 0 && !detail.IsSysAppoint) {
                    btn_opt.setBackground(getDrawable(R.drawable.shape_corners_btn_grey));
                    btn_opt.setTextColor(getColor(R.color.black));
                    btn_opt.setText("辞退他");
                } else if (currentState == 0 && detail.IsSysAppoint) {
                    btn_opt.setBackground(getDrawable(R.drawable.shape_corners_btn_grey));
                    btn_opt.setTextColor(getColor(R.color.black));
                    btn_opt.setText("不接受系统推荐的这个助理");
                } else if (currentState == 2 && detail.State == 1) {
                    btn_opt.setBackgroundColor(getColor(R.color.color_blue));
                    btn_opt.setTextColor(getColor(R.color.white));
                    btn_opt.setText("任命");
                }
            } else {
                btn_opt.setVisibility(View.GONE);
            }
            // The appoint/reject bar belongs only to currentState 1 with State 0, so this bar and
            // btn_opt never show together.
            if (currentState == 1 && detail.State == 0) {
                ll_rm_jj.setVisibility(View.VISIBLE);
            } else {
                ll_rm_jj.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 显示拒绝理由界面
     */
    private LinearLayout addRejectView() {
        // Builds a vertical block: a tipped heading, the reason text, a second heading and a
        // two-column grid of four rejected percentages, giving two grid rows.
        LinearLayout llView = new LinearLayout(context);
        llView.setOrientation(LinearLayout.VERTICAL);
        llView.addView(getTextWithTipView("拒绝意见"));
        llView.addView(getTextView("" + detail.Reason));
        llView.addView(getTextWithTipView("佣金要求"));

        NoScrollGridView gridView = new NoScrollGridView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.setMargins(0, 20, 0, 10);
        gridView.setLayoutParams(params);
        gridView.setNumColumns(2);
        List<String> list = new ArrayList<>();
        // The (int) cast drops any fraction, so a stored 12.5 would read 12%.
        list.add("直播培训  " + (int) detail.RejectLivePercent + "%");
        list.add("点播课程  " + (int) detail.RejectCoursePercent + "%");
        list.add("会 议  " + (int) detail.RejectMeetingPercent + "%");
        list.add("咨 询  " + (int) detail.RejectConsultPercent + "%");
        gridView.setAdapter(new PercentAdapter(list));
        llView.addView(gridView);
        return llView;
    }

    /**
     * 有文字和一个蓝色标记
     */
    private LinearLayout getTextWithTipView(String text) {
        // Draws a 10x10 pixel blue square, centred vertically, followed by the text indented 10
        // pixels; the row uses LinearLayout's default horizontal orientation.
        LinearLayout llView = new LinearLayout(context);
        View view = new View(context);
        view.setBackgroundColor(getResources().getColor(R.color.color_blue));
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(10, 10);
        lParams.gravity = Gravity.CENTER_VERTICAL;
        view.setLayoutParams(lParams);
        llView.addView(view);
        llView.addView(getTextView(10, text));
        return llView;
    }

    /**
     * 显示佣金的GridView
     */
    private LinearLayout addPercentView() {
        // Builds the same grid as addRejectView, but with the five current percentages including
        // public class; with two columns, the fifth cell sits alone on a third row.
        LinearLayout llView = new LinearLayout(context);
        llView.setOrientation(LinearLayout.VERTICAL);
        llView.addView(getTextView("提成比例"));
        NoScrollGridView gridView = new NoScrollGridView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.setMargins(0, 20, 0, 10);
        gridView.setLayoutParams(params);
        gridView.setNumColumns(2);
        List<String> list = new ArrayList<>();
        list.add("直播培训  " + (int) detail.LivePercent + "%");
        list.add("点播课程  " + (int) detail.CoursePercent + "%");
        list.add("会 议  " + (int) detail.MeetingPercent + "%");
        list.add("咨 询  " + (int) detail.ConsultPercent + "%");
        list.add("公开课  " + (int) detail.PublicClassPercent + "%");
        gridView.setAdapter(new PercentAdapter(list));
        llView.addView(gridView);
        return llView;
    }

    /**
     * 根据当前状态添加相应的时间（任命时间，邀请时间，截至时间）
     */
    private void addTimeTextView() {
        // Branch order matters for currentState 2: State 0, 1 or 2 shows invite and deadline
        // times, State 3 shows UpdateTime as appointment time, State 4 shows the expired label,
        // and any other State adds nothing. For example, currentState 2 with State 3 fails the
        // first test and matches the second.
        if (currentState == 2 && (detail.State == 0 || detail.State == 1 || detail.State == 2)) //邀请推广
        {
            ll_time.addView(getTextView("邀请时间：" + detail.CreateTime));
            ll_time.addView(getTextView("答复截止时间：：" + detail.DeadLineTime));
        } else if (currentState == 0 || (currentState == 2 && detail.State == 3)) {
            ll_time.addView(getTextView("任命时间：" + detail.UpdateTime));
        } else if (currentState == 1) {
            ll_time.addView(getTextView("申请时间：" + detail.CreateTime));
        } else if (currentState == 4) {
            ll_time.addView(getTextView("辞职时间：" + detail.CreateTime));
        } else if (currentState == 2 && detail.State == 4) {
            ll_time.addView(getTextView("已过期"));
        } else if (currentState == 3) {
            ll_time.addView(getTextView("辞退时间：" + detail.CreateTime));
        }
    }

    TextView getTextView(String text) {
        return getTextView(0, text);
    }

    /**
     * -2 is WRAP_CONTENT, and the margin is applied on the left only. Null or empty text becomes
     * 暂无, so a blank field still shows a placeholder.
     */
    TextView getTextView(int margin, String text) {
        TextView textView = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        params.setMargins(margin, 0, 0, 0);
        textView.setLayoutParams(params);
        textView.setText(TextUtils.isEmpty(text) ? "暂无" : text);
        textView.setTextColor(getColor(R.color.grey));
        return textView;
    }

    private void showIdcard() {
        // Passes the record's front and back ID image values to the dialog.
        DialogIdcard frag = DialogIdcard.getInstance(detail.IdCardFront, detail.IdCardBehind);
        frag.show(getSupportFragmentManager(), "");
    }

    /**
     * Set once in onCreate from the intent and read by every visibility decision and by bindRMTap;
     * the values 0 to 4 are tested.
     */
    int currentState;

    /**
     * 办理业务的接口
     */
    private void _operationInterface(String url, HashMap<String, String> param) {
        // A null map becomes an empty one, so the appoint-by-invite call can pass null.
        HashMap<String, String> params = param == null ? new HashMap<>() : param;
        NetManager netManager = new NetManager(context);
        netManager.post("", url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject object = JSON.parseObject(response.body());
                    // getInteger returns a boxed value, so a missing code field throws on
                    // unboxing, and a non-JSON body throws on parsing. Both land in the catch
                    // before any toast is shown.
                    int code = object.getInteger("code");
                    String msg = object.getString("msg");
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                    // A non-negative code counts as success, and the screen closes after 3000 ms
                    // so the long toast is seen first. Negative codes leave the screen open for
                    // another try.
                    if (code >= 0) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 3000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 辞退的弹框
     */
    private void bindCTTap() {
        DialogCT dialogCT = new DialogCT();
        dialogCT.show(getSupportFragmentManager(), "");
        dialogCT.setOnSureTapClickListener(new DialogCT.OnSureTapClickListener() {
            @Override
            public void onClickListener(String text) {
                // The confirmed text is stored in reason before bindSurePS runs, because that
                // method reads the field rather than taking a parameter.
                reason = text;
                bindSurePS();
            }
        });
    }

    /**
     * 点了确定后的请求辞退销售的接口
     */
    private void bindSurePS() {
        // The dismiss endpoint is keyed by TeacherPercentId and AssistantUserId; type is always 1
        // here, and reason comes from the dialog and may be empty.
        String url = "/api/sales/assistant/" + detail.TeacherPercentId + "/dismiss/" + detail.AssistantUserId;
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "1");
        params.put("reason", reason);
        _operationInterface(url, params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Data is read only on RESULT_OK, so a cancelled child activity sends no request.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Request_rm) {
                // Applications are appointed by ApplyId, whereas bindRMTap posts invitations by
                // InviteId.
                String url = "/api/sales/assistant/" + detail.ApplyId + "/appointapply/" + detail.AssistantUserId;
                HashMap<String, String> params = new HashMap<>();
                String require = data.getStringExtra("require");
                params.put("require", require);
                _operationInterface(url, params);
            } else if (requestCode == Request_jj) {
                String url = "/api/sales/assistant/" + detail.ApplyId + "/reject/" + detail.AssistantUserId;
                HashMap<String, String> params = new HashMap<>();
                // These keys must match what JJAssistantActivity puts in its result; a missing
                // extra yields a null value in the map.
                params.put("reason", data.getStringExtra("reason"));
                params.put("consultpercent", data.getStringExtra("consultpercent"));
                params.put("meetingpercent", data.getStringExtra("meetingpercent"));
                params.put("livepercent", data.getStringExtra("livepercent"));
                params.put("coursepercent", data.getStringExtra("coursepercent"));
                params.put("publicClassPercent", data.getStringExtra("publicClassPercent"));
                _operationInterface(url, params);
            }
        }
    }

    /**
     * 任命的弹框
     */
    private void bindRMTap() {
        DialogAlertDialog dialogAD = DialogAlertDialog.getInstance("任命", "您确定要任命" + detail.realname + "做您的助理吗？", new DialogAlertDialog.OnSubmitClickListener() {
            @Override
            public void onSubmitClick() {
                // When IsCanAppoint is true, the appointment is blocked with a toast asking the
                // user to dismiss the current assistant first.
                if (detail.IsCanAppoint) {
                    Toast.makeText(context, "您必须辞退现任助理，才能任命新助理", Toast.LENGTH_LONG).show();
                } else {
                    // currentState 2 posts the invite appointment directly with no parameters.
                    // Other states, reached from the appoint/reject bar, first collect a require
                    // text in RMAssistantActivity.
                    if (currentState == 2) { //邀请推广接口的补充接口
                        String url = "/api/sales/assistant/" + detail.InviteId + "/appointinvite/" + detail.AssistantUserId;
                        _operationInterface(url, null);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(context, RMAssistantActivity.class);
                        startActivityForResult(intent, Request_rm);
                    }
                }
            }
        }, new DialogAlertDialog.OnCancleClickListener() {
            // Cancelling sends no request.
            @Override
            public void onCancleClick() {

            }
        });
        dialogAD.show(getSupportFragmentManager(), "");
    }

    /**
     * 拒绝接口
     */
    private void bindJJTap() {
        // No extras go out; the reject form returns everything through onActivityResult under
        // Request_jj.
        Intent intent = new Intent();
        intent.setClass(context, JJAssistantActivity.class);
        startActivityForResult(intent, Request_jj);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_idcard:
                showIdcard();
                break;
            //    currentState为0时：任命别人做自己的助理时该按钮为辞退他，被系统推荐助理时该按钮为不接受这个助理
            //    currentState为2且State为1时：该按钮为任命这个助理
            case R.id.btn_opt:
                // Both IsSysAppoint cases open the same dismiss dialog and hit the same endpoint;
                // only the button text differs.
                if (currentState == 0 && !detail.IsSysAppoint) { //辞退
                    bindCTTap();
                } else if (currentState == 0 && detail.IsSysAppoint) {
                    bindCTTap();
                } else if (currentState == 2 && detail.State == 1) {
                    bindRMTap();
                }
                break;
            case R.id.btn_bindRMTap:
                bindRMTap();
                break;
            case R.id.btn_bindJJTap:
                bindJJTap();
                break;
        }
    }

    /**
     * Produces one grid cell per label string, using the list the caller built.
     */
    class PercentAdapter extends BaseAdapter {
        List<String> list = new ArrayList<>();
        protected LayoutInflater mInflater;

        public PercentAdapter(List<String> list) {
            this.list = list;
            mInflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh view is inflated for each position and convertView is not reused; the lists
            // here hold four or five entries.
            View view = mInflater.inflate(R.layout.percent_item, null, false);
            TextView tvPercent = (TextView) view.findViewById(R.id.tv_percent);
            tvPercent.setText(list.get(position));
            return view;
        }
    }
}
