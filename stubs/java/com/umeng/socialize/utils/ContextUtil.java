// Stand-in for Umeng share (com.umeng.socialize): the application context the SDK keeps once
// UMShareAPI.get has been called.
package com.umeng.socialize.utils;

import android.content.Context;

public class ContextUtil {
    private static Context context;

    public static void setContext(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
