/*
 * Static helpers showing a short Toast from a string resource or plain text, with a fallback
 * resource when the text is empty.
 */
package com.ixnolix.cnlib.framework.dialog;

import android.content.Context;
import android.support.annotation.StringRes;
import android.widget.Toast;

import com.ixnolix.cnlib.common.utils.format.StringUtil;

/**
 * 提示信息
 */
public class ToastDialog {

    public static void showToast(Context context, @StringRes int resId) {
        showToast(context, context.getString(resId));
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * msg为空时显示resId的文字
     */
    public static void showToast(Context context, String msg, @StringRes int resId) {
        // The resource is loaded only when msg is empty; otherwise msg is shown and resId is not
        // read.
        showToast(context, StringUtil.isEmpty(msg) ? context.getString(resId) : msg);
    }
}
