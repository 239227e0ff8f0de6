/*
 * Holds one post read from a fastjson object, including its text, time, tip total, location and
 * pictures. parseJson sets only the fields whose keys are present, so parsing into an existing
 * instance overwrites those fields and keeps the rest. The JSON keys differ from the field names:
 * trend_id fills id, create_time fills created_time and image fills photos. Pictures are rebuilt
 * as a fresh list of ImageItem each time the image key appears.
 */
package com.ixnolix.base.comment.api.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lzy.imagepicker.bean.ImageItem;
import com.ixnolix.base.app.common.api.result.IBaseJson;

import java.util.ArrayList;
import java.util.List;

/**
 * 说说信息
 */

public class CommentInfo implements IBaseJson {

    /**
     * Stays 0 when the response carries no trend_id.
     */
    private int id = 0;

    //说说内容
    private String content;

    //发布时间
    private String created_time;

    //docoin
    private int amount;

    //定位地址
    private String location;

    //图片
    private List<ImageItem> photos;

    @Override
    public void parseJson(JSONObject jo) {
        if (jo.containsKey("trend_id"))
            id = jo.getIntValue("trend_id");
        if (jo.containsKey("content"))
            content = jo.getString("content").trim();
        if (jo.containsKey("create_time"))
            created_time = jo.getString("create_time").trim();
        if (jo.containsKey("amount"))
            amount = jo.getIntValue("amount");
        if (jo.containsKey("location"))
            location = jo.getString("location");
        if (jo.containsKey("image")){
            JSONArray photos = jo.getJSONArray("image");
            pareAlbums(photos);
        }
    }

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getCreated_time() {
        return created_time;
    }

    public int getAmount() {
        return amount;
    }

    /**
     * Adds a delta rather than setting the total: amount 10 followed by addAmount(5) gives 15, and
     * a negative argument lowers it.
     */
    public void addAmount(int amount) {
        this.amount += amount;
    }

    public String getLocation() {
        return location;
    }

    public List<ImageItem> getPhotos() {
        return photos;
    }

    /**
     * Replaces the photo list on every call. An entry without img is still added as an empty
     * ImageItem, so the list length always equals the array length and the indexes line up.
     */
    public void pareAlbums(JSONArray photosArray){
        this.photos = new ArrayList<>();
        for (int a = 0; a < photosArray.size(); a++) {
            ImageItem image = new ImageItem();
            JSONObject photoObject = photosArray.getJSONObject(a);
            if (photoObject.containsKey("img")) {
                JSONObject img = photoObject.getJSONObject("img");
                if (img.containsKey("url"))
                    image.path = img.getString("url");
                if (img.containsKey("param"))
                    image.photoId = img.getIntValue("param");
            }
            photos.add(image);
        }
    }
}
