/*
 * Shows a pull-to-refresh list of user cards to someone who is not logged in, with every action
 * beyond browsing routed to a login dialog. The inherited list screen calls doRequestCall to fetch
 * data, reads the array named by setJsonArrayKeyName, and binds each item through doConvert.
 * Following a user, loading a second page or reaching the end of the list all open the same lazily
 * created LoginDialog. onActivityResult passes results on to that dialog while it is alive.
 */
package com.ixnolix.base.home.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxCompoundButton;
import com.ixnolix.base.R;
import com.ixnolix.base.app.common.api.APIService;
import com.ixnolix.base.app.common.config.Config;
import com.ixnolix.base.app.framework.activity.BaseRecordActivity;
import com.ixnolix.base.app.maker.ImageLoader;
import com.ixnolix.base.app.maker.ProgressMaker;
import com.ixnolix.base.home.api.model.TaUserInfo;
import com.ixnolix.base.login.dialog.LoginDialog;
import com.ixnolix.cnlib.common.utils.format.StringUtil;
import com.ixnolix.cnlib.framework.adapter.BaseViewHolder;
import com.ixnolix.cnlib.framework.ui.pulltorefresh.PullToRefreshBase;

import io.reactivex.Flowable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.Map;

import okhttp3.ResponseBody;

public class IamVisitorActivity extends BaseRecordActivity {

    /**
     * Floating back button at the bottom of the screen; the list's scroll listener hides and shows
     * it.
     */
    private ImageButton mBackBtn = null;
    /**
     * Created on first use by getLoginDialog and set back to null on dismiss, so it is only
     * non-null while a dialog is showing.
     */
    private LoginDialog loginDialog = null;

    @Override
    protected void initToolbar() {
        super.initToolbar(setTitileLabel(),false);
        findView(R.id.v_tool_line).setVisibility(View.GONE);
    }

    @Override
    protected boolean setRequstPermissions() {
        return true;
    }

