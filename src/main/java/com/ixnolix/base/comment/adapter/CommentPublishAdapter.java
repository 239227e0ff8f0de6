/*
 * Drives a photo grid for publishing. It holds up to nine photo tiles, each with a delete button,
 * followed by an add tile while fewer than nine photos are held. getItemCount and getItemViewType
 * together place the add tile at the index equal to the photo count, and convert wires up each
 * tile's clicks. The listener receives preview requests, with the tile's index and the whole list,
 * and add requests, with the number of free slots. The requestCode given at construction is passed
 * back unchanged on every preview request.
 */
package com.ixnolix.base.comment.adapter;

import android.widget.ImageView;

import com.jakewharton.rxbinding2.view.RxView;
import com.lzy.imagepicker.bean.ImageItem;
import com.ixnolix.base.R;
import com.ixnolix.base.app.common.config.Config;
import com.ixnolix.base.app.maker.ImageLoader;
import com.ixnolix.cnlib.common.utils.format.StringUtil;
import com.ixnolix.cnlib.framework.adapter.BaseMultiItemQuickAdapter;
import com.ixnolix.cnlib.framework.adapter.BaseViewHolder;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;

public class CommentPublishAdapter extends BaseMultiItemQuickAdapter<ImageItem> {

    /**
     * These type values are mapped to layouts in the constructor. TYPE_ADD is chosen only for the
     * position just past the last photo.
     */
    private final int TYPE_PHOTO = 0;
    private final int TYPE_ADD = 1;
    private int requestCode = 0;

    private OnChildClickListener listener = null;

    public CommentPublishAdapter(int requestCode) {
        super();
        this.requestCode = requestCode;
        addItemType(TYPE_ADD, R.layout.item_image_small_add);
        addItemType(TYPE_PHOTO, R.layout.item_image_small_del);
    }

    /**
     * This cap on the number of photos limits both the item count and the free slots reported by
     * onAddClick.
     */
    private int single_count = 9;

    public void setListener(OnChildClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void convert(final BaseViewHolder helper, int position, final ImageItem item, int itemType) {
        switch (itemType) {
            // The default branch handles TYPE_PHOTO and any other type value.
            default: {
                final String path;
                if (item.path.startsWith("http") || item.path.startsWith("file://")) {
                    path = item.path;
                } else {
                    path = "file://" + item.path;
                }

                ImageView iv_photo = helper.getView(R.id.iv_image);
                ImageLoader.displayImage(mContext, path, iv_photo);

                RxView.clicks(iv_photo).throttleFirst(500L, Config.windowDurationTimeUnit)
                        .filter(new Predicate<Object>() {
                            @Override public boolean test(@NonNull Object o) throws Exception {
                                return listener != null;
                            }
                        })
                        .subscribe(new Consumer<Object>() {
                            @Override public void accept(@NonNull Object o) throws Exception {
                                // The index is searched for with equals at tap time instead of
                                // using the bind position. If no entry equals the item, 0 is sent.
                                int pos = 0;
                                for (int i = 0; i < StringUtil.getCount(mData); i++) {
                                    if (mData.get(i).equals(item)) {
                                        pos = i;
                                        break;
                                    }
                                }
                                listener.onPreviewClick(requestCode, pos, (ArrayList<ImageItem>) mData);
                            }
                        });

                RxView.clicks(helper.getView(R.id.btn_del))
                        .throttleFirst(500L, Config.windowDurationTimeUnit)
                        .filter(new Predicate<Object>() {
                            @Override public boolean test(@NonNull Object o) throws Exception {
                                // Delete taps are ignored while the list is empty. Otherwise the
                                // tile's item is passed to the base adapter's delete.
                                return StringUtil.getCount(mData) > 0;
                            }
                        })
                        .subscribe(new Consumer<Object>() {
                            @Override public void accept(@NonNull Object o) throws Exception {
                                delete(item);
                            }
                        });

                break;
            }
            case TYPE_ADD: {

                RxView.clicks(helper.getView(R.id.ibtn_add))
                        .throttleFirst(500L, Config.windowDurationTimeUnit)
                        .filter(new Predicate<Object>() {
                            @Override public boolean test(@NonNull Object o) throws Exception {
                                return listener != null;
                            }
                        })
                        .subscribe(new Consumer<Object>() {
                            @Override public void accept(@NonNull Object o) throws Exception {
                                // The free slot count is single_count minus the number of photos;
                                // for example, 4 photos give 9 - 4 = 5.
                                listener.onAddClick(single_count - StringUtil.getCount(mData));
                            }
                        });

                break;
            }
        }
    }

    public interface OnChildClickListener {
        void onAddClick(int count);

        void onPreviewClick(int type, int position, ArrayList<ImageItem> list);
    }

    @Override
    public void addList(List<ImageItem> list) {
        if (StringUtil.isEmpty(list)) {
            return;
        }

        if (mData == null) {
            mData = list;
        } else {
            mData.addAll(list);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The index equal to the photo count is the trailing add tile. With 4 photos, positions 0
        // to 3 are photos and position 4 is the add tile.
        return position == StringUtil.getCount(mData) ? TYPE_ADD : TYPE_PHOTO;
    }

    @Override
    public int getItemCount() {
        int count = StringUtil.getCount(mData);
        // Below the cap, one extra row holds the add tile, so 4 photos give 5 rows. At 9 photos
        // the count stays 9 and no add tile appears.
        return count < single_count ? count + 1 : single_count;
    }
}
