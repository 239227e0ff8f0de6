/*
 * Static shortcuts that return a TipDialog.Builder with its message set from a string resource or
 * plain text; callers adjust the buttons, then create and show it.
 */
package com.ixnolix.base.app.maker;

import android.content.Context;
import android.support.annotation.StringRes;

import com.ixnolix.cnlib.framework.dialog.TipDialog;

/**
 * 提示对话框构建（默认按钮：取消 / 确定）
 */
public class TipMaker {

    public static TipDialog.Builder builder(Context context, @StringRes int tip) {
        return new TipDialog.Builder(context).setTipLabel(tip);
    }

    public static TipDialog.Builder builder(Context context, String tip) {
        return new TipDialog.Builder(context).setTipLabel(tip);
    }
}
