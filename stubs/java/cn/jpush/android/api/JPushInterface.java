// Stand-in for JPush (cn.jpush.android.api), the push service, which cannot be reached here. It keeps
// the alias and the stopped state in SharedPreferences, and deliverMessage plays the service's part:
// it hands a custom message to the app's receivers declared for ACTION_MESSAGE_RECEIVED, by an
// explicit broadcast, as the service does.
package cn.jpush.android.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.List;

public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";

    private static final String TAG = "JPush";
    private static final String KEY_ALIAS = "alias";
    private static final String KEY_STOPPED = "stopped";
    private static boolean debug = false;

    public static void init(Context context) {
        log("init " + context.getPackageName());
    }

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        prefs(context).edit().putString(KEY_ALIAS, alias).apply();
        log("alias " + alias);
        if (callback != null) {
            callback.gotResult(0, alias, null);
        }
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, false).apply();
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, true).apply();
    }

    /** Whether stopPush is in force (read by tests; the app keeps its own switch). */
    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean(KEY_STOPPED, false);
    }

    /**
     * The service side: delivers a custom message sent to {@code alias} (null: to every device).
     * Nothing is delivered while push is stopped or when the alias is not this device's.
     *
     * @return how many receivers the message was sent to
     */
    public static int deliverMessage(Context context, String alias, String title, String message, String extras) {
        SharedPreferences sp = prefs(context);
        if (sp.getBoolean(KEY_STOPPED, false)) {
            log("stopped, message dropped");
            return 0;
        }
        if (alias != null && !alias.equals(sp.getString(KEY_ALIAS, null))) {
            log("alias " + alias + " is not this device's, message dropped");
            return 0;
        }
        Intent query = new Intent(ACTION_MESSAGE_RECEIVED);
        query.setPackage(context.getPackageName());
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(query, 0);
        for (ResolveInfo info : receivers) {
            Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
            intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            intent.putExtra(EXTRA_TITLE, title);
            intent.putExtra(EXTRA_MESSAGE, message);
            intent.putExtra(EXTRA_EXTRA, extras);
            context.sendBroadcast(intent);
        }
        return receivers.size();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE);
    }

    private static void log(String msg) {
        if (debug) Log.d(TAG, msg);
    }
}
