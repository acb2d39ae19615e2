/*
 * Stand-in for the platform's push service, which the app's MqttManager reaches at
 * wss://push.prod-training.example/push/wxmp?t=android-wlxt-app: moquette's MQTT broker, serving
 * MQTT over secure WebSocket on that name's address (stubs/hosts) and port 443 with the
 * certificate of stubs/tls. Any client may connect and subscribe. As the platform does, a user's
 * own topics (root/<rootid>/<userid>/...) reach that user's connection (client id: the account
 * name) without the app subscribing to them; the server stand-in publishes through publish().
 * What members say in a live room is kept for the room and passed on to it with its sender and
 * id, as the platform relays it (TrtcRoutes.said).
 */
package platform;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.moquette.broker.ISubscriptionsRepository;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.subscriptions.ISubscriptionsDirectory;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.moquette.broker.subscriptions.Subscription;
import io.moquette.broker.subscriptions.Topic;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

class Push {
    static final String HOST = "push.prod-training.example";
    /** The request target of the app's URL: the broker's WebSocket path is compared with it whole. */
    static final String PATH = "/push/wxmp?t=android-wlxt-app";

    private final io.moquette.broker.Server broker = new io.moquette.broker.Server();
    private final Subscriptions subscriptions = new Subscriptions();
    private final Store store;
    private final InetSocketAddress address;

    Push(Store store, InetAddress address, int port) throws IOException {
        this.store = store;
        this.address = new InetSocketAddress(address, port);
        Properties p = new Properties();
        p.put("host", address.getHostAddress());
        p.put("port", "disabled");
        p.put("secure_websocket_port", String.valueOf(port));
        p.put("websocket_path", PATH);
        p.put("jks_path", Server.KEYSTORE);
        p.put("key_store_type", "pkcs12");
        p.put("key_store_password", Server.KEYSTORE_PASSWORD);
        p.put("key_manager_password", Server.KEYSTORE_PASSWORD);
        p.put("allow_anonymous", "true");
        p.put("persistence_enabled", "false");
        p.put("telemetry_enabled", "false");
        broker.startServer(new MemoryConfig(p), Collections.singletonList(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "rooms";
            }

            @Override
            public void onSessionLoopError(Throwable error) {
            }

            /** What a member says in a live room is kept as the room's chat and passed on to the
             *  room as its members read it (TrtcRoutes). */
            @Override
            public void onPublish(InterceptPublishMessage msg) {
                String[] parts = msg.getTopicName().split("/");
                String payload = msg.getPayload().toString(StandardCharsets.UTF_8);
                if (room(msg.getTopicName())) {
                    JSONObject relayed = TrtcRoutes.said(store, msg.getClientID(), parts[4], JSON.parseObject(payload));
                    publish(msg.getTopicName(), relayed == null ? payload : relayed.toJSONString());
                }
            }
        }));
        // The broker's own directory is swapped for Subscriptions before any client connects:
        // moquette gives no call for either.
        try {
            field(field(broker, "dispatcher", null), "subscriptions", subscriptions);
            field(field(broker, "sessions", null), "subscriptionsDirectory", subscriptions);
        } catch (ReflectiveOperationException e) {
            broker.stopServer();
            throw new IOException(e);
        }
    }

    /** A field's value; with a value given, the field is set to it first. */
    private static Object field(Object owner, String name, Object value) throws ReflectiveOperationException {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        if (value != null) f.set(owner, value);
        return f.get(owner);
    }

    /** Whether the topic is a live room's chat, which reaches the room only as the stand-in
     *  passes it on (onPublish). */
    static boolean room(String topic) {
        String[] parts = topic.split("/");
        return parts.length == 6 && parts[0].equals("root") && parts[2].equals("trtc") && parts[3].equals("room") && parts[5].equals("msg");
    }

    /** Set while the stand-in publishes. */
    private static final ThreadLocal<Boolean> PLATFORM = ThreadLocal.withInitial(() -> false);

    /** Publishes a message (QoS 1, not retained); a user's own topic is first joined to that
     *  user's connection. */
    void publish(String topic, String payload) {
        String[] parts = topic.split("/");
        if (parts.length > 3 && parts[0].equals("root")) {
            JSONObject user = store.first("user", "UserId", parts[2]);
            if (user != null)
                subscriptions.add(new Subscription(user.getString("UserName"), new Topic("root/+/" + parts[2] + "/#"), MqttQoS.AT_LEAST_ONCE));
        }
        PLATFORM.set(true);
        try {
            broker.internalPublish(MqttMessageBuilders.publish().topicName(topic).qos(MqttQoS.AT_LEAST_ONCE).retained(false)
                    .payload(Unpooled.copiedBuffer(payload.getBytes(StandardCharsets.UTF_8))).build(), "platform");
        } finally {
            PLATFORM.set(false);
        }
    }

    /** Stops the broker. Its port is free as soon as its channels are closed, which comes
     *  first; the rest of its stop (a quiet period of two seconds) goes on in the background. */
    void stop() {
        new Thread(broker::stopServer, "push-stop").start();
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
            try (Socket probe = new Socket()) {
                probe.connect(address, 200);
                Thread.sleep(20);
            } catch (IOException | InterruptedException e) {
                return;
            }
        }
    }

    /** The broker's subscriptions, matched one by one. moquette 0.17's own directory never
     *  matches a topic whose first level is "root", the name of its tree's root node, and every
     *  topic of the app begins so. */
    static class Subscriptions implements ISubscriptionsDirectory {
        private final List<Subscription> all = new CopyOnWriteArrayList<>();

        @Override
        public void init(ISubscriptionsRepository repository) {
        }

        @Override
        public Set<String> listAllSessionIds() {
            return all.stream().map(Subscription::getClientId).collect(Collectors.toSet());
        }

        @Override
        public List<Subscription> matchWithoutQosSharpening(Topic topic) {
            boolean held = !PLATFORM.get() && room(topic.toString());
            return all.stream().filter(s -> !held && topic.match(s.getTopicFilter())).collect(Collectors.toList());
        }

        /** One subscription a client: its matching one of the highest QoS. */
        @Override
        public List<Subscription> matchQosSharpening(Topic topic) {
            Map<String, Subscription> best = new HashMap<>();
            for (Subscription s : matchWithoutQosSharpening(topic))
                best.merge(s.getClientId(), s, (a, b) -> a.qosLessThan(b) ? b : a);
            return new ArrayList<>(best.values());
        }

        @Override
        public void add(Subscription subscription) {
            removeSubscription(subscription.getTopicFilter(), subscription.getClientId());
            all.add(subscription);
        }

        @Override
        public void removeSubscription(Topic filter, String clientId) {
            all.removeIf(s -> s.getClientId().equals(clientId) && s.getTopicFilter().equals(filter));
        }

        @Override
        public int size() {
            return all.size();
        }

        @Override
        public String dumpTree() {
            return all.toString();
        }
    }
}
