/*
 * Shows a swipeable pager of full-size images, one page per ImageItem in the list, and reports
 * taps on a page's image to an optional listener. The pager asks getCount for the page total.
 * instantiateItem builds a page view, adds it to the container and returns that same view as the
 * page key; isViewFromObject compares that key by identity, and destroyItem later removes it. The
 * list can be swapped with setNewList, and the click handlers read the current list and listener
 * at the moment of the tap.
 */
package com.ixnolix.base.comment.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jakewharton.rxbinding2.view.RxView;
import com.lzy.imagepicker.bean.ImageItem;
import com.ixnolix.base.R;
import com.ixnolix.base.app.common.config.Config;
import com.ixnolix.base.app.maker.ImageLoader;
import com.ixnolix.cnlib.common.utils.format.StringUtil;
import com.ixnolix.cnlib.common.utils.log.LogUtil;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.List;

public class CommentPhotoAdapter extends PagerAdapter {

    private List<ImageItem> mDatas = null;
    private Context mContext = null;
    private OnPhotoClickListener clickListener = null;

    public CommentPhotoAdapter(Context ctx, List<ImageItem> list) {
        mContext = ctx;
        mDatas = list;
    }

    /**
     * 设置新的list
     */
    public void setNewList(List<ImageItem> list) {
        // Replaces the backing list and tells the pager that the page count may have changed.
        mDatas = list;
        notifyDataSetChanged();
    }

    public void setClickListener(OnPhotoClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getCount() {
        return StringUtil.getCount(mDatas);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        LogUtil.e("dsfsd", position + "");

        if (object instanceof ImageView) {
            ImageView iv = (ImageView) object;
            iv.destroyDrawingCache();
        }
        container.removeView((View) object);

    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Inflating with attachToRoot false leaves the view detached, because it is added to the
        // container explicitly further down.
        View itemView = LayoutInflater.from(mContext)
                .inflate(R.layout.item_image_big, container, false);
        ImageView ivImage = (ImageView) itemView
                .findViewById(R.id.iv_image);

        ImageLoader.displayImage(mContext, mDatas.get(position).path, ivImage);

        // Only the first tap in each 500-unit window of Config.windowDurationTimeUnit gets
        // through. The null check on the listener runs on every tap, so a listener set after this
        // page was built still receives clicks.
        RxView.clicks(ivImage).throttleFirst(500L, Config.windowDurationTimeUnit)
                .filter(new Predicate<Object>() {
                    @Override public boolean test(@NonNull Object o) throws Exception {
                        return clickListener != null;
                    }
                })
                .subscribe(new Consumer<Object>() {
                    @Override public void accept(@NonNull Object o) throws Exception {
                        // The item is looked up by position when the tap happens, not when the
                        // page was built.
                        clickListener.onclick(mDatas.get(position), position);
                    }
                });

        container.addView(itemView);

        // Returning the view itself is what lets isViewFromObject match pages by identity.
        return itemView;
    }

    public interface OnPhotoClickListener {
        void onclick(ImageItem item, int position);
    }
}
