/*
 * Stand-in for the platform's HTTP server: the certificates a training class asks of its
 * students (the electricity/plan controller's credential routes). "credentialkind": a class's
 * certificates (CredentialsId, DepartId, CredentialsName); "credential": what a student handed in
 * (UserId, CredentialsId, CredentialsValue, CredentialsPath of an uploaded photo, IsCheck 0
 * waiting, 1 passed, 2 refused).
 */
package platform;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class CredentialRoutes {
    static void register(Server s) {
        s.route("/electricity/plan/aip/electricityCredentialsManage", CredentialRoutes::list);
        s.route("/electricity/plan/AddOrUpdatelectricityCredentialsUpload", CredentialRoutes::save);
    }

    static JSONObject handedIn(Store store, int userId, int credentialsId) {
        return store.where("credential", c -> c.getIntValue("UserId") == userId && c.getIntValue("CredentialsId") == credentialsId)
                .stream().findFirst().orElse(null);
    }

    /** {code, data[CredentialsModel]}: the class's certificates with what the user handed in. */
    static Object list(Req r) {
        JSONObject s = r.need();
        JSONArray data = new JSONArray();
        for (JSONObject kind : r.store.where("credentialkind", k -> k.getIntValue("DepartId") == r.num("departId", 0))) {
            JSONObject v = kind.clone();
            v.put("RootId", s.get("RootId"));
            JSONObject mine = handedIn(r.store, s.getIntValue("UserId"), kind.getIntValue("CredentialsId"));
            if (mine != null) v.putAll(mine);
            data.add(v);
        }
        JSONObject answer = Server.c(1, "");
        answer.put("data", data);
        return answer;
    }

    /** Stores the numbers and photos of jsonstr for the user, each waiting to be checked. */
    static Object save(Req r) {
        JSONObject s = r.need();
        JSONArray sent = JSON.parseArray(r.str("jsonstr"));
        for (int i = 0; i < sent.size(); i++) {
            JSONObject item = sent.getJSONObject(i);
            if (item.getString("CredentialsValue").isEmpty() || item.getString("CredentialsPath").isEmpty()) continue;
            JSONObject c = handedIn(r.store, s.getIntValue("UserId"), item.getIntValue("CredentialsId"));
            if (c == null) {
                c = new JSONObject(true);
                c.put("UserId", s.get("UserId"));
                c.put("CredentialsId", item.get("CredentialsId"));
                c.put("CreateTime", Store.now());
                r.store.insert("credential", "CuserCredentiadsId", c);
            }
            c.put("CredentialsValue", item.get("CredentialsValue"));
            c.put("CredentialsPath", item.get("CredentialsPath"));
            c.put("IsCheck", 0);
        }
        return Server.c(1, "提交成功");
    }
}
