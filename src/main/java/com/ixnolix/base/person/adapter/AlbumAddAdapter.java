/*
 * Binds picked images as rows, each with an editable caption, followed by one extra "add" row at
 * the end. getItemCount adds one row, and getItemViewType marks the last position as TYPE_ADD.
 * onBindViewHolder wires the add row itself and passes photo rows to convert. Add clicks need a
 * listener and a granted camera permission before onAddClick is called. Photo clicks report the
 * item's current index and the whole list through onPreviewClick. Caption edits are written back
 * into each ImageItem's content.
 */
package com.ixnolix.base.person.adapter;

import android.Manifest;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent;
import com.lzy.imagepicker.bean.ImageItem;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.ixnolix.base.R;
import com.ixnolix.base.app.common.config.Config;
import com.ixnolix.base.app.maker.ImageLoader;
import com.ixnolix.cnlib.common.utils.format.StringUtil;
import com.ixnolix.cnlib.framework.adapter.BaseMultiItemQuickAdapter;
import com.ixnolix.cnlib.framework.adapter.BaseViewHolder;
import com.ixnolix.cnlib.framework.dialog.ToastDialog;
import com.ixnolix.cnlib.framework.ui.edittext.LimitedNotAllowedEmojiEditText;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;

public class AlbumAddAdapter extends BaseMultiItemQuickAdapter<ImageItem> {

    /**
     * The view type for every position except the last.
     */
    private final int TYPE_PHOTO = 0;
    /**
     * The view type for the extra last row.
     */
    private final int TYPE_ADD = 1;
    /**
     * Passed back unchanged with every preview click.
     */
    private int requestCode;
    //条目点击监听
    private OnChildClickListener listener = null;
    /**
     * Used to ask for the camera permission before an add click reaches the listener.
     */
    private RxPermissions rxPermissions = null;

    public AlbumAddAdapter(int requestCode, RxPermissions rxPermissions) {
        this.requestCode = requestCode;
        this.rxPermissions = rxPermissions;
        addItemType(TYPE_ADD, R.layout.item_album_add_2);
        addItemType(TYPE_PHOTO, R.layout.item_album_add);
    }

    public void setListener(OnChildClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ADD) {
            // Clicks are throttled to the first one in each 500-unit window of
            // Config.windowDurationTimeUnit. They are dropped while no listener is set and then
            // mapped through the camera permission request to a granted flag.
            RxView.clicks(holder.getView(R.id.btn_add))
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
                                listener.onAddClick();
                            } else {
                                ToastDialog.showToast(mContext, R.string.text_boys_sys_12);
                            }
                        }
                    });
            // On the add row the caption field only shows a toast when tapped.
            final TextView mContentEt = holder.getView(R.id.et_content);
            RxView.clicks(mContentEt)
                    .throttleFirst(500L, Config.windowDurationTimeUnit)
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(@NonNull Object o) throws Exception {
                            ToastDialog.showToast(mContext, R.string.text_person_80);
                        }
                    });
        } else {
            // The add row is last, so photo positions equal their index in mData.
            convert(holder, position, mData.get(position));
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, final int position, final ImageItem imageItem, int viewType) {
        // 添加图标直接写在onBindViewHolder里
        if (viewType == TYPE_PHOTO) {
            ImageView mImageIv = holder.getView(R.id.iv_images);
            ImageLoader.displayImage(mContext, imageItem.path, mImageIv);
            final LimitedNotAllowedEmojiEditText mContentEt = holder.getView(R.id.et_content);
            // While the caption has text, the parent is kept from stealing the touch so the field
            // can scroll. This is released on ACTION_UP. Returning false lets the field handle the
            // event as usual.
            mContentEt.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (!StringUtil.isEmpty(mContentEt.getText().toString())) {
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    return false;
                }
            });
            // Captions are capped at 400 characters.
            mContentEt.setMaxLength(400);
            // The watcher of the item this row showed before is dropped first, so setText and later
            // edits reach only the item bound now.
            if (mContentEt.getTag(R.id.et_content) != null) {
                ((Disposable) mContentEt.getTag(R.id.et_content)).dispose();
            }
            // The caption is loaded from the item before the new watcher is attached.
            mContentEt.setText(imageItem.content);
            // The subscription is kept as the view's tag under R.id.et_content, so the next bind
            // of this row can dispose it.
            mContentEt.setTag(R.id.et_content, RxTextView.afterTextChangeEvents(mContentEt).subscribe(new Consumer<TextViewAfterTextChangeEvent>() {
                @Override
                public void accept(@NonNull TextViewAfterTextChangeEvent textViewAfterTextChangeEvent) throws Exception {
                    imageItem.content = mContentEt.getText().toString();
                }
            }));
            RxView.clicks(mImageIv)
                    .throttleFirst(500L, Config.windowDurationTimeUnit)
                    .filter(new Predicate<Object>() {
                        @Override
                        public boolean test(@NonNull Object o) throws Exception {
                            return listener != null;
                        }
                    })
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(@NonNull Object object) throws Exception {
                            // Stays 0 if the item is no longer in mData.
                            int current = 0;
                            // 需要根据index取得真实的position
                            for (int i = 0; i < mData.size(); i++) {
                                if (imageItem.equals(mData.get(i))) {
                                    current = i;
                                    break;
                                }
                            }
                            // The cast requires mData to be an ArrayList; any other List type
                            // throws ClassCastException here.
                            listener.onPreviewClick(requestCode, current, (ArrayList<ImageItem>) mData);
                        }
                    });
        }
    }

    /* 使用两种类型的布局，显示最后一个条目为加号。在getItemCount中加一个，在getItemViewType中控制类型为TYPE_ADD，
    在onBindViewHolder中为最后一个条目设置不同的点击事件即可 */
    @Override
    public int getItemViewType(int position) {
        // Example: with 3 images the count is 4, so positions 0 to 2 are photos and position 3 is
        // the add row.
        return position == super.getItemCount() ? TYPE_ADD : TYPE_PHOTO;
    }

    @Override
    public int getItemCount() {
        // One more than the images held, so the add row is always shown.
        return super.getItemCount() + 1;
    }

    public interface OnChildClickListener {
        void onPreviewClick(int requestCode, int index, ArrayList<ImageItem> data);
        void onAddClick();
    }
}
