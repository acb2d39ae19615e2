/*
 * Stand-in for the platform's HTTP server: one paid training course (the api/ke controller's
 * course, buy and learn routes, the Ke controller's courseware, and the api/sales routes of a
 * course's agents and a teacher's assistants; the web pages of a course's poster and of applying
 * as its agent). Tables: "courseinfo" the texts of a course's detail; "coursebuy" who holds a
 * course (DataType 2 live, 4 on demand); "signup" a paid course asked for without the money
 * (paid from the wallet of WalletRoutes); "enshrine" (of ArticleRoutes) what a user collected,
 * Model 38 courses; "coursescore" ratings; "courseware" a course's files (ids of table
 * "attachment"); "salespolicy" a course's agent percentages; "assistant" a teacher's assistants
 * (State 1 appointed). A lesson with a BookId is a file of an e-book course (CourseType 5), with
 * its BookExt and BookSize (bytes). A user's lessons are in "learn" (of PlanRoutes): Duration the seconds
 * reached, Finished once learnt. The course lists of KeRoutes ask holds (isBuy) and learns
 * (isMyLearn).
 */
package platform;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

class CourseRoutes {
    static void register(Server s) {
        s.route("/api/ke/course/{course}/info/{catalog}", CourseRoutes::info);
        s.route("/api/ke/library/course/{libraryCourseId}/info/{catalog}", CourseRoutes::libraryInfo);
        s.route("/api/ke/buy/{course}", CourseRoutes::buy);
        s.route("/api/ke/course/{course}/del", CourseRoutes::delete);
        s.route("/api/ke/{course}/correlationlist", CourseRoutes::related);
        s.route("/api/ke/student/{course}/list", CourseRoutes::students);
        s.route("/api/ke/inviteuser/{course}/list", CourseRoutes::agents);
        s.route("/api/ke/sales/{course}/list", CourseRoutes::policy);
        s.route("/api/sales/assistant/teacherlist", CourseRoutes::assistants);
        s.route("/api/ke/SetCourseScoreJson", CourseRoutes::score);
        s.route("/Ke/GetCoursetCoursewareJson", CourseRoutes::courseware);
        s.route("/api/ke/learn/{course}/{catalog}/start", r -> learnt(r, "start"));
        s.route("/api/ke/learn/{course}/{catalog}/stop", r -> learnt(r, "stop"));
        s.route("/api/ke/learn/{course}/{catalog}/finished", r -> learnt(r, "finished"));
        s.route("/api/ke/learn/{course}/{catalog}", r -> learnt(r, "duration"));
        s.route("/Sales/ApplySalesInviteManager", CourseRoutes::applyPage);
    }

    static boolean holds(Store store, int userId, Object courseId) {
        return !store.where("coursebuy", b -> b.getIntValue("UserId") == userId && b.getString("CourseId").equals(String.valueOf(courseId))).isEmpty();
    }

    /** Whether the user studies the course: holds it or has learnt a lesson of it. */
    static boolean learns(Store store, int userId, int courseId) {
        return holds(store, userId, courseId) || !store.where("learn", l -> l.getIntValue("UserId") == userId && l.getIntValue("CourseId") == courseId).isEmpty();
    }

    /** A course as CouresListModel reads it, with its teacher. */
    static JSONObject row(Store store, JSONObject course) {
        JSONObject c = course.clone();
        JSONObject teacher = store.first("user", "UserId", c.get("TeacherUserId"));
        c.put("TeacherRealName", teacher.get("RealName"));
        c.put("TeacherAvatar", teacher.get("Avatar"));
        c.put("TeacherSex", teacher.get("Sex"));
        c.put("IsLiveing", KeRoutes.liveNow(c, Store.now()));
        return c;
    }

    static JSONObject course(Req r) {
        JSONObject c = r.store.first("course", "CourseId", r.str("course"));
        if (c == null) throw new Server.Refused(404, "课程不存在");
        return c;
    }

