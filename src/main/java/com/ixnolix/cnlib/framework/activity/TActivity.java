/*
 * Base activity adding a generic view lookup, a lazily created main-thread Handler, a
 * finishing-or-destroyed check and a soft keyboard toggle driven by the focused view.
 */
package com.ixnolix.cnlib.framework.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IdRes;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Activity基类
 */
public class TActivity extends AppCompatActivity {

    private Handler mHandler = null;

    /**
     * The type parameter spares callers a cast; asking for the wrong type fails with
     * ClassCastException at the call site.
     */
    public <T extends View> T findView(@IdRes int id) {
        return findViewById(id);
    }

    /**
     * 主线程Handler
     */
    public Handler getHandler() {
        // Created on first use and then reused, so everything posted through it goes to one
        // Handler on the main looper.
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }

    /**
     * 已销毁或正在结束
     */
    public boolean isDestroyedCompatible() {
        // isDestroyed stays false between finish() and onDestroy, so isFinishing covers that gap.
        return isFinishing() || isDestroyed();
    }

    /**
     * 显示或隐藏软键盘
     */
    protected void showKeyboard(boolean show) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without a focused view the decor view supplies the window token, so hiding still has a
        // token to pass.
        View view = getCurrentFocus() != null ? getCurrentFocus() : getWindow().getDecorView();
        if (show) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
