/*
 * Stand-in for the platform's HTTP server: the lists of the community screens. The work circle
 * (Article controller; "article" with PraiseUserIds/CollectUserIds, "articlecomment", and the
 * time a user last read the circle in "articleread"), exchanges (Exchange controller and the
 * school groups of teachers, shimen; "exchange" with its creator and JoinUserIds), and consults
 * (Api/Consult controller; "consult": UserId asks ToUserId; Status 0 waiting, 1 accepted, 2 or 3
 * refused, 4 ended).
 */
package platform;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

class CommunityRoutes {
    static void register(Server s) {
        s.route("/Article/GetArticleListJson", CommunityRoutes::articles);
        s.route("/Exchange/MyListJson", CommunityRoutes::exchanges);
        s.route("/shimen/GetExchangeId", CommunityRoutes::schoolExchange);
        s.route("/Api/Consult/GetConsultListJson", CommunityRoutes::consults);
    }

    static List<JSONObject> newestFirst(List<JSONObject> rows, String timeKey) {
        rows.sort(Comparator.comparing((JSONObject row) -> row.getString(timeKey)).reversed());
        return rows;
    }

    /** {Result: the number of articles found (the work circle pages by it), recoedCount,
     *  needInit: 1 on the user's first visit, PageData[ArticlesEntity]}: the organisation's
     *  articles, of one user when id is given. updateRead=true marks the circle read now. */
    static Object articles(Req r) {
        JSONObject s = r.need();
        int me = s.getIntValue("UserId");
        List<JSONObject> marks = r.store.where("articleread", m -> m.getIntValue("UserId") == me && m.getIntValue("RootId") == s.getIntValue("RootId"));
        String lastRead = marks.isEmpty() ? "" : marks.get(0).getString("Time");
        List<JSONObject> found = newestFirst(r.store.where("article", a -> a.getIntValue("RootId") == s.getIntValue("RootId")
                && !a.getBooleanValue("IsDel") && r.fits("id", a.getIntValue("UserId"))
                && (a.getString("Title") + a.getString("Contents")).contains(r.str("keyword"))), "CreateDate");
        JSONArray page = Server.page(found, r.num("page", 1), r.num("pagesize", 10));
        for (int i = 0; i < page.size(); i++) {
            JSONObject a = page.getJSONObject(i).clone();
            JSONArray praises = a.getJSONArray("PraiseUserIds"), collects = a.getJSONArray("CollectUserIds");
            a.putAll(ElectricityRoutes.person(r.store, a.get("UserId")));
            JSONObject member = AccountRoutes.membership(r.store, a.getIntValue("UserId"), a.getIntValue("RootId"), false);
            a.put("RoleName", member == null ? "" : member.get("RoleName"));
            a.put("CreateDateStr", a.getString("CreateDate").substring(0, 16));
            a.put("IsNew", a.getString("CreateDate").compareTo(lastRead) > 0);
            a.put("PraiseCount", praises.size());
            a.put("IsPraise", praises.contains(me));
            a.put("CollectCount", collects.size());
            a.put("IsCollect", collects.contains(me));
            a.put("CommentCount", r.store.where("articlecomment", c -> c.getIntValue("ArticleId") == a.getIntValue("ArticleId")).size());
            a.put("CommentList", ArticleRoutes.commentList(r.store, a.getIntValue("ArticleId")));
            a.put("Attachment", AttachmentRoutes.models(r.store, a.getString("Attachments")));
            if ("true".equalsIgnoreCase(r.str("withPraiseList"))) {
                JSONArray people = new JSONArray();
                for (Object id : praises) people.add(ElectricityRoutes.person(r.store, id));
                a.put("PraiseUserList", people);
            }
            page.set(i, a);
        }
        if ("true".equalsIgnoreCase(r.str("updateRead"))) {
            JSONObject mark = marks.isEmpty() ? r.store.insert("articleread", null, new JSONObject()) : marks.get(0);
            mark.put("UserId", me);
            mark.put("RootId", s.get("RootId"));
            mark.put("Time", Store.now());
        }
        JSONObject answer = Server.r(found.size(), "");
        answer.put("recoedCount", found.size());
        answer.put("needInit", marks.isEmpty() ? 1 : 0);
        answer.put("PageData", page);
        return answer;
    }

