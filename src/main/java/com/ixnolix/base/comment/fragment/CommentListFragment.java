/*
 * Shows a paged list of comments, where each row pairs a user with one comment, and keeps the list
 * in step with actions taken elsewhere. The base class drives loading. This class supplies the
 * layout, the empty-state label, the commentsList request and the "user" array key, and binds
 * every row through one shared CommentListUI. The publish button first checks the "trend" power,
 * then opens CommentPublishActivity, and a successful result refreshes the list. Bus events remove
 * a blocked user's rows, update a liked flag or drop a deleted comment, and a send-success
 * callback adds a sent amount to its row.
 */
package com.ixnolix.base.comment.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.eggsy.rxbus.RxBus;
import com.eggsy.rxbus.annotation.EventSubscribe;
import com.jakewharton.rxbinding2.view.RxView;
import com.ixnolix.base.R;
import com.ixnolix.base.app.common.api.APIService;
import com.ixnolix.base.app.common.config.Config;
import com.ixnolix.base.app.common.config.RequstCodeConfig;
import com.ixnolix.base.app.framework.fragment.BaseRecordTabFragment2;
import com.ixnolix.base.comment.activity.CommentPublishActivity;
import com.ixnolix.base.comment.helper.CommentDeleteEvent;
import com.ixnolix.base.comment.helper.CommentListUI;
import com.ixnolix.base.comment.helper.TaInfoChangedEvent;
import com.ixnolix.base.home.api.model.TaUserInfo;
import com.ixnolix.base.person.api.presenter.PowerPresenter;
import com.ixnolix.base.person.api.views.IPowerResult;
import com.ixnolix.cnlib.common.utils.format.StringUtil;
import com.ixnolix.cnlib.framework.adapter.BaseViewHolder;

import io.reactivex.Flowable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.Map;

import okhttp3.ResponseBody;

/**
 * 留言
 */
public class CommentListFragment extends BaseRecordTabFragment2 {

    private CommentListUI commentListUI = null;
    private PowerPresenter powerPresenter = null;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subscribes this fragment's @EventSubscribe methods to the bus, so taInfoChanged and
        // commentDelete start receiving events. The matching unRegister is in onDestroy.
        RxBus.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.unRegister(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.frag_list_comment;
    }

    @Override
    protected void initViews() {
        super.initViews();
        ((TextView) findView(R.id.tv_title)).setText(R.string.text_home_17);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is the one used when opening CommentPublishActivity; a successful
        // publish reloads the list, and any other result goes to the base class.
        if (resultCode == Activity.RESULT_OK && requestCode == RequstCodeConfig.REQUEST_CODE_COMMENT_PUBLISH) {
            mListPsv.doRefreshing(true);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        //发表
        RxView.clicks(findView(R.id.btn_publish)).throttleFirst(500, Config.windowDurationTimeUnit)
                .subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object o) throws Exception {
                // The presenter is created on the first click and reused after that. throttleFirst
                // above lets only the first click in each 500-unit window through, so a double tap
                // starts one check.
                if (powerPresenter == null) {
                    powerPresenter = new PowerPresenter();
                }
                // Checks the "trend" power with no target uid. The publish screen opens only when
                // the callback reports pass, and its request code is what onActivityResult matches
                // on return.
                powerPresenter.userPower(getContext(), "trend", null, new IPowerResult() {
                    @Override
                    public void checkUserPowerResult(String type, boolean pass) {
                        if (pass) {
                            startActivityForResult(new Intent(getContext(), CommentPublishActivity.class), RequstCodeConfig.REQUEST_CODE_COMMENT_PUBLISH);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected int setEmptyIcon() {
        return 0;
    }

    @Override
    protected int setEmptyLabel() {
        return R.string.text_comment_1;
    }

    @Override
    protected int setChildItemLayout() {
        return R.layout.item_comment;
    }

    @Override
    protected String setJsonArrayKeyName() {
        // The key under which the base class finds the array of row items in the response.
        return "user";
    }

    @Override
    protected RecyclerView.LayoutManager setLayoutManager() {
        return new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
    }

    @Override
    protected Flowable<ResponseBody> doRequestCall(APIService apiService, Map<String, Object> p) {
        return apiService.commentsList(p);
    }

    @Override
    protected void doConvert(BaseViewHolder helper, final int position, final TaUserInfo userInfo) {
        // One CommentListUI serves every row and is built on the first bind. Its send-success
        // callback feeds addAmount, so a row's total updates without reloading the list.
        if (commentListUI == null) {
            commentListUI = new CommentListUI(getContext());
            commentListUI.setOnAmountSendSuccessListener(new CommentListUI.OnAmountSendSuccessListener() {
                @Override
                public void onSendSuccess(int id, int amount) {
                    addAmount(id, amount);
                }
            });
        }
        commentListUI.doConvert(helper, position, userInfo);
    }

    /**
     * 用户状态变更了(拉黑|收藏)
     */
    @EventSubscribe
    public void taInfoChanged(TaInfoChangedEvent event) {
        // Nothing to update before data has loaded or when the list is empty.
        if (adapter == null || StringUtil.isEmpty(adapter.getDatas())) {
            return;
        }

        if (event.type == TaInfoChangedEvent.TYPE_CHANGED_BLACKED || event.type == TaInfoChangedEvent.TYPE_CHANGED_LIKE) {
            // Walks from the end, so removing index i leaves the indexes still to visit unchanged.
            // One user can own several rows, so the loop does not stop at the first match.
            // Example: rows [A, B, A] with A blocked removes index 2, then index 0, leaving [B].
            for (int i = adapter.getDatas().size() - 1; i >= 0; i--) {
                if (!event.to_uid.equals(adapter.getDatas().get(i).getBaseInfo().getUid())) {
                    continue;
                }

                if (event.type == TaInfoChangedEvent.TYPE_CHANGED_BLACKED) {
                    adapter.getDatas().remove(i);
                    adapter.notifyDataSetChanged();
                    // Blocking the last remaining user switches the view to the empty state.
                    if (StringUtil.isEmpty(adapter.getDatas())) {
                        setEmpty();
                    }
                } else if (event.type == TaInfoChangedEvent.TYPE_CHANGED_LIKE) {
                    // Only the model's liked flag is set in this branch, so the row shows it when
                    // it is next bound.
                    adapter.getDatas().get(i).getStatusInfo().setLiked_him(event.liked_him);
                }
            }
        }
    }

    @EventSubscribe
    public void commentDelete(CommentDeleteEvent event) {
        // Ids of zero or below are ignored. The loop stops at the first row whose comment id
        // matches and deletes it by position.
        if (event.id <= 0 || adapter == null || StringUtil.isEmpty(adapter.getDatas())) {
            return;
        }
        for (int i = 0; i < adapter.getDatas().size(); i++) {
            if (event.id == adapter.getDatas().get(i).getCommentInfo().getId()) {
                adapter.delete(i);
                break;
            }
        }
    }

    /**
     * Searches from the end for the row holding comment id and passes the amount to that comment's
     * addAmount. Only that one row is redrawn, and the search stops at the first match.
     */
    private void addAmount(int id, int amount) {
        if (adapter == null || StringUtil.isEmpty(adapter.getDatas())) {
            return;
        }
        for (int i = adapter.getDatas().size() - 1; i >= 0; i--) {
            if (id == adapter.getDatas().get(i).getCommentInfo().getId()) {
                adapter.getDatas().get(i).getCommentInfo().addAmount(amount);
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }
}
