/*
 * Stand-in for the platform's HTTP server: a training class's students as its managers see them
 * (the Company controller's class-user routes) and the password notice texted to a student again
 * (Account/ReSendSmsNoticeToMobile: written to the server's log and to table "smsnotice").
 * A student is a "classuser" row of Role 0; verified means a verified "faceperson" of the user.
 * "classcustomize": the extra fields a class asks of its students (DepartId, Name).
 */
package platform;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class ClassStudentRoutes {
    static void register(Server s) {
        s.route("/company/GetClassUserListJson", ClassStudentRoutes::students);
        s.route("/Company/GetClassUserCustomizeSetInfoJson", ClassStudentRoutes::customizeSet);
        s.route("/Account/ReSendSmsNoticeToMobile", ClassStudentRoutes::resendNotice);
    }

    /** A class's student as the skills StudentInfo reads it. */
    static JSONObject student(Store store, int userId, int rootId) {
        JSONObject user = store.first("user", "UserId", userId);
        JSONObject face = store.first("faceperson", "UserId", userId);
        JSONObject member = AccountRoutes.membership(store, userId, rootId, true);
        JSONObject v = ElectricityRoutes.person(store, userId);
        v.put("IdCardNo", face == null ? "" : face.getString("IdCard"));
        v.put("IsIdentity", face != null && face.getIntValue("Status") == FaceRoutes.VERIFIED);
        String birthday = user.getString("Birthday");
        v.put("Age", birthday == null || birthday.isEmpty() ? ""
                : String.valueOf(Integer.parseInt(Store.now().substring(0, 4)) - Integer.parseInt(birthday.substring(0, 4))));
        v.put("CreateDate", member == null ? "" : member.getString("JoinTime"));
        return v;
    }

    /** {Result: how many students fit, PageData[StudentInfo]}: a class's students by name or
     *  phone (userName), sex, verification (isIdentity) and the day they joined (sdate, edate). */
    static Object students(Req r) {
        JSONObject s = r.need();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject u : PlanRoutes.people(r.store, r.num("classDepartId", 0), PlanRoutes.STUDENT)) {
            JSONObject v = student(r.store, u.getIntValue("UserId"), s.getIntValue("RootId"));
            String day = v.getString("CreateDate").isEmpty() ? "" : v.getString("CreateDate").substring(0, 10);
            if ((v.getString("RealName") + v.getString("UserName")).contains(r.str("userName")) && r.fits("sex", v.getIntValue("Sex"))
                    && r.fits("isIdentity", v.getBooleanValue("IsIdentity"))
                    && (r.str("sdate").isEmpty() || day.compareTo(r.str("sdate")) >= 0)
                    && (r.str("edate").isEmpty() || day.compareTo(r.str("edate")) <= 0))
                found.add(v);
        }
        JSONObject answer = new JSONObject(true);
        answer.put("Result", found.size());
        answer.put("PageData", Server.page(found, r.num("page", 1), r.num("pagesize", 10)));
        return answer;
    }

    /** {CustomizeSetList}: the fields a class asks of its students. */
    static Object customizeSet(Req r) {
        r.need();
        JSONObject answer = Server.r(1, "");
        answer.put("CustomizeSetList", new JSONArray(new ArrayList<Object>(
                r.store.where("classcustomize", c -> c.getIntValue("DepartId") == r.num("classDepartId", 0)))));
        return answer;
    }

    /** {result}: texts each user of ids (comma-separated) the account and password to log in with. */
    static Object resendNotice(Req r) {
        r.need();
        boolean sent = false;
        for (String id : r.str("ids").split(",")) {
            JSONObject user = r.store.first("user", "UserId", id.trim());
            if (user == null || user.getString("MobilePhone").isEmpty()) continue;
            JSONObject notice = new JSONObject(true);
            notice.put("UserId", user.get("UserId"));
            notice.put("Phone", user.get("MobilePhone"));
            notice.put("Time", Store.now());
            r.store.insert("smsnotice", null, notice);
            r.server.log("SMS to " + user.get("MobilePhone") + ": account " + user.get("UserName") + ", password " + user.get("Password"));
            sent = true;
        }
        JSONObject answer = new JSONObject(true);
        answer.put("result", sent);
        return answer;
    }
}
