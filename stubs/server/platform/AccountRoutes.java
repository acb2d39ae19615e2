/*
 * Stand-in for the platform's HTTP server: the Account and LoginApi controllers. Log-in checks
 * the stored password and opens a session (the "mosoa" value); registration and password reset
 * take an SMS code, which this server makes, keeps and writes to its log instead of texting it.
 */
package platform;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

class AccountRoutes {
    static final long CODE_LIFETIME = 10 * 60 * 1000L;
    static final long CODE_INTERVAL = 60 * 1000L;

    static void register(Server s) {
        s.route("/api/LoginApi/DoLogin", AccountRoutes::doLogin);
        s.route("/account/LogOffJson", AccountRoutes::logOff);
        s.route("/api/loginapi/GotoCompany", AccountRoutes::gotoCompany);
        s.route("/account/GetLoginCompanyInfoBySearch", AccountRoutes::searchCompanies);
        s.route("/Account/VerifyAccount", AccountRoutes::verifyAccount);
        s.route("/Account/CreateMobileActiveCode", AccountRoutes::createCode);
        s.route("/Account/VerifyActiveCode", r -> String.valueOf(codeFits(r)));
        s.route("/Account/DoRegister", AccountRoutes::doRegister);
        s.route("/api/loginapi/DoRegister", AccountRoutes::doRegister);
        s.route("/api/loginapi/FindPassword", AccountRoutes::findPassword);
    }

    /** The user whose user name (any case) or mobile phone is the given account, or null. */
    static JSONObject account(Store store, String account) {
        List<JSONObject> found = store.where("user", u -> u.getString("UserName").equalsIgnoreCase(account)
                || account.equals(u.getString("MobilePhone")));
        return found.isEmpty() ? null : found.get(0);
    }

    /** The user's membership of rootId; with fallback, the main (or first) one when that is none. */
    static JSONObject membership(Store store, int userId, int rootId, boolean fallback) {
        List<JSONObject> all = store.where("member", m -> m.getIntValue("UserId") == userId);
        for (JSONObject m : all) if (m.getIntValue("RootId") == rootId) return m;
        if (!fallback || all.isEmpty()) return null;
        for (JSONObject m : all) if (m.getBooleanValue("IsMain")) return m;
        return all.get(0);
    }

    /** Opens a session of the user in the organisation; the answer carries its cookie too. */
    static Server.Reply open(Store store, int userId, int rootId, JSONObject answer) {
        JSONObject session = new JSONObject();
        session.put("Token", Store.token());
        session.put("UserId", userId);
        session.put("RootId", rootId);
        store.insert("session", null, session);
        answer.put("cookie", session.getString("Token"));
        return Server.Reply.status(200, answer).header("Set-Cookie", "mosoa=" + session.getString("Token") + "; Path=/");
    }

    static Object doLogin(Req r) {
        JSONObject user = account(r.store, r.str("username"));
        if (user == null || !user.getString("Password").equals(r.str("password")))
            return Server.c(-1, "用户名或密码错误");
        int userId = user.getIntValue("UserId");
        JSONObject member = membership(r.store, userId, r.num("rootid", 0), true);
        JSONObject answer = Server.c(1, "登录成功");
        answer.put("username", user.getString("UserName"));
        answer.put("userid", userId);
        answer.put("rootid", member == null ? 0 : member.getIntValue("RootId"));
        return open(r.store, userId, answer.getIntValue("rootid"), answer);
    }

    /** Leaves the current organisation. The session keeps its user, so that it can enter another
     *  organisation (/api/weixin/gotocompany), as the organisation chooser does right after. */
    static Object logOff(Req r) {
        r.need().put("RootId", 0);
        return Server.c(1, "已退出");
    }

    static Object gotoCompany(Req r) {
        JSONObject s = r.need();
        JSONObject member = membership(r.store, s.getIntValue("UserId"), r.num("rootId", 0), true);
        if (member == null) return Server.r(-1, "您还没有加入任何组织");
        return open(r.store, s.getIntValue("UserId"), member.getIntValue("RootId"), Server.r(1, "进入组织成功"));
    }

    /** The user's organisations whose name, short name or number holds the keyword. */
    static Object searchCompanies(Req r) {
        JSONObject s = r.need();
        String keyword = r.str("keyword").toLowerCase();
        JSONObject user = r.store.first("user", "UserId", s.get("UserId"));
        JSONObject main = membership(r.store, s.getIntValue("UserId"), 0, true);
        JSONArray found = new JSONArray();
        for (JSONObject m : r.store.where("member", m -> m.getIntValue("UserId") == s.getIntValue("UserId"))) {
            JSONObject org = r.store.first("organisation", "RootId", m.get("RootId"));
            String text = (org.getString("CompanyName") + " " + org.getString("SmallName") + " " + org.getString("CompanyNo")).toLowerCase();
            if (!text.contains(keyword)) continue;
            JSONObject c = WeiXinRoutes.company(r.store, org);
            c.put("UserId", m.get("UserId"));
            c.put("RealName", user.get("RealName"));
            c.put("DepartId", m.get("DepartId"));
            c.put("RoleId", m.get("RoleId"));
            c.put("JoinTime", m.get("JoinTime"));
            c.put("IsActive", true);
            c.put("DefaultRootId", main.get("RootId"));
            c.put("CompanyDescription", org.get("Description"));
            c.put("ExpiredTime", org.get("ExpiryDate"));
            c.put("IsExpired", WeiXinRoutes.expiredDays(org) > 0);
            found.add(c);
        }
        JSONObject answer = Server.r(1, "");
        answer.put("RecoedCount", found.size());
        answer.put("PageData", Server.page(found, r.num("pageindex", 1), r.num("pagesize", 10)));
        return answer;
    }

