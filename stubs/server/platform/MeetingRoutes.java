/*
 * Stand-in for the platform's HTTP server: the PlatformMeeting controller's meetings. Table
 * "platformmeeting": PlatformMeetingId, RootId, Title, TypeId (table "meetingtype"), CreateUserId
 * (the host), MeetingFormat (1 online, 2 on site), IsCharge, ChargeAmount (fen), StartTime,
 * EndTime, Address, Contents, TagIds (table "tag", module 16), CreateDate, UpdateTime, IsDemand.
 * Table "meetinguser": who takes part in which meeting (PlatformMeetingId, UserId, Role: 3
 * attendee, 11 leader, 12 staff, 16 bought a ticket). A meeting's replies are the thread
 * "PlatformMeeting:<PlatformMeetingId>" of ReplyThreads.
 * Agents sell a meeting as AgencyRoutes says, at its owner's percents; the platform's own share
 * of a sale is in table "meetingpercent" (SystemPercent, TechnologyPercent).
 * Table "meetinghot": the host's applications to promote (extend) a meeting for a time
 * (ChinaMeetingHot: Id, DataId, DataType, RootId, ToRootId, StartTime, EndTime, AuditStatus 0
 * waiting). Table "meetingcashout": what the host has withdrawn of a meeting's takings.
 * Table "meetingsale": the tickets bought (SaleRecordId, PlatformMeetingId, BuyUserId, Type 1 for
 * online / 2 on site, IsGroupBuy, JoinUsers, SaleMoney, CreateTime), paid from the buyer's wallet;
 * table "meetingrefund": refunds applied for (RefundId, SaleRecordId, UserId, RefundMoney, Reason,
 * State 1 waiting, 2 passed, 3 refused). Table "meetingcourse": what is set under a meeting
 * (PlatformMeetingId, DataType 1: a sub-venue, CourseId, DataId).
 */
package platform;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Comparator;
import java.util.List;

class MeetingRoutes {
    static void register(Server s) {
        s.route("/PlatformMeeting/CanCreatePlatformMeeting", MeetingRoutes::canCreate);
        s.route("/PlatformMeeting/MyListJson", MeetingRoutes::list);
        s.route("/PlatformMeeting/GetTypeList", MeetingRoutes::types);
        s.route("/Tag/LoadMyTags", MeetingRoutes::myTags);
        s.route("/PlatformMeeting/GetPlatformMeetingInfonew/{id}", MeetingRoutes::detail);
        s.route("/PlatformMeeting/ReplyListNew/{id}", MeetingRoutes::replies);
        s.route("/PlatformMeeting/Reply/{id}", MeetingRoutes::reply);
        s.route("/PlatformMeeting/ReplyRef/{replyId}", r -> ReplyThreads.quote(r, "replyId", 1));
        s.route("/PlatformMeeting/ReplyComment", r -> ReplyThreads.addComment(r, 1));
        s.route("/PlatformMeeting/ReplyEdit/{id}", r -> ReplyThreads.edit(r, 1));
        s.route("/PlatformMeeting/ReplyDelete", MeetingRoutes::deleteReply);
        s.route("/PlatformMeeting/ReplyToTop/{replyId}", MeetingRoutes::topReply);
        s.route("/PlatformMeeting/SalesAgentUserListJson/{id}", MeetingRoutes::agents);
        s.route("/PlatformMeeting/SalesAgentPolicyJson/{id}", MeetingRoutes::policy);
        s.route("/Tag/LoadTags", MeetingRoutes::tags);
        s.route("/PlatformMeeting/AddNewTag/{id}", MeetingRoutes::addTags);
        s.route("/api/chinameetingapi/GetChinaMeetingHotHis", MeetingRoutes::extensions);
        s.route("/api/chinameetingapi/ApplyMeetingHot", MeetingRoutes::extend);
        s.route("/PlatformMeeting/ApplyCashOutJson", MeetingRoutes::cashOut);
        s.route("/PlatformMeeting/GetPercentSetJson", MeetingRoutes::percentSet);
        s.route("/platformmeeting/AddPlatformMeetingJson", r -> save(r, null));
        s.route("/platformmeeting/EditPlatformMeetingInfoJson/{id}", r -> save(r, meeting(r)));
        s.route("/PlatformMeeting/TurnToDemandJson/{id}", MeetingRoutes::turnToDemand);
        s.route("/PlatformMeeting/AddPlatformMeetingCourse", MeetingRoutes::addCourses);
        s.route("/PlatformMeeting/GetGroupBuyInfoJson", MeetingRoutes::groupBuy);
        s.route("/PlatformMeeting/ApplyRefundJson", MeetingRoutes::applyRefund);
        s.route("/PlatformMeeting/GetRefundListJson", MeetingRoutes::refunds);
        s.route("/ClubMeeting/PersonalPayJoinMeetingJson", MeetingRoutes::buy);
        s.route("/PlatformMeeting/GroupPayJoinMeetingJson", MeetingRoutes::buy);
    }

