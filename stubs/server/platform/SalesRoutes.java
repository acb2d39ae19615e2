/*
 * Stand-in for the platform's HTTP server: the api/sales controller's teacher list and feature
 * flags, and the ElectricityWeb controller's teacher application. Table "teacher" holds a user's
 * teacher profile in an organisation with the state of the application behind it (ApplyState 0
 * under review, 1 approved, 2 refused); the lists show approved teachers. ExpertType: 1 expert,
 * 2 skill master, 3 outstanding technician.
 */
package platform;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

class SalesRoutes {
    static void register(Server s) {
        s.route("/api/sales/teacher/list/all", r -> teachers(r, t -> true));
        s.route("/api/sales/details/power/show", SalesRoutes::features);
        s.route("/ElectricityWeb/GetTeacherApplyJson", SalesRoutes::teacherApply);
    }

    static JSONObject teacher(Store store, int userId, int root) {
        List<JSONObject> found = store.where("teacher", t -> t.getIntValue("UserId") == userId && t.getIntValue("RootId") == root);
        return found.isEmpty() ? null : found.get(0);
    }

    /** {code, count, data[KeTeacherModel], data2[UserBaseEntity]}: approved teachers of the
     *  organisation of a type (0 any), recommended ones when asked, whose name holds the keyword;
     *  orderByType 1 by name, 2 by grade; isMyShiMen 1: those in whose circle the user is; of
     *  those, the ones also lets through. */
    static Object teachers(Req r, Predicate<JSONObject> also) {
        int root = r.need().getIntValue("RootId"), me = r.need().getIntValue("UserId");
        List<JSONObject> found = r.store.where("teacher", t -> t.getIntValue("RootId") == root && t.getIntValue("ApplyState") == 1 && also.test(t)
                && (r.num("isMyShiMen", 0) != 1 || !r.store.where("circlestudent", c -> c.getIntValue("RootId") == root
                        && c.getIntValue("TeacherUserId") == t.getIntValue("UserId") && c.getIntValue("UserId") == me).isEmpty())
                && r.fits("type", t.getIntValue("ExpertType")) && r.fits("isRecommend", t.getBooleanValue("IsRecommend"))
                && ElectricityRoutes.person(r.store, t.get("UserId")).getString("RealName").contains(r.str("keyword")));
        if (r.num("orderByType", 0) == 1)
            found.sort(Comparator.comparing(t -> ElectricityRoutes.person(r.store, t.get("UserId")).getString("RealName")));
        if (r.num("orderByType", 0) == 2)
            found.sort(Comparator.comparing((JSONObject t) -> t.getIntValue("TeacherGrade")).reversed());
        JSONArray data = Server.page(found, r.num("page", 1), r.num("size", 10));
        JSONArray users = new JSONArray();
        for (Object t : data) users.add(ElectricityRoutes.person(r.store, ((JSONObject) t).get("UserId")));
        JSONObject answer = Server.c(1, "");
        answer.put("count", found.size());
        answer.put("data", data);
        answer.put("data2", users);
        return answer;
    }

    /** The modules the session may show: micro-courses where the organisation has them, the
     *  teacher's modules (assistants, sales details) for teachers, invitations for sales managers. */
    static Object features(Req r) {
        JSONObject s = r.need();
        JSONObject member = AccountRoutes.membership(r.store, s.getIntValue("UserId"), s.getIntValue("RootId"), false);
        JSONObject org = r.store.first("organisation", "RootId", s.get("RootId"));
        boolean teacher = WeiXinRoutes.has(member, "isteacher");
        boolean sales = WeiXinRoutes.has(member, "isSalesManager");
        JSONObject answer = new JSONObject(true);
        answer.put("isshowweike", org != null && org.getBooleanValue("WeiKe"));
        answer.put("isshowteacher", teacher);
        answer.put("isshowassistant", teacher);
        answer.put("isshowsalesdetails", teacher || sales);
        answer.put("isshowinvite", sales);
        return answer;
    }

    /** {Result, ExpertType, IsShowTeacherTip, TeacherTipState, TeacherTipTeacherId}: the state of
     *  the user's application as a teacher of the organisation; -1 when there is none. */
    static Object teacherApply(Req r) {
        JSONObject s = r.need();
        JSONObject t = teacher(r.store, s.getIntValue("UserId"), s.getIntValue("RootId"));
        JSONObject answer = Server.r(1, "");
        answer.put("ExpertType", t == null ? 0 : t.getIntValue("ExpertType"));
        answer.put("IsShowTeacherTip", t != null);
        answer.put("TeacherTipState", t == null ? -1 : t.getIntValue("ApplyState"));
        answer.put("TeacherTipTeacherId", t == null ? 0 : t.getIntValue("UserId"));
        return answer;
    }
}
