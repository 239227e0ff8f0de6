/*
 * Shows a capped album grid, with an optional add button at adapter position 0 that pushes every
 * photo down by one. getItemCount caps the number of photos at single_count. onBindViewHolder
 * sends the add slot to its own click wiring and maps every other position back to a data index.
 * On the last visible photo, convert puts a "more" overlay showing total_count when the server
 * total is larger than the cap, and a tap there opens the album wall instead of the preview. All
 * taps go to the listener and are dropped while none is set.
 */
package com.ixnolix.base.person.adapter;

import android.view.View;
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

public class PersonAlbumAdapter extends BaseMultiItemQuickAdapter<ImageItem> {

    private final int TYPE_PHOTO = 0;
    private final int TYPE_ADD = 1;

    /**
     * Passed back unchanged in onPreviewClick, so the caller can tell which album the preview came
     * from.
     */
    private int requestCode = 0;

    public PersonAlbumAdapter(int requestCode) {
        this(requestCode,true);
    }

    /**
     * Runs after the field initialisers, so single_count starts at 5. Without the add button it
     * becomes 6, which keeps the grid at six tiles either way.
     */
    public PersonAlbumAdapter(int requestCode,boolean is_add) {
        this.requestCode = requestCode;
        is_add_btn_show = is_add;
        single_count = single_count + (is_add_btn_show?0:1);

        // Registers both layouts: the add tile for position 0 and the normal tile for photos.
        addItemType(TYPE_ADD, R.layout.item_image_person_add);
        addItemType(TYPE_PHOTO, R.layout.item_image_person_normal);
    }

    private OnChildClickListener listener = null;

    public void setListener(OnChildClickListener listener) {
        this.listener = listener;
    }

    public interface OnChildClickListener {
        void onAddClick(int maxImgCount);

        void onPreviewClick(int requestCode, int position, ArrayList<ImageItem> imgs);

        /**
         * 点击显示相册墙
         */
        void onAlbumWallClick();
    }


    @Override
    protected void convert(BaseViewHolder holder, int position, ImageItem photoInfo,int viewType) {
        switch (viewType) {
            case TYPE_PHOTO:

                String url = photoInfo.path;
                if (!url.startsWith("http") && !url.startsWith("file://")) {
                    url = "file://" + url;
                }

                final ImageView imageView = holder.getView(R.id.iv_img);

                ImageLoader.displayImage(mContext, url, imageView);


                //显示墙式更多小窗的显示判断
                boolean isshowtip = false;
                // Checks whether this is the last visible tile. With the add button, photos sit at
                // positions 1 to 5 and the check is position == 5. Without it, single_count is 6,
                // photos sit at 0 to 5, and the check is again 5. The overlay appears only when
                // total_count is larger than single_count.
                if (position == (is_add_btn_show ? single_count : (single_count - 1)) && total_count > single_count) {
                    isshowtip =  true;
                    holder.setText(R.id.tv_more, "" + total_count);
                    holder.setVisible(R.id.ll_more, View.VISIBLE);
                    // The overlay tile's tap opens the album wall instead of the single-photo
                    // preview.
                    RxView.clicks(imageView)
                            .throttleFirst(500L, Config.windowDurationTimeUnit)
                            .filter(new Predicate() {
                                @Override
                                public boolean test(@NonNull Object o) throws Exception {
                                    return listener != null;
                                }
                            })
                            .subscribe(new Consumer() {
                                @Override
                                public void accept(@NonNull Object o) throws Exception {
                                    listener.onAlbumWallClick();
                                }
                            });
                } else {
                    holder.setVisible(R.id.ll_more, View.GONE);
                    RxView.clicks(imageView)
                            .throttleFirst(500L, Config.windowDurationTimeUnit)
                            .filter(new Predicate() {
                                @Override
                                public boolean test(@NonNull Object o) throws Exception {
                                    return listener != null;
                                }
                            })
                            .subscribe(new Consumer() {
                                @Override
                                public void accept(@NonNull Object o) throws Exception {
                                    // Searches mData by equals to turn the item back into its data
                                    // index. This index is offset from the adapter position by the
                                    // add slot. If no item matches, it falls back to 0.
                                    int current = 0;
                                    for (int i = 0; i < StringUtil.getCount(mData); i++) {
                                        if (mData.get(i).equals(photoInfo)) {
                                            current = i;
                                            break;
                                        }
                                    }
                                    // The cast requires the backing list to be an ArrayList.
                                    listener.onPreviewClick(requestCode, current, (ArrayList<ImageItem>) mData);
                                }
                            });
                }

                //审核中的提示
                if (-2 == photoInfo.status) {
                    // A pending-review photo forces the tip container on, even on tiles without
                    // the "more" overlay.
                    isshowtip =true;
                    holder.setVisible(R.id.tv_head_status, View.VISIBLE);
                    holder.setText(R.id.tv_head_status, R.string.text_person_24);
                }else{
                    // Cleared in the other case because the holder may be reused from a pending
                    // photo.
                    holder.setVisible(R.id.tv_head_status,View.GONE);
                    holder.setText(R.id.tv_head_status,"");
                }

                //显示或者隐藏标签
                holder.setVisible(R.id.fl_tip, isshowtip  ? View.VISIBLE : View.GONE);

                break;
        }
    }


    /**
     * Total photo count in the whole album, used only for the overlay number and to decide whether
     * to show it.
     */
    private int total_count = 0;
    public void setTotal_count(int total_count) {
        this.total_count = total_count;
    }

    private boolean is_add_btn_show = true;

    /**
     * 所有相册最多显示的条数
     */
    private int single_count = 5;

    /**
     * Binds the add slot by click wiring only. Any other position looks up its data item, shifting
     * down by one when the add slot takes position 0, and passes it to convert with the adapter
     * position.
     */
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {

        if (getItemViewType(position) == TYPE_ADD) {
            RxView.clicks(holder.getView(R.id.ibtn_add))
                    .throttleFirst(500L, Config.windowDurationTimeUnit)
                    .filter(new Predicate() {
                        @Override
                        public boolean test(@NonNull Object o) throws Exception {
                            return listener != null;
                        }
                    })
                    .subscribe(new Consumer() {
                        @Override
                        public void accept(@NonNull Object o) throws Exception {
                            // The picker limit is fixed at 5, whatever single_count is.
                            listener.onAddClick(5);
                        }
                    });
        } else {
            convert(holder, position, mData.get(position - (is_add_btn_show ? 1 : 0)));
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the add tile only while the add button is enabled; every other position is
        // a photo.
        return !is_add_btn_show || position != 0 ? TYPE_PHOTO : TYPE_ADD;
    }

    @Override
    public int getItemCount() {
        // With 8 photos and the add button, the count is capped at 5 and one is added for the
        // button, giving 6. Without the button the cap is 6, which also gives 6. With 2 photos and
        // the button, it returns 3.
        int count =  StringUtil.getCount(mData);
        if(is_add_btn_show){
            if (count >= single_count) {
                count = single_count;
            }
            return count + 1;
        }else{
            return count >= single_count ? single_count : count;
        }
    }
}
