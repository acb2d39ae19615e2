/*
 * Stand-in for the platform's HTTP server: learning-exchange topics (学习交流; the Subject and
 * SpeakUser controllers, and the topics' tags of /Tag/LoadTags). "subject" rows: SubjectId, RootId,
 * CreateUserId, Title, Contents, TypeId, IsDirect, IsExtend (open to the organisation), IsSpeak
 * (its other members speak without asking), AttachmentIds (upload ids), JoinUser [{UserId,
 * LookTime}] the participants, TagIds (table "tag", module 3), RedPacket (or none), AddTime,
 * UpdateTime. A topic's replies are the reply thread "Subject:<SubjectId>" (ReplyThreads), whose
 * actions this controller counts as done with Result 0, a quote with 1. "speakuser" rows:
 * SpeakUserId, DataId (the topic), UserId, State (0 asking, 1 allowed, 2 refused), CreateTime.
 */
package platform;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.function.BiConsumer;

class SubjectRoutes {
    static final int TAG_MODULE = 3;

    static void register(Server s) {
        s.route("/Subject/MyListJson", SubjectRoutes::list);
        s.route("/Subject/GetSubjectInfo/{subjectId}", SubjectRoutes::info);
        s.route("/Subject/Add", SubjectRoutes::add);
        s.route("/Subject/EditTitle/{subjectId}", edit((t, r) -> t.put("Title", r.str("newTitle"))));
        s.route("/Subject/EditType/{subjectId}", edit((t, r) -> t.put("TypeId", r.num("typeId", 0))));
        s.route("/Subject/EditIsDirect/{subjectId}", edit((t, r) -> t.put("IsDirect", r.num("isDirect", 0))));
        s.route("/Subject/EditUser/{subjectId}", edit((t, r) -> t.put("JoinUser", joinUsers(t, r.str("newUserIds")))));
        s.route("/Subject/editExtend/{subjectId}", edit((t, r) -> {
            t.put("IsExtend", r.num("isExtend", 0));
            t.put("IsSpeak", r.num("isSpeak", 0));
        }));
        s.route("/Subject/EditSubjectContent/{subjectId}", edit((t, r) -> {
            t.put("Contents", r.str("newContent"));
            t.put("AttachmentIds", r.str("attachments"));
        }));
        s.route("/Subject/AddNewTag/{subjectId}", SubjectRoutes::addTags);
        s.route("/Subject/EditTags/{subjectId}", SubjectRoutes::editTags);
        s.route("/Subject/ReplyListNew", r -> ReplyThreads.list(r, thread(r, "id"), 0));
        s.route("/Subject/Reply/{subjectId}", r -> ReplyThreads.add(r, thread(r, "subjectId"), "", 0));
        s.route("/Subject/ReplyRef/{replyId}", r -> ReplyThreads.quote(r, "replyId", 1));
        s.route("/Subject/ReplyComment", r -> ReplyThreads.addComment(r, 0));
        s.route("/Subject/ReplyEdit/{subjectId}", r -> ReplyThreads.edit(r, 0));
        s.route("/Subject/CommentEdit/{commentId}", r -> ReplyThreads.editComment(r, "commentId", 0));
        s.route("/Subject/CommentDelete/{commentId}", r -> ReplyThreads.deleteComment(r, "commentId", 0));
        s.route("/Subject/ReplyDelete", r -> ReplyThreads.delete(r, 0));
        s.route("/SpeakUser/GetSpeakUserByPage", SubjectRoutes::speakers);
        s.route("/SpeakUser/SetSpeakState", SubjectRoutes::setSpeakState);
    }

    static boolean creator(JSONObject t, int userId) {
        return t.getIntValue("CreateUserId") == userId;
    }

    static boolean joined(JSONObject t, int userId) {
        return t.getJSONArray("JoinUser").stream().anyMatch(u -> ((JSONObject) u).getIntValue("UserId") == userId);
    }

    /** Whether the session sees the topic: its organisation's, and the user's own, joined or open. */
    static boolean sees(JSONObject s, JSONObject t) {
        int me = s.getIntValue("UserId");
        return t.getIntValue("RootId") == s.getIntValue("RootId") && (creator(t, me) || joined(t, me) || t.getIntValue("IsExtend") == 1);
    }

