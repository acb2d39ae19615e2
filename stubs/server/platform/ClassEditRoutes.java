/*
 * Stand-in for the platform's HTTP server: a training class created and edited (the Company
 * controller's class routes), with its head teachers (leaderUserIds, "classuser" Role 1) and
 * schedulers (headmasterUserIds, Role 2), picked from the organisation's tree (RosterRoutes).
 */
package platform;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

class ClassEditRoutes {
    static void register(Server s) {
        s.route("/Company/GetEditDepartmentJson", ClassEditRoutes::editInfo);
        s.route("/Company/EditDepartmentJson", r -> save(r, false));
        s.route("/Company/AddClassDepartmentJson", r -> save(r, true));
        s.route("/home/GetGraduallySelectUsersList", ClassEditRoutes::users);
    }

    static String ids(Store store, int classId, int role) {
        return PlanRoutes.people(store, classId, role).stream().map(u -> u.getString("UserId")).collect(Collectors.joining(","));
    }

    static List<String> list(String ids) {
        return Arrays.stream(ids.split(",")).map(String::trim).filter(id -> !id.isEmpty()).collect(Collectors.toList());
    }

    /** The class of departId as DepartEntity reads it, with its head teachers' and schedulers'
     *  ids (separtLeaderList, departSchedulerList); {} when there is none. */
    static Object editInfo(Req r) {
        JSONObject s = r.need();
        JSONObject c = r.store.first("class", "DepartId", r.str("departId"));
        if (c == null || c.getIntValue("RootId") != s.getIntValue("RootId")) return new JSONObject();
        JSONObject v = c.clone();
        v.put("ParentId", c.get("RootId"));
        v.put("Sort", c.getIntValue("Sort"));
        v.put("Disabled", c.getBooleanValue("Disabled"));
        v.put("separtLeaderList", ids(r.store, c.getIntValue("DepartId"), PlanRoutes.HEAD));
        v.put("departSchedulerList", ids(r.store, c.getIntValue("DepartId"), PlanRoutes.SCHEDULER));
        return v;
    }

    /** Creates a class of the skill-up kind (or of departtype) or edits departId's: name, sort,
     *  enabled, and its head teachers and schedulers replaced by those sent. */
    static Object save(Req r, boolean add) {
        JSONObject s = r.need();
        if (r.str("departName").isEmpty()) return Server.r(0, "培训班标题不能为空");
        JSONObject c;
        if (add) {
            c = new JSONObject(true);
            c.put("RootId", s.get("RootId"));
            c.put("PlanType", r.num("departtype", PlanRoutes.SKILL_UP));
            c.put("Recruiting", true);
            c.put("CreateUserId", s.get("UserId"));
            c.put("CreateTime", Store.now());
            r.store.insert("class", "DepartId", c);
        } else {
            c = r.store.first("class", "DepartId", r.str("departId"));
            if (c == null || c.getIntValue("RootId") != s.getIntValue("RootId")) return Server.r(0, "培训班不存在");
            c.put("UpdateTime", Store.now());
        }
        int id = c.getIntValue("DepartId");
        c.put("DepartName", r.str("departName"));
        c.put("Sort", r.num("sort", 0));
        c.put("Disabled", Boolean.parseBoolean(r.str("disabled")));
        int[] roles = {PlanRoutes.HEAD, PlanRoutes.SCHEDULER};
        String[] sent = {r.str("leaderUserIds"), r.str("headmasterUserIds")};
        for (int i = 0; i < roles.length; i++) {
            for (JSONObject u : PlanRoutes.people(r.store, id, roles[i])) r.store.delete("classuser", u);
            for (String userId : list(sent[i])) {
                JSONObject u = new JSONObject(true);
                u.put("DepartId", id);
                u.put("UserId", Integer.parseInt(userId));
                u.put("Role", roles[i]);
                r.store.insert("classuser", null, u);
            }
        }
        JSONObject answer = Server.r(1, add ? "添加成功" : "修改成功");
        answer.put("DepartId", id);
        return answer;
    }

    /** {Result, UserList[UserInfo]}: the users of userIds. */
    static Object users(Req r) {
        r.need();
        JSONArray found = new JSONArray();
        for (String id : list(r.str("userIds")))
            if (r.store.first("user", "UserId", id) != null) found.add(ElectricityRoutes.person(r.store, id));
        JSONObject answer = Server.r(found.size(), "");
        answer.put("UserList", found);
        return answer;
    }
}
