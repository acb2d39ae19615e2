/*
 * Stand-in for the platform's HTTP server: routes outside the controllers. /d/g hands a session
 * to a web page (sets the "mosoa" cookie from c and redirects to u); the app's version check
 * and update log answer from table "appversion" (one row per app, UseFor).
 */
package platform;

import com.alibaba.fastjson.JSONObject;

class SiteRoutes {
    static void register(Server s) {
        s.route("/d/g", SiteRoutes::handOver);
        s.route("/custom/checkandroidversion", SiteRoutes::version);
        s.route("/down/{file}", SiteRoutes::updateLog);
    }

    static Object handOver(Req r) {
        String target = r.str("u").isEmpty() ? "/" : r.str("u");
        Server.Reply reply = new Server.Reply();
        reply.status = 302;
        return reply.header("Set-Cookie", "mosoa=" + r.str("c") + "; Path=/").header("Location", target);
    }

    /** Plain text "versionCode|forcedUpdate|downloadUrl|md5". */
    static Object version(Req r) {
        JSONObject v = r.store.first("appversion", "UseFor", r.num("usefor", 32));
        if (v == null) throw new Server.Refused(404, "没有该应用");
        String url = v.getString("DownloadUrl");
        return v.get("VersionCode") + "|" + v.get("ForcedUpdate") + "|" + (url.startsWith("/") ? r.base() + url : url)
                + "|" + v.getString("Md5");
    }

    /** /down/UpdateLogAndroid_{usefor}.txt: the update log of that app. */
    static Object updateLog(Req r) {
        String usefor = r.str("file").replaceAll("^UpdateLogAndroid_(\\d+)\\.txt$", "$1");
        JSONObject v = r.store.first("appversion", "UseFor", usefor);
        if (v == null) throw new Server.Refused(404, "文件不存在");
        return v.getString("UpdateLog");
    }
}
