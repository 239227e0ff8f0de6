/*
 * Wraps the JPush SDK in a singleton that the holder class creates on the first getIntance call.
 * init must be called first, because setAlias and setPush pass the context it stores to the SDK;
 * init also turns SDK debug mode off.
 */
package com.ixnolix.base.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

public class JpushAgent {
    private Context mContext = null;

    private JpushAgent(){
        //no instance
    }

    public void init(Context ctx) {
        mContext = ctx;
        JPushInterface.init(ctx);
        JPushInterface.setDebugMode(false);
    }

    public void setAlias(String uid_md5) {
        // A null id is sent as an empty alias. The callback argument is null, so the result is not
        // reported.
        JPushInterface.setAlias(mContext, uid_md5 == null ? "" : uid_md5, null);
    }

    public void setPush(boolean push) {
        if (push) {
            JPushInterface.resumePush(mContext);
        } else {
            JPushInterface.stopPush(mContext);
        }
    }

    public static JpushAgent getIntance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Returns the holder instance in place of a deserialized copy.
     */
    private Object readResolve() {
        return getIntance();
    }

    private static class SingletonHolder {
        static JpushAgent INSTANCE = new JpushAgent();
    }
}
