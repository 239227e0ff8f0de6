/*
 * Binds image thumbnails into a three-column layout and reports throttled taps to an optional
 * listener with the item and its position. For each row the base adapter calls convert, which
 * loads the ImageItem's path into the ImageView and sets the view's margins by column. Every
 * branch sets all four margins, so a view bound at a different position never keeps its old
 * spacing.
 */
package com.ixnolix.base.comment.adapter;

import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jakewharton.rxbinding2.view.RxView;
import com.lzy.imagepicker.bean.ImageItem;
import com.ixnolix.base.R;
import com.ixnolix.base.app.common.config.Config;
import com.ixnolix.base.app.maker.ImageLoader;
import com.ixnolix.cnlib.framework.adapter.BaseQuickAdapter;
import com.ixnolix.cnlib.framework.adapter.BaseViewHolder;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

public class CommentPhotoAdapter2 extends BaseQuickAdapter<ImageItem> {

    private OnPhotoClickListener listener = null;

    public CommentPhotoAdapter2() {
        super(R.layout.item_image_small);
    }

    public void setListener(OnPhotoClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void convert(BaseViewHolder helper, final int position, final ImageItem item) {
        ImageView iv_photo = helper.getView(R.id.iv_image);

        ImageLoader.displayImage(mContext, item.path, iv_photo);

        FrameLayout.LayoutParams params =
                (FrameLayout.LayoutParams) iv_photo.getLayoutParams();
        // 每行三张图片，最后一列不留右边距
        if (position % 3 == 0) {
            params.leftMargin = 0;
            params.topMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.x10);
            params.rightMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.x10);
            params.bottomMargin = 0;
        } else if (position % 3 == 1) {
            params.leftMargin = 0;
            params.topMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.x10);
            params.rightMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.x10);
            params.bottomMargin = 0;
        } else {
            params.leftMargin = 0;
            params.topMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.x10);
            params.rightMargin = 0;
            params.bottomMargin = 0;
        }
        // Assigning the params back makes the view apply the changed margins.
        iv_photo.setLayoutParams(params);

        // Only the first tap in each 500-unit window of Config.windowDurationTimeUnit passes, and
        // the listener's null check happens at tap time.
        RxView.clicks(iv_photo).throttleFirst(500L, Config.windowDurationTimeUnit)
                .filter(new Predicate<Object>() {
                    @Override public boolean test(@NonNull Object o) throws Exception {
                        return listener != null;
                    }
                })
                .subscribe(new Consumer<Object>() {
                    @Override public void accept(@NonNull Object o) throws Exception {
                        // The item and position sent are the ones captured when this row was
                        // bound.
                        listener.onclick(item, position);
                    }
                });
    }

    public interface OnPhotoClickListener {
        void onclick(ImageItem item, int position);
    }
}