    static JSONObject meeting(Req r) {
        JSONObject m = r.store.first("platformmeeting", "PlatformMeetingId", r.str("id"));
        if (m == null || m.getIntValue("RootId") != r.need().getIntValue("RootId"))
            throw new Server.Refused(404, "会议不存在");
        return m;
    }

    static List<JSONObject> users(Store store, Object meetingId, int role) {
        return store.where("meetinguser", u -> u.getString("PlatformMeetingId").equals(String.valueOf(meetingId))
                && (role == 0 || u.getIntValue("Role") == role));
    }

    /** 1 not started, 2 going on, 3 over, by the time now. */
    static int state(JSONObject m) {
        String now = Store.now();
        return now.compareTo(m.getString("StartTime")) < 0 ? 1 : now.compareTo(m.getString("EndTime")) <= 0 ? 2 : 3;
    }

    /** A meeting as the lists and the detail show it (PlatformMeetingSearchItem / Show). */
    static JSONObject show(Store store, JSONObject m) {
        JSONObject show = m.clone();
        JSONObject host = store.first("user", "UserId", m.get("CreateUserId"));
        JSONObject type = store.first("meetingtype", "TypeId", m.get("TypeId"));
        show.put("CreateUserName", host.get("RealName"));
        show.put("CreateAvatar", host.get("Avatar"));
        show.put("CreateSex", host.get("Sex"));
        show.put("AnchorUserId", m.get("CreateUserId"));
        show.put("Content", m.get("Contents"));
        show.put("TypeName", type == null ? "" : type.get("TypeName"));
        int taken = store.where("meetingsale", x -> x.get("PlatformMeetingId").equals(m.get("PlatformMeetingId")))
                .stream().mapToInt(x -> x.getIntValue("SaleMoney")).sum();
        int out = store.where("meetingcashout", x -> x.get("PlatformMeetingId").equals(m.get("PlatformMeetingId")))
                .stream().mapToInt(x -> x.getIntValue("Money")).sum();
        show.put("SaleTotalMoney", taken - out);
        show.put("AuthorTotalMoney", taken - out);
        show.put("CashOutTotalMoney", 0);
        String state = new String[]{"", "尚未开始", "进行中", "已结束"}[state(m)];
        show.put("StateName", state);
        show.put("StateNameNoHtml", state);
        show.put("JoinUserCount", users(store, m.get("PlatformMeetingId"), 3).size());
        show.put("TagList", tagList(store, m));
        return show;
    }

    /** {CanAdd, canCreate}: experts of the organisation may create meetings. */
    static Object canCreate(Req r) {
        JSONObject s = r.need();
        boolean expert = WeiXinRoutes.has(AccountRoutes.membership(r.store, s.getIntValue("UserId"), s.getIntValue("RootId"), false), "isteacher");
        JSONObject answer = new JSONObject(true);
        answer.put("CanAdd", expert);
        answer.put("canCreate", expert);
        return answer;
    }

    /** {Result, recoedCount, PageData}: the meetings of userId in the organisation (hosted, or
     *  with a part as roleType says, 1 hosting), newest first, narrowed by the search: type, tag,
     *  keyword, charge, dates, state and form. */
    static Object list(Req r) {
        JSONObject s = r.need();
        int user = r.num("userId", 0) > 0 ? r.num("userId", 0) : s.getIntValue("UserId");
        int role = r.num("roleType", 0);
        String from = r.str("startTime"), to = r.str("endTime");
        List<JSONObject> found = r.store.where("platformmeeting", m -> m.getIntValue("RootId") == s.getIntValue("RootId")
                && (role <= 1 && m.getIntValue("CreateUserId") == user || role != 1 && users(r.store, m.get("PlatformMeetingId"), role).stream()
                .anyMatch(u -> u.getIntValue("UserId") == user))
                && r.fits("type", m.getIntValue("TypeId"))
                && (r.num("tagId", 0) == 0 || m.getJSONArray("TagIds").contains(r.num("tagId", 0)))
                && m.getString("Title").contains(r.str("keyword"))
                && (r.str("isCharge").isEmpty() || r.num("isCharge", -1) == m.getIntValue("IsCharge"))
                && (from.isEmpty() || m.getString("StartTime").substring(0, 10).compareTo(from) >= 0)
                && (to.isEmpty() || m.getString("StartTime").substring(0, 10).compareTo(to) <= 0)
                && r.fits("state", state(m))
                && r.fits("meetingFormat", m.getIntValue("MeetingFormat")));
        found.sort(Comparator.comparing((JSONObject m) -> m.getString("StartTime")).reversed());
        found.replaceAll(m -> show(r.store, m));
        JSONObject answer = Server.r(1, "");
        answer.put("recoedCount", found.size());
        answer.put("PageData", Server.page(found, r.num("pageIndex", 1), r.num("pagesize", 10)));
        return answer;
    }

