/*
 * Stand-in for the platform's HTTP server: lectures (the api/lecture routes and the Lecture
 * controller's discussion). Table "lecture": a teacher's (AnchorUserId) lectures of an
 * organisation, LectureType 1 and 3 live between StartTime and EndTime, 2 and 4 on demand; each
 * has its chapter in "catalog" (LectureId; the live room, or the video's VideoUrl). A lecture's
 * discussion is the thread "Lecture:<id>" of ReplyThreads.
 */
package platform;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Comparator;
import java.util.List;

class LectureRoutes {
    static void register(Server s) {
        s.route("/api/lecture/list", LectureRoutes::list);
        s.route("/api/lecture/lecture/{id}/info", LectureRoutes::info);
        s.route("/Lecture/ReplyListNew", r -> ReplyThreads.list(r, thread(r), 1));
        s.route("/Lecture/Reply/{id}", r -> ReplyThreads.add(r, thread(r), "", 1));
        s.route("/Lecture/ReplyRef/{replyId}", r -> ReplyThreads.quote(r, "replyId", 1));
        s.route("/Lecture/ReplyComment", r -> ReplyThreads.addComment(r, 1));
        s.route("/Lecture/ReplyEdit/{id}", r -> ReplyThreads.edit(r, 1));
        s.route("/Lecture/CommentEdit/{id}", r -> ReplyThreads.editComment(r, "id", 1));
    }

    /** The discussion of the lecture of {id} in the session's organisation. */
    static String thread(Req r) {
        return "Lecture:" + lecture(r).get("LectureId");
    }

    static JSONObject lecture(Req r) {
        JSONObject l = r.store.first("lecture", "LectureId", r.str("id"));
        if (l == null || l.getBooleanValue("IsDel") || l.getIntValue("RootId") != r.need().getIntValue("RootId"))
            throw new Server.Refused(404, "讲座不存在");
        return l;
    }

    static boolean live(JSONObject l) {
        return l.getIntValue("LectureType") == 1 || l.getIntValue("LectureType") == 3;
    }

    /** The lecture as the beans read it, with its anchor's name. */
    static JSONObject model(Store store, JSONObject l) {
        JSONObject m = l.clone();
        m.put("AnchorRealName", store.first("user", "UserId", l.get("AnchorUserId")).get("RealName"));
        String now = Store.now();
        m.put("IsLiveIng", live(l) && now.compareTo(l.getString("StartTime")) >= 0 && now.compareTo(l.getString("EndTime")) <= 0);
        return m;
    }

    /** {code, count, data[LectureListModel]}: the organisation's lectures, newest first, narrowed
     *  by anchor, keyword, type (0 any) and the live, coming and on-demand flags. */
    static Object list(Req r) {
        int root = r.need().getIntValue("RootId");
        String now = Store.now();
        List<JSONObject> found = r.store.where("lecture", l -> l.getIntValue("RootId") == root && !l.getBooleanValue("IsDel")
                && r.fits("anchorUserId", l.getIntValue("AnchorUserId")) && l.getString("Subject").contains(r.str("keyword"))
                && r.fits("lectureType", l.getIntValue("LectureType"))
                && r.fits("isLiveing", model(r.store, l).getBooleanValue("IsLiveIng"))
                && r.fits("isForenotice", live(l) && now.compareTo(l.getString("StartTime")) < 0)
                && r.fits("isDemand", !live(l)));
        found.sort(Comparator.comparing((JSONObject l) -> l.getString("CreateTime")).reversed());
        JSONArray data = new JSONArray();
        for (Object o : Server.page(found, r.num("page", 1), r.num("size", 10))) data.add(model(r.store, (JSONObject) o));
        JSONObject answer = Server.c(1, "");
        answer.put("count", found.size());
        answer.put("data", data);
        return answer;
    }

    /** {code, data: the lecture, data2: its attachments, data3: its anchor (KeTeacherInfoModel),
     *  data4: the chapter whose video an on-demand lecture plays}. */
    static Object info(Req r) {
        JSONObject s = r.need();
        JSONObject l = lecture(r);
        JSONObject data = model(r.store, l);
        data.put("CanEditLecture", l.getIntValue("AnchorUserId") == s.getIntValue("UserId"));
        JSONObject host = ElectricityRoutes.person(r.store, l.get("AnchorUserId"));
        JSONObject teacher = SalesRoutes.teacher(r.store, l.getIntValue("AnchorUserId"), l.getIntValue("RootId"));
        if (teacher != null) {
            host.put("Introduction", teacher.get("Introduction"));
            host.put("Grade", teacher.get("TeacherGrade"));
            host.put("ExpertType", teacher.get("ExpertType"));
        }
        JSONObject answer = Server.c(1, "");
        answer.put("data", data);
        answer.put("data2", "");
        answer.put("data3", host);
        if (!live(l)) answer.put("data4", r.store.first("catalog", "CatalogId", l.get("CatalogId")));
        return answer;
    }
}
