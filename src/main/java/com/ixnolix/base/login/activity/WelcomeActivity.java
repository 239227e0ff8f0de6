/*
 * Drives the start-up screen: after a network check it asks the WelcomePresenter for a logo URL,
 * shows the image if it loads, then fetches configs, keeps the logo visible for at least two
 * seconds, requests runtime permissions and finally either logs in with the stored token or opens
 * LauncherActivity. The presenters report back through getLogoUrlSuccess, getConfigsSuccess,
 * loginSuccess and loginFailure. isLoadEnd and isLuojiDone gate doLuoJi so that the routing runs
 * once, and only after configs have arrived.
 */
package com.ixnolix.base.login.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.ixnolix.base.R;
import com.ixnolix.base.app.agent.TAgent;
import com.ixnolix.base.app.common.preference.SysPreferences;
import com.ixnolix.base.app.framework.activity.BaseActivity;
import com.ixnolix.base.app.maker.ImageLoader;
import com.ixnolix.base.app.maker.TipMaker;
import com.ixnolix.base.login.api.presenter.LoginPresenter;
import com.ixnolix.base.login.api.presenter.WelcomePresenter;
import com.ixnolix.base.login.api.views.ILoginView;
import com.ixnolix.base.login.api.views.IWelcomeView;
import com.ixnolix.cnlib.common.utils.format.StringUtil;
import com.ixnolix.cnlib.common.utils.sys.IntenetUtil;
import com.ixnolix.cnlib.framework.dialog.TipDialog;
import com.ixnolix.cnlib.framework.dialog.ToastDialog;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

/**
 * 欢迎界面
 */
public class WelcomeActivity extends BaseActivity implements IWelcomeView,ILoginView {

    // 是否已经执行过逻辑
    private boolean isLuojiDone = false;
    // 是否加载结束
    private boolean isLoadEnd = false;

    /**
     * Looked up only once a logo bitmap is ready, so it stays null when no logo is shown.
     */
    private ImageView mLogoView;

    /**
     * Built on the first offline check and reused on later resumes, so only one dialog instance
     * ever exists.
     */
    private TipDialog tipDialog = null;
    private WelcomePresenter welcomePresenter = null;
    private LoginPresenter loginPresenter = null;

    /**
     * Zero means no logo was shown, which makes getConfigsSuccess skip the minimum display wait.
     */
    private long logo_show_begin = 0L;

