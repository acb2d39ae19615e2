/*
 * Stand-in for the platform's HTTP server: the store of a running server as tests see it, to read
 * what a screen's requests stored and to set what the stand-in never does by itself (a purchase,
 * a balance).
 */
package platform;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public final class StoreView {
    private StoreView() {
    }

    /** The rows of a table whose key holds the value (compared as text). */
    public static List<JSONObject> rows(Server server, String table, String key, Object value) {
        return server.store.where(table, row -> String.valueOf(row.get(key)).equals(String.valueOf(value)));
    }

    /** Adds a row; with an idKey the row gets the next free number under it. */
    public static JSONObject add(Server server, String table, String idKey, JSONObject row) {
        return server.store.insert(table, idKey, row);
    }
}
