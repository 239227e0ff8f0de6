/*
 * Bottom menu assembled by Builder: addItem collects string ids and listeners in two parallel
 * lists, and create inflates one row per entry into the dialog's item container. The private
 * constructor sets the layout, bottom placement, animation and cancel behaviour, so each dialog
 * comes from create. Listeners get the row index in the order addItem was called.
 */
package com.ixnolix.cnlib.framework.dialog;

import android.content.Context;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnolix.base.R;
import com.ixnolix.cnlib.common.utils.format.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部选择菜单：标题（可选）、若干选项、取消按钮。点击选项先关闭菜单再回调。
 */
public class ChooseDialog extends BaseDialog {

    public interface OnSeparateItemClickListener {
        void onClick(ChooseDialog dialog, int position);
    }

    /**
     * Only Builder.create calls this; rows are then added into the content view set here.
     */
    private ChooseDialog(Context context) {
        super(context);
        setContentView(R.layout.cnlib_dialog_choose);
        // Full screen width at the bottom, with height wrapping the title, rows and cancel button.
        showBottom(true);
        getWindow().setWindowAnimations(R.style.cnlib_popupWindowAnim);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.cnlib_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public static class Builder {

        private Context context;
        private String title;
        /**
         * addItem appends to both lists together, so index i in labels always matches index i in
         * listeners.
         */
        private List<Integer> labels = new ArrayList<>();
        private List<OnSeparateItemClickListener> listeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder addItem(@StringRes int label, OnSeparateItemClickListener listener) {
            labels.add(label);
            listeners.add(listener);
            return this;
        }

        /**
         * Each call builds a new dialog, so one Builder can produce several menus with the same
         * items.
         */
        public ChooseDialog create() {
            final ChooseDialog dialog = new ChooseDialog(context);
            TextView titleTv = (TextView) dialog.findViewById(R.id.cnlib_tv_title);
            // The title row shows only when StringUtil.isEmpty rejects the title.
            titleTv.setVisibility(StringUtil.isEmpty(title) ? View.GONE : View.VISIBLE);
            titleTv.setText(title);
            ViewGroup itemsLl = (ViewGroup) dialog.findViewById(R.id.cnlib_ll_items);
            LayoutInflater inflater = LayoutInflater.from(dialog.getContext());
            for (int i = 0; i < labels.size(); i++) {
                View item = inflater.inflate(R.layout.cnlib_item_choose, itemsLl, false);
                item.findViewById(R.id.cnlib_v_divider).setVisibility(
                        i > 0 || !StringUtil.isEmpty(title) ? View.VISIBLE : View.GONE);
                TextView labelTv = (TextView) item.findViewById(R.id.cnlib_tv_item);
                labelTv.setText(labels.get(i));
                // Anonymous classes capture only final locals, so each row keeps its own index and
                // listener rather than the loop's last ones.
                final int position = i;
                final OnSeparateItemClickListener listener = listeners.get(i);
                labelTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // A null listener is allowed; that row then only closes the menu.
                        if (listener != null) {
                            listener.onClick(dialog, position);
                        }
                    }
                });
                itemsLl.addView(item);
            }
            return dialog;
        }
    }
}
