/*
 * Keeps at most one loading dialog in a static field. Showing a new one first dismisses the
 * previous one. The dismiss listener clears the field only when the field still holds that same
 * dialog, so closing by the cancel gesture also resets it.
 */
package com.ixnolix.base.app.maker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ixnolix.base.R;

/**
 * 全局唯一的加载对话框
 */
public class ProgressMaker {

    private static Dialog sDialog = null;

    /**
     * 显示加载对话框，已有的先关闭
     */
    public static void showProgressDialog(Context context) {
        dismissProgressDialog();
        final Dialog dialog = new Dialog(context, R.style.cnlib_dialog_progress);
        dialog.setContentView(R.layout.cnlib_dialog_progress);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // The identity check stops a late dismiss of an older dialog from clearing the
                // reference to a newer one.
                if (sDialog == dialog) {
                    sDialog = null;
                }
            }
        });
        sDialog = dialog;
        dialog.show();
    }

    /**
     * 关闭加载对话框，没有显示时不做处理
     */
    public static void dismissProgressDialog() {
        if (sDialog != null) {
            Dialog dialog = sDialog;
            // The field is cleared before dismiss, so the listener then sees a different value and
            // leaves the field alone.
            sDialog = null;
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
