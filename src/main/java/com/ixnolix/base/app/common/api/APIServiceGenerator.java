/*
 * Builds Retrofit implementations of the service interfaces against two hosts, the main API and
 * the upload server, each with its own OkHttp client and connect timeout. Each host's
 * Retrofit.Builder is created on the first request for it and then kept in a static field, so
 * every later call reuses that client and base URL. It also assembles full H5 page addresses from
 * a base, an APIConstants page name and query values taken from TAgent.
 */
package com.ixnolix.base.app.common.api;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.ixnolix.base.R;
import com.ixnolix.base.app.agent.TAgent;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

/**
 * 用于动态生成API接口，执行不同参数的接口行为
 */

public class APIServiceGenerator {

    private final static int TIME_OUT = 15;//网络连接超时
    private static Retrofit.Builder builder = null;

    /**
     * The api.server system property can override this base, but it is read only when builder is
     * first created, so a later change is ignored. Retrofit also requires the base to end in "/".
     */
    private static final String apiServer() {
        return System.getProperty("api.server", "https://api.backend.example/app/");
    }
    private static final String api_H5_base() {
        return System.getProperty("api.h5", "https://h5.service.example/App/");
    }

    private static final String apiUploadServer() {
        return System.getProperty("api.upload", "https://file.service.example/");
    }

    public static final String api_H5_User_Agreement(){
        // The URL is built by plain concatenation: base, then page name, then ?app_name=<string
        // resource>&version=<cached app version>. TAgent must already hold its context and cache
        // when this is called.
        String result =api_H5_base();
        result+=APIConstants.API_BASE_H5_URL_AGREEMENT;
        result+="?app_name="+TAgent.getIntance().getContext().getResources().getString(R.string.app_name_0);
        result+="&version="+ TAgent.getIntance().getTCache().getApp_version();
        return result;
    }
    public static final String api_H5_About_Us(){
        String result =api_H5_base();
        result+=APIConstants.API_BASE_H5_URL_ABOUT_US;
        result+="?app_name="+TAgent.getIntance().getContext().getResources().getString(R.string.app_name);
        result+="&version="+ TAgent.getIntance().getTCache().getApp_version();
        result+="&ico_id="+1;
        return result;
    }
    public static final String api_H5_User_Apply(){
        String result =api_H5_base();
        result+=APIConstants.API_BASE_H5_URL_APPLY;
        String account= TAgent.getIntance().getAccountCache().getAccount();
        result+="?uid="+account;
        return result;
    }


    private static final int TIME_OUT_UPLOAD = 180;

    private static Retrofit.Builder builderUpload = null;

    /**
     * Each call builds a new Retrofit and a new proxy for serviceClass from the shared builder,
     * but all of them share one OkHttpClient and its 15-second connect timeout. BaseBiz keeps the
     * returned service for each of its instances.
     */
    public static  <S> S createService(Class<S> serviceClass) {
        if (builder == null) {
            //添加log拦截器
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
            //设置日志级别
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .retryOnConnectionFailure(true)//失败重连
                    //设置连接超时时间
                    .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
                    .addInterceptor(httpLoggingInterceptor).build();
            builder = new Retrofit.Builder().baseUrl(apiServer())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(okHttpClient);
        }
        return builder.build().create(serviceClass);
    }
    /**
     * Follows the same lazy pattern as createService, but uses a separate client with a 180-second
     * connect timeout and no logging interceptor, pointed at the upload host.
     */
    public static  <S> S createUploadService(Class<S> serviceClass) {
        if (builderUpload == null) {
            try {
                OkHttpClient okHttpClient = new OkHttpClient.Builder()
                        .retryOnConnectionFailure(true)//失败重连
                        //设置连接超时时间
                        .connectTimeout(TIME_OUT_UPLOAD, TimeUnit.SECONDS)
                        .build();
                builderUpload = new Retrofit.Builder().baseUrl(apiUploadServer())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(okHttpClient);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        return builderUpload.build().create(serviceClass);
    }
}
