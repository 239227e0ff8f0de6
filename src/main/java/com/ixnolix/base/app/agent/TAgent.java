/*
 * Process-wide singleton that TApplication fills through init with the application context, a
 * TCache, an ActivityCollector and the push, third-party and chat SDK setup; screens reach all of
 * these through getIntance. It also routes a logged-in user to the first unfinished onboarding
 * step or to MainActivity. It signs out back to LauncherActivity, and it compares the newest
 * version from server configuration with the cached app version. getContext, getTCache and
 * getCollector return null until init has run.
 */
package com.ixnolix.base.app.agent;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.ixnolix.base.R;
import com.ixnolix.base.app.agent.cache.AccountCache;
import com.ixnolix.base.app.agent.cache.TCache;
import com.ixnolix.base.app.common.ActivityCollector;
import com.ixnolix.base.app.maker.TipMaker;
import com.ixnolix.base.jpush.JpushAgent;
import com.ixnolix.base.login.activity.LauncherActivity;
import com.ixnolix.base.login.activity.MainActivity;
import com.ixnolix.base.person.activity.AuthFeeActivity;
import com.ixnolix.base.person.activity.HealthAuthActivity;
import com.ixnolix.base.person.activity.InfosFillInActivity;
import com.ixnolix.base.person.api.model.UserStatusInfo;
import com.ixnolix.cnlib.common.utils.format.StringUtil;
import com.ixnolix.cnlib.framework.dialog.ToastDialog;
import com.ixnolix.ease.chat.EaseMobAgent;

/**
 * 应用全局代理：上下文、缓存、Activity管理，以及登录后的页面流转
 */
public class TAgent {

    private static TAgent instance = null;

    private Context context;
    private TCache tCache;
    private ActivityCollector collector;
    private AccountCache accountCache;
    /**
     * 系统配置（configs/system_switch）给出的最新版本号，未取到时为 null
     */
    private String newestVersion;

    /**
     * synchronized so that concurrent first calls still create only one instance; its fields stay
     * unset until init is called.
     */
    public static synchronized TAgent getIntance() {
        if (instance == null) {
            instance = new TAgent();
        }
        return instance;
    }

    /**
     * 启动时由 Application 调用：先保存上下文（偏好设置依赖它），再初始化各模块
     */
    public void init(Application application) {
        context = application.getApplicationContext();
        tCache = new TCache();
        tCache.init(context);
        collector = new ActivityCollector();
        collector.initActivityLifeCycle(application);
        JpushAgent.getIntance().init(context);
        ThirdPartyAgent.getInstance().initPlatform(context, false);
        EaseMobAgent.getInstance().init(context);
    }

    public Context getContext() {
        return context;
    }

    public TCache getTCache() {
        return tCache;
    }

    public ActivityCollector getCollector() {
        return collector;
    }

    /**
     * Created on first use rather than in init; synchronized keeps a single instance across
     * threads.
     */
    public synchronized AccountCache getAccountCache() {
        if (accountCache == null) {
            accountCache = new AccountCache();
        }
        return accountCache;
    }

    /**
     * 登录后按资料、健康认证、申请费的状态进入相应页面
     */
    public void intoApp(Activity activity) {
        // The checks run in a fixed order (profile, then health certification, then fee), so a
        // user missing several steps is sent to the earliest one; MainActivity opens only when all
        // three pass.
        UserStatusInfo statusInfo = getAccountCache().getUserInfo().getStatusInfo();
        if (!statusInfo.isInfo_status()) {
            activity.startActivity(new Intent(activity, InfosFillInActivity.class));
        } else if (!statusInfo.isHealth_status()) {
            HealthAuthActivity.actionStart(activity, HealthAuthActivity.VALUE_TYPE_2);
        } else if (!statusInfo.isAuth_fees_status()) {
            activity.startActivity(new Intent(activity, AuthFeeActivity.class));
        } else {
            intoMainActivity(activity);
        }
    }

    public void intoMainActivity(Activity activity) {
        activity.startActivity(new Intent(activity, MainActivity.class));
        // Starts MainActivity before handing its class to the collector's finishAll.
        collector.finishAll(MainActivity.class);
    }

    /**
     * 退出登录：清空账户，退出聊天账号与推送别名，回到启动页
     */
    public void signOut(Activity activity) {
        // Account data is cleared before the chat logout and the push alias reset, so anything
        // reading the account cache afterwards finds no user.
        getAccountCache().clear();
        EaseMobAgent.getInstance().logout();
        JpushAgent.getIntance().setAlias(null);
        // FLAG_ACTIVITY_CLEAR_TOP reuses a LauncherActivity already in the task and finishes the
        // activities above it.
        activity.startActivity(new Intent(activity, LauncherActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        collector.finishAll(LauncherActivity.class);
    }

    public void setNewestVersion(String newestVersion) {
        this.newestVersion = newestVersion;
    }

    /**
     * 检查更新：有比当前版本新的版本时提示用户；isManual 为 true（用户手动检查）时，已是最新也告知
     */
    public void checkUpdate(Activity activity, boolean isManual) {
        // An automatic check shows nothing when no newer version is known, including when
        // setNewestVersion was never called.
        if (isNewer(newestVersion, tCache.getApp_version())) {
            TipMaker.builder(activity, StringUtil.format(activity, R.string.person_update_new, newestVersion))
                    .setRightButtonOnly(true)
                    .setRightLabel(R.string.text_boys_sys_20)
                    .create().show();
        } else if (isManual) {
            ToastDialog.showToast(activity, R.string.person_update_latest);
        }
    }

    /**
     * 按"."分段逐段比较数字，如 1.0.10 比 1.0.9 新；缺少的段按 0 算
     */
    private static boolean isNewer(String version, String current) {
        // A missing or empty version on either side counts as not newer.
        if (StringUtil.isEmpty(version) || StringUtil.isEmpty(current)) {
            return false;
        }
        String[] versionParts = version.split("\\.");
        String[] currentParts = current.split("\\.");
        for (int i = 0; i < Math.max(versionParts.length, currentParts.length); i++) {
            // Integer.parseInt throws NumberFormatException for a non-numeric part such as
            // "1.0-beta", and nothing here catches it.
            int x = i < versionParts.length ? Integer.parseInt(versionParts[i].trim()) : 0;
            int y = i < currentParts.length ? Integer.parseInt(currentParts[i].trim()) : 0;
            // The first differing part decides: 2.1 against 2.0.9 compares 2 with 2, then 1 with
            // 0, giving true. 1.0 against 1.0.0 never differs and returns false.
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }
}