    static Object types(Req r) {
        r.need();
        List<JSONObject> found = r.store.where("meetingtype", t -> true);
        JSONObject answer = Server.r(1, "");
        answer.put("recoedCount", found.size());
        answer.put("PageData", found);
        return answer;
    }

    /** {Result, recoedCount, mytag}: the session's tags of a module whose name holds the keyword. */
    static Object myTags(Req r) {
        int me = r.need().getIntValue("UserId");
        List<JSONObject> found = r.store.where("tag", t -> t.getIntValue("UserId") == me && r.fits("module", t.getIntValue("Module"))
                && t.getString("TagName").contains(r.str("keyword")));
        JSONObject answer = Server.r(1, "");
        answer.put("recoedCount", found.size());
        answer.put("mytag", found);
        return answer;
    }

    static JSONArray people(Store store, Object meetingId, int role) {
        JSONArray list = new JSONArray();
        for (JSONObject u : users(store, meetingId, role)) {
            JSONObject p = ElectricityRoutes.person(store, u.get("UserId"));
            p.put("PlatformMeetingId", meetingId);
            p.put("IsConfirm", 1);
            p.put("UserRole", u.get("Role"));
            list.add(p);
        }
        return list;
    }

    /** {Result, PlatformMeetingInfo, JoinUser, JoinLeaderUser, WorkingUser, UnderLineInfo (on
     *  site), the session's part in it, ...} of a meeting of the organisation. */
    static Object detail(Req r) {
        JSONObject s = r.need();
        JSONObject m = meeting(r);
        Object id = m.get("PlatformMeetingId");
        boolean host = m.getIntValue("CreateUserId") == s.getIntValue("UserId");
        List<JSONObject> mine = r.store.where("meetinguser", u -> u.get("PlatformMeetingId").equals(id) && u.getIntValue("UserId") == s.getIntValue("UserId"));
        JSONObject answer = Server.r(1, "");
        answer.put("PlatformMeetingInfo", show(r.store, m));
        answer.put("JoinUser", people(r.store, id, 3));
        answer.put("JoinLeaderUser", people(r.store, id, 11));
        answer.put("WorkingUser", people(r.store, id, 12));
        answer.put("PayOnlineJoinUser", people(r.store, id, 16));
        answer.put("GroupBuyRecordList", r.store.where("meetingsale", x -> x.get("PlatformMeetingId").equals(id)
                && x.getIntValue("BuyUserId") == s.getIntValue("UserId") && x.getBooleanValue("IsGroupBuy")));
        if (m.getIntValue("MeetingFormat") == 2) {
            JSONObject site = new JSONObject(true);
            site.put("PlatformMeetingId", id);
            site.put("Money", m.get("ChargeAmount"));
            site.put("Address", m.get("Address"));
            site.put("LimitNumber", m.getIntValue("LimitNumber"));
            answer.put("UnderLineInfo", site);
        }
        JSONObject live = r.store.where("catalog", k -> k.getIntValue("DataType") == TrtcRoutes.MEETING && id.equals(k.get("DataId")))
                .stream().findFirst().orElse(null);
        if (live != null) answer.put("CatalogInfo", live);
        for (String flag : new String[]{"IsVisitor", "IsLive", "IsCanEnter", "IsCanLive", "IsSalesInvite", "IsSalesAssistant",
                "IsDirect", "ImDirectUser", "IsExtend", "CanConvertDemand"})
            answer.put(flag, false);
        answer.put("ImJoinUser", !mine.isEmpty());
        answer.put("IsPlatformMeetingUser", host || !mine.isEmpty());
        answer.put("canPublish", true);
        answer.put("MeetingState", state(m));
        answer.put("State", state(m));
        answer.put("MeetingType", m.getIntValue("MeetingFormat"));
        answer.put("MeetingStartTime", m.get("StartTime"));
        answer.put("StartTime", m.getString("StartTime").substring(0, 16));
        answer.put("EndTime", m.getString("EndTime").substring(0, 16));
        answer.put("ServerTime", Store.now());
        answer.put("PosterId", 0);
        answer.put("Share", "platformmeeting:" + id);
        answer.put("CreateUserId", m.get("CreateUserId"));
        answer.put("CreateUserName", show(r.store, m).get("CreateUserName"));
        answer.put("AnchorUserId", m.get("CreateUserId"));
        answer.put("AnchorUserSex", r.store.first("user", "UserId", m.get("CreateUserId")).get("Sex"));
        answer.put("IsSpeak", 0);
        answer.put("IsSpeaker", host ? 1 : 0);
        answer.put("MyUserRole", host ? 1 : mine.isEmpty() ? 0 : mine.get(0).getIntValue("Role"));
        return answer;
    }

