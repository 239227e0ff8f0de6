/*
 * Start screen with a visitor button that opens IamVisitorActivity and a login button that opens
 * LoginActiviy. When the launching intent has a positive LOGOUT_FLAG extra, the screen shows a tip
 * that cannot be dismissed by back or by an outside touch. onNewIntent swaps in the new intent
 * first, so an existing instance that is relaunched runs the same check with the new flag.
 */
package com.ixnolix.base.login.activity;

import android.content.Intent;
import android.os.Bundle;

import com.jakewharton.rxbinding2.view.RxView;
import com.ixnolix.base.R;
import com.ixnolix.base.app.common.config.Config;
import com.ixnolix.base.app.framework.activity.BaseActivity;
import com.ixnolix.base.app.maker.TipMaker;
import com.ixnolix.base.home.activity.IamVisitorActivity;
import com.ixnolix.cnlib.framework.dialog.TipDialog;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

//入口页：游客浏览或登录，带登出标记时弹出提示。
public class LauncherActivity extends BaseActivity {
    /**
     * Intent extra key. Its int value is passed to TipMaker as the tip, and 0 or a missing extra
     * means no dialog.
     */
    public static final String LOGOUT_FLAG = "LOGOUT_FLAG";
    private TipDialog logoutDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        setListeners();
        showLogoutDialog();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would still return the first intent and the new flag would
        // be missed.
        setIntent(intent);
        showLogoutDialog();
    }

    private void setListeners() {
        // throttleFirst passes the first click in each 500-unit window and drops the rest, so a
        // double tap opens one screen.
        RxView.clicks(findView(R.id.btn_visitor))
                .throttleFirst(500, Config.windowDurationTimeUnit)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        startActivity(new Intent(LauncherActivity.this,
                                IamVisitorActivity.class));
                    }
                });
        RxView.clicks(findView(R.id.btn_login))
                .throttleFirst(500, Config.windowDurationTimeUnit)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        startActivity(new Intent(LauncherActivity.this, LoginActiviy.class));
                    }
                });
    }

    private void showLogoutDialog() {
        int flag = getIntent().getIntExtra(LOGOUT_FLAG, 0);
        if (flag > 0) {
            // The dialog is built once and reused; later flags only change its label.
            if (logoutDialog == null) {
                logoutDialog = TipMaker.builder(this, flag).setRightButtonOnly(true)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false).create();
            } else {
                logoutDialog.setTipLabel(flag);
            }
            // Skips show when the dialog is already on screen, e.g. a second logout intent while
            // the first tip is still open.
            if (!logoutDialog.isShowing()) {
                logoutDialog.show();
            }
        }
    }
}
