/*
 * Backs the personal page. getUserInfos loads user info for the account stored in SysPreferences
 * and saves it into the account cache. detelePhoto deletes album photos and, once the server
 * confirms, replaces the cached album list with the caller's list. Each biz is created on first
 * use and reused after that.
 */
package com.ixnolix.base.person.api.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.lzy.imagepicker.bean.ImageItem;
import com.ixnolix.base.app.agent.TAgent;
import com.ixnolix.base.app.common.api.subscriber.BaseSubscriber;
import com.ixnolix.base.app.common.preference.SysPreferences;
import com.ixnolix.base.person.api.bizs.IAlbumBiz;
import com.ixnolix.base.person.api.bizs.IInfosBiz;
import com.ixnolix.base.person.api.bizs.impl.AlbumBiz;
import com.ixnolix.base.person.api.bizs.impl.InfosBiz;
import com.ixnolix.base.person.api.views.IPersonView;
import com.ixnolix.cnlib.common.utils.format.StringUtil;

import java.util.ArrayList;

public class PersonPresenter {
    private IPersonView personView = null;
    private IInfosBiz infosBiz = null;
    private IAlbumBiz albumBiz = null;

    public PersonPresenter(IPersonView personView) {
        this.personView = personView;
    }

    public void getUserInfos(Context ctx) {
        if (infosBiz == null) {
            infosBiz = new InfosBiz();
        }
        // The account is read from SysPreferences at call time, so it must be stored before this
        // method runs.
        infosBiz.getUserInfos(SysPreferences.getUserAccount(), new BaseSubscriber<JSONObject>(ctx) {
            @Override
            protected void onSuccess(JSONObject items, String msg) {
                // The view is told only after the cache has been written, so it can read the fresh
                // data from the cache.
                TAgent.getIntance().getAccountCache().saveUserInfos(items, false);
                personView.getUserInfosSuccess();
            }

            @Override
            protected void onFailure(int errorCode, String errorMsg) {
                personView.getUserInfosFailure(errorMsg);
            }
        });
    }

    public void detelePhoto(Context ctx, final ArrayList<ImageItem> resultList, String ids) {
        // Empty ids send no request and report failure with a null message.
        if (StringUtil.isEmpty(ids)) {
            personView.deletePhotoFailure(null);
        } else {
            if (albumBiz == null) {
                albumBiz = new AlbumBiz();
            }
            albumBiz.delete(ids, new BaseSubscriber(ctx) {
                @Override
                protected void onSuccess(Object items, String msg) {
                    // resultList must already be the album as it should stand after the deletion;
                    // it replaces the cache only on success.
                    TAgent.getIntance().getAccountCache().getUserInfo().setAlbums(resultList);
                    personView.deletePhotoSuccess(msg);
                }

                @Override
                protected void onFailure(int errorCode, String errorMsg) {
                    personView.deletePhotoFailure(errorMsg);
                }
            });
        }
    }
}
