/*
 * String keys that name three push message kinds: like, trend and visit.
 */
package com.ixnolix.base.jpush.config;

public interface JpushConfig {
    String TYPE_LIKE = "jpush_like";
    String TYPE_TREND = "jpush_trend";
    String TYPE_VISIT = "jpush_visit";
}
