/*
 * Shows a list of users from the billboardyList request as cards, with avatar, profile fields, VIP
 * and auth icons, and a throttled tap that opens TaPersonActivity. As the list scrolls, and
 * whenever the tab becomes visible, it posts a ToTopEvent that says whether the list sits at its
 * top. It also handles two kinds of bus events marked with @EventSubscribe. TaInfoChangedEvent
 * removes a blocked user or updates the like state of a matching row. ToTopEvent with the scroll
 * tag jumps the list to its start, but only while this tab is visible. The fragment registers on
 * the bus in onViewCreated and unregisters in onDestroy.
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
import com.ixnolix.base.app.common.api.APIService;
import com.ixnolix.base.app.common.config.Config;
import com.ixnolix.base.app.framework.fragment.BaseRecordTabFragment;
import com.ixnolix.base.app.maker.ImageLoader;
import com.ixnolix.base.comment.helper.TaInfoChangedEvent;
import com.ixnolix.base.home.activity.TaPersonActivity;
import com.ixnolix.base.home.api.model.TaUserInfo;
import com.ixnolix.base.home.rxbus.ToTopEvent;
import com.ixnolix.cnlib.common.utils.format.StringUtil;
import com.ixnolix.cnlib.framework.adapter.BaseViewHolder;

import io.reactivex.Flowable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.Map;

import okhttp3.ResponseBody;

/**
 * 金榜
 */