    @Override
    protected void initViews() {
        super.initViews();
        mBackBtn = findView(R.id.ic_back_bottom);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes any progress dialog from ProgressMaker so it is not left open after this screen
        // stops.
        ProgressMaker.dismissProgressDialog();
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        //滚动监听
        mListPsv.getRefreshableView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A positive dy means the list moved toward later items, so the button hides. A dy
                // of zero or less, including scrolling back up, shows it again.
                if(dy > 0)
                    mBackBtn.setVisibility(View.GONE);
                else
                    mBackBtn.setVisibility(View.VISIBLE);
            }
        });
        //返回
        RxView.clicks(mBackBtn).throttleFirst(
                500L,
                Config.windowDurationTimeUnit
        ).subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object o) throws Exception {
                // throttleFirst drops repeat taps for 500 units of Config.windowDurationTimeUnit
                // after the first, so a double tap goes back only once.
                IamVisitorActivity.super.onBackPressed();
            }
        });
    }

    @Override
    protected int setContentViewRes() {
        return R.layout.activity_record_base_2;
    }

    @Override
    protected int setTitileLabel() {
        return R.string.text_home_1;
    }

    @Override
    protected int setEmptyIcon() {
        // Zero is not a valid resource id, so the empty state gets no icon and only the label from
        // setEmptyLabel.
        return 0;
    }

    @Override
    protected int setEmptyLabel() {
        return R.string.text_home_2;
    }

    @Override
    protected String setJsonArrayKeyName() {
        // Name of the JSON array in the response body that holds the user entries passed to
        // doConvert.
        return "user";
    }

    @Override
    protected Flowable<ResponseBody> doRequestCall(APIService apiService, Map<String, Object> params) {

        // Writes the fixed visitor token into the caller's params map before the request is built.
        params.put("token","i-am-visitor");

        return apiService.getListForVisitor(params);
    }

    @Override
    protected int setChildItemLayout() {
        return R.layout.item_vistor;
    }

    @Override
    protected void doConvert(final BaseViewHolder holder, int position, final TaUserInfo userInfo) {

        //用户头像
        final ImageView mCoverIv = holder.getView(R.id.iv_cover);
        // Clears the reused view first, so a recycled row does not show the previous user's avatar
        // while the new one loads.
        mCoverIv.setImageResource(0);
        ImageLoader.displayImage(this, userInfo.getBaseInfo().getAvatar_url(), mCoverIv);
        //用户昵称
        holder.setText(R.id.tv_name,userInfo.getBaseInfo().getName());
        //用户年龄
        holder.setVisible(R.id.tv_age, userInfo.getBaseInfo().getAge() > 0 ? View.VISIBLE : View.GONE);
        // The text is set even when the view is hidden; an age of 0 or less hides it.
        holder.setText(R.id.tv_age, StringUtil.format(this, R.string.text_boys_sys_10,userInfo.getBaseInfo().getAge()));
        //用户角色
        holder.setVisible(R.id.tv_role, !StringUtil.isEmpty(userInfo.getBaseInfo().getRole()) ?
                View.VISIBLE : View.GONE);
        // An empty role hides the view, and the text is still set.
        holder.setText(R.id.tv_role, userInfo.getBaseInfo().getRole());
        //用户城市
        holder.setVisible(R.id.tv_city, !StringUtil.isEmpty(userInfo.getBaseInfo().getAbode()) ?
                View.VISIBLE : View.GONE);
        holder.setText(R.id.tv_city, userInfo.getBaseInfo().getAbode());
        //认证状态
        holder.setVisible(R.id.icon_health_auth, userInfo.getHealthInfo().getAuth_status() == 1 ? View.VISIBLE : View.GONE);
        //用户VIP状态
        if(userInfo.getStatusInfo().getMember_fees_status() == 2){
            holder.setVisible(R.id.icon_vip,View.GONE);
            holder.setVisible(R.id.icon_vip_forever,View.VISIBLE);
        }else if(userInfo.getStatusInfo().getMember_fees_status() == 1){
            holder.setVisible(R.id.icon_vip,View.VISIBLE);
            holder.setVisible(R.id.icon_vip_forever,View.GONE);
        }else {
            holder.setVisible(R.id.icon_vip,View.GONE);
            holder.setVisible(R.id.icon_vip_forever,View.GONE);
        }
        //用户高金状态
        holder.setVisible(R.id.icon_apply_gold,
                userInfo.getHealthInfo().getAuth_status() != 1 &&
                        userInfo.getStatusInfo().is_money() ?
                        View.VISIBLE : View.GONE);
        //关注状态
        final CheckBox mLikeCb = holder.getView(R.id.cb_like);
        // A new subscription is added on every bind. Checking the box undoes itself and opens
        // login, so visitors cannot follow anyone. The toggle sends a second change with false,
        // and the if ignores it.
        RxCompoundButton.checkedChanges(mLikeCb).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(@NonNull Boolean aBoolean) throws Exception {
                if(aBoolean){
                    //还原checked
                    mLikeCb.toggle();
                    //登录
                    getLoginDialog().show();
                }
            }
        });
        //item点击
        RxView.clicks(holder.getView(R.id.ll_item_root)).throttleFirst(
                500L,Config.windowDurationTimeUnit
        ).subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object o) throws Exception {
                // Opens the profile screen with the userInfo captured for this row.
                TaPersonActivity.actionStart(
                        IamVisitorActivity.this,
                        userInfo
                );
            }
        });
    }

    /**
     * Returns the current dialog, or builds one and registers the dismiss listener that clears the
     * field.
     */
    private LoginDialog getLoginDialog(){
        if(loginDialog == null){
            loginDialog = new LoginDialog(this);
            loginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Clearing the field lets the next call build a fresh dialog and stops
                    // onActivityResult from forwarding to a closed one.
                    loginDialog = null;
                }
            });
        }
        return loginDialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only while a dialog exists; otherwise they stop at the base class.
        if(loginDialog != null){
            loginDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onLoadMore(PullToRefreshBase<RecyclerView> refreshView) {
        // Visitors only see the first page: request_page is the last page loaded, so once page 1
        // is in, the next request would be page 2. The pull is ended at once so the loading
        // indicator stops, and login is asked for instead of loading.
        if (request_page >= 1){
            // Ends the pull gesture first so the loading footer does not keep spinning behind the
            // dialog.
            mListPsv.onRefreshComplete();
            getLoginDialog().show();
        }else{
            super.onLoadMore(refreshView);
        }

    }

    @Override
    protected void noMoreData() {
        // Reaching the end of the data also asks the visitor to log in rather than showing a
        // no-more-data state.
        getLoginDialog().show();
    }
}
