/*
 * Stand-in for the platform's HTTP server: consultations beyond their list (Api/Consult and
 * Consult controllers), the tags they are searched by and the wallet they are paid from.
 * "consultconfig" is an organisation's units (Slots minutes a slot, Words a word unit, Audios and
 * Videos minutes); "consultteacher" an expert's service (IsEnable, prices per unit in fen, as
 * text); "wallet" a user's Balance in fen (no row: nothing); "tag" the tags a user made for a
 * module (8 consultations), joined to consultations in "consulttag".
 */
package platform;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

class ConsultRoutes {
    static void register(Server s) {
        s.route("/consult/IsCanAddPower", ConsultRoutes::canAdd);
        s.route("/api/Consult/IsCanConsultationAccept", ConsultRoutes::canAccept);
        s.route("/api/ke/getindexinfo", ConsultRoutes::experts);
        s.route("/Tag/LoadMyTags", ConsultRoutes::myTags);
        s.route("/Api/Consult/GetConsultConfigJson", ConsultRoutes::config);
        s.route("/Api/Consult/GetTeacherConfigJson", ConsultRoutes::teacherConfig);
        s.route("/api/Wallet/GetMyWallet", ConsultRoutes::wallet);
        s.route("/Api/Consult/AddConsultInfoJson", ConsultRoutes::add);
    }

    static JSONObject service(Store store, int userId, int root) {
        List<JSONObject> found = store.where("consultteacher", t -> t.getIntValue("UserId") == userId && t.getIntValue("RootId") == root);
        return found.isEmpty() ? null : found.get(0);
    }

    static boolean serving(Store store, int userId, int root) {
        JSONObject t = service(store, userId, root);
        return t != null && t.getBooleanValue("IsEnable");
    }

    static JSONObject wallet(Store store, Object userId) {
        JSONObject w = store.first("wallet", "UserId", userId);
        if (w == null) {
            w = new JSONObject(true);
            w.put("UserId", userId);
            w.put("Balance", 0);
            store.insert("wallet", null, w);
        }
        return w;
    }

    /** {code}: 1 when the user may start a consultation with toUserId (themself: with anyone
     *  serving), 0 for guests and for experts not serving. */
    static Object canAdd(Req r) {
        JSONObject s = r.need();
        int to = r.num("toUserId", 0);
        JSONObject user = r.store.first("user", "UserId", s.get("UserId"));
        boolean may = !user.getBooleanValue("IsGuest") && (to == 0 || to == s.getIntValue("UserId") || serving(r.store, to, s.getIntValue("RootId")));
        return Server.c(may ? 1 : 0, may ? "" : "该专家暂未开通咨询服务");
    }

    /** {code}: 1 when the user is an approved expert of the organisation, who takes consultations. */
    static Object canAccept(Req r) {
        JSONObject s = r.need();
        JSONObject t = SalesRoutes.teacher(r.store, s.getIntValue("UserId"), s.getIntValue("RootId"));
        return Server.c(t != null && t.getIntValue("ApplyState") == 1 ? 1 : 0, "");
    }

    /** {Result, TeacherList[KeTeacherInfoModel]}: the organisation's experts serving consultations. */
    static Object experts(Req r) {
        int root = r.need().getIntValue("RootId");
        JSONArray list = new JSONArray();
        for (JSONObject t : r.store.where("teacher", t -> t.getIntValue("RootId") == root && t.getIntValue("ApplyState") == 1
                && serving(r.store, t.getIntValue("UserId"), root))) {
            JSONObject v = (JSONObject) t.clone();
            v.putAll(ElectricityRoutes.person(r.store, t.get("UserId")));
            list.add(v);
        }
        JSONObject answer = Server.r(1, "");
        answer.put("TeacherList", list);
        return answer;
    }

    /** {Result, recoedCount, mytag[TagsEntity]}: the user's tags of a module holding the keyword. */
    static Object myTags(Req r) {
        JSONObject s = r.need();
        List<JSONObject> found = r.store.where("tag", t -> t.getIntValue("UserId") == s.getIntValue("UserId")
                && t.getIntValue("Module") == r.num("module", 0) && t.getString("TagName").contains(r.str("keyword")));
        JSONObject answer = Server.r(1, "");
        answer.put("recoedCount", found.size());
        answer.put("mytag", Server.page(found, r.num("page", 1), r.num("pageSize", 100)));
        return answer;
    }

    /** {code, Config[ConsultConfigEntity]}: the organisation's consultation units. */
    static Object config(Req r) {
        JSONObject found = r.store.first("consultconfig", "RootId", r.need().get("RootId"));
        if (found == null) return Server.c(-1, "本机构未配置咨询");
        JSONObject answer = Server.c(1, "");
        answer.put("Config", found);
        return answer;
    }

    /** {code, TeacherConfig[ConsultTeacherConfigEntity]}: an expert's service (the user's own when no teacherUserId). */
    static Object teacherConfig(Req r) {
        JSONObject s = r.need();
        int id = r.num("teacherUserId", 0) > 0 ? r.num("teacherUserId", 0) : s.getIntValue("UserId");
        JSONObject t = service(r.store, id, s.getIntValue("RootId"));
        if (t == null) return Server.c(-1, "该专家暂未开通咨询服务");
        JSONObject v = (JSONObject) t.clone();
        JSONObject person = ElectricityRoutes.person(r.store, id);
        v.put("RealName", person.get("RealName"));
        v.put("UserRealName", person.get("RealName"));
        v.put("Avatar", person.get("Avatar"));
        JSONObject answer = Server.c(1, "");
        answer.put("TeacherConfig", v);
        return answer;
    }

    /** {Result, Wallet{Balance}, Balance}: the user's wallet, in fen. */
    static Object wallet(Req r) {
        JSONObject w = wallet(r.store, r.need().get("UserId"));
        JSONObject answer = Server.r(1, "");
        answer.put("Wallet", w);
        answer.put("Balance", w.get("Balance"));
        return answer;
    }

    /** {code, msg}: starts a consultation with an expert serving, paid from the wallet: -6 when
     *  the balance is below Money; the consultation waits (Status 0) for the expert. */
    static Object add(Req r) {
        JSONObject s = r.need();
        int to = r.num("ToUserId", 0);
        if (r.str("Title").isEmpty()) return Server.c(-1, "咨询标题不能为空");
        if (!serving(r.store, to, s.getIntValue("RootId"))) return Server.c(-2, "该专家暂未开通咨询服务");
        int money = r.num("Money", 0);
        JSONObject w = wallet(r.store, s.get("UserId"));
        if (w.getIntValue("Balance") < money) return Server.c(-6, "余额不足");
        w.put("Balance", w.getIntValue("Balance") - money);
        JSONObject c = new JSONObject(true);
        c.put("RootId", s.get("RootId"));
        c.put("UserId", s.get("UserId"));
        c.put("ToUserId", to);
        for (String key : new String[]{"Title", "Contents", "AttachmentIds", "ConsultType", "Unit", "Price", "Number", "Money", "BespeakDay",
                "SlotConfigIds", "StartTime", "EndTime"})
            c.put(key, r.str(key));
        c.put("ConsultType", r.num("ConsultType", 2));
        c.put("Status", 0);
        c.put("CreateTime", Store.now());
        c.put("UpdateTime", c.get("CreateTime"));
        r.store.insert("consult", "ConsultId", c);
        return Server.c(1, "咨询已发起");
    }
}