    private RxPermissions rxPermissions = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is not the root of its task it closes at once without inflating its
        // layout.
        if (!isTaskRoot()) {
            finish();
        } else {
            setContentView(R.layout.activity_welcome);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // start is posted 200 ms after every resume, so coming back from the Wi-Fi settings screen
        // runs the network check again.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                start();
            }
        }, 200);
    }

    private void start(){
        // A network state of 0 shows the blocking dialog; any other value dismisses it and
        // continues to the logo request.
        if (IntenetUtil.getNetworkStateInt(WelcomeActivity.this) == 0){
            if (tipDialog == null){
                tipDialog = TipMaker.builder(WelcomeActivity.this, R.string.text_boys_sys_3)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The right button opens Wi-Fi settings, and any other click
                                // finishes the activity; the dialog cannot be cancelled by back or
                                // outside taps.
                                if (v.getId() == R.id.right_btn) {
                                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                    startActivity(intent);
                                }else {
                                    finish();
                                }
                            }
                        })
                        .setLeftLabel(R.string.text_boys_sys_4)
                        .setRightLabel(R.string.text_boys_sys_5)
                        .create();
            }
            // The guard keeps repeated resumes from showing the same dialog twice.
            if (!tipDialog.isShowing()){
                tipDialog.show();
            }
        }else{
            // Once the network state is no longer 0, a dialog left from an earlier check is
            // dismissed before loading continues.
            if (tipDialog != null && tipDialog.isShowing()){
                tipDialog.dismiss();
            }
            getAndroidLogo();
        }
    }

    private void getAndroidLogo(){
        // Created lazily and shared with getConfigs, so both requests go through one presenter.
        if (welcomePresenter == null){
            welcomePresenter = new WelcomePresenter(this);
        }
        welcomePresenter.getAndroidLogo(this);
    }

    private void getConfigs(){
        if (welcomePresenter == null){
            welcomePresenter = new WelcomePresenter(this);
        }
        welcomePresenter.getConfigs(this);
    }

    @Override
    public void getLogoUrlSuccess(String url) {
        // The logo response can arrive after the activity is gone; in that case nothing more is
        // loaded and configs are not requested.
        if (isDestroyedCompatible()) {
            return;
        }
        // Only URLs starting with "http" are loaded; an empty or other URL goes straight to
        // getConfigs with no logo and no wait.
        if (!StringUtil.isEmpty(url) && url.startsWith("http")) {
            ImageLoader.displayToTarget(this, url, new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    mLogoView = (ImageView) findViewById(R.id.iv_channel);
                    mLogoView.setVisibility(View.VISIBLE);
                    mLogoView.setImageBitmap(resource);
                    // The two-second display time is measured from the moment the bitmap is set,
                    // not from the request.
                    logo_show_begin = System.currentTimeMillis();
                    getConfigs();
                }
            }, new RequestListener() {
                @Override
                public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                    // A failed image load still continues to configs, with logo_show_begin left at
                    // 0 so no wait is added; returning false leaves failure handling to the
                    // loader.
                    getConfigs();
                    return false;
                }

                @Override
                public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                    // Returning false lets the resource reach the SimpleTarget, whose
                    // onResourceReady shows the logo and requests configs.
                    return false;
                }
            });
        }else {
            getConfigs();
        }
    }

    @Override
    public void getConfigsSuccess() {
        // Marks configs as received; doLuoJi does nothing until this is true.
        isLoadEnd = true;
        if (logo_show_begin > 0){
            // The logo stays at least 2000 ms: the wait is what remains of them. For example, shown
            // 500 ms ago gives a 1500 ms wait, and 2500 ms gives none.
            long between = 2000 - (System.currentTimeMillis() - logo_show_begin);
            // A logo shown more than two seconds ago would give a negative delay, so it is clamped
            // to 0.
            if (between < 0) between = 0;
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestPermissions();
                }
            }, between);
        }else {
            requestPermissions();
        }
    }

    @Override
    public void loginSuccess() {
        // Navigation after a token login is handed to TAgent's intoApp.
        TAgent.getIntance().intoApp(this);
    }

    @Override
    public void loginFailure(String error) {
        // The error is shown and the account is signed out through TAgent.
        ToastDialog.showToast(this, error);
        TAgent.getIntance().signOut(this);
    }

    /**
     * Required by ILoginView; this screen never calls smsSend, so both SMS callbacks are empty.
     */
    @Override
    public void onSmsSendSuccess(String msg) {

    }

    @Override
    public void onSmsSendFailure(String error) {

    }

    private void requestPermissions() {
        if (rxPermissions == null) {
            rxPermissions = new RxPermissions(this);
        }
        // RxPermissions emits true only when all five permissions are granted; if any one is
        // denied, the result is false.
        rxPermissions.request(
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull Boolean granted) throws Exception {
                        if (granted) {
                            doLuoJi();
                        } else {
                            // Oups permission denied
                            ToastDialog.showToast(WelcomeActivity.this, R.string.text_boys_sys_12);
                        }
                    }
                });
    }

    private void doLuoJi() {
        // Runs once, and only after configs; repeated resumes re-running the chain cannot start a
        // second login or navigation.
        if (isLoadEnd && !isLuojiDone) {
            isLuojiDone = true;

            if (TAgent.getIntance().getAccountCache().isLogined()){
                if (loginPresenter == null){
                    loginPresenter = new LoginPresenter(this);
                }
                // The logged-in branch sends the stored user token from SysPreferences to the
                // login request.
                loginPresenter.loginByToken(this, SysPreferences.getUserToken());
            }else {
                startActivity(new Intent(this, LauncherActivity.class));
            }
            // The welcome screen closes in both branches.
            finish();
        }
    }
}
