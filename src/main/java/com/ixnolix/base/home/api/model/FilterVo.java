/*
 * Holds the home-screen filter choices and writes them into a request parameter map.
 * changeToParams updates a map the caller owns, and isfilter tells whether any choice is set.
 */
package com.ixnolix.base.home.api.model;

import com.ixnolix.cnlib.common.utils.format.StringUtil;

import java.util.Map;

/**
 * @ClassName: FilterVo
 * @Description: 首页筛选
 */
public class FilterVo {
    private String high;
    private String size;
    private String age;
    private String role;
    private String feature;
    private String city;
    private boolean isVipOnly = false;

    public String getHigh() {
        return high;
    }

    public void setHigh(String high) {
        this.high = high;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getFeature() {
        return feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public boolean isVipOnly() {
        return isVipOnly;
    }

    public void setVipOnly(boolean vipOnly) {
        isVipOnly = vipOnly;
    }

    /**
     * Changes the caller's map in place: a set value is put and an empty one removes its key. A
     * map reused across searches therefore loses filters that were cleared, e.g. age "20" and then
     * age "" removes "age".
     */
    public void changeToParams(Map<String, Object> params) {
        if (StringUtil.isEmpty(age)) {
            params.remove("age");
        } else {
            params.put("age", age);
        }

        if (StringUtil.isEmpty(size)) {
            params.remove("size");
        } else {
            params.put("size", size);
        }

        if (StringUtil.isEmpty(high)) {
            params.remove("high");
        } else {
            params.put("high", high);
        }

        // The city is sent under the key "abode" and the role under "index", not under their field
        // names.
        if (StringUtil.isEmpty(city)) {
            params.remove("abode");
        } else {
            params.put("abode", city);
        }

        if (StringUtil.isEmpty(role)) {
            params.remove("index");
        } else {
            params.put("index", role);
        }

        if (StringUtil.isEmpty(feature)) {
            params.remove("feature");
        } else {
            params.put("feature", feature);
        }

        // is_vip is written on every call, as 1 or 0, and is never removed.
        if (isVipOnly) {
            params.put("is_vip", 1);
        } else {
            params.put("is_vip", 0);
        }
    }

    /**
     * True when any string filter is non-empty or VIP-only is on. With all strings empty and
     * isVipOnly false it returns false.
     */
    public boolean isfilter() {
        return !(StringUtil.isEmpty(age) && StringUtil.isEmpty(size) && StringUtil.isEmpty(high) && StringUtil.isEmpty(city)
                && StringUtil.isEmpty(role) && StringUtil.isEmpty(feature) && !isVipOnly);
    }
}
