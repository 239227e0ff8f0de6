/*
 * Lists the account's own comments as a paged list driven by BaseRecordActivity: doRequestCall
 * supplies the request without adding a uid, and doConvert binds each TaUserInfo row with badges,
 * a photo pager and text fields. A row's more button opens a one-item chooser whose delete action
 * shows a progress dialog and calls CommentPresenter, which answers through deleteSuccess or
 * deleteFailure. On success the matching row is removed, the empty state appears when nothing is
 * left, a CommentDeleteEvent is posted and the cached comment count is lowered. The add menu item
 * checks the "trend" power before opening CommentPublishActivity for a result, and a RESULT_OK
 * from it refreshes the list.
 */
package com.ixnolix.base.comment.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.eggsy.rxbus.RxBus;
import com.jakewharton.rxbinding2.view.RxView;
import com.lzy.imagepicker.bean.ImageItem;
import com.ixnolix.base.R;
import com.ixnolix.base.app.agent.TAgent;
import com.ixnolix.base.app.common.api.APIService;
import com.ixnolix.base.app.common.config.Config;
import com.ixnolix.base.app.common.config.RequstCodeConfig;
import com.ixnolix.base.app.common.config.RxbusTagConfig;
import com.ixnolix.base.app.framework.activity.BaseRecordActivity;
import com.ixnolix.base.app.maker.ChooseMaker;
import com.ixnolix.base.app.maker.ImageLoader;
import com.ixnolix.base.app.maker.ProgressMaker;
import com.ixnolix.base.comment.adapter.CommentPhotoAdapter;
import com.ixnolix.base.comment.adapter.PointsAdapter;
import com.ixnolix.base.comment.api.model.CommentInfo;
import com.ixnolix.base.comment.api.presenter.CommentPresenter;
import com.ixnolix.base.comment.api.views.ICommentView;
import com.ixnolix.base.comment.helper.CommentDeleteEvent;
import com.ixnolix.base.home.api.model.TaUserInfo;
import com.ixnolix.base.person.api.presenter.PowerPresenter;
import com.ixnolix.base.person.api.views.IPowerResult;
import com.ixnolix.cnlib.common.utils.format.StringUtil;
import com.ixnolix.cnlib.framework.adapter.BaseViewHolder;
import com.ixnolix.cnlib.framework.dialog.ChooseDialog;
import com.ixnolix.cnlib.framework.dialog.ToastDialog;

import io.reactivex.Flowable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.Map;

import okhttp3.ResponseBody;

/**
 * 我的留言列表
 */
public class CommentMeActivity extends BaseRecordActivity implements ICommentView {

    /**
     * Created lazily on the first delete and reused for later ones.
     */
    private CommentPresenter commentPresenter = null;
    /**
     * Created lazily on the first tap of the add item and reused.
     */
    private PowerPresenter powerPresenter = null;

    @Override
    protected int setTitileLabel() {
        return R.string.text_person_27;
    }

    @Override
    protected int setEmptyIcon() {
        return 0;
    }

    @Override
    protected int setEmptyLabel() {
        return R.string.text_comment_21;
    }

    @Override
    protected int setChildItemLayout() {
        return R.layout.item_comment_me;
    }

    @Override
    protected String setJsonArrayKeyName() {
        return "user";
    }

    @Override
    protected Flowable<ResponseBody> doRequestCall(APIService apiService, Map<String, Object> params) {
        // The params map goes out as the base class built it; unlike CommentTaActivity, no uid is
        // put in.
        return apiService.commentsListByUid(params);
    }

