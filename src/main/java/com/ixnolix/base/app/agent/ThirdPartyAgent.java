/*
 * Wraps the social SDK for third-party login. A lazily created singleton registers platform
 * credentials and SDK settings in initPlatform, then getPlatformInfo asks a shared SDK handle for
 * a platform's user profile. UserInfoListener receives the result: it shows a progress dialog on
 * start and dismisses it on error, on cancel or in the success hook. Subclasses override
 * getUserInfoSuccess and read the stored platform and params.
 */
package com.ixnolix.base.app.agent;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.Log;
import com.ixnolix.base.R;
import com.ixnolix.base.app.maker.ProgressMaker;
import com.ixnolix.cnlib.common.utils.format.StringUtil;
import com.ixnolix.cnlib.common.utils.log.LogUtil;
import com.ixnolix.cnlib.framework.dialog.ToastDialog;

import java.util.Map;

/**
 * 第三方登录助手类
 */
public class ThirdPartyAgent {
    public static final String TAG = "ThirdPartyLoginHelper";
    /**
     * Key names that callers can use to read entries from UserInfoListener.params; no code in this
     * class reads them.
     */
    public static final String KEY_AUTH_PLATHFORM = "platform";
    public static final String KEY_AUTH_ACCESS_TOKEN = "access_token";
    public static final String KEY_AUTH_GENDER = "gender";
    public static final String KEY_AUTH_HEAD_URL = "iconurl";
    public static final String KEY_AUTH_NICKNAME = "name";
    public static final String KEY_AUTH_OPENID = "openid";
    public static final String KEY_AUTH_WEIBO_UID = "uid";
    public static final String KEY_AUTH_WEIXIN_UNIONID = "unionid";

    /**
     * Obtained once from the activity given to the first getPlatformInfo call and reused after
     * that.
     */
    private UMShareAPI umShareAPI = null;//uMeng 第三方登录授权模块

    private static ThirdPartyAgent thirdPartyLoginHelper;            //单例

    /**
     * Synchronized so that two threads making the first call at once still create only one
     * instance.
     */
    public static synchronized ThirdPartyAgent getInstance() {
        if (thirdPartyLoginHelper == null) {
            thirdPartyLoginHelper = new ThirdPartyAgent();
        }

        return thirdPartyLoginHelper;
    }

    /**
     * 初始化第三方 授权平台 SDK
     *
     * @param context
     * @param isDebugMode 是否开启调试模式
     */
    public void initPlatform(Context context, boolean isDebugMode) {
        String weiXinAppId = "YOUR_WEIXIN_APP_ID";
        String weixinAppSecret  = "YOUR_WEIXIN_APP_SECRET";

        // The credentials are registered only when both are non-empty; otherwise that platform
        // stays unconfigured.
        if (!StringUtil.isEmpty(weiXinAppId) && !StringUtil.isEmpty(weixinAppSecret)) {
            PlatformConfig.setWeixin(weiXinAppId, weixinAppSecret);
        }

        // SDK logging follows the debug flag for the whole process.
        Log.LOG = isDebugMode;

        // Requires authorization before user info is fetched and enables the share edit page; the
        // config takes effect only once it is set on the SDK for this context.
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        config.isOpenShareEditActivity(true);
        config.setSinaAuthType(1);

        UMShareAPI.get(context).setShareConfig(config);
    }


    /**
     * 获取相应平台的用户信息
     *
     * @param activity
     * @param share_media      授权平台
     * @param userInfoListener 获取用户信息监听
     */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA share_media, UserInfoListener userInfoListener) {
        if (umShareAPI == null) {
            umShareAPI = UMShareAPI.get(activity);
        }

        // The outcome is reported through the listener's callbacks, not by a return value.
        umShareAPI.getPlatformInfo(activity, share_media, userInfoListener);
    }

    /**
     * 友盟监听 用户信息获取 结果
     */
    public static class UserInfoListener implements UMAuthListener {
        /**
         * 用户授权结果保存
         */
        protected Map<String, String> params = null;

        /**
         * 授权的平台
         */
        protected String platform = null;

        /**
         * Used to show the progress dialog and the toasts, so it must be able to host UI.
         */
        private Context mContext;

        public UserInfoListener(Context ctx) {
            mContext = ctx;
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {
            ProgressMaker.showProgressDialog(mContext);
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            // A null result map is treated as a failure: it goes through onError with code 0 and
            // no throwable, so the dialog is dismissed and the failure toast is shown.
            if (map == null) {
                onError(share_media, 0, null);
            } else {
                // Platform and params are stored before the hook runs, so an overriding
                // getUserInfoSuccess can read them.
                platform = share_media.toString();
                params = map;

                getUserInfoSuccess(share_media);
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            ProgressMaker.dismissProgressDialog();

            ToastDialog.showToast(mContext, R.string.text_boys_sys_25);
            // String.valueOf prints "null" when no throwable was passed, as on the null-map path.
            LogUtil.d(TAG, share_media.toString() + "获取用户信息失败 ： " + String.valueOf(throwable));
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            ToastDialog.showToast(mContext, R.string.text_boys_sys_24);

            ProgressMaker.dismissProgressDialog();
        }

        /**
         * Overrides must call super or dismiss the dialog themselves, or the dialog shown in
         * onStart stays open.
         */
        protected void getUserInfoSuccess(SHARE_MEDIA share_media) {
            ProgressMaker.dismissProgressDialog();
        }
    }

}
