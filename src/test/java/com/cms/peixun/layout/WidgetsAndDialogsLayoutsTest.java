package com.cms.peixun.layout;

import android.app.Dialog;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.cms.peixun.R;
import com.cms.peixun.widget.AVDetailTab;
import com.cms.peixun.widget.CenterTimer;
import com.cms.peixun.widget.CommonTipView;
import com.cms.peixun.widget.ConsultTitleItemView;
import com.cms.peixun.widget.SortTabView;
import com.cms.peixun.widget.TabView;
import com.cms.peixun.widget.TabView2;
import com.cms.peixun.widget.TextViewRequire;
import com.cms.peixun.widget.TitleBarView;
import com.cms.peixun.widget.UIHeaderBarView;
import com.cms.peixun.widget.UIProgressView;
import com.cms.peixun.widget.UserInfoItemView;
import com.cms.peixun.widget.assistant.AssistantItemView;
import com.cms.peixun.widget.meeting.MeetingSearchClassifyItem;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.jalmerex.LandLayoutVideo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The compound views, dialogs and rows of the widget, dialog and reply code open on their
 * layouts: each is built the way the app builds it, finds its views and shows what it is given.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsAndDialogsLayoutsTest {

    private FragmentActivity activity;

    @Before
    public void setUp() {
        // Any request or picture a page starts goes to this machine, where nothing answers.
        SharedPreferencesUtils prefs = SharedPreferencesUtils.getInstance(RuntimeEnvironment.getApplication());
        prefs.saveParam("HOST", "127.0.0.1");
        prefs.saveParam("HTTP_PORT", "9");
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private AttributeSet attrs(Object... pairs) {
        org.robolectric.android.AttributeSetBuilder b = Robolectric.buildAttributeSet();
        for (int i = 0; i < pairs.length; i += 2) b.addAttribute((Integer) pairs[i], (String) pairs[i + 1]);
        return b.build();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Shows the dialog as the app does and returns its content. */
    private View show(DialogFragment dialog) {
        dialog.show(activity.getSupportFragmentManager(), "dialog");
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = dialog.getDialog();
        assertTrue(d.isShowing());
        return dialog.getView() != null ? dialog.getView() : d.getWindow().getDecorView();
    }

    @Test
    public void eachOpensOnItsLayout() {
        Map<String, Callable<Object>> cases = new LinkedHashMap<>();

        cases.put("TitleBarView", () -> {
            TitleBarView v = new TitleBarView(activity, attrs(R.attr.text, "设置"));
            v.showOkViewText(true, "保存");
            assertEquals("设置", text(v, R.id.tv_title));
            assertEquals(View.VISIBLE, v.findViewById(R.id.tv_ok).getVisibility());
            return v.findViewById(R.id.iv_back).performClick();
        });
        cases.put("AVDetailTab", () -> {
            AVDetailTab v = new AVDetailTab(activity, attrs());
            int[] picked = {-1};
            v.setOnTabClickListener(i -> picked[0] = i);
            v.findViewById(R.id.rl_reply).performClick();
            assertEquals(1, picked[0]);
            return assertGone(v.findViewById(R.id.view_detail));
        });
        cases.put("CenterTimer", () -> {
            CenterTimer v = new CenterTimer(activity, attrs());
            v.setTime("1", "02", "03", "04");
            assertEquals("04", text(v, R.id.tv_center_timer_sec));
            v.setVisable(false);
            return assertGone(v.findViewById(R.id.layout_center_timer));
        });
        cases.put("CommonTipView", () -> {
            CommonTipView v = new CommonTipView(activity, attrs(R.attr.tip, "请填写", R.attr.require, "true"));
            assertEquals("请填写", text(v, R.id.tv_tip));
            return v.findViewById(R.id.tv_require).getVisibility() == View.VISIBLE;
        });
        cases.put("ConsultTitleItemView", () -> {
            ConsultTitleItemView v = new ConsultTitleItemView(activity, attrs(R.attr.showIcon, "false"));
            v.setTitle("咨询内容");
            assertEquals("咨询内容", text(v, R.id.tv_title));
            return assertGone(v.findViewById(R.id.iv_icon));
        });
        cases.put("SortTabView", () -> {
            SortTabView v = new SortTabView(activity, attrs(R.attr.text_1, "综合", R.attr.text_2, "价格", R.attr.text_3, "人气"));
            boolean[] asc = {true};
            int[] pos = {0};
            v.setOnTabClickListener((p, b) -> { pos[0] = p; asc[0] = b; });
            v.findViewById(R.id.rl_2).performClick();
            assertEquals(1, pos[0]);
            return text(v, R.id.tv_3).equals("人气");
        });
        cases.put("TabView", () -> {
            TabView v = new TabView(activity, attrs(R.attr.text_left, "未读", R.attr.text_right, "已读"));
            return text(v, R.id.tv_right).equals("已读") && v.findViewById(R.id.tv_left).performClick();
        });
        cases.put("TabView2", () -> {
            TabView2 v = new TabView2(activity, attrs(R.attr.text_left, "课程", R.attr.text_right, "直播"));
            v.findViewById(R.id.rl_right).performClick();
            return assertGone(v.findViewById(R.id.view_left));
        });
        cases.put("TextViewRequire", () -> {
            TextViewRequire v = new TextViewRequire(activity, attrs(R.attr.text, "姓名", R.attr.showTipRequire, "false"));
            assertEquals("姓名", text(v, R.id.tv_tip));
            return assertGone(v.findViewById(R.id.tv_tip_require));
        });
        cases.put("UIHeaderBarView", () -> {
            UIHeaderBarView v = new UIHeaderBarView(activity, attrs(R.attr.titleText, "通知", R.attr.buttonNextVisible, "true", R.attr.buttonNextText, "发送"));
            assertEquals("通知", text(v, R.id.textview_title));
            assertEquals("发送", text(v, R.id.button_next));
            return v.findViewById(R.id.button_next).getVisibility() == View.VISIBLE;
        });
        cases.put("UIProgressView", () -> {
            UIProgressView v = new UIProgressView(activity);
            v.setProgressText("正在提交");
            return text(v, R.id.textview_progress_text).equals("正在提交");
        });
        cases.put("UserInfoItemView", () -> {
            UserInfoItemView v = new UserInfoItemView(activity, attrs(R.attr.itemTitle, "学校", R.attr.type, "1", R.attr.hint, "请输入"));
            v.setContent(1, "第一中学");
            assertEquals("学校", v.getText());
            return v.getEditContent().equals("第一中学") && v.findViewById(R.id.tv_content).getVisibility() == View.GONE;
        });
        cases.put("AssistantItemView", () -> {
            AssistantItemView v = new AssistantItemView(activity, attrs(R.attr.helpTip, "提示", R.attr.moreText, "更多"));
            v.addContentView(new TextView(activity));
            assertEquals("更多", text(v, R.id.tv_btn));
            return v.findViewById(R.id.ll_content) != null;
        });
        cases.put("MeetingSearchClassifyItem", () -> {
            MeetingSearchClassifyItem v = new MeetingSearchClassifyItem(activity, attrs(R.attr.label, "会议类型"));
            v.addView(new TextView(activity));
            v.findViewById(R.id.iv_extend).performClick();
            assertEquals("会议类型", text(v, R.id.tv_title));
            return assertGone(v.findViewById(R.id.ll_container));
        });
        cases.put("LandLayoutVideo", () -> {
            LandLayoutVideo normal = new LandLayoutVideo(activity);
            assertTrue(normal.findViewById(R.id.progress) instanceof SeekBar);
            assertTrue(normal.findViewById(R.id.iv_background) instanceof ImageView);
            LandLayoutVideo full = new LandLayoutVideo(activity, true);
            assertNull(full.findViewById(R.id.progress));
            assertTrue(full.findViewById(R.id.start) instanceof ImageView);
            SharedPreferencesUtils.getInstance(activity).saveParam("ProgressBarEnabled", true);
            return new LandLayoutVideo(activity, true).findViewById(R.id.progress) instanceof SeekBar;
        });

        cases.put("CardView", () -> {
            com.cms.peixun.widget.card.CardView v = new com.cms.peixun.widget.card.CardView(activity, attrs());
            activity.setContentView(v);
            com.alibaba.fastjson.JSONObject card = new com.alibaba.fastjson.JSONObject();
            card.put("RealName", "吴九");
            v.init(activity.getSupportFragmentManager(), 1, 7, "我的名片", card);
            shadowOf(Looper.getMainLooper()).idle();
            androidx.viewpager.widget.ViewPager pager = v.findViewById(R.id.view_pager);
            assertEquals(5, pager.getAdapter().getCount());
            return text(pager, R.id.tv_username).equals("吴九");
        });

        // Dialogs.
        cases.put("base DialogAlertDialog", () -> {
            View v = show(com.cms.base.widget.fragmentdialog.DialogAlertDialog.getInstance("提示", "确定删除吗？", () -> { }));
            assertEquals("确定删除吗？", text(v, R.id.add_content_et));
            return assertGone(v.findViewById(R.id.cancelBtn));
        });
        cases.put("common DialogAlertDialog", () -> {
            View v = show(com.cms.common.widget.fragmentdialog.DialogAlertDialog.getInstance("提示", "内容", () -> { }, () -> { }));
            return text(v, R.id.title_dl).equals("提示") && v.findViewById(R.id.cancelBtn).getVisibility() == View.VISIBLE;
        });
        cases.put("peixun DialogAlertDialog", () -> {
            View v = show(com.cms.peixun.widget.dialogfragment.DialogAlertDialog.getInstance("提示", "内容", "好的", () -> { }));
            return text(v, R.id.okBtn).equals("好的");
        });
        cases.put("DialogTitleWithContent", () -> {
            View v = show(com.cms.peixun.widget.dialogfragment.DialogTitleWithContent.getInstance("标题", "正文", () -> { }));
            return text(v, R.id.add_content_et).equals("正文");
        });
        cases.put("DialogBoardInput", () -> {
            String[] out = {null};
            View v = show(com.cms.base.widget.fragmentdialog.DialogBoardInput.getInstance("午餐", "12.5", 0, c -> out[0] = c));
            v.findViewById(R.id.okBtn).performClick();
            return "午餐:12.5元".equals(out[0]);
        });
        cases.put("DialogSelectStartDateAndEndDate", () -> {
            int[] which = {-1};
            View v = show(com.cms.base.widget.fragmentdialog.DialogSelectStartDateAndEndDate.getInstance("08", "30", "17", "00", null, t -> which[0] = t));
            v.findViewById(R.id.rl_endtime).performClick();
            return which[0] == 1 && text(v, R.id.tv_start_time_minute).equals("30");
        });
        cases.put("DialogGo", () -> {
            String[] out = {null};
            View v = show(com.cms.common.widget.fragmentdialog.DialogGo.getInstance(c -> out[0] = c));
            ((EditText) v.findViewById(R.id.et_go)).setText("3");
            v.findViewById(R.id.okBtn).performClick();
            return "3".equals(out[0]);
        });
        cases.put("ExpertQuitDialog", () -> {
            String[] out = {null};
            View v = show(com.cms.common.widget.fragmentdialog.ExpertQuitDialog.getInstance(r -> out[0] = r));
            ((EditText) v.findViewById(R.id.et_reason)).setText("另有安排");
            v.findViewById(R.id.btn_ok).performClick();
            return "另有安排".equals(out[0]);
        });
        cases.put("DialogCourseUnderCarriage", () -> {
            String[] out = {null};
            View v = show(com.cms.peixun.widget.dialogfragment.DialogCourseUnderCarriage.getInstance(r -> out[0] = r));
            ((EditText) v.findViewById(R.id.et_reason)).setText("内容过期");
            v.findViewById(R.id.btn_ok).performClick();
            return "内容过期".equals(out[0]);
        });
        cases.put("DialogCT", () -> {
            com.cms.peixun.widget.dialogfragment.DialogCT dialog = new com.cms.peixun.widget.dialogfragment.DialogCT();
            String[] out = {null};
            dialog.setOnSureTapClickListener(r -> out[0] = r);
            View v = show(dialog);
            ((EditText) v.findViewById(R.id.et_reason)).setText("理由");
            v.findViewById(R.id.tv_bindSureTap).performClick();
            return "理由".equals(out[0]);
        });
        cases.put("DialogGrade", () -> {
            int[] out = {-1};
            View v = show(com.cms.peixun.widget.dialogfragment.DialogGrade.getInstance(g -> out[0] = g));
            ((android.widget.RatingBar) v.findViewById(R.id.ratingBar)).setRating(4);
            v.findViewById(R.id.tv_submit).performClick();
            return out[0] == 4;
        });
        cases.put("DialogShare", () -> {
            boolean[] out = {false};
            View v = show(com.cms.peixun.widget.dialogfragment.DialogShare.getInstance(() -> out[0] = true, () -> { }));
            v.findViewById(R.id.rl_share_zhixiao).performClick();
            return out[0];
        });
        cases.put("SameclassGoDialog", () -> {
            String[] out = {null};
            View v = show(com.cms.peixun.widget.dialogfragment.SameclassGoDialog.getInstance(new com.cms.peixun.widget.dialogfragment.SameclassGoDialog.OnItemClickListener() {
                public void onGoClick(String pageNum) { out[0] = pageNum; }
                public void onKeywordClick(String str) { }
                public void onUserSearchClick() { }
                public void onDateSearchClick() { }
            }));
            ((EditText) v.findViewById(R.id.et_go_num)).setText("12");
            v.findViewById(R.id.tv_go_num).performClick();
            return "12".equals(out[0]);
        });
        cases.put("PayResultDialog", () -> {
            View v = show(com.cms.peixun.zhifu.PayResultDialog.getInstance(false, null, "余额不足", () -> { }));
            assertEquals("付款失败", text(v, R.id.result_tv));
            return text(v, R.id.result_msg_tip_tv).equals("余额不足") && v.findViewById(R.id.left_btn) instanceof Button;
        });

        List<String> failed = new ArrayList<>();
        for (Map.Entry<String, Callable<Object>> c : cases.entrySet()) {
            try {
                Object ok = c.getValue().call();
                if (Boolean.FALSE.equals(ok)) failed.add(c.getKey() + ": not as shown");
            } catch (Throwable t) {
                failed.add(c.getKey() + ": " + t);
            }
        }
        assertEquals(new ArrayList<String>(), failed);
    }

    private static boolean assertGone(View v) {
        assertEquals(View.GONE, v.getVisibility());
        return true;
    }
}
