/*
 * Stand-in for the platform's HTTP server: a training class's page and its plans (the
 * api/electricity class and plan-list routes). Tables of PlanRoutes: "class", "classuser" (Role 0
 * student, 1 head teacher, 2 scheduler), "plan" (PlanStatus 0 being created, 1 in force, 3 under
 * review; in force when not given).
 */
package platform;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

class TrainingPlanRoutes {
    static void register(Server s) {
        s.route("/api/electricity/class/{departId}/info", TrainingPlanRoutes::classInfo);
        s.route("/api/electricity/plan/list", r -> plans(r, false));
        s.route("/api/electricity/plan/user/planlist", r -> plans(r, true));
    }

    static String names(Store store, int classId, int role) {
        return PlanRoutes.people(store, classId, role).stream()
                .map(u -> ElectricityRoutes.person(store, u.get("UserId")).getString("RealName")).collect(Collectors.joining(","));
    }

    /** {code, data: the class (DepartEntity), data3: its schedulers, data5: its head teachers,
     *  data6: whether the user sees every class (power isuniversal), data7: whether the user is
     *  one of its students}; code 0 for a class that is not there. */
    static Object classInfo(Req r) {
        JSONObject s = r.need();
        JSONObject c = r.store.first("class", "DepartId", r.str("departId"));
        if (c == null || c.getIntValue("RootId") != s.getIntValue("RootId")) return Server.c(0, "培训班不存在");
        int id = c.getIntValue("DepartId");
        JSONObject data = c.clone();
        data.put("ParentId", c.get("RootId"));
        data.put("TotalUser", PlanRoutes.people(r.store, id, PlanRoutes.STUDENT).size());
        data.put("UpdateTime", c.getString("UpdateTime") == null ? c.get("CreateTime") : c.get("UpdateTime"));
        JSONObject creator = r.store.first("user", "UserId", c.get("CreateUserId"));
        data.put("CreateUserName", creator == null ? "" : creator.get("RealName"));
        JSONObject member = AccountRoutes.membership(r.store, s.getIntValue("UserId"), s.getIntValue("RootId"), false);
        JSONObject answer = Server.c(1, "");
        answer.put("data", data);
        answer.put("data3", names(r.store, id, PlanRoutes.SCHEDULER));
        answer.put("data5", names(r.store, id, PlanRoutes.HEAD));
        answer.put("data6", WeiXinRoutes.has(member, "isuniversal"));
        answer.put("data7", PlanRoutes.people(r.store, id, PlanRoutes.STUDENT).stream()
                .anyMatch(u -> u.getIntValue("UserId") == s.getIntValue("UserId")));
        return answer;
    }

    /** The run state of a plan by its dates: 0 not begun, 1 running, 2 ended. */
    static int state(JSONObject plan) {
        String today = Store.now().substring(0, 10);
        return today.compareTo(plan.getString("BeginTime")) < 0 ? 0 : today.compareTo(plan.getString("EndTime")) > 0 ? 2 : 1;
    }

    static int status(JSONObject plan) {
        return plan.containsKey("PlanStatus") ? plan.getIntValue("PlanStatus") : 1;
    }

    /** A plan as ElectricityUserPlanInfoModel reads it. */
    static JSONObject view(Store store, JSONObject p) {
        JSONObject v = p.clone();
        int classId = p.getIntValue("DepartId");
        List<JSONObject> heads = PlanRoutes.people(store, classId, PlanRoutes.HEAD);
        v.put("PlanStatus", status(p));
        v.put("State", state(p));
        v.put("state", state(p));
        v.put("stateText", new String[]{"未开始", "进行中", "已结束"}[state(p)]);
        v.put("UserNums", PlanRoutes.people(store, classId, PlanRoutes.STUDENT).size());
        v.put("HeadmasterUserId", heads.isEmpty() ? 0 : heads.get(0).get("UserId"));
        v.put("HeadmasterRealName", names(store, classId, PlanRoutes.HEAD).replaceAll(",.*", ""));
        JSONObject c = store.first("class", "DepartId", classId);
        v.put("DepartName", c == null ? "" : c.get("DepartName"));
        v.put("QuestionBankCount", ExamRoutes.planQuestions(store, p, 3, 0, 0).size());
        return v;
    }

    /** {code, count, data[ElectricityUserPlanInfoModel]}: a class's plans (all classes of the
     *  organisation for departId 0) of a kind (plantype 0: any) whose title holds the keyword, by
     *  the tab asked (fast/state: 1 running, 2 not begun, 3 ended, 4 being created, 6 under
     *  review); mine: only the plans of classes the user is in. */
    static Object plans(Req r, boolean mine) {
        JSONObject s = r.need();
        int tab = r.num("state", r.num("fast", 0));
        int kind = r.num("plantype", r.num("planType", 0));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject p : mine ? PlanRoutes.myPlans(r.store, s) : r.store.where("plan", p -> p.getIntValue("RootId") == s.getIntValue("RootId"))) {
            if (!r.fits("departId", p.getIntValue("DepartId")) || kind != 0 && kind != p.getIntValue("PlanType")
                    || !p.getString("Title").contains(r.str("keyword"))) continue;
            int state = state(p), status = status(p);
            if (tab == 4 && status != 0 || tab == 6 && status != 3 || tab >= 1 && tab <= 3 && (status != 1 || state != (tab == 1 ? 1 : tab == 2 ? 0 : 2)))
                continue;
            found.add(view(r.store, p));
        }
        JSONObject answer = Server.c(1, "");
        answer.put("count", found.size());
        answer.put("data", Server.page(found, r.num("page", 1), r.num("size", 10)));
        return answer;
    }
}
