/*
 * Settings screen for message push, the app version, cache size, blacklist, feedback, the about
 * page, cache clearing, sign-out and update checks. onCreate binds the views, shows the current
 * values and then attaches click streams, each throttled to the first click per 500 ms. The push
 * switch state is forwarded to both the chat and JPush agents. Sign-out asks for confirmation,
 * calls the presenter and waits for signOutSuccess or signOutFailure before ending the local
 * session.
 */
package com.ixnolix.base.person.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxCompoundButton;
import com.ixnolix.base.R;
import com.ixnolix.base.app.agent.TAgent;
import com.ixnolix.base.app.common.api.APIServiceGenerator;
import com.ixnolix.base.app.common.config.Config;
import com.ixnolix.base.app.framework.activity.BaseActivity;
import com.ixnolix.base.app.framework.activity.WebActivity;
import com.ixnolix.base.app.maker.ProgressMaker;
import com.ixnolix.base.app.maker.TipMaker;
import com.ixnolix.base.jpush.JpushAgent;
import com.ixnolix.base.person.api.presenter.SettingPresenter;
import com.ixnolix.base.person.api.views.ISettingView;
import com.ixnolix.cnlib.common.utils.storage.StorageUtil;
import com.ixnolix.cnlib.framework.dialog.ToastDialog;
import com.ixnolix.ease.chat.EaseMobAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class SettingActivity extends BaseActivity implements ISettingView {
	
	private SwitchCompat mMessagePushSc = null;
	private TextView mCacheSizeTv = null;
	
	private SettingPresenter settingPresenter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		super.initToolbar(R.string.text_person_46, true);
		initViews();
		showDefaultValues();
		setListeners();
	}
	
	private void initViews() {
		mCacheSizeTv = findView(R.id.tv_cache_size);
		mMessagePushSc = findView(R.id.sc_message_push);
	}

	private void showDefaultValues() {
		// The switch starts from the chat model's notification setting.
		mMessagePushSc.setChecked(EaseMobAgent.getInstance().getModel().getSettingMsgNotification());
		
		// 设置App当前版本
		((TextView)findView(R.id.tv_version)).setText(
				getResources().getString(R.string.app_name) + " v" + TAgent.getIntance().getTCache().getApp_version()
				);

		mCacheSizeTv.setText(cacheSize());
	}

	/**
	 * Size of the cache StorageUtil.clearCache empties, e.g. "1.20 MB".
	 */
	private String cacheSize() {
		return Formatter.formatFileSize(this, StorageUtil.getCacheSize());
	}

	private void setListeners() {
		RxView.clicks(findView(R.id.btn_edit_message_push))
			  .throttleFirst(500L, Config.windowDurationTimeUnit)
			  .subscribe(new Consumer<Object>() {
					@Override
					public void accept(@NonNull Object object) throws Exception {
						
						// Toggling the switch here sends the change through the checkedChanges
						// stream below, so the row and the switch itself follow one path to
						// setPush.
						mMessagePushSc.toggle();
					}
				});
		
		// RxBinding's checkedChanges also emits the current state when subscribed, so setPush runs
		// once on opening with the stored value. A flip within half a second of the last one is
		// applied when the half second ends, so the last state, the one the switch shows, holds.
		RxCompoundButton.checkedChanges(mMessagePushSc)
					    .throttleLatest(500L, Config.windowDurationTimeUnit)
					    .subscribe(new Consumer<Boolean>() {
									@Override
									public void accept(@NonNull Boolean push) throws Exception {
										
										// Both agents receive the same value, the chat agent
										// first.
										EaseMobAgent.getInstance().setPush(push);
										
										JpushAgent.getIntance().setPush(push);
									}
								});
		
		RxView.clicks(findView(R.id.btn_black_list))
			  .throttleFirst(500L, Config.windowDurationTimeUnit)
			  .subscribe(new Consumer<Object>() {
					@Override
					public void accept(@NonNull Object object) throws Exception {
						startActivity(new Intent(
								SettingActivity.this,
								BlacksActivity.class
								));
					}
				});
		
		RxView.clicks(findView(R.id.btn_feed_back))
			  .throttleFirst(500L, Config.windowDurationTimeUnit)
			  .subscribe(new Consumer<Object>() {
					@Override
					public void accept(@NonNull Object o) throws Exception {
						GrievancesActivity.actionStartFeedback(
								SettingActivity.this
								);
					}
				});
		
		RxView.clicks(findView(R.id.btn_about_us))
			  .throttleFirst(500L, Config.windowDurationTimeUnit)
			  .subscribe(new Consumer<Object>() {
					@Override
					public void accept(@NonNull Object object) throws Exception {
						WebActivity.actionStart(
								SettingActivity.this, 
								APIServiceGenerator.api_H5_About_Us()
								);
					}
				});
		
		// Clicks are subscribed on the main thread. The emission then moves to the io scheduler,
		// because Glide's clearDiskCache must run off the main thread and the storage deletion
		// also touches disk. The result then comes back to the main thread so the view can be
		// updated.
		RxView.clicks(findView(R.id.btn_clear_cache))
			  .throttleFirst(500L, Config.windowDurationTimeUnit)
			  .subscribeOn(AndroidSchedulers.mainThread())
			  .observeOn(Schedulers.io())
			  .doOnNext(new Consumer<Object>() {
					@Override
					public void accept(@NonNull Object object) throws Exception {
						Glide.get(SettingActivity.this).clearDiskCache();
						StorageUtil.clearCache();
					}
				})
			  .observeOn(AndroidSchedulers.mainThread())
			  .subscribe(new Consumer<Object>() {
					@Override
					public void accept(@NonNull Object object) throws Exception {
						mCacheSizeTv.setText(cacheSize());
						// The toast goes to the activity the collector reports on top, which may
						// not be this one if the user left while clearing was running.
						ToastDialog.showToast(
								TAgent.getIntance().getCollector().getTopActivity(),
								R.string.text_person_105
								);
					}
				});
		
		RxView.clicks(findView(R.id.btn_sign_out))
			  .throttleFirst(500L, Config.windowDurationTimeUnit)
			  .subscribe(new Consumer<Object>() {
					@Override
					public void accept(@NonNull Object object) throws Exception {
						signOut();
					}
				});
		
		RxView.clicks(findView(R.id.btn_check_for_update))
			  .throttleFirst(500L, Config.windowDurationTimeUnit)
			  .subscribe(new Consumer<Object>() {
					@Override
					public void accept(@NonNull Object object) throws Exception {
						TAgent.getIntance().checkUpdate(SettingActivity.this, true);
					}
				});
	}
	
	private void signOut() {
		// Only the confirm dialog's right button starts sign-out. The progress dialog shown then
		// is dismissed by signOutSuccess or signOutFailure.
		TipMaker.builder(
				this,
				R.string.text_person_54
				).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (v.getId() == R.id.right_btn) {
							// 退出当前账号
							ProgressMaker.showProgressDialog(SettingActivity.this);
							// Created on the first confirmed sign-out and reused after that.
							if (settingPresenter == null) settingPresenter = new SettingPresenter(SettingActivity.this);
							settingPresenter.signOut(SettingActivity.this);
						}
					}
				}).create().show();
	}

	@Override
	public void signOutSuccess(String msg) {
		ProgressMaker.dismissProgressDialog();
		ToastDialog.showToast(this, msg, R.string.text_person_55);
		// The local session ends only after the server call succeeds. On failure the user stays
		// signed in and only a toast is shown.
		TAgent.getIntance().signOut(this);
	}
	
	@Override
	public void signOutFailure(String error) {
		ProgressMaker.dismissProgressDialog();
		ToastDialog.showToast(this, error, R.string.text_person_56);
	}

}
