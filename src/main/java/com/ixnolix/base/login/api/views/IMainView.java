package com.ixnolix.base.login.api.views;

public interface IMainView {

    /**
     * 上次查询之后新增的访客数、喜欢我的人数
     */
    void getUnreadSuccess(int visitors, int likes);
}
