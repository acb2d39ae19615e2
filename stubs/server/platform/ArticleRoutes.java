/*
 * Stand-in for the platform's HTTP server: what is done to the work circle's articles (Article
 * controller; the feed itself is CommunityRoutes.articles) and favourites (Enshrine controller).
 * "article" rows keep PraiseUserIds and CollectUserIds (favourites of Model 7, the articles);
 * "articlecomment" rows answer an article (ToCommentId 0) or one of its comments; forwards are
 * "articletrans" rows; favourites of other models are "enshrine" rows. The collection lists
 * both, an article's under the EnshrineId "7-<ArticleId>".
 */
package platform;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class ArticleRoutes {
    static void register(Server s) {
        s.route("/Article/AddArticleJson", ArticleRoutes::add);
        s.route("/Article/GetArticleJson", ArticleRoutes::detail);
        s.route("/Article/Praise", ArticleRoutes::praise);
        s.route("/Article/Comment", ArticleRoutes::comment);
        s.route("/Article/CommentToComment", ArticleRoutes::comment);
        s.route("/Article/GetArticleCommentsListJson", ArticleRoutes::comments);
        s.route("/Article/Trans", ArticleRoutes::trans);
        s.route("/Enshrine/AddEnshrine", ArticleRoutes::collect);
        s.route("/Enshrine/DelEnshrineData/{model}", ArticleRoutes::uncollect);
        s.route("/Enshrine/EnshrineList", ArticleRoutes::collection);
        s.route("/Enshrine/DelEnshrine", ArticleRoutes::dropCollected);
    }

    /** The article of articleId (any spelling) in the session's organisation; refused if none. */
    static JSONObject article(Req r, JSONObject s, String key) {
        JSONObject a = r.store.first("article", "ArticleId", r.num(key, 0));
        if (a == null || a.getBooleanValue("IsDel") || a.getIntValue("RootId") != s.getIntValue("RootId"))
            throw new Server.Refused(404, "文章不存在");
        return a;
    }

    /** {Result, Message}: a new article of the user; a title or a text or an attachment is needed. */
    static Object add(Req r) {
        JSONObject s = r.need();
        if ((r.str("title") + r.str("contents") + r.str("attIds")).isEmpty()) return Server.r(0, "内容不能为空");
        JSONObject a = new JSONObject(true);
        a.put("RootId", s.get("RootId"));
        a.put("UserId", s.get("UserId"));
        a.put("Title", r.str("title"));
        a.put("Contents", r.str("contents"));
        a.put("Attachments", r.str("attIds"));
        a.put("CreateDate", Store.now());
        a.put("PraiseUserIds", new JSONArray());
        a.put("CollectUserIds", new JSONArray());
        a.put("IsDel", false);
        r.store.insert("article", "ArticleId", a);
        return Server.r(a.getIntValue("ArticleId"), "发布成功");
    }

    /** The counts and flags of an article for the user, as Praise and GetArticleJson give them. */
    static JSONObject counts(Store store, JSONObject a, int me) {
        JSONObject o = new JSONObject(true);
        JSONArray praises = a.getJSONArray("PraiseUserIds"), collects = a.getJSONArray("CollectUserIds");
        int id = a.getIntValue("ArticleId");
        o.put("IsPraise", praises.contains(me));
        o.put("PraiseCount", praises.size());
        o.put("IsCollect", collects.contains(me));
        o.put("CollectCount", collects.size());
        o.put("TransCount", store.where("articletrans", t -> t.getIntValue("ArticleId") == id).size());
        o.put("CommentCount", store.where("articlecomment", c -> c.getIntValue("ArticleId") == id).size());
        return o;
    }

    /** {Result, Data}: the article with its author, counts, and who praised, forwarded, collected it. */
    static Object detail(Req r) {
        JSONObject s = r.need();
        JSONObject a = article(r, s, "articleId");
        JSONObject data = a.clone();
        data.putAll(ElectricityRoutes.person(r.store, a.get("UserId")));
        data.put("MobileContent", a.get("Contents"));
        data.put("UpdateTime", a.getString("CreateDate").substring(0, 16));
        data.put("Attachment", AttachmentRoutes.models(r.store, a.getString("Attachments")));
        data.putAll(counts(r.store, a, s.getIntValue("UserId")));
        data.put("PraiseList", people(r.store, a.getJSONArray("PraiseUserIds")));
        data.put("CollectList", people(r.store, a.getJSONArray("CollectUserIds")));
        JSONArray forwarders = new JSONArray();
        for (JSONObject t : r.store.where("articletrans", t -> t.getIntValue("ArticleId") == a.getIntValue("ArticleId")))
            forwarders.add(t.get("UserId"));
        data.put("TransList", people(r.store, forwarders));
        JSONObject answer = Server.r(1, "");
        answer.put("Data", data);
        return answer;
    }

    static JSONArray people(Store store, JSONArray ids) {
        JSONArray out = new JSONArray();
        for (Object id : ids) out.add(ElectricityRoutes.person(store, id));
        return out;
    }

    /** {Result, counts}: the user's praise of the article turned on or off. */
    static Object praise(Req r) {
        JSONObject s = r.need();
        JSONObject a = article(r, s, "articleId");
        Integer me = s.getInteger("UserId");
        JSONArray praises = a.getJSONArray("PraiseUserIds");
        boolean on = !praises.contains(me);
        if (on) praises.add(me);
        else praises.remove(me);
        JSONObject answer = Server.r(1, on ? "点赞成功" : "取消点赞");
        answer.putAll(counts(r.store, a, me));
        return answer;
    }

    /** {Result, Message}: a comment on the article, or (commentId) a reply to one of its comments. */
    static Object comment(Req r) {
        JSONObject s = r.need();
        JSONObject a = article(r, s, "articleId");
        if (r.str("content").isEmpty()) return Server.r(0, "内容不能为空");
        JSONObject c = new JSONObject(true);
        c.put("ArticleId", a.get("ArticleId"));
        c.put("UserId", s.get("UserId"));
        c.put("Contents", r.str("content"));
        c.put("ToCommentId", r.num("commentId", 0));
        c.put("ToUserId", r.num("userId", 0));
        c.put("ToUserName", r.str("userName"));
        c.put("Client", r.num("client", 0));
        c.put("CreateDate", Store.now());
        r.store.insert("articlecomment", "CommentId", c);
        return Server.r(1, "评论成功");
    }

    /** A comment as ArticleCommentEntity reads it, with its replies when it answers the article. */
    static JSONObject commentModel(Store store, JSONObject c) {
        JSONObject o = c.clone();
        o.putAll(ElectricityRoutes.person(store, c.get("UserId")));
        o.put("CommentContent", c.get("Contents"));
        o.put("CreateDateStr", c.getString("CreateDate").substring(0, 16));
        if (c.getIntValue("ToCommentId") == 0) {
            JSONArray children = new JSONArray();
            for (JSONObject child : store.where("articlecomment", x -> x.getIntValue("ToCommentId") == c.getIntValue("CommentId")))
                children.add(commentModel(store, child));
            o.put("ChildCommentsList", children);
        }
        return o;
    }

    /** The comments answering the article, newest first. */
    static List<JSONObject> answers(Store store, int articleId) {
        return CommunityRoutes.newestFirst(store.where("articlecomment", c -> c.getIntValue("ArticleId") == articleId
                && c.getIntValue("ToCommentId") == 0), "CreateDate");
    }

    /** The article's comments as the feed's CommentList, each with its replies. */
    static JSONArray commentList(Store store, int articleId) {
        JSONArray out = new JSONArray();
        for (JSONObject c : answers(store, articleId)) out.add(commentModel(store, c));
        return out;
    }

    /** {Result: how many comments answer the article, recoedCount, PageData}: newest first,
     *  each with its replies. */
    static Object comments(Req r) {
        JSONObject s = r.need();
        JSONObject a = article(r, s, "articleId");
        List<JSONObject> found = answers(r.store, a.getIntValue("ArticleId"));
        JSONArray page = Server.page(found, r.num("page", 1), r.num("pagesize", 10));
        for (int i = 0; i < page.size(); i++) page.set(i, commentModel(r.store, page.getJSONObject(i)));
        JSONObject answer = Server.r(found.size(), "");
        answer.put("recoedCount", found.size());
        answer.put("PageData", page);
        return answer;
    }

    /** {Result, Message}: the user forwards the article with a note. */
    static Object trans(Req r) {
        JSONObject s = r.need();
        JSONObject a = article(r, s, "articleId");
        JSONObject t = new JSONObject(true);
        t.put("ArticleId", a.get("ArticleId"));
        t.put("UserId", s.get("UserId"));
        t.put("Experience", r.str("experience"));
        t.put("CreateDate", Store.now());
        r.store.insert("articletrans", "TransId", t);
        return Server.r(1, "转发成功");
    }

    /** {Result, Message}: ModuleId of Model collected by the user (Model 7: an article). */
    static Object collect(Req r) {
        JSONObject s = r.need();
        Integer me = s.getInteger("UserId");
        if (r.num("Model", 0) == 7) {
            JSONArray collects = article(r, s, "ModuleId").getJSONArray("CollectUserIds");
            if (!collects.contains(me)) collects.add(me);
        } else if (r.store.where("enshrine", e -> e.getIntValue("UserId") == me && e.getIntValue("Model") == r.num("Model", 0)
                && e.getIntValue("ModuleId") == r.num("ModuleId", 0)).isEmpty()) {
            JSONObject e = new JSONObject(true);
            e.put("UserId", me);
            e.put("Model", r.num("Model", 0));
            e.put("ModuleId", r.num("ModuleId", 0));
            e.put("CreateTime", Store.now());
            r.store.insert("enshrine", "EnshrineId", e);
        }
        return Server.r(1, "收藏成功");
    }

    /** {Result, Message}: dataId of the path's model no longer collected by the user. */
    static Object uncollect(Req r) {
        JSONObject s = r.need();
        Integer me = s.getInteger("UserId");
        if (r.num("model", 0) == 7) {
            article(r, s, "dataId").getJSONArray("CollectUserIds").remove(me);
        } else {
            for (JSONObject e : r.store.where("enshrine", e -> e.getIntValue("UserId") == me && e.getIntValue("Model") == r.num("model", 0)
                    && e.getIntValue("ModuleId") == r.num("dataId", 0)))
                r.store.delete("enshrine", e);
        }
        return Server.r(1, "取消收藏");
    }

    /** {result}: one page of what the user collected, of one model (tag of the collection's tabs:
     *  4 chat, 7 article, 38 course, 39 consultation, 60 meeting) or all, found by key, newest first. */
    static Object collection(Req r) {
        JSONObject s = r.need();
        int me = s.getIntValue("UserId");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject a : r.store.where("article", a -> !a.getBooleanValue("IsDel") && a.getJSONArray("CollectUserIds").contains(me))) {
            found.add(collected(r.store, "7-" + a.get("ArticleId"), 7, a.get("UserId"), a.getString("Contents"), a.getString("CreateDate"), "师生圈"));
            found.get(found.size() - 1).put("Attachments", ReplyThreads.files(r.store, a.getString("Attachments")));
        }
        for (JSONObject e : r.store.where("enshrine", e -> e.getIntValue("UserId") == me)) {
            int model = e.getIntValue("Model");
            JSONObject item = model == 38 ? r.store.first("course", "CourseId", e.get("ModuleId"))
                    : model == 60 ? r.store.first("platformmeeting", "PlatformMeetingId", e.get("ModuleId"))
                    : model == 39 ? r.store.first("consult", "ConsultId", e.get("ModuleId"))
                    : model == 4 ? r.store.first("message", "MessageId", e.get("ModuleId")) : null;
            if (item == null) continue;
            Object author = item.get(model == 38 ? "TeacherUserId" : model == 60 ? "CreateUserId" : model == 4 ? "FromUser" : "UserId");
            String text = item.getString(model == 38 ? "CourseName" : model == 4 ? "Message" : "Title");
            String src = model == 38 ? "课程" : model == 60 ? "会议" : model == 39 ? "咨询" : "聊天";
            found.add(collected(r.store, e.getString("EnshrineId"), model, author, text, e.getString("CreateTime"), src));
        }
        found.removeIf(c -> !r.fits("model", c.getIntValue("Module")) || !c.getString("NoHtmlContent").contains(r.str("key")));
        JSONObject answer = new JSONObject(true);
        answer.put("result", Server.page(CommunityRoutes.newestFirst(found, "CreateDate"), r.num("page", 1), r.num("pageSize", 10)));
        return answer;
    }

    /** A collected item as the collection's rows read it. */
    static JSONObject collected(Store store, String enshrineId, int model, Object author, String text, String time, String src) {
        JSONObject o = new JSONObject(true);
        o.put("EnshrineId", enshrineId);
        o.put("Module", model);
        JSONObject user = ElectricityRoutes.person(store, author);
        o.put("UserName", user.get("RealName"));
        o.put("Avatar", user.get("Avatar"));
        o.put("Sex", user.get("Sex"));
        o.put("CreateDate", time);
        o.put("Src", src);
        o.put("NoHtmlContent", text);
        o.put("Attachments", new JSONArray());
        return o;
    }

    /** {Result, Message}: the user's collected item of EnshrineId no longer collected. */
    static Object dropCollected(Req r) {
        JSONObject s = r.need();
        Integer me = s.getInteger("UserId");
        String id = r.str("EnshrineId");
        if (id.startsWith("7-")) {
            JSONObject a = r.store.first("article", "ArticleId", id.substring(2));
            if (a != null) a.getJSONArray("CollectUserIds").remove(me);
        } else {
            JSONObject e = r.store.first("enshrine", "EnshrineId", id);
            if (e != null && e.getIntValue("UserId") == me) r.store.delete("enshrine", e);
        }
        return Server.r(1, "取消收藏");
    }
}
