/*
 * Stand-in for the platform's HTTP server: a teacher's message board (留言板; the feedback routes
 * of the Api/Bug and Bug controllers). "feedback" rows are messages a user leaves a teacher in an
 * organisation; the replies to one are the reply thread "Bug:<id>" (ReplyThreads), and a message
 * the teacher has answered has Status 3.
 */
package platform;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

class BugRoutes {
    static void register(Server s) {
        s.route("/api/bug/GetNewFeedBackPager", r -> list(r, false));
        s.route("/api/bug/GetMyNewFeedBackPager", r -> list(r, true));
        s.route("/api/bug/GetNewFeedBack", BugRoutes::detail);
        s.route("/api/bug/AddNewFeedBack", BugRoutes::add);
        s.route("/bug/ReplyListNew", r -> ReplyThreads.list(r, thread(r, "id"), 0));
        s.route("/bug/Reply/{messageId}", r -> ReplyThreads.add(r, thread(r, "messageId"), "", 0));
        s.route("/bug/ReplyEdit/{messageId}", r -> ReplyThreads.edit(r, 0));
        s.route("/bug/ReplyDelete", r -> ReplyThreads.delete(r, 0));
    }

    static JSONObject message(Req r, String key) {
        JSONObject m = r.store.first("feedback", "FeedbackId", r.num(key, 0));
        if (m == null || m.getIntValue("RootId") != r.need().getIntValue("RootId")) throw new Server.Refused(404, "留言不存在");
        return m;
    }

    static String thread(Req r, String key) {
        return "Bug:" + message(r, key).getIntValue("FeedbackId");
    }

    /** A message with its author, its state (3 once the teacher has replied) and attachments. */
    static JSONObject model(Store store, JSONObject m) {
        JSONObject o = m.clone();
        o.putAll(ElectricityRoutes.person(store, m.get("UserId")));
        boolean answered = !store.where("reply", x -> ("Bug:" + m.get("FeedbackId")).equals(x.getString("Thread"))
                && x.getIntValue("UserId") == m.getIntValue("TeacherUserId") && !x.getBooleanValue("IsDel")).isEmpty();
        o.put("Status", answered ? 3 : 1);
        JSONArray files = AttachmentRoutes.models(store, m.getString("AttachmentIds"));
        for (Object f : files) ((JSONObject) f).put("AttachmentFile", ((JSONObject) f).get("AttachmentPath"));
        o.put("AttachmentList", files);
        return o;
    }

    /** {code, data}: the messages left to teacherUserId, all or the user's own, newest first. */
    static Object list(Req r, boolean mine) {
        JSONObject s = r.need();
        List<JSONObject> found = CommunityRoutes.newestFirst(r.store.where("feedback", m -> m.getIntValue("RootId") == s.getIntValue("RootId")
                && m.getIntValue("TeacherUserId") == r.num("teacherUserId", 0) && (!mine || m.getIntValue("UserId") == s.getIntValue("UserId"))
                && m.getString("FeedContent").contains(r.str("keyword"))), "CreateTime");
        JSONArray page = Server.page(found, r.num("page", 1), r.num("size", 10));
        for (int i = 0; i < page.size(); i++) page.set(i, model(r.store, page.getJSONObject(i)));
        JSONObject answer = Server.c(1, "");
        answer.put("data", page);
        return answer;
    }

    static Object detail(Req r) {
        JSONObject answer = Server.c(1, "");
        answer.put("data", model(r.store, message(r, "feedBackId")));
        return answer;
    }

    /** {code, msg}: the user's message (FeedContent, AttachmentIds) to TeacherUserId. */
    static Object add(Req r) {
        JSONObject s = r.need();
        if (r.str("FeedContent").isEmpty()) return Server.c(-1, "留言内容不能为空");
        JSONObject m = new JSONObject(true);
        m.put("RootId", s.get("RootId"));
        m.put("UserId", s.get("UserId"));
        m.put("TeacherUserId", r.num("TeacherUserId", 0));
        m.put("FeedContent", r.str("FeedContent"));
        m.put("AttachmentIds", r.str("AttachmentIds"));
        m.put("CreateTime", Store.now());
        r.store.insert("feedback", "FeedbackId", m);
        return Server.c(1, "留言发送成功");
    }
}
