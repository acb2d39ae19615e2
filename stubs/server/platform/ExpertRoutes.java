/*
 * Stand-in for the platform's HTTP server: becoming an expert. The ElectricityWeb controller's
 * organisation website (its description, organiser, courses and experts) and its expert application (a row of table "teacher" under review, ApplyState 0, and the power
 * "isreadyteacher" on the applicant's membership), made in the app or on its page, and the Sales controller's web pages: the
 * poster inviting a friend to be an expert, and the help pages (table "helppage": Page, No,
 * Title, Body), each topic under the anchor "content" + its two-digit number.
 */
package platform;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

class ExpertRoutes {
    static void register(Server s) {
        s.route("/ElectricityWeb/ElectricityWebApplyExpertJson", ExpertRoutes::apply);
        s.route("/ElectricityWeb/Index/{rootid}", ExpertRoutes::site);
        s.route("/ElectricityWeb/AddExpertc/{rootid}", ExpertRoutes::applyPage);
        s.route("/Sales/ViewPoster", ExpertRoutes::poster);
        s.route("/Sales/TeacherHelp", r -> help(r, "TeacherHelp"));
        s.route("/Sales/ManagerHelp", r -> help(r, "ManagerHelp"));
    }

    static Object apply(Req r) {
        JSONObject s = r.need();
        int root = s.getIntValue("RootId");
        JSONObject t = SalesRoutes.teacher(r.store, s.getIntValue("UserId"), root);
        if (t != null && t.getIntValue("ApplyState") != 2)
            return Server.r(0, t.getIntValue("ApplyState") == 1 ? "您已是本组织的专家" : "您的申请正在审核中");
        if (t != null) r.store.delete("teacher", t);
        t = new JSONObject(true);
        t.put("UserId", s.get("UserId"));
        t.put("RootId", root);
        t.put("ApplyState", 0);
        t.put("ExpertType", r.num("expertType", 1));
        t.put("ExpertGrade", r.str("expertGrade"));
        t.put("ExpertName", r.str("realName"));
        t.put("TeacherGrade", 0);
        t.put("Trade", r.str("trade"));
        t.put("Field", r.str("field"));
        t.put("ServiceDirection", "");
        t.put("Position", r.str("positionalTitle"));
        t.put("Address", r.str("address"));
        t.put("AssistantName", r.str("assistantName"));
        t.put("AssistantMobilePhone", r.str("assistantMobilePhone"));
        t.put("IsRecommend", false);
        t.put("Introduction", r.str("introduction"));
        t.put("VideoUrl", r.str("videoUrl"));
        t.put("CreateTime", Store.now());
        r.store.insert("teacher", null, t);
        JSONObject member = AccountRoutes.membership(r.store, s.getIntValue("UserId"), root, false);
        if (member != null && !WeiXinRoutes.has(member, "isreadyteacher")) member.getJSONArray("Powers").add("isreadyteacher");
        return Server.r(1, "申请已提交，请等待审核");
    }

    /** The expert application page of organisation rootid: a plain form handed in to apply, as the
     *  in-app form is. */
    static Object applyPage(Req r) {
        JSONObject user = r.store.first("user", "UserId", r.need().get("UserId"));
        JSONObject org = r.store.first("organisation", "RootId", r.num("rootid", 0));
        if (org == null) throw new Server.Refused(404, "没有该组织");
        return page("申请专家", "<h1>申请成为" + org.getString("CompanyName") + "的专家</h1>\n"
                + "<form method=\"post\" action=\"/ElectricityWeb/ElectricityWebApplyExpertJson\">\n"
                + "<p>姓名 <input name=\"realName\" value=\"" + user.getString("RealName") + "\" required></p>\n"
                + "<p>职称 <input name=\"positionalTitle\"></p>\n<p>擅长领域 <input name=\"field\"></p>\n"
                + "<p>简介 <textarea name=\"introduction\" maxlength=\"500\" required></textarea></p>\n"
                + "<button type=\"submit\">提交申请</button>\n</form>\n");
    }

    /** The website of organisation rootid: its description, organiser, courses and experts. */
    static Object site(Req r) {
        JSONObject org = r.store.first("organisation", "RootId", r.num("rootid", 0));
        if (org == null) throw new Server.Refused(404, "没有该组织");
        StringBuilder body = new StringBuilder("<h1>" + org.getString("CompanyName") + "</h1>\n<p>" + org.getString("Description")
                + "</p>\n<p>主办单位：" + org.getString("Organizer") + "</p>\n<h2>课程</h2>\n");
        for (JSONObject c : r.store.where("course", c -> c.getIntValue("RootId") == org.getIntValue("RootId") && !c.getBooleanValue("IsDel")))
            body.append("<p>").append(c.getString("CourseName")).append("</p>\n");
        body.append("<h2>专家</h2>\n");
        for (JSONObject t : r.store.where("teacher", t -> t.getIntValue("RootId") == org.getIntValue("RootId") && t.getIntValue("ApplyState") == 1))
            body.append("<p>").append(ElectricityRoutes.person(r.store, t.get("UserId")).getString("RealName")).append("</p>\n");
        return page(org.getString("CompanyName"), body.toString());
    }

    /** The invitation poster (posterType 5): the signed-in user invites to their organisation. */
    static Object poster(Req r) {
        JSONObject s = r.need();
        JSONObject user = r.store.first("user", "UserId", s.get("UserId"));
        JSONObject org = r.store.first("organisation", "RootId", s.get("RootId"));
        if (r.num("posterType", 0) != 5 || org == null) throw new Server.Refused(404, "没有该海报");
        String invite = user.getString("RealName") + "邀请您成为" + org.getString("CompanyName") + "的专家";
        String svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"600\" height=\"900\"><rect width=\"600\" height=\"900\" "
                + "fill=\"#c0392b\"/><text x=\"300\" y=\"450\" fill=\"#fff\" font-size=\"28\" text-anchor=\"middle\">" + invite
                + "</text></svg>";
        return page("邀请师资", "<p>" + invite + "</p>\n<img id=\"poster\" alt=\"海报\" src=\"data:image/svg+xml;base64,"
                + Base64.getEncoder().encodeToString(svg.getBytes(StandardCharsets.UTF_8)) + "\">\n");
    }

    static Object help(Req r, String name) {
        r.need();
        List<JSONObject> topics = r.store.where("helppage", h -> name.equals(h.getString("Page")));
        topics.sort(Comparator.comparingInt(h -> h.getIntValue("No")));
        StringBuilder body = new StringBuilder();
        for (JSONObject h : topics)
            body.append(String.format("<h2 id=\"content%02d\">%s</h2>\n<p>%s</p>\n", h.getIntValue("No"),
                    h.getString("Title"), h.getString("Body")));
        return page(name.equals("TeacherHelp") ? "专家帮助" : "推介员帮助", body.toString());
    }

    private static Server.Reply page(String title, String body) {
        Server.Reply reply = new Server.Reply();
        reply.type = "text/html; charset=utf-8";
        reply.body = ("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n<body>\n"
                + body + "</body></html>\n").getBytes(StandardCharsets.UTF_8);
        return reply;
    }
}
