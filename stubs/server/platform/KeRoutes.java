/*
 * Stand-in for the platform's HTTP server: the api/ke controller's course routes. The courses of
 * the session's organisation (table "course", their chapters in "catalog", the courses a user may
 * invite others to in "invite") filtered as the course lists ask, the course categories
 * ("coursetype": main categories and their sub-categories), and the figures of the skill-up
 * action (its plans and the students of its classes; tables of PlanRoutes).
 * Course types: 1 video live, 2 video on demand, 3 audio live, 4 audio on demand, 5 library.
 * A listed course has its fields also in lower case, as a teacher's page (UserDetailTeacherFragment)
 * reads them.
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
        s.route("/api/ke/course/typelist", r -> types(r, t -> true));
        s.route("/api/ke/departanduser/num/all", KeRoutes::skillUpFigures);
        s.route("/api/ke/happyplatform/live/add", KeRoutes::addPersonalLive);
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
                && r.fits("isSupportDiscount", c.getBooleanValue("IsSupportDiscount"))
                && r.fits("isLiveing", liveNow(c, now))
                && r.fits("isForenotice", live(c) && now.compareTo(c.getString("StartTime")) < 0)
                && r.fits("isDemand", c.getIntValue("CourseType") == 2 || c.getIntValue("CourseType") == 4)
                && r.fits("isBuy", CourseRoutes.holds(r.store, s.getIntValue("UserId"), c.get("CourseId")))
                && (r.num("isMyLearn", 0) == 0 || CourseRoutes.learns(r.store, s.getIntValue("UserId"), c.getIntValue("CourseId"))));
        found.sort(Comparator.comparing((JSONObject c) -> c.getString("CreateTime")).reversed());
        JSONArray data = new JSONArray();
        JSONObject cataAndDur = new JSONObject(true);
        for (Object o : Server.page(found, r.num("page", 1), r.num("size", 10))) {
            JSONObject c = ((JSONObject) o).clone();
            JSONObject teacher = r.store.first("user", "UserId", c.get("TeacherUserId"));
            c.put("TeacherRealName", teacher.get("RealName"));
            c.put("TeacherAvatar", teacher.get("Avatar"));
            c.put("TeacherSex", teacher.get("Sex"));
            c.put("IsLiveing", liveNow(c, now));
            data.add(lowerCase(c));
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

    /** The row with each plain field also under its name in lower case, as a teacher's page
     *  reads the course and public-class lists (screens that map them to beans read either). */
    static JSONObject lowerCase(JSONObject row) {
        for (String key : new java.util.ArrayList<>(row.keySet()))
            if (!(row.get(key) instanceof com.alibaba.fastjson.JSON)) row.put(key.toLowerCase(), row.get(key));
        return row;
    }

    /** {code, data[{typeid, parentid, typename}]}: the sub-categories of parentId, or of every
     *  main category when none is given. */
    static Object indexTypes(Req r) {
        int parent = r.num("parentId", 0);
        return types(r, t -> parent > 0 ? t.getIntValue("ParentId") == parent : t.getIntValue("ParentId") > 0);
    }

    /** {code, data[{typeid, parentid, typename}]}: the categories that pass (typelist: all). */
    static Object types(Req r, java.util.function.Predicate<JSONObject> which) {
        r.need();
        JSONArray data = new JSONArray();
        for (JSONObject t : r.store.where("coursetype", which)) {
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

    /** {code, data: course id, data2: chapter id}: a personal live broadcast (a live course of
     *  auxiliary type 27, property 4, with one live chapter) of the user, from now for duration
     *  minutes, which must not be more than the user's audio/video minutes. */
    static Object addPersonalLive(Req r) throws Exception {
        JSONObject s = r.need();
        int duration = r.num("duration", 0);
        if (duration <= 0 || r.str("title").isEmpty()) return Server.c(-1, "请填写直播时长和主题");
        if (duration > TrtcRoutes.minutes(r.store, s.getIntValue("UserId"))) return Server.c(-1, "当前可用直播时长不足！");
        java.text.SimpleDateFormat time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        JSONObject c = new JSONObject(true);
        c.put("RootId", s.get("RootId"));
        c.put("CourseName", r.str("title"));
        c.put("CourseType", 1);
        c.put("MainTypeId", 0);
        c.put("AuxiliaryTypeId", 27);
        c.put("Property", 4);
        c.put("TeacherUserId", s.get("UserId"));
        c.put("Price", 0);
        c.put("ImgUrl", "");
        c.put("StartTime", Store.now());
        c.put("EndTime", time.format(new java.util.Date(time.parse(Store.now()).getTime() + duration * 60000L)));
        c.put("CreateTime", Store.now());
        c.put("IsRecommend", false);
        c.put("IsDel", false);
        r.store.insert("course", "CourseId", c);
        JSONObject k = new JSONObject(true);
        k.put("CourseId", c.get("CourseId"));
        k.put("Title", r.str("title"));
        k.put("Type", 1);
        k.put("Minutes", duration);
        k.put("QuestionCount", 0);
        r.store.insert("catalog", "CatalogId", k);
        JSONObject answer = Server.c(1, "");
        answer.put("data", c.get("CourseId"));
        answer.put("data2", k.get("CatalogId"));
        return answer;
    }
}
