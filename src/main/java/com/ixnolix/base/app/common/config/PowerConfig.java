/*
 * Lists scene type strings and negative server error codes whose names show their absolute value.
 */
package com.ixnolix.base.app.common.config;

/**
 * 增加权限的场景
 */

public interface PowerConfig {
    String TYPE_CHAT = "chat";
    String TYPE_HEALTH_STATUS = "health_status";
    String TYPE_LIKE = "like";
    String TYPE_SEARCH = "search";
    String TYPE_TREND = "trend"; //朋友圈动态

    int ERRORCODE_10002 = -10002;
    int ERRORCODE_10005 = -10005;
    int ERRORCODE_40000 = -40000;
    int ERRORCODE_50000 = -50000;
}
