/*
 * Hosts the login form inside ll_login_form. LoginForm carries out the login, while this activity
 * only closes itself on success and forwards activity results to the Umeng share SDK.
 */
package com.ixnolix.base.login.activity;

import android.content.Intent;
import android.os.Bundle;

import com.ixnolix.base.R;
import com.ixnolix.base.app.framework.activity.BaseActivity;
import com.ixnolix.base.login.helper.LoginForm;
import com.umeng.socialize.UMShareAPI;

/**
 * 登录页：手机号验证码登录、微信登录，登录成功后由 TAgent.intoApp 进入应用
 */
public class LoginActiviy extends BaseActivity {

    private LoginForm loginForm = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initToolbar(R.string.text_login_title, true);
        // On success this screen only finishes itself; it starts no other screen here.
        loginForm = new LoginForm(this, findView(R.id.ll_login_form)) {
            @Override
            protected void onLoginSuccess() {
                finish();
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 微信授权的结果交给友盟
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
