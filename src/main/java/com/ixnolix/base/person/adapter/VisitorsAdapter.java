/*
 * Binds each TaUserInfo visitor into a row of item_visitors_tip and decides what a tap on that row
 * does. The caller sets free_num, and it splits the list. When free_num is positive, rows below it
 * open the visitor's profile, while rows at or past it show a VIP prompt. The boundary is marked
 * by a tip label on row free_num and a hidden divider on the row before it. When free_num is zero
 * or negative, isVip() is true, so there is no boundary and every row opens the profile. The
 * prompt dialog is created lazily and dropped when it is dismissed.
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

public class VisitorsAdapter extends BaseQuickAdapter<TaUserInfo> {

    private final int TYPE_NORMAL = 0;
    private final int TYPE_TIP = 1;
    /**
     * Cached prompt dialog; null until the first locked tap, and set back to null by its own
     * dismiss listener.
     */
    private VIPDialog vipDialog = null;

    public VisitorsAdapter () {
        super(R.layout.item_visitors_tip);
    }

    /**
     * Count of leading rows that open without the prompt; the default of 0 makes isVip() true, so
     * every row is openable.
     */
    private int free_num = 0;
    /**
     * Only stores the value; rows already bound keep their old markers and click rule until they
     * are bound again.
     */
    public void setFree_num (int free_num) {
        this.free_num = free_num;
    }

    /**
     * True for free_num <= 0, which turns off the tip label, the boundary divider rule and the
     * click lock all together.
     */
    private boolean isVip () {
        return free_num <= 0;
    }

    /**
     * Runs once per row bind and resets every conditional view, because recycled holders keep
     * state from their previous row. Example with free_num 3 and 10 items: the divider is hidden
     * on rows 2 and 9, the tip shows on row 3, and rows 3 to 9 show the prompt when tapped.
     */
    @Override
    protected void convert(final BaseViewHolder holder, final int position, final TaUserInfo userInfo) {

        // && binds tighter than ||, so the divider is hidden on the last row always, and on row
        // free_num-1 only while the lock is active.
        holder.setVisible(R.id.v_line,
                position == StringUtil.getCount(mData)-1 || !isVip() && position == free_num-1 ? View.GONE : View.VISIBLE);

        // Shown on exactly one row, the first locked one, so the label sits between the free rows
        // and the locked rows.
        holder.setVisible(R.id.tv_tip, !isVip() && position == free_num ? View.VISIBLE : View.GONE);

        ImageView mCoverIv = holder.getView(R.id.iv_cover);

        // Clears the recycled avatar first so the previous row's image is not shown while the new
        // URL loads.
        mCoverIv.setImageResource(0);
        ImageLoader.displayImage(mContext, userInfo.getBaseInfo().getAvatar_url(), mCoverIv);

        holder.setText(R.id.tv_name, userInfo.getBaseInfo().getName());

        // Age 0 or below hides the age view, but its text is still formatted and set either way.
        holder.setVisible(R.id.tv_age,userInfo.getBaseInfo().getAge() > 0 ? View.VISIBLE : View.GONE);
        holder.setText(R.id.tv_age, StringUtil.format(mContext, R.string.text_boys_sys_10, userInfo.getBaseInfo().getAge()));
        holder.setVisible(R.id.tv_role, !StringUtil.isEmpty(userInfo.getBaseInfo().getRole()) ? View.VISIBLE : View.GONE);
        holder.setText(R.id.tv_role, userInfo.getBaseInfo().getRole());
        holder.setVisible(R.id.tv_city, !StringUtil.isEmpty(userInfo.getBaseInfo().getAbode()) ? View.VISIBLE : View.GONE);
        holder.setText(R.id.tv_city, userInfo.getBaseInfo().getAbode());

        // Only auth_status 1 shows the health icon; any other value hides it.
        holder.setVisible(R.id.icon_health_auth, userInfo.getHealthInfo().getAuth_status() == 1 ? View.VISIBLE: View.GONE);

        holder.setText(R.id.tv_time, userInfo.getBaseInfo().getCreate_time());

        // The signature view is always hidden in this list.
        holder.setVisible(R.id.tv_signatrue, View.GONE);

        // member_fees_status 2 shows only the forever icon, 1 shows only the regular VIP icon, and
        // any other value hides both.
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
        // The gold icon shows only when auth_status is not 1 and is_money() is true; otherwise it
        // is hidden.
        holder.setVisible(R.id.icon_apply_gold,
                userInfo.getHealthInfo().getAuth_status() == 1 || !userInfo.getStatusInfo().is_money() ? View.GONE: View.VISIBLE);

        final View rootview = holder.getView(R.id.ll_item_root);

        // The background is reset to white on every bind, so the row never keeps a color left by a
        // previous bind.
        rootview.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
        // throttleFirst passes only the first click in each 500-unit window (unit from Config), so
        // a double tap cannot open two screens or dialogs.
        RxView.clicks(rootview).throttleFirst(500L, Config.windowDurationTimeUnit).subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object o) throws Exception {
                // Non-VIP users may only open the first free_num visitors
                if (position >= free_num && !isVip()) {
                    // Reached only while locked. With free_num 3, tapping position 3 or later
                    // shows the prompt with the text_person_133 label.
                    getVipDialog(mContext).setTip_label(
                            mContext.getResources().getString(R.string.text_person_133))
                            .show();
                } else {
                    TaPersonActivity.actionStart(mContext, userInfo);
                }
            }
        });
    }

    /**
     * Builds the dialog with the given context on first use. The dismiss listener nulls the field,
     * so the next locked tap builds a fresh dialog instead of reusing the dismissed one.
     */
    private VIPDialog getVipDialog (Context ctx) {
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
