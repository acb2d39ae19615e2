/*
 * Stand-in for the platform's HTTP server: the reply threads that several controllers share
 * (Reply, ReplyRef, ReplyComment, ReplyEdit, CommentEdit, CommentDelete, ReplyDelete, ReplyToTop,
 * ReplyListNew). A thread is named by its controller and owner ("StudentCircle:1002:2"); its
 * "reply" rows are numbered in it (GlobalNo), may quote other replies (RefIds) and carry
 * "replycomment" rows; attachments are upload ids. A resent entry (ResendOf: the ReplyId of the
 * reply it resends) stands for that reply: shown as it now is, and quoted, commented on and edited
 * as that reply. The routes of each controller call these with their thread and the Result value
 * their client counts as done.
 */
package platform;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class ReplyThreads {
    private ReplyThreads() {
    }

    static JSONObject reply(Req r, String key) {
        JSONObject reply = r.store.first("reply", "ReplyId", r.num(key, 0));
        if (reply == null) throw new Server.Refused(404, "回复不存在");
        return reply;
    }

    static JSONObject comment(Req r, String key) {
        JSONObject comment = r.store.first("replycomment", "CommentId", r.num(key, 0));
        if (comment == null) throw new Server.Refused(404, "批注不存在");
        return comment;
    }

    /** The reply a row stands for: a resent entry's reply, any other row itself. */
    static JSONObject base(Store store, JSONObject row) {
        return row.containsKey("ResendOf") ? store.first("reply", "ReplyId", row.get("ResendOf")) : row;
    }

    /** The text of an action: the first of the names the controllers use that is sent. */
    static String text(Req r, String... names) {
        for (String name : names) if (!r.str(name).isEmpty()) return r.str(name);
        return "";
    }

    static String attachments(Req r) {
        return text(r, "attach", "attachmentIds", "attIds");
    }

    /** The answer of an action in both envelope families (Harvest reads code and msg). */
    static JSONObject done(int result, String message, Object replyId) {
        JSONObject answer = Server.c(result, message);
        answer.putAll(Server.r(result, message));
        answer.put("returnText", message);
        answer.put("IsShowAlert", false);
        answer.put("ReplyId", replyId);
        return answer;
    }

    /** A new reply of the user in the thread (quoting refIds, comma list); refused when it has no
     *  text and no attachment. */
    static Object add(Req r, String thread, String refIds, int result) {
        JSONObject s = r.need();
        String content = text(r, "replyHtml", "replyText", "contents", "content");
        if (content.isEmpty() && attachments(r).isEmpty()) return done(-1, "内容不能为空", null);
        JSONObject reply = new JSONObject(true);
        reply.put("Thread", thread);
        reply.put("GlobalNo", next(r.store, thread));
        reply.put("UserId", s.get("UserId"));
        reply.put("Contents", content);
        reply.put("AttachmentIds", attachments(r));
        reply.put("RefIds", refIds);
        reply.put("CreateTime", Store.now());
        reply.put("UpdateTime", reply.get("CreateTime"));
        reply.put("IsDel", false);
        reply.put("IsTop", false);
        r.store.insert("reply", "ReplyId", reply);
        return done(result, "回复成功", reply.get("ReplyId"));
    }

    /** A reply quoting the reply of the path's id, in that reply's thread. */
    static Object quote(Req r, String key, int result) {
        JSONObject quoted = base(r.store, reply(r, key));
        return add(r, quoted.getString("Thread"), quoted.getString("ReplyId"), result);
    }

    /** A comment (批注) of the user on the reply replyId. */
    static Object addComment(Req r, int result) {
        JSONObject s = r.need();
        JSONObject reply = base(r.store, reply(r, "replyId"));
        String content = text(r, "replyHtml", "replyText", "contents", "content");
        if (content.isEmpty() && attachments(r).isEmpty()) return done(-1, "内容不能为空", null);
        JSONObject c = new JSONObject(true);
        c.put("ReplyId", reply.get("ReplyId"));
        c.put("UserId", s.get("UserId"));
        c.put("Contents", content);
        c.put("AttachmentIds", attachments(r));
        c.put("CreateTime", Store.now());
        c.put("IsDelete", false);
        r.store.insert("replycomment", "CommentId", c);
        return done(result, "批注成功", reply.get("ReplyId"));
    }

    /** The user's own reply replyId with new text and attachments. */
    static Object edit(Req r, int result) {
        JSONObject s = r.need();
        JSONObject reply = base(r.store, reply(r, "replyId"));
        if (reply.getIntValue("UserId") != s.getIntValue("UserId")) return done(-1, "只能编辑自己的回复", null);
        reply.put("Contents", text(r, "newReply", "replyHtml", "replyText", "contents"));
        reply.put("AttachmentIds", attachments(r));
        reply.put("UpdateTime", Store.now());
        return done(result, "编辑成功", reply.get("ReplyId"));
    }

    /** The user's own comment of the path's id with new text and attachments. */
    static Object editComment(Req r, String key, int result) {
        JSONObject s = r.need();
        JSONObject c = comment(r, key);
        if (c.getIntValue("UserId") != s.getIntValue("UserId")) return done(-1, "只能编辑自己的批注", null);
        c.put("Contents", text(r, "newComment", "replyHtml", "replyText", "contents"));
        c.put("AttachmentIds", attachments(r));
        return done(result, "编辑成功", c.get("ReplyId"));
    }

    /** {Result, Comments}: the user's own comment of the path's id removed; the reply's others. */
    static Object deleteComment(Req r, String key, int result) {
        JSONObject s = r.need();
        JSONObject c = comment(r, key);
        if (c.getIntValue("UserId") == s.getIntValue("UserId")) r.store.delete("replycomment", c);
        JSONObject answer = done(result, "删除成功", c.get("ReplyId"));
        answer.put("Comments", comments(r.store, c.getIntValue("ReplyId")));
        return answer;
    }

    /** The user's own reply replyId marked deleted (its number stays taken); a resent entry is
     *  taken away (撤销重发), the reply it resends left as it was. */
    static Object delete(Req r, int result) {
        JSONObject s = r.need();
        JSONObject reply = reply(r, "replyId");
        if (reply.getIntValue("UserId") != s.getIntValue("UserId")) return done(-1, "只能删除自己的回复", null);
        if (reply.containsKey("ResendNo")) {
            r.store.delete("reply", reply);
            return done(result, "已撤销重发", reply.get("ReplyId"));
        }
        reply.put("IsDel", true);
        return done(result, "删除成功", reply.get("ReplyId"));
    }

    /** The thread's next number. */
    static int next(Store store, String thread) {
        return store.where("reply", x -> thread.equals(x.getString("Thread"))).stream().mapToInt(x -> x.getIntValue("GlobalNo")).max().orElse(0) + 1;
    }

    /** The reply of the key posted again (重发) as its thread's newest entry: its copy with the
     *  thread's next number, ResendNo the reply's own number, ResendOf its id. */
    static Object top(Req r, String key, int result) {
        r.need();
        JSONObject reply = reply(r, key);
        JSONObject entry = reply.clone();
        entry.putIfAbsent("ResendNo", reply.get("GlobalNo"));
        entry.putIfAbsent("ResendOf", reply.get("ReplyId"));
        entry.put("GlobalNo", next(r.store, reply.getString("Thread")));
        entry.put("CreateTime", Store.now());
        entry.put("UpdateTime", entry.get("CreateTime"));
        r.store.insert("reply", "ReplyId", entry);
        return done(result, "重发成功", entry.get("ReplyId"));
    }

    /** Attachments as the reply beans read them (AttachmentNewModel), with the upload's id. */
    static JSONArray files(Store store, String ids) {
        JSONArray out = new JSONArray();
        for (Object o : AttachmentRoutes.models(store, ids)) {
            JSONObject m = (JSONObject) o;
            JSONObject f = new JSONObject(true);
            f.put("id", m.get("AttachmentId"));
            f.put("AttachmentId", m.get("AttachmentId"));
            f.put("Id", m.get("AttachmentFileId"));
            f.put("Name", m.get("AttachmentName"));
            f.put("Ext", m.get("AttachmentFileExt"));
            f.put("Path", m.get("AttachmentPath"));
            f.put("Size", m.get("AttachmentSize"));
            f.put("Time", m.get("CreateTime"));
            f.put("User", m.get("UserId"));
            out.add(f);
        }
        return out;
    }

    /** The author's fields every reply bean reads; the rows show UserName, the author's name. */
    static void author(Store store, JSONObject row, JSONObject into) {
        into.putAll(ElectricityRoutes.person(store, row.get("UserId")));
        into.put("UserName", into.get("RealName"));
        JSONObject member = store.first("member", "UserId", row.get("UserId"));
        into.put("RoleName", member == null ? "" : member.get("RoleName"));
        JSONObject depart = member == null ? null : store.first("depart", "DepartId", member.get("DepartId"));
        into.put("DeptName", depart == null ? "" : depart.get("DepartName"));
        into.put("DepartName", into.get("DeptName"));
    }

    static JSONArray comments(Store store, int replyId) {
        JSONArray out = new JSONArray();
        JSONObject reply = store.first("reply", "ReplyId", replyId);
        for (JSONObject c : store.where("replycomment", x -> x.getIntValue("ReplyId") == replyId)) {
            JSONObject o = c.clone();
            author(store, c, o);
            o.put("GlobalNo", reply.get("GlobalNo"));
            o.put("ReplyGlobalNo", reply.get("GlobalNo"));
            o.put("CommentContent", c.get("Contents"));
            o.put("MobileContents", c.get("Contents"));
            o.put("CommentTime", c.get("CreateTime"));
            o.put("CreateDate", c.get("CreateTime"));
            o.put("UpdateTime", c.get("CreateTime"));
            o.put("Attachments", files(store, c.getString("AttachmentIds")));
            out.add(o);
        }
        return out;
    }

    /** A reply as the reply beans read it; the replies it quotes (RefContent) go in the list's
     *  OtherReply alone, from which the clients fill RefReply. */
    static JSONObject model(Store store, JSONObject reply) {
        JSONObject o = reply.clone(), now = base(store, reply);
        for (String key : new String[]{"Contents", "AttachmentIds", "IsDel"}) o.put(key, now.get(key));
        author(store, reply, o);
        o.put("BaseId", reply.get("ReplyId"));
        o.put("BaseNo", reply.getOrDefault("ResendNo", reply.get("GlobalNo")));
        o.put("ReplyNo", o.get("BaseNo"));
        o.put("ReplyGlobalNo", reply.get("GlobalNo"));
        o.put("ReplyContent", o.get("Contents"));
        o.put("MobileContents", o.get("Contents"));
        o.put("SysContent", "");
        o.put("ReplyTime", reply.get("CreateTime"));
        o.put("BaseTime", reply.get("CreateTime"));
        o.put("IsDelete", o.get("IsDel"));
        o.put("Client", 0);
        o.put("Attachments", files(store, o.getString("AttachmentIds")));
        o.put("Comments", comments(store, now.getIntValue("ReplyId")));
        o.put("RefContent", reply.get("RefIds"));
        return o;
    }

    static List<JSONObject> quoted(Store store, JSONObject reply) {
        List<JSONObject> out = new ArrayList<>();
        for (String id : reply.getString("RefIds").split(",")) {
            JSONObject q = id.trim().isEmpty() ? null : store.first("reply", "ReplyId", id.trim());
            if (q != null) out.add(q);
        }
        return out;
    }

    /** {Result, ReplyData, OtherReply}: the thread's replies, the newest first;
     *  pullType 1 those newer than replyId, -1 those older, otherwise the first ones; from the
     *  floor globalNo down when it is named; narrowed by keyword, the author lookId and the days
     *  addstime to addetime; OtherReply holds the replies they quote (RefContent: their ids). */
    static JSONObject list(Req r, String thread, int result) {
        r.need();
        int anchor = r.num("replyId", 0), pull = r.num("pullType", 0), floor = r.num("globalNo", Integer.MAX_VALUE);
        String from = r.str("addstime").replace("null", ""), to = r.str("addetime").replace("null", "");
        List<JSONObject> found = r.store.where("reply", x -> thread.equals(x.getString("Thread")) && x.getIntValue("GlobalNo") <= floor
                && (pull != 1 || anchor == 0 || x.getIntValue("ReplyId") > anchor)
                && (pull != -1 || anchor == 0 || x.getIntValue("ReplyId") < anchor)
                && base(r.store, x).getString("Contents").contains(r.str("keyword")) && r.fits("lookId", x.getIntValue("UserId"))
                && (from.isEmpty() || x.getString("CreateTime").compareTo(from) >= 0)
                && (to.isEmpty() || x.getString("CreateTime").substring(0, 10).compareTo(to) <= 0));
        found.sort(Comparator.comparing((JSONObject x) -> x.getIntValue("ReplyId")).reversed());
        JSONArray data = new JSONArray(), others = new JSONArray();
        for (Object o : Server.page(found, 1, 20)) {
            data.add(model(r.store, (JSONObject) o));
            for (JSONObject q : quoted(r.store, (JSONObject) o)) others.add(model(r.store, q));
        }
        JSONObject answer = Server.r(result, "");
        answer.put("code", 1);
        answer.put("ReplyData", data);
        answer.put("OtherReply", others);
        return answer;
    }

    /** The replies of a teacher's circle under a controller (StudentCircle, PartnerCircle): the
     *  thread "controller:rootid:teacheruserid", with the circles' Result 0, a quote's 1. */
    static void circle(Server s, String controller) {
        java.util.function.Function<Req, String> thread = r -> controller + ":" + r.need().getIntValue("RootId") + ":" + r.num("teacheruserid", 0);
        s.route("/" + controller + "/ReplyListNew/{teacheruserid}", r -> list(r, thread.apply(r), 0));
        s.route("/" + controller + "/Reply/{teacheruserid}", r -> add(r, thread.apply(r), "", 0));
        s.route("/" + controller + "/ReplyRef/{replyId}", r -> quote(r, "replyId", 1));
        s.route("/" + controller + "/ReplyComment", r -> addComment(r, 0));
        s.route("/" + controller + "/ReplyEdit/{teacheruserid}", r -> edit(r, 0));
        s.route("/" + controller + "/CommentEdit/{commentId}", r -> editComment(r, "commentId", 0));
        s.route("/" + controller + "/CommentDelete/{commentId}", r -> deleteComment(r, "commentId", 0));
        s.route("/" + controller + "/ReplyDelete", r -> delete(r, 0));
    }
}
