/*
 * Gathers what is known about the logged-in user from one server response: parseJson keeps the
 * token, hands the nested "basic" object to UserBaseInfo, its "health_info" to UserHealthInfo and
 * its "photos" array to pareAlbums, then passes "status" to UserStatusInfo. Each call replaces
 * every sub-object with a new one, so nothing from an earlier parse survives except the token when
 * the new JSON lacks one.
 */
package com.ixnolix.base.person.api.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lzy.imagepicker.bean.ImageItem;
import com.ixnolix.base.app.common.api.result.IBaseJson;

import java.util.ArrayList;

/**
 * 个人用户数据
 */

public class UserInfo implements IBaseJson {
    //登陆令牌
    private String token = null;
    //基本信息
    private UserBaseInfo baseInfo = null;
    //状态信息
    private UserStatusInfo statusInfo = null;
    //身体健康信息
    private UserHealthInfo healthInfo = null;
    //金额数目信息
    private UserMoneyInfo moneyInfo = null;
    //相册
    private ArrayList<ImageItem> albums = null;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public UserBaseInfo getBaseInfo() {
        return baseInfo;
    }

    public UserStatusInfo getStatusInfo() {
        return statusInfo;
    }

    public UserHealthInfo getHealthInfo() {
        return healthInfo;
    }

    public ArrayList<ImageItem> getAlbums() {
        return albums;
    }

    public void setAlbums(ArrayList<ImageItem> albums) {
        this.albums = albums;
    }

    public UserMoneyInfo getMoneyInfo() {
        return moneyInfo;
    }

    @Override
    public void parseJson(JSONObject json) {
        if (json.containsKey("token"))
            token = json.getString("token");

        // Created before checking for "basic", so getBaseInfo, getHealthInfo and getAlbums return
        // empty objects rather than null once parseJson has run.
        baseInfo = new UserBaseInfo();
        healthInfo = new UserHealthInfo();
        albums = new ArrayList<>();
        if (json.containsKey("basic")) {
            JSONObject basicData = json.getJSONObject("basic");
            baseInfo.parseJson(basicData);
            if (basicData.containsKey("health_info")) {
                JSONObject healthData = basicData.getJSONObject("health_info");
                healthInfo.parseJson(healthData);
            }
            if (basicData.containsKey("photos")) {
                JSONArray photos = basicData.getJSONArray("photos");
                pareAlbums(photos, false);
            }
        }
        // Also created whether or not "status" is present, so getStatusInfo is non-null after
        // parsing.
        statusInfo = new UserStatusInfo();
        if (json.containsKey("status")) {
            statusInfo.parseJson(json.getJSONObject("status"));
        }
        // Built with its zero defaults only; no part of this JSON feeds it here.
        moneyInfo = new UserMoneyInfo();
    }

    /**
     * 解析相册信息，isAdd 为 false 时先清空已有相册
     */
    public void pareAlbums(JSONArray photos, boolean isAdd) {
        // With isAdd false existing photos are dropped first; with true the new ones are appended
        // after them. A null list is created in either case.
        if (albums != null) {
            if (!isAdd)
                albums.clear();
        } else {
            albums = new ArrayList<>();
        }
        for (int i = 0; i < photos.size(); i++) {
            // Every array entry yields an item, even one without "img", so the album grows by
            // exactly the array size; items missing keys leave those fields unset.
            ImageItem item = new ImageItem();
            JSONObject photo = photos.getJSONObject(i);
            if (photo.containsKey("img")) {
                JSONObject imgData = photo.getJSONObject("img");
                if (imgData.containsKey("url"))
                    item.path = imgData.getString("url");
                if (imgData.containsKey("param")) {
                    // "param" holds the photo's numeric id; getIntValue gives 0 when the value is
                    // null.
                    item.photoId = imgData.getIntValue("param");
                }
            }
            if (photo.containsKey("text")) {
                item.content = photo.getString("text");
            }
            albums.add(item);
        }
    }
}
