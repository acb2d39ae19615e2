package com.cms.peixun.activity.Announcement;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An announcement opened from the list: the detail shows the row it is given, fetches the
 * announcement by id (which counts it read) and leads to the readers the server names. The
 * server stand-in has no announcement routes: the test's own server answers them.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementDetailActivityTest {
    private volatile String detailPath;
    @Rule
    public final ProgramHost.Loopback server = new ProgramHost.Loopback(request -> {
        String path = request.substring(0, request.indexOf('?'));
        if (!path.startsWith("/Announcement/")) return null;
        if (path.equals("/Announcement/ListJson")) {
            return "{\"Result\":0,\"recoedCount\":1,\"PageData\":[{\"AnnouncementId\":12,\"Title\":\"五一放假通知\","
                    + "\"TypeName\":\"行政\",\"CreateTime\":\"2024-04-28 10:00\",\"Contents\":\"<p>5月1日至5日放假</p>\",\"Readed\":0}]}";
        }
        this.detailPath = path;
        return "{\"Result\":1,\"ViewUsers\":[{\"AnnouncementId\":12,\"ViewUserId\":1,\"RealName\":\"张明\"},"
                + "{\"AnnouncementId\":12,\"ViewUserId\":2,\"RealName\":\"李华\"}]}";
    });

    @Test
    public void detailShowsTheAnnouncementAndLeadsToItsReaders() throws Exception {
        AnnouncementListActivity list = Robolectric.buildActivity(AnnouncementListActivity.class).setup().get();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        assertTrue(ProgramHost.runUntil(() -> rows.getAdapter().getCount() > 1, 10000));
        rows.performItemClick(null, 1, 0);
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(AnnouncementDetailActivity.class.getName(), opened.getComponent().getClassName());

        AnnouncementDetailActivity detail = Robolectric.buildActivity(AnnouncementDetailActivity.class, opened).setup().get();
        assertEquals("五一放假通知", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("5月1日至5日放假", ((TextView) detail.findViewById(R.id.tv_contents)).getText().toString().trim());
        TextView readers = detail.findViewById(R.id.tv_read_users);
        assertTrue(ProgramHost.runUntil(() -> readers.getText().toString().equals("已读 2 人"), 10000));
        assertEquals("/Announcement/DetailJson/12", detailPath);

        readers.performClick();
        Intent users = shadowOf(detail).getNextStartedActivity();
        assertEquals(AnnouncementReadUsersActivity.class.getName(), users.getComponent().getClassName());
        assertEquals("李华", JSON.parseArray(users.getStringExtra("users")).getJSONObject(1).getString("RealName"));
        AnnouncementReadUsersActivity readUsers = Robolectric.buildActivity(AnnouncementReadUsersActivity.class, users).setup().get();
        assertEquals(2, ((ListView) readUsers.findViewById(R.id.listview)).getAdapter().getCount());
    }
}
