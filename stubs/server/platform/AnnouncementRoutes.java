/*
 * Stand-in for the platform's HTTP server: the Announcement controller. "announcement" rows of an
 * organisation; opening one (DetailJson) records the reader in "announcementview".
 */
package platform;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

class AnnouncementRoutes {
    static void register(Server s) {
        s.route("/Announcement/ListJson", AnnouncementRoutes::list);
        s.route("/Announcement/DetailJson/{id}", AnnouncementRoutes::detail);
    }

    static List<JSONObject> readers(Store store, int announcementId) {
        return store.where("announcementview", v -> v.getIntValue("AnnouncementId") == announcementId);
    }

    /** {Result: 0, recoedCount, PageData}: the organisation's announcements, newest first, found by
     *  keyword, each with Readed 1 when the user has opened it. */
    static Object list(Req r) {
        JSONObject s = r.need();
        List<JSONObject> found = CommunityRoutes.newestFirst(r.store.where("announcement", a -> a.getIntValue("RootId") == s.getIntValue("RootId")
                && (a.getString("Title") + a.getString("Contents")).contains(r.str("keyword"))), "CreateTime");
        JSONArray page = Server.page(found, r.num("page", 1), r.num("pagesize", 10));
        for (int i = 0; i < page.size(); i++) {
            JSONObject a = page.getJSONObject(i).clone();
            a.put("Readed", readers(r.store, a.getIntValue("AnnouncementId")).stream()
                    .anyMatch(v -> v.getIntValue("ViewUserId") == s.getIntValue("UserId")) ? 1 : 0);
            page.set(i, a);
        }
        JSONObject answer = Server.r(0, "");
        answer.put("recoedCount", found.size());
        answer.put("PageData", page);
        return answer;
    }

    /** {Result, Contents, ViewUsers}: the announcement, read now by the user; its readers. */
    static Object detail(Req r) {
        JSONObject s = r.need();
        JSONObject a = r.store.first("announcement", "AnnouncementId", r.num("id", 0));
        if (a == null || a.getIntValue("RootId") != s.getIntValue("RootId")) return Server.r(-1, "公告不存在");
        int id = a.getIntValue("AnnouncementId");
        if (readers(r.store, id).stream().noneMatch(v -> v.getIntValue("ViewUserId") == s.getIntValue("UserId"))) {
            JSONObject v = new JSONObject(true);
            v.put("AnnouncementId", id);
            v.put("ViewUserId", s.get("UserId"));
            v.put("ViewTime", Store.now());
            r.store.insert("announcementview", null, v);
        }
        JSONArray users = new JSONArray();
        for (JSONObject v : readers(r.store, id)) {
            JSONObject u = v.clone();
            u.putAll(ElectricityRoutes.person(r.store, v.get("ViewUserId")));
            users.add(u);
        }
        JSONObject answer = Server.r(1, "");
        answer.put("Contents", a.get("Contents"));
        answer.put("ViewUsers", users);
        return answer;
    }
}
