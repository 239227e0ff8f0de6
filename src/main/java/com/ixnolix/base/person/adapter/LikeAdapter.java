/*
 * Binds a list of user profiles into rows and splits them into free rows and locked rows using the
 * free_num value that the caller sets. When free_num is 0 or less, isVip() is true and every row
 * is open. Otherwise rows from index free_num onward get a tip label, and a tap on one of them
 * opens a single shared VIP dialog instead of the profile screen. free_num is read on every bind
 * and every tap, so setFree_num must be called before the rows are bound for the split to show.
 */
package com.ixnolix.base.person.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import com.jakewharton.rxbinding2.view.RxView;
import com.ixnolix.base.R;
import com.ixnolix.base.app.common.config.Config;
import com.ixnolix.base.app.maker.ImageLoader;
import com.ixnolix.base.home.activity.TaPersonActivity;
import com.ixnolix.base.home.api.model.TaUserInfo;
import com.ixnolix.base.person.dialog.VIPDialog;
import com.ixnolix.cnlib.common.utils.format.StringUtil;
import com.ixnolix.cnlib.framework.adapter.BaseQuickAdapter;
import com.ixnolix.cnlib.framework.adapter.BaseViewHolder;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

public class LikeAdapter extends BaseQuickAdapter<TaUserInfo> {

    private final int TYPE_NORMAL = 0;
    private final int TYPE_TIP = 1;

    public LikeAdapter() {
        super(R.layout.item_like_tip);
    }

    @Override
    protected void convert(BaseViewHolder holder, int position, final TaUserInfo userInfo) {


        // The divider is hidden under the last row. For non-VIP users it is also hidden under the
        // last free row, which separates the free block from the locked block: with free_num = 3,
        // row 2 has no divider and row 3 shows the tip.
        holder.setVisible(R.id.v_line, (position == StringUtil.getCount(mData) - 1 || (!isVip()) && position == free_num - 1) ? View.GONE : View.VISIBLE);


        //显示标签
        holder.setVisible(R.id.tv_tip, !isVip() && position == free_num ? View.VISIBLE : View.GONE);


        // Clears the recycled cover first so the previous user's avatar is not shown while the new
        // one loads.
        ImageView mCoverIv = holder.getView(R.id.iv_cover);
        mCoverIv.setImageResource(0);
        ImageLoader.displayImage(mContext, userInfo.getBaseInfo().getAvatar_url(), mCoverIv);

        holder.setText(R.id.tv_name, userInfo.getBaseInfo().getName());

        //年龄
        holder.setVisible(R.id.tv_age, userInfo.getBaseInfo().getAge() > 0 ? View.VISIBLE : View.GONE);
        // The text is set even when the age view is hidden, so a hidden view can still hold a
        // formatted zero.
        holder.setText(R.id.tv_age, StringUtil.format(mContext, R.string.text_boys_sys_10, userInfo.getBaseInfo().getAge()));

        //角色
        holder.setVisible(R.id.tv_role, !StringUtil.isEmpty(userInfo.getBaseInfo().getRole()) ? View.VISIBLE : View.GONE);
        holder.setText(R.id.tv_role, userInfo.getBaseInfo().getRole());

        //城市
        holder.setVisible(R.id.tv_city, !StringUtil.isEmpty(userInfo.getBaseInfo().getAbode()) ? View.VISIBLE : View.GONE);
        holder.setText(R.id.tv_city, userInfo.getBaseInfo().getAbode());

        //健康认证
        holder.setVisible(R.id.icon_health_auth, userInfo.getHealthInfo().getAuth_status() == 1 ? View.VISIBLE : View.GONE);

        //喜欢时间
        holder.setText(R.id.tv_time, userInfo.getBaseInfo().getCreate_time());

        //个性签名
        holder.setVisible(R.id.tv_signatrue, View.GONE);

        // Both icons are set in every branch because holders are reused. Status 2 shows only the
        // forever badge, 1 shows only the normal badge, and any other value hides both.
        if (userInfo.getStatusInfo().getMember_fees_status() == 2) {
            holder.setVisible(R.id.icon_vip, View.GONE);
            holder.setVisible(R.id.icon_vip_forever, View.VISIBLE);
        } else if (userInfo.getStatusInfo().getMember_fees_status() == 1) {
            holder.setVisible(R.id.icon_vip, View.VISIBLE);
            holder.setVisible(R.id.icon_vip_forever, View.GONE);
        } else {
            holder.setVisible(R.id.icon_vip, View.GONE);
            holder.setVisible(R.id.icon_vip_forever, View.GONE);
        }

        //认证状态
        boolean is_auth_success = userInfo.getHealthInfo().getAuth_status() == 1;

        //金币图标：未认证且 is_money 时显示
        boolean is_apply_gold = is_auth_success || !userInfo.getStatusInfo().is_money() ? false : true;
        // The gold icon is visible only when the user is not health-authenticated and is_money is
        // true.
        holder.setVisible(R.id.icon_apply_gold, is_apply_gold ? View.VISIBLE : View.GONE);


        final View rootview = holder.getView(R.id.ll_item_root);
        rootview.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
        // A new click subscription is made on every bind. throttleFirst keeps the first tap in
        // each 500 ms window and drops the rest, which stops double taps from opening two screens.
        RxView.clicks(rootview).throttleFirst(500L, Config.windowDurationTimeUnit)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        // Locked rows are decided at tap time from the current free_num. With
                        // free_num = 3, taps on rows 3 and up show the dialog; with free_num = 0,
                        // no row is locked.
                        if (position >= free_num && !isVip()) {
                            getVipDialog(mContext)
                                    .setTip_label(mContext.getResources().getString(R.string.text_person_134))
                                    .show();
                            return;
                        }

                        TaPersonActivity.actionStart(mContext, userInfo);
                    }
                });
    }


    /**
     * Number of leading rows that can be opened freely; a value of 0 or less means VIP.
     */
    private int free_num;

    public void setFree_num(int free_num) {
        this.free_num = free_num;
    }

    private boolean isVip() {
        return free_num <= 0;
    }


    /**
     * Cached dialog, so repeated taps while it is open reuse one instance instead of stacking new
     * ones.
     */
    private VIPDialog vipDialog = null;

    /**
     * VIP弹窗
     */
    private VIPDialog getVipDialog(Context ctx) {
        // Built lazily. The dismiss listener clears the cache, so the next tap builds a fresh
        // dialog with the context it is given at that time.
        if (vipDialog == null) {
            vipDialog = new VIPDialog(ctx);
            vipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    vipDialog = null;
                }
            });
        }
        return vipDialog;
    }
}
