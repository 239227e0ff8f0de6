/*
 * Shows an HTML payment page in a WebView and reports success back to the caller. actionStart puts
 * the title and an HTML string under the URL extra, and loadUrl renders that string as data
 * instead of fetching it. Navigations that don't start with "alipays" load in the WebView, and one
 * containing the return path marks success and finishes. "alipays" URLs are handed to an external
 * ACTION_VIEW intent. finish clears WebView data and sets RESULT_OK only after success.
 */
package com.ixnolix.base.person.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.ixnolix.base.app.common.config.RequstCodeConfig;
import com.ixnolix.base.app.framework.activity.WebActivity;
import com.ixnolix.cnlib.common.utils.format.StringUtil;

@SuppressLint("SetJavaScriptEnabled")
public class AlipayActivity extends WebActivity {

    protected static final String EXTRAS_KEY_HTTP_TITLE = "extras_key_http_title";

    public static void actionStart(AppCompatActivity activity, String title, String htmls) {
        Intent intent = new Intent(activity, AlipayActivity.class);
        intent.putExtra(EXTRAS_KEY_HTTP_TITLE, title);
        intent.putExtra(EXTRAS_KEY_HTTP_URL, htmls);
        activity.startActivityForResult(intent, RequstCodeConfig.REQUEST_CODE_ALIPAY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getExtras().getString(EXTRAS_KEY_HTTP_TITLE);
        if (!StringUtil.isEmpty(title))
            mTvTitle.setText(title);
    }

    @Override
    protected boolean check() {
        // url holds HTML content here rather than an address, so the only check is that it is
        // non-empty.
        return !StringUtil.isEmpty(url);
    }

    @Override
    protected void initDefaultSettings() {
        super.initDefaultSettings();
        mWebView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    protected void loadUrl(String url) {
        mWebView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
    }

    @Override
    public void onBackPressed() {
        // Back skips the WebView history and goes straight to finish, so no result is set unless
        // payment already succeeded.
        finish();
    }

    private boolean isAliPaySuccess = false;

    @Override
    public void finish() {
        // Cached data, form data and history are wiped on every exit, not only after success.
        if (mWebView != null) {
            mWebView.clearHistory();
            mWebView.clearFormData();
            mWebView.clearCache(true);
        }
        if (isAliPaySuccess) {
            Intent intent = getIntent();
            setResult(Activity.RESULT_OK, intent);
        }
        super.finish();
    }

    @Override
    protected boolean shouldOverrideUrlLoadingSelf(WebView view, String url) {
        // 如果支付宝支付成功，结束当前page
        if (!url.startsWith("alipays")) {
            view.loadUrl(url);
            if (url.contains("Alipay/alipay_return?")) {
                isAliPaySuccess = true;
                finish();
            }
        } else {
            // If no app handles the "alipays" URL, the exception is swallowed and the page stays
            // as it is.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } catch (Exception e) {
            }
        }
        // Every URL is handled here, so the WebView never falls back to its default loading.
        return true;
    }
}
