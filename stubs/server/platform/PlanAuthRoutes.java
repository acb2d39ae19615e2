/*
 * Stand-in for the platform's HTTP server: the face roll-calls while a plan's lesson is learnt
 * (api/electricity/plan/.../auth). A plan with IsNeedAuth asks for ROLL_CALLS roll-calls a
 * lesson; info tells the player one is due, init opens one ("rollcall": GroupId, Sign, TimeStamp,
 * Args, the user, plan, course, lesson and position, State), and it ends passed by verify (after
 * the face service matched the photo of that GroupId, FaceRoutes' "faceverify"), refused by
 * refuse or missed by delay (the user has COUNT_DOWN seconds, or the plan's AuthCountDown). A lesson's AuthInterval counts the passed ones.
 */
package platform;

import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

class PlanAuthRoutes {
    static final int ROLL_CALLS = 3, GAP = 20, COUNT_DOWN = 120;
    static final int OPEN = 0, PASSED = 1, REFUSED = 2, MISSED = 3;

    static void register(Server s) {
        s.route("/api/electricity/plan/{planId}/auth/info", PlanAuthRoutes::info);
        s.route("/api/electricity/plan/{planId}/auth/init", PlanAuthRoutes::init);
        s.route("/api/electricity/plan/auth/verify", PlanAuthRoutes::verify);
        s.route("/api/electricity/plan/auth/refuse", r -> end(r, REFUSED, "已拒绝点名"));
        s.route("/api/electricity/plan/auth/delay", r -> end(r, MISSED, "已记录错过点名"));
        s.route("/api/electricity/plan/face/{planId}/addperson", PlanAuthRoutes::addPerson);
    }

    /** The plan of the path when it asks for roll-calls, else null. */
    static JSONObject plan(Req r) {
        JSONObject plan = r.store.first("plan", "PlanId", r.num("planId", 0));
        return plan != null && plan.getBooleanValue("IsNeedAuth") ? plan : null;
    }

    static int passed(Store store, int userId, Object planId, Object catalogId) {
        return store.where("rollcall", c -> c.getIntValue("UserId") == userId && c.get("PlanId").equals(planId)
                && c.get("CatalogId").equals(catalogId) && c.getIntValue("State") == PASSED).size();
    }

    /** The lesson's roll-call fields (CatalogInfo) when it is learnt in such a plan; the plan asks
     *  for the lesson's whole length (SetDuration). */
    static void lesson(Req r, JSONObject chapter) {
        JSONObject plan = plan(r);
        if (plan == null || chapter.isEmpty()) return;
        chapter.put("IsNeedLeard", true);
        chapter.put("SetDuration", chapter.getIntValue("Duration"));
        chapter.put("SetAuthInterval", ROLL_CALLS);
        chapter.put("AuthInterval", passed(r.store, r.need().getIntValue("UserId"), plan.get("PlanId"), chapter.get("CatalogId")));
    }

    /** {code, msg, data: {rnd, para}}: code 1 while the lesson still owes roll-calls, the next
     *  one GAP seconds into the lesson. */
    static Object info(Req r) {
        int me = r.need().getIntValue("UserId");
        JSONObject plan = plan(r);
        if (plan == null || passed(r.store, me, plan.get("PlanId"), r.num("catalogId", 0)) >= ROLL_CALLS) return Server.c(0, "");
        JSONObject data = new JSONObject(true);
        data.put("rnd", GAP);
        data.put("para", plan.get("PlanId") + "-" + r.num("courseId", 0) + "-" + r.num("catalogId", 0));
        JSONObject answer = Server.c(1, "需要点名");
        answer.put("data", data);
        return answer;
    }

    /** {code, msg, data: {sign, groupid, timestamp, args, countdown, failtip, signtype, vcode}}:
     *  a new roll-call, with the plan's AuthVCode (if set) as the code to type in; -3 (learn on)
     *  when the lesson owes none. */
    static Object init(Req r) {
        int me = r.need().getIntValue("UserId");
        JSONObject plan = plan(r);
        if (plan == null || passed(r.store, me, plan.get("PlanId"), r.num("catalogId", 0)) >= ROLL_CALLS) return Server.c(-3, "继续学习");
        JSONObject call = new JSONObject(true);
        call.put("Sign", UUID.randomUUID().toString().replace("-", ""));
        call.put("TimeStamp", String.valueOf(System.currentTimeMillis() / 1000));
        call.put("Args", r.str("authPara"));
        call.put("UserId", me);
        call.put("PlanId", plan.get("PlanId"));
        call.put("CourseId", r.num("courseId", 0));
        call.put("CatalogId", r.num("catalogId", 0));
        call.put("Seconds", r.num("seconds", 0));
        call.put("State", OPEN);
        call.put("VCode", plan.getString("AuthVCode") == null ? "" : plan.getString("AuthVCode"));
        call.put("CreateTime", Store.now());
        r.store.insert("rollcall", "GroupId", call);
        JSONObject data = new JSONObject(true);
        data.put("sign", call.get("Sign"));
        data.put("groupid", String.valueOf(call.get("GroupId")));
        data.put("timestamp", call.get("TimeStamp"));
        data.put("args", call.get("Args"));
        data.put("countdown", plan.getIntValue("AuthCountDown") > 0 ? plan.getIntValue("AuthCountDown") : COUNT_DOWN);
        data.put("failtip", "");
        data.put("signtype", 1);
        data.put("vcode", call.get("VCode"));
        JSONObject answer = Server.c(1, "");
        answer.put("data", data);
        return answer;
    }

    /** The user's open roll-call the request names by groupid and sign, else null. */
    static JSONObject open(Req r) {
        int me = r.need().getIntValue("UserId");
        JSONObject call = r.store.first("rollcall", "GroupId", r.str("groupid"));
        return call != null && call.getIntValue("UserId") == me && call.getString("Sign").equals(r.str("sign"))
                && call.getIntValue("State") == OPEN ? call : null;
    }

    /** {code, msg}: 1 when the face service passed a photo for this roll-call. */
    static Object verify(Req r) {
        JSONObject call = open(r);
        if (call == null) return Server.c(-1, "点名已结束");
        boolean matched = r.store.where("faceverify", v -> r.str("groupid").equals(v.getString("GroupId"))
                && v.getBooleanValue("Result")).size() > 0;
        if (!matched) return Server.c(-1, "人脸比对未通过");
        call.put("State", PASSED);
        call.put("EndTime", Store.now());
        return Server.c(1, "点名成功");
    }

    static Object end(Req r, int state, String msg) {
        JSONObject call = open(r);
        if (call == null) return Server.c(-1, "点名已结束");
        call.put("State", state);
        call.put("EndTime", Store.now());
        return Server.c(1, msg);
    }

    /** {code}: the user is put into the plan's face library. */
    static Object addPerson(Req r) {
        JSONObject member = new JSONObject(true);
        member.put("PlanId", r.num("planId", 0));
        member.put("UserId", r.need().getIntValue("UserId"));
        r.store.insert("planfaceperson", null, member);
        return Server.c(1, "");
    }
}
