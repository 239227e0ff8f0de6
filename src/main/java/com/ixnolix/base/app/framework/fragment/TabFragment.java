/*
 * Base class for fragments that live as tabs and defer their work until they are both created and
 * visible. onCreateView inflates the root once and marks the fragment prepared. setUserVisibleHint
 * records visibility and calls onVisible, which runs lazyInjectView one time and lazyLoad until a
 * subclass reports a load through setLazyLoaded. Helpers set up a toolbar on an AppCompatActivity
 * host and size a placeholder status bar.
 */
package com.ixnolix.base.app.framework.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnolix.base.R;
import com.ixnolix.base.app.agent.TAgent;
import com.ixnolix.cnlib.framework.fragment.TFragment;

/**
 * Fragment框架(适用于以Tab而存在的Fragment)
 */
public abstract class TabFragment extends TFragment {

    /** 初始化视图填充项 **/
    private boolean isInjectView = false;
    /**
     * Set once the root view is inflated. onVisible does nothing before then, because the views
     * that lazyInjectView looks up do not exist yet.
     */
    private boolean isPrepared = false;

    /** 标识目前Fragment是否可见 **/
    protected boolean isVisible = false;

    /** 标识目前是否被懒加载过 **/
    private boolean isLazyLoaded = false;

    /** 是否在onCreateView时直接触发onVisible **/
    private boolean isTakeToOnVisible = false;

    /**
     * Set this before onCreateView when the fragment starts visible, such as the first tab, so it
     * loads without waiting for another visibility change.
     */
    public void setTakeToOnVisible(boolean takeToOnVisible) {
        isTakeToOnVisible = takeToOnVisible;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root is inflated only once and reused when the view is recreated, so views found
        // earlier stay attached to it.
        if (mRootView == null){
            mRootView = inflater.inflate(getLayoutResId(), container, false);
            isPrepared = true;
        }
        // onVisible still checks isVisible, so this call takes effect only if
        // setUserVisibleHint(true) has already arrived.
        if (isTakeToOnVisible){
            onVisible();
        }
        return mRootView;
    }

    /**
     * 初始化标题栏
     */
    protected void initToolbar(@StringRes int titleRes, boolean displayHomeAsUpEnabled){
        // The layout must contain tl_toolbar and tv_title, and the host must be an
        // AppCompatActivity, or the cast fails. The built-in title is hidden so that tv_title
        // shows the text.
        Toolbar mToolBar = (Toolbar) mRootView.findViewById(R.id.tl_toolbar);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(mToolBar);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView mTitleTv = (TextView) mRootView.findViewById(R.id.tv_title);
        if (titleRes > 0){
            mTitleTv.setText(titleRes);
        }
        // The default of 0 keeps the layout's own colour.
        if (setTitleTextColor() > 0){
            mTitleTv.setTextColor(getResources().getColor(setTitleTextColor()));
        }
        if (activity.getSupportActionBar()!=null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(displayHomeAsUpEnabled);
            if (displayHomeAsUpEnabled) {
                activity.getSupportActionBar().setHomeAsUpIndicator(setHomeAsUpIndicator());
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


    @LayoutRes
    protected abstract int getLayoutResId();

    /**
     * 设置是否懒加载过
     */
    protected void setLazyLoaded(boolean lazyLoaded){
        this.isLazyLoaded = lazyLoaded;
    }

    /**
     * 判断当前Fragment是否被懒加载过
     */
    protected boolean isLazyLoaded(){
        return isLazyLoaded;
    }

    /**
     * 根据可见性触发懒加载
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility can arrive before the view exists. In that case onVisible returns early, and
        // the work happens in the later onCreateView call when isTakeToOnVisible is set, or on the
        // next visible hint.
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    protected void onVisible() {
        // Both flags are needed: prepared guarantees the root view exists, and visible limits the
        // work to the tab on screen. Injection runs once; lazyLoad repeats on each showing until
        // setLazyLoaded(true).
        if (isPrepared && isVisible) {
            if (!isInjectView) {
                isInjectView = true;
                // 视图填充
                lazyInjectView();
            }
            if (!isLazyLoaded) {
                lazyLoad();
            }
        }
    }

    /**
     * 对用户不可见时回调
     */
    protected void onInvisible() {}

    /**
     * 初始化视图填充
     */
    protected abstract void lazyInjectView();

    /**
     * 懒加载耗时操作
     */
    protected abstract void lazyLoad();

    /**
     * 使用占位状态栏
     * @param view 占位状态栏
     * @param bgColor 背景颜色
     */
    protected void initStatusBar(View view, @ColorRes int bgColor){
        // Below KitKat the placeholder keeps its layout size. From KitKat on, it takes the cached
        // status bar height and full width.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            int height = TAgent.getIntance().getTCache().getStatus_height();
            view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            view.getLayoutParams().height = height;
            view.setBackgroundColor(getContext().getResources().getColor(bgColor));
        }
    }



}
