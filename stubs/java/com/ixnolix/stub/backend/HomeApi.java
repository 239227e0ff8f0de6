package com.ixnolix.stub.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in: endpoints of the home lists, profiles, likes, blocks and the permission gate.
 * Lists answer {max_time, user:[...]}, paged by page/count; max_time (now, in seconds, given back on the
 * first page) keeps users who register later out of the following pages. A list never holds the
 * requesting user nor the users they blocked, and takes the filters of FilterVo (age, high, size, abode,
 * index, feature, is_vip; empty or -1 is no limit). Users are answered as the viewer sees them
 * (userFor). A visit is {uid (the visitor), to_uid, time (milliseconds)}.
 */
class HomeApi {

    /** The token the app sends for a visitor. */
    private static final String VISITOR = "i-am-visitor";

    static void register(BackendServer server) {
        // 透视：游客（或已登录用户）看到的用户，新注册的在前
        server.route("app/home/home", (form, request) -> {
            BackendState state = server.state();
            String viewer = VISITOR.equals(form.get("token")) ? null : uid(state.me(form));
            List<JSONObject> list = candidates(state, form, viewer);
            list.sort(NEWEST);
            return page(state, form, list, viewer);
        });
        // 推荐：新注册的在前
        server.route("app/user/user_list", (form, request) -> {
            BackendState state = server.state();
            String viewer = uid(state.me(form));
            List<JSONObject> list = candidates(state, form, viewer);
            list.sort(NEWEST);
            return page(state, form, list, viewer);
        });
        // 附近：按与请求者保存的坐标的距离由近到远；没有坐标的排在最后
        server.route("app/user/nearby", (form, request) -> {
            BackendState state = server.state();
            JSONObject me = state.me(form);
            String viewer = uid(me);
            List<JSONObject> list = candidates(state, form, viewer);
            list.sort(NEWEST);
            double[] from = coordinates(me);
            if (from != null) {
                list.sort(Comparator.comparingDouble(user -> {
                    double[] to = coordinates(user);
                    return to == null ? Double.MAX_VALUE : distance(from, to);
                }));
            }
            JSONObject items = page(state, form, list, viewer);
            JSONArray users = items.getJSONArray("user");
            for (int i = 0; i < users.size(); i++) {
                JSONObject basic = users.getJSONObject(i).getJSONObject("basic");
                double[] to = coordinates(state.users.get(basic.getString("uid")));
                if (from != null && to != null) {
                    // Rounded up to 0.1 km, so a user close by still shows a distance.
                    basic.put("distance", Math.ceil(distance(from, to) * 10) / 10);
                }
            }
            return items;
        });
        // 排行榜：金币多的在前，没有金币的不上榜
        server.route("app/user/lists", (form, request) -> {
            BackendState state = server.state();
            String viewer = uid(state.me(form));
            List<JSONObject> list = candidates(state, form, viewer);
            list.removeIf(user -> user.getJSONObject("basic").getIntValue("money") <= 0);
            list.sort(Comparator.comparingInt((JSONObject user) -> -user.getJSONObject("basic").getIntValue("money"))
                    .thenComparing(HomeApi::uid));
            return page(state, form, list, viewer);
        });
        // 用户资料：uid 为他人时记一次访问；没有 uid（或是自己的 uid）时答自己的资料
        server.route("app/user/info", (form, request) -> {
            BackendState state = server.state();
            String token = form.get("token");
            String viewer = token == null || token.isEmpty() || VISITOR.equals(token) ? null : uid(state.me(form));
            String uid = form.get("uid");
            if (uid == null || uid.isEmpty()) {
                uid = uid(state.me(form));
            }
            JSONObject user = state.users.get(uid);
            if (user == null) {
                throw new BackendServer.Failure(-2, "用户不存在");
            }
            if (viewer != null && !viewer.equals(uid)) {
                for (Iterator<JSONObject> it = state.visits.iterator(); it.hasNext(); ) {
                    JSONObject visit = it.next();
                    if (viewer.equals(visit.getString("uid")) && uid.equals(visit.getString("to_uid"))) {
                        it.remove();
                    }
                }
                JSONObject visit = new JSONObject(true);
                visit.put("uid", viewer);
                visit.put("to_uid", uid);
                visit.put("time", System.currentTimeMillis());
                state.visits.add(visit);
            }
            return userFor(state, user, viewer);
        });
        server.route("app/user/like", (form, request) -> {
            BackendState state = server.state();
            String me = uid(state.me(form));
            String to = other(state, form, me);
            if (state.blacks.contains(me + ">" + to) || state.blacks.contains(to + ">" + me)) {
                throw new BackendServer.Failure(-3, "你们之间有拉黑关系，无法喜欢");
            }
            state.likes.add(me + ">" + to);
            return userFor(state, state.users.get(to), me).getJSONObject("status");
        });
        server.route("app/user/unlike", (form, request) -> {
            BackendState state = server.state();
            String me = uid(state.me(form));
            String to = other(state, form, me);
            state.likes.remove(me + ">" + to);
            return userFor(state, state.users.get(to), me).getJSONObject("status");
        });
        // 拉黑：同时取消自己对TA的喜欢
        server.route("app/user/join_blacklist", (form, request) -> {
            BackendState state = server.state();
            String me = uid(state.me(form));
            String to = other(state, form, me);
            state.blacks.add(me + ">" + to);
            state.likes.remove(me + ">" + to);
            JSONObject items = new JSONObject();
            items.put("to_uid", to);
            return new BackendServer.Done("已拉黑", items);
        });
        server.route("app/user/power", (form, request) -> {
            BackendState state = server.state();
            JSONObject me = PayApi.settle(state, state.me(form));
            String type = form.get("power_type");
            String to = form.get("to_uid");
            JSONObject status = me.getJSONObject("status");
            boolean vip = status.getIntValue("member_fees_status") == 1 || status.getIntValue("member_fees_status") == 2;
            if ("search".equals(type)) {
                if (!vip) {
                    throw new BackendServer.Failure(-10005, "开通会员后才能使用筛选");
                }
            } else if ("chat".equals(type)) {
                String uid = uid(me);
                if (!vip && !(state.likes.contains(uid + ">" + to) && state.likes.contains(to + ">" + uid))) {
                    throw new BackendServer.Failure(-10002, "互相喜欢后才能聊天，开通会员可直接和TA聊天");
                }
            } else if ("like".equals(type) || "trend".equals(type)) {
                healthGate(me);
            } else if ("health_status".equals(type)) {
                if (authStatus(me) == 2 && status.getIntValue("is_money") != 1) {
                    throw new BackendServer.Failure(-50000, "健康认证正在审核中");
                }
            } else {
                throw new BackendServer.Failure(-2, "未知的权限类型");
            }
            JSONObject items = new JSONObject();
            items.put("power_type", type);
            return items;
        });
    }

