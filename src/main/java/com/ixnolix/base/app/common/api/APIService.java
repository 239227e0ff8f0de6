/*
 * Declares the Retrofit endpoints called on the main API host. Each method posts a form-encoded
 * body to one APIConstants path and returns the raw ResponseBody wrapped in a Flowable, leaving
 * parsing to the subscriber. APIServiceGenerator.createService turns the interface into a working
 * object, BaseBiz.initAPIService keeps that object, and BaseBiz.request subscribes to the calls.
 * The Flowable is cold, so nothing is sent until it is subscribed. Most methods take a whole
 * parameter map, such as the one BaseBiz.getDefaultParams builds, while getAndroidLogo and
 * getConfigs name their fields one by one.
 */
package com.ixnolix.base.app.common.api;

import io.reactivex.Flowable;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface APIService {

    /**
     ======================================================
     *                          基础接口
     ======================================================
     */
//    安卓icon
    @FormUrlEncoded
    @POST(APIConstants.METHOD_LAUNCH_GET_ANDROID_LOGO)
    public Flowable<ResponseBody> getAndroidLogo(@Field("channel_name") String channel_name);
    //    系统参数设置
    @FormUrlEncoded
    @POST(APIConstants.METHOD_LAUNCH_GET_CONFIGS)
    public Flowable<ResponseBody> getConfigs(@Field("channel") String channel, @Field("app_id") String app_code, @Field("version") String version);

    //Token 登录接口
    @FormUrlEncoded
    @POST(APIConstants.METHOD_LAUNCH_LOGIN_TOKEN)
    public Flowable<ResponseBody> loginByToken(@FieldMap Map<String,Object> params);

    //验证码登录接口
    @FormUrlEncoded
    @POST(APIConstants.METHOD_LAUNCH_LOGIN_CODE)
    public Flowable<ResponseBody> loginByCode(@FieldMap Map<String,Object> params);
    //短信接口
    @FormUrlEncoded
    @POST(APIConstants.METHOD_LAUNCH_SMS_SEND)
    public Flowable<ResponseBody> smsSend(@FieldMap Map<String,Object> params);

    //微信登录接口
    @FormUrlEncoded
    @POST(APIConstants.METHOD_LAUNCH_LOGIN_WECHAT)
    public Flowable<ResponseBody> loginByWechat(@FieldMap Map<String,Object> params);

    /**
     ======================================================
     *                          我要约
     ======================================================
     */

    //透视
    @FormUrlEncoded
    @POST(APIConstants.METHOD_HOME_VISITOR)
    public Flowable<ResponseBody> getListForVisitor(@FieldMap Map<String,Object> params);

    //推荐列表
    @FormUrlEncoded
    @POST(APIConstants.METHOD_HOME_RECOMMEND)
    public Flowable<ResponseBody> homeRecommedList(@FieldMap Map<String,Object> params);

    //附近
    @FormUrlEncoded
    @POST(APIConstants.METHOD_HOME_NEARBY)
    public Flowable<ResponseBody> homeNearbyList(@FieldMap Map<String,Object> params);

    //喜欢他
    @FormUrlEncoded
    @POST(APIConstants.METHOD_HOME_TA_LIKE_HIM)
    public Flowable<ResponseBody> likeHim(@FieldMap Map<String,Object> params);

    //不喜欢他
    @FormUrlEncoded
    @POST(APIConstants.METHOD_HOME_TA_UNLIKE_HIM)
    public Flowable<ResponseBody> unlikeHim(@FieldMap Map<String,Object> params);

    /**
     ======================================================
     *                          主题接口
     ======================================================
     */

    //主题列表
    @FormUrlEncoded
    @POST(APIConstants.METHOD_COMMENTS_LIST)
    public Flowable<ResponseBody> commentsList(@FieldMap Map<String,Object> params);

    //发布主题
    @FormUrlEncoded
    @POST(APIConstants.METHOD_COMMENTS_PUBLISH)
    public Flowable<ResponseBody> commentsPublish(@FieldMap Map<String,Object> params);

    //主题详情
    @FormUrlEncoded
    @POST(APIConstants.METHOD_COMMENTS_DETAIL)
    public Flowable<ResponseBody> commentsDetail(@FieldMap Map<String,Object> params);

    //获取主题相关打赏及点赞信息
    @FormUrlEncoded
    @POST(APIConstants.METHOD_COMMENTS_DETAIL_AMOUNTS)
    public Flowable<ResponseBody> commentsDetailAmounts(@FieldMap Map<String,Object> params);

    //给主题发打赏
    @FormUrlEncoded
    @POST(APIConstants.METHOD_COMMENTS_SEND_AMOUNT)
    public Flowable<ResponseBody> sendAmount(@FieldMap Map<String,Object> params);

    //删除主题
    @FormUrlEncoded
    @POST(APIConstants.METHOD_COMMENTS_DELETE)
    public Flowable<ResponseBody> commentsDelete(@FieldMap Map<String,Object> params);

    //查看个人主题列表
    @FormUrlEncoded
    @POST(APIConstants.METHOD_COMMENTS_LIST_UID)
    public Flowable<ResponseBody> commentsListByUid(@FieldMap Map<String,Object> params);



    /**
     ======================================================
     *                          消息接口
     ======================================================
     */

    //未读数量接口
    @FormUrlEncoded
    @POST(APIConstants.METHOD_MESSAGE_UNREAD_COUNT)
    public Flowable<ResponseBody> messageUnread(@FieldMap Map<String,Object> params);

    //初始化会话
    @FormUrlEncoded
    @POST(APIConstants.METHOD_MESSAGE_TO_CHAT)
    public Flowable<ResponseBody> toChat(@FieldMap Map<String,Object> params);


    /**
     ======================================================
     *                          设置
     ======================================================
     */
    //获取个人信息
    @FormUrlEncoded
    @POST(APIConstants.METHOD_PERSON_GET_USER_INFOS)
    public Flowable<ResponseBody> getUserInfos(@FieldMap Map<String,Object> params);

    //删除相册图片
    @FormUrlEncoded
    @POST(APIConstants.METHOD_PERSON_ALBUM_DELS)
    public Flowable<ResponseBody> albumDels(@FieldMap Map<String,Object> params);

    //新增相册图片
    @FormUrlEncoded
    @POST(APIConstants.METHOD_PERSON_ALBUM_ADD)
    public Flowable<ResponseBody> albumAdd(@FieldMap Map<String,Object> params);

    //提交基础特征信息
    @FormUrlEncoded
    @POST(APIConstants.METHOD_PERSON_BASEINFOS_SUBMIT)
    public Flowable<ResponseBody> baseInfosSubmit(@FieldMap Map<String,Object> params);

    //更新基础特征信息
    @FormUrlEncoded
    @POST(APIConstants.METHOD_PERSON_BASEINFOS_UPDATE)
    public Flowable<ResponseBody> baseInfosUpdate(@FieldMap Map<String,Object> params);

    //保证金充值接口
    @FormUrlEncoded
    @POST(APIConstants.METHOD_PERSON_AUTH_COST)
    public Flowable<ResponseBody> authCost(@FieldMap Map<String,Object> params);

    //健康验证参数页面接口
    @FormUrlEncoded
    @POST(APIConstants.METHOD_PERSON_GET_DEPOSIT_INFO)
    public Flowable<ResponseBody> getDepositInfo(@FieldMap Map<String,Object> params);

    //健康认证积分入账
    @FormUrlEncoded
    @POST(APIConstants.METHOD_PERSON_GET_BEANS)
    public Flowable<ResponseBody> getBeans(@FieldMap Map<String,Object> params);

    //个人中心数量统计接口
    @FormUrlEncoded
    @POST(APIConstants.METHOD_PERSON_POWER)
    public Flowable<ResponseBody> userPower(@FieldMap Map<String,Object> params);

    //我的余额接口
    @FormUrlEncoded
    @POST(APIConstants.METHOD_PERSON_BALANCE)
    public Flowable<ResponseBody> getMyBalance(@FieldMap Map<String,Object> params);

    //令牌注销接口
    @FormUrlEncoded
    @POST(APIConstants.METHOD_PERSON_SIGN_OUT)
    public Flowable<ResponseBody> signOut(@FieldMap Map<String,Object> params);

    //我喜欢的
    @FormUrlEncoded
    @POST(APIConstants.METHOD_PERSON_LIKE_OTHER)
    public Flowable<ResponseBody> getLikeOtherList(@FieldMap Map<String,Object> params);

    //喜欢我的
    @FormUrlEncoded
    @POST(APIConstants.METHOD_PERSON_LIKE_ME)
    public Flowable<ResponseBody> getLikeMeList(@FieldMap Map<String,Object> params);

    //访客记录
    @FormUrlEncoded
    @POST(APIConstants.METHOD_PERSON_GET_VISITORS)
    public Flowable<ResponseBody> getVisitors(@FieldMap Map<String,Object> params);

    //黑名单列表接口
    @FormUrlEncoded
    @POST(APIConstants.METHOD_PERSON_BLACKS_LIST)
    public Flowable<ResponseBody> blacksList(@FieldMap Map<String,Object> params);

    //加入黑名单接口
    @FormUrlEncoded
    @POST(APIConstants.METHOD_PERSON_BLACKS_JOIN)
    public Flowable<ResponseBody> blacksJoin(@FieldMap Map<String,Object> params);

    //取消黑名单接口
    @FormUrlEncoded
    @POST(APIConstants.METHOD_PERSON_BLACKS_UNDO)
    public Flowable<ResponseBody> blacksUndo(@FieldMap Map<String,Object> params);

    //健康认证提交
    @FormUrlEncoded
    @POST(APIConstants.METHOD_PERSON_HEALTH_AUTH_SUBMIT)
    public Flowable<ResponseBody> healthAuthSubmit(@FieldMap Map<String,Object> params);

    //健康认证跳过
    @FormUrlEncoded
    @POST(APIConstants.METHOD_PERSON_HEALTH_AUTH_JUMP)
    public Flowable<ResponseBody> healthAuthJump(@FieldMap Map<String,Object> params);

    //排行榜
    @FormUrlEncoded
    @POST(APIConstants.METHOD_HOME_BILLBOARD)
    public Flowable<ResponseBody> billboardyList(@FieldMap Map<String,Object> params);

    //意见反馈
    @FormUrlEncoded
    @POST(APIConstants.METHOD_PERSON_FEED_BACK)
    public Flowable<ResponseBody> feedBack(@FieldMap Map<String,Object> params);


    //生成支付宝订单
    @FormUrlEncoded
    @POST(APIConstants.METHOD_PERSON_CREATE_ALIPAY_ORDER)
    public Flowable<ResponseBody> createAlipayOrder(@FieldMap Map<String,Object> params);

    //我的消费记录
    @FormUrlEncoded
    @POST(APIConstants.METHOD_PERSON_FETCH_SPENDING)
    public Flowable<ResponseBody> fetchSpending(@FieldMap Map<String,Object> params);

    //我的VIP信息
    @FormUrlEncoded
    @POST(APIConstants.METHOD_PERSON_FETCH_VIP)
    public Flowable<ResponseBody> fetchVIP(@FieldMap Map<String,Object> params);
    //会员费用
    @FormUrlEncoded
    @POST(APIConstants.METHOD_PERSON_FETCH_VIP_FEES)
    public Flowable<ResponseBody> fetchVIPFees(@FieldMap Map<String,Object> params);

    //举报
    @FormUrlEncoded
    @POST(APIConstants.METHOD_PERSON_REPORT)
    public Flowable<ResponseBody> toReport(@FieldMap Map<String,Object> params);
}
