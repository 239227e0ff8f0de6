/*
 * Bus event naming a user by uid and a change type, either blocked or liked changed; for the
 * latter, liked_him carries the new value.
 */
package com.ixnolix.base.comment.helper;

public class TaInfoChangedEvent {

    //默认拉黑了ta
    public static final int TYPE_CHANGED_BLACKED = 0x0001;

    //收藏|取消收藏了
    public static final int TYPE_CHANGED_LIKE = 0x0002;

    public int type;
    public String to_uid;
    public boolean liked_him = false;

    public TaInfoChangedEvent(int type, String touid) {
        this.type = type;
        this.to_uid = touid;
    }
}
