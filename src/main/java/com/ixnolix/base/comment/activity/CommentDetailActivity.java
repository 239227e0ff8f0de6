/*
 * Shows one comment with its author's profile, and below it a pull-to-refresh list of users who
 * sent an amount to that comment. The author and the comment arrive as serialized intent extras.
 * parseIntent reads them and sets is_self, which hides the bottom bar and makes the header click
 * handlers drop their events when the viewer is the author. A refresh first asks CommentPresenter
 * for the detail; on success the header is redrawn and the base class's own refresh loads the list
 * through doRequestCall and doConvert. Block, send and detail results come back through the
 * ICommentView callbacks, and RxBus carries block and like changes between screens.
 */
package com.ixnolix.base.comment.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eggsy.rxbus.RxBus;
import com.eggsy.rxbus.annotation.EventSubscribe;
import com.jakewharton.rxbinding2.view.RxView;
import com.lzy.imagepicker.bean.ImageItem;
import com.ixnolix.base.R;
import com.ixnolix.base.app.common.api.APIService;
import com.ixnolix.base.app.common.config.Config;
import com.ixnolix.base.app.common.config.RequstCodeConfig;
import com.ixnolix.base.app.common.preference.SysPreferences;
import com.ixnolix.base.app.framework.activity.BaseRecordActivity2;
import com.ixnolix.base.app.maker.ChooseMaker;
import com.ixnolix.base.app.maker.ImageLoader;
import com.ixnolix.base.app.maker.ProgressMaker;
import com.ixnolix.base.app.maker.TipMaker;
import com.ixnolix.base.comment.adapter.CommentPhotoAdapter2;
import com.ixnolix.base.comment.api.model.CommentInfo;
import com.ixnolix.base.comment.api.presenter.CommentPresenter;
import com.ixnolix.base.comment.api.views.ICommentView;
import com.ixnolix.base.comment.dialog.SendAmountDialog;
import com.ixnolix.base.comment.helper.CommentDeleteEvent;
import com.ixnolix.base.comment.helper.TaInfoChangedEvent;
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
import com.ixnolix.cnlib.framework.ui.pulltorefresh.PullToRefreshBase;
import com.ixnolix.cnlib.framework.ui.pulltorefresh.support.ScrollGridLayoutManager;
import com.ixnolix.cnlib.framework.ui.scrollview.ObservableScrollView;
import com.ixnolix.cnlib.framework.ui.textView.ExpandableTextView;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.ResponseBody;

/**
 * One instance serves as the presenter's view, the photo adapter's click listener and the amount
 * dialog's send listener, so every result and click callback lands on this activity.
 */
public class CommentDetailActivity extends BaseRecordActivity2 implements ICommentView, CommentPhotoAdapter2.OnPhotoClickListener, SendAmountDialog.OnSendListener {
    /**
     * Extra keys shared by actionStart and parseIntent; both sides must read the same value or
     * getSerializableExtra returns null.
     */
    public static String EXTRAS_KEY_NAME_USER_INFO = "EXTRAS_KEY_NAME_USER_INFO";
    public static String EXTRAS_KEY_NAME_COMMENT_INFO = "EXTRAS_KEY_NAME_COMMENT_INFO";
    private TaUserInfo userInfo = null;
    private CommentInfo commentInfo = null;
    private RecyclerView mPhotosRv = null;
    private CommentPhotoAdapter2 photoAdapter = null;
    private GridLayoutManager gridLayoutManager = null;
    private CommentPresenter commentPresenter = null;
    private SendAmountDialog amountDialog = null;
    /**
     * True when the shown author's uid equals the logged-in account. parseIntent sets it;
     * initViews and every header click filter read it.
     */
    private boolean is_self = false;
    private PowerPresenter powerPresenter = null;

