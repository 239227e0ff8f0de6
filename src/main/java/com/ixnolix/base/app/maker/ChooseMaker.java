/*
 * Static shortcuts that return a fresh ChooseDialog.Builder, optionally with its title already
 * set, for the caller to finish and show.
 */
package com.ixnolix.base.app.maker;

import android.content.Context;

import com.ixnolix.cnlib.framework.dialog.ChooseDialog;

/**
 * 底部选择菜单构建
 */
public class ChooseMaker {

    public static ChooseDialog.Builder builder(Context context) {
        return new ChooseDialog.Builder(context);
    }

    public static ChooseDialog.Builder builder(Context context, String title) {
        return new ChooseDialog.Builder(context).setTitle(title);
    }
}
