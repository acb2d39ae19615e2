/*
 * Stand-in for the platform's HTTP server: exams and practice (api/electricity's exam and myexam
 * routes, and the plan question papers). Table "examquestion" holds the questions, of a course
 * section (CatalogId) or of a question bank (BankId); QuestionType 1 single, 2 multiple, 3
 * true/false, Solution the letters of the right options. "exam" holds the organisation's exams
 * over a bank (IsTest ones are practice banks), each drawing DrawCount questions at random for
 * the users in UserIds; "examuser" is a user's paper of an exam (QuestionIds drawn, Answers handed
 * in, AnswerState 1 once handed in, the scores). "questionlog" keeps each plan paper handed in.
 * A paper scores 100, shared evenly by its questions, or for a plan's own exam whose plan weights
 * its question types (Set*QuestionWeight), by those weights. An exam's roll-call matches the photo
 * taken against the face the user verified with the face service (FaceRoutes' "faceperson").
 */
package platform;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

class ExamRoutes {
    static void register(Server s) {
        s.route("/api/electricity/myexam/plan/list", r -> myExams(r, 0));
        s.route("/api/electricity/myexam/course/list", r -> myExams(r, 1));
        s.route("/api/electricity/myexam/catalog/list", r -> myExams(r, 2));
        s.route("/api/electricity/plan/{planId}/course/{courseId}/question/examinationpaper", ExamRoutes::planPaper);
        s.route("/api/electricity/plan/{planId}/question/handexaminationpaper", ExamRoutes::handPlanPaper);
        s.route("/api/electricity/exam/user/examlist", ExamRoutes::exams);
        s.route("/api/electricity/exam/{examId}/info", ExamRoutes::info);
        s.route("/api/electricity/exam/{examId}/bank/{bankId}/paper/{paperId}/random", ExamRoutes::randomPaper);
        s.route("/api/electricity/exam/{examId}/question/handpaper", ExamRoutes::handPaper);
        s.route("/api/electricity/exam/question/getanswerpage", ExamRoutes::answerPage);
        s.route("/api/electricity/exam/{examId}/gainlist", ExamRoutes::gains);
        s.route("/api/electricity/exam/{examId}/user/auth", ExamRoutes::rollCall);
    }

    static List<JSONObject> questions(Store store, int courseId, int catalogId) {
        return store.where("examquestion", q -> q.getIntValue("BankId") == 0 && q.getIntValue("CourseId") == courseId
                && (catalogId == 0 || q.getIntValue("CatalogId") == catalogId));
    }

    /** The questions of a plan paper: the whole plan (type 3), a course (2) or a section (1). */
    static List<JSONObject> planQuestions(Store store, JSONObject plan, int type, int courseId, int catalogId) {
        List<JSONObject> found = new ArrayList<>();
        for (Object course : plan.getJSONArray("CourseIds"))
            if (type == 3 || (Integer) course == courseId) found.addAll(questions(store, (Integer) course, type == 1 ? catalogId : 0));
        return found;
    }

    /** The plan papers the user handed in for a plan, course or section (0 = whole). */
    static List<JSONObject> logs(Store store, int userId, int planId, int type, int courseId, int catalogId) {
        return store.where("questionlog", l -> l.getIntValue("UserId") == userId && l.getIntValue("PlanId") == planId
                && l.getIntValue("Type") == type && l.getIntValue("CourseId") == courseId && l.getIntValue("CatalogId") == catalogId);
    }

    /** A row of the exam lists for a plan, course or section: QCount papers handed in, the last one's score. */
    static JSONObject row(Store store, int userId, JSONObject plan, int type, int courseId, int catalogId) {
        JSONObject row = new JSONObject(true);
        List<JSONObject> done = logs(store, userId, plan.getIntValue("PlanId"), type, courseId, catalogId);
        row.put("PlanId", plan.get("PlanId"));
        row.put("CourseId", courseId);
        row.put("CatalogId", catalogId);
        row.put("UserId", userId);
        row.put("RootId", plan.get("RootId"));
        row.put("QCount", done.size());
        row.put("AnswerScore", done.isEmpty() ? 0 : done.get(done.size() - 1).getDoubleValue("AnswerScore"));
        return row;
    }

