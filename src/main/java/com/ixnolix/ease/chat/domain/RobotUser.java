/*
 * A ChatUser subtype that adds no state and passes the username up.
 */
package com.ixnolix.ease.chat.domain;

/**
 * 客服账号。
 */
public class RobotUser extends ChatUser {

    public RobotUser(String username) {
        super(username);
    }
}
