/*
 * A base fragment creates an image-picker helper on demand and turns its results into overridable
 * hooks. Selections go to onSelectImageSuccess and previews to onPreviewImageSuccess, while
 * failures appear as a toast. Activity results are forwarded to the helper so it can complete a
 * pick, and subclasses start picks through getImagePickerAgent().
 */
package com.ixnolix.base.person.fragment;

import android.content.Intent;

import com.lzy.imagepicker.bean.ImageItem;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.ixnolix.base.app.agent.ImagePickerAgent;
import com.ixnolix.base.app.framework.fragment.TabFragment2;
import com.ixnolix.cnlib.framework.dialog.ToastDialog;

import java.util.List;

public abstract class BaseImagesFragment extends TabFragment2 {
    protected RxPermissions rxPermissions = null;
    /**
     * Null until getImagePickerAgent() first runs; after that the one instance is reused.
     */
    private ImagePickerAgent photoDialogHeler = null;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Before any helper has been created, a result goes only to the base class.
        if (photoDialogHeler != null) {
            photoDialogHeler.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected ImagePickerAgent getImagePickerAgent() {
        if (photoDialogHeler == null) {
            photoDialogHeler = new ImagePickerAgent(getActivity());
            // The callback is attached once at creation, so every later pick reports through the
            // same hooks with its request code.
            photoDialogHeler.setImagePicker(false)
                    .setCallback(new ImagePickerAgent.OnHanlderResultCallback() {
                        @Override
                        public void onHanlderSuccess(int reqeustCode, List<ImageItem> resultList) {
                            onSelectImageSuccess(reqeustCode, resultList);
                        }

                        @Override
                        public void onHanlderFailure(int requestCode, String errorMsg) {
                            ToastDialog.showToast(getContext(), errorMsg);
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
     * Empty by default; subclasses override it to get the chosen images along with the request
     * code the pick used.
     */
    protected void onSelectImageSuccess(int requestCode, List<ImageItem> resultList) {

    }

    protected void onPreviewImageSuccess(int requestCode, List<ImageItem> resultList) {

    }


}
