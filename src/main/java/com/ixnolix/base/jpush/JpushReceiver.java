package com.ixnolix.base.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ixnolix.base.app.framework.activity.EmptyActivity;
import com.ixnolix.base.jpush.config.JpushConfig;
import com.ixnolix.cnlib.common.utils.log.LogUtil;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送自定义消息接收器（declared in the manifest for JPushInterface.ACTION_MESSAGE_RECEIVED).
 * A custom message carries its type in EXTRA_EXTRA, a JSON object {"type": one of JpushConfig's
 * types}, and its content in EXTRA_MESSAGE; such a message goes to EmptyActivity.actionStart(ctx,
 * type, content). Other types are ignored.
 */
public class JpushReceiver extends BroadcastReceiver {
    private static final String TAG = "JpushReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            return;
        }
        Bundle bundle = intent.getExtras();
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        String type = TextUtils.isEmpty(extras) ? null : JSON.parseObject(extras).getString("type");
        String content = bundle.getString(JPushInterface.EXTRA_MESSAGE);
        LogUtil.d(TAG, "custom message type=" + type + " content=" + content);

        if (JpushConfig.TYPE_LIKE.equals(type) || JpushConfig.TYPE_TREND.equals(type)
                || JpushConfig.TYPE_VISIT.equals(type)) {
            EmptyActivity.actionStart(context, type, content);
        }
    }
}
