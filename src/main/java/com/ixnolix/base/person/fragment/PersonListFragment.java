/*
 * Renders the signed-in user's profile page from the account cache held by TAgent, first from
 * cached data in onInitReady and again after each server reload started from onResume.
 * PersonPresenter handles both loading and photo deletion and reports back through the IPersonView
 * callbacks. Those callbacks dismiss the progress dialog and redraw from the cache instead of from
 * any returned values. RxBus int tags and activity results for edit, signature, feature and album
 * screens trigger partial redraws. A collapsing app bar fades the header block as it scrolls.
 * Album deletion is detected by comparing the list returned from image preview with the adapter's
 * current rows.
 */
package com.ixnolix.base.person.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eggsy.rxbus.RxBus;
import com.eggsy.rxbus.annotation.EventSubscribe;
import com.jakewharton.rxbinding2.view.RxView;
import com.lzy.imagepicker.bean.ImageItem;
import com.ixnolix.base.R;
import com.ixnolix.base.app.agent.TAgent;
import com.ixnolix.base.app.common.config.Config;
import com.ixnolix.base.app.common.config.PowerConfig;
import com.ixnolix.base.app.common.config.RequstCodeConfig;
import com.ixnolix.base.app.common.config.RxbusTagConfig;
import com.ixnolix.base.app.maker.ImageLoader;
import com.ixnolix.base.app.maker.ProgressMaker;
import com.ixnolix.base.comment.activity.CommentMeActivity;
import com.ixnolix.base.person.activity.AlbumAddActivity;
import com.ixnolix.base.person.activity.AlbumWallActivity;
import com.ixnolix.base.person.activity.FeatureActivity;
import com.ixnolix.base.person.activity.HealthAuthActivity;
import com.ixnolix.base.person.activity.InfosEditActivity;
import com.ixnolix.base.person.activity.SettingActivity;
import com.ixnolix.base.person.activity.SignatureActivity;
import com.ixnolix.base.person.activity.VIPCenterActivity;
import com.ixnolix.base.person.adapter.FeatureAdapter2;
import com.ixnolix.base.person.adapter.PersonAlbumAdapter;
import com.ixnolix.base.person.api.model.UserBaseInfo;
import com.ixnolix.base.person.api.model.UserHealthInfo;
import com.ixnolix.base.person.api.model.UserInfo;
import com.ixnolix.base.person.api.model.UserStatusInfo;
import com.ixnolix.base.person.api.presenter.PersonPresenter;
import com.ixnolix.base.person.api.presenter.PowerPresenter;
import com.ixnolix.base.person.api.views.IPersonView;
import com.ixnolix.base.person.api.views.IPowerResult;
import com.ixnolix.cnlib.common.utils.format.StringUtil;
import com.ixnolix.cnlib.framework.dialog.ToastDialog;
import com.ixnolix.cnlib.framework.ui.pulltorefresh.support.ScrollGridLayoutManager;
import com.ixnolix.cnlib.framework.ui.textView.ExpandableTextView;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页---我
 */
public class PersonListFragment extends BaseImagesFragment implements IPersonView {
    /**
     * Header views are looked up once in doCollapsingToolbarLayout. The null checks there also
     * make sure the offset listener is attached only once.
     */
    private AppBarLayout mAppBarLayout = null;
    private View mBaseInfosV = null;
    private View mToolbarLine = null;

    private RecyclerView mAlbumRv = null;
    /**
     * Created together with mAlbumRv in showAlbumInfos, so it is non-null whenever mAlbumRv is.
     */
    private PersonAlbumAdapter albumAdapter = null;

    /**
     * Cached on the first freshHealthInfo call.
     */
    private TextView mHealthTipTv = null;

    private RecyclerView mFeatureRv = null;
    /**
     * Created with mFeatureRv on the first showBaseInfos call and reused for later redraws.
     */
    private FeatureAdapter2 featureAdapter = null;

    /**
     * Created lazily by getUserinfos or onPreviewImageSuccess, whichever runs first, and shared by
     * the load and delete flows.
     */
    private PersonPresenter personPresenter = null;
    /**
     * Created on the first health button click.
     */
    private PowerPresenter powerPresenter = null;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registered once the view exists, because the handlers call findView. Paired with
        // RxBus.unRegister in onDestroyView.
        RxBus.register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        RxBus.unRegister(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.frag_list_person;
    }

