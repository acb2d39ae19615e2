/*
 * Stand-in for the platform's HTTP server: a user's real-name identity (table "identity":
 * UserId, IdCardNo, IsIdentity; the name is the user's RealName). getidentity reads it back;
 * edit/identity/status, which the app calls once the face service has verified the user, marks
 * the user identified when the face service's record ("faceperson" of FaceRoutes) says so.
 */
package platform;

import com.alibaba.fastjson.JSONObject;

class IdentityRoutes {
    static void register(Server s) {
        s.route("/api/users/getidentity", IdentityRoutes::identity);
        s.route("/api/electricity/edit/identity/status", IdentityRoutes::editStatus);
    }

    static JSONObject record(Req r) {
        int me = r.need().getIntValue("UserId");
        JSONObject identity = r.store.first("identity", "UserId", me);
        if (identity != null) return identity;
        identity = new JSONObject(true);
        identity.put("UserId", me);
        identity.put("IdCardNo", "");
        identity.put("IsIdentity", false);
        return r.store.insert("identity", null, identity);
    }

    /** The bare {IdCardNo, IsIdentity, RealName} of the signed-in user. */
    static Object identity(Req r) {
        JSONObject identity = record(r);
        JSONObject user = r.store.first("user", "UserId", identity.get("UserId"));
        JSONObject answer = new JSONObject(true);
        answer.put("IdCardNo", identity.getString("IdCardNo"));
        answer.put("IsIdentity", identity.getBooleanValue("IsIdentity"));
        answer.put("RealName", user == null ? "" : user.getString("RealName"));
        return answer;
    }

    static Object editStatus(Req r) {
        JSONObject identity = record(r);
        JSONObject face = FaceRoutes.record(r);
        if (face == null || face.getIntValue("Status") != FaceRoutes.VERIFIED) return Server.c(-1, "人脸未认证");
        identity.put("IsIdentity", true);
        return Server.c(0, "");
    }
}