    static String thread(Req r) {
        return "PlatformMeeting:" + meeting(r).get("PlatformMeetingId");
    }

    /** {Result, ReplyData, OtherReply}: the meeting's thread; the client puts the quoted replies
     *  of OtherReply into RefReply itself. */
    static Object replies(Req r) {
        return ReplyThreads.list(r, thread(r), 1);
    }

    /** A reply of the session's to the meeting: {Result, Message}; text is required. */
    static Object reply(Req r) {
        String thread = thread(r);
        if (r.str("replyHtml").isEmpty()) return Server.r(0, "请输入内容");
        return ReplyThreads.add(r, thread, "", 1);
    }

    /** {Result, Message}: tickets to a meeting for the session's user, or for the group of
     *  joinUsers, paid from the wallet (Result -2 when it holds too little); a free meeting is
     *  joined. The sale is kept with the buyers and in the owner's sales records. */
    static Object buy(Req r) {
        JSONObject s = r.need();
        JSONObject m = meeting(r);
        Object id = m.get("PlatformMeetingId");
        int me = s.getIntValue("UserId");
        JSONArray group = r.str("joinUsers").isEmpty() ? new JSONArray() : com.alibaba.fastjson.JSON.parseArray(r.str("joinUsers"));
        boolean mine = group.isEmpty();
        if (mine && !users(r.store, id, 0).stream().filter(u -> u.getIntValue("UserId") == me).allMatch(u -> u.getIntValue("Role") == 12))
            return Server.r(0, "您已报名该会议");
        int money = m.getIntValue("IsCharge") == 1 ? m.getIntValue("ChargeAmount") * Math.max(1, group.size()) : 0;
        if (!WalletRoutes.pay(r.store, me, money)) return Server.r(-2, "余额不足");
        JSONObject sale = new JSONObject(true);
        sale.put("PlatformMeetingId", id);
        sale.put("RootId", m.get("RootId"));
        sale.put("BuyUserId", me);
        sale.put("BuyRealName", r.store.first("user", "UserId", me).get("RealName"));
        sale.put("Type", r.num("type", 1));
        sale.put("IsGroupBuy", !mine);
        sale.put("JoinUsers", group);
        sale.put("SaleMoney", money);
        sale.put("CreateTime", Store.now());
        r.store.insert("meetingsale", "SaleRecordId", sale);
        if (mine) {
            JSONObject u = new JSONObject(true);
            u.put("PlatformMeetingId", id);
            u.put("UserId", me);
            u.put("Role", money > 0 ? 16 : 3);
            r.store.insert("meetinguser", null, u);
        }
        if (money > 0) {
            JSONObject record = new JSONObject(true);
            for (String key : new String[]{"RootId", "Title"}) record.put(key, m.get(key));
            record.put("DataType", 8);
            record.put("DataId", id);
            record.put("BuyUserId", me);
            record.put("TeacherUserId", m.get("CreateUserId"));
            record.put("SaleMoney", money);
            record.put("IsBalance", false);
            record.put("IsValid", true);
            record.put("CreateTime", sale.get("CreateTime"));
            r.store.insert("sale", "OrderId", record);
        }
        return Server.r(1, "报名成功");
    }

    /** The reply of the key in a meeting's thread, for its author or the meeting's host. */
    static JSONObject reply(Req r, String key) {
        JSONObject x = ReplyThreads.reply(r, key);
        JSONObject m = r.store.first("platformmeeting", "PlatformMeetingId", x.getString("Thread").replace("PlatformMeeting:", ""));
        int me = r.need().getIntValue("UserId");
        if (x.getIntValue("UserId") != me && (m == null || m.getIntValue("CreateUserId") != me)) throw new Server.Refused(403, "无权操作");
        return x;
    }

    /** {Result, Message}: the author takes a reply away (ReplyThreads), or the host does. */
    static Object deleteReply(Req r) {
        JSONObject x = reply(r, "replyId");
        if (x.getIntValue("UserId") == r.need().getIntValue("UserId")) return ReplyThreads.delete(r, 1);
        x.put("IsDel", true);
        return ReplyThreads.done(1, "删除成功", x.get("ReplyId"));
    }

    /** {Result, Message}: ReplyThreads.top, for the reply's author or the host. */
    static Object topReply(Req r) {
        reply(r, "replyId");
        return ReplyThreads.top(r, "replyId", 1);
    }

