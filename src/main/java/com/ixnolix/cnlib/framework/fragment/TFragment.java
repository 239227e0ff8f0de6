/*
 * Fragment base whose findView searches mRootView, which a subclass must assign before any lookup,
 * or the call throws NullPointerException.
 */
package com.ixnolix.cnlib.framework.fragment;

import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Fragment基类
 */
public class TFragment extends Fragment {

    protected View mRootView = null;

    public <T extends View> T findView(@IdRes int id) {
        return mRootView.findViewById(id);
    }
}
