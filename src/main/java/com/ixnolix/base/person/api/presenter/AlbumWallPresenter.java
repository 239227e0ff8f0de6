/*
 * Deletes album-wall photos. detelePhoto sends the ids to AlbumBiz, and only after the server
 * confirms does it replace the cached album list with the caller's resultList and notify the view.
 */
package com.ixnolix.base.person.api.presenter;

import android.content.Context;

import com.lzy.imagepicker.bean.ImageItem;
import com.ixnolix.base.app.agent.TAgent;
import com.ixnolix.base.app.common.api.subscriber.BaseSubscriber;
import com.ixnolix.base.person.api.bizs.IAlbumBiz;
import com.ixnolix.base.person.api.bizs.impl.AlbumBiz;
import com.ixnolix.base.person.api.views.IAlbumWallView;
import com.ixnolix.cnlib.common.utils.format.StringUtil;

import java.util.ArrayList;

public class AlbumWallPresenter {
    private IAlbumWallView wallView = null;
    private IAlbumBiz albumBiz = null;

    public AlbumWallPresenter(IAlbumWallView wallView) {
        this.wallView = wallView;
    }

    public void detelePhoto(Context ctx, ArrayList<ImageItem> resultList, String ids) {
        // Empty ids send no request and report failure with a null message.
        if (StringUtil.isEmpty(ids)) {
            wallView.deletePhotoFailure(null);
        } else {
            if (albumBiz == null) {
                albumBiz = new AlbumBiz();
            }
            albumBiz.delete(ids, new BaseSubscriber(ctx) {
                @Override
                protected void onSuccess(Object items, String msg) {
                    // The cache is replaced wholesale with resultList, so the caller must pass the
                    // album as it should look after the deletion.
                    TAgent.getIntance().getAccountCache().getUserInfo().setAlbums(resultList);
                    wallView.deletePhotoSuccess(msg);
                }

                @Override
                protected void onFailure(int errorCode, String errorMsg) {
                    wallView.deletePhotoFailure(errorMsg);
                }
            });
        }
    }
}
