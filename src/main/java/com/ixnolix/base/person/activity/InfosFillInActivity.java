/*
 * Collects the profile a signed-in user must complete before moving on: avatar, nickname,
 * birthday, city and role. onCreate fills the fields from the cached user info and falls back to
 * the device location for the city. Each field's click opens an image picker or a wheel picker,
 * and the picker's choice comes back through the select callbacks or onResult. The next button
 * checks all five fields, shows a progress dialog and asks the presenter to upload the avatar.
 * uploadHeadSuccess then submits the fields, and onInfosFillInSuccess or onError dismisses the
 * progress dialog.
 */
package com.ixnolix.base.person.activity;

import android.Manifest;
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
import com.ixnolix.base.app.maker.ImageLoader;
import com.ixnolix.base.app.maker.ProgressMaker;
import com.ixnolix.base.app.maker.TipMaker;
import com.ixnolix.base.person.api.model.UserInfo;
import com.ixnolix.base.person.api.presenter.InfosPresenter;
import com.ixnolix.base.person.api.views.IInfosView;
import com.ixnolix.cnlib.common.utils.format.StringUtil;
import com.ixnolix.cnlib.common.utils.sys.LocationAgent;
import com.ixnolix.cnlib.framework.dialog.ToastDialog;
import com.ixnolix.cnlib.framework.ui.edittext.LimitedNotAllowedEmojiEditText;
import com.ixnolix.cnlib.framework.ui.wheelpicker.utils.WheelPickerFactory;
import com.ixnolix.cnlib.framework.ui.wheelpicker.widget.IWheelVo;
import com.ixnolix.ease.chat.EaseMobAgent;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.Date;
import java.util.List;

/**
 * Implements IInfosView so the presenter can report upload, submit and error results here, and
 * OnWheelClickListener so the wheel pickers can return their selections through onResult.
 */