    static JSONObject kind(JSONObject m) {
        JSONObject info = new JSONObject(true);
        info.put("PlatformMeetingId", m.get("PlatformMeetingId"));
        info.put("Title", m.get("Title"));
        info.put("MeetingType", m.getBooleanValue("IsDemand") ? 3 : 1);
        return info;
    }

    /** {Result, LiveSalesInviteList, DemandSalesInviteList (on demand), PlatformMeetingInfo}:
     *  the meeting's agents with what each has sold of it. */
    static Object agents(Req r) {
        JSONObject m = meeting(r);
        Object id = m.get("PlatformMeetingId");
        JSONArray live = new JSONArray();
        for (JSONObject i : r.store.where("salesinvite", i -> i.getString("Kind").equals("platformmeeting") && i.get("DataId").equals(id))) {
            JSONObject agent = ElectricityRoutes.person(r.store, i.get("UserId"));
            int sold = r.store.where("sale", x -> x.getIntValue("DataType") == 8 && x.get("DataId").equals(id)
                    && x.getIntValue("SalesUserId") == i.getIntValue("UserId")).stream().mapToInt(x -> x.getIntValue("SaleMoney")).sum();
            agent.put("InviteId", i.get("InviteId"));
            agent.put("SalesMoney", sold);
            agent.put("Money", sold);
            live.add(agent);
        }
        JSONObject answer = Server.r(1, "");
        answer.put("LiveSalesInviteList", live);
        answer.put("DemandSalesInviteList", m.getBooleanValue("IsDemand") ? live : new JSONArray());
        answer.put("PlatformMeetingInfo", kind(m));
        return answer;
    }

    /** {Result, LiveTeacherPercent, DemandTeacherPercent, ...TeamsPercents, PlatformMeetingInfo}:
     *  the owner's percents for agents, with the platform's share. */
    static Object policy(Req r) {
        JSONObject m = meeting(r);
        JSONObject owner = AgencyRoutes.percent(r.store, m.get("CreateUserId"), 0);
        JSONObject platform = r.store.first("meetingpercent", "Kind", "platform");
        JSONObject percent = new JSONObject(true);
        for (int level = 1; level <= 3; level++) percent.put("Percent" + level, owner == null ? 0 : owner.get("Percent" + level));
        percent.put("SystemPercent", platform.get("SystemPercent"));
        percent.put("TechnologyPercent", platform.get("TechnologyPercent"));
        JSONObject answer = Server.r(1, "");
        answer.put("LiveTeacherPercent", percent);
        answer.put("DemandTeacherPercent", percent);
        answer.put("LiveTeamsPercents", new JSONArray());
        answer.put("DemandTeamsPercents", new JSONArray());
        answer.put("PlatformMeetingInfo", kind(m));
        return answer;
    }

    /** {Result, recoedCount, mytag}: the session's meeting tags and those on the meeting; the
     *  learning-exchange topics' tags (modules 3 and 4) are SubjectRoutes'. */
    static Object tags(Req r) {
        if (r.num("module", 0) == 3 || r.num("module", 0) == 4) return SubjectRoutes.tags(r);
        int me = r.need().getIntValue("UserId");
        JSONObject m = r.store.first("platformmeeting", "PlatformMeetingId", r.str("dataid"));
        List<JSONObject> found = r.store.where("tag", t -> t.getIntValue("Module") == 16 && (t.getIntValue("UserId") == me
                || m != null && m.getJSONArray("TagIds").contains(t.getIntValue("TagId"))));
        found.replaceAll(t -> {
            JSONObject tag = t.clone();
            tag.put("Id", t.get("TagId"));
            return tag;
        });
        JSONObject answer = Server.r(1, "");
        answer.put("recoedCount", found.size());
        answer.put("mytag", found);
        return answer;
    }

    /** {TagId, TagName} of each tag a row (a meeting, a learning-exchange topic) has in TagIds. */
    static JSONArray tagList(Store store, JSONObject row) {
        JSONArray tags = new JSONArray();
        for (Object id : row.getJSONArray("TagIds")) {
            JSONObject tag = new JSONObject(true);
            tag.put("TagId", id);
            tag.put("TagName", store.first("tag", "TagId", id).get("TagName"));
            tags.add(tag);
        }
        return tags;
    }

    /** {Result, Message}: the space-separated tags of newTag put on the meeting, each made the
     *  session's tag first where it has none of that name. */
    /** The user's tag of a module (16 meetings, 8 consultations) with the name, made when the
     *  user has none. */
    static JSONObject tagNamed(Store store, int userId, int module, String name) {
        List<JSONObject> same = store.where("tag", t -> t.getIntValue("UserId") == userId && t.getIntValue("Module") == module
                && t.getString("TagName").equals(name));
        if (!same.isEmpty()) return same.get(0);
        JSONObject tag = new JSONObject(true);
        tag.put("UserId", userId);
        tag.put("Module", module);
        tag.put("TagName", name);
        tag.put("IsMy", 1);
        return store.insert("tag", "TagId", tag);
    }

