/*
 * Shows one http(s) page in a WebView with a title bar, a progress bar and an error layer.
 * actionStart and onCreate both refuse URLs that are empty or do not start with "http". onCreate
 * then binds the views, attaches the view and chrome clients, and loads the URL. The chrome client
 * stores each page title in titles under the page URL, and the view client copies it to the title
 * bar when that URL finishes loading. A load error hides the WebView behind the error layer;
 * tapping the layer or going back in history swaps the WebView back in.
 */
package com.ixnolix.base.app.framework.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnolix.base.R;
import com.ixnolix.cnlib.common.utils.format.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 跳转到独立WebView页
 */
public class WebActivity extends BaseActivity implements View.OnClickListener {
    protected static final String EXTRAS_KEY_HTTP_URL = "extras_key_http_url";
    protected String url = null;
    protected TextView mTvTitle = null;
    protected WebView mWebView = null;
    private FrameLayout mErrorFl = null;
    private ProgressBar mPbLoading = null;
    /**
     * Page titles keyed by URL. onReceivedTitle fills it and onPageFinished reads it; a later
     * title for the same URL replaces the earlier one.
     */
    private Map<String, String> titles = new HashMap<>();
    private WebChromeClient webChromeClient = null;
    private WebViewClient webViewClient = null;

    public static void actionStart(Context context, String url) {
        Intent intent = new Intent();
        intent.setClass(context, WebActivity.class);
        intent.putExtra(EXTRAS_KEY_HTTP_URL, url);
        if (StringUtil.isEmpty(url) || !url.startsWith("http")) return;
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = this.getIntent().getStringExtra(EXTRAS_KEY_HTTP_URL);
        // Checked before setContentView, so a bad extra finishes the activity without inflating
        // the layout or touching the WebView.
        if (!check()) {
            finish(); return;
        }
        setContentView(this.setLayoutView());
        mTvTitle = findView(R.id.topbar_tv_title);
        mWebView = findView(R.id.webview);
        mErrorFl = findView(R.id.fl_error);
        mErrorFl.setVisibility(View.GONE);
        mErrorFl.setOnClickListener(this);
        mPbLoading = findView(R.id.pb_loading);
        findView(R.id.ibtn_back).setOnClickListener(this);
        // Clients and settings must be in place before the first load, or that page's title,
        // progress and errors would not reach this activity's callbacks.
        initDefaultSettings();
        this.loadUrl(url);
    }

    /**
     * True only for a non-empty url that starts with "http", which also covers https; subclasses
     * can override it to accept other URLs.
     */
    protected boolean check() {
        return !(StringUtil.isEmpty(url) || !url.startsWith("http"));
    }

    /**
     * 执行路由跳转
     * */
    protected void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    /**
     * Subclasses may return another layout, but onCreate looks up topbar_tv_title, webview,
     * fl_error, pb_loading and ibtn_back in it.
     */
    protected int setLayoutView() {
        return R.layout.activity_web;
    }

    @Override
    public void onBackPressed() {
        // An error leaves the WebView hidden, so both views are restored before going back; with
        // no history the activity closes.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.setVisibility(View.VISIBLE);
            mErrorFl.setVisibility(View.GONE);
            mWebView.goBack();
        } else {
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        titles.clear();
    }

    /**
     * 初始化
     */
    protected void initDefaultSettings() {
        // The cache is bypassed so every load goes to the network, and JavaScript stays off.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setJavaScriptEnabled(false);
        webViewClient = this.getWebViewClient();
        webChromeClient = this.getWebChromeClient();
        mWebView.setWebViewClient(webViewClient);
        mWebView.setWebChromeClient(webChromeClient);
    }

    private WebViewClient getWebViewClient() {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //如果方法的返回值是true的时候控制去WebView打开超链接；为false调用系统浏览器或第三方浏览器去打开
                if(!shouldOverrideUrlLoadingSelf(view, url)) {
                    mTvTitle.setVisibility(View.VISIBLE);
                    view.loadUrl(url);
                }
                return true;
            }
            @Override     //用于接收网页加载的通知
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The title shows only if onReceivedTitle stored it under this same URL before the
                // page finished.
                if (!StringUtil.isEmpty(url) && titles.containsKey(url)) {
                    mTvTitle.setText(titles.get(url));
                }
            }
            @Override  //通知主应用程序发生错误
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                //网页加载失败，显示错误页
                view.stopLoading();
                view.clearView();
                view.setVisibility(View.GONE);
                mErrorFl.setVisibility(View.VISIBLE);
                mTvTitle.setText(R.string.text_boys_sys_7);     //网页加载出错
            }
        };
    }

    /**
     * 重写该方法，完成运行时的重写定向
     * @param view
     * @param url
     * @return
     */
    protected boolean shouldOverrideUrlLoadingSelf(WebView view, String url) {
        // By default every link loads inside this WebView.
        return false;
    }

    private WebChromeClient getWebChromeClient() {
        return new WebChromeClient() {
            @Override  //该方法回调的时候意味着Title已经确定无可改变啦,该方法会调用n次，以最后一次返回的内容为准
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Empty titles are skipped, so the map keeps the last non-empty title for each
                // URL.
                if(title != null && !"".equals(title)) {
                    titles.put(view.getUrl(), title);
                }
            }
            @Override     //显示页面加载的进度
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar appears on any progress and turns INVISIBLE at 100, which keeps its
                // layout space; progress 30 then 100 shows the bar and then hides it.
                if(!mPbLoading.isShown()) mPbLoading.setVisibility(View.VISIBLE);
                mPbLoading.setProgress(newProgress);
                if (newProgress == 100) {
                    mPbLoading.setVisibility(View.INVISIBLE);
                }
                super.onProgressChanged(view, newProgress);
            }
        };
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fl_error) {
            // Retry: shows the loading text, restores the WebView and reloads the current page.
            mTvTitle.setText(R.string.text_boys_sys_8);    //加载中...
            mWebView.setVisibility(View.VISIBLE);
            mErrorFl.setVisibility(View.GONE);
            mWebView.reload();
        } else if (v.getId() == R.id.ibtn_back) {
            this.onBackPressed();
        }
    }
}
