package com.ixnolix.stub.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Backend stand-in: endpoints of the own profile, album, likes, visitors, blacklist, reports and feedback.
 * A photo is {img:{url, param (its id)}, text} in basic.photos; an avatar is {img:{url}} in basic.avatar (the
 * app sends both as {"pic":url}). The lists answer {user:[...]} paged by page/count, newest first, without the
 * users the requester blocked; the visitor list also gives max_time (milliseconds of its newest visit, given
 * back on the first page) so later pages don't shift when someone visits meanwhile, and each visitor's
 * basic.create_time is the time of the visit. A non-member may open the first FREE_ROWS rows of the liked-me
 * and visitor lists (liked_me_unlock_num / visit_unlock_num); a member's answer has level 100 instead.
 * Reports and feedback are kept in state.reports.
 */
class PersonApi {

    /** Rows of the liked-me and visitor lists a non-member may open. */
    private static final int FREE_ROWS = 3;

    /** The role values the app knows (UserBaseInfo keeps no other). */
    private static final List<String> ROLES = Arrays.asList("0", "1", "0.5", "其他");

    /** Profile fields user/update_user_info takes from user.basic. */
    private static final List<String> EDITABLE = Arrays.asList(
            "name", "birthday", "abode", "index", "size", "high", "weight", "about_me", "feature");

