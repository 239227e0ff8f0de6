/*
 * A paged user list gets its source, empty text and request from is_like_me: true calls
 * getLikeMeList, false getLikeOtherList. It sits on a record-list base class, which asks it for
 * the row layout, the array key "user", a vertical layout manager and the request call. Each row
 * shows the avatar, name, optional age, role and city, the time, a trimmed about-me, and
 * health-auth, VIP and gold badges. Tapping a row opens TaPersonActivity for that user. RxBus
 * registration starts after the view is created and ends in onDestroy.
 */
package com.ixnolix.base.person.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.eggsy.rxbus.RxBus;
import com.jakewharton.rxbinding2.view.RxView;
import com.ixnolix.base.R;
import com.ixnolix.base.app.common.api.APIService;
import com.ixnolix.base.app.common.config.Config;
import com.ixnolix.base.app.framework.fragment.BaseRecordTabFragment;
import com.ixnolix.base.app.maker.ImageLoader;
import com.ixnolix.base.home.activity.TaPersonActivity;
import com.ixnolix.base.home.api.model.TaUserInfo;
import com.ixnolix.cnlib.common.utils.format.StringUtil;
import com.ixnolix.cnlib.framework.adapter.BaseViewHolder;

import io.reactivex.Flowable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.Map;

import okhttp3.ResponseBody;

public class LikeFragment extends BaseRecordTabFragment {

    /**
     * Defaults to true. It selects both the empty-state string and the endpoint doRequestCall
     * uses.
     */
    protected boolean is_like_me = true;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with the unregister in onDestroy, not onDestroyView.
        RxBus.register(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.unRegister(this);

    }

    @Override
    protected int setEmptyIcon() {
        // 0 is not a valid drawable id, so no empty-state icon is supplied.
        return 0;
    }

    @Override
    protected int setEmptyLabel() {
        return is_like_me? R.string.text_person_97: R.string.text_person_98;
    }

    @Override
    protected int setChildItemLayout() {
        return R.layout.item_nearby;
    }

    @Override
    protected String setJsonArrayKeyName() {
        // LikeFragment2 passes the same "user" key to its presenter.
        return "user";
    }

    @Override
    protected RecyclerView.LayoutManager setLayoutManager() {
        return new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
    }

    @Override
    protected Flowable<ResponseBody> doRequestCall(APIService apiService, Map<String, Object> params) {
        // The params map is handed unchanged to whichever endpoint is_like_me picks.
        return is_like_me? apiService.getLikeMeList(params): apiService.getLikeOtherList(params);
    }

    @Override
    protected void doConvert(BaseViewHolder holder, int position, final TaUserInfo userInfo) {
        // Hides the divider on the last row: with 5 items, position 4 equals getItemCount() - 1
        // and gets GONE.
        holder.setVisible(R.id.v_line, position == adapter.getItemCount() - 1? View.GONE: View.VISIBLE);

        final ImageView mCoverIv = holder.getView(R.id.iv_cover);
        // Clears the picture left by the recycled row's previous user before loading this one.
        mCoverIv.setImageResource(0);
        ImageLoader.displayImage(getContext(), userInfo.getBaseInfo().getAvatar_url(), mCoverIv);

        holder.setText(R.id.tv_name, userInfo.getBaseInfo().getName());

        // An age of 0 or less hides the label, though its text is still set on the next line.
        holder.setVisible(R.id.tv_age, userInfo.getBaseInfo().getAge() > 0? View.VISIBLE :View.GONE);
        holder.setText(R.id.tv_age, StringUtil.format(getContext(), R.string.text_boys_sys_10, userInfo.getBaseInfo().getAge()));

        // Role and city each hide when empty; their text is set either way.
        holder.setVisible(R.id.tv_role, StringUtil.isEmpty(userInfo.getBaseInfo().getRole())? View.GONE :View.VISIBLE);
        holder.setText(R.id.tv_role, userInfo.getBaseInfo().getRole());

        holder.setVisible(R.id.tv_city, StringUtil.isEmpty(userInfo.getBaseInfo().getAbode())? View.GONE :View.VISIBLE);
        holder.setText(R.id.tv_city, userInfo.getBaseInfo().getAbode());

        // Any status other than 1 hides the badge.
        holder.setVisible(R.id.icon_health_auth, userInfo.getHealthInfo().getAuth_status()==1? View.VISIBLE :View.GONE);// 1验证，0不验证

        holder.setText(R.id.tv_time, userInfo.getBaseInfo().getCreate_time());

        // A null about-me becomes an empty string; otherwise surrounding whitespace is trimmed.
        holder.setText(R.id.tv_signatrue, userInfo.getBaseInfo().getAbout_me()==null? "": userInfo.getBaseInfo().getAbout_me().trim());



        // Fee status 2 shows only the permanent badge, 1 only the normal VIP badge, and anything
        // else neither. Both icons are set every time because rows are recycled.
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

        // The gold badge needs both conditions. Auth status 0 with is_money true shows it; auth
        // status 1 hides it whatever is_money is.
        holder.setVisible(R.id.icon_apply_gold, userInfo.getHealthInfo().getAuth_status() != 1 && (userInfo.getStatusInfo().is_money())? View.VISIBLE :View.GONE);// 1验证，0不验证


        // Click
        View rootview = holder.getView(R.id.ll_item_root);
        // A click subscription is made each time the row is bound. The final userInfo makes the
        // tap open the user bound to this row.
        RxView.clicks(rootview).throttleFirst(500, Config.windowDurationTimeUnit)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        TaPersonActivity.actionStart(getContext(), userInfo);
                    }
                });
    }

}
