/*
 * Shows another user's profile from a TaUserInfo passed in the launching intent. It draws the
 * cached data at once, then asks TaPersonPresenter for fresh data and draws again in
 * getUserInfosSuccess. Back, avatar, comment, like, chat and more-menu actions are throttled
 * RxBinding click streams; all but back and avatar are gated by LoginHelper.check, and like and
 * chat also need a PowerPresenter permission check. The like checkbox, the is_do_like flag and the
 * liked state inside userInfo are kept in step, so only user taps send like requests and failed
 * requests roll the box back. TaInfoChangedEvent is posted on RxBus on finish when the liked state
 * changed, and after a successful block.
 */
package com.ixnolix.base.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.eggsy.rxbus.RxBus;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxCompoundButton;
import com.lzy.imagepicker.bean.ImageItem;
import com.umeng.socialize.utils.ContextUtil;
import com.ixnolix.base.R;
import com.ixnolix.base.app.agent.TAgent;
import com.ixnolix.base.app.common.config.Config;
import com.ixnolix.base.app.maker.ChooseMaker;
import com.ixnolix.base.app.maker.ImageLoader;
import com.ixnolix.base.app.maker.ProgressMaker;
import com.ixnolix.base.app.maker.TipMaker;
import com.ixnolix.base.comment.activity.CommentTaActivity;
import com.ixnolix.base.comment.helper.TaInfoChangedEvent;
import com.ixnolix.base.home.api.model.TaUserInfo;
import com.ixnolix.base.home.api.presenter.TaPersonPresenter;
import com.ixnolix.base.home.api.views.ITaPseronView;
import com.ixnolix.base.login.helper.LoginHelper;
import com.ixnolix.base.message.helper.ChatHelper;
import com.ixnolix.base.person.activity.AlbumWallActivity;
import com.ixnolix.base.person.activity.BaseImagesActivity;
import com.ixnolix.base.person.activity.GrievancesActivity;
import com.ixnolix.base.person.adapter.FeatureAdapter2;
import com.ixnolix.base.person.adapter.PersonAlbumAdapter;
import com.ixnolix.base.person.api.presenter.PowerPresenter;
import com.ixnolix.base.person.api.views.IPowerResult;
import com.ixnolix.cnlib.common.utils.format.StringUtil;
import com.ixnolix.cnlib.framework.dialog.ChooseDialog;
import com.ixnolix.cnlib.framework.dialog.ToastDialog;
import com.ixnolix.cnlib.framework.ui.pulltorefresh.support.ScrollGridLayoutManager;
import com.ixnolix.cnlib.framework.ui.textView.ExpandableTextView;
import com.ixnolix.ease.chat.ui.ChatActivity;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;

/**
 * 他人用户信息
 */
public class TaPersonActivity extends BaseImagesActivity implements ITaPseronView {

    /**
     * Intent extra key. actionStart stores the TaUserInfo under it and init reads it back, so both
     * sides must use this same key.
     */
    public static String EXTRAS_KEY_NAME_USER_INFO = "EXTRAS_KEY_NAME_USER_INFO";

    /**
     * Profile being shown. It is read from the intent in init and changed by the like and block
     * callbacks, so finish sees the final liked state.
     */
    private TaUserInfo userInfo = null;

    /**
     * init reads the extra with getSerializableExtra and a cast, and reads the base info and name
     * at once, so the object must travel as Serializable and these must be filled in.
     */
    public static void actionStart(Context ctx, TaUserInfo userInfo) {
        Intent intent = new Intent(ctx, TaPersonActivity.class);
        intent.putExtra(EXTRAS_KEY_NAME_USER_INFO, userInfo);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because every findView lookup in init resolves
        // against it.
        setContentView(R.layout.activity_person_ta);
        init();
    }

