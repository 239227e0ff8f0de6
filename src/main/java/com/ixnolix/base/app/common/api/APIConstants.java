/*
 * Holds the relative endpoint paths that the APIService Retrofit annotations post to, along with
 * absolute base addresses for the H5 pages and for file upload, and the header string the upload
 * interface attaches. The endpoint paths have no leading slash, so Retrofit resolves each one
 * under the path of the base URL chosen in APIServiceGenerator: a base ending in "app/" and the
 * path "user/info" give ".../app/user/info". APIServiceGenerator joins the H5 page names to a base
 * by plain string concatenation, so the names carry no separator of their own.
 */
package com.ixnolix.base.app.common.api;

public interface APIConstants {



    //终端API

    //基础接口

    //桌面图标请求
    public static final String METHOD_LAUNCH_GET_ANDROID_LOGO="configs/android_logo";
    //系统参数请求
    public static final String METHOD_LAUNCH_GET_CONFIGS="configs/system_switch";
    //Token 登录接口
    public static final String METHOD_LAUNCH_LOGIN_TOKEN="public/token_login";
    //验证码登录接口
    public static final String METHOD_LAUNCH_LOGIN_CODE="public/login_code";
    //短信发送接口
    public static final String METHOD_LAUNCH_SMS_SEND="sms/register";
    //微信登录
    public static final String METHOD_LAUNCH_LOGIN_WECHAT="public/login_weixin";

    //我要约接口
        //透视功能
        public static final String METHOD_HOME_VISITOR="home/home";
        //附近
        public static final String METHOD_HOME_NEARBY="user/nearby";
        //推荐列表
        public static final String METHOD_HOME_RECOMMEND="user/user_list";
    //喜欢他
    public static final String METHOD_HOME_TA_LIKE_HIM="user/like";
    //不喜欢他
    public static final String METHOD_HOME_TA_UNLIKE_HIM="user/unlike";


    //主题列表
    public static final String METHOD_COMMENTS_LIST="user_trend/trend_list";
    //发布主题
    public static final String METHOD_COMMENTS_PUBLISH="user_trend/publish";
    //主题详情
    public static final String METHOD_COMMENTS_DETAIL="user_trend/info";
    //获取主题相关打赏及点赞信息
    public static final String METHOD_COMMENTS_DETAIL_AMOUNTS="user_trend/info_amount";
    //给主题发打赏
    public static final String METHOD_COMMENTS_SEND_AMOUNT="user_trend/send_amount";
    //删除主题
    public static final String METHOD_COMMENTS_DELETE="user_trend/trend_delete";
    //查看某一用户的主题列表
    public static final String METHOD_COMMENTS_LIST_UID="user_trend/index";




    //消息
    //未读数量接口
    public static final String METHOD_MESSAGE_UNREAD_COUNT="user/likeme_count";
    //初始化会话
    public static final String METHOD_MESSAGE_TO_CHAT="user/chat";

    //设置
    //获取个人信息
    public static final String METHOD_PERSON_GET_USER_INFOS="user/info";
    //删除相册图片
    public static final String METHOD_PERSON_ALBUM_DELS="user/photo_del";
    //新增相册图片
    public static final String METHOD_PERSON_ALBUM_ADD="user/photos";
    //提交基础特征信息
    public static final String METHOD_PERSON_BASEINFOS_SUBMIT="user/charm";
    //更新基础特征信息
    public static final String METHOD_PERSON_BASEINFOS_UPDATE="user/update_user_info";
    //保证金充值接口
    public static final String METHOD_PERSON_AUTH_COST="user/auth_cost";
    //健康验证参数页面接口
    public static final String METHOD_PERSON_GET_DEPOSIT_INFO="user/auth_health";
    //健康认证积分入账
    public static final String METHOD_PERSON_GET_BEANS="user/receive";
    //个人中心数量统计接口
    public static final String METHOD_PERSON_POWER="user/power";
    //我的余额
    public static final String METHOD_PERSON_BALANCE="user/amount";
    //令牌注销
    public static final String METHOD_PERSON_SIGN_OUT="user/logout";
    //我喜欢的
    public static final String METHOD_PERSON_LIKE_OTHER="user/like_list";
    //喜欢我的
    public static final String METHOD_PERSON_LIKE_ME="user/liked_me";
    //访客记录
    public static final String METHOD_PERSON_GET_VISITORS="user/visit_me";
    //黑名单列表
    public static final String METHOD_PERSON_BLACKS_LIST="user/blacklist";
    //加入黑名单
    public static final String METHOD_PERSON_BLACKS_JOIN="user/join_blacklist";
    //取消黑名单
    public static final String METHOD_PERSON_BLACKS_UNDO="user/undo_blacklist";
    //健康认证提交
    public static final String METHOD_PERSON_HEALTH_AUTH_SUBMIT="user/health_pic";
    //健康认证跳过
    public static final String METHOD_PERSON_HEALTH_AUTH_JUMP="user/pass";
    //排行榜
    public static final String METHOD_HOME_BILLBOARD="user/lists";
    //意见反馈
    public static final String METHOD_PERSON_FEED_BACK ="user/feedback";
    //举报接口
    public static final String METHOD_PERSON_REPORT ="user/user_inform";
    //生成支付宝订单
    public static final String METHOD_PERSON_CREATE_ALIPAY_ORDER="user/create_alipay_order";
    //我的消费记录
    public static final String METHOD_PERSON_FETCH_SPENDING="user/money";
    //我的VIP信息记录
    public static final String METHOD_PERSON_FETCH_VIP="user/member_service";
    //会员费用
    public static final String METHOD_PERSON_FETCH_VIP_FEES="user/member_fees";
    /**
     * 文件上传接口：
     */
    public static final String METHOD_UPLOAD_FILES="upload";



    /**
     ======================================================
     *                          H5页面
     ======================================================
     */
    public static final String API_BASE_H5="https://h5.service.example/";
    /**
     * Page names that APIServiceGenerator puts into the H5 URLs.
     */
    public static final String API_BASE_H5_URL_AGREEMENT ="policy_boys";
    /**
     * api_H5_About_Us appends this name after the H5 base, then adds app_name, version and a fixed
     * ico_id of 1 as query parameters.
     */
    public static final String API_BASE_H5_URL_ABOUT_US ="about_boys";
    /**
     * api_H5_User_Apply appends this name and sends only the current account as uid, with no app
     * name or version.
     */
    public static final String API_BASE_H5_URL_APPLY ="apply_boys";

    /**
     ======================================================
     *                          文件上传
     ======================================================
     */
    public static final String API_BASE_URL_UPLOAD="https://file.service.example/";
    public static final String API_BASE_URL_UPLOAD_HEADER_CHANNEL="channel:liaomeiapp";


}
