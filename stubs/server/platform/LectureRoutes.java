/*
 * Stand-in for the platform's HTTP server: the api/lecture controller's list of lectures (table
 * "lecture": LectureListModel's fields; the anchor's name is the user's).
 */
package platform;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class LectureRoutes {
    static void register(Server s) {
        s.route("/api/lecture/list", LectureRoutes::list);
    }

    /** {code, count, data[LectureListModel]}: the organisation's lectures of an anchor (0 any)
     *  and type (0 any) whose subject holds the keyword, the newest first. */
    static Object list(Req r) {
        JSONObject s = r.need();
        List<JSONObject> found = CommunityRoutes.newestFirst(r.store.where("lecture", l -> l.getIntValue("RootId") == s.getIntValue("RootId")
                && r.fits("anchorUserId", l.getIntValue("AnchorUserId")) && r.fits("lectureType", l.getIntValue("LectureType"))
                && r.fits("isLiveing", l.getBooleanValue("IsLiveIng")) && l.getString("Subject").contains(r.str("keyword"))), "StartTime");
        List<JSONObject> data = new ArrayList<>();
        for (Object o : Server.page(found, r.num("page", 1), r.num("size", 10))) {
            JSONObject l = (JSONObject) ((JSONObject) o).clone();
            l.put("AnchorRealName", r.store.first("user", "UserId", l.get("AnchorUserId")).get("RealName"));
            data.add(l);
        }
        JSONObject answer = Server.c(1, "");
        answer.put("count", found.size());
        answer.put("data", data);
        return answer;
    }
}
