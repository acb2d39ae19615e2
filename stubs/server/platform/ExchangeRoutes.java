/*
 * Stand-in for the platform's HTTP server: a same-class exchange group (同班交流, Exchange
 * controller) opened: its header, members, and its replies, the reply thread "Exchange:<id>"
 * (ReplyThreads). The lists of exchanges are CommunityRoutes'.
 */
package platform;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class ExchangeRoutes {
    static void register(Server s) {
        s.route("/Exchange/GetExchangeInfo/{exchangeId}", ExchangeRoutes::info);
        s.route("/Exchange/GetExchangeUser", ExchangeRoutes::users);
        s.route("/Exchange/ReplyListNew", r -> ReplyThreads.list(r, thread(r, "id"), 1));
        s.route("/Exchange/ReplyListByGlobalNo", r -> ReplyThreads.list(r, thread(r, "id"), 1));
        s.route("/Exchange/Reply/{exchangeId}", r -> ReplyThreads.add(r, thread(r, "exchangeId"), "", 1));
        s.route("/Exchange/ReplyRef/{replyId}", r -> ReplyThreads.quote(r, "replyId", 1));
        s.route("/Exchange/ReplyComment", r -> ReplyThreads.addComment(r, 1));
        s.route("/Exchange/ReplyEdit/{replyId}", r -> ReplyThreads.edit(r, 1));
        s.route("/Exchange/CommentEdit/{commentId}", r -> ReplyThreads.editComment(r, "commentId", 1));
        // the exchange screens delete a reply through CommentDelete, and take a resent one back
        // through ReplyDelete
        s.route("/Exchange/CommentDelete/{replyId}", r -> ReplyThreads.delete(r, 1));
        s.route("/Exchange/ReplyDelete", r -> ReplyThreads.delete(r, 1));
        s.route("/Exchange/ReplyToTop/{replyId}", r -> ReplyThreads.top(r, "replyId", 1));
    }

    /** The exchange of the parameter in the session's organisation; refused if none. */
    static JSONObject exchange(Req r, String key) {
        JSONObject e = r.store.first("exchange", "ExchangeId", r.num(key, 0));
        if (e == null || e.getIntValue("RootId") != r.need().getIntValue("RootId")) throw new Server.Refused(404, "交流不存在");
        return e;
    }

    static String thread(Req r, String key) {
        return "Exchange:" + exchange(r, key).getIntValue("ExchangeId");
    }

    static JSONArray members(JSONObject e) {
        JSONArray ids = new JSONArray();
        ids.add(e.get("CreateUserId"));
        for (Object id : e.getJSONArray("JoinUserIds")) if (!ids.contains(id)) ids.add(id);
        return ids;
    }

    /** {Result, ExchangeInfo, ExchangeUserIds: its members' ids, comma list}. */
    static Object info(Req r) {
        JSONObject e = exchange(r, "exchangeId");
        JSONObject answer = Server.r(1, "");
        answer.put("ExchangeInfo", e);
        StringBuilder ids = new StringBuilder();
        for (Object id : members(e)) ids.append(ids.length() == 0 ? "" : ",").append(id);
        answer.put("ExchangeUserIds", ids.toString());
        return answer;
    }

    /** {Result, JoinUser}: the members, creator first. */
    static Object users(Req r) {
        JSONObject e = exchange(r, "id");
        JSONArray people = new JSONArray();
        for (Object id : members(e)) people.add(ElectricityRoutes.person(r.store, id));
        JSONObject answer = Server.r(1, "");
        answer.put("JoinUser", Server.page(people, r.num("page", 1), r.num("size", 100)));
        return answer;
    }
}
