/*
 * Stand-in for the platform's HTTP server: consultations beyond their list (Api/Consult and
 * Consult controllers), paid from the wallet (WalletRoutes); the tags they are searched by are
 * listed by MeetingRoutes' tag routes.
 * "consultconfig" is an organisation's units (Slots minutes a slot, Spaces minutes between slots,
 * Words a word unit, Audios and Videos minutes); "consultteacher" an expert's service (IsEnable,
 * prices per unit in fen, as text; Manner its hours' kind); a consultation's tags (table "tag",
 * module 8) are joined to it in "consulttag". A consultation's requests are
 * "consultstatus" rows (the first and each one added after it ended; Status as the
 * consultation's: 0 waiting, 1 accepted, 2 refused, 3 refunded, 4 ended), its replies
 * "consultreply" rows. An expert's service hours are "consultslot" rows (StartTime and EndTime
 * in minutes of the day) of a SlotDay: a weekday 1-7 by week (Manner 2), a date (3) or every
 * day (4). The expert lists of those who may serve the user and of those who served them are
 * here too.
 */
package platform;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

class ConsultRoutes {
    static void register(Server s) {
        s.route("/consult/IsCanAddPower", ConsultRoutes::canAdd);
        s.route("/api/Consult/IsCanConsultationAccept", ConsultRoutes::canAccept);
        s.route("/api/ke/getindexinfo", ConsultRoutes::experts);
        s.route("/Api/Consult/GetConsultConfigJson", ConsultRoutes::config);
        s.route("/Api/Consult/GetTeacherConfigJson", ConsultRoutes::teacherConfig);
        s.route("/Api/Consult/AddConsultInfoJson", ConsultRoutes::add);
        s.route("/Api/Consult/GetConsultInfo", ConsultRoutes::info);
        s.route("/Api/Consult/EditConsultTitleJson", r -> edit(r, "Title", r.str("newtitle")));
        s.route("/Api/Consult/EditConsultContentsJson", r -> edit(r, "Contents", r.str("contents")));
        s.route("/Api/Consult/AddNewTag", ConsultRoutes::addTags);
        s.route("/Api/Consult/DeleteTags", ConsultRoutes::deleteTag);
        s.route("/Api/Consult/Reply", ConsultRoutes::reply);
        s.route("/Api/Consult/ReplyListNew", ConsultRoutes::replies);
        s.route("/Api/Consult/ReplyListByGlobalNo", ConsultRoutes::replies);
        s.route("/Api/Consult/AcceptConsultJson", ConsultRoutes::accept);
        s.route("/Consult/SetConsultTeacherConfigEnable", r -> set(r, "IsEnable", "isEnable"));
        s.route("/Consult/SetConsultTeacherConfigWordsMoney", r -> set(r, "WordMoney", "wordMoney", "AudioMoney", "audioMoney",
                "VideoMoney", "videoMoney", "ReplyMinute", "replyMinute"));
        s.route("/Consult/SetConsultTeacherConfigSlotMoneyJson", r -> set(r, "SlotMoney", "slotMoney", "BespeakMinute", "bespeakMinute"));
        s.route("/Consult/GetTeacherSetDayListJson", ConsultRoutes::setDays);
        s.route("/Consult/SetConsultTeacherSlotJson", ConsultRoutes::setSlots);
        s.route("/Api/Consult/GetTeacherSlotDayListJson", ConsultRoutes::freeSlots);
        s.route("/Api/Consult/AddConsultStatusJson", ConsultRoutes::addRequest);
        s.route("/api/sales/teacher/mayserverteacher/list", r -> SalesRoutes.teachers(r, t -> t.getIntValue("UserId") != r.need().getIntValue("UserId")
                && serving(r.store, t.getIntValue("UserId"), t.getIntValue("RootId"))));
        s.route("/api/sales/teacher/serverformeteacher/list", r -> SalesRoutes.teachers(r, t -> !r.store.where("consult", c ->
                c.getIntValue("UserId") == r.need().getIntValue("UserId") && c.getIntValue("ToUserId") == t.getIntValue("UserId")
                && (c.getIntValue("Status") == 1 || c.getIntValue("Status") == 4)).isEmpty()));
    }

    static JSONObject service(Store store, int userId, int root) {
        List<JSONObject> found = store.where("consultteacher", t -> t.getIntValue("UserId") == userId && t.getIntValue("RootId") == root);
        return found.isEmpty() ? null : found.get(0);
    }

