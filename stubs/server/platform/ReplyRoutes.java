/*
 * Stand-in for the platform's HTTP server: the comments on a course (the Ke controller's reply
 * routes). Table "coursereply": a comment (ReplyId) on a course, numbered GlobalNo in the order
 * shown and BaseNo alike when written (a comment sent again to the top is a new
 * row with the next GlobalNo and the BaseId and BaseNo of the one it repeats, and is quoted and
 * noted as that one); RefContent the ids of the comments it quotes. Table "coursecomment": the
 * notes added under a comment.
 * These routes answer Result 0 when done, as the client reads them.
 */
package platform;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Comparator;
import java.util.List;

class ReplyRoutes {
    static void register(Server s) {
        s.route("/Ke/ReplyListNew", ReplyRoutes::list);
        s.route("/Ke/ReplyListByGlobalNo", ReplyRoutes::list);
        s.route("/Ke/Reply/{course}", r -> add(r, r.num("course", 0), "", "replyText"));
        s.route("/Ke/ReplyRef/{reply}", ReplyRoutes::quote);
        s.route("/Ke/ReplyComment", ReplyRoutes::note);
        s.route("/Ke/ReplyEdit/{course}", ReplyRoutes::edit);
        s.route("/Ke/CommentEdit/{comment}", ReplyRoutes::editNote);
        s.route("/Ke/CommentDelete/{comment}", ReplyRoutes::deleteNote);
        s.route("/Ke/ReplyDelete", ReplyRoutes::delete);
        s.route("/Ke/ReplyToTop/{reply}", ReplyRoutes::toTop);
    }

    static JSONObject done(String text) {
        JSONObject answer = Server.r(0, text);
        answer.put("returnText", text);
        return answer;
    }

    static List<JSONObject> of(Store store, int courseId) {
        return store.where("coursereply", c -> c.getIntValue("CourseId") == courseId);
    }

    static JSONObject reply(Req r, String key) {
        JSONObject c = r.store.first("coursereply", "ReplyId", r.str(key));
        if (c == null) throw new Server.Refused(404, "回复不存在");
        return c;
    }

    /** A comment as CourseReplyJsonNew reads it, with its writer and notes. */
    static JSONObject view(Store store, JSONObject c) {
        JSONObject v = c.clone();
        JSONObject user = ElectricityRoutes.person(store, c.get("UserId"));
        v.put("UserName", user.get("RealName"));
        v.put("Sex", user.get("Sex"));
        v.put("Avatar", user.get("Avatar"));
        v.put("Attachments", new JSONArray());
        JSONArray notes = new JSONArray();
        for (JSONObject n : store.where("coursecomment", n -> n.getIntValue("ReplyId") == c.getIntValue("BaseId"))) {
            JSONObject note = n.clone();
            note.put("UserName", ElectricityRoutes.person(store, n.get("UserId")).get("RealName"));
            note.put("CommentContent", n.get("Contents"));
            notes.add(note);
        }
        v.put("Comments", notes);
        return v;
    }

    /** {Result, ReplyData: a page of the course's comments, newest first (pullType -1: those
     *  below replyId; from the floor globalNo down when it is named), OtherReply: the comments
     *  they quote}. */
    static Object list(Req r) {
        r.need();
        List<JSONObject> all = of(r.store, r.num("id", 0));
        all.sort(Comparator.comparing((JSONObject c) -> c.getIntValue("GlobalNo")).reversed());
        JSONObject from = r.num("pullType", 0) == -1 ? r.store.first("coursereply", "ReplyId", r.str("replyId")) : null;
        int floor = r.num("globalNo", Integer.MAX_VALUE);
        JSONArray page = new JSONArray();
        JSONArray quoted = new JSONArray();
        for (JSONObject c : all) {
            if (page.size() == 10 || c.getIntValue("GlobalNo") > floor || from != null && c.getIntValue("GlobalNo") >= from.getIntValue("GlobalNo")) continue;
            page.add(view(r.store, c));
            for (String id : c.getString("RefContent").split(",")) {
                JSONObject q = id.isEmpty() ? null : r.store.first("coursereply", "ReplyId", id);
                if (q != null) quoted.add(view(r.store, q));
            }
        }
        JSONObject answer = Server.r(1, "");
        answer.put("ReplyData", page);
        answer.put("OtherReply", quoted);
        return answer;
    }

