/*
 * Drives the album-add screen. Image uploads finish in the two overridden BaseUploadPresenter
 * hooks, which pass the URLs or the error to the view, and save sends the chosen pictures to
 * AlbumBiz. When a save succeeds, the returned album items are merged into the cached user info
 * before the view is told, so code that reads the cache sees the new photos.
 */
package com.ixnolix.base.person.api.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.ixnolix.base.app.agent.TAgent;
import com.ixnolix.base.app.common.api.presenter.BaseUploadPresenter;
import com.ixnolix.base.app.common.api.subscriber.BaseSubscriber;
import com.ixnolix.base.person.api.bizs.IAlbumBiz;
import com.ixnolix.base.person.api.bizs.impl.AlbumBiz;
import com.ixnolix.base.person.api.views.IAlbumAddView;
import com.ixnolix.cnlib.common.utils.format.StringUtil;

public class AlbumAddPresenter extends BaseUploadPresenter {
    private IAlbumAddView addView = null;
    private IAlbumBiz addBiz = null;

    public AlbumAddPresenter(IAlbumAddView addView) {
        this.addView = addView;
    }

    @Override
    protected void uploadSuccess(Context ctx, String[] urls) {
        addView.uploadSuccess(urls);
    }

    @Override
    protected void uploadFailure(String error) {
        // Upload errors use the same saveFailure callback as save errors, so the view cannot tell
        // the two apart.
        addView.saveFailure(error);
    }

    public void save(Context ctx, String pics) {
        // The biz is created on the first save and reused for later calls.
        if (addBiz == null) {
            addBiz = new AlbumBiz();
        }
        addBiz.save(pics, new BaseSubscriber<JSONArray>(ctx) {
            @Override
            protected void onSuccess(JSONArray items, String msg) {
                // An empty or missing array leaves the cache untouched, but the view is still told
                // the save succeeded.
                if (!StringUtil.isEmpty(items)) {
                    TAgent.getIntance().getAccountCache().getUserInfo().pareAlbums(items, true);
                }
                addView.saveSuccess(msg);
            }

            @Override
            protected void onFailure(int errorCode, String errorMsg) {
                addView.saveFailure(errorMsg);
            }
        });
    }
}
