/*
 * Keeps the current account in memory and mirrors its id and token into SysPreferences. The
 * constructor restores the account id from storage. saveUserInfos parses server JSON into a
 * UserInfo, pushes the profile to the chat agent and can persist the uid and token. clear wipes
 * both memory and storage.
 */
package com.ixnolix.base.app.agent.cache;

import com.alibaba.fastjson.JSONObject;
import com.ixnolix.base.app.common.preference.SysPreferences;
import com.ixnolix.base.person.api.model.UserInfo;
import com.ixnolix.cnlib.common.utils.format.StringUtil;
import com.ixnolix.ease.chat.EaseMobAgent;

/**
 * 当前账户数据（用户信息）缓存
 */
public class AccountCache {

    /**
     * 当前用户账户id
     */
    private String account;

    /**
     * 当前用户 账户所有数据
     */
    private UserInfo userInfo;

    public AccountCache() {
        this.account = SysPreferences.getUserAccount();
    }

    /**
     * 清空用户信息
     */
    public void clear() {
        this.account = null;
        this.userInfo = null;

        //清空本地缓存数据
        SysPreferences.saveUserAccount("");
        // Empty values make isLogined return false from now on.
        SysPreferences.saveUserToken("");
    }

    public String getAccount() {
        return account;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * 判断当前是否已经登录
     * @return
     */
    public boolean isLogined() {
        // Reads storage rather than the fields, so it returns true after a restart even before any
        // userInfo has been parsed; both id and token must be non-empty.
        String uid = SysPreferences.getUserAccount();
        String token = SysPreferences.getUserToken();

        return !StringUtil.isEmpty(uid) && !StringUtil.isEmpty(token);
    }

    /**
     * 保存解析好的 用户信息数据
     *
     * @param jsonObj
     * @param isRefreshSysAcount 是否 刷新保存当前系统用户数据
     */
    public void saveUserInfos(JSONObject jsonObj, boolean isRefreshSysAcount) {
        // A fresh object is used when none exists or when the system account is being refreshed;
        // otherwise parsing reuses the existing object.
        if (userInfo == null || isRefreshSysAcount) {
            userInfo = new UserInfo();
        }

        userInfo.parseJson(jsonObj);

        refreshSysAcount(isRefreshSysAcount);
    }

    /**
     * 刷新当前用户信息对象
     * @param isRefreshSysAcount
     */
    private void refreshSysAcount(boolean isRefreshSysAcount) {
        //更新环信数据
        EaseMobAgent.getInstance().saveEaseUser(userInfo.getBaseInfo().getUid_md5(),
                userInfo.getBaseInfo().getUid(),
                userInfo.getBaseInfo().getAvatar_url(),
                userInfo.getBaseInfo().getName());

        // The chat profile is updated on every save, but the account id and token are stored only
        // when the refresh flag is set.
        if (isRefreshSysAcount) {
            //保存当前系统 用户数据
            account = userInfo.getBaseInfo().getUid();
            SysPreferences.saveUserAccount(account);
            SysPreferences.saveUserToken(userInfo.getToken());
        }
    }
}