    /** The topic of the parameter that the session sees; refused if none. */
    static JSONObject subject(Req r, String key) {
        JSONObject t = r.store.first("subject", "SubjectId", r.num(key, 0));
        if (t == null || !sees(r.need(), t)) throw new Server.Refused(404, "学习交流不存在");
        return t;
    }

    static String thread(Req r, String key) {
        return "Subject:" + subject(r, key).getIntValue("SubjectId");
    }

    /** {PageData}: the topics the user sees, the latest changed first: roleType 1 those the user
     *  started, 3 those the user takes part in, 4 and 5 those followed or rewarded (nothing here
     *  does either); narrowed by tagId, keyword and the days startTime to endTime. */
    static Object list(Req r) {
        JSONObject s = r.need();
        int me = s.getIntValue("UserId"), role = r.num("roleType", 0);
        String from = r.str("startTime"), to = r.str("endTime");
        List<JSONObject> found = CommunityRoutes.newestFirst(r.store.where("subject", t -> sees(s, t)
                && (role != 1 || creator(t, me)) && (role != 3 || joined(t, me)) && role != 4 && role != 5
                && (r.num("tagId", 0) == 0 || t.getJSONArray("TagIds").contains(r.num("tagId", 0)))
                && t.getString("Title").contains(r.str("keyword"))
                && (from.isEmpty() || t.getString("AddTime").compareTo(from) >= 0)
                && (to.isEmpty() || t.getString("AddTime").substring(0, 10).compareTo(to) <= 0)), "UpdateTime");
        JSONArray rows = new JSONArray();
        for (Object o : Server.page(found, r.num("pageIndex", 1), r.num("pageSize", 10))) {
            JSONObject t = (JSONObject) o, creator = ElectricityRoutes.person(r.store, t.get("CreateUserId"));
            JSONObject row = new JSONObject(true);
            row.put("SubjectId", t.get("SubjectId"));
            row.put("Title", t.get("Title"));
            row.put("CreateUserId", t.get("CreateUserId"));
            row.put("CreateUserName", creator.get("RealName"));
            row.put("CreateAvatar", creator.get("Avatar"));
            row.put("CreateSex", creator.get("Sex"));
            row.put("AddTime", t.get("AddTime"));
            row.put("UpdateTime", t.get("UpdateTime"));
            row.put("TagList", MeetingRoutes.tagList(r.store, t));
            rows.add(row);
        }
        JSONObject answer = Server.r(1, "");
        answer.put("recoedCount", found.size());
        answer.put("PageData", rows);
        return answer;
    }

