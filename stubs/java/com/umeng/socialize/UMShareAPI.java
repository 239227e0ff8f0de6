// Stand-in for Umeng share (com.umeng.socialize): WeChat sign-in is a sign-in service that cannot be
// reached here, so getPlatformInfo answers with a local WeChat account made from an id kept on this
// device, delivered to the listener on the main thread as the SDK would after the WeChat app returns.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.ContextUtil;
import com.umeng.socialize.utils.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {
    private static final int ACTION_GET_PROFILE = 2;
    private static UMShareAPI instance;

    private final Context context;
    private UMShareConfig config = new UMShareConfig();

    private UMShareAPI(Context ctx) {
        context = ctx;
    }

    public static synchronized UMShareAPI get(Context ctx) {
        if (instance == null) {
            ContextUtil.setContext(ctx);
            instance = new UMShareAPI(ctx.getApplicationContext());
        }
        return instance;
    }

    public void setShareConfig(UMShareConfig config) {
        this.config = config;
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        listener.onStart(platform);
        Handler main = new Handler(Looper.getMainLooper());
        if (PlatformConfig.weixinAppId == null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(platform, ACTION_GET_PROFILE, new IllegalStateException("WEIXIN 未配置"));
                }
            });
            return;
        }
        String deviceId = deviceId();
        final Map<String, String> info = new HashMap<String, String>();
        info.put("openid", "o" + deviceId);
        info.put("unionid", "u" + deviceId);
        info.put("access_token", UUID.randomUUID().toString().replace("-", ""));
        info.put("name", "微信用户" + deviceId.substring(0, 4));
        info.put("iconurl", "");
        Log.d("getPlatformInfo " + platform + " " + info);
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, ACTION_GET_PROFILE, info);
            }
        });
    }

    /**
     * The stand-in answers without leaving the app, so no result comes back through here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    // One id per installation, made on first use and kept.
    private String deviceId() {
        SharedPreferences sp = context.getSharedPreferences("umeng_socialize", Context.MODE_PRIVATE);
        String id = sp.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("device_id", id).apply();
        }
        return id;
    }
}