    /**
     * A copy of the user as the viewer (a uid, or null for a visitor) sees them: paid orders applied, the
     * trend count, and the like flags between the two (liked: the viewer likes them, liked_me: they like
     * the viewer); another user's phone is left out, the own user gets liked_count and like_count instead.
     */
    static JSONObject userFor(BackendState state, JSONObject user, String viewerUid) {
        JSONObject copy = JSON.parseObject(PayApi.settle(state, user).toJSONString());
        JSONObject basic = copy.getJSONObject("basic");
        JSONObject status = copy.getJSONObject("status");
        String uid = basic.getString("uid");
        int trends = 0;
        for (JSONObject trend : state.trends) {
            if (uid.equals(trend.getString("uid"))) {
                trends++;
            }
        }
        basic.put("trend_count", trends);
        boolean liked = viewerUid != null && state.likes.contains(viewerUid + ">" + uid);
        boolean likedMe = viewerUid != null && state.likes.contains(uid + ">" + viewerUid);
        status.put("liked", liked ? 1 : 0);
        status.put("liked_me", likedMe ? 1 : 0);
        status.put("like_to_like", liked && likedMe ? 1 : 0);
        if (uid.equals(viewerUid)) {
            int likedCount = 0;
            int likeCount = 0;
            for (String like : state.likes) {
                if (like.endsWith(">" + uid)) {
                    likedCount++;
                }
                if (like.startsWith(uid + ">")) {
                    likeCount++;
                }
            }
            status.put("liked_count", likedCount);
            status.put("like_count", likeCount);
        } else {
            basic.remove("phone");
        }
        return copy;
    }

    private static final Comparator<JSONObject> NEWEST = Comparator
            .comparingLong((JSONObject user) -> -user.getJSONObject("basic").getLongValue("create_time"))
            .thenComparing(HomeApi::uid);

    private static String uid(JSONObject user) {
        return user.getJSONObject("basic").getString("uid");
    }

    /** The to_uid of the request: an existing user other than the requester. */
    private static String other(BackendState state, Map<String, String> form, String me) {
        String to = form.get("to_uid");
        if (to == null || !state.users.containsKey(to)) {
            throw new BackendServer.Failure(-2, "用户不存在");
        }
        if (to.equals(me)) {
            throw new BackendServer.Failure(-3, "不能对自己这样做");
        }
        return to;
    }

    private static int authStatus(JSONObject user) {
        JSONObject info = user.getJSONObject("basic").getJSONObject("health_info");
        return info == null || info.getJSONObject("health_auth") == null ? 0
                : info.getJSONObject("health_auth").getIntValue("auth_status");
    }

