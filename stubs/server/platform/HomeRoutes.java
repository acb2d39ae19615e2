/*
 * Stand-in for the platform's HTTP server: the home controller's directory. The organisation's
 * department tree is fetched one level at a time: a department's members and sub-departments.
 * Rows are numbered (RowId) in tree order, departments by their place in the tree, members within
 * their department, so a client may ask for the rows after the last one it holds.
 */
package platform;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class HomeRoutes {
    static void register(Server s) {
        s.route("/home/GetGraduallyTreeJson", HomeRoutes::treeLevel);
    }

    static boolean online(Store store, Object userId) {
        return store.first("session", "UserId", userId) != null;
    }

    /** {Result, Data{Users[GraduallyUsersEntity], Departs[GraduallyDepartEntity]}} of departId (0:
     *  the organisation's top department), up to count rows of each: users after userRowId, departments
     *  from departRowId on, headed by departId itself when departRowId is its row (an expanded root). */
    static Object treeLevel(Req r) {
        JSONObject s = r.need();
        int root = s.getIntValue("RootId"), departId = r.num("departId", 0), count = r.num("count", 100);
        Map<Integer, int[]> places = WeiXinRoutes.nestedSets(r.store, root);
        List<JSONObject> departs = new ArrayList<>();
        for (JSONObject d : r.store.where("depart", d -> d.getIntValue("RootId") == root && (d.getIntValue("ParentId") == departId
                || d.getIntValue("DepartId") == departId && places.get(departId)[0] == r.num("departRowId", 0)))) {
            int[] place = places.get(d.getIntValue("DepartId"));
            if (place[0] < r.num("departRowId", 0) || departs.size() == count) continue;
            List<JSONObject> inside = r.store.where("member", m -> m.getIntValue("RootId") == root
                    && places.containsKey(m.getIntValue("DepartId")) && places.get(m.getIntValue("DepartId"))[0] >= place[0]
                    && places.get(m.getIntValue("DepartId"))[1] <= place[1]);
            JSONObject v = new JSONObject(true);
            for (String key : new String[]{"DepartId", "ParentId", "DepartName"}) v.put(key, d.get(key));
            v.put("RowId", place[0]);
            v.put("TotalChild", r.store.where("depart", c -> c.getIntValue("ParentId") == d.getIntValue("DepartId")).size());
            v.put("CompanyUsersCount", inside.size());
            v.put("OnlinesUsersCount", inside.stream().filter(m -> online(r.store, m.get("UserId"))).count());
            departs.add(v);
        }
        departs.sort((a, b) -> a.getIntValue("RowId") - b.getIntValue("RowId"));
        List<JSONObject> users = new ArrayList<>();
        int row = 0;
        for (JSONObject m : r.store.where("member", m -> m.getIntValue("RootId") == root && m.getIntValue("DepartId") == departId)) {
            if (++row <= r.num("userRowId", 0) || users.size() == count) continue;
            JSONObject user = r.store.first("user", "UserId", m.get("UserId"));
            JSONObject v = ElectricityRoutes.person(r.store, m.get("UserId"));
            for (String key : new String[]{"DepartId", "RoleId", "RoleName", "IsMain"}) v.put(key, m.get(key));
            for (String key : new String[]{"Email", "FixPhone", "MobilePhoneIsPublic"}) v.put(key, user.get(key));
            v.put("MobilePhone", user.getIntValue("MobilePhoneIsPublic") == 1 || m.getIntValue("UserId") == s.getIntValue("UserId")
                    ? user.get("MobilePhone") : "");
            v.put("DepartName", r.store.first("depart", "DepartId", departId).get("DepartName"));
            v.put("OnLine", online(r.store, m.get("UserId")) ? 1 : 0);
            v.put("RowId", row);
            users.add(v);
        }
        JSONObject data = new JSONObject(true);
        data.put("Users", users);
        data.put("Departs", departs);
        JSONObject answer = Server.r(1, "");
        answer.put("Data", data);
        return answer;
    }
}
