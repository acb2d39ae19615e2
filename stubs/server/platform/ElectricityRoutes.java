/*
 * Stand-in for the platform's HTTP server: the api/electricity controller's user and friend
 * routes. A user's profile as seen from the session's organisation (with the teacher profile,
 * table "teacher" of SalesRoutes), the signed-in user's friends and the count of friend requests
 * waiting for them (table "friend": UserId asks FriendUserId; Status 0 waiting, 1 agreed, 2
 * declined), the requests made to them and their answer to one.
 * Business cards exchanged are table "card" (UserId holds the card of ToUserId).
 */
package platform;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class ElectricityRoutes {
    static void register(Server s) {
        s.route("/api/electricity/user/get", ElectricityRoutes::user);
        s.route("/api/electricity/user/count", ElectricityRoutes::count);
        s.route("/api/electricity/frides/my/list", ElectricityRoutes::friends);
        s.route("/api/electricity/frides/apply/list", ElectricityRoutes::requests);
        s.route("/api/electricity/frides/{userId}/{handlestatus}", ElectricityRoutes::handle);
    }

    /** A user as the client's UserBaseEntity (and the lists built like it) reads one. */
    static JSONObject person(Store store, Object userId) {
        JSONObject user = store.first("user", "UserId", userId);
        JSONObject p = new JSONObject(true);
        for (String key : new String[]{"UserId", "UserName", "RealName", "Sex", "Avatar"}) p.put(key, user.get(key));
        return p;
    }

    /** {code, data: base profile (ElectricityBaseUserInfoModel), data2: details
     *  (ElectricityUserInfoModel)} of userId, or of the signed-in user. */
    static Object user(Req r) {
        JSONObject s = r.need();
        int me = s.getIntValue("UserId");
        int id = r.num("userId", 0) > 0 ? r.num("userId", 0) : me;
        JSONObject user = r.store.first("user", "UserId", id);
        if (user == null) return Server.c(-1, "用户不存在");
        JSONObject member = AccountRoutes.membership(r.store, id, s.getIntValue("RootId"), false);
        JSONObject org = r.store.first("organisation", "RootId", s.get("RootId"));
        JSONObject data = new JSONObject(true);
        for (String key : new String[]{"UserId", "UserName", "RealName", "MobilePhone", "MobilePhoneIsPublic", "Avatar",
                "Sex", "Education", "Field", "Trade"})
            data.put(key, user.get(key));
        data.put("IsGuest", user.getBooleanValue("IsGuest"));
        data.put("isvip", user.getBooleanValue("IsVip"));
        if (member != null) {
            JSONObject depart = r.store.first("depart", "DepartId", member.get("DepartId"));
            for (String key : new String[]{"DepartId", "RoleId", "RoleName", "Duties", "IsMain"}) data.put(key, member.get(key));
            data.put("DepartName", depart.get("DepartName"));
            data.put("EnterpriseId", member.getIntValue("EnterpriseId"));
            data.put("EnterpriseName", member.getString("EnterpriseName"));
            data.put("EnterpriseDepartId", member.getIntValue("EnterpriseDepartId"));
            data.put("organizaname", org.get("CompanyName"));
        }
        JSONObject teacher = SalesRoutes.teacher(r.store, id, s.getIntValue("RootId"));
        if (teacher != null && teacher.getIntValue("ApplyState") == 1) {
            data.put("ExpertType", teacher.get("ExpertType"));
            data.put("ExpertGrade", teacher.get("ExpertGrade"));
        }
        data.put("IsWorker", member != null);
        data.put("isteacher", WeiXinRoutes.has(member, "isteacher"));
        data.put("IsManager", WeiXinRoutes.has(member, "isSalesManager"));
        data.put("IsEnterpriseAdmin", WeiXinRoutes.has(member, "isenterpriseadmin"));
        data.put("IsPlanAdmin", WeiXinRoutes.has(member, "isplanadmin"));
        data.put("IsDepartClassTeacher", WeiXinRoutes.has(member, "isdepartclassteacher"));
        data.put("IsOpenClassSponsor", WeiXinRoutes.has(member, "isopenclasssponsor"));
        data.put("isknow", id == me || !r.store.where("friend", f -> f.getIntValue("UserId") == me
                && f.getIntValue("FriendUserId") == id).isEmpty());
        data.put("IsFriend", !r.store.where("friend", f -> f.getIntValue("Status") == 1
                && (f.getIntValue("UserId") == me && f.getIntValue("FriendUserId") == id
                || f.getIntValue("UserId") == id && f.getIntValue("FriendUserId") == me)).isEmpty());
        data.put("ishavecard", !r.store.where("card", c -> c.getIntValue("UserId") == me
                && c.getIntValue("ToUserId") == id).isEmpty());
        JSONObject data2 = new JSONObject(true);
        for (String key : new String[]{"Education", "FixPhone", "MobilePhoneIsPublic", "Trade", "Birthday", "Field",
                "Email", "ExtNumber", "Description", "Hometown", "School"})
            data2.put(key, user.get(key));
        data2.put("Duties", data.get("Duties"));
        data2.put("EnterpriseName", data.get("EnterpriseName"));
        JSONObject answer = Server.c(1, "");
        answer.put("data", data);
        answer.put("data2", data2);
        return answer;
    }

    /** {code, count, data[SortModel]}: the user's agreed friends whose name holds the keyword. */
    static Object friends(Req r) {
        int me = r.need().getIntValue("UserId");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject f : r.store.where("friend", f -> f.getIntValue("Status") == 1
                && (f.getIntValue("UserId") == me || f.getIntValue("FriendUserId") == me))) {
            JSONObject p = person(r.store, f.getIntValue(f.getIntValue("UserId") == me ? "FriendUserId" : "UserId"));
            p.put("CreateTime", f.get("CreateTime"));
            if ((p.getString("RealName") + p.getString("UserName")).contains(r.str("keyword"))) found.add(p);
        }
        JSONObject answer = Server.c(1, "");
        answer.put("count", found.size());
        answer.put("data", Server.page(found, r.num("page", 1), r.num("size", 20)));
        return answer;
    }

    /** {code, data[DoctorFriendsApplyModel], data2[ElectricityBaseUserInfoModel]}: the requests
     *  made to the user from day stime to day etime, newest first, with who made them. */
    static Object requests(Req r) {
        JSONObject s = r.need();
        int me = s.getIntValue("UserId");
        String from = r.str("stime").isEmpty() ? "0000" : r.str("stime"), to = r.str("etime").isEmpty() ? "9999" : r.str("etime");
        List<JSONObject> found = r.store.where("friend", f -> f.getIntValue("FriendUserId") == me
                && f.getString("CreateTime").substring(0, 10).compareTo(from) >= 0 && f.getString("CreateTime").substring(0, 10).compareTo(to) <= 0);
        found.sort((a, b) -> b.getString("CreateTime").compareTo(a.getString("CreateTime")));
        JSONArray data = new JSONArray(), data2 = new JSONArray();
        for (Object o : Server.page(found, Math.max(1, r.num("page", 1)), r.num("size", 10))) {
            JSONObject f = (JSONObject) o, v = new JSONObject(true);
            v.put("UserId", f.get("UserId"));
            v.put("ToUserId", me);
            v.put("RootId", s.get("RootId"));
            v.put("State", f.get("Status"));
            v.put("CreateTime", f.get("CreateTime"));
            v.put("UpdateTime", f.containsKey("UpdateTime") ? f.get("UpdateTime") : f.get("CreateTime"));
            data.add(v);
            JSONObject who = person(r.store, f.get("UserId"));
            JSONObject member = AccountRoutes.membership(r.store, f.getIntValue("UserId"), s.getIntValue("RootId"), false);
            if (member != null) {
                who.put("DepartName", r.store.first("depart", "DepartId", member.get("DepartId")).get("DepartName"));
                who.put("EnterpriseName", member.getString("EnterpriseName"));
            }
            data2.add(who);
        }
        JSONObject answer = Server.c(1, "");
        answer.put("data", data);
        answer.put("data2", data2);
        return answer;
    }

    /** The user's answer (agree or refuse) to the waiting request of userId. */
    static Object handle(Req r) {
        int me = r.need().getIntValue("UserId");
        List<JSONObject> found = r.store.where("friend", f -> f.getIntValue("UserId") == r.num("userId", 0)
                && f.getIntValue("FriendUserId") == me && f.getIntValue("Status") == 0);
        if (found.isEmpty()) return Server.c(0, "没有待处理的申请");
        String answer = r.str("handlestatus");
        if (!answer.equals("agree") && !answer.equals("refuse")) return Server.c(-1, "未知的操作");
        found.get(0).put("Status", answer.equals("agree") ? 1 : 2);
        found.get(0).put("UpdateTime", Store.now());
        return Server.c(1, "");
    }

    /** The user marks userId as known: a request waiting for userId's answer. */
    static Object know(Req r) {
        int me = r.need().getIntValue("UserId"), id = r.num("userId", 0);
        if (r.store.first("user", "UserId", id) == null || id == me) return Server.c(-1, "用户不存在");
        if (r.store.where("friend", f -> f.getIntValue("UserId") == me && f.getIntValue("FriendUserId") == id).isEmpty()) {
            JSONObject f = new JSONObject(true);
            f.put("UserId", me);
            f.put("FriendUserId", id);
            f.put("Status", 0);
            f.put("CreateTime", Store.now());
            r.store.insert("friend", null, f);
        }
        return Server.c(1, "");
    }

    static Object count(Req r) {
        int me = r.need().getIntValue("UserId");
        JSONObject data = new JSONObject();
        data.put("FridesApplyCount", r.store.where("friend", f -> f.getIntValue("FriendUserId") == me
                && f.getIntValue("Status") == 0).size());
        JSONObject answer = Server.c(1, "");
        answer.put("data", data);
        return answer;
    }
}
