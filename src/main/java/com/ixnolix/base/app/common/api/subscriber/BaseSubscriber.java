/*
 * Turns a raw HTTP response stream into typed success or failure callbacks. onNext reads the body,
 * parses it into BaseResultInfo and calls onSuccess, or onFailure with the server's code. onError
 * maps the thrown exception to a fixed local code from 9997 to 9999, and parse problems use 9995
 * or 9996. The Dialog constructor ties the subscription to the dialog, so closing the dialog
 * disposes it.
 */
package com.ixnolix.base.app.common.api.subscriber;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.ixnolix.base.app.common.api.callback.BaseResultInfo;
import com.ixnolix.cnlib.common.utils.log.LogUtil;

import io.reactivex.subscribers.DisposableSubscriber;

import java.net.BindException;
import java.net.ConnectException;
import java.net.HttpRetryException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;

import okhttp3.ResponseBody;

public abstract class BaseSubscriber<S> extends DisposableSubscriber<ResponseBody> {

    /**
     * 正确返回
     *
     * @param message 信息
     */
    protected abstract void onSuccess(S items, String message);

    /**
     * 错误返回
     *
     * @param errorCode 错误码
     * @param errorMsg  错误信息
     */
    protected abstract void onFailure(int errorCode, String errorMsg);

    private Context mContext = null;

    /**
     * Both listeners dispose the subscription, so a cancelled or a dismissed dialog stops any
     * further callbacks; setting them replaces any cancel or dismiss listener the dialog already
     * had.
     */
    public BaseSubscriber(Dialog mDialog) {
        mContext = mDialog.getContext();
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (!isDisposed()) {
                    dispose();
                }
            }
        });
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (!isDisposed()) {
                    dispose();
                }
            }
        });
    }

    public BaseSubscriber(Context context) {
        this.mContext = context;
    }

    @Override
    protected void onStart() {
        LogUtil.e("BaseSubscriber", "onStart");
        // Keeping the super call keeps DisposableSubscriber's default behaviour of requesting an
        // unbounded number of items.
        super.onStart();
    }

    public void onComplete() {
        LogUtil.e("BaseSubscriber", "onComplete");
    }

    public void onError(Throwable e) {
        LogUtil.e("BaseSubscriber", "onError");

        // e 停在最后一个仍带有 cause 的异常上
        Throwable throwable = e;
        // Example: an exception A caused by B, which is caused by C, leaves e at B; an exception
        // with no cause is classified as it is.
        while (throwable.getCause() != null) {
            e = throwable;
            throwable = throwable.getCause();
        }

        // ConnectException, BindException, NoRouteToHostException and PortUnreachableException are
        // subclasses of SocketException; SocketTimeoutException is not, so it goes to the timeout
        // branch.
        if (e instanceof BindException ||
                e instanceof ConnectException ||
                e instanceof HttpRetryException ||
                e instanceof MalformedURLException ||
                e instanceof NoRouteToHostException ||
                e instanceof PortUnreachableException ||
                e instanceof ProtocolException ||
                e instanceof SocketException ||
                e instanceof UnknownHostException ||
                e instanceof UnknownServiceException ||
                e instanceof URISyntaxException) {
            failure(9998, "网络连接失败，请检查网络设置");
            LogUtil.e("BaseSubscriber", "code=9998  message=" + e.getLocalizedMessage());
        } else if (e instanceof SocketTimeoutException) {
            failure(9997, "请求超时，请稍后重试");
            LogUtil.e("BaseSubscriber", "code=9997  message=" + e.getLocalizedMessage());
        } else {
            failure(9999, "请求发生错误，请稍后重试");
            LogUtil.e("BaseSubscriber", "code=9999  message=" + e.getLocalizedMessage());
        }
    }

    public void onNext(ResponseBody value) {
        LogUtil.e("BaseSubscriber", "onNext");
        sucess(value);
    }

    /**
     * The try also covers onSuccess and onFailure, so an exception thrown inside a subclass
     * callback is reported as code 9995, just like a parse error; an empty body gives 9996.
     */
    protected void sucess(ResponseBody value) {
        try {
            String body = value.string();

            if (!TextUtils.isEmpty(body)) {
                // 正常数据
                LogUtil.d("json", body);
                BaseResultInfo resp = new BaseResultInfo(body);
                // When the server reports failure, the code passed on is the one from the
                // response, not a local one.
                if (resp.isSuccess()) {
                    // This cast is unchecked: if the items are not really of type S, the
                    // ClassCastException is thrown inside the subclass's onSuccess and is caught
                    // below as 9995.
                    onSuccess((S) resp.getItems(), resp.getMsg());
                } else {
                    failure(resp.getErr(), resp.getMsg());
                }
            } else {
                failure(9996, "数据解析出现错误，请稍后重试");
                LogUtil.e("BaseSubscriber", "code=9996  message=数据解析出现错误，请稍后重试");
            }
        } catch (Exception e) {
            failure(9995, "数据解析出现错误，请稍后重试");
            LogUtil.e("BaseSubscriber", "code=9995  message=数据解析出现错误，请稍后重试");
        }
    }

    /**
     * Every failure path in this class reaches onFailure through here.
     */
    private void failure(int errorCode, String errorMsg) {
        onFailure(errorCode, errorMsg);
    }
}
