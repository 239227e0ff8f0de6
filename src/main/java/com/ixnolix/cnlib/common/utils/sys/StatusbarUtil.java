/*
 * Switches an activity's status bar to dark icons by adding a flag to its decor view.
 */
package com.ixnolix.cnlib.common.utils.sys;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * 状态栏工具
 */
public class StatusbarUtil {

    /**
     * 状态栏浅色模式（深色图标），Android 6.0 及以上有效
     */
    public static void StatusBarLightMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            // OR-ing keeps flags already set on the decor view instead of replacing them.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
