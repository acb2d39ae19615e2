/*
 * Stand-in for the platform's HTTP server: the course library (课库市场) of the api/ke and KeLibrary
 * controllers and the course demands (课程需求) organisations post to it. "librarycourse" rows put
 * a teacher's course on the market (IsUnderCarriage: taken off, with UnderReason); "librarysale"
 * rows are its sales with the shares of each party (none in the seed: nothing is sold here).
 * "coursedemand" rows are the demands (Status 1 open); "demandcourse" the library courses offered
 * for one; "demandtalk" a teacher's talk with the demand's organisation, whose replies are the
 * thread "coursedemand:<CommunicationId>" (ReplyThreads).
 */
package platform;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class KeLibraryRoutes {
    static void register(Server s) {
        s.route("/api/ke/library/teacher/market/list", KeLibraryRoutes::market);
        s.route("/api/ke/library/course/{libraryCourseId}/carriage", r -> carriage(r, false));
        s.route("/api/ke/library/course/{libraryCourseId}/undercarriage", r -> carriage(r, true));
        s.route("/KeLibrary/GetTeacherCourseSaleListJson", KeLibraryRoutes::sales);
        s.route("/api/ke/library/Demand/nums", r -> answer(demands(r).size()));
        s.route("/api/ke/library/Demand/list", KeLibraryRoutes::demandList);
        s.route("/api/ke/library/demand/{demandId}/course/list", KeLibraryRoutes::offered);
        s.route("/api/ke/library/Demand/{demandId}/communication/getId", KeLibraryRoutes::talk);
        s.route("/replybase/coursedemand/ReplyListNew", r -> ReplyThreads.list(r, thread(r), 1));
        s.route("/replybase/coursedemand/ReplyListByGlobalNo", r -> ReplyThreads.list(r, thread(r), 1));
        s.route("/replybase/coursedemand/Reply/{id}", r -> ReplyThreads.add(r, thread(r), "", 1));
        s.route("/replybase/coursedemand/ReplyRef/{replyId}", r -> ReplyThreads.quote(r, "replyId", 1));
        s.route("/replybase/coursedemand/ReplyComment", r -> ReplyThreads.addComment(r, 1));
        s.route("/replybase/coursedemand/ReplyEdit/{id}", r -> ReplyThreads.edit(r, 1));
        s.route("/replybase/coursedemand/CommentEdit/{commentId}", r -> ReplyThreads.editComment(r, "commentId", 1));
        // the talk deletes a reply through CommentDelete, and takes a resent one back through ReplyDelete
        s.route("/replybase/coursedemand/CommentDelete", r -> ReplyThreads.delete(r, 1));
        s.route("/replybase/coursedemand/ReplyDelete", r -> ReplyThreads.delete(r, 1));
        s.route("/replybase/coursedemand/ReplyToTop/{replyId}", r -> ReplyThreads.top(r, "replyId", 1));
    }

    static JSONObject answer(Object data) {
        JSONObject answer = Server.c(1, "");
        answer.put("data", data);
        return answer;
    }

    static List<JSONObject> sold(Store store, JSONObject library) {
        return store.where("librarysale", x -> x.getIntValue("LibraryCourseId") == library.getIntValue("LibraryCourseId"));
    }

    static int sum(List<JSONObject> rows, String key) {
        int sum = 0;
        for (JSONObject x : rows) sum += x.getIntValue(key);
        return sum;
    }

    /** {code, count, data[TeacherCourseMarketEntity]}: the teacher's courses on the market, or
     *  taken off it, whose name holds the keyword. */
    static Object market(Req r) {
        r.need();
        boolean off = Boolean.parseBoolean(r.str("isUnderCarriage"));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject l : r.store.where("librarycourse", l -> l.getIntValue("TeacherUserId") == r.num("teacherId", 0)
                && l.getBooleanValue("IsUnderCarriage") == off)) {
            JSONObject c = r.store.first("course", "CourseId", l.get("CourseId"));
            if (!c.getString("CourseName").contains(r.str("keyword"))) continue;
            List<JSONObject> sales = sold(r.store, l);
            JSONObject m = new JSONObject(true);
            for (String key : new String[]{"LibraryCourseId", "CourseId", "TeacherUserId", "IsUnderCarriage"}) m.put(key, l.get(key));
            m.put("CourseName", c.get("CourseName"));
            m.put("ImgUrl", c.get("ImgUrl"));
            m.put("CoursePrice", c.get("Price"));
            m.put("BuyUserCount", sales.size());
            m.put("SumSaleMoney", sum(sales, "SaleMoney"));
            m.put("CommissionMoney", sum(sales, "CommissionMoney"));
            m.put("TeacherBalanceMoney", sum(r.store.where("librarysale", x -> sales.contains(x) && x.getBooleanValue("IsBalance")), "TeacherMoney"));
            m.put("TeacherNoBalanceMoney", sum(r.store.where("librarysale", x -> sales.contains(x) && !x.getBooleanValue("IsBalance")), "TeacherMoney"));
            found.add(m);
        }
        JSONObject answer = answer(Server.page(found, r.num("page", 1), r.num("size", 10)));
        answer.put("count", found.size());
        return answer;
    }

    /** The teacher's own library course of the path; refused otherwise. */
    static JSONObject own(Req r) {
        JSONObject l = r.store.first("librarycourse", "LibraryCourseId", r.num("libraryCourseId", 0));
        if (l == null || l.getIntValue("TeacherUserId") != r.need().getIntValue("UserId")) throw new Server.Refused(404, "课程不存在");
        return l;
    }

    /** Puts the course on the market, or takes it off with a reason. */
    static Object carriage(Req r, boolean off) {
        JSONObject l = own(r);
        if (off && r.str("reason").isEmpty()) return Server.c(-1, "请输入下架理由");
        l.put("IsUnderCarriage", off);
        l.put("UnderReason", off ? r.str("reason") : "");
        return Server.c(1, off ? "下架成功" : "上架成功");
    }

    /** {Result, itemCount, PageData[TeacherCourseSaleEntity], data2: the totals}: the sales of
     *  the teacher's library course between the days stime and etime. */
    static Object sales(Req r) {
        r.vars.put("libraryCourseId", r.str("courseId"));
        JSONObject l = own(r);
        String from = r.str("stime"), to = r.str("etime").isEmpty() ? "9999" : r.str("etime") + " 99";
        List<JSONObject> found = CommunityRoutes.newestFirst(r.store.where("librarysale", x -> sold(r.store, l).contains(x)
                && x.getString("CreateTime").compareTo(from) >= 0 && x.getString("CreateTime").compareTo(to) <= 0), "CreateTime");
        List<JSONObject> rows = new ArrayList<>();
        for (Object o : Server.page(found, r.num("pageIndex", 1), r.num("pageSize", 10))) {
            JSONObject x = ((JSONObject) o).clone();
            x.put("CourseId", l.get("LibraryCourseId"));
            x.put("RealName", r.store.first("user", "UserId", x.get("BuyUserId")).get("RealName"));
            JSONObject seller = r.store.first("user", "UserId", x.get("SalesUserId"));
            x.put("SaleRealName", seller == null ? "" : seller.get("RealName"));
            rows.add(x);
        }
        JSONObject totals = new JSONObject(true);
        for (String key : new String[]{"SaleMoney", "TeacherMoney", "CommissionMoney", "TechnicalMoney", "LibraryMoney", "CompanyMoney"}) totals.put(key, sum(found, key));
        JSONObject answer = Server.r(1, "");
        answer.put("itemCount", found.size());
        answer.put("recoedCount", found.size());
        answer.put("PageData", rows);
        answer.put("data2", totals);
        return answer;
    }

    /** The open demands (or of a status), of an organisation (rootId empty or 0: all), whose
     *  title holds the keyword, the newest first. */
    static List<JSONObject> demands(Req r) {
        r.need();
        int status = r.num("status", 1);
        return CommunityRoutes.newestFirst(r.store.where("coursedemand", d -> d.getIntValue("Status") == status
                && r.fits("rootId", d.getIntValue("RootId")) && d.getString("Title").contains(r.str("keyword"))), "CreateTime");
    }

    /** {code, count, data[CourseDemandInfoEndity]}. */
    static Object demandList(Req r) {
        List<JSONObject> found = demands(r);
        List<JSONObject> data = new ArrayList<>();
        for (Object o : Server.page(found, r.num("page", 1), r.num("size", 10))) {
            JSONObject d = ((JSONObject) o).clone();
            d.put("CompanyName", r.store.first("organisation", "RootId", d.get("RootId")).get("CompanyName"));
            d.put("CommunicationNum", r.store.where("demandtalk", t -> t.getIntValue("DemandId") == d.getIntValue("DemandId")).size());
            data.add(d);
        }
        JSONObject answer = answer(data);
        answer.put("count", found.size());
        return answer;
    }

    /** {code, data[CouresListModel]}: the library courses offered for the demand. */
    static Object offered(Req r) {
        r.need();
        List<JSONObject> data = new ArrayList<>();
        for (JSONObject o : r.store.where("demandcourse", o -> o.getIntValue("DemandId") == r.num("demandId", 0))) {
            JSONObject l = r.store.first("librarycourse", "LibraryCourseId", o.get("LibraryCourseId"));
            JSONObject c = r.store.first("course", "CourseId", l.get("CourseId")).clone();
            c.put("LibraryCourseId", l.get("LibraryCourseId"));
            c.put("RealName", r.store.first("user", "UserId", l.get("TeacherUserId")).get("RealName"));
            data.add(c);
        }
        return answer(Server.page(data, r.num("page", 1), r.num("size", 30)));
    }

    /** {code, data}: the id of the user's talk about the demand, begun on the first ask. */
    static Object talk(Req r) {
        int me = r.need().getIntValue("UserId"), demand = r.num("demandId", 0);
        if (r.store.first("coursedemand", "DemandId", demand) == null) return Server.c(-1, "需求不存在");
        for (JSONObject t : r.store.where("demandtalk", t -> t.getIntValue("DemandId") == demand && t.getIntValue("UserId") == me))
            return answer(t.get("CommunicationId"));
        JSONObject t = new JSONObject(true);
        t.put("DemandId", demand);
        t.put("UserId", me);
        t.put("CreateTime", Store.now());
        return answer(r.store.insert("demandtalk", "CommunicationId", t).get("CommunicationId"));
    }

    /** The thread of the talk the request names (id, or the path's id). */
    static String thread(Req r) {
        JSONObject t = r.store.first("demandtalk", "CommunicationId", r.num("id", 0));
        if (t == null) throw new Server.Refused(404, "沟通不存在");
        return "coursedemand:" + t.get("CommunicationId");
    }
}