    static void register(BackendServer server) {
        // 首次填写资料：头像、昵称、生日、城市、角色都要有；填完后资料状态为完整
        server.route("app/user/charm", (form, request) -> {
            BackendState state = server.state();
            JSONObject me = state.me(form);
            String avatar = pic(form.get("cover_pic"));
            if (avatar == null || empty(form.get("name")) || empty(form.get("birthday"))
                    || empty(form.get("abode")) || empty(form.get("index"))) {
                throw new BackendServer.Failure(-2, "请把资料填写完整");
            }
            if (!ROLES.contains(form.get("index"))) {
                throw new BackendServer.Failure(-2, "角色不正确");
            }
            JSONObject basic = me.getJSONObject("basic");
            basic.put("avatar", image(avatar, null));
            basic.put("name", form.get("name"));
            basic.put("birthday", form.get("birthday"));
            basic.put("abode", form.get("abode"));
            basic.put("index", form.get("index"));
            me.getJSONObject("status").put("info_status", 1);
            return new BackendServer.Done("资料已保存", HomeApi.userFor(state, me, uid(me)).getJSONObject("basic"));
        });
        // 修改资料（基本资料、个性签名、特征共用）：只改 user.basic 里给出的字段
        server.route("app/user/update_user_info", (form, request) -> {
            BackendState state = server.state();
            JSONObject me = state.me(form);
            JSONObject user = empty(form.get("user")) ? null : JSON.parseObject(form.get("user"));
            JSONObject given = user == null ? null : user.getJSONObject("basic");
            if (given == null || given.isEmpty()) {
                throw new BackendServer.Failure(-2, "没有要修改的资料");
            }
            if (given.containsKey("index") && !ROLES.contains(given.getString("index"))) {
                throw new BackendServer.Failure(-2, "角色不正确");
            }
            JSONObject basic = me.getJSONObject("basic");
            if (given.containsKey("avatar")) {
                String avatar = pic(given.getString("avatar"));
                if (avatar == null) {
                    throw new BackendServer.Failure(-2, "请上传头像");
                }
                basic.put("avatar", image(avatar, null));
            }
            for (String key : EDITABLE) {
                if (given.containsKey(key)) {
                    basic.put(key, given.get(key));
                }
            }
            JSONObject answer = new JSONObject();
            answer.put("basic", HomeApi.userFor(state, me, uid(me)).getJSONObject("basic"));
            JSONObject items = new JSONObject();
            items.put("user", answer);
            return items;
        });
        // 相册新增：content 为 [{pic, text}]，答新增的照片
        server.route("app/user/photos", (form, request) -> {
            BackendState state = server.state();
            JSONObject me = state.me(form);
            JSONArray given = empty(form.get("content")) ? new JSONArray() : JSON.parseArray(form.get("content"));
            JSONArray added = new JSONArray();
            int id = lastPhotoId(state);
            for (int i = 0; i < given.size(); i++) {
                String url = given.getJSONObject(i).getString("pic");
                if (!empty(url)) {
                    JSONObject photo = image(url, ++id);
                    photo.put("text", given.getJSONObject(i).getString("text") == null ? "" : given.getJSONObject(i).getString("text"));
                    added.add(photo);
                }
            }
            if (added.isEmpty()) {
                throw new BackendServer.Failure(-2, "没有收到照片");
            }
            JSONObject basic = me.getJSONObject("basic");
            if (basic.getJSONArray("photos") == null) {
                basic.put("photos", new JSONArray());
            }
            basic.getJSONArray("photos").addAll(added);
            return added;
        });
        // 相册删除：id 为以","分隔的照片id，答剩下的照片
        server.route("app/user/photo_del", (form, request) -> {
            BackendState state = server.state();
            JSONObject me = state.me(form);
            Set<String> ids = new HashSet<>(Arrays.asList((empty(form.get("id")) ? "" : form.get("id")).split(",")));
            JSONArray photos = me.getJSONObject("basic").getJSONArray("photos");
            int before = photos == null ? 0 : photos.size();
            if (photos != null) {
                photos.removeIf(photo -> ((JSONObject) photo).getJSONObject("img") != null
                        && ids.contains(((JSONObject) photo).getJSONObject("img").getString("param")));
            }
            if (photos == null || photos.size() == before) {
                throw new BackendServer.Failure(-2, "照片不存在");
            }
            return photos;
        });
        // 喜欢我的
        server.route("app/user/liked_me", (form, request) -> {
            BackendState state = server.state();
            JSONObject me = PayApi.settle(state, state.me(form));
            String uid = uid(me);
            List<JSONObject> list = new ArrayList<>();
            for (String like : newestFirst(state.likes)) {
                String from = like.substring(0, like.indexOf('>'));
                if (like.endsWith(">" + uid) && shown(state, uid, from)) {
                    list.add(state.users.get(from));
                }
            }
            JSONObject items = likes(state, form, list, uid);
            free(items, me, "liked_me_unlock_num");
            return items;
        });
        // 我喜欢的
        server.route("app/user/like_list", (form, request) -> {
            BackendState state = server.state();
            String uid = uid(state.me(form));
            List<JSONObject> list = new ArrayList<>();
            for (String like : newestFirst(state.likes)) {
                String to = like.substring(like.indexOf('>') + 1);
                if (like.startsWith(uid + ">") && shown(state, uid, to)) {
                    list.add(state.users.get(to));
                }
            }
            return likes(state, form, list, uid);
        });
        // 访客记录：每个访客一行（最近一次访问），时间为访问时间
        server.route("app/user/visit_me", (form, request) -> {
            BackendState state = server.state();
            JSONObject me = PayApi.settle(state, state.me(form));
            String uid = uid(me);
            List<JSONObject> visits = new ArrayList<>();
            for (int i = state.visits.size() - 1; i >= 0; i--) {
                JSONObject visit = state.visits.get(i);
                if (uid.equals(visit.getString("to_uid")) && shown(state, uid, visit.getString("uid"))) {
                    visits.add(visit);
                }
            }
            String max = form.get("max_time");
            long maxTime = empty(max) ? (visits.isEmpty() ? System.currentTimeMillis() : visits.get(0).getLongValue("time"))
                    : Long.parseLong(max);
            visits.removeIf(visit -> visit.getLongValue("time") > maxTime);
            JSONArray rows = new JSONArray();
            for (JSONObject visit : BackendServer.slice(form, visits)) {
                JSONObject row = HomeApi.userFor(state, state.users.get(visit.getString("uid")), uid);
                row.getJSONObject("basic").put("create_time", visit.getString("time"));
                rows.add(row);
            }
            JSONObject items = new JSONObject(true);
            items.put("max_time", String.valueOf(maxTime));
            items.put("user", rows);
            free(items, me, "visit_unlock_num");
            return items;
        });
        // 黑名单
        server.route("app/user/blacklist", (form, request) -> {
            BackendState state = server.state();
            String uid = uid(state.me(form));
            List<JSONObject> list = new ArrayList<>();
            for (String black : newestFirst(state.blacks)) {
                String to = black.substring(black.indexOf('>') + 1);
                if (black.startsWith(uid + ">") && state.users.containsKey(to)) {
                    list.add(state.users.get(to));
                }
            }
            JSONArray rows = new JSONArray();
            for (JSONObject user : BackendServer.slice(form, list)) {
                rows.add(HomeApi.userFor(state, user, uid));
            }
            JSONObject items = new JSONObject(true);
            items.put("user", rows);
            return items;
        });
        server.route("app/user/undo_blacklist", (form, request) -> {
            BackendState state = server.state();
            String uid = uid(state.me(form));
            String to = form.get("to_uid");
            if (!state.blacks.remove(uid + ">" + to)) {
                throw new BackendServer.Failure(-2, "TA不在你的黑名单里");
            }
            JSONObject items = new JSONObject();
            items.put("to_uid", to);
            return items;
        });
        // 举报用户：要有类型和截图
        server.route("app/user/user_inform", (form, request) -> {
            BackendState state = server.state();
            String uid = uid(state.me(form));
            String to = form.get("to_uid");
            if (to == null || !state.users.containsKey(to) || to.equals(uid)) {
                throw new BackendServer.Failure(-2, "用户不存在");
            }
            if (empty(form.get("inform_type"))) {
                throw new BackendServer.Failure(-2, "请选择举报类型");
            }
            JSONArray pics = pics(form.get("pic"));
            if (pics.isEmpty()) {
                throw new BackendServer.Failure(-2, "请上传截图证据");
            }
            JSONObject report = new JSONObject(true);
            report.put("kind", "inform");
            report.put("uid", uid);
            report.put("to_uid", to);
            report.put("inform_type", form.get("inform_type"));
            report.put("remark", form.get("remark") == null ? "" : form.get("remark"));
            report.put("pic", pics);
            report.put("time", System.currentTimeMillis());
            state.reports.add(report);
            return null;
        });
        // 意见反馈：要有内容
        server.route("app/user/feedback", (form, request) -> {
            BackendState state = server.state();
            String uid = uid(state.me(form));
            if (empty(form.get("content"))) {
                throw new BackendServer.Failure(-2, "请填写反馈内容");
            }
            JSONObject report = new JSONObject(true);
            report.put("kind", "feedback");
            report.put("uid", uid);
            report.put("content", form.get("content"));
            report.put("contact", form.get("contact") == null ? "" : form.get("contact"));
            report.put("pic", pics(form.get("pic")));
            report.put("time", System.currentTimeMillis());
            state.reports.add(report);
            return null;
        });
    }

