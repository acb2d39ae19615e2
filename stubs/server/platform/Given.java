/*
 * Stand-in for the platform's HTTP server: what a test gives its store that the seed must not
 * hold, as money stays unpaid there (a sale made, a balance), before the job that reads it.
 */
package platform;

import com.alibaba.fastjson.JSONObject;

public final class Given {
    private Given() {
    }

    /** Adds a row to a table; with an idKey the row gets the next free number under it. */
    public static JSONObject row(Server server, String table, String idKey, JSONObject row) {
        return server.store.insert(table, idKey, row);
    }
}
