/*
 * Stand-in for the platform's HTTP server: selling others' projects as their agent (推介员).
 * A project is a priced course ("course"), meeting ("platformmeeting") or public class
 * ("publicclass") of the organisation whose owner has set commission percents (table
 * "salespercent": TeacherUserId, Kind 1 training / 0 the other projects, Percent1..3 for the
 * direct sale and the two levels below). Table "salesinvite" holds the agencies: InviteId, UserId
 * (the agent), Kind, DataId, PosterId, CreateTime; a project's Share names it as "kind:id".
 * Table "salesnet": the recommenders (UserId) a recommender brought in (InviteUserId).
 */
package platform;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class AgencyRoutes {
    static final String[] KINDS = {"course", "platformmeeting", "publicclass"};
    static final String[] IDS = {"CourseId", "PlatformMeetingId", "PublicClassId"};
    static final String[] OWNERS = {"TeacherUserId", "CreateUserId", "TeacherUserId"};
    static final String[] PRICES = {"Price", "ChargeAmount", "Price"};

    static void register(Server s) {
        s.route("/api/sales/course/invite/list", r -> invites(r, 0));
        s.route("/api/sales/meeting/invite/list", r -> invites(r, 1));
        s.route("/api/sales/publicclass/invite/list", r -> invites(r, 2));
        s.route("/api/sales/course/cansale/list", r -> list(r, sellable(r, 0)));
        s.route("/api/sales/meeting/cansale/list", r -> list(r, sellable(r, 1)));
        s.route("/api/sales/publicclass/cansale/list", r -> list(r, sellable(r, 2)));
        s.route("/Sales/ApplySalesInviteJson", AgencyRoutes::apply);
        s.route("/api/ke/sales/all/percent", AgencyRoutes::percents);
        s.route("/api/sales/getinvitecourselistpage", r -> list(r, sorted(r, invited(r, 0, true), "SaleNum", "SaleMoney")));
        s.route("/api/sales/getinviterecommendcourselistpage", r -> list(r, sorted(r, invited(r, 0, false), "BuyUserCount", "Percent1")));
        s.route("/api/sales/getinvitenetlistpage", AgencyRoutes::net);
    }

    static JSONObject percent(Store store, Object teacher, int kind) {
        List<JSONObject> found = store.where("salespercent", p -> p.getString("TeacherUserId").equals(String.valueOf(teacher))
                && p.getIntValue("Kind") == kind);
        return found.isEmpty() ? null : found.get(0);
    }

    static JSONObject agency(Store store, int userId, int kind, Object dataId) {
        List<JSONObject> found = store.where("salesinvite", i -> i.getIntValue("UserId") == userId
                && i.getString("Kind").equals(KINDS[kind]) && i.getString("DataId").equals(String.valueOf(dataId)));
        return found.isEmpty() ? null : found.get(0);
    }

    /** A project as the lists show it: its owner's name, its share, the sales it made. */
    static JSONObject project(Req r, JSONObject row, int kind) {
        JSONObject p = row.clone();
        JSONObject owner = r.store.first("user", "UserId", row.get(OWNERS[kind]));
        p.put("TeacherRealName", owner.get("RealName"));
        p.put("TeacherAvatar", owner.get("Avatar"));
        p.put("TeacherSex", owner.get("Sex"));
        p.put("RealName", owner.get("RealName"));
        p.put("CreateUserName", owner.get("RealName"));
        p.put("UserName", owner.get("RealName"));
        p.put("AuditUserId", row.get(OWNERS[kind]));
        p.put("Share", KINDS[kind] + ":" + row.get(IDS[kind]));
        p.put("DataId", row.get(IDS[kind]));
        p.put("Id", row.get(IDS[kind]));
        p.put("Price", row.get(PRICES[kind]));
        JSONObject percent = percent(r.store, row.get(OWNERS[kind]), kind == 0 ? 1 : 0);
        for (int level = 1; level <= 3; level++) p.put("Percent" + level, percent.get("Percent" + level));
        List<JSONObject> sold = r.store.where("sale", x -> x.getString("DataId").equals(p.getString("DataId"))
                && x.getIntValue("SalesUserId") == r.need().getIntValue("UserId"));
        p.put("SaleNum", sold.size());
        p.put("SaleMoney", sold.stream().mapToInt(x -> x.getIntValue("SaleMoney")).sum());
        return p;
    }

    /** The organisation's priced projects of a kind whose owner sells through agents, not the
     *  session's own, narrowed by keyword and type. */
    static List<JSONObject> sellable(Req r, int kind) {
        JSONObject s = r.need();
        String now = Store.now();
        List<JSONObject> found = r.store.where(KINDS[kind], x -> x.getIntValue("RootId") == s.getIntValue("RootId")
                && x.getIntValue(PRICES[kind]) > 0 && x.getIntValue(OWNERS[kind]) != s.getIntValue("UserId")
                && percent(r.store, x.get(OWNERS[kind]), kind == 0 ? 1 : 0) != null
                && x.getString(kind == 1 ? "Title" : "CourseName").contains(r.str("keyword"))
                && r.fits("courseType", x.getIntValue("CourseType"))
                && r.fits("meetingType", x.getIntValue("MeetingType"))
                && (!r.str("isLiving").equals("true") || KeRoutes.liveNow(x, now)));
        found.replaceAll(x -> project(r, x, kind));
        return found;
    }

    /** The sellable projects the session is (or is not) an agent of; an agency's with its
     *  poster and the time it began. */
    static List<JSONObject> invited(Req r, int kind, boolean agent) {
        int me = r.need().getIntValue("UserId");
        List<JSONObject> found = sellable(r, kind);
        found.removeIf(p -> (agency(r.store, me, kind, p.get("DataId")) != null) != agent);
        for (JSONObject p : agent ? found : new ArrayList<JSONObject>()) {
            JSONObject i = agency(r.store, me, kind, p.get("DataId"));
            p.put("InviteId", i.get("InviteId"));
            p.put("PosterId", i.get("PosterId"));
            p.put("CreateTime", i.get("CreateTime"));
            p.put("InviteType", 1);
            p.put("UserId", me);
            p.put("InviteUserId1", me);
        }
        return found;
    }

    /** sorttype 1 and 2 by the keys given, 3 by time; 11, 12, 13 the same, highest first. */
    static List<JSONObject> sorted(Req r, List<JSONObject> found, String one, String two) {
        int sort = r.num("sorttype", 3);
        String[] keys = {one, two, "CreateTime"};
        Comparator<JSONObject> by = Comparator.comparing(p -> p.getString(keys[(sort % 10) - 1]),
                Comparator.comparing((String v) -> v.length()).thenComparing(v -> v));
        found.sort(sort > 10 ? by.reversed() : by);
        return found;
    }

    /** {code, count, data[the agencies of a kind with their project and poster]}. */
    static Object invites(Req r, int kind) {
        List<JSONObject> found = invited(r, kind, true);
        if (kind == 1) found.removeIf(p -> !r.fits("formatType", p.getIntValue("MeetingType")));
        return list(r, found);
    }

    static Object list(Req r, List<JSONObject> found) {
        JSONObject answer = Server.c(1, "");
        answer.put("count", found.size());
        answer.put("data", Server.page(found, r.num("page", 1), r.num("size", 10)));
        return answer;
    }

    /** {Result, Message}: the session becomes an agent of the project its share names. */
    static Object apply(Req r) {
        int me = r.need().getIntValue("UserId");
        String[] share = r.str("share").split(":");
        int kind = java.util.Arrays.asList(KINDS).indexOf(share[0]);
        if (share.length != 2 || kind < 0) return Server.r(0, "项目不存在");
        JSONObject row = r.store.first(KINDS[kind], IDS[kind], share[1]);
        if (row == null || percent(r.store, row.get(OWNERS[kind]), kind == 0 ? 1 : 0) == null)
            return Server.r(0, "该项目不能代理销售");
        if (agency(r.store, me, kind, row.get(IDS[kind])) != null) return Server.r(0, "您已代理该项目");
        JSONObject i = new JSONObject(true);
        i.put("UserId", me);
        i.put("Kind", KINDS[kind]);
        i.put("DataId", row.get(IDS[kind]));
        i.put("CreateTime", Store.now());
        r.store.insert("salesinvite", "InviteId", i);
        i.put("PosterId", i.get("InviteId"));
        return Server.r(1, "代理成功");
    }

    /** {code, data: [the other projects' percents, training's]} of an owner. */
    static Object percents(Req r) {
        r.need();
        JSONArray data = new JSONArray();
        for (int kind = 0; kind <= 3; kind++) {
            JSONObject p = percent(r.store, r.str("teacherUserId"), kind);
            JSONObject d = new JSONObject(true);
            for (int level = 1; level <= 3; level++) d.put("percent" + level, p == null ? 0 : p.get("Percent" + level));
            data.add(d);
        }
        JSONObject answer = Server.c(1, "");
        answer.put("data", data);
        return answer;
    }

    /** {code, count, data[SalesInviteNetModel]}: the recommenders the session brought in, with
     *  how many they brought in and what they sold. */
    static Object net(Req r) {
        JSONObject s = r.need();
        JSONArray data = new JSONArray();
        for (JSONObject n : r.store.where("salesnet", n -> n.getIntValue("InviteUserId") == s.getIntValue("UserId")
                && n.getIntValue("RootId") == s.getIntValue("RootId"))) {
            JSONObject p = ElectricityRoutes.person(r.store, n.get("UserId"));
            List<JSONObject> sold = r.store.where("sale", x -> x.getIntValue("SalesUserId") == p.getIntValue("UserId"));
            p.put("RootId", n.get("RootId"));
            p.put("InviteNum", r.store.where("salesnet", m -> m.getIntValue("InviteUserId") == p.getIntValue("UserId")).size());
            p.put("SaleNum", sold.size());
            p.put("SaleMoney", sold.stream().mapToInt(x -> x.getIntValue("SaleMoney")).sum());
            data.add(p);
        }
        return list(r, data.toJavaList(JSONObject.class));
    }
}
