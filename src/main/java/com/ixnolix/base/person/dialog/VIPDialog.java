/*
 * A bottom dialog sends the user to the VIP center. An optional tip set through the chainable
 * setTip_label replaces the layout's tip text. Its one button opens VIPCenterActivity and closes
 * the dialog. The setup, tip included, runs only on the first show().
 */
package com.ixnolix.base.person.dialog;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.ixnolix.base.R;
import com.ixnolix.base.app.common.config.Config;
import com.ixnolix.base.person.activity.VIPCenterActivity;
import com.ixnolix.cnlib.common.utils.format.StringUtil;
import com.ixnolix.cnlib.framework.dialog.BaseDialog;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

public class VIPDialog extends BaseDialog {

    private boolean is_init = false;
    private String tip_label = null;

    public VIPDialog(Context context) {
        super(context);
    }

    /**
     * Returns this for chaining. The label is read only during the first show(), so one set after
     * that is never displayed.
     */
    public VIPDialog setTip_label(String tip_label) {
        this.tip_label = tip_label;
        return this;
    }

    @Override
    public void show() {
        super.show();
        if (!is_init) {
            is_init = true;
            setCancelable(true);
            setCanceledOnTouchOutside(true);
            super.showBottom(false, 0.85d);
            setContentView(R.layout.dialog_vip);
            getWindow().setWindowAnimations(R.style.cnlib_popupWindowAnim);

            // An empty label leaves the text dialog_vip already holds in tv_tip.
            if (!StringUtil.isEmpty(tip_label)) {
                ((TextView) findViewById(R.id.tv_tip)).setText(tip_label);
            }

            setListeners();
        }
    }

    private void setListeners() {
        // Taps within 500 units of Config.windowDurationTimeUnit after the first are dropped, so
        // one tap opens one screen.
        RxView.clicks(findViewById(R.id.btn_go_vip))
                .throttleFirst(500, Config.windowDurationTimeUnit)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        mContext.startActivity(new Intent(mContext, VIPCenterActivity.class));
                        dismiss();
                    }
                });
    }
}
