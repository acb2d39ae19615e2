/*
 * Stand-in for the platform's HTTP server: a training plan's question set and its statistics
 * (api/electricity's plan getquestion, result calc, gainlist, classhour statistics, courselist,
 * cataloglist and the auth, sign and regulatory logs). Computed from PlanRoutes' tables ("plan":
 * its courses, the plan exam's question counts and weights; "classuser": its students; "learn":
 * the chapters learnt, Finished, Duration in seconds), ExamRoutes' "examquestion" and
 * "questionlog" (Type 3 the plan exam, 2 a course's, 1 a section's, the last one counts), and the
 * logs: PlanAuthRoutes' "rollcall" (face roll-calls while learning), "plansign" (sign-in SignType
 * 1 and sign-out 2) and "planpatrol" (supervision roll-calls), each of a user, plan, course and
 * section, AuthStatus as the client reads it (1 failed, 2 passed, 3 refused, 4 missed). A section
 * counts 45 minutes a class hour; the sections with questions share a course exam's weight.
 */
package platform;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PlanStatisticsRoutes {
    static void register(Server s) {
        s.route("/api/electricity/plan/question/getquestion", PlanStatisticsRoutes::questions);
        s.route("/api/electricity/plan/result/{planId}/calc", PlanStatisticsRoutes::calc);
        s.route("/api/electricity/plan/{planId}/gainlist", PlanStatisticsRoutes::gains);
        s.route("/api/electricity/plan/{planId}/course/{courseId}/user/classhour/statistics", PlanStatisticsRoutes::courseLearners);
        s.route("/api/electricity/plan/{planId}/{userId}/courselist/page", PlanStatisticsRoutes::userCourses);
        s.route("/api/electricity/plan/{planId}/{userId}/{courseId}/cataloglist", PlanStatisticsRoutes::sections);
        s.route("/api/electricity/plan/{planId}/user/{userId}/auth/log", r -> log(r, "rollcall", false));
        s.route("/api/electricity/plan/{planId}/user/{userId}/course/{courseId}/auth/log", r -> log(r, "rollcall", true));
        s.route("/api/electricity/sign/plan/{planId}/user/{userId}/course/{courseId}/auth/log", r -> log(r, "plansign", true));
        s.route("/api/electricity/regulatory/plan/{planId}/user/{userId}/auth/log", r -> log(r, "planpatrol", false));
    }

    static JSONObject plan(Req r) {
        JSONObject plan = r.store.first("plan", "PlanId", r.num("planId", 0));
        if (plan == null || plan.getIntValue("RootId") != r.need().getIntValue("RootId")) throw new Server.Refused(404, "计划不存在");
        return plan;
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static List<JSONObject> sectionsOf(Store store, Object courseId) {
        return store.where("catalog", k -> k.get("CourseId").equals(courseId));
    }

    static JSONObject lastLog(Store store, int userId, int planId, int type, int courseId, int catalogId) {
        List<JSONObject> logs = ExamRoutes.logs(store, userId, planId, type, courseId, catalogId);
        return logs.isEmpty() ? null : logs.get(logs.size() - 1);
    }

    static String duration(int seconds) {
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** {code, data[ElectricityPlanQuestionBankEntity]}: the questions of a plan (courseId 0), of
     *  one of its courses or of a section. */
    static Object questions(Req r) {
        JSONObject plan = plan(r);
        int courseId = r.num("courseId", 0), catalogId = r.num("catalogId", 0);
        JSONArray data = new JSONArray();
        for (JSONObject q : ExamRoutes.planQuestions(r.store, plan, courseId == 0 ? 3 : catalogId == 0 ? 2 : 1, courseId, catalogId)) {
            JSONObject v = q.clone();
            v.put("PlanId", plan.get("PlanId"));
            v.put("QuestionBankId", q.get("QuestionId"));
            data.add(v);
        }
        JSONObject answer = Server.c(1, "");
        answer.put("data", data);
        return answer;
    }

    /** {code}: the plan's results are computed when asked for (the lists below). */
    static Object calc(Req r) {
        plan(r);
        return Server.c(1, "核算完成");
    }

    /** A section of a course for a user in a plan (ElectricityPlanLearnCatalogModel): class hours
     *  from the lesson learnt, the section exam's score weighted. */
    static JSONObject section(Store store, JSONObject plan, int userId, JSONObject k) {
        int planId = plan.getIntValue("PlanId"), courseId = k.getIntValue("CourseId"), catalogId = k.getIntValue("CatalogId");
        List<JSONObject> learnt = store.where("learn", l -> l.getIntValue("UserId") == userId && l.getIntValue("PlanId") == planId
                && l.getIntValue("CatalogId") == catalogId);
        boolean finished = learnt.stream().anyMatch(l -> l.getBooleanValue("Finished"));
        int seconds = learnt.stream().mapToInt(l -> l.getIntValue("Duration")).max().orElse(0);
        List<JSONObject> questions = ExamRoutes.questions(store, courseId, catalogId);
        long examined = sectionsOf(store, courseId).stream().filter(c -> !ExamRoutes.questions(store, courseId, c.getIntValue("CatalogId")).isEmpty()).count();
        double weight = questions.isEmpty() ? 0 : round(1.0 / examined);
        JSONObject log = lastLog(store, userId, planId, 1, courseId, catalogId);
        JSONObject v = new JSONObject(true);
        v.put("UserId", userId);
        v.put("planid", planId);
        v.put("courseid", courseId);
        v.put("catalogid", catalogId);
        v.put("catalogtitle", k.get("Title"));
        v.put("setclasshour", round(k.getIntValue("Minutes") / 45.0));
        v.put("classhour", finished ? round(k.getIntValue("Minutes") / 45.0) : 0);
        v.put("authratio", finished ? 100 : 0);
        v.put("learnrate", finished ? 100 : 0);
        v.put("learnduration", seconds);
        v.put("learndurationformat", duration(seconds));
        v.put("setduration", k.getIntValue("Minutes") * 60);
        String[] kinds = {"single", "multiple", "judge"}, logged = {"Radio", "Check", "Judge"};
        for (int t = 0; t < 3; t++) {
            int type = t + 1;
            long set = questions.stream().filter(q -> q.getIntValue("QuestionType") == type).count();
            v.put("set" + kinds[t] + "questionnumber", set);
            v.put(kinds[t] + "questionweight", questions.isEmpty() ? 0 : round((double) set / questions.size()));
            v.put(kinds[t] + "questionnumber", log == null ? 0 : log.getIntValue(logged[t] + "AnswerNumber"));
        }
        v.put("setquestionnumber", questions.size());
        v.put("setquestionweight", weight);
        v.put("score", log == null ? 0 : log.getDoubleValue("AnswerScore"));
        v.put("answerscore", log == null ? 0 : round(log.getDoubleValue("AnswerScore") * weight));
        return v;
    }

    /** A course of a plan for a user (ElectricityPlanUserCourseModel): its sections summed. */
    static JSONObject course(Store store, JSONObject plan, int userId, Object courseId) {
        JSONObject c = store.first("course", "CourseId", courseId);
        double set = 0, hours = 0, score = 0;
        int seconds = 0, learnt = 0;
        int[] numbers = new int[3], sets = new int[3];
        List<JSONObject> sections = sectionsOf(store, courseId);
        for (JSONObject k : sections) {
            JSONObject s = section(store, plan, userId, k);
            set += s.getDoubleValue("setclasshour");
            hours += s.getDoubleValue("classhour");
            score += s.getDoubleValue("answerscore");
            seconds += s.getIntValue("learnduration");
            learnt += s.getIntValue("learnrate") == 100 ? 1 : 0;
            String[] kinds = {"single", "multiple", "judge"};
            for (int t = 0; t < 3; t++) {
                numbers[t] += s.getIntValue(kinds[t] + "questionnumber");
                sets[t] += s.getIntValue("set" + kinds[t] + "questionnumber");
            }
        }
        JSONObject v = new JSONObject(true);
        v.put("PlanId", plan.get("PlanId"));
        v.put("UserId", userId);
        v.put("CourseId", c.get("CourseId"));
        v.put("CourseName", c.get("CourseName"));
        v.put("PlanType", plan.get("PlanType"));
        v.put("Course", c.clone());
        v.put("QuestionSetType", 0);
        v.put("SetClassHour", round(set));
        v.put("ClassHour", round(hours));
        v.put("AuthRatio", set == 0 ? 0 : round(hours * 100 / set));
        v.put("TotalAuthRatio", v.get("AuthRatio"));
        v.put("TotalLearnRate", sections.isEmpty() ? 0 : round(learnt * 100.0 / sections.size()));
        v.put("LearnRate", v.get("TotalLearnRate"));
        v.put("LearnDuration", seconds);
        v.put("LearnDurationFormat", duration(seconds));
        v.put("AnswerScore", round(score));
        String[] names = {"Single", "Multiple", "Judge"};
        for (int t = 0; t < 3; t++) {
            v.put(names[t] + "QuestionNumber", numbers[t]);
            v.put("Set" + names[t] + "QuestionNumber", sets[t]);
        }
        return v;
    }

    /** A student's results in a plan (ElectricityPlanUserGainModel). */
    static JSONObject gain(Store store, JSONObject plan, int userId) {
        double set = 0, hours = 0, score = 0;
        int seconds = 0;
        double rate = 0;
        JSONArray courses = plan.getJSONArray("CourseIds");
        for (Object id : courses) {
            JSONObject c = course(store, plan, userId, id);
            set += c.getDoubleValue("SetClassHour");
            hours += c.getDoubleValue("ClassHour");
            score += c.getDoubleValue("AnswerScore");
            seconds += c.getIntValue("LearnDuration");
            rate += c.getDoubleValue("TotalLearnRate");
        }
        int planId = plan.getIntValue("PlanId");
        JSONObject exam = lastLog(store, userId, planId, 3, 0, 0);
        List<JSONObject> paper = ExamRoutes.planQuestions(store, plan, 3, 0, 0);
        JSONObject v = new JSONObject(true);
        v.put("PlanId", planId);
        v.put("UserId", userId);
        v.put("PlanTitle", plan.get("Title"));
        v.put("SetClassHour", round(set));
        v.put("ClassHour", round(hours));
        v.put("TotalClassRate", set == 0 ? 0 : round(hours * 100 / set));
        v.put("TotalLearnRate", courses.isEmpty() ? 0 : round(rate / courses.size()));
        v.put("LearnDuration", seconds);
        v.put("LearnDurationFormat", duration(seconds));
        v.put("answerscore", round(score));
        v.put("PlanAnswerState", exam == null ? 0 : 1);
        v.put("PlanAnswerScore", exam == null ? 0 : exam.getDoubleValue("AnswerScore"));
        List<JSONObject> calls = store.where("rollcall", c -> c.getIntValue("UserId") == userId && c.getIntValue("PlanId") == planId);
        v.put("SetAuthInterval", calls.size());
        v.put("AuthInterval", calls.stream().filter(c -> c.getIntValue("State") == PlanAuthRoutes.PASSED).count());
        String[] names = {"Single", "Multiple", "Judge"}, logged = {"Radio", "Check", "Judge"};
        for (int t = 0; t < 3; t++) {
            int type = t + 1;
            v.put("Plan" + names[t] + "QuestionNumber", exam == null ? 0 : exam.getIntValue(logged[t] + "AnswerNumber"));
            v.put("SetPlan" + names[t] + "QuestionNumber", paper.stream().filter(q -> q.getIntValue("QuestionType") == type).count());
            v.put("SetPlan" + names[t] + "QuestionWeight", plan.getDoubleValue("Set" + names[t] + "QuestionWeight"));
            v.put("QuestionWeight", v.getDoubleValue("QuestionWeight") + plan.getDoubleValue("Set" + names[t] + "QuestionWeight"));
        }
        return v;
    }

    /** Whether a value meets a condition the advanced search sends (">=80", "<60", "=2"; "" any). */
    static boolean meets(double value, String condition) {
        Matcher m = Pattern.compile("^\\s*(>=|<=|>|<|=)?\\s*(-?[0-9.]+)").matcher(condition);
        if (!m.find()) return true;
        double limit = Double.parseDouble(m.group(2));
        String op = m.group(1) == null ? "=" : m.group(1);
        return op.equals(">=") ? value >= limit : op.equals("<=") ? value <= limit : op.equals(">") ? value > limit
                : op.equals("<") ? value < limit : value == limit;
    }

    static JSONObject list(Store store, List<JSONObject> rows, int count) {
        JSONArray people = new JSONArray();
        for (JSONObject row : rows) people.add(ElectricityRoutes.person(store, row.get("UserId")));
        JSONObject answer = Server.c(1, "");
        answer.put("count", count);
        answer.put("data", rows);
        answer.put("data2", people);
        return answer;
    }

    /** {code, count, data[ElectricityPlanUserGainModel], data2: the people}: the plan's students
     *  whose name holds the keyword and whose results meet the conditions, a page. */
    static Object gains(Req r) {
        JSONObject plan = plan(r);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject u : PlanRoutes.people(r.store, plan.getIntValue("DepartId"), PlanRoutes.STUDENT)) {
            if (!ElectricityRoutes.person(r.store, u.get("UserId")).getString("RealName").contains(r.str("keyword"))) continue;
            JSONObject g = gain(r.store, plan, u.getIntValue("UserId"));
            if (meets(g.getDoubleValue("TotalClassRate"), r.str("whereTotalClassRate")) && meets(g.getDoubleValue("ClassHour"), r.str("whereTotalClassTime"))
                    && meets(g.getDoubleValue("answerscore"), r.str("whereAskAnswerScore")) && meets(g.getDoubleValue("PlanAnswerScore"), r.str("whereTotalPlanExam")))
                found.add(g);
        }
        int size = r.num("size", 10);
        List<JSONObject> page = Server.page(found, r.num("page", 1), size).toJavaList(JSONObject.class);
        return list(r.store, page, found.size());
    }

    /** {code, count, data[PlanCourseLearnModel], data2: the people}: a plan course's students
     *  with their class hours and the course exam's score (AnswerGrade), a page. */
    static Object courseLearners(Req r) {
        JSONObject plan = plan(r);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject u : PlanRoutes.people(r.store, plan.getIntValue("DepartId"), PlanRoutes.STUDENT)) {
            if (!ElectricityRoutes.person(r.store, u.get("UserId")).getString("RealName").contains(r.str("keyword"))) continue;
            JSONObject c = course(r.store, plan, u.getIntValue("UserId"), r.num("courseId", 0));
            c.put("AnswerGrade", c.get("AnswerScore"));
            found.add(c);
        }
        List<JSONObject> page = Server.page(found, r.num("page", 1), r.num("pagesize", 10)).toJavaList(JSONObject.class);
        return list(r.store, page, found.size());
    }

    /** {code, count, data[ElectricityPlanUserCourseModel], data2: the plan (short)}: a user's
     *  courses of the plan, a page. */
    static Object userCourses(Req r) {
        JSONObject plan = plan(r);
        List<JSONObject> found = new ArrayList<>();
        for (Object id : plan.getJSONArray("CourseIds")) found.add(course(r.store, plan, r.num("userId", 0), id));
        JSONObject shortPlan = new JSONObject(true);
        for (String key : new String[]{"PlanId", "Title", "RootId", "BeginTime", "EndTime"}) shortPlan.put(key, plan.get(key));
        JSONObject answer = Server.c(1, "");
        answer.put("count", found.size());
        answer.put("data", Server.page(found, r.num("page", 1), r.num("size", 10)));
        answer.put("data2", shortPlan);
        return answer;
    }

    /** {code, data[ElectricityPlanLearnCatalogModel], data2: {endtime}}: a user's sections of a
     *  plan course. */
    static Object sections(Req r) {
        JSONObject plan = plan(r);
        JSONArray data = new JSONArray();
        for (JSONObject k : sectionsOf(r.store, r.num("courseId", 0))) data.add(section(r.store, plan, r.num("userId", 0), k));
        JSONObject end = new JSONObject(true);
        end.put("endtime", plan.get("EndTime"));
        JSONObject answer = Server.c(1, "");
        answer.put("data", data);
        answer.put("data2", end);
        return answer;
    }

    /** The records of a log for a user's section (FaceAuthModel). */
    static JSONArray records(Store store, String table, int userId, int planId, JSONObject k) {
        JSONArray found = new JSONArray();
        for (JSONObject e : store.where(table, e -> e.getIntValue("UserId") == userId && e.getIntValue("PlanId") == planId
                && e.getIntValue("CatalogId") == k.getIntValue("CatalogId"))) {
            JSONObject v = new JSONObject(true);
            v.put("Num", found.size());
            v.put("CreateTime", e.get("CreateTime"));
            v.put("ImagePath", e.getString("ImagePath") == null ? "" : e.get("ImagePath"));
            v.put("Seconds", e.get("Seconds"));
            v.put("SignType", e.get("SignType"));
            v.put("IsCalc", true);
            // A roll-call's State (0 open, 1 passed, 2 refused, 3 missed) as the client's AuthStatus.
            v.put("AuthStatus", e.containsKey("AuthStatus") ? e.getIntValue("AuthStatus") : new int[]{0, 2, 3, 4}[e.getIntValue("State")]);
            found.add(v);
        }
        return found;
    }

    static JSONObject sectionLog(Store store, String table, JSONObject plan, int userId, JSONObject k) {
        JSONArray records = records(store, table, userId, plan.getIntValue("PlanId"), k);
        JSONObject learnt = section(store, plan, userId, k);
        JSONObject v = new JSONObject(true);
        v.put("CatalogId", k.get("CatalogId"));
        v.put("CatalogTitle", k.get("Title"));
        v.put("Sort", k.get("CatalogId"));
        v.put("SetAuthInterval", records.size());
        v.put("AuthInterval", records.stream().filter(e -> ((JSONObject) e).getIntValue("AuthStatus") == 2).count());
        v.put("AuthRatio", learnt.get("authratio"));
        v.put("ClassHour", learnt.get("classhour"));
        v.put("LearnRate", learnt.get("learnrate"));
        v.put("FacePlanUserAuth", records);
        return v;
    }

    /** {code, data: a log by course (PlanCouseAuthModel) or, for one course, by section
     *  (PlanCouseCatalogAuthModel), data2: the face the user verified with, "" when none}. */
    static Object log(Req r, String table, boolean oneCourse) {
        JSONObject plan = plan(r);
        int userId = r.num("userId", 0);
        JSONArray data = new JSONArray();
        for (Object id : oneCourse ? Collections.singletonList((Object) r.num("courseId", 0)) : plan.getJSONArray("CourseIds")) {
            JSONArray sections = new JSONArray();
            for (JSONObject k : sectionsOf(r.store, id)) sections.add(sectionLog(r.store, table, plan, userId, k));
            if (oneCourse) {
                data.addAll(sections);
                continue;
            }
            JSONObject c = new JSONObject(true);
            c.put("CourseId", id);
            c.put("CourseName", r.store.first("course", "CourseId", id).get("CourseName"));
            c.put("SetAuthInterval", sections.stream().mapToInt(k -> ((JSONObject) k).getIntValue("SetAuthInterval")).sum());
            c.put("AuthInterval", sections.stream().mapToInt(k -> ((JSONObject) k).getIntValue("AuthInterval")).sum());
            c.put("catalogauthlist", sections);
            data.add(c);
        }
        JSONObject face = r.store.first("faceperson", "UserId", userId);
        JSONObject answer = Server.c(1, "");
        answer.put("data", data);
        answer.put("data2", face == null || face.get("FaceImage") == null ? "" : "/face/image/" + face.get("FaceImage"));
        return answer;
    }
}
