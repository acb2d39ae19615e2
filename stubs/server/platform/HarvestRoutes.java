/*
 * Stand-in for the platform's HTTP server: results shown by their authors (成果展示, Api/Harvest
 * controller). "harvest" rows of an organisation with their cover (Icon, an upload's path) and
 * attachment ids; the replies to one are the reply thread "Harvest:<id>" (ReplyThreads). Covers
 * are uploaded through /company/uploadavatar, as attachments are.
 */
package platform;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

class HarvestRoutes {
    static void register(Server s) {
        s.route("/Api/Harvest/GetHarvestListJson", HarvestRoutes::list);
        s.route("/Api/Harvest/GetHarvestInfo", HarvestRoutes::info);
        s.route("/Api/Harvest/AddHarvestInfoJson", HarvestRoutes::add);
        s.route("/Api/Harvest/EditHarvestInfoJson", HarvestRoutes::edit);
        s.route("/Api/Harvest/DelHarvestInfo", HarvestRoutes::delete);
        s.route("/company/uploadavatar", AttachmentRoutes::upload);
        s.route("/Api/Harvest/ReplyListNew", r -> ReplyThreads.list(r, thread(r), 1));
        s.route("/Api/Harvest/Reply", r -> ReplyThreads.add(r, thread(r), "", 1));
        s.route("/Api/Harvest/ReplyRef", r -> ReplyThreads.quote(r, "replyId", 1));
        s.route("/Api/Harvest/ReplyComment", r -> ReplyThreads.addComment(r, 1));
        s.route("/Api/Harvest/ReplyEdit", r -> ReplyThreads.edit(r, 1));
        s.route("/Api/Harvest/CommentEdit/{commentId}", r -> ReplyThreads.editComment(r, "commentId", 1));
        s.route("/Api/Harvest/ReplyDelete", r -> ReplyThreads.delete(r, 1));
        s.route("/Api/Harvest/ReplyToTop/{replyId}", r -> ReplyThreads.top(r, "replyId", 1));
    }

    /** The result harvestId of the session's organisation; refused if none. */
    static JSONObject harvest(Req r) {
        JSONObject h = r.store.first("harvest", "HarvestId", r.num("harvestId", 0));
        if (h == null || h.getIntValue("RootId") != r.need().getIntValue("RootId")) throw new Server.Refused(404, "成果不存在");
        return h;
    }

    static String thread(Req r) {
        return "Harvest:" + harvest(r).getIntValue("HarvestId");
    }

    /** A result as HarvestInfoEntity reads it. */
    static JSONObject model(Store store, JSONObject h) {
        JSONObject o = h.clone();
        o.putAll(ElectricityRoutes.person(store, h.get("UserId")));
        o.put("Id", h.get("HarvestId"));
        o.put("MobileContents", h.get("Contents"));
        o.put("ReplyCount", store.where("reply", x -> ("Harvest:" + h.get("HarvestId")).equals(x.getString("Thread"))).size());
        o.put("Attachmant", AttachmentRoutes.models(store, h.getString("AttachmentIds")));
        return o;
    }

    /** {code, recoedCount, PageData}: the organisation's results, of userId when given, newest first. */
    static Object list(Req r) {
        JSONObject s = r.need();
        List<JSONObject> found = CommunityRoutes.newestFirst(r.store.where("harvest", h -> h.getIntValue("RootId") == s.getIntValue("RootId")
                && r.fits("userId", h.getIntValue("UserId")) && h.getString("Title").contains(r.str("keyword"))), "CreateTime");
        JSONArray page = Server.page(found, r.num("page", 1), r.num("pageSize", 10));
        for (int i = 0; i < page.size(); i++) page.set(i, model(r.store, page.getJSONObject(i)));
        JSONObject answer = Server.c(1, "");
        answer.put("recoedCount", found.size());
        answer.put("PageData", page);
        return answer;
    }

    static Object info(Req r) {
        JSONObject answer = Server.c(1, "");
        answer.put("HarvestInfo", model(r.store, harvest(r)));
        return answer;
    }

    /** Title, Contents, Icon and AttachmentIds of the JSON body into the row. */
    static void fill(Req r, JSONObject h) {
        for (String key : new String[]{"Title", "Contents", "Icon", "AttachmentIds"}) h.put(key, r.str(key));
        h.put("UpdateTime", Store.now());
    }

    /** {code, msg}: a new result of the user (or of UserId for an assistant's anchor). */
    static Object add(Req r) {
        JSONObject s = r.need();
        if (r.str("Title").isEmpty()) return Server.c(-1, "成果标题不能为空");
        JSONObject h = new JSONObject(true);
        h.put("RootId", s.get("RootId"));
        h.put("UserId", r.num("UserId", 0) > 0 ? r.num("UserId", 0) : s.getIntValue("UserId"));
        h.put("CreateTime", Store.now());
        fill(r, h);
        r.store.insert("harvest", "HarvestId", h);
        return Server.c(1, "发布成功");
    }

    /** {code, msg}: the author's result HarvestId changed. */
    static Object edit(Req r) {
        JSONObject h = harvest(r);
        if (h.getIntValue("UserId") != r.need().getIntValue("UserId")) return Server.c(-1, "只能修改自己的成果");
        fill(r, h);
        return Server.c(1, "修改成功");
    }

    /** {code, msg}: the author's result removed. */
    static Object delete(Req r) {
        JSONObject h = harvest(r);
        if (h.getIntValue("UserId") != r.need().getIntValue("UserId")) return Server.c(-1, "只能删除自己的成果");
        r.store.delete("harvest", h);
        return Server.c(1, "删除成功");
    }
}