public class InfosFillInActivity extends BaseImagesActivity implements
		IInfosView, WheelPickerFactory.OnWheelClickListener {

	private ImageView mHeadIv = null;
	private LimitedNotAllowedEmojiEditText mNicknameEt = null;
	private TextView mBirthdayTv = null;
	private TextView mCityTv = null;
	private TextView mRoleTv = null;

	/**
	 * Holds the cached remote avatar URL, a local path chosen in the picker, or the uploaded URL
	 * after uploadHeadSuccess. An empty value means there is no avatar, and toCheck then stops
	 * submission.
	 */
	private String input_head_url = null;

	/**
	 * Created lazily in toNext; uploadHeadSuccess uses it without a null check, so it relies on
	 * toNext having run first.
	 */
	private InfosPresenter infosPresenter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_infos_fill_in);
		super.initToolbar(R.string.text_person_0, true);
		initViews();
		showDefaultDatas();
		setListeners();
	}

	/**
	 * 设置是否需要申请运行时权限
	 */
	@Override
	protected boolean setRequstPermissions() {
		return true;
	}

	/**
	 * Does not call super, so back never simply closes this screen; only the dialog's right button
	 * acts, and it signs the account out.
	 */
	@Override
	public void onBackPressed() {
		TipMaker.builder(
				this,
				R.string.text_person_12
				).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (v.getId() == R.id.right_btn) {
							TAgent.getIntance().signOut(InfosFillInActivity.this);
						}
					}
				}).create().show();
	}

	private void initViews() {
		mHeadIv = findView(R.id.iv_head);
		mNicknameEt = findView(R.id.et_nickname);
		mBirthdayTv = findView(R.id.tv_birthday);
		mCityTv = findView(R.id.tv_city);
		mRoleTv = findView(R.id.tv_role);
	}

	private void showDefaultDatas() {
		// If there is no cached user info, every field stays blank and the user must fill them all
		// in.
		UserInfo userInfo = TAgent.getIntance().getAccountCache().getUserInfo();
		if (userInfo != null) {
			input_head_url = userInfo.getBaseInfo().getAvatar_url();
			if (!StringUtil.isEmpty(input_head_url)) {
				ImageLoader.displayHead(this, input_head_url, mHeadIv);
			}

			if (!StringUtil.isEmpty(userInfo.getBaseInfo().getName())) {
				mNicknameEt.setText(userInfo.getBaseInfo().getName());
			}
			if (!StringUtil.isEmpty(userInfo.getBaseInfo().getBirthday())) {
				mBirthdayTv.setText(userInfo.getBaseInfo().getBirthday());
			}
			
			// When no residence is stored, province and city from LocationAgent are joined with
			// "-" in the same format the city picker parses: "P" and "C" give "P-C", only a city
			// gives "C", and neither gives "".
			if (!StringUtil.isEmpty(userInfo.getBaseInfo().getAllAbode())) {
				mCityTv.setText(userInfo.getBaseInfo().getAllAbode());
			} else {
				String text = "";
				if (!StringUtil.isEmpty(LocationAgent.getIntance().getLoc_province())) {
					text = LocationAgent.getIntance().getLoc_province();
				}
				if (!StringUtil.isEmpty(LocationAgent.getIntance().getLoc_city())) {
					if (!StringUtil.isEmpty(text)) {
						text = text + "-";
					}
					text = text + LocationAgent.getIntance().getLoc_city();
				}
				
				mCityTv.setText(text);
			}
			if (!StringUtil.isEmpty(userInfo.getBaseInfo().getRole())) {
				mRoleTv.setText(userInfo.getBaseInfo().getRole());
			}
		}
	}

	private void setListeners() {
		// rxPermissions comes from the base class and is created here only if it does not exist
		// yet.
		if (rxPermissions == null) rxPermissions = new RxPermissions(this);
		// throttleFirst keeps only the first click in each 500 ms window. ensure asks for CAMERA
		// and emits false when it is refused, which leads to the toast instead of the picker.
		RxView.clicks(mHeadIv)
			  .throttleFirst(500L, Config.windowDurationTimeUnit)
			  .compose(rxPermissions.ensure(Manifest.permission.CAMERA))
			  .subscribe(new Consumer<Boolean>() {
						@Override
						public void accept(@NonNull Boolean granted) throws Exception {
							if (granted) {
								getImagePickerAgent()
									.setTitle(R.string.text_person_1)
									.setImagePicker(true)
									.showSingleDialog();
							} else {
								ToastDialog.showToast(InfosFillInActivity.this, R.string.text_boys_sys_12);
							}
						}
					});
		
		// Caps the nickname at 12 characters.
		mNicknameEt.setMaxLength(12);
		
		RxView.clicks(mBirthdayTv)
			  .throttleFirst(500L, Config.windowDurationTimeUnit)
			  .subscribe(new Consumer<Object>() {
					@Override
					public void accept(@NonNull Object object) throws Exception {
						InfosFillInActivity.super.showKeyboard(false);
						int year = 0;
						int month = 0;
						int day = 0;
						// Parses text shaped like "1995-07-03" into 1995, 7, 3 to preselect the
						// wheel. Any other shape leaves year at 0, and month and day are passed as
						// 0.
						String text = mBirthdayTv.getText().toString();
						if (!StringUtil.isEmpty(text) && text.contains("-")) {
							String[] splits = text.split("-");
							if (splits.length == 3) {
								year = Integer.valueOf(splits[0]);
								month = Integer.valueOf(splits[1]);
								day = Integer.valueOf(splits[2]);
							}
						}
						// Date.getYear counts years from 1900, so this preselects the year 18
						// years before the current one.
						if (year == 0) {
							year = new Date().getYear() + 1900 - 18;
						}
						
						WheelPickerFactory.showWheelBirthdayPicker(mBirthdayTv, InfosFillInActivity.this, year, month, day);
					}
				});
		
		RxView.clicks(mCityTv)
			  .throttleFirst(500L, Config.windowDurationTimeUnit)
			  .subscribe(new Consumer<Object>() {
						@Override
						public void accept(@NonNull Object object) throws Exception {
							InfosFillInActivity.super.showKeyboard(false);
							
							String defaultA = "";
							String defaultB = "";
							// Splits "P-C" into the default province P and city C. Text with no
							// "-" becomes the province alone, and empty text leaves both defaults
							// empty.
							String cityText = mCityTv.getText().toString();
							if (!StringUtil.isEmpty(cityText)) {
								if (cityText.contains("-")) {
									String[] splits = cityText.split("-");
									if (splits.length > 0) defaultA = splits[0];
									if (splits.length > 1) defaultB = splits[1];
								} else {
									defaultA = cityText;
								}
							}

							WheelPickerFactory.showWheelAAPicker(mCityTv, InfosFillInActivity.this, R.xml.wheel_location, defaultA, defaultB, false);
						}
					});
		
		RxView.clicks(mRoleTv)
		 .throttleFirst(500L, Config.windowDurationTimeUnit)
		 .subscribe(new Consumer<Object>() {
		 			@Override
		 			public void accept(@NonNull Object object) throws Exception {
		 				InfosFillInActivity.super.showKeyboard(false);
		 				// The role shown now is passed as the picker's preselected value.
		 				String defaultValue = mRoleTv.getText().toString();	

		 				WheelPickerFactory.showWheelAPicker(mRoleTv, InfosFillInActivity.this, R.xml.wheel_role, defaultValue, false);
		 			}
		 		});
		
		RxView.clicks(findView(R.id.btn_next))
			  .throttleFirst(500L, Config.windowDurationTimeUnit)
			  .subscribe(new Consumer<Object>() {
					@Override
					public void accept(@NonNull Object object) throws Exception {
						if (toCheck()) {
							toNext();
						}
					}
				});
	}

	@Override
	protected void onSelectImageSuccess(int requestCode,
			List<ImageItem> list) {
		// Ignores results that arrive after the activity is destroyed or that are empty. Only the
		// first image's local path is kept; toNext uploads it later.
		if (isDestroyedCompatible() || StringUtil.isEmpty(list)) return;
		ImageItem imageItem = list.get(0);
		input_head_url = imageItem.path;
		ImageLoader.displayHead(this, input_head_url, mHeadIv);
	}
	
	@Override
	protected void onPreviewImageSuccess(int requestCode,
			List<ImageItem> list) {
		// An empty list back from the preview clears the avatar, so toCheck rejects submission
		// again. A non-empty list leaves it unchanged.
		if (StringUtil.isEmpty(list)) {
			input_head_url = null;
			mHeadIv.setImageResource(0);
		}
	}

	@Override
	public void onResult(View from,IWheelVo[] result, int indexs[], String[] unit) {
		if (from.getId() == R.id.tv_birthday) {
			mBirthdayTv.setText(result[0].getLabel() + "-" + result[1].getLabel() + "-" + result[2].getLabel());
		} else if (from.getId() == R.id.tv_city) {
			IWheelVo province = result[0];
			if (province.getValue() == -1) {
				mCityTv.setText("");
			} else {
				IWheelVo city = result[1];
				if (city != null && city.getValue() != -1) {
					mCityTv.setText(province.getLabel() + "-" + city.getLabel());
				} else {
					mCityTv.setText(province.getLabel());
				}
			}
		} else if (from.getId() == R.id.tv_role) {
			mRoleTv.setText(result[0].getLabel());
		}
	}
	
	/**
	 * Checks avatar, nickname, birthday, city and role in that order. It toasts only the first
	 * empty one and returns true only when none is empty.
	 */
	private boolean toCheck() {
		if (StringUtil.isEmpty(input_head_url)) {
			ToastDialog.showToast(
					this, 
					R.string.text_person_13
					);
		} else if (StringUtil.isEmpty(mNicknameEt.getText().toString())) {
			ToastDialog.showToast(
					this, 
					R.string.text_person_14
					);
		} else if (StringUtil.isEmpty(mBirthdayTv.getText().toString())) {
			ToastDialog.showToast(
					this, 
					R.string.text_person_15
					);
		} else if (StringUtil.isEmpty(mCityTv.getText().toString())) {
			ToastDialog.showToast(
					this, 
					R.string.text_person_16
					);
		} else if (StringUtil.isEmpty(mRoleTv.getText().toString())) {
			ToastDialog.showToast(
					this, 
					R.string.text_person_17
					);
		} else {
			return true;
		}
		return false;
	}
	
	/**
	 * The progress dialog shown here stays up until onInfosFillInSuccess or onError dismisses it.
	 * The upload result comes back through uploadHeadSuccess.
	 */
	private void toNext() {
		ProgressMaker.showProgressDialog(this);
		if (infosPresenter == null) infosPresenter = new InfosPresenter(this);
		infosPresenter.uploadImages(this, input_head_url);
	}

	@Override
	public void uploadHeadSuccess(String url) {
		// Replaces the local path with the uploaded URL and then submits the five fields as they
		// read at this moment.
		input_head_url = url;
		infosPresenter.baseInfosSubmit(
				this,
				input_head_url,
				mNicknameEt.getText().toString(),
				mBirthdayTv.getText().toString(),
				mCityTv.getText().toString(),
				mRoleTv.getText().toString()
				);
	}
	
	@Override
	public void onInfosFillInSuccess(String msg) {
		ProgressMaker.dismissProgressDialog();
		ToastDialog.showToast(this, msg);
		
		// The chat push nickname is taken from the account cache, not from the nickname field.
		EaseMobAgent.getInstance().updatePushNick(TAgent.getIntance().getAccountCache().getUserInfo().getBaseInfo().getName());
		
		// Moves on to HealthAuthActivity; this activity is not finished here.
		HealthAuthActivity.actionStart(InfosFillInActivity.this, HealthAuthActivity.VALUE_TYPE_2);
	}

	@Override
	public void onError(String error) {
		ProgressMaker.dismissProgressDialog();
		ToastDialog.showToast(this, error);
	}

}