    /**
     * Clears the cached views, adapters and like flags so the lazy "find if null" blocks in
     * doCollapsingToolbarLayout, showBaseInfos and showAlbumInfos run again for the new intent.
     * The presenters and mTitleTv are not cleared.
     */
    private void reset() {
        userInfo = null;
        mAppBarLayout = null;
        mBaseInfosV = null;
        mToolbarLine = null;
        mAlbumRv = null;
        albumAdapter = null;
        mHealthTipTv = null;
        mFeatureRv = null;
        featureAdapter = null;
        mLikeCb = null;
        is_do_like = false;
        old_like_hime = false;
    }

    /**
     * Order matters here. userInfo must be read first because every later step uses it. initViews
     * must run before setListeners, which subscribes to mLikeCb, and before showBaseInfos, which
     * sets its checked state. The cached profile is drawn at once, and then a progress dialog
     * covers the refresh request.
     */
    private void init() {
        userInfo = (TaUserInfo) getIntent().getSerializableExtra(EXTRAS_KEY_NAME_USER_INFO);
        super.setTitle(userInfo.getBaseInfo().getName().trim());
        doCollapsingToolbarLayout();
        initViews();
        setListeners();
        ((TextView) findView(R.id.tv_tip_comment)).setText(R.string.text_home_17);
        showBaseInfos();
        ProgressMaker.showProgressDialog(this);
        // Presenters are created lazily in several places and kept across onNewIntent, since reset
        // does not clear them.
        if (personPresenter == null)
            personPresenter = new TaPersonPresenter(this);
        personPresenter.getUserInfos(this, userInfo);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come before init so that getIntent returns the new profile and not the
        // one the activity was first started with.
        setIntent(intent);
        reset();
        init();
    }

    @Override
    protected boolean setRequstPermissions() {
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides any progress dialog still open from a pending load, like or block request once the
        // screen is no longer visible.
        ProgressMaker.dismissProgressDialog();
    }

    @Override
    public void finish() {
        // The event is posted only for logged-in users and only when the liked state differs from
        // the snapshot taken in showBaseInfos. For example, the profile opens unliked (false), the
        // user likes and the request succeeds (true), so the event carries liked_him = true. A
        // failed like leaves the state unchanged and posts nothing.
        if (TAgent.getIntance().getAccountCache().isLogined()) {
            if (old_like_hime != userInfo.getStatusInfo().isLiked_him()) {
                TaInfoChangedEvent event = new TaInfoChangedEvent(TaInfoChangedEvent.TYPE_CHANGED_LIKE, userInfo.getBaseInfo().getUid());
                event.liked_him = userInfo.getStatusInfo().isLiked_him();
                RxBus.post(event);
            }
        }
        super.finish();
    }

    // view
    private CheckBox mLikeCb = null;

    private void initViews() {
        // This must be set before setListeners subscribes to its checked changes and before
        // showBaseInfos sets it.
        mLikeCb = findView(R.id.cb_like);
    }

    /**
     * Header views are cached once. The offset listener is attached only while mAppBarLayout is
     * null, so each reset leads to one more attach.
     */
    private AppBarLayout mAppBarLayout = null;
    private View mBaseInfosV = null;
    private View mToolbarLine = null;

