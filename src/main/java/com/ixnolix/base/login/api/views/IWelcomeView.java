package com.ixnolix.base.login.api.views;

public interface IWelcomeView {

    void getLogoUrlSuccess(String url);

    void getConfigsSuccess();
}
