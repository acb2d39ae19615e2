/*
 * Stand-in for the platform's HTTP server: training classes and their plans (the electricity/plan
 * controller and api/electricity's plan routes). Table "class": the classes of an organisation,
 * each running plans of one kind (PlanType 3 the skill-up action, 2 internal training); its
 * people are in "classuser" (Role 0 student, 1 head teacher, 2 scheduler); "plan" lists a class's
 * plans with their courses; "learn" records a user's chapters (Finished once learnt).
 */
package platform;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

class PlanRoutes {
    static final int SKILL_UP = 3, INTERNAL = 2;
    static final int STUDENT = 0, HEAD = 1, SCHEDULER = 2;

    static void register(Server s) {
        s.route("/electricity/plan/skillup/depart/list", r -> classes(r, SKILL_UP));
        s.route("/electricity/plan/internal/depart/list", r -> classes(r, INTERNAL));
        s.route("/api/electricity/getskillupstatus", PlanRoutes::skillUpStatus);
        s.route("/api/electricity/plan/learning/info", PlanRoutes::learning);
        s.route("/api/electricity/plan/auth/isneed", PlanRoutes::authNeeded);
    }

    static List<JSONObject> people(Store store, int classId, int role) {
        return store.where("classuser", u -> u.getIntValue("DepartId") == classId && (role < 0 || u.getIntValue("Role") == role));
    }

    /** The plans of the organisation's classes that the user is in. */
    static List<JSONObject> myPlans(Store store, JSONObject session) {
        return store.where("plan", p -> p.getIntValue("RootId") == session.getIntValue("RootId")
                && store.where("classuser", u -> u.getIntValue("DepartId") == p.getIntValue("DepartId")
                && u.getIntValue("UserId") == session.getIntValue("UserId")).size() > 0);
    }

    /** {Result, recoedCount, PageData[class]}: the organisation's classes of a kind whose name
     *  holds the keyword; administrators see all of them (and may delete them), others their own.
     *  A class carries what ClassDepartShow and DepartEntity read. */
    static Object classes(Req r, int planType) {
        JSONObject s = r.need();
        int me = s.getIntValue("UserId");
        JSONObject member = AccountRoutes.membership(r.store, me, s.getIntValue("RootId"), false);
        boolean all = WeiXinRoutes.has(member, "isAdmin") || WeiXinRoutes.has(member, "isplanadmin");
        List<JSONObject> found = r.store.where("class", c -> c.getIntValue("RootId") == s.getIntValue("RootId")
                && c.getIntValue("PlanType") == planType && c.getString("DepartName").contains(r.str("keyword"))
                && (all || people(r.store, c.getIntValue("DepartId"), -1).stream().anyMatch(u -> u.getIntValue("UserId") == me)));
        List<JSONObject> views = new ArrayList<>();
        for (JSONObject c : found) {
            int id = c.getIntValue("DepartId");
            List<JSONObject> heads = people(r.store, id, HEAD);
            JSONObject v = c.clone();
            v.put("ParentId", c.get("RootId"));
            v.put("TotalUser", people(r.store, id, -1).size());
            v.put("studentNum", people(r.store, id, STUDENT).size());
            v.put("SchedulerCount", people(r.store, id, SCHEDULER).size());
            v.put("LeaderUserCount", heads.size());
            v.put("LeaderUserId", heads.isEmpty() ? 0 : heads.get(0).getIntValue("UserId"));
            v.put("LeaderUserNames", heads.stream().map(u -> ElectricityRoutes.person(r.store, u.get("UserId")).getString("RealName"))
                    .collect(Collectors.joining(",")));
            v.put("LeaderUserName", v.getString("LeaderUserNames").replaceAll(",.*", ""));
            v.put("TotalPlan", r.store.where("plan", p -> p.getIntValue("DepartId") == id).size());
            v.put("CanDel", all);
            views.add(v);
        }
        JSONObject answer = Server.r(1, "");
        answer.put("recoedCount", views.size());
        answer.put("PageData", Server.page(views, r.num("page", 1), r.num("pagesize", 10)));
        return answer;
    }

