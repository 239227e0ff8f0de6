package com.ixnolix.cnlib.common.utils.format;

import android.content.Context;
import android.support.annotation.StringRes;

import com.ixnolix.base.R;

import java.util.Collection;
import java.util.regex.Pattern;

/**
 * 字符串、集合工具
 */
public class StringUtil {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static int getCount(Collection<?> c) {
        return c == null ? 0 : c.size();
    }

    public static String format(Context ctx, @StringRes int resId, Object... args) {
        return ctx.getString(resId, args);
    }

    /**
     * 输入字数提示，如 "0/1000"
     */
    public static String formatLeftHint(Context ctx, int current, int max) {
        return ctx.getString(R.string.cnlib_input_count, current, max);
    }

    public static boolean isMobileNO(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }
}