    /**
     * Draws whatever the account cache already holds, so the page is filled before the network
     * reload in onResume finishes. When a user is cached, its album list must be non-null because
     * its size is read.
     */
    @Override
    protected void onInitReady() {
        doCollapsingToolbarLayout();
        UserInfo userInfo = TAgent.getIntance().getAccountCache().getUserInfo();
        if (userInfo != null) {
            showBaseInfos(userInfo.getBaseInfo(), userInfo.getStatusInfo(), userInfo.getHealthInfo());
            showAlbumInfos(userInfo.getAlbums(), userInfo.getAlbums().size());
        }

        setListeners();
    }

    /**
     * False until the first onResume, so getUserinfos called from outside before then does
     * nothing.
     */
    private boolean isLoaded = false;

    @Override
    public void onResume() {
        super.onResume();
        // Set before the call so that the guard in getUserinfos passes. Every resume triggers a
        // fresh server load with a progress dialog.
        isLoaded = true;
        getUserinfos();
    }

    @EventSubscribe
    public void onInfoChanged(int tag) {
        if (tag == RxbusTagConfig.TAG_HEALTH_AUTH_CHANGED) { //健康信息改变
            freshHealthInfo(TAgent.getIntance().getAccountCache().getUserInfo().getHealthInfo(), TAgent.getIntance().getAccountCache().getUserInfo().getStatusInfo());
        } else if (tag == RxbusTagConfig.TAG_COMMENT_SIZE_CHANGED) { //评论信息改变
            ((TextView) findView(R.id.tv_comment_tip)).setText("" + TAgent.getIntance().getAccountCache().getUserInfo().getBaseInfo().getComment_count());
        }
    }