    /** The user's record of a lesson, made when first asked for. */
    static JSONObject learn(Store store, int userId, int planId, JSONObject chapter) {
        List<JSONObject> found = store.where("learn", l -> l.getIntValue("UserId") == userId
                && l.getIntValue("CatalogId") == chapter.getIntValue("CatalogId") && l.getIntValue("PlanId") == planId);
        if (!found.isEmpty()) return found.get(0);
        JSONObject l = new JSONObject(true);
        l.put("UserId", userId);
        l.put("PlanId", planId);
        l.put("CourseId", chapter.get("CourseId"));
        l.put("CatalogId", chapter.get("CatalogId"));
        l.put("Finished", false);
        l.put("Duration", 0);
        l.put("Time", Store.now());
        return store.insert("learn", null, l);
    }

    /** A lesson as LiveCatalogEntity reads it, with the user's progress. */
    static JSONObject chapter(Req r, JSONObject course, JSONObject k, int userId) {
        JSONObject c = new JSONObject(true);
        int type = k.getIntValue("Type");
        List<JSONObject> mine = r.store.where("learn", l -> l.getIntValue("UserId") == userId && l.getIntValue("CatalogId") == k.getIntValue("CatalogId"));
        c.put("CatalogId", k.get("CatalogId"));
        c.put("CatalogTitle", k.get("Title"));
        c.put("Type", type);
        c.put("RootId", course.get("RootId"));
        c.put("DataId", course.get("CourseId"));
        c.put("DataType", KeRoutes.live(course) ? 2 : 4);
        c.put("Duration", k.getIntValue("Minutes") * 60);
        c.put("VideoUrl", KeRoutes.live(course) ? "" : r.base() + "/video/" + k.get("CatalogId") + (type == 4 ? ".mp3" : ".mp4"));
        c.put("ImgUrl", course.getString("ImgUrl"));
        c.put("StartTime", course.get("StartTime"));
        c.put("EndTime", course.get("EndTime"));
        c.put("QuestionCount", k.getIntValue("QuestionCount"));
        c.put("SetQuestionNumber", k.getIntValue("QuestionCount"));
        c.put("Finished", mine.stream().anyMatch(l -> l.getBooleanValue("Finished")));
        c.put("LearnDuration", mine.stream().mapToInt(l -> l.getIntValue("Duration")).max().orElse(0));
        c.put("LearnTime", mine.stream().map(l -> l.getString("Time")).max(Comparator.naturalOrder()).orElse(null));
        if (k.containsKey("BookId")) { // an e-book's file (文库目录)
            for (String key : new String[]{"BookId", "BookExt", "BookSize"}) c.put(key, k.get(key));
            c.put("BookSizeStr", size(k.getLongValue("BookSize")));
        }
        return c;
    }

    static String size(long bytes) {
        return bytes < 1024 ? bytes + "B" : bytes < 1 << 20 ? String.format("%.1fKB", bytes / 1024.0) : String.format("%.1fMB", bytes / 1048576.0);
    }

