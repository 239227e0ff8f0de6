/*
 * Holds account status flags for a user, parsed from a JSON object whose fields are mostly
 * integers. Counts, the avatar review status and the member fee status stay integers, while the
 * other flags become booleans; each field changes only when its key is present, so earlier values
 * survive a partial object.
 */
package com.ixnolix.base.person.api.model;

import com.alibaba.fastjson.JSONObject;
import com.ixnolix.base.app.common.api.result.IBaseJson;

/**
 * 用户账号状态信息
 */
public class UserStatusInfo implements IBaseJson {
    //被多少个人喜欢
    private int liked_count = 0;
    //喜欢多少个人
    private int like_count = 0;
    //照片审核状态
    private int avatar_verify_status = 0;
    //是否关闭账号 服务端值为 -1 时为 true
    private boolean if_close = false;
    //交友认证状态
    private boolean auth_fees_status = false;
    //金币区
    private boolean is_money = false;
    //魅力曝光状态 1表示开启
    private boolean charm_status = false;
    //身体健康状态
    private boolean health_status = false;
    //信息完整度
    private boolean info_status = false;
    //会员费用状态
    private int member_fees_status = 0;
    //会员费用描述 文案
    private String member_fees_desc = null;
    //是否老会员
    private boolean old_member = false;
    //是否展示在线信息 1展示
    private boolean view_online_status = false;

    public int getLiked_count() {
        return liked_count;
    }

    public int getLike_count() {
        return like_count;
    }

    public int getAvatar_verify_status() {
        return avatar_verify_status;
    }

    public boolean isIf_close() {
        return if_close;
    }

    public boolean isAuth_fees_status() {
        return auth_fees_status;
    }

    /**
     * Setters let local code change flags after parsing; a later parseJson overwrites them only
     * for keys it contains.
     */
    public void setAuth_fees_status(boolean auth_fees_status) {
        this.auth_fees_status = auth_fees_status;
    }

    public boolean isCharm_status() {
        return charm_status;
    }

    public boolean isInfo_status() {
        return info_status;
    }

    public void setInfo_status(boolean info_status) {
        this.info_status = info_status;
    }

    public int getMember_fees_status() {
        return member_fees_status;
    }

    public void setMember_fees_status(int member_fees_status) {
        this.member_fees_status = member_fees_status;
    }

    public String getMember_fees_desc() {
        return member_fees_desc;
    }

    public void setMember_fees_desc(String member_fees_desc) {
        this.member_fees_desc = member_fees_desc;
    }

    public boolean isOld_member() {
        return old_member;
    }

    public boolean isView_online_status() {
        return view_online_status;
    }

    public boolean isHealth_status() {
        return health_status;
    }

    public void setHealth_status(boolean health_status) {
        this.health_status = health_status;
    }

    public boolean is_money() {
        return is_money;
    }

    @Override
    public void parseJson(JSONObject json) {
        // Counts are copied as given with no clamping, so a negative server value stays negative;
        // a null value becomes 0.
        if (json.containsKey("liked_count"))
            liked_count = json.getIntValue("liked_count");
        if (json.containsKey("like_count"))
            like_count = json.getIntValue("like_count");
        // Kept as the raw review status code with no mapping.
        if (json.containsKey("avatar_verify_status"))
            avatar_verify_status = json.getIntValue("avatar_verify_status");
        // Only -1 counts as closed; 0, 1 or any other number gives false, so a value of 1 here
        // does not mean closed.
        if (json.containsKey("if_close"))
            if_close = json.getIntValue("if_close") == -1 ? true : false;
        // Like the flags below, only an exact 1 gives true; 0, 2 and -1 all give false.
        if (json.containsKey("auth_fees_status"))
            auth_fees_status = json.getIntValue("auth_fees_status") == 1 ? true : false;
        if (json.containsKey("is_money"))
            is_money = json.getIntValue("is_money") == 1 ? true : false;
        if (json.containsKey("charm_status"))
            charm_status = json.getIntValue("charm_status") == 1 ? true : false;
        if (json.containsKey("info_status"))
            info_status = json.getIntValue("info_status") == 1 ? true : false;
        // Kept as the raw integer without any mapping, unlike the yes/no flags around it.
        if (json.containsKey("member_fees_status"))
            member_fees_status = json.getIntValue("member_fees_status");
        // The description text is stored as sent, including null when the key is present with a
        // null value.
        if (json.containsKey("member_fees_desc"))
            member_fees_desc = json.getString("member_fees_desc");
        if (json.containsKey("old_member"))
            old_member = json.getIntValue("old_member") == 1 ? true : false;
        if (json.containsKey("view_online_status"))
            view_online_status = json.getIntValue("view_online_status") == 1 ? true : false;
        // Follows the same exact-1 rule; each check touches a separate field, so the order of
        // these checks does not change the result.
        if (json.containsKey("health_status"))
            health_status = json.getIntValue("health_status") == 1 ? true : false;
    }
}
