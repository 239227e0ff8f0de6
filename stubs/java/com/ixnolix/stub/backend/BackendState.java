/*
 * Stand-in for the app's backend (not served): everything the stand-in server knows, in memory.
 * Seeded from the class path resource /backend/seed.json (stubs/data/backend/seed.json), where
 * "{base}" stands for the server's own address. Tests call reset() to start again from the seed.
 */
package com.ixnolix.stub.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BackendState {

    private final String baseUrl;

    /** Users by uid, in the TaUserInfo JSON shape ({basic:{uid,...}, status:{...}}). */
    public final Map<String, JSONObject> users = new LinkedHashMap<>();
    /** Signed-in tokens: token to uid. */
    public final Map<String, String> tokens = new HashMap<>();
    /** The last SMS code sent to each phone. */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** Likes as "from>to" uid pairs. */
    public final Set<String> likes = new LinkedHashSet<>();
    /** Blocks as "uid>blocked uid" pairs. */
    public final Set<String> blacks = new LinkedHashSet<>();
    /** Profile visits, newest last: {uid, to_uid, time}. */
    public final List<JSONObject> visits = new ArrayList<>();
    /** Trends, newest last: {trend_id, uid, content, create_time, amount, location, image[]}, and their tips. */
    public final List<JSONObject> trends = new ArrayList<>();
    /** Payment orders by id: {id, uid, kind, target, price, paid}. */
    public final Map<String, JSONObject> orders = new LinkedHashMap<>();
    /** Reports and feedback as received. */
    public final List<JSONObject> reports = new ArrayList<>();
    /** sign_key, encrypt_key, version (the newest app version), logos (channel to file name). */
    public JSONObject config;
    /** H5 page name to its title. */
    public JSONObject pages;

    public BackendState(String baseUrl) {
        this.baseUrl = baseUrl;
        reset();
    }

    public synchronized void reset() {
        String text;
        try (InputStream in = BackendState.class.getResourceAsStream("/backend/seed.json")) {
            text = new String(BackendServer.readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        JSONObject seed = JSON.parseObject(text.replace("{base}", baseUrl));
        users.clear();
        tokens.clear();
        smsCodes.clear();
        likes.clear();
        blacks.clear();
        visits.clear();
        trends.clear();
        orders.clear();
        reports.clear();
        for (int i = 0; i < seed.getJSONArray("users").size(); i++) {
            JSONObject user = seed.getJSONArray("users").getJSONObject(i);
            users.put(user.getJSONObject("basic").getString("uid"), user);
        }
        for (int i = 0; i < seed.getJSONArray("trends").size(); i++) {
            trends.add(seed.getJSONArray("trends").getJSONObject(i));
        }
        config = seed.getJSONObject("config");
        pages = seed.getJSONObject("pages");
    }

    /** The signed-in user of a request, found by its token field. */
    public JSONObject me(Map<String, String> form) {
        String uid = tokens.get(form.get("token"));
        if (uid == null) throw new BackendServer.Failure(-1, "请先登录");
        JSONObject user = users.get(uid);
        PayApi.settle(this, user);
        return user;
    }
}
