/*
 * Parses a user-profile JSON response into base info, health info, album photos, social status and
 * a trend comment. parseJson builds fresh child objects on every call and fills each one from its
 * key when present. After parsing, none of the getters except getToken return null; before parsing
 * all of them do. pareAlbums turns the photo array into image items and is called from parseJson.
 */
package com.ixnolix.base.home.api.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lzy.imagepicker.bean.ImageItem;
import com.ixnolix.base.app.common.api.result.IBaseJson;
import com.ixnolix.base.comment.api.model.CommentInfo;
import com.ixnolix.base.person.api.model.UserBaseInfo;
import com.ixnolix.base.person.api.model.UserHealthInfo;

import java.util.ArrayList;

/**
 * @ClassName: TaUserInfo
 * @Description: 她的信息
 */
public class TaUserInfo implements IBaseJson {

    private String token = null;
    private UserBaseInfo baseInfo = null;
    private TaUserStatusInfo statusInfo = null;
    private UserHealthInfo healthInfo = null;
    private ArrayList<ImageItem> albums = null;
    private CommentInfo commentInfo = null;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public UserBaseInfo getBaseInfo() {
        return baseInfo;
    }

    public TaUserStatusInfo getStatusInfo() {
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

    public CommentInfo getCommentInfo() {
        return commentInfo;
    }

    @Override
    public void parseJson(JSONObject jsonObject) {
        // The token is overwritten only when present, so an earlier token survives a response
        // without one.
        if (jsonObject.containsKey("token")) {
            token = jsonObject.getString("token");
        }
        // These are replaced with new objects even when "basic" is absent, which drops data from
        // any earlier parse.
        baseInfo = new UserBaseInfo();
        healthInfo = new UserHealthInfo();
        albums = new ArrayList<>();
        if (jsonObject.containsKey("basic")) {

            // Health info and photos sit inside the "basic" object, not at the top level.
            JSONObject profileObject = jsonObject.getJSONObject("basic");
            baseInfo.parseJson(profileObject);
            if (profileObject.containsKey("health_info")) {
                healthInfo.parseJson(profileObject.getJSONObject("health_info"));
            }

            if (profileObject.containsKey("photos")) {
                JSONArray photosArray = profileObject.getJSONArray("photos");
                pareAlbums(photosArray);
            }
        }
        statusInfo = new TaUserStatusInfo();
        if (jsonObject.containsKey("status")) {
            statusInfo.parseJson(jsonObject.getJSONObject("status"));
        }

        commentInfo = new CommentInfo();
        if (jsonObject.containsKey("trend")) {
            commentInfo.parseJson(jsonObject.getJSONObject("trend"));
        }
    }

    /**
     * Reuses the current list by clearing it, or creates one when it is null, so the result holds
     * only this array's photos.
     */
    public void pareAlbums(JSONArray photosArray) {
        if (albums != null) {
            albums.clear();
        }else{
            albums = new ArrayList<>();
        }
        // Each entry yields one item even when "img" or "text" is missing, and those fields then
        // keep ImageItem's defaults.
        for (int i = 0; i < photosArray.size(); i++) {
            ImageItem imageItem = new ImageItem();
            JSONObject object = photosArray.getJSONObject(i);

            if (object.containsKey("img")) {
                JSONObject albumImgObj = object.getJSONObject("img");

                if (albumImgObj.containsKey("url")) {
                    imageItem.path = albumImgObj.getString("url");
                }
                if (albumImgObj.containsKey("param")) {
                    // The "param" value is stored as the photo id.
                    imageItem.photoId = albumImgObj.getIntValue("param");
                }

            }
            if (object.containsKey("text")) {
                imageItem.content = object.getString("text");
            }
            albums.add(imageItem);
        }
    }
}
