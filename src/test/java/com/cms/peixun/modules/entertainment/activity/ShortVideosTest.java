/*
 * Runs the short-video screens under Robolectric against the server held by the test rule, then
 * checks both what the screens show and the rows that server stored. Each test calls open() first,
 * which builds the main screen and then the entertainment activity. Loading, praising, commenting
 * and uploading all finish later, so every wait goes through ProgramHost.runUntil. The feed test
 * taps into the video list, praises the first video and comments on it. The publish test opens the
 * course list, tries to publish with no video and gets a toast, hands a picked file back as the
 * picker's result, and publishes. Each test ends by passing the server to Screens.unanswered.
 */
package com.cms.peixun.modules.entertainment.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.cms.peixun.Screens;
import com.cms.peixun.activity.organization.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import static com.cms.peixun.Screens.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Short videos in 江南医疗 (a dead entry: the entertainment screen, opened from an intent) for the
 * teacher 13800000002. The feed's two videos, the first praised and commented on. A
 * video file picked and published (none refused), then in the list.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortVideosTest {
    /**
     * A new rule is built for each test; its server field is where the praise, reply and video
     * rows are read back.
     */
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn("13800000002");
    /**
     * Null until open() runs; later steps use it for the popup shadow and the cache directory.
     */
    Application app;

    private EntertainmentActivity open() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Screens.main runs before the entertainment activity is built, and setup() then takes
        // that activity through its whole start-up lifecycle.
        Screens.main(app, MainActivity.class, 1002, true);
        return Robolectric.buildActivity(EntertainmentActivity.class).setup().get();
    }

    @Test
    public void feedPraisedAndCommented() throws Exception {
        EntertainmentActivity home = open();
        GridView videos = home.findViewById(R.id.gv_video_courseList);
        // runUntil returns false if the count never reaches 2 within the 10000 limit, and
        // assertTrue turns that into a failure instead of reading a list that is still empty.
        assertTrue(ProgramHost.runUntil(() -> videos.getAdapter().getCount() == 2, 10000));
        // The named author sits at position 0, so the click on index 0 below opens that author's
        // video.
        assertEquals(0, Screens.position(videos, "李强"));
        videos.performItemClick(null, 0, 0); // 李强's 留置针固定三步法, the newest
        // Screens.next returns the VideoListActivity that the grid click started.
        VideoListActivity feed = Screens.next(home, VideoListActivity.class);
        Screens.sees(feed, "留置针固定三步法");
        // The praise and comment controls belong to the page fragment, so they are looked up in
        // fragment 0's view and not in the activity.
        View page = feed.getSupportFragmentManager().getFragments().get(0).getView();
        TextView praise = page.findViewById(R.id.tv_praise);
        assertEquals("1赞", praise.getText().toString());
        page.findViewById(R.id.rl_praise).performClick();
        assertTrue(ProgramHost.runUntil(() -> "2赞".equals(praise.getText().toString()), 10000));
        // Praising adds one id after the one already stored, so the list goes from one entry to
        // [4,2].
        assertEquals("[4,2]", standIn.server.row("videonumber", "VideoNumberId", 3001).getJSONArray("PraiseUserIds").toJSONString());

        page.findViewById(R.id.rl_comment).performClick();
        // The comment click opens a popup window, and the application shadow returns the most
        // recent one.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // The popup holds a pull-to-refresh wrapper; getRefreshableView gives the inner ListView
        // that count() and rowShows read.
        ListView comments = ((PullToRefreshListView) popup.getContentView().findViewById(R.id.listview)).getRefreshableView();
        assertTrue(ProgramHost.runUntil(() -> count(comments) == 2 && Screens.rowShows(comments, 0, "三步讲得清楚，科室新人都能照着做。")
                && Screens.rowShows(comments, 1, "这个固定方法很实用。"), 10000));
        ((EditText) popup.getContentView().findViewById(R.id.et_reply_content)).setText("谢谢，下周再出一期换药的。");
        popup.getContentView().findViewById(R.id.tv_send).performClick();
        // The new reply is expected at row 0 with the count going from 2 to 3, so new comments are
        // listed before older ones.
        assertTrue(ProgramHost.runUntil(() -> count(comments) == 3 && Screens.rowShows(comments, 0, "谢谢，下周再出一期换药的。"), 10000));
        // The stored reply's Thread ties it to video 3001, the same row whose praise list was
        // checked above.
        assertEquals("VideoNumber:3001", standIn.server.row("reply", "Contents", "谢谢，下周再出一期换药的。").getString("Thread"));
        popup.dismiss();
        Screens.unanswered(standIn.server);
    }

    @Test
    public void videoPickedAndPublished() throws Exception {
        EntertainmentActivity home = open();
        home.findViewById(R.id.tv_video_more).performClick();
        CourseListActivity list = Screens.next(home, CourseListActivity.class);
        GridView videos = list.findViewById(R.id.gv_courseList);
        assertTrue(ProgramHost.runUntil(() -> videos.getAdapter().getCount() == 2, 10000));
        list.findViewById(R.id.tv_publish).performClick();
        // A one-element array lets the lambda store the dialog it finds, because a local captured
        // by a lambda must be effectively final.
        DialogFragment[] dialog = {null};
        // The fragment can exist before its Dialog is built, and getDialog() stays null until
        // then, so both conditions are polled before the window is read.
        assertTrue(ProgramHost.runUntil(() -> (dialog[0] = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("")) != null
                && dialog[0].getDialog() != null, 10000));
        // The form's views sit in the dialog window's decor view; its tv_publish is a different
        // view from the list's own tv_publish above.
        View form = dialog[0].getDialog().getWindow().getDecorView();
        form.findViewById(R.id.tv_publish).performClick();
        // Publishing with no uploaded video shows this toast; the check at the end confirms no row
        // was stored.
        assertEquals("请先上传视频", ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.rl_video).performClick();
        // The picker's intent is kept so that receiveResult below can answer that same request.
        ShadowActivity.IntentForResult picker = shadowOf(list).getNextStartedActivityForResult();
        // A few bytes are written so that the picked path points to an existing, non-empty file.
        File clip = new File(app.getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        // The result carries the single path under the "paths" string-list extra.
        shadowOf(list).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("paths", new ArrayList<>(Collections.singletonList(clip.getPath()))));
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(form, "上传完成"), 10000));
        ((EditText) form.findViewById(R.id.et_title)).setText("无菌换药示范");
        form.findViewById(R.id.tv_publish).performClick();
        // The course list grows from the 2 videos loaded earlier to 3 once publishing completes.
        assertTrue(ProgramHost.runUntil(() -> videos.getAdapter().getCount() == 3, 10000));
        JSONObject stored = standIn.server.row("videonumber", "Title", "无菌换药示范");
        // The stored URL must have the form /up/<digits>.mp4, for example /up/42.mp4.
        assertTrue(stored.getString("VideoUrl").matches("/up/\\d+\\.mp4"));
        // No row has an empty title, so the earlier refused publish stored nothing.
        assertNull(standIn.server.row("videonumber", "Title", ""));
        Screens.unanswered(standIn.server);
    }
}
