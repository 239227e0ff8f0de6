/*
 * Shows one form used in two modes, chosen by the type extra: reporting a user (TYPE_TO_REPORT,
 * with a target id, a picked report type and required photos) or sending feedback
 * (TYPE_APPEAL_FEED_BACK, with required text and an optional mobile number). onCreate reads the
 * mode, initViews sets up the labels, hints and photo grid for that mode, and setListeners wires
 * only the controls that are visible. Image picking, previewing and deleting arrive through the
 * BaseImagesActivity and GrievancesPhotosAdapter callbacks, and each one updates the adapter and
 * the grid's column count. Submitting runs toCheck and then toSubmit. toSubmit uploads the local
 * photo paths first, and GrievancesPresenter's uploadSuccess callback then sends the form with the
 * returned urls.
 */
package com.ixnolix.base.person.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.XmlRes;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent;
import com.jakewharton.rxbinding2.widget.TextViewTextChangeEvent;
import com.lzy.imagepicker.bean.ImageItem;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.ixnolix.base.R;
import com.ixnolix.base.app.agent.TAgent;
import com.ixnolix.base.app.common.config.Config;
import com.ixnolix.base.app.common.config.RequstCodeConfig;
import com.ixnolix.base.app.maker.ProgressMaker;
import com.ixnolix.base.app.maker.TipMaker;
import com.ixnolix.base.person.adapter.GrievancesPhotosAdapter;
import com.ixnolix.base.person.api.presenter.GrievancesPresenter;
import com.ixnolix.base.person.api.views.IGrievancesView;
import com.ixnolix.cnlib.common.utils.format.StringUtil;
import com.ixnolix.cnlib.framework.dialog.ToastDialog;
import com.ixnolix.cnlib.framework.ui.edittext.LimitedNotAllowedEmojiEditText;
import com.ixnolix.cnlib.framework.ui.wheelpicker.utils.WheelPickerFactory;
import com.ixnolix.cnlib.framework.ui.wheelpicker.widget.IWheelVo;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class   GrievancesActivity extends BaseImagesActivity implements IGrievancesView,
        GrievancesPhotosAdapter.OnChildClickListener,
        LimitedNotAllowedEmojiEditText.OnFilterChangedListener,
        WheelPickerFactory.OnWheelClickListener {

    public static final int TYPE_TO_REPORT = 1;
    public static final int TYPE_APPEAL_FEED_BACK = 4;

    private static final String EXTRAS_KEY_TYPE = "EXTRAS_KEY_TYPE";
    private static final String EXTRAS_KEY_TO_ID = "EXTRAS_KEY_TO_ID";

    /**
     * Opens the report form for the user whose id is given.
     */
    public static void actionStartToReport(Context context,String to_uid) {
        actionStart(context, TYPE_TO_REPORT, to_uid);
    }

    /**
     * Opens the feedback form, which has no target id.
     */
    public static void actionStartFeedback(Context context) {
        actionStart(context, TYPE_APPEAL_FEED_BACK, null);
    }

    /**
     * The target id is put into the intent only when it is non-null, so feedback intents carry
     * just the type.
     */
    private static void actionStart(Context context, int type, String to_id) {
        Intent intent = new Intent();
        intent.setClass(context, GrievancesActivity.class);
        intent.putExtra(EXTRAS_KEY_TYPE, type);
        if (to_id != null)
            intent.putExtra(EXTRAS_KEY_TO_ID, to_id);
        context.startActivity(intent);
    }


    private LinearLayout mGrievancesTypeLl = null;

    private TextView mGrievancesTypeNameTv = null;

    private TextView mGrievancesTypeTv = null;

    private TextView mContentHintTv = null;

    private LimitedNotAllowedEmojiEditText mContentEt = null;

    private RecyclerView mListRv = null;

    private TextView mHintTv = null;

    private LinearLayout mMobileLl = null;

    private TextInputEditText mMobileEt = null;

    private ImageButton mClearInputBtn = null;

    /**
     * Cleared just before the phone formatter calls setText itself, so that the change event this
     * causes is skipped instead of being formatted again.
     */
    private boolean isUserCopy = true;

    /**
     * Stays 0 when the intent has no type extra, which marks an unusable launch.
     */
    private int page_type = 0;
    private String to_id = null;

    /**
     * XML resource listing the report types for the wheel picker; 0 in feedback mode, where the
     * picker is never shown.
     */
    private
    @XmlRes
    int type_xml_res;

    /**
     * String resource used as the image picker dialog's title, set per mode in initViews.
     */
    private int photo_tip = 0;

    private GridLayoutManager manager = null;
    private GrievancesPhotosAdapter addAdapter = null;

    private GrievancesPresenter grievancesPresenter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        page_type = getIntent().getIntExtra(EXTRAS_KEY_TYPE, 0);
        // finish() does not return from onCreate, so the layout still loads; initViews then
        // returns false for any type other than 1 or 4, and the page finishes.
        if (page_type == 0) {
            finish();
        }

        setContentView(R.layout.activity_grievances);
        if (!initViews()) finish();
        else {
            setListeners();
        }
    }

    @Override
    protected boolean setRequstPermissions() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.showKeyboard(false);
        // Any entered type, text or photo triggers a discard prompt; only the left button
        // finishes, and other clicks leave the page open.
        if (isChanged()) {
            TipMaker.builder(this, R.string.text_person_130)
                    .setRightLabel(R.string.text_person_132)
                    .setLeftLabel(R.string.text_person_131)
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getId() == R.id.left_btn) {
                                finish();
                            }
                        }
                    })
                    .create().show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_submit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_submit) {
            // The keyboard is hidden before checking so that any toast from toCheck is not covered
            // by it.
            super.showKeyboard(false);
            if (toCheck()) {
                toSubmit();
                return true;
            }
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean initViews() {
        mGrievancesTypeLl = findView(R.id.ll_grievances_type);
        mGrievancesTypeNameTv = findView(R.id.tv_type_name);
        mGrievancesTypeTv = findView(R.id.tv_type);
        mContentHintTv = findView(R.id.tv_hint_count);
        mContentEt = findView(R.id.et_content);
        mListRv = findView(R.id.rv_photos);
        mHintTv = findView(R.id.tv_hint);
        mMobileLl = findView(R.id.ll_grievances_mobile);
        mMobileEt = findView(R.id.et_mobile);
        mClearInputBtn = findView(R.id.btn_del_mobile);
        // Stays false for an unknown page type, so nothing below is set up and the caller finishes
        // the page.
        boolean init = false;
        if (page_type == TYPE_APPEAL_FEED_BACK) {
            init = true;
            super.initToolbar(R.string.text_person_50, true);
            mGrievancesTypeLl.setVisibility(View.GONE);
            type_xml_res = 0;
            mContentEt.setHint(R.string.text_person_67);
            mHintTv.setHint(R.string.text_person_68);
            photo_tip = R.string.text_person_68;

            mMobileLl.setVisibility(View.VISIBLE);
        } else if (page_type == TYPE_TO_REPORT) {
            init = true;
            super.initToolbar(R.string.text_person_63, true);
            mGrievancesTypeLl.setVisibility(View.VISIBLE);
            mGrievancesTypeNameTv.setText(R.string.text_person_64);
            type_xml_res = R.xml.wheel_to_report;
            mContentEt.setHint(R.string.text_person_65);
            to_id = getIntent().getStringExtra(EXTRAS_KEY_TO_ID);
            mHintTv.setHint(R.string.text_person_66);
            photo_tip = R.string.text_person_69;

            mMobileLl.setVisibility(View.GONE);
        }
        if (init) {
            // Starts the counter at 0 of 1000, the same limit later given to the content filter.
            mContentHintTv.setText(StringUtil.formatLeftHint(this, 0, 1000));
            manager = new GridLayoutManager(this, 1);
            mListRv.setLayoutManager(manager);
            // rxPermissions comes from the base class and is created here only if it doesn't exist
            // yet, so the adapter gets a non-null instance.
            if (rxPermissions == null)
                rxPermissions = new RxPermissions(this);
            addAdapter = new GrievancesPhotosAdapter(mHintTv, RequstCodeConfig.REQUEST_CODE_PREVIEW_GRIEVANCES_ACTIVITY, 6, rxPermissions);
            mListRv.setAdapter(addAdapter);

            // Only feedback mode shows the mobile field; it is prefilled with the cached account
            // phone, trimmed, when that phone is not blank.
            if (mMobileLl.getVisibility() == View.VISIBLE) {
                String phone = TAgent.getIntance().getAccountCache().getUserInfo().getBaseInfo().getPhone();
                if (!StringUtil.isEmpty(phone.trim())) {
                    mMobileEt.setText(phone.trim());
                }
            }
        }
        return init;
    }

    private void setListeners() {
        // The type picker is wired only in report mode, where its row is visible.
        if (mGrievancesTypeLl.getVisibility() == View.VISIBLE) {
            // throttleFirst keeps the first click and drops clicks that follow within 500 units of
            // Config.windowDurationTimeUnit, so a double tap opens a single picker.
            RxView.clicks(mGrievancesTypeTv)
                    .throttleFirst(500, Config.windowDurationTimeUnit)
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(@NonNull Object o) throws Exception {
                            GrievancesActivity.this.showKeyboard(false);
                            //执行选择器逻辑
                            if (type_xml_res != 0) {
                                // The current label is passed in so the wheel opens on the type
                                // already chosen.
                                WheelPickerFactory
                                        .showWheelAPicker(mGrievancesTypeTv, GrievancesActivity.this, type_xml_res, mGrievancesTypeTv.getText().toString());
                            }
                        }
                    });
        }

        mContentEt.setOnFilterChangedListener(1000, this);
        addAdapter.setListener(this);
        if (mMobileLl.getVisibility() == View.VISIBLE) {
            RxView.focusChanges(mMobileEt).
                    subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(@NonNull Boolean hasFocus) throws Exception {
                            // The clear button is shown only while the field has focus and is not
                            // empty; INVISIBLE keeps its space in the layout.
                            mClearInputBtn.setVisibility(hasFocus && mMobileEt.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);
                        }
                    });

            RxTextView.textChangeEvents(mMobileEt)
                    .subscribe(new Consumer<TextViewTextChangeEvent>() {
                        @Override
                        public void accept(@NonNull TextViewTextChangeEvent textViewTextChangeEvent) throws Exception {
                            // Formats the number as 3-4-4 digit groups and keeps the cursor at the
                            // end.
                            String tel = mMobileEt.getText().toString();
                            // This event comes from the setText below; reset the flag and skip it
                            // so formatting doesn't repeat.
                            if (!isUserCopy) {
                                isUserCopy = true;
                                return;
                            }
                            // Past the early return isUserCopy is true, so this block runs for
                            // every edit the user makes.
                            if (textViewTextChangeEvent.count() == 1 ||
                                    textViewTextChangeEvent.count() == 0 ||
                                    isUserCopy
                                    ) {

                                tel = tel.replace(" ", "");
                                if (isUserCopy) {
                                    // Spaces are stripped and the number is cut to 11 digits, so
                                    // pasted text longer than that is truncated.
                                    if (tel.length() > 11)
                                        tel = tel.substring(0, 11);
                                }
                                // With up to 3 digits left and text of length 4, e.g. "138 " after
                                // a deletion, the trailing space is dropped by setting "138".
                                if (tel.length() <= 3) {
                                    if (textViewTextChangeEvent.text().length() == 4) {
                                        isUserCopy = false;
                                        mMobileEt.setText(tel);
                                    }
                                }
                                // 4 to 7 digits become two groups: "1384" becomes "138 4".
                                if (tel.length() > 3 && tel.length() < 8) {
                                    isUserCopy = false;
                                    mMobileEt.setText(tel.substring(0, 3) + " " +
                                            tel.substring(3, tel.length()));
                                }
                                // 8 to 11 digits become three groups: "13812345678" becomes "138
                                // 1234 5678".
                                if (tel.length() > 7) {
                                    isUserCopy = false;
                                    mMobileEt.setText(tel.substring(0, 3) + " " +
                                            tel.substring(3, 7) + " " +
                                            tel.substring(7, tel.length()));
                                }
                                mMobileEt.setSelection(mMobileEt.getText().toString().length());
                            }
                        }
                    });

            RxTextView.afterTextChangeEvents(mMobileEt)
                    .subscribe(new Consumer<TextViewAfterTextChangeEvent>() {
                        @Override
                        public void accept(@NonNull TextViewAfterTextChangeEvent textViewAfterTextChangeEvent) throws Exception {
                            // Repeats the focus rule after each edit, so the clear button appears
                            // with the first character and hides when the field is emptied.
                            mClearInputBtn.setVisibility(mMobileEt.isFocused() && mMobileEt.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);
                        }
                    });

            RxView.clicks(mClearInputBtn)
                    .throttleFirst(500, Config.windowDurationTimeUnit)
                    .subscribe(new Consumer<Object>() {

                        @Override
                        public void accept(@NonNull Object o) throws Exception {
                            mMobileEt.setText("");
                            mMobileEt.setSelection(mMobileEt.getText().toString().length());
                        }
                    });
        }
    }

    @Override
    public void onResult(View v, IWheelVo[] result, int[] indexs, String[] unit) {
        // The first wheel column's label becomes the chosen report type, which toCheck and
        // uploadSuccess read back from this view.
        if (v.getId() == R.id.tv_type) {
            mGrievancesTypeTv.setText(result[0].getLabel());
        }
    }

    @Override
    protected void onSelectImageSuccess(int requestCode, List<ImageItem> resultList) {
        boolean isOneOnly = false;
        boolean isFilter = false;
        if (!StringUtil.isEmpty(resultList) && resultList.size() == 1)
            isOneOnly = true;
        if (!StringUtil.isEmpty(addAdapter.getDatas())) {
            if (!StringUtil.isEmpty(resultList)) {
                // Runs backwards so that removing an item doesn't shift the indices still to be
                // visited; images already in the adapter are dropped from the new picks.
                for (int i = resultList.size() - 1; i >= 0; i--) {
                    if (addAdapter.getDatas().contains(resultList.get(i))) {
                        resultList.remove(i);
                        isFilter = true;
                    }
                }
            }
        }
        // Picks a singular or plural message depending on whether exactly one image was picked.
        if(isFilter) ToastDialog.showToast(GrievancesActivity.this, isOneOnly?R.string.text_person_75_1:R.string.text_person_75);
        addAdapter.addList(resultList);
        onImageCountChange(addAdapter.getItemCount());
    }

    @Override
    protected void onPreviewImageSuccess(int requestCode, List<ImageItem> resultList) {
        // Only results from this page's preview request replace the adapter list, which is how
        // deletions made in the preview come back.
        if (requestCode == RequstCodeConfig.REQUEST_CODE_PREVIEW_GRIEVANCES_ACTIVITY) {
            addAdapter.setNewList(resultList);
            onImageCountChange(addAdapter.getItemCount());
        }
    }

    @Override
    public void onAddClick(int max) {
        // max is the number of slots left; nothing opens when it is 0 or less.
        if (max > 0) {
            getImagePickerAgent().setTitle(photo_tip).setImagePicker(false).showMultiDialog(max);
        }
    }

    @Override
    public void onPreviewClick(int requestCode, int current, ArrayList<ImageItem> list) {
        getImagePickerAgent().previewForDelete(requestCode, current, list);
    }

    @Override
    public void onDeleteClick(ImageItem item) {
        addAdapter.getDatas().remove(item);
        addAdapter.notifyDataSetChanged();
        onImageCountChange(addAdapter.getItemCount());
    }

    private void onImageCountChange(int count) {
        // A single item is shown in one full-width column; any other count uses a three-column
        // grid.
        if (count == 1) {
            manager.setSpanCount(1);
        } else {
            manager.setSpanCount(3);
        }
    }

    @Override
    public void onFitlerChanged(EditText editText, String hasInputHint, String result) {
        // The filter passes the ready-made remaining-count text, which is shown under the content
        // field.
        if (editText.getId() == R.id.et_content) {
            mContentHintTv.setText(hasInputHint);
        }
    }

    private boolean isChanged() {
        // Reports unsaved input when a type is chosen (report mode only), the content has
        // non-blank text, or any photo has been added.
        return (mGrievancesTypeLl.getVisibility() == View.VISIBLE && !StringUtil.isEmpty(mGrievancesTypeTv.getText().toString())) ||
                !StringUtil.isEmpty(mContentEt.getText().toString().trim()) ||
                !StringUtil.isEmpty(addAdapter.getDatas());
    }

    private boolean toCheck() {
        // Checks run in order and the first failure shows its own toast; report mode needs a type
        // and at least one photo, and feedback mode needs non-blank content.
        boolean valid = false;
        if (mGrievancesTypeLl.getVisibility() == View.VISIBLE
                && StringUtil.isEmpty(mGrievancesTypeTv.getText())
                && page_type == TYPE_TO_REPORT) {
            ToastDialog.showToast(this, R.string.text_person_71);
        } else if (StringUtil.isEmpty(mContentEt.getText().toString().trim())
                && page_type == TYPE_APPEAL_FEED_BACK) {
            ToastDialog.showToast(this, R.string.text_person_72);
        } else if (StringUtil.isEmpty(addAdapter.getDatas())
                && page_type == TYPE_TO_REPORT) {
            ToastDialog.showToast(this, R.string.text_person_73);
        } else if (mMobileLl.getVisibility() == View.VISIBLE) {
            // The mobile number is optional, but once digits are typed there must be 11 of them
            // and StringUtil.isMobileNO must accept them; e.g. "138 1234 567" has 10 digits and is
            // rejected.
            String tel = mMobileEt.getText().toString().replace(" ", "");
            if (tel.length() > 0 && (tel.length() != 11 || !StringUtil.isMobileNO(tel))) {
                ToastDialog.showToast(this, R.string.text_person_74);
            } else
                valid = true;
        } else
            valid = true;
        return valid;
    }


    private void toSubmit() {
        ProgressMaker.showProgressDialog(this);
        if (grievancesPresenter == null)
            grievancesPresenter = new GrievancesPresenter(this);
        // Local photo paths are uploaded first; with no photos the upload is skipped and the form
        // is sent at once with null urls.
        if (!StringUtil.isEmpty(addAdapter.getDatas())) {
            String[] urls = new String[addAdapter.getDatas().size()];
            for (int i = 0; i < addAdapter.getDatas().size(); i++) {
                ImageItem info = addAdapter.getDatas().get(i);
                urls[i] = info.path;
            }

            grievancesPresenter.uploadImages(this, urls);
        } else
            uploadSuccess(null);
    }

    @Override
    public void uploadSuccess(String urls) {
        // The phone is sent without the display spaces; in report mode the field is hidden and not
        // prefilled.
        String tel = mMobileEt.getText().toString().replace(" ", "");
        grievancesPresenter.submit(this, page_type, to_id, mGrievancesTypeTv.getText().toString(), mContentEt.getText().toString(), urls,tel);
    }

    @Override
    public void submitSuccess(String msg) {
        ProgressMaker.dismissProgressDialog();
        ToastDialog.showToast(this, msg, R.string.text_person_76);
        // The page closes only after the server accepts the form; on failure the progress dialog
        // is dismissed and the input stays for another try.
        finish();
    }

    @Override
    public void submitFailure(String error) {
        ProgressMaker.dismissProgressDialog();
        ToastDialog.showToast(this, error, R.string.text_person_77);
    }

}