    static boolean serving(Store store, int userId, int root) {
        JSONObject t = service(store, userId, root);
        return t != null && t.getBooleanValue("IsEnable");
    }

    /** {code}: 1 when the user may start a consultation with toUserId (themself: with anyone
     *  serving), 0 for guests and for experts not serving. */
    static Object canAdd(Req r) {
        JSONObject s = r.need();
        int to = r.num("toUserId", 0);
        JSONObject user = r.store.first("user", "UserId", s.get("UserId"));
        boolean may = !user.getBooleanValue("IsGuest") && (to == 0 || to == s.getIntValue("UserId") || serving(r.store, to, s.getIntValue("RootId")));
        return Server.c(may ? 1 : 0, may ? "" : "该专家暂未开通咨询服务");
    }

    /** {code}: 1 when the user is an approved expert of the organisation, who takes consultations. */
    static Object canAccept(Req r) {
        JSONObject s = r.need();
        JSONObject t = SalesRoutes.teacher(r.store, s.getIntValue("UserId"), s.getIntValue("RootId"));
        return Server.c(t != null && t.getIntValue("ApplyState") == 1 ? 1 : 0, "");
    }

    /** {Result, TeacherList[KeTeacherInfoModel]}: the organisation's experts serving consultations. */
    static Object experts(Req r) {
        int root = r.need().getIntValue("RootId");
        JSONArray list = new JSONArray();
        for (JSONObject t : r.store.where("teacher", t -> t.getIntValue("RootId") == root && t.getIntValue("ApplyState") == 1
                && serving(r.store, t.getIntValue("UserId"), root))) {
            JSONObject v = t.clone();
            v.putAll(ElectricityRoutes.person(r.store, t.get("UserId")));
            list.add(v);
        }
        JSONObject answer = Server.r(1, "");
        answer.put("TeacherList", list);
        return answer;
    }

    /** {code, Config[ConsultConfigEntity]}: the organisation's consultation units. */
    static Object config(Req r) {
        JSONObject found = r.store.first("consultconfig", "RootId", r.need().get("RootId"));
        if (found == null) return Server.c(-1, "本机构未配置咨询");
        JSONObject answer = Server.c(1, "");
        answer.put("Config", found);
        return answer;
    }

    /** {code, TeacherConfig[ConsultTeacherConfigEntity]}: an expert's service (the user's own when no teacherUserId). */
    static Object teacherConfig(Req r) {
        JSONObject s = r.need();
        int id = r.num("teacherUserId", 0) > 0 ? r.num("teacherUserId", 0) : s.getIntValue("UserId");
        JSONObject t = service(r.store, id, s.getIntValue("RootId"));
        if (t == null) return Server.c(-1, "该专家暂未开通咨询服务");
        JSONObject v = t.clone();
        JSONObject person = ElectricityRoutes.person(r.store, id);
        v.put("RealName", person.get("RealName"));
        v.put("UserRealName", person.get("RealName"));
        v.put("Avatar", person.get("Avatar"));
        JSONObject answer = Server.c(1, "");
        answer.put("TeacherConfig", v);
        return answer;
    }

    /** Pays Money from the user's wallet for a consultation with an expert serving; the refusal, or null. */
    static JSONObject pay(Req r, JSONObject s, int to) {
        if (!serving(r.store, to, s.getIntValue("RootId"))) return Server.c(-2, "该专家暂未开通咨询服务");
        if (!WalletRoutes.pay(r.store, s.getIntValue("UserId"), r.num("Money", 0))) return Server.c(-6, "你的账号余额不足，请充值后再发起咨询！");
        return null;
    }

    /** {code, msg}: starts a consultation with an expert serving, paid from the wallet: -6 when
     *  the balance is below Money; the consultation waits (Status 0) for the expert. */
    static Object add(Req r) {
        JSONObject s = r.need();
        int to = r.num("ToUserId", 0);
        if (r.str("Title").isEmpty()) return Server.c(-1, "咨询标题不能为空");
        JSONObject refused = pay(r, s, to);
        if (refused != null) return refused;
        JSONObject c = new JSONObject(true);
        c.put("RootId", s.get("RootId"));
        c.put("UserId", s.get("UserId"));
        c.put("ToUserId", to);
        for (String key : new String[]{"Title", "Contents", "AttachmentIds", "ConsultType", "Unit", "Price", "Number", "Money", "BespeakDay",
                "SlotConfigIds", "StartTime", "EndTime"})
            c.put(key, r.str(key));
        c.put("ConsultType", r.num("ConsultType", 2));
        c.put("Status", 0);
        c.put("CreateTime", Store.now());
        c.put("UpdateTime", c.get("CreateTime"));
        r.store.insert("consult", "ConsultId", c);
        request(r, c);
        return Server.c(1, "咨询已发起");
    }