    private static String uid(JSONObject user) {
        return user.getJSONObject("basic").getString("uid");
    }

    private static boolean empty(String text) {
        return text == null || text.trim().isEmpty();
    }

    /** The url of a {"pic":url} the app sends, or null. */
    private static String pic(String json) {
        if (empty(json)) {
            return null;
        }
        String url = JSON.parseObject(json).getString("pic");
        return empty(url) ? null : url;
    }

    /** The urls of a [{"pic":url}, ...] the app sends. */
    private static JSONArray pics(String json) {
        JSONArray urls = new JSONArray();
        JSONArray given = empty(json) ? new JSONArray() : JSON.parseArray(json);
        for (int i = 0; i < given.size(); i++) {
            String url = given.getJSONObject(i).getString("pic");
            if (!empty(url)) {
                urls.add(url);
            }
        }
        return urls;
    }

    /** {img:{url[, param]}}, the shape of avatars and photos. */
    private static JSONObject image(String url, Integer id) {
        JSONObject img = new JSONObject(true);
        img.put("url", url);
        if (id != null) {
            img.put("param", id);
        }
        JSONObject image = new JSONObject(true);
        image.put("img", img);
        return image;
    }

    /** The highest photo id any user has. */
    private static int lastPhotoId(BackendState state) {
        int last = 0;
        for (JSONObject user : state.users.values()) {
            JSONArray photos = user.getJSONObject("basic").getJSONArray("photos");
            for (int i = 0; photos != null && i < photos.size(); i++) {
                JSONObject img = photos.getJSONObject(i).getJSONObject("img");
                if (img != null) {
                    last = Math.max(last, img.getIntValue("param"));
                }
            }
        }
        return last;
    }

    /** Whether the other user exists and isn't blocked by the requester. */
    private static boolean shown(BackendState state, String uid, String other) {
        return state.users.containsKey(other) && !state.blacks.contains(uid + ">" + other);
    }

    private static List<String> newestFirst(Set<String> pairs) {
        List<String> list = new ArrayList<>(pairs);
        Collections.reverse(list);
        return list;
    }

    /** A page of a like list; the state keeps no time of a like, so the rows carry none. */
    private static JSONObject likes(BackendState state, Map<String, String> form, List<JSONObject> list, String uid) {
        JSONArray rows = new JSONArray();
        for (JSONObject user : BackendServer.slice(form, list)) {
            JSONObject row = HomeApi.userFor(state, user, uid);
            row.getJSONObject("basic").remove("create_time");
            rows.add(row);
        }
        JSONObject items = new JSONObject(true);
        items.put("user", rows);
        return items;
    }

    /** Level 100 for a member, else how many rows a non-member may open. */
    private static void free(JSONObject items, JSONObject me, String key) {
        int vip = me.getJSONObject("status").getIntValue("member_fees_status");
        if (vip == 1 || vip == 2) {
            items.put("level", 100);
        } else {
            items.put(key, FREE_ROWS);
        }
    }
}
