/*
 * Stand-in for the platform's HTTP server: the api/ke controller's course routes. The courses of
 * the session's organisation (table "course", their chapters in "catalog", the courses a user may
 * invite others to in "invite") filtered as the course lists ask, the course categories
 * ("coursetype": main categories and their sub-categories), and the figures of the skill-up
 * action (its plans and the students of its classes; tables of PlanRoutes).
 * Course types: 1 video live, 2 video on demand, 3 audio live, 4 audio on demand, 5 library.
 */
package platform;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

class KeRoutes {
    static void register(Server s) {
        s.route("/api/ke/course/list", KeRoutes::courses);
        s.route("/api/ke/course/indextypelist", KeRoutes::indexTypes);
        s.route("/api/ke/course/typelist", KeRoutes::types);
        s.route("/api/ke/departanduser/num/all", KeRoutes::skillUpFigures);
    }

    static boolean live(JSONObject course) {
        int type = course.getIntValue("CourseType");
        return type == 1 || type == 3;
    }

    /** A live course between its start and end. */
    static boolean liveNow(JSONObject course, String now) {
        return live(course) && now.compareTo(course.getString("StartTime")) >= 0 && now.compareTo(course.getString("EndTime")) <= 0;
    }

    /** {code, count, data[CouresListModel], data2{CataAndDur: {id: [chapters, minutes]}, InviteIds}}:
     *  the organisation's courses, newest first, narrowed by every filter the client sends. */
    static Object courses(Req r) {
        JSONObject s = r.need();
        String now = Store.now();
        List<String> property = r.str("property").isEmpty() ? null : Arrays.asList(r.str("property").split(","));
        List<JSONObject> found = r.store.where("course", c -> c.getIntValue("RootId") == s.getIntValue("RootId")
                && c.getString("CourseName").contains(r.str("keyword"))
                && (r.num("courseType", 0) == 0 || r.str("courseType").contains(c.getString("CourseType"))) // 1234: types 1 to 4
                && r.fits("teacherUserId", c.getIntValue("TeacherUserId"))
                && r.fits("mainTypeId", c.getIntValue("MainTypeId"))
                && r.fits("auxiliaryTypeId", c.getIntValue("AuxiliaryTypeId"))
                && (property == null || property.contains(c.getString("Property")))
                && r.fits("isDel", c.getBooleanValue("IsDel"))
                && r.fits("isRecommend", c.getBooleanValue("IsRecommend"))
                && r.fits("isLiveing", liveNow(c, now))
                && r.fits("isForenotice", live(c) && now.compareTo(c.getString("StartTime")) < 0)
                && r.fits("isDemand", c.getIntValue("CourseType") == 2 || c.getIntValue("CourseType") == 4)
                && r.fits("isBuy", CourseRoutes.holds(r.store, s.getIntValue("UserId"), c.get("CourseId")))
                && (r.num("isMyLearn", 0) == 0 || CourseRoutes.learns(r.store, s.getIntValue("UserId"), c.getIntValue("CourseId"))));
        found.sort(Comparator.comparing((JSONObject c) -> c.getString("CreateTime")).reversed());
        JSONArray data = new JSONArray();
        JSONObject cataAndDur = new JSONObject(true);
        for (Object o : Server.page(found, r.num("page", 1), r.num("size", 10))) {
            JSONObject c = (JSONObject) ((JSONObject) o).clone();
            JSONObject teacher = r.store.first("user", "UserId", c.get("TeacherUserId"));
            c.put("TeacherRealName", teacher.get("RealName"));
            c.put("TeacherAvatar", teacher.get("Avatar"));
            c.put("TeacherSex", teacher.get("Sex"));
            c.put("IsLiveing", liveNow(c, now));
            data.add(c);
            List<JSONObject> chapters = r.store.where("catalog", k -> k.getIntValue("CourseId") == c.getIntValue("CourseId"));
            cataAndDur.put(c.getString("CourseId"), new JSONArray(Arrays.<Object>asList(chapters.size(),
                    chapters.stream().mapToInt(k -> k.getIntValue("Minutes")).sum())));
        }
        JSONObject data2 = new JSONObject(true);
        data2.put("CataAndDur", cataAndDur);
        data2.put("InviteIds", r.store.where("invite", i -> i.getIntValue("UserId") == s.getIntValue("UserId")).stream()
                .map(i -> i.getString("CourseId")).collect(Collectors.joining(",")));
        JSONObject answer = Server.c(1, "");
        answer.put("count", found.size());
        answer.put("data", data);
        answer.put("data2", data2);
        return answer;
    }

    /** {code, data[{typeid, parentid, typename}]}: the sub-categories of parentId, or of every
     *  main category when none is given. */
    static Object indexTypes(Req r) {
        r.need();
        int parent = r.num("parentId", 0);
        JSONArray data = new JSONArray();
        for (JSONObject t : r.store.where("coursetype", t -> parent > 0 ? t.getIntValue("ParentId") == parent : t.getIntValue("ParentId") > 0)) {
            JSONObject type = new JSONObject(true);
            type.put("typeid", t.get("TypeId"));
            type.put("parentid", t.get("ParentId"));
            type.put("typename", t.get("TypeName"));
            data.add(type);
        }
        JSONObject answer = Server.c(1, "");
        answer.put("data", data);
        return answer;
    }

    /** {code, data[{typeid, parentid, typename}]}: every category, main ones (parentid 0) and
     *  sub-categories. */
    static Object types(Req r) {
        r.need();
        JSONArray data = new JSONArray();
        for (JSONObject t : r.store.where("coursetype", t -> true)) {
            JSONObject type = new JSONObject(true);
            type.put("typeid", t.get("TypeId"));
            type.put("parentid", t.get("ParentId"));
            type.put("typename", t.get("TypeName"));
            data.add(type);
        }
        JSONObject answer = Server.c(1, "");
        answer.put("data", data);
        return answer;
    }

    /** {code, data: plans of the skill-up action, data2: its students} in the organisation. */
    static Object skillUpFigures(Req r) {
        int root = r.need().getIntValue("RootId");
        Set<Integer> classes = new HashSet<>();
        for (JSONObject c : r.store.where("class", c -> c.getIntValue("RootId") == root && c.getIntValue("PlanType") == PlanRoutes.SKILL_UP))
            classes.add(c.getIntValue("DepartId"));
        JSONObject answer = Server.c(1, "");
        answer.put("data", r.store.where("plan", p -> classes.contains(p.getIntValue("DepartId"))).size());
        answer.put("data2", r.store.where("classuser", u -> classes.contains(u.getIntValue("DepartId"))
                && u.getIntValue("Role") == PlanRoutes.STUDENT).stream().map(u -> u.get("UserId")).distinct().count());
        return answer;
    }
}
