/*
 * Holds one user's profile read from a server JSON object through parseJson, which overwrites a
 * field only when its key is present, so calling it again on a partial object keeps earlier
 * values. Some values are reshaped while parsing: role is kept only for four allowed strings, age
 * is worked out from birthday, the avatar URL is dug out of nested photo objects, and create_time
 * is turned from an epoch number into display text. Other values are reshaped on read by the
 * getters, and uid_md5 is computed from uid the first time it is asked for and then cached.
 */
package com.ixnolix.base.person.api.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.easeui.utils.EaseDateUtils;
import com.ixnolix.base.app.common.api.result.IBaseJson;
import com.ixnolix.cnlib.common.utils.format.DateUtil;
import com.ixnolix.cnlib.common.utils.format.StringUtil;
import com.ixnolix.cnlib.common.utils.safe.MD5;

import java.io.Serializable;
import java.util.Date;

/**
 * 用户基本信息
 */
public class UserBaseInfo implements Serializable, IBaseJson {
    private String uid = null;//用户ID
    private String to_uid = null;//对方用户ID
    /**
     * Filled lazily by getUid_md5 and never cleared, so a later setUid leaves the cached hash of
     * the old uid in place.
     */
    private String uid_md5 = null;

    private String phone = null;//手机号
    private String name = null;//姓名
    private String role = null;//角色 只保留 0、1、0.5、其他
    private String birthday = null;//出生日期 格式 yyyy-MM-dd
    /**
     * Derived from birthday inside parseJson and never read from the JSON directly; it is 0 until
     * a birthday is parsed and is set to 0 when the birthday cannot be parsed.
     */
    private int age = 0;

    private int high = 0;//身高
    private String abode = null;//居留地 以"-"分隔
    private int weight = 0;//体重
    private String size = null;//体型
    private String feature = null;//特征
    private String constellation = null;//星座
    private String about_me = null;//关于我
    private String avatar_url = null;//原始头像地址
    private String last_login_time = null;//最后一次登陆时间
    private String create_time = null;//用户注册时间

    private int money = 0;//用户余额
    /**
     * Filled from the server key "trend_count", not "comment_count".
     */
    private int comment_count = 0;//评论数

    private double distance = 0;
    private String longitude = null;
    private String latitude = null;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTo_uid() {
        return to_uid;
    }

    public String getUid_md5() {
        // The hash is taken from whatever uid holds at the first call, so uid has to be set before
        // this is first read.
        if (uid_md5 == null)
            uid_md5 = MD5.getStringMD5(uid);
        return uid_md5;
    }

