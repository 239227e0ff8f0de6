/*
 * Shows an example photo and the user's uploaded health-authentication photo, lets the user take a
 * new photo or preview and delete the current one, and then submits it or skips the step through
 * HealthAuthPresenter. The launch type read in onCreate decides which buttons show, whether the
 * photo can change and where next() goes. Picker results come back through onSelectImageSuccess
 * and onPreviewImageSuccess, which rewrite authImages and rebind the photo click. The presenter
 * answers through the four IHealthAuthView callbacks, and each one dismisses the progress dialog
 * shown before its request.
 */
package com.ixnolix.base.person.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.lzy.imagepicker.bean.ImageItem;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.ixnolix.base.R;
import com.ixnolix.base.app.agent.TAgent;
import com.ixnolix.base.app.common.config.Config;
import com.ixnolix.base.app.common.config.RequstCodeConfig;
import com.ixnolix.base.app.maker.ImageLoader;
import com.ixnolix.base.app.maker.ProgressMaker;
import com.ixnolix.base.person.api.model.UserHealthInfo;
import com.ixnolix.base.person.api.presenter.HealthAuthPresenter;
import com.ixnolix.base.person.api.views.IHealthAuthView;
import com.ixnolix.cnlib.common.utils.format.StringUtil;
import com.ixnolix.cnlib.framework.dialog.ToastDialog;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;

public class HealthAuthActivity extends BaseImagesActivity implements IHealthAuthView {

    /**
     * 存储类型 KEY
     */
    public static final String EXTRAS_KEY_NAME_TYPE = "EXTRAS_KEY_NAME_TYPE";

    /**
     * The launch type decides three things: which buttons initViews shows, whether the photo click
     * and the submit and skip clicks are accepted, and which screen next() opens.
     */
    public static final int VALUE_TYPE_0 = 0;  //新用户 首次认证
    public static final int VALUE_TYPE_1 = 1;  //查看认证图片
    public static final int VALUE_TYPE_2 = 2;  //可跳过认证

    /**
     * 启动页面
     */
    public static void actionStart(Context ctx, int type) {
        // Callers pass one of the VALUE_TYPE_ constants. Any other value acts like VALUE_TYPE_0 in
        // initViews and next(), and the photo and submit filters still accept its clicks.
        Intent intent = new Intent(ctx, HealthAuthActivity.class);
        intent.putExtra(EXTRAS_KEY_NAME_TYPE, type);
        ctx.startActivity(intent);
    }

