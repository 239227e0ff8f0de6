/*
 * Base class for fragments that set themselves up as soon as their view exists, without regard to
 * visibility. onCreateView inflates the root once and reuses it, and onViewCreated calls
 * onInitReady only the first time for each instance. initStatusBar sizes a placeholder view to the
 * cached status bar height.
 */
package com.ixnolix.base.app.framework.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnolix.base.app.agent.TAgent;
import com.ixnolix.cnlib.common.utils.log.LogUtil;
import com.ixnolix.cnlib.framework.fragment.TFragment;

/**
 * Fragment框架(视图创建后通过onInitReady初始化)
 */
public abstract class TabFragment2 extends TFragment {

    /** 初始化标记 **/
    private boolean is_init = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtil.ui("fragment: "+getClass().getSimpleName()+" onCreateView");
        // Reusing the root keeps the views that onInitReady set up attached when the view is
        // recreated.
        if (mRootView == null){
            mRootView = inflater.inflate(getLayoutResId(), container, false);
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        LogUtil.ui("fragment: "+getClass().getSimpleName()+" onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // The is_init flag stops onInitReady from running again when onViewCreated repeats for the
        // same instance.
        if (!is_init){
            is_init  = true;
            // 初始化
            onInitReady();
        }
    }

    @LayoutRes
    protected abstract int getLayoutResId();

    protected abstract void onInitReady();

    /**
     * 使用占位状态栏
     * @param viewId 占位状态栏ID
     * @param bgColor 背景颜色
     */
    protected void initStatusBar(@IdRes int viewId, @ColorRes int bgColor){
        // A viewId or bgColor of 0 skips sizing or colouring. Below KitKat the placeholder is left
        // as laid out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && viewId>0){
            int height = TAgent.getIntance().getTCache().getStatus_height();
            findView(viewId).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            findView(viewId).getLayoutParams().height = height;
            if (bgColor > 0) {
                findView(viewId).setBackgroundColor(getContext().getResources().getColor(bgColor));
            }
        }
    }



}
