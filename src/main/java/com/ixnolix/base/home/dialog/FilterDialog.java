/*
 * Full-width filter dialog whose text views hold the whole filter state. On the first show it
 * places its window below a top offset, inflates the layout, binds the views and subscribes
 * throttled click streams. Tapping a field opens a wheel picker, and the role, feature and city
 * pickers open only after PowerPresenter reports the "search" power. The picked wheel items come
 * back through onResult, which formats them into the tapped text view. OK dismisses and passes the
 * trimmed texts, with "cm" and "岁" removed, plus the VIP box state to OnFilterChangedListener.
 */
package com.ixnolix.base.home.dialog;

import android.content.Context;
import android.support.annotation.XmlRes;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxCompoundButton;
import com.ixnolix.base.R;
import com.ixnolix.base.app.common.config.Config;
import com.ixnolix.base.person.api.presenter.PowerPresenter;
import com.ixnolix.base.person.api.views.IPowerResult;
import com.ixnolix.cnlib.common.utils.format.StringUtil;
import com.ixnolix.cnlib.framework.dialog.BaseDialog;
import com.ixnolix.cnlib.framework.ui.wheelpicker.utils.WheelPickerFactory;
import com.ixnolix.cnlib.framework.ui.wheelpicker.widget.IWheelVo;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

public class FilterDialog extends BaseDialog implements WheelPickerFactory.OnWheelClickListener {
    /**
     * Set only in the constructor; decides whether the city row and its divider line are shown.
     */
    private boolean isShowCity = false;
    /**
     * Guards the one-time setup in show(), so a later show reuses the same views and keeps the
     * texts picked before the last dismiss.
     */
    private boolean isInit = false;
    private OnFilterChangedListener listener = null;
    /**
     * Pixel offset read from R.dimen.x91, used both as the window's y offset and as the height of
     * the v_empty spacer.
     */
    int empty_height = 0;
    private TextView mHighTv = null;
    private TextView mSizeTv = null;
    private TextView mAgeTv = null;
    private TextView mRoleTv = null;
    private TextView mFeatureTv = null;
    private TextView mCityTv = null;
    private CheckBox mVipCb = null;
    private TextView mResetBtn = null;
    private TextView mOkBtn = null;
    /**
     * Created on the first gated tap and then shared by the role, feature, city and VIP handlers.
     */
    private PowerPresenter powerPresenter = null;


    /**
     * Only stores its arguments; no view exists until the first show().
     */
    public FilterDialog(Context context, boolean isShowCity, OnFilterChangedListener listener) {
        super(context, R.style.cnlib_dialog_base_2);
        this.isShowCity = isShowCity;
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
        // Setup runs once, after super.show(); every later call only re-shows the existing
        // content.
        if (!isInit) {
            isInit = true;
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // Must be read before showLocation(), which copies it into the window's y offset.
            empty_height = mContext.getResources().getDimensionPixelOffset(R.dimen.x91);
            showLocation();
            setContentView(R.layout.dialog_filter);
            Window window = getWindow();
            window.setWindowAnimations(R.style.PopWindowAnimFadeRightIn);
            setCancelable(true);
            setCanceledOnTouchOutside(true);
            // initViews() must run before setListeners(), because the streams subscribe on the
            // fields it assigns and would otherwise get null views.
            initViews();
            setListeners();
        }
    }

    /**
     * 设置dialog的位置，在setContentView()之前调用
     */
    private void showLocation() {
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.x = 0;   //设置dialog对齐屏幕左侧
        // With TOP gravity, this pushes the window down by empty_height pixels from the top of the
        // screen.
        wl.y = empty_height;

        // The window fills the width and height below the offset.
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.MATCH_PARENT;
        wl.gravity = Gravity.TOP;

        // Pushes the edited attributes to the window.
        onWindowAttributesChanged(wl);
    }

    private void initViews() {
        // The spacer at the top of the layout gets the same height as the offset, and a tap on it
        // dismisses the dialog.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, empty_height);
        findViewById(R.id.v_empty).setLayoutParams(params);
        mHighTv = (TextView) findViewById(R.id.tv_high);
        mSizeTv = (TextView) findViewById(R.id.tv_size);
        mAgeTv = (TextView) findViewById(R.id.tv_age);
        mRoleTv = (TextView) findViewById(R.id.tv_role);
        mFeatureTv = (TextView) findViewById(R.id.tv_feature);
        mCityTv = (TextView) findViewById(R.id.tv_city);
        // Hiding the row with GONE still leaves mCityTv bound, so reset and OK keep reading its
        // text, which stays empty unless the row was shown.
        findViewById(R.id.id_city).setVisibility(isShowCity ? View.VISIBLE : View.GONE);
        findViewById(R.id.id_city_line).setVisibility(isShowCity ? View.VISIBLE : View.GONE);
        mVipCb = (CheckBox) findViewById(R.id.cb_vip);
        mResetBtn = (TextView) findViewById(R.id.btn_reset);
        mOkBtn = (TextView) findViewById(R.id.btn_ok);

    }