    static JSONObject speakRow(Store store, Object subjectId, int userId) {
        List<JSONObject> rows = store.where("speakuser", x -> x.getString("DataId").equals(String.valueOf(subjectId)) && x.getIntValue("UserId") == userId);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The topic with its participants, attachments and tags, and the user's part in it
     *  (IsSpeaker: a member who neither started nor joined it, SpeakerState: -1 never asked to
     *  speak); the user's first look as a participant is kept. */
    static Object info(Req r) {
        JSONObject s = r.need(), t = subject(r, "subjectId");
        int me = s.getIntValue("UserId");
        JSONArray joinUsers = new JSONArray(), all = new JSONArray();
        for (Object o : t.getJSONArray("JoinUser")) {
            JSONObject j = (JSONObject) o;
            if (j.getIntValue("UserId") == me && j.getString("LookTime").isEmpty()) j.put("LookTime", Store.now());
            JSONObject u = ElectricityRoutes.person(r.store, j.get("UserId"));
            all.add(u.clone());
            u.put("LookTime", j.get("LookTime"));
            u.put("IsRead", !j.getString("LookTime").isEmpty());
            joinUsers.add(u);
        }
        JSONObject creator = ElectricityRoutes.person(r.store, t.get("CreateUserId"));
        all.add(0, creator);
        JSONObject si = new JSONObject(true);
        for (String key : new String[]{"SubjectId", "Title", "TypeId", "IsDirect", "IsExtend", "IsSpeak", "AddTime", "UpdateTime"}) si.put(key, t.get(key));
        si.put("MobileContent", t.get("Contents"));
        si.put("TypeName", "");
        si.put("Tags", MeetingRoutes.tagList(r.store, t));
        JSONObject speak = speakRow(r.store, t.get("SubjectId"), me);
        JSONObject answer = Server.r(1, "");
        answer.put("SubjectInfo", si);
        answer.put("Attachmant", AttachmentRoutes.models(r.store, t.getString("AttachmentIds")));
        answer.put("JoinUser", joinUsers);
        answer.put("AlluserJson", all.toJSONString());
        answer.put("CreateUserId", t.get("CreateUserId"));
        answer.put("CreateUserName", creator.get("RealName"));
        answer.put("RedPacketInfo", t.get("RedPacket"));
        answer.put("IsSpeak", t.getIntValue("IsSpeak") == 1);
        answer.put("IsSpeaker", !creator(t, me) && !joined(t, me));
        answer.put("SpeakerState", speak == null ? -1 : speak.getIntValue("State"));
        return answer;
    }

    /** The participants of a comma list of ids, keeping the looks of those who stay. */
    static JSONArray joinUsers(JSONObject t, String ids) {
        JSONArray out = new JSONArray();
        for (String id : ids.split(",")) {
            if (id.trim().isEmpty()) continue;
            JSONObject j = new JSONObject(true);
            j.put("UserId", Integer.parseInt(id.trim()));
            j.put("LookTime", "");
            if (t != null) for (Object o : t.getJSONArray("JoinUser"))
                if (((JSONObject) o).getIntValue("UserId") == j.getIntValue("UserId")) j.put("LookTime", ((JSONObject) o).get("LookTime"));
            out.add(j);
        }
        return out;
    }

    /** A new topic of the user in the session's organisation; with a red packet, its money
     *  (yuan) is taken from the user's wallet, and refused when the wallet holds too little. The
     *  client reads no answer of Add, and takes any but a failed one (404, 5xx) as done, so a
     *  refusal fails with 500. */
    static Object add(Req r) {
        JSONObject s = r.need();
        if (r.str("title").isEmpty() || r.str("content").isEmpty()) throw new Server.Refused(500, "请输入标题和内容");
        JSONObject t = new JSONObject(true);
        t.put("RootId", s.get("RootId"));
        t.put("CreateUserId", s.get("UserId"));
        t.put("Title", r.str("title"));
        t.put("Contents", r.str("content"));
        t.put("TypeId", r.num("typeId", 0));
        t.put("IsDirect", r.num("isDirect", 0));
        t.put("IsExtend", r.num("isExtend", 0));
        t.put("IsSpeak", r.num("isSpeak", 0));
        t.put("AttachmentIds", r.str("attIds"));
        t.put("JoinUser", joinUsers(null, r.str("joinUserIds")));
        t.put("TagIds", new JSONArray());
        if (Boolean.parseBoolean(r.str("isOpenRedPacket"))) {
            int money = r.num("redPacketMoney", 0) * 100;
            if (money <= 0 || !WalletRoutes.pay(r.store, s.getIntValue("UserId"), money)) throw new Server.Refused(500, "余额不足");
            JSONObject packet = new JSONObject(true);
            packet.put("RedPacketMaxMoney", money);
            packet.put("RedPacketPercent", r.num("redPacketPercent", 0));
            packet.put("GrabStareTime", "/Date(" + (System.currentTimeMillis() + r.num("grabStartDay", 0) * 86400000L) + ")/");
            t.put("RedPacket", packet);
        }
        t.put("AddTime", Store.now());
        t.put("UpdateTime", t.get("AddTime"));
        r.store.insert("subject", "SubjectId", t);
        return Server.r(1, "保存成功");
    }

    /** A change its starter makes to a topic; refused to others. */
    static Server.Handler edit(BiConsumer<JSONObject, Req> change) {
        return r -> {
            JSONObject t = subject(r, "subjectId");
            if (!creator(t, r.need().getIntValue("UserId"))) throw new Server.Refused(403, "只有发起人可以修改");
            change.accept(t, r);
            t.put("UpdateTime", Store.now());
            return Server.r(1, "保存成功");
        };
    }

    /** The space-separated tags of newTag put on the topic, each made the user's tag first where
     *  the user has none of that name. */
    static Object addTags(Req r) {
        JSONObject t = subject(r, "subjectId");
        for (String name : r.str("newTag").split("\\s+")) {
            if (name.isEmpty()) continue;
            int id = MeetingRoutes.tagNamed(r.store, r.need().getIntValue("UserId"), TAG_MODULE, name).getIntValue("TagId");
            if (!t.getJSONArray("TagIds").contains(id)) t.getJSONArray("TagIds").add(id);
        }
        return Server.r(1, "保存成功");
    }

    /** The tag tagId put on the topic, or with isAdd false taken off. */
    static Object editTags(Req r) {
        JSONObject t = subject(r, "subjectId");
        Integer id = r.num("tagId", 0);
        t.getJSONArray("TagIds").remove(id);
        if (Boolean.parseBoolean(r.str("isAdd")) && r.store.first("tag", "TagId", id) != null) t.getJSONArray("TagIds").add(id);
        return Server.r(1, "保存成功");
    }

    /** {Result, recoedCount, mytag}: the user's topic tags and those on the topic dataId. */
    static Object tags(Req r) {
        JSONObject s = r.need();
        JSONObject t = r.store.first("subject", "SubjectId", r.num("dataId", 0));
        List<Object> on = t != null && sees(s, t) ? t.getJSONArray("TagIds") : new JSONArray();
        List<JSONObject> found = r.store.where("tag", x -> x.getIntValue("Module") == TAG_MODULE
                && (x.getIntValue("UserId") == s.getIntValue("UserId") || on.contains(x.getIntValue("TagId"))));
        JSONObject answer = Server.r(1, "");
        answer.put("recoedCount", found.size());
        answer.put("mytag", Server.page(found, r.num("page", 1), r.num("pageSize", 20)));
        return answer;
    }

    /** {Result: how many, recoedCount, PageData}: those asking to speak in the topic dataId
     *  (type 0) or allowed to (type 1), with their organisation and role. */
    static Object speakers(Req r) {
        JSONObject t = subject(r, "dataId");
        int state = r.num("type", 0);
        List<JSONObject> found = r.store.where("speakuser", x -> x.getString("DataId").equals(t.getString("SubjectId")) && x.getIntValue("State") == state);
        JSONObject org = r.store.first("organisation", "RootId", t.get("RootId"));
        JSONArray rows = new JSONArray();
        for (Object o : Server.page(found, r.num("page", 1), r.num("pageSize", 10))) {
            JSONObject x = (JSONObject) o, row = ElectricityRoutes.person(r.store, x.get("UserId"));
            ReplyThreads.author(r.store, x, row);
            row.put("CompanyName", org.get("CompanyName"));
            row.put("State", x.get("State"));
            row.put("CreateTime", x.get("CreateTime"));
            rows.add(row);
        }
        JSONObject answer = Server.r(found.size(), "");
        answer.put("recoedCount", found.size());
        answer.put("PageData", rows);
        return answer;
    }

    /** A member asking to speak in an open topic (state 0, for oneself), or its starter allowing
     *  (1) or refusing (2) one who asked. */
    static Object setSpeakState(Req r) {
        JSONObject s = r.need(), t = subject(r, "dataId");
        int me = s.getIntValue("UserId"), user = r.num("userId", 0), state = r.num("state", -1);
        JSONObject row = speakRow(r.store, t.get("SubjectId"), user);
        if (state == 0 && user == me && !creator(t, me) && !joined(t, me)) {
            if (row == null) {
                row = new JSONObject(true);
                row.put("DataId", t.get("SubjectId"));
                row.put("UserId", me);
                r.store.insert("speakuser", "SpeakUserId", row);
            }
            row.put("CreateTime", Store.now());
        } else if (!((state == 1 || state == 2) && creator(t, me) && row != null)) {
            throw new Server.Refused(403, "不能修改发言状态");
        }
        row.put("State", state);
        return Server.r(1, "");
    }
}
