/*
 * Checks the extra hosts the app reaches, for the login 13800000002 (user 2). Two tests start a
 * main screen and wait until the MqttManager singleton is connected. In one, the server publishes
 * a message; in the other, a separate Paho MqttClient publishes after the app subscribes. The
 * third test posts a face-auth request through NetManager and expects the skill tab's real-name
 * label to go from "未认证" to "已认证" after a pause and resume. Before each test, start() runs
 * Screens.begin, and connected() records every arriving message as "topic message" in arrived.
 */
package com.cms.peixun.activity;

import android.app.Application;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.cms.peixun.ProgramHost;
import com.cms.peixun.Screens;
import com.cms.peixun.R;
import com.cms.peixun.tasks.MqttManager;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The hosts the code names besides its API server, served on this machine: the main screens'
 * MqttManager connected to the push service, and the face status the skill tab shows, for the
 * teacher 13800000002 (user 2) behind the organisation chooser.
 */
@RunWith(RobolectricTestRunner.class)
public class HostsTest {
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn("13800000002");
    /**
     * Set before each test by start(); connected() and every ProgramHost.enter call use it.
     */
    Application app;
    /**
     * Filled by the MQTT listener and searched by the runUntil lambdas; JUnit creates a new test
     * instance, and so a new list, for each test.
     */
    final List<String> arrived = new ArrayList<>();

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Screens.begin(app);
    }

    /**
     * The listener is added only after the connection is up, so messages delivered earlier never
     * reach arrived.
     */
    private MqttManager connected() throws Exception {
        MqttManager mqtt = MqttManager.getInstance(app);
        assertTrue("connected to the push service", ProgramHost.runUntil(mqtt::isMqttConnected, 15000));
        mqtt.addMessageArrivedListener((topic, message) -> arrived.add(topic + " " + message));
        return mqtt;
    }

    @Test
    public void platformPushReachesTheEnterpriseMainScreen() throws Exception {
        // Organisation 1001 with false goes with the enterprise MainActivity, and 1002 with true
        // goes with the organisation one below.
        ProgramHost.enter(app, 1001, false);
        Robolectric.buildActivity(MainActivity.class).setup();
        connected();
        // The topic carries organisation 1001 and user 2, matching the session that was entered,
        // and the sender id 3 ends both the topic and the payload.
        standIn.server.publish("root/1001/2/chat/3", "{\"MessageId\":9,\"FromUserId\":3,\"Content\":\"你好\"}");
        String expected = "root/1001/2/chat/3 {\"MessageId\":9,\"FromUserId\":3,\"Content\":\"你好\"}";
        assertTrue(ProgramHost.runUntil(() -> arrived.contains(expected), 10000));
        // The server also logs the push as "push " followed by the topic and the payload.
        assertTrue(standIn.server.log().contains("push root/1001/2/chat/3 {\"MessageId\":9,\"FromUserId\":3,\"Content\":\"你好\"}"));
    }

    /** A second person's part: a client of the test's own on the app's URL publishes on a room
     *  topic the app has subscribed to, as the live rooms do. */
    @Test
    public void anotherClientReachesTheOrganisationMainScreen() throws Exception {
        ProgramHost.enter(app, 1002, true);
        Robolectric.buildActivity(com.cms.peixun.activity.organization.MainActivity.class).setup();
        MqttManager mqtt = connected();
        // This room topic is subscribed here explicitly with QoS 1, because the main screen's
        // subscriptions are not relied on.
        mqtt.subscribe(new String[]{"root/1002/trtc/room/7/msg"}, new int[]{1});
        // The condition never holds, so this simply waits the full 500 ms and gives the broker
        // time to acknowledge the subscription before the other client publishes.
        ProgramHost.runUntil(() -> false, 500); // the broker's acknowledgement, which MqttManager keeps to itself
        // The second client uses its own client id and in-memory persistence, so it writes no
        // files.
        MqttClient other = new MqttClient("wss://push.prod-training.example/push/wxmp?t=android-wlxt-app", "13800000004", new MemoryPersistence());
        other.connect();
        // The message is QoS 1 and not retained, so only a subscriber already present receives it,
        // which is why the wait above matters.
        other.publish("root/1002/trtc/room/7/msg", "{\"cmd\":\"online\"}".getBytes("UTF-8"), 1, false);
        other.disconnect();
        // The client is disconnected first and then closed to free its resources.
        other.close();
        assertTrue(ProgramHost.runUntil(() -> arrived.contains("root/1002/trtc/room/7/msg {\"cmd\":\"online\"}"), 10000));
    }

    @Test
    public void skillTabShowsTheFaceStatusTheFaceServiceHolds() throws Exception {
        // IsNeedAuth is set on plan 1 before entering, so the skill tab loads a plan that needs
        // real-name auth.
        standIn.server.row("plan", "PlanId", 1).put("IsNeedAuth", true);
        ProgramHost.enter(app, 1001, false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        FragmentActivity main = controller.get();
        ViewGroup bar = main.findViewById(R.id.navigationBar);
        // The navigation bar fills asynchronously, and the skill tab is the child at index 3 of
        // its 5.
        assertTrue(ProgramHost.runUntil(() -> bar.getChildCount() == 5, 10000));
        bar.getChildAt(3).performClick();
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(main.findViewById(R.id.rl_face_auth), "实名认证:未认证"), 10000));

        // The three image fields share one data URL, and realName and idCard complete the body
        // that facePost sends.
        HashMap<String, String> photos = new HashMap<>();
        for (String name : new String[]{"idImage", "coverImage", "faceImage"})
            photos.put(name, "data:image/png;base64,iVBORw0KGgo=");
        photos.put("realName", "李强");
        photos.put("idCard", "310101197911020011");
        // The one-element array lets the anonymous callback store the body where the runUntil
        // lambda can read it.
        final String[] answer = {null};
        new NetManager(app).facePost("", "/face/api/face/person/auth", photos, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                answer[0] = response.body();
            }
        });
        assertTrue(ProgramHost.runUntil(() -> answer[0] != null, 10000));
        // After the post, user 2's faceperson row has Status 1.
        assertEquals(1, standIn.server.row("faceperson", "UserId", 2).getIntValue("Status"));

        // Pausing and resuming the screen makes the tab fetch the status again, so the new state
        // shows.
        controller.pause().resume();
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(main.findViewById(R.id.rl_face_auth), "实名认证:已认证"), 10000));
    }
}
