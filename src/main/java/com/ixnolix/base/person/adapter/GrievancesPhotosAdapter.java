/*
 * Shows picked photos in a grid capped at max_photos. While the grid is not full, position 0 is an
 * "add" tile and every photo moves one position later; when it is full the tile is gone. The add
 * tile, once the camera permission is granted, asks the listener to pick up to the number of free
 * slots. Each photo calls the listener to preview or delete it. getItemCount also shows the hint
 * view only when the grid holds nothing but the add tile.
 */
package com.ixnolix.base.person.adapter;

import android.Manifest;
import android.view.View;
import android.widget.ImageView;

import com.jakewharton.rxbinding2.view.RxView;
import com.lzy.imagepicker.bean.ImageItem;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.ixnolix.base.R;
import com.ixnolix.base.app.common.config.Config;
import com.ixnolix.base.app.maker.ImageLoader;
import com.ixnolix.cnlib.common.utils.format.StringUtil;
import com.ixnolix.cnlib.framework.adapter.BaseMultiItemQuickAdapter;
import com.ixnolix.cnlib.framework.adapter.BaseViewHolder;
import com.ixnolix.cnlib.framework.dialog.ToastDialog;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;

public class GrievancesPhotosAdapter extends BaseMultiItemQuickAdapter<ImageItem> {

    private final int TYPE_PHOTO = 0;
    private final int TYPE_ADD = 1;
    private int requestCode = 0;
    /**
     * Most photos the grid will show and the limit for the add tile.
     */
    private int max_photos = 0;
    //条目点击监听
    private OnChildClickListener listener = null;
    /**
     * Visible only while the add tile is the single item.
     */
    private View mHintTv = null;
    private RxPermissions rxPermissions = null;

    public GrievancesPhotosAdapter(View hintTv, int requestCode, int max, RxPermissions rxPermissions) {
        mHintTv = hintTv;
        this.requestCode = requestCode;
        max_photos = max;
        this.rxPermissions = rxPermissions;
        addItemType(TYPE_ADD, R.layout.item_image_add);
        addItemType(TYPE_PHOTO, R.layout.item_image_normal_del);
    }

    public void setListener(OnChildClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ADD) {
            RxView.clicks(holder.getView(R.id.ibtn_add))
                    .throttleFirst(500L, Config.windowDurationTimeUnit)
                    .filter(new Predicate<Object>() {
                        @Override
                        public boolean test(@NonNull Object o) throws Exception {
                            return listener != null;
                        }
                    })
                    .compose(rxPermissions.ensure(Manifest.permission.CAMERA))
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(@NonNull Boolean granted) throws Exception {
                            if (granted) {
                                // Passes the free slots. Example: max 9 with 4 photos gives
                                // onAddClick(5).
                                listener.onAddClick(max_photos - StringUtil.getCount(mData));
                            } else {
                                ToastDialog.showToast(mContext, R.string.text_boys_sys_12);
                            }
                        }
                    });
        } else {
            // Below the cap, position 0 is the add tile, so position p shows mData[p - 1].
            // Example: max 3 with 2 photos maps positions 1 and 2 to indices 0 and 1. At the cap
            // there is no tile and the index equals the position.
            int i = StringUtil.getCount(mData) < max_photos ? position - 1 : position;
            convert(holder, position, mData.get(i));
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, final int position, final ImageItem photoInfo, int viewType) {
        // 添加图标直接写在onBindViewHolder里
        if (viewType == TYPE_PHOTO) {
            // 设置照片
            String url = photoInfo.path;
            if (!url.startsWith("http") && !url.startsWith("file://")) {
                url = "file://" + url;
            }

            ImageView imageView = holder.getView(R.id.iv_img);
            ImageLoader.displayImage(mContext, url, imageView);

            RxView.clicks(imageView)
                    .throttleFirst(500L, Config.windowDurationTimeUnit)
                    .filter(new Predicate<Object>() {
                        @Override
                        public boolean test(@NonNull Object o) throws Exception {
                            return listener != null;
                        }
                    })
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(@NonNull Object o) throws Exception {
                            // Looked up by equality because adapter positions are offset by the
                            // add tile.
                            int current = getRelealIndex(photoInfo);
                            // 需要根据index取得真实的position
                            listener.onPreviewClick(requestCode, current, (ArrayList<ImageItem>) mData);
                        }
                    });
            RxView.clicks(holder.getView(R.id.btn_del))
                    .throttleFirst(500L, Config.windowDurationTimeUnit)
                    .filter(new Predicate<Object>() {
                        @Override
                        public boolean test(@NonNull Object o) throws Exception {
                            return listener != null;
                        }
                    })
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(@NonNull Object o) throws Exception {
                            // The item itself is passed, not a position, so the offset of the add
                            // tile does not matter.
                            listener.onDeleteClick(photoInfo);
                        }
                    });
        }
    }

    /**
     * Returns the first index whose item equals the given one, or 0 if none does.
     */
    private int getRelealIndex(ImageItem item) {
        int current = 0;
        for (int i = 0; i < StringUtil.getCount(mData); i++) {
            if (mData.get(i).equals(item)) {
                current = i;
                break;
            }
        }
        return current;
    }

    /* 使用两种类型的布局，未满时第一个条目为加号。在getItemCount中加一个，在getItemViewType中控制类型为TYPE_ADD，
    在onBindViewHolder中为第一个条目设置不同的点击事件即可 */
    @Override
    public int getItemViewType(int position) {
        // Example: with max 3 and 2 photos, position 0 is the add tile; with 3 photos, every
        // position is a photo.
        return position == 0 && StringUtil.getCount(mData) < max_photos ? TYPE_ADD : TYPE_PHOTO;
    }

    @Override
    public int getItemCount() {
        // Example with max 3: no photos gives 1 (just the tile), 2 photos give 3, and 3 photos
        // give 3. Photos beyond the cap are not shown.
        int size = StringUtil.getCount(mData) < max_photos ? StringUtil.getCount(mData) + 1 : max_photos;
        // This runs on every count query, so the hint follows the list without a separate update.
        if (mHintTv != null) mHintTv.setVisibility(size == 1 ? View.VISIBLE : View.GONE);
        return size;
    }

    @Override
    public void addList(List<ImageItem> l) {
        if (!StringUtil.isEmpty(l)) {
            // A null mData takes the passed list itself as its backing list, without copying it. A
            // null or empty argument changes nothing and does not redraw.
            if (mData == null) mData = l;
            else mData.addAll(l);
            notifyDataSetChanged();
        }
    }

    public interface OnChildClickListener {
        void onPreviewClick(int requestCode, int position, ArrayList<ImageItem> data);

        void onAddClick(int max);

        void onDeleteClick(ImageItem item);
    }
}