    /** {code, count, data[MyExamEntity]}: the user's plans that have questions; by plan (level 0),
     *  with their courses (1), or with their courses' sections (2). */
    static Object myExams(Req r, int level) {
        JSONObject s = r.need();
        int me = s.getIntValue("UserId");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject plan : PlanRoutes.myPlans(r.store, s)) {
            if (planQuestions(r.store, plan, 3, 0, 0).isEmpty()) continue;
            JSONObject row = row(r.store, me, plan, 3, 0, 0);
            row.put("Title", plan.get("Title"));
            row.put("BeginTime", plan.get("BeginTime"));
            row.put("EndTime", plan.get("EndTime"));
            row.put("DepartId", plan.get("DepartId"));
            row.put("DepartName", r.store.first("class", "DepartId", plan.get("DepartId")).get("DepartName"));
            row.put("PlanSource", plan.getIntValue("PlanType") == PlanRoutes.SKILL_UP ? 2 : 1);
            row.put("PlanMode", false);
            JSONArray courses = new JSONArray();
            for (Object id : plan.getJSONArray("CourseIds")) {
                if (questions(r.store, (Integer) id, 0).isEmpty()) continue;
                JSONObject course = row(r.store, me, plan, 2, (Integer) id, 0);
                course.put("CourseName", r.store.first("course", "CourseId", id).get("CourseName"));
                JSONArray sections = new JSONArray();
                for (JSONObject c : r.store.where("catalog", c -> c.get("CourseId").equals(id))) {
                    if (questions(r.store, (Integer) id, c.getIntValue("CatalogId")).isEmpty()) continue;
                    JSONObject section = row(r.store, me, plan, 1, (Integer) id, c.getIntValue("CatalogId"));
                    section.put("CatalogTitle", c.get("Title"));
                    sections.add(section);
                }
                course.put("CatalogList", sections);
                courses.add(course);
            }
            if (level > 0) row.put("CourseList", courses);
            rows.add(row);
        }
        JSONObject answer = Server.c(1, "");
        answer.put("count", rows.size());
        answer.put("data", Server.page(rows, r.num("page", 1), r.num("size", 10)));
        return answer;
    }

    /** What a question of a type is worth in a paper: 100 shared evenly by its questions; in a plan's
     *  own exam (plan; null for other papers) whose plan weights its question types, the type's
     *  weight (Set*QuestionWeight) × 100 shared by the paper's questions of that type. */
    static double each(List<JSONObject> paper, int type, JSONObject plan) {
        String[] names = {"Single", "Multiple", "Judge"};
        if (plan == null || Arrays.stream(names).allMatch(n -> plan.getDoubleValue("Set" + n + "QuestionWeight") == 0))
            return paper.isEmpty() ? 0 : 100.0 / paper.size();
        long set = paper.stream().filter(q -> q.getIntValue("QuestionType") == type).count();
        return set == 0 ? 0 : plan.getDoubleValue("Set" + names[type - 1] + "QuestionWeight") * 100 / set;
    }

    /** The scores of a paper (ElectricityPlanQuestionResultModel), each question worth each(). */
    static JSONObject scores(List<JSONObject> paper, int minutes, JSONObject plan) {
        JSONObject info = new JSONObject(true);
        info.put("AnswerLimitTime", minutes);
        info.put("AnswerStartTime", Store.now());
        String[] names = {"Single", "Multiple", "Judge"};
        for (int type = 1; type <= 3; type++) {
            int t = type;
            double each = each(paper, t, plan);
            info.put(names[type - 1] + "EachQuestionScore", each);
            info.put(names[type - 1] + "FullScore", each * paper.stream().filter(q -> q.getIntValue("QuestionType") == t).count());
        }
        return info;
    }

    /** Questions as the client's ElectricityPlanQuestionBankEntity reads them. */
    static JSONArray shown(List<JSONObject> paper, int planId) {
        JSONArray list = new JSONArray();
        for (JSONObject q : paper) {
            JSONObject v = q.clone();
            v.put("QuestionBankId", q.get("QuestionId"));
            v.put("PlanId", planId);
            list.add(v);
        }
        return list;
    }

    /** The questions of a paper shown with the answers ([{QuestionId, AnswerSolution}]) a user gave. */
    static JSONArray answered(List<JSONObject> paper, int planId, JSONArray answers, Object userId) {
        JSONArray list = shown(paper, planId);
        for (Object o : list) {
            JSONObject q = (JSONObject) o;
            String given = "";
            for (Object a : answers)
                if (((JSONObject) a).getIntValue("QuestionId") == q.getIntValue("QuestionId")) given = ((JSONObject) a).getString("AnswerSolution");
            q.put("UserId", userId);
            q.put("AnswerSolution", given);
            q.put("IsCorrect", q.getString("Solution").equals(given));
        }
        return list;
    }

    /** {code, data5: the scores, data: the questions} of a plan, course or section paper. */
    static Object planPaper(Req r) {
        r.need();
        JSONObject plan = paperPlan(r, r.num("courseId", 0));
        if (plan == null) return Server.c(-1, "计划不存在");
        List<JSONObject> paper = planQuestions(r.store, plan, r.num("makeQuestionType", 1), r.num("courseId", 0), r.num("catalogId", 0));
        JSONObject answer = Server.c(1, "");
        answer.put("data5", scores(paper, 0, r.num("makeQuestionType", 1) == 3 ? plan : null));
        answer.put("data", shown(paper, plan.getIntValue("PlanId")));
        return answer;
    }

    /** Marks the answers ([{QuestionId, AnswerSolution}]) against the paper into a row:
     *  AnswerScore and, by question type, the scores and the numbers of right answers. */
    static JSONObject mark(Store store, List<JSONObject> paper, JSONArray answers, JSONObject into, JSONObject plan) {
        String[] names = {"Radio", "Check", "Judge"};
        for (String n : names) {
            into.put(n + "AnswerScore", 0.0);
            into.put(n + "AnswerNumber", 0);
        }
        double total = 0;
        for (Object o : answers) {
            JSONObject a = (JSONObject) o;
            JSONObject q = store.first("examquestion", "QuestionId", a.getIntValue("QuestionId"));
            if (q == null || !paper.contains(q) || !q.getString("Solution").equals(a.getString("AnswerSolution"))) continue;
            String n = names[q.getIntValue("QuestionType") - 1];
            double each = each(paper, q.getIntValue("QuestionType"), plan);
            into.put(n + "AnswerScore", PlanStatisticsRoutes.round((into.getIntValue(n + "AnswerNumber") + 1) * each));
            into.put(n + "AnswerNumber", into.getIntValue(n + "AnswerNumber") + 1);
            total += each;
        }
        into.put("AnswerScore", Math.round(total * 100) / 100.0);
        into.put("Answers", answers);
        return into;
    }

    /** The plan a plan paper names; plan 0 (a lesson quiz of a course taken outside any plan, as
     *  the lesson player asks it) stands for the course alone. */
    static JSONObject paperPlan(Req r, int courseId) {
        if (r.num("planId", 0) != 0) return r.store.first("plan", "PlanId", r.num("planId", 0));
        JSONObject course = new JSONObject(true);
        course.put("PlanId", 0);
        course.put("CourseIds", new JSONArray(java.util.Collections.singletonList(courseId)));
        return course;
    }

    /** Hands in a plan paper (PlanHandExaminationPaperModel): {code, data: the score}, kept in questionlog. */
    static Object handPlanPaper(Req r) {
        JSONObject s = r.need();
        JSONObject plan = paperPlan(r, r.num("CourseId", 0));
        if (plan == null) return Server.c(-1, "计划不存在");
        int type = r.num("Type", 1), courseId = r.num("CourseId", 0), catalogId = r.num("CatalogId", 0);
        JSONObject log = new JSONObject(true);
        log.put("UserId", s.get("UserId"));
        log.put("PlanId", plan.get("PlanId"));
        log.put("Type", type);
        log.put("CourseId", courseId);
        log.put("CatalogId", catalogId);
        log.put("Time", Store.now());
        log.put("Answers", JSON.parseArray(r.str("AnswerQuestionList")));
        mark(r.store, planQuestions(r.store, plan, type, courseId, catalogId), JSON.parseArray(r.str("AnswerQuestionList")), log, type == 3 ? plan : null);
        r.store.insert("questionlog", null, log);
        JSONObject answer = Server.c(1, "");
        answer.put("data", log.get("AnswerScore"));
        return answer;
    }

    static String state(JSONObject exam) {
        String now = Store.now();
        if (!exam.getBooleanValue("Published")) return "创建中";
        if (now.compareTo(exam.getString("BeginTime")) < 0) return "未开始";
        return now.compareTo(exam.getString("EndTime")) > 0 ? "已结束" : "进行中";
    }

    static JSONObject exam(Req r, JSONObject s) {
        JSONObject exam = r.store.first("exam", "ExamId", r.num("examId", 0));
        if (exam == null || exam.getIntValue("RootId") != s.getIntValue("RootId")) throw new Server.Refused(404, "考试不存在");
        return exam;
    }

    static JSONObject paperOf(Store store, int examId, int userId) {
        List<JSONObject> found = store.where("examuser", u -> u.getIntValue("ExamId") == examId && u.getIntValue("UserId") == userId);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The user's paper of the exam, made (not yet handed in) when there is none. */
    static JSONObject paperFor(Store store, JSONObject exam, int userId) {
        JSONObject mine = paperOf(store, exam.getIntValue("ExamId"), userId);
        if (mine != null) return mine;
        mine = new JSONObject(true);
        mine.put("ExamId", exam.get("ExamId"));
        mine.put("UserId", userId);
        mine.put("RootId", exam.get("RootId"));
        mine.put("AnswerState", 0);
        mine.put("AnswerScore", 0);
        mine.put("CreateTime", Store.now());
        return store.insert("examuser", "ExamUserId", mine);
    }

    /** {code, count, data[MyExamEntity]}: the organisation's exams (practice banks with
     *  istest=true) that the user sits, all of them for administrators; state 1 running, 2 not
     *  started, 3 ended, 4 being made, else any. */
    static Object exams(Req r) {
        JSONObject s = r.need();
        int me = s.getIntValue("UserId");
        boolean admin = WeiXinRoutes.has(AccountRoutes.membership(r.store, me, s.getIntValue("RootId"), false), "isAdmin");
        String wanted = new String[]{"", "进行中", "未开始", "已结束", "创建中"}[Math.max(0, Math.min(4, r.num("state", 0)))];
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject e : r.store.where("exam", e -> e.getIntValue("RootId") == s.getIntValue("RootId")
                && e.getBooleanValue("IsTest") == Boolean.parseBoolean(r.str("istest"))
                && (admin || e.getJSONArray("UserIds").contains(me)))) {
            if (!wanted.isEmpty() && !wanted.equals(state(e))) continue;
            JSONObject row = new JSONObject(true);
            for (String key : new String[]{"Title", "BeginTime", "EndTime", "IsSetAuth", "RootId"}) row.put(key, e.get(key));
            row.put("examid", e.get("ExamId"));
            row.put("bankid", e.get("BankId"));
            row.put("paperid", e.get("PaperId"));
            row.put("UserId", me);
            row.put("UserNums", e.getJSONArray("UserIds").size());
            row.put("ExamState", state(e));
            JSONObject paper = paperOf(r.store, e.getIntValue("ExamId"), me);
            row.put("QCount", paper != null && paper.getIntValue("AnswerState") == 1 ? 1 : 0);
            row.put("AnswerScore", paper == null ? 0 : paper.getDoubleValue("AnswerScore"));
            rows.add(row);
        }
        JSONObject answer = Server.c(1, "");
        answer.put("count", rows.size());
        answer.put("data", Server.page(rows, r.num("page", 1), r.num("size", 10)));
        return answer;
    }

    /** {code, data: the exam (ElectricityExamInfoModel), data2: its users, data4: the user's paper}. */
    static Object info(Req r) {
        JSONObject s = r.need();
        JSONObject e = exam(r, s);
        JSONObject data = e.clone();
        String state = state(e);
        data.put("ExamState", state);
        data.put("ExamStatus", state.equals("未开始") ? 0 : state.equals("进行中") ? 1 : 2);
        data.put("CurTime", Store.now());
        data.put("UserNums", e.getJSONArray("UserIds").size());
        JSONArray users = new JSONArray();
        for (Object id : e.getJSONArray("UserIds")) {
            JSONObject u = new JSONObject(true);
            u.put("UserId", id);
            u.put("ExamId", e.get("ExamId"));
            users.add(u);
        }
        JSONObject answer = Server.c(1, "");
        answer.put("data", data);
        answer.put("data2", users);
        answer.put("data4", paperOf(r.store, e.getIntValue("ExamId"), s.getIntValue("UserId")));
        return answer;
    }

    /** {code, data5: the scores, data: the questions}: DrawCount questions drawn at random from
     *  the exam's bank for the user, kept as the user's paper until it is handed in. */
    static Object randomPaper(Req r) {
        JSONObject s = r.need();
        JSONObject e = exam(r, s);
        List<JSONObject> bank = r.store.where("examquestion", q -> q.getIntValue("BankId") == e.getIntValue("BankId"));
        Collections.shuffle(bank, Store.RANDOM);
        List<JSONObject> paper = bank.subList(0, Math.min(e.getIntValue("DrawCount"), bank.size()));
        JSONObject mine = paperFor(r.store, e, s.getIntValue("UserId"));
        JSONObject info = scores(paper, e.getIntValue("Duration"), null);
        mine.put("QuestionIds", paper.stream().map(q -> q.get("QuestionId")).collect(Collectors.toList()));
        mine.put("AnswerStartTime", info.get("AnswerStartTime"));
        JSONObject answer = Server.c(1, "");
        answer.put("data5", info);
        answer.put("data", shown(paper, 0));
        return answer;
    }

    static List<JSONObject> drawn(Store store, JSONObject paper) {
        return paper.getJSONArray("QuestionIds").stream().map(id -> store.first("examquestion", "QuestionId", id)).collect(Collectors.toList());
    }

    /** Hands in the user's drawn paper: {code, data: the score}. */
    static Object handPaper(Req r) {
        JSONObject s = r.need();
        JSONObject e = exam(r, s);
        return close(r, paperOf(r.store, e.getIntValue("ExamId"), s.getIntValue("UserId")));
    }

    /** Marks the user's drawn paper with the answers handed in and closes it: {code, data: the score}. */
    static Object close(Req r, JSONObject mine) {
        if (mine == null || mine.getJSONArray("QuestionIds") == null) return Server.c(-1, "请先抽取试卷");
        mark(r.store, drawn(r.store, mine), JSON.parseArray(r.str("AnswerQuestionList")), mine, null);
        mine.put("AnswerState", 1);
        mine.put("UpdateTime", Store.now());
        JSONObject answer = Server.c(1, "");
        answer.put("data", mine.get("AnswerScore"));
        return answer;
    }

    /** {data2: the scores with AnswerScore, data: the questions with the user's answers
     *  (ElectricityPlanQuestionAnswerEntity)} of a user's handed-in paper (userId 0: the session's). */
    static Object answerPage(Req r) {
        JSONObject s = r.need();
        JSONObject e = exam(r, s);
        int userId = r.num("userId", 0) > 0 ? r.num("userId", 0) : s.getIntValue("UserId");
        JSONObject mine = paperOf(r.store, e.getIntValue("ExamId"), userId);
        if (mine == null || mine.getIntValue("AnswerState") != 1) return Server.c(-1, "尚未交卷");
        List<JSONObject> paper = drawn(r.store, mine);
        JSONObject info = scores(paper, e.getIntValue("Duration"), null);
        info.put("AnswerScore", mine.get("AnswerScore"));
        JSONArray list = answered(paper, 0, mine.getJSONArray("Answers"), userId);
        JSONObject answer = Server.c(1, "");
        answer.put("data2", info);
        answer.put("data", list);
        return answer;
    }

    /** {code, count, data[ElectricityExamUserEntity], data2[ElectricityBaseUserInfoModel]}: each
     *  user of the exam whose name holds the keyword, with the paper handed in (AnswerState 0 when none). */
    static Object gains(Req r) {
        JSONObject e = exam(r, r.need());
        List<JSONObject> rows = new ArrayList<>();
        JSONArray people = new JSONArray();
        for (Object id : e.getJSONArray("UserIds")) {
            JSONObject person = ElectricityRoutes.person(r.store, id);
            if (!person.getString("RealName").contains(r.str("keyword"))) continue;
            JSONObject paper = paperOf(r.store, e.getIntValue("ExamId"), (Integer) id);
            JSONObject row = paper == null ? new JSONObject(true) : paper.clone();
            row.put("UserId", id);
            row.put("ExamId", e.get("ExamId"));
            if (paper == null || paper.getIntValue("AnswerState") != 1) row.put("AnswerState", 0);
            rows.add(row);
            people.add(person);
        }
        JSONObject answer = Server.c(1, "");
        answer.put("count", rows.size());
        answer.put("data", Server.page(rows, r.num("page", 1), r.num("size", 10)));
        answer.put("data2", people);
        return answer;
    }

    /** {code, msg}: the roll-call before a face-checked exam: the photo (authImgUrl, a data URL)
     *  is the user's verified face; kept with its time on the user's paper. */
    static Object rollCall(Req r) {
        JSONObject s = r.need();
        JSONObject e = exam(r, s);
        JSONObject person = r.store.first("faceperson", "UserId", s.get("UserId"));
        if (person == null || person.getIntValue("Status") != FaceRoutes.VERIFIED) return Server.c(-1, "请先进行实名认证");
        JSONObject face = r.store.first("faceimage", "ImageId", person.get("FaceImage"));
        byte[] photo = FaceRoutes.photo(r.str("authImgUrl"));
        if (!Arrays.equals(photo, Base64.getDecoder().decode(face.getString("Content"))))
            return Server.c(-1, "人脸比对不通过，请重新点名");
        JSONObject mine = paperFor(r.store, e, s.getIntValue("UserId"));
        JSONObject image = new JSONObject(true);
        image.put("UserId", s.get("UserId"));
        image.put("Content", Base64.getEncoder().encodeToString(photo));
        mine.put("authimgurl", "/face/image/" + r.store.insert("faceimage", "ImageId", image).get("ImageId"));
        mine.put("AuthTime", Store.now());
        return Server.c(1, "点名成功");
    }
}