    /** Passes a user whose health is certified or who paid the deposit (is_money). */
    private static void healthGate(JSONObject user) {
        if (authStatus(user) == 1 || user.getJSONObject("status").getIntValue("is_money") == 1) {
            return;
        }
        if (authStatus(user) == 2) {
            throw new BackendServer.Failure(-50000, "健康认证正在审核中");
        }
        throw new BackendServer.Failure(-40000, "请先完成健康认证");
    }

    /** All users but the viewer and those the viewer blocked, narrowed by the request's filters. */
    private static List<JSONObject> candidates(BackendState state, Map<String, String> form, String viewer) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject user : state.users.values()) {
            String uid = uid(user);
            if (uid.equals(viewer) || state.blacks.contains(viewer + ">" + uid)) {
                continue;
            }
            PayApi.settle(state, user);
            if (matches(user, form)) {
                list.add(user);
            }
        }
        return list;
    }

    private static boolean matches(JSONObject user, Map<String, String> form) {
        JSONObject basic = user.getJSONObject("basic");
        String age = given(form, "age");
        if (age != null && !inRange(age(basic.getString("birthday")), age)) {
            return false;
        }
        String high = given(form, "high");
        if (high != null && !inRange(basic.getIntValue("high"), high)) {
            return false;
        }
        String size = given(form, "size");
        if (size != null && !size.equals(basic.getString("size"))) {
            return false;
        }
        String abode = given(form, "abode");
        String userAbode = basic.getString("abode") == null ? "" : basic.getString("abode");
        // "广东" (a province alone) takes every city in it; "广东-深圳" the city only.
        if (abode != null && !userAbode.equals(abode) && !userAbode.startsWith(abode + "-")) {
            return false;
        }
        String role = given(form, "index");
        if (role != null && !role.equals(basic.getString("index"))) {
            return false;
        }
        String feature = given(form, "feature");
        String features = basic.getString("feature") == null ? "" : basic.getString("feature");
        if (feature != null && !Arrays.asList(features.split(",")).contains(feature)) {
            return false;
        }
        int vip = user.getJSONObject("status").getIntValue("member_fees_status");
        return !"1".equals(given(form, "is_vip")) || vip == 1 || vip == 2;
    }

    /** A filter's value, or null when it is absent, empty or -1 (no limit). */
    private static String given(Map<String, String> form, String key) {
        String value = form.get(key);
        return value == null || value.trim().isEmpty() || "-1".equals(value.trim()) ? null : value.trim();
    }

    /** Whether the value is within "a-b" (either order) or equals "a". */
    private static boolean inRange(int value, String range) {
        String[] parts = range.split("-");
        int a = Integer.parseInt(parts[0].trim());
        int b = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : a;
        return value >= Math.min(a, b) && value <= Math.max(a, b);
    }

    /** Age in whole years from a "yyyy-M-d" birthday; -1 when there is none. */
    private static int age(String birthday) {
        if (birthday == null || birthday.isEmpty()) {
            return -1;
        }
        LocalDate birth = LocalDate.parse(birthday, DateTimeFormatter.ofPattern("y-M-d"));
        return Period.between(birth, LocalDate.now()).getYears();
    }

    /** {latitude, longitude} of the user, or null when not saved. */
    private static double[] coordinates(JSONObject user) {
        JSONObject basic = user.getJSONObject("basic");
        String lat = basic.getString("latitude");
        String lng = basic.getString("longitude");
        if (lat == null || lng == null || lat.trim().isEmpty() || lng.trim().isEmpty()) {
            return null;
        }
        return new double[]{Double.parseDouble(lat.trim()), Double.parseDouble(lng.trim())};
    }

    /** Great-circle distance in km. */
    private static double distance(double[] from, double[] to) {
        double dLat = Math.toRadians(to[0] - from[0]);
        double dLng = Math.toRadians(to[1] - from[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(from[0])) * Math.cos(Math.toRadians(to[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(h));
    }

    /** One page of the list as the viewer sees it, with the max_time of the first page. */
    private static JSONObject page(BackendState state, Map<String, String> form, List<JSONObject> list, String viewer) {
        String max = form.get("max_time");
        long maxTime = max == null || max.isEmpty() ? System.currentTimeMillis() / 1000 : Long.parseLong(max);
        List<JSONObject> shown = new ArrayList<>();
        for (JSONObject user : list) {
            if (user.getJSONObject("basic").getLongValue("create_time") <= maxTime) {
                shown.add(user);
            }
        }
        JSONArray rows = new JSONArray();
        for (JSONObject user : BackendServer.slice(form, shown)) {
            rows.add(userFor(state, user, viewer));
        }
        JSONObject items = new JSONObject(true);
        items.put("max_time", String.valueOf(maxTime));
        items.put("user", rows);
        return items;
    }
}
