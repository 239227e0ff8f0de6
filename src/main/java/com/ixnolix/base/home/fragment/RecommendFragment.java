/*
 * Shows recommended users in a two-column grid on the same BaseRecordTabFragment flow as the
 * nearby tab. doRequestCall applies the stored recommend filter, and doConvert binds each
 * TaUserInfo card. Each card has a like box: a toggle first asks PowerPresenter whether a "like"
 * is allowed, then ListLikePresenter sends it. The IListLikeView callbacks like_himSuccess and
 * like_himeFailure update the stored flag or rebind the card. Bus events, registered from
 * onViewCreated until onDestroy, refresh on the recommend filter tag, scroll the visible tab to
 * the top, and apply blacked or like changes made elsewhere.
 */
package com.ixnolix.base.home.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.ixnolix.base.app.maker.ProgressMaker;
import com.ixnolix.base.comment.helper.TaInfoChangedEvent;
import com.ixnolix.base.home.activity.TaPersonActivity;
import com.ixnolix.base.home.api.model.TaUserInfo;
import com.ixnolix.base.home.api.presenter.ListLikePresenter;
import com.ixnolix.base.home.api.views.IListLikeView;
import com.ixnolix.base.home.rxbus.ToTopEvent;
import com.ixnolix.base.person.api.presenter.PowerPresenter;
import com.ixnolix.base.person.api.views.IPowerResult;
import com.ixnolix.cnlib.common.utils.format.StringUtil;
import com.ixnolix.cnlib.framework.adapter.BaseViewHolder;
import com.ixnolix.cnlib.framework.dialog.ToastDialog;

import io.reactivex.Flowable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.Map;

import okhttp3.ResponseBody;

public class RecommendFragment extends BaseRecordTabFragment implements IListLikeView {

    /**
     * Both presenters are created lazily on first use and then reused for every card.
     */
    private ListLikePresenter likePresenter = null;
    private PowerPresenter powerPresenter = null;

    /**
     * 是否滑到顶部
     */
    private boolean isTop = true;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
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
                isTop = mListPsv.isTop();
                // At the top the shared button is hidden; anywhere else it is shown.
                RxBus.post(new ToTopEvent(isTop ? ToTopEvent.TAG_VISIBLE_FALSE : ToTopEvent.TAG_VISIBLE_TRUE));
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Posts this tab's own button state again when it becomes visible, replacing whatever the
        // other tab last posted.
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

    @EventSubscribe
    public void filter(int tag) {
        // Only the recommend filter tag refreshes this list; other Integer values on the bus are
        // ignored.
        if (tag == RxbusTagConfig.TAG_FILTER_CHANGED_RECOMMEND) {
            // A refresh makes the next request read the updated recommend filter.
            mListPsv.doRefreshing(true);
        }
    }

    @Override
    protected int setEmptyIcon() {
        return 0;
    }

    @Override
    protected int setEmptyLabel() {
        return R.string.text_home_5;
    }

    @Override
    protected int setChildItemLayout() {
        return R.layout.item_recommend;
    }

    @Override
    protected RecyclerView.LayoutManager setLayoutManager() {
        // Two columns; doConvert relies on this to pick margins by even or odd position.
        return new GridLayoutManager(getContext(), 2);
    }

    @Override
    protected String setJsonArrayKeyName() {
        return "user";
    }

    @Override
    protected Flowable<ResponseBody> doRequestCall(APIService apiService, Map<String, Object> params) {
        // Writes the stored recommend filter into params in place before the call.
        TAgent.getIntance().getTCache().getFilterRecommendVo().changeToParams(params);
        return apiService.homeRecommedList(params);
    }

