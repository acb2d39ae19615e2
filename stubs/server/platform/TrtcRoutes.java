/*
 * Stand-in for the platform's HTTP server: the api/weapp/trtc live-room routes. A room is a live
 * chapter (table "catalog", its course's teacher the presenter; for a public class's live lesson,
 * PublicClassId, the class's teacher and the lesson's times);
 * its audience are the course's buyers ("coursebuy"), the students of the classes whose plans
 * hold the course (tables of PlanRoutes), or the public class's buyers; a meeting's live chapter (DataType 8, DataId the
 * meeting) has the meeting's creator presenting to its attendees, a lecture's (LectureId) its anchor. Members are online while in the room (table "trtconline"); its chat is table "trtcmsg", which
 * the push service fills with what members publish on root/<rootid>/trtc/room/<room>/msg, passing
 * it on to the room with its sender and id (elem); a user's audio/video minutes are table
 * "trtcminutes" (none seeded: minutes are bought).
 */
package platform;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class TrtcRoutes {
    static final int SDK_APP_ID = 1400000001;

    static void register(Server s) {
        s.route("/api/weapp/trtc/get_login_info/{room}", TrtcRoutes::login);
        s.route("/api/weapp/trtc/student_list/{room}", TrtcRoutes::students);
        s.route("/api/weapp/trtc/im_msg_list/{room}", TrtcRoutes::messages);
        s.route("/api/weapp/trtc/leave_room/{room}", TrtcRoutes::leave);
        s.route("/api/weapp/trtc/minutes/use/{room}", TrtcRoutes::useMinutes);
        s.route("/api/weapp/trtc/minutes/get", TrtcRoutes::myMinutes);
    }

    /** DataType of a platform meeting's live chapter, whose presenter is the meeting's creator. */
    static final int MEETING = 8;

    /** The course of a live chapter, for a public class's live lesson the class with the lesson's
     *  times, or for a lecture's (LectureId) or a meeting's chapter the lecture or meeting as a
     *  course: its anchor or creator presenting (TeacherUserId) between its times. */
    static JSONObject host(Store store, JSONObject chapter) {
        JSONObject course = new JSONObject(true);
        if (chapter.get("LectureId") != null) {
            JSONObject lecture = store.first("lecture", "LectureId", chapter.get("LectureId"));
            course.put("TeacherUserId", lecture.get("AnchorUserId"));
            course.put("StartTime", lecture.get("StartTime"));
            course.put("EndTime", lecture.get("EndTime"));
            return course;
        }
        if (chapter.getIntValue("PublicClassId") != 0) {
            JSONObject c = store.first("publicclass", "PublicClassId", chapter.get("PublicClassId")).clone();
            for (String key : new String[]{"StartTime", "EndTime"}) c.put(key, chapter.get(key));
            return c;
        }
        if (chapter.getIntValue("DataType") != MEETING) return store.first("course", "CourseId", chapter.get("CourseId"));
        JSONObject meeting = store.first("platformmeeting", "PlatformMeetingId", chapter.get("DataId"));
        course.put("TeacherUserId", meeting.get("CreateUserId"));
        course.put("StartTime", meeting.get("StartTime"));
        course.put("EndTime", meeting.get("EndTime"));
        return course;
    }

    static int minutes(Store store, int userId) {
        JSONObject m = store.first("trtcminutes", "UserId", userId);
        return m == null ? 0 : m.getIntValue("Minutes");
    }

    static long seconds(String time) throws java.text.ParseException {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime() / 1000;
    }

    /** {code, GetLoginInfoResult}: the room's presenter, times and link-mic settings for the
     *  user, who is online in it from now. */
    static Object login(Req r) throws Exception {
        JSONObject s = r.need();
        int me = s.getIntValue("UserId");
        JSONObject chapter = r.store.first("catalog", "CatalogId", r.str("room"));
        if (chapter == null) return Server.c(-1, "此房间不存在");
        JSONObject course = host(r.store, chapter);
        JSONObject teacher = r.store.first("user", "UserId", course.get("TeacherUserId"));
        JSONObject a = Server.c(0, "");
        a.put("sdkAppID", SDK_APP_ID);
        a.put("userID", String.valueOf(me));
        a.put("userSig", Store.token());
        a.put("roomName", chapter.get("Title"));
        a.put("roomUserId", teacher.get("UserId"));
        a.put("roomUserName", teacher.get("RealName"));
        a.put("roomUserAvatar", teacher.get("Avatar"));
        a.put("rootId", s.get("RootId"));
        a.put("serverTime", String.valueOf(System.currentTimeMillis() / 1000));
        a.put("startTime", seconds(course.getString("StartTime")));
        a.put("stopTime", seconds(course.getString("EndTime")));
        a.put("useMqtt", true);
        a.put("isAllowLinkMic", course.getBooleanValue("IsLianMai"));
        a.put("maxLinkMicNum", 3);
        a.put("allowLinkMicMinutes", minutes(r.store, me));
        if (r.store.where("trtconline", o -> o.getIntValue("UserId") == me && o.getString("RoomId").equals(r.str("room"))).isEmpty()) {
            JSONObject online = new JSONObject(true);
            online.put("RoomId", chapter.get("CatalogId"));
            online.put("UserId", me);
            r.store.insert("trtconline", null, online);
        }
        return a;
    }

    /** {data[StudentInfo], data2: how many are online}: the room's presenter (isanchor) and its
     *  audience. */
    static Object students(Req r) {
        r.need();
        JSONObject chapter = r.store.first("catalog", "CatalogId", r.str("room"));
        List<JSONObject> data = new ArrayList<>();
        if (chapter == null) return Server.c(-1, "此房间不存在");
        List<Object> ids = new ArrayList<>();
        ids.add(host(r.store, chapter).get("TeacherUserId"));
        if (chapter.getIntValue("DataType") == MEETING)
            for (JSONObject u : MeetingRoutes.users(r.store, chapter.get("DataId"), 3)) ids.add(u.get("UserId"));
        for (JSONObject sale : PublicClassRoutes.sales(r.store, chapter.getIntValue("PublicClassId"))) ids.add(sale.get("BuyUserId"));
        for (JSONObject buy : r.store.where("coursebuy", b -> b.getString("CourseId").equals(chapter.getString("CourseId")))) ids.add(buy.get("UserId"));
        for (JSONObject plan : r.store.where("plan", p -> p.getJSONArray("CourseIds").contains(chapter.get("CourseId"))))
            for (JSONObject u : PlanRoutes.people(r.store, plan.getIntValue("DepartId"), 0)) ids.add(u.get("UserId"));
        int online = 0;
        for (Object id : ids) {
            JSONObject user = r.store.first("user", "UserId", id);
            JSONObject p = new JSONObject(true);
            p.put("userid", user.get("UserId"));
            p.put("username", user.get("UserName"));
            p.put("realname", user.get("RealName"));
            p.put("avatar", user.get("Avatar"));
            p.put("sex", user.get("Sex"));
            p.put("isanchor", data.isEmpty());
            p.put("isonline", !r.store.where("trtconline", o -> o.getIntValue("UserId") == user.getIntValue("UserId")
                    && o.getString("RoomId").equals(r.str("room"))).isEmpty());
            if (p.getBooleanValue("isonline")) online++;
            data.add(p);
        }
        JSONObject a = Server.c(0, "");
        a.put("data", data);
        a.put("data2", online);
        return a;
    }

    /** {code, data[message_elem_array]}: the room's chat, oldest first. */
    static Object messages(Req r) {
        r.need();
        List<JSONObject> data = new ArrayList<>();
        for (JSONObject m : r.store.where("trtcmsg", m -> m.getString("RoomId").equals(r.str("room")))) data.add(elem(m));
        JSONObject a = Server.c(1, "");
        a.put("data", data);
        return a;
    }

    /** A kept message as the room's members read it (message_elem_array). */
    static JSONObject elem(JSONObject m) {
        JSONObject e = new JSONObject(true);
        e.put("message_sender", String.valueOf(m.get("UserId")));
        e.put("message_unique_id", m.get("MsgId"));
        e.put("message_elem_array", m.getString("Elems"));
        e.put("message_conv_id", m.getString("RoomId"));
        return e;
    }

    /** A message a member published in a room (from the push service), kept; what the room's
     *  members receive of it (elem), or null when it is no member's message. */
    static JSONObject said(Store store, String userName, String room, JSONObject message) {
        JSONObject user = store.first("user", "UserName", userName);
        if (user == null || message == null || message.get("message_elem_array") == null) return null;
        JSONObject m = new JSONObject(true);
        m.put("RoomId", room);
        m.put("UserId", user.get("UserId"));
        m.put("Elems", message.getString("message_elem_array"));
        m.put("Time", Store.now());
        return elem(store.insert("trtcmsg", "MsgId", m));
    }

    /** {code}: the user is no longer online in the room. */
    static Object leave(Req r) {
        int me = r.need().getIntValue("UserId");
        for (JSONObject o : r.store.where("trtconline", o -> o.getIntValue("UserId") == me && o.getString("RoomId").equals(r.str("room"))))
            r.store.delete("trtconline", o);
        return Server.c(1, "");
    }

    /** {code}: a minute of the user's audio/video time used. */
    static Object useMinutes(Req r) {
        JSONObject m = r.store.first("trtcminutes", "UserId", r.need().getIntValue("UserId"));
        if (m == null || m.getIntValue("Minutes") <= 0) return Server.c(-1, "音视频时长已用完");
        m.put("Minutes", m.getIntValue("Minutes") - 1);
        return Server.c(1, "");
    }

    /** {code 0, walletBalance (fen), allowLinkMicMinutes}: the user's wallet and audio/video minutes. */
    static Object myMinutes(Req r) {
        int me = r.need().getIntValue("UserId");
        JSONObject a = Server.c(0, "");
        a.put("walletBalance", WalletRoutes.wallet(r.store, me).getIntValue("Balance"));
        a.put("allowLinkMicMinutes", minutes(r.store, me));
        return a;
    }
}
