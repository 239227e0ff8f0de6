/*
 * Collects app-wide constants for image caching, rate limiting, request batch sizes and default
 * video encoding settings.
 */
package com.ixnolix.base.app.common.config;

import java.util.concurrent.TimeUnit;

/**
 * Summary：App的一般配置
 */
public interface Config {
    /**
     * 图片配置
     */
    // 缓存大小，100M
    int cacheSize100MegaBytes = 100 * 1024 * 1024;

    // 频率控制
    long windowDuration = 500L;
    /**
     * This is the unit for windowDuration; together they make a 500-millisecond window.
     */
    TimeUnit windowDurationTimeUnit = TimeUnit.MILLISECONDS;

    /**
     * 限制一次请求id的数量
     */
    int REQUEST_LIMIT = 10;
    /**
     * 限制相册一次请求id的数量
     */
    int REQUEST_LIMIT_ALBUM_WALL = 15;

    /**
     * 默认时长的上下浮动的限制
     */
    int DEFAULT_DURATION_LIMIT_MIN = 3;
    int DEFAULT_DURATION_MAX_LIMIT = 10;
    /**
     * 默认码率，600K
     */
    int DEFAULT_BITRATE = 600000;

    int DEFAULT_VIDEO_LEVEL = 30;
    int DEFAULT_VIDEO_RATE_CRF = 6;
    String DEFAULT_VIDEO_Preset = "faster";
    String DEFAULT_VIDEO_TUNE = "zerolatency";
    /**
     * The key and the value are kept as separate strings so they can be passed as one option pair.
     */
    String DEFAULT_VIDEO_MOV_FLAGS_KEY = "movflags";
    String DEFAULT_VIDEO_MOV_FLAGS_VALUE = "+faststart";

}
