/*
 * Drives the results screens end to end under Robolectric: each test opens screens by clicking,
 * waits with ProgramHost.runUntil for data from the rule's server, and then checks both the
 * widgets and the rows that server has stored. The first test is one long chain (list, detail,
 * replies, edit, delete), so each step relies on the state the one before left, such as three
 * replies after the send or the renamed title before deletion. The edit and create paths share
 * publishWithACover, and each test ends with Screens.unanswered on the server.
 */
package com.cms.peixun.activity.result_show.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.cms.peixun.Screens;
import com.cms.peixun.activity.organization.MainActivity;
import com.cms.peixun.activity.result_show.fragment.ResultsDetailFragment;
import com.cms.peixun.activity.result_show.fragment.ResultsReplyListFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


import static com.cms.peixun.Screens.count;
import static com.cms.peixun.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The results (成果展示) of the teacher 13800000002, from the 我的 tab of the organisation
 * main screen: the list, one opened with its replies, a reply (edited), 第2条 quoted, the result
 * changed with a new cover image and content in the create screen (an empty title refused), and
 * deleted; and one created with a cover image and content.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultsTest {
    /**
     * JUnit builds a fresh class instance per test, so each test gets its own rule; its server
     * field is where every row assertion reads from.
     */
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn("13800000002");

    /**
     * Returns the view of the first fragment in the support manager that is an instance of type,
     * and fails with the type's simple name rather than a later null dereference when none is
     * attached.
     */
    static View page(FragmentActivity screen, Class<?> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f.getView();
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void viewReplyChangeAndDeleteAResult() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Screens.main(app, MainActivity.class, 1002, true);
        // Tab index 3 is 我的, whose items appear only after the profile loads, hence the wait
        // below.
        View mine = Screens.tab(main, 3);
        assertTrue(ProgramHost.runUntil(() -> mine.findViewById(R.id.tv_bindModuleItemTap_fengcai) != null, 10000));
        mine.findViewById(R.id.tv_bindModuleItemTap_fengcai).performClick();

        ResultsListActivity list = next(main, ResultsListActivity.class);
        // the create button on the user's own list
        assertEquals(View.VISIBLE, list.findViewById(R.id.iv_bindCreatHarvest).getVisibility());
        ListView results = list.findViewById(R.id.listview);
        // This account has two results; the first row must carry the title checked next.
        assertTrue(ProgramHost.runUntil(() -> count(results) == 2, 10000));
        assertTrue(ProgramHost.shows(results.getAdapter().getView(0, null, results), "静脉输液操作流程改进"));
        // Position 0 with a null view and id 0 is enough for ListView to call its item click
        // listener.
        results.performItemClick(null, 0, 0);
        ResultsDetailActivity detail = next(list, ResultsDetailActivity.class);
        View shown = page(detail, ResultsDetailFragment.class);
        TextView title = shown.findViewById(R.id.tv_title);
        assertTrue(ProgramHost.runUntil(() -> "静脉输液操作流程改进".equals(title.getText().toString()), 10000));
        // tv_right switches the detail screen to its replies fragment, whose ListView sits inside
        // a PullToRefreshListView and is reached through getRefreshableView.
        detail.findViewById(R.id.tabView).findViewById(R.id.tv_right).performClick();
        ListView replies = ((PullToRefreshListView) page(detail, ResultsReplyListFragment.class).findViewById(R.id.listview)).getRefreshableView();
        assertTrue(ProgramHost.runUntil(() -> count(replies) == 2, 10000));

        ((EditText) detail.findViewById(R.id.et_reply_content)).setText("表格已经发到群里了。");
        detail.findViewById(R.id.tv_send).performClick();
        // The count goes from 2 to 3 only once the server has answered the send.
        assertTrue(ProgramHost.runUntil(() -> count(replies) == 3, 10000));
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
        JSONObject written = standIn.server.row("reply", "Contents", "表格已经发到群里了。");
        // The reply is stored against result 2901, the same id the edit and delete below check.
        assertEquals("Harvest:2901", written.getString("Thread"));
        // 编辑 of it: the new text stored and the list showing it at once
        replies.getAdapter().getView(Screens.position(replies, "表格已经发到群里了。"), null, replies).findViewById(R.id.ll_view).performClick();
        RecyclerView menu = Screens.sheet(app);
        // The sheet's third child (index 2) is the edit item.
        assertTrue(ProgramHost.shows(menu.getChildAt(2), "编辑"));
        menu.getChildAt(2).findViewById(R.id.ll_complex_item).performClick();
        Screens.write(detail, "表格已经发到群里了，请查收。");
        assertTrue(ProgramHost.runUntil(() -> Screens.position(replies, "表格已经发到群里了，请查收。") >= 0, 10000));
        assertEquals("表格已经发到群里了，请查收。", written.getString("Contents"));
        // 引用 of 第2条: its "引用第(2)条" lists 第2条 once
        replies.getAdapter().getView(Screens.position(replies, "双人核对的表格能分享一下吗？"), null, replies).findViewById(R.id.ll_view).performClick();
        // Child 0 of the same sheet is the quote item.
        Screens.sheet(app).getChildAt(0).findViewById(R.id.ll_complex_item).performClick();
        Screens.write(detail, "同问，表格请也发我一份。");
        // The new quoting reply appears at row 0.
        assertTrue(ProgramHost.runUntil(() -> Screens.rowShows(replies, 0, "引用第(2)条"), 10000));
        ViewGroup quoted = Screens.quotes(replies.getAdapter().getView(Screens.position(replies, "同问，表格请也发我一份。"), null, replies));
        // Exactly one quoted child proves 第2条 is not listed twice.
        assertTrue(quoted.getChildCount() == 1 && ProgramHost.shows(quoted, "双人核对的表格能分享一下吗？"));

        shown.findViewById(R.id.tv_modify).performClick();
        ResultsCreateActivity edit = next(detail, ResultsCreateActivity.class);
        EditText name = edit.findViewById(R.id.et_title);
        assertEquals("静脉输液操作流程改进", name.getText().toString());
        // An empty title must be refused with a toast before anything is sent, then a valid new
        // title is set.
        name.setText("");
        edit.findViewById(R.id.tv_publish).performClick();
        assertEquals("成果标题不能为空", ShadowToast.getTextOfLatestToast());
        name.setText("静脉输液双人核对流程");

        publishWithACover(app, edit, "修改成功");
        String icon = standIn.server.row("harvest", "HarvestId", 2901).getString("Icon");
        // The icon is passed as the failure message so a mismatch shows the stored value.
        assertTrue(icon, icon.matches("/up/\\d+\\.png"));
        assertEquals("静脉输液双人核对流程", standIn.server.row("harvest", "HarvestId", 2901).getString("Title"));

        shown.findViewById(R.id.tv_delete).performClick();
        FragmentActivity host = detail;
        // Runs the pending transaction so the confirmation dialog fragment is already in the list;
        // it is taken as the last fragment.
        host.getSupportFragmentManager().executePendingTransactions();
        DialogFragment confirm = (DialogFragment) host.getSupportFragmentManager().getFragments()
                .get(host.getSupportFragmentManager().getFragments().size() - 1);
        confirm.getDialog().findViewById(R.id.okBtn).performClick();
        // A confirmed delete finishes the detail screen, and after that the server has no row
        // 2901.
        assertTrue(ProgramHost.runUntil(detail::isFinishing, 10000));
        assertNull(standIn.server.row("harvest", "HarvestId", 2901));
        Screens.unanswered(standIn.server);
    }

    /** A cover picked and uploaded, the result published, and the server's answer confirmed. */
    private static void publishWithACover(Application app, ResultsCreateActivity screen, String answer) throws Exception {
        // The photo view inside the cover layout starts the picture pick that Screens.pickPicture
        // answers.
        screen.findViewById(R.id.cover_img_layout).findViewById(R.id.photo).performClick();
        Screens.pickPicture(app, screen);
        // Publishing waits for the upload toast so the request carries the uploaded icon.
        assertTrue(ProgramHost.runUntil(() -> "封面上传成功！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        screen.findViewById(R.id.tv_publish).performClick();
        // Both checks are needed: getLatestAlertDialog is null until a dialog exists, and it must
        // also be showing before its text is read.
        assertTrue(ProgramHost.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(answer, ((TextView) done.findViewById(R.id.textview_alert_text)).getText().toString());
        done.findViewById(R.id.okBtn).performClick();
        // Confirming the result dialog closes the create or edit screen.
        assertTrue(screen.isFinishing());
    }

    /** Creating a result: the create screen starts from an intent with the session the chooser
     *  stores; a cover removed and another picked shows the new one. */
    @Test
    public void createAResult() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Screens.main(app, MainActivity.class, 1002, true);
        // Built from a bare intent with no extras; the main screen opened just before leaves the
        // session the create screen uses.
        ResultsCreateActivity create = Robolectric.buildActivity(ResultsCreateActivity.class,
                new Intent(app, ResultsCreateActivity.class)).setup().get();
        ((EditText) create.findViewById(R.id.et_title)).setText("护理文书书写规范");
        ((EditText) create.findViewById(R.id.et_content)).setText("整理了常见书写错误与改正示例。");
        // a first cover removed with its close button: the one picked next shows
        View cover = create.findViewById(R.id.cover_img_layout);
        cover.findViewById(R.id.photo).performClick();
        Screens.pickPicture(app, create);
        assertTrue(ProgramHost.runUntil(() -> "封面上传成功！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Closing the first cover, then resetting toasts, means the upload wait inside
        // publishWithACover needs a new toast and cannot pass on the first one.
        cover.findViewById(R.id.iv_close).performClick();
        ShadowToast.reset();
        publishWithACover(app, create, "发布成功");
        // After remove and re-pick, the cover image view is visible again.
        assertEquals(View.VISIBLE, cover.findViewById(R.id.iv_cover).getVisibility());
        JSONObject stored = standIn.server.row("harvest", "Title", "护理文书书写规范");
        // The created row belongs to user 2, the signed-in account.
        assertEquals(2, stored.getIntValue("UserId"));
        assertTrue(stored.getString("Icon").matches("/up/\\d+\\.png"));
        Screens.unanswered(standIn.server);
    }

    /** Creating a result with a cover taken with the camera: the photo is uploaded and shown. */
    @Test
    public void createAResultWithACameraCover() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Screens.main(app, MainActivity.class, 1002, true);
        ResultsCreateActivity create = Robolectric.buildActivity(ResultsCreateActivity.class,
                new Intent(app, ResultsCreateActivity.class)).setup().get();
        View cover = create.findViewById(R.id.cover_img_layout);
        cover.findViewById(R.id.photo).performClick();
        // The photo click shows a bottom popup menu, and the camera item is found in it by its
        // label.
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        ListView items = menu.getContentView().findViewById(R.id.bottom_popup_menu_lv);
        items.getAdapter().getView(Screens.position(items, "使用相机拍照"), null, items).findViewById(R.id.tv_1).performClick();
        // The camera request is captured rather than started, so the test can answer it itself.
        ShadowActivity.IntentForResult camera = shadowOf(create).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The reply carries a 4 by 4 bitmap in the data extra, the thumbnail form
        // ACTION_IMAGE_CAPTURE returns when no output location is given.
        shadowOf(create).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        assertTrue(ProgramHost.runUntil(() -> "封面上传成功！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The camera photo is uploaded and shown just like a picked one.
        assertEquals(View.VISIBLE, cover.findViewById(R.id.iv_cover).getVisibility());
        Screens.unanswered(standIn.server);
    }
}
