/*
 * Runs health certification in two flows that share one lazily created HealthAuthBiz. In the
 * first, an uploaded image's first URL is sent to submitAuthUrl; on success the cached health info
 * gets auth status 2 and that image URL, and an RxBus event is posted. In the second, jumpAuth
 * calls the biz method of the same name and, on success, sets the cached health status flag to
 * true.
 */
package com.ixnolix.base.person.api.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.eggsy.rxbus.RxBus;
import com.ixnolix.base.app.agent.TAgent;
import com.ixnolix.base.app.common.api.presenter.BaseUploadPresenter;
import com.ixnolix.base.app.common.api.subscriber.BaseSubscriber;
import com.ixnolix.base.app.common.config.RxbusTagConfig;
import com.ixnolix.base.person.api.bizs.IHealthAuthBiz;
import com.ixnolix.base.person.api.bizs.impl.HealthAuthBiz;
import com.ixnolix.base.person.api.views.IHealthAuthView;

public class HealthAuthPresenter extends BaseUploadPresenter {
    private IHealthAuthView authView = null;
    private IHealthAuthBiz authBiz = null;

    public HealthAuthPresenter(IHealthAuthView view) {
        this.authView = view;
    }

    @Override
    protected void uploadSuccess(final Context ctx, String[] urls) {
        if (authBiz == null) {
            authBiz = new HealthAuthBiz();
        }
        // Only the first URL is used, so urls must be non-null and hold at least one element or
        // this line throws.
        final String url = urls[0];
        authBiz.submitAuthUrl(url, new BaseSubscriber<JSONObject>(ctx) {
            @Override
            protected void onSuccess(JSONObject items, String msg) {
                // The cache is written only after the server accepts the URL, so a failed submit
                // leaves the previous status in place.
                TAgent.getIntance().getAccountCache().getUserInfo().getHealthInfo().setAuth_status(2);
                // Posted under TAG_HEALTH_AUTH_CHANGED so that other subscribers can react to the
                // new status.
                RxBus.post(RxbusTagConfig.TAG_HEALTH_AUTH_CHANGED);
                TAgent.getIntance().getAccountCache().getUserInfo().getHealthInfo().setUrl_img(url);
                authView.authSuccess(msg);
            }

            @Override
            protected void onFailure(int errorCode, String errorMsg) {
                authView.authFailure(errorMsg);
            }
        });
    }

    @Override
    protected void uploadFailure(String error) {
        authView.authFailure(error);
    }

    public void jumpAuth(Context ctx) {
        if (authBiz == null) {
            authBiz = new HealthAuthBiz();
        }
        authBiz.jumpAuth(new BaseSubscriber(ctx) {
            @Override
            protected void onSuccess(Object items, String msg) {
                // Only the status flag changes here; the auth status and the image URL are left
                // untouched.
                TAgent.getIntance().getAccountCache().getUserInfo().getStatusInfo().setHealth_status(true);
                authView.jumpSuccess(msg);
            }

            @Override
            protected void onFailure(int errorCode, String errorMsg) {
                authView.jumpFailure(errorMsg);
            }
        });
    }
}
