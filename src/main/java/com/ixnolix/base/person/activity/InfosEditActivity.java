/*
 * An Android screen where the signed-in user edits their profile: avatar, nickname, birthday,
 * city, role, size, height and weight. On creation it fills the views from the cached account's
 * base info and attaches throttled click handlers that open wheel pickers; each picker's choice
 * comes back through onResult and is written into its text view, so the view texts themselves hold
 * the edited state. Saving, from the menu or the back-press prompt, runs toCheck and then
 * toSubmit, which uploads the avatar through the presenter. uploadHeadSuccess then sends every
 * field, and onInfosFillInSuccess or onError closes the progress dialog. Height and weight are
 * shown with "cm"/"kg" suffixes, which are stripped before sending and rebuilt when isChanged
 * compares against the cache.
 */
package com.ixnolix.base.person.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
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
import com.ixnolix.base.person.api.model.UserBaseInfo;
import com.ixnolix.base.person.api.model.UserInfo;
import com.ixnolix.base.person.api.presenter.InfosPresenter;
import com.ixnolix.base.person.api.views.IInfosView;
import com.ixnolix.cnlib.common.utils.format.StringUtil;
import com.ixnolix.cnlib.framework.dialog.ToastDialog;
import com.ixnolix.cnlib.framework.ui.edittext.LimitedNotAllowedEmojiEditText;
import com.ixnolix.cnlib.framework.ui.wheelpicker.utils.WheelPickerFactory;
import com.ixnolix.cnlib.framework.ui.wheelpicker.widget.IWheelVo;
import com.ixnolix.ease.chat.EaseMobAgent;

import io.reactivex.functions.Consumer;

import java.util.Date;
import java.util.List;

/**
 * Acts both as the presenter's view callback (IInfosView) and as the listener that receives every
 * wheel picker's selection.
 */
public class InfosEditActivity extends BaseImagesActivity implements IInfosView, WheelPickerFactory.OnWheelClickListener {

    private ImageView mHeadIv = null;
    private LimitedNotAllowedEmojiEditText mNicknameEt = null;
    private TextView mBirthdayTv = null;
    private TextView mCityTv = null;
    private TextView mRoleTv = null;
    private TextView mSizeTv = null;
    private TextView mHighTv = null;
    private TextView mWeightTv = null;

