/*
 * Stand-in for the platform's HTTP server: the api/ke controller's masters and disciples (拜师).
 * A "circlestudent" row ties a user (UserId) to a teacher (TeacherUserId) in an organisation;
 * Status 0 is an application, 1 a disciple (a row without Status is one), 2 a refused
 * application. A disciple brought by a recommender (InviteUserId) earned him the teacher's
 * commission (Money, in cents); the teacher's commission is kept on his "teacher" row.
 */
package platform;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

class ApprenticeRoutes {
    static void register(Server s) {
        s.route("/api/ke/GetOtherUserInfoJson", ApprenticeRoutes::counts);
        s.route("/api/ke/{teacheruserid}/apprentice/list", ApprenticeRoutes::list);
        s.route("/api/ke/apprentice/add", ApprenticeRoutes::add);
        s.route("/api/ke/apprentice/verify/{apprenticeId}", ApprenticeRoutes::verify);
        s.route("/api/ke/apprentice/delete/{apprenticeId}", r -> leave(r, c -> c.getIntValue("TeacherUserId") == r.need().getIntValue("UserId")
                && c.getLongValue("ApprenticeId") == r.num("apprenticeId", 0)));
        s.route("/api/ke/teacher/{teacheruserid}/delete", r -> leave(r, c -> c.getIntValue("UserId") == r.need().getIntValue("UserId")
                && c.getIntValue("TeacherUserId") == r.num("teacheruserid", 0)));
        s.route("/api/ke/{teacheruserid}/commission/list", ApprenticeRoutes::commissions);
        s.route("/api/ke/apprentice/commission/get", ApprenticeRoutes::commission);
        s.route("/api/ke/commission/set", ApprenticeRoutes::setCommission);
    }

    /** The row's state: 1 (a disciple) where none is kept. */
    static int status(JSONObject c) {
        return c.containsKey("Status") ? c.getIntValue("Status") : 1;
    }

    /** The ties of the session's organisation that a test lets through, each with its
     *  ApprenticeId (given one, the next free number, where the seed left it out). */
    static List<JSONObject> ties(Req r, java.util.function.Predicate<JSONObject> test) {
        int root = r.need().getIntValue("RootId");
        List<JSONObject> found = r.store.where("circlestudent", c -> c.getIntValue("RootId") == root && test.test(c));
        for (JSONObject c : found) {
            if (c.containsKey("ApprenticeId")) continue;
            long max = 0;
            for (JSONObject o : r.store.where("circlestudent", o -> true)) max = Math.max(max, o.getLongValue("ApprenticeId"));
            c.put("ApprenticeId", max + 1);
        }
        return found;
    }

    /** {Result, FollowCount, FollowMeCount, StudentCount, TeacherCount} of userid. */
    static Object counts(Req r) {
        int id = r.num("userid", 0);
        JSONObject answer = Server.r(1, "");
        answer.put("FollowCount", r.store.where("follow", f -> f.getIntValue("UserId") == id).size());
        answer.put("FollowMeCount", FollowRoutes.fans(r.store, id));
        answer.put("StudentCount", ties(r, c -> c.getIntValue("TeacherUserId") == id && status(c) == 1).size());
        answer.put("TeacherCount", ties(r, c -> c.getIntValue("UserId") == id && status(c) == 1).size());
        return answer;
    }

    /** {code, count, data[Apprentice]}: the teacher's ties of a status (absent: disciples),
     *  newest first, whose name holds the keyword. */
    static Object list(Req r) {
        int teacher = r.num("teacheruserid", 0), status = r.num("status", 1);
        List<JSONObject> found = CommunityRoutes.newestFirst(ties(r, c -> c.getIntValue("TeacherUserId") == teacher && status(c) == status
                && name(r.store, c).contains(r.str("keyword"))), "CreateTime");
        List<JSONObject> data = new java.util.ArrayList<>();
        for (Object o : Server.page(found, r.num("page", 1), r.num("size", 20))) {
            JSONObject c = (JSONObject) o, u = r.store.first("user", "UserId", c.get("UserId"));
            JSONObject a = new JSONObject(true);
            for (String key : new String[]{"ApprenticeId", "UserId", "TeacherUserId", "Reason", "CreateTime", "UpdateTime", "InviteUserId"}) a.put(key, c.get(key));
            a.put("UserName", name(r.store, c));
            a.put("Status", status(c));
            a.put("AdminVerifyStatus", 1);
            for (String key : new String[]{"Sex", "Avatar", "MobilePhone", "Trade", "Field", "Hometown"}) a.put(key, u.get(key));
            data.add(a);
        }
        JSONObject answer = Server.c(1, "");
        answer.put("count", found.size());
        answer.put("data", data);
        return answer;
    }

    /** The name the applicant gave, or the user's. */
    static String name(Store store, JSONObject c) {
        String given = c.getString("UserName");
        return given != null && !given.isEmpty() ? given : store.first("user", "UserId", c.get("UserId")).getString("RealName");
    }