public class BillboardFragment extends BaseRecordTabFragment {
    /**
     * 顶部
     */
    private boolean isTop = true;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The registration lasts until onDestroy, which comes after the view is gone, so
        // scroolToTop checks mListPsv for null before touching it.
        RxBus.register(this);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        // Runs on every scroll step, however small. It recomputes isTop and posts
        // TAG_VISIBLE_FALSE at the top and TAG_VISIBLE_TRUE anywhere else, so the posted tag
        // always matches the latest position.
        mListPsv.getRefreshableView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                isTop = mListPsv.isTop();
                RxBus.post(new ToTopEvent(isTop ? ToTopEvent.TAG_VISIBLE_FALSE : ToTopEvent.TAG_VISIBLE_TRUE));
            }
        });
    }

    /**
     * isTop starts as true, so a tab that has never been scrolled reports TAG_VISIBLE_FALSE when
     * shown. Becoming hidden posts nothing.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //当当前界面处于顶部,发送不显示的事件;否则发送显示的事件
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
    protected int setEmptyIcon() {
        return 0;
    }

    @Override
    protected int setEmptyLabel() {
        return R.string.text_home_7;
    }

    @Override
    protected int setChildItemLayout() {
        return R.layout.item_billboard;
    }

    @Override
    protected String setJsonArrayKeyName() {
        // Name of the JSON array in the response that holds the list rows.
        return "user";
    }

    @Override
    protected RecyclerView.LayoutManager setLayoutManager() {
        return new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
    }

    @Override
    protected Flowable<ResponseBody> doRequestCall(APIService service, Map<String, Object> params) {
        // The params map is built and passed in by the base class.
        return service.billboardyList(params);
    }

    @Override
    protected void doConvert(BaseViewHolder holder, int position, final TaUserInfo userInfo) {
        ImageView mCoverIv = holder.getView(R.id.iv_cover);
        // Clears the old bitmap before the load starts, so a reused holder does not show the
        // previous row's avatar while the new one loads.
        mCoverIv.setImageResource(0);
        ImageLoader.displayImage(getContext(), userInfo.getBaseInfo().getAvatar_url(), mCoverIv);

        holder.setText(R.id.tv_name, userInfo.getBaseInfo().getName());
        // Age is shown only when it is above 0. The text is still set when the view is hidden.
        holder.setVisible(R.id.tv_age, userInfo.getBaseInfo().getAge() > 0 ? View.VISIBLE : View.GONE);
        holder.setText(R.id.tv_age, StringUtil.format(getContext(), R.string.text_boys_sys_10, userInfo.getBaseInfo().getAge()));
        holder.setVisible(R.id.tv_role, !StringUtil.isEmpty(userInfo.getBaseInfo().getRole()) ? View.VISIBLE : View.GONE);
        holder.setText(R.id.tv_role, userInfo.getBaseInfo().getRole());
        holder.setVisible(R.id.tv_city, !StringUtil.isEmpty(userInfo.getBaseInfo().getAbode()) ? View.VISIBLE : View.GONE);
        holder.setText(R.id.tv_city, userInfo.getBaseInfo().getAbode());
        // Only auth_status 1 shows the auth icon.
        holder.setVisible(R.id.icon_health_auth, userInfo.getHealthInfo().getAuth_status() == 1 ? View.VISIBLE : View.GONE);//认证图标
        holder.setText(R.id.tv_money, StringUtil.format(getContext(), R.string.text_boys_sys_13, userInfo.getBaseInfo().getMoney()));
        // Status 2 shows only the permanent VIP icon and 1 shows only the normal one. Any other
        // value hides both. Both views are set on every path because holders are reused between
        // rows.
        if (userInfo.getStatusInfo().getMember_fees_status() == 2) {
            //永久会员
            holder.setVisible(R.id.icon_vip, View.GONE);
            holder.setVisible(R.id.icon_vip_forever, View.VISIBLE);
        } else if (userInfo.getStatusInfo().getMember_fees_status() == 1) {
            //会员
            holder.setVisible(R.id.icon_vip, View.VISIBLE);
            holder.setVisible(R.id.icon_vip_forever, View.GONE);
        } else {
            holder.setVisible(R.id.icon_vip, View.GONE);
            holder.setVisible(R.id.icon_vip_forever, View.GONE);
        }
        // Shown only when auth_status is not 1 and is_money() is true. For example, auth_status 0
        // with is_money true gives VISIBLE, and auth_status 1 gives GONE whatever is_money
        // returns.
        holder.setVisible(R.id.icon_apply_gold, userInfo.getHealthInfo().getAuth_status() == 1 || !userInfo.getStatusInfo().is_money() ? View.GONE : View.VISIBLE);//认证或不可申请不显示图标
        View rootview = holder.getView(R.id.ll_item_root);
        // Each bind subscribes to clicks on the row root with this row's userInfo. throttleFirst
        // lets the first tap through and drops any further taps within 500 units of
        // Config.windowDurationTimeUnit.
        RxView.clicks(rootview).throttleFirst(500L, Config.windowDurationTimeUnit)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        TaPersonActivity.actionStart(getContext(), userInfo);
                    }
                });
    }

    @EventSubscribe()
    public void taInfoChanged(TaInfoChangedEvent event) {
        // Does nothing when no adapter exists yet or the list is empty.
        if (adapter != null && !StringUtil.isEmpty(adapter.getDatas())) {
            // Only block and like changes touch this list. Other types return before the scan.
            if (event.type != TaInfoChangedEvent.TYPE_CHANGED_BLACKED && event.type != TaInfoChangedEvent.TYPE_CHANGED_LIKE) {
                return;
            }
            // Linear scan that compares event.to_uid with each row's uid. The break stops it at
            // the first match.
            for (int i = 0; i < adapter.getDatas().size(); i++) {
                if (event.to_uid.equals(adapter.getDatas().get(i).getBaseInfo().getUid())) {
                    if (event.type == TaInfoChangedEvent.TYPE_CHANGED_BLACKED) {//单个删除操作，只会有一条记录符合条件
                        // The row is removed and the whole list is refreshed. If that was the last
                        // row, setEmpty switches the screen to the empty state.
                        adapter.getDatas().remove(i);
                        adapter.notifyDataSetChanged();
                        if (StringUtil.isEmpty(adapter.getDatas())) {
                            setEmpty();
                        }
                    } else if (event.type == TaInfoChangedEvent.TYPE_CHANGED_LIKE) {//收藏
                        // Only the model is updated and no notify call follows, so the change
                        // appears when the row is next bound.
                        adapter.getDatas().get(i).getStatusInfo().setLiked_him(event.liked_him);
                    }
                    break;
                }
            }
        }
    }

    @EventSubscribe()
    public void scroolToTop(ToTopEvent event) {
        // All tabs receive the same event, but only the one with the visible hint reacts, so the
        // other tabs keep their position.
        if (event.tag == ToTopEvent.TAG_SCROLL_TO_TOP && getUserVisibleHint()) {
            if (mListPsv != null) {
                // scrollToPosition jumps straight to the first item without a smooth animation.
                mListPsv.getRefreshableView().scrollToPosition(0);
            }
        }
    }
}