    /**
     * Either the remote avatar URL taken from the cache or the local file path of a newly picked
     * image. When it is null or empty, toCheck blocks saving.
     */
    private String input_head_url = null;
    /**
     * Created lazily on the first toSubmit and reused afterwards. uploadHeadSuccess relies on it
     * already existing, which holds because that callback follows an upload started from toSubmit.
     */
    private InfosPresenter infosPresenter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infos_edit);
        super.initToolbar(R.string.text_person_0, true);

        // Order matters: the view fields must be looked up before they are filled with cached data
        // and before listeners are attached to them.
        initViews();
        showDefaultDatas();
        setListeners();
    }

    @Override
    protected boolean setRequstPermissions() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard first so it does not sit over the confirmation dialog.
        super.showKeyboard(false);
        // Prompts only when some field differs from the cached profile; otherwise back behaves
        // normally.
        if (isChanged()) {
            TipMaker.builder(InfosEditActivity.this, R.string.text_person_12)
                    .setRightLabel(R.string.text_person_38)
                    .setLeftLabel(R.string.text_person_39)
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The save choice submits only when validation passes; if a required
                            // field is missing, a toast is shown and the activity stays open.
                            if (view.getId() == R.id.right_btn) {
                                if (toCheck()) {
                                    toSubmit();
                                }

                            } else if (view.getId() == R.id.left_btn) {
                                // The discard choice closes the screen without sending anything.
                                InfosEditActivity.this.finish();
                            }
                        }
                    })
                    .create()
                    .show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays false when validation fails or nothing changed, so true is returned only when a
        // submit actually started.
        boolean result = false;

        int id = item.getItemId();
        if (id == R.id.action_save) {
            if (toCheck()) {
                if (!isChanged()) {
                    // Nothing was edited, so no request is sent and the user is told so.
                    ToastDialog.showToast(this, R.string.text_person_44);
                } else {
                    toSubmit();
                    result = true;
                }
            }

            return result;
        }

        return super.onOptionsItemSelected(item);
    }

    private void initViews() {
        mHeadIv = findView(R.id.iv_head);
        mNicknameEt = findView(R.id.et_nickname);
        mBirthdayTv = findView(R.id.tv_birthday);
        mCityTv = findView(R.id.tv_city);
        mRoleTv = findView(R.id.tv_role);
        mSizeTv = findView(R.id.tv_size);
        mHighTv = findView(R.id.tv_high);
        mWeightTv = findView(R.id.tv_weight);
    }

    /**
     * Fields whose cached value is empty, or whose height or weight is 0 or less, are left
     * untouched and keep their layout text. Height 175 is displayed as "175cm"; isChanged rebuilds
     * exactly this format for its comparison.
     */
    private void showDefaultDatas() {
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
            if (!StringUtil.isEmpty(userInfo.getBaseInfo().getAllAbode())) {
                mCityTv.setText(userInfo.getBaseInfo().getAllAbode());
            }
            if (!StringUtil.isEmpty(userInfo.getBaseInfo().getRole())) {
                mRoleTv.setText(userInfo.getBaseInfo().getRole());
            }
            if (!StringUtil.isEmpty(userInfo.getBaseInfo().getSize())) {
                mSizeTv.setText(userInfo.getBaseInfo().getSize());
            }
            if (userInfo.getBaseInfo().getHigh() > 0) {
                mHighTv.setText(userInfo.getBaseInfo().getHigh() + "cm");
            }
            if (userInfo.getBaseInfo().getWeight() > 0) {
                mWeightTv.setText(userInfo.getBaseInfo().getWeight() + "kg");
            }
        }
    }

    private void setListeners() {
        // The permission helper may already exist from the base class, so it is created only when
        // missing.
        if (rxPermissions == null) {
            rxPermissions = new RxPermissions(this);
        }
        // Clicks within the throttle window are dropped, and ensure turns each remaining click
        // into a single granted-or-denied flag for CAMERA.
        RxView.clicks(findView(R.id.btn_head))
                .throttleFirst(500, Config.windowDurationTimeUnit)
                .compose(rxPermissions.ensure(Manifest.permission.CAMERA))
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Boolean granted) throws Exception {
                        if (granted) {
                            getImagePickerAgent()
                                    .setTitle(R.string.text_person_37)
                                    .setImagePicker(true)
                                    .showSingleDialog();
                        } else {
                            ToastDialog.showToast(InfosEditActivity.this, R.string.text_boys_sys_12);
                        }
                    }
                });

        // Caps the nickname at 12 characters.
        mNicknameEt.setMaxLength(12);

        RxView.clicks(mBirthdayTv)
                .throttleFirst(500, Config.windowDurationTimeUnit)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Object o) throws Exception {
                        InfosEditActivity.super.showKeyboard(false);
                        // Zeros mean "no preset". A stored "1995-07-20" splits into year 1995,
                        // month 7, day 20; text without exactly three dash-separated parts leaves
                        // all three at zero.
                        int year = 0, month = 0, day = 0;
                        String defVal = mBirthdayTv.getText().toString();
                        if (!StringUtil.isEmpty(defVal) && defVal.contains("-")) {
                            String[] values = defVal.split("-");
                            if (values.length == 3) {
                                year = Integer.valueOf(values[0]);
                                month = Integer.valueOf(values[1]);
                                day = Integer.valueOf(values[2]);
                            }
                        }
                        // no birthday yet: start the picker 18 years back
                        if (year == 0)  {
                            // Date.getYear counts years since 1900, so adding 1900 gives the
                            // calendar year, and subtracting 18 gives the starting year.
                            year = new Date().getYear() + 1900 - 18;
                        }
                        WheelPickerFactory.showWheelBirthdayPicker(mBirthdayTv, InfosEditActivity.this, year, month, day);
                    }
                });

        RxView.clicks(mCityTv)
                .throttleFirst(500, Config.windowDurationTimeUnit)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Object o) throws Exception {
                        InfosEditActivity.super.showKeyboard(false);
                        // "A-B" presets the first wheel to A and the second to B; text without a
                        // dash presets only the first wheel. A label that itself contains a dash
                        // would be cut at that dash.
                        String defA = "", defB = "";
                        String defStr = mCityTv.getText().toString();
                        if (!StringUtil.isEmpty(defStr)) {
                            if (defStr.contains("-")) {
                                String[] values = defStr.split("-");
                                if (values.length > 0) defA = values[0];
                                if (values.length > 1) defB = values[1];
                            } else {
                                defA = defStr;
                            }
                        }
                        WheelPickerFactory.showWheelAAPicker(
                                mCityTv, InfosEditActivity.this,
                                R.xml.wheel_location, defA, defB, false);
                    }
                });

        RxView.clicks(mRoleTv)
                .throttleFirst(500, Config.windowDurationTimeUnit)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Object o) throws Exception {
                        InfosEditActivity.super.showKeyboard(false);
                        String defVal = mRoleTv.getText().toString();
                        WheelPickerFactory.showWheelAPicker(
                                mRoleTv, InfosEditActivity.this,
                                R.xml.wheel_role, defVal, false);
                    }
                });

        RxView.clicks(mSizeTv)
                .throttleFirst(500, Config.windowDurationTimeUnit)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Object o) throws Exception {
                        InfosEditActivity.super.showKeyboard(false);
                        String defVal = mSizeTv.getText().toString();
                        WheelPickerFactory.showWheelAPicker(
                                mSizeTv, InfosEditActivity.this,
                                R.xml.wheel_size, defVal, false);
                    }
                });

        // The height picker gets the number without its unit, for example "175cm" becomes "175",
        // or 170 when the field is still empty.
        RxView.clicks(mHighTv)
                .throttleFirst(500, Config.windowDurationTimeUnit)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Object o) throws Exception {
                        String defVal = mHighTv.getText().toString();
                        if (!StringUtil.isEmpty(defVal)) {
                            defVal = defVal.replace("cm", "");
                        } else {
                            defVal = "170";
                        }
                        WheelPickerFactory.showWheelAPicker(
                                mHighTv, InfosEditActivity.this,
                                R.xml.wheel_high, defVal);
                    }
                });

        // Same as height: the "kg" suffix is stripped, and an empty field starts the picker at 60.
        RxView.clicks(mWeightTv)
                .throttleFirst(500, Config.windowDurationTimeUnit)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Object o) throws Exception {
                        String defVal = mWeightTv.getText().toString();
                        if (!StringUtil.isEmpty(defVal)) {
                            defVal = defVal.replace("kg", "");
                        } else {
                            defVal = "60";
                        }
                        WheelPickerFactory.showWheelAPicker(
                                mWeightTv, InfosEditActivity.this,
                                R.xml.wheel_weight, defVal);
                    }
                });
    }

    /**
     * Takes the first picked image's local path as the new avatar and only displays it here; the
     * upload happens on submit. The result is ignored once the activity is destroyed.
     */
    @Override
    protected void onSelectImageSuccess(int requestCode, List<ImageItem> images) {
        if (!isDestroyedCompatible()) {
            if (!StringUtil.isEmpty(images)) {
                ImageItem imageItem = images.get(0);
                input_head_url = imageItem.path;
                ImageLoader.displayHead(this, input_head_url, mHeadIv);
            }
        }
    }

    /**
     * An empty list coming back from preview means the image was removed, so the avatar is cleared
     * and toCheck will then refuse to save.
     */
    @Override
    protected void onPreviewImageSuccess(int requestCode, List<ImageItem> images) {
        if (StringUtil.isEmpty(images)) {
            input_head_url = null;
            mHeadIv.setImageResource(0);
        }
    }

    /**
     * Dispatches on the id of the view the picker was opened for. The birthday is joined as
     * "Y-M-D", which is the same format its click handler splits back apart.
     */
    @Override
    public void onResult(View v, IWheelVo[] vo, int[] indexs, String[] unit) {
        if (v.getId() == R.id.tv_birthday) {
            mBirthdayTv.setText(vo[0].getLabel() + "-" + vo[1].getLabel() + "-" + vo[2].getLabel());
        } else if (v.getId() == R.id.tv_city) {
            IWheelVo voA = vo[0];
            // A value of -1 on the first wheel means no selection, so the city is cleared. A
            // missing or -1 second wheel keeps only the first label; otherwise the two labels are
            // stored as "A-B".
            if (voA.getValue() == -1) {
                mCityTv.setText("");
            } else {
                IWheelVo voB = vo[1];
                if (voB == null || voB.getValue() == -1) {
                    mCityTv.setText(voA.getLabel());
                } else {
                    StringBuilder sb = new StringBuilder();
                    sb.append(voA.getLabel()).append("-").append(voB.getLabel());
                    mCityTv.setText(sb);
                }
            }
        } else if (v.getId() == R.id.tv_role) {
            mRoleTv.setText(vo[0].getLabel());
        } else if (v.getId() == R.id.tv_size) {
            mSizeTv.setText(vo[0].getLabel());
        } else if (v.getId() == R.id.tv_high) {
            // Appends the picker's unit to the label, for example "175" plus "cm". The suffix
            // stripping on submit and the comparison in isChanged expect that unit to be "cm", and
            // "kg" for weight.
            mHighTv.setText(vo[0].getLabel() + unit[0]);
        } else if (v.getId() == R.id.tv_weight) {
            mWeightTv.setText(vo[0].getLabel() + unit[0]);
        }
    }

    /**
     * Runs after the avatar upload with its resulting URL, then sends the full profile. "175cm"
     * becomes 175, and an empty field becomes 0, which matches how showDefaultDatas treats 0 or
     * less as "not set".
     */
    @Override
    public void uploadHeadSuccess(String headUrl) {
        input_head_url = headUrl;
        String high = mHighTv.getText().toString().replace("cm", "");
        if (StringUtil.isEmpty(high)) {
            high = "0";
        }
        String weight = mWeightTv.getText().toString().replace("kg", "");
        if (StringUtil.isEmpty(weight)) {
            weight = "0";
        }
        infosPresenter.baseInfosEdit(InfosEditActivity.this, input_head_url,
                mNicknameEt.getText().toString(), mBirthdayTv.getText().toString(), mCityTv.getText().toString(), mRoleTv.getText().toString(),
                mSizeTv.getText().toString(), Integer.valueOf(high), Integer.valueOf(weight));
    }

    @Override
    public void onInfosFillInSuccess(String msg) {
        // Ends the progress dialog that toSubmit started.
        ProgressMaker.dismissProgressDialog();
        ToastDialog.showToast(InfosEditActivity.this, msg, R.string.text_person_45);

        // Passes the nickname read from the account cache to the push service.
        EaseMobAgent.getInstance().updatePushNick(TAgent.getIntance().
                getAccountCache().getUserInfo().getBaseInfo().getName());

        Intent intent = getIntent();
        // Returns RESULT_OK with the same intent this activity was started with, then closes.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onError(String msg) {
        // Dismisses the progress dialog and leaves the activity open with its edits in place, so
        // the user can retry.
        ProgressMaker.dismissProgressDialog();
        ToastDialog.showToast(InfosEditActivity.this, msg);
    }

    /**
     * Compares the fields one by one against the cached base info and stops at the first
     * difference. Null cached strings count as "", and the cached height and weight are turned
     * back into "175cm"-style text, or "" when 0 or less. Text fields are trimmed before
     * comparing, so " Bob " matches a cached "Bob"; the avatar path is compared untrimmed.
     */
    private boolean isChanged() {
        UserBaseInfo oldInfo = TAgent.getIntance().getAccountCache().getUserInfo().getBaseInfo();
        boolean result = !(input_head_url != null ? input_head_url : "").
                equals((oldInfo.getAvatar_url() != null ? oldInfo.getAvatar_url() : ""));
        if (!result) {
            result = !mNicknameEt.getText().toString().trim().
                    equals((oldInfo.getName() != null ? oldInfo.getName() : ""));
            if (!result) {
                result = !mBirthdayTv.getText().toString().trim().
                        equals((oldInfo.getBirthday() != null ? oldInfo.getBirthday() : ""));
                if (!result) {
                    result = !mRoleTv.getText().toString().trim().
                            equals((oldInfo.getRole() != null ? oldInfo.getRole() : ""));
                    if (!result) {
                        result = !mCityTv.getText().toString().trim().
                                equals((oldInfo.getAllAbode() != null ? oldInfo.getAllAbode() : ""));
                        if (!result) {
                            result = !mSizeTv.getText().toString().trim().
                                    equals((oldInfo.getSize() != null ? oldInfo.getSize() : ""));
                            if (!result) {
                                result = !mHighTv.getText().toString().trim().
                                        equals((oldInfo.getHigh() <= 0 ? "" : oldInfo.getHigh() + "cm"));
                                if (!result) {
                                    result = !mWeightTv.getText().toString().trim().
                                            equals((oldInfo.getWeight() <= 0 ? "" : oldInfo.getWeight() + "kg"));
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Shows the message for the first missing required field, checked in this order: avatar,
     * nickname, birthday, role, city. Size, height and weight are optional.
     */
    private boolean toCheck() {
        boolean result = false;

        if (StringUtil.isEmpty(input_head_url)) {
            ToastDialog.showToast(this, R.string.text_person_13);
        } else if (StringUtil.isEmpty(mNicknameEt.getText().toString())) {
            ToastDialog.showToast(this, R.string.text_person_14);
        } else if (StringUtil.isEmpty(mBirthdayTv.getText().toString())) {
            ToastDialog.showToast(this, R.string.text_person_15);
        } else if (StringUtil.isEmpty(mRoleTv.getText().toString())) {
            ToastDialog.showToast(this, R.string.text_person_17);
        } else if (StringUtil.isEmpty(mCityTv.getText().toString())) {
            ToastDialog.showToast(this, R.string.text_person_16);
        } else {
            result = true;
        }

        return result;
    }

    private void toSubmit() {
        // The dialog stays up through both the upload and the profile request, and is dismissed in
        // onInfosFillInSuccess or onError.
        ProgressMaker.showProgressDialog(this);

        if (infosPresenter == null) {
            infosPresenter = new InfosPresenter(this);
        }
        // Only starts the avatar upload; the profile fields are sent from uploadHeadSuccess once
        // it completes.
        infosPresenter.uploadImages(InfosEditActivity.this, input_head_url);
    }
}
