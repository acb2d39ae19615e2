/*
 * Stand-in for the platform's HTTP server: a lesson's classroom assessment (the electricityplan
 * controller's assessment routes). Table "courseassess": the questions set on a lesson (Score
 * its full marks, AttachmentIds files of table "attachment"); "assessanswer": a user's answer
 * to them, with its attachments.
 */
package platform;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

class AssessmentRoutes {
    static void register(Server s) {
        s.route("/electricityplan/GetCourseAssessments", AssessmentRoutes::questions);
        s.route("/electricityplan/GetCourseAssessmentsAnswerList", AssessmentRoutes::answers);
        s.route("/electricityplan/AddOrEditCourseAssessmentsAnswer", AssessmentRoutes::answer);
        s.route("/ke/GetAttachmentModel", AssessmentRoutes::attachments);
    }

    static List<JSONObject> of(Req r, String table, int userId) {
        return r.store.where(table, a -> a.getIntValue("CourseId") == r.num("courseId", 0) && a.getIntValue("CatalogId") == r.num("catalogId", 0)
                && (userId == 0 || a.getIntValue("UserId") == userId));
    }

    /** Whether the lesson has an assessment the user has not answered. */
    static boolean pending(Store store, int userId, Object catalogId) {
        return store.where("courseassess", a -> a.getString("CatalogId").equals(String.valueOf(catalogId))).size() > 0
                && store.where("assessanswer", a -> a.getIntValue("UserId") == userId && a.getString("CatalogId").equals(String.valueOf(catalogId))).isEmpty();
    }

    /** {data: CourseAssessmentsDetail[], data2: the lesson's title}. */
    static Object questions(Req r) {
        r.need();
        JSONObject chapter = r.store.first("catalog", "CatalogId", r.num("catalogId", 0));
        JSONObject answer = new JSONObject(true);
        answer.put("data", of(r, "courseassess", 0));
        answer.put("data2", chapter == null ? "" : chapter.getString("Title"));
        return answer;
    }

    /** {"": CourseAssessmentsAnswer[]}: the user's answers on the lesson. */
    static Object answers(Req r) {
        JSONObject answer = new JSONObject(true);
        answer.put("", of(r, "assessanswer", r.need().getIntValue("UserId")));
        return answer;
    }

    /** {code, msg}: the user's answer kept (a second one replaces the first). */
    static Object answer(Req r) {
        int me = r.need().getIntValue("UserId");
        if (r.str("answers").isEmpty()) return Server.c(-1, "请填写内容！");
        List<JSONObject> mine = of(r, "assessanswer", me);
        JSONObject a = mine.isEmpty() ? r.store.insert("assessanswer", "AnswerId", new JSONObject(true)) : mine.get(0);
        a.put("UserId", me);
        a.put("CourseId", r.num("courseId", 0));
        a.put("CatalogId", r.num("catalogId", 0));
        a.put("PlanId", r.num("planId", 0));
        a.put("Answers", r.str("answers"));
        a.put("AttachmentIds", r.str("attachmentIds"));
        a.put("Status", r.num("status", -1));
        a.put("CreateTime", Store.now());
        return Server.c(1, "提交成功");
    }

    /** {"": AttachmentObj[]} of a comma list of ids. */
    static Object attachments(Req r) {
        JSONArray files = new JSONArray();
        for (String id : r.str("ids").split(",")) {
            JSONObject a = id.trim().isEmpty() ? null : r.store.first("attachment", "id", id.trim());
            if (a != null) files.add(a);
        }
        JSONObject answer = new JSONObject(true);
        answer.put("", files);
        return answer;
    }
}