    // 折叠时切换基本信息、标题和分割线的显示
    private void doCollapsingToolbarLayout() {

        if (mBaseInfosV == null) {
            mBaseInfosV = findView(R.id.id_person_baseinfo);
        }

        if (mToolbarLine == null) {
            mToolbarLine = findView(R.id.v_perseon_toolbar_line);
        }

        if (mAppBarLayout == null) {
            mAppBarLayout = findView(R.id.app_bar);
            mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    // An offset of 0 means the bar is fully expanded. The profile block shows, and
                    // the toolbar title and divider line are hidden.
                    if (verticalOffset == 0) {
                        mBaseInfosV.setVisibility(View.VISIBLE);
                        mToolbarLine.setVisibility(View.GONE);
                        mTitleTv.setVisibility(View.INVISIBLE);
                    } else {
                        // The offset grows more negative as the bar collapses. When its size
                        // reaches the total scroll range the bar is fully collapsed, so the title
                        // and line take the place of the profile block.
                        if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                            mBaseInfosV.setVisibility(View.INVISIBLE);
                            mToolbarLine.setVisibility(View.VISIBLE);
                            mTitleTv.setVisibility(View.VISIBLE);
                        } else {
                            // Between the two ends, visibility is written only when it differs, so
                            // scrolling frames do not repeat the same calls.
                            if (mBaseInfosV.getVisibility() != View.VISIBLE)
                                mBaseInfosV.setVisibility(View.VISIBLE);

                            if (mToolbarLine.getVisibility() != View.GONE)
                                mToolbarLine.setVisibility(View.GONE);

                            if (mTitleTv.getVisibility() != View.INVISIBLE)
                                mTitleTv.setVisibility(View.INVISIBLE);

                            // Fades the block linearly with the collapse. With a scroll range of
                            // 300 and an offset of -150, alpha is 1.0 - 150/300 = 0.5. The double
                            // casts matter, because integer division would give 0 here.
                            mBaseInfosV.setAlpha((float) (1.0 - (double) Math.abs(verticalOffset) / (double) appBarLayout.getTotalScrollRange()));
                        }
                    }
                }
            });
        }
    }

    /**
     * While this is false, checked changes of mLikeCb are filtered out and send no request. Code
     * that sets the box itself clears the flag, changes the box and sets the flag back to true, so
     * only user-driven changes reach the like flow.
     */
    private boolean is_do_like = false;

    /**
     * Every stream uses throttleFirst with 500 in Config.windowDurationTimeUnit, so after the
     * first tap, further taps inside that window are dropped.
     */
    private void setListeners() {

        // 返回
        RxView.clicks(findView(R.id.btn_back))
                .throttleFirst(500L, Config.windowDurationTimeUnit)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        onBackPressed();
                    }
                });

        // 头像点击
        RxView.clicks(findView(R.id.iv_head))
                .throttleFirst(500L, Config.windowDurationTimeUnit)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        // The avatar URL is wrapped in a one-item list and previewed at index 0.
                        ImageItem item = new ImageItem();
                        item.path = userInfo.getBaseInfo().getAvatar_url();
                        ArrayList<ImageItem> list = new ArrayList<>();
                        list.add(item);
                        getImagePickerAgent().previewOnly(0, 0, list);
                    }
                });

        // 评论
        RxView.clicks(findView(R.id.btn_comment))
                .throttleFirst(500L, Config.windowDurationTimeUnit)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object object) throws Exception {
                        // The comment screen gets the uid and name only after the login check
                        // passes.
                        if (LoginHelper.check(TaPersonActivity.this))
                            CommentTaActivity.actionStart(
                                    TaPersonActivity.this,
                                    userInfo.getBaseInfo().getUid(),
                                    userInfo.getBaseInfo().getName());
                    }
                });

        // like | unlike
        RxView.clicks(findView(R.id.btn_like))
                .throttleFirst(500L, Config.windowDurationTimeUnit)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object object) throws Exception {
                        // The button does not send a request itself. It toggles the checkbox with
                        // is_do_like set, and the checkedChanges stream below does the rest.
                        if (LoginHelper.check(TaPersonActivity.this)) {
                            is_do_like = true;
                            mLikeCb.toggle();
                        }
                    }
                });
        // RxBinding's checkedChanges emits the current state on subscription. is_do_like is false
        // at that point, both on first start and after reset, so the filter drops that initial
        // value.
        RxCompoundButton.checkedChanges(mLikeCb)
                .throttleFirst(500L, Config.windowDurationTimeUnit)
                .filter(new Predicate<Boolean>() {
                    @Override
                    public boolean test(@NonNull Boolean aBoolean) throws Exception {
                        return is_do_like;
                    }
                })
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull final Boolean like) throws Exception {
                        // Login is checked again here. If the user is not logged in, the change is
                        // undone with the flag cleared, so the undo itself is filtered out.
                        if (!LoginHelper.check(TaPersonActivity.this)) {
                            is_do_like = false;
                            mLikeCb.toggle();
                            is_do_like = true;
                        } else {
                            if (powerPresenter == null)
                                powerPresenter = new PowerPresenter();
                            // Asks the server whether a "like" is allowed for this uid. A denial
                            // reverts the box silently; approval sends like_him with the new
                            // checked value, where true likes and false unlikes.
                            powerPresenter.userPower(
                                    TaPersonActivity.this,
                                    "like",
                                    userInfo.getBaseInfo().getUid(),
                                    new IPowerResult() {
                                        @Override
                                        public void checkUserPowerResult(String type, boolean allow_operate) {
                                            if (!allow_operate) {
                                                is_do_like = false;
                                                mLikeCb.toggle();
                                                is_do_like = true;
                                            } else {
                                                like_him(like);
                                            }
                                        }
                                    }
                            );
                        }
                    }
                });

        // chat
        RxView.clicks(findView(R.id.btn_chat))
                .throttleFirst(500L, Config.windowDurationTimeUnit)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object object) throws Exception {
                        // Chat opens with uid_md5, uid, avatar and name only when the "chat"
                        // permission check allows it. A denial changes nothing, so there is
                        // nothing to roll back.
                        if (LoginHelper.check(TaPersonActivity.this)) {
                            if (powerPresenter == null)
                                powerPresenter = new PowerPresenter();
                            powerPresenter.userPower(
                                    TaPersonActivity.this,
                                    "chat",
                                    userInfo.getBaseInfo().getUid(),
                                    new IPowerResult() {
                                        @Override
                                        public void checkUserPowerResult(String type, boolean allow_operate) {
                                            if (allow_operate) {
                                                ChatHelper.toChat(
                                                        TaPersonActivity.this,
                                                        userInfo.getBaseInfo().getUid_md5(),
                                                        userInfo.getBaseInfo().getUid(),
                                                        userInfo.getBaseInfo().getAvatar_url(),
                                                        userInfo.getBaseInfo().getName()
                                                );
                                            }
                                        }
                                    }
                            );
                        }
                    }
                });

        // 更多
        RxView.clicks(findView(R.id.btn_more))
                .throttleFirst(500L, Config.windowDurationTimeUnit)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object object) throws Exception {
                        // The menu has two entries. The first asks for block confirmation through
                        // blacks_him, and the second opens the report screen for this uid.
                        if (LoginHelper.check(TaPersonActivity.this)) {
                            ChooseMaker.builder(TaPersonActivity.this)
                                    .addItem(
                                            R.string.text_home_20,
                                            new ChooseDialog.OnSeparateItemClickListener() {
                                                @Override
                                                public void onClick(ChooseDialog dialog, int position) {
                                                    blacks_him();
                                                }
                                            }
                                    )
                                    .addItem(
                                            R.string.text_home_21,
                                            new ChooseDialog.OnSeparateItemClickListener() {
                                                @Override
                                                public void onClick(ChooseDialog dialog, int position) {
                                                    GrievancesActivity.actionStartToReport(
                                                            TaPersonActivity.this, userInfo.getBaseInfo().getUid());
                                                }
                                            }
                                    )
                                    .create().show();
                        }
                    }
                });
    }

    /**
     * Liked state captured each time showBaseInfos runs, so after the refresh it holds the server
     * value and not the cached one. finish compares against it.
     */
    private boolean old_like_hime = false;

    // 显示基本信息
    private TextView mHealthTipTv = null;

    /**
     * This runs twice: from init with the cached profile and from getUserInfosSuccess after the
     * refresh. Views and adapters are created only while null, and the feature and album lists are
     * passed with setNewList on each run.
     */
    private void showBaseInfos() {
        if (userInfo != null) {

            old_like_hime = userInfo.getStatusInfo().isLiked_him();

            ImageLoader.displayHead(
                    ContextUtil.getContext(),
                    userInfo.getBaseInfo().getAvatar_url(),
                    (ImageView) findView(R.id.iv_head)
            );

            ((TextView) findView(R.id.tv_name)).setText(userInfo.getBaseInfo().getName());

            // A member fee status of 2 shows only the lifetime badge, 1 shows only the normal VIP
            // badge, and any other value shows neither.
            if (userInfo.getStatusInfo().getMember_fees_status() == 2) {
                findView(R.id.icon_vip).setVisibility(View.GONE);
                findView(R.id.icon_vip_forever).setVisibility(View.VISIBLE);
            } else if (userInfo.getStatusInfo().getMember_fees_status() == 1) {
                findView(R.id.icon_vip).setVisibility(View.VISIBLE);
                findView(R.id.icon_vip_forever).setVisibility(View.GONE);
            } else {
                findView(R.id.icon_vip).setVisibility(View.GONE);
                findView(R.id.icon_vip_forever).setVisibility(View.GONE);
            }
            // The gold badge needs a health auth status other than 1 and is_money true. The auth
            // badge shows exactly when the status is 1, so the two never show together.
            findView(R.id.icon_apply_gold).setVisibility(
                    (userInfo.getHealthInfo().getAuth_status() != 1) && (userInfo.getStatusInfo().is_money()) ? View.VISIBLE : View.GONE);
            findView(R.id.icon_health_auth).setVisibility(userInfo.getHealthInfo().getAuth_status() == 1 ? View.VISIBLE : View.GONE);

            if (mHealthTipTv == null) {
                mHealthTipTv = findView(R.id.tv_health_tip);
            }

            // 显示基本基本信息
            TextView mAgeTv = findView(R.id.tv_age);
            // The age is hidden when it is 0 or less, but its text is still set.
            mAgeTv.setVisibility((userInfo.getBaseInfo().getAge() > 0) ? View.VISIBLE : View.GONE);
            mAgeTv.setText(
                    StringUtil.format(
                            ContextUtil.getContext(),
                            R.string.text_boys_sys_10,
                            userInfo.getBaseInfo().getAge())
            );

            TextView mRoleTv = findView(R.id.tv_role);
            mRoleTv.setVisibility((!StringUtil.isEmpty(userInfo.getBaseInfo().getRole())) ? View.VISIBLE : View.GONE);
            mRoleTv.setText(userInfo.getBaseInfo().getRole());

            TextView mCityTv = findView(R.id.tv_city);
            mCityTv.setVisibility((!StringUtil.isEmpty(userInfo.getBaseInfo().getAbode())) ? View.VISIBLE : View.GONE);
            mCityTv.setText(userInfo.getBaseInfo().getAbode());

            // The uid line is followed by a "/"-joined style line built from the non-empty parts.
            // For example, size "M", height 180 and weight 70 give "M/180cm/70kg", and a height of
            // 175 alone gives "175cm". With no parts, only the uid line is shown; otherwise a
            // newline separates the two lines.
            String sid = StringUtil.format(ContextUtil.getContext(), R.string.text_boys_sys_11, userInfo.getBaseInfo().getUid());
            String style = "";
            if (!StringUtil.isEmpty(userInfo.getBaseInfo().getSize())) {
                // style was set to "" just above, so no separator is ever added before the size.
                if (!StringUtil.isEmpty(style))
                    style += "/";
                style += userInfo.getBaseInfo().getSize();
            }
            if (userInfo.getBaseInfo().getHigh() > 0) {
                if (!StringUtil.isEmpty(style))
                    style += "/";
                style += (userInfo.getBaseInfo().getHigh() + "cm");
            }
            if (userInfo.getBaseInfo().getWeight() > 0) {
                if (!StringUtil.isEmpty(style))
                    style += "/";
                style += (userInfo.getBaseInfo().getWeight() + "kg");
            }
            ((TextView) findView(R.id.tv_uid)).setText(
                    sid + (StringUtil.isEmpty(style) ? "" : "\n" + style));

            ExpandableTextView mSignatrueTv = findView(R.id.tv_signatrue);
            // about_me is trimmed, and a blank value shows the text_home_22 placeholder instead.
            if (StringUtil.isEmpty(userInfo.getBaseInfo().getAbout_me().trim())) {
                mSignatrueTv.setText(R.string.text_home_22);
            } else {
                mSignatrueTv.setText(userInfo.getBaseInfo().getAbout_me().trim());
            }

            // comment
            ((TextView) findView(R.id.tv_comment_tip)).setText(userInfo.getBaseInfo().getComment_count() + "");

            // 特征
            if (mFeatureRv == null) {
                // The horizontal feature list and its adapter are built once.
                mFeatureRv = findView(R.id.rv_featrue);
                LinearLayoutManager manager = new LinearLayoutManager(ContextUtil.getContext(), LinearLayoutManager.HORIZONTAL, false);
                mFeatureRv.setLayoutManager(manager);
                featureAdapter = new FeatureAdapter2();
                mFeatureRv.setAdapter(featureAdapter);
            }

            // Features are a comma-separated string; for example "tall,funny" becomes two items.
            // An empty string passes null. String.split drops trailing empty parts, so "a,b,"
            // gives two items, while "a,,b" keeps an empty middle item.
            if (StringUtil.isEmpty(userInfo.getBaseInfo().getFeature())) {
                featureAdapter.setNewList(null);
            } else {
                List<String> list = new ArrayList<>();
                String[] res = userInfo.getBaseInfo().getFeature().split(",");
                for (String feature : res) {
                    list.add(feature);
                }
                featureAdapter.setNewList(list);
            }

            // 健康卡
            if (userInfo.getHealthInfo().getAuth_status() == 1) {
                // An auth status of 1 and 2 each get their own tip text, and any other value falls
                // back to text_person_30.
                mHealthTipTv.setText(R.string.text_person_31);
            } else if (userInfo.getHealthInfo().getAuth_status() == 2) {
                mHealthTipTv.setText(R.string.text_person_30_1);
            } else {
                mHealthTipTv.setText(R.string.text_person_30);
            }

            // 填充相册
            showAlbumInfos(userInfo.getAlbums(), userInfo.getAlbums().size());

            // 喜欢
            is_do_like = false;
            // The flag is cleared around this sync so that matching the box to liked_him sends no
            // like request.
            mLikeCb.setChecked(userInfo.getStatusInfo().isLiked_him());
            is_do_like = true;
        }
    }

    // recycleview
    private RecyclerView mFeatureRv = null;
    private FeatureAdapter2 featureAdapter = null;

    // 相册
    private RecyclerView mAlbumRv = null;
    private PersonAlbumAdapter albumAdapter = null;

    /**
     * Album grid with three columns. The listener and adapter are set up once, and total_count is
     * the album list size passed by showBaseInfos.
     */
    private void showAlbumInfos(ArrayList<ImageItem> albums, int total_count) {
        if (mAlbumRv == null) {
            mAlbumRv = findView(R.id.rv_album);
            mAlbumRv.setLayoutManager(new ScrollGridLayoutManager(ContextUtil.getContext(), 3));
            albumAdapter = new PersonAlbumAdapter(0, false);
            albumAdapter.setListener(new PersonAlbumAdapter.OnChildClickListener() {
                @Override
                public void onAddClick(int total_count) {

                }

                @Override
                public void onPreviewClick(int requestCode,
                                           int position,
                                           ArrayList<ImageItem> images) {
                    getImagePickerAgent().previewOnly(requestCode, position, images);
                }

                @Override
                public void onAlbumWallClick() {
                    // Opens the album wall with this user's name and full album list.
                    AlbumWallActivity.actionStartForOthers(
                            TaPersonActivity.this,
                            userInfo.getBaseInfo().getName(),
                            userInfo.getAlbums()
                    );
                }
            });
            mAlbumRv.setAdapter(albumAdapter);
        }

        albumAdapter.setTotal_count(total_count);
        // The grid is hidden when StringUtil.isEmpty reports the album list empty.
        mAlbumRv.setVisibility(StringUtil.isEmpty(albums) ? View.GONE : View.VISIBLE);
        albumAdapter.setNewList(albums);
    }

    private TaPersonPresenter personPresenter = null;
    private PowerPresenter powerPresenter = null;
    /**
     * Shows progress and sends the request. The result arrives in like_himSuccess or
     * like_himeFailure, and both of them dismiss the dialog.
     */
    private void like_him(boolean like) {
        ProgressMaker.showProgressDialog(this);
        if (personPresenter == null)
            personPresenter = new TaPersonPresenter(this);
        personPresenter.like_him(this, userInfo.getBaseInfo().getUid(), like);
    }

    // 屏蔽
    private void blacks_him() {
        // Confirmation dialog before blocking. Only a click on right_btn sends the block request;
        // any other click sends nothing.
        TipMaker.builder(this, R.string.text_home_23)
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.right_btn) {
                            ProgressMaker.showProgressDialog(TaPersonActivity.this);
                            if (personPresenter == null)
                                personPresenter = new TaPersonPresenter(TaPersonActivity.this);
                            personPresenter.blacksJoin(TaPersonActivity.this, userInfo.getBaseInfo().getUid());
                        }
                    }
                })
                .create().show();
    }

    @Override
    public void getUserInfosSuccess() {
        // Draws the refreshed data and, through showBaseInfos, takes a new old_like_hime snapshot.
        showBaseInfos();
        ProgressMaker.dismissProgressDialog();
    }

    @Override
    public void getUserInfosFailure(String message) {
        ProgressMaker.dismissProgressDialog();
        ToastDialog.showToast(this, message);
    }

    @Override
    public void like_himSuccess(boolean like, String message) {
        // Stores the confirmed state so finish can report the change. The box already shows this
        // value because the user's toggle started the request.
        userInfo.getStatusInfo().setLiked_him(like);
        ProgressMaker.dismissProgressDialog();
        ToastDialog.showToast(TaPersonActivity.this,
                (like ? R.string.text_home_24 : R.string.text_home_25));
    }

    @Override
    public void like_himeFailure(String message) {
        ProgressMaker.dismissProgressDialog();
        ToastDialog.showToast(this, message);
        // Rolls the box back to its previous value without starting another request.
        is_do_like = false;
        mLikeCb.toggle();
        is_do_like = true;
    }

    @Override
    public void blacksSuccess(String msg) {

        // A blocked user is no longer liked. userInfo is updated, so finish may also post a
        // like-change event, and the box is unchecked with the flag cleared so no unlike request
        // is sent.
        userInfo.getStatusInfo().setLiked_him(false);

        is_do_like = false;
        mLikeCb.setChecked(false);
        is_do_like = true;

        ProgressMaker.dismissProgressDialog();
        ToastDialog.showToast(this, msg);

        // A block event tells other screens about it.
        RxBus.post(new TaInfoChangedEvent(TaInfoChangedEvent.TYPE_CHANGED_BLACKED, userInfo.getBaseInfo().getUid()));
        // If a chat screen is open and its conversation is with this user's uid_md5, that screen
        // is closed.
        if (ChatActivity.activityInstance != null) {
            if (ChatActivity.activityInstance.getToChatUsername().equals(userInfo.getBaseInfo().getUid_md5())) {
                ChatActivity.activityInstance.finish();
            }
        }
    }

    @Override
    public void blacksFailure(String error) {
        // On failure only the dialog is closed and the error shown; the like state is left as it
        // was.
        ProgressMaker.dismissProgressDialog();
        ToastDialog.showToast(this, error);
    }
}
