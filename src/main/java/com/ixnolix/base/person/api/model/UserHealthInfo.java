/*
 * Reads a user's health-check record from JSON: review status, time and description come from a
 * nested "health_auth" object, the report image URL from "health", and a separate picture string
 * from "global_pic". Each field changes only when its key is present, so earlier values survive a
 * partial object.
 */
package com.ixnolix.base.person.api.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnolix.base.app.common.api.result.IBaseJson;

/**
 * 身体健康检查信息
 */
public class UserHealthInfo implements IBaseJson {
    //身体健康被审核状态
    private int auth_status = 0;
    //健康审核时间
    private String auth_time = null;
    //健康审核描述
    private String auth_desc = null;
    //身体健康报告地址
    private String url_img = null;
    private String url_global = null;


    public int getAuth_status() {
        return auth_status;
    }

    public void setAuth_status(int auth_status) {
        this.auth_status = auth_status;
    }

    public String getAuth_time() {
        return auth_time;
    }

    public String getAuth_desc() {
        return auth_desc;
    }

    public String getUrl_img() {
        return url_img;
    }

    public void setUrl_img(String url_img) {
        this.url_img = url_img;
    }

    public String getUrl_global() {
        return url_global;
    }

    @Override
    public void parseJson(JSONObject json) {
        // Keys missing inside health_auth leave those fields as they were, so status, time and
        // description can come from different parses.
        if (json.containsKey("health_auth")) {
            JSONObject healthAuthData = json.getJSONObject("health_auth");
            if (healthAuthData.containsKey("auth_status"))
                auth_status = healthAuthData.getIntValue("auth_status");
            if (healthAuthData.containsKey("auth_time"))
                auth_time = healthAuthData.getString("auth_time");
            if (healthAuthData.containsKey("auth_desc"))
                auth_desc = healthAuthData.getString("auth_desc");
        }
        if (json.containsKey("health")) {
            // "health" may be one photo object or an array of them; only the first array element
            // is used, and an empty array or any other type leaves url_img unchanged.
            Object photo = json.get("health");
            JSONObject healthPhoto = null;
            if (photo instanceof JSONObject) {
                healthPhoto = (JSONObject) photo;
            } else if (photo instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) photo;
                if (jsonArray.size() > 0) {
                    healthPhoto = jsonArray.getJSONObject(0);
                }
            }
            // The URL sits at img.url within the chosen photo; without both keys url_img keeps its
            // previous value.
            if (healthPhoto != null && healthPhoto.containsKey("img")) {
                JSONObject imgData = healthPhoto.getJSONObject("img");
                if (imgData.containsKey("url"))
                    url_img = imgData.getString("url");
            }
        }
        if (json.containsKey("global_pic")) {
            // global_pic is read as a plain string, unlike the nested photo objects above.
            url_global = json.getString("global_pic");
        }
    }
}
