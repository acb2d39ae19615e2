/*
 * Stand-in for the platform's HTTP server: the Message controller's chat records. Table
 * "message" holds chat messages of an organisation (FromUser to ToUser, or to a group of
 * "chatgroup" when GroupId is set; ReadUserIds lists who has read one); a record is the latest
 * message of one conversation with its count of messages the user has not read. A chat partner
 * is a user of the organisation with their department.
 */
package platform;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ChatRoutes {
    static void register(Server s) {
        s.route("/Message/GetMessageRecords", ChatRoutes::records);
        s.route("/Message/GetChatUserJson/{UserId}", ChatRoutes::chatUser);
    }

    /** {ChatUser}: a user of the session's organisation with their department and role. */
    static Object chatUser(Req r) {
        JSONObject s = r.need();
        JSONObject m = AccountRoutes.membership(r.store, r.num("UserId", 0), s.getIntValue("RootId"), false);
        if (m == null) return Server.r(0, "该用户不在本组织");
        JSONObject u = ElectricityRoutes.person(r.store, m.get("UserId"));
        for (String key : new String[]{"DepartId", "RoleId", "RoleName"}) u.put(key, m.get(key));
        u.put("DepartName", r.store.first("depart", "DepartId", m.get("DepartId")).get("DepartName"));
        u.put("IsLeaveOffice", false);
        JSONObject answer = new JSONObject(true);
        answer.put("ChatUser", u);
        return answer;
    }

    /** {Result, Data[MessageRecordEntity]}: the user's conversations, latest first. SendId is the
     *  other user or the group, Name and Avatar theirs; RecordType 1 one-to-one, 2 a group. */
    static Object records(Req r) {
        JSONObject s = r.need();
        int me = s.getIntValue("UserId");
        Map<String, JSONObject> records = new LinkedHashMap<>();
        List<JSONObject> messages = r.store.where("message", m -> m.getIntValue("RootId") == s.getIntValue("RootId"));
        messages.sort((a, b) -> a.getString("SendTime").compareTo(b.getString("SendTime")));
        for (JSONObject m : messages) {
            JSONObject group = m.getIntValue("GroupId") > 0 ? r.store.first("chatgroup", "GroupId", m.get("GroupId")) : null;
            boolean mine = group != null ? group.getJSONArray("UserIds").contains(me)
                    : m.getIntValue("FromUser") == me || m.getIntValue("ToUser") == me;
            if (!mine) continue;
            int other = group != null ? group.getIntValue("GroupId") : m.getIntValue(m.getIntValue("FromUser") == me ? "ToUser" : "FromUser");
            JSONObject old = records.remove((group != null ? "g" : "u") + other);
            JSONObject sender = ElectricityRoutes.person(r.store, m.get("FromUser"));
            JSONObject record = new JSONObject(true);
            record.put("RecordId", m.get("MessageId"));
            record.put("MessageId", m.get("MessageId"));
            record.put("RootId", m.get("RootId"));
            record.put("UserId", me);
            record.put("RecordType", group != null ? 2 : 1);
            record.put("SendId", other);
            record.put("SendTime", m.get("SendTime"));
            record.put("MessageText", m.get("Message"));
            record.put("RealName", sender.get("RealName"));
            if (group != null) {
                record.put("GroupName", group.get("GroupName"));
                record.put("GrouopAvatar", group.get("Avatar"));
                record.put("Name", group.get("GroupName"));
                record.put("Avatar", group.get("Avatar"));
            } else {
                JSONObject peer = ElectricityRoutes.person(r.store, other);
                record.put("Name", peer.get("RealName"));
                record.put("Avatar", peer.get("Avatar"));
                record.put("Sex", peer.get("Sex"));
            }
            boolean unread = m.getIntValue("FromUser") != me && !m.getJSONArray("ReadUserIds").contains(me);
            record.put("UnReadCount", (old == null ? 0 : old.getIntValue("UnReadCount")) + (unread ? 1 : 0));
            records.put((group != null ? "g" : "u") + other, record);
        }
        List<JSONObject> latestFirst = new ArrayList<>(records.values());
        Collections.reverse(latestFirst);
        JSONObject answer = Server.r(1, "");
        answer.put("Data", latestFirst);
        return answer;
    }
}