    @Override
    protected void doConvert(final BaseViewHolder holder, int position, final TaUserInfo userInfo) {
        ImageLoader.displayHead(this, userInfo.getBaseInfo().getAvatar_url(), (ImageView) holder.getView(R.id.iv_head));
        holder.setText(R.id.tv_name, userInfo.getBaseInfo().getName());
        // The health badge shows only when auth_status is exactly 1; any other value hides it.
        holder.setVisible(R.id.icon_health_auth, userInfo.getHealthInfo().getAuth_status() == 1 ? View.VISIBLE : View.GONE);

        // 2: permanent membership, 1: time-limited membership
        if (userInfo.getStatusInfo().getMember_fees_status() == 2) {
            holder.setVisible(R.id.icon_vip, View.GONE);
            holder.setVisible(R.id.icon_vip_forever, View.VISIBLE);
        } else if (userInfo.getStatusInfo().getMember_fees_status() == 1) {
            holder.setVisible(R.id.icon_vip, View.VISIBLE);
            holder.setVisible(R.id.icon_vip_forever, View.GONE);
        } else {
            // Every branch sets both VIP icons, so whatever either icon showed before is always
            // overwritten; any status other than 1 or 2, such as 0, hides both.
            holder.setVisible(R.id.icon_vip, View.GONE);
            holder.setVisible(R.id.icon_vip_forever, View.GONE);
        }

        // The gold icon is hidden whenever auth_status is 1, and otherwise follows is_money().
        // Example: auth_status 0 with is_money() true gives VISIBLE; auth_status 1 with is_money()
        // true gives GONE.
        holder.setVisible(R.id.icon_apply_gold, userInfo.getHealthInfo().getAuth_status() == 1 ? View.GONE : (userInfo.getStatusInfo().is_money() ? View.VISIBLE : View.GONE));
        holder.setText(R.id.tv_time, userInfo.getCommentInfo().getCreated_time());

        // With no photos the photo area and pager are hidden and the divider line shown; with
        // photos it is the reverse.
        if (StringUtil.isEmpty(userInfo.getCommentInfo().getPhotos())) {
            holder.setVisible(R.id.rl_content, View.GONE);
            holder.setVisible(R.id.v_line, View.VISIBLE);
            holder.setVisible(R.id.p_list, View.GONE);
        } else {
            holder.setVisible(R.id.rl_content, View.VISIBLE);
            holder.setVisible(R.id.v_line, View.GONE);
            ViewPager p_list = holder.getView(R.id.p_list);
            p_list.setVisibility(View.VISIBLE);

            // A fresh adapter is built on each binding; tapping any photo opens the same detail
            // screen as tapping the row, so the item and index are not used.
            CommentPhotoAdapter photoAdapter = new CommentPhotoAdapter(this, userInfo.getCommentInfo().getPhotos());
            photoAdapter.setClickListener(new CommentPhotoAdapter.OnPhotoClickListener() {
                @Override
                public void onclick(ImageItem item, int index) {
                    lookDetail(userInfo, userInfo.getCommentInfo());
                }
            });

            p_list.setAdapter(photoAdapter);
            // The pager keeps up to three pages on each side of the current one alive.
            p_list.setOffscreenPageLimit(3);

            RecyclerView p_dots = holder.getView(R.id.p_dots);
            // Dots appear only for two or more photos; with one photo the dots are hidden and the
            // page listener is cleared, so a listener set on an earlier binding no longer drives
            // them.
            if (userInfo.getCommentInfo().getPhotos().size() > 1) {
                p_dots.setVisibility(View.VISIBLE);

                final LinearLayoutManager dotsmanager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                p_dots.setLayoutManager(dotsmanager);
                final PointsAdapter pointAdapter = new PointsAdapter();
                p_dots.setAdapter(pointAdapter);

                // setOnPageChangeListener replaces any listener already set, so rebinding does not
                // stack listeners.
                p_list.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

                    @Override
                    public void onPageSelected(int position) {
                        if(pointAdapter!=null){
                            // Moves the highlighted dot to the selected page index.
                            pointAdapter.refresh(position);
                        }
                    }
                });

                // One dot per photo; example: 4 photos give 4 dots, and selecting page 2
                // highlights the third.
                pointAdapter.setSize(userInfo.getCommentInfo().getPhotos().size());
            } else {
                p_dots.setVisibility(View.GONE);
                p_list.setOnPageChangeListener(null);
            }
        }

        // The text is cleared as well as hidden, so no earlier content stays in the view.
        if (StringUtil.isEmpty(userInfo.getCommentInfo().getContent())) {
            holder.setText(R.id.tv_des, "");
            holder.setVisible(R.id.tv_des, View.GONE);
        } else {
            holder.setText(R.id.tv_des, userInfo.getCommentInfo().getContent());
            holder.setVisible(R.id.tv_des, View.VISIBLE);
        }

        if (StringUtil.isEmpty(userInfo.getCommentInfo().getLocation())) {
            holder.setText(R.id.tv_city, "");
            holder.setVisible(R.id.tv_city, View.GONE);
        } else {
            holder.setText(R.id.tv_city, userInfo.getCommentInfo().getLocation());
            holder.setVisible(R.id.tv_city, View.VISIBLE);
        }

        // The comment's amount is inserted into the text_boys_sys_13 format string.
        holder.setText(R.id.tv_beans, StringUtil.format(this, R.string.text_boys_sys_13, userInfo.getCommentInfo().getAmount()));

        //看详情
        RxView.clicks(holder.getView(R.id.ll_item_root)).throttleFirst(500, Config.windowDurationTimeUnit).subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object o) throws Exception {
                lookDetail(userInfo, userInfo.getCommentInfo());
            }
        });

        //更多操作
        RxView.clicks(holder.getView(R.id.btn_more)).throttleFirst(500, Config.windowDurationTimeUnit).subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object o) throws Exception {
                // Only the comment id is carried into the delete flow.
                showToDel(userInfo.getCommentInfo().getId());
            }
        });
    }

    private void lookDetail(TaUserInfo userInfo, CommentInfo commentInfo) {
        CommentDetailActivity.actionStart(this, userInfo, commentInfo);
    }

    /**
     * The chooser has a single item, so the position argument is not consulted.
     */
    private void showToDel(final int id) {
        ChooseMaker.builder(this).addItem(R.string.text_boys_sys_18, new ChooseDialog.OnSeparateItemClickListener() {
            @Override
            public void onClick(ChooseDialog dialog, int position) {
                delete(id);
            }
        }).create().show();
    }


    /**
     * The progress dialog opened here is closed by either deleteSuccess or deleteFailure.
     */
    private void delete(int id) {
        ProgressMaker.showProgressDialog(this);

        if (commentPresenter == null)
            commentPresenter = new CommentPresenter(this);
        commentPresenter.delete(this, id);
    }

    @Override
    public void deleteSuccess(int id, String msg) {
        ProgressMaker.dismissProgressDialog();
        ToastDialog.showToast(this, R.string.text_boys_sys_19);
        // Any RxBus subscriber receives the deleted comment id.
        RxBus.post(new CommentDeleteEvent(id));

        // The cached comment count drops by one and TAG_COMMENT_SIZE_CHANGED is posted, only when
        // a cached user exists; without one, neither happens.
        if (TAgent.getIntance().getAccountCache().getUserInfo() != null) {
            // Example: a cached count of 5 becomes 4 before the tag is posted, so subscribers
            // reading the cache see the new value.
            TAgent.getIntance().getAccountCache().getUserInfo().getBaseInfo().setComment_count(TAgent.getIntance().getAccountCache().getUserInfo().getBaseInfo().getComment_count() - 1);
            RxBus.post(RxbusTagConfig.TAG_COMMENT_SIZE_CHANGED);
        }

        // Only the first row whose comment id matches is removed; if no row matches, the list is
        // left as it is.
        if (adapter != null && !StringUtil.isEmpty(adapter.getDatas())) {
            for (int i = 0; i < adapter.getDatas().size(); i++) {
                if (adapter.getDatas().get(i).getCommentInfo().getId() == id) {
                    adapter.delete(i);
                    break;
                }
            }

            // Removing the last row switches the screen to its empty state.
            if (StringUtil.isEmpty(adapter.getDatas())) {
                setEmpty();
            }
        }

    }

    @Override
    public void deleteFailure(String error) {
        ProgressMaker.dismissProgressDialog();
        // The error text from the presenter is shown as given.
        ToastDialog.showToast(this, error);
    }

    @Override
    public void blacksSuccess(String to_uid, String msg) {

    }

    @Override
    public void blacksFailure(String error) {

    }

    @Override
    public void getDetailSuccess(String msg) {

    }

    @Override
    public void getDetailFailure(int errorCode, String error) {

    }

    @Override
    public void sendSuccess(String msg, int id, int amount) {

    }

    @Override
    public void sendFailure(int id, int errorCode, String error) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // CommentPublishActivity returns RESULT_OK only after a successful publish; the list then
        // reloads.
        if (resultCode == RESULT_OK && requestCode == RequstCodeConfig.REQUEST_CODE_COMMENT_PUBLISH) {
            // Reloads the list so the newly published comment appears.
            mListPsv.doRefreshing(true);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // menu_add provides action_add, handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_add, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            if (powerPresenter == null)
                powerPresenter = new PowerPresenter();
            // The publish screen opens only inside the callback and only when isHasPower is true;
            // without the power nothing happens here.
            powerPresenter.userPower(this, "trend", null, new IPowerResult() {
                @Override
                public void checkUserPowerResult(String action, boolean isHasPower) {
                    if (isHasPower) {
                        Intent intent = new Intent(CommentMeActivity.this, CommentPublishActivity.class);
                        startActivityForResult(intent, RequstCodeConfig.REQUEST_CODE_COMMENT_PUBLISH);
                    }
                }
            });
        } else {
            return super.onOptionsItemSelected(item);
        }
        // The add item counts as handled right away, before the power check answers.
        return true;
    }

}
