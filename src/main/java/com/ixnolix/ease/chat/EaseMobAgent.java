package com.ixnolix.ease.chat;

import android.content.Context;

import com.hyphenate.chat.EMClient;
import com.ixnolix.ease.chat.domain.ChatUser;
import com.ixnolix.ease.chat.domain.RobotUser;

import io.reactivex.schedulers.Schedulers;

/**
 * 环信助手。init must run first (in the Application): the model and the IM client need its context.
 * The chat account follows the app's: its user name is the user's uid_md5.
 */
public class EaseMobAgent {
    private ChatModel model = null;

    private EaseMobAgent() {
        //no instance
    }

    public static EaseMobAgent getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void init(Context ctx) {
        Context appContext = ctx.getApplicationContext();
        model = new ChatModel(appContext);
        EMClient.getInstance().init(appContext);
    }

    public void login(String uid_md5) {
        EMClient.getInstance().login(uid_md5);
    }

    public void logout() {
        EMClient.getInstance().logout();
    }

    /**
     * 保存聊天中显示的昵称和头像
     */
    public void saveEaseUser(String emId, String uid, String avatarUrl, String name) {
        ChatUser user = new ChatUser(emId);
        user.setUid(uid);
        user.setAvatar(avatarUrl);
        user.setNickname(name);
        model.saveUser(user);
    }

    public void saveRobot(RobotUser robotUser) {
        model.saveUser(robotUser);
    }

    /**
     * 更新推送昵称。The IM service's update is a network call, so it runs off the main thread.
     */
    public void updatePushNick(final String nick) {
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                EMClient.getInstance().pushManager().updatePushNickname(nick);
            }
        });
    }

    public ChatModel getModel() {
        return model;
    }

    /**
     * 消息推送开关：keeps the setting and turns the IM service's offline push on or off (off the main
     * thread, as updatePushNick).
     */
    public void setPush(final boolean push) {
        model.setSettingMsgNotification(push);
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                if (push) {
                    EMClient.getInstance().pushManager().enableOfflinePush();
                } else {
                    EMClient.getInstance().pushManager().disableOfflinePush();
                }
            }
        });
    }

    private static class SingletonHolder {
        static EaseMobAgent INSTANCE = new EaseMobAgent();
    }
}