    /** {code, data: CouresInfoModel with CatalogInfo (the lesson asked for, else the last one
     *  learnt, else the first), data2: the detail's attachments, data3: the teacher's profile
     *  (KeTeacherModel), data4: the teacher (UserBaseEntity), data6: the lessons}. */
    static Object info(Req r) {
        JSONObject s = r.need();
        int me = s.getIntValue("UserId");
        JSONObject course = course(r);
        if (Boolean.parseBoolean(r.str("isTakeLookNum"))) course.put("LookNum", course.getIntValue("LookNum") + 1);
        int teacherId = course.getIntValue("TeacherUserId");
        JSONObject texts = r.store.first("courseinfo", "CourseId", course.get("CourseId"));
        JSONObject teacher = SalesRoutes.teacher(r.store, teacherId, course.getIntValue("RootId"));
        JSONArray lessons = new JSONArray();
        for (JSONObject k : r.store.where("catalog", k -> k.getIntValue("CourseId") == course.getIntValue("CourseId")))
            lessons.add(chapter(r, course, k, me));
        JSONObject last = r.store.where("learn", l -> l.getIntValue("UserId") == me && l.getIntValue("CourseId") == course.getIntValue("CourseId"))
                .stream().max(Comparator.comparing(l -> l.getString("Time"))).orElse(null);
        int wanted = r.num("catalog", 0) > 0 ? r.num("catalog", 0) : last != null ? last.getIntValue("CatalogId") : 0;
        JSONObject current = lessons.isEmpty() ? new JSONObject() : lessons.getJSONObject(0);
        for (Object o : lessons) if (((JSONObject) o).getIntValue("CatalogId") == wanted) current = (JSONObject) o;

        JSONObject data = row(r.store, course);
        data.put("coursename", course.get("CourseName"));
        data.put("MainTypeName", typeName(r.store, course.get("MainTypeId")));
        data.put("AuxiliaryTypeName", typeName(r.store, course.get("AuxiliaryTypeId")));
        if (texts != null) data.putAll(texts);
        data.put("TeacherContents", teacher == null ? "" : teacher.get("Introduction"));
        data.put("isbuy", holds(r.store, me, course.get("CourseId")));
        data.put("IsTeacher", teacherId == me);
        data.put("IsAistant", r.store.where("assistant", a -> a.getIntValue("TeacherUserId") == teacherId
                && a.getIntValue("AssistantUserId") == me && a.getIntValue("State") == 1).size() > 0);
        data.put("Isinvite", r.store.where("invite", i -> i.getIntValue("UserId") == me && i.getIntValue("CourseId") == course.getIntValue("CourseId")).size() > 0);
        data.put("IsEnshrine", enshrined(r.store, me, course.getString("CourseId")) != null);
        data.put("IsSignFor", r.store.where("signup", u -> u.getIntValue("UserId") == me && u.getIntValue("CourseId") == course.getIntValue("CourseId")).size());
        data.put("LastLearnCatalogId", current.get("CatalogId"));
        data.put("IsAllCatalogLearnFinished", lessons.stream().allMatch(o -> ((JSONObject) o).getBooleanValue("Finished")));
        data.put("GoToAnswer", lessons.stream().anyMatch(o -> ((JSONObject) o).getIntValue("QuestionCount") > 0));
        data.put("GotoAssess", AssessmentRoutes.pending(r.store, me, current.get("CatalogId")));
        PlanAuthRoutes.lesson(r, current);
        data.put("CatalogInfo", current);
        JSONObject plan = r.store.first("plan", "PlanId", r.num("planId", 0));
        if (plan != null && plan.getJSONArray("CourseIds").contains(course.getIntValue("CourseId")))
            data.put("PlanLearnInfo", PlanStatisticsRoutes.course(r.store, plan, me, course.get("CourseId")));
        JSONObject profile = new JSONObject(true);
        if (teacher != null) profile.putAll(teacher);
        profile.put("UserId", teacherId);
        JSONObject answer = Server.c(1, "");
        answer.put("data", data);
        answer.put("data2", new JSONArray());
        answer.put("data3", profile);
        answer.put("data4", ElectricityRoutes.person(r.store, teacherId));
        answer.put("data6", lessons);
        return answer;
    }

    /** The detail of the course a library course (of KeLibraryRoutes) puts on the market, the
     *  market's price as CoursePrice, with its LibraryCourseId and IsUnderCarriage. */
    static Object libraryInfo(Req r) {
        JSONObject library = r.store.first("librarycourse", "LibraryCourseId", r.str("libraryCourseId"));
        if (library == null) throw new Server.Refused(404, "课程不存在");
        r.vars.put("course", library.getString("CourseId"));
        JSONObject answer = (JSONObject) info(r);
        JSONObject data = answer.getJSONObject("data");
        data.put("CoursePrice", data.get("Price"));
        for (String key : new String[]{"LibraryCourseId", "IsUnderCarriage"}) data.put(key, library.get(key));
        return answer;
    }

    static String typeName(Store store, Object typeId) {
        JSONObject t = store.first("coursetype", "TypeId", typeId);
        return t == null ? "" : t.getString("TypeName");
    }

