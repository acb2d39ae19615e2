/*
 * Stand-in for the platform's HTTP server: the api/systemmessage controller. Module badges are
 * the signed-in user's unread notices of a module (table "notice": UserId, RootId, Module,
 * IsRead), asked for by keys "badge:rootid:<root>:<module>".
 */
package platform;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class SystemMessageRoutes {
    static void register(Server s) {
        s.route("/api/systemmessage/GetBadgeByKeys", SystemMessageRoutes::badges);
    }

    /** A bare array [{key, badge}], each key as it was sent. A root that is not a number (the
     *  app sends its "{0}" template unfilled) stands for the session's organisation. */
    static Object badges(Req r) {
        JSONObject s = r.need();
        JSONArray answer = new JSONArray();
        for (String key : r.str("keys").split(",")) {
            String[] part = key.split(":");
            if (part.length != 4) continue;
            int root = part[2].matches("\\d+") ? Integer.parseInt(part[2]) : s.getIntValue("RootId");
            JSONObject badge = new JSONObject(true);
            badge.put("key", key);
            badge.put("badge", r.store.where("notice", n -> n.getIntValue("UserId") == s.getIntValue("UserId")
                    && n.getIntValue("RootId") == root && part[3].equalsIgnoreCase(n.getString("Module"))
                    && !n.getBooleanValue("IsRead")).size());
            answer.add(badge);
        }
        return answer;
    }
}
