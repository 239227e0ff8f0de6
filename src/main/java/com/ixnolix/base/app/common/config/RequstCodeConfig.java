/*
 * Holds Activity request codes, all different, so each returned result can be matched to the
 * request that started it.
 */
package com.ixnolix.base.app.common.config;

/**
 * Summary：Activity的回调编码配置
 */
public interface RequstCodeConfig {
    /**
     * Every code here is between 9971 and 9999, well within the 16-bit range that FragmentActivity
     * accepts for request codes.
     */
    int PHOTO_REQEUST_CODE_TAKE = 9981;
    int PHOTO_REQEUST_CODE_CHOOSE = 9982;

    int REQUEST_CODE_ALBUM_ADD = 9972;
    int REQUEST_CODE_ALBUM_WALL = 9973;
    int REQUEST_CODE_SIGNATURE = 9974;
    int REQUEST_CODE_FEATURE = 9975;
    int REQUEST_CODE_COMMENT_PUBLISH = 9976;
    int REQUEST_CODE_ALIPAY = 9977;

    /**
     * Preview screens use the block 9989 to 9999, one code each.
     */
    int REQUEST_CODE_PREVIEW_COMMENT_PUBLISH_ACTIVITY = 9989;
    int REQUEST_CODE_PREVIEW_COMMENT_DETAIL_ACTIVITY = 9990;
    int REQUEST_CODE_PREVIEW_HEALTH_AUTH_EXAMPLE = 9991;
    int REQUEST_CODE_PREVIEW_HEALTH_AUTH_IMAGES = 9992;
    int REQUEST_CODE_PREVIEW_PERSON_LIST_FRAGMENT_1 = 9993;
    int REQUEST_CODE_PREVIEW_PERSON_LIST_FRAGMENT_2 = 9994;
    int REQUEST_CODE_PREVIEW_GRIEVANCES_ACTIVITY = 9995;
    int REQUEST_CODE_PREVIEW_ALBUM_ADD_ACTIVITY = 9996;
    int REQUEST_CODE_PREVIEW_INFOS_EDIT_ACTIVITY = 9997;
    int REQUEST_CODE_PREVIEW_INFOS_FILLIN_ACTIVITY = 9998;
    int REQUEST_CODE_PREVIEW_ALBUM_WALL_ACTIVITY = 9999;

    int REQUEST_CODE_INFOS_EDIT = 9971;

}
