/*
 * Stand-in for the platform's HTTP server: enterprise internal training (the GongXin controller's
 * application routes, api/electricity/internal and plan/internal/info). Table "internal": per
 * organisation, the introduction (Content, VideoUrl), whether an applicant may ask for an organisation of their own
 * (ApplyOrganRoot) and the technical service fee in percent; "internalapply": applications
 * (State 0 waiting, 1 agreed, -1 refused); "internalcompany": the companies an organisation runs
 * internal training for (ParentRootId), each studying in a class of its own (StudyDepartId).
 */
package platform;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class InternalTrainingRoutes {
    static void register(Server s) {
        s.route("/GongXin/GetJoinInternalApplyInfoJson", InternalTrainingRoutes::applyInfo);
        s.route("/GongXin/ApplyJoinInternalJson", InternalTrainingRoutes::apply);
        s.route("/api/electricity/internal/technicalServiceFee", InternalTrainingRoutes::serviceFee);
        s.route("/api/electricity/internal/list", InternalTrainingRoutes::companies);
        s.route("/api/electricity/plan/internal/info", InternalTrainingRoutes::info);
    }

    /** {code, data: {NeedApply: the session's organisation is no internal-training company,
     *  InternalDepartId: its class, DepartLeaders: the class's head teachers, DepartSchedulers: its
     *  schedulers, TotalUser: its students}}. */
    static Object info(Req r) {
        JSONObject s = r.need();
        JSONObject company = r.store.first("internalcompany", "RootId", s.get("RootId"));
        JSONObject data = new JSONObject(true);
        data.put("NeedApply", company == null);
        if (company != null) {
            int classId = company.getIntValue("StudyDepartId");
            data.put("InternalDepartId", classId);
            for (String key : new String[]{"DepartLeaders", "DepartSchedulers"}) {
                JSONArray names = new JSONArray();
                for (JSONObject u : PlanRoutes.people(r.store, classId, key.equals("DepartLeaders") ? PlanRoutes.HEAD : PlanRoutes.SCHEDULER))
                    names.add(ElectricityRoutes.person(r.store, u.get("UserId")));
                data.put(key, names);
            }
            data.put("TotalUser", PlanRoutes.people(r.store, classId, PlanRoutes.STUDENT).size());
        }
        JSONObject answer = Server.c(1, "");
        answer.put("data", data);
        return answer;
    }

    /** {Result, ApplyInfo: the user's latest application or null, InternalContent,
     *  InternalVideoUrl, IsInternalApplyOrganRoot, CompanyName} in the session's organisation. */
    static Object applyInfo(Req r) {
        JSONObject s = r.need();
        JSONObject intro = r.store.first("internal", "RootId", s.get("RootId"));
        JSONObject org = r.store.first("organisation", "RootId", s.get("RootId"));
        JSONObject answer = Server.r(1, "");
        answer.put("ApplyInfo", r.store.where("internalapply", a -> a.getIntValue("ApplyUserId") == s.getIntValue("UserId")
                && a.getIntValue("RootId") == s.getIntValue("RootId")).stream().max(Comparator.comparing(a -> a.getIntValue("ApplyId"))).orElse(null));
        answer.put("InternalContent", intro == null ? "" : intro.getString("Content"));
        answer.put("InternalVideoUrl", intro == null || intro.getString("VideoUrl").isEmpty() ? "" : r.base() + intro.getString("VideoUrl"));
        answer.put("IsInternalApplyOrganRoot", intro != null && intro.getBooleanValue("ApplyOrganRoot"));
        answer.put("CompanyName", org.get("CompanyName"));
        return answer;
    }

    /** Stores the user's application (waiting); refused while one is waiting or agreed. */
    static Object apply(Req r) {
        JSONObject s = r.need();
        for (String key : new String[]{"realName", "departName", "mobilePhone"})
            if (r.str(key).isEmpty()) return Server.r(0, "请填写完整");
        boolean open = r.store.where("internalapply", a -> a.getIntValue("ApplyUserId") == s.getIntValue("UserId")
                && a.getIntValue("RootId") == s.getIntValue("RootId") && a.getIntValue("State") >= 0).size() > 0;
        if (open) return Server.r(0, "已有申请");
        JSONObject a = new JSONObject(true);
        a.put("RootId", s.get("RootId"));
        a.put("ApplyUserId", s.get("UserId"));
        a.put("ApplyRealName", r.str("realName"));
        a.put("RealName", r.str("realName"));
        a.put("MobilePhone", r.str("mobilePhone"));
        a.put("DepartName", r.str("departName"));
        a.put("ApplyType", r.num("applyType", 1));
        a.put("State", 0);
        a.put("CreateTime", Store.now());
        r.store.insert("internalapply", "ApplyId", a);
        return Server.r(1, "申请已提交");
    }

    /** The bare number of the organisation's technical service fee, in percent. */
    static Object serviceFee(Req r) {
        r.need();
        JSONObject intro = r.store.first("internal", "RootId", r.str("rootid"));
        return String.valueOf(intro == null ? 0 : intro.getIntValue("TechnicalServiceFee"));
    }

    /** {code, count, data[InternalSearchModel]}: the companies of parentId whose name holds the
     *  keyword, with their class's plans and students and their leaders. */
    static Object companies(Req r) {
        r.need();
        JSONObject intro = r.store.first("internal", "RootId", r.str("parentId"));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject c : r.store.where("internalcompany", c -> c.getString("ParentRootId").equals(r.str("parentId"))
                && c.getString("CompanyName").contains(r.str("keyword")))) {
            JSONObject v = c.clone();
            int classId = c.getIntValue("StudyDepartId");
            v.put("PlanNum", r.store.where("plan", p -> p.getIntValue("DepartId") == classId).size());
            v.put("StudentNum", PlanRoutes.people(r.store, classId, PlanRoutes.STUDENT).size());
            v.put("TechnicalServiceFeeScale", intro == null ? 0 : intro.getIntValue("TechnicalServiceFee"));
            JSONArray leaders = new JSONArray();
            for (JSONObject u : PlanRoutes.people(r.store, classId, PlanRoutes.HEAD)) leaders.add(ElectricityRoutes.person(r.store, u.get("UserId")));
            v.put("LeadersList", leaders);
            found.add(v);
        }
        JSONObject answer = Server.c(1, "");
        answer.put("count", found.size());
        answer.put("data", Server.page(found, r.num("page", 1), r.num("size", 10)));
        return answer;
    }
}
