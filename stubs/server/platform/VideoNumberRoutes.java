/*
 * Stand-in for the platform's HTTP server: short videos (VideoNumber controller). "videonumber"
 * rows of an organisation, published by a user (VideoUrl an upload's path), with who praised
 * them (PraiseUserIds); the comments on one are the reply thread "VideoNumber:<id>"
 * (ReplyThreads).
 */
package platform;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

class VideoNumberRoutes {
    static void register(Server s) {
        s.route("/VideoNumber/GetVideoNumberListJson", VideoNumberRoutes::list);
        s.route("/VideoNumber/AddVideoNumberJson", VideoNumberRoutes::add);
        s.route("/VideoNumber/Praise", VideoNumberRoutes::praise);
        s.route("/VideoNumber/Reply/{videoNumId}", r -> ReplyThreads.add(r, thread(r, "videoNumId"), "", 1));
        s.route("/VideoNumber/ReplyListNew", r -> ReplyThreads.list(r, thread(r, "id"), 1));
    }

    /** The video of the key in the session's organisation; refused if none. */
    static JSONObject video(Req r, String key) {
        JSONObject v = r.store.first("videonumber", "VideoNumberId", r.num(key, 0));
        if (v == null || v.getBooleanValue("IsDel") || v.getIntValue("RootId") != r.need().getIntValue("RootId"))
            throw new Server.Refused(404, "视频不存在");
        return v;
    }

    static String thread(Req r, String key) {
        return "VideoNumber:" + video(r, key).getIntValue("VideoNumberId");
    }

    /** {Result: the number found, PageData}: the organisation's videos (the user's own with isMe
     *  1), found by title, newest first, with their author, praise and comment count. */
    static Object list(Req r) {
        JSONObject s = r.need();
        int me = s.getIntValue("UserId");
        List<JSONObject> found = CommunityRoutes.newestFirst(r.store.where("videonumber", v -> v.getIntValue("RootId") == s.getIntValue("RootId")
                && !v.getBooleanValue("IsDel") && (r.num("isMe", 0) != 1 || v.getIntValue("UserId") == me)
                && v.getString("Title").contains(r.str("keyword"))), "CreateTime");
        JSONArray page = Server.page(found, r.num("page", 1), r.num("pagesize", 10));
        for (int i = 0; i < page.size(); i++) {
            JSONObject v = page.getJSONObject(i), o = v.clone();
            ReplyThreads.author(r.store, v, o);
            o.put("PraiseCount", v.getJSONArray("PraiseUserIds").size());
            o.put("IsPraise", v.getJSONArray("PraiseUserIds").contains(me));
            o.put("ReplyNum", r.store.where("reply", x -> ("VideoNumber:" + v.get("VideoNumberId")).equals(x.getString("Thread"))).size());
            o.put("CreateTimeStr", v.get("CreateTime"));
            o.remove("PraiseUserIds");
            page.set(i, o);
        }
        JSONObject answer = Server.r(found.size(), "");
        answer.put("PageData", page);
        return answer;
    }

    /** {Result, Message}: a video of the user published; an uploaded video and a title needed. */
    static Object add(Req r) {
        JSONObject s = r.need();
        if (r.str("videoUrl").isEmpty() || r.str("title").isEmpty()) return Server.r(0, "请上传视频并填写标题");
        JSONObject v = new JSONObject(true);
        v.put("RootId", s.get("RootId"));
        v.put("UserId", s.get("UserId"));
        v.put("Title", r.str("title"));
        v.put("VideoUrl", r.str("videoUrl"));
        v.put("PraiseUserIds", new JSONArray());
        v.put("IsDel", false);
        v.put("CreateTime", Store.now());
        v.put("UpdateTime", v.get("CreateTime"));
        r.store.insert("videonumber", "VideoNumberId", v);
        return Server.r(1, "发布成功");
    }

    /** {Result, IsPraise, PraiseCount}: the user's praise of the video given or taken back. */
    static Object praise(Req r) {
        Integer me = r.need().getInteger("UserId");
        JSONArray praised = video(r, "videoNumberId").getJSONArray("PraiseUserIds");
        if (!praised.remove(me)) praised.add(me);
        JSONObject answer = Server.r(1, "");
        answer.put("IsPraise", praised.contains(me));
        answer.put("PraiseCount", praised.size());
        return answer;
    }
}
