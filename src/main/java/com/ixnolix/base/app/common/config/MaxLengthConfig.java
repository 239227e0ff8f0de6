/*
 * Caps the character length of text inputs and the number of photos allowed on each screen.
 */
package com.ixnolix.base.app.common.config;

/**
 * Summary：输入文本框字符限制
 */
public interface MaxLengthConfig {
    /**
     * 个人签名最长 signature
     */
    int MAX_LENGTH_SIGNATURE = 400;
    int MAX_LENGTH_NIKENAME = 12;

    int MAX_LENGTH_COMMENT_TEXT = 1000;
    int MAX_LENGTH_DINNERS_GRIEVANCES = 1000;

    /**
     * These are photo counts, not character counts.
     */
    int MAX_NUMBER_COMMENT_PUBLISH_PHOTOS = 9;
    int MAX_NUMBER_ADD_PHOTOS = 5;
    int MAX_NUMBER_ADD_PHOTOS_GRIEVANCES = 6;
}