    static Object addTags(Req r) {
        int me = r.need().getIntValue("UserId");
        JSONObject m = meeting(r);
        for (String name : r.str("newTag").split("\\s+")) {
            if (name.isEmpty()) continue;
            JSONObject tag = tagNamed(r.store, me, 16, name);
            if (!m.getJSONArray("TagIds").contains(tag.getIntValue("TagId"))) m.getJSONArray("TagIds").add(tag.getIntValue("TagId"));
        }
        return Server.r(1, "保存成功");
    }

    /** {code, count, data[ChinaMeetingHot], data2 the latest}: a meeting's promotions, newest first. */
    static Object extensions(Req r) {
        r.need();
        List<JSONObject> found = r.store.where("meetinghot", h -> h.getString("DataId").equals(r.str("dataId")));
        found.sort(Comparator.comparing((JSONObject h) -> h.getString("CreateTime")).thenComparing(h -> h.getIntValue("Id")).reversed());
        JSONObject answer = Server.c(1, "");
        answer.put("count", found.size());
        answer.put("data", Server.page(found, r.num("page", 1), r.num("size", 10)));
        answer.put("data2", found.isEmpty() ? null : found.get(0));
        return answer;
    }

    /** {code, msg}: the host applies to promote the meeting from StartTime to EndTime. */
    static Object extend(Req r) {
        JSONObject s = r.need();
        JSONObject m = r.store.first("platformmeeting", "PlatformMeetingId", r.str("DataId"));
        if (m == null || m.getIntValue("CreateUserId") != s.getIntValue("UserId")) return Server.c(0, "只有会议主持人可以申请推广");
        if (r.str("StartTime").compareTo(r.str("EndTime")) >= 0) return Server.c(0, "结束时间应晚于开始时间");
        JSONObject hot = new JSONObject(true);
        hot.put("DataId", m.get("PlatformMeetingId"));
        hot.put("DataType", r.num("DataType", 1));
        hot.put("Title", m.get("Title"));
        hot.put("RootId", m.get("RootId"));
        hot.put("ToRootId", r.num("ToRootId", 0));
        hot.put("UserId", s.get("UserId"));
        hot.put("StartTime", r.str("StartTime"));
        hot.put("EndTime", r.str("EndTime"));
        hot.put("AuditStatus", 0);
        hot.put("CreateTime", Store.now());
        r.store.insert("meetinghot", "Id", hot);
        return Server.c(1, "申请成功，请等待审核");
    }

    /** {Result, Message}: the host withdraws money (yuan) of the meeting's takings, no more than
     *  is left of them. */
    static Object cashOut(Req r) {
        JSONObject s = r.need();
        JSONObject m = r.store.first("platformmeeting", "PlatformMeetingId", r.str("platformMeetingId"));
        if (m == null || m.getIntValue("CreateUserId") != s.getIntValue("UserId")) return Server.r(0, "只有会议主持人可以提现");
        int money;
        try {
            money = (int) Math.round(Double.parseDouble(r.str("money")) * 100);
        } catch (NumberFormatException e) {
            return Server.r(0, "请输入提现金额");
        }
        if (money <= 0 || money > show(r.store, m).getIntValue("SaleTotalMoney")) return Server.r(0, "提现金额超过可提现总金额");
        JSONObject out = new JSONObject(true);
        out.put("PlatformMeetingId", m.get("PlatformMeetingId"));
        out.put("UserId", s.get("UserId"));
        out.put("Money", money);
        out.put("CreateTime", Store.now());
        r.store.insert("meetingcashout", "CashOutId", out);
        return Server.r(1, "提现申请已提交");
    }

    /** A ticket sale of the session's, or of a meeting the session hosts. */
    static JSONObject sale(Req r, String id) {
        JSONObject s = r.need();
        JSONObject sale = r.store.first("meetingsale", "SaleRecordId", id);
        JSONObject m = sale == null ? null : r.store.first("platformmeeting", "PlatformMeetingId", sale.get("PlatformMeetingId"));
        if (m == null || sale.getIntValue("BuyUserId") != s.getIntValue("UserId") && m.getIntValue("CreateUserId") != s.getIntValue("UserId"))
            throw new Server.Refused(404, "报名记录不存在");
        return sale;
    }