    /** Applies to the teacher as disciple: refused when already one or waiting. */
    static Object add(Req r) {
        JSONObject s = r.need();
        int teacher = r.num("teacherUserId", 0);
        if (SalesRoutes.teacher(r.store, teacher, s.getIntValue("RootId")) == null) return Server.c(-1, "专家不存在");
        for (JSONObject c : ties(r, c -> c.getIntValue("TeacherUserId") == teacher && c.getIntValue("UserId") == s.getIntValue("UserId"))) {
            if (status(c) == 1) return Server.c(-1, "您已是该老师的弟子");
            if (status(c) == 0) return Server.c(-1, "您的拜师申请正在审核中");
            r.store.delete("circlestudent", c);
        }
        JSONObject c = new JSONObject(true);
        c.put("RootId", s.get("RootId"));
        c.put("TeacherUserId", teacher);
        c.put("UserId", s.get("UserId"));
        c.put("CreateTime", Store.now());
        c.put("UpdateTime", Store.now());
        c.put("Status", 0);
        c.put("UserName", r.str("userName"));
        c.put("MobilePhone", r.str("mobilePhone"));
        c.put("Reason", r.str("reason"));
        r.store.insert("circlestudent", null, c);
        ties(r, x -> x == c);
        return Server.c(1, "拜师申请已提交，请等待老师审核");
    }

    /** The teacher agrees (status 1) or not (2) to an application of his. */
    static Object verify(Req r) {
        int me = r.need().getIntValue("UserId");
        List<JSONObject> found = ties(r, c -> c.getIntValue("TeacherUserId") == me && c.getLongValue("ApprenticeId") == r.num("apprenticeId", 0) && status(c) == 0);
        int status = r.num("status", 0);
        if (found.isEmpty() || (status != 1 && status != 2)) return Server.c(-1, "申请不存在");
        found.get(0).put("Status", status);
        found.get(0).put("UpdateTime", Store.now());
        return Server.c(1, "操作成功");
    }

    /** A tie ended, by the teacher (a disciple removed) or the disciple (a master left). */
    static Object leave(Req r, java.util.function.Predicate<JSONObject> test) {
        List<JSONObject> found = ties(r, c -> status(c) == 1 && test.test(c));
        if (found.isEmpty()) return Server.c(-1, "记录不存在");
        r.store.delete("circlestudent", found.get(0));
        return Server.c(1, "删除成功");
    }

    /** {code, count, data[ApprenticeCommission], data2: their total}: the commissions the
     *  teacher paid recommenders for disciples who joined between stime and etime. */
    static Object commissions(Req r) {
        int teacher = r.num("teacheruserid", 0);
        String from = r.str("stime"), to = r.str("etime").isEmpty() ? "9999" : r.str("etime") + " 99";
        List<JSONObject> found = CommunityRoutes.newestFirst(ties(r, c -> c.getIntValue("TeacherUserId") == teacher && status(c) == 1
                && c.getIntValue("InviteUserId") > 0 && c.getString("CreateTime").compareTo(from) >= 0 && c.getString("CreateTime").compareTo(to) <= 0
                && (name(r.store, c) + r.store.first("user", "UserId", c.get("InviteUserId")).getString("RealName")).contains(r.str("keyword"))), "CreateTime");
        List<JSONObject> data = new java.util.ArrayList<>();
        int total = 0;
        for (JSONObject c : found) total += c.getIntValue("Money");
        for (Object o : Server.page(found, r.num("page", 1), r.num("size", 20))) {
            JSONObject c = (JSONObject) o, u = r.store.first("user", "UserId", c.get("UserId"));
            JSONObject a = new JSONObject(true);
            a.put("RowId", c.get("ApprenticeId"));
            a.put("UserId", c.get("UserId"));
            a.put("UserName", name(r.store, c));
            a.put("Sex", u.get("Sex"));
            a.put("Avatar", u.get("Avatar"));
            a.put("Money", c.getIntValue("Money"));
            a.put("CreateTime", c.get("CreateTime"));
            a.put("InviteUserId", c.get("InviteUserId"));
            a.put("InviteUserName", r.store.first("user", "UserId", c.get("InviteUserId")).getString("RealName"));
            data.add(a);
        }
        JSONObject answer = Server.c(1, "");
        answer.put("count", found.size());
        answer.put("data", data);
        answer.put("data2", total);
        return answer;
    }

    /** {code, data}: the commission (cents) the teacher pays a recommender for a disciple. */
    static Object commission(Req r) {
        JSONObject t = SalesRoutes.teacher(r.store, r.num("teacherid", 0), r.need().getIntValue("RootId"));
        JSONObject answer = Server.c(1, "");
        answer.put("data", t == null ? 0 : t.getIntValue("Commission"));
        return answer;
    }

    static Object setCommission(Req r) {
        JSONObject s = r.need();
        JSONObject t = SalesRoutes.teacher(r.store, s.getIntValue("UserId"), s.getIntValue("RootId"));
        if (t == null || t.getIntValue("ApplyState") != 1) return Server.c(-1, "您还不是专家");
        if (r.num("commission", -1) < 0) return Server.c(-1, "请输入正确的佣金");
        t.put("Commission", r.num("commission", 0));
        return Server.c(1, "设置成功");
    }
}
