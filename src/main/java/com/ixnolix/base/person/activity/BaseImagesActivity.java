/*
 * Base activity for screens that pick or preview images. A subclass opts in through
 * setRequstPermissions to request storage and camera permissions in onCreate, and a denial shows a
 * toast. getImagePickerAgent lazily builds one ImagePickerAgent whose callback sends picks to
 * onSelectImageSuccess, errors to a toast and preview results to onPreviewImageSuccess. Both of
 * those hooks are empty here for subclasses to override. onActivityResult forwards results to the
 * agent once it exists.
 */
package com.ixnolix.base.person.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;

import com.lzy.imagepicker.bean.ImageItem;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.ixnolix.base.R;
import com.ixnolix.base.app.agent.ImagePickerAgent;
import com.ixnolix.base.app.framework.activity.BaseActivity;
import com.ixnolix.cnlib.framework.dialog.ToastDialog;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.List;

public class BaseImagesActivity
        extends BaseActivity {

    /**
     * This is created here when permissions are requested, and subclasses reuse it.
     */
    protected RxPermissions rxPermissions = null;

    protected boolean setRequstPermissions() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (setRequstPermissions()) {
            if (rxPermissions == null)
                rxPermissions = new RxPermissions(this);
            // The request emits one Boolean for all three permissions, so the toast shows if any
            // of them is denied.
            rxPermissions
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(@NonNull Boolean granted) throws Exception {
                            if (!granted)
                                ToastDialog.showToast(BaseImagesActivity.this,
                                        R.string.text_boys_sys_12);
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive before getImagePickerAgent was first called are not forwarded.
        if (photoDialogHeler != null) {
            photoDialogHeler.onActivityResult(requestCode, resultCode, data);
        }
    }

    private ImagePickerAgent photoDialogHeler = null;

    protected ImagePickerAgent getImagePickerAgent() {
        if (photoDialogHeler == null) {
            photoDialogHeler = new ImagePickerAgent(this);
            // The callback is attached once at creation, so every request code from this agent
            // goes through the same two hooks.
            photoDialogHeler.setImagePicker(false)
                    .setCallback(new ImagePickerAgent.OnHanlderResultCallback() {
                        @Override
                        public void onHanlderSuccess(int reqeustCode, List<ImageItem> resultList) {
                            onSelectImageSuccess(reqeustCode, resultList);
                        }

                        @Override
                        public void onHanlderFailure(int requestCode, String errorMsg) {
                            ToastDialog.showToast(BaseImagesActivity.this, errorMsg);
                        }

                        @Override
                        public void onPreviewResult(int reqeustCode, List<ImageItem> resultList) {
                            onPreviewImageSuccess(reqeustCode, resultList);
                        }
                    });
        }
        return photoDialogHeler;
    }

    /**
     * Empty default; a subclass overrides it to receive picked images.
     */
    protected void onSelectImageSuccess(int requestCode, List<ImageItem> resultList) {

    }

    /**
     * Empty default; a subclass overrides it to receive the list left after a preview.
     */
    protected void onPreviewImageSuccess(int requestCode, List<ImageItem> resultList) {

    }

}
