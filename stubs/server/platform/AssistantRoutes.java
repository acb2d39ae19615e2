/*
 * Stand-in for the platform's HTTP server: experts' work assistants (工作助理) of the api/sales
 * assistant controller and the Sales controller. An "assistant" row ties an assistant to a teacher
 * (TeacherPercentId, also its ApplyId and InviteId) with the shares he gets (LivePercent...).
 * Kind "apply": the assistant applied (State 0 waiting, 1 appointed, 2 refused); Kind "invite":
 * the teacher invited him (State 0 waiting, 1 agreed, 2 refused, 3 appointed); a row without a
 * Kind is an appointed assistant (State 1). End "dismissed" or "quit" ends an appointment.
 */
package platform;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class AssistantRoutes {
    static void register(Server s) {
        s.route("/Sales/GetSalesAssistantListJson", AssistantRoutes::platformList);
        s.route("/api/sales/assistant/assistantlist", AssistantRoutes::teachers);
        s.route("/api/sales/assistant/teacherassistant/info", AssistantRoutes::inviter);
        s.route("/api/sales/assistant/inviteassistant", r -> ask(r, "invite"));
        s.route("/api/sales/assistant/applyassistant", r -> ask(r, "apply"));
        s.route("/api/sales/assistant/{id}/appointapply/{userId}", r -> step(r, true, "apply", 0, 1, "任命成功"));
        s.route("/api/sales/assistant/{id}/reject/{userId}", r -> step(r, true, "apply", 0, 2, "已拒绝"));
        s.route("/api/sales/assistant/{id}/appointinvite/{userId}", r -> step(r, true, "invite", 1, 3, "任命成功"));
        s.route("/api/sales/assistant/{id}/agreeinvite/{userId}", r -> step(r, false, "invite", 0, 1, "已同意邀请"));
        s.route("/api/sales/assistant/{id}/rejectinvite/{userId}", r -> step(r, false, "invite", 0, 2, "已拒绝邀请"));
        s.route("/api/sales/assistant/{id}/dismiss/{userId}", AssistantRoutes::dismiss);
    }

    /** Whether the row is an appointment in force. */
    static boolean current(JSONObject a) {
        String kind = a.getString("Kind");
        int state = a.getIntValue("State");
        return a.get("End") == null && (kind == null ? state == 1 : "apply".equals(kind) ? state == 1 : state == 3);
    }

    /** The list (type) the row is in, seen by the teacher (0 assistants, 1 applicants, 2 invited,
     *  3 dismissed, 4 quit) or by the assistant (0 teachers, 1 invited me, 2 applied, 3, 4). */
    static int type(JSONObject a, boolean teacher) {
        if ("dismissed".equals(a.getString("End"))) return 3;
        if ("quit".equals(a.getString("End"))) return 4;
        if (current(a)) return 0;
        return "apply".equals(a.getString("Kind")) == teacher ? 1 : 2;
    }

    /** A share sent (the client sends them as decimals); 0 when absent. */
    static double percent(Req r, String key) {
        return r.str(key).isEmpty() ? 0 : Double.parseDouble(r.str(key));
    }

    /** Whether the teacher has an assistant in force in the session's organisation (each
     *  organisation, a platform, has one at most). */
    static boolean assisted(Req r, int teacher) {
        int root = r.need().getIntValue("RootId");
        return !r.store.where("assistant", x -> x.getIntValue("TeacherUserId") == teacher && current(x)
                && AccountRoutes.membership(r.store, x.getIntValue("AssistantUserId"), root, false) != null).isEmpty();
    }

    /** A row as SalesAssistantModel and TeacherAssistantModel read it. */
    static JSONObject model(Req r, JSONObject a, int counterpart) {
        Store store = r.store;
        JSONObject m = a.clone();
        m.put("ApplyId", a.get("TeacherPercentId"));
        m.put("InviteId", a.get("TeacherPercentId"));
        m.put("IsCanAppoint", assisted(r, a.getIntValue("TeacherUserId")));
        JSONObject u = store.first("user", "UserId", counterpart);
        for (String key : new String[]{"RealName", "Sex", "Avatar", "MobilePhone"}) m.put(key, u.get(key));
        JSONObject member = AccountRoutes.membership(store, counterpart, 0, true);
        JSONObject org = member == null ? null : store.first("organisation", "RootId", member.get("RootId"));
        m.put("RootId", member == null ? 0 : member.get("RootId"));
        m.put("CompanyName", org == null ? "" : org.get("CompanyName"));
        return m;
    }

    /** The teacher's assistants (userId, or the session's) of the session's organisation, in a
     *  list type (absent: any) and a State (0 any), as /api/sales/assistant/teacherlist gives
     *  them (CourseRoutes). */
    static List<JSONObject> ofTeacher(Req r) {
        int teacher = r.num("userId", 0) > 0 ? r.num("userId", 0) : r.need().getIntValue("UserId"), root = r.need().getIntValue("RootId");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject a : r.store.where("assistant", a -> a.getIntValue("TeacherUserId") == teacher && r.fits("state", a.getIntValue("State"))
                && (r.str("type").isEmpty() || type(a, true) == r.num("type", 0))
                && AccountRoutes.membership(r.store, a.getIntValue("AssistantUserId"), root, false) != null))
            found.add(model(r, a, a.getIntValue("AssistantUserId")));
        return found;
    }

    /** {code, count, data[SalesAssistantModel], data2[the teachers]}: the session's teachers in
     *  a list type. */
    static Object teachers(Req r) {
        int me = r.need().getIntValue("UserId");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject a : r.store.where("assistant", a -> a.getIntValue("AssistantUserId") == me && type(a, false) == r.num("type", 0)))
            found.add(model(r, a, a.getIntValue("TeacherUserId")));
        List<Object> users = new ArrayList<>();
        for (JSONObject a : found) users.add(ElectricityRoutes.person(r.store, a.get("TeacherUserId")));
        JSONObject answer = Server.c(1, "");
        answer.put("count", found.size());
        answer.put("data", Server.page(found, r.num("page", 1), r.num("size", 10)));
        answer.put("data2", users);
        return answer;
    }

    /** {Result, recoedCount, PageData}: the session's assistants (roleType 1) or teachers (2) of
     *  a list type, on this platform (the other one is a member of the session's organisation)
     *  or, with isother 1, on the others; whose name holds the keyword. */
    static Object platformList(Req r) {
        JSONObject s = r.need();
        boolean teacher = r.num("roleType", 1) == 1, other = r.num("isother", 0) == 1;
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject a : r.store.where("assistant", a -> a.getIntValue(teacher ? "TeacherUserId" : "AssistantUserId") == s.getIntValue("UserId")
                && type(a, teacher) == r.num("type", 0))) {
            int counterpart = a.getIntValue(teacher ? "AssistantUserId" : "TeacherUserId");
            boolean here = AccountRoutes.membership(r.store, counterpart, s.getIntValue("RootId"), false) != null;
            JSONObject m = model(r, a, counterpart);
            if (here != other && m.getString("RealName").contains(r.str("keyword"))) found.add(m);
        }
        JSONObject answer = Server.r(1, "");
        answer.put("recoedCount", found.size());
        answer.put("PageData", Server.page(found, r.num("pageIndex", 1), r.num("pagesize", 10)));
        return answer;
    }

    /** {code, data: SalesInviteTeacherEntity or null}: who brought the session's expert in. */
    static Object inviter(Req r) {
        JSONObject s = r.need();
        JSONObject n = null;
        for (JSONObject x : r.store.where("salesnet", x -> x.getIntValue("UserId") == s.getIntValue("UserId") && x.getIntValue("RootId") == s.getIntValue("RootId"))) n = x;
        JSONObject data = null;
        if (n != null) {
            JSONObject u = r.store.first("user", "UserId", n.get("InviteUserId"));
            data = new JSONObject(true);
            data.put("RootId", n.get("RootId"));
            data.put("AssistantUserId", u.get("UserId"));
            data.put("AssistantRealName", u.get("RealName"));
            data.put("AssistantMobilePhone", u.get("MobilePhone"));
            data.put("CreateTime", n.get("CreateTime"));
        }
        return KeLibraryRoutes.answer(data);
    }

    /** A teacher's invitation (InviteAssistantModel) or an assistant's application
     *  (ApplyAssistantModel), waiting; refused for a ready expert, oneself, one in force or one
     *  of the same kind waiting already. */
    static Object ask(Req r, String kind) {
        JSONObject s = r.need();
        int me = s.getIntValue("UserId");
        int teacher = kind.equals("invite") ? me : r.num("TeacherUserId", 0), assistant = kind.equals("invite") ? r.num("AssistantUserId", 0) : me;
        JSONObject t = SalesRoutes.teacher(r.store, teacher, s.getIntValue("RootId"));
        if (t == null || t.getIntValue("ApplyState") != 1)
            return Server.c(-1, kind.equals("invite") ? "您当前是“预备专家”身份，需要管理员审核通过后才能进行“智库专家”有关的功能操作。请耐心等待。" : "请选择专家!");
        if (r.store.first("user", "UserId", assistant) == null || assistant == teacher) return Server.c(-1, "请选择助理");
        if (!r.store.where("assistant", a -> a.getIntValue("TeacherUserId") == teacher && a.getIntValue("AssistantUserId") == assistant
                && (current(a) || (kind.equals(a.getString("Kind")) && a.getIntValue("State") == 0 && a.get("End") == null))).isEmpty())
            return Server.c(-1, kind.equals("invite") ? "已有待处理的邀请" : "已有待处理的申请");
        JSONObject a = new JSONObject(true);
        a.put("TeacherUserId", teacher);
        a.put("AssistantUserId", assistant);
        a.put("Kind", kind);
        a.put("State", 0);
        for (String key : new String[]{"LivePercent", "CoursePercent", "MeetingPercent", "ConsultPercent", "PublicClassPercent"}) a.put(key, percent(r, key));
        for (String key : new String[]{"Require", "Profiles", "IdCardFront", "IdCardBehind", "DeadLineTime"}) a.put(key, r.str(key));
        a.put("IsRequireIdCard", r.num("IsRequireIdCard", 0) == 1);
        a.put("IsRequireProfiles", r.num("IsRequireProfiles", 0) == 1);
        a.put("CreateTime", Store.now());
        a.put("UpdateTime", Store.now());
        r.store.insert("assistant", "TeacherPercentId", a);
        return Server.c(1, kind.equals("invite") ? "邀请成功" : "申请成功");
    }

    /** The row of the path's id, of a kind and in a State, moved on by its teacher (or its
     *  assistant) to another State: appointing needs no assistant in force (in the organisation). */
    static Object step(Req r, boolean byTeacher, String kind, int from, int to, String message) {
        int me = r.need().getIntValue("UserId");
        JSONObject a = r.store.first("assistant", "TeacherPercentId", r.num("id", 0));
        if (a == null || a.getIntValue(byTeacher ? "TeacherUserId" : "AssistantUserId") != me || !kind.equals(a.getString("Kind"))
                || a.getIntValue("State") != from || a.get("End") != null) return Server.c(-1, "记录不存在或已处理");
        JSONObject next = a.clone();
        next.put("State", to);
        if (current(next) && assisted(r, a.getIntValue("TeacherUserId")))
            return Server.c(-1, "您必须辞退现任助理，才能任命新助理");
        a.put("State", to);
        a.put("UpdateTime", Store.now());
        if (!r.str("require").isEmpty()) a.put("Require", r.str("require"));
        if (!r.str("reason").isEmpty()) a.put("Reason", r.str("reason"));
        for (String key : new String[]{"IdCardFront", "IdCardBehind", "Profiles"})
            if (!r.str(key).isEmpty()) a.put(key, r.str(key));
        for (String key : new String[]{"Live", "Course", "Meeting", "Consult", "PublicClass"})
            if (to == 2 && !r.str(key + "percent").isEmpty()) a.put("Reject" + key + "Percent", percent(r, key + "percent"));
        return Server.c(1, message);
    }

    /** An appointment ended: by its teacher (dismissed) or its assistant (quit), with a reason. */
    static Object dismiss(Req r) {
        int me = r.need().getIntValue("UserId");
        JSONObject a = r.store.first("assistant", "TeacherPercentId", r.num("id", 0));
        if (a == null || !current(a) || (a.getIntValue("TeacherUserId") != me && a.getIntValue("AssistantUserId") != me)) return Server.c(-1, "记录不存在或已处理");
        if (r.str("reason").isEmpty()) return Server.c(-1, "内容不能为空");
        a.put("End", a.getIntValue("TeacherUserId") == me ? "dismissed" : "quit");
        a.put("Reason", r.str("reason"));
        a.put("UpdateTime", Store.now());
        return Server.c(1, a.getIntValue("TeacherUserId") == me ? "辞退成功" : "辞职成功");
    }
}
