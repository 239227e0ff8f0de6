// Stand-in for the EaseMob IM SDK (com.hyphenate.chat): the offline-push settings of the current user,
// kept by EMClient on this machine.
package com.hyphenate.chat;

import android.content.SharedPreferences;

public class EMPushManager {
    private final SharedPreferences store;

    EMPushManager(SharedPreferences store) {
        this.store = store;
    }

    public void updatePushNickname(String nickname) {
        store.edit().putString("push_nick/" + EMClient.getInstance().getCurrentUser(), nickname).commit();
    }

    public void enableOfflinePush() {
        store.edit().putBoolean("push_disabled/" + EMClient.getInstance().getCurrentUser(), false).commit();
    }

    public void disableOfflinePush() {
        store.edit().putBoolean("push_disabled/" + EMClient.getInstance().getCurrentUser(), true).commit();
    }

    /** The nickname shown in pushes (read by tests). */
    public String getPushNickname() {
        return store.getString("push_nick/" + EMClient.getInstance().getCurrentUser(), null);
    }

    /** Whether offline push is off (read by tests). */
    public boolean isOfflinePushDisabled() {
        return store.getBoolean("push_disabled/" + EMClient.getInstance().getCurrentUser(), false);
    }
}