    public String getPhone() {
        // Strips a leading "86" only from 13-character values, so "86" followed by 11 digits comes
        // back as those 11 digits; other lengths and numbers without the prefix are returned
        // unchanged.
        if (!StringUtil.isEmpty(phone) && phone.startsWith("86") && phone.length() == 13)
            return phone.substring(2);
        else
            return phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRole() {
        return role;
    }

    public int getAge() {
        return age;
    }

    public String getBirthday() {
        return birthday;
    }

    public int getHigh() {
        return high;
    }

    public String getAbode() {
        if (abode == null)
            return null;
        else {
            // Returns the part after the first dash when it is non-blank, otherwise the first
            // part, both trimmed: "A-B" gives "B", "A- " gives "A", "A-B-C" gives "B", and "A"
            // with no dash gives "A".
            String[] res = abode.split("-");
            return res.length > 1 && !StringUtil.isEmpty(res[1].trim()) ? res[1].trim() : res[0].trim();
        }
    }

    /**
     * Returns the raw stored value with every dash-separated part, unlike getAbode.
     */
    public String getAllAbode() {
        return abode;
    }

    public int getWeight() {
        return weight;
    }

    public String getSize() {
        return size;
    }

    public String getFeature() {
        return feature;
    }

    public String getConstellation() {
        return constellation;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getAbout_me() {
        // Replaces null with "" and stores it, so this getter never returns null.
        if (about_me == null)
            about_me = "";
        return about_me;
    }

    public String getLast_login_time() {
        return last_login_time;
    }

    public String getCreate_time() {
        return create_time;
    }

    public int getMoney() {
        return money;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
        // Negative counts are clamped to 0 here; parseJson writes the field directly and skips
        // this clamp.
        if (this.comment_count < 0) {
            this.comment_count = 0;
        }
    }

    public double getDistance() {
        return distance;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    @Override
    public void parseJson(JSONObject json) {
        if (json.containsKey("uid"))
            uid = json.getString("uid");
        if (json.containsKey("to_uid"))
            to_uid = json.getString("to_uid");
        if (json.containsKey("phone"))
            phone = json.getString("phone");
        if (json.containsKey("name"))
            name = json.getString("name");
        // Role is read from the server key "index".
        if (json.containsKey("index"))
            role = json.getString("index");
        // Runs even when "index" is absent, so any role other than the exact strings "0", "1",
        // "0.5" and "其他" becomes null; "1.0" or " 1" are dropped too.
        if (role != null && !"0".equals(role) && !"1".equals(role) && !"0.5".equals(role) && !"其他".equals(role)) {
            role = null;
        }
        if (json.containsKey("birthday")) {
            birthday = json.getString("birthday");
        }
        // Uses the birthday field rather than the JSON, so a birthday from an earlier parse still
        // recomputes age. A parse failure sets age to 0, while an empty birthday leaves the
        // previous age untouched.
        if (!StringUtil.isEmpty(birthday)) {
            try {
                age = DateUtil.getAge("yyyy-MM-dd", birthday);
            } catch (Exception e) {
                age = 0;
            }
        }
        if (json.containsKey("high"))
            high = json.getIntValue("high");
        if (json.containsKey("abode")) {
            abode = json.getString("abode");
        }
        if (json.containsKey("weight")) {
            weight = json.getIntValue("weight");
        }
        if (json.containsKey("size")) {
            size = json.getString("size");
        }
        if (json.containsKey("feature")) {
            feature = json.getString("feature");
        }
        if (json.containsKey("constellation")) {
            constellation = json.getString("constellation");
        }
        if (json.containsKey("about_me")) {
            about_me = json.getString("about_me");
        }
        // "avatar" takes priority over "cover_pic"; cover_pic may be a single object or an array
        // whose first element is used, and any other type or an empty array leaves avatar_url
        // unchanged.
        JSONObject avatarPhoto = null;
        if (json.containsKey("avatar")) {
            avatarPhoto = json.getJSONObject("avatar");
        } else if (json.containsKey("cover_pic")) {
            Object photoObject = json.get("cover_pic");
            if (photoObject instanceof JSONObject) {
                avatarPhoto = (JSONObject) photoObject;
            } else if (photoObject instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) photoObject;
                if (jsonArray.size() > 0) {
                    avatarPhoto = jsonArray.getJSONObject(0);
                }
            }
        }
        // The URL lives at img.url inside the chosen photo object; without both keys avatar_url
        // keeps its previous value.
        if (avatarPhoto != null && avatarPhoto.containsKey("img")) {
            JSONObject imgData = avatarPhoto.getJSONObject("img");
            if (imgData.containsKey("url"))
                avatar_url = imgData.getString("url");
        }
        if (json.containsKey("last_login_time")) {
            last_login_time = json.getString("last_login_time");
        }
        if (json.containsKey("create_time")) {
            String tempTime = json.getString("create_time");
            // An empty value clears create_time instead of keeping the old one.
            if (StringUtil.isEmpty(tempTime)) {
                create_time = null;
            } else {
                try {
                    // A 10-character number is taken as seconds and scaled to milliseconds, so
                    // "1234567890" becomes 1234567890000; other lengths are used as milliseconds.
                    // Text that is not a number makes Long.valueOf throw, and the catch then
                    // stores the raw text unchanged.
                    long date = Long.valueOf(tempTime);
                    if (tempTime.length() == 10) {
                        date = date * 1000;
                    }
                    create_time = EaseDateUtils.getTimestampString(new Date(date));
                } catch (Exception e) {
                    create_time = tempTime;
                }
            }
        }
        if (json.containsKey("money")) {
            money = json.getIntValue("money");
        }
        if (json.containsKey("trend_count")) {
            comment_count = json.getIntValue("trend_count");
        }
        if (json.containsKey("distance")) {
            distance = json.getDoubleValue("distance");
        }
        // Coordinates are kept as trimmed strings and are not parsed into numbers.
        if (json.containsKey("longitude")) {
            longitude = json.getString("longitude").trim();
        }
        if (json.containsKey("latitude")) {
            latitude = json.getString("latitude").trim();
        }
    }
}
