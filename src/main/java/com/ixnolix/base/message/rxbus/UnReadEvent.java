/*
 * Holds two unread counts, visitors and likes, both set by the constructor.
 */
package com.ixnolix.base.message.rxbus;

public class UnReadEvent {
    public int visitors = 0;
    public int likes = 0;

    public UnReadEvent(int visitors, int likes) {
        this.visitors = visitors;
        this.likes = likes;
    }
}