    /** {Result, recoedCount, PageData[ExchangeSearchItem]}: the exchanges the user made or
     *  joined in the organisation, latest first. */
    static Object exchanges(Req r) {
        JSONObject s = r.need();
        int me = s.getIntValue("UserId");
        List<JSONObject> found = newestFirst(r.store.where("exchange", e -> e.getIntValue("RootId") == s.getIntValue("RootId")
                && (e.getIntValue("CreateUserId") == me || e.getJSONArray("JoinUserIds").contains(me))
                && e.getString("Title").contains(r.str("keyword"))), "UpdateTime");
        JSONArray page = Server.page(found, r.num("pageIndex", r.num("page", 1)), r.num("pagesize", 10));
        for (int i = 0; i < page.size(); i++) {
            JSONObject e = page.getJSONObject(i).clone();
            JSONObject creator = ElectricityRoutes.person(r.store, e.get("CreateUserId"));
            e.put("CreateUserName", creator.get("RealName"));
            e.put("CreateAvatar", creator.get("Avatar"));
            e.put("CreateSex", creator.get("Sex"));
            e.put("JoinUserCount", e.getJSONArray("JoinUserIds").size());
            page.set(i, e);
        }
        JSONObject answer = Server.r(1, "");
        answer.put("recoedCount", found.size());
        answer.put("PageData", page);
        return answer;
    }

    /** Plain number: the exchange of the teacher's school in the organisation, 0 when none. */
    static Object schoolExchange(Req r) {
        int root = r.need().getIntValue("RootId");
        List<JSONObject> found = r.store.where("exchange", e -> e.getIntValue("RootId") == root
                && e.getIntValue("ShimenTeacherId") == r.num("teacherId", -1));
        return found.isEmpty() ? "0" : found.get(0).getString("ExchangeId");
    }

    /** A consult as ConsultInfoEntity reads it: with its asker, the expert asked and its attachments. */
    static JSONObject shown(Store store, JSONObject consult) {
        JSONObject c = consult.clone();
        c.putAll(ElectricityRoutes.person(store, c.get("UserId")));
        JSONObject to = ElectricityRoutes.person(store, c.get("ToUserId"));
        c.put("ToRealName", to.get("RealName"));
        c.put("ToUserName", to.get("UserName"));
        c.put("ToAvatar", to.get("Avatar"));
        c.put("ToSex", to.get("Sex"));
        c.put("Attachmant", AttachmentRoutes.models(store, c.getString("AttachmentIds")));
        return c;
    }

    /** {code, recoedCount, PageData[ConsultInfoEntity]}: consults the user asked (fast 1) or was
     *  asked (otherwise) in the organisation, with the other side toUserId when given (a
     *  teacher's profile lists the consults with them), with a tag when tagid is given; status 1
     *  waiting, 2 accepted, 3 refused, 4 ended. */
    static Object consults(Req r) {
        JSONObject s = r.need();
        int me = s.getIntValue("UserId");
        String side = r.num("fast", 0) == 1 ? "UserId" : "ToUserId";
        String other = side.equals("UserId") ? "ToUserId" : "UserId";
        int status = r.num("status", 0);
        List<Integer> states = status == 1 ? Arrays.asList(0) : status == 2 ? Arrays.asList(1) : status == 3 ? Arrays.asList(2, 3)
                : status == 4 ? Arrays.asList(4) : Arrays.asList(0, 1, 2, 3, 4);
        List<JSONObject> found = newestFirst(r.store.where("consult", c -> c.getIntValue("RootId") == s.getIntValue("RootId")
                && c.getIntValue(side) == me && states.contains(c.getIntValue("Status"))
                && (r.num("toUserId", 0) == 0 || c.getIntValue(other) == r.num("toUserId", 0))
                && c.getString("Title").contains(r.str("keyword")) && (r.num("tagid", 0) == 0 || r.store.where("consulttag",
                t -> t.getIntValue("ConsultId") == c.getIntValue("ConsultId") && t.getIntValue("TagId") == r.num("tagid", 0)).size() > 0)),
                "UpdateTime");
        JSONArray page = Server.page(found, r.num("page", 1), r.num("pageSize", 10));
        for (int i = 0; i < page.size(); i++) page.set(i, shown(r.store, page.getJSONObject(i)));
        JSONObject answer = Server.c(1, "");
        answer.put("recoedCount", found.size());
        answer.put("PageData", page);
        return answer;
    }
}
