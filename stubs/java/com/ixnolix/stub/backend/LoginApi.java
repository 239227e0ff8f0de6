package com.ixnolix.stub.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

/**
 * Backend stand-in: endpoints of login, SMS codes, sign-out and the unread counts.
 * A login answers the UserInfo shape {token, basic:{...}, status:{info_status, health_status,
 * auth_fees_status, ...}}. A new user (new phone or new WeChat union id) starts with the three
 * status flags at 0. user/likeme_count answers {visitors, likes}: the visits to me and the likes of
 * me that were not there when the same user last asked (kept in the user's "unread_seen").
 */
class LoginApi {

    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(BackendServer server) {
        server.route("app/sms/register", (form, request) -> {
            BackendState state = server.state();
            String phone = form.get("phone");
            if (phone == null || !phone.matches("1[3-9]\\d{9}")) {
                throw new BackendServer.Failure(-1, "手机号格式不正确");
            }
            checkSign(state, form);
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            state.smsCodes.put(phone, code);
            // The stand-in's SMS gateway: the code goes to this process's output.
            System.out.println("[SMS] " + phone + " code " + code);
            JSONObject items = new JSONObject();
            items.put("phone", phone);
            return items;
        });
        server.route("app/public/login_code", (form, request) -> {
            BackendState state = server.state();
            String phone = form.get("phone");
            String code = form.get("code");
            if (phone == null || phone.isEmpty()) {
                throw new BackendServer.Failure(-1, "请输入手机号");
            }
            if (code == null || !code.equals(state.smsCodes.get(phone))) {
                throw new BackendServer.Failure(-2, "验证码错误");
            }
            state.smsCodes.remove(phone);
            JSONObject user = find(state, "phone", phone);
            if (user == null) {
                user = newUser(state);
                user.getJSONObject("basic").put("phone", phone);
            }
            return login(state, user, form);
        });
        server.route("app/public/login_weixin", (form, request) -> {
            BackendState state = server.state();
            String unionId = form.get("union_id");
            if (unionId == null || unionId.isEmpty()) {
                throw new BackendServer.Failure(-1, "微信授权信息不完整");
            }
            JSONObject user = null;
            for (JSONObject one : state.users.values()) {
                if (unionId.equals(one.getString("union_id"))) {
                    user = one;
                }
            }
            if (user == null) {
                user = newUser(state);
                user.put("union_id", unionId);
                String content = form.get("wx_content");
                JSONObject wx = content == null || content.isEmpty() ? new JSONObject() : JSON.parseObject(content);
                if (wx.getString("name") != null) {
                    user.getJSONObject("basic").put("name", wx.getString("name"));
                }
            }
            return login(state, user, form);
        });
        server.route("app/public/token_login", (form, request) -> {
            BackendState state = server.state();
            String token = form.get("token");
            String uid = token == null ? null : state.tokens.get(token);
            if (uid == null || state.users.get(uid) == null) {
                throw new BackendServer.Failure(-1, "登录已失效，请重新登录");
            }
            loggedIn(state.users.get(uid), form);
            return userInfo(state, state.users.get(uid), token);
        });
        server.route("app/user/logout", (form, request) -> {
            server.state().me(form);
            server.state().tokens.remove(form.get("token"));
            JSONObject items = new JSONObject();
            items.put("logout", 1);
            return items;
        });
        server.route("app/user/likeme_count", (form, request) -> {
            BackendState state = server.state();
            JSONObject me = state.me(form);
            String uid = me.getJSONObject("basic").getString("uid");
            JSONArray visits = new JSONArray();
            for (JSONObject visit : state.visits) {
                if (uid.equals(visit.getString("to_uid"))) {
                    visits.add(visit.getString("uid") + "@" + visit.getString("time"));
                }
            }
            JSONArray likers = new JSONArray();
            for (String like : state.likes) {
                if (like.endsWith(">" + uid)) {
                    likers.add(like.substring(0, like.indexOf('>')));
                }
            }
            JSONObject seen = me.getJSONObject("unread_seen");
            JSONObject items = new JSONObject(true);
            items.put("visitors", countNew(visits, seen == null ? null : seen.getJSONArray("visits")));
            items.put("likes", countNew(likers, seen == null ? null : seen.getJSONArray("likes")));
            seen = new JSONObject();
            seen.put("visits", visits);
            seen.put("likes", likers);
            me.put("unread_seen", seen);
            return items;
        });
    }

