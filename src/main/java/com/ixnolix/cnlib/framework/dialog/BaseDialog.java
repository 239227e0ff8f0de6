/*
 * Dialog base that keeps the creating context and can pin its window to the bottom of the screen
 * at full or proportional width, with height following the content.
 */
package com.ixnolix.cnlib.framework.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.ixnolix.base.R;

/**
 * Dialog基类
 */
public class BaseDialog extends Dialog {

    protected Context mContext;

    public BaseDialog(Context context) {
        // Falls back to the library's base dialog style when no theme is given.
        this(context, R.style.cnlib_dialog_base);
    }

    public BaseDialog(Context context, @StyleRes int theme) {
        super(context, theme);
        this.mContext = context;
    }

    /**
     * 窗口贴底显示
     * @param matchWidth 是否与屏幕同宽
     */
    protected void showBottom(boolean matchWidth) {
        showBottom(matchWidth, 1d);
    }

    /**
     * 窗口贴底显示
     * @param matchWidth 是否与屏幕同宽
     * @param widthRatio 不同宽时，窗口宽度占屏幕宽度的比例
     */
    protected void showBottom(boolean matchWidth, double widthRatio) {
        Window window = getWindow();
        int width = matchWidth ? ViewGroup.LayoutParams.MATCH_PARENT
                : (int) (mContext.getResources().getDisplayMetrics().widthPixels * widthRatio);
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
