package com.ixnolix.stub.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in: endpoints of health certification, the fee, the deposit, VIP, coins and spending.
 * Billing is not served here: user/create_alipay_order records an order {id, uid, kind, target, title, price,
 * time, paid:false} in state.orders and answers a pay page that never completes, so every order stays unpaid.
 * Only test code sets an order's "paid" flag to true; settle() then applies its effect (the fee status, the
 * deposit, membership, coins) to its user the next time the user is read.
 */
class PayApi {

    /** The price list: kind auth (application fee), deposit, vip (days, 0 = forever) and coin (coins). */
    private static final JSONArray PRODUCTS = JSON.parseArray("["
            + "{\"id\":\"fee1\",\"kind\":\"auth\",\"title\":\"交友认证费\",\"price\":99},"
            + "{\"id\":\"dep1\",\"kind\":\"deposit\",\"title\":\"健康认证保证金\",\"price\":200},"
            + "{\"id\":\"vip30\",\"kind\":\"vip\",\"title\":\"一个月会员\",\"desc\":\"30天\",\"price\":68,\"days\":30},"
            + "{\"id\":\"vip90\",\"kind\":\"vip\",\"title\":\"三个月会员\",\"desc\":\"90天\",\"price\":168,\"days\":90},"
            + "{\"id\":\"vip0\",\"kind\":\"vip\",\"title\":\"终身会员\",\"desc\":\"永久有效\",\"price\":998,\"days\":0},"
            + "{\"id\":\"coin60\",\"kind\":\"coin\",\"title\":\"60金币\",\"desc\":\"\",\"price\":6,\"coins\":60},"
            + "{\"id\":\"coin330\",\"kind\":\"coin\",\"title\":\"330金币\",\"desc\":\"含赠送30金币\",\"price\":30,\"coins\":330},"
            + "{\"id\":\"coin1100\",\"kind\":\"coin\",\"title\":\"1100金币\",\"desc\":\"含赠送120金币\",\"price\":98,\"coins\":1100}]");

    /** The member rights, each with its page App/member_rights?id=. */
    private static final JSONArray RIGHTS = JSON.parseArray("["
            + "{\"id\":1,\"title\":\"查看谁喜欢我\",\"intro\":\"会员可以查看所有喜欢你的人。\"},"
            + "{\"id\":2,\"title\":\"查看全部访客\",\"intro\":\"会员可以查看所有看过你的人。\"},"
            + "{\"id\":3,\"title\":\"不限次数聊天\",\"intro\":\"会员可以和任何人聊天，不受次数限制。\"},"
            + "{\"id\":4,\"title\":\"会员专属标识\",\"intro\":\"会员的资料和动态带有会员标识。\"}]");

