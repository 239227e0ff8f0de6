/*
 * Holds one chat user's display data: the user name is fixed when the object is made, while uid,
 * nickname and avatar start null and are set afterwards.
 */
package com.ixnolix.ease.chat.domain;

/**
 * 聊天中显示的用户：环信id（uid_md5）、uid、昵称和头像。
 * 头像是网址，或写成数字的图片资源id。
 */
public class ChatUser {
    /**
     * Final because ChatModel stores the user under a key built from this name.
     */
    private final String username;
    private String uid;
    private String nickname;
    private String avatar;

    public ChatUser(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
