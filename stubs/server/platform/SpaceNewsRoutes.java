/*
 * Stand-in for the platform's HTTP server: a teacher's school news (师门动态; Space and UnitNews
 * controllers). "spacenews" rows of an organisation, sent by a user (UserId), with a cover (Icon),
 * an HTML text (Describe), attachment ids and the number of times they were read (LookNum).
 */
package platform;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

class SpaceNewsRoutes {
    static void register(Server s) {
        s.route("/Space/GetSpaceNewsListJson", SpaceNewsRoutes::list);
        s.route("/UnitNews/GetUnitNewsDetailJson", SpaceNewsRoutes::detail);
    }

    /** {Result: the number found, PageData}: the organisation's news of sendUserId, found by
     *  title, newest first. */
    static Object list(Req r) {
        JSONObject s = r.need();
        List<JSONObject> found = CommunityRoutes.newestFirst(r.store.where("spacenews", n -> n.getIntValue("RootId") == s.getIntValue("RootId")
                && r.fits("sendUserId", n.getIntValue("UserId")) && n.getString("Title").contains(r.str("keyword"))), "CreateTime");
        JSONArray page = Server.page(found, r.num("page", 1), r.num("pagesize", 10));
        for (int i = 0; i < page.size(); i++) {
            JSONObject n = page.getJSONObject(i).clone();
            n.putAll(ElectricityRoutes.person(r.store, n.get("UserId")));
            page.set(i, n);
        }
        JSONObject answer = Server.r(found.size(), "");
        answer.put("recoedCount", found.size());
        answer.put("PageData", page);
        return answer;
    }

    /** {Result, NewsInfo, Attachment}: one news item of the organisation, read once more. */
    static Object detail(Req r) {
        JSONObject s = r.need();
        JSONObject n = r.store.first("spacenews", "NewsId", r.num("newsid", 0));
        if (n == null || n.getIntValue("RootId") != s.getIntValue("RootId")) return Server.r(-1, "资讯不存在");
        n.put("LookNum", n.getIntValue("LookNum") + 1);
        JSONObject answer = Server.r(1, "");
        answer.put("NewsInfo", n);
        answer.put("Attachment", AttachmentRoutes.models(r.store, n.getString("AttachmentIds")));
        return answer;
    }
}