    static void register(BackendServer server) {
        server.route("app/user/health_pic", (form, request) -> {
            JSONObject me = server.state().me(form);
            String pics = form.get("pic");
            JSONArray array = pics == null || pics.isEmpty() ? new JSONArray() : JSON.parseArray(pics);
            if (array.isEmpty() || array.getJSONObject(0).getString("pic") == null) {
                throw new BackendServer.Failure(-2, "请上传体检报告照片");
            }
            JSONObject info = me.getJSONObject("basic").getJSONObject("health_info");
            if (info == null) {
                info = new JSONObject(true);
                me.getJSONObject("basic").put("health_info", info);
            }
            JSONObject auth = new JSONObject(true);
            auth.put("auth_status", 2);
            auth.put("auth_time", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            auth.put("auth_desc", "审核中");
            info.put("health_auth", auth);
            JSONObject img = new JSONObject();
            img.put("url", array.getJSONObject(0).getString("pic"));
            JSONObject health = new JSONObject();
            health.put("img", img);
            info.put("health", health);
            me.getJSONObject("status").put("health_status", 1);
            return null;
        });
        server.route("app/user/pass", (form, request) -> {
            server.state().me(form).getJSONObject("status").put("health_status", 1);
            return null;
        });
        server.route("app/user/auth_cost", (form, request) -> {
            JSONObject me = settle(server.state(), server.state().me(form));
            if (me.getJSONObject("status").getIntValue("auth_fees_status") == 1) {
                throw new BackendServer.Failure(-3, "你已缴纳认证费");
            }
            return product(find("auth", null));
        });
        server.route("app/user/auth_health", (form, request) -> {
            JSONObject me = settle(server.state(), server.state().me(form));
            if (me.getJSONObject("status").getIntValue("is_money") == 1) {
                throw new BackendServer.Failure(-3, "你已缴纳保证金");
            }
            return product(find("deposit", null));
        });
        server.route("app/user/create_alipay_order", (form, request) -> {
            BackendState state = server.state();
            JSONObject me = state.me(form);
            JSONObject product = find(null, form.get("id"));
            if (product == null) {
                throw new BackendServer.Failure(-2, "没有这个商品");
            }
            JSONObject order = new JSONObject(true);
            order.put("id", "order" + (state.orders.size() + 1));
            order.put("uid", me.getJSONObject("basic").getString("uid"));
            order.put("kind", product.getString("kind"));
            order.put("target", product.getString("id"));
            order.put("title", product.getString("title"));
            order.put("price", product.getIntValue("price"));
            order.put("time", System.currentTimeMillis());
            order.put("paid", false);
            state.orders.put(order.getString("id"), order);
            return new BackendServer.Html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>订单支付</title></head><body>"
                    + "<h1>订单 " + order.getString("id") + "</h1><p>" + order.getString("title") + "</p><p>¥"
                    + order.getIntValue("price") + "</p><p>支付服务不可用，订单未支付。</p></body></html>");
        });
        server.route("app/user/member_fees", (form, request) -> {
            JSONObject status = settle(server.state(), server.state().me(form)).getJSONObject("status");
            JSONObject items = new JSONObject(true);
            items.put("auth_fees_status", status.getIntValue("auth_fees_status"));
            items.put("member_fees_status", status.getIntValue("member_fees_status"));
            items.put("member_fees_desc", status.getString("member_fees_desc"));
            items.put("is_forever", status.getIntValue("member_fees_status") == 2 ? 1 : 0);
            return items;
        });
        server.route("app/user/member_service", (form, request) -> {
            BackendState state = server.state();
            JSONObject me = settle(state, state.me(form));
            String uid = me.getJSONObject("basic").getString("uid");
            int received = 0;
            for (JSONObject trend : state.trends) {
                if (uid.equals(trend.getString("uid"))) {
                    received += trend.getIntValue("amount");
                }
            }
            JSONObject user = new JSONObject(true);
            user.put("money", me.getJSONObject("basic").getIntValue("money"));
            user.put("amount", received);
            JSONArray members = new JSONArray();
            for (int i = 0; i < RIGHTS.size(); i++) {
                JSONObject right = RIGHTS.getJSONObject(i);
                JSONObject row = new JSONObject(true);
                row.put("id", right.getIntValue("id"));
                row.put("title", right.getString("title"));
                row.put("url", server.url() + "App/member_rights?id=" + right.getIntValue("id"));
                members.add(row);
            }
            JSONObject items = new JSONObject(true);
            items.put("user", user);
            items.put("memberservice", members);
            items.put("packageservice", packages("vip"));
            items.put("amountservice", packages("coin"));
            return items;
        });
        server.route("app/user/money", (form, request) -> {
            BackendState state = server.state();
            JSONObject me = settle(state, state.me(form));
            String uid = me.getJSONObject("basic").getString("uid");
            List<JSONObject> records = new ArrayList<>();
            for (JSONObject trend : state.trends) {
                JSONArray tips = trend.getJSONArray("tips");
                for (int i = 0; tips != null && i < tips.size(); i++) {
                    JSONObject tip = tips.getJSONObject(i);
                    if (uid.equals(tip.getString("uid"))) {
                        records.add(record("打赏动态", "-" + tip.getIntValue("amount"), tip.getLongValue("time")));
                    }
                    if (uid.equals(trend.getString("uid"))) {
                        records.add(record("收到打赏", "+" + tip.getIntValue("amount"), tip.getLongValue("time")));
                    }
                }
            }
            for (JSONObject order : state.orders.values()) {
                if (uid.equals(order.getString("uid")) && "coin".equals(order.getString("kind")) && order.getBooleanValue("paid")) {
                    records.add(record("充值" + order.getString("title"), "+" + find(null, order.getString("target")).getIntValue("coins"),
                            order.getLongValue("time")));
                }
            }
            records.sort((a, b) -> Long.compare(b.getLongValue("time"), a.getLongValue("time")));
            String max = form.get("max_time");
            long maxTime = max != null && !max.isEmpty() ? Long.parseLong(max) : records.isEmpty() ? 0 : records.get(0).getLongValue("time");
            List<JSONObject> shown = new ArrayList<>();
            for (JSONObject record : records) {
                if (record.getLongValue("time") <= maxTime) {
                    shown.add(record);
                }
            }
            JSONArray list = new JSONArray();
            for (JSONObject record : BackendServer.slice(form, shown)) {
                JSONObject row = new JSONObject(true);
                row.put("intro", record.getString("intro"));
                row.put("amount", record.getString("amount"));
                row.put("add_time", record.getString("add_time"));
                list.add(row);
            }
            JSONObject items = new JSONObject(true);
            items.put("max_time", String.valueOf(maxTime));
            items.put("list", list);
            return items;
        });
        server.page("apply_boys", (form, request) -> {
            JSONObject user = server.state().users.get(form.get("uid"));
            if (user != null && settle(server.state(), user).getJSONObject("status").getIntValue("auth_fees_status") == 1) {
                return "<p>你已缴纳认证费，认证已开通。</p>";
            }
            JSONObject fee = find("auth", null);
            return "<p>缴纳认证费后即可使用全部功能。</p><p>" + fee.getString("title") + " ¥" + fee.getIntValue("price")
                    + "</p><p><a href=\"boy://app/payAuth\">立即缴纳</a></p>";
        });
        server.page("member_rights", (form, request) -> {
            for (int i = 0; i < RIGHTS.size(); i++) {
                JSONObject right = RIGHTS.getJSONObject(i);
                if (right.getString("id").equals(form.get("id"))) {
                    return "<h1>" + right.getString("title") + "</h1><p>" + right.getString("intro") + "</p>";
                }
            }
            return "<p>没有这项特权</p>";
        });
    }

