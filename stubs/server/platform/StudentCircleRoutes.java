/*
 * Stand-in for the platform's HTTP server: the master-apprentice circles (师徒交流) of teachers.
 * "circlestudent" rows put a user in a teacher's circle in an organisation; a circle's posts are
 * the reply thread "StudentCircle:<RootId>:<teacher>" (ReplyThreads), its courses the teacher's.
 */
package platform;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

class StudentCircleRoutes {
    static void register(Server s) {
        s.route("/api/electricity/student/circle/circlelist", StudentCircleRoutes::circles);
        s.route("/api/electricity/student/circle/{teacheruserid}/studentlist", StudentCircleRoutes::students);
        s.route("/api/electricity/student/circle/{teacheruserid}/courselist", StudentCircleRoutes::courses);
        s.route("/api/sales/teacher/{teacheruserid}/info", StudentCircleRoutes::teacher);
        s.route("/api/ke/{teacheruserid}/apprentice/get", StudentCircleRoutes::apprentice);
        ReplyThreads.circle(s, "StudentCircle");
    }

    /** {code, data, page}: one page of rows. */
    static JSONObject page(Req r, List<JSONObject> rows) {
        JSONObject answer = Server.c(1, "");
        answer.put("data", Server.page(rows, r.num("page", 1), r.num("size", 10)));
        answer.put("page", r.num("page", 1));
        return answer;
    }

    /** The circles of other teachers the user is in, found by the teacher's name. */
    static Object circles(Req r) {
        JSONObject s = r.need();
        List<JSONObject> found = CommunityRoutes.newestFirst(r.store.where("circlestudent", c -> c.getIntValue("RootId") == s.getIntValue("RootId")
                && c.getIntValue("UserId") == s.getIntValue("UserId") && ApprenticeRoutes.status(c) == 1), "UpdateTime");
        JSONArray rows = new JSONArray();
        for (JSONObject c : found) {
            JSONObject t = ElectricityRoutes.person(r.store, c.get("TeacherUserId"));
            if (!t.getString("RealName").contains(r.str("keyword"))) continue;
            JSONObject o = new JSONObject(true);
            o.put("teacheruserid", t.get("UserId"));
            o.put("teacherrealname", t.get("RealName"));
            o.put("teachersex", t.get("Sex"));
            o.put("teacheravatar", t.get("Avatar"));
            o.put("buynumber", 0);
            o.put("buymoney", 0);
            o.put("createtime", c.get("CreateTime"));
            o.put("updatetime", c.get("UpdateTime"));
            rows.add(o);
        }
        return page(r, rows.toJavaList(JSONObject.class));
    }

    /** The students of the teacher's circle, found by name. */
    static Object students(Req r) {
        JSONObject s = r.need();
        JSONArray rows = new JSONArray();
        for (JSONObject c : r.store.where("circlestudent", c -> c.getIntValue("RootId") == s.getIntValue("RootId")
                && c.getIntValue("TeacherUserId") == r.num("teacheruserid", 0) && ApprenticeRoutes.status(c) == 1)) {
            JSONObject u = ElectricityRoutes.person(r.store, c.get("UserId"));
            if (!u.getString("RealName").contains(r.str("keyword"))) continue;
            JSONObject o = new JSONObject(true);
            o.put("userid", u.get("UserId"));
            o.put("username", u.get("UserName"));
            o.put("realname", u.get("RealName"));
            o.put("sex", u.get("Sex"));
            o.put("avatar", u.get("Avatar"));
            o.put("createtime", c.get("CreateTime"));
            rows.add(o);
        }
        return page(r, rows.toJavaList(JSONObject.class));
    }

    /** The teacher's courses, as /api/ke/course/list gives them (with the lower-case names the
     *  circle's course list reads), and the page asked for. */
    static Object courses(Req r) {
        JSONObject answer = (JSONObject) KeRoutes.courses(r);
        answer.put("page", r.num("page", 1));
        return answer;
    }

    /** {code, data{position, trade, teachergrade}, data2{RealName, Avatar}}. */
    static Object teacher(Req r) {
        JSONObject s = r.need();
        JSONObject t = null;
        for (JSONObject x : r.store.where("teacher", x -> x.getIntValue("UserId") == r.num("teacheruserid", 0)
                && x.getIntValue("RootId") == s.getIntValue("RootId"))) t = x;
        if (t == null) return Server.c(-1, "专家不存在");
        JSONObject data = new JSONObject(true);
        data.put("position", t.get("Position"));
        data.put("trade", t.get("Trade"));
        data.put("teachergrade", t.get("TeacherGrade"));
        JSONObject answer = Server.c(1, "");
        answer.put("data", data);
        answer.put("data2", ElectricityRoutes.person(r.store, t.get("UserId")));
        return answer;
    }

    /** {code, data{status}}: 1 when the user is in the teacher's circle, 0 while applying, 2 when not. */
    static Object apprentice(Req r) {
        JSONObject s = r.need();
        int status = 2;
        for (JSONObject c : r.store.where("circlestudent", c -> c.getIntValue("RootId") == s.getIntValue("RootId")
                && c.getIntValue("TeacherUserId") == r.num("teacheruserid", 0) && c.getIntValue("UserId") == s.getIntValue("UserId")))
            if (ApprenticeRoutes.status(c) != 2) status = ApprenticeRoutes.status(c);
        JSONObject data = new JSONObject(true);
        data.put("status", status);
        JSONObject answer = Server.c(1, "");
        answer.put("data", data);
        return answer;
    }
}