    private void setListeners() {
        // Every stream uses throttleFirst(500), so a second tap within that window of the first is
        // dropped and only one picker or action follows.
        RxView.clicks(findViewById(R.id.v_empty)).throttleFirst(500, Config.windowDurationTimeUnit).subscribe(new Consumer<Object>() {
            @Override
            public void accept(@io.reactivex.annotations.NonNull Object o) throws Exception {
                FilterDialog.this.dismiss();
            }
        });
        // Height and age use the two-wheel range picker, seeded from the current text.
        RxView.clicks(mHighTv).throttleFirst(500, Config.windowDurationTimeUnit).subscribe(new Consumer<Object>() {
            @Override
            public void accept(@io.reactivex.annotations.NonNull Object o) throws Exception {
                showAgeHighRangeDialog(mHighTv, R.xml.wheel_high, mHighTv.getText().toString());
            }
        });
        RxView.clicks(mSizeTv).throttleFirst(500, Config.windowDurationTimeUnit).subscribe(new Consumer<Object>() {
            @Override
            public void accept(@io.reactivex.annotations.NonNull Object o) throws Exception {
                String defaultValue = mSizeTv.getText().toString();
                // Size is a single wheel, with the current label as its default.
                WheelPickerFactory.showWheelAPicker(mSizeTv, FilterDialog.this, R.xml.wheel_size, defaultValue, true);
            }
        });
        RxView.clicks(mAgeTv).throttleFirst(500, Config.windowDurationTimeUnit).subscribe(new Consumer<Object>() {
            @Override
            public void accept(@io.reactivex.annotations.NonNull Object o) throws Exception {
                showAgeHighRangeDialog(mAgeTv, R.xml.wheel_age, mAgeTv.getText().toString());
            }
        });
        RxView.clicks(mRoleTv).throttleFirst(500, Config.windowDurationTimeUnit).subscribe(new Consumer<Object>() {
            @Override
            public void accept(@io.reactivex.annotations.NonNull Object o) throws Exception {
                if (powerPresenter == null) {
                    powerPresenter = new PowerPresenter();
                }
                // The picker opens only when the callback reports true; a false result leaves the
                // field unchanged and shows nothing here.
                powerPresenter.userPower(mContext, "search", null, new IPowerResult() {
                    @Override
                    public void checkUserPowerResult(String action, boolean userPowerStatus) {
                        if (userPowerStatus) {
                            String defaultValue = mRoleTv.getText().toString();
                            WheelPickerFactory.showWheelAPicker(mRoleTv, FilterDialog.this, R.xml.wheel_role, defaultValue, true);
                        }
                    }
                });

            }
        });
        RxView.clicks(mFeatureTv).throttleFirst(500, Config.windowDurationTimeUnit).subscribe(new Consumer<Object>() {
            @Override
            public void accept(@io.reactivex.annotations.NonNull Object o) throws Exception {
                if (powerPresenter == null) {
                    powerPresenter = new PowerPresenter();
                }
                powerPresenter.userPower(mContext, "search", null, new IPowerResult() {
                    @Override
                    public void checkUserPowerResult(String action, boolean userPowerStatus) {
                        if (userPowerStatus) {
                            String defaultValue = mFeatureTv.getText().toString();
                            WheelPickerFactory.showWheelAPicker(mFeatureTv, FilterDialog.this, R.xml.wheel_feature, defaultValue, true);
                        }
                    }
                });

            }
        });
        RxView.clicks(mCityTv).throttleFirst(500, Config.windowDurationTimeUnit).subscribe(new Consumer<Object>() {
            @Override
            public void accept(@io.reactivex.annotations.NonNull Object o) throws Exception {
                if (powerPresenter == null) {
                    powerPresenter = new PowerPresenter();
                }
                powerPresenter.userPower(mContext, "search", null, new IPowerResult() {
                    @Override
                    public void checkUserPowerResult(String action, boolean userPowerStatus) {
                        if (userPowerStatus) {
                            String defaultA = "";
                            String defaultB = "";
                            String cityText = mCityTv.getText().toString();
                            // A text "A-B" gives defaultA "A" and defaultB "B"; text without a
                            // dash fills only defaultA; empty text leaves both as "".
                            if (!StringUtil.isEmpty(cityText)) {
                                if (cityText.contains("-")) {
                                    String[] parts = cityText.split("-");
                                    if (parts.length > 0) {
                                        defaultA = parts[0];
                                    }
                                    if (parts.length > 1) {
                                        defaultB = parts[1];
                                    }
                                } else {
                                    defaultA = cityText;
                                }
                            }
                            // Two linked wheels; the second holds the part after the dash that
                            // onResult writes.
                            WheelPickerFactory.showWheelAAPicker(mCityTv, FilterDialog.this, R.xml.wheel_location, defaultA, defaultB, true);
                        }
                    }
                });

            }
        });
        RxCompoundButton.checkedChanges(mVipCb).throttleFirst(500, Config.windowDurationTimeUnit).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(@io.reactivex.annotations.NonNull Boolean check) throws Exception {
                // Only checking is gated; unchecking skips the power check.
                if (check) {
                    if (powerPresenter == null) {
                        powerPresenter = new PowerPresenter();
                    }
                    powerPresenter.userPower(mContext, "search", null, new IPowerResult() {
                        @Override
                        public void checkUserPowerResult(String action, boolean userPowerStatus) {
                            if (!userPowerStatus) {
                                // Reverts the box when the power is denied; the change this emits
                                // is false, so it starts no new check.
                                mVipCb.setChecked(false);
                            }
                        }
                    });
                }
            }
        });
        RxView.clicks(mResetBtn).throttleFirst(500, Config.windowDurationTimeUnit).subscribe(new Consumer<Object>() {
            @Override
            public void accept(@io.reactivex.annotations.NonNull Object o) throws Exception {
                // Clears every field and the box but neither dismisses nor notifies the listener;
                // the texts are the only filter state, so this is a full reset.
                mHighTv.setText("");
                mSizeTv.setText("");
                mAgeTv.setText("");
                mRoleTv.setText("");
                mFeatureTv.setText("");
                mCityTv.setText("");
                mVipCb.setChecked(false);
            }
        });
        RxView.clicks(mOkBtn).throttleFirst(500, Config.windowDurationTimeUnit).filter(new Predicate<Object>() {
            @Override
            public boolean test(@io.reactivex.annotations.NonNull Object o) throws Exception {
                // With no listener, OK clicks are dropped and the dialog stays open.
                return listener != null;
            }
        }).subscribe(new Consumer<Object>() {
            @Override
            public void accept(@io.reactivex.annotations.NonNull Object o) throws Exception {
                dismiss();
                // Example: high "170-180cm" is sent as "170-180" and age "20岁" as "20"; city is
                // sent in its "A-B" form, and an unpicked field is sent as "".
                listener.changed(mHighTv.getText().toString().trim().replace("cm", ""), mSizeTv.getText().toString().trim(), mAgeTv.getText().toString().trim().replace("岁", ""), mRoleTv.getText().toString().trim(), mFeatureTv.getText().toString().trim(), mCityTv.getText().toString().trim(), mVipCb.isChecked());
            }
        });
    }

    /**
     * Seeds the range picker from the view's text, falling back to defaultValue only when that
     * text is empty. Both callers pass the view's own text, so the fallback is empty too and both
     * defaults stay null. Example: "160-170cm" gives start "160" and end "170cm", with the unit
     * still attached to the end; "170cm" gives start "170cm" and end null.
     */
    private void showAgeHighRangeDialog(TextView valueTextView, @XmlRes int xmlResId, String defaultValue) {
        String defaultStart = null;
        String defaultEnd = null;
        String showvalue = valueTextView.getText().toString();
        if (!StringUtil.isEmpty(showvalue)) {
            String[] s = showvalue.split("-");
            if (s.length > 0) {
                defaultStart = s[0];
            }
            if (s.length > 1) {
                defaultEnd = s[1];
            }
        } else if (!StringUtil.isEmpty(defaultValue)) {
            String[] s = defaultValue.split("-");
            if (s.length > 0) {
                defaultStart = s[0];
            }
            if (s.length > 1) {
                defaultEnd = s[1];
            }
        }
        WheelPickerFactory.showWheelAAPicker(valueTextView, this, xmlResId, defaultStart, defaultEnd, true);
    }

    @Override
    public void onResult(View view, IWheelVo[] result, int[] indexs, String[] unit) {
        String resulttext = "";
        // A first wheel whose value is -1 leaves resulttext as "", which clears the field.
        if (-1 != result[0].getValue()) {
            if (view.getId() == R.id.tv_high || view.getId() == R.id.tv_age) {
                resulttext = result[0].getLabel();
                // Example: labels 170 and 170 give "170" plus unit[0]; 170 and 180 give "170-180"
                // plus unit[1]; a null second item leaves the bare first label with no unit.
                if (result[1] != null) {
                    if (result[1].getLabel().equals(result[0].getLabel())) {
                        resulttext += unit[0];
                    } else {
                        resulttext += "-" + result[1].getLabel() + unit[1];
                    }
                }
            } else if (view.getId() == R.id.tv_size || view.getId() == R.id.tv_role || view.getId() == R.id.tv_feature) {
                // Single-wheel fields take only the first label.
                resulttext = result[0].getLabel();
            } else if (view.getId() == R.id.tv_city) {
                resulttext = result[0].getLabel();
                if (result[1] != null) {
                    // The second label is appended after a dash unless it is null or its value is
                    // -1, giving the "A-B" text that the city handler splits again.
                    if (result[1].getValue() != -1) {
                        resulttext += "-" + result[1].getLabel();
                    }
                }
            }
        }
        ((TextView) view).setText(resulttext);
    }

    /**
     * Receives the dialog's field texts on OK, each trimmed, with height and age also stripped of
     * their units; an empty string means the field was reset or never picked.
     */
    public interface OnFilterChangedListener {
        void changed(String high, String size, String age, String role, String feature, String city, boolean isOnlyLookVip);
    }

}