    /** {code, msg}: a free course is the user's at once; a paid one is paid from the wallet
     *  buytype names (2 the special wallet, else the user's own), or, short of money, the user is
     *  signed up for it and -2 says the balance is too low. */
    static Object buy(Req r) {
        int me = r.need().getIntValue("UserId");
        JSONObject course = course(r);
        if (holds(r.store, me, course.get("CourseId"))) return Server.c(-1, "您已拥有该课程");
        int price = course.getIntValue("Price");
        if (price > 0 && !WalletRoutes.pay(r.store, me, r.num("buytype", 1) == 2 ? "SpecialBalance" : "Balance", price)) {
            if (r.store.where("signup", u -> u.getIntValue("UserId") == me && u.getIntValue("CourseId") == course.getIntValue("CourseId")).isEmpty()) {
                JSONObject u = new JSONObject(true);
                u.put("UserId", me);
                u.put("CourseId", course.get("CourseId"));
                u.put("CreateTime", Store.now());
                r.store.insert("signup", null, u);
            }
            return Server.c(-2, "余额不足");
        }
        JSONObject b = new JSONObject(true);
        b.put("UserId", me);
        b.put("CourseId", course.get("CourseId"));
        b.put("DataType", KeRoutes.live(course) ? 2 : 4);
        b.put("CreateTime", Store.now());
        r.store.insert("coursebuy", null, b);
        course.put("BuyUserCount", course.getIntValue("BuyUserCount") + 1);
        return Server.c(1, price > 0 ? "购买成功" : "报名成功");
    }

    /** {code, msg}: the teacher's own course taken off (IsDel), out of the lists. */
    static Object delete(Req r) {
        int me = r.need().getIntValue("UserId");
        JSONObject course = course(r);
        if (course.getIntValue("TeacherUserId") != me) return Server.c(-1, "只能删除自己的课程");
        course.put("IsDel", true);
        return Server.c(1, "success");
    }

    /** {code, count, data[CouresListModel]}: the organisation's other courses of the same main
     *  category. */
    static Object related(Req r) {
        JSONObject s = r.need();
        JSONObject course = course(r);
        List<JSONObject> found = r.store.where("course", c -> c.getIntValue("RootId") == s.getIntValue("RootId")
                && c.getIntValue("CourseId") != course.getIntValue("CourseId") && !c.getBooleanValue("IsDel")
                && c.getIntValue("MainTypeId") == course.getIntValue("MainTypeId"));
        JSONArray data = new JSONArray();
        for (Object c : Server.page(found, r.num("page", 1), r.num("size", 10))) data.add(row(r.store, (JSONObject) c));
        JSONObject answer = Server.c(1, "");
        answer.put("count", found.size());
        answer.put("data", data);
        return answer;
    }

    /** {code, data: rows, data2: their users} for the rows of a course's people. */
    static Object people(Req r, List<JSONObject> rows) {
        JSONArray users = new JSONArray();
        for (JSONObject row : rows) users.add(ElectricityRoutes.person(r.store, row.get(row.containsKey("AssistantUserId") ? "AssistantUserId" : "UserId")));
        JSONObject answer = Server.c(1, "");
        answer.put("count", rows.size());
        answer.put("data", Server.page(rows, r.num("page", 1), r.num("size", 20)));
        answer.put("data2", users);
        return answer;
    }

    /** The course's students (SalesStudentModel). */
    static Object students(Req r) {
        r.need();
        JSONObject course = course(r);
        return people(r, r.store.where("coursebuy", b -> b.getIntValue("CourseId") == course.getIntValue("CourseId")));
    }

    /** The course's sales agents (SalesInviteUserModel). */
    static Object agents(Req r) {
        r.need();
        JSONObject course = course(r);
        return people(r, r.store.where("invite", i -> i.getIntValue("CourseId") == course.getIntValue("CourseId")));
    }

    /** {code, data: SalesTeacherPercent, data2: TeamsPercentsModel[]} of a course. */
    static Object policy(Req r) {
        r.need();
        JSONObject p = r.store.first("salespolicy", "CourseId", course(r).get("CourseId"));
        JSONObject answer = Server.c(1, "");
        answer.put("data", p == null ? new JSONObject() : p);
        answer.put("data2", new JSONArray());
        return answer;
    }

    /** The assistants (SalesAssistantModel) of teacher userId (or the session's) in a State (0
     *  any) and a list type (AssistantRoutes). */
    static Object assistants(Req r) {
        return people(r, AssistantRoutes.ofTeacher(r));
    }

    static JSONObject enshrined(Store store, int userId, String courseId) {
        List<JSONObject> found = store.where("enshrine", e -> e.getIntValue("UserId") == userId && e.getIntValue("Model") == 38
                && e.getString("ModuleId").equals(courseId));
        return found.isEmpty() ? null : found.get(0);
    }

