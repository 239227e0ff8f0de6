/*
 * Opens web pages with JavaScript turned on, building on WebActivity. actionStart only launches
 * for non-empty URLs that begin with "http". Page navigation is checked first: a decoded URL
 * containing "doCopy?" copies its content parameter to the clipboard, and any other URL is passed
 * to WebActivity's handling.
 */
package com.ixnolix.base.app.framework.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.ixnolix.cnlib.common.utils.extras.CopyUtil;
import com.ixnolix.cnlib.common.utils.format.StringUtil;
import com.ixnolix.cnlib.framework.dialog.ToastDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * com.ixnolix.base.app.framework.activity (base)<br/>
 *
 * 可访问js的WebView界面
 */
@SuppressLint("SetJavaScriptEnabled")
public class JsWebActivity extends WebActivity {

    /**
     * 打开h5界面
     * @param context
     * @param url
     */
    public static void actionStart(Context context, String url){
        // A "http" prefix lets both http and https through. Anything else is dropped without a
        // message.
        if(StringUtil.isEmpty(url) || !url.startsWith("http"))return;
        Intent intent = new Intent();
        intent.setClass(context, JsWebActivity.class);
        intent.putExtra(EXTRAS_KEY_HTTP_URL, url);
        context.startActivity(intent);
    }

    @Override
    protected void initDefaultSettings() {
        super.initDefaultSettings();
        mWebView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    protected boolean shouldOverrideUrlLoadingSelf(WebView view, String url) {
        try {
            // If decoding fails, the undecoded URL is used for the checks below.
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
        }
        if(url.contains("doCopy?")){
            // copy 操作
            String content = url.substring(url.indexOf("content=") + "content=".length());
            CopyUtil.copy(this, content);
            ToastDialog.showToast(this, "复制成功");
            // Returning true marks the URL as handled, so WebActivity does not get it.
            return true;
        }
        return super.shouldOverrideUrlLoadingSelf(view, url);
    }
}
