/*
 * Shows a vertical list of nearby users on the BaseRecordTabFragment flow. doRequestCall writes
 * the stored nearby filter into the request params, and doConvert binds each TaUserInfo row. The
 * fragment registers on RxBus once its view exists and unregisters in onDestroy. In between, an
 * Integer filter tag triggers a refresh, a ToTopEvent scroll request moves the visible list to the
 * top, and a TaInfoChangedEvent removes blacked users or stores a changed liked flag. Scrolling
 * and tab visibility post ToTopEvent visibility tags, so a shared back-to-top button follows this
 * list's position.
 */
package com.ixnolix.base.home.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.eggsy.rxbus.RxBus;
import com.eggsy.rxbus.annotation.EventSubscribe;
import com.jakewharton.rxbinding2.view.RxView;
import com.ixnolix.base.R;
import com.ixnolix.base.app.agent.TAgent;
import com.ixnolix.base.app.common.api.APIService;
import com.ixnolix.base.app.common.config.Config;
import com.ixnolix.base.app.common.config.RxbusTagConfig;
import com.ixnolix.base.app.framework.fragment.BaseRecordTabFragment;
import com.ixnolix.base.app.maker.ImageLoader;
import com.ixnolix.base.comment.helper.TaInfoChangedEvent;
import com.ixnolix.base.home.activity.TaPersonActivity;
import com.ixnolix.base.home.api.model.TaUserInfo;
import com.ixnolix.base.home.rxbus.ToTopEvent;
import com.ixnolix.cnlib.common.utils.format.StringUtil;
import com.ixnolix.cnlib.framework.adapter.BaseViewHolder;
import com.ixnolix.cnlib.framework.dialog.ToastDialog;
import com.ixnolix.cnlib.framework.ui.pulltorefresh.PullToRefreshBase;

import io.reactivex.Flowable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.Map;

import okhttp3.ResponseBody;

public class NearbyFragment extends BaseRecordTabFragment {
    /**
     * 是否滑到顶部
     */
    private boolean isTop = true;

    /**
     * Lets onRefresh show the missing-location toast at most once per fragment instance. It is
     * cleared only on a refresh where the account cache holds user info.
     */
    private boolean isShowTip = true;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subscribes the @EventSubscribe methods below. The matching unRegister is in onDestroy,
        // not onDestroyView.
        RxBus.register(this);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        // 监听列表是否滑到顶部，并通知"回到顶部"按钮的显示状态
        mListPsv.getRefreshableView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Every scroll re-reads the position, so isTop holds the latest state for
                // setUserVisibleHint to replay. At the top the button is hidden
                // (TAG_VISIBLE_FALSE); anywhere else it is shown.
                isTop = mListPsv.isTop();
                RxBus.post(new ToTopEvent(isTop ? ToTopEvent.TAG_VISIBLE_FALSE : ToTopEvent.TAG_VISIBLE_TRUE));
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When this tab becomes visible, the button state is posted again from the remembered
        // isTop, because the other tab may have left it in the opposite state. Becoming hidden
        // posts nothing.
        if (isVisibleToUser) {
            if (isTop) {
                RxBus.post(new ToTopEvent(ToTopEvent.TAG_VISIBLE_FALSE));
            } else {
                RxBus.post(new ToTopEvent(ToTopEvent.TAG_VISIBLE_TRUE));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.unRegister(this);
    }

    @Override
    public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
        super.onRefresh(refreshView);
        // Only a user with cached user info is checked. With no user info the flag stays set, so
        // the check repeats on the next refresh. If either coordinate is empty, the toast is shown
        // once.
        if (TAgent.getIntance().getAccountCache().getUserInfo() != null && isShowTip) {
            isShowTip = false;
            if (StringUtil.isEmpty(TAgent.getIntance().getAccountCache().getUserInfo().getBaseInfo().getLongitude()) ||
                    StringUtil.isEmpty(TAgent.getIntance().getAccountCache().getUserInfo().getBaseInfo().getLatitude())) {
                ToastDialog.showToast(getContext(), R.string.text_home_27);
            }
        }
    }

    @EventSubscribe
    public void filter(int tag) {
        // Only the nearby filter tag refreshes this list. Any other Integer on the bus, such as the
        // recommend tag handled by RecommendFragment, is ignored.
        if (tag == RxbusTagConfig.TAG_FILTER_CHANGED_NEARBY) {
            // Starting a refresh here lets the next request pick up the updated nearby filter
            // through doRequestCall.
            mListPsv.doRefreshing(true);
        }
    }

    @Override
    protected int setEmptyIcon() {
        return 0;
    }

    @Override
    protected int setEmptyLabel() {
        return R.string.text_home_6;
    }

    @Override
    protected int setChildItemLayout() {
        return R.layout.item_nearby;
    }

    @Override
    protected String setJsonArrayKeyName() {
        return "user";
    }

    @Override
    protected RecyclerView.LayoutManager setLayoutManager() {
        // Single vertical column, top to bottom, not reversed.
        return new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
    }

    @Override
    protected Flowable<ResponseBody> doRequestCall(APIService apiService, Map<String, Object> params) {
        // The stored nearby filter writes its values into params in place before the call, so each
        // request carries the current filter.
        TAgent.getIntance().getTCache().getFilterNearybyVo().changeToParams(params);
        return apiService.homeNearbyList(params);
    }

