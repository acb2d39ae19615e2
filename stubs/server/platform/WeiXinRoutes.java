/*
 * Stand-in for the platform's HTTP server: the Api/WeiXin controller's session routes. The
 * signed-in user with the organisation of the session (user, company, powers, departments), the
 * user's organisations, and entering another organisation (a new session).
 */
package platform;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class WeiXinRoutes {
    /** The power flags the app reads (bean/json/Power); a membership lists those it has. */
    static final String[] POWERS = {"isAdmin", "isStudent", "isteacher", "isreadyteacher", "iskeadmin", "isplanadmin",
            "isSalesManager", "isenterpriseadmin", "isuniversal", "iscanuser", "isdepartclassteacher", "isopenclasssponsor",
            "canapplyopenclasssponsor", "trainingclassmanager", "trainingpatrol"};

    static void register(Server s) {
        s.route("/api/weixin/getcompanyuserinfo", WeiXinRoutes::companyUserInfo);
        s.route("/api/weixin/CompanyList", WeiXinRoutes::companyList);
        s.route("/api/weixin/gotocompany", WeiXinRoutes::gotoCompany);
    }

    /** Days since the organisation's expiry date, counting that day as 1; 0 before it. */
    static int expiredDays(JSONObject org) {
        long days = ChronoUnit.DAYS.between(LocalDate.parse(org.getString("ExpiryDate")), LocalDate.now());
        return days < 0 ? 0 : (int) days + 1;
    }

    static boolean has(JSONObject member, String power) {
        return member != null && member.getJSONArray("Powers").contains(power);
    }

    /** An organisation as the client's Company bean reads it. */
    static JSONObject company(Store store, JSONObject org) {
        int root = org.getIntValue("RootId");
        List<JSONObject> members = store.where("member", m -> m.getIntValue("RootId") == root);
        JSONObject c = new JSONObject(true);
        for (String key : new String[]{"RootId", "CompanyName", "SmallName", "CompanyNo", "CompanyType", "LimitUser",
                "SeaApplyType", "BannerImg", "UseFor", "IsNewTrainingOrganization", "CreateTime"})
            c.put(key, org.get(key));
        c.put("UpdateTime", org.get("CreateTime"));
        c.put("IsExperience", org.getBooleanValue("IsExperience"));
        c.put("IsJinXi", org.getBooleanValue("IsJX"));
        c.put("Active", members.size());
        c.put("Admin", members.stream().filter(m -> has(m, "isAdmin")).count());
        c.put("ExpiredTime", expiredDays(org));
        return c;
    }

    static Object companyUserInfo(Req r) {
        JSONObject s = r.need();
        int userId = s.getIntValue("UserId");
        int root = s.getIntValue("RootId");
        JSONObject member = AccountRoutes.membership(r.store, userId, root, false);
        if (member == null) return Server.c(-1, "请先进入组织");
        JSONObject user = r.store.first("user", "UserId", userId);
        JSONObject org = r.store.first("organisation", "RootId", root);
        JSONObject depart = r.store.first("depart", "DepartId", member.get("DepartId"));
        JSONObject u = new JSONObject(true);
        u.put("userid", userId);
        u.put("username", user.get("UserName"));
        u.put("realname", user.get("RealName"));
        u.put("avatar", user.get("Avatar"));
        u.put("sex", user.get("Sex"));
        u.put("mobilephone", user.get("MobilePhone"));
        u.put("departid", member.get("DepartId"));
        u.put("departname", depart.get("DepartName"));
        u.put("duties", member.get("Duties"));
        u.put("enterpriseid", member.getIntValue("EnterpriseId"));
        u.put("enterprisename", member.getString("EnterpriseName"));
        u.put("enterprisedepartid", member.getIntValue("EnterpriseDepartId"));
        u.put("isenterpriseadmin", has(member, "isenterpriseadmin"));
        u.put("isguest", user.getBooleanValue("IsGuest"));
        u.put("isvip", user.getBooleanValue("IsVip"));
        u.put("rolename", member.get("RoleName"));
        JSONObject c = new JSONObject(true);
        c.put("rootid", root);
        c.put("companyname", org.get("CompanyName"));
        c.put("companytype", org.get("CompanyType"));
        c.put("classroleid", org.get("ClassRoleId"));
        c.put("organizer", org.get("Organizer"));
        c.put("banner", org.get("BannerImg"));
        c.put("isjx", org.getBooleanValue("IsJX"));
        c.put("ExpiredTime", expiredDays(org));
        JSONObject powers = new JSONObject(true);
        for (String p : POWERS) powers.put(p, has(member, p));
        int[] place = nestedSets(r.store, root).get(member.getIntValue("DepartId"));
        JSONObject d = new JSONObject(true);
        d.put("Userid", userId);
        d.put("DepartId", member.get("DepartId"));
        d.put("DepartName", depart.get("DepartName"));
        d.put("RoleId", member.get("RoleId"));
        d.put("RoleName", member.get("RoleName"));
        d.put("IsMain", true); // a member's one department in the organisation is their main one
        d.put("LeftValue", place[0]);
        d.put("RightValue", place[1]);
        d.put("Level", place[2]);
        JSONObject answer = Server.c(1, "");
        answer.put("user", u);
        answer.put("company", c);
        answer.put("powers", powers);
        answer.put("userdepart", new JSONArray(Collections.<Object>singletonList(d)));
        return answer;
    }

    /** Department id to {left, right, level} of the organisation's department tree, numbered
     *  depth-first (nested sets: a department's subtree lies between its left and right). */
    static Map<Integer, int[]> nestedSets(Store store, int root) {
        Map<Integer, int[]> out = new HashMap<>();
        List<JSONObject> departs = store.where("depart", d -> d.getIntValue("RootId") == root);
        departs.sort((a, b) -> a.getIntValue("Sort") - b.getIntValue("Sort"));
        number(departs, 0, 1, 1, out);
        return out;
    }

    private static int number(List<JSONObject> departs, int parent, int level, int next, Map<Integer, int[]> out) {
        for (JSONObject d : departs) {
            if (d.getIntValue("ParentId") != parent) continue;
            int left = next;
            next = number(departs, d.getIntValue("DepartId"), level + 1, next + 1, out);
            out.put(d.getIntValue("DepartId"), new int[]{left, next, level});
            next++;
        }
        return next;
    }

    /** The signed-in user's organisations: {Result, RecoedCount, Data[Company]}. */
    static Object companyList(Req r) {
        JSONObject s = r.need();
        JSONArray all = new JSONArray();
        for (JSONObject m : r.store.where("member", m -> m.getIntValue("UserId") == s.getIntValue("UserId")))
            all.add(company(r.store, r.store.first("organisation", "RootId", m.get("RootId"))));
        JSONObject answer = Server.r(1, "");
        answer.put("RecoedCount", all.size());
        answer.put("Data", Server.page(all, r.num("page", 1), r.num("pagesize", 10)));
        return answer;
    }

    static Object gotoCompany(Req r) {
        JSONObject s = r.need();
        JSONObject member = AccountRoutes.membership(r.store, s.getIntValue("UserId"), r.num("rootid", 0), false);
        if (member == null) return Server.c(-1, "您不是该组织的成员");
        return AccountRoutes.open(r.store, s.getIntValue("UserId"), member.getIntValue("RootId"), Server.c(1, "进入组织成功"));
    }
}
