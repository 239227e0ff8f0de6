/*
 * Binds one comment row and handles its actions, and a single instance is shared by all rows of a
 * list. doConvert fills the author header, badges, photo pager with dots, text, location and
 * amount, then wires throttled clicks. These clicks open chat after a "chat" power check, send an
 * amount through SendAmountDialog, show a block-or-report menu, or open the detail or profile
 * screen. Server requests go through a CommentPresenter built on first use. A block posts
 * TaInfoChangedEvent, a send reports to OnAmountSendSuccessListener, and one send error code posts
 * CommentDeleteEvent. Each block and send callback dismisses the progress dialog shown before its
 * request.
 */
package com.ixnolix.base.comment.helper;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.eggsy.rxbus.RxBus;
import com.jakewharton.rxbinding2.view.RxView;
import com.lzy.imagepicker.bean.ImageItem;
import com.ixnolix.base.R;
import com.ixnolix.base.app.common.config.Config;
import com.ixnolix.base.app.common.preference.SysPreferences;
import com.ixnolix.base.app.maker.ChooseMaker;
import com.ixnolix.base.app.maker.ImageLoader;
import com.ixnolix.base.app.maker.ProgressMaker;
import com.ixnolix.base.app.maker.TipMaker;
import com.ixnolix.base.comment.activity.CommentDetailActivity;
import com.ixnolix.base.comment.adapter.CommentPhotoAdapter;
import com.ixnolix.base.comment.adapter.PointsAdapter;
import com.ixnolix.base.comment.api.model.CommentInfo;
import com.ixnolix.base.comment.api.presenter.CommentPresenter;
import com.ixnolix.base.comment.api.views.ICommentView;
import com.ixnolix.base.comment.dialog.SendAmountDialog;
import com.ixnolix.base.home.activity.TaPersonActivity;
import com.ixnolix.base.home.api.model.TaUserInfo;
import com.ixnolix.base.message.helper.ChatHelper;
import com.ixnolix.base.person.activity.GrievancesActivity;
import com.ixnolix.base.person.api.presenter.PowerPresenter;
import com.ixnolix.base.person.api.views.IPowerResult;
import com.ixnolix.cnlib.common.utils.format.StringUtil;
import com.ixnolix.cnlib.framework.adapter.BaseViewHolder;
import com.ixnolix.cnlib.framework.dialog.ChooseDialog;
import com.ixnolix.cnlib.framework.dialog.ToastDialog;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

/**
 * 留言列表条目
 */
public class CommentListUI implements ICommentView, SendAmountDialog.OnSendListener {

    private Context mContext = null;

    /**
     * Built lazily on the first block or send and then reused. It is constructed with this object
     * as its view.
     */
    private CommentPresenter commentPresenter = null;
    private PowerPresenter powerPresenter = null;

    /**
     * One dialog serves all rows. setInfos points it at the clicked row's user and comment before
     * each show.
     */
    private SendAmountDialog amountDialog = null;

    //发送成功监听
    private OnAmountSendSuccessListener onAmountSendSuccessListener = null;

    public CommentListUI(Context ctx) {
        this.mContext = ctx;
    }

    public void setOnAmountSendSuccessListener(OnAmountSendSuccessListener l) {
        onAmountSendSuccessListener = l;
    }