    /** {Result, PlatformMeetingInfo, UnderLineInfo, PlatformMeetingUsers, SaleRecord, RefundInfo}:
     *  a group's tickets with the people they are for and the refund applied for, if any. */
    static Object groupBuy(Req r) {
        JSONObject sale = sale(r, r.str("saleRecordId"));
        JSONObject m = r.store.first("platformmeeting", "PlatformMeetingId", sale.get("PlatformMeetingId"));
        JSONObject site = new JSONObject(true);
        site.put("Money", m.get("ChargeAmount"));
        site.put("Address", m.get("Address"));
        site.put("RefundEndTimeStr", m.getString("RefundEndTime"));
        site.put("JoinAndConfirmEndTimeStr", m.getString("StartTime"));
        JSONArray people = new JSONArray();
        for (Object o : sale.getJSONArray("JoinUsers")) {
            JSONObject p = new JSONObject(true);
            p.put("RealName", ((JSONObject) o).get("RealName"));
            p.put("MobilePhone", ((JSONObject) o).get("MobilePhone"));
            p.put("Sex", 0);
            p.put("Avatar", "");
            people.add(p);
        }
        JSONObject record = sale.clone();
        record.put("CreateTimeStr", sale.get("CreateTime"));
        JSONObject show = show(r.store, m);
        show.put("OnlineRefundEndTime", m.getString("RefundEndTime"));
        show.put("JoinEndTime", m.getString("StartTime"));
        JSONObject answer = Server.r(1, "");
        answer.put("PlatformMeetingInfo", show);
        answer.put("UnderLineInfo", site);
        answer.put("PlatformMeetingUsers", people);
        answer.put("SaleRecord", record);
        answer.put("RefundInfo", r.store.first("meetingrefund", "SaleRecordId", sale.get("SaleRecordId")));
        return answer;
    }

    /** {Result, Message}: the buyer asks the money of a sale back, once, before the meeting's
     *  refund deadline. */
    static Object applyRefund(Req r) {
        JSONObject s = r.need();
        JSONObject sale = sale(r, r.str("saleRecordId"));
        JSONObject m = r.store.first("platformmeeting", "PlatformMeetingId", sale.get("PlatformMeetingId"));
        if (sale.getIntValue("BuyUserId") != s.getIntValue("UserId")) return Server.r(0, "只有购买人可以申请退费");
        if (r.store.first("meetingrefund", "SaleRecordId", sale.get("SaleRecordId")) != null) return Server.r(0, "已申请过退费");
        if (Store.now().compareTo(m.getString("RefundEndTime")) > 0) return Server.r(0, "已超过退费截止时间");
        JSONObject refund = new JSONObject(true);
        refund.put("SaleRecordId", sale.get("SaleRecordId"));
        refund.put("PlatformMeetingId", m.get("PlatformMeetingId"));
        refund.put("RootId", m.get("RootId"));
        refund.put("UserId", s.get("UserId"));
        refund.put("Type", sale.get("Type"));
        refund.put("RefundMoney", Math.min(r.num("money", 0), sale.getIntValue("SaleMoney")));
        refund.put("Reason", r.str("reason"));
        refund.put("State", 1);
        refund.put("CreateTime", Store.now());
        r.store.insert("meetingrefund", "RefundId", refund);
        return Server.r(1, "申请成功");
    }

    /** {Result, recoedCount, PageData[RefundUserBean]}: a meeting's refunds in a state (0 any),
     *  all of them for its host, one's own for others. */
    static Object refunds(Req r) {
        int me = r.need().getIntValue("UserId");
        JSONObject m = meeting(r);
        boolean host = m.getIntValue("CreateUserId") == me;
        List<JSONObject> found = r.store.where("meetingrefund", x -> x.get("PlatformMeetingId").equals(m.get("PlatformMeetingId"))
                && (host || x.getIntValue("UserId") == me) && r.fits("state", x.getIntValue("State")));
        found.replaceAll(x -> {
            JSONObject refund = x.clone();
            refund.putAll(ElectricityRoutes.person(r.store, x.get("UserId")));
            refund.put("RefundEndTime", m.get("RefundEndTime"));
            return refund;
        });
        found.removeIf(x -> !x.getString("RealName").contains(r.str("keyword")));
        JSONObject answer = Server.r(1, "");
        answer.put("recoedCount", found.size());
        answer.put("PageData", Server.page(found, r.num("pageIndex", 1), r.num("pageSize", 10)));
        return answer;
    }

    /** {Percent{SystemPercent, TechnologyPercent}}: the platform's share of a meeting's sales. */
    static Object percentSet(Req r) {
        r.need();
        JSONObject answer = new JSONObject(true);
        answer.put("Percent", r.store.first("meetingpercent", "Kind", "platform"));
        return answer;
    }