    /**
     * Applies the effect of each paid order of this user once (marked "applied"): the application fee sets
     * auth_fees_status, the deposit is_money, a VIP package membership (2 for forever, else 1 with its end
     * date in member_fees_desc), coins are added to basic.money. Returns the user.
     */
    static JSONObject settle(BackendState state, JSONObject user) {
        String uid = user.getJSONObject("basic").getString("uid");
        JSONObject status = user.getJSONObject("status");
        for (JSONObject order : state.orders.values()) {
            if (!uid.equals(order.getString("uid")) || !order.getBooleanValue("paid") || order.getBooleanValue("applied")) {
                continue;
            }
            JSONObject product = find(null, order.getString("target"));
            String kind = order.getString("kind");
            if ("auth".equals(kind)) {
                status.put("auth_fees_status", 1);
            } else if ("deposit".equals(kind)) {
                status.put("is_money", 1);
            } else if ("vip".equals(kind) && product.getIntValue("days") == 0) {
                status.put("member_fees_status", 2);
                status.remove("member_fees_desc");
            } else if ("vip".equals(kind) && status.getIntValue("member_fees_status") != 2) {
                long end = Math.max(System.currentTimeMillis(), status.getLongValue("member_end")) + product.getLongValue("days") * 86400000L;
                status.put("member_end", end);
                status.put("member_fees_status", 1);
                status.put("member_fees_desc", new SimpleDateFormat("yyyy-MM-dd").format(new Date(end)));
            } else if ("coin".equals(kind)) {
                JSONObject basic = user.getJSONObject("basic");
                basic.put("money", basic.getIntValue("money") + product.getIntValue("coins"));
            }
            order.put("applied", true);
        }
        return user;
    }

    /** The product with this kind (the first one) or this id, or null. */
    private static JSONObject find(String kind, String id) {
        for (int i = 0; i < PRODUCTS.size(); i++) {
            JSONObject product = PRODUCTS.getJSONObject(i);
            if (product.getString("kind").equals(kind) || product.getString("id").equals(id)) {
                return product;
            }
        }
        return null;
    }

    /** A product as PayPresenter.authCost and DepositPresenter.getInfo read it. */
    private static JSONObject product(JSONObject product) {
        JSONObject items = new JSONObject(true);
        items.put("id", product.getString("id"));
        items.put("title", product.getString("title"));
        items.put("price", product.getIntValue("price"));
        return items;
    }

    /** The VIP or coin packages as VIPAdapter reads them. */
    private static JSONArray packages(String kind) {
        JSONArray list = new JSONArray();
        for (int i = 0; i < PRODUCTS.size(); i++) {
            JSONObject product = PRODUCTS.getJSONObject(i);
            if (kind.equals(product.getString("kind"))) {
                JSONObject row = new JSONObject(true);
                row.put("id", product.getString("id"));
                row.put("package_title", product.getString("title"));
                row.put("package_desc", product.getString("desc"));
                row.put("package_price", product.getIntValue("price"));
                row.put("is_label", "vip".equals(kind) && product.getIntValue("days") == 0 ? 1 : 0);
                list.add(row);
            }
        }
        return list;
    }

    /** A spending record: intro, signed amount, time (milliseconds) and add_time. */
    private static JSONObject record(String intro, String amount, long time) {
        JSONObject record = new JSONObject();
        record.put("intro", intro);
        record.put("amount", amount);
        record.put("time", time);
        record.put("add_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)));
        return record;
    }
}
