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
 * Backend stand-in: endpoints of trends: feed, publishing, detail, tips and deleting.
 * A trend in the state is {trend_id, uid, content, create_time, time, amount, location, image[], tips[]}:
 * "time" (milliseconds, rising with each trend) orders and pages them, "tips" holds {uid, amount, time,
 * create_time} per tip. Lists are paged by page/count, and max_time (given back on the first page) keeps
 * later pages from shifting when something is added meanwhile.
 */
class TrendApi {

    /** The app's code for a trend that no longer exists. */
    private static final int ERR_TREND_GONE = -501000;

    static void register(BackendServer server) {
        server.route("app/user_trend/trend_list", (form, request) -> {
            BackendState state = server.state();
            String viewer = state.tokens.get(form.get("token"));
            List<JSONObject> list = new ArrayList<>();
            for (int i = state.trends.size() - 1; i >= 0; i--) {
                JSONObject trend = state.trends.get(i);
                if (viewer == null || !state.blacks.contains(viewer + ">" + trend.getString("uid"))) {
                    list.add(trend);
                }
            }
            return page(state, form, list, viewer, false);
        });
        server.route("app/user_trend/index", (form, request) -> {
            BackendState state = server.state();
            String viewer = state.tokens.get(form.get("token"));
            String uid = form.get("uid");
            if (uid == null || uid.isEmpty()) {
                uid = state.me(form).getJSONObject("basic").getString("uid");
            } else if (!state.users.containsKey(uid)) {
                throw new BackendServer.Failure(-2, "用户不存在");
            }
            List<JSONObject> list = new ArrayList<>();
            for (int i = state.trends.size() - 1; i >= 0; i--) {
                if (uid.equals(state.trends.get(i).getString("uid"))) {
                    list.add(state.trends.get(i));
                }
            }
            return page(state, form, list, viewer, false);
        });
        server.route("app/user_trend/publish", (form, request) -> {
            BackendState state = server.state();
            JSONObject me = state.me(form);
            String content = form.get("content") == null ? "" : form.get("content").trim();
            JSONArray images = new JSONArray();
            String pics = form.get("pic");
            if (pics != null && !pics.isEmpty()) {
                JSONArray array = JSON.parseArray(pics);
                for (int i = 0; i < array.size(); i++) {
                    JSONObject img = new JSONObject();
                    img.put("url", array.getJSONObject(i).getString("pic"));
                    img.put("param", i + 1);
                    JSONObject image = new JSONObject();
                    image.put("img", img);
                    images.add(image);
                }
            }
            if (content.isEmpty() && images.isEmpty()) {
                throw new BackendServer.Failure(-2, "动态内容不能为空");
            }
            int id = 0;
            long last = 0;
            for (JSONObject trend : state.trends) {
                id = Math.max(id, trend.getIntValue("trend_id"));
                last = Math.max(last, trend.getLongValue("time"));
            }
            long time = Math.max(System.currentTimeMillis(), last + 1);
            JSONObject trend = new JSONObject(true);
            trend.put("trend_id", id + 1);
            trend.put("uid", me.getJSONObject("basic").getString("uid"));
            trend.put("content", content);
            trend.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)));
            trend.put("time", time);
            trend.put("amount", 0);
            trend.put("location", form.get("location") == null ? "" : form.get("location"));
            trend.put("image", images);
            trend.put("tips", new JSONArray());
            state.trends.add(trend);
            JSONObject basic = me.getJSONObject("basic");
            basic.put("trend_count", basic.getIntValue("trend_count") + 1);
            JSONObject items = new JSONObject();
            items.put("trend", trendJson(trend));
            return items;
        });
        server.route("app/user_trend/info", (form, request) -> {
            BackendState state = server.state();
            JSONObject trend = find(state, form);
            JSONObject items = new JSONObject();
            items.put("user", row(state, state.users.get(trend.getString("uid")), state.tokens.get(form.get("token")), trendJson(trend)));
            return items;
        });
        server.route("app/user_trend/info_amount", (form, request) -> {
            BackendState state = server.state();
            JSONObject trend = find(state, form);
            JSONArray tips = trend.getJSONArray("tips");
            List<JSONObject> list = new ArrayList<>();
            for (int i = tips.size() - 1; i >= 0; i--) {
                list.add(tips.getJSONObject(i));
            }
            return page(state, form, list, state.tokens.get(form.get("token")), true);
        });
        server.route("app/user_trend/send_amount", (form, request) -> {
            BackendState state = server.state();
            JSONObject me = state.me(form);
            JSONObject trend = find(state, form);
            String uid = me.getJSONObject("basic").getString("uid");
            int amount = Integer.parseInt(form.get("amount"));
            if (!trend.getString("uid").equals(form.get("to_uid"))) {
                throw new BackendServer.Failure(-2, "打赏对象不对");
            }
            if (uid.equals(trend.getString("uid"))) {
                throw new BackendServer.Failure(-3, "不能打赏自己的动态");
            }
            if (amount <= 0) {
                throw new BackendServer.Failure(-4, "打赏金额不对");
            }
            JSONObject basic = me.getJSONObject("basic");
            if (amount > basic.getIntValue("money")) {
                throw new BackendServer.Failure(-5, "余额不足，请先充值");
            }
            JSONObject author = state.users.get(trend.getString("uid")).getJSONObject("basic");
            basic.put("money", basic.getIntValue("money") - amount);
            author.put("money", author.getIntValue("money") + amount);
            trend.put("amount", trend.getIntValue("amount") + amount);
            long time = System.currentTimeMillis();
            JSONObject tip = new JSONObject(true);
            tip.put("uid", uid);
            tip.put("amount", amount);
            tip.put("time", time);
            tip.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)));
            trend.getJSONArray("tips").add(tip);
            JSONObject items = new JSONObject();
            items.put("trend", trendJson(trend));
            items.put("user", balance(state, me));
            return items;
        });
        server.route("app/user_trend/trend_delete", (form, request) -> {
            BackendState state = server.state();
            JSONObject me = state.me(form);
            JSONObject trend = find(state, form);
            if (!trend.getString("uid").equals(me.getJSONObject("basic").getString("uid"))) {
                throw new BackendServer.Failure(-2, "只能删除自己的动态");
            }
            state.trends.remove(trend);
            JSONObject basic = me.getJSONObject("basic");
            basic.put("trend_count", Math.max(0, basic.getIntValue("trend_count") - 1));
            JSONObject items = new JSONObject();
            items.put("trend_id", trend.getIntValue("trend_id"));
            return items;
        });
        server.route("app/user/amount", (form, request) -> {
            JSONObject items = new JSONObject();
            items.put("user", balance(server.state(), server.state().me(form)));
            return items;
        });
    }

    /**
     * The balance as UserMoneyInfo.parseJson reads it: "money" is the coins shown and checked (basic.money),
     * "amount" the coins received in tips on the user's trends (as user/member_service gives them).
     */
    private static JSONObject balance(BackendState state, JSONObject user) {
        String uid = user.getJSONObject("basic").getString("uid");
        int received = 0;
        for (JSONObject trend : state.trends) {
            if (uid.equals(trend.getString("uid"))) {
                received += trend.getIntValue("amount");
            }
        }
        JSONObject money = new JSONObject();
        money.put("money", user.getJSONObject("basic").getIntValue("money"));
        money.put("amount", received);
        return money;
    }

    /** The trend named by the form's trend_id, or failure -501000 when it is gone. */
    private static JSONObject find(BackendState state, Map<String, String> form) {
        String id = form.get("trend_id");
        for (JSONObject trend : state.trends) {
            if (trend.getString("trend_id").equals(id)) {
                return trend;
            }
        }
        throw new BackendServer.Failure(ERR_TREND_GONE, "该动态已被删除");
    }

    /** A trend as CommentInfo.parseJson reads it. */
    private static JSONObject trendJson(JSONObject trend) {
        JSONObject json = new JSONObject(true);
        for (String key : new String[]{"trend_id", "content", "create_time", "amount", "location", "image"}) {
            json.put(key, trend.get(key));
        }
        return json;
    }

    /**
     * One page of the list (newest first) as rows {user..., trend}: a trend row for a list of trends, a
     * tip row ({create_time, amount} of the tip, the tipper as the user) for a list of tips.
     */
    private static JSONObject page(BackendState state, Map<String, String> form, List<JSONObject> list, String viewer, boolean tips) {
        long maxTime = 0;
        String max = form.get("max_time");
        if (max != null && !max.isEmpty()) {
            maxTime = Long.parseLong(max);
        } else {
            for (JSONObject item : list) {
                maxTime = Math.max(maxTime, item.getLongValue("time"));
            }
        }
        List<JSONObject> shown = new ArrayList<>();
        for (JSONObject item : list) {
            if (item.getLongValue("time") <= maxTime) {
                shown.add(item);
            }
        }
        JSONArray rows = new JSONArray();
        for (JSONObject item : BackendServer.slice(form, shown)) {
            JSONObject trend = tips ? new JSONObject(true) : trendJson(item);
            if (tips) {
                trend.put("create_time", item.getString("create_time"));
                trend.put("amount", item.getIntValue("amount"));
            }
            rows.add(row(state, state.users.get(item.getString("uid")), viewer, trend));
        }
        JSONObject items = new JSONObject();
        items.put("max_time", String.valueOf(maxTime));
        items.put("user", rows);
        return items;
    }

    /** The user as the viewer sees them, with the trend under "trend". */
    private static JSONObject row(BackendState state, JSONObject user, String viewer, JSONObject trend) {
        JSONObject row = HomeApi.userFor(state, user, viewer);
        row.put("trend", trend);
        return row;
    }
}