    @Override
    protected void doConvert(BaseViewHolder holder, int position, final TaUserInfo userInfo) {
        // Hides the divider on the last row only; for example, with 10 items, position 9 gets
        // GONE.
        holder.setVisible(R.id.v_line, position == adapter.getItemCount() - 1 ? View.GONE : View.VISIBLE);
        ImageView mCoverIv = holder.getView(R.id.iv_cover);
        // Clears the recycled view's previous picture so it does not show while this user's avatar
        // loads.
        mCoverIv.setImageResource(0);
        ImageLoader.displayImage(getContext(), userInfo.getBaseInfo().getAvatar_url(), mCoverIv);
        holder.setText(R.id.tv_name, userInfo.getBaseInfo().getName());
        // Age is hidden when 0 or less, but the text is still set, so a recycled row never keeps
        // an older value.
        holder.setVisible(R.id.tv_age, userInfo.getBaseInfo().getAge() > 0 ? View.VISIBLE : View.GONE);
        holder.setText(R.id.tv_age, StringUtil.format(getContext(), R.string.text_boys_sys_10, userInfo.getBaseInfo().getAge()));
        holder.setVisible(R.id.tv_role, !StringUtil.isEmpty(userInfo.getBaseInfo().getRole()) ? View.VISIBLE : View.GONE);
        holder.setText(R.id.tv_role, userInfo.getBaseInfo().getRole());

        holder.setVisible(R.id.tv_city, !StringUtil.isEmpty(userInfo.getBaseInfo().getAbode()) ? View.VISIBLE : View.GONE);
        holder.setText(R.id.tv_city, userInfo.getBaseInfo().getAbode());
        // Distance appears only when positive. The label is the value as string concatenation
        // renders it plus "km"; for example, an int 3 becomes "3km".
        holder.setVisible(R.id.tv_distance, userInfo.getBaseInfo().getDistance() > 0 ? View.VISIBLE : View.GONE);
        holder.setText(R.id.tv_distance, userInfo.getBaseInfo().getDistance() + "km");

        holder.setVisible(R.id.icon_health_auth, userInfo.getHealthInfo().getAuth_status() == 1 ? View.VISIBLE : View.GONE);

        holder.setText(R.id.tv_time, userInfo.getBaseInfo().getLast_login_time());
        // A null about_me becomes an empty string; otherwise surrounding whitespace is trimmed.
        holder.setText(R.id.tv_signatrue, userInfo.getBaseInfo().getAbout_me() == null ? "" : userInfo.getBaseInfo().getAbout_me().trim());

        // Membership status 2 shows only the forever badge, 1 shows only the normal VIP badge, and
        // any other value shows neither.
        if(userInfo.getStatusInfo().getMember_fees_status() == 2){
            holder.setVisible(R.id.icon_vip, View.GONE);
            holder.setVisible(R.id.icon_vip_forever, View.VISIBLE);
        }else if(userInfo.getStatusInfo().getMember_fees_status() == 1){
            holder.setVisible(R.id.icon_vip, View.VISIBLE);
            holder.setVisible(R.id.icon_vip_forever, View.GONE);
        }else {
            holder.setVisible(R.id.icon_vip, View.GONE);
            holder.setVisible(R.id.icon_vip_forever, View.GONE);
        }

        // The gold badge needs is_money and a health auth status other than 1, so it never shows
        // together with icon_health_auth.
        holder.setVisible(R.id.icon_apply_gold, userInfo.getHealthInfo().getAuth_status() != 1 && userInfo.getStatusInfo().is_money() ? View.VISIBLE : View.GONE);

        View rootview = holder.getView(R.id.ll_item_root);
        // throttleFirst keeps the first click of each 500-unit window (unit from Config) and drops
        // the rest, so a double tap opens TaPersonActivity once.
        RxView.clicks(rootview)
                .throttleFirst(500L, Config.windowDurationTimeUnit)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        TaPersonActivity.actionStart(getContext(), userInfo);
                    }
                });
    }

    @EventSubscribe
    public void taInfoChanged(TaInfoChangedEvent event) {
        // Nothing to update before the adapter exists or while it holds no rows.
        if (adapter == null || StringUtil.isEmpty(adapter.getDatas())) {
            return;
        }
        // Only the first row whose uid equals event.to_uid is handled, then the method returns, so
        // removing inside the loop never skips an index. A blacked user is removed, and the empty
        // state is shown if no rows remain. A like change only stores the flag, which this row's
        // binding does not read.
        if (event.type == TaInfoChangedEvent.TYPE_CHANGED_BLACKED || event.type == TaInfoChangedEvent.TYPE_CHANGED_LIKE) {
            for (int i = 0; i < adapter.getDatas().size(); i++) {
                if (event.to_uid.equals(adapter.getDatas().get(i).getBaseInfo().getUid())) {
                    if (event.type == TaInfoChangedEvent.TYPE_CHANGED_BLACKED) {
                        adapter.getDatas().remove(i);
                        adapter.notifyDataSetChanged();
                        if (StringUtil.isEmpty(adapter.getDatas())) {
                            setEmpty();
                        }
                    } else if (event.type == TaInfoChangedEvent.TYPE_CHANGED_LIKE) {
                        adapter.getDatas().get(i).getStatusInfo().setLiked_him(event.liked_him);
                    }
                    return;
                }
            }
        }
    }

    @EventSubscribe
    public void scroolToTop(ToTopEvent event) {
        // Both tabs receive the scroll request; getUserVisibleHint limits it to the visible one.
        // The null check covers a list not yet created.
        if (event.tag == ToTopEvent.TAG_SCROLL_TO_TOP && getUserVisibleHint()) {
            if (mListPsv != null) {
                mListPsv.getRefreshableView().scrollToPosition(0);
            }
        }
    }
}
