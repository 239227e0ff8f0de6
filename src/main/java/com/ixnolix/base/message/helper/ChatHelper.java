/*
 * Opens a chat with another user after storing that user's profile locally. The six-argument
 * toChat packs id, uid, avatar and name into one array and saves it through saveDb on a new
 * thread. Back on the main thread it drops the request with a toast when the id is the logged-in
 * user, and otherwise launches ChatActivity. saveDb stores one hard-coded id as a RobotUser and
 * any other id through saveEaseUser. The three-argument toChat only does the self-check and the
 * launch, and saves nothing.
 */
package com.ixnolix.base.message.helper;

import android.content.Context;

import com.hyphenate.chat.EMClient;
import com.ixnolix.base.R;
import com.ixnolix.cnlib.framework.dialog.ToastDialog;
import com.ixnolix.ease.chat.EaseMobAgent;
import com.ixnolix.ease.chat.domain.RobotUser;
import com.ixnolix.ease.chat.ui.ChatActivity;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

public class ChatHelper {
    public static void toChat(Context ctx, String id, String uid, String avatar, String name) {
        toChat(ctx, id, uid, avatar, name, false);
    }

    /**
     * The stream emits exactly one array and is subscribed at once. Because doOnNext runs before
     * the filter, the profile is saved even when the id turns out to be the current user. Indices
     * 0 to 3 hold id, uid, avatar and name in the order passed.
     */
    public static void toChat(final Context ctx, String id, String uid, String avatar, String name, boolean isListComeIn) {
        Flowable.just(new String[]{id, uid, avatar, name})
                .subscribeOn(Schedulers.newThread())
                .doOnNext(new Consumer<String[]>() {
                    @Override
                    public void accept(@NonNull String[] strings) throws Exception {
                        saveDb(ctx, strings[0], strings[1], strings[2], strings[3]);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Predicate<String[]>() {
                    @Override
                    public boolean test(@NonNull String[] strings) throws Exception {
                        // strings[0] is the id, and a null id would throw here inside the stream.
                        boolean isSelf = strings[0].equals(EMClient.getInstance().getCurrentUser());
                        if (isSelf)
                            ToastDialog.showToast(ctx, R.string.Cant_chat_with_yourself);
                        return !isSelf;
                    }
                })
                .subscribe(new Consumer<String[]>() {
                    @Override
                    public void accept(@NonNull String[] strings) throws Exception {
                        ChatActivity.toChat(ctx, strings[0], isListComeIn);
                    }
                });
    }

    /**
     * For the one hard-coded id, the passed uid, avatar and name are ignored. Fixed uid and avatar
     * values and a localized nickname resource are stored instead.
     */
    private static void saveDb(Context ctx, String id, String uid, String avatar, String name) {
        // 如果是客服，作特殊处理
        if ("14ee22eaba297944c96afdbe5b16c65b".equals(id)) {
            RobotUser robotUser = new RobotUser(id);
            robotUser.setUid("100000");
            robotUser.setAvatar("2130903078");
            robotUser.setNickname(ctx.getResources().getString(R.string.text_message_11));
            EaseMobAgent.getInstance().saveRobot(robotUser);
        } else {
            saveEaseUser(id, uid, avatar, name);
        }
    }

    public static void saveEaseUser(String id, String uid, String avatar, String name) {
        EaseMobAgent.getInstance().saveEaseUser(id, uid, avatar, name);
    }

    public static void toChat(Context ctx, String em_id, boolean isListComeIn) {
        // em_id must be non-null, or equals throws before any toast or launch.
        if (em_id.equals(EMClient.getInstance().getCurrentUser())) {
            ToastDialog.showToast(ctx, R.string.Cant_chat_with_yourself);
        } else {
            ChatActivity.toChat(ctx, em_id, isListComeIn);
        }
    }

}
