/*
 * Stand-in for the platform's HTTP server: the Personal controller's follows. Table "follow":
 * UserId follows FollowUserId (CreateTime). The lists are a user's fans and the users they
 * follow, each as the client's FollowUserModel with its teacher profile in the session's
 * organisation; FollowId is the follow the other way (the user's of a fan, a followed user's of
 * the user), 0 when there is none.
 */
package platform;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class FollowRoutes {
    static void register(Server s) {
        s.route("/Personal/GetFollowMeUserListJson", r -> list(r, true));
        s.route("/Personal/GetFollowUserListJson", r -> list(r, false));
        s.route("/personal/AddFollowUserJson", FollowRoutes::add);
        s.route("/personal/DeleteFollowUserJson", FollowRoutes::delete);
    }

    static JSONObject follow(Store store, int userId, int followUserId) {
        List<JSONObject> found = store.where("follow", f -> f.getIntValue("UserId") == userId && f.getIntValue("FollowUserId") == followUserId);
        return found.isEmpty() ? null : found.get(0);
    }

    static int fans(Store store, int userId) {
        return store.where("follow", f -> f.getIntValue("FollowUserId") == userId).size();
    }

    /** {Result: how many there are, UserList[FollowUserModel]}: the fans of userId (the
     *  signed-in user when none is given) or the users the signed-in user follows, newest first,
     *  whose name holds the keyword. */
    static Object list(Req r, boolean fans) {
        JSONObject s = r.need();
        int me = s.getIntValue("UserId");
        int of = fans && r.num("userId", 0) > 0 ? r.num("userId", 0) : me;
        List<JSONObject> rows = r.store.where("follow", f -> f.getIntValue(fans ? "FollowUserId" : "UserId") == of);
        rows.sort(Comparator.comparing((JSONObject f) -> f.getString("CreateTime")).reversed());
        List<JSONObject> users = new ArrayList<>();
        for (JSONObject f : rows) {
            int id = f.getIntValue(fans ? "UserId" : "FollowUserId");
            JSONObject user = r.store.first("user", "UserId", id);
            if (!user.getString("RealName").contains(r.str("keyword"))) continue;
            JSONObject v = ElectricityRoutes.person(r.store, id);
            v.put("Hometown", user.get("Hometown"));
            JSONObject teacher = SalesRoutes.teacher(r.store, id, s.getIntValue("RootId"));
            boolean isTeacher = teacher != null && teacher.getIntValue("ApplyState") == 1;
            v.put("IsTeacher", isTeacher);
            v.put("TeacherId", isTeacher ? id : 0);
            v.put("ExpertType", isTeacher ? teacher.get("ExpertType") : 0);
            v.put("Trade", isTeacher ? teacher.get("Trade") : user.get("Trade"));
            v.put("Field", isTeacher ? teacher.get("Field") : user.get("Field"));
            v.put("Position", isTeacher ? teacher.get("Position") : "");
            JSONObject back = fans ? follow(r.store, me, id) : follow(r.store, id, me);
            v.put("FollowId", back == null ? 0 : back.getIntValue("FollowId"));
            users.add(v);
        }
        JSONObject answer = Server.r(users.size(), "");
        answer.put("UserList", Server.page(users, r.num("pageIndex", 1), r.num("pageSize", 10)));
        return answer;
    }

    /** Follows the users uids (comma separated). */
    static Object add(Req r) {
        int me = r.need().getIntValue("UserId");
        for (String uid : r.str("uids").split(",")) {
            int id = Integer.parseInt(uid.trim());
            if (id == me) return Server.r(0, "不能关注自己");
            if (r.store.first("user", "UserId", id) == null) return Server.r(0, "用户不存在");
            if (follow(r.store, me, id) != null) continue;
            JSONObject f = new JSONObject(true);
            f.put("UserId", me);
            f.put("FollowUserId", id);
            f.put("CreateTime", Store.now());
            r.store.insert("follow", "FollowId", f);
        }
        return Server.r(1, "关注成功");
    }

    static Object delete(Req r) {
        int me = r.need().getIntValue("UserId");
        for (String uid : r.str("uids").split(",")) {
            JSONObject f = follow(r.store, me, Integer.parseInt(uid.trim()));
            if (f != null) r.store.delete("follow", f);
        }
        return Server.r(1, "已取消关注");
    }
}
