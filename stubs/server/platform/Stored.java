/*
 * Stand-in for the platform's HTTP server: what it has stored, read by tests to check what a job
 * left there (the rows of a table as the routes keep them).
 */
package platform;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public final class Stored {
    private Stored() {
    }

    public static List<JSONObject> rows(Server server, String table) {
        return server.store.where(table, row -> true);
    }

    /** The first row whose key holds the value (compared as text), or null. */
    public static JSONObject first(Server server, String table, String key, Object value) {
        return server.store.first(table, key, value);
    }
}
