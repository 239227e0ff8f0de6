/*
 * Shows a waiting-for-review screen, which HealthAuthActivity opens after a submission when
 * is_money() is false. It has two throttled buttons: close finishes the screen, and deposit opens
 * DepositActivity and then finishes.
 */
package com.ixnolix.base.person.activity;

import android.content.Intent;
import android.os.Bundle;

import com.jakewharton.rxbinding2.view.RxView;
import com.ixnolix.base.R;
import com.ixnolix.base.app.common.config.Config;
import com.ixnolix.base.app.framework.activity.BaseActivity;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

/**
 * 提交审核 - 等待审核
 */

public class HealthIngActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_ing);
        super.initToolbar(R.string.text_person_21, true);
        setListeners();
    }

    private void setListeners() {
        //关闭
        RxView.clicks(findView(R.id.btn_close)).throttleFirst(500L, Config.windowDurationTimeUnit)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        finish();
                    }
                });

        //立即充值
        RxView.clicks(findView(R.id.btn_deposit)).throttleFirst(500L, Config.windowDurationTimeUnit)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        // Calling finish() after startActivity puts DepositActivity in place of
                        // this screen, so going back from the deposit page skips the waiting page.
                        startActivity(new Intent(HealthIngActivity.this, DepositActivity.class));
                        finish();
                    }
                });

    }

}