    public void doConvert(BaseViewHolder helper, final int position, final TaUserInfo userInfo) {
        // Rows are recycled, so every branch below sets each view's visibility and text
        // explicitly. Skipping one would leave the previous row's state showing.
        final ImageView mHeadIV = helper.getView(R.id.iv_head);
        ImageLoader.displayHead(mContext, userInfo.getBaseInfo().getAvatar_url(), mHeadIV);
        helper.setText(R.id.tv_name, userInfo.getBaseInfo().getName());
        // The health badge shows only when auth_status is 1.
        helper.setVisible(R.id.icon_health_auth, (userInfo.getHealthInfo().getAuth_status() == 1 ? View.VISIBLE : View.GONE));

        // Status 2 shows the permanent VIP icon, 1 shows the regular one, and any other value
        // shows neither. At most one of the two is ever visible.
        if (userInfo.getStatusInfo().getMember_fees_status() == 2) {
            helper.setVisible(R.id.icon_vip, View.GONE);
            helper.setVisible(R.id.icon_vip_forever, View.VISIBLE);
        } else if (userInfo.getStatusInfo().getMember_fees_status() == 1) {
            helper.setVisible(R.id.icon_vip, View.VISIBLE);
            helper.setVisible(R.id.icon_vip_forever, View.GONE);
        } else {
            helper.setVisible(R.id.icon_vip, View.GONE);
            helper.setVisible(R.id.icon_vip_forever, View.GONE);
        }

        // The gold icon shows only when auth_status is not 1 and is_money is true. For example,
        // auth_status 1 hides it whatever is_money holds.
        helper.setVisible(R.id.icon_apply_gold, (userInfo.getHealthInfo().getAuth_status() == 1 || !userInfo.getStatusInfo().is_money() ? View.GONE : View.VISIBLE));
        helper.setText(R.id.tv_time, userInfo.getCommentInfo().getCreated_time());

        final ViewPager p_list = helper.getView(R.id.p_list);
        // With no photos, the content block is hidden, the divider is shown and the pager's child
        // views are cleared so pages from a recycled row do not linger.
        if (StringUtil.isEmpty(userInfo.getCommentInfo().getPhotos())) {
            helper.setVisible(R.id.rl_content, View.GONE);
            helper.setVisible(R.id.v_line, View.VISIBLE);
            p_list.removeAllViews();
            p_list.setVisibility(View.GONE);
        } else {
            helper.setVisible(R.id.rl_content, View.VISIBLE);
            helper.setVisible(R.id.v_line, View.GONE);
            p_list.setVisibility(View.VISIBLE);
            // A new photo adapter is built on every bind, so the pager always holds this row's
            // photos. Tapping a photo opens the comment detail.
            CommentPhotoAdapter photoAdapter = new CommentPhotoAdapter(mContext, userInfo.getCommentInfo().getPhotos());
            photoAdapter.setClickListener(new CommentPhotoAdapter.OnPhotoClickListener() {
                @Override
                public void onclick(ImageItem item, int index) {
                    lookDetail(userInfo, userInfo.getCommentInfo());
                }
            });
            p_list.setAdapter(photoAdapter);
            // Keeps up to three pages on each side of the current page alive.
            p_list.setOffscreenPageLimit(3);

            final RecyclerView p_dots = helper.getView(R.id.p_dots);
            // Dots appear only for two or more photos. setOnPageChangeListener replaces any
            // earlier listener, so a recycled pager does not keep driving a previous row's dots
            // adapter.
            if (userInfo.getCommentInfo().getPhotos().size() > 1) {
                p_dots.setVisibility(View.VISIBLE);
                final LinearLayoutManager dotsmanager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
                p_dots.setLayoutManager(dotsmanager);
                final PointsAdapter pointAdapter = new PointsAdapter();
                p_dots.setAdapter(pointAdapter);

                p_list.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int pos) {
                        if (pointAdapter != null) {
                            // Passes the newly selected page index to the dots adapter.
                            pointAdapter.refresh(pos);
                        }
                    }
                });

