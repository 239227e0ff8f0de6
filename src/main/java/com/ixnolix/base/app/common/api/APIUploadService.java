package com.ixnolix.base.app.common.api;

import io.reactivex.Flowable;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * 文件上传接口，上传时添加请求头
 */
public interface APIUploadService {


    /**
     ======================================================
     *                          发送文件
     ======================================================
     */
    //单文件上传
    //通过@Multipart注解表明是一个文件上传的请求，然后需要上传一个文件的话就需要一个@Part和MultipartBody.Part类型的参数，@Part可以携带一些文件描述信息
    @Multipart
    @Headers(APIConstants.API_BASE_URL_UPLOAD_HEADER_CHANNEL)
    @POST(APIConstants.METHOD_UPLOAD_FILES)
    public Flowable<ResponseBody> uploadFiles(@Part MultipartBody.Part file);


}
