/*
 * Lets the user edit their signature, which is prefilled from the cached account's base info. The
 * edit text reports each filter change to onFitlerChanged, which updates a counter label. Saving
 * from the menu, or from the back-press dialog, first requires non-empty text (toCheck). It then
 * hands the text to SignaturePresenter, which answers through saveSuccess or saveFailure. toSubmit
 * opens a progress dialog that both callbacks close, and only a successful save finishes the
 * activity with RESULT_OK.
 */
package com.ixnolix.base.person.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnolix.base.R;
import com.ixnolix.base.app.agent.TAgent;
import com.ixnolix.base.app.framework.activity.BaseActivity;
import com.ixnolix.base.app.maker.ProgressMaker;
import com.ixnolix.base.app.maker.TipMaker;
import com.ixnolix.base.person.api.model.UserBaseInfo;
import com.ixnolix.base.person.api.presenter.SignaturePresenter;
import com.ixnolix.base.person.api.views.ISignatureView;
import com.ixnolix.cnlib.common.utils.format.StringUtil;
import com.ixnolix.cnlib.framework.dialog.ToastDialog;
import com.ixnolix.cnlib.framework.ui.edittext.LimitedNotAllowedEmojiEditText;

public class SignatureActivity extends BaseActivity implements ISignatureView, LimitedNotAllowedEmojiEditText.OnFilterChangedListener {

    /**
     * Edit text that sends its filter updates to this activity through onFitlerChanged.
     */
    private LimitedNotAllowedEmojiEditText mSignatureEt = null;
    /**
     * Looked up lazily on the first filter callback, so it stays null until then.
     */
    private TextView mTipCountTv = null;

    /**
     * Created on the first submit and reused by later submits.
     */
    private SignaturePresenter signaturePresenter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);

        super.initToolbar(R.string.text_person_26, true);

        mSignatureEt = findView(R.id.et_signature);
        // Registers this activity as the filter listener, passing 400, before the cached text is
        // set.
        mSignatureEt.setOnFilterChangedListener(400, this);
        // The same cached about_me value is the baseline isChanged compares against.
        mSignatureEt.setText(TAgent.getIntance().getAccountCache().getUserInfo().getBaseInfo().getAbout_me());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays false when save is pressed but the text is empty or unchanged, so those presses
        // return false.
        boolean isHandled = false;
        if (item.getItemId() == R.id.action_save) {
            if (toCheck()) {
                // An unchanged signature only shows a toast and sends nothing.
                if (!isChanged()) {
                    ToastDialog.showToast(this, R.string.text_person_44);
                }else {
                    toSubmit();
                    isHandled = true;
                }
            }
        }else {
            isHandled = super.onOptionsItemSelected(item);
        }
        return isHandled;
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard before showing the dialog or leaving.
        super.showKeyboard(false);
        if (isChanged()) {
            TipMaker.builder(this, R.string.text_person_12)
                    .setRightLabel(R.string.text_person_38).setLeftLabel(R.string.text_person_39)
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The right button submits and waits for saveSuccess to finish, so an
                            // empty text leaves the user on the page. The left button discards the
                            // edits by finishing at once.
                            if (v.getId() == R.id.right_btn) {
                                if (toCheck()) {
                                    toSubmit();
                                }
                            }else if (v.getId() == R.id.left_btn) {
                                finish();
                            }
                        }
                    }).create().show();
        }else {
            // With no edits, back behaves normally.
            super.onBackPressed();
        }
    }

    @Override
    public void onFitlerChanged(EditText editText, String hasInputHint, String result) {
        if (mTipCountTv == null) {
            mTipCountTv = findView(R.id.tv_hint_count);
        }
        // Shows the hint text as given; the filtered result argument is not used here.
        mTipCountTv.setText(hasInputHint);
    }

    //判断签名是否发生改变
    private boolean isChanged() {
        boolean isChanged;
        UserBaseInfo mInfo = TAgent.getIntance().getAccountCache().getUserInfo().getBaseInfo();
        // Trimmed input is compared with the trimmed stored value, with null counting as "". For
        // example, stored "hi" and typed "hi  " count as unchanged. toSubmit still sends the
        // untrimmed text.
        isChanged = !mSignatureEt.getText().toString().trim().equals(mInfo.getAbout_me() == null ? "" : mInfo.getAbout_me().trim());
        return isChanged;
    }

    private boolean toCheck() {
        boolean isRight = true;
        String signature = mSignatureEt.getText().toString();
        // Blocks saving, with a toast, when StringUtil.isEmpty reports the raw, untrimmed text as
        // empty.
        if (StringUtil.isEmpty(signature)) {
            ToastDialog.showToast(this, R.string.text_person_84);
            isRight = false;
        }

        return isRight;
    }

    private void toSubmit() {
        // The progress dialog opened here is closed in saveSuccess and saveFailure.
        ProgressMaker.showProgressDialog(this);
        if (signaturePresenter == null) signaturePresenter = new SignaturePresenter(this);
        // Sends the raw text, not the trimmed form used by isChanged.
        signaturePresenter.save(this, mSignatureEt.getText().toString());
    }

    @Override
    public void saveSuccess(String msg) {
        ProgressMaker.dismissProgressDialog();
        ToastDialog.showToast(this, msg, R.string.text_person_45);
        Intent intent = getIntent();
        // Hands RESULT_OK to the caller, reusing the launching intent as the result data.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void saveFailure(String error) {
        ProgressMaker.dismissProgressDialog();

        // Stays on the page with the edits kept, so the user can try again.
        ToastDialog.showToast(this, error);
    }
}
