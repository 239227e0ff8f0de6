/*
 * A bottom dialog offers two verification routes. One button opens HealthAuthActivity with type 0
 * and the other opens DepositActivity; each closes the dialog after launching. Layout, window
 * animation and click handling are set up once, on the first show().
 */
package com.ixnolix.base.person.dialog;

import android.content.Context;
import android.content.Intent;

import com.jakewharton.rxbinding2.view.RxView;
import com.ixnolix.base.R;
import com.ixnolix.base.app.common.config.Config;
import com.ixnolix.base.person.activity.DepositActivity;
import com.ixnolix.base.person.activity.HealthAuthActivity;
import com.ixnolix.cnlib.framework.dialog.BaseDialog;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

public class AuthDialog extends BaseDialog {

    /**
     * Guards the one-time setup in show(). Once true it stays true, so later shows reuse the
     * inflated views and listeners.
     */
    private boolean is_init = false;

    public AuthDialog(Context context) {
        super(context);
    }


    @Override
    public void show() {
        super.show();
        // Only the first call builds the content; later calls just run the base show() above.
        if (!is_init) {
            is_init = true;
            setCancelable(true);
            setCanceledOnTouchOutside(true);
            super.showBottom(false, 0.85d);
            setContentView(R.layout.dialog_auth);
            getWindow().setWindowAnimations(R.style.cnlib_popupWindowAnim);
            // This runs after setContentView because findViewById searches the dialog_auth layout
            // inflated just before.
            setListeners();
        }
    }

    private void setListeners() {
        // throttleFirst passes the first tap and drops others within 500 units of
        // Config.windowDurationTimeUnit, so a double tap launches one screen.
        RxView.clicks(findViewById(R.id.btn_auth_health))
                .throttleFirst(500, Config.windowDurationTimeUnit)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        HealthAuthActivity.actionStart(mContext, HealthAuthActivity.VALUE_TYPE_0);
                        dismiss();
                    }
                });
        RxView.clicks(findViewById(R.id.btn_auth_deposit))
                .throttleFirst(500, Config.windowDurationTimeUnit)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        mContext.startActivity(new Intent(mContext, DepositActivity.class));
                        dismiss();
                    }
                });
    }
}
