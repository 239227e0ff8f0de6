/*
 * Shows every photo in one flat grid using the normal tile layout, with no add slot, no cap and no
 * "more" overlay. Each tap looks up the photo's index in the data list and passes it to the
 * listener with the request code. Photos whose status is -2 show the pending-review tip.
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
import com.ixnolix.cnlib.framework.adapter.BaseQuickAdapter;
import com.ixnolix.cnlib.framework.adapter.BaseViewHolder;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;

public class PersonAlbumAdapter2 extends BaseQuickAdapter<ImageItem> {

    private int requestCode = 0;

    /**
     * Uses a single layout. requestCode is stored only to be returned in onPreviewClick.
     */
    public PersonAlbumAdapter2(int requestCode) {
        super(R.layout.item_image_person_normal);

        this.requestCode = requestCode;

    }

    private OnChildClickListener listener = null;

    public void setListener(OnChildClickListener listener) {
        this.listener = listener;
    }

    public interface OnChildClickListener {


        void onPreviewClick(int requestCode, int position, ArrayList<ImageItem> imgs);

    }



    @Override
    protected void convert(BaseViewHolder holder, int position, final ImageItem photoInfo) {


        String url = photoInfo.path;
        if (!url.startsWith("http") && !url.startsWith("file://")) {
            url = "file://" + url;
        }

        final ImageView imageView = holder.getView(R.id.iv_img);

        ImageLoader.displayImage(mContext, url, imageView);


        // The overlay is hidden on every tile because this layout also carries the "more" overlay.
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
                        // The index comes from searching mData by equals and falls back to 0 when
                        // nothing matches. The cast below requires the backing list to be an
                        // ArrayList.
                        int current = 0;
                        for (int i = 0; i < StringUtil.getCount(mData); i++) {
                            if (mData.get(i).equals(photoInfo)) {
                                current = i;
                                break;
                            }
                        }
                        listener.onPreviewClick(requestCode, current, (ArrayList<ImageItem>) mData);
                    }
                });

        boolean isshowtip = false;

        //审核中的提示
        if (-2 == photoInfo.status) {
            // Marks that the tip container should be visible for this tile.
            isshowtip = true;
            holder.setVisible(R.id.tv_head_status, View.VISIBLE);
            holder.setText(R.id.tv_head_status, R.string.text_person_24);
        }else{
            // Reset because holders are reused, so a pending label does not stay on an approved
            // photo.
            holder.setVisible(R.id.tv_head_status,View.GONE);
            holder.setText(R.id.tv_head_status,"");
        }

        //显示或者隐藏标签
        //审核中的即显示标签
        holder.setVisible(R.id.fl_tip, isshowtip  ? View.VISIBLE : View.GONE);
    }

}