    /** Plain number: -1 the account is free, 1 a user has that name, 2 a user has that phone. */
    static Object verifyAccount(Req r) {
        String account = r.str("account");
        if (!r.store.where("user", u -> u.getString("UserName").equalsIgnoreCase(account)).isEmpty()) return "1";
        return account(r.store, account) != null ? "2" : "-1";
    }

    static Object createCode(Req r) {
        String phone = r.str("account");
        if (!phone.matches("1\\d{10}")) return Server.r(0, "手机号码格式不正确");
        JSONObject last = r.store.first("smscode", "Phone", phone);
        if (last != null && System.currentTimeMillis() - last.getLongValue("Time") < CODE_INTERVAL)
            return Server.r(-1, "验证码获取太频繁");
        if (last != null) r.store.delete("smscode", last);
        JSONObject code = new JSONObject();
        code.put("Phone", phone);
        code.put("Code", String.format("%06d", Store.RANDOM.nextInt(1000000)));
        code.put("Time", System.currentTimeMillis());
        r.store.insert("smscode", null, code);
        r.server.log("SMS to " + phone + ": verification code " + code.getString("Code"));
        return Server.r(1, "验证码已发送");
    }

    /** Whether the request's code is the one last sent to its account and still fresh. */
    static boolean codeFits(Req r) {
        return codeFits(r, r.str("account"));
    }

    /** Whether the request's code is the one last sent to phone and still fresh. */
    static boolean codeFits(Req r, String phone) {
        JSONObject code = r.store.first("smscode", "Phone", phone);
        return code != null && code.getString("Code").equals(r.str("code"))
                && System.currentTimeMillis() - code.getLongValue("Time") < CODE_LIFETIME;
    }

    static Object doRegister(Req r) {
        String phone = r.str("account");
        String name = r.str("userName").isEmpty() ? phone : r.str("userName");
        if (!codeFits(r)) return Server.r(-4, "验证码已过期或为空");
        if (r.str("realname").isEmpty()) return Server.r(-3, "真实姓名不能为空");
        if (account(r.store, name) != null || account(r.store, phone) != null) return Server.r(-2, "该手机号已注册");
        r.store.delete("smscode", r.store.first("smscode", "Phone", phone));
        JSONObject user = new JSONObject();
        user.put("UserName", name);
        user.put("Password", r.str("password"));
        user.put("RealName", r.str("realname"));
        user.put("MobilePhone", phone);
        user.put("Sex", 0);
        user.put("MobilePhoneIsPublic", 0);
        r.store.insert("user", "UserId", user);
        if (r.num("IsMakeExperienceCompanyl", 0) == 2) experienceCompany(r.store, user);
        return Server.r(1, "注册成功");
    }

    /** A trial organisation of the new user, with the user as its administrator. The stand-in
     *  grants no trial time: the organisation expires the day it is made. */
    static void experienceCompany(Store store, JSONObject user) {
        String now = Store.now();
        JSONObject org = new JSONObject();
        org.put("CompanyName", user.getString("RealName") + "的体验组织");
        org.put("SmallName", user.getString("RealName"));
        org.put("CompanyType", 1);
        org.put("Organizer", user.getString("RealName"));
        org.put("ClassRoleId", "0");
        org.put("LimitUser", 10);
        org.put("UseFor", 0);
        org.put("IsExperience", true);
        org.put("ExpiryDate", LocalDate.now().toString());
        org.put("CreateTime", now);
        store.insert("organisation", "RootId", org);
        org.put("CompanyNo", "TY" + org.getIntValue("RootId"));
        JSONObject depart = new JSONObject();
        depart.put("DepartId", org.get("RootId")); // an organisation's top department has its id
        depart.put("RootId", org.get("RootId"));
        depart.put("ParentId", 0);
        depart.put("DepartName", org.get("SmallName"));
        depart.put("Sort", 1);
        store.insert("depart", null, depart);
        JSONObject member = new JSONObject();
        member.put("UserId", user.get("UserId"));
        member.put("RootId", org.get("RootId"));
        member.put("DepartId", depart.get("DepartId"));
        member.put("RoleId", 1);
        member.put("RoleName", "管理员");
        member.put("IsMain", true);
        member.put("JoinTime", now);
        member.put("Powers", new JSONArray(Arrays.<Object>asList("isAdmin", "isenterpriseadmin", "iskeadmin", "isplanadmin", "iscanuser")));
        store.insert("member", null, member);
    }

    /** The reset screen sends the phone as userName (with code and the new password). */
    static Object findPassword(Req r) {
        String phone = r.str("userName");
        if (!codeFits(r, phone)) return Server.r(-4, "验证码已过期或为空");
        JSONObject user = account(r.store, phone);
        if (user == null) return Server.r(-1, "手机号码未注册");
        r.store.delete("smscode", r.store.first("smscode", "Phone", phone));
        user.put("Password", r.str("password"));
        return Server.r(1, "密码修改成功");
    }
}
