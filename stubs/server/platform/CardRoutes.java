/*
 * Stand-in for the platform's HTTP server: business cards (Card controller, api/club/card and
 * api/leader/card). "cardinfo" rows are the users' own cards (one each: fields as CardEntity
 * reads them, Tags a comma list, PraiseUserIds who praised it); "card" rows are cards held
 * (UserId holds the card of ToUserId, as ElectricityRoutes reads them); "cardask" rows ask
 * ToUserId for their card (State 0 waiting, 1 agreed, 2 refused). Agreeing exchanges the two
 * cards. A card's code picture is drawn from its link (a pattern, not a readable QR code).
 */
package platform;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

class CardRoutes {
    static void register(Server s) {
        s.route("/Card/GetCardDetailJson", CardRoutes::detail);
        s.route("/Card/AddOrEditCardInfo", CardRoutes::save);
        s.route("/Card/GetCardPoolListJson", CardRoutes::pool);
        s.route("/Card/Code/{file}", CardRoutes::code);
        s.route("/api/leader/card/{userid}/ishavecard", CardRoutes::isHaveCard);
        s.route("/api/leader/card/{userid}/askforcard", CardRoutes::askForCard);
        s.route("/api/club/card/{userid}/agree", r -> answer(r, 1));
        s.route("/api/club/card/{userid}/refuse", r -> answer(r, 2));
        s.route("/api/club/card/havecardlist", CardRoutes::held);
        s.route("/api/club/card/nothavecardlist", CardRoutes::asking);
    }

    static JSONObject own(Store store, int userId) {
        return store.first("cardinfo", "UserId", userId);
    }

    /** A card as CardPoolModelList reads it: the stored card (or, without one, CardId 0 and the
     *  user's name), the user's avatar and sex, tags, praise and the code picture's path. */
    static JSONObject model(Store store, int userId) {
        JSONObject card = own(store, userId);
        JSONObject o = card == null ? new JSONObject(true) : card.clone();
        JSONObject user = ElectricityRoutes.person(store, userId);
        o.put("CardId", card == null ? 0 : card.get("CardId"));
        o.put("UserId", userId);
        o.putIfAbsent("RealName", user.get("RealName"));
        o.put("Avatar", user.get("Avatar"));
        o.put("Sex", user.get("Sex"));
        o.putIfAbsent("CardAvatar", user.get("Avatar"));
        o.putIfAbsent("Format", 1);
        o.putIfAbsent("Background", 1);
        o.put("Imgurl", "/Card/Code/" + userId + ".png");
        JSONArray tags = new JSONArray();
        String names = card == null ? "" : card.getString("Tags");
        for (String name : names.split(",")) {
            if (name.trim().isEmpty()) continue;
            JSONObject t = new JSONObject(true);
            t.put("Id", tags.size() + 1);
            t.put("TagName", name.trim());
            tags.add(t);
        }
        o.put("MyTags", tags);
        JSONArray praise = new JSONArray();
        for (Object id : card == null ? new JSONArray() : card.getJSONArray("PraiseUserIds")) {
            JSONObject p = ElectricityRoutes.person(store, id);
            p.put("ToUserId", userId);
            praise.add(p);
        }
        o.put("PraiseList", praise);
        o.put("ZanNum", praise.size());
        o.remove("PraiseUserIds");
        return o;
    }

    /** {Result, card fields}: the card of user id. */
    static Object detail(Req r) {
        r.need();
        if (r.store.first("user", "UserId", r.num("id", 0)) == null) return Server.r(-1, "用户不存在");
        JSONObject answer = Server.r(1, "");
        answer.putAll(model(r.store, r.num("id", 0)));
        return answer;
    }

