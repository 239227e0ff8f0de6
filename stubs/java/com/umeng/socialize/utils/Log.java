// Stand-in for Umeng share (com.umeng.socialize): the SDK's log switch.
package com.umeng.socialize.utils;

public class Log {
    public static boolean LOG = false;

    public static void d(String msg) {
        if (LOG) android.util.Log.d("umengsocial", msg);
    }
}
