/*
 * Stand-in for the platform's HTTP server: the Attachment controller. Uploads (multipart, file
 * part "icon") are kept in the store; a file is served by id (DownloadFile, DownloadPic) and
 * under the path its upload answer gives, FilePath + FileId + FileExt, with or without the
 * thumbnail suffixes the app appends (".60.png", ".180.png", ".png"); a seeded file's content is
 * its "Text", a seeded picture's its base64 "Content" (a plain placeholder image). Files need no
 * session, as the app's image loader sends none.
 */
package platform;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;

class AttachmentRoutes {
    static void register(Server s) {
        s.route("/Attachment/UploadFile", AttachmentRoutes::upload);
        s.route("/Attachment/DownloadFile/{file}", AttachmentRoutes::download);
        s.route("/Attachment/DownloadPic/{file}", AttachmentRoutes::download);
        s.route("/up/{file}", AttachmentRoutes::download);
    }

    static Object upload(Req r) {
        JSONObject s = r.need();
        Req.Upload file = r.files.get("icon");
        if (file == null) return Server.r(0, "没有收到文件");
        int dot = file.name.lastIndexOf('.');
        JSONObject a = new JSONObject(true);
        a.put("FileName", dot > 0 ? file.name.substring(0, dot) : file.name);
        a.put("FileExt", dot > 0 ? file.name.substring(dot) : "");
        a.put("FilePath", "/up/");
        a.put("FileSize", file.bytes.length);
        a.put("ModelId", r.num("modelId", 0));
        a.put("UserId", s.get("UserId"));
        a.put("CreateTime", Store.now());
        r.store.insert("attachment", "id", a);
        a.put("FileId", a.getString("id"));
        r.store.putContent(a.getIntValue("id"), file.bytes);
        JSONObject answer = Server.r(1, "上传成功");
        answer.put("Data", new JSONArray(Collections.<Object>singletonList(a)));
        return answer;
    }

    /** The uploads of a comma list of ids as the client's AttachmentEntityNew reads them. */
    static JSONArray models(Store store, String ids) {
        JSONArray out = new JSONArray();
        for (String id : ids.split(",")) {
            JSONObject a = store.first("attachment", "id", id.trim());
            if (a == null) continue;
            JSONObject m = new JSONObject(true);
            m.put("AttachmentId", a.get("id"));
            m.put("AttachmentFileId", a.get("FileId"));
            m.put("AttachmentName", a.get("FileName"));
            m.put("AttachmentFile", a.getString("FileName") + a.getString("FileExt"));
            m.put("AttachmentFileExt", a.get("FileExt"));
            m.put("AttachmentPath", a.get("FilePath"));
            m.put("AttachmentSize", a.get("FileSize"));
            m.put("AttachmentContentType", URLConnection.guessContentTypeFromName(a.getString("FileName") + a.getString("FileExt")));
            m.put("UserId", a.get("UserId"));
            m.put("CreateTime", a.get("CreateTime"));
            out.add(m);
        }
        return out;
    }

    /** The file whose id leads the last path segment ("12", "12.png", "12.png.60.png"). */
    static Object download(Req r) throws UnsupportedEncodingException {
        String id = r.str("file").replaceAll("\\D.*", "");
        JSONObject a = id.isEmpty() ? null : r.store.first("attachment", "id", id);
        if (a == null) throw new Server.Refused(404, "文件不存在");
        String name = a.getString("FileName") + a.getString("FileExt");
        Server.Reply reply = new Server.Reply();
        byte[] content = r.store.content(a.getIntValue("id"));
        if (content == null && a.containsKey("Content")) content = Base64.getDecoder().decode(a.getString("Content"));
        reply.body = content != null ? content : a.getString("Text").getBytes(StandardCharsets.UTF_8);
        String type = URLConnection.guessContentTypeFromName(name);
        reply.type = type == null ? "application/octet-stream" : type;
        return reply.header("Content-Disposition", "attachment; filename*=UTF-8''" + URLEncoder.encode(name, "UTF-8"));
    }
}