    /** {Result, Message}: the user's own card made or changed. */
    static Object save(Req r) {
        JSONObject s = r.need();
        if (r.str("RealName").isEmpty() || r.str("UnitName").isEmpty()) return Server.r(-1, "请填写姓名和公司名称");
        JSONObject card = own(r.store, s.getIntValue("UserId"));
        boolean made = card == null;
        if (made) {
            card = new JSONObject(true);
            card.put("UserId", s.get("UserId"));
            card.put("RootId", s.get("RootId"));
            card.put("PraiseUserIds", new JSONArray());
            card.put("CreateTime", Store.now());
            r.store.insert("cardinfo", "CardId", card);
        }
        for (String key : new String[]{"RealName", "UnitName", "Title", "MobilePhone", "Tel", "Email", "Url", "Address", "Tags", "CardVideo"})
            card.put(key, r.str(key));
        for (String key : new String[]{"IndustryId", "Sheng", "Shi", "Format", "Background"}) card.put(key, r.num(key, 0));
        card.put("IsOpen", Boolean.parseBoolean(r.str("IsOpen")) ? 1 : 0);
        card.put("UpdateTime", Store.now());
        return Server.r(1, made ? "名片已创建" : "名片已保存");
    }

    /** {PageData}: the open cards, found by name, unit or title (keyboard), title, province and
     *  city; IsKnown whether the user knows the card's owner (ElectricityRoutes' isknow). */
    static Object pool(Req r) {
        int me = r.need().getIntValue("UserId");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject c : r.store.where("cardinfo", c -> c.getIntValue("IsOpen") == 1
                && (c.getString("RealName") + c.getString("UnitName") + c.getString("Title")).contains(r.str("keyboard"))
                && c.getString("Title").contains(r.str("title")) && r.fits("sheng", c.getIntValue("Sheng")) && r.fits("shi", c.getIntValue("Shi"))))
            found.add(model(r.store, c.getIntValue("UserId")));
        for (JSONObject o : found)
            o.put("IsKnown", o.getIntValue("UserId") == me || !r.store.where("friend", f -> f.getIntValue("UserId") == me
                    && f.getIntValue("FriendUserId") == o.getIntValue("UserId")).isEmpty());
        JSONObject answer = Server.r(1, "");
        answer.put("PageData", Server.page(found, r.num("page", 1), r.num("pageSize", 10)));
        return answer;
    }

    /** The card's code picture: its link's SHA-256 drawn as a grid of dark and light squares. */
    static Object code(Req r) throws IOException, NoSuchAlgorithmException {
        String link = "/pages/club/card/home?userid=" + r.str("file").replaceAll("\\D.*", "");
        byte[] bits = MessageDigest.getInstance("SHA-256").digest(link.getBytes(StandardCharsets.UTF_8));
        BufferedImage image = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 160; x++)
            for (int y = 0; y < 160; y++) {
                int bit = (y / 10) * 16 + x / 10;
                image.setRGB(x, y, (bits[bit / 8 % 32] >> (bit % 8) & 1) == 1 ? Color.BLACK.getRGB() : Color.WHITE.getRGB());
            }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        Server.Reply reply = new Server.Reply();
        reply.type = "image/png";
        reply.body = out.toByteArray();
        return reply;
    }

    static boolean holds(Store store, int userId, int owner) {
        return !store.where("card", c -> c.getIntValue("UserId") == userId && c.getIntValue("ToUserId") == owner).isEmpty();
    }

    static void hold(Store store, int userId, int owner) {
        if (holds(store, userId, owner) || own(store, owner) == null) return;
        JSONObject c = new JSONObject(true);
        c.put("UserId", userId);
        c.put("ToUserId", owner);
        c.put("CardId", own(store, owner).get("CardId"));
        c.put("CreateTime", Store.now());
        store.insert("card", null, c);
    }

    /** {code, data}: whether the user holds the card of userid. */
    static Object isHaveCard(Req r) {
        JSONObject answer = Server.c(1, "");
        answer.put("data", holds(r.store, r.need().getIntValue("UserId"), r.num("userid", 0)));
        return answer;
    }

    /** {code, data}: the user asks userid for their card: -2 without a card of their own, -1 when
     *  userid has none (the ask reminds them), 1 when userid had asked the user (exchanged at
     *  once), otherwise 0, waiting. */
    static Object askForCard(Req r) {
        int me = r.need().getIntValue("UserId"), to = r.num("userid", 0);
        JSONObject answer = Server.c(1, "");
        if (own(r.store, me) == null) {
            answer.put("data", -2);
            return answer;
        }
        List<JSONObject> theirs = r.store.where("cardask", a -> a.getIntValue("UserId") == to && a.getIntValue("ToUserId") == me && a.getIntValue("State") == 0);
        if (!theirs.isEmpty() && own(r.store, to) != null) {
            theirs.get(0).put("State", 1);
            hold(r.store, me, to);
            hold(r.store, to, me);
            answer.put("data", 1);
            return answer;
        }
        if (r.store.where("cardask", a -> a.getIntValue("UserId") == me && a.getIntValue("ToUserId") == to && a.getIntValue("State") == 0).isEmpty()) {
            JSONObject a = new JSONObject(true);
            a.put("UserId", me);
            a.put("ToUserId", to);
            a.put("State", 0);
            a.put("CreateTime", Store.now());
            r.store.insert("cardask", "AskId", a);
        }
        answer.put("data", own(r.store, to) == null ? -1 : 0);
        return answer;
    }

    /** {code}: the user agrees to (1: the two cards exchanged) or refuses (2) userid's ask. */
    static Object answer(Req r, int state) {
        int me = r.need().getIntValue("UserId"), from = r.num("userid", 0);
        List<JSONObject> asks = r.store.where("cardask", a -> a.getIntValue("UserId") == from && a.getIntValue("ToUserId") == me && a.getIntValue("State") == 0);
        if (asks.isEmpty()) return Server.c(-1, "没有待处理的请求");
        if (state == 1 && own(r.store, me) == null) return Server.c(-1, "您还没有名片");
        for (JSONObject a : asks) a.put("State", state);
        if (state == 1) {
            hold(r.store, from, me);
            hold(r.store, me, from);
        }
        return Server.c(1, "操作成功");
    }

    /** {code, count, data, data2, data3}: with state -1 the cards the user holds (data: ToUserId,
     *  CardId; data2 the cards; data3 their users), found by name or unit; with another state
     *  the asks to the user in it. */
    static Object held(Req r) {
        int me = r.need().getIntValue("UserId");
        if (r.num("state", -1) != -1) return asking(r);
        List<JSONObject> found = new ArrayList<>();
        JSONArray cards = new JSONArray(), users = new JSONArray();
        for (JSONObject c : r.store.where("card", c -> c.getIntValue("UserId") == me)) {
            JSONObject card = model(r.store, c.getIntValue("ToUserId"));
            if (!(card.getString("RealName") + card.getString("UnitName")).contains(r.str("keyword"))) continue;
            found.add(c);
            cards.add(card);
            users.add(ElectricityRoutes.person(r.store, c.get("ToUserId")));
        }
        JSONObject answer = Server.c(1, "");
        answer.put("count", found.size());
        answer.put("data", Server.page(found, r.num("page", 1), r.num("size", 10)));
        answer.put("data2", cards);
        answer.put("data3", users);
        return answer;
    }

    /** {code, count, data}: the asks to the user in state (0 waiting), with the asker's card. */
    static Object asking(Req r) {
        int me = r.need().getIntValue("UserId");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject a : r.store.where("cardask", a -> a.getIntValue("ToUserId") == me && a.getIntValue("State") == r.num("state", 0))) {
            JSONObject o = model(r.store, a.getIntValue("UserId"));
            if (!(o.getString("RealName") + o.getString("UnitName")).contains(r.str("keyword"))) continue;
            o.put("ToUserId", a.get("UserId"));
            o.put("userid", a.get("UserId"));
            o.put("avatar", o.get("Avatar"));
            o.put("sex", o.get("Sex"));
            o.put("rolename", o.get("RealName"));
            found.add(o);
        }
        JSONObject answer = Server.c(1, "");
        answer.put("count", found.size());
        answer.put("data", Server.page(found, r.num("page", 1), r.num("size", 10)));
        answer.put("data2", new JSONArray(new ArrayList<>(found)));
        answer.put("data3", new JSONArray());
        return answer;
    }
}