    /** {Result: the meeting's id, Message}: an expert's new meeting (m null) or the host's
     *  changes to one, from the meeting form (AddPlatformMeetingModel), with its invitees. */
    static Object save(Req r, JSONObject m) {
        JSONObject s = r.need();
        if (!((JSONObject) canCreate(r)).getBooleanValue("CanAdd")) return Server.r(0, "您没有创建会议的权限");
        if (m != null && m.getIntValue("CreateUserId") != s.getIntValue("UserId")) return Server.r(0, "只有会议主持人可以修改会议");
        if (r.str("Title").isEmpty()) return Server.r(0, "会议主题不能为空");
        if (r.str("MStartTime").compareTo(r.str("MEndTime")) >= 0) return Server.r(0, "结束时间应晚于开始时间");
        JSONObject site = r.str("UnderLineInfo").isEmpty() ? new JSONObject() : com.alibaba.fastjson.JSON.parseObject(r.str("UnderLineInfo"));
        boolean created = m == null;
        if (created) {
            m = new JSONObject(true);
            m.put("RootId", s.get("RootId"));
            m.put("CreateUserId", s.get("UserId"));
            m.put("TagIds", new JSONArray());
            m.put("ImgUrl", "");
            m.put("CreateDate", Store.now());
            m.put("IsDemand", false);
        }
        m.put("Title", r.str("Title"));
        m.put("TypeId", r.num("TypeId", 0));
        m.put("IndustryId", r.num("IndustryId", 0));
        m.put("ProvinceId", r.num("ProvinceId", 0));
        m.put("CityId", r.num("CityId", 0));
        m.put("MeetingFormat", r.num("MeetingFormat", 1));
        m.put("IsCharge", r.num("IsCharge", 0));
        m.put("ChargeAmount", r.num("MeetingFormat", 1) == 2 ? site.getIntValue("UnderLineMoney") : r.num("ChargeAmount", 0));
        m.put("StartTime", (r.str("MStartTime") + ":00").substring(0, 19));
        m.put("EndTime", (r.str("MEndTime") + ":00").substring(0, 19));
        m.put("RefundEndTime", site.containsKey("RefundEndTime") ? site.getString("RefundEndTime") : r.str("OnlineRefundEndTime"));
        m.put("Address", site.getString("Address") == null ? "" : site.getString("Address"));
        m.put("LimitNumber", site.getIntValue("LimitNumber"));
        m.put("Contents", r.str("Content"));
        m.put("Percent", r.str("Percent").isEmpty() ? new JSONObject() : com.alibaba.fastjson.JSON.parseObject(r.str("Percent")));
        m.put("IsExtend", r.num("IsExtend", 0));
        m.put("UpdateTime", Store.now());
        if (created) r.store.insert("platformmeeting", "PlatformMeetingId", m);
        Object id = m.get("PlatformMeetingId");
        int[] roles = {3, 11, 12};
        String[] lists = {"JoinUserIds", "JoinLeaderUserIds", "WorkingUserIds"};
        for (int i = 0; i < 3; i++) {
            int role = roles[i];
            for (JSONObject u : users(r.store, id, role)) r.store.delete("meetinguser", u);
            for (String user : r.str(lists[i]).split(",")) {
                if (user.trim().isEmpty()) continue;
                JSONObject u = new JSONObject(true);
                u.put("PlatformMeetingId", id);
                u.put("UserId", Integer.parseInt(user.trim()));
                u.put("Role", role);
                r.store.insert("meetinguser", null, u);
            }
        }
        return Server.r(m.getIntValue("PlatformMeetingId"), created ? "会议发布成功" : "会议修改成功");
    }

    /** {code, msg}: the courses ([{courseid, dataid}]) set under the host's meeting
     *  platformcourseid, of datatype (1: sub-venues, themselves meetings). */
    static Object addCourses(Req r) {
        JSONObject m = r.store.first("platformmeeting", "PlatformMeetingId", r.num("platformcourseid", 0));
        if (m == null || m.getIntValue("CreateUserId") != r.need().getIntValue("UserId")) return Server.c(0, "只有会议主持人可以添加");
        for (Object o : com.alibaba.fastjson.JSON.parseArray(r.str("courses"))) {
            JSONObject link = new JSONObject(true);
            link.put("PlatformMeetingId", m.get("PlatformMeetingId"));
            link.put("DataType", r.num("datatype", 0));
            link.put("CourseId", ((JSONObject) o).getIntValue("courseid"));
            link.put("DataId", ((JSONObject) o).getIntValue("dataid"));
            r.store.insert("meetingcourse", null, link);
        }
        return Server.c(1, "添加成功");
    }

    /** {Result: the meeting's id, Message}: the host makes the meeting an on-demand one. */
    static Object turnToDemand(Req r) {
        JSONObject m = meeting(r);
        if (m.getIntValue("CreateUserId") != r.need().getIntValue("UserId")) return Server.r(0, "只有会议主持人可以转为点播");
        m.put("IsDemand", true);
        m.put("UpdateTime", Store.now());
        return Server.r(m.getIntValue("PlatformMeetingId"), "已转为点播");
    }
}
