/*
 * Collects fixed option values, a visitor token and status codes for VIP level, photo review and
 * health certification.
 */
package com.ixnolix.base.app.common.config;

/**
 * Summary：对于字段options所做一些配置
 */
public interface OptionsConfig {
    int OPTIONS_NO = 0,OPTIONS_YES = 1;

    String OPTIONS_INDEX_0 = "0",OPTIONS_INDEX_05 = "0.5",OPTIONS_INDEX_1 = "1",OPTIONS_INDEX_OTHER = "其他";

    int BIRTHDAY_DEFAULT_AGE = 18;

    String TOKEN_I_AM_VISITOR = "i-am-visitor";

    /**
     * VIP类型
     */
    int STATUS_VIP_NOT = 0, STATUS_VIP_YES = 1, STATUS_VIP_FOREVER = 2;

    /**
     * The pending and refused photo states use negative values, so they never clash with 0 or 1.
     */
    int STATUS_PHOTO_NEVER = 0, STATUS_PHOTO_PASSED = 1, STATUS_PHOTO_REFUSED = -2, STATUS_PHOTO_ING = -1;

    /**
     * 个人资料健康认证信息
     */
    int HEALTH_STATUS_0 = 0, HEALTH_STATUS_1 = 1, HEALTH_STATUS_2 = 2;
}
