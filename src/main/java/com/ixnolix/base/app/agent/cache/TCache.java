/*
 * Caches device and app details gathered once in init: the distribution channel from manifest
 * metadata, phone brand, OS version, package name, version name and screen size in pixels. Until
 * init runs, the getters return null or 0. It also holds two filter objects for the home page
 * lists; they are created with the cache and shared by everyone who calls their getters. The
 * status bar height is worked out on demand from a system dimension resource.
 */
package com.ixnolix.base.app.agent.cache;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.Display;
import android.view.WindowManager;

import com.ixnolix.base.home.api.model.FilterVo;
import com.ixnolix.cnlib.common.utils.sys.DeviceUtil;

/**
 * 系统缓存
 */
public class TCache {

    private final String META_DATA_KEY_UMENG_CHANNEL = "UMENG_CHANNEL";

    /**
     * Kept so getStatus_height can read resources later, so init must run before that getter.
     */
    private Context mContext = null;

    /**
     * 渠道代码
     */
    private String umeng_channel;

    /**
     * 手机品牌
     */
    private String brand;

    /**
     * 手机系统
     */
    private String os;

    /**
     * 应用程序包名
     */
    private String app_id;

    /**
     * 应用程序版本
     */
    private String app_version;

    /**
     * 手机屏幕宽度
     */
    private int screen_width = 0;

    /**
     * 手机屏幕高度
     */
    private int screen_height = 0;

    /**
     * 手机状态栏高度
     */
    private int status_height = 0;

    /**
     * 定位模块是否已初始化
     */
    private boolean isLocationInit = false;

    public void init(Context context) {
        this.mContext = context;

        // If the package lookup throws, every field not yet assigned keeps its default.
        try {
            PackageManager packageManager = context.getPackageManager();
            // GET_META_DATA is required for applicationInfo.metaData to be filled in.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            //获取渠道代码
            umeng_channel = applicationInfo.metaData.getString(META_DATA_KEY_UMENG_CHANNEL, "developer_android");

            brand = DeviceUtil.getPhoneBrand();
            os = DeviceUtil.getOSVersion();
            app_id = context.getPackageName();

            // Only versionName is read from this PackageInfo.
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            app_version = packageInfo.versionName;

            //屏幕宽、高
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            // Size of the default display in pixels.
            screen_width = display.getWidth();
            screen_height = display.getHeight();

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public String getUmeng_channel() {
        return umeng_channel;
    }

    public String getBrand() {
        return brand;
    }

    public String getOs() {
        return os;
    }

    public String getApp_id() {
        return app_id;
    }

    public String getApp_version() {
        return app_version;
    }

    public int getScreen_width() {
        return screen_width;
    }

    public int getScreen_height() {
        return screen_height;
    }

    public int getStatus_height() {
        // A non-zero field is returned directly; the field starts at 0.
        if (this.status_height != 0) {
            return this.status_height;
        }

        int status_height = 38;
        // getIdentifier returns 0 when the resource does not exist, so 38 px is used then;
        // otherwise the system dimension is returned, converted to pixels.
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            status_height = mContext.getResources().getDimensionPixelSize(resourceId);
        }

        return status_height;
    }

    /**
     * 首页 推荐  筛选 数据实体类
     */
    private FilterVo filterRecommendVo = new FilterVo();

    /**
     * 首页 附近  筛选 数据实体类
     */
    private FilterVo filterNearybyVo = new FilterVo();

    /**
     * Returns the same instance on every call, so changes made by callers are seen by later
     * callers.
     */
    public FilterVo getFilterRecommendVo() {
        return filterRecommendVo;
    }

    public FilterVo getFilterNearybyVo() {
        return filterNearybyVo;
    }

    /**
     * 定位模块是否已初始化
     *
     * @return
     */
    public boolean isLocationInit() {
        // Starts false.
        return isLocationInit;
    }

}