    /**
     * Reverses SmsUtils.smsEncryption: Base64, XOR with encrypt_key, then the text must be
     * "sign_key=..&country_code=..&phone=..&conv_time=..&ifa=..&sign=<md5 of the part before>"
     * with this server's sign_key and the request's own fields.
     */
    private static void checkSign(BackendState state, Map<String, String> form) {
        String sign = form.get("sign");
        byte[] data;
        try {
            data = Base64.getDecoder().decode(sign == null ? "" : sign);
        } catch (IllegalArgumentException e) {
            throw new BackendServer.Failure(-3, "签名错误");
        }
        byte[] key = state.config.getString("encrypt_key").getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < data.length; i++) {
            data[i] ^= key[i % key.length];
        }
        String text = new String(data, StandardCharsets.UTF_8);
        String fields = "sign_key=" + state.config.getString("sign_key") + "&country_code=" + form.get("country_code")
                + "&phone=" + form.get("phone") + "&conv_time=" + form.get("conv_time") + "&ifa=" + form.get("ifa");
        if (!text.equals(fields + "&sign=" + md5(fields))) {
            throw new BackendServer.Failure(-3, "签名错误");
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int countNew(JSONArray now, JSONArray before) {
        int count = 0;
        for (Object one : now) {
            if (before == null || !before.contains(one)) {
                count++;
            }
        }
        return count;
    }

    private static JSONObject find(BackendState state, String key, String value) {
        for (JSONObject user : state.users.values()) {
            if (value.equals(user.getJSONObject("basic").getString(key))) {
                return user;
            }
        }
        return null;
    }

    /** A new user with the next free uid, nothing filled in, certified or paid yet. */
    private static JSONObject newUser(BackendState state) {
        long uid = 100000;
        for (String one : state.users.keySet()) {
            uid = Math.max(uid, Long.parseLong(one));
        }
        JSONObject basic = new JSONObject(true);
        basic.put("uid", String.valueOf(uid + 1));
        basic.put("create_time", String.valueOf(System.currentTimeMillis() / 1000));
        basic.put("money", 0);
        JSONObject status = new JSONObject(true);
        status.put("info_status", 0);
        status.put("health_status", 0);
        status.put("auth_fees_status", 0);
        JSONObject user = new JSONObject(true);
        user.put("basic", basic);
        user.put("status", status);
        state.users.put(basic.getString("uid"), user);
        return user;
    }

    /** Issues a new token for the user and answers the user's info. */
    private static JSONObject login(BackendState state, JSONObject user, Map<String, String> form) {
        loggedIn(user, form);
        String token = UUID.randomUUID().toString().replace("-", "");
        state.tokens.put(token, user.getJSONObject("basic").getString("uid"));
        return userInfo(state, user, token);
    }

    /** Keeps the login time and the coordinates a login sends, for the nearby list. */
    private static void loggedIn(JSONObject user, Map<String, String> form) {
        JSONObject basic = user.getJSONObject("basic");
        basic.put("last_login_time", String.valueOf(System.currentTimeMillis() / 1000));
        if (form.get("longitude") != null && form.get("latitude") != null) {
            basic.put("longitude", form.get("longitude"));
            basic.put("latitude", form.get("latitude"));
        }
    }

    private static JSONObject userInfo(BackendState state, JSONObject user, String token) {
        PayApi.settle(state, user);
        JSONObject items = new JSONObject(true);
        items.put("token", token);
        items.put("basic", user.getJSONObject("basic"));
        items.put("status", user.getJSONObject("status"));
        return items;
    }
}
