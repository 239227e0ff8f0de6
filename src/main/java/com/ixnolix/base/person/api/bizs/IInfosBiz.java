package com.ixnolix.base.person.api.bizs;

import com.ixnolix.base.app.common.api.subscriber.BaseSubscriber;

/**
 * Profile and account requests. baseInfosUpdate, signatureUpdate and featureUpdate all post a JSON
 * user.basic object to the same endpoint, so each sends only its own fields. baseInfosSubmit
 * instead posts flat fields to a separate endpoint. getUserInfos also works without a login token.
 */
public interface IInfosBiz {

    /**
     * 基本资料新增提交
     * @param avatar_url
     * @param nickname
     * @param birthday
     * @param city
     * @param role
     * @param subscriber
     */
    void baseInfosSubmit (String avatar_url, String nickname, String birthday, String city,
                          String role, BaseSubscriber subscriber);

    /**
     * 基本资料更新提交
     * @param avatar_url
     * @param nickname
     * @param birthday
     * @param city
     * @param role
     * @param size
     * @param high
     * @param weight
     * @param subscriber
     */
    void baseInfosUpdate (String avatar_url, String nickname, String birthday, String city,
                          String role, String size, int high, int weight, BaseSubscriber subscriber);

    /**
     * 自我介绍更新提交
     * @param signature
     * @param subscriber
     */
    void signatureUpdate (String signature, BaseSubscriber subscriber);

    /**
     * 标兵特征更新提交
     * @param feature
     * @param subscriber
     */
    void featureUpdate (String feature, BaseSubscriber subscriber);

    /**
     * 获取用户信息\拉黑等状态
     * @param to_uid
     * @param subscriber
     */
    void getUserInfos (String to_uid, BaseSubscriber subscriber);

    /**
     * 获取我账户余额，金币和零钱
     * @param subscriber
     */
    void getMyBalance (BaseSubscriber subscriber);

    /**
     * 拉取VIP费用
     * @param subscriber
     */
    void fetchVIPFees (BaseSubscriber subscriber);
}
