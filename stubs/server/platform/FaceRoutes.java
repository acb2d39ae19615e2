/*
 * Stand-in for the platform's face service, https://face.server.example (served by Server's
 * serveHosts, known by the same session cookie as the API): the signed-in user's person record
 * ("faceperson": RealName, IdCard, Status 0 not verified / 1 verified, Remark, and the ids of its
 * images), stored by auth with its ID card and face photos ("faceimage": base64 Content, served
 * at /face/image/{id}); status and person read it back; verify matches a photo against the
 * user's stored face (a plain stand-in: the same photo bytes match, faces are not recognised)
 * and keeps each check in "faceverify"; the pages' texts and sample images are in "facepage".
 */
package platform;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Base64;

class FaceRoutes {
    static final String HOST = "face.server.example";
    static final int NOT_VERIFIED = 0, VERIFIED = 1;

    static void register(Server s) {
        s.route("/face/api/face/person", FaceRoutes::person);
        s.route("/face/api/face/person/status", FaceRoutes::status);
        s.route("/face/api/face/person/auth", FaceRoutes::auth);
        s.route("/face/api/face/person/verify", FaceRoutes::verify);
        s.route("/face/api/face/wxapp/microapp/config/page", FaceRoutes::page);
        s.route("/face/image/{id}", FaceRoutes::image);
    }

    static JSONObject record(Req r) {
        return r.store.first("faceperson", "UserId", r.need().get("UserId"));
    }

    /** {code, status, remark}: the user's state, 0 while nothing is stored. */
    static Object status(Req r) {
        JSONObject p = record(r);
        JSONObject answer = Server.c(0, "");
        answer.put("status", p == null ? NOT_VERIFIED : p.getIntValue("Status"));
        answer.put("remark", p == null ? "" : p.getString("Remark"));
        return answer;
    }

    /** {code, person: {realName, idCard: {idCard, facePath, coverPath}, faceImages: [{path}]}};
     *  the paths are on this host. */
    static Object person(Req r) {
        JSONObject p = record(r);
        if (p == null) return Server.c(-1, "您不在该人员库中");
        JSONObject card = new JSONObject(true);
        card.put("idCard", p.get("IdCard"));
        card.put("facePath", "/face/image/" + p.get("IdImage"));
        card.put("coverPath", "/face/image/" + p.get("CoverImage"));
        JSONObject face = new JSONObject(true);
        face.put("path", "/face/image/" + p.get("FaceImage"));
        JSONObject person = new JSONObject(true);
        person.put("realName", p.get("RealName"));
        person.put("idCard", card);
        person.put("faceImages", new JSONArray(Arrays.<Object>asList(face)));
        JSONObject answer = Server.c(0, "");
        answer.put("person", person);
        return answer;
    }

    /** Stores the ID card's two sides and the face photo (data URLs) with the name and number;
     *  the user is then verified. {code 0, msg, status} */
    static Object auth(Req r) {
        int me = r.need().getIntValue("UserId");
        String[] names = {"idImage", "coverImage", "faceImage"};
        for (String name : names) if (photo(r.str(name)).length == 0) return Server.c(-1, "请上传身份证和人脸照片");
        JSONObject p = record(r);
        if (p == null) p = r.store.insert("faceperson", null, new JSONObject(true));
        p.put("UserId", me);
        p.put("RealName", r.str("realName"));
        p.put("IdCard", r.str("idCard"));
        for (String name : names) {
            JSONObject image = new JSONObject(true);
            image.put("UserId", me);
            image.put("Content", Base64.getEncoder().encodeToString(photo(r.str(name))));
            p.put(Character.toUpperCase(name.charAt(0)) + name.substring(1), r.store.insert("faceimage", "ImageId", image).get("ImageId"));
        }
        p.put("Status", VERIFIED);
        p.put("Remark", "");
        p.put("UpdateTime", Store.now());
        JSONObject answer = Server.c(0, "认证成功");
        answer.put("status", VERIFIED);
        return answer;
    }

    /** {code, result, msg}: whether the photo is the user's stored face photo; -100 when the
     *  roll-call asked for a code and vcode is not it. */
    static Object verify(Req r) {
        JSONObject p = record(r);
        if (p == null) return verdict(-1, false, "您不在该人员库中");
        JSONObject call = r.store.first("rollcall", "GroupId", r.str("groupId"));
        String code = call == null ? null : call.getString("VCode");
        if (code != null && !code.isEmpty() && !code.equals(r.str("vcode"))) return verdict(-100, false, "验证码错误");
        JSONObject face = r.store.first("faceimage", "ImageId", p.get("FaceImage"));
        boolean same = Arrays.equals(photo(r.str("image")), Base64.getDecoder().decode(face.getString("Content")));
        JSONObject check = new JSONObject(true);
        check.put("UserId", p.get("UserId"));
        check.put("GroupId", r.str("groupId"));
        check.put("Result", same);
        check.put("Time", Store.now());
        r.store.insert("faceverify", null, check);
        return same ? verdict(0, true, "认证成功") : verdict(-1, false, "人脸比对不通过");
    }

    static JSONObject verdict(int code, boolean result, String msg) {
        JSONObject answer = Server.c(code, msg);
        answer.put("result", result);
        return answer;
    }

    /** {code, data}: a page's texts; its sample images ("input") as URLs on this host. */
    static Object page(Req r) {
        JSONObject page = r.store.where("facepage", p -> p.getString("appName").equals(r.str("appName"))
                && p.getString("pageName").equals(r.str("pageName"))).stream().findFirst().orElse(null);
        if (page == null) return Server.c(-1, "没有该页面的配置");
        JSONObject data = page.getJSONObject("data").clone();
        for (String key : data.keySet()) {
            JSONObject input = data.get(key) instanceof JSONObject ? data.getJSONObject(key).getJSONObject("input") : null;
            if (input == null) continue;
            JSONObject urls = new JSONObject(true);
            for (String name : input.keySet()) urls.put(name, "https://" + HOST + input.getString(name));
            JSONObject section = data.getJSONObject(key).clone();
            section.put("input", urls);
            data.put(key, section);
        }
        JSONObject answer = Server.c(0, "");
        answer.put("data", data);
        return answer;
    }

    static Object image(Req r) {
        JSONObject image = r.store.first("faceimage", "ImageId", r.str("id"));
        if (image == null) throw new Server.Refused(404, "文件不存在");
        Server.Reply reply = new Server.Reply();
        reply.type = "image/png";
        reply.body = Base64.getDecoder().decode(image.getString("Content"));
        return reply;
    }

    /** The bytes of a photo sent as base64, with or without its "data:...;base64," head. */
    static byte[] photo(String sent) {
        try {
            return Base64.getMimeDecoder().decode(sent.substring(sent.indexOf(',') + 1));
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }
}
