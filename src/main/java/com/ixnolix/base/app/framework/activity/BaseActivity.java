/*
 * Base activity for the app's screens. It applies a light status bar mode on create, tracks
 * whether it is in the foreground, and lays out a toolbar whose title goes into a tv_title
 * TextView instead of the action bar's own title. Subclasses steer that toolbar through the
 * setTitleTextColor and setHomeAsUpIndicator hooks, which initToolbar reads. It also detects the
 * navigation bar and its height, and wraps postponing and resuming enter transitions on API 22 and
 * above.
 */
package com.ixnolix.base.app.framework.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.StringRes;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.ixnolix.base.R;
import com.ixnolix.base.app.agent.TAgent;
import com.ixnolix.cnlib.common.utils.sys.StatusbarUtil;
import com.ixnolix.cnlib.framework.activity.TActivity;

public class BaseActivity extends TActivity {

    /**
     * True from onResume until onPause, and cleared before super.onPause runs.
     */
    protected boolean isForeground = false;

    protected TextView mTitleTv = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusbarUtil.StatusBarLightMode(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }

    protected void initStatusBar(@IdRes int view_id, @ColorRes int color){
        // Applies only on KITKAT and later. A view_id of 0 or less skips it. The width fills the
        // parent; the height is the cached status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && view_id > 0) {
            int height = TAgent.getIntance().getTCache().getStatus_height();
            findView(view_id).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            findView(view_id).getLayoutParams().height = height;
            if (color > 0) {
                findView(view_id).setBackgroundColor(getResources().getColor(color));
            }
        }
    }

    protected void initToolbar(@StringRes int titleId, boolean isFinishChose){
        initToolbar(titleId, isFinishChose, false);
    }

    /**
     * 初始化Toolbar
     */
    protected void initToolbar(@StringRes int titleId, boolean isFinishChose, boolean is_statusbar){
        if (is_statusbar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // With is_statusbar on KITKAT or later, fl_toolbar gets top padding equal to the
            // cached status bar height, so the toolbar sits below the status bar area.
            findView(R.id.fl_toolbar).setPadding(0, TAgent.getIntance().getTCache().getStatus_height(), 0, 0);
        } else {
            // In every other case the padding is reset to zero, so a toolbar padded earlier loses
            // it.
            findView(R.id.fl_toolbar).setPadding(0, 0, 0, 0);
        }

        Toolbar mToolBar = (Toolbar) findViewById(R.id.tl_toolbar);
        setSupportActionBar(mToolBar);
        // The action bar's own title is hidden, and setTitle below writes into tv_title instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        setTitle(titleId);
        // The hook returns 0 by default, which leaves tv_title's color unchanged; a subclass that
        // returns a color resource tints the title.
        if (setTitleTextColor() > 0) {
            if (mTitleTv == null) {
                mTitleTv = findView(R.id.tv_title);
            }
            mTitleTv.setTextColor(getResources().getColor(setTitleTextColor()));
        }
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(isFinishChose);
            // The custom back icon from setHomeAsUpIndicator is applied only when the up button is
            // shown.
            if (isFinishChose) {
                getSupportActionBar().setHomeAsUpIndicator(setHomeAsUpIndicator());
            }
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // The lookup is retried on each call while mTitleTv is null, so a layout without tv_title
        // just drops the title.
        if (mTitleTv == null) {
            mTitleTv = findView(R.id.tv_title);
        }
        if (mTitleTv != null) {
            mTitleTv.setText(title);
        }
    }

    @Override
    public void setTitle(@StringRes int titleId) {
        // A titleId of 0 or less is ignored, which leaves the current title text in place.
        if (titleId > 0) {
            if (mTitleTv == null) {
                mTitleTv = findView(R.id.tv_title);
            }
            if (mTitleTv != null) {
                mTitleTv.setText(titleId);
            }
        }
    }

    @ColorRes
    protected int setTitleTextColor(){
        return 0;
    }

    @DrawableRes
    protected int setHomeAsUpIndicator(){
        return R.mipmap.ic_home_back;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag;
        // The up button goes through onBackPressed, so any back handling a subclass overrides also
        // runs for it; this branch reports false.
        if (item.getItemId() == android.R.id.home){
            onBackPressed();
            flag = false;
        } else {
            flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 底部导航栏操作
    ///////////////////////////////////////////////////////////////////////////

    @SuppressLint("NewApi")
    public boolean checkDeviceHasNavigationBar() {
        boolean hasNavigationBar = false;
        // From API 17, a navigation bar is assumed when the full display height differs from the
        // usable height; for example, realSize.y 1920 against size.y 1794 gives true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            Point realSize = new Point();
            display.getSize(size);
            display.getRealSize(realSize);
            hasNavigationBar = realSize.y != size.y;
        } else {
            boolean menu = ViewConfiguration.get(this).hasPermanentMenuKey();
            boolean back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            // Before API 17, a hardware menu or back key is taken to mean there is no on-screen
            // bar.
            if (menu || back) {
                hasNavigationBar = false;
            } else {
                hasNavigationBar = true;
            }
        }
        return hasNavigationBar;
    }

    public int getNavigationBarHeight() {
        // Returns 0 whenever checkDeviceHasNavigationBar finds no bar, before any resource lookup.
        if (!checkDeviceHasNavigationBar()) {
            return 0;
        }
        Resources resources = getResources();
        // The height is read in pixels from the platform's own navigation_bar_height dimension in
        // the android package.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        //获取NavigationBar的高度
        return resources.getDimensionPixelSize(resourceId);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 转场动画所需
    ///////////////////////////////////////////////////////////////////////////

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    protected void postponeEnterTransitionForTransAnim(){
        // The test is greater than LOLLIPOP, so this runs on API 22 and up, matching the
        // TargetApi; a postponed transition waits until startPostponedEnterTransition releases it.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            postponeEnterTransition();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    protected void schedulePostponedEnterTransitionForTransAnim(final View view){
       if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
           // The transition starts just before the view's first draw, after layout. The listener
           // fires only once, and returning true lets that draw go ahead.
           view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
               @Override public boolean onPreDraw() {
                   // Remove our listener as we don't need it anymore.
                   view.getViewTreeObserver().removeOnPreDrawListener(this);
                   startPostponedEnterTransition();
                   return true;
               }
           });
       }
    }
}
