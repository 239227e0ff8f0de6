/*
 * Asks the backend whether the user may perform an action of a given type toward another user. It
 * shows a progress dialog while the request runs and reports a yes/no answer through IPowerResult.
 * On failure, the error code chooses the follow-up: a VIP dialog, an auth dialog, a tip dialog
 * that can open DepositActivity, or a toast. Some codes also rewrite the cached health auth status
 * and post TAG_HEALTH_AUTH_CHANGED on RxBus. The business object and both dialogs are created
 * lazily and kept in fields, so one presenter instance shares them across calls.
 */
package com.ixnolix.base.person.api.presenter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.eggsy.rxbus.RxBus;
import com.ixnolix.base.R;
import com.ixnolix.base.app.agent.TAgent;
import com.ixnolix.base.app.common.api.subscriber.BaseSubscriber;
import com.ixnolix.base.app.common.config.PowerConfig;
import com.ixnolix.base.app.common.config.RxbusTagConfig;
import com.ixnolix.base.app.maker.ProgressMaker;
import com.ixnolix.base.app.maker.TipMaker;
import com.ixnolix.base.person.activity.DepositActivity;
import com.ixnolix.base.person.api.bizs.IPowerBiz;
import com.ixnolix.base.person.api.bizs.impl.PowerBiz;
import com.ixnolix.base.person.api.views.IPowerResult;
import com.ixnolix.base.person.dialog.AuthDialog;
import com.ixnolix.base.person.dialog.VIPDialog;
import com.ixnolix.cnlib.common.utils.format.StringUtil;
import com.ixnolix.cnlib.framework.dialog.ToastDialog;

public class PowerPresenter {

    /**
     * Created on the first userPower call and reused for every later one.
     */
    private IPowerBiz powerBiz = null;

    private VIPDialog vipDialog = null;

    private AuthDialog authDialog = null;

    /**
     * The caller gets checkUserPowerResult with true from onSuccess, or with false from onFailure
     * after the error-specific dialog or toast has been shown.
     */
    public void userPower(final Context ctx, final String type, String to_uid, final IPowerResult result) {
        ProgressMaker.showProgressDialog(ctx);
        if (null == powerBiz)
            powerBiz = new PowerBiz();
        powerBiz.getPower(type, to_uid, new BaseSubscriber(ctx) {
            @Override
            protected void onSuccess(Object items, String msg) {
                ProgressMaker.dismissProgressDialog();
                result.checkUserPowerResult(type, true);
            }

            @Override
            protected void onFailure(int errorCode, String errorMsg) {
                ProgressMaker.dismissProgressDialog();
                if (errorCode == PowerConfig.ERRORCODE_10002) {
                    // If the message is empty, no dialog is shown for this code, but the false
                    // result is still delivered below.
                    if (!StringUtil.isEmpty(errorMsg))
                        getVipDialog(ctx).setTip_label(errorMsg).show();
                } else if (errorCode == PowerConfig.ERRORCODE_10005) { // 需要vip
                    getVipDialog(ctx).setTip_label(ctx.getResources().getString(R.string.text_person_124)).show();
                } else if (errorCode == PowerConfig.ERRORCODE_40000) {
                    // Codes 40000 and 50000 overwrite the cached health auth status (with 0 and 2)
                    // and post TAG_HEALTH_AUTH_CHANGED before any dialog is shown, so RxBus
                    // subscribers read the new value.
                    TAgent.getIntance().getAccountCache().getUserInfo().getHealthInfo().setAuth_status(0);
                    RxBus.post(RxbusTagConfig.TAG_HEALTH_AUTH_CHANGED);

                    getAuthDialog(ctx).show();
                } else if (errorCode == PowerConfig.ERRORCODE_50000) {
                    TAgent.getIntance().getAccountCache().getUserInfo().getHealthInfo().setAuth_status(2);
                    RxBus.post(RxbusTagConfig.TAG_HEALTH_AUTH_CHANGED);

                    authHealthIng(ctx);
                } else {
                    // For any other code, only the health-status, trend and like types set the
                    // cached auth status to 1 and post the change; every other type just gets the
                    // toast.
                    if (PowerConfig.TYPE_HEALTH_STATUS.equals(type) || PowerConfig.TYPE_TREND.equals(type) || PowerConfig.TYPE_LIKE.equals(type)) {
                        TAgent.getIntance().getAccountCache().getUserInfo().getHealthInfo().setAuth_status(1);
                        RxBus.post(RxbusTagConfig.TAG_HEALTH_AUTH_CHANGED);
                    }
                    ToastDialog.showToast(ctx, errorMsg);
                }
                result.checkUserPowerResult(type, false);
            }
        });
    }

    /**
     * While a dialog is alive it is returned as is and the new ctx is ignored; the dismiss
     * listener clears the field so the next call builds a dialog for the context passed then.
     */
    private VIPDialog getVipDialog(Context ctx) {
        if (null == vipDialog) {
            vipDialog = new VIPDialog(ctx);
            vipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    vipDialog = null;
                }
            });
        }
        return vipDialog;
    }

    private void authHealthIng(final Context ctx) {
        TipMaker.builder(ctx, R.string.text_person_126)
                .setTitleLabel(R.string.text_person_21)
                .setCanceledOnTouchOutside(true)
                .setCancelable(true)
                .setLeftLabel(R.string.text_person_125)
                .setRightLabel(R.string.text_person_116)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only the right button starts DepositActivity; any other click reaching
                        // this listener does nothing here.
                        if (view.getId() == R.id.right_btn) {
                            ctx.startActivity(new Intent(ctx, DepositActivity.class));
                        }
                    }
                })
                .create().show();
    }

    /**
     * Uses the same lazy create and clear-on-dismiss pattern as getVipDialog.
     */
    private AuthDialog getAuthDialog(Context ctx) {
        if (null == authDialog) {
            authDialog = new AuthDialog(ctx);
            authDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    authDialog = null;
                }
            });
        }
        return authDialog;
    }


}
