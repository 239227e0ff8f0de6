/*
 * Reads a user's social status flags from JSON. Each key is read only when present, so a missing
 * key keeps the field's current value, which is false or 0 on a new object.
 */
package com.ixnolix.base.home.api.model;

import com.alibaba.fastjson.JSONObject;
import com.ixnolix.base.app.common.api.result.IBaseJson;

import java.io.Serializable;

/**
 * @ClassName: TaUserStatusInfo
 * @Description: 她的社交状态
 */
public class TaUserStatusInfo implements Serializable, IBaseJson {
    private boolean online;
    private boolean liked_him;
    private boolean liked_me;
    private boolean like_to_like;
    private int member_fees_status;
    private boolean is_money;

    public boolean isOnline() {
        return online;
    }

    public boolean isLiked_him() {
        return liked_him;
    }

    /**
     * The only setter, which lets a caller update liked_him without reparsing.
     */
    public void setLiked_him(boolean liked_him) {
        this.liked_him = liked_him;
    }

    public boolean isLiked_me() {
        return liked_me;
    }

    public boolean isLike_to_like() {
        return like_to_like;
    }

    public int getMember_fees_status() {
        return member_fees_status;
    }

    public boolean is_money() {
        return is_money;
    }

    /**
     * Flags treat an integer 1 as true and any other value as false, and "liked" fills liked_him.
     */
    @Override
    public void parseJson(JSONObject jsonObject) {
        if (jsonObject.containsKey("online")) {
            // For example, online 1 gives true, while online 0 or 2 gives false.
            online = jsonObject.getIntValue("online") == 1 ? true : false;
        }
        if (jsonObject.containsKey("liked")) {
            liked_him = jsonObject.getIntValue("liked") == 1 ? true : false;
        }
        if (jsonObject.containsKey("liked_me")) {
            liked_me = jsonObject.getIntValue("liked_me") == 1 ? true : false;
        }
        if (jsonObject.containsKey("like_to_like")) {
            like_to_like = jsonObject.getIntValue("like_to_like") == 1 ? true : false;
        }
        // member_fees_status keeps the raw integer rather than a flag.
        if (jsonObject.containsKey("member_fees_status")) {
            member_fees_status = jsonObject.getIntValue("member_fees_status");
        }
        if (jsonObject.containsKey("is_money")) {
            is_money = jsonObject.getIntValue("is_money") == 1 ? true : false;
        }
    }
}