    /**
     * verticalOffset is 0 when the bar is fully expanded and grows more negative as it collapses,
     * down to minus the total scroll range.
     */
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
                    if (verticalOffset == 0) {
                        mBaseInfosV.setVisibility(View.VISIBLE);
                        mToolbarLine.setVisibility(View.GONE);
                    } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                        mBaseInfosV.setVisibility(View.INVISIBLE);
                        mToolbarLine.setVisibility(View.VISIBLE);
                    } else {
                        // Visibility is only set when it changed, since this runs on every scroll
                        // step.
                        if (mBaseInfosV.getVisibility() != View.VISIBLE) {
                            mBaseInfosV.setVisibility(View.VISIBLE);
                        }

                        if (mToolbarLine.getVisibility() != View.GONE) {
                            mToolbarLine.setVisibility(View.GONE);
                        }

                        // Alpha falls linearly with the collapse fraction. For example, with a
                        // scroll range of 300 and an offset of -150, alpha is 1 - 150/300 = 0.5.
                        // At offset 0 only visibility is reset and alpha is not.
                        mBaseInfosV.setAlpha((float) (1.0d - (Math.abs(verticalOffset) / (double) appBarLayout.getTotalScrollRange())));
                    }
                }
            });
        }
    }

    private void freshHealthInfo(UserHealthInfo healthInfo, UserStatusInfo statusInfo) {
        ImageView icon = findView(R.id.icon_health_auth);
        // An auth_status of 1 shows the health badge.
        icon.setVisibility(healthInfo.getAuth_status() == 1 ? View.VISIBLE : View.GONE);
        // The gold badge shows only when the health badge is hidden and is_money is true. For
        // example, auth_status 0 with is_money true shows gold, and auth_status 1 hides it
        // whatever is_money is.
        findView(R.id.icon_apply_gold).setVisibility((icon.getVisibility() == View.VISIBLE || !statusInfo.is_money()) ? View.GONE : View.VISIBLE);

        if (mHealthTipTv == null) {
            mHealthTipTv = findView(R.id.tv_health_tip);
        }
        // Status 1, status 2 and every other value each pick their own tip text.
        if (healthInfo.getAuth_status() == 1) {
            mHealthTipTv.setText(R.string.text_person_31);
        } else if (healthInfo.getAuth_status() == 2) {
            mHealthTipTv.setText(R.string.text_person_30_1);
        } else {
            mHealthTipTv.setText(R.string.text_person_30);
        }
    }

    /**
     * Rewrites every header field from the given objects, so it can be called again safely after
     * edits or reloads. The feature list is also rebuilt each time.
     */
    private void showBaseInfos(UserBaseInfo baseInfo, UserStatusInfo statusInfo, UserHealthInfo healthInfo) {
        //头像
        ImageLoader.displayHead(getContext(), baseInfo.getAvatar_url(), (ImageView) findView(R.id.iv_head));
        //昵称
        ((TextView) findView(R.id.tv_name)).setText(baseInfo.getName());
        //年龄
        TextView mAgeTv = findView(R.id.tv_age);
        // An age of 0 or below hides the age label, though its text is still set.
        mAgeTv.setVisibility(baseInfo.getAge() > 0 ? View.VISIBLE : View.GONE);
        mAgeTv.setText(StringUtil.format(getContext(), R.string.text_boys_sys_10, baseInfo.getAge()));
        TextView mRoleTv = findView(R.id.tv_role);
        mRoleTv.setVisibility(!StringUtil.isEmpty(baseInfo.getRole()) ? View.VISIBLE : View.GONE);
        mRoleTv.setText(baseInfo.getRole());
        TextView mCityTv = findView(R.id.tv_city);
        mCityTv.setVisibility(!StringUtil.isEmpty(baseInfo.getAbode()) ? View.VISIBLE : View.GONE);
        mCityTv.setText(baseInfo.getAbode());
        //VIP
        if (statusInfo.getMember_fees_status() == 2) { //终身
            findView(R.id.icon_vip).setVisibility(View.GONE);
            findView(R.id.icon_vip_forever).setVisibility(View.VISIBLE);
        } else if (statusInfo.getMember_fees_status() == 1) { //非终身
            findView(R.id.icon_vip).setVisibility(View.VISIBLE);
            findView(R.id.icon_vip_forever).setVisibility(View.GONE);
        } else { //非会员
            findView(R.id.icon_vip).setVisibility(View.GONE);
            findView(R.id.icon_vip_forever).setVisibility(View.GONE);
        }
        //health与gold
        freshHealthInfo(healthInfo, statusInfo);
        //uid + 类型 + 体重
        String text = StringUtil.format(getContext(), R.string.text_boys_sys_11, baseInfo.getUid());
        // Joins the non-empty parts with "/". For example, an empty size, height 175 and weight 0
        // give "175cm". Size 'A', height 180 and weight 70 give "A/180cm/70kg". The result goes on
        // a second line under the uid text, or is left out when empty.
        String sz = "";
        if (!StringUtil.isEmpty(baseInfo.getSize())) {
            if (!StringUtil.isEmpty(sz)) {
                sz += "/";
            }
            sz += baseInfo.getSize();
        }
        if (baseInfo.getHigh() > 0) {
            if (!StringUtil.isEmpty(sz)) {
                sz += "/";
            }
            sz += baseInfo.getHigh()+"cm";
        }
        if (baseInfo.getWeight() > 0) {
            if (!StringUtil.isEmpty(sz)) {
                sz += "/";
            }
            sz += baseInfo.getWeight()+"kg";
        }
        ((TextView) findView(R.id.tv_uid)).setText(text + (StringUtil.isEmpty(sz) ? "" : ("\n" + sz)));
        //个人签名
        ExpandableTextView mSignatrueTv = findView(R.id.tv_signatrue);
        mSignatrueTv.setVisibility(StringUtil.isEmpty(baseInfo.getAbout_me()) ? View.GONE : View.VISIBLE);
        SparseBooleanArray sparseBooleanArray = new SparseBooleanArray(1);
        sparseBooleanArray.put(0, true);
        mSignatrueTv.setText(baseInfo.getAbout_me(), sparseBooleanArray, 0);
        //个人特征
        if (mFeatureRv == null) {
            mFeatureRv = findView(R.id.rv_featrue);
            LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            mFeatureRv.setLayoutManager(manager);
            featureAdapter = new FeatureAdapter2();
            mFeatureRv.setAdapter(featureAdapter);
        }
        // An empty feature string clears the chips by passing null. Otherwise the string is split
        // on commas, so "a,b" gives two chips. Java's split drops trailing empty pieces but keeps
        // empty ones in the middle, as in "a,,b".
        if (StringUtil.isEmpty(baseInfo.getFeature())) {
            featureAdapter.setNewList(null);
        } else {
            List<String> list = new ArrayList<>();
            String[] ss = baseInfo.getFeature().split(",");
            for (String s : ss) {
                list.add(s);
            }
            featureAdapter.setNewList(list);
        }

        //留言
        ((TextView) findView(R.id.tv_comment_tip)).setText("" + baseInfo.getComment_count());
    }

    /**
     * Builds the three-column grid and its adapter once. The adapter's request code comes back in
     * onPreviewImageSuccess and tells album previews apart from avatar previews.
     */
    private void showAlbumInfos(ArrayList<ImageItem> albums, int total_count) {
        if (mAlbumRv == null) {
            mAlbumRv = findView(R.id.rv_album);
            mAlbumRv.setLayoutManager(new ScrollGridLayoutManager(getContext(), 3));
            albumAdapter = new PersonAlbumAdapter(RequstCodeConfig.REQUEST_CODE_PREVIEW_PERSON_LIST_FRAGMENT_1);
            albumAdapter.setListener(new PersonAlbumAdapter.OnChildClickListener() {
                @Override
                public void onAddClick(int requestCode) {
                    startActivityForResult(new Intent(getContext(), AlbumAddActivity.class), RequstCodeConfig.REQUEST_CODE_ALBUM_ADD);
                }

                @Override
                public void onPreviewClick(int requestCode, int position, ArrayList<ImageItem> selectedItems) {
                    getImagePickerAgent().previewForDelete(PersonListFragment.this, requestCode, position,
                            selectedItems, true);
                }

                @Override
                public void onAlbumWallClick() {
                    AlbumWallActivity.actionStartForself(PersonListFragment.this);
                }
            });

            mAlbumRv.setAdapter(albumAdapter);
        }

        // total_count is set before the list. Every caller here passes albums.size().
        albumAdapter.setTotal_count(total_count);
        albumAdapter.setNewList(albums);
    }

    @Override
    protected void onPreviewImageSuccess(int requestCode, List<ImageItem> newSelectedItems) {
        if (requestCode == RequstCodeConfig.REQUEST_CODE_PREVIEW_PERSON_LIST_FRAGMENT_1 && newSelectedItems.size() < albumAdapter.getDatas().size()) //相册删除
        {
            // ids starts as null so the first removed item gets no leading comma. Removed items
            // are found with contains, which relies on ImageItem equality. For example, if the
            // adapter has photoIds 11, 12 and 13 and the preview returns only 12, then ids is
            // "11,13".
            String ids = null;
            for (ImageItem item : albumAdapter.getDatas()) {
                if (!newSelectedItems.contains(item)) {
                    if (ids == null) {
                        ids = "";
                    } else {
                        ids += ",";
                    }
                    ids += item.photoId;
                }
            }
            // The dialog is dismissed in deletePhotoSuccess or deletePhotoFailure.
            ProgressMaker.showProgressDialog(getContext());
            if (personPresenter == null) {
                personPresenter = new PersonPresenter(this);
            }

            // The cast needs the preview to have returned an ArrayList. Any other List type throws
            // ClassCastException here.
            personPresenter.detelePhoto(getContext(), (ArrayList<ImageItem>) newSelectedItems, ids);
        }
    }

    /**
     * 设置事件监听
     */
    private void setListeners() {
        //设置
        RxView.clicks(findView(R.id.btn_setting)).throttleFirst(500, Config.windowDurationTimeUnit)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        startActivity(new Intent(getContext(), SettingActivity.class));
                    }
                });
        //编辑
        RxView.clicks(findView(R.id.btn_edit_info)).throttleFirst(500, Config.windowDurationTimeUnit)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        startActivityForResult(new Intent(getContext(), InfosEditActivity.class), RequstCodeConfig.REQUEST_CODE_INFOS_EDIT);
                    }
                });
        //头像预览
        RxView.clicks(findView(R.id.iv_head)).throttleFirst(500, Config.windowDurationTimeUnit)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        // The avatar URL is read from the cache at click time, not when the
                        // listener is set. With no URL the click does nothing.
                        if (!StringUtil.isEmpty(TAgent.getIntance().getAccountCache().getUserInfo().getBaseInfo().getAvatar_url())) {
                            ImageItem item = new ImageItem();
                            item.path = TAgent.getIntance().getAccountCache().getUserInfo().getBaseInfo().getAvatar_url();
                            ArrayList<ImageItem> list = new ArrayList<>();
                            list.add(item);
                            getImagePickerAgent().previewOnly(PersonListFragment.this, RequstCodeConfig.REQUEST_CODE_PREVIEW_PERSON_LIST_FRAGMENT_2, 0, list);
                        }
                    }
                });
        //VIP
        RxView.clicks(findView(R.id.btn_vip)).throttleFirst(500, Config.windowDurationTimeUnit)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        startActivity(new Intent(getContext(), VIPCenterActivity.class));
                    }
                });
        //个人签名
        RxView.clicks(findView(R.id.btn_signatrue)).throttleFirst(500, Config.windowDurationTimeUnit)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        startActivityForResult(new Intent(getContext(), SignatureActivity.class), RequstCodeConfig.REQUEST_CODE_SIGNATURE);
                    }
                });
        //留言
        RxView.clicks(findView(R.id.btn_comment)).throttleFirst(500, Config.windowDurationTimeUnit)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        startActivity(new Intent(getContext(), CommentMeActivity.class));
                    }
                });
        //个人特征
        RxView.clicks(findView(R.id.btn_feature)).throttleFirst(500, Config.windowDurationTimeUnit)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        startActivityForResult(new Intent(getContext(), FeatureActivity.class), RequstCodeConfig.REQUEST_CODE_FEATURE);
                    }
                });
        //健康认证
        RxView.clicks(findView(R.id.btn_health)).throttleFirst(500, Config.windowDurationTimeUnit)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        // The health screen opens only when the power check passes. The mode
                        // depends on whether the cached auth_status is 1, and a failed check does
                        // nothing here.
                        if (powerPresenter == null) {
                            powerPresenter = new PowerPresenter();
                        }
                        powerPresenter.userPower(getContext(), PowerConfig.TYPE_HEALTH_STATUS, null, new IPowerResult() {
                            @Override
                            public void checkUserPowerResult(String powerType, boolean pass) {
                                if (pass) {
                                    if (TAgent.getIntance().getAccountCache().getUserInfo().getHealthInfo().getAuth_status() == 1) { //已测
                                        HealthAuthActivity.actionStart(getContext(), HealthAuthActivity.VALUE_TYPE_1);
                                    } else { //未测
                                        HealthAuthActivity.actionStart(getContext(), HealthAuthActivity.VALUE_TYPE_0);
                                    }
                                }
                            }
                        });
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results for the listed codes are handled here, by redrawing from the
        // account cache without a network call. The return stops super from handling them too.
        // Every other result, including cancelled ones, goes to super.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RequstCodeConfig.REQUEST_CODE_INFOS_EDIT || requestCode == RequstCodeConfig.REQUEST_CODE_SIGNATURE || requestCode == RequstCodeConfig.REQUEST_CODE_FEATURE) {
                UserInfo userInfo = TAgent.getIntance().getAccountCache().getUserInfo();
                showBaseInfos(userInfo.getBaseInfo(), userInfo.getStatusInfo(), userInfo.getHealthInfo());
                return;
            } else if (requestCode == RequstCodeConfig.REQUEST_CODE_ALBUM_ADD || requestCode == RequstCodeConfig.REQUEST_CODE_ALBUM_WALL) {
                UserInfo userInfo = TAgent.getIntance().getAccountCache().getUserInfo();
                showAlbumInfos(userInfo.getAlbums(), userInfo.getAlbums().size());
                return;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * No-op until the first onResume has set isLoaded. The progress dialog opened here is closed
     * by getUserInfosSuccess or getUserInfosFailure.
     */
    public void getUserinfos() {
        //调接口
        if (isLoaded) {
            ProgressMaker.showProgressDialog(getContext());

            if (personPresenter == null) {
                personPresenter = new PersonPresenter(this);
            }

            personPresenter.getUserInfos(getContext());
        }
    }

    @Override
    public void getUserInfosSuccess() {
        ProgressMaker.dismissProgressDialog();
        UserInfo userInfo = TAgent.getIntance().getAccountCache().getUserInfo();
        showBaseInfos(userInfo.getBaseInfo(), userInfo.getStatusInfo(), userInfo.getHealthInfo());
        showAlbumInfos(userInfo.getAlbums(), userInfo.getAlbums().size());
    }

    @Override
    public void getUserInfosFailure(String errorString) {
        ProgressMaker.dismissProgressDialog();
        ToastDialog.showToast(getContext(), errorString);
    }

    @Override
    public void deletePhotoSuccess(String msg) {
        ProgressMaker.dismissProgressDialog();
        ToastDialog.showToast(getContext(), msg, R.string.text_person_82);
        UserInfo userInfo = TAgent.getIntance().getAccountCache().getUserInfo();
        showAlbumInfos(userInfo.getAlbums(), userInfo.getAlbums().size());
    }

    @Override
    public void deletePhotoFailure(String errorString) {
        ProgressMaker.dismissProgressDialog();
        ToastDialog.showToast(getContext(), errorString);
    }
}
