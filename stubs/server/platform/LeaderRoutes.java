/*
 * Stand-in for the platform's HTTP server: the leader controller's question-and-answer people.
 * Table "answerperson" names, for an organisation's company name, the users one may ask
 * (UserId, Title); the chat with them is the one-to-one chat of WeiXinChatRoutes. Marking a user
 * as known asks them to be friends (ElectricityRoutes' table "friend").
 */
package platform;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class LeaderRoutes {
    static void register(Server s) {
        s.route("/api/leader/users/get/questionanswer/personlist", LeaderRoutes::personList);
        s.route("/api/leader/users/know/{userId}/add", ElectricityRoutes::know);
    }

    /** A bare array of {userid, title, realname, avatar, sex}: the people of companyName. */
    static Object personList(Req r) {
        JSONObject s = r.need();
        JSONArray out = new JSONArray();
        for (JSONObject p : r.store.where("answerperson", p -> p.getString("CompanyName").equals(r.str("companyName"))
                && p.getIntValue("UserId") != s.getIntValue("UserId"))) {
            JSONObject user = r.store.first("user", "UserId", p.get("UserId"));
            JSONObject v = new JSONObject(true);
            v.put("userid", p.get("UserId"));
            v.put("title", p.get("Title"));
            v.put("realname", user.get("RealName"));
            v.put("avatar", user.get("Avatar"));
            v.put("sex", user.get("Sex"));
            out.add(v);
        }
        return out;
    }
}
