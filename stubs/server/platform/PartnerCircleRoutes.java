/*
 * Stand-in for the platform's HTTP server: partner circles (合伙人圈; api/electricity/partner/circle
 * and the PartnerCircle controller). "partner" rows: UserId is a partner of the teacher
 * TeacherUserId in an organisation, with what they bought (BuyNumber, BuyMoney in cents); a
 * circle's replies are the reply thread "PartnerCircle:<RootId>:<teacher>" (ReplyThreads), whose
 * actions this controller counts as done with Result 0. The teacher's card is StudentCircleRoutes'.
 */
package platform;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class PartnerCircleRoutes {
    static void register(Server s) {
        s.route("/api/electricity/partner/circle/circlelist", PartnerCircleRoutes::circles);
        s.route("/api/electricity/partner/circle/{teacheruserid}/partnerlist", PartnerCircleRoutes::partners);
        ReplyThreads.circle(s, "PartnerCircle");
    }

    /** {code, data, page}: the circles of the teachers the user is a partner of, found by the
     *  teacher's name, the newest first. */
    static Object circles(Req r) {
        JSONObject s = r.need();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject p : CommunityRoutes.newestFirst(r.store.where("partner", p -> p.getIntValue("RootId") == s.getIntValue("RootId")
                && p.getIntValue("UserId") == s.getIntValue("UserId")), "UpdateTime")) {
            JSONObject t = ElectricityRoutes.person(r.store, p.get("TeacherUserId"));
            if (!t.getString("RealName").contains(r.str("keyword"))) continue;
            JSONObject o = new JSONObject(true);
            o.put("teacheruserid", t.get("UserId"));
            o.put("teacherrealname", t.get("RealName"));
            o.put("teachersex", t.get("Sex"));
            o.put("teacheravatar", t.get("Avatar"));
            o.put("updatetime", p.get("UpdateTime"));
            rows.add(o);
        }
        return StudentCircleRoutes.page(r, rows);
    }

    /** {code, data, page}: the teacher's partners in the organisation, found by name. */
    static Object partners(Req r) {
        JSONObject s = r.need();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject p : r.store.where("partner", p -> p.getIntValue("RootId") == s.getIntValue("RootId")
                && p.getIntValue("TeacherUserId") == r.num("teacheruserid", 0))) {
            JSONObject u = ElectricityRoutes.person(r.store, p.get("UserId"));
            if (!u.getString("RealName").contains(r.str("keyword"))) continue;
            JSONObject o = new JSONObject(true);
            o.put("userid", u.get("UserId"));
            o.put("username", u.get("UserName"));
            o.put("realname", u.get("RealName"));
            o.put("sex", u.get("Sex"));
            o.put("avatar", u.get("Avatar"));
            o.put("createtime", p.get("CreateTime"));
            o.put("buynumber", p.get("BuyNumber"));
            o.put("buymoney", p.get("BuyMoney"));
            rows.add(o);
        }
        return StudentCircleRoutes.page(r, rows);
    }
}