    /** {Result, Message}: the user's score (1 to 5) of a course they hold; the course's average
     *  follows. */
    static Object score(Req r) {
        int me = r.need().getIntValue("UserId");
        JSONObject course = r.store.first("course", "CourseId", r.str("courseId"));
        int score = r.num("score", 0);
        if (course == null || score < 1 || score > 5) return Server.r(0, "请选择评分");
        List<JSONObject> mine = r.store.where("coursescore", c -> c.getIntValue("UserId") == me && c.getIntValue("CourseId") == course.getIntValue("CourseId"));
        JSONObject row = mine.isEmpty() ? r.store.insert("coursescore", null, new JSONObject(true)) : mine.get(0);
        row.put("UserId", me);
        row.put("CourseId", course.get("CourseId"));
        row.put("Score", score);
        course.put("AvgScore", r.store.where("coursescore", c -> c.getIntValue("CourseId") == course.getIntValue("CourseId"))
                .stream().mapToInt(c -> c.getIntValue("Score")).average().orElse(0));
        return Server.r(1, "打分成功");
    }

    /** {Result, Attachments[AttachmentEntityNew]}: a course's files. */
    static Object courseware(Req r) {
        r.need();
        String ids = r.store.where("courseware", w -> w.getString("CourseId").equals(r.str("courseId"))).stream()
                .map(w -> w.getString("AttachmentId")).collect(Collectors.joining(","));
        JSONObject answer = Server.r(1, "");
        answer.put("Attachments", AttachmentRoutes.models(r.store, ids));
        return answer;
    }

    /** A lesson's learning reported: start and stop stamp the time, duration keeps the seconds
     *  reached ({code, data{duration}}), finished marks it learnt. */
    static Object learnt(Req r, String what) {
        int me = r.need().getIntValue("UserId");
        JSONObject chapter = r.store.first("catalog", "CatalogId", r.str("catalog"));
        if (chapter == null) return Server.c(-1, "课时不存在");
        JSONObject l = learn(r.store, me, r.num("planId", 0), chapter);
        l.put("Time", Store.now());
        if (what.equals("start")) l.put("StartTime", l.get("Time"));
        if (what.equals("stop")) l.put("StopTime", l.get("Time"));
        if (what.equals("duration")) l.put("Duration", Math.max(l.getIntValue("Duration"), r.num("duration", 0)));
        if (what.equals("finished")) l.put("Finished", true);
        JSONObject answer = Server.c(1, "");
        JSONObject data = new JSONObject();
        data.put("duration", l.getIntValue("Duration"));
        answer.put("data", data);
        return answer;
    }

    static Server.Reply page(String title, String body) {
        Server.Reply reply = new Server.Reply();
        reply.type = "text/html; charset=utf-8";
        reply.body = ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>"
                + body + "</body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8);
        return reply;
    }

    /** The web page of a course's poster (dataId the course), to share directly (isdirectsale
     *  1) or through agents. */
    static Object posterPage(Req r) {
        r.need();
        JSONObject course = r.store.first("course", "CourseId", r.str("dataId"));
        JSONObject texts = course == null ? null : r.store.first("courseinfo", "CourseId", course.get("CourseId"));
        if (texts == null || texts.getString("PosterUrl").isEmpty()) throw new Server.Refused(404, "没有可看的海报");
        return page(course.getString("CourseName"), "<img src=\"" + texts.getString("PosterUrl") + "\"><p>"
                + (r.num("isdirectsale", 0) == 1 ? "直销海报" : "分销海报") + "</p>");
    }

    /** The web page where a user applies to be the sales agent of the course its share code
     *  names, with the course's percentages; its form posts to /Sales/ApplySalesInviteJson. */
    static Object applyPage(Req r) {
        r.need();
        JSONObject texts = r.store.first("courseinfo", "Share", r.str("share"));
        JSONObject course = texts == null ? null : r.store.first("course", "CourseId", texts.get("CourseId"));
        if (course == null) throw new Server.Refused(404, "课程不存在");
        JSONObject p = r.store.first("salespolicy", "CourseId", course.get("CourseId"));
        return page("申请代理推介：" + course.getString("CourseName"), (p == null ? "" : "<p>直销销售收入提成比例："
                + p.get("Percent1") + "%</p>") + "<form method=\"post\" action=\"/Sales/ApplySalesInviteJson\">"
                + "<input type=\"hidden\" name=\"share\" value=\"" + r.str("share") + "\"><button>提交申请</button></form>");
    }
}
