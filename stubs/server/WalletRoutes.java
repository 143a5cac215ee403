// Stand-in for the wallet server (ServerUrls' wallet root, not available), part of the server stand-in:
// the signed-in user's balance and pay password (Store.Wallet) and the trades on it (Store.Trade):
// recharges, withdrawals and charges, each recorded, with the records paged newest first.
// The payment services a recharge goes through (WeChat Pay, Alipay) are not rebuilt: asked whether a
// recharge was paid, they answer unpaid, so no recharge credits a balance. Nothing in the app or the
// stand-ins can change that; only test code may set another answer, by writing BackendServer's private field "paid".
package server;

import static server.BackendServer.v2Expired;
import static server.BackendServer.v2Fail;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class WalletRoutes {
    private static final String SUCCESS = "\"SUCCESS\"";
    private static final int PAGE_SIZE = 20;
    private final Store store;

    WalletRoutes(BackendServer server) {
        store = server.store;
        server.routes.put("api/wallet/password", this::password);
        server.routes.put("api/wallet/verifypassword", this::verifyPassword);
        server.routes.put("api/wallet/withdrawals", this::withdraw);
        server.routes.put("api/wallet/charges", this::charge);
        server.routes.put("api/wallet/recharge", this::recharge);
        server.routes.put("api/wallet/record/*", this::tradeStatus);
        server.routes.put("api/wallet/record/query/0/*", this::records);
    }

    /** The last part of the request's path (the trade number or the page). */
    private static String last(BackendServer.Request r) {
        String path = r.exchange.getRequestURI().getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static String yuan(int cents) {
        return new DecimalFormat("0.00").format(cents / 100.0);
    }

    /** {password: the encoded pay password}: sets it. */
    private Object password(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        if (u == null) return v2Expired();
        Store.Wallet w = store.wallet(u);
        w.paypass = r.param("password");
        w.empty_paypass = false;
        return SUCCESS;
    }

    /** "SUCCESS" when the encoded password is the one set, else "FAILED". */
    private Object verifyPassword(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        if (u == null) return v2Expired();
        String paypass = store.wallet(u).paypass;
        return paypass != null && paypass.equals(r.param("password")) ? SUCCESS : "\"FAILED\"";
    }

    /** Records a trade of the user's; money is signed (+ into the wallet, - out of it). */
    private Store.Trade trade(Store.User u, String subject, int money) {
        Store.Trade t = new Store.Trade();
        t.trade_no = UUID.randomUUID().toString().replace("-", "");
        t.username = u.User_UserName;
        t.subject = subject;
        t.money = money;
        store.trades.add(t);
        return t;
    }

    /** Takes money out of the wallet, or records the attempt as refused when the balance is too small. */
    private Store.Trade pay(Store.User u, String subject, int money) {
        Store.Wallet w = store.wallet(u);
        Store.Trade t = trade(u, subject, -money);
        if (money <= 0 || money > w.money) {
            t.state = "余额不足";
        } else {
            w.money -= money;
        }
        return t;
    }

    /** {data: {money, timestamp, noncestr}, sign}: withdraws to the wallet's account. */
    private Object withdraw(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        if (u == null) return v2Expired();
        Store.Wallet w = store.wallet(u);
        Store.Trade t = pay(u, (w.withdrawals_type == 1 ? "提现到支付宝" : "提现到微信") + w.withdrawals_name, Integer.parseInt(r.param("money")));
        if (t.state != null) return v2Fail(402, t.state);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("trade_no", t.trade_no);
        m.put("withdrawals_type", w.withdrawals_type);
        m.put("withdrawals_name", w.withdrawals_name);
        return m;
    }

    /** {data: {money, pay_type, timestamp, subject?, out_trade_no?, ...}, sign}: pays from the balance. */
    private Object charge(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        if (u == null) return v2Expired();
        String subject = r.param("subject");
        Store.Trade t = pay(u, subject == null ? "余额支付" : subject, Integer.parseInt(r.param("money")));
        t.out_trade_no = r.param("out_trade_no");
        if (t.state != null) return v2Fail(402, t.state);
        Map<String, Object> object = new LinkedHashMap<String, Object>();
        object.put("out_trade_no", t.out_trade_no);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("trade_no", t.trade_no);
        m.put("pay_type", Integer.parseInt(r.param("pay_type")));
        m.put("object", object);
        return m;
    }

    /**
     * {data: {money, pay_type 1 Alipay | 2 WeChat, timestamp, noncestr}, sign}: an unpaid recharge, with what the
     * payment app takes: Alipay's order string, or WeChat's pay parameters.
     */
    private Object recharge(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        if (u == null) return v2Expired();
        int type = Integer.parseInt(r.param("pay_type"));
        int money = Integer.parseInt(r.param("money"));
        Store.Trade t = trade(u, (type == 1 ? "支付宝" : "微信") + "充值", money);
        t.state = "未支付";
        Object order = "out_trade_no=" + t.trade_no + "&total_amount=" + yuan(money) + "&subject=" + t.subject;
        if (type == 2) {
            Map<String, Object> wx = new LinkedHashMap<String, Object>();
            wx.put("appid", "YOUR_WX_APP_ID");
            wx.put("partnerid", "wallet");
            wx.put("prepayid", "wx" + t.trade_no);
            wx.put("noncestr", r.param("noncestr"));
            wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            wx.put("package", "Sign=WXPay");
            wx.put("sign", Integer.toHexString(wx.hashCode()));
            order = wx;
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("trade_no", t.trade_no);
        m.put("pay_type", type);
        m.put("object", order);
        return m;
    }

    /** record/{trade_no}: "Paied" once the trade went through, else "Failed"; a paid recharge credits the wallet. */
    private Object tradeStatus(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        if (u == null) return v2Expired();
        for (Store.Trade t : store.trades) {
            if (t.trade_no.equals(last(r)) && t.username.equals(u.User_UserName)) {
                if ("未支付".equals(t.state) && BackendServer.paymentServicesPaid()) {
                    t.state = null;
                    store.wallet(u).money += t.money;
                }
                return t.state == null ? "\"Paied\"" : "\"Failed\"";
            }
        }
        return v2Fail(404, "没有这笔交易");
    }

    /** record/query/0/{page}: PageData of WalletRecord {subject, time, money}, newest first; money 0 where nothing moved. */
    private Object records(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        if (u == null) return v2Expired();
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (int i = store.trades.size() - 1; i >= 0; i--) {
            Store.Trade t = store.trades.get(i);
            if (!t.username.equals(u.User_UserName)) continue;
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("subject", t.state == null ? t.subject : t.subject + "（" + t.state + " ￥" + yuan(Math.abs(t.money)) + "）");
            row.put("time", t.time);
            row.put("money", t.state == null ? t.money : 0);
            rows.add(row);
        }
        int from = Math.min(rows.size(), (Integer.parseInt(last(r)) - 1) * PAGE_SIZE);
        int to = Math.min(rows.size(), from + PAGE_SIZE);
        Map<String, Object> page = new LinkedHashMap<String, Object>();
        page.put("data", rows.subList(from, to));
        page.put("has_more", to < rows.size());
        return page;
    }
}
