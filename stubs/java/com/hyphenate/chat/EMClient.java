// Stand-in for the EaseMob IM SDK (com.hyphenate.chat), the IM service, which cannot run here (the
// served SDK needs native libraries for Android devices). It keeps the signed-in user and the
// conversations on this machine, in SharedPreferences: a message sent is added to its conversation
// and read back from there. deliverMessage plays the service's part for the other side of a chat.
package com.hyphenate.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMClient {
    private static final String KEY_CURRENT_USER = "current_user";
    private static final EMClient instance = new EMClient();

    private SharedPreferences store;
    private EMPushManager pushManager;
    // Conversations already read, by "<current user>/<other user>".
    private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();
    private final List<EMMessageListener> listeners = new ArrayList<EMMessageListener>();

    public static EMClient getInstance() {
        return instance;
    }

    public void init(Context context) {
        store = context.getApplicationContext().getSharedPreferences("hyphenate_chat", Context.MODE_PRIVATE);
        pushManager = new EMPushManager(store);
        conversations.clear();
    }

    /** The signed-in user name, null when signed out. */
    public String getCurrentUser() {
        return store.getString(KEY_CURRENT_USER, null);
    }

    public void login(String userName) {
        store.edit().putString(KEY_CURRENT_USER, userName).commit();
    }

    public void logout() {
        store.edit().remove(KEY_CURRENT_USER).commit();
    }

    public EMPushManager pushManager() {
        return pushManager;
    }

    /** The current user's conversation with {@code username}, empty when none was kept. */
    public synchronized EMConversation getConversation(String username) {
        String key = getCurrentUser() + "/" + username;
        EMConversation conversation = conversations.get(key);
        if (conversation == null) {
            conversation = new EMConversation(username);
            JSONArray saved = JSONArray.parseArray(store.getString("conversation/" + key, "[]"));
            for (int i = 0; i < saved.size(); i++) {
                JSONObject m = saved.getJSONObject(i);
                conversation.messages.add(new EMMessage(m.getString("from"), m.getString("to"),
                        m.getString("text"), m.getLongValue("time")));
            }
            conversations.put(key, conversation);
        }
        return conversation;
    }

    /** Adds the message to its conversation and keeps it. */
    public void sendMessage(EMMessage message) {
        addMessage(message.getTo(), message);
    }

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * The service side: a text message from {@code from} to the current user arrives. It is kept in
     * that conversation, and the listeners are told on the main thread.
     */
    public void deliverMessage(String from, String text) {
        final EMMessage message = new EMMessage(from, getCurrentUser(), text, System.currentTimeMillis());
        addMessage(from, message);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (EMMessageListener listener : new ArrayList<EMMessageListener>(listeners)) {
                    listener.onMessageReceived(message);
                }
            }
        });
    }

    private synchronized void addMessage(String username, EMMessage message) {
        EMConversation conversation = getConversation(username);
        conversation.messages.add(message);

        JSONArray saved = new JSONArray();
        for (EMMessage m : conversation.messages) {
            JSONObject o = new JSONObject();
            o.put("from", m.getFrom());
            o.put("to", m.getTo());
            o.put("text", m.getText());
            o.put("time", m.getMsgTime());
            saved.add(o);
        }
        store.edit().putString("conversation/" + getCurrentUser() + "/" + username, saved.toJSONString()).commit();
    }
}
