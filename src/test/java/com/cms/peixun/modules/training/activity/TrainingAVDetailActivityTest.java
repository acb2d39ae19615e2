package com.cms.peixun.modules.training.activity;

import android.content.Intent;

import com.cms.peixun.BaseApplication;
import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.jalmerex.LandLayoutVideo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The lesson player screen: it loads the lesson, plays its video in LandLayoutVideo on the
 * player stand-in, and reacts to the player's states as the server sees it: playing starts the
 * learning record, completion marks the lesson finished and loads it again. The application is
 * BaseApplication, whose onCreate sets up the player's Exo data-source hook and the map SDK. The
 * server stand-in has no lesson routes: the test's own server answers them.
 */
@RunWith(RobolectricTestRunner.class)
public class TrainingAVDetailActivityTest {
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    @Rule
    public final ProgramHost.Loopback server = new ProgramHost.Loopback(request -> {
        String path = request.substring(0, request.indexOf('?'));
        this.requests.add(path);
        return path.equals("/api/ke/course/7/info/70") ? lesson()
                : path.startsWith("/Ke/ReplyListNew") ? "{\"Result\":0,\"ReplyData\":[],\"OtherReply\":[]}" : "{\"code\":1}";
    });

    private String videoUrl() {
        return "http://127.0.0.1:" + server.port() + "/video/lesson.mp4";
    }

    private String lesson() {
        String catalog = "{\"CatalogId\":70,\"Type\":2,\"CatalogTitle\":\"第一课\",\"VideoUrl\":\"" + videoUrl()
                + "\",\"ImgUrl\":\"/img/lesson.png\",\"DataId\":70,\"Duration\":3}";
        return "{\"code\":1,\"data\":{\"CourseId\":7,\"coursename\":\"安全生产\",\"Contents\":\"<p>安全</p>\","
                + "\"LookNum\":4,\"CatalogInfo\":" + catalog + "},\"data2\":[],\"data3\":{\"TeacherGrade\":1},"
                + "\"data4\":{\"RealName\":\"李强\"},\"data6\":[" + catalog + "]}";
    }

    private long count(String path) {
        synchronized (requests) {
            return requests.stream().filter(path::equals).count();
        }
    }

    @Test
    public void lessonPlaysAndTheScreenRecordsPlayingAndFinishing() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(videoUrl()), new ShadowMediaPlayer.MediaInfo(3000, 200));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrainingAVDetailActivity.class)
                .putExtra("CourseId", 7).putExtra("catalogId", 70);
        TrainingAVDetailActivity screen = Robolectric.buildActivity(TrainingAVDetailActivity.class, intent).setup().get();
        LandLayoutVideo player = screen.findViewById(R.id.detail_player);
        assertNotNull(player.getStartButton());

        assertTrue(ProgramHost.runUntil(() -> count("/api/ke/learn/7/70/start") >= 1, 10000));
        assertEquals(1, count("/api/ke/course/7/info/70"));
        assertTrue(ProgramHost.runUntil(() -> count("/api/ke/learn/7/70/finished") >= 1, 10000));
        assertTrue(ProgramHost.runUntil(() -> count("/api/ke/course/7/info/70") >= 2, 10000));
    }
}
