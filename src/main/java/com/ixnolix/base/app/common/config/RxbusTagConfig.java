/*
 * Holds distinct integer tags that identify which event an RxBus message carries.
 */
package com.ixnolix.base.app.common.config;

/**
 * Summary：RxBus的tag值配置
 */
public interface RxbusTagConfig {
    int TAG_FILTER_CHANGED_RECOMMEND = 993;
    int TAG_FILTER_CHANGED_NEARBY = 994;
    //健康认证状态变更后通知
    int TAG_HEALTH_AUTH_CHANGED = 995;
    //动态评论size变化后的通知
    int TAG_COMMENT_SIZE_CHANGED = 996;
}
