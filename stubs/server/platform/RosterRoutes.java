/*
 * Stand-in for the platform's HTTP server: the home controller's roster, which the user pickers
 * read. A department's sub-departments (one level), and the members of a department and the
 * departments under it, found by keyword; both without the users listed in notuserids.
 */
package platform;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

class RosterRoutes {
    static void register(Server s) {
        s.route("/home/GetGraduallyDepartListJson", RosterRoutes::departs);
        s.route("/home/GetRosterUserListJson", RosterRoutes::users);
    }

    static List<String> except(Req r) {
        return Arrays.asList(r.str("notuserids").split(","));
    }

    /** Whether a member's department lies in departId's subtree (0: the whole organisation). */
    static boolean under(Map<Integer, int[]> places, JSONObject m, int departId) {
        int[] place = places.get(m.getIntValue("DepartId")), top = places.get(departId);
        return place != null && (departId == 0 || top != null && place[0] >= top[0] && place[1] <= top[1]);
    }

    /** {Result: how many, Data[GraduallyDepartEntity]}: up to count sub-departments of departId
     *  after rowId, with their members (in their subtree) counted. */
    static Object departs(Req r) {
        JSONObject s = r.need();
        int root = s.getIntValue("RootId");
        Map<Integer, int[]> places = WeiXinRoutes.nestedSets(r.store, root);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject d : r.store.where("depart", d -> d.getIntValue("RootId") == root && d.getIntValue("ParentId") == r.num("departId", 0))) {
            int[] place = places.get(d.getIntValue("DepartId"));
            if (place[0] <= r.num("rowId", 0) || out.size() == r.num("count", 30)) continue;
            List<JSONObject> inside = r.store.where("member", m -> m.getIntValue("RootId") == root
                    && under(places, m, d.getIntValue("DepartId")) && !except(r).contains(m.getString("UserId")));
            JSONObject v = new JSONObject(true);
            for (String key : new String[]{"DepartId", "ParentId", "DepartName"}) v.put(key, d.get(key));
            v.put("RowId", place[0]);
            v.put("TotalChild", r.store.where("depart", c -> c.getIntValue("ParentId") == d.getIntValue("DepartId")).size());
            v.put("CompanyUsersCount", inside.size());
            v.put("OnlinesUsersCount", inside.stream().filter(m -> HomeRoutes.online(r.store, m.get("UserId"))).count());
            out.add(v);
        }
        out.sort((a, b) -> a.getIntValue("RowId") - b.getIntValue("RowId"));
        JSONObject answer = Server.r(out.size(), "");
        answer.put("Data", out);
        return answer;
    }

    /** {Result, Data[GraduallyUsersEntity]}: up to count members of departId's subtree whose name
     *  or account holds the keyword, by name; only those of userIds (a comma list) when sent. */
    static Object users(Req r) {
        JSONObject s = r.need();
        int root = s.getIntValue("RootId");
        Map<Integer, int[]> places = WeiXinRoutes.nestedSets(r.store, root);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : r.store.where("member", m -> m.getIntValue("RootId") == root && under(places, m, r.num("departId", 0))
                && !except(r).contains(m.getString("UserId"))
                && (r.str("userIds").isEmpty() || Arrays.asList(r.str("userIds").split(",")).contains(m.getString("UserId"))))) {
            JSONObject user = r.store.first("user", "UserId", m.get("UserId"));
            if (!(user.getString("RealName") + user.getString("UserName")).contains(r.str("keyword"))) continue;
            JSONObject v = ElectricityRoutes.person(r.store, m.get("UserId"));
            for (String key : new String[]{"DepartId", "RoleId", "RoleName", "IsMain"}) v.put(key, m.get(key));
            v.put("DepartName", r.store.first("depart", "DepartId", m.get("DepartId")).get("DepartName"));
            v.put("MobilePhone", user.getIntValue("MobilePhoneIsPublic") == 1 ? user.get("MobilePhone") : "");
            v.put("OnLine", HomeRoutes.online(r.store, m.get("UserId")) ? 1 : 0);
            out.add(v);
        }
        out.sort((a, b) -> a.getString("RealName").compareTo(b.getString("RealName")));
        if (out.size() > r.num("count", 30)) out = out.subList(0, r.num("count", 30));
        for (int i = 0; i < out.size(); i++) out.get(i).put("RowId", i + 1);
        JSONObject answer = Server.r(1, "");
        answer.put("Data", out);
        return answer;
    }
}
