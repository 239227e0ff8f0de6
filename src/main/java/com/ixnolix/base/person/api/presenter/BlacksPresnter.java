/*
 * Removes a user from the blacklist by passing the target uid to BlacksBiz and relaying the
 * outcome to IBlacksView.
 */
package com.ixnolix.base.person.api.presenter;

import android.content.Context;

import com.ixnolix.base.app.common.api.subscriber.BaseSubscriber;
import com.ixnolix.base.person.api.bizs.IBlacksBiz;
import com.ixnolix.base.person.api.bizs.impl.BlacksBiz;
import com.ixnolix.base.person.api.views.IBlacksView;

public class BlacksPresnter {
    private IBlacksView blacksView = null;
    private IBlacksBiz blacksBiz = null;

    public BlacksPresnter(IBlacksView blacksView) {
        this.blacksView = blacksView;
    }

    /**
     * to_uid is final because the subscriber captures it. It is handed back on success so the view
     * knows which user was restored.
     */
    public void blacksUndo(Context ctx, final String to_uid) {
        // The biz is built lazily on the first call and kept for later ones.
        if (blacksBiz == null) {
            blacksBiz = new BlacksBiz();
        }
        blacksBiz.blacksUndo(to_uid, new BaseSubscriber(ctx) {
            @Override
            protected void onSuccess(Object items, String msg) {
                blacksView.blacksUndoSuccess(msg, to_uid);
            }

            @Override
            protected void onFailure(int errorCode, String errorMsg) {
                // Failure reports only the message, not the uid.
                blacksView.blacksUndoFailure(errorMsg);
            }
        });
    }
}
