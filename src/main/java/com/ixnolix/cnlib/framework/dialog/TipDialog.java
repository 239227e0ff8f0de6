/*
 * Two-button dialog assembled by its Builder: setters only store values, and create builds the
 * dialog, copies them onto the views found in the constructor and installs the single listener.
 * Both buttons go through the dialog's own onClick, so the listener tells them apart by the
 * clicked view's id. Labels left unset keep the text the layout gives the buttons.
 */
package com.ixnolix.cnlib.framework.dialog;

import android.content.Context;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnolix.base.R;
import com.ixnolix.cnlib.common.utils.format.StringUtil;

/**
 * 提示对话框：标题（可选）、提示内容、左右两个按钮（R.id.left_btn / R.id.right_btn）。
 * 点击任一按钮先回调监听（参数为被点击的按钮），然后关闭对话框。
 */
public class TipDialog extends BaseDialog implements View.OnClickListener {

    private TextView mTitleTv;
    private TextView mTipTv;
    private TextView mLeftBtn;
    private TextView mRightBtn;
    private View mBtnDivider;
    /**
     * Set only by Builder.create; when null a button press just closes the dialog.
     */
    private View.OnClickListener mListener;

    private TipDialog(Context context) {
        super(context);
        setContentView(R.layout.cnlib_dialog_tip);
        // Window width is 80% of the screen, e.g. 1080 px gives 864 px; height wraps the content.
        getWindow().setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mTitleTv = (TextView) findViewById(R.id.cnlib_tv_title);
        mTipTv = (TextView) findViewById(R.id.cnlib_tv_tip);
        mLeftBtn = (TextView) findViewById(R.id.left_btn);
        mRightBtn = (TextView) findViewById(R.id.right_btn);
        mBtnDivider = findViewById(R.id.cnlib_v_btn_divider);
        // The dialog itself handles both buttons, so the dismiss step is shared.
        mLeftBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
    }

    /**
     * Changes the tip after creation, for example on a dialog already showing.
     */
    public void setTipLabel(@StringRes int resId) {
        mTipTv.setText(resId);
    }

    @Override
    public void onClick(View v) {
        // The listener runs before dismiss, so it can still read the dialog's views; dismiss runs
        // whether or not a listener is set.
        if (mListener != null) {
            mListener.onClick(v);
        }
        dismiss();
    }

    public static class Builder {

        private Context context;
        private CharSequence title;
        private CharSequence tip;
        private CharSequence leftLabel;
        private CharSequence rightLabel;
        /**
         * When true, create hides the left button and the divider, leaving only the right button.
         */
        private boolean rightButtonOnly = false;
        /**
         * Both default to true, so the back key and outside taps close the dialog unless turned
         * off.
         */
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private View.OnClickListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitleLabel(@StringRes int resId) {
            // Resource ids are resolved at once with getText, which keeps any styling spans in the
            // string.
            this.title = context.getText(resId);
            return this;
        }

        public Builder setTipLabel(@StringRes int resId) {
            this.tip = context.getText(resId);
            return this;
        }

        public Builder setTipLabel(CharSequence tip) {
            this.tip = tip;
            return this;
        }

        public Builder setLeftLabel(@StringRes int resId) {
            this.leftLabel = context.getText(resId);
            return this;
        }

        public Builder setRightLabel(@StringRes int resId) {
            this.rightLabel = context.getText(resId);
            return this;
        }

        /**
         * 只显示右边按钮
         */
        public Builder setRightButtonOnly(boolean rightButtonOnly) {
            this.rightButtonOnly = rightButtonOnly;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setOnClickListener(View.OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Each create builds a new dialog from the stored values, so the builder can be reused.
         */
        public TipDialog create() {
            TipDialog dialog = new TipDialog(context);
            // Title visibility follows StringUtil.isEmpty of the title, so a title never set
            // leaves the row hidden.
            dialog.mTitleTv.setVisibility(StringUtil.isEmpty(title) ? View.GONE : View.VISIBLE);
            dialog.mTitleTv.setText(title);
            dialog.mTipTv.setText(tip);
            // A null label leaves that button's layout text untouched.
            if (leftLabel != null) {
                dialog.mLeftBtn.setText(leftLabel);
            }
            if (rightLabel != null) {
                dialog.mRightBtn.setText(rightLabel);
            }
            // Visibility is set on every create, so rightButtonOnly(false) shows both buttons
            // again.
            dialog.mLeftBtn.setVisibility(rightButtonOnly ? View.GONE : View.VISIBLE);
            dialog.mBtnDivider.setVisibility(rightButtonOnly ? View.GONE : View.VISIBLE);
            dialog.mListener = listener;
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            return dialog;
        }
    }
}