    /** {code, data}: 1 while the organisation runs the skill-up action, 0 when it is closed. */
    static Object skillUpStatus(Req r) {
        JSONObject org = r.store.first("organisation", "RootId", r.need().get("RootId"));
        JSONObject answer = Server.c(1, "");
        answer.put("data", org.getIntValue("SkillUp"));
        return answer;
    }

    /** The user's last learnt chapter in the organisation's plans: {code, data: plan and progress
     *  (ElectricityPlanLearningEntity), data2: its course, data3: the chapter}; no data when none. */
    static Object learning(Req r) {
        JSONObject s = r.need();
        List<Integer> plans = myPlans(r.store, s).stream().map(p -> p.getIntValue("PlanId")).collect(Collectors.toList());
        List<JSONObject> learnt = r.store.where("learn", l -> l.getIntValue("UserId") == s.getIntValue("UserId")
                && plans.contains(l.getIntValue("PlanId")));
        JSONObject answer = Server.c(1, "");
        if (learnt.isEmpty()) return answer;
        JSONObject last = learnt.stream().max(Comparator.comparing(l -> l.getString("Time"))).get();
        JSONObject plan = r.store.first("plan", "PlanId", last.get("PlanId"));
        JSONObject course = r.store.first("course", "CourseId", last.get("CourseId"));
        JSONObject chapter = r.store.first("catalog", "CatalogId", last.get("CatalogId"));
        List<Integer> chapters = r.store.where("catalog", k -> plan.getJSONArray("CourseIds").contains(k.getIntValue("CourseId")))
                .stream().map(k -> k.getIntValue("CatalogId")).collect(Collectors.toList());
        long finished = learnt.stream().filter(l -> l.getIntValue("PlanId") == plan.getIntValue("PlanId")
                && l.getBooleanValue("Finished") && chapters.contains(l.getIntValue("CatalogId"))).count();
        JSONObject data = new JSONObject(true);
        for (String key : new String[]{"PlanId", "Title", "BeginTime", "EndTime", "IsNeedAuth", "IsTianJinPlan"}) data.put(key, plan.get(key));
        data.put("CourseId", course.get("CourseId"));
        data.put("CourseName", course.get("CourseName"));
        data.put("CatalogId", chapter.get("CatalogId"));
        data.put("LearnRate", chapters.isEmpty() ? 0 : Math.round(finished * 1000.0 / chapters.size()) / 10.0);
        JSONObject data2 = new JSONObject(true);
        data2.put("courseid", course.get("CourseId"));
        data2.put("coursetype", course.get("CourseType"));
        data2.put("isanswer", course.getBooleanValue("IsAnswer"));
        data2.put("islianmailive", course.getBooleanValue("IsLianMai"));
        data2.put("questionsettype", course.getIntValue("QuestionSetType"));
        JSONObject data3 = new JSONObject(true);
        data3.put("catalogid", chapter.get("CatalogId"));
        data3.put("type", chapter.get("Type"));
        data3.put("imgurl", chapter.getString("ImgUrl"));
        data3.put("questioncount", chapter.getIntValue("QuestionCount"));
        data3.put("questionweight", chapter.getDoubleValue("QuestionWeight"));
        data3.put("isneedleard", plan.getBooleanValue("IsNeedAuth"));
        data3.put("isneedvideostartface", plan.getBooleanValue("IsNeedAuth"));
        answer.put("data", data);
        answer.put("data2", data2);
        answer.put("data3", data3);
        return answer;
    }

    /** {code}: 1 when one of the user's running plans asks for face checks, else 0. */
    static Object authNeeded(Req r) {
        String today = Store.now().substring(0, 10);
        boolean needed = myPlans(r.store, r.need()).stream().anyMatch(p -> p.getBooleanValue("IsNeedAuth")
                && today.compareTo(p.getString("EndTime")) <= 0);
        return Server.c(needed ? 1 : 0, needed ? "计划需要人脸识别" : "");
    }
}
