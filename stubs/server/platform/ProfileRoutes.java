/*
 * Stand-in for the platform's HTTP server: a user's own profile and expert profile. The profile
 * edit of the api/electricity controller (table "user", the duties on "member"), the field list
 * of api/ke (table "field": ParentId 0 a group, else the TypeId of its group), and a teacher's
 * profile as api/ke shows it and the Ke controller saves it (table "teacher" of SalesRoutes).
 */
package platform;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

class ProfileRoutes {
    static void register(Server s) {
        s.route("/api/electricity/edit/user", ProfileRoutes::editUser);
        s.route("/api/ke/course/fieldlist", ProfileRoutes::fields);
        s.route("/api/ke/GetTeacherInfoJson", ProfileRoutes::teacherInfo);
        s.route("/ke/SetTeacherIntroductionJson", ProfileRoutes::setTeacherInfo);
    }

    /** Saves the profile of TeacherUserId (the user's own, or the teacher an assistant edits). */
    static Object editUser(Req r) {
        JSONObject s = r.need();
        int id = r.num("TeacherUserId", 0) > 0 ? r.num("TeacherUserId", 0) : s.getIntValue("UserId");
        JSONObject user = r.store.first("user", "UserId", id);
        if (user == null) return Server.c(-1, "用户不存在");
        if (r.str("realname").isEmpty()) return Server.c(-1, "请输入用户名");
        user.put("RealName", r.str("realname"));
        user.put("Sex", r.num("sex", 0));
        user.put("MobilePhoneIsPublic", r.num("mobilephoneispublic", user.getIntValue("MobilePhoneIsPublic")));
        String[][] fields = {{"fixphone", "FixPhone"}, {"extnumber", "ExtNumber"}, {"education", "Education"},
                {"hometown", "Hometown"}, {"birthday", "Birthday"}, {"school", "School"}, {"description", "Description"},
                {"field", "Field"}, {"email", "Email"}};
        for (String[] f : fields) user.put(f[1], r.str(f[0]));
        JSONObject member = AccountRoutes.membership(r.store, id, s.getIntValue("RootId"), false);
        if (member != null && !r.str("duties").isEmpty()) member.put("Duties", r.str("duties"));
        return Server.c(1, "保存成功");
    }

    static Object fields(Req r) {
        JSONObject answer = Server.c(1, "");
        answer.put("data", new JSONArray(new ArrayList<Object>(r.store.where("field", f -> true))));
        return answer;
    }

    /** {Result, TeacherInfo (KeTeacherInfoModel), whether the user follows the teacher and is in
     *  their circle, how many fans and circle students the teacher has} of teacherUserId (0: the
     *  signed-in user) in the organisation. */
    static Object teacherInfo(Req r) {
        JSONObject s = r.need();
        int id = r.num("teacherUserId", 0) > 0 ? r.num("teacherUserId", 0) : s.getIntValue("UserId");
        JSONObject user = r.store.first("user", "UserId", id);
        JSONObject teacher = SalesRoutes.teacher(r.store, id, s.getIntValue("RootId"));
        if (user == null || teacher == null) return Server.r(0, "不是本组织的专家");
        JSONObject info = new JSONObject(true);
        for (String key : new String[]{"UserId", "UserName", "RealName", "Sex", "Avatar", "MobilePhone",
                "MobilePhoneIsPublic", "Email", "FixPhone", "Description"})
            info.put(key, user.get(key));
        for (String key : new String[]{"Position", "Trade", "Field", "Introduction", "VideoUrl", "ExpertType",
                "ExpertGrade", "TeacherGrade", "ServiceDirection", "IsRecommend"})
            info.put(key, teacher.get(key));
        info.put("IsAudit", teacher.getIntValue("ApplyState") == 1);
        int me = s.getIntValue("UserId");
        JSONObject answer = Server.r(1, "");
        answer.put("IsMyFollowed", FollowRoutes.follow(r.store, me, id) != null);
        answer.put("FollowMeCount", FollowRoutes.fans(r.store, id));
        answer.put("StudentCount", ApprenticeRoutes.ties(r, c -> c.getIntValue("TeacherUserId") == id && ApprenticeRoutes.status(c) == 1).size());
        answer.put("IsApprentice", !ApprenticeRoutes.ties(r, c -> c.getIntValue("TeacherUserId") == id && c.getIntValue("UserId") == me
                && ApprenticeRoutes.status(c) == 1).isEmpty());
        answer.put("TeacherInfo", info);
        answer.put("Sex", user.get("Sex"));
        answer.put("Field", teacher.get("Field"));
        answer.put("Description", user.get("Description"));
        return answer;
    }

    /** Saves the introduction of teacher userId: name and sex on the user, the rest on the
     *  profile. */
    static Object setTeacherInfo(Req r) {
        JSONObject s = r.need();
        JSONObject teacher = SalesRoutes.teacher(r.store, r.num("userId", 0), s.getIntValue("RootId"));
        if (teacher == null) return Server.r(0, "不是本组织的专家");
        JSONObject user = r.store.first("user", "UserId", teacher.get("UserId"));
        if (!r.str("userName").isEmpty()) user.put("RealName", r.str("userName"));
        user.put("Sex", r.num("sex", user.getIntValue("Sex")));
        for (String key : new String[]{"Position", "Field", "Trade", "Introduction", "VideoUrl"})
            teacher.put(key, r.str(key));
        return Server.r(1, "保存成功");
    }
}
