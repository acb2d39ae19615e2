/*
 * Stand-in for the platform's HTTP server: the Wallet controller. Table "wallet": a user's
 * Balance and SpecialBalance (fen); a user without a row has an empty wallet, as every seeded
 * user does. The wallet page (/Wallet/MyWallet) is a plain page with the balance and the top-up
 * button that calls the app's util.open.paycheckin. A top-up is a pay check-in (table
 * "paycheckin": OutTradeNo, WalletId, Money, PayTypeId 1 WeChat / 2 Alipay, State 0 waiting,
 * 1 paid), which only the payment provider's confirmation turns into money; none comes here.
 */
package platform;

import com.alibaba.fastjson.JSONObject;

class WalletRoutes {
    static void register(Server s) {
        s.route("/api/Wallet/GetMyWallet", WalletRoutes::myWallet);
        s.route("/Wallet/GetMyWalletInfo", WalletRoutes::myWallet);
        s.route("/Wallet/MyWallet", WalletRoutes::page);
        s.route("/Wallet/GetPersonTrtcNumber", r -> {
            r.need();
            JSONObject answer = Server.r(1, "");
            answer.put("Data", 0);
            return answer;
        });
        s.route("/api/Wallet/MakePayCheckin", WalletRoutes::checkin);
        s.route("/api/Wallet/PayCheckinSuccess", WalletRoutes::checkinPaid);
    }

    /** The user's wallet; an empty one when the user has none yet. */
    static JSONObject wallet(Store store, int userId) {
        JSONObject w = store.first("wallet", "UserId", userId);
        if (w != null) return w;
        w = new JSONObject(true);
        w.put("UserId", userId);
        w.put("Balance", 0);
        w.put("SpecialBalance", 0);
        return store.insert("wallet", null, w);
    }

    /** Takes money from the user's wallet: false, taking nothing, when it holds too little. */
    static boolean pay(Store store, int userId, int money) {
        return pay(store, userId, "Balance", money);
    }

    /** Takes money from one purse of the user's wallet (Balance, or SpecialBalance the special
     *  wallet): false, taking nothing, when it holds too little. */
    static boolean pay(Store store, int userId, String purse, int money) {
        synchronized (store) {
            JSONObject w = wallet(store, userId);
            if (w.getIntValue(purse) < money) return false;
            w.put(purse, w.getIntValue(purse) - money);
            return true;
        }
    }

    /** {Result, Wallet{Balance}, SpecialWallet{Balance}, WalletInfo{Balance}, Balance}. */
    static Object myWallet(Req r) {
        JSONObject w = wallet(r.store, r.need().getIntValue("UserId"));
        JSONObject wallet = new JSONObject(true);
        wallet.put("WalletId", w.get("UserId"));
        wallet.put("Balance", w.get("Balance"));
        JSONObject special = new JSONObject(true);
        special.put("Balance", w.get("SpecialBalance"));
        JSONObject answer = Server.r(1, "");
        answer.put("Wallet", wallet);
        answer.put("WalletInfo", wallet);
        answer.put("SpecialWallet", special);
        answer.put("Balance", w.get("Balance"));
        return answer;
    }

    /** The wallet page of the session's user. */
    static Object page(Req r) {
        JSONObject s = r.need();
        JSONObject w = wallet(r.store, s.getIntValue("UserId"));
        Server.Reply reply = new Server.Reply();
        reply.type = "text/html; charset=utf-8";
        reply.body = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>我的钱包</title></head><body>"
                + "<h1>我的钱包</h1><p id=\"balance\">余额：" + String.format("%.2f", w.getIntValue("Balance") / 100.0) + "元</p>"
                + "<button onclick=\"WebViewJavascriptBridge.callHandler('util.open.paycheckin',"
                + "{walletid:" + s.get("UserId") + ",iscompany:0})\">充值</button></body></html>")
                .getBytes(java.nio.charset.StandardCharsets.UTF_8);
        return reply;
    }

    /** {Result, OutTradeNo, PrePayId / AlipayData, ...}: a waiting top-up of a wallet, whose
     *  money must be above 0; asked again with only the trade number, it is cancelled. */
    static Object checkin(Req r) {
        r.need();
        if (!r.str("outTradeNo").isEmpty()) {
            JSONObject c = r.store.first("paycheckin", "OutTradeNo", r.str("outTradeNo"));
            if (c == null) return Server.r(0, "订单不存在");
            c.put("State", -1);
            return Server.r(1, "已取消");
        }
        if (r.num("money", 0) <= 0) return Server.r(0, "充值金额必须大于0");
        JSONObject c = new JSONObject(true);
        c.put("OutTradeNo", r.str("orderprefix") + System.nanoTime());
        c.put("WalletId", r.num("walletId", 0));
        c.put("IsCompany", Boolean.parseBoolean(r.str("isCompany")));
        c.put("Money", r.num("money", 0));
        c.put("PayTypeId", r.num("payTypeId", 1));
        c.put("Name", r.str("payCheckinName"));
        c.put("State", 0);
        c.put("CreateTime", Store.now());
        r.store.insert("paycheckin", null, c);
        JSONObject answer = Server.r(1, "");
        answer.put("OutTradeNo", c.get("OutTradeNo"));
        answer.put("AppId", r.str("wxAppId"));
        answer.put("PartnerId", "");
        answer.put("PrePayId", "wx" + c.get("OutTradeNo"));
        answer.put("Package", "Sign=WXPay");
        answer.put("NonceStr", Store.token());
        answer.put("TimeStamp", String.valueOf(System.currentTimeMillis() / 1000));
        answer.put("Sign", "");
        answer.put("AlipayData", "out_trade_no=" + c.get("OutTradeNo") + "&total_amount=" + c.getIntValue("Money") / 100.0);
        return answer;
    }

    /** {Result, Message}: the payment provider has not confirmed the top-up here, so it stays
     *  waiting and the wallet as it was. */
    static Object checkinPaid(Req r) {
        r.need();
        JSONObject c = r.store.first("paycheckin", "OutTradeNo", r.str("outTradeNo"));
        if (c == null) return Server.r(0, "订单不存在");
        return Server.r(c.getIntValue("State") == 1 ? 1 : 0, c.getIntValue("State") == 1 ? "充值成功" : "支付未完成");
    }
}
