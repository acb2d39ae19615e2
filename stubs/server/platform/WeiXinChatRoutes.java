/*
 * Stand-in for the platform's HTTP server: the Api/WeiXin controller's chat routes. Messages
 * (table "message", as ChatRoutes reads it) between two users or in a group of "chatgroup"
 * (UserIds, CreateUser; Deleted when dissolved): the history of a conversation, which marks it
 * read for the reader; sending, which stores the message and pushes it to each member of the
 * conversation, the sender too, on that user's topic root/<rootid>/<userid>/chat/<conversation>;
 * and creating, listing, joining, leaving and dissolving groups, each of which leaves a notice
 * message in the group ("@@.@@AddGroup||...||text" and the like, as the app renders them).
 */
package platform;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class WeiXinChatRoutes {
    static void register(Server s) {
        s.route("/Api/WeiXin/GetChatMessages", WeiXinChatRoutes::messages);
        s.route("/Api/WeiXin/SendMessage", WeiXinChatRoutes::send);
        s.route("/Api/WeiXin/GetGroupInfo", WeiXinChatRoutes::groupInfo);
        s.route("/Api/WeiXin/GetGroupList", WeiXinChatRoutes::groupList);
        s.route("/Api/WeiXin/GetGroupUsers", WeiXinChatRoutes::groupUsers);
        s.route("/Api/WeiXin/AddGroup", WeiXinChatRoutes::addGroup);
        s.route("/Api/WeiXin/AddGroupUsers", WeiXinChatRoutes::addGroupUsers);
        s.route("/Api/WeiXin/DelGroupUsers", WeiXinChatRoutes::delGroupUsers);
        s.route("/Api/WeiXin/DelGroup", WeiXinChatRoutes::delGroup);
    }

    /** The session's group of that id in its organisation that the user is in, or null. */
    static JSONObject group(Req r, JSONObject s, int groupId) {
        JSONObject g = r.store.first("chatgroup", "GroupId", groupId);
        return g == null || g.getIntValue("RootId") != s.getIntValue("RootId")
                || !g.getJSONArray("UserIds").contains(s.getIntValue("UserId")) ? null : g;
    }

    /** {Result, RecoedCount, Data[MessagesEntity]}: a conversation with toUser or in groupId,
     *  newest first, size a page (by pageIndex, or the ones older than messageId); the messages
     *  are then read by the user. */
    static Object messages(Req r) {
        JSONObject s = r.need();
        int me = s.getIntValue("UserId"), groupId = r.num("groupId", 0), other = r.num("toUser", 0);
        if (groupId > 0 && group(r, s, groupId) == null) return Server.r(0, "您不在该群中");
        List<JSONObject> all = conversation(r, s, groupId, other);
        all.sort((a, b) -> b.getIntValue("MessageId") - a.getIntValue("MessageId"));
        int size = r.num("size", 15), before = r.num("messageId", 0);
        List<JSONObject> page = new ArrayList<>();
        if (before > 0) {
            for (JSONObject m : all) if (m.getIntValue("MessageId") < before && page.size() < size) page.add(m);
        } else {
            for (Object m : Server.page(all, r.num("pageIndex", 1), size)) page.add((JSONObject) m);
        }
        JSONArray data = new JSONArray();
        for (JSONObject m : page) data.add(entity(r.store, m));
        read(all, me);
        JSONObject answer = Server.r(1, "");
        answer.put("RecoedCount", all.size());
        answer.put("Data", data);
        return answer;
    }

    /** The messages with the other user, or in the group when groupId is set. */
    static List<JSONObject> conversation(Req r, JSONObject s, int groupId, int other) {
        int me = s.getIntValue("UserId");
        return r.store.where("message", m -> m.getIntValue("RootId") == s.getIntValue("RootId") && (groupId > 0
                ? m.getIntValue("GroupId") == groupId
                : m.getIntValue("GroupId") == 0 && (m.getIntValue("FromUser") == me && m.getIntValue("ToUser") == other
                || m.getIntValue("FromUser") == other && m.getIntValue("ToUser") == me)));
    }

    static void read(List<JSONObject> messages, int userId) {
        for (JSONObject m : messages) if (!m.getJSONArray("ReadUserIds").contains(userId)) m.getJSONArray("ReadUserIds").add(userId);
    }

    /** A message as the app's MessagesEntity reads it (and "Id", as the Q&A chat reads it). */
    static JSONObject entity(Store store, JSONObject m) {
        JSONObject sender = ElectricityRoutes.person(store, m.get("FromUser"));
        JSONObject e = new JSONObject(true);
        e.put("Id", m.get("MessageId"));
        for (String key : new String[]{"MessageId", "RootId", "FromUser", "ToUser", "Message", "SendTime"}) e.put(key, m.get(key));
        e.put("IsGroupMsg", m.getIntValue("GroupId") > 0);
        e.put("SendId", m.getIntValue("GroupId") > 0 ? m.get("GroupId") : m.get("FromUser"));
        for (String key : new String[]{"RealName", "Avatar", "Sex"}) e.put(key, sender.get(key));
        return e;
    }

    /** Stores a message from the session's user, who has then read the conversation, and pushes
     *  it to the conversation's members. */
    static JSONObject post(Req r, JSONObject s, JSONObject g, int toUser, String text) {
        int me = s.getIntValue("UserId");
        read(conversation(r, s, g == null ? 0 : g.getIntValue("GroupId"), toUser), me);
        JSONObject m = new JSONObject(true);
        m.put("RootId", s.get("RootId"));
        m.put("FromUser", me);
        m.put("ToUser", g == null ? toUser : 0);
        m.put("GroupId", g == null ? 0 : g.get("GroupId"));
        m.put("Message", text);
        m.put("SendTime", Store.now());
        JSONArray read = new JSONArray();
        read.add(me);
        m.put("ReadUserIds", read);
        r.store.insert("message", "MessageId", m);
        JSONObject sender = ElectricityRoutes.person(r.store, me);
        JSONObject push = new JSONObject(true);
        push.put("MessageId", m.get("MessageId"));
        push.put("FromUserId", me);
        push.put("ToUserId", m.get("ToUser"));
        push.put("GroupId", m.get("GroupId"));
        push.put("RealName", sender.get("RealName"));
        push.put("Avatar", sender.get("Avatar"));
        push.put("Sex", sender.get("Sex"));
        push.put("Content", text);
        push.put("SendTime", m.get("SendTime"));
        List<Object> to = g == null ? Arrays.<Object>asList(me, toUser) : new ArrayList<>(g.getJSONArray("UserIds"));
        for (Object u : to) {
            Object peer = g != null ? "g" + g.get("GroupId") : String.valueOf(u).equals(String.valueOf(me)) ? toUser : me;
            r.server.publish("root/" + s.get("RootId") + "/" + u + "/chat/" + peer, push.toJSONString());
        }
        return m;
    }

    /** {code, msg}: mesBody to toUserId, or to the group toUserId when isGroup. */
    static Object send(Req r) {
        JSONObject s = r.need();
        if (r.str("mesBody").isEmpty()) return Server.c(0, "消息内容不能为空");
        JSONObject g = null;
        if (Boolean.parseBoolean(r.str("isGroup"))) {
            g = group(r, s, r.num("toUserId", 0));
            if (g == null || g.getIntValue("Deleted") == 1) return Server.c(0, "您不在该群中或该群已解散");
        } else if (AccountRoutes.membership(r.store, r.num("toUserId", 0), s.getIntValue("RootId"), false) == null) {
            return Server.c(0, "该用户不在本组织");
        }
        post(r, s, g, r.num("toUserId", 0), r.str("mesBody"));
        return Server.c(1, "发送成功");
    }

    /** {code, MessageGroupList[MessagesGroupUsersEntity]}: the group's members, with its name. */
    static Object groupInfo(Req r) {
        JSONObject s = r.need();
        JSONObject g = group(r, s, r.num("groupId", 0));
        if (g == null) return Server.c(0, "您不在该群中");
        JSONArray list = new JSONArray();
        for (Object u : g.getJSONArray("UserIds")) {
            JSONObject v = member(r.store, g, u);
            JSONObject m = AccountRoutes.membership(r.store, Integer.parseInt(String.valueOf(u)), g.getIntValue("RootId"), false);
            v.put("GroupID", g.get("GroupId"));
            v.put("GroupName", g.get("GroupName"));
            v.put("UserName", r.store.first("user", "UserId", u).get("UserName"));
            for (String key : new String[]{"DepartId", "RoleId", "RoleName"}) v.put(key, m == null ? null : m.get(key));
            list.add(v);
        }
        JSONObject answer = Server.c(1, "");
        answer.put("MessageGroupList", list);
        return answer;
    }

    /** A member of a group as MessageGroupUser reads it. */
    static JSONObject member(Store store, JSONObject g, Object userId) {
        JSONObject v = ElectricityRoutes.person(store, userId);
        v.put("GroupId", g.get("GroupId"));
        v.put("RootId", g.get("RootId"));
        v.put("Deleted", g.getIntValue("Deleted"));
        return v;
    }

    /** {code, MessageGroupList[MessagesGroupEntity]}: the groups the user is in, not dissolved. */
    static Object groupList(Req r) {
        JSONObject s = r.need();
        JSONArray list = new JSONArray();
        for (JSONObject g : r.store.where("chatgroup", g -> g.getIntValue("Deleted") == 0 && group(r, s, g.getIntValue("GroupId")) != null)) {
            JSONObject v = new JSONObject(true);
            for (String key : new String[]{"GroupId", "GroupName", "Avatar", "RootId", "CreateUser", "CreateTime"}) v.put(key, g.get(key));
            v.put("UserCount", g.getJSONArray("UserIds").size());
            v.put("UserNums", g.getJSONArray("UserIds").size());
            list.add(v);
        }
        JSONObject answer = Server.c(1, "");
        answer.put("MessageGroupList", list);
        return answer;
    }

    /** {code, groupusers[MessageGroupUser]}: up to nums members after the maxId-th. */
    static Object groupUsers(Req r) {
        JSONObject s = r.need();
        JSONObject g = group(r, s, r.num("groupId", 0));
        if (g == null) return Server.c(0, "您不在该群中");
        JSONArray list = new JSONArray();
        JSONArray ids = g.getJSONArray("UserIds");
        for (int i = r.num("maxId", 0); i < ids.size() && list.size() < r.num("nums", 20); i++) {
            JSONObject v = member(r.store, g, ids.get(i));
            v.put("MaxId", i + 1);
            list.add(v);
        }
        JSONObject answer = Server.c(1, "");
        answer.put("groupusers", list);
        return answer;
    }

    /** The comma list's users who are members of the session's organisation, without repeats. */
    static List<Integer> members(Req r, JSONObject s, String ids) {
        List<Integer> found = new ArrayList<>();
        for (String id : ids.split(",")) {
            int u = Integer.parseInt("0" + id.trim().replaceAll("\\D", ""));
            if (!found.contains(u) && AccountRoutes.membership(r.store, u, s.getIntValue("RootId"), false) != null) found.add(u);
        }
        return found;
    }

    static String name(Store store, Object userId) {
        return store.first("user", "UserId", userId).getString("RealName");
    }

    /** {code, msg, groupId}: a group of the session's user (first, as its creator) and groupUserIds. */
    static Object addGroup(Req r) {
        JSONObject s = r.need();
        List<Integer> ids = members(r, s, s.get("UserId") + "," + r.str("groupUserIds"));
        if (ids.size() < 2) return Server.c(0, "请选择群成员");
        JSONObject g = new JSONObject(true);
        g.put("RootId", s.get("RootId"));
        g.put("GroupName", r.str("groupName").isEmpty() ? name(r.store, s.get("UserId")) + "的群聊" : r.str("groupName"));
        g.put("Avatar", "");
        g.put("UserIds", new JSONArray(new ArrayList<Object>(ids)));
        g.put("CreateUser", s.get("UserId"));
        g.put("CreateTime", Store.now());
        g.put("Deleted", 0);
        r.store.insert("chatgroup", "GroupId", g);
        post(r, s, g, 0, "@@.@@AddGroup||" + s.get("UserId") + "||" + g.get("GroupId") + "||" + name(r.store, s.get("UserId")) + "创建了群聊");
        JSONObject answer = Server.c(1, "创建成功");
        answer.put("groupId", g.get("GroupId"));
        return answer;
    }

    static Object addGroupUsers(Req r) {
        JSONObject s = r.need();
        JSONObject g = group(r, s, r.num("groupId", 0));
        if (g == null || g.getIntValue("Deleted") == 1) return Server.c(0, "您不在该群中或该群已解散");
        List<String> names = new ArrayList<>();
        for (Integer u : members(r, s, r.str("groupUserIds"))) {
            if (g.getJSONArray("UserIds").contains(u)) continue;
            g.getJSONArray("UserIds").add(u);
            names.add(name(r.store, u));
        }
        if (names.isEmpty()) return Server.c(0, "所选人员已在群中");
        post(r, s, g, 0, "@@.@@AddGroupUser||" + s.get("UserId") + "||" + r.str("groupUserIds") + "||"
                + name(r.store, s.get("UserId")) + "邀请" + String.join("、", names) + "加入了群聊");
        return Server.c(1, "添加成功");
    }

    static Object delGroupUsers(Req r) {
        JSONObject s = r.need();
        JSONObject g = group(r, s, r.num("groupId", 0));
        int u = r.num("groupUserId", 0);
        if (g == null || !g.getJSONArray("UserIds").contains(u)) return Server.c(0, "该成员不在群中");
        if (u == g.getIntValue("CreateUser")) return Server.c(0, "不能移除群主");
        post(r, s, g, 0, "@@.@@DelGroupUser||" + s.get("UserId") + "||" + u + "||" + name(r.store, s.get("UserId"))
                + "将" + name(r.store, u) + "移出了群聊");
        g.getJSONArray("UserIds").remove((Object) u);
        return Server.c(1, "删除成功");
    }

    /** Dissolves the group: it stays in its members' records with the notice as its last message. */
    static Object delGroup(Req r) {
        JSONObject s = r.need();
        JSONObject g = group(r, s, r.num("groupId", 0));
        if (g == null || g.getIntValue("Deleted") == 1) return Server.c(0, "您不在该群中或该群已解散");
        post(r, s, g, 0, "@@.@@DelGroup||" + s.get("UserId") + "||" + g.get("GroupId") + "||" + name(r.store, s.get("UserId")) + "解散了该群");
        g.put("Deleted", 1);
        return Server.c(1, "群已解散");
    }
}
