/*
 * Stand-in for the platform's HTTP server: the Sms controller's personal purchases. Table
 * "personalbuyset": the packages on sale (Type 1: audio/video minutes; Number minutes for Money
 * fen); a purchase of some of a package is paid from the wallet (WalletRoutes), adds the minutes
 * to the user's "trtcminutes" and is kept in "personalbuyrecord".
 */
package platform;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

class SmsRoutes {
    static void register(Server s) {
        s.route("/Sms/GetPersonalBuySetListJson", SmsRoutes::sets);
        s.route("/Sms/MakePersonalBuyRecordJson", SmsRoutes::buy);
    }

    /** {Result, recoedCount, PageData[PersonalBuySetEntity]}: the packages of a type. */
    static Object sets(Req r) {
        r.need();
        List<JSONObject> found = r.store.where("personalbuyset", x -> x.getIntValue("Type") == r.num("type", 0) && !x.getBooleanValue("IsDel"));
        JSONObject answer = Server.r(found.isEmpty() ? 0 : 1, "");
        answer.put("recoedCount", found.size());
        answer.put("PageData", found);
        return answer;
    }

    /** {Result, Message}: number minutes for money fen, a whole count of one package, paid from
     *  the wallet; refused when the wallet holds too little. */
    static Object buy(Req r) {
        int me = r.need().getIntValue("UserId");
        int number = r.num("number", 0), money = r.num("money", 0);
        boolean priced = number > 0 && !r.store.where("personalbuyset", x -> x.getIntValue("Type") == r.num("type", 0)
                && number % x.getIntValue("Number") == 0 && number / x.getIntValue("Number") * x.getIntValue("Money") == money).isEmpty();
        if (!priced) return Server.r(0, "购买套餐不存在");
        if (!WalletRoutes.pay(r.store, me, money)) return Server.r(0, "余额不足");
        JSONObject m = r.store.first("trtcminutes", "UserId", me);
        if (m == null) {
            m = new JSONObject(true);
            m.put("UserId", me);
            r.store.insert("trtcminutes", null, m);
        }
        m.put("Minutes", m.getIntValue("Minutes") + number);
        JSONObject record = new JSONObject(true);
        record.put("UserId", me);
        record.put("Type", r.num("type", 0));
        record.put("Number", number);
        record.put("Money", money);
        record.put("IsForSelf", r.num("isForSelf", 0) == 1);
        record.put("CreateTime", Store.now());
        r.store.insert("personalbuyrecord", "RecordId", record);
        return Server.r(1, "购买成功，已增加" + number + "分钟直播时长");
    }
}