    /** A new comment on the course, quoting refs. */
    static Object add(Req r, int courseId, String refs, String textKey) {
        int me = r.need().getIntValue("UserId");
        String text = r.str(textKey).isEmpty() ? r.str("replyHtml") : r.str(textKey);
        if (text.isEmpty() && r.str("attach").isEmpty() && r.str("attachmentIds").isEmpty()) return Server.r(-1, "请输入回复内容");
        List<JSONObject> all = of(r.store, courseId);
        JSONObject c = new JSONObject(true);
        c.put("CourseId", courseId);
        c.put("UserId", me);
        c.put("ReplyContent", text);
        c.put("AttachmentIds", r.str("attach").isEmpty() ? r.str("attachmentIds") : r.str("attach"));
        c.put("RefContent", refs);
        c.put("BaseNo", all.stream().mapToInt(x -> x.getIntValue("GlobalNo")).max().orElse(0) + 1);
        c.put("GlobalNo", c.get("BaseNo"));
        c.put("ReplyTime", Store.now());
        c.put("BaseTime", c.get("ReplyTime"));
        c.put("IsTop", false);
        c.put("IsDel", false);
        r.store.insert("coursereply", "ReplyId", c);
        c.put("BaseId", c.get("ReplyId"));
        return done("回复成功");
    }

    static Object quote(Req r) {
        JSONObject q = reply(r, "reply");
        return add(r, q.getIntValue("CourseId"), q.getString("BaseId"), "replytext");
    }

    static Object note(Req r) {
        int me = r.need().getIntValue("UserId");
        JSONObject c = reply(r, "replyid");
        if (r.str("replytext").isEmpty()) return Server.r(-1, "请输入批注内容");
        JSONObject n = new JSONObject(true);
        n.put("ReplyId", c.get("BaseId"));
        n.put("UserId", me);
        n.put("Contents", r.str("replytext"));
        n.put("AttachmentIds", r.str("attach"));
        n.put("CreateTime", Store.now());
        r.store.insert("coursecomment", "CommentId", n);
        return done("批注成功");
    }

    /** The writer's comment (and its copies sent to the top) with new text. */
    static Object edit(Req r) {
        int me = r.need().getIntValue("UserId");
        JSONObject base = reply(r, "replyId");
        if (base.getIntValue("UserId") != me) return Server.r(-1, "只能编辑自己的回复");
        for (JSONObject c : r.store.where("coursereply", c -> c.getIntValue("BaseId") == base.getIntValue("BaseId"))) {
            c.put("ReplyContent", r.str("newreply").isEmpty() ? r.str("replyHtml") : r.str("newreply"));
            c.put("AttachmentIds", r.str("attach"));
            c.put("UpdateTime", Store.now());
        }
        return done("修改成功");
    }

    static Object editNote(Req r) {
        int me = r.need().getIntValue("UserId");
        JSONObject n = r.store.first("coursecomment", "CommentId", r.str("comment"));
        if (n == null || n.getIntValue("UserId") != me) return Server.r(-1, "只能编辑自己的批注");
        n.put("Contents", r.str("newComment"));
        n.put("UpdateTime", Store.now());
        return done("修改成功");
    }

    static Object deleteNote(Req r) {
        int me = r.need().getIntValue("UserId");
        JSONObject n = r.store.first("coursecomment", "CommentId", r.str("comment"));
        if (n == null || n.getIntValue("UserId") != me) return Server.r(-1, "只能删除自己的批注");
        r.store.delete("coursecomment", n);
        return done("删除成功");
    }

    /** The writer's comment marked deleted (IsDel) by its BaseId with every copy, so its number
     *  stays taken; or one copy sent to the top taken away. */
    static Object delete(Req r) {
        int me = r.need().getIntValue("UserId");
        JSONObject c = reply(r, "replyId");
        if (c.getIntValue("UserId") != me) return Server.r(-1, "只能删除自己的回复");
        boolean whole = c.getIntValue("ReplyId") == c.getIntValue("BaseId");
        for (JSONObject x : r.store.where("coursereply", x -> whole ? x.getIntValue("BaseId") == c.getIntValue("BaseId") : x == c))
            if (whole) x.put("IsDel", true); else r.store.delete("coursereply", x);
        return done(whole ? "删除成功" : "已撤销重发");
    }

    /** The writer's comment sent again to the top: a copy with the next GlobalNo. */
    static Object toTop(Req r) {
        int me = r.need().getIntValue("UserId");
        JSONObject c = reply(r, "reply");
        if (c.getIntValue("UserId") != me) return Server.r(-1, "只能重发自己的回复");
        JSONObject copy = c.clone();
        copy.put("GlobalNo", of(r.store, c.getIntValue("CourseId")).stream().mapToInt(x -> x.getIntValue("GlobalNo")).max().orElse(0) + 1);
        copy.put("ReplyTime", Store.now());
        copy.put("IsTop", true);
        r.store.insert("coursereply", "ReplyId", copy);
        return done("重发成功");
    }
}