    @Override
    protected void doConvert(BaseViewHolder holder, int position, final TaUserInfo userInfo) {
        ImageView mCoverIv = holder.getView(R.id.iv_cover);
        // Blanks the recycled image so the previous user's avatar does not show while this one
        // loads.
        mCoverIv.setImageResource(0);
        ImageLoader.displayImage(getContext(), userInfo.getBaseInfo().getAvatar_url(), mCoverIv);
        holder.setText(R.id.tv_name, userInfo.getBaseInfo().getName());
        // Age is hidden when not positive, but the text is still set so recycled cards do not keep
        // stale values.
        holder.setVisible(R.id.tv_age, userInfo.getBaseInfo().getAge() > 0 ? View.VISIBLE : View.GONE);
        holder.setText(R.id.tv_age, StringUtil.format(getContext(), R.string.text_boys_sys_10, userInfo.getBaseInfo().getAge()));
        holder.setVisible(R.id.tv_role, !StringUtil.isEmpty(userInfo.getBaseInfo().getRole()) ? View.VISIBLE : View.GONE);
        holder.setText(R.id.tv_role, userInfo.getBaseInfo().getRole());
        holder.setVisible(R.id.tv_city, !StringUtil.isEmpty(userInfo.getBaseInfo().getAbode()) ? View.VISIBLE : View.GONE);
        holder.setText(R.id.tv_city, userInfo.getBaseInfo().getAbode());

        holder.setVisible(R.id.icon_health_auth, userInfo.getHealthInfo().getAuth_status() == 1 ? View.VISIBLE : View.GONE);

        // Status 2 shows the forever badge, 1 shows the normal VIP badge, and anything else shows
        // neither.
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

        // The gold badge requires is_money and an auth status other than 1, so it never appears
        // with the health badge.
        holder.setVisible(R.id.icon_apply_gold, userInfo.getHealthInfo().getAuth_status() != 1 && userInfo.getStatusInfo().is_money() ? View.VISIBLE : View.GONE);

        final CheckBox mLikeCb = holder.getView(R.id.cb_like);
        // The old listener is removed before setChecked. Otherwise, restoring a recycled box to
        // this user's state would fire the previous card's listener and start a like check for
        // that card's user.
        mLikeCb.setOnCheckedChangeListener(null);
        mLikeCb.setChecked(userInfo.getStatusInfo().isLiked_him());
        // The Boolean tag guards the listener: true means a user toggle, and false marks the
        // code's own revert toggle. It is set before any listener is attached, so the cast on
        // getTag() always finds a value.
        mLikeCb.setTag(true);
        // Without a uid no listener is attached, so the box changes only on screen and no request
        // is made.
        if(!StringUtil.isEmpty(userInfo.getBaseInfo().getUid())) {
            mLikeCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean liked) {
                    if ((boolean) mLikeCb.getTag()) {
                        if (powerPresenter == null) {
                            powerPresenter = new PowerPresenter();
                        }
                        powerPresenter.userPower(getContext(), "like", userInfo.getBaseInfo().getUid(), new IPowerResult() {
                            @Override
                            public void checkUserPowerResult(String type, boolean pass) {
                                // If refused, the box is flipped back with the guard off so this
                                // listener skips the power check, then the guard is restored. If
                                // allowed, the new checked state is sent to the server.
                                if (!pass) {
                                    mLikeCb.setTag(false);
                                    mLikeCb.toggle();
                                    mLikeCb.setTag(true);
                                } else {
                                    toLike(userInfo.getBaseInfo().getUid(), liked);
                                }
                            }
                        });
                    }
                }
            });
        }

        View rootview = holder.getView(R.id.ll_item_root);
        GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) rootview.getLayoutParams();
        // With two columns, even positions are the left column: x30 on the outer left edge and x10
        // toward the gap, while odd positions mirror this. For example, position 4 gets left x30
        // and right x10, and position 5 gets left x10 and right x30. The gap is then x10+x10 and
        // both outer edges are x30.
        if (position % 2 == 0) {
            layoutParams.leftMargin = getResources().getDimensionPixelOffset(R.dimen.x30);
            layoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.x20);
            layoutParams.rightMargin = getResources().getDimensionPixelOffset(R.dimen.x10);
            layoutParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.x40);
        } else {
            layoutParams.leftMargin = getResources().getDimensionPixelOffset(R.dimen.x10);
            layoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.x20);
            layoutParams.rightMargin = getResources().getDimensionPixelOffset(R.dimen.x30);
            layoutParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.x40);
        }
        rootview.setLayoutParams(layoutParams);

        // Only the first click in each 500-unit window (unit from Config) opens TaPersonActivity.
        RxView.clicks(rootview)
                .throttleFirst(500L, Config.windowDurationTimeUnit)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        TaPersonActivity.actionStart(getContext(), userInfo);
                    }
                });
    }

    /**
     * 请求服务器，对用户喜欢或者取消喜欢。
     * @param to_uid 被喜欢用户的uid
     * @param like 是否喜欢
     */
    private void toLike(String to_uid, boolean like) {
        // The progress dialog stays until one of the two callbacks below dismisses it.
        ProgressMaker.showProgressDialog(getContext());
        if (likePresenter == null) {
            // The presenter reports back through this fragment as IListLikeView.
            likePresenter = new ListLikePresenter(this);
        }
        likePresenter.like_him(getContext(), to_uid, like);
    }

    @Override
    public void like_himSuccess(String to_uid, boolean like, String msg) {
        // Inverts the stored flag of the first row with this uid, so it follows the box the user
        // already toggled. No rebind is done because the box already shows the new state.
        for (int i = 0; i < adapter.getDatas().size(); i++) {
            if (to_uid.equals(adapter.getDatas().get(i).getBaseInfo().getUid())) {
                adapter.getDatas().get(i).getStatusInfo().setLiked_him(!adapter.getDatas().get(i).getStatusInfo().isLiked_him());
                break;
            }
        }
        ProgressMaker.dismissProgressDialog();
        ToastDialog.showToast(getContext(), like ? R.string.text_home_24 : R.string.text_home_25);
    }

    @Override
    public void like_himeFailure(String to_uid, boolean like, String error) {
        for (int i = 0; i < adapter.getDatas().size(); i++) {
            if (to_uid.equals(adapter.getDatas().get(i).getBaseInfo().getUid())) {
                // The stored flag was not changed, so rebinding the first matching row sets the
                // box back from isLiked_him and undoes the user's toggle. The server's error text
                // is then shown.
                adapter.notifyItemChanged(i);
                break;
            }
        }
        ProgressMaker.dismissProgressDialog();
        ToastDialog.showToast(getContext(), error);
    }


    @EventSubscribe
    public void taInfoChanged(TaInfoChangedEvent event) {
        // Nothing to do before the adapter exists or while its list is empty.
        if (adapter == null || StringUtil.isEmpty(adapter.getDatas())) {
            return;
        }
        // Events of other types are ignored. The search stops at the first row whose uid equals
        // event.to_uid, so event.to_uid must be non-null.
        if (event.type == TaInfoChangedEvent.TYPE_CHANGED_BLACKED || event.type == TaInfoChangedEvent.TYPE_CHANGED_LIKE) {
            for (int i = 0; i < adapter.getDatas().size(); i++) {
                if (event.to_uid.equals(adapter.getDatas().get(i).getBaseInfo().getUid())) {
                    // Removing inside the loop is fine because the method returns right after, and
                    // an emptied list shows the empty state. A like change stores the flag and rebinds
                    // the row so its box follows.
                    if (event.type == TaInfoChangedEvent.TYPE_CHANGED_BLACKED) {
                        adapter.getDatas().remove(i);
                        adapter.notifyDataSetChanged();
                        if (StringUtil.isEmpty(adapter.getDatas())) {
                            setEmpty();
                        }
                    } else if (event.type == TaInfoChangedEvent.TYPE_CHANGED_LIKE) {
                        adapter.getDatas().get(i).getStatusInfo().setLiked_him(event.liked_him);
                        adapter.notifyItemChanged(i);
                    }
                    return;
                }
            }
        }
    }

    @EventSubscribe
    public void scroolToTop(ToTopEvent event) {
        // Both tabs receive the same event, so only the visible one scrolls. mListPsv may still be
        // null before the list is set up.
        if (event.tag == ToTopEvent.TAG_SCROLL_TO_TOP && getUserVisibleHint()) {
            if (mListPsv != null) {
                mListPsv.getRefreshableView().scrollToPosition(0);
            }
        }
    }
}
