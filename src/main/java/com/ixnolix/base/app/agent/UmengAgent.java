package com.ixnolix.base.app.agent;

import android.app.Activity;

import com.ixnolix.cnlib.common.utils.log.LogUtil;

/**
 * 页面统计。Umeng analytics is an analytics service and is not used here: this plain stand-in only logs
 * each page as it is resumed and paused.
 */
public class UmengAgent {
    private static final String TAG = "UmengAgent";

    public static void onResume(Activity activity) {
        LogUtil.d(TAG, "onResume " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        LogUtil.d(TAG, "onPause " + activity.getClass().getSimpleName());
    }
}