    /**
     * Both objects travel as Serializable extras. userInfo must not be null, because parseIntent
     * dereferences it at once.
     */
    public static void actionStart(Context ctx, TaUserInfo userInfo, CommentInfo commentInfo) {
        Intent intent = new Intent(ctx, CommentDetailActivity.class);
        intent.putExtra(EXTRAS_KEY_NAME_USER_INFO, userInfo);
        intent.putExtra(EXTRAS_KEY_NAME_COMMENT_INFO, commentInfo);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // is_self must be known before the base class builds the views
        parseIntent();

        super.onCreate(savedInstanceState);

        // Subscribes taInfoChanged to TaInfoChangedEvent posts; the subscription lasts until
        // onDestroy unregisters it.
        RxBus.register(this);

        // Runs after super.onCreate because it looks up views that only exist once the layout is
        // set.
        showInfos();
    }
    @Override
    protected boolean setRequstPermissions() {
        return true;
    }

    /**
     * Handles the activity being reused with a new intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come before parseIntent, or getIntent would still return the launching
        // intent and the old author and comment would be shown.
        setIntent(intent);
        parseIntent();
        showInfos();
        // Starts a fresh refresh so the detail and the amount list match the new comment.
        mListPsv.doRefreshing(true);
    }
    private void parseIntent() {
        userInfo = (TaUserInfo) getIntent().getSerializableExtra(EXTRAS_KEY_NAME_USER_INFO);
        commentInfo = (CommentInfo) getIntent().getSerializableExtra(EXTRAS_KEY_NAME_COMMENT_INFO);
        // A missing user extra or uid throws NullPointerException here. The check is an exact
        // string match against the stored account.
        is_self = userInfo.getBaseInfo().getUid().equals(SysPreferences.getUserAccount());
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.unRegister(this);
    }
    /**
     * Pull-to-refresh does not load the list directly: it requests the comment detail first, and
     * only getDetailSuccess calls super.onRefresh to load the amounts. The presenter is created on
     * first use and then shared with blacks_him and onSend.
     */
    @Override
    public void onRefresh(PullToRefreshBase<ObservableScrollView> refreshView) {
        if (commentPresenter == null) {
            commentPresenter = new CommentPresenter(this);
        }
        commentPresenter.detail(this, userInfo, commentInfo);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Hides the bottom bar on one's own comment. The is_self filters below guard the same case
        // in code.
        findView(R.id.ll_bottom_bar).setVisibility(is_self ? View.GONE : View.VISIBLE);
    }
    @Override
    protected void setListeners() {
        super.setListeners();
        // Each click stream keeps only the first tap in every 500-unit window of
        // Config.windowDurationTimeUnit, which drops double taps. It then drops any tap made on
        // one's own comment.
        RxView.clicks(findView(R.id.iv_head))
                .throttleFirst(500, Config.windowDurationTimeUnit)
                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(@io.reactivex.annotations.NonNull Object o) throws Exception {
                        return !is_self;
                    }
                })
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Object o) throws Exception {
                        TaPersonActivity.actionStart(CommentDetailActivity.this, userInfo);
                    }
                });
        RxView.clicks(findView(R.id.btn_chat))
                .throttleFirst(500, Config.windowDurationTimeUnit)
                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(@io.reactivex.annotations.NonNull Object o) throws Exception {
                        return !is_self;
                    }
                })
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Object o) throws Exception {
                        if (powerPresenter == null) {
                            powerPresenter = new PowerPresenter();
                        }
                        // Chat opens only when PowerPresenter reports the "chat" check as passed
                        // for this uid; when pass is false, nothing happens here.
                        powerPresenter.userPower(CommentDetailActivity.this, "chat", userInfo.getBaseInfo().getUid(), new IPowerResult() {
                            @Override
                            public void checkUserPowerResult(String type, boolean pass) {
                                if (pass) {
                                    ChatHelper.toChat(CommentDetailActivity.this, userInfo.getBaseInfo().getUid_md5(), userInfo.getBaseInfo().getUid(), userInfo.getBaseInfo().getAvatar_url(), userInfo.getBaseInfo().getName());
                                }
                            }
                        });
                    }
                });
        RxView.clicks(findView(R.id.btn_give_bean))
                .throttleFirst(500, Config.windowDurationTimeUnit)
                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(@io.reactivex.annotations.NonNull Object o) throws Exception {
                        return !is_self;
                    }
                })
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Object o) throws Exception {
                        // The dialog is built once and reused on later taps, with this activity as
                        // its send listener.
                        if (amountDialog == null) {
                            amountDialog = new SendAmountDialog(CommentDetailActivity.this);
                            amountDialog.setListener(CommentDetailActivity.this);
                        }
                        // The target uid and id are set again before every show, so a dialog
                        // reused after onNewIntent carries the current author.
                        amountDialog.setInfos(userInfo.getBaseInfo().getUid(), userInfo.getCommentInfo().getId());

                        amountDialog.show();
                    }
                });
        RxView.clicks(findView(R.id.btn_more))
                .throttleFirst(500, Config.windowDurationTimeUnit)
                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(@io.reactivex.annotations.NonNull Object o) throws Exception {
                        return !is_self;
                    }
                })
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Object o) throws Exception {
                        // Offers two actions: block, which goes through blacks_him's confirmation,
                        // and report, which opens the grievances screen for this uid.
                        ChooseMaker.builder(CommentDetailActivity.this)
                                .addItem(R.string.text_home_20, new ChooseDialog.OnSeparateItemClickListener() {
                                    @Override
                                    public void onClick(ChooseDialog dialog, int position) {
                                        blacks_him(userInfo.getBaseInfo().getUid());
                                    }
                                })
                                .addItem(R.string.text_home_21, new ChooseDialog.OnSeparateItemClickListener() {
                                    @Override
                                    public void onClick(ChooseDialog dialog, int position) {
                                        GrievancesActivity.actionStartToReport(CommentDetailActivity.this, userInfo.getBaseInfo().getUid());
                                    }
                                })
                                .create()
                                .show();
                    }
                });
    }

    /**
     * Previews the tapped photo over the comment's whole photo list. index is the adapter
     * position, and it lines up with getPhotos() because showInfos feeds that same list to the
     * adapter.
     */
    @Override
    public void onclick(ImageItem imageItem, int index) {
        getImagePickerAgent()
                .previewOnly(RequstCodeConfig.REQUEST_CODE_PREVIEW_COMMENT_DETAIL_ACTIVITY,
                        index,
                        (ArrayList) commentInfo.getPhotos());
    }
    /**
     * Fills the header from userInfo and commentInfo. It runs on create, on every new intent and
     * after every successful detail, so each view's visibility is set explicitly in both
     * directions rather than relying on its previous state.
     */
    private void showInfos() {
        ImageLoader.displayHead(this, userInfo.getBaseInfo().getAvatar_url(), (ImageView) findView(R.id.iv_head));
        ((TextView) findView(R.id.tv_name)).setText(userInfo.getBaseInfo().getName());
        // The health-auth badge shows only when auth_status is exactly 1.
        findView(R.id.icon_health_auth).setVisibility(userInfo.getHealthInfo().getAuth_status() == 1 ? View.VISIBLE : View.GONE);
        // A member_fees_status of 2 shows only the forever icon, 1 shows only the regular VIP
        // icon, and any other value hides both.
        if(userInfo.getStatusInfo().getMember_fees_status() == 2) {
            findView(R.id.icon_vip).setVisibility(View.GONE);
            findView(R.id.icon_vip_forever).setVisibility(View.VISIBLE);
        } else if(userInfo.getStatusInfo().getMember_fees_status() == 1) {
            findView(R.id.icon_vip).setVisibility(View.VISIBLE);
            findView(R.id.icon_vip_forever).setVisibility(View.GONE);
        } else {
            findView(R.id.icon_vip).setVisibility(View.GONE);
            findView(R.id.icon_vip_forever).setVisibility(View.GONE);
        }
        // The gold badge needs both auth_status other than 1 and is_money true. For example,
        // auth_status 1 hides it whatever is_money says.
        findView(R.id.icon_apply_gold).setVisibility(userInfo.getHealthInfo().getAuth_status() == 1 ? View.GONE : (userInfo.getStatusInfo().is_money() ? View.VISIBLE : View.GONE));
        ((TextView) findView(R.id.tv_time)).setText(commentInfo.getCreated_time());
        TextView mAgeTv = findView(R.id.tv_age);
        // An age of 0 or below hides the label, though its text is still formatted and set.
        mAgeTv.setVisibility(userInfo.getBaseInfo().getAge() > 0 ? View.VISIBLE : View.GONE);
        mAgeTv.setText(StringUtil.format(this, R.string.text_boys_sys_10, userInfo.getBaseInfo().getAge()));
        TextView mRoleTv = findView(R.id.tv_role);
        mRoleTv.setVisibility(StringUtil.isEmpty(userInfo.getBaseInfo().getRole()) ? View.GONE : View.VISIBLE);
        mRoleTv.setText(userInfo.getBaseInfo().getRole());
        TextView mCityTv = findView(R.id.tv_city);
        mCityTv.setVisibility(StringUtil.isEmpty(userInfo.getBaseInfo().getAbode()) ? View.GONE : View.VISIBLE);
        mCityTv.setText(userInfo.getBaseInfo().getAbode());

        ExpandableTextView mContentTv = findView(R.id.tv_content);
        mContentTv.setVisibility(StringUtil.isEmpty(commentInfo.getContent()) ? View.GONE : View.VISIBLE);
        mContentTv.setText(commentInfo.getContent());
        // The grid, its layout manager and its adapter are built only on the first call. Later
        // calls reuse them and change only the data and the span count.
        if (mPhotosRv == null) {
            mPhotosRv = findView(R.id.rv_photos);
            gridLayoutManager = new ScrollGridLayoutManager(this,
                    3);
            mPhotosRv.setLayoutManager(gridLayoutManager);
            photoAdapter = new CommentPhotoAdapter2();
            photoAdapter.setListener(this);
            mPhotosRv.setAdapter(photoAdapter);
        }
        // StringUtil.isEmpty is applied to the photo list here; with no photos the grid is only
        // hidden.
        if (StringUtil.isEmpty(commentInfo.getPhotos())) {
            mPhotosRv.setVisibility(View.GONE);
        } else {
            mPhotosRv.setVisibility(View.VISIBLE);
            // four photos are laid out as a 2x2 grid
            if (commentInfo.getPhotos().size() == 4) {
                gridLayoutManager.setSpanCount(2);
            } else {
                // Every other count uses three columns, so five photos fill one row of three and a
                // row of two.
                gridLayoutManager.setSpanCount(3);
            }
            photoAdapter.setNewList(commentInfo.getPhotos());
        }
        TextView mCityTv2 = findView(R.id.tv_city_2);
        mCityTv2.setVisibility(StringUtil.isEmpty(commentInfo.getLocation()) ? View.GONE : View.VISIBLE);
        mCityTv2.setText(commentInfo.getLocation());
        ((TextView) findView(R.id.tv_beans)).setText(StringUtil.format(this, R.string.text_boys_sys_13, commentInfo.getAmount()));
    }
    @Override
    protected int setContentViewRes() {
        return R.layout.activity_comment_detail;
    }
    @Override
    protected int setTitileLabel() {
        return R.string.text_comment_2;
    }
    @Override
    protected int setEmptyIcon() {
        return 0;
    }
    @Override
    protected int setEmptyLabel() {
        return 0;
    }
    @Override
    protected int setChildItemLayout() {
        return R.layout.item_comment_amount;
    }
    @Override
    protected String setJsonArrayKeyName() {
        return "user";
    }
    /**
     * Adds the comment id as trend_id to the paging params before calling the amounts endpoint.
     * commentInfo is always set by parseIntent before any refresh can run.
     */
    @Override
    protected Flowable<ResponseBody> doRequestCall(APIService apiService, Map<String, Object> params) {
        params.put("trend_id", commentInfo.getId());
        return apiService.commentsDetailAmounts(params);
    }
    /**
     * Binds one sender row. The badge and label rules are the same as in the header in showInfos,
     * and tv_amount shows the amount from the row's own comment info.
     */
    @Override
    protected void doConvert(BaseViewHolder holder, final int position, final TaUserInfo info) {
        // Hides the divider under the last row; with 3 items, position 2 gets GONE and positions 0
        // and 1 keep theirs.
        holder.setVisible(R.id.v_line, position == adapter.getItemCount() - 1 ? View.GONE : View.VISIBLE);
        ImageLoader.displayHead(this, info.getBaseInfo().getAvatar_url(), (ImageView) holder.getView(R.id.iv_head));
        holder.setText(R.id.tv_name, info.getBaseInfo().getName());
        holder.setVisible(R.id.icon_health_auth, info.getHealthInfo().getAuth_status() == 1 ? View.VISIBLE : View.GONE);
        if(info.getStatusInfo().getMember_fees_status() == 2) {
            holder.setVisible(R.id.icon_vip, View.GONE);
            holder.setVisible(R.id.icon_vip_forever, View.VISIBLE);
        } else if(info.getStatusInfo().getMember_fees_status() == 1) {
            holder.setVisible(R.id.icon_vip, View.VISIBLE);
            holder.setVisible(R.id.icon_vip_forever, View.GONE);
        } else {
            holder.setVisible(R.id.icon_vip, View.GONE);
            holder.setVisible(R.id.icon_vip_forever, View.GONE);
        }
        holder.setVisible(R.id.icon_apply_gold, info.getHealthInfo().getAuth_status() == 1 ? View.GONE : (info.getStatusInfo().is_money() ? View.VISIBLE : View.GONE));
        holder.setText(R.id.tv_time, info.getCommentInfo().getCreated_time());
        holder.setText(R.id.tv_amount, "" + info.getCommentInfo().getAmount());
        holder.setVisible(R.id.tv_age, info.getBaseInfo().getAge() > 0 ? View.VISIBLE : View.GONE);
        holder.setText(R.id.tv_age, StringUtil.format(this, R.string.text_boys_sys_10, info.getBaseInfo().getAge()));
        holder.setVisible(R.id.tv_role, StringUtil.isEmpty(info.getBaseInfo().getRole()) ? View.GONE : View.VISIBLE);
        holder.setText(R.id.tv_role, info.getBaseInfo().getRole());
        holder.setVisible(R.id.tv_city, StringUtil.isEmpty(info.getBaseInfo().getAbode()) ? View.GONE : View.VISIBLE);
        holder.setText(R.id.tv_city, info.getBaseInfo().getAbode());
        // A click subscription is attached each time the row is bound. The filter reads the stored
        // account at tap time, so tapping one's own avatar in the list does nothing.
        RxView.clicks(holder.getView(R.id.iv_head))
                .throttleFirst(500, Config.windowDurationTimeUnit)
                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(@io.reactivex.annotations.NonNull Object o) throws Exception {
                        return !info.getBaseInfo().getUid().equals(SysPreferences.getUserAccount());
                    }
                })
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Object o) throws Exception {
                        TaPersonActivity.actionStart(CommentDetailActivity.this, info);
                    }
                });
    }

    /**
     * Asks for confirmation first. Only the right button starts the block request, and the
     * progress dialog it shows is dismissed by blacksSuccess or blacksFailure.
     */
    private void blacks_him(final String to_uid) {
        TipMaker.builder(this, R.string.text_home_23)
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (view.getId() == R.id.right_btn) {
                            ProgressMaker.showProgressDialog(CommentDetailActivity.this);
                            if (commentPresenter == null) {
                                commentPresenter = new CommentPresenter(CommentDetailActivity.this);
                            }
                            commentPresenter.blacksJoin(CommentDetailActivity.this, to_uid);
                        }
                    }
                })
                .create()
                .show();
    }

    /**
     * The posted TYPE_CHANGED_BLACKED event also reaches this activity's own taInfoChanged, which
     * finishes the screen when to_uid is the shown author.
     */
    @Override
    public void blacksSuccess(String to_uid, String msg) {
        ProgressMaker.dismissProgressDialog();
        ToastDialog.showToast(this, msg);
        RxBus.post(new TaInfoChangedEvent(TaInfoChangedEvent.TYPE_CHANGED_BLACKED, to_uid));
    }
    @Override
    public void blacksFailure(String msg) {
        ProgressMaker.dismissProgressDialog();
        ToastDialog.showToast(this, msg);
    }
    /**
     * Second half of the refresh begun in onRefresh. It redraws the header, then calls the base
     * onRefresh with null to load the amount list; msg is not used.
     */
    @Override
    public void getDetailSuccess(String msg) {
        showInfos();
        super.onRefresh(null);
    }
    @Override
    public void getDetailFailure(int errorCode, String msg) {
        // The pull spinner has to be stopped here, because the base list refresh never runs on
        // failure.
        mListPsv.onRefreshComplete();
        // -501000: the comment no longer exists
        if (errorCode == -501000) {
            // Tells other screens to drop this comment, then shows a dialog that cannot be
            // cancelled and has only one button, which closes this screen. Any other error code is
            // only shown as a toast.
            RxBus.post(new CommentDeleteEvent(commentInfo.getId()));
            TipMaker
                    .builder(this, msg)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setRightButtonOnly(true)
                    .setRightLabel(R.string.text_boys_sys_20)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (view.getId() == R.id.right_btn) {
                                finish();
                            }
                        }
                    })
                    .create()
                    .show();
        } else {
            ToastDialog.showToast(this, msg);
        }
    }

    @Override
    public void deleteSuccess(int id, String msg) {

    }
    @Override
    public void deleteFailure(String msg) {

    }
    /**
     * Toasts the amount that was sent, then re-runs the whole detail-then-list refresh.
     */
    @Override
    public void sendSuccess(String msg, int id, int amount) {
        ProgressMaker.dismissProgressDialog();
        ToastDialog.showToast(this, StringUtil.format(this, R.string.text_comment_22, amount));
        mListPsv.doRefreshing(true);
    }
    /**
     * Handles -501000 the same way as getDetailFailure, but the id posted comes from the send
     * request rather than from commentInfo.
     */
    @Override
    public void sendFailure(int id, int errorCode, String msg) {
        ProgressMaker.dismissProgressDialog();
        if (errorCode == -501000) {
            RxBus.post(new CommentDeleteEvent(id));
            TipMaker
                    .builder(this, msg)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setRightButtonOnly(true)
                    .setRightLabel(R.string.text_boys_sys_20)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (view.getId() == R.id.right_btn) {
                                finish();
                            }
                        }
                    })
                    .create()
                    .show();
        } else {
            ToastDialog.showToast(this, msg);
        }
    }
    /**
     * Called by SendAmountDialog. The progress dialog shown here is dismissed by sendSuccess or
     * sendFailure.
     */
    @Override
    public void onSend(String to_uid, int id, int amount) {
        ProgressMaker.showProgressDialog(this);
        if (commentPresenter == null) {
            commentPresenter = new CommentPresenter(this);
        }
        commentPresenter.send(this, to_uid, id, amount);
    }
    @EventSubscribe
    public void taInfoChanged(TaInfoChangedEvent event) {
        // Events for other users are ignored. A block closes the screen; a like change updates the liked
        // flag in memory without redrawing anything.
        if (userInfo != null && event.to_uid.equals(userInfo.getBaseInfo().getUid())) {
            if (event.type == TaInfoChangedEvent.TYPE_CHANGED_BLACKED) {
                finish();
            } else if (event.type == TaInfoChangedEvent.TYPE_CHANGED_LIKE) {
                userInfo.getStatusInfo().setLiked_him(event.liked_him);
            }
        }
    }
}
