/*
 * Stand-in for the platform's HTTP server: a training plan's page and the answer sheet of a plan
 * paper handed in (api/electricity's plan info and getanswerpage routes). Reads PlanRoutes' tables: "plan" (its courses in CourseIds), "classuser" (the plan's
 * class: students and head teacher), "learn" (chapters learnt) and ExamRoutes' "questionlog" (the
 * plan exam handed in, Type 3).
 */
package platform;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

class PlanDetailRoutes {
    static void register(Server s) {
        s.route("/api/electricity/plan/{planId}/info", PlanDetailRoutes::info);
        s.route("/api/electricity/plan/question/getanswerpage", PlanDetailRoutes::answerSheet);
    }

    /** {data: the plan (ElectricityPlanInfoModel), data2: its students, data3: its courses
     *  (ElectricityPlanCourseModel with the Course), data4: the people named, data5: the
     *  signed-in student's record (ElectricityPlanUserEntity), absent for others}. */
    static Object info(Req r) {
        JSONObject s = r.need();
        int me = s.getIntValue("UserId");
        JSONObject plan = r.store.first("plan", "PlanId", r.num("planId", 0));
        if (plan == null || plan.getIntValue("RootId") != s.getIntValue("RootId")) return Server.c(-1, "计划不存在");
        int planId = plan.getIntValue("PlanId"), classId = plan.getIntValue("DepartId");
        JSONObject answer = Server.c(1, "");
        answer.put("data", TrainingPlanRoutes.view(r.store, plan));
        JSONArray students = new JSONArray(), people = new JSONArray();
        for (JSONObject u : PlanRoutes.people(r.store, classId, -1)) {
            people.add(ElectricityRoutes.person(r.store, u.get("UserId")));
            if (u.getIntValue("Role") != PlanRoutes.STUDENT) continue;
            JSONObject student = new JSONObject(true);
            student.put("PlanId", planId);
            student.put("UserId", u.get("UserId"));
            students.add(student);
            if (u.getIntValue("UserId") == me) answer.put("data5", record(r.store, plan, me));
        }
        JSONArray courses = new JSONArray();
        for (Object id : plan.getJSONArray("CourseIds")) {
            JSONObject course = r.store.first("course", "CourseId", id).clone();
            course.put("TeacherRealName", r.store.first("user", "UserId", course.get("TeacherUserId")).get("RealName"));
            course.put("IsLive", KeRoutes.liveNow(course, Store.now()));
            course.put("Num", r.store.where("catalog", k -> k.getIntValue("CourseId") == course.getIntValue("CourseId")).size());
            JSONObject row = new JSONObject(true);
            row.put("PlanCourseId", planId * 1000 + course.getIntValue("CourseId"));
            row.put("CourseId", course.get("CourseId"));
            row.put("PlanType", plan.get("PlanType"));
            row.put("CourseName", course.get("CourseName"));
            row.put("CatalogNums", course.get("Num"));
            row.put("Course", course);
            courses.add(row);
        }
        answer.put("data2", students);
        answer.put("data3", courses);
        answer.put("data4", people);
        return answer;
    }

    /** A student's progress in a plan: the share of its chapters learnt and the plan exam. */
    static JSONObject record(Store store, JSONObject plan, int userId) {
        int planId = plan.getIntValue("PlanId");
        List<JSONObject> chapters = store.where("catalog", k -> plan.getJSONArray("CourseIds").contains(k.getIntValue("CourseId")));
        long learnt = chapters.stream().filter(k -> !store.where("learn", l -> l.getIntValue("UserId") == userId
                && l.getIntValue("PlanId") == planId && l.getIntValue("CatalogId") == k.getIntValue("CatalogId")
                && l.getBooleanValue("Finished")).isEmpty()).count();
        List<JSONObject> exams = ExamRoutes.logs(store, userId, planId, 3, 0, 0);
        JSONObject v = new JSONObject(true);
        v.put("PlanId", planId);
        v.put("UserId", userId);
        v.put("RootId", plan.get("RootId"));
        v.put("LearnRate", chapters.isEmpty() ? 0 : Math.round(learnt * 1000.0 / chapters.size()) / 10.0);
        v.put("PlanAnswerState", exams.isEmpty() ? 0 : 1);
        v.put("PlanAnswerScore", exams.isEmpty() ? 0 : exams.get(exams.size() - 1).getDoubleValue("AnswerScore"));
        return v;
    }

    /** {data2: the scores (ElectricityPlanQuestionResultModel), data: the questions with the
     *  answers the user gave in the last paper of a plan, course or section handed in}. */
    static Object answerSheet(Req r) {
        JSONObject s = r.need();
        JSONObject plan = r.store.first("plan", "PlanId", r.num("planId", 0));
        if (plan == null) return Server.c(-1, "计划不存在");
        int type = r.num("makeQuestionType", 1), courseId = r.num("courseId", 0), catalogId = r.num("catalogId", 0);
        List<JSONObject> logs = ExamRoutes.logs(r.store, s.getIntValue("UserId"), plan.getIntValue("PlanId"), type, courseId, catalogId);
        if (logs.isEmpty()) return Server.c(-1, "尚未交卷");
        JSONObject last = logs.get(logs.size() - 1);
        List<JSONObject> paper = ExamRoutes.planQuestions(r.store, plan, type, courseId, catalogId);
        JSONObject info = ExamRoutes.scores(paper, 0, type == 3 ? plan : null);
        info.put("AnswerScore", last.get("AnswerScore"));
        info.put("PlanTitle", plan.get("Title"));
        JSONArray list = ExamRoutes.answered(paper, plan.getIntValue("PlanId"), last.getJSONArray("Answers"), s.get("UserId"));
        JSONObject answer = Server.c(1, "");
        answer.put("data2", info);
        answer.put("data", list);
        return answer;
    }
}
