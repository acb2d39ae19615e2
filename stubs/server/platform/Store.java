/*
 * Stand-in for the platform's HTTP server: its in-memory store. Tables of rows (JSON objects
 * whose keys are the field names the client's beans use), filled from the data file seed.json
 * beside this class; uploaded file contents; session tokens and SMS codes live in tables too.
 */
package platform;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Store {
    static final SecureRandom RANDOM = new SecureRandom();
    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    private final Map<Integer, byte[]> contents = new HashMap<>();
    private final Map<String, Integer> last = new HashMap<>();

    /** A store filled from seed.json: {"table": [row, ...], ...}. */
    static Store seeded() throws IOException {
        Store store = new Store();
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            JSONObject seed = JSON.parseObject(new String(Req.readAll(in), StandardCharsets.UTF_8));
            for (String table : seed.keySet()) {
                JSONArray rows = seed.getJSONArray(table);
                for (int i = 0; i < rows.size(); i++) store.insert(table, null, rows.getJSONObject(i));
            }
        }
        return store;
    }

    synchronized List<JSONObject> where(String table, Predicate<JSONObject> test) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : rows(table)) if (test.test(row)) found.add(row);
        return found;
    }

    /** The first row whose key holds the value (compared as text), or null. */
    synchronized JSONObject first(String table, String key, Object value) {
        for (JSONObject row : rows(table))
            if (String.valueOf(row.get(key)).equals(String.valueOf(value))) return row;
        return null;
    }

    /** Adds a row; with an idKey the row gets the next number under it, never one handed out
     *  before (a deleted row's number stays taken). */
    synchronized JSONObject insert(String table, String idKey, JSONObject row) {
        if (idKey != null) {
            int max = last.getOrDefault(table.toLowerCase() + "." + idKey, 0);
            for (JSONObject r : rows(table)) max = Math.max(max, r.getIntValue(idKey));
            row.put(idKey, max + 1);
            last.put(table.toLowerCase() + "." + idKey, max + 1);
        }
        rows(table).add(row);
        return row;
    }

    synchronized void delete(String table, JSONObject row) {
        rows(table).remove(row);
    }

    synchronized void putContent(int id, byte[] bytes) {
        contents.put(id, bytes);
    }

    synchronized byte[] content(int id) {
        return contents.get(id);
    }

    /** The time now as the client's beans spell times ("yyyy-MM-dd HH:mm:ss", which sorts as text). */
    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A new random value, hex digits, for session tokens. */
    static String token() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private List<JSONObject> rows(String table) {
        return tables.computeIfAbsent(table.toLowerCase(), t -> new ArrayList<>());
    }
}
