/*
 * Tracks the app's live activities through Application lifecycle callbacks. Created activities are
 * appended and destroyed ones removed, so the list is in creation order. LocationService starts
 * when the first activity is created and stops when the last one is destroyed. A count of
 * started-but-not-stopped activities tells foreground from background, and pause and resume are
 * passed to UmengAgent. Nothing is tracked until initActivityLifeCycle has been called.
 */
package com.ixnolix.base.app.common;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.ixnolix.base.app.agent.UmengAgent;
import com.ixnolix.base.login.activity.MainActivity;
import com.ixnolix.cnlib.common.utils.log.LogUtil;
import com.ixnolix.cnlib.common.utils.service.LocationService;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity管理类
 */
public class ActivityCollector {
    /**
     * Created once and reused, so unregisterActivityLifeCycle removes the same object that was
     * registered.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = null;
    private List<Activity> activities = new ArrayList<Activity>();
    private int lifeCount = 0;                          //已启动且未停止的Activity数量 - 用于监听App切前后台状态

    private void addActivity(Activity activity) {
        // The contains check keeps an activity from being listed twice.
        if (!activities.contains(activity)) activities.add(activity);
    }

    private void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * True while at least one activity is started, that is, while the app is in the foreground.
     */
    public boolean isLife() {
        return lifeCount > 0;
    }

    /**
     * Compares exact classes, so a subclass of clz is still finished; for example
     * finishAll(MainActivity.class) keeps MainActivity instances and finishes all others that are
     * not already finishing.
     */
    public void finishAll(Class clz) {
        for (Activity activity : activities) {
            if (activity.getClass() != clz && !activity.isFinishing())
                activity.finish();
        }
    }

    /**
     * The most recently created activity that has not yet been destroyed.
     */
    public Activity getTopActivity() {
        if (activities != null && activities.size() > 0)
            return activities.get(activities.size() - 1);
        return null;
    }

    /**
     * instanceof also matches subclasses of MainActivity; the first match in creation order wins.
     */
    public Activity getMainActivity() {
        if (activities != null && activities.size() > 0) {
            for (Activity activity : activities) {
                if (activity instanceof MainActivity) {
                    return activity;
                }
            }
        }
        return null;
    }

    //////////////////////////////////////// ActivityLifeCycle //////////////////////////////////////////
    public void initActivityLifeCycle(Application application) {
        // These callbacks exist only from API 14; on older versions nothing is registered and the
        // list stays empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (lifecycleCallbacks == null) {
                lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                        // The empty check runs before the add, so only the first activity starts
                        // the service.
                        if (activities == null || activities.size() == 0)
                            activity.startService(new Intent(activity, LocationService.class));
                        addActivity(activity);
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        // Removing first lets the last destroyed activity see an empty list and
                        // stop the service.
                        removeActivity(activity);
                        if (activities == null || activities.size() == 0)
                            activity.stopService(new Intent(activity, LocationService.class));
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                        UmengAgent.onPause(activity);
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        UmengAgent.onResume(activity);
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                        // The log fires only on 0 to 1 here and 1 to 0 below; when A opens B, B
                        // starts before A stops, so the count goes 1, 2, 1 with no background log.
                        if (lifeCount == 0) {
                            LogUtil.d("Application", ">>>>>>>>>>>>>>>>>>>切到前台  lifecycle");
                        }
                        lifeCount++;
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                        lifeCount--;
                        if (lifeCount == 0) {
                            LogUtil.d("Application", ">>>>>>>>>>>>>>>>>>>切到后台  lifecycle");
                        }
                    }
                };
            }
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    public void unregisterActivityLifeCycle(Application application) {
        // Does nothing if initActivityLifeCycle never created the callbacks.
        if (lifecycleCallbacks != null) {
            application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }
}