    private int input_type = VALUE_TYPE_0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_auth);
        // If the extras hold no type, the field's initial VALUE_TYPE_0 stays as the default.
        input_type = getIntent().getExtras().getInt(EXTRAS_KEY_NAME_TYPE, input_type);
        super.initToolbar(R.string.text_person_21, true);
        // The order matters: initViews assigns mExampleIv and mAuthIv, which showExample loads
        // images into, and showExample fills exampleImages and authImages, which setListeners
        // checks before it binds clicks.
        initViews();
        showExample();
        setListeners();
    }

    @Override
    protected boolean setRequstPermissions() {
        return true;
    }

    /*-- 示例图片 --*/
    private ImageView mExampleIv = null;

    /*-- 认证照片 --*/
    private ImageView mAuthIv = null;

    private void initViews() {
        //加载图片提示
        final TextView mTipTv = findView(R.id.tv_tip);
        final String appName = getResources().getString(R.string.app_name_0);
        final String pageTitle = getResources().getString(R.string.text_person_21);
        mTipTv.setText(StringUtil.format(this, R.string.text_person_19, appName, pageTitle));

        mExampleIv = findView(R.id.iv_example);
        mAuthIv = findView(R.id.iv_auth);

        // View-only mode hides both buttons, skippable mode shows both, and every other type shows
        // only the submit button.
        if (input_type == VALUE_TYPE_1) {
            findView(R.id.btn_next).setVisibility(View.GONE);
            findView(R.id.btn_jump).setVisibility(View.GONE);
        } else if (input_type == VALUE_TYPE_2) {
            findView(R.id.btn_next).setVisibility(View.VISIBLE);
            findView(R.id.btn_jump).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.btn_next).setVisibility(View.VISIBLE);
            findView(R.id.btn_jump).setVisibility(View.GONE);
        }
    }

    /*-- 显示示例图 --*/
    private ArrayList<ImageItem> exampleImages = null;

    /*-- 用户已上传的认证图片 --*/
    private ArrayList<ImageItem> authImages = null;

    private void showExample() {
        // The example photo and the already uploaded photo both come from the cached account's
        // health info, so nothing is fetched here.
        UserHealthInfo healthInfo = TAgent.getIntance().getAccountCache().getUserInfo().getHealthInfo();

        /*-- 示例图片 --*/
        String url_glob = healthInfo.getUrl_global();
        // exampleImages becomes a one-item list used by the preview. With no URL it stays null, so
        // setListeners binds no click on the example.
        if (!StringUtil.isEmpty(url_glob)) {
            ImageLoader.displayImage(this, url_glob, mExampleIv);
            exampleImages = new ArrayList<>();
            ImageItem example = new ImageItem();
            example.path = url_glob;
            exampleImages.add(example);
        } else {
            if (exampleImages != null) {
                exampleImages.clear();
                exampleImages = null;
            }
        }

        /*-- 用户上传的认证图片 --*/
        if (!StringUtil.isEmpty(healthInfo.getUrl_img())) {
            // The list is reused and cleared so that authImages holds at most one image.
            if (authImages == null) {
                authImages = new ArrayList<>();
            } else {
                authImages.clear();
            }
            ImageItem image = new ImageItem();
            image.path = healthInfo.getUrl_img();
            authImages.add(image);

            ImageLoader.displayImage(this, image.path, mAuthIv);
        }
    }

    /*-- 绑定图片点击事件 --*/
    private void changeAuthImagesListener() {
        //(1) 用户无照片上传(可以上传和预览) 或 只查看(预览不删除)
        if (rxPermissions == null) {
            rxPermissions = new RxPermissions(this);
        }

        // With no photo, a click opens the camera after the permission check; with a photo, a
        // click opens a preview. setAuthImages runs this method again each time the photo changes.
        if (StringUtil.isEmpty(authImages) || authImages.size() < 1) {
            //无照片上传, 只能拍照
            RxView.clicks(mAuthIv)
                    .throttleFirst(500L, Config.windowDurationTimeUnit)
                    .filter(new Predicate<Object>() {
                        @Override
                        public boolean test(@NonNull Object o) throws Exception {
                            // In view-only mode clicks are dropped before the permission request,
                            // so a user without a photo cannot add one.
                            return (input_type != VALUE_TYPE_1);
                        }
                    })
                    .compose(rxPermissions.ensure(Manifest.permission.CAMERA))
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(@NonNull Boolean granted) throws Exception {
                            if (granted) {
                                // The photo the user picks comes back through
                                // onSelectImageSuccess.
                                getImagePickerAgent().setTitle(R.string.text_person_22).setImagePicker(false).showSingleDialog();
                            } else {
                                ToastDialog.showToast(HealthAuthActivity.this, R.string.text_boys_sys_12);
                            }
                        }
                    });
        } else {
            //有照片上传, 进行预览和删除
            RxView.clicks(mAuthIv).throttleFirst(500L, Config.windowDurationTimeUnit)
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(@NonNull Object o) throws Exception {
                            //进入查看模式
                            if (input_type == VALUE_TYPE_1) {
                                // Both previews use the auth request code so that
                                // onPreviewImageSuccess takes their result. Only the branch for
                                // types other than view-only lets the user delete the photo.
                                getImagePickerAgent().previewOnly(RequstCodeConfig.REQUEST_CODE_PREVIEW_HEALTH_AUTH_IMAGES, 0, authImages);
                            } else {
                                getImagePickerAgent().previewForDelete(RequstCodeConfig.REQUEST_CODE_PREVIEW_HEALTH_AUTH_IMAGES, 0, authImages);
                            }
                        }
                    });
        }
    }

    private void setListeners() {
        //(0) 示例图片 - 预览
        if (!StringUtil.isEmpty(exampleImages) && exampleImages.size() > 0) {
            //存在有示例图片 - 能预览
            RxView.clicks(mExampleIv).throttleFirst(500L, Config.windowDurationTimeUnit)
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(@NonNull Object o) throws Exception {
                            // The example uses its own request code, which onPreviewImageSuccess
                            // ignores, so previewing the example never replaces the user's photo.
                            getImagePickerAgent().previewOnly(RequstCodeConfig.REQUEST_CODE_PREVIEW_HEALTH_AUTH_EXAMPLE, 0, exampleImages);
                        }
                    });
        }

        //(1) 预览认证照片
        changeAuthImagesListener();

        //(2) 提交图片
        RxView.clicks(findView(R.id.btn_next)).throttleFirst(500L, Config.windowDurationTimeUnit)
                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(@NonNull Object o) throws Exception {
                        // The button is already hidden in view-only mode, and this filter also
                        // drops clicks for that type.
                        return input_type != VALUE_TYPE_1;
                    }
                })
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        if (toCheck()) {
                            toSubmit();
                        }
                    }
                });

        //跳过该功能
        RxView.clicks(findView(R.id.btn_jump))
                .throttleFirst(500L, Config.windowDurationTimeUnit)
                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(@NonNull Object o) throws Exception {
                        // A skip is accepted only for VALUE_TYPE_2, the one type for which
                        // initViews shows the skip button.
                        return input_type == VALUE_TYPE_2;
                    }
                })
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        toJump();
                    }
                });
    }

    @Override
    protected void onSelectImageSuccess(int requestCode, List<ImageItem> resultList) {
        // The request code is not checked, because in this class the picker dialog is opened only
        // for the auth photo.
        setAuthImages(resultList);
    }

    @Override
    protected void onPreviewImageSuccess(int requestCode, List<ImageItem> resultList) {
        if (requestCode == RequstCodeConfig.REQUEST_CODE_PREVIEW_HEALTH_AUTH_IMAGES) {
            setAuthImages(resultList);
        }
    }

    /**
     * Only the first returned image is kept. For example, a result of three items leaves
     * authImages holding only the first. An empty result leaves authImages empty and clears the
     * view. changeAuthImagesListener then runs again so that the click behaviour matches whether a
     * photo now exists.
     */
    private void setAuthImages(List<ImageItem> resultList) {
        //(1)设置数据
        if (authImages == null) {
            authImages = new ArrayList<>();
        } else {
            authImages.clear();
        }

        //(2)显示图片
        if (!StringUtil.isEmpty(resultList) && resultList.size() > 0) {
            ImageItem image = resultList.get(0);
            authImages.add(image);
            ImageLoader.displayImage(this, image.path, mAuthIv);
        } else {
            // Resource id 0 removes the drawable that is shown.
            mAuthIv.setImageResource(0);
        }

        //(3)绑定监听
        changeAuthImagesListener();
    }

    /*-- 校验 --*/
    private boolean toCheck() {
        boolean flag = true;
        // This is the only check before toSubmit reads authImages.get(0), so it must reject a list
        // that has no items.
        if (StringUtil.isEmpty(authImages)) {
            ToastDialog.showToast(HealthAuthActivity.this, R.string.text_person_23);
            flag = false;
        }
        return flag;
    }

    /*-- Presenter --*/
    private HealthAuthPresenter authPresenter = null;

    //提交图片
    private void toSubmit() {
        //防重复
        ProgressMaker.showProgressDialog(this);

        //提交
        if (authPresenter == null) {
            // The presenter is created on first use and shared by toSubmit and toJump. Its results
            // arrive through the IHealthAuthView callbacks below.
            authPresenter = new HealthAuthPresenter(HealthAuthActivity.this);
        }
        // Only the path of the single kept image is uploaded.
        authPresenter.uploadImages(this, authImages.get(0).path);
    }

    //直接跳过该功能
    private void toJump() {
        //防重复
        ProgressMaker.showProgressDialog(this);

        //提交
        if (authPresenter == null) {
            authPresenter = new HealthAuthPresenter(HealthAuthActivity.this);
        }
        authPresenter.jumpAuth(this);
    }

    @Override
    public void authSuccess(String msg) {
        // Each callback dismisses the progress dialog shown in toSubmit or toJump before it
        // reacts.
        ProgressMaker.dismissProgressDialog();
        ToastDialog.showToast(HealthAuthActivity.this, R.string.text_person_136);
        next();
    }

    @Override
    public void authFailure(String error) {
        ProgressMaker.dismissProgressDialog();
        ToastDialog.showToast(HealthAuthActivity.this, error);
    }

    @Override
    public void jumpSuccess(String msg) {
        ProgressMaker.dismissProgressDialog();
        next();
    }

    //认证完成或跳过后的页面跳转
    private void next() {
        // In skippable mode, a user whose fee status is false goes to AuthFeeActivity and any
        // other user enters the main screen. This screen is not finished in that branch. In the
        // other modes HealthIngActivity opens only when is_money() is false, and this screen
        // always closes.
        if (input_type == VALUE_TYPE_2) {
            if (!TAgent.getIntance().getAccountCache().getUserInfo().getStatusInfo().isAuth_fees_status()) {
                startActivity(new Intent(this, AuthFeeActivity.class));
            } else {
                TAgent.getIntance().intoMainActivity(this);
            }
        } else {
            if (!TAgent.getIntance().getAccountCache().getUserInfo().getStatusInfo().is_money()) {
                startActivity(new Intent(HealthAuthActivity.this, HealthIngActivity.class));
            }
            finish();
        }
    }

    @Override
    public void jumpFailure(String error) {
        ProgressMaker.dismissProgressDialog();
        ToastDialog.showToast(HealthAuthActivity.this, error);
    }

}
