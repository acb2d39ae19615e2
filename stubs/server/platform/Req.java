/*
 * Stand-in for the platform's HTTP server: one request. Parameters from the query string and a
 * form, multipart or JSON body are merged into one map with case-insensitive names (the client
 * spells one name several ways); the session comes from the "mosoa" cookie, or from the "mosoa"
 * header that the app's GET requests carry.
 */
package platform;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class Req {
    /** A file part of a multipart body. */
    static class Upload {
        String name;
        byte[] bytes;
    }

    final Server server;
    final Store store;
    final String method;
    final String path;
    final HttpExchange exchange;
    final Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    final Map<String, String> vars = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    final Map<String, Upload> files = new HashMap<>();

    Req(Server server, HttpExchange ex) throws IOException {
        this.server = server;
        this.store = server.store;
        this.exchange = ex;
        this.method = ex.getRequestMethod();
        this.path = ex.getRequestURI().getRawPath();
        form(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(body, StandardCharsets.UTF_8);
        if (!type.contains("form") && text.trim().startsWith("{")) {
            for (Map.Entry<String, Object> e : JSON.parseObject(text).entrySet())
                params.put(e.getKey(), e.getValue() == null ? "" : String.valueOf(e.getValue()));
        } else if (type.toLowerCase().startsWith("multipart/form-data")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else {
            form(text);
        }
    }

    /** A parameter (or path {var}); "" when absent. */
    String str(String name) {
        String v = vars.containsKey(name) ? vars.get(name) : params.get(name);
        return v == null ? "" : v.trim();
    }

    int num(String name, int otherwise) {
        try {
            return Integer.parseInt(str(name));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** Whether a number filter lets the value through; absent or 0 lets any through. */
    boolean fits(String name, int value) {
        int wanted = num(name, 0);
        return wanted == 0 || wanted == value;
    }

    /** Whether a "true"/"false" filter lets the flag through; absent or empty lets either through. */
    boolean fits(String name, boolean flag) {
        return str(name).isEmpty() || Boolean.parseBoolean(str(name)) == flag;
    }

    /** The session's value sent by the client, or null. */
    String token() {
        String header = exchange.getRequestHeaders().getFirst("mosoa");
        if (header != null && !header.isEmpty()) return header.replace("mosoa=", "");
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies != null)
            for (String c : cookies.split(";\\s*"))
                if (c.startsWith("mosoa=")) return c.substring(6);
        return null;
    }

    /** The session (UserId, RootId) of the request, or null. */
    JSONObject session() {
        String token = token();
        return token == null ? null : store.first("session", "Token", token);
    }

    /** The session; a request without one is refused. */
    JSONObject need() {
        JSONObject s = session();
        if (s == null) throw new Server.Refused(401, "未登录或登录已过期");
        return s;
    }

    /** "http://host[:port]" as the client addressed this server. */
    String base() {
        return "http://" + exchange.getRequestHeaders().getFirst("Host");
    }

    private void form(String raw) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private void multipart(byte[] body, String boundary) {
        byte[] mark = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, mark, 0);
        while (at >= 0) {
            int start = at + mark.length + 2; // past the CRLF after the boundary
            int next = indexOf(body, mark, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attribute(head, "name");
            String fileName = attribute(head, "filename");
            if (fileName != null) {
                Upload u = new Upload();
                u.name = fileName;
                u.bytes = content;
                files.put(name, u);
            } else if (name != null) {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static String attribute(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) i = head.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int from = i + key.length() + 3;
        return head.substring(from, head.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