                // The dot count is set from the photo count.
                pointAdapter.setSize(userInfo.getCommentInfo().getPhotos().size());
            } else {
                p_dots.setVisibility(View.GONE);
                // Clears a listener that an earlier row may have left on this recycled pager.
                p_list.setOnPageChangeListener(null);
            }
        }

        if (StringUtil.isEmpty(userInfo.getCommentInfo().getContent())) {
            helper.setText(R.id.tv_des, "");
            helper.setVisible(R.id.tv_des, View.GONE);
        } else {
            helper.setText(R.id.tv_des, userInfo.getCommentInfo().getContent());
            helper.setVisible(R.id.tv_des, View.VISIBLE);
        }

        if (StringUtil.isEmpty(userInfo.getCommentInfo().getLocation())) {
            helper.setText(R.id.tv_city, "");
            helper.setVisible(R.id.tv_city, View.GONE);
        } else {
            helper.setText(R.id.tv_city, userInfo.getCommentInfo().getLocation());
            helper.setVisible(R.id.tv_city, View.VISIBLE);
        }

        helper.setText(R.id.tv_beans, StringUtil.format(mContext, R.string.text_boys_sys_13, userInfo.getCommentInfo().getAmount()));

        // 底部按钮栏
        final boolean is_self = userInfo.getBaseInfo().getUid().equals(SysPreferences.getUserAccount());
        helper.setVisible(R.id.ll_bottom_bar, (is_self ? View.GONE : View.VISIBLE));
        //聊天
        RxView.clicks(helper.getView(R.id.btn_chat)).throttleFirst(500, Config.windowDurationTimeUnit)
                .filter(new Predicate<Object>() {
                    // Each click stream also drops clicks when the row is your own, on top of
                    // hiding the bar.
                    @Override
                    public boolean test(@NonNull Object o) throws Exception {
                        return !is_self;
                    }
                }).subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object o) throws Exception {
                if (powerPresenter == null) {
                    powerPresenter = new PowerPresenter();
                }
                // Checks the "chat" power against this row's uid, and chat opens only when the
                // check passes.
                powerPresenter.userPower(mContext, "chat", userInfo.getBaseInfo().getUid(), new IPowerResult() {
                    @Override
                    public void checkUserPowerResult(String type, boolean pass) {
                        if (pass) {
                            ChatHelper.toChat(mContext,
                                    userInfo.getBaseInfo().getUid_md5(),
                                    userInfo.getBaseInfo().getUid(),
                                    userInfo.getBaseInfo().getAvatar_url(),
                                    userInfo.getBaseInfo().getName());
                        }
                    }
                });
            }
        });
        //打赏
        RxView.clicks(helper.getView(R.id.btn_give_bean)).throttleFirst(500, Config.windowDurationTimeUnit)
                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(@NonNull Object o) throws Exception {
                        return !is_self;
                    }
                }).subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object o) throws Exception {
                // The dialog is built once with this object as its listener, so a confirmed send
                // comes back through onSend.
                if (amountDialog == null) {
                    amountDialog = new SendAmountDialog(mContext);
                    amountDialog.setListener(CommentListUI.this);
                }
                amountDialog.setInfos(userInfo.getBaseInfo().getUid(), userInfo.getCommentInfo().getId());
                amountDialog.show();
            }
        });
        //更多
        RxView.clicks(helper.getView(R.id.btn_more)).throttleFirst(500, Config.windowDurationTimeUnit)
                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(@NonNull Object o) throws Exception {
                        return !is_self;
                    }
                }).subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object o) throws Exception {
                // The menu is titled with the user's name. The first item asks to block this uid,
                // and the second opens the report screen for it.
                ChooseMaker.builder(mContext, userInfo.getBaseInfo().getName())
                        .addItem(R.string.text_home_20, new ChooseDialog.OnSeparateItemClickListener() {
                            @Override
                            public void onClick(ChooseDialog dialog, int position) {
                                blacks_him(userInfo.getBaseInfo().getUid());
                            }
                        }).addItem(R.string.text_home_21, new ChooseDialog.OnSeparateItemClickListener() {
                    @Override
                    public void onClick(ChooseDialog dialog, int position) {
                        GrievancesActivity.actionStartToReport(mContext, userInfo.getBaseInfo().getUid());
                    }
                }).create().show();
            }
        });
        //详情
        RxView.clicks(helper.getView(R.id.ll_item_root)).throttleFirst(500, Config.windowDurationTimeUnit)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        lookDetail(userInfo, userInfo.getCommentInfo());
                    }
                });
        //去信息首页
        RxView.clicks(mHeadIV).throttleFirst(500, Config.windowDurationTimeUnit)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        // Tapping your own avatar opens the comment detail, while anyone else's
                        // avatar opens their profile.
                        if (is_self) {
                            lookDetail(userInfo, userInfo.getCommentInfo());
                        } else {
                            TaPersonActivity.actionStart(mContext, userInfo);
                        }
                    }
                });

    }

    private void lookDetail(TaUserInfo userInfo, CommentInfo commentInfo) {
        CommentDetailActivity.actionStart(mContext, userInfo, commentInfo);
    }

    //拉黑ta
    private void blacks_him(final String to_uid) {
        TipMaker.builder(mContext, R.string.text_home_23)
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only a click on right_btn starts the block request.
                        if (view.getId() == R.id.right_btn) {
                            ProgressMaker.showProgressDialog(mContext);
                            if (commentPresenter == null) {
                                commentPresenter = new CommentPresenter(CommentListUI.this);
                            }
                            commentPresenter.blacksJoin(mContext, to_uid);
                        }
                    }
                }).create().show();
    }

    @Override
    public void onSend(String to_uid, int id, int amount) {
        ProgressMaker.showProgressDialog(mContext);
        if (commentPresenter == null) {
            commentPresenter = new CommentPresenter(this);
        }
        commentPresenter.send(mContext, to_uid, id, amount);
    }

    @Override
    public void getDetailSuccess(String msg) {

    }

    @Override
    public void getDetailFailure(int error_code, String msg) {

    }

    @Override
    public void blacksSuccess(String to_uid, String msg) {
        ProgressMaker.dismissProgressDialog();
        ToastDialog.showToast(mContext, msg);
        // Posting the block lets a subscribed list such as CommentListFragment remove every row of
        // that user.
        RxBus.post(new TaInfoChangedEvent(TaInfoChangedEvent.TYPE_CHANGED_BLACKED, to_uid));
    }

    @Override
    public void blacksFailure(String msg) {
        ProgressMaker.dismissProgressDialog();
        ToastDialog.showToast(mContext, msg);
    }

    @Override
    public void sendSuccess(String msg, int id, int ammount) {
        ProgressMaker.dismissProgressDialog();
        // The toast shows the sent amount, then the listener adds it to that comment's row.
        ToastDialog.showToast(mContext, StringUtil.format(mContext, R.string.text_comment_22, ammount));

        if (onAmountSendSuccessListener != null) {
            onAmountSendSuccessListener.onSendSuccess(id, ammount);
        }
    }

    @Override
    public void sendFailure(int id, int error_code, String msg) {
        ProgressMaker.dismissProgressDialog();
        // For this error code the comment is treated as gone. The delete event removes its row
        // from subscribed lists, and a single-button dialog that cannot be dismissed by cancel or
        // outside touch shows the server message. Any other error only shows a toast.
        if (error_code == -501000) {
            RxBus.post(new CommentDeleteEvent(id));
            TipMaker.builder(mContext, msg)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setRightButtonOnly(true)
                    .setRightLabel(R.string.text_boys_sys_20)
                    .create().show();
        } else {
            ToastDialog.showToast(mContext, msg);
        }
    }

    @Override
    public void deleteSuccess(int id, String msg) {

    }

    @Override
    public void deleteFailure(String msg) {

    }

    /**
     * Reports a successful send with the comment id and amount so the owner can update that row.
     */
    public interface OnAmountSendSuccessListener {
        void onSendSuccess(int id, int amount);
    }
}
