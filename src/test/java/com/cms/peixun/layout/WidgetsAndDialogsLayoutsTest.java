/*
 * Builds each compound view, dialog fragment, popup window and DialogUtils dialog in a Robolectric
 * activity, then checks that its layout inflates, its views can be found and it shows or returns
 * what it is given. Each check is a Callable stored under a name in an insertion-ordered map.
 * eachOpensOnItsLayout runs the checks one by one, each on a fresh FragmentActivity, and records a
 * message for every check that throws or returns Boolean.FALSE. It fails once at the end with all
 * the messages. The helpers show, decor and latest bring a dialog up and hand back its root view
 * after draining the main looper, shows searches a view tree for text, and assertGone lets a
 * visibility check serve as a check's result.
 */
package com.cms.peixun.layout;

import android.app.Dialog;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.cms.peixun.ProgramHost;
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

    /**
     * Shared by every helper and every case. The loop assigns a new activity before each case
     * runs, and the lambdas read this field when they are called rather than when they are
     * created, so each case works on the screen built for it.
     */
    private FragmentActivity activity;

    @Before
    public void setUp() {
        // Any request or picture a page starts goes to this machine, where nothing answers.
        ProgramHost.pointAt(RuntimeEnvironment.getApplication(), 9);
        // setup() takes the activity through create, start and resume, so views and fragments can
        // attach to a live window.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * Reads the arguments as alternating attribute resource id and string value; for example,
     * attrs(R.attr.text, "设置") adds one attribute. An odd count throws
     * ArrayIndexOutOfBoundsException at pairs[i + 1], and a wrong element type throws
     * ClassCastException; the case loop reports either. With no arguments the set is empty.
     */
    private AttributeSet attrs(Object... pairs) {
        org.robolectric.android.AttributeSetBuilder b = Robolectric.buildAttributeSet();
        for (int i = 0; i < pairs.length; i += 2) b.addAttribute((Integer) pairs[i], (String) pairs[i + 1]);
        return b.build();
    }

    /**
     * Casts the found view to TextView. A missing id gives a NullPointerException and a view of
     * another type gives a ClassCastException, and the loop records either as that case's failure.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Shows the dialog as the app does and returns its content. */
    private View show(DialogFragment dialog) {
        // DialogFragment.show only queues a fragment transaction. The next line forces it to run,
        // so the dialog exists before the looper is idled.
        dialog.show(activity.getSupportFragmentManager(), dialog.getClass().getName());
        activity.getSupportFragmentManager().executePendingTransactions();
        // Runs the tasks the dialog posted while opening, so its views are filled in before the
        // caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = dialog.getDialog();
        // Fails the case if the fragment never brought its dialog up.
        assertTrue(d.isShowing());
        // A fragment that inflates its own content in onCreateView has a view to return. A
        // fragment that builds its dialog some other way has none, so the whole window's decor
        // view is searched instead.
        return dialog.getView() != null ? dialog.getView() : d.getWindow().getDecorView();
    }

    /**
     * camera starts at a sentinel the case chooses, so an untouched callback never matches
     * INIT_NO_CAMERA. The result is true only if the camera container was inflated, the callback
     * reported INIT_NO_CAMERA, and the fragment no longer holds a dialog.
     */
    private boolean opensThenClosesWithoutCamera(DialogFragment dialog, int[] camera) {
        // Grants the camera permission to the application before the dialog opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        dialog.show(activity.getSupportFragmentManager(), dialog.getClass().getName());
        activity.getSupportFragmentManager().executePendingTransactions();
        // The container is looked up before the looper runs, because the dialog is expected to be
        // gone once the posted camera work has run.
        boolean found = dialog.getView().findViewById(R.id.container_isShowCamera) != null;
        shadowOf(Looper.getMainLooper()).idle();
        // getDialog() is null after the fragment dismisses its dialog, which is how the closing is
        // checked.
        return found && camera[0] == com.cms.peixun.common.camera2.rhcamera2.Camera2Fragment.INIT_NO_CAMERA && dialog.getDialog() == null;
    }

    @Test
    public void eachOpensOnItsLayout() {
        // A LinkedHashMap keeps the cases in the order they are written, both for running and for
        // the failure list. A second put with the same key would silently replace the earlier
        // case.
        Map<String, Callable<Object>> cases = new LinkedHashMap<>();

        // The title comes from the text attribute, and showOkViewText(true, ...) makes the ok view
        // visible. performClick returns true only if a click listener ran, so the case also fails
        // when the back view has no listener.
        cases.put("TitleBarView", () -> {
            TitleBarView v = new TitleBarView(activity, attrs(R.attr.text, "设置"));
            v.showOkViewText(true, "保存");
            assertEquals("设置", text(v, R.id.tv_title));
            assertEquals(View.VISIBLE, v.findViewById(R.id.tv_ok).getVisibility());
            return v.findViewById(R.id.iv_back).performClick();
        });
        // Clicking the reply area must report tab index 1 to the listener and hide the detail
        // view's marker.
        cases.put("AVDetailTab", () -> {
            AVDetailTab v = new AVDetailTab(activity, attrs());
            int[] picked = {-1};
            v.setOnTabClickListener(i -> picked[0] = i);
            v.findViewById(R.id.rl_reply).performClick();
            assertEquals(1, picked[0]);
            return assertGone(v.findViewById(R.id.view_detail));
        });
        // The fourth argument of setTime is the value shown in the seconds field, and
        // setVisable(false) hides the whole timer layout.
        cases.put("CenterTimer", () -> {
            CenterTimer v = new CenterTimer(activity, attrs());
            v.setTime("1", "02", "03", "04");
            assertEquals("04", text(v, R.id.tv_center_timer_sec));
            v.setVisable(false);
            return assertGone(v.findViewById(R.id.layout_center_timer));
        });
        // With the require attribute set to "true", the required mark must be visible; the case
        // returns that visibility as its result.
        cases.put("CommonTipView", () -> {
            CommonTipView v = new CommonTipView(activity, attrs(R.attr.tip, "请填写", R.attr.require, "true"));
            assertEquals("请填写", text(v, R.id.tv_tip));
            return v.findViewById(R.id.tv_require).getVisibility() == View.VISIBLE;
        });
        // showIcon set to "false" must leave the icon gone, and setTitle writes the title view.
        cases.put("ConsultTitleItemView", () -> {
            ConsultTitleItemView v = new ConsultTitleItemView(activity, attrs(R.attr.showIcon, "false"));
            v.setTitle("咨询内容");
            assertEquals("咨询内容", text(v, R.id.tv_title));
            return assertGone(v.findViewById(R.id.iv_icon));
        });
        // Clicking the second tab (rl_2) must report position 1, so positions count from zero. The
        // third label, from text_3, must be shown.
        cases.put("SortTabView", () -> {
            SortTabView v = new SortTabView(activity, attrs(R.attr.text_1, "综合", R.attr.text_2, "价格", R.attr.text_3, "人气"));
            boolean[] asc = {true};
            int[] pos = {0};
            v.setOnTabClickListener((p, b) -> { pos[0] = p; asc[0] = b; });
            v.findViewById(R.id.rl_2).performClick();
            assertEquals(1, pos[0]);
            return text(v, R.id.tv_3).equals("人气");
        });
        // Because of &&, the left tab is clicked only when the right label matches. The click must
        // reach a listener for the case to pass.
        cases.put("TabView", () -> {
            TabView v = new TabView(activity, attrs(R.attr.text_left, "未读", R.attr.text_right, "已读"));
            return text(v, R.id.tv_right).equals("已读") && v.findViewById(R.id.tv_left).performClick();
        });
        // After the right tab is clicked, the left tab's marker view must be gone.
        cases.put("TabView2", () -> {
            TabView2 v = new TabView2(activity, attrs(R.attr.text_left, "课程", R.attr.text_right, "直播"));
            v.findViewById(R.id.rl_right).performClick();
            return assertGone(v.findViewById(R.id.view_left));
        });
        // showTipRequire set to "false" hides the required mark next to the label text.
        cases.put("TextViewRequire", () -> {
            TextViewRequire v = new TextViewRequire(activity, attrs(R.attr.text, "姓名", R.attr.showTipRequire, "false"));
            assertEquals("姓名", text(v, R.id.tv_tip));
            return assertGone(v.findViewById(R.id.tv_tip_require));
        });
        // buttonNextVisible and buttonNextText must show the next button with the given text,
        // beside the title from titleText.
        cases.put("UIHeaderBarView", () -> {
            UIHeaderBarView v = new UIHeaderBarView(activity, attrs(R.attr.titleText, "通知", R.attr.buttonNextVisible, "true", R.attr.buttonNextText, "发送"));
            assertEquals("通知", text(v, R.id.textview_title));
            assertEquals("发送", text(v, R.id.button_next));
            return v.findViewById(R.id.button_next).getVisibility() == View.VISIBLE;
        });
        cases.put("UIProgressView", () -> {
            // Built from a context alone, with no attribute set; setProgressText fills the
            // progress label.
            UIProgressView v = new UIProgressView(activity);
            v.setProgressText("正在提交");
            return text(v, R.id.textview_progress_text).equals("正在提交");
        });
        cases.put("UserInfoItemView", () -> {
            // With type "1", setContent(1, ...) must put the value in the edit field and hide the
            // plain content view. getText returns the item title from itemTitle, not the content.
            UserInfoItemView v = new UserInfoItemView(activity, attrs(R.attr.itemTitle, "学校", R.attr.type, "1", R.attr.hint, "请输入"));
            v.setContent(1, "第一中学");
            assertEquals("学校", v.getText());
            return v.getEditContent().equals("第一中学") && v.findViewById(R.id.tv_content).getVisibility() == View.GONE;
        });
        cases.put("AssistantItemView", () -> {
            AssistantItemView v = new AssistantItemView(activity, attrs(R.attr.helpTip, "提示", R.attr.moreText, "更多"));
            // A child is added through addContentView before the check, and the moreText attribute
            // must appear on the button view.
            v.addContentView(new TextView(activity));
            assertEquals("更多", text(v, R.id.tv_btn));
            return v.findViewById(R.id.ll_content) != null;
        });
        cases.put("MeetingSearchClassifyItem", () -> {
            MeetingSearchClassifyItem v = new MeetingSearchClassifyItem(activity, attrs(R.attr.label, "会议类型"));
            // A child is added first so the container has content. On a fresh item, one click on
            // the expand icon must leave the container gone.
            v.addView(new TextView(activity));
            v.findViewById(R.id.iv_extend).performClick();
            assertEquals("会议类型", text(v, R.id.tv_title));
            return assertGone(v.findViewById(R.id.ll_container));
        });
        cases.put("LandLayoutVideo", () -> {
            // The one-argument constructor inflates a layout with a SeekBar progress bar and a
            // background image.
            LandLayoutVideo normal = new LandLayoutVideo(activity);
            assertTrue(normal.findViewById(R.id.progress) instanceof SeekBar);
            assertTrue(normal.findViewById(R.id.iv_background) instanceof ImageView);
            // The constructor with true has no progress view while the preference is unset, but
            // still has a start button.
            LandLayoutVideo full = new LandLayoutVideo(activity, true);
            assertNull(full.findViewById(R.id.progress));
            assertTrue(full.findViewById(R.id.start) instanceof ImageView);
            // Once ProgressBarEnabled is saved as true, the same constructor does include the
            // SeekBar. The value is not cleared afterwards, so later cases in this run see it set.
            SharedPreferencesUtils.getInstance(activity).saveParam("ProgressBarEnabled", true);
            return new LandLayoutVideo(activity, true).findViewById(R.id.progress) instanceof SeekBar;
        });

        cases.put("CardView", () -> {
            com.cms.peixun.widget.card.CardView v = new com.cms.peixun.widget.card.CardView(activity, attrs());
            // The card is attached to the activity before init, because init receives the
            // activity's fragment manager for its pages.
            activity.setContentView(v);
            com.alibaba.fastjson.JSONObject card = new com.alibaba.fastjson.JSONObject();
            card.put("RealName", "吴九");
            v.init(activity.getSupportFragmentManager(), 1, 7, "我的名片", card);
            // Lets the pager and its pages finish building before the adapter is counted.
            shadowOf(Looper.getMainLooper()).idle();
            androidx.viewpager.widget.ViewPager pager = v.findViewById(R.id.view_pager);
            // With these init arguments the pager must hold five pages.
            assertEquals(5, pager.getAdapter().getCount());
            // text searches the pager's tree and returns the first tv_username it finds, which
            // must show the RealName put in the card object.
            return text(pager, R.id.tv_username).equals("吴九");
        });

        // Dialogs.
        cases.put("base DialogAlertDialog", () -> {
            // Built with a single callback, this dialog shows its message in add_content_et and
            // hides the cancel button.
            View v = show(com.cms.base.widget.fragmentdialog.DialogAlertDialog.getInstance("提示", "确定删除吗？", () -> { }));
            assertEquals("确定删除吗？", text(v, R.id.add_content_et));
            return assertGone(v.findViewById(R.id.cancelBtn));
        });
        cases.put("common DialogAlertDialog", () -> {
            // Given both an ok and a cancel callback, this dialog shows the cancel button and puts
            // the title in title_dl.
            View v = show(com.cms.common.widget.fragmentdialog.DialogAlertDialog.getInstance("提示", "内容", () -> { }, () -> { }));
            return text(v, R.id.title_dl).equals("提示") && v.findViewById(R.id.cancelBtn).getVisibility() == View.VISIBLE;
        });
        cases.put("peixun DialogAlertDialog", () -> {
            // The third argument of getInstance is the label of the ok button.
            View v = show(com.cms.peixun.widget.dialogfragment.DialogAlertDialog.getInstance("提示", "内容", "好的", () -> { }));
            return text(v, R.id.okBtn).equals("好的");
        });
        cases.put("DialogTitleWithContent", () -> {
            // The content string must be shown in add_content_et.
            View v = show(com.cms.peixun.widget.dialogfragment.DialogTitleWithContent.getInstance("标题", "正文", () -> { }));
            return text(v, R.id.add_content_et).equals("正文");
        });
        cases.put("DialogBoardInput", () -> {
            String[] out = {null};
            // Clicking ok must hand back the name and amount joined with a colon and followed by
            // the currency suffix: "午餐" and "12.5" give "午餐:12.5元".
            View v = show(com.cms.base.widget.fragmentdialog.DialogBoardInput.getInstance("午餐", "12.5", 0, c -> out[0] = c));
            v.findViewById(R.id.okBtn).performClick();
            return "午餐:12.5元".equals(out[0]);
        });
        cases.put("DialogGo", () -> {
            String[] out = {null};
            // Whatever is typed in et_go must be handed back unchanged when ok is clicked.
            View v = show(com.cms.common.widget.fragmentdialog.DialogGo.getInstance(c -> out[0] = c));
            ((EditText) v.findViewById(R.id.et_go)).setText("3");
            v.findViewById(R.id.okBtn).performClick();
            return "3".equals(out[0]);
        });
        cases.put("ExpertQuitDialog", () -> {
            String[] out = {null};
            // The reason typed in et_reason must be handed to the callback when btn_ok is clicked.
            View v = show(com.cms.common.widget.fragmentdialog.ExpertQuitDialog.getInstance(r -> out[0] = r));
            ((EditText) v.findViewById(R.id.et_reason)).setText("另有安排");
            v.findViewById(R.id.btn_ok).performClick();
            return "另有安排".equals(out[0]);
        });
        cases.put("DialogCourseUnderCarriage", () -> {
            String[] out = {null};
            // Same check as the previous case for the course dialog: the typed reason must reach
            // the callback when btn_ok is clicked.
            View v = show(com.cms.peixun.widget.dialogfragment.DialogCourseUnderCarriage.getInstance(r -> out[0] = r));
            ((EditText) v.findViewById(R.id.et_reason)).setText("内容过期");
            v.findViewById(R.id.btn_ok).performClick();
            return "内容过期".equals(out[0]);
        });
        cases.put("DialogCT", () -> {
            // This dialog is created with its constructor, so its listener is set before show
            // rather than passed in.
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
            // setRating(4) must come back through the callback as the integer 4 once the submit
            // view is clicked.
            View v = show(com.cms.peixun.widget.dialogfragment.DialogGrade.getInstance(g -> out[0] = g));
            ((android.widget.RatingBar) v.findViewById(R.id.ratingBar)).setRating(4);
            v.findViewById(R.id.tv_submit).performClick();
            return out[0] == 4;
        });
        cases.put("DialogShare", () -> {
            boolean[] out = {false};
            // Only the first callback is wired to rl_share_zhixiao, and clicking it must set the
            // flag.
            View v = show(com.cms.peixun.widget.dialogfragment.DialogShare.getInstance(() -> out[0] = true, () -> { }));
            v.findViewById(R.id.rl_share_zhixiao).performClick();
            return out[0];
        });
        cases.put("SameclassGoDialog", () -> {
            String[] out = {null};
            // Only onGoClick is checked: the page number typed in et_go_num must reach it when
            // tv_go_num is clicked.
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
            // A false first argument must select the failure title, and the third argument must be
            // shown as the message, with a Button in the left slot.
            View v = show(com.cms.peixun.zhifu.PayResultDialog.getInstance(false, null, "余额不足", () -> { }));
            assertEquals("付款失败", text(v, R.id.result_tv));
            return text(v, R.id.result_msg_tip_tv).equals("余额不足") && v.findViewById(R.id.left_btn) instanceof Button;
        });

        // More compound views.
        cases.put("AddressbookTabbarView", () -> {
            // The right tab must have a click listener, and the left label must exist.
            com.cms.peixun.widget.AddressbookTabbarView v = new com.cms.peixun.widget.AddressbookTabbarView(activity, attrs());
            return v.findViewById(R.id.rl_right).performClick() && v.findViewById(R.id.tv_left) != null;
        });
        cases.put("ConsultUnitTypeView", () -> {
            com.cms.peixun.widget.ConsultUnitTypeView v = new com.cms.peixun.widget.ConsultUnitTypeView(activity, attrs());
            // The view is attached before init. init is given the view itself, and the looper is
            // idled afterwards so posted work finishes before the unit label is read.
            activity.setContentView(v);
            v.init(v, 2, 1, true);
            v.setUnitTypeName("图文咨询");
            shadowOf(Looper.getMainLooper()).idle();
            // contains is used because the label may hold more than the unit name passed in.
            return text(v, R.id.tv_unit).contains("图文咨询");
        });
        cases.put("FunctionTipView", () -> {
            com.cms.peixun.widget.FunctionTipView v = new com.cms.peixun.widget.FunctionTipView(activity, attrs());
            // setTitle fills tv_title, and the layout must also have a "more" view.
            v.setTitle("热门课程");
            return text(v, R.id.tv_title).equals("热门课程") && v.findViewById(R.id.tv_more) != null;
        });
        cases.put("SalesTabBar", () -> {
            com.cms.peixun.widget.SalesTabBar v = new com.cms.peixun.widget.SalesTabBar(activity, attrs());
            // With these flags and a null last argument, the sales money view must be gone.
            v.init(true, false, true, null);
            v.setTimeStr("2024-01-01", "2024-02-01");
            assertGone(v.findViewById(R.id.tv_sales_money));
            // The start time passed to setTimeStr must appear somewhere in the time label.
            return text(v, R.id.tv_sales_time).contains("2024-01-01");
        });
        cases.put("SearchView", () -> {
            com.cms.peixun.widget.SearchView v = new com.cms.peixun.widget.SearchView(activity, attrs());
            ((EditText) v.findViewById(R.id.et_keyword)).setText("安全");
            // getKeyword reads back what was typed into et_keyword.
            return v.getKeyword().equals("安全") && v.findViewById(R.id.tv_search_adv) != null;
        });
        cases.put("SettingItemView", () -> {
            com.cms.peixun.widget.SettingItemView v = new com.cms.peixun.widget.SettingItemView(activity, attrs());
            // setTitle writes the text shown in tv_title.
            v.setTitle("清除缓存");
            return text(v, R.id.tv_title).equals("清除缓存");
        });
        cases.put("ReplyBarView", () -> {
            com.cms.common.widget.reply.ReplyBarView v = new com.cms.common.widget.reply.ReplyBarView(activity, attrs());
            // The bar is attached before the click so its panel can be shown.
            activity.setContentView(v);
            v.findViewById(R.id.iv_face).performClick();
            // Clicking the face icon must place the face grid inside fl_panel; parent identity is
            // checked rather than visibility.
            return v.findViewById(R.id.faces_gv).getParent() == v.findViewById(R.id.fl_panel);
        });
        cases.put("ReplyBarView2", () -> {
            com.cms.common.widget.reply.ReplyBarView2 v = new com.cms.common.widget.reply.ReplyBarView2(activity, attrs());
            activity.setContentView(v);
            // The face click must not throw, and the bar must expose its edit text and have an
            // audio button.
            v.findViewById(R.id.iv_face).performClick();
            return v.getEditText() != null && v.findViewById(R.id.iv_audio) != null;
        });
        cases.put("ReplyBarView3", () -> {
            com.cms.common.widget.reply.ReplyBarView3 v = new com.cms.common.widget.reply.ReplyBarView3(activity, attrs());
            activity.setContentView(v);
            // Same as the previous case for the third bar, which must have an rl_container instead
            // of an audio button.
            v.findViewById(R.id.iv_face).performClick();
            return v.getEditText() != null && v.findViewById(R.id.rl_container) != null;
        });

        // Popups.
        cases.put("QuestionPopwindow", () -> {
            // A single question of type 1 must produce the single-choice grid. The close view must
            // have a click listener.
            com.cms.peixun.bean.plan.ElectricityPlanQuestionBankEntity q = new com.cms.peixun.bean.plan.ElectricityPlanQuestionBankEntity();
            q.QuestionType = 1; q.Title = "题";
            List<com.cms.peixun.bean.plan.ElectricityPlanQuestionBankEntity> list = new ArrayList<>();
            list.add(q);
            com.cms.common.widget.QuestionPopwindow w = new com.cms.common.widget.QuestionPopwindow(activity, list, true, 0, () -> { });
            w.showAtLocation(activity.getWindow().getDecorView(), android.view.Gravity.BOTTOM, 0, 0);
            return w.getContentView().findViewById(R.id.gv_single) != null && w.getContentView().findViewById(R.id.tv_close).performClick();
        });
        cases.put("UICommentPopwindow", () -> {
            // A one-comment list is enough to build the popup's list. The looper is idled before
            // the content view is read.
            com.cms.peixun.bean.article.ArticleCommentEntity c = new com.cms.peixun.bean.article.ArticleCommentEntity();
            c.RealName = "张敏"; c.CommentContent = "继续加油！";
            List<com.cms.peixun.bean.article.ArticleCommentEntity> list = new ArrayList<>();
            list.add(c);
            com.cms.common.widget.UICommentPopwindow w = new com.cms.common.widget.UICommentPopwindow(activity, list);
            w.showAtLocation(activity.getWindow().getDecorView(), android.view.Gravity.BOTTOM, 0, 0);
            shadowOf(Looper.getMainLooper()).idle();
            return w.getContentView() != null;
        });
        cases.put("UIVideoNumCommentPopwindow", () -> {
            // Built with only a numeric argument, the popup must show and have content once the
            // looper is idled.
            com.cms.common.widget.UIVideoNumCommentPopwindow w = new com.cms.common.widget.UIVideoNumCommentPopwindow(activity, 1);
            w.showAtLocation(activity.getWindow().getDecorView(), android.view.Gravity.BOTTOM, 0, 0);
            shadowOf(Looper.getMainLooper()).idle();
            return w.getContentView() != null;
        });
        cases.put("UICommon2Popwindow", () -> {
            ArrayList<com.cms.peixun.bean.NamePair> data = new ArrayList<>();
            // Each NamePair pairs a label with an id: "男" is 1 and "女" is 2.
            data.add(new com.cms.peixun.bean.NamePair("男", 1));
            data.add(new com.cms.peixun.bean.NamePair("女", 2));
            com.cms.peixun.bean.NamePair[] chosen = {null};
            com.cms.common.widget.popup.UICommon2Popwindow w = new com.cms.common.widget.popup.UICommon2Popwindow(activity, data);
            w.setOnConfirmListener(new com.cms.common.widget.popup.UICommon2Popwindow.OnConfirmListener() {
                public void onClick(com.cms.peixun.bean.NamePair item) { chosen[0] = item; }
                public void onChanged(String name) { }
            });
            // setDefault matches by label, so "女" preselects the pair with id 2, and confirming
            // must hand that pair to onClick.
            w.setDefault("女");
            w.showAtLocation(activity.getWindow().getDecorView(), android.view.Gravity.BOTTOM, 0, 0);
            w.getContentView().findViewById(R.id.btn_myinfo_sure).performClick();
            return chosen[0] != null && chosen[0].id == 2;
        });
        cases.put("popup UICommonPopwindow", () -> {
            // The second argument names the file the choices are read from, and the popup must
            // reach its confirm button.
            com.cms.common.widget.popup.UICommonPopwindow w = new com.cms.common.widget.popup.UICommonPopwindow(activity, "sex.json");
            w.showAtLocation(activity.getWindow().getDecorView(), android.view.Gravity.BOTTOM, 0, 0);
            return w.getContentView().findViewById(R.id.btn_myinfo_sure) != null;
        });
        cases.put("UIIndustryPopWindow", () -> {
            // Built from the activity alone, the popup must show and have a content view.
            com.cms.peixun.widget.UIIndustryPopWindow w = new com.cms.peixun.widget.UIIndustryPopWindow(activity);
            w.showAtLocation(activity.getWindow().getDecorView(), android.view.Gravity.BOTTOM, 0, 0);
            return w.getContentView() != null;
        });

        // The dialogs of DialogUtils, each as its callers open it.
        cases.put("DialogUtils.showPermissionAlterDialog", () -> shows(decor(com.cms.peixun.widget.DialogUtils.showPermissionAlterDialog(activity, "相机", null)), "打开相机权限"));
        // showTips and showProgressDialog return popup windows, so their content view is searched
        // rather than a dialog window.
        cases.put("DialogUtils.showTips", () -> shows(com.cms.peixun.widget.DialogUtils.showTips(activity.getWindow().getDecorView(), 0, "已保存").getContentView(), "已保存"));
        cases.put("DialogUtils.showProgressDialog", () -> shows(com.cms.peixun.widget.DialogUtils.showProgressDialog(activity.getWindow().getDecorView(), "加载中").getContentView(), "加载中"));
        // A title given to the date picker must appear in the shown dialog.
        // DefaultOnDialogListener supplies a listener that ignores every event.
        cases.put("DialogUtils.showDatePickerDialog", () -> shows(decor(com.cms.peixun.widget.DialogUtils.showDatePickerDialog(activity, "选择日期", java.util.Calendar.getInstance(), null, null,
                new com.cms.peixun.widget.DialogUtils.DefaultOnDialogListener<>())), "选择日期"));
        // Same check for the task-request picker with its own title.
        cases.put("DialogUtils.showTaskRequestDatePickerDialog", () -> shows(decor(com.cms.peixun.widget.DialogUtils.showTaskRequestDatePickerDialog(activity, "截止日期", java.util.Calendar.getInstance(), null, null,
                new com.cms.peixun.widget.DialogUtils.DefaultOnDialogListener<>())), "截止日期"));
        cases.put("DialogUtils.showEditDialog", () -> {
            CharSequence[] out = {null};
            // Clicking ok without editing must submit the initial text. String.valueOf turns
            // whatever CharSequence arrives, such as an Editable, into text that can be compared.
            View v = decor(com.cms.peixun.widget.DialogUtils.showEditDialog(activity, "群名称", "培训部群", new com.cms.peixun.widget.DialogUtils.DefaultOnDialogListener<CharSequence>() {
                public void onDialogSubmit(CharSequence r) { out[0] = r; }
            }, false));
            v.findViewById(R.id.okBtn).performClick();
            return "培训部群".equals(String.valueOf(out[0]));
        });
        // With an empty initial value, the dialog must still show its title.
        cases.put("DialogUtils.showEditDialog2", () -> shows(decor(com.cms.peixun.widget.DialogUtils.showEditDialog2(activity, "申诉", "", new com.cms.peixun.widget.DialogUtils.OnDialogListener2<CharSequence>() {
            public void onDialogCancel() { }
            public void onDialogSubmit(CharSequence... r) { }
            public void onDialogShow(View view) { }
            public void onDialogDismiss(View view) { }
        }, false)), "申诉"));
        // For the alert dialogs below, only the message text is searched for.
        cases.put("DialogUtils.showAlterDialog", () -> shows(decor(com.cms.peixun.widget.DialogUtils.showAlterDialog(activity, "提示", "确定退出吗？", null)), "确定退出吗？"));
        cases.put("DialogUtils.showSingleButtonAlterDialog4", () -> shows(decor(com.cms.peixun.widget.DialogUtils.showSingleButtonAlterDialog4(activity, "提示", "已取消", null)), "已取消"));
        cases.put("DialogUtils.showAuthAlterDialog", () -> shows(decor(com.cms.peixun.widget.DialogUtils.showAuthAlterDialog(activity, "认证", "请先实名认证", null)), "请先实名认证"));
        // Both the dialog title and the one menu label must be somewhere in the dialog's tree.
        cases.put("DialogUtils.showSingleChoiceDialog", () -> {
            List<com.cms.peixun.widget.DialogUtils.Menu> menus = new ArrayList<>();
            menus.add(new com.cms.peixun.widget.DialogUtils.Menu(1, "按时间"));
            View v = decor(com.cms.peixun.widget.DialogUtils.showSingleChoiceDialog(activity, "排序", menus, null));
            return shows(v, "排序") && shows(v, "按时间");
        });
        // The face choice dialog is given an EditText to write into, and must hold the face grid.
        cases.put("DialogUtils.showFaceChoiceDialog", () -> decor(com.cms.peixun.widget.DialogUtils.showFaceChoiceDialog(activity, "表情", new EditText(activity))).findViewById(R.id.faces_gv) != null);
        // getDialogCustomTitle returns a title view, not a dialog, so the title is read straight
        // from it.
        cases.put("DialogUtils.getDialogCustomTitle", () -> text(com.cms.peixun.widget.DialogUtils.getDialogCustomTitle(activity, "标题", 0), R.id.textview_alert_title).equals("标题"));
        cases.put("DialogUtils.showPopupMenuFromBottom", () -> {
            List<com.cms.peixun.widget.DialogUtils.Menu> menus = new ArrayList<>();
            menus.add(new com.cms.peixun.widget.DialogUtils.Menu(1, "拍照"));
            int[] picked = {-1};
            // The listener is not clicked. The case checks only that the first row shows its
            // label.
            android.widget.PopupWindow w = com.cms.peixun.widget.DialogUtils.showPopupMenuFromBottom(activity, menus, (i, m) -> picked[0] = m.id);
            ListView list = w.getContentView().findViewById(R.id.bottom_popup_menu_lv);
            // The row is built directly through the adapter with no recycled view, so the check
            // does not wait for the ListView to lay out its children.
            View row = list.getAdapter().getView(0, null, list);
            return shows(row, "拍照");
        });
        // The returned popup must contain the QR code entry.
        cases.put("DialogUtils.showChatDialog", () -> com.cms.peixun.widget.DialogUtils.showChatDialog(activity, activity.getWindow().getDecorView(), v -> { }, v -> { })
                .getContentView().findViewById(R.id.tvQrcode) != null);
        // The invite popup must contain the WeChat invite entry.
        cases.put("DialogUtils.showInvitePopupView", () -> com.cms.peixun.widget.DialogUtils.showInvitePopupView(activity, activity.getWindow().getDecorView(), v -> { }, v -> { }, v -> { }, v -> { }, v -> { })
                .getContentView().findViewById(R.id.tvInviteWeiXin) != null);
        cases.put("DialogUtils.showQrImage", () -> {
            // Passes as long as opening the QR image dialog does not throw.
            com.cms.peixun.widget.DialogUtils.showQrImage(activity, "/qr.png");
            return true;
        });

        // More dialogs.
        java.util.Calendar when = java.util.Calendar.getInstance();
        // Calendar months count from zero, so 4 is the fifth month. All the pickers below open on
        // this one fixed moment.
        when.set(2024, 4, 6, 9, 30);
        cases.put("base DialogSelectDate", () -> shows(show(com.cms.base.widget.fragmentdialog.DialogSelectDate.getInstance("开始日期", when, null, null, c -> { })), "开始日期"));
        cases.put("base DialogSelectTime", () -> shows(show(com.cms.base.widget.fragmentdialog.DialogSelectTime.getInstance("开始时间", when, null, null, c -> { })), "开始时间"));
        cases.put("base DialogSelectDateTime", () -> {
            // These date-time dialogs are shown directly rather than through a fragment, so the
            // result is found with latest().
            com.cms.base.widget.fragmentdialog.DialogSelectDateTime.getInstance(activity, "提醒时间", when, null, null, c -> { }).show();
            return shows(latest(), "提醒时间");
        });
        cases.put("common DialogSelectTime", () -> shows(show(com.cms.common.widget.fragmentdialog.DialogSelectTime.getInstance("开始时间", when, null, null, c -> { })), "开始时间"));
        cases.put("common DialogSelectDateTime", () -> {
            com.cms.common.widget.fragmentdialog.DialogSelectDateTime.getInstance(activity, "选择开始时间", when, null, null, c -> { }).show();
            return shows(latest(), "选择开始时间");
        });
        // Both labels are listed, and the second one must be shown along with the title.
        cases.put("DialogSingleChoice", () -> {
            List<com.cms.peixun.widget.DialogUtils.Menu> menus = new ArrayList<>();
            menus.add(new com.cms.peixun.widget.DialogUtils.Menu(1, "图文咨询"));
            menus.add(new com.cms.peixun.widget.DialogUtils.Menu(2, "电话咨询"));
            View v = show(com.cms.common.widget.fragmentdialog.DialogSingleChoice.getInstance("咨询方式", menus, 1, m -> { }));
            return shows(v, "咨询方式") && shows(v, "电话咨询");
        });
        cases.put("DialogExamAnswerBox", () -> {
            com.cms.peixun.bean.examination.ElectricityExamInfoModel exam = new com.cms.peixun.bean.examination.ElectricityExamInfoModel();
            // The exam title must appear in the dialog built from these fields.
            exam.Title = "安全生产考试"; exam.Contents = "闭卷作答"; exam.ExamState = "进行中"; exam.BeginTime = "2024-05-01 09:00"; exam.EndTime = "2024-05-01 11:00";
            return shows(show(com.cms.peixun.widget.dialogfragment.DialogExamAnswerBox.getInstance(exam, true, null)), "安全生产考试");
        });
        // The cases that return a non-null check pass once show has asserted that the dialog is
        // showing.
        cases.put("DialogHelpE", () -> show(com.cms.peixun.widget.dialogfragment.DialogHelpE.getInstance(1)) != null);
        cases.put("DialogHelpI", () -> show(com.cms.peixun.widget.dialogfragment.DialogHelpI.getInstance()) != null);
        cases.put("DialogIdcard", () -> show(com.cms.peixun.widget.dialogfragment.DialogIdcard.getInstance("/up/front.jpg", "/up/back.jpg")) != null);
        // These flags ask for an input field and options together; the title and content strings
        // must both be shown.
        cases.put("DialogPublicClassRefundDrawal", () -> {
            com.cms.peixun.widget.dialogfragment.DialogPublicClassRefundDrawal.Params params = new com.cms.peixun.widget.dialogfragment.DialogPublicClassRefundDrawal.Params();
            params.title = "申请退费"; params.content = "请填写申请退费理由"; params.isAllow = true; params.isshowinput = true; params.isshowOptins = true; params.confirmStatus = 1;
            View v = show(com.cms.peixun.widget.dialogfragment.DialogPublicClassRefundDrawal.getInstance(new com.cms.peixun.bean.publicclass.PublicClassInfoModel(), params, (st, r) -> { }));
            return shows(v, "申请退费") && shows(v, "请填写申请退费理由");
        });
        cases.put("DialogPublicRefundUserUnAgree", () -> {
            String[] out = {null};
            View v = show(com.cms.peixun.widget.dialogfragment.DialogPublicRefundUserUnAgree.getInstance(r -> out[0] = r));
            return v != null;
        });
        // The roll call without a camera callback only has to open.
        cases.put("DialogRollCall2", () -> show(com.cms.peixun.widget.dialogfragment.DialogRollCall2.getInstance("sign", "g1", "0", "", 60, "未通过", 1, 1, "1234",
                t -> { }, () -> { }, () -> { })) != null);
        // The roll calls with the camera: on this camera-less machine the camera reports its
        // failure and the dialog closes.
        cases.put("DialogRollCall2New", () -> {
            // A sentinel that no camera result uses, so the case fails unless the callback
            // actually reports INIT_NO_CAMERA.
            int[] camera = {-99};
            DialogFragment d = com.cms.peixun.widget.dialogfragment.DialogRollCall2New.getInstance("sign", "g1", "0", "", 60, "未通过", 1, 1, "1234",
                    t -> { }, () -> { }, () -> { }, c -> camera[0] = c);
            return opensThenClosesWithoutCamera(d, camera);
        });
        // The exam roll call passes its camera result the same way and must also open and then
        // close.
        cases.put("DialogRollCall2Exam", () -> {
            int[] camera = {-99};
            DialogFragment d = com.cms.peixun.widget.dialogfragment.DialogRollCall2Exam.getInstance(1, () -> { }, () -> { }, () -> { }, c -> camera[0] = c);
            return opensThenClosesWithoutCamera(d, camera);
        });
        // The remaining dialogs only have to open and show.
        cases.put("DialogStartLiving", () -> show(com.cms.peixun.widget.dialogfragment.DialogStartLiving.getInstance(m -> { })) != null);
        cases.put("DialogTeacherRegister", () -> show(com.cms.peixun.widget.dialogfragment.DialogTeacherRegister.getInstance()) != null);
        cases.put("DialogVideoPublish", () -> show(com.cms.peixun.widget.dialogfragment.DialogVideoPublish.getInstance(new com.cms.peixun.widget.dialogfragment.DialogVideoPublish.OnButtonClickListener() {
            public void onPublishFinish(int num) { }
            public void onAddVideoClick() { }
        })) != null);

        // Holds one message per failing case, in the order the cases were written.
        List<String> failed = new ArrayList<>();
        for (Map.Entry<String, Callable<Object>> c : cases.entrySet()) {
            // Each case on a screen of its own, so one that fails leaves nothing behind.
            activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            try {
                Object ok = c.getValue().call();
                // Only a Boolean.FALSE result counts as a failure. True, null and any other object
                // pass, which is why assertGone returns true.
                if (Boolean.FALSE.equals(ok)) failed.add(c.getKey() + ": not as shown");
            } catch (Throwable t) {
                // The stack trace is printed because the failure list keeps only the exception's
                // toString.
                t.printStackTrace();
                failed.add(c.getKey() + ": " + t);
            }
        }
        // Comparing with an empty list puts every failure message into the one assertion error.
        assertEquals(new ArrayList<String>(), failed);
    }

    /** Whether a TextView in the tree shows the text. */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (shows(g.getChildAt(i), text)) return true;
        }
        return false;
    }

    /**
     * Idles the looper so work posted by the dialog's show has run, then asserts that the dialog
     * is showing before returning its window's decor view.
     */
    private static View decor(Dialog d) {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(d.isShowing());
        return d.getWindow().getDecorView();
    }

    /** The dialog shown last, as the code shows it without handing it back. */
    private static View latest() {
        return decor(org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }

    /**
     * Returns true so the check can be a case's final result; a visible or invisible view fails
     * the assertion instead.
     */
    private static boolean assertGone(View v) {
        assertEquals(View.GONE, v.getVisibility());
        return true;
    }
}
