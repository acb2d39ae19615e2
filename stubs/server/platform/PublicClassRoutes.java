/*
 * Stand-in for the platform's HTTP server: public classes (the api/electricity publicclass routes,
 * the PublicClass controller, the sales controller's buying from the wallet (WalletRoutes) and the
 * sponsor application). Tables: "publicclass" (an online class, ClassFormat 1, has its on-demand
 * lessons in Vod; an offline one, 2, its place, times and board in UnderLine; Percent is its sales
 * policy), "publicclasssale" (a purchase: BuyUserId, Money; Refunded once a refund is agreed),
 * "publicclassrefund" (State 1 waiting, 2 agreed, 3 refused; Board for board refunds),
 * "publicclasscashout" (the organiser's withdrawals, State 0 waiting), "publicclassinvite" (the
 * users invited to sell a class), the discussion (a thread of ReplyThreads),
 * "sponsorapply" (applications to host public classes). An online class's live lessons are
 * chapters ("catalog") with its PublicClassId, whose rooms are TrtcRoutes'.
 * Money is in fen.
 */
package platform;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class PublicClassRoutes {
    static void register(Server s) {
        s.route("/api/electricity/publicclass/list", PublicClassRoutes::list);
        s.route("/api/electricity/publicclass/{id}/del", PublicClassRoutes::delete);
        s.route("/api/electricity/publicclass/{id}/info", PublicClassRoutes::info);
        s.route("/api/electricity/publicclass/inviteuser/{id}/list", PublicClassRoutes::invitedUsers);
        s.route("/Sales/BuyPosterJson", PublicClassRoutes::buy);
        s.route("/PublicClass/ApplyRefundJson", PublicClassRoutes::applyRefund);
        s.route("/PublicClass/GetRefundListJson/{id}", r -> refunds(r, false));
        s.route("/PublicClass/GetBoardRefundListJson/{id}", r -> refunds(r, true));
        s.route("/PublicClass/AuditRefundJson", r -> audit(r, false));
        s.route("/PublicClass/AuditBoardRefundJson", r -> audit(r, true));
        s.route("/PublicClass/GetCanCashOut", PublicClassRoutes::cashOutWaiting);
        s.route("/PublicClass/ApplyCashOutJson", PublicClassRoutes::applyCashOut);
        s.route("/PublicClass/GetPublicClassStudentListJson/{id}", PublicClassRoutes::students);
        s.route("/PublicClass/ReplyListNew", r -> ReplyThreads.list(r, thread(r), 1));
        s.route("/PublicClass/ReplyListByGlobalNo", r -> ReplyThreads.list(r, thread(r), 1));
        s.route("/PublicClass/Reply/{id}", r -> ReplyThreads.add(r, thread(r), "", 1));
        s.route("/PublicClass/ReplyRef/{replyId}", r -> ReplyThreads.quote(r, "replyId", 1));
        s.route("/PublicClass/ReplyComment", r -> ReplyThreads.addComment(r, 1));
        s.route("/PublicClass/ReplyEdit/{id}", r -> ReplyThreads.edit(r, 1));
        s.route("/PublicClass/ReplyDelete", r -> ReplyThreads.delete(r, 1));
        s.route("/PublicClass/ReplyToTop/{replyId}", r -> ReplyThreads.top(r, "replyId", 1));
        s.route("/api/sales/assistant/applyclasssponsor", PublicClassRoutes::applySponsor);
        s.route("/Sales/ApplySalesInvite", r -> page(r, r.store.first("publicclass", "Share", r.str("share")), "申请成为推介员"));
        s.route("/sales/ShareFriendPhone", r -> r.num("posterType", 0) != 10 ? CourseRoutes.posterPage(r)
                : page(r, r.store.first("publicclass", "PublicClassId", r.str("dataId")), r.num("isdirectsale", 0) == 1 ? "直销海报" : "分销海报"));
    }

    /** The class of {id} (or of publicClassId) in the session's organisation, not deleted. */
    static JSONObject publicClass(Req r, JSONObject s) {
        return publicClass(r, s, r.str("id").isEmpty() ? r.str("publicClassId") : r.str("id"));
    }

    static JSONObject publicClass(Req r, JSONObject s, Object id) {
        JSONObject c = r.store.first("publicclass", "PublicClassId", id);
        if (c == null || c.getBooleanValue("IsDel") || c.getIntValue("RootId") != s.getIntValue("RootId"))
            throw new Server.Refused(404, "公开课不存在");
        return c;
    }

    /** The class, which only its organiser may manage. */
    static JSONObject own(Req r, JSONObject s) {
        JSONObject c = publicClass(r, s);
        if (c.getIntValue("TeacherUserId") != s.getIntValue("UserId")) throw new Server.Refused(403, "只有主办人可以操作");
        return c;
    }

    static List<JSONObject> sales(Store store, int classId) {
        return store.where("publicclasssale", x -> x.getIntValue("PublicClassId") == classId && !x.getBooleanValue("Refunded"));
    }

    static JSONObject bought(Store store, int classId, int userId) {
        for (JSONObject x : sales(store, classId)) if (x.getIntValue("BuyUserId") == userId) return x;
        return null;
    }

    static int sum(List<JSONObject> rows, String key) {
        return rows.stream().mapToInt(x -> x.getIntValue(key)).sum();
    }

    /** A class as PublicClassListModel reads it, for the user me. */
    static JSONObject model(Store store, JSONObject c, int me) {
        JSONObject m = (JSONObject) c.clone();
        JSONObject teacher = ElectricityRoutes.person(store, c.get("TeacherUserId"));
        m.put("TeacherRealName", teacher.get("RealName"));
        m.put("TeacherAvatar", teacher.get("Avatar"));
        m.put("TeacherSex", teacher.get("Sex"));
        m.put("BuyUserCount", sales(store, c.getIntValue("PublicClassId")).size());
        m.put("IsBuy", bought(store, c.getIntValue("PublicClassId"), me) != null);
        m.put("Money", c.containsKey("UnderLine") ? c.getJSONObject("UnderLine").getIntValue("Money") : 0);
        return m;
    }

    /** {code, count, data[PublicClassListModel]}: the organisation's classes, newest first, of a
     *  teacher, bought by the session (isBuy=true), of a format and a category (the screens send
     *  the main and sub-category in either order), whose name holds the keyword; their plain fields
     *  also in lower case (KeRoutes.lowerCase). */
    static Object list(Req r) {
        JSONObject s = r.need();
        int me = s.getIntValue("UserId");
        List<Integer> types = new ArrayList<>();
        for (String key : new String[]{"mainTypeId", "auxiliaryTypeId"}) if (r.num(key, 0) != 0) types.add(r.num(key, 0));
        List<JSONObject> found = CommunityRoutes.newestFirst(r.store.where("publicclass", c -> c.getIntValue("RootId") == s.getIntValue("RootId")
                && c.getString("CourseName").contains(r.str("keyword"))
                && r.fits("teacherUserId", c.getIntValue("TeacherUserId"))
                && r.fits("classformat", c.getIntValue("ClassFormat"))
                && r.fits("publicClassStatus", c.getIntValue("PublicClassStatus"))
                && r.fits("isDel", c.getBooleanValue("IsDel"))
                && (!r.str("isBuy").equals("true") || bought(r.store, c.getIntValue("PublicClassId"), me) != null)
                && Arrays.asList(c.getInteger("MainTypeId"), c.getInteger("AuxiliaryTypeId")).containsAll(types)), "CreateTime");
        JSONArray data = new JSONArray();
        for (Object c : Server.page(found, r.num("page", 1), r.num("size", 10))) data.add(KeRoutes.lowerCase(model(r.store, (JSONObject) c, me)));
        JSONObject answer = Server.c(1, "");
        answer.put("count", found.size());
        answer.put("data", data);
        return answer;
    }

    static Object delete(Req r) {
        JSONObject c = own(r, r.need());
        c.put("IsDel", true);
        return Server.c(1, "删除成功");
    }

    /** {code, data: PublicClassInfoModel for the session, data2: attachments, data3: its users
     *  (buyers, Type 0; invited sellers, Type 1), data4: sales policy, data5: [the teacher]}. */
    static Object info(Req r) {
        JSONObject s = r.need();
        int me = s.getIntValue("UserId");
        JSONObject c = publicClass(r, s);
        int id = c.getIntValue("PublicClassId");
        JSONObject m = model(r.store, c, me);
        m.remove("Vod");
        m.remove("UnderLine");
        m.remove("Percent");
        JSONObject type = r.store.first("coursetype", "TypeId", c.get("MainTypeId"));
        JSONObject sub = r.store.first("coursetype", "TypeId", c.get("AuxiliaryTypeId"));
        m.put("MainTypeName", type == null ? "" : type.get("TypeName"));
        m.put("AuxiliaryTypeName", sub == null ? "" : sub.get("TypeName"));
        JSONObject under = c.containsKey("UnderLine") ? (JSONObject) c.getJSONObject("UnderLine").clone() : new JSONObject();
        if (!under.containsKey("BoardListShow")) under.put("BoardListShow", new JSONArray());
        m.put("UnderLineInfo", under);
        JSONArray vod = new JSONArray();
        for (Object o : c.getJSONArray("Vod") == null ? new JSONArray() : c.getJSONArray("Vod")) {
            JSONObject lesson = (JSONObject) ((JSONObject) o).clone();
            lesson.put("PublicClassId", id);
            lesson.put("TeacherUserId", c.get("TeacherUserId"));
            lesson.put("TeacherRealName", m.get("TeacherRealName"));
            vod.add(lesson);
        }
        m.put("VodCatalogList", vod);
        JSONArray live = new JSONArray();
        for (JSONObject k : r.store.where("catalog", k -> k.getIntValue("PublicClassId") == id)) {
            JSONObject lesson = new JSONObject(true);
            for (String key : new String[]{"CatalogId", "Type", "StartTime", "EndTime"}) lesson.put(key, k.get(key));
            lesson.put("CourseName", k.get("Title"));
            lesson.put("PublicClassId", id);
            lesson.put("TeacherUserId", c.get("TeacherUserId"));
            lesson.put("TeacherRealName", m.get("TeacherRealName"));
            live.add(lesson);
        }
        m.put("LiveCatalogList", live);
        List<JSONObject> sold = sales(r.store, id);
        m.put("OnLineBuyUserCount", c.getIntValue("ClassFormat") == 2 ? 0 : sold.size());
        m.put("UnderBuyUserCount", c.getIntValue("ClassFormat") == 1 ? 0 : sold.size());
        m.put("SaleTotalMoney", sum(sold, "Money"));
        m.put("CashOutTotalMoney", sum(r.store.where("publicclasscashout", x -> x.getIntValue("PublicClassId") == id), "Money"));
        m.put("PersonalBuyRecord", bought(r.store, id, me));
        m.put("GroupBuyRecordList", new JSONArray());
        m.put("BuyBoardRecordList", new JSONArray());
        List<JSONObject> refunds = r.store.where("publicclassrefund", x -> x.getIntValue("PublicClassId") == id && x.getIntValue("UserId") == me);
        m.put("PersonalRefundInfo", refunds.stream().filter(x -> !x.getBooleanValue("Board")).reduce((a, b) -> b).orElse(null));
        m.put("BoardRefundInfo", refunds.stream().filter(x -> x.getBooleanValue("Board")).reduce((a, b) -> b).orElse(null));
        m.put("IsTeacher", c.getIntValue("TeacherUserId") == me);
        m.put("isAssistant", false);
        m.put("isinvite", !r.store.where("publicclassinvite", x -> x.getIntValue("PublicClassId") == id && x.getIntValue("UserId") == me).isEmpty());
        JSONObject catalog = new JSONObject();
        catalog.put("DataId", id);
        m.put("CatalogInfo", catalog);
        JSONArray users = new JSONArray();
        for (JSONObject x : sold) users.add(classUser(r.store, x.get("BuyUserId"), id, 0));
        for (JSONObject x : r.store.where("publicclassinvite", x -> x.getIntValue("PublicClassId") == id))
            users.add(classUser(r.store, x.get("UserId"), id, 1));
        JSONObject teacher = ElectricityRoutes.person(r.store, c.get("TeacherUserId"));
        JSONObject profile = SalesRoutes.teacher(r.store, c.getIntValue("TeacherUserId"), c.getIntValue("RootId"));
        if (profile != null) teacher.putAll(profile);
        JSONObject answer = Server.c(1, "");
        answer.put("data", m);
        answer.put("data2", new JSONArray());
        answer.put("data3", users);
        answer.put("data4", c.getJSONObject("Percent"));
        answer.put("data5", new JSONArray(Arrays.<Object>asList(teacher)));
        return answer;
    }

    static JSONObject classUser(Store store, Object userId, int classId, int type) {
        JSONObject u = ElectricityRoutes.person(store, userId);
        u.put("PublicClassId", classId);
        u.put("Type", type);
        return u;
    }

    /** {code, count, data[SalesInviteUserModel], data2[UserBaseEntity]}: the users invited to sell
     *  the class, with the sales they made. */
    static Object invitedUsers(Req r) {
        JSONObject s = r.need();
        int id = publicClass(r, s).getIntValue("PublicClassId");
        List<JSONObject> found = r.store.where("publicclassinvite", x -> x.getIntValue("PublicClassId") == id
                && ElectricityRoutes.person(r.store, x.get("UserId")).getString("RealName").contains(r.str("keyword")));
        JSONArray data = new JSONArray(), people = new JSONArray();
        for (Object o : Server.page(found, r.num("page", 1), r.num("size", 20))) {
            int user = ((JSONObject) o).getIntValue("UserId");
            List<JSONObject> sold = r.store.where("publicclasssale", x -> x.getIntValue("PublicClassId") == id && x.getIntValue("SalesUserId") == user);
            JSONObject seller = new JSONObject(true);
            seller.put("UserId", user);
            seller.put("InviteUserNumber", sold.size());
            seller.put("SalesMoney", sum(sold, "Money"));
            data.add(seller);
            people.add(ElectricityRoutes.person(r.store, user));
        }
        JSONObject answer = Server.c(1, "");
        answer.put("count", found.size());
        answer.put("data", data);
        answer.put("data2", people);
        return answer;
    }

    /** Buys the class (dataId; meetingType 2 the offline seat) for the session's user and, in a
     *  group buy, the others of meetingJoinUsers, from the wallet. */
    static Object buy(Req r) {
        JSONObject s = r.need();
        JSONObject c = publicClass(r, s, r.str("dataId"));
        int id = c.getIntValue("PublicClassId");
        int price = r.num("meetingType", 0) == 2 ? c.getJSONObject("UnderLine").getIntValue("Money") : c.getIntValue("Price");
        int seats = r.str("isGroupBuy").equals("true") ? JSON.parseArray(r.str("meetingJoinUsers")).size() : 1;
        if (bought(r.store, id, s.getIntValue("UserId")) != null) return Server.r(-1, "您已购买该公开课");
        if (!WalletRoutes.pay(r.store, s.getIntValue("UserId"), price * seats)) return Server.r(-1, "余额不足！");
        JSONObject sale = new JSONObject(true);
        sale.put("PublicClassId", id);
        sale.put("RootId", c.get("RootId"));
        sale.put("BuyUserId", s.get("UserId"));
        sale.put("Money", price * seats);
        sale.put("IsGroupBuy", seats > 1);
        sale.put("Type", 0);
        sale.put("CreateTime", Store.now());
        r.store.insert("publicclasssale", "SaleRecordId", sale);
        return Server.r(1, "购买成功");
    }

    /** A buyer asks for the money of their purchase back, with a reason. */
    static Object applyRefund(Req r) {
        JSONObject s = r.need();
        JSONObject c = publicClass(r, s);
        JSONObject sale = bought(r.store, c.getIntValue("PublicClassId"), s.getIntValue("UserId"));
        if (sale == null || sale.getIntValue("SaleRecordId") != r.num("saleRecordId", 0)) return Server.r(0, "没有找到您的购买记录");
        if (r.str("reason").isEmpty()) return Server.r(0, "请填写退费理由");
        if (!r.store.where("publicclassrefund", x -> x.getIntValue("SaleRecordId") == sale.getIntValue("SaleRecordId")
                && x.getIntValue("State") == 1).isEmpty()) return Server.r(0, "您的退费申请正在审批");
        JSONObject refund = new JSONObject(true);
        refund.put("PublicClassId", c.get("PublicClassId"));
        refund.put("RootId", c.get("RootId"));
        refund.put("SaleRecordId", sale.get("SaleRecordId"));
        refund.put("UserId", s.get("UserId"));
        refund.put("RefundMoney", sale.get("Money"));
        refund.put("Reason", r.str("reason"));
        refund.put("State", 1);
        refund.put("Type", 1);
        refund.put("Board", false);
        refund.put("CreateTime", Store.now());
        r.store.insert("publicclassrefund", "RefundId", refund);
        return Server.r(1, "申请成功");
    }

    /** {Result, recoedCount, PageData[PublicClassRefund]}: the class's refund requests (of its
     *  board or not) in a state (0 any), of users whose name holds the keyword, newest first. */
    static Object refunds(Req r, boolean board) {
        int id = own(r, r.need()).getIntValue("PublicClassId");
        List<JSONObject> found = CommunityRoutes.newestFirst(r.store.where("publicclassrefund", x -> x.getIntValue("PublicClassId") == id
                && x.getBooleanValue("Board") == board && r.fits("state", x.getIntValue("State"))
                && ElectricityRoutes.person(r.store, x.get("UserId")).getString("RealName").contains(r.str("keyword"))), "CreateTime");
        JSONArray data = new JSONArray();
        for (Object o : Server.page(found, r.num("pageIndex", 1), r.num("pageSize", 20))) {
            JSONObject x = (JSONObject) ((JSONObject) o).clone();
            x.putAll(ElectricityRoutes.person(r.store, x.get("UserId")));
            data.add(x);
        }
        return recordPage(found.size(), data);
    }

    /** {Result, recoedCount, PageData}, the page envelope of the PublicClass controller. */
    static JSONObject recordPage(int count, JSONArray data) {
        JSONObject answer = Server.r(1, "");
        answer.put("recoedCount", count);
        answer.put("PageData", data);
        return answer;
    }

    /** The organiser agrees (state 2: the purchase is given back) or refuses (3, with a reason) a
     *  waiting refund request. */
    static Object audit(Req r, boolean board) {
        int id = own(r, r.need()).getIntValue("PublicClassId");
        JSONObject refund = r.store.first("publicclassrefund", "RefundId", r.num("refundId", 0));
        int state = r.num("state", 0);
        if (refund == null || refund.getIntValue("PublicClassId") != id || refund.getBooleanValue("Board") != board)
            return Server.r(0, "没有该退费申请");
        if (refund.getIntValue("State") != 1) return Server.r(0, "该申请已审核");
        if (state != 2 && state != 3) return Server.r(0, "审核结果不正确");
        if (state == 3 && r.str("auditReason").isEmpty()) return Server.r(0, "请填写不通过的理由");
        refund.put("State", state);
        refund.put("AuditReason", r.str("auditReason"));
        if (state == 2) r.store.first("publicclasssale", "SaleRecordId", refund.get("SaleRecordId")).put("Refunded", true);
        return Server.r(1, "审核成功");
    }

    /** Result 1 when a withdrawal of the class's income is waiting. */
    static Object cashOutWaiting(Req r) {
        int id = own(r, r.need()).getIntValue("PublicClassId");
        return Server.r(r.store.where("publicclasscashout", x -> x.getIntValue("PublicClassId") == id && x.getIntValue("State") == 0).isEmpty() ? 0 : 1, "");
    }

    /** The organiser withdraws money (fen) of the class's income not yet withdrawn. */
    static Object applyCashOut(Req r) {
        JSONObject s = r.need();
        JSONObject c = own(r, s);
        int id = c.getIntValue("PublicClassId");
        int money = r.num("money", 0);
        int left = sum(sales(r.store, id), "Money") - sum(r.store.where("publicclasscashout", x -> x.getIntValue("PublicClassId") == id), "Money");
        if (money <= 0 || money > left) return Server.r(0, "提现金额不能超过可提现金额");
        JSONObject cashOut = new JSONObject(true);
        cashOut.put("PublicClassId", id);
        cashOut.put("UserId", s.get("UserId"));
        cashOut.put("Money", money);
        cashOut.put("State", 0);
        cashOut.put("CreateTime", Store.now());
        r.store.insert("publicclasscashout", "CashOutId", cashOut);
        return Server.r(1, "提现申请已提交，请等待审核");
    }

    /** {Result, recoedCount, PageData[SalesStudentModel]}: the class's buyers, checked in
     *  (isCheckins=1) or not (any other value) or both (empty), whose name holds the keyword. */
    static Object students(Req r) {
        int id = own(r, r.need()).getIntValue("PublicClassId");
        String checked = r.str("isCheckins");
        List<JSONObject> found = r.store.where("publicclasssale", x -> x.getIntValue("PublicClassId") == id && !x.getBooleanValue("Refunded")
                && (checked.isEmpty() || checked.equals("1") == x.getBooleanValue("IsCheckins"))
                && ElectricityRoutes.person(r.store, x.get("BuyUserId")).getString("RealName").contains(r.str("keyword")));
        JSONArray data = new JSONArray();
        for (Object o : Server.page(found, r.num("pageIndex", 1), r.num("pageSize", 10))) {
            JSONObject x = (JSONObject) o;
            JSONObject student = ElectricityRoutes.person(r.store, x.get("BuyUserId"));
            student.put("RowId", x.get("SaleRecordId"));
            student.put("CreateTime", x.get("CreateTime"));
            student.put("IsCheckins", x.getBooleanValue("IsCheckins"));
            student.put("CheckinsTime", x.get("CheckinsTime"));
            data.add(student);
        }
        return recordPage(found.size(), data);
    }

    /** The discussion of the class of {id}: its thread of replies (ReplyThreads). */
    static String thread(Req r) {
        return "PublicClass:" + publicClass(r, r.need()).get("PublicClassId");
    }

    /** A member's application to host public classes, with the photos of the ID card uploaded
     *  before; until it is decided the member can apply no more. */
    static Object applySponsor(Req r) {
        JSONObject s = r.need();
        JSONObject member = AccountRoutes.membership(r.store, s.getIntValue("UserId"), s.getIntValue("RootId"), false);
        if (!WeiXinRoutes.has(member, "canapplyopenclasssponsor")) return Server.c(-1, "您不能申请为公开课主办人");
        if (r.str("realname").isEmpty() || r.str("idcardno").isEmpty() || r.str("idcardfront").isEmpty() || r.str("idcardbehind").isEmpty())
            return Server.c(-1, "请填写姓名、身份证号并上传身份证照片");
        JSONObject apply = new JSONObject(true);
        apply.put("UserId", s.get("UserId"));
        apply.put("RootId", s.get("RootId"));
        for (String key : new String[]{"realname", "idcardno", "idcardfront", "idcardbehind"}) apply.put(key, r.str(key));
        apply.put("State", 0);
        apply.put("CreateTime", Store.now());
        r.store.insert("sponsorapply", null, apply);
        member.getJSONArray("Powers").remove("canapplyopenclasssponsor");
        return Server.c(1, "申请已提交，请等待审核");
    }

    /** The web pages of a class's sales: its poster to share and the invitation to sell it. */
    static Object page(Req r, JSONObject c, String title) {
        if (c == null) throw new Server.Refused(404, "公开课不存在");
        Server.Reply reply = new Server.Reply();
        reply.type = "text/html; charset=utf-8";
        reply.body = ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + c.getString("CourseName")
                + "</h1><p>" + title + "</p><p>" + c.getString("Contents") + "</p></body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8);
        return reply;
    }
}
