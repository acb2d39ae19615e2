/*
 * Stand-in for the platform's HTTP server: rows a test adds to a running server's store, for what
 * the stand-in never does by itself (a purchase; Server.row reads and changes existing rows).
 */
package platform;

import com.alibaba.fastjson.JSONObject;

public final class StoreView {
    private StoreView() {
    }

    /** Adds a row; with an idKey the row gets the next free number under it. */
    public static JSONObject add(Server server, String table, String idKey, JSONObject row) {
        return server.store.insert(table, idKey, row);
    }
}