    /** A request of the consultation, from the parameters AddConsultInfoJson and AddConsultStatusJson send. */
    static JSONObject request(Req r, JSONObject c) {
        JSONObject st = new JSONObject(true);
        st.put("ConsultId", c.get("ConsultId"));
        st.put("RootId", c.get("RootId"));
        st.put("UserId", c.get("UserId"));
        st.put("TeacherUserId", c.get("ToUserId"));
        st.put("Status", 0);
        st.put("ConsultType", r.num("ConsultType", 2));
        for (String key : new String[]{"Unit", "Price", "Number", "Money", "StartTime", "EndTime"}) st.put(key, r.num(key, 0));
        st.put("BespeakDay", r.str("BespeakDay"));
        st.put("CreateTime", Store.now());
        st.put("UpdateTime", st.get("CreateTime"));
        st.put("Deadline", LocalDateTime.now().plusDays(1).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        return r.store.insert("consultstatus", "StatusId", st);
    }

    /** The consultation of consultId in the session's organisation. */
    static JSONObject consult(Req r, JSONObject s) {
        JSONObject c = r.store.first("consult", "ConsultId", r.num("consultId", 0));
        if (c == null || c.getIntValue("RootId") != s.getIntValue("RootId")) throw new Server.Refused(404, "咨询不存在");
        return c;
    }

    static List<JSONObject> statuses(Store store, JSONObject c) {
        return store.where("consultstatus", st -> st.getIntValue("ConsultId") == c.getIntValue("ConsultId"));
    }

    static JSONArray tagsOf(Store store, JSONObject c) {
        JSONArray tags = new JSONArray();
        for (JSONObject link : store.where("consulttag", t -> t.getIntValue("ConsultId") == c.getIntValue("ConsultId"))) {
            JSONObject tag = store.first("tag", "TagId", link.get("TagId")).clone();
            tag.put("Id", tag.get("TagId"));
            tags.add(tag);
        }
        return tags;
    }

    /** {code, ConsultInfo, StatusList, Tags, IsCanSpeak, IsFollow, PunishStr, RealtimeState,
     *  ServerTime}: a consultation as its asker or expert sees it. */
    static Object info(Req r) {
        JSONObject s = r.need();
        JSONObject c = consult(r, s);
        int me = s.getIntValue("UserId");
        JSONObject answer = Server.c(1, "");
        answer.put("ConsultInfo", CommunityRoutes.shown(r.store, c));
        answer.put("StatusList", statuses(r.store, c));
        answer.put("Tags", tagsOf(r.store, c));
        answer.put("IsCanSpeak", (me == c.getIntValue("UserId") || me == c.getIntValue("ToUserId")) && c.getIntValue("Status") <= 1);
        answer.put("IsFollow", false);
        answer.put("PunishStr", "");
        answer.put("RealtimeState", 0);
        answer.put("ServerTime", Store.now());
        return answer;
    }

    /** {code, msg}: the asker changes the consultation's title or content (with its attachments). */
    static Object edit(Req r, String key, String value) {
        JSONObject s = r.need();
        JSONObject c = consult(r, s);
        if (c.getIntValue("UserId") != s.getIntValue("UserId")) return Server.c(-1, "只有咨询者可以修改");
        if (value.isEmpty()) return Server.c(-1, "内容不能为空");
        c.put(key, value);
        if (key.equals("Contents")) c.put("AttachmentIds", r.str("attachmentIds"));
        c.put("UpdateTime", Store.now());
        return Server.c(1, "修改成功");
    }

    /** {code, msg}: tags the consultation with each name of newTag (split at spaces), made for the
     *  user as consultation tags when new. */
    static Object addTags(Req r) {
        JSONObject s = r.need();
        JSONObject c = consult(r, s);
        for (String name : r.str("newTag").split("\\s+")) {
            if (name.isEmpty()) continue;
            int id = MeetingRoutes.tagNamed(r.store, s.getIntValue("UserId"), 8, name).getIntValue("TagId");
            if (r.store.where("consulttag", t -> t.getIntValue("ConsultId") == c.getIntValue("ConsultId")
                    && t.getIntValue("TagId") == id).isEmpty()) {
                JSONObject link = new JSONObject(true);
                link.put("ConsultId", c.get("ConsultId"));
                link.put("TagId", id);
                r.store.insert("consulttag", null, link);
            }
        }
        return Server.c(1, "添加成功");
    }

    /** {code, Data[TagsEntity]}: takes a tag off the consultation; the tags left. */
    static Object deleteTag(Req r) {
        JSONObject c = consult(r, r.need());
        for (JSONObject link : r.store.where("consulttag", t -> t.getIntValue("ConsultId") == c.getIntValue("ConsultId")
                && t.getIntValue("TagId") == r.num("tagid", 0)))
            r.store.delete("consulttag", link);
        JSONObject answer = Server.c(1, "删除成功");
        answer.put("Data", tagsOf(r.store, c));
        return answer;
    }

    static JSONObject addReply(Req r, JSONObject c, int userId, String contents, String attachmentIds) {
        JSONObject reply = new JSONObject(true);
        reply.put("ConsultId", c.get("ConsultId"));
        reply.put("RootId", c.get("RootId"));
        reply.put("UserId", userId);
        reply.put("Contents", contents);
        reply.put("AttachmentIds", attachmentIds);
        reply.put("CreateTime", Store.now());
        c.put("UpdateTime", reply.get("CreateTime"));
        return r.store.insert("consultreply", "ReplyId", reply);
    }

    /** {code, msg, IsShowAlert}: the asker or the expert replies while the consultation runs. */
    static Object reply(Req r) {
        JSONObject s = r.need();
        JSONObject c = consult(r, s);
        int me = s.getIntValue("UserId");
        if (me != c.getIntValue("UserId") && me != c.getIntValue("ToUserId")) return Server.c(-1, "无权回复");
        if (r.str("contents").isEmpty() && r.str("attachmentIds").isEmpty()) return Server.c(-1, "回复内容不能为空");
        addReply(r, c, me, r.str("contents"), r.str("attachmentIds"));
        JSONObject answer = Server.c(1, "回复成功");
        answer.put("IsShowAlert", false);
        return answer;
    }

    /** {code, ReplyData[ConsultRepliesEntity], OtherReply}: the replies, latest first, numbered
     *  from the first (ReplyNo 1); pullType -1 asks for those before replyId (none: one page), or
     *  with no replyId (by globalNo) for that page. */
    static Object replies(Req r) {
        JSONObject c = consult(r, r.need());
        List<JSONObject> all = r.store.where("consultreply", x -> x.getIntValue("ConsultId") == c.getIntValue("ConsultId"));
        JSONArray data = new JSONArray();
        for (int i = all.size() - 1; i >= 0 && (r.num("pullType", 0) != -1 || r.num("replyId", 0) == 0); i--) {
            JSONObject v = all.get(i).clone();
            ReplyThreads.author(r.store, v, v);
            v.put("ReplyNo", i + 1);
            v.put("GlobalNo", i + 1);
            v.put("BaseNo", i + 1);
            v.put("ReplyGlobalNo", i + 1);
            v.put("ReplyTime", v.get("CreateTime"));
            v.put("UpdateTime", v.get("CreateTime"));
            v.put("ReplyContent", v.get("Contents"));
            v.put("Attachments", AttachmentRoutes.models(r.store, v.getString("AttachmentIds")));
            v.put("Comments", new JSONArray());
            data.add(v);
        }
        JSONObject answer = Server.c(1, "");
        answer.put("ReplyData", data);
        answer.put("OtherReply", new JSONArray());
        return answer;
    }

    /** {code, msg, IsShowAlert}: the expert accepts the waiting request statusId (or refuses it,
     *  isAccept=false), with the reply as a reply of the consultation. */
    static Object accept(Req r) {
        JSONObject s = r.need();
        JSONObject c = consult(r, s);
        if (c.getIntValue("ToUserId") != s.getIntValue("UserId")) return Server.c(-1, "只有被咨询的专家可以处理");
        JSONObject st = r.store.first("consultstatus", "StatusId", r.num("statusId", 0));
        if (st == null || st.getIntValue("ConsultId") != c.getIntValue("ConsultId") || st.getIntValue("Status") != 0)
            return Server.c(-1, "该咨询不在等待接受中");
        boolean accepted = !"false".equalsIgnoreCase(r.str("isAccept"));
        st.put("Status", accepted ? 1 : 2);
        st.put("UpdateTime", Store.now());
        c.put("Status", st.get("Status"));
        if (!r.str("contents").isEmpty()) addReply(r, c, s.getIntValue("UserId"), r.str("contents"), "");
        JSONObject answer = Server.c(1, accepted ? "已接受咨询" : "已拒绝咨询");
        answer.put("IsShowAlert", false);
        return answer;
    }

    /** {code, msg}: the expert's own service, its fields (key) set from the parameters (name) sent. */
    static Object set(Req r, String... keysAndNames) {
        JSONObject s = r.need();
        JSONObject t = service(r.store, s.getIntValue("UserId"), s.getIntValue("RootId"));
        JSONObject expert = SalesRoutes.teacher(r.store, s.getIntValue("UserId"), s.getIntValue("RootId"));
        if (t == null || expert == null || expert.getIntValue("ApplyState") != 1)
            return Server.c(-1, "您还不是本机构的专家");
        for (int i = 0; i < keysAndNames.length; i += 2) {
            String value = r.str(keysAndNames[i + 1]);
            t.put(keysAndNames[i], keysAndNames[i].equals("IsEnable") ? (Object) Boolean.parseBoolean(value)
                    : keysAndNames[i].endsWith("Minute") ? (Object) r.num(keysAndNames[i + 1], 0) : value.isEmpty() ? null : value);
        }
        return Server.c(1, "保存成功");
    }

    static String hm(int minutes) {
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    /** The days of a manner between two dates: the weekdays 1-7, each date, or the one "every day". */
    static List<String> days(int manner, String begin, String end) {
        List<String> days = new java.util.ArrayList<>();
        if (manner == 2) for (int d = 1; d <= 7; d++) days.add(String.valueOf(d));
        else if (manner == 4) days.add("0");
        else if (!begin.isEmpty() && !end.isEmpty())
            for (LocalDate d = LocalDate.parse(begin); !d.isAfter(LocalDate.parse(end)) && days.size() < 31; d = d.plusDays(1))
                days.add(d.toString());
        return days;
    }

    static JSONObject slotList(JSONArray days) {
        JSONObject answer = Server.c(1, "");
        answer.put("SlotList", days);
        return answer;
    }

    /** {code, SlotList[TeacherSlotDayModel]}: the expert's service hours of each day of a manner. */
    static Object setDays(Req r) {
        JSONObject s = r.need();
        int manner = r.num("manner", 2);
        JSONArray list = new JSONArray();
        for (String day : days(manner, r.str("beginTime"), r.str("endTime"))) {
            JSONObject d = new JSONObject(true);
            d.put("SlotDay", manner == 3 ? day + " 00:00:00" : day);
            d.put("SlotDayStr", manner == 3 ? day + " 00:00:00" : day);
            JSONArray slots = new JSONArray();
            for (JSONObject slot : r.store.where("consultslot", x -> x.getIntValue("UserId") == s.getIntValue("UserId")
                    && x.getIntValue("Manner") == manner && x.getString("SlotDay").equals(d.getString("SlotDay")))) {
                JSONObject v = slot.clone();
                v.put("StartTimeStr", hm(slot.getIntValue("StartTime")));
                v.put("EndTimeStr", hm(slot.getIntValue("EndTime")));
                slots.add(v);
            }
            d.put("Slots", slots);
            list.add(d);
        }
        return slotList(list);
    }

    /** {code, msg}: the expert's service hours of a manner replaced by the slots sent, the
     *  service then running by that manner between startTime and endTime. */
    static Object setSlots(Req r) {
        JSONObject s = r.need();
        JSONObject t = service(r.store, s.getIntValue("UserId"), s.getIntValue("RootId"));
        if (t == null) return Server.c(-1, "您还没有开通咨询服务");
        int manner = r.num("manner", 2);
        for (JSONObject old : r.store.where("consultslot", x -> x.getIntValue("UserId") == s.getIntValue("UserId")
                && x.getIntValue("Manner") == manner))
            r.store.delete("consultslot", old);
        for (Object o : JSON.parseArray(r.str("slots"))) {
            JSONObject day = (JSONObject) o;
            for (Object x : day.getJSONArray("Slots")) {
                JSONObject slot = new JSONObject(true);
                slot.put("UserId", s.get("UserId"));
                slot.put("Manner", manner);
                slot.put("SlotDay", day.getString("SlotDay"));
                slot.put("StartTime", ((JSONObject) x).getIntValue("StartTime"));
                slot.put("EndTime", ((JSONObject) x).getIntValue("EndTime"));
                r.store.insert("consultslot", "SlotConfigId", slot);
            }
        }
        t.put("Manner", manner);
        t.put("StartTime", r.str("startTime") + " 00:00:00");
        t.put("EndTime", r.str("endTime") + " 00:00:00");
        return Server.c(1, "保存成功");
    }

    /** {code, SlotList[TeacherSlotDayModel]}: the expert's free priced periods (Slots minutes,
     *  Spaces apart) of each day from beginTime to endTime, by the manner the service runs. */
    static Object freeSlots(Req r) {
        JSONObject s = r.need();
        JSONObject config = r.store.first("consultconfig", "RootId", s.get("RootId"));
        JSONObject t = service(r.store, r.num("teacherUserId", 0), s.getIntValue("RootId"));
        if (config == null || t == null) return Server.c(-1, "该专家暂未开通咨询服务");
        int manner = t.getIntValue("Manner");
        JSONArray list = new JSONArray();
        for (String date : days(3, r.str("beginTime"), r.str("endTime"))) {
            String day = manner == 2 ? String.valueOf(LocalDate.parse(date).getDayOfWeek().getValue()) : manner == 4 ? "0" : date + " 00:00:00";
            JSONArray periods = new JSONArray();
            for (JSONObject range : r.store.where("consultslot", x -> x.getIntValue("UserId") == t.getIntValue("UserId")
                    && x.getIntValue("Manner") == manner && x.getString("SlotDay").equals(day))) {
                int sort = 0;
                for (int from = range.getIntValue("StartTime"); from + config.getIntValue("Slots") <= range.getIntValue("EndTime");
                     from += config.getIntValue("Slots") + config.getIntValue("Spaces")) {
                    int start = from;
                    if (!r.store.where("consultstatus", st -> st.getIntValue("TeacherUserId") == t.getIntValue("UserId")
                            && st.getIntValue("Status") <= 1 && st.getString("BespeakDay").startsWith(date)
                            && st.getIntValue("StartTime") <= start && start < st.getIntValue("EndTime")).isEmpty())
                        continue;
                    JSONObject p = new JSONObject(true);
                    p.put("SlotConfigId", range.get("SlotConfigId"));
                    p.put("TeacherSetId", range.get("SlotConfigId"));
                    p.put("Sort", sort++);
                    p.put("StartTime", start);
                    p.put("EndTime", start + config.getIntValue("Slots"));
                    p.put("StartTimeStr", hm(start));
                    p.put("EndTimeStr", hm(start + config.getIntValue("Slots")));
                    periods.add(p);
                }
            }
            JSONObject d = new JSONObject(true);
            d.put("SlotDay", date + " 00:00:00");
            d.put("Slots", periods);
            list.add(d);
        }
        return slotList(list);
    }

    /** {code, msg}: the asker adds a request to their consultation once the last one was refused
     *  or ended, paid as a new one; the consultation waits for the expert again. */
    static Object addRequest(Req r) {
        JSONObject s = r.need();
        JSONObject c = r.store.first("consult", "ConsultId", r.num("ConsultId", 0));
        if (c == null || c.getIntValue("UserId") != s.getIntValue("UserId")) return Server.c(-1, "咨询不存在");
        if (c.getIntValue("Status") < 2) return Server.c(-1, "该咨询尚未结束");
        JSONObject refused = pay(r, s, c.getIntValue("ToUserId"));
        if (refused != null) return refused;
        request(r, c);
        c.put("Status", 0);
        c.put("ConsultType", r.num("ConsultType", 2));
        c.put("UpdateTime", Store.now());
        if (!r.str("Contents").isEmpty()) addReply(r, c, s.getIntValue("UserId"), r.str("Contents"), r.str("AttachmentIds"));
        return Server.c(1, "追加咨询已发起");
    }
}
