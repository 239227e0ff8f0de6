package com.ixnolix.cnlib.common.utils.log;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtil {

    private static final String TAG_UI = "UI";

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void ui(String msg) {
        Log.d(TAG_UI, String.valueOf(msg));
    }
}
