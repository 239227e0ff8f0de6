/*
 * Static helpers that load images with Glide into an ImageView or a Target. Avatar loads fall back
 * to the default avatar drawable. General loads first turn the string into a scheme Glide can
 * fetch, then add a placeholder, error image, fixed size and listener only when each is given. The
 * shorter displayImage overloads pass 0 or null, which the full overload treats as not set, and
 * the displayToTarget overloads decode to a Bitmap before handing it to the target.
 */
package com.ixnolix.base.app.maker;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.ixnolix.base.R;
import com.ixnolix.cnlib.common.utils.format.StringUtil;

public class ImageLoader {

    /* 加载头像 */
    public static void displayHead(Context context, String url, ImageView iv) {
        // An empty url starts no load, so the view keeps whatever it already showed.
        if (!StringUtil.isEmpty(url))
            Glide.with(context).load(url).error(R.mipmap.ic_avatar_default).into(iv);
    }

    /* 加载头像 */
    public static void displayHead(Context context, String url, Target target) {
        // Unlike the ImageView overload, an empty url still loads the default avatar, so the
        // target is given an image either way.
        if (!StringUtil.isEmpty(url))
            Glide.with(context).load(url).placeholder(R.mipmap.ic_avatar_default)
                    .error(R.mipmap.ic_avatar_default).into(target);
        else
            Glide.with(context).load(R.mipmap.ic_avatar_default).into(target);
    }

    /* 加载头像 */
    public static void displayHead(Context context, String url, SimpleTarget<Bitmap> target) {
        Glide.with(context).load(url).asBitmap().placeholder(R.mipmap.ic_avatar_default)
                .error(R.mipmap.ic_avatar_default).into(target);
    }

    /* 加载图片uri */
    public static void displayImage(Context context, String uri, ImageView imageView) {
        displayImage(context, uri, imageView, 0, 0);
    }

    /* 加载图片uri */
    public static void displayImage(Context context, String uri, ImageView imageView, RequestListener listener) {
        displayImage(context, uri, imageView, 0, 0, 0, 0, listener);
    }

    /* 加载图片uri */
    public static void displayImage(Context context, String uri, ImageView imageView, @DrawableRes int defaultDrawableResId,
                                    @DrawableRes int failedDrawableResId) {
        displayImage(context, uri, imageView, defaultDrawableResId, failedDrawableResId, 0, 0, null);
    }

    /* 加载图片uri */
    public static void displayImage(Context context, String uri, ImageView imageView, @DrawableRes int defaultDrawableResId,
                                    @DrawableRes int failedDrawableResId, int width, int height, RequestListener listener) {
        if (uri.startsWith("assets://"))
            uri = uri.replace("assets://", "file:///android_asset/");
        else if (!uri.startsWith("http") && !uri.startsWith("file://") && !uri.startsWith("content://"))
            uri = "file://" + uri;
        DrawableRequestBuilder request = Glide.with(context).load(uri);
        // Only a value above 0 is applied, so the 0 passed by the shorter overloads leaves the
        // request without a placeholder.
        if (defaultDrawableResId > 0)
            request = request.placeholder(defaultDrawableResId);
        if (failedDrawableResId > 0)
            request = request.error(failedDrawableResId);
        // The size is overridden only when both sides are positive; a single 0 leaves Glide's
        // normal sizing.
        if (width > 0 && height > 0)
            request = request.override(width, height);
        if (listener != null)
            request = request.listener(listener);
        request.into(imageView);
    }

    /* 加载图片资源 */
    public static void displayImageRes(Context context, @DrawableRes int resId, ImageView imageView) {
        Glide.with(context).load(resId).into(imageView);
    }

    /* 加载图片任意对象 */
    public static void displayToTarget(Context context, String uriOrPath, Target target) {
        Glide.with(context).load(uriOrPath).asBitmap().into(target);
    }

    /* 加载图片任意对象 */
    public static void displayToTarget(Context context, String uriOrPath, Target target, RequestListener listener) {
        // A null listener leaves the plain bitmap request unchanged.
        BitmapRequestBuilder request = Glide.with(context).load(uriOrPath).asBitmap();
        if (listener != null)
            request = request.listener(listener);
        request.into(target);
    }

    /* 加载图片任意对象 */
    public static void displayToTarget(Context context, @DrawableRes int resId, Target target) {
        Glide.with(context).load(resId).asBitmap().into(target);
    }

}
