/*
 * Keeps the chat settings and the chat users' display data in one private SharedPreferences file,
 * "ease_chat". The push setting sits under a fixed key; each user is a JSON object of uid,
 * nickname and avatar stored under "user/" plus the user name, so saveUser and getUser must build
 * that key the same way.
 */
package com.ixnolix.ease.chat;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONObject;
import com.ixnolix.ease.chat.domain.ChatUser;

/**
 * 聊天设置和聊天用户（昵称、头像），保存在本机。
 */
public class ChatModel {
    private static final String KEY_MSG_NOTIFICATION = "setting_msg_notification";

    private final SharedPreferences preferences;

    ChatModel(Context ctx) {
        preferences = ctx.getSharedPreferences("ease_chat", Context.MODE_PRIVATE);
    }

    /** 消息推送开关，默认开。 */
    public boolean getSettingMsgNotification() {
        return preferences.getBoolean(KEY_MSG_NOTIFICATION, true);
    }

    public void setSettingMsgNotification(boolean notification) {
        preferences.edit().putBoolean(KEY_MSG_NOTIFICATION, notification).apply();
    }

    public void saveUser(ChatUser user) {
        JSONObject json = new JSONObject();
        json.put("uid", user.getUid());
        json.put("nickname", user.getNickname());
        json.put("avatar", user.getAvatar());
        // A later save under the same user name replaces the earlier one.
        preferences.edit().putString("user/" + user.getUsername(), json.toJSONString()).apply();
    }

    /** 保存过的用户，没有时为null。 */
    public ChatUser getUser(String username) {
        String saved = preferences.getString("user/" + username, null);
        if (saved == null) {
            return null;
        }
        JSONObject json = JSONObject.parseObject(saved);
        // The user name is not in the JSON; it comes back from the key the caller looked up.
        ChatUser user = new ChatUser(username);
        user.setUid(json.getString("uid"));
        user.setNickname(json.getString("nickname"));
        user.setAvatar(json.getString("avatar"));
        return user;
    }
}
