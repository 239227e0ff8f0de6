package com.ixnolix.base.login.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.ixnolix.base.R;
import com.ixnolix.base.login.helper.LoginForm;
import com.ixnolix.cnlib.framework.dialog.BaseDialog;
import com.umeng.socialize.UMShareAPI;

/**
 * 登录弹窗：与登录页相同的表单，登录成功后关闭弹窗并进入应用
 */
public class LoginDialog extends BaseDialog {

    private LoginForm loginForm = null;

    public LoginDialog(Activity activity) {
        super(activity);
        setContentView(R.layout.dialog_login);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        loginForm = new LoginForm(activity, findViewById(R.id.ll_login_form)) {
            @Override
            protected void onLoginSuccess() {
                dismiss();
            }
        };
    }

    @Override
    public void show() {
        super.show();
        getWindow().setLayout((int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.85d),
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 由所在 Activity 转交的结果（微信授权）
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        UMShareAPI.get(mContext).onActivityResult(requestCode, resultCode, data);
    }
}
