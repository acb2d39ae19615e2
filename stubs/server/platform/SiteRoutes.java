/*
 * Stand-in for the platform's HTTP server: routes outside the controllers. /d/g hands a session
 * to a web page (sets the "mosoa" cookie from c and redirects to u); the app's version check,
 * update log and package answer from table "appversion" (one row per app, UseFor). The package
 * served is a stand-in: a zip holding the version's number and update log.
 */
package platform;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class SiteRoutes {
    static void register(Server s) {
        s.route("/d/g", SiteRoutes::handOver);
        s.route("/custom/checkandroidversion", SiteRoutes::version);
        s.route("/down/{file}", SiteRoutes::download);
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

    /** /down/UpdateLogAndroid_{usefor}.txt: the update log of that app; any other file: the
     *  package of the app whose DownloadUrl names it. */
    static Object download(Req r) throws IOException {
        String file = r.str("file");
        String usefor = file.replaceAll("^UpdateLogAndroid_(\\d+)\\.txt$", "$1");
        JSONObject v = usefor.equals(file) ? r.store.first("appversion", "DownloadUrl", "/down/" + file)
                : r.store.first("appversion", "UseFor", usefor);
        if (v == null) throw new Server.Refused(404, "文件不存在");
        if (!usefor.equals(file)) return v.getString("UpdateLog");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write((v.get("VersionCode") + "\n" + v.getString("UpdateLog")).getBytes(StandardCharsets.UTF_8));
        }
        Server.Reply reply = new Server.Reply();
        reply.type = "application/vnd.android.package-archive";
        reply.body = bytes.toByteArray();
        return reply;
    }
}
