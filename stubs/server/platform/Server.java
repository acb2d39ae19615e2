/*
 * Stand-in for the platform's HTTP server, which the app is a client of and which can't be had
 * here. Routing, the response envelopes and the start/stop API; the store is Store, requests are
 * Req, and the routes are the *Routes classes, one per controller group.
 * Standalone: java platform.Server [port] (default 8080), listening on every interface.
 * In tests: Server.start(0) listens on a free loopback port; port(), stop().
 * serveHosts() adds the other hosts the app names, at the addresses of stubs/hosts: the push
 * service (Push, MQTT) and the face service (FaceRoutes, HTTPS), with the certificate of stubs/tls.
 */
package platform;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Server {
    /** A route's work: returns a JSON value, a String (plain text) or a Reply. */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    /** A response that is not plain JSON or text: a file, a redirect, another status. */
    public static class Reply {
        int status = 200;
        String type = "application/octet-stream";
        byte[] body = new byte[0];
        final Map<String, String> headers = new LinkedHashMap<>();

        static Reply status(int status, Object body) {
            Reply r = new Reply();
            r.status = status;
            r.type = "application/json; charset=utf-8";
            r.body = JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8);
            return r;
        }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** Ends a route early with a status and the body of both envelope families. */
    public static class Refused extends RuntimeException {
        final int status;

        Refused(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    /** Route key (lower-case segments, "*" for a {var}) to the names of its vars and handler. */
    private final Map<String, Object[]> routes = new LinkedHashMap<>();
    private final List<HttpServer> listeners = new ArrayList<>();
    private final List<String> log = new ArrayList<>();
    final Store store;
    /** The key and certificate of the hosts served on port 443. */
    static final String KEYSTORE = "stubs/tls/hosts.p12", KEYSTORE_PASSWORD = "changeit";
    private Push push;

    Server(Store store) {
        this.store = store;
        AccountRoutes.register(this);
        WeiXinRoutes.register(this);
        ElectricityRoutes.register(this);
        SystemMessageRoutes.register(this);
        AttachmentRoutes.register(this);
        SiteRoutes.register(this);
        KeRoutes.register(this);
        SalesRoutes.register(this);
        PlanRoutes.register(this);
        HomeRoutes.register(this);
        ChatRoutes.register(this);
        CommunityRoutes.register(this);
        ExamRoutes.register(this);
        ConsultRoutes.register(this);
        FaceRoutes.register(this);
        IdentityRoutes.register(this);
        ProfileRoutes.register(this);
        ExpertRoutes.register(this);
        ArticleRoutes.register(this);
        AnnouncementRoutes.register(this);
        StudentCircleRoutes.register(this);
        ExchangeRoutes.register(this);
        HarvestRoutes.register(this);
        BugRoutes.register(this);
        SalesDiaryRoutes.register(this);
        AgencyRoutes.register(this);
        MeetingRoutes.register(this);
        WalletRoutes.register(this);
        WeiXinChatRoutes.register(this);
        RosterRoutes.register(this);
        LeaderRoutes.register(this);
        TrainingPlanRoutes.register(this);
        ClassStudentRoutes.register(this);
        ClassEditRoutes.register(this);
        InternalTrainingRoutes.register(this);
        CredentialRoutes.register(this);
        CourseRoutes.register(this);
        ReplyRoutes.register(this);
        ThemeRoutes.register(this);
        AssessmentRoutes.register(this);
        PublicClassRoutes.register(this);
        TrtcRoutes.register(this);
        PlanAuthRoutes.register(this);
        PlanDetailRoutes.register(this);
        PlanStatisticsRoutes.register(this);
        SmsRoutes.register(this);
        LectureRoutes.register(this);
        ApprenticeRoutes.register(this);
        KeLibraryRoutes.register(this);
        AssistantRoutes.register(this);
        SpaceNewsRoutes.register(this);
        PartnerCircleRoutes.register(this);
        CardRoutes.register(this);
        VideoNumberRoutes.register(this);
        FollowRoutes.register(this);
        SubjectRoutes.register(this);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Server server = new Server(Store.seeded()).listen(new InetSocketAddress(port));
        try {
            server.serveHosts();
        } catch (IOException | GeneralSecurityException e) {
            server.log("push and face hosts can't be served (" + e + "): run as root, with -Djdk.net.hosts.file=stubs/hosts");
        }
    }

    /** Starts a server with the seed data on a loopback port (0 = a free one). */
    public static Server start(int port) throws IOException {
        return new Server(Store.seeded()).listen(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    }

    /** Answers on one more address too, with the same store (e.g. port 80 for the URLs the app
     *  builds from HOST alone). */
    public Server listen(InetSocketAddress address) throws IOException {
        return serve(HttpServer.create(address, 50), "http");
    }

    /** Serves the push service and the face service on port 443 of the addresses their names
     *  have (stubs/hosts, given to the JVM as jdk.net.hosts.file). */
    public Server serveHosts() throws IOException, GeneralSecurityException {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keys.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, KEYSTORE_PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(FaceRoutes.HOST), 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        serve(https, "https");
        push = new Push(store, InetAddress.getByName(Push.HOST), 443);
        log("push service on wss://" + Push.HOST + Push.PATH);
        return this;
    }

    private Server serve(HttpServer http, String scheme) {
        http.createContext("/", this::exchange);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        listeners.add(http);
        log("listening on " + scheme + "://" + http.getAddress().getHostString() + ":" + http.getAddress().getPort());
        return this;
    }

    /** Publishes a message on a topic through the push service, as the platform pushes what a
     *  route changed; a user's own topic (root/<rootid>/<userid>/...) reaches that user. */
    public void publish(String topic, String payload) {
        log("push " + topic + " " + payload);
        push.publish(topic, payload);
    }

    /** For tests: the first row of a table whose key holds the value, or null. It is the stored
     *  row itself, so what a test puts in it the routes read (a balance, a purchase, a flag). */
    public JSONObject row(String table, String key, Object value) {
        return store.first(table, key, value);
    }

    /** For tests: adds a row the seed must not hold (a sale made, a balance); with an idKey the
     *  row gets the next free number under it. */
    public JSONObject insert(String table, String idKey, JSONObject row) {
        return store.insert(table, idKey, row);
    }

    /** For tests: the rows a table holds. */
    public List<JSONObject> rows(String table) {
        return store.where(table, row -> true);
    }

    public int port() {
        return listeners.get(0).getAddress().getPort();
    }

    public void stop() {
        for (HttpServer http : listeners) http.stop(0);
        listeners.clear();
        if (push != null) push.stop();
        push = null;
    }

    /** The lines the server has logged (start, SMS codes it would have texted, unknown routes). */
    public synchronized List<String> log() {
        return new ArrayList<>(log);
    }

    synchronized void log(String line) {
        log.add(line);
        System.out.println("[server] " + line);
    }

    /** Adds a route: path segments are matched case-insensitively, {name} takes any segment.
     *  Any method is accepted, as the client sends some routes both as GET and POST. */
    void route(String template, Handler handler) {
        List<String> names = new ArrayList<>();
        StringBuilder key = new StringBuilder();
        for (String seg : template.substring(1).split("/")) {
            boolean var = seg.startsWith("{");
            if (var) names.add(seg.substring(1, seg.length() - 1));
            key.append('/').append(var ? "*" : seg.toLowerCase());
        }
        routes.put(key.toString(), new Object[]{names, handler});
    }

    private void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req req = new Req(this, ex);
            Object[] route = find(req);
            if (route == null) {
                log("no route: " + ex.getRequestMethod() + " " + ex.getRequestURI());
                reply = Reply.status(404, envelope(-1, "not found"));
            } else {
                reply = toReply(((Handler) route[1]).handle(req));
            }
        } catch (Refused e) {
            reply = Reply.status(e.status, envelope(-1, e.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500, envelope(-1, String.valueOf(e)));
        }
        for (Map.Entry<String, String> h : reply.headers.entrySet())
            ex.getResponseHeaders().add(h.getKey(), h.getValue());
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** Finds the route of the request's path and fills req.vars; an MVC route
     *  /Controller/Action/{id} also answers without the trailing id. */
    @SuppressWarnings("unchecked")
    private Object[] find(Req req) {
        String[] segs = req.path.replaceAll("^/+|/+$", "").split("/");
        for (int drop = 0; drop <= 1 && drop < segs.length; drop++) {
            int n = segs.length - drop;
            outer:
            for (Map.Entry<String, Object[]> e : routes.entrySet()) {
                String[] key = e.getKey().substring(1).split("/");
                if (key.length != n) continue;
                List<String> values = new ArrayList<>();
                for (int i = 0; i < n; i++) {
                    if (key[i].equals("*")) values.add(segs[i]);
                    else if (!key[i].equalsIgnoreCase(segs[i])) continue outer;
                }
                List<String> names = (List<String>) e.getValue()[0];
                for (int i = 0; i < names.size(); i++) req.vars.put(names.get(i), values.get(i));
                if (drop == 1) req.vars.put("id", segs[n]);
                return e.getValue();
            }
        }
        return null;
    }

    private static Reply toReply(Object result) {
        if (result instanceof Reply) return (Reply) result;
        Reply r = new Reply();
        if (result instanceof String) {
            r.type = "text/plain; charset=utf-8";
            r.body = ((String) result).getBytes(StandardCharsets.UTF_8);
        } else {
            r = Reply.status(200, result);
        }
        return r;
    }

    /** One page (from 1) of a list. */
    static JSONArray page(List<?> all, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return new JSONArray(new ArrayList<Object>(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()))));
    }

    // Envelopes the client reads: the Result family of the
    // MVC controllers and the code family of the /api controllers; 1 = done, below 1 = refused.

    static JSONObject r(int result, String message) {
        JSONObject o = new JSONObject(true);
        o.put("Result", result);
        o.put("Message", message);
        return o;
    }

    static JSONObject c(int code, String msg) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("msg", msg);
        return o;
    }

    /** Both families at once, for answers given before a route is known. */
    private static JSONObject envelope(int value, String message) {
        JSONObject o = c(value, message);
        o.putAll(r(value, message));
        return o;
    }
}
