package com.ixnolix.base.login.helper;

import android.app.Activity;

import com.ixnolix.base.app.agent.TAgent;
import com.ixnolix.base.login.dialog.LoginDialog;

/**
 * 需要登录的操作前检查登录状态
 */
public class LoginHelper {

    /**
     * 已登录返回 true；未登录时弹出登录弹窗并返回 false
     */
    public static boolean check(Activity activity) {
        if (TAgent.getIntance().getAccountCache().isLogined()) {
            return true;
        }
        new LoginDialog(activity).show();
        return false;
    }
}
